package observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps listeners of a data source and tells each of them when its data changed. Listeners are
 * called on the thread that reports the change.
 */
public class DataObservable {

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    private final List<OnDataChangedListener> listeners = new ArrayList<>();

    public void addListener(OnDataChangedListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(OnDataChangedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Calls a copy of the list, so a listener added while being told waits for the next change.
     */
    public void notifyDataChanged() {
        List<OnDataChangedListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (OnDataChangedListener listener : copy) {
            listener.onDataChanged();
        }
    }
}
