package listener;

import android.content.Context;

import operation.OperationItem;

/**
 * Called by FileOperationTask around each item, on the task's background thread: onItemPrepare
 * before the file work (to set the destination), onItemFinished after it.
 */
public interface ItemOperationCallback {

    void onItemFinished(Context context, OperationItem item, boolean success);

    void onItemPrepare(Context context, OperationItem item);
}
