/*
 * Base settings shared by every task configuration: executor, filter, policy, timeout, retry
 * values, key, tag, listener, enabled flag and priority. Subclasses write the protected fields
 * through their own fluent setters and must supply the key and callback. Defaults are timeout
 * 30000, retryInterval 15000, priority 1 and enabled true.
 */
package task;

import java.util.concurrent.Executor;

import app.database.MediaManager;

import executor.BackgroundExecutor;
import download.DownloaderFactory;

public abstract class TaskConfig {
    protected Executor executor;
    protected long timestamp;
    protected NameFilter nameFilter;
    protected DownloaderFactory policy;
    protected int timeout = 30000;
    protected int maxRetries;
    protected int retryCount;
    protected String key;
    protected String tag;
    protected TaskListener callback;
    protected boolean enabled = true;
    protected int priority = 1;
    protected int retryInterval = 15000;

    public int getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public DownloaderFactory getPolicy() {
        return policy;
    }

    /**
     * Falls back to BackgroundExecutor.get() on first use and caches it, so later calls return the
     * same executor even if the shared one changes.
     */
    public Executor getExecutor() {
        if (executor == null) {
            executor = BackgroundExecutor.get();
        }
        return executor;
    }

    public NameFilter getNameFilter() {
        return nameFilter;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns null in this base class; no subclass here overrides it.
     */
    public MediaManager getExtra() {
        return null;
    }

    public String getTag() { 
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract String getKey();
    public abstract TaskListener getCallback();
}
