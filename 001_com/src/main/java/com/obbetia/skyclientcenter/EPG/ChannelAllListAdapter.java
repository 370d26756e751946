/*
 * Supplies rows for a channel list that mixes section header rows with channel rows, and draws
 * both from the same channel_item layout. A row counts as a header when its ch_id is one of three
 * fixed marker ids. A header shows a label, a count read from the shared map and an arrow chosen
 * by that section's flag, while a channel row is handed to its CollectView. The owner edits the
 * list and count map it passed in, or sets a flag or the animation position, then calls
 * notifyDataSetChanged for the change to show.
 */
package com.obbetia.skyclientcenter.EPG;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.webSDK.webservice.resource.EpgChannel;

import java.util.List;
import java.util.Map;

public class ChannelAllListAdapter extends BaseAdapter{

	/**
	 * Shared with the owner and read on every call; getCount treats null as empty, but getItem,
	 * getItemViewType and getView index it directly.
	 */
	private List<EpgChannel> channels;
	/**
	 * Header counts keyed 1, 2 and 3 for the 70012HQ, 70011HQ and 70013HQ headers in that order.
	 */
	private Map<Integer,Integer> channelCounts;
	private Context context;
	/**
	 * When a flag is true its header shows arrow2, otherwise arrow1.
	 */
	private boolean cctvExpanded;
	private boolean satelliteExpanded;
	private boolean localExpanded;
	private int headerViewType=0;
	private int itemViewType=1;
	/**
	 * Row that plays the left_right_left animation on its next bind; -1 means none.
	 */
	private int animationPosition=-1;
	
	private CollectView.OnShowRightListerner onShowRightListener;
	
	/**
	 * Rows keep this fixed forwarder, so a listener set later through setOnShowRightListener still
	 * reaches rows bound earlier; with none set the event is dropped.
	 */
	private CollectView.OnShowRightListerner collectViewListener=new CollectView.OnShowRightListerner() {
		@Override
		public void onRightShow(CollectView collectView) {
			if(onShowRightListener!=null)
				onShowRightListener.onRightShow(collectView);
		}
	};
	
	public ChannelAllListAdapter(Context context,List<EpgChannel> channels,Map<Integer,Integer> channelCounts){
		this.channels=channels;
		this.channelCounts=channelCounts;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return channels!=null?channels.size():0;
	}

	@Override
	public Object getItem(int index) {
		return channels.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Both returned values must stay below getViewTypeCount, which is 2; header rows get 0 and all
	 * others 1.
	 */
	@Override
	public int getItemViewType(int position) {
		EpgChannel channel=channels.get(position);
		if(channel.ch_id.equals("70012HQ")||channel.ch_id.equals("70011HQ")||channel.ch_id.equals("70013HQ"))
			return headerViewType;
		return itemViewType;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}


	static class ViewHolder{
		LinearLayout itemLayout;
		RelativeLayout typeLayout;
		CollectView collectView;
		TextView typeText;
		TextView countText;
		ImageView arrowImage;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EpgChannel channel=channels.get(position);
		// Both row types share one layout, so a recycled view of either type fits, and the
		// visibility of typeLayout and itemLayout is set again on every bind.
		ViewHolder viewHolder=new ViewHolder();
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.channel_item, null);
			viewHolder.itemLayout=(LinearLayout)convertView.findViewById(R.id.itemLayout);
			viewHolder.typeLayout=(RelativeLayout)convertView.findViewById(R.id.typeLayout);
			viewHolder.collectView=(CollectView)convertView.findViewById(R.id.chanel_view);
			viewHolder.typeText=(TextView)convertView.findViewById(R.id.type);
			viewHolder.countText=(TextView)convertView.findViewById(R.id.count);
			viewHolder.arrowImage=(ImageView)convertView.findViewById(R.id.arrow);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		if(getItemViewType(position)==itemViewType){
			viewHolder.typeLayout.setVisibility(View.GONE);
			viewHolder.itemLayout.setVisibility(View.VISIBLE);
			viewHolder.collectView.setOnShowRightListener(collectViewListener);
			viewHolder.collectView.bindChannel(channel, position);
		}else{
			viewHolder.typeLayout.setVisibility(View.VISIBLE);
			viewHolder.itemLayout.setVisibility(View.GONE);
			// The final else covers 70013HQ, the only other id getItemViewType reports as a
			// header.
			if(channel.ch_id.equals("70012HQ")){
				viewHolder.typeText.setText("央视");
				viewHolder.countText.setText(String.valueOf(channelCounts.get(1)));
				if(cctvExpanded)
					viewHolder.arrowImage.setImageResource(R.drawable.arrow2);
				else
					viewHolder.arrowImage.setImageResource(R.drawable.arrow1);
			}else if(channel.ch_id.equals("70011HQ")){
				viewHolder.typeText.setText("卫视");
				viewHolder.countText.setText(String.valueOf(channelCounts.get(2)));
				if(satelliteExpanded)
					viewHolder.arrowImage.setImageResource(R.drawable.arrow2);
				else
					viewHolder.arrowImage.setImageResource(R.drawable.arrow1);
			}else{
				viewHolder.typeText.setText("地方台");
				viewHolder.countText.setText(String.valueOf(channelCounts.get(3)));
				if(localExpanded)
					viewHolder.arrowImage.setImageResource(R.drawable.arrow2);
				else
					viewHolder.arrowImage.setImageResource(R.drawable.arrow1);
			}
		}
		// The animation runs once: the position is reset after use, so a later
		// notifyDataSetChanged does not replay it. For example, setAnimationPosition(5) followed
		// by notifyDataSetChanged animates row 5 a single time.
		if(position==animationPosition){
			Animation anim=AnimationUtils.loadAnimation(context, R.anim.left_right_left);
			viewHolder.collectView.setAnimation(anim);
			animationPosition=-1;
		}
		return convertView;
	}
	
	public void setOnShowRightListener(CollectView.OnShowRightListerner onShowRightListener){
		this.onShowRightListener=onShowRightListener;
	}
	
	/**
	 * These setters change no view themselves; the arrows update at the next getView.
	 */
	public void setCctvExpanded(boolean cctvExpanded){
		this.cctvExpanded=cctvExpanded;
	}
	
	public void setSatelliteExpanded(boolean satelliteExpanded){
		this.satelliteExpanded=satelliteExpanded;
	}
	
	public void setLocalExpanded(boolean localExpanded){
		this.localExpanded=localExpanded;
	}
	
	public void setAnimationPosition(int animationPosition){
		this.animationPosition=animationPosition;
	}
}
