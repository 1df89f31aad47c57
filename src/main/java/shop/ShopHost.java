package shop;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.collage.template.Template;

/**
 * The screen holding the shop pages (ShopActivity): what a page hands a pick to.
 */
public interface ShopHost {
    void onResourceGroupPicked(int usePage, String groupName);

    void onFontPicked(FontEntity fontEntity);

    void onFramePicked(FrameBean.Frame frame);

    void selectPhotosForTemplate(Template template);
}
