/*
 * Shows trash items in a swipeable full-screen pager, with the size, date and path of the shown
 * item. start stores the list and an optional selector in TempDataHolder. loadData reads them
 * back, finds the start page from the intent's entity and wires up the pager. With a selector, the
 * select button adds or removes the shown item; without one, the more menu exports or deletes it.
 * A DataRefreshEvent of type 8 or 10 removes the shown page. currentPosition follows the pager and
 * is read by the rotate callbacks, and orientation changes switch the overlay, bottom bar and
 * system bars.
 */
package com.prisario.gallery.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.common.AppSettings;
import util.TimeFormatter;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.ViewUtils;
import app.common.WindowUtils;
import app.gallery.SelectionManager2;
import app.gallery.Settings2;
import app.gallery.adapter.PhotoPreviewAdapter;
import app.resources.R;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import menu.DismissCallback;
import menu.ItemMenuPopup;
import menu.MenuItem2;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;
import skin.ThemeBackgroundProvider;

import app.navigation.NavigationHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import event.DataRefreshEvent;

import util.FileUtils;
import app.util.StatusBarUtil;
import util.TempDataHolder;
import app.util.ViewUtil;

import analytics.AnalyticsHelper;

import listener.RotateListener;

/**
 * Full-screen preview of trash items handed over through TempDataHolder. With a selector present it
 * works as a selection screen and hides the more menu. Without one, the more menu offers export
 * and delete for the shown item.
 */
public class PhotoPreviewTrashActivity extends BaseGalleryActivity implements DismissCallback.MenuClickListener {

    /**
     * Opens the trash items at the tapped one, handing the list and the list's selector (null outside selection mode)
     * over as loadData reads them.
     */
    public static void start(BaseGalleryActivity activity, List images, ImageEntity current, SelectionManager2 selector) {
        // The caller's list is copied into a new ArrayList before it is stored, and it is this
        // copy that onDataChange later removes items from.
        TempDataHolder.put("preview_data", new ArrayList<>(images));
        TempDataHolder.put("picture_selector", selector);
        // Only the tapped entity travels in the intent; loadData finds its position with indexOf,
        // which relies on ImageEntity equality.
        activity.startActivity(new android.content.Intent(activity, PhotoPreviewTrashActivity.class)
                .putExtra("preview_position", current));
    }

    /**
     * Index of the shown page, set from the intent entity, by page changes and after removals.
     * indexOf gives -1 when the entity is not in the list, which updateInfo treats as nothing to
     * show.
     */
    private int currentPosition;
    /**
     * Replaced in loadData by the list from TempDataHolder; the initial empty list only covers the
     * time before that.
     */
    private ArrayList imageList = new ArrayList<>();
    /**
     * Null outside selection mode; the select controls and the more menu both depend on it.
     */
    private SelectionManager2 selector;
    private ImageView selectButton;
    /**
     * True while in landscape; it drives the overlay, the bottom bar and the system bar handling.
     */
    private boolean landscape = false;
    private View overlay;
    private TextView sizeText;
    private TextView dateText;
    private TextView pathText;
    private ViewGroup selectorLayout;
    private View bottomBar;
    private ViewGroup contentLayout;
    private ViewPager2 pager;
    private PhotoPreviewAdapter pagerAdapter;
    private AnalyticsHelper previewActions;
    /**
     * The last side insets applied as padding, so the insets listener pads again only when one of
     * them changes.
     */
    private int insetLeft;
    private int insetRight = 0;
    /**
     * Set when export or delete is picked from the menu; the next loss of window focus consumes
     * it.
     */
    private boolean pendingRefresh = false;

    /**
     * Fills the info texts from the pager's current item rather than from currentPosition, and
     * does nothing for an empty list or a position of -1. A date of 0 or an empty path gives blank
     * text instead of a formatted value.
     */
    private void updateInfo() {
        if (!imageList.isEmpty() && currentPosition > -1) {
            ImageEntity entity = getPagerEntity();
            sizeText.setText(FileUtils.formatSize(entity.getSize()));
            if (entity.getDateTaken() != 0) {
                dateText.setText(TimeFormatter.formatDate(entity.getDateTaken()));
            } else {
                dateText.setText("");
            }
            if (!TextUtils.isEmpty(entity.getPath())) {
                pathText.setText(entity.getPath());
            } else {
                pathText.setText("");
            }
            if (selector != null) {
                // Keeps the select button in step with the selector's state for the newly shown
                // item.
                selectButton.setSelected(selector.isSelected(entity));
            }
        }
    }

    /**
     * The size text follows the show-time setting; INVISIBLE keeps its space in the layout, unlike
     * GONE.
     */
    private void updateSizeVisibility() {
        if (AppSettings.getInstance().isShowPicTime()) {
            sizeText.setVisibility(View.VISIBLE);
        } else {
            sizeText.setVisibility(View.INVISIBLE);
        }
    }

