/*
 * Feeds a RecyclerView with one flat list of up to four sections (images, albums, cover groups and
 * groups), each led by a header whose expand action switches the section between a short prefix
 * and its full list. setData stores the four source lists, and buildDisplayData cuts the shown
 * prefixes and computes each header's adapter position, which getItemViewType, getItemCount3 and
 * every holder's index arithmetic read. Four selectors hold per-section selection; a long press
 * puts one section into selection mode only when none is active, and while it is active the rows
 * of the other sections are dimmed and ignore taps. notifyCheckChanged rebinds every row with a
 * "check" payload so only selection state is redrawn. Image rows also support drag selection
 * through the SlidingSelectLayout callbacks that attach wires up.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.common.FileUtil;
import app.common.GalleryConfig;
import app.common.MediaPathUtils;
import app.common.ViewUtils;

import app.gallery.GridSettings;
import app.gallery.SelectionManager;
import app.gallery.SelectionManager2;

import java.util.ArrayList;
import java.util.List;

import event.ClickEvent;
import org.greenrobot.eventbus.EventBus;

import app.image.ImageLoader;
import callback.GroupListCallback;
import outline.ViewOutlineUtils;

import util.DensityUtils;
import util.FileUtils;
import util.KeyboardUtil;

import app.gallery.widget.ImageItemView;

/**
 * 混合列表适配器：图片、相册、封面分组、分组四个区段，
 * 每个区段前有一个头部，头部可折叠或展开该区段的内容。
 */
public class MediaGroupAdapter extends BaseAdapter2 implements SlidingSelectLayout.SlidingSelectListener, GroupListCallback {
    /** 列表项的 ViewType。 */
    private static final int HEADER_IMAGE = 1;
    /**
     * Image rows are the fallback type: getItemViewType returns it for any position that is not a
     * header or an album, cover-group or group item.
     */
    private static final int IMAGE_ITEM = 2;
    private static final int HEADER_ALBUM = 3;
    private static final int ALBUM_ITEM = 4;
    private static final int HEADER_COVER_GROUP = 5;
    private static final int COVER_GROUP_ITEM = 6;
    private static final int HEADER_GROUP = 7;
    private static final int GROUP_ITEM = 8;

    /**
     * Used for inflating layouts, reading strings and loading images. It is cast to
     * BasePreviewActivity when an image is opened, so hosts that show images must be of that type.
     */
    private final BaseGalleryActivity activity;
    /**
     * The long-press handlers enter a selection mode only when all four selectors are off, so
     * normally at most one selector is in selection mode at a time.
     */
    private final SelectionManager albumSelector;
    /** 封面分组的选择集合。 */
    private final SelectionManager coverGroupSelector;
    /** 分组的选择集合。 */
    private final SelectionManager groupSelector;
    /**
     * Also handed the sliding layout in attach.
     */
    private final SelectionManager2 imageSelector;
    /**
     * Passed to showPreview when an image is opened outside selection mode.
     */
    private final GroupEntity group;
    private final List imgs = new ArrayList();//图片列表
    /**
     * Images actually shown: all of imgs when expanded or short enough, otherwise its first
     * getColumnCount() * 3 entries. It is always a prefix of imgs, so an index into it is also an
     * index into imgs.
     */
    private final List displayImages = new ArrayList();
    /** 长按进入选择模式时为 true，此时拖动选择跳过起点位置。 */
    private boolean dragFromStart;
    /**
     * Adapter position where the current drag began, set by onSlideStart. onSlideSelect compares
     * every position in its range against it.
     */
    private int selectStart;
    private SlidingSelectLayout slidingLayout;
    private RecyclerView recyclerView;
    /**
     * Set only by the image header's click, and read by buildDisplayData and updateHeader.
     */
    private boolean imgExpanded;

    /**
     * Full album list from setData; displayAlbums holds the prefix that is shown.
     */
    private final List albums = new ArrayList();
    private final List displayAlbums = new ArrayList();
    private boolean albumExpanded;

    /** 带封面的分组列表。 */
    private final List coverGroups = new ArrayList();
    /**
     * Shown prefix of coverGroups, cut by buildDisplayData.
     */
    private final List displayCoverGroups = new ArrayList();
    private boolean coverGroupExpanded;

    /**
     * Full group list; this section comes last in the adapter.
     */
    private final List groups = new ArrayList();
    private final List displayGroups = new ArrayList();
    private boolean groupExpanded;
    /** 拖动选择时要设置的选中状态（起点当前状态取反）。 */
    private boolean selectBegin = false;
    /**
     * Adapter position of each section header, or -1 when that section shows nothing. The image
     * header is only ever 0 or -1 because images come first.
     */
    private int imageHeaderPos = -1;
    private int albumHeaderPos = -1;
    private int coverGroupHeaderPos = -1;
    private int groupHeaderPos = -1;

    /**
     * Each adapter gets its own four selectors. Stable ids are enabled, and getItemId supplies the
     * position as the id.
     */
    public MediaGroupAdapter(BaseGalleryActivity baseGalleryActivity, GroupEntity groupEntity) {
        this.activity = baseGalleryActivity;
        this.group = groupEntity;
        this.imageSelector = new SelectionManager2();
        this.albumSelector = new SelectionManager();
        this.coverGroupSelector = new SelectionManager();
        this.groupSelector = new SelectionManager();
        setHasStableIds(true);
    }

