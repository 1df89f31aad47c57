package video;

import android.app.Activity;
import android.widget.ImageView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.prisario.gallery.entity.ImageEntity;

import app.common.AppSettings;
import app.resources.R;
import player.PlaybackController;
import util.ScreenUtils;

/**
 * The video player's display modes (stored as AppSettings.getSelectMode: 0 fit the screen keeping
 * the aspect ratio, 1 fill the screen, 2 original size at most the screen), its orientation icon
 * and its system bars.
 */
public final class OverlayModeNames {
    public static final int[] NAMES = new int[]{R.string.video_display_mode_fit, R.string.video_display_mode_fill, R.string.video_display_mode_original};

    private OverlayModeNames() {
    }

    /**
     * The icon of the stored orientation: 0 sensor, 1 portrait, 2 landscape.
     */
    public static void setupOrientIcon(ImageView view) {
        int orientation = AppSettings.getInstance().getVideoOrientation();
        if (orientation == 1) {
            view.setImageResource(R.drawable.vector_drawable_play_orient_landscape_0);
        } else if (orientation == 2) {
            view.setImageResource(R.drawable.vector_drawable_play_orient_landscape_2);
        } else {
            view.setImageResource(R.drawable.vector_drawable_play_orient_landscape_1);
        }
    }

    public static void setSystemBarsHidden(Activity activity, boolean hidden) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        if (hidden) {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    /**
     * Width and height of the video picture on this screen in the given display mode. A video of
     * unknown size fills the screen.
     */
    public static float[] getDisplaySize(Activity activity, int mode) {
        float screenWidth = ScreenUtils.getScreenWidth(activity);
        float screenHeight = ScreenUtils.getScreenHeight(activity);
        ImageEntity video = PlaybackController.getInstance().getCurrentVideo();
        if (mode == 1 || video == null || video.getWidth() <= 0 || video.getHeight() <= 0) {
            return new float[]{screenWidth, screenHeight};
        }
        float width = video.getWidth();
        float height = video.getHeight();
        float scale = Math.min(screenWidth / width, screenHeight / height);
        if (mode == 2) {
            scale = Math.min(scale, 1f);
        }
        return new float[]{width * scale, height * scale};
    }
}
