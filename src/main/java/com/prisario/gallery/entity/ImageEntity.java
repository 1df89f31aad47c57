/*
 * Carries one media item through the app in three roles: a list entry in sectioned lists, a row of
 * stored columns, and the state the vault, trash and file tasks attach to it. Most state queries
 * read a timestamp field and treat any positive value as set. Many alias getters and setters share
 * a single field, so a change made through one name shows through all of them. Equality and
 * hashing rest only on the case-folded path, and copies and cross-screen transfer both go through
 * the Parcelable pair, which moves every stored field but not the section placement.
 */
package com.prisario.gallery.entity;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * One photo or video: a row of the {@code image} table (or a MediaStore row read by
 * AlbumHelper.fillImageEntity), plus the state the vault/trash store and file tasks keep on it.
 *
 * <p>State: an item is trashed while its delete time is set, private (in the vault) while its
 * private time is set, hidden while its exclude time is set and a favourite while its collect
 * time is set. Items kept by the vault/trash store ({@link #isInStore()}) are not in MediaStore.
 *
 * <p>Identity: two entities are equal when they name the same file; paths compare without case,
 * as the {@code _data} column does. {@link #getKey()} is that path.
 */
public class ImageEntity extends BaseImageEntity implements Parcelable {
    /** Values of {@link #getType()}: where the item is kept. */
    public static final int TYPE_NORMAL = 0;
    /**
     * getType returns one of these three; trash is checked first, so an item that is both trashed
     * and private reports TYPE_RECYCLED.
     */
    public static final int TYPE_PRIVATE = 1;
    public static final int TYPE_RECYCLED = 2;

    // columns of the image table
    private long id;
    private long mediaId;
    private String path;
    private long size;
    private long dateTaken;
    private long lastModified;
    private double longitude;
    private double latitude;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String address;
    private String location;
    /**
     * A new entity counts as an image until a media type is set.
     */
    private int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private int bucketId;
    private String bucketName;
    private int orientation;
    private long collectTime;
    private long deleteTime;
    private long excludeTime;
    private int width;
    private int height;
    private long duration;
    private String subtitlePath;
    private int subtitleOffset;
    private int subtitleTrack;
    private String label;

    // kept by the vault/trash store and by file tasks
    private long privateTime;
    private long dateAdded;
    private String originalPath;
    private String destPath;
    private String privatePath;
    private String albumName;
    private String displayName;
    private int groupId;

    // position in a sectioned list; not copied or parcelled
    private ImageGroupEntity group;
    private int groupIndex;

    public ImageEntity() {
    }

    /** A new entity with every stored field of this one; list placement is not carried over. */
    public ImageEntity copy() {
        Parcel parcel = Parcel.obtain();
        try {
            // Writing and then reading through one Parcel runs the same field order as a transfer
            // between screens, so copy stays in step with the Parcelable code.
            writeToParcel(parcel, 0);
            // Rewinds to the start; without this step the reader would begin at the end of the
            // written data.
            parcel.setDataPosition(0);
            return new ImageEntity(parcel);
        } finally {
            // Returns the parcel to the pool on both the normal and the failing path.
            parcel.recycle();
        }
    }

    // ---- identity

    public String getKey() {
        // This is the raw path with its case kept, so two equal entities can give keys that differ
        // in case, such as /a/X.jpg and /a/x.jpg.
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageEntity)) {
            return false;
        }
        String other = ((ImageEntity) o).path;
        // Entities with null paths are equal only to themselves, which matches hashCode giving 0
        // for them.
        return path != null && other != null && path.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        if (path == null) {
            return 0;
        }
        // Folds case the way String.equalsIgnoreCase compares, so equal paths hash alike.
        int h = 0;
        for (int i = 0; i < path.length(); i++) {
            // For example, X.JPG and x.jpg fold to the same chars at each step and end with the
            // same h.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
        }
        return h;
    }

    // ---- list entry

    @Override
    public boolean isGroup() {
        // An item is never a header and stands for no items, so getImageCount is 0.
        return false;
    }

    @Override
    public int getImageCount() {
        return 0;
    }

    public ImageGroupEntity getGroup() {
        return group;
    }

    public void setGroup(ImageGroupEntity group) {
        this.group = group;
    }

    /** Index of this item inside its section. */
    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupPosition() {
        return groupIndex;
    }

    public String getSectionName() {
        // Uses the title when a non-empty one is set, else the medium date of the display time.
        return !TextUtils.isEmpty(getTitle()) ? getTitle() : getDateText();
    }

    // ---- state

    public boolean isImage() {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }

    public boolean isVideo() {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    public boolean isGif() {
        // For a vault or trash item that has an original path, that path's extension decides,
        // since the stored file can carry another name. For example, originalPath /x/a.GIF makes a
        // trashed item a GIF whatever its current path.
        String p = !TextUtils.isEmpty(originalPath) && isInStore() ? originalPath : path;
        return p != null && p.toLowerCase().endsWith(".gif");
    }

    public boolean isTrashed() {
        return deleteTime > 0;
    }

    public boolean isRecycled() {
        return isTrashed();
    }

    public boolean isPrivate() {
        return privateTime > 0;
    }

    public boolean isPrivateItem() {
        return isPrivate();
    }

    /** Kept by the vault/trash store rather than the media database. */
    public boolean isInStore() {
        return isPrivate() || isTrashed();
    }

    /** A trashed item: deleting it removes it for good. */
    public boolean isProtected() {
        return isTrashed();
    }

    public boolean isHidden() {
        return excludeTime > 0;
    }

    public boolean isEnabled() {
        return isHidden();
    }

    /** The path has a folder or file name starting with a dot. */
    public boolean isPathHidden() {
        // For example, /sdcard/.thumbs/a.jpg and /x/.nomedia match through the separator-dot test
        // and .a.jpg through the prefix test, while /x/a.b.jpg matches neither.
        return path != null && (path.contains(File.separator + ".") || path.startsWith("."));
    }

    public boolean isFavorite() {
        return collectTime > 0;
    }

    public boolean isMarked() {
        return isFavorite();
    }

    /** The file lies outside the primary shared storage (an SD card or USB volume). */
    public boolean isExternal() {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Compares with the primary storage root; with root /storage/emulated/0, the file
        // /storage/emulated/0/DCIM/a.jpg is not external.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Adding the separator keeps a sibling such as /storage/emulated/01/a.jpg from matching
        // the root by prefix, so that file counts as external.
        return !(path.equals(root) || path.startsWith(root + File.separator));
    }

    public boolean isExternalStorage() {
        return isExternal();
    }

    public int getType() {
        if (isTrashed()) {
            return TYPE_RECYCLED;
        }
        return isPrivate() ? TYPE_PRIVATE : TYPE_NORMAL;
    }

    public boolean isDateShown() {
        // True when either the taken date or the modification time is positive, since the display
        // time falls back to the latter.
        return getDisplayTime() > 0;
    }

    // ---- ids and buckets

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFileId() {
        return id;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Items whose type matches neither the image nor the video constant answer false to both
     * isImage and isVideo.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    /** The bucket id, or, when none is stored, the one MediaStore gives the parent folder. */
    public int resolveBucketId() {
        // A stored id of 0 counts as missing and is worked out from the path; that needs a path,
        // so with an empty path the stored 0 is returned.
        if (bucketId != 0 || TextUtils.isEmpty(path)) {
            return bucketId;
        }
        String parent = new File(path).getParent();
        // The parent folder, lower-cased, is hashed with String.hashCode; a bare name such as
        // a.jpg has no parent and gives 0.
        return parent == null ? 0 : parent.toLowerCase().hashCode();
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /** The vault album the item belongs to; its bucket name when none was given. */
    public String getAlbumName() {
        return !TextUtils.isEmpty(albumName) ? albumName : bucketName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    // ---- paths and names

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * All path aliases read and write the one path field, so a value set through setFilePath shows
     * through getPath, getRealPath and getDisplayPath alike.
     */
    public String getFilePath() {
        return path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public String getRealPath() {
        return path;
    }

    public String getDisplayPath() {
        return path;
    }

    public String getFileName() {
        return fileName(path);
    }

    /** Where the item was before it went into the vault or trash. */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** Destination of a pending move, copy or restore. */
    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public String getTargetPath() {
        return destPath;
    }

    public void setTargetPath(String targetPath) {
        this.destPath = targetPath;
    }

    public String getPrivatePath() {
        return privatePath;
    }

    public void setPrivatePath(String privatePath) {
        this.privatePath = privatePath;
    }

    public String getDisplayName() {
        // Falls back to the file name of the path; the result is null only when no display name is
        // set and the path is null.
        return !TextUtils.isEmpty(displayName) ? displayName : fileName(path);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** File name the item had before the vault or trash renamed it. */
    public String getOriginalName() {
        // For example, originalPath /DCIM/a.jpg gives a.jpg even when the item now lives under
        // another file name.
        return fileName(!TextUtils.isEmpty(originalPath) ? originalPath : path);
    }

    private static String fileName(String p) {
        // File.getName gives the last segment, so /a/b/c.jpg gives c.jpg, and null stays null.
        return p == null ? null : new File(p).getName();
    }

    // ---- size and geometry

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Degrees the item is shown turned by (column {@code orientation}). */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Rotation and orientation are one field, so setRotation changes what getOrientation returns.
     */
    public int getRotation() {
        return orientation;
    }

    public void setRotation(int rotation) {
        this.orientation = rotation;
    }

    // ---- dates

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    /**
     * getDate and getDateTime read the raw taken date, unlike getDisplayTime, and can return 0.
     */
    public long getDate() {
        return dateTaken;
    }

    public long getDateTime() {
        return dateTaken;
    }

    /** The taken date, or the modification time for an item without one. */
    public long getDisplayTime() {
        // With both times at 0 this gives 0, and isDateShown is false.
        return dateTaken > 0 ? dateTaken : lastModified;
    }

    public String getDateText() {
        // Date reads the value as milliseconds since the epoch, and the text uses the device's
        // default locale and time zone.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(getDisplayTime()));
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getDateModified() {
        return lastModified;
    }

    /**
     * The four modified-time aliases all read or write lastModified.
     */
    public void setDateModified(long dateModified) {
        this.lastModified = dateModified;
    }

    public long getLastModify() {
        return lastModified;
    }

    public void setLastModify(long lastModify) {
        this.lastModified = lastModify;
    }

    public long getModifyTime() {
        return lastModified;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getCollectTime() {
        return collectTime;
    }

    /**
     * A positive collect time marks a favourite, and setting 0 clears it.
     */
    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * Writes the delete time, so a positive value makes isTrashed, isInStore and getType treat the
     * item as trashed.
     */
    public void setTrashTime(long trashTime) {
        this.deleteTime = trashTime;
    }

    public long getExcludeTime() {
        return excludeTime;
    }

    /**
     * A positive exclude time makes isHidden true; isPathHidden is a separate test on the path.
     */
    public void setExcludeTime(long excludeTime) {
        this.excludeTime = excludeTime;
    }

    public long getPrivateTime() {
        return privateTime;
    }

    public void setPrivateTime(long privateTime) {
        this.privateTime = privateTime;
    }

    /**
     * Writes the private time, so a positive value makes the item private and kept in the store.
     */
    public void setLockTime(long lockTime) {
        this.privateTime = lockTime;
    }

    // ---- place

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The place the item is grouped under (column {@code full_address}). */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /** The address when one is known, else an empty string. */
    public String getLocationText() {
        // The stored marker unknow_address counts as no address, so it, an empty address and a
        // null address all give an empty string.
        return TextUtils.isEmpty(address) || "unknow_address".equals(address) ? "" : address;
    }

    // ---- video extras and label

    public String getSubtitle() {
        return subtitlePath;
    }

    /**
     * Both subtitle setters write subtitlePath.
     */
    public void setSubtitle(String subtitle) {
        this.subtitlePath = subtitle;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public int getSubtitleOffset() {
        return subtitleOffset;
    }

    public void setSubtitleOffset(int subtitleOffset) {
        this.subtitleOffset = subtitleOffset;
    }

    public int getSubtitleTrack() {
        return subtitleTrack;
    }

    public void setSubtitleTrack(int subtitleTrack) {
        this.subtitleTrack = subtitleTrack;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ImageEntity getSourceEntity() {
        // Returns this entity itself, not a copy.
        return this;
    }

    // ---- Parcelable

    private ImageEntity(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Both sides must change together, or
        // every later field reads the wrong bytes, which would also break copy.
        id = in.readLong();
        mediaId = in.readLong();
        path = in.readString();
        size = in.readLong();
        dateTaken = in.readLong();
        lastModified = in.readLong();
        // Longitude is read before latitude here, matching the write order.
        longitude = in.readDouble();
        latitude = in.readDouble();
        country = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        street = in.readString();
        address = in.readString();
        location = in.readString();
        mediaType = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        orientation = in.readInt();
        collectTime = in.readLong();
        deleteTime = in.readLong();
        excludeTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        subtitlePath = in.readString();
        subtitleOffset = in.readInt();
        subtitleTrack = in.readInt();
        label = in.readString();
        // The fields from privateTime onwards are the vault, trash and task fields, and they
        // follow all the table columns.
        privateTime = in.readLong();
        dateAdded = in.readLong();
        originalPath = in.readString();
        destPath = in.readString();
        privatePath = in.readString();
        albumName = in.readString();
        displayName = in.readString();
        groupId = in.readInt();
        // The title inherited from BaseImageEntity comes last on both sides.
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // group and groupIndex are left out, so section placement never crosses a parcel.
        dest.writeLong(id);
        dest.writeLong(mediaId);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModified);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(address);
        dest.writeString(location);
        dest.writeInt(mediaType);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(orientation);
        dest.writeLong(collectTime);
        dest.writeLong(deleteTime);
        dest.writeLong(excludeTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeString(subtitlePath);
        dest.writeInt(subtitleOffset);
        dest.writeInt(subtitleTrack);
        dest.writeString(label);
        dest.writeLong(privateTime);
        dest.writeLong(dateAdded);
        dest.writeString(originalPath);
        dest.writeString(destPath);
        dest.writeString(privatePath);
        dest.writeString(albumName);
        dest.writeString(displayName);
        dest.writeInt(groupId);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild items read from a Parcel, for example
     * from an Intent or Bundle.
     */
    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
