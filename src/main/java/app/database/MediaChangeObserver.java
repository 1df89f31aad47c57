/*
 * Turns content change notifications into a delayed media refresh on the main thread and merges
 * bursts of changes, so refreshMedia runs at most about once every six seconds.
 */
package app.database;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MediaChangeObserver extends ContentObserver {
    private long lastChangeTime;

    public MediaChangeObserver() {
        // With no Handler, onChange is called directly on the thread that delivers the
        // notification.
        super(null);
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MediaManager.getInstance().refreshMedia();
            // Marks when the last refresh ran, which sets the next delay.
            lastChangeTime = System.currentTimeMillis();
        }
    };

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            // Debounce: refresh at most once every 6 seconds, but never sooner than 100 ms
            handler.removeMessages(1);
            // Example: a refresh 2000 ms ago gives 4000 ms; one 10000 ms ago gives -4000, raised
            // to 100.
            long delay = 6000 - (System.currentTimeMillis() - lastChangeTime);
            delay = Math.max(100, delay);
            handler.sendEmptyMessageDelayed(1, delay);
        }
    }
}
