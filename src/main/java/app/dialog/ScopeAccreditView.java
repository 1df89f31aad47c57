package app.dialog;

import android.view.View;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

/**
 * The look of the folder access explainer (ActivityScopeAccredit): it builds the content view and
 * styles the screen's window.
 */
public interface ScopeAccreditView {

    /**
     * Builds the content view; runnable runs on the main (grant) button, runnable2 on the other.
     */
    View createView(ActivityScopeAccredit activityScopeAccredit, Runnable runnable, Runnable runnable2);

    /**
     * Told when the screen comes to the front (true) and leaves it (false).
     */
    void setVisible(ActivityScopeAccredit activityScopeAccredit, boolean visible);

    /**
     * Styles the screen once its content view is set.
     */
    void setup(ActivityScopeAccredit activityScopeAccredit, OperationParam operationParam);
}
