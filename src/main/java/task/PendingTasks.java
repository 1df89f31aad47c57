package task;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Work a screen asks for at a moment it cannot show it (e.g. from onActivityResult, before it is
 * resumed): the task waits for the screen to be resumed and is dropped if the screen is destroyed
 * first. A task with the tag of one still waiting on the same screen replaces it.
 */
public final class PendingTasks {

    /**
     * One piece of pending work, named by its tag.
     */
    public abstract static class Task implements Runnable {
        private final String tag;

        protected Task(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    private static final Map<LifecycleOwner, Map<String, LifecycleEventObserver>> WAITING = new WeakHashMap<>();

    private PendingTasks() {
    }

    /**
     * Runs the task now, or, with waitForResume while the owner is not resumed, when it next is.
     */
    public static void run(LifecycleOwner owner, Task task, boolean waitForResume) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (!waitForResume || lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            task.run();
            return;
        }
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        Map<String, LifecycleEventObserver> byTag = WAITING.get(owner);
        if (byTag == null) {
            byTag = new HashMap<>();
            WAITING.put(owner, byTag);
        }
        LifecycleEventObserver previous = byTag.remove(task.getTag());
        if (previous != null) {
            lifecycle.removeObserver(previous);
        }
        final Map<String, LifecycleEventObserver> tasks = byTag;
        LifecycleEventObserver observer = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME || event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    if (tasks.get(task.getTag()) == this) {
                        tasks.remove(task.getTag());
                    }
                    if (event == Lifecycle.Event.ON_RESUME) {
                        task.run();
                    }
                }
            }
        };
        byTag.put(task.getTag(), observer);
        lifecycle.addObserver(observer);
    }
}
