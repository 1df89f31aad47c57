package menu;

import android.app.Activity;

import java.util.List;

/**
 * The "more" menu: the secondary entries of the MenuConfig, or else the host activity's
 * getSelectedImages().
 */
public class MoreMenuPopup extends DismissCallback {
    private final MenuConfig config;

    public MoreMenuPopup(Activity activity, MenuClickListener listener) {
        this(activity, null, listener);
    }

    public MoreMenuPopup(Activity activity, MenuConfig config, MenuClickListener listener) {
        super(activity, listener);
        this.config = config;
    }

    @Override
    protected List<MenuItem2> getItems() {
        if (config != null) {
            return config.getSecondaryItems();
        }
        return ((com.prisario.gallery.base.BaseActivity) activity).getSelectedImages();
    }
}
