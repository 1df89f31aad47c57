/*
 * Keeps the gallery's user settings as typed values in one preference store named app_sp, reached
 * through a lazily created shared instance. Each getter reads one key and returns a fixed fallback
 * until the matching setter writes that key, and the toggle methods read the current value and
 * store its inverse. The password, security question, stored flag and stored count methods keep
 * nothing here: they forward to the SecondarySettings instance. Creating the instance also records
 * an install-version marker once, and that marker sets the default of the GIF autoplay setting.
 */
package app.common;

import app.prefs.BasePrefs;

public class AppSettings extends BasePrefs {
    /**
     * Volatile because getInstance reads it outside the lock; the field is set once and then
     * shared by every caller.
     */
    private static volatile AppSettings instance;

    private AppSettings() {
        // Every key below is read and written through the BasePrefs store created with this name,
        // so all keys of this class share one store.
        super("app_sp");
    }

    /**
     * Double-checked creation: the outer null check avoids locking once the instance exists, and
     * the inner one stops two first callers from each building an instance. The install-version
     * marker is written inside the same lock, so the first caller gets the instance only after the
     * marker is stored.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                    instance.initInstallVersion();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the marker only when the key is absent, so later runs never change it. Example: on a
     * fresh install the first-open flag still reads its default true, so 695 is saved and
     * isInstallVersionOld() returns false; if the flag was already stored as false, 694 is saved
     * and isInstallVersionOld() returns true.
     */
    private void initInstallVersion() {
        if (!contains("key_install_version")) {
            // A fresh install records the current version, an upgrade records the previous one
            putInt("key_install_version", isFirstOpen() ? 695 : 694);
        }
    }

    /**
     * A missing key falls back to 695, which is not below 695, so the result is false unless a
     * lower number such as 694 was stored.
     */
    public boolean isInstallVersionOld() {
        return getInt("key_install_version", 695) < 695;
    }

    /**
     * Defaults to true until setFirstOpen(false) is stored; initInstallVersion reads it during the
     * first getInstance call to choose between 695 and 694.
     */
    public boolean isFirstOpen() {
        return getBoolean("key_is_first_open", true);
    }

    public void setFirstOpen(boolean isFirst) {
        putBoolean("key_is_first_open", isFirst);
    }

    public boolean hasMiuiShortcutPermission() {
        return getBoolean("key_miui_shortcut_permission", false);
    }

    public void setMiuiShortcutPermission(boolean hasPermission) {
        putBoolean("key_miui_shortcut_permission", hasPermission);
    }

    /**
     * Sort types are plain ints with no range check: whatever int the setter last stored comes
     * back, and 2 before any store.
     */
    public int getPrivacySortType() {
        return getInt("privacy_sort_type", 2);
    }

    public void setPrivacySortType(int sortType) {
        putInt("privacy_sort_type", sortType);
    }

    /**
     * The default is true, so the first togglePrivacyGridSortReverse call on a new store writes
     * false.
     */
    public boolean isPrivacyGridSortReverse() {
        return getBoolean("key_privacy_grid_sort_reverse", true);
    }

    /**
     * Reads through the getter, so the default counts as the current value; two calls in a row
     * leave the key holding the value the getter returned before them.
     */
    public void togglePrivacyGridSortReverse() {
        this.putBoolean("key_privacy_grid_sort_reverse", !isPrivacyGridSortReverse());
    }

    /**
     * GalleryConfig.PRIVACY_VIEW_FLAT is read on each call, so until a view mode is saved the
     * result follows that field.
     */
    public int getPrivacyViewAs() {
        return getInt("key_privacy_view_as", GalleryConfig.PRIVACY_VIEW_FLAT);
    }

    public void setPrivacyViewAs(int viewAs) {
        putInt("key_privacy_view_as", viewAs);
    }

    public boolean isPrivacyFolderSortReverse() {
        return getBoolean("key_privacy_folder_sort_reverse", false);
    }

