package permission;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of permissions named by bit flags: 1 reads media, 2 writes storage (so 3 is the
 * media/storage set), 32 draws over other apps. The runtime names depend on the SDK level:
 * READ_MEDIA_IMAGES and READ_MEDIA_VIDEO from 33 on, READ/WRITE_EXTERNAL_STORAGE before.
 */
public class PermissionGroup {
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int STORAGE = READ | WRITE;
    public static final int OVERLAY = 32;

    private final int flags;

    private PermissionGroup(int flags) {
        this.flags = flags;
    }

    public static PermissionGroup of(int flags) {
        return new PermissionGroup(flags);
    }

    public int getFlags() {
        return flags;
    }

    /**
     * The runtime permissions of this group on this device.
     */
    public String[] getPermissions() {
        List<String> list = new ArrayList<>();
        if ((flags & READ) != 0) {
            if (Build.VERSION.SDK_INT >= 33) {
                list.add(Permissions.readMediaImages());
                list.add(Permissions.readMediaVideo());
            } else {
                list.add(Permissions.readExternalStorage());
            }
        }
        if ((flags & WRITE) != 0 && Build.VERSION.SDK_INT < 33) {
            list.add(Permissions.writeExternalStorage());
        }
        return list.toArray(new String[0]);
    }

    public boolean isGranted(Context context) {
        if ((flags & OVERLAY) != 0 && !PermissionUtil.hasPermission(context)) {
            return false;
        }
        // All-files access on 30+ reaches every media file, as the storage set would.
        if ((flags & STORAGE) != 0 && Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
            return true;
        }
        return PermissionManager.hasPermissions(context, getPermissions());
    }
}
