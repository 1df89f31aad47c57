package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gestures on a video picture: tap, double tap on either half, long press and drags, each passed
 * to the callback; the release after a long press or a drag is reported as well.
 */
public class VideoTouchListener implements View.OnTouchListener {

    public interface Callback {
        void onSingleTap();

        void onDoubleTap(boolean rightHalf);

        void onLongPress();

        /**
         * A drag by dx, dy pixels, begun on the left half of the view or not.
         */
        void onScroll(float dx, float dy, boolean leftHalf);

        void onRelease();
    }

    private final Callback callback;
    private final GestureDetector detector;
    private View view;
    private boolean longPressing;
    private boolean scrolling;

    public VideoTouchListener(Context context, Callback callback) {
        this.callback = callback;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                VideoTouchListener.this.callback.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                VideoTouchListener.this.callback.onDoubleTap(e.getX() > view.getWidth() / 2f);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressing = true;
                VideoTouchListener.this.callback.onLongPress();
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
                scrolling = true;
                boolean leftHalf = down == null || down.getX() < view.getWidth() / 2f;
                VideoTouchListener.this.callback.onScroll(-distanceX, -distanceY, leftHalf);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view = v;
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && (longPressing || scrolling)) {
            longPressing = false;
            scrolling = false;
            callback.onRelease();
        }
        return true;
    }
}
