/*
 * Adapts a shared list of FileItem entries to list rows that show a folder icon and the item's
 * name. The list is held by reference, so its owner changes it and calls notifyDataSetChanged to
 * refresh. Rows are recycled through convertView, and their child views are fetched with
 * ViewHolder.get.
 */
package com.obbetia.skyclientcenter.router.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.router.utils.FileItem;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
	private int selectedIndex = 0;
	
	private Context context;
	private int type;
	private ArrayList<FileItem> items;
	LayoutInflater inflater;
	private ListView listView = null;
	
	public FileListAdapter(Context context, ArrayList<FileItem> items, ListView listView, int type) {
		this.context = context;
		this.type = type;
		this.items = items;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listView = listView;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public FileItem getFileItem(int index) {
		return items.get(index);
	}
	
	@Override
	public Object getItem(int position) {
		return getFileItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id keeps its meaning only until the list changes.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileItem item = items.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_router_file_list, null);
		}
		
		ImageView pic = (ImageView) ViewHolder.get(convertView, R.id.ivCover);
		// Every row gets the folder icon regardless of item type, which also resets any image left
		// on a recycled view.
		pic.setImageResource(R.drawable.router_folder);
		TextView tvTitle = (TextView) ViewHolder.get(convertView, R.id.tvTitle);
		TextView tvCount = (TextView) ViewHolder.get(convertView, R.id.tvCount);
		// The cover view is tagged with the item URL, so code holding the view can tell which item
		// it currently shows.
		pic.setTag(item.getUrl());
		
		tvTitle.setText(item.getName());
		
		return convertView;
	}
	
}
