/*
 * Abstracts where gallery images and groups come from, plus reloading, an enabled check and
 * removal of one image.
 */
package app.gallery2;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public interface GalleryDataSource {
    List getImages();

    List getImagesInGroup(GroupEntity group);

    List getGroups();

    boolean isEnabled();

    void reload();

    void removeImage(ImageEntity image, boolean delete);
}
