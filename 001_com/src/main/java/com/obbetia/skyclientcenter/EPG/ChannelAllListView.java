/*
 * Builds a sectioned channel list from three category requests and lets the user collapse or
 * expand each section by tapping its header. Loading runs as a chain of ChanelAsyncTask objects:
 * the 70012 result clears the list and adds the first section, then starts 70011, whose result
 * starts 70013, so sections land in that order at the end of displayList. The adapter reads
 * displayList and channelCounts directly, so each change here is followed by notifyDataSetChanged.
 * The three collapsed flags record whose channels are removed from displayList, and both the
 * header click handler and scrollToProgram read and change them.
 */
package com.obbetia.skyclientcenter.EPG;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.provider.CollectUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.EpgChannel;
import com.obbetia.webSDK.webservice.resource.EpgProgram;
import com.obbetia.webSDK.webservice.resource.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ChannelAllListView {

	private CollectListView listView;
	private ChannelAllListAdapter adapter;
	private List<EpgChannel> displayList;
	private List<EpgChannel> cctvChannels;
	private List<EpgChannel> satelliteChannels;
	private List<EpgChannel> localChannels;
	private EpgChannel cctvHeader;
	private EpgChannel satelliteHeader;
	private EpgChannel localHeader;
	private boolean cctvCollapsed;
	private boolean satelliteCollapsed;
	private boolean localCollapsed;
	private Map<Integer,Integer> channelCounts=new HashMap<Integer,Integer>();
	private Context context;
	private LinearLayout loadingLayout;
	private AnimationDrawable loadingAnimation;
	private ImageView loadingImage;
	private View rootView;
	private LiveActivity.RefeshListerner refreshListener;

	public ChannelAllListView(Context context,View view,LiveActivity.RefeshListerner refreshListener){
		displayList=new ArrayList<EpgChannel>();
		this.context=context;
		this.rootView=view;
		loadingLayout=(LinearLayout)view.findViewById(R.id.loading);
		loadingImage=(ImageView)view.findViewById(R.id.load_image);
		listView=(CollectListView)view.findViewById(R.id.list);
		initHeaders();
		// The adapter receives displayList and channelCounts themselves, so later edits to them
		// reach it without another call.
		adapter=new ChannelAllListAdapter(context,displayList,channelCounts);
		
		this.refreshListener=refreshListener;
		// Passes the row whose right side was shown to the list view, which keeps it as the active
		// row.
		adapter.setOnShowRightListener(new CollectView.OnShowRightListerner() {
			@Override
			public void onRightShow(CollectView collectView) {
				listView.setActiveView(collectView);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,long arg3) {
				Log.i("hq", "onitemclick");
				EpgChannel channel=(EpgChannel)adapter.getItem(arg2);
				// Collapsing removes the section's channels and leaves its header; expanding puts
				// them back right after the header. The 70012 section comes first, so its channels
				// go back at index 1.
				if(displayList!=null&&channel.ch_id.equals("70012HQ")){
					if(!cctvCollapsed&&cctvChannels!=null){
						cctvCollapsed=true;
						displayList.removeAll(cctvChannels);
						// The adapter shows arrow2 for a true flag, and the value passed here is
						// the collapsed state, so arrow2 appears while a section is collapsed.
						adapter.setCctvExpanded(cctvCollapsed);
					}else if(cctvCollapsed&&cctvChannels!=null){
						cctvCollapsed=false;
						displayList.addAll(1,cctvChannels);
						adapter.setCctvExpanded(cctvCollapsed);
					}
				}else if(displayList!=null&&channel.ch_id.equals("70011HQ")){
					if(!satelliteCollapsed&&satelliteChannels!=null){
						satelliteCollapsed=true;
						displayList.removeAll(satelliteChannels);
						adapter.setSatelliteExpanded(satelliteCollapsed);
					}else if(satelliteCollapsed&&satelliteChannels!=null){
						satelliteCollapsed=false;
						ImageView arrowImage=(ImageView)view.findViewById(R.id.arrow);
						arrowImage.setImageResource(R.drawable.arrow1);
						// With 70012 expanded the satellite header sits after its channels, so the
						// insert point is found from the header; with 70012 collapsed the list
						// starts [cctvHeader, satelliteHeader, ...], so index 2 is right after the
						// satellite header.
						if(!cctvCollapsed)
							displayList.addAll(displayList.indexOf(satelliteHeader)+1,satelliteChannels);
						else
							displayList.addAll(2,satelliteChannels);
						adapter.setSatelliteExpanded(satelliteCollapsed);
					}
				}else if(displayList!=null&&channel.ch_id.equals("70013HQ")){
					if(!localCollapsed&&localChannels!=null){
						localCollapsed=true;
						// The clicked row's arrow is also set here, besides the flag the adapter
						// reads on its next bind.
						ImageView arrowImage=(ImageView)view.findViewById(R.id.arrow);
						arrowImage.setImageResource(R.drawable.arrow2);
						displayList.removeAll(localChannels);
						adapter.setLocalExpanded(localCollapsed);
					}else if(localCollapsed&&localChannels!=null){
						localCollapsed=false;
						ImageView arrowImage=(ImageView)view.findViewById(R.id.arrow);
						arrowImage.setImageResource(R.drawable.arrow1);
						// The 70013 section is last, so its channels go back at the end of the
						// list.
						displayList.addAll(localChannels);
						adapter.setLocalExpanded(localCollapsed);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		loadingImage.setVisibility(View.VISIBLE);
		// The loading drawable set here is replaced again in onPreExecute of each task.
		loadingAnimation = (AnimationDrawable) context.getResources().getDrawable(R.anim.loading);
		loadingImage.setImageDrawable(loadingAnimation);

		// On Honeycomb and later each task gets its own cached thread pool instead of the default
		// executor; older versions use execute().
		if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
			new ChanelAsyncTask("70012",0,100).executeOnExecutor(Executors.newCachedThreadPool());
		else
			new ChanelAsyncTask("70012",0,100).execute();
	}
	
	private void initHeaders(){
		cctvHeader=new EpgChannel();
		cctvHeader.ch_id="70012HQ";
		satelliteHeader=new EpgChannel();
		satelliteHeader.ch_id="70011HQ";
		localHeader=new EpgChannel();
		localHeader.ch_id="70013HQ";
		
	}
	
	/**
	 * Restarts the whole 70012, 70011, 70013 chain; the 70012 result clears displayList first, so
	 * sections are not doubled.
	 */
	public void reloadChannels(){
		if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
			new ChanelAsyncTask("70012",0,100).executeOnExecutor(Executors.newCachedThreadPool());
		else
			new ChanelAsyncTask("70012",0,100).execute();
	}
	
	/**
	 * For each channel whose ch_id CollectUtil reports as collected, passes the freshly loaded
	 * channel to CollectUtil.updateCollect; other channels are left alone.
	 */
	public void syncCollectState(List<EpgChannel> channels){
		for(int i=0;i<channels.size();i++){
			EpgChannel channel=channels.get(i);
			if(CollectUtil.isCollected(context, channel.ch_id)){
				CollectUtil.updateCollect(context, channel);
			}
		}
	}
	

	/**
	 * categoryId picks both the request condition and the branch taken in onChannelsLoaded; offset
	 * and limit go straight to listSources.
	 */
	private class ChanelAsyncTask extends AsyncTask<Void, Void, List<EpgChannel>>{
		
		private String categoryId;
		private int offset;
		private int limit;
		
		public ChanelAsyncTask(String categoryId,int offset,int limit){
			this.categoryId=categoryId;
			this.offset=offset;
			this.limit=limit;
		}
		
		@Override
		protected void onPreExecute() {
			loadingAnimation = (AnimationDrawable) context.getResources().getDrawable(R.anim.loading);
			loadingImage.setImageDrawable(loadingAnimation);
			loadingAnimation.start();
			listView.setVisibility(View.VISIBLE);
			// Clears any retry-on-tap listener left by an earlier failed load, so taps during
			// loading start nothing.
			rootView.setOnClickListener(null);
			super.onPreExecute();
		}
		@Override
		protected List<EpgChannel> doInBackground(Void... params) {
			// Any Throwable and a null ResultList both yield null, which onChannelsLoaded treats
			// the same as an empty result.
			try {
					Resource<EpgChannel> resource = (Resource<EpgChannel>) WebComplexFactory.getInstance("epg.example").getClassInstance(Resource.class, EpgChannel.class);
					// The condition is built from a channel with only category_id set.
					EpgChannel channel=new EpgChannel();
					channel.category_id=categoryId;
					ResultList<EpgChannel> rs = resource.listSources(channel.toCondition(), offset, limit,"",new String[] { "" });
					if (rs != null) {
						return rs.result;
					}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<EpgChannel> result) {
			onChannelsLoaded(result);
		}

		protected void onChannelsLoaded(List<EpgChannel> result) {
			if(categoryId.equals("70012")){
				// Every CCTV result resets the list and the collapse flags; only a non-empty one
				// adds the CCTV section.
				displayList.clear();
				cctvCollapsed=false;
				satelliteCollapsed=false;
				localCollapsed=false;
				adapter.setCctvExpanded(cctvCollapsed);
				adapter.setSatelliteExpanded(satelliteCollapsed);
				adapter.setLocalExpanded(localCollapsed);
				// Notifies right after clearing, so the adapter learns of the emptied list even
				// when this result is empty and no section is added.
				adapter.notifyDataSetChanged();
				if (result != null && result.size() > 0) {
					loadingLayout.setVisibility(View.GONE);
					displayList.add(cctvHeader);
					cctvChannels=result;
					displayList.addAll(cctvChannels);
					listView.setAdapter(adapter);
					channelCounts.put(1, result.size());
					syncCollectState(cctvChannels);
				}				
				// The next category starts whatever this result was, so an empty or failed 70012
				// load still lets the other sections load.
				if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
					new ChanelAsyncTask("70011",0,100).executeOnExecutor(Executors.newCachedThreadPool());
				else
					new ChanelAsyncTask("70011",0,100).execute();
			}else if(categoryId.equals("70011")){
				if (result != null && result.size() > 0) {
					loadingLayout.setVisibility(View.GONE);
					satelliteChannels=result;
					displayList.add(satelliteHeader);
					displayList.addAll(satelliteChannels);
					// The adapter is attached by the first non-empty section; later ones only
					// notify it.
					if(listView.getAdapter()!=null)
						adapter.notifyDataSetChanged();
					else
					listView.setAdapter(adapter);
					channelCounts.put(2, result.size());
					syncCollectState(satelliteChannels);
				}
				if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
					new ChanelAsyncTask("70013",0,300).executeOnExecutor(Executors.newCachedThreadPool());
				else
					new ChanelAsyncTask("70013",0,300).execute();
			}else if(categoryId.equals("70013")){
				// onRefresh runs once the last category returns, whether or not it brought
				// channels.
				refreshListener.onRefresh();
				if (result != null && result.size() > 0) {
					loadingLayout.setVisibility(View.GONE);
					displayList.add(localHeader);
					localChannels=result;
					displayList.addAll(localChannels);
					if(listView.getAdapter()!=null)
						adapter.notifyDataSetChanged();
					else
					listView.setAdapter(adapter);
					channelCounts.put(3, result.size());
					syncCollectState(localChannels);
				}else if(satelliteChannels==null&&cctvChannels==null){
					loadingImage.setImageResource(R.drawable.prompt_network);
					listView.setVisibility(View.GONE);
					rootView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
								new ChanelAsyncTask("70012",0,100).executeOnExecutor(Executors.newCachedThreadPool());
							else
								new ChanelAsyncTask("70012",0,100).execute();
						}
					});
				}
			}

		}
	}
	
	/**
	 * Selects and animates the row of the program's channel. When the channel is not in
	 * displayList, it expands collapsed sections in 70012, 70011, 70013 order, searching again
	 * after each and stopping once found. For example, with the channel in 70013 and both 70012
	 * and 70013 collapsed, 70012 is expanded and searched without a match, 70011 is skipped
	 * because it is not collapsed, and 70013 is appended and searched. Sections expanded here stay
	 * expanded even when the search fails and the toast is shown.
	 */
	public void scrollToProgram(EpgProgram program){
		if(program.ch_id!=null){
			int position=-1;
			for(int size=displayList.size(),j=0;j<size;j++){
				EpgChannel channel=displayList.get(j);
				if(program.ch_id.equals(channel.ch_id)){
					position=j;
					break;
				}
			}
			// Index 0 always holds a section header, so a match above 0 is a channel row.
			if(position>0){
				adapter.setAnimationPosition(position);
				adapter.notifyDataSetChanged();
				listView.setSelection(position);
			}else{
				if(cctvCollapsed&&cctvChannels!=null){
					cctvCollapsed=false;
					displayList.addAll(1, cctvChannels);
					adapter.setCctvExpanded(cctvCollapsed);
					position=findChannelPosition(program.ch_id);
				}
				if(position<=0&&satelliteCollapsed&&satelliteChannels!=null){
					satelliteCollapsed=false;
					displayList.addAll(displayList.indexOf(satelliteHeader)+1,satelliteChannels);
					adapter.setSatelliteExpanded(satelliteCollapsed);
					position=findChannelPosition(program.ch_id);
				}
				if(position<=0&&localCollapsed&&localChannels!=null){
					localCollapsed=false;
					displayList.addAll(localChannels);
					adapter.setLocalExpanded(localCollapsed);
					position=findChannelPosition(program.ch_id);
				}
				adapter.notifyDataSetChanged();
				if(position>0){
					adapter.setAnimationPosition(position);
					adapter.notifyDataSetChanged();
					listView.setSelection(position);
				}else{
					Toast.makeText(context, "频道信息未加载完全，请刷新！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Returns the first index whose ch_id equals chId, or -1; chId must not be null.
	 */
	private int findChannelPosition(String chId){
		for(int size=displayList.size(),j=0;j<size;j++){
			if(chId.equals(displayList.get(j).ch_id)){
				return j;
			}
		}
		return -1;
	}
	
	
}
