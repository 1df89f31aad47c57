/*
 * Drives the vault's security screens the way a user would under Robolectric: the first PIN,
 * unlocking and locking out the Privacy tab, the security question, the recovery e-mail and its
 * mailed code, the security settings, relocking, and moving photos into, between and out of vault
 * albums. Before each test, setUp resets the AppLifecycle counter, starts the app through
 * GalleryTestHost on the rule's temporary folder and allows all-files access. Screens are chained
 * through intents: a helper reads the next started activity from the shadow application, and the
 * test builds that activity from the same intent, so extras such as is_first or is_reset travel as
 * in the app. Shared state lives in singletons (SecuritySettings, AppSettings, AlbumOrderStore,
 * MailOutbox) and in the static GalleryConfig.privacyUnlocked, which tearDown clears. Time rules
 * are tested either by advancing the main looper's clock or by moving stored timestamps back.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GalleryTestHost.settle;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.common.AppSettings;
import app.common.GalleryConfig;
import app.common.ImageActions;
import app.gallery.ViewConfig;
import app.gallery.widget.ImageItemView;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.security.SecuritySettings;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import app.database.AlbumDatabase;
import store.AlbumOrderStore;
import com.lb.library.AppLifecycle;
import com.prisario.gallery.view.lock.LockView;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.aliyun.dm20151123.models.SingleSendMailRequest;
import menu.MenuItem2;
import stubs.mail.MailOutbox;
import testing.GalleryTestHost;
import theme.ThemeManager;

/**
 * The vault's security jobs from their screens: the first password, unlocking the Privacy tab and the lockout after
 * wrong entries; the security question; the recovery e-mail and its code; the security settings; relocking.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityJobsTest {
    /**
     * JUnit makes a new folder for each test and deletes it afterwards; setUp hands its root to
     * GalleryTestHost.start.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * vaultSetUp replaces this with the synced app, so later shadowOf(app) calls read the
     * started-activity queue of whichever app is current.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // AppLifecycle is reached through getInstance(), so its startedCount field is set back to
        // 0 by reflection; each test then starts from a count of zero whatever earlier activities
        // left.
        Field started = AppLifecycle.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        started.set(AppLifecycle.getInstance(), 0);
        app = GalleryTestHost.start(temp.getRoot());
        // Marks the manage-external-storage app op as allowed for this app's uid and package in
        // the shadow AppOpsManager, so code that checks all-files access finds it granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        // privacyUnlocked is static, so an unlock in one test would otherwise leave the Privacy
        // tab open for the next.
        GalleryConfig.privacyUnlocked = false;
    }

    /** Presses the pad's keys, one per digit. */
    private static void press(LockView pad, String digits) {
        // Each character becomes a one-character label; "1234" clicks the keys "1", "2", "3" and
        // "4" in that order, and the assert names the digit if the pad has no such key.
        for (char digit : digits.toCharArray()) {
            Button key = key(pad, String.valueOf(digit));
            assertNotNull("key " + digit, key);
            key.performClick();
        }
    }

    /**
     * Depth-first search of the view tree that returns the first Button whose text equals the
     * given string, or null if there is none.
     */
    private static Button key(View view, String text) {
        // contentEquals compares the characters of the button's CharSequence, so styled text still
        // matches plain text with the same characters.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Consumes the next started-activity intent from the shadow queue, so two calls never report
     * the same launch; null means nothing was started since the last read or clear.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The first password as the move-to-vault action asks for it. */
    private void setFirstPassword(String pin) {
        // setup() takes the activity through create, start and resume so the lock pad is laid out
        // and clickable.
        ActivityController<SetPasswordActivity> set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent(app, SetPasswordActivity.class)).setup();
        LockView pad = set.get().findViewById(ResourceIds2.lock_view);
        // The PIN is typed twice, once to choose it and once to confirm it; the first test shows a
        // password exists only after both entries.
        press(pad, pin);
        press(pad, pin);
        // The SetEmailActivity launch that follows the first password is cleared from the queue
        // here, so later checks of the next started activity don't see it.
        set.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void firstPasswordThenWrongEntriesLockThePrivacyTabUntilTheTimerEndsThenItUnlocks() throws Exception {
        // Precondition: no vault password exists yet.
        assertFalse(ImageActions.hasPrivacyPassword());
        ActivityController<SetPasswordActivity> set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent(app, SetPasswordActivity.class)).setup();
        press((LockView) set.get().findViewById(ResourceIds2.lock_view), "1234");
        press((LockView) set.get().findViewById(ResourceIds2.lock_view), "1234");
        // Confirming the first password starts the recovery e-mail screen with is_first set to
        // true.
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(SetEmailActivity.class.getName(), email.getComponent().getClassName());
        assertTrue(email.getBooleanExtra("is_first", false));
        assertTrue(ImageActions.hasPrivacyPassword());

        // A fresh MainActivity on a page other than Privacy; settle lets its posted work finish
        // before the pager is used.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        MyViewPager pager = main.findViewById(ResourceIds2.main_view_pager);
        // Page index 2 is the Privacy tab; false switches to it without the scroll animation, so
        // no animation frames need to run.
        pager.setCurrentItem(2, false);
        settle();
        LockView pad = main.findViewById(ResourceIds2.lock_view);
        // Four wrong entries are each counted without a lockout, as the error count of 4 that
        // follows shows.
        for (int i = 0; i < 4; i++) {
            press(pad, "9999");
        }
        assertEquals(4, SecuritySettings.getInstance().getErrorCount());
        // The fifth wrong entry starts the lockout.
        press(pad, "9999");
        // Locked out: even the right password is not taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds into the lockout the correct PIN is still refused and the pad stays in
        // place.
        press(pad, "1234");
        assertFalse(GalleryConfig.privacyUnlocked);
        assertNotNull(main.findViewById(ResourceIds2.lock_view));

        // Another 30 seconds, 32 in all since the fifth wrong entry, is past the lockout, so the
        // same PIN now unlocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        press(pad, "1234");
        settle();
        assertTrue(GalleryConfig.privacyUnlocked);
        // Once the tab is unlocked the pad is removed, so findViewById finds nothing.
        assertNull(main.findViewById(ResourceIds2.lock_view));
    }

    /**
     * Opens MainActivity on the Privacy tab; the tab shows the lock pad if privacyUnlocked is
     * false and the vault otherwise.
     */
    private Activity privacyTab() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        MyViewPager pager = main.findViewById(ResourceIds2.main_view_pager);
        pager.setCurrentItem(2, false);
        settle();
        return main;
    }

    /** Opens the Privacy tab's "forgot password" choice and confirms it, after a click on the row given (or none). */
    private void forgotPassword(Activity main, int row) {
        ((MainActivity) main).onMenuItemClick(MenuItem2.create(ResourceIds3.action_lock_restart), null);
        // The action_lock_restart menu item, sent straight to onMenuItemClick with no anchor view,
        // opens the choice dialog that getLatestDialog returns.
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // 0 is taken as "click no row", leaving the default choice in place.
        if (row != 0) {
            choice.findViewById(row).performClick();
        }
        // The chosen row (the e-mail one unless another was clicked) shows in the theme's primary colour.
        int label = row == ResourceIds2.securityOptionLayout ? ResourceIds2.securityOptionText
                : ResourceIds2.emailOptionText;
        // The colour is read from the current theme, so the check holds whichever theme is active.
        assertEquals(ThemeManager.getInstance().getTheme().getPrimaryColor(),
                ((TextView) choice.findViewById(label)).getCurrentTextColor());
        choice.findViewById(ResourceIds2.dialogConfirm).performClick();
    }

    /**
     * A new LockActivity finishes itself only when the PIN is right, so isFinishing reports
     * whether this PIN unlocks; a wrong PIN leaves it open.
     */
    private boolean unlocksWith(String pin) {
        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        press((LockView) lock.findViewById(ResourceIds2.lock_view), pin);
        return lock.isFinishing();
    }

    @Test
    public void securityQuestionIsSavedThenItsAnswerResetsTheForgottenPassword() throws Exception {
        // The question screen is opened without extras after the first password, which makes it
        // save a new question rather than check one.
        setFirstPassword("1234");
        Activity question = Robolectric.buildActivity(SetSecurityActivity.class,
                new Intent(app, SetSecurityActivity.class)).setup().get();
        // The question field comes pre-filled, and the test keeps whatever text is there as the
        // question to compare later.
        String asked = ((EditText) question.findViewById(ResourceIds2.question_edit)).getText().toString();
        assertFalse(asked.isEmpty());
        ((EditText) question.findViewById(ResourceIds2.answer_edit)).setText("Rex");
        question.findViewById(ResourceIds2.submit_button).performClick();
        // Submitting finishes the screen and stores both the question and the answer in
        // AppSettings.
        assertTrue(question.isFinishing());
        assertEquals(asked, AppSettings.getInstance().getSecurityQuestion());
        assertEquals("Rex", AppSettings.getInstance().getSecurityAnswer());
        assertTrue(ImageActions.hasSecurityQuestion());

        Activity main = privacyTab();
        // Clears the queue so the next started activity read is the one the forgot-password dialog
        // starts.
        shadowOf(app).clearNextStartedActivities();
        forgotPassword(main, ResourceIds2.securityOptionLayout);
        // With the security row chosen, confirming starts SetSecurityActivity again.
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(SetSecurityActivity.class.getName(), check.getComponent().getClassName());
        // Built from the dialog's own intent, the screen runs in check mode: it shows the stored
        // question and compares the answer.
        Activity answer = Robolectric.buildActivity(SetSecurityActivity.class, check).setup().get();
        assertEquals(asked, ((EditText) answer.findViewById(ResourceIds2.question_edit)).getText().toString());
        ((EditText) answer.findViewById(ResourceIds2.answer_edit)).setText("Max");
        answer.findViewById(ResourceIds2.submit_button).performClick();
        // The wrong answer "Max" starts no activity.
        assertNull(nextStarted());
        ((EditText) answer.findViewById(ResourceIds2.answer_edit)).setText("Rex");
        answer.findViewById(ResourceIds2.submit_button).performClick();
        // The stored answer "Rex" starts SetPasswordActivity to set a new PIN.
        Intent reset = shadowOf(app).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), reset.getComponent().getClassName());

        Activity newPassword = Robolectric.buildActivity(SetPasswordActivity.class, reset).setup().get();
        LockView pad = newPassword.findViewById(ResourceIds2.lock_view);
        press(pad, "5678");
        press(pad, "5678");
        // After the new PIN is confirmed, the reset screen finishes; the old PIN no longer unlocks
        // and the new one does.
        assertTrue(newPassword.isFinishing());
        assertFalse(unlocksWith("1234"));
        assertTrue(unlocksWith("5678"));
    }

    /** Types an address into the recovery e-mail screen and presses next. */
    private static void enterEmail(Activity screen, String address) {
        ((EditText) screen.findViewById(ResourceIds2.email_edit)).setText(address);
        // The first press moves on to the confirm step, and a later press with the same address
        // saves it and finishes the screen.
        screen.findViewById(ResourceIds2.next_button).performClick();
    }

    /**
     * Sets the first password 1234 and builds SetEmailActivity from the intent this starts, so the
     * screen has is_first set as after a real first password.
     */
    private Activity firstEmailScreen() {
        Activity set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent(app, SetPasswordActivity.class)).setup().get();
        press((LockView) set.findViewById(ResourceIds2.lock_view), "1234");
        press((LockView) set.findViewById(ResourceIds2.lock_view), "1234");
        Intent email = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SetEmailActivity.class, email).setup().get();
    }

    @Test
    public void recoveryEmailIsSetAfterTheFirstPasswordAndAMailedCodeOpensThePasswordReset() throws Exception {
        // MailOutbox is static, so it is emptied first and the mail count that follows counts only
        // this test's sends.
        MailOutbox.clear();
        Activity backedOut = firstEmailScreen();
        // Backing out of the first e-mail screen skips the e-mail but keeps the password, which
        // still unlocks.
        backedOut.onBackPressed();
        assertTrue(ImageActions.hasPrivacyPassword());
        assertTrue(unlocksWith("1234"));

        Activity email = firstEmailScreen();
        enterEmail(email, "me@example.com");
        // The confirm step starts empty: pressing next without retyping confirms nothing.
        email.findViewById(ResourceIds2.next_button).performClick();
        assertFalse(email.isFinishing());
        // Retyping the same address on the confirm step saves it to SecuritySettings and closes
        // the screen.
        enterEmail(email, "me@example.com");
        assertTrue(email.isFinishing());
        assertEquals("me@example.com", SecuritySettings.getInstance().getEmail());
        assertTrue(unlocksWith("1234"));
        // Clears the launches from the e-mail steps and from unlocksWith before the
        // forgot-password flow.
        shadowOf(app).clearNextStartedActivities();

        Activity main = privacyTab();
        // Row 0 keeps the default e-mail choice; confirming it shows a further dialog whose OK
        // starts the code screen.
        forgotPassword(main, 0);
        ShadowDialog.getLatestDialog().findViewById(ResourceIds2.dialogOk).performClick();
        Intent verify = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyEmailCodeActivity.class.getName(), verify.getComponent().getClassName());
        Activity codeScreen = Robolectric.buildActivity(VerifyEmailCodeActivity.class, verify).setup().get();
        // Opening the code screen sends a mail; awaitSync and settle let that send reach
        // MailOutbox before it is counted.
        GalleryTestHost.awaitSync();
        settle();
        List<SingleSendMailRequest> mails = MailOutbox.getMails();
        assertEquals(1, mails.size());
        assertEquals("me@example.com", mails.get(0).toAddress);
        String code = SecuritySettings.getInstance().getVerifyCode();
        // The stored code must be exactly four digits; the code is passed as the assert message so
        // a failure shows it.
        assertTrue(code, code.matches("\\d{4}"));
        // The mail is expected to carry the same code as the one stored in SecuritySettings.
        assertTrue(mails.get(0).htmlBody.contains(code));

        ((EditText) codeScreen.findViewById(ResourceIds2.verify_code_view)).setText(code);
        codeScreen.findViewById(ResourceIds2.verify_confirm).performClick();
        Intent reset = shadowOf(app).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // A correct code opens SetPasswordActivity in reset mode, shown by the is_reset extra.
        assertTrue(reset.getBooleanExtra("is_reset", false));
    }

    @Test
    public void securitySettingsSetTheLockModeAndFingerprintUnlockAndHidingThePrivacyTabReachesTheMainScreen()
            throws Exception {
        setFirstPassword("1234");
        // The feature flag, detected hardware and an enrolled fingerprint together make the shadow
        // sensor available, so the fingerprint option can be switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);

        Activity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        // Choosing lock mode three is stored both in SecuritySettings (as 3) and in ViewConfig.
        settings.findViewById(ResourceIds2.lock_state_three).performClick();
        assertEquals(3, SecuritySettings.getInstance().getLockState());
        assertTrue(ViewConfig.getInstance().isModeThree());
        // One second of main-looper time passes so work posted after the mode change runs before
        // the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(ResourceIds2.fingerprint).performClick();
        assertTrue(AppSettings.getInstance().isEnableFingerprint());

        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // Idling lets LockActivity start listening on the sensor before the shadow reports a
        // match; the second idle delivers that callback, which finishes the lock screen.
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());

        Activity main = privacyTab();
        MyViewPager pager = main.findViewById(ResourceIds2.main_view_pager);
        // With the Privacy tab shown the pager has three pages.
        assertEquals(3, pager.getAdapter().getCount());
        ActivityController<SettingActivity> general = Robolectric.buildActivity(SettingActivity.class).setup();
        // A click on title_layout in the general settings switches on hiding the Privacy tab;
        // after that screen is destroyed and work settles, the MainActivity already open drops to
        // two pages.
        general.get().findViewById(ResourceIds2.title_layout).performClick();
        general.pause().stop().destroy();
        settle();
        assertTrue(AppSettings.getInstance().isHidePrivacyTab());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void theVaultRelocksOnReturnToTheAppOrTheScreenAsTheLockModeSays() throws Exception {
        setFirstPassword("1234");
        // The controller is kept so the same MainActivity can be stopped and restarted below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        ((MyViewPager) main.findViewById(ResourceIds2.main_view_pager)).setCurrentItem(2, false);
        settle();
        press((LockView) main.findViewById(ResourceIds2.lock_view), "1234");
        settle();
        assertTrue(GalleryConfig.privacyUnlocked);

        // Lock mode 1: any return to the app relocks the Privacy tab.
        assertEquals(1, SecuritySettings.getInstance().getLockState());
        // A stop and restart after two seconds away is enough in mode 1 to clear privacyUnlocked
        // and bring back the pad.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.restart().resume();
        settle();
        assertFalse(GalleryConfig.privacyUnlocked);
        assertNotNull(main.findViewById(ResourceIds2.lock_view));

        // Lock mode 3: a short absence keeps it open, one over a minute relocks.
        SecuritySettings.getInstance().setLockState(3);
        // The pad is back after the relock above, so the PIN is typed again to unlock under mode
        // 3.
        press((LockView) main.findViewById(ResourceIds2.lock_view), "1234");
        settle();
        assertTrue(GalleryConfig.privacyUnlocked);
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.restart().resume();
        settle();
        // Two seconds away in mode 3 keeps the tab unlocked.
        assertTrue(GalleryConfig.privacyUnlocked);
        controller.pause().stop();
        // 61 seconds away in mode 3 relocks, so the limit lies between 2 and 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        controller.restart().resume();
        settle();
        assertFalse(GalleryConfig.privacyUnlocked);

        // Back in lock mode 1, a private screen left and returned to shows the lock screen.
        SecuritySettings.getInstance().setLockState(1);
        // SecuritySettingActivity is used as the private screen left and returned to.
        ActivityController<SecuritySettingActivity> screen = Robolectric.buildActivity(SecuritySettingActivity.class)
                .setup();
        // Clears earlier launches so the check after resume sees only what the restart starts.
        shadowOf(app).clearNextStartedActivities();
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.restart().resume();
        // Returning to the private screen in mode 1 starts LockActivity.
        assertEquals(LockActivity.class.getName(), nextStarted());
    }

    /** Moves the stored send and code stamps back by the given time, as if that much time had passed. */
    private static void timePasses(long millis) {
        SecuritySettings settings = SecuritySettings.getInstance();
        // Only the stored stamps change, not the clock; for example timePasses(61000) makes the
        // last send look 61 seconds old to code that compares it with the current time.
        settings.setLastSendTime(settings.getLastSendTime() - millis);
        settings.setVerifyCodeCreateTime(settings.getVerifyCodeCreateTime() - millis);
    }

    /**
     * Waits for background sync, idles the main looper and returns the total number of mails sent
     * since the outbox was last cleared.
     */
    private static int mailsAfter(Activity codeScreen) throws Exception {
        GalleryTestHost.awaitSync();
        shadowOf(Looper.getMainLooper()).idle();
        return MailOutbox.getMails().size();
    }

    @Test
    public void verificationCodesAreRefusedTooSoonAfterASendPastFiftyADayAndTenMinutesOld() throws Exception {
        MailOutbox.clear();
        setFirstPassword("1234");
        SecuritySettings.getInstance().setEmail("me@example.com");
        Activity codeScreen = Robolectric.buildActivity(VerifyEmailCodeActivity.class).setup().get();
        // Opening the code screen sends the first mail.
        assertEquals(1, mailsAfter(codeScreen));
        codeScreen.findViewById(ResourceIds2.verify_resend).performClick();
        // A resend right after that is refused, so the count stays at 1.
        assertEquals(1, mailsAfter(codeScreen));

        timePasses(61000L);
        // Sixty-one seconds later a new code screen sends again, making 2.
        assertEquals(2, mailsAfter(Robolectric.buildActivity(VerifyEmailCodeActivity.class).setup().get()));
        // With the send count already at 50, another minute later no mail is sent and the count
        // stays at 2.
        SecuritySettings.getInstance().setEmailSendCount(50);
        timePasses(61000L);
        assertEquals(2, mailsAfter(Robolectric.buildActivity(VerifyEmailCodeActivity.class).setup().get()));

        // The last code sent is kept so it can be typed once it has expired.
        String code = SecuritySettings.getInstance().getVerifyCode();
        // Ten minutes and one second is just past the code's lifetime.
        timePasses(10 * 60000L + 1000L);
        // setup(new Bundle()) creates the screen with a non-null saved-instance state.
        Activity late = Robolectric.buildActivity(VerifyEmailCodeActivity.class).setup(new Bundle()).get();
        shadowOf(app).clearNextStartedActivities();
        ((EditText) late.findViewById(ResourceIds2.verify_code_view)).setText(code);
        late.findViewById(ResourceIds2.verify_confirm).performClick();
        // The expired code starts nothing and the screen stays open.
        assertNull(nextStarted());
        assertFalse(late.isFinishing());

        // Wrong codes add up across visits: the twentieth locks the code screen for 30 minutes.
        SecuritySettings.getInstance().setVerifyCodeErrorCount(19);
        // The screen is started again from the late activity before a new one is built, as a
        // return visit.
        VerifyEmailCodeActivity.start((BaseActivity) late);
        Activity again = Robolectric.buildActivity(VerifyEmailCodeActivity.class).setup(new Bundle()).get();
        ((EditText) again.findViewById(ResourceIds2.verify_code_view)).setText("0000".equals(code) ? "1111" : "0000");
        again.findViewById(ResourceIds2.verify_confirm).performClick();
        // A disable time above 0 shows the code screen is now locked.
        assertTrue(SecuritySettings.getInstance().getDisableVerifyCodeTime() > 0);
    }

    /** Two photos in Pictures/Trip, served and synced, and the vault password set. */
    private File vaultSetUp() throws Exception {
        // Two solid-colour images in Pictures/Trip on external storage, then the app is restarted
        // synced on Pictures so both are in AlbumDatabase before the password is set.
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        GalleryTestHost.image(new File(trip, "a.png"), Color.BLUE);
        GalleryTestHost.image(new File(trip, "b.png"), Color.RED);
        app = GalleryTestHost.startSynced(trip.getParentFile());
        setFirstPassword("1234");
        return trip;
    }

    private Activity unlockedPrivacyTab() throws Exception {
        Activity main = privacyTab();
        LockView pad = main.findViewById(ResourceIds2.lock_view);
        // The pad is null when privacyUnlocked is already true from an earlier unlock in the same
        // test, so no PIN is typed.
        if (pad != null) {
            press(pad, "1234");
            settle();
        }
        return main;
    }

    /** Waits until the vault holds n items (the file task runs off the main thread). */
    private static List vaultAfter(int n) throws Exception {
        List items = AlbumOrderStore.getInstance().loadImages(false);
        // Polls up to 100 settle rounds; if n is never reached the last list is returned anyway,
        // so the caller's assert reports the real size.
        for (int i = 0; i < 100 && items.size() != n; i++) {
            settle();
            items = AlbumOrderStore.getInstance().loadImages(false);
        }
        return items;
    }

    /** Moves both photos into the vault album named, as the list's "move to private" action does. */
    private Activity vaultWithAlbum(File trip, String album) throws Exception {
        Activity main = unlockedPrivacyTab();
        List<ImageEntity> photos = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            // Photos are looked up by absolute path in AlbumDatabase, which the synced start
            // filled.
            photos.add(AlbumDatabase.getInstance().findImage(new File(trip, name).getAbsolutePath()));
        }
        ImageActions.moveToPrivateAlbum((com.prisario.gallery.base.BaseActivity) main, photos, album, null);
        // Both photos must reach the vault before the screen is returned.
        assertEquals(2, vaultAfter(2).size());
        return main;
    }

    private Activity openVaultAlbum(String album) throws Exception {
        // Only the bucket name is set; the album screen receives the entity through the
        // "group_entity" extra.
        GroupEntity group = new GroupEntity();
        group.setBucketName(album);
        Activity screen = Robolectric.buildActivity(AlbumPrivacyActivity.class,
                new Intent(app, AlbumPrivacyActivity.class).putExtra("group_entity", group)).setup().get();
        settle();
        return screen;
    }

    /** The Privacy tab's Add: the first photo picked and moved, the album picker that the move opens. */
    private Dialog albumPickerForAnAddedPhoto() throws Exception {
        // main_confirm is the Privacy tab's Add button; it starts AddPrivacyActivity, which is
        // built from that intent.
        unlockedPrivacyTab().findViewById(ResourceIds2.main_confirm).performClick();
        Activity picker = Robolectric.buildActivity(AddPrivacyActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        settle();
        // Taps the first visible photo cell, then preview_more moves it; when the vault has albums
        // the move shows a dialog, returned as the latest dialog.
        PreviewJobsTest.tap(PreviewJobsTest.find(picker.getWindow().getDecorView(), ImageItemView.class));
        picker.findViewById(R.id.preview_more).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void thePrivacyTabsAddButtonMovesThePickedPhotoIntoTheVault() throws Exception {
        // c.png is made before vaultSetUp so the synced start picks up three photos in Trip.
        GalleryTestHost.image(new File(Environment.getExternalStorageDirectory(), "Pictures/Trip/c.png"), Color.GREEN);
        File trip = vaultSetUp();
        Activity main = unlockedPrivacyTab();
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(ResourceIds2.main_confirm).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddPrivacyActivity.class.getName(), add.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(AddPrivacyActivity.class, add).setup().get();
        settle();
        PreviewJobsTest.tap(PreviewJobsTest.find(picker.getWindow().getDecorView(), ImageItemView.class));
        picker.findViewById(R.id.preview_more).performClick();
        // With no vault album yet, the move happens without a picker; one item lands in the vault.
        List vault = vaultAfter(1);
        assertEquals(1, vault.size());
        ImageEntity moved = (ImageEntity) vault.get(0);
        // The photo leaves its folder: the original path is gone and the vault file exists,
        // leaving 2 files in Trip.
        assertFalse(new File(moved.getOriginalPath()).exists());
        assertTrue(new File(moved.getFilePath()).exists());
        assertEquals(2, trip.list().length);
        settle();
        // The picker closes after the move, once posted work has run.
        assertTrue(picker.isFinishing());

        // Once the vault has an album, the next move asks which album to put the photo in.
        AlbumOrderStore.getInstance().addAlbum("Secret");
        Dialog albums = albumPickerForAnAddedPhoto();
        // Picks "Secret" and confirms; the second photo goes to that album and Trip is down to 1
        // file.
        PreviewJobsTest.clickText(albums.getWindow().getDecorView(), "Secret");
        albums.findViewById(ResourceIds2.positiveButton).performClick();
        assertEquals(2, vaultAfter(2).size());
        assertEquals(1, AlbumOrderStore.getInstance().getBucketImages("Secret").size());
        assertEquals(1, trip.list().length);

        // The picker's first row makes a new vault album for the photo.
        albums = albumPickerForAnAddedPhoto();
        View newAlbum = PreviewJobsTest.findText(albums.getWindow().getDecorView(), "New album");
        // A height above 0 shows the "New album" row was laid out, not just present in the tree.
        assertTrue(newAlbum.getHeight() > 0);
        PreviewJobsTest.clickText(albums.getWindow().getDecorView(), "New album");
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(ResourceIds2.input_edit)).setText("Holiday");
        name.findViewById(ResourceIds2.dialog_ok).performClick();
        // The named dialog makes "Holiday" and moves the third photo into it, leaving Trip empty.
        assertEquals(3, vaultAfter(3).size());
        assertEquals(1, AlbumOrderStore.getInstance().getBucketImages("Holiday").size());
        assertEquals(0, trip.list().length);
    }

    @Test
    public void theUnlockedPrivacyTabShowsTheVaultByAlbumOrByDateAndAnAlbumOpensOnItsPhotos() throws Exception {
        File trip = vaultSetUp();
        AppSettings.getInstance().setPrivacyViewAs(GalleryConfig.PRIVACY_VIEW_FLAT);
        Activity main = vaultWithAlbum(trip, "Secret");
        // b.png leaves the album: the vault then holds the album and one photo in no album.
        AlbumOrderStore.getInstance().moveToAlbum(AlbumOrderStore.getInstance().loadImagesByBucket("Secret", false)
                .subList(1, 2), "");
        // Posting GroupRenamedEvent on the default EventBus and settling is how the open tab picks
        // up the moved photo before it is read.
        EventBus.getDefault().post(new event.GroupRenamedEvent());
        settle();
        View byAlbum = main.findViewById(ResourceIds2.main_view_pager);
        assertTrue(GalleryTestHost.texts(byAlbum), GalleryTestHost.texts(byAlbum).contains("Secret"));
        // At least one visible photo cell is expected for the photo that is in no album.
        int cells = count(byAlbum, ImageItemView.class);
        assertTrue(String.valueOf(cells), cells >= 1);

        AppSettings.getInstance().setPrivacyViewAs(GalleryConfig.PRIVACY_VIEW_TIMELINE);
        // A new MainActivity reads the timeline setting; the album name is still among its texts.
        View byDate = unlockedPrivacyTab().findViewById(ResourceIds2.main_view_pager);
        assertTrue(GalleryTestHost.texts(byDate), GalleryTestHost.texts(byDate).contains("Secret"));

        Activity album = openVaultAlbum("Secret");
        // The album screen shows only a.png, the one photo still in "Secret", under the album's
        // name.
        assertEquals(1, count(album.getWindow().getDecorView(), ImageItemView.class));
        assertEquals("Secret", ((TextView) album.findViewById(R.id.headerTitle)).getText().toString());
    }

    private static int count(View view, Class<?> type) {
        // A matching view counts once and its children are not searched; isShown also requires
        // every ancestor to be visible, so cells in hidden pages don't count.
        if (type.isInstance(view) && view.isShown()) {
            return 1;
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return n;
    }

    @Test
    public void theUnlockedVaultsMenuEndsWithTheSettings() throws Exception {
        vaultSetUp();
        MainActivity main = (MainActivity) unlockedPrivacyTab();
        shadowOf(app).clearNextStartedActivities();
        // Opens the unlocked vault's menu and picks its settings entry, which starts
        // SettingActivity.
        MainPickersJobsTest.pick(main, ResourceIds3.settings);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVaultAlbumsPhotosMoveToAnotherVaultAlbum() throws Exception {
        File trip = vaultSetUp();
        vaultWithAlbum(trip, "Secret");
        AlbumOrderStore.getInstance().addAlbum("Other");
        Activity album = openVaultAlbum("Secret");
        album.findViewById(R.id.selectAllButton).performClick();
        shadowOf(app).clearNextStartedActivities();
        ((AlbumPrivacyActivity) album).onMenuItemClick(MenuItem2.createItem(R.string.moveToPrivateAction), null);
        Intent move = shadowOf(app).getNextStartedActivity();
        assertEquals(MoveToPrivacyAlbumActivity.class.getName(), move.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(MoveToPrivacyAlbumActivity.class, move).setup().get();
        settle();
        View row = PreviewJobsTest.findText(chooser.getWindow().getDecorView(), "Other");
        assertNotNull(GalleryTestHost.rows(chooser.getWindow().getDecorView()).toString(), row);
        // The chooser lists other vault albums but not the one the photos are already in.
        assertNull(PreviewJobsTest.findText(chooser.getWindow().getDecorView(), "Secret"));
        // Climbs from the label to the RecyclerView's direct child, the row view whose click is
        // tested.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(chooser.isFinishing());
        // Both photos move to "Other", and "Secret" is left empty.
        assertEquals(2, AlbumOrderStore.getInstance().getBucketImages("Other").size());
        assertTrue(AlbumOrderStore.getInstance().getBucketImages("Secret").isEmpty());
    }

    @Test
    public void photosRestoredFromAVaultAlbumGoBackToTheirFolder() throws Exception {
        File trip = vaultSetUp();
        vaultWithAlbum(trip, "Secret");
        assertEquals(0, trip.list().length);
        Activity album = openVaultAlbum("Secret");
        album.findViewById(R.id.selectAllButton).performClick();
        // copyButtonFirst restores the selected photos; the vault empties and both files are back
        // in Trip.
        album.findViewById(R.id.copyButtonFirst).performClick();
        assertEquals(0, vaultAfter(0).size());
        // File.list gives no fixed order, so the names are sorted before comparing.
        assertEquals(Arrays.asList("a.png", "b.png"), Arrays.asList(trip.list()).stream().sorted()
                .collect(java.util.stream.Collectors.toList()));
        // The restored file is found again in AlbumDatabase under its old path.
        assertNotNull(AlbumDatabase.getInstance().findImage(new File(trip, "a.png").getAbsolutePath()));
    }
}
