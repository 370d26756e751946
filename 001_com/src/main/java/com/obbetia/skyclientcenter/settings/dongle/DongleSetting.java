/*
 * Shows a settings screen for the connected dongle: its IP, service version, MAC, serial number,
 * Wi-Fi name and access-point password, with rows that open the Wi-Fi, password, reproduction and
 * Miracast screens or the factory-reset dialog. On creation it registers a device-controller
 * listener, builds the views, listens for dongle Wi-Fi broadcasts, and sends device-info and
 * connected-Wi-Fi queries through SKYSystemManager, whose replies arrive in myQueryListener. A
 * device-info reply fills the static HomeActivity.connectedDongle, which other screens share, and
 * then starts either a quiet version check or, after a tap on the version row, a full check that
 * can open an upgrade dialog. isMyUpdateCheck and the version row's clickability tie a user's
 * check to the asynchronous reply and a six-second timeout, and onDestroy removes what onCreate
 * registered.
 */
package com.obbetia.skyclientcenter.settings.dongle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.config.HostConfig;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.data.DongleNetInfo;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.data.DongleInfo;
import com.obbetia.skyclientcenter.base.data.DongleWifi;
import com.obbetia.skyclientcenter.base.listener.DeviceDeSKYDeviceListener;
import com.obbetia.skyclientcenter.base.utils.AdaptateUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.settings.skyTv.view.DialogUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

