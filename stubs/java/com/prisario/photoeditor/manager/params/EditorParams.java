package com.prisario.photoeditor.manager.params;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.IGoShareDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the photo-editor module's single-photo editor params: the picture to edit, the
 * folder the result is saved in and the listener told of the save.
 */
public class EditorParams extends PhotoParams<EditorParams> {
    private ImageEntity imageEntity;
    private IGoShareDelegate goShareDelegate;

    public EditorParams setGoShareDelegate(IGoShareDelegate goShareDelegate) {
        this.goShareDelegate = goShareDelegate;
        return this;
    }

    public IGoShareDelegate getGoShareDelegate() {
        return goShareDelegate;
    }

    public EditorParams setImageEntity(ImageEntity imageEntity) {
        this.imageEntity = imageEntity;
        List photos = new ArrayList();
        if (imageEntity != null) {
            photos.add(imageEntity);
        }
        return setPhotos(photos);
    }

    public ImageEntity getImageEntity() {
        return imageEntity;
    }
}
