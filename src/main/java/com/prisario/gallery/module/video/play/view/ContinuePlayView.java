/*
 * Remembers a position per video path in a static map and offers it as a tappable line. remember
 * stores or drops the entry, and update looks it up for PlaybackController's current video and
 * shows or hides the view. A click seeks the controller there, then reset drops the entry and
 * hides the view, so the offer is not repeated. bindActivity must come before an update that finds
 * a position, since the label is built with activity.getString.
 */
package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.HashMap;
import java.util.Map;

import app.resources.R;
import app.time.TimeFormat;
import player.PlaybackController;

/**
 * Offers to go on from where a video was left the last time the player showed it (kept while the
 * app runs); a tap seeks there.
 */
public class ContinuePlayView extends TextView implements View.OnClickListener {
    /**
     * Keyed by video path and held only in memory; being static, entries outlive any one view.
     */
    private static final Map<String, Integer> POSITIONS = new HashMap<>();
    private VideoPlayActivity activity;
    /**
     * Position found by the last update; 0 means there is nothing to offer.
     */
    private int position;

    public ContinuePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // Hidden until update finds a saved position.
        setVisibility(GONE);
    }

    /**
     * Keeps where the video was left, near its end nothing is kept.
     */
    public static void remember(ImageEntity video, int position) {
        if (video != null) {
            // Example: for a duration of 60000, positions 1 to 58999 are kept, while 0 or 59000
            // removes the entry.
            if (position > 0 && position < video.getDuration() - 1000) {
                POSITIONS.put(video.getPath(), position);
            } else {
                POSITIONS.remove(video.getPath());
            }
        }
    }

    public void bindActivity(VideoPlayActivity activity) {
        this.activity = activity;
    }

    public void update() {
        ImageEntity video = PlaybackController.getInstance().getCurrentVideo();
        Integer saved = video == null ? null : POSITIONS.get(video.getPath());
        position = saved == null ? 0 : saved;
        if (position > 0) {
            // Needs bindActivity to have been called, or activity is null here.
            setText(activity.getString(R.string.video_continue_play, TimeFormat.format(position)));
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void reset() {
        ImageEntity video = PlaybackController.getInstance().getCurrentVideo();
        if (video != null) {
            POSITIONS.remove(video.getPath());
        }
        position = 0;
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        PlaybackController.getInstance().seekTo(position);
        reset();
    }
}
