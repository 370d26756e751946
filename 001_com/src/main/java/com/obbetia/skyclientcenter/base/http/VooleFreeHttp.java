package com.obbetia.skyclientcenter.base.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.base.http.bean.ResponseBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Voole seven-day free trial: query its state for a Voole uid, and open it for a device.
 * Both return null when the request fails or the reply does not parse.
 */
public class VooleFreeHttp {

	public static ResultBean query(String uid) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", uid);
		return parse(BaseHttp.get(Urls.URL_QUERY, params));
	}

	/** sign is built by the caller over mac, time and uid. */
	public static ResultBean open(String mac, String uid, String time, String sign) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("mac", mac);
		params.put("uid", uid);
		params.put("time", time);
		params.put("sign", sign);
		return parse(BaseHttp.get(Urls.URL_OPEN, params));
	}

	private static ResultBean parse(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			ResultBean bean = JSON.parseObject(result, ResultBean.class);
			// callers read getData().getStatus() once success is true
			if (bean != null && bean.getData() == null) {
				bean.setData(new Data());
			}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static class ResultBean extends ResponseBean {
		private Data data;

		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}
	}

	public static class Data {
		/** "1": the trial is open. */
		private String status = "";

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status == null ? "" : status;
		}
	}
}
