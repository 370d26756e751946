/*
 * Runs the app's main screen: a sliding panel whose left side shows the account, the connected
 * device and menu rows, and whose body embeds child activities through the local activity manager.
 * Device-controller callbacks switch the connected and unconnected layouts and post system
 * notifications. For dongle-type connections they also start a device-info query, whose reply
 * leads to an HTTP upgrade check and possibly an upgrade dialog. Preference flags (KEY_LEFT_SET,
 * KEY_LEFT_ATTR_SET, KEY_DONGLE_SET) decide which marker images are visible, and connect,
 * disconnect and upgrade events rewrite them. onCreate wires everything in a fixed order, onResume
 * and onPause toggle NFC foreground dispatch, and onDestroy tears down timers, listeners,
 * receivers and sounds.
 */
package com.obbetia.skyclientcenter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.data.DongleNetInfo;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.a55.OAUtils;
import com.obbetia.skyclientcenter.activity.CaptureActivity;
import com.obbetia.skyclientcenter.activity.ScanResultActivity;
import com.obbetia.skyclientcenter.activity.WebActivity;
import com.obbetia.skyclientcenter.adv.AdvLoader;
import com.obbetia.skyclientcenter.base.app.ActivityCallback;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.app.DaActivityGroup;
import com.obbetia.skyclientcenter.base.data.DongleInfo;
import com.obbetia.skyclientcenter.base.listener.SimpleSKYDeviceListener;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.base.utils.BitmapByte;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ImageDownLoader;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.OnePicGuide;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.SkyNotification;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.UpdateCheck;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.VibratorUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.ScrollViewExtend;
import com.obbetia.skyclientcenter.base.view.SideslipView;
import com.obbetia.skyclientcenter.collect.CollectActivity;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.history.HistoryActivity;
import com.obbetia.skyclientcenter.history.HistoryAdvTimer;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.nfc.NFCActivity;
import com.obbetia.skyclientcenter.settings.dongle.DongleSetting;
import com.obbetia.skyclientcenter.settings.dongle.OldDongleSetting;
import com.obbetia.skyclientcenter.settings.mobile.Setting;
import com.obbetia.skyclientcenter.settings.skyTv.A55TVSystemSetting;
import com.obbetia.skyclientcenter.settings.skyTv.view.DialogUtil;
import com.obbetia.skyclientcenter.settings.tv.OldTVSystemSetting;
import com.obbetia.skyclientcenter.settings.tv.TVSystemSetting;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.umeng.fb.FeedbackHelper;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserCenter;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.wifi.WifiManger;
import com.obbetia.webSDK.webservice.RestClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends DaActivityGroup {
    private Context mContext = MainActivity.this;
    private String tag = "MainActivity";
    private SKYDeviceController mSkyDeviceController;
    private RelativeLayout unconnectLayout, connectLayout, attribute;
    private FrameLayout mContent;
    private SideslipView mBaseView;
    private SKYSystemManager mSkySystemManager;
    private ImageView indexImageView, leftIndexView, attributeIndex, userIcon;
    private Device connectedDevice;
    private View bodyView;
    private TextView mConnectedDevice, userName, attrName;
    /**
     * Assigned in onCreate and cleared in onDestroy only while it still points at this instance,
     * so tearing down an older instance cannot wipe a newer one.
     */
    public static MainActivity activity;
    /**
     * Set from a device-info reply once mac, server and version are all non-empty. It is reset to
     * null on disconnect, refused connect or failed connect, and at those points dongleMac becomes
     * the literal string "null" rather than an empty string.
     */
    public static DongleInfo dongleInfo;
    public static String dongleMac = "";
    private Dialog needNet, dialog;
    private SoundPool soundPool;
    private int soundPoolId;
    private RelativeLayout captureLayout;
    private DongleNetInfo dongleNetInfo;
    private FeedbackHelper feedHelper;
    /**
     * ids and intents are parallel stacks for the child activities embedded in mContent, so entry
     * n of each describes the same child. backToActivity refuses to pop when their sizes differ.
     */
    private ArrayList<String> ids = new ArrayList<String>();;
    private ArrayList<Intent> intents = new ArrayList<Intent>() ;
    /**
     * isActivityLoaded is false only while startSubActivity swaps views, and backToActivity does
     * nothing in that window. isStartingActivity blocks re-entry into startSubActivity.
     */
    private boolean isActivityLoaded = true;
    private boolean isStartingActivity = false;
    private final int HAS_ACCOUNT = 0;
    private final int NOT_ACCOUNT = 1;
    private final int GET_ACCOUNT = 2;
    /**
     * Starts as GET_ACCOUNT and goes back to it on every getAccount call, so userSetting shows a
     * wait toast until the background lookup finishes.
     */
    private int mAccountStatus = GET_ACCOUNT;
    private final int USER_LOGIN_REQUEST_CODE = 100;
    private final int USER_CENTER_REQUEST_CODE = 101;
    /**
     * Both the login screen and the user center are launched with USER_CENTER_REQUEST_CODE, so
     * onActivityResult refreshes the account after either one. Scanner results come back under
     * CAPTURE_REQUEST_CODE.
     */
    private final int CAPTURE_REQUEST_CODE = 102;
    private final int DEVICE_CONNECT_CODE = 103;
    /**
     * ConnectHandle uses connectTime and disconnectTime to report the gap between a disconnect and
     * the next connect. The report is sent only when disconnectTime is positive.
     */
    private long connectTime;
    private long disconnectTime;
    private HistoryAdvTimer mHistoryAdvTimer;
    /**
     * Set by showConnectLayout: controller type 1 gives "0", types 0 and 4 give "1", and type 3
     * gives "2". It goes back to "null" on disconnect or a failed or refused connect.
     */
    public static String deviceType = "null";
    public static String TYPE = "";
    private ImageView leftImg;
    /**
     * Holds components that follow this activity's lifecycle. registerService fills it, and
     * onCreate, onActivityResult and onDestroy forward to every entry.
     */
    private LinkedList<ActivityCallback> callbacks = new LinkedList<ActivityCallback>();
    private NfcAdapter nfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mSP has to be assigned before finishStartView, because finishStartView reads
        // is_duty_read from it.
        mSP = getSharedPreferences("SP", Context.MODE_PRIVATE);

        activity = this;
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        Log.i(tag, "intent=" + getIntent().getAction());

        // The disclaimer and start-finish flow runs only when the launching intent carries
        // ACTION_MAIN. An intent with another action or none, such as the one built in
        // showNotification, skips it.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            finishStartView();
        }

        // initDe supplies mSkyDeviceController, and initView inflates the views that the marker
        // and tip methods below change. Both must run before those methods.
        initDe();
        initView();
        // These two calls read the flags stored by the previous run, because the keys are cleared
        // for this session only afterwards.
        decideAttributeTip();
        decideSetTip();
        // Clears the dongle and attribute flags. A later successful version check or update dialog
        // in checkDongleVersion sets both back to true.
        PreferencesUtil.getInstance(this).putBoolean("KEY_DONGLE_SET", false);
        PreferencesUtil.getInstance(this).putBoolean("KEY_LEFT_ATTR_SET", false);
        LogSubmitUtil.submitAppStart();
        // Allows up to 10 streams on the music stream. The connect sound is loaded once here, and
        // ConnectHandle plays it when KEY_VOICE is on.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        soundPoolId = soundPool.load(this, R.raw.connect_sccuss, 1);
        // Starts MainService with no extra. The start_finish extra is sent separately by
        // finishStartView or by the disclaimer dialog's button.
        startService(new Intent(this, MainService.class));
        registcast();
        DSPAplication.getInstance().setRuning(true);
        // initData ends with ConnectHandle, which needs mSkyDeviceController, soundPool and
        // bodyView, so it must come after initDe, the SoundPool setup and initView.
        initData();
        // registerService fills callbacks, so it has to run before the loop below forwards
        // onCreate to them.
        registerService();
        initFeedBack();

        for (ActivityCallback callback : callbacks) {
            callback.onCreate(savedInstanceState);
        }
    }

    private Handler mHandler;

    //反馈
    private Timer feedBackTimer;
    /**
     * The feedback timer has no initial delay and fires every syncInterval milliseconds (10 × 1000
     * = 10 000, so every 10 s). Each tick becomes an EVENT_SYNC message for mHandler.
     */
    private final int EVENT_SYNC = 1111;
    private int syncInterval = 10 * 1000;

    private void initFeedBack() {
        // The Handler is created on the thread running onCreate, which is the main thread.
        // checkDevReply therefore runs there even though the Timer thread posts the message.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == EVENT_SYNC) {
                    feedHelper.checkDevReply();
                }
            }

        };

        // feedHelper is assigned before beginAutoSync because the first tick is scheduled with
        // zero delay and calls feedHelper through the handler.
        feedHelper = new FeedbackHelper(this);

        beginAutoSync();
    }

    /**
     * Can be called repeatedly: a null timer is skipped, and after cancelling, the field is
     * nulled.
     */
    private void stopAutoSync() {
        if (feedBackTimer != null) {
            feedBackTimer.cancel();
            feedBackTimer = null;
        }
    }

    private void beginAutoSync() {
        // Cancels any earlier timer first, so repeated starts never leave two timers posting
        // syncs.
        stopAutoSync();

        feedBackTimer = new Timer();

        feedBackTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The Timer thread never touches views. It only posts a message that the
                // main-thread handler turns into a reply check.
                Message msg = new Message();
                msg.what = EVENT_SYNC;
                mHandler.sendMessage(msg);
            }

        }, 0, syncInterval);
    }

    private SharedPreferences mSP;

    private void initDe() {
        // Registers mDeviceListener with the shared controller, and onDestroy unregisters it.
        // mSkySystemManager is a fresh instance used for device-info queries and system updates.
        mSkyDeviceController = SKYDeviceController.sharedDevicesController();
        mSkyDeviceController.registerControllerListener(mDeviceListener);
        mSkySystemManager = new SKYSystemManager();
    }

    private void initView() {
        // The left view is attached to the SideslipView together with the body, and setContentView
        // runs before initLeftView. That order matters because initLeftView finds the capture row
        // through the activity's own findViewById.
        mBaseView = new SideslipView(MainActivity.this);
        View leftView = View.inflate(MainActivity.this, R.layout.main_left_new, null);
        bodyView = View.inflate(MainActivity.this, R.layout.main_body, null);
        mBaseView.setLeftView(leftView, 0.814f);
        mBaseView.setBodyView(bodyView);
        // Opening the left panel refreshes the device row and broadcasts
        // MAINACTIVITY_CONTENT_HIDE. Returning to the body broadcasts MAINACTIVITY_CONTENT_SHOW
        // and may show the browser-icon guide.
        mBaseView.setListener(new SideslipView.SideslipViewListener() {

            @Override
            public void onShowLeft() {
                refreshDeviceInfoLayout();
                sendBroadcast(new Intent("MAINACTIVITY_CONTENT_HIDE"));
            }

            @Override
            public void onShowContent() {
                sendBroadcast(new Intent("MAINACTIVITY_CONTENT_SHOW"));
                showTips(bodyView);
            }
        });
        setContentView(mBaseView);
        initLeftView(leftView);
        initBodyView(bodyView);
    }

    private void registcast() {
        // Each action maps to one reaction in mReceiver: settings marker, attribute marker,
        // account reload or advert reload. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("CLICK_UPDATE_ITEM");
        filter.addAction("CLICK_DONGLE_ITEM");
        filter.addAction("com.obbetia.login_success");
        filter.addAction("com.obbetia.modify_nickname");
        filter.addAction("com.obbetia.modify_photo");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("dongle_wifi_connected");
        registerReceiver(mReceiver, filter);
    }

    private void registerService() {

        // The timer started here is stopped by destory() in onDestroy.
        mHistoryAdvTimer = new HistoryAdvTimer(this);
        mHistoryAdvTimer.start();

        // clear() keeps the list at a single WifiManger entry even if this method runs more than
        // once.
        callbacks.clear();
        callbacks.add(new WifiManger(this));
    }

    private void finishStartView() {
        // The is_duty_read flag makes the disclaimer appear on the first qualifying launch only.
        // Later launches go straight to the start_finish service call.
        boolean isDutyRead = mSP.getBoolean("is_duty_read", false);
        if (!isDutyRead && !isFinishing()) {
            // The flag is committed before the dialog is shown, so the disclaimer is not shown
            // again even if the dialog is never closed through its button.
            mSP.edit().putBoolean("is_duty_read", true).commit();
            showDutyDialog();
        } else {
            Intent startFinish = new Intent(this, MainService.class);
            startFinish.putExtra("service_oprate", "start_finish");
            startService(startFinish);
        }

    }

    private void showDutyDialog() {
        // Does nothing if the activity is already finishing, because showing a dialog on a
        // finishing activity would fail.
        if (!isFinishing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.duty_dialog, null);
            TextView tips = (TextView) view.findViewById(R.id.tips_text);
            // Fixed disclaimer text set into the dialog's text view.
            String s = "一、关于本软件\n电视派是一款利用手机操作的便捷性，基于浏览器选定网络视频链接分享到电视的工具类软件，同时提供用户之间的交流平台，并享有合法软件著作权，受中华人民共和国相关法律法规保护。 \n\n二、关于内容 \n电视派推荐部分优秀视频网站，用户可以自行增加或删除，内容版权均归指定视频网站所有。电视派不存储，不修改电视台节目内容。电视节目视频数据流也不经由本公司服务器中转或存储。本产品在提供播放时，将明确标明视频数据内容的来源。 \n\n三、关于分类 \n电视派对网络电视台分类，是根据用户的收看习惯做的浏览引导。本产品并没有对电视频道做编辑及整理。\n\n四、法律责任\n因本产品涉及相关数据均来源或指向不受本公司控制的第三方网站，故本产品对播放内容的安全性，合法性不做任何保证，也不承担任何责任。用户应对使用本产品所获得或发出的数据，以及使用本产品所发布的言论与信息，自行承担法律责任。 \n\n五、权利及通知 \n任何单位或个人认为本产品所呈现的内容可能涉嫌侵犯其信息网络传播权或其他权利的，应及时以书面方式通知本公司，并提供身份证明，权属证明，初步侵权情况证明。我们将在收到前述文件并经审查后，依法尽快断开相关链接内容。";
            s.replace("\\n", "\n");
            tips.setText(s);
            Button cancel = (Button) view.findViewById(R.id.cancel);
            cancel.setText("知道了");
            final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            // Back-key cancel is turned off. The button handler below dismisses the dialog and
            // then sends the same start_finish request as finishStartView.
            dialog.setCancelable(false);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent startFinish = new Intent(MainActivity.this, MainService.class);
                    startFinish.putExtra("service_oprate", "start_finish");
                    startService(startFinish);
                }
            });
        }
    }

    /**
     * Both intercept methods delegate to SideslipView and let embedded screens change how the
     * sliding panel treats touch events.
     */
    public void setIntercept() {
        mBaseView.setIntercept();
    }

    public void setForbitIntercept() {
        mBaseView.setForbitIntercept();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // intent.getAction() is dereferenced directly, which relies on every registered filter
            // action being non-null.
            if (intent.getAction().equals("CLICK_UPDATE_ITEM")) {
                decideSetTip();
            } else if (intent.getAction().equals("CLICK_DONGLE_ITEM")) {
                decideAttributeTip();
            } else if (intent.getAction().equals("com.obbetia.login_success") ||
                    intent.getAction().equals("com.obbetia.modify_nickname") ||
                    intent.getAction().equals("com.obbetia.modify_photo")) {
                getAccount();
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
                    "dongle_wifi_connected".equals(intent.getAction())) {
                // Any connectivity change or dongle Wi-Fi event reloads the side-panel advert into
                // leftImg.
                AdvLoader.getInstance().loadAdv(MainActivity.this, leftImg, "side");
            }
        }
    };


    /**
     * Receives the replies to queryDeviceInfo issued by ConnectHandle. The action name picks the
     * new-format parser or the old-format parser.
     */
    private SRTAPIManagerBase.OnQueryListener myOnQueryListener = new SRTAPIManagerBase.OnQueryListener() {
        @Override
        public void onReceive(String action, String result) {
            if ("SKY_INFO_GET_UPGRADEDATA".equals(action)) {
                handleNewUpgradedata(result);
            } else if ("SKY_INFO_DONGLE_UPDATE".equals(action)) {
                handleOldUpgradeData(result);
            }

        }
    };

    private void handleNewUpgradedata(String data) {
        // The controller's current device decides the branch: every type except 3 parses dongle
        // data, and type 3 handles the firmware-status reply.
        final Device mMaxDevice = mSkyDeviceController.getCurrentDevice();
        if (mMaxDevice != null) {
            if (SKYDeviceType.getDeviceType(mMaxDevice) != 3) {
                JSONObject dongleData = null;
                // An empty or malformed reply leaves dongleData null, and nothing is updated.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        dongleData = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (dongleData != null) {
                        String devSN = "";
                        if (dongleData.optString("devSN") != null) {
                            devSN = dongleData.optString("devSN");
                        }

                        // optString returns an empty string for a missing key. A reply lacking
                        // mac, server or version therefore leaves dongleInfo and dongleMac
                        // unchanged.
                        if (!TextUtils.isEmpty(dongleData.optString("mac")) && !TextUtils.isEmpty(dongleData.optString("server")) && !TextUtils.isEmpty(dongleData.optString("version"))) {
                            dongleInfo = new DongleInfo(dongleData.optString("mac"), dongleData.optString("server"), dongleData.optString("version"), devSN);
                            if (mMaxDevice != null && SKYDeviceType.getDeviceType(mMaxDevice) != 3) {
                                // checkDongleVersion runs the HTTP check in the background and
                                // updates the markers when it completes.
                                checkDongleVersion(dongleInfo.server, dongleInfo.mac);
                            }

                            dongleMac = dongleInfo.mac;


                        }
                    }
                }
            } else {


                // For type-3 devices this marker view is hidden before the status is read,
                // whatever the outcome.
                findViewById(R.id.app_attr_left_index).setVisibility(View.GONE);
                //A55 终端 固件升级
                try {
                    JSONObject js = new JSONObject(data);
                    String status = js.optString("status");
                    String desc = js.optString("desc");

                    // Only a STATUS_FINISH reply leads to the update dialog or the attribute
                    // marker. Other statuses change nothing further.
                    if ("STATUS_FINISH".equals(status)) {
                        if (mMaxDevice != null && SKYDeviceType.getDeviceType(mMaxDevice) == 3) {

                            // checkUpdate is an application-wide flag, so the dialog is shown only
                            // while it is unset. Later STATUS_FINISH replies only reveal the
                            // attribute marker.
                            if (!DSPAplication.getInstance().isCheckUpdate()) {
                                DSPAplication.getInstance().setCheckUpdate(true);
                                dialog = DialogUtil.showUpdateDialog(this, mSkyDeviceController.getSystemManager(), desc, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        attributeIndex.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                attributeIndex.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleOldUpgradeData(String data) {
        // Same rule as the new-format parser, with two differences: this one tests for null rather
        // than empty input, and it reads the current device only after parsing, to decide whether
        // to run the version check.
        JSONObject dongleData = null;
        if (data != null) {
            try {
                dongleData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (dongleData != null) {
                String devSN = "";
                if (dongleData.optString("devSN") != null) {
                    devSN = dongleData.optString("devSN");
                }
                if (!TextUtils.isEmpty(dongleData.optString("mac")) && !TextUtils.isEmpty(dongleData.optString("server")) && !TextUtils.isEmpty(dongleData.optString("version"))) {
                    dongleInfo = new DongleInfo(dongleData.optString("mac"), dongleData.optString("server"), dongleData.optString("version"), devSN);
                    Device mMaxDevice = SKYDeviceController.sharedDevicesController().getCurrentDevice();
                    if (mMaxDevice != null && SKYDeviceType.getDeviceType(mMaxDevice) != 3) {
                        checkDongleVersion(dongleInfo.server, dongleInfo.mac);
                    }
                    dongleMac = dongleInfo.mac;
                }
            }

        }
    }

    /**
     * An empty value means the unconnected layout is already showing. showUnconnectLayout uses it
     * so that the disconnect broadcast and layout switch happen once per disconnect.
     */
    private String lastConnectedDeviceName = "";

    private SimpleSKYDeviceListener mDeviceListener = new SimpleSKYDeviceListener() {
        @Override
        public void onDeviceDeActive(Device dev, boolean manual) {
            refreshDeviceInfoLayout();
            LogUtil.i("dvlee", "DEVICE_DISCONNECTED");
            PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_DONGLE_SET", false);
            PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_LEFT_ATTR_SET", false);
            decideAttributeTip();
            if (!manual) {
                showNotification(R.drawable.icon_break_notification,
                        getResources().getString(R.string.disconnected),
                        getResources().getString(R.string.disconnected),
                        getResources().getString(R.string.disconnect_info),
                        2000);
            }
            // The static device details are reset so that other readers do not see the previous
            // device.
            dongleInfo = null;
            deviceType = "null";
            dongleMac = "null";
        }

        @Override
        public void onDeviceConnectResult(Device dev, ConnectResponse result) {
            // The layout is refreshed before the switch, so the left panel matches the
            // controller's current device for every result.
            refreshDeviceInfoLayout();
            switch (result) {
                case CONNECTED:
                    LogUtil.i("dvlee", "Mainactivity DEVICE_CONNECTED");
                    ConnectHandle();
                    break;
                case REFUSED:
                    LogUtil.i("dvlee", "Mainactivity CONNECT_REFUSED");
                    // Refused and failed connects get the same cleanup as a disconnect, but with a
                    // longer notification delay (5000 instead of 2000).
                    PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_DONGLE_SET", false);
                    PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_LEFT_ATTR_SET", false);
                    decideAttributeTip();
                    showNotification(R.drawable.icon_fail_notification,
                            getResources().getString(R.string.connect_refuse_ticket),
                            getResources().getString(R.string.connect_refused),
                            getResources().getString(R.string.connect_refused_info),
                            5000);
                    dongleInfo = null;
                    deviceType = "null";
                    dongleMac = "null";
                    break;
                case FAILED:
                    LogUtil.i("dvlee", "Mainactivity CONNECT_FAILED");
                    PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_DONGLE_SET", false);
                    PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_LEFT_ATTR_SET", false);
                    decideAttributeTip();
                    showNotification(R.drawable.icon_fail_notification,
                            getResources().getString(R.string.connect_fail_ticket),
                            getResources().getString(R.string.connect_failed),
                            getResources().getString(R.string.connect_failed_info),
                            5000);
                    dongleInfo = null;
                    deviceType = "null";
                    dongleMac = "null";
                    break;

            }
        }

    };


    /**
     * Called on startup from initData and again on every CONNECTED result. Without a current
     * device it does nothing.
     */
    private void ConnectHandle() {
        connectedDevice = mSkyDeviceController.getCurrentDevice();

        if (connectedDevice != null) {

            // Only dongle-type connections are queried. The reply reaches myOnQueryListener and
            // can start the upgrade check.
            if (mSkyDeviceController.isDongleTVConnected() || mSkyDeviceController.isDongleConnected()) {
                mSkySystemManager.queryDeviceInfo(myOnQueryListener);
            }

            showNotification(R.drawable.icon_success_notification,
                    getResources().getString(R.string.connected),
                    getResources().getString(R.string.connected),
                    getResources().getString(R.string.connected_info),
                    2000);
            // Tells other components that a device is now connected.
            sendBroadcast(new Intent("DEVICE_CONNECTED"));
            connectTime = System.currentTimeMillis();
            // Example: with disconnectTime = 10 000 and connectTime = 25 000, the reported gap is
            // 15 000 ms. The int cast wraps if the gap exceeds Integer.MAX_VALUE ms, about 24.8
            // days.
            if (disconnectTime > 0 && connectTime > disconnectTime) {
                LogSubmitUtil.submitUnConnect(UtilClass.getVersionName(mContext), disconnectTime, connectTime, (int) (connectTime - disconnectTime));
            }
            LogSubmitUtil.submitDevConnect(dongleMac);
            if (PreferencesUtil.getInstance(mContext).getBoolean("KEY_VOICE")) {
                soundPool.play(soundPoolId, 1, 1, 0, 0, 1);
            }

            // A new connection can make the controller non-idle, which is one of the conditions
            // showTips checks.
            showTips(bodyView);
        }
    }

    private void refreshDeviceInfoLayout() {
        // Reads the current device again and stores it in connectedDevice. showConnectLayout and
        // the attribute click handler depend on that field.
        connectedDevice = SKYDeviceController.sharedDevicesController().getCurrentDevice();
        if (connectedDevice == null) {
            showUnconnectLayout();
        } else {
            showConnectLayout(connectedDevice);
        }
    }

    private void showConnectLayout(Device device) {
        if (device == null) {
            showUnconnectLayout();
        } else {
            // Shows the connected row and the attribute row and stores the name, so a later
            // showUnconnectLayout knows a switch back is needed.
            device.getName();
            LogUtil.i("dvlee", "showConnectLayout");
            lastConnectedDeviceName = device.getName();
            mConnectedDevice.setText(device.getName());
            unconnectLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            attribute.setVisibility(View.VISIBLE);
            appManager.setVisibility(View.GONE);

            // Reads the type from the connectedDevice field rather than from the parameter.
            // Callers set that field before calling, as refreshDeviceInfoLayout does.
            TYPE = connectedDevice.getType();
            if (SKYDeviceType.getDeviceType(connectedDevice) == 1) {
                deviceType = "0";
            } else if (SKYDeviceType.getDeviceType(connectedDevice) == 0) {
                deviceType = "1";
                dongleMac = "null";

            } else if (SKYDeviceType.getDeviceType(connectedDevice) == 4) {
                deviceType = "1";
                dongleMac = "null";
            } else if (SKYDeviceType.getDeviceType(connectedDevice) == 3) {
                deviceType = "2";

                // Type-3 devices also go through OAUtils.checkAndShowDialog on each
                // connected-layout refresh.
                OAUtils.checkAndShowDialog(this);
            }
			// INVISIBLE hides the attribute row but keeps its space in the layout, unlike the GONE
			// used elsewhere.
			if ("TVPiTV".equals(device.getType())) {
                attribute.setVisibility(View.INVISIBLE);
            }

        }
    }

    ;

    private void showUnconnectLayout() {
        // Before any device has been shown the name is empty, so the layouts keep their inflated
        // visibility and no disconnect broadcast is sent.
        if (!lastConnectedDeviceName.equals("")) {
            LogUtil.i("dvlee", "showUnconnectLayout");
            sendBroadcast(new Intent(StringUtils.disConnectAction));
            lastConnectedDeviceName = "";
            unconnectLayout.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
            attribute.setVisibility(View.GONE);
            appManager.setVisibility(View.GONE);
        }
    }

    ;

    private void decideSetTip() {
        // The settings marker follows KEY_LEFT_SET alone.
        if (PreferencesUtil.getInstance(this).getBoolean("KEY_LEFT_SET"))
            leftIndexView.setVisibility(View.VISIBLE);
        else leftIndexView.setVisibility(View.GONE);

        // The body's index marker is shared: it shows when either the settings flag or the
        // attribute flag is set. decideAttributeTip repeats the same rule.
        if (PreferencesUtil.getInstance(this).getBoolean("KEY_LEFT_SET") || PreferencesUtil.getInstance(this).getBoolean("KEY_LEFT_ATTR_SET"))
            indexImageView.setVisibility(View.VISIBLE);
        else indexImageView.setVisibility(View.GONE);
    }

    private void decideAttributeTip() {
        // The attribute marker follows KEY_LEFT_ATTR_SET alone.
        if (PreferencesUtil.getInstance(this).getBoolean("KEY_LEFT_ATTR_SET"))
            attributeIndex.setVisibility(View.VISIBLE);
        else attributeIndex.setVisibility(View.GONE);

        if (PreferencesUtil.getInstance(this).getBoolean("KEY_LEFT_SET") || PreferencesUtil.getInstance(this).getBoolean("KEY_LEFT_ATTR_SET"))
            indexImageView.setVisibility(View.VISIBLE);
        else indexImageView.setVisibility(View.GONE);
    }

    private void initLeftView(final View view) {
        initDrable(view);
        // Looks up each left-panel row and sends every clickable one to myOnClickListener, which
        // dispatches on the view id.
        mConnectedDevice = (TextView) view.findViewById(R.id.connected_device_name);

        unconnectLayout = (RelativeLayout) view.findViewById(R.id.unconnect);
        unconnectLayout.setOnClickListener(myOnClickListener);
        connectLayout = (RelativeLayout) view.findViewById(R.id.connect_device);
        connectLayout.setOnClickListener(myOnClickListener);
        captureLayout = (RelativeLayout) findViewById(R.id.capture);
        // The capture row starts hidden, although it still gets a click listener below.
        captureLayout.setVisibility(View.GONE);


        attribute = (RelativeLayout) view.findViewById(R.id.device_attribute);
        attrName = (TextView) view.findViewById(R.id.attr_text);
        attribute.setOnClickListener(myOnClickListener);

        appManager = view.findViewById(R.id.app_manager);
        appManager.setOnClickListener(myOnClickListener);

        view.findViewById(R.id.device_setting).setOnClickListener(myOnClickListener);

        userIcon = (ImageView) view.findViewById(R.id.user_icon);
        userIcon.setOnClickListener(myOnClickListener);
        userName = (TextView) view.findViewById(R.id.user_name);
        view.findViewById(R.id.user_history).setOnClickListener(myOnClickListener);
        view.findViewById(R.id.user_collect).setOnClickListener(myOnClickListener);
        view.findViewById(R.id.capture).setOnClickListener(myOnClickListener);

        leftIndexView = (ImageView) view.findViewById(R.id.left_index);
        attributeIndex = (ImageView) view.findViewById(R.id.attr_left_index);
        // getAccount writes to userName and userIcon when it finishes, so it must run after both
        // are assigned.
        getAccount();

        leftImg = (ImageView) view.findViewById(R.id.left_adv);
        // Loads the side advert into leftImg, which is created with an alpha press effect.
        // mReceiver reloads it on network events.
        ViewUtil.addAlphaEffect(leftImg, 0.4F);
        AdvLoader.getInstance().loadAdv(this, leftImg, "side");
    }

    /**
     * Builds pressed-state drawables for the four menu icons and places each one above its label
     * as a top compound drawable.
     */
    private void initDrable(View view) {
        Drawable collectDb = BitmapGray.createPressedDrawableFromResource(this, R.drawable.collect_icon_2);
        Drawable historyDb = BitmapGray.createPressedDrawableFromResource(this, R.drawable.history_icon);
        Drawable captureDb = BitmapGray.createPressedDrawableFromResource(this, R.drawable.sweep_icon);
        Drawable setDb = BitmapGray.createPressedDrawableFromResource(this, R.drawable.set_icon);

        TextView hisTextView = (TextView) view.findViewById(R.id.text_history);
        TextView collectTextView = (TextView) view.findViewById(R.id.text_collect);
        TextView captureTextView = (TextView) view.findViewById(R.id.text_capture);
        TextView setTextView = (TextView) view.findViewById(R.id.text_set);
        hisTextView.setCompoundDrawablesWithIntrinsicBounds(null, historyDb, null, null);
        collectTextView.setCompoundDrawablesWithIntrinsicBounds(null, collectDb, null, null);
        captureTextView.setCompoundDrawablesWithIntrinsicBounds(null, captureDb, null, null);
        setTextView.setCompoundDrawablesWithIntrinsicBounds(null, setDb, null, null);
    }

    private void initBodyView(View view) {
        // Sets up the body's title-bar buttons, again with pressed-state drawables, and routes
        // their clicks to myOnClickListener.
        ImageView img = (ImageView) view.findViewById(R.id.home_tv);
        img.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.home_tv_icon));

        view.findViewById(R.id.left_button).setOnClickListener(myOnClickListener);
        view.findViewById(R.id.remote_button).setOnClickListener(myOnClickListener);
        ViewUtil.addAlphaEffect(view.findViewById(R.id.remote_button));
        indexImageView = (ImageView) view.findViewById(R.id.index);

        img = (ImageView) view.findViewById(R.id.ivRightButton);
        img.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.home_web_earth));

        view.findViewById(R.id.right_button).setOnClickListener(myOnClickListener);
        view.findViewById(R.id.vEmpty1).setOnClickListener(myOnClickListener);
        view.findViewById(R.id.vEmpty2).setOnClickListener(myOnClickListener);

        mContent = (FrameLayout) view.findViewById(R.id.content);

        // HomeActivity is embedded under id "home" as the first entry in ids and intents.
        // backToActivity never pops below it; at that point it asks for a double back press to
        // exit.
        mContent.addView(startActivity("home",
                new Intent(this, HomeActivity.class)).getDecorView());
    }

    private void showTips(View rootView) {
        // The browser-icon guide is considered only while the body is visible and the device
        // controller is not idle. OnePicGuide records the key so the guide appears once.
        if (!mBaseView.isLeftShow() && !mSkyDeviceController.isIdle()) {
            if (!OnePicGuide.isGuideShown(mContext, "TIPS_KEY_MAINPAGE_WEB_ICON")) {
                final View view = rootView.findViewById(R.id.ivRightButton);
                mSP.getBoolean("TIPS_KEY_MAINPAGE_WEB_ICON", false);

                // Posting defers the guide until the button has been laid out, so the guide can be
                // positioned against its real bounds.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        OnePicGuide.newInstance(mContext, "TIPS_KEY_MAINPAGE_WEB_ICON", R.drawable.tips_home_browser_pic1).show(view, 1f, 0f, 0.9f, 1.1f);
                    }
                });
            }
        }
    }

    public int getBottomHeight() {
        // Returns 0 if called before the body has been laid out, because View.getHeight is 0 until
        // then.
        View bottomView = mBaseView.getBodyView().findViewById(R.id.bottom);
        return bottomView.getHeight();
    }

    private void initData() {
        // Starts the app update check in the background. onCancelButtonClick re-evaluates the
        // settings markers after the user dismisses the update prompt.
        UpdateCheck updateCheck = new UpdateCheck(this, 0);
        updateCheck.setUpdateListener(new UpdateCheck.updateListerner() {
            @Override
            public void onUpdate(int result) {
            }

            @Override
            public void onCancelButtonClick() {
                decideSetTip();
            }
        });
        // On Honeycomb and later a new cached thread pool is used, so this task does not queue
        // behind other AsyncTasks on the default serial executor.
        if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            updateCheck.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            updateCheck.execute();
        }
        ConnectHandle();
    }

    private View appManager;

    @Override
    public void onDestroy() {
        // Stops the feedback timer and the advert timer first, so neither posts work to a
        // destroyed activity.
        stopAutoSync();
        mHistoryAdvTimer.destory();
        // Unregisters the device listener, so controller callbacks no longer reach this instance.
        mSkyDeviceController.unregisterControllerListener(mDeviceListener);


        for (ActivityCallback callback : callbacks) {
            callback.onDestroy();
        }

        VibratorUtil mVibratorUtil = VibratorUtil.getInstance(getApplicationContext());
        if (mVibratorUtil != null)
            mVibratorUtil.release();
        soundPool.release();
        // Pairs with registcast in onCreate.
        unregisterReceiver(mReceiver);
        DSPAplication.getInstance().setRuning(false);
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Foreground NFC dispatch must be turned off before the activity leaves the foreground.
        // onResume turns it back on.
        unRegisterNFC();
    }

    /**
     * Makes the id unique before starting the child. Example: with "home" and "home0" already in
     * ids, the loop tries "home0" and then "home1" and uses "home1". Returns null without
     * recording anything when the activity is finishing.
     */
    public Window startActivity(String id, Intent intent) {
        String tempId = id;
        int i = 0;
        while (ids.contains(id)) {
            id = tempId + i;
            i++;
        }
        Window window = null;
        if (!this.isFinishing()) {
            ids.add(id);
            intents.add(intent);
            window = getLocalActivityManager().startActivity(id, intent);
        } else {
            Log.e("ContainerActivity", "activity is finish, why start subActivity!!!");
        }
        return window;
    }

    public void startSubActivity(String id, Intent intent) {
        // Replaces the single child in mContent: the new child's decor view is created first, then
        // the old view is removed, then the new one is added. A second call while one is in
        // progress is ignored.
        if (!isStartingActivity) {
            isStartingActivity = true;
            isActivityLoaded = false;
            View oldView = mContent.getChildAt(0);
            View view = startActivity(id, intent).getDecorView();
            mContent.removeView(oldView);
            isActivityLoaded = true;
            isStartingActivity = false;
            mContent.addView(view);

        }
    }

    /**
     * Example: with three entries, positon is 2. Index 2 is removed from both lists, positon drops
     * to 1, and entry 1 is restarted and shown. With one entry, positon is 0 and twiceFinish runs
     * instead.
     */
    public void backToActivity() {
        if (isActivityLoaded) {
            if (ids.size() == this.intents.size()) {
                int positon = ids.size() - 1;
                String currrentId = this.getLocalActivityManager().getCurrentId();
                if (positon >= 1) {
                    ids.remove(positon);
                    this.intents.remove(positon--);

                    View view = getLocalActivityManager().startActivity(ids.get(positon), this.intents.get(positon)).getDecorView();
                    View oldView = mContent.getChildAt(0);
                    mContent.removeView(oldView);
                    mContent.addView(view);
                    // The popped child is destroyed only after its view has left mContent.
                    // currrentId was read before the pop, so it names the child being left.
                    getLocalActivityManager().destroyActivity(currrentId, true);
                } else {
                    twiceFinish();
                }
            } else {
                Log.e("ContainerActivity", "backToActivity 堆栈混乱");
            }
        }
    }

    private ScrollViewExtend.OnScrollViewSideListener leftOnScrollViewSideListener = new ScrollViewExtend.OnScrollViewSideListener() {
        @Override
        public void onSlideLeft() {
            setIntercept();
        }

        @Override
        public void onSlideRight() {
        }
    };

    private long exitTime = 0;

    /**
     * exitTime starts at 0, so the first back press always shows the toast. A second press within
     * 3000 ms of it stops MainService, finishes, and ends the process with System.exit(0).
     */
    private void twiceFinish() {
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(MainActivity.this, "再按一次退出电视派",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            DSPAplication.getInstance().setFirstConectA55(true);
            stopService(new Intent(this, MainService.class));
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the left panel first. Only when the panel is hidden does it pop the embedded
        // child stack.
        if (mBaseView.isLeftShow()) {
            mBaseView.hideLeft();
        } else {
            backToActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Callbacks receive every result, whatever its code, before this activity handles its own
        // request codes.
        for (ActivityCallback callback : callbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }


        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_REQUEST_CODE:
                    // The scanner returns its decoded string in the "text" extra, which is passed
                    // unchanged to ScanResultActivity after the left panel closes.
                    String text = data.getStringExtra("text");
                    mBaseView.hideLeft();
                    Intent intent = new Intent(this, ScanResultActivity.class);
                    intent.putExtra("text", text);
                    startActivity(intent);
                    break;
                case USER_CENTER_REQUEST_CODE:
                    getAccount();
                    break;
            }
        }

    }

    private SkyUserDomain mSkyUserDomain;

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {

                case R.id.user_icon:
                    userSetting();
                    ClickAgent.clickSideIcon(MainActivity.this);
                    break;
                case R.id.left_button:
                    if (mBaseView.isLeftShow())
                        mBaseView.hideLeft();
                    else
                        mBaseView.showLeft();
                    break;
                case R.id.remote_button:
                    // If a device is connected the remote monitor opens. Otherwise the connect
                    // screen opens with the PURPOSE_TO_MONITOR extra.
                    if (mSkyDeviceController.isDeviceConnected()) {
                        MonitorUtil.openMonitor(MainActivity.this);
                        ClickAgent.clickRemote(MainActivity.this, ClickEnum.ClickRemote.home);
                    } else {
                        Intent intent = new Intent(mContext, ConnectActivity.class);
                        intent.putExtra("PURPOSE_FOR_CONNECTING", "PURPOSE_TO_MONITOR");
                        startActivityForResult(intent, DEVICE_CONNECT_CODE);
                        overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                        LogSubmitUtil.submitHit(5, "主界面侧边栏", 1);
                    }
                    break;
                case R.id.right_button:
                    Intent intent = new Intent(mContext, WebActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                    break;
                case R.id.user_collect:
                    startActivity(new Intent(MainActivity.this, CollectActivity.class));
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
                    ClickAgent.clickSideCollect(MainActivity.this);
                    break;
                case R.id.user_history:
                    startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                    ClickAgent.clickSideHistory(MainActivity.this);
                    break;
                case R.id.capture:
                    Intent scan = new Intent(MainActivity.this, CaptureActivity.class);
                    startActivityForResult(scan, CAPTURE_REQUEST_CODE);
                    break;
                case R.id.device_setting:
                    startActivity(new Intent(MainActivity.this, Setting.class));
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
                    ClickAgent.clickSideSet(MainActivity.this);
                    break;
                case R.id.unconnect:
                    Intent intent1 = new Intent(MainActivity.this, ConnectActivity.class);
                    startActivityForResult(intent1, DEVICE_CONNECT_CODE);
                    overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                    LogSubmitUtil.submitHit(5, "主界面侧边栏", 1);
                    break;
                case R.id.connect_device:
                    Intent intent2 = new Intent(MainActivity.this, ConnectActivity.class);
                    startActivityForResult(intent2, DEVICE_CONNECT_CODE);
                    overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                    LogSubmitUtil.submitHit(5, "主界面侧边栏", 1);
                    break;
                case R.id.device_attribute:
                    // The settings screen depends on the controller's device type: types 0 and 4
                    // open TV settings, types 1 and 2 open dongle settings, each in a new or old
                    // variant chosen by SRTDEVersion, and type 3 opens A55TVSystemSetting. Other
                    // types open nothing, but the click is still logged.
                    if (connectedDevice != null) {
                        switch (SKYDeviceType.getDeviceType(connectedDevice)) {
                            case 0:
                            case 4:
                                if (SRTDEVersion.isNewVersion()) {
                                    startActivity(new Intent(MainActivity.this, TVSystemSetting.class));
                                } else {
                                    startActivity(new Intent(MainActivity.this, OldTVSystemSetting.class));
                                }
                                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
                                break;
                            case 1:
                                if (SRTDEVersion.isNewVersion()) {
                                    startActivity(new Intent(MainActivity.this, DongleSetting.class));
                                } else {
                                    startActivity(new Intent(MainActivity.this, OldDongleSetting.class));
                                }
                                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
                                break;

                            case 2:
                                if (SRTDEVersion.isNewVersion()) {
                                    startActivity(new Intent(MainActivity.this, DongleSetting.class));
                                } else {
                                    startActivity(new Intent(MainActivity.this, OldDongleSetting.class));
                                }
                                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
                                break;
                            case 3:
                                startActivity(new Intent(MainActivity.this, A55TVSystemSetting.class));
                                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);

                                break;
                        }
                    } else {
                        Toast.makeText(MainActivity.this, R.string.no_connect_tips, Toast.LENGTH_SHORT).show();
                    }
                    ClickAgent.clickDeviceAttribute(MainActivity.this);
                    break;
                case R.id.app_manager:

                    if (connectedDevice != null) {
                    }

                    ClickAgent.appMall(MainActivity.this);
                    break;
                // Routes a finish_start click to the same start flow used on an ACTION_MAIN
                // launch.
                case R.id.finish_start:
                    finishStartView();
                    break;
            }
        }
    };

    private void getAccount() {
        // Marking the status as in progress makes a user-icon tap show a wait toast until
        // onPostExecute picks HAS_ACCOUNT or NOT_ACCOUNT.
        mAccountStatus = GET_ACCOUNT;
        AsyncTask<Void, Void, Void> getAccount = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Only the user lookup runs off the main thread. Views and the content resolver
                // are used in onPostExecute, which runs on the main thread.
                mSkyUserDomain = SkyUserDomain.getInstance(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A non-empty openId counts as logged in. Its session, if present, is handed to
                // RestClient for later web calls.
                if (mSkyUserDomain != null && !TextUtils.isEmpty(mSkyUserDomain.openId)) {
                    mAccountStatus = HAS_ACCOUNT;
                    if (!TextUtils.isEmpty(mSkyUserDomain.session)) {
                        RestClient.setSession(mSkyUserDomain.session);
                    }
                    userName.setText(mSkyUserDomain.nickname);
                    Bitmap icon = null;
                    // The avatar comes first from the stored user row whose present column is "1".
                    // If no row or no bitmap is found, it is downloaded from the account's avatar,
                    // when set.
                    Cursor c = getContentResolver().query(DataBaseHelper.User.contentUri, null, "present=?", new String[]{"1"}, null);
                    if (c != null) {
                        if (c.moveToNext()) {
                            icon = BitmapByte.bytesToBitmap(c.getBlob(c.getColumnIndex("icon")));
                        }
                        c.close();
                    }
                    if (icon != null) {
                        userIcon.setImageBitmap(icon);
                    } else if (mSkyUserDomain.avator != null) {
                        ImageDownLoader.loadAvatar(MainActivity.this, userIcon, mSkyUserDomain);
                    }
                } else {
                    mAccountStatus = NOT_ACCOUNT;
                    userName.setText(R.string.no_account);
                    userIcon.setImageResource(R.drawable.head_default2);
                }
            }
        };
        if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            getAccount.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            getAccount.execute();
        }
    }

    private void userSetting() {
        // The account status picks the next screen: the user center when logged in, the login
        // screen when not, and a wait toast while the lookup is still running.
        switch (mAccountStatus) {
            case HAS_ACCOUNT:
                Intent intent = new Intent(MainActivity.this, UserCenter.class);
                startActivityForResult(intent, USER_CENTER_REQUEST_CODE);
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
                break;
            case NOT_ACCOUNT:
                Intent login = new Intent(MainActivity.this, UserLogin.class);
                startActivityForResult(login, USER_CENTER_REQUEST_CODE);
                overridePendingTransition(R.anim.from_bottom_in, R.anim.activity_fade_out);
                break;
            case GET_ACCOUNT:
                Toast.makeText(MainActivity.this, R.string.account_getting_tip, Toast.LENGTH_SHORT).show();
                break;
        }
    }


    private void showNotification(final int drawbleId, final String tickerText, final String title, final String content, final long time) {
        // Wrapping the work in runOnUiThread puts the notification on the UI thread whichever
        // thread calls this. Tapping it opens MainActivity again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                SkyNotification notification = new SkyNotification(MainActivity.this, intent, 0, drawbleId);
                notification.setTicker(tickerText);
                notification.setContentTitle(title);
                notification.setContentText(content);
                notification.setDelay(time);
                notification.show();
            }
        });
    }


    /**
     * Fetches upgrade info for the dongle at server, passing its MAC, then updates dongleNetInfo,
     * the markers and possibly the update dialog on the main thread.
     */
    private void checkDongleVersion(final String server, final String mac) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                try {
                    // The MAC is URL-encoded as UTF-8. The server string is inserted as given.
                    String url = "http://" + server + "/Framework/tvos/index.php?_r=base/upgrade/upgradeAction/getUpgradeInfo&mac=" + URLEncoder.encode(mac, "UTF-8") + "&ws&_new";
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = httpClient.execute(request);
                    Log.i("DongleSetting", "response.getEntity():" + response.toString());
                    result = EntityUtils.toString(response.getEntity());
                } catch (Exception e) {
                    Log.e("DongleSetting", "get dongle net info error:" + e.getMessage());
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    JSONObject info = null;
                    try {
                        info = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        try {
                            // getString throws JSONException when any of the six keys is missing.
                            // In that case no dialog is shown and no flags change.
                            dongleNetInfo = new DongleNetInfo(
                                    info.getString("download_url"),
                                    info.getString("md5"),
                                    info.getString("desc"),
                                    info.getString("filesize"),
                                    info.getString("final_version"),
                                    info.getString("package_owner"));
                            Long time = System.currentTimeMillis();
                            // 86 400 000 ms is 24 hours. Example: if the stored time for this
                            // device name is T, a check at T + 90 000 000 shows the dialog and
                            // stores the new time, while a check at T + 1000 does not, unless a
                            // forced update is needed.
                            if (time - PreferencesUtil.getInstance(MainActivity.this).getLong(connectedDevice.getName() + "time") > 86400000 || PreferencesUtil.getInstance(MainActivity.this).getLong(connectedDevice.getName() + "time") < 0 || DialogUtil.isForceUpdateNeeded()) {
                                showUpdateDialog();
                                PreferencesUtil.getInstance(MainActivity.this).putLong(connectedDevice.getName() + "time", time.longValue());
                            }
                            // The markers and flags are set whether or not the dialog was shown,
                            // so the attribute row keeps pointing at the pending upgrade.
                            attributeIndex.setVisibility(View.VISIBLE);
                            indexImageView.setVisibility(View.VISIBLE);
                            PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_DONGLE_SET", true);
                            PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_LEFT_ATTR_SET", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            task.execute();
        }
    }

    private void showUpdateDialog() {
        // Relies on dongleNetInfo having been set, which checkDongleVersion does just before it
        // calls this method.
        if (!isFinishing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.dongle_update_dialog, null);
            TextView tips = (TextView) view.findViewById(R.id.tips_text);
            String s = ".............................................................\n" + dongleNetInfo.desc + "\n.............................................................";
            // Turns literal backslash-n sequences in the server's description into real line
            // breaks.
            s = s.replace("\\n", "\n");
            tips.setText(s);
            Button cancel = (Button) view.findViewById(R.id.cancel);
            cancel.setText("取消");
            // When a forced update is needed, the cancel button is hidden and upgrading is the
            // only choice.
            if (DialogUtil.isForceUpdateNeeded()) {
                cancel.setVisibility(View.GONE);
            }
            Button ok = (Button) view.findViewById(R.id.enter);
            ok.setText("升级");
            final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(view);
            // Cancelling or pressing cancel leaves both markers visible and both flags set, so the
            // pending upgrade stays signalled.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    attributeIndex.setVisibility(View.VISIBLE);
                    indexImageView.setVisibility(View.VISIBLE);
                    PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_DONGLE_SET", true);
                    PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_LEFT_ATTR_SET", true);
                }

            });
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    attributeIndex.setVisibility(View.VISIBLE);
                    indexImageView.setVisibility(View.VISIBLE);
                    PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_DONGLE_SET", true);
                    PreferencesUtil.getInstance(MainActivity.this).putBoolean("KEY_LEFT_ATTR_SET", true);
                }

            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the fetched upgrade details to the system manager, then closes the
                    // dialog.
                    mSkySystemManager.updateSystem(dongleNetInfo);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume catches connection changes made while another screen was in
        // front.
        refreshDeviceInfoLayout();
        registerNFC();
    }

    private void registerNFC() {
        if (nfcAdapter != null) {
            // Tags discovered while this activity is in the foreground go to NFCActivity.
            // SINGLE_TOP reuses that activity if it is already on top.
            PendingIntent nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, NFCActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            // Entries inside one inner array must all match, so only tags offering both NfcA and
            // MifareUltralight are dispatched here.
            String[][] TECHLISTS = new String[][]{new String[]{NfcA.class.getName(), MifareUltralight.class.getName()}};
            IntentFilter[] FILTERS = new IntentFilter[]{tech};
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, FILTERS, TECHLISTS);
        }
    }

    private void unRegisterNFC() {
        // Does nothing on devices without an NFC adapter, matching the guard in registerNFC.
        if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
    }

}
