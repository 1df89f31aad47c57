/*
 * Shows groups of similar photos in a grid with a full-width header per group, and lets the user
 * act on the photos they select. initView takes the groups from TempDataHolder, finishing if none
 * are there, builds the views and calls setupRecyclerView, which hands run() to a background
 * executor. run() drops unusable images and empty groups, numbers the group titles, stores the
 * list again and posts refreshData to the UI thread, where updateGroups feeds the adapter. The
 * groups list is shared between that background pass and the UI thread. Selection callbacks from
 * the adapter's selector keep the count text, the select-all toggle and allFavorite current, and a
 * DataRefreshEvent reruns the background pass.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lb.library.CollectionUtils;
import app.gallery.SelectionManager2;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import menu.DismissCallback;
import menu.MenuItem2;
import menu.ItemPopupMenu;

import app.common.GalleryConfig;
import app.gallery.GridSettings;
import util.TempDataHolder;
import app.common.ImageActions;

import app.dialog.MessageDialog;

import event.DataRefreshEvent;

import executor.BackgroundExecutor;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import adapters.GroupAdapter;

import app.common.FileUtil;
import util.ToastUtil;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Similar-photo groups reach this screen through TempDataHolder under "group_entity", not through the
 * Intent. The background pass in run() prunes and retitles them, then refreshes the UI on the main
 * thread.
 */
public class SimilarPhotoActivity extends BasePreviewActivity implements DismissCallback.MenuClickListener, View.OnClickListener, Runnable, SelectionManager2.SelectionListener {

    /**
     * Created once in setupRecyclerView; its selector holds the selection that every action and
     * menu here reads.
     */
    private GroupAdapter adapter;
    /**
     * A copy of the stored list; run() edits it in place off the main thread and updateGroups
     * hands this same list to the adapter.
     */
    private List groups;
    private SlidingSelectLayout selectLayout;
    private ViewFlipper viewFlipper;
    private TextView countText;
    private ColorImageView selectAllView;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private View emptyView;
    private LottieAnimationView loadingView;
    /**
     * Set in setupRecyclerView so that only the first updateGroups scrolls to the start; later
     * refreshes only attach the empty view.
     */
    private boolean firstLoad;
    /**
     * Cached from the selector; it picks the add or cancel favorite menu entry and, negated, the
     * state passed to setFavorite.
     */
    private boolean allFavorite;

    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        // With 4 columns, a header position gets span 4 and each photo gets span 1, so a group's
        // photos fill the rows under a full-width header.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Group headers take the whole row
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        // The adapter and its selection listener are created only when none exists, so the
        // listener is not registered twice.
        if (adapter == null) {
            adapter = new GroupAdapter(this);
            adapter.setupSlidingSelect(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().addListener(this);
        }
        // The header decoration takes the adapter, so it is added only after the adapter exists.
        recyclerView.addItemDecoration(new HeaderItemDecoration(this, adapter));
        // Set before the background pass starts, so the refresh that the pass posts still sees it
        // as true.
        firstLoad = true;
        BackgroundExecutor.getInstance().execute(this);
    }

    private void exitActivity(View v) {
        finish();
    }

    /**
     * Callback given to ImageActions.delete by the cancel_select button; only a true result clears
     * the selection.
     */
    private void onSelectAllResult(boolean complete) {
        if (complete) {
            adapter.getSelector().clearSelection();
        }
    }

