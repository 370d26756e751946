/*
 * A ListView that closes an open RightSlip row when a new touch starts outside that row's right
 * view. setSlip stores the row to watch. On ACTION_DOWN, if that row reports isRightShown and the
 * touch falls outside its right view, the list intercepts the touch, calls hideRight and drops the
 * reference. Later gestures then get ordinary list handling until setSlip is called again.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class RightSlipListView extends ListView {
	private RightSlip slip;

	public RightSlipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RightSlipListView(Context context) {
		super(context);
		init();
	}

	private void init() {

	}

	public void setSlip(RightSlip slip) {
		this.slip = slip;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handeled = true;
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (slip != null && slip.isRightShown()) {
				// A touch inside the right view yields false, so the down event reaches the row's
				// own children.
				handeled = !isTouchInside(this, slip.getRightView(),
						ev.getX(), ev.getY());
				if (handeled) {
					slip.hideRight();
					slip = null;
				}
			} else {
				handeled = super.onInterceptTouchEvent(ev);
			}
			break;

		default:
			handeled = super.onInterceptTouchEvent(ev);
			break;
		}
		return handeled;
	}

	/**
	 * Turns this view's local touch point into window coordinates by adding the view's window
	 * offset, then tests it against the target's window rectangle with the edges excluded; for
	 * example, a list at (0,100) touched at (50,20) gives (50,120), which lies inside a target at
	 * (0,100) that is 300 wide and 80 high.
	 */
	public boolean isTouchInside(ViewGroup rootView, View targetView,
			float touchX, float touchY) {
		int[] pos = new int[2];

		targetView.getLocationInWindow(pos);
		int[] pos2 = new int[2];
		rootView.getLocationInWindow(pos2);
		float x = pos2[0] + touchX;
		float y = pos2[1] + touchY;
		if (x > pos[0] && x < pos[0] + targetView.getWidth()) {
			if (y > pos[1] && y < pos[1] + targetView.getHeight()) {
				return true;
			}
		}
		return false;

	}
}
