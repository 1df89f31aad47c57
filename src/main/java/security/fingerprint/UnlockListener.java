/*
 * Callbacks for when content gets unlocked and when it is locked again.
 */
package security.fingerprint;

public interface UnlockListener {
    void onUnlock();
    void onRelock();
}
