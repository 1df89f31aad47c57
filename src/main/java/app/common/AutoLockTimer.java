/*
 * Runs a 30-second privacy-lock countdown and reports each tick and the end to registered
 * listeners. restart starts a full countdown and saves its start as an elapsedRealtime stamp in
 * AppSettings; start resumes from that stamp when under 30 seconds have passed, and otherwise
 * resets the SecuritySettings error count and starts nothing. Finishing clears the stamp to 0.
 */
package app.common;

import android.os.CountDownTimer;
import android.os.SystemClock;

import app.security.SecuritySettings;

import java.util.ArrayList;
import java.util.List;

public class AutoLockTimer {

    private static AutoLockTimer instance;
    private List<LockListener> listeners;
    private LockCountDown countDownTimer;
    private long lockTimeLeft;
    private long secondsLeft = 30L;
    private boolean active = false;

    public static AutoLockTimer getInstance() {
        if (instance == null) {
            instance = new AutoLockTimer();
        }
        return instance;
    }

    public void addListener(LockListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Stops ticks but keeps the saved stamp, so a start() within 30 seconds of the last restart
     * resumes the remaining time.
     */
    public void cancel() {
        if (countDownTimer != null) {
            active = false;
            countDownTimer.cancel();
        }
    }

    public void start() {
        long timestamp = AppSettings.getInstance().getPrivacyLockTime();
        long interval = SystemClock.elapsedRealtime() - timestamp;
        // Resume a lock countdown that is still running, otherwise start over and reset the error count
        if (timestamp == 0L || interval <= 0L || interval >= 30000L) {
            lockTimeLeft = 30000L;
            SecuritySettings.getInstance().setErrorCount(0);
        } else {
            lockTimeLeft = 30000L - interval;
        }
        countDownTimer = new LockCountDown(lockTimeLeft, 1000L);
        if (lockTimeLeft != 30000L) {
            // Example: 12500 ms since the stamp gives lockTimeLeft 17500 and secondsLeft 29 - 12 =
            // 17, which each tick then decrements.
            secondsLeft = 29L - interval / 1000L;
            active = true;
            countDownTimer.start();
        }
    }

    public void removeListener(LockListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void restart() {
        // A timer built for the full 30 seconds is reused; one built for a shorter resumed span is
        // replaced, so every restart runs 30 seconds.
        if (countDownTimer == null || lockTimeLeft != 30000L) {
            lockTimeLeft = 30000L;
            countDownTimer = new LockCountDown(lockTimeLeft, 1000L);
        }
        secondsLeft = 30L;
        active = true;
        countDownTimer.start();
        AppSettings.getInstance().setPrivacyLockTime(SystemClock.elapsedRealtime());
    }

    class LockCountDown extends CountDownTimer {
        public LockCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            AppSettings.getInstance().setPrivacyLockTime(0L);
            if (listeners != null) {
                for (LockListener listener : listeners) {
                    listener.onLockExpired();
                }
                secondsLeft = 30L;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (listeners != null) {
                secondsLeft--;
                for (LockListener listener : listeners) {
                    listener.onSecondsChanged(secondsLeft);
                }
            }
        }
    }

    public interface LockListener {
        void onSecondsChanged(long seconds);

        void onLockExpired();
    }
}
