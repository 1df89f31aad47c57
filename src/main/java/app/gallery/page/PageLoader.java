/*
 * Background job for GroupBrowsePage that reads the current group's images for the page's mode,
 * then passes them to showSubList on the UI thread.
 */
package app.gallery.page;

import app.database.AlbumDatabase;

import java.util.List;

class PageLoader implements Runnable
{
    final GroupBrowsePage page;

    PageLoader(GroupBrowsePage page)
    {
        this.page = page;
    }

    @Override
    public void run()
    {
        final List list = AlbumDatabase.getInstance().queryGroupImages(page.currentGroup, page.mode);
        page.activity.runOnUiThread(() -> page.showSubList(list));
    }
}