    /**
     * Rebuilds the four shown lists and the header positions from the source lists and expanded
     * flags. It must run after any change to those lists or flags, before notifying the
     * RecyclerView, because every position lookup depends on its output.
     */
    private void buildDisplayData() {
        this.displayImages.clear();
        this.displayAlbums.clear();
        this.displayCoverGroups.clear();
        this.displayGroups.clear();
        this.imageHeaderPos = -1;
        this.albumHeaderPos = -1;
        this.coverGroupHeaderPos = -1;
        this.groupHeaderPos = -1;
        // A collapsed image section shows three grid rows. With 4 columns at most 12 images are
        // shown, and 20 images collapse to the first 12.
        int columnCount = GridSettings.getInstance().getColumnCount() * 3;
        if (this.imgExpanded || this.imgs.size() <= columnCount) {
            this.displayImages.addAll(this.imgs);
        } else {
            this.displayImages.addAll(this.imgs.subList(0, columnCount));
        }
        if (!this.displayImages.isEmpty()) {
            this.imageHeaderPos = 0;
        }
        // Albums, cover groups and groups each collapse to getValidMode() entries. A section no
        // longer than that is shown in full, so expanding it changes nothing.
        if (this.albumExpanded || this.albums.size() <= GridSettings.getInstance().getValidMode()) {
            this.displayAlbums.addAll(this.albums);
        } else {
            this.displayAlbums.addAll(this.albums.subList(0, GridSettings.getInstance().getValidMode()));
        }
        if (!this.displayAlbums.isEmpty()) {
            // The album header follows the image header and its items. With 12 shown images it
            // lands at 12 + 1 = 13.
            if (this.imageHeaderPos == 0) {
                this.albumHeaderPos = this.displayImages.size() + 1;
            } else {
                this.albumHeaderPos = 0;
            }
        }
        if (this.coverGroupExpanded || this.coverGroups.size() <= GridSettings.getInstance().getValidMode()) {
            this.displayCoverGroups.addAll(this.coverGroups);
        } else {
            this.displayCoverGroups.addAll(this.coverGroups.subList(0, GridSettings.getInstance().getValidMode()));
        }
        if (!this.displayCoverGroups.isEmpty()) {
            // Each later header sits after every earlier non-empty section, with one slot counted
            // for that section's header. Example: 12 images and 3 albums shown give image header
            // 0, album header 13, and cover-group header 13 + (3 + 1) = 17.
            this.coverGroupHeaderPos = 0;
            if (!this.displayImages.isEmpty()) {
                this.coverGroupHeaderPos = this.displayImages.size() + 1;
            }
            if (!this.displayAlbums.isEmpty()) {
                this.coverGroupHeaderPos += this.displayAlbums.size() + 1;
            }
        }
        if (this.groupExpanded || this.groups.size() <= GridSettings.getInstance().getValidMode()) {
            this.displayGroups.addAll(this.groups);
        } else {
            this.displayGroups.addAll(this.groups.subList(0, GridSettings.getInstance().getValidMode()));
        }
        if (!this.displayGroups.isEmpty()) {
            // Same sum as above, taken over the three earlier sections. An empty section adds
            // nothing, so its header slot does not exist.
            this.groupHeaderPos = 0;
            if (!this.displayImages.isEmpty()) {
                this.groupHeaderPos = this.displayImages.size() + 1;
            }
            if (!this.displayAlbums.isEmpty()) {
                this.groupHeaderPos += this.displayAlbums.size() + 1;
            }
            if (!this.displayCoverGroups.isEmpty()) {
                this.groupHeaderPos += this.displayCoverGroups.size() + 1;
            }
        }
    }

