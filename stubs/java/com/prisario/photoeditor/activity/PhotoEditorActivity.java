package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.prisario.photoeditor.manager.params.EditorParams;

/**
 * Stands in for the photo-editor module's single-photo editor screen (outside this code): start
 * records the params and the photo in EditorLaunches; the screen itself closes at once.
 */
public class PhotoEditorActivity extends Activity {

    public static void start(Activity context, int requestCode, EditorParams params) {
        EditorLaunches.launch(context, PhotoEditorActivity.class, requestCode, params, params.getPhotos(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
