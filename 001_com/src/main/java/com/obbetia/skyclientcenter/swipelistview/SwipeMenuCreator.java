package com.obbetia.skyclientcenter.swipelistview;

/**
 * Builds the swipe menu of the rows and says which rows may be swiped.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

	/** Whether the row at this adapter position shows a menu when swiped. */
	boolean canSwipe(int position);
}
