/*
 * Shows the contents of one private album, passed in as a GroupEntity, and routes the user's
 * actions on it. The album is drawn by a single page controller, either GroupImageView or
 * AlbumPrivacyPage depending on the stored privacy view-as setting, and that controller is rebuilt
 * whenever the setting changes. Toolbar buttons, the two popup menus and the selection buttons all
 * read the controller's current selection and hand it to dialogs, other activities or
 * ImageActions. EventBus events on the main thread drive reloads, rebuilds of the controller, or
 * closing the screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.resources.R;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.lb.library.AndroidUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import menu.ItemMenuPopup;
import menu.ItemPopupMenu;
import menu.MenuItem2;
import menu.DismissCallback;

import app.dialog.CountDialog;
import app.dialog.ImageSortDialog2;
import app.dialog.SortOrderDialog;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

import app.gallery.AlbumHelper;
import app.gallery.LockHelper;

import event.AlbumDataEvent;
import event.CancelLockEvent;
import event.ColumnsChangeEvent;
import event.DataChangeEvent2;
import event.DataRefreshEvent;
import event.DateViewChangeEvent;
import org.greenrobot.eventbus.EventBus;
import event.ExitAlbumEvent;
import event.GalleryChangedEvent;
import event.GroupRenamedEvent;
import event.LockPrivateEvent;
import event.PrivacySortChangeEvent;
import event.UnLockPrivateEvent;

import util.ToastUtil;

import app.gallery.page.AbstractGroupPage2;
import app.gallery.page.AlbumPrivacyPage;
import app.gallery.page.BaseLoadPage;
import app.gallery.page.GroupImageView;

import store.AlbumOrderStore;

public class AlbumPrivacyActivity extends BasePrivacyActivity implements DismissCallback.MenuClickListener {

    /**
     * Page controller currently attached to albumContainer. recreateAlbumView replaces it, so each
     * handler reads this field at call time rather than keeping its own reference.
     */
    private AbstractGroupPage2 albumController;
    private TextView titleText;
    private GroupEntity groupEntity;
    /**
     * Child 0 holds the album content and child 1 the empty state, as chosen in setEmptyState.
     */
    private ViewFlipper flipper;
    /**
     * Its selected state shows whether every image is selected; onClick inverts that state to
     * choose between selecting all and clearing.
     */
    private ColorImageView selectAllButton;
    protected ViewGroup albumContainer;
    private TextView selectedCountText;

    /**
     * Handles the ids that onMenuItemClick does not match itself, which are the selection items
     * built by getHiddenList. For delete, the toast, leaving selection mode and posting
     * GroupRenamedEvent happen only when removeImages returns true. That event also reaches
     * onAlbumChange here, which reloads the page. The toast text depends on the count: 1 item
     * gives deletedOneText, while 3 items give deletedManyText formatted with 3.
     */
    private void handleMenuItem(MenuItem2 item) {
        if (item.getId() == R.string.deleteAction) {
            List list = albumController.getDataList();
            if (AlbumOrderStore.getInstance().removeImages(list, "")) {
                ToastUtil.show(this, getString(list.size() > 1 ? R.string.deletedManyText : R.string.deletedOneText, list.size()));
                albumController.exitSelectionMode();
                EventBus.getDefault().post(new GroupRenamedEvent());
            }
        } else if(item.getId() == R.string.moveToPrivateAction) {
            MoveToPrivacyAlbumActivity.start(this, albumController.getDataList());
        } else if (item.getId() == R.string.shareAction) {
            CustomShareActivity.start(this, albumController.getImages(), albumController.getSelectionManager());
        } else if (item.getId() == R.string.setWallpaperAction) {
            ImageActions.setAsWallpaper(this, (ImageEntity) albumController.getDataList().get(0));
        }
    }

    /**
     * Returns without launching when requestStoragePermission returns true. Otherwise the launch
     * runs inside LockHelper.runUnlocked, and the group travels as the "group_entity" extra that
     * initView reads back.
     */
    public static void start(BaseActivity activity, GroupEntity groupEntity) {
        if (BaseGalleryActivity.requestStoragePermission(activity)) {
            return;
        }
        LockHelper.runUnlocked(activity, () -> {
            Intent intent = new Intent(activity, AlbumPrivacyActivity.class);
            intent.putExtra("group_entity", groupEntity);
            activity.startActivity(intent);
        });
    }

    /**
     * Puts the counter back to 0 and deselects select-all, matching a state with nothing selected.
     */
    private void resetSelectedCount() {
        this.selectedCountText.setText(getString(R.string.selectedCountFormat, 0));
        this.selectAllButton.setSelected(false);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        // Read first, because the header title and the page controller built below both use this
        // entity.
        this.groupEntity = getIntent().getParcelableExtra("group_entity");
        this.flipper = (ViewFlipper) findViewById(R.id.flipperView);
        findViewById(R.id.backButton).setOnClickListener(this);
        ((TextView) findViewById(R.id.headerTitle)).setText(groupEntity.getBucketName());
        titleText = (TextView) findViewById(R.id.titleCountView);
        findViewById(R.id.moreButton).setOnClickListener(this);
        ImageView addButtonView = (ImageView) findViewById(R.id.addButton);
        addButtonView.setVisibility(View.VISIBLE);
        addButtonView.setOnClickListener(this);
        this.selectAllButton = (ColorImageView) findViewById(R.id.selectAllButton);
        this.selectAllButton.setOnClickListener(this);
        this.selectAllButton.bindBackground(findViewById(R.id.selectAllBackground));
        this.selectedCountText = (TextView) findViewById(R.id.selectedCountView);
        findViewById(R.id.hiddenViewA).setVisibility(View.GONE);
        findViewById(R.id.hiddenViewB).setVisibility(View.GONE);
        // The language flag shows exactly one of each pair of copy and delete buttons. Both
        // buttons of a pair get the same listener, so onClick treats them alike.
        boolean isSpecialLanguage = LanguageUtil.isSpecialLanguage();
        findViewById(R.id.copyButtonFirst).setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
        findViewById(R.id.copyButtonSecond).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        findViewById(R.id.deleteButtonFirst).setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE);
        findViewById(R.id.deleteButtonSecond).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE);
        findViewById(R.id.copyButtonFirst).setOnClickListener(this);
        findViewById(R.id.copyButtonSecond).setOnClickListener(this);
        findViewById(R.id.deleteButtonFirst).setOnClickListener(this);
        findViewById(R.id.deleteButtonSecond).setOnClickListener(this);
        findViewById(R.id.overflowButton).setOnClickListener(this);
        this.albumContainer = (ViewGroup) findViewById(R.id.albumContainerView);
        // Must run after albumContainer is assigned, since the new page attaches itself to that
        // container.
        recreateAlbumView();
    }

    @Override
    public View getAnchorView() {
        // Anchors to whatever item view the current page reports, so it follows the controller
        // after a rebuild.
        return this.albumController.getCurrentItemView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_activity_album_privacy;
    }

    /**
     * Builds the item list for a popup menu; each id listed here is matched by onMenuItemClick.
     * Plain and icon items are made through different MenuItem2 factories.
     */
    @Override
    public List getEntityList() {
        List list = new ArrayList();
        list.add(MenuItem2.createItem(R.string.removeAction));
        list.add(MenuItem2.createIconItem(R.string.sortOrderAction));
        list.add(MenuItem2.createIconItem(R.string.sortAction));
        list.add(MenuItem2.createIconItem(R.string.countAction));
        list.add(MenuItem2.createItem(R.string.showInAlbumAction));
        list.add(MenuItem2.createItem(R.string.copyAction));
        list.add(MenuItem2.createItem(R.string.securityAction));
        return list;
    }

    /**
     * Counts above 1 use the plural format; 1 and 0 both use the singular one. For example, 5
     * gives titleManyFormat with 5 and 0 gives titleOneFormat with 0. The null check covers calls
     * made before initView has found the view.
     */
    public void updateTitle(int count) {
        if (titleText != null) {
            if(count > 1) {
                titleText.setText(getString(R.string.titleManyFormat, count));
            }else {
                titleText.setText(getString(R.string.titleOneFormat, count));
            }
        }
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        // Each branch compares against a string resource id, and any id not matched falls through
        // to handleMenuItem at the end.
        if (item.getId() == R.string.addAction) {
            if (AlbumOrderStore.getInstance().getAlbums(true).isEmpty()) {
                ToastUtil.showResource(this, R.string.noItemSelectedText);
                return;
            }
            AddSelectPrivacyActivity.start(this, this.groupEntity.getBucketName());
        } else if (item.getId() == R.string.removeAction) {
            if (albumController.getImages().isEmpty()) {
                ToastUtil.showResource(this, R.string.noItemSelectedText);
                return;
            }
            albumController.onAfterLoad();
        } else if (item.getId() == R.string.sortOrderAction) {
            // The checked option maps to PRIVACY_VIEW_TIMELINE and the unchecked one to
            // PRIVACY_VIEW_FLAT. GalleryChangedEvent is posted only when the stored value actually
            // changes, and onPrivacyViewAsChange answers it by rebuilding the page.
            new SortOrderDialog(this, 0, new SortOrderDialog.OrderListener() {
                @Override
                public void onOrderChanged(boolean isSelected) {
                    if (isSelected && AppSettings.getInstance().getPrivacyViewAs() != GalleryConfig.PRIVACY_VIEW_TIMELINE) {
                        AppSettings.getInstance().setPrivacyViewAs(GalleryConfig.PRIVACY_VIEW_TIMELINE);
                        EventBus.getDefault().post(new GalleryChangedEvent());
                    }
                    if (!isSelected && AppSettings.getInstance().getPrivacyViewAs() != GalleryConfig.PRIVACY_VIEW_FLAT) {
                        AppSettings.getInstance().setPrivacyViewAs(GalleryConfig.PRIVACY_VIEW_FLAT);
                        EventBus.getDefault().post(new GalleryChangedEvent());
                    }
                }

                @Override
                public boolean isAscending() {
                    // Descending is reported exactly when the view-as value is PRIVACY_VIEW_TIMELINE, so
                    // the dialog opens on the stored choice.
                    return AppSettings.getInstance().getPrivacyViewAs() == GalleryConfig.PRIVACY_VIEW_TIMELINE;
                }
            }).show();
        } else if (item.getId() == R.string.sortAction) {
            // AlbumPrivacyPage gives view type 0 and any other controller, such as GroupImageView,
            // gives 1.
            int viewType = !(albumController instanceof AlbumPrivacyPage) ? 1 : 0;
            new ImageSortDialog2(this, groupEntity, viewType).show();
        } else if (item.getId() == R.string.countAction) {
            new CountDialog(this, 1).show();
        } else if (item.getId() == R.string.showInAlbumAction) {
            // Shows a toast instead of opening the preview when the page has no images.
            if (this.albumController.getImages().size() == 0) {
                ToastUtil.showResource(this, R.string.noItemSelectedText);
            } else {
                showPreviewInAlbum(this.albumController.getImages(), null);
            }
        } else if (item.getId() == R.string.copyAction) {
            List images = this.albumController.getImages();
            if (images.isEmpty()) {
                ToastUtil.showResource(this, R.string.selectItemsText);
                return;
            }
            // Selection mode is left only when the copy reports success, so a failed copy keeps
            // the user's selection.
            ImageActions.copyImages(this, images, success -> {
                if (success) {
                    albumController.exitSelectionMode();
                }
            });
        } else if (item.getId() == R.string.securityAction) {
            AndroidUtil.start(this, SecuritySettingActivity.class);
        } else if (item.getId() == R.string.settingsAction) {
            SettingActivity.start(this);
        } else {
            handleMenuItem(item);
        }
    }

    @Override
    public List getHiddenList() {
        // Built from the current selection, so the offered items change with how many entries are
        // selected.
        List list = this.albumController.getDataList();
        List arrayList = new ArrayList();
        arrayList.add(MenuItem2.createItem(R.string.moveToPrivateAction));
        arrayList.add(MenuItem2.createItem(R.string.deleteAction));
        arrayList.add(MenuItem2.createItem(R.string.shareAction));
        // Wallpaper is offered only when exactly one item is selected and
        // AlbumHelper.hasVisibleImage is true. This is what makes the get(0) in handleMenuItem
        // valid.
        if (list.size() == 1) {
            if (AlbumHelper.hasVisibleImage(list)) {
                arrayList.add(MenuItem2.createItem(R.string.setWallpaperAction));
            } else {
                return arrayList;
            }
        }
        return arrayList;
    }

    /**
     * The old page is detached before the new one is attached, so the container never holds two
     * pages. Called from initView and again on every GalleryChangedEvent.
     */
    public void recreateAlbumView() {
        BaseLoadPage page = this.albumController;
        if (page != null) {
            page.detachFrom();
        }

        // PRIVACY_VIEW_FLAT shows GroupImageView. Any other view-as value falls through to
        // AlbumPrivacyPage.
        if (AppSettings.getInstance().getPrivacyViewAs() == GalleryConfig.PRIVACY_VIEW_FLAT) {
            this.albumController = new GroupImageView(this, this.groupEntity);
        } else {
            this.albumController = new AlbumPrivacyPage(this, this.groupEntity);
        }
        this.albumController.attachTo(this.albumContainer);
    }

    /**
     * Select-all shows as selected only when the count equals the page's image count. For example,
     * 4 of 4 selected turns it on, while 3 of 4 leaves it off.
     */
    public void updateSelectedCount(int count) {
        selectedCountText.setText(getString(R.string.selectedCountFormat, count));
        selectAllButton.setSelected(count == albumController.getImages().size());
    }

    /**
     * Whichever child is shown, the selection display is reset to 0 and select-all is cleared.
     */
    public void setEmptyState(boolean empty) {
        if(empty) {
            flipper.setDisplayedChild(1);
        }else {
            flipper.setDisplayedChild(0);
        }
        resetSelectedCount();
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of -1 is Activity.RESULT_OK. Only those two request codes with a successful
        // result end selection mode.
        if ((requestCode == 6 || requestCode == 8) && resultCode == -1) {
            albumController.exitSelectionMode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumChange(GroupRenamedEvent event) {
        // Reloads the page's data in place without rebuilding the controller.
        albumController.reload();
    }

    /**
     * Checks run in order: an open preview consumes Back first, then an active selection is
     * cleared, and only otherwise does the screen close.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (albumController.getSelectionManager().isSelectMode()) {
            albumController.exitSelectionMode();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        // Closes the screen when a CancelLockEvent arrives.
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backButton) {
            AndroidUtil.end(this);
        } else if (id == R.id.moreButton) {
            if (BaseGalleryActivity.requestStoragePermission(this)) {
                return;
            }
            new ItemMenuPopup(this, this).showAt(view);
        } else if (id == R.id.addButton) {
            AddPrivacyActivity.start(this, groupEntity.getBucketName());
        } else if (id == R.id.selectAllButton) {
            // Passes the opposite of the button's current state, so tapping while everything is
            // selected clears the selection.
            albumController.setEditMode(!view.isSelected());
        } else if (id == R.id.deleteButtonFirst || id == R.id.deleteButtonSecond) {
            // Delete works on the selected data list and leaves selection mode only when
            // ImageActions reports success.
            List list = this.albumController.getDataList();
            if(list.isEmpty()) {
                ToastUtil.showResource(this, R.string.selectItemsText);
                return;
            }
            ImageActions.deleteImages(this, list, success -> {
                if (success) {
                    albumController.exitSelectionMode();
                }
            });
        } else if (id == R.id.copyButtonFirst || id == R.id.copyButtonSecond) {
            // Passes ImageActions a new ArrayList holding the same elements. Later changes to the
            // controller's own list therefore do not change what is being copied.
            List list = new ArrayList(albumController.getDataList());
            if(list.isEmpty()) {
                ToastUtil.showResource(this, R.string.selectItemsText);
                return;
            }
            ImageActions.copyImages(this, list, success -> {
                if (success) {
                    albumController.exitSelectionMode();
                }
            });
        } else if (id == R.id.overflowButton) {
            // The selection popup opens only when something is selected, which is what lets
            // getHiddenList and handleMenuItem work on a non-empty list.
            if (albumController.getDataList().isEmpty()) {
                ToastUtil.showResource(this, R.string.selectItemsText);
                return;
            }
            new ItemPopupMenu(this, this).showAt(view);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Guarded because the event can arrive while no page exists yet.
        if (albumController != null) {
            albumController.updateEmptyView();
        }
    }

    /**
     * Overloads named onDataChange are told apart by their parameter type. EventBus delivers each
     * event type to the matching overload, and every one of them reloads the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 event) {
        albumController.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateViewChange(DateViewChangeEvent event) {
        albumController.reload();
    }

    @Override
    protected void onDestroy() {
        // Detaches the page before the base class finishes destroying the activity.
        BaseLoadPage page = this.albumController;
        if (page != null) {
            page.detachFrom();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitAlbum(ExitAlbumEvent event) {
        // Closes the screen when an ExitAlbumEvent arrives.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        // Hands LockPrivateEvent to the inherited onStorageReady.
        onStorageReady();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacySortChange(PrivacySortChangeEvent event) {
        albumController.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyViewAsChange(GalleryChangedEvent event) {
        // Rebuilds the controller so the page type follows the new view-as value.
        recreateAlbumView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnLockPrivate(UnLockPrivateEvent event) {
        // Hands UnLockPrivateEvent to the inherited onPrivacyEvent.
        onPrivacyEvent();
    }

    @Override
    public void onImageChanged(ImageEntity imageEntity) {
        if (this.albumController != null) {
            // Stores the changed image's position in the page, as reported by indexOf, into the
            // inherited mode field.
            mode = this.albumController.indexOf(imageEntity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event) {
        albumController.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(AlbumDataEvent event) {
        albumController.reload();
    }
}
