package app.dialog;

import android.view.View;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

/**
 * The look of the file-operation progress screen (DialogProgress): it builds the content view and
 * draws the progress, the result and the width the screen asks for.
 */
public interface ProgressDialogView {

    /**
     * Prepares the screen's window before the content view is set.
     */
    void setup(DialogProgress dialogProgress, OperationParam operationParam);

    /**
     * Builds the content view; runnable runs on the button, dismissCallback when the screen goes.
     */
    View createView(DialogProgress dialogProgress, OperationParam operationParam, Runnable runnable, Runnable dismissCallback);

    /**
     * n items of n2 done; -1 and -1 finish the screen.
     */
    void updateProgress(DialogProgress dialogProgress, int n, int n2);

    void updateWidth(DialogProgress progress, boolean isLandscape);

    void showProgress();

    void showResult();
}
