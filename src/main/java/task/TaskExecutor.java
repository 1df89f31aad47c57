package task;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs tasks one at a time on a background thread of its own, in order of priority (higher first)
 * and, within one priority, in the order they came. The shared instance runs the file operations
 * (FileOperationTask), so two of them never touch the same files at once.
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, "TaskExecutor");
                thread.setDaemon(true);
                return thread;
            });

    public TaskExecutor() {
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * A task with a priority; higher runs first.
     */
    public static class Task implements Runnable, Comparable<Task> {
        final int priority;
        final Runnable runnable;
        long order;

        public Task(int priority, Runnable runnable) {
            this.priority = priority;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(Task other) {
            if (priority != other.priority) {
                return Integer.compare(other.priority, priority);
            }
            return Long.compare(order, other.order);
        }
    }

    public void execute(Task task) {
        task.order = sequence.incrementAndGet();
        executor.execute(task);
    }

    /**
     * Runs a task at priority 0.
     */
    public void execute(Runnable runnable) {
        execute(new Task(0, runnable));
    }
}
