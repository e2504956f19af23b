/*
 * A frame layout whose second child is a panel dragged vertically between expanded (top 0) and
 * collapsed (the peek height). Its third child sits above the top edge and appears when expanded
 * content is pulled down. ViewDragHelper handles drags and settle animations, and computeScroll
 * turns each finished settle into its final status. ScrollerCompat animates the layout's own
 * scroll back after a pull. Nested scroll callbacks from inner scrolling views use the shared
 * status to choose between moving the layout and letting the child scroll.
 */
package com.renmerel.appso.module.appwall.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.widget.ScrollerCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.renmerel.appso.R;

public class CardFrameLayout extends FrameLayout implements NestedScrollingParent {

	private final String TAG = "CardFrameLayout";

	private View panel;
	private View topView;
	// 1 dragging, 2 expanded, 3 collapsed, 4 expanding, 5 collapsing, 6 hiding, 7 hidden
	private int status;
	/**
	 * 0 when a pull exceeds the top view's height, 1 otherwise. It starts at 1.
	 */
	private int topStatus;
	private StatusChangedListener statusChangedListener;
	private TopStatusListener topStatusListener;
	private int minFlingVelocity;
	private ViewDragHelper dragHelper;
	private ScrollerCompat scroller;
	private boolean nestedScrolling = false;
	/**
	 * Distance above the bottom edge where the collapsed panel rests. It is -1 when the attribute
	 * is absent.
	 */
	private int peekOffset;
	private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// An expanded panel is never captured, which leaves its touches to its own content.
			return (panel.equals(child)) && status != 2;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			if (panel.equals(child) ) {
				if (top < 0) {
					return 0;
				}
				// Keeps the dragged panel's top between 0 and the peek height.
				return top > getPeekHeight() ? getPeekHeight() : top;
			} else {
				return 0;
			}
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return 0;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return 0;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			if (panel.equals(releasedChild)) {
				int destY;
				if (releasedChild.getTop() == 0) {
					setStatus(2);
				} else if (releasedChild.getTop() == getPeekHeight()) {
					setStatus(3);
				} else {
					// Fast flings pick the direction. Slower releases go by position: with a peek
					// height of 800, a release at 500 (below 560, which is 0.7 of 800) expands and
					// one at 600 collapses.
					if (yvel < -minFlingVelocity) {//向上滑动
						destY = 0;
						if (dragHelper.smoothSlideViewTo(releasedChild, 0, destY)) {
							setStatus(4);

							invalidate();
						}
						return;
					} else if(yvel > minFlingVelocity) {// 向下
						destY = getPeekHeight();
						if (dragHelper.smoothSlideViewTo(releasedChild, 0, destY)) {
							setStatus(5);
							invalidate();
						}
						return;
					} else {// 根据位置
						if (releasedChild.getTop() < getPeekHeight() * 0.7) {
							destY = 0;
							if (dragHelper.smoothSlideViewTo(releasedChild, 0, destY)) {
								setStatus(4);
								invalidate();
							}
							return;
						} else {
							destY = getPeekHeight();
							if (dragHelper.smoothSlideViewTo(releasedChild, 0, destY)) {
								setStatus(5);
								invalidate();
							}
							return;
						}
					}
				}
			}
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			setStatus(1);
		}

		@Override
		public void onViewDragStateChanged(int state) {

		}

		@Override
		public int getViewVerticalDragRange(View view) {
			// A nonzero range lets ViewDragHelper treat the panel as vertically draggable once the
			// touch slop is passed.
			return ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
	};
	private NestedScrollingChildHelper nestedScrollHelper;

	public CardFrameLayout(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public CardFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	public CardFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr, 0);
	}

	public CardFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr, defStyleRes);
	}

	private int halveOffset(int offset) {
    return offset / 2;
  }

	private void init(Context context, AttributeSet attrs, int defStyleAttr,
	                  int defStyleRes) {
		dragHelper = ViewDragHelper.create(this, 1f, dragCallback);
		nestedScrollHelper = new NestedScrollingChildHelper(this);
		status = 3;
		topStatus = 1;	
		minFlingVelocity = ViewConfiguration.get(getContext())
						.getScaledMinimumFlingVelocity();
		scroller = ScrollerCompat.create(getContext());

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CardFrameLayout, defStyleAttr, defStyleRes);
		// peek height attribute
		peekOffset = (int) ta.getDimension(0, -1);
		ta.recycle();
	}

	private void layoutPanel() {
		// Children are taken by index (1 is the panel, 2 the top view), so the layout needs at
		// least three.
		panel = getChildAt(1);
		int top;
		switch (status) {
			case 3:
				top = getPeekHeight();
				break;
			case 2:
				top = 0;
				break;
			case 7:
				top = getMeasuredHeight();
				break;
			// While dragging or animating, the panel keeps its current top, so a relayout
			// mid-motion does not snap it to a resting spot.
			default:
				top = panel.getTop();
				break;
		}
		int width = panel.getMeasuredWidth();
		int height = panel.getMeasuredHeight();
		panel.layout(0, top, width, top + height);
	}

	private void layoutTopView() {
		topView = getChildAt(2);
		int height = topView.getMeasuredHeight();
		int width = topView.getMeasuredWidth();
		// Placed wholly above the visible area, so it shows only while scrollY is negative.
		topView.layout(0, -height, width, 0);
	}

	private int getPeekHeight() {
		// A measured height of 1000 with peekOffset 200 gives 800, leaving 200 px of panel
		// visible.
		return getMeasuredHeight() - peekOffset;
	}

	private void setStatus(int newStatus) {
		// Listeners hear only real changes, so repeating the current status is silent.
		if (status != newStatus) {
			status = newStatus;
			if (statusChangedListener != null) {
				statusChangedListener.onStatusChanged(status);
			}
		}
	}

	private void setTopStatus(int newTopStatus) {
		if (topStatus != newTopStatus) {
			topStatus = newTopStatus;
			if (topStatusListener != null) {
				topStatusListener.onTopStatusChanged(topStatus);
			}
		}
	}

	public void collapse() {
		int yValue = getPeekHeight();
		// Unlike expand and hide, this runs from any status, even mid-drag.
		dragHelper.smoothSlideViewTo(panel, 0, yValue);
		setStatus(5);
		invalidate();
	}

	public void expand() {
		if (status == 3) {
			dragHelper.smoothSlideViewTo(panel, 0, 0);
			setStatus(4);
			invalidate();
		}
	}

	public void hide() {
		if (status == 2 || status == 3) {
			dragHelper.smoothSlideViewTo(panel, 0, getHeight());
			setStatus(6);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Once continueSettling reports the settle is done, the transitional status becomes its
		// final one: collapsing becomes collapsed, expanding becomes expanded, and hiding becomes
		// hidden.
		switch (status) {
			case 5:
				if(dragHelper.continueSettling(false)) {
					invalidate();
				} else {
					setStatus(3);
				}
				break;
			case 4:
				if (dragHelper.continueSettling(false)) {
					invalidate();
				} else {
					setStatus(2);
				}
				break;
			case 6:
				if (dragHelper.continueSettling(false)) {
					invalidate();
				} else {
					setStatus(7);
				}
				break;
		}
		// Animates the layout's own scroll offset, which onStopNestedScroll starts.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
		
		// With a 200 px top view, a scrollY of -300 sets topStatus 0 and -150 sets 1.
		if (getScrollY() < 0 && status == 2) {
			if ((Math.abs(getScrollY()) - topView.getHeight()) > 0) {
				setTopStatus(0);
			} else {
				setTopStatus(1);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public StatusChangedListener getStatusChangedListener() {
		return statusChangedListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		layoutPanel();
		layoutTopView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
		return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		if (nestedScrolling && status == 2) {
			// Child scrolling up first returns a pulled-down layout. At scrollY -30 with dy 50,
			// the layout scrolls 30 and reports 30 consumed, leaving 20 for the child.
			if (getScrollY() < 0 && dy > 0) {
				int abs = Math.abs(getScrollY());
				abs = abs > dy ? dy : abs;
				scrollBy(0, abs);
				consumed[1] = abs;
			}
		} else if (nestedScrolling && status == 3) {
			// While collapsed, the whole delta is claimed so the inner content stays put.
			consumed[0] = dx;
			consumed[1] = dy;
		}
	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		if (nestedScrolling && status == 2) {
			// Downward scroll the child couldn't use pulls the layout at half speed, so
			// dyUnconsumed -40 scrolls by -20.
			if (dyUnconsumed < 0) {
        scrollBy(0, halveOffset(dyUnconsumed));
      }
		}
	}

	@Override
	public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
		if (status == 2 || status == 3) {
			// Accepted only when resting expanded or collapsed. The flag gates the other nested
			// callbacks.
			return nestedScrolling = true;
		} else {
			return false;
		}
	}

	@Override
	public void onStopNestedScroll(View target) {
		nestedScrolling = false;
		if (status == 2) {
			int scrollY = getScrollY();
			if (scrollY < 0) {
				// A pull past the top view's height scrolls back and collapses the panel. A
				// shorter pull springs back over 500 ms.
				if (Math.abs(scrollY) > topView.getHeight()) {
					scroller.startScroll(getScrollX(), scrollY, 0, -scrollY);
					collapse();
				} else {
					scroller.startScroll(0, scrollY, 0, -scrollY, 500);
					invalidate();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		// Returning true while not expanded keeps the gesture's later events coming to the drag
		// helper.
		if (status != 2) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setStatusChangedListener(StatusChangedListener listener) {
		statusChangedListener = listener;
	}
	
	public void setTopListener(TopStatusListener listener) {
		topStatusListener = listener;
	}

	public static interface StatusChangedListener {
		void onStatusChanged(int newState);
	}
	
	public static interface TopStatusListener {
		void onTopStatusChanged(int topStatus);
	}
}