    /**
     * Registers this adapter for drag callbacks and stores the list used for scrolling and holder
     * lookups. Must be called before any drag or tap that reaches onSlideStart, onSlideSelect or
     * onItemLongClick, because those read recyclerView or slidingLayout.
     */
    public void attach(SlidingSelectLayout slidingSelectLayout, RecyclerView recyclerView) {
        if (slidingSelectLayout != null) {
            this.slidingLayout = slidingSelectLayout;
            slidingSelectLayout.setOnSlidingSelectListener(this);
            this.imageSelector.setSlidingLayout(this.slidingLayout);
        }
        // With no list given, it is looked up inside the sliding layout, so a sliding layout must
        // have been passed in this call or an earlier one.
        if (recyclerView == null) {
            this.recyclerView = (RecyclerView) this.slidingLayout.findViewById(ResourceIds2.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * 全选 或 取消
     */
    public void setAllSelected(boolean selected) {
        // Only the first selector found in selection mode is changed, checked in the order image,
        // album, cover group, group. Selecting all uses the full source lists, so entries hidden
        // by a collapsed section are selected too.
        if (this.imageSelector.isSelectionMode()) {
            if (!selected) {
                this.imageSelector.clearSelection();
            } else {
                this.imageSelector.replaceSelected(this.imgs);
            }
        } else if (this.albumSelector.isSelectionMode()) {
            if (!selected) {
                this.albumSelector.clearSelection();
            } else {
                this.albumSelector.replaceSelected(this.albums);
            }
        } else if (this.coverGroupSelector.isSelectionMode()) {
            if (!selected) {
                this.coverGroupSelector.clearSelection();
            } else {
                this.coverGroupSelector.replaceSelected(this.coverGroups);
            }
        } else if (this.groupSelector.isSelectionMode()) {
            if (!selected) {
                this.groupSelector.clearSelection();
            } else {
                this.groupSelector.replaceSelected(this.groups);
            }
        }
        // Runs even when no selector is in selection mode, redrawing every row's check state.
        notifyCheckChanged();
    }

    /**
     * Empties all source and shown lists and leaves the adapter with no rows.
     */
    public void clear() {
        this.imgs.clear();
        this.displayImages.clear();
        this.albums.clear();
        this.displayAlbums.clear();
        this.coverGroups.clear();
        this.displayCoverGroups.clear();
        this.groups.clear();
        this.displayGroups.clear();
        // buildDisplayData resets all four header positions to -1, so getItemCount3 then returns
        // 0.
        buildDisplayData();
        notifyDataSetChanged();
    }

    /**
     * The collapsed sections show a number of items that depends on the column counts, so the
     * shown lists are rebuilt after a layout change.
     */
    public void updateLayout() {
        buildDisplayData();
        notifyDataSetChanged();
    }

    /**
     * Only shown albums are searched, so an album hidden by a collapsed section gives null, as
     * does a missing one. Paths are compared with equals on each entry's path.
     */
    public GroupEntity findAlbum(String path) {
        for (GroupEntity entity : (List<GroupEntity>) this.displayAlbums) {
            if (entity.getPath().equals(path)) {
                return entity;
            }
        }
        return null;
    }

    public SelectionManager getAlbumSelection() {
        return this.albumSelector;
    }

    /**
     * These counts use the full source lists, not the shown prefixes, matching what the headers
     * display.
     */
    public int getAlbumCount() {
        return this.albums.size();
    }

    public int getFaceCount() {
        return this.coverGroups.size();
    }

    public int getImageCount() {
        return this.imgs.size();
    }

    /**
     * Returns the internal list itself. Image previews index into it with indexOf.
     */
    public List getImages() {
        return this.imgs;
    }

    public int getTagCount() {
        return this.groups.size();
    }

    /**
     * Returns the image's index among the shown images plus one, which equals its adapter position
     * because the image header is at 0 whenever images are shown. Example: the third shown image
     * gives 2 + 1 = 3. Returns -1 when the image is not shown.
     */
    public int getPosition(ImageEntity imageEntity) {
        int i = -1;
        for (ImageEntity imageEntity1 : (List<ImageEntity>) this.displayImages) {
            int i2 = i + 1;
            if (imageEntity1.equals(imageEntity)) {
                return i2 + 1;
            }
            i = i2;
        }
        return -1;
    }

    public SelectionManager getFaceSelection() {
        return this.coverGroupSelector;
    }

    /**
     * Matches on getKey among shown images only, and returns null when nothing matches.
     */
    public ImageEntity findImage(String key) {
        for (ImageEntity entity : (List<ImageEntity>) this.displayImages) {
            if (entity.getKey().equals(key)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Called while a drag moves from position i to i2. Only when image selection mode is on, it
     * walks every position between them and sets each visible image row's check state from where
     * that position lies relative to selectStart. Off-screen positions are skipped because
     * findViewByPosition returns null for them.
     */
    @Override
    public void onSlideSelect(int i, int i2) {
        if (this.imageSelector.isSelectionMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int min = Math.min(i, i2);
                int max = Math.max(i, i2);
                boolean z = false;
                while (min <= max) {
                    // Positions on the far side of the drag start, in the direction the finger
                    // came from, get the opposite of selectBegin; the rest get selectBegin.
                    // Example: selectStart 5, selectBegin true, i 3, i2 8 sets positions 3 and 4
                    // to false and 5 to 8 to true. With i equal to i2, every position gets
                    // selectBegin.
                    if (min >= this.selectStart || i >= i2) {
                        z = (min <= this.selectStart || i <= i2) ? this.selectBegin : !this.selectBegin;
                    } else {
                        z = !this.selectBegin;
                    }
                    // When the mode was entered by a long press, the start row was already
                    // selected there, so it is stepped over and not toggled again.
                    if (this.dragFromStart && min == this.selectStart) {
                        min++;
                    } else {
                        View findViewByPosition = layoutManager.findViewByPosition(min);
                        if (findViewByPosition != null) {
                            RecyclerView.ViewHolder childViewHolder = this.recyclerView.getChildViewHolder(findViewByPosition);
                            if (childViewHolder instanceof ImageHolder) {
                                ((ImageHolder) childViewHolder).setChecked(z);
                            }
                        }
                        min++;
                    }
                }
                // After the loop, the value computed for the last position walked is also applied
                // to the row at i2.
                View findViewByPosition2 = layoutManager.findViewByPosition(i2);
                if (findViewByPosition2 != null) {
                    RecyclerView.ViewHolder childViewHolder2 = this.recyclerView.getChildViewHolder(findViewByPosition2);
                    if (childViewHolder2 instanceof ImageHolder) {
                        ((ImageHolder) childViewHolder2).setChecked(z);
                    }
                }
            }
        }
    }

    /**
     * Searches the shown groups (the last section) by path. Groups hidden by collapsing are not
     * found, and a miss returns null.
     */
    public GroupEntity findFace(String path) {
        for (GroupEntity entity : (List<GroupEntity>) this.displayGroups) {
            if (entity.getPath().equals(path)) {
                return entity;
            }
        }
        return null;
    }

    public SelectionManager getTagSelection() {
        return this.groupSelector;
    }

    @Override
    public void onSlideEnd() {
    }

    public SelectionManager2 getImageSelection() {
        return this.imageSelector;
    }

    /**
     * Records where a drag starts and which state it will apply: the opposite of the start row's
     * current selected state. Clearing dragFromStart here means the start row is skipped only
     * after a long press that happens without a fresh slide start.
     */
    @Override
    public void onSlideStart(int i) {
        this.dragFromStart = false;
        this.selectStart = i;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View findViewByPosition = layoutManager.findViewByPosition(i);
            if (findViewByPosition != null) {
                RecyclerView.ViewHolder childViewHolder = this.recyclerView.getChildViewHolder(findViewByPosition);
                if (childViewHolder instanceof ImageHolder) {
                    this.selectBegin = !((ImageHolder) childViewHolder).imageView.isSelected();
                }
            }
        }
    }

    /**
     * Returns the selection of whichever of group or cover group is in selection mode, checked in
     * that order. Otherwise it returns the album selection, even when album mode is off.
     */
    public List getSelectedGroups() {
        if (this.groupSelector.isSelectionMode()) {
            return this.groupSelector.getSelected();
        }
        if (this.coverGroupSelector.isSelectionMode()) {
            return this.coverGroupSelector.getSelected();
        }
        return this.albumSelector.getSelected();
    }

    /**
     * An album item lies in (albumHeaderPos, albumHeaderPos + shown albums]. With the header at 13
     * and 3 albums shown, positions 14 to 16 qualify, and a header of -1 matches nothing.
     */
    public boolean isAlbumItem(int i) {
        return this.albumHeaderPos >= 0 && i > this.albumHeaderPos && i <= this.albumHeaderPos + this.displayAlbums.size();
    }

    /**
     * The id is the position itself, so the id of a row changes whenever sections are expanded,
     * collapsed or refilled.
     */
    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * Headers are tested before items, and sections in list order. Anything left over is an image
     * item, which holds because images are the first section.
     */
    @Override
    public int getItemViewType(int i) {
        if (i == this.imageHeaderPos) {
            return HEADER_IMAGE;
        }
        if (i == this.albumHeaderPos) {
            return HEADER_ALBUM;
        }
        if (isAlbumItem(i)) {
            return ALBUM_ITEM;
        }
        if (i == this.coverGroupHeaderPos) {
            return HEADER_COVER_GROUP;
        }
        if (isCoverGroupItem(i)) {
            return COVER_GROUP_ITEM;
        }
        if (i == this.groupHeaderPos) {
            return HEADER_GROUP;
        }
        if (isGroupItem(i)) {
            return GROUP_ITEM;
        }
        return IMAGE_ITEM;
    }

    /**
     * The int argument is compared with the view-type constants, so it is treated as a view type.
     * Headers and album-like rows are measured by inflating their layout with unspecified measure
     * specs.
     */
    @Override
    public int getItemHeight(RecyclerView recyclerView, int i) {
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int makeMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (i == HEADER_IMAGE || i == HEADER_ALBUM || i == HEADER_COVER_GROUP || i == HEADER_GROUP) {
            View inflate2 = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.section_header, null);
            inflate2.measure(makeMeasureSpec, makeMeasureSpec2);
            return inflate2.getMeasuredHeight();
        } else if (i == ALBUM_ITEM || i == COVER_GROUP_ITEM || i == GROUP_ITEM) {
            View inflate3 = this.activity.getLayoutInflater().inflate(ResourceIdsLarge.album_item, null);
            inflate3.measure(makeMeasureSpec, makeMeasureSpec2);
            // An album-like row is a square cover of width / getValidMode() plus the measured
            // height of the album_item layout.
            return (recyclerView.getWidth() / GridSettings.getInstance().getValidMode()) + inflate3.getMeasuredHeight();
        } else {
            // Image cells are square: a 1080-pixel-wide list with 4 columns gives 270.
            return recyclerView.getWidth() / GridSettings.getInstance().getColumnCount();
        }
    }

    /**
     * Unset positions are -1, which no real position equals, so an absent section never reports a
     * header.
     */
    public boolean isHeader(int i) {
        return i == this.imageHeaderPos || i == this.albumHeaderPos || i == this.coverGroupHeaderPos || i == this.groupHeaderPos;
    }

    public boolean isCoverGroupItem(int i) {
        return this.coverGroupHeaderPos >= 0 && i > this.coverGroupHeaderPos && i <= this.coverGroupHeaderPos + this.displayCoverGroups.size();
    }

    @Override
    public void onSlideReset(int i) {
    }

    /**
     * Groups are the last section, so every position after their header counts as a group item
     * without an upper bound.
     */
    public boolean isGroupItem(int i) {
        return this.groupHeaderPos >= 0 && i > this.groupHeaderPos;
    }

    /**
     * The "check" payload makes onBindItemHolder skip the full bind and only refresh selection
     * visuals, so covers are not reloaded.
     */
    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Header count plus all shown items. Example: 12 images, 3 albums and no groups give 2 + 12 +
     * 3 = 17 rows.
     */
    @Override
    protected int getItemCount3() {
        int i = this.imageHeaderPos == 0 ? 1 : 0;
        if (this.albumHeaderPos >= 0) {
            i++;
        }
        if (this.coverGroupHeaderPos >= 0) {
            i++;
        }
        if (this.groupHeaderPos >= 0) {
            i++;
        }
        return i + this.displayImages.size() + this.displayAlbums.size() + this.displayCoverGroups.size() + this.displayGroups.size();
    }

    /**
     * Cancels or clears the image load on a recycled image row so a stale load does not land on a
     * reused view.
     */
    public void releaseHolder(BaseViewHolder baseViewHolder) {
        if (baseViewHolder instanceof ImageHolder) {
            ImageHolder holder = (ImageHolder) baseViewHolder;
            ImageLoader.clear(this.activity, holder.imageView);
        }
    }

    @Override
    public void onBindItemHolder(BaseViewHolder baseViewHolder, int i, List list) {
        if (baseViewHolder instanceof HeaderHolder) {
            ((HeaderHolder) baseViewHolder).updateHeader();
        } else if (baseViewHolder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) baseViewHolder;
            // A null or empty payload list means a full bind. Any payload, such as "check", only
            // updates selection visuals.
            if (list == null || list.isEmpty()) {
                imageHolder.bind();
            }
            imageHolder.updateCheck();
        } else if (baseViewHolder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) baseViewHolder;
            if (list == null || list.isEmpty()) {
                albumHolder.bind();
            }
            albumHolder.refreshSelection();
        } else if (baseViewHolder instanceof GroupCoverHolder) {
            GroupCoverHolder coverHolder = (GroupCoverHolder) baseViewHolder;
            if (list == null || list.isEmpty()) {
                coverHolder.bind();
            }
            coverHolder.refreshSelection();
        } else if (baseViewHolder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) baseViewHolder;
            if (list == null || list.isEmpty()) {
                groupHolder.bind();
            }
            groupHolder.refreshSelection();
        }
    }

