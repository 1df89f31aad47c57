/*
 * A page for picking groups and images together, with a select bar at the top and a refreshable
 * grid. Two selection managers are used: SelectionManager for groups and SelectionManager2 for
 * images. The two listener fields route their count and mode changes into one shared counter and
 * select-all control. The constructor inflates the bar and page in initViews and then calls the
 * subclass's initContent. Subclasses provide the managers, the group and image lists, select-all
 * and the selected images. Toolbar and context menus are built from title ids in getToolbarActions
 * and getMenuActions, and onMenuItemClick matches those same ids to run the chosen action.
 */
package app.gallery.page;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.CustomShareActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import gallery.grid.decoration.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.AndroidUtil;

import decoration.InsetDecoration;
import decoration.ListSpacingDecoration;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.LanguageUtil;
import app.common.ViewUtils;

import app.dialog.ActionDialog;
import app.dialog.CountDialog;
import app.dialog.ImageSortDialog2;
import app.dialog.MediaSortDialog;
import app.dialog.SortOrderDialog;
import app.dialog.TextInputDialog2;

import app.gallery.AlbumHelper;
import app.gallery.SelectionManager;
import app.gallery.SelectionManager2;

import menu.DismissHandler;
import menu.ItemPopupMenu;
import menu.MenuItem2;

import callback.InputCallback;

import org.greenrobot.eventbus.EventBus;
import event.GalleryChangedEvent;
import event.GroupRenamedEvent;

import util.DensityUtils;
import util.ToastUtil;
import util.KeyboardUtil;

import store.AlbumOrderStore;

