package callback;

import com.prisario.gallery.entity.GroupEntity;

/**
 * Callback of the private-folder picker: the chosen folder (null when none is chosen), or a
 * request to create a new one.
 */
public interface GroupSelectCallback {

    void onGroupSelected(GroupEntity group);

    void onCreateGroup();
}
