package appwallflags;

import util.Logger;

/**
 * The app wall's debug logging follows the app's debug switch.
 */
public final class DebugFlags {

    private DebugFlags() {
    }

    public static boolean isDebug() {
        return Logger.debug;
    }
}
