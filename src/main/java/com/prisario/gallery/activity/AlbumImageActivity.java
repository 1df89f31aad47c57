/*
 * Shows the images of one album as a grid or a date timeline, and handles selection, bulk actions,
 * menus and album-level options for it. The album arrives either from startWithType extras or from
 * an external intent parsed by ExternalAlbumIntent, in both handleIntent and onNewIntent. The page
 * content is delegated to an AbstractAlbumPage (AlbumImageController or DateAlbumImageController),
 * which switchContentDelegate swaps while the header and bottom bar stay in place. The page
 * reports back through onSelectCountChanged, setEmptyState, setSelectMode and updateIndexText.
 * Menu clicks from the popups come back through onMenuItemClick and fall through to
 * handleSelectionMenu for actions on the selection.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.lb.library.ActivityStack;
import com.lb.library.AndroidUtil;

import manager.PrivacyGate;
import app.gallery.AlbumHelper;

import menu.DismissCallback;
import menu.ItemMenuPopup;
import menu.ItemPopupMenu;
import menu.MenuItem2;

import app.dialog.CountDialog;
import app.dialog.ImageSortDialog;
import app.dialog.OptionPickDialog;
import app.dialog.SortOrderDialog;

import app.common.AppSettings;
import app.common.FileType;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.LanguageUtil;
import app.common.ViewUtils;

import app.gallery.page.AbstractAlbumPage;
import app.gallery.page.AlbumImageController;
import app.gallery.page.DateAlbumImageController;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import external.ExternalAlbumIntent;
import event.ExitAlbumEvent;
import util.ToastUtil;
import analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumImageActivity extends BasePreviewActivity implements View.OnClickListener, DismissCallback.MenuClickListener {

    private ImageView backView;
    private TextView titleView;
    private TextView countView;
    private ViewFlipper viewFlipper;
    /**
     * Album being shown; set in handleIntent and replaced whenever an external intent names
     * another album, and renamed in place by the rename menu action.
     */
    private GroupEntity groupEntity;
    private ImageView menuView;
    private View addView;
    private ColorImageView selectAllView;
    private ImageView moreView;
    private TextView selectCountView;
    private TextView deleteView;
    private TextView shareView;
    private TextView favoriteView;
    /**
     * True when every selected item is a favorite; refreshed in onSelectCountChanged and used to
     * choose between favorite and unfavorite, both for the menu label and for the value passed to
     * ImageActions.setFavorite.
     */
    private boolean allFavorite;
    /**
     * Media mode read from the "data_type" extra, defaulting to GalleryConfig.MEDIA_MODE_ALL;
     * passed to each new page controller and to AddSelectPictureActivity.
     */
    private int dataType;
    /**
     * Current content page; null until switchContentDelegate first runs, and rebuilt each time the
     * view mode changes.
     */
    private AbstractAlbumPage albumPage;
    private ViewGroup contentContainer;
    /**
     * Set when the album came from an external intent; bindClickListeners finishes the activity
     * only when this is false.
     */
    private boolean fromExternal;
    /**
     * Last popup shown, kept so switchContentDelegate can dismiss it when the page type changes
     * under it.
     */
    private DismissCallback popup;
    /**
     * Gates the select-all button; when false, a click only shows a toast.
     */
    private boolean selectEnabled;

    private void setClickListeners() {
        backView.setOnClickListener(this);
        menuView.setOnClickListener(this);
        addView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    /**
     * Dispatches actions on the current selection by item id, checked in sequence; the first match
     * runs and returns, and an unmatched id does nothing. Most actions call exitSelection only
     * after their callback or result reports success.
     */
    private void handleSelectionMenu(final MenuItem2 item) {
        List<ImageEntity> selectedItem = albumPage.getSelectedItems();
        int titleRes = item.getId();
        if (titleRes == ResourceIds3.copy_to_album) {
            MoveToAlbumActivity.launch(this, selectedItem, true);
            return;
        }
        if (item.getId() == ResourceIds3.move_to_album) {
            MoveToAlbumActivity.launch(this, selectedItem, false);
            return;
        }
        if (item.getId() == ResourceIds3.rename) {
            // get(0) relies on rename being offered in getHiddenList only when exactly one item is
            // selected; with no selection it would throw.
            showRenameImageDialog(selectedItem.get(0), result -> albumPage.exitSelection());
            return;
        }
        if (item.getId() == ResourceIds3.group_check) {
            // Passes false when the selection covers every item in the page, for example 10 of 10
            // selected, and true otherwise.
            setEnabled2(selectedItem.size() != albumPage.getAllItems().size());
            runWithGroupCheck(selectedItem, () -> albumPage.exitSelection());
            return;
        }
        if (item.getId() == ResourceIds3.unfavorite || item.getId() == ResourceIds3.favorite) {
            // Writes the opposite of allFavorite: if all 3 selected are already favorites,
            // allFavorite is true, so false is written and they are unfavorited.
            if (ImageActions.setFavorite(this, selectedItem, !allFavorite)) {
                albumPage.exitSelection();
            }
            return;
        }
        if (item.getId() == ResourceIds3.delete) {
            ImageActions.deleteWithConfirm(this, selectedItem, result -> {
                if (result) {
                    albumPage.exitSelection();
                }
            });
            return;
        }
        if (item.getId() == ResourceIds3.list_action) {
            ImageActions.handleListAction(this, selectedItem);
            return;
        }
        if (item.getId() == ResourceIds3.single_action) {
            // get(0) is guarded by getHiddenList, which adds single_action only for a one-item
            // selection.
            ImageActions.handleSingleAction(this, selectedItem.get(0));
            return;
        }
        if (item.getId() == ResourceIds3.batch_add || item.getId() == ResourceIds3.batch_remove) {
            // One handler serves both items; the chosen id alone decides whether the batch dialog
            // adds or removes.
            boolean isAdd = item.getId() == ResourceIds3.batch_add;
            showBatchDialog(selectedItem, isAdd, result -> albumPage.exitSelection());
            return;
        }
        if (item.getId() == ResourceIds3.details) {
            DetailActivity.startPreviewList(this, selectedItem);
        }
    }

    public static void start(final BaseActivity activity, final GroupEntity groupEntity) {
        // Convenience entry that opens the album with every media type.
        startWithType(activity, groupEntity, GalleryConfig.MEDIA_MODE_ALL);
    }

    public static void startWithType(final BaseActivity activity, final GroupEntity groupEntity, final int type) {
        // The intent is built and started only inside the PrivacyGate callback, so the launch
        // depends on that check. The extra keys must match the ones read in handleIntent.
        PrivacyGate.runChecked(activity, () -> {
            Intent intent = new Intent(activity, AlbumImageActivity.class);
            intent.putExtra("group_entity", groupEntity);
            intent.putExtra("data_type", type);
            activity.startActivity(intent);
        });
    }

    private void setSelectAllChecked(boolean checked) {
        selectAllView.setSelected(checked);
    }

    /**
     * Shows a count of 0 and clears the select-all state; used whenever the page switches between
     * empty and content.
     */
    private void resetSelectState() {
        selectCountView.setText(getString(ResourceIds3.selected_count, 0));
        selectAllView.setSelected(false);
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        viewFlipper = findViewById(ResourceIds2.view_flipper);
        backView = findViewById(ResourceIds2.back);
        titleView = findViewById(ResourceIds2.title);
        // groupEntity is dereferenced here, so it must already be set from the intent before the
        // view is built.
        titleView.setText(groupEntity.getBucketName());
        countView = findViewById(ResourceIds2.count);
        menuView = findViewById(ResourceIds2.menu);
        addView = findViewById(ResourceIds2.add);
        // The add button is hidden for system albums and for albums whose path is read-only, since
        // images cannot be added to them.
        if (AlbumHelper.isSystemAlbum(groupEntity) || FileType.isReadOnlyPath(this, groupEntity.getAlbumPath(), false)) {
            addView.setVisibility(View.GONE);
        } else {
            addView.setVisibility(View.VISIBLE);
        }
        selectAllView = findViewById(ResourceIds2.select_all);
        selectAllView.setIndicatorView(findViewById(ResourceIds2.select_all_indicator));
        selectCountView = findViewById(ResourceIds2.select_count);
        boolean isSpecialLanguage = LanguageUtil.isSpecialLanguage();
        deleteView = findViewById(ResourceIds2.delete);
        favoriteView = findViewById(ResourceIds2.favorite);
        shareView = findViewById(ResourceIds2.share);
        moreView = findViewById(ResourceIds2.more);
        // In album id 2, delete is removed from the bar and favorite shown instead; getHiddenList
        // makes the matching swap by offering delete in place of favorite. In the other branch the
        // favorite views keep their layout visibility.
        if (groupEntity.getAlbumId() == 2) {
            deleteView.setVisibility(View.GONE);
            findViewById(ResourceIds2.delete_icon).setVisibility(View.GONE);
            // For special languages the icon variant replaces the text label, one visible and the
            // other gone, for favorite, delete and share alike.
            favoriteView.setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
            findViewById(ResourceIds2.favorite_icon).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        } else {
            deleteView.setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
            findViewById(ResourceIds2.delete_icon).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        }
        shareView.setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
        findViewById(ResourceIds2.share_icon).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        // Icon variants get the listener here and text variants in setClickListeners; onClick
        // treats both ids of a pair the same.
        findViewById(ResourceIds2.delete_icon).setOnClickListener(this);
        findViewById(ResourceIds2.favorite_icon).setOnClickListener(this);
        findViewById(ResourceIds2.share_icon).setOnClickListener(this);
        moreView = findViewById(ResourceIds2.more);
        setClickListeners();
        contentContainer = findViewById(ResourceIds2.content_container);
        // Must run after contentContainer is found, because the new page attaches to it; the saved
        // timeline setting picks the initial page type.
        switchContentDelegate(AppSettings.getInstance().isAlbumImageTimeline());
    }

    @Override
    public View getAnchorView() {
        // Delegates to the current page, so albumPage must already exist when this is called.
        return albumPage.getAnchorView();
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIdsLarge.activity_album_image;
    }

    @Override
    protected boolean handleIntent(Bundle savedInstanceState) {
        // Extras from startWithType are read first; an external intent then overrides the album
        // with the one parsed from "extra_data".
        this.groupEntity = this.getIntent().getParcelableExtra("group_entity");
        this.dataType = this.getIntent().getIntExtra("data_type", GalleryConfig.MEDIA_MODE_ALL);
        if (ExternalAlbumIntent.isExternalIntent(this.getIntent())) {
            this.groupEntity = ExternalAlbumIntent.parseGroup(this.getIntent().getStringExtra("extra_data"));
            // Any open preview is closed before the new album is checked.
            if (this.previewLayout != null) {
                this.previewLayout.handleBackPressed();
            }
            // An album without a bucket name cannot be shown, so the screen reports it and closes;
            // these early exits return true without calling super.
            if (TextUtils.isEmpty(this.groupEntity.getBucketName())) {
                ToastUtil.showToast(this, ResourceIds3.album_not_found);
                this.finish();
                return true;
            }
            // album id 3 is shown by the video album screen
            if (this.groupEntity.getAlbumId() == 3) {
                VideoAlbumActivity.start(this);
                this.finish();
                return true;
            }
            // album id 6 is shown by the address album screen
            if (this.groupEntity.getAlbumId() == 6) {
                AddressAlbumActivity.start(this);
                this.finish();
                return true;
            }
            // Reached only for an external album that this screen shows itself.
            this.fromExternal = true;
        }
        return super.handleIntent(savedInstanceState);
    }

    @Override
    public List<MenuItem2> getEntityList() {
        // Builds the overflow menu for the current page type: sort is added only for the grid
        // controller and group options only for the timeline one, and neither is added while
        // albumPage is null. Rename is left out for system albums.
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.createItem(ResourceIds3.select));
        list.add(MenuItem2.createDialogItem(ResourceIds3.view_mode));
        if (albumPage != null && albumPage instanceof AlbumImageController) {
            list.add(MenuItem2.createDialogItem(ResourceIds3.sort));
        }
        list.add(MenuItem2.createDialogItem(ResourceIds3.column_count));
        if (albumPage != null && albumPage instanceof DateAlbumImageController) {
            list.add(MenuItem2.createDialogItem(ResourceIds3.group_option));
        }
        if (!AlbumHelper.isSystemAlbum(groupEntity)) {
            list.add(MenuItem2.createItem(ResourceIds3.rename));
        }
        list.add(MenuItem2.createItem(ResourceIds3.add_to_group));
        list.add(MenuItem2.createItem(ResourceIds3.preview_in_album));
        return list;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getId() == ResourceIds3.add) {
            AddSelectPictureActivity.start(this, groupEntity, this.dataType);
        } else if (item.getId() == ResourceIds3.select) {
            if (albumPage.getAllItems().isEmpty()) {
                ToastUtil.showToast(this, ResourceIds3.no_images);
            } else {
                albumPage.enterSelectMode();
            }
        } else if (item.getId() == ResourceIds3.view_mode) {
            // The chosen mode is saved to settings before the page is rebuilt, so it also applies
            // the next time the screen opens. The dialog reads the current choice through
            // isAscending, which returns the timeline flag.
            new SortOrderDialog(this, 0, new SortOrderDialog.OrderListener() {
                @Override
                public void onOrderChanged(boolean isTimeline) {
                    AppSettings.getInstance().setAlbumImageTimeline(isTimeline);
                    switchContentDelegate(isTimeline);
                }

                @Override
                public boolean isAscending() {
                    return AppSettings.getInstance().isAlbumImageTimeline();
                }
            }).show();
        } else if (item.getId() == ResourceIds3.sort) {
            new ImageSortDialog(this, groupEntity).show();
        } else if (item.getId() == ResourceIds3.column_count) {
            new CountDialog(this, 1).show();
        } else if (item.getId() == ResourceIds3.group_option) {
            new OptionPickDialog(this).show();
        } else if (!albumPage.getSelector().isSelectMode() && item.getId() == ResourceIds3.rename) {
            showGroupRename(groupEntity, result -> {
                // On success the stored entity and the header title are both updated, so later
                // menus and launches use the new name.
                AlbumImageActivity.this.groupEntity.setBucketName(result);
                AlbumImageActivity.this.titleView.setText(result);
            });
        } else if (item.getId() == ResourceIds3.add_to_group) {
            // Acts on every item of the page, not on a selection, and refuses with a toast when
            // the album is empty.
            List<ImageEntity> list = albumPage.getAllItems();
            if (list.isEmpty()) {
                ToastUtil.showToast(this, ResourceIds3.no_images);
            } else {
                setEnabled2(false);
                addImagesToGroupByName(groupEntity.getBucketName(), list, true, () -> albumPage.exitSelection());
            }
        } else if (item.getId() == ResourceIds3.preview_in_album) {
            if (albumPage.getAllItems().isEmpty()) {
                ToastUtil.showToast(this, ResourceIds3.no_images);
            } else {
                showPreviewInAlbum(albumPage.getAllItems(), groupEntity);
            }
        } else if (item.getId() == ResourceIds3.settings) {
            SettingActivity.start(this);
        } else {
            handleSelectionMenu(item);
        }

    }

    @Override
    public List<MenuItem2> getHiddenList() {
        List<ImageEntity> selectedItem = albumPage.getSelectedItems();
        List<MenuItem2> hiddenList = new ArrayList<>();
        if (groupEntity != null && groupEntity.getAlbumId() != 17) {
            hiddenList.add(MenuItem2.createItem(ResourceIds3.copy_to_album));
            hiddenList.add(MenuItem2.createItem(ResourceIds3.move_to_album));
        }
        if (selectedItem.size() == 1) {
            hiddenList.add(MenuItem2.createItem(ResourceIds3.rename));
        }
        hiddenList.add(MenuItem2.createItem(ResourceIds3.group_check));
        if (groupEntity.getAlbumId() == 2) {
            hiddenList.add(MenuItem2.createItem(ResourceIds3.delete));
        } else {
            // Outside album id 2, the label follows allFavorite, so an all-favorite selection
            // offers unfavorite.
            hiddenList.add(MenuItem2.createItem(allFavorite ? ResourceIds3.unfavorite : ResourceIds3.favorite));
        }
        if (!AlbumHelper.hasOnlyNonImages(selectedItem)) {
            hiddenList.add(MenuItem2.createItem(ResourceIds3.list_action));
        }
        if (selectedItem.size() == 1 && AlbumHelper.hasVisibleImage(selectedItem)) {
            hiddenList.add(MenuItem2.createItem(ResourceIds3.single_action));
        }
        if (AlbumHelper.hasMissingAddress(selectedItem)) {
            hiddenList.add(MenuItem2.createItem(ResourceIds3.batch_add));
        } else {
            hiddenList.add(MenuItem2.createItem(ResourceIds3.batch_remove));
        }
        hiddenList.add(MenuItem2.createItem(ResourceIds3.details));
        return hiddenList;
    }

    public void bindClickListeners() {
        // The activity is closed here only when it was not opened from an external intent.
        if (!fromExternal) {
            finish();
        }
    }

    public void onSelectCountChanged(int selectCount) {
        selectCountView.setText(getString(ResourceIds3.selected_count, selectCount));
        // Select-all shows checked when the count equals the page size: 5 of 5 checks it and 4 of
        // 5 clears it. An empty page with 0 selected also matches.
        setSelectAllChecked(selectCount == albumPage.getAllItems().size());
        allFavorite = albumPage.getSelector().isAllFavorite();
    }

    public void switchContentDelegate(boolean timeLine) {
        if (albumPage != null) {
            // The old page is destroyed before its replacement attaches to the same container.
            albumPage.destroy();
        }
        if (timeLine) {
            albumPage = new DateAlbumImageController(this, groupEntity, this.dataType);
        } else {
            albumPage = new AlbumImageController(this, groupEntity, this.dataType);
        }
        albumPage.attach(contentContainer);
        if (popup != null) {
            // An open popup was built for the previous page type, for example with sort or group
            // options, so it is dismissed.
            popup.onDismiss();
        }
        if (viewFlipper != null) {
            // The new page starts on the content view, not the empty view.
            viewFlipper.setDisplayedChild(0);
        }
    }

    public void setEmptyState(boolean empty) {
        if (empty) {
            // Child 1 of the flipper is the empty-state view and child 0 the content; any change
            // also resets the selection count to 0.
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
        resetSelectState();
    }

    public void setSelectMode(boolean selectMode) {
        selectEnabled = selectMode;
    }

    @Override
    public boolean shouldKeepLifecycle() {
        return true;
    }

    public void updateIndexText(int countSelected) {
        if (countView != null) {
            // Only counts above 1 take the plural string, so 0 and 1 both use the singular one.
            if (countSelected > 1) {
                countView.setText(getString(ResourceIds3.image_count_plural, countSelected));
            } else {
                countView.setText(getString(ResourceIds3.image_count_single, countSelected));
            }
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 end selection whatever the result; codes 6, 7 and 8 end it only on
        // RESULT_OK, and other codes are ignored.
        if (requestCode == 3 || requestCode == 2) {
            albumPage.exitSelection();
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 6 || requestCode == 7 || requestCode == 8) {
                albumPage.exitSelection();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in order: by an open preview first, then by leaving select mode, and
        // only then does it close the screen.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (albumPage.getSelector().isSelectMode()) {
            albumPage.exitSelection();
        } else {
            // last activity on the stack: bring up the launcher screen before closing
            if (ActivityStack.getInstance().getActivityCount() <= 1) {
                try {
                    // A failure to start the launch intent is printed and ignored, so the screen
                    // still closes below.
                    startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any id is examined.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == ResourceIds2.menu) {
            // The popup is kept in the popup field so a later page switch can dismiss it.
            popup = new ItemMenuPopup(this, this);
            popup.show(v);
        } else if (id == ResourceIds2.add) {
            AddSelectPictureActivity.start(this, groupEntity, dataType);
        } else if (id == ResourceIds2.back) {
            onBackPressed();
        } else if (id == ResourceIds2.select_all) {
            if (selectEnabled) {
                // Toggles to the opposite of the button's current selected state, so a checked
                // button deselects everything.
                albumPage.selectAll(!v.isSelected());
            } else {
                ToastUtil.show(this, ResourceIds3.select_disabled);
            }
        } else if (id == ResourceIds2.favorite_icon || id == ResourceIds2.favorite) {
            List<ImageEntity> list = albumPage.getSelectedItems();
            if (list.isEmpty()) {
                // Album id 3 gets the video wording in the empty-selection toast; the delete,
                // share and more buttons repeat the same check.
                if (groupEntity.getAlbumId() == 3) {
                    ToastUtil.showToast(this, ResourceIds3.no_selected_videos);
                } else {
                    ToastUtil.showToast(this, ResourceIds3.no_selected_images);
                }
                return;
            }
            if (ImageActions.setFavorite(this, list, !allFavorite)) {
                albumPage.exitSelection();
            }
        } else if (id == ResourceIds2.delete_icon || id == ResourceIds2.delete) {
            List<ImageEntity> list = albumPage.getSelectedItems();
            if (list.isEmpty()) {
                if (groupEntity.getAlbumId() == 3) {
                    ToastUtil.showToast(this, ResourceIds3.no_selected_videos);
                } else {
                    ToastUtil.showToast(this, ResourceIds3.no_selected_images);
                }
                return;
            }
            ImageActions.deleteWithConfirm(this, list, result -> {
                if (result) {
                    albumPage.exitSelection();
                }
            });
        } else if (id == ResourceIds2.share || id == ResourceIds2.share_icon) {
            if (albumPage.getSelectedItems().isEmpty()) {
                if (groupEntity.getAlbumId() == 3) {
                    ToastUtil.showToast(this, ResourceIds3.no_selected_videos);
                } else {
                    ToastUtil.showToast(this, ResourceIds3.no_selected_images);
                }
                return;
            }
            // The share screen gets every page item together with the selector, not just the
            // selected list.
            CustomShareActivity.start(this, albumPage.getAllItems(), albumPage.getSelector());
        } else if (id == ResourceIds2.more) {
            if (albumPage.getSelectedItems().isEmpty()) {
                if (groupEntity.getAlbumId() == 3) {
                    ToastUtil.showToast(this, ResourceIds3.no_selected_videos);
                } else {
                    ToastUtil.showToast(this, ResourceIds3.no_selected_images);
                }
                return;
            }
            // The selection popup is built only when something is selected, because its items come
            // from getHiddenList and the current selection.
            popup = new ItemPopupMenu(this, this);
            popup.show(v);
        }
    }

    @Override
    protected void onDestroy() {
        // The page is released and analytics cleared before the superclass tears down the
        // activity.
        if (albumPage != null) {
            albumPage.destroy();
        }
        AnalyticsHelper.release();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitAlbum(ExitAlbumEvent event) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Follows the same checks and redirects as handleIntent. Because the screen already
        // exists, it also updates the title and rebuilds the page for the new album.
        if (ExternalAlbumIntent.isExternalIntent(intent)) {
            this.groupEntity = ExternalAlbumIntent.parseGroup(intent.getStringExtra("extra_data"));
            if (this.previewLayout != null) {
                this.previewLayout.handleBackPressed();
            }
            if (TextUtils.isEmpty(this.groupEntity.getBucketName())) {
                ToastUtil.showToast(this, ResourceIds3.album_not_found);
                this.finish();
                return;
            }
            if (this.groupEntity.getAlbumId() == 3) {
                VideoAlbumActivity.start(this);
                this.finish();
                return;
            }
            if (this.groupEntity.getAlbumId() == 6) {
                AddressAlbumActivity.start(this);
                this.finish();
                return;
            }
            this.titleView.setText(this.groupEntity.getBucketName());

            this.fromExternal = true;
            this.switchContentDelegate(AppSettings.getInstance().isAlbumImageTimeline());
        } else
            this.fromExternal = false;
    }


    @Override
    public void onImageChanged(ImageEntity entity) {
        if (albumPage != null) {
            // The inherited mode field is set to whatever the current page returns for the changed
            // entity; it stays unchanged while no page exists.
            mode = albumPage.findPreviewTarget(entity);
        }
    }

}
