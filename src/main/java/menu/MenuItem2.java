package menu;

/**
 * An entry of a popup or bottom menu. Its id is the string resource of its title, which is also
 * what the caller compares the chosen entry with. An expandable entry opens a further choice
 * (a submenu or a dialog) when chosen. The factory and getter names are the ones the screens use.
 */
public class MenuItem2 {
    private final int id;
    private final boolean expandable;

    private MenuItem2(int id, boolean expandable) {
        this.id = id;
        this.expandable = expandable;
    }

    public static MenuItem2 create(int titleRes) {
        return new MenuItem2(titleRes, false);
    }

    public static MenuItem2 createExpandable(int titleRes) {
        return new MenuItem2(titleRes, true);
    }

    public static MenuItem2 of(int titleRes) {
        return create(titleRes);
    }

    public static MenuItem2 createItem(int titleRes) {
        return create(titleRes);
    }

    public static MenuItem2 ofExpandable(int titleRes) {
        return createExpandable(titleRes);
    }

    public static MenuItem2 createToggle(int titleRes) {
        return createExpandable(titleRes);
    }

    public static MenuItem2 createSubMenu(int titleRes) {
        return createExpandable(titleRes);
    }

    public static MenuItem2 createWithDialog(int titleRes) {
        return createExpandable(titleRes);
    }

    public static MenuItem2 createDialogItem(int titleRes) {
        return createExpandable(titleRes);
    }

    public static MenuItem2 createSecondary(int titleRes) {
        return createExpandable(titleRes);
    }

    public static MenuItem2 createIconItem(int titleRes) {
        return createExpandable(titleRes);
    }

    public int getId() {
        return id;
    }

    public int getTitleId() {
        return id;
    }

    public int getTitleRes() {
        return id;
    }

    public int getTextId() {
        return id;
    }

    public boolean isExpandable() {
        return expandable;
    }
}
