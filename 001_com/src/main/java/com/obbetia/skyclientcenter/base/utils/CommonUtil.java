/*
 * Collects stateless helpers used across the app. They read the Wi-Fi IPv4 address, format byte
 * sizes, durations and dates as text, and build SpannableStrings whose characters are drawn as
 * digit and colon images. Others convert dp to pixels, read screen and window metrics, name a
 * video source from its URL or path, and build pressed-state color drawables. The spannable
 * builders share digitSpan and colonSpan to map each character to a drawable. The source-name
 * methods share resolveSourceName and getUrlHost.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Window;

import com.obbetia.skyclientcenter.R;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtil {
    public static InetAddress getLocalIpAddress(Context context) {
        InetAddress inetAddress = null;
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            try {
                String ipStr = String.format(Locale.US, "%d.%d.%d.%d",
                        (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
                inetAddress = InetAddress.getByName(ipStr);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                inetAddress = null;
            }
        }
        return inetAddress;
    }

    public static String formatFileSize(long size) {
        int i = 0;

        long temp = size;

        // i counts how many times the size can be divided by 1024 and stay above zero, which picks
        // the unit. For 1536, temp becomes 1 and then 0, so i is 1 and the result is 1.50K. A zero
        // or negative size keeps i at 0 and gets the Byte suffix.
        while (true) {
            temp /= 1024;

            if (temp > 0) {
                i++;
            } else {
                break;
            }
        }

        double value = size / Math.pow(1024, i);
        String s = new DecimalFormat("0.00").format(value);

        switch (i) {
        case 0:
            s += "Byte";
            break;
        case 1:
            s += "K";
            break;
        case 2:
            s += "M";
            break;
        case 3:
            s += "G";
            break;
        default:
            s += "Byte";
            break;
        }

        return s;
    }

    public static String formatDuration(long duration, boolean hasHour,
            boolean hasMils) {
        // The local names are offset from their values: sec holds 60000 (ms per minute), min holds
        // 3600000 (ms per hour) and hour holds 86400000 (ms per day). As a result, day, rhour,
        // rmin, rsec and rmils end up as days, hours, minutes, seconds and milliseconds.
        long millis = 1000;
        long sec = millis * 60;
        long min = sec * 60;
        long hour = min * 24;

        long day = duration / hour;
        long rhour = (duration - day * hour) / min;
        long rmin = (duration - day * hour - rhour * min) / sec;
        long rsec = (duration - day * hour - (rhour * min) - (rmin * sec))
                / (millis);

        long rmils = (duration - day * hour - (rhour * min) - (rmin * sec) - (rsec * millis));

        String dayStr = ((day < 10) ? ("0" + day) : ("" + day));
        String hourStr = ((rhour < 10) ? ("0" + rhour) : ("" + rhour));
        String minStr = ((rmin < 10) ? ("0" + rmin) : ("" + rmin));
        String secStr = ((rsec < 10) ? ("0" + rsec) : ("" + rsec));
        // Milliseconds are padded to three digits, so 45 becomes "045" and 5 becomes "005".
        String milsStr = ((rmils < 10) ? ("00" + rmils) : (rmils < 100) ? ("0" + rmils) : ("" + rmils));
        String dayHourStr = (hasHour) ? (dayStr + ":") : ("");
        String secMilsStr = (hasMils) ? ("." + milsStr) : ("");
        String ret = null;
        // For 3725045 ms the fields are 0 days, 1 hour, 2 minutes, 5 seconds and 45 millis.
        // Without hasHour this gives 01:02:05, since the hour is not 00; under an hour the hour
        // field is dropped, as in 02:05. With hasHour it gives 00:01:02:05, because hasHour adds
        // the days field, and hasMils appends .045.
        if (!hasHour)
            if (hourStr.equals("00"))
                ret = minStr + ":" + secStr + secMilsStr;
            else
                ret = hourStr + ":" + minStr + ":" + secStr + secMilsStr;
        else
            ret = dayHourStr + hourStr + ":" + minStr + ":" + secStr
                    + secMilsStr;

        return ret;
    }
    
	/**
	 * Hours are not wrapped at 24, and %02d only sets a minimum width, so 3725045 gives 01:02:05
	 * and 100 hours gives 100:00:00.
	 */
	public static String formatMillisHms(final int millis) {
		int hour = millis / (60 * 60 * 1000);
		int min = (millis % (60 * 60 * 1000)) / (60 * 1000);
		int sec = (millis % (60 * 1000)) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
	}

	/**
	 * The argument is taken as milliseconds and divided by 1000 before splitting; for non-negative
	 * input, the manual padding below produces the same text as formatMillisHms.
	 */
	public static String formatSecondsHms(final int millis) {
		int hour = millis / 1000 / 3600;
		int min = (millis / 1000 % 3600) / 60;
		int sec = (millis / 1000) % 60;
		String hourStr = String.valueOf(hour);
		String miniStr = String.valueOf(min);
		String secStr = String.valueOf(sec);

		if (hour < 10) {
			hourStr = "0" + hour;
		}
		if (min < 10) {
			miniStr = "0" + min;
		}
		if (sec < 10) {
			secStr = "0" + sec;
		}
		return hourStr + ":" + miniStr + ":" + secStr;
	}
	
    public static SpannableString buildTimeSpannable(Context context, int millis) {
        // Each of the eight placeholder characters is covered by an ImageSpan, so the text renders
        // as images; 3725045 ms gives spans for 0, 1, colon, 0, 2, colon, 0, 5. The two hour slots
        // only fit hours below 100.
        SpannableString spannable = new SpannableString("00:00:00");
        int hour = millis / 1000 / 3600;
        int min = (millis / 1000 % 3600) / 60;
        int sec = (millis / 1000) % 60;
        
        int hourBit_1 = hour / 10;
        int hourBit_0 = hour % 10; 
        int minBit_1 = min / 10;
        int minBit_0 = min % 10;
        int secBit_1 = sec / 10;
        int secBit_0 = sec % 10;
        
        spannable.setSpan(digitSpan(context, hourBit_1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(digitSpan(context, hourBit_0), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(colonSpan(context), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        spannable.setSpan(digitSpan(context, minBit_1), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(digitSpan(context, minBit_0), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(colonSpan(context), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        spannable.setSpan(digitSpan(context, secBit_1), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(digitSpan(context, secBit_0), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        return spannable;
    }

    public static SpannableString buildNumberSpannable(Context context, int number) {
        SpannableString spannable = null;
        // Negative numbers skip this block and return null; zero still yields a single 0
        // placeholder.
        if (number >= 0) {
            int bit = 0;
            // digits are collected from the lowest to the highest
            List<Integer> nums = new ArrayList<Integer>();
            StringBuffer buffer = new StringBuffer();
            while (number >= 10) {
                bit = number % 10;
                nums.add(bit);
                number = number / 10;
                buffer.append("0");
            }
            nums.add(number);
            buffer.append("0");
            
            int length = nums.size();
            spannable  = new SpannableString(buffer.toString());
            
            int i = 0;
            int n = 0;
            int pos = 0;
            // For 305, nums holds 5, 0, 3 and the text is 000; walking nums backwards puts the
            // spans 3, 0, 5 from left to right.
            for (i = length - 1; i >= 0; i--) {
                n = nums.get(i);
                spannable.setSpan(digitSpan(context, n), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pos++;
            }
        }
        
        return spannable;
    }
    
    private static ImageSpan colonSpan(Context context) {
        return new ImageSpan(context, R.drawable.number_colon);
    }
    
    /**
     * Maps 0 through 9 to its digit drawable; any other value returns null instead of a span.
     */
    private static ImageSpan digitSpan(Context context, int digit) {
        int resId = -1;
        switch (digit) {
        case 0:
            resId = R.drawable.number_0;
            break;
        case 1:
            resId = R.drawable.number_1;
            break;
        case 2:
            resId = R.drawable.number_2;
            break;
        case 3:
            resId = R.drawable.number_3;
            break;
        case 4:
            resId = R.drawable.number_4;
            break;
        case 5:
            resId = R.drawable.number_5;
            break;
        case 6:
            resId = R.drawable.number_6;
            break;
        case 7:
            resId = R.drawable.number_7;
            break;
        case 8:
            resId = R.drawable.number_8;
            break;
        case 9:
            resId = R.drawable.number_9;
            break;
        }
        if (resId == -1)
            return null;
        return new ImageSpan(context, resId);
    }
    
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dp * scale + 0.5f);
    }

    public static float dpToPxFloat(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same 0.5 is added but nothing truncates it, so the float is half a pixel above the
        // exact product.
        return dp * scale + 0.5f;
    }
    
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();

        dm = context.getResources().getDisplayMetrics();

        return dm.widthPixels;
    }
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
 
        dm = context.getResources().getDisplayMetrics();
 
        return dm.heightPixels;
    }
    
    public static int getStatusBarHeight(Window w) {
        Rect r = new Rect();
        w.getDecorView().getWindowVisibleDisplayFrame(r);
        // r.top is where the window's visible display frame starts, and it is returned as the
        // status bar height.
        return r.top;
    }
    
    public static String currentTimeString() {
        // The time fields are joined with hyphens (HH-mm-ss), not colons.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",
                Locale.getDefault());
        return sdf.format(new Date());
    }
    
    public static String formatNow(String format) {
        // A new SimpleDateFormat is built on each call, so callers on different threads never
        // share one formatter.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(new Date());
    }
    
    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }
    
    public static String formatTimestamp(Long timeMillis, String format) {
        // timeMillis is unboxed, so a null Long throws NullPointerException.
        return formatDate(new Date(timeMillis), format);
    }
	
	public static String getSourceName(Context context, String path) {
		String sourceName = null;
		// An empty or null path gives the rs_unknow string; otherwise the same string is passed to
		// resolveSourceName as its fallback.
		if (TextUtils.isEmpty(path)) {
			sourceName = context.getResources().getString(R.string.rs_unknow);
		} else {
			sourceName = resolveSourceName(context, path,
					context.getString(R.string.rs_unknow));
		}
		return sourceName;
	}
	
	public static String getSourceNameFromPath(Context context, String path) {
		String sourceName = null;
		if (TextUtils.isEmpty(path)) {
			sourceName = context.getResources().getString(R.string.rs_unknow);
		} else {
			// split puts the text before the first slash at index 0, so for /voole/a.mp4 index 1
			// is voole and the fixed label is returned; any other path yields the unknown string.
			String[] pathArray = path.split("/");
			
			if (pathArray.length >= 2 && pathArray[1].equals("voole")) {
				sourceName = "优朋";
			} else {
				sourceName = context.getResources().getString(R.string.rs_unknow);
			}
			
		}
		return sourceName;
	}

	public static String resolveSourceName(Context context, String url,
			String def) {
		// The checks are plain substring tests tried in order, and the first match wins, so a URL
		// that matches two entries takes the earlier entry's label. With no match, the name falls
		// back to the URL host.
		String ret = def;
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("youku.com")) {
				ret = context.getString(R.string.rs_youku);
			} else if (url.contains("tudou.com")) {
				ret = context.getString(R.string.rs_tudou);
			} else if (url.contains("qiyi.com")) {
				ret = context.getString(R.string.rs_iqiyi);
			} else if (url.contains("letv.com")) {
				ret = context.getString(R.string.rs_letv);
			} else if (url.contains("le.com")) { // 乐视网
				ret = context.getString(R.string.rs_letv);
			} else if (url.contains("sohu")) {
				ret = context.getString(R.string.rs_sohu);
			} else if (url.contains("qq.com")) {// '腾讯视频'
				ret = context.getString(R.string.rs_tencent);
			} else if (url.contains("cntv.con") || url.contains("cntv.cn")) {// CNTV
				ret = "CNTV";
			} else if (url.contains("cctv.com") || url.contains("cctv.cn")
					|| url.contains("http://tvos.vendor.example/website/live/share.php")) {// 央视网
				ret = "CNTV";
			} else if (url.contains("yinyuetai.com")) {// 音悦台
				ret = context.getResources().getString(R.string.rs_yinyuetai);
			} else if (url.contains("bilibili.com")) {// bilibili
				ret = "哔哩哔哩";
			} else if (url.contains("56.com")) {// 56视频
				ret = "56视频";
			} else if (url.contains("pps.tv")) {// PPS视频
				ret = "PPS";
			} else if (url.contains("http://tvos.vendor.example/website/specialTopic")
					|| url.contains("http://dg.tvos.vendor.example/Framework/tvos/index.php")) {// 专题
				ret = "专题";
			} else if (url.contains("coocaa.voole") || url.contains("voole.com")) {// 优朋
				ret = "优朋";
			} else if (url.contains("hunantv.com")) {// 芒果TV
				ret = "芒果TV";
			} else if (url.contains("mgtv.com")) {// 芒果TV 
				ret = "芒果TV";
			} else if (url.contains("ifeng.com")) {// 凤凰视频 
				ret = "凤凰视频";
			} else if (url.contains("huya.com")) {// 虎牙直播 
				ret = "虎牙直播";
			} else if (url.contains("zhanqi")) {// 战旗直播 
				ret = "战旗直播";
			} else if (url.contains("douyu")) {// 斗鱼直播 
				ret = "斗鱼直播";
			} else if (url.contains("acfun")) {// AcFun 
				ret = "AcFun";
			} else if (url.contains("meipai.com")) {//美拍
				ret = "美拍";
			}  else if (url.contains("pptv.com")) {//PPTV
				ret = "PPTV";
			} else {
				String hostTo = getUrlHost(url);
				if (hostTo != null) {
					if (hostTo.contains("www.")) {
						ret = hostTo.substring(hostTo.indexOf(".") + 1);
					} else {
						ret = hostTo;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 获得视频域名
	 */
	public static String getUrlHost(String url) {
		String hostTo = null;
		// A malformed URL is logged and yields null; otherwise the host comes back lower-cased.
		try {
			URL parse = new URL(url);
			hostTo = parse.getHost().toLowerCase();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return hostTo;
	}
	
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		// getPackageInfo throws NameNotFoundException for a package that is not installed; the
		// catch leaves packageInfo null, so the method returns false.
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	
    public static String getTopActivityClassName(Context context) {
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	// Reads the first entry of getRunningTasks(1) and returns the class name of that task's
    	// top activity.
    	ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
    	return topActivity.getClassName();
    }
    
    public static StateListDrawable createPressedColorDrawable(int color, int alpha) {
		StateListDrawable sld = new StateListDrawable();
		// The pressed-and-enabled set comes first because a StateListDrawable picks the first
		// matching entry; the empty set is the default for every other state.
		int[][] stateSet = {{android.R.attr.state_pressed, android.R.attr.state_enabled}, {} };

		// Only the RGB bytes of color are kept, and its own alpha is replaced. For 0x80FF0000 with
		// alpha 128, the pressed drawable is argb(128, 255, 0, 0) and the default is opaque
		// argb(255, 255, 0, 0).
		sld.addState(stateSet[0], new ColorDrawable(Color.argb(alpha, (color >> 16) & 0xFF,
				(color >> 8) & 0xFF, color & 0xFF)));
		sld.addState(stateSet[1], new ColorDrawable(Color.argb(255, (color >> 16) & 0xFF,
				(color >> 8) & 0xFF, color & 0xFF)));
		return sld;
	}
}
