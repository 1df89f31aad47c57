package event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Search hits that the open preview does not hold yet.
 */
public class MissingImagesEvent {
    private final List<ImageEntity> list;

    private MissingImagesEvent(List<ImageEntity> list) {
        this.list = list;
    }

    public static MissingImagesEvent create(List<ImageEntity> list) {
        return new MissingImagesEvent(list);
    }

    public List<ImageEntity> getList() {
        return list;
    }
}
