package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.common.GalleryConfig;
import app.database.AlbumDatabase;
import app.gallery.GridSettings;
import app.gallery.adapter.CoverPickerAdapter;
import app.resources.ResourceIdsLarge;
import app.resources.ViewIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.eventbus.EventHandler;

import java.util.List;

import app.event.ColumnsChangeEvent;
import app.event.ContentChangeEvent;
import app.event.DataChangeEvent;
import app.event.DataRefreshEvent;
import app.event.EventBus;
import app.event.SlideModeChangeEvent;

/**
 * Grid page listing all groups through CoverPickerAdapter.
 */
public class GridPage extends BaseLoadPage
{
    private boolean firstLoad = true;
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private CoverPickerAdapter adapter;
    private GridLayoutManager layoutManager;
    private View emptyView;

    public GridPage(BaseActivity activity)
    {
        super(activity);
        // initHeaderView must run first: initRecycler uses the recyclerView it inflates.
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
        refreshLayout = rootView.findViewById(ViewIds.refresh_layout);
        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // Starts GONE. onDataLoaded later gives emptyView to the recycler.
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ViewIds.empty_view);
    }

    @Override
    public void attachTo(ViewGroup viewGroup)
    {
        super.attachTo(viewGroup);
        EventBus.getInstance().register(this);
    }

    @Override
    public void detachFrom()
    {
        EventBus.getInstance().unregister(this);
        super.detachFrom();
    }

    @EventHandler
    public void onColumnsChange(ColumnsChangeEvent event)
    {
        if (layoutManager != null)
        {
            layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
        }
    }

    @EventHandler
    public void onDataChange(DataChangeEvent event)
    {
        // Setting firstLoad before reload makes the next load scroll again. SlideModeChangeEvent
        // and ContentChangeEvent do the same; DataRefreshEvent keeps the current position.
        firstLoad = true;
        reload();
    }

    @EventHandler
    public void onSlideModeChange(SlideModeChangeEvent event)
    {
        firstLoad = true;
        reload();
    }

    @Override
    protected Object getInitialData()
    {
        return AlbumDatabase.getInstance().queryAllGroups();
    }

    @Override
    protected void onDataLoaded(Object data)
    {
        adapter.setItems((List) data);
        // The scroll is posted so it runs after layout: to the last item when hidden files are
        // shown, to the top otherwise.
        if (firstLoad)
        {
            recyclerView.post(() ->
            {
                recyclerView.scrollToPosition(GalleryConfig.showHiddenFiles ? adapter.getItemCount() - 1 : 0);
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

    @EventHandler
    public void onDataChange(DataRefreshEvent event)
    {
        reload();
    }

    @EventHandler
    public void onDataChange(ContentChangeEvent event)
    {
        firstLoad = true;
        reload();
    }
}
