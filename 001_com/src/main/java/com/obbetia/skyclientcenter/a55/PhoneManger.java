/*
 * Sends mute and pause commands through SKYRCManager while a phone call is off-hook, and unmute
 * and resume once the call ends. The constructor takes the shared device controller, creates the
 * SKYRCManager and registers OnePhoneStateListener for call-state changes through the
 * TelephonyManager of the given MainService. destroy removes that registration and destroys the
 * SKYRCManager. The listener turns OFFHOOK into pauseForCall(true) and a later IDLE into
 * pauseForCall(false). pauseForCall acts only when the current device has type "skydgtv", the app
 * reports a connection, and the "phone_call_pause_paly" preference is true, which is its default.
 */
package com.obbetia.skyclientcenter.a55;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.skyclientcenter.base.app.ActivityCallback;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;

//处理电话中断
public class PhoneManger implements ActivityCallback {

    private String tag = "PhoneManger";
    private SKYDeviceController deviceController;
    private SKYRCManager rcManager;

    public PhoneManger(MainService service) {
        // service is assigned first because startListening, called last in this constructor, uses
        // it to look up TelephonyManager; a null service would throw there.
        this.service = service;
        deviceController = SKYDeviceController.sharedDevicesController();
        rcManager = new SKYRCManager();
        startListening();
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The only public teardown: the owner must call it to stop call-state callbacks, because
     * registration happens in the constructor.
     */
    public void destroy() {
        release();
    }

    private void release() {
        // The listener reference is cleared below, so a second release skips unregistering, while
        // rcManager.destory still runs on every call.
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) service.getSystemService(Service.TELEPHONY_SERVICE);
            // Listening with LISTEN_NONE is how TelephonyManager drops a listener; there is no
            // separate unregister call.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        rcManager.destory();
    }

    public MainService service;
    private OnePhoneStateListener phoneStateListener;

    public void startListening() {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Service.TELEPHONY_SERVICE);
        // The field keeps only the newest listener, and that one is the listener release
        // unregisters.
        phoneStateListener = new OnePhoneStateListener();
        tm.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    class OnePhoneStateListener extends PhoneStateListener {
        /**
         * Starts false, so an IDLE report that arrives before any call sends nothing.
         */
        private boolean pausedForCall;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Ringing alone changes nothing; the pause waits for OFFHOOK, which is reported
                // once a call is answered or dialled.
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(tag, "[Listener]等待接电话:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(tag, "[Listener]电话挂断:" + incomingNumber);
                    // Idle is reported after any call ends, whether it was answered or not, so
                    // resume and unmute are sent only after an earlier pause.
                    if (pausedForCall) {
                        pausedForCall = false;
                        pauseForCall(false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(tag, "[Listener]通话中:" + incomingNumber);
                    pauseForCall(true);
                    // Set even when pauseForCall's conditions skipped the commands, so the next
                    // IDLE still calls pauseForCall(false), which checks the same conditions
                    // again.
                    pausedForCall = true;
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    public void pauseForCall(boolean pause) {
        if (deviceController == null)
            deviceController = SKYDeviceController.sharedDevicesController();
        Device device = deviceController.getCurrentDevice();
        // All four conditions must hold. For example, if "phone_call_pause_paly" was never stored,
        // the default true applies, so a connected "skydgtv" device is muted and paused.
        if (device != null && device.getType().equals("skydgtv") && DSPAplication.getInstance().isConnected() && PreferencesUtil.getInstance(service).getBooleanOrDefault("phone_call_pause_paly", true)) {
            // The mute flag follows pause (true mutes, false unmutes), then playback is paused or
            // resumed to match.
            rcManager.setVoiceMute(pause);
            if (pause) {
                rcManager.setPause();
            } else {
                rcManager.setResume();
            }
        }
    }

}
