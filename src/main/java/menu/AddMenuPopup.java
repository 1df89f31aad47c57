package menu;

import android.app.Activity;

import java.util.List;

/**
 * A submenu of the "more" menu. Type 1 holds what can be done with the shown picture: the host
 * activity's getSelectedGroups(). Other types have none.
 */
public class AddMenuPopup extends DismissCallback {
    public static final int TYPE_ITEM_ACTIONS = 1;

    private final int type;

    public AddMenuPopup(Activity activity, int type, MenuClickListener listener) {
        super(activity, listener);
        this.type = type;
    }

    @Override
    protected List<MenuItem2> getItems() {
        if (type == TYPE_ITEM_ACTIONS) {
            return ((com.prisario.gallery.base.BaseActivity) activity).getSelectedGroups();
        }
        return null;
    }
}
