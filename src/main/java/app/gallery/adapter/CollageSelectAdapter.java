/*
 * Shows the entities of an ImageList as a RecyclerView grid of collage picks, each cell with a
 * delete button. Binding loads a cell's image through ImageLoader and recycling releases it, so
 * only attached holders hold loaded images. Deleting removes the entry from the shared ImageList
 * by the holder's current adapter position, so any refresh of the grid depends on that list.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds2;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.ScaleFeedbackListener;

import java.util.List;

import app.gallery.ImageList;
import app.image.ImageLoader;

public class CollageSelectAdapter extends RecyclerView.Adapter {
  private final CollageSelectActivity activity;
  private final ImageList collageData;
  /**
   * Read once from collageData in the constructor; item count and binding use this reference
   * rather than calling getEntities again.
   */
  private final List items;

  public CollageSelectAdapter(CollageSelectActivity activity, ImageList collageData) {
    this.activity = activity;
    this.collageData = collageData;
    this.items = collageData.getEntities();
  }

  @Override
  public int getItemCount() {
    // A null entity list gives an empty grid instead of a NullPointerException.
    return items == null ? 0 : items.size();
  }

  public void bindImage(CollageHolder holder, int position) {
    ImageLoader.loadImage(activity, (ImageEntity) items.get(position), holder.imageView);
  }

  @Override
  public CollageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new CollageHolder(LayoutInflater.from(activity).inflate(ResourceIdsLarge.collageItem, parent, false));
  }

  public void releaseHolder(CollageHolder holder) {
    // Releases the load bound to the recycled cell's ImageView so a reused cell does not keep the
    // previous picture.
    ImageLoader.clear(activity, holder.imageView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindImage((CollageHolder) holder, position);
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    releaseHolder((CollageHolder) holder);
  }

  class CollageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ScaleFeedbackListener {
    private final ImageView imageView;

    public CollageHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(ResourceIds2.collageImage);
      itemView.findViewById(ResourceIds2.collageDelete).setOnClickListener(this);
    }

    @Override
    public void onScaleUp() {
      AnimationSet animationSet = new AnimationSet(true);
      // Grows the cell to 110% around its centre, since both pivots are half of the view's own
      // size.
      ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
      AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.8f);
      animationSet.addAnimation(scaleAnimation);
      animationSet.addAnimation(alphaAnimation);
      animationSet.setDuration(200);
      // fillAfter keeps the pressed look after the 200 ms run until onScaleDown clears it.
      animationSet.setFillAfter(true);
      itemView.startAnimation(animationSet);
    }

    @Override
    public void onScaleDown() {
      itemView.clearAnimation();
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      // NO_POSITION is reported while the holder's item is already removed or a layout is pending;
      // returning avoids calling removeAt with -1.
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      collageData.removeAt(position);
    }
  }
}
