/*
 * Holds one album or group row together with its counts and cover details, and serves both as a
 * list value and as a key. Whether it is a group rests only on groupType, and that one test splits
 * equals and hashCode into an id rule and a case-folded path rule that agree with each other. The
 * entity moves between screens as a Parcelable whose read order mirrors its write order. The cover
 * album list stays behind, so an unparcelled group starts with none.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An album (a folder of media, or one of the fixed albums such as videos or favourites) or a
 * group (a user folder of albums): a row of the {@code album} table plus the figures shown for it.
 *
 * <p>Album ids of the fixed albums: 1 camera, 2 favourites, 3 videos, 4 collages, 6 locations,
 * 7 screenshots; the screens use further ids for their headers (9 search, 10, 12 empty view,
 * 13 trash, 14, 17, 100 privacy). A group has group type 1; everything else is an album.
 *
 * <p>Identity: groups are equal when their row ids are; albums when their paths are (compared
 * without case, like album_path).
 */
public class GroupEntity extends GroupParent implements Parcelable {
    public static final int TYPE_ALBUM = 0;
    /**
     * Only this value is tested; any other group type, including the default 0, makes the entity
     * an album.
     */
    public static final int TYPE_GROUP = 1;

    // columns of the album table (groupId, in GroupParent, is _id)
    private int albumId;
    private String albumPath;
    private String bucketName;
    private int bucketId;
    /**
     * This field and the three other sort fields start at 9999 and keep that value until a row or
     * a caller sets them.
     */
    private int sort = 9999;
    private int imageSortType;
    private boolean imageSortDesc;
    private int photoAlbumSort = 9999;
    private int videoAlbumSort = 9999;
    private int defaultSort = 9999;
    private long pinTime;
    private int albumType = 1;
    private String coverPath;
    private int groupType;
    private int parentId;

    // figures of the album's media, filled when albums are listed
    private String path;
    private int orientation;
    private long coverLastModify;
    private int count;
    private int imageCount;
    private int videoCount;
    private long size;
    private long lastModify;
    private long dateTaken;
    private boolean hide;
    /**
     * The field is final and handed out as is, so callers fill and clear this same list in place.
     */
    private final List<GroupEntity> coverAlbumList = new ArrayList<>();

    /**
     * An entity from this constructor has group type 0 and is therefore an album.
     */
    public GroupEntity() {
    }

    /** A new entity of the given group type ({@link #TYPE_GROUP} for a group). */
    public GroupEntity(int groupType) {
        // Pass TYPE_GROUP to start a group; every other field keeps its default until set.
        this.groupType = groupType;
    }

    /**
     * Both album constructors leave groupType at 0, so the result is an album; without a path it
     * equals no entity but itself.
     */
    public GroupEntity(int albumId, String bucketName) {
        this.albumId = albumId;
        this.bucketName = bucketName;
    }

    public GroupEntity(int albumId, String bucketName, String albumPath) {
        this.albumId = albumId;
        this.bucketName = bucketName;
        this.albumPath = albumPath;
    }

    // ---- kind and identity

    public boolean isGroup() {
        return groupType == TYPE_GROUP;
    }

