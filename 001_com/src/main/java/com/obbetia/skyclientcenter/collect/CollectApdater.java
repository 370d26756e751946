package com.obbetia.skyclientcenter.collect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.provider.Web;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of collected web videos (see WebCollectUtil for how a Web holds one): the page title, its
 * source and the collect date.
 */
public class CollectApdater extends BaseAdapter {

	private Context context;
	private List<Web> webs = new ArrayList<Web>();

	public CollectApdater(Context context) {
		this.context = context;
	}

	/** Shows this list itself, so later changes to it show after notifyDataSetChanged. */
	public void setWebs(List<Web> webs) {
		this.webs = webs == null ? new ArrayList<Web>() : webs;
	}

	public Web getWeb(int position) {
		return webs.get(position);
	}

	@Override
	public int getCount() {
		return webs.size();
	}

	@Override
	public Object getItem(int position) {
		return getWeb(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, parent, false);
		}
		Web web = getWeb(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(web.getName());
		((TextView) convertView.findViewById(R.id.source)).setText(web.getLink());
		((TextView) convertView.findViewById(R.id.tvTime)).setText(web.getIcon());
		return convertView;
	}
}