    /**
     * The four source lists are replaced first and buildDisplayData runs after them, because it
     * slices these lists and derives the header positions from them.
     */
    public void setData(List list, List list2, List list3, List list4) {
        this.imgs.clear();
        this.imgs.addAll(list);
        this.albums.clear();
        this.albums.addAll(list2);
        this.coverGroups.clear();
        this.coverGroups.addAll(list3);
        this.groups.clear();
        this.groups.addAll(list4);
        // Each selector is handed its section's new list before the rows are rebuilt.
        this.imageSelector.retainSelected(list);
        this.albumSelector.retainSelected(list2);
        this.coverGroupSelector.retainSelected(list3);
        this.groupSelector.retainSelected(list4);
        buildDisplayData();
        notifyDataSetChanged();
    }

    /**
     * Turning the mode off and refreshing every row restores full alpha and re-enables the other
     * sections.
     */
    public void exitAlbumSelection() {
        this.albumSelector.setSelectionMode(false);
        notifyCheckChanged();
    }

    /**
     * Every holder this adapter creates is a BaseViewHolder, which makes the cast hold.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        releaseHolder((BaseViewHolder) viewHolder);
    }

    public void exitFaceSelection() {
        this.coverGroupSelector.setSelectionMode(false);
        notifyCheckChanged();
    }

    /**
     * All four header types share one layout, and HeaderHolder uses the type to pick its title and
     * its expanded flag.
     */
    @Override
    public BaseViewHolder onCreateItemHolder(ViewGroup viewGroup, int i) {
        if (i == HEADER_IMAGE || i == HEADER_ALBUM || i == HEADER_COVER_GROUP || i == HEADER_GROUP) {
            return new HeaderHolder(this.activity.getLayoutInflater().inflate(ResourceIdsLarge.section_header, null), i);
        }
        if (i == ALBUM_ITEM) {
            return new AlbumHolder(this.activity.getLayoutInflater().inflate(ResourceIdsLarge.album_item, viewGroup, false));
        }
        if (i == COVER_GROUP_ITEM) {
            return new GroupCoverHolder(this.activity.getLayoutInflater().inflate(ResourceIdsLarge.group_cover_item, viewGroup, false));
        }
        if (i == GROUP_ITEM) {
            // Groups reuse the album_item layout, so GroupHolder finds the same view ids as
            // AlbumHolder.
            return new GroupHolder(this.activity.getLayoutInflater().inflate(ResourceIdsLarge.album_item, null));
        }
        // Image rows are built in code as an ImageItemView, which reports taps back through
        // ImageItemListener.
        return new ImageHolder(new ImageItemView(viewGroup.getContext()));
    }

    public void exitTagSelection() {
        this.groupSelector.setSelectionMode(false);
        notifyCheckChanged();
    }

    public void exitImageSelection() {
        this.imageSelector.setSelectionMode(false);
        notifyCheckChanged();
    }

    /**
     * Binds one image row and handles its taps. It owns no position; the index is recomputed from
     * the adapter position at each bind.
     */
    private class ImageHolder extends BaseViewHolder implements ImageItemView.ImageItemListener {
        ImageEntity image;
        ImageItemView imageView;

        ImageHolder(View view) {
            super(view);
            this.imageView = (ImageItemView) view;
            this.imageView.setListener(this);
        }

