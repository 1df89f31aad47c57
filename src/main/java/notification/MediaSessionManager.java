/*
 * Keeps one process-wide media session whose callbacks pass play, pause, skip, stop and seek
 * requests from the system to PlaybackController. start() creates and activates the session, and
 * updateMetadata and updatePlayState publish the current video and its state. release() drops the
 * session so that a later start() makes a new one.
 */
package notification;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.ImageEntity;

import player.PlaybackController;
import util.FileUtils;

/**
 * The media session of the video player, so headsets and the system's media controls see what
 * plays and can play, pause, skip and stop it.
 */
public class MediaSessionManager {
    private static final MediaSessionManager INSTANCE = new MediaSessionManager();
    private MediaSession session;

    private MediaSessionManager() {
    }

    public static MediaSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing while a session exists, so repeated calls keep a single session.
     */
    public void start() {
        if (session != null) {
            return;
        }
        session = new MediaSession(ContextHolder.getInstance().getContext(), "VideoPlayer");
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                PlaybackController.getInstance().play();
            }

            @Override
            public void onPause() {
                PlaybackController.getInstance().pause();
            }

            @Override
            public void onSkipToNext() {
                PlaybackController.getInstance().next();
            }

            @Override
            public void onSkipToPrevious() {
                PlaybackController.getInstance().previous();
            }

            @Override
            public void onStop() {
                PlaybackController.getInstance().stop();
            }

            @Override
            public void onSeekTo(long pos) {
                // The position arrives as a long and is narrowed to int for the controller.
                PlaybackController.getInstance().seekTo((int) pos);
            }
        });
        // The session receives media button and control events only once it is active.
        session.setActive(true);
    }

    public void release() {
        if (session != null) {
            session.release();
            session = null;
        }
    }

    public boolean isActive() {
        return session != null && session.isActive();
    }

    /**
     * Needs start() to have run first, since it writes to the session directly. The title shown is
     * the file name taken from the video's path.
     */
    public void updateMetadata(ImageEntity image) {
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, FileUtils.getFileName(image.getPath()))
                .putLong(MediaMetadata.METADATA_KEY_DURATION, image.getDuration())
                .build());
    }

    public void updatePlayState(boolean playing) {
        // All seven actions are advertised whether playing or paused. The position is read from
        // the controller at call time, and a speed of 0 while paused keeps the system from
        // advancing the shown position.
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_STOP | PlaybackState.ACTION_SEEK_TO)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        PlaybackController.getInstance().getCurrentPosition(), playing ? PlaybackController.getInstance().getSpeed() : 0f)
                .build());
    }
}
