/*
 * Shows the contents of one group directory as a grid or list page, lets the user step into nested
 * groups and back out, and runs a selection mode whose menus and bottom actions act on the
 * selected entries. The inherited selectedItems list serves as the navigation stack of
 * GroupDirectory entries, with currentDirectory as its top: enterGroup pushes, popGroup pops, and
 * both hand the new top to the page held in groupAdapter. refreshAdapter rebuilds that page when
 * the view-as setting changes, which arrives as an EventBus event. Image lookups for copy, move,
 * share, slideshow and the bottom actions run on BackgroundExecutor, then return through
 * runOnUiThread before opening screens or dialogs.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callback.InputCallback;

import cloud.CloudHelper;
import cloud.CloudManager;

import app.common.AppSettings;
import app.common.ViewUtils;
import app.common.FileUtil;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.LanguageUtil;

import app.database.AlbumDatabase;

import app.dialog.DialogHelper;
import app.dialog.ImageSortDialog;
import app.dialog.NewFolderDialog;
import app.dialog.SortOrderDialog;

import org.greenrobot.eventbus.EventBus;
import event.LockPrivateEvent2;
import event.MediaRefreshEvent;

import executor.BackgroundExecutor;

import app.gallery.AlbumHelper;
import manager.PrivacyGate;
import app.gallery.SelectionManager2;

import menu.ItemMenuPopup;
import menu.ItemPopupMenu;
import menu.MenuItem2;
import menu.MenuItems;
import menu.DismissCallback;
import menu.MoreMenuPopup;

import app.gallery.page.FolderGridPage;
import app.gallery.page.FolderListPage;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import util.TempDataHolder;
import util.KeyboardUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Header, select-all and bottom-bar clicks all arrive in onClick. Popup menus built from the lists
 * returned below report back through onMenuItemClick.
 */
public class GroupListActivity extends BaseGroupActivity implements View.OnClickListener, DismissCallback.MenuClickListener {

    private ViewFlipper viewFlipper;
    private TextView titleText;
    private TextView summaryText;
    private View operateButton;
    private ViewGroup contentContainer;

    private ColorImageView selectAllButton;
    private TextView selectedCountText;
    private ImageView menuButton;
    private TextView firstActionText;
    private TextView secondActionText;
    private View firstActionView;
    /**
     * Set after the cloud screen is opened and consumed once in onResume, so selection mode ends
     * when the user comes back from that screen.
     */
    private boolean pendingRefresh;


    /**
     * The entity is wrapped in a GroupDirectory before it is put into the intent; initView reads
     * both extras back under the same keys. The activity is started only from inside the callback
     * passed to PrivacyGate.runChecked.
     */
    public static void start(BaseActivity baseActivity, GroupEntity groupEntity, int group_mode) {
        PrivacyGate.runChecked(baseActivity, () -> {
            Intent intent = new Intent(baseActivity, GroupListActivity.class);
            intent.putExtra("group_entity", new GroupDirectory(groupEntity));
            intent.putExtra("data_type", group_mode);
            baseActivity.startActivity(intent);
        });
    }

