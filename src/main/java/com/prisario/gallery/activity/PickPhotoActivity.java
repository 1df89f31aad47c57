/*
 * Hosts a two-tab picker, with one grid page and one folder list page, and passes a picked result
 * back to its caller. setupPager builds the tabs and then either requests storage permissions with
 * code 2000 or refreshes ImageCacheManager at once. onPermissionsGranted and onActivityResult
 * refresh when access is available; otherwise they show the permission dialog or finish. A
 * request-5 RESULT_OK, as sent by PickImageActivity, is returned as this activity's own result.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import app.resources.R;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import app.dialog.DialogHelper;

import app.gallery.DeviceUtil;

import app.gallery.adapter.TitledPagerAdapter;

import app.database.ImageCacheManager;

import permission.PermissionManager;
import permission.PermissionRequest;

import theme.Theme;
import theme.ThemeManager;
import skin.ThemeBackgroundProvider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import event.StorageChangeEvent;

import app.gallery.page.BaseLoadPage;
import app.gallery.page.DirectoryListPage;
import app.gallery.page.GridPage;

public class PickPhotoActivity extends BaseActivity {
    /**
     * Pages built in setupPager; onDestroy detaches each one, so setupPager must have run before
     * destruction.
     */
    private List fragments;
    private PagerSlidingTabStrip tabStrip;
    private MyViewPager viewPager;

    private void setupPager() {
        GridPage videoPage = new GridPage(this);
        DirectoryListPage albumPage = new DirectoryListPage(this);
        fragments = new ArrayList(2);
        fragments.add(videoPage);
        fragments.add(albumPage);
        List titles = new ArrayList<>(2);
        titles.add(getString(R.string.album));
        titles.add(getString(R.string.Folder));
        TitledPagerAdapter adapter = new TitledPagerAdapter(fragments, titles);
        // A limit of 2 keeps both pages alive while the other tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // Requests only when the permissions are missing and all-files access is not granted;
        // below API 30 only the permissions are checked.
        if (!PermissionManager.hasPermissions(this, getRequiredPermissions())
                && (Build.VERSION.SDK_INT < 30 || !Environment.isExternalStorageManager())) {
            PermissionManager.requestPermissions(new PermissionRequest.Builder(this, 2000, getRequiredPermissions())
                    .setDialogBuilder(DialogHelper.createTwoLineBuilder(this)).build());
        } else {
            ImageCacheManager.getInstance().refresh();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List permissionList) {
        // From API 34, access to selected media or the media permissions count as enough;
        // listeners receive a StorageChangeEvent before the cache refresh.
        if (Build.VERSION.SDK_INT >= 34
                && (PermissionManager.hasPermissions(this, SELECTED_MEDIA_PERMISSION)
                        || PermissionManager.hasPermissions(this, MEDIA_PERMISSIONS))) {
            EventBus.getDefault().post(new StorageChangeEvent());
            ImageCacheManager.getInstance().refresh();
        } else if (PermissionManager.hasPermissions(this, getRequiredPermissions())) {
            ImageCacheManager.getInstance().refresh();
        } else {
            // Still not granted, so the permission dialog for this request is shown.
            showPermissionDialog(requestCode, permissionList);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TranslucentBarLinearLayout translucentBar = findViewById(R.id.translucent_bar_layout);
        if (translucentBar != null) {
            translucentBar.setTranslucent(!DeviceUtil.isPad() && !isFullscreenMode());
        }
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setTitle(this, R.string.selection);
        tabStrip = findViewById(R.id.tab_strip);
        viewPager = findViewById(R.id.view_pager);
        setupPager();
        // Applies the current theme's tab colors once at start.
        onSettingsChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_pick_photo;
    }

    public void onSettingsChanged(Theme theme) {
        // The tab colors come from the theme, which must implement ThemeBackgroundProvider for the
        // cast to succeed; the tab text color is also passed to setIndicatorColor.
        super.onThemeChanged(theme);
        ThemeBackgroundProvider backgroundTheme = (ThemeBackgroundProvider) theme;
        tabStrip.setColors(backgroundTheme.getTabTextColor(), backgroundTheme.getTabIndicatorColor());
        tabStrip.setIndicatorColor(backgroundTheme.getTabTextColor());
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        if (i == 5 && i2 == RESULT_OK) {
            // Passes the picker's data on unchanged as this activity's result.
            setResult(RESULT_OK, intent);
            AndroidUtil.end(this);
        } else if (i == 2000) {
            // If the permissions and all-files access are still missing after request 2000
            // returns, the activity finishes.
            if (PermissionManager.hasPermissions(this, getRequiredPermissions())
                    || (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager())) {
                ImageCacheManager.getInstance().refresh();
                // Returns before super.onActivityResult when access was granted.
                return;
            }
            finish();
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override
    protected void onDestroy() {
        // Each stored page must be a BaseLoadPage, or this loop throws a ClassCastException.
        for (BaseLoadPage fragment : (List<BaseLoadPage>) fragments) {
            fragment.detachFrom();
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldRequestPermission() {
        return false;
    }
}
