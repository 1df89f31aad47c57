/*
 * Supplies four menu entries to the DismissCallback base, which takes the click listener, and
 * passes a dismiss runnable through to it.
 */
package ia;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import app.resources.R;
import menu.DismissCallback;
import menu.MenuItem2;

/**
 * The player overlay's context menu on the playing video: share, shuffle, hide, delete.
 */
public class OverlayMenu extends DismissCallback {

    public OverlayMenu(Activity activity, MenuClickListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<MenuItem2> getItems() {
        // A new fixed-size list on each call, in the order share, shuffle, hide, delete;
        // Arrays.asList rejects adding or removing items.
        return Arrays.asList(MenuItem2.create(R.string.video_context_menu_share), MenuItem2.create(R.string.video_context_menu_shuffle),
                MenuItem2.create(R.string.video_context_menu_hide), MenuItem2.create(R.string.delete));
    }

    public void setOnDismissCallback(Runnable callback) {
        setOnDismissListener(callback);
    }
}
