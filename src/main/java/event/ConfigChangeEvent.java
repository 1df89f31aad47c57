/*
 * Carries the new configuration; create() gives an event without one, so getConfiguration then
 * returns null.
 */
package event;

import android.content.res.Configuration;

/**
 * The configuration (for example the orientation) changed.
 */
public class ConfigChangeEvent {
    private Configuration configuration;

    public static ConfigChangeEvent create() {
        return new ConfigChangeEvent();
    }

    public static ConfigChangeEvent from(Configuration configuration) {
        ConfigChangeEvent event = new ConfigChangeEvent();
        event.configuration = configuration;
        return event;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
