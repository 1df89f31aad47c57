/*
 * Main photo grid page with a selection header offering select-all, a count, delete, share and a
 * more menu, plus a permission prompt and an expandable container around the list. Loading goes
 * through scheduleLoad. loadInBackground builds the group list from AlbumHelper and may apply an
 * early merged list on the UI thread. onLoadFinished drops stale results by start time, fills the
 * adapter and updates the loader, scroll position, slide range and permission view. The adapter's
 * SelectionManager2 reports back through onCountChanged and onSelectionModeChanged, which drive
 * the header text and menus. EventBus events received while attached trigger reloads, span
 * changes, padding changes or in-place cell updates.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.CustomShareActivity;
import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.expandview.ExpandBaseView;
import com.prisario.gallery.view.expandview.ExpandLayout;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gallery.adapter.GroupImageAdapter;
import app.gallery.adapter.ImageGridAdapter2;

import permission.PermissionManager;

import menu.MenuItem2;
import menu.ItemPopupMenu;

import app.dialog.ToggleDialog;
import app.dialog.CountDialog;
import app.dialog.OptionPickDialog;

import app.common.AppSettings;
import app.common.ToastUtils;
import app.common.GalleryConfig;
import app.common.LanguageUtil;
import app.common.ImageActions;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.gallery.SelectionManager2;
import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.PermissionCallback;

import event.ColumnsChangeEvent;
import event.ConfigChangeEvent;
import event.DataChangeEvent2;
import event.DataRefreshEvent;
import event.ScrollPositionEvent;
import event.DateViewChangeEvent;
import event.ImageRotateEvent;
import event.PaddingBottomEvent;
import event.PermissionGrantedEvent;
import event.SlideModeChangeEvent;
import org.greenrobot.eventbus.EventBus;
import event.SortChangeEvent;

import util.DensityUtils;
import util.ToastUtil;

/**
 * PhotoListPage: 显示媒体文件的列表页面
 */