    private void scrollToStart() {
        // With GalleryConfig.bottomToTop it scrolls to the last position, e.g. 25 items gives
        // position 24; otherwise it scrolls to 0.
        recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? adapter.getItemCount() - 1 : 0);
        recyclerView.setEmptyView(emptyView);
    }

    public void refreshData() {
        updateGroups(groups);
    }

    /**
     * Any non-empty data puts the adapter in select mode and empty data takes it out, so select
     * mode is on exactly while groups remain.
     */
    private void updateGroups(List data) {
        adapter.setData(data);
        if (data.isEmpty() && adapter.getSelector().isSelectMode()) {
            adapter.exitSelectMode();
        } else if (!data.isEmpty() && !adapter.getSelector().isSelectMode()) {
            adapter.enterSelectMode();
        }
        // The first result scrolls after a 300 ms delay and attaches the empty view there; later
        // results attach it at once.
        if (firstLoad) {
            firstLoad = false;
            recyclerView.postDelayed(this::scrollToStart, 300);
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        countText.setText(getString(ResourceIds3.selected_count, adapter.getSelector().getSelectedItems().size()));
        // The loading animation started in initView stops here, after the first data arrives.
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * initView reads the same key and finishes if nothing is stored there.
     */
    public static void start(Context context, List groups) {
        Intent intent = new Intent(context, SimilarPhotoActivity.class);
        // Stored before startActivity so the list is already there when the new screen's initView
        // reads it.
        TempDataHolder.put("group_entity", groups);
        context.startActivity(intent);
    }

    private void setSelectAllState(boolean selected) {
        selectAllView.setSelected(selected);
    }

    private void resetSelection() {
        countText.setText(getString(ResourceIds3.selected_count, 0));
        selectAllView.setSelected(false);
    }

    @Override
    public void onMenuItemClick(MenuItem2 menu, View view) {
        // Each action gets a new ArrayList built from the selection, except share, which passes
        // the adapter's full image list together with the selector.
        List images = new ArrayList<>(adapter.getSelector().getSelectedItems());
        if (menu.getTitleId() == ResourceIds3.move_to) {
            MoveToAlbumActivity.launch(this, images, false);
        } else if (menu.getTitleId() == ResourceIds3.copy_to) {
            MoveToAlbumActivity.launch(this, images, true);
        } else if (menu.getTitleId() == ResourceIds3.add_favorite || menu.getTitleId() == ResourceIds3.cancel_favorite) {
            // Both favorite entries share this branch: if every selected image is already a
            // favorite they are all unfavorited, otherwise they are all favorited.
            ImageActions.setFavorite(this, images, !allFavorite);
        } else if (menu.getTitleId() == ResourceIds3.delete) {
            ImageActions.deleteImages(this, images, null);
        } else if (menu.getTitleId() == ResourceIds3.share) {
            CustomShareActivity.start(this, adapter.getImages(), adapter.getSelector());
        } else if (menu.getTitleId() == ResourceIds3.details) {
            DetailActivity.startPreviewList(this, images);
        }
    }

    @Override
    public void onSelectionChanged() {
        adapter.notifySelectionCleared();
    }

    @Override
    public void onCountChanged(int selectedCount) {
        countText.setText(getString(ResourceIds3.selected_count, selectedCount));
        // The select-all toggle is checked only when the counts match, e.g. 6 of 6 checks it and 5
        // of 6 clears it; 0 of 0 also checks it.
        setSelectAllState(selectedCount == adapter.getSelectableCount());
        allFavorite = adapter.getSelector().isAllFavorite();
    }

    @Override
    public void onSelectionModeChanged(boolean selectable) {
        // Child 1 is shown in select mode and child 0 otherwise; each switch resets the count to 0
        // and clears select-all.
        viewFlipper.setDisplayedChild(selectable ? 1 : 0);
        resetSelection();
    }

    @Override
    public List getHiddenList() {
        // Menu order is move, copy, a favorite toggle, delete only when something is selected,
        // then share and details; e.g. three selected favorites give cancel_favorite.
        List selection = adapter.getSelector().getSelectedItems();
        List menuList = new ArrayList<>();
        menuList.add(MenuItem2.create(ResourceIds3.move_to));
        menuList.add(MenuItem2.create(ResourceIds3.copy_to));
        menuList.add(MenuItem2.create(allFavorite ? ResourceIds3.cancel_favorite : ResourceIds3.add_favorite));
        if (!CollectionUtils.isEmpty(selection)) {
            menuList.add(MenuItem2.create(ResourceIds3.delete));
        }
        menuList.add(MenuItem2.create(ResourceIds3.share));
        menuList.add(MenuItem2.create(ResourceIds3.details));
        return menuList;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        // The null checks let the event be handled without an adapter or selector; the background
        // pass is queued either way.
        if (adapter != null) {
            if (adapter.getSelector() != null) {
                allFavorite = adapter.getSelector().isAllFavorite();
            }
        }
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Null ends the activity before any view is bound.
        List data = (List) TempDataHolder.get("group_entity", false);
        if (data == null) {
            finish();
            return;
        }
        // The outer list is copied, so removing a group in run() leaves the stored list alone, but
        // removing an image changes the same group objects.
        groups = new ArrayList<>(data);
        viewFlipper = (ViewFlipper) findViewById(ResourceIds2.view_flipper);
        findViewById(ResourceIds2.toolbar_back).setOnClickListener(this);
        ((TextView) findViewById(ResourceIds2.toolbar_title)).setText(ResourceIds3.similar);
        selectAllView = (ColorImageView) findViewById(ResourceIds2.select_all);
        selectAllView.bindClickView(findViewById(ResourceIds2.select_all_container));
        selectAllView.setOnClickListener(this);
        countText = (TextView) findViewById(ResourceIds2.selected_count_text);
        findViewById(ResourceIds2.cancel_select).setOnClickListener(this);
        findViewById(ResourceIds2.toolbar_export).setOnClickListener(this);
        findViewById(ResourceIds2.more).setOnClickListener(this);
        selectLayout = (SlidingSelectLayout) findViewById(ResourceIds2.sliding_select_layout);
        recyclerView = (GalleryRecyclerView) findViewById(ResourceIds2.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The grid stays hidden and the loading animation plays until the first updateGroups.
        recyclerView.setVisibility(View.GONE);
        loadingView = (LottieAnimationView) findViewById(ResourceIds2.loading_animation_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        emptyView = findViewById(ResourceIds2.empty_view);
        ((TextView) emptyView.findViewById(ResourceIds2.empty_text)).setText(getString(ResourceIds3.no_file));
        emptyView.findViewById(ResourceIds2.empty_icon).setVisibility(View.GONE);
        // Called last because it needs the views found above and starts the background pass whose
        // refresh uses countText, emptyView and loadingView.
        setupRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_select_photo;
    }

    protected boolean isStatusBarEnabled() {
        return true;
    }

    /** A tapped photo of a similar group opens in the similar-photo preview, keeping the list's selection. */
    @Override
    public void showPreviewWithSource(List entities, int position, SelectionManager2 source) {
        PhotoPreviewSimilarPhotoActivity.launchWithSelector(this, entities, source, position);
    }

    @Override
    public void onBackPressed() {
        // An open preview handles back first; otherwise a confirm dialog is shown with
        // exitActivity as its callback.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        new MessageDialog(this, getString(ResourceIds3.confirm_title), getString(ResourceIds3.exit_confirm),
            this::exitActivity
        ).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.toolbar_back) {
            onBackPressed();
        } else if (id == ResourceIds2.select_all) {
            // The toggle receives the view's current selected state.
            adapter.toggleSelectAll(v.isSelected());
        } else if (id == ResourceIds2.cancel_select) {
            List selectedList = new ArrayList<>(adapter.getSelector().getSelectedItems());
            if (!selectedList.isEmpty()) {
                // Deletes the selection, and onSelectAllResult clears the selection when the
                // delete reports completion.
                ImageActions.delete(this, selectedList, this::onSelectAllResult);
            } else {
                ToastUtil.show(this, ResourceIds3.select_empty);
            }
        } else if (id == ResourceIds2.toolbar_export) {
            List selectedList = new ArrayList<>(adapter.getSelector().getSelectedItems());
            if (!selectedList.isEmpty()) {
                // Opens a preview of the selected images from index 0, with no source selector.
                showPreview(selectedList, 0, null);
            } else {
                ToastUtil.show(this, ResourceIds3.select_empty);
            }
        } else if (id == ResourceIds2.more) {
            if (!adapter.getSelector().getSelectedItems().isEmpty()) {
                // This activity is passed as the popup's listener, so the click on a menu item
                // comes back to onMenuItemClick.
                new ItemPopupMenu(this, this).show(v);
            } else {
                ToastUtil.show(this, ResourceIds3.select_empty);
            }
        }
    }

    @Override
    public void run() {
        try {
            // Drop images whose files are gone, and groups left empty
            for (int i = 0; i < groups.size(); i++) {
                for (int j = 0; j < ((ImageGroupEntity) groups.get(i)).getImages().size(); j++) {
                    ImageEntity image = (ImageEntity) ((ImageGroupEntity) groups.get(i)).getImages().get(j);
                    String path = image.getPath();
                    // Images are also dropped when no MIME type can be found for their path, and
                    // when they went to the trash or the vault.
                    if (TextUtils.isEmpty(FileUtil.getMimeType(path, true)) || !new File(path).exists() || image.isInStore()) {
                        ((ImageGroupEntity) groups.get(i)).getImages().remove(j);
                        j--;
                        if (((ImageGroupEntity) groups.get(i)).getImages().size() <= 0) {
                            groups.remove(i--);
                            break;
                        }
                    }
                }
            }
            // Titles count 1 to n from the top, or n down to 1 with bottomToTop; e.g. 3 groups
            // give 1, 2, 3 or 3, 2, 1 in modify_date_format.
            for (int i = 0; i < groups.size(); i++) {
                if (GalleryConfig.bottomToTop) {
                    ((ImageGroupEntity) groups.get(i)).setTitle(getString(ResourceIds3.modify_date_format, groups.size() - i));
                } else {
                    ((ImageGroupEntity) groups.get(i)).setTitle(getString(ResourceIds3.modify_date_format, i + 1));
                }
            }
        } catch (Exception ignore) {
        }
        // Writes the pruned list back under the same key, so a later read of "group_entity" sees
        // the pruned groups.
        TempDataHolder.put("group_entity", groups);
        runOnUiThread(this::refreshData);
    }

}
