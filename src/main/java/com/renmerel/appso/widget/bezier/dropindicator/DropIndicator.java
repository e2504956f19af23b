/*
 * Animates a drop between two child dots: move() reads both dots' positions and runs a 400 ms
 * animator whose value becomes progress, and dispatchDraw paints the drop over the children each
 * frame while dropping is true. The listener hears onAnimationReset as a move starts and
 * onAnimationFinish when it ends.
 */
package com.renmerel.appso.widget.bezier.dropindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of page dots (its children). move() pours a drop from one dot to another: the head runs
 * ahead, the tail follows, and bezier curves join them.
 */
public class DropIndicator extends LinearLayout {

    public interface AnimationFinishListener {
        // the drop has reached its dot
        void onAnimationFinish();

        // a move starts; the dots can be cleared
        void onAnimationReset();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private AnimationFinishListener listener;
    private ValueAnimator animator;
    private float fromX;
    private float toX;
    private float centerY;
    private float radius;
    private float progress;
    private boolean dropping;

    public DropIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    public void setAnimationFinishListener(AnimationFinishListener listener) {
        this.listener = listener;
    }

    /**
     * from and to must index laid-out children, since centers come from their current bounds;
     * height and radius come from the target dot.
     */
    public void move(int from, int to) {
        View fromDot = getChildAt(from);
        View toDot = getChildAt(to);
        fromX = (fromDot.getLeft() + fromDot.getRight()) / 2f;
        toX = (toDot.getLeft() + toDot.getRight()) / 2f;
        centerY = (toDot.getTop() + toDot.getBottom()) / 2f;
        radius = toDot.getWidth() / 2f;
        // Cancelling fires the old animator's end callback now, before dropping is set for this
        // move, so that callback cannot hide the new drop.
        if (animator != null) {
            animator.cancel();
        }
        if (listener != null) {
            listener.onAnimationReset();
        }
        dropping = true;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        animator.addUpdateListener(animation -> {
            progress = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dropping = false;
                // One redraw without the drop leaves only the dots.
                invalidate();
                if (listener != null) {
                    listener.onAnimationFinish();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!dropping) {
            return;
        }
        // the head eases out, the tail eases in, so the drop stretches and then gathers again
        float head = fromX + (toX - fromX) * (1 - (1 - progress) * (1 - progress));
        float tail = fromX + (toX - fromX) * progress * progress;
        float tailRadius = radius * (1 - 0.5f * (float) Math.sin(Math.PI * progress));
        float middle = (head + tail) / 2;
        path.reset();
        // The outline runs along the top from tail to head, down the head and back along the
        // bottom; control points tailRadius/2 from centerY pull both sides into a waist.
        path.moveTo(tail, centerY - tailRadius);
        path.quadTo(middle, centerY - tailRadius / 2, head, centerY - radius);
        path.lineTo(head, centerY + radius);
        path.quadTo(middle, centerY + tailRadius / 2, tail, centerY + tailRadius);
        path.close();
        canvas.drawPath(path, paint);
        // The circles round off the path's flat ends.
        canvas.drawCircle(head, centerY, radius, paint);
        canvas.drawCircle(tail, centerY, tailRadius, paint);
    }
}
