/*
 * Carries an int volume, made only through create because the constructor is private; the value
 * reaches listeners unchecked.
 */
package event;

/**
 * The playback volume changed.
 */
public class VolumeEvent {
    private final int volume;

    private VolumeEvent(int volume) {
        this.volume = volume;
    }

    public static VolumeEvent create(int volume) {
        return new VolumeEvent(volume);
    }

    public int getVolume() {
        return volume;
    }
}
