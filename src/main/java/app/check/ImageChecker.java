package app.check;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/**
 * Whether an image can be handed to the editor: its file exists and decodes to a picture with a
 * width and a height.
 */
public class ImageChecker {

    public static boolean isAllowed(Context context, ImageEntity image) {
        if (image == null || image.getPath() == null || !new File(image.getPath()).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
