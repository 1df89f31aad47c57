package videocut;

import android.graphics.Bitmap;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.cut.VideoCutRangeView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.MainHandler;
import video.VideoFrameParser;

/**
 * Takes evenly spaced frames of a video, one per thumbnail slot of a range view, on a worker
 * thread, and hands each to the listener on the main thread in order.
 */
public class FrameLoader {

    public interface FrameListener {
        void onThumbnailLoaded(int position, ImageEntity entity, Bitmap result);

        void onFrameGenerated(int position, ImageEntity entity, Bitmap result, float progress, int frameWidth, int frameHeight);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final VideoFrameParser parser = new VideoFrameParser();
    private FrameListener listener;
    private volatile boolean released;

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * Waits for the range view's layout, which gives the number and size of the slots.
     */
    public void load(VideoCutRangeView rangeView, ImageEntity entity) {
        rangeView.post(() -> {
            int count = rangeView.getThumbnailCount();
            int size = rangeView.getThumbnailSize();
            if (released || count <= 0 || size <= 0) {
                return;
            }
            executor.execute(() -> loadFrames(entity, count, size));
        });
    }

    private void loadFrames(ImageEntity entity, int count, int size) {
        long duration = entity.getDuration();
        if (duration <= 0) {
            duration = parser.getVideoMetadata(entity)[2];
        }
        for (int i = 0; i < count && !released; i++) {
            // The middle of each slot's share of the video.
            int timeMs = (int) (duration * (2 * i + 1) / (2 * count));
            Bitmap frame = parser.getScaledFrame(entity, timeMs, size, size);
            int position = i;
            float progress = (float) (i + 1) / count;
            MainHandler.getInstance().execute(() -> {
                if (!released && listener != null) {
                    listener.onFrameGenerated(position, entity, frame, progress, size, size);
                }
            });
        }
    }

    public void release() {
        released = true;
        executor.execute(parser::release);
        executor.shutdown();
    }
}
