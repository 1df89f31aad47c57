/*
 * setViewPager registers the strip as the pager's page listener and builds one weighted TextView
 * per adapter page. onPageScrolled stores the page and the fraction that onDraw uses to slide the
 * indicator between two tabs, and onPageSelected recolours the titles. Tabs are rebuilt only in
 * setViewPager and notifyDataSetChanged, so the latter must be called after the adapter's page
 * count or titles change.
 */
package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The row of page titles above a ViewPager: one equal-width tab per page, the selected title in
 * the selected colour, and a line under the titles that follows the pages as they are swiped.
 * Tapping a title opens its page.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set once to 2dp in pixels; the indicator is drawn this thick along the bottom edge.
     */
    private final int indicatorHeight;
    private ViewPager viewPager;
    private int selectedColor = 0xff000000;
    private int normalColor = 0x8a000000;
    private int position;
    private float offset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this call the indicator would never be
        // drawn.
        setWillNotDraw(false);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // Only setIndicatorColor changes the indicator colour later; setTextColors leaves it as it
        // is.
        indicatorPaint.setColor(selectedColor);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager first stops it from still moving this strip's indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        position = pager.getCurrentItem();
        // A zero fraction puts the indicator squarely under the current tab until the next scroll
        // callback.
        offset = 0;
        notifyDataSetChanged();
    }

    /** Builds one tab per page of the pager's adapter. */
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            final int page = i;
            // The final copy of the loop index makes each tab open its own page.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            // Zero width with weight 1 splits the strip's width evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabColors();
    }

    /** Title colours: the selected page's title and the others. */
    public void setTextColors(int selected, int normal) {
        selectedColor = selected;
        normalColor = normal;
        updateTabColors();
    }

    public void setColors(int selected, int normal) {
        setTextColors(selected, normal);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    private void updateTabColors() {
        int selected = viewPager != null ? viewPager.getCurrentItem() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selected ? selectedColor : normalColor);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // Clamped to the last tab in case the pager reports more pages than tabs were built for.
        View tab = getChildAt(Math.min(position, getChildCount() - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        if (offset > 0 && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            // Each edge moves toward the next tab. With tabs at 0–100 and 100–200 and an offset of
            // 0.25, the indicator spans 25–125.
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