    /**
     * Same read-and-invert as the grid toggle, but this flag starts false, so the first call
     * writes true.
     */
    public void togglePrivacyFolderSortReverse() {
        this.putBoolean("key_privacy_folder_sort_reverse", !isPrivacyFolderSortReverse());
    }

    public int getAlbumSortType() {
        return getInt("key_album_sort_type", 0);
    }

    public void setAlbumSortType(int sortType) {
        putInt("key_album_sort_type", sortType);
    }

    public boolean isMainAlbumSortReverse() {
        return getBoolean("key_main_album_sort_reverse", false);
    }

    public void setMainAlbumSortReverse(boolean reverse) {
        putBoolean("key_main_album_sort_reverse", reverse);
    }

    public boolean isViewAsList() {
        return getBoolean("is_view_as_list", false);
    }

    public void setViewAsList(boolean viewAsList) {
        putBoolean("is_view_as_list", viewAsList);
    }

    /**
     * Column count with a fallback of 4; the setter stores any int, including 0 or a negative,
     * unchanged.
     */
    public int getColumnsSize() {
        return getInt("columns_size", 4);
    }

    public void setColumnsSize(int size) {
        putInt("columns_size", size);
    }

    public boolean isPreviewMaxBrightness() {
        return getBoolean("key_preview_max_brightness", false);
    }

    public void setPreviewMaxBrightness(boolean max) {
        putBoolean("key_preview_max_brightness", max);
    }

    /**
     * With no saved choice the default follows the install marker: an install whose marker is
     * below 695 gets true, a fresh install gets false. Once setAutoPlayGif writes a value the
     * marker no longer affects the result.
     */
    public boolean isAutoPlayGif() {
        return getBoolean("key_auto_play_gif", isInstallVersionOld());
    }

    public void setAutoPlayGif(boolean autoPlay) {
        putBoolean("key_auto_play_gif", autoPlay);
    }

    public boolean isAutoPlayVideo() {
        return getBoolean("key_auto_play_video", false);
    }

    public void setAutoPlayVideo(boolean autoPlay) {
        putBoolean("key_auto_play_video", autoPlay);
    }

    /**
     * Kept as a string although the setter takes an int; the default is the text "8", and callers
     * must parse it themselves.
     */
    public String getAutoSlideTime() {
        return getString("auto_slide_time", "8");
    }

    /**
     * String.valueOf turns 12 into "12", the same text form getAutoSlideTime returns.
     */
    public void setAutoSlideTimeValue(int value) {
        this.putString("auto_slide_time", String.valueOf(value));
    }

    public int getSlideMode() {
        return getInt("key_slide_mode", 2);
    }

    public void setSlideMode(int mode) {
        putInt("key_slide_mode", mode);
    }

    public boolean isBottomToTopSlide() {
        return getBoolean("is_bottom_to_top_slide", false);
    }

    public void setBottomToTopSlide(boolean bottomToTodSlide) {
        putBoolean("is_bottom_to_top_slide", bottomToTodSlide);
    }

    /**
     * Same string storage as the auto-slide time, with "3" before any save; setSlideTime writes
     * the int as text.
     */
    public String getSlideTime() {
        return getString("slide_time", "3");
    }

    public void setSlideTime(int timeSeconds) {
        this.putString("slide_time", String.valueOf(timeSeconds));
    }

    public boolean isAutoPlaySlide() {
        return getBoolean("is_auto_play_slide", false);
    }

    public void setAutoPlaySlide(boolean switchChecked) {
        this.putBoolean("is_auto_play_slide", switchChecked);
    }

    public boolean isSlideExcludeGif() {
        return getBoolean("key_slide_exclude_gif", false);
    }

    public void setSlideExcludeGif(boolean excludeGif) {
        this.putBoolean("key_slide_exclude_gif", excludeGif);
    }

