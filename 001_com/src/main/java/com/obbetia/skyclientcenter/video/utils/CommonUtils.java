/*
 * Static helpers used across the app. Three of them read settings from one shared-preferences
 * file, and the others query system services for screen size, memory class, foreground state and
 * SDK level, or start activities with a fixed slide animation. None of them keeps state between
 * calls.
 */
package com.obbetia.skyclientcenter.video.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obbetia.skyclientcenter.R;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

	/**
	 * Defaults to true when the key has never been saved. A null context gives false.
	 */
	public static boolean isDlnaAutoOpen(Context context) {
		boolean res = false;
		if (context != null) {
			SharedPreferences data = context.getSharedPreferences("com.obbetia.skyvideo_preferences", Context.MODE_PRIVATE);
			res = data.getBoolean("DLNA_AUTO_OPEN", true);
		}
		return res;
	}

	/**
	 * Unlike the other preference readers, this one has no null check, so a null context throws.
	 * The default is 1.
	 */
	public static int getDecodeType(Context context) {
		SharedPreferences data = context.getSharedPreferences("com.obbetia.skyvideo_preferences", Context.MODE_PRIVATE);
		return data.getInt("decode_type", 1);
	}

	public static boolean isTraceable(Context context) {
		boolean res = false;
		if (context != null) {
			SharedPreferences data = context
					.getSharedPreferences("com.obbetia.skyvideo_preferences",
							Context.MODE_PRIVATE);
			res = data.getBoolean("istraceable", true);
		}
		return res;
	}

	public static boolean isEmpty(Collection c) {
		return c == null || c.size() == 0;
	}

	/**
	 * Example: 3,725,000 ms gives 3725 s, then hour 1, minute (3725-3600)/60 = 2, second 5, so the
	 * result is "01:02:05". Hours above 99 just print more digits.
	 */
	public static String formatDuration(int milliSeconds) {
		int totalSeconds = milliSeconds / 1000;
		int hour = totalSeconds / 3600;
		int minute = (totalSeconds - hour * 3600) / 60;
		int second = (totalSeconds - hour * 3600 - minute * 60);

		return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * Index 0 holds the width and index 1 the height, both in pixels for the default display.
	 */
	public static int[] getScreenSize(Context context) {
		int res[] = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		res[0] = dm.widthPixels;
		res[1] = dm.heightPixels;
		return res;
	}

	/**
	 * Despite the name, the result is in bytes: a third of the memory class (integer division)
	 * times 1024². For example, a memory class of 64 gives 21 × 1,048,576 = 22,020,096.
	 */
	public static int getMemoryClassMb(Context c) {
		ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = manager.getMemoryClass();
		return memoryClass / 3 * 1024 * 1024;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static void startActivityWithAnim(Activity act, Intent intent) {
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
	}
	
	public static void startActivityForResultWithAnim(Activity act, Intent intent, int requestCode) {
		act.startActivityForResult(intent, requestCode);
		act.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
	}
	
	/**
	 * Returns true when the first process whose name starts with the app package is neither
	 * visible nor foreground, or when the keyguard restricts input. If no process matches or the
	 * list is null, it returns false.
	 */
	public static boolean isAppInForeground(Context context) {
		boolean ret = false;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (mActivityManager != null) {
			List<RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
			if (procInfos != null) {
				for (RunningAppProcessInfo appProcess : procInfos) {
					if (appProcess.processName.startsWith("com.obbetia.skyclientcenter")) {
						boolean isBackground = (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE && appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
						boolean isLockedState = mKeyguardManager
								.inKeyguardRestrictedInputMode();
						if (isBackground || isLockedState)
							ret = true;
						else
							ret = false;
						// Only the first matching process decides the result, so later processes
						// of the app are ignored.
						break;
					}
				}
			}
		}
		return ret;
	}
}
