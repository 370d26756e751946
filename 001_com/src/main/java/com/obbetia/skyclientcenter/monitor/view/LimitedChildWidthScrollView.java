/*
 * Horizontal scroll view that, after the normal measure pass, sets the width of every child in its
 * single inner row to a fixed fraction of the display width, so about four, or four and a half,
 * cells fit on screen at once.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class LimitedChildWidthScrollView extends HorizontalScrollView
{

	public LimitedChildWidthScrollView(Context context)
	{
		super(context);
	}
	
	public LimitedChildWidthScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public LimitedChildWidthScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Expects the first child to be a ViewGroup; with no child, v is null and the next line
		// throws.
		ViewGroup v = (ViewGroup) getChildAt(0);
		int nCount = v.getChildCount();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int width;
		int nVisible = 0;
		for (int i = 0; i < nCount; i += 1) {
			View child = v.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				nVisible += 1;
			}
		}
		// Every child gets a quarter of the screen width, or 1/4.5 of it when more than four are visible
		if (nVisible != 0) {
			if (nVisible > 4) {
				// Example: on a 1080-pixel screen, six visible children each get 1080 / 4.5 = 240
				// pixels, while three visible children would each get 1080 / 4 = 270.
				width = (int) (screenWidth / 4.5f);
			} else {
				width = screenWidth / 4;
			}
			// Hidden children are resized as well; only the count of visible ones chooses the
			// divisor.
			for (int i = 0; i < nCount; i += 1) {
				v.getChildAt(i).getLayoutParams().width = width;
				v.getChildAt(i).requestLayout();
			}
		}

	}
}
