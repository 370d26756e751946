package com.obbetia.skyclientcenter.crop;

/**
 * Error log of the crop screens, under one tag.
 */
class Log {

	private static final String TAG = "crop";

	static void e(String msg, Throwable e) {
		android.util.Log.e(TAG, msg, e);
	}
}
