package com.obbetia.skyclientcenter.lockscreen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The clock and date texts of the lock screen. */
class MyDateUtil {

	/** 24-hour time, e.g. "09:05". */
	static String formatTime(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
	}

	/** Month, day and weekday, e.g. "12月15日 星期二". */
	static String formatDate(Date date) {
		return new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(date);
	}
}
