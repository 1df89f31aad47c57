/*
 * Holds gallery-wide settings and mode constants as public mutable static fields that other code
 * reads and writes directly. Nothing here saves them, so each process starts from these defaults.
 */
package app.common;

/**
 * Gallery 应用的全局静态配置项。
 * 以公有可变静态字段的形式保存各项设置与模式取值。
 * 静态工具类，不可被实例化或继承。
 */
public abstract class GalleryConfig {

    /**
     * The privacy view values 1 and 2 are the same numbers as DATE_VIEW_EVERY_DAY and VIEW_GRID
     * below.
     */
    public static int PRIVACY_VIEW_FLAT = 1;
    public static int PRIVACY_VIEW_TIMELINE = 2;

    public static boolean bottomToTop = false;

    public static int trashKeepDays = 30;

    /**
     * The slide and auto-slide timings are in seconds.
     */
    public static int slideTimeSeconds = 3;

    public static int autoSlideDelaySeconds = 8;

    public static boolean hidePic = false;

    public static boolean hidePrivacyTab = false;

    public static boolean hideVideo = false;

    public static boolean showSdLogo = true;

    public static boolean hideTrash = false;

    public static boolean showSecurityTip = false;

    public static boolean mediaLoaded = false;

    public static boolean privacyUnlocked = false;

    public static boolean autoPlayGif = false;

    public static int MEDIA_MODE_ALL = 0;

    public static int MEDIA_MODE_IMAGES = 1;

    public static int MEDIA_MODE_VIDEOS = 2;

    public static int MODE_GRID = 3;

    /**
     * Starts at 0, which matches neither PRIVACY_VIEW_FLAT nor PRIVACY_VIEW_TIMELINE.
     */
    public static int dateViewType = 0;

    public static int defaultDateViewType = 0;

    public static int DATE_VIEW_EVERY_DAY = 1;

    public static int VIEW_GRID = 2;
}
