package com.obbetia.skyclientcenter.swipelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row shows when swiped to the left, filled by a SwipeMenuCreator.
 */
public class SwipeMenu {

	private Context context;
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public void removeMenuItem(SwipeMenuItem item) {
		items.remove(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return items.get(index);
	}
}
