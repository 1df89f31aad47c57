package callback;

/**
 * Callback of a four-row menu dialog, one method per row from the top.
 */
public interface MenuCallback {

    void onFirstAction();

    void onSecondAction();

    void onThirdAction();

    void onFourthAction();
}
