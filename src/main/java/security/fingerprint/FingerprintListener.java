/*
 * Callbacks for a fingerprint scan that matched or was rejected.
 */
package security.fingerprint;

public interface FingerprintListener {
    void onFingerprintSucceeded();

    void onFingerprintFailed();
}
