/*
 * Tells whether a path names an existing file or folder; null or empty paths count as absent.
 */
package app.common;

import android.text.TextUtils;

import java.io.File;

/**
 * File presence tests.
 */
public final class FileChecker {

    private FileChecker() {
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
