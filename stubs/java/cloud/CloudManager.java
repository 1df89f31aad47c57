package cloud;

/**
 * Stand-in for the maker's cloud-backup service (not here): it tells whether cloud backup is
 * offered. Offered once a backup client has been switched on through {@link #setEnabled(boolean)};
 * nothing here switches it on, so the album screens hide their cloud entry.
 */
public final class CloudManager {

    private static final CloudManager INSTANCE = new CloudManager();

    private boolean enabled;

    private CloudManager() {
    }

    public static CloudManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
