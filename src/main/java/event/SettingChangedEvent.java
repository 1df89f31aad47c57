package event;

/**
 * Settings may have changed.
 */
public class SettingChangedEvent {

    public static SettingChangedEvent create() {
        return new SettingChangedEvent();
    }
}
