/*
 * A ListView that keeps track of the one row whose right panel is open and splits drags between
 * rows and scrolling. Horizontal drags are left to the row, vertical ones scroll the list, and a
 * touch outside an open panel closes it.
 */
package com.obbetia.skyclientcenter.EPG;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class CollectListView extends ListView {

	/**
	 * 上一次触摸的y坐标
	 * */
	private float lastY;

	/**
	 * 上一次触摸的x坐标
	 * */
	private float lastX;

	private float totalDy;

	private float totalDx;

	private CollectView activeView;

	public CollectListView(Context context) {
		super(context);
	}

	public CollectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CollectListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setActiveView(CollectView v){
		activeView = v;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch outside the open panel closes it and, by returning true, is taken from the rows
		// so it does not also act on one.
		if (activeView != null && activeView.getRightLayout().getVisibility() == View.VISIBLE) {
			if (isPointInView(this, activeView.getRightLayout(), ev.getX(), ev.getY())) {
				return super.onInterceptTouchEvent(ev);
			} else {
				activeView.hideRightPanel();
				activeView = null;
				return true;
			}
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				this.totalDx = 0;
				this.totalDy = 0;
				this.lastX = ev.getX();
				this.lastY = ev.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float currentX = ev.getX();
				float currentY = ev.getY();
				// Sums absolute movement since ACTION_DOWN. Moves of (3,1) then (4,2) give totalDx
				// 7 against totalDy 3, so the list does not intercept and the row keeps the swipe.
				this.totalDx += Math.abs(currentX - lastX);
				this.totalDy += Math.abs(currentY - lastY);
				this.lastX = currentX;
				this.lastY = currentY;
				if (this.totalDx > this.totalDy) {
					return false;
				}
				break;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Adds the parent's window offset to the event's parent-relative point and tests it against
	 * v's window bounds, edges excluded. With the parent at (0,100), a touch at (50,20) becomes
	 * (50,120).
	 */
	public boolean isPointInView(ViewGroup parent , View v, float x, float y) {
		// get view absolute coordinate

		int loc[] = new int[2];
		v.getLocationInWindow(loc);
		int viewtop = loc[1];
		int viewleft = loc[0];
		
		parent.getLocationInWindow(loc);
		
		// check whether touch event is in the range of this view
		float currentX = loc[0] + x;
		float currentY = loc[1] + y;
		return currentX > viewleft && currentX < viewleft + v.getWidth() && currentY > viewtop && currentY < (viewtop + v.getHeight());
	}
}