    public boolean isSlideExcludeVideo() {
        return getBoolean("key_slide_exclude_video", false);
    }

    public void setSlideExcludeVideo(boolean excludeVideo) {
        this.putBoolean("key_slide_exclude_video", excludeVideo);
    }

    /**
     * Unlike the main album sort type, whose fallback is 0, this one falls back to 1.
     */
    public int getOtherAlbumSortType() {
        return getInt("key_other_album_sort_type", 1);
    }

    public void setOtherAlbumSortType(int sortType) {
        putInt("key_other_album_sort_type", sortType);
    }

    public boolean isOtherAlbumSortReverse() {
        return getBoolean("key_other_album_sort_reverse", false);
    }

    public void setOtherAlbumSortReverse(boolean reverse) {
        this.putBoolean("key_other_album_sort_reverse", reverse);
    }

    public boolean isVideoAlbumShowType() {
        return getBoolean("key_video_album_show_type", true);
    }

    public void setVideoAlbumShowType(boolean videoAlbumShowType) {
        this.putBoolean("key_video_album_show_type", videoAlbumShowType);
    }

    public int getAlbumViewSize() {
        return getInt("key_album_view_size", 3);
    }

    public void setAlbumViewSize(int albumViewSize) {
        this.putInt("key_album_view_size", albumViewSize);
    }

    public boolean isDisplayFileName() {
        return getBoolean("key_display_file_name", false);
    }

    public void setDisplayFileName(boolean displayFileName) {
        this.putBoolean("key_display_file_name", displayFileName);
    }

    /**
     * Within an album, images default to sort type 3, and the reverse flag below defaults to true.
     */
    public int getAlbumImageSortType() {
        return getInt("key_album_image_sort_type", 3);
    }

    public void setAlbumImageSortType(int sortType) {
        this.putInt("key_album_image_sort_type", sortType);
    }

    public boolean isAlbumImageSortReverse() {
        return getBoolean("key_album_image_sort_reverse", true);
    }

    public void setAlbumImageSortReverse(boolean reverse) {
        this.putBoolean("key_album_image_sort_reverse", reverse);
    }

    public void setSearchHistory(String history) {
        this.putString("search_history", history);
    }

    /**
     * Returns null, not an empty string, while no history is saved, so callers must check for
     * null.
     */
    public String getSearchHistory() {
        return getString("search_history", null);
    }

    public void setMoveCopyDefaultSelect(int select) {
        this.putInt("key_move_copy_default_select", select);
    }

    public int getMoveCopyDefaultSelect() {
        return getInt("key_move_copy_default_select", 1);
    }

    public boolean isHideVideo() {
        return getBoolean("is_hide_video", false);
    }

    public void setHideVideo(boolean hideVideo) {
        this.putBoolean("is_hide_video", hideVideo);
    }

    public boolean isShowPicTime() {
        return getBoolean("is_show_pic_time", false);
    }

    public void setShowPicTime(boolean picTime) {
        this.putBoolean("is_show_pic_time", picTime);
    }

    public boolean isShowSdLogo() {
        return getBoolean("key_is_show_sd_logo", true);
    }

    public void setShowSdLogo(boolean showSdLogo) {
        this.putBoolean("key_is_show_sd_logo", showSdLogo);
    }

    /**
     * Month view defaults to 5 columns, one more than the general columns setting's 4.
     */
    public int getMonthImageColumn() {
        return getInt("key_month_image_column", 5);
    }

    public void setMonthImageColumn(int column) {
        this.putInt("key_month_image_column", column);
    }

    public int getImageAutoColumn() {
        return getInt("key_image_auto_column", 0);
    }

    /**
     * Falls back to 30 until setTrashTime stores a value; the setter does not bound it.
     */
    public int getTrashTime() {
        return getInt("trash_time", 30);
    }

    public void setTrashTime(int days) {
        this.putInt("trash_time", days);
    }

