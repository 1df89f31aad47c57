/*
 * Stands in for an ItemLoader that is built on the first call to any ResourceSource method and
 * then reused. Every call is forwarded to it unchanged, so the loader costs nothing until items
 * are first asked for.
 */
package app.gallery;

import android.content.Context;

import java.util.List;

import app.editor.ResourceInfo;
import app.editor.ResourceSource;

public class LazyItemLoader implements ResourceSource {

    private ItemLoader delegate;

    private final Context context;

    public LazyItemLoader(Context context) {
        this.context = context;
    }

    /**
     * Created on the first call; later calls return the same loader.
     */
    private ItemLoader getDelegate() {
        if (this.delegate == null) {
            this.delegate = new ItemLoader(context);
        }
        return this.delegate;
    }

    @Override public List getItems(int cateId) {
        return getDelegate().getItems(cateId);
    }

    @Override public List getAllItems() {
        return getDelegate().getAllItems();
    }

    @Override public int getCount(int cateId) {
        return getDelegate().getCount(cateId);
    }

    @Override public ResourceInfo getInfo() {
        return getDelegate().getInfo();
    }

    @Override public List getSpecialItems() {
        return getDelegate().getSpecialItems();
    }
}
