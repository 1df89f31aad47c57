/*
 * Shows a caller's grouped image list in a grid that enters selection mode whenever it holds
 * items, and lets the user delete, hide or unhide, move, copy, rename, share or otherwise act on
 * the selection. The caller stores the list in TempDataHolder, loadIntentData copies it into
 * entities, initView builds the views and initRecyclerView shows that copy at once. doInBackground
 * filters entities in place and writes the result back to the holder, and onDataLoaded takes a
 * list, sets it on the adapter and ends the loading animation. The adapter's selection state calls
 * back into onCountChanged, onSelectionChanged and onSelectionModeChanged, which keep the toolbar,
 * the counter and allSelected in step. allSelected decides both the hide or unhide menu entry and
 * the flag passed when that entry is chosen.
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
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager2;
import app.gallery.adapter.ImageGridAdapter;

import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.LanguageUtil;
import app.common.ViewUtils;

import menu.DismissCallback;
import menu.ItemPopupMenu;
import menu.MenuItem2;

import event.DataRefreshEvent;

import util.TempDataHolder;
import util.FileUtils;
import util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanResultActivity extends BasePreviewActivity implements DismissCallback.MenuClickListener, View.OnClickListener, SelectionManager2.SelectionListener {
    /**
     * Read from the data_type extra, default 0; 1 picks the alternate title and any other value
     * the scan title, while only 0 replaces the empty-view text.
     */
    private int dataType;
    /**
     * Flat list in display order, where each group entity is followed by its images; a copy of the
     * caller's list that doInBackground shrinks in place.
     */
    private List entities;
    private ViewFlipper viewFlipper;
    private TextView selectedCountText;
    private ColorImageView selectAllView;
    private LottieAnimationView loadingAnimation;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private SlidingSelectLayout slidingSelectLayout;
    private ImageGridAdapter adapter;
    /**
     * True until the first onDataLoaded, which uses it to delay the initial scroll and the empty
     * view by 300 ms.
     */
    private boolean firstLoad;
    /**
     * Refreshed from the selection state on each count change and each data event; when true the
     * menu offers Unhide, and choosing it passes false to setImagesHidden.
     */
    private boolean allSelected;

    /**
     * The list goes through TempDataHolder under "group_entity" rather than through the intent.
     * loadIntentData reads it back from the same key, so both keys must match.
     */
    public static void startWithGroups(Context context, List list, int i) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("data_type", i);
        TempDataHolder.put("group_entity", list);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // An open preview consumes Back first; only after that does the fast-click guard drop
        // presses that come in quick succession.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (ViewUtils.isFastClick()) {
            return;
        }
        finish();
    }

    @Override
    protected void onDataLoaded(Object obj, Object obj2) {
        // obj2 must be a non-null List; initRecyclerView passes entities, which loadIntentData
        // never leaves null.
        List list = (List) obj2;
        adapter.setData(list);
        // Selection mode follows the data: an empty list leaves it and a non-empty one enters it,
        // and the mode checks keep either call from repeating.
        if (list.isEmpty() && adapter.getSelectionState().isSelectionMode()) {
            adapter.exitSelectMode();
        } else if (!list.isEmpty() && !adapter.getSelectionState().isSelectionMode()) {
            adapter.enterSelectMode();
        }
        if (firstLoad) {
            firstLoad = false;
            // On the first load the scroll waits 300 ms and goes to the last item when
            // GalleryConfig.bottomToTop is set, otherwise to the first; the empty view is attached
            // in the same delayed step.
            recyclerView.postDelayed(() -> {
                recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? adapter.getItemCount() - 1 : 0);
                recyclerView.setEmptyView(emptyView);
            }, 300);
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        selectedCountText.setText(getString(ResourceIds3.selected_count_format, adapter.getSelectionState().getSelected().size()));
        // The animation started in initView stops here, so it is already hidden after the direct
        // first call from initRecyclerView.
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        viewFlipper = findViewById(ResourceIds2.view_flipper);
        findViewById(ResourceIds2.back).setOnClickListener(this);
        TextView titleText = findViewById(ResourceIds2.title);
        // dataType is read here, so loadIntentData must have run before initView.
        if (dataType == 1) {
            titleText.setText(ResourceIds3.scan_title_type_one);
        } else {
            titleText.setText(ResourceIds3.scan_title);
        }
        selectAllView = findViewById(ResourceIds2.select_all);
        selectAllView.bindTo(findViewById(ResourceIds2.select_all_layout));
        selectAllView.setOnClickListener(this);
        selectedCountText = findViewById(ResourceIds2.selected_count);
        boolean isSpecialLanguage = LanguageUtil.isSpecialLanguage();
        // Each of the delete and action buttons has a special-language variant; exactly one of
        // each pair is visible, and all four carry this listener so onClick handles either id.
        findViewById(ResourceIds2.delete).setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
        findViewById(ResourceIds2.delete_special).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        findViewById(ResourceIds2.action).setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
        findViewById(ResourceIds2.action_special).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        findViewById(ResourceIds2.delete).setOnClickListener(this);
        findViewById(ResourceIds2.delete_special).setOnClickListener(this);
        findViewById(ResourceIds2.action).setOnClickListener(this);
        findViewById(ResourceIds2.action_special).setOnClickListener(this);
        findViewById(ResourceIds2.more).setOnClickListener(this);
        slidingSelectLayout = findViewById(ResourceIds2.sliding_select_layout);
        recyclerView = findViewById(ResourceIds2.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The grid starts hidden with the loading animation playing until onDataLoaded stops it.
        recyclerView.setVisibility(View.GONE);
        loadingAnimation = findViewById(ResourceIds2.loading_view);
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        emptyView = findViewById(ResourceIds2.empty_view);
        TextView emptyTextView = emptyView.findViewById(ResourceIds2.empty_text);
        if (dataType == 0) {
            emptyTextView.setText(getString(ResourceIds3.scan_empty));
        }
        emptyView.findViewById(ResourceIds2.empty_extra).setVisibility(View.GONE);
        initRecyclerView();
    }

    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        if (adapter == null) {
            adapter = new ImageGridAdapter(this);
            adapter.attachLayout(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionState().setListener(this);
        }
        recyclerView.addItemDecoration(new HeaderItemDecoration(this, adapter, adapter));
        // firstLoad is set before the direct onDataLoaded call so that call takes the delayed
        // path; the entities shown here are still unfiltered.
        firstLoad = true;
        onDataLoaded(null, entities);
        if (entities != null && !entities.isEmpty()) {
            // Passes false, the value the select-all button passes while it is not selected, and
            // only when there is something to select.
            adapter.toggleSelectAll(false);
        }
    }

    @Override
    public View getAnchorView() {
        int position = getMode();
        // A negative mode or a grid not yet created gives no anchor.
        if (position < 0 || recyclerView == null) {
            return null;
        } else {
            // findViewHolderForAdapterPosition returns null for an item that is not currently laid
            // out, such as one scrolled off screen, so even a valid position can give no anchor.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                return viewHolder.itemView;
            } else {
                return null;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_scan_result;
    }

    @Override
    protected boolean loadIntentData(Bundle savedInstanceState) {
        dataType = getIntent().getIntExtra("data_type", 0);
        // Copying into a new ArrayList lets doInBackground remove items without changing the
        // caller's list, though the entities themselves, group children included, are shared. A
        // missing entry gives an empty list.
        List list = (List) TempDataHolder.get("group_entity", false);
        if (list != null) {
            entities = new ArrayList<>(list);
        } else {
            entities = new ArrayList<>();
        }
        return super.loadIntentData(savedInstanceState);
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        // Every action works on a snapshot of the selection, so later selection changes do not
        // alter the list handed on.
        List list = new ArrayList<>(adapter.getSelectionState().getSelected());
        if (item.getTitleRes() == ResourceIds3.copy_to_album) {
            MoveToAlbumActivity.launch(this, list, true);
        } else if (item.getTitleRes() == ResourceIds3.move_to_album) {
            MoveToAlbumActivity.launch(this, list, false);
        } else if (item.getTitleRes() == ResourceIds3.rename) {
            // getHiddenList offers Rename only when exactly one item is selected, so list.get(0)
            // is that item.
            showRenameImageDialog((ImageEntity) list.get(0), null);
        } else if (item.getTitleRes() == ResourceIds3.unhide || item.getTitleRes() == ResourceIds3.hide) {
            // Hide and Unhide share one branch: with allSelected true the menu showed Unhide and
            // this passes false, otherwise true.
            ImageActions.setImagesHidden(this, list, !allSelected);
        } else if (item.getTitleRes() == ResourceIds3.collage) {
            List list2 = new ArrayList();
            ImageEntity imageEntity;
            // The add sits in the loop's update clause, so the body reads each image first and
            // then its source entity is appended; list2 keeps the selection order.
            for(Iterator iterator = list.iterator(); iterator.hasNext(); list2.add(imageEntity.getSourceEntity())) {
                imageEntity = (ImageEntity) iterator.next();
            }
            ImageActions.selectImagesForCollage(this, list2);
        } else if (item.getTitleRes() == ResourceIds3.share) {
            // Share hands over every image plus the live selection state rather than the snapshot.
            CustomShareActivity.start(this, adapter.getImages(), adapter.getSelectionState());
        } else if (item.getTitleRes() == ResourceIds3.add_address || item.getTitleRes() == ResourceIds3.edit_address) {
            // The boolean is true for Add address and false for Edit address.
            showBatchDialog(list, item.getTitleRes() == ResourceIds3.add_address, null);
        } else if (item.getTitleRes() == ResourceIds3.details) {
            DetailActivity.startPreviewList(this, list);
        }
    }

    @Override
    public List getHiddenList() {
        // Entries come in a fixed order, and only Rename, Collage, the hide label and the address
        // entry depend on state. For example, two selected items where one lacks an address give
        // copy, move, hide or unhide, collage unless both are non-images, share, add address and
        // details.
        List list = adapter.getSelectionState().getSelected();
        List list2 = new ArrayList();
        list2.add(MenuItem2.of(ResourceIds3.copy_to_album));
        list2.add(MenuItem2.of(ResourceIds3.move_to_album));
        if (list.size() == 1) {
            list2.add(MenuItem2.of(ResourceIds3.rename));
        }
        list2.add(MenuItem2.of(allSelected ? ResourceIds3.unhide : ResourceIds3.hide));
        if (!AlbumHelper.hasOnlyNonImages(list)) {
            list2.add(MenuItem2.of(ResourceIds3.collage));
        }
        list2.add(MenuItem2.of(ResourceIds3.share));
        // Add address appears if any selected item lacks an address; otherwise Edit address.
        if (AlbumHelper.hasMissingAddress(list)) {
            list2.add(MenuItem2.of(ResourceIds3.add_address));
        } else {
            list2.add(MenuItem2.of(ResourceIds3.edit_address));
        }
        list2.add(MenuItem2.of(ResourceIds3.details));
        return list2;
    }

    // Drops missing files and groups left empty, then renumbers the group headers.
    @Override
    protected Object doInBackground(Object obj) {
        try {
            // tempList gathers the surviving images of the current group and correctGroup is that
            // group; its children are replaced only when the next group starts or the list ends.
            List<BaseImageEntity> tempList = new ArrayList<>();
            List<BaseImageEntity> deleteList = new ArrayList<>();
            ImageGroupEntity correctGroup = null;
            for (Object item : entities) {
                BaseImageEntity baseImageEntity = (BaseImageEntity) item;
                if (baseImageEntity.isGroup()) {
                    // Closing the previous group: with no survivors the group itself is queued for
                    // removal, otherwise its children become exactly the survivors.
                    if (correctGroup != null) {
                        if (tempList.isEmpty()) {
                            deleteList.add(correctGroup);
                        } else {
                            correctGroup.getChildren().clear();
                            correctGroup.getChildren().addAll(tempList);
                        }
                    }
                    correctGroup = (ImageGroupEntity) baseImageEntity;
                    // Clearing leaves the children intact, since addAll copied the survivors into
                    // them.
                    tempList.clear();
                } else {
                    // Images before the first group are still checked and queued for removal, but
                    // they join no group's children.
                    ImageEntity imageEntity = (ImageEntity) baseImageEntity;
                    String resolvePath = FileUtils.resolvePath(imageEntity.getPath(), true);
                    // An image is dropped when its path does not resolve, the file no longer
                    // exists or it went to the trash or the vault.
                    if (TextUtils.isEmpty(resolvePath) || !new File(imageEntity.getPath()).exists() || imageEntity.isInStore()) {
                        deleteList.add(imageEntity);
                    } else {
                        tempList.add(imageEntity);
                    }
                }
            }
            // The loop only closes a group when the next one starts, so the last group is closed
            // here.
            if (correctGroup != null) {
                if (tempList.isEmpty()) {
                    deleteList.add(correctGroup);
                } else {
                    correctGroup.getChildren().clear();
                    correctGroup.getChildren().addAll(tempList);
                }
            }
            // Removal waits until after the walk, because removing from entities inside its
            // for-each loop would throw ConcurrentModificationException.
            entities.removeAll(deleteList);
            String headerText = "";
            int n = 0;
            // Each group takes the next number and every item, group or image, gets the text of
            // the latest group; items before any group keep the empty text. For [G1, a (missing),
            // G2, b, c], G1 and a are removed, and G2, b and c all get the title for 1.
            for (Object item : entities) {
                BaseImageEntity baseImageEntity = (BaseImageEntity) item;
                if (baseImageEntity.isGroup()) {
                    n++;
                    headerText = getString(ResourceIds3.group_title_format, n);
                }
                baseImageEntity.setHeaderText(headerText);
            }
        } catch (Exception ignored) {

        }
        // Writing the filtered list back means the next read of group_entity, as in
        // loadIntentData, gets it.
        TempDataHolder.put("group_entity", entities);
        return entities;
    }

    @Override
    public void onCountChanged(int count) {
        selectedCountText.setText(getString(ResourceIds3.selected_count_format, count));
        // Select-all lights only when every image is selected: 5 of 5 sets it, 4 of 5 clears it.
        updateSelectAllState(count == adapter.getImageCount());
        allSelected = adapter.getSelectionState().allSelectedEnabled();
    }

    @Override
    public void onSelectionChanged() {
        adapter.refreshChecked();
    }

    @Override
    public void onSelectionModeChanged(boolean selected) {
        if (selected) {
            // Child 1 is shown in selection mode and child 0 otherwise; either way the counter
            // resets to 0 and select-all clears.
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
        updateSelectedCount();
    }

    private void updateSelectAllState(boolean selected) {
        selectAllView.setSelected(selected);
    }

    private void updateSelectedCount() {
        selectedCountText.setText(getString(ResourceIds3.selected_count_format, 0));
        selectAllView.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.back) {
            onBackPressed();
        } else if (id == ResourceIds2.select_all) {
            // The adapter receives the button's current state, which onCountChanged keeps equal to
            // whether every image is selected.
            adapter.toggleSelectAll(view.isSelected());
        } else {
            List list;
            // Delete, action and more all need a non-empty selection and show a tip otherwise.
            if (id == ResourceIds2.delete || id == ResourceIds2.delete_special) {
                list = new ArrayList<>(adapter.getSelectionState().getSelected());
                if (list.isEmpty()) {
                    ToastUtil.showToast(this, ResourceIds3.select_none_tip);
                    return;
                }
                ImageActions.deleteImages(this, list, isOK -> {
                    if (isOK) {
                        // The selection is cleared only when deleteImages reports success; a false
                        // result keeps it.
                        adapter.getSelectionState().clearSelection();
                    }
                });
            } else if (id == ResourceIds2.action || id == ResourceIds2.action_special) {
                list = new ArrayList<>(adapter.getSelectionState().getSelected());
                if (list.isEmpty()) {
                    ToastUtil.showToast(this, ResourceIds3.select_none_tip);
                    return;
                }
                // The action buttons are disabled before runAction starts on the snapshot.
                setActionEnabled(false);
                runAction(list);
            } else if (id == ResourceIds2.more) {
                if (adapter.getSelectionState().getSelected().isEmpty()) {
                    ToastUtil.showToast(this, ResourceIds3.select_none_tip);
                    return;
                }
                new ItemPopupMenu(this, this).show(view);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent dataRefreshEvent) {
        if (adapter != null && adapter.getSelectionState() != null) {
            // allSelected is refreshed before reloadData so the next menu matches the changed
            // data; the null checks cover events that arrive before initRecyclerView creates the
            // adapter.
            allSelected = adapter.getSelectionState().allSelectedEnabled();
        }
        reloadData();
    }

    @Override
    public void onImageChanged(ImageEntity imageEntity) {
        int iIndexOfImage = adapter.indexOfImage(imageEntity);
        // mode becomes -1 when the image is not in the list, which makes getAnchorView
        // return null. The grid scrolls only for a found image.
        mode = iIndexOfImage;
        if (iIndexOfImage >= 0) {
            recyclerView.scrollToPosition(iIndexOfImage);
        }
    }
}