    private void updateBottomBar() {
        if (bottomBar != null) {
            if (landscape) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the item at currentPosition, or null when the position is outside the list, as with
     * -1. It also creates previewActions on first use, so a caller that got a non-null entity can
     * use previewActions without a null check.
     */
    private ImageEntity getCurrentEntity() {
        if (previewActions == null) {
            previewActions = new AnalyticsHelper(this);
        }

        if (currentPosition >= 0 && currentPosition < imageList.size()) {
            return (ImageEntity) imageList.get(currentPosition);
        }
        return null;
    }

    /**
     * Reads the handed-over data, sets the start page and wires up the pager. With no list or an
     * empty one it ends the activity and returns before the pager gets an adapter.
     */
    private void loadData() {
        imageList = (ArrayList) TempDataHolder.get("preview_data", false);
        if (imageList == null || imageList.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }

        // Read only after the list check, so the early return leaves selector null.
        selector = (SelectionManager2) TempDataHolder.get("picture_selector", false);

        ImageEntity entity = getIntent().getParcelableExtra("preview_position");
        // With no entity passed, bottomToTop starts on the last item; otherwise the position
        // stays 0.
        if (GalleryConfig.bottomToTop && entity == null) {
            currentPosition = imageList.size() - 1;
        } else if (entity != null) {
            // Example: if the tapped entity is the third item, indexOf gives 2 and the pager opens
            // on its third page.
            currentPosition = imageList.indexOf(entity);
        }

        // Rotation gestures from the adapter are passed to previewActions for the item at
        // currentPosition; a cancel flushes previewActions instead.
        pagerAdapter = new PhotoPreviewAdapter(this, imageList, new RotateListener() {
            @Override
            public void onRotateCancel() {
                if (getCurrentEntity() != null) {
                    previewActions.flush();
                }
            }

            @Override
            public void onRotate(int rotation) {
                ImageEntity entity = getCurrentEntity();
                if (entity != null) {
                    previewActions.rotate(entity, rotation);
                }
            }
        });
        pager.setAdapter(pagerAdapter);
        // Jumps without animation. The page-change callback is registered only after this jump,
        // and updateInfo at the end of loadData fills the texts for the start page.
        pager.setCurrentItem(currentPosition, false);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with swipes, so rotations and removals act on the
                // shown page.
                currentPosition = position;
                updateInfo();
            }
        });

