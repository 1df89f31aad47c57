package event;

/**
 * The current preview image is to be rotated by degrees.
 */
public class RotateImageEvent {
    public int degrees;

    public RotateImageEvent(int degrees) {
        this.degrees = degrees;
    }
}