import java.net.URLEncoder;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DongleSetting extends NewMobileActivity {

    private ImageView checkLoadImageView;
    /**
     * Taken from checkLoadImageView's drawable in initView, so the layout must give that image an
     * AnimationDrawable or the cast there throws.
     */
    private AnimationDrawable animationDrawable;

    private View updateTip;
    /**
     * Null-checked in handleUpgradeInfo before use, unlike the other views found in initView.
     */
    private View layoutDonglePwd;
    private TextView tvDonglePwd;
    private TextView wifiTextView;
    private TextView updateTextView;
    private RelativeLayout checkdongleLayout;
    private SKYDeviceController mController;
    private SKYSystemManager mSkySystemManager;


    /**
     * Upgrade details parsed from the server reply in checkDongleVersion; showUpdateDialog reads
     * its desc and the upgrade button hands it to updateSystem, so it must be set before the
     * dialog opens.
     */
    private DongleNetInfo dongleNetInfo;
    /**
     * Set when the version row is tapped; whichever of the device-info reply (handleUpgradeInfo)
     * or the six-second timer in getDongleInfo runs first clears it, so the other one does
     * nothing.
     */
    private boolean isMyUpdateCheck = false;
    /**
     * Closes the screen when the controller reports the device deactivated; registered in initDE
     * and removed in onDestroy.
     */
    DeviceDeSKYDeviceListener deviceListener = new DeviceDeSKYDeviceListener() {

        @Override
        public void onDeviceDeActive(Device device, boolean activeExit) {
            finish();
        }
    };
    /**
     * The phone's current Wi-Fi name, read once in initView; it decides whether the Wi-Fi and
     * password rows do anything.
     */
    private String ssid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.dongle_setting);
        // initDE must come before initView, which calls mController.getDeviceType(); initView must
        // come before initData, because query replies write into the views it looks up.
        initDE();
        initView();
        initBroadcast();
        initData();
    }

    private void initTitleBar() {
        ImageView left = (ImageView) getTBLeftItem();
        left.setImageDrawable(BitmapGray.createPressedDrawableFromResource(DongleSetting.this,
                R.drawable.titlebar_icon_back));
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTBRightItem().setVisibility(View.GONE);

        ((TextView) getTBMiddleText()).setText(R.string.dongle_attribute);
    }

    private void initView() {
        initTitleBar();

        updateTip = findViewById(R.id.update_tip);

        tvDonglePwd = (TextView) findViewById(R.id.tvDonglePwd);

        wifiTextView = (TextView) findViewById(R.id.wifi_setting_text);
        wifiTextView.setText(R.string.dongle_wifi_reading);
        updateTextView = (TextView) findViewById(R.id.update_tips);
        checkLoadImageView = (ImageView) findViewById(R.id.check_loading);
        // The loading image's animation is started and stopped by showLoading and hideLoading.
        animationDrawable = (AnimationDrawable) checkLoadImageView.getDrawable();
        checkdongleLayout = (RelativeLayout) findViewById(R.id.check_dongle_version);
        checkdongleLayout.setOnClickListener(myOnClickListener);

        findViewById(R.id.wifi_setting).setOnClickListener(myOnClickListener);
        findViewById(R.id.pwd_setting).setOnClickListener(myOnClickListener);
        findViewById(R.id.reproduction_setting).setOnClickListener(myOnClickListener);
        findViewById(R.id.miracast_setting).setOnClickListener(myOnClickListener);
        findViewById(R.id.restore_factory_item).setOnClickListener(myOnClickListener);
        layoutDonglePwd = findViewById(R.id.pwd_show);

        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        ssid = wm.getConnectionInfo().getSSID();

        // When AdaptateUtil rejects the phone's SSID, the password row is hidden and the Wi-Fi row
        // loses its listener and arrow; its text is moved right and recolored so the row reads as
        // a plain value.
        if (!AdaptateUtil.isAdaptateSsid(ssid)) {
            findViewById(R.id.pwd_setting).setVisibility(View.GONE);
            findViewById(R.id.wifi_setting).setOnClickListener(null);
            findViewById(R.id.wifi_setting_arrow).setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) wifiTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            wifiTextView.setTextColor(getResources().getColor(R.color.tabtext));
        }

        // 第三方智能电视
        if (mController.getDeviceType().equals("thirdPartTV")) {
            // 其他布局隐藏
            findViewById(R.id.reproduction_setting).setVisibility(View.GONE);
            findViewById(R.id.miracast_setting).setVisibility(View.GONE);
            findViewById(R.id.restore_factory_item).setVisibility(View.GONE);
            // For this type the Wi-Fi label shows the phone's SSID, and myQueryListener skips
            // connect-info replies, so this text stays; factory reset is hidden here but kept for
            // the Linux type below.
            wifiTextView.setText(ssid);
        }
        // Linux电视
        if (mController.getDeviceType().equals("linuxTV")) {
            // 其他布局隐藏
            findViewById(R.id.reproduction_setting).setVisibility(View.GONE);
            findViewById(R.id.miracast_setting).setVisibility(View.GONE);
            // Unlike the third-party type, a later connect-info reply can still replace this SSID
            // with the dongle's own Wi-Fi state.
            wifiTextView.setText(ssid);
        }

        // The update tip follows the KEY_DONGLE_SET preference; a successful fetch in
        // checkDongleVersion clears that flag and hides the tip.
        if (PreferencesUtil.getInstance(DongleSetting.this).getBoolean("KEY_DONGLE_SET"))
            updateTip.setVisibility(View.VISIBLE);
        else
            updateTip.setVisibility(View.GONE);

        // With a dongle already cached, MAC and serial number show at once; the SN row is hidden
        // when the stored sn is empty or equals the error reply text. Without a cached dongle
        // these wait for handleUpgradeInfo.
        if (HomeActivity.connectedDongle != null) {
            ((TextView) findViewById(R.id.MAC)).setText(MonitorCache.getString("KEY_DEVICE_MAC"));
            if(!"".equals(HomeActivity.connectedDongle.sn) && !"GetDevInfo wrong req".equals(HomeActivity.connectedDongle.sn)){
                findViewById(R.id.SN_setting).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.SN)).setText(HomeActivity.connectedDongle.sn);
            }else{
                findViewById(R.id.SN_setting).setVisibility(View.GONE);
            }
        }

    }

    private void initDE() {
        mController = SKYDeviceController.sharedDevicesController();
        mController.registerControllerListener(deviceListener);
        mSkySystemManager = new SKYSystemManager();
    }

    private void initBroadcast() {
        IntentFilter filter = new IntentFilter("dongle_wifi_connected");
        filter.addAction("dongle_wifi_disconnected");
        registerReceiver(mReceiver, filter);
    }


    /**
     * One listener serves every row, dispatching on the clicked view's id.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wifi_setting:
                    // The SSID is checked again here; rows whose listener was not removed in
                    // initView still reach this branch.
                    if (AdaptateUtil.isAdaptateSsid(ssid)) {
                        Intent wifi = new Intent(DongleSetting.this, ApList.class);
                        wifi.putExtra("ssid", ssid);
                        startActivity(wifi);
                        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    } else {
                        Toast.makeText(DongleSetting.this, R.string.change_wifi_tips, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.pwd_setting:
                    // The password screen opens only for an accepted SSID, but the click is
                    // recorded by ClickAgent either way.
                    if (AdaptateUtil.isAdaptateSsid(ssid)) {
                        Intent pwd = new Intent(DongleSetting.this, DonglePwd.class);
                        startActivity(pwd);
                        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    }
                    ClickAgent.clickChangePassword(DongleSetting.this);
                    break;
                case R.id.reproduction_setting:
                    Intent re = new Intent(DongleSetting.this, ReproductionActivity.class);
                    // The device id is passed under the key "ip", the same value initData writes
                    // into the IP field.
                    re.putExtra("ip", mController.getCurrentDevice().getId());
                    startActivity(re);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    break;
                case R.id.miracast_setting:
                    startActivity(new Intent(DongleSetting.this, MiracastActivity.class));
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    break;
                case R.id.check_dongle_version:
                    // With a cached dongle the full check starts now and the flag is cleared at
                    // once, so a later device-info reply only runs the quiet check. Otherwise the
                    // flag stays set until handleUpgradeInfo or the timeout in getDongleInfo
                    // consumes it. The row stays unclickable until one of those paths re-enables
                    // it.
                    showLoading();
                    isMyUpdateCheck = true;
                    if (HomeActivity.connectedDongle != null) {
                        checkDongleVersion(HomeActivity.connectedDongle.server, HomeActivity.connectedDongle.mac);
                        isMyUpdateCheck = false;
                    } else {
                        getDongleInfo();
                    }

                    checkdongleLayout.setClickable(false);
                    break;
                case R.id.restore_factory_item:
                    DialogUtil.showDongleRestoreDialog(DongleSetting.this, mSkySystemManager);
                    break;

            }

        }
    };

    private SRTAPIManagerBase.OnQueryListener myQueryListener = new SRTAPIManagerBase.OnQueryListener() {

        @Override
        public void onReceive(String action, String dataInfo) {
            // Replies are routed by action string; any other action is ignored.
            if ("SKY_INFO_GET_UPGRADEDATA".equals(action)) {
                handleUpgradeInfo(dataInfo);
            } else if ("SKY_INFO_GET_CONNECTINFO".equals(action)) {
                // A reply that fails to parse leaves json null, and the label keeps its previous
                // text.
                if (!mController.getDeviceType().equals("thirdPartTV")) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(dataInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {

                        // Any connectState other than "disconnected", including a missing key
                        // (optString gives ""), shows the formatted connectSsid.
                        if ("disconnected".equals(json.optString("connectState"))) {
                            wifiTextView.setText(R.string.dongle_wifi_unset);
                        } else {
                            String apSsid = DongleWifi.formatSsid(json.optString("connectSsid"));
                            wifiTextView.setText(apSsid);
                        }

                    }
                }
            }
        }
    };

    /**
     * Parses a device-info reply, stores it as the shared connectedDongle, updates MAC, password
     * and SN rows, then starts a version check. A null or empty reply, or one that is not JSON,
     * changes nothing.
     */
    private void handleUpgradeInfo(String dataInfo) {
        if (!TextUtils.isEmpty(dataInfo)) {
            JSONObject json = null;
            try {
                json = new JSONObject(dataInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json != null) {
                String sn = "";
                // optString returns "" for an absent key, so sn ends up as devSN or as an empty
                // string.
                if (json.optString("devSN") != null) {
                    sn = json.optString("devSN");
                }
                // Because optString yields "" for absent keys, a reply lacking mac or server still
                // builds a DongleInfo here; the emptiness test below is what drops it.
                if (json.optString("mac") != null && json.optString("server") != null && json.optString("version") != null) {
                    HomeActivity.connectedDongle = new DongleInfo(json.optString("mac"), json.optString("server"), json.optString("version"), sn);
                    ((TextView) findViewById(R.id.MAC)).setText(HomeActivity.connectedDongle.mac);
                    // The access-point password row is shown only when apPwd is non-empty.
                    String devPwd = json.optString("apPwd");
                    if (!TextUtils.isEmpty(devPwd)) {
                        if (layoutDonglePwd != null)
                            layoutDonglePwd.setVisibility(View.VISIBLE);
                        tvDonglePwd.setText(devPwd);
                    } else {
                        if (layoutDonglePwd != null)
                            layoutDonglePwd.setVisibility(View.GONE);
                    }
                    Log.i("hq", "get dongle mac:" + HomeActivity.connectedDongle.mac);
                    Log.i("hq", "get dongle server:" + HomeActivity.connectedDongle.server);
                    Log.i("hq", "get dongle version:" + HomeActivity.connectedDongle.version);
                    // The reply is shown as it came; the dongle is kept only with the MAC and server that the update request needs.
                    if (TextUtils.isEmpty(HomeActivity.connectedDongle.mac) || TextUtils.isEmpty(HomeActivity.connectedDongle.server)) {
                        HomeActivity.connectedDongle = null;
                    }
                }
                // The SN row follows this reply's sn, not connectedDongle, so it updates even when
                // the dongle was dropped above.
                if( !"".equals(sn) && !"GetDevInfo wrong req".equals(sn)){
                    findViewById(R.id.SN_setting).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.SN)).setText(sn);
                }else{
                    findViewById(R.id.SN_setting).setVisibility(View.GONE);
                }
                // A pending user check with a usable dongle runs the full check and clears the
                // flag, so the timer later shows no toast. With no pending check it runs the quiet
                // check and re-enables the row. If connectedDongle was dropped, nothing runs; for
                // a pending check the six-second timer then reports failure. Example: tap with no
                // cache, reply after two seconds with mac and server leads to the full check; a
                // reply with empty server leads to the failure toast at six seconds.
                if (isMyUpdateCheck && HomeActivity.connectedDongle != null) {
                    isMyUpdateCheck = false;
                    checkDongleVersion(HomeActivity.connectedDongle.server, HomeActivity.connectedDongle.mac);
                } else if (HomeActivity.connectedDongle != null) {
                    simpleCheckDongleVersion(HomeActivity.connectedDongle.server, HomeActivity.connectedDongle.mac);
                    checkdongleLayout.setClickable(true);
                }
            }
        }
    }


    /**
     * Registered in initBroadcast for the two dongle Wi-Fi actions and removed in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("dongle_wifi_connected".equals(action)) {
                mSkySystemManager.queryConnectedWifi(myQueryListener);
            } else if ("dongle_wifi_disconnected".equals(action)) {
                wifiTextView.setText(R.string.dongle_wifi_unset);
            }

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide pair to the right-in/left-out transition used when opening the
        // sub-screens.
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    @Override
    public void onDestroy() {
        // Removes the listener and receiver registered in onCreate before shutting down the system
        // manager, so no late reply or broadcast reaches it afterwards.
        mController.unregisterControllerListener(deviceListener);
        unregisterReceiver(mReceiver);
        mSkySystemManager.destory();
        super.onDestroy();
    }

    /**
     * The IP field shows the current device's id, and the version row is hidden when the service
     * point's version is empty. Both queries send their replies to myQueryListener, in whatever
     * order they arrive.
     */
    private void initData() {
        Device device = mController.getCurrentDevice();
        if (device != null) {
            ((TextView) findViewById(R.id.IP)).setText(device.getId());

            if (device.getServicePoint().version.equals("")) {
                findViewById(R.id.version_setting).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.version)).setText(device.getServicePoint().version);
            }

        }
        mSkySystemManager.queryDeviceInfo(myQueryListener);
        mSkySystemManager.queryConnectedWifi(myQueryListener);
    }

    /**
     * Sends a device-info query and starts a six-second timer on a new cached thread pool. If
     * isMyUpdateCheck is still set when the timer ends, no reply began the full check, so it
     * clears the flag, stops loading, re-enables the row and shows a failure toast. Example: a
     * reply at two seconds clears the flag, and the timer at six seconds does nothing.
     */
    private void getDongleInfo() {
        mSkySystemManager.queryDeviceInfo(myQueryListener);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // 如果6秒内没有收到请求回复，则提示错误
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (isMyUpdateCheck) {
                    isMyUpdateCheck = false;
                    hideLoading();
                    checkdongleLayout.setClickable(true);
                    Toast.makeText(DongleSetting.this, "天赐棒设备信息获取失败，请重新获取！", Toast.LENGTH_LONG).show();
                }

            }
        }.executeOnExecutor(Executors.newCachedThreadPool());

    }

    /**
     * Swaps the spinner back for the update label and stops the animation; showLoading does the
     * reverse.
     */
    private void hideLoading() {
        updateTextView.setVisibility(View.VISIBLE);
        checkLoadImageView.setVisibility(View.GONE);
        animationDrawable.stop();
    }

    private void showLoading() {
        updateTextView.setVisibility(View.GONE);
        checkLoadImageView.setVisibility(View.VISIBLE);
        animationDrawable.start();
    }

    /**
     * Sends the same upgrade request as checkDongleVersion but shows no dialog or toast. Any
     * exception leaves the result null. The label is set to the up-to-date text only when a reply
     * arrives and is not JSON; loading is hidden in every case.
     */
    private void simpleCheckDongleVersion(final String url, final String mac) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                Log.i("DongleSetting", "get dongle net info from network...");
                super.onPreExecute();
            }


            @Override
            protected String doInBackground(Void... params) {
                String ret = null;

                try {
                    String fullUrl = "http://" + url + "/Framework/tvos/index.php?_r=base/upgrade/upgradeAction/getUpgradeInfo&mac="
                            + URLEncoder.encode(mac, "UTF-8")
                            + "&ws&_new";
                    HttpGet httpGet = new HttpGet(HostConfig.url(fullUrl));

                    HttpResponse httpResp = new DefaultHttpClient().execute(httpGet);
                    ret = EntityUtils.toString(httpResp.getEntity());
                } catch (Exception e) {
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {

                JSONObject o = null;
                if (result != null) {
                    try {
                        o = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (o == null) {
                        updateTextView.setText("已是最新");

                    }
                }
                hideLoading();
            }
        };

        // executeOnExecutor exists from API 11 (Honeycomb); older systems fall back to execute().
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            task.execute();
        }
    }

    /**
     * User-started version check. It logs the request and reply, marks the dongle as checked, and
     * either opens the upgrade dialog or reports that no upgrade is needed. Every result path ends
     * by making the version row clickable again.
     */
    private void checkDongleVersion(final String url, final String mac) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                Log.i("DongleSetting", "get dongle net info from network...");
                super.onPreExecute();
            }


            @Override
            protected String doInBackground(Void... params) {
                String ret = null;

                try {
                    String fullUrl = "http://" + url + "/Framework/tvos/index.php?_r=base/upgrade/upgradeAction/getUpgradeInfo&mac="
                            + URLEncoder.encode(mac, "UTF-8")
                            + "&ws&_new";
                    HttpGet httpGet = new HttpGet(HostConfig.url(fullUrl));

                    HttpResponse httpResp = new DefaultHttpClient().execute(httpGet);
                    Log.i("DongleSetting", "url:" + fullUrl);
                    ret = EntityUtils.toString(httpResp.getEntity());
                    Log.i("DongleSetting", "result:" + ret);
                } catch (Exception e) {
                    Log.e("DongleSetting", "get dongle net info error:" + e.getMessage());
                }

                return ret;
            }

            @Override
            protected void onPostExecute(String result) {

                // Loading is hidden first, so each branch below starts with the label visible.
                hideLoading();

                // Null means the request threw, for example with no network, so the label is
                // cleared and a network toast shown.
                if (result == null) {

                    Toast.makeText(DongleSetting.this, "信息获取失败，请检查网络！", Toast.LENGTH_LONG).show();
                    updateTextView.setText("");

                } else {
                    // Any reply counts as a completed check: CLICK_DONGLE_ITEM is broadcast and
                    // both preference flags are cleared. The tip is then re-read from the
                    // preference, which now hides it.
                    sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));
                    PreferencesUtil.getInstance(DongleSetting.this).putBoolean("KEY_DONGLE_SET", false);
                    PreferencesUtil.getInstance(DongleSetting.this).putBoolean("KEY_LEFT_ATTR_SET", false);
                    if (PreferencesUtil.getInstance(DongleSetting.this).getBoolean("KEY_DONGLE_SET"))
                        updateTip.setVisibility(View.VISIBLE);
                    else
                        updateTip.setVisibility(View.GONE);


                    // A reply that is not JSON means no upgrade is available. A JSON reply must
                    // hold all six string keys; if one is missing, such as "md5", getString throws
                    // and only the format-error toast is shown, with no dialog.
                    JSONObject o = null;
                    try {
                        o = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (o != null) {
                        try {
                            dongleNetInfo = new DongleNetInfo(o.getString("download_url"),
                                    o.getString("md5"), o.getString("desc"), o.getString("filesize"),
                                    o.getString("final_version"), o.getString("package_owner"));
                            showUpdateDialog();
                        } catch (JSONException e) {
                            Toast.makeText(DongleSetting.this, "信息格式错误，请重新获取！", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(DongleSetting.this, "已是最新,无需升级", Toast.LENGTH_LONG).show();
                        updateTextView.setText("已是最新");

                    }

                }
                // 重置
                checkdongleLayout.setClickable(true);
            }
        };

        // Same API-level choice of executor as in simpleCheckDongleVersion.
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            task.execute();
        }
    }

    /**
     * Builds and shows the upgrade dialog from dongleNetInfo, and skips it if the activity is
     * already finishing.
     */
    private void showUpdateDialog() {
        if (!isFinishing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.dongle_update_dialog, null);
            TextView tips_text = (TextView) view.findViewById(R.id.tips_text);
            String desc = ".............................................................\n"
                    + dongleNetInfo.desc
                    + "\n.............................................................";
            // Turns literal backslash-n sequences in the server's desc into real line breaks.
            desc = desc.replace("\\n", "\n");
            tips_text.setText(desc);
            Button cancelBtn = (Button) view.findViewById(R.id.cancel);
            cancelBtn.setText("取消");
            // For forced versions the cancel button is hidden; since the dialog also ignores back
            // and outside touches, upgrading is the only way out.
            if (isForceUpdateNeeded())
                cancelBtn.setVisibility(View.GONE);
            Button enterBtn = (Button) view.findViewById(R.id.enter);
            enterBtn.setText("升级");

            // The dialog is shown before its content is set; each button then dismisses it itself.
            final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(view);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });
            enterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Passes the parsed upgrade info to the dongle, then closes the dialog and
                    // records the click.
                    mSkySystemManager.updateSystem(dongleNetInfo);
                    dialog.dismiss();
                    ClickAgent.clickCheckDongleVersion(DongleSetting.this);
                }
            });
        }

    }

    // 区分必须升级的版本
    private boolean isForceUpdateNeeded() {
        // Reads HomeActivity.connectedDongle.version, so the shared dongle must be non-null when
        // the dialog is built. Only an exact match with one of the two listed version strings
        // returns true.
        boolean ret = false;
        String dongleVersion = HomeActivity.connectedDongle.version;
        if (dongleVersion.equals("014005200") || dongleVersion.equals("014007041"))
            ret = true;
        return ret;
    }
}
