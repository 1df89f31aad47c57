/*
 * Carries an int playback position, made only through create; getPosition and getProgress both
 * return that one stored value, so either may be read.
 */
package event;

/**
 * The playback position of the current video changed.
 */
public class VideoProgressEvent {
    private final int position;

    private VideoProgressEvent(int position) {
        this.position = position;
    }

    public static VideoProgressEvent create(int position) {
        return new VideoProgressEvent(position);
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return position;
    }
}
