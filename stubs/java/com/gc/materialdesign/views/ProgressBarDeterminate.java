// Stand-in for MaterialDesign's ProgressBarDeterminate (com.gc.materialdesign): a bar filled to the
// progress it is given, out of 100.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarDeterminate extends View {
    private final Paint paint = new Paint();
    /**
     * Fixed at 100 in this stub; the library's bar also takes a min and a max from its attributes.
     */
    private int max = 100;
    private int progress;

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / (float) max, getHeight(), paint);
    }
}
