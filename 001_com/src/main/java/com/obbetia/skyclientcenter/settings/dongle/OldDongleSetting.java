/*
 * Shows the settings of a connected dongle: version, IP, MAC, Wi-Fi network and password, plus
 * rows that open sub-screens and a row that checks for a firmware upgrade. On creation it reads
 * the dongle's access-point list, registers a broadcast receiver and a device listener, and asks
 * SKYSystemManager for device info. The reply, handled by myQueryListener, fills in the MAC and
 * password and caches the dongle in HomeActivity.connectedDongle. A version check uses that cached
 * dongle directly, or first re-queries device info under a six-second timeout. It then fetches
 * upgrade info over HTTP and may offer an update dialog. The isMyUpdateCheck flag tells the query
 * reply and the timeout whether a user-started check is still waiting.
 */
package com.obbetia.skyclientcenter.settings.dongle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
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
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.data.DongleInfo;
import com.obbetia.skyclientcenter.base.data.DongleWifiAp;
import com.obbetia.skyclientcenter.base.listener.DeviceDeSKYDeviceListener;
import com.obbetia.skyclientcenter.base.utils.AdaptateUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.GetAPList;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.settings.skyTv.view.DialogUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OldDongleSetting extends NewMobileActivity {
    /**
     * Filled by checkDongleVersion just before showUpdateDialog runs; the dialog reads its desc
     * and the upgrade button passes the whole object to updateSystem.
     */
    private DongleNetInfo dongleNetInfo;
    private View updateTip;
    private TextView updateTextView;
    private ImageView checkLoadImageView;
    private AnimationDrawable animationDrawable;
    private RelativeLayout checkdongleLayout;

    /**
     * True while a user-started version check is waiting for a device-info reply; the query
     * listener and the six-second timer in getDongleInfo both read and clear it.
     */
    private boolean isMyUpdateCheck = false;

    private SKYDeviceController mController;
    private SKYSystemManager mSystemManager;
    private TextView wifiSettingText, tvDonglePwd;
    private View layoutDonglePwd;

    /**
     * The phone's current Wi-Fi SSID, read in initData and forwarded to OldApList when the Wi-Fi
     * row is tapped.
     */
    private String ssid;

    /**
     * Builds the title bar and binds the views and row clicks. It then starts the access-point
     * read and registers the receiver and device listener, which onDestroy undoes. initData comes
     * last because it needs mController and mSystemManager to be set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContent(R.layout.dongle_setting);
        ImageView homeLinearLayout = (ImageView) getTBLeftItem();
        homeLinearLayout.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        homeLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        // The right title-bar item has no use on this screen.
        getTBRightItem().setVisibility(View.GONE);
        TextView titleView = (TextView) getTBMiddleText();
        titleView.setText(R.string.dongle_attribute);

        updateTip = findViewById(R.id.update_tip);
        updateTextView = (TextView) findViewById(R.id.update_tips);
        checkLoadImageView = (ImageView) findViewById(R.id.check_loading);
        animationDrawable = (AnimationDrawable) checkLoadImageView.getDrawable();
        checkdongleLayout = (RelativeLayout) findViewById(R.id.check_dongle_version);
        checkdongleLayout.setOnClickListener(myOnClickListener);

        wifiSettingText = (TextView) findViewById(R.id.wifi_setting_text);
        layoutDonglePwd = findViewById(R.id.pwd_show);
        tvDonglePwd = (TextView) findViewById(R.id.tvDonglePwd);

        findViewById(R.id.wifi_setting).setOnClickListener(myOnClickListener);
        findViewById(R.id.pwd_setting).setOnClickListener(myOnClickListener);
        findViewById(R.id.reproduction_setting).setOnClickListener(myOnClickListener);
        findViewById(R.id.miracast_setting).setOnClickListener(myOnClickListener);

        // Registered before getAPList so a dongle_connected_wifi broadcast can update the Wi-Fi
        // row while the list is being read.
        registerReceiver();
        getAPList();

        // The red update tip follows the KEY_DONGLE_SET preference; a successful version check
        // clears it.
        if (PreferencesUtil.getInstance(this).getBoolean("KEY_DONGLE_SET"))
            updateTip.setVisibility(View.VISIBLE);
        else
            updateTip.setVisibility(View.GONE);

        mController = SKYDeviceController.sharedDevicesController();
        mController.registerControllerListener(deviceListener);
        mSystemManager = new SKYSystemManager();

        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);

    }

    /**
     * Listens only for the custom dongle_connected_wifi action, which carries the SSID the dongle
     * joined.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("dongle_connected_wifi");
        registerReceiver(myReceiver, filter);
    }

    /**
     * Shows a reading placeholder in the Wi-Fi row, then runs GetAPList in the background; its
     * callback replaces the placeholder with the current AP's SSID, an unset label, or a failure
     * label with a toast.
     */
    private void getAPList() {
        GetAPList getAPList = new GetAPList(this);
        wifiSettingText.setText(R.string.dongle_wifi_reading);
        getAPList.setListener(new GetAPList.iGetAPList() {
            @Override
            public void preGetList() {
            }

            @Override
            public void PostGetList(boolean result, List<DongleWifiAp> list, DongleWifiAp currentAP, int dongleWifiStatus) {
                // A successful read with no current AP means the dongle has no Wi-Fi configured,
                // not that the read failed.
                if (result) {
                    if (currentAP == null) {
                        wifiSettingText.setText(R.string.dongle_wifi_unset);
                    } else {
                        wifiSettingText.setText(currentAP.getSsid());
                    }

                } else {
                    wifiSettingText.setText(R.string.dongle_wifi_get_failed);
                    Toast.makeText(OldDongleSetting.this, "网络不稳定，获取失败，请检测网络状态后，刷新！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so a cached thread pool
        // lets this read run alongside other tasks.
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            getAPList.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            getAPList.execute();
        }
    }

    /**
     * 监听wifi状态返回
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        // An empty or missing ssid extra is shown as unset; the null check on wifiSettingText
        // covers a broadcast that arrives before the view is bound.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("dongle_connected_wifi".equals(action)) {
                String ssid = intent.getStringExtra("ssid");
                if (wifiSettingText != null) {
                    if (TextUtils.isEmpty(ssid)) {
                        wifiSettingText.setText(R.string.dongle_wifi_unset);
                    } else {
                        wifiSettingText.setText(ssid);
                    }
                }
            }
        }

    };

    /**
     * Unregisters the two listeners that onCreate registered, before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        mController.unregisterControllerListener(deviceListener);
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * Fills in version and IP from the current device, limits the screen based on the phone's
     * Wi-Fi, and then sends the first device-info query. isMyUpdateCheck is false at that point,
     * so the reply only fills in the MAC and password.
     */
    private void initData() {

        // An empty version string hides the whole version row rather than showing a blank value.
        if (mController.getCurrentDevice().getServicePoint().version.equals("")) {
            findViewById(R.id.version_setting).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.version)).setText(mController.getCurrentDevice().getServicePoint().version);
        }
        ((TextView) findViewById(R.id.IP)).setText(mController.getCurrentDevice().getId());

        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        ssid = info.getSSID();
        // When AdaptateUtil rejects the phone's SSID, the password, projection and Miracast rows
        // are hidden and the Wi-Fi row becomes read-only.
        if (info != null && info.getSSID() != null && !AdaptateUtil.isAdaptateSsid(ssid)) {
            findViewById(R.id.pwd_setting).setVisibility(View.GONE);
            findViewById(R.id.reproduction_setting).setVisibility(View.GONE);
            findViewById(R.id.miracast_setting).setVisibility(View.GONE);

            findViewById(R.id.wifi_setting).setOnClickListener(null);
            findViewById(R.id.wifi_setting_arrow).setVisibility(View.GONE);

            // With the arrow gone, the SSID text is pinned to the right edge so it sits where the
            // arrow was.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wifiSettingText.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            wifiSettingText.setTextColor(getResources().getColor(R.color.tabtext));
        }

        mSystemManager.queryDeviceInfo(myQueryListener);
    }

    /**
     * Closes this screen when the controller reports the device as deactivated, since every value
     * shown belongs to that device.
     */
    DeviceDeSKYDeviceListener deviceListener = new DeviceDeSKYDeviceListener() {
        @Override
        public void onDeviceDeActive(Device dev, boolean isActiveDev) {
            OldDongleSetting.this.finish();
        }
    };

    /**
     * Handles both the initial query from initData and the re-query from getDongleInfo. It
     * refreshes the cached dongle and the MAC and password rows, then either carries on a waiting
     * version check or ends the loading state.
     */
    private SRTAPIManagerBase.OnQueryListener myQueryListener = new SRTAPIManagerBase.OnQueryListener() {
        @Override
        public void onReceive(String key, String json) {
            // queryDeviceInfo asks an old-protocol dongle for SKY_INFO_DONGLE_UPDATE, and the answer comes back under that name
            if ("SKY_INFO_DONGLE_UPDATE".equals(key)) {
                if (json != null) {
                    JSONObject jsonObject = null;
                    // A reply that fails to parse leaves jsonObject null and is ignored; a waiting
                    // check then ends only through the six-second timer in getDongleInfo.
                    try {
                        jsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        if (jsonObject.optString("mac") != null && jsonObject.optString("server") != null && jsonObject.optString("version") != null) {
                            HomeActivity.connectedDongle = new DongleInfo(jsonObject.optString("mac"), jsonObject.optString("server"), jsonObject.optString("version"), "");
                            ((TextView) findViewById(R.id.MAC)).setText(HomeActivity.connectedDongle.id);
                            String pwd = jsonObject.optString("devPwd");
                            // The password row is shown only when the reply has a non-empty
                            // devPwd; otherwise the row is hidden.
                            if (!TextUtils.isEmpty(pwd)) {
                                if (layoutDonglePwd != null) {
                                    layoutDonglePwd.setVisibility(View.VISIBLE);
                                }
                                tvDonglePwd.setText(pwd);
                            } else {
                                if (layoutDonglePwd != null) {
                                    layoutDonglePwd.setVisibility(View.GONE);
                                }
                            }
                            Log.i("hq", "get dongle mac:" + HomeActivity.connectedDongle.id);
                            Log.i("hq", "get dongle server:" + HomeActivity.connectedDongle.host);
                            Log.i("hq", "get dongle version:" + HomeActivity.connectedDongle.type);
                            // The reply is shown as it came; the dongle is kept only with the MAC and server that the update request needs.
                            if (TextUtils.isEmpty(HomeActivity.connectedDongle.id) || TextUtils.isEmpty(HomeActivity.connectedDongle.host)) {
                                HomeActivity.connectedDongle = null;
                            }
                        }

                        // A waiting check goes on to the HTTP request only if the cached dongle
                        // survived the MAC and server test above. Otherwise the spinner stops and
                        // the row can be tapped again, and isMyUpdateCheck stays true, so the
                        // timer still shows its failure toast.
                        if (isMyUpdateCheck && HomeActivity.connectedDongle != null) {
                            isMyUpdateCheck = false;
                            checkDongleVersion(HomeActivity.connectedDongle.host, HomeActivity.connectedDongle.id);
                        } else {
                            hideLoading();

                            checkdongleLayout.setClickable(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Sends a new device-info query and starts a six-second timer in parallel; whichever of the
     * reply and the timer finds isMyUpdateCheck still true ends the check.
     */
    private void getDongleInfo() {
        mSystemManager.queryDeviceInfo(myQueryListener);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The six-second window the query reply has before the check is treated as
                    // failed.
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // If the reply already cleared the flag, for example a reply at 2 seconds that
                // started the HTTP check, the timer at 6 seconds does nothing.
                if (isMyUpdateCheck) {
                    isMyUpdateCheck = false;
                    hideLoading();
                    checkdongleLayout.setClickable(true);
                    Toast.makeText(OldDongleSetting.this, "天赐棒设备信息获取失败，请重新获取！", Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Swaps the spinner back for the status text; showLoading below is its exact inverse.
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
     * Requests upgrade info for the given server and MAC in the background, and on the UI thread
     * either reports a failure, treats a non-JSON body as up to date, or builds a DongleNetInfo
     * and opens the update dialog. The version row is made clickable again at the end of every
     * path.
     */
    private void checkDongleVersion(final String host, final String mac) {

        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                Log.i("DongleSetting", "get dongle net info from network...");
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                String result = null;
                try {
                    // Only the MAC is URL-encoded; host is inserted as given, so it must already
                    // be a bare host or host:port.
                    String url = "http://" + host + "/Framework/tvos/index.php?_r=base/upgrade/upgradeAction/getUpgradeInfo&mac=" + URLEncoder.encode(mac, "UTF-8") + "&ws&_new";

                    HttpGet request = new HttpGet(HostConfig.url(url));
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    Log.i("DongleSetting", "response.getEntity():" + response.toString());
                    result = EntityUtils.toString(response.getEntity());
                } catch (Exception e) {
                    Log.e("DongleSetting", "get dongle net info error:" + e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                hideLoading();

                // A null result means the request threw; the exception was only logged in
                // doInBackground.
                if (result == null) {
                    Toast.makeText(OldDongleSetting.this, "信息获取失败，请重新获取！", Toast.LENGTH_LONG).show();
                } else {
                    sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));
                    // Any answer from the server counts as a completed check, so both the dongle
                    // and left-menu update flags are cleared, and re-reading KEY_DONGLE_SET just
                    // below hides the tip.
                    PreferencesUtil.getInstance(OldDongleSetting.this).putBoolean("KEY_DONGLE_SET", false);
                    PreferencesUtil.getInstance(OldDongleSetting.this).putBoolean("KEY_LEFT_ATTR_SET", false);

                    if (PreferencesUtil.getInstance(OldDongleSetting.this).getBoolean("KEY_DONGLE_SET"))
                        updateTip.setVisibility(View.VISIBLE);
                    else
                        updateTip.setVisibility(View.GONE);

                    // A body that is not a JSON object leaves jsonObject null, and that case is
                    // reported as already up to date.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {

                        try {
                            // getString throws if any of the six keys is missing, which leads to
                            // the format-error toast instead of a dialog.
                            dongleNetInfo = new DongleNetInfo(jsonObject.getString("download_url"), jsonObject.getString("md5"),
                                    jsonObject.getString("desc"), jsonObject.getString("filesize"),
                                    jsonObject.getString("final_version"), jsonObject.getString("package_owner"));

                            showUpdateDialog();
                        } catch (JSONException e) {
                            Toast.makeText(OldDongleSetting.this, "信息格式错误，请重新获取！", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        // Besides the toast, the status text next to the row keeps this result
                        // until the screen is recreated.
                        Toast.makeText(OldDongleSetting.this, "已是最新,无需升级", Toast.LENGTH_LONG).show();
                        updateTextView.setText("已是最新");
                    }
                }

                checkdongleLayout.setClickable(true);
            }
        };

        // Same executor choice as in getAPList, so this request does not queue behind other
        // AsyncTasks.
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            asyncTask.execute();
        }
    }

    /**
     * Returns early when the activity is finishing, because the HTTP result can arrive after the
     * user has left the screen.
     */
    private void showUpdateDialog() {
        if (isFinishing()) {
            return;
        }
        final View view = LayoutInflater.from(this).inflate(R.layout.dongle_update_dialog, null);
        TextView detailUpdate = (TextView) view.findViewById(R.id.tips_text);

        // The server's desc can contain literal backslash-n pairs; the replace turns them into
        // real line breaks, so "a\\nb" becomes two lines between the dotted rules.
        String detailString = ".............................................................\n" + dongleNetInfo.desc
                + "\n.............................................................";
        detailString = detailString.replace("\\n", "\n");
        detailUpdate.setText(detailString);

        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setText("取消");
        // For a forced update the cancel button is hidden; together with the non-cancelable
        // dialog, upgrade is then the only way out.
        if (DialogUtil.isForceUpdateNeeded()) {
            cancel.setVisibility(View.GONE);
        }

        Button enter = (Button) view.findViewById(R.id.enter);
        enter.setText("升级");

        // setContentView is called after show, so the full-screen style is already applied when
        // the custom layout goes in.
        final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Hands the stored upgrade info to the system manager and closes the dialog; this screen
        // does not track progress after that.
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSystemManager.updateSystem(dongleNetInfo);
                dialog.dismiss();
            }
        });
    }

    /**
     * Shared by every clickable row; the version-check row disables itself until the check ends,
     * and the other rows open sub-screens with a right-to-left slide.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The spinner starts and the flag is set before the branch, so the query path has
                // isMyUpdateCheck set to true before any reply can arrive.
                case R.id.check_dongle_version:
                    showLoading();
                    isMyUpdateCheck = true;
                    // 检查是否更新
                    if (HomeActivity.connectedDongle != null) {
                        checkDongleVersion(HomeActivity.connectedDongle.host, HomeActivity.connectedDongle.id);
                        // With a cached dongle there is no query to wait for, so the flag is
                        // cleared at once and the timer logic is never involved.
                        isMyUpdateCheck = false;
                    } else {
                        getDongleInfo();
                    }
                    // Disabled after the check starts; each path through the query listener, the
                    // timer or checkDongleVersion turns it back on.
                    checkdongleLayout.setClickable(false);
                    break;
                // Passes the phone's SSID so OldApList knows which network the phone is on.
                case R.id.wifi_setting:
                    Intent intent = new Intent(OldDongleSetting.this, OldApList.class);
                    intent.putExtra("ssid", ssid);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    break;
                case R.id.pwd_setting:
                    startActivity(new Intent(OldDongleSetting.this, DonglePwd.class));
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    break;
                case R.id.reproduction_setting:
                    Intent repIntent = new Intent(OldDongleSetting.this, ReproductionActivity.class);
                    startActivity(repIntent);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);

                    break;
                case R.id.miracast_setting:
                    startActivity(new Intent(OldDongleSetting.this, MiracastActivity.class));
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        }
    };

}
