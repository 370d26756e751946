package com.obbetia.skyclientcenter.settings.skyTv.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.settings.skyTv.bean.SettingEnums;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of option ids for one TV setting, shown by their display text (the id itself when
 * SettingEnums has none). The current option carries the check mark; an option sent to the TV and
 * not yet confirmed shows it half-transparent.
 */
public class StringPickerAdapter extends BaseAdapter {
	private Context context;
	private String current;
	private String loading;
	private List<String> datas;

	public StringPickerAdapter(Context context, String current, List<String> datas) {
		this.context = context;
		this.current = current;
		this.datas = datas == null ? new ArrayList<String>() : datas;
	}

	/**
	 * The TV's current option; ends any pending one.
	 */
	public void setCurrent(String current) {
		this.current = current;
		this.loading = null;
		notifyDataSetChanged();
	}

	/**
	 * The option sent to the TV and waiting for its reply.
	 */
	public void setCurrentLoadng(String loading) {
		this.loading = loading;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.string_picker_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		ImageView selected = (ImageView) convertView.findViewById(R.id.selected);
		String item = datas.get(position);
		String value = SettingEnums.getValue(item);
		text.setText(value == null ? item : value);
		if (item.equals(loading)) {
			selected.setVisibility(View.VISIBLE);
			selected.setAlpha(0.4f);
		} else if (loading == null && item.equals(current)) {
			selected.setVisibility(View.VISIBLE);
			selected.setAlpha(1f);
		} else {
			selected.setVisibility(View.GONE);
		}
		return convertView;
	}
}
