/*
 * Turns a long press followed by a slide into a range selection. The GestureDetector, fed from
 * onInterceptTouchEvent, fires onLongPress, which records the pressed position and calls
 * onSlideStart. From then on interception returns true. Each move that reaches another item
 * reports (start, current), and lifting or cancelling ends and resets the run. startPosition
 * doubles as the flag that a run is under way.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-select on a grid without a SlidingSelectLayout around it: after a long press on an
 * item, moving the finger reports the run from that item to the one under the finger to the
 * adapter (a SlidingSelectLayout.SlidingSelectListener), until the finger is lifted.
 */
public class MediaItemTouchHelper implements RecyclerView.OnItemTouchListener {
    private final RecyclerView.Adapter adapter;
    private final GestureDetector detector;
    /**
     * Taken from the first intercepted event; until then positionAt returns NO_POSITION and a long
     * press does nothing.
     */
    private RecyclerView recyclerView;
    private int startPosition = RecyclerView.NO_POSITION;
    private int currentPosition = RecyclerView.NO_POSITION;

    public MediaItemTouchHelper(Context context, RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e);
                SlidingSelectLayout.SlidingSelectListener listener = listener();
                // A press over a gap between items, or an adapter without the listener, starts
                // nothing.
                if (position == RecyclerView.NO_POSITION || listener == null) {
                    return;
                }
                startPosition = position;
                currentPosition = position;
                listener.onSlideStart(position);
            }
        });
    }

    private SlidingSelectLayout.SlidingSelectListener listener() {
        return adapter instanceof SlidingSelectLayout.SlidingSelectListener
                ? (SlidingSelectLayout.SlidingSelectListener) adapter : null;
    }

    private int positionAt(MotionEvent e) {
        if (recyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        // Events handed to this listener are in the RecyclerView's own coordinates, so no offset
        // is applied.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        detector.onTouchEvent(e);
        // Once a run has started, every further event of the gesture is claimed.
        boolean intercept = startPosition != RecyclerView.NO_POSITION;
        int action = e.getActionMasked();
        // An up or cancel seen here is handled at once so the run ends on this event. If
        // onTouchEvent is also called for it afterwards, startPosition is already NO_POSITION and
        // the call returns early.
        if (intercept && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            onTouchEvent(rv, e);
        }
        return intercept;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        SlidingSelectLayout.SlidingSelectListener listener = listener();
        if (listener == null || startPosition == RecyclerView.NO_POSITION) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = positionAt(e);
                // Gaps and the current item are skipped. So a long press on 3, then sliding over 4
                // and 5, reports (3, 4) and then (3, 5), once each.
                if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                    currentPosition = position;
                    listener.onSlideSelect(startPosition, position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onSlideReset gets the start position before both positions are cleared for the
                // next gesture.
                listener.onSlideEnd();
                listener.onSlideReset(startPosition);
                startPosition = RecyclerView.NO_POSITION;
                currentPosition = RecyclerView.NO_POSITION;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
