/*
 * Robolectric tests of the alert dialogs built through AlertHelper: which button clicks close a
 * dialog, AlertManager closing every alert that is showing, and the permission-settings dialog
 * sending the user to this app's details screen. Each test makes a fresh activity and builds its
 * dialogs from the same builder, with the same layout and both button texts.
 */
package alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.lb.library.permission.PermissionSettingsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {

    private Activity activity() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it straight away.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return activity;
    }

    private AlertHelper.Builder builder(Activity activity) {
        // Every dialog in these tests gets this layout and these texts; only the listeners differ
        // from test to test.
        AlertHelper.Builder builder = AlertHelper.Builder.create(activity, true);
        builder.layoutId = ResourceIdsLarge.alertDefault;
        builder.positiveText = "ok";
        builder.negativeText = "cancel";
        return builder;
    }

    @Test
    public void buttonsCloseUnlessTheirListenerDecides() {
        Activity activity = activity();
        // A one-element array serves as a counter the lambda can change, since a captured local
        // must be effectively final.
        int[] clicks = new int[1];
        AlertHelper.Builder builder = builder(activity);
        builder.positiveListener = (dialog, which) -> clicks[0]++;
        Dialog dialog = AlertHelper.build(activity, builder);
        dialog.show();
        dialog.findViewById(ResourceIds2.alert_positive).performClick();
        assertEquals(1, clicks[0]);
        assertTrue("a positive listener keeps the dialog open", dialog.isShowing());
        dialog.findViewById(ResourceIds2.alert_negative).performClick();
        assertFalse("a button without listener closes it", dialog.isShowing());
    }

    @Test
    public void dismissAllClosesEveryShowingAlert() {
        Activity activity = activity();
        Dialog first = AlertHelper.build(activity, builder(activity));
        Dialog second = AlertHelper.build(activity, builder(activity));
        first.show();
        second.show();
        // Running the main looper's queue lets whatever show() posted finish before dismissAll is
        // called.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertManager.dismissAll();
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
    }

    @Test
    public void permissionSettingsOpensAppDetailsForResult() {
        Activity activity = activity();
        // The chain keeps no reference to the dialog, so it is read back afterwards as the latest
        // dialog shown; the request code must come back unchanged on the started intent.
        new PermissionSettingsDialog.Builder(activity).setDialogParams(builder(activity)).setRequestCode(1999).build().show();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceIds2.alert_positive).performClick();
        // The positive click must start the app-details settings screen for this package with that
        // request code, and close the dialog.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1999, started.requestCode);
        Intent intent = started.intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        assertFalse(dialog.isShowing());
    }
}
