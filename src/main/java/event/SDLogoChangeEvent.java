package event;

/**
 * The SD card marker of albums changed.
 */
public class SDLogoChangeEvent {
}
