package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the next (or over a round trip) under a key, where an
 * Intent extra would be too large or cannot carry the object.
 */
public final class TempDataHolder {
    private static final Map<String, Object> DATA = new HashMap<>();

    private TempDataHolder() {
    }

    public static void put(String key, Object value) {
        synchronized (DATA) {
            DATA.put(key, value);
        }
    }

    public static Object get(String key) {
        return get(key, false);
    }

    /**
     * Returns the object under the key, taking it out of the holder when remove is true.
     */
    public static Object get(String key, boolean remove) {
        synchronized (DATA) {
            return remove ? DATA.remove(key) : DATA.get(key);
        }
    }

    public static void remove(String key) {
        synchronized (DATA) {
            DATA.remove(key);
        }
    }
}
