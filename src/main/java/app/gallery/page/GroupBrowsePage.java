/*
 * Lets the user browse groups for a tab mode and drill into them, shown either as a list or grid
 * of groups or as a sub list of one group's images. Group-level data comes from getInitialData,
 * which loads the tab's albums or, once enterGroup has pushed onto history, the children of the
 * group at its head. loadGroup instead runs PageLoader on a background executor, which calls
 * showSubList on the UI thread to swap in the image adapter, grid layout and header decoration;
 * handleBack swaps them back. directoryStack saves the scroll position of each level so that
 * returning to it can restore it.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.ViewUtils;
import app.database.AlbumDatabase;
import app.gallery.AlbumHelper;
import app.gallery.GridSettings;
import app.gallery.SelectionManager2;
import app.gallery.adapter.ImageAdapter2;
import app.gallery.adapter.GroupAdapter3;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds2;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.CollectionUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import executor.BackgroundExecutor;

import util.DensityUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageRotateEvent;

public class GroupBrowsePage extends BaseLoadPage
{
    private final GroupEntity initialGroup;
    /**
     * Package-private, like currentGroup, because PageLoader reads both from its background
     * thread.
     */
    final int mode;
    private final boolean useListLayout;
    private final SelectionManager2 listener;
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager listLayoutManager;
    private GridLayoutManager directoryLayoutManager;
    private ImageAdapter2 directoryAdapter;
    private GroupAdapter3 listAdapter;
    private LottieAnimationView loadingView;
    private SpaceItemDecoration listSpacing;
    private SpaceItemDecoration gridSpacing;
    private HeaderItemDecoration headerDecoration;
    /**
     * The group whose images loadTask fetches. loadGroup sets it before starting the task.
     */
    GroupEntity currentGroup;
    /**
     * True while directoryAdapter is on screen. handleBack, onImageRotate and isShowingSubList
     * branch on it.
     */
    private boolean showingSubList;
    /**
     * Stack of GroupDirectory entries whose last element is currentDirectory. It always holds at
     * least one entry, because initHeaderView adds a root entry with a null group and popDirectory
     * recreates one if the stack empties.
     */
    private final ArrayList directoryStack = new ArrayList();
    private GroupDirectory currentDirectory;
    /**
     * Groups opened with enterGroup. The head is the group whose children getInitialData loads,
     * and an empty deque means the tab's top level.
     */
    private final Deque history = new ArrayDeque();
    private View emptyView;
    /**
     * A single shared Runnable that reads currentGroup when it runs, not when it is created.
     */
    private final Runnable loadTask = new PageLoader(this);

    /**
     * Holds the groups and the items queried for those same groups, handed together to
     * listAdapter.setData.
     */
    static class LoadResult
    {
        List groups;
        List items;
    }

    public GroupBrowsePage(BaseActivity activity, SelectionManager2 listener, GroupEntity group, int mode, boolean useListLayout)
    {
        super(activity);
        this.listener = listener;
        this.initialGroup = group;
        this.mode = mode;
        this.useListLayout = useListLayout;
        // initHeaderView must run first, because initRecycler uses loadingView, recyclerView and
        // selectLayout found there.
        initHeaderView();
        initRecycler();
    }

    private void initRecycler()
    {
        // The animation plays until onDataLoaded stops it and shows the list.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        listAdapter = new GroupAdapter3(activity, mode);
        gridLayoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getValidMode());
        listLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        listSpacing = new SpaceItemDecoration(DensityUtils.dp2px(activity, 4f));
        gridSpacing = new SpaceItemDecoration(2);
        // Starts in the group-level setup: listAdapter, listSpacing and 4dp side padding.
        // showSubList and handleBack switch between this setup and the image setup.
        recyclerView.setLayoutManager(useListLayout ? listLayoutManager : gridLayoutManager);
        recyclerView.setImageMode(false);
        recyclerView.setAdapter(listAdapter);
        recyclerView.addItemDecoration(listSpacing);
        recyclerView.setPadding(DensityUtils.dp2px(activity, 4f), 0, DensityUtils.dp2px(activity, 4f), 0);
        // The image adapter and its layout manager are built now but attached only by showSubList.
        directoryAdapter = new ImageAdapter2(activity, recyclerView, listener);
        directoryAdapter.attachLayout(selectLayout, recyclerView);
        selectLayout.setSlideSelectEnabled(true);
        headerDecoration = new HeaderItemDecoration(activity, directoryAdapter, directoryAdapter);
        directoryLayoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount());
        // A position where isFullSpanPosition is true fills the whole row; every other position takes one
        // cell. With 4 columns, the first spans 4.
        directoryLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                if (directoryAdapter.isFullSpanPosition(position))
                {
                    return directoryLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
    }

    private void initHeaderView()
    {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsLarge.group_browse_page, null);
        selectLayout = rootView.findViewById(ResourceIds2.sliding_select_layout);
        loadingView = rootView.findViewById(ResourceIds2.loading_view);
        recyclerView = rootView.findViewById(ResourceIds2.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        recyclerView.setBottomOffset(DensityUtils.dp2px(activity, 40f));
        emptyView = rootView.findViewById(ResourceIds2.empty_view);
        // Root entry with no group and a zeroed position, which keeps directoryStack from starting
        // empty.
        currentDirectory = new GroupDirectory(null);
        currentDirectory.setPosition(0);
        currentDirectory.setOffset(0);
        directoryStack.add(currentDirectory);
    }

    void showSubList(List data)
    {
        showingSubList = true;
        // The list is hidden while the adapter, decorations and layout manager are swapped. The
        // posted step shows it again after layout, scrolled to the last item with bottomToTop or
        // to the first otherwise.
        recyclerView.setImageMode(true);
        recyclerView.setVisibility(View.GONE);
        directoryAdapter.setItems(data);
        // Keep these add and remove calls mirrored in handleBack so that each decoration is
        // attached at most once.
        recyclerView.removeItemDecoration(listSpacing);
        recyclerView.addItemDecoration(gridSpacing);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setLayoutManager(directoryLayoutManager);
        recyclerView.setAdapter(directoryAdapter);
        recyclerView.post(() ->
        {
            recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? directoryAdapter.getItemCount() - 1 : 0);
            recyclerView.setVisibility(View.VISIBLE);
        });
        listener.notifyCountChanged();
    }

    @Override
    public int indexOf(ImageEntity image)
    {
        // Looks only in the image adapter, so a non-negative result refers to the sub list. A
        // negative result leaves the scroll position alone.
        int i = directoryAdapter.indexOfImage(image);
        if (i >= 0)
        {
            recyclerView.scrollToPosition(i);
        }
        return i;
    }

    public List getAlbums()
    {
        return listAdapter.getAlbums();
    }

    /**
     * The images of all groups listed at this level (null until the first load), which select-all
     * takes outside the sub list.
     */
    public List getSelectedItems4()
    {
        return getAlbums();
    }

    /**
     * Counts the images in the sub list adapter, not the groups at this level.
     */
    public int getItemCount()
    {
        return directoryAdapter.getImages().size();
    }

    public List getItems()
    {
        return directoryAdapter.getImages();
    }

    public boolean isShowingSubList()
    {
        return showingSubList;
    }

    public void refreshAdapter()
    {
        directoryAdapter.refreshChecked();
    }

    public void loadGroup(GroupEntity group)
    {
        // currentGroup must be set before the task starts, since PageLoader reads it when it runs.
        // pushDirectory saves the current scroll position so handleBack can return to it.
        currentGroup = group;
        pushDirectory(group);
        BackgroundExecutor.getInstance().execute(loadTask);
    }

    public void enterGroup(GroupEntity group)
    {
        if (ViewUtils.isFastClick())
        {
            return;
        }
        pushDirectory(group);
        // history.peek() reads the head that push adds to, so opening the same group twice in a
        // row adds it to history only once. The directory entry is still pushed each time.
        if (!group.equals(history.peek()))
        {
            history.push(group);
        }
        reload();
    }

    public void popDirectory()
    {
        // Drops the top entry, then points currentDirectory at the new top, or at a fresh zeroed
        // root entry when nothing is left.
        if (!directoryStack.isEmpty())
        {
            directoryStack.remove(directoryStack.size() - 1);
        }
        if (!directoryStack.isEmpty())
        {
            currentDirectory = (GroupDirectory) directoryStack.get(directoryStack.size() - 1);
        } else
        {
            currentDirectory = new GroupDirectory((GroupEntity) null);
            currentDirectory.setPosition(0);
            currentDirectory.setOffset(0);
            directoryStack.add(currentDirectory);
        }
    }

    public void pushDirectory(GroupEntity group)
    {
        // Saves where the current level is scrolled before the new entry becomes current. The
        // first attached child gives its adapter position and its top in pixels, which is negative
        // when partly scrolled off. A first child at position 12 with top -30 stores (12, -30),
        // and scrollToPositionWithOffset(12, -30) later puts it back. With no child, (0, 0) is
        // stored.
        GroupDirectory info = new GroupDirectory(group);
        View firstChild;
        if (AppSettings.getInstance().isViewAsList())
        {
            firstChild = listLayoutManager.getChildAt(0);
        } else
        {
            firstChild = gridLayoutManager.getChildAt(0);
        }
        if (firstChild != null)
        {
            if (AppSettings.getInstance().isViewAsList())
            {
                currentDirectory.setPosition(listLayoutManager.getPosition(firstChild));
            } else
            {
                currentDirectory.setPosition(gridLayoutManager.getPosition(firstChild));
            }
            currentDirectory.setOffset(firstChild.getTop());
        } else
        {
            currentDirectory.setPosition(0);
            currentDirectory.setOffset(0);
        }
        directoryStack.add(info);
        currentDirectory = info;
    }

    @Override
    public void attachTo(ViewGroup viewGroup)
    {
        super.attachTo(viewGroup);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachFrom()
    {
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Override
    public View getCurrentItemView()
    {
        int mode = activity.getMode();
        // Treats activity.getMode() as an adapter position. A negative value, or an item that is
        // not laid out, yields null.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event)
    {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRotate(ImageRotateEvent event)
    {
        // In the sub list, the rotated image's orientation, date, dimensions and size are copied
        // onto the adapter's own entity, and only that row is redrawn. At group level the whole
        // page reloads instead.
        if (showingSubList)
        {
            ImageEntity image = event.getImage();
            if (image != null && directoryAdapter != null)
            {
                int pos = directoryAdapter.indexOfImage(image);
                if (pos >= 0)
                {
                    try
                    {
                        ImageEntity target = (ImageEntity) directoryAdapter.getItems().get(pos);
                        target.setOrientation(image.getOrientation());
                        target.setDateModified(image.getDateModified());
                        target.setWidth(image.getWidth());
                        target.setHeight(image.getHeight());
                        target.setSize(image.getSize());
                        directoryAdapter.notifyItemChanged(pos);
                    } catch (Exception e)
                    {
                    }
                }
            }
        } else
        {
            reload();
        }
    }

    @Override
    protected Object getInitialData()
    {
        LoadResult result = new LoadResult();
        List groups;
        // An empty history means the tab's top level. Otherwise the children of the group at the
        // head are loaded with all media types.
        if (history.isEmpty())
        {
            groups = AlbumHelper.getAlbumsForTab(activity, mode);
        } else
        {
            GroupEntity group = (GroupEntity) history.peek();
            groups = AlbumHelper.getAlbumChildrenImages(activity, group, GalleryConfig.MEDIA_MODE_ALL);
        }
        // Drops groups with album id 2 or 3 before anything else.
        CollectionUtils.removeIf(groups, groupEntity ->
                ((GroupEntity) groupEntity).getAlbumId() == 3 || ((GroupEntity) groupEntity).getAlbumId() == 2);
        int removeIndex = -1;
        // Removes only the first group whose album path equals initialGroup's, so initialGroup
        // must be non-null whenever groups is non-empty. For paths A, B, B with initialGroup at B,
        // only index 1 is removed.
        for (int i = 0; i < groups.size(); i++)
        {
            GroupEntity groupEntity = (GroupEntity) groups.get(i);
            if (groupEntity.getAlbumPath().equals(initialGroup.getAlbumPath()))
            {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex != -1)
        {
            groups.remove(removeIndex);
        }
        result.groups = groups;
        // Items are queried for the already filtered groups, so both lists in the result match.
        result.items = AlbumDatabase.getInstance().queryItemsForGroups(groups, mode);
        return result;
    }

    @Override
    public boolean handleBack()
    {
        // At group level, back goes up one entered group if there is one and reloads; at the top
        // it returns false so the caller handles it. In the sub list it restores the group-level
        // adapter, layout, spacing and padding, pops the entry pushed by loadGroup and restores
        // that level's saved scroll.
        if (!showingSubList)
        {
            if (!history.isEmpty())
            {
                history.pop();
                popDirectory();
                reload();
                return true;
            } else
            {
                return false;
            }
        } else
        {
            // The host's select button is hidden only when the host is an AddPrivacyActivity.
            if (activity instanceof AddPrivacyActivity)
            {
                ((AddPrivacyActivity) activity).hideSelectButton();
            }
            showingSubList = false;
            recyclerView.setImageMode(false);
            recyclerView.removeItemDecoration(headerDecoration);
            recyclerView.removeItemDecoration(gridSpacing);
            recyclerView.addItemDecoration(listSpacing);
            recyclerView.setPadding(DensityUtils.dp2px(activity, 4f), 0, DensityUtils.dp2px(activity, 4f), 0);
            recyclerView.setLayoutManager(useListLayout ? listLayoutManager : gridLayoutManager);
            recyclerView.setAdapter(listAdapter);
            listener.notifyCountChanged();
            popDirectory();
            if (currentDirectory != null)
            {
                // The restore is done here because this branch swaps adapters without reloading,
                // so onDataLoaded does not run.
                if (currentDirectory.needsRestore())
                {
                    if (AppSettings.getInstance().isViewAsList())
                    {
                        listLayoutManager.scrollToPositionWithOffset(currentDirectory.getPosition(), currentDirectory.getOffset());
                    } else
                    {
                        gridLayoutManager.scrollToPositionWithOffset(currentDirectory.getPosition(), currentDirectory.getOffset());
                    }
                    currentDirectory.clearRestore();
                }
            }
            return true;
        }

    }

    @Override
    protected void onDataLoaded(Object data)
    {
        LoadResult result = (LoadResult) data;
        listAdapter.setData(result.groups, result.items);
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setEmptyView(emptyView);
        listener.notifyCountChanged();
        // Restores the saved scroll of the current level, for example after handleBack pops
        // history and reloads.
        if (currentDirectory != null && currentDirectory.needsRestore())
        {
            if (AppSettings.getInstance().isViewAsList())
            {
                listLayoutManager.scrollToPositionWithOffset(currentDirectory.getPosition(), currentDirectory.getOffset());
            } else
            {
                gridLayoutManager.scrollToPositionWithOffset(currentDirectory.getPosition(), currentDirectory.getOffset());
            }
            currentDirectory.clearRestore();
        }
    }
}
