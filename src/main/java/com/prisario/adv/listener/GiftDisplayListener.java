package com.prisario.adv.listener;

/**
 * Told what became of a gift's promotion page.
 */
public interface GiftDisplayListener {
    void onDisplayShown();

    void onDisplayClosed();

    void onDisplayFailed(String reason);
}
