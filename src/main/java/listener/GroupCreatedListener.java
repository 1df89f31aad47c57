package listener;

import com.prisario.gallery.entity.GroupEntity;

/**
 * Told of the group a "new group" dialog has just created, once it is saved.
 */
public interface GroupCreatedListener {
    void onGroupCreated(GroupEntity group);
}
