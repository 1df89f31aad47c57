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

import dialog.RenameDialog;

import selector.PictureSelector;

import bus.Subscribe;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import event.CancelLockEvent;
import event.DataChangeEvent;
import event.DataDeleteEvent;
import event.DataInsertEvent;
import event.EventBus;
import event.GalleryEmptyEvent;
import event.LockPrivateEvent;
import event.PrivacyChangeEvent;
import event.RotateImageEvent;
import event.SearchInsertEvent;

import subtitle.SubtitleDownloadEvent;

import java.util.ArrayList;
import java.util.List;

import menu.BottomMenu;
import menu.BottomMenuItem;
import menu.MenuItems;
import menu.MenuPopup;
import menu.ShareMenuPopup;

import util.AppConfig;
import util.ClickGuard;
import util.DataStore;
import util.ImageEntityChecker;
import util.ListUtil;
import util.MediaActions;
import util.SettingManager;
import util.TimeFormatter;

import slide.SlideController;

import sound.ClickSoundPlayer;

import permission.PermissionHelper;

import privacy.PrivacyManager;

import player.VideoPlayerManager;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import video.VideoSubtitleChangeEvent;

import adapter.PhotoAdapter;

import common.ActivityHelper;
import common.FileUtil;
import common.ThemeHelper;
import common.ToastUtil;
import common.UiUtil;

import ui.BaseDialog;

