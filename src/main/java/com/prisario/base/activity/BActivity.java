package com.prisario.base.activity;

import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. onCreate runs, in this order: the application init hook (once per process,
 * when the application has not run it), {@link #onPreCreate(Bundle)} before the framework's
 * onCreate, {@link #handleIntent(Bundle)} (true stops here), the content view from
 * {@link #createContentView()} kept in {@link #rootView}, then {@link #initView()} and
 * {@link #initView(View, Bundle)}.
 */
public abstract class BActivity extends AppCompatActivity {

    /**
     * The content view set in onCreate; null when handleIntent stopped the creation.
     */
    protected View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (BApplication.claimInitialization(getApplication())) {
            onInitApplication(getApplication());
        }
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (handleIntent(savedInstanceState)) {
            return;
        }
        rootView = createContentView();
        setContentView(rootView);
        initView();
        initView(rootView, savedInstanceState);
    }

    /**
     * Start-up work of the process, run by the first activity when the application has not run it.
     */
    public void onInitApplication(Application app) {
        BApplication.initLibrary(app);
    }

    /**
     * Runs before the framework's onCreate, while no content exists yet.
     */
    protected void onPreCreate(Bundle savedInstanceState) {
    }

    /**
     * Reads the launch intent. Returning true means the screen is closing, and no content is built.
     */
    protected boolean handleIntent(Bundle savedInstanceState) {
        return false;
    }

    protected abstract int getLayoutId();

    protected View createContentView() {
        return getLayoutInflater().inflate(getLayoutId(), null);
    }

    /**
     * Set-up shared by a family of screens; runs before {@link #initView(View, Bundle)}.
     */
    protected void initView() {
    }

    /**
     * Set-up of this screen's views.
     */
    protected void initView(View rootView, Bundle savedInstanceState) {
    }

    /**
     * A sub activity is any screen above the root of its task.
     */
    protected boolean isSubActivity() {
        return !isTaskRoot();
    }

    /**
     * Whether the screen may draw its content behind a transparent status bar.
     */
    protected boolean supportsImmersive() {
        return false;
    }

    /**
     * Lets the content draw behind a transparent status bar, when the screen supports it.
     */
    public void showImmersiveMode() {
        if (supportsImmersive()) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Called by screens when the private storage becomes reachable or must be locked again; screens
     * that guard private content override it.
     */
    public void onStorageReady() {
    }
}
