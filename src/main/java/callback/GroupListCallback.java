package callback;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter that tells the height of its rows by view type, so a scroller or decoration can
 * estimate offsets without laying rows out.
 */
public interface GroupListCallback {

    int getItemHeight(RecyclerView recyclerView, int viewType);
}
