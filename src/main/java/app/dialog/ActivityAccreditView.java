package app.dialog;

import android.view.View;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

/**
 * The look of the all-files access explainer (ActivityAccredit): it builds the content view and
 * styles the screen's window.
 */
public interface ActivityAccreditView {

    /**
     * Builds the content view; runnable runs on the main (grant) button, runnable2 on the other.
     */
    View createView(ActivityAccredit activityAccredit, Runnable runnable, Runnable runnable2);

    /**
     * Told when the screen comes to the front (true) and leaves it (false).
     */
    void setVisible(ActivityAccredit activityAccredit, boolean visible);

    /**
     * Styles the screen once its content view is set.
     */
    void setup(ActivityAccredit activityAccredit, OperationParam operationParam);
}
