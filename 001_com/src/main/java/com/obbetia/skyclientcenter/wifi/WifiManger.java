/*
 * Watches network connectivity for an activity through the ActivityCallback hooks. onDataReceived
 * checks the active network once, then registers a receiver for connectivity broadcasts that
 * repeats the same check on each change, and onDestroy unregisters it. The receiverRegistered flag
 * ties these calls together: repeated onDataReceived calls register only once, and onDestroy
 * without a prior registration skips the unregister call.
 */
package com.obbetia.skyclientcenter.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.obbetia.skyclientcenter.base.app.ActivityCallback;

/**
 * 网络管理
 *
 */
public class WifiManger implements ActivityCallback {
    private String tag = "WifiManger";
    private Activity activity;
    private Handler handler;

    private boolean mobileOnly = false;

    private boolean receiverRegistered = false;



    public WifiManger(Activity activity) {
        this.activity = activity;
        handler = new Handler();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDataReceived(Bundle params) {
        checkConnection();
        IntentFilter conFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        if (!receiverRegistered) {
            activity.registerReceiver(connectivityReceiver, conFilter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this flag protects onDestroy when it runs before onDataReceived or runs
        // twice.
        if (receiverRegistered) {
            activity.unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }



    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnection();

        }
    };

    private void checkConnection() {
        ConnectivityManager connectMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo activeInfo = connectMgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            //检测到有正在工作的手机网络，并且不准使用这种网络
            if ("MOBILE".equalsIgnoreCase(activeInfo.getTypeName()) && mobileOnly) {
            }
        }

    }


}
