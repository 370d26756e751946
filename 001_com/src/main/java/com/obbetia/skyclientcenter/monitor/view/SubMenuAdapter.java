/*
 * Pager adapter that builds each page from its SubItem's createView and removes it when the pager
 * drops it. The page's view doubles as its key object.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a CustomViewPager, one SubItem a page.
 */
public class SubMenuAdapter extends PagerAdapter {
	private Context context;
	private List<SubItem> items = new ArrayList<SubItem>();

	public SubMenuAdapter(Context context, List<SubItem> items) {
		this.context = context;
		// The given list replaces the default empty one and must not be null, since getCount reads
		// its size.
		this.items = items;
	}

	/**
	 * The item at position, or null when position is out of range.
	 */
	public SubItem getItemAt(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh view is created each time a page is instantiated; views are not reused.
		View view = items.get(position).createView(context);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
