/*
 * Keeps a filtered copy of the entities and an index into it. start() places one full-size
 * ImageView over the layout and posts advanceRunnable on the main-thread handler. Each run picks
 * the next index, loads that picture with Glide, plays the entry animation and posts itself again.
 * stop() removes the pending run and the view, then tells the listener. setData should be called
 * before start(), since start() does nothing while the list is empty.
 */
package slide;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.slideshow.SlideshowSettings;

/**
 * Plays a slideshow over a SlideTouchLayout: each picture stays for the duration from
 * SlideshowSettings, then the next one (in the order the settings choose) comes in with the chosen
 * change. A touch on the layout, the end of a play-once or reverse run, or stop() ends it; the
 * listener is then told which entity was showing last, so the host can go to it.
 */
public class SlideController {

    /**
     * Called once per stop(); the entity is null when the index no longer fits the list, for
     * example after setData(null) while playing.
     */
    public interface OnSlideListener {
        void onSlideStop(ImageEntity entity);
    }

    private static final long ANIMATION_DURATION = 500;

    private final Activity activity;
    private final SlideTouchLayout layout;
    private final OnSlideListener listener;
    /**
     * Bound to the main looper, so every advance touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final List<ImageEntity> items = new ArrayList<>();
    private ImageView slideView;
    private int index;
    private boolean playing;

    private final Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the step once playing has been cleared.
            if (!playing) {
                return;
            }
            // A negative index means a play-once or reverse run has ended; stop() then reports the
            // entity shown last.
            int next = nextIndex();
            if (next < 0) {
                stop();
                return;
            }
            index = next;
            showCurrent(true);
            // The delay is read from the settings on each step, so a changed duration applies from
            // the next picture on.
            scheduleNext();
        }
    };

    public SlideController(Activity activity, SlideTouchLayout layout, OnSlideListener listener) {
        this.activity = activity;
        this.layout = layout;
        this.listener = listener;
    }

    /**
     * Takes the entities to play, leaving out videos and GIFs when the settings say so, and starts
     * at the given entity (or at the first one played after it, when it is left out).
     */
    public void setData(List list, ImageEntity current) {
        // Resets the list and index even for a null list, so a later start() sees an empty list
        // and does nothing.
        items.clear();
        index = 0;
        if (list == null) {
            return;
        }
        SlideshowSettings settings = SlideshowSettings.getInstance();
        boolean excludeVideo = settings.isExcludeVideo();
        boolean excludeGif = settings.isExcludeGif();
        boolean currentFound = false;
        for (Object item : list) {
            ImageEntity entity = (ImageEntity) item;
            // The current entity is looked for before filtering, and index takes the position the
            // next kept entity will get; with [A, B(video), C], current B and videos excluded,
            // index becomes 1, which C then fills.
            if (!currentFound && current != null && entity.equals(current)) {
                currentFound = true;
                index = items.size();
            }
            if ((excludeVideo && entity.isVideo()) || (excludeGif && entity.isGif())) {
                continue;
            }
            items.add(entity);
        }
        // When the current entity was excluded and nothing kept follows it, index falls past the
        // end: [A, B(video)] with current B gives index 1 on a list of size 1, so it restarts at
        // 0.
        if (index >= items.size()) {
            index = 0;
        }
    }