    public boolean isAlbum() {
        // Everything that is not a group is an album, so exactly one of isGroup and isAlbum holds.
        return !isGroup();
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupEntity)) {
            return false;
        }
        GroupEntity other = (GroupEntity) o;
        // A group never equals an album, even with the same id, because both sides must be groups
        // for the id test to run.
        if (isGroup() || other.isGroup()) {
            return isGroup() && other.isGroup() && groupId == other.groupId;
        }
        // Two albums with null paths are unequal, so such entities never collapse in a set; paths
        // DCIM and dcim count as equal.
        return albumPath != null && other.albumPath != null && albumPath.equalsIgnoreCase(other.albumPath);
    }

    @Override
    public int hashCode() {
        // Groups hash by row id and albums by folded path, matching the two branches of equals.
        // Changing groupType, groupId or albumPath while the entity sits in a hash set or map
        // moves it to another bucket.
        if (isGroup()) {
            return groupId;
        }
        if (albumPath == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < albumPath.length(); i++) {
            // Folding each char up and then down matches how equalsIgnoreCase compares, so paths
            // equal under it hash alike; a null path hashes to 0.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(albumPath.charAt(i)));
        }
        return h;
    }

    // ---- ids

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Returns the album id, not the row id held in groupId.
     */
    public int getId() {
        return albumId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public String getFolderPath() {
        return albumPath;
    }

    // ---- order and settings

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(int defaultSort) {
        this.defaultSort = defaultSort;
    }

    public int getPhotoAlbumSort() {
        return photoAlbumSort;
    }

    public void setPhotoAlbumSort(int photoAlbumSort) {
        this.photoAlbumSort = photoAlbumSort;
    }

    public int getVideoAlbumSort() {
        return videoAlbumSort;
    }

    public void setVideoAlbumSort(int videoAlbumSort) {
        this.videoAlbumSort = videoAlbumSort;
    }

    public int getImageSortType() {
        return imageSortType;
    }

    public void setImageSortType(int imageSortType) {
        this.imageSortType = imageSortType;
    }

    public boolean isImageSortDesc() {
        return imageSortDesc;
    }

    public void setImageSortDesc(boolean imageSortDesc) {
        this.imageSortDesc = imageSortDesc;
    }

    public long getPinTime() {
        return pinTime;
    }

    public void setPinTime(long pinTime) {
        this.pinTime = pinTime;
    }

    public boolean isPin() {
        // Any positive pin time counts as pinned; 0, the default, and negative values do not.
        return pinTime > 0;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    // ---- cover and figures

    /** Path of the cover image. */
    public String getPath() {
        // This is filled with the listed media's figures, apart from the user-chosen coverPath,
        // and getSignatureKey is built from it.
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Cover chosen by the user (column {@code cover_path}). */
    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getCoverLastModify() {
        return coverLastModify;
    }

    public void setCoverLastModify(long coverLastModify) {
        this.coverLastModify = coverLastModify;
    }

    /** Changes whenever the cover image or its turn changes; tags the loaded cover. */
    public String getSignatureKey() {
        // For path /a/b.jpg, coverLastModify 5 and orientation 90 the key is /a/b.jpg_5_90; with
        // nothing set it is null_0_0.
        return path + "_" + coverLastModify + "_" + orientation;
    }

    /** Up to four albums whose covers a group shows. */
    public List<GroupEntity> getCoverAlbumList() {
        return coverAlbumList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    // ---- Parcelable (the cover album list is not carried)

    private GroupEntity(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. A field added or moved on
        // one side must change on the other as well, or every later field reads wrong values.
        // GroupDirectory carries its group through this pair.
        groupId = in.readInt();
        albumId = in.readInt();
        albumPath = in.readString();
        bucketName = in.readString();
        bucketId = in.readInt();
        sort = in.readInt();
        imageSortType = in.readInt();
        // Booleans travel as ints, and any non-zero value reads as true.
        imageSortDesc = in.readInt() != 0;
        photoAlbumSort = in.readInt();
        videoAlbumSort = in.readInt();
        defaultSort = in.readInt();
        pinTime = in.readLong();
        albumType = in.readInt();
        coverPath = in.readString();
        groupType = in.readInt();
        parentId = in.readInt();
        path = in.readString();
        orientation = in.readInt();
        coverLastModify = in.readLong();
        count = in.readInt();
        imageCount = in.readInt();
        videoCount = in.readInt();
        size = in.readLong();
        lastModify = in.readLong();
        dateTaken = in.readLong();
        hide = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // groupId, inherited from GroupParent, goes first so the row id survives the trip.
        dest.writeInt(groupId);
        dest.writeInt(albumId);
        dest.writeString(albumPath);
        dest.writeString(bucketName);
        dest.writeInt(bucketId);
        dest.writeInt(sort);
        dest.writeInt(imageSortType);
        dest.writeInt(imageSortDesc ? 1 : 0);
        dest.writeInt(photoAlbumSort);
        dest.writeInt(videoAlbumSort);
        dest.writeInt(defaultSort);
        dest.writeLong(pinTime);
        dest.writeInt(albumType);
        dest.writeString(coverPath);
        dest.writeInt(groupType);
        dest.writeInt(parentId);
        dest.writeString(path);
        dest.writeInt(orientation);
        dest.writeLong(coverLastModify);
        dest.writeInt(count);
        dest.writeInt(imageCount);
        dest.writeInt(videoCount);
        dest.writeLong(size);
        dest.writeLong(lastModify);
        dest.writeLong(dateTaken);
        dest.writeInt(hide ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild entities from a Parcel, as
     * GroupDirectory's readParcelable call does.
     */
    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };
}
