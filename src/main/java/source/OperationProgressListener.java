package source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

/**
 * Told by FileOperationTask after each item, on the main thread: position is the index of the item
 * just done, count the number of items, progress the percentage done. Subclasses show it.
 */
public class OperationProgressListener {

    /** Shows the progress screen (DialogProgress), opened by the first item and moved on by each next one. */
    public void onProgress(Context context, int position, int count, int progress, OperationParam param) {
        Intent intent = new Intent(context, DialogProgress.class)
                .putExtra(DialogProgress.EXTRA_OPERATION_PARAM, param)
                .putExtra(DialogProgress.EXTRA_DONE, position + 1)
                .putExtra(DialogProgress.EXTRA_COUNT, count)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
