package source;

import android.content.Context;

import com.prisario.file.entity.OperationParam;

/**
 * Told by FileOperationTask after each item, on the main thread: position is the index of the item
 * just done, count the number of items, progress the percentage done. Subclasses show it.
 */
public class OperationProgressListener {

    public void onProgress(Context context, int position, int count, int progress, OperationParam param) {
        // The progress screen (com.prisario.file.dialog.DialogProgress) is not part of the build yet.
    }
}
