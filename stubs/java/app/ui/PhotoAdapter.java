package app.ui;

import android.app.Activity;

/**
 * Stand-in for a helper from outside this code (the maker's tip/ad helper) that the lists create after each load and
 * ask to {@link #showIfNeeded()}, {@link #refresh()} or {@link #load()}. Nothing in the program reads anything back
 * from it and the code does not show what it displays, so this stand-in keeps the host and displays nothing.
 */
public class PhotoAdapter {
    public PhotoAdapter(Activity activity) {
    }

    public void showIfNeeded() {
    }

    public void refresh() {
    }

    public void load() {
    }
}
