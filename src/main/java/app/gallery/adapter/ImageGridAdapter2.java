/*
 * Base adapter for a grid backed by one flat items list, where each BaseImageEntity is either a
 * section row or a media entry, optionally preceded by header rows counted by getHeaderCount (0 by
 * default). It maps positions to view types and routes creation and binding to header, section and
 * item paths that subclasses implement. When the list uses a GridLayoutManager, it sets span sizes
 * so sections fill a row. Positions handed to bindSection and bindItem are already shifted by the
 * header count.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.ImageItemProvider;
import com.prisario.gallery.view.recyclerview.ItemDragListener;

import java.util.ArrayList;
import java.util.List;

import app.gallery.GridSettings;

public abstract class ImageGridAdapter2 extends RecyclerView.Adapter implements ImageItemProvider, ItemDragListener, callback.GroupListCallback {
    protected final List items = new ArrayList<>();

    /**
     * Returns null. A subclass whose getHeaderCount is above 0 must override this to supply header
     * holders.
     */
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int type) {
        return null;
    }

    @Override
    public boolean isSectionPosition(int p) {
        return isSectionType(getItemViewType(p));
    }

    @Override
    public int getItemCount() {
        return items.size() + getHeaderCount();
    }

    // 19491001: header rows, 1: section rows, 2: image rows
    @Override
    public int getItemViewType(int p) {
        if (isHeaderPosition(p)) {
            return 19491001;
        }
        // A null entry, an index outside items or a failed cast all count as section type 1.
        try {
            BaseImageEntity item = (BaseImageEntity) items.get(p - getHeaderCount());
            return item != null && !item.isSection() ? 2 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public String getHeaderText(int p) {
        // Returns an empty string for header positions, out-of-range positions, a missing title or
        // any exception.
        if (isHeaderPosition(p) || p < 0 || p >= items.size()) {
            return "";
        }
        try {
            String section = ((BaseImageEntity) items.get(p - getHeaderCount())).getSectionTitle();
            return TextUtils.isEmpty(section) ? "" : section;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the rows a section needs, ceil(sectionSize / columns): 10 entries at 4 columns give
     * ceil(2.5) = 3. Returns -1 when the position is outside items, the size is 0 or less, or the
     * entry cannot be read.
     */
    @Override
    public int getRowCount(int p) {
        int i = p - getHeaderCount();
        if (i >= 0 && i < items.size()) {
            try {
                int g = ((BaseImageEntity) items.get(i)).getSectionSize();
                if (g > 0) {
                    return (int) Math.ceil(g * 1.0f / getColumnCount());
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    public abstract RecyclerView.ViewHolder createSectionHolder(ViewGroup viewGroup, int i);

    public abstract void bindItem(RecyclerView.ViewHolder holder, int i, List<Object> list);

    public abstract void bindSection(RecyclerView.ViewHolder holder, int i, List<Object> list);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i);

    /**
     * Builds a new list of the non-section entries in order. If a cast fails, it returns the
     * entries gathered up to that point.
     */
    public List getImages() {
        List images = new ArrayList<>();
        try {
            for (BaseImageEntity item : (List<BaseImageEntity>) items) {
                if (!item.isSection()) {
                    images.add((ImageEntity) item);
                }
            }
        } catch (Exception e) {
        }
        return images;
    }

    public int countImages() {
        int count = 0;
        try {
            for (BaseImageEntity item : (List<BaseImageEntity>) items) {
                if (!item.isSection()) {
                    count++;
                }
            }
        } catch (Exception e) {
        }
        return count;
    }

    protected int getColumnCount() {
        return GridSettings.getInstance().getColumnCount();
    }

    /**
     * Index within items, which equals the adapter position only when getHeaderCount is 0; -1 if
     * the entry is absent.
     */
    public int indexOfImage(ImageEntity image) {
        return items.indexOf(image);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        // With headers, the span count is multiplied by the header count. Example: spanCount 4 and
        // 2 headers give 8 spans, so each header takes 4, each section 8 and each media cell 8/4 =
        // 2, keeping four media cells per row. Without headers, sections fill the row and media
        // cells take 1. i keeps the attach-time count, while getSpanCount is read on each lookup.
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            int spanCount = glm.getSpanCount();
            if (getHeaderCount() > 0) {
                glm.setSpanCount(getHeaderCount() * spanCount);
            }
            final GridLayoutManager gridLayoutManager = glm;
            final int i = spanCount;
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (ImageGridAdapter2.this.isHeaderPosition(position)) {
                        return gridLayoutManager.getSpanCount() / ImageGridAdapter2.this.getHeaderCount();
                    }
                    if (ImageGridAdapter2.this.isSectionPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (ImageGridAdapter2.this.getHeaderCount() > 0) {
                        return gridLayoutManager.getSpanCount() / i;
                    }
                    return 1;
                }
            });
        }
    }

    protected int getHeaderCount() {
        return 0;
    }

    /**
     * Counts non-section entries whose isImage() is true, stopping early if a cast fails.
     */
    public int countLocked() {
        int count = 0;
        try {
            for (BaseImageEntity item : (List<BaseImageEntity>) items) {
                if (!(item.isSection() || !((ImageEntity) item).isImage())) {
                    count++;
                }
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Counts non-section entries whose isImage() is false, stopping early if a cast fails.
     */
    public int countUnlocked() {
        int count = 0;
        try {
            for (BaseImageEntity item : (List<BaseImageEntity>) items) {
                if (!(item.isSection() || ((ImageEntity) item).isImage())) {
                    count++;
                }
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Always false while getHeaderCount returns its default of 0.
     */
    protected boolean isHeaderPosition(int p) {
        return p < getHeaderCount();
    }

    protected boolean isHeaderViewType(int type) {
        return type == 19491001;
    }

    public boolean isSectionType(int type) {
        return type == 1;
    }

    protected void bindHeader(RecyclerView.ViewHolder h, int p, List payloads) {
    }

    /**
     * Passes a fresh empty payload list, so subclasses take their full-bind path.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {
        if (isHeaderPosition(p)) {
            bindHeader(h, p, null);
        }
        if (isSectionPosition(p)) {
            bindSection(h, p - getHeaderCount(), new ArrayList());
        } else {
            bindItem(h, p - getHeaderCount(), new ArrayList());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int p, List payloads) {
        if (isHeaderPosition(p)) {
            bindHeader(h, p, payloads);
        }
        if (isSectionPosition(p)) {
            bindSection(h, p - getHeaderCount(), payloads);
        } else {
            bindItem(h, p - getHeaderCount(), payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (isHeaderViewType(type)) {
            return createHeaderViewHolder(parent, type);
        }
        if (isSectionType(type)) {
            return createSectionHolder(parent, type);
        }
        return createItemViewHolder(parent, type);
    }

    /**
     * Notifies every position with the "check" payload, so subclasses refresh selection marks
     * without a full rebind.
     */
    public void refreshChecked() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }
}
