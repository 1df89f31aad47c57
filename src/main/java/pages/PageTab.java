package pages;

/**
 * One page (tab) of the editor's resource shop: its type (0 background, 1 sticker, 2 material,
 * 3 template, 4 font, 5 frame) and its title (a string resource).
 */
public class PageTab {
    private final int type;
    private final int title;

    public PageTab(int type, int title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public int getTitle() {
        return title;
    }
}
