package shop;

import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.collage.template.Template;

import app.editor.ResourcePath;
import app.editor.ResourceProvider;

/**
 * The shop's collage templates: each group is a template with one photo slot per item; a tap
 * goes on to choosing that many photos.
 */
public class TemplateShopFragment extends ShopFragment {

    @Override
    protected ResourcePath getListPath(ResourceProvider provider, boolean isDebug) {
        return provider.templateNewEditor(isDebug);
    }

    @Override
    protected int getResourceType() {
        return 3;
    }

    @Override
    protected void onGroupClicked(ResourceBean.GroupBean group) {
        getShopActivity().selectPhotosForTemplate(new Template(group.getGroup_name(), group.getDataList().size()));
    }
}
