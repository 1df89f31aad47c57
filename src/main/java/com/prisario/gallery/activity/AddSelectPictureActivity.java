/*
 * Lets the user pick images on an album grid tab or a private-group browser tab and move them into
 * a group passed in by the caller. The target GroupEntity and a media type come from the intent.
 * Both pages are built on them and on one SelectionManager2 that starts in selection mode, and
 * this activity listens to that manager. Each count change rewrites the title, shows or hides the
 * select-all and move buttons, and redraws the page not in view. The move button hands the
 * selection and the group to ImageActions.moveImagesToAlbum.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.gallery.adapter.TitledPagerAdapter;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.magicindicator.MagicIndicator;
import com.prisario.gallery.view.viewpager.MyViewPager;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.ToastUtils;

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

public class AddSelectPictureActivity extends BasePreviewActivity implements View.OnClickListener, SelectionManager2.SelectionListener {
    private MyViewPager viewPager;
    private TitledPagerAdapter pagerAdapter;
    private TextView titleView;
    private MagicIndicator indicator;
    private ColorImageView selectButton;
    private View moreButton;
    private List pages;
    private SelectionManager2 selectionManager;
    private GroupGridPage2 albumPage;
    private GroupBrowsePage privatePage;
    /**
     * Target group parcelled under "group_entity". It is also the group both pages are built on,
     * and its bucket name forms the default title.
     */
    private GroupEntity group;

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
        // The title is set only when a group arrived. The data type falls back to
        // GalleryConfig.MEDIA_MODE_IMAGES when the extra is absent.
        group = getIntent().getParcelableExtra("group_entity");
        if (group != null) {
            titleView.setText(getString(R.string.move_to_album_format, group.getBucketName()));
        }
        int dataType = getIntent().getIntExtra("data_type", GalleryConfig.MEDIA_MODE_IMAGES);
        selectionManager = new SelectionManager2();
        selectionManager.setSelectionMode(true);
        selectionManager.setListener(this);
        // Both pages share the target group, the data type and the selection manager, so a pick on
        // one tab counts on the other.
        albumPage = new GroupGridPage2(this, selectionManager, group, dataType);
        boolean isBrowse = AppSettings.getInstance().isViewAsList();
        privatePage = new GroupBrowsePage(this, selectionManager, group, dataType, isBrowse);
        // Index 0 is the album tab and 1 the private tab; the getCurrentItem() == 1 tests below
        // depend on this order.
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
                // Selecting a page only re-runs onCountChanged here, so select-all visibility then
                // follows the count alone.
                if (selectionManager != null && selectionManager.getSelected() != null) {
                    onCountChanged(selectionManager.getSelected().size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * type is sent as "data_type" and chooses the media both pages load.
     */
    public static void start(BaseActivity baseActivity, GroupEntity group, int type) {
        Intent intent = new Intent(baseActivity, AddSelectPictureActivity.class);
        intent.putExtra("group_entity", group);
        intent.putExtra("data_type", type);
        baseActivity.startActivity(intent);
    }

    private void setSelectedState(boolean selected) {
        selectButton.setSelected(selected);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Views are bound before initPages writes the title and sets the adapter. initIndicator
        // comes last because TabAdapter reads pagerAdapter.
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
        // Swiping is off; tab taps in TabAdapter change the page.
        viewPager.setScrollEnabled(false);
        initPages();
        initIndicator();
    }

    @Override
    public View getAnchorView() {
        // The private page supplies the anchor only while its group content is open on tab 1;
        // onImageChanged applies the same test.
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


    public void onGroupAdded(GroupEntity entity) {
        // The new group is loaded straight into the private page, and select-all visibility is
        // left to onCountChanged.
        privatePage.loadGroup(entity);
    }

    public void onGroupRemoved(GroupEntity entity) {
        privatePage.enterGroup(entity);
    }

    /**
     * Zero allows two title lines for the album name. Any other count uses one line, e.g. 4 gives
     * move_selected_format with 4. Select-all is checked only when the count reaches the page's size and every
     * item is selected.
     */
    @Override
    public void onCountChanged(int count) {
        if (count == 0) {
            titleView.setMaxLines(2);
            titleView.setText(getString(R.string.move_to_album_format, group.getBucketName()));
            selectButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else {
            titleView.setMaxLines(1);
            titleView.setText(getString(R.string.move_selected_format, count));
            // Here any non-zero count shows select-all on every tab and at every group level.
            selectButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        }

        // Example: on the album tab with 5 selected and itemCount 5, the button is checked only if
        // containsAllSelected also holds for albumPage's items; a reload of the page not in view
        // follows.
        if (privatePage.isShowingSubList() && viewPager.getCurrentItem() == 1) {
            setSelectedState(count >= privatePage.getItemCount() && selectionManager.containsAllSelected(privatePage.getItems()));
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

    @Override
    public void onSelectionChanged() {
        // Both pages read marks from the shared manager and so redraw together.
        albumPage.reloadAdapter();
        privatePage.refreshAdapter();
    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        // Returns the title to the album name and clears the select-all check. The max-lines
        // setting stays as the last count change left it.
        titleView.setText(getString(R.string.move_to_album_format, group.getBucketName()));
        selectButton.setSelected(false);
    }


    @Override
    public void onBackPressed() {
        // Back goes to the preview layout first, then to the private page on tab 1, and only then
        // closes the screen.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (viewPager.getCurrentItem() == 1 && privatePage != null && privatePage.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.preview_return) {
            onBackPressed();
        } else if (id == R.id.preview_select) {
            // Inside an open group the button toggles that group's items and returns early,
            // without reloading the album page.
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

            // An empty selection only shows a toast. Otherwise the selected images and the target
            // group go to moveImagesToAlbum, and this screen does not finish itself.
            if (selectionManager.getSelected().isEmpty()) {
                ToastUtil.show(this, getString(R.string.delete_no_photos));
            } else {
                ImageActions.moveImagesToAlbum(this, selectionManager.getSelected(), group);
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

    @Override
    public void onImageChanged(ImageEntity image) {
        // Stores the image's index in the inherited mode field, taken from the page chosen by the
        // getAnchorView test.
        if (viewPager.getCurrentItem() == 1 && privatePage.isShowingSubList()) {
            mode = privatePage.indexOf(image);
        } else {
            mode = albumPage.indexOf(image);
        }
    }

    private void initIndicator() {
        // Adds the rounded track and the TabAdapter tabs, then binds the indicator to the pager.
        indicator.setBackground(createSelectBackground());
        IndicatorAdapter indicatorAdapter = new IndicatorAdapter(this);
        indicatorAdapter.setAdjustMode(true);
        indicatorAdapter.setAdapter(new TabAdapter(this));
        indicator.setNavigator(indicatorAdapter);
        MagicIndicatorHelper.bind(indicator, viewPager);
    }

    /**
     * Builds one tab per pager page from pagerAdapter, so it depends on initPages having run.
     */
    class TabAdapter extends NavigatorAdapter {
        final AddSelectPictureActivity activity;

        TabAdapter(AddSelectPictureActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.pagerAdapter.getCount();
        }

        @Override
        public PagerIndicator getIndicator(Context context) {
            BlockIndicator indicator = new BlockIndicator(context);
            // With 0 dp padding the block fills the 44 dp height; its 26 dp corners match the
            // track drawable.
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
            // A tap moves the pager to tab i, the only tab switch while swiping is off.
            tabView.setOnClickListener(view -> activity.viewPager.setCurrentItem(i));
            return tabView;
        }
    }

}
