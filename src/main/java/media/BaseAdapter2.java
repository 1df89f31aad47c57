package media;

import android.net.Uri;

/**
 * One file handed to a copy: where it is (path, or a content uri of the given media type), where
 * it goes, and what extra the caller keeps with it.
 */
public abstract class BaseAdapter2 {

    public abstract Uri getUri(int type);

    public abstract String getTargetPath();

    public abstract String getExtra();

    public abstract String getPath();
}
