package navigatorapi;

/**
 * One tab title; told when its page becomes the selected one and when it stops being so.
 */
public interface PagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
