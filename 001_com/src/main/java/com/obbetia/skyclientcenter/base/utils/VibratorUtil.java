/*
 * Keeps one lazily created helper that vibrates briefly only while the stored vibrate preference
 * is on; release cancels any vibration and clears the shared instance, so the next getInstance
 * builds a new one.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    private static VibratorUtil instance;
    private Context appContext;
    private Vibrator vibrator;

    private VibratorUtil(Context mainActivity) {
        appContext = mainActivity;
        vibrator = (Vibrator) appContext
                .getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static VibratorUtil getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the static instance does not keep the caller's
            // activity alive.
            instance = new VibratorUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void release() { if (vibrator != null) vibrator.cancel(); instance = null; }

    public void vibrateIfEnabled() {
        PreferencesUtil iPreferencesUtil = PreferencesUtil
                .getInstance(appContext);
        if (iPreferencesUtil.getBoolean("KEY_VIBERATE")) {
            if (vibrator != null) {
                vibrator.vibrate(100);
            }
        }
    }
}
