package video;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.prefs.BasePrefs;

/**
 * The video and viewer settings of the settings screen. Values that other screens keep in
 * AppSettings are read and written there, so both names give the same setting.
 */
public class VideoSettings extends BasePrefs {
    private static volatile VideoSettings instance;

    private VideoSettings() {
        super("app_sp");
    }

    public static VideoSettings getInstance() {
        if (instance == null) {
            synchronized (VideoSettings.class) {
                if (instance == null) {
                    instance = new VideoSettings();
                }
            }
        }
        return instance;
    }

    /**
     * The video overlay mode (VideoOverlayModeDialog).
     */
    public int getVideoModeIndex() {
        return AppSettings.getInstance().getOverlayMode();
    }

    /**
     * The player's display mode (OverlayModeNames.NAMES).
     */
    public int getImageModeIndex() {
        return AppSettings.getInstance().getSelectMode();
    }

    /**
     * Seconds each picture stays in the slideshow.
     */
    public int getDurationSeconds() {
        return Integer.parseInt(AppSettings.getInstance().getSlideTime());
    }

    public boolean isSubOptionEnabled() {
        return getBoolean("key_video_sub_option", false);
    }

    public void setSubOptionEnabled(boolean enabled) {
        putBoolean("key_video_sub_option", enabled);
    }

    public boolean isDisplayName() {
        return AppSettings.getInstance().isDisplayFileName();
    }

    public void setDisplayName(boolean displayName) {
        AppSettings.getInstance().setDisplayFileName(displayName);
    }

    public boolean isShowSdLogo() {
        return AppSettings.getInstance().isShowSdLogo();
    }

    public void setShowSdLogo(boolean showSdLogo) {
        // The same stored value the start-up copies into GalleryConfig.showSdLogo, which the album
        // lists read for the SD-card badge.
        GalleryConfig.showSdLogo = showSdLogo;
        AppSettings.getInstance().setShowSdLogo(showSdLogo);
    }

    public boolean isHideNoMedia() {
        return getBoolean("key_hide_no_media", false);
    }

    public void setHideNoMedia(boolean hide) {
        putBoolean("key_hide_no_media", hide);
    }
}
