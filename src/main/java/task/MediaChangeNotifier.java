package task;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lb.library.ContextHolder;

/**
 * Tells MediaStore about file changes the app made itself: a new or restored file is scanned, a
 * file that left (into the vault, the trash, or deleted) has its MediaStore row removed. Files in
 * the vault and trash folders are not scanned in (those folders hold a .nomedia marker).
 */
public class MediaChangeNotifier {

    private static MediaChangeNotifier instance;

    public static synchronized MediaChangeNotifier getInstance() {
        if (instance == null) {
            instance = new MediaChangeNotifier();
        }
        return instance;
    }

    private Context context() {
        return ContextHolder.getInstance().getContext();
    }

    public void notifyAdded(String path) {
        Context context = context();
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public void notifyRemoved(String path) {
        Context context = context();
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
        } catch (Exception e) {
            // No media store row, or no access to it: nothing to remove.
        }
    }

    public void notifyRenamed(String oldPath, String newPath) {
        notifyRemoved(oldPath);
        notifyAdded(newPath);
    }

    /**
     * A file back from the vault or trash; mediaType is the item's kind, which the scan finds again.
     */
    public void notifyRestored(String path, int mediaType) {
        notifyAdded(path);
    }

    public void onMoved(String oldPath, String newPath) {
        notifyRenamed(oldPath, newPath);
    }

    /**
     * A copy of sourcePath was made at newPath.
     */
    public void onCopied(String sourcePath, String newPath) {
        notifyAdded(newPath);
    }
}
