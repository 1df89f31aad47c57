/*
 * Checks that when the package manager says a rationale should be shown,
 * PermissionManager.requestPermissions opens a dialog before asking. Its positive button then asks
 * the system for the permission, and its negative button reports the permission as denied without
 * asking. Screen is the activity and also the callbacks receiver, so the test reads what reached
 * its denied callback after the click.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alert.AlertHelper;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

@RunWith(RobolectricTestRunner.class)
public class PermissionRationaleTest {

    private static final String PERM = "android.permission.READ_MEDIA_IMAGES";

    /**
     * The denied callback stores the last request code and gathers every permission it is given.
     * The granted callback keeps nothing, since neither path here grants.
     */
    public static class Screen extends Activity implements PermissionManager.PermissionCallbacks {
        final List<String> denied = new ArrayList<>();
        int deniedCode;

        @Override
        public void onPermissionsGranted(int requestCode, List perms) {
        }

        @Override
        public void onPermissionsDenied(int requestCode, List perms) {
            deniedCode = requestCode;
            denied.addAll(perms);
        }
    }

    /**
     * PERM is marked as needing a rationale before the request is built, which sends the manager
     * down the dialog path. The newest dialog Robolectric saw is that rationale.
     */
    private static Dialog requestWithRationale(Screen screen) {
        Shadows.shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, true);
        AlertHelper.Builder params = AlertHelper.Builder.create(screen, true);
        params.layoutId = ResourceIdsLarge.alertDefault;
        params.message = "rationale";
        params.positiveText = "ok";
        params.negativeText = "no";
        PermissionManager.requestPermissions(new PermissionRequest.Builder(screen, 2000, PERM)
                .setDialogParams(params).build());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void refusedBeforeShowsTheRationaleAndItsButtonsAskOrReportDenied() {
        Screen asking = Robolectric.buildActivity(Screen.class).setup().get();
        Dialog rationale = requestWithRationale(asking);
        assertNotNull(rationale);
        assertTrue(rationale.isShowing());
        // While the rationale is showing, no system request has been made yet.
        assertNull(Shadows.shadowOf(asking).getLastRequestedPermission());
        rationale.findViewById(ResourceIds2.alert_positive).performClick();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(asking).getLastRequestedPermission();
        assertEquals(2000, asked.requestCode);
        assertEquals(Arrays.asList(PERM), Arrays.asList(asked.requestedPermissions));

        // A fresh activity is needed, because the first one has already recorded a request, and
        // its last requested permission would not be null.
        Screen refusing = Robolectric.buildActivity(Screen.class).setup().get();
        requestWithRationale(refusing).findViewById(ResourceIds2.alert_negative).performClick();
        // The negative button makes no system request; instead the denied callback gets code 2000
        // and PERM.
        assertNull(Shadows.shadowOf(refusing).getLastRequestedPermission());
        assertEquals(2000, refusing.deniedCode);
        assertEquals(Arrays.asList(PERM), refusing.denied);
    }
}
