package navigatorapi;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under (or behind) the selected tab title. It is told where the titles are and follows
 * the pages as they scroll.
 */
public interface PagerIndicator {
    /** The bounds of each title, in the indicator's coordinates. */
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
