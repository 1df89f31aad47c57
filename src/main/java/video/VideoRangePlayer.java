/*
 * Plays a chosen time range of one video through an Android MediaPlayer and reports entity
 * details, play state and position to a listener. Player work such as prepare, seek, start, pause,
 * surface changes and release is queued on a TaskExecutor, while a main-thread Handler ticks about
 * every 30 ms during playback to publish a smoothed position and to stop at the range end. Seeks
 * are numbered by a generation counter, and seek-complete callbacks and delayed MSG_WAIT_SEEK
 * checks compare generations so a start is tied to the latest resuming seek. setMedia must run
 * first; setSurface with resume true then re-prepares the player on that surface, and releaseSync
 * or releaseAsync end use.
 */
package video;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.prisario.gallery.entity.ImageEntity;

import app.gallery.DeviceUtil;
import app.common.FileUtil;
import task.TaskExecutor;
import util.Logger;
import util.MainHandler;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Also receives the player's completion callback, which marks the range as ended and rewinds to
 * rangeStart without resuming.
 */
public class VideoRangePlayer implements MediaPlayer.OnCompletionListener {

    /**
     * Callbacks run on the main thread, since each notify method reposts itself there through
     * MainHandler when called from another thread.
     */
    public interface PlayerListener {
        void onEntityUpdated(ImageEntity entity);

        void onPlayingChanged(boolean playing);

        /**
         * Receives milliseconds; during playback the value comes from the smoothing in the
         * position loop rather than the raw player position.
         */
        void onPositionChanged(int position);
    }

    private static final String TAG = "VideoRangePlayer";
    private static final int MSG_POSITION_LOOP = 0;
    private static final int MSG_WAIT_SEEK = 1;
    /**
     * Wait before checking whether a resuming precise seek reached its target; also the interval
     * between the at most two repeated checks.
     */
    private static final int START_DELAY_MS = 200;

    private MediaPlayer player;
    private PlayerListener listener;
    private ImageEntity media;
    private boolean prepared;
    /**
     * True only on API 26 and later, where SEEK_CLOSEST exists, and then unless the device reports
     * hardware decoding and the path is an AVI file; set in setMedia.
     */
    private volatile boolean fastSeek;
    private int rangeStart;
    private int rangeEnd;

    private boolean playing = false;
    /**
     * Seek generation whose completion should start playback; -1 means nothing will auto-start,
     * which is how pausing cancels a pending resume.
     */
    private int pendingSeekId = -1;

    /**
     * Count of seek-complete callbacks to absorb without starting playback, raised for each plain
     * seekTo and for the seek after re-preparing.
     */
    private int pendingSeeks;
    /**
     * Generation of a plain seek issued by seekNow after completion; its seek-complete leads to
     * restartRange instead of the normal handling.
     */
    private int seekId = -1;
    /**
     * Number of MSG_WAIT_SEEK repeats done for the current precise seek; scheduleRetry stops
     * waiting after two.
     */
    private int retryCount;
    /**
     * Raised by each new seek; onSeekComplete passes its current value, so a completion is matched
     * against the latest seek.
     */
    private int seekGeneration;
    /**
     * Last requested seek position in ms; Integer.MIN_VALUE means there is no seek target.
     */
    private int targetPosition = Integer.MIN_VALUE;
    /**
     * Position saved when the surface is cleared, used by prepareWithSurface to resume there;
     * negative means none.
     */
    private int restorePosition = Integer.MIN_VALUE;
    /**
     * Last shown position, used by clampSeekTarget to hold the display when the player briefly
     * reports an earlier time; -1 when unset.
     */
    private int lastPosition = -1;
    /**
     * elapsedRealtime when playback last started, 0 when reset; drives the predicted position in
     * the loop.
     */
    private long startedAt;
    /**
     * Position playback last started from, -1 when there is no known start point.
     */
    private volatile int playStart = -1;
    /**
     * Position expected right after a start; until the player reports a value within 240 ms above
     * it, the loop keeps showing this value.
     */
    private volatile int seekHint = -1;
    private boolean seeking;
    private boolean preciseSeek;
    /**
     * Set when the range end or the player's completion is reached; cleared by startPlayback.
     */
    private volatile boolean ended;
    /**
     * Set only by the player's own completion callback, which switches seeks to the seekNow path.
     */
    private volatile boolean completed;
    /**
     * Whether playback should begin once the post-completion seek and its precise follow-up
     * finish.
     */
    private boolean resumeAfterSeek;
    /**
     * Set once the end has been handled so later loop ticks do not rewind again; cleared by
     * startPlayback.
     */
    private volatile boolean stopRequested;
    /**
     * Raw player position at the last start; lets the loop recognise that an out-of-range reading
     * just after starting is stale.
     */
    private volatile int resumePosition = Integer.MIN_VALUE;

