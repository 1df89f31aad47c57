package fallback;

/**
 * A second source for downloads (a copy already on the device). None is set up in this app: it
 * is off, and a fetch answers 1 ("download it").
 */
public class FallbackSource {
    private static Source source;

    public interface Source {
        int fetch(int mode, String key);
    }

    public static void setSource(Source fallback) {
        source = fallback;
    }

    public static boolean isEnabled() {
        return source != null;
    }

    /**
     * 2 when the fallback served the key, 1 when the file must be downloaded.
     */
    public static int fetch(int mode, String key) {
        Source current = source;
        return current != null ? current.fetch(mode, key) : 1;
    }
}
