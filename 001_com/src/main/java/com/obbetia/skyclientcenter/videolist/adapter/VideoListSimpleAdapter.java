/*
 * List adapter that shows each VideoBean's title in an item_videolist_simple row, reusing inflated
 * rows through a ViewHolder kept as the row's tag.
 */
package com.obbetia.skyclientcenter.videolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.videolist.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

public class VideoListSimpleAdapter extends BaseAdapter {
	Context context;
	List<VideoBean> videos;
	
	public VideoListSimpleAdapter(Context context){
		videos = new ArrayList<VideoBean>();
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show up on the
	 * next refresh; a null list makes getCount throw.
	 */
	public void setVideos(List<VideoBean> videos){
		this.videos = videos;
	}


	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}
	
	public VideoBean getVideo(int position){
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflation and the view lookup happen only for new rows; recycled rows reuse the holder
		// from their tag.
		if(view==null){
			ViewHolder holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_videolist_simple, null);
			holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
			view.setTag(holder);
		}
		
		VideoBean bean = getVideo(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		// Only the title is bound; the other VideoBean fields are not shown.
		holder.titleView.setText(bean.getTitle());
		
		return view;
	}
	
	public class ViewHolder{
		public TextView titleView;
	}
}
