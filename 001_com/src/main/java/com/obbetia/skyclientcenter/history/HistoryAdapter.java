/*
 * Feeds a ListView with either watch-history rows or saved video lists, chosen by mode. In the
 * flat form, built with a Fragment, the caller supplies the list through setHistoryList. Tapping a
 * row's push button when no device is connected opens the connect screen for a result and
 * remembers the entry so pushPendingData can send it afterwards. In the grouped form the adapter
 * keeps no list of its own: each notifyDataSetChanged rebuilds historyList from groupTitles and
 * groups, with a header row before each day's entries. So every change to those two must be
 * followed by that call, as removeItem and clearAll do.
 */
package com.obbetia.skyclientcenter.history;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.EPG.CollectView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.collect.bean.VideoListBean;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.util.PushUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	private List<HistoryData> historyList = new ArrayList<HistoryData>();
	private List<VideoListBean> videoList = new ArrayList<VideoListBean>();
	private Context context;
	private Fragment fragment;
	/**
	 * Entry whose push waited for a connection; set in the push click handler and read by
	 * pushPendingData, which leaves it in place.
	 */
	private HistoryData pendingPushData;
	private SKYDeviceController deviceController;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public static int TYPE_HISTORY_ITEM = 1;
	public static int TYPE_DATE_HEADER = 0;
	public static int TYPE_VIDEO_LIST = 2;

	// 0: history entries, 1: video lists
	int mode =0;

	// The grouped form (HistoryActivity): entries under their day's title, shown as CollectView
	// rows that delete with a swipe. historyList is rebuilt from the groups on every change.
	private List<String> groupTitles;
	/**
	 * Keyed by the strings in groupTitles; every title in that list needs a key here, and
	 * removeItem changes these lists in place.
	 */
	private HashMap<String, List<HistoryData>> groups;
	private List<HistoryAdv> advs = new ArrayList<HistoryAdv>();
	/**
	 * Handed to every CollectView row on each bind, so a recycled row always carries the current
	 * listener.
	 */
	private CollectView.OnShowRightListerner showRightListener;

	/**
	 * Flat form: groups stays null, so history rows use the item_history layout with a push
	 * button, and fragment is what receives the connect result.
	 */
	public HistoryAdapter(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
		this.deviceController = SKYDeviceController.sharedDevicesController();

		initImages();
	}

	/**
	 * Grouped form: fragment stays null; the push-button rows that use it are built only when
	 * groups is null.
	 */
	public HistoryAdapter(Context context, List<String> groupTitles, HashMap<String, List<HistoryData>> groups) {
		this.context = context;
		this.deviceController = SKYDeviceController.sharedDevicesController();
		this.groupTitles = groupTitles;
		this.groups = groups;
		buildGroupRows();
		initImages();
	}

	/**
	 * Example: titles [A, B], with A holding two entries and B one, give five rows: header A, A1,
	 * A2, header B, B1. Header rows are fresh HistoryData objects with isTag set and the day title
	 * as their title.
	 */
	private void buildGroupRows() {
		historyList = new ArrayList<HistoryData>();
		for (String title : groupTitles) {
			HistoryData tag = new HistoryData();
			tag.isTag = true;
			tag.setTitle(title);
			historyList.add(tag);
			historyList.addAll(groups.get(title));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		if (groups != null) {
			buildGroupRows();
		}
		super.notifyDataSetChanged();
	}

	public void setOnShowRightListener(CollectView.OnShowRightListerner listener) {
		this.showRightListener = listener;
	}

	public void setAdvs(List<HistoryAdv> advs) {
		this.advs = advs;
	}

	/**
	 * Removes the entry at a list position (a date header goes with its last entry).
	 * @return the entries left, or -1 when none are left
	 */
	public int removeItem(int position) {
		HistoryData data = historyList.get(position);
		// Walks titles from the end so that removing title i does not shift the ones not yet
		// visited. remove matches by equals, which HistoryData does not override, so only that
		// very object goes; a header row matches nothing and removes nothing.
		for (int i = groupTitles.size() - 1; i >= 0; i--) {
			List<HistoryData> group = groups.get(groupTitles.get(i));
			if (group.remove(data) && group.isEmpty()) {
				groups.remove(groupTitles.remove(i));
			}
		}
		notifyDataSetChanged();
		// Rows minus one header per remaining day gives the entry count. With A holding two and B
		// one, removing B1 drops B, leaving 3 rows and 1 title, so 2 is returned; removing the
		// last entry gives 0 - 0 and returns -1.
		int left = historyList.size() - groupTitles.size();
		return left > 0 ? left : -1;
	}

	/**
	 * Empties both group structures; the rebuild then leaves historyList empty.
	 */
	public void clearAll() {
		groupTitles.clear();
		groups.clear();
		notifyDataSetChanged();
	}

	/**
	 * Every load state (loading, no URI, failure) shows the same white placeholder. Images are
	 * cached in memory and on disk and decoded as RGB_565, two bytes per pixel instead of four.
	 */
	private void initImages() {
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_pic_white).showImageForEmptyUri(R.drawable.bg_pic_white).showImageOnFail(R.drawable.bg_pic_white)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setVideoList(List<VideoListBean> videoList) {
		this.videoList = videoList;
	}

	/**
	 * Keeps the caller's list itself rather than a copy; notifyDataSetChanged must follow for the
	 * list to redraw.
	 */
	public void setHistoryList(List<HistoryData> historyList) {
		this.historyList = historyList;
	}

	public void clearHistory() {
		historyList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Any mode other than 0 or 1 shows an empty list.
		if (mode == 0) {
			return historyList.size();
		} else if (mode == 1) {
			return videoList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mode == 0) {
			return historyList.get(position);
		} else if (mode == 1) {
			return videoList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Changing mode changes which list getCount, getItem and getItemViewType read, so the redraw
	 * follows at once.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		if (mode == 0) {
			// Header rows are marked with isTag in both lists, so one date-header layout serves
			// both modes.
			return (((HistoryData) getItem(position)).isTag) ? TYPE_DATE_HEADER : TYPE_HISTORY_ITEM;
		} else if (mode == 1) {
			return (((VideoListBean) getItem(position)).isTag) ? TYPE_DATE_HEADER : TYPE_VIDEO_LIST;
		} else {
			return TYPE_HISTORY_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Covers the three TYPE_ values 0 to 2, which must stay below this count for view
		// recycling. Grouped CollectView rows share TYPE_HISTORY_ITEM with item_history views, but
		// a single adapter only ever builds one of the two.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_HISTORY_ITEM && groups != null) {
			// A recycled view is reused only if it is a CollectView; bindHistory receives the
			// position as well as the entry.
			CollectView row = convertView instanceof CollectView ? (CollectView) convertView : new CollectView(context);
			row.setOnShowRightListener(showRightListener);
			row.bindHistory((HistoryData) getItem(position), position);
			convertView = row;
		} else if (getItemViewType(position) == TYPE_HISTORY_ITEM) {
			convertView = getHistoryItemView(position, convertView, parent);
		} else if (getItemViewType(position) == TYPE_DATE_HEADER) {
			convertView = getDateView(position, convertView, parent);
		} else if (getItemViewType(position) == TYPE_VIDEO_LIST) {
			convertView = getVideoListView(position, convertView, parent);
		}

		return convertView;
	}

	private View getHistoryItemView(int position, final View convertView, ViewGroup parent) {
		View view = convertView;

		// The click listener is set only when the view is inflated. Because the view is later
		// reused for other rows, the listener reads its entry from the button's tag, which is
		// reset on every bind.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_history, null);
			View pushView = ViewHolder.get(view, R.id.vPush);
			ViewUtil.addAlphaEffect(pushView);
			pushView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HistoryData data = (HistoryData) v.getTag();
					if (deviceController.isDeviceConnected()) {
						// A null mediaId is sent as an empty string and a null startPosition as 0.
						deviceController.getMediaManager().pushOnlineSource("",
								data.getTitle(), data.getUrl(), data.getMediaId() == null? "":data.getMediaId(),
								data.getStartPosition() == null ? 0L: data.getStartPosition().longValue(),
								data.getProgress(), data.getExtra(),"");
						ToastUtil.showPushToast(context);
					} else {
						// not connected: connect first, push once the connection result arrives
						Intent intent = new Intent(context, ConnectActivity.class);
						intent.putExtra("PURPOSE_FOR_CONNECTING", "PURPOSE_TO_PUSH");
						// Request code 1001 identifies this connect request when its result comes
						// back to the fragment.
						fragment.startActivityForResult(intent, 1001);
						pendingPushData = data;
					}

					// The history update and both log submissions run whether or not the push went
					// out.
					HistoryUtil.updateHistory(context, data);
					LogSubmitUtil.submitHit(4, data.getTitle(), 1);
					LogSubmitUtil.submitResPush(deviceController.getDeviceType(),
							"历史", "点播", "" + data.getTimestamp(), data.getTitle(), data.getUrl());
				}
			});
		}

		TextView tvCurTime = (TextView) ViewHolder.get(view, R.id.tvCurTime);
		TextView tvSource = (TextView) ViewHolder.get(view, R.id.tvSource);
		TextView tvTitle = (TextView) ViewHolder.get(view, R.id.tvTitle);
		View vPush = ViewHolder.get(view, R.id.vPush);

		HistoryData data = (HistoryData) getItem(position);
		vPush.setTag(data);
		tvTitle.setText(data.getTitle());
		tvSource.setText(data.getSource());

		// Progress above zero shows the time watched, -1 marks the entry as watched to the end,
		// and zero or any other negative value hides the line. Setting visibility in every branch
		// keeps a recycled row from showing an earlier entry's state.
		if (data.getProgress() > 0) {
			tvCurTime.setText("已观看 " + UtilClass.formatDuration(data.getProgress(), false, false));
			tvCurTime.setVisibility(View.VISIBLE);
		} else if (data.getProgress() == -1) {
			tvCurTime.setText("已看完");
			tvCurTime.setVisibility(View.VISIBLE);
		} else {
			tvCurTime.setText("");
			tvCurTime.setVisibility(View.GONE);
		}

		return view;
	}

	private View getDateView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.history_date_item, null);
		}

		Object item = getItem(position);
		// The layout's root is itself the TextView; in mode 1 the item is a VideoListBean.
		if (item instanceof HistoryData) {
			((TextView)view).setText(((HistoryData)item).getTitle());
		} else {
			((TextView)view).setText(((VideoListBean)item).getTitle());
		}
		return view;
	}

	private View getVideoListView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_history_videolist, null);
		}

		VideoListBean vlBean = videoList.get(position);
		TextView tvName = (TextView) ViewHolder.get(view, R.id.tvName);
		ImageView imgCover = (ImageView) ViewHolder.get(view, R.id.imgCover);
		View vDeletedTips = ViewHolder.get(view, R.id.vDeletedTips);

		tvName.setText(vlBean.getTitle());
		imageLoader.displayImage(vlBean.getPostMinUrl(), imgCover, displayOptions);
		// A moduleStatus of 1 shows the deleted tip and greys the name. Both branches set color
		// and visibility so that recycled rows are reset.
		if(vlBean.getModuleStatus() == 1){
			vDeletedTips.setVisibility(View.VISIBLE);
			tvName.setTextColor(0xffc8c8c8);
		}else{
			vDeletedTips.setVisibility(View.GONE);
			tvName.setTextColor(Color.DKGRAY);
		}

		return view;
	}

	public void pushPendingData() {
		if (pendingPushData == null) {
			return;
		}

		// Pushes with start position 0 and an empty media id, not the stored startPosition and
		// mediaId, and shows the toast only when pushOnline returns true.
		if (PushUtil.getInstance(context).pushOnline("", pendingPushData.getTitle(), 0L, pendingPushData.getUrl(), "",
				pendingPushData.getExtra(),"")) {
			ToastUtil.showPushToast(context);
		}
	}
}
