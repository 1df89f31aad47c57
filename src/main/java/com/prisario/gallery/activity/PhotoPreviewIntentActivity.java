/*
 * Shows the item behind an incoming intent's data URI in a full-screen ViewPager2, together with
 * the rest of its bucket when the URI resolves to a known entity. initView binds the panels and
 * buttons and ends by calling parseIntentData, which calls startLoad. The loadInBackground
 * override builds the list and sets the start index, and onDataLoaded copies that list into
 * entityList, installs the adapter and jumps to the index. currentIndex is shared by the page
 * callback, the click and menu handlers and the event-bus handlers, and getCurrentEntity resyncs
 * it from the pager before each action.
 */
package com.prisario.gallery.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.R;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.prisario.gallery.view.subscaleview.ScaleImageView;
import com.lb.library.AndroidUtil;

import menu.AddMenuPopup;
import menu.DismissCallback;
import menu.ImageMenuPopup;
import menu.ItemMenuPopup;
import menu.MenuItem2;
import menu.MenuItems;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.MediaPathUtils;
import app.common.FileUtil;
import app.common.ViewUtils;
import app.common.WindowUtils;

import app.gallery.adapter.PhotoPreviewAdapter;

import app.gallery.AlbumHelper;
import data.IntentHelper;

import app.database.AlbumDatabase;

import util.ScreenUtils;

import event.DataChangeEvent;
import event.DataRefreshEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.StatusBarUtil;
import util.FileUtils;
import util.ToastUtil;
import app.util.ViewUtil;

import listener.RotateListener;

import analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Passes itself as the callback to the popups it creates, so menu choices come back through
 * onMenuItemClick.
 */
