package com.prisario.gallery.view.lock;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lb.library.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import security.fingerprint.UnlockListener;

/**
 * The vault's PIN pad: a new PIN entered twice the same is saved and reported with onRelock; the
 * saved PIN then unlocks (onUnlock); a wrong PIN unlocks nothing and clears the entry.
 */
@RunWith(RobolectricTestRunner.class)
public class LockViewTest {
    private int unlocks;
    private int relocks;
    private LockView view;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(context);
        view = new LockView(context);
        view.setUnlockListener(new UnlockListener() {
            @Override
            public void onUnlock() {
                unlocks++;
            }

            @Override
            public void onRelock() {
                relocks++;
            }
        });
    }

    private void type(String pin) {
        for (char c : pin.toCharArray()) {
            view.enterDigit(c);
        }
    }

    @Test
    public void newPinTwiceIsSavedThenUnlocks() {
        view.startNewPassword();
        type("1234");
        assertEquals(0, relocks);
        type("1234");
        assertEquals(1, relocks);

        view.startVerifying();
        type("1234");
        assertEquals(1, unlocks);
    }

    @Test
    public void mismatchedConfirmationSavesNothing() {
        view.startNewPassword();
        type("1234");
        type("4321");
        assertEquals(0, relocks);
        type("5555");
        type("5555");
        assertEquals(1, relocks);
        view.startVerifying();
        type("1234");
        assertEquals(0, unlocks);
    }

    @Test
    public void wrongPinDoesNotUnlockAndClearsTheEntry() {
        view.startNewPassword();
        type("1234");
        type("1234");
        view.startVerifying();
        type("9999");
        assertEquals(0, unlocks);
        // The wrong entry is gone: the next four digits form a whole new attempt.
        type("12");
        view.deleteDigit();
        view.deleteDigit();
        type("1234");
        assertEquals(1, unlocks);
    }
}
