package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.prisario.photoeditor.manager.params.FreestyleParams;

/**
 * Stands in for the photo-editor module's freestyle screen (outside this code): start records the params
 * and the chosen photos in EditorLaunches; the screen itself has no editor and closes at once.
 */
public class FreestyleActivity extends Activity {

    public static void start(Activity context, int requestCode, FreestyleParams params) {
        EditorLaunches.launch(context, FreestyleActivity.class, requestCode, params, params.getPhotos(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
