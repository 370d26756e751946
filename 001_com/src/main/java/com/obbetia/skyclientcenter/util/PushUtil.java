/*
 * Sends media to a connected device through the SKYDeviceController media manager. When no device
 * is connected, it opens ConnectActivity for result with request code 1001 and
 * PURPOSE_FOR_CONNECTING set to PURPOSE_TO_PUSH, so the user can connect first. Online pushes also
 * log analytics events and send the user's openId when logged in. Unless the position is -1, they
 * save a history record through a background ReseveTask. Local video, music and image pushes each
 * log a click tagged with their media type. One shared instance is kept, and each getInstance call
 * replaces its stored Context.
 */
package com.obbetia.skyclientcenter.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;

import java.util.concurrent.Executors;

public class PushUtil {
	private static PushUtil instance = null;

	/**
	 * Overwritten by every getInstance call; pushOnline and saveHistory use it, and it must be an
	 * Activity whenever pushOnline finds no connected device.
	 */
	private Context context;

	/**
	 * Creates the instance lazily on the first call and then rebinds it to the latest caller's
	 * context.
	 */
	public static PushUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PushUtil(context);
		}
		instance.context = context;
		return instance;
	}

	public PushUtil(Context context) {
		this.context = context;
	}

	/**
	 * Returns true when the media was sent and false when ConnectActivity was opened instead; a
	 * position of -1 skips the history entry.
	 */
	public boolean pushOnline(String mediaId, String title, long position,
			String sourceUrl, String channel, String imageUrl, String date) {
		boolean isPushed = true;
		SKYDeviceController mgr = SKYDeviceController.sharedDevicesController();
		SKYMediaManager mediaMgr = mgr.getMediaManager();
		if (mgr.isDeviceConnected()) {
			SkyUserDomain user = SkyUserDomain.getInstance(context);
			ClickAgent.onEventWithType(UMEventId.ranking_person_dynamic, "用户ID_"
					+ user.user_id);
			// Logged-in users send their openId with the push; others send an empty string in its
			// place.
			if (user.getIsLogin()) {
				mediaMgr.pushOnlineSource(mediaId, title, sourceUrl,
						user.openId, 0l, 0, imageUrl, date);
			} else {
				mediaMgr.pushOnlineSource(mediaId, title, sourceUrl, "", 0l, 0,
						imageUrl, date);
			}
			ClickAgent.clickBrowsePush(context, title);
			// history
			if (position != -1) {
				saveHistory(title, position, sourceUrl, channel);
			}

		} else {
			isPushed = false;
			Intent intent = new Intent(context, ConnectActivity.class);
			intent.putExtra("PURPOSE_FOR_CONNECTING",
					"PURPOSE_TO_PUSH");
			((Activity) context).startActivityForResult(intent,
					1001);

		}
		return isPushed;
	}

	/**
	 * Uses the context argument, not the stored field, for analytics and the connect screen; it
	 * must be an Activity when no device is connected.
	 */
	public void pushLocalVideo(Context context, String url, String title){
		if (SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
			SKYDeviceController.sharedDevicesController().getMediaManager()
					.pushVideo(url, title);
			ClickAgent.clickLocalResourcePush(context, ClickEnum.MediaEnum.Video.toString());
		} else {
			Intent intent = new Intent(context, ConnectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title",url);
			bundle.putString("url", url);
			intent.putExtras(bundle);
			intent.putExtra("PURPOSE_FOR_CONNECTING",
					"PURPOSE_TO_PUSH");
			((Activity) context).startActivityForResult(intent,
					1001);
		}
	}

	public void pushLocalMusic(String uri, String title, Context context) {
		if (SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
			SKYDeviceController.sharedDevicesController().getMediaManager()
					.pushMusic(uri, title);
			ClickAgent.clickLocalResourcePush(context, ClickEnum.MediaEnum.Music.toString());
		} else {
			Intent intent = new Intent(context, ConnectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title",uri);
			bundle.putString("url", uri);
			intent.putExtras(bundle);
			intent.putExtra("PURPOSE_FOR_CONNECTING",
					"PURPOSE_TO_PUSH");
			((Activity) context).startActivityForResult(intent,
					1001);
		}
	}

	/**
	 * Same as pushLocalMusic, but the connect result goes to the fragment's onActivityResult with
	 * request code 1001.
	 */
	public void pushMusicFromFragment(String uri, String title, Fragment fragment) {
		// Here the fragment's activity supplies the context, so the caller does not pass an
		// Activity.
		if (SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
			SKYDeviceController.sharedDevicesController().getMediaManager()
					.pushMusic(uri, title);
			ClickAgent.clickLocalResourcePush(fragment.getActivity(), ClickEnum.MediaEnum.Music.toString());
		} else {
			Intent intent = new Intent(fragment.getActivity(), ConnectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title",uri);
			bundle.putString("url", uri);
			intent.putExtras(bundle);
			intent.putExtra("PURPOSE_FOR_CONNECTING",
					"PURPOSE_TO_PUSH");
			fragment.startActivityForResult(intent,
					1001);
		}
	}

	/**
	 * Unlike the other local pushes, the media manager receives the uri together with a separate
	 * path.
	 */
	public void pushLocalImage(final String uri, String path, Context context) {
		if (SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
			SKYDeviceController.sharedDevicesController().getMediaManager()
					.pushImage(uri, path);
			ClickAgent.clickLocalResourcePush(context, ClickEnum.MediaEnum.Image.toString());
		} else {
			Intent intent = new Intent(context, ConnectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title",uri);
			bundle.putString("url", uri);
			intent.putExtras(bundle);
			intent.putExtra("PURPOSE_FOR_CONNECTING",
					"PURPOSE_TO_PUSH");
			((Activity) context).startActivityForResult(intent,
					1001);
		}
	}
	private void saveHistory(String title, long progress, String url,
			String channel) {
		ReseveTask reseveTask = new ReseveTask(context, title, progress, url,
				channel);
		// From Honeycomb on, execute runs tasks one after another on a shared executor, so each
		// save is given a fresh cached thread pool and starts at once.
		if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
			reseveTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
		else
			reseveTask.execute(url);
	}

	private class ReseveTask extends AsyncTask<String, Void, Boolean> {
		public ReseveTask(Context context, String title, long progress,
				String url, String channel) {
			this.context = context;
			this.title = title;
			this.position = progress;
			this.url = url;
			// An empty or null channel is recorded as the source "未知".
			this.source = TextUtils.isEmpty(channel) ? "未知" : channel;
		}

		protected Boolean querySaveHistory(String... args) {
			HistoryData historyData = new HistoryData();
			historyData.setTitle(title);
			historyData.setUrl(url);
			// The stored progress is always 0; the position passed to pushOnline ends up as the
			// record's timestamp.
			historyData.setProgress(0);
			historyData.setSource(source);
			historyData.setTimestamp(position);
			historyData.setViewDate(CommonUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
			SkyUserDomain user = SkyUserDomain.getInstance(context);
			// Only logged-in users get their openId written into the media id field.
			if (user.getIsLogin())
				historyData.setMediaId(user.openId);
			return HistoryUtil.insertHistory(context, historyData);

		}

		public Context context;
		public String url;
		public String title;
		public String source;
		public long position;

		@Override
		protected Boolean doInBackground(String... params) {
			// The work runs off the main thread, and its result comes from
			// HistoryUtil.insertHistory.
			return querySaveHistory(params);

		}

	}
}
