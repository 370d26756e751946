/*
 * Links a page in LiveWebActivity's WebView to native data. dispatchJsCall routes a method name
 * from the page to a handler, and handlers answer by loading a javascript: URL built by
 * WebViewUtil.buildJsCall that calls setDeviceInfo or setUserInfo in the page. When no device is
 * connected or no user is logged in, it starts ConnectActivity or UserLogin for a result instead,
 * with request codes 100101 and 100100. pushDeviceInfo and sendUserInfo are public and can be
 * called by the host after such a screen returns.
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.skyclientcenter.EPG.LiveWebActivity;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YouPengFilter {

    private LiveWebActivity liveWeb;
    private WebView webView;
    private SKYDeviceController deviceController;

    /**
     * The first four names are methods the page sends to dispatchJsCall; setDeviceMethod and
     * setUserMethod name the page functions called back.
     */
    public final String refreshTitleMethod = "refreshPageTitle";
    public final String orderInfoMethod = "jsGetOrderInfo";
    public final String userInfoMethod = "jsGetUserInfo";
    public final String bindDeviceMethod = "jsGetBindDeviceInfo";
    public final String setDeviceMethod = "setDeviceInfo";
    public final String setUserMethod = "setUserInfo";

    public YouPengFilter(LiveWebActivity liveWeb, WebView webView) {
        this.liveWeb = liveWeb;
        this.webView = webView;
        deviceController = SKYDeviceController.sharedDevicesController();
    }

    /**
     * Compares the name against the constants; unrecognised names are ignored without a reply.
     */
    public void dispatchJsCall(final String method, final String params) {
        if (refreshTitleMethod.equals(method)) {
            updateTitle(params);
        } else if (orderInfoMethod.equals(method)) {
            handleOrderInfo(params);
        } else if (userInfoMethod.equals(method)) {
            checkLoginAndSendUser();
        } else if (bindDeviceMethod.equals(method)) {
            sendDeviceInfo();
        }
    }

    private void sendDeviceInfo() {
        // Sends the current device's id under the key ip, the MAC read from MonitorCache under
        // mac, and the device name.
        if (SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
            String mac = MonitorCache.getString("KEY_DEVICE_MAC");
            String ip = deviceController.getCurrentDevice().getId();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ip", ip);
            params.put("mac", mac);
            params.put("deviceName", SKYDeviceController.sharedDevicesController().getDeviceName());
            webView.loadUrl(WebViewUtil.buildJsCall(setDeviceMethod, params));
        } else {
            // With no connection, nothing is sent to the page now; the connect screen is opened
            // with request code 100101.
            Intent intent = new Intent(liveWeb, ConnectActivity.class);
            CommonUtils.startActivityForResultWithAnim(liveWeb, intent, 100101);
        }
    }

    /**
     * Same payload as sendDeviceInfo minus deviceName; when no device is connected it does nothing
     * instead of opening the connect screen.
     */
    public void pushDeviceInfo() {
        if (SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
            String mac = MonitorCache.getString("KEY_DEVICE_MAC");
            String ip = deviceController.getCurrentDevice().getId();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ip", ip);
            params.put("mac", mac);
            webView.loadUrl(WebViewUtil.buildJsCall(setDeviceMethod, params));
        }
    }

    private void updateTitle(String params) {
        try {
            // optString gives "" when title is missing, which clears the title text; malformed
            // JSON only logs the stack trace.
            String titleText = new JSONObject(params).optString("title");
            TextView titleTextView = (TextView) liveWeb.getTBMiddleText();
            titleTextView.setText(titleText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkLoginAndSendUser() {
        // When not logged in, opens UserLogin for request code 100100 with ISSHOWTOAST set and
        // sends nothing yet.
        if (!SkyUserDomain.getInstance(liveWeb).getIsLogin()) {
            Intent intent = new Intent(liveWeb, UserLogin.class);
            intent.putExtra("ISSHOWTOAST", true);
            CommonUtils.startActivityForResultWithAnim(liveWeb, intent, 100100);
        } else {
            sendUserInfo();
        }
    }

    public void sendUserInfo() {
        SkyUserDomain userDomain = SkyUserDomain.getInstance(liveWeb);
        // Checks login again, so a call after a cancelled login sends nothing. Otherwise it sends
        // openId as skyid and phoneNo as mobile.
        if (userDomain.getIsLogin()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("skyid", userDomain.openId);
            params.put("mobile", userDomain.phoneNo);
            webView.loadUrl(WebViewUtil.buildJsCall(setUserMethod, params));
        }
    }

    private void handleOrderInfo(String params) {

    }


}
