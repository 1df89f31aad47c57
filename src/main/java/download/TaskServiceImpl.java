/*
 * Keeps one state per task key, from add until the task ends, and runs each task on the executor
 * the task supplies. The worker loop walks the task's requests in order. It retries a failed file
 * after the task's retry interval and stops at the first failure or cancel. Each downloader
 * reports back through the task's state, which turns chunk sizes into per mille progress. Every
 * listener call is posted to the main thread. The state leaves the map once the task ends, so
 * isRunning is true while a task is queued or running.
 */
package download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import task.ListTask;
import task.NameFilter;
import task.StringTask;
import task.TaskConfig;
import task.TaskListener;
import task.TaskService;

/**
 * Runs download tasks: each item of a task is a URL, saved to the path its NameFilter gives
 * (resumed from a partial file when there is one). Listeners hear on the main thread:
 * onProgress(key, done, total) in per mille of the whole task (each file an equal share), then
 * status 0 (all received), onFinish(key) and status 2 on success; onFinish(key) and status 1 on
 * failure; status 3 on cancel.
 */
public class TaskServiceImpl implements TaskService {
    /**
     * Progress is reported against this total, so 1000 means the whole task is done.
     */
    private static final long PROGRESS_SCALE = 1000;

    /**
     * One state per task key; callers and worker threads both touch it, hence the concurrent map.
     */
    private final Map<String, TagState> states = new ConcurrentHashMap<>();
    /**
     * Data passed with notifyResult or notifyStatus, per key; a null value removes the entry.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();
    /**
     * Copy-on-write so posted loops can iterate while listeners register or unregister.
     */
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Every listener call goes through this handler, so listeners run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Per-task state, also the download listener of its requests; it holds the cancel signal, so
     * cancel(key) reaches the call in flight.
     */
    private class TagState extends DownloadTagState {
        final TaskConfig task;
        final ResponseReceiver signal = new ResponseReceiver();
        /**
         * Built once in the constructor, one request per item, in item order.
         */
        final List<DownloadRequest> requests = new ArrayList<>();
        /**
         * Index of the file being fetched; the loop in run sets it and onProgress reads it.
         */
        int fileIndex;
        String currentUrl;
        long currentDone;

        TagState(TaskConfig task) {
            super(TaskServiceImpl.this, task.getKey());
            this.task = task;
            for (Object item : itemsOf(task)) {
                String url = String.valueOf(item);
                requests.add(new DownloadRequest(url, targetOf(task, url)).setRetries(task.getRetryCount()));
            }
        }

        @Override
        public void onProgress(String url, long size, long total) {
            // The first call for a file gives its absolute size so far, later ones the chunks.
            if (!url.equals(currentUrl)) {
                currentUrl = url;
                currentDone = size;
            } else {
                currentDone += size;
            }
            // An unknown total (zero or below) counts as nothing received; the cap keeps an
            // overshoot within the file's share.
            float share = total > 0 ? Math.min(1f, (float) currentDone / total) : 0f;
            totalSize = PROGRESS_SCALE;
            // Each file is an equal share: with 4 files, fileIndex 1 and 500 of 1000 bytes, share
            // is 0.5 and the value is (1 + 0.5) * 1000 / 4 = 375.
            downloadedSize = (long) ((fileIndex + share) * PROGRESS_SCALE / requests.size());
            reportProgress(tag, downloadedSize, totalSize);
        }

        /**
         * Read-only view, so callers cannot change the list the loop walks.
         */
        @Override
        public List getTasks() {
            return Collections.unmodifiableList(requests);
        }

        /**
         * Only records the state; the tag argument is not used.
         */
        @Override
        public void updateState(String tag, int state) {
            this.state = state;
        }

        /**
         * The two-argument remove drops the entry only if it is still this state, so a newer task
         * added under the same key after remove is kept.
         */
        @Override
        public void onCompleted(String tag) {
            states.remove(tag, this);
        }
    }

