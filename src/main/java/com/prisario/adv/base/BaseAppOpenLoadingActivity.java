/*
 * A full-screen loading page that waits for an app-open ad from the ad pool and gives up after a
 * timeout the subclass supplies. onCreate styles the window, inflates the subclass layout and
 * builds a timer on the decor view that runs tickRunnable. Each run either shows the ad and
 * finishes, or counts a miss. onPause and onResume stop and restart that timer.
 */
package com.prisario.adv.base;

import android.os.Bundle;

import com.prisario.appwall.BaseGiftActivity;

import adsdk.AdManager;

import adunit.AdUtils;
import adunit.BaseAd;

import timer.ViewTimer;

import app.util.StatusBarUtil;
import app.util.ViewUtil;

/**
 * App 打开广告的过渡页面。
 * <p>
 * 每秒检查一次广告是否可用：可用则展示广告并通过 {@link #finish()} 关闭页面；
 * 超过 {@link #getAdTimeoutMillis()} 仍未可用时直接关闭页面。
 */
public abstract class BaseAppOpenLoadingActivity extends BaseGiftActivity {

    private ViewTimer countdownTimer;
    /**
     * Set once the ad is handed off, so any later onResume leaves the countdown paused.
     */
    private boolean adShown;
    /**
     * 计数器，用于统计 {@link #tickRunnable} 触发的次数。
     */
    private int tickCount;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            BaseAd normalAd = AdManager.getInstance().getAdPool().getAd("ADMOB_APP_OPEN", "normal_app_open_ad");
            if (normalAd != null && AdUtils.canShowAd(BaseAppOpenLoadingActivity.this)) {
                adShown = true;
                countdownTimer.pause();
                normalAd.show(BaseAppOpenLoadingActivity.this);
                finish();
                return;
            }
            tickCount++;
            // Whole seconds, truncated: 5000 ms gives 5 ticks and 2500 gives 2. Anything under
            // 1000 gives 0, so the first miss already finishes the page.
            int totalTicks = (int) (getAdTimeoutMillis() / 1000);
            if (tickCount >= totalTicks) {
                countdownTimer.pause();
                finish();
            }
        }
    };

    /**
     * 在 super.onCreate 之前设置窗口样式。
     */
    protected void setupWindow(Bundle savedInstanceState) {
        ViewUtil.setStatusBarVisible(this, false);
        ViewUtil.hideNavigationBar(this);
        StatusBarUtil.applyFullScreen(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Window styling comes before super.onCreate. Because onCreate is final, subclasses hook
        // in through setupWindow, getContentLayoutId and initViews instead.
        setupWindow(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        // Built after setContentView because the timer is tied to the window's decor view.
        countdownTimer = ViewTimer.create(getWindow().getDecorView(), 1000, 1000, tickRunnable);
        initViews(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (countdownTimer != null && !adShown) {
            countdownTimer.resume();
        }
    }

    protected abstract int getContentLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 返回加载 App 广告的超时时长（毫秒）。
     */
    protected abstract long getAdTimeoutMillis();
}