    public boolean isHideTrash() {
        return getBoolean("is_hide_trash", false);
    }

    public void setHideTrash(boolean hide) {
        this.putBoolean("is_hide_trash", hide);
    }

    /**
     * This and every password, security, flag and count method down to setStoredCountC only
     * forward to SecondarySettings.getInstance(), so those values are read and written there and
     * never under this class's keys.
     */
    public String getPasswordA() {
        return SecondarySettings.getInstance().getPasswordA();
    }

    public void setPasswordA(String password) {
        SecondarySettings.getInstance().setPasswordA(password);
    }

    public String getPasswordB() {
        return SecondarySettings.getInstance().getPasswordB();
    }

    public void setPasswordB(String password) {
        SecondarySettings.getInstance().setPasswordB(password);
    }

    public String getSecurityAnswer() {
        return SecondarySettings.getInstance().getSecurityAnswer();
    }

    public void setSecurityAnswer(String answer) {
        SecondarySettings.getInstance().setSecurityAnswer(answer);
    }

    public String getSecurityQuestion() {
        return SecondarySettings.getInstance().getSecurityQuestion();
    }

    public void setSecurityQuestion(String question) {
        SecondarySettings.getInstance().setSecurityQuestion(question);
    }

    public boolean hasStoredFlagA() {
        return SecondarySettings.getInstance().hasStoredFlagA();
    }

    public boolean hasStoredFlagB() {
        return SecondarySettings.getInstance().hasStoredFlagB();
    }

    public boolean isStoredFlag() {
        return SecondarySettings.getInstance().isStoredFlag();
    }

    public void setStoredFlag(boolean flagA) {
        SecondarySettings.getInstance().setStoredFlag(flagA);
    }

    public void setStoredFlagB(boolean flagB) {
        SecondarySettings.getInstance().setStoredFlagB(flagB);
    }

    public int getStoredCountA() {
        return SecondarySettings.getInstance().getStoredCountA();
    }

    public void setStoredCountA(int numberA) {
        SecondarySettings.getInstance().setStoredCountA(numberA);
    }

    public int getStoredCountB() {
        return SecondarySettings.getInstance().getStoredCountB();
    }

    public void setStoredCountB(int numberB) {
        SecondarySettings.getInstance().setStoredCountB(numberB);
    }

    public int getStoredCountC() {
        return SecondarySettings.getInstance().getStoredCountC();
    }

    public void setStoredCountC(int numberC) {
        SecondarySettings.getInstance().setStoredCountC(numberC);
    }

    /**
     * The default is read from GalleryConfig.defaultDateViewType on every call, so until a type is saved
     * the result follows that field.
     */
    public int getDateViewType() {
        return getInt("key_date_view_type", GalleryConfig.defaultDateViewType);
    }

    public void setDateViewType(int viewType) {
        this.putInt("key_date_view_type", viewType);
    }

    public boolean isHidePic() {
        return getBoolean("is_hide_pic", false);
    }

    public void setHidePic(boolean hidePic) {
        this.putBoolean("is_hide_pic", hidePic);
    }

    public boolean isApplyToAllCheck() {
        return getBoolean("key_apply_to_all_check", true);
    }

    public void setApplyToAllCheck(boolean applyToAllCheck) {
        this.putBoolean("key_apply_to_all_check", applyToAllCheck);
    }

    public boolean isShowPicAddr() {
        return getBoolean("is_show_pic_addr", false);
    }

    public void setShowPicAddr(boolean showPicAddr) {
        this.putBoolean("is_show_pic_addr", showPicAddr);
    }

    public boolean isShowLocationAlbum() {
        return getBoolean("key_is_show_location_album", true);
    }

    public void setShowLocationAlbum(boolean showLocationAlbum) {
        this.putBoolean("key_is_show_location_album", showLocationAlbum);
    }

    public boolean isCanParseAddressStory() {
        return getBoolean("key_can_parse_address_story", false);
    }

