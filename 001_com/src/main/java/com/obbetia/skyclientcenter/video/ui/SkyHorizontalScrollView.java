/*
 * Horizontal scroller that works out, on every scroll change, whether content remains to the left
 * and to the right. It reports both flags to an OnScrollListener when one has been set.
 */
package com.obbetia.skyclientcenter.video.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;

public class SkyHorizontalScrollView extends HorizontalScrollView {

	private OnScrollListener mOnScrollListener = null;
	
	public SkyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SkyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkyHorizontalScrollView(Context context) {
		super(context);
	}
	
	public void setOnScrollListener(OnScrollListener onScrollListener){
		this.mOnScrollListener = onScrollListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		boolean isLeftScrollable = getScrollX() > 0;
		// Assumes a first child exists; that child's width is taken as the full content width.
		int max = getChildAt(0).getWidth();
		// Example: with content 1000 wide, a view 400 wide and scrollX 600, the test 1000 < 1000
		// is false, so the right side is reported as not scrollable. At scrollX 0 the left side is
		// reported as not scrollable.
		boolean isRightScrollable = getScrollX() + getWidth() < max;

		if(mOnScrollListener != null){
			mOnScrollListener.onLeftScrollable(this, isLeftScrollable);
			mOnScrollListener.onRightScrollable(this, isRightScrollable);
		}
		
		Log.i("", "onScrollChanged max = " + max + ";left = " + getLeft() +";width = " + getWidth());
		Log.i("", "onScrollChanged x = " + getScrollX() + ";y="+getScrollY());
		Log.i("", "rightScrollable =   "  +isRightScrollable);
	}
	
	public interface OnScrollListener{
		void onScroll(SkyHorizontalScrollView scrollView);
		void onLeftScrollable(SkyHorizontalScrollView scrollView, boolean scrollable);
		void onRightScrollable(SkyHorizontalScrollView scrollView, boolean scrollable);
	}
}
