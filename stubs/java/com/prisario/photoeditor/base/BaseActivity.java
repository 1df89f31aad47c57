package com.prisario.photoeditor.base;

import android.os.Bundle;
import android.view.View;

import com.prisario.base.activity.BActivity;

import org.greenrobot.eventbus.EventBus;

import theme.ThemeManager;

/**
 * Stands in for the photo-editor module's screen base class (the module is outside this code),
 * built on the same base library as the gallery's screens (whose onCreate sets the layout from
 * getLayoutId and hands the root view to initView). It applies the light
 * status/navigation bar wishes and registers with EventBus while the screen lives when asked.
 */
public abstract class BaseActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected abstract int getLayoutId();

    @Override
    protected abstract void initView(View rootView, Bundle bundle);

    public boolean isLightStatusBar() {
        return false;
    }

    public boolean isLightNavigationBar() {
        return false;
    }

    protected boolean isEventBusEnabled() {
        return false;
    }

    /**
     * The colour of the app's current theme, which the editor's sheets and popups take.
     */
    public int getThemeColor() {
        return ThemeManager.getInstance().getThemeColor();
    }

    public boolean isNightMode() {
        return ThemeManager.getInstance().getCurrentTheme().isDark();
    }

    public boolean isStatusBarLight() {
        return isLightStatusBar();
    }

    public boolean isImmersive() {
        return supportsImmersive();
    }
}
