/*
 * Static helpers that decide how a media item may be handled and where its files live. Format
 * checks go by the lowercase file extension. The one exception is isAnimatedImageFile, which reads
 * the file header through Glide's parser. The entity checks combine these format tests with size
 * limits into rules for display, editing and rotation. Paths come from PathUtil and from
 * util.FileUtils' list of storage roots, and the removable subset of those roots is computed once
 * and cached for isInRemovableVolume. The space check sums entity sizes against the volume holding
 * the target path and shows a toast when they do not fit.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.media.MediaScannerConnection;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.load.ImageHeaderParser;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.ContextHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.database.AlbumDatabase;
import app.gallery.AlbumHelper;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import app.resources.ResourceIds3;

import util.FileUtils;
import util.Logger;
import util.ToastUtil;

/**
 * 提供文件操作辅助功能的工具类。
 * 提供存储空间查询、文件路径操作、可移动存储卷检测以及图片尺寸校验等实用方法。
 * 静态工具类，不可被实例化或继承。
 */
public abstract class FileUtil {

    /**
     * 将当前系统时间设为指定文件的最后修改时间。
     *
     * @param path 需要更新修改时间的文件路径
     * @return 修改时间成功更新时返回 true，发生异常时返回 false
     */
    public static boolean touchFile(String path) {
        try {
            File file = new File(path);
            long time = System.currentTimeMillis();
            // setLastModified returns false rather than throwing when the file is missing or the
            // time cannot be set. The catch covers exceptions such as a null path reaching new
            // File.
            return file.setLastModified(time);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查给定的图片实体是否符合最大支持尺寸的要求。
     *
     * @param entity 目标实体
     * @return 图片宽高符合限制时返回 true，超过限制时返回 false
     */
    public static boolean isSizeSupported(ImageEntity entity) {
        // There are two tiers: any file up to 10000 px on each side, or a file ending in lowercase
        // .jpg up to 80000 px. For example, 20000x5000 passes only as .jpg, while the same size as
        // .JPG or .png fails because this endsWith is case-sensitive.
        return (entity.getWidth() <= 10000 && entity.getHeight() <= 10000)
                || (entity.getHeight() <= 80000 && entity.getWidth() <= 80000
                    && entity.getPath().endsWith(".jpg"));
    }

    /**
     * 删除相册目录下的所有空子目录。
     */
    public static void deleteEmptyAlbumDirs() {
        File parent = new File(PathUtil.getAlbumDir());
        // Only subdirectories are listed. listFiles returns null when the album folder is missing
        // or unreadable, and the check below handles that.
        File[] files = parent.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (files != null && files.length != 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // File.delete removes a directory only when it is empty, so albums that still
                    // hold files are left in place; the return value is ignored.
                    file.delete();
                }
            }
        }
    }

    /**
     * Lazily filled cache of removable storage roots. Null means not yet loaded, and once set it
     * is never recomputed for the rest of the process.
     */
    private static List removableVolumes;

    /**
     * Synchronized, so concurrent first callers build the list once; the early return keeps later
     * calls cheap.
     */
    private static synchronized void loadRemovableVolumes() {
        if (removableVolumes != null) {
            return;
        }
        Context context = ContextHolder.getInstance().getContext();
        List volumes = FileUtils.getStoragePaths(context);
        List result = new ArrayList();
        if (volumes != null) {
            StorageManager storageManager = null;
            // StorageManager.getStorageVolume(File) exists only from API 24, so older devices pass
            // null and isRemovableVolume falls back to Environment.
            if (Build.VERSION.SDK_INT >= 24) {
                storageManager = context.getSystemService(StorageManager.class);
            }
            for (Object volumeObj : volumes) {
                String path = (String) volumeObj;
                if (!TextUtils.isEmpty(path) && isRemovableVolume(storageManager, path)) {
                    result.add(path);
                }
            }
        }
        // The list is assigned only after it is fully built and wrapped read-only, so callers of
        // getRemovableVolumes cannot alter the shared cache.
        removableVolumes = Collections.unmodifiableList(result);
    }

