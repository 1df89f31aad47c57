/*
 * Shows the album groups in a RecyclerView that switches between a multi-column grid and a
 * one-column list, and runs a selection mode whose header counts the selection, selects all, adds,
 * moves and opens more actions. Loading is split in two: loadInBackground gathers counts, groups
 * and column data into a LoadResult, and onLoadFinished pushes that into the GroupAdapter and
 * scrolls to a pending group. SelectionManager is the shared state: the adapter draws checks from
 * it, onCountChanged and onSelectionModeChanged react to it, and menu actions copy its selected
 * list before any background query. EventBus events trigger reloads or layout changes.
 */
package app.gallery.page;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.resources.R;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.activity.CustomShareActivity;
import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.ExcludeAlbumActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.ItemDragCallback;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gallery.adapter.GroupAdapter;
import app.gallery.AlbumHelper;
import app.gallery.PermissionCallback;
import app.gallery.GridSettings;
import app.gallery.SelectionManager;
import app.gallery.SelectionManager2;

import menu.CoverPopup;
import menu.ItemPopupMenu;
import menu.MenuItem2;
import menu.MenuLists;

import app.dialog.ConfirmDialog2;
import app.dialog.DialogHelper;
import app.dialog.ImageSortDialog;
import app.dialog.NewFolderDialog;
import app.dialog.SortOrderDialog;

import app.common.AppSettings;
import app.common.FileUtil;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.LanguageUtil;
import app.common.ToastUtils;
import app.common.ViewUtils;

import app.database.AlbumDatabase;

import com.lb.library.CollectionUtils;
import video.VideoSettings;

import feature.FeatureManager;
import feature.GroupActions;

import app.ui.PhotoAdapter;

import executor.BackgroundExecutor;

import callback.InputCallback;

import permission.PermissionManager;

import event.AlbumChangeEvent;
import event.DataChangeEvent2;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import event.GridColumnsChangeEvent;
import event.HideLocationEvent;
import event.LockPrivateEvent2;
import event.MediaRefreshEvent;
import event.PaddingBottomEvent;
import event.PermissionGrantedEvent;
import event.SDLogoChangeEvent;
import event.UpdateEvent;

import util.KeyboardUtil;
import util.ScreenUtils;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Album page: a grid or one-column list of groups with a selection mode. It receives EventBus
 * events only while attached.
 */
public class GroupPage extends BaseAlbumPage implements SelectionManager.SelectionListener {

    /**
     * Holds select mode and the selected groups; shared with the adapter, which reads it for its
     * check marks, and reported back to this page through the SelectionListener callbacks.
     */
    private SelectionManager selectionManager;
    private AutoRefreshLayout refreshLayout;
    private ColorImageView selectAllView;
    private GalleryRecyclerView recyclerView;
    private TextView countText;
    private TextView addText;
    private TextView moveText;
    private View addView;
    private View moveView;
    private View emptyView;
    /**
     * Set from the Boolean argument each load finishes with; until a load finishes with true, the
     * select-all button only shows a loading toast.
     */
    private boolean ready;
    private GroupAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Read from AppSettings in initViews and updated by onViewAsChange; it decides a span count of
     * 1, the drag callback's mode, the adapter's layout and whether the toolbar offers View as.
     */
    private boolean listMode;
    /**
     * Group to scroll to after a load; set by the new-album dialog and the group dialog callbacks,
     * and cleared only once a load has scrolled to it.
     */
    private GroupEntity pendingGroup;
    /**
     * Created on the first finished load and asked after every load whether to show its tip.
     */
    private PhotoAdapter tipHelper;

    /**
     * Drag callback whose predicate asks the adapter whether a position is fixed; long-press drag
     * is turned off, so a drag has to be started through touchHelper, which the adapter receives.
     */
    private ItemDragCallback recyclerSelector;
    private ItemTouchHelper touchHelper;

    public GroupPage(BaseGalleryActivity activity) {
        super(activity);
        // initViews must run first: setupRecycler reads recyclerView, listMode and touchHelper,
        // all of which initViews assigns.
        initViews();
        setupRecycler();
    }

