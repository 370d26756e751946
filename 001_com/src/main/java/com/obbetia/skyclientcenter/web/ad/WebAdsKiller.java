/*
 * Downloads per-site ad removal scripts, caches them in shared preferences, and injects the
 * matching scripts into a WebView page. Callers must first call getInstance with a context, then
 * init, which sends the stored update timestamp to the server. The response or error callback then
 * decides whether to keep the cached rule text or replace it with new text. In both callbacks the
 * rule text is handed to parseAdOwner, which fills targetList. After that, removeWebAd runs every
 * script of each owner whose name appears in the page URL.
 */
package com.obbetia.skyclientcenter.web.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAdsKiller implements TVPHttpResponseHandler {
	TVPHttp tvpHttp;
	/**
	 * Filled by parseAdOwner and read by removeWebAd; each entry holds an owner name, its scripts
	 * and its cookies.
	 */
	List<AdOwner> targetList = new ArrayList<AdOwner>();
	
	Map<String, AdDivListBean> map = new HashMap<String, AdDivListBean>();

	SharedPreferences mSp;
	public static WebAdsKiller mInstance = new WebAdsKiller();
	/**
	 * Timestamp sent with the request; a reply carrying this same value leaves the cached rule
	 * text untouched.
	 */
	String mLastUpdateTime = "";

	Context mContext;

	private WebAdsKiller() {
		tvpHttp = TVPHttp.create(this);
	}

	public static WebAdsKiller getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new WebAdsKiller();
		}
		// Each call replaces the stored context, so init reads preferences through whichever
		// context was passed last.
		mInstance.mContext = context;
		return mInstance;
	}

	public static void removeAdByJs(android.webkit.WebView webView, String js) {
		// The javascript: scheme makes loadUrl run the script inside the page already loaded
		// instead of navigating away.
		js = "javascript:" + js;
		webView.loadUrl(js);
		LogUtil.debug("dvlee", js);
	}
	
	public void init() {
		// mSp is assigned only here, so the HTTP callbacks rely on init having run before the
		// request was sent.
		mSp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);

		mLastUpdateTime = mSp.getString(
				"LAST_UPDATE_TIME_OF_REMOVE_AD_DATA", "");
		// On first run no time is stored, so an empty string is sent.
		TVPHttpParams params = new TVPHttpParams("lastUpdateTime",
				mLastUpdateTime);
		tvpHttp.sendWithParams(TVPUrls.WEB_REMOVE_AD, params);

	}
	
	public void removeWebAd(WebView webView, String url) {
		if (!TextUtils.isEmpty(url)) {
			LogUtil.debug("dvlee", "Begin to remove ad");
			// Matching is a plain substring test against the URL, so several owners can match one
			// page; each runs all of its scripts in list order.
			for (AdOwner owner : targetList) {
				if (url.contains(owner.getName())) {
					for (String script : owner.getJsList()) {
						removeAdByJs(webView, script);
					}
				}
			}
		}
	}

	private void parseAdOwner(String dataString) {
		if (TextUtils.isEmpty(dataString)) {
			// With no rule text, the timestamp is cleared so the next init sends an empty time.
			mSp.edit().remove("LAST_UPDATE_TIME_OF_REMOVE_AD_DATA")
					.commit();
			return;
		}
		try {
			JSONObject dataObject = new JSONObject(dataString);
			Iterator<String> keys = dataObject.keys();
			String key; 
			while(keys.hasNext()) {
				key = keys.next();
				// Each top-level key is an owner name, and its object must contain both jsCode and
				// cookies arrays, or a JSONException ends parsing.
				JSONObject owner = dataObject.getJSONObject(key);
				JSONArray jsCodeArray = owner.getJSONArray("jsCode");
				List<String> jsCodes = new ArrayList<String>();
				for (int j = 0; j < jsCodeArray.length(); j++) {
					jsCodes.add(jsCodeArray.getString(j));
				}
				JSONArray cookieArray = owner.getJSONArray("cookies");
				List<AdCookie> adCookies = new ArrayList<AdCookie>();
				for (int k = 0; k < cookieArray.length(); k++) {
					JSONObject cookie = cookieArray.getJSONObject(k);
					String name = cookie.getString("name");
					String value = cookie.getString("value");
					// For example, name "a" and value "1" become "a=1", stored with the cookie's
					// domain.
					String adCookieStr = name + "=" + value;
					String domain = cookie.getString("domain");
					AdCookie adCookie = new AdCookie(domain, adCookieStr);
					adCookies.add(adCookie);
				}
				AdOwner adOwner = new AdOwner();
				adOwner.setName(key);
				adOwner.setJsList(jsCodes);
				adOwner.setCookieList(adCookies);
				// Owners are appended as parsed, so those added before a later JSONException stay
				// in the list.
				targetList.add(adOwner);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed rule text clears both the cached text and its timestamp, so the next
			// request asks as if nothing were stored.
			mSp.edit().remove("LAST_UPDATE_REMOVE_AD_DATA").commit();
			mSp.edit().remove("LAST_UPDATE_TIME_OF_REMOVE_AD_DATA").commit();
		}
	}
	
	
	@Override
	public void onTVPHttpResponse(TVPUrls url, String response, Object extra) {
		if (TVPUrls.WEB_REMOVE_AD.equals(url)) {
			// Starts from the cached text so that unchanged or failed replies still rebuild
			// targetList from the cache below.
			String dataString = mSp.getString("LAST_UPDATE_REMOVE_AD_DATA", "");
			try {
				JSONObject repObject = new JSONObject(response);
				int result = repObject.getInt("result");
				if (result == 1) {
					if (!repObject.isNull("data")) {
						JSONObject dataObject = repObject.getJSONObject("data");
						String lastUpdateTime = dataObject.getString("lastUpdateTime");
						// A different timestamp means newer rules: the delAdvJs string of the
						// first element of values replaces the cache, and the timestamp is saved
						// with it.
						if (!mLastUpdateTime.equals(lastUpdateTime)) {
							JSONArray array = dataObject.getJSONArray("values");
							JSONObject valObj = array.getJSONObject(0);
							dataString = valObj.getString("delAdvJs");
							mSp.edit().putString("LAST_UPDATE_TIME_OF_REMOVE_AD_DATA", lastUpdateTime).commit();
							mSp.edit().putString("LAST_UPDATE_REMOVE_AD_DATA", dataString).commit();
						}
					} else {
						// A null data field clears the timestamp and returns early, so this path
						// never calls parseAdOwner.
						mSp.edit().remove("LAST_UPDATE_TIME_OF_REMOVE_AD_DATA").commit();
						return;
					}
				} else {
					// A result other than 1 clears the timestamp but still parses the cached text
					// below.
					mSp.edit().remove("LAST_UPDATE_TIME_OF_REMOVE_AD_DATA").commit();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				mSp.edit().remove("LAST_UPDATE_TIME_OF_REMOVE_AD_DATA").commit();
			}
			// Reached for result 1, for any other result and after a JSON error, but not for null
			// data.
			parseAdOwner(dataString);
		}
	}

	@Override
	public void onTVPHttpError(TVPUrls url, String errorNo, String errorInfo) {
		if (TVPUrls.WEB_REMOVE_AD.equals(url)) {
			// A failed request falls back to whatever rule text was cached earlier.
			String dataString = mSp.getString("LAST_UPDATE_REMOVE_AD_DATA", "");
			parseAdOwner(dataString);
		}
	}
}
