package operation;

import android.content.Context;

import media.BaseAdapter2;
import resolver.DefaultResolver;

/**
 * Copies one file (the source's path) to the source's target path. With a resolver a taken target
 * is exchanged for the one the resolver names; getDestPath() then gives where the copy went.
 */
public class FileNode extends OperationItem {

    private final BaseAdapter2 source;
    private DefaultResolver resolver;
    private String destPath;

    public FileNode(BaseAdapter2 source) {
        this.source = source;
    }

    void setResolver(DefaultResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public Object getData() {
        return source;
    }

    @Override
    public String getPath() {
        return source.getPath();
    }

    @Override
    public String getDestPath() {
        return destPath != null ? destPath : source.getTargetPath();
    }

    @Override
    public boolean execute(Context context) {
        String target = source.getTargetPath();
        destPath = resolver != null ? resolver.resolve(getPath(), target) : target;
        return FileMover.copy(getPath(), destPath, false);
    }
}
