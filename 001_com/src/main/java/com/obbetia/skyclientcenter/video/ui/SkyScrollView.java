/*
 * Vertical scroller that can jump to a percentage of its scroll range. The range is the first
 * child's height minus the view's own height, and it is cached.
 */
package com.obbetia.skyclientcenter.video.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SkyScrollView extends ScrollView {

	private int mHeight = 0;
	private int mMaxScrollableHeight = 0;
	private OnScrollChangedListener mOnScrollChangedListener = null;
	
	public SkyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SkyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkyScrollView(Context context) {
		super(context);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public void scrollToPercent(int percent){
		// Example: a child 2000 px tall in a view 1200 px tall gives a range of 800, so 50 percent
		// scrolls to 0.01 * 800 * 50 = 400.
		int toPosition = (int)(0.01 * getMaxScrollableHeight() * percent);
		scrollTo(0, toPosition);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
	}
	
	public int getActualHeight() {
		if(mHeight == 0){
			// Height of the single scrolled child, cached after first lookup
			mHeight = getChildAt(0).getHeight();
		}
		return mHeight;
	}
	
	public int getMaxScrollableHeight(){
		// Called first to fill mHeight. A zero is treated as not yet computed, so both values are
		// worked out again on each call until they become nonzero, and after that the cached
		// values are reused.
		getActualHeight();
		if(mMaxScrollableHeight == 0){
			mMaxScrollableHeight = mHeight - getHeight();
		}
		return mMaxScrollableHeight;
	}
	
	public OnScrollChangedListener getOnScrollChangedListener() {
		return mOnScrollChangedListener;
	}

	public void setOnScrollChangedListener(
			OnScrollChangedListener onScrollChangedListener) {
		this.mOnScrollChangedListener = onScrollChangedListener;
	}
	
	public interface OnScrollChangedListener{
		void onScrollChanged(float scrollPercent);
	}

}
