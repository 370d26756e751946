/*
 * When the app is in the foreground and shaking is allowed, a shake opens ConnectActivity if there
 * is no current device and the network is connected, or otherwise opens the monitor screen.
 * Shaking is refused when the top task's activity class name contains "TvGravity" or "Monitor". In
 * all other cases it follows the "KEY_SHAKE" preference, which counts as off when unset.
 */
package com.obbetia.skyclientcenter.a55;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;

public class ShakeManagerImly extends ShakeManager {

    private Context context2;
    private SKYDeviceController deviceController;
    private SharedPreferences preferences;

    public ShakeManagerImly(Context context) {
        super(context);
        this.context2 = context;
        this.deviceController = SKYDeviceController.sharedDevicesController();
        this.preferences = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
    }

    @Override
    public void onShake() {
        // HomeActivity.currentActivity is null-checked first because isShakeAllowed dereferences it, and
        // && short-circuits.
        if (DSPAplication.getInstance().isAppInForeground() && HomeActivity.currentActivity != null && isShakeAllowed()) {

            // With no current device a shake starts the connect flow, but only over a connected
            // active network; without one the shake does nothing.
            if (deviceController.getCurrentDevice() == null) {
                NetworkInfo network = ((ConnectivityManager) context2.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (network != null && network.isConnected()) {
                    Intent intent = new Intent(context2, ConnectActivity.class);
                    // Starting an activity from a Context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK, so the flag keeps this working whatever context was
                    // passed in.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context2.startActivity(intent);
                }
            } else {
                MonitorUtil.openMonitor(HomeActivity.currentActivity);
            }
        }
    }

    private boolean isShakeAllowed() {
        Activity activity = HomeActivity.currentActivity;
        ActivityManager am = (ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE);
        // Only the topmost running task is requested (limit 1), and the class name of its top
        // activity decides the check below.
        ComponentName componentName = am.getRunningTasks(1).get(0).topActivity;
        Log.d("ShakeManagerImly", componentName.getPackageName());
        Log.d("ShakeManagerImly", componentName.getClassName());
        if (componentName.getClassName().contains("TvGravity") || componentName.getClassName().contains("Monitor")) {
            return false;
        }
        // contains is tested first, so an absent "KEY_SHAKE" gives false and shaking stays off
        // until the setting has been stored.
        return PreferencesUtil.getInstance(HomeActivity.currentActivity).contains("KEY_SHAKE") ? PreferencesUtil.getInstance(HomeActivity.currentActivity).getBoolean("KEY_SHAKE") : false;
    }
}
