package shop;

import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.ResourceBean;

import app.editor.ResourcePath;
import app.editor.ResourceProvider;
import download.ResourcePaths;

/**
 * The shop's frames: each group is a frame whose first item is its picture; a tap picks it.
 */
public class FrameShopFragment extends ShopFragment {

    @Override
    protected ResourcePath getListPath(ResourceProvider provider, boolean isDebug) {
        return provider.frameEditor(isDebug);
    }

    @Override
    protected int getResourceType() {
        return 5;
    }

    @Override
    protected void onGroupClicked(ResourceBean.GroupBean group) {
        String url = group.getDataList().isEmpty() ? null : ResourcePaths.baseUrl + group.getDataList().get(0).getUrl();
        getShopActivity().onFramePicked(new FrameBean.Frame(group.getGroup_name(), url));
    }
}
