package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.lb.library.ContextHolder;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.service.VideoPlayService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.common.AppSettings;
import display.TrackInfo;
import com.prisario.gallery.module.video.play.floating.FloatingWindow;

import event.MediaDisplayEvent;
import permission.PermissionUtil;
import event.MediaPlayStateEvent;
import event.MediaPreparedEvent;
import event.SpeedEvent;
import event.VideoChangedEvent;
import event.VideoProgressEvent;
import event.VideoSubtitleChangeEvent;
import event.VolumeEvent;
import s9.PlaybackDefaults;
import te.FeatureUtil;
import util.Logger;
import video.PlayerState;

/**
 * The app's one video player: a playlist of videos played through android.media.MediaPlayer on
 * the main thread. Every change of state goes out as a bus event (prepared, play state, progress,
 * video changed, speed, volume, display), and the playback notification of VideoPlayService is
 * refreshed while a video plays outside the floating window.
 */
public class PlaybackController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "PlaybackController";
    private static final long PROGRESS_INTERVAL = 250;
    private static final PlaybackController INSTANCE = new PlaybackController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageEntity> playlist = new ArrayList<>();
    private final Random random = new Random();
    private int index = -1;
    private MediaPlayer player;
    private Surface surface;
    private boolean preparing;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean muted;
    private boolean pendingResume;
    private boolean subOptionEnabled;
    private int pendingSeek = -1;
    private float speed = 1.0f;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                EventBus.getDefault().post(VideoProgressEvent.create(getCurrentPosition()));
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private PlaybackController() {
    }

    public static PlaybackController getInstance() {
        return INSTANCE;
    }

    /**
     * Plays item out of list (only its videos are kept as the playlist). Mode 1 plays on in the
     * floating window; mode 0 leaves the picture to the screen that attaches its surface.
     */
    public void play(List list, ImageEntity item, int mode) {
        playlist.clear();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof ImageEntity && ((ImageEntity) o).isVideo()) {
                    playlist.add((ImageEntity) o);
                }
            }
        }
        index = playlist.indexOf(item);
        if (index < 0 && item != null) {
            playlist.add(0, item);
            index = 0;
        }
        if (mode == 1) {
            setDisplayMode(PlayerState.MODE_FLOATING);
        }
        openCurrent(true);
    }

    /**
     * Starts or continues the current video; while it is still being prepared it starts once ready.
     */
    public void play() {
        if (prepared) {
            if (!isPlaying()) {
                startPlayer();
            }
        } else if (preparing) {
            playWhenReady = true;
        } else if (getCurrentVideo() != null) {
            openCurrent(true);
        }
    }

    public void resume() {
        pendingResume = false;
        play();
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        onPlayStateChanged();
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Ends playback: the player is released, the floating window and the notification go away.
     */
    public void stop() {
        releasePlayer();
        onPlayStateChanged();
        setDisplayMode(PlayerState.MODE_NONE);
        if (VideoPlayService.isRunning()) {
            VideoPlayService.startAction(getContext(), "opraton_action_exit");
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        } else {
            pendingSeek = position;
        }
        EventBus.getDefault().post(VideoProgressEvent.create(position));
    }

    public void next() {
        playNext();
    }

    public void playNext() {
        if (playlist.isEmpty()) {
            return;
        }
        if (AppSettings.getInstance().getPlayMode() == PlaybackDefaults.PLAY_MODE_SHUFFLE && playlist.size() > 1) {
            int next = random.nextInt(playlist.size() - 1);
            index = next >= index ? next + 1 : next;
        } else {
            index = (index + 1) % playlist.size();
        }
        openCurrent(true);
    }

    public void previous() {
        playPrevious();
    }

    public void playPrevious() {
        if (playlist.isEmpty()) {
            return;
        }
        index = (index - 1 + playlist.size()) % playlist.size();
        openCurrent(true);
    }

    /**
     * Moves the playing video into the floating window, where it plays on without the full-screen
     * player; the screen showing it leaves on the display change.
     */
    public void playNextOnce() {
        setDisplayMode(PlayerState.MODE_FLOATING);
        play();
    }

    /**
     * Leaves the floating window: the picture goes back to no screen until one attaches again.
     */
    public void exitFloatingMode() {
        if (PlayerState.getInstance().getMode() == PlayerState.MODE_FLOATING) {
            setDisplayMode(PlayerState.MODE_NONE);
        }
    }

    public void setDisplayMode(int mode) {
        if (PlayerState.getInstance().getMode() != mode) {
            PlayerState.getInstance().setMode(mode);
            EventBus.getDefault().post(new MediaDisplayEvent(PlayerState.getInstance()));
            // The floating window goes by itself when the mode changes again.
            if (mode == PlayerState.MODE_FLOATING && PermissionUtil.hasPermission(getContext())) {
                FloatingWindow.show(getContext());
            }
            updateNotification();
        }
    }

    /**
     * The surface the video is drawn into; an empty track info plays sound only. A surface that
     * comes while a resume is pending starts playback again.
     */
    public void setTrackInfo(TrackInfo info) {
        surface = info.getSurface();
        if (player != null) {
            player.setSurface(surface);
        }
        if (surface != null && pendingResume) {
            resume();
        }
    }

    public void setPendingResume(boolean pendingResume) {
        this.pendingResume = pendingResume;
    }

    public void setPlayMode(int mode) {
        AppSettings.getInstance().setPlayMode(mode);
        updateNotification();
    }

    public void setSubOptionEnabled(boolean enabled) {
        this.subOptionEnabled = enabled;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
        EventBus.getDefault().post(VolumeEvent.create(VolumeManager.getInstance().getMusicVolume()));
    }

    public boolean isMuted() {
        return muted;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
        EventBus.getDefault().post(SpeedEvent.create(speed));
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isPreparing() {
        return preparing;
    }

    public boolean isLastVideo() {
        return index >= playlist.size() - 1;
    }

    public ImageEntity getCurrentVideo() {
        return index >= 0 && index < playlist.size() ? playlist.get(index) : null;
    }

    public ImageEntity getCurrentEntity() {
        return getCurrentVideo();
    }

    public int getCurrentPosition() {
        if (prepared) {
            return player.getCurrentPosition();
        }
        return Math.max(pendingSeek, 0);
    }

    public int getPlaylistSize() {
        return playlist.size();
    }

    public PlayerState getPlayerState() {
        return PlayerState.getInstance();
    }

    public PlayerState getPlaybackInfo() {
        return PlayerState.getInstance();
    }

    public PlayerState getDisplayInfo() {
        return PlayerState.getInstance();
    }

    /**
     * The subtitle of the current video was set on image (a copy of it): the current video takes
     * it over and the screens are told.
     */
    public void refreshSubtitle(ImageEntity image) {
        ImageEntity current = getCurrentVideo();
        if (current != null && image != null && current.getPath().equalsIgnoreCase(image.getPath())) {
            if (current != image) {
                current.setSubtitle(image.getSubtitle());
                current.setSubtitlePath(image.getSubtitlePath());
                current.setSubtitleOffset(image.getSubtitleOffset());
                current.setSubtitleTrack(image.getSubtitleTrack());
            }
            EventBus.getDefault().post(new VideoSubtitleChangeEvent());
        }
    }

    /**
     * A file left the gallery: it leaves the playlist, and when it was playing the next one takes
     * its place (or playback ends with the last one).
     */
    public void onImageRemoved(String key, ImageEntity image) {
        int removed = playlist.indexOf(image);
        if (removed < 0) {
            return;
        }
        playlist.remove(removed);
        if (removed < index) {
            index--;
        } else if (removed == index) {
            if (playlist.isEmpty()) {
                index = -1;
                stop();
            } else {
                boolean wasPlaying = isPlaying() || playWhenReady;
                index = index % playlist.size();
                openCurrent(wasPlaying);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        preparing = false;
        prepared = true;
        ImageEntity entity = getCurrentVideo();
        if (entity != null) {
            if (entity.getDuration() <= 0) {
                entity.setDuration(mp.getDuration());
            }
            if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                entity.setWidth(mp.getVideoWidth());
                entity.setHeight(mp.getVideoHeight());
            }
        }
        applyVolume();
        if (pendingSeek >= 0) {
            mp.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        EventBus.getDefault().post(MediaPreparedEvent.create(false));
        if (playWhenReady) {
            startPlayer();
        } else {
            onPlayStateChanged();
        }
    }

    /**
     * At the end of a video: play-time mode 0 stops there and 1 repeats the video; in mode 2 the
     * play mode decides: 1 repeats it, 2 shuffles on, 0 goes on in order up to the last video.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        playWhenReady = false;
        if (AppSettings.getInstance().getPlayTimeMode() == 0) {
            onPlayStateChanged();
        } else if (AppSettings.getInstance().getPlayTimeMode() == 1
                || AppSettings.getInstance().getPlayMode() == PlaybackDefaults.PLAY_MODE_REPEAT_ONE) {
            mp.seekTo(0);
            startPlayer();
        } else if (AppSettings.getInstance().getPlayMode() == PlaybackDefaults.PLAY_MODE_ORDER && isLastVideo()) {
            onPlayStateChanged();
        } else {
            playNext();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.logError(TAG, "error " + what + "/" + extra);
        if (mp == player) {
            releasePlayer();
            EventBus.getDefault().post(MediaPreparedEvent.create(false));
            onPlayStateChanged();
        }
        return true;
    }

    private void openCurrent(boolean start) {
        releasePlayer();
        ImageEntity entity = getCurrentVideo();
        if (entity == null) {
            onPlayStateChanged();
            return;
        }
        playWhenReady = start;
        preparing = true;
        EventBus.getDefault().post(new VideoChangedEvent());
        EventBus.getDefault().post(MediaPreparedEvent.create(true));
        try {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setSurface(surface);
            player.setDataSource(entity.getPath());
            player.prepareAsync();
        } catch (Exception e) {
            Logger.logError(TAG, e);
            releasePlayer();
            EventBus.getDefault().post(MediaPreparedEvent.create(false));
        }
        onPlayStateChanged();
    }

    private void startPlayer() {
        player.start();
        applySpeed();
        onPlayStateChanged();
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressRunnable);
        preparing = false;
        prepared = false;
        pendingSeek = -1;
        if (player != null) {
            MediaPlayer old = player;
            player = null;
            old.release();
        }
    }

    private void applySpeed() {
        if (FeatureUtil.isSpeedSupported()) {
            try {
                PlaybackParams params = player.getPlaybackParams();
                player.setPlaybackParams((params != null ? params : new PlaybackParams()).setSpeed(speed));
            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
        }
    }

    private void applyVolume() {
        if (prepared) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    private void onPlayStateChanged() {
        boolean playing = isPlaying();
        PlayerState.getInstance().setPlaying(playing);
        handler.removeCallbacks(progressRunnable);
        if (playing) {
            handler.post(progressRunnable);
        }
        EventBus.getDefault().post(MediaPlayStateEvent.create(playing));
        updateNotification();
    }

    /**
     * The notification shows the playing video while it plays outside the floating window.
     */
    private void updateNotification() {
        Context context = getContext();
        if (context == null || getCurrentVideo() == null
                || PlayerState.getInstance().getMode() == PlayerState.MODE_FLOATING) {
            return;
        }
        if (isPlaying() || VideoPlayService.isRunning()) {
            VideoPlayService.startAction(context, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private Context getContext() {
        return ContextHolder.getInstance().getContext();
    }
}
