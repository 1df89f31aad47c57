package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One level of group navigation: the group shown and the scroll place to return to. A null group
 * stands for the top level, a group with id 0.
 */
public class GroupDirectory implements Parcelable {
    private final GroupEntity group;
    private int position;
    private int offset;
    private boolean restore;
    private boolean pending = true;

    public GroupDirectory(GroupEntity group) {
        this.group = group != null ? group : new GroupEntity(GroupEntity.TYPE_GROUP);
    }

    public GroupEntity getGroup() {
        return group;
    }

    public GroupEntity getGroupEntity() {
        return group;
    }

    /** True until the page has handled this level once. */
    public boolean isPending() {
        return pending;
    }

    public void clearPending() {
        pending = false;
    }

    /** Saving a scroll place asks for it to be restored when the level is shown again. */
    public void setPosition(int position) {
        this.position = position;
        this.restore = true;
    }

    public int getPosition() {
        return position;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        this.restore = true;
    }

    public int getOffset() {
        return offset;
    }

    public void setScrollPosition(int position) {
        setPosition(position);
    }

    public int getScrollPosition() {
        return position;
    }

    public void setScrollOffset(int offset) {
        setOffset(offset);
    }

    public int getScrollOffset() {
        return offset;
    }

    public boolean needsRestore() {
        return restore;
    }

    public void clearRestore() {
        restore = false;
    }

    public void markRestored() {
        clearRestore();
    }

    private GroupDirectory(Parcel in) {
        group = in.readParcelable(GroupEntity.class.getClassLoader());
        position = in.readInt();
        offset = in.readInt();
        restore = in.readInt() != 0;
        pending = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeInt(position);
        dest.writeInt(offset);
        dest.writeInt(restore ? 1 : 0);
        dest.writeInt(pending ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupDirectory> CREATOR = new Creator<GroupDirectory>() {
        @Override
        public GroupDirectory createFromParcel(Parcel in) {
            return new GroupDirectory(in);
        }

        @Override
        public GroupDirectory[] newArray(int size) {
            return new GroupDirectory[size];
        }
    };
}
