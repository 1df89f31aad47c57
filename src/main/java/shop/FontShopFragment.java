package shop;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.ResourceBean;

import app.editor.ResourcePath;
import app.editor.ResourceProvider;
import download.ResourcePaths;

/**
 * The shop's fonts: each group is a font whose first item is its file; a tap picks it.
 */
public class FontShopFragment extends ShopFragment {

    @Override
    protected ResourcePath getListPath(ResourceProvider provider, boolean isDebug) {
        return provider.fontEditor(isDebug);
    }

    @Override
    protected int getResourceType() {
        return 4;
    }

    @Override
    protected void onGroupClicked(ResourceBean.GroupBean group) {
        String url = group.getDataList().isEmpty() ? null : ResourcePaths.baseUrl + group.getDataList().get(0).getUrl();
        getShopActivity().onFontPicked(new FontEntity(group.getGroup_name(), url));
    }
}
