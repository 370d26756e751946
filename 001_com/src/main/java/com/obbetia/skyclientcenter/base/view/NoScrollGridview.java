/*
 * A grid view measured to its full content height, so it shows every row instead of scrolling
 * itself. It also detects a mainly horizontal swipe and reports it to a side listener instead of
 * letting the grid handle it.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

public class NoScrollGridview extends GridView {
    private int touchSlopSquared;
    private float downX;
    private float downY;
    private boolean gridScrollEnabled;
    private boolean directionUndecided;
    private OnGridViewSideListener sideListener;

    public NoScrollGridview(Context context, AttributeSet attrs) {
	super(context, attrs);
	computeTouchSlop(context);
    }

    private void computeTouchSlop(Context context) {
	int touchSlop;
	// A null context falls back to the unscaled default slop.
	if (context == null) {
	    touchSlop = ViewConfiguration.getTouchSlop();
	} else {
	    ViewConfiguration configuration = ViewConfiguration.get(context);
	    touchSlop = configuration.getScaledTouchSlop();
	}
	// Stored squared so moves can be compared with the squared distance, with no square root.
	touchSlopSquared = touchSlop * touchSlop;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// Integer.MAX_VALUE / 4 fits in the size bits that MeasureSpec leaves beside the mode, and is
	// still large enough that the grid lays out every row.
	int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE / 4,
		MeasureSpec.AT_MOST);
	super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
	final int action = ev.getAction();
	boolean handled = false;

	switch (action) {
	case MotionEvent.ACTION_DOWN:
	    downX = ev.getX();
	    downY = ev.getY();
	    gridScrollEnabled = true;
	    directionUndecided = true;
	    break;
	case MotionEvent.ACTION_MOVE:
	    float currentX = ev.getX();
	    float currentY = ev.getY();

	    // A mainly horizontal move past the touch slop is reported as a side swipe
	    if (directionUndecided) {
		double distanceSquared = Math.pow(currentX - downX, 2)
			+ Math.pow(currentY - downY, 2);
		// E.g. with slop 8 the threshold is 64: a move of (6, 6) gives 72, so the direction is
		// decided, and because |dx| equals |dy| it counts as vertical.
		if (distanceSquared > touchSlopSquared) {
		    directionUndecided = false;
		    if (Math.abs(currentX - downX) > Math.abs(currentY
			    - downY)) {
			gridScrollEnabled = false;
			if (sideListener != null) {
			    if (currentX > downX) {
				sideListener.onSwipeRight();
			    } else {
				sideListener.onSwipeLeft();
			    }
			}
		    }
		}
	    }
	    break;
	}
	if (gridScrollEnabled) {
	    handled = super.onTouchEvent(ev);
	} else {
	    // After a side swipe, later events reach the grid as cancels, so it drops any press or
	    // scroll, and the method returns false.
	    ev.setAction(MotionEvent.ACTION_CANCEL);
	    super.onTouchEvent(ev);
	}

	return handled;
    }

    public void setOnGridViewSideListener(OnGridViewSideListener sideListener) { this.sideListener = sideListener; }

    public interface OnGridViewSideListener {
	void onSwipeRight();

	void onSwipeLeft();
    }
}
