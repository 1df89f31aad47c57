package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.prisario.photoeditor.manager.params.StitchParams;

/**
 * Stands in for the photo-editor module's stitch screen (outside this code): start records the params
 * and the chosen photos in EditorLaunches; the screen itself has no editor and closes at once.
 */
public class StitchActivity extends Activity {

    public static void start(Activity context, int requestCode, StitchParams params) {
        EditorLaunches.launch(context, StitchActivity.class, requestCode, params, params.getPhotos(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
