/*
 * Initializes the gallery app once at process start: it sets up shared context, theme, locale
 * provider, the photo editor (its ad switches, handlers and the data source it reads images and
 * albums from) and plugin handlers, then copies stored settings into GalleryConfig and
 * GridSettings. It then watches the app's lifecycle state: going from state 1 to 0 records the
 * time, and returning from 0 to 1 decides whether to post a lock event, mark a video for resume,
 * and reload or refresh the image cache according to how long the app was away. coldStart,
 * lastStopTime and activityState are shared between initialize and that listener.
 */
package app.gallery.ui;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;
import com.lb.library.AppLifecycle;

import locale.LocaleUtils;

import app.common.AppSettings;
import app.common.AutoLockTimer;
import app.common.GalleryConfig;

import app.gallery.ActivityHelper;
import app.gallery.AlbumHelper;
import app.gallery.EditorContextProvider;
import app.gallery.EditorEventListener;
import app.gallery.EditorNavigator;
import app.gallery.EditorResultHandler;
import app.gallery.GridSettings;
import app.gallery.PluginDetailHandler;
import app.gallery.PluginListHandler;
import app.gallery.PluginMainHandler;
import app.gallery.Settings2;
import app.gallery.ViewConfig;

import app.gallery2.GalleryDataSource;
import app.gallery2.PhotoEditorLauncher;

import app.database.AlbumDatabase;
import app.database.ImageCacheManager;

import app.resources.ResourceIds3;

import java.util.List;

import startup.StartupTask;

import theme.ThemeManager;

import skin.GalleryThemeProvider;

import config.AdSwitch;
import config.EditorConfig;

import player.PlaybackController;
import video.PlayerState;

import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageChangedEvent;
import event.LockPrivateEvent;

import com.lb.library.ContextHolder;
import util.Logger;

import store.AlbumOrderStore;

import executor.BackgroundExecutor;

import app.image.ImageLoader;

import plugin.PluginConfig;

public class GalleryApplication implements AppLifecycle.AppInitializer {

    /**
     * elapsedRealtime at the last 1→0 transition; it starts at 0, so the first return measures the
     * gap from boot.
     */
    private long lastStopTime;
    /**
     * True from initialize until the first 0→1 transition, which does a full cache reload.
     */
    private boolean coldStart;
    /**
     * Last state seen by the lifecycle listener; it starts at 0, so a first report of 1 takes the
     * return path.
     */
    private int activityState;

