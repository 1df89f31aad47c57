/*
 * Static entry point that holds the editor configuration and opens the editor screens. Calling
 * init replaces the stored config, hands its options to the editor initializer and initializes the
 * media loader only when the config's data source is a GalleryDataSourceImpl. Without init,
 * getConfig supplies a default config instead. Each open method is a direct forward to the
 * matching screen's static start, passing the request code and params unchanged.
 */
package app.gallery2;

import android.app.Activity;
import android.content.Context;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.manager.IPhotoSelectCallback;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import config.EditorConfig;

import loader.MediaLoader;

import setup.EditorInitializer;

/**
 * Public entry point for the PhotoEditor screens.
 *
 * <p>{@link #init(Context, EditorConfig)} stores the config; when the config uses
 * {@link GalleryDataSourceImpl}, the media loader is started as well.
 */
public abstract class PhotoEditorLauncher {
    public static boolean enabled = true;
    public static boolean showDownloadDialog;
    private static EditorConfig config;

    /**
     * The default is created once and kept, so later calls return that same object until init
     * replaces it.
     */
    public static EditorConfig getConfig() {
        if (config == null) {
            config = new EditorConfig();
        }
        return config;
    }

    /**
     * The config is stored before the initializer runs; the instanceof check also matches
     * subclasses of GalleryDataSourceImpl, and any other data source skips loader setup.
     */
    public static void init(Context context, EditorConfig editorConfig) {
        config = editorConfig;
        EditorInitializer.init(context, editorConfig.getOptions());
        if (editorConfig.getDataSource() instanceof GalleryDataSourceImpl) {
            MediaLoader.getInstance().init(context);
        }
    }

    /**
     * The open methods do no checks of their own, so any params validation happens in the target
     * screen.
     */
    public static void openCollage(Activity context, int requestCode, CollageParams params) {
        CollageActivity.start(context, requestCode, params);
    }

    public static void openEditor(Activity context, int requestCode, EditorParams params) {
        PhotoEditorActivity.start(context, requestCode, params);
    }

    public static void openFreestyle(Activity context, int requestCode, FreestyleParams params) {
        FreestyleActivity.start(context, requestCode, params);
    }

    public static void openMultiFit(Activity context, int requestCode, MultiFitParams params) {
        MultiFitActivity.start(context, requestCode, params);
    }

    public static void openPhotoSelect(Activity context, int requestCode, IPhotoSelectCallback callback, PhotoSelectParams params) {
        PhotoSelectActivity.start(context, requestCode, callback, params);
    }

    public static void openStitch(Activity context, int requestCode, StitchParams params) {
        StitchActivity.start(context, requestCode, params);
    }
}