    /**
     * Player operations are posted here rather than run on the caller's thread.
     */
    private final TaskExecutor executor = new TaskExecutor();

    /**
     * Hands the completion to scheduleSeek with the generation current at callback time, not the
     * one that issued the seek.
     */
    private final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            scheduleSeek(seekGeneration);
        }
    };

    /**
     * MSG_WAIT_SEEK hands a pending precise seek to scheduleRetry; MSG_POSITION_LOOP publishes the
     * position and reschedules itself while playing.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the seek generation the wait was posted for.
            if (msg.what == MSG_WAIT_SEEK) {
                scheduleRetry(msg.arg1);
                return;
            }
            if (!isPlaying()) {
                return;
            }
            int position = getCurrentPosition();
            int end = getEffectiveEnd();
            // The prediction assumes normal speed from playStart: starting at 1000 with 350 ms
            // elapsed predicts 1350.
            long startedFor = startedAt > 0 ? SystemClock.elapsedRealtime() - startedAt : 0;
            int start = playStart;
            long predictedPosition = start >= 0 ? start + startedFor : -1;
            int remaining = start >= 0 ? end - start : Integer.MAX_VALUE;
            // Ranges of at most 1200 ms from the start point are judged mainly by elapsed time
            // instead of the reported position.
            boolean shortRange = start >= 0 && start < end && remaining > 0 && remaining <= 1_200;
            // Within the first 400 ms after starting from a position at or past the end, a reading
            // still within 240 ms of that old position is treated as stale rather than as reaching
            // the end.
            boolean resetToStart = startedFor < 400 && resumePosition >= end
                    && Math.abs(position - resumePosition) <= 240;
            // Example: start 1000, end 2000 gives remaining 1000, a short range, so after 1000 ms
            // the predicted 2000 ends it even if the player still reports 1700.
            boolean reachedEnd = !shortRange && position >= end && !resetToStart;
            boolean playerEnded = shortRange && (predictedPosition >= end || (position >= end && startedFor >= 400));
            if (reachedEnd || playerEnded) {
                resetToRangeStart();
                return;
            }
            if (resetToStart && start >= 0) {
                position = start;
            } else if (shortRange && predictedPosition >= start && position + 240 < predictedPosition) {
                position = (int) Math.min(predictedPosition, Math.max(start, end - 1L));
            } else {
                // The smoothed value is kept inside rangeStart to end - 1 so the listener never
                // sees a position outside the range from this loop.
                int adjusted = clampSeekTarget(position);
                if (adjusted >= end) {
                    adjusted = Math.max(rangeStart, end - 1);
                } else if (adjusted < rangeStart) {
                    adjusted = rangeStart;
                }
                position = adjusted;
            }
            notifyPosition(position);
            // Default tick is 30 ms; near the end it shrinks to the time left, at least 1 ms:
            // predicted 1990 with end 2000 gives a 10 ms tick.
            int delay = 30;
            if (predictedPosition >= 0 && predictedPosition < end) {
                int left = (int) (end - predictedPosition);
                if (left < 30) {
                    delay = Math.max(1, left);
                }
            }
            this.sendEmptyMessageDelayed(MSG_POSITION_LOOP, delay);
        }
    };

    /**
     * Both listeners are attached here and set again in prepareWithSurface after each reset.
     */
    public VideoRangePlayer() {
        this.player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(seekCompleteListener);
        // The hardware decode result is shared across instances via the static cache.
        this.hwDecodeSupported = probeHwDecode();
    }

    /**
     * Blocks up to 3 seconds while the surface is detached on the executor, saving the current
     * position for the next prepare.
     */
    public void clearSurfaceSync() {
        setSurfaceSync(null, false, true);
    }

    /**
     * Reads the player directly; any failure releases the player through clearState and reports 0.
     */
    public int getCurrentPosition() {
        try {
            return isPrepared() ? player.getCurrentPosition() : 0;
        } catch (Exception e) {
            Logger.d(TAG, e);
            clearState();
        }
        return 0;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    /**
     * Reflects the requested state kept in playing, not MediaPlayer.isPlaying.
     */
    public boolean isPlaying() {
        try {
            return isPrepared() && playing;
        } catch (Exception e) {
            Logger.d(TAG, e);
            clearState();
        }
        return false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Clearing pendingSeekId and the MSG_WAIT_SEEK message keeps a pending seek from starting
     * playback later; the paused state is reported even if nothing was playing.
     */
    public void pausePlayback() {
        executor.execute(new TaskExecutor.Task(2, () -> {
            try {
                pendingSeekId = -1;
                seekHint = -1;
                lastPosition = -1;
                handler.removeMessages(MSG_WAIT_SEEK);
                if (isPlaying()) {
                    playing = false;
                    try {
                        if (player != null && player.isPlaying()) {
                            player.pause();
                        }
                    } catch (IllegalStateException e) {
                        Logger.d(TAG, e);
                    }
                }
                notifyState(false);
            } catch (Exception e) {
                Logger.d(TAG, e);
                clearState();
            }
        }));
    }

    /**
     * After the end, or with the player at or past the effective end, restarts from rangeStart;
     * otherwise resumes where it is.
     */
    public void seekToStart() {
        executor.execute(new TaskExecutor.Task(2, () -> {
            try {
                if (isPrepared() && player != null) {
                    int current = player.getCurrentPosition();
                    if (ended || current >= getEffectiveEnd()) {
                        seekTo(rangeStart, true);
                    } else {
                        startPlayback();
                    }
                }
            } catch (Exception e) {
                Logger.d(TAG, e);
                clearState();
            }
        }));
    }

    /**
     * Positions on or outside the range bounds, or any position once the end was reached, restart
     * from rangeStart instead.
     */
    public void seekIfInRange(int position) {
        if (ended || position <= rangeStart || position >= getEffectiveEnd()) {
            playFromStart();
        } else {
            seekInternal(position, true, isFastSeekAvailable());
        }
    }

    public void playFromStart() {
        seekTo(rangeStart, true);
    }

    /**
     * prepared is cleared at once so queued seeks and state checks treat the player as gone before
     * the release runs.
     */
    public void releaseAsync() {
        prepared = false;
        executor.execute(new TaskExecutor.Task(3, this::releasePlayer));
    }

    /**
     * Resets all seek and playback state on the calling thread, then waits up to 3 seconds for the
     * executor to release the player; it returns after the timeout even if the release has not
     * run.
     */
    public void releaseSync() {
        prepared = false;
        pendingSeekId = -1;
        seeking = false;
        preciseSeek = false;
        targetPosition = Integer.MIN_VALUE;
        pendingSeeks = 0;
        retryCount = 0;
        seekHint = -1;
        lastPosition = -1;
        ended = false;
        completed = false;
        seekId = -1;
        resumeAfterSeek = false;
        startedAt = 0;
        playStart = -1;
        resumePosition = Integer.MIN_VALUE;
        stopRequested = false;
        handler.removeMessages(MSG_WAIT_SEEK);
        handler.removeMessages(MSG_POSITION_LOOP);

        CountDownLatch latch = new CountDownLatch(1);
        executor.execute(new TaskExecutor.Task(3, () -> {
            try {
                releasePlayer();
            } finally {
                latch.countDown();
            }
        }));
        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void seekFast(int value) {
        seekTo(value, false);
    }

    public void seekTo(int value, boolean resume) {
        seekInternal(value, resume, isFastSeekAvailable());
    }

    /**
     * Runs on the executor and picks one of several paths; a request for the current target in the
     * same mode may pause, wait or start instead of seeking again.
     */
    public void seekInternal(int value, boolean resume, boolean isFast) {
        executor.execute(new TaskExecutor.Task(1, () -> {
            try {
                if (!isPrepared() || player == null) {
                    return;
                }

                // After the player's own completion, seeks go through seekNow; a repeat request
                // for the target already in flight only updates whether to resume.
                if (completed && fastSeek) {
                    if (seeking && seekId >= 0 && targetPosition == value) {
                        resumeAfterSeek = resume;
                    } else {
                        seekNow(value, resume);
                    }
                    return;
                }

                seekId = -1;
                resumeAfterSeek = false;

                // startOfStream lets a resume at position 0 after the end reuse the waiting logic
                // below.
                boolean startOfStream = ended && value == rangeStart && rangeStart == 0;
                // isFast is compared with preciseSeek because preciseSeek stores the mode of the
                // last seek.
                boolean targetUnchanged = targetPosition == value && isFast == preciseSeek;

                // Seek without resume to the current target: a paused player within 240 ms of it
                // is left alone, a playing one is paused in place, and one farther away is seeked
                // again.
                if (!resume && targetUnchanged) {
                    int current;
                    try {
                        current = player.getCurrentPosition();
                    } catch (Exception e) {
                        Logger.d(TAG, e);
                        current = -1;
                    }
                    boolean currentKnown = current >= 0;
                    boolean farFromTarget = currentKnown && Math.abs(current - value) > 240;
                    if (!playing && !farFromTarget) {
                        return;
                    }
                    if (!farFromTarget) {
                        playing = false;
                        pendingSeekId = -1;
                        try {
                            if (player.isPlaying()) {
                                player.pause();
                            }
                        } catch (IllegalStateException e) {
                            Logger.d(TAG, e);
                        }
                        notifyState(false);
                        return;
                    }
                }

                // Resume to the current target: while a seek is still running, the start is
                // deferred to MSG_WAIT_SEEK for that generation; otherwise play starts at once
                // unless the player is more than 240 ms behind and fast seek is on.
                if (resume && targetPosition == value && (targetUnchanged || startOfStream)) {
                    int current;
                    try {
                        current = player.getCurrentPosition();
                    } catch (Exception e) {
                        Logger.d(TAG, e);
                        current = -1;
                    }
                    // Example: target 5000 and current 4700 give 300, more than 240, so the player
                    // counts as behind.
                    boolean behindTarget = current >= 0 && value - current > 240;
                    if (seeking && (isFast || behindTarget)) {
                        pendingSeekId = seekGeneration;
                        handler.removeMessages(MSG_WAIT_SEEK);
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_WAIT_SEEK, seekGeneration, 0),
                                START_DELAY_MS);
                        return;
                    }
                    if (!behindTarget || !fastSeek) {
                        startPlayback();
                        return;
                    }
                    // 否则落入通用跳转路径
                }

                // Pausing first keeps the old position from playing on while the player moves.
                if (isPlaying()) {
                    playing = false;
                    try {
                        if (player.isPlaying()) {
                            player.pause();
                        }
                    } catch (IllegalStateException e) {
                        Logger.d(TAG, e);
                    }
                }

                // The new generation makes completions and waits from earlier seeks stop matching
                // pendingSeekId.
                int generation = ++seekGeneration;
                targetPosition = value;
                preciseSeek = isFast;
                seeking = true;
                // Only a resuming seek records its generation for auto-start; otherwise nothing
                // starts when it completes.
                pendingSeekId = resume ? generation : -1;
                handler.removeMessages(MSG_WAIT_SEEK);
                // Precise seek: SEEK_CLOSEST, then a MSG_WAIT_SEEK after START_DELAY_MS checks it
                // landed before starting; the retry counters restart for this seek.
                if (isFast) {
                    if (resume) {
                        pendingSeeks = 0;
                        retryCount = 0;
                    }
                    seekCompat(value);
                    if (resume) {
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_WAIT_SEEK, generation, 0), START_DELAY_MS);
                    } else {
                        notifyState(false);
                    }
                } else {
                    // Plain seek: its completion is absorbed through pendingSeeks, and playback,
                    // if requested, starts right away without waiting.
                    pendingSeeks++;
                    player.seekTo(value);
                    if (resume) {
                        startPlayback();
                    } else {
                        notifyState(false);
                    }
                }
            } catch (Exception e) {
                Logger.d(TAG, e);
                clearState();
            }
        }));
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * fastSeek is decided before preparing; preparation runs on the executor and fills in the
     * entity's duration and size before marking prepared.
     */
    public void setMedia(ImageEntity media) {
        this.media = media;
        fastSeek = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && (!hwDecodeSupported || !FileUtil.isAviPath(media == null ? null : media.getPath()));
        executor.execute(new TaskExecutor.Task(3, () -> {
            try {
                // An IOException releases the player through clearState; other exceptions are not
                // caught here.
                player.setDataSource(media.getPath());
                player.prepare();
                media.setDuration(player.getDuration());
                media.setWidth(player.getVideoWidth());
                media.setHeight(player.getVideoHeight());
                prepared = true;
                // notifyEntity also sets rangeEnd to the duration, so freshly set media plays in
                // full.
                notifyEntity(media);
            } catch (IOException e) {
                Logger.d(TAG, e);
                clearState();
            }
        }));
    }

    public void setSurface(SurfaceHolder holder, boolean resume) {
        setSurfaceSync(holder, resume, false);
    }

    /**
     * Not clamped or applied to the player; the position loop reads it at each tick through
     * getEffectiveEnd.
     */
    public void setRangeEnd(int value) {
        rangeEnd = value;
    }

    /**
     * The range goes back to the whole video.
     */
    public void resetRange() {
        rangeStart = 0;
        rangeEnd = media == null ? 0 : (int) media.getDuration();
    }

    /**
     * Moves the player there with a non-resuming seek and reports the new position at once.
     */
    public void setRangeStart(int value) {
        rangeStart = value;
        seekFast(value);
        notifyPosition(value);
    }

    /**
     * After completion, seeks fall back to plain seekTo until restartRange clears completed.
     */
    public boolean isFastSeekAvailable() {
        return fastSeek && !completed;
    }

    /**
     * stopRequested keeps resetToRangeStart from running; with completed now set, the closing
     * seekTo cannot use the precise mode.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        ended = true;
        completed = true;
        stopRequested = true;
        playStart = -1;
        seekHint = -1;
        lastPosition = rangeStart;
        notifyState(false);
        notifyPosition(rangeStart);
        seekTo(rangeStart, false);
    }

    /**
     * Runs when the seekNow seek after completion finishes: pauses, clears completed and repeats
     * the seek to the same target with SEEK_CLOSEST, so later seeks use the precise mode again.
     */
    private void restartRange() {
        seekId = -1;
        completed = false;
        boolean alreadyPlaying = resumeAfterSeek;
        resumeAfterSeek = false;
        try {
            if (player != null && player.isPlaying()) {
                playing = false;
                player.pause();
            }
        } catch (IllegalStateException e) {
            Logger.d(TAG, e);
        }
        if (player == null || !isPrepared()) {
            seeking = false;
            notifyState(false);
            return;
        }
        // Without a target, the range start is used.
        int target = targetPosition == Integer.MIN_VALUE ? rangeStart : targetPosition;
        int generation = ++seekGeneration;
        targetPosition = target;
        preciseSeek = true;
        seeking = true;
        pendingSeekId = alreadyPlaying ? generation : -1;
        pendingSeeks = 0;
        retryCount = 0;
        seekCompat(target);
        // A requested resume waits for the precise seek through MSG_WAIT_SEEK; otherwise the
        // paused state is reported.
        if (alreadyPlaying) {
            handler.removeMessages(MSG_WAIT_SEEK);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_WAIT_SEEK, generation, 0), START_DELAY_MS);
        } else {
            notifyState(false);
        }
    }

    /**
     * Called from the position loop on the main thread when the end is reached; the stopRequested
     * guard and the removed messages keep later ticks from running it again.
     */
    private void resetToRangeStart() {
        if (stopRequested) {
            return;
        }
        stopRequested = true;
        handler.removeMessages(MSG_POSITION_LOOP);
        handler.removeMessages(MSG_WAIT_SEEK);
        ended = true;
        seekHint = -1;
        // The range start is shown right away, before the executor has paused and rewound.
        lastPosition = rangeStart;
        playStart = -1;
        notifyPosition(rangeStart);
        // Captured now so the task rewinds to the start that applied when the end was hit.
        int start = rangeStart;
        executor.execute(new TaskExecutor.Task(2, () -> {
            try {
                pendingSeekId = -1;
                seeking = false;
                handler.removeMessages(MSG_WAIT_SEEK);
                playing = false;
                if (player != null && prepared) {
                    try {
                        player.pause();
                    } catch (IllegalStateException e) {
                        Logger.d(TAG, e);
                    }
                    int position = -1;
                    try {
                        position = player.getCurrentPosition();
                    } catch (Exception e) {
                        Logger.d(TAG, e);
                    }
                    // Seeks only when the player is more than 240 ms from the start or its
                    // position cannot be read: at 9920 with start 0 it seeks, at 100 it stays.
                    if (position < 0 || Math.abs(position - start) > 240) {
                        targetPosition = start;
                        preciseSeek = fastSeek;
                        seeking = true;
                        // The generation is raised without setting pendingSeekId, so this seek's
                        // completion, with ended set, just leaves playback stopped.
                        seekGeneration++;
                        if (fastSeek) {
                            seekCompat(start);
                        } else {
                            pendingSeeks++;
                            player.seekTo(start);
                        }
                    }
                }
                notifyState(false);
            } catch (Exception e) {
                Logger.d(TAG, e);
                clearState();
            }
        }));
    }

    /**
     * Fallback after a player failure: resets every field, releases and drops the player, so later
     * calls that check for a player do nothing.
     */
    private void clearState() {
        pendingSeekId = -1;
        seeking = false;
        preciseSeek = false;
        targetPosition = Integer.MIN_VALUE;
        pendingSeeks = 0;
        retryCount = 0;
        seekHint = -1;
        lastPosition = -1;
        ended = false;
        completed = false;
        seekId = -1;
        resumeAfterSeek = false;
        startedAt = 0;
        playStart = -1;
        resumePosition = Integer.MIN_VALUE;
        stopRequested = false;
        handler.removeMessages(MSG_WAIT_SEEK);
        prepared = false;
        playing = false;
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Logger.d(TAG, e);
            }
        }
        player = null;
        notifyState(false);
    }

    // 当前位置追随跳转目标 ±240ms 窗口内即视为就位
    private boolean isAtTarget() {
        if (targetPosition == Integer.MIN_VALUE || player == null) {
            return true;
        }
        try {
            int current = player.getCurrentPosition();
            return current + 240 >= targetPosition && current <= targetPosition + 240;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The listener runs first, then rangeEnd is set to the duration on the main thread.
     */
    private void notifyEntity(ImageEntity img) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (listener != null) {
                listener.onEntityUpdated(img);
            }
            rangeEnd = (int) img.getDuration();
        } else {
            MainHandler.getInstance().execute(() -> notifyEntity(img));
        }
    }

    private void notifyPosition(int position) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (listener != null) {
                listener.onPositionChanged(position);
            }
        } else {
            MainHandler.getInstance().execute(() -> notifyPosition(position));
        }
    }

    /**
     * Also controls the position loop: each call stops the running loop, and a true state starts a
     * new one.
     */
    private void notifyState(boolean newState) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            handler.removeMessages(MSG_POSITION_LOOP);
            if (newState) {
                handler.sendEmptyMessage(MSG_POSITION_LOOP);
            }
            if (listener != null) {
                listener.onPlayingChanged(newState);
            }
        } else {
            MainHandler.getInstance().execute(() -> notifyState(newState));
        }
    }

    /**
     * Re-prepares the current media on a new surface and seeks back; callers need prepared and
     * media set.
     */
    private void prepareWithSurface(Surface safeSurface) throws IOException {
        // Start point priority: saved restorePosition, then the seek target, then the range start;
        // with neither a saved position nor a target, a positive player position is used.
        int position = restorePosition >= 0 ? restorePosition
                : targetPosition != Integer.MIN_VALUE ? targetPosition : rangeStart;
        if (targetPosition == Integer.MIN_VALUE && restorePosition < 0) {
            try {
                int current = player.getCurrentPosition();
                if (current > 0) {
                    position = current;
                }
            } catch (Exception e) {
                // 保守起见保留起始位置
            }
        }
        // Raised to rangeStart so playback never resumes before the range; the end is not checked
        // here.
        if (position < rangeStart) {
            position = rangeStart;
        }
        playing = false;
        pendingSeekId = -1;
        seeking = false;
        pendingSeeks = 0;
        retryCount = 0;
        seekHint = -1;
        lastPosition = -1;
        ended = false;
        completed = false;
        seekId = -1;
        resumeAfterSeek = false;
        startedAt = 0;
        playStart = -1;
        resumePosition = Integer.MIN_VALUE;
        stopRequested = false;
        handler.removeMessages(MSG_WAIT_SEEK);
        handler.removeMessages(MSG_POSITION_LOOP);
        prepared = false;
        // After reset the data source and surface are set again, together with both listeners,
        // before prepare.
        player.reset();
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(seekCompleteListener);
        player.setDataSource(media.getPath());
        player.setSurface(safeSurface);
        player.prepare();
        prepared = true;
        // The seek below is counted so its completion is absorbed rather than starting playback.
        pendingSeeks++;
        targetPosition = position;
        preciseSeek = isFastSeekAvailable();
        if (preciseSeek) {
            seekCompat(position);
        } else {
            player.seekTo(position);
        }
        notifyState(false);
        notifyPosition(position);
    }

    /**
     * Each player call is guarded on its own so a failure in one still lets the next run; the
     * player is dropped afterwards.
     */
    private void releasePlayer() {
        playing = false;
        seeking = false;
        preciseSeek = false;
        targetPosition = Integer.MIN_VALUE;
        pendingSeeks = 0;
        retryCount = 0;
        seekHint = -1;
        lastPosition = -1;
        ended = false;
        completed = false;
        seekId = -1;
        resumeAfterSeek = false;
        startedAt = 0;
        playStart = -1;
        resumePosition = Integer.MIN_VALUE;
        stopRequested = false;
        if (player == null) {
            return;
        }
        try {
            player.setDisplay(null);
        } catch (Exception ignored) {
            // 忽略
        }
        try {
            player.reset();
        } catch (Exception ignored) {
            // 忽略
        }
        try {
            player.release();
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        player = null;
    }

    /**
     * Stop point for playback: a range end at or past the duration is pulled back 80 ms, and an
     * empty range gets 1 ms. Duration 10000 with rangeEnd 10000 gives 9920; rangeStart 3000 with
     * rangeEnd 2000 gives 3001.
     */
    private int getEffectiveEnd() {
        int end = rangeEnd;
        int duration = getDuration();
        if (duration > 0 && rangeEnd >= duration) {
            end = Math.max(rangeStart, duration - 80);
        }
        return end <= rangeStart ? rangeStart + 1 : end;
    }

    /**
     * Position to hold the display at right after starting: the target, unless the player is
     * already more than 240 ms past it; -1 without a target.
     */
    private int getProgressPosition() {
        if (targetPosition == Integer.MIN_VALUE) {
            return -1;
        }
        try {
            if (player == null) {
                return targetPosition;
            }
            int position = player.getCurrentPosition();
            return position > targetPosition + 240 ? position : targetPosition;
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        return targetPosition;
    }

    /**
     * Start point for the elapsed-time prediction: the player position if inside the range, else
     * the target if inside, else rangeStart.
     */
    private int getStartPosition() {
        int end = getEffectiveEnd();
        int position = targetPosition != Integer.MIN_VALUE && targetPosition >= rangeStart && targetPosition < end
                ? targetPosition : rangeStart;
        try {
            if (player == null) {
                return position;
            }
            int current = player.getCurrentPosition();
            return current >= rangeStart && current < end ? current : position;
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        return position;
    }

    /**
     * While seekHint is set, readings outside hint to hint + 240 show the hint, and the first
     * reading inside clears it. Otherwise a reading more than 80 ms behind the last shown is held:
     * last 5000, reading 4900 shows 5000, reading 4950 is accepted.
     */
    private int clampSeekTarget(int requested) {
        if (seekHint >= 0) {
            if (requested < seekHint || requested > seekHint + 240) {
                return seekHint;
            }
            seekHint = -1;
        } else if (lastPosition >= 0 && requested + 80 < lastPosition) {
            return lastPosition;
        }
        lastPosition = requested;
        return requested;
    }

    /**
     * Plain seek used after completion; its generation goes into seekId so scheduleSeek routes the
     * completion to restartRange, and a requested resume is stored for then.
     */
    private void seekNow(int position, boolean resume) {
        if (isPlaying()) {
            playing = false;
            try {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                Logger.d(TAG, e);
            }
        }
        int generation = ++seekGeneration;
        targetPosition = position;
        preciseSeek = false;
        seeking = true;
        pendingSeekId = -1;
        seekId = generation;
        resumeAfterSeek = resume;
        pendingSeeks = 0;
        retryCount = 0;
        handler.removeMessages(MSG_WAIT_SEEK);
        player.seekTo(position);
        if (!resume) {
            notifyState(false);
        }
    }

    /**
     * SEEK_CLOSEST needs API 26; older versions fall back to plain seekTo.
     */
    private void seekCompat(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        } else {
            player.seekTo(position);
        }
    }

    /**
     * With wait set the caller blocks up to 3 seconds for the surface to be applied; otherwise it
     * returns at once.
     */
    private void setSurfaceSync(final SurfaceHolder holder, boolean prepare, boolean wait) {
        final CountDownLatch latch = wait ? new CountDownLatch(1) : null;
        executor.execute(new TaskExecutor.Task(-1, () -> {
            try {
                applySurface(holder, prepare);
            } finally {
                if (latch != null) {
                    latch.countDown();
                }
            }
        }));
        if (latch != null) {
            try {
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Sorts a seek completion into: the seekNow follow-up, a stop after the end, an absorbed
     * counted seek, a precise seek still short of its target left to scheduleRetry, or a start for
     * the pending generation.
     */
    private void scheduleSeek(int generation) {
        executor.execute(new TaskExecutor.Task(1, () -> {
            if (generation == seekId) {
                restartRange();
                return;
            }
            if (ended && pendingSeekId < 0) {
                if (pendingSeeks > 0) {
                    pendingSeeks--;
                }
                playing = false;
                seeking = false;
                try {
                    if (player != null && player.isPlaying()) {
                        player.pause();
                    }
                } catch (IllegalStateException e) {
                    Logger.d(TAG, e);
                }
                notifyState(false);
            } else if (pendingSeeks > 0) {
                pendingSeeks--;
                if (!preciseSeek) {
                    seeking = false;
                    return;
                }
            } else if (pendingSeekId == generation && preciseSeek && !isAtTarget()) {
                return;
            } else {
                if (generation == seekGeneration) {
                    seeking = false;
                }
                startIfCurrent(generation);
            }
        }));
    }

    /**
     * Starts playback once the precise seek lands within 240 ms, or after two repeats of
     * START_DELAY_MS regardless; a stale generation starts nothing because startIfCurrent checks
     * it again.
     */
    private void scheduleRetry(int generation) {
        executor.execute(new TaskExecutor.Task(1, () -> {
            if (pendingSeekId != generation || !preciseSeek || isAtTarget() || retryCount >= 2) {
                startIfCurrent(generation);
                return;
            }
            retryCount++;
            handler.sendMessageDelayed(handler.obtainMessage(MSG_WAIT_SEEK, generation, 0), START_DELAY_MS);
        }));
    }

    /**
     * Only the generation still recorded in pendingSeekId may start playback.
     */
    private void startIfCurrent(int generation) {
        if (!isPrepared() || player == null || pendingSeekId != generation) {
            return;
        }
        try {
            seeking = false;
            startPlayback();
        } catch (Exception e) {
            Logger.d(TAG, e);
            clearState();
        }
    }

    /**
     * Records the start point, time and hint used by the position loop before calling start, then
     * starts the loop via notifyState(true).
     */
    private void startPlayback() {
        pendingSeekId = -1;
        ended = false;
        completed = false;
        seekId = -1;
        resumeAfterSeek = false;
        stopRequested = false;
        handler.removeMessages(MSG_WAIT_SEEK);
        // The hint keeps the loop from showing a position before the seek target while the player
        // catches up.
        seekHint = getProgressPosition();
        lastPosition = seekHint;
        try {
            resumePosition = player == null ? Integer.MIN_VALUE : player.getCurrentPosition();
        } catch (Exception e) {
            resumePosition = Integer.MIN_VALUE;
        }
        playStart = getStartPosition();
        startedAt = SystemClock.elapsedRealtime();
        playing = true;
        player.start();
        notifyState(true);
    }

    /**
     * A null holder saves the current position and detaches the surface; an invalid surface is
     * ignored.
     */
    private void applySurface(SurfaceHolder holder, boolean needSurfaceCreated) {
        if (player == null) {
            return;
        }
        try {
            if (holder == null) {
                try {
                    if (prepared) {
                        restorePosition = player.getCurrentPosition();
                    }
                } catch (Exception ignored) {
                    // 忽略
                }
                player.setSurface(null);
                return;
            }
            Surface safeSurface = holder.getSurface();
            if (safeSurface == null || !safeSurface.isValid()) {
                return;
            }
            if (needSurfaceCreated && prepared && media != null) {
                prepareWithSurface(safeSurface);
            } else {
                player.setSurface(safeSurface);
            }
        } catch (Exception e) {
            Logger.d(TAG, e);
            // A failure while detaching only logs; one while attaching releases the player.
            if (holder != null) {
                clearState();
            }
        }
    }

    private static Boolean hwDecodeCache;

    private final boolean hwDecodeSupported;

    /**
     * Queried on first use and kept in a static field for every later instance.
     */
    private static boolean probeHwDecode() {
        Boolean cached = hwDecodeCache;
        if (cached != null) {
            return cached;
        }
        return hwDecodeCache = DeviceUtil.isHwDecodeDevice();
    }

}
