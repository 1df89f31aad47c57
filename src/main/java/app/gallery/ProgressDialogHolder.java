/*
 * Builds and drives the progress dialog shown by DialogProgress. createView inflates the layout,
 * themes and sizes it, picks a title from the operation type and keeps the views that the other
 * methods update. updateProgress fills the bar and texts and finishes the dialog when the count is
 * complete, while showProgress and showResult switch between the two panels. Methods that read the
 * stored views return early or do nothing until createView has run.
 */
package app.gallery;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.ViewUtils;
import app.dialog.ProgressDialogView;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;
import skin.ThemeBackgroundProvider;
import theme.ThemeManager;
import util.ScreenUtils;
import app.util.ViewUtil;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

import java.text.NumberFormat;

public class ProgressDialogHolder implements ProgressDialogView {

    private View dialogRoot;

    private View progressPanel;

    private View resultPanel;

    private ProgressBar progressBar;

    private TextView percentText;

    private TextView countText;

    private final NumberFormat percentFormat = NumberFormat.getPercentInstance();

    public ProgressDialogHolder() {
        // Percentages show whole numbers only; for example, 0.456 formats as 46% in an English
        // locale.
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override public void updateProgress(DialogProgress dialogProgress, int n, int n2) {
        // -1 for both values signals that the dialog should close without any update.
        if (n == -1 && n2 == -1) {
            dialogProgress.finish();
            return;
        }
        // A total of 0 would make the percentage NaN or infinite, so such calls are ignored.
        if (n2 == 0) {
            return;
        }
        if (null == this.progressBar) {
            return;
        }
        // Reaching or passing the total finishes the dialog, yet the views are still updated
        // below.
        if (n >= n2) {
            dialogProgress.finish();
        }
        this.progressBar.setProgress(n);
        this.progressBar.setMax(n2);
        // For 3 of 4 the count reads "3/ 4", because %2d pads to two characters, and the
        // percentage reads 75%.
        this.countText.setText((CharSequence)String.format("%1d/%2d", new Object[] { Integer.valueOf(n), Integer.valueOf(n2) }));
        if (percentFormat != null) {
            this.percentText.setText((CharSequence)percentFormat.format(n / (double)n2));
        } else {
            this.percentText.setText((CharSequence)"");
        }
    }

    @Override public void updateWidth(DialogProgress progress, boolean isLandscape) {
        if (dialogRoot != null) {
            final ViewGroup.LayoutParams layoutParams = dialogRoot.getLayoutParams();
            if (isLandscape) {
                // Landscape uses 70% of the screen width and portrait 95%; a 1080-pixel-wide
                // portrait screen gives 1026 pixels. createView applies the same rule.
                layoutParams.width = (int)(ScreenUtils.getScreenWidth(progress) * 0.7f);
            } else {
                layoutParams.width = (int)(ScreenUtils.getScreenWidth(progress) * 0.95f);
            }
            dialogRoot.setLayoutParams(layoutParams);
        }
    }

    @Override public void showResult() {
        // The null check covers calls made before createView, which sets both panels together.
        if (progressPanel != null) {
            progressPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override public void setup(DialogProgress dialogProgress, OperationParam operationParam) {
        ViewUtil.prepareWindow(dialogProgress);
        ViewUtil.setSystemBars(dialogProgress, false, 0, false, 0);
        // Only checked operations change the decor view's system UI flags.
        if (operationParam.isChecked()) {
            Window window = dialogProgress.getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(4098);
            }
        }
    }

    @Override public void showProgress() {
        if (progressPanel != null) {
            progressPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
        }
    }

    @Override public View createView(DialogProgress dialogProgress, OperationParam operationParam,
            Runnable runnable, Runnable dismissCallback) {
        LayoutInflater layoutInflater = LayoutInflater.from(dialogProgress);
        View inflate = layoutInflater.inflate(ResourceIdsLarge.dialog_file_progress, null);
        dialogRoot = inflate.findViewById(ResourceIds2.progress_dialog_content);
        ThemeBackgroundProvider themeBackgroundProvider =
                (ThemeBackgroundProvider) ThemeManager.getInstance().getCurrentTheme();
        dialogRoot.setBackground(themeBackgroundProvider.getDialogBackground());
        ViewGroup.LayoutParams layoutParams = dialogRoot.getLayoutParams();
        if (ScreenUtils.isLandscape(dialogProgress)) {
            layoutParams.width = (int)(ScreenUtils.getScreenWidth(dialogProgress) * 0.7f);
        } else {
            layoutParams.width = (int)(ScreenUtils.getScreenWidth(dialogProgress) * 0.95f);
        }
        dialogRoot.setLayoutParams(layoutParams);
        TextView titleView = (TextView)inflate.findViewById(ResourceIds2.progress_dialog_title);
        int operationType = operationParam.getOperationType();

        // OP_NONE and OP_TYPE_5 get the default title; types 1, 2, 3, 4 and 6 get their own
        // titles; any other type keeps the text from the layout.
        if (operationType != OperationParam.OP_NONE && operationType != OperationParam.OP_TYPE_5) {
            if (operationType == OperationParam.OP_TYPE_3) {
                titleView.setText(ResourceIds3.title_operation_type_3);
            } else if (operationType == OperationParam.OP_TYPE_4) {
                titleView.setText(ResourceIds3.title_operation_type_4);
            } else if (operationType == OperationParam.OP_TYPE_1) {
                titleView.setText(ResourceIds3.title_operation_type_1);
            } else if (operationType == OperationParam.OP_TYPE_2) {
                titleView.setText(ResourceIds3.title_operation_type_2);
            } else if (operationType == OperationParam.OP_TYPE_6) {
                titleView.setText(ResourceIds3.title_operation_type_6);
            }
        } else {
            titleView.setText(ResourceIds3.title_operation_default);
        }
        this.progressPanel = inflate.findViewById(ResourceIds2.progress_dialog_progress_layout);
        this.resultPanel = inflate.findViewById(ResourceIds2.progress_dialog_result_layout);
        this.progressBar = (ProgressBar) inflate.findViewById(ResourceIds2.progress_dialog_bar);
        this.percentText = (TextView) inflate.findViewById(ResourceIds2.progress_dialog_percent);
        this.countText = (TextView) inflate.findViewById(ResourceIds2.progress_dialog_count);
        // The dialog's button runs the first runnable.
        inflate.findViewById(ResourceIds2.progress_dialog_button).setOnClickListener(v -> runnable.run());
        // The progress drawable is built by ViewUtils for this dialog's context and replaces the
        // one set in the layout.
        Drawable drawable = ViewUtils.createProgressDrawable(dialogProgress);
        this.progressBar.setProgressDrawable(drawable);
        return inflate;

    }
}
