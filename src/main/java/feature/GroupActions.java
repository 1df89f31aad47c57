package feature;

import android.app.Activity;
import android.media.MediaScannerConnection;

import com.prisario.gallery.entity.GroupEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes one album's details: its folder's files are handed to the media scanner, so sizes,
 * dates and new or removed files are read again.
 */
public final class GroupActions {

    private GroupActions() {
    }

    public static void apply(Activity activity, GroupEntity group) {
        String path = group.getAlbumPath();
        if (path == null) {
            return;
        }
        File[] files = new File(path).listFiles();
        List<String> paths = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(activity.getApplicationContext(), paths.toArray(new String[0]), null, null);
        }
    }
}
