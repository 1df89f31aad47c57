/*
 * Checks PermissionManager and PermissionRequester under Robolectric, with the reported SDK level
 * forced in each test. It covers which permissions group 3 maps to before and from level 33, and
 * how a request goes from the activity's permission request back into the callbacks. Each test
 * writes Build.VERSION.SDK_INT by reflection, and restoreSdk writes the captured value back
 * afterwards. Results are delivered by calling PermissionManager.onRequestPermissionsResult
 * directly with the request Robolectric recorded.
 */
package permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.junit.After;
import android.os.Build;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /**
     * Read when JUnit builds the instance for a test, so it holds the runner's level from before
     * any runAs call.
     */
    private final int realSdk = Build.VERSION.SDK_INT;

    /**
     * Overwrites the static field, so any code that reads SDK_INT later in the same test sees sdk.
     */
    private static void runAs(int sdk) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * The field is static, so without this a forced level would carry over into later tests in the
     * same run.
     */
    @After
    public void restoreSdk() {
        runAs(realSdk);
    }

    @Test
    public void storageGroupAsksForMediaPermissionsFrom33() {
        runAs(33);
        // assertArrayEquals compares position by position, so the order of the two media
        // permissions is part of what is checked.
        assertArrayEquals(new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"},
                PermissionGroup.of(3).getPermissions());
    }

    @Test
    public void storageGroupAsksForExternalStorageBefore33() {
        runAs(29);
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                PermissionGroup.of(3).getPermissions());
        // Before any grant, group 3 needs a request; once both storage permissions are granted,
        // hasPermission reports true.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(PermissionManager.needsRequest(app, 3));
        Shadows.shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        assertTrue(PermissionManager.hasPermission(app, 3));
    }

    @Test
    public void requestGoesThroughTheActivityAndTheResultReachesTheCallback() {
        runAs(33);
        // setup() takes the activity through create, start and resume so it can take a permission
        // request.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The request only reaches the activity; neither callback runs until a result is fed back,
        // which is why granted is still empty below.
        PermissionManager.request(activity, 2000, 3, new PermissionManager.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List perms) {
                assertEquals(2000, requestCode);
                granted.addAll(perms);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List perms) {
                assertEquals(2000, requestCode);
                denied.addAll(perms);
            }
        });
        // Holds the permissions the activity asked the system for, together with the request code
        // it used.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(2000, asked.requestCode);
        assertEquals(Arrays.asList("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"),
                Arrays.asList(asked.requestedPermissions));
        assertTrue(granted.isEmpty());

        // What the activity's onRequestPermissionsResult hands on.
        PermissionManager.onRequestPermissionsResult(2000, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, activity);
        // Grant results pair with requestedPermissions by index: index 0 is granted, so images
        // goes to granted, and index 1 is denied, so video goes to denied.
        assertEquals(Arrays.asList("android.permission.READ_MEDIA_IMAGES"), granted);
        assertEquals(Arrays.asList("android.permission.READ_MEDIA_VIDEO"), denied);
    }

    @Test
    public void requesterReportsGrantedAndDeniedTogether() {
        runAs(34);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<List<String>> result = new ArrayList<>();
        // The onResult lambda gets the granted and denied lists in one call, stored in result as
        // index 0 and index 1.
        PermissionRequester.with(activity)
                .permissions(Arrays.asList(Permissions.readMediaVisualUserSelected(), Permissions.readMediaImages()))
                .rationale(new PermissionRationale())
                .onResult((granted, denied) -> {
                    result.add(granted);
                    result.add(denied);
                });
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertTrue(result.isEmpty());
        // Uses the recorded requestCode because the requester picks its own code rather than one
        // the test passes in.
        PermissionManager.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, activity);
        assertEquals(Arrays.asList(Permissions.readMediaVisualUserSelected()), result.get(0));
        assertEquals(Arrays.asList(Permissions.readMediaImages()), result.get(1));
        // The granted user-selected permission must not also show up among the denied ones.
        assertFalse(result.get(1).contains(Permissions.readMediaVisualUserSelected()));
    }
}
