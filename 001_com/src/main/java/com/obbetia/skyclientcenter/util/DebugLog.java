/*
 * Static helpers over android.util.Log, all under one fixed tag. debug and d go through log, which
 * checks LogUtil.debugMode; e goes through error. info, warn and error write whatever the flag
 * says.
 */
package com.obbetia.skyclientcenter.util;

import android.util.Log;

import com.obbetia.skyclientcenter.base.utils.LogUtil;

/**
 * Short log calls under one tag; debug-level lines only in debug mode (see LogUtil).
 */
public class DebugLog {

	private static final String TAG = "DebugLog";

	public static void log(String msg) {
		if (LogUtil.debugMode) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void debug(String msg) {
		log(msg);
	}

	public static void d(String msg) {
		log(msg);
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		error(msg);
	}
}
