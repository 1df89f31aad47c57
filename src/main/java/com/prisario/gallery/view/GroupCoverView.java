/*
 * Shows up to four album covers in a two-by-two grid of center-cropped ImageViews, created once in
 * the constructor. onMeasure splits the padded area into four equal cells separated by a 2dp gap.
 * onLayout puts cell i in column i % 2 and row i / 2. setCoverList loads each album's image into
 * its cell with Glide and empties the cells that have no album; setCovers and setCoverAlbums call
 * it unchanged. The tap animation reuses ClickAnimImageView.bounce on the whole grid.
 */
package com.prisario.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import util.DensityUtils;

/**
 * The cover of an album group: the covers of up to four of its albums in a two-by-two grid.
 */
public class GroupCoverView extends FrameLayout {
    private static final int MAX_COVERS = 4;

    private final ImageView[] coverViews = new ImageView[MAX_COVERS];
    private final int gap;

    public GroupCoverView(Context context) {
        this(context, null);
    }

    public GroupCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gap = DensityUtils.dp2px(context, 2f);
        for (int i = 0; i < MAX_COVERS; i++) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            coverViews[i] = view;
            // The zero size given here is not used; onMeasure measures every cell exactly.
            addView(view, new LayoutParams(0, 0));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a measured width of 202px with no padding and a 2px gap gives (202 - 0 - 2) / 2
        // = 100px per cell. max(0, ...) stops a view narrower than the gap from producing a
        // negative size.
        int cellWidth = Math.max(0, (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - gap) / 2);
        int cellHeight = Math.max(0, (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - gap) / 2);
        for (ImageView view : coverViews) {
            view.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < MAX_COVERS; i++) {
            ImageView view = coverViews[i];
            // Cells fill left to right, then top to bottom. Index 3 gives column 1 and row 1, so x
            // = paddingLeft + cellWidth + gap and y = paddingTop + cellHeight + gap.
            int x = getPaddingLeft() + (i % 2) * (view.getMeasuredWidth() + gap);
            int y = getPaddingTop() + (i / 2) * (view.getMeasuredHeight() + gap);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
    }

    /**
     * Shows the covers of the first four albums; the cells without an album stay empty.
     */
    public void setCoverList(Activity activity, List<GroupEntity> coverAlbums) {
        for (int i = 0; i < MAX_COVERS; i++) {
            ImageView view = coverViews[i];
            GroupEntity album = coverAlbums != null && i < coverAlbums.size() ? coverAlbums.get(i) : null;
            if (album == null) {
                // Clearing the Glide request keeps an earlier load that is still running from
                // filling a cell that should now stay empty.
                Glide.with(activity).clear(view);
                view.setImageDrawable(null);
                continue;
            }
            // An album with no cover path falls back to its own path as the image source.
            String path = TextUtils.isEmpty(album.getCoverPath()) ? album.getPath() : album.getCoverPath();
            Glide.with(activity).load(path).centerCrop().into(view);
        }
    }

    public void setCovers(Activity activity, List<GroupEntity> coverAlbums) {
        setCoverList(activity, coverAlbums);
    }

    public void setCoverAlbums(Activity activity, List<GroupEntity> coverAlbums) {
        setCoverList(activity, coverAlbums);
    }

    public void playClickAnimation() {
        ClickAnimImageView.bounce(this);
    }

    public void playAnimation() {
        playClickAnimation();
    }

    public void performClickAnim() {
        playClickAnimation();
    }

    public void resetPressState() {
        playClickAnimation();
    }
}
