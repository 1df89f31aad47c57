package disk;

import android.os.Environment;

import util.FileUtils;

/**
 * Free space of the primary shared storage.
 */
public final class StorageSpace {

    private StorageSpace() {
    }

    public static long getAvailableBytes() {
        return FileUtils.getStorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath()).availableBytes;
    }
}
