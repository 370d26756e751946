/*
 * Shows the Wi-Fi access points that a dongle reports and lets the user connect it to one (asking
 * for a password when the security string names WPA or WEP), clear a saved password, or disconnect
 * it. Requests go out through SKYSystemManager, and every reply comes back through the single
 * myQueryListener, which routes on the command name to the handlers lower down. A connect sets
 * isWifiChange, records mOpreate and marks the adapter's connecting AP; whichever result handler
 * runs first clears the flag, so each change is settled once. While a change is pending,
 * GetAPStateThread polls queryConnectedWifi every two seconds. The QUERY_AP_STATE bitmask, which
 * connectivity broadcasts and callbacks also update, tells the poller when to stop.
 */
package com.obbetia.skyclientcenter.settings.dongle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.RightSlipPullToRefreshListView;
import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.data.DongleWifi;
import com.obbetia.skyclientcenter.base.data.DongleWifiAdapter;
import com.obbetia.skyclientcenter.base.data.DongleWifiAp;
import com.obbetia.skyclientcenter.base.data.SRTUIData;
import com.obbetia.skyclientcenter.base.listener.SimpleSKYDeviceListener;
import com.obbetia.skyclientcenter.base.utils.AdaptateUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.view.RightSlip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets its layout, title bar items and findViewByChildId from NewMobileActivity. The receiver,
 * device listener and query listener below are fields, so each exists before onCreate runs.
 */
public class ApList extends NewMobileActivity {
    private Context mContext = this;
    private static final String tag = "ApList";
    private RightSlipPullToRefreshListView pullDown;
    private DongleWifiAdapter mDongleWifiAdapter;
    private Handler mHandler;

    private View mDisConnectView;
    private TextView mDisConnectText;
    private SKYDeviceController mSkyDeviceController;
    private SKYSystemManager mSkySystemManager;

    /**
     * NONE through DISCONNECT_WIFI are values for mOpreate, and CONNECTED and FAILED are arguments
     * for showToast. The two sets share the numbers 0 and 1, but each is read only in its own
     * switch.
     */
    private final int NONE = -1;
    private final int CONNECT_WIFI = 0;
    private final int FORGET_WIFI = 1;
    private final int DISCONNECT_WIFI = 2;
    private final int CONNECTED = 0;
    private final int FAILED = 1;
    /**
     * The adapter holds this same list object. handleWifiList clears and refills it in place, so
     * the adapter never needs a new reference.
     */
    private List<DongleWifiAp> mDongleWifiAps = new ArrayList<DongleWifiAp>();
    /**
     * Set to CONNECT_WIFI by setDongleWifi and to FORGET_WIFI by the clear-password dialog. It is
     * read only in the SKY_INFO_GET_APSTATELIST branch, where it picks which toast to show.
     */
    private int mOpreate = NONE;
    /**
     * True from setDongleWifi until a result handler, onWiFiStateChange or the poll timeout clears
     * it. While it is true, list replies are not applied, and each handler consumes a result only
     * if the flag is still set.
     */
    private boolean isWifiChange = false;

    /**
     * Replaced in onCreate by the "ssid" intent extra and compared with the phone's current SSID
     * in onWiFiStateChange.
     */
    private String mSsid = "";

    /**
     * These four flags are the bits 1, 2, 4 and 8, and they are OR'd into QUERY_AP_STATE.
     */
    private final int WIFI_DISCONNECTED = 1;
    private final int WIFI_CONNECTED = 1 << 1;
    private final int WIFI_SETTING = 1 << 2;
    private final int QUERY_AP_CALLBACK = 1 << 3;
    /**
     * Evaluates to 273, that is bits 0, 4 and 8. onWiFiStateChange compares the whole of
     * QUERY_AP_STATE with this value, not a single bit.
     */
    private final int CAN_QUERY_APSTATE = 1 << 0 | 1 << 4 | 1 << 8;
    /**
     * Volatile because GetAPStateThread reads it on its own thread while callbacks and broadcasts
     * write it. setDongleWifi resets it to WIFI_SETTING alone; after that, bits are only ever
     * added.
     */
    private volatile int QUERY_AP_STATE = 0;