public class PhotoPreviewActivity extends BaseGalleryActivity implements BottomMenu.MenuListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<ImageEntity> dataList = new ArrayList<>();
    private SlideController slideLayout;
    private ViewPager2 viewPager;
    private ViewGroup bottomBar, topBar, overlayView;
    private ColorImageView selectView;
    private TextView dateText, nameText;
    private int currentPosition;
    private PhotoAdapter previewAdapter;
    private boolean isSlide, updateData;
    private ImageView favoriteView;
    private boolean isPrivacy;
    private GroupEntity group;
    private PictureSelector pictureSelector;
    private boolean isVideoAutoPlay;
    /**
     * Hides the bars only if they are still shown, because a slideshow may already have hidden
     * them.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (topBar.getVisibility() == View.VISIBLE) {
                hideOverlay();
            }
        }
    };
    private int screenTimeout = 15;
    private boolean isLocked;
    /**
     * Starts the slideshow after the idle delay. isLocked makes it fire at most once, and
     * stopSlideShow also sets it, so idle time does not start the slideshow again after the user
     * stops one.
     */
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
        ActivityHelper.applyFullScreen(this);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        ThemeHelper.setLightStatusBar(this, false);
        slideLayout = new SlideController(this, findViewById(ViewIds.slideTouchLayout), this::moveToPosition);
        viewPager = findViewById(ViewIds.viewPager);
        SlideUpLayout slideUpLayout = findViewById(ViewIds.slideUpLayout);
        slideUpLayout.setListener(new SlideUpLayout.Listener() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onDetail() {
                if (isPrivacy) {
                    DetailPrivacyActivity.open(PhotoPreviewActivity.this, getCurrentEntity());
                } else {
                    DetailPreviewActivity.open(PhotoPreviewActivity.this, getCurrentEntity());
                }
            }
        });
        slideUpLayout.setDragView(findViewById(ViewIds.dragView), viewPager);
        topBar = findViewById(ViewIds.topBar);
        bottomBar = findViewById(ViewIds.bottomBar);
        slideUpLayout.addFadeView(findViewById(ViewIds.toolbar));
        slideUpLayout.addFadeView(bottomBar);
        favoriteView = findViewById(ViewIds.favorite);
        overlayView = findViewById(ViewIds.overlay);
        selectView = findViewById(ViewIds.select);
        selectView.attachView(findViewById(ViewIds.selectContainer));
        dateText = findViewById(ViewIds.dateText);
        if (SettingManager.getInstance().isShowDate()) {
            dateText.setVisibility(View.VISIBLE);
        }
        nameText = findViewById(ViewIds.nameText);
        if (SettingManager.getInstance().isShowName()) {
            nameText.setVisibility(View.VISIBLE);
        }
        findViewById(ViewIds.back).setOnClickListener(this::onStartClick);
        favoriteView.setOnClickListener(this::onStartClick);
        selectView.setOnClickListener(this::onStartClick);
        findViewById(ViewIds.more).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.delete).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.privacyDelete).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.videoEdit).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.imageEdit).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.hide).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.collage).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.share).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.move).setOnClickListener(this::onStartClick);
        initData();
    }

    private void updateInfo() {
        // Returns early for an empty list or an unknown position (-1), because getCurrentEntity
        // would otherwise return a blank entity.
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
        bottomBar.findViewById(ViewIds.videoEdit).setVisibility(entity.isImage() || entity.isPrivate() ? View.GONE : View.VISIBLE);
        bottomBar.findViewById(ViewIds.collage).setVisibility(entity.isImage() && !entity.isPrivate() ? View.VISIBLE : View.GONE);
        bottomBar.findViewById(ViewIds.imageEdit).setVisibility(!entity.isImage() || ImageEntityChecker.isNotEditable(entity) ? View.GONE : View.VISIBLE);
        // Where the move button is used, it takes the place of image edit, whatever the checks
        // above decided.
        if (useMoveButton()) {
            bottomBar.findViewById(ViewIds.imageEdit).setVisibility(View.GONE);
            bottomBar.findViewById(ViewIds.move).setVisibility(View.VISIBLE);
        }
    }

    private void hideOverlay() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        overlayView.setVisibility(View.VISIBLE);
        hideSystemBars();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityPhotoPreview;
    }

    private void initData() {
        // A missing list means nothing can be shown, so the activity ends before any view is
        // bound.
        dataList = (ArrayList<ImageEntity>) DataStore.get("preview_data", false);
        if (dataList == null) {
            AndroidUtil.end(this);
            return;
        }
        isVideoAutoPlay = SettingManager.getInstance().isVideoAutoPlay();
        pictureSelector = (PictureSelector) DataStore.get("picture_selector", false);
        group = getIntent().getParcelableExtra("group_entity");
        isSlide = getIntent().getBooleanExtra("is_slide", false);
        updateData = getIntent().getBooleanExtra("updata_data", false);
        ImageEntity entity = getIntent().getParcelableExtra("preview_position");
        // With ascending sort and no start entity the last item is shown. A start entity that is
        // not in the list gives -1, which updateInfo ignores.
        if (AppConfig.sortAscending && entity == null) {
            currentPosition = dataList.size() - 1;
        } else if (entity != null) {
            currentPosition = dataList.indexOf(entity);
        }
        keepScreenOn();
        previewAdapter = new PhotoAdapter(this, dataList);
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Captures the old position before currentPosition is overwritten. The reset is
                // posted so it runs after the page change has been handled.
                int lastPosition = currentPosition;
                viewPager.post(() -> resetPage(lastPosition));

                currentPosition = position;
                updateInfo();
                playVideoIfNeeded();
            }

            private void resetPage(int index) {
                previewAdapter.resetItem(index);
            }
        });
        // Privacy mode is decided by the first item alone: plain delete becomes privacy delete and
        // favorite is hidden.
        if (dataList != null && dataList.size() > 0 && dataList.get(0).isPrivate()) { // 是否是私密相册
            findViewById(ViewIds.delete).setVisibility(View.GONE);
            findViewById(ViewIds.privacyDelete).setVisibility(View.VISIBLE);
            favoriteView.setVisibility(View.GONE); // 隐藏喜欢
            isPrivacy = true;
        }
        if (isSlide) {
            startSlideShow();
        } else {
            boolean isSelect = pictureSelector != null;
            showControls();
            // Selection mode hides more and favorite, shows the select toggle, and does not
            // auto-play video.
            if (isSelect) {
                findViewById(ViewIds.more).setVisibility(View.GONE);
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
     * Called by the slide controller to land on the entity it stopped at, and then shows the
     * controls.
     */
    private void moveToPosition(ImageEntity entity) {
        currentPosition = dataList.indexOf(entity);
        viewPager.setCurrentItem(currentPosition, false);
        showControls();
    }

    /**
     * Private items go to the privacy album picker and others to the normal move picker, always as
     * a one-item list.
     */
    private void moveToAlbum() {
        ImageEntity entity = getCurrentEntity();
        List<ImageEntity> list = new ArrayList<>(1);
        list.add(entity);
        if (entity.isPrivate()) {
            MoveToPrivacyAlbumActivity.open(this, list);
        } else {
            MoveToAlbumActivity.open(this, list, false);
        }
    }


    /**
     * Never returns null. An empty list yields a new blank ImageEntity. currentPosition is also
     * re-synced from the pager and clamped to 0..size-1, so callers always get an element of the
     * list.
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
    public void onMenuClick(BottomMenuItem bottomMenuItem, View anchor) {
        if (bottomMenuItem.getTitleRes() == StringIds.copyTo) { // 复制
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            MoveToAlbumActivity.open(this, list, true);
        } else if (bottomMenuItem.getTitleRes() == StringIds.moveTo) { // 移动
            moveToAlbum();
        } else if (bottomMenuItem.getTitleRes() == StringIds.slideshow) { // 幻灯片
            startSlideShow();
        } else if (bottomMenuItem.getTitleRes() == StringIds.openWith) {
            new MenuPopup(this, 1, this).show(anchor);
        } else if (bottomMenuItem.getTitleRes() == StringIds.rotateLeft) {
            // 270 degrees clockwise turns the image left by a quarter turn.
            MediaActions.rotate(getCurrentEntity(), 270);
        } else if (bottomMenuItem.getTitleRes() == StringIds.rotateRight) {
            MediaActions.rotate(getCurrentEntity(), 90);
        } else if (bottomMenuItem.getTitleRes() == StringIds.rotate180) {
            MediaActions.rotate(getCurrentEntity(), 180);
        } else if (bottomMenuItem.getTitleRes() == StringIds.rename) { // 重命名
            showRenameDialog();
        } else if (bottomMenuItem.getTitleRes() == StringIds.crop) {
            MediaActions.crop(this, getCurrentEntity());
        } else if (bottomMenuItem.getTitleRes() == StringIds.setAs) {
            MediaActions.setAs(this, getCurrentEntity());
        } else if (bottomMenuItem.getTitleRes() == StringIds.addTo) {
            MediaActions.addTo(this, getCurrentEntity());
        } else if (bottomMenuItem.getTitleRes() == StringIds.removeFromPrivacy) { //  取消私密
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            // The toast and PrivacyChangeEvent follow only when the removal reports success.
            if (PrivacyManager.getInstance().removeFromPrivacy(list, "")) {
                ToastUtil.showText(this, getString(StringIds.removedFromPrivacy, 1));
                EventBus.getInstance().post(new PrivacyChangeEvent());
            }
        } else if (bottomMenuItem.getTitleRes() == StringIds.moveToPrivacy) { //  私密
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            MoveToPrivacyAlbumActivity.open(this, list);
        } else if (bottomMenuItem.getTitleRes() == StringIds.details) { // 详情
            if (isPrivacy) {
                DetailPrivacyActivity.open(this, getCurrentEntity());
            } else {
                DetailPreviewActivity.open(this, getCurrentEntity());
            }
        }
    }

    private void showRenameDialog() {
        ImageEntity entity = getCurrentEntity();
        BaseDialog dialog = new RenameDialog(this, new RenameDialog.Callback() {
            @Override
            public void onInit(EditText editText) {
                editText.setText(FileUtil.getBaseName(entity.getPath()));
                editText.setHint(entity.isImage() ? StringIds.imageNameHint : StringIds.videoNameHint);
                editText.setSelectAllOnFocus(true);
                UiUtil.showKeyboard(editText, PhotoPreviewActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String string) {
                // Names that are blank after trimming are rejected and the dialog stays open.
                if (TextUtils.isEmpty(string.trim())) {
                    ToastUtil.showText(PhotoPreviewActivity.this, getString(StringIds.nameEmpty));
                    return;
                }
                // The dialog closes only when rename accepts the request. The info bar is
                // refreshed when the callback reports back.
                if (MediaActions.rename(PhotoPreviewActivity.this, entity, string, success -> onRenamed(success))) {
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
        List<BottomMenuItem> menuItems = new ArrayList<>();
        ListUtil.addMenuItems(menuItems, getCurrentEntity());
        return menuItems;
    }


    /**
     * The system timeout is read only when a slideshow can run. If the setting is missing,
     * screenTimeout keeps its default of 15.
     */
    private void keepScreenOn() {
        if (isSlide || SettingManager.getInstance().isAutoSlideEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bottom bar stays hidden in selection mode. Showing the controls restarts the 5 s
     * auto-hide.
     */
    private void showControls() {
        if (pictureSelector == null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        topBar.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.GONE);
        scheduleHide();
        showSystemBars();
    }

    /**
     * Removing before posting keeps at most one hide pending, so the bars hide 5000 ms after the
     * last touch.
     */
    private void scheduleHide() {
        if (topBar != null) {
            topBar.removeCallbacks(hideRunnable);
            topBar.postDelayed(hideRunnable, 5000);
        }
    }

    private void playVideoIfNeeded() {
        try {
            // If currentPosition is -1 or out of range, get throws and the catch below absorbs it.
            // Video only auto-plays outside a slideshow.
            ImageEntity entity = dataList.get(currentPosition);
            if (!isSlide && !slideLayout.isPlaying()) {
                if (isVideoAutoPlay && !entity.isImage() && VideoPlayerManager.getInstance().getPlayer().getState() != 2) {
                    // VideoPlayActivity opens after the player is given the whole list, so it
                    // starts at this entity and can page through the rest.
                    VideoPlayerManager.getInstance().play(previewAdapter.getDataList(), entity, 0);
                    VideoPlayActivity.open(this, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The slideshow owns the screen, so the bars are hidden and both the hide and lock timers are
     * cancelled to keep them from firing during it.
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
        // In selection mode, or with auto slide off, idle time never starts a slideshow.
        if (pictureSelector == null && SettingManager.getInstance().isAutoSlideEnabled()) {
            // Any pending start is dropped first, so each touch restarts the idle countdown rather
            // than adding a second one.
            handler.removeCallbacks(lockRunnable);
            int delay = AppConfig.slideDelay;
            // slideDelay is in seconds and is capped by screenTimeout, which keepScreenOn fills
            // with the system screen-off timeout in ms. For example, slideDelay 3 and a 30000 ms
            // timeout give a 3000 ms delay, so the slideshow starts before the screen would turn
            // off.
            long time = delay * 1000 > screenTimeout ? screenTimeout : delay * 1000L;
            handler.postDelayed(lockRunnable, time);
        }
    }

    /**
     * Clears keep-screen-on and marks isLocked so the idle timer will not start another slideshow.
     */
    public void stopSlideShow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideLayout.stop();
        isLocked = true;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        if (isPrivacy) {
            finish();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        int type = event.type;
        if (type == 3) {
            previewAdapter.notifyDataSetChanged();
        }
        if (type == 8 || type == 10 || type == 7 || type == 6
                || (type == 4 && group != null)
                || (type == 1 && group != null && group.getId() == 2)) {
            // Type 4 keeps the list unchanged when the group id is 2, 6, 3 or 8. Every other
            // matching type removes the item the pager is showing.
            if (type != 4 || (group.getId() != 2 && group.getId() != 6 && group.getId() != 3 && group.getId() != 8)) {
                dataList.remove(viewPager.getCurrentItem());
            }

            // When the list becomes empty the screen closes. GalleryEmptyEvent is only posted when
            // no group was passed in.
            if (dataList.size() == 0) {
                if (group == null) {
                    EventBus.getInstance().post(new GalleryEmptyEvent());
                }
                AndroidUtil.end(this);
                return;
            }
            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition, false);
            }
            previewAdapter.notifyDataSetChanged();
            updateInfo();
        }
        ImageEntity item = event.getEntity();
        if (type == 5 && group == null && item != null) {
            // Clamps currentPosition to 0..size so that add(index, item) cannot throw.
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            if (currentPosition > dataList.size()) {
                currentPosition = dataList.size();
            }
            dataList.add(currentPosition, item);
            // The new item takes the current slot, so the index moves up by one to keep the
            // previous item on screen. For example, inserting at 2 pushes the old item to 3, and
            // the pager moves to 3.
            currentPosition++;
            previewAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    @Subscribe
    public void onDataDelete(DataDeleteEvent event) {
        List<ImageEntity> deleteList = event.getList();
        if (dataList == null) {
            return;
        }
        // Remembers the shown entity before removal so that its new index can be found afterwards.
        // If it was deleted itself, currentPosition stays as it was.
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

    @Subscribe
    public void onDataInsert(DataInsertEvent event) {
        if (updateData && !isPrivacy) {
            // Ascending lists get new items at the end and the position is unchanged. Descending
            // lists get them at the front, so the position shifts by the count. For example,
            // position 4 with 3 new items becomes 7.
            if (AppConfig.sortAscending) {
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
                if (AppConfig.sortAscending) {
                    dataList.addAll(event.getList());
                } else {
                    // The current entity is looked up again after prepending instead of adding the
                    // count to the position.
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

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        if (isPrivacy) {
            showPrivacyLock();
        }
    }

    /**
     * Removes whatever item the pager shows. The screen closes once the list is empty.
     */
    @Subscribe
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

    @Subscribe
    public void onRotateImage(RotateImageEvent event) {
        MediaActions.rotate(getCurrentEntity(), event.degrees);
    }

    /**
     * Every touch resets both the hide and the idle timers. An exception from dispatch is
     * swallowed, and the event is then reported as not consumed.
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

    /**
     * Timers run only while the window has focus and no slideshow is playing. They are cancelled
     * when focus is lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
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
        // 2006 and 2007 are the request codes passed to requestAllFilesAccess. The pending edit
        // resumes here whatever the result code is.
        if (requestCode == 2006) {
            MediaActions.editVideo(this, (ImageEntity) dataList.get(viewPager.getCurrentItem()));
        } else if (requestCode == 2007) {
            MediaActions.editImage(this, getCurrentEntity());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first stops a running slideshow, and only leaves the screen when none is playing.
        if (slideLayout != null && slideLayout.isPlaying()) {
            stopSlideShow();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (slideLayout != null && slideLayout.isPlaying()) {
            slideLayout.refresh();
        }
    }

    /**
     * Pending runnables are removed so that they cannot touch views after destruction.
     */
    @Override
    protected void onDestroy() {
        topBar.removeCallbacks(hideRunnable);
        handler.removeCallbacks(lockRunnable);
        super.onDestroy();
    }

    public void onStartClick(View view) {
        // Rapid repeat taps are ignored before any list access.
        if (ClickGuard.isFastClick())
            return;
        // An empty list cannot be acted on, so the screen closes.
        if (dataList.isEmpty()) {
            ToastUtil.showResource(this, StringIds.fileNotFound);
            finish();
            return;
        }
        // The pager can point past the list end after removals, and getCurrentEntity would then
        // silently clamp to a different item.
        if (viewPager.getCurrentItem() >= dataList.size()) {
            ToastUtil.showResource(this, StringIds.fileNotFound);
            return;
        }
        int id = view.getId();
        if (id == ViewIds.back) {
            onBackPressed();
        } else if (id == ViewIds.favorite) { // 喜欢
            ClickSoundPlayer.getInstance().play(view);
            ImageEntity entity = getCurrentEntity();
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entity);
            favoriteView.setSelected(entity.isFavorite());
            MediaActions.setFavorite(this, list, !entity.isFavorite());
        } else if (id == ViewIds.more) {
            new ShareMenuPopup(this, this).show(view);
        } else if (id == ViewIds.delete) { // 删除
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            // Deleting the only remaining item turns the delete animation off first.
            if (dataList.size() == 1) {
                setDeleteAnimation(false);
            }
            deleteImages(list);
        } else if (id == ViewIds.privacyDelete) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            MediaActions.deletePrivacy(this, list, null);
        } else if (id == ViewIds.videoEdit) {
            // On API 30 and later editing needs all-files access. Without it the edit is deferred
            // to onActivityResult.
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                PermissionHelper.requestAllFilesAccess(this, 2006);
                return;
            }
            MediaActions.editVideo(this, getCurrentEntity());
        } else if (id == ViewIds.collage) {
            ArrayList<ImageEntity> imageEntities = new ArrayList<>();
            imageEntities.add(getCurrentEntity());
            MediaActions.openCollage(this, imageEntities);
        } else if (id == ViewIds.imageEdit) {
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                PermissionHelper.requestAllFilesAccess(this, 2007);
                return;
            }
            MediaActions.editImage(this, getCurrentEntity());
        } else if (id == ViewIds.move) {
            moveToAlbum();
        } else if (id == ViewIds.share) {
            ShareActivity.open(this, dataList, null, getCurrentEntity());
        } else if (id == ViewIds.hide) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            MediaActions.hide(this, list, null);
        } else if (id == ViewIds.select) { // 选择
            if (pictureSelector != null) {
                // The selector receives the toggled state computed before the view flips below, so
                // both end up with the same value.
                pictureSelector.setSelected(getCurrentEntity(), !selectView.isSelected());
            }
            selectView.setSelected(!selectView.isSelected());
        }
    }

    @Subscribe
    public void onSearchInsert(SearchInsertEvent event) {
        if (dataList != null && event.getList() != null && !event.getList().isEmpty()) {
            if (AppConfig.sortAscending) {
                dataList.addAll(event.getList());
            } else {
                dataList.addAll(0, event.getList());
                currentPosition += event.getList().size();
            }
            previewAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        ImageEntity current = VideoPlayerManager.getInstance().getCurrentVideo();
        int index = dataList.indexOf(current);
        // The subtitle is copied only when the entry found by equals also has the same path,
        // ignoring case.
        if (index > -1 && dataList.get(index).getPath().equalsIgnoreCase(current.getPath())) {
            dataList.get(index).setSubtitle(current.getSubtitle());
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent event) {
        ImageEntity current = VideoPlayerManager.getInstance().getCurrentVideo();
        int index = dataList.indexOf(current);
        if (index > -1 && dataList.get(index).getPath().equalsIgnoreCase(current.getPath())) {
            dataList.get(index).setSubtitle(current.getSubtitle());
        }
    }
}