    @Override
    public void initialize(final Application context) {
        AndroidUtil.init(context, 1510473246);
        coldStart = true;
        Logger.debug = false;
        ContextHolder.getInstance().init(context);
        StartupTask.execute();
        ThemeManager.getInstance().init(new GalleryThemeProvider(), true);

        LocaleUtils.setProvider(new AppLocaleProvider());

        PhotoEditorLauncher.init(context,
                new EditorConfig().setAdSwitch(new AdSwitch() {
                    @Override
                    public boolean isBannerBlocked() {
                        // All three ad types read Settings2.adsRemoved on each call, so a change
                        // applies without rebuilding the editor config.
                        return Settings2.adsRemoved;
                    }

                    @Override
                    public boolean isNativeBlocked() {
                        return Settings2.adsRemoved;
                    }

                    @Override
                    public boolean isInterstitialBlocked() {
                        return Settings2.adsRemoved;
                    }
                }).configureAds(config -> config.setDefaultAd("ADMOB_NATIVE")
                        .putAd("native_download_dialog", "ADMOB_NATIVE_FEATURE")
                        .putAd("native_share", "ADMOB_NATIVE_FEATURE"))
                        .setActivityCondition(() -> ActivityHelper.check(AppLifecycle.getInstance().getCurrent()))
                        .setNavigator(new EditorNavigator()).setEventListener(new EditorEventListener())
                        .setContextProvider(new EditorContextProvider(context)).setResultHandler(new EditorResultHandler())
                        .setDataSource(new GalleryDataSource() {
                    @Override
                    public List getImages() {
                        return AlbumDatabase.getInstance().getAllImages();
                    }

                    @Override
                    public List getImagesInGroup(GroupEntity groupEntity) {
                        return AlbumHelper.getSortedImages(groupEntity, GalleryConfig.MEDIA_MODE_IMAGES);
                    }

                    @Override
                    public List getGroups() {
                        // getSpecialAlbums must return a modifiable list, because a group with id
                        // 14, filled with images only, is inserted at its head.
                        List specialAlbums = AlbumHelper.getSpecialAlbums(context);
                        GroupEntity groupEntity = new GroupEntity(14, context.getString(ResourceIds3.groupTitle));
                        AlbumDatabase.getInstance().fillGroup(groupEntity, GalleryConfig.MEDIA_MODE_IMAGES);
                        specialAlbums.add(0, groupEntity);
                        return specialAlbums;
                    }

                    @Override
                    public boolean isEnabled() {
                        return GalleryConfig.mediaLoaded;
                    }

                    @Override
                    public void removeImage(final ImageEntity imageEntity, final boolean refreshUi) {
                        // A null entity is ignored; otherwise the removal and both events run on
                        // the background executor, not on the caller's thread.
                        if (imageEntity != null) {
                            BackgroundExecutor.getInstance().execute(() -> {
                                // Hidden images are dropped from AlbumOrderStore; all others are
                                // deleted from AlbumDatabase.
                                if (imageEntity.isHidden()) {
                                    AlbumOrderStore.getInstance().remove(imageEntity);
                                } else {
                                    AlbumDatabase.getInstance().deleteImage(imageEntity);
                                }
                                // Both events are posted after the removal, ImageChangedEvent
                                // first, so subscribers see the change already applied.
                                EventBus.getDefault().post(ImageChangedEvent.create(imageEntity, refreshUi));
                                EventBus.getDefault().post(DataRefreshEvent.create(0));
                            });
                        }
                    }

                    @Override
                    public void reload() {
                        ImageCacheManager.getInstance().reloadAll();
                    }
                }));
        PluginConfig.getInstance().setMainHandler(new PluginMainHandler()).setListHandler(new PluginListHandler())
                .setDetailHandler(new PluginDetailHandler());
        // Runs after the editor and plugin setup, and before the auto-lock timer starts and the
        // lifecycle listener is registered.
        applyRemoteConfig();

        AutoLockTimer.getInstance().start();
        ImageLoader.init(context);
        // Application front and back switch
        AppLifecycle.getInstance().addStateListener(state -> {
            if (activityState == 1 && state == 0) {
                lastStopTime = SystemClock.elapsedRealtime();
            } else if (activityState == 0 && state == 1) {
                // On a return from 0 to 1, a playing video is marked for resume when auto-play is
                // on.
                long currnetTime = SystemClock.elapsedRealtime();
                if (AppSettings.getInstance().isAutoPlayVideo()) {
                    if (PlayerState.getInstance().isPlaying()) {
                        PlaybackController.getInstance().setPendingResume(true);
                    }
                }
                // The lock timeout is 0 unless ViewConfig is in mode three, where it is 60 s.
                // Example: 45 s away posts a lock event outside mode three but not in it; 61 s
                // posts it in both.
                long autoLockTimeOff = ViewConfig.getInstance().isNotModeThree() ? 0 : 60 * 1000;
                if (currnetTime - lastStopTime > autoLockTimeOff) {
                    EventBus.getDefault().post(new LockPrivateEvent());
                }
                // Later returns reload the whole cache after more than 5 minutes away, refresh it
                // after more than 3 seconds, and do neither otherwise. Example: 4 minutes away
                // gives a refresh; 2 seconds gives nothing.
                if (!coldStart) {
                    long diff = currnetTime - lastStopTime;
                    if (diff > 5 * 60 * 1000) {
                        coldStart = false;
                        ImageCacheManager.getInstance().reloadAll();
                    } else if (diff > 3 * 1000) {
                        ImageCacheManager.getInstance().refresh();
                    }
                } else {
                    coldStart = false;
                    ImageCacheManager.getInstance().reloadAll();
                }
            }
            // Updated only after the checks above, which compare against the previous state.
            if (activityState != state) {
                activityState = state;
            }
        });
    }

    public static boolean isAdmobNativeEnabled() {
        // Supplies the native-ad flag that AppLocaleProvider reports.
        return AppSettings.getInstance().isStoredFlag();
    }

    private void applyRemoteConfig() {
        GalleryConfig.dateViewType = AppSettings.getInstance().getDateViewType();
        GalleryConfig.trashKeepDays = AppSettings.getInstance().getTrashTime();
        // Slide times are stored as strings; a non-numeric value throws NumberFormatException and
        // stops initialize here.
        GalleryConfig.slideTimeSeconds = Integer.parseInt(AppSettings.getInstance().getSlideTime());
        GalleryConfig.autoSlideDelaySeconds = Integer.parseInt(AppSettings.getInstance().getAutoSlideTime());
        GalleryConfig.hidePic = AppSettings.getInstance().isHidePic();
        GalleryConfig.hideVideo = AppSettings.getInstance().isHideVideo();
        GalleryConfig.showSdLogo = AppSettings.getInstance().isShowSdLogo();
        GalleryConfig.hideTrash = AppSettings.getInstance().isHideTrash();
        GalleryConfig.hidePrivacyTab = AppSettings.getInstance().isHidePrivacyTab();
        GalleryConfig.autoPlayGif = AppSettings.getInstance().isAutoPlayGif();

        // showSecurityTip is only ever set to true here, and only when no security question is
        // stored and the tip was closed fewer than 3 times.
        if (TextUtils.isEmpty(AppSettings.getInstance().getSecurityQuestion())) {
            if (AppSettings.getInstance().getSecurityTipCloseCount() < 3) {
                GalleryConfig.showSecurityTip = true;
            }
        }
        // A non-zero automatic column count wins; otherwise the stored column count is used,
        // capped at 5 (7 gives 5).
        if (AppSettings.getInstance().getImageAutoColumn() != 0) {
            GridSettings.getInstance().setColumnCount(AppSettings.getInstance().getImageAutoColumn());
        } else {
            GridSettings.getInstance().setColumnCount(Math.min(AppSettings.getInstance().getColumnsSize(), 5));
        }
        GridSettings.getInstance().setMode(AppSettings.getInstance().getAlbumViewSize());
    }
}
