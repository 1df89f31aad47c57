package com.prisario.appwall.model.switcher;

/**
 * What an app-wall slot shows before it has a gift: the layout inflated for it, and the default
 * icon, title and name.
 */
public class AnimParams {

    private final int layoutId;
    private final int defaultIcon;
    private final String defaultTitle;
    private final String defaultName;

    public AnimParams(int layoutId, int defaultIcon, String defaultTitle, String defaultName) {
        this.layoutId = layoutId;
        this.defaultIcon = defaultIcon;
        this.defaultTitle = defaultTitle;
        this.defaultName = defaultName;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public String getDefaultName() {
        return defaultName;
    }
}
