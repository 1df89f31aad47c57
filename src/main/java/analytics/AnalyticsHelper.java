package analytics;

import android.app.Activity;
import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;

import com.prisario.gallery.entity.ImageEntity;

import com.bumptech.glide.Glide;
import com.lb.library.ContextHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import event.DataRefreshEvent;
import event.ImageRotateEvent;
import executor.BackgroundExecutor;
import storage.PermissionUtils;
import util.MainHandler;

/**
 * Queues the turns a user gives pictures on screen and writes them to the files later, one file at
 * a time off the UI thread. While a file has a turn queued or being written, isProcessing(path) is
 * true, so screens that open the file wait for it.
 */
public class AnalyticsHelper {

    private static final Set<String> processing = new HashSet<>();
    /**
     * Number of queued or running turns by path; guarded by {@link #processing}.
     */
    private static final Map<String, Integer> queuedTurns = new HashMap<>();
    /**
     * Entities whose files were rewritten here, with their new sizes.
     */
    private static final List<ImageEntity> changedImages = new ArrayList<>();

    private final Context context;
    /**
     * Turns not yet written, in degrees, by entity in the order they were first turned.
     */
    private final Map<ImageEntity, Integer> pending = new LinkedHashMap<>();

    /**
     * Analytics hook of a pull-to-refresh; this build reports to no analytics service.
     */
    public static void onPullRefresh() {
    }

    public AnalyticsHelper(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    /**
     * Adds a turn of the given degrees to the entity's queued turn.
     */
    public void rotate(ImageEntity entity, int degrees) {
        if (entity == null || entity.getPath() == null) {
            return;
        }
        Integer queued = pending.get(entity);
        pending.put(entity, ((queued == null ? 0 : queued) + degrees) % 360);
        synchronized (processing) {
            processing.add(entity.getPath());
            if (queued == null) {
                Integer count = queuedTurns.get(entity.getPath());
                queuedTurns.put(entity.getPath(), count == null ? 1 : count + 1);
            }
        }
    }

    /**
     * Writes every queued turn. A turn that adds up to a full circle leaves the file untouched.
     */
    public void flush() {
        if (pending.isEmpty()) {
            return;
        }
        final Map<ImageEntity, Integer> work = new LinkedHashMap<>(pending);
        pending.clear();
        BackgroundExecutor.getSerialExecutor().execute(() -> {
            for (Map.Entry<ImageEntity, Integer> entry : work.entrySet()) {
                ImageEntity image = entry.getKey();
                String path = image.getPath();
                try {
                    if (entry.getValue() % 360 != 0) {
                        long id = image.getModifyTime();
                        int newRotation = ((image.getRotation() + entry.getValue()) % 360 + 360) % 360;
                        if (rotateFile(context, image, newRotation)) {
                            image.setRotation(0);
                            File file = new File(path);
                            if (file.length() != 0) {
                                image.setSize(file.length());
                            }
                            synchronized (changedImages) {
                                changedImages.remove(image);
                                changedImages.add(image);
                            }
                        } else {
                            // Files without EXIF keep the turn as the entity's rotation.
                            image.setRotation(newRotation);
                        }
                        EventBus.getDefault().post(ImageRotateEvent.create(image, id));
                        EventBus.getDefault().post(DataRefreshEvent.create(3));
                    }
                } finally {
                    synchronized (processing) {
                        Integer count = queuedTurns.get(path);
                        if (count == null || count <= 1) {
                            queuedTurns.remove(path);
                            processing.remove(path);
                        } else {
                            queuedTurns.put(path, count - 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * The entities whose files were rewritten by a turn, each with its new size.
     */
    public static List<ImageEntity> getChangedImages() {
        synchronized (changedImages) {
            return new ArrayList<>(changedImages);
        }
    }

    /**
     * Forgets the entities recorded by {@link #getChangedImages()}, once the screen that turned
     * them is closed.
     */
    public static void release() {
        synchronized (changedImages) {
            changedImages.clear();
        }
    }

    public static boolean isProcessing(String path) {
        if (path == null) {
            return false;
        }
        synchronized (processing) {
            return processing.contains(path);
        }
    }

    /**
     * True when the program may rewrite picture files (all-files access, or below API 30).
     */
    public static boolean isEnabled() {
        return PermissionUtils.hasStorageAccess();
    }

    /**
     * Drops the pictures held in memory so screens load the file at the given path again; the
     * disk cache keys carry the file's modify time and orientation, so they change with the file.
     */
    public static void clearCache(String path) {
        final Context context = ContextHolder.getInstance().getContext();
        if (context == null || path == null) {
            return;
        }
        MainHandler.getInstance().post(() -> Glide.get(context).clearMemory());
    }

    /**
     * The same as {@link #clearCache(String)}, for a picture known by its entity key.
     */
    public static void clearThumbnail(String key) {
        clearCache(key);
    }

    /**
     * Turns the picture file to the given rotation (0, 90, 180 or 270 degrees from its upright
     * form) by its EXIF orientation, and has the media store read it again. Returns false when the
     * file's format has no EXIF orientation or the file cannot be written.
     */
    public static boolean rotateFile(Context context, ImageEntity image, int rotation) {
        String path = image.getPath();
        try {
            ExifInterface exif = new ExifInterface(path);
            int current = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int total = ((toDegrees(current) + rotation) % 360 + 360) % 360;
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(toOrientation(total)));
            exif.saveAttributes();
        } catch (IOException | RuntimeException e) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return true;
    }

    private static int toDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static int toOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
