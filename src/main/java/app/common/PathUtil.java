/*
 * Builds storage paths for gallery data, switching between a legacy folder at the storage root and
 * a scoped-storage location. Album folders move under DCIM on API 30 and later unless the app
 * keeps legacy external storage, and subtitles move to the app directory from API 29. Hidden-file
 * paths always stay under one fixed folder at the storage root.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import util.FileUtils;

/**
 * 定义 Gallery 数据存储使用路径的工具类。
 * 提供相册目录、隐藏文件路径、字幕文件路径等动态路径的获取方法。
 * 静态工具类，不可被实例化或继承。
 */
public abstract class PathUtil {

    /** Gallery 应用在外部存储上的根目录路径 */
    private final static String galleryRootPath = Environment.getExternalStorageDirectory() + "/GalleryFolder/";

    /**
     * 获取相册目录的路径
     */
    public static String getAlbumDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
            // The returned path ends with "/", which callers rely on when appending album names.
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/GalleryPrivate/Album/";
        } else {
            return galleryRootPath + "Album/";
        }
    }


    public static String getHideFileDir(Context context) {
        // A per-package subfolder of the hide root.
        return Environment.getExternalStorageDirectory() + "/PhotoGalleryPrivate/Hide_File/" + context.getPackageName();
    }
    
    public static String getHideFileMarkerPath() {
        return Environment.getExternalStorageDirectory() + "/PhotoGalleryPrivate/Hide_File/" + ".hide_file"; 
    }
    
    public static String getHideFileRoot() {
        return Environment.getExternalStorageDirectory() + "/PhotoGalleryPrivate/Hide_File/";
    }


    /**
     * 获取相册目录的相对路径
     */
    public static String getAlbumRelativePath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
            // Same switch as getAlbumDir, but relative to the storage root and without a trailing
            // slash.
            return "/DCIM/GalleryPrivate/Album";
        } else {
            return "/GalleryFolder/Album";
        }
    }
    
    
     /**
     * 获取字幕保存目录的路径
     */
    public static String getSubtitleDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            return FileUtils.getAppDir() + "subtitle/";
        } else {
            return galleryRootPath + "subtitle/";
        }
    }

}
