/*
 * Adapter that shows Configure entries in the platform's two-line row, name in text1 and value in
 * text2. The nested SkyInfoGetAbout and Configure classes hold the reply fields the list is built
 * from.
 */
package com.obbetia.skyclientcenter.settings.skyTv.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV's configuration list: one row a Configure entry, its name over its value.
 */
public class ConfigureAdapter extends BaseAdapter {
	private Context context;
	private List<Configure> list = new ArrayList<Configure>();

	public ConfigureAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<Configure> list) {
		// A null list becomes empty; nothing is notified here, so the caller calls
		// notifyDataSetChanged afterwards.
		this.list = list == null ? new ArrayList<Configure>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform two-line layout is used, so rows need no app resources.
			convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
		}
		Configure configure = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(configure.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(configure.getValue());
		return convertView;
	}

	/**
	 * The system info reply; otherConfig holds the Base64 of a JSON array of Configure.
	 */
	public static class SkyInfoGetAbout {
		/**
		 * Encoded text; it has to be decoded and parsed into Configure entries before setList.
		 */
		private String otherConfig;

		public String getOtherConfig() {
			return otherConfig;
		}

		public void setOtherConfig(String otherConfig) {
			this.otherConfig = otherConfig;
		}
	}

	/**
	 * One configuration entry: {"name": ..., "value": ...}.
	 */
	public static class Configure {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
