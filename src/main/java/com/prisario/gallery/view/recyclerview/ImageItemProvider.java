package com.prisario.gallery.view.recyclerview;

/**
 * A grid adapter that tells which positions are section titles, the title text of a position and
 * how many grid rows its section spans. A flat list has no sections.
 */
public interface ImageItemProvider {
    default boolean isSectionPosition(int position) {
        return false;
    }

    /**
     * True for the rows that fill the whole width of the grid: the section titles.
     */
    default boolean isFullSpanPosition(int position) {
        return isSectionPosition(position);
    }

    default String getSectionName(int position) {
        return "";
    }

    default String getHeaderText(int position) {
        return getSectionName(position);
    }

    default int getRowCount(int position) {
        return 1;
    }
}
