package adapters;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.SelectionManager2;
import app.gallery.adapter.ImageGridAdapter;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of similar-photo groups: each group's header row followed by its images, with the
 * selection, select-all and drag-select of {@link ImageGridAdapter}.
 */
public class GroupAdapter extends ImageGridAdapter {

    public GroupAdapter(BaseGalleryActivity activity) {
        super(activity);
    }

    /**
     * Takes a list of {@link ImageGroupEntity} and lays it out as rows; each image is numbered
     * inside its group, so select-all leaves the first image of every group out.
     */
    @Override
    public void setData(List groups) {
        List<BaseImageEntity> rows = new ArrayList<>();
        for (Object item : groups) {
            ImageGroupEntity group = (ImageGroupEntity) item;
            rows.add(group);
            List<ImageEntity> images = group.getImages();
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setGroupIndex(i);
                rows.add(images.get(i));
            }
        }
        super.setData(rows);
    }

    public boolean isHeader(int position) {
        return isSectionPosition(position);
    }

    public void setupSlidingSelect(SlidingSelectLayout layout, RecyclerView recyclerView) {
        attachLayout(layout, recyclerView);
    }

    public SelectionManager2 getSelector() {
        return getSelectionState();
    }

    public int getSelectableCount() {
        return getImageCount();
    }

    public void notifySelectionCleared() {
        refreshChecked();
    }
}
