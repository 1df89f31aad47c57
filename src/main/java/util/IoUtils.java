/*
 * Reads and writes whole files as UTF-8 text, reporting failure as null or false rather than
 * throwing. Streams are closed with any close error discarded, so the cleanup in the finally
 * blocks cannot replace a result already chosen.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // Any exception from close is swallowed, not only IOException.
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or cannot be read.
     */
    public static String readText(File file) {
        // A directory or missing path fails isFile and gives null without opening anything.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 at end of file; n may be less than 8192.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only once all are collected, so a multi-byte character split
            // across two chunks stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Replaces the file's content with text as UTF-8. Returns false when it cannot be written.
     */
    public static boolean writeText(String text, File file) {
        if (text == null || file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file; a missing parent directory makes it
            // throw, and the method returns false.
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }
}
