package external;

import android.content.Intent;
import android.text.TextUtils;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import app.common.GalleryConfig;
import app.gallery.AlbumHelper;

/**
 * An album screen opened from outside the album list (an album shortcut): the album is named by
 * the string extra "extra_data", either the album's folder path or, for the program's own albums
 * (videos, places, ...), its album id.
 */
public final class ExternalAlbumIntent {

    public static final String EXTRA_DATA = "extra_data";

    private ExternalAlbumIntent() {
    }

    public static boolean isExternalIntent(Intent intent) {
        return intent != null && intent.getStringExtra(EXTRA_DATA) != null;
    }

    /**
     * The album the string names, looked up among all albums; an album with no name when none
     * matches.
     */
    public static GroupEntity parseGroup(String data) {
        if (TextUtils.isEmpty(data)) {
            return new GroupEntity();
        }
        boolean byId = TextUtils.isDigitsOnly(data);
        List albums = AlbumHelper.getAllAlbums(ContextHolder.getInstance().getContext(), GalleryConfig.MEDIA_MODE_IMAGES);
        for (GroupEntity album : (List<GroupEntity>) albums) {
            if (byId ? String.valueOf(album.getAlbumId()).equals(data)
                    : data.equalsIgnoreCase(album.getAlbumPath())) {
                return album;
            }
        }
        return new GroupEntity();
    }
}
