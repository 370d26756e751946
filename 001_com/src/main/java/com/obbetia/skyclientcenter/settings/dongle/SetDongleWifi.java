/*
 * Sends a Wi-Fi name and password to a dongle through SKYSystemManager and reports whether the
 * dongle joined that network. Submitting raises isMySet and shows a progress dialog; replies reach
 * myQueryListener, and when the phone's Wi-Fi reconnects to the ssid extra, GetAPStateThread
 * queries the dongle and waits out a timeout. clearMySet lets only the first of these paths after
 * a submit dismiss the dialog and report; success broadcasts dongle_wifi_connected and closes the
 * screen. A different reconnected network, a device deactivation or the title bar's other button
 * also closes it.
 */
package com.obbetia.skyclientcenter.settings.dongle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.base.listener.DeviceDeSKYDeviceListener;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDongleWifi extends DaActivity {
  private String mSsid = "";
  private String mFirstSsid = "";
  private EditText mPasswordView;
  private Dialog mTips;
  private ImageView loading;
  private ImageView statusImage;
  private TextView statusText;
  private Handler mHandler;
  /**
   * Raised on submit and cleared by clearMySet; volatile because GetAPStateThread polls it from
   * its own thread.
   */
  private volatile boolean isMySet = false;

  /**
   * Test-and-clear under the activity's lock: it returns true only to the first caller after a
   * submit, so a reply and the timeout cannot both report.
   */
  private synchronized boolean clearMySet() {
    boolean was = isMySet;
    isMySet = false;
    return was;
  }

  /**
   * Codes for showToast; any other value shows nothing.
   */
  private final int OK = 0;
  private final int FAILED = 1;

  private SKYSystemManager mSkySystemManager;

  private SKYDeviceController mSkyDeviceController;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.set_dongle_wifi);

    // mSsid is the network the phone is expected to rejoin and is passed on to ApList; mFirstSsid
    // is displayed and sent to the dongle.
    mSsid = getIntent().getStringExtra("ssid");
    mFirstSsid = getIntent().getStringExtra("firstSsid");
    ((TextView) findViewById(R.id.titlebar_middle_text)).setText(R.string.select_wifi);

    TextView mRightTabBar = ((TextView) findViewById(R.id.titlebar_right));
    mRightTabBar.setText(R.string.other);
    mRightTabBar.setTextColor(Color.parseColor("#ffffff"));
    ((TextView) findViewById(R.id.ssid)).setText(mFirstSsid);
    mPasswordView = (EditText) findViewById(R.id.password);

    findViewById(R.id.submit).setOnClickListener(myOnClickListener);
    mRightTabBar.setOnClickListener(myOnClickListener);

    initTipDialog();
    mHandler = new Handler();

    mSkySystemManager = new SKYSystemManager();
    mSkyDeviceController = SKYDeviceController.sharedDevicesController();
    // Paired with the unregister in onDestroy, as are the receiver and mSkySystemManager.destory.
    mSkyDeviceController.registerControllerListener(mDeSKYDeviceListener);

    registerReceiver();

  }

  private void registerReceiver() {
    // Only connectivity changes are received here; onWiFiStateChange then keeps just the Wi-Fi
    // ones.
    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(mReceiver, filter);
  }

  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
          onWiFiStateChange(networkInfo.getTypeName(), networkInfo.getState());
        }
      }
    }
  };

  @SuppressWarnings("deprecation")
  private void onWiFiStateChange(String type, NetworkInfo.State state) {
    if (type.equals("WIFI")) {
      if (state == NetworkInfo.State.CONNECTED) {
        WifiManager wm = (WifiManager) this.getSystemService(WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        // getSSID may wrap the name in double quotes, so they are stripped before comparing;
        // "Home" in quotes becomes Home.
        String ssidName = info.getSSID();
        ssidName = ssidName.replace("\"", "");
        if (info != null && ssidName != null) {
          // Any network other than mSsid closes the screen; a match starts the confirmation poll.
          if (!mSsid.equals(ssidName)) {
            Toast.makeText(this, "请重新连接！", Toast.LENGTH_SHORT).show();
            finish();
          } else {
            // 检测是否设置成功
            new GetAPStateThread().start();
          }
        }
      } else if (state == NetworkInfo.State.DISCONNECTED) {

      }
    }
  }

  private AnimationDrawable loadingDrawable;

  private void initTipDialog() {
    // Same dialog layout as the overscan screen, but this one is left cancellable.
    mTips = new Dialog(this, R.style.loading_dialog);

    View view = View.inflate(this, R.layout.tips_dialog, null);
    mTips.setContentView(view);
    loading = (ImageView) view.findViewById(R.id.loading);
    loading.setVisibility(View.GONE);
    statusImage = (ImageView) view.findViewById(R.id.status_image);
    statusText = (TextView) view.findViewById(R.id.status_text);
    loadingDrawable = (AnimationDrawable) loading.getDrawable();
    loadingDrawable.stop();
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(mReceiver);
    mSkyDeviceController.unregisterControllerListener(mDeSKYDeviceListener);
    mSkySystemManager.destory();
    super.onDestroy();
  }

  private void showToast(int target) {
    switch (target) {
      case OK:
        ToastUtil.showToast(SetDongleWifi.this, R.string.set_success);
        break;
      case FAILED:
        ToastUtil.showToast(SetDongleWifi.this, R.string.set_failed_other);
        break;
      default:
        break;
    }
  }

  private View.OnClickListener myOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.submit:
          String password = mPasswordView.getText().toString();
          setDongleWifi(mFirstSsid, password);
          break;
        case R.id.titlebar_right:
          Intent intent = new Intent(SetDongleWifi.this, ApList.class);
          intent.putExtra("ssid", mSsid);
          startActivity(intent);
          finish();
          break;
        default:
          break;
      }
    }
  };

  private void setDongleWifi(String ssid, String password) {
    // Must be raised before the request goes out, so that a reply or the poll can claim it through
    // clearMySet.
    isMySet = true;
    mTips.show();
    loadingDrawable.start();
    loading.setVisibility(View.VISIBLE);
    statusImage.setVisibility(View.GONE);
    statusText.setText(R.string.mofify_now);

    mSkySystemManager.setDongleWifi(ssid, password, "single", true, 2400, myQueryListener);

  }

  /**
   * Both branches act only if clearMySet succeeds, so late or repeated replies after the first are
   * ignored.
   */
  private SRTAPIManagerBase.OnQueryListener myQueryListener = new SRTAPIManagerBase.OnQueryListener() {

    @Override
    public void onReceive(String cmd, String result) {
      if ("SKY_INFO_GET_CONNECTINFO".equals(cmd)) {
        if (clearMySet()) {
          mTips.dismiss();

          JSONObject jsonObject = null;
          try {
            jsonObject = new JSONObject(result);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // If the reply is not JSON, the flag is already cleared and the dialog dismissed, but no
          // toast is shown.
          if (jsonObject != null) {
            // A missing connectState is not "disconnected" and therefore counts as success; only
            // "disconnected" reports failure.
            String connectState = jsonObject.optString("connectState");
            Log.e("hq", "state state" + connectState);
            if ("disconnected".equals(connectState)) {
              showToast(FAILED);
            } else {
              showToast(OK);
              sendBroadcast(new Intent("dongle_wifi_connected"));
              finish();
            }
          }

        }
      } else if ("SKY_INFO_CONNECTAP_STATE".equals(cmd)) {
        if (clearMySet()) {
          mTips.dismiss();

          // Only the exact reply "succeed" counts as success; anything else shows the failure
          // toast and keeps the screen open for another try.
          if ("succeed".equals(result)) {
            showToast(OK);
            sendBroadcast(new Intent("dongle_wifi_connected"));
            finish();
          } else {
            showToast(FAILED);
          }
        }
      }

    }
  };

  /**
   * Waits up to six rounds of two seconds for a reply to clear isMySet, querying the dongle only
   * in the first round.
   */
  private class GetAPStateThread extends Thread {
    private int mMaxCount = 6;

    @Override
    public void run() {
      int count = 0;
      while (true) {
        if (!isMySet) {
          break;
        }
        // count reaches 6 after six sleeps, about 12 seconds; on the next pass the test holds and
        // count becomes 7, which the timeout check below relies on.
        if (count++ >= mMaxCount) {
          break;
        }
        // count is already incremented, so this holds only on the first pass.
        if (count < 2) {
          mSkySystemManager.queryConnectedWifi(myQueryListener);
        }
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      // A break because a reply cleared isMySet leaves count below 6; clearMySet also covers a
      // reply that arrives between the loop's exit and this check.
      if (count >= mMaxCount && clearMySet()) {
        // mHandler was created on the main thread in onCreate, so the dialog and toast run there;
        // isFinishing skips them while the screen is closing.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if (!isFinishing()) {
              mTips.dismiss();
              showToast(FAILED);
            }
          }
        });
      }

    }
  }

  private DeviceDeSKYDeviceListener mDeSKYDeviceListener = new DeviceDeSKYDeviceListener() {
    @Override
    public void onDeviceDeActive(Device device, boolean isOfActive) {
      finish();
    }
  };
}
