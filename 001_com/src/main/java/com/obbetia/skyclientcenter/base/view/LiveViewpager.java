package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the live TV channel lists.
 */
public class LiveViewpager extends ViewPager {

	public LiveViewpager(Context context) {
		super(context);
	}

	public LiveViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagerAdapter(PagerAdapter adapter) {
		setAdapter(adapter);
	}
}
