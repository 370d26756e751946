package com.obbetia.deservice.api.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/**
 * A message of the app-store channel: {"id":"<request id>","result":"<json text>"}. A request gets
 * a fresh id; the TV's answer carries the id of the request it answers. Requests built with
 * toAppMessage() carry their parameters as JSON text in "result".
 */
public class AppMessage {
	public String id;
	public String result;

	public AppMessage() {
		this.id = UUID.randomUUID().toString();
	}

	/** Reads id and result from the JSON text; text that is not JSON leaves both null. */
	public AppMessage(String json) {
		try {
			JSONObject o = JSON.parseObject(json);
			if (o != null) {
				this.id = o.getString("id");
				this.result = o.getString("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("result", result);
		return o.toJSONString();
	}

	public static class Objects {
		public static class AppInfo extends AppBean.AppInfo {
			public String extra = "";
		}

		public static class ApkInfo {
			public String path;
		}
	}

	public static class Params {
		public static class DownloadSkyAppParams {
			public String appid;
			public String extra;

			public AppMessage toAppMessage() {
				AppMessage message = new AppMessage();
				message.result = JSON.toJSONString(this);
				return message;
			}
		}

		public static class GetApkInfoParams {
			public String appid;
			public String extra;
		}

		public static class CommonAppParams {
			public String pkgname;

			public AppMessage toAppMessage() {
				AppMessage message = new AppMessage();
				message.result = JSON.toJSONString(this);
				return message;
			}
		}
	}

	public static class Result {
		/**
		 * status: 1 installed, 2 update, 4 ready, 8 downloading, 16 stopped, 32 finished,
		 * 64 deleted; progrss in percent.
		 */
		public static class GetAppStatusResult {
			public int status;
			public int progrss;
			public Objects.AppInfo appinfo;

			public boolean isInstalled() {
				return status == 1 || status == 2;
			}
		}

		public static class TvInfoResult {
			public int versionCode;
			public String versionName;
		}

		public static class DownloadSkyAppResult {
			public String appid;
		}
	}

	public static class Base64 {
		public static byte[] decode(String s) {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		}
	}
}
