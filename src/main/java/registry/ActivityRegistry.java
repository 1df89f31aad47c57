package registry;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps weak references to the screens that register themselves (the main screen), so other
 * components can reach them without holding them alive.
 */
public class ActivityRegistry {

    private static final ActivityRegistry INSTANCE = new ActivityRegistry();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        removeStale(activity);
        activities.add(new WeakReference<>(activity));
    }

    public synchronized void unregister(Activity activity) {
        removeStale(activity);
    }

    /**
     * Drops the given activity and every reference already cleared by the collector.
     */
    private void removeStale(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
