package com.prisario.gallery.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A section header of a media list: a title (date, bucket or place) and the items under it.
 */
public class ImageGroupEntity extends BaseImageEntity {
    private final List<ImageEntity> images = new ArrayList<>();

    public List<ImageEntity> getImages() {
        return images;
    }

    public List<ImageEntity> getImageList() {
        return images;
    }

    /** The same list as {@link #getImages()}, untyped for callers that fill it with entries. */
    public List getChildren() {
        return (List) images;
    }

    public String getName() {
        return getTitle();
    }

    public String getBucketName() {
        return getTitle();
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public int getImageCount() {
        return images.size();
    }
}
