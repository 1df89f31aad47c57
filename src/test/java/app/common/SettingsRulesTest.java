package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.gallery.ViewConfig;
import app.security.SecuritySettings;

/**
 * A setting written through one screen's call is read back through another screen's call, and it
 * lands in the preferences file it belongs to, so it is still there on the next launch.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(context);
    }

    private SharedPreferences file(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void securityQuestionSavedBySetSecurityIsWhatTheCheckersRead() {
        // SetSecurityActivity.submitAnswer
        AppSettings.getInstance().setSecurityQuestion("First pet?");
        AppSettings.getInstance().setSecurityAnswer("Rex");
        // SetSecurityActivity (check mode), GalleryApplication tip, ImageActions.hasSecurityQuestion
        assertEquals("Rex", AppSettings.getInstance().getSecurityAnswer());
        assertEquals("First pet?", AppSettings.getInstance().getSecurityQuestion());
        // Kept in the second preferences file, not in app_sp
        assertEquals("First pet?", file("secondary_sp").getString("key_security_question", null));
        assertEquals("Rex", file("secondary_sp").getString("key_security_answer", null));
        assertFalse(file("app_sp").getAll().containsValue("Rex"));
    }

    @Test
    public void passwordSlotEmptiedAndRestoredBySetEmailIsSeenBySecuritySettingScreen() {
        AppSettings.getInstance().setPasswordA("1397");
        // SetEmailActivity first setup: empty the slot ...
        String saved = AppSettings.getInstance().getPasswordA();
        AppSettings.getInstance().setPasswordA(null);
        assertNull(AppSettings.getInstance().getPasswordA());
        // ... and restore it on save
        AppSettings.getInstance().setPasswordA(saved);
        // SecuritySettingActivity lock type row
        assertEquals("1397", AppSettings.getInstance().getPasswordA());
        assertNull(AppSettings.getInstance().getPasswordB());
    }

    @Test
    public void securityTipClosedThreeTimesIsNoLongerShownAtStart() {
        // MainActivity close button, three times
        for (int i = 0; i < 3; i++) {
            int count = AppSettings.getInstance().getSecurityTipCloseCount();
            AppSettings.getInstance().setSecurityTipCloseCount(count + 1);
        }
        // GalleryApplication.applyRemoteConfig shows the tip while the count is below 3
        assertFalse(AppSettings.getInstance().getSecurityTipCloseCount() < 3);
        assertEquals(3, file("app_sp").getInt("key_security_tip_close_count", 0));
    }

    @Test
    public void settingsScreenSwitchesAreReadBackAtStartAndByThePreview() {
        // SettingActivity rows
        AppSettings.getInstance().setHideTrash(true);
        AppSettings.getInstance().setTrashTime(60);
        AppSettings.getInstance().setHidePrivacyTab(true);
        AppSettings.getInstance().setShowPicTime(true);
        AppSettings.getInstance().setPreviewMaxBrightness(true);
        AppSettings.getInstance().setShowLocationAlbum(false);
        // GalleryApplication.applyRemoteConfig, PreviewLayout, the album list
        assertTrue(AppSettings.getInstance().isHideTrash());
        assertEquals(60, AppSettings.getInstance().getTrashTime());
        assertTrue(AppSettings.getInstance().isHidePrivacyTab());
        assertTrue(AppSettings.getInstance().isShowPicTime());
        assertTrue(AppSettings.getInstance().isPreviewMaxBrightness());
        assertFalse(AppSettings.getInstance().isShowLocationAlbum());
        // The preview's hide-time menu item writes the same setting the settings row shows
        AppSettings.getInstance().setShowPicTime(false);
        assertFalse(file("app_sp").getBoolean("is_show_pic_time", true));
    }

    @Test
    public void securityLevelChosenOnSecurityScreenIsTheLockTypeReadElsewhere() {
        SecuritySettings.getInstance().setSecurityLevel(0);
        assertEquals(0, SecuritySettings.getInstance().getSecurityLevel());
        assertEquals(0, ViewConfig.getInstance().getSecurityLevel());
        SecuritySettings.getInstance().setSecurityLevel(1);
        assertEquals(1, SecuritySettings.getInstance().getSecurityLevel());
        assertEquals(1, ViewConfig.getInstance().getSecurityLevel());
        assertEquals(1, file("config_sp").getInt("key_security_level", -1));
    }

    @Test
    public void unsetLockStateIsDerivedFromTheOldLockKeysAndStored() {
        SharedPreferences app = file("app_sp");
        app.edit().putBoolean("key_lock_when_leave_folder", false)
                .putBoolean("key_lock_when_exit_app", true).commit();
        assertEquals(2, SecuritySettings.getInstance().getLockState());
        assertEquals(2, file("security_sp").getInt("key_lock_state", 0));
    }
}
