package util;

/**
 * A cancel flag shared between the thread doing a job and the one that may stop it. Once set it
 * stays set.
 */
public class CancelSignal {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