public class PhotoPreviewIntentActivity
    extends BaseGalleryActivity
    implements DismissCallback.MenuClickListener {

    /**
     * Static, so the 200 ms rotate debounce is shared by every instance of this activity.
     */
    private static long lastClickTime;
    /**
     * Final, so onDataLoaded refills this same list in place rather than reassigning it.
     */
    private final ArrayList<ImageEntity> entityList = new ArrayList<>();
    private ViewPager2 viewPager;
    private ViewGroup infoPanel;
    private ViewGroup bottomPanel;

    private View bottomBarView;
    /**
     * Written by loadInBackground, the page callback, getCurrentEntity and the refresh handler,
     * and read by the rotate path and onDataChange.
     */
    private int currentIndex = 0;
    private PhotoPreviewAdapter pagerAdapter;
    private Uri dataUri;

    private TextView titleText;
    private ViewGroup collapsedPanel;
    private TextView sizeText;
    private TextView pathText;
    private AnalyticsHelper previewHelper;
    private View rotateButton;
    private ImageView detailButton;

    /**
     * Last system insets applied as padding to the info panel, kept so the insets listener only
     * re-pads when they change.
     */
    private int insetLeft;
    private int insetRight = 0;
    private boolean landscape = false;

    /**
     * Skipped while the list is empty or the index is negative, which avoids the out-of-range get
     * inside getCurrentEntity.
     */
    private void updateInfo() {
        if (!entityList.isEmpty() && currentIndex > -1) {
            ImageEntity entity = getCurrentEntity();
            titleText.setText(FileUtils.getFileName(entity.getPath()));
            // A size of zero is shown as blank rather than as a formatted zero.
            if (entity.getSize() != 0) {
                sizeText.setText(MediaPathUtils.formatSize(entity.getSize()));
            } else {
                sizeText.setText("");
            }
            if (!TextUtils.isEmpty(entity.getDisplayPath())) {
                pathText.setText(entity.getDisplayPath());
            } else {
                pathText.setText("");
            }

            // The rotate button shows only for images whose rotation is not disabled.
            rotateButton.setVisibility((entity.isImage() && !FileUtil.isRotateDisabled(entity)) ? View.VISIBLE : View.GONE);
            // Edit is hidden for images and GIFs and shown for any other kind of entity.
            bottomPanel.findViewById(R.id.action_bar_edit).setVisibility(entity.isImage() || entity.isGif() ? View.GONE : View.VISIBLE);
        }
    }

    private void updateTitleVisibility() {
        if (AppSettings.getInstance().isDisplayFileName()) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Treats a list whose first entity has bucket id zero as no real album, which disables the
     * actions and keeps the panels collapsed.
     */
    private boolean hasEntities() {
        return entityList != null && !entityList.isEmpty() && entityList.get(0).getBucketId() != 0;
    }

    private void updateBottomBarVisibility() {
        if (bottomBarView != null) {
            if (landscape) {
                bottomBarView.setVisibility(View.GONE);
            } else {
                bottomBarView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Matches by path rather than by equality, because the loaded list holds fresh database rows.
     */
    private int indexOfEntity(ImageEntity entity, List<ImageEntity> entityList) {
        for (int index = 0; index < entityList.size(); index++) {
            if (Objects.equals(entityList.get(index).getPath(), entity.getPath())) {
                return index;
            }
        }
        // Falls back to the first page when no entry matches.
        return 0;
    }

    /**
     * Unlike getCurrentEntity, this reads currentIndex as stored without asking the pager.
     */
    private ImageEntity getCurrentEntityOrNull() {
        // Creates the analytics helper lazily, so the rotate callbacks can use previewHelper
        // safely once this call has run.
        if (previewHelper == null) previewHelper = new AnalyticsHelper(this);
        if (currentIndex >= 0 && currentIndex < entityList.size()) {
            return entityList.get(currentIndex);
        }
        return null;
    }

    /**
     * With no data URI there is nothing to show, so the activity ends with a toast instead of
     * loading.
     */
    private void parseIntentData() {
        dataUri = getIntent().getData();
        if (dataUri == null) {
            ToastUtil.show(this, R.string.photo_preview_intent_failed);
            AndroidUtil.end(this);
        } else {
            startLoad();
        }
    }

    /**
     * Share, delete, move, copy and more act on the current entity only, and are refused with a
     * toast when hasEntities is false.
     */
    private void onEntityAction(View targetView) {
        if (!hasEntities()) {
            ToastUtil.show(this, R.string.no_photos);
            return;
        }
        ImageEntity entity = getCurrentEntity();
        int viewId = targetView.getId();
        if (viewId == R.id.action_bar_share) {
            // Share and copy take lists, so the single entity is wrapped in a one-element list.
            ArrayList<ImageEntity> entities = new ArrayList<>();
            entities.add(entity);
            ImageActions.shareImages(this, entities);
        } else if (viewId == R.id.action_bar_delete) {
            ImageActions.deleteImage(this, entity);
        } else if (viewId == R.id.action_bar_move) {
            ImageActions.moveImage(this, entity);
        } else if (viewId == R.id.action_bar_copy) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(entity);
            ImageActions.copyImages(this, entities, null);
        } else if (viewId == R.id.action_bar_more) {
            new ImageMenuPopup(this, this).show(targetView);
        }
    }

    /**
     * Reads the pager position and clamps it into range: with 3 entities and a position of 5,
     * currentIndex becomes 2.
     */
    private ImageEntity getCurrentEntity() {
        currentIndex = viewPager.getCurrentItem();
        // Callers need a non-empty list; when it is empty the index ends at -1 and the final
        // get(0) throws.
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= entityList.size()) {
            currentIndex = entityList.size() - 1;
        }
        if (currentIndex >= 0 && currentIndex < entityList.size()) {
            return entityList.get(currentIndex);
        }
        return entityList.get(0);
    }

    /**
     * ViewPager2 keeps its pages in an internal RecyclerView as child 0, so the holder for the
     * current page can be found there and its view rotated on screen.
     */
    private void rotateCurrentImage(ImageEntity entity) {
        // When that child is missing, the file itself is rotated by 90 degrees instead.
        RecyclerView innerRecycler = (RecyclerView) viewPager.getChildAt(0);
        if (innerRecycler != null) {
            RecyclerView.ViewHolder holder = innerRecycler.findViewHolderForAdapterPosition(currentIndex);
            if (holder instanceof PhotoPreviewAdapter.ImageViewHolder) {
                ScaleImageView scaleImage = ((PhotoPreviewAdapter.ImageViewHolder) holder).scaleImage;
                if (scaleImage != null) {
                    // A hidden ScaleImageView is not rotated, so that holder is left as it is.
                    if (scaleImage.getVisibility() == View.VISIBLE) {
                        scaleImage.rotate();
                    }
                }
            }
        } else {
            ImageActions.rotateImage(this, entity, 90);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyImmersive(this);
        ViewUtil.setLightStatusBar(this, false);
        IntentHelper.handleIntent(getIntent());
        ScreenUtils.setKeepScreenOn(this, true);
        if (AppSettings.getInstance().isPreviewMaxBrightness()) {
            WindowUtils.setBrightness(this, 1.0f);
        }

        bottomBarView = findViewById(R.id.item_bottom_bar);
        ViewUtil.fitNavigationBar(bottomBarView);
        findViewById(R.id.fl_back_button).setOnClickListener(this::onStartClick);
        rotateButton = findViewById(R.id.action_bar_rotate);
        findViewById(R.id.action_bar_rotate).setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            // Clicks within 200 ms of the previous one are ignored, so a double tap does not
            // rotate twice.
            if (Math.abs(currentTime - lastClickTime) < 200) return;
            lastClickTime = currentTime;
            // Entities flagged by isRotateByFile have their file rotated; all others rotate only
            // in the view through rotateCurrentImage.
            if (FileUtil.isRotateByFile(getCurrentEntity())) {
                ImageActions.rotateImage(this, getCurrentEntity(), 90);
            } else {
                rotateCurrentImage(getCurrentEntity());
            }
        });

        detailButton = findViewById(R.id.action_bar_more_button);
        detailButton.setOnClickListener(this::onStartClick);
        findViewById(R.id.item_buttons_more).setOnClickListener(this::onStartClick);
        viewPager = findViewById(R.id.view_pager);
        ViewUtils.setupViewPager(viewPager);
        SlideUpLayout slideContainer = findViewById(R.id.container);
        // Swiping the container away closes the activity; the detail gesture opens details only
        // for entities that have a real path.
        slideContainer.setSlideListener(new SlideUpLayout.Listener() {
            @Override
            public void onSlideStart() {

            }

            @Override
            public void onDismissRequest() {
                finish();
            }

            @Override
            public void onSlideCancel() {

            }

            @Override
            public void onDetailRequest() {
                ImageEntity entity = getCurrentEntity();
                if (!TextUtils.isEmpty(entity.getRealPath()))
                    DetailPreviewActivity.startPreview(PhotoPreviewIntentActivity.this, entity);
            }
        });
        infoPanel = findViewById(R.id.top_bar);
        // An empty listener makes the panel consume taps so they do not reach the pager
        // underneath.
        infoPanel.setOnClickListener(v -> {
            // consume the event.
        });
        bottomPanel = findViewById(R.id.bottom_bar);
        findViewById(R.id.tv_edit).setVisibility(View.GONE);

        titleText = findViewById(R.id.text_title);
        collapsedPanel = findViewById(R.id.colltion_panel);
        sizeText = findViewById(R.id.file_size);
        if (AppSettings.getInstance().isShowSize()) {
            sizeText.setVisibility(View.VISIBLE);
        }
        pathText = findViewById(R.id.file_path);
        if (AppSettings.getInstance().isShowPath()) {
            pathText.setVisibility(View.VISIBLE);
        }

        updateTitleVisibility();
        findViewById(R.id.title_space).setVisibility(View.GONE);
        findViewById(R.id.action_bar_share).setOnClickListener(this::onStartClick);
        findViewById(R.id.action_bar_edit).setVisibility(View.GONE);
        findViewById(R.id.action_bar_delete).setOnClickListener(this::onStartClick);
        findViewById(R.id.action_bar_move).setOnClickListener(this::onStartClick);
        findViewById(R.id.action_bar_copy).setOnClickListener(this::onStartClick);
        findViewById(R.id.action_bar_more).setOnClickListener(this::onStartClick);

        // Read before updateBottomBarVisibility so the bar starts hidden in landscape.
        landscape = getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE;
        updateBottomBarVisibility();

        hideSystemBars();
        // Called after every view above is bound, because onDataLoaded uses the pager, the panels
        // and the text views.
        parseIntentData();

        // Pads only the left and right of the info panel with the system insets, which keeps it
        // clear of side cutouts or nav bars in landscape.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            if (infoPanel != null) {
                if (insets.getSystemWindowInsetLeft() != insetLeft
                    || insets.getSystemWindowInsetRight() != insetRight) {
                    insetLeft = insets.getSystemWindowInsetLeft();
                    insetRight = insets.getSystemWindowInsetRight();
                    infoPanel.setPadding(insetLeft, 0, insetRight, 0);
                }
            }
            return insets;
        });
    }

    @Override
    public List<MenuItem2> getSelectedGroups() {
        List<MenuItem2> groups = new ArrayList<>();
        // Rename and hide are offered only for images, while setting is always present.
        if (getCurrentEntity().isImage()) {
            groups.add(MenuItem2.create(R.string.rename));
            groups.add(MenuItem2.create(R.string.hide));
        }
        groups.add(MenuItem2.create(R.string.setting));
        return groups;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ly_intent_preview;
    }

    @Override
    public List<MenuItem2> getGroupList() {
        return MenuItems.getIntentItems();
    }

    public void togglePanels() {
        // Collapses the panels when they are showing, and also whenever there is no real album, so
        // a bare URI preview never expands them.
        if (infoPanel.getVisibility() == View.VISIBLE || !hasEntities()) {
            infoPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            collapsedPanel.setVisibility(View.VISIBLE);
            hideStatusBar();
        } else {
            infoPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            collapsedPanel.setVisibility(View.GONE);
            // In landscape the status bar stays hidden even while the panels are shown.
            if (landscape) {
                hideStatusBar();
            } else {
                exitFullScreen();
            }
        }
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View anchorView) {
        if (menuItem.getTextId() == R.string.add) {
            new AddMenuPopup(this, 1, this).show(anchorView);
        } else if (menuItem.getTextId() == R.string.rename) {
            ImageActions.renameImage(this, getCurrentEntity());
        } else if (menuItem.getTextId() == R.string.hide) {
            ImageActions.hideImage(this, getCurrentEntity());
        } else if (menuItem.getTextId() == R.string.setting) {
            ImageActions.openSetting(this, getCurrentEntity());
        } else if (menuItem.getTextId() == R.string.action_bar_detail) {
            DetailPreviewActivity.startPreview(this, getCurrentEntity());
        }
    }

    @Override
    protected Object loadInBackground(Object obj) {
        // A URI that AlbumHelper cannot resolve becomes a one-entity list whose path is the URI
        // string itself, with media type 1.
        List<ImageEntity> entityList = new ArrayList<>();
        ImageEntity entity = AlbumHelper.getImageEntityFromUri(this, dataUri);
        if (entity == null) {
            entity = new ImageEntity();
            entity.setPath(dataUri.toString());
            entity.setMediaType(1);
            entityList.add(entity);
            return entityList;
        }
        // Stores the resolved entity in the database when no row with its path exists, so the
        // bucket query that follows can include it.
        ImageEntity value = AlbumDatabase.getInstance().findImage(entity.getPath());
        if (value == null) AlbumDatabase.getInstance().insertImage(entity);

        // Queries every item of the entity's bucket in MEDIA_MODE_ALL, so the user can swipe
        // through the whole album.
        GroupEntity entityGroup = new GroupEntity();
        entityGroup.setBucketId(entity.getBucketId());
        entityList.addAll(AlbumDatabase.getInstance().queryImages(entityGroup, GalleryConfig.MEDIA_MODE_ALL));
        // Sets the start page here; onDataLoaded later passes it to setCurrentItem.
        currentIndex = indexOfEntity(entity, entityList);
        return entityList;
    }

    @Override
    protected void onDataLoaded(Object arg1, Object arg2) {
        // Unchecked cast; the second argument is the list returned by loadInBackground.
        List<ImageEntity> entityList = (List<ImageEntity>) arg2;
        this.entityList.clear();
        this.entityList.addAll(entityList);
        // Rotation callbacks go to the analytics helper; getCurrentEntityOrNull is called first
        // because it creates that helper.
        pagerAdapter = new PhotoPreviewAdapter(this, this.entityList, new RotateListener() {
            @Override
            public void onRotateCancel() {
                if (getCurrentEntityOrNull() != null) {
                    previewHelper.flush();
                }
            }

            @Override
            public void onRotate(int rotation) {
                ImageEntity entity = getCurrentEntityOrNull();
                if (entity != null) {
                    previewHelper.rotate(entity, rotation);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Jumps straight to the opened item without a scroll animation.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateInfo();
            }
        });
        // Run once after loading to set the first panel state for this list.
        togglePanels();
        updateInfo();

        // Without a real album the more-menu button is hidden as well.
        if (!hasEntities())
            findViewById(R.id.item_buttons_more).setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Any exception thrown while dispatching a touch is printed and the event is reported as
        // not handled instead of crashing.
        try {
            return super.dispatchTouchEvent(motionEvent);
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only when the info panel is visible does the status-bar mode follow the new orientation.
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (infoPanel.getVisibility() == View.VISIBLE) {
            if (landscape) {
                hideStatusBar();
            } else {
                exitFullScreen();
            }
        }
        // The bottom bar is hidden in landscape and shown in portrait.
        updateBottomBarVisibility();
    }

    /**
     * Redraws just the current page after an external data change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        if (pagerAdapter != null) {
            pagerAdapter.notifyItemChanged(currentIndex);
        }
    }

    public void onStartClick(View view) {
        // Rapid repeat clicks are dropped before any action runs.
        if (ViewUtils.isFastClick())
            return;
        int viewId = view.getId();
        if (viewId == R.id.fl_back_button) {
            onBackPressed();
        } else if (viewId == R.id.action_bar_more_button) {
            DetailPreviewActivity.startPreview(this, getCurrentEntity());
        } else if (viewId == R.id.item_buttons_more) {
            new ImageMenuPopup(this, this).show(view);
        } else {
            onEntityAction(view);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean windowFocusChanged) {
        super.onWindowFocusChanged(windowFocusChanged);
        // Hides the system bars again whenever focus returns while the panels are showing.
        if (windowFocusChanged && infoPanel.getVisibility() == View.VISIBLE) {
            hideSystemBars();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent dataRefresh) {
        int type = dataRefresh.type;
        // Type 3 is ignored; types 8, 10, 7, 6 and 4 drop the current entity from the pager.
        if (type == 3) {
            return;
        }
        if (type == 8
            || type == 10
            || type == 7
            || type == 6
            || type == 4) {
            // Removes the entity and steps back one page: removing index 2 of 3 shows index 1, and
            // removing index 0 gives -1, which is clamped to 0.
            entityList.remove(currentIndex);
            currentIndex--;
            // Ends the activity once nothing is left to show.
            if (entityList.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            // A full refresh is needed because every later position has moved down by one.
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
            updateInfo();
        }
    }
}
