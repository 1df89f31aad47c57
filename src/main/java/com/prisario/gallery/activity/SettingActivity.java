/*
 * Runs the settings screen: initView finds every row's views, bindClickListeners routes all taps
 * to onClick, and refreshSettings fills switches and labels from GalleryConfig static fields and
 * the AppSettings, VideoSettings and UpdateManager singletons. Most toggles write the new value to
 * both the static field and the stored setting, while dialog rows only update their label from the
 * dialog's callback. refreshSettings snapshots five values into the saved* fields, and onDestroy
 * compares them with the current values to choose which EventBus events to post. onResume and a
 * granted all-files access request re-run updateStorageViews, and the scroll position survives
 * recreation as a fraction of the content height.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import settings.SortOrderLabels;
import settings.SortSettings;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.MediaPathUtils;
import app.common.ViewUtils;

import app.database.AlbumDatabase;

import app.dialog.ColorDialog;
import app.dialog.DialogHelper;
import app.dialog.DurationDialog;
import app.dialog.IntervalDialog;
import app.dialog.MessageDialog;
import app.dialog.ModeSelectDialog;
import app.dialog.SlideDurationDialog;
import app.dialog.SortOrderDialog2;
import app.dialog.ThemeDialog;
import app.dialog.ThemeDialog2;
import app.dialog.VideoOverlayModeDialog;

import rating.RateHelper;

import storage.PermissionUtils;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;

import locale.LocaleUtils;

import theme.ThemeManager;

import theme.ThemeNames;

import app.slideshow.SlideshowOptions;

import permission.PermissionUtil;

import update.UpdateManager;

import video.OverlayModeNames;
import player.PlaybackController;
import video.VideoSettings;

import gift.GiftManager;

import event.DataRefreshEvent;
import event.DurationChangedEvent;
import org.greenrobot.eventbus.EventBus;
import event.HideLocationEvent;
import event.SDLogoChangeEvent;
import event.HidePrivacyTabEvent;
import event.UpdateEvent;
import event.ViewerOptionsChangedEvent;

import util.FileUtils;

import store.AlbumOrderStore;

import observer.DataObservable;

import policy.PolicyConfig;

import java.util.List;

public class SettingActivity extends BaseGalleryActivity
        implements View.OnClickListener, DataObservable.OnDataChangedListener {
    /**
     * Snapshots taken in refreshSettings: savedZoom holds GalleryConfig.hidePic, savedAnimation
     * hideVideo, savedTitle hidePrivacyTab, savedLocation the location-album setting and
     * savedSwipe showSdLogo; onDestroy compares each with its current value.
     */
    private boolean savedZoom;
    private boolean savedAnimation;
    private boolean savedTitle;
    private boolean savedLocation;
    private boolean savedSwipe;
    /**
     * Each switch shows on or off through its selected state, and each click branch computes the
     * new value as the inverse of isSelected(), so this state must match the stored setting.
     */
    private ImageView zoomSwitch;
    private ImageView animationSwitch;
    private ImageView titleSwitch;
    private ImageView defaultSwitch;
    private ImageView hideSwitch;
    private ImageView bottomBarSwitch;
    private ImageView picTimeSwitch;
    private ImageView picAddrSwitch;
    private ImageView locationSwitch;
    private ImageView swipeSwitch;
    private ImageView autoPlayVideoSwitch;
    private ImageView subOptionSwitch;
    private ImageView displayNameSwitch;
    private ImageView previewBrightnessSwitch;
    private ImageView extraSwitch;
    private ImageView fullScreenSwitch;
    private ImageView sdLogoSwitch;
    private LinearLayout slideIntervalLayout;
    private ImageView autoPlaySlideSwitch;
    private ImageView slideExcludeVideoSwitch;
    private ImageView slideExcludeGifSwitch;
    private ImageView storedFlagSwitch;
    private ImageView notificationSwitch;
    private ImageView updateDot;
    private TextView themeText;
    private TextView sortOrderText;
    private TextView thumbnailDelayText;
    private TextView videoModeText;
    private TextView imageModeText;
    private TextView slideDurationText;
    private TextView slideModeText;
    private TextView slideAnimText;
    private TextView defaultColumnText;
    private TextView maxSpanText;
    private TextView giftCountText;
    private LinearLayout scanLayout;
    private ScrollView scrollView;
    private ImageView backButton;

    private void onSwitchChanged(boolean visible) {}

    /**
     * Called from onResume and after all-files access is granted, so the rows follow whatever the
     * user changed in system settings. On Android 11+ without storage access, the storage-access
     * row is shown and the bottom-bar and thumbnail-delay rows are hidden; otherwise the reverse,
     * with the bottom-bar switch re-synced from GalleryConfig.hideTrash.
     */
    private void updateStorageViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !PermissionUtils.hasStorageAccess()) {
            findViewById(ResourceIds2.storage_access_layout).setVisibility(View.VISIBLE);
            findViewById(ResourceIds2.bottom_bar_layout).setVisibility(View.GONE);
            findViewById(ResourceIds2.thumbnail_delay_divider).setVisibility(View.GONE);
            findViewById(ResourceIds2.thumbnail_delay_layout).setVisibility(View.GONE);
        } else {
            findViewById(ResourceIds2.storage_access_layout).setVisibility(View.GONE);
            findViewById(ResourceIds2.bottom_bar_layout).setVisibility(View.VISIBLE);
            findViewById(ResourceIds2.thumbnail_delay_divider).setVisibility(View.VISIBLE);
            findViewById(ResourceIds2.thumbnail_delay_layout).setVisibility(View.VISIBLE);
            bottomBarSwitch.setSelected(GalleryConfig.hideTrash);
        }
        // Stored indices are used directly as positions in the name arrays, so each stored mode
        // must lie within its array's bounds or the lookup throws.
        themeText.setText(getString(ThemeNames.NAMES[AppSettings.getInstance().getThemeMode()]));

        videoModeText.setText(getString(VideoOverlayView.MODE_NAMES[VideoSettings.getInstance().getVideoModeIndex()]));
        imageModeText.setText(getString(OverlayModeNames.NAMES[VideoSettings.getInstance().getImageModeIndex()]));
        // Redraws the slide-duration label with number_format, the same format the
        // SlideDurationDialog callback in onClick uses.
        slideDurationText.setText(
                String.format(
                        getString(ResourceIds3.number_format), VideoSettings.getInstance().getDurationSeconds()));
        sortOrderText.setText(getString(SortOrderLabels.LABELS[SortSettings.getInstance().getSortOrder()]));
        // The permission row and its divider are visible only while PermissionUtil reports the
        // permission as missing.
        if (PermissionUtil.hasPermission(this)) {
            findViewById(ResourceIds2.permission_layout).setVisibility(View.GONE);
            (findViewById(ResourceIds2.permission_divider)).setVisibility(View.GONE);
        } else {
            findViewById(ResourceIds2.permission_layout).setVisibility(View.VISIBLE);
            (findViewById(ResourceIds2.permission_divider)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * -1 means never and any other value of 0 or below means none. Positive values get the day or
     * days wording. The choice of singular or plural reads GalleryConfig.trashKeepDays, not the
     * argument, so callers must store the new delay in that field before calling this.
     */
    private String getThumbnailDelayText(int delay) {
        if (delay == -1) {
            return getString(ResourceIds3.thumbnail_delay_never);
        } else if (delay <= 0) {
            return getString(ResourceIds3.thumbnail_delay_none);
        } else {
            // Example: setThumbnailDelay(7) stores 7 in trashKeepDays first, so this check picks
            // the plural resource and fills it with "7"; with 1 stored it picks the singular one.
            return getString(
                    GalleryConfig.trashKeepDays < 2
                            ? ResourceIds3.thumbnail_delay_day
                            : ResourceIds3.thumbnail_delay_days,
                    String.valueOf(delay));
        }
    }

    /**
     * Called once, from initView, so the saved* snapshots record the values at screen creation. It
     * fills every label and switch from the static fields and setting singletons, then starts an
     * update check that drives the update dot.
     */
    private void refreshSettings() {
        savedZoom = GalleryConfig.hidePic;
        savedAnimation = GalleryConfig.hideVideo;
        savedTitle = GalleryConfig.hidePrivacyTab;
        savedLocation = AppSettings.getInstance().isShowLocationAlbum();
        savedSwipe = GalleryConfig.showSdLogo;
        slideAnimText.setText(getString(SlideshowOptions.ANIMATION_NAMES[AppSettings.getInstance().getSlideAnimType()]));
        videoModeText.setText(getString(VideoOverlayView.MODE_NAMES[VideoSettings.getInstance().getVideoModeIndex()]));
        imageModeText.setText(getString(OverlayModeNames.NAMES[VideoSettings.getInstance().getImageModeIndex()]));
        slideModeText.setText(getString(SlideshowOptions.MODE_NAMES[AppSettings.getInstance().getSlideMode()]));
        // Passes trashKeepDays itself, so the argument and the field used for the singular or
        // plural choice agree.
        thumbnailDelayText.setText(getThumbnailDelayText(GalleryConfig.trashKeepDays));
        // defaultColumnText shows slideTimeSeconds with secondsFormat and maxSpanText shows
        // autoSlideDelaySeconds with number_format; showIntervalDialog uses the same formats for
        // the same rows (false and true respectively).
        defaultColumnText.setText(
                String.format(
                        getString(ResourceIds3.secondsFormat), GalleryConfig.slideTimeSeconds));
        maxSpanText.setText(String.format(getString(ResourceIds3.number_format), GalleryConfig.autoSlideDelaySeconds));
        zoomSwitch.setSelected(GalleryConfig.hidePic);
        animationSwitch.setSelected(GalleryConfig.hideVideo);
        titleSwitch.setSelected(GalleryConfig.hidePrivacyTab);
        bottomBarSwitch.setSelected(GalleryConfig.hideTrash);
        picTimeSwitch.setSelected(AppSettings.getInstance().isShowPicTime());
        picAddrSwitch.setSelected(AppSettings.getInstance().isShowPicAddr());
        locationSwitch.setSelected(savedLocation);
        swipeSwitch.setSelected(GalleryConfig.showSdLogo);
        // The sub-option row and its divider are visible only while auto-play video is on; the
        // auto_play_video_layout branch of onClick keeps them in step later.
        if (AppSettings.getInstance().isAutoPlayVideo()) {
            autoPlayVideoSwitch.setSelected(true);
            findViewById(ResourceIds2.sub_option_layout).setVisibility(View.VISIBLE);
            findViewById(ResourceIds2.sub_option_divider).setVisibility(View.VISIBLE);
        } else {
            autoPlayVideoSwitch.setSelected(false);
            findViewById(ResourceIds2.sub_option_layout).setVisibility(View.GONE);
            findViewById(ResourceIds2.sub_option_divider).setVisibility(View.GONE);
        }

        subOptionSwitch.setSelected(VideoSettings.getInstance().isSubOptionEnabled());
        displayNameSwitch.setSelected(VideoSettings.getInstance().isDisplayName());
        fullScreenSwitch.setSelected(GalleryConfig.autoPlayGif);

        previewBrightnessSwitch.setSelected(AppSettings.getInstance().isPreviewMaxBrightness());

        extraSwitch.setSelected(false);

        sdLogoSwitch.setSelected(VideoSettings.getInstance().isShowSdLogo());
        // The no-media value is read once and used for both the switch and onSwitchChanged.
        boolean hideNoMedia = VideoSettings.getInstance().isHideNoMedia();
        hideSwitch.setSelected(hideNoMedia);
        onSwitchChanged(hideNoMedia);
        slideExcludeVideoSwitch.setSelected(AppSettings.getInstance().isSlideExcludeVideo());
        slideExcludeGifSwitch.setSelected(AppSettings.getInstance().isSlideExcludeGif());
        autoPlaySlideSwitch.setSelected(AppSettings.getInstance().isAutoPlaySlide());
        storedFlagSwitch.setSelected(AppSettings.getInstance().isStoredFlag());
        notificationSwitch.setSelected(UpdateManager.getInstance().isNotificationEnabled());
        // Puts the gift badge in its state from the start; later changes arrive through
        // onDataChanged.
        refreshGiftCount();
        // The callback shows the update dot only when the result reports a new version and hides
        // it otherwise.
        UpdateManager.getInstance().checkUpdate(this, result -> updateDot.setVisibility(result.hasNewVersion() ? View.VISIBLE : View.GONE));
    }

    /**
     * Sends every row's tap to onClick, which tells rows apart by view id. backButton,
     * slideIntervalLayout and scanLayout are fields, so initView must assign them before this
     * runs. Registering with GiftManager is undone in onDestroy.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        findViewById(ResourceIds2.theme_layout).setOnClickListener(this);
        findViewById(ResourceIds2.image_scan_layout).setOnClickListener(this);
        findViewById(ResourceIds2.thumbnail_delay_layout).setOnClickListener(this);
        findViewById(ResourceIds2.video_mode_layout).setOnClickListener(this);
        findViewById(ResourceIds2.image_mode_layout).setOnClickListener(this);
        findViewById(ResourceIds2.slide_duration_layout).setOnClickListener(this);
        findViewById(ResourceIds2.slide_mode_layout).setOnClickListener(this);
        findViewById(ResourceIds2.sort_order_layout).setOnClickListener(this);
        findViewById(ResourceIds2.slide_anim_layout).setOnClickListener(this);
        findViewById(ResourceIds2.default_column_layout).setOnClickListener(this);
        findViewById(ResourceIds2.pic_time_layout).setOnClickListener(this);
        findViewById(ResourceIds2.pic_addr_layout).setOnClickListener(this);
        findViewById(ResourceIds2.location_layout).setOnClickListener(this);
        findViewById(ResourceIds2.title_layout).setOnClickListener(this);
        findViewById(ResourceIds2.full_screen_layout).setOnClickListener(this);
        findViewById(ResourceIds2.preview_brightness_layout).setOnClickListener(this);
        findViewById(ResourceIds2.swipe_layout).setOnClickListener(this);
        findViewById(ResourceIds2.zoom_layout).setOnClickListener(this);
        findViewById(ResourceIds2.animation_layout).setOnClickListener(this);
        findViewById(ResourceIds2.storage_access_layout).setOnClickListener(this);
        findViewById(ResourceIds2.bottom_bar_layout).setOnClickListener(this);
        findViewById(ResourceIds2.permission_layout).setOnClickListener(this);
        findViewById(ResourceIds2.auto_play_video_layout).setOnClickListener(this);
        findViewById(ResourceIds2.sub_option_layout).setOnClickListener(this);
        findViewById(ResourceIds2.display_name_layout).setOnClickListener(this);
        findViewById(ResourceIds2.sd_logo_layout).setOnClickListener(this);
        findViewById(ResourceIds2.hide_layout).setOnClickListener(this);
        findViewById(ResourceIds2.auto_play_slide_layout).setOnClickListener(this);
        findViewById(ResourceIds2.slide_exclude_video_layout).setOnClickListener(this);
        findViewById(ResourceIds2.slide_exclude_gif_layout).setOnClickListener(this);
        findViewById(ResourceIds2.stored_flag_layout).setOnClickListener(this);
        findViewById(ResourceIds2.notification_layout).setOnClickListener(this);
        slideIntervalLayout.setOnClickListener(this);
        findViewById(ResourceIds2.update_layout).setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        findViewById(ResourceIds2.gift_layout).setOnClickListener(this);
        findViewById(ResourceIds2.rate_layout).setOnClickListener(this);
        findViewById(ResourceIds2.faq_layout).setOnClickListener(this);
        findViewById(ResourceIds2.feedback_layout).setOnClickListener(this);
        findViewById(ResourceIds2.privacy_policy_layout).setOnClickListener(this);
        // Makes onDataChanged run when gift data changes; removeListener in onDestroy ends this.
        GiftManager.getInstance().addListener(this);
    }

    /**
     * Order matters: all view fields are looked up first, then bindClickListeners, which needs
     * backButton, slideIntervalLayout and scanLayout, then refreshSettings, which writes to every
     * view field. giftCountText is assigned before refreshSettings so the first refreshGiftCount
     * can show the badge.
     */
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        scrollView = findViewById(ResourceIds2.scroll_view);
        // On devices that report the ARC device-management feature, the scroll bar is turned off.
        if (isArcDevice(this)) {
            scrollView.setVerticalScrollBarEnabled(false);
        }
        backButton = (ImageView) findViewById(ResourceIds2.back);
        ((TextView) findViewById(ResourceIds2.toolbar_title)).setText(ResourceIds3.settings);
        slideIntervalLayout = (LinearLayout) findViewById(ResourceIds2.slide_interval_layout);
        zoomSwitch = (ImageView) findViewById(ResourceIds2.zoom_switch);
        animationSwitch = (ImageView) findViewById(ResourceIds2.animation_switch);
        titleSwitch = (ImageView) findViewById(ResourceIds2.title_switch);
        // The storage-access switch is always shown as off; that row only starts the all-files
        // access request in onClick.
        defaultSwitch = (ImageView) findViewById(ResourceIds2.storage_access_switch);
        defaultSwitch.setSelected(false);
        bottomBarSwitch = (ImageView) findViewById(ResourceIds2.bottom_bar_switch);
        picTimeSwitch = (ImageView) findViewById(ResourceIds2.pic_time_switch);
        picAddrSwitch = (ImageView) findViewById(ResourceIds2.pic_addr_switch);
        locationSwitch = (ImageView) findViewById(ResourceIds2.location_switch);
        swipeSwitch = (ImageView) findViewById(ResourceIds2.swipe_switch);
        // The swipe row (which controls GalleryConfig.showSdLogo) is hidden when fewer than two
        // storage paths are found or on an ARC device.
        if (FileUtils.getStoragePaths(this).size() < 2 || isArcDevice(this)) {
            findViewById(ResourceIds2.swipe_layout).setVisibility(View.GONE);
            findViewById(ResourceIds2.swipe_divider).setVisibility(View.GONE);
        }
        autoPlayVideoSwitch = (ImageView) findViewById(ResourceIds2.auto_play_video_switch);
        subOptionSwitch = (ImageView) findViewById(ResourceIds2.sub_option_switch);
        displayNameSwitch = (ImageView) findViewById(ResourceIds2.display_name_switch);
        previewBrightnessSwitch = (ImageView) findViewById(ResourceIds2.preview_brightness_switch);
        extraSwitch = (ImageView) findViewById(ResourceIds2.extra_switch);
        fullScreenSwitch = (ImageView) findViewById(ResourceIds2.full_screen_switch);
        sdLogoSwitch = (ImageView) findViewById(ResourceIds2.sd_logo_switch);
        hideSwitch = (ImageView) findViewById(ResourceIds2.hide_switch);
        autoPlaySlideSwitch = (ImageView) findViewById(ResourceIds2.auto_play_slide_switch);
        slideExcludeVideoSwitch = (ImageView) findViewById(ResourceIds2.slide_exclude_video_switch);
        slideExcludeGifSwitch = (ImageView) findViewById(ResourceIds2.slide_exclude_gif_switch);
        storedFlagSwitch = (ImageView) findViewById(ResourceIds2.stored_flag_switch);
        notificationSwitch = (ImageView) findViewById(ResourceIds2.notification_switch);
        updateDot = (ImageView) findViewById(ResourceIds2.update_dot);
        themeText = (TextView) findViewById(ResourceIds2.theme_text);
        sortOrderText = (TextView) findViewById(ResourceIds2.sort_order_text);
        thumbnailDelayText = (TextView) findViewById(ResourceIds2.thumbnail_delay_text);
        slideDurationText = (TextView) findViewById(ResourceIds2.slide_duration_text);
        videoModeText = (TextView) findViewById(ResourceIds2.video_mode_text);
        imageModeText = (TextView) findViewById(ResourceIds2.image_mode_text);
        slideModeText = (TextView) findViewById(ResourceIds2.slide_mode_text);
        slideAnimText = (TextView) findViewById(ResourceIds2.slide_anim_text);
        defaultColumnText = (TextView) findViewById(ResourceIds2.default_column_text);
        maxSpanText = (TextView) findViewById(ResourceIds2.max_span_text);
        scanLayout = (LinearLayout) findViewById(ResourceIds2.video_scan_layout);
        // The slide-interval row is only made visible here; when auto-play slide is off it keeps
        // whatever visibility the layout gives it until the toggle in onClick changes it.
        if (AppSettings.getInstance().isAutoPlaySlide()) {
            slideIntervalLayout.setVisibility(View.VISIBLE);
            findViewById(ResourceIds2.slide_interval_divider).setVisibility(View.VISIBLE);
        }
        giftCountText = findViewById(ResourceIds2.gift_count_text);
        bindClickListeners();
        refreshSettings();
        // Reverses the value stored by onSaveInstanceState, which is (scrollY + viewHeight) /
        // contentHeight. Example: content 3000, view 1000, scrollY 500 gives 0.5, and here 3000 *
        // 0.5 - 1000 = 500. The work is posted so the heights are read after layout. If the new
        // view height is 600, the scroll is 900, keeping the visible bottom edge at the same
        // fraction.
        if (savedInstanceState != null) {
            float percent = savedInstanceState.getFloat("scrollPercent", 0F);
            scrollView.post(
                    () -> {
                        int viewHeight = scrollView.getHeight();
                        int contentHeight = scrollView.getChildAt(0).getHeight();
                        int scrollTo = (int) (contentHeight * percent - viewHeight);
                        scrollView.scrollTo(0, scrollTo);
                    });
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that ViewUtils.isFastClick() flags are dropped before any branch runs, so a quick
        // double tap cannot open two dialogs or flip a switch twice.
        if (ViewUtils.isFastClick()) return;
        int viewId = view.getId();
        if (viewId == ResourceIds2.back) {
            AndroidUtil.end(this);
        }

        else if (viewId == ResourceIds2.video_scan_layout) {
            // Both scan rows open ScanActivity, one for videos and one for images.
            ScanActivity.startVideoScan(this);
        } else if (viewId == ResourceIds2.image_scan_layout) {
            ScanActivity.startImageScan(this);

        } else if (viewId == ResourceIds2.theme_layout) {
            // For dialog rows the callback here only sets the row's label from the name the dialog
            // passes back.
            new ThemeDialog2(this, themeName -> themeText.setText(themeName)).show();

        } else if (viewId == ResourceIds2.video_mode_layout) {
            new VideoOverlayModeDialog(this, modeName -> videoModeText.setText(modeName))
                    .show();

        } else if (viewId == ResourceIds2.image_mode_layout) {
            new ModeSelectDialog(this, modeName -> imageModeText.setText(modeName)).show();

        } else if (viewId == ResourceIds2.slide_duration_layout) {
            // After the label changes, a DurationChangedEvent is posted so subscribers can react
            // to the new slide duration.
            new SlideDurationDialog(
                    this,
                    seconds -> {
                        slideDurationText.setText(getString(ResourceIds3.number_format, seconds));
                        EventBus.getDefault()
                                .post(new DurationChangedEvent());
                    })
                    .show();
        } else if (viewId == ResourceIds2.slide_mode_layout) {
            new ColorDialog(this, modeName -> slideModeText.setText(modeName)).show();
        } else if (viewId == ResourceIds2.slide_anim_layout) {
            new ThemeDialog(this, modeName -> slideAnimText.setText(modeName)).show();
        } else if (viewId == ResourceIds2.thumbnail_delay_layout) {
            // Choosing 0 while AlbumOrderStore holds a non-empty list first shows a confirmation
            // dialog, and setThumbnailDelay runs only from its button callback. Any other choice,
            // or 0 with a null or empty list, applies at once.
            new DurationDialog(
                    this,
                    keepDays -> {
                        List clearList = AlbumOrderStore.getInstance().getList();
                        if (keepDays == 0 && clearList != null && !clearList.isEmpty()) {
                            new MessageDialog(
                                    this,
                                    getString(ResourceIds3.clear_confirm_title),
                                    getString(ResourceIds3.clear_confirm_message),
                                    v -> setThumbnailDelay(keepDays))
                                    .show();
                        } else {
                            setThumbnailDelay(keepDays);
                        }
                    })
                    .show();
        } else if (viewId == ResourceIds2.slide_interval_layout) {
            // The slide-interval and default-column rows share one dialog; the flag picks which
            // label the result updates and which format it uses.
            showIntervalDialog(true);
        } else if (viewId == ResourceIds2.default_column_layout) {
            showIntervalDialog(false);
        } else if (viewId == ResourceIds2.sort_order_layout) {
            // On Android 11+ the sort dialog needs all-files access; without it a request goes out
            // with code 128, and onActivityResult opens the dialog once access is granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                            || Environment.isExternalStorageManager()) {
                showSortOrderDialog();
            } else {
                PermissionUtils.requestAllFilesAccess(this, 128);
            }
        } else if (viewId == ResourceIds2.zoom_layout) {
            // Toggle pattern used by several rows: the new value is the inverse of the switch, and
            // only when it differs from the static field are the field, the stored setting and the
            // switch updated together. This row drives GalleryConfig.hidePic.
            boolean zoomEnabled = !zoomSwitch.isSelected();
            if (GalleryConfig.hidePic != zoomEnabled) {
                GalleryConfig.hidePic = zoomEnabled;
                AppSettings.getInstance().setHidePic(zoomEnabled);
                zoomSwitch.setSelected(zoomEnabled);
            }
        } else if (viewId == ResourceIds2.animation_layout) {
            boolean animationEnabled = !animationSwitch.isSelected();
            if (GalleryConfig.hideVideo != animationEnabled) {
                GalleryConfig.hideVideo = animationEnabled;
                AppSettings.getInstance().setHideVideo(animationEnabled);
                animationSwitch.setSelected(animationEnabled);
            }
        } else if (viewId == ResourceIds2.title_layout) {
            boolean showTitle = !titleSwitch.isSelected();
            if (GalleryConfig.hidePrivacyTab != showTitle) {
                GalleryConfig.hidePrivacyTab = showTitle;
                AppSettings.getInstance().setHidePrivacyTab(showTitle);
                titleSwitch.setSelected(showTitle);
            }
        } else if (viewId == ResourceIds2.storage_access_layout) {
            // 30 is the API level of Android 11, so this matches the Build.VERSION_CODES.R checks
            // used elsewhere.
            if (Build.VERSION.SDK_INT >= 30) {
                PermissionUtils.requestAllFilesAccess(this, 2001);
            }
        } else if (viewId == ResourceIds2.bottom_bar_layout) {
            // Besides the usual toggle, this one posts DataRefreshEvent.create(0) so subscribers
            // reload their data with the new hideTrash value.
            boolean showBottomBar = !bottomBarSwitch.isSelected();
            if (GalleryConfig.hideTrash != showBottomBar) {
                GalleryConfig.hideTrash = showBottomBar;
                AppSettings.getInstance().setHideTrash(showBottomBar);
                bottomBarSwitch.setSelected(showBottomBar);
                EventBus.getDefault().post(DataRefreshEvent.create(0));
            }
        } else if (viewId == ResourceIds2.pic_time_layout) {
            boolean includePhotoTime = !picTimeSwitch.isSelected();
            if (AppSettings.getInstance().isShowPicTime() != includePhotoTime) {
                AppSettings.getInstance().setShowPicTime(includePhotoTime);
                picTimeSwitch.setSelected(includePhotoTime);
            }
        } else if (viewId == ResourceIds2.pic_addr_layout) {
            boolean includeAddress = !picAddrSwitch.isSelected();
            if (AppSettings.getInstance().isShowPicAddr() != includeAddress) {
                AppSettings.getInstance().setShowPicAddr(includeAddress);
                picAddrSwitch.setSelected(includeAddress);
            }
        } else if (viewId == ResourceIds2.location_layout) {
            // Turning the location album off also deletes the album whose name is the
            // location_album string from AlbumDatabase; turning it on deletes nothing.
            boolean enabling = !locationSwitch.isSelected();
            if (AppSettings.getInstance().isShowLocationAlbum() != enabling) {
                AppSettings.getInstance().setShowLocationAlbum(enabling);
                locationSwitch.setSelected(enabling);
                if (!enabling) AlbumDatabase.getInstance().deleteAlbum(getString(ResourceIds3.location_album));
            }
        } else if (viewId == ResourceIds2.swipe_layout) {
            boolean swipeEnabled = !swipeSwitch.isSelected();
            if (GalleryConfig.showSdLogo != swipeEnabled) {
                GalleryConfig.showSdLogo = swipeEnabled;
                AppSettings.getInstance().setShowSdLogo(swipeEnabled);
                swipeSwitch.setSelected(swipeEnabled);
            }
        } else if (viewId == ResourceIds2.auto_play_video_layout) {
            // Writes unconditionally, without comparing with the stored value. The playback
            // controller gets the sub-option as on only when auto-play is on and the stored
            // sub-option is on, so switching auto-play off always passes false.
            boolean autoPlayVideo = !autoPlayVideoSwitch.isSelected();
            autoPlayVideoSwitch.setSelected(autoPlayVideo);
            AppSettings.getInstance().setAutoPlayVideo(autoPlayVideo);
            PlaybackController.getInstance()
                    .setSubOptionEnabled(autoPlayVideo && VideoSettings.getInstance().isSubOptionEnabled());
            findViewById(ResourceIds2.sub_option_layout)
                    .setVisibility(autoPlayVideo ? View.VISIBLE : View.GONE);
            findViewById(ResourceIds2.sub_option_divider)
                    .setVisibility(autoPlayVideo ? View.VISIBLE : View.GONE);
        } else if (viewId == ResourceIds2.sub_option_layout) {
            // The sub-option value goes to the playback controller for immediate effect and to
            // VideoSettings for storage.
            boolean enabled = !subOptionSwitch.isSelected();
            subOptionSwitch.setSelected(enabled);
            PlaybackController.getInstance().setSubOptionEnabled(enabled);
            VideoSettings.getInstance().setSubOptionEnabled(enabled);
        } else if (viewId == ResourceIds2.display_name_layout) {
            boolean enabled = !displayNameSwitch.isSelected();
            displayNameSwitch.setSelected(enabled);
            VideoSettings.getInstance().setDisplayName(enabled);
        } else if (viewId == ResourceIds2.permission_layout) {
            DialogHelper.showPermissionDialog(this);
        } else if (viewId == ResourceIds2.preview_brightness_layout) {
            boolean enabled = !previewBrightnessSwitch.isSelected();
            previewBrightnessSwitch.setSelected(enabled);
            AppSettings.getInstance().setPreviewMaxBrightness(enabled);
        } else if (viewId == ResourceIds2.full_screen_layout) {
            boolean fullscreenOn = !fullScreenSwitch.isSelected();
            if (GalleryConfig.autoPlayGif != fullscreenOn) {
                GalleryConfig.autoPlayGif = fullscreenOn;
                AppSettings.getInstance().setAutoPlayGif(fullscreenOn);
                fullScreenSwitch.setSelected(fullscreenOn);
            }
        } else if (viewId == ResourceIds2.sd_logo_layout) {
            boolean enabled = !sdLogoSwitch.isSelected();
            sdLogoSwitch.setSelected(enabled);
            VideoSettings.getInstance().setShowSdLogo(enabled);
        } else if (viewId == ResourceIds2.hide_layout) {
            // Unlike the GalleryConfig toggles, this one writes VideoSettings without comparing
            // first.
            boolean enabled = !hideSwitch.isSelected();
            hideSwitch.setSelected(enabled);
            VideoSettings.getInstance().setHideNoMedia(enabled);
            // The album list reloads at once and leaves out, or shows again, its empty folders.
            EventBus.getDefault().post(DataRefreshEvent.create(0));
            onSwitchChanged(enabled);
        }
        else if (viewId == ResourceIds2.auto_play_slide_layout) {
            // Turning auto-play slide on or off also shows or hides the slide-interval row and its
            // divider.
            boolean autoPlay = !autoPlaySlideSwitch.isSelected();
            if (AppSettings.getInstance().isAutoPlaySlide() != autoPlay) {
                AppSettings.getInstance().setAutoPlaySlide(autoPlay);
                slideIntervalLayout.setVisibility(
                        autoPlay ? View.VISIBLE : View.GONE);
                findViewById(ResourceIds2.slide_interval_divider)
                        .setVisibility(autoPlay ? View.VISIBLE : View.GONE);
                autoPlaySlideSwitch.setSelected(autoPlay);
            }
        } else if (viewId == ResourceIds2.slide_exclude_video_layout) {
            boolean exclude = !slideExcludeVideoSwitch.isSelected();
            if (AppSettings.getInstance().isSlideExcludeVideo() != exclude) {
                AppSettings.getInstance().setSlideExcludeVideo(exclude);
                slideExcludeVideoSwitch.setSelected(exclude);
            }
        } else if (viewId == ResourceIds2.slide_exclude_gif_layout) {
            boolean exclude = !slideExcludeGifSwitch.isSelected();
            if (AppSettings.getInstance().isSlideExcludeGif() != exclude) {
                AppSettings.getInstance().setSlideExcludeGif(exclude);
                slideExcludeGifSwitch.setSelected(exclude);
            }
        } else if (viewId == ResourceIds2.stored_flag_layout) {
            // MediaPathUtils.reset() runs before the new flag is stored, and
            // LocaleUtils.apply(this) runs after the switch is updated.
            boolean flagged = !storedFlagSwitch.isSelected();
            MediaPathUtils.reset();
            AppSettings.getInstance().setStoredFlag(flagged);
            storedFlagSwitch.setSelected(flagged);
            LocaleUtils.apply(this);
        } else if (viewId == ResourceIds2.notification_layout) {
            boolean enabled = !notificationSwitch.isSelected();
            notificationSwitch.setSelected(enabled);
            UpdateManager.getInstance().setNotificationEnabled(enabled);
        } else if (viewId == ResourceIds2.update_layout) {
            // Starts a user-requested update check, separate from the one refreshSettings starts
            // for the update dot.
            UpdateManager.getInstance().checkUpdateManually(this);
        }
        else if (viewId == ResourceIds2.gift_layout) {
            GiftManager.getInstance().showGift(this);
        }
        else if (viewId == ResourceIds2.rate_layout) {
            RateHelper.showRateDialog(this);
        }
        else if (viewId == ResourceIds2.faq_layout) {
            ActivityFaq.start(this);
        }
        else if (viewId == ResourceIds2.feedback_layout) {
            AndroidUtil.start(this, ActivityFeedback.class);
        }
        else if (viewId == ResourceIds2.privacy_policy_layout) {
            // The policy page is given the current theme's background, primary, text, secondary
            // text and accent colors so it matches the app's look.
            PrivacyPolicyActivity.start(
                    this,
                    new PolicyConfig()
                            .setUrl("https://docs.example/gallery/AppPrivacy.html")
                            .setChineseUrl("https://docs.example/gallery/AppPrivacy_cn.html")
                            .setBackground(new ColorDrawable(ThemeManager.getInstance().getTheme().getBackgroundColor()))
                            .setPrimaryColor(ThemeManager.getInstance().getTheme().getPrimaryColor())
                            .setTextColor(ThemeManager.getInstance().getTheme().getTextColor())
                            .setSecondaryTextColor(ThemeManager.getInstance().getTheme().getSecondaryTextColor())
                            .setAccentColor(ThemeManager.getInstance().getTheme().getAccentColor())
                            .setTitle(getString(ResourceIds3.privacy_policy)));
        }
    }

    @Override
    public void onDataChanged() {
        refreshGiftCount();
    }

    @Override
    protected void onDestroy() {
        // Each event is posted only when its value differs from the snapshot taken in
        // refreshSettings, so a switch turned on and back off posts nothing. A change to hidePic,
        // hideVideo or both posts a single ViewerOptionsChangedEvent.
        if (savedSwipe != GalleryConfig.showSdLogo) {
            EventBus.getDefault().post(new SDLogoChangeEvent());
        }
        if (savedZoom != GalleryConfig.hidePic
            || savedAnimation != GalleryConfig.hideVideo) {
            EventBus.getDefault().post(ViewerOptionsChangedEvent.create());
        }
        // A changed title setting also forces GalleryConfig.privacyUnlocked off before listeners are
        // told.
        if (savedTitle != GalleryConfig.hidePrivacyTab) {
            GalleryConfig.privacyUnlocked = false;
            EventBus.getDefault().post(new HidePrivacyTabEvent());
        }
        if (savedLocation != AppSettings.getInstance().isShowLocationAlbum()) {
            EventBus.getDefault().post(new HideLocationEvent());
        }
        // Removing the listener before super.onDestroy() keeps GiftManager from calling back into
        // this finished activity.
        GiftManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * The static field is written before getThumbnailDelayText runs because that method picks
     * singular or plural from GalleryConfig.trashKeepDays, not from its argument.
     */
    private void setThumbnailDelay(int delay) {
        GalleryConfig.trashKeepDays = delay;
        AppSettings.getInstance().setTrashTime(delay);
        thumbnailDelayText.setText(getThumbnailDelayText(delay));
        reloadData();
    }

    /**
     * A count of 0 hides the badge; any other count, such as 3, shows it with the text "3".
     * Nothing happens when giftCountText is null.
     */
    private void refreshGiftCount() {
        if (giftCountText != null) {
            int count = GiftManager.getInstance().getGiftCount();
            giftCountText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            giftCountText.setText(String.valueOf(count));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStorageViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scrollView != null) {
            int scrollY = scrollView.getScrollY();
            int viewHeight = scrollView.getHeight();
            int contentHeight = scrollView.getChildAt(0).getHeight();
            if (contentHeight > 0) {
                outState.putFloat("scrollPercent", (float) (scrollY + viewHeight) / contentHeight);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_setting;
    }

    @Override
    protected Object loadInBackground(Object lock) {
        return AlbumOrderStore.getInstance().getList();
    }

    @Override
    protected void onLoadFinished(Object lock, Object clearList) {
        ImageActions.deleteExpiredImages(this, (List) clearList, null);
    }

    /**
     * Reports true only for a non-null context whose package manager has the ARC device-management
     * system feature; a null context yields false.
     */
    public static boolean isArcDevice(Context context) {
        if (context != null) {
            return context.getPackageManager()
                    .hasSystemFeature("org.chromium.arc.device_management");
        }
        return false;
    }

    /**
     * Opens this screen from any Context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Request codes 2001 (storage-access row) and 128 (sort-order row) must match the ones passed
     * to requestAllFilesAccess in onClick. Either branch acts only if all-files access was actually
     * granted on Android 11+.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class sees every result before the request codes are
        // checked here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            && Environment.isExternalStorageManager()) {
            // 已获得文件管理访问权限，重置底栏与缩略图设置
            GalleryConfig.hideTrash = false;
            // After access is granted the trash settings are reset: hideTrash off and a keep time
            // of 30, which picks the plural wording with "30". Both values are stored, an
            // UpdateEvent is posted and the storage rows are re-evaluated.
            GalleryConfig.trashKeepDays = 30;
            AppSettings.getInstance().setHideTrash(GalleryConfig.hideTrash);
            AppSettings.getInstance().setTrashTime(GalleryConfig.trashKeepDays);
            EventBus.getDefault().post(UpdateEvent.create());
            if (thumbnailDelayText != null) {
                thumbnailDelayText.setText(getThumbnailDelayText(GalleryConfig.trashKeepDays));
            }
            updateStorageViews();
        } else if (requestCode == 128
                   && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                   && Environment.isExternalStorageManager()) {
            // 已获得文件管理访问权限，显示排序弹窗
            showSortOrderDialog();
        }
    }

    /**
     * isSpan true updates maxSpanText with number_format and false updates defaultColumnText with
     * secondsFormat. The result is checked through its text form: an empty text or one starting
     * with "0", such as 0, leaves the label unchanged, while 5 is formatted into the label.
     */
    private void showIntervalDialog(boolean isSpan) {
        new IntervalDialog(
                this,
                isSpan,
                n -> {
                    String text = String.valueOf(n);
                    if (!TextUtils.isEmpty(text) && !text.startsWith("0")) {
                        if (isSpan) {
                            maxSpanText.setText(
                                    String.format(getString(ResourceIds3.number_format), n));
                        } else {
                            defaultColumnText.setText(
                                    String.format(getString(ResourceIds3.secondsFormat), n));
                        }
                    }
                })
                .show();
    }

    /**
     * Called both from the sort-order row and from onActivityResult once all-files access is
     * granted; the callback only sets the sort-order label.
     */
    private void showSortOrderDialog() {
        new SortOrderDialog2(this, sortOrderName -> sortOrderText.setText(sortOrderName))
                .show();
    }
}
