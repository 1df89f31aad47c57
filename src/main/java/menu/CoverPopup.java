package menu;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds3;

/**
 * The album-cover popup of the albums page: entry 0 picks a new cover for the selected album,
 * entry 1 puts back the default cover. The listener tells them apart by id.
 */
public class CoverPopup extends DismissCallback {

    public CoverPopup(Activity activity, MenuClickListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<MenuItem2> getItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(0));
        items.add(MenuItem2.create(1));
        return items;
    }

    @Override
    protected CharSequence getTitle(MenuItem2 item) {
        return activity.getText(item.getId() == 0 ? ResourceIds3.cover_choose : ResourceIds3.cover_reset);
    }
}
