package com.obbetia.skyclientcenter.a55;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

/**
 * With no current device and some network, a shake opens ConnectActivity. With a device, it opens
 * the monitor. With neither, it does nothing.
 */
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
        // HomeActivity.instance is null-checked first because isShakeAllowed dereferences it, and
        // && short-circuits.
        if (!CommonUtils.isBackground(context2) && HomeActivity.instance != null && isShakeAllowed()) {

            if (deviceController.getCurrentDevice() == null) {
                if (!CommonUtil.getNetworkType(context2).equals(StringUtils.NETWORK_NONE)) {
                    Intent intent = new Intent(context2, ConnectActivity.class);
                    // NEW_TASK is required because context2 may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context2.startActivity(intent);
                }
            } else {
                MonitorUtil.openMonitor(HomeActivity.instance);
            }
        }
    }

    private boolean isShakeAllowed() {
        Activity activity = HomeActivity.instance;
        ActivityManager am = (ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE);
        ComponentName componentName = am.getRunningTasks(1).get(0).topActivity;
        Log.d("ShakeManagerImly", componentName.getPackageName());
        Log.d("ShakeManagerImly", componentName.getClassName());
        // Shakes are ignored while the top activity's class name contains "TvGravity" or
        // "Monitor".
        if (componentName.getClassName().contains("TvGravity") || componentName.getClassName().contains("Monitor")) {
            return false;
        }
        // If KEY_SHAKE was never stored, this returns false, so shaking stays off until the user
        // turns it on.
        return PreferencesUtil.getInstance(HomeActivity.instance).contains("KEY_SHAKE") ? PreferencesUtil.getInstance(HomeActivity.instance).getBoolean("KEY_SHAKE") : false;
    }
}