import app.ui.PhotoAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSelectPage extends BaseAlbumPage {
    protected SlidingSelectLayout slidingLayout;
    protected GalleryRecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected ListSpacingDecoration spaceDecoration;
    protected InsetDecoration insetDecoration;
    protected AutoRefreshLayout refreshLayout;
    protected PhotoAdapter adapter;
    protected View emptyView;
    protected LottieAnimationView loadingView;
    protected DismissHandler firstDismissListener;
    protected DismissHandler secondDismissListener;
    private ColorImageView selectAllView;
    private TextView countView;
    /**
     * Used as the list shown by the preview menu action, and a null or empty list gives a no-items
     * toast instead.
     */
    protected List items;

    /**
     * initViews runs before initContent, so subclasses can use the recycler, refresh and loading
     * views inside initContent.
     */
    public AbstractSelectPage(BaseGalleryActivity activity) {
        super(activity);
        initViews();
        initContent();
    }

    protected abstract void initContent();

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * The confirm button adds photos to the private album (addToPrivacy).
     */
    @Override
    public boolean isConfirmButtonVisible() {
        return true;
    }

    /**
     * The open private album is where the main screen offers to set the security question.
     */
    @Override
    public boolean isSecurityTipVisible() {
        return true;
    }

    protected abstract void onSelectionChanged();

    /**
     * The counter shows groups plus images, so 2 selected groups and 3 selected images show 5.
     * Select-all is lit only when both size comparisons hold: the selected groups against
     * getSelectedGroups, and getGroupItems against the selected images.
     */
    private void updateSelectionUi() {
        List<GroupEntity> selectedGroups = getSelectionManager().getSelected();
        int totalSelected = selectedGroups.size() + getImageSelection().getSelected().size();
        countView.setText(activity.getString(ResourceIds3.select_count_format, totalSelected));
        selectAllView.setSelected(
                selectedGroups.size() == getSelectedGroups().size() && getGroupItems().size() == getImageSelection().getSelected().size());
    }

    /**
     * Image-selection events update the shared counter and forward the subclass hook. A mode
     * change also locks pull-to-refresh while selecting and resets the bar to zero.
     */
    protected SelectionManager2.SelectionListener selectionListener = new SelectionManager2.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            AbstractSelectPage.this.updateSelectionUi();
        }

        @Override
        public void onSelectionChanged() {
            AbstractSelectPage.this.onSelectionChanged();
        }

        @Override
        public void onSelectionModeChanged(boolean selecting) {
            AbstractSelectPage.this.refreshLayout.setRefreshLocked(selecting);
            ((MainActivity)AbstractSelectPage.this.activity).setPreviewMode(selecting);
            AbstractSelectPage.this.resetSelectionUi();
        }
    };

    /**
     * Group-selection events only update the shared counter and the refresh lock. Unlike the image
     * listener, they do not reset the bar or change preview mode.
     */
    protected SelectionManager.SelectionListener groupSelectionListener = new SelectionManager.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            AbstractSelectPage.this.updateSelectionUi();
        }

        @Override
        public void onSelectionModeChanged(boolean selecting) {
            AbstractSelectPage.this.refreshLayout.setRefreshLocked(selecting);
        }
    };

    protected abstract SelectionManager getSelectionManager();

    protected abstract SelectionManager2 getImageSelection();

    protected abstract List getSelectedGroups();

    protected abstract List getGroupItems();

    private void initViews() {
        // The bar is inflated without a parent and stored in contentView as well.
        View barView = this.contentView = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.select_bar, null);
        this.selectAllView = barView.findViewById(ResourceIds2.select_all);

        this.selectAllView.setLinkedView(barView.findViewById(ResourceIds2.select_all_linked));
        this.selectAllView.setOnClickListener(this);
        this.countView = barView.findViewById(ResourceIds2.select_count);
        barView.findViewById(ResourceIds2.delete).setOnClickListener(this);
        barView.findViewById(ResourceIds2.delete_alt).setOnClickListener(this);
        barView.findViewById(ResourceIds2.select_bar_extra).setVisibility(View.GONE);
        barView.findViewById(ResourceIds2.copy).setOnClickListener(this);
        barView.findViewById(ResourceIds2.copy_alt).setOnClickListener(this);
        barView.findViewById(ResourceIds2.select_more).setOnClickListener(this);

        // isSpecialLanguage picks which button of each delete and copy pair is shown. Both buttons
        // of a pair share the same click handling in handleClick.
        boolean emptyMode = LanguageUtil.isSpecialLanguage();

        // Only one button of each pair is visible at a time.
        barView.findViewById(ResourceIds2.delete).setVisibility(emptyMode ? View.GONE : View.VISIBLE);
        barView.findViewById(ResourceIds2.delete_alt).setVisibility(emptyMode ? View.VISIBLE : View.GONE);
        barView.findViewById(ResourceIds2.copy).setVisibility(emptyMode ? View.GONE : View.VISIBLE);
        barView.findViewById(ResourceIds2.copy_alt).setVisibility(emptyMode ? View.VISIBLE : View.GONE);

        this.rootView = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.page_select, null);
        this.refreshLayout = this.rootView.findViewById(ResourceIds2.refresh_layout);
        this.slidingLayout = this.rootView.findViewById(ResourceIds2.sliding_layout);
        this.recyclerView = this.rootView.findViewById(ResourceIds2.recycler_view);

        this.refreshLayout.setTargetView(this.recyclerView);
        // The grid gets a 5 dp spacing decoration with argument 2. The 16 dp spacing and inset
        // decorations are built and kept in fields but are not attached in this method.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dpToPx(this.activity, 5.0F), 2));
        this.spaceDecoration = new ListSpacingDecoration(DensityUtils.dpToPx(this.activity, 16.0F), 0);
        this.recyclerView.setScrollBarEnabled(false);
        this.insetDecoration = new InsetDecoration(DensityUtils.dpToPx(this.activity, 16.0F));
        // The list starts hidden while the loading animation plays.
        this.recyclerView.setVisibility(View.GONE);

        loadingView = this.rootView.findViewById(ResourceIds2.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();

        emptyView = this.rootView.findViewById(ResourceIds2.empty_view);
        emptyView.findViewById(ResourceIds2.empty_add).setOnClickListener(this);

        ViewUtils.setupEmptyView(emptyView, new GroupEntity(12, activity.getString(ResourceIds3.empty_group_title)));
    }

    /**
     * Every bar action needs at least one selected image, and an empty image list only shows a
     * no-selection toast. Delete and copy leave selection mode only when their callback reports
     * success.
     */
    private void handleClick(View view) {
        List<ImageEntity> list1 = getSelectedImages();

        if (!list1.isEmpty()) {
            int viewId = view.getId();
            if (viewId == ResourceIds2.delete || viewId == ResourceIds2.delete_alt) {
                ImageActions.deleteImages(this.activity, list1, success -> {
                    if (success)
                        exitSelectionMode();
                });
                return;
            }
            if (viewId == ResourceIds2.copy || viewId == ResourceIds2.copy_alt) {
                (new ActionDialog(this.activity, dialogView -> ImageActions.copyImages(AbstractSelectPage.this.activity, list1, success -> {
                    if (success)
                        exitSelectionMode();
                })))
                        .show();
                return;
            }
            if (viewId == ResourceIds2.select_more)
                (new ItemPopupMenu(this.activity, this)).show(view);

        } else {
            ToastUtil.show(this.activity, ResourceIds3.no_selection);
        }
    }

    protected abstract List getSelectedImages();

    /**
     * A plain holder for four lists, with nothing in it filled in by the constructor.
     */
    static class ListHolder {
        List allImages;
        List emptyPathImages;
        List savedAlbums;
        List groupedImages;

        ListHolder() {

        }
    }

    protected abstract void handleSelectedAction();

    @Override
    public void onMenuItemClick(MenuItem2 action, View anchor) {

        // Each branch matches one title id and returns, so at most one action runs per click. Ids
        // with no branch do nothing.
        if (action.getTitleId() == ResourceIds3.add_to_privacy) {
            // The host must be a MainActivity, and fewer than one item shows a toast instead of
            // the dialog.
            if (((MainActivity)activity).getItemCount() < 1) {
                ToastUtil.show(activity, ResourceIds3.no_items);
                Log.v("日志","1");
                return;
            }
            Log.v("日志","2");
            activity.showAddPrivacyDialog();
            return;
        }


        if (action.getTitleId() == ResourceIds3.action_select) {
            // This continues when either the group items or the selected groups are non-empty.
            if (!getGroupItems().isEmpty() || !getSelectedGroups().isEmpty()) {
                handleSelectedAction();

            } else {
                ToastUtil.show(activity, ResourceIds3.no_items);

            }
            return;
        }

        if (action.getTitleId() == ResourceIds3.view_as) {
            (new SortOrderDialog(this.activity, 0,

                    new SortOrderDialog.OrderListener() {
        @Override
        public boolean isAscending() {
            // The dialog's ascending choice maps to the timeline view, and descending maps to the
            // flat view.
            return (AppSettings.getInstance().getPrivacyViewAs() == GalleryConfig.PRIVACY_VIEW_TIMELINE);
        }

        @Override
        public void onOrderChanged(boolean asc) {
            // The setting is written and a change event posted only when the value actually
            // changes, so picking the current view posts nothing.
            if (asc && AppSettings.getInstance().getPrivacyViewAs() != GalleryConfig.PRIVACY_VIEW_TIMELINE) {
                AppSettings.getInstance().setPrivacyViewAs(GalleryConfig.PRIVACY_VIEW_TIMELINE);
                EventBus.getDefault().post(new GalleryChangedEvent());
            }
            if (!asc && AppSettings.getInstance().getPrivacyViewAs() != GalleryConfig.PRIVACY_VIEW_FLAT) {
                AppSettings.getInstance().setPrivacyViewAs(GalleryConfig.PRIVACY_VIEW_FLAT);
                EventBus.getDefault().post(new GalleryChangedEvent());
            }
        }
    })).show();
            return;
        }

        if (action.getTitleId() == ResourceIds3.sort_by) {
            (new ImageSortDialog2(this.activity, !(this instanceof SimpleImageGridPage) ? 1 : 0)).show();
            return;
        }

        if (action.getTitleId() == ResourceIds3.sort_media) {
            (new MediaSortDialog(this.activity)).show();
            return;
        }

        if (action.getTitleId() == ResourceIds3.column_count) {
            (new CountDialog(this.activity, 1)).show();
            return;
        }

        if (action.getTitleId() == ResourceIds3.preview) {
            if (this.items != null && !this.items.isEmpty()) {
                ((BasePreviewActivity) this.activity).showPreviewInAlbum(this.items, null);
            } else {
                ToastUtil.show(this.activity, ResourceIds3.no_items);
            }
            return;
        }

        if (action.getTitleId() == ResourceIds3.rename) {
            try {
                // Renames the first selected group. With no group selected, get(0) throws, and the
                // catch prints the trace and nothing opens.
                renameGroup((GroupEntity) getSelectionManager().getSelected().get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (action.getTitleId() == ResourceIds3.move_to_privacy) {
            MoveToPrivacyAlbumActivity.start(this.activity, getSelectedImages());
            return;
        }

        if (action.getTitleId() == ResourceIds3.share) {
            List<ImageEntity> list = getSelectedImages();

            // Share gets a fresh image-selection manager filled from the selected images, apart
            // from this page's own managers.
            SelectionManager2 manager = new SelectionManager2();
            manager.retainSelected(list);

            List<ImageEntity> selected = getSelectedImages();
            manager.replaceSelected(selected);

            CustomShareActivity.start(this.activity, selected, manager);
            return;
        }

        if (action.getTitleId() == ResourceIds3.set_as) {
            List<ImageEntity> list = getSelectedImages();


            // Uses the first selected image. getMenuActions offers this item only when exactly one
            // image is selected.
            ImageActions.setAsWallpaper(this.activity, (ImageEntity) list.get(0));
            return;
        }

        if (action.getTitleId() == ResourceIds3.security_settings) {
            AndroidUtil.start(this.activity, SecuritySettingActivity.class);
            return;
        }
    }

    public void renameGroup(GroupEntity group) {
        // The bucket's images are read once, before the dialog opens, so a confirm renames that
        // snapshot.
        final List<ImageEntity> images = (AlbumOrderStore.getInstance()).getBucketImages(group.getBucketName());
        TextInputDialog2 dialog = new TextInputDialog2(this.activity, 1, new InputCallback() {
            @Override
            public void onBind(EditText editText) {
                editText.setText(group.getBucketName());
                editText.setSelectAllOnFocus(true);
                editText.setHint(ResourceIds3.input_name_hint);
                KeyboardUtil.showSoftInput(editText, AbstractSelectPage.this.activity);
            }

            @Override
            public void onConfirm(Dialog dialog, String text) {
                String name = text.trim();
                // An empty or whitespace-only name shows the hint as a toast and leaves the dialog
                // open for another try.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(AbstractSelectPage.this.activity, ResourceIds3.input_name_hint);
                } else if (AlbumHelper.containsBucketName(name, AbstractSelectPage.this.getSelectedGroups())) {
                    ToastUtil.show(AbstractSelectPage.this.activity, ResourceIds3.name_exists);
                } else {
                    dialog.dismiss();
                    // Selection mode ends, the group is renamed and the event is posted only after
                    // the image rename succeeds. The dialog is dismissed either way.
                    if ((AlbumOrderStore.getInstance()).renameImages(images, name)) {
                        AbstractSelectPage.this.exitSelectionMode();
                        (AlbumOrderStore.getInstance()).updateGroupName(group, name);
                        EventBus.getDefault().post(new GroupRenamedEvent());
                    }
                }
            }
        });
        // Any exception from showing the dialog is swallowed, so a failed show just leaves nothing
        // on screen.
        try {
            dialog.show();
        } catch (Exception exception) {
        }
    }

    public void addToPrivacy() {

        // The same item-count check as the add-to-privacy menu branch, with the same MainActivity
        // cast.
        if (((MainActivity)activity).getItemCount() < 1) {
            ToastUtil.show(activity, ResourceIds3.no_items);
            return;
        } else {
            AddPrivacyActivity.start(this.activity, "");
        }
    }


    /**
     * Puts the bar back to a count of 0 and an unlit select-all. This runs on every
     * image-selection mode change.
     */
    protected void resetSelectionUi() {
        this.countView.setText(activity.getString(ResourceIds3.select_count_format, 0));
        this.selectAllView.setSelected(false);
    }

    @Override
    public void detachFrom() {
        super.detachFrom();
        // Each dismiss handler is optional and is only called when it has been set.
        if (this.firstDismissListener != null) {
            this.firstDismissListener.onDismiss();
        }
        if (this.secondDismissListener != null) {
            this.secondDismissListener.onDismiss();
        }
    }

    @Override
    public List getToolbarActions() {
        List<MenuItem2> actions = new ArrayList();

        actions.add(MenuItem2.create(ResourceIds3.action_select));
        actions.add(MenuItem2.createWithDialog(ResourceIds3.view_as));

        // Example: with no group items sort_by is left out, and with 2 selected groups sort_media
        // is left out because it needs at least 3.
        if (!getGroupItems().isEmpty())
            actions.add(MenuItem2.createWithDialog(ResourceIds3.sort_by));

        if (getSelectedGroups().size() >= 3)
            actions.add(MenuItem2.createWithDialog(ResourceIds3.sort_media));

        actions.add(MenuItem2.createWithDialog(ResourceIds3.column_count));
        actions.add(MenuItem2.create(ResourceIds3.add_to_privacy));
        actions.add(MenuItem2.create(ResourceIds3.preview));
        actions.add(MenuItem2.create(ResourceIds3.security_settings));
        actions.add(MenuItem2.create(ResourceIds3.extra_action));

        return actions;
    }

    protected abstract void setSelectAll(boolean flag);

    @Override
    public void onClick(View view) {

        // Clicks that isFastClick rejects are dropped before any action runs.
        if (ViewUtils.isFastClick())
            return;


        int viewId = view.getId();
        if (viewId == ResourceIds2.empty_add) {
            addToPrivacy();
            return;
        }
        if (viewId == ResourceIds2.select_all) {
            // Select-all passes the opposite of the button's current state, so each tap toggles
            // it.
            setSelectAll(!view.isSelected());
        } else {
            handleClick(view);
        }
    }

    @Override
    public List getMenuActions() {
        List<ImageEntity> list = getSelectedImages();
        List<MenuItem2> actions = new ArrayList();

        MenuItem2 renameAction = MenuItem2.create(ResourceIds3.rename);
        // Rename is offered only for exactly one selected group with no selected images.
        if (getSelectionManager().getSelected().size() == 1 && getImageSelection().getSelected().isEmpty()) {
            actions.add(renameAction);
        }

        actions.add(MenuItem2.create(ResourceIds3.move_to_privacy));
        actions.add(MenuItem2.create(ResourceIds3.share));

        MenuItem2 wallpaper = MenuItem2.create(ResourceIds3.set_as);
        // Set-as needs one image that AlbumHelper counts as visible, and the group manager must
        // not be in selection mode.
        if (list.size() == 1 && AlbumHelper.hasVisibleImage(list) && !getSelectionManager().isSelecting())
            actions.add(wallpaper);

        return actions;
    }
}