    /**
     * Posted by the view-as dialog in onMenuItemClick. Rebuilding the page switches between list
     * and grid, and it runs on the main thread because it replaces views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewAsChange(LockPrivateEvent2 event) {
        refreshAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so later resumes do not end a selection the user started
        // after returning.
        if (pendingRefresh) {
            pendingRefresh = false;
            groupAdapter.exitSelectionMode();
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // Read on both a fresh start and a restore, because the launching intent still carries
        // this extra after recreation.
        groupMode = getIntent().getIntExtra("data_type", GalleryConfig.MEDIA_MODE_ALL);
        if (savedInstanceState == null) {
            // On a fresh start the stack is seeded with the launched directory as its only entry.
            // onBackPressed pops only when more than one entry exists, so this root entry is never
            // removed.
            currentDirectory = getIntent().getParcelableExtra("group_entity");
            selectedItems.clear();
            selectedItems.add(currentDirectory);
        } else {
            // On restore, the directory stack comes back from TempDataHolder rather than the Bundle,
            // and only the current directory is parcelled. If the holder has nothing, the stack
            // restarts empty.
            currentDirectory = savedInstanceState.getParcelable("save_data_current_group");
            selectedItems = (ArrayList<GroupDirectory>) TempDataHolder.get("save_data_group_list", true);
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
        }
        viewFlipper = findViewById(ResourceIds2.view_flipper);
        contentContainer = findViewById(ResourceIds2.content_container);
        findViewById(ResourceIds2.back_button).setOnClickListener(this);
        titleText = findViewById(ResourceIds2.title_text);
        summaryText = findViewById(ResourceIds2.summary_text);
        findViewById(ResourceIds2.more_button).setOnClickListener(this);
        operateButton = findViewById(ResourceIds2.operate_button);
        operateButton.setOnClickListener(this);

        selectAllButton = (ColorImageView) findViewById(ResourceIds2.select_all_button);
        selectAllButton.setLinkedView(findViewById(ResourceIds2.select_all_layout));
        selectAllButton.setOnClickListener(this);
        selectedCountText = findViewById(ResourceIds2.selected_count_text);

        firstActionText = findViewById(ResourceIds2.first_action_text);
        firstActionView = findViewById(ResourceIds2.first_action_layout);
        firstActionText.setOnClickListener(this);
        secondActionText = findViewById(ResourceIds2.second_action_text);
        secondActionText.setOnClickListener(this);
        menuButton = findViewById(ResourceIds2.bottom_menu_button);
        menuButton.setOnClickListener(this);
        findViewById(ResourceIds2.second_action_layout).setOnClickListener(this);
        findViewById(ResourceIds2.first_action_layout).setOnClickListener(this);

        // In special languages the layout variants replace the plain text buttons. Both variants
        // have click listeners, and handleBottomClick accepts either id for each action.
        boolean special = LanguageUtil.isSpecialLanguage();
        rootView.findViewById(ResourceIds2.second_action_text).setVisibility(special ? View.GONE : View.VISIBLE);
        rootView.findViewById(ResourceIds2.second_action_layout).setVisibility(special ? View.VISIBLE : View.GONE);
        rootView.findViewById(ResourceIds2.first_action_text).setVisibility(special ? View.GONE : View.VISIBLE);
        rootView.findViewById(ResourceIds2.first_action_layout).setVisibility(special ? View.VISIBLE : View.GONE);

        // Both calls read currentDirectory, so they must follow its assignment above.
        updateTitle();
        refreshAdapter();
    }

    /**
     * Returns the bottom menu item set from MenuItems rather than any images.
     */
    @Override
    public List getSelectedImages() {
        return MenuItems.getBottomItems();
    }

