/*
 * Runs the home screen. On create it shows the home fragment, prepares device access and starts a
 * background service. After a 500 ms delay it sets up HTTP, push, logging, update checks and
 * activity callbacks. Connection results arrive as EventBus events while the activity is started.
 * A connect queries the device, and the listener parses dongle data into the static
 * connectedDongle and dongleMac fields, then fetches upgrade info from the dongle host. State
 * changes are published by writing the KEY_DONGLE_SET and KEY_LEFT_ATTR_SET preferences before
 * broadcasting CLICK_DONGLE_ITEM, so receivers can read the new flags.
 */
package com.obbetia.skyclientcenter.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.data.DongleNetInfo;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.MainSubFragmentActivity;
import com.obbetia.skyclientcenter.base.app.ActivityCallback;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.data.DongleInfo;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.UpdateCheck;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.connect.DeviceEvent;
import com.obbetia.skyclientcenter.settings.skyTv.view.DialogUtil;
import com.obbetia.skyclientcenter.wifi.WifiManger;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.BlackListCheckUtil;
import com.obbetia.torberel.view.TitleBarFragment;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own handler for TVPHttp responses, which carry the welcome image request. It also
 * takes back presses from title-bar fragments, which register through setSelectedFragment.
 */
public class HomeActivity extends MainSubFragmentActivity implements TVPHttpResponseHandler, TitleBarFragment.BackHandledInterface {
    /**
     * Time of the last disconnect in ms. A value of 0 means no offline gap is waiting to be
     * reported by onDeviceConnected.
     */
    private long lastTime;
    private long nowTime;
    public TitleBarFragment titleBar;
    /**
     * Public and static, so other classes can read the dongle parsed from the latest query answer.
     * It is set back to null on disconnect, refusal or failure.
     */
    public static DongleInfo connectedDongle;
    private SKYDeviceController deviceController;
    /**
     * Takes connectedDongle.id after each successful parse. On disconnect, refusal or failure it
     * is set to the text "null", not to a Java null.
     */
    public static String dongleMac = "";
    public static String dongleId = "null";
    private Device currentDevice;
    private SKYSystemManager systemManager;
    private Dialog updateDialog;
    private DongleNetInfo netInfo;
    private SharedPreferences prefs;
    HomeFragment homeFragment;
    /**
     * Tracks touch speed across a gesture. It is created on first use and recycled in onDestroy.
     */
    private VelocityTracker velocityTracker = null;
    int touchDownX, touchDownY, minFlingVelocity = 0;
    /**
     * Tab that was showing when the finger went down, so a tab change during the gesture does not
     * change which swipe rule applies.
     */
    int touchDownTabIndex = -1;
    /**
     * Starts at 10 px, but setupFragment replaces it with 40 dp converted to pixels before any
     * touch is handled.
     */
    private int swipeThreshold = 10;
    /**
     * Alias for this, so the delayed Runnable can pass the activity as the HTTP handler.
     */
    private TVPHttpResponseHandler responseHandler = this;
    private Context context = this;
    /**
     * Static handle to the latest created instance, set at the start of onCreate.
     */
    public static Activity currentActivity;
    private final int modeNone = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private int currentMode = modeTwo;

    /**
     * Request codes that onActivityResult matches when the result is RESULT_OK.
     */
    private final int requestUpgrade = 100;
    private final int requestDongleUpdate = 101;
    private final int requestConnect = 102;
    private final int requestExtra = 103;

