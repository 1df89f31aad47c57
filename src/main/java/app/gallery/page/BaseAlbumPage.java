package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.base.BaseActivity;

/**
 * Base for album pages. The draggable, selectable and header flags all default to false.
 */
public abstract class BaseAlbumPage
        extends BaseLoadPage
        implements View.OnClickListener
{
    /**
     * Header view built by subclasses. getContentView returns null until it is set.
     */
    protected View contentView;

    public BaseAlbumPage(BaseActivity activity) {
        super(activity);
    }

    public boolean isDraggable() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean hasHeader() {
        return false;
    }

    @Override
    public void attachTo(ViewGroup container) {
        super.attachTo(container);
    }

    public void exitSelectionMode() {
    }

    /**
     * True keeps the main pager from changing tabs by swiping while this page shows.
     */
    public boolean isSwipeDisabled() {
        return false;
    }

    /**
     * Whether the main screen shows its confirm (add) button over this page.
     */
    public boolean isConfirmButtonVisible() {
        return false;
    }

    /**
     * Whether the main screen may show its security-question tip over this page.
     */
    public boolean isSecurityTipVisible() {
        return false;
    }

    /**
     * Called when albums changed while the page was not in front; the page loads again.
     */
    public void onAlbumChanged() {
        reload();
    }

    @Override
    public void onClick(View v) {
    }
}
