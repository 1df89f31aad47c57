package menu;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds3;

/**
 * Entries of the "more" popup for one selected album: choose its cover, reset its cover.
 */
public final class MenuItems {

    private MenuItems() {
    }

    public static List getBottomItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.of(ResourceIds3.cover_choose));
        items.add(MenuItem2.of(ResourceIds3.cover_reset));
        return items;
    }

    /**
     * Entries of the full-screen preview's "more" popup that every item gets.
     */
    public static List createTopMenus() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(ResourceIds3.copyTo));
        items.add(MenuItem2.create(ResourceIds3.moveTo));
        items.add(MenuItem2.create(ResourceIds3.slideshow));
        return items;
    }

    /**
     * Entries of the preview's submenu of the given type; type 1 ("open with") holds the
     * rotations, crop and set as. Other types have none.
     */
    public static List<MenuItem2> createOpenWithMenus(int type) {
        List<MenuItem2> items = new ArrayList<>();
        if (type == MenuPopup.TYPE_OPEN_WITH) {
            items.add(MenuItem2.create(ResourceIds3.rotateLeft));
            items.add(MenuItem2.create(ResourceIds3.rotateRight));
            items.add(MenuItem2.create(ResourceIds3.rotate180));
            items.add(MenuItem2.create(ResourceIds3.crop));
            items.add(MenuItem2.create(ResourceIds3.setAs));
        }
        return items;
    }

    /**
     * Entries of the "more" menu of a picture another app sent: "add" opens the submenu of what
     * can be done with it, then its details.
     */
    public static List<MenuItem2> getIntentItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createExpandable(ResourceIds3.add));
        items.add(MenuItem2.create(ResourceIds3.action_bar_detail));
        return items;
    }
}
