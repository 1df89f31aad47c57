/*
 * Shows MoreMenuPopup for a MenuConfig whose main list is empty and whose secondary list holds a
 * plain copy entry and an expandable cut entry, using framework strings so no app resources are
 * needed. Clicking the cut row must give the listener, once, an entry that keeps the cut id and
 * the expandable flag, and must close the popup.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DismissCallbackTest {

    @Test
    public void chosenEntryReachesTheListenerWithItsStringId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(anchor);
        activity.setContentView(root);

        MenuConfig config = new MenuConfig() {
            @Override
            public List getMenuItems() {
                // Empty main items, so every row shown comes from the secondary list.
                return new ArrayList<>();
            }

            @Override
            public List getSecondaryItems() {
                // Two entries give two rows; the second is built expandable to check that the flag
                // reaches the listener.
                return Arrays.asList(MenuItem2.create(android.R.string.copy), MenuItem2.createExpandable(android.R.string.cut));
            }
        };
        List<MenuItem2> chosen = new ArrayList<>();
        MoreMenuPopup popup = new MoreMenuPopup(activity, config, (item, view) -> chosen.add(item));
        popup.show(anchor);
        assertTrue(popup.isShowing());

        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout rows = (LinearLayout) ((ScrollView) window.getContentView()).getChildAt(0);
        // A row count of 2 shows that the empty main list adds no rows.
        assertEquals(2, rows.getChildCount());
        TextView second = (TextView) rows.getChildAt(1);
        assertEquals(activity.getString(android.R.string.cut), second.getText().toString());
        // Clicking the TextView itself exercises the popup's click handling and its dismissal.
        second.performClick();

        assertEquals(1, chosen.size());
        assertEquals(android.R.string.cut, chosen.get(0).getId());
        assertTrue(chosen.get(0).isExpandable());
        assertFalse(popup.isShowing());
    }
}
