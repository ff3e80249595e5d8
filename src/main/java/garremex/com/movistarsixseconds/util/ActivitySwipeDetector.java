/*
 * Turns a touch gesture into one listener callback: ACTION_DOWN stores the start point, and
 * ACTION_UP measures the move against it to pick a direction or a press. It works once set as a
 * view's touch listener. An UP is measured against the stored DOWN point, which is the latest one
 * seen.
 */
package garremex.com.movistarsixseconds.util;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ActivitySwipeDetector implements View.OnTouchListener {
    static final String logTag = "ActivitySwipeDetector";
    static final int MIN_DISTANCE_X = 100;
    static final int MIN_DISTANCE_Y = 100;
    private float downX, downY;
    private float upX, upY;
    private Activity activity;
    private ActivitySwipeDetectorListener listener;

    public ActivitySwipeDetector(Activity activity, ActivitySwipeDetectorListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The listener from the constructor is called without a null check, so it must not be null.
     */
    public void onPressButton() {
        Log.i(logTag, "PressButton");
        listener.onPressButton();
    }

    public void onRightToLeftSwipe() {
        Log.i(logTag, "RightToLeftSwipe!");
        listener.onRightToLeftSwipeEvent();
    }

    public void onLeftToRightSwipe() {
        Log.i(logTag, "LeftToRightSwipe!");
        listener.onLeftToRightSwipeEvent();
    }

    public void onTopToBottomSwipe() {
        Log.i(logTag, "onTopToBottomSwipe!");
        listener.onTopToBottomSwipeEvent();
    }

    public void onBottomToTopSwipe() {
        Log.i(logTag, "onBottomToTopSwipe!");
        listener.onBottomToTopSwipeEvent();
    }

    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // Returning true consumes the down event, so the view keeps delivering the rest of the
            // gesture to this listener, including ACTION_UP.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Deltas are start minus end, so moving the finger left gives a positive deltaX:
                // down at x=300 and up at x=150 gives 150, a right-to-left swipe when |deltaY|
                // stays under 100.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_DISTANCE_X && Math.abs(deltaY) < MIN_DISTANCE_Y) {
                    // left or right
                    if (deltaX < 0) {
                        this.onLeftToRightSwipe();
                        return true;
                    }
                    if (deltaX > 0) {
                        this.onRightToLeftSwipe();
                        return true;
                    }
                }
                // swipe vertical?

                if (Math.abs(deltaY) > MIN_DISTANCE_Y) {
                    // top or down
                    if (deltaY < 0) {
                        // Vertical wins whenever |deltaY| passes the limit, whatever deltaX is:
                        // dx=200, dy=-150 fails the horizontal test and lands here as top to
                        // bottom.
                        this.onTopToBottomSwipe();
                        return true;
                    }
                    if (deltaY > 0) {
                        this.onBottomToTopSwipe();
                        return true;
                    }
                    this.onPressButton();
                    return true;
                }
                // Reached for short moves and for edge cases such as dx=150, dy=100, which passes
                // neither the horizontal test (dy under 100) nor the vertical one (dy over 100).
                Log.i(logTag, "2Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE_X);
                // too short for a swipe, treated as a press
                this.onPressButton();
                return false; // We don't consume the event
            }
            default: {
                // Other action codes, such as ACTION_MOVE and ACTION_CANCEL, are not consumed and
                // change no stored state.
                return false;
            }
        }
    }


    /**
     *
     * Will be called to assign an implementation of this interface to recieve callbacks for Activity Touch
     *
     *
     */
    public interface ActivitySwipeDetectorListener
    {

        public void onRightToLeftSwipeEvent();
        public void onLeftToRightSwipeEvent();
        public void onTopToBottomSwipeEvent();
        public void onBottomToTopSwipeEvent();
        public void onPressButton();
    }
}
