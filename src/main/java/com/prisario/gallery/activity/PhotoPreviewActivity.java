/*
 * Shows a swipeable full-screen preview of image and video entities that another screen hands over
 * through TempDataHolder, with auto-hiding bars, an optional slideshow and per-item actions.
 * initData fills dataList and opens the pager on the requested item. Page changes update
 * currentPosition and refresh the labels and buttons through updateInfo. Touches restart two
 * timers: one hides the bars and one starts a slideshow after idle time. EventBus handlers change
 * dataList in place and then refresh the adapter and the pager position. Clicks and menu items act
 * on the item that getCurrentEntity reads from the pager.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.dialog.TextInputDialog2;

import app.gallery.SelectionManager2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import event.CancelLockEvent;
import event.DataRefreshEvent;
import event.DataDeleteEvent;
import event.DataInsertEvent;
import org.greenrobot.eventbus.EventBus;
import event.GalleryEmptyEvent;
import event.LockPrivateEvent;
import event.PrivacyChangeEvent;
import event.RotateImageEvent;
import event.SearchInsertEvent;

import event.SubtitleDownloadEvent;

import java.util.ArrayList;
import java.util.List;

import menu.BottomMenu;
import menu.MenuItem2;
import menu.MenuItems;
import menu.MenuPopup;
import menu.ShareMenuPopup;

import app.common.GalleryConfig;
import app.common.ViewUtils;
import util.TempDataHolder;
import app.common.FileUtil;
import util.ListUtil;
import app.common.ImageActions;
import app.common.AppSettings;
import util.TimeFormatter;

import slide.SlideController;

import sound.ClickSoundPlayer;

import storage.PermissionUtils;

import store.AlbumOrderStore;

import player.PlaybackController;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import event.VideoSubtitleChangeEvent;

import app.gallery.adapter.PhotoPreviewAdapter;

import app.gallery.ActivityHelper;
import util.FileUtils;
import app.util.ViewUtil;
import util.ToastUtil;
import util.KeyboardUtil;

import app.gallery.ui.BaseDialog;

/**
 * Serves as the BottomMenu.MenuListener for its own popups: it supplies the top and bottom menu
 * items and handles their clicks in onMenuClick.
 */
