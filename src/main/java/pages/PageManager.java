/*
 * Builds a fixed list of six page tabs, each pairing a type 0 to 5 with a title resource; both
 * getters return that same list wrapped read-only, so callers can neither reorder nor add tabs.
 */
package pages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resources.ResourceIds3;

/**
 * The pages of the editor's resource shop, in tab order.
 */
public class PageManager {
    private final List<PageTab> pages = new ArrayList<>();

    public PageManager() {
        // Each type equals the tab's position in the list, so an index can be used as a type.
        pages.add(new PageTab(0, ResourceIds3.title_background));
        pages.add(new PageTab(1, ResourceIds3.title_sticker));
        pages.add(new PageTab(2, ResourceIds3.title_resource));
        pages.add(new PageTab(3, ResourceIds3.title_template));
        pages.add(new PageTab(4, ResourceIds3.title_font));
        pages.add(new PageTab(5, ResourceIds3.title_frame));
    }

    public List<PageTab> getPages() {
        return Collections.unmodifiableList(pages);
    }

    public List<PageTab> getTabs() {
        return getPages();
    }
}
