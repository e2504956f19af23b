/*
 * Turns horizontal swipes on this frame into next-page or previous-page calls on a PageListener.
 * ACTION_DOWN starts a gesture by recording the pointer and its start point in touchState. During
 * ACTION_MOVE, a drag wider than a third of the view's width fires a page change at once.
 * Otherwise, on ACTION_UP, a horizontal fling faster than the system minimum fires one. Firing a
 * change sets touchState to null, so one gesture yields at most one change. Every event is also
 * fed to a single VelocityTracker obtained in init.
 */
package com.renmerel.appso.module.launch.ui.widget;

import android.content.Context;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class LaunchFrameLayout extends FrameLayout {

    private final String tag = "LaunchFrameLayout";

    /**
     * Obtained once per view and reused across gestures; it is cleared after a page change or a
     * cancel, not on ACTION_DOWN.
     */
    private VelocityTracker velocityTracker;
    private ViewConfiguration viewConfiguration;
    private PageListener listener;

    /**
     * Null when no gesture is being tracked; ACTION_MOVE and ACTION_UP are ignored while it is
     * null.
     */
    private TouchState touchState;

    private static class TouchState {

        int pointerId;
        float downX;
        float downY;

        TouchState() {

        }

        TouchState(int pointerId, float downX, float downY) {
            this.pointerId = pointerId;
            this.downX = downX;
            this.downY = downY;
        }
    }

    public interface PageListener {

        void nextPage();

        void previousPage();
    }

    public LaunchFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public LaunchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LaunchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LaunchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        velocityTracker = VelocityTracker.obtain();
        viewConfiguration = ViewConfiguration.get(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        velocityTracker.addMovement(event);

        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);

        // getX() and getY() without an index read pointer 0, whatever pointer the action index
        // names.
        float currentX = event.getX();
        float currentY = event.getY();

        // getAction() is compared without masking, so multi-touch actions such as
        // ACTION_POINTER_DOWN match no case and only reach the velocity tracker.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchState = new TouchState(pointerId, currentX, currentY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState != null && touchState.pointerId == pointerId) {
                    // A positive dx means the finger moved left. With a width of 900 px the
                    // threshold is 900 / 3 = 300, so a down at x 800 followed by a move to x 450
                    // gives dx 350 and nextPage fires.
                    int dx = (int) Math.floor(touchState.downX - currentX);

                    int visibleWidth = getWidth();
                    if (Math.abs(dx) > visibleWidth / 3) {
                        if (dx > 0) {
                            Log.d(tag, "ACTION_MOVE onNextPage");
                            if (listener != null) listener.nextPage();
                        } else {
                            Log.d(tag, "ACTION_MOVE onPreviousPage");
                            if (listener != null) listener.previousPage();
                        }
                        velocityTracker.clear();
                        touchState = null;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState != null && touchState.pointerId == pointerId) {
                    // A unit of 1000 gives the velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) Math.floor(VelocityTrackerCompat.getXVelocity(velocityTracker, touchState.pointerId));
                    // A positive velocity is a rightward fling and maps to previousPage, the same
                    // direction as a rightward drag in ACTION_MOVE. If the scaled minimum were 150
                    // px/s, a velocity of -1200 would fire nextPage, while -100 would fire nothing
                    // and leave the gesture tracked.
                    if (Math.abs(velocityX) > viewConfiguration.getScaledMinimumFlingVelocity()) {
                        if (velocityX > 0) {
                            Log.d(tag, "ACTION_UP onPreviousPage");
                            if (listener != null) listener.previousPage();
                        } else {
                            Log.d(tag, "ACTION_UP onNextPage");
                            if (listener != null) listener.nextPage();
                        }
                        // only a fling ends the tracked gesture
                        touchState = null;
                        velocityTracker.clear();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = null;
                velocityTracker.clear();
                break;
        }

        // Returning true for every event, ACTION_DOWN included, keeps this view receiving the rest
        // of each gesture.
        return true;
    }

    /**
     * The listener may be null; every callback is guarded, so without a listener a swipe is only
     * logged.
     */
    public void setListener(PageListener listener) {
        this.listener = listener;
    }
}
