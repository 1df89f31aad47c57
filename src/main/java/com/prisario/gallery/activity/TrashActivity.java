/*
 * Shows the gallery's trash as a four-column grid, restores or permanently deletes items, and
 * opens a tapped item in the trash preview screen. Each reload runs loadTrashItems and then
 * onDataLoaded, which fills the ImageAdapter. The adapter's SelectionManager2 calls back into this
 * activity: entering or leaving selection mode flips the toolbar, and a changed count updates the
 * counter and the select-all icon. Reloads are triggered by menu and toolbar actions, by three
 * event-bus subscriptions, and by onResume when GalleryConfig.trashKeepDays has changed. The
 * `mode` field holds the adapter index of the item being previewed, so getAnchorView can return
 * its cell.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;

import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.LanguageUtil;
import app.common.ViewUtils;

import app.gallery.SelectionManager2;
import app.gallery.adapter.ImageAdapter;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.AndroidUtil;

import menu.ItemMenuPopup;
import menu.DismissCallback;
import menu.MenuItem2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.DataChangeEvent;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import event.MediaChangeEvent;

import util.FileUtils;
import util.ToastUtil;

import store.AlbumOrderStore;

import app.ui.PhotoAdapter;

public class TrashActivity extends BasePreviewActivity implements DismissCallback.MenuClickListener, View.OnClickListener, SelectionManager2.SelectionListener {

    private ViewFlipper viewFlipper;
    private GalleryRecyclerView recyclerView;
    private ImageAdapter adapter;
    private boolean firstLoad;
    private TextView titleText;
    private TextView shareButton;
    private TextView selectedCountText;
    private ColorImageView selectAllButton;
    private TextView restoreButton;
    private TextView deleteButton;
    private PhotoAdapter loader;
    private View tipView;
    private SlidingSelectLayout slidingSelectLayout;
    /**
     * Holds the GalleryConfig.trashKeepDays value seen at initView or at the last reload; onResume
     * compares against it to decide whether a reload is needed.
     */
    private int lastMode;
    private View menuButton;
    private ImageView backButton;

    private void initRecycler() {
        // Four columns per row; the layout manager is replaced on every call, but the adapter is
        // built only once.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new ImageAdapter(this);
            // The adapter is wired to the sliding-select layout and the recycler before it is
            // attached, and this activity becomes its selection listener.
            adapter.attachViews(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        // Called on every path, so a second call to initRecycler still refreshes the data with the
        // existing adapter.
        reloadData();
    }

    private void bindClicks() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /** A tapped trash item opens in the trash preview screen, which offers restore and delete. */
    @Override
    public void showPreview(List entities, int position, GroupEntity groupEntity) {
        PhotoPreviewTrashActivity.start(this, entities, (ImageEntity) entities.get(position), null);
    }

    @Override
    public void showPreviewWithSource(List entities, int position, SelectionManager2 source) {
        // Same as showPreview, but also passes the selection manager, so the preview is opened
        // with the grid's selection state.
        PhotoPreviewTrashActivity.start(this, entities, (ImageEntity) entities.get(position), source);
    }

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, TrashActivity.class));
    }

    private void setSelectAllState(boolean isAll) {
        selectAllButton.setSelected(isAll);
    }

    /**
     * Resets the counter to zero and clears the select-all icon; onSelectionModeChanged calls it
     * on both entering and leaving selection mode.
     */
    private void resetSelectionUi() {
        selectedCountText.setText(getString(ResourceIds3.selected_count_format, 0));
        selectAllButton.setSelected(false);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        firstLoad = true;
        viewFlipper = (ViewFlipper) findViewById(ResourceIds2.toolbar_flipper);
        backButton = (ImageView) findViewById(ResourceIds2.title_back);
        // This local variable shadows the field of the same name and only sets the toolbar title;
        // the field is assigned later to the trash tip view that onResume fills in.
        TextView titleText = (TextView) findViewById(ResourceIds2.title_text);
        titleText.setText(ResourceIds3.trash);
        menuButton = findViewById(ResourceIds2.title_more);
        // Records the current keep-days value, so the first onResume does not trigger an extra
        // reload.
        lastMode = GalleryConfig.trashKeepDays;

        selectAllButton = (ColorImageView) findViewById(ResourceIds2.select_all);
        selectAllButton.setTintTarget(findViewById(ResourceIds2.select_all_layout));
        selectedCountText = (TextView) findViewById(ResourceIds2.select_count);
        restoreButton = (TextView) findViewById(ResourceIds2.trash_restore);
        deleteButton = (TextView) findViewById(ResourceIds2.trash_delete);
        
        // For these languages the text buttons are hidden and icon buttons are shown instead;
        // onClick treats each text id and its icon id the same way, so both layouts behave alike.
        boolean isSpecialLanguage = LanguageUtil.isSpecialLanguage();
        findViewById(ResourceIds2.trash_restore).setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
        findViewById(ResourceIds2.trash_restore_icon).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        findViewById(ResourceIds2.trash_delete).setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
        findViewById(ResourceIds2.trash_delete_icon).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        
        // The icon variants are not covered by bindClicks and need their own listeners.
        findViewById(ResourceIds2.trash_restore_icon).setOnClickListener(this);
        findViewById(ResourceIds2.trash_delete_icon).setOnClickListener(this);
        
        shareButton = (TextView) findViewById(ResourceIds2.trash_all_action);
        this.titleText = (TextView) findViewById(ResourceIds2.trash_tip);
        slidingSelectLayout = (SlidingSelectLayout) findViewById(ResourceIds2.sliding_select_layout);
        recyclerView = (GalleryRecyclerView) findViewById(ResourceIds2.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The grid starts hidden here.
        recyclerView.setVisibility(View.GONE);
        // Header card showing the trash group
        tipView = findViewById(ResourceIds2.group_header);
        // Binds the header card to a GroupEntity built with the trash title string; onDataLoaded
        // scrolls this header into view after each load.
        ViewUtils.bindEntity(tipView, new GroupEntity(13, getString(ResourceIds3.trash)));
        initRecycler();
        bindClicks();
    }

    @Override
    public View getAnchorView() {
        // `mode` is negative when the previewed item is not in the adapter; otherwise its view
        // holder is found only if the cell is currently laid out.
        if (mode >= 0) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(mode);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_trash;
    }

    @Override
    public List getEntityList() {
        // These three entries are handled by id in onMenuItemClick.
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(ResourceIds3.select));
        menuItems.add(MenuItem2.create(ResourceIds3.restore_all));
        menuItems.add(MenuItem2.create(ResourceIds3.settings));
        return menuItems;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        if (item.getId() == ResourceIds3.select) {
            // Entering selection mode on an empty list only shows a toast.
            if (adapter.getItems().isEmpty()) {
                ToastUtil.show(this, ResourceIds3.list_empty);
                return;
            }
            adapter.enterSelectionMode();
        } else if (item.getId() == ResourceIds3.restore_all) {
            List<ImageEntity> images = adapter.getItems();
            if (images.isEmpty()) {
                ToastUtil.show(this, ResourceIds3.list_empty);
                return;
            }
            // "Restore all" exports every item currently in the adapter and reloads only when the
            // callback reports success.
            ImageActions.exportImages(this, images, success -> {
                if (success) {
                    reloadData();
                }
            });
        } else if (item.getId() == ResourceIds3.settings) {
            SettingActivity.start(this);
        }
    }

    @Override
    protected Object loadTrashItems(Object data) {
        List<ImageEntity> photos = new ArrayList<>();
        
        // Keep only entries whose file still exists
        for (Object object : AlbumOrderStore.getInstance().getAllImages()) {
            ImageEntity image = (ImageEntity) object;
            // Keeps an entry only if its path is non-empty and the file still exists on disk, so
            // an empty path never reaches the exists check.
            if (!TextUtils.isEmpty(image.getPath()) && FileUtils.fileExists(image.getPath())) {
                photos.add(image);
            }
        }
        
        // Returns a List<ImageEntity>, which is the type onDataLoaded casts its extra argument to.
        return photos;
    }

    @Override
    public void onCountChanged(int count) {
        selectedCountText.setText(getString(ResourceIds3.selected_count_format, count));
        // The icon shows as selected only when every item is selected; for example, 12 of 12 gives
        // true and 11 of 12 gives false.
        setSelectAllState(count == adapter.getItemCount());
    }

    @Override
    protected void onDataLoaded(Object data, Object extra) {
        List<ImageEntity> photos = (List<ImageEntity>) extra;
        adapter.setItems(photos);
        if (firstLoad) {
            // On the first load the scroll is posted so it runs after the recycler has handled the
            // new items. It goes to the last or first position according to bottomToTop, then
            // brings the header card into view.
            recyclerView.post(() -> {
                // Goes to the last item when bottomToTop is set, otherwise to the first.
                recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? adapter.getItemCount() - 1 : 0);
                // The flag is cleared inside the posted task, so later loads take the else branch.
                firstLoad = false;
                recyclerView.scrollToView(tipView);
            });
        } else {
            recyclerView.scrollToView(tipView);
        }
        if (loader == null) {
            loader = new PhotoAdapter(this);
        }
        // The PhotoAdapter is created once and reused, and it is loaded again on every data load.
        loader.load();
        // With no items, the overflow menu and the export-all button are hidden; they come back
        // once items are loaded.
        if (photos.isEmpty()) {
            menuButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectionChanged() {
        adapter.refreshChecks();
    }

    @Override
    public void onSelectionModeChanged(boolean enabled) {
        if (enabled) {
            // Child 1 of the flipper is the selection toolbar and child 0 is the normal title bar.
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
        resetSelectionUi();
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: first the preview overlay, then selection mode, and only
        // then does the screen close.
        if (previewLayout == null || !previewLayout.handleBackPressed()) {
            if (adapter.getSelectionManager().isSelectionMode()) {
                adapter.exitSelectionMode();
                return;
            }
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.title_more) {
            new ItemMenuPopup(this, this).show(v);
        } else if (id == ResourceIds2.trash_all_action) {
            // The copy is taken before the emptiness check, so the export gets a snapshot that
            // does not change if the adapter changes. No callback is passed, so nothing is
            // reloaded afterwards.
            ArrayList<ImageEntity> allImages = new ArrayList<>(adapter.getItems());
            if (adapter.getItems().isEmpty()) {
                ToastUtil.show(this, ResourceIds3.nothing_selected);
                return;
            }
            ImageActions.exportImages(this, allImages, null);
        } else if (id == ResourceIds2.title_back) {
            AndroidUtil.end(this);
        } else if (id == ResourceIds2.select_all) {
            // Passes the opposite of the icon's current selected state to the adapter.
            adapter.setSelectionMode(!v.isSelected());
        } else if (id == ResourceIds2.trash_restore || id == ResourceIds2.trash_restore_icon) {
            // The selection is copied before the asynchronous action starts, so later changes to
            // the selection cannot alter the list being restored.
            List<ImageEntity> selectedPhotos = new ArrayList<>(adapter.getSelectionManager().getSelected());
            if (selectedPhotos.isEmpty()) {
                ToastUtil.show(this, ResourceIds3.nothing_selected);
                return;
            }
            ImageActions.exportImages(this, selectedPhotos, success -> {
                if (success) {
                    adapter.exitSelectionMode();
                    reloadData();
                    // Besides the local reload, a DataRefreshEvent is posted. This activity also
                    // subscribes to that event, so it reloads again through
                    // onDataChange(DataRefreshEvent).
                    EventBus.getDefault().post(DataRefreshEvent.of(0));
                }
            });
        } else if (id == ResourceIds2.trash_delete || id == ResourceIds2.trash_delete_icon) {
            List<ImageEntity> selectedPhotos = new ArrayList<>(adapter.getSelectionManager().getSelected());
            if (selectedPhotos.isEmpty()) {
                ToastUtil.show(this, ResourceIds3.nothing_selected);
                return;
            }
            // Delete only leaves selection mode on success; any refresh of the list relies on the
            // event subscriptions below.
            ImageActions.recycleImages(this, selectedPhotos, success -> {
                if (success) {
                    adapter.exitSelectionMode();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter check skips the very first resume, when initView has just loaded. Later, a
        // changed keep-days value triggers a reload and is recorded.
        if (adapter != null && lastMode != GalleryConfig.trashKeepDays) {
            lastMode = GalleryConfig.trashKeepDays;
            reloadData();
        }
        titleText.setText(getString(ResourceIds3.trash_tip_format, GalleryConfig.trashKeepDays));
        // A keep-days value of -1 hides the tip; any other value shows it, formatted with that
        // number.
        titleText.setVisibility(GalleryConfig.trashKeepDays == -1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onImageChanged(ImageEntity image) {
        // Stores the index of the previewed image for getAnchorView and scrolls the grid to it; an
        // index below 0 leaves the scroll position unchanged.
        mode = adapter.indexOfItem(image);
        if (mode >= 0) {
            recyclerView.scrollToPosition(mode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(MediaChangeEvent event) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        reloadData();
    }
}
