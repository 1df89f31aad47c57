/*
 * Each static entry point packs the picture's file path and the wallpaper target bits into the
 * intent. onCreate decodes the file and calls WallpaperManager on the background executor, then
 * posts to the main handler to show the result and close the screen.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.prisario.gallery.entity.ImageEntity;

import app.resources.ResourceIds3;
import executor.BackgroundExecutor;
import util.MainHandler;
import util.ToastUtil;

/**
 * A screen without a view that sets a picture as the home screen, lock screen or both wallpapers,
 * shows the result as a toast and closes. Extras: "path" (the picture file), "which" (the
 * WallpaperManager FLAG_SYSTEM / FLAG_LOCK bits).
 */
public class SetWallpaperActivity extends Activity {

    public static void setHome(Activity activity, ImageEntity image) {
        start(activity, image, WallpaperManager.FLAG_SYSTEM);
    }

    public static void setLock(Activity activity, ImageEntity image) {
        start(activity, image, WallpaperManager.FLAG_LOCK);
    }

    public static void setBoth(Activity activity, ImageEntity image) {
        start(activity, image, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
    }

    /**
     * The bits come from the entry point; setBoth, for example, passes FLAG_SYSTEM | FLAG_LOCK, so
     * one setBitmap call covers both screens.
     */
    private static void start(Activity activity, ImageEntity image, int which) {
        Intent intent = new Intent(activity, SetWallpaperActivity.class);
        intent.putExtra("path", image.getFilePath());
        intent.putExtra("which", which);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("path");
        // Without a "which" extra, only the home screen is set.
        final int which = getIntent().getIntExtra("which", WallpaperManager.FLAG_SYSTEM);
        final WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
        BackgroundExecutor.getExecutor().execute(() -> {
            boolean success = false;
            try {
                // A missing path or a file that does not decode leaves success false, so the
                // failure toast shows.
                Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    // A null crop hint uses the whole bitmap; true allows the wallpaper to be
                    // backed up.
                    manager.setBitmap(bitmap, null, true, which);
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lambda below needs an effectively final copy of success.
            final boolean result = success;
            // The toast and finish run on the main thread, and the screen closes whether or not
            // the wallpaper was set.
            MainHandler.getInstance().post(() -> {
                ToastUtil.show(getApplicationContext(), result ? ResourceIds3.operation_success : ResourceIds3.operation_failed);
                finish();
            });
        });
    }
}