public class PhotoPreviewActivity extends BaseGalleryActivity implements BottomMenu.MenuListener {
    /**
     * Runs only lockRunnable; hideRunnable is posted on topBar instead, so each timer is cancelled
     * through its own queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced in initData by the list from TempDataHolder and passed to the adapter; each handler
     * that changes it calls notifyDataSetChanged afterwards.
     */
    private ArrayList<ImageEntity> dataList = new ArrayList<>();
    private SlideController slideLayout;
    private ViewPager2 viewPager;
    private ViewGroup bottomBar, topBar, overlayView;
    private ColorImageView selectView;
    private TextView dateText, nameText;
    /**
     * Index of the shown page. It can be -1 if the requested entity is not in the list, which
     * updateInfo guards against, and the insert handlers move it when items are added in front.
     */
    private int currentPosition;
    private PhotoPreviewAdapter previewAdapter;
    /**
     * isSlide comes from the "is_slide" extra and starts a slideshow at once; updateData comes
     * from the "updata_data" extra and lets onDataInsert add every inserted item.
     */
    private boolean isSlide, updateData;
    private View favoriteView;
    /**
     * Set in initData when the first item of the list is private; it picks the private detail
     * screen, the recycle delete and the lock handling.
     */
    private boolean isPrivacy;
    private GroupEntity group;
    /**
     * Non-null when the preview is opened for picking. It hides more and favorite, shows the
     * select check, keeps the bottom bar hidden and turns off the idle slideshow.
     */
    private SelectionManager2 pictureSelector;
    private boolean isVideoAutoPlay;
    /**
     * Posted by scheduleHide; it hides the bars only if they are still showing.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (topBar.getVisibility() == View.VISIBLE) {
                hideOverlay();
            }
        }
    };
    /**
     * Caps the idle delay in scheduleLock; keepScreenOn overwrites it with the system screen-off
     * timeout when a slideshow is possible.
     */
    private int screenTimeout = 15;
    /**
     * Set when the idle timer starts a slideshow or when stopSlideShow runs; once it is true,
     * later runs of lockRunnable do nothing.
     */
    private boolean isLocked;
    private final Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isLocked) {
                startSlideShow();
                isLocked = true;
            }
        }
    };

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Full-screen setup runs before the base class's pre-create step.
        ActivityHelper.applyFullScreen(this);
        return super.onPreCreate(savedInstanceState);
    }

    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        ViewUtil.setLightStatusBar(this, false);
        // Gets moveToPosition as its callback, so an entity the controller reports becomes the
        // pager page and the controls reappear.
        slideLayout = new SlideController(this, findViewById(ResourceIds2.slideTouchLayout), this::moveToPosition);
        viewPager = findViewById(ResourceIds2.viewPager);
        SlideUpLayout slideUpLayout = findViewById(ResourceIds2.slideUpLayout);
        // Drag gestures on the pager: a dismiss closes the activity and a detail request opens the
        // private or public detail screen, chosen by isPrivacy.
        slideUpLayout.setListener(new SlideUpLayout.Listener() {
            @Override
            public void onDismissRequest() {
                finish();
            }

            @Override
            public void onDetailRequest() {
                if (isPrivacy) {
                    DetailPrivacyActivity.startPrivacy(PhotoPreviewActivity.this, getCurrentEntity());
                } else {
                    DetailPreviewActivity.startPreview(PhotoPreviewActivity.this, getCurrentEntity());
                }
            }
        });
        slideUpLayout.setDragView(findViewById(ResourceIds2.dragView), viewPager);
        topBar = findViewById(ResourceIds2.topBar);
        bottomBar = findViewById(ResourceIds2.bottomBar);
        // The toolbar and the bottom bar are registered to fade while the pager is being dragged.
        slideUpLayout.addFadeView(findViewById(ResourceIds2.toolbar));
        slideUpLayout.addFadeView(bottomBar);
        favoriteView = findViewById(ResourceIds2.favorite);
        overlayView = findViewById(ResourceIds2.overlay);
        selectView = findViewById(ResourceIds2.select);
        selectView.attachView(findViewById(ResourceIds2.selectContainer));
        dateText = findViewById(ResourceIds2.dateText);
        // Both labels keep their layout visibility unless the settings turn them on.
        if (AppSettings.getInstance().isShowPicTime()) {
            dateText.setVisibility(View.VISIBLE);
        }
        nameText = findViewById(ResourceIds2.nameText);
        if (AppSettings.getInstance().isDisplayFileName()) {
            nameText.setVisibility(View.VISIBLE);
        }
        // Each button goes to onStartClick, which filters fast repeated clicks and checks the list
        // before it branches on the view id.
        findViewById(ResourceIds2.back).setOnClickListener(this::onStartClick);
        favoriteView.setOnClickListener(this::onStartClick);
        selectView.setOnClickListener(this::onStartClick);
        findViewById(ResourceIds2.more).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds2.delete).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds2.privacyDelete).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds2.videoEdit).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds2.imageEdit).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds2.hide).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds2.collage).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds2.share).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds2.move).setOnClickListener(this::onStartClick);
        // Must run after the lookups above, because initData uses viewPager, the bars and
        // favoriteView.
        initData();
    }

    /**
     * Refreshes the labels, the select state and the visible edit buttons for the current entity.
     * It returns early on an empty list or a position of -1.
     */
    private void updateInfo() {
        if (dataList.size() == 0 || currentPosition <= -1) {
            return;
        }
        ImageEntity entity = getCurrentEntity();
        if (entity.getDate() != 0) {
            dateText.setText(TimeFormatter.formatDate(entity.getDate()));
        } else {
            dateText.setText("");
        }
        if (!TextUtils.isEmpty(entity.getDisplayName())) {
            nameText.setText(entity.getDisplayName());
        } else {
            nameText.setText("");
        }

        if (pictureSelector != null) {
            selectView.setSelected(pictureSelector.isSelected(entity));
        }
        favoriteView.setSelected(!entity.isFavorite());
        // Video edit shows only for non-private videos, collage only for public images, and image
        // edit only for images that FileUtil reports as editable.
        bottomBar.findViewById(ResourceIds2.videoEdit).setVisibility(entity.isImage() || entity.isPrivate() ? View.GONE : View.VISIBLE);
        bottomBar.findViewById(ResourceIds2.collage).setVisibility(entity.isImage() && !entity.isPrivate() ? View.VISIBLE : View.GONE);
        bottomBar.findViewById(ResourceIds2.imageEdit).setVisibility(!entity.isImage() || !FileUtil.isEditable(entity) ? View.GONE : View.VISIBLE);
        // When useMoveButton() holds, the move button takes the place of image edit whatever the
        // checks above decided.
        if (useMoveButton()) {
            bottomBar.findViewById(ResourceIds2.imageEdit).setVisibility(View.GONE);
            bottomBar.findViewById(ResourceIds2.move).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Run from hideRunnable: both bars and the system bars go away and the overlay view appears.
     */
    private void hideOverlay() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        overlayView.setVisibility(View.VISIBLE);
        hideSystemBars();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activityPhotoPreview;
    }

    private void initData() {
        // Without this list there is nothing to show, so the activity ends at once.
        dataList = (ArrayList<ImageEntity>) TempDataHolder.get("preview_data", false);
        if (dataList == null) {
            AndroidUtil.end(this);
            return;
        }
        isVideoAutoPlay = AppSettings.getInstance().isAutoPlayVideo();
        pictureSelector = (SelectionManager2) TempDataHolder.get("picture_selector", false);
        group = getIntent().getParcelableExtra("group_entity");
        isSlide = getIntent().getBooleanExtra("is_slide", false);
        updateData = getIntent().getBooleanExtra("updata_data", false);
        // The start item is found with indexOf, which uses entity equality. With no entity and
        // bottomToTop set, the pager opens on the last item (10 items gives index 9); otherwise it
        // stays at index 0.
        ImageEntity entity = getIntent().getParcelableExtra("preview_position");
        if (GalleryConfig.bottomToTop && entity == null) {
            currentPosition = dataList.size() - 1;
        } else if (entity != null) {
            currentPosition = dataList.indexOf(entity);
        }
        // Must come after isSlide is read, because keepScreenOn checks it.
        keepScreenOn();
        previewAdapter = new PhotoPreviewAdapter(this, dataList, null);
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The old index is captured before currentPosition is overwritten. The refresh of
                // the page just left is posted so it runs after this callback returns.
                int lastPosition = currentPosition;
                viewPager.post(() -> resetPage(lastPosition));

                currentPosition = position;
                updateInfo();
                playVideoIfNeeded();
            }

            private void resetPage(int index) {
                previewAdapter.refreshItem(index);
            }
        });
        // Private mode is decided only from the first item.
        if (dataList != null && dataList.size() > 0 && dataList.get(0).isPrivate()) { // 是否是私密相册
            findViewById(ResourceIds2.delete).setVisibility(View.GONE);
            findViewById(ResourceIds2.privacyDelete).setVisibility(View.VISIBLE);
            favoriteView.setVisibility(View.GONE); // 隐藏喜欢
            isPrivacy = true;
        }
        // Picking mode shows the controls and the system bars but skips video auto-play.
        if (isSlide) {
            startSlideShow();
        } else {
            boolean isSelect = pictureSelector != null;
            showControls();
            if (isSelect) {
                findViewById(ResourceIds2.more).setVisibility(View.GONE);
                favoriteView.setVisibility(View.GONE);
                selectView.setVisibility(View.VISIBLE);
                showSystemBars();
            } else {
                playVideoIfNeeded();
            }
        }
        updateInfo();
    }

    /**
     * Called back by SlideController. It moves the pager to the entity's index and brings the
     * controls back.
     */
    private void moveToPosition(ImageEntity entity) {
        currentPosition = dataList.indexOf(entity);
        viewPager.setCurrentItem(currentPosition, false);
        showControls();
    }

    /**
     * Private items go to the private album picker. Others go to MoveToAlbumActivity with false,
     * while "copy to" in onMenuClick passes true.
     */
    private void moveToAlbum() {
        ImageEntity entity = getCurrentEntity();
        List<ImageEntity> list = new ArrayList<>(1);
        list.add(entity);
        if (entity.isPrivate()) {
            MoveToPrivacyAlbumActivity.start(this, list);
        } else {
            MoveToAlbumActivity.launch(this, list, false);
        }
    }


    /**
     * The pager is the source of truth: currentPosition is resynced from it and clamped into
     * 0..size-1, so 3 items and a pager index of 3 give index 2. An empty list yields a new blank
     * entity instead of null.
     */
    private ImageEntity getCurrentEntity() {
        if (dataList == null || dataList.isEmpty()) {
            return new ImageEntity();
        }
        currentPosition = viewPager.getCurrentItem();
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= dataList.size()) {
            currentPosition = dataList.size() - 1;
        }
        return dataList.get(currentPosition);
    }


    @Override
    public void onMenuClick(MenuItem2 bottomMenuItem, View anchor) {
        // Branches on the menu item's title resource. Each action works on the entity that
        // getCurrentEntity returns at click time.
        if (bottomMenuItem.getTitleRes() == ResourceIds3.copyTo) { // 复制
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            MoveToAlbumActivity.launch(this, list, true);
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.moveTo) { // 移动
            moveToAlbum();
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.slideshow) { // 幻灯片
            startSlideShow();
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.openWith) {
            new MenuPopup(this, 1, this).show(anchor);
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.rotateLeft) {
            // Rotate left is sent as a 270-degree turn, rotate right as 90.
            ImageActions.rotateImage(this, getCurrentEntity(), 270);
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.rotateRight) {
            ImageActions.rotateImage(this, getCurrentEntity(), 90);
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.rotate180) {
            ImageActions.rotateImage(this, getCurrentEntity(), 180);
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.rename) { // 重命名
            showRenameDialog();
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.crop) {
            ImageActions.editPhoto(this, getCurrentEntity());
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.setAs) {
            ImageActions.setAsWallpaper(this, getCurrentEntity());
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.addTo) {
            loadGroups(new ArrayList<>(java.util.Collections.singletonList(getCurrentEntity())), false, null);
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.removeFromPrivacy) { //  取消私密
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            // The toast and PrivacyChangeEvent are posted only if the restore succeeds; this
            // class's onPrivacyChange then removes the current item.
            if (AlbumOrderStore.getInstance().restoreFromPrivacy(list, "")) {
                ToastUtil.showText(this, getString(ResourceIds3.removedFromPrivacy, 1));
                EventBus.getDefault().post(new PrivacyChangeEvent());
            }
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.moveToPrivacy) { //  私密
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            MoveToPrivacyAlbumActivity.start(this, list);
        } else if (bottomMenuItem.getTitleRes() == ResourceIds3.details) { // 详情
            if (isPrivacy) {
                DetailPrivacyActivity.startPrivacy(this, getCurrentEntity());
            } else {
                DetailPreviewActivity.startPreview(this, getCurrentEntity());
            }
        }
    }

    /**
     * The entity is captured when the dialog opens, so paging while it is open does not change
     * which file is renamed.
     */
    private void showRenameDialog() {
        ImageEntity entity = getCurrentEntity();
        BaseDialog dialog = new TextInputDialog2(this, new callback.InputCallback() {
            @Override
            public void onBind(EditText editText) {
                editText.setText(FileUtils.getBaseName(entity.getPath()));
                editText.setHint(entity.isImage() ? ResourceIds3.imageNameHint : ResourceIds3.videoNameHint);
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(editText, PhotoPreviewActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String string) {
                // Blank or whitespace-only names are rejected with a toast and the dialog stays
                // open. It is dismissed only when renameImage returns true, and the callback
                // refreshes the labels.
                if (TextUtils.isEmpty(string.trim())) {
                    ToastUtil.showText(PhotoPreviewActivity.this, getString(ResourceIds3.nameEmpty));
                    return;
                }
                if (ImageActions.renameImage(PhotoPreviewActivity.this, entity, string, null, success -> onRenamed(success))) {
                    dialog.dismiss();
                }
            }

            private void onRenamed(boolean success) {
                updateInfo();
            }
        });
        // A failure to show the dialog is logged and otherwise ignored.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List getTopMenus() {
        return MenuItems.createTopMenus();
    }

    @Override
    public List getBottomMenus() {
        // Rebuilt on each request, so the items match the entity shown at that moment.
        List<MenuItem2> menuItems = new ArrayList<>();
        ListUtil.addMenuItems(menuItems, getCurrentEntity());
        return menuItems;
    }


    private void keepScreenOn() {
        // Applies only when a slideshow can run. If the system timeout setting is missing,
        // screenTimeout keeps its value of 15.
        if (isSlide || AppSettings.getInstance().isAutoPlaySlide()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void showControls() {
        // The bottom bar stays hidden in picking mode. Each call restarts the auto-hide countdown.
        if (pictureSelector == null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        topBar.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.GONE);
        scheduleHide();
        showSystemBars();
    }

    private void scheduleHide() {
        // Removing the pending callback first makes each touch restart the full 5000 ms countdown
        // instead of stacking hides.
        if (topBar != null) {
            topBar.removeCallbacks(hideRunnable);
            topBar.postDelayed(hideRunnable, 5000);
        }
    }

    /**
     * Starts the player only outside a slideshow, with auto-play on, for a video, and when the
     * player state is not 2. It plays the adapter's visible images starting at this entity and
     * opens VideoPlayActivity. Errors, such as an index of -1, are logged.
     */
    private void playVideoIfNeeded() {
        try {
            ImageEntity entity = dataList.get(currentPosition);
            if (!isSlide && !slideLayout.isPlaying()) {
                if (isVideoAutoPlay && !entity.isImage() && PlaybackController.getInstance().getPlayerState().getState() != 2) {
                    PlaybackController.getInstance().play(previewAdapter.getVisibleImages(), entity, 0);
                    VideoPlayActivity.start(this, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The controller gets the whole list and the current entity. Both timers are cancelled so the
     * bars do not reappear and the idle timer does not fire during the show.
     */
    private void startSlideShow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideLayout.setData(dataList, getCurrentEntity());
        slideLayout.start();
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
        topBar.removeCallbacks(hideRunnable);
        handler.removeCallbacks(lockRunnable);
    }

    // 空闲一段时间后自动开始幻灯片，延时不超过息屏时间
    private void scheduleLock() {
        // Runs only outside picking mode with the auto-slideshow setting on. With a delay of 10 s
        // and screenTimeout 30000, the delay is 10000; with screenTimeout 5000 it drops to 5000.
        if (pictureSelector == null && AppSettings.getInstance().isAutoPlaySlide()) {
            handler.removeCallbacks(lockRunnable);
            int delay = GalleryConfig.autoSlideDelaySeconds;
            long time = delay * 1000 > screenTimeout ? screenTimeout : delay * 1000L;
            handler.postDelayed(lockRunnable, time);
        }
    }

    /**
     * Setting isLocked stops the idle timer from starting the slideshow again after it is stopped.
     */
    public void stopSlideShow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideLayout.stop();
        isLocked = true;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        if (isPrivacy) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        // Types 8, 10, 7 and 6 always remove the current pager item. Type 4 does so only with a
        // group, and type 1 only in the group with id 2.
        int type = event.type;
        if (type == 3) {
            previewAdapter.notifyDataSetChanged();
        }
        if (type == 8 || type == 10 || type == 7 || type == 6
                || (type == 4 && group != null)
                || (type == 1 && group != null && group.getId() == 2)) {
            // group is non-null whenever the second operand runs. For type 4, groups with id 2, 6,
            // 3 or 8 keep the item but still refresh, while a group with id 5 removes it.
            if (type != 4 || (group.getId() != 2 && group.getId() != 6 && group.getId() != 3 && group.getId() != 8)) {
                dataList.remove(viewPager.getCurrentItem());
            }

            // GalleryEmptyEvent is posted only when the preview was not opened from a group; in
            // every case an empty list ends the activity.
            if (dataList.size() == 0) {
                if (group == null) {
                    EventBus.getDefault().post(new GalleryEmptyEvent());
                }
                AndroidUtil.end(this);
                return;
            }
            // The pager is moved back to the stored index only when that index is above 0.
            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition, false);
            }
            previewAdapter.notifyDataSetChanged();
            updateInfo();
        }
        ImageEntity item = event.getEntity();
        // Type 5 inserts the event's entity at the current index, clamped to 0..size, and then
        // advances the index. At 3, the new item takes slot 3 and the old one moves to 4, which
        // stays on screen.
        if (type == 5 && group == null && item != null) {
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            if (currentPosition > dataList.size()) {
                currentPosition = dataList.size();
            }
            dataList.add(currentPosition, item);
            currentPosition++;
            previewAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    /**
     * Keeps the same item on screen across a bulk delete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataDelete(DataDeleteEvent event) {
        List<ImageEntity> deleteList = event.getList();
        if (dataList == null) {
            return;
        }
        // The shown entity is saved before removeAll. With [a,b,c,d] showing c and a deleted, c is
        // found again at index 1. If c itself is deleted, indexOf gives -1 and the index is left
        // unchanged.
        ImageEntity entity = dataList.get(currentPosition);
        dataList.removeAll(deleteList);
        if (dataList.size() == 0) {
            AndroidUtil.end(this);
            return;
        }
        int index = dataList.indexOf(entity);
        if (index >= 0) {
            currentPosition = index;
        }
        previewAdapter.notifyDataSetChanged();
        updateInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataInsert(DataInsertEvent event) {
        // Prepending shifts the shown item right by the insert count, so an index of 4 with 3
        // items added becomes 7. Appending when bottomToTop is set leaves the index alone.
        if (updateData && !isPrivacy) {
            if (GalleryConfig.bottomToTop) {
                dataList.addAll(event.getList());
            } else {
                dataList.addAll(0, event.getList());
                currentPosition += event.getList().size();
            }
            previewAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }

        // 当在相册里面的情况
        if (!updateData && event.getList().size() > 0 && group != null && event.getList().get(0).getBucketId() == group.getBucketId()) {
            if (dataList != null) {
                if (GalleryConfig.bottomToTop) {
                    dataList.addAll(event.getList());
                } else {
                    // Here the shown item is located again with indexOf after prepending, instead
                    // of adding the count. Only the first inserted item's bucket is compared with
                    // the group's bucket.
                    ImageEntity entity = dataList.get(currentPosition);
                    dataList.addAll(0, event.getList());
                    int index = dataList.indexOf(entity);
                    if (index >= 0) {
                        currentPosition = index;
                    }
                }
                previewAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentPosition, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        if (isPrivacy) {
            LockActivity.start(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyChange(PrivacyChangeEvent event) {
        if (!dataList.isEmpty()) {
            dataList.remove(viewPager.getCurrentItem());
        }

        if (dataList.size() == 0) {
            AndroidUtil.end(this);
            return;
        }
        if (currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition, false);
        }
        previewAdapter.notifyDataSetChanged();
        updateInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRotateImage(RotateImageEvent event) {
        ImageActions.rotateImage(this, getCurrentEntity(), event.degrees);
    }

    /**
     * Every touch restarts both timers before it is dispatched. An exception from the normal
     * dispatch is swallowed and the touch is reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scheduleHide();
        scheduleLock();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus the timers restart unless a slideshow is playing. On losing focus,
        // for example to a dialog or another activity, both are cancelled so neither fires behind
        // it.
        if (hasFocus) {
            if (slideLayout != null && !slideLayout.isPlaying()) {
                scheduleLock();
                scheduleHide();
            }
        } else {
            if (topBar != null) {
                topBar.removeCallbacks(hideRunnable);
            }
            handler.removeCallbacks(lockRunnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2006 and 2007 are the request codes passed to requestAllFilesAccess by the video-edit
        // and image-edit buttons. The action is retried on return whatever the result code.
        if (requestCode == 2006) {
            ImageActions.cutVideo(this, (ImageEntity) dataList.get(viewPager.getCurrentItem()));
        } else if (requestCode == 2007) {
            ImageActions.editPhoto(this, getCurrentEntity());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first stops a running slideshow and only leaves the activity when none is playing.
        if (slideLayout != null && slideLayout.isPlaying()) {
            stopSlideShow();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isFullscreenMode() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A running slideshow re-lays itself out for the new orientation or size.
        if (slideLayout != null && slideLayout.isPlaying()) {
            slideLayout.refreshLayout();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending hide and idle callbacks are removed so they cannot run after destroy.
        topBar.removeCallbacks(hideRunnable);
        handler.removeCallbacks(lockRunnable);
        super.onDestroy();
    }

    public void onStartClick(View view) {
        // Fast repeated clicks are dropped. An empty list closes the activity, and a pager index
        // past the end only shows a toast.
        if (ViewUtils.isFastClick())
            return;
        if (dataList.isEmpty()) {
            ToastUtil.showResource(this, ResourceIds3.fileNotFound);
            finish();
            return;
        }
        if (viewPager.getCurrentItem() >= dataList.size()) {
            ToastUtil.showResource(this, ResourceIds3.fileNotFound);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds2.back) {
            onBackPressed();
        } else if (id == ResourceIds2.favorite) { // 喜欢
            ClickSoundPlayer.getInstance().play(view);
            ImageEntity entity = getCurrentEntity();
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entity);
            // updateInfo marks the view selected when the entity is not a favorite. The flag is
            // about to become the opposite of its current value, so the view gets the current
            // value.
            favoriteView.setSelected(entity.isFavorite());
            ImageActions.setImagesFlag(list, !entity.isFavorite());
        } else if (id == ResourceIds2.more) {
            new ShareMenuPopup(this, this).show(view);
        } else if (id == ResourceIds2.delete) { // 删除
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            // setDeleteAnimation(false) is called only when this is the last item in the list.
            if (dataList.size() == 1) {
                setDeleteAnimation(false);
            }
            ImageActions.deleteImages(this, list, null);
        } else if (id == ResourceIds2.privacyDelete) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            // In private mode the item goes to the recycle action instead of deleteImages.
            ImageActions.recycleImages(this, list, null);
        } else if (id == ResourceIds2.videoEdit) {
            // On API 30 and later without all-files access, the access request is sent and
            // onActivityResult repeats the edit.
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                PermissionUtils.requestAllFilesAccess(this, 2006);
                return;
            }
            ImageActions.cutVideo(this, getCurrentEntity());
        } else if (id == ResourceIds2.collage) {
            ArrayList<ImageEntity> imageEntities = new ArrayList<>();
            imageEntities.add(getCurrentEntity());
            ImageActions.selectImagesForCollage(this, imageEntities);
        } else if (id == ResourceIds2.imageEdit) {
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                PermissionUtils.requestAllFilesAccess(this, 2007);
                return;
            }
            ImageActions.editPhoto(this, getCurrentEntity());
        } else if (id == ResourceIds2.move) {
            moveToAlbum();
        } else if (id == ResourceIds2.share) {
            // Share gets the whole list plus the current entity.
            CustomShareActivity.startForEntity(this, dataList, null, getCurrentEntity());
        } else if (id == ResourceIds2.hide) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            ImageActions.setImagesHidden(this, list, true);
        } else if (id == ResourceIds2.select) { // 选择
            if (pictureSelector != null) {
                // The selector is updated with the opposite of the view's state before the view
                // itself flips, so the two stay in step.
                pictureSelector.setSelected(getCurrentEntity(), !selectView.isSelected());
            }
            selectView.setSelected(!selectView.isSelected());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchInsert(SearchInsertEvent event) {
        if (dataList != null && event.getList() != null && !event.getList().isEmpty()) {
            if (GalleryConfig.bottomToTop) {
                dataList.addAll(event.getList());
            } else {
                dataList.addAll(0, event.getList());
                currentPosition += event.getList().size();
            }
            previewAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        // Copies the player's subtitle onto the matching list item. The match is found with
        // indexOf and confirmed by a case-insensitive path comparison.
        ImageEntity current = PlaybackController.getInstance().getCurrentVideo();
        int index = dataList.indexOf(current);
        if (index > -1 && dataList.get(index).getPath().equalsIgnoreCase(current.getPath())) {
            dataList.get(index).setSubtitle(current.getSubtitle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent event) {
        // Same subtitle copy as onSubtitleDownloadResult, triggered when the subtitle is changed
        // during playback.
        ImageEntity current = PlaybackController.getInstance().getCurrentVideo();
        int index = dataList.indexOf(current);
        if (index > -1 && dataList.get(index).getPath().equalsIgnoreCase(current.getPath())) {
            dataList.get(index).setSubtitle(current.getSubtitle());
        }
    }
}
