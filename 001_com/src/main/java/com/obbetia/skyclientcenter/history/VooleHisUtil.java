/*
 * Recognises Voole addresses and acts on them, either opening the Voole detail screen or pushing
 * the video to the connected device. isVooleUrl gates every entry point. The two query-based paths
 * then split the address with parseQueryParams to get skyrsid and cost. pushVooleHistory reads the
 * current device's type and IP from the shared device controller and its MAC from MonitorCache,
 * then hands them to GetVooleDetailDataTask. That task fetches the media details in the background
 * and builds the push on the UI thread.
 */
package com.obbetia.skyclientcenter.history;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.http.MediaPalyHttp;
import com.obbetia.skyclientcenter.base.http.bean.MediaPalyInfoBean;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.voole.activity.VooleMediaDetailActivity;
import com.obbetia.skyclientcenter.voole.util.VooleDetailUtil;

import java.util.HashMap;

public class VooleHisUtil {

	public static boolean isVooleUrl(Context context, String url) {
		boolean ret = true;
		if (url.startsWith("{")) {
			ret = true;
		} else {
			Uri u = Uri.parse(url);
			try {
				if (u.getHost().equals("coocaa.voole")) {
					ret = true;
				} else if (u.getHost().contains("voole.com")) {
					ret = true;
				} else {
					ret = false;
				}
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * The context is cast to Activity, so callers must pass one. The URL only decides whether to
	 * launch; s is passed as the detail id, with 1 as the last launch argument.
	 */
	public static boolean openVooleDetail(Context context, String url, String s) {
		boolean ret = true;
		ret = isVooleUrl(context, url);
		if (ret) {
			VooleMediaDetailActivity.launch((Activity) context, s, "", 1);
		}
		return ret;
	}

	public static boolean openVooleDetailByParams(Context context, String url) {
		boolean ret = true;
		// A Voole address without a query has no skyrsid or cost, and is not opened here.
		ret = isVooleUrl(context, url) && url.contains("?");
		if (ret) {
			// For an address ending in ?skyrsid=12&cost=1, this launches detail 12 with cost 1,
			// parsed as an int.
			HashMap<String, String> params = parseQueryParams(url);
			VooleMediaDetailActivity.launch((Activity) context,
					params.get("skyrsid"), "", Integer.parseInt(params.get("cost")));
		}
		return ret;
	}

	/**
	 * Returns true as soon as the fetch task has been started, not when the push succeeds, because
	 * the outcome is only reported later by the task. A null data, a non-Voole address or one
	 * without '?' returns false and starts nothing.
	 */
	public static boolean pushVooleHistory(Context context, HistoryData data,
			SKYMediaManager mediaManager) {
		if (data != null) DebugLog.log(data.getUrl());
		boolean ret = true;
		if (data != null && isVooleUrl(context, data.getUrl()) && data.getUrl().contains("?")) {
			// Device type, IP and MAC are read on the calling thread and stored in the task before
			// it runs.
			int type = SKYDeviceType.getDeviceType(SKYDeviceController
					.sharedDevicesController().getCurrentDevice());
			// The voole address carries the source id and the cost, as in openVooleDetailByParams.
			HashMap<String, String> urlParams = parseQueryParams(data.getUrl());
			String sourceId = urlParams.get("skyrsid");
			String macAddress = (String) MonitorCache.getINSTANCE().get(
					"KEY_DEVICE_MAC");
			GetVooleDetailDataTask task = new GetVooleDetailDataTask(
					SKYDeviceController.sharedDevicesController()
							.getDeviceIp(), macAddress, sourceId, context,
					Integer.parseInt(urlParams.get("cost")), type);
			task.execute();
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Takes the text between the first '?' and any second '?', then splits each '&'-separated pair
	 * on '='. For a?skyrsid=12&cost=1&x= the map is {skyrsid=12, cost=1}: x= splits to one element
	 * and is dropped, and a value holding '=' keeps only the part before it.
	 */
	private static HashMap<String, String> parseQueryParams(String url) {
		String query = url.split("\\?")[1];
		HashMap<String, String> map = new HashMap<String, String>();
		for (String param : query.split("&")) {
			String[] kv = param.split("=");
			if (kv.length > 1) map.put(kv[0], kv[1]);
		}
		return map;
	}

	/**
	 * Holds everything the fetch needs as fields, because execute passes no arguments.
	 * doInBackground runs off the UI thread and onPostExecute runs on it.
	 */
	static class GetVooleDetailDataTask extends
			AsyncTask<Void, Void, MediaPalyInfoBean> {

		private int type;
		private String ip;
		private String mac;
		private String skyrsId;
		private Context context;
		private int cost;

		public GetVooleDetailDataTask(String ip, String mac, String skyrsId,
				Context context, int cost, int type) {
			super();
			this.context = context;
			this.ip = ip;
			this.mac = mac;
			this.skyrsId = skyrsId;
			this.cost = cost;
			this.type = type;
		}

		@Override
		protected MediaPalyInfoBean doInBackground(Void... params) {
			DebugLog.log("ip:" + ip + " mac:" + mac + " sId:" + skyrsId);
			return MediaPalyHttp.getMediaPalyInfo(ip, mac, skyrsId);
		}

		@Override
		protected void onPostExecute(MediaPalyInfoBean mediaPalyInfoBean) {
			// A null result only shows a failure toast on the application context; nothing is
			// pushed.
			if (mediaPalyInfoBean == null) {
				ToastUtil.show(DSPAplication.getInstance().getApplicationContext(),
						"推送失败");
			} else {
				SKYMediaManager mm = new SKYMediaManager();
				String preUrl = VooleDetailUtil.extractPreviewValue(mediaPalyInfoBean
						.getUrl());
				String url = mediaPalyInfoBean.getUrl();
				String name = mediaPalyInfoBean.getTitle();
				// Pay type is 0 only when the price string is exactly "0", and 1 otherwise; it
				// feeds the encoded URL built for types 1 to 3.
				int payType = 1;
				if (mediaPalyInfoBean.getPrices().getPrice().equals("0"))
					payType = 0;
				String segment = mediaPalyInfoBean.getSegment();
				String category_id = mediaPalyInfoBean.getCategory_id();

				// types 1-3 get an encoded push url, type 4 gets the raw url
				switch (type) {
				case 1:
				case 2:
				case 3:
					String encodeurl = VooleDetailUtil.buildVideoUrl(
							mediaPalyInfoBean.getId(), "video", payType,
							segment, category_id, preUrl, false);
					DebugLog.log("voole push url:" + encodeurl);
					mm.pushVoole(SKYMediaManager.MEDIA_TYPE.MEDIA_TYPE_VIDEO,
							SkyUserDomain.getInstance(context).openId,
							encodeurl, "null", name, skyrsId, "", cost,
							"voole", "0");
					break;
				case 4:
					DebugLog.log("voole preUrl:" + preUrl);
					DebugLog.log("voole url:" + url);
					mm.pushVoole(SKYMediaManager.MEDIA_TYPE.MEDIA_TYPE_VIDEO,
							SkyUserDomain.getInstance(context).openId, url,
							"null", name, skyrsId, "", cost, "voole", "0");
					break;
				// Any other device type pushes nothing; only the type is logged.
				default:
					break;
				}
				DebugLog.log("type: "+type);
			}
		}

	}

}
