/*
 * Holds the progress and status of one tagged download for a TaskService and replays it to
 * whichever TaskListener is attached. The state starts at 1. Subclasses supply the task list,
 * state updates and completion handling. Nothing here sets result, downloadedSize or totalSize, so
 * attach reports whatever subclasses have stored in them. A listener attached late gets one
 * catch-up callback based on those fields.
 */
package download;

import java.util.List;
import task.TaskListener;
import task.TaskService;

public abstract class DownloadTagState implements DownloadListener {

    protected final String tag;
    protected final TaskService manager;
    protected int state;
    protected int result = -1;

    protected TaskListener listener;
    protected long downloadedSize;
    protected long totalSize;


    public DownloadTagState(TaskService manager, String tag) {
        this.tag = tag;
        this.state = 1;
        this.manager = manager;
    }

    public void cancel() {
        // Reads the field once into a local, then drops the listener after telling it status 3, so
        // a second cancel sends nothing.
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.onStatusChanged(tag, 3);
            this.listener = null;
        }
    }

    public int getState() {
        return state;
    }

    public String getTag() {
        return tag;
    }

    // replays the current state to the newly attached listener
    public void attach(TaskListener listener) {
        this.listener = listener;
        if (listener != null) {
            if (state != 1) {
                if (state == 3) {
                    listener.onStatusChanged(tag, result);
                } else {
                    if (state == 2) {
                        listener.onFinish(tag);
                        if (totalSize > 0 && downloadedSize > 0) {
                            listener.onProgress(tag, downloadedSize, totalSize);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DownloadTagState{" +
                "mTag='" + tag + '\'' +
                "mState='" + state + '\'' +
                "mResult='" + result + '\'' +
                "mDownloadListener='" + listener + '\'' +
                '}';
    }

    public abstract List getTasks();

    public abstract void updateState(String tag, int state);

    public abstract void onCompleted(String tag);

}
