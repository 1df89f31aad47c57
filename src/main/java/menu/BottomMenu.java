package menu;

import android.view.View;

import java.util.List;

/**
 * The menus of the full-screen preview: the screen supplies the entries and is told which one was
 * chosen.
 */
public final class BottomMenu {

    private BottomMenu() {
    }

    public interface MenuListener {

        void onMenuClick(MenuItem2 item, View anchor);

        /**
         * Entries shown for every item.
         */
        List getTopMenus();

        /**
         * Entries that depend on the item shown.
         */
        List getBottomMenus();
    }
}