public class PhotoListPage extends BaseAlbumPage
        implements SelectionManager2.SelectionListener {

    private GroupImageAdapter adapter;
    private SlidingSelectLayout slidingLayout;
    private GalleryRecyclerView recyclerView;
    private LottieAnimationView lottieView;
    private View emptyView;
    private View permissionView;
    private GridLayoutManager layoutManager;
    private ColorImageView selectAllView;
    private TextView countText;
    /**
     * Copied from allSelectedEnabled in onCountChanged. getMenuActions uses it to choose between
     * hide and unhide, and handleMenuItem uses it to choose the flag for setImagesHidden.
     */
    private boolean isAllSelected;
    private ExpandLayout expandLayout;
    /**
     * Starts true so the first finished load scrolls. It is set again by date-view, slide-mode and
     * sort changes, and cleared inside the posted scroll in onLoadFinished.
     */
    private boolean pendingScroll = true;
    /**
     * Mirrors selection mode. While it is true, setExpandEnabled ignores outside callers.
     */
    private boolean isExpanded = false;
    /**
     * Set from onLoadFinished's first argument. Select-all only works while this is true.
     */
    protected boolean isEditable;
    /**
     * Count from the latest ScrollPositionEvent. loadInBackground uses it to size an early merge
     * and resets it to 0 once that merge is applied.
     */
    private int pendingCount = 0;
    /**
     * Start time of the load whose early merge was last applied. onLoadFinished discards any
     * result that started before it.
     */
    private long lastLoadTime = 0;

    /**
     * initHeader must run first: initRecycler uses lottieView and recyclerView, which are assigned
     * there.
     */
    public PhotoListPage(BaseGalleryActivity baseGalleryActivity) {
        super(baseGalleryActivity);
        this.initHeader();
        this.initRecycler();
    }

    private void initRecycler() {
        // The animation keeps running until onLoadFinished sees an editable state or a non-empty
        // result.
        this.lottieView.setVisibility(View.VISIBLE);
        this.lottieView.playAnimation();
        // 创建一个垂直方向的 GridLayoutManager，列数为 GridSettings.getInstance().getColumnCount()
        this.layoutManager = new GridLayoutManager(this.activity, GridSettings.getInstance().getColumnCount());
        // 设置 RecyclerView 的布局管理器为 GridLayoutManager
        this.recyclerView.setLayoutManager(layoutManager);

        // The adapter is created once. Registering this page as its selection listener is what
        // drives onCountChanged and onSelectionModeChanged.
        if (this.adapter == null) {
            // 如果适配器为空，则创建新的 GroupImageAdapter 实例
            this.adapter = new GroupImageAdapter(this.activity, null);
            this.adapter.attachViews(this.slidingLayout, this.recyclerView); // 将适配器绑定到视图
            this.recyclerView.setAdapter(this.adapter);
            // 设置选择监听器
            this.adapter.getSelectionManager().setListener(this);
        }

        // 为 RecyclerView 添加列装饰器
        this.recyclerView.addItemDecoration(new HeaderItemDecoration(this.activity, this.adapter, this.adapter));
    }

    /**
     * Builds two separate trees: contentView holds the selection header and rootView holds the
     * page itself.
     */
    private void initHeader() {
        // 加载 PhotoListPage 的头部布局
        this.contentView = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.layout_photo_list_header, (ViewGroup) null);
        this.selectAllView = contentView.findViewById(ResourceIds2.select_all); // 全选视图
        this.selectAllView.bindIndicator(contentView.findViewById(ResourceIds2.select_all_check));
        this.selectAllView.setOnClickListener(this);
        this.countText = contentView.findViewById(ResourceIds2.selected_count); // 计数文本

        // For special languages, the text labels replace the delete and share icons, so exactly
        // one of each pair is visible. Both members of a pair route to the same branch in onClick.
        boolean isSpecialLanguage = LanguageUtil.isSpecialLanguage();
        contentView.findViewById(ResourceIds2.delete_icon).setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE); // 删除按钮
        contentView.findViewById(ResourceIds2.delete_text).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE); // 删除文本
        contentView.findViewById(ResourceIds2.share_icon).setVisibility(isSpecialLanguage ? View.GONE : View.VISIBLE); // 分享按钮
        contentView.findViewById(ResourceIds2.share_text).setVisibility(isSpecialLanguage ? View.VISIBLE : View.GONE); // 分享文本
        contentView.findViewById(ResourceIds2.delete_icon).setOnClickListener(this); // 删除按钮点击事件
        contentView.findViewById(ResourceIds2.delete_text).setOnClickListener(this); // 删除文本点击事件
        contentView.findViewById(ResourceIds2.share_icon).setOnClickListener(this); // 分享按钮点击事件
        contentView.findViewById(ResourceIds2.share_text).setOnClickListener(this); // 分享文本点击事件
        contentView.findViewById(ResourceIds2.more_menu).setOnClickListener(this); // 菜单按钮点击事件

        this.rootView = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.layout_photo_list_page, (ViewGroup) null);
        // 获取权限视图
        this.permissionView = this.rootView.findViewById(ResourceIds2.permission_layout);
        this.rootView.findViewById(ResourceIds2.permission_grant).setOnClickListener(this); // 权限按钮点击事件
        this.slidingLayout = this.rootView.findViewById(ResourceIds2.sliding_layout);
        this.lottieView = this.rootView.findViewById(ResourceIds2.loading_view);
        this.recyclerView = this.rootView.findViewById(ResourceIds2.recycler_view); // RecyclerView
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(2)); // 添加项间距装饰器
        // This initial 56dp bottom padding is overwritten whenever a PaddingBottomEvent arrives.
        this.recyclerView.setPadding(0, 0, 0, DensityUtils.dpToPx(this.activity, 56.0F)); // 设置内边距
        this.recyclerView.setVisibility(View.GONE); // 隐藏 RecyclerView
        this.emptyView = this.rootView.findViewById(ResourceIds2.empty_view); // 空视图
        this.expandLayout = this.rootView.findViewById(ResourceIds2.expand_layout); // 展开布局
        // The expand layout is given the list as its child; its slide range is set later in
        // onLoadFinished.
        this.expandLayout.setChildView(this.recyclerView); // 设置子视图
    }

    // 处理菜单项点击事件
    private void handleMenuItem(MenuItem2 menuItem2) {
        // A snapshot that does not change when the list returned by getSelected changes
        // afterwards, for example once selection mode is left.
        List arrayList = new ArrayList(this.adapter.getSelectionManager().getSelected()); // 获取选中的项

        // Move and copy share one launcher and differ only in the boolean: false for move, true
        // for copy.
        if (menuItem2.getId() == ResourceIds3.move_to_album) {
            MoveToAlbumActivity.launch(this.activity, arrayList, false); // 启动 MoveToAlbumActivity

        } else if (menuItem2.getId() == ResourceIds3.copy_to_album) {
            MoveToAlbumActivity.launch(this.activity, arrayList, true); // 启动 MoveToAlbumActivity

        } else if (menuItem2.getId() == ResourceIds3.rename) {
            // 重命名后退出选择模式
            this.activity.showRenameImageDialog((ImageEntity) arrayList.get(0), result -> PhotoListPage.this.adapter.exitSelectionMode());

        } else if (menuItem2.getId() == ResourceIds3.add_to_group) {
            // 回调后退出选择模式
            this.activity.runWithGroupCheck(arrayList, () -> PhotoListPage.this.adapter.exitSelectionMode());
        } else if (menuItem2.getId() == ResourceIds3.unhide || menuItem2.getId() == ResourceIds3.hide) {
            // The flag is the opposite of isAllSelected. When that is true, the menu offered
            // unhide and false is passed; otherwise true is passed. Selection mode is left only
            // when the call returns true.
            if (ImageActions.setImagesHidden(this.activity, arrayList, !this.isAllSelected)) {
                this.adapter.exitSelectionMode(); // 隐藏或取消隐藏后退出选择模式
            }

        } else if (menuItem2.getId() == ResourceIds3.collage) {
            ImageActions.selectImagesForCollage(this.activity, arrayList); // 选择拼贴

        } else if (menuItem2.getId() == ResourceIds3.set_as_wallpaper) {
            // As with rename, get(0) relies on getMenuActions offering this item only when exactly
            // one item is selected.
            ImageActions.setAsWallpaper(this.activity, (ImageEntity) arrayList.get(0)); // 设置为壁纸

        } else if (menuItem2.getId() == ResourceIds3.add_location || menuItem2.getId() == ResourceIds3.remove_location) {
            BaseActivity baseActivity = this.activity; // 获取基础活动
            // The flag is true only for add_location and false for remove_location.
            boolean z = true;
            if (menuItem2.getId() != ResourceIds3.add_location) {
                z = false;
            }
            // 显示批量对话框，确认后退出选择模式
            baseActivity.showBatchDialog(arrayList, z, result -> PhotoListPage.this.adapter.exitSelectionMode());

        } else if (menuItem2.getId() == ResourceIds3.details) {
            DetailActivity.startPreviewList(this.activity, arrayList); // 启动 DetailActivity
        }
    }

    // 设置全选状态
    private void setSelectAll(boolean selectAll) {
        this.selectAllView.setSelected(selectAll);
    }

    // 重置选中计数文本
    private void resetCountText() {
        // Resets the header to a count of zero and unticks select-all.
        this.countText.setText(this.activity.getString(ResourceIds3.selected_count_format, new Object[]{Integer.valueOf(0)}));
        this.selectAllView.setSelected(false);
    }

    @Override
    public int indexOf(ImageEntity imageEntity) {
        // When the adapter or list is missing, this returns 0, the same value as a match at the
        // first position; when the image is not found, it returns the adapter's negative result.
        if (this.adapter != null && this.recyclerView != null) {
            int indexOfImage = this.adapter.indexOfImage(imageEntity);
            if (indexOfImage >= 0) {
                this.recyclerView.scrollToPosition(indexOfImage);
            }
            return indexOfImage;
        } else {
            return 0;
        }
    }

    @Override
    public boolean hasHeader() {
        // The header is reported only while the adapter's selection manager is in selection mode.
        return this.adapter != null && this.adapter.getSelectionManager() != null && this.adapter.getSelectionManager().isSelectionMode();
    }

    public void setExpandEnabled(boolean enabled) {
        ExpandBaseView expandBaseView = this.expandLayout;
        // Ignored while isExpanded is true, so callers cannot re-enable expansion during selection
        // mode, which onSelectionModeChanged turned off.
        if (expandBaseView != null && !this.isExpanded) {
            expandBaseView.setExpandEnabled(enabled);
        }
    }

    // onItemClick 方法，处理工具栏和菜单项的点击事件
    @Override
    public void onMenuItemClick(MenuItem2 menuItem2, View view) {
        // edit, preview and slideshow only show a toast when there are no images. Preview
        // requires the activity to be a BasePreviewActivity. Any id not matched here is passed to
        // handleMenuItem.
        if (menuItem2.getId() == ResourceIds3.edit) {
            // Selection mode is entered only when there are images; otherwise only a toast is
            // shown.
            if (this.adapter.getImages().isEmpty()) {
                ToastUtil.showToast(this.activity, ResourceIds3.no_media);
            } else {
                this.adapter.enterSelectionMode();
            }
        } else if (menuItem2.getId() == ResourceIds3.view_mode) {
            new ToggleDialog(this.activity).show();
        } else if (menuItem2.getId() == ResourceIds3.grid_columns) {
            new CountDialog(this.activity, 1).show();
        } else if (menuItem2.getId() == ResourceIds3.group_option) {
            new OptionPickDialog(this.activity).show();
        } else if (menuItem2.getId() == ResourceIds3.preview || menuItem2.getId() == ResourceIds3.slideshow) {
            if (this.adapter.getImages().isEmpty()) {
                ToastUtil.showToast(this.activity, ResourceIds3.no_media);
                return;
            }
            ((BasePreviewActivity) this.activity).showPreviewInAlbum(this.adapter.getImages(), null);
        } else {
            // Every id not matched above, including those from the popup's actions, falls through
            // to handleMenuItem.
            handleMenuItem(menuItem2);
        }
    }

    @Override
    public void onCountChanged(int count) {
        this.countText.setText(this.activity.getString(ResourceIds3.selected_count_format, new Object[]{Integer.valueOf(count)}));

        // Select-all is ticked only when every image is selected. For example, with 12 images it
        // is ticked at a count of 12 and unticked at 11.
        setSelectAll(count == this.adapter.countImages());
        // Refreshed on every count change so the next menu and hide action see the current state.
        this.isAllSelected = this.adapter.getSelectionManager().allSelectedEnabled();
    }

    @Override
    public void attachTo(ViewGroup viewGroup) {
        super.attachTo(viewGroup);
        // Registered after super.attachTo and unregistered before super.detachFrom; attach and
        // detach must alternate.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSelectionChanged() {
        // Rebinds the adapter's checked state instead of reloading data.
        this.adapter.refreshChecked();
    }

    @Override
    public void detachFrom() {
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        ((MainActivity) this.activity).setPreviewMode(selectionMode);

        // The count is reset on both entering and leaving selection mode, and expansion is
        // switched off for as long as selection lasts.
        resetCountText();
        // 修改 isExpanded 的状态
        isExpanded = selectionMode;
        // 修改 expandLayout 的 expandEnabled 状态
        expandLayout.setExpandEnabled(!selectionMode);
    }

    // 获取当前查看项的视图
    @Override
    public View getCurrentItemView() {
        // The activity's mode value is used as an adapter position; a negative value, or a
        // position that is not laid out, gives null.
        int mode = this.activity.getMode();
        if (mode >= 0 && this.recyclerView != null) { // Check recyclerView not null
            RecyclerView.ViewHolder findViewHolderForAdapterPosition = this.recyclerView.findViewHolderForAdapterPosition(mode);
            if (findViewHolderForAdapterPosition != null) {
                return findViewHolderForAdapterPosition.itemView;
            }
        }
        return null;
    }

    @Override
    public List getToolbarActions() {
        // 方法：获取工具栏操作项
        ArrayList arrayList = new ArrayList(); // 创建一个新的 ArrayList 对象，用于存储工具栏操作项
        // Actions are added in a fixed order; trash is included only when isHideTrash() returns
        // false.
        arrayList.add(MenuItem2.create(ResourceIds3.edit));
        arrayList.add(MenuItem2.create(ResourceIds3.slideshow));
        arrayList.add(MenuItem2.createToggle(ResourceIds3.view_mode));
        arrayList.add(MenuItem2.createToggle(ResourceIds3.grid_columns));
        arrayList.add(MenuItem2.createToggle(ResourceIds3.group_option));
        arrayList.add(MenuItem2.create(ResourceIds3.preview));
        if (!AppSettings.getInstance().isHideTrash()) {
            arrayList.add(MenuItem2.create(ResourceIds3.trash));
        }
        arrayList.add(MenuItem2.create(ResourceIds3.settings));
        return arrayList; // 返回工具栏操作项列表
    }

    @Override
    public List getMenuActions() {
        // Built from the current selection each time the method is called, so the menu reflects
        // the selection at that moment.
        List selected = adapter.getSelectionManager().getSelected();
        ArrayList arrayList = new ArrayList();
        arrayList.add(MenuItem2.create(ResourceIds3.move_to_album));
        arrayList.add(MenuItem2.create(ResourceIds3.copy_to_album));
        // Rename needs exactly one item, which matches the get(0) call in handleMenuItem.
        if (selected.size() == 1) {
            arrayList.add(MenuItem2.create(ResourceIds3.rename));
        }
        arrayList.add(MenuItem2.create(ResourceIds3.add_to_group));
        arrayList.add(MenuItem2.create(isAllSelected ? ResourceIds3.unhide : ResourceIds3.hide));
        // Collage is offered unless hasOnlyNonImages returns true for the selection.
        if (!AlbumHelper.hasOnlyNonImages(selected)) {
            arrayList.add(MenuItem2.create(ResourceIds3.collage));
        }
        // Wallpaper needs a single selected item for which hasVisibleImage returns true.
        if (selected.size() == 1 && AlbumHelper.hasVisibleImage(selected)) {
            arrayList.add(MenuItem2.create(ResourceIds3.set_as_wallpaper));
        }
        // Exactly one of add_location and remove_location is offered, depending on
        // hasMissingAddress.
        if (AlbumHelper.hasMissingAddress(selected)) {
            arrayList.add(MenuItem2.create(ResourceIds3.add_location));
        } else {
            arrayList.add(MenuItem2.create(ResourceIds3.remove_location));
        }
        arrayList.add(MenuItem2.create(ResourceIds3.details));
        return arrayList;
    }

    // onClick 方法，处理视图的点击事件
    @Override
    public void onClick(View view) {
        // Clicks that isFastClick reports as too quick are ignored entirely.
        if (!ViewUtils.isFastClick()) {
            if (view.getId() == ResourceIds2.select_all) {
                // Select-all is refused with a toast until a load has marked the page editable.
                if (!this.isEditable) {
                    ToastUtils.showTopToastRes(this.activity, ResourceIds3.edit_unavailable);
                    return;
                } else {
                    // Passes the opposite of the view's current selected state.
                    this.adapter.setSelectionMode(!view.isSelected());
                }
            } else if (view.getId() == ResourceIds2.permission_grant) {
                PermissionManager.requestPermission(this.activity, 2000, 3, new PermissionCallback());
            } else if (view.getId() == ResourceIds2.delete_icon || view.getId() == ResourceIds2.delete_text) {
                // Works on a snapshot of the selection; an empty selection shows a toast and stops
                // here.
                List arrayList = new ArrayList(this.adapter.getSelectionManager().getSelected());
                if (arrayList.isEmpty()) {
                    ToastUtil.showToast(this.activity, ResourceIds3.nothing_selected);
                    return;
                }
                // Selection mode is left only when the callback reports true.
                ImageActions.deleteImages(this.activity, arrayList, result -> {
                    if (result) {
                        PhotoListPage.this.adapter.exitSelectionMode(); // 删除成功后退出选择模式
                    }
                });
            } else if (view.getId() == ResourceIds2.share_icon || view.getId() == ResourceIds2.share_text) {
                if (this.adapter.getSelectionManager().getSelected().isEmpty()) {
                    ToastUtil.showToast(this.activity, ResourceIds3.nothing_selected);
                    return;
                }
                // Passes the full image list together with the live selection manager, not a
                // snapshot of the selection.
                CustomShareActivity.start(this.activity, this.adapter.getImages(), this.adapter.getSelectionManager()); // 启动 CustomShareActivity

            } else if (view.getId() == ResourceIds2.more_menu) {
                if (this.adapter.getSelectionManager().getSelected().isEmpty()) {
                    ToastUtil.showToast(this.activity, ResourceIds3.nothing_selected);
                    return;
                }
                // The popup is opened only when something is selected, which keeps get(0) in
                // handleMenuItem valid.
                new ItemPopupMenu(this.activity, this).show(view); // 显示 ItemPopupMenu
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent columnsChangeEvent) {
        // The layout manager exists only after initRecycler. The new span is applied and then the
        // adapter rebinds its checked state.
        if (this.layoutManager != null) {
            this.layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
            this.adapter.refreshChecked();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigChange(ConfigChangeEvent configChangeEvent) {
        this.expandLayout.regainView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(ScrollPositionEvent scrollPositionEvent) {
        // Only stores the count; the next loadInBackground reads it, and no reload is started
        // here.
        this.pendingCount = scrollPositionEvent.getCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateViewChange(DateViewChangeEvent dateViewChangeEvent) {
        // Setting pendingScroll before reload makes the next finished load scroll to the start or
        // end.
        this.pendingScroll = true;
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRotate(ImageRotateEvent imageRotateEvent) {
        // Same in-place patch as the rotate handler in GroupGridPage2: the fields are copied onto
        // the adapter's own item, one cell is rebound, and any exception skips the update.
        ImageEntity entity = imageRotateEvent.getEntity();
        if (entity != null) {
            ImageGridAdapter2 imageGridAdapter = this.adapter;
            if (imageGridAdapter != null) {
                int indexOfImage = imageGridAdapter.indexOfImage(entity);
                if (indexOfImage >= 0) {
                    try {
                        ImageEntity entity2 = (ImageEntity) this.adapter.getItems().get(indexOfImage);
                        entity2.setDateTaken(entity.getDateTaken());
                        entity2.setDateModified(entity.getDateModified());
                        entity2.setWidth(entity.getWidth());
                        entity2.setHeight(entity.getHeight());
                        entity2.setAddress(entity.getAddress());
                        this.adapter.notifyItemChanged(indexOfImage);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaddingBottom(PaddingBottomEvent paddingBottomEvent) {
        // The float is truncated to an int, so 56.9 becomes 56. The same value is applied to the
        // view padding and passed to updateBottomPadding.
        this.recyclerView.setPadding(0, 0, 0, (int) paddingBottomEvent.getPaddingBottom());
        this.recyclerView.updateBottomPadding((int) paddingBottomEvent.getPaddingBottom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionAccess(PermissionGrantedEvent permissionAccessEvent) {
        View view = this.permissionView;
        if (view != null) {
            // Only hides the prompt. onLoadFinished re-checks the permission and can show the
            // prompt again.
            view.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideModeChange(SlideModeChangeEvent slideModeChangeEvent) {
        // Like date-view and sort changes, this forces a scroll after the reload.
        this.pendingScroll = true;
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 dataChangeEvent) {
        // DataChangeEvent2 and DataRefreshEvent reload without setting pendingScroll, so the
        // scroll position is kept.
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent dataRefreshEvent) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(SortChangeEvent sortChangeEvent) {
        this.pendingScroll = true;
        reload();
    }

    @Override
    public void reload() {
        // GalleryConfig.mediaLoaded is handed to scheduleLoad. loadInBackground does not read its
        // argument.
        scheduleLoad(GalleryConfig.mediaLoaded);
    }

    @Override
    protected Object loadInBackground(Object arg) {
        LoadResult result = new LoadResult();
        result.images = new ArrayList<>();
        // The start time stamps the result; onLoadFinished and the early merge compare against it.
        result.loadTime = System.currentTimeMillis();

        boolean showHidden = GalleryConfig.bottomToTop;
        // Copies the adapter's current items so that later changes to the adapter do not affect
        // this pass.
        List groups = new ArrayList<>(adapter.getItems());

        int maxCount = AlbumHelper.maxItems;

        if (showHidden && !groups.isEmpty()) {
            // For example, with maxItems 100, pendingCount 20 and 300 images while bottomToTop is
            // set, maxCount = 300 + 20 - 100 = 220.
            maxCount = adapter.countImages() + pendingCount - AlbumHelper.maxItems;
        }
        // This check overrides the one above: a pendingCount of zero or less, or one of at least
        // maxItems, sets maxCount to 0, which skips the early merge.
        if (pendingCount <= 0 || pendingCount >= AlbumHelper.maxItems) {
            maxCount = 0;
        }

        List pinnedGroups = AlbumHelper.getGroupsByFlag(showHidden, true, maxCount);
        if (!groups.isEmpty() && maxCount != 0) {
            // The early merge is applied only when items were already shown and maxCount is not
            // zero.
            List merged = AlbumHelper.insertGroupsAfter(groups, pinnedGroups);
            if (!merged.isEmpty()) {
                // The adapter is changed only on the UI thread. The merge is skipped if
                // pendingCount has meanwhile dropped to 0. Recording loadTime here makes
                // onLoadFinished discard results from loads that started earlier.
                activity.runOnUiThread(() -> {
                    if (pendingCount != 0) {
                        adapter.setItems(merged);
                        lastLoadTime = result.loadTime;
                        pendingCount = 0;
                    }
                });
            }
        }

        List unpinnedGroups = AlbumHelper.getGroupsByFlag(showHidden, false, maxCount);
        // The final list combines the pinned and unpinned groups. AlbumHelper.groups is also
        // refreshed as a side effect of every load.
        result.images = AlbumHelper.mergeGroups(pinnedGroups, unpinnedGroups, showHidden);
        AlbumHelper.groups = AlbumHelper.getSavedAlbums();

        return result;
    }

    @Override
    public boolean handleBack() {
        if (this.adapter.getSelectionManager().isSelectionMode()) {
            this.adapter.exitSelectionMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onLoadFinished(Object isEditableObj, Object loadResultObj) {
        LoadResult result = (LoadResult) loadResultObj;
        List images = result.images;

        // A result that started before the last applied early merge is dropped. The same load
        // passes, because equal times are not less than.
        if (result.loadTime < this.lastLoadTime) {
            return;
        }

        this.adapter.setItems(images);
        // The first argument must be a non-null Boolean, or the cast and unboxing throw.
        this.isEditable = (Boolean) isEditableObj;

        // If the page is not editable and the result is empty, the loading animation keeps
        // running.
        if (this.isEditable || !images.isEmpty()) {
            this.lottieView.cancelAnimation();
            this.lottieView.setVisibility(View.GONE);
            this.recyclerView.setEmptyView(this.emptyView);
        }

        if (this.pendingScroll) {
            // pendingScroll is cleared inside the runnable, so a second load finishing before it
            // runs posts another scroll.
            this.recyclerView.post(() -> {
                recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? adapter.getItemCount() - 1 : 0);
                pendingScroll = false;
            });
        }

        if (this.isEditable) {
            // Slide range and bottom state are set only when the page is editable.
            this.expandLayout.setSlideRange(adapter.countLocked(), adapter.countUnlocked());
            this.expandLayout.showBottom(GalleryConfig.bottomToTop);
        }

        ((MainActivity) this.activity).setItemCount(images.size());

        // The prompt's visibility is recomputed on every finished load.
        if (!PermissionManager.hasPermission(this.activity, 3)) {
            this.permissionView.setVisibility(View.VISIBLE);
        } else {
            this.permissionView.setVisibility(View.GONE);
        }
    }

    /**
     * Carries a load's list and its start time from loadInBackground to onLoadFinished.
     */
    static class LoadResult {
        List images;
        long loadTime;
    }
}