    public int getAddressSortType() {
        return getInt("key_address_sort_type", 1);
    }

    public void setAddressSortType(int addressSortType) {
        putInt("key_address_sort_type", addressSortType);
    }

    public int getSlideAnimType() {
        return getInt("key_slide_anim_type", 0);
    }

    public void setSlideAnimType(int slideAnimType) {
        this.putInt("key_slide_anim_type", slideAnimType);
    }

    /**
     * Besides its own callers, getThemeMode falls back to this flag until setThemeMode stores a
     * value.
     */
    public boolean isDayNight() {
        return getBoolean("key_day_night", false);
    }

    public void setDayNight(boolean dayNight) {
        this.putBoolean("key_day_night", dayNight);
    }

    /**
     * After the first save getThemeMode returns this value and stops following isDayNight; storing
     * -1 makes it derive from the flag again.
     */
    public void setThemeMode(int themeMode) {
        putInt("theme_mode", themeMode);

    }

    /**
     * -1 marks that no mode was saved; any other stored int, valid or not, is returned as is.
     */
    public int getThemeMode() {
        int value = getInt("theme_mode", -1);
        if (value == -1) {
            // Not set yet: derive it from the day/night flag (2 = night, 1 = day)
            return isDayNight() ? 2 : 1;
        }
        return value;
    }

    public boolean isReplaceCollagePathVersion() {
        return getBoolean("key_replace_collage_path_version", false);
    }

    public void setReplaceCollagePathVersion(boolean version) {
        this.putBoolean("key_replace_collage_path_version", version);
    }

    /**
     * Holds the SystemClock.elapsedRealtime() stamp that AutoLockTimer.restart saves and that its
     * countdown resets to 0 on finish; AutoLockTimer.start treats 0 as no running lock.
     */
    public long getPrivacyLockTime() {
        return getLong("key_privacy_lock_time", 0L);
    }

    public void setPrivacyLockTime(long time) {
        putLong("key_privacy_lock_time", time);
    }

    public boolean isLockWhenLeaveFolder() {
        return getBoolean("key_lock_when_leave_folder", true);
    }

    public boolean isEnableFingerprint() {
        return getBoolean("key_enable_fingerprint", false);
    }

    public void setEnableFingerprint(boolean enable) {
        this.putBoolean("key_enable_fingerprint", enable);
    }

    public boolean isHidePrivacyTab() {
        return getBoolean("is_hide_privacy_tab", false);
    }

    public void setHidePrivacyTab(boolean hidePrivacyTab) {
        this.putBoolean("is_hide_privacy_tab", hidePrivacyTab);
    }

    /**
     * Private folder and grid sort types default to 3 and 2 under their own keys, apart from the
     * privacy sort type above even though the grid default matches it.
     */
    public int getPrivateFolderSortType() {
        return getInt("private_folder_sort_type", 3);
    }

    public void setPrivateFolderSortType(int sortType) {
        putInt("private_folder_sort_type", sortType);
    }

    public int getPrivateGridSortType() {
        return getInt("private_grid_sort_type", 2);
    }

    public void setPrivateGridSortType(int sortType) {
        putInt("private_grid_sort_type", sortType);
    }

    public boolean isAlbumImageTimeline() {
        return getBoolean("key_is_album_image_timeline", true);
    }

    public void setAlbumImageTimeline(boolean view) {
        this.putBoolean("key_is_album_image_timeline", view);
    }

    /**
     * Lock state 2: lock the vault when the app is left. SecuritySettings reads it when no lock
     * state has been stored yet.
     */
    public boolean isLockWhenExitApp() {
        return getBoolean("key_lock_when_exit_app", false);
    }

    /**
     * The purchase state; false until a purchase is recorded under this key.
     */
    public boolean isPremium() {
        return getBoolean("key_is_premium", false);
    }

