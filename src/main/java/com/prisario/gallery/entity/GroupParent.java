package com.prisario.gallery.entity;

/**
 * What albums and groups share: the id of their row in the {@code album} table, which is the id
 * that children name as their parent.
 */
public abstract class GroupParent {
    protected int groupId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
