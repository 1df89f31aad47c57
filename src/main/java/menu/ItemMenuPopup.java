/*
 * Picks the toolbar popup's entries each time it opens: the main items of a given MenuConfig come
 * first; otherwise the host activity, cast to BaseActivity, supplies them.
 */
package menu;

import android.app.Activity;

import java.util.List;

/**
 * The toolbar menu: the entries of the MenuConfig, or else the host activity's getEntityList().
 */
public class ItemMenuPopup extends DismissCallback {
    private final MenuConfig config;

    public ItemMenuPopup(Activity activity, MenuClickListener listener) {
        // Without a config, the host must be a BaseActivity, or showing the popup fails with a
        // ClassCastException.
        this(activity, null, listener);
    }

    public ItemMenuPopup(Activity activity, MenuConfig config, MenuClickListener listener) {
        super(activity, listener);
        this.config = config;
    }

    @Override
    protected List<MenuItem2> getItems() {
        if (config != null) {
            return config.getMenuItems();
        }
        return ((com.prisario.gallery.base.BaseActivity) activity).getEntityList();
    }
}
