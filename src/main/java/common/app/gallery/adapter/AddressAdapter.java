package common.app.gallery.adapter;

import app.gallery.SelectionManager;
import app.gallery.adapter.AlbumAdapter;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

/**
 * Grid of address (location) albums for picking: the picking album list, whose tap opens the
 * album's images for a pick, with the selection state the address picker leaves on back.
 */
public class AddressAdapter extends AlbumAdapter {
    private final SelectionManager selector = new SelectionManager();

    public AddressAdapter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Shows the given groups; a selection of groups no longer listed is dropped.
     */
    public void setData(List<GroupEntity> groups) {
        selector.retainSelected(groups);
        setGroups(groups);
    }

    public SelectionManager getSelector() {
        return selector;
    }

    /**
     * Leaves selection mode and clears the selection.
     */
    public void exitSelecting() {
        selector.setSelecting(false);
        selector.clearSelection();
        notifyDataSetChanged();
    }
}
