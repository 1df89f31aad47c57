/*
 * Callbacks keyed by task key for completion, progress counts and status codes.
 */
package task;

public interface TaskListener {
    void onFinish(String taskKey);
    void onProgress(String taskKey, long done, long total);
    void onStatusChanged(String taskKey, int status);
}
