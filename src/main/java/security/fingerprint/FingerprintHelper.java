/*
 * Wraps fingerprint authentication for one context and listener: startListening begins a scan,
 * stopListening cancels it, and results go to the listener, with toasts on rejection and on two
 * specific error codes. A listening flag keeps a second start from issuing another authenticate
 * while one is active; stopping, cancellation and any error clear it. The static helpers report
 * hardware, enrollment and whether the feature is switched on, without needing an instance.
 */
package security.fingerprint;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import app.common.AppSettings;

import app.resources.ResourceIds3;

import util.ToastUtil;

public class FingerprintHelper {
    private final Context context;
    private final FingerprintListener listener;

    private FingerprintManagerCompat manager;
    private CancellationSignal cancellationSignal;
    private FingerprintManagerCompat.AuthenticationCallback authCallback;
    /**
     * True from the authenticate call until stop, cancellation or an error; a start while true
     * returns at once.
     */
    private boolean listening;

    public FingerprintHelper(Context context, FingerprintListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startListening() {
        if (listening) {
            return;
        }
        // The manager is rebuilt whenever the signal is missing or spent, which covers the state
        // stopListening leaves behind by nulling both.
        if (manager == null || cancellationSignal == null || cancellationSignal.isCanceled()) {
            manager = FingerprintManagerCompat.from(context);
        }
        // A canceled signal cannot be reused, so each new session after a stop gets a fresh one.
        if (cancellationSignal == null || cancellationSignal.isCanceled()) {
            cancellationSignal = new CancellationSignal();
            // When canceled, allow restart.
            cancellationSignal.setOnCancelListener(() -> listening = false);
        }
        // The callback is built once and reused across sessions; it reads the listener and context
        // held by this helper.
        if (authCallback == null) {
            authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    listening = false;
                    // Every error ends the session, but only these two codes show the system's
                    // error text to the user.
                    if (errorCode == 7 || errorCode == 9) {
                        ToastUtil.showText(context, errString);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // The listener hears about success before the base callback runs; the
                    // listening flag stays set after success.
                    if (listener != null) {
                        listener.onFingerprintSucceeded();
                    }
                    super.onAuthenticationSucceeded(result);
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    if (listener != null) {
                        listener.onFingerprintFailed();
                    }
                    // A rejected finger keeps the session running, so the user can retry without
                    // calling start again.
                    ToastUtil.showTextRes(context, ResourceIds3.fingerprint_failed);
                }
            };
        }
        listening = true;
        // No crypto object, flags 0 and no handler are passed, so success is not bound to any key.
        manager.authenticate(null, 0, cancellationSignal, authCallback, null);
    }

    public void stopListening() {
        listening = false;
        // Listening is cleared first, so a start after stop proceeds even if the signal was
        // already canceled and nothing more is reset here.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
            cancellationSignal = null;
            manager = null;
        }
    }

    public static boolean isFingerprintEnabled(Context context) {
        // Needs both detected hardware and the user setting; enrollment is answered separately by
        // hasEnrolledFingerprints.
        boolean enabled = isHardwareDetected(context) && AppSettings.getInstance().isEnableFingerprint();
        return enabled;
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public static boolean isHardwareDetected(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }
}
