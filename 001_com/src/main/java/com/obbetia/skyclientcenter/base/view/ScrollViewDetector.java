package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener each time it scrolls.
 */
public class ScrollViewDetector extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener onScrollChangedListener;

	private boolean canScroll = true;

	public ScrollViewDetector(Context context) {
		super(context);
	}

	public ScrollViewDetector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewDetector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	/** When false, the user's drags no longer scroll the view. */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	/** True when the content's end is in view (or the view has no content). */
	public boolean isScrolledToBottom() {
		android.view.View child = getChildAt(0);
		return child == null || getScrollY() + getHeight() >= child.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
