/*
 * Parses and reformats date strings with SimpleDateFormat patterns, and turns a "yyyy-MM-dd
 * HH:mm:ss" time into a relative label. formatTimeAgo uses parseTimeMillis for the age, then
 * isSameYear and reformatDate for older times. Each helper prints and swallows parse errors and
 * falls back to a fixed result.
 */
package com.obbetia.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * 将时间转换为相对描述（刚刚、分钟前、小时前或日期）
	 */
	public static String formatTimeAgo(String time) {

		long value = parseTimeMillis(time, "yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Whole minutes elapsed; a future time gives a negative count and lands in the first
		// branch. For example, 125 minutes gives hou 2 and day 0, so the result is "2小时前".
		int min = (int) ((now - value) / 1000 / 60);

		int hou = min / 60;
		int day = hou / 24;
		int month = day / 30;
		int year = month / 12;

		if (min <= 0) {
			return "刚刚";
		} else if (hou <= 0) {
			return min + "分钟前";
		} else if (day <= 0) {
			return hou + "小时前";
		} else {
			// When neither helper can parse the string, isSameYear answers true and reformatDate
			// hands the input back, so it is returned as is.
			if (isSameYear(time, "yyyy-MM-dd HH:mm:ss")) {
				return reformatDate(time, "yyyy-MM-dd HH:mm:ss",
						"MM-dd HH:mm");
			} else {
				return reformatDate(time, "yyyy-MM-dd HH:mm:ss",
						"yy-MM-dd HH:mm");
			}
		}
	}

	// 字符串转换为时间戳
	public static long parseTimeMillis(String timeStr, String formatStr) {
		// Stays 0 when the string does not match the pattern.
		long millTime = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		try {
			millTime = Long.parseLong(""
					+ sdf.parse(timeStr).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millTime;
	}

	public static String reformatDate(String time, String pattern,
			String patter2) {
		SimpleDateFormat sdfSource, sdf;
		sdfSource = new SimpleDateFormat(pattern);
		sdf = new SimpleDateFormat(patter2);
		try {
			// On a parse failure the original string is returned.
			time = sdf.format(sdfSource.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	// 比较时间是否是同一年
	public static boolean isSameYear(String reference, String pattern) {
		// Defaults to true, so an unparseable reference counts as the current year.
		boolean isSameYear = true;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			Date time = format.parse(reference);
			Calendar calendarSource = Calendar.getInstance();
			calendarSource.setTime(time);
			int year = calendarSource.get(Calendar.YEAR);
			calendarSource.setTime(new Date());
			if (year != calendarSource.get(Calendar.YEAR)) {
				isSameYear = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isSameYear;
	}

	public static int compareDates(String begin, String end,String patterns)
	{
		// Gives 1, -1 or 0 when begin is after, before or equal to end; also 0 when either string
		// fails to parse.
		int flag=0;
		DateFormat df = new SimpleDateFormat(patterns);
		try
		{
			Date bdt = df.parse(begin);
			Date edt = df.parse(end);
		    if(bdt.getTime() > edt.getTime())
		    {
		    	flag=1;
		    }
		    else if(bdt.getTime() < edt.getTime())
		    {
		    	flag=-1;
		    }
		    else
		    {
		    	flag=0;
		    }
		}
		 catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return flag;
	}

}
