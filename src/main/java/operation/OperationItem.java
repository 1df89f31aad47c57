package operation;

import android.content.Context;

/**
 * One unit of a FileOperationTask: a file to delete, move, copy or rename. getData() gives the
 * entity (or source) it was made from, which the item callbacks read back.
 */
public abstract class OperationItem {

    public abstract Object getData();

    /**
     * The file the item works on.
     */
    public abstract String getPath();

    /**
     * Where the file goes; null for a delete.
     */
    public abstract String getDestPath();

    /**
     * Does the work on the calling (background) thread. True on success.
     */
    public abstract boolean execute(Context context);
}