        void bind() {
            int imagePosition = getImagePosition();
            // The guard skips binding when the computed index runs past the source list, leaving
            // the old content in place.
            if (imagePosition < MediaGroupAdapter.this.imgs.size()) {
                this.image = (ImageEntity) MediaGroupAdapter.this.imgs.get(imagePosition);
                ImageLoader.loadImage(MediaGroupAdapter.this.activity, this.image, this.imageView);
                // Non-image media show a formatted duration; images get an empty label so a reused
                // view does not keep an old duration.
                if (!this.image.isImage()) {
                    this.imageView.setDurationText(MediaPathUtils.formatDuration(this.image.getDuration()));
                } else {
                    this.imageView.setDurationText("");
                }
                if (!this.image.isHidden()) {
                    this.imageView.setFavorite(this.image.isFavorite());
                }
                this.imageView.setFavorite(this.image.isFavorite());
                this.imageView.setGif(FileUtil.isGifEntity(this.image));
                updateCheck();
            }
        }

        /**
         * Writes the new state to the image selector and the view, then rebinds only this row with
         * the "check" payload.
         */
        void setChecked(boolean checked) {
            MediaGroupAdapter.this.imageSelector.setSelected(this.image, checked);
            this.imageView.setSelected(checked);
            notifyItemChanged(getAdapterPosition(), "check");
        }

        /**
         * Subtracts the image header's slot. With the header at 0, adapter position 5 is image
         * index 4.
         */
        int getImagePosition() {
            return MediaGroupAdapter.this.imageHeaderPos >= 0 ? getAdapterPosition() - 1 : getAdapterPosition();
        }

        void updateCheck() {
            // Grids with fewer than 4 columns draw the row in large mode.
            this.imageView.setLargeMode(GridSettings.getInstance().getColumnCount() < 4);
            // Rows of a section that is not being selected are dimmed to 0.2 and lose their check
            // mark.
            if (MediaGroupAdapter.this.albumSelector.isSelectionMode() || MediaGroupAdapter.this.coverGroupSelector.isSelectionMode() || MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                ViewUtils.setItemAlpha(this.itemView, 0.2f);
                this.imageView.setCheckVisible(false);
            } else {
                ViewUtils.setItemAlpha(this.itemView, 1.0f);
                if (MediaGroupAdapter.this.imageSelector.isSelectionMode()) {
                    this.imageView.setCheckVisible(true);
                    this.imageView.setSelected(MediaGroupAdapter.this.imageSelector.isSelected(this.image));
                    return;
                }
                this.imageView.setCheckVisible(false);
                this.imageView.setSelected(false);
            }
        }

        /**
         * Enters image selection mode when nothing is being selected. Otherwise it only toggles
         * this image.
         */
        @Override
        public void onItemLongClick(boolean checked) {
            this.imageView.playClickAnimation();
            // Drag selection is turned on at the first long press, and it stays on afterwards.
            MediaGroupAdapter.this.slidingLayout.setSlidingEnabled(true);
            if (MediaGroupAdapter.this.albumSelector.isSelectionMode() || MediaGroupAdapter.this.coverGroupSelector.isSelectionMode() || MediaGroupAdapter.this.imageSelector.isSelectionMode() || MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                setChecked(!this.imageView.isSelected());
                return;
            }
            MediaGroupAdapter.this.imageSelector.setSelectionMode(true);
            // Marks the start row as already selected so onSlideSelect does not flip it again
            // during the drag that follows.
            MediaGroupAdapter.this.dragFromStart = true;
            MediaGroupAdapter.this.imageSelector.setSelected(this.image, true);
            MediaGroupAdapter.this.notifyCheckChanged();
            final int adapterPosition = getAdapterPosition();
            if (MediaGroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                // The scroll is delayed by 500 ms, which lets the rebind from notifyCheckChanged
                // run first.
                MediaGroupAdapter.this.recyclerView.postDelayed(new Runnable() {
                    public void run() {
                        MediaGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                    }
                }, (long) 500);
            }
        }

        /**
         * Taps are ignored while another section is in selection mode. In image selection mode a
         * tap toggles the row, or opens a preview tied to the selector when previewSpot is set.
         * Outside selection mode a tap opens a preview of this group.
         */
        @Override
        public void onItemClick(boolean previewSpot) {
            if (!MediaGroupAdapter.this.albumSelector.isSelectionMode() && !MediaGroupAdapter.this.coverGroupSelector.isSelectionMode() && !MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                if (MediaGroupAdapter.this.imageSelector.isSelectionMode()) {
                    if (previewSpot) {
                        EventBus.getDefault().post(ClickEvent.create());
                        // The preview index is taken from the full image list, so it stays valid
                        // even when the section is collapsed.
                        List<ImageEntity> list = MediaGroupAdapter.this.getImages();
                        ((BasePreviewActivity) MediaGroupAdapter.this.activity).showPreviewWithSource(list, list.indexOf(this.image), MediaGroupAdapter.this.imageSelector);
                        return;
                    }
                    this.imageView.playClickAnimation();
                    int adapterPosition = getAdapterPosition();
                    if (MediaGroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                        MediaGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                    }
                    setChecked(!this.imageView.isSelected());
                    return;
                }
                // A ClickEvent is posted on the default EventBus before every preview opens.
                EventBus.getDefault().post(ClickEvent.create());
                List<ImageEntity> list = MediaGroupAdapter.this.getImages();
                ((BasePreviewActivity) MediaGroupAdapter.this.activity).showPreview(list, list.indexOf(this.image), MediaGroupAdapter.this.group);
            }
        }
    }

    /**
     * Binds one album row and handles its taps. Its index is derived from albumHeaderPos.
     */
    private class AlbumHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ColorImageView checkView;
        ImageView iconView;
        ClickAnimImageView coverView;
        TextView nameView;
        TextView countView;

