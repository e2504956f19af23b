package com.renmerel.appso.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.EnumSet;

/**
 * Lets the content (the last child) be dragged down at its top or up at its bottom, uncovering the
 * children behind it. Letting go past finishAnchor calls the trigger listener of that edge;
 * otherwise the content slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        TOP, BOTTOM
    }

    /**
     * offset is the drag distance over the height of this layout, percentage the same over
     * finishAnchor.
     */
    public interface TopSwipeListener {
        void onSwipe(float offset, float percentage);
    }

    public interface BottomSwipeListener {
        void onSwipe(float offset, float percentage);
    }

    public interface TopTriggerListener {
        void onTrigger();
    }

    public interface BottomTriggerListener {
        void onTrigger();
    }

    // drag distance in px from which letting go triggers
    public int finishAnchor;

    private final EnumSet<DragEdge> dragEdges = EnumSet.noneOf(DragEdge.class);
    private TopSwipeListener topSwipeListener;
    private BottomSwipeListener bottomSwipeListener;
    private TopTriggerListener topTriggerListener;
    private BottomTriggerListener bottomTriggerListener;

    private final int touchSlop;
    private float lastDownY;
    // the edge being dragged, null while not dragging
    private DragEdge dragging;
    // the edge whose listener hears about moves
    private DragEdge movingEdge;
    private ValueAnimator animator;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Enables dragging at one more edge; the edges enabled before stay enabled.
     */
    public void setDragEdge(DragEdge dragEdge) {
        dragEdges.add(dragEdge);
    }

    public void setFinishAnchor(int finishAnchor) {
        this.finishAnchor = finishAnchor;
    }

    public void setTopEdgeSwipeBackListener(TopSwipeListener listener) {
        topSwipeListener = listener;
    }

    public void setBottomEdgeSwipeBackListener(BottomSwipeListener listener) {
        bottomSwipeListener = listener;
    }

    public void setTopEdgeTriggerListener(TopTriggerListener listener) {
        topTriggerListener = listener;
    }

    public void setBottomEdgeTriggerListener(BottomTriggerListener listener) {
        bottomTriggerListener = listener;
    }

    /**
     * Slides the content to the given offset (px, positive is down).
     */
    public void animateTo(int y, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(getContent().getTranslationY(), y).setDuration(duration);
        animator.addUpdateListener(animation -> moveTo((Float) animation.getAnimatedValue()));
        animator.start();
    }

    private View getContent() {
        return getChildAt(getChildCount() - 1);
    }

    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void moveTo(float y) {
        getContent().setTranslationY(y);
        float distance = Math.abs(y);
        float offset = distance / getHeight();
        float percentage = distance / finishAnchor;
        if (movingEdge == DragEdge.TOP && topSwipeListener != null) {
            topSwipeListener.onSwipe(offset, percentage);
        } else if (movingEdge == DragEdge.BOTTOM && bottomSwipeListener != null) {
            bottomSwipeListener.onSwipe(offset, percentage);
        }
    }

    private void release() {
        boolean passed = Math.abs(getContent().getTranslationY()) >= finishAnchor;
        if (passed && movingEdge == DragEdge.TOP && topTriggerListener != null) {
            topTriggerListener.onTrigger();
        } else if (passed && movingEdge == DragEdge.BOTTOM && bottomTriggerListener != null) {
            bottomTriggerListener.onTrigger();
        } else {
            animateTo(0, 300);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDownY = ev.getY();
                dragging = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastDownY;
                if (dy > touchSlop && dragEdges.contains(DragEdge.TOP) && !canScroll(getContent(), -1)) {
                    dragging = DragEdge.TOP;
                } else if (dy < -touchSlop && dragEdges.contains(DragEdge.BOTTOM) && !canScroll(getContent(), 1)) {
                    dragging = DragEdge.BOTTOM;
                }
                if (dragging != null) {
                    // the drag starts here, so the content does not jump by the slop
                    lastDownY = ev.getY();
                    movingEdge = dragging;
                    if (animator != null) {
                        animator.cancel();
                    }
                }
                break;
        }
        return dragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging == null) {
            // no child took the touch: watch for a drag here
            return onInterceptTouchEvent(ev) || isEnabled();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastDownY;
                moveTo(dragging == DragEdge.TOP ? Math.max(dy, 0) : Math.min(dy, 0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = null;
                release();
                break;
        }
        return true;
    }
}
