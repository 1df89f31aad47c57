package com.prisario.gallery.entity;

import android.graphics.drawable.Drawable;

/**
 * An app that can receive a share, with the use figures kept for it in the {@code app} table
 * (package_name, usage_count) to rank it.
 */
public class ShareTarget {
    private String label;
    private String packageName;
    private String activityName;
    private Drawable icon;
    private int useCount;
    private int rank;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getClassName() {
        return activityName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    /** Recency rank: higher was used more lately. */
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
