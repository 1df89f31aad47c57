/*
 * Lets the user pick images on two tabs, an album grid and a private-group browser, and then move
 * the picks into a private group. Both pages are built on one SelectionManager2 that starts in
 * selection mode, and this activity listens to it. Each count change rewrites the title, shows or
 * hides the select-all and move buttons, and redraws the page that is not in view. The target name
 * comes from the "key_album" extra. With no name the move goes through runWithGroupCheck,
 * otherwise through addImagesToGroupByName, and either way the screen closes 100 ms after the
 * completion callback runs. Two EventBus events close the screen or re-run onStorageReady.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.gallery.adapter.TitledPagerAdapter;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.magicindicator.MagicIndicator;
import com.prisario.gallery.view.viewpager.MyViewPager;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.CancelLockEvent;
import event.LockPrivateEvent;

import indicatorhelper.MagicIndicatorHelper;

import indicatorview.BlockIndicator;

import navigator.IndicatorAdapter;

import navigatorapi.NavigatorAdapter;
import navigatorapi.PagerIndicator;
import navigatorapi.PagerTitleView;

import app.gallery.page.BaseLoadPage;
import app.gallery.page.GroupBrowsePage;
import app.gallery.page.GroupGridPage2;

import app.resources.R;

import app.gallery.SelectionManager2;

import theme.Theme;
import theme.ThemeManager;

import titleview.TabTitleView;

import util.DensityUtils;
import util.ToastUtil;


import java.util.ArrayList;
import java.util.List;

public class AddPrivacyActivity extends BasePrivacyActivity implements View.OnClickListener, SelectionManager2.SelectionListener {
    private MyViewPager viewPager;
    private TitledPagerAdapter pagerAdapter;
    private TextView titleView;
    private MagicIndicator indicator;
    private ColorImageView selectButton;
    private View moreButton;
    /**
     * Raw list holding albumPage then privatePage in tab order; onDestroy casts each entry to
     * BaseLoadPage when detaching.
     */
    private List pages;
    private SelectionManager2 selectionManager;
    private GroupGridPage2 albumPage;
    private GroupBrowsePage privatePage;
    /**
     * Taken from the "key_album" extra. Null or empty means there is no fixed target, which
     * selects both the count-based default title and the runWithGroupCheck path in onClick.
     */
    private String albumKey;

    /**
     * Builds the rounded track drawn behind the tab indicator: 26 dp corners, opaque near-white on
     * a light theme and translucent white on a dark one, with the theme read once at call time.
     */
    private Drawable createSelectBackground() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int radius = DensityUtils.dp2px(this, 26.0f);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius((float) radius);
        if (theme.isLightTheme())
            drawable.setColor(0xfff9f9f9);
        else
            drawable.setColor(0x1affffff);
        return drawable;
    }

    private void initPages() {
        // With no key the title starts as the selected-count format with 0; with a key it names
        // the target album.
        albumKey = getIntent().getStringExtra("key_album");
        if (TextUtils.isEmpty(albumKey)) {
            titleView.setText(getString(R.string.move_selected_format, 0));
        } else {
            titleView.setText(getString(R.string.move_to_album_format, albumKey));
        }
        selectionManager = new SelectionManager2();
        selectionManager.setSelectionMode(true);
        selectionManager.setListener(this);
        // Both pages share one empty GroupEntity and the same selection manager, so a pick made on
        // one tab is counted and marked on the other.
        GroupEntity entity = new GroupEntity();
        albumPage = new GroupGridPage2(this, selectionManager, entity, GalleryConfig.MEDIA_MODE_IMAGES);
        // Only the private page takes the list-versus-grid preference from AppSettings.
        boolean isBrowse = AppSettings.getInstance().isViewAsList();
        privatePage = new GroupBrowsePage(this, selectionManager, entity, GalleryConfig.MEDIA_MODE_IMAGES, isBrowse);
        // Index 0 is the album tab and index 1 the private tab; every getCurrentItem() == 1 test
        // in this class relies on this order.
        pages = new ArrayList<>(2);
        pages.add(albumPage);
        pages.add(privatePage);
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.main_tab_albums));
        titles.add(getString(R.string.main_tab_privacy));
        pagerAdapter = new TitledPagerAdapter(pages, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Re-runs onCountChanged with the current size so the title, buttons and
                // select-all check match the newly shown page before the visibility rule below
                // adjusts select-all.
                if (selectionManager != null && selectionManager.getSelected() != null) {
                    onCountChanged(selectionManager.getSelected().size());
                }
                // The select-all button only applies inside an opened private group
                if (position == 0) {
                    selectButton.setVisibility(View.GONE);
                } else if (position == 1) {
                    if (privatePage.isShowingSubList() && !selectionManager.getSelected().isEmpty()) {
                        selectButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * albumKey may be null or empty, which gives the default title and the runWithGroupCheck path.
     */
    public static void start(BaseActivity baseActivity, String albumKey) {
        Intent intent = new Intent(baseActivity, AddPrivacyActivity.class);
        intent.putExtra("key_album", albumKey);
        baseActivity.startActivity(intent);
    }

    private void setSelectedState(boolean selected) {
        selectButton.setSelected(selected);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Views are bound before initPages, which writes titleView and sets the pager adapter.
        // initIndicator runs last because its TabAdapter reads pagerAdapter for the tab count and
        // titles.
        super.initView(view, bundle);
        findViewById(R.id.preview_return).setOnClickListener(this);
        selectButton = findViewById(R.id.preview_select);
        selectButton.attachBackgroundView(findViewById(R.id.preview_select_background));
        selectButton.setOnClickListener(this);
        moreButton = findViewById(R.id.preview_more);
        moreButton.setOnClickListener(this);
        titleView = findViewById(R.id.preview_title);
        indicator = findViewById(R.id.preview_indicator);
        viewPager = findViewById(R.id.preview_view_pager);
        // Swiping between tabs is turned off, so taps on the tab titles are the only way to change
        // page.
        viewPager.setScrollEnabled(false);
        initPages();
        initIndicator();
    }

    @Override
    public View getAnchorView() {
        // Returns the item view from whichever page is showing images: the private page only while
        // its group content is open on tab 1, otherwise the album page. onImageChanged uses the
        // same test, so the index and the anchor come from the same page.
        if (viewPager.getCurrentItem() == 1 && privatePage.isShowingSubList()) {
            return privatePage.getCurrentItemView();
        } else {
            return albumPage.getCurrentItemView();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_add_layout;
    }

    /**
     * Nothing here shows select-all again until onCountChanged, onPageSelected or onGroupAdded
     * runs.
     */
    public void hideSelectButton() {
        selectButton.setVisibility(View.GONE);
    }

    /**
     * A count of 0 hides both buttons and restores the default title. Any other count shows it,
     * e.g. 3 selected gives move_selected_format with 3. Select-all is checked only when the count reaches the
     * page's item count and every item is selected. For example, 5 items with 5 selected that are
     * all contained gives checked.
     */
    @Override
    public void onCountChanged(int count) {
        if (count == 0) {
            if (TextUtils.isEmpty(albumKey)) {
                titleView.setText(getString(R.string.move_selected_format, count));
            } else {
                titleView.setText(getString(R.string.move_to_album_format, albumKey));
            }
            selectButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(R.string.move_selected_format, count));
            moreButton.setVisibility(View.VISIBLE);
            // On the album tab a non-zero count leaves select-all visibility unchanged, and
            // onPageSelected hides it there.
            if (viewPager.getCurrentItem() == 1 && privatePage.isShowingSubList()) {
                selectButton.setVisibility(View.VISIBLE);
            }

        }

        // Picks the list the select-all check is measured against. For example, on tab 1 at group
        // level with 2 selected and getSelectedItems4 holding 3, the test 2 >= 3 fails and the
        // button stays unchecked; a null list also gives unchecked.
        if (privatePage.isShowingSubList() && viewPager.getCurrentItem() == 1) {
            setSelectedState(count >= privatePage.getItemCount() && selectionManager.containsAllSelected(privatePage.getItems()));
            // The album page is reloaded in this branch and the private page in the last one, so
            // the page not in view also redraws its marks.
            albumPage.reloadAdapter();
        } else if (viewPager.getCurrentItem() == 1) {
            setSelectedState(privatePage.getSelectedItems4() != null && count >= privatePage.getSelectedItems4().size() && selectionManager.containsAllSelected(privatePage.getSelectedItems4()));
        } else {
            setSelectedState(count >= albumPage.itemCount() && selectionManager.containsAllSelected(albumPage.getItems()));
            if (privatePage.isShowingSubList()) {
                privatePage.refreshAdapter();
            }
        }
    }

    /**
     * Loads the new group into the private page and offers select-all straight away if anything is
     * already selected.
     */
    public void onGroupAdded(GroupEntity entity) {
        privatePage.loadGroup(entity);
        if (!selectionManager.getSelected().isEmpty()) {
            selectButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectionChanged() {
        // Both pages draw their marks from the shared manager, so both redraw on any selection
        // change.
        albumPage.reloadAdapter();
        privatePage.refreshAdapter();
    }

    public void onGroupRemoved(GroupEntity entity) {
        privatePage.enterGroup(entity);
    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        // Resets the title to its default form with 0 selected and clears the select-all check.
        if (TextUtils.isEmpty(albumKey)) {
            titleView.setText(getString(R.string.move_selected_format, 0));
        } else {
            titleView.setText(getString(R.string.move_to_album_format, albumKey));
        }
        selectButton.setSelected(false);
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the inherited preview layout, then to the private page on tab 1 (for
        // example to leave an open group), and only then closes the screen.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (viewPager.getCurrentItem() == 1 && privatePage != null && privatePage.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.preview_return) {
            onBackPressed();
        } else if (id == R.id.preview_select) {
            // Inside an open group the button toggles just that group's items: if all are selected
            // they are deselected, otherwise they are selected. It returns early, so the album
            // page is not reloaded on this path.
            if (privatePage.isShowingSubList() && viewPager.getCurrentItem() == 1) {
                selectionManager.setItemsSelected(privatePage.getItems(), !selectionManager.containsAllSelected(privatePage.getItems()));
                privatePage.refreshAdapter();
                return;
            } else if (viewPager.getCurrentItem() == 1 && selectionManager.containsAllSelected(privatePage.getSelectedItems4())) {
                selectionManager.clearSelection();
            } else if (viewPager.getCurrentItem() == 1 && !selectionManager.containsAllSelected(privatePage.getSelectedItems4())) {
                if (privatePage.getSelectedItems4() == null) {
                    ToastUtils.showTopToastRes(this, R.string.no_pictures);
                    return;
                }
                selectionManager.replaceSelected(privatePage.getSelectedItems4());
            } else if (selectionManager.containsAllSelected(albumPage.getItems())) {
                selectionManager.clearSelection();
            } else {
                selectionManager.replaceSelected(albumPage.getItems());
            }
            albumPage.reloadAdapter();
        } else if (id == R.id.preview_more) {

            // An empty selection only shows a toast. Otherwise the images go either through
            // runWithGroupCheck or, when a name is set, into that named group, and the callback
            // posts finish on the pager 100 ms later.
            if (selectionManager.getSelected().isEmpty()) {
                ToastUtil.show(this, getString(R.string.delete_no_photos));
            } else {
                if (TextUtils.isEmpty(albumKey)) {
                    runWithGroupCheck(selectionManager.getSelected(), () -> viewPager.postDelayed(this::finish, 100));
                } else {
                    addImagesToGroupByName(albumKey, selectionManager.getSelected(), true, () -> viewPager.postDelayed(this::finish, 100));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // pages is null if initView never ran. Each page is detached before the base teardown.
        if (pages != null) {
            for (Object page : pages) {
                ((BaseLoadPage) page).detachFrom();
            }
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        onStorageReady();
    }

    @Override
    public void onImageChanged(ImageEntity image) {
        // Stores the image's index in the inherited mode field, taken from the page chosen by the
        // same test as getAnchorView.
        if (viewPager.getCurrentItem() == 1 && privatePage.isShowingSubList()) {
            mode = privatePage.indexOf(image);
        } else {
            mode = albumPage.indexOf(image);
        }
    }

    private void initIndicator() {
        // The indicator gets the rounded track and a navigator whose tabs come from TabAdapter. It
        // is then bound to the pager so the highlight follows page changes.
        indicator.setBackground(createSelectBackground());
        IndicatorAdapter indicatorAdapter = new IndicatorAdapter(this);
        indicatorAdapter.setAdjustMode(true);
        indicatorAdapter.setAdapter(new TabAdapter(this));
        indicator.setNavigator(indicatorAdapter);
        MagicIndicatorHelper.bind(indicator, viewPager);
    }

    /**
     * Supplies one tab per pager page and reads the count and titles from the outer activity's
     * pagerAdapter, so it must not be used before initPages.
     */
    class TabAdapter extends NavigatorAdapter {
        final AddPrivacyActivity activity;

        TabAdapter(AddPrivacyActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.pagerAdapter.getCount();
        }

        @Override
        public PagerIndicator getIndicator(Context context) {
            BlockIndicator indicator = new BlockIndicator(context);
            // With 0 dp padding the block spans the full 44 dp height, and its 26 dp corners match
            // the track from createSelectBackground.
            float height = DensityUtils.dp2px(context, 44.0f);
            float padding = DensityUtils.dp2px(context, 0);
            indicator.setLineHeight(height - padding * 2);
            indicator.setXOffset(padding);
            indicator.setRoundRadius(DensityUtils.dp2px(context, 26));
            indicator.setYOffset(padding);
            indicator.setFillColor(ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? 0xffefefef : 0x4dffffff);
            return indicator;
        }

        @Override
        public PagerTitleView getTitleView(Context context, int i) {
            TabTitleView tabView = new TabTitleView(context);
            CharSequence title = activity.pagerAdapter.getPageTitle(i);
            if (title != null) {
                tabView.setTitle(title.toString());
            }
            tabView.applyDefaultStyle();

            tabView.setTitleTextSize(DensityUtils.dipToPx(context, 14));
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            tabView.setSelectedColor(theme.getThemeColor());
            tabView.setNormalColor(theme.isLightTheme() ? 0xff000000 : 0xffffffff);
            // A tap moves the pager to tab i, the only way to switch tabs because swiping is
            // disabled.
            tabView.setOnClickListener(view -> activity.viewPager.setCurrentItem(i));
            return tabView;
        }
    }

}