    private static boolean isRemovableVolume(StorageManager storageManager, String volumePath) {
        File volumeFile = new File(volumePath);
        // On API 24 and later, a path the StorageManager does not map to a volume counts as not
        // removable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && storageManager != null) {
            StorageVolume volume = storageManager.getStorageVolume(volumeFile);
            return volume != null && volume.isRemovable();
        }
        return Environment.isExternalStorageRemovable(volumeFile);
    }

    /**
     * 返回文件或目录的父路径。
     *
     * @param path 输入的文件或目录路径
     * @return 父路径字符串；输入路径为 null 时返回空字符串
     */
    public static String getParentPath(String path) {
        if (path == null) {
            // Null gives an empty string, but a bare name such as "a.jpg" has no parent, so
            // getParent below returns null.
            return "";
        }
        File child = new File(path);
        return child.getParent();
    }

    /**
     * 获取相册目录下指定名称相册的文件对象。
     *
     * @param path 相册名称
     * @return 相册的 File 对象
     */
    public static File getAlbumFile(String path) {
        // Appending File.separator does not change the result, because java.io.File drops a
        // trailing separator.
        File saveDir = new File(PathUtil.getAlbumDir(), path + File.separator);
        return saveDir;
    }

    /**
     * 获取给定文件路径的父文件夹的最后修改时间戳。
     *
     * @param path 文件路径
     * @return 父文件夹的最后修改时间戳（毫秒）
     */
    public static long getParentLastModified(String path) {
        File child = new File(path);
        String parent = child.getParent();
        File parentFile = new File(parent);
        // lastModified returns 0 when the folder does not exist.
        return parentFile.lastModified();
    }

    /**
     * 生成一个不与已有相册重名的唯一相册名称。
     * 名称后缀从 1 开始递增，直到与数据库中已有相册不重复为止。
     *
     * @param c 用于获取字符串资源的上下文
     * @return 生成的相册名称；无法在 999 次尝试内找到唯一名称时返回空字符串
     */
    public static String newAlbumName(Context c) {
        // The album list is fetched once and reused for every candidate name.
        List albums = AlbumDatabase.getInstance().getAlbums(false);
        for (int i = 1; i < 1000; i++) {
            // Candidates are the localized base name, a space and 1 up to 999. For example, if
            // "<name> 1" and "<name> 2" are taken, "<name> 3" is returned.
            String name = c.getString(ResourceIds3.new_album) + " " + i;
            // getAlbumDir ends with "/", so plain concatenation yields a full album path to
            // compare against the database.
            String path = PathUtil.getAlbumDir() + name;
            if (!AlbumHelper.containsAlbumPath(albums, path)) {
                return name;
            }
        }
        return "";
    }

    /**
     * 从给定路径中提取文件名。
     *
     * @param path 文件路径
     * @return 文件名；输入路径为 null 时返回空字符串
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return new File(path).getName();
    }

    /**
     * 计算给定文件路径的父目录哈希值（不区分大小写）。
     *
     * @param filePath 文件路径
     * @return 父目录路径的不区分大小写哈希值；filePath 为空时返回 0
     */
    public static int getParentHash(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        // Lowercasing before hashing makes "/DCIM/Camera/a.jpg" and "/dcim/camera/b.jpg" give the
        // same value, so files group by folder regardless of case.
        return file.getParent().toLowerCase().hashCode();
    }

    /**
     * 获取指定名称应用缓存目录的绝对路径。
     *
     * @param cacheName 子缓存目录的名称
     * @return 缓存目录的绝对路径
     */
    public static String getCachePath(String cacheName) {
        Context context = ContextHolder.getInstance().getContext();
        // The first choice is the app's cache folder under shared external storage, built by hand
        // from the package name.
        File cache = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/" + context.getPackageName() + "/cache/");
        if (!cache.exists()) {
            // Only when that folder is missing and cannot be created does the code switch to
            // getExternalCacheDir; a null result keeps the first path.
            if (!cache.mkdirs()) {
                try {
                    File tempFile = context.getExternalCacheDir();
                    cache = tempFile == null ? cache : tempFile;
                } catch (Exception exception) {
                    Logger.d("GiftUtils", exception);
                }
            }
        }
        // The result always ends with "/", for example ".../cache/thumbs/" for cacheName "thumbs".
        return cache.getAbsolutePath() + "/" + cacheName + "/";
    }

    /**
     * 获取当前应用可访问的可移动（外部）存储卷列表。
     *
     * @return 可移动存储卷的挂载点路径字符串列表
     */
    public static List getRemovableVolumes() {
        // Triggers the one-time load, so the cache is never returned as null.
        loadRemovableVolumes();
        return removableVolumes;
    }

    /**
     * 构造导出文件的完整绝对保存路径。
     * 若源路径有效则在同目录下保存，否则保存到默认 DCIM/Camera 目录。
     *
     * @param entity       图片实体，用于获取原始文件的父路径
     * @param exportedName 输出文件的名称
     * @return 新导出文件的完整绝对路径
     */
    public static String getSavePath(ImageEntity entity, String exportedName) {
        // True when the original file is gone, because then there is no parent folder to reuse.
        boolean parent = !FileChecker.exists(entity.getPath());
        String savePath;
        if (parent) {
            // Missing originals go to the public DCIM/Camera folder, for example
            // "<DCIM>/Camera/x.jpg".
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            savePath += ("/Camera");
            savePath += ("/" + exportedName);
        } else {
            File exportFile = new File(entity.getPath());
            savePath = exportFile.getParent();
            savePath += ("/" + exportedName);
        }
        return savePath;
    }

    /**
     * 校验给定路径所在卷中有足够存储空间容纳指定图片集合。
     * 若空间不足则显示提示吐司消息。
     *
     * @param context  要展示吐司的上下文
     * @param entities 需要保存的图片实体列表
     * @param path     保存文件路径，用于确定目标存储卷
     * @return 空间充足返回 true，空间不足返回 false
     */
    public static boolean checkSpaceAvailable(Context context, List entities, String path) {
        // 计算总大小
        long totalSize = 0;
        // A null list counts as zero bytes.
        if (entities != null) {
            Iterator iterator = entities.iterator();
            while (iterator.hasNext()) {
                ImageEntity m = (ImageEntity) iterator.next();
                totalSize = totalSize + m.getSize();
            }
        }
        List volumes = FileUtils.getStoragePaths(ContextHolder.getInstance().getContext());
        String rightVolume = path;
        // Picks the storage root contained in the path. When several roots match, the last one in
        // list order wins; with no match, the path itself is queried.
        for (Object volume : volumes) {
            String volumeStr = (String) volume;
            if (!TextUtils.isEmpty(path) && path.contains(volumeStr)) {
                rightVolume = volumeStr;
            }
        }
        FileUtils.StorageInfo volume = FileUtils.getStorageInfo(rightVolume);
        // The comparison is strict, so equal sizes count as not enough: 5 MB needed with exactly 5
        // MB free fails.
        boolean space = volume.availableBytes > totalSize;
        if (!space) {
            // 空间不足
            String fileSize = Formatter.formatFileSize(context, totalSize).toUpperCase();
            String freeSize = Formatter.formatFileSize(context, volume.availableBytes).toUpperCase();
            String msg = context.getString(ResourceIds3.insufficient_space, fileSize, freeSize);
            ToastUtil.show(context, msg);
        }
        return space;
    }

    /**
     * 判断给定路径是否指向 AVI 视频文件。
     *
     * @param path 要判断的文件路径
     * @return 文件扩展名为 .avi（不区分大小写）时返回 true，否则返回 false
     */
    public static boolean isAviPath(String path) {
        if (path == null) {
            return false;
        }
        // The lowercase match also accepts ".AVI".
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".avi");
    }

    /**
     * 判断给定路径的文件是否为动态图片（GIF 或动态 WebP）。
     *
     * @param filePath 要判断的文件路径
     * @return 文件为动态 GIF 或动态 WebP 时返回 true，发生异常或其他情况返回 false
     */
    public static boolean isAnimatedImageFile(String filePath) {
        try (InputStream is = new BufferedInputStream(new FileInputStream(filePath));) {
            // The type comes from file content, not the extension, so a renamed file is still
            // detected. Any open or parse failure ends in the catch and yields false.
            ImageHeaderParser.ImageType type = new DefaultImageHeaderParser().getType(is);
            // Static WebP and all other types return false.
            return type == ImageHeaderParser.ImageType.ANIMATED_WEBP
                    || type == ImageHeaderParser.ImageType.GIF;
        } catch (Exception exception) {
        }
        return false;
    }

    /**
     * 判断给定的图片实体是否为 GIF 格式。
     * 对于隐藏或回收的文件，检查原始路径；否则直接检查实体路径。
     *
     * @param entity 目标实体
     * @return 图片为 GIF 格式时返回 true，否则返回 false
     */
    public static boolean isGifEntity(ImageEntity entity) {
        if (!entity.isImage()) {
            return false;
        }
        if (entity.isHidden() || entity.isRecycled()) {
            return isGifPath(entity.getOriginalPath());
        }
        return isGifPath(entity.getPath());
    }

    /**
     * 判断给定路径是否指向 GIF 文件。
     *
     * @param path 要判断的文件路径
     * @return 文件扩展名为 .gif（不区分大小写）时返回 true，否则返回 false
     */
    public static boolean isGifPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif");
    }

    /**
     * 判断给定路径是否指向 MP4 视频文件。
     *
     * @param path 要判断的文件路径
     * @return 文件扩展名为 .mp4（不区分大小写）时返回 true，否则返回 false
     */
    public static boolean isMp4Path(String path) {
        if (path == null) {
            return false;
        }
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".mp4");
    }

    /**
     * 检查给定路径是否位于任意可移动（外部）存储卷之下。
     *
     * @param path 要检查的文件路径
     * @return 路径所在可移动存储卷之下时返回 true，否则返回 false
     */
    public static boolean isInRemovableVolume(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Loads the cache on first use.
        List<String> removable = getRemovableVolumes();
        for (String root : removable) {
            if (isPathUnder(path, root)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPathUnder(String path, String root) {
        if (TextUtils.isEmpty(root)) {
            return false;
        }
        if (path.equals(root)) {
            return true;
        }
        // Matching on the root plus "/" keeps sibling folders apart: with root "/mnt/sd",
        // "/mnt/sd/a.jpg" matches but "/mnt/sd2/a.jpg" does not.
        String rootPrefix = root.endsWith("/") ? root : root + "/";
        return path.startsWith(rootPrefix);
    }

    /**
     * 判断给定的图片实体是否为 SVG 格式。
     * 对于隐藏或回收的文件，检查原始路径；否则直接检查实体路径。
     *
     * @param entity 目标实体
     * @return 图片为 SVG 格式时返回 true，否则返回 false
     */
    public static boolean isSvgEntity(ImageEntity entity) {
        if (!entity.isImage()) {
            return false;
        }
        if (entity.isHidden() || entity.isRecycled()) {
            return isSvgPath(entity.getOriginalPath());
        }
        return isSvgPath(entity.getPath());
    }

    /**
     * 判断给定路径是否指向 SVG 文件。
     *
     * @param path 要判断的文件路径
     * @return 文件扩展名为 .svg（不区分大小写）时返回 true，否则返回 false
     */
    public static boolean isSvgPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".svg");
    }

    /**
     * 判断给定路径是否指向 TIFF 文件。
     *
     * @param path 要判断的文件路径
     * @return 文件扩展名为 .tif（不区分大小写）时返回 true，否则返回 false
     */
    public static boolean isTifPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".tif");
    }

    /**
     * 判断给定的图片实体是否为 WebP 格式。
     * 对于隐藏或回收的文件，检查原始路径；否则直接检查实体路径。
     *
     * @param entity 目标实体
     * @return 图片为 WebP 格式时返回 true，否则返回 false
     */
    public static boolean isWebpEntity(ImageEntity entity) {
        if (!entity.isImage()) {
            return false;
        }
        if (entity.isHidden() || entity.isRecycled()) {
            return isWebpPath(entity.getOriginalPath());
        }
        return isWebpPath(entity.getPath());
    }

    /**
     * 判断给定路径是否指向 WebP 文件。
     *
     * @param path 要判断的文件路径
     * @return 文件扩展名为 .webp（不区分大小写）时返回 true，否则返回 false
     */
    public static boolean isWebpPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".webp");
    }

    /**
     * 判断路径是否位于应用的隐藏目录（保险箱、回收站）中。
     */
    public static boolean isPrivatePath(String path) {
        // The match is a case-insensitive prefix against the hide root, which ends with "/", so
        // the root path given without that slash does not match.
        return path != null && path.toLowerCase().startsWith(PathUtil.getHideFileRoot().toLowerCase());
    }

    /**
     * 判断图片能否被解码显示：尺寸在限制内，且不是 SVG 或 TIF。
     */
    public static boolean isSupportedImage(ImageEntity entity) {
        // All four checks must pass. The .tif test looks only at getPath, while SVG uses the
        // entity rule with its original-path case.
        return entity.isImage() && isSizeSupported(entity) && !isSvgEntity(entity) && !isTifPath(entity.getPath());
    }

    /**
     * 判断视频能否播放：不是 AVI 文件。
     */
    public static boolean isSupportedVideo(ImageEntity entity) {
        return entity.isVideo() && !isAviPath(entity.getPath());
    }

    /**
     * 判断图片文件无法被改写（SVG 或超出尺寸限制）。
     */
    public static boolean isUneditable(ImageEntity entity) {
        // This check does not require isImage, so a video over the size limit also counts as
        // uneditable.
        return isSvgEntity(entity) || !isSizeSupported(entity);
    }

    /**
     * 判断图片能否在编辑器中打开。
     */
    public static boolean isEditable(ImageEntity entity) {
        // Editing also excludes GIFs, which isUneditable alone allows.
        return entity.isImage() && !isUneditable(entity) && !isGifEntity(entity);
    }

    /**
     * 判断旋转不能写入文件（GIF、WebP、SVG、TIF 或无法改写的图片），只能记录在数据库中。
     */
    public static boolean shouldSkipRotation(ImageEntity entity) {
        // True means rotation is not written into the file; isRotateByFile returns the exact
        // negation.
        return isUneditable(entity) || isGifEntity(entity) || isWebpEntity(entity) || isTifPath(entity.getPath());
    }

    public static boolean isRotateByFile(ImageEntity entity) {
        return !shouldSkipRotation(entity);
    }

    /**
     * Rotation is disabled for a narrower set than skipped rotation: GIF, WebP and TIF images can
     * still rotate, only not in the file.
     */
    public static boolean isRotateDisabled(ImageEntity entity) {
        return isUneditable(entity);
    }

    /**
     * 通知媒体库重新扫描文件。
     */
    public static void refreshFile(String path) {
        // The scan uses the application context from ContextHolder, passes no MIME types and
        // registers no completion callback.
        MediaScannerConnection.scanFile(ContextHolder.getInstance().getContext(), new String[]{path}, null, null);
    }

    /**
     * 根据扩展名获取 MIME 类型；无法识别时返回 null。
     *
     * @param lowerCase 是否按小写扩展名查找
     */
    public static String getMimeType(String path, boolean lowerCase) {
        String extension = FileUtils.getExtension(path, false);
        // The lowerCase flag matters because MimeTypeMap lookups are case-sensitive, so "JPG" may
        // not resolve while "jpg" does.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerCase ? extension.toLowerCase() : extension);
    }
}
