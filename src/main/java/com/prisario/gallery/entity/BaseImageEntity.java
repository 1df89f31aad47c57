package com.prisario.gallery.entity;

/**
 * An entry of a sectioned media list: either a section header ({@link ImageGroupEntity}) or a
 * media item ({@link ImageEntity}). Adapters ask each entry which of the two it is; the several
 * names for that test (isGroup, isSection, isHeader, isGroupHeader, isLocked) all answer it.
 */
public abstract class BaseImageEntity {
    protected String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSectionTitle() {
        return getTitle();
    }

    public void setHeaderText(String text) {
        setTitle(text);
    }

    /** True for a section header, false for a media item. */
    public abstract boolean isGroup();

    public boolean isSection() {
        return isGroup();
    }

    public boolean isHeader() {
        return isGroup();
    }

    public boolean isGroupHeader() {
        return isGroup();
    }

    public boolean isLocked() {
        return isGroup();
    }

    /** Number of media items a header stands for; 0 for an item. */
    public abstract int getImageCount();

    public int getSectionSize() {
        return getImageCount();
    }
}
