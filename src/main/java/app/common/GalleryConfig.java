package app.common;

/**
 * Gallery 应用的全局静态配置项。
 * 以公有可变静态字段的形式保存各项设置与模式取值。
 * 静态工具类，不可被实例化或继承。
 */
public abstract class GalleryConfig {

    /**
     * All fields are mutable process-wide statics; an assignment changes the value for every
     * reader, and nothing here persists them.
     */
    public static int SORT_TYPE_NAME = 1;
    public static int SORT_TYPE_DATE = 2;

    public static boolean showHiddenFiles = false;

    public static int thumbnailDelay = 30;

    public static int defaultColumnCount = 3;

    public static int maxSpanCount = 8;

    public static boolean enableZoom = false;

    public static boolean showTitle = false;

    public static boolean enableAnimation = false;

    public static boolean enableSwipe = true;

    public static boolean showBottomBar = false;

    public static boolean confirmDelete = false;

    public static boolean mediaLoaded = false;

    public static boolean autoPlay = false;

    public static boolean fullScreenMode = false;

    public static int retryCount = 0;

    /**
     * MODE_* and VIEW_* reuse the same numbers, so a stored int alone does not tell which set it
     * belongs to.
     */
    public static int MODE_SINGLE = 1;

    public static int MODE_MULTI = 2;

    public static int MODE_GRID = 3;

    /**
     * Starts at 0, which matches neither SORT_TYPE_NAME nor SORT_TYPE_DATE.
     */
    public static int lastSortMode = 0;

    public static int lastViewMode = 0;

    public static int VIEW_LIST = 1;

    public static int VIEW_GRID = 2;
}
