package config;

/**
 * Editor-side switches. enabled shows the screen-lock menu in the editor's shop.
 */
public class Settings {
    public static boolean enabled;
}
