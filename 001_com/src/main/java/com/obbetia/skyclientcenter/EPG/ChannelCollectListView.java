/*
 * Shows the channels stored as collected in a CollectListView and keeps them current. The
 * constructor attaches the inner adapter, registers a receiver for the add and remove actions and
 * starts the first load. Each broadcast starts another load, which reads CollectUtil.getCollects
 * off the main thread and swaps the result into channels on the main thread. The owner must call
 * unregister to release the receiver.
 */
package com.obbetia.skyclientcenter.EPG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.provider.CollectUtil;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.webSDK.webservice.resource.EpgChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The collected channels on a list page. The rows that collect or remove a channel broadcast it,
 * and the list reloads from the store then.
 */
public class ChannelCollectListView {
	
	private Context context;
	private BroadcastReceiver receiver;
	private CollectListView listView;
	private LinearLayout loadingView;
	private ImageView loadingImage;
	/**
	 * Replaced as a whole by each load; the adapter reads this field on every call, so the notify
	 * must follow the assignment.
	 */
	private List<EpgChannel> channels = new ArrayList<EpgChannel>();
	private CollectAdapter adapter = new CollectAdapter();

	public ChannelCollectListView(Context context, View parent) {
		this.context = context;
		loadingView = (LinearLayout) parent.findViewById(R.id.loading);
		loadingImage = (ImageView) parent.findViewById(R.id.load_image);
		listView = (CollectListView) parent.findViewById(R.id.list);
		// Attached before the first load finishes, so the list starts empty with a count of zero.
		listView.setAdapter(adapter);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reloadChannels();
			}
		};
		IntentFilter filter = new IntentFilter(StringUtils.collectAddAction);
		filter.addAction(StringUtils.collectRemoveAction);
		context.registerReceiver(receiver, filter);
		reloadChannels();
	}

	/**
	 * With no channel collected the page shows its prompt instead of the list.
	 */
	public void reloadChannels(){
		// Each call uses a new cached thread pool, so overlapping loads can finish in any order,
		// and the last one to post its result wins.
		new AsyncTask<Void, Void, List<EpgChannel>>() {
			@Override
			protected List<EpgChannel> doInBackground(Void... params) {
				return CollectUtil.getCollects(context);
			}

			@Override
			protected void onPostExecute(List<EpgChannel> result) {
				channels = result;
				adapter.notifyDataSetChanged();
				loadingView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
				// The prompt image is set on every load but is seen only while the loading view is
				// visible.
				loadingImage.setImageResource(R.drawable.prompt_collect);
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	public void unregister(){
		// Pairs with the registration in the constructor; Android throws IllegalArgumentException
		// if the receiver is no longer registered.
		context.unregisterReceiver(receiver);
	}

	private class CollectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The show-right listener does not depend on the position, so it is attached once per
			// inflated row, while bindCollect below runs on every bind to refill recycled rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
				((CollectView) convertView.findViewById(R.id.chanel_view)).setOnShowRightListener(new CollectView.OnShowRightListerner() {
					@Override
					public void onRightShow(CollectView view) {
						listView.setActiveView(view);
					}
				});
			}
			((CollectView) convertView.findViewById(R.id.chanel_view)).bindCollect(channels.get(position), position);
			return convertView;
		}
	}

}
