package menu;

import android.app.Activity;

import java.util.List;

/**
 * The "more" menu of a single-picture screen: the host activity's getGroupList().
 */
public class ImageMenuPopup extends DismissCallback {

    public ImageMenuPopup(Activity activity, MenuClickListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<MenuItem2> getItems() {
        return ((com.prisario.gallery.base.BaseActivity) activity).getGroupList();
    }
}
