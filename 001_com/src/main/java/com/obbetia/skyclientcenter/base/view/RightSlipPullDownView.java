/*
 * Subclass of PullDownView that calls setSlip(true) in both constructors and closes a stored
 * RightSlip when a touch lands outside its right view. Unlike RightSlipListView, it checks on
 * every action, not just the down event. It also tests the right view's visibility rather than
 * isRightShown, so it reacts while the slide-in animation is still running.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class RightSlipPullDownView extends PullDownView {

	private RightSlip slip;

	public RightSlipPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		enableSlip();
	}

	public RightSlipPullDownView(Context context) {
		super(context);
		enableSlip();
	}

	private void enableSlip() {
		setSlip(true);
	}

	public void setRightSlip(RightSlip slip) {
		this.slip = slip;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handeled = true;
		if (slip != null && slip.getRightView().getVisibility() == View.VISIBLE) {
			// When the touch is outside, the event is intercepted, the row is hidden and the
			// reference is cleared; when inside, false lets the right view's children take the
			// event.
			handeled = !isTouchInside(this, slip.getRightView(), ev.getX(),
					ev.getY());
			if (handeled) {
				slip.hideRight();
				slip = null;
			}
		} else {
			handeled = super.onInterceptTouchEvent(ev);
		}

		return handeled;
	}

	/**
	 * Window-coordinate containment test with the edges excluded, computed the same way as in
	 * RightSlipListView.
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
