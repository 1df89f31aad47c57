package com.prisario.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.database.MediaObserver;

/**
 * Reloads the media cache when storage is mounted, removed or rescanned. One shared instance,
 * registered by a screen with register(Context) and unregistered with unregister(Context).
 */
public class DataChangeReceiver extends BroadcastReceiver {

    private static final DataChangeReceiver INSTANCE = new DataChangeReceiver();

    private boolean registered;

    public static DataChangeReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the receiver with the context; a second call while registered does nothing.
     */
    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        context.registerReceiver(this, filter);
        registered = true;
    }

    public synchronized void unregister(Context context) {
        if (!registered) {
            return;
        }
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // registered with another context
        }
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaObserver.getInstance().refresh();
    }
}
