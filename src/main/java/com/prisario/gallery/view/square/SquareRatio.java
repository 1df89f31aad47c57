package com.prisario.gallery.view.square;

/**
 * The shape a SquareFrameLayout keeps, as its height and width in proportion: of(1, 0.75f) is
 * three quarters as wide as it is high.
 */
public class SquareRatio {
    public final float height;
    public final float width;

    private SquareRatio(float height, float width) {
        this.height = height;
        this.width = width;
    }

    public static SquareRatio of(float height, float width) {
        return new SquareRatio(height, width);
    }
}
