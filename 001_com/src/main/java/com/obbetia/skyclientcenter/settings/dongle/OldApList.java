/*
 * Lists the Wi-Fi networks seen by a dongle and lets the user join, rejoin or forget one by
 * calling CGI pages on the dongle over HTTP, using addresses built from ROOT_STRING. onCreate
 * builds the pull-to-refresh list, registers a connectivity receiver and starts a GetAPList task;
 * its callback refills the shared mDongleWifiAps list and sets the adapter's connected AP. A tap
 * or a dialog confirm ends in setDongleWifi or forgetWifiAp, which build a relative CGI URL and
 * run an Operate task. Operate blocks list taps, calls getHttp and, on success, reads the list
 * again to judge the outcome, show a toast and broadcast the dongle's current SSID. The activity
 * finishes after a confirmed join, after a failed request, or when the phone joins a Wi-Fi network
 * that AdaptateUtil rejects.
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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.data.DongleWifiAdapter;
import com.obbetia.skyclientcenter.base.data.DongleWifiAp;
import com.obbetia.skyclientcenter.base.utils.AdaptateUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.GetAPList;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.view.PullDownView;
import com.obbetia.skyclientcenter.base.view.RightSlip;
import com.obbetia.skyclientcenter.base.view.RightSlipPullDownView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import com.obbetia.config.HostConfig;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class OldApList extends NewMobileActivity {
    /**
     * Base of every dongle request: getHttp passes ROOT_STRING plus one of the relative paths
     * below through HostConfig.url before fetching.
     */
    public static final String ROOT_STRING = "http://192.168.49.1/cgi-bin/";
    public static final String WIFI_STRING = "wifi_state.cgi";
    public static final String CONNECT_STRING = "connect.cgi";
    public static final String RECONNECT_STRING = "connectSavedAp.cgi";
    /**
     * This path already carries a query string, so forgetWifiAp appends the SSID with '&', while
     * the connect and reconnect URLs start their query with '?'.
     */
    public static final String FORGET_STRING = "forget.cgi?interface=wlan0";
    public static final String SET_PWD = "set_pswd.cgi";
    public static final String OVER_SCAN = "overscan.cgi";

    private RightSlipPullDownView pullDown;
    /**
     * Backing list handed to the adapter in initView. The list callbacks clear and refill this
     * same object and then notify the adapter, so it is refilled in place rather than reassigned.
     */
    private List<DongleWifiAp> mDongleWifiAps = new ArrayList<DongleWifiAp>();
    private DongleWifiAdapter mDongleWifiAdapter;
    private TextView mDisConnectText;
    private View mDisConnectView;
    /**
     * Codes for showToast. In a forget operation, CONNECTED means the forget succeeded, not that a
     * network was joined.
     */
    private final int CONNECTED = 0;
    private final int FAILED = 1;
    private String mSsid;

    private boolean isFromHome = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSsid = getIntent().getStringExtra("ssid");

        setContent(R.layout.old_ap_list);

        ImageView leftBtn = (ImageView) this.getTBLeftItem();
        leftBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,
                R.drawable.titlebar_icon_back));
        leftBtn.setOnClickListener(myOnClickListener);

        ImageView rightBtn = (ImageView) this.getTBRightItem();
        rightBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,
                R.drawable.titlebar_iconrefresh));
        rightBtn.setOnClickListener(myOnClickListener);

        TextView title = (TextView) this.getTBMiddleText();
        title.setText(R.string.select_wifi);

        // initView must run before getAPList, because the list callback uses the adapter and the
        // pull-down view it creates.
        initView();

        // Paired with unregisterReceiver in onDestroy. The receiver may finish the activity when
        // the phone joins another Wi-Fi network.
        registerReceiver();

        getAPList();
    }

    private void initView() {
        pullDown = (RightSlipPullDownView) findViewById(R.id.pulldownview);
        pullDown.setLoadMoreEnabled(false);
        pullDown.setAutoLoad(true, 0);
        pullDown.setOnPullDownListener(pullDownListener);
        pullDown.setDivider(0);
        // The adapter shares mDongleWifiAps and gets the right-slip and clear listeners, which
        // route row taps and forget requests back into this activity.
        mDongleWifiAdapter = new DongleWifiAdapter(this, mDongleWifiAps);
        mDongleWifiAdapter.setRightShowListener(myOnRightShow);
        mDongleWifiAdapter.setWifiClearListener(myOnWifiClear);

        ListView listView = pullDown.getListView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(mDongleWifiAdapter);
        // Operate detaches this listener while a request runs and puts it back when done, so list
        // item taps cannot start a second request mid-flight.
        listView.setOnItemClickListener(myOnItemClickListener);

        // The disconnect button gets its click listener only from setCanDisConnect, so it does
        // nothing until a connected AP is reported.
        mDisConnectView = findViewByChildId(R.id.dongle_cancle);
        mDisConnectText = (TextView) findViewByChildId(R.id.dongle_cancle_text);

    }

    List<UtilClass.Config> configList = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out animation replaces the default transition of the
        // finishing activity.
        this.overridePendingTransition(R.anim.activty_left_in,
                R.anim.activity_right_out);
    }

    /**
     * Fetches the dongle's AP list with a GetAPList task and applies the result. It is used at
     * start-up and on every pull-down refresh, and it also ends the refresh animation.
     */
    private void getAPList() {
        GetAPList mGetAPList = new GetAPList(this);
        mGetAPList.setListener(new GetAPList.iGetAPList() {
            @Override
            public void preGetList() {
            }

            @Override
            public void PostGetList(boolean success, List<DongleWifiAp> wifiAps, DongleWifiAp connectedAp, int retryCount) {
                // On success the adapter learns the connected AP, and other listeners hear of it
                // through the dongle_connected_wifi broadcast; the ssid extra is an empty string
                // when the dongle reports none.
                if (success) {
                    mDongleWifiAdapter.setConnectedAp(connectedAp);
                    if (connectedAp != null) {
                        setCanDisConnect();
                        Intent intent = new Intent("dongle_connected_wifi");
                        intent.putExtra("ssid", connectedAp.getSsid());
                        sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("dongle_connected_wifi");
                        intent.putExtra("ssid", "");
                        sendBroadcast(intent);
                    }
                    // The list is cleared even when the new result is empty, so a successful scan
                    // with no APs shows an empty list. On failure the old entries stay.
                    mDongleWifiAps.clear();
                    if (wifiAps.size() > 0) {
                        mDongleWifiAps.addAll(wifiAps);
                    }
                } else {
                    Toast.makeText(OldApList.this, "网络不稳定，获取失败，请检测网络状态后，刷新！", Toast.LENGTH_SHORT).show();
                }
                // Runs on both outcomes, so the pull-down indicators always stop and the list
                // always redraws.
                mDongleWifiAdapter.notifyDataSetChanged();
                pullDown.setRefreshComplete(false);
                pullDown.setLoadMoreComplete(false);
            }
        });

        // From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared serial
        // executor. A fresh cached pool lets this task start without waiting behind other tasks.
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            mGetAPList.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            mGetAPList.execute();
        }
    }

    /**
     * Asks before forgetting a saved network. Only the confirm button sends the forget request;
     * cancel or a tap outside just closes the dialog.
     */
    private void forgetWifiApDialog(final DongleWifiAp wifiAp) {
        View dialog_View = View.inflate(OldApList.this,
                R.layout.wifi_already_connect_dialog, null);
        final Dialog dialog = new Dialog(OldApList.this,
                R.style.dialog_Fullscreen);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialog_View);
        Button cancleBtn = (Button) dialog_View.findViewById(R.id.cancel);
        Button confirmBtn = (Button) dialog_View.findViewById(R.id.enter);
        TextView textView = (TextView) dialog_View.findViewById(R.id.tips_text);
        textView.setText("是否清除密码？");
        confirmBtn.setText(R.string.clear);
        cancleBtn.setText(R.string.cancel);

        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });


        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // forgetWifiAp starts an Operate task with isClear true. The AP is then held at
                // state -1 and shown as in progress until a later list read replaces the entries.
                forgetWifiAp(wifiAp);
                wifiAp.setState(-1);
                mDongleWifiAdapter.setConnectingAp(wifiAp);
            }
        });
    }

    private DongleWifiAdapter.OnWifiClear myOnWifiClear = new DongleWifiAdapter.OnWifiClear() {

        @Override
        public void clear(DongleWifiAp wifiAp) {
            forgetWifiApDialog(wifiAp);
        }
    };


    /**
     * Builds forget.cgi?interface=wlan0&ssid=<encoded ssid> and runs it through Operate with
     * isClear true. For example, ssid "Home Net" encodes to Home+Net, giving
     * forget.cgi?interface=wlan0&ssid=Home+Net. If encoding throws, the raw SSID is used.
     */
    private void forgetWifiAp(DongleWifiAp wifiAp) {
        String ssid = wifiAp.getSsid();
        try {
            ssid = java.net.URLEncoder.encode(ssid, "UTF-8");
        } catch (Exception e) {
        }
        String url = FORGET_STRING + "&ssid=" + ssid;
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            new Operate(wifiAp, true).executeOnExecutor(
                    Executors.newCachedThreadPool(), new String[] { url });
        } else {
            new Operate(wifiAp, true).execute(new String[] { url });
        }
    }

    /**
     * Sends one dongle command, then reads the AP list again to find out what happened. isClear
     * marks a forget request and reverses how that result is judged.
     */
    private class Operate extends AsyncTask<String, Void, Boolean> {
        private DongleWifiAp mWifiAp;
        private boolean isClear;

        public Operate(DongleWifiAp wifiAp, boolean isClear) {
            this.mWifiAp = wifiAp;
            this.isClear = isClear;
        }

        @Override
        public void onPreExecute() {
            mDongleWifiAdapter.setConnectedAp(null);
            mDongleWifiAdapter.setConnectingAp(mWifiAp);
            mDongleWifiAdapter.notifyDataSetChanged();
            pullDown.getListView().setOnItemClickListener(null);
        }

        @Override
        protected Boolean doInBackground(String... paramses) {
            String url = paramses[0];
            // keep the Wi-Fi password out of the log
            Log.i("hq", "url=" + url.replaceAll("password=[^&]*", "password=***"));
            Boolean result = false;
            // isOK is getHttp's reachability flag, not a check of the page content; the returned
            // Document is not used here.
            GetHttpResult httpResult = getHttp(url);
            result = httpResult.isOK;
            // After an accepted command, the follow-up list read in onPostExecute starts at least
            // 3 seconds later. An interrupt only cuts that wait short.
            if (result) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                // Captured before the list task runs, because PostGetList clears the adapter's
                // connecting AP at its end. This is the AP the user asked for.
                final DongleWifiAp oWifiAp = mDongleWifiAdapter
                        .getConnectingAp();
                GetAPList mGetAPList = new GetAPList(OldApList.this);
                mGetAPList.setListener(new GetAPList.iGetAPList() {
                    @Override
                    public void preGetList() {

                    }

                    @Override
                    public void PostGetList(boolean success,
                                            List<DongleWifiAp> wifiAps, DongleWifiAp connectedAp,
                                            int retryCount) {
                        // A join succeeds only when the dongle now reports a connected SSID equal
                        // to the requested one, and a forget succeeds only when it reports no
                        // connected AP. Example: the user asks for A and the dongle reports B, so
                        // FAILED; a forget leaves nothing connected, so CONNECTED plus an
                        // empty-ssid broadcast.
                        if (success) {
                            mDongleWifiAdapter.setConnectedAp(connectedAp);
                            Log.i("hq", "cWifiAp=" + connectedAp);
                            if (connectedAp != null) {
                                setCanDisConnect();
                                if (isClear) {
                                    showToast(FAILED);
                                } else {
                                    if (oWifiAp != null
                                            && connectedAp.getSsid().equals(
                                            oWifiAp.getSsid())) {
                                        // 连接成功，toast
                                        showToast(CONNECTED);
                                        Intent dongleConnectedWifiIntent = new Intent(
                                                "dongle_connected_wifi");
                                        dongleConnectedWifiIntent.putExtra(
                                                "ssid", connectedAp.getSsid());
                                        sendBroadcast(dongleConnectedWifiIntent);
                                        // A confirmed join closes the list; every other outcome
                                        // keeps it open for another try.
                                        finish();
                                    } else {
                                        // 没有连接成功，toast--code
                                        showToast(FAILED);
                                    }
                                }

                            } else {
                                setCannotDisConnect();
                                if (isClear) {
                                    // 忘记密码成功
                                    showToast(CONNECTED);
                                    Intent dongleConnectedWifiIntent = new Intent(
                                            "dongle_connected_wifi");
                                    dongleConnectedWifiIntent.putExtra("ssid",
                                            "");
                                    sendBroadcast(dongleConnectedWifiIntent);

                                } else {
                                    // 所有的都没有连接，toast--code
                                    showToast(FAILED);

                                }

                            }

                            mDongleWifiAps.clear();
                            if (wifiAps.size() > 0) {
                                mDongleWifiAps.addAll(wifiAps);
                            }
                            mDongleWifiAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(OldApList.this, getResources().getString(R.string.network_exception_refreh_after), Toast.LENGTH_SHORT).show();
                        }

                        // Runs whether the list read succeeded or failed. It clears the
                        // in-progress mark and restores the list taps that onPreExecute removed.
                        mDongleWifiAdapter.setConnectingAp(null);
                        mDongleWifiAdapter.notifyDataSetChanged();
                        pullDown.getListView().setOnItemClickListener(myOnItemClickListener);
                    }
                });
                // This read is given 10 retries, while the read in getAPList sets no retry count.
                mGetAPList.setRetryCount(10);
                if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    mGetAPList.executeOnExecutor(Executors.newCachedThreadPool());
                } else {
                    mGetAPList.execute();
                }
            } else {
                // A failed command restores the list state, tells the user to connect to the
                // dongle's Wi-Fi and closes the activity.
                mDongleWifiAdapter.setConnectingAp(null);
                mDongleWifiAdapter.notifyDataSetChanged();
                pullDown.getListView().setOnItemClickListener(myOnItemClickListener);
                Toast.makeText(OldApList.this, getResources().getString(R.string.need_connect_dongle_wifi), Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    /**
     * Fetches and parses the page with Jsoup using a 30-second timeout, and reports isOK true on
     * success. A SocketException whose text starts with the 'failed to connect to' prefix, or a
     * ConnectException whose text starts with 'failed to connect', leaves isOK false. Any other
     * SocketException, such as a connection reset, still gives true. MalformedURLException and
     * other IOExceptions give false, while any non-IO exception gives true; doc is null in every
     * caught case.
     */
    public static GetHttpResult getHttp(String str) {
        String url = HostConfig.url(ROOT_STRING + str);
        boolean linkSuccess = true;
        boolean linkOk = false;
        Document doc = null;
        try {
            URL obj = new URL(url);
            doc = Jsoup.parse(obj, 30000);
            linkOk = linkSuccess;
        } catch (SocketException e) {
            if (e.toString().startsWith("java.net.SocketException: failed to connect to")) {
                linkSuccess = false;
            }
            if (!e.toString().startsWith("java.net.ConnectException: failed to connect")) {
                linkOk = linkSuccess;
            }
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            linkOk = true;
        }
        return new GetHttpResult(doc, linkOk);
    }

    /**
     * Pairs the parsed page, which is null when the fetch threw, with getHttp's reachability flag.
     */
    public static class GetHttpResult {
        public Document doc;
        public boolean isOK;

        public GetHttpResult(Document doc, boolean isOK) {
            this.isOK = isOK;
            this.doc = doc;
        }
    }

    /**
     * Handles a row's right-slip view. rightShow hands the slip to the pull-down view, and a
     * single tap on the row is routed by the row's state and flags.
     */
    private RightSlip.OnRightShow myOnRightShow = new RightSlip.OnRightShow() {
        @Override
        public void rightShow(RightSlip right) {
            pullDown.setRightSlip(right);
        }

        @Override
        public void onSingleTapUp(RightSlip rightslip) {
            Object wifiAp = rightslip.getTagObject();
            if (wifiAp != null) {
                DongleWifiAp dWifiAp = (DongleWifiAp) wifiAp;
                DongleWifiAp cWifiAp = mDongleWifiAdapter.getConnectedAp();
                // While an AP is connected, rows in state 0 ignore taps. State 1 rows offer a
                // reconnect, and all other rows connect directly or ask for a password, depending
                // on their flags.
                if (cWifiAp != null && dWifiAp.getState() == 0) {
                    return;
                }
                if (dWifiAp.getState() == 1) {
                    // 点击已保存的wifi
                    showReconncetDialog(dWifiAp);
                } else {
                    // Flags are matched as substrings, so a flags string containing WPA2-PSK or
                    // WEP opens the password dialog, while one with neither joins with no
                    // password.
                    if (dWifiAp.getFlags().contains("WPA")
                            || dWifiAp.getFlags().contains("WEP")) {
                        // 有密码的
                        showConnectDialog(dWifiAp);
                    } else {
                        // 无密码的
                        setDongleWifi(dWifiAp, null, true);
                    }
                }
            }
        }
    };

    /**
     * A pull-down reloads the AP list. Load-more is turned off in initView, so onLoadMore does
     * nothing.
     */
    private PullDownView.OnPullDownListener pullDownListener = new PullDownView.OnPullDownListener() {

        @Override
        public void onRefresh() {
            getAPList();
        }

        @Override
        public void onLoadMore() {
        }
    };

    /**
     * Shared by the title-bar back and refresh icons and by the disconnect button. The title icons
     * are matched by identity, the button by its id.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (arg0 == OldApList.this.getTBLeftItem()) {
                OldApList.this.onBackPressed();
            } else if (arg0 == OldApList.this.getTBRightItem()) {
                pullDown.refresh();
            } else {
                switch (arg0.getId()) {
                    case R.id.dongle_cancle:
                        // Disconnect is a forget of the connected AP. The UI is first set to show
                        // the AP as connecting and nothing as connected, then forgetWifiAp runs
                        // with isClear true, so success brings the success toast and an empty-ssid
                        // broadcast.
                        DongleWifiAp wifiAp = mDongleWifiAdapter.getConnectedAp();
                        if (wifiAp != null) {
                            mDongleWifiAdapter.setConnectingAp(wifiAp);
                            setCannotDisConnect();
                            mDongleWifiAdapter.setConnectedAp(null);
                            mDongleWifiAdapter.notifyDataSetChanged();
                            forgetWifiAp(wifiAp);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void showToast(int code) {
        switch (code) {
            case CONNECTED:
                ToastUtil.showToast(this, R.string.dongle_wifi_setting_succe);
                break;
            case FAILED:
                ToastUtil.showToast(this, R.string.dongle_wifi_setting_fail);
                break;

            default:
                break;
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            // Forwards connectivity changes that carry network info to onWiFiStateChange;
            // broadcasts without that extra are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = arg1
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    String typename = info.getTypeName();
                    NetworkInfo.State state = info.getState();
                    onWiFiStateChange(typename, state);
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Must match the registration made in onCreate, because unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * Handles list taps with the same rules as the right-slip single tap. The item is cast
     * straight to DongleWifiAp, so every list item must be one.
     */
    private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Object wifiAp = parent.getItemAtPosition(position);
            DongleWifiAp dWifiAp = (DongleWifiAp) wifiAp;
            DongleWifiAp cWifiAp = mDongleWifiAdapter.getConnectedAp();
            if (cWifiAp != null && dWifiAp.getState() == 0) {
                return;
            }
            if (dWifiAp.getState() == 1) {
                // 点击已保存的wifi
                showReconncetDialog(dWifiAp);
            } else {
                if (dWifiAp.getFlags().contains("WPA")
                        || dWifiAp.getFlags().contains("WEP")) {
                    // 有密码的
                    showConnectDialog(dWifiAp);
                } else {
                    // 无密码的
                    setDongleWifi(dWifiAp, null, true);
                }
            }
        }
    };

    /**
     * Enables disconnect by giving the button the shared click listener. setCannotDisConnect greys
     * it and removes the listener, so the button's enabled state lives only in that listener.
     */
    private void setCanDisConnect() {
        mDisConnectText.setTextColor(Color.DKGRAY);
        mDisConnectView.setBackgroundResource(R.drawable.wifi_btn);
        mDisConnectView.setOnClickListener(myOnClickListener);
    }

    private void setCannotDisConnect() {
        mDisConnectText.setTextColor(0xffbcbcbc);
        mDisConnectView.setBackgroundResource(R.drawable.wifi_btn_up);
        mDisConnectView.setOnClickListener(null);
    }

    /**
     * Only Wi-Fi changes count. When the phone's Wi-Fi connects and AdaptateUtil rejects its SSID,
     * the activity finishes; a disconnect does nothing.
     */
    private void onWiFiStateChange(String typename, NetworkInfo.State state) {
        if (!typename.equals("WIFI")) {
            return;
        }
        if (state == NetworkInfo.State.CONNECTED) { // 连接成功
            WifiManager wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return;
            }
            if (!AdaptateUtil.isAdaptateSsid(wifiInfo.getSSID())) {
                finish();
            }
        } else if (state == NetworkInfo.State.DISCONNECTED) { // 断开连接
        }
    }

    /**
     * Chooses the CGI call. A first connect without a password sends connect.cgi with ssid and
     * flags, a first connect with a password adds &password, and a rejoin of a saved network sends
     * connectSavedAp.cgi with ssid only. All three go through Operate with isClear false.
     */
    private void setDongleWifi(DongleWifiAp wifiAp, String psd, boolean isFrist) {
        if (isFrist) {
            // A null or empty password counts as none, so an empty psd with isFrist true takes the
            // open-network branch.
            if (TextUtils.isEmpty(psd)) { // 无需输入密码的，首连
                String ssid = wifiAp.getSsid();
                try {
                    ssid = java.net.URLEncoder.encode(ssid, "UTF-8");
                } catch (Exception e) {
                }
                String url = CONNECT_STRING + "?ssid=" + ssid + "&flags="
                        + wifiAp.getFlags();
                if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    new Operate(wifiAp, false).executeOnExecutor(
                            Executors.newCachedThreadPool(),
                            new String[]{url});
                } else {
                    new Operate(wifiAp, false).execute(new String[]{url});
                }
            } else { // 需输入密码的，首连
                String ssid = wifiAp.getSsid();
                try {
                    ssid = java.net.URLEncoder.encode(ssid, "UTF-8");
                } catch (Exception e) {
                }
                try {
                    // Encoding keeps characters such as & or = in the password from splitting the
                    // query. For example, ssid "Cafe 1" with password "a&b" gives
                    // connect.cgi?ssid=Cafe+1&password=a%26b&flags=..., with the flags appended as
                    // given.
                    psd = java.net.URLEncoder.encode(psd, "UTF-8");
                } catch (Exception e) {
                }
                String url = CONNECT_STRING + "?ssid=" + ssid + "&password="
                        + psd + "&flags=" + wifiAp.getFlags();
                if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    new Operate(wifiAp, false).executeOnExecutor(
                            Executors.newCachedThreadPool(),
                            new String[]{url});
                } else {
                    new Operate(wifiAp, false).execute(new String[]{url});
                }
            }
        } else {// 重连
            String ssid = wifiAp.getSsid();
            try {
                ssid = java.net.URLEncoder.encode(ssid, "UTF-8");
            } catch (Exception e) {
            }
            String url = RECONNECT_STRING + "?ssid=" + ssid;
            if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                new Operate(wifiAp, false).executeOnExecutor(
                        Executors.newCachedThreadPool(),
                        new String[]{url});
            } else {
                new Operate(wifiAp, false).execute(new String[]{url});
            }
        }
    }

    /**
     * Confirming asks the dongle to reconnect with its saved credentials, so no password is
     * entered.
     */
    private void showReconncetDialog(final DongleWifiAp wifiAp) {
        View dialog_View = View.inflate(OldApList.this,
                R.layout.wifi_already_connect_dialog, null);
        final Dialog dialog = new Dialog(OldApList.this,
                R.style.dialog_Fullscreen);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialog_View);
        Button cancleBtn = (Button) dialog_View.findViewById(R.id.cancel);
        Button confirmBtn = (Button) dialog_View.findViewById(R.id.enter);

        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                setDongleWifi(wifiAp, null, false);
            }
        });
    }

    /**
     * Password dialog: the confirm button starts grey with no listener and is armed only while the
     * field is not empty.
     */
    private void showConnectDialog(final DongleWifiAp wifiAp) {
        View dialog_View = LayoutInflater.from(OldApList.this).inflate(R.layout.wifi_reconnect_dialog, null);
        final Dialog dialog = new Dialog(OldApList.this,
                R.style.dialog_Fullscreen);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialog_View);
        Button cancleBtn = (Button) dialog_View.findViewById(R.id.cancel);
        final Button confirmBtn = (Button) dialog_View.findViewById(R.id.enter);
        confirmBtn.setTextColor(Color.parseColor("#9e9e9e"));
        final EditText passwordEdit = (EditText) dialog_View.findViewById(R.id.password_et);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each text change re-attaches or removes the confirm listener, so clearing the
                // field disables confirm again.
                if (s.toString() != null && !s.toString().equals("")
                        && s.toString().length() > 0) {
                    confirmBtn.setTextColor(getResources().getColor(R.color.white));
                    confirmBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            // The password is read when confirm is clicked, so it is the field's
                            // final text.
                            String password = passwordEdit.getText().toString();
                            UtilClass.Config config = new UtilClass.Config();
                            config.key = wifiAp.getSsid();
                            config.value = password;
                            setDongleWifi(wifiAp, password, true);
                        }
                    });
                } else {
                    confirmBtn.setTextColor(Color.parseColor("#9e9e9e"));
                    confirmBtn.setOnClickListener(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Cancel only closes the dialog, and no request is sent.
        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

}
