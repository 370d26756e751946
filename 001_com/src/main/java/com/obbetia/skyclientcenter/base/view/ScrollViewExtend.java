/*
 * A ScrollView that gives up vertical scrolling for gestures that are mostly horizontal and
 * reports their direction. onInterceptTouchEvent sums the movement since the down event and stops
 * intercepting once horizontal travel exceeds vertical travel, which leaves the move to the
 * children. onTouchEvent fixes the direction once per gesture, as soon as the finger leaves the
 * touch-slop circle. A horizontal direction turns scrolling off for the rest of the gesture and
 * calls onSlideRight or onSlideLeft. Both methods reset their state on ACTION_DOWN.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {
	private OnScrollViewSideListener listener;
	private float lastX;
	private float lastY;
	/**
	 * Sums of the absolute per-event deltas, so they measure path length rather than net
	 * displacement.
	 */
	private float totalDx;
	private float totalDy;
	
	private float downX;
	private float downY;
	/**
	 * Cleared when the gesture is judged horizontal; while false, onTouchEvent skips ScrollView's
	 * own handling.
	 */
	private boolean scrollEnabled;
	/**
	 * True from the down event until the direction has been decided once.
	 */
	private boolean directionPending;
	// 最小的移动距离，小于这个距离，可以没有方向.
	private int touchSlopSquared;

	public ScrollViewExtend(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initTouchSlop(context);
	}

	private void initTouchSlop(final Context context) {
		int touchSlop;

		if (context == null) {
			touchSlop = ViewConfiguration.getTouchSlop();
		} else {
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
		}

		// Squared so it can be compared with a squared distance without a square root; for
		// example, a slop of 8 gives 64.
		this.touchSlopSquared = touchSlop * touchSlop;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			totalDy = 0f;
			totalDx = 0f;
			lastX = ev.getX();
			lastY = ev.getY();

			downX = ev.getX();
			downY = ev.getY();
			scrollEnabled = true;
			directionPending = true;

			break;

		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			totalDx += Math.abs(curX - lastX);
			totalDy += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;

			// Example: moves of (+5,+2) then (-4,+1) give totalDx=9 and totalDy=3, so the move is
			// not intercepted.
			if (totalDx > totalDy) {
				return false;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			scrollEnabled = true;
			directionPending = true;

			break;

		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();

			// 如果方向还没有确定，并且达到了最小移动距离，则计算主方向
			if (directionPending && Math.pow(curX - downX, 2) + Math.pow(curY - downY, 2) > touchSlopSquared) {
				directionPending = false;
				if (Math.abs(curX - downX) > Math.abs(curY - downY)) {
					// 横向移动
					// 横向移动，scrollview不再滚动
					scrollEnabled = false;
					if (listener != null) {
						if (curX > downX) {
							listener.onSlideRight();
						} else {
							listener.onSlideLeft();
						}
					}
				}
			}

			break;
		}
		// Once scrolling is disabled, events are not passed to ScrollView and false is returned.
		return scrollEnabled ? super.onTouchEvent(ev) : false;
	}

	public void setOnScrollViewSideListener(OnScrollViewSideListener listener) { this.listener = listener; }

	public interface OnScrollViewSideListener {
		void onSlideRight();
		void onSlideLeft();
	}

}
