/*
 * Maps the type strings a Device reports to numeric categories and to Chinese display labels.
 * getDeviceType(Device) passes device.getType() to the string overload, which checks it against
 * the type constants below. getChineseType picks a label; when SRTDEVersion.isNewVersion() is
 * false, it treats every type except skycast as androidTV.
 */
package com.obbetia.deservice.api.def;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTDEVersion;

public class SKYDeviceType {
    public static final String DONGLE = "skycast";
    public static final String Android_TV = "androidTV";
    public static final String Android_FREE_TV = "androidTVFree";
    public static final String DONGLE_TV = "skydgtv";
    public static final String LINUX_OLD_TV = "skytv";
    public static final String LINUX_TV = "linuxTV";
    public static final String THIRDPARTY_TV = "thirdPartTV";
    public static final String TVPI_TV = "TVPiTV";// 电视派TV版
    public static final String COOCAA_5_0 = "AndroidTVNew";

    public static final int DONGLE_TYPE = 1;
    public static final int LINUX_TYPE = 2;
    public static final int DONGLE_TV_TYPE = 3;
    public static final int ANDROID_TV_TYPE = 4;
    /**
     * Zero is also the fallback for null and unrecognised types.
     */
    public static final int TV_TYPE = 0;

    public static int getDeviceType(Device device) {
        if (device == null)
            return TV_TYPE;

        return getDeviceType(device.getType());
    }

    public static int getDeviceType(String deviceType) {
        if (deviceType == null)
            return TV_TYPE;

        // Only androidTV is matched ignoring case, so "ANDROIDTV" gives 4 but "LINUXTV" gives 0.
        // The Linux, old Linux and third-party strings all map to LINUX_TYPE.
        if (deviceType.equals("skycast"))
            return DONGLE_TYPE;
        else if ((deviceType.equals("skydgtv")))
            return DONGLE_TV_TYPE;
        else if ((deviceType.equalsIgnoreCase("androidTV")))
            return ANDROID_TV_TYPE;
        else if ((deviceType.equals(LINUX_TV)))
            return LINUX_TYPE;
        else if ((deviceType.equals(LINUX_OLD_TV)))
            return LINUX_TYPE;
        else if ((deviceType.equals(THIRDPARTY_TV)))
            return LINUX_TYPE;
        else if (deviceType.equals(TVPI_TV))
            return ANDROID_TV_TYPE;
        else if (deviceType.equals(COOCAA_5_0))
            return ANDROID_TV_TYPE;
        else
            return TV_TYPE;
    }

    public static String getChineseType(String deviceType){
        if(null == deviceType){
            return "设备有误";
        }
        // unknown types are returned unchanged
        String ret = deviceType;

        // In the old version, any type other than skycast is rewritten to androidTV, so "linuxTV"
        // gets the old-DE Android label, not the Linux one.
        if(SRTDEVersion.isNewVersion() || deviceType.equalsIgnoreCase("skycast")) {
        }else {
            deviceType = "androidTV";
        }

        if(deviceType.equalsIgnoreCase("skycast")){
            ret = "酷开影棒";
        }else if(deviceType.equalsIgnoreCase("skydgtv")){
            ret = "A系列";
        }else if(deviceType.equalsIgnoreCase("androidTV")){
            // The version is checked again here to choose between the new and old Android labels.
            if(SRTDEVersion.isNewVersion())
                ret = "安卓电视";
            else
                ret = "老DE安卓电视";
        }else if(deviceType.equalsIgnoreCase("linuxTV")){
            ret = "LINUX电视";
        }else if(deviceType.equalsIgnoreCase("skytv")){
            ret = "LINUX老款电视";
        }else if(deviceType.equalsIgnoreCase("thirdPartTV")){
            ret = "第三方设备";
        }else if(deviceType.equalsIgnoreCase("TVPiTV"))
            ret = "电视派TV版";
        else if (deviceType.equalsIgnoreCase("AndroidTVNew"))
            ret = "酷开5.0";
        return ret;
    }
}