    // Accessors used by AlbumChoiceListener.
    static SelectionManager selectorOf(GroupPage page) {
        return page.selectionManager;
    }

    static void setPendingGroup(GroupPage page, GroupEntity group) {
        page.pendingGroup = group;
    }

    private void setupRecycler() {
        // The page registers itself as listener so count and mode changes update the header views.
        selectionManager = new SelectionManager();
        selectionManager.setListener(this);
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) activity.getResources().getDimension(R.dimen.top_margin)));
        // Example: with list mode off and a grid setting of 4, the grid starts with 4 spans; in
        // list mode it starts with 1.
        gridLayoutManager = new GridLayoutManager(activity, listMode ? 1 : GridSettings.getInstance().getValidMode());
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter gets touchHelper so it can start drags; the drag predicate built in
        // initViews reads the adapter field only when called, which is after this assignment.
        adapter = new GroupAdapter(activity, touchHelper, recyclerView, selectionManager);
        // The header between the pinned albums and the rest fills a row of its own.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with 4 spans a type-2 item returns 4 and each album returns 1; in list
                // mode the span count is 1, so every item returns 1.
                return adapter.getItemViewType(position) == 2 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // Set before setAdapter, because RecyclerView refuses to change stable ids once the
        // adapter has observers.
        adapter.setHasStableIds(false);
        adapter.setListMode(listMode);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        // The header inflated here becomes contentView, the selection header; rootView, inflated
        // below, holds the refresh layout and the list.
        View headerView = contentView = activity.getLayoutInflater().inflate(ResourceIdsLarge.dialog_group_header, null);
        selectAllView = headerView.findViewById(ResourceIds2.dialog_group_header_selectall);
        selectAllView.setIconView(headerView.findViewById(ResourceIds2.dialog_group_header_selectall_icon));
        selectAllView.setOnClickListener(this);
        countText = headerView.findViewById(ResourceIds2.dialog_group_header_count);
        addText = headerView.findViewById(ResourceIds2.dialog_group_header_add);
        moveText = headerView.findViewById(ResourceIds2.dialog_group_header_move);
        countText = headerView.findViewById(ResourceIds2.dialog_group_header_count);
        addText = headerView.findViewById(ResourceIds2.dialog_group_header_add);
        addView = headerView.findViewById(ResourceIds2.dialog_group_header_add_view);
        moveText = headerView.findViewById(ResourceIds2.dialog_group_header_move);
        moveView = headerView.findViewById(ResourceIds2.dialog_group_header_move_icon_bg);
        // Special languages show icon views in place of the text labels; both variants share one
        // click listener, so onClick accepts either id.
        boolean isSpecialLanguage = LanguageUtil.isSpecialLanguage();
        addText.setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
        addView.setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        moveText.setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
        moveView.setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        addText.setOnClickListener(this);
        addView.setOnClickListener(this);
        moveText.setOnClickListener(this);
        moveView.setOnClickListener(this);
        ImageView selectPictureView = headerView.findViewById(ResourceIds2.dialog_group_header_selectpicture);
        selectPictureView.setOnClickListener(this);

        rootView = activity.getLayoutInflater().inflate(ResourceIdsLarge.activity_main_album, null);
        emptyView = rootView.findViewById(ResourceIds2.dialog_empty_refresh);
        rootView.findViewById(ResourceIds2.dialog_empty_grant).setOnClickListener(this);
        refreshLayout = rootView.findViewById(ResourceIds2.main_album_layout_refresh);
        recyclerView = rootView.findViewById(ResourceIds2.main_album_recyclerview);
        refreshLayout.setTargetView(recyclerView);
        // The list stays invisible until onLoadFinished has data, so the grid is not shown empty
        // before the first load.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setFastScrollEnabled(false);

        listMode = AppSettings.getInstance().isViewAsList();
        // The lambda touches adapter only when a drag is checked, after setupRecycler has set it.
        recyclerSelector = new ItemDragCallback(position -> !adapter.isFixedPosition(position));
        recyclerSelector.setLongPressDragEnabled(false);
        recyclerSelector.setListMode(listMode);
        touchHelper = new ItemTouchHelper(recyclerSelector);
        touchHelper.attachToRecyclerView(recyclerView);
    }


    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public boolean hasHeader() {
        return selectionManager != null && selectionManager.isSelectMode();
    }

    @Override
    public void exitSelectionMode() {
        selectionManager.setSelectMode(false);
        // The adapter redraws its checks after the mode change so the check boxes leave the
        // screen.
        adapter.notifyCheckChanged();
    }
    private void resetSelection() {
        // Shows a count of zero and unchecks select-all; runs on each selection mode change.
        countText.setText(activity.getString(ResourceIds3.selected_count, 0));
        selectAllView.setSelected(false);
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        // Actions that work on one group read selected index 0; getMenuActions offers rename,
        // refresh, tile and album detail only when exactly one group is selected.
        if (item.getId() == ResourceIds3.action_select) {
            // An empty album list gives a toast instead of entering an empty selection mode.
            if (adapter.getAllGroups().isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.no_album);
                return;
            }
            startSelection();
        } else if (item.getId() == ResourceIds3.action_list_order) {
            // The chosen direction is stored through setViewAsList and posted as
            // LockPrivateEvent2, which onViewAsChange handles on the main thread for every
            // registered subscriber.
            new SortOrderDialog(activity, 1, new SortOrderDialog.OrderListener() {
                @Override
                public void onOrderChanged(boolean isDesc) {
                    AppSettings.getInstance().setViewAsList(isDesc);
                    EventBus.getDefault().post(LockPrivateEvent2.create(isDesc));
                }

                @Override
                public boolean isAscending() {
                    return AppSettings.getInstance().isViewAsList();
                }
            }).show();
        } else if (item.getId() == ResourceIds3.action_sort_by) {
            new ImageSortDialog(activity, 0).show();
        } else if (item.getId() == ResourceIds3.action_view_as) {
            DialogHelper.showItemDialog(activity, 0, null);
        } else if (item.getId() == ResourceIds3.action_select_pictures) {
            // The selection is copied on the UI thread before the background query. With nothing
            // selected, every image is previewed. The order is reversed when
            // GalleryConfig.bottomToTop is set. The activity must be a BasePreviewActivity.
            List list = new ArrayList<>(selectionManager.getSelected());
            BackgroundExecutor.get().execute(() -> {
                List pictures;
                if (list.isEmpty()) {
                    pictures = AlbumDatabase.getInstance().queryAllImages();
                    if (pictures.isEmpty()) {
                        ToastUtil.show(activity, ResourceIds3.no_album);
                        return;
                    }
                    if (GalleryConfig.bottomToTop) {
                        Collections.reverse(pictures);
                    }
                } else {
                    pictures = AlbumDatabase.getInstance().queryImagesOfGroups(list);
                }
                List previewList = pictures;

                activity.runOnUiThread(() -> ((BasePreviewActivity) activity).showPreviewInAlbum(previewList, null));
            });
        } else if (item.getId() == ResourceIds3.action_exclude_album) {
            ExcludeAlbumActivity.start(activity);
        } else if (item.getId() == ResourceIds3.action_location) {
            if (adapter.getAllGroups().isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.no_album);
            } else {
                // The dialog's answers go to AlbumChoiceListener: positive creates an album,
                // negative assigns the selection to a group.
                new ConfirmDialog2(activity, new AlbumChoiceListener(this)).show();
            }

        } else if (item.getId() == ResourceIds3.action_create_album_menu) {
            if (adapter.getAllGroups().isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.no_album);
            } else {
                showCreateAlbumDialog();
            }
        } else if (item.getId() == ResourceIds3.pin_images) {
            // Selection mode ends only when setImagesFlag returns true; on false the selection
            // stays so the user can try again.
            if (ImageActions.setImagesFlag(new ArrayList<>(selectionManager.getSelected()), true)) {
                exitSelectionMode();
            }
        } else if (item.getId() == ResourceIds3.unpin_images) {
            if (ImageActions.setImagesFlag(new ArrayList<>(selectionManager.getSelected()), false)) {
                exitSelectionMode();
            }
        } else if (item.getId() == ResourceIds3.action_group_rename) {
            // Selection mode ends when the rename callback fires.
            activity.showGroupRename((GroupEntity) selectionManager.getSelected().get(0), s -> exitSelectionMode());
        } else if (item.getId() == ResourceIds3.group_move_to_album) {
            List selected = new ArrayList<>(selectionManager.getSelected());
            BackgroundExecutor.get().execute(() -> {
                // The images of the selected groups are queried off the UI thread. The launch flag
                // is false for move and true for copy (it is the copy flag).
                List list = AlbumDatabase.getInstance().queryImagesOfGroups(selected);
                activity.runOnUiThread(() -> MoveToAlbumActivity.launch(activity, list, false));
            });
        } else if (item.getId() == ResourceIds3.group_copy_to_album) {
            List selected = new ArrayList<>(selectionManager.getSelected());
            BackgroundExecutor.get().execute(() -> {
                List list = AlbumDatabase.getInstance().queryImagesOfGroups(selected);
                activity.runOnUiThread(() -> MoveToAlbumActivity.launch(activity, list, true));
            });
        } else if (item.getId() == ResourceIds3.action_attribute) {
            // The live selected list is passed, not a copy.
            GroupOperationActivity.startForResult(activity, selectionManager.getSelected());
        } else if (item.getId() == ResourceIds3.rename_group) {
            activity.showGroupDialog(null, selectionManager.getSelected(), group -> {
                exitSelectionMode();
                pendingGroup = group;
            });
        } else if (item.getId() == ResourceIds3.group_move_to_group) {
            // A new empty GroupEntity is passed as the target; selection mode ends when the
            // callback runs, whatever Boolean it carries.
            activity.moveImagesToGroup(new GroupEntity(), selectionManager.getSelected(), aBoolean -> exitSelectionMode());
        } else if (item.getId() == ResourceIds3.album_detail_refresh) {
            // Applies GroupActions to the single selected group, then asks MainActivity to
            // refresh.
            GroupActions.apply(activity, (GroupEntity) selectionManager.getSelected().get(0));
            ((MainActivity) activity).requestRefresh();
        } else if (item.getId() == ResourceIds3.group_share) {
            List selected = new ArrayList<>(selectionManager.getSelected());
            BackgroundExecutor.get().execute(() -> {
                List shareList = AlbumDatabase.getInstance().queryImagesOfGroups(selected);
                activity.runOnUiThread(() -> {
                    // The emptiness check runs on the UI thread so the toast and the share screen
                    // both start from there.
                    if (shareList.isEmpty()) {
                        ToastUtil.show(activity, ResourceIds3.no_select_picture);
                    } else {
                        // A fresh SelectionManager2 is filled with the whole share list through
                        // retainSelected and replaceSelected before the share screen starts with
                        // it.
                        SelectionManager2 selectionManager2 = new SelectionManager2();
                        selectionManager2.retainSelected(shareList);
                        selectionManager2.replaceSelected(shareList);
                        CustomShareActivity.start(activity, shareList, selectionManager2);
                    }
                });
            });
        } else if (item.getId() == ResourceIds3.action_tile) {
            // The popup gets this page as its listener, so its item clicks come back into this
            // method.
            new CoverPopup(activity, this).show(view);
        } else if (item.getId() == 0) {
            // Id 0 opens SetCoverActivity for the first selected group and leaves selection mode
            // at once, without waiting for a result.
            SetCoverActivity.start(activity, (GroupEntity) selectionManager.getSelected().get(0));
            exitSelectionMode();
        } else if (item.getId() == 1) {
            GroupEntity coverGroup = (GroupEntity) selectionManager.getSelected().get(0);
            // Id 1 passes an empty string to setGroupCover off the UI thread, posts
            // MediaRefreshEvent, which makes this page reload, and then leaves selection mode on
            // the UI thread.
            BackgroundExecutor.get().execute(() -> {
                AlbumDatabase.getInstance().setGroupCover(coverGroup, "");
                EventBus.getDefault().post(new MediaRefreshEvent());
                activity.runOnUiThread(() -> exitSelectionMode());
            });
        } else if (item.getId() == ResourceIds3.action_album_detail) {
            DetailAlbumActivity.startAlbum(activity, (GroupEntity) selectionManager.getSelected().get(0), true);
        }
    }

    @Override
    public void onCountChanged(int count) {
        countText.setText(activity.getString(ResourceIds3.selected_count, count));
        // Example: 5 selected of 5 real groups checks select-all; with 0 real groups it stays
        // unchecked because the count must be above zero.
        boolean selected = count > 0 && count == adapter.getRealGroupCount();
        selectAllView.setSelected(selected);
        // With no real groups the select-all view is disabled and dimmed to 40 percent.
        if (adapter.getRealGroupCount() == 0) {
            selectAllView.setEnabled(false);
            selectAllView.setAlpha(0.4f);
        } else {
            selectAllView.setEnabled(true);
            selectAllView.setAlpha(1f);
        }

        // A location album in the selection disables both add and move; otherwise add is enabled
        // and move is disabled only when the selection holds a group.
        if (AlbumHelper.containsLocationAlbum(selectionManager.getSelected())) {
            addText.setAlpha(0.4f);
            addText.setEnabled(false);
            addView.setAlpha(0.4f);
            addView.setEnabled(false);
            moveText.setAlpha(0.4f);
            moveText.setEnabled(false);
            moveView.setAlpha(0.4f);
            moveView.setEnabled(false);
        } else {
            addText.setAlpha(1f);
            addText.setEnabled(true);
            addView.setAlpha(1f);
            addView.setEnabled(true);
            if (AlbumHelper.containsGroup(selectionManager.getSelected())) {
                moveText.setAlpha(0.4f);
                moveText.setEnabled(false);
                moveView.setAlpha(0.4f);
                moveView.setEnabled(false);
            } else {
                moveText.setAlpha(1f);
                moveText.setEnabled(true);
                moveView.setAlpha(1f);
                moveView.setEnabled(true);
            }
        }
    }

    @Override
    public void attachTo(ViewGroup root) {
        // Registering before super.attachTo lets events arrive as soon as the page is shown;
        // EventBus throws if the same object registers twice, so each attach needs a detach in
        // between.
        EventBus.getDefault().register(this);
        super.attachTo(root);
    }

    @Override
    public void detachFrom() {
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Override
    public void onSelectionModeChanged(boolean isRefresh) {
        // The one flag turns pull-to-refresh off and MainActivity's preview mode on together, then
        // the header count is reset to zero and the checks redrawn.
        refreshLayout.setRefreshDisabled(isRefresh);
        ((MainActivity) activity).setPreviewMode(isRefresh);
        resetSelection();

        adapter.notifyCheckChanged();
    }

    @Override
    protected Object loadInBackground(Object arg2) {
        // Touches no view; everything the UI needs travels in the returned LoadResult.
        LoadResult result = new LoadResult();
        result.albumCount = AlbumDatabase.getInstance().queryAlbumCount();
        result.tint = AlbumHelper.queryTintGroups(activity, GalleryConfig.MEDIA_MODE_ALL);
        result.groups = AlbumHelper.getAlbumsForTab(activity, GalleryConfig.MEDIA_MODE_ALL);
        // With hide-no-media on, groups with a count of 0 are dropped; counts 3, 0 and 7 leave two
        // groups.
        if (VideoSettings.getInstance().isHideNoMedia()) {
            CollectionUtils.removeIf(result.groups, group -> ((GroupEntity) group).getCount() == 0);
        }
        result.columnCount = AlbumHelper.getColumnCount();
        return result;
    }

    @Override
    protected void onLoadFinished(Object arg1, Object data) {
        LoadResult result = (LoadResult) data;
        ((MainActivity) activity).setItemCount(result.albumCount);
        adapter.setData(result.groups, result.columnCount);
        // The pending group is looked up with indexOf, so it is found only when the loaded list
        // holds an equal entity.
        if (pendingGroup != null) {
            int position = result.groups.indexOf(pendingGroup);
            if (position > 0 && position < result.groups.size()) {
                // The offset is a third of the shorter screen side: on a 1080 by 2340 screen that
                // is 360 pixels.
                int scrollHeight = Math.min(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity));
                if (gridLayoutManager != null) {
                    gridLayoutManager.scrollToPositionWithOffset(position, scrollHeight / 3);
                }
                // Cleared only after a scroll, so a group missing from this load is looked up
                // again on the next one.
                pendingGroup = null;
            }
        }
        ready = (Boolean) arg1;
        recyclerView.setEmptyView(rootView.findViewById(ResourceIds2.dialog_main_menu));
        // The list is made visible here, after its first data is set.
        recyclerView.setVisibility(View.VISIBLE);
        FeatureManager.getInstance().update(activity, result.tint);
        if (refreshLayout != null) {
            // Stops a running pull-to-refresh animation once the data is in.
            refreshLayout.setRefreshing(false);
        }

        // The grant prompt shows while PermissionManager still needs a request; onPermissionAccess
        // hides it once permission is granted.
        if (PermissionManager.needsRequest(activity, 3)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        ((MainActivity) activity).updateButtons();
        if (tipHelper == null) {
            tipHelper = new PhotoAdapter(activity);
        }
        tipHelper.showIfNeeded();
    }

    public void setAllSelected(boolean selected) {
        // Select-all pressed outside select mode enters it first.
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }

        if (!selected) {
            selectionManager.clearSelection();
        } else {
            List all = new ArrayList<>(adapter.getAllGroups());
            for (Iterator iterator = all.iterator(); iterator.hasNext(); ) {
                GroupEntity group = (GroupEntity) iterator.next();
                // Groups with album id 10 are left out, so select-all never selects them.
                if (group.getAlbumId() == 10) {
                    iterator.remove();
                }
            }
            selectionManager.setSelectedItems(all);
        }
        adapter.notifyCheckChanged();

    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any handling.
        if (ViewUtils.isFastClick()) return;
        int id = v.getId();
        if (id == ResourceIds2.dialog_group_header_selectall) {
            if (!ready) {
                ToastUtils.showTopToastRes(activity, ResourceIds3.loading_group);
                return;
            }
            // The view's current selected state is inverted, so the same button selects all and
            // then clears.
            setAllSelected(!v.isSelected());
        } else if (id == ResourceIds2.dialog_empty_grant) {
            PermissionManager.request(activity, 2000, 3, new PermissionCallback());
        } else if (id == ResourceIds2.dialog_group_header_add || id == ResourceIds2.dialog_group_header_add_view) {
            // The selection is copied on the UI thread so changes during the background query do
            // not affect it; an empty selection only shows a toast.
            List list = new ArrayList<>(selectionManager.getSelected());
            if (list.isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.select_album);
                return;
            }
            BackgroundExecutor.get().execute(() -> {
                List pictures = AlbumDatabase.getInstance().queryImagesOfGroups(list);
                activity.runOnUiThread(() -> {
                    // When the groups hold images, ImageActions.deleteImages runs first and
                    // activity.addImages runs only if it reports confirmed; with no images,
                    // addImagesToAlbum is called directly. Either path leaves selection mode in
                    // its callback.
                    if (!pictures.isEmpty()) {
                        ImageActions.deleteImages(activity, pictures, confirmed -> {
                            if (confirmed) {
                                activity.addImages(list, result -> exitSelectionMode());
                            }
                        });
                    } else {
                        activity.addImagesToAlbum(list, true, result -> exitSelectionMode());
                    }
                });
            });
        } else if (id == ResourceIds2.dialog_group_header_move || id == ResourceIds2.dialog_group_header_move_icon_bg) {
            List list = new ArrayList<>(selectionManager.getSelected());
            if (list.isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.select_album);
                return;
            }
            BackgroundExecutor.get().execute(() -> {
                List pictures = AlbumDatabase.getInstance().queryImagesOfGroups(list);
                // markAndDeleteImages gets both the groups and their images and leaves selection
                // mode through its callback.
                activity.runOnUiThread(() -> activity.markAndDeleteImages(list, pictures, () -> exitSelectionMode()));
            });
        } else if (id == ResourceIds2.dialog_group_header_selectpicture) {
            // The popup menu opens only with at least one selected group.
            if (selectionManager.getSelected().isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.select_album);
                return;
            }
            new ItemPopupMenu(activity, this).show(v);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideLocation(HideLocationEvent event) {
        // Each of these data events causes a full reload through scheduleLoad.
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(GridColumnsChangeEvent event) {
        if (gridLayoutManager != null) {
            // The span count comes from GridSettings; the adapter then redraws.
            gridLayoutManager.setSpanCount(GridSettings.getInstance().getValidMode());
            adapter.notifyCheckChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewAsChange(LockPrivateEvent2 event) {
        // List mode forces one span and grid mode restores the GridSettings value; the field, drag
        // callback and adapter are updated too, so drags and toolbar actions follow the new mode.
        if (event.listMode) {
            gridLayoutManager.setSpanCount(1);
        } else {
            gridLayoutManager.setSpanCount(GridSettings.getInstance().getValidMode());
        }
        listMode = event.listMode;
        recyclerSelector.setListMode(listMode);
        adapter.setListMode(event.listMode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(MediaRefreshEvent event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(AlbumChangeEvent event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortTypeChange(UpdateEvent event) {
        reload();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaddingBottom(PaddingBottomEvent event) {
        // The bottom inset is applied both as real padding and as the list's extra bottom padding,
        // each cast to int.
        recyclerView.setPadding(0, 0, 0, (int) event.getBottom());
        recyclerView.setExtraBottomPadding((int) event.getBottom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDLogoChange(SDLogoChangeEvent event) {
        // adapter is null only before setupRecycler has run; otherwise it redraws to show the
        // changed setting.
        if (adapter != null) {
            adapter.notifyCheckChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionAccess(PermissionGrantedEvent event) {
        // Hides the grant prompt without reloading.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPad(HideLocationEvent event) {
        reload();
    }

    /**
     * "View as" appears only in grid mode. "More apps" appears only for non-premium users.
     */
    @Override
    public List getToolbarActions() {
        List list = new ArrayList<>();
        list.add(MenuItem2.create(ResourceIds3.action_select));
        list.add(MenuItem2.createExpandable(ResourceIds3.action_list_order));
        list.add(MenuItem2.createExpandable(ResourceIds3.action_sort_by));
        if (!listMode) {
            list.add(MenuItem2.createExpandable(ResourceIds3.action_view_as));
        }
        list.add(MenuItem2.create(ResourceIds3.action_exclude_album));
        list.add(MenuItem2.create(ResourceIds3.action_location));
        if (!AppSettings.getInstance().isPremium()) {
            list.add(MenuItem2.create(ResourceIds3.action_pro));
        }
        list.add(MenuItem2.create(ResourceIds3.action_create_album_fab));
        return list;
    }

    @Override
    public List getSelectedItems() {
        // Selection-mode toolbar items come from the shared MenuLists, not from this page's
        // selection.
        return MenuLists.getSelectionItems();
    }

    public void startSelection() {
        selectionManager.setSelectMode(true);
        adapter.notifyCheckChanged();
    }

    @Override
    public List getMenuActions() {
        // Example: one ordinary album, no group or location, feature enabled: pin or unpin,
        // rename, move, copy, rename_group, attribute, refresh, tile and album detail, plus
        // move_to_group when hasNoAlbums returns true.
        List selection = selectionManager.getSelected();
        boolean containGroup = AlbumHelper.containsGroup(selection);
        boolean containLocation = AlbumHelper.hasLocationGroup(selection);
        List list = new ArrayList<>();
        MenuItem2 rename = MenuItem2.create(ResourceIds3.action_group_rename);
        MenuItem2 move = MenuItem2.create(ResourceIds3.group_move_to_album);
        MenuItem2 copy = MenuItem2.create(ResourceIds3.group_copy_to_album);
        MenuItem2 detail = MenuItem2.create(ResourceIds3.album_detail_refresh);
        MenuItem2 tile = MenuItem2.createExpandable(ResourceIds3.action_tile);
        MenuItem2 selectTile = MenuItem2.create(ResourceIds3.action_album_detail);
        MenuItem2 rename2 = MenuItem2.create(ResourceIds3.rename_group);
        MenuItem2 attribute = MenuItem2.create(ResourceIds3.action_attribute);
        // allPinned decides between unpin and pin, so exactly one of the two is always listed
        // first.
        if (AlbumHelper.allPinned(selection)) {
            list.add(MenuItem2.create(ResourceIds3.unpin_images));
        } else {
            list.add(MenuItem2.create(ResourceIds3.pin_images));
        }

        if (selection.size() == 1 && !AlbumHelper.isSystemAlbum((GroupEntity) selection.get(0))) {
            list.add(rename);
        }
        if (!containGroup) {
            list.add(move);
            list.add(copy);
        }
        if (AlbumHelper.hasNoAlbums(selection)) {
            list.add(MenuItem2.create(ResourceIds3.group_move_to_group));
        }
        if (!containLocation) {

            list.add(rename2);

            list.add(attribute);
        }
        // Refresh, tile and album detail need a single selection without a group; refresh also
        // needs FeatureManager to be enabled.
        if (!containGroup && selection.size() == 1) {
            if (FeatureManager.getInstance().isEnabled()) {
                list.add(detail);
            }
            list.add(tile);
            list.add(selectTile);
        }
        return list;
    }


    @Override
    public boolean handleBack() {
        // Back ends selection mode and is consumed; otherwise it returns false and the caller
        // handles it.
        if (selectionManager.isSelectMode()) {
            exitSelectionMode();
            return true;
        }
        return false;
    }

    /**
     * The confirm button starts a new album (onAddAlbumClick).
     */
    @Override
    public boolean isConfirmButtonVisible() {
        return true;
    }

    public void onAddAlbumClick() {
        // A null or empty group list shows the no-album toast instead of the dialog.
        if (adapter.getAllGroups() != null && !adapter.getAllGroups().isEmpty()) {
            showCreateAlbumDialog();
        } else {
            ToastUtil.show(activity, ResourceIds3.no_album);
        }
    }

    public void showCreateAlbumDialog() {
        NewFolderDialog folderDialog = new NewFolderDialog(activity, new InputCallback() {

            @Override
            public void onBind(EditText t) {
                // Pre-fills a generated name, selected on focus so typing replaces it, and opens
                // the keyboard.
                t.setText(FileUtil.newAlbumName(activity));
                t.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(t, activity);
            }

            @Override
            public void onConfirm(Dialog dialog, String input) {
                GroupEntity group = new GroupEntity();
                group.setAlbumPath(input);
                // The bucket id is the hash of the lower-cased path, so "Camera" and "camera" get
                // the same id.
                group.setBucketId(input.toLowerCase().hashCode());
                group.setBucketName(FileUtil.getFileName(input));
                // Stored before the picker starts so a later load can scroll to the new album.
                pendingGroup = group;
                AddSelectPictureActivity.start(activity, group, GalleryConfig.MEDIA_MODE_ALL);
                dialog.dismiss();
            }
        });
        // A failing show is caught and printed; no dialog appears and the page keeps running.
        try {
            folderDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reload() {
        // Hands the current mediaLoaded flag to scheduleLoad.
        scheduleLoad(GalleryConfig.mediaLoaded);
    }


    /**
     * Carries one load's results from loadInBackground to onLoadFinished: tint goes to
     * FeatureManager, groups and columnCount to the adapter, albumCount to MainActivity.
     */
    public static class LoadResult {
        int albumCount;
        List tint;
        List groups;
        int columnCount;
    }

}
