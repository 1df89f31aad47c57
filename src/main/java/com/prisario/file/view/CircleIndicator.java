/*
 * Draws a horizontal row of dot views that tracks a ViewPager's pages. setViewPager builds one dot
 * per adapter item, with the first dot selected and the rest unselected, registers this view as
 * the pager's page-change listener and selects the pager's current page. On each selection the dot
 * at currentPosition gets the unselected drawable and animator, and the new dot gets the selected
 * drawable and animator. Each callback is also forwarded to an optional outside listener, which
 * can only be set after setViewPager. Dot size, margin, drawables and animators come from XML
 * attributes read once in the constructor.
 */
package com.prisario.file.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.resources.R;
import app.resources.ResourceIds;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Given in dp and used as the default for both width and height, so the default dots are
     * square.
     */
    private final static int DEFAULT_INDICATOR_WIDTH = 8;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorMargin;

    private int selectedAnimatorRes = R.animator.defaultAnimator;
    private Animator selectedAnimator;

    /**
     * -1 means no reverse animator was given; init then builds one by running the selected
     * animator backwards.
     */
    private int unselectedAnimatorRes = -1;
    private Animator unselectedAnimator;

    private int selectedDrawableRes = ResourceIds.defaultIndicator;
    private int unselectedDrawableRes = ResourceIds.defaultIndicator;

    /**
     * Index of the dot now drawn as selected; onPageSelected turns this dot back to unselected
     * before it selects the new one.
     */
    private int currentPosition = 0;
    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * One Animator instance is shared by every dot of the same kind, so a running animation is
     * ended before it is moved to the new dot; the old target jumps to the end state.
     */
    private void addIndicator(int backgroundDrawableId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
        }

        View Indicator = new View(getContext());
        Indicator.setBackgroundResource(backgroundDrawableId);
        addView(Indicator, indicatorWidth, indicatorHeight);
        // addView with a width and height gives the child LinearLayout.LayoutParams, so this cast
        // holds.
        LayoutParams params = (LayoutParams) Indicator.getLayoutParams();
        params.rightMargin = params.leftMargin = indicatorMargin;
        Indicator.setLayoutParams(params);
        animator.setTarget(Indicator);
        animator.start();
    }

    /**
     * Rebuilds every dot; with a count of 3 this gives one selected dot and then two unselected
     * ones. If the count is zero or less, the row is left empty.
     */
    private void createIndicators(ViewPager viewPager) {
        removeAllViews();

        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }

        addIndicator(selectedDrawableRes, selectedAnimator);
        for (int i = 1; i < count; i++) {
            addIndicator(unselectedDrawableRes, unselectedAnimator);
        }
    }

    /**
     * Attributes are read only when attrs is non-null, and -1 marks a missing size. With no attrs,
     * both drawables stay defaultIndicator; when attrs are given but have no drawable entries, the
     * drawables fall back to selectedIndicator and unselectedIndicator instead.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CircleIndicator);
            indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);

            selectedAnimatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator,
                    R.animator.defaultAnimator
            );
            unselectedAnimatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse,
                    -1
            );

            selectedDrawableRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable,
                    ResourceIds.selectedIndicator
            );
            unselectedDrawableRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected,
                    ResourceIds.unselectedIndicator
            );

            typedArray.recycle();
        }

        // Replaces each -1 with a dp default: 8dp for width and height and 5dp for the margin,
        // converted to pixels for the current screen density.
        indicatorWidth = (indicatorWidth == -1) ? dpToPx(DEFAULT_INDICATOR_WIDTH) : indicatorWidth;
        indicatorHeight =
                (indicatorHeight == -1) ? dpToPx(DEFAULT_INDICATOR_WIDTH) : indicatorHeight;
        indicatorMargin = (indicatorMargin == -1) ? dpToPx(5) : indicatorMargin;
    }

    /**
     * readAttributes must run first, because the animator resource ids loaded below come from it.
     */
    private void init(Context context, AttributeSet attributeSet) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        readAttributes(context, attributeSet);

        selectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
        // The reverse animator is a second instance inflated from the same resource, so both
        // animators can run at once on different dots.
        if (unselectedAnimatorRes == -1) {
            unselectedAnimator =
                    AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
            unselectedAnimator.setInterpolator(new ReverseInterpolator());
        } else {
            unselectedAnimator = AnimatorInflater.loadAnimator(context, unselectedAnimatorRes);
        }
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8.0, so the result is 8px.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Points the pager's listener back at this view, so the outside listener gets its callbacks
     * through the forwarding methods below.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }
        this.pageListener = pageListener;
        viewPager.setOnPageChangeListener(this);
    }


    public void setViewPager(ViewPager viewpager) {
        viewPager = viewpager;
        // The first dot is built selected, so currentPosition starts at 0. onPageSelected below then
        // marks the pager's current dot selected and also forwards the position to pageListener if
        // one is set.
        currentPosition = 0;
        createIndicators(viewpager);
        viewPager.setOnPageChangeListener(this);
        onPageSelected(this.viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(
            int position,
            float positionOffset,
            int positionOffsetPixels
    ) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Forwards the event first, then ends both shared animators so that an unfinished animation
     * finishes before either animator is moved to a new dot. If position equals currentPosition,
     * the same dot is unselected and then selected again.
     */
    @Override
    public void onPageSelected(int position) {
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }

        if (unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
        }

        if (selectedAnimator.isRunning()) {
            selectedAnimator.end();
        }

        View currentIndicator = getChildAt(currentPosition);
        currentIndicator.setBackgroundResource(unselectedDrawableRes);
        unselectedAnimator.setTarget(currentIndicator);
        unselectedAnimator.start();

        View selectedIndicator = getChildAt(position);
        selectedIndicator.setBackgroundResource(selectedDrawableRes);
        selectedAnimator.setTarget(selectedIndicator);
        selectedAnimator.start();

        currentPosition = position;
    }

    /**
     * Maps the animation fraction t to 1 - t, so the animator plays backwards: t = 0.25 gives
     * 0.75.
     */
    private class ReverseInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float value) {
            return Math.abs(1.0f - value);
        }
    }
}
