// Stand-in for baoyz's SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
// serves: builds the swipe menu of one list row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
