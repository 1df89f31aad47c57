package app.scan;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts the items into categories, one group per label; the label is the item's album (bucket)
 * name. Groups keep the order in which their first item was read.
 */
public class ImageScanner extends Scanner {

    @Override
    protected List<List<ImageEntity>> scan(Context context, List<ImageEntity> images, ScanCallback callback) {
        Map<String, List<ImageEntity>> byLabel = new LinkedHashMap<>();
        int total = images.size();
        for (int i = 0; i < total; i++) {
            if (isStopped()) {
                break;
            }
            ImageEntity image = images.get(i);
            String label = image.getBucketName();
            if (TextUtils.isEmpty(label)) {
                label = "";
            }
            List<ImageEntity> group = byLabel.get(label);
            if (group == null) {
                group = new ArrayList<>();
                byLabel.put(label, group);
            }
            group.add(image);
            callback.onScanCount(i + 1);
            callback.onScanProgress(i + 1, total);
        }
        return new ArrayList<>(byLabel.values());
    }
}
