/*
 * Shows CoverPopup over an anchor view in a running activity, takes the popup Robolectric saw
 * last, and checks the labels of its two rows in order. It then clicks the second row, which must
 * reach the callback once with id 1 and close the popup.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds3;

/**
 * The albums page's cover popup: it names its two choices and tells the page which one was taken
 * by the number the page dispatches on (0 choose a cover, 1 reset it).
 */
@RunWith(RobolectricTestRunner.class)
public class CoverPopupTest {

    @Test
    public void choosingResetTellsThePageEntryOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(anchor);
        activity.setContentView(root);
        List<Integer> chosen = new ArrayList<>();
        // The callback records each item's id, the value the page uses to choose its action.
        CoverPopup popup = new CoverPopup(activity, (item, view) -> chosen.add(item.getId()));
        popup.show(anchor);

        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The content is a ScrollView around a LinearLayout of rows, so a child's index is its
        // entry order: 0 is cover_choose, 1 is cover_reset.
        LinearLayout rows = (LinearLayout) ((ScrollView) window.getContentView()).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertEquals(activity.getString(ResourceIds3.cover_choose), ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(ResourceIds3.cover_reset), ((TextView) rows.getChildAt(1)).getText().toString());
        // Clicking the row, not calling the callback directly, checks the popup's own click wiring
        // and its dismissal.
        rows.getChildAt(1).performClick();

        assertEquals(1, chosen.size());
        assertEquals(Integer.valueOf(1), chosen.get(0));
        assertFalse(popup.isShowing());
    }
}
