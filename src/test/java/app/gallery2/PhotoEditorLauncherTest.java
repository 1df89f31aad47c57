/*
 * Calls PhotoEditorLauncher.openCollage and openEditor on a plain activity. It checks the launch
 * record EditorLaunches keeps for each call, and for the collage also the intent the activity
 * started for result. Records are cleared before each test, so getLast and the launch count see
 * only this test's calls.
 */
package app.gallery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.EditorLaunches;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage and editor launches hand the chosen photos and the save folder to the editor screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorLauncherTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Clears recorded launches so earlier tests do not add to the count of 2 checked at the
        // end.
        EditorLaunches.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ImageEntity image(String path) {
        ImageEntity image = new ImageEntity();
        image.setPath(path);
        return image;
    }

    @Test
    public void collageAndEditorGetTheChosenPhotos() {
        List<ImageEntity> chosen = new ArrayList<>();
        chosen.add(image("/sdcard/DCIM/a.jpg"));
        chosen.add(image("/sdcard/DCIM/b.jpg"));

        // As the collage picker calls it: request code 2, the collage folder.
        PhotoEditorLauncher.openCollage(activity, 2, new CollageParams().setPhotos(chosen).setOutputDir("/sdcard/Collages"));
        // getLast returns the record of the call just made.
        EditorLaunches.Launch collage = EditorLaunches.getLast();
        assertEquals(CollageActivity.class, collage.screen);
        assertEquals(2, collage.requestCode);
        // The collage gets the chosen list with the same photos in the same order.
        assertEquals(chosen, collage.photos);
        assertEquals("/sdcard/Collages", ((CollageParams) collage.params).getOutputDir());
        // Confirms a real start-for-result was made and aimed at CollageActivity.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CollageActivity.class.getName(), started.getComponent().getClassName());

        // As the preview's edit action calls it: one picture, request code 3.
        ImageEntity edited = chosen.get(1);
        PhotoEditorLauncher.openEditor(activity, 3, new EditorParams().setOutputDir("/sdcard/DCIM").setImageEntity(edited));
        EditorLaunches.Launch editor = EditorLaunches.getLast();
        assertEquals(PhotoEditorActivity.class, editor.screen);
        assertEquals(3, editor.requestCode);
        // The editor is given a single ImageEntity; its record holds a one-item photos list
        // containing that same object.
        assertEquals(1, editor.photos.size());
        assertSame(edited, editor.photos.get(0));
        // One record per open call: the collage and the editor.
        assertEquals(2, EditorLaunches.getLaunches().size());
    }
}
