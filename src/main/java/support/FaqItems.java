package support;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds3;
import option.OptionItem;

/**
 * The questions of the FAQ screen. The first one (deleted photos) carries the action that opens
 * the recycle bin.
 */
public final class FaqItems {

    private FaqItems() {
    }

    public static List<OptionItem> create() {
        List<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem(ResourceIds3.faq_deleted_title, ResourceIds3.faq_deleted_summary, 0, 1));
        items.add(new OptionItem(ResourceIds3.faq_password_title, ResourceIds3.faq_password_summary, 0, 0));
        items.add(new OptionItem(ResourceIds3.faq_missing_title, ResourceIds3.faq_missing_summary,
                ResourceIds3.faq_missing_detail, 0));
        items.add(new OptionItem(ResourceIds3.faq_private_title, ResourceIds3.faq_private_summary,
                ResourceIds3.faq_private_detail, 0));
        return items;
    }
}
