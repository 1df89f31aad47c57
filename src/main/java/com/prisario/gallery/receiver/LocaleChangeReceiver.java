package com.prisario.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import locale.LocaleUtils;

/**
 * Puts the app's chosen locale back when the system language changes. One shared instance,
 * registered by a screen with register(Context) and unregistered with unregister(Context); the
 * screen it was registered with is recreated in the chosen locale.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    private static final LocaleChangeReceiver INSTANCE = new LocaleChangeReceiver();

    private boolean registered;

    public static LocaleChangeReceiver getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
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
        // A dynamically registered receiver is handed the context it was registered with.
        LocaleUtils.apply(context);
    }
}
