/*
 * An image view whose measured height is derived from its measured width and a width-to-height
 * ratio. A ratio of -1, which every constructor sets, keeps the normal measurement.
 */
package com.renmerel.appso.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A ImageView that scale the image with given aspect ratio
 */

public class RatioImageView extends AppCompatImageView {

  private double ratio;

  public RatioImageView(Context context) {
    super(context);
    ratio = -1;
  }

  public RatioImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    ratio = -1;
  }

  public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    ratio = -1;
  }

  public double getRatio() {
    return ratio;
  }

  public void setRatio(double ratio) {
    this.ratio = ratio;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();

    // With a width of zero there is nothing to scale from, so the measurement from super is kept.
    if (width > 0) {
      if (ratio != -1) {
        // Rounds up: width 300 with ratio 1.5 gives height 200, while width 301 gives
        // ceil(200.67), which is 201.
        int height = (int) Math.ceil(width / ratio);
        setMeasuredDimension(width, height);
      }
    }
  }
}
