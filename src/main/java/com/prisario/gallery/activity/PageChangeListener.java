/*
 * Keeps MainActivity in step with the pager: each selected tab becomes the stored tab index and
 * the current page, and the buttons are updated. Moving off the privacy tab hides the keyboard and
 * locks the area if a lock is required. Moving onto it focuses the lock page.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager.widget.ViewPager;

import app.common.AppSettings;
import app.common.GalleryConfig;

import app.gallery.ViewConfig;

import app.gallery.page.BaseAlbumPage;

import event.LockPrivateEvent;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position is saved both in the activity and in AppSettings, so the tab is restored on
        // the next start.
        MainActivity.setStoreTabIndex(activity, position);
        AppSettings.getInstance().setMainTabIndex(MainActivity.getStoreTabIndex(activity));
        MainActivity.setCurrentBasePage(activity, (BaseAlbumPage) MainActivity.getPageList(activity).get(position));
        activity.updateButtonVisibility();
        // Index 2 is the privacy tab
        if (position != 2) {
            MainActivity.callDeactivateLockPage(activity);
            // The lock check is posted to run after the selection has been handled.
            MainActivity.getViewPager(activity).post(() -> {
                if (ViewConfig.getInstance().isLockRequired()) {
                    activity.onLockPrivate(new LockPrivateEvent());
                }
            });
            // The soft keyboard is closed for the whole window, not only for the lock page.
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        } else if (!GalleryConfig.hidePrivacyTab) {
            MainActivity.callActivateLockPage(activity);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
