/*
 * Lists the listener's top entries followed by its bottom entries as the popup's items, and sends
 * each click to the listener's onMenuClick.
 */
package menu;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview's "more" popup: the listener's top entries followed by its bottom entries.
 */
public class ShareMenuPopup extends DismissCallback {
    private final BottomMenu.MenuListener menuListener;

    public ShareMenuPopup(Activity activity, BottomMenu.MenuListener menuListener) {
        super(activity, menuListener::onMenuClick);
        this.menuListener = menuListener;
    }

    @Override
    protected List<MenuItem2> getItems() {
        // A fresh list is built on each call. A null top or bottom list adds nothing, so if both
        // are null the popup is empty.
        List<MenuItem2> items = new ArrayList<>();
        List top = menuListener.getTopMenus();
        if (top != null) {
            items.addAll(top);
        }
        List bottom = menuListener.getBottomMenus();
        if (bottom != null) {
            items.addAll(bottom);
        }
        return items;
    }
}
