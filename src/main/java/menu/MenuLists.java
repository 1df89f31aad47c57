package menu;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds3;

/**
 * Entries offered for a selection of albums: share, move and copy of their contents.
 */
public final class MenuLists {

    private MenuLists() {
    }

    public static List getSelectionItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(ResourceIds3.group_share));
        items.add(MenuItem2.create(ResourceIds3.group_move_to_album));
        items.add(MenuItem2.create(ResourceIds3.group_copy_to_album));
        return items;
    }
}
