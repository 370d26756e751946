/*
 * Fetches ad entries for a key with a blocking BaseHttp.get and parses the response's "result"
 * field into AdvBean objects that hold an image and a link.
 */
package com.obbetia.skyclientcenter.base.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvHttp {
	
	public static final String BANNER ="banner";
	
	public static final String SIDE ="side";

	public static final String HOME ="home";
	
	/**
	 * Returns null in three cases: an empty response, a missing or empty "result" field, or a
	 * parse error from either JSON library. The caller must check for null.
	 */
	public static List<AdvBean> getAdv(String key) {
		List<AdvHttp.AdvBean> list = null;

		String url = Urls.URL + "?_r=aggregation/Api/GetADInfo&_s=YOUR_SERVICE_KEY&key="
				+ key;
		String result = BaseHttp.get(url, null);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String str = object.optString("result");
				if (!TextUtils.isEmpty(str)) {
					list = JSON.parseArray(str,AdvBean.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (com.alibaba.fastjson.JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class AdvBean {
		private String img;
		private String url;

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
