package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import java.util.List;

/**
 * Stands in for the photo-editor module's save listener: the editor hands it the paths of the
 * pictures it saved. It travels inside the params, so it is Parcelable.
 */
public interface IPhotoSaveListener extends Parcelable {
    void onPhotoSaved(List paths);
}
