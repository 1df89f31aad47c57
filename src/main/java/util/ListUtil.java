package util;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.resources.ResourceIds3;
import menu.MenuItem2;

/**
 * Builds the item-dependent entries of the full-screen preview's "more" popup.
 */
public final class ListUtil {

    private ListUtil() {
    }

    /**
     * Images get "open with" (turn, crop, set as); every item gets rename, add to and details; a
     * private item gets "remove from privacy", any other "move to privacy".
     */
    public static void addMenuItems(List<MenuItem2> items, ImageEntity entity) {
        if (entity.isImage()) {
            items.add(MenuItem2.createExpandable(ResourceIds3.openWith));
        }
        items.add(MenuItem2.create(ResourceIds3.rename));
        items.add(MenuItem2.create(ResourceIds3.addTo));
        if (entity.isPrivate()) {
            items.add(MenuItem2.create(ResourceIds3.removeFromPrivacy));
        } else {
            items.add(MenuItem2.create(ResourceIds3.moveToPrivacy));
        }
        items.add(MenuItem2.create(ResourceIds3.details));
    }
}
