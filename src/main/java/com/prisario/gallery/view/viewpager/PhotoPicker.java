/*
 * The first setImages call builds one black ViewPager2 over the activity's content view; later
 * calls reuse it and only refresh its adapter. The adapter and getCurrentImage both read the
 * images list, which setImages refills. hide and isShowing only set and test the pager's
 * visibility.
 */
package com.prisario.gallery.view.viewpager;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;

/**
 * A full-screen pager over the activity that shows the given photos one at a time, so one can be
 * looked at before it is picked. Each page change tells the activity (onImageChanged) which photo
 * is shown.
 */
public class PhotoPicker {
    private final BaseActivity activity;
    /**
     * Refilled in place, so the adapter that is created once always reads the current photos.
     */
    private final List<ImageEntity> images = new ArrayList<>();
    private ViewPager2 pager;

    public PhotoPicker(BaseActivity activity) {
        this.activity = activity;
    }

    /** Shows the photos, starting at index. */
    public void setImages(List<ImageEntity> list, int index) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        if (pager == null) {
            pager = new ViewPager2(activity);
            pager.setBackgroundColor(Color.BLACK);
            pager.setAdapter(new PageAdapter());
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    ImageEntity image = getCurrentImage();
                    if (image != null) {
                        activity.onImageChanged(image);
                    }
                }
            });
            ViewGroup content = activity.findViewById(android.R.id.content);
            // -1 is MATCH_PARENT, so the pager covers the whole content area.
            content.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        } else {
            // The existing pager must be told that the list changed, or its recycled pages would
            // keep showing the old photos.
            pager.getAdapter().notifyDataSetChanged();
        }
        // Clamps index into range. With 5 photos, an index of 9 becomes 4; with an empty list, min
        // gives -1 and max lifts it to 0.
        pager.setCurrentItem(Math.max(0, Math.min(index, images.size() - 1)), false);
        pager.setVisibility(ViewGroup.VISIBLE);
        // Raises the pager above any views added to the content area since it was attached.
        pager.bringToFront();
    }

    public boolean isShowing() {
        return pager != null && pager.getVisibility() == ViewGroup.VISIBLE;
    }

    public void hide() {
        if (pager != null) {
            pager.setVisibility(ViewGroup.GONE);
        }
    }

    /** The photo on screen, or null when there is none. */
    public ImageEntity getCurrentImage() {
        if (pager == null) {
            return null;
        }
        int index = pager.getCurrentItem();
        // The range check returns null when the list is empty or shorter than the pager's index.
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // ViewPager2 requires each page to fill the pager, so both sides are -1.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageLoader.loadPhoto(activity, images.get(position), (ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
