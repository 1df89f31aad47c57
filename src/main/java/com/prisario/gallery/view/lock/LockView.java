/*
 * Builds its whole UI in code: a message line, a row of PIN_LENGTH dots, and a three-column keypad
 * whose digit keys feed enterDigit and whose last key deletes. The step field drives the flow.
 * When the fourth digit arrives, onEntered either compares the PIN's SHA-256 hex with the stored
 * hash or moves through the choose and confirm steps, and UnlockListener reports the result.
 * Hashes live in two AppSettings slots picked by the security level, and the failure count lives
 * in SecuritySettings. Fingerprint listening starts only in the verify step while the pad is not
 * locked.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.common.AppSettings;
import app.common.AutoLockTimer;
import app.gallery.ViewConfig;
import app.resources.R;
import app.security.SecuritySettings;
import security.fingerprint.FingerprintHelper;
import security.fingerprint.FingerprintListener;
import security.fingerprint.UnlockListener;
import util.DensityUtils;

/**
 * The PIN pad of the private vault. In the verify step a PIN equal to the saved one (or an
 * accepted fingerprint) calls onUnlock(); a wrong PIN clears the entry, and five wrong ones in a
 * row lock the pad until AutoLockTimer runs out. In the new-password step a PIN is entered twice;
 * when both match it is saved and onRelock() is called, otherwise the step starts again.
 */
public class LockView extends LinearLayout implements FingerprintListener {
    public static final int PIN_LENGTH = 4;
    static final int MAX_ERRORS = 5;

    /**
     * A new password moves from STEP_NEW to STEP_CONFIRM to STEP_VERIFY; a mismatch at the confirm
     * step goes back to STEP_NEW.
     */
    private static final int STEP_VERIFY = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    /**
     * Never longer than PIN_LENGTH, and cleared after every complete entry.
     */
    private final StringBuilder input = new StringBuilder();
    private final TextView messageView;
    private final TextView dotsView;
    private final GridLayout keypad;
    private UnlockListener listener;
    private FingerprintHelper fingerprintHelper;
    private int step;
    /**
     * The first of the two new-password entries, kept as typed until the confirmation is compared
     * with it.
     */
    private String firstEntry;
    /**
     * Blocks digit entry and fingerprint unlock. Set after too many wrong PINs or by
     * setSecondsLeft; cleared by reset and the start methods.
     */
    private boolean locked;
    /**
     * Flips the slot that useSlotA picks. Only startConfirming sets it; saving the new password,
     * reset and the start methods clear it.
     */
    private boolean otherSlot;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setFocusableInTouchMode(true);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        dotsView = new TextView(context);
        dotsView.setGravity(Gravity.CENTER);
        dotsView.setTextSize(28f);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.addView(messageView);
        header.addView(dotsView);
        addView(header);
        keypad = new GridLayout(context);
        keypad.setColumnCount(3);
        int size = DensityUtils.dp2px(context, 64f);
        // The empty key becomes a disabled filler, so 0 sits in the middle column of the last row
        // and the delete key sits at its right.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232b"};
        for (String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setEnabled(!key.isEmpty());
            if (key.equals("\u232b")) {
                button.setOnClickListener(v -> deleteDigit());
            } else if (!key.isEmpty()) {
                // Each digit key's lambda captures its own key string.
                button.setOnClickListener(v -> enterDigit(key.charAt(0)));
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            keypad.addView(button, params);
        }
        addView(keypad);
        // reset runs here, before any listener is set, so a view built while no password is saved
        // opens in the new-password step.
        reset();
    }

    public void setUnlockListener(UnlockListener listener) {
        this.listener = listener;
    }

    public void setListener(UnlockListener listener) {
        setUnlockListener(listener);
    }

    private boolean hasPassword() {
        return savedPassword().length() > 0;
    }

    /**
     * The password of the lock type in use (security level 1: slot A, else slot B); after
     * startConfirming, the new password goes into the other type's slot.
     */
    private boolean useSlotA() {
        // The != acts as an exclusive or: level 1 picks slot A unless otherSlot flips it. For
        // example, level 1 with otherSlot true reads and writes slot B.
        return (ViewConfig.getInstance().getSecurityLevel() == 1) != otherSlot;
    }

    private String savedPassword() {
        String saved = useSlotA() ? AppSettings.getInstance().getPasswordA() : AppSettings.getInstance().getPasswordB();
        // A missing stored hash reads as empty, which hasPassword treats as no password set.
        return saved == null ? "" : saved;
    }

    private void savePassword(String hash) {
        if (useSlotA()) {
            AppSettings.getInstance().setPasswordA(hash);
        } else {
            AppSettings.getInstance().setPasswordB(hash);
        }
    }

