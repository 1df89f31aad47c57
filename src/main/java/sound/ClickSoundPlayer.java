package sound;

import android.view.SoundEffectConstants;
import android.view.View;

/**
 * Plays the system click sound for a tapped view (the sound follows the system touch-sound
 * setting).
 */
public class ClickSoundPlayer {

    private static final ClickSoundPlayer INSTANCE = new ClickSoundPlayer();

    public static ClickSoundPlayer getInstance() {
        return INSTANCE;
    }

    public void play(View view) {
        view.playSoundEffect(SoundEffectConstants.CLICK);
    }
}
