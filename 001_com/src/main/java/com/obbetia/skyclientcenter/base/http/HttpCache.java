/*
 * Reads and writes JSON strings in shared preferences under a key, through PreferencesUtil and the
 * application instance.
 */
package com.obbetia.skyclientcenter.base.http;

import android.text.TextUtils;

import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;

public class HttpCache {

	public static final String APP_CACHE_SORT = "APP_CACHE_SORT";
	public static final String APP_CACHE_SORT_LIST = "APP_CACHE_SORT_LIST";

	public static String getString(String key) {
		// A null or empty key returns "" without reading the preferences.
		return TextUtils.isEmpty(key) ? "" : PreferencesUtil.getInstance(DSPAplication.getInstance()).getString(key);
	}

	public static void setString(String key, String json) {
		// Null or empty keys are ignored silently, so nothing is stored.
		if (!TextUtils.isEmpty(key)) {
			PreferencesUtil.getInstance(DSPAplication.getInstance()).putString(key, json);
		}
	}
}