    public int getMainTabIndex() {
        return getInt("key_main_tab_index", 0);
    }

    public void setMainTabIndex(int index) {
        putInt("key_main_tab_index", index);
    }

    /**
     * How often the main screen's security-question tip was closed.
     */
    public int getSecurityTipCloseCount() {
        return getInt("key_security_tip_close_count", 0);
    }

    public void setSecurityTipCloseCount(int count) {
        putInt("key_security_tip_close_count", count);
    }

    /**
     * How many albums sit above the header after a drag in the album list.
     */
    public void setPinnedAlbumCount(int count) {
        putInt("key_pinned_album_count", count);
    }

    public boolean isShowSize() {
        return getBoolean("is_show_pic_size", false);
    }

    public boolean isShowPath() {
        return getBoolean("is_show_pic_path", false);
    }

    public int getOverlayMode() {
        return getInt("key_video_overlay_mode", 0);
    }

    public void setOverlayMode(int mode) {
        putInt("key_video_overlay_mode", mode);
    }

    public int getSelectMode() {
        return getInt("key_select_mode", 0);
    }

    public void setSelectMode(int mode) {
        putInt("key_select_mode", mode);
    }

    /**
     * Playlist mode of the video player, cycled 0, 1, 2.
     */
    public int getPlayMode() {
        return getInt("key_play_mode", 0);
    }

    public void setPlayMode(int mode) {
        putInt("key_play_mode", mode);
    }

    public int getPlayTimeMode() {
        return getInt("key_play_time_mode", 0);
    }

    public void setPlayTimeMode(int mode) {
        putInt("key_play_time_mode", mode);
    }

    /**
     * 0 = sensor, 1 = portrait, 2 = landscape.
     */
    public int getVideoOrientation() {
        return getInt("key_video_orientation", 0);
    }

    public void setVideoOrientation(int orientation) {
        putInt("key_video_orientation", orientation);
    }

    public int getRotateTipsCount() {
        return getInt("key_rotate_tips_count", 0);
    }

    /**
     * The seek step of the video player, in seconds.
     */
    public int getFastForwardSeconds() {
        return getInt("key_fast_forward_seconds", 10);
    }

    /**
     * Read as ARGB, the fallback 0xFFFFFFFF is opaque white; as a Java int it is -1.
     */
    public int getSubtitleColor() {
        return getInt("key_subtitle_color", 0xFFFFFFFF);
    }

    /**
     * 0 to 255.
     */
    public int getSubtitleColorAlpha() {
        // The fallback 255 is fully opaque.
        return getInt("key_subtitle_color_alpha", 255);
    }

    public int getSubtitleFontStyle() {
        return getInt("key_subtitle_font_style", 0);
    }

    /**
     * By default subtitles are shown with a stroke, while shadow and background are off.
     */
    public boolean isSubtitleVisible() {
        return getBoolean("key_subtitle_visible", true);
    }

    public boolean getSubtitleStrokeEnabled() {
        return getBoolean("key_subtitle_stroke_enabled", true);
    }

    /**
     * The fallback 0xFF000000 is opaque black in ARGB; the shadow colour uses the same fallback.
     */
    public int getSubtitleStrokeColor() {
        return getInt("key_subtitle_stroke_color", 0xFF000000);
    }

    public boolean getSubtitleShadowEnabled() {
        return getBoolean("key_subtitle_shadow_enabled", false);
    }

    public int getSubtitleShadowColor() {
        return getInt("key_subtitle_shadow_color", 0xFF000000);
    }

    public boolean getSubtitleBackgroundEnabled() {
        return getBoolean("key_subtitle_background_enabled", false);
    }

    /**
     * The fallback 0x80000000 is black with alpha 0x80, 128 of 255, so about half transparent; as
     * an int it is negative.
     */
    public int getSubtitleBackgroundColor() {
        return getInt("key_subtitle_background_color", 0x80000000);
    }
}
