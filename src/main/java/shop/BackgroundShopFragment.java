/*
 * Shop page for background groups: it lists the provider's background-editor list and opens a
 * tapped group's details as resource type 0.
 */
package shop;

import app.editor.ResourcePath;
import app.editor.ResourceProvider;

/**
 * The shop's background groups (resource type 0).
 */
public class BackgroundShopFragment extends GroupShopFragment {

    @Override
    protected ResourcePath getListPath(ResourceProvider provider, boolean isDebug) {
        return provider.backgroundEditor(isDebug);
    }

    @Override
    protected int getResourceType() {
        return 0;
    }
}
