/*
 * Application class that runs the base setup and then the gallery component. On configuration
 * changes it refreshes media paths, switches the theme to follow system night mode when theme mode
 * is 0, and updates the locale before the base handling runs.
 */
package com.prisario.gallery.base;

import android.app.Application;
import android.content.res.Configuration;

import com.prisario.base.activity.BApplication;

import locale.LocaleUtils;

import app.gallery.ui.GalleryApplication;

import app.common.AppSettings;
import app.common.MediaPathUtils;

import theme.ThemeManager;

import m9.ThemeSet;

public class MyApplication extends BApplication {

    @Override
    public void initialize(Application application) {
        super.initialize(application);
// 初始化 Gallery 组件
        new GalleryApplication().initialize(application);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MediaPathUtils.refreshPaths();
        // Only mode 0 follows the system. For example, uiMode with night set to yes selects
        // theme.dark().
        if (AppSettings.getInstance().getThemeMode() == 0) {
            boolean dark = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
            ThemeSet theme = (ThemeSet) ThemeManager.getInstance().getTheme();
            ThemeManager.getInstance().setTheme(dark ? theme.dark() : theme.light());
        }
        LocaleUtils.updateLocale(this, newConfig);
        // The base handling runs after paths, theme and locale are already updated.
        super.onConfigurationChanged(newConfig);
    }
}
