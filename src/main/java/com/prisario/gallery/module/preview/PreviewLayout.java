/*
 * Shows a full-screen, swipeable preview of a media list on top of a preview activity. openPreview
 * copies the caller's list and start index and stores the activity. initViews binds the views,
 * setupPager attaches a ViewPager2 adapter over the shared list, and onPreviewShown makes the view
 * visible and registers it on the EventBus. While it is open, bus events edit the list in place
 * and re-point the pager, clicks and menu picks act on the current entity, and an idle timer can
 * start a slideshow. dismissPreview reports the last shown entity, unregisters from the bus and
 * restores the window; the showing flag guards reopening and stops background work.
 */
package com.prisario.gallery.module.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.R;

import com.prisario.gallery.activity.CustomShareActivity;
import com.prisario.gallery.activity.DetailLabelActivity;
import com.prisario.gallery.activity.DetailPrivacyActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.MediaInfo;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import app.dialog.PermissionDialog;
import app.dialog.PreviewMenuDialog;
import app.dialog.SettingDialog;
import app.dialog.TextInputDialog2;

import app.gallery.ui.BaseDialog;

import app.common.AppSettings;
import app.common.FileUtil;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.MediaPathUtils;
import app.common.ViewUtils;
import app.common.WindowUtils;

import app.gallery.SelectionManager2;
import app.gallery.Settings2;

import app.gallery.adapter.PhotoPreviewAdapter;

import app.anim.PulseAnimator;
import app.database.AlbumDatabase;
import app.visibility.ShowViewPair;
import app.visibility.ToggleViewPair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionManager;

import media.MediaManager;

import menu.DismissCallback;
import menu.ItemMenuPopup;
import menu.MenuConfig;
import menu.MenuItem2;
import menu.MoreMenuPopup;

import slide.SlideController;

import drawable.LoadingDrawable;

import player.PlaybackController;

import scanner.MediaScanner;

import event.GalleryEmptyEvent;
import event.CancelLockEvent;
import event.DataChangeEvent;
import event.DataDeleteEvent;
import event.DataInsertEvent;
import event.DataRefreshEvent;
import event.EditInsertEvent;
import org.greenrobot.eventbus.EventBus;
import event.GroupRenamedEvent;
import event.ImageInfoChangeEvent;
import event.LockPrivateEvent;
import event.PreviewRefreshEvent;
import event.PreviewReloadEvent;
import event.SearchInsertEvent;
import event.VideoCutEvent;

import util.FileUtils;
import util.KeyboardUtil;
import util.ToastUtil;
import util.TempDataHolder;
import app.util.ViewUtil;

import store.AlbumOrderStore;

import analytics.AnalyticsHelper;

import listener.RotateListener;

import event.SubtitleDownloadEvent;

import theme.ThemeManager;
import skin.ThemeBackgroundProvider;

import event.VideoSubtitleChangeEvent;

import executor.BackgroundExecutor;

import storage.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, popup-menu listener, MediaManager listener and SlideUpLayout
 * listener, so the overridden callbacks below (onShow, onHide, onDismissRequest, onDetailRequest,
 * onSlideStart, onSlideEnd) arrive back at this object.
 */
