/*
 * Builds playback addresses and saves watch history for one video source. extractPreviewValue
 * pulls a preview value out of a JSON reply whose Base64 downUrl field holds &-separated
 * parameters. buildVideoUrl puts that value, with the other play arguments, into a fixed address.
 * saveHistory records a played video in the history store on a background AsyncTask, tagging it
 * with the user's openId when logged in.
 */
package com.obbetia.skyclientcenter.voole.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skysdk.Base64;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导入优朋的工具类
 */
public class VooleDetailUtil {
	
	/**
	 * 从Voole Api获取的数据中提取Preview=值
	 */
	public static String extractPreviewValue(String url){
		String previewValue = "";
		DebugLog.d(  "url:" + url);
		if (!TextUtils.isEmpty(url)) {
			try {
				JSONObject object = new JSONObject(url);
				String b64DownUrl = object.optString("downUrl");
				// The decoded bytes are turned into text with the platform default charset.
				byte[] decodeData = Base64.decode(b64DownUrl);
				String decodeString = new String(decodeData);
				String params[] = decodeString.split("&");
				for (String string : params) {
					// Any segment containing "Preview" matches, and a later match overwrites an
					// earlier one, so the last such segment wins.
					if (string.indexOf("Preview") != -1) {
						previewValue = string;
					}
				}
				if (!TextUtils.isEmpty(previewValue)) {
					// Only a single "key=value" pair is accepted; "a=1&Preview=30" yields "30",
					// while "Preview=" splits to one part and falls through to the empty result.
					if (previewValue.split("=").length == 2) {
						return previewValue.split("=")[1];
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached for empty input, bad JSON, no matching segment or a segment without exactly one
		// value.
		return "";
	}
	
	/**
	 * 构造优朋的URL地址
	 */
	public static String buildVideoUrl(String skyrsid, String type, int cost, String index,String mType,  String previewValue,boolean hasPreviewValue) {
		// Arguments are passed as type, skyrsid, cost, index, preview, mType to match the
		// placeholders, not in parameter order; preview is left out entirely when hasPreviewValue
		// is false.
		return hasPreviewValue ? String.format("http://coocaa.voole/?type=%s&skyrsid=%s&cost=%s&index=%s&preview=%s&mtype=%s", type, skyrsid, cost, index, previewValue,mType) :
		     String.format("http://coocaa.voole/?type=%s&skyrsid=%s&cost=%s&index=%s&mtype=%s", type, skyrsid, cost, index,mType);
	}
	
	/**
	 * Runs recordHistory off the main thread; the Boolean result is whatever the history insert
	 * reports.
	 */
	private static class ReseveTask extends AsyncTask<String, Integer, Boolean>{
		
		private Context context;
		
		public ReseveTask(Context context){
			this.context = context;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			return recordHistory(params);
		}

		/**
		 * params must be in the order video url, name, play time. Play time must be a decimal long,
		 * or parseLong throws NumberFormatException.
		 */
		protected Boolean recordHistory(String... params) {
		    HistoryData vodHistory = new HistoryData();
		    vodHistory.setUrl(params[0]);
		    vodHistory.setTitle(params[1]);
		    vodHistory.setSource("优朋");
		    vodHistory.setTimestamp(Long.parseLong(params[2]));
		    vodHistory.setViewDate(CommonUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
		    
		    SkyUserDomain userDomain = SkyUserDomain.getInstance(context);
		    if(userDomain.getIsLogin()){
		    	// Guests get no media id, so their entries are saved without one.
		    	vodHistory.setMediaId(userDomain.openId);
		    }
		    
		    return HistoryUtil.insertHistory(context, vodHistory);
		}
		
	}
	
	public static void saveHistory(Context context,String...params){
		ReseveTask task = new ReseveTask(context);
		// From Honeycomb on, plain execute runs tasks one at a time, so a fresh cached pool lets
		// the insert start without waiting behind other queued tasks.
		if(UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(Executors.newCachedThreadPool(), params);
		}else{
			task.execute(params);
		}
	}
	
}
