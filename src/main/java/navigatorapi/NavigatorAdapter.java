package navigatorapi;

import android.content.Context;

/**
 * Supplies the tabs of an IndicatorAdapter: how many, the title view of each and the indicator.
 * Title views must be Views.
 */
public abstract class NavigatorAdapter {

    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);
}
