package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.os.Parcelable;

/**
 * Stands in for the photo-editor module's share hook: after a save, the editor's "share" button
 * hands the saved picture's path to it. It travels inside the params, so it is Parcelable.
 */
public interface IGoShareDelegate extends Parcelable {
    void onGoShare(Activity activity, String path);
}
