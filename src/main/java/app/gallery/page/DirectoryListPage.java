/*
 * Shows a grid of albums loaded through AlbumHelper, built once in the constructor and reloaded
 * when a data event arrives. The constructor inflates the layout and then configures the
 * RecyclerView. The loaded object is handed to the AlbumAdapter, and the pull-to-refresh spinner
 * is then stopped. EventBus registration lasts from attachTo to detachFrom, so both data events
 * cause a reload only while the page is attached.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.adapter.AlbumAdapter;
import app.resources.ResourceIds2;

import event.DataChangeEvent2;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;

import util.DensityUtils;

public class DirectoryListPage extends BaseLoadPage {
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private AlbumAdapter adapter;

    public DirectoryListPage(BaseActivity baseActivity) {
        super(baseActivity);
        // initViews must run first, because initRecycler dereferences recyclerView, which is only
        // assigned once the layout is inflated.
        this.initViews();
        this.initRecycler();
    }

    private void initRecycler() {
        this.recyclerView.setHasFixedSize(false);
        // 2 dp is converted to pixels for the screen density and applied equally on all four
        // sides.
        int padding = DensityUtils.dpToPx(this.activity, 2.0f);
        this.recyclerView.setPadding(padding, padding, padding, padding);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(4));
        // The column count is read from GridSettings once, when the page is built.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, GridSettings.getInstance().getValidMode()));
        this.adapter = new AlbumAdapter(this.activity);
        this.adapter.setHasStableIds(false);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void initViews() {
        // The layout is inflated with a null parent, so it is not attached to any ViewGroup here.
        this.rootView = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.directoryListLayout, null);
        this.refreshLayout = this.rootView.findViewById(ResourceIds2.refreshLayout);
        this.recyclerView = this.rootView.findViewById(ResourceIds2.recyclerView);
        this.refreshLayout.setScrollView(this.recyclerView);
        View view = this.rootView.findViewById(ResourceIds2.emptyView);
        this.recyclerView.setEmptyView(view);
    }

    /**
     * Both data events simply reload and are delivered on the main thread, so the adapter can be
     * touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 dataChangeEvent2) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent dataRefreshEvent) {
        reload();
    }

    @Override
    protected Object getInitialData() {
        // onDataLoaded casts this result to List, so it must be one.
        return AlbumHelper.getSpecialAlbumsList(this.activity);
    }

    @Override
    public void attachTo(ViewGroup viewGroup) {
        // EventBus throws if the same object registers twice, so attachTo must not be called again
        // before detachFrom.
        EventBus.getDefault().register(this);
        super.attachTo(viewGroup);
    }

    @Override
    public void detachFrom() {
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Override
    protected void onDataLoaded(Object obj) {
        this.adapter.setGroups((List) obj);
        // findViewById can return null, so the spinner is only stopped when a refresh layout was
        // found.
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
    }
}
