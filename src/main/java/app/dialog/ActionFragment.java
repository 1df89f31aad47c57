/*
 * Shows a sheet dialog with one action button and a close button, and hands the button press to a
 * listener supplied by the caller. The listener does not pass through the fragment itself.
 * newInstance stores it in an ActionViewModel held in the activity's ViewModelStore, and
 * createContentView later fetches that same ViewModel from the same store to read it back. So
 * newInstance has to run on the same activity before the content view is built. A fragment made
 * any other way finds a null listener, and its action button only dismisses the sheet.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import app.gallery.ui.BaseDialogFragment;

import com.prisario.base.activity.BActivity;

import util.DensityUtils;
import util.DrawableUtils;

import theme.ThemeManager;

import skin.ThemeBackgroundProvider;

public class ActionFragment extends BaseDialogFragment {
    /**
     * The returned fragment carries no arguments. The listener sits in the activity-scoped
     * ViewModel, so it lasts as long as the activity's ViewModelStore does, and a later call
     * replaces it.
     */
    public static ActionFragment newInstance(BActivity activity, ActionListener listener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ActionViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ActionViewModel.class);
        viewModel.setListener(listener);
        return new ActionFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup viewContainer, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.activity.getApplication());
        ActionListener listener = new ViewModelProvider(this.activity.getViewModelStore(), factory).get(ActionViewModel.class).getListener();
        View contentView = inflater.inflate(ResourceIdsLarge.dialog_action_sheet, null);
        TextView actionButton = contentView.findViewById(ResourceIds2.action_button);
        actionButton.setBackground(DrawableUtils.createRoundedDrawable(ThemeManager.getInstance().getTheme().getBackgroundColor(), -1275068417, DensityUtils.dpToPx(this.activity, 100.0f)));
        // The listener runs before dismiss, while the sheet is still shown.
        actionButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAction();
            }
            dismiss();
        });
        contentView.findViewById(ResourceIds2.close_button).setOnClickListener(view -> dismiss());
        return contentView;
    }

    @Override
    protected boolean hasTitle() {
        return false;
    }

    @Override
    protected boolean isHideableSheet() {
        return false;
    }

    @Override
    protected Drawable createBackground() {
        // The theme is cast, so the current theme must implement ThemeBackgroundProvider or this
        // throws ClassCastException; a light background picks the light drawable, otherwise the
        // dark one.
        int res = ((ThemeBackgroundProvider) ThemeManager.getInstance().getTheme()).isLightBackground() ? ResourceIds.action_sheet_bg_light :
                ResourceIds.action_sheet_bg_dark;
        return AppCompatResources.getDrawable(this.activity, res);
    }

    public static class ActionViewModel extends ViewModel {
        private ActionListener listener;

        public ActionListener getListener() {
            return this.listener;
        }

        public void setListener(ActionListener listener) {
            this.listener = listener;
        }
    }

    public interface ActionListener {
        void onAction();
    }
}
