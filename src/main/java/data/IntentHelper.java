package data;

import android.content.Intent;
import android.os.Bundle;

/**
 * Reads the extras of an intent another app sent. Extras this program cannot unpack (a class it
 * does not know) are dropped here, so later reads of the intent do not fail.
 */
public final class IntentHelper {

    private IntentHelper() {
    }

    public static void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.size();
            }
        } catch (RuntimeException e) {
            intent.replaceExtras((Bundle) null);
        }
    }
}
