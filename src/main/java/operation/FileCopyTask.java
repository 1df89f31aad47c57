package operation;

import android.app.Application;

import com.prisario.file.entity.OperationParam;

import java.util.ArrayList;
import java.util.List;

import resolver.DefaultResolver;

/**
 * A FileOperationTask that copies files (FileNode). The listener gets the copied nodes and how
 * many were copied, on the main thread.
 */
public class FileCopyTask extends FileOperationTask {

    public interface Listener {
        void onFinished(List items, int count);
    }

    private final List<FileNode> nodes;

    public FileCopyTask(Application application, List<FileNode> nodes) {
        super(application, new ArrayList<>(nodes));
        this.nodes = nodes;
    }

    public void setResolver(DefaultResolver resolver) {
        for (FileNode node : nodes) {
            node.setResolver(resolver);
        }
    }

    /**
     * The operation the progress is reported for; null reports it without one.
     */
    public void setOption(OperationParam option) {
        setParam(option);
    }

    public void setListener(Listener listener) {
        setResultListener(new OperationListener() {
            @Override
            public void onComplete(List<OperationItem> items, int count) {
                if (listener != null) {
                    listener.onFinished(items, count);
                }
            }
        });
    }
}