        AlbumHolder(View view) {
            super(view);
            this.checkView = (ColorImageView) view.findViewById(ResourceIds2.item_check);
            this.checkView.bindTintView(view.findViewById(ResourceIds2.item_check_container));
            this.iconView = (ImageView) view.findViewById(ResourceIds2.item_badge);
            this.coverView = (ClickAnimImageView) view.findViewById(ResourceIds2.item_cover);
            this.nameView = (TextView) view.findViewById(ResourceIds2.item_name);
            this.countView = (TextView) view.findViewById(ResourceIds2.item_count);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        public void bind() {
            int itemIndex = getItemIndex();
            if (itemIndex < MediaGroupAdapter.this.albums.size()) {
                this.group = (GroupEntity) MediaGroupAdapter.this.albums.get(itemIndex);
                // The cover is reloaded only when the group's signature key differs from the key
                // stored in the view's tag, which keeps a rebind of the same album from reloading
                // it.
                if (!this.group.getSignatureKey().equals(this.coverView.getTag())) {
                    ImageLoader.loadGroupCover(MediaGroupAdapter.this.activity, this.group, this.coverView);
                    this.coverView.setTag(this.group.getSignatureKey());
                }
                // The badge shows only for SD card paths and only when showSdLogo is on.
                if (GalleryConfig.showSdLogo && FileUtils.isSdCardPath(this.group.getPath())) {
                    this.iconView.setVisibility(View.VISIBLE);
                } else {
                    this.iconView.setVisibility(View.GONE);
                }
                // Shows the album's item count through the count_format string.
                this.countView.setText(MediaGroupAdapter.this.activity.getString(ResourceIds3.count_format, Integer.valueOf(this.group.getCount())));
                this.nameView.setText(this.group.getBucketName());
                refreshSelection();
            }
        }

        /**
         * Example: with the album header at 13, adapter position 15 gives 15 - 13 - 1 = 1, the
         * second album.
         */
        int getItemIndex() {
            return (getAdapterPosition() - MediaGroupAdapter.this.albumHeaderPos) - 1;
        }

        /**
         * Dims the row while another section is being selected. In album mode, both the check view
         * and the whole row follow the selector's state.
         */
        void refreshSelection() {
            if (MediaGroupAdapter.this.imageSelector.isSelectionMode() || MediaGroupAdapter.this.coverGroupSelector.isSelectionMode() || MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                ViewUtils.setItemAlpha(this.itemView, 0.2f);
                this.checkView.setVisibility(View.GONE);
                return;
            }
            ViewUtils.setItemAlpha(this.itemView, 1.0f);
            if (MediaGroupAdapter.this.albumSelector.isSelectionMode()) {
                this.checkView.setVisibility(View.VISIBLE);
                this.checkView.setSelected(MediaGroupAdapter.this.albumSelector.isSelected(this.group));
                this.itemView.setSelected(MediaGroupAdapter.this.albumSelector.isSelected(this.group));
                return;
            }
            this.checkView.setVisibility(View.GONE);
            this.itemView.setSelected(false);
        }

        @Override
        public void onClick(View view) {
            // Does nothing while image, cover-group or group selection is active. When album mode
            // is off, a tap opens the album; when it is on, a tap toggles it.
            if (!MediaGroupAdapter.this.imageSelector.isSelectionMode() && !MediaGroupAdapter.this.coverGroupSelector.isSelectionMode() && !MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                this.coverView.playClickAnimation();
                if (MediaGroupAdapter.this.activity instanceof SearchActivity) {
                    EventBus.getDefault().post(ClickEvent.create());
                }
                // A ClickEvent is posted only when the host is a SearchActivity.
                if (!MediaGroupAdapter.this.albumSelector.isSelectionMode()) {
                    AlbumImageActivity.start(MediaGroupAdapter.this.activity, this.group);
                    return;
                }
                int adapterPosition = getAdapterPosition();
                if (!(MediaGroupAdapter.this.recyclerView == null || adapterPosition < 0)) {
                    MediaGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                }
                // The new state is the inverse of the check view's current state, which
                // refreshSelection keeps in step with the selector.
                boolean z = !this.checkView.isSelected();
                MediaGroupAdapter.this.albumSelector.setSelected(this.group, z);
                MediaGroupAdapter.this.notifyCheckChanged();
            }
        }

        /**
         * Always returns true, consuming the long press so no click follows it, even when nothing
         * else happens because a selection mode is already on.
         */
        @Override
        public boolean onLongClick(View view) {
            this.coverView.playClickAnimation();
            if (!MediaGroupAdapter.this.imageSelector.isSelectionMode() && !MediaGroupAdapter.this.albumSelector.isSelectionMode() && !MediaGroupAdapter.this.coverGroupSelector.isSelectionMode() && !MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                MediaGroupAdapter.this.albumSelector.setSelectionMode(true);
                MediaGroupAdapter.this.albumSelector.setSelected(this.group, true);
                MediaGroupAdapter.this.notifyCheckChanged();
                final int adapterPosition = getAdapterPosition();
                if (!(MediaGroupAdapter.this.recyclerView == null || adapterPosition < 0)) {
                    MediaGroupAdapter.this.recyclerView.postDelayed(new Runnable() {
                        public void run() {
                            MediaGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                        }
                    }, (long) 500);
                }
            }
            return true;
        }
    }

    /**
     * Binds a cover-group row, whose cover is built from several album covers. Its index is
     * derived from coverGroupHeaderPos.
     */
    private class GroupCoverHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        GroupCoverView coverView;
        ColorImageView checkView;
        TextView nameView;

        GroupCoverHolder(View view) {
            super(view);
            this.coverView = (GroupCoverView) view.findViewById(ResourceIds2.group_cover);
            this.checkView = (ColorImageView) view.findViewById(ResourceIds2.item_check);
            this.checkView.bindTintView(view.findViewById(ResourceIds2.item_check_container));
            this.nameView = (TextView) view.findViewById(ResourceIds2.item_name);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            // Clips the cover to a rounded rectangle with an 8 dp radius.
            ViewOutlineUtils.setRoundRect(this.coverView, DensityUtils.dpToPx(MediaGroupAdapter.this.activity, 8.0f));
        }

        public void bind() {
            int itemIndex = getItemIndex();
            if (itemIndex < MediaGroupAdapter.this.coverGroups.size()) {
                this.group = (GroupEntity) MediaGroupAdapter.this.coverGroups.get(itemIndex);
                // The cover is rebuilt on every full bind, unlike album and group rows, which
                // compare a signature tag first.
                this.coverView.setCoverAlbums(MediaGroupAdapter.this.activity, this.group.getCoverAlbumList());
                refreshSelection();
                this.nameView.setText(this.group.getBucketName());
            }
        }

        int getItemIndex() {
            return (getAdapterPosition() - MediaGroupAdapter.this.coverGroupHeaderPos) - 1;
        }

