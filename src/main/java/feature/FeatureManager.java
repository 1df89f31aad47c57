package feature;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The album-detail refresh offered in the album page's selection menu. It is on while the last
 * load of the album page found albums for it.
 */
public class FeatureManager {

    private static final FeatureManager INSTANCE = new FeatureManager();

    private final List groups = new ArrayList();

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    public synchronized void update(Activity activity, List groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    public synchronized boolean isEnabled() {
        return !this.groups.isEmpty();
    }
}
