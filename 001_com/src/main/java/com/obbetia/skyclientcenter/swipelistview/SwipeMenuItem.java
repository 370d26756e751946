package com.obbetia.skyclientcenter.swipelistview;

import android.content.Context;

/**
 * One button of a row's swipe menu: a title on a background, of a given width in pixels; the
 * library's item, under the name this package's list and its callers use.
 */
public class SwipeMenuItem extends com.baoyz.swipemenulistview.SwipeMenuItem {

	public SwipeMenuItem(Context context) {
		super(context);
	}
}
