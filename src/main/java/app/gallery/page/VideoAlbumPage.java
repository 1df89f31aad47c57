/*
 * Lists the video albums in a grid or a single-column list, with a separate select bar for
 * choosing albums and acting on them. The constructor inflates the select bar into contentView and
 * the page into rootView, then sets up the recycler view, layout manager and adapter around one
 * SelectionManager that reports counts and mode changes back here. Loading goes through the base
 * class: getInitialData runs on the executor, and onDataLoaded binds the result on the main
 * thread. Menu picks arrive in onMenuItemClick and select-bar buttons in onClick. Database lookups
 * for copy, move, delete and preview run on the background executor before the activity is called
 * on the UI thread, and EventBus events received while attached reload the list or change its
 * span.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gallery.adapter.AlbumListAdapter;

import menu.ItemPopupMenu;
import menu.MenuItem2;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager;
import app.database.AlbumDatabase;

import executor.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;
import event.GridColumnsChangeEvent;
import event.UpdateEvent;
import event.LockPrivateEvent2;
import event.SDLogoChangeEvent;
import event.DataRefreshEvent;
import event.DataChangeEvent;
import event.DataChangeEvent2;

import util.ToastUtil;

public class VideoAlbumPage
        extends BaseAlbumPage
        implements SelectionManager.SelectionListener
{
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AlbumListAdapter galleryAdapter;
    /**
     * Holds the view found by the empty_view id; onDataLoaded makes it the recycler view's empty
     * view.
     */
    private View bottomBar;
    /**
     * The one selection state used by the adapter and by every action on this page; this page is
     * its listener.
     */
    private SelectionManager selection;
    private ColorImageView selectAllView;
    private TextView selectedCountText;
    private ImageView menuButton;

    /**
     * initHeaderViews must run first, because it inflates rootView and finds the recycler view
     * that initRecyclerView then configures.
     */
    public VideoAlbumPage(BaseGalleryActivity activity) {
        super(activity);
        initHeaderViews();
        initRecyclerView();
    }

    private void initRecyclerView() {
        selection = new SelectionManager();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) activity.getResources()
                                                                             .getDimension(R.dimen.item_spacing)));
        // In view-as-list mode the grid has 1 column and the adapter is put in its select mode.
        // Otherwise the column count comes from the grid settings' valid mode; onViewAsChange
        // later applies the same rule.
        boolean allowSelection = AppSettings.getInstance()
                                               .isViewAsList();
        int mode = allowSelection ? 1
                : GridSettings.getInstance()
                                                         .getValidMode();
        layoutManager = new GridLayoutManager(activity, mode);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same SelectionManager, so rows tapped in the list and actions on
        // this page work on one shared selection.
        galleryAdapter = new AlbumListAdapter(activity, recyclerView, selection);
        galleryAdapter.setHasStableIds(false);
        galleryAdapter.setSelectMode(allowSelection);
        recyclerView.setAdapter(galleryAdapter);
        // The listener is attached last, after the adapter exists, since the callbacks here call
        // into the adapter.
        selection.setListener(this);
    }

    private void initHeaderViews() {
        contentView = activity.getLayoutInflater()
                                .inflate(ResourceIdsLarge.select_bar, null);
        // The select-all view is linked to its label view; clicks on it land in onClick.
        selectAllView = contentView.findViewById(ResourceIds2.select_all);
        selectAllView.setLinkedView(contentView.findViewById(ResourceIds2.select_all_label));
        selectAllView.setOnClickListener(this);
        selectedCountText = contentView.findViewById(ResourceIds2.selected_count);
        View markDeleteBtn = contentView.findViewById(ResourceIds2.mark_delete);
        markDeleteBtn.setOnClickListener(this);
        View markDeleteBtnAlt = contentView.findViewById(ResourceIds2.mark_delete_alt);
        markDeleteBtnAlt.setOnClickListener(this);
        View deleteBtn = contentView.findViewById(ResourceIds2.delete);
        deleteBtn.setOnClickListener(this);
        View deleteBtnAlt = contentView.findViewById(ResourceIds2.delete_alt);
        deleteBtnAlt.setOnClickListener(this);

        // Exactly one view of each delete pair is shown, chosen by the language check; onClick
        // treats both ids of a pair the same way.
        boolean isSpecialLang = LanguageUtil.isSpecialLanguage();
        contentView.findViewById(ResourceIds2.delete)
                   .setVisibility(isSpecialLang ? View.GONE : View.VISIBLE);
        contentView.findViewById(ResourceIds2.delete_alt)
                   .setVisibility(isSpecialLang ? View.VISIBLE : View.GONE);
        contentView.findViewById(ResourceIds2.mark_delete)
                   .setVisibility(isSpecialLang ? View.GONE : View.VISIBLE);
        contentView.findViewById(ResourceIds2.mark_delete_alt)
                   .setVisibility(isSpecialLang ? View.VISIBLE : View.GONE);
        menuButton = contentView.findViewById(ResourceIds2.more);
        menuButton.setOnClickListener(this);

        // rootView is set here, so the base attachTo never needs getRootView to build it.
        rootView = activity.getLayoutInflater()
                             .inflate(ResourceIdsLarge.page_album_list, null);
        refreshLayout = rootView.findViewById(ResourceIds2.refresh_layout);
        recyclerView = rootView.findViewById(ResourceIds2.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        bottomBar = rootView.findViewById(ResourceIds2.empty_view);
    }

    private void resetSelectionUi() {
        // Same state as onCountChanged(0): count 0, select-all off, menu enabled.
        selectedCountText.setText(activity.getString(ResourceIds3.selected_count_format, 0));
        selectAllView.setSelected(false);
        menuButton.setClickable(true);
        menuButton.setAlpha(1.0f);
    }

    private void enterSelectionMode() {
        // The mode flag changes first, then the adapter redraws to show the selection state.
        selection.setSelectionMode(true);
        galleryAdapter.notifySelectionChanged();
    }

    @Override
    public void exitSelectionMode() {
        selection.setSelectionMode(false);
        galleryAdapter.notifySelectionChanged();
    }

    /**
     * Selection mode is switched on if needed. False clears the selection, and true selects every
     * album the adapter holds. The select-all click passes the inverse of the view's selected
     * state, which onCountChanged keeps in step.
     */
    public void setAllSelected(boolean selected) {
        if (!selection.isSelectionMode()) {
            selection.setSelectionMode(true);
        }
        if (!selected) {
            selection.clearSelection();
        }
        else {
            List albums = galleryAdapter.getAlbums();
            selection.selectAll(albums);
        }
        galleryAdapter.notifySelectionChanged();
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        // Select is refused with a tip when there are no albums.
        if (item.getTitleId() == ResourceIds3.select) {
            if (galleryAdapter.getAlbums()
                              .isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.no_items_tip);
                return;
            }
            enterSelectionMode();
        }
        else if (item.getTitleId() == ResourceIds3.preview_all) {
            // All media are read off the main thread, and the preview opens on the UI thread only
            // when that list is non-empty.
            BackgroundExecutor.getExecutor()
                              .execute(() -> {
                                  final List images = AlbumDatabase.getInstance()
                                                                                                                  .getAllMedia();
                                  if (images.isEmpty()) {
                                      ToastUtil.show(activity, ResourceIds3.no_items_tip);
                                      return;
                                  }
                                  activity.runOnUiThread(() -> ((BasePreviewActivity) activity).showPreviewInAlbum(images,
                                          null));
                              });
        }
        else if (item.getTitleId() == ResourceIds3.rename) {
            // Rename and details act on the first selected album; selection mode ends once the
            // rename callback runs.
            activity.showGroupRename((GroupEntity) selection.getSelected()
                                              .get(0), newName -> exitSelectionMode());
        }
        else if (item.getTitleId() == ResourceIds3.copy_to_album) {
            // Copy and move both fetch the images of all selected albums in the background and
            // launch the same activity, with true for copy and false for move.
            BackgroundExecutor.getExecutor()
                              .execute(() -> {
                                  final List items = AlbumDatabase.getInstance()
                                                                                                                .getGroupImages(selection.getSelected());
                                  activity.runOnUiThread(() -> MoveToAlbumActivity.launch(activity, items, true));
                              });
        }
        else if (item.getTitleId() == ResourceIds3.move_to_album) {
            BackgroundExecutor.getExecutor()
                              .execute(() -> {
                                  final List items = AlbumDatabase.getInstance()
                                                                                                                .getGroupImages(selection.getSelected());
                                  activity.runOnUiThread(() -> MoveToAlbumActivity.launch(activity, items, false));
                              });
        }
        else if (item.getTitleId() == ResourceIds3.details) {
            DetailAlbumActivity.startAlbum(activity, (GroupEntity) selection.getSelected()
                                                             .get(0), true);
        }
    }

    @Override
    public void onCountChanged(int count) {
        selectedCountText.setText(activity.getString(ResourceIds3.selected_count_format, count));
        // Select-all appears checked when the count equals countSelectable().
        selectAllView.setSelected(count == galleryAdapter.countSelectable());
        // The popup actions read only the first selected album, through getMenuActions, rename and
        // details. More than one selection dims the menu button to 0.3 and makes it unclickable: 2
        // selected disables it, and 1 enables it again.
        if (count > 1) {
            menuButton.setClickable(false);
            menuButton.setAlpha(0.3f);
        }
        else {
            menuButton.setClickable(true);
            menuButton.setAlpha(1.0f);
        }
    }

    @Override
    public void attachTo(ViewGroup container) {
        // The page subscribes before the base attach schedules its first load. Each attach must be
        // matched by detachFrom, since EventBus rejects a second registration.
        EventBus.getDefault()
                .register(this);
        super.attachTo(container);
    }

    @Override
    public void detachFrom() {
        EventBus.getDefault()
                .unregister(this);
        super.detachFrom();
    }

    @Override
    public void onSelectionModeChanged(boolean enable) {
        // While selecting, pull-to-refresh is locked and the activity's switchToContentView gets
        // the new mode. The count display is reset in both directions, and the adapter redraws.
        refreshLayout.setLocked(enable);
        ((VideoAlbumActivity) activity).switchToContentView(enable);
        resetSelectionUi();
        galleryAdapter.notifySelectionChanged();
    }

    @Override
    public List getToolbarActions() {
        // The columns submenu is offered only in grid mode, in line with the span chosen in
        // initRecyclerView.
        List<MenuItem2> items = new ArrayList();
        items.add(MenuItem2.create(ResourceIds3.select));
        items.add(MenuItem2.createSubMenu(ResourceIds3.sort_by));
        items.add(MenuItem2.createSubMenu(ResourceIds3.view_as));
        if (!AppSettings.getInstance()
                           .isViewAsList()) {
            items.add(MenuItem2.createSubMenu(ResourceIds3.columns));
        }
        items.add(MenuItem2.create(ResourceIds3.settings));
        items.add(MenuItem2.create(ResourceIds3.preview_all));
        return items;
    }

    @Override
    public List getMenuActions() {
        // Expects at least one selected album, since the more button opens the popup only when the
        // selection is non-empty. Albums that AlbumHelper reports as system albums get no rename
        // entry.
        GroupEntity selected = (GroupEntity) selection.getSelected()
                                                         .get(0);
        List<MenuItem2> items = new ArrayList();
        MenuItem2 rename = MenuItem2.create(ResourceIds3.rename);
        if (!AlbumHelper.isSystemAlbum(selected)) {
            items.add(rename);
        }
        items.add(MenuItem2.create(ResourceIds3.copy_to_album));
        items.add(MenuItem2.create(ResourceIds3.move_to_album));
        items.add(MenuItem2.create(ResourceIds3.details));
        return items;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.select_all) {
            // The select-all view's current selected state decides the direction: a checked view
            // clears the selection, and an unchecked one selects all.
            setAllSelected(!view.isSelected());
            return;
        }
        // Both delete ids share one path. An empty selection shows a tip; otherwise the video
        // files of the selected albums are collected in the background and deleted through
        // ImageActions. Selection mode ends only when the result is true.
        if (id == ResourceIds2.delete || id == ResourceIds2.delete_alt) {
            final List items = selection.getSelected();
            if (items.isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.select_none_tip);
                return;
            }
            BackgroundExecutor.getExecutor()
                              .execute(() -> {
                                  final List images = AlbumDatabase.getInstance()
                                                                                                                  .getFilteredGroupImages(items, GalleryConfig.MEDIA_MODE_VIDEOS);
                                  activity.runOnUiThread(() -> ImageActions.deleteImages(activity, images,
                                          result -> {
                                              if (result) {
                                                  exitSelectionMode();
                                              }
                                          }));
                              });
            return;
        }
        // Mark-delete passes both the selected albums and their video files to the activity, which
        // ends selection mode through the callback.
        if (id == ResourceIds2.mark_delete || id == ResourceIds2.mark_delete_alt) {
            final List items = selection.getSelected();
            if (items.isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.select_none_tip);
                return;
            }
            BackgroundExecutor.getExecutor()
                              .execute(() -> {
                                  final List images = AlbumDatabase.getInstance()
                                                                                                                  .getFilteredGroupImages(items, GalleryConfig.MEDIA_MODE_VIDEOS);
                                  activity.runOnUiThread(() -> activity.markAndDeleteImages(items,
                                          images,
                                          () -> exitSelectionMode()));
                              });
            return;
        }
        // The popup menu is shown only with a non-empty selection; its items come from
        // getMenuActions and its clicks return to onMenuItemClick.
        if (id == ResourceIds2.more) {
            List selected = selection.getSelected();
            if (selected.isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.select_none_tip);
                return;
            }
            new ItemPopupMenu(activity, this).show(view);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(GridColumnsChangeEvent event) {
        if (layoutManager != null) {
            // The span comes from the grid settings' valid mode, and the adapter is told to redraw
            // its rows.
            layoutManager.setSpanCount(GridSettings.getInstance()
                                                       .getValidMode());
            galleryAdapter.notifySelectionChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDLogoChange(SDLogoChangeEvent event) {
        // Only redraws the adapter's rows; no reload is started.
        if (galleryAdapter != null) {
            galleryAdapter.notifySelectionChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortTypeChange(UpdateEvent event) {
        // A sort type change reloads the list, so the new order comes from getInitialData.
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewAsChange(LockPrivateEvent2 event) {
        // List mode means one column, and grid mode takes the settings' column count; the
        // adapter's select mode follows the list flag, as in initRecyclerView.
        if (event.listMode) {
            layoutManager.setSpanCount(1);
        }
        else {
            layoutManager.setSpanCount(GridSettings.getInstance()
                                                       .getValidMode());
        }
        galleryAdapter.setSelectMode(event.listMode);
    }

    @Override
    protected Object getInitialData() {
        // Called from the base loadInBackground, so the album query runs on the executor thread
        // and its list reaches onDataLoaded on the main thread.
        return AlbumHelper.loadVideoAlbums();
    }

    @Override
    public boolean handleBack() {
        // A back press in selection mode only leaves selection mode and is consumed.
        if (selection.isSelectionMode()) {
            exitSelectionMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        // The cast relies on getInitialData returning a List. The activity's count is read from
        // the adapter after the new albums are set.
        galleryAdapter.setAlbums((List) data);
        recyclerView.setEmptyView(bottomBar);
        ((VideoAlbumActivity) activity).updateCount(galleryAdapter.getDataCount());
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        // EventBus dispatches by parameter type, so this and the other onDataChange overloads are
        // separate subscriptions. Each reloads through the base scheduleLoad with a null param.
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        reload();
    }
}
