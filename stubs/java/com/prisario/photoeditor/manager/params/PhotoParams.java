package com.prisario.photoeditor.manager.params;

import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for what the photo-editor module's collage-style params share: the chosen photos, the
 * folder the result is saved in and the listener told of the save.
 */
public abstract class PhotoParams<T extends PhotoParams<T>> {
    private List photos = new ArrayList();
    private String outputDir;
    private IPhotoSaveListener photoSaveListener;

    @SuppressWarnings("unchecked")
    public T setPhotos(List photos) {
        this.photos = photos == null ? new ArrayList() : new ArrayList(photos);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setPhotoSaveListener(IPhotoSaveListener photoSaveListener) {
        this.photoSaveListener = photoSaveListener;
        return (T) this;
    }

    public List getPhotos() {
        return photos;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public IPhotoSaveListener getPhotoSaveListener() {
        return photoSaveListener;
    }
}
