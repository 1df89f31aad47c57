package event;

/**
 * The subtitle style settings changed.
 */
public class SubtitleSettingChangedEvent {
}