        /**
         * Only the check view reflects selection here; the row's own selected state is not
         * changed.
         */
        void refreshSelection() {
            if (MediaGroupAdapter.this.imageSelector.isSelectionMode() || MediaGroupAdapter.this.albumSelector.isSelectionMode() || MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                ViewUtils.setItemAlpha(this.itemView, 0.2f);
                this.checkView.setVisibility(View.GONE);
                return;
            }
            ViewUtils.setItemAlpha(this.itemView, 1.0f);
            if (MediaGroupAdapter.this.coverGroupSelector.isSelectionMode()) {
                this.checkView.setVisibility(View.VISIBLE);
                boolean e = MediaGroupAdapter.this.coverGroupSelector.isSelected(this.group);
                this.checkView.setSelected(e);
            } else {
                this.checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Outside cover-group mode, a tap opens the group list for this group with all media
            // types. Inside it, a tap toggles the group's selection.
            if (!MediaGroupAdapter.this.imageSelector.isSelectionMode() && !MediaGroupAdapter.this.albumSelector.isSelectionMode() && !MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                this.coverView.playClickAnimation();
                if (!MediaGroupAdapter.this.coverGroupSelector.isSelectionMode()) {
                    GroupListActivity.start(MediaGroupAdapter.this.activity, this.group, GalleryConfig.MEDIA_MODE_ALL);
                    return;
                }
                int adapterPosition = getAdapterPosition();
                if (!(MediaGroupAdapter.this.recyclerView == null || adapterPosition < 0)) {
                    MediaGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                }
                boolean z = !this.checkView.isSelected();
                MediaGroupAdapter.this.coverGroupSelector.setSelected(this.group, z);
                MediaGroupAdapter.this.notifyCheckChanged();
            }
        }

        /**
         * Enters cover-group selection mode and selects this group, but only when no selector is
         * active. The long press is consumed in every case.
         */
        @Override
        public boolean onLongClick(View view) {
            if (!MediaGroupAdapter.this.imageSelector.isSelectionMode() && !MediaGroupAdapter.this.albumSelector.isSelectionMode() && !MediaGroupAdapter.this.coverGroupSelector.isSelectionMode() && !MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                MediaGroupAdapter.this.coverGroupSelector.setSelectionMode(true);
                MediaGroupAdapter.this.coverGroupSelector.setSelected(this.group, true);
                MediaGroupAdapter.this.notifyCheckChanged();
                final int adapterPosition = getAdapterPosition();
                if (adapterPosition >= 0) {
                    MediaGroupAdapter.this.recyclerView.postDelayed(new Runnable() {
                        public void run() {
                            MediaGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                        }
                    }, (long) 500);
                }
            }
            return true;
        }
    }

    /**
     * Binds a group row using the album_item layout. Its index is derived from groupHeaderPos, the
     * last header.
     */
    private class GroupHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ClickAnimImageView coverView;
        ColorImageView checkView;
        TextView nameView;
        TextView countView;

        GroupHolder(View view) {
            super(view);
            this.coverView = (ClickAnimImageView) view.findViewById(ResourceIds2.item_cover);
            this.checkView = (ColorImageView) view.findViewById(ResourceIds2.item_check);
            this.checkView.bindTintView(view.findViewById(ResourceIds2.item_check_container));
            this.nameView = (TextView) view.findViewById(ResourceIds2.item_name);
            this.countView = (TextView) view.findViewById(ResourceIds2.item_count);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        public void bind() {
            int itemIndex = getItemIndex();
            if (itemIndex < MediaGroupAdapter.this.groups.size()) {
                this.group = (GroupEntity) MediaGroupAdapter.this.groups.get(itemIndex);
                String signatureKey = this.group.getSignatureKey();
                // Same tag check as album rows: the cover is reloaded only when the signature key
                // changes.
                if (!signatureKey.equals(this.coverView.getTag())) {
                    ImageLoader.loadGroupCover(MediaGroupAdapter.this.activity, this.group, this.coverView);
                    this.coverView.setTag(signatureKey);
                }
                this.countView.setText(MediaGroupAdapter.this.activity.getString(ResourceIds3.count_format, Integer.valueOf(this.group.getCount())));
                this.nameView.setText(this.group.getBucketName());
                refreshSelection();
            }
        }

        int getItemIndex() {
            return (getAdapterPosition() - MediaGroupAdapter.this.groupHeaderPos) - 1;
        }

        /**
         * In group mode, the check view's selected and checked flags and the row's selected state
         * are all set from the selector.
         */
        void refreshSelection() {
            if (MediaGroupAdapter.this.imageSelector.isSelectionMode() || MediaGroupAdapter.this.albumSelector.isSelectionMode() || MediaGroupAdapter.this.coverGroupSelector.isSelectionMode()) {
                ViewUtils.setItemAlpha(this.itemView, 0.2f);
                this.checkView.setVisibility(View.GONE);
                return;
            }
            ViewUtils.setItemAlpha(this.itemView, 1.0f);
            if (MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                this.checkView.setVisibility(View.VISIBLE);
                boolean e = MediaGroupAdapter.this.groupSelector.isSelected(this.group);
                this.checkView.setSelected(e);
                this.checkView.setChecked(e);
                this.itemView.setSelected(e);
                return;
            }
            this.checkView.setVisibility(View.GONE);
            this.itemView.setSelected(false);
        }

        @Override
        public void onClick(View view) {
            // Outside group mode, a tap opens this group's images. Inside it, a tap toggles the
            // group's selection.
            if (!MediaGroupAdapter.this.imageSelector.isSelectionMode() && !MediaGroupAdapter.this.albumSelector.isSelectionMode() && !MediaGroupAdapter.this.coverGroupSelector.isSelectionMode()) {
                this.coverView.playClickAnimation();
                if (MediaGroupAdapter.this.activity instanceof SearchActivity) {
                    EventBus.getDefault().post(ClickEvent.create());
                }
                if (!MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                    AlbumImageActivity.start(MediaGroupAdapter.this.activity, this.group);
                    return;
                }
                int adapterPosition = getAdapterPosition();
                if (!(MediaGroupAdapter.this.recyclerView == null || adapterPosition < 0)) {
                    MediaGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                }
                // Reads the tapped row's own selected state, which refreshSelection keeps equal to
                // the selector's state.
                boolean z = !view.isSelected();
                MediaGroupAdapter.this.groupSelector.setSelected(this.group, z);
                MediaGroupAdapter.this.notifyCheckChanged();
            }
        }

        /**
         * Enters group selection mode only when no selector is active, and always consumes the
         * long press.
         */
        @Override
        public boolean onLongClick(View view) {
            this.coverView.playClickAnimation();
            if (!MediaGroupAdapter.this.imageSelector.isSelectionMode() && !MediaGroupAdapter.this.albumSelector.isSelectionMode() && !MediaGroupAdapter.this.coverGroupSelector.isSelectionMode() && !MediaGroupAdapter.this.groupSelector.isSelectionMode()) {
                MediaGroupAdapter.this.groupSelector.setSelectionMode(true);
                MediaGroupAdapter.this.groupSelector.setSelected(this.group, true);
                MediaGroupAdapter.this.notifyCheckChanged();
                final int adapterPosition = getAdapterPosition();
                if (!(MediaGroupAdapter.this.recyclerView == null || adapterPosition < 0)) {
                    MediaGroupAdapter.this.recyclerView.postDelayed(new Runnable() {
                        public void run() {
                            MediaGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                        }
                    }, (long) 500);
                }
            }
            return true;
        }
    }

    /**
     * Header row for one section. It shows the title and total count and toggles that section's
     * expanded flag.
     */
    private class HeaderHolder extends BaseViewHolder implements View.OnClickListener {
        TextView actionView;
        TextView countView;
        int type;
        TextView titleView;

