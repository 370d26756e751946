/*
 * Runs a first-use guide screen that plays two intro word animations and then lists devices so the
 * user can pick one to connect to. A pull or automatic refresh starts a search that gathers
 * devices from the shared device controller and, from Wi-Fi scan broadcasts, hotspots whose SSID
 * AdaptateUtil accepts; both feed one list shown by NewGuideAdapter. Tapping a row either connects
 * to the device or first joins its hotspot, using a saved configuration, a password derived from
 * the SSID or one the user types, with a 20-second timeout thread watching the attempt. A Wi-Fi
 * broadcast receiver, the controller listener and the system-manager query listener then drive the
 * outcome: a success animation leading to NewDeleverActivity, a jump to NewSelectWifiActivity, or
 * a failure dialog. The receiver and controller listener are registered in onCreate and removed in
 * onDestroy, and all of these paths share the item lists and the searching, countdown and
 * connecting flags below.
 */
package com.obbetia.skyclientcenter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.RightSlipPullToRefreshListView;
import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef;
import com.obbetia.skyclientcenter.activity.QAWebActivity;
import com.obbetia.skyclientcenter.base.data.DeviceItem;
import com.obbetia.skyclientcenter.base.data.DongleData;
import com.obbetia.skyclientcenter.base.data.SRTUIData;
import com.obbetia.skyclientcenter.base.utils.AdaptateUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.RightSlip;
import com.obbetia.skyclientcenter.connect.NewGuideAdapter;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.pulltorefresh.RefreshHeader;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.wifi.WifiUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class NewGuideActivity extends Activity {
    private Context context = this;
    private SharedPreferences preferences;
    /**
     * This is the list handed to the adapter's constructor and to every updateItems call;
     * rebuildDisplayList always clears and refills it in place rather than replacing it, and its
     * last entry is always the AP title row.
     */
    private List<DeviceItem> displayItems = new ArrayList<>(); // 实际显示的列表
    /**
     * Cleared at the start of each search, then filled by addCurrentDevice and addFoundDevice;
     * removeDuplicates prunes it before rebuildDisplayList copies it into displayItems.
     */
    private List<DeviceItem> deviceItems = new ArrayList<>(); // TV及DG
    /**
     * Rebuilt from every scan broadcast by collectScanResults; findApItem looks up hotspots here
     * by SSID, but these items are not copied into displayItems.
     */
    private List<DeviceItem> apItems = new ArrayList<>(); // dongle AP
    /**
     * Holds its own DeviceItem objects for the same devices as deviceItems; addFoundDevice checks
     * it to skip ids already seen, and canConnectDevice checks it by name to decide a device is
     * reachable.
     */
    private List<DeviceItem> foundDevices = new ArrayList<>(); // 已搜索到的设备（包括TV、DG，不包括AP）
    /**
     * Same hotspots as apItems but as separate DeviceItem objects; canConnectDevice searches it by
     * name to join a device's hotspot before connecting.
     */
    private List<DeviceItem> dongleItems = new ArrayList<>();
    private Handler handler;
    private Device pendingDevice = null;
    /**
     * Set by connectToDongleAp and read by onSupplicantStateChanged, so an authentication error
     * shows the failure dialog for the hotspot being joined.
     */
    private String connectingSsid = "";
    private String currentWifi = "";
    private boolean unusedFlag = false;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    private boolean connecting = false;
    private SKYDeviceController deviceController;
    /**
     * Holds -1 before any search, 2 while a search waits for scan broadcasts, and -999 once
     * onSearchFinished has run, which makes onScanResults ignore later scans.
     */
    private int searchCountdown = -1;
    /**
     * True from searchDevices until onSearchFinished; it blocks a second search from starting and
     * makes onSearchFinished act only once per search.
     */
    private boolean searching = false;
    private NewGuideAdapter adapter;
    private boolean canAutoSearch = true;
    private boolean searchRequested = false;
    private SKYSystemManager systemManager;
    private String currentWifiName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_guide);
        // initViews posts autoRefresh, and the resulting startSearch uses deviceController, so it
        // relies on the post running after initManagers below has finished.
        initViews();
        initPreferences();
        initManagers();
        registerWifiReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void registerWifiReceiver() {
        // Listens for supplicant state (to catch wrong passwords), connectivity changes, the Wi-Fi
        // on/off switch and finished scans; onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        this.registerReceiver(wifiReceiver, filter);
    }

    private void initManagers() {
        systemManager = new SKYSystemManager();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The controller is a shared instance, so the listener added here must be removed in
        // onDestroy to stop callbacks reaching a destroyed activity.
        deviceController = SKYDeviceController.sharedDevicesController();
        deviceController.registerControllerListener(deviceListener);
    }

    /**
     * Receives search and connection events from the device controller: each found device is
     * merged into the list, the end of a search stops the refresh spinner, and connect results
     * choose the next screen or reset the state.
     */
    SKYDeviceController.SKYDeviceListener deviceListener = new SKYDeviceController.SKYDeviceListener() {
        @Override
        public void onDeviceFound(Device device) {
            addFoundDevice(device);
        }

        @Override
        public void onDeviceFinishedSearching(List<Device> devices) {
            // Either this callback or the countdown in onScanResults can end a search first;
            // onSearchFinished's searching check makes the later one do nothing.
            refreshLayout.refreshComplete();
            onSearchFinished();
        }

        @Override
        public void onDeviceConnectResult(Device device, ConnectResponse result) {
            // Only CONNECTED moves on; FAILED and REFUSED reset the state, and other responses
            // leave it alone before the list is redrawn and a toast may be shown.
            switch (result) {
                case CONNECTED:
                    handleConnected();
                    break;
                case FAILED:
                case REFUSED:
                    resetState();
                    break;
                default:
                    break;
            }
            adapter.updateItems(displayItems);
            showConnectResult(result);
        }

        @Override
        public void onDeviceActive(Device device) {
        }

        @Override
        public void onDeviceDeActive(Device device, boolean devicesSwitched) {
        }
    };

    private void handleConnected() {
        // On a new service version with a matching Wi-Fi, the device is first asked for its own
        // Wi-Fi state and queryListener decides the next screen; otherwise the success animation
        // leads straight to NewDeleverActivity.
        if (SRTDEVersion.isNewVersion() && AdaptateUtil.isAdaptateWifi(this)) {
            queryConnectedWifi();
        } else {
            newDeviceSelectLayout.setVisibility(View.GONE);
            successImage.setVisibility(View.VISIBLE);
            // The five alpha keyframes give four equal segments: fade in, hold twice, then fade
            // out; over 1000 ms the last segment runs from 750 ms to the end, and only at its very
            // end does the value cross below zero, which the listener uses as the "finished"
            // signal.
            ObjectAnimator animator = ObjectAnimator.ofFloat(successImage,"alpha",0f,1f,1f,1f,-0.00001f);
            animator.setDuration(1000);
            animator.start();
            // The listener is added right after start(); the negative-value check then opens
            // NewDeleverActivity and finishes this screen.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    Log.d("TAG","CURRENTVALUE"+value);
                    if(value<0)
                    {
                        Intent intent = new Intent(NewGuideActivity.this, NewDeleverActivity.class);
                        startActivity(intent);
                        NewGuideActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        finish();
                    };
                }
            });
        }
    }

    private void queryConnectedWifi() {
        // Marks that a connect-info query is in flight; queryListener clears it when the answer
        // arrives.
        queryingWifi = true;
        systemManager.queryConnectedWifi(queryListener);
    }

    private void initPreferences() {
        preferences = getSharedPreferences("SP", Context.MODE_PRIVATE);
        // Created on the main thread in onCreate, so the timeout thread can post its UI work back
        // through it.
        handler = new Handler();
    }

    ImageView wordImageFirst;
    ImageView wordImageSecond;
    private PtrClassicFrameLayout refreshLayout;
    private RightSlipPullToRefreshListView listView;
    ImageView deviceNumberImage;
    LinearLayout newDeviceSelectLayout;
    ImageView successImage;
    private RefreshHeader refreshHeader;
    TextView skipText;

    private void initViews() {
        wordImageFirst = (ImageView) findViewById(R.id.word1);
        wordImageSecond = (ImageView) findViewById(R.id.word2);
        deviceNumberImage = (ImageView) findViewById(R.id.device_number);
        newDeviceSelectLayout = (LinearLayout) findViewById(R.id.new_device_select);
        successImage = (ImageView) findViewById(R.id.success);
        skipText = (TextView) findViewById(R.id.skip_new);
        // Skipping the guide goes straight to the home screen and removes this activity from the
        // back stack.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewGuideActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ViewUtil.addAlphaEffect(skipText);
        // First intro word: 3000 ms of fade in, hold and fade out, and when the value turns
        // negative the second word takes over.
        ObjectAnimator animator = ObjectAnimator.ofFloat(wordImageFirst,"alpha",0f,1f,1f,1f,-0.00001f);
        animator.setDuration(3000);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                Log.d("TAG","CURRENTVALUE"+value);
                if(value<0)
                {
                    playWordAnimation();
                };
            }
        });
        initListView();
        // Before any search deviceItems is empty, so this first list holds only the AP title row.
        rebuildDisplayList();
        adapter.updateItems(displayItems);
        // autoRefresh is posted rather than called, so the first search starts after onCreate has
        // returned and the managers exist.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        });
    }

    private void initListView() {
        listView = (RightSlipPullToRefreshListView) findViewById(R.id.pulldownview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshHeader = new RefreshHeader(this);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        // A pull is allowed only when the list is scrolled to its top; every refresh, whether
        // pulled or from autoRefresh, starts a search through startSearch.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return listView.isReadyForPullStart();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                startSearch();
            }
        });
        // The list's own pull mode is turned off, so only the surrounding frame reacts to pulls.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new NewGuideAdapter(this, displayItems);
        adapter.setRightShowListener(rightShowListener);
        adapter.setWifiClearListener(wifiClearListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The AP title row opens the help page in a web view; any other row with a
                // non-empty name goes through onItemSelected.
                DeviceItem item = (DeviceItem) parent.getItemAtPosition(position);
                if (item.getFlag() == DeviceItem.FalgEnum.FLAG_AP_TITLE) {
                    Intent intent = new Intent(NewGuideActivity.this, QAWebActivity.class);
                    intent.putExtra("url", "http://help.example/wxshow/web/question.html");
                    intent.putExtra("title", getString(R.string.question));
                    startActivity(intent);
                    NewGuideActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                } else {
                    String deviceName = item.getName();
                    if (!TextUtils.isEmpty(deviceName)) {
                        LogUtil.debug("NewGuide", "\n\n>>> Click device " + deviceName);
                        onItemSelected(item);
                    }
                }
            }
        });
    }
    /**
     * Second intro step: it hides the first word, plays the same fade sequence on the second, then
     * fades in the device selection layout over 500 ms.
     */
    private void playWordAnimation() {
        wordImageFirst.setVisibility(View.GONE);
        wordImageSecond.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(wordImageSecond,"alpha",0f,1f,1f,1f,-0.00001f);
        animator.setDuration(3000);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                Log.d("TAG","CURRENTVALUE"+value);
                if(value<0)
                {
                    wordImageSecond.setVisibility(View.GONE);
                    newDeviceSelectLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(newDeviceSelectLayout,"alpha",0f,1f);
                    animator.setDuration(500);
                    animator.start();
                };
            }
        });
    }
    /**
     * When Wi-Fi is off it is only switched on here; the resulting WIFI_STATE_CHANGED broadcast
     * reaches onWifiStateChanged, whose autoRefresh calls this method again with Wi-Fi enabled.
     */
    private void startSearch() {
        LogUtil.debug("NewGuide", ">>> Try to search device");
        searchRequested = false;
        canAutoSearch = false;
        //友盟统计搜索设备
        ClickAgent.clickSearchDevice(context);
        if (WifiUtil.isWifiEnabled(this)) {
            searchDevices();
        } else {
            LogUtil.debug("NewGuide", "wifi is disable");
            WifiUtil.setWifiEnabled(this,true);
        }
    }
    /**
     * 连接设备
     */
    public void connectDevice(Device device) {
        // A null device is ignored, which covers hotspot rows that carry no Device; the controller
        // gets 3000 and the phone model along with the device.
        if (device != null) {
            LogUtil.debug("NewGuide", "Try to connect DE " + device.getName());
            deviceController.connect(device, 3000, Build.MODEL);
        }
    }
    /**
     * 开始搜索设备
     */
    private void searchDevices() {
        // A refresh while a search runs only logs; otherwise it resets the device lists, seeds
        // them with the current device and asks the controller to search.
        if (searching) {
            LogUtil.debug("NewGuide", "still searching...");
        } else {
            searching = true;
            // Two scan broadcasts are allowed before onScanResults ends the search itself, unless
            // the controller reports the end first.
            searchCountdown = 2;

            deviceItems.clear();
            foundDevices.clear();
            addCurrentDevice();
            LogUtil.debug("NewGuide", "start to search...");
            deviceController.searchDevices();
        }
    }

    private void addCurrentDevice() {
        // A device that is already connected is put back into both lists at once, so it stays
        // visible after they were cleared.
        Device currDevice = deviceController.getCurrentDevice();
        if (currDevice != null) {
            deviceItems.add(new DeviceItem(currDevice));
            foundDevices.add(new DeviceItem(currDevice));
        }
        adapter.updateItems(displayItems);
    }

    private void rebuildDisplayList() {
        // The list is rebuilt from scratch: deviceItems after duplicate removal, then one title
        // row; for example, two distinct devices give three entries with the title last.
        displayItems.clear();
        if (deviceItems.size() > 0) {
            removeDuplicates();
        }
        if (deviceItems.size() > 0) {
            displayItems.addAll(deviceItems);
        }
        DeviceItem item = new DeviceItem(DeviceItem.FalgEnum.FLAG_AP_TITLE);
        displayItems.add(item);
    }

    /**
     * Keeps the first item of each group and removes later items with the same address, or with
     * the same name when that name passes isAdaptateSsid; the same objects are also removed from
     * foundDevices.
     */
    public void removeDuplicates() {
        String address;
        String name;
        String nameInner;
        String addressInner;
        for (int i = 0; i < deviceItems.size(); i++) {
            DeviceItem item = deviceItems.get(i);
            address = item.getAddress();
            name = item.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // Walking j downward from the end means a removal never shifts an index that the inner
            // loop still has to visit.
            for (int j = deviceItems.size() - 1; j > i; j--) {
                DeviceItem itemInner = deviceItems.get(j);
                addressInner = itemInner.getAddress();
                nameInner = itemInner.getName();
                if (address.equals(addressInner)) {
                    LogUtil.error("reomve " + nameInner);
                    deviceItems.remove(itemInner);
                    foundDevices.remove(itemInner);
                } else if (AdaptateUtil.isAdaptateSsid(nameInner) && name.equals(nameInner)) {
                    LogUtil.error("reomve " + nameInner);
                    deviceItems.remove(itemInner);
                    foundDevices.remove(itemInner);
                }
            }
        }
    }

    // item 侧滑显示监听
    private RightSlip.OnRightShow rightShowListener = new RightSlip.OnRightShow() {
        @Override
        public void rightShow(RightSlip view) {
            listView.setRightSlip(view);
        }

        @Override
        public void onSingleTapUp(RightSlip view) {
            handleSlipClick(view);
        }
    };

    public void handleSlipClick(RightSlip v) {
        // The row's DeviceItem is stored as the view's tag object; the title row opens the help
        // page, and any other row goes through onItemSelected.
        DeviceItem item = (DeviceItem) v.getTagObject();
        LogUtil.debug("NewGuide", ">>> Click AP " + item.getName());
        if (item.getFlag() == DeviceItem.FalgEnum.FLAG_AP_TITLE) {
            Intent intent = new Intent(NewGuideActivity.this, QAWebActivity.class);
            intent.putExtra("url", "http://help.example/wxshow/web/question.html");
            intent.putExtra("title", getString(R.string.question));
            startActivity(intent);
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        } else {
            onItemSelected(item);
        }
    }

    /**
     * 点击item后连接设备或AP
     *
     * @param item 点击的item
     */
    private void onItemSelected(DeviceItem item) {
        // 未连接设备的话，直接连接
        Device currDevice = deviceController.getCurrentDevice();
        // With no current device any row is connected to directly; with one, hotspot rows always
        // reconnect, and a device row that matches the current device by id and name only shows
        // the already-connected toast.
        if (null == currDevice) {
            connectToItem(item);
        } else { // 已经连接上设备：若点击的就是当前设备则提示已连接，否则进行连接
            if (item.isDongle()) {
                LogUtil.debug("NewGuide", "click AP");
            } else { // 判断是否连接到当前设备
                LogUtil.debug("NewGuide", "click dongle or tv");
                Device clickDevice = item.getDevice();
                // A device row without a Device or an id cannot be compared or connected, so the
                // click is dropped.
                if (null == clickDevice || null == clickDevice.getId()) {
                    return;
                }
                if (currDevice.getId().equals(clickDevice.getId()) && currDevice.getName().equals(item.getName())) {
                    if (deviceController.getCurrentDevice() != null) {
                        ToastUtil.showToast(context, "已连接");
                        return;
                    }
                }
            }
            connectToItem(item);
        }
    }
    private void connectToItem(DeviceItem item) {
        // A busy controller is disconnected first, so a new connection never starts over an
        // existing one.
        if (!deviceController.isIdle()) { // 若连接了设备，则断开
            disconnectDevice();
        }
        // Stops the refresh spinner, since a connection attempt replaces any search still shown as
        // running.
        refreshLayout.refreshComplete();
        // 判断设备类型，作出相应操作
        switch (item.getFlag()) {
            case FLAG_AP:
                connectToDongleAp(item.getDongle()); // 连接dongle AP
                break;
            case FLAG_TV_DE:
            case FLAG_DG_DE:
                Device clickedDevice = item.getDevice();
                // canConnectDevice can itself start joining the device's hotspot and then return
                // false, so connectDevice is not called until that hotspot connection succeeds.
                if (canConnectDevice(clickedDevice)) {
                    connectDevice(clickedDevice); // 连接设备
                }
                break;
            default:
                break;
        }
        // The display list is rebuilt after the attempt so any rows removed by the disconnect or
        // changed since the last search are redrawn.
        rebuildDisplayList();
        adapter.updateItems(displayItems);
    }

    /**
     * 断开设备
     */
    private void disconnectDevice() {
        deviceController.disconnect();
        resetState();
        adapter.updateItems(displayItems);
    }

    private void resetState() {
        if (unusedFlag) {
        }
    }
    /**
     * 连接AP
     */
    private void connectToDongleAp(DongleData dongleDevice) {
        // Joins a device hotspot: if the phone is already on it, the dongle is looked up and
        // connected on a background thread; otherwise it enables a saved or open network, or
        // builds a new configuration with a derived or typed password.
        LogUtil.debug("NewGuide", "Try to connect AP " + dongleDevice.ssid);
        connectingSsid = dongleDevice.ssid;
        // The highlighted name marks the row being joined; each failure path below clears it
        // again.
        adapter.setHighlightName(connectingSsid);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        adapter.updateItems(displayItems);
        // 已经连接到dongle AP了
        if (netInfo.isConnected() && wifiInfo != null && dongleDevice.bssid.equals(wifiInfo.getBSSID())) {
            LogUtil.error("NewGuide", "AP is connected before. How can you select it??");
            (new ConnectDongleThread()).start(); // 连接dongle
        } else { // did not connected to the selected ap
            // connect to ap
            if (timeOutThread != null && !timeOutThread.isCancelled())
                timeOutThread.cancel();
            // A security value of 0 (logged as no security) or an existing saved configuration can
            // reuse netId directly; enableNetwork with true also disables the other networks, and
            // a failure triggers a fresh search.
            if (dongleDevice.security == 0) {
                LogUtil.debug("NewGuide", "dongleDevice.security == DongleData.SECURITY_NONE");
                boolean result = wifiManager.enableNetwork(dongleDevice.netId, true);
                if (result) {
                    wifiManager.reconnect();
                    startTimeOut(dongleDevice.ssid, dongleDevice.netId);
                } else {
                    adapter.setHighlightName("");
                    LogUtil.error("NewGuide", "enableNetwork failed");
                    refreshLayout.autoRefresh();
                }
            } else if (dongleDevice.configured) {
                LogUtil.debug("NewGuide", "dongleDevice.isConfig");
                boolean result = wifiManager.enableNetwork(dongleDevice.netId, true);
                if (result) {
                    wifiManager.reconnect();
                    startTimeOut(dongleDevice.ssid, dongleDevice.netId);
                } else {
                    adapter.setHighlightName("");
                    LogUtil.error("NewGuide", "enableNetwork failed");
                    refreshLayout.autoRefresh();
                }
            } else { // 不知道密码
                LogUtil.debug("NewGuide", "do not know password");
                // A hotspot whose network was forgotten through forgetNetwork asks the user for a
                // password; otherwise the password is derived from the SSID by generatePassword.
                boolean isPwdremoved = UtilClass.isWifiRemoved(context, dongleDevice.ssid);
                if (isPwdremoved) {
                    adapter.updateItems(displayItems);
                    adapter.setHighlightName("");
                    showPasswordDialog(dongleDevice.ssid); // 弹框让用户输入密码
                } else {
                    String pwd = generatePassword(dongleDevice.ssid); // 根据ssid生成密码
                    connectWifi(dongleDevice.ssid, pwd);
                }
            }
        }
    }

    // 添加网络配置，并连接wifi
    private void connectWifi(String ssid, String pwd) {
        // Adds a WPA/WPA2 pre-shared-key network for the SSID, enables it as the only network and
        // starts the 20-second timeout.
        adapter.setHighlightName(ssid);
        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiConfiguration wificonfig = new WifiConfiguration();
        // WifiConfiguration expects SSID and key wrapped in double quotes; an unquoted value would
        // be read as a hexadecimal form.
        wificonfig.SSID = "\"" + ssid + "\"";
        wificonfig.preSharedKey = "\"" + pwd + "\"";
        manager.disconnect();
        wificonfig.status = WifiConfiguration.Status.ENABLED;
        //双重加密
        wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wificonfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wificonfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wificonfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wificonfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        // addNetwork returns -1 when the configuration is rejected, so enableNetwork then fails
        // and reconnect is skipped.
        int netID = manager.addNetwork(wificonfig);
        boolean result = manager.enableNetwork(netID, true);
        if (result) {
            manager.reconnect();
        }
        // The timer starts even when enableNetwork failed, so a failed enable still ends in the
        // timeout toast and failure dialog.
        startTimeOut(ssid, netID); // 开启定时器（超过20s连接wifi仍没成功）
    }

    /**
     * 自动生成wifi密码
     *
     * @param mSsid wifi
     * @return 生成的密码
     */
    private String generatePassword(String mSsid) {
        // The last four SSID characters are parsed and squared: "…1234" gives 1522756, plus
        // 10000000 is "11522756"; "…9999" gives 99980001, kept as is. Up to four characters, a
        // non-numeric tail, or "0000" all fall back to "12345678".
        int start = mSsid.length() - 4;
        int end = mSsid.length();
        String sub = null;
        int value = 0;
        if (mSsid.length() > 4) {
            sub = mSsid.substring(start, end);
            try {
                value = Integer.parseInt(sub);
            } catch (Exception e) {
            }
            if (value == 0) {
                sub = null;
            } else {
                value = value * value;
                // Squares of 3163 and above already have eight digits; smaller ones get 10000000
                // added, so the result always has eight digits.
                if (value >= 10000000) {
                    sub = String.valueOf(value);
                } else {
                    sub = String.valueOf(value + 10000000);
                }
            }
        }
        if (sub == null)
            sub = "12345678";
        return sub;
    }

    /**
     * 检查设备是否能够连接
     *
     * @return 能连接返回true，不能连接返回false
     */
    private boolean canConnectDevice(Device device) {
        // Names that fail isAdaptateSsid always pass; hotspot-style names pass only when found in
        // this search or when the phone is already on that Wi-Fi, and otherwise the matching
        // hotspot is joined first and false is returned.
        boolean found = false;
        String ssid = device.getName();
        if (!AdaptateUtil.isAdaptateSsid(ssid)) {
            return true;
        }
        // 检测该设备是否已被搜索到，搜到返回true
        for (DeviceItem deviceItem : foundDevices) {
            if (deviceItem.getName().equals(ssid)) {
                found = true;
                break;
            }
        }
        if (found) {
            return true;
        }
        // 检测当前连接的wifi是否就是所要连接的设备
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getSSID may wrap the name in quotes, so quote characters are removed before comparing it
        // with the device name.
        String currentConnectedAp = wifiInfo != null ? wifiInfo.getSSID().replace("'", "").replace("\"", "") : "";
        if (currentConnectedAp.equals(ssid)) {
            return true;
        } else {
            // 尝试先连接对应的AP
            found = false;
            // Joining the hotspot here is a side effect: once Wi-Fi connects, onNetworkChanged
            // starts a new search and the user selects the device again.
            for (DeviceItem deviceItem : dongleItems) {
                if (deviceItem.getName().equals(ssid)) {
                    LogUtil.debug("NewGuide", "Need to connect ap first.");
                    connectToDongleAp(deviceItem.getDongle()); // 连接dongle信息（连接dongle热点）
                    found = true;
                    break;
                }
            }
            if (!found) {
                LogUtil.debug("NewGuide", "Did not found AP " + ssid);
                ToastUtil.showToast(context,"未搜索到该设备，请再次搜索");
            }
        }
        return false;
    }

    private ConnectWifiTimeOutThread timeOutThread = null;

    /**
     * connectingWifi is set before the thread starts, so the thread and the supplicant handler see
     * the attempt as still open.
     */
    private void startTimeOut(String ssid, int netId) {
        connectingWifi = true;
        timeOutThread = new ConnectWifiTimeOutThread(ssid, netId);
        timeOutThread.start();
    }

    // 连接网络超时处理线程
    private class ConnectWifiTimeOutThread extends Thread {
        private String ssid;
        private int netId;
        private volatile boolean cancelled = false;

        public ConnectWifiTimeOutThread(String ssid, int netId) {
            this.ssid = ssid;
            this.netId = netId;
        }

        @Override
        public void run() {
            try {
                // cancel() does not interrupt this sleep; a cancelled thread still sleeps the full
                // time and then skips the timeout work.
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout applies only when nobody cancelled it, no authentication error already
            // cleared connectingWifi, and the activity is not finishing.
            if (!cancelled && connectingWifi && !isFinishing()) {
                LogUtil.debug("NewGuide", "connect wifi timeout");
                connectingWifi = false;
                // Toasts, dialogs and adapter changes must run on the main thread, so they are
                // posted through handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setHighlightName("");
                        Toast.makeText(context, "连接超时，请重新输入密码或检查网络状况", Toast.LENGTH_LONG).show();
                        forgetNetwork(ssid, netId);
                        showConnectFailedDialog(ssid);
                    }
                });
            }
            // Marking itself cancelled after running lets isCancelled report true, so
            // connectToDongleAp does not cancel a finished thread.
            cancelled = true;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * 连接dongle
     */
    private class ConnectDongleThread extends Thread {
        @Override
        public void run() {
            Device dongle = deviceController.searchDongle();
            if (null != dongle && deviceController.isIdle()) {
                LogUtil.debug("NewGuide", "connect dongle");
                connectDevice(dongle);
            }

        }
    }

    /**
     * 遗忘网络信息
     *
     * @param ssid dongle设备的ssid
     * @param netId dongle设备的netid
     */
    private void forgetNetwork(String ssid, int netId) {
        // Removes the saved network and saves the change, then records the SSID through UtilClass
        // so the next attempt on it asks for a password instead of deriving one.
        LogUtil.debug("NewGuide", "forgetnetwork " + ssid + " netid = " + netId);
        wifiManager.removeNetwork(netId); // 删除之前连接上的AP
        wifiManager.saveConfiguration(); // 修改已保存的信息
        UtilClass.saveWifiRemove(this, ssid);
    }

    /**
     * 显示连接wifi密码输入框
     *
     * @param ssid dongle的ssid
     */
    private void showPasswordDialog(final String ssid) {
        // Password prompt for a hotspot: Enter stays disabled and dimmed until text is typed, and
        // then joins the hotspot with the typed key.
        LogUtil.debug("NewGuide", "show Connect Dialog");
        View view = LayoutInflater.from(this).inflate(R.layout.wifi_reconnect_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
        Button cancel = (Button) view.findViewById(R.id.cancel);
        final Button enter = (Button) view.findViewById(R.id.enter);
        enter.setEnabled(false);
        enter.setTextColor(Color.parseColor("#9e9e9e"));
        enter.setText(R.string.ok);
        cancel.setText(R.string.cancel);
        final EditText password = (EditText) view.findViewById(R.id.password_et);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // After joining, the device behind the matching hotspot row is connected;
                // connectDevice does nothing when that row has no Device.
                connectWifi(ssid, password.getText().toString());
                DeviceItem item = findApItem(ssid);
                if (null != item) {
                    adapter.updateItems(displayItems);
                    connectDevice(item.getDevice());
                }
            }
        });
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    enter.setEnabled(true);
                    enter.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    enter.setEnabled(false);
                    enter.setTextColor(Color.parseColor("#9e9e9e"));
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
     * 显示连接失败dialog
     * @param ssid ssid
     */
    private void showConnectFailedDialog(final String ssid) {
        // Shown after a timeout or an authentication error: it clears the highlight, drops the
        // current Wi-Fi connection and offers a new password prompt for the same SSID.
        LogUtil.debug("NewGuide", "showConnectFailedDialog");
        adapter.setHighlightName("");
        wifiManager.disconnect();
        View view = LayoutInflater.from(this).inflate(R.layout.wifi_reconnect_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
        Button cancel = (Button) view.findViewById(R.id.cancel);
        final Button enter = (Button) view.findViewById(R.id.enter);
        enter.setText(R.string.ok);
        cancel.setText(R.string.cancel);
        final EditText password = (EditText) view.findViewById(R.id.password_et);
        // Enter's click handler is attached only while the field has text and removed when it
        // becomes empty, so an empty password cannot be submitted.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString() == null || s.toString().equals("")) {
                    enter.setEnabled(false);
                    enter.setTextColor(Color.parseColor("#9e9e9e"));
                    enter.setOnClickListener(null);
                } else {
                    enter.setEnabled(true);
                    enter.setTextColor(Color.parseColor("#ffffff"));
                    enter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            adapter.setHighlightName(ssid);
                            connectWifi(ssid, password.getText().toString());
                            if (findApItem(ssid) != null) {
                                adapter.updateItems(displayItems);
                            }
                        }
                    });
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
     * 根据ssid查找显示的dongle，根据ssid和dongle的ssid
     *
     * @param ssid dongle的ssid
     * @return 找到的item，没有则返回null
     */
    private DeviceItem findApItem(String ssid) {
        // Returns the first hotspot row whose dongle SSID equals the given one, or null if no row
        // matches.
        DeviceItem result = null;
        for (DeviceItem item : apItems) {
            if (item.getDongle().ssid.equals(ssid)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * 提示用户是否清除密码，显示清除密码dialog
     *
     * @param dongle dongle信息
     */
    private void showClearPasswordDialog(final DongleData dongle) {
        // Asks whether to clear a saved hotspot password; clearing it marks the dongle
        // unconfigured and forgets the network, so the next selection opens the password prompt.
        final String ssid = dongle.ssid;
        final int netId = dongle.netId;
        View clearDialog = View.inflate(this, R.layout.wifi_already_connect_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(clearDialog);
        Button cancel = (Button) clearDialog.findViewById(R.id.cancel);
        Button enter = (Button) clearDialog.findViewById(R.id.enter);
        TextView tipsText = (TextView) clearDialog.findViewById(R.id.tips_text);
        tipsText.setText("是否清除密码？");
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
                dongle.configured = false;
                forgetNetwork(ssid, netId);
                adapter.updateItems(displayItems);
            }
        });
    }

    private boolean[] skipBroadcast = {true, true, true};

    private boolean queryingWifi = false;
    /**
     * Handles replies from the system manager: connect info decides between the Wi-Fi selection
     * screen and the success animation, and a failed hotspot connect state also goes to Wi-Fi
     * selection.
     */
    private SRTAPIManagerBase.OnQueryListener queryListener = new SRTAPIManagerBase.OnQueryListener() {
        @Override
        public void onReceive(String s, String s1) {
            if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_CONNECTINFO.toString().equals(s)) {
                SRTUIData ui = new SRTUIData(s1);
                String state = ui.getString("connectState");
                // A "disconnected" reply changes screens only when the phone is on a hotspot-style
                // Wi-Fi; otherwise nothing happens besides clearing queryingWifi.
                if ("disconnected".equals(state)) {
                    currentWifiName = WifiUtil.getCurrentSsid(context);
                    if(AdaptateUtil.isAdaptateSsid(currentWifiName)) {
                        Intent intent1 = new Intent(NewGuideActivity.this, NewSelectWifiActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                        NewGuideActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        finish();
                    }
                } else {
                    // Any state other than "disconnected" plays the same 1000 ms success animation
                    // as handleConnected and then opens NewDeleverActivity.
                    newDeviceSelectLayout.setVisibility(View.GONE);
                    successImage.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(successImage, "alpha", 0f, 1f, 1f, 1f, -0.00001f);
                    animator.setDuration(1000);
                    animator.start();
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            Log.d("TAG", "CURRENTVALUE" + value);
                            if (value < 0) {
                                Intent intent = new Intent(NewGuideActivity.this, NewDeleverActivity.class);
                                startActivity(intent);
                                NewGuideActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                                finish();
                            }
                            ;
                        }
                    });
                }
                queryingWifi = false;
            } else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_CONNECTAP_STATE.toString().equals(s)) {
                // Any reply other than "succeed" sends the user to pick a Wi-Fi again.
                if (!"succeed".equals(s1)) {
                    // 失败重新连接
                    Intent intent1 = new Intent(NewGuideActivity.this, NewSelectWifiActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    NewGuideActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                    finish();
                }
            }
        }
    };

    /**
     * Routes Wi-Fi broadcasts to the handlers below, dropping the first delivery of each of the
     * three state actions; scan results are never dropped.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.debug("NewGuide", "----------BroadcastReceiver action = " + action);
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) { // wifi连接状态改变
                // Each flag starts true and is cleared by the first broadcast of its action, so
                // only the second and later ones are handled.
                if(skipBroadcast[0]) {
                    skipBroadcast[0] = false;
                } else {
                    onSupplicantStateChanged(context, intent);
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // 网络连接状态改变
                if(skipBroadcast[1]) {
                    skipBroadcast[1] = false;
                } else {
                    NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    onNetworkChanged(info);
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) { // wifi打开、关闭
                if(skipBroadcast[2]) {
                    skipBroadcast[2] = false;
                } else {
                    onWifiStateChanged(wifiManager.getWifiState());
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) { // 搜索wifi
                onScanResults();
            }
        }
    };

    private volatile boolean connectingWifi = false;

    /**
     * 连接wifi时密码错误，显示连接失败dialog
     *
     * @param context Context
     * @param intent Intent
     */
    private void onSupplicantStateChanged(Context context, Intent intent) {
        // The COMPLETED branch only logs the SSID; the only decision here comes from the
        // supplicant error extra below.
        String newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE).toString();
        LogUtil.debug("NewGuide", "----------" + newState);
        if (newState.equals("COMPLETED")) {
            NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            String ssid = "unknown";
            if(null != netInfo) {
                String extraInfo = netInfo.getExtraInfo();
                if (extraInfo != null) {
                    ssid = extraInfo.replace("\"", "");
                }
                LogUtil.debug("NewGuide", "current wifi is " + ssid);
            }
        }
        // -1 is the default when the broadcast carries no error, so only an explicit
        // authentication error is acted on.
        int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
        if (error == WifiManager.ERROR_AUTHENTICATING) { //判断wifi密码是否正确
            LogUtil.debug("NewGuide", "updateAp ERROR_AUTHENTICATING");
            if(timeOutThread != null) {
                timeOutThread.cancel();
            }
            // connectingWifi is cleared first, so the timeout thread will not show a second
            // failure dialog for the same attempt.
            if (connectingWifi && !isFinishing()) { // 连接wifi时密码错误
                connectingWifi = false;
                showConnectFailedDialog(connectingSsid);
            }
        }
    }

    /**
     * 网络连接状态改变处理
     *
     * @param info NetworkInfo
     */
    private void onNetworkChanged(NetworkInfo info) {
        // A new Wi-Fi connection clears the connecting highlight, starts a new search and cancels
        // the timer; losing Wi-Fi disconnects any connected device.
        if (info != null) {
            String typeName = info.getTypeName();
            NetworkInfo.State state = info.getState();
            currentWifi = WifiUtil.getCurrentSsid(context);
            LogUtil.debug("NewGuide", "current wifi is " + currentWifi);
            if (typeName.equals("WIFI")) { // 连接wifi
                if ((state == NetworkInfo.State.CONNECTED)) { // 重新搜索，取消定时器
                    adapter.setHighlightName(""); // 取消CONNECTING显示
                    adapter.updateItems(displayItems);
                    LogUtil.debug("NewGuide", "wifi state change and try to search");
                    refreshLayout.autoRefresh();
                    if (timeOutThread != null) {
                        timeOutThread.cancel();
                    }
                } else if (state == NetworkInfo.State.DISCONNECTED || state == NetworkInfo.State.DISCONNECTING) { // 断开连接
                    // With Wi-Fi gone the device link cannot stay, so the controller is
                    // disconnected when it reports a connected device.
                    if (deviceController.isDeviceConnected()) {
                        deviceController.disconnect();
                    }
                }
            }
        }
    }

    /**
     * wifi开关状态变化
     *
     * @param state Wifi当前状态
     */
    private void onWifiStateChanged(int state) {
        // Wi-Fi turned off shows a network-problem toast; turned on, it starts a search, which
        // finishes the flow begun in startSearch.
        LogUtil.debug("NewGuide", "BroadcastReceiver updateWifiState " + state);
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
                ToastUtil.showToast(context, R.string.network_problem);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                refreshLayout.autoRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * wifi搜索完成结果处理
     */
    private void onScanResults() {
        // With the countdown at 2 the first scan gives 1 and the second gives 0 and ends the
        // search; before any search -1 becomes -2 and onSearchFinished does nothing because
        // searching is false.
        if (searchCountdown != -999) {
            searchCountdown--;
            collectScanResults();
            rebuildDisplayList();
            adapter.updateItems(displayItems);
            LogUtil.debug("NewGuide", ">>> Found AP: " + apItems.size() + " " + searchCountdown);
            if (searchCountdown <= 0) {
                onSearchFinished();
            }
        }
    }

    /**
     * 收集扫描到的dongle AP
     */
    private void collectScanResults() {
        // If getScanResults throws, the empty list stays in place and both hotspot lists end up
        // empty.
        List<ScanResult> scanResults = new ArrayList<ScanResult>();
        try {
            scanResults = wifiManager.getScanResults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        //扫描结果列表
        apItems.clear();
        dongleItems.clear();
        if (scanResults != null) {
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult result = scanResults.get(i);
                if (AdaptateUtil.isAdaptateSsid(result.SSID)) {
                    WifiConfiguration existingConfig = null;
                    if (wifiConfigurations != null) {
                        for (int j = 0; j < wifiConfigurations.size(); j++) {
                            WifiConfiguration tap = wifiConfigurations.get(j);
                            // Only saved networks with a preSharedKey are matched, so a saved open
                            // network still yields an unconfigured DongleData from the scan
                            // result.
                            if (tap != null && tap.preSharedKey != null) {
                                // Saved SSIDs may be stored with or without double quotes, so both
                                // forms are compared.
                                if (tap.SSID.equals("\"" + result.SSID + "\"") || tap.SSID.equals(result.SSID)) {
                                    existingConfig = tap;
                                    break;
                                }
                            }
                        }
                    }
                    DongleData dongle;
                    if (existingConfig == null) {
                        dongle = new DongleData(result);
                    } else {
                        // A saved match is marked configured and given the scanned BSSID, which
                        // connectToDongleAp compares with the connected BSSID.
                        dongle = new DongleData(existingConfig);
                        dongle.configured = true;
                        dongle.bssid = result.BSSID;
                    }
                    LogUtil.debug("NewGuide", "Found AP " + dongle.ssid);
                    apItems.add(new DeviceItem(dongle));
                    dongleItems.add(new DeviceItem(dongle));
                }
            }
        }
    }

    /**
     * 搜索完成
     */
    private void onSearchFinished() {
        // Stores -999 in the countdown so later scan broadcasts are ignored, then redraws the
        // list, stops the spinner and updates the device-count image.
        if (searching) {
            searching = false;
            searchCountdown = -999;
            LogUtil.debug("NewGuide", ">>> Searching finished");
            rebuildDisplayList();
            adapter.updateItems(displayItems);
            refreshLayout.refreshComplete();
            updateSignalIcon();
        }
    }

    private void updateSignalIcon() {
        // The AP title row is always last, so one is subtracted: three devices give four entries,
        // size 3 and image w3; nine or more use w9, and none uses w0.
        int size = displayItems.size()-1;
        if (size>0) {
            if (size == 1) {
                deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w1));
            } else if (size == 2) {
                deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w2));
            } else if (size == 3) {
                deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w3));
            } else if (size == 4) {
                deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w4));
            } else if (size == 5) {
                deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w5));
            } else if (size == 6) {
                deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w6));
            } else if (size == 7) {
                deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w7));
            } else if (size == 8) {
                deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w8));
            } else if (size == 9) {
                deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w9));
            } else {
                deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w9));
            }
        } else {
            deviceNumberImage.setImageDrawable(getResources().getDrawable(R.drawable.w0));
        }
    }

    /**
     * The clear action from a hotspot row opens the clear-password dialog only for dongles with a
     * saved configuration.
     */
    private NewGuideAdapter.OnWifiClear wifiClearListener = new NewGuideAdapter.OnWifiClear() {
        @Override
        public void onClear(DongleData dongle) {
            if (dongle.configured) { // 密码清除
                showClearPasswordDialog(dongle);
            }
        }
    };

    /**
     * Sends rows with a non-empty name to onItemSelected; unlike the listener set in initListView
     * it has no branch for the AP title row.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            DeviceItem item = (DeviceItem) parent.getItemAtPosition(position);
            String deviceName = item.getName();
            if (!TextUtils.isEmpty(deviceName)) {
                LogUtil.debug("NewGuide", "\n\n>>> Click device " + deviceName);
                onItemSelected(item);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Undoes what onCreate registered: the Wi-Fi receiver, the listener on the shared
        // controller and the system manager.
        unregisterReceiver(wifiReceiver);
        deviceController.unregisterControllerListener(deviceListener);
        systemManager.destory();
        super.onDestroy();
    }

    private void showConnectResult(ConnectResponse result) {
        // FAILED and REFUSED show the same connect-failed toast; other responses show nothing.
        switch (result) {
            case FAILED:
                ToastUtil.showToast(this, R.string.connect_failed);
                break;
            case REFUSED:
                ToastUtil.showToast(this, R.string.connect_failed);
                break;
            default:
                break;
        }
    }

    /**
     * 添加搜索到的设备
     *
     * @param device 搜索到的设备
     */
    private void addFoundDevice(Device device) {
        // A device is added only when no item in foundDevices has an address equal to the device's
        // id; new devices go into both lists and the display is rebuilt at once.
        if (null == device) {
            return;
        }
        boolean isExisted = false;
        for (DeviceItem item : foundDevices) {
            String deviceAddress = item.getAddress();
            String deviceName = item.getName();
            String address = device.getId();
            String name = device.getName();
            if (address.equals(deviceAddress)) {
                isExisted = true;
                break;
            }
        }
        if (!isExisted) {
            deviceItems.add(new DeviceItem(device));
            foundDevices.add(new DeviceItem(device));
            rebuildDisplayList();
            adapter.updateItems(displayItems);
        }
    }

    @Override
    public void onBackPressed() {

        // Back opens the home screen and finishes this guide instead of returning to the previous
        // activity.
        Intent intent = new Intent(NewGuideActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        finish();
    }
}
