package com.prisario.gallery.view.subscaleview;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import listener.RotateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each rotate() turns the picture on screen a quarter turn further and tells the listener of the
 * 90 degrees; four turns come back to upright.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleImageViewTest {

    @Test
    public void rotateTurnsByNinetyAndReports() {
        ScaleImageView view = new ScaleImageView(RuntimeEnvironment.getApplication());
        List<Integer> turns = new ArrayList<>();
        view.setImageRotateListener(new RotateListener() {
            @Override
            public void onRotate(int degrees) {
                turns.add(degrees);
            }

            @Override
            public void onRotateCancel() {
            }
        });

        view.rotate();
        assertEquals(90, view.getOrientation());
        view.rotate();
        assertEquals(180, view.getOrientation());
        view.rotate();
        view.rotate();
        assertEquals(0, view.getOrientation());
        assertEquals(List.of(90, 90, 90, 90), turns);
    }
}
