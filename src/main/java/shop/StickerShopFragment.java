/*
 * Gives GroupShopFragment the sticker-group list location and resource type 1; GroupShopFragment
 * does the loading and showing.
 */
package shop;

import app.editor.ResourcePath;
import app.editor.ResourceProvider;

/**
 * The shop's sticker groups (resource type 1).
 */
public class StickerShopFragment extends GroupShopFragment {

    @Override
    protected ResourcePath getListPath(ResourceProvider provider, boolean isDebug) {
        // The debug flag picks which of the provider's paths is used.
        return provider.stickerEditor(isDebug);
    }

    @Override
    protected int getResourceType() {
        return 1;
    }
}
