/*
 * List adapter over SubItem entries in which each row view comes from the item's own createView,
 * and the backing list can be replaced at runtime.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private List<SubItem> items = new ArrayList<SubItem>();
	private Context context;

	public MenuAdapter(Context context, List<SubItem> items) {
		this.context = context;
		// Keeps the caller's list reference, so later edits to that list appear after
		// notifyDataSetChanged.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	public String getTitle(int position)
	{
		Log.d("pager", "getTitle position = " + position);
		return items.get(position).getTitle();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items.size() > position) {
			// A new view is built on every call and convertView is ignored.
			return items.get(position).createView(context);
		} else {
			// A position past the end yields null instead of an exception.
			return null;
		}
	}

	public void setItems(List<SubItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
