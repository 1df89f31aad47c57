/*
 * Opens each dialog on a bare AppCompatActivity under Robolectric, clicks its views by id and
 * checks three results: the callback the caller passed, the settings singleton it writes and the
 * toast it shows. setUp builds and starts the activity, applies an AppCompat theme and initialises
 * ContextHolder with the application before any dialog or settings singleton is used. A choice
 * made inside a dialog is committed only by its OK or confirm id; cancel leaves the stored value
 * as it was. Name dialogs stay open after a refusal, so the same dialog can be retried.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.gallery.GridSettings;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import callback.InputCallback;
import settings.SortOrderLabels;
import settings.SortSettings;

/**
 * What the user picks in a settings dialog reaches the caller and the store it belongs to, only
 * on OK; a name dialog hands the typed name to its caller and refuses a name it must not take.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogResultsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An AppCompat theme is applied so the dialogs' AppCompat widgets can inflate.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        ContextHolder.getInstance().init(activity.getApplication());
    }

    /**
     * findViewById returns null for an id not in the dialog's layout, failing the test with
     * NullPointerException; performClick runs the listener at once on the calling thread.
     */
    private static void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
    }

    @Test
    public void sortOrderChosenIsSavedReturnedByNameAndShownAgain() {
        // The order is reset to 0 so the later value 2 can only come from this dialog; labels::add
        // collects every label the callback receives.
        SortSettings.getInstance().setSortOrder(0);
        List<String> labels = new ArrayList<>();
        SortOrderDialog2 dialog = new SortOrderDialog2(activity, labels::add);
        dialog.show();
        // The third row maps to index 2, but it is only a pending choice until OK.
        click(dialog, ResourceIds2.sort_third_layout);
        // Nothing is stored before OK.
        assertEquals(0, SortSettings.getInstance().getSortOrder());
        click(dialog, ResourceIds2.dialog_ok);

        assertEquals(2, SortSettings.getInstance().getSortOrder());
        // The callback gets the text of the label for the saved index, LABELS[2].
        assertEquals(activity.getString(SortOrderLabels.LABELS[2]), labels.get(0));
        assertFalse(dialog.isShowing());

        // A new dialog preselects the stored order; picking the first row and cancelling stores
        // nothing and calls back nothing, so labels keeps one entry.
        SortOrderDialog2 again = new SortOrderDialog2(activity, labels::add);
        again.show();
        assertTrue(again.findViewById(ResourceIds2.sort_third_check).isSelected());
        assertFalse(again.findViewById(ResourceIds2.sort_first_check).isSelected());
        click(again, ResourceIds2.sort_first_layout);
        click(again, ResourceIds2.dialog_cancel);
        assertEquals(2, SortSettings.getInstance().getSortOrder());
        assertEquals(1, labels.size());
    }

    @Test
    public void gridColumnCountChosenIsStoredOnOkOnly() {
        // The stored count 3 is preselected when the dialog opens; choosing 5 and cancelling keeps
        // 3.
        GridSettings.getInstance().setColumnCount(3);
        GridCountDialog dialog = new GridCountDialog(activity, 1);
        dialog.show();
        assertTrue(dialog.findViewById(ResourceIds2.column_3_check).isSelected());
        click(dialog, ResourceIds2.column_5_layout);
        click(dialog, ResourceIds2.dialog_cancel);
        assertEquals(3, GridSettings.getInstance().getColumnCount());

        GridCountDialog second = new GridCountDialog(activity, 1);
        second.show();
        // A fresh dialog with OK stores 5 and closes itself.
        click(second, ResourceIds2.column_5_layout);
        click(second, ResourceIds2.dialog_ok);
        assertEquals(5, GridSettings.getInstance().getColumnCount());
        assertFalse(second.isShowing());
    }

    @Test
    public void readingOrderToggleIsSavedAndAppliedAtOnce() {
        // Both the static flag and the saved setting start false so each can be seen to change.
        GalleryConfig.bottomToTop = false;
        AppSettings.getInstance().setBottomToTopSlide(false);
        ToggleDialog dialog = new ToggleDialog(activity);
        dialog.show();
        click(dialog, ResourceIds2.toggle_off_item);
        click(dialog, ResourceIds2.dialog_ok);

        // OK writes the saved setting and the static flag together, so the new order applies
        // without a restart.
        assertTrue(AppSettings.getInstance().isBottomToTopSlide());
        assertTrue(GalleryConfig.bottomToTop);
        // The static flag lives for the whole process, so it is reset to keep later tests
        // unaffected.
        GalleryConfig.bottomToTop = false;
    }

    @Test
    public void typedNameReachesTheCallerAndADotNameIsRefused() {
        List<String> confirmed = new ArrayList<>();
        // Only onConfirm records anything; onBind is left empty.
        InputCallback callback = new InputCallback() {
            @Override
            public void onBind(EditText editText) {
            }

            @Override
            public void onConfirm(Dialog dialog, String text) {
                confirmed.add(text);
            }
        };
        TextInputDialog2 dialog = new TextInputDialog2(activity, 2, callback);
        dialog.show();
        EditText input = dialog.findViewById(ResourceIds2.input_edit);

        // A name starting with a dot is refused: onConfirm is not called and the dot toast shows.
        input.setText(".hidden");
        click(dialog, ResourceIds2.dialog_ok);
        assertTrue(confirmed.isEmpty());
        assertEquals(activity.getString(ResourceIds3.name_starts_with_dot), ShadowToast.getTextOfLatestToast());

        // The same dialog then accepts a normal name and hands it to onConfirm unchanged.
        input.setText("Holiday");
        click(dialog, ResourceIds2.dialog_ok);
        assertEquals("Holiday", confirmed.get(0));
    }

    @Test
    public void newAlbumWithABlankNameIsRefused() {
        List<String> confirmed = new ArrayList<>();
        NewFolderDialog dialog = new NewFolderDialog(activity, new InputCallback() {
            @Override
            public void onBind(EditText editText) {
            }

            @Override
            public void onConfirm(Dialog d, String path) {
                confirmed.add(path);
            }
        });
        dialog.show();
        ((EditText) dialog.findViewById(ResourceIds2.dialog_edit)).setText("   ");
        click(dialog, ResourceIds2.dialog_ok);
        // Runs any work the OK click posted to the main looper, so a refusal made later on that
        // looper is still seen.
        ShadowLooper.idleMainLooper();

        assertTrue(confirmed.isEmpty());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(ResourceIds3.name_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customRetentionOfZeroAndBlankGroupNameAreRefused() {
        List<Integer> days = new ArrayList<>();
        DurationDialog duration = new DurationDialog(activity, days::add);
        duration.show();
        // The custom item enables the typed value; 0 days is refused with the invalid toast and
        // the dialog stays open.
        click(duration, ResourceIds2.durationCustomItem);
        EditText custom = duration.findViewById(ResourceIds2.durationCustomInput);
        custom.setText("0");
        click(duration, ResourceIds2.dialogButtonRight);
        assertTrue(days.isEmpty());
        assertTrue(duration.isShowing());
        assertEquals(activity.getString(ResourceIds3.durationInvalid), ShadowToast.getTextOfLatestToast());
        // 45 is passed to the callback as the integer 45 and the dialog closes.
        custom.setText("45");
        click(duration, ResourceIds2.dialogButtonRight);
        assertEquals(Integer.valueOf(45), days.get(0));
        assertFalse(duration.isShowing());

        List<String> names = new ArrayList<>();
        TextInputDialog input = new TextInputDialog(activity, false, new InputCallback() {
            @Override
            public void onBind(EditText editText) {
            }

            @Override
            public void onConfirm(Dialog dialog, String text) {
                names.add(text);
            }
        });
        input.show();
        EditText edit = input.findViewById(ResourceIds2.dialogEditText);
        // A blank group name is refused with the blank toast and no callback, while "Trips" then
        // reaches onConfirm.
        edit.setText("   ");
        click(input, ResourceIds2.dialogConfirm);
        assertTrue(names.isEmpty());
        assertEquals(activity.getString(ResourceIds3.inputBlank), ShadowToast.getTextOfLatestToast());
        edit.setText("Trips");
        click(input, ResourceIds2.dialogConfirm);
        assertEquals("Trips", names.get(0));
    }
}
