package config;

/**
 * What EditorInitializer sets the editor up with: the ad switch and ad mapping, and the check
 * that tells whether an activity may show editor screens.
 */
public class EditorOptions {
    AdSwitch adSwitch;
    final AdMapping adMapping = new AdMapping();
    EditorConfig.ActivityCondition activityCondition;

    public AdSwitch getAdSwitch() {
        return adSwitch;
    }

    public AdMapping getAdMapping() {
        return adMapping;
    }

    public EditorConfig.ActivityCondition getActivityCondition() {
        return activityCondition;
    }
}
