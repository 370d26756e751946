/*
 * Decides whether a name, or the SSID of the Wi-Fi connection the device reports, starts with one
 * of three fixed prefixes.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class AdaptateUtil {
    public static boolean isAdaptateSsid(String ssid) {
        // Each prefix is also accepted after a leading double quote, because WifiInfo.getSSID can
        // return the name wrapped in quotes; a null SSID never matches.
        if (ssid != null &&
        (ssid.startsWith("Tianci-") || 
                ssid.startsWith("\"Tianci-") || 
         ssid.startsWith("Coocaa-") ||
         ssid.startsWith("\"Coocaa-") ||
         ssid.startsWith("Xgj-") || 
         ssid.startsWith("\"Xgj-"))
         ) {
            return true;
        }
        
        return false;
    }
    
    public static boolean isAdaptateWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        
        if (wifiInfo != null)
            return isAdaptateSsid(wifiInfo.getSSID());
        
        return false;
    }

}
