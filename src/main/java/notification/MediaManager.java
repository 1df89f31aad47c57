package notification;

import android.graphics.Bitmap;

import com.prisario.gallery.entity.ImageEntity;

/**
 * What the playback notification shows: the video, whether it plays, and its cover (may be null).
 */
public class MediaManager {
    private final ImageEntity entity;
    private final boolean playing;
    private final Bitmap cover;

    public MediaManager(ImageEntity entity, boolean playing, Bitmap cover) {
        this.entity = entity;
        this.playing = playing;
        this.cover = cover;
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public boolean isPlaying() {
        return playing;
    }

    public Bitmap getCover() {
        return cover;
    }
}