    /**
     * Receives the saved state after the delayed init, plus every onActivityResult and onDestroy.
     * It stays empty until initCallbacks runs 500 ms after creation.
     */
    private LinkedList<ActivityCallback> callbacks = new LinkedList<ActivityCallback>();
    /**
     * Kept so the delayed Runnable can hand the state to the callbacks after onCreate has
     * returned.
     */
    private Bundle savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_337);
        currentActivity = this;
        // Private preferences file that holds the first-run notice flag and the cached welcome
        // image URL.
        prefs = getSharedPreferences("SP", Context.MODE_PRIVATE);

        // Must come before any touch dispatch, because dispatchTouchEvent reads homeFragment on
        // every ACTION_DOWN.
        setupFragment();
        // Sets deviceController and systemManager before the EventBus handlers and the delayed
        // onDeviceConnected call can use them.
        initDeviceController();
        startService(new Intent(context, MainService.class));
        initAfterDelay();

        DSPAplication.getInstance().setLinkDetected(true);
        // Assigned after scheduling, which is fine because the Runnable reads it only 500 ms
        // later.
        savedState = savedInstanceState;
    }

    private void requestWelcomeAd() {
        http.send(TVPUrls.WELCOME_TVP_AD);
    }

    /**
     * Posting to the bottom bar runs the block on the main thread after the layout is attached.
     * Until it runs, http and imageOptions are null, so no welcome request or response handling
     * can happen earlier.
     */
    private void initAfterDelay() {
        findViewById(R.id.bottom_bar).postDelayed(new Runnable() {

            @Override
            public void run() {
                http = TVPHttp.create(responseHandler);
                BlackListCheckUtil.getInstance();
                // RGB_565 stores 2 bytes per pixel instead of 4, halving decoded image memory at
                // the cost of alpha.
                imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                requestWelcomeAd();
                // The notice appears only while is_duty_read is false. showDutyDialog sets that
                // flag, so the notice is shown once per install.
                if (!prefs.getBoolean("is_duty_read", false)) {
                    showDutyDialog();
                }
                JPushInterface.init(context);
                JPushInterface.setDebugMode(false);
                if (LogUtil.DEBUG) {
                }
                // Push stays on unless the user stored KEY_PUSH as false. A missing key counts as
                // true.
                if (!PreferencesUtil.getInstance(context).getBooleanOrDefault("KEY_PUSH", true)) {
                    JPushInterface.stopPush(getApplicationContext());
                }
                // Device details are prepared before the first log submission, the app start
                // event.
                LogSubmitUtil.initDeviceInfo(context);
                LogSubmitUtil.submitAppStart();
                startScreenService();
                // checkUpdate also calls onDeviceConnected, so a device that was already connected
                // at launch is queried here.
                checkUpdate();
                // Both dongle flags start false on each launch until a successful net-info fetch
                // or a dialog choice sets them.
                PreferencesUtil.getInstance(context).putBoolean("KEY_DONGLE_SET", false);
                PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_ATTR_SET", false);
                // Callbacks are built here and then given the saved state immediately.
                initCallbacks();
                for (ActivityCallback callback : callbacks) {
                    callback.onDataReceived(savedState);
                }
            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop. Device events are delivered only while the activity is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns early if the activity is finishing, so no dialog is shown for a window that is going
     * away. The read flag is committed before the dialog appears, so closing the app mid-dialog
     * still counts as read.
     */
    private void showDutyDialog() {
        if (isFinishing()) {
            return;
        }
        prefs.edit().putBoolean("is_duty_read", true).commit();
        View inflate = LayoutInflater.from(this).inflate(R.layout.duty_dialog, null);
        TextView tipsText = (TextView) inflate.findViewById(R.id.tips_text);
        // Fixed Chinese-language notice text shown in the dialog body.
        CharSequence tips = "一、关于本软件\n电视派是一款利用手机操作的便捷性，基于浏览器选定网络视频链接分享到电视的工具类软件，同时提供用户之间的交流平台，并享有合法软件著作权，受中华人民共和国相关法律法规保护。 \n\n二、关于内容 \n电视派推荐部分优秀视频网站，内容版权均归指定视频网站所有。电视派不存储，不修改电视台节目内容。电视节目视频数据流也不经由本公司服务器中转或存储。本产品在提供播放时，将明确标明视频数据内容的来源。 \n\n三、关于影单 \n本产品中的影单内容均由网友分享和上传，由于影片数量众多，电视派就非法转载等侵权行为的发生不具备充分的监控能力，所以，电视派对用户在本产品上实施的侵权行为不承担法律责任，侵权的法律责任概由上传侵权内容的用户本人或被链接的网站承担。\n\n四、法律责任\n因本产品涉及相关数据均来源或指向不受本公司控制的第三方网站，故本产品对播放内容的安全性，合法性不做任何保证，也不承担任何责任。用户应对使用本产品所获得或发出的数据，以及使用本产品所发布的言论与信息，自行承担法律责任。 \n\n五、权利及通知 \n任何单位或个人认为本产品所呈现的内容可能涉嫌侵犯其信息网络传播权或其他权利的，应及时以书面方式通知本公司，并提供身份证明，权属证明，初步侵权情况证明。我们将在收到前述文件并经审查后，依法尽快断开相关链接内容。\n\n备注：软件所用语音技术由科大讯飞提供".replace("\\n", "\n");
        tipsText.setText(tips);
        Button button = (Button) inflate.findViewById(R.id.cancel);
        button.setText("知道了");
        final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);
        // This call comes after setCanceledOnTouchOutside(true) and turns cancelling off, so
        // neither back nor an outside touch closes the dialog. Only the button does.
        dialog.setCancelable(false);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Found by EventBus through the public onEvent name and parameter type. It stamps lastTime so
     * the next connect can report how long the device was offline, then clears the flags and
     * dongle fields and broadcasts the change.
     */
    public void onEvent(DeviceEvent.DisconnectResult event) {
        if (event != null) {
            Device device = event.device;
            boolean status = event.disconnected;
            LogUtil.debug("devconn", "DEVICE_DISCONNECTED");
            lastTime = System.currentTimeMillis();
            PreferencesUtil.getInstance(context).putBoolean("KEY_DONGLE_SET", false);
            PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_ATTR_SET", false);
            sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));
            connectedDongle = null;
            dongleId = "null";
            dongleMac = "null";
        }
    }

    /**
     * CONNECTED runs the connect path. REFUSED and FAILED do the same reset as a disconnect but
     * leave lastTime alone, so no offline gap is recorded. Other responses are ignored.
     */
    public void onEvent(DeviceEvent.ConnectResult event) {
        if (event != null) {
            Device device = event.device;
            ConnectResponse response = event.response;
            switch (response) {
                case CONNECTED:
                    LogUtil.debug("devconn", "Mainactivity DEVICE_CONNECTED");
                    onDeviceConnected();
                    break;

                case REFUSED:
                    LogUtil.debug("devconn", "Mainactivity CONNECT_REFUSED");
                    PreferencesUtil.getInstance(context).putBoolean("KEY_DONGLE_SET", false);
                    PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_ATTR_SET", false);
                    sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));
                    connectedDongle = null;
                    dongleId = "null";
                    dongleMac = "null";

                    break;

                case FAILED:
                    LogUtil.debug("devconn", "Mainactivity CONNECT_FAILED");
                    PreferencesUtil.getInstance(context).putBoolean("KEY_DONGLE_SET", false);
                    PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_ATTR_SET", false);
                    sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));

                    connectedDongle = null;
                    dongleId = "null";
                    dongleMac = "null";
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * NavigateCenter puts HomeFragment into fragmentContent. The swipe threshold is set in
     * density-independent units, for example 40 dp at density 3.0 is 120 px.
     */
    private void setupFragment() {

        homeFragment = new HomeFragment();
        TitleBarFragment.NavigateCenter.getInstance().showFragment(getFragmentManager(), R.id.fragmentContent, homeFragment);

        swipeThreshold = UtilClass.dpToPx(context, 40.0F);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * setPackage limits the implicit screen_server action to this app's own package, so only a
     * service declared here can match.
     */
    private void startScreenService() {
        Intent intent = new Intent();
        intent.setAction("com.tvpi.screen_server");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    TVPHttp http;
    DisplayImageOptions imageOptions;

    /**
     * Clears first so a repeated call never adds a second WifiManger.
     */
    private void initCallbacks() {
        callbacks.clear();
        callbacks.add(new WifiManger(this));
    }

    private void initDeviceController() {
        // Shared controller singleton. systemManager, by contrast, is a new instance used here for
        // queries and system updates.
        deviceController = SKYDeviceController.sharedDevicesController();
        systemManager = new SKYSystemManager();
    }

    /**
     * The check runs in the background. On HONEYCOMB and later a cached thread pool lets it run
     * alongside other tasks instead of queuing on the default serial executor. Cancel broadcasts
     * CLICK_UPDATE_ITEM.
     */
    private void checkUpdate() {
        UpdateCheck check = new UpdateCheck(context, 1);
        check.setUpdateListener(new UpdateCheck.updateListerner() {

            @Override
            public void onUpdate(int currentVersion) {

            }

            @Override
            public void onCancelButtonClick() {
                sendBroadcast(new Intent("CLICK_UPDATE_ITEM"));
            }

        });
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            check.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            check.execute();
        }
        onDeviceConnected();
    }

    /**
     * Does nothing without a current device. Only dongle connections trigger the info query, but
     * DEVICE_CONNECTED is broadcast for any device.
     */
    private void onDeviceConnected() {
        currentDevice = deviceController.getCurrentDevice();
        if (currentDevice != null) {
            if (deviceController.isDongleTVConnected() || deviceController.isDongleConnected()) {
                systemManager.queryDeviceInfo(queryListener);
            }
            sendBroadcast(new Intent("DEVICE_CONNECTED"));
            nowTime = System.currentTimeMillis();
            // Reports the offline gap once. For example, a disconnect at 10000 and a connect at
            // 25000 submit a 15000 ms gap, then lastTime is reset to 0.
            if (lastTime > 0 && nowTime > lastTime) {
                LogSubmitUtil.submitUnConnect(UtilClass.getVersionName(context), lastTime,
                        nowTime, (int) (nowTime - lastTime));
                lastTime = 0;
            }
            // Logs the connect with dongleMac as it stands at this point in the call.
            LogSubmitUtil.submitDevConnect(dongleMac);
        }
    }

    /**
     * Sees every touch before child views. It tracks the gesture from down to up and always passes
     * the event on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            // Reuses the tracker with clear() instead of obtaining a new one for each gesture.
            case MotionEvent.ACTION_DOWN:
                touchDownTabIndex = homeFragment.getCurrentTabIndex();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(ev);
                // A units value of 1000 makes the tracker report velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                final int xV = (int) velocityTracker.getXVelocity();
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                int distanceX = x - touchDownX;
                int distanceY = Math.abs(y - touchDownY);
                // Only tab index 2 has a swipe action. Other tabs just pass the event through.
                switch (touchDownTabIndex) {
                    case 2:
                        // A leftward swipe opens search once per gesture
                        if (swipeEnabled && distanceX < -swipeThreshold && distanceY < swipeThreshold) {
                            swipeEnabled = false;
                            if (homeFragment.isVisible()) {
                                homeFragment.openSearch();
                            }
                        }
                        break;

                    default:
                }

                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger re-arms the swipe for the next gesture.
                swipeEnabled = true;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Title-bar fragments register themselves here so onBackPressed can let the current one handle
     * back first.
     */
    @Override
    public void setSelectedFragment(TitleBarFragment selectedFragment) {
        this.titleBar = selectedFragment;
    }

    /**
     * Returns the tracker to the system pool and nulls the field, so the next gesture obtains a
     * fresh one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Set false once search opens, blocking repeat opens until ACTION_UP.
     */
    boolean swipeEnabled = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets callbacks release their own resources before the tracker is recycled.
        for (ActivityCallback callback : callbacks) {
            callback.onDestroy();
        }
        recycleVelocityTracker();
    }

    /**
     * Routes query answers by type string. Upgrade data and dongle update data go to separate
     * parsers, and any other type is ignored.
     */
    private SRTAPIManagerBase.OnQueryListener queryListener = new SRTAPIManagerBase.OnQueryListener() {

        @Override
        public void onReceive(String type, String data) {
            if ("SKY_INFO_GET_UPGRADEDATA".equals(type)) {
                handleUpgradeData(data);
            } else if ("SKY_INFO_DONGLE_UPDATE".equals(type)) {
                handleDongleUpdate(data);
            }
        }
    };
    private long lastQueryTime = 0;

    /**
     * For device type 3 the data is upgrade status JSON. It never sets dongle fields and returns
     * after handling the status. Other device types parse it as dongle info, the same way
     * handleDongleUpdate does.
     */
    private void handleUpgradeData(String data) {
        Device device = deviceController.getCurrentDevice();
        if (device != null) {
            if (SKYDeviceType.getDeviceType(device) == 3) {
                PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_ATTR_SET", false);
                sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));
                try {
                    JSONObject dataObject = new JSONObject(data);
                    String status = dataObject.optString("status");
                    String description = dataObject.optString("desc");
                    if ("STATUS_FINISH".equals(status) && device != null && SKYDeviceType.getDeviceType(device) == 3) {
                        // Uses the app-wide busy flag so only one update dialog opens. When busy,
                        // it publishes the left flag as true straight away instead.
                        if (!DSPAplication.getInstance().isBusy()) {
                            DSPAplication.getInstance().setBusy(true);
                            updateDialog = DialogUtil.showUpdateDialog((Activity) context, deviceController.getSystemManager(), description, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    updateDialog.dismiss();
                                    // Closing the update dialog sets the left flag to true and
                                    // broadcasts it.
                                    PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_ATTR_SET", true);
                                    sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));
                                }
                            });
                        } else {
                            PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_ATTR_SET", true);
                            sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            } else {
                // An empty answer for other device types leaves the dongle fields as they were.
                if (TextUtils.isEmpty(data)) {
                    return;
                }

            }


            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObj == null) {
                return;
            }
            String devSN = "";
            // org.json optString returns "" rather than null for a missing key, so devSN ends up
            // "" when absent.
            if (jsonObj.optString("devSN") != null) {
                devSN = jsonObj.optString("devSN");
            }
            // mac, server and version are all required. Missing any of them keeps the previous
            // connectedDongle.
            if (TextUtils.isEmpty(jsonObj.optString("mac"))
                    || TextUtils.isEmpty(jsonObj.optString("server"))
                    || TextUtils.isEmpty(jsonObj.optString("version"))) {
                return;
            }
            connectedDongle = new DongleInfo(jsonObj.optString("mac"),
                    jsonObj.optString("server"), jsonObj.optString("version"), devSN);
            // Type 3 devices skip the net-info fetch, so the update prompt and the true flags from
            // that path never happen for them.
            if (device != null && SKYDeviceType.getDeviceType(device) != 3) {
                fetchDongleNetInfo(connectedDongle.host, connectedDongle.id);
            }

            // dongleMac follows the dongle's id only after a full, valid parse.
            dongleMac = connectedDongle.id;
        }
    }

    /**
     * Same parse as the non-type-3 path of handleUpgradeData, but it rejects only null data. An
     * empty string fails JSON parsing and returns through the null check.
     */
    private void handleDongleUpdate(String data) {
        if (data == null) {
            return;
        }

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObj == null) {
            return;
        }

        String devSN = "";
        if (jsonObj.optString("devSN") != null) {
            devSN = jsonObj.optString("devSN");
        }
        if (TextUtils.isEmpty(jsonObj.optString("mac")) || TextUtils.isEmpty(jsonObj.optString("server"))
                || TextUtils.isEmpty(jsonObj.optString("version"))) {
            return;
        }

        connectedDongle = new DongleInfo(jsonObj.optString("mac"), jsonObj.optString("server"), jsonObj.optString("version"), devSN);

        Device device = SKYDeviceController.sharedDevicesController().getCurrentDevice();
        if (device != null && SKYDeviceType.getDeviceType(device) != 3) {
            fetchDongleNetInfo(connectedDongle.host, connectedDongle.id);
        }

        dongleMac = connectedDongle.id;
    }

    /**
     * Fetches the dongle upgrade info from the given host over HTTP. The background part returns
     * the body, or null on any exception, and the connection manager is shut down in every case.
     * onPostExecute runs on the main thread and parses the result.
     */
    private void fetchDongleNetInfo(final String host, final String mac) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    String URL_DONGLE_UPDATE = "http://" + host + "/Framework/tvos/index.php?_r=base/upgrade/upgradeAction/getUpgradeInfo&mac=" + mac
                            + "&ws&_new";
                    HttpGet httpGet = new HttpGet(URL_DONGLE_UPDATE);
                    HttpResponse httpResponse = client.execute(httpGet);
                    Log.i("DongleSetting", "response.getEntity():" + httpResponse.toString());
                    response = EntityUtils.toString(httpResponse.getEntity());
                } catch (Exception e) {
                    Log.e("DongleSetting", "get dongle net info error:" + e.getMessage());
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response != null) {
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsonObj != null) {
                        DongleNetInfo info = null;
                        try {
                            // getString throws if any of the six keys is missing. The catch then
                            // skips the prompt and leaves both flags unchanged.
                            info = new DongleNetInfo(jsonObj.getString("download_url"), jsonObj.getString("md5"), jsonObj.getString("desc"),
                                    jsonObj.getString("filesize"), jsonObj.getString("final_version"), jsonObj.getString("package_owner"));
                            // Stored for showDongleUpdateDialog and for updateSystem when the user
                            // accepts.
                            netInfo = info;
                            Long cts = System.currentTimeMillis();

                            // Prompt at most once a day per device, unless a forced update is needed
                            if (((cts - PreferencesUtil.getInstance(context).getLong(currentDevice.getName()
                                    + "time")) > 24 * 60 * 60 * 1000)
                                    || (PreferencesUtil.getInstance(context).getLong(currentDevice.getName()
                                    + "time")) < 0
                                    || DialogUtil.isForceUpdateNeeded()) {
                                // The key is the device name plus "time". For example, a last
                                // prompt at T and now at T+25 h gives a gap of 90000000 ms, which
                                // is over 86400000, so the prompt shows and the timestamp is
                                // rewritten.
                                showDongleUpdateDialog();
                                PreferencesUtil.getInstance(context).putLong(currentDevice.getName() + "time", cts);
                            }
                            // Set and broadcast on every successful parse, whether or not the
                            // prompt appeared.
                            PreferencesUtil.getInstance(context).putBoolean("KEY_DONGLE_SET", true);
                            PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_ATTR_SET", true);
                            sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            task.execute();
        }
    }

    /**
     * Reads netInfo, so it runs only after a successful net-info parse. In forced mode the cancel
     * button is hidden, leaving upgrade as the only way out.
     */
    private void showDongleUpdateDialog() {
        if (isFinishing()) {
            return;
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.dongle_update_dialog, null);
        TextView tipsText = (TextView) inflate.findViewById(R.id.tips_text);
        String content = ".............................................................\n"
                + netInfo.desc + "\n.............................................................";
        content = content.replace("\\n", "\n");
        tipsText.setText(content);
        Button cancelButton = (Button) inflate.findViewById(R.id.cancel);
        cancelButton.setText("取消");
        if (DialogUtil.isForceUpdateNeeded()) {
            cancelButton.setVisibility(View.GONE);
        }
        Button enterButton = (Button) inflate.findViewById(R.id.enter);
        enterButton.setText("升级");

        final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot dismiss the dialog, so its buttons are the way to close
        // it.
        dialog.setCancelable(false);
        dialog.setContentView(inflate);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                PreferencesUtil.getInstance(context).putBoolean("KEY_DONGLE_SET", true);
                PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_ATTR_SET", true);
                sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining publishes both dongle flags as true, the same as a successful fetch
                // with no prompt.
                PreferencesUtil.getInstance(context).putBoolean("KEY_DONGLE_SET", true);
                PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_ATTR_SET", true);
                sendBroadcast(new Intent("CLICK_DONGLE_ITEM"));
            }
        });

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the stored package info to the system manager and closes the dialog
                // without changing the flags.
                systemManager.updateSystem(netInfo);
                dialog.dismiss();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every callback sees every result, whatever the request code or result code.
        for (ActivityCallback callback : callbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestUpgrade:

                    break;
                case requestDongleUpdate:
                    break;

                case requestConnect:

                    break;

                case requestExtra:

                    break;
            }
        }
    }

    /**
     * Sends the user to the launcher home as a new task. This activity stays alive instead of
     * finishing.
     */
    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A true return means the title-bar fragment consumed back, so nothing else happens.
        if (titleBar != null && titleBar.onBackPress()) {

        } else {
            // Pops the fragment back stack through NavigateCenter first. When the stack is empty,
            // back goes to the launcher, so back never finishes this activity directly.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                TitleBarFragment.NavigateCenter.getInstance().goBack(getFragmentManager());
            } else {
                goHome();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTVPHttpResponse(TVPUrls url, String response, Object args) {
        // Caches the first result item's download_url and preloads that image into memory and disk
        // cache using imageOptions, with no listener. An empty list or bad JSON removes the key,
        // so no stale image URL remains.
        if (TVPUrls.WELCOME_TVP_AD.equals(url)) {
            String welcomeImageUrl = "";
            JSONObject output = null;
            try {
                output = new JSONObject(response);
                JSONArray items = output.getJSONArray("result");
                String imgUrl = "";
                if (items.length() > 0) {
                    JSONObject item = (JSONObject) items.get(0);
                    imgUrl = (String) item.get("download_url");
                    prefs.edit().putString("KEY_WELCOME_IMAGE_URL", imgUrl).commit();
                    ImageLoader.getInstance().loadImage(imgUrl, imageOptions, null);
                } else {
                    prefs.edit().remove("KEY_WELCOME_IMAGE_URL").commit();
                }
                welcomeImageUrl = imgUrl;
            } catch (JSONException e) {
                e.printStackTrace();
                prefs.edit().remove("KEY_WELCOME_IMAGE_URL").commit();
            }
            LogUtil.debug("xm", "get " + welcomeImageUrl);
        }
    }

    /**
     * Errors leave the cached welcome image URL as it was.
     */
    @Override
    public void onTVPHttpError(TVPUrls url, String response, String args) {

    }
}
