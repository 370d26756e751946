/*
 * Adapter that renders each history word as a TextView row, tapped through
 * SearchHistoryOnclickListener. It also toggles the history area's visibility each time the data
 * is said to change. The list is the caller's own reference, so edits show only after
 * notifyDataSetChanged.
 */
package com.obbetia.skyclientcenter.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.search.listener.SearchHistoryOnclickListener;

import java.util.List;

/**
 * The search history words of the search page as a grid of buttons; a tap searches the word
 * again. The history area is shown only while there is history.
 */
public class NewSearchHistoryAdapter extends BaseAdapter {
	private NewSearchActivity activity;
	private List<String> history;
	private View historyLayout;

	public NewSearchHistoryAdapter(NewSearchActivity activity, List<String> history, View historyLayout) {
		this.activity = activity;
		this.history = history;
		this.historyLayout = historyLayout;
	}

	@Override
	public int getCount() {
		return history.size();
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_history, parent, false);
			// The listener is attached only when a row is inflated; recycled rows keep it and only
			// get new text.
			convertView.setOnClickListener(new SearchHistoryOnclickListener(activity));
		}
		((TextView) convertView).setText(history.get(position));
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Visibility follows the list each notify, so the area hides when the last word is
		// removed; the constructor does not set it.
		historyLayout.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
		super.notifyDataSetChanged();
	}
}
