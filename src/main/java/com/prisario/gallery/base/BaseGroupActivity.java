package com.prisario.gallery.base;

import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;

import app.gallery.page.AbstractGroupPage;

/**
 * State shared by group screens: the open group and directory, its page adapter, the mode and the
 * selection.
 */
public abstract class BaseGroupActivity extends BasePreviewActivity {

    protected GroupEntity currentGroup;
    protected GroupDirectory currentDirectory;
    protected AbstractGroupPage groupAdapter;
    protected int groupMode;
    /**
     * Starts empty rather than null, so it can be added to before anything is selected.
     */
    protected ArrayList selectedItems = new ArrayList<>();

    public GroupEntity getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(GroupEntity currentGroup) {
        this.currentGroup = currentGroup;
    }

}
