/*
 * Lists live channels with logo, title, current program, time and a free badge, and opens
 * VooleLiveDetailActivity for a tapped channel. The host delivers data through setLiveBeans, which
 * hides the loading layout and, through updateEmptyState, shows the empty image when no channels
 * came back. Logos load asynchronously through the shared ImageLoader. A URI list shared by all
 * listener instances makes each logo fade in only the first time it finishes loading. A tap passes
 * the channel's id, title, free flag and URL as extras, then records the hit with ClickAgent and
 * LogSubmitUtil using pageName.
 */
package com.obbetia.skyclientcenter.voole.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.http.bean.LiveBean;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.voole.VooleLiveDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VooleLiveFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private ImageView emptyView;
	/**
	 * Set, together with displayOptions, by the adapter's constructor rather than by the fragment
	 * itself.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener loadingListener = new AnimateFirstDisplayListener();
	private LiveVideoAdapter adapter;
	/**
	 * Turns true in setLiveBeans and is never reset, so the empty image can only appear after data
	 * has been delivered once.
	 */
	private boolean loaded = false;
	private View loadingView;
	private List<LiveBean> liveBeans = new ArrayList<LiveBean>();

	private Context context;

	private String pageName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_voole_live, container, false);
		context = rootView.getContext();
		initViews();
		return rootView;
	}

	@Override
	public void onResume() {
		// This call also hides the loading layout, whether or not data has arrived.
		updateEmptyState();
		// Redraws rows in case the list changed while the fragment was paused.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setLiveBeans(List<LiveBean> liveBeans) {
		loaded = true;
		this.liveBeans = liveBeans;
		// A null list is replaced by an empty one, so later size and clear calls always have a
		// list.
		if (liveBeans == null)
			this.liveBeans = new ArrayList<LiveBean>();
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		// Before the views exist only the fields change; onResume applies the empty state later.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			updateEmptyState();
		}
	}
	public void clearLiveBeans(){
		// Clears in place, so a list passed to setLiveBeans is emptied for the caller too; loaded
		// stays as it was.
		liveBeans.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			updateEmptyState();
		}
	}
	
	/**
	 * Shows the empty image directly, whatever the list holds; the next updateEmptyState call can
	 * hide it again.
	 */
	public void showNoProgram(){
		if(rootView!=null)
			rootView.findViewById(R.id.ivNoProgram).setVisibility(View.VISIBLE);
	}

	private void updateEmptyState() {
		// Runs on every call, including the one from onResume.
		loadingView.setVisibility(View.INVISIBLE);
		// Example: before any delivery, size 0 and loaded false keeps the image hidden; after
		// setLiveBeans(null), size 0 and loaded true shows it.
		if (liveBeans.size() == 0 && loaded) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		loadingView = rootView.findViewById(R.id.layoutLoading);
		loadingView.setVisibility(View.VISIBLE);
		emptyView = (ImageView) rootView.findViewById(R.id.ivNoProgram);

		adapter = new LiveVideoAdapter();
		listView = (ListView) rootView.findViewById(R.id.lvList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, VooleLiveDetailActivity.class);
				// The click position indexes liveBeans directly; no header rows are added to this
				// list view, so positions and list indexes line up.
				intent.putExtra("PROGRAM_ID", liveBeans.get(position).getTv_id());
				intent.putExtra("PROGRAM_NAME", liveBeans.get(position).getChannel_title());
				// The flag is true only for the exact string "true"; null or any other text gives
				// false.
				intent.putExtra("ISFREE", "true".equals(liveBeans.get(position).getIsfree()));
				intent.putExtra("URL", liveBeans.get(position).getUrl());
				VooleLiveFragment.this.startActivity(intent);
				// Analytics are recorded after the activity starts; pageName is null if
				// setPageName was never called.
				ClickAgent.clickPushChannel(getActivity(), liveBeans.get(position).getChannel_title());				
				LogSubmitUtil.submitCategoryPageHit(pageName, liveBeans.get(position).getChannel_title(), "", liveBeans.get(position).getChannel_title(), "");
			}
		});

	}

	private class LiveVideoAdapter extends BaseAdapter {

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		SimpleDateFormat formatter_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public LiveVideoAdapter() {
			initLoader();
		}

		private void initLoader() {
			imageLoader = ImageLoader.getInstance();
			// One placeholder covers loading, empty URI and failure. Memory caching avoids
			// reloading logos while scrolling, and RGB_565 uses two bytes per pixel instead of
			// four.
			displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_pic).showImageForEmptyUri(R.drawable.home_pic)
					.showImageOnFail(R.drawable.home_pic).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return liveBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return liveBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rootView = convertView;
			if (rootView == null) {
				rootView = LayoutInflater.from(context).inflate(R.layout.item_voole_live_video, null);
			}

			// Same holder reuse as the detail list: the five lookups run once per inflated row.
			ItemHold itemHold = (ItemHold) rootView.getTag();
			if (itemHold == null) {
				itemHold = new ItemHold();
				itemHold.iconView = (ImageView) rootView.findViewById(R.id.ivChannelIcon);
				itemHold.freeTagView = (ImageView) rootView.findViewById(R.id.ivFreeTag);
				itemHold.titleView = (TextView) rootView.findViewById(R.id.tvChannelTitle);
				itemHold.programView = (TextView) rootView.findViewById(R.id.tvProgName);
				itemHold.timeView = (TextView) rootView.findViewById(R.id.tvProgTime);
				rootView.setTag(itemHold);
			}

			LiveBean bean = liveBeans.get(position);
			itemHold.titleView.setText(bean.getChannel_title());

			itemHold.timeView.setText(bean.getTime());
			itemHold.programView.setText(bean.getProgram_name());
			// Uses the same exact "true" rule as the ISFREE extra, so the badge and the detail
			// screen agree.
			if ("true".equals(bean.getIsfree())) {
				itemHold.freeTagView.setVisibility(View.VISIBLE);
			} else {
				itemHold.freeTagView.setVisibility(View.INVISIBLE);
			}
			imageLoader.displayImage(bean.getLogo(), itemHold.iconView, displayOptions, loadingListener);
			return rootView;
		}

	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every listener instance and wrapped with synchronizedList. Entries are never
		 * removed, so each URI fades in at most once for the life of the process.
		 */
		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the animation. A first completed load fades in over 500 ms, and
			// later loads of the same URI appear without it.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}

	public class ItemHold {
		public ImageView iconView;
		public ImageView freeTagView;
		public TextView titleView;
		public TextView programView;
		public TextView timeView;
	}
}