        public HeaderHolder(View view, int i) {
            super(view);
            // The type is fixed at creation, because a holder is only reused for the same view
            // type.
            this.type = i;
            this.titleView = (TextView) view.findViewById(ResourceIds2.header_title);
            this.countView = (TextView) view.findViewById(ResourceIds2.header_count);
            // Any type other than image, cover-group or group gets the album title.
            if (i == MediaGroupAdapter.HEADER_IMAGE) {
                this.titleView.setText(ResourceIds3.title_images);
            } else if (i == MediaGroupAdapter.HEADER_COVER_GROUP) {
                this.titleView.setText(ResourceIds3.title_cover_groups);
            } else if (i == MediaGroupAdapter.HEADER_GROUP) {
                this.titleView.setText(ResourceIds3.title_groups);
            } else {
                this.titleView.setText(ResourceIds3.title_albums);
            }
            // Both the expand action and the header body use this listener; onClick tells them
            // apart by view id.
            this.actionView = (TextView) view.findViewById(ResourceIds2.header_expand);
            this.actionView.setOnClickListener(this);
            view.findViewById(ResourceIds2.header_layout).setOnClickListener(this);
        }

        /**
         * Brings the action label, count and action state in line with the current flags and
         * selection modes.
         */
        public void updateHeader() {
            // Picks this section's expanded flag, falling back to the album flag for any other
            // type.
            boolean expanded = this.type == MediaGroupAdapter.HEADER_IMAGE ? MediaGroupAdapter.this.imgExpanded : this.type == MediaGroupAdapter.HEADER_COVER_GROUP ? MediaGroupAdapter.this.coverGroupExpanded : this.type == MediaGroupAdapter.HEADER_GROUP ? MediaGroupAdapter.this.groupExpanded : MediaGroupAdapter.this.albumExpanded;
            this.actionView.setSelected(expanded);
            this.actionView.setText(expanded ? ResourceIds3.collapse : ResourceIds3.expand);
            if (this.type == MediaGroupAdapter.HEADER_IMAGE) {
                // The count is the size of the full source list, not of the shown prefix.
                this.countView.setText(MediaGroupAdapter.this.activity.getString(ResourceIds3.count_format, Integer.valueOf(MediaGroupAdapter.this.imgs.size())));
            } else if (this.type == MediaGroupAdapter.HEADER_COVER_GROUP) {
                this.countView.setText(MediaGroupAdapter.this.activity.getString(ResourceIds3.count_format, Integer.valueOf(MediaGroupAdapter.this.coverGroups.size())));
            } else if (this.type == MediaGroupAdapter.HEADER_GROUP) {
                this.countView.setText(MediaGroupAdapter.this.activity.getString(ResourceIds3.count_format, Integer.valueOf(MediaGroupAdapter.this.groups.size())));
            } else {
                this.countView.setText(MediaGroupAdapter.this.activity.getString(ResourceIds3.count_format, Integer.valueOf(MediaGroupAdapter.this.albums.size())));
            }
            // When the section already fits its collapsed limit, the action is made transparent
            // because expanding would show nothing new.
            if ((this.type == MediaGroupAdapter.HEADER_IMAGE && MediaGroupAdapter.this.imgs.size() <= GridSettings.getInstance().getColumnCount() * 3) || ((this.type == MediaGroupAdapter.HEADER_ALBUM && MediaGroupAdapter.this.albums.size() <= GridSettings.getInstance().getValidMode()) || ((this.type == MediaGroupAdapter.HEADER_COVER_GROUP && MediaGroupAdapter.this.coverGroups.size() <= GridSettings.getInstance().getValidMode()) || (this.type == MediaGroupAdapter.HEADER_GROUP && MediaGroupAdapter.this.groups.size() <= GridSettings.getInstance().getValidMode())))) {
                this.actionView.setAlpha(0.0f);
            } else if ((this.type == MediaGroupAdapter.HEADER_IMAGE && (MediaGroupAdapter.this.albumSelector.isSelectionMode() || MediaGroupAdapter.this.groupSelector.isSelectionMode() || MediaGroupAdapter.this.coverGroupSelector.isSelectionMode())) || ((this.type == MediaGroupAdapter.HEADER_ALBUM && (MediaGroupAdapter.this.imageSelector.isSelectionMode() || MediaGroupAdapter.this.coverGroupSelector.isSelectionMode() || MediaGroupAdapter.this.groupSelector.isSelectionMode())) || ((this.type == MediaGroupAdapter.HEADER_COVER_GROUP && (MediaGroupAdapter.this.imageSelector.isSelectionMode() || MediaGroupAdapter.this.albumSelector.isSelectionMode() || MediaGroupAdapter.this.groupSelector.isSelectionMode())) || (this.type == MediaGroupAdapter.HEADER_GROUP && (MediaGroupAdapter.this.albumSelector.isSelectionMode() || MediaGroupAdapter.this.coverGroupSelector.isSelectionMode() || MediaGroupAdapter.this.imageSelector.isSelectionMode()))))) {
                // While another section's selection mode is on, expanding is disabled and dimmed;
                // the section's own mode does not disable it.
                this.actionView.setEnabled(false);
                this.actionView.setAlpha(0.2f);
            } else {
                this.actionView.setEnabled(true);
                this.actionView.setAlpha(1.0f);
            }
        }

        @Override
        public void onClick(View view) {
            // A tap on the header body only hides the soft keyboard.
            if (view.getId() == ResourceIds2.header_layout) {
                KeyboardUtil.hideSoftInput(this.actionView, MediaGroupAdapter.this.activity);
                return;
            }
            // The action's selected state stands for expanded; it is flipped here and copied into
            // the matching adapter flag.
            boolean isSelected = this.actionView.isSelected();
            this.actionView.setSelected(!isSelected);
            this.actionView.setText(!isSelected ? ResourceIds3.collapse : ResourceIds3.expand);
            if (this.type == MediaGroupAdapter.HEADER_IMAGE) {
                MediaGroupAdapter.this.imgExpanded = !isSelected;
            } else if (this.type == MediaGroupAdapter.HEADER_COVER_GROUP) {
                MediaGroupAdapter.this.coverGroupExpanded = !isSelected;
            } else if (this.type == MediaGroupAdapter.HEADER_GROUP) {
                MediaGroupAdapter.this.groupExpanded = !isSelected;
            } else {
                MediaGroupAdapter.this.albumExpanded = !isSelected;
            }
            // A full rebuild and refresh are needed because changing one section's length moves
            // every later header position.
            MediaGroupAdapter.this.buildDisplayData();
            MediaGroupAdapter.this.notifyDataSetChanged();
        }
    }
}
