package cloud;

import android.app.Activity;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's cloud-backup screen (not here): opening it for an album records the
 * album handed over, in order, so callers can be checked.
 */
public final class CloudHelper {

    private static final List<GroupEntity> OPENED = new ArrayList<>();

    private CloudHelper() {
    }

    public static void open(Activity activity, GroupEntity album) {
        OPENED.add(album);
    }

    public static List<GroupEntity> getOpenedAlbums() {
        return new ArrayList<>(OPENED);
    }
}
