/*
 * Implements the gallery data source by forwarding the image and group queries and image removal
 * to the shared MediaRepository instance, while the enabled check and reload go to MediaLoader. It
 * keeps no state of its own, so each call reflects whatever those shared objects hold at that
 * moment.
 */
package app.gallery2;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import loader.MediaLoader;

import repository.MediaRepository;

public class GalleryDataSourceImpl implements GalleryDataSource {
    @Override
    public List getImages() {
        return MediaRepository.getInstance().getImages(true);
    }

    @Override
    public List getImagesInGroup(GroupEntity group) {
        return MediaRepository.getInstance().getImagesInGroup(group);
    }

    @Override
    public List getGroups() {
        return MediaRepository.getInstance().getGroups();
    }

    @Override
    public boolean isEnabled() {
        // Reads the loader's static flag directly, so no loader instance is needed to answer.
        return MediaLoader.enabled;
    }

    @Override
    public void reload() {
        MediaLoader.getInstance().reload();
    }

    @Override
    public void removeImage(ImageEntity image, boolean delete) {
        MediaRepository.getInstance().removeImage(image);
    }
}