public class PreviewLayout extends FrameLayout
        implements View.OnClickListener, DismissCallback.MenuClickListener, MediaManager.Listener, SlideUpLayout.Listener {

    private final View topBarView;
    /**
     * Main-thread handler that carries hideRunnable; each removeCallbacks call on it cancels a
     * pending idle timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stored on each openPreview; many methods dereference it, so they assume a preview has been
     * opened at least once.
     */
    private BasePreviewActivity activity;

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the preview layout into this view once, so every later findViewById resolves
     * against this tree; the top bar is padded to sit below the status bar.
     */
    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.activity_photo, this);
        topBarView = findViewById(R.id.fragment_media_photo_top);
        ViewUtil.fitStatusBar(topBarView);
    }

    /**
     * True from openPreview until onHide. openPreview returns early while it is set, and
     * AlbumInfoLoader and scheduleAutoHide check it so they stop working after the preview closes.
     */
    private boolean showing = false;
    /**
     * Index of the shown entity in entities. The page listener, getCurrentEntity and the event
     * handlers update it, and it can briefly differ from the pager's current item.
     */
    private int position;
    /**
     * Raw list owned by this view and handed to PhotoPreviewAdapter, so every in-place change must
     * be followed by notifyDataSetChanged. Because the list is raw, remove(int) removes by index
     * while remove(imageEntity) removes by equals.
     */
    private final ArrayList entities = new ArrayList();
    private PhotoPreviewAdapter adapter;
    /**
     * Created lazily by resolveSelectedEntity; the adapter's rotate callbacks rely on that call
     * happening before they use it.
     */
    private AnalyticsHelper thumbnailLoader;
    private DismissCallback popupMenu;
    private MediaManager slideHelper;
    private ViewPager2 viewPager;
    private ViewPager2.OnPageChangeCallback pageListener;
    /**
     * One-shot flag read on the next loss of window focus. onWindowFocusChanged clears it and
     * hides the overlays (showing the system bars when Settings2.enabled), unless the top dialog
     * is a PreviewMenuDialog. Actions that open a dialog or activity set it beforehand.
     */
    private boolean suppressFocusHide = false;
    /**
     * Set by the page listener to whether the last page change went to an equal or higher index;
     * onDataChange uses it to pick which neighbour to show after the current page is removed.
     */
    private boolean forwardNavigation = true;
    /**
     * Album the preview was opened from, or null. Several event handlers filter on its bucket and
     * album IDs, and null changes what they do; for example, a GalleryEmptyEvent is posted only
     * when it is null.
     */
    private GroupEntity group;

    /**
     * Reloads the host data and rebinds every page; ignored until setupPager has created the
     * adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewRefresh(PreviewReloadEvent event) {
        if (adapter != null) {
            activity.refreshData();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewRefresh(PreviewRefreshEvent event) {
        if (adapter != null) {
            activity.refreshData();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds only the page at position, and only when getCurrentEntity reports a GIF.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        ImageEntity curentImage = getCurrentEntity();
        if (curentImage == null || FileUtil.isGifEntity(curentImage)) {
            RecyclerView.Adapter adapter = this.adapter;
            if (adapter != null) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Dispatches refresh events by numeric type: 3 is ignored, 1 refreshes the info texts, a set
     * of types removes the current page, and 5 inserts the event's entity next to the current one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        int type = event.type;
        if (type == 3) {
            return;
        }
        if (type == 1) {
            updateInfoViews();
        }
        // && binds tighter than ||, so this reads as type 8, 10, 7 or 6, or type 4 with a group,
        // or type 1 with a group whose album ID is 2. Type 4 therefore always has a non-null group
        // by the time the inner test dereferences it.
        if (type == 8
                || type == 10
                || type == 7
                || type == 6
                || type == 4
                && group != null
                || type == 1
                && group != null
                && group.getAlbumId() == 2) {

            // The current page is removed in every admitted case except type 4 in albums with IDs
            // 2, 6, 3 or 8. There the list is kept, but the pager and views are still refreshed.
            // For any type other than 4 the first test short-circuits, so group is not read.
            if (type != 4
                    || group.getAlbumId() != 2
                    && group.getAlbumId() != 6
                    && group.getAlbumId() != 3
                    && group.getAlbumId() != 8) {
                // The pager's current item, not position, picks the page to remove, and it is
                // range-checked first.
                int pos = viewPager.getCurrentItem();
                if (!entities.isEmpty()
                        && pos >= 0
                        && pos < entities.size()) {
                    // pos is an int, so this removes by index.
                    entities.remove(pos);
                }
            }
            // With nothing left the preview closes; only a preview opened without a group reports
            // the gallery as empty.
            if (entities.isEmpty()) {
                if (group == null) {
                    EventBus.getDefault().post(new GalleryEmptyEvent());
                }
                hidePreview();
                return;
            }
            // After a removal, the index that held the deleted item now holds the next one. Moving
            // forward keeps that index and moving backward steps back one. Example: arrived at 3
            // from 4 and 3 is removed, so the pager goes to 2; arrived at 3 from 2, it stays at 3
            // and shows the following item. At index 0 the pager is not moved.
            if (position > 0) {
                int targetPosition = position;
                if (!forwardNavigation) {
                    targetPosition = Math.max(position - 1, 0);
                }
                viewPager.setCurrentItem(targetPosition, false);
            }
            adapter.notifyDataSetChanged();
            updateInfoViews();
            // Reapplies the same status-bar mode that showControls uses for the current
            // orientation.
            if (landscape) {
                activity.hideStatusBar();
            } else {
                activity.exitFullScreen();
            }
        }

        ImageEntity item = event.getEntity();
        // Type 5 inserts only when there is no group. position is clamped into 0..size so add
        // stays in range, the new item goes before the current one, and position is then bumped so
        // the same item stays on screen. Example: at position 2 the new item takes index 2, the
        // old current item moves to 3, and 3 becomes position.
        if (type == 5 && group == null
                && item != null) {
            if (position < 0) {
                position = 0;
            }
            if (position > entities.size()) {
                position = entities.size();
            }
            entities.add(position, item);
            position++;
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditDataInSync(VideoCutEvent event) {
    }

    /**
     * Taken from the first entity in setupPager. It hides the info bar and the detail, menu and
     * rotate controls, stops overlay hiding, and makes the lock-related events do nothing.
     */
    private boolean isLockedEntity;
    /**
     * Taken from the first entity in setupPager and applied to the whole list. It picks which
     * unlock icon is shown, hides favourites, switches the detail screen, and limits onEditInsert
     * to private items.
     */
    private boolean privacyMode;

    /**
     * More than 50 deletions close the preview instead. Otherwise the current entity is captured
     * before the removal and found again afterwards, so the same item stays shown; if it was
     * itself deleted, position keeps its old index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataDelete(DataDeleteEvent event) {
        List list = event.getList();
        if (entities == null) {
            return;
        }
        if (!checkDeleteCount(list.size())) {
            return;
        }
        ImageEntity currentEntity = (ImageEntity) entities.get(position);
        // removeAll uses equals, so every entry equal to any listed entity is dropped, duplicates
        // included.
        entities.removeAll(list);
        if (entities.isEmpty()) {
            hidePreview();
            return;
        }
        int indexOf = entities.indexOf(currentEntity);
        if (indexOf >= 0) {
            position = indexOf;
        }
        // Only a non-zero position is pushed to the pager; index 0 relies on the rebind below.
        if (position > 0) {
            viewPager.setCurrentItem(position, false);
        }
        adapter.notifyDataSetChanged();
        updateInfoViews();
    }

    /**
     * Acts only when the preview has a group and the first inserted item is in the group's bucket;
     * the other inserted items are not checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataInsert(DataInsertEvent event) {
        List list = event.getList();
        boolean flag = false;
        if (group != null && !list.isEmpty()
                && ((ImageEntity) list.get(0)).getBucketId() == group.getBucketId()) {
            flag = true;
        }
        if (flag && entities != null) {
            ImageEntity screenshot = null;
            // An inserted item whose path equals the scanner's latest path is treated as the
            // screenshot; if several match, the last one wins.
            String screenshotPath = MediaScanner.getInstance().getLatestPath();
            for (ImageEntity image : (List<ImageEntity>) list) {
                if (image.getPath().equals(screenshotPath)) {
                    screenshot = image;
                }
            }
            if (checkDeleteCount(list.size())) {
                // A screenshot moves the whole batch to the front and jumps to index 0, so it is
                // shown at once.
                if (screenshot != null) {
                    entities.removeAll(event.getList());
                    entities.addAll(0, event.getList());
                    position = 0;
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(position, false);
                } else {
                    // With bottomToTop the new items are appended and the current index stays
                    // valid. Otherwise they are prepended and the current item is found again; for
                    // example, position 4 with two new items becomes 6.
                    if (GalleryConfig.bottomToTop) {
                        entities.addAll(event.getList());
                    } else {
                        ImageEntity currentEntity = (ImageEntity) entities.get(position);
                        entities.removeAll(event.getList());
                        entities.addAll(0, event.getList());
                        int indexOf = entities.indexOf(currentEntity);
                        if (indexOf >= 0) {
                            position = indexOf;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(position, false);
                }
            }
            // The activity is told about the screenshot 500 ms after the pager is moved.
            if (screenshot != null) {
                final ImageEntity targetImageEntity = screenshot;
                viewPager.postDelayed(() -> {
                    activity.onImageChanged(targetImageEntity);
                }, 500);
            }
        }
    }

    /**
     * Returns false, after closing the preview, when more than 50 items change at once; exactly 50
     * still passes. Callers then skip their list update.
     */
    private boolean checkDeleteCount(int deleteCount) {
        // Too many changes at once: close the preview instead of updating it
        if (deleteCount > 50) {
            hidePreview();
            return false;
        }
        return true;
    }

    /**
     * Accepts an edited or newly created entity only if it fits this preview. For album ID 7 it
     * must be in one of the private buckets; for other groups it must share the group's bucket
     * unless the album ID is in the listed set. Its private flag must also match privacyMode. With
     * no group only the privacy check applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditInsert(EditInsertEvent event) {
        ImageEntity imageEntity = event.getEntity();
        if (group != null && group.getAlbumId() == 7) {
            if (imageEntity.getBucketId() != AlbumDatabase.privateImageBucketId
                    && imageEntity.getBucketId() != AlbumDatabase.privateVideoBucketId) {
                return;
            }
        } else if (group != null && imageEntity.getBucketId() != group.getBucketId()
                && group.getAlbumId() != 3
                && group.getAlbumId() != 2
                && group.getAlbumId() != 6
                && group.getAlbumId() != 15
                && group.getAlbumId() != 14
                && group.getAlbumId() != 9
                && group.getAlbumId() != 8
                && group.getAlbumId() != 17) {
            return;
        }
        if (privacyMode && !imageEntity.isPrivate()) {
            return;
        }
        if (!privacyMode && imageEntity.isPrivate()) {
            return;
        }
        // A non-empty group bucket name replaces the entity's own, so the item shows under the
        // album's name.
        if (group != null && !TextUtils.isEmpty(group.getBucketName())) {
            imageEntity.setBucketName(group.getBucketName());
        }
        // An update keeps the item at its old index (found by equals) and keeps the older
        // non-empty bucket name. An item not found goes to the end or the front according to
        // bottomToTop and becomes current.
        if (event.isUpdate()) {
            int position2 = entities.lastIndexOf(imageEntity);
            if (position2 >= 0) {
                String title = ((ImageEntity) entities.get(position2)).getBucketName();
                if (title != null && !title.isEmpty()) {
                    imageEntity.setBucketName(title);
                }
            }
            entities.remove(imageEntity);
            if (position2 >= 0) {
                entities.add(position2, imageEntity);
                position = position2;
            } else if (GalleryConfig.bottomToTop) {
                entities.add(imageEntity);
                position = entities.size() - 1;
            } else {
                entities.add(0, imageEntity);
                position = 0;
            }
        } else {
            // Not an update: any equal entry is removed and the entity is inserted at position,
            // pushing the item that was there one place right.
            entities.remove(imageEntity);
            entities.add(position, imageEntity);
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position, false);
        // After 500 ms the activity is told the entity is current and the info texts are
        // refreshed.
        viewPager.postDelayed(() -> {
            activity.onImageChanged(imageEntity);
            updateInfoViews();
        }, 500);
    }

    /**
     * Closes a privacy preview of unlocked items when a lock is cancelled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        if (privacyMode && !isLockedEntity) {
            hidePreview();
        }
    }

    /**
     * Only a visible privacy preview of unlocked items asks for the lock screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        if (!privacyMode || getVisibility() != View.VISIBLE
                || isLockedEntity) {
            return;
        }
        LockActivity.start(activity);
    }

    /**
     * True when the configuration orientation is landscape (2). It hides the overlay panel and the
     * top bar, and makes showControls hide the status bar.
     */
    private boolean landscape = false;
    /**
     * Last left and right window insets applied to the bottom bar; the insets listener pads the
     * bar only when these change.
     */
    private int insetLeft;
    private int insetRight = 0;

    private ViewGroup bottomBar;
    private ImageView rotateButton;
    private ImageView favoriteButton;
    private ImageView detailButton;
    private ColorImageView selectButton;
    private SelectionManager2 selectionCallback;
    private ViewGroup infoBar;
    private ImageView menuButton;
    private View overlayPanel;
    private TextView dateText;
    private TextView sizeText;
    private TextView locationText;
    private View overlayTop;
    private View overlayBottom;

    private View loadingView;
    private LoadingDrawable loadingDrawable;

    /**
     * System screen-off timeout in milliseconds once keepScreenOn has read it; scheduleAutoHide
     * caps the idle delay with it.
     */
    private int screenTimeout = 15;
    private SlideUpLayout slideUpLayout;
    private boolean videoAutoPlay;
    /**
     * True when opened through showSlideshow. The slideshow then starts right after opening, video
     * auto-play is skipped, and the idle timer is not armed on show.
     */
    private boolean autoPlayMode;
    private MoreMenuPopup mBottomMenuPopupMore;
    /**
     * Idle timer body. It starts a slideshow only while the preview is open, not blocked and not
     * already playing one, then blocks further automatic starts until onPreviewShown clears the
     * flag.
     */
    private final Runnable hideRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if (showing
                            && !autoHideBlocked
                            && (slideController == null || !slideController.isPlaying())) {
                        enterSlideshow();
                        autoHideBlocked = true;
                    }
                }
            };

    /**
     * Builds the SlideController once; dismissPreview nulls it, so the next slideshow creates a
     * new one with the activity current at that time. Any touch on the slide root stops the
     * slideshow.
     */
    private void setupSlideTouch() {
        if (slideController != null) {
            return;
        }
        SlideTouchLayout slideTouchLayout = findViewById(R.id.fragment_media_photo_root);
        slideTouchLayout.setOnSlideTouchListener(
                PreviewLayout.this::stopSlideshow);

        // The callback receives an entity from the controller. It pages to that entity's index
        // without animation, shows the controls, and blocks the idle timer from starting another
        // slideshow.
        slideController = new SlideController(activity, slideTouchLayout,
                entity -> {
                    autoHideBlocked = true;
                    position = entities.indexOf(entity);
                    viewPager.setCurrentItem(position, false);
                    showControls();
                });
    }

    /**
     * Lookups and listeners are set only on the first opening, guarded by viewPager being null.
     * The visibility resets after that block run on every opening, so each preview starts with the
     * overlays shown and the settings applied.
     */
    private void initViews() {
        if (viewPager == null) {
            viewPager = findViewById(R.id.viewpager);
            ViewUtils.setupViewPager(viewPager);
            slideUpLayout = findViewById(R.id.slide_view);
            slideUpLayout.setListener(this);
            slideUpLayout.bindViews(findViewById(R.id.slide_img_scale), viewPager);
            bottomBar = findViewById(R.id.fragment_media_photo_bottom);
            bottomBar.setOnClickListener(this);
            infoBar = findViewById(R.id.fragment_media_photo_top_right_container);
            overlayPanel = findViewById(R.id.top_option);
            overlayTop = findViewById(R.id.fragment_media_photo_top_container);
            overlayBottom = findViewById(R.id.rl_check_container);
            // Touches on the bottom bar and info bar are excluded from the slide-up gesture, so
            // their buttons keep working.
            slideUpLayout.addIgnoredView(bottomBar);
            slideUpLayout.addIgnoredView(infoBar);
            selectButton = findViewById(R.id.iv_check);
            selectButton.setOnClickListener(this);
            selectButton.bindContainer(findViewById(R.id.fl_check_container));
            dateText = findViewById(R.id.fragment_media_photo_date);
            sizeText = findViewById(R.id.fragment_media_photo_size);
            locationText = findViewById(R.id.fragment_media_photo_location);
            findViewById(R.id.fragment_media_photo_back).setOnClickListener(this);
            rotateButton = findViewById(R.id.fragment_media_photo_rotate);
            // GIFs go to ImageActions.rotateImage with 90 degrees, and other images go through
            // rotateImage. Taps less than 200 ms after the last accepted one are dropped;
            // lastRotateTime is static, so that window spans all instances.
            rotateButton.setOnClickListener(
                    v -> {
                        long now = System.currentTimeMillis();
                        if (Math.abs(now - lastRotateTime) < 200) {
                            return;
                        }
                        lastRotateTime = now;
                        if (FileUtil.isGifEntity(getCurrentEntity())) {
                            ImageActions.rotateImage(activity, getCurrentEntity(), 90);
                        } else {
                            rotateImage(getCurrentEntity());
                        }
                    });
            favoriteButton = findViewById(R.id.fragment_media_photo_favorite);
            favoriteButton.setOnClickListener(this);
            detailButton = findViewById(R.id.fragment_media_photo_detail);
            detailButton.setOnClickListener(this);
            menuButton = findViewById(R.id.img_more_menu);
            menuButton.setOnClickListener(this);
            findViewById(R.id.img_more_menu).setOnClickListener(this);
            findViewById(R.id.iv_privacy_unlock).setOnClickListener(this);
            findViewById(R.id.media_photo_unlock).setOnClickListener(this);
            findViewById(R.id.fragment_media_photo_edit).setOnClickListener(this);
            findViewById(R.id.iv_more_rotate).setOnClickListener(this);
            findViewById(R.id.iv_more_delete).setOnClickListener(this);
            findViewById(R.id.iv_more_main).setOnClickListener(this);
            findViewById(R.id.iv_more_share).setOnClickListener(this);
            findViewById(R.id.iv_more_move).setOnClickListener(this);
            // Loading indicator shown while the edit button waits for pending work on the current
            // file.
            loadingView = findViewById(R.id.ll_loading_container);
            if (loadingView != null) {
                loadingDrawable = new LoadingDrawable();
                loadingView.findViewById(R.id.iv_loading).setBackground(loadingDrawable);
            }
        }
        loadingView.setVisibility(View.GONE);
        overlayTop.setVisibility(View.VISIBLE);
        overlayBottom.setVisibility(View.VISIBLE);
        // Configuration orientation 2 is landscape.
        landscape = activity.getResources().getConfiguration().orientation == 2;
        overlayPanel.setVisibility(landscape ? GONE : VISIBLE);
        updateStatusBarVisibility();
        updateDateVisibility();
        sizeText.setVisibility(
                AppSettings.getInstance().isShowSize() ? VISIBLE : GONE);
        locationText.setVisibility(
                AppSettings.getInstance().isShowPicAddr() ? VISIBLE : GONE);
        findViewById(R.id.fragment_media_photo_info).setVisibility(VISIBLE);
    }

    /**
     * Static debounce timestamps, shared by every PreviewLayout in the process.
     */
    private static long lastRotateTime;
    private static long lastActionTime;

    /**
     * Returns true for a call within 500 ms of the last accepted one, and only accepted calls move
     * the timestamp. Example: calls at 0, 300 and 600 ms are accepted, rejected and accepted.
     */
    public static boolean isFastAction() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastActionTime) < 500) {
            return true;
        }
        lastActionTime = now;
        return false;
    }

    /**
     * Private items go to the privacy-album mover and others to the normal album mover, each with
     * a one-item list.
     */
    private void moveToAlbum() {
        ImageEntity entity = getCurrentEntity();
        List list = new ArrayList(1);
        list.add(entity);
        if (entity.isPrivate()) {
            MoveToPrivacyAlbumActivity.start(activity, list);
        } else {
            MoveToAlbumActivity.launch(activity, list, false);
        }
    }

    /**
     * Never returns null: an empty list yields a fresh placeholder ImageEntity. Otherwise it
     * resyncs position to the pager's current item, clamped into range; with five entities, a
     * reported item 7 gives position 4.
     */
    private ImageEntity getCurrentEntity() {
        if (entities == null || entities.isEmpty()) {
            return new ImageEntity();
        }
        position = viewPager.getCurrentItem();
        if (position < 0) {
            position = 0;
        } else if (position >= entities.size()) {
            position = entities.size() - 1;
        }
        return (ImageEntity) entities.get(position);
    }

    /**
     * Builds the popup entries from the current entity each time the menu opens, and
     * onMenuItemClick dispatches the chosen titles. Private items get a cover or rename entry
     * depending on whether they keep an original path. Copy and move-to appear only for editable
     * images, and the last entry toggles the date text.
     */
    private final MenuConfig menuConfig =
            new MenuConfig() {
                @Override
                public List getMenuItems() {
                    List list = new ArrayList();
                    ImageEntity imageEntity = getCurrentEntity();
                    if (!imageEntity.isPrivate()) {
                        list.add(MenuItem2.create(R.string.action_move_to_album));
                        list.add(MenuItem2.create(R.string.action_set_image_album_cover));
                    }
                    if (imageEntity.isPrivate()) {
                        if (TextUtils.isEmpty(imageEntity.getOriginalPath())) {
                            list.add(MenuItem2.create(R.string.action_set_private_cover));
                        } else {
                            list.add(MenuItem2.create(R.string.action_rename));
                        }
                    }
                    if (!imageEntity.isPrivate()) {
                        list.add(MenuItem2.create(R.string.action_detail));
                    }
                    if (imageEntity.isImage()
                            && !FileUtil.isUneditable(imageEntity)) {
                        list.add(MenuItem2.create(R.string.action_copy));
                    }
                    list.add(MenuItem2.create(R.string.action_slide_show));
                    if (imageEntity.isImage()
                            && !FileUtil.isUneditable(imageEntity)) {
                        list.add(MenuItem2.create(R.string.action_move_to));
                    }
                    list.add(MenuItem2.create(R.string.action_copy_to));
                    if (AppSettings.getInstance()
                            .isShowPicTime()) {
                        list.add(MenuItem2.create(R.string.action_hide_time));
                    } else {
                        list.add(MenuItem2.create(R.string.action_show_time));
                    }
                    return list;
                }

                // Share and delete are offered for every item.
                @Override
                public List getSecondaryItems() {
                    List list = new ArrayList();
                    list.add(MenuItem2.create(R.string.action_share));
                    list.add(MenuItem2.create(R.string.action_delete));
                    return list;
                }
            };

    /**
     * Builds a fresh adapter over entities on each opening, restores the start page, and derives
     * the privacy and lock state from the first item. Selection mode (a non-null
     * selectionCallback) shows only the check button and skips video auto-play.
     */
    private void setupPager() {
        if (entities == null || entities.isEmpty()) {
            hidePreview();
            return;
        }
        videoAutoPlay = AppSettings.getInstance().isAutoPlayVideo();
        // Needs activity, so it runs after openPreview has stored it.
        keepScreenOn();
        adapter =
                new PhotoPreviewAdapter(
                        activity,
                        entities,
                        new RotateListener() {
                            @Override
                            public void onRotateCancel() {
                                if (resolveSelectedEntity() != null) {
                                    thumbnailLoader.flush();
                                }
                            }

                            @Override
                            public void onRotate(int degrees) {
                                ImageEntity imageEntity = resolveSelectedEntity();
                                if (imageEntity != null) {
                                    thumbnailLoader.rotate(imageEntity, degrees);
                                }
                            }
                        });
        viewPager.setAdapter(adapter);
        // Jumps without animation to the requested start index.
        viewPager.setCurrentItem(position, false);
        registerPageListener();
        if (!entities.isEmpty()) {
            ImageEntity imageEntity = (ImageEntity) entities.get(0);
            privacyMode = imageEntity.isPrivate();
            isLockedEntity = imageEntity.isLocked();
            if (privacyMode) {
                findViewById(R.id.iv_privacy_unlock).setVisibility(View.GONE);
                findViewById(R.id.media_photo_unlock).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_privacy_unlock).setVisibility(View.VISIBLE);
                findViewById(R.id.media_photo_unlock).setVisibility(View.GONE);
            }
        }
        if (selectionCallback != null) {
            bottomBar.setVisibility(View.VISIBLE);
            infoBar.setVisibility(GONE);
            favoriteButton.setVisibility(GONE);
            detailButton.setVisibility(GONE);
            selectButton.setVisibility(VISIBLE);
            menuButton.setVisibility(GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            infoBar.setVisibility(isLockedEntity ? GONE : VISIBLE);
            selectButton.setVisibility(GONE);
            detailButton.setVisibility(isLockedEntity ? GONE : VISIBLE);
            favoriteButton.setVisibility(
                    isLockedEntity || privacyMode
                            ? GONE
                            : VISIBLE);
            menuButton.setVisibility(isLockedEntity ? GONE : VISIBLE);
        }
        // Only a normal preview may auto-play a video when it opens.
        if (selectionCallback == null) {
            playVideoIfNeeded();
        }
        showControls();
        activity.hideSystemBars();
        updateInfoViews();
        // On API 34 and above with media permissions granted, this checks 300 ms later that the
        // current file is readable and shows a permission dialog if not; the flag makes the
        // dialog's focus loss hide the overlays. If the view is already gone by then, hidePreview
        // runs instead.
        if (Build.VERSION.SDK_INT >= 34
                && PermissionManager.hasPermissions(activity, BaseActivity.MEDIA_PERMISSIONS)) {
            viewPager.postDelayed(
                    () -> {
                        if (getVisibility() == View.GONE) {
                            hidePreview();
                            return;
                        }
                        ImageEntity entity = getCurrentEntity();
                        try {
                            File file = new File(entity.getPath());
                            if (!file.canRead()) {
                                suppressFocusHide = true;
                                new PermissionDialog(activity).show();
                            }
                        } catch (Exception e) {
                        }
                    },
                    300);
        }
        // Location details load off the main thread after the pager is set up.
        BackgroundExecutor.getInstance().execute(new AlbumInfoLoader());
    }

    /**
     * Reads location fields from the database on a background thread and copies them onto the
     * entities on the UI thread. It stops as soon as the preview closes and refreshes the info texts.
     */
    class AlbumInfoLoader implements Runnable {
        @Override
        public void run() {
            // Keyed by entity ID, so each item is matched with a single lookup.
            LongSparseArray<MediaInfo> albumInfos = AlbumDatabase.getInstance()
                    .getMediaInfos();
            // The entities are written on the UI thread, where the adapter reads them.
            activity.runOnUiThread(() -> {
                for (ImageEntity item : (ArrayList<ImageEntity>) entities) {
                    if (!showing) {
                        break;
                    }
                    MediaInfo albumInfo = albumInfos.get(item.getId());
                    if (albumInfo != null) {
                        item.setLongitude(albumInfo.getLongitude());
                        item.setLatitude(albumInfo.getLatitude());
                        item.setProvince(albumInfo.getProvince());
                        item.setCountry(albumInfo.getCountry());
                        item.setCity(albumInfo.getCity());
                        item.setDistrict(albumInfo.getDistrict());
                        item.setStreet(albumInfo.getStreet());
                        item.setAddress(albumInfo.getAddress());
                    }
                }
                updateInfoViews();
            });
        }
    }

    /**
     * Fills the date, size and address texts from the current entity and decides which buttons
     * apply to it; does nothing while the list is empty.
     */
    private void updateInfoViews() {
        if (entities.isEmpty()) {
            return;
        }
        ImageEntity entity = getCurrentEntity();
        dateText.setText(FileUtils.formatDate(entity.getPath()));
        // A zero size shows an empty text rather than a formatted size.
        if (entity.getSize() != 0) {
            sizeText.setText(MediaPathUtils.formatSize(entity.getSize()));
        } else {
            sizeText.setText("");
        }
        // Both null and the literal "unknow_address" show as empty.
        if (entity.getAddress() != null && !entity.getAddress().equals("unknow_address")) {
            locationText.setText(entity.getAddress());
        } else {
            locationText.setText("");
        }
        // Selected means not a favourite; onClick keeps the same convention when toggling.
        favoriteButton.setSelected(!entity.isFavorite());
        if (selectionCallback != null) {
            boolean selected = selectionCallback.isSelected(entity);
            selectButton.setSelected(selected);
        }
        // Rotate appears only for editable, unlocked images outside selection mode.
        rotateButton.setVisibility(
                !isLockedEntity
                        && entity.isImage()
                        && !FileUtil.isUneditable(entity)
                        && selectionCallback == null ? VISIBLE : GONE);
        // The edit button, which cuts video, shows for non-image, non-private items; the
        // more-rotate button, which opens the photo editor, shows for editable images.
        infoBar.findViewById(R.id.fragment_media_photo_edit).setVisibility(
                !entity.isImage() && !entity.isPrivate() ? VISIBLE : GONE);
        infoBar.findViewById(R.id.iv_more_rotate).setVisibility(
                entity.isImage() && !FileUtil.isUneditable(entity) ? VISIBLE
                        : GONE);
    }

    /**
     * Starts playback of the current item when video auto-play is on and this is not a slideshow
     * opening. It plays only a non-image item, only when no slideshow is running, and only when
     * the player state is not 2. It hands the adapter's visible images to the player and opens
     * VideoPlayActivity; any failure, such as an out-of-range position, is printed and ignored.
     */
    private void playVideoIfNeeded() {
        if (!videoAutoPlay || autoPlayMode) {
            return;
        }
        try {
            ImageEntity item = (ImageEntity) entities.get(position);
            if ((slideController == null || !slideController.isPlaying())
                    && !item.isImage()) {
                if (PlaybackController.getInstance().getPlaybackInfo().getState()
                        != 2) {
                    PlaybackController.getInstance().play(
                            adapter.getVisibleImages(), item, 0);
                    VideoPlayActivity.start(activity, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean autoHideBlocked;

    /**
     * The info bar is left alone for locked items and in selection mode, where setupPager hid it.
     */
    private void showControls() {
        if (!isLockedEntity && selectionCallback == null) {
            infoBar.setVisibility(View.VISIBLE);
        }
        bottomBar.setVisibility(View.VISIBLE);
        if (landscape) {
            activity.hideStatusBar();
        } else {
            activity.exitFullScreen();
        }
    }

    /**
     * Returns early when the exclusion settings leave nothing to show. Otherwise it keeps the
     * screen on, starts from the current entity, hides both bars, and cancels the idle timer
     * because the slideshow is already running.
     */
    private void enterSlideshow() {
        if (setupSlideshowIfNeeded(activity, entities)) {
            return;
        }
        setupSlideTouch();
        activity.hideStatusBar();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.setData(entities, getCurrentEntity());
        slideController.start();

        bottomBar.setVisibility(GONE);
        infoBar.setVisibility(GONE);
        handler.removeCallbacks(hideRunnable);
    }

    private SlideController slideController;

    /**
     * Runs only for slideshow openings or when auto-slide is on. It keeps the screen on and reads
     * the system screen-off timeout for scheduleAutoHide; if the setting is missing, screenTimeout
     * keeps its previous value.
     */
    private void keepScreenOn() {
        if (autoPlayMode || AppSettings.getInstance().isAutoPlaySlide()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenTimeout =
                        Settings.System.getInt(activity.getContentResolver(), "screen_off_timeout");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setupPager runs on every opening, so the previous callback is removed first; otherwise each
     * page change would be handled once per opening.
     */
    private void registerPageListener() {
        if (pageListener != null) {
            viewPager.unregisterOnPageChangeCallback(pageListener);
        }
        pageListener = new PageSelectionListener();
        viewPager.registerOnPageChangeCallback(pageListener);
    }

    /**
     * Builds the list that would remain after the video and GIF exclusions, only to decide whether
     * anything is left. It returns true after a toast when nothing remains. It returns false
     * otherwise, and at once when neither exclusion is on.
     */
    public boolean setupSlideshowIfNeeded(BasePreviewActivity activity, List list) {
        List filtered = new ArrayList();
        boolean hideVideo = AppSettings.getInstance().isSlideExcludeVideo();
        boolean hideGif = AppSettings.getInstance().isSlideExcludeGif();
        if (!hideVideo && !hideGif) {
            return false;
        }
        for (Object item : list) {
            ImageEntity imageEntity = (ImageEntity) item;
            // An item passes unless it is a non-image while videos are excluded, or a GIF while
            // GIFs are excluded.
            boolean allowed =
                    (!hideVideo || imageEntity.isImage())
                            && (!hideGif
                            || !FileUtil.isGifEntity(imageEntity));
            if (allowed) {
                filtered.add(item);
            }
        }
        if (filtered.isEmpty()) {
            ToastUtil.showLong(activity, R.string.setting_file_hide_none);
            return true;
        }
        return false;
    }

    /**
     * The bottom bar's visibility is the shown or hidden state. Hiding needs window focus, so
     * while a dialog holds focus a tap can only show the controls.
     */
    public void toggleControls() {
        if (bottomBar.getVisibility() == VISIBLE) {
            if (hasWindowFocus()) {
                hideControls();
            }
        } else {
            showControls();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the info bar's space, so the layout does not shift when it
     * returns.
     */
    private void hideControls() {
        if (!isLockedEntity && selectionCallback == null) {
            infoBar.setVisibility(View.INVISIBLE);
        }
        bottomBar.setVisibility(View.GONE);
        if (landscape) {
            activity.hideStatusBar();
            return;
        }
        activity.hideStatusBar();
    }

    /**
     * Index last set by the page listener, an event handler or getCurrentEntity.
     */
    public int getPosition() {
        return position;
    }

    public GroupEntity getGroup() {
        return group;
    }

    /**
     * The live list shared with the adapter, not a copy.
     */
    public ArrayList getEntities() {
        return entities;
    }

    /**
     * Hides the overlays for normal items and arms the one-shot flag, so the next focus loss keeps
     * them hidden.
     */
    public void hideOverlays() {
        if (!privacyMode && !isLockedEntity) {
            overlayTop.setVisibility(View.INVISIBLE);
            overlayBottom.setVisibility(View.INVISIBLE);
            suppressFocusHide = true;
        }
    }

    /**
     * INVISIBLE keeps the date row's space when the time is switched off.
     */
    private void updateDateVisibility() {
        if (AppSettings.getInstance().isShowPicTime()) {
            dateText.setVisibility(View.VISIBLE);
        } else {
            dateText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The top bar is removed in landscape and shown in portrait.
     */
    private void updateStatusBarVisibility() {
        if (topBarView != null) {
            if (landscape) {
                topBarView.setVisibility(View.GONE);
                return;
            }
            topBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches popup-menu picks by title string ID; each action works on the item returned by
     * getCurrentEntity at click time.
     */
    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View view) {
        if (menuItem.getTitleId() == R.string.action_move_to_album) {
            List entity = new ArrayList(1);
            entity.add(getCurrentEntity());
            MoveToAlbumActivity.launch(activity, entity, false);
        } else if (menuItem.getTitleId() == R.string.action_set_image_album_cover) {
            ImageEntity cover = getCurrentEntity();
            // The album is identified by the file's parent directory, with ID 0 and the file's
            // bucket name; a refresh of type 0 is then posted.
            AlbumDatabase.getInstance().setGroupCover(new GroupEntity(0, cover.getBucketName(), new File(cover.getPath()).getParent()), cover.getPath());
            EventBus.getDefault().post(DataRefreshEvent.create(0));
        } else if (menuItem.getTitleId() == R.string.action_slide_show) {
            enterSlideshow();
        } else if (menuItem.getTitleId() == R.string.action_detail) {
            ImageEntity imageEntity = getCurrentEntity();
            suppressFocusHide = true;
            // The dialog's callback refreshes the info texts once the dialog reports back.
            activity.showRenameImageDialogWithCallback(
                    imageEntity,
                    new ToggleViewPair(overlayTop, overlayBottom,
                            false),
                    hasChange -> updateInfoViews());
        } else if (menuItem.getTitleId() == R.string.action_move_to_private
                || menuItem.getTitleId() == R.string.action_rename_private) {
            List entity = new ArrayList(1);
            entity.add(getCurrentEntity());
            activity.loadGroups(
                    entity,
                    menuItem.getTitleId() == R.string.action_move_to_private,
                    null,
                    new ToggleViewPair(overlayTop, overlayBottom,
                            false));
        } else if (menuItem.getTitleId() == R.string.action_copy) {
            ImageActions.copy(activity, getCurrentEntity(),
                    new ToggleViewPair(overlayTop, overlayBottom, false));
        } else if (menuItem.getTitleId() == R.string.action_move_to) {
            ImageActions.moveTo(activity, getCurrentEntity());
        } else if (menuItem.getTitleId() == R.string.action_copy_to) {
            suppressFocusHide = true;
            ImageActions.copyTo(activity, getCurrentEntity());
        } else if (menuItem.getTitleId() == R.string.action_rename) {
            List entity = new ArrayList(1);
            entity.add(getCurrentEntity());
            // On success, a toast with a count of one and a GroupRenamedEvent follow; this class's
            // own onPrivacyChange then drops the current page.
            if (AlbumOrderStore.getInstance()
                    .restoreFromPrivacy(entity, "")) {
                ToastUtil.showText(
                        activity,
                        activity.getString(R.string.album_list_total_count, 1));
                EventBus.getDefault().post(new GroupRenamedEvent());
            }
        } else if (menuItem.getTitleId() == R.string.action_set_private_cover) {
            List entity = new ArrayList(1);
            entity.add(getCurrentEntity());
            MoveToPrivacyAlbumActivity.start(activity, entity);
        } else if (menuItem.getTitleId() == R.string.action_detail_private) {
            if (privacyMode) {
                DetailPrivacyActivity.startPrivacy(activity, getCurrentEntity());
            } else {
                DetailLabelActivity.startLabel(activity, getCurrentEntity());
            }
        } else if (menuItem.getTitleId() == R.string.action_hide_time) {
            // Both time entries save the setting and update the date text at once, and the menu
            // offers the opposite entry next time.
            AppSettings.getInstance().setShowPicTime(false);
            updateDateVisibility();
        } else if (menuItem.getTitleId() == R.string.action_show_time) {
            AppSettings.getInstance().setShowPicTime(true);
            updateDateVisibility();
        } else if (menuItem.getTitleId() == R.string.action_share) {
            suppressFocusHide = true;
            List shareEntity = new ArrayList(1);
            shareEntity.add(getCurrentEntity());
            CustomShareActivity.start(activity, shareEntity, null);
        } else if (menuItem.getTitleId() == R.string.action_delete) {
            suppressFocusHide = true;
            List delEntity = new ArrayList(1);
            delEntity.add(getCurrentEntity());
            ImageActions.deleteImages(activity, delEntity, null);
        }
    }

    /**
     * Resumes the action that asked for all-files access: onClick uses 2006 for the video-cut
     * button and 2007 for the photo-editor button.
     */
    public void onPermissionResult(int requestCode) {
        if (requestCode == 2006) {
            ImageActions.cutVideo(activity, (ImageEntity)
                    entities.get(viewPager.getCurrentItem()));
        } else if (requestCode == 2007) {
            ImageActions.editPhoto(activity, getCurrentEntity());
        }
    }

    /**
     * Restores the slide-up layout when the preview is shown again.
     */
    @Override
    public void onShow() {
        if (slideUpLayout != null) {
            slideUpLayout.restore();
        }
    }

    /**
     * Returns true when the back press is consumed. While the loading view waits on the current
     * file, back is swallowed. Presses within 500 ms of the last accepted one are passed back to
     * the caller. Otherwise a running slideshow stops first, and only the next press closes the
     * preview.
     */
    public boolean handleBackPressed() {
        if (loadingView != null
                && loadingView.getVisibility() == View.VISIBLE
                && AnalyticsHelper.isProcessing(getCurrentEntity().getPath())) {
            return true;
        }
        if (!isFastAction()) {
            if (slideController != null && slideController.isPlaying()) {
                stopSlideshow();
                return true;
            } else if (getVisibility() == View.VISIBLE) {
                hidePreview();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSlideStart() {
    }

    /**
     * Final hide step: clears showing, hides this view and resets the slide-up layout.
     */
    @Override
    public void onHide() {
        showing = false;
        setVisibility(GONE);
        if (slideUpLayout != null) {
            slideUpLayout.reset();
        }
    }

    /**
     * Closes with the exit animation when one is possible.
     */
    public void hidePreview() {
        dismissPreview(true);
    }

    @Override
    public void onDismissRequest() {
        hidePreview();
    }

    /**
     * Tells the activity which item was last shown, then hides the view. The exit is animated
     * through MediaManager when animation is requested, the helper exists, the list has items and
     * the activity mode is non-negative; otherwise it happens at once. Window and bus cleanup run
     * only once an activity has been set.
     */
    public void dismissPreview(boolean animate) {
        if (!entities.isEmpty() && position < entities.size()) {
            syncCurrentEntity(entities, position);
        }
        if (slideHelper != null && animate && !entities.isEmpty()) {
            if (activity.getMode() >= 0) {
                slideHelper.animateExit(viewPager);
            } else {
                onHide();
            }
        } else {
            onHide();
        }
        // -1 undoes the full brightness that onPreviewShown sets when the max-brightness setting
        // is on.
        if (AppSettings.getInstance().isPreviewMaxBrightness()) {
            WindowUtils.setBrightness(activity, -1f);
        }
        if (activity != null) {
            handler.removeCallbacks(hideRunnable);
            if (popupMenu != null) {
                popupMenu.onDismiss();
            }
            // Event handlers are active only from onPreviewShown until here; failures while
            // unregistering are printed and ignored.
            try {
                EventBus.getDefault().unregister(PreviewLayout.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.exitFullScreen();
            activity.showSystemBars();
            BasePreviewActivity.setPreviewOpen(false);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The current theme is cast to ThemeBackgroundProvider, and its status-bar style is
            // reapplied after onPreviewShown turned light status-bar mode off.
            ThemeBackgroundProvider dynamicBackground =
                    (ThemeBackgroundProvider) ThemeManager.getInstance().getCurrentTheme();
            if (dynamicBackground.hasCustomStatusBar()) {
                ViewUtil.setLightStatusBar(activity, dynamicBackground.isLightStatusBar());
            }
            // Dropped so that setupSlideTouch builds a new controller for the next slideshow.
            slideController = null;
            activity.refreshData();
            TempDataHolder.remove(activity.getPreviewStateKey());
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.flush();
        }
    }

    /**
     * Undoes forced brightness while the host is paused; onHostResume sets it again.
     */
    public void onHostPause() {
        if (getVisibility() == View.VISIBLE) {
            if (AppSettings.getInstance().isPreviewMaxBrightness()) {
                WindowUtils.setBrightness(activity, -1f);
            }
        }
    }

    /**
     * Expects a controller to exist. It blocks the idle timer, so the slideshow does not restart
     * by itself until the preview is reopened.
     */
    public void stopSlideshow() {
        ToastUtil.show(activity, R.string.slideshow_stopped);
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.stop();
        autoHideBlocked = true;
    }

    /**
     * Every touch restarts the idle timer before dispatch; an exception thrown while children
     * handle the event is swallowed, and the event is reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scheduleAutoHide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onSlideEnd() {
    }

    /**
     * Arms the idle timer only while open, outside selection mode and with auto-slide on. The
     * delay is the smaller of the configured seconds in milliseconds and screenTimeout. Example: 5
     * s against a 30000 ms timeout gives 5000 ms, and 60 s gives 30000 ms, so the slideshow starts
     * no later than the screen timeout.
     */
    private void scheduleAutoHide() {
        if (!showing || selectionCallback != null) {
            return;
        }
        if (AppSettings.getInstance().isAutoPlaySlide()) {
            handler.removeCallbacks(hideRunnable);
            int gallerySetting = GalleryConfig.autoSlideDelaySeconds;
            long delay =
                    gallerySetting * 1000 > screenTimeout
                            ? (long) screenTimeout
                            : gallerySetting * 1000L;
            handler.postDelayed(hideRunnable, delay);
        }
    }

    /**
     * Normal items open the label details; private or locked items open the privacy details.
     */
    @Override
    public void onDetailRequest() {
        if (!privacyMode && !isLockedEntity) {
            DetailLabelActivity.startLabel(activity, getCurrentEntity());
        } else {
            DetailPrivacyActivity.startPrivacy(activity, getCurrentEntity());
        }
    }

    /**
     * Runs after setupPager. It starts the enter animation, makes the view visible, clears the
     * slideshow block, and arms the idle timer unless this is a slideshow opening. In search,
     * focus moves here and the keyboard is hidden.
     */
    protected void onPreviewShown() {
        if (slideHelper != null) {
            slideHelper.animateEnter(findViewById(R.id.slide_img_scale), viewPager);
        }
        setVisibility(VISIBLE);
        autoHideBlocked = false;
        ViewUtil.setLightStatusBar(activity, false);
        if (AppSettings.getInstance().isPreviewMaxBrightness()) {
            WindowUtils.setBrightness(activity, 1f);
        }
        if (!autoPlayMode) {
            scheduleAutoHide();
        }
        if (activity instanceof SearchActivity) {
            requestFocus();
            KeyboardUtil.hideKeyboard(this, activity);
        }
        // EventBus throws when an object is registered twice; such failures are ignored here.
        try {
            EventBus.getDefault().register(PreviewLayout.this);
        } catch (Exception e) {
        }
    }

    /**
     * Also creates thumbnailLoader on first use, which the rotate callbacks depend on; returns
     * null for an out-of-range position.
     */
    private ImageEntity resolveSelectedEntity() {
        if (thumbnailLoader == null) {
            thumbnailLoader = new AnalyticsHelper(activity);
        }
        if (position < 0 || position >= entities.size()) {
            return null;
        }
        return (ImageEntity) entities.get(position);
    }

    /**
     * ViewPager2 keeps its pages in a RecyclerView as its first child. The holder at position is
     * rotated in place only if it is an image holder with a visible ScaleImageView. With no
     * RecyclerView, the entity is rotated 90 degrees through ImageActions.
     */
    private void rotateImage(ImageEntity entity) {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        if (recyclerView != null) {
            RecyclerView.ViewHolder viewHolder =
                    recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder instanceof PhotoPreviewAdapter.ImageViewHolder) {
                ScaleImageView scaleImage =
                        ((PhotoPreviewAdapter.ImageViewHolder) viewHolder).scaleImage;
                if (scaleImage != null
                        && scaleImage.getVisibility() == View.VISIBLE) {
                    scaleImage.rotate();
                }
            }
        } else {
            ImageActions.rotateImage(activity, entity, 90);
        }
    }

    /**
     * Ignores fast repeat clicks. An empty list or an out-of-range pager item stops every action
     * with a toast, and an empty list also closes the preview; after these checks, pos indexes
     * entities safely in each branch.
     */
    @Override
    public void onClick(View v) {
        if (!ViewUtils.isFastClick()) {
            if (entities.isEmpty()) {
                ToastUtil.show(activity, R.string.photo_no_exist);
                hidePreview();
                return;
            }
            int pos = viewPager.getCurrentItem();
            if (pos >= entities.size() || pos < 0) {
                ToastUtil.show(activity, R.string.photo_no_exist);
                return;
            }
            if (v.getId() == R.id.fragment_media_photo_back) {
                hidePreview();
            } else if (v.getId() == R.id.fragment_media_photo_rotate) {
                rotateImage(getCurrentEntity());
            } else if (v.getId() == R.id.fragment_media_photo_favorite) {
                // The button takes the old favourite flag as its new selected state, then the flag
                // is inverted. Example: a non-favourite shows selected; a tap deselects it and
                // marks the item a favourite.
                PulseAnimator.getInstance().playAnimation(v);
                List infos = new ArrayList(1);
                ImageEntity item = (ImageEntity) entities.get(pos);
                infos.add(item);
                favoriteButton.setSelected(item.isFavorite());
                ImageActions.setImagesFlag(infos,
                        !item.isFavorite());
            } else if (v.getId() == R.id.fragment_media_photo_detail) {
                if (privacyMode) {
                    DetailPrivacyActivity.startPrivacy(activity, getCurrentEntity());
                } else {
                    DetailLabelActivity.startLabel(activity, getCurrentEntity());
                }
            } else if (v.getId() == R.id.img_more_menu) {
                // The more menu opens only while the controls are visible; popupMenu is kept so
                // that dismissPreview can close it.
                if (bottomBar.getVisibility() == VISIBLE) {
                    popupMenu = new ItemMenuPopup(activity, menuConfig, this);
                    popupMenu.show(v);
                    return;
                }
            } else if (v.getId() == R.id.iv_privacy_unlock) {
                List infos = new ArrayList(1);
                infos.add((ImageEntity) entities.get(pos));
                // With a single item, the preview-open flag is cleared before the action runs.
                if (entities.size() == 1) {
                    activity.setPreviewOpen(false);
                }
                ToggleViewPair toggle2 =
                        new ToggleViewPair(overlayTop, overlayBottom,
                                false);
                toggle2.setAnimationEnabled(false);
                suppressFocusHide = true;
                activity.runAction(
                        infos,
                        toggle2,
                        new ShowViewPair(overlayTop, overlayBottom, true),
                        new ToggleViewPair(
                                overlayTop, overlayBottom, false),
                        new ToggleViewPair(
                                overlayTop, overlayBottom, false));
            } else if (v.getId() == R.id.media_photo_unlock) {
                List infos = new ArrayList(1);
                infos.add((ImageEntity) entities.get(pos));
                ImageActions.copyImages(activity, infos, null);
            } else if (v.getId() == R.id.fragment_media_photo_edit) {
                // From Android 11, cutting a video needs all-files access; the request uses code
                // 2006, and onPermissionResult resumes the cut.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        && !Environment.isExternalStorageManager()) {
                    PermissionUtils.requestAllFilesAccess(activity,
                            2006,
                                    Settings2.enabled);
                    return;
                }
                ImageActions.cutVideo(activity, (ImageEntity)
                        entities.get(pos));
            } else if (v.getId() == R.id.iv_more_copy) {
                ArrayList infos = new ArrayList();
                suppressFocusHide = true;
                infos.add((ImageEntity)
                        entities.get(viewPager.getCurrentItem()));
                ImageActions.copyToAlbum(
                        activity,
                        infos,
                        new ToggleViewPair(
                                overlayTop, overlayBottom, false));
            } else if (v.getId() == R.id.iv_more_rotate) {
                // The same all-files check, with code 2007, guards opening the photo editor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        && !Environment.isExternalStorageManager()) {
                    PermissionUtils.requestAllFilesAccess(activity, 2007,
                                    Settings2.enabled);
                    return;
                }
                ImageEntity currentEntity = getCurrentEntity();
                // While work on this file is still pending, a background task polls every 100 ms
                // until it ends, then opens the editor on the UI thread and hides the loader. Back
                // presses are swallowed meanwhile by handleBackPressed.
                if (AnalyticsHelper.isProcessing(currentEntity.getPath())) {
                    // Wait until the pending work on this file is done before opening it
                    loadingView.setVisibility(View.VISIBLE);
                    loadingDrawable.start();
                    BackgroundExecutor.getInstance()
                            .execute(() -> {
                                while (AnalyticsHelper.isProcessing(currentEntity.getPath())) {
                                    SystemClock.sleep(100);
                                }
                                activity.runOnUiThread(
                                        () -> {
                                            loadingDrawable.stop();
                                            ImageActions.editPhoto(activity,
                                                    currentEntity);
                                            loadingView.setVisibility(View.GONE);
                                        });
                            });
                    return;
                }
                ImageActions.editPhoto(activity, currentEntity);
            } else if (v.getId() == R.id.iv_more_share) {
                // Shares with the whole list, passing the current entity separately.
                CustomShareActivity.startForEntity(
                        activity, entities, null, getCurrentEntity());
            } else if (v.getId() == R.id.iv_more_move) {
                moveToAlbum();
            } else if (v.getId() == R.id.iv_more_delete) {
                // A local list named entities shadows the field here; it holds only the item to
                // delete.
                ImageEntity entity = (ImageEntity) entities.get(pos);
                List entities = new ArrayList(1);
                entities.add(entity);
                // The focus-hide flag is armed only below Android 11 or when manage-storage access
                // is granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || PermissionUtils.isManageStorageGranted()) {
                    suppressFocusHide = true;
                }
                ToggleViewPair toggle =
                        new ToggleViewPair(overlayTop, overlayBottom,
                                false);
                toggle.setAnimationEnabled(false);
                ImageActions.deleteWithAnimation(activity, entities, null, toggle);
            } else if (v.getId() == R.id.iv_more_main) {
                // The idle timer is cancelled while the more popup is open, and dismissing the
                // popup rearms it.
                mBottomMenuPopupMore = new MoreMenuPopup(activity, menuConfig, this);
                mBottomMenuPopupMore.show(v);
                mBottomMenuPopupMore.setOnDismissListener(this::scheduleAutoHide);
                handler.removeCallbacks(hideRunnable);
            } else if (v.getId() == R.id.iv_check) {
                // The check state toggles from the button's own state and is reported to
                // selectionCallback when one is set.
                boolean selected = !selectButton.isSelected();
                if (selectionCallback != null) {
                    selectionCallback.setSelected(getCurrentEntity(), selected);
                }
                selectButton.setSelected(selected);
            }
        }
    }

    /**
     * Only a visible preview reacts to the change. It updates the landscape flag, the overlay
     * panel and the top bar, and reapplies the bar mode if the controls are shown. A playing
     * slideshow relays out in either case.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activity != null && getVisibility() == View.VISIBLE) {
            landscape = newConfig.orientation == 2;
            overlayPanel.setVisibility(landscape ? GONE : VISIBLE);
            if (bottomBar.getVisibility() == VISIBLE) {
                if (landscape) {
                    activity.hideStatusBar();
                } else {
                    activity.exitFullScreen();
                }
            }
            updateStatusBarVisibility();
            // Nudge the last page back into place after the size change
            viewPager.post(() -> {
                // The nudge runs only on the last page, and only if a fake drag can start.
                if (viewPager.getCurrentItem() == adapter.getItemCount() - 1
                        && viewPager.beginFakeDrag()) {
                    viewPager.fakeDragBy(-500f);
                    viewPager.endFakeDrag();
                }
            });
        }
        if (slideController != null && slideController.isPlaying()) {
            slideController.refreshLayout();
        }
    }

    /**
     * Reapplies forced brightness, then drops the current page if its path is empty or its file no
     * longer exists.
     */
    public void onHostResume() {
        if (getVisibility() == View.VISIBLE) {
            if (AppSettings.getInstance().isPreviewMaxBrightness()) {
                WindowUtils.setBrightness(activity, 1f);
            }
        }
        if (entities.isEmpty()
                || getVisibility() != VISIBLE
                || !showing) {
            return;
        }
        ImageEntity entity = (ImageEntity) entities.get(position);
        if (TextUtils.isEmpty(entity.getPath())
                || !FileUtils.exists(entity.getPath())) {
            entities.remove(viewPager.getCurrentItem());
            adapter.notifyDataSetChanged();
            updateInfoViews();
        }
    }

    /**
     * Normal preview of a list, starting at position.
     */
    public void showPreview(BasePreviewActivity activity, List entities, int position, GroupEntity group) {
        openPreview(activity, entities, position, null, group, false);
    }

    /**
     * Selection-mode preview without a group.
     */
    public void showForSelection(BasePreviewActivity activity, List entities, int position, SelectionManager2 selectionCallback) {
        openPreview(activity, entities, position, selectionCallback, null, false);
    }

    /**
     * The slideshow opens at the last item when the sort type is 3 and at the first otherwise. It
     * does not open when the exclusion settings leave nothing to show.
     */
    public void showSlideshow(BasePreviewActivity activity, List entities, GroupEntity group) {
        boolean sortAsc =
                AppSettings.getInstance().getAlbumImageSortType()
                        == 3;
        int index = sortAsc ? entities.size() - 1 : 0;
        if (setupSlideshowIfNeeded(activity, entities)) {
            return;
        }
        openPreview(activity, entities, index, null, group, true);
    }

    /**
     * Reports an entity as current to the activity; an out-of-range index or any other failure is
     * ignored.
     */
    public void syncCurrentEntity(List list, int index) {
        try {
            activity.onImageChanged((ImageEntity) list.get(index));
        } catch (Exception e) {
        }
    }

    /**
     * Ignored while a preview is showing. The caller's list is copied into entities, so later
     * changes to the caller's list do not reach the pager.
     */
    private void openPreview(BasePreviewActivity activity, List entities, int position, SelectionManager2 selectionCallback, GroupEntity group, boolean autoPlay) {
        if (showing) {
            return;
        }
        showing = true;
        this.activity = activity;
        PreviewLayout.this.entities.clear();
        PreviewLayout.this.entities.addAll(entities);
        // The MediaManager that runs the enter and exit animations is created once and kept across
        // openings.
        if (slideHelper == null) {
            slideHelper = new MediaManager(this.activity, this);
        }
        PreviewLayout.this.position = position;
        PreviewLayout.this.syncCurrentEntity(PreviewLayout.this.entities, position);
        PreviewLayout.this.selectionCallback = selectionCallback;
        PreviewLayout.this.group = group;
        autoPlayMode = autoPlay;
        // Order matters: initViews needs activity, and setupPager needs the views. setupPager may
        // close the preview for an empty list, which clears showing, so the re-check below stops a
        // closed preview from being shown.
        initViews();
        setupPager();
        if (!showing) {
            return;
        }
        onPreviewShown();
        if (autoPlayMode) {
            enterSlideshow();
        }
        if (Settings2.enabled) {
            BasePreviewActivity.setPreviewOpen(true);
        }
        // Pads the bottom bar by the left and right window insets, and only when they change,
        // keeping its buttons clear of the side insets.
        ViewCompat.setOnApplyWindowInsetsListener(this,
                (view, insets) -> {
                    if (bottomBar != null
                            && (insets.getSystemWindowInsetLeft() != insetLeft
                            || insets.getSystemWindowInsetRight() != insetRight)) {
                        insetLeft = insets.getSystemWindowInsetLeft();
                        insetRight = insets.getSystemWindowInsetRight();
                        bottomBar.setPadding(insetLeft, 0, insetRight, 0);
                    }
                    return insets;
                });
    }

    /**
     * On gaining focus, it hides the system bars, restarts the idle timer, and shows the overlays
     * again unless the item is locked. On losing focus, it hides the overlays behind text-input
     * and setting dialogs, consumes the one-shot suppressFocusHide flag, and cancels the idle
     * timer.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (getVisibility() == View.VISIBLE) {
                if (Settings2.enabled && showing) {
                    activity.hideSystemBars();
                }
            }
            scheduleAutoHide();
            if (overlayTop != null) {
                if (isLockedEntity) {
                    return;
                }
                if (overlayTop.getVisibility() != View.VISIBLE
                        || overlayBottom.getVisibility() != View.VISIBLE) {
                    overlayTop.setVisibility(View.VISIBLE);
                    overlayBottom.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (overlayTop != null) {
                BaseDialog dialog = activity.getTopDialog();
                if (dialog instanceof TextInputDialog2
                        || dialog instanceof SettingDialog) {
                    if (Settings2.enabled) {
                        activity.showSystemBars();
                    }
                    overlayTop.setVisibility(android.view.View.INVISIBLE);
                    overlayBottom.setVisibility(android.view.View.INVISIBLE);
                }
            }
            if (overlayTop != null && suppressFocusHide) {
                suppressFocusHide = false;
                BaseDialog dialog = activity.getTopDialog();
                // A preview menu dialog keeps the overlays visible; any other dialog or activity
                // hides them.
                if (dialog instanceof PreviewMenuDialog) {
                    overlayTop.setVisibility(View.VISIBLE);
                    overlayBottom.setVisibility(View.VISIBLE);
                } else {
                    if (Settings2.enabled) {
                        activity.showSystemBars();
                    }
                    overlayTop.setVisibility(android.view.View.INVISIBLE);
                    overlayBottom.setVisibility(android.view.View.INVISIBLE);
                }
            }
            handler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * Copies a downloaded subtitle onto the matching list entry, found by equals and then
     * confirmed by a case-insensitive path match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleDownloadResult(
            SubtitleDownloadEvent event) {
        ImageEntity currentEntity =
                PlaybackController.getInstance().getCurrentEntity();
        int pos = entities.indexOf(currentEntity);
        if (pos > -1
                && ((ImageEntity) entities.get(pos))
                .getPath()
                .equalsIgnoreCase(currentEntity.getPath())) {
            ((ImageEntity) entities.get(pos))
                    .setSubtitle(currentEntity.getSubtitle());
        }
    }

    /**
     * Makes the same copy when the player's subtitle changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent event) {
        ImageEntity currentEntity =
                PlaybackController.getInstance().getCurrentEntity();
        int pos = entities.indexOf(currentEntity);
        if (pos > -1
                && ((ImageEntity) entities.get(pos))
                .getPath()
                .equalsIgnoreCase(currentEntity.getPath())) {
            ((ImageEntity) entities.get(pos))
                    .setSubtitle(currentEntity.getSubtitle());
        }
    }

    /**
     * Prepending shifts the current item right, so position grows by the inserted count: position
     * 2 with three new items becomes 5, and the same item stays shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchInsert(SearchInsertEvent event) {
        if (entities == null) {
            return;
        }
        if (event.getList() == null || event.getList().isEmpty()) {
            return;
        }
        if (GalleryConfig.bottomToTop) {
            entities.addAll(event.getList());
        } else {
            entities.addAll(0, event.getList());
            position += event.getList().size();
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Compares file IDs only against the current entity, then copies the new title and path onto
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageInfoChange(ImageInfoChangeEvent event) {
        ImageEntity currentEntity = getCurrentEntity();
        ImageEntity imageEntity = event.getEntity();
        if (currentEntity.getFileId()
                != imageEntity.getFileId()) {
            return;
        }
        currentEntity.setTitle(imageEntity.getTitle());
        currentEntity.setPath(imageEntity.getPath());
        updateInfoViews();
    }

    /**
     * Drops the current page after a GroupRenamedEvent and closes when nothing remains; the pager
     * index is an int, so remove works by index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyChange(GroupRenamedEvent event) {
        if (!entities.isEmpty()) {
            entities.remove(viewPager.getCurrentItem());
        }
        if (entities.isEmpty()) {
            hidePreview();
            return;
        }
        if (position > 0) {
            viewPager.setCurrentItem(position, false);
        }
        adapter.notifyDataSetChanged();
        updateInfoViews();
    }

    /**
     * Keeps position, the navigation direction, the activity's current entity, the info texts and
     * video auto-play in step with page changes.
     */
    class PageSelectionListener extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageSelected(int position) {
            // The previous position is read before it is overwritten, so both the direction test
            // and the page reset use it.
            int lastPos = PreviewLayout.this.position;
            PreviewLayout.this.forwardNavigation = lastPos <= position;
            // refreshItem is posted, so the page that was left is reset after the current layout
            // pass.
            viewPager.post(() -> adapter.refreshItem(lastPos));
            PreviewLayout.this.position = position;
            syncCurrentEntity(entities, position);
            updateInfoViews();
            // Each newly selected video page can auto-play.
            playVideoIfNeeded();
        }
    }
}
