/*
 * List adapter that shows each episode's index number as text and marks the selected episode
 * through the view's activated state. Until setDatas receives a non-null list, getCount returns 0
 * and no rows are built.
 */
package com.obbetia.skyclientcenter.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailEpisode;

import java.util.List;

public class SkyMediaDetailAdapter extends BaseAdapter{
	private List<SkyVodDetailEpisode> list;
	private Context context;
	public SkyMediaDetailAdapter(Context context){
		this.context = context;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}
	/**
	 * A null list is ignored, so the previous data and display stay unchanged.
	 */
	public void setDatas(List<SkyVodDetailEpisode> list){
		if(list!=null){
			this.list = list;
			this.notifyDataSetChanged();
		}
	}
	@Override
	public SkyVodDetailEpisode getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.segment_text,null);
			tv = (TextView) convertView.findViewById(R.id.text);
			// The TextView is kept as the tag so recycled rows skip findViewById.
			convertView.setTag(tv);
		}else{
			tv = (TextView) convertView.getTag();
		}
		SkyVodDetailEpisode bean = getItem(position);
		tv.setText(""+bean.getEpisodeIndex());
		// Activated is set in both branches so a recycled row does not keep the selection state of
		// its previous episode.
		if(bean.isSelect()){
			tv.setActivated(true);
		}else{
			tv.setActivated(false);
		}
		return convertView;
	}

}