    /**
     * At most one poller is kept here. Any code that starts a new one first calls setStop on the
     * old one.
     */
    private GetAPStateThread mApStateThread;
    /**
     * Set by onWiFiStateChange before it starts a poll, and cleared by the connect-info and
     * AP-state-list replies or by the poll timeout. While it is true, further connectivity
     * broadcasts start no new poll.
     */
    private boolean isGettingApState;
    /**
     * Forwards each connectivity change that carries a NetworkInfo to onWiFiStateChange. It is
     * registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(tag, "action="+intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (null != networkInfo) {
                    onWiFiStateChange(networkInfo.getTypeName(), networkInfo.getState());
                }
            }

        }

    };

    /**
     * The order matters: setContent must come before initView looks up views, mHandler must exist
     * before any poller posts to it, and initView creates the adapter that onWiFiStateChange uses
     * once the receiver is registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.ap_list);

        mSsid = getIntent().getStringExtra("ssid");
        String from = getIntent().getStringExtra("from");
        // When the screen was opened with "from" set to "auto_popup", a long prompt toast asks the
        // user to pick a network.
        if (!TextUtils.isEmpty(from) && from.equals("auto_popup")) {
            ToastUtil.showToastWithDuration(mContext, R.string.wifi_select_prompt, Toast.LENGTH_LONG);
        }

        // Created on the main thread, so the runnables that GetAPStateThread posts here run on the
        // UI thread.
        mHandler = new Handler();
        initTilteBar();
        initView();
        registerReceiver();
        initData();
    }

    /**
     * Both title bar items share myOnClickListener, which tells them apart by comparing the view
     * with getTBLeftItem and getTBRightItem.
     */
    private void initTilteBar() {

        ImageView back = (ImageView)getTBLeftItem();
        back.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        back.setOnClickListener(myOnClickListener);

        ImageView right = (ImageView)getTBRightItem();
        right.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_iconrefresh));
        right.setOnClickListener(myOnClickListener);
        TextView title = (TextView)getTBMiddleText();
        title.setText(R.string.select_wifi);
    }

    private void initData() {
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mReceiver, filter);
    }

    /**
     * Reacts only to networks whose type name is "WIFI". On a connect it compares the phone's SSID
     * with mSsid. For example, with mSsid "A" and the phone on "B", isConnectedDongle becomes
     * true, the pending change is dropped and the connecting mark is cleared. When the SSIDs match
     * and a change is pending, a poll can start instead.
     */
    private void onWiFiStateChange(String name, State state) {
        if (name.equals("WIFI")) {
            if (state == State.CONNECTED) {
                QUERY_AP_STATE |= WIFI_CONNECTED;

                boolean isConnectedDongle = false;
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                String ssid = wifiInfo.getSSID();
                if (wifiInfo != null && ssid != null) {
                    if (!mSsid.equals(ssid)) {
                        isConnectedDongle = true;
                    } else {
                        isConnectedDongle = false;
                    }

                } else {
                    isConnectedDongle = false;
                }

                if (isConnectedDongle) {
                    if (isWifiChange) {
                        isWifiChange = false;
                        mDongleWifiAdapter.setConnectingAp(null);
                        mDongleWifiAdapter.notifyDataSetChanged();
                    }
                }

                if (!isConnectedDongle && isWifiChange) {
                    // isGettingApState is set before the bitmask check. It therefore stays true
                    // even when no thread starts, until a reply handler or a poll timeout clears
                    // it.
                    if (!isGettingApState) {
                        isGettingApState = true;
                        if (QUERY_AP_STATE == CAN_QUERY_APSTATE) {
                            if (mApStateThread != null) {
                                mApStateThread.setStop();
                            }
                            mApStateThread = new GetAPStateThread();
                            mApStateThread.start();
                        }
                    }

                }

            } else if (state == State.DISCONNECTED) {
                // A disconnect only adds bit 1. Bits pile up until the next setDongleWifi resets
                // them.
                QUERY_AP_STATE |= WIFI_DISCONNECTED;
            }
        }

    }

    /**
     * Only CONNECTED (0) and FAILED (1) show text, and any other id shows nothing. The same
     * success and failure strings serve connect, forget and disconnect results.
     */
    private void showToast(int id) {
        switch (id) {
            case CONNECTED:
                ToastUtil.showToast(this, R.string.dongle_wifi_setting_succe);
                break;
            case FAILED:
                ToastUtil.showToast(this, R.string.dongle_wifi_setting_fail);
                break;
        }
    }

    /**
     * Setting isLooper to false makes a running GetAPStateThread leave its loop after its current
     * sleep. The receiver must be unregistered here because registration happened in onCreate.
     */
    @Override
    public void onDestroy() {
        mSkySystemManager.destory();
        mSkyDeviceController.unregisterControllerListener(mDeSKYDeviceListener);
        isLooper = false;
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }


    /**
     * The reply comes back through myQueryListener, which routes it by command name.
     */
    private void getApList() {

        mSkySystemManager.queryWifiListInfo(myQueryListener);

    }

    /**
     * The pull listener and the adapter's slip and clear listeners feed the handlers below. The
     * manager objects are created at the end of this method, which is still before the 200 ms
     * delayed refresh can call getApList, because that runnable runs on the same main thread after
     * onCreate returns.
     */
    private void initView() {

        pullDown = (RightSlipPullToRefreshListView)findViewById(R.id.pulldownview);
        pullDown.setPullToRefreshEnabled(true);
        pullDown.setOnRefreshListener(mRefreshListener);
        mDongleWifiAdapter = new DongleWifiAdapter(this, mDongleWifiAps);
        mDongleWifiAdapter.setRightShowListener(myOnRightShow);
        mDongleWifiAdapter.setWifiClearListener(myOnWifiClear);
        pullDown.setAdapter(mDongleWifiAdapter);
        pullDown.setOnItemClickListener(myOnItemClickListener);
        pullDown.postDelayed(new Runnable() {

            @Override
            public void run() {
                // onRefreshComplete first ends any refresh still showing, so setRefreshing starts
                // from a settled header.
                pullDown.onRefreshComplete();
                pullDown.setRefreshing();
                // setRefreshing in the pull-to-refresh library only shows the refreshing header; the
                // list is fetched here, as a pull does through mRefreshListener.
                getApList();
            }
        }, 200);

        mDisConnectView = findViewByChildId(R.id.dongle_cancle);
        mDisConnectText = (TextView)findViewByChildId(R.id.dongle_cancle_text);

        mSkyDeviceController = SKYDeviceController.sharedDevicesController();
        mSkySystemManager = new SKYSystemManager();
        mSkyDeviceController.registerControllerListener(mDeSKYDeviceListener);
    }

    /**
     * Enables the disconnect button by giving it white text, an active background and the shared
     * click listener.
     */
    private void setCanDisConnect() {
        mDisConnectText.setTextColor(0xFFFFFFFF);
        mDisConnectView.setBackgroundResource(R.drawable.wifi_btn);
        mDisConnectView.setOnClickListener(myOnClickListener);
    }

    /**
     * Greys the button out and removes its listener, so taps do nothing until setCanDisConnect
     * runs again.
     */
    private void setCannotDisConnect() {
        mDisConnectText.setTextColor(0xFFbcbcbc);
        mDisConnectView.setBackgroundResource(R.drawable.rectangle_grey);
        mDisConnectView.setOnClickListener(null);
    }

    /**
     * Starts a connect. The bitmask is reset to WIFI_SETTING (4) without QUERY_AP_CALLBACK, so the
     * new poller does not stop at once. Within this class, state 0 marks the connected row, 1 is
     * sent without a password prompt, and -1 follows a cleared password. The previous connected
     * row drops to 1, the disconnect button greys out, the new AP becomes the connecting row, and
     * a fresh poller replaces any old one.
     */
    private void setDongleWifi(DongleWifiAp ap, String pawd, boolean needPwd) {
        QUERY_AP_STATE = 0;
        QUERY_AP_STATE |= WIFI_SETTING;
        isWifiChange = true;
        mOpreate = CONNECT_WIFI;

        mSkySystemManager.setDongleWifi(ap.getSsid(), pawd, ap.getSecurity(), needPwd,
                ap.getFrequency(), myQueryListener);
        DongleWifiAp before = mDongleWifiAdapter.getConnectedAp();
        if (before != null) {
            before.setState(1);
        }

        setCannotDisConnect();
        mDongleWifiAdapter.setConnectedAp(null);

        mDongleWifiAdapter.setConnectingAp(ap);
        mDongleWifiAdapter.notifyDataSetChanged();

        if (mApStateThread != null) {
            mApStateThread.setStop();
        }
        mApStateThread = new GetAPStateThread();
        mApStateThread.start();
    }

    /**
     * Handles taps on rows that can slip sideways. rightShow tells the list which row is open.
     * onSingleTapUp applies the same rule as the item click: a tap is ignored only when some AP is
     * connected and the tapped row has state 0.
     */
    private RightSlip.OnRightShow myOnRightShow = new RightSlip.OnRightShow() {

        @Override
        public void rightShow(RightSlip v) {
            pullDown.setRightSlip(v);
        }

        @Override
        public void onSingleTapUp(RightSlip v) {
            DongleWifiAp ap = (DongleWifiAp)v.getTagObject();
            if (ap != null
                    && (mDongleWifiAdapter.getConnectedAp() == null || ap.getState() != 0)) {
                // A row with state 1 is sent with a null password and needPwd false, so no dialog
                // appears.
                if (ap.getState() == 1) {

                    setDongleWifi(ap, null, false);
                } else if (ap.getSecurity().contains("WPA") || ap.getSecurity().contains("WEP")) {

                    showConnectDialog(ap);
                } else {
                    Log.i("hq", "myOnRightShow dongle没密码");

                    setDongleWifi(ap, null, true);
                }
            }
        }
    };

    /**
     * A row whose state is already -1 has had its password cleared, so the dialog is not offered
     * for it.
     */
    private DongleWifiAdapter.OnWifiClear myOnWifiClear = new DongleWifiAdapter.OnWifiClear() {

        @Override
        public void clear(DongleWifiAp ap) {

            if (ap.getState() != -1) {
                forgetWifiApDialog(ap);

            }

        }
    };

    private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            DongleWifiAp ap = (DongleWifiAp)parent.getItemAtPosition(position);
            // Tapping the connected row while the adapter holds a connected AP does nothing.
            if (mDongleWifiAdapter.getConnectedAp() != null
                    && ap.getState() == 0) {
                return;
            }

            if (ap.getState() == 1) {

                setDongleWifi(ap, null, false);
            } else if (ap.getSecurity().contains("WPA") || ap.getSecurity().contains("WEP")) {

                showConnectDialog(ap);
            } else {
                Log.i("hq", "dongle没密码");
                setDongleWifi(ap, null, true);
            }

        }
    };

    private PullToRefreshBase.OnRefreshListener mRefreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            getApList();
        }
    };

    /**
     * The OK button starts grey and without a listener. Every text change either installs a fresh
     * listener or removes it, so OK works only while the field holds text. On OK, the dialog
     * closes and the typed password goes to setDongleWifi with needPwd true.
     */
    private void showConnectDialog(final DongleWifiAp wifiAp) {
        LayoutInflater layoutInflater = LayoutInflater.from(ApList.this);
        View promptView = layoutInflater.inflate(R.layout.wifi_reconnect_dialog, null);
        final Dialog dialog = new Dialog(ApList.this, R.style.dialog_Fullscreen);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(promptView);

        Button cancel = (Button)promptView.findViewById(R.id.cancel);
        final Button enter = (Button)promptView.findViewById(R.id.enter);
        enter.setTextColor(Color.parseColor("#9e9e9e"));
        enter.setText(R.string.ok);
        cancel.setText(R.string.cancel);

        final EditText passwordEdit = (EditText)promptView.findViewById(R.id.password_et);
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing one character enables OK. Deleting back to an empty field greys it and
                // removes the listener again.
                if (s.toString() != null && !s.toString().equals("") && s.toString().length() > 0) {
                    enter.setTextColor(getResources().getColor(R.color.white));
                    enter.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            String pwdString = passwordEdit.getText().toString();

                            UtilClass.Config config = new UtilClass.Config();
                            config.key = wifiAp.getSsid();
                            config.value = pwdString;

                            setDongleWifi(wifiAp, pwdString, true);
                        }
                    });
                } else {
                    enter.setTextColor(Color.parseColor("#9e9e9e"));
                    enter.setOnClickListener(null);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

    }

    /**
     * On confirm, the request goes out and the row is marked -1 at once, before any reply. If the
     * adapter's getCurrentAp has the same SSID, the connected mark is dropped and the disconnect
     * button is disabled. The outcome arrives as SKY_INFO_FORGETAP_STATE.
     */
    private void forgetWifiApDialog(final DongleWifiAp wifiAp) {
        View promptView = View.inflate(this, R.layout.wifi_already_connect_dialog, null);

        final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(promptView);

        Button cancel = (Button)promptView.findViewById(R.id.cancel);
        Button enter = (Button)promptView.findViewById(R.id.enter);
        TextView text = (TextView)promptView.findViewById(R.id.tips_text);
        text.setText("是否清除密码？");
        enter.setText(R.string.clear);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mOpreate = FORGET_WIFI;
                mSkySystemManager.clearWifiPassword(wifiAp.getSsid(), myQueryListener);
                wifiAp.setState(-1);
                DongleWifiAp before = mDongleWifiAdapter.getCurrentAp();
                if (before != null && before.getSsid().equals(wifiAp.getSsid())) {
                    mDongleWifiAdapter.setConnectedAp(null);
                    mDongleWifiAdapter.notifyDataSetChanged();
                    setCannotDisConnect();
                }

            }

        });

    }

    /**
     * A single listener for every manager request, so each branch tests the command name.
     * GET_CONNECTINFO and GET_APINFO go to helper methods; the AP-state list, connect, forget and
     * disconnect results are handled here or dispatched below.
     */
    private SRTAPIManagerBase.OnQueryListener myQueryListener = new SRTAPIManagerBase.OnQueryListener() {

        @Override
        public void onReceive(String cmd, String data) {
            Log.i(tag, "onReceive:cmd=cmd" + ";value=" + data);

            if ("SKY_INFO_GET_CONNECTINFO".equals(cmd)) {
                handleWifiConnectResult(data);
            }

            if ("SKY_INFO_GET_APINFO".equals(cmd)) {
                handleWifiList(data);
            }

            // Setting QUERY_AP_CALLBACK stops GetAPStateThread at its next check, and clearing
            // isGettingApState lets a later broadcast start another poll.
            if ("SKY_INFO_GET_APSTATELIST".equals(cmd)) {
                isGettingApState = false;
                QUERY_AP_STATE |= QUERY_AP_CALLBACK;
                // The flag is cleared before parsing, so later poll replies for the same change
                // are ignored.
                if (isWifiChange) {
                    isWifiChange = false;
                    JSONObject array = null;
                    try {
                        array = new JSONObject(data);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (array == null) {
                        return;
                    }
                    // The first entry whose "flags" is "connected" gives the dongle's current
                    // SSID. For example, entries with SSID "A" and flags other than "connected",
                    // then SSID "B" with "connected", give current SSID "B" and hasIP true.
                    List<SRTUIData> ssidlist = SRTUIData.parseList(array.optString("stateListInfo"));
                    if(ssidlist != null){
                        boolean hasIP = false;
                        DongleWifiAp current = null;
                        for (int i = 0; i < ssidlist.size(); i++) {
                            SRTUIData mSRTUIData = ssidlist.get(i);
                            if ("connected".equals(mSRTUIData.getString("flags"))) {
                                hasIP = true;
                                current = new DongleWifiAp();
                                current.setSsid(mSRTUIData.getString("ssid"));
                                break;
                            }
                        }
                        // The list row with that SSID becomes state 0 and the adapter's connected
                        // AP, which enables the disconnect button.
                        if (hasIP) {
                            for (int i = 0; i < mDongleWifiAps.size(); i++) {
                                DongleWifiAp ap = mDongleWifiAps.get(i);
                                if (current.getSsid().equals(ap.getSsid())) {
                                    ap.setState(0);
                                    mDongleWifiAdapter.setConnectedAp(ap);
                                    setCanDisConnect();
                                    break;
                                }
                            }
                        }
                        // A connect succeeds only when the dongle's connected SSID equals the
                        // connecting AP's SSID, and a disconnect succeeds only when nothing is
                        // connected. Other mOpreate values show no toast.
                        switch (mOpreate) {
                            case CONNECT_WIFI:
                                DongleWifiAp ap = mDongleWifiAdapter.getConnectingAp();
                                if (!hasIP || !current.getSsid().equals(ap.getSsid())) {
                                    showToast(FAILED);

                                } else {
                                    showToast(CONNECTED);
                                    ap.setState(0);
                                }
                                break;

                            case DISCONNECT_WIFI:

                                if (hasIP) {
                                    showToast(FAILED);

                                } else {
                                    showToast(CONNECTED);

                                }
                                break;

                        }
                    }else{
                        // With no state list parsed, a connect counts as failed and a disconnect
                        // as done.
                        switch (mOpreate) {
                            case CONNECT_WIFI:
                                showToast(FAILED);
                                break;
                            case DISCONNECT_WIFI:
                                showToast(CONNECTED);
                                break;
                        }

                    }

                    // The connecting mark is cleared whatever the outcome, so the adapter stops
                    // showing progress.
                    mDongleWifiAdapter.setConnectingAp(null);
                    mDongleWifiAdapter.notifyDataSetChanged();

                }

            }

            // Handled only while a change is pending. The data "succeed" marks the row matching
            // the connecting AP as connected, shows success, broadcasts "dongle_wifi_connected"
            // and closes the screen; any other data shows FAILED (1) and disables disconnect.
            if ("SKY_INFO_CONNECTAP_STATE".equals(cmd)) {

                if (isWifiChange) {
                    isWifiChange = false;
                    if ("succeed".equals(data)) {
                        DongleWifiAp connectApp = mDongleWifiAdapter.getConnectingAp();

                        DongleWifiAp ap;
                        for (int i = 0; i < mDongleWifiAps.size(); i++) {
                            ap = mDongleWifiAps.get(i);

                            if (connectApp != null && connectApp.getSsid().equals(ap.getSsid())) {
                                ap.setState(0);
                                mDongleWifiAdapter.setConnectedAp(ap);
                                setCanDisConnect();
                                break;
                            }
                        }

                        // Reads back the connected entry that the loop above set, so the state and
                        // button are set from the adapter's view.
                        ap = mDongleWifiAdapter.getConnectedAp();

                        showToast(CONNECTED);

                        ap.setState(0);

                        setCanDisConnect();

                        sendBroadcast(new Intent("dongle_wifi_connected"));
                        if (!isFinishing()) {
                            finish();
                        }
                    } else {
                        showToast(1);
                        setCannotDisConnect();
                    }

                    mDongleWifiAdapter.setConnectingAp(null);
                    mDongleWifiAdapter.notifyDataSetChanged();
                }
            } else if ("SKY_INFO_FORGETAP_STATE".equals(cmd)) {
                if ("succeed".equals(data)) {
                    showToast(CONNECTED);
                    // This is an object identity test: when the adapter's connecting and connected
                    // entries are the same object, both null included, the connected mark is
                    // dropped and "dongle_wifi_disconnected" is broadcast.
                    if (mDongleWifiAdapter.getConnectingAp() == mDongleWifiAdapter.getConnectedAp()) {
                        mDongleWifiAdapter.setConnectedAp((DongleWifiAp)null);
                        setCannotDisConnect();
                        sendBroadcast(new Intent("dongle_wifi_disconnected"));
                    }
                    mDongleWifiAdapter.setConnectingAp(null);
                    mDongleWifiAdapter.notifyDataSetChanged();
                } else {
                    showToast(FAILED);
                }
            } else if ("SKY_INFO_DISCONNECTAP_STATE".equals(cmd)) {
                handleWifiDisconnect(data);
            }

        }
    };

    private SimpleSKYDeviceListener mDeSKYDeviceListener = new SimpleSKYDeviceListener() {

        @Override
        public void onDeviceConnectResult(Device device, ConnectResponse response) {

        }

        // Closes the screen with a toast when the controller reports the device deactivated.
        @Override
        public void onDeviceDeActive(Device device, boolean isPassive) {
            Toast.makeText(ApList.this, R.string.no_connect_tips, Toast.LENGTH_SHORT).show();
            ApList.this.finish();
        }
    };

    /**
     * The disconnect branch moves the connected AP into the connecting slot, so the adapter shows
     * it as in progress, then sends the request. Its result arrives as
     * SKY_INFO_DISCONNECTAP_STATE.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == getTBLeftItem()){
                onBackPressed();
            }else if(v == getTBRightItem()){
                pullDown.onRefreshComplete();
                pullDown.setRefreshing();
                // setRefreshing in the pull-to-refresh library only shows the refreshing header; the
                // list is fetched here, as a pull does through mRefreshListener.
                getApList();
            }else{
                switch (v.getId()) {
                    case R.id.dongle_cancle:
                        DongleWifiAp ap = mDongleWifiAdapter.getConnectedAp();
                        if (ap != null) {
                            setCannotDisConnect();
                            mDongleWifiAdapter.setConnectingAp(ap);
                            mDongleWifiAdapter.setConnectedAp((DongleWifiAp)null);
                            mDongleWifiAdapter.notifyDataSetChanged();
                            mSkySystemManager.disconnectDongleWifi(myQueryListener);
                        }
                        break;
                }


            }
        }

    };

    /**
     * Polls the dongle's connection every two seconds for at most 20 rounds, about 40 seconds. It
     * ends early when QUERY_AP_CALLBACK is set, setStop is called or isLooper turns false.
     */
    private class GetAPStateThread extends Thread {
        private int mMaxCount = 20;
        private volatile boolean isStop = false;

        public void setStop() {
            isStop = true;
        }

        @Override
        public void run() {
            int count = 0;
            int times = mMaxCount;
            do {
                System.out.println("QUERY_AP_STATE=" + QUERY_AP_STATE);
                // The callback bit is checked before each query. A reply that lands during a sleep
                // therefore stops the loop before another query goes out.
                if ((QUERY_AP_STATE & QUERY_AP_CALLBACK) == QUERY_AP_CALLBACK) {
                    break;

                }
                mSkySystemManager.queryConnectedWifi(myQueryListener);

                count++;

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!(isStop | !isLooper) && count < times);

            // The timeout applies only when all 20 queries were used and no result was handled
            // during the last sleep. An early stop through setStop, isLooper or the callback bit
            // shows nothing.
            if (count >= times) {
                isGettingApState = false;
                // Posted to the main Handler, so the toast and the adapter update run on the UI
                // thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Acts only when the screen is still open and the change is still pending,
                        // so a result that arrived in the meantime is not overridden.
                        if (!isFinishing() && isWifiChange) {
                            Toast.makeText(ApList.this, R.string.dongle_wifi_setting_timeout_tips,
                                    Toast.LENGTH_SHORT).show();
                            isWifiChange = false;
                            mDongleWifiAdapter.setConnectingAp(null);
                            mDongleWifiAdapter.notifyDataSetChanged();
                        }

                    }
                });

            }

        }
    }

    /**
     * Volatile because poller threads read it while onDestroy writes it on the main thread.
     */
    private volatile boolean isLooper = true;

    /**
     * On "succeed", the list is fetched again and both adapter marks are cleared. Any other reply
     * leaves the connecting mark, set by the disconnect click, in place.
     */
    private void handleWifiDisconnect(String data) {
        if (data.equals("succeed")) {
            pullDown.onRefreshComplete();
            pullDown.setRefreshing();
            // setRefreshing in the pull-to-refresh library only shows the refreshing header; the
            // list is fetched here, as a pull does through mRefreshListener.
            getApList();
            mDongleWifiAdapter.setConnectingAp(null);
            mDongleWifiAdapter.setConnectedAp((DongleWifiAp)null);
            mDongleWifiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 移除适配过的AP
     * @param apList AP列表
     */
    private void removeDongleAP(List<DongleWifiAp> apList){
        // Builds a filtered copy, then replaces the contents of apList in place, so the caller's
        // list object holds the result. SSIDs for which isAdaptateSsid returns true are left out.
        List<DongleWifiAp> tempDongleList = new ArrayList<DongleWifiAp>();
        if(apList != null){
            for(int i = 0 ; i < apList.size() ; i ++ ){
                DongleWifiAp ap = apList.get(i);
                if(!AdaptateUtil.isAdaptateSsid(ap.getSsid())){
                    tempDongleList.add(ap);
                }
            }
        }
        apList.clear();
        apList.addAll(tempDongleList);
    }

    /**
     * 移除显示重复的Ap
     * @param apList dongle ap list
     */
    private void removeSameWifi(List<DongleWifiAp> apList){
        // Keeps one entry per SSID, the one with the higher signal; on a tie, the later entry
        // stays. Stepping i back after each removal makes the next pass look at the right element.
        // For example, A(5), B(3), A(7) gives B(3), A(7).
        if(apList != null){
            for(int i = 0 ; i < apList.size() ; i ++ ){
                DongleWifiAp temp1 = apList.get(i);
                for(int j = 0 ; j < i ; j ++ ){
                    DongleWifiAp temp2 = apList.get(j);
                    if(temp2.getSsid().equals(temp1.getSsid())){
                        if(temp2.getSignal() > temp1.getSignal()){
                            apList.remove(i);
                        }else{
                            apList.remove(j);
                        }
                        i = i - 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 已连接的 dongle ap 移到列表第一首位置
     */
    private void moveConnectedWifiToFirst(List<DongleWifiAp> apList){
        // Moves the first state-0 entry to index 0 and keeps the others in order. For example, X,
        // Y(0), Z becomes Y, X, Z.
        if(apList != null){
            int size = apList.size();
            for(int i = 0 ; i < size ; i ++ ){
                DongleWifiAp temp = apList.get(i);
                if(temp != null && temp.getState() == 0){
                    apList.add(0 , apList.remove(i));
                    break;
                }
            }

        }
    }

    /**
     * The callback bit and isGettingApState are updated even when no change is pending, so the
     * poller stops either way. Any connectState other than "disconnected" counts as success; the
     * success and failure paths match those of SKY_INFO_CONNECTAP_STATE.
     */
    private void handleWifiConnectResult(String data) {
        QUERY_AP_STATE |= QUERY_AP_CALLBACK;
        isGettingApState = false;
        if (isWifiChange) {
            isWifiChange = false;
            JSONObject info = null;
            try {
                info = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (info == null) {
                return;
            }
            boolean succeed = (!"disconnected".equals(info.optString("connectState")));

            if (succeed) {
                DongleWifiAp connectApp = mDongleWifiAdapter.getConnectingAp();

                DongleWifiAp ap;
                for (int i = 0; i < mDongleWifiAps.size(); i++) {
                    ap = mDongleWifiAps.get(i);

                    if (connectApp.getSsid().equals(ap.getSsid())) {
                        ap.setState(0);
                        mDongleWifiAdapter.setConnectedAp(ap);
                        setCanDisConnect();
                        break;
                    }
                }

                ap = mDongleWifiAdapter.getConnectedAp();

                showToast(CONNECTED);

                ap.setState(0);

                setCanDisConnect();

                sendBroadcast(new Intent("dongle_wifi_connected"));
                if (!isFinishing()) {
                    finish();
                }

            } else {

                showToast(FAILED);
                setCannotDisConnect();
            }

            mDongleWifiAdapter.setConnectingAp(null);
            mDongleWifiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A list reply that comes while a change is pending is discarded and only ends the refresh.
     * The pending flag stays set, so a connect result arriving after it is still handled.
     */
    private void handleWifiList(String data) {
        Log.d("aplist", "" + isWifiChange);
        if (isWifiChange) {
            pullDown.onRefreshComplete();
        } else {

            // The filter steps run in order on the parsed list: entries rejected by isAdaptateSsid
            // are dropped, duplicate SSIDs are removed, and the connected entry is moved to the
            // front. The result is then copied into the shared list. If parsing fails, the list
            // stays empty.
            DongleWifi mDongleWifi = DongleWifi.parse(data);
            mDongleWifiAps.clear();
            if (mDongleWifi != null) {
                List<DongleWifiAp> mAplist1 = mDongleWifi.getApList();
                removeDongleAP(mAplist1);
                removeSameWifi(mAplist1);
                moveConnectedWifiToFirst(mAplist1);
                mDongleWifiAps.addAll(mAplist1);

                DongleWifiAp connectedAp = mDongleWifi.getConnectedAp();

                // The connected AP is matched by SSID against the filtered rows. If no row
                // matches, the adapter's earlier connected entry is left as it was.
                if (connectedAp != null) {

                    for (int i = 0; i < mDongleWifiAps.size(); i++) {
                        DongleWifiAp ap = mDongleWifiAps.get(i);
                        if (connectedAp.getSsid().equals(ap.getSsid())) {
                            mDongleWifiAdapter.setConnectedAp(ap);
                            setCanDisConnect();
                            break;
                        }
                    }
                }

            } else {
                Log.e("MainService", "获取信息失败，请联系dongle端de查看数据格式 apInfo = " + data);
            }
            mDongleWifiAdapter.notifyDataSetChanged();
            pullDown.onRefreshComplete();
        }
    }
}
