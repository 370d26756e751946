/*
 * Static helpers with no shared state: dp-to-pixel conversion, SDK and package version lookups,
 * and a chain of storage folders under external storage with /flash and app-private fallbacks.
 * They also keep a list of removed Wi-Fi SSIDs in the "SP" preferences file and format durations
 * clock-style. Missing folders are created with mkdir. Every directory getter except
 * getRotateImageFile returns its File whether or not that mkdir succeeded.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class UtilClass
{
    public static int dpToPx(Context context, float dp)
    {
        // Example: density 1.5 and 10 dp give 10 × 1.5 + 0.5 = 15.5, truncated to 15. Adding 0.5
        // before truncating rounds positive results to the nearest pixel.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int getAndroidSDKVersion()
    {
        return getSdkVersion();
    }

    /**
     * The channel the app was published through: the UMENG_CHANNEL meta-data of the manifest, or ""
     * when it has none.
     */
    public static String getChannel(Context ctx)
    {
        try
        {
            android.content.pm.ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    public static int getSdkVersion()
    {
        int sdkVersion = 0;
        try
        {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK_INT);
        }
        catch (NumberFormatException e)
        {
        }
        return sdkVersion;
    }

    /**
     * Returns null when there is no obbetia directory. mkdir's result is not checked, so callers
     * should test exists().
     */
    public static File getTempDir()
    {
        File temp = null;
        File ObbetiaDir = getObbetiaDir();
        if (ObbetiaDir != null && ObbetiaDir.exists())
        {
            temp = new File(ObbetiaDir, ".temp");
            if (!temp.exists())
            {
                temp.mkdir();
            }
        }
        return temp;
    }
    /**
     * Tries external storage, then /flash/obbetia when it is writable, then the app's files
     * directory. Each level is created as needed. Returns null only if the final .rotate directory
     * still does not exist.
     */
    public static File getRotateImageFile(Context context)
    {
        File checkDir = null;
        File ObbetiaDir = getObbetiaDir();
        if (ObbetiaDir != null && ObbetiaDir.exists())
        {
            checkDir = new File(ObbetiaDir, ".rotate");
            if (!checkDir.exists())
            {
                checkDir.mkdir();
            }
        }
        // Reached when external storage is missing or its .rotate folder could not be made.
        if(checkDir==null||!checkDir.exists()){
            // /flash/obbetia is used only when the canWriteFlash probe succeeds; otherwise the
            // app's private files directory is used, which needs no storage permission.
            if(canWriteFlash()){  
                checkDir = new File("/flash/obbetia");
                if (!checkDir.exists())
                {
                    checkDir.mkdir();
                }
                checkDir = new File(checkDir, ".rotate");
                if (!checkDir.exists())
                {
                    checkDir.mkdir();
                }
            }else{
                checkDir = new File(context.getFilesDir(), "obbetia");
                if (!checkDir.exists())
                {
                    checkDir.mkdir();
                }
                checkDir = new File(checkDir, ".rotate");
                if (!checkDir.exists())
                {
                    checkDir.mkdir();
                }
            }

        }
        return (checkDir!=null&&checkDir.exists())?new File(checkDir, "rotate.jpg"):null;
    }

    /**
     * Like getRotateImageFile but without the private-files fallback: returns null when external
     * storage is absent and /flash cannot be written.
     */
    public static File getAppDir(Context context)
    {
        File dir = null;
        File ObbetiaDir = getObbetiaDir();
        if (ObbetiaDir != null && ObbetiaDir.exists())
        {
            dir = new File(ObbetiaDir, "app");
            if (!dir.exists())
            {
                dir.mkdir();
            }
        }
        else if (canWriteFlash())
        {
            dir = new File("/flash/obbetia");
            if (!dir.exists())
            {
                dir.mkdir();
            }
            dir = new File(dir, "app");
            if (!dir.exists())
            {
                dir.mkdir();
            }
        }
        return dir;
    }

    /**
     * Probes /flash by creating and then deleting test.dat. It reports false when the file cannot
     * be created, including when test.dat already exists, since createNewFile then returns false.
     */
    private static boolean canWriteFlash()
    {
        boolean result = false;
        File fan = new File("/flash/test.dat");
        try
        {
            if (fan.createNewFile())
            {
                result = true;
                fan.delete();
            }
        }
        catch (IOException e)
        {
            result = false;
        }
        return result;
    }

    /**
     * Returns null only when the external storage root does not exist; otherwise it returns the
     * File for its obbetia folder, even if mkdir failed.
     */
    public static File getObbetiaDir()
    {
        File dir = null;
        if (Environment.getExternalStorageDirectory().exists())
        {
            dir = new File(Environment.getExternalStorageDirectory(), "obbetia");
            if (!dir.exists())
            {
                dir.mkdir();
            }
        }
        return dir;
    }

    /**
     * Installed versionCode, or -1 if the package lookup fails; UpdateCheck compares store codes
     * against this value.
     */
    public static int getVersionCode(Context ctx)
    {
        int versionCode = -1;
        try
        {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            // do nothing,versionCode is set to default value
        }
        return versionCode;
    }

    public static String getVersionName(Context ctx)
    {
        String versionName = "";
        try
        {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            // do nothing,versionName is set to default value
        }
        return versionName;
    }

    /**
     * Adds ssid to a ";"-joined list under key_wifi_remove, skipping names already present.
     * Example: starting empty, saving "Home" then "Office" gives "Home;Office"; saving "Home"
     * again changes nothing.
     */
    public static void saveWifiRemove(Context ctx, String ssid)
    {
        if (!isWifiRemoved(ctx, ssid))
        {
            // Mode 0 is MODE_PRIVATE; this list lives in the "SP" file, separate from
            // PreferencesUtil's file.
            SharedPreferences sp = ctx.getSharedPreferences ("SP", 0);
            String ssids = sp.getString ("key_wifi_remove", "");
            if (!TextUtils.isEmpty (ssids))
            {
                ssids += ";" + ssid;
            }
            else
            {
                ssids = ssid;
            }
            sp.edit ().putString ("key_wifi_remove", ssids).commit ();
        }
    }

    /**
     * Returns false for a null ssid or an empty list; otherwise true only on an exact,
     * case-sensitive match with one list entry.
     */
    public static boolean isWifiRemoved(Context ctx, String ssid)
    {
        boolean result = false;
        if (ssid != null)
        {
            SharedPreferences sp = ctx.getSharedPreferences ("SP", 0);
            String ssids = sp.getString ("key_wifi_remove", "");
            if (TextUtils.isEmpty (ssids))
            {
                return result;
            }
            else
            {
                String[] strs = ssids.split (";");
                for (int i = 0; i < strs.length; i++)
                {
                    if (ssid.equals (strs[i]))
                    {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same pattern as getTempDir for the tvpi folder; returns null when there is no obbetia
     * directory.
     */
    public static File getTvpiDir()
    {
        File dir = null;
        File ObbetiaDir = getObbetiaDir();
        if (ObbetiaDir != null && ObbetiaDir.exists())
        {
            dir = new File(ObbetiaDir, "tvpi");
            if (!dir.exists())
            {
                dir.mkdir();
            }
        }
        return dir;
    }

    /**
     * Returns the label the manifest gives the application, loaded through the PackageManager.
     */
    public static String getAppName(Context cxt)
    {
        PackageInfo pi = null;
        try
        {
            PackageManager pm = cxt.getPackageManager();
            pi = pm.getPackageInfo(cxt.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return pi.applicationInfo.loadLabel(cxt.getPackageManager()).toString();

    }

    /**
     * Splits the milliseconds into days, hours, minutes, seconds and milliseconds by repeated
     * division. Each part is padded to two digits, three for milliseconds, and the parts are
     * joined with colons.
     */
    public static String formatDuration(long _milliseconds, boolean _isShowHour, boolean _isShowMilli)
    {
        String str_result = "";
        long diff = _milliseconds;
        long divideUnit = 1000 * 60 * 60 * 24;
        long dtDays = diff / divideUnit;
        long dtHours = 0;
        long dtMinutes = 0;
        long dtSeconds = 0;
        long dtMilliSeconds = 0;

        // Each step subtracts all larger units from the full input, then divides by the next unit.
        // The divisor shrinks by 24, then 60, then 60, giving day, hour, minute and second.
        diff = _milliseconds - dtDays * divideUnit;
        divideUnit /= 24;
        dtHours = diff / divideUnit;

        diff = _milliseconds - dtDays * divideUnit * 24 - dtHours * divideUnit;
        divideUnit /= 60;
        dtMinutes = diff / divideUnit;

        diff = _milliseconds - dtDays * divideUnit * 24 * 60 - dtHours * divideUnit * 60 - dtMinutes * divideUnit;
        divideUnit /= 60;
        dtSeconds = diff / divideUnit;

        diff = _milliseconds - dtDays * divideUnit * 24 * 60 * 60 - dtHours * divideUnit * 60 * 60 - dtMinutes * divideUnit * 60 - dtSeconds * divideUnit;

        dtMilliSeconds = diff;

        String str_days = "";
        if (dtDays < 10)
        {
            str_days = "0" + dtDays;
        }
        else
        {
            str_days = dtDays + "";
        }

        String str_hours = "";
        if (dtHours < 10)
        {
            str_hours = "0" + dtHours;
        }
        else
        {
            str_hours = dtHours + "";
        }

        String str_minutes = "";
        if (dtMinutes < 10)
        {
            str_minutes = "0" + dtMinutes;
        }
        else
        {
            str_minutes = dtMinutes + "";
        }

        String str_seconds = "";
        if (dtSeconds < 10)
        {
            str_seconds = "0" + dtSeconds;
        }
        else
        {
            str_seconds = dtSeconds + "";
        }

        String str_milliseconds = "";
        // Milliseconds are padded to three digits: 7 becomes "007" and 45 becomes "045".
        if (dtMilliSeconds < 100)
        {
            str_milliseconds = (dtMilliSeconds < 10 ? "00" : "0") + dtMilliSeconds;
        }
        else
        {
            str_milliseconds = dtMilliSeconds + "";
        }

        {
            String str_hours_left = "";
            str_result = "";
            // With _isShowHour the day count leads as "dd:", and the hours field is always
            // present.
            if (_isShowHour)
            {
                str_hours_left = "" + str_days + ":";
            }

            String str_milliseconds_display = "";
            if (_isShowMilli)
            {
                str_milliseconds_display = "." + str_milliseconds;
            }

            // Without _isShowHour, days are not shown and hours are left out when zero. Example:
            // 3,723,045 ms is 0 d, 1 h, 2 min, 3 s and 45 ms, giving "01:02:03", or "01:02:03.045"
            // with _isShowMilli. 90,000,000 ms is 1 d 1 h and shows as "01:00:00".
            if (!_isShowHour)
            {
                if (str_hours.equals("00"))
                {
                    str_result = str_minutes + ":" + str_seconds + str_milliseconds_display;
                }
                else
                {
                    str_result = str_hours + ":" + str_minutes + ":" + str_seconds + str_milliseconds_display;
                }
            }
            else
            {
                // The same 3,723,045 ms with _isShowHour and _isShowMilli gives "00:01:02:03.045".
                str_result = str_hours_left + str_hours + ":" + str_minutes + ":" + str_seconds + str_milliseconds_display;
            }
        }

        return str_result;
    }
    /**
     * Plain key/value pair with public fields and no behaviour.
     */
    public static class Config
    {
        public String key;
        public String value;
    }
}
