package com.prisario.appwall.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a gift's icon from the gift server's address into the view.
 */
public final class GiftImageLoader {

    private GiftImageLoader() {
    }

    public static void loadImage(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }
}
