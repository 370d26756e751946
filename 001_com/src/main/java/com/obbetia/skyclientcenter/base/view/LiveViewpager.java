package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the live TV channel lists. Its pages turn by the tabs (setCurrentItem) only: it takes
 * no drag, which it leaves to the rows (a left fling shows a row's collect panel).
 */
public class LiveViewpager extends ViewPager {

	public LiveViewpager(Context context) {
		super(context);
	}

	public LiveViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	public void setPagerAdapter(PagerAdapter adapter) {
		setAdapter(adapter);
	}
}
