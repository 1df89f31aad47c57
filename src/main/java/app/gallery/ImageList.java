/*
 * Keeps an ordered list of images and reports its size to one listener after add, clear and
 * removeAt. move reorders without a report, since the size stays the same. getEntities hands out
 * the live list, so changes made through it reach no listener.
 */
package app.gallery;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 媒体列表管理类，维护实体集合并发出容量变化通知。
 */
public class ImageList {

    private final List entities = new ArrayList();
    private SizeListener listener;

    public interface SizeListener {
        void onSizeChanged(int size);
    }

    private void notifySizeChanged() {
        SizeListener l = this.listener;
        if (l != null) {
            l.onSizeChanged(entities.size());
        }
    }

    public void add(ImageEntity entity) {
        this.entities.add(entity);
        notifySizeChanged();
    }

    public boolean contains(ImageEntity entity) {
        return this.entities.contains(entity);
    }

    public void clear() {
        this.entities.clear();
        notifySizeChanged();
    }

    public List<ImageEntity> getEntities() {
        return entities;
    }

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

    public void removeAt(int i) {
        this.entities.remove(i);
        notifySizeChanged();
    }

    /**
     * Moves the item at from to position to by swapping neighbours one step at a time; move(1, 3)
     * turns [A, B, C, D] into [A, C, D, B]. Indices outside the list throw from Collections.swap.
     */
    public void move(int from, int to) {
        int i = from;
        if (i != 0 || to != 0) {
            if (i < to) {
                for (int j = i; j < to; j++) {
                    Collections.swap(this.entities, j, j + 1);
                }
                return;
            }
            for (int j2 = i; j2 > to; j2--) {
                Collections.swap(this.entities, j2, j2 - 1);
            }
        }
    }
}
