/*
 * Holds a float speed, made only through create because the constructor is private; the value is
 * not range-checked.
 */
package event;

/**
 * The playback speed changed.
 */
public class SpeedEvent {
    private final float speed;

    private SpeedEvent(float speed) {
        this.speed = speed;
    }

    public static SpeedEvent create(float speed) {
        return new SpeedEvent(speed);
    }

    public float getSpeed() {
        return speed;
    }
}
