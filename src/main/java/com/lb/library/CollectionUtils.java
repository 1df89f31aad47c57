package com.lb.library;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe helpers for lists and collections.
 */
public class CollectionUtils {

    /**
     * Decides whether an element is taken by {@link #removeIf(List, Filter)}.
     */
    public interface Filter {
        boolean accept(Object obj);
    }

    private CollectionUtils() {
    }

    /**
     * Number of elements, 0 for null.
     */
    public static int size(Collection collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Removes every element the filter accepts. A null list or filter removes nothing.
     *
     * @return true when at least one element was removed
     */
    public static boolean removeIf(List list, Filter filter) {
        if (list == null || filter == null) {
            return false;
        }
        boolean removed = false;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (filter.accept(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
