/*
 * Task configuration whose work is a raw List of items. Its fluent setters fill the fields
 * inherited from TaskConfig and return this for chaining. Its key comes from the list's hash code
 * unless one is set explicitly.
 */
package task;

import java.util.List;
import java.util.concurrent.Executor;

public class ListTask extends TaskConfig {
    private List items;
    private long createdAt;

    /**
     * The key is computed once and cached, so later changes to the items do not change it; with no
     * key set and items null, this throws NullPointerException.
     */
    @Override
    public String getKey() {
        if (key == null) {
            key = String.valueOf(items.hashCode());
        }
        return key;
    }

    @Override
    public TaskListener getCallback() {
        return callback;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List getItems() {
        return items;
    }

    public ListTask setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public ListTask setCallback(TaskListener callback) {
        this.callback = callback;
        return this;
    }

    public ListTask setNameFilter(NameFilter nameFilter) {
        this.nameFilter = nameFilter;
        return this;
    }

    public ListTask setKey(String key) {
        this.key = key;
        return this;
    }

    public ListTask setItems(List items) {
        this.items = items;
        return this;
    }

    /**
     * Writes both values together; maxRetries is left untouched.
     */
    public ListTask setRetryCountAndTag(int retryCount, String tag) {
        this.retryCount = retryCount;
        this.tag = tag;
        return this;
    }
}
