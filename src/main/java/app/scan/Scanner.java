package app.scan;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One pass over a media list, run on the caller's (background) thread. The result handed to
 * {@link ScanCallback#onScanFinished(Object)} is a flat list in which each group header
 * ({@link ImageGroupEntity}) is followed by its images; a stopped scan reports no result.
 */
public abstract class Scanner {

    public interface ScanCallback {
        /** Items found so far. */
        void onScanCount(int count);

        /** current of total items read. */
        void onScanProgress(int current, int total);

        void onScanFinished(Object result);
    }

    private volatile boolean stopped;

    public void start(Context context, List images, ScanCallback callback) {
        stopped = false;
        List<ImageEntity> list = new ArrayList<>();
        if (images != null) {
            for (Object item : images) {
                if (item instanceof ImageEntity) {
                    list.add((ImageEntity) item);
                }
            }
        }
        List<List<ImageEntity>> groups = scan(context, list, callback);
        if (stopped) {
            return;
        }
        List result = new ArrayList<>();
        for (List<ImageEntity> group : groups) {
            if (group.isEmpty()) {
                continue;
            }
            ImageGroupEntity header = new ImageGroupEntity();
            for (int i = 0; i < group.size(); i++) {
                group.get(i).setGroupIndex(i);
            }
            header.getImages().addAll(group);
            result.add(header);
            result.addAll(group);
        }
        callback.onScanFinished(result);
    }

    /** May be called more than once, and from any thread. */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Reads the items, reporting progress, and returns the groups found. Implementations return
     * early (with anything) once {@link #isStopped()} is true.
     */
    protected abstract List<List<ImageEntity>> scan(Context context, List<ImageEntity> images, ScanCallback callback);
}
