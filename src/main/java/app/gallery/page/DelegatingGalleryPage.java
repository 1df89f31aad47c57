/*
 * Wraps another album page inside its own FrameLayout and forwards page calls to it, so the inner
 * page can be swapped at runtime. setDelegate detaches the old page and attaches the new one to
 * the container, which is this page's root view. Some calls check for a missing delegate and
 * return 0, false or nothing. The rest call it directly, so setDelegate must run before they are
 * used.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;

import menu.MenuItem2;

import java.util.List;

public class DelegatingGalleryPage extends BaseAlbumPage {
    private final ViewGroup container;
    private BaseAlbumPage delegate;

    public DelegatingGalleryPage(BaseGalleryActivity activity) {
        super(activity);
        this.container = new FrameLayout(activity);
        // The container doubles as rootView, so attaching this page shows whatever delegate is
        // inside it.
        this.rootView = this.container;
    }

    @Override
    public int indexOf(ImageEntity image) {
        // With no delegate this returns 0 rather than a not-found value.
        return this.delegate != null ? this.delegate.indexOf(image) : 0;
    }

    public BaseAlbumPage getDelegate() {
        return this.delegate;
    }

    /**
     * The previous page is detached before the new one is attached, so only one page sits in the
     * container. page must be non-null, or attachTo throws NullPointerException.
     */
    public void setDelegate(BaseAlbumPage page) {
        if (this.delegate != null) {
            this.delegate.detachFrom();
        }
        this.delegate = page;
        this.delegate.attachTo(this.container);
    }

    @Override
    public View getContentView() {
        // This forwards without a null check, as do the list and action getters below, so it
        // throws when no delegate is set.
        return this.delegate.getContentView();
    }

    @Override
    public void onMenuItemClick(MenuItem2 action, View anchor) {
        this.delegate.onMenuItemClick(action, anchor);
    }

    @Override
    public void detachFrom() {
        // The delegate is detached before this page, so the inner page is released while the
        // container is still attached.
        if (this.delegate != null) {
            this.delegate.detachFrom();
        }
        super.detachFrom();
    }

    @Override
    public boolean handleBack() {
        if (this.delegate != null) {
            // The delegate's answer is used as is, so a delegate that consumes back, for example
            // to leave selection mode, stops it here too.
            return this.delegate.handleBack();
        }
        return false;
    }

    @Override
    public View getCurrentItemView() {
        return this.delegate.getCurrentItemView();
    }

    @Override
    public boolean isSelectable() {
        return this.delegate != null && this.delegate.isSelectable();
    }

    @Override
    public boolean isDraggable() {
        return this.delegate != null && this.delegate.isDraggable();
    }

    @Override
    public List getCheckedEntities() {
        return this.delegate.getCheckedEntities();
    }

    @Override
    public List getAllEntities() {
        return this.delegate.getAllEntities();
    }

    @Override
    public List getToolbarActions() {
        return this.delegate.getToolbarActions();
    }

    @Override
    public List getHeaderActions() {
        return this.delegate.getHeaderActions();
    }

    @Override
    public List getFooterEntities() {
        return this.delegate.getFooterEntities();
    }

    @Override
    public List getMenuActions() {
        return this.delegate.getMenuActions();
    }

    @Override
    public List getSelectedItems() {
        return this.delegate.getSelectedItems();
    }

    @Override
    public void exitSelectionMode() {
        // This needs a delegate, unlike the boolean queries that treat a missing one as false.
        this.delegate.exitSelectionMode();
    }

    @Override
    public boolean hasHeader() {
        return this.delegate != null && this.delegate.hasHeader();
    }

    @Override
    public boolean isSwipeDisabled() {
        return this.delegate != null && this.delegate.isSwipeDisabled();
    }

    @Override
    public boolean isConfirmButtonVisible() {
        return this.delegate != null && this.delegate.isConfirmButtonVisible();
    }

    @Override
    public boolean isSecurityTipVisible() {
        return this.delegate != null && this.delegate.isSecurityTipVisible();
    }

    @Override
    public void onAlbumChanged() {
        if (this.delegate != null) {
            this.delegate.onAlbumChanged();
        }
    }
}
