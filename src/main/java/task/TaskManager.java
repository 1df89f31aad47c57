/*
 * Static facade forwarding every call to one lazily created TaskService, built as a
 * TaskServiceImpl on first use. Creation uses a null check, a class lock and a second check, so
 * concurrent first callers end up with a single instance. The convenience methods only reshape
 * arguments before delegating.
 */
package task;

import java.util.List;

import download.TaskServiceImpl;

public abstract class TaskManager {
    private static TaskService service;

    public static void removeListener(TaskListener callback) {
        getInstance().unregister(callback);
    }

    public static TaskService getInstance() {
        if (service == null) {
            synchronized (TaskManager.class) {
                if (service == null) {
                    service = new TaskServiceImpl();
                }
            }
        }
        return service;
    }

    public static int enqueue(String name, List items, NameFilter filter) {
        return getInstance().enqueue(name, items, filter);
    }

    /**
     * Passes taskName as both the key and the status argument of TaskService.count.
     */
    public static int count(String taskName, NameFilter filter) {
        return getInstance().count(taskName, taskName, filter);
    }

    public static void add(TaskConfig task) {
        getInstance().add(task);
    }

    /**
     * Checks the field directly so that release never creates a service just to clear it.
     */
    public static void release() {
        if (service != null) {
            getInstance().clear();
        }
    }

    public static void addListener(TaskListener callback) {
        getInstance().register(callback);
    }

    public static void subscribeTo(String taskKey, String taskName, TaskListener callback) {
        getInstance().subscribe(taskKey, taskName, callback);
    }

    /**
     * Subscribes with a null second argument.
     */
    public static void subscribe(String taskKey, TaskListener callback) {
        subscribeTo(taskKey, null, callback);
    }
}
