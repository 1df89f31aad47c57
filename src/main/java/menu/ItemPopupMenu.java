package menu;

import android.app.Activity;

import java.util.List;

/**
 * The menu of the selection: the host activity's getHiddenList().
 */
public class ItemPopupMenu extends DismissCallback {

    public ItemPopupMenu(Activity activity, MenuClickListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<MenuItem2> getItems() {
        return ((com.prisario.gallery.base.BaseActivity) activity).getHiddenList();
    }
}
