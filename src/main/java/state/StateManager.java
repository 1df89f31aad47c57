package state;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Remembers the screen attached last and the saved state it was recreated from (null on a fresh
 * launch).
 */
public class StateManager {

    private static final StateManager INSTANCE = new StateManager();

    private WeakReference<Activity> attached;
    private Bundle restoredState;

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void attach(Activity activity, Bundle savedInstanceState) {
        this.attached = new WeakReference<>(activity);
        this.restoredState = savedInstanceState;
    }
}