    public void start() {
        if (playing || items.isEmpty()) {
            return;
        }
        playing = true;
        layout.setSlideShowing(true);
        // The view is created once and reused by later runs.
        if (slideView == null) {
            slideView = new ImageView(activity);
            slideView.setBackgroundColor(Color.BLACK);
            slideView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // stop() removes the view from the layout, so a restart adds it back.
        if (slideView.getParent() == null) {
            layout.addView(slideView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The first picture comes in without animation; only the following ones animate.
        showCurrent(false);
        scheduleNext();
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(advanceRunnable);
        layout.setSlideShowing(false);
        if (slideView != null) {
            slideView.animate().cancel();
            layout.removeView(slideView);
        }
        if (listener != null) {
            listener.onSlideStop(getCurrentEntity());
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Shows the current picture again after the layout changed size.
     */
    public void refreshLayout() {
        if (playing) {
            showCurrent(false);
        }
    }

    public ImageEntity getCurrentEntity() {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    private void scheduleNext() {
        // Removing first keeps at most one advance pending; the duration is in seconds, so 3
        // becomes 3000 ms.
        handler.removeCallbacks(advanceRunnable);
        handler.postDelayed(advanceRunnable, SlideshowSettings.getInstance().getSlideDuration() * 1000L);
    }

    /**
     * The index to show next, or -1 when a play-once or reverse run has reached its end.
     */
    private int nextIndex() {
        int size = items.size();
        switch (SlideshowSettings.getInstance().getSlideMode()) {
            case SlideshowSettings.MODE_ONCE:
                // Play-once ends after the last index: with 5 items, index 4 gives -1.
                return index + 1 < size ? index + 1 : -1;
            case SlideshowSettings.MODE_REVERSE:
                // Reverse walks down from the starting entity to index 0, then ends; it does not
                // begin at the end of the list.
                return index - 1 >= 0 ? index - 1 : -1;
            case SlideshowSettings.MODE_SHUFFLE:
                if (size < 2) {
                    return index;
                }
                // Draws from size - 1 positions and shifts those at or above the current index up
                // by one, so the current picture never repeats; with size 5 and index 2, draws
                // 0..3 give 0, 1, 3, 4.
                int next = random.nextInt(size - 1);
                return next >= index ? next + 1 : next;
            case SlideshowSettings.MODE_LOOP:
            default:
                // Loop wraps around: index 4 of 5 gives 0.
                return (index + 1) % size;
        }
    }

    private void showCurrent(boolean animate) {
        ImageEntity entity = getCurrentEntity();
        if (entity == null || slideView == null) {
            return;
        }
        // Glide loads the picture asynchronously, so the animation may start before the image
        // arrives.
        Glide.with(activity).load(entity.getPath()).into(slideView);
        if (animate) {
            animateIn(SlideshowSettings.getInstance().getAnimationType());
        }
    }

    private void animateIn(int type) {
        if (type == SlideshowSettings.ANIM_RANDOM) {
            // Draws an integer below ANIM_RANDOM; a value that matches no case falls to the fade
            // default.
            type = random.nextInt(SlideshowSettings.ANIM_RANDOM);
        }
        // Clears every property a previous animation type may have left behind before setting up
        // the new one.
        slideView.animate().cancel();
        slideView.setAlpha(1f);
        slideView.setTranslationX(0f);
        slideView.setScaleX(1f);
        slideView.setScaleY(1f);
        slideView.setRotation(0f);
        slideView.setRotationY(0f);
        switch (type) {
            case SlideshowSettings.ANIM_SLIDE:
                // Starts one layout width to the right and slides in to the resting position.
                slideView.setTranslationX(layout.getWidth());
                slideView.animate().translationX(0f);
                break;
            case SlideshowSettings.ANIM_ZOOM:
                slideView.setAlpha(0f);
                slideView.setScaleX(1.2f);
                slideView.setScaleY(1.2f);
                slideView.animate().alpha(1f).scaleX(1f).scaleY(1f);
                break;
            case SlideshowSettings.ANIM_ROTATE:
                slideView.setAlpha(0f);
                slideView.setRotation(-90f);
                slideView.animate().alpha(1f).rotation(0f);
                break;
            case SlideshowSettings.ANIM_FLIP:
                slideView.setRotationY(90f);
                slideView.animate().rotationY(0f);
                break;
            case SlideshowSettings.ANIM_FADE:
            default:
                slideView.setAlpha(0f);
                slideView.animate().alpha(1f);
                break;
        }
        // All branches share the 500 ms duration and start here.
        slideView.animate().setDuration(ANIMATION_DURATION).start();
    }
}
