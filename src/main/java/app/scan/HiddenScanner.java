package app.scan;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds hidden items: a file whose own name or one of whose folders starts with a dot, or whose
 * folder holds a .nomedia file. All of them form one group.
 */
public class HiddenScanner extends Scanner {

    @Override
    protected List<List<ImageEntity>> scan(Context context, List<ImageEntity> images, ScanCallback callback) {
        List<ImageEntity> hidden = new ArrayList<>();
        int total = images.size();
        for (int i = 0; i < total; i++) {
            if (isStopped()) {
                break;
            }
            ImageEntity image = images.get(i);
            if (isHidden(new File(image.getPath()))) {
                hidden.add(image);
                callback.onScanCount(hidden.size());
            }
            callback.onScanProgress(i + 1, total);
        }
        List<List<ImageEntity>> groups = new ArrayList<>();
        groups.add(hidden);
        return groups;
    }

    static boolean isHidden(File file) {
        File parent = file.getParentFile();
        if (parent != null && new File(parent, ".nomedia").exists()) {
            return true;
        }
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.getName().startsWith(".")) {
                return true;
            }
        }
        return false;
    }
}