        // Selection mode shows the select layout and button and removes the more menu, which
        // onStartClick also refuses to open while a selector exists.
        if (selector != null) {
            selectorLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.preview_more).setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
        }
        updateControls();

        enterImmersiveMode();
        updateInfo();
    }

    /**
     * Uses the pager's current item, or index 0 when there is no pager; an index past the end
     * falls back to the first item. It expects a non-empty imageList, since get(0) would throw
     * otherwise.
     */
    private ImageEntity getPagerEntity() {
        int index = 0;
        if (pager != null && pager.getCurrentItem() >= 0) {
            index = pager.getCurrentItem();
        }
        if (index < imageList.size()) {
            return (ImageEntity) imageList.get(index);
        }
        return (ImageEntity) imageList.get(0);
    }

    /**
     * Hides the select layout outside selection mode, then hides or restores the system bars
     * according to orientation.
     */
    private void updateControls() {
        if (selector == null) {
            selectorLayout.setVisibility(View.GONE);
        }
        contentLayout.setVisibility(View.VISIBLE);
        if (landscape) {
            hideSystemBars();
        } else {
            exitFullScreen();
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Makes the bars translucent and sets the preview navigation bar color; onDestroy puts the
        // theme's colors back.
        StatusBarUtil.applyTranslucent(this);
        ViewUtil.setLightStatusBar(this, false);
        setNavigationBarStyle(getResources().getColor(R.color.preview_navigation_bar), false);
        NavigationHelper.setImmersive(this, true);

        // Optional full brightness for the preview window.
        if (AppSettings.getInstance().isPreviewMaxBrightness()) {
            WindowUtils.setBrightness(this, 1.0F);
        }

        bottomBar = findViewById(R.id.preview_bottom_bar);
        ViewUtil.fitSystemBar(bottomBar);
        pager = findViewById(R.id.preview_pager);
        overlay = findViewById(R.id.preview_overlay);
        contentLayout = findViewById(R.id.preview_content);
        // An empty listener makes the content layout clickable, so taps on it are consumed there.
        contentLayout.setOnClickListener(view1 -> { });
        // These controls of the shared preview layout stay hidden on this screen.
        findViewById(R.id.preview_hidden_action).setVisibility(View.GONE);
        findViewById(R.id.preview_hidden_option).setVisibility(View.GONE);
        findViewById(R.id.preview_hidden_button).setVisibility(View.GONE);
        findViewById(R.id.preview_hidden_control).setVisibility(View.GONE);
        selectorLayout = findViewById(R.id.preview_select_layout);
        selectButton = findViewById(R.id.preview_select);
        selectButton.setOnClickListener(this::onStartClick);
        sizeText = findViewById(R.id.preview_size);
        dateText = findViewById(R.id.preview_date);
        if (AppSettings.getInstance().isShowPicTime()) {
            dateText.setVisibility(View.VISIBLE);
        }
        pathText = findViewById(R.id.preview_path);
        if (AppSettings.getInstance().isShowPath()) {
            pathText.setVisibility(View.VISIBLE);
        }
        updateSizeVisibility();
        findViewById(R.id.preview_back).setOnClickListener(this::onStartClick);
        findViewById(R.id.preview_more).setVisibility(View.VISIBLE);
        findViewById(R.id.preview_more).setOnClickListener(this::onStartClick);

        // Orientation is read before loadData, because updateControls inside it chooses
        // hideSystemBars or exitFullScreen from landscape.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        overlay.setVisibility(landscape ? View.GONE : View.VISIBLE);
        updateBottomBar();
        loadData();

        // Pads the content by the left and right system insets; for example, a 40 px left inset
        // gives 40 px of left padding. Unchanged insets skip setPadding, and the insets are passed
        // on as received.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            if (contentLayout != null
                    && (insets.getSystemWindowInsetLeft() != insetLeft || insets.getSystemWindowInsetRight() != insetRight)) {
                insetLeft = insets.getSystemWindowInsetLeft();
                insetRight = insets.getSystemWindowInsetRight();
                contentLayout.setPadding(insetLeft, 0, insetRight, 0);
            }
            return insets;
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_picture_preview_trash;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        StatusBarUtil.applyTranslucent(this);
        return super.onPreCreate(savedInstanceState);
    }

    /**
     * Menu items for ItemMenuPopup; their ids are the string resources that onMenuItemClick
     * compares against.
     */
    @Override
    public List getEntityList() {
        List list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.date_menu_export));
        list.add(MenuItem2.create(R.string.date_menu_delete));
        return list;
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    /**
     * Acts on the item the pager shows, wrapped in a one-item list. pendingRefresh is set so that
     * the next focus loss can show the system bars again.
     */
    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        List list = new ArrayList<>(1);
        list.add(getPagerEntity());
        if (item.getId() == R.string.date_menu_export) {
            pendingRefresh = true;
            ImageActions.exportImages(this, list, null);
        } else if (item.getId() == R.string.date_menu_delete) {
            pendingRefresh = true;
            ImageActions.recycleImages(this, list, null);
        }
    }

    /**
     * Any exception thrown while a touch is dispatched is caught and reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception unused) {
            return false;
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a visible content layout gets its system bars switched for the new orientation; the
        // bottom bar is switched in every case.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        overlay.setVisibility(landscape ? View.GONE : View.VISIBLE);
        if (contentLayout.getVisibility() == View.VISIBLE) {
            if (landscape) {
                hideSystemBars();
            } else {
                exitFullScreen();
            }
        }
        updateBottomBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        int eventType = event.type;
        if (eventType == 8 || eventType == 10) {
            // Removes the page the pager shows and steps currentPosition back by one, not below 0.
            // An emptied list ends the activity before the adapter is notified.
            int removed = pager.getCurrentItem();
            imageList.remove(removed);
            currentPosition = Math.max(removed - 1, 0);
            if (imageList.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }
            pagerAdapter.notifyDataSetChanged();
            // Shows the adjusted page without animation once the adapter has reloaded. For
            // example, removing page 0 of three keeps page 0, which is now the old second item;
            // removing page 2 moves to page 1.
            pager.setCurrentItem(currentPosition, false);
            updateInfo();
        }
    }

    /**
     * Restores the current theme's navigation bar colors; the theme must implement
     * ThemeBackgroundProvider or the cast throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeBackgroundProvider theme = (ThemeBackgroundProvider) ThemeManager.getInstance().getCurrentTheme();
        setNavigationBarStyle(theme.getNavigationBarColor(), theme.isLightNavigationBar());
    }

    /**
     * Shared click handler for back, more and select; clicks flagged by ViewUtils.isFastClick are
     * dropped.
     */
    public void onStartClick(View view) {
        if (!ViewUtils.isFastClick()) {
            if (view.getId() == R.id.preview_back) {
                onBackPressed();
            } else if (view.getId() == R.id.preview_more) {
                if (selector == null && contentLayout.getVisibility() == View.VISIBLE) {
                    new ItemMenuPopup(this, this).show(view);
                }
            } else if (view.getId() == R.id.preview_select) {
                if (selector != null) {
                    // Passes the inverted button state, so an unselected button selects the item;
                    // the button toggles even when there is no selector.
                    selector.applySelection(getPagerEntity(), !selectButton.isSelected());
                }
                selectButton.setSelected(!selectButton.isSelected());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enterImmersiveMode();
        } else if (pendingRefresh) {
            pendingRefresh = false;
            if (Settings2.restoreSystemBars) {
                showSystemBars();
            }
        }
    }

}
