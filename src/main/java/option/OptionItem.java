package option;

/**
 * One expandable question of the FAQ list: its title, summary and optional detail text, whether
 * it is open, which of the two answer buttons was chosen (0 none, 1 first, 2 second) and its
 * action type (1 shows the action button).
 */
public class OptionItem {
    private final int titleRes;
    private final int summaryRes;
    private final int detailRes;
    private final int actionType;
    private boolean expanded;
    private int selectedIndex;

    /**
     * A detailRes of 0 means the item has no detail line.
     */
    public OptionItem(int titleRes, int summaryRes, int detailRes, int actionType) {
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.detailRes = detailRes;
        this.actionType = actionType;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getSummaryRes() {
        return summaryRes;
    }

    public int getDetailRes() {
        return detailRes;
    }

    public int getActionType() {
        return actionType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
