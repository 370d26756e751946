package com.obbetia.wheelview;

/**
 * Told when the user starts and stops turning the wheel.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
