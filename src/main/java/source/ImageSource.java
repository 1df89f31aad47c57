package source;

import android.net.Uri;

/**
 * A file (or folder) an operation moves, given by its paths rather than by a media entity.
 */
public interface ImageSource {

    Uri getUri(int requestType);

    String getDestPath();

    String getMimeType();

    String getPath();
}
