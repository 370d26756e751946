package com.obbetia.skyclientcenter.swipelistview;

import android.content.Context;

/**
 * The buttons a row shows when swiped to the left, filled by a SwipeMenuCreator; the library's
 * menu, under the name this package's list and its callers use.
 */
public class SwipeMenu extends com.baoyz.swipemenulistview.SwipeMenu {

	public SwipeMenu(Context context) {
		super(context);
	}
}
