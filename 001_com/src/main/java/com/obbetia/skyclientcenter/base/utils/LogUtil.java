/*
 * Static wrappers over android.util.Log that share one static debugMode flag. The debug-level
 * aliases write only while the flag is true, while the info, warn and error variants always write.
 * Each one-argument overload passes TAG to its two-argument twin.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger. Debug output is written only in debug mode (the "IS_DEBUG_MODE" flag in the
 * "SP" preferences, which the settings and about screens toggle); info, warnings and errors
 * always.
 */
public class LogUtil {

	public static final String TAG = "SkyClientCenter";
	public static final boolean DEBUG = false;
	/**
	 * Starts false on each process start, so debug output stays off until setDebugMode, setDebug
	 * or toggleDebugMode sets it; being public, any class can also change it directly.
	 */
	public static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Same effect as setDebugMode.
	 */
	public static void setDebug(boolean debug) {
		debugMode = debug;
	}

	/** Flips debug mode, stores it and returns the new state. */
	public static boolean toggleDebugMode(Context context) {
		// The in-memory flag flips first, so logging changes at once, then it is stored; nothing
		// here reads IS_DEBUG_MODE back, so the stored value takes effect at start only through a
		// separate read and a setDebugMode call.
		debugMode = !debugMode;
		// commit writes synchronously. For example, starting from false, one call stores and
		// returns true, and a second call stores and returns false.
		context.getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putBoolean("IS_DEBUG_MODE", debugMode).commit();
		return debugMode;
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		if (debugMode) {
			// String.valueOf turns a null message into the text null, so Log never receives a null
			// message.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	/**
	 * Info level ignores debugMode, as do info, warn, error and e below.
	 */
	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void print(String msg) {
		print(TAG, msg);
	}

	public static void print(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debugLog(String msg) {
		debugLog(TAG, msg);
	}

	public static void debugLog(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String msg) {
		error(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void warn(String msg) {
		warn(TAG, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void logDefault(String msg) {
		logDefault(TAG, msg);
	}

	public static void logDefault(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printMessage(String msg) {
		printMessage(TAG, msg);
	}

	public static void printMessage(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
