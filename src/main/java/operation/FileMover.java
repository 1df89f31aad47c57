/*
 * Moves and copies single files, creating missing parent folders and reporting any failure as
 * false instead of throwing. move() tries a rename first and falls back to copy then delete.
 * copy() writes to a temporary file beside the destination and renames it into place.
 */
package operation;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file work of the operation items. A destination that already exists is never overwritten
 * unless the caller asks for it.
 */
public final class FileMover {

    private FileMover() {
    }

    public static boolean move(String from, String to, boolean replace) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File src = new File(from);
        File dest = new File(to);
        if (!src.exists()) {
            return false;
        }
        // Moving a file onto itself counts as success.
        if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
            return true;
        }
        if (dest.exists()) {
            // A directory destination is never deleted, even when replace is set.
            if (!replace || dest.isDirectory() || !dest.delete()) {
                return false;
            }
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        if (src.renameTo(dest)) {
            return true;
        }
        // Across volumes a rename fails: copy, then remove the source.
        if (src.isDirectory() || !copy(from, to, false)) {
            return false;
        }
        if (!src.delete()) {
            // If the source cannot be removed, the copy is removed, so the file does not end up in
            // both places.
            dest.delete();
            return false;
        }
        return true;
    }

    public static boolean copy(String from, String to, boolean replace) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File src = new File(from);
        File dest = new File(to);
        // Copying needs a regular file as source, and refuses an existing destination unless
        // replace is set and the destination is a different file.
        if (!src.isFile() || (dest.exists() && (!replace || src.getAbsolutePath().equals(dest.getAbsolutePath())))) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // The destination is replaced only after the full copy has succeeded, so a failed copy
        // leaves it untouched.
        File tmp = new File(to + ".tmp");
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        if (dest.exists() && !dest.delete()) {
            tmp.delete();
            return false;
        }
        if (!tmp.renameTo(dest)) {
            tmp.delete();
            return false;
        }
        dest.setLastModified(src.lastModified());
        return true;
    }
}
