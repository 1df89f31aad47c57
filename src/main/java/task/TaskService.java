/*
 * Contract for a task service: adding, removing and cancelling tasks by key, registering listeners
 * globally or per key, enqueueing lists, pushing status, progress and results, counting matches
 * through a NameFilter, attaching attributes and clearing everything.
 */
package task;

import java.util.List;

public interface TaskService {
    void add(TaskConfig task);

    void remove(String key);

    void register(TaskListener listener);

    void unregister(TaskListener listener);

    void subscribe(String key, String error, TaskListener listener);

    int enqueue(String key, List list, NameFilter filter);

    void setStatus(String key, int status);

    void reportProgress(String key, long progress, long total);

    void notifyResult(String key, long result, long total, Object data);

    void notifyStatus(String key, int status, Object data);

    int count(String key, String status, NameFilter filter);

    void cancel(String key);

    void setAttribute(String key, Object value);

    void clear();
}