    /**
     * Builds the overflow menu shown outside selection mode. Grid options appear only while the
     * page is a FolderGridPage.
     */
    @Override
    public List getEntityList() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.of(ResourceIds3.menu_select));
        menuItems.add(MenuItem2.ofExpandable(ResourceIds3.menu_sort));
        menuItems.add(MenuItem2.ofExpandable(ResourceIds3.menu_view_as));
        if (groupAdapter instanceof FolderGridPage) {
            menuItems.add(MenuItem2.ofExpandable(ResourceIds3.menu_grid_options));
        }
        menuItems.add(MenuItem2.of(ResourceIds3.menu_new_album));
        // Add-to-group is offered only while the stack holds fewer than five directories. For
        // example, with four entries it is listed, and with five it is left out.
        if (selectedItems.isEmpty() || selectedItems.size() < 5) {
            menuItems.add(MenuItem2.of(ResourceIds3.menu_add_to_group));
        }
        menuItems.add(MenuItem2.of(ResourceIds3.menu_rename));
        return menuItems;
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View view) {
        // Each branch ends in a return, so items not matched here fall through to
        // handleMenuAction.
        if (menuItem.getTitleId() == ResourceIds3.menu_manage_groups) {
            GroupOperationActivity.startForGroup(this, currentDirectory.getGroupEntity(), groupMode);
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_select) {
            // Entering selection on an empty page is refused and a toast is shown instead.
            if (groupAdapter.getItems().isEmpty()) {
                ToastUtil.show(this, ResourceIds3.toast_no_items);
                return;
            }
            groupAdapter.enterSelection();
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_sort) {
            new ImageSortDialog(this, 0).show();
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_new_album) {
            showCreateAlbumDialog();
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_add_to_group) {
            // After the group dialog finishes, the screen switches to the resulting group, and
            // then the page leaves selection mode if a page exists.
            showGroupDialog(currentDirectory.getGroupEntity(), groupAdapter.getSelectedItems3(), result -> {
                setCurrentGroup(result);
                if (groupAdapter != null) {
                    groupAdapter.exitSelectionMode();
                }
            });
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_move_to_group) {
            moveImagesToGroup(currentDirectory.getGroupEntity(), groupAdapter.getSelectedItems3(), result -> groupAdapter.exitSelectionMode());
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_grid_options) {
            DialogHelper.showItemDialog(this, 0, null);
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_view_as) {
            // The choice is saved to AppSettings and then posted as an event, so onViewAsChange
            // rebuilds the page. isAscending feeds the dialog the current view-as setting as its
            // starting state.
            new SortOrderDialog(this, 1, new SortOrderDialog.OrderListener() {
                @Override
                public void onOrderChanged(boolean isViewAsList) {
                    AppSettings.getInstance().setViewAsList(isViewAsList);
                    EventBus.getDefault().post(LockPrivateEvent2.create(isViewAsList));
                }

                @Override
                public boolean isAscending() {
                    return AppSettings.getInstance().isViewAsList();
                }
            }).show();
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_rename) {
            // When entities are selected, the first selected one is renamed. Otherwise the current
            // directory is renamed, its entity takes the new name locally, and the title is
            // redrawn.
            if (!groupAdapter.getSelectedItems3().isEmpty()) {
                showGroupRename((GroupEntity) groupAdapter.getSelectedItems3().get(0), result -> groupAdapter.exitSelectionMode());
                return;
            }
            showGroupRename(currentDirectory.getGroupEntity(), result -> {
                currentDirectory.getGroupEntity().setBucketName(result);
                updateTitle();
            });
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_settings) {
            SettingActivity.start(this);
            return;
        }
        handleMenuAction(menuItem, view);
    }

    @Override
    public List getHiddenList() {
        // Builds the selection-mode menu from the current selection. Pin or unpin depends on
        // whether all selected entries are already pinned. Rename needs exactly one non-system
        // entry. Copy, move, more and slideshow need a selection without groups. Cloud, more and
        // detail also need a single entry. Add-to-group and export are dropped when a location
        // album is selected. Share is always added.
        List selectedEntities = groupAdapter.getSelectedItems3();
        boolean containsGroup = AlbumHelper.containsGroup(selectedEntities);
        boolean containsLocationAlbum = AlbumHelper.hasLocationGroup(groupAdapter.getSelectedItems3());
        List menuItems = new ArrayList<>();
        MenuItem2 itemTitle = MenuItem2.of(ResourceIds3.menu_rename);
        MenuItem2 itemCopy = MenuItem2.of(ResourceIds3.menu_copy);
        MenuItem2 itemMove = MenuItem2.of(ResourceIds3.menu_move);
        MenuItem2 itemSetCloud = MenuItem2.of(ResourceIds3.menu_cloud);
        MenuItem2 itemMore = MenuItem2.ofExpandable(ResourceIds3.menu_more);
        MenuItem2 itemDetail = MenuItem2.of(ResourceIds3.menu_detail);
        MenuItem2 itemSlide = MenuItem2.of(ResourceIds3.menu_slideshow);
        MenuItem2 itemAddToPrivate = MenuItem2.of(ResourceIds3.menu_add_to_group);
        MenuItem2 exportMedia = MenuItem2.of(ResourceIds3.menu_export);
        if (AlbumHelper.allPinned(selectedEntities)) {
            menuItems.add(MenuItem2.of(ResourceIds3.menu_unpin));
        } else {
            menuItems.add(MenuItem2.of(ResourceIds3.menu_pin));
        }
        if (selectedEntities.size() == 1 && !AlbumHelper.isSystemAlbum((GroupEntity) selectedEntities.get(0))) {
            menuItems.add(itemTitle);
        }
        if (!containsGroup) {
            menuItems.add(itemCopy);
            menuItems.add(itemMove);
        }
        if (AlbumHelper.hasNoAlbums(selectedEntities)) {
            menuItems.add(MenuItem2.of(ResourceIds3.menu_move_to_group));
        }
        if (!containsLocationAlbum) {
            menuItems.add(itemAddToPrivate);
            menuItems.add(exportMedia);
        }
        // Cloud appears only when CloudManager reports it is enabled. Because it also needs a
        // single non-group entry, handleMenuAction can read entry 0 directly.
        if (!containsGroup && selectedEntities.size() == 1 && CloudManager.getInstance().isEnabled()) {
            menuItems.add(itemSetCloud);
        }
        menuItems.add(MenuItem2.of(ResourceIds3.menu_share));
        if (!containsGroup) {
            if (selectedEntities.size() == 1) {
                menuItems.add(itemMore);
                menuItems.add(itemDetail);
            }
            menuItems.add(itemSlide);
        }
        return menuItems;
    }

    private void handleMenuAction(MenuItem2 menuItem, View view) {
        // A copy of the selection is taken up front. The background tasks below then keep the same
        // entries even if the page's selection is cleared in the meantime.
        List entityList = new ArrayList(groupAdapter.getSelectedItems3());
        if (menuItem.getTitleId() == ResourceIds3.menu_pin) {
            // Selection mode ends only when setImagesFlag returns true. On false the selection
            // stays, so the user can retry.
            if (ImageActions.setImagesFlag(entityList, true)) {
                groupAdapter.exitSelectionMode();
            }
            return;
        } else if (menuItem.getTitleId() == ResourceIds3.menu_unpin) {
            if (ImageActions.setImagesFlag(entityList, false)) {
                groupAdapter.exitSelectionMode();
            }
            return;
        } else if (menuItem.getTitleId() == ResourceIds3.menu_copy) {
            // The database lookup runs off the main thread, and the screen launch returns to it.
            // The boolean passed to launch is true for copy and false for move.
            BackgroundExecutor.get().execute(() -> {
                List imageList = AlbumDatabase.getInstance().getImages(entityList);
                runOnUiThread(() -> MoveToAlbumActivity.launch(this, imageList, true));
            });
            return;
        } else if (menuItem.getTitleId() == ResourceIds3.menu_move) {
            BackgroundExecutor.get().execute(() -> {
                List imageList = AlbumDatabase.getInstance().getImages(entityList);
                runOnUiThread(() -> MoveToAlbumActivity.launch(this, imageList, false));
            });
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_export) {
            GroupOperationActivity.startForResult(this, entityList);
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_cloud) {
            // Reads only the first entry. The cloud item is offered only for a single selected
            // entry.
            CloudHelper.open(this, (GroupEntity) entityList.get(0));
            pendingRefresh = true;
            return;
        }
        if (menuItem.getTitleId() == ResourceIds3.menu_share) {
            // When the selected entries resolve to no images, a toast is shown and nothing opens.
            // Otherwise a SelectionManager2 is built with every image both listed and selected
            // before the share screen starts.
            BackgroundExecutor.get().execute(() -> {
                List imageList = AlbumDatabase.getInstance().getImages(entityList);
                runOnUiThread(() -> {
                    if (imageList.isEmpty()) {
                        ToastUtil.show(this, ResourceIds3.toast_nothing_to_share);
                        return;
                    }
                    SelectionManager2 selectionManager = new SelectionManager2();
                    selectionManager.setItems(imageList);
                    selectionManager.setSelectedItems(imageList);
                    CustomShareActivity.start(this, imageList, selectionManager);
                });
            });
            return;
        } else if (menuItem.getTitleId() == ResourceIds3.menu_more) {
            // The popup is anchored to the tapped menu view, and this activity is passed as its
            // listener, so its picks return through onMenuItemClick.
            new MoreMenuPopup(this, this).show(view);
            return;
        } else if (menuItem.getTitleId() == ResourceIds3.cover_choose) {
            SetCoverActivity.start(this, (GroupEntity) entityList.get(0));
            groupAdapter.exitSelectionMode();
            return;
        } else if (menuItem.getTitleId() == ResourceIds3.cover_reset) {
            // Stores an empty cover path for the first selected album, then posts
            // MediaRefreshEvent so subscribers reload before selection mode ends.
            AlbumDatabase.getInstance().setCoverPath((GroupEntity) entityList.get(0), "");
            EventBus.getDefault().post(new MediaRefreshEvent());
            groupAdapter.exitSelectionMode();
            return;
        } else if (menuItem.getTitleId() == ResourceIds3.menu_detail) {
            DetailAlbumActivity.startAlbum(this, (GroupEntity) entityList.get(0), true);
            return;
        } else if (menuItem.getTitleId() == ResourceIds3.menu_slideshow) {
            BackgroundExecutor.get().execute(() -> {
                List images;
                // With nothing selected, every image is played
                if (entityList.isEmpty()) {
                    images = AlbumDatabase.getInstance().getAllImages();
                    if (images.size() == 0) {
                        ToastUtil.show(this, ResourceIds3.toast_no_images);
                        return;
                    } else if (GalleryConfig.bottomToTop) {
                        Collections.reverse(images);
                    }
                } else {
                    images = AlbumDatabase.getInstance().getImages(entityList);
                }
                // Java lambdas can capture only effectively final locals, and images is assigned
                // in two branches, so it is copied into a final variable first.
                List finalImages = images;
                runOnUiThread(() -> startSlideShow(finalImages, null));
            });
        }
    }


    /**
     * Handles the bottom bar. An empty selection stops every action here, including the menu
     * button, and shows a toast. The first action resolves the selection to images and passes both
     * to markAndDeleteImages. The second action adds the entries to an album straight away when
     * they hold no images. Otherwise it first runs ImageActions.deleteImages and calls addImages
     * only on confirmation. Every path ends selection mode when its callback fires.
     */
    private void handleBottomClick(View view) {
        int viewId = view.getId();
        List selectedItems = new ArrayList(groupAdapter.getSelectedItems3());
        if (selectedItems.isEmpty()) {
            ToastUtil.show(this, ResourceIds3.toast_select_first);
            return;
        }
        if (viewId == ResourceIds2.first_action_text || viewId == ResourceIds2.first_action_layout) {
            BackgroundExecutor.get().execute(() -> {
                List imageList = AlbumDatabase.getInstance().getImages(selectedItems);
                runOnUiThread(() -> markAndDeleteImages(selectedItems, imageList, () -> groupAdapter.exitSelectionMode()));
            });
        } else if (viewId == ResourceIds2.second_action_text || viewId == ResourceIds2.second_action_layout) {
            BackgroundExecutor.get().execute(() -> {
                List imageList = AlbumDatabase.getInstance().getImages(selectedItems);
                runOnUiThread(() -> {
                    if (imageList.isEmpty()) {
                        addImagesToAlbum(selectedItems, true, b -> groupAdapter.exitSelectionMode());
                    } else {
                        ImageActions.deleteImages(this, imageList, confirmed -> {
                            if (confirmed) {
                                addImages(selectedItems, b -> groupAdapter.exitSelectionMode());
                            }
                        });
                    }
                });
            });
        } else if (viewId == ResourceIds2.bottom_menu_button) {
            new ItemPopupMenu(this, this).show(view);
        }
    }

    private void showCreateAlbumDialog() {
        NewFolderDialog dialog = new NewFolderDialog(this, new InputCallback() {
            @Override
            public void onBind(EditText editText) {
                // The field is prefilled with a generated album name that gets selected on focus,
                // so typing replaces it at once.
                editText.setText(FileUtil.newAlbumName(GroupListActivity.this));
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showSoftInput(editText, GroupListActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String text) {
                dialog.dismiss();
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setAlbumPath(text);
                // The bucket id is the hash of the lowercased path, so "Trips" and "trips" produce
                // the same id.
                groupEntity.setBucketId(text.toLowerCase().hashCode());
                groupEntity.setBucketName(FileUtil.getFileName(text));
                // The parent id is the current group's id, so the new album is created inside the
                // group being viewed before pictures are chosen for it.
                groupEntity.setParentId(currentDirectory.getGroupEntity().getGroupId());
                AddSelectPictureActivity.start(GroupListActivity.this, groupEntity, groupMode);
            }
        });
        // Any exception from show is swallowed, and the dialog simply does not appear.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Child 1 of the flipper is the selection bar and child 0 the normal header. Entering resets
     * the count to 0 and turns select-all off. It also re-enables the menu and first action, which
     * updateSelection may have dimmed during an earlier selection.
     */
    public void setEditMode(boolean enable) {
        if (enable) {
            viewFlipper.setDisplayedChild(1);
            selectedCountText.setText(getString(ResourceIds3.selected_count, 0));
            selectAllButton.setSelected(false);
            menuButton.setEnabled(true);
            menuButton.setAlpha(1.0f);
            firstActionText.setEnabled(true);
            firstActionView.setEnabled(true);
            firstActionText.setAlpha(1.0f);
            firstActionView.setAlpha(1.0f);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Select-all shows as selected when the count equals the page's item count, for example 3 of
     * 3. It also shows as selected on an empty page with a count of 0.
     */
    public void updateSelection(int count) {
        selectedCountText.setText(getString(ResourceIds3.selected_count, count));
        selectAllButton.setSelected(count == groupAdapter.getItems().size());
        boolean hasAlbum = AlbumHelper.containsGroup(groupAdapter.getSelectedItems3());
        // A selected location album dims and disables both actions at 0.4 alpha. Otherwise the
        // second action is enabled, and the first is disabled only when a group is among the
        // selection.
        if (AlbumHelper.containsLocationAlbum(groupAdapter.getSelectedItems3())) {
            secondActionText.setAlpha(0.4f);
            secondActionText.setEnabled(false);
            findViewById(ResourceIds2.second_action_layout).setAlpha(0.4f);
            findViewById(ResourceIds2.second_action_layout).setEnabled(false);
            firstActionText.setAlpha(0.4f);
            firstActionView.setAlpha(0.4f);
            firstActionText.setEnabled(false);
            firstActionView.setEnabled(false);
        } else {
            secondActionText.setAlpha(1.0f);
            secondActionText.setEnabled(true);
            findViewById(ResourceIds2.second_action_layout).setAlpha(1.0f);
            findViewById(ResourceIds2.second_action_layout).setEnabled(true);
            if (hasAlbum) {
                firstActionText.setAlpha(0.4f);
                firstActionView.setAlpha(0.4f);
                firstActionText.setEnabled(false);
                firstActionView.setEnabled(false);
            } else {
                firstActionText.setAlpha(1.0f);
                firstActionView.setAlpha(1.0f);
                firstActionText.setEnabled(true);
                firstActionView.setEnabled(true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.activity_group_list;
    }

    @Override
    public void finish() {
        // Clears the saved stack that onSaveInstanceState stores and initView reads back on
        // restore.
        TempDataHolder.remove("save_data_group_list");
        super.finish();
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 8 asks the page to handle back. Other results
        // are ignored here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) {
                if (groupAdapter != null) {
                    groupAdapter.handleBack();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in order: first by the preview, then by the page, then by popping one
        // directory level. Only when none of these applies does the activity close.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (groupAdapter != null && groupAdapter.handleBack()) {
            return;
        }
        // Requiring more than one entry means popGroup always leaves at least one directory to
        // read as the new top.
        if (!selectedItems.isEmpty() && selectedItems.size() > 1) {
            popGroup();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped for every view routed to this listener.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == ResourceIds2.back_button) {
            onBackPressed();
        } else if (id == ResourceIds2.more_button) {
            new ItemMenuPopup(this, this).show(v);
        } else if (id == ResourceIds2.operate_button) {
            GroupOperationActivity.startForGroup(this, currentDirectory.getGroupEntity(), groupMode);
        } else if (id == ResourceIds2.select_all_button) {
            // Toggles selection: when select-all shows as selected, false is passed to clear it,
            // otherwise true selects everything.
            groupAdapter.setSelecting(!selectAllButton.isSelected());
        } else {
            handleBottomClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        if (groupAdapter != null) {
            // The page is detached before the base class tears the activity down.
            groupAdapter.detachFrom();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The stack goes into TempDataHolder under the same key initView reads. finish removes that
        // key, so a closed screen leaves no stack behind for the next launch.
        TempDataHolder.put("save_data_group_list", selectedItems);
        outState.putParcelable("save_data_current_group", currentDirectory);
        super.onSaveInstanceState(outState);
    }

    public void setMenuButtonVisible(boolean visible) {
        operateButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pushes a directory only when it differs from the current one under GroupDirectory.equals, so
     * reopening the same group adds no duplicate level. refreshUi is called on the page before it
     * is pointed at the new directory.
     */
    public void enterGroup(GroupEntity groupEntity) {
        GroupDirectory group = new GroupDirectory(groupEntity);
        if (!currentDirectory.equals(group)) {
            groupAdapter.refreshUi();
            currentDirectory = group;
            selectedItems.add(currentDirectory);
            groupAdapter.setDirectory(currentDirectory);
        }
    }

    /**
     * Requires at least two stack entries. With only one, the removal empties the list and the
     * following get fails. For example, a stack of [root, A, B] becomes [root, A] and A becomes
     * current.
     */
    public void popGroup() {
        selectedItems.remove(selectedItems.size() - 1);
        currentDirectory = (GroupDirectory) selectedItems.get(selectedItems.size() - 1);
        groupAdapter.setDirectory(currentDirectory);
    }

    /**
     * Detaching the old page first keeps only one page attached to the container. The new page
     * type follows the view-as setting and starts from the current directory and mode.
     */
    public void refreshAdapter() {
        if (groupAdapter != null) {
            groupAdapter.detachFrom();
        }
        if (AppSettings.getInstance().isViewAsList()) {
            groupAdapter = new FolderListPage(this, currentDirectory, groupMode);
        } else {
            groupAdapter = new FolderGridPage(this, currentDirectory, groupMode);
        }
        groupAdapter.attachTo(contentContainer);
    }

    public void updateItemCount(int count) {
        // summaryText is assigned in initView, so calls that arrive before that return early.
        if (summaryText == null) {
            return;
        }
        int groupCount = 0;
        int imageCount = 0;
        // Counts the page's items, splitting them into groups and other entries by isGroup.
        for (GroupEntity groupEntity : (List<GroupEntity>) groupAdapter.getItems()) {
            if (groupEntity.isGroup()) {
                groupCount++;
            } else {
                imageCount++;
            }
        }
        String summary = getCountSummary(groupCount, imageCount);
        // The summary is hidden when both counts are zero, because both parts format to empty
        // strings.
        summaryText.setVisibility(summary.isEmpty() ? View.GONE : View.VISIBLE);
        summaryText.setText(summary);
    }

    /**
     * With 2 groups and 3 images, the result is the group text, a comma, then the image text. With
     * 2 groups and 0 images, the image part is empty and only the group text is returned, with no
     * comma.
     */
    private String getCountSummary(int groupCount, int imageCount) {
        String groupsText = formatCount(groupCount, ResourceIds3.group_count_plural, ResourceIds3.group_count_single);
        String imagesText = formatCount(imageCount, ResourceIds3.item_count_plural, ResourceIds3.item_count_single);
        if (groupCount > 0 && imageCount > 0) {
            return groupsText + ", " + imagesText;
        }
        return groupsText + imagesText;
    }

    /**
     * 0 gives an empty string, 1 uses the singular resource, and any other count, including
     * negatives, uses the plural resource with the count as its argument.
     */
    private String formatCount(int count, int pluralRes, int singularRes) {
        if (count == 0) {
            return "";
        }
        if (count == 1) {
            return getString(singularRes, count);
        }
        return getString(pluralRes, count);
    }

    public void updateTitle() {
        // Skipped while no directory has been set, which leaves the title unchanged.
        if (currentDirectory != null) {
            titleText.setText(currentDirectory.getGroupEntity().getBucketName());
        }
    }
}
