package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.prisario.photoeditor.manager.IPhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;

/**
 * Stands in for the photo-editor module's photo-selection screen (outside this code): start
 * records the params and the callback in EditorLaunches (no photos are chosen yet); the screen
 * itself closes at once.
 */
public class PhotoSelectActivity extends Activity {

    public static void start(Activity context, int requestCode, IPhotoSelectCallback callback, PhotoSelectParams params) {
        EditorLaunches.launch(context, PhotoSelectActivity.class, requestCode, params, null, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
