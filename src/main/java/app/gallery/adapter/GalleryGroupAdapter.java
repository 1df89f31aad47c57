/*
 * Drives a sectioned gallery grid: an optional album block (a title row at position 0, then one
 * row per GroupEntity) followed by the items list, where group-header entries become section rows
 * and the rest become image cells. Albums are selected through selectionManager and images through
 * selectModeManager; a long press on either kind switches both managers into selection mode. Drag
 * selection runs through SlidingSelectLayout callbacks: onSlideStart records the anchor position
 * and the state to apply, then each onSlideSelect applies it across the dragged range. Positions
 * are shifted by groups.size() + 1 whenever groups is non-empty, and every method that maps
 * adapter positions to list indexes uses that offset.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.FileUtil;
import app.common.MediaPathUtils;
import app.common.ToastUtils;
import app.common.ViewUtils;
import app.gallery.GridSettings;
import app.gallery.SelectionManager2;
import app.gallery.SelectionManager;
import app.image.ImageLoader;
import app.gallery.widget.ImageItemView;
import util.FileUtils;
import app.resources.R;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.HeaderDecorationProvider;
import com.prisario.gallery.view.recyclerview.ItemDragListener;
import com.prisario.gallery.view.recyclerview.ScaleFeedbackListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class GalleryGroupAdapter extends SelectableGridAdapter
    implements ItemDragListener, HeaderDecorationProvider, SlidingSelectLayout.SlidingSelectListener {
  /**
   * Album cell: shows the cover, name and count, shows a check mark only in album selection mode,
   * and handles tap, long press and scale feedback.
   */
  private class AlbumHolder extends BaseGroupAdapter.AlbumBaseHolder
      implements View.OnClickListener, View.OnLongClickListener, ScaleFeedbackListener {

    GroupEntity group;
    ColorImageView checkView;
    ClickAnimImageView coverView;
    TextView nameView, countView;

    AlbumHolder(View view) {
      super(view);
      checkView = itemView.findViewById(ResourceIds2.albumCheck);
      checkView.setLinkedView(itemView.findViewById(ResourceIds2.albumCheckFrame));
      coverView = itemView.findViewById(ResourceIds2.albumCover);
      nameView = itemView.findViewById(ResourceIds2.albumName);
      countView = itemView.findViewById(ResourceIds2.albumCount);
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }

    @Override
    public void onScaleDown() {
      animateScale(false);
    }

    @Override
    public void onScaleUp() {
      animateScale(true);
    }

    /**
     * group is stored before updateCheckState runs because that call reads it to look up the
     * selection.
     */
    public void bindAlbum(GroupEntity group) {
      ImageLoader.loadGroupCover(activity, group, coverView);
      countView.setText(activity.getString(ResourceIds3.itemCountFormat, group.getCount()));
      nameView.setText(group.getBucketName());
      this.group = group;
      updateCheckState();
    }

    void updateCheckState() {
      if (selectionManager.isSelectionMode()) {
        checkView.setVisibility(View.VISIBLE);
        boolean selected = selectionManager.isSelected(group);
        checkView.setSelected(selected);
      } else {
        checkView.setVisibility(View.GONE);
      }
    }

    /**
     * Pressed cells scale to 105% over 100 ms; release animates back to 100%.
     */
    public void animateScale(boolean pressed) {
      float scale = pressed ? 1.05f : 1.0f;
      itemView.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
    }

    @Override
    public void onClick(View v) {
      coverView.playClickAnim();
      if (selectionManager.isSelectionMode()) {
        int position = getAdapterPosition();
        if (recyclerView != null && position >= 0) {
          recyclerView.smoothScrollToPosition(position);
        }
        // The new state is the inverse of what the check view shows now, so each tap toggles the
        // album.
        boolean select = !checkView.isSelected();
        selectionManager.setSelected(group, select);
        refreshChecked();
      } else {
        AlbumPrivacyActivity.start(activity, group);
      }
    }

    @Override
    public boolean onLongClick(View v) {
      coverView.playClickAnim();
      // Drag is started only when no item animation is running, so a drag does not begin on a row
      // that is still moving.
      if (!recyclerView.getItemAnimator().isRunning()) {
        dragListener.startDrag(this);
      }
      // Only the first long press enters selection mode: both managers are switched on, this album
      // is selected, and the list scrolls to it after 500 ms; later long presses only start a
      // drag.
      if (!selectionManager.isSelectionMode()) {
        selectionManager.setSelectionMode(true);
        if (!selectModeManager.isSelectionMode()) {
          selectModeManager.setSelectionMode(true);
        }
        selectionManager.setSelected(group, true);
        refreshChecked();
        int position = getAdapterPosition();
        if (recyclerView != null && position >= 0) {
          recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
        }
      }
      // Returning true consumes the long press so the click handler does not also run.
      return true;
    }
  }

  static class HeaderHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    View divider;

    HeaderHolder(View view) {
      super(view);
      titleView = view.findViewById(ResourceIds2.headerTitle);
      divider = view.findViewById(ResourceIds2.divider);
    }
  }

  /**
   * Header row of one image section; its check view selects or clears every image in that section
   * together.
   */
  private class ImageGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    int position;
    ImageGroupEntity group;
    View divider;
    TextView nameView;
    ColorImageView checkView;

    ImageGroupHolder(View v) {
      super(v);
      divider = itemView.findViewById(ResourceIds2.divider);
      nameView = itemView.findViewById(ResourceIds2.groupName);
      checkView = itemView.findViewById(ResourceIds2.groupCheck);
      checkView.setLinkedView(itemView.findViewById(ResourceIds2.groupCheckFrame));
      checkView.setOnClickListener(this);
    }

    void bindGroup(ImageGroupEntity group, int position) {
      // position is the index in items, so the divider shows only on the first item row and only
      // when the album block sits above it.
      divider.setVisibility(!groups.isEmpty() && position == 0 ? View.VISIBLE : View.GONE);
      this.group = group;
      this.position = position;
      nameView.setText(group.getTitle());
      updateCheckState();
    }

    void updateCheckState() {
      if (selectModeManager.isSelectionMode()) {
        checkView.setVisibility(View.VISIBLE);
        // The check is shown as selected only when every image of the section is selected.
        checkView.setSelected(selectModeManager.containsAllSelected(group.getImages()));
      } else {
        checkView.setVisibility(View.GONE);
      }
    }

    @Override
    public void onClick(View v) {
      // Toggles from the clicked view's own state and applies it to all images of the section at
      // once.
      boolean select = !v.isSelected();
      selectModeManager.setItemsSelected(group.getImages(), select);
      v.setSelected(select);
      refreshChecked();
    }
  }

  /**
   * Single image cell backed by an ImageItemView, which is the holder's whole item view.
   */
  private class ImageHolder extends RecyclerView.ViewHolder implements ImageItemView.ImageItemListener {

    ImageEntity entity;
    ImageItemView thumbnail;

    ImageHolder(View view) {
      super(view);
      thumbnail = (ImageItemView) this.itemView;
      thumbnail.setListener(this);
    }

    @Override
    public void onItemLongClick(boolean checked) {
      thumbnail.playClickAnim();
      // slidingLayout is used without a null check, so bindSlidingLayout must have been called
      // before an image can be long-pressed.
      slidingLayout.setSelecting(true);
      if (!selectModeManager.isSelectionMode()) {
        selectModeManager.setSelectionMode(true);
        if (!selectionManager.isSelectionMode()) {
          selectionManager.setSelectionMode(true);
        }
        // Marks that the anchor was selected by this long press, so onSlideSelect skips it instead
        // of toggling it back.
        fromLongPress = true;
        selectModeManager.setSelected(entity, true);
        refreshChecked();
        int position = getAdapterPosition();
        if (recyclerView != null && position >= 0) {
          recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
        }
      } else {
        setChecked(!thumbnail.isSelected());
      }
    }

    @Override
    public void onItemClick(boolean checked) {
      // In selection mode a tap on an unchecked callback toggles the image; otherwise the tap
      // opens the preview.
      if (selectModeManager.isSelectionMode() && !checked) {
        thumbnail.playClickAnim();
        int position = getAdapterPosition();
        if (recyclerView != null && position >= 0) {
          recyclerView.smoothScrollToPosition(position);
        }
        setChecked(!thumbnail.isSelected());
      } else {
        List<ImageEntity> list = getImages();
        // In selection mode the preview receives selectModeManager; outside it, the preview opens
        // only when the path is non-empty and the file exists, else a toast reports the file as
        // unavailable.
        if (selectModeManager.isSelectionMode()) {
          ((BasePreviewActivity) activity).showPreviewWithSource(list, list.indexOf(entity), selectModeManager);
        } else {
          if (!TextUtils.isEmpty(entity.getPath()) && FileUtils.exists(entity.getPath())) {
            ((BasePreviewActivity) activity).showPreview(list, list.indexOf(entity), null);
          } else {
            ToastUtils.showBottomToastRes(activity, ResourceIds3.fileUnavailable);
          }
        }
      }
    }

    void bindImage(ImageEntity entity) {
      this.entity = entity;
      ImageLoader.loadImage(activity, entity, thumbnail);
      if (!entity.isImage()) {
        thumbnail.setDurationText(MediaPathUtils.formatDuration(entity.getDuration()));
        // Duration text is shown for non-image entities only when the grid has fewer than 5
        // columns.
        thumbnail.setDurationVisible(GridSettings.getInstance().getColumnCount() < 5);
      } else {
        thumbnail.setDurationText("");
      }
      thumbnail.setFavorite(entity.isFavorite());
      thumbnail.setGif(FileUtil.isGifEntity(entity));
      updateCheckState();
    }

    void setChecked(boolean check) {
      selectModeManager.setSelected(entity, check);
      thumbnail.setSelected(check);
      // Notifies a position found by subtracting the entity's group index plus one from this
      // cell's adapter position, with the "check" payload so the bind methods only refresh check
      // state there.
      int position = getAdapterPosition() - entity.getGroupIndex() - 1;
      notifyItemChanged(position, "check");
    }

    void updateCheckState() {
      if (selectModeManager.isSelectionMode()) {
        thumbnail.setCheckable(true);
        boolean check = selectModeManager.isSelected(entity);
        thumbnail.setSelected(check);
      } else {
        thumbnail.setCheckable(false);
        thumbnail.setSelected(false);
      }
    }
  }

  private SlidingSelectLayout slidingLayout;

  /**
   * Each adapter creates its own pair of selection managers, so selection state is not shared
   * between adapters.
   */
  public GalleryGroupAdapter(BaseActivity activity) {
    this.activity = activity;
    this.inflater = activity.getLayoutInflater();
    selectModeManager = new SelectionManager2();
    selectionManager = new SelectionManager();
  }

  @Override
  public RecyclerView.ViewHolder createSectionHolder(ViewGroup parent, int viewType) {
    // Type 2 is the album block title; every other section type gets an image-group header.
    if (viewType == 2) {
      return new HeaderHolder(inflater.inflate(ResourceIdsLarge.sectionHeader, parent, false));
    }
    return new ImageGroupHolder(inflater.inflate(ResourceIdsLarge.imageGroupHeader, parent, false));
  }

  /**
   * A null layout is ignored and keeps any layout bound earlier.
   */
  public void bindSlidingLayout(SlidingSelectLayout layout) {
    if (layout != null) {
      this.slidingLayout = layout;
      layout.setSelectListener(this);
      selectModeManager.setSlidingLayout(layout);
    }
  }

  /**
   * Replaces both lists, then drops any selection that no longer matches an entry in the new data
   * before a full refresh.
   */
  public void setEntries(List groupEntities, List items) {
    this.groups.clear();
    this.groups.addAll(groupEntities);
    this.items.clear();
    this.items.addAll(items);
    if (selectModeManager.isSelectionMode()) {
      selectModeManager.retainSelected(getImages());
    }
    if (selectionManager.isSelectionMode()) {
      selectionManager.retainSelected(groupEntities);
    }
    notifyDataSetChanged();
  }

  @Override
  public void onSlideSelect(int startPosition, int endPosition) {
    if (selectModeManager.isSelectionMode()) {
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      if (layoutManager == null) return;
      int start = Math.min(startPosition, endPosition);
      int end = Math.max(startPosition, endPosition);

      boolean select = false;
      for (int i = start; i <= end; i++) {
        // Items on the far side of the anchor get the opposite state
        if (i < lastPosition && startPosition < endPosition) {
          select = !pendingSelectState;
        } else if (i > lastPosition && startPosition > endPosition) {
          select = !pendingSelectState;
        } else {
          select = pendingSelectState;
        }
        // The long-pressed anchor was already selected in onItemLongClick, so toggling it here
        // would undo that.
        if (fromLongPress && i == lastPosition) continue;
        // Only positions with an attached view are changed; rows scrolled off screen inside the
        // range keep their state.
        View childView = layoutManager.findViewByPosition(i);
        if (childView != null) {
          RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childView);
          if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).setChecked(select);
          }
        }
      }

      // After the loop, the state last computed in it is applied again to endPosition.
      View childView = layoutManager.findViewByPosition(endPosition);
      if (childView != null) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childView);
        if (holder instanceof ImageHolder) {
          ((ImageHolder) holder).setChecked(select);
        }
      }
    }
  }

  @Override
  public void onSlideEnd() {

  }

  @Override
  public void onSlideStart(int position) {
    // Each drag starts fresh: the anchor is recorded and the state to apply is the inverse of the
    // anchor's current check, so dragging from a checked image clears and from an unchecked one
    // selects.
    fromLongPress = false;
    this.lastPosition = position;
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager == null) return;
    View childView = layoutManager.findViewByPosition(position);
    if (childView != null) {
      RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childView);
      if (holder instanceof ImageHolder) {
        pendingSelectState = !((ImageHolder) holder).thumbnail.isSelected();
      }
    }
  }

  @Override
  public boolean isFullSpanPosition(int position) {
    // Section rows of types 2 and 3 span the full grid width.
    return getItemViewType(position) == 3 || getItemViewType(position) == 2;
  }

  @Override
  public int getItemCount() {
    // Example: 3 albums and 10 items give (3 + 1) + 10 = 14 rows, the extra one being the album
    // block title.
    int length = 0;
    if (!groups.isEmpty()) {
      length += groups.size() + 1;
    }
    if (!items.isEmpty()) {
      length += items.size();
    }
    return length;
  }

  @Override
  public int getItemViewType(int position) {
    // Example with 3 albums: position 0 is type 2, positions 1 to 3 are type 1, and position 4
    // maps to items[0], which is type 3 if it is a group header and 4 otherwise.
    int total = 0;
    if (!groups.isEmpty()) {
      if (position == 0) {
        return 2;
      } else if (position <= groups.size()) {
        return 1;
      }
      total += groups.size() + 1;
    }
    int itemPosition = position - total;
    BaseImageEntity item = (BaseImageEntity) items.get(itemPosition);
    if (item.isGroupHeader()) {
      return 3;
    }
    return 4;
  }

  @Override
  public int getItemHeight(RecyclerView parent, int position) {
    // Section rows take the header dimension plus the top and bottom decoration of the first
    // attached child, or no decoration when nothing is attached.
    if (isSectionType(position)) {
      if (position == 2 && items.isEmpty()) {
        return 0;
      }
      int totalVerticalSpace = 0;
      if (parent.getChildCount() > 0) {
        View sampleChild = parent.getChildAt(0);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (sampleChild != null && lm != null) {
          totalVerticalSpace = lm.getTopDecorationHeight(sampleChild) +
              lm.getBottomDecorationHeight(sampleChild);
        }
      }
      return (int) (activity.getResources().getDimension(R.dimen.sectionHeaderHeight) + totalVerticalSpace);
    } else if (position == 1) {
      // Album rows are a square cell (width / getValidMode) plus the height of an album item
      // measured without size limits.
      View itemView = inflater.inflate(ResourceIdsLarge.albumItem, null);
      itemView.measure(
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
      );
      return parent.getWidth() / GridSettings.getInstance().getValidMode() + itemView.getMeasuredHeight();

    }
    // Image cells are square: a 1080 px wide list with 4 columns gives 270.
    return parent.getWidth() / GridSettings.getInstance().getColumnCount();
  }

  @Override
  public String getHeaderText(int position) {
    // Any position in the album block, including its title row, uses the album section title.
    if (!groups.isEmpty() && position <= groups.size()) {
      return activity.getResources().getString(ResourceIds3.groupSectionTitle);
    }
    int loc = 0;
    if (!groups.isEmpty()) {
      loc = groups.size() + 1;
    }
    int itemPosition = position - loc;
    if (itemPosition >= 0 && itemPosition < items.size()) {
      String bucketName = ((BaseImageEntity) items.get(itemPosition)).getTitle();
      if (TextUtils.isEmpty(bucketName)) {
        return "";
      }
      return bucketName;
    }

    return "";
  }

  @Override
  public void onDragEnd(int position) {

  }

  @Override
  public int getRowCount(int position) {
    // Item positions use the section's image count: 10 images in 4 columns give ceil(2.5) = 3
    // rows, and a count of 0 or less gives -1, as does a position outside items.
    if (groups.isEmpty() || position > groups.size()) {
      int groupCount = 0;
      if (!groups.isEmpty()) {
        groupCount = groups.size() + 1;
      }
      int itemPosition = position - groupCount;
      if (itemPosition >= 0 && itemPosition < items.size()) {
        int count = ((BaseImageEntity) items.get(itemPosition)).getImageCount();
        return count <= 0 ? -1 : (int) Math.ceil(1.0f * count / GridSettings.getInstance().getColumnCount());
      }
      return -1;
    }
    // Album positions use the album count over getValidMode, for example 5 albums in 2 columns
    // give 3 rows.
    int count = groups.size();
    return (int) Math.ceil(1.0f * count / GridSettings.getInstance().getValidMode());
  }

  @Override
  public List<ImageEntity> getImages() {
    // Group headers are skipped, so the returned list keeps item order but its indexes are not
    // adapter positions.
    List<ImageEntity> images = new ArrayList<>();
    for (Object obj : items) {
      BaseImageEntity image = (BaseImageEntity) obj;
      if (!image.isGroupHeader()) {
        images.add((ImageEntity) obj);
      }
    }
    return images;
  }

  @Override
  public int indexOfImage(ImageEntity selected) {
    // Returns the adapter position, starting after the album block; with 3 albums the first item
    // is at 4, and -1 means not found.
    int location = 0;
    if (!groups.isEmpty()) {
      location = groups.size() + 1;
    }
    for (Object obj : items) {
      BaseImageEntity image = (BaseImageEntity) obj;
      if (!image.isGroupHeader() && selected.equals(obj)) {
        return location;
      }
      location++;
    }
    return -1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (isSectionType(viewType)) {
      return createSectionHolder(parent, viewType);
    }
    return createItemViewHolder(parent, viewType);
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    if (holder instanceof AlbumHolder) {
      AlbumHolder albumHolder = (AlbumHolder) holder;
      ImageLoader.clear(activity, albumHolder.coverView);
    } else if (holder instanceof ImageHolder) {
      ImageHolder imageHolder = (ImageHolder) holder;
      ImageLoader.clear(activity, imageHolder.thumbnail);
    }
  }

  @Override
  public void bindItem(RecyclerView.ViewHolder holder, int position, List payloads) {
    if (holder instanceof AlbumHolder) {
      AlbumHolder albumHolder = (AlbumHolder) holder;
      // Shifts past the album block title at 0, so position 1 binds groups[0].
      position--;
      // A non-empty payload, such as "check", only refreshes check state and skips reloading the
      // cover or thumbnail.
      if (payloads != null && !payloads.isEmpty()) {
        albumHolder.updateCheckState();
      } else {
        albumHolder.bindAlbum((GroupEntity) groups.get(position));
      }
    } else if (holder instanceof ImageHolder) {
      ImageHolder imageHolder = (ImageHolder) holder;
      if (!groups.isEmpty()) {
        position -= groups.size() + 1;
      }
      if (payloads != null && !payloads.isEmpty()) {
        imageHolder.updateCheckState();
      } else {
        imageHolder.bindImage((ImageEntity) items.get(position));
      }
    }
  }

  @Override
  public void bindSection(RecyclerView.ViewHolder holder, int position, List payloads) {
    if (!groups.isEmpty() && position == 0) {
      HeaderHolder headerHolder = (HeaderHolder) holder;
      headerHolder.titleView.setText(ResourceIds3.groupSectionTitle);
      // The album title row is hidden unless both albums and items exist.
      ViewUtils.setVisibility(headerHolder.itemView, groups.isEmpty() || items.isEmpty() ? View.GONE : View.VISIBLE);
    } else {
      ImageGroupHolder groupHolder = (ImageGroupHolder) holder;
      if (payloads != null && !payloads.isEmpty()) {
        groupHolder.updateCheckState();
      } else {
        if (!groups.isEmpty()) {
          position -= groups.size() + 1;
        }
        groupHolder.bindGroup((ImageGroupEntity) items.get(position), position);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    // Type 1 inflates an album cell; every other item type gets an ImageItemView built in code.
    if (viewType == 1) {
      return new AlbumHolder(inflater.inflate(ResourceIdsLarge.albumItem, parent, false));
    }
    return new ImageHolder(new ImageItemView(parent.getContext()));
  }
}
