/*
 * Bridges a ViewPager to a MagicIndicator by forwarding the pager's scroll, selection and
 * scroll-state callbacks unchanged.
 */
package indicatorhelper;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.view.magicindicator.MagicIndicator;

/**
 * Makes a MagicIndicator follow a ViewPager.
 */
public class MagicIndicatorHelper {

    public static void bind(MagicIndicator indicator, ViewPager viewPager) {
        // Each bind adds a listener, so binding the same pair twice forwards each event twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        // The listener fires only on later changes, so this call shows the page already open at
        // bind time.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
