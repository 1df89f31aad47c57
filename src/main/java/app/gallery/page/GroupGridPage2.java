/*
 * Shows the images of one bucket as a grid backed by ImageAdapter2 and a SelectionManager2 passed
 * in by the caller. The constructor inflates the views first and then builds the grid, starting a
 * loading animation. getInitialData queries AlbumDatabase by the group's bucket id and the fixed
 * sort type, and onDataLoaded puts the resulting List into the adapter, passes the new images to
 * the selection manager and swaps the animation for the list. While attached, the page is
 * registered on the default EventBus, so DataChangeEvent2 triggers a reload and ImageRotateEvent
 * patches a single cell in place.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.HeaderItemDecoration;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gallery.adapter.ImageAdapter2;
import app.gallery.adapter.ImageGridAdapter2;

import java.util.List;

import app.gallery.SelectionManager2;
import app.gallery.GridSettings;
import app.common.GalleryConfig;
import app.database.AlbumDatabase;

import event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import event.ImageRotateEvent;

import util.DensityUtils;

public class GroupGridPage2 extends BaseLoadPage {
    private ImageAdapter2 adapter;
    private final SelectionManager2 selectionManager;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private final GroupEntity group;
    private final int sortType;
    private SlidingSelectLayout slidingLayout;

    private LottieAnimationView lottieView;

    /**
     * initViews must come first: initList reads recyclerView, slidingLayout and lottieView, which
     * only initViews assigns.
     */
    public GroupGridPage2(BaseActivity activity, SelectionManager2 selectionManager, GroupEntity group, int sortType) {
        super(activity);
        this.selectionManager = selectionManager;
        this.group = group;
        this.sortType = sortType;
        initViews();
        initList();
    }

    private void initList() {
        // The animation started here is stopped only in the second runnable posted by
        // onDataLoaded.
        this.lottieView.setVisibility(View.VISIBLE);
        this.lottieView.playAnimation();
        // The column count is read once here; nothing on this page changes the span afterwards.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, GridSettings.getInstance().getColumnCount());
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // Only the adapter setup is guarded. The decoration below is added outside this check, so
        // each call to initList adds one more HeaderItemDecoration.
        if (this.adapter == null) {
            ImageAdapter2 imageAdapter2 = new ImageAdapter2(this.activity, this.recyclerView, this.selectionManager);
            this.adapter = imageAdapter2;
            imageAdapter2.attachLayout(this.slidingLayout, this.recyclerView);
            this.slidingLayout.setSlideEnabled(true);
            this.recyclerView.setAdapter(this.adapter);
        }
        // The same adapter is passed twice to HeaderItemDecoration.
        this.recyclerView.addItemDecoration(new HeaderItemDecoration(this.activity, this.adapter, this.adapter));
    }

    private void initViews() {
        this.rootView = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.layout_group_grid_page, (ViewGroup) null);
        this.slidingLayout = (SlidingSelectLayout) this.rootView.findViewById(ResourceIds2.sliding_layout);
        this.lottieView = (LottieAnimationView) this.rootView.findViewById(ResourceIds2.loading_view);
        GalleryRecyclerView galleryRecyclerView = (GalleryRecyclerView) this.rootView.findViewById(ResourceIds2.recycler_view);
        this.recyclerView = galleryRecyclerView;
        galleryRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // 40dp, converted to pixels for this device, is reserved below the last row.
        this.recyclerView.setBottomPadding(DensityUtils.dpToPx(this.activity, 40.0f));
        // Stays hidden until onDataLoaded makes it visible.
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView = this.rootView.findViewById(ResourceIds2.empty_view);
    }

    @Override
    public int indexOf(ImageEntity imageEntity) {
        // Scrolls only when the image is found. A negative result is returned unchanged and the
        // list is not moved.
        int indexOfImage = this.adapter.indexOfImage(imageEntity);
        if (indexOfImage >= 0) {
            this.recyclerView.scrollToPosition(indexOfImage);
        }
        return indexOfImage;
    }

    /**
     * itemCount and getItems both read adapter.getImages, so they always agree.
     */
    public int itemCount() {
        return this.adapter.getImages().size();
    }

    public List getItems() {
        return this.adapter.getImages();
    }

    public void reloadAdapter() {
        this.adapter.refreshChecked();
    }

    @Override
    public void attachTo(ViewGroup viewGroup) {
        // Registration follows super.attachTo and unregistration precedes super.detachFrom. Attach
        // and detach must alternate, because EventBus rejects registering the same subscriber
        // twice.
        super.attachTo(viewGroup);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachFrom() {
        EventBus.getDefault().unregister(this);
        super.detachFrom();
    }

    @Override
    public View getCurrentItemView() {
        // The activity's mode value is used as an adapter position. For example, mode 4 returns
        // the view of item 4 if that item is currently laid out, and null otherwise. A negative
        // mode also returns null.
        int mode = this.activity.getMode();
        if (mode >= 0 && this.recyclerView != null) {
            RecyclerView.ViewHolder findViewHolderForAdapterPosition = this.recyclerView.findViewHolderForAdapterPosition(mode);
            if (findViewHolderForAdapterPosition != null) {
                return findViewHolderForAdapterPosition.itemView;
            }
        }
        return null;
    }

    /**
     * Delivered on the main thread, so reload may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent2 dataChangeEvent) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRotate(ImageRotateEvent imageRotateEvent) {
        // A rotate event updates one cell in place instead of reloading the whole list.
        ImageEntity entity = imageRotateEvent.getEntity();
        if (entity != null) {
            ImageGridAdapter2 imageGridAdapter = this.adapter;
            if (imageGridAdapter != null) {
                int indexOfImage = imageGridAdapter.indexOfImage(entity);
                if (indexOfImage >= 0) {
                    try {
                        // The event's entity is not inserted into the list. Its date, size and
                        // address fields are copied onto the adapter's own instance at that index,
                        // so the list keeps its objects. Any exception, for example an index that
                        // is no longer valid, silently skips the update.
                        ImageEntity entity2 = (ImageEntity) this.adapter.getItems().get(indexOfImage);
                        entity2.setDateTaken(entity.getDateTaken());
                        entity2.setDateModified(entity.getDateModified());
                        entity2.setWidth(entity.getWidth());
                        entity2.setHeight(entity.getHeight());
                        entity2.setAddress(entity.getAddress());
                        // Only this position is rebound.
                        this.adapter.notifyItemChanged(indexOfImage);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Override
    protected Object getInitialData() {
        // Bucket id and sort type are fixed at construction, so showing a different sort order
        // needs a new page.
        return AlbumDatabase.getInstance().queryImagesByBucket(this.group.getBucketId(), this.sortType);
    }

    @Override
    protected void onDataLoaded(Object data) {
        // The loaded data must be a List, or this cast throws.
        List list = (List) data;
        this.adapter.setItems(list);
        // setItems runs first, so getImages already returns the new list when it is handed to
        // retainSelected.
        this.selectionManager.retainSelected(this.adapter.getImages());
        // Posted so the scroll runs after the adapter change reaches the view. With bottomToTop
        // set, 30 items scroll to index 29; otherwise the list scrolls to index 0.
        this.recyclerView.post(() -> recyclerView.scrollToPosition(GalleryConfig.bottomToTop ? adapter.getItemCount() - 1 : 0));
        // Runnables posted to the same view run in the order they were posted, so the scroll is
        // queued before the list is made visible.
        this.recyclerView.post(() -> {
            this.lottieView.cancelAnimation();
            this.lottieView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.recyclerView.setEmptyView(this.emptyView);
        });
    }
}