    /**
     * ListTask gives its items (none when null), StringTask its name as a single URL; any other
     * task has no items, so run ends at once with success.
     */
    private static List itemsOf(TaskConfig task) {
        if (task instanceof ListTask) {
            List items = ((ListTask) task).getItems();
            return items == null ? Collections.emptyList() : items;
        }
        if (task instanceof StringTask) {
            return Collections.singletonList(((StringTask) task).getName());
        }
        return Collections.emptyList();
    }

    private static String targetOf(TaskConfig task, String url) {
        NameFilter filter = task.getNameFilter();
        return filter != null ? filter.filter(url) : url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Registers the state before handing it to the executor, so a second add under the same key
     * while it runs only attaches its callback. Disabled tasks are dropped without notice.
     */
    @Override
    public void add(TaskConfig task) {
        String key = task.getKey();
        TagState running = states.get(key);
        if (running != null) {
            // Already queued: the new callback follows the running task.
            if (task.getCallback() != null) {
                running.attach(task.getCallback());
            }
            return;
        }
        if (!task.isEnabled()) {
            return;
        }
        TagState state = new TagState(task);
        state.listener = task.getCallback();
        states.put(key, state);
        task.getExecutor().execute(() -> run(state));
    }

    /**
     * A fresh downloader is made for each attempt, and a file gets at most getMaxRetries() + 1
     * attempts: with 2 the loop runs up to 3 times, sleeping the retry interval before each retry.
     * Results 0 and 2 go on to the next file; 1 or 3 end the task. With no requests result stays 0
     * and the task ends as a success.
     */
    private void run(TagState state) {
        TaskConfig task = state.task;
        DownloaderFactory policy = task.getPolicy() != null ? task.getPolicy() : new HttpDownloaderFactory();
        int result = 0;
        for (state.fileIndex = 0; state.fileIndex < state.requests.size(); state.fileIndex++) {
            DownloadRequest request = state.requests.get(state.fileIndex);
            int attempts = 0;
            do {
                if (attempts > 0) {
                    SystemClock.sleep(task.getRetryInterval());
                }
                // A cancel seen before an attempt ends the file as 3 without starting a download.
                result = state.signal.isCancelled() ? 3 : policy.create().download(request, state.signal, state);
                attempts++;
            } while (result == 1 && attempts <= task.getMaxRetries() && !state.signal.isCancelled());
            if (result == 1 || result == 3) {
                break;
            }
        }
        finish(state, result);
    }

    /**
     * Result 1 becomes status 1, 0 and 2 become status 2, and 3 is a cancel. On success
     * setStatus(key, 0) is posted before the finish callbacks, so listeners hear 0, then onFinish,
     * then 2. The state is dropped last; setStatus reads the map before that, so it still reaches
     * the task's own callback.
     */
    private void finish(TagState state, int result) {
        String key = state.getTag();
        if (result == 3) {
            state.updateState(key, 3);
            state.result = 3;
            // On cancel only registered listeners are told, after the state's own cancel runs on
            // the main thread.
            handler.post(() -> {
                state.cancel();
                for (TaskListener listener : listeners) {
                    listener.onStatusChanged(key, 3);
                }
            });
        } else {
            int status = result == 1 ? 1 : 2;
            state.result = status;
            state.updateState(key, 3);
            if (status == 2) {
                setStatus(key, 0);
            }
            handler.post(() -> {
                for (TaskListener listener : targets(state)) {
                    listener.onFinish(key);
                    listener.onStatusChanged(key, status);
                }
            });
        }
        state.onCompleted(key);
    }

    /**
     * A snapshot of the registered listeners plus the task's callback, added once; state is null
     * when the key is no longer in the map.
     */
    private List<TaskListener> targets(TagState state) {
        List<TaskListener> targets = new ArrayList<>(listeners);
        if (state != null && state.listener != null && !targets.contains(state.listener)) {
            targets.add(state.listener);
        }
        return targets;
    }

    /**
     * Cancels first, then forgets the state at once; the worker keeps running until its download
     * sees the cancel, and its final onCompleted then leaves the map alone.
     */
    @Override
    public void remove(String key) {
        cancel(key);
        states.remove(key);
        attributes.remove(key);
    }

    @Override
    public void register(TaskListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Also detaches the listener where it is a task's own callback, matched by identity.
     */
    @Override
    public void unregister(TaskListener listener) {
        listeners.remove(listener);
        for (TagState state : states.values()) {
            if (state.listener == listener) {
                state.listener = null;
            }
        }
    }

    /**
     * Follows the task under key; what it has reached so far is replayed.
     */
    @Override
    public void subscribe(String key, String name, TaskListener listener) {
        // The attach is posted, so it runs on the main thread like the other callbacks; nothing
        // happens when no task runs under key, and name is not used.
        TagState state = states.get(key);
        if (state != null) {
            handler.post(() -> state.attach(listener));
        }
    }

    /**
     * Queues the URLs under key, each saved where filter says. Returns how many are not there yet.
     */
    @Override
    public int enqueue(String key, List list, NameFilter filter) {
        // Files already on disk are counted before queuing: for 5 URLs with 2 saved, 3 is
        // returned, even when a task already runs under key and this one is ignored.
        ListTask task = new ListTask().setKey(key).setItems(list).setNameFilter(filter);
        int missing = list.size() - count(key, key, filter, list);
        add(task);
        return missing;
    }

    @Override
    public void setStatus(String key, int status) {
        // The state is read now and may be null, in which case only registered listeners are told.
        TagState state = states.get(key);
        handler.post(() -> {
            for (TaskListener listener : targets(state)) {
                listener.onStatusChanged(key, status);
            }
        });
    }

    @Override
    public void reportProgress(String key, long progress, long total) {
        TagState state = states.get(key);
        handler.post(() -> {
            for (TaskListener listener : targets(state)) {
                listener.onProgress(key, progress, total);
            }
        });
    }

    @Override
    public void notifyResult(String key, long result, long total, Object data) {
        // A null data removes the stored attribute; progress is posted before onFinish, so
        // listeners see the final value first.
        setAttribute(key, data);
        reportProgress(key, result, total);
        TagState state = states.get(key);
        handler.post(() -> {
            for (TaskListener listener : targets(state)) {
                listener.onFinish(key);
            }
        });
    }

    @Override
    public void notifyStatus(String key, int status, Object data) {
        setAttribute(key, data);
        setStatus(key, status);
    }

    /**
     * How many files of the task under key are saved already.
     */
    @Override
    public int count(String key, String status, NameFilter filter) {
        // Zero when no task is known under key; the status argument is not used.
        TagState state = states.get(key);
        return state == null ? 0 : count(key, status, filter, itemsOf(state.task));
    }

    /**
     * Counts items whose target path is an existing regular file, so a partial .tmp file does not
     * count.
     */
    private int count(String key, String status, NameFilter filter, List items) {
        int n = 0;
        for (Object item : items) {
            String url = String.valueOf(item);
            String target = filter != null ? filter.filter(url) : url.substring(url.lastIndexOf('/') + 1);
            if (new File(target).isFile()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Only sets the signal; the loop and the call in flight stop on their own, and the state stays
     * until the task ends.
     */
    @Override
    public void cancel(String key) {
        TagState state = states.get(key);
        if (state != null) {
            state.signal.cancel();
        }
    }

    @Override
    public void setAttribute(String key, Object value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Cancels every task, then drops all state, attributes and registered listeners at once.
     */
    @Override
    public void clear() {
        for (TagState state : states.values()) {
            state.signal.cancel();
        }
        states.clear();
        attributes.clear();
        listeners.clear();
    }

    /**
     * Whether a task is queued or running under key.
     */
    public boolean isRunning(String key) {
        // True from add until the task ends or is removed, whether or not it has started.
        return states.containsKey(key);
    }
}