    static String hash(String pin) {
        try {
            // Produces 64 lowercase hex characters, two for each digest byte; this is the form
            // both stored and compared.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required algorithm on every Java platform, so its absence is wrapped as
            // an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Back to the first step: verify when a password is saved, otherwise choose a new one. The
     * pad is unlocked and the entry cleared.
     */
    public void reset() {
        locked = false;
        otherSlot = false;
        firstEntry = null;
        // Example: with security level 1 and slot A empty, the pad starts in STEP_NEW.
        step = hasPassword() ? STEP_VERIFY : STEP_NEW;
        clearInput();
        showStepMessage();
    }

    public void refresh() {
        reset();
        startAuthentication();
    }

    public void showLockExpired() {
        reset();
    }

    public void startVerifying() {
        locked = false;
        otherSlot = false;
        step = STEP_VERIFY;
        clearInput();
        showStepMessage();
    }

    public void startNewPassword() {
        locked = false;
        otherSlot = false;
        firstEntry = null;
        step = STEP_NEW;
        clearInput();
        showStepMessage();
    }

    /**
     * A new password for the other lock type: chosen and confirmed as in the new-password step,
     * and saved in the other type's slot.
     */
    public void startConfirming() {
        startNewPassword();
        // Set after startNewPassword because that call clears otherSlot.
        otherSlot = true;
    }

    public void clearInput() {
        input.setLength(0);
        updateDots();
    }

    public void clear() {
        clearInput();
    }

    public void focusInput() {
        requestFocus();
    }

    public void setLandscape(boolean landscape) {
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
    }

    public void setTopInset(int inset) {
        setPadding(getPaddingLeft(), inset, getPaddingRight(), getPaddingBottom());
    }

    /**
     * While the pad is locked after too many wrong entries, shows the seconds left.
     */
    public void setSecondsLeft(long seconds) {
        locked = true;
        clearInput();
        // Clearing the entry drops any half-typed PIN, and the seconds are cast to int for the
        // formatted string.
        messageView.setText(getContext().getString(R.string.lock_try_again_seconds, (int) seconds));
    }

    public void updateCountdown(long seconds) {
        setSecondsLeft(seconds);
    }

    public void updateLockTime(long seconds) {
        setSecondsLeft(seconds);
    }

    public void startAuthentication() {
        // Fingerprints are only listened for while verifying and unlocked, and only if the helper
        // reports them enabled.
        if (step != STEP_VERIFY || locked || !FingerprintHelper.isFingerprintEnabled(getContext())) {
            return;
        }
        if (fingerprintHelper == null) {
            // The helper is created once, with this view as its callback, and reused afterwards.
            fingerprintHelper = new FingerprintHelper(getContext(), this);
        }
        fingerprintHelper.startListening();
    }

    public void stopAuthentication() {
        if (fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }
    }

    public void pause() {
        stopAuthentication();
    }

    public void release() {
        stopAuthentication();
        // With the listener dropped, no unlock or relock reaches the owner after release.
        listener = null;
    }

    @Override
    public void onFingerprintSucceeded() {
        // Checked again here because a fingerprint result can arrive after the step has changed or
        // the pad has locked.
        if (step == STEP_VERIFY && !locked) {
            unlocked();
        }
    }

    @Override
    public void onFingerprintFailed() {
        messageView.setText(R.string.lock_wrong_password);
    }

    void enterDigit(char digit) {
        // Digits are ignored while locked and once four are in, so onEntered runs once per
        // complete PIN.
        if (locked || input.length() >= PIN_LENGTH) {
            return;
        }
        input.append(digit);
        updateDots();
        if (input.length() == PIN_LENGTH) {
            onEntered(input.toString());
        }
    }

    void deleteDigit() {
        if (input.length() > 0) {
            input.setLength(input.length() - 1);
            updateDots();
        }
    }

    private void onEntered(String pin) {
        // The entry is cleared before the result is handled, so every outcome starts from an empty
        // row of dots.
        clearInput();
        if (step == STEP_VERIFY) {
            if (hash(pin).equals(savedPassword())) {
                unlocked();
            } else {
                // The count is kept in SecuritySettings, not in this view. The fifth consecutive
                // error sets it back to 0, locks the pad and restarts AutoLockTimer; the pad stays
                // locked until reset or a start method clears the flag.
                int errors = SecuritySettings.getInstance().getErrorCount() + 1;
                SecuritySettings.getInstance().setErrorCount(errors);
                messageView.setText(R.string.lock_wrong_password);
                if (errors >= MAX_ERRORS) {
                    SecuritySettings.getInstance().setErrorCount(0);
                    locked = true;
                    AutoLockTimer.getInstance().restart();
                }
            }
        } else if (step == STEP_NEW) {
            firstEntry = pin;
            step = STEP_CONFIRM;
            showStepMessage();
        } else if (pin.equals(firstEntry)) {
            savePassword(hash(pin));
            otherSlot = false;
            firstEntry = null;
            step = STEP_VERIFY;
            showStepMessage();
            if (listener != null) {
                listener.onRelock();
            }
        } else {
            firstEntry = null;
            step = STEP_NEW;
            // The mismatch text stays in place of the step message, and the next four digits
            // become the new first entry.
            messageView.setText(R.string.lock_password_mismatch);
        }
    }

    private void unlocked() {
        // A successful unlock clears the failure count, so only errors in a row lead to the
        // lockout.
        SecuritySettings.getInstance().setErrorCount(0);
        stopAuthentication();
        if (listener != null) {
            listener.onUnlock();
        }
    }

    private void showStepMessage() {
        int text = step == STEP_VERIFY ? R.string.lock_enter_password
                : step == STEP_NEW ? R.string.lock_new_password : R.string.lock_confirm_password;
        messageView.setText(text);
    }

    private void updateDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            // Example: with two digits typed, the row shows two filled dots followed by two hollow
            // ones.
            dots.append(i < input.length() ? '\u25cf' : '\u25cb');
        }
        dotsView.setText(dots);
    }
}
