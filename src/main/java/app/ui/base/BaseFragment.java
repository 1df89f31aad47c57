/*
 * Fragment base on BaseSheetFragment for a BaseActivity host that can opt into the default
 * EventBus and can show an option dialog on request. Registration follows the view lifecycle: it
 * registers after the view is created and unregisters before the view is destroyed.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.photoeditor.base.BaseActivity;

import dialog.OptionDialog;
import dialog.OptionItem;
import org.greenrobot.eventbus.EventBus;
import fragment.BaseSheetFragment;
import util.Logger;

public abstract class BaseFragment extends BaseSheetFragment<BaseActivity> {

    protected boolean loaded;

    protected boolean usesEventBus() {
        return false;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    public boolean isInteractive() {
        return false;
    }

    public View getRootView() {
        return rootView;
    }

    public void showOptions(OptionItem option) {
        OptionDialog dialog = new OptionDialog(activity);
        dialog.setOption(option);
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        if (usesEventBus()) {
            // Failures here are swallowed and printed only when Logger.debug is set, so teardown
            // continues.
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                if (Logger.debug) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        if (usesEventBus()) {
            EventBus.getDefault().register(this);
        }
    }
}
