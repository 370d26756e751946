/*
 * Writes info and error lines under the tag "skyde". The public enabled flag is off by default, so
 * nothing is written until it is set.
 */
package com.obbetia.deservice.util;

import android.util.Log;

public class SKYLog {
    public static boolean enabled = false;
    
    public static void logInfo(String info) {
        if (enabled) {
            Log.i("skyde", info);
        }
    }
    
    public static void logError(String err) {
        if (enabled) {
            Log.e("skyde", err);
        }
    }
}
