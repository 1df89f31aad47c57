/*
 * Lists all groups from AlbumDatabase in a pull-to-refresh grid whose column count follows
 * GridSettings. Construction inflates the views first and then wires the layout manager, adapter
 * and header decoration, because initRecycler uses the recycler view found by initHeaderView.
 * While attached, the page listens on the default EventBus. Column events resize the grid in
 * place, and data, content, slide-mode and refresh events call reload. The firstLoad flag decides
 * whether the next onDataLoaded scrolls to one end of the list before the empty view is attached.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.common.GalleryConfig;
import app.database.AlbumDatabase;
import app.gallery.GridSettings;
import app.gallery.adapter.CoverPickerAdapter;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import event.ColumnsChangeEvent;
import event.ContentChangeEvent;
import event.DataChangeEvent;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import event.SlideModeChangeEvent;

public class GridPage extends BaseLoadPage
{
    /**
     * True when the next onDataLoaded should scroll to an end of the list. The data, content and
     * slide-mode handlers set it, and the posted scroll in onDataLoaded clears it.
     */
    private boolean firstLoad = true;
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private CoverPickerAdapter adapter;
    private GridLayoutManager layoutManager;
    private View emptyView;

    public GridPage(BaseActivity activity)
    {
        super(activity);
        initHeaderView();
        initRecycler();
    }

    private void initRecycler()
    {
        layoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null)
        {
            adapter = new CoverPickerAdapter(activity);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addItemDecoration(new HeaderItemDecoration(activity, adapter, adapter));
    }

    private void initHeaderView()
    {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsLarge.refresh_grid_page, null);
        refreshLayout = rootView.findViewById(ResourceIds2.refresh_layout);
        recyclerView = rootView.findViewById(ResourceIds2.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds2.empty_view);
    }

    @Override
    public void attachTo(ViewGroup viewGroup)
    {
        super.attachTo(viewGroup);
        // Must pair with the unregister in detachFrom, since EventBus throws when the same
        // subscriber is registered twice without unregistering in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachFrom()
    {
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent event)
    {
        if (layoutManager != null)
        {
            // Applies the new column count to the existing layout manager instead of creating a
            // new one.
            layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event)
    {
        firstLoad = true;
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideModeChange(SlideModeChangeEvent event)
    {
        firstLoad = true;
        reload();
    }

    @Override
    protected Object getInitialData()
    {
        // Returns a List, the type onDataLoaded casts its data to.
        return AlbumDatabase.getInstance().queryAllGroups();
    }

    @Override
    protected void onDataLoaded(Object data)
    {
        adapter.setItems((List) data);
        if (firstLoad)
        {
            // Posted so the scroll runs after the recycler view has laid out the new items. With
            // bottomToTop and 50 items it goes to position 49, otherwise to 0. The empty view is
            // attached only after this first scroll.
            recyclerView.post(() ->
            {
                recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? adapter.getItemCount() - 1 : 0);
                firstLoad = false;
                recyclerView.setEmptyView(emptyView);
            });
        } else
        {
            recyclerView.setEmptyView(emptyView);
        }
        if (refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event)
    {
        // Unlike the other data handlers, this one leaves firstLoad unchanged, so a refresh does
        // not trigger the scroll to an end.
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(ContentChangeEvent event)
    {
        firstLoad = true;
        reload();
    }
}
