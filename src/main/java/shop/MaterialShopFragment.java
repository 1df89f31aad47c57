/*
 * Shop page for material groups: it lists the provider's decorate list and opens a tapped group's
 * details as resource type 2.
 */
package shop;

import app.editor.ResourcePath;
import app.editor.ResourceProvider;

/**
 * The shop's material groups (resource type 2).
 */
public class MaterialShopFragment extends GroupShopFragment {

    @Override
    protected ResourcePath getListPath(ResourceProvider provider, boolean isDebug) {
        return provider.decorate(isDebug);
    }

    @Override
    protected int getResourceType() {
        return 2;
    }
}
