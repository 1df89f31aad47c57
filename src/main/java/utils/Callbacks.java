package utils;

/**
 * Callback types handed to helpers that answer later (e.g. a picked image).
 */
public final class Callbacks {

    private Callbacks() {
    }

    /**
     * Receives one result.
     */
    public interface Callback {
        void onResult(Object object);
    }
}
