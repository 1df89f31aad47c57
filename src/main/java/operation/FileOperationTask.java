/*
 * Runs the items in order on whichever thread calls run(), counting successes and collecting the
 * items that succeeded. The per-item callbacks and the permission check run on that same thread.
 * Progress and the final result are posted to the main looper. The setters are meant to be called
 * before run().
 */
package operation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.prisario.file.entity.OperationParam;

import java.util.ArrayList;
import java.util.List;

import listener.ItemOperationCallback;
import source.OperationProgressListener;
import storage.PermissionUtils;

/**
 * Runs a list of file operations (delete, move, copy, rename: the item decides) one after the
 * other on the thread that runs it (TaskExecutor). For each item: the item callback's
 * onItemPrepare, the permission check, the file work, onItemFinished. Progress and the result
 * (the items and how many succeeded) are reported on the main thread.
 * <p>
 * With setRequestPermission(true), a failed item stops the task: on API 30+ without all-files
 * access the access screen is opened, and the onDenied action runs.
 */
public class FileOperationTask implements Runnable {

    public abstract static class OperationListener {
        public abstract void onComplete(List<OperationItem> items, int count);
    }

    public interface PermissionCheck {
        void check(OperationItem item);
    }

    private final Context context;
    private final List<OperationItem> items;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ItemOperationCallback itemCallback;
    private PermissionCheck permissionCheck;
    private OperationListener resultListener;
    private OperationProgressListener progressListener = new OperationProgressListener();
    private OperationParam param = new OperationParam();
    private boolean darkTheme;
    private boolean requestPermission;
    private Runnable onDenied;

    public FileOperationTask(Context context, List<OperationItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    public void setItemCallback(ItemOperationCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void setPermissionCheck(PermissionCheck permissionCheck) {
        this.permissionCheck = permissionCheck;
    }

    public void setResultListener(OperationListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setRequestPermission(boolean requestPermission) {
        this.requestPermission = requestPermission;
    }

    public void setOnDenied(Runnable onDenied) {
        this.onDenied = onDenied;
    }

    /**
     * Null reports no progress.
     */
    public FileOperationTask setProgressListener(OperationProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public void setParam(OperationParam param) {
        this.param = param;
    }

    @Override
    public void run() {
        // Holds only the items that succeeded, so its size always equals count.
        List<OperationItem> done = new ArrayList<>();
        int count = 0;
        int total = items.size();
        for (int i = 0; i < total; i++) {
            OperationItem item = items.get(i);
            if (itemCallback != null) {
                // Runs before the permission check and execute, so the callback can still set up
                // the item, for example its destination.
                itemCallback.onItemPrepare(context, item);
            }
            if (permissionCheck != null) {
                permissionCheck.check(item);
            }
            boolean success;
            try {
                // An exception from an item counts as a failure instead of ending the task.
                success = item.execute(context);
            } catch (Exception e) {
                success = false;
            }
            if (itemCallback != null) {
                itemCallback.onItemFinished(context, item, success);
            }
            if (success) {
                count++;
                done.add(item);
            }
            // Reported for failed items too, so progress advances even when items fail.
            reportProgress(i, total);
            // The failed item has already been counted and reported. The items after it never run,
            // but the partial result is still posted.
            if (!success && requestPermission) {
                askPermission();
                break;
            }
        }
        final int result = count;
        // Posted even when nothing succeeded, so the listener hears exactly once per run.
        mainHandler.post(() -> {
            if (resultListener != null) {
                resultListener.onComplete(done, result);
            }
        });
    }

    private void reportProgress(int position, int total) {
        final OperationProgressListener listener = progressListener;
        if (listener == null) {
            return;
        }
        // Gives the share of items handled: with 4 items the reports are 25, 50, 75 and 100.
        final int percent = total == 0 ? 100 : (position + 1) * 100 / total;
        // The listener and param are captured now, so later setter calls do not change reports
        // already posted.
        final OperationParam p = param;
        mainHandler.post(() -> listener.onProgress(context, position, total, percent, p));
    }

    private void askPermission() {
        // Only an Activity can open the access screen. The request is posted to the main thread
        // with request code 2005.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasManageStorage()) {
            mainHandler.post(() -> PermissionUtils.requestAllFilesAccess((Activity) context, 2005, darkTheme));
        }
        // onDenied runs on the task's own thread, not the main thread, whether or not the access
        // screen was shown.
        if (onDenied != null) {
            onDenied.run();
        }
    }
}
