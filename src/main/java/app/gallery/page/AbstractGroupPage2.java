/*
 * Base class for pages that show one group of items with pull-to-refresh, sliding selection and an
 * empty state. The constructor inflates a fixed layout, wires the empty view's button to onClick,
 * and then hands control to the subclass through initChildren. The page also listens to a
 * SelectionManager2: count and mode changes are forwarded to the activity, which must be an
 * AlbumPrivacyActivity for those casts to succeed, and every selection change reloads the data.
 * Subclasses supply the lists, the selection manager and the empty-view handling through the
 * abstract methods.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.List;

import app.gallery.SelectionManager2;

import decoration.InsetDecoration;

import app.common.ViewUtils;

public abstract class AbstractGroupPage2 extends BaseAlbumPage
        implements SelectionManager2.SelectionListener {

    protected SlidingSelectLayout slidingLayout;
    protected GalleryRecyclerView recyclerView;
    protected AutoRefreshLayout refreshLayout;
    protected View emptyView;
    /**
     * Final and assigned before initViews and initChildren run, so subclass setup code can already
     * read it.
     */
    protected final GroupEntity group;
    protected boolean selectable = true;

    /**
     * initViews must run before initChildren so the views exist. initChildren is called from this
     * constructor, before the subclass's field initializers and constructor body run, so an
     * override cannot rely on its own fields being set yet.
     */
    public AbstractGroupPage2(BaseActivity baseActivity, GroupEntity groupEntity) {
        super(baseActivity);
        this.group = groupEntity;
        this.initViews();
        this.initChildren();
    }

    // 初始化视图组件
    private void initViews() {
        this.rootView = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.layout_privacy_group_page, (ViewGroup) null);
        this.refreshLayout = (AutoRefreshLayout) this.rootView.findViewById(ResourceIds2.refresh_layout); // AutoRefreshLayout，下拉刷新
        this.slidingLayout = (SlidingSelectLayout) this.rootView.findViewById(ResourceIds2.sliding_layout); // SlidingSelectLayout，滑动选择
        this.recyclerView = (GalleryRecyclerView) this.rootView.findViewById(ResourceIds2.recycler_view); // GalleryRecyclerView
        this.refreshLayout.setScrollView(this.recyclerView); // 设置滚动视图
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(2)); // 添加间距装饰器
        this.recyclerView.addItemDecoration(new InsetDecoration()); // 添加内嵌装饰器
        // The list starts hidden; making it visible is left to subclass code.
        this.recyclerView.setVisibility(View.GONE); // 默认隐藏
        this.emptyView = this.rootView.findViewById(ResourceIds2.empty_view); // 空视图
        // Clicks on this button reach onClick below, which is the only handler for add_privacy.
        this.emptyView.findViewById(ResourceIds2.add_privacy).setOnClickListener(this); // “添加隐私”按钮点击事件
        ViewUtils.setHeaderGroup(this.emptyView, new GroupEntity(12, this.activity.getString(ResourceIds3.privacy_album)));
    }

    // 返回 group 的 albumId 是否为 100
    public boolean isPrivacyAlbum() {
        // Compares the album id against the fixed value 100; no other id makes this true.
        return this.group.getAlbumId() == 100;
    }

    // 更新选中数量
    @Override
    public void onCountChanged(int count) {
        // 调用 activity 的 updateSelectedCount 方法
        ((AlbumPrivacyActivity) this.activity).updateSelectedCount(count);
    }

    // 当选择发生变化时，重新加载数据
    @Override
    public void onSelectionChanged() {
        // Any selection change triggers a full reload through the subclass's reloadData.
        reloadData();
    }

    /**
     * The same flag goes to both the refresh layout and the activity, so they are updated together
     * on entering and leaving selection mode.
     */
    @Override
    public void onSelectionModeChanged(boolean z) {
        this.refreshLayout.setRefreshEnabled(z); // 设置刷新是否启用
        ((AlbumPrivacyActivity) this.activity).setEmptyState(z); // 设置空状态
    }

    // 处理点击事件
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds2.add_privacy) {
            AddPrivacyActivity.start(this.activity, "");
        }
    }

    /**
     * Back is consumed only while selection mode is on: it leaves selection mode and returns true.
     * Otherwise it returns false so the caller handles back itself.
     */
    @Override
    public boolean handleBack() {
        if (getSelectionManager().isSelectionMode()) {
            exitSelectionMode();
            return true;
        }
        return false;
    }

    public abstract void setEditMode(boolean enable);

    public abstract List getImages();

    // 获取 SelectionManager（选择管理器）
    public abstract SelectionManager2 getSelectionManager();

    public abstract List getDataList();

    /**
     * Called once, from the constructor, after the views have been inflated and looked up.
     */
    protected abstract void initChildren();

    public abstract void reloadData();

    public abstract void updateEmptyView();

    public abstract void onAfterLoad();
}
