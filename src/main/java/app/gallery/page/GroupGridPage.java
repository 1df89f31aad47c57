/*
 * Shows the images of one fixed group, built with album id 3, in a pull-to-refresh grid with
 * sliding multi-select. The adapter's SelectionManager2 reports back through the SelectionListener
 * methods. These update a separate selection bar, contentView, which holds select-all, a count,
 * and delete, share and more buttons. Entering or leaving selection mode asks the hosting
 * VideoAlbumActivity to switch views. Toolbar and popup items end in onMenuItemClick and
 * onMenuItem, which act on a copy of the current selection. While attached, EventBus data events
 * reload the page and column events resize the grid.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.GalleryConfig;
import app.common.ImageActions;
import app.common.LanguageUtil;
import app.database.AlbumDatabase;
import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager2;
import app.gallery.adapter.GroupImageAdapter;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import com.prisario.gallery.activity.CustomShareActivity;
import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import menu.ItemPopupMenu;
import menu.MenuItem2;

import java.util.ArrayList;
import java.util.List;

import event.ColumnsChangeEvent;
import event.ContentChangeEvent;
import event.DataChangeEvent;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;

import util.ToastUtil;

public class GroupGridPage extends BaseAlbumPage implements SelectionManager2.SelectionListener
{
    private GalleryRecyclerView recyclerView;
    private final GroupEntity group;
    /**
     * Set only in the constructor and cleared by the first posted scroll, so only the first load
     * scrolls to an end.
     */
    private boolean firstLoad;
    private SlidingSelectLayout selectLayout;
    private GridLayoutManager layoutManager;
    private GroupImageAdapter adapter;
    private TextView countView;
    private ColorImageView selectAllView;
    private AutoRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * A reused list that onDataLoaded clears and refills on each load before handing it to the
     * adapter.
     */
    private final List items = new ArrayList<>();
    /**
     * The value of allSelectedEnabled() from the last count change. It picks show_items or
     * hide_items in getMenuActions and is negated as the hidden flag in onMenuItem.
     */
    private boolean hasSelection;

    /**
     * The host must be a VideoAlbumActivity, and a BasePreviewActivity for preview, because
     * onSelectionModeChanged, onDataLoaded and onMenuItemClick cast it; any other activity type
     * throws ClassCastException there.
     */
    public GroupGridPage(final BaseGalleryActivity activity)
    {
        super(activity);
        this.group = new GroupEntity(3, activity.getString(ResourceIds3.videos));
        this.firstLoad = true;
        // initHeaderView must come before initRecycler, which uses the recycler view and sliding
        // layout found there.
        initHeaderView();
        initRecycler();
    }

    private void initRecycler()
    {
        layoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null)
        {
            adapter = new GroupImageAdapter(activity, group);
            adapter.attachViews(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new HeaderItemDecoration(activity, adapter, adapter));
    }

    private void initHeaderView()
    {
        contentView = activity.getLayoutInflater().inflate(ResourceIdsLarge.selection_bar, null);
        selectAllView = contentView.findViewById(ResourceIds2.select_all);
        selectAllView.setLinkedView(contentView.findViewById(ResourceIds2.select_all_label));
        selectAllView.setOnClickListener(this);
        countView = contentView.findViewById(ResourceIds2.selected_count);
        // Exactly one button of each delete pair and each share pair is visible, chosen by
        // isSpecialLanguage. Both buttons of a pair take the same path in onClick.
        boolean special = LanguageUtil.isSpecialLanguage();
        contentView.findViewById(ResourceIds2.delete_normal).setVisibility(special ? View.GONE : View.VISIBLE);
        contentView.findViewById(ResourceIds2.delete_special).setVisibility(special ? View.VISIBLE : View.GONE);
        contentView.findViewById(ResourceIds2.share_normal).setVisibility(special ? View.GONE : View.VISIBLE);
        contentView.findViewById(ResourceIds2.share_special).setVisibility(special ? View.VISIBLE : View.GONE);
        contentView.findViewById(ResourceIds2.delete_normal).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.delete_special).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.share_normal).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.share_special).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.more).setOnClickListener(this);
        // rootView holds the grid itself, separate from the contentView selection bar inflated
        // above.
        rootView = activity.getLayoutInflater().inflate(ResourceIdsLarge.refresh_grid_page, null);
        refreshLayout = rootView.findViewById(ResourceIds2.refresh_layout);
        selectLayout = rootView.findViewById(ResourceIds2.sliding_select_layout);
        recyclerView = rootView.findViewById(ResourceIds2.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds2.empty_view);
    }

    private void onMenuItem(MenuItem2 item)
    {
        // Copied into a new list so the action works on a fixed list even if the selection changes
        // or is cleared afterwards.
        ArrayList<ImageEntity> selected = new ArrayList<>(adapter.getSelectionManager().getSelected());
        if (item.getTextId() == ResourceIds3.copy_to)
        {
            MoveToAlbumActivity.launch(activity, selected, true);
        } else if (item.getTextId() == ResourceIds3.move_to)
        {
            MoveToAlbumActivity.launch(activity, selected, false);
        } else if (item.getTextId() == ResourceIds3.group_action)
        {
            activity.runWithGroupCheck(selected, () -> adapter.exitSelectionMode());
        } else if (item.getTextId() == ResourceIds3.show_items || item.getTextId() == ResourceIds3.hide_items)
        {
            // With hasSelection true the menu offered show_items and this call passes false;
            // otherwise it offered hide_items and passes true. Selection mode ends only when the
            // call returns true.
            if (ImageActions.setImagesHidden(activity, selected, !hasSelection))
            {
                adapter.exitSelectionMode();
            }
        } else if (item.getTextId() == ResourceIds3.add_location || item.getTextId() == ResourceIds3.edit_location)
        {
            activity.showBatchDialog(selected, item.getTextId() == ResourceIds3.add_location, result -> adapter.exitSelectionMode());
        } else if (item.getTextId() == ResourceIds3.details)
        {
            DetailActivity.startPreviewList(activity, selected);
        }
    }

    private void updateSelectionText()
    {
        // Resets the bar to a count of 0 and an unchecked select-all whenever selection mode is
        // turned on or off.
        countView.setText(activity.getString(ResourceIds3.selected_count_format, 0));
        selectAllView.setSelected(false);
    }

    @Override
    public int indexOf(ImageEntity image)
    {
        // Returns 0, not a negative value, when the views are not set up. A found index also
        // scrolls the grid to that item.
        if (adapter == null || recyclerView == null) return 0;
        int i = adapter.indexOfImage(image);
        if (i >= 0) recyclerView.scrollToPosition(i);
        return i;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View v)
    {
        // select, preview and add_to_album need items and show no_items on an empty grid. Every
        // other id falls through to onMenuItem, which acts on the selection.
        if (item.getTextId() == ResourceIds3.select)
        {
            if (adapter.getItems().isEmpty())
            {
                ToastUtil.show(activity, ResourceIds3.no_items);
            } else
            {
                adapter.enterSelectionMode();
            }
        } else if (item.getTextId() == ResourceIds3.preview)
        {
            if (adapter.getItems().isEmpty())
            {
                ToastUtil.show(activity, ResourceIds3.no_items);
            } else
            {
                ((BasePreviewActivity) activity).showPreviewInAlbum(adapter.getItems(), null);
            }
        } else if (item.getTextId() == ResourceIds3.add_to_album)
        {
            List list = adapter.getItems();
            if (list.isEmpty())
            {
                ToastUtil.show(activity, ResourceIds3.no_items);
            } else
            {
                // Adds every item on this page, not just the selected ones, to the group named by
                // this page's bucket name. The callback does nothing.
                activity.addImagesToGroupByName(group.getBucketName(), list, true, () ->
                {
                });
            }
        } else
        {
            onMenuItem(item);
        }
    }

    @Override
    public void onCountChanged(int count)
    {
        countView.setText(activity.getString(ResourceIds3.selected_count_format, count));
        // Select-all shows as checked only when every image is selected: 12 of 12 checks it, and
        // 11 of 12 clears it.
        selectAllView.setSelected(count == adapter.countImages());
        hasSelection = adapter.getSelectionManager().allSelectedEnabled();
    }

    @Override
    public void attachTo(ViewGroup viewGroup)
    {
        super.attachTo(viewGroup);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSelectionChanged()
    {
        adapter.refreshChecked();
    }

    @Override
    public void detachFrom()
    {
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Override
    public void onSelectionModeChanged(boolean mode)
    {
        refreshLayout.setSelectMode(mode);
        ((VideoAlbumActivity) activity).switchToContentView(mode);
        updateSelectionText();
    }

    @Override
    public View getCurrentItemView()
    {
        int mode = activity.getMode();
        if (mode >= 0 && recyclerView != null)
        {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(mode);
            if (holder != null)
            {
                return holder.itemView;
            }
        }
        return null;
    }

    @Override
    public List getToolbarActions()
    {
        // Six entries: sort_by and view_type are created expandable, and the rest are plain.
        List list = new ArrayList<>();
        list.add(MenuItem2.create(ResourceIds3.select));
        list.add(MenuItem2.createExpandable(ResourceIds3.sort_by));
        list.add(MenuItem2.createExpandable(ResourceIds3.view_type));
        list.add(MenuItem2.create(ResourceIds3.settings));
        list.add(MenuItem2.create(ResourceIds3.add_to_album));
        list.add(MenuItem2.create(ResourceIds3.preview));
        return list;
    }

    @Override
    public List getMenuActions()
    {
        List<ImageEntity> selected = adapter.getSelectionManager().getSelected();
        List list = new ArrayList<>();
        list.add(MenuItem2.create(ResourceIds3.copy_to));
        list.add(MenuItem2.create(ResourceIds3.move_to));
        list.add(MenuItem2.create(ResourceIds3.group_action));
        list.add(MenuItem2.create(hasSelection ? ResourceIds3.show_items : ResourceIds3.hide_items));
        // add_location is offered when hasMissingAddress reports true for the selection and
        // edit_location otherwise, so exactly one of the two appears.
        if (AlbumHelper.hasMissingAddress(selected))
        {
            list.add(MenuItem2.create(ResourceIds3.add_location));
        } else
        {
            list.add(MenuItem2.create(ResourceIds3.edit_location));
        }
        list.add(MenuItem2.create(ResourceIds3.details));
        return list;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == ResourceIds2.select_all)
        {
            // Passes the inverse of the select-all view's current state, which onCountChanged
            // keeps in step with the count.
            adapter.setSelectionMode(!v.isSelected());
        } else if (id == ResourceIds2.delete_normal || id == ResourceIds2.delete_special)
        {
            // Copied so the deletion works on a fixed list. Selection mode ends only when the
            // callback reports success.
            List<ImageEntity> selected = new ArrayList<>(adapter.getSelectionManager().getSelected());
            if (selected.isEmpty())
            {
                ToastUtil.show(activity, ResourceIds3.no_selection);
            } else
            {
                ImageActions.deleteImages(activity, selected, success ->
                {
                    if (success) adapter.exitSelectionMode();
                });
            }
        } else if (id == ResourceIds2.share_normal || id == ResourceIds2.share_special)
        {
            if (adapter.getSelectionManager().getSelected().isEmpty())
            {
                ToastUtil.show(activity, ResourceIds3.no_selection);
            } else
            {
                // Hands over the whole item list together with the selection manager, rather than
                // only the selected items.
                CustomShareActivity.start(activity, adapter.getItems(), adapter.getSelectionManager());
            }
        } else if (id == ResourceIds2.more)
        {
            if (adapter.getSelectionManager().getSelected().isEmpty())
            {
                ToastUtil.show(activity, ResourceIds3.no_selection);
            } else
            {
                new ItemPopupMenu(activity, this).show(v);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent event)
    {
        if (layoutManager != null)
        {
            layoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
            // Rebinds every item after the span count changes.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event)
    {
        reload();
    }

    @Override
    protected Object getInitialData()
    {
        return AlbumDatabase.getInstance().queryImages(group);
    }

    @Override
    public boolean handleBack()
    {
        // Back is consumed only to leave selection mode; otherwise it returns false so the caller
        // handles it.
        if (adapter.getSelectionManager().isSelectionMode())
        {
            adapter.exitSelectionMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data)
    {
        // Replaces the list's contents rather than the list itself, so the adapter receives the
        // same instance on every load.
        items.clear();
        items.addAll((List) data);
        adapter.setItems(items);
        if (firstLoad)
        {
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
        ((VideoAlbumActivity) activity).updateCount(adapter.countImages());
        // Reports the adapter's image count to the host after each load, before the refresh
        // indicator stops.
        if (refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataRefreshEvent event)
    {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(ContentChangeEvent event)
    {
        reload();
    }
}
