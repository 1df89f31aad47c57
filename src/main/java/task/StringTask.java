/*
 * Task configuration identified by a single name string. The name doubles as the key unless a key
 * was already present, and getKey falls back to the name while the key is null. The fluent setters
 * fill TaskConfig fields and return this.
 */
package task;

import java.util.concurrent.Executor;

public class StringTask extends TaskConfig {
    private String name;

    @Override
    public String getKey() {
        String key = this.key;
        return key != null ? key : name;
    }

    @Override
    public TaskListener getCallback() {
        return callback;
    }

    public String getName() {
        return name;
    }

    public StringTask setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public StringTask setCallback(TaskListener callback) {
        this.callback = callback;
        return this;
    }

    public StringTask setNameFilter(NameFilter nameFilter) {
        this.nameFilter = nameFilter;
        return this;
    }

    /**
     * Maps the flag onto maxRetries: true gives 1, false gives 0.
     */
    public StringTask setRetryable(boolean retryable) {
        this.maxRetries = retryable ? 1 : 0;
        return this;
    }

    /**
     * The key is filled only if still null, so calling setName("a") then setName("b") leaves key
     * "a" while name becomes "b".
     */
    public StringTask setName(String name) {
        this.name = name;
        if (this.key == null) {
            this.key = name;
        }
        return this;
    }

    public StringTask setRetryCountAndTag(int retryCount, String tag) {
        this.retryCount = retryCount;
        this.tag = tag;
        return this;
    }
}
