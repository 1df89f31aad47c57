/*
 * Lets the user pick photos from an all-photos grid or from an album's grid and hands them to a
 * photo editor, or, in type 5, sends a single photo straight to the editor. The static start
 * methods pass the preselected list through TempDataHolder, and onPreCreate reads it along with
 * the type extra before initView builds the tabs, grids and selected strip. One ImageList is
 * shared by every adapter and reports each size change to onSizeChanged, which redraws the count,
 * the create button and all lists. LoadAllTask and LoadGroupTask read albums off the UI thread and
 * post results back through the package-level static helpers.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import app.common.FileUtil;
import app.common.GalleryConfig;
import app.common.ImageActions;

import app.gallery.AlbumHelper;
import app.gallery.DeviceUtil;
import app.gallery.ImageList;
import app.gallery.Settings2;

import app.gallery.adapter.CollageSelectAdapter;
import app.gallery.adapter.GroupListAdapter;
import app.gallery.picker.ImageGridAdapter;
import app.gallery.adapter.TabPagerAdapter;

import app.gallery2.PhotoEditorLauncher;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.ItemDragCallback;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.prisario.gallery.view.viewpager.PhotoPicker;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import executor.BackgroundExecutor;

import theme.ThemeManager;

import skin.ThemeBackgroundProvider;

import app.check.ImageChecker;

import drawable.LoadingDrawable;

import util.DensityUtils;
import util.ScreenUtils;
import util.ToastUtil;
import util.TempDataHolder;

import java.util.ArrayList;
import java.util.List;

public class CollageSelectActivity extends BaseActivity implements View.OnClickListener, ImageList.SizeListener {
    private GalleryRecyclerView allImagesView;
    private GalleryRecyclerView groupImagesView;
    /**
     * The two grids and the selected strip all wrap this one instance, so a change made through
     * any of them shows in the others once onSizeChanged refreshes them.
     */
    private ImageList selection;
    private ImageGridAdapter allAdapter;
    private ImageGridAdapter groupImagesAdapter;
    /**
     * Full photo list, taken from TempDataHolder or, when that is null or empty, filled once from
     * LoadAllTask's result.
     */
    private List<ImageEntity> allImages;
    /**
     * Photos to preselect, read in onPreCreate and applied once by restoreSelection.
     */
    private List<ImageEntity> selectedImages;
    // 1 collage, 2 freestyle, 3 stitch, 4 multi-fit, 5 pick a single photo to edit
    private int type;
    private CollageSelectAdapter selectedAdapter;
    private PhotoPicker photoPicker;
    private GroupListAdapter groupAdapter;
    private TextView countText;
    private TextView createButton;
    private TextView titleText;
    private View loadingView;
    private AppCompatImageView doneButton;
    private View groupListLayout;
    private ViewPager viewPager;
    private RecyclerView selectedView;
    private LoadingDrawable loadingDrawable;
    /**
     * Album last chosen in selectGroup. LoadGroupTask reads it on the background thread through
     * getCurrentGroup, and showGroupImages and onBackPressed use its bucket name as the title.
     */
    private GroupEntity currentGroup;
    /**
     * Each task object is reused for every run, so its work reflects the activity's fields when it
     * runs rather than when it was queued.
     */
    private final Runnable loadGroupTask = new LoadGroupTask(this);
    private final Runnable loadAllTask = new LoadAllTask(this);
    // set once the editor saved its result, so returning from it closes this screen
    private static boolean collageSaved;

    /**
     * Carries background results to the UI thread. groups is always filled, while images is filled
     * only when the activity had no photo list yet.
     */
    static class LoadResult {
        List<GroupEntity> groups;
        List<ImageEntity> images;
    }

    /**
     * Passed to the editor with the chosen photos. It holds no state, so writeToParcel writes
     * nothing and createFromParcel builds an empty copy. A save reaches this screen only through
     * the static collageSaved flag, which onActivityResult checks.
     */
    public static class CollageListener implements IPhotoSaveListener {
        public CollageListener() {
        }

        @Override
        public void onPhotoSaved(List paths) {
            collageSaved = true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        protected CollageListener(Parcel in) {
        }

        public static final Parcelable.Creator<CollageListener> CREATOR = new Parcelable.Creator<CollageListener>() {
            @Override
            public CollageListener createFromParcel(Parcel source) {
                return new CollageListener(source);
            }

            @Override
            public CollageListener[] newArray(int size) {
                return new CollageListener[size];
            }
        };
    }

    /**
     * The package-level static accessors below give LoadAllTask and LoadGroupTask access to
     * private fields and methods of the activity.
     */
    static List<ImageEntity> getAllImages(CollageSelectActivity activity) {
        return activity.allImages;
    }

    static GroupEntity getCurrentGroup(CollageSelectActivity activity) {
        return activity.currentGroup;
    }

    static void onGroupImagesLoaded(CollageSelectActivity activity, List<ImageEntity> images) {
        activity.showGroupImages(images);
    }

    static void onLoadResult(CollageSelectActivity activity, LoadResult result) {
        activity.applyLoadResult(result);
    }

    /**
     * Clears the preselected list and opens type 5, where selectImage sends the photo to the
     * editor instead of adding it; the result comes back under request code 2.
     */
    public static void startEmpty(Activity activity) {
        TempDataHolder.put("selected_images_data", new ArrayList<>());
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 5);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Callers hand over the preselected photos through TempDataHolder rather than the intent;
     * onPreCreate reads them back under the same key.
     */
    public static void startFreestyle(Activity activity, List<ImageEntity> images) {
        TempDataHolder.put("selected_images_data", images);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 2);
        activity.startActivityForResult(intent, 2);
    }

    public static void startCollage(Activity activity, List<ImageEntity> images) {
        TempDataHolder.put("selected_images_data", images);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Type 5 skips every check below and opens the editor at once. SVG paths are dropped with a
     * toast, and photos that ImageChecker rejects are dropped with no toast here.
     */
    public void selectImage(final ImageEntity image) {
        if (type == 5) {
            ImageActions.editPhoto(this, image);
            return;
        }
        if (FileUtil.isSvgPath(image.getPath())) {
            ToastUtil.showToast(this, ResourceIds3.unsupported_image);
            return;
        }

        if (!ImageChecker.isAllowed(this, image)) {
            return;
        }

        // Only type 4 toggles: a photo already chosen is removed by its index, and every other
        // case goes to the cap check and add.
        if (type == 4 && selection.contains(image)) {
            int index = selection.getEntities().indexOf(image);
            selection.removeAt(index);
        } else {
            // The cap is 18 for collage and 9 for every other type. With 9 chosen in stitch mode,
            // a tenth pick shows the limit toast and adds nothing.
            int maxCount = (type == 1) ? 18 : 9;
            if (selection.getEntities().size() >= maxCount) {
                String message = String.format(getString(ResourceIds3.select_max_count), (type == 1) ? 18 : 9);
                ToastUtil.showToast(this, message);
                return;
            }

            selection.add(image);
        }
        // Scrolls the selected strip to its end so the newest thumbnail comes into view.
        selectedView.smoothScrollToPosition(selectedAdapter.getItemCount());
    }

    /**
     * Applies the preselected photos up to the cap, then shows any photo list already held and
     * starts LoadAllTask, which fills the albums and, if needed, the full list.
     */
    public void restoreSelection() {
        int maxCount = (type == 1) ? 18 : 9;
        if (selectedImages != null) {
            for (ImageEntity image : selectedImages) {
                if (FileUtil.isSvgPath(image.getPath())) {
                    ToastUtil.showToast(this, ResourceIds3.unsupported_image);
                    continue;
                }

                // With 20 preselected photos in collage mode, photos that pass the checks are
                // added until 18 are held. The next photo met at the cap shows one toast and ends
                // the loop, so the rest are skipped silently.
                if (selection.getEntities().size() < maxCount) {
                    if (ImageChecker.isAllowed(this, image)) {
                        selection.add(image);
                    }
                } else {
                    ToastUtil.showToast(this, String.format(getString(ResourceIds3.select_max_count), maxCount));
                    break;
                }
            }
        }
        if (allImages != null) {
            allAdapter.setData(allImages);
        }
        // Runs even when allImages was supplied, because the album list only ever comes from this
        // task.
        BackgroundExecutor.getInstance().execute(loadAllTask);
    }

    /**
     * Shows the photo at index in the full-screen picker and reveals the toolbar button that
     * selects it; onBackPressed hides that button again.
     */
    public void showPreview(List<ImageEntity> images, int index) {
        photoPicker.setImages(images, index);
        doneButton.setVisibility(View.VISIBLE);
    }

    public boolean isSelectMode() {
        return type != 4;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Resets the static flag, which otherwise keeps a value set on an earlier visit to this
        // screen.
        collageSaved = false;
        // The selection and its listener must exist before the adapters that wrap it are built
        // below.
        selection = new ImageList();
        selection.setListener(this);

        TranslucentBarLinearLayout barView = findViewById(ResourceIds2.translucent_layout);
        if (barView != null) {
            // Translucent bars are used only on phones outside fullscreen mode.
            barView.setTranslucent(!DeviceUtil.isTablet() && !isFullscreenMode());
        }
        CustomToolbarLayout toolbarLayout = findViewById(ResourceIds2.toolbar_layout);
        toolbarLayout.setTitle(this, "");

        View toolbar = getLayoutInflater().inflate(ResourceIdsLarge.collage_select_title, null);
        // Fills the toolbar and pins the custom title bar to its bottom.
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        toolbarLayout.addView(toolbar, params);

        titleText = toolbar.findViewById(ResourceIds2.toolbar_title);
        titleText.setText(ResourceIds3.select_photos);

        doneButton = toolbar.findViewById(ResourceIds2.preview_select);
        doneButton.setOnClickListener(this);
        // In type 5 the toolbar button shows an edit icon and the selected strip is hidden, since
        // selectImage collects nothing in that mode.
        if (type == 5) {
            doneButton.setImageResource(ResourceIds.select_edit_icon);
            findViewById(ResourceIds2.selected_layout).setVisibility(View.GONE);
        }

        // Both photo grids use 6 columns on large screens and 4 otherwise.
        int spanCount = ScreenUtils.isLargeScreen(this) ? 6 : 4;
        allImagesView = new GalleryRecyclerView(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        allImagesView.setLayoutManager(layoutManager);
        allImagesView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 1.0F)));
        allAdapter = new ImageGridAdapter(this, selection);
        allImagesView.setAdapter(allAdapter);

        GalleryRecyclerView groupListView = new GalleryRecyclerView(this);
        // Drag-select is turned off for the album list.
        groupListView.setDragSelectEnabled(false);
        groupListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        groupAdapter = new GroupListAdapter(this);
        groupListView.setAdapter(groupAdapter);

        viewPager = findViewById(ResourceIds2.view_pager);
        // Tab 0 is the full grid and tab 1 the album list; getAnchorView and onImageChanged rely
        // on this order when they read getCurrentItem.
        List<View> tabViews = new ArrayList<>();
        tabViews.add(allImagesView);
        tabViews.add(groupListView);

        List<String> titles = new ArrayList<>();
        titles.add(getString(ResourceIds3.all_photos));
        titles.add(getString(ResourceIds3.albums));
        TabPagerAdapter adapter = new TabPagerAdapter(tabViews, titles);
        viewPager.setAdapter(adapter);

        PagerSlidingTabStrip slidingTabStrip = findViewById(ResourceIds2.tab_strip);
        ThemeBackgroundProvider theme = (ThemeBackgroundProvider) ThemeManager.getInstance().getTheme();
        slidingTabStrip.setColors(theme.getTabSelectedColor(), theme.getTabColor());
        slidingTabStrip.setIndicatorColor(theme.getTabSelectedColor());
        slidingTabStrip.setViewPager(viewPager);

        // Grid for one album. showGroupImages shows it over the tabs and onBackPressed hides it.
        groupListLayout = findViewById(ResourceIds2.group_images_layout);
        groupImagesView = findViewById(ResourceIds2.group_images_recycler);
        GridLayoutManager manager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        groupImagesView.setLayoutManager(manager);
        groupImagesView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 1.0F)));
        groupImagesAdapter = new ImageGridAdapter(this, selection);
        groupImagesView.setAdapter(groupImagesAdapter);

        selectedView = findViewById(ResourceIds2.selected_recycler);
        selectedView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new CollageSelectAdapter(this, selection);
        selectedView.setAdapter(selectedAdapter);

        loadingView = findViewById(ResourceIds2.loading_view);
        loadingDrawable = new LoadingDrawable();
        loadingView.setBackground(loadingDrawable);
        // The spinner runs until applyLoadResult hides it.
        loadingView.setVisibility(View.VISIBLE);
        loadingDrawable.start();

        // lets the user reorder the selected photos by dragging
        ItemDragCallback callback = new ItemDragCallback((oldPosition, newPosition) -> this.selection.move(oldPosition, newPosition));
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(selectedView);

        countText = findViewById(ResourceIds2.selected_count);
        int maxCount = type == 1 ? 18 : 9;
        // Starts at 0 of the cap; onSizeChanged rewrites it on each change.
        countText.setText(String.format(getString(ResourceIds3.selected_of_max_format), 0, maxCount));

        createButton = findViewById(ResourceIds2.create_button);
        createButton.setOnClickListener(this);

        findViewById(ResourceIds2.clear_button).setOnClickListener(this);
        photoPicker = new PhotoPicker(this);
        // Runs last because adding photos fires onSizeChanged, which needs countText, createButton
        // and every adapter already set.
        restoreSelection();
    }

    @Override
    public View getAnchorView() {
        // Returns the grid cell at position mode in whichever grid viewPager.getCurrentItem() selects. Returns
        // null when mode is negative or that cell is not bound, for example when it has scrolled
        // off screen.
        if (mode >= 0) {
            if (viewPager.getCurrentItem() == 0) {
                RecyclerView.ViewHolder holder = allImagesView.findViewHolderForAdapterPosition(mode);
                if (holder != null) {
                    return holder.itemView;
                }
            } else {
                if (groupImagesView != null) {
                    RecyclerView.ViewHolder holder = groupImagesView.findViewHolderForAdapterPosition(mode);
                    if (holder != null) {
                        return holder.itemView;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_collage_select;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Runs before initView, which depends on type and on both lists. A missing extra falls
        // back to type 1.
        type = getIntent().getIntExtra("type", 1);
        // Either list may be null; restoreSelection and applyLoadResult check for that.
        allImages = (List<ImageEntity>) TempDataHolder.get("all_images_data", false);
        selectedImages = (List<ImageEntity>) TempDataHolder.get("selected_images_data", false);
        return super.onPreCreate(savedInstanceState);
    }

    public void showTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void selectGroup(GroupEntity group) {
        // Null is ignored. Otherwise the group is stored before the task is queued, because
        // LoadGroupTask reads it only when it runs.
        if (group == null) {
            return;
        }
        currentGroup = group;
        BackgroundExecutor.getInstance().execute(loadGroupTask);
    }

    private void showGroupImages(List<ImageEntity> images) {
        groupImagesAdapter.setData(images);
        // Reveals the album grid. Posting the scroll lets it run after the new data is laid out,
        // landing on the last photo when bottomToTop is set and on the first otherwise.
        if (groupListLayout.getVisibility() != View.VISIBLE) {
            groupListLayout.setVisibility(View.VISIBLE);
        }
        groupImagesView.post(() -> groupImagesView.scrollToPosition(GalleryConfig.bottomToTop ? groupImagesAdapter.getItemCount() - 1 : 0));
        showTitle(currentGroup.getBucketName());
    }

    /**
     * Always replaces the album list. The full list is taken from the result only while none is
     * held, so a list passed in by the caller is kept. The loading view is hidden even when result
     * is null.
     */
    private void applyLoadResult(LoadResult result) {
        if (result != null) {
            groupAdapter.setData(result.groups);
            if (result.images != null && (allImages == null || allImages.isEmpty())) {
                allImages = result.images;
                allAdapter.setData(allImages);
                allImagesView.post(() -> {
                    allImagesView.scrollToPosition(GalleryConfig.bottomToTop ? allAdapter.getItemCount() - 1 : 0);
                    allImagesView.setVisibility(View.VISIBLE);
                });
            }
        }
        loadingView.setVisibility(View.GONE);
        loadingDrawable.stop();
    }

    @Override
    public void onSizeChanged(int size) {
        // Reads the count from selection rather than from the argument. With 3 photos in collage
        // mode the format receives 3 and 18. An empty selection gets the disabled background;
        // otherwise the normal one is tinted.
        int maxCount = type == 1 ? 18 : 9;
        countText.setText(String.format(getString(ResourceIds3.selected_of_max_format), selection.getEntities().size(), maxCount));
        if (selection.getEntities().isEmpty()) {
            Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, ResourceIds.create_button_disabled_bg);
            createButton.setBackground(drawable);
        } else {
            Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, ResourceIds.create_button_bg);
            // LightingColorFilter multiplies the drawable's colors by the theme's primary color
            // and adds 1, tinting the button.
            drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTheme().getPrimaryColor(), 1));
            createButton.setBackground(drawable);
        }
        // All three lists redraw so check marks and the strip match the new selection.
        allAdapter.refresh();
        groupImagesAdapter.refresh();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isFullscreenMode() {
        return Settings2.fullscreenEnabled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen once an editor opened with request code 2 has saved, or when request
        // code 3 returns RESULT_OK.
        if ((collageSaved && requestCode == 2) || (requestCode == 3 && resultCode == RESULT_OK)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the preview and restores the title that fits the grid underneath. Next
        // it closes the album grid, and only then does it leave the screen.
        if (photoPicker.isShowing()) {
            photoPicker.hide();
            doneButton.setVisibility(View.INVISIBLE);

            if (groupListLayout.isShown()) {
                showTitle(currentGroup.getBucketName());
            } else {
                showTitle(getString(ResourceIds3.select_photos));
            }
            return;
        }

        if (groupListLayout.isShown()) {
            groupListLayout.setVisibility(View.GONE);
            showTitle(getString(ResourceIds3.select_photos));
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.clear_button) {
            // Clearing an empty selection is skipped.
            if (!selection.getEntities().isEmpty()) {
                selection.clear();
            }
        } else if (id == ResourceIds2.create_button) {
            if (!selection.getEntities().isEmpty()) {
                // Only entries that are images of a supported size are passed on. If none pass,
                // the chosen editor still opens with an empty list.
                ArrayList<ImageEntity> selectedItems = new ArrayList<>();
                for (ImageEntity image : selection.getEntities()) {
                    if (image.isImage() && FileUtil.isSizeSupported(image)) {
                        selectedItems.add(image);
                    }
                }

                // The same value 2 that onActivityResult checks as requestCode together with
                // collageSaved.
                int targetFragment = 2;
                if (type == 1) {
                    PhotoEditorLauncher.openCollage(this, targetFragment,
                            new CollageParams().setPhotos(selectedItems).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (type == 2) {
                    PhotoEditorLauncher.openFreestyle(this, targetFragment,
                            new FreestyleParams().setPhotos(selectedItems).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (type == 3) {
                    PhotoEditorLauncher.openStitch(this, targetFragment,
                            new StitchParams().setPhotos(selectedItems).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (type == 4) {
                    PhotoEditorLauncher.openMultiFit(this, targetFragment,
                            new MultiFitParams().setPhotos(selectedItems).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                }
            }
        } else if (id == ResourceIds2.preview_select) {
            // Adds the photo shown in the preview. At the cap the toast appears here and
            // selectImage is not called.
            int maxCount = type == 1 ? 18 : 9;
            if (selection.getEntities().size() >= maxCount) {
                String message = String.format(getString(ResourceIds3.select_max_count), type == 1 ? 18 : 9);
                ToastUtil.showToast(this, message);
                return;
            }
            selectImage(photoPicker.getCurrentImage());
        }
    }

    @Override
    public void onImageChanged(ImageEntity image) {
        // Stores the previewed photo's position in the visible grid as mode, which getAnchorView
        // reads, and scrolls there so that cell gets bound. A photo not found in that grid leaves
        // mode negative and nothing scrolls.
        if (viewPager.getCurrentItem() == 0) {
            mode = allAdapter.indexOf(image);
            if (mode < 0) {
                return;
            }
            allImagesView.scrollToPosition(mode);
        } else {
            mode = groupImagesAdapter.indexOf(image);
            if (mode < 0) {
                return;
            }
            groupImagesView.scrollToPosition(mode);
        }
    }
}
