/*
 * Shows a list of strings, such as search history entries, as bare TextViews in an adapter view,
 * reusing recycled views and tagging each with its row position.
 */
package com.obbetia.skyclientcenter.base.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

public class SearchHistoryPickAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mDatas;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(ListAdapter adapter, View view, int pos, long id);
	}

	public SearchHistoryPickAdapter(Context context, List<String> result,
			OnItemClickListener listener) {
		mContext = context;
		mDatas = result;
		mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so the list view asks for no rows and the other methods,
		// which index mDatas directly, are not reached.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		String data = mDatas.get(position);
		if (view == null) {
			view = new TextView(mContext);
		}
		TextView tv = (TextView) view;
		tv.setText(data);
		view.setTag(position);
		return view;
	}
}
