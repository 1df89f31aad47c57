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
 * onCreate, {@link #handleIntent(Bundle)} and {@link #initData(Bundle)} (true from any of these
 * three stops here), the content view from {@link #createContentView()} kept in {@link #rootView},
 * then the screen's view set-up {@link #initView(View, Bundle)} and last {@link #initView()}, which works on
 * the views it bound.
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
        boolean closing = onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (closing || handleIntent(savedInstanceState) || initData(savedInstanceState)) {
            return;
        }
        rootView = createContentView();
        setContentView(rootView);
        initView(rootView, savedInstanceState);
        initView();
    }

    /**
     * Start-up work of the process, run by the first activity when the application has not run it.
     */
    public void onInitApplication(Application app) {
        BApplication.initLibrary(app);
    }

    /**
     * Runs before the framework's onCreate, while no content exists yet. Returning true means the
     * screen is closing (it has called finish), and no content is built.
     */
    protected boolean onPreCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Reads the launch intent. Returning true means the screen is closing, and no content is built.
     */
    protected boolean handleIntent(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Reads what the screen needs before its views exist (extras, stores, observers). Returning
     * true means the screen is closing, and no content is built.
     */
    protected boolean initData(Bundle savedInstanceState) {
        return false;
    }

    /**
     * The screen's layout; screens give it here or under {@link #getLayoutResId()}.
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    /**
     * The screen's layout under the other name screens write; 0 when the screen gives it through
     * {@link #getLayoutId()} or builds its content in {@link #createContentView()}.
     */
    protected int getLayoutResId() {
        return 0;
    }

    protected View createContentView() {
        return getLayoutInflater().inflate(getLayoutId(), null);
    }

    /**
     * Set-up shared by a family of screens; runs after {@link #initView(View, Bundle)}.
     */
    protected void initView() {
    }

    /**
     * Set-up of this screen's views.
     */
    protected void initView(View rootView, Bundle savedInstanceState) {
    }

    /**
     * Whether the screen colours its status and navigation bars from the current theme.
     */
    protected boolean shouldApplyTheme() {
        return true;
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
