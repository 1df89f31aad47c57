/*
 * bind fills each of the two rows with text chips built from the label arrays and hides the
 * sub-type row. A tap on a chip calls select, which marks only that chip in its row and passes the
 * label's string to the helper. Choosing a main type clears any earlier sub-type, in both the
 * helper and the chips, and shows the sub-type row only for the problem type.
 */
package support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import app.resources.ResourceIds3;
import feedback.FeedbackHelper;

/**
 * Fills the feedback screen's type chips; choosing "problem" shows its sub-types. The chosen
 * labels go to the feedback helper.
 */
public class FeedbackTypeSelector {

    /**
     * The array order is the order in which the chips appear.
     */
    private static final int[] TYPES = {ResourceIds3.feedback_type_problem, ResourceIds3.feedback_type_suggestion,
            ResourceIds3.feedback_type_other};
    private static final int[] PROBLEM_TYPES = {ResourceIds3.feedback_sub_photos, ResourceIds3.feedback_sub_videos,
            ResourceIds3.feedback_sub_privacy, ResourceIds3.feedback_sub_other};

    private final FeedbackHelper helper;
    private final FlexboxLayout typeLayout;
    private final FlexboxLayout subTypeLayout;

    public FeedbackTypeSelector(FeedbackHelper helper, FlexboxLayout typeLayout, FlexboxLayout subTypeLayout) {
        this.helper = helper;
        this.typeLayout = typeLayout;
        this.subTypeLayout = subTypeLayout;
    }

    public void bind() {
        fill(typeLayout, TYPES, true);
        fill(subTypeLayout, PROBLEM_TYPES, false);
        subTypeLayout.setVisibility(View.GONE);
    }

    private void fill(FlexboxLayout layout, int[] labels, boolean main) {
        // Clearing first means calling bind again does not duplicate the chips.
        layout.removeAllViews();
        for (int label : labels) {
            TextView chip = new TextView(layout.getContext());
            chip.setText(label);
            // Converts 8 dp to pixels. At a density of 2.0 this gives 16 px of vertical padding
            // and 32 px of horizontal padding.
            int pad = (int) (layout.getResources().getDisplayMetrics().density * 8);
            chip.setPadding(pad * 2, pad, pad * 2, pad);
            // The listener captures its row and the main flag, so select knows which row it is
            // updating.
            chip.setOnClickListener(v -> select(layout, chip, label, main));
            layout.addView(chip, new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void select(FlexboxLayout layout, TextView chip, int label, boolean main) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setSelected(layout.getChildAt(i) == chip);
        }
        String text = layout.getContext().getString(label);
        if (main) {
            helper.setType(text);
            // Resetting the sub-type keeps a sub-type chosen under an earlier type from being sent
            // with the new one.
            helper.setSubType(null);
            boolean problem = label == ResourceIds3.feedback_type_problem;
            for (int i = 0; i < subTypeLayout.getChildCount(); i++) {
                subTypeLayout.getChildAt(i).setSelected(false);
            }
            subTypeLayout.setVisibility(problem ? View.VISIBLE : View.GONE);
        } else {
            helper.setSubType(text);
        }
    }
}
