package callback;

/**
 * Told of the new name once a group or album has been renamed.
 */
public interface RenameListener {
    void onSuccess(String name);
}
