package menu;

import java.util.List;

/**
 * Supplies the entries of a popup: the main ones and those of its "more" popup.
 */
public abstract class MenuConfig {

    public abstract List getMenuItems();

    public abstract List getSecondaryItems();
}
