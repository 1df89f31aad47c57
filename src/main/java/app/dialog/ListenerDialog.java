/*
 * Confirmation dialog fragment whose click listener is kept in a ViewModel scoped to the host
 * activity, not in the fragment. newInstance stores the listener there and returns an empty
 * fragment. When the content view is built, the same ViewModel is fetched from the activity's
 * store and the listener is read back, so a re-created fragment in the same activity still finds
 * it. Confirm runs the listener, if any, and then dismisses; cancel only dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.gallery.ui.BaseDialogFragment;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.base.activity.BActivity;

public class ListenerDialog extends BaseDialogFragment {
    private View.OnClickListener confirmListener;

    public static ListenerDialog newInstance(BActivity activity, View.OnClickListener listener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        // The listener has to be stored here before the view is built. Otherwise getListener
        // returns null and confirm only dismisses.
        ListenerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ListenerViewModel.class);
        viewModel.setListener(listener);
        return new ListenerDialog();
    }

    @Override
    public int getThemeResId() {
        return -14868700;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ListenerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ListenerViewModel.class);
        confirmListener = viewModel.getListener();

        View diaView = inflater.inflate(ResourceIdsLarge.dialogFragmentConfirm, null);
        ((TextView) diaView.findViewById(ResourceIds2.fragmentDialogMessage)).setText(activity.getString(ResourceIds3.listenerDialogMessage));

        // Unlike the BaseDialog-based dialogs in this package, this one runs the listener before
        // dismiss.
        diaView.findViewById(ResourceIds2.fragmentDialogConfirm).setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismiss();
        });

        diaView.findViewById(ResourceIds2.fragmentDialogCancel).setOnClickListener((v) -> dismiss());
        return diaView;
    }

    /**
     * A plain holder for one listener per activity ViewModelStore. A second newInstance call
     * overwrites the earlier listener.
     */
    public static class ListenerViewModel extends ViewModel {
        View.OnClickListener listener;

        public View.OnClickListener getListener() {
            return listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }

}
