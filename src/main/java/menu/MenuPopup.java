package menu;

import android.app.Activity;

import java.util.List;

/**
 * A submenu of the preview's "more" popup. Type 1 is "open with": the ways the image can be
 * turned, cropped or set as; a choice goes to the listener like any other entry.
 */
public class MenuPopup extends DismissCallback {
    public static final int TYPE_OPEN_WITH = 1;

    private final int type;

    public MenuPopup(Activity activity, int type, BottomMenu.MenuListener menuListener) {
        super(activity, menuListener::onMenuClick);
        this.type = type;
    }

    @Override
    protected List<MenuItem2> getItems() {
        return MenuItems.createOpenWithMenus(type);
    }
}
