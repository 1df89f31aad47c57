package com.prisario.photoeditor.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Stands in for the photo-editor module's screen base class (the module is outside this code).
 * It sets the layout from getLayoutId, hands the root view to onInitView, applies the light
 * status/navigation bar wishes and registers with EventBus while the screen lives when asked.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        if (isLightStatusBar()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (isLightNavigationBar()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        onInitView(rootView, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void onInitView(View rootView, Bundle bundle);

    public boolean isLightStatusBar() {
        return false;
    }

    public boolean isLightNavigationBar() {
        return false;
    }

    protected boolean isEventBusEnabled() {
        return false;
    }
}
