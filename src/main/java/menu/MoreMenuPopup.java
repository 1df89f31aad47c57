package menu;

import android.app.Activity;

import java.util.List;

/**
 * The "more" menu: the secondary entries of the MenuConfig.
 */
public class MoreMenuPopup extends DismissCallback {
    private final MenuConfig config;

    public MoreMenuPopup(Activity activity, MenuConfig config, MenuClickListener listener) {
        super(activity, listener);
        this.config = config;
    }

    @Override
    protected List<MenuItem2> getItems() {
        return config.getSecondaryItems();
    }
}
