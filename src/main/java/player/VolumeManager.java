/*
 * Reads and sets the device's music stream volume through one shared instance, fetching the
 * AudioManager from ContextHolder's context on every call.
 */
package player;

import android.content.Context;
import android.media.AudioManager;

import com.lb.library.ContextHolder;

/**
 * The music stream volume of the device, which the video player plays on.
 */
public class VolumeManager {
    private static final VolumeManager INSTANCE = new VolumeManager();

    private VolumeManager() {
    }

    public static VolumeManager getInstance() {
        return INSTANCE;
    }

    private AudioManager getAudioManager() {
        return (AudioManager) ContextHolder.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMusicVolume() {
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Clamped to the stream's maximum.
     */
    public void setMusicVolume(int volume) {
        AudioManager audioManager = getAudioManager();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The value is clamped into 0..max before it is set, so with a max of 15 a request of 20
        // becomes 15 and -3 becomes 0. Flag 0 changes the volume without showing the system volume
        // panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
    }
}
