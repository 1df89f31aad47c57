package widget;

import theme.ThemedHost;

/**
 * A sheet's root view that takes its colours from the window holding it and pads itself for the
 * status and navigation bars when asked.
 */
public interface ThemedView {

    void attachHost(ThemedHost host);

    void setFitsTop(boolean fits);

    void setFitsBottom(boolean fits);
}
