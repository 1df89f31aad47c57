/*
 * Passes the two answers of the album-choice confirm dialog back to GroupPage: positive opens the
 * new-album dialog, negative opens the group dialog for the current selection.
 */
package app.gallery.page;

import app.dialog.ConfirmDialog2;

class AlbumChoiceListener implements ConfirmDialog2.ConfirmListener {
    final GroupPage page;

    AlbumChoiceListener(GroupPage page) {
        this.page = page;
    }

    @Override
    public void onPositive() {
        page.showCreateAlbumDialog();
    }

    @Override
    public void onNegative() {
        // Once the group dialog returns a group, selection mode ends and the group is stored as
        // pending, so the next finished load scrolls to it.
        page.activity.showGroupDialog(null, GroupPage.selectorOf(page).getSelected(), group -> {
            page.exitSelectionMode();
            GroupPage.setPendingGroup(page, group);
        });
    }
}
