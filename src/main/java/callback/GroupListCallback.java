package callback;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter that tells the height of its rows by view type, so a scroller or decoration can
 * estimate offsets without laying rows out. The adapters answer under different names; each name
 * falls through to the next, so overriding any one of them is enough. Callers ask getItemHeight.
 */
public interface GroupListCallback {

    default int getItemHeight(RecyclerView recyclerView, int viewType) {
        return measureItemHeight(recyclerView, viewType);
    }

    default int measureItemHeight(RecyclerView recyclerView, int viewType) {
        return getItemSize(recyclerView, viewType);
    }

    default int getItemSize(RecyclerView recyclerView, int viewType) {
        return getSlideSize(recyclerView, viewType);
    }

    default int getSlideSize(RecyclerView recyclerView, int viewType) {
        return getSectionHeaderHeight(recyclerView, viewType);
    }

    default int getSectionHeaderHeight(RecyclerView recyclerView, int viewType) {
        return getHeaderHeight(recyclerView, viewType);
    }

    /**
     * An adapter that overrides none of the names has rows of no known height.
     */
    default int getHeaderHeight(RecyclerView recyclerView, int viewType) {
        return 0;
    }
}
