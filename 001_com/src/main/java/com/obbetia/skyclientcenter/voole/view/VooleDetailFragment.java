/*
 * Decides which one of five banner layouts a media or live detail screen shows, and pushes the
 * chosen content to a connected device. updateConnectState starts a chain: a device and type
 * check, an optional MAC/IP query, IsSupportUpTask, then GetIsBuyTask, whose order result picks
 * the push, deadline or not-bought layout. The not-bought path runs checkPrivilege, which gets a
 * privilege level from the host activity and then styles the open button through getIsZkTask.
 * Background results reach the views through AsyncTask onPostExecute or one of the Handlers.
 * Login, connect and open-service screens are started for a result and resumed in
 * onActivityResult, and each registration made in onCreateView is undone in onDestroyView.
 */
package com.obbetia.skyclientcenter.voole.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaFragment;
import com.obbetia.skyclientcenter.base.http.AdvHttp;
import com.obbetia.skyclientcenter.base.http.PayHttp;
import com.obbetia.skyclientcenter.base.http.VooleHttp;
import com.obbetia.skyclientcenter.base.http.bean.IsZKBean;
import com.obbetia.skyclientcenter.base.http.bean.Segment;
import com.obbetia.skyclientcenter.base.http.bean.UserVooleOrderBean;
import com.obbetia.skyclientcenter.base.listener.SimpleSKYDeviceListener;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.manager.UpgradeManager;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.voole.VooleLiveDetailActivity;
import com.obbetia.skyclientcenter.voole.activity.OpenServiceActivity;
import com.obbetia.skyclientcenter.voole.activity.VooleMediaDetailActivity;
import com.obbetia.skyclientcenter.voole.util.VooleDetailUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class VooleDetailFragment extends DaFragment implements View.OnClickListener {

    /**
     * Called by pushToDevice after the device is found connected, whether or not a push was sent;
     * isNotBuy is true only when the tap came from the push3 container.
     */
    public static interface PushMediaListener {
        public void onPushClick(View view, boolean isNotBuy);
    }

    private final String TAG = "VooleDetailFragment";
    /**
     * Request codes matched in onActivityResult to resume the interrupted action: login re-runs
     * startOpenService, connect and open-service refresh the banner, and push replays the tap held
     * in pendingView.
     */
    private final int requestLogin = 11;
    private final int requestConnect = 12;
    private final int requestPush = 13;
    private final int requestOpenService = 14;

    private ImageButton push1Button;
    private ImageView push2Image;
    private LinearLayout push3Container;
    private View rootView;

    private LinearLayout notBoughtLayout;
    private LinearLayout boughtLayout;
    private LinearLayout noSupportLayout;
    private LinearLayout push3Layout;
    private LinearLayout lowDeviceLayout;

    private View renewView;
    private TextView deadlineText;
    private ImageButton openButton;
    private TextView noSupportText;

    private SKYDeviceController deviceController;
    private SKYMediaManager mediaManager;
    private SKYSystemManager systemManager;
    private UpgradeManager upgradeManager;

    private PushMediaListener pushListener;
    LoadingWidget loadingWidget;
    private LoadingWidget renewLoadingWidget;

    /**
     * deviceMac starts from MonitorCache and deviceIp from the controller; loadSupportState
     * overwrites both with queryManager results when either is missing.
     */
    private String deviceMac, deviceIp;

    /**
     * Set by startRenewWait and read by the timeout runnable, which acts only while it is still
     * true.
     */
    private boolean renewPending = false;
    /**
     * Carries the renew timeout; onDestroyView removes its pending callbacks so the timeout cannot
     * fire after the view is gone.
     */
    private Handler handler = new Handler();

    /**
     * Keys passed to loadingWidget show and hide calls, so each stage (support check, order check,
     * MAC/IP query) pairs its own show with its own hide.
     */
    public int loadingTypeSupport = 1;
    public int loadingTypeBuy = 2;
    public int loadingTypeQuery = 3;

    /**
     * Last push view tapped; kept so a push interrupted by the connect screen can be replayed with
     * the same view.
     */
    private View pendingView;
    /**
     * 0 hides push1Button and selects the non-privileged open-button images; any other value shows
     * push1Button and selects the alternate images.
     */
    private int privilegeLevel;
    /**
     * Set when the order reports a stopped service; pushMediaPlayback then adds a preview value to
     * the push URL and logs a preview push.
     */
    private boolean serviceStopped = false;
    private QueryManger queryManager;

    /**
     * Only a CONNECTED result re-runs the banner check; any other connect response leaves the
     * current layout.
     */
    private SKYDeviceController.SKYDeviceListener deviceListener = new SimpleSKYDeviceListener() {

        @Override
        public void onDeviceConnectResult(Device device, ConnectResponse response) {
            switch (response) {
                case CONNECTED:
                    updateConnectState();
                    break;
            }
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.voole_detail_vanner, null);
        // The cached MAC may be null or the literal string "null"; loadSupportState treats both as
        // missing.
        deviceMac = (String)MonitorCache.getINSTANCE().get("KEY_DEVICE_MAC");
        deviceController = SKYDeviceController.sharedDevicesController();
        // Paired with unregisterControllerListener in onDestroyView.
        deviceController.registerControllerListener(deviceListener);
        deviceIp = deviceController.getDeviceIp();
        mediaManager = deviceController.getMediaManager();
        systemManager = deviceController.getSystemManager();
        upgradeManager = new UpgradeManager(getActivity(), systemManager);
        loadingWidget = new LoadingWidget(getActivity());
        findViews();
        bindClickListeners();
        // queryManager must exist before updateConnectState, because loadSupportState can call
        // queryInfo straight away.
        queryManager = new QueryManger();
        updateConnectState();
        registerBuyReceiver();
        return rootView;
    }

    public void setPushMediaListener(PushMediaListener listener) {
        pushListener = listener;
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.btnVoolePush1).setOnClickListener(this);
        rootView.findViewById(R.id.btnVoolePush2).setOnClickListener(this);
        rootView.findViewById(R.id.btnVoolePush3).setOnClickListener(this);
        rootView.findViewById(R.id.btnVooleOpen).setOnClickListener(this);
        rootView.findViewById(R.id.vVooleRenew).setOnClickListener(this);
        rootView.findViewById(R.id.ivLowDevice).setOnClickListener(this);
        renewView.setOnClickListener(this);
    }

    /** 控件的初始化 **/
    private void findViews() {
        notBoughtLayout = (LinearLayout)rootView.findViewById(R.id.vBannerNotBuy);
        boughtLayout = (LinearLayout)rootView.findViewById(R.id.vBannerBought);
        noSupportLayout = (LinearLayout)rootView.findViewById(R.id.noSupportLayout);
        push3Layout = (LinearLayout)rootView.findViewById(R.id.push3Layout);

        renewView = rootView.findViewById(R.id.vVooleRenew);
        deadlineText = (TextView)rootView.findViewById(R.id.tvDeadline);
        // Gives the renew view an alpha effect with a 0.4 value.
        ViewUtil.addAlphaEffect(renewView, 0.4f);
        renewLoadingWidget = new LoadingWidget(getActivity());

        openButton = (ImageButton)rootView.findViewById(R.id.btnVooleOpen);
        noSupportText = (TextView)rootView.findViewById(R.id.noSupportText);
        push1Button = (ImageButton)rootView.findViewById(R.id.btnVoolePush1);
        push2Image = (ImageView)rootView.findViewById(R.id.btnVoolePush2);
        push3Container = (LinearLayout)rootView.findViewById(R.id.btnVoolePush3);
        lowDeviceLayout = (LinearLayout)rootView.findViewById(R.id.lowDeviceLayout);
    }

    @Override
    public void onDestroyView() {
        // Undoes, in turn, the receiver, query manager, handler callbacks and device listener set
        // up in onCreateView.
        getActivity().unregisterReceiver(buyReceiver);
        queryManager.destroy();
        handler.removeCallbacksAndMessages(null);
        deviceController.unregisterControllerListener(deviceListener);
        super.onDestroyView();
    }

    public void updateConnectState() {
        if (deviceController.isDeviceConnected()) { // 已连接设备

            loadSupportState();

        } else { // 未与设备连接，显示“推送”按钮
            showPush3Layout();
        }
    }

    private void loadSupportState() {
        final Device device = deviceController.getCurrentDevice();
        // A device is accepted only when present, SRTDEVersion.isNewVersion() holds and its type
        // is 1, 2, 3 or 4; anything else shows the no-support layout.
        if (device != null && SRTDEVersion.isNewVersion() &&
                ((SKYDeviceType.getDeviceType(device) == 3) ||
                (SKYDeviceType.getDeviceType(device) == 1) ||
                (SKYDeviceType.getDeviceType(device) == 2) ||
                (SKYDeviceType.getDeviceType(device) == 4))) {
            if (!TextUtils.isEmpty(deviceMac) && !"null".equals(deviceMac) && !TextUtils.isEmpty(deviceIp)) { // 查询到MAC地址
                // Type 3 is passed as forceSupported, so its task returns true without the network
                // query.
                new IsSupportUpTask(SKYDeviceType.getDeviceType(device) == 3).execute();
            } else { // 未查询到MAC地址
                // The loading indicator is shown only while attached; the callback hides it and
                // stores the returned mac and ip before starting the support check.
                if (!isDetached())
                    loadingWidget.showLoading(loadingTypeQuery);
                queryManager.queryInfo(new QueryManger.QueryCallBack() {

                    @Override
                    public void onInfoResult(String mac, String ip) {
                        loadingWidget.hideLoading(loadingTypeQuery);
                        deviceMac = mac;
                        deviceIp = ip;
                        new IsSupportUpTask(SKYDeviceType.getDeviceType(device) == 3).execute();
                    }
                });
            }
        } else {
            showNoSupport();
        }
    }

    /**
     * Each show method hides the other four banner layouts so that one stays visible; this push
     * layout is also the fallback when no device is connected or no usable order exists.
     */
    private void showPush3Layout() {
        notBoughtLayout.setVisibility(View.GONE);
        noSupportLayout.setVisibility(View.GONE);
        boughtLayout.setVisibility(View.GONE);
        push3Layout.setVisibility(View.VISIBLE);
        lowDeviceLayout.setVisibility(View.GONE);
    }

    /**
     * Hides four layouts but leaves notBoughtLayout alone until the privilege level is known: the
     * live screen sets level 0 at once, any other host is polled on a thread.
     */
    private void checkPrivilege() {
        noSupportLayout.setVisibility(View.GONE);
        boughtLayout.setVisibility(View.GONE);
        push3Layout.setVisibility(View.GONE);
        lowDeviceLayout.setVisibility(View.GONE);
        if (getActivity() instanceof VooleLiveDetailActivity) {
            push1Button.setVisibility(View.GONE);
            openButton.setImageResource(R.drawable.btn_voole_open_st);
            privilegeLevel = 0;
            notBoughtLayout.setVisibility(View.VISIBLE);
            new getIsZkTask().execute();
        } else {
            new CheckPrivierThread().start();
        }
    }

    private void showNoSupport() {
        notBoughtLayout.setVisibility(View.GONE);
        noSupportLayout.setVisibility(View.VISIBLE);
        boughtLayout.setVisibility(View.GONE);
        push3Layout.setVisibility(View.GONE);
        lowDeviceLayout.setVisibility(View.GONE);
        new AdvImgTask().execute();
    }

    private void showDeadline(String stoptime) {
        notBoughtLayout.setVisibility(View.GONE);
        noSupportLayout.setVisibility(View.GONE);
        boughtLayout.setVisibility(View.VISIBLE);
        push3Layout.setVisibility(View.GONE);
        lowDeviceLayout.setVisibility(View.GONE);
        deadlineText.setText(stoptime);
    }

    private void showLowDevice() {
        notBoughtLayout.setVisibility(View.GONE);
        noSupportLayout.setVisibility(View.GONE);
        boughtLayout.setVisibility(View.GONE);
        push3Layout.setVisibility(View.GONE);
        lowDeviceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the open-button image from the discount flag and privilegeLevel: "true" with level 0
     * gives the plain sale image, "true" with another level the down image, and otherwise the
     * normal pair; a null result keeps the current image.
     */
    public class getIsZkTask extends AsyncTask<Void, Void, IsZKBean> {

        @Override
        protected IsZKBean doInBackground(Void... params) {
            return PayHttp.isZK(deviceMac, deviceIp);
        }

        @Override
        protected void onPostExecute(IsZKBean result) {
            super.onPostExecute(result);
            if (result != null) {
                if ("true".equals(result.getIszk())) {
                    if (privilegeLevel == 0) {
                        openButton.setImageResource(R.drawable.btn_voole_open_sale_st);
                    } else {
                        openButton.setImageResource(R.drawable.btn_open_down_st);
                    }
                } else {
                    if (privilegeLevel == 0) {
                        openButton.setImageResource(R.drawable.btn_voole_open_st);
                    } else {
                        openButton.setImageResource(R.drawable.voole_btn_open);
                    }
                }
            }
        }

    }

    public class IsSupportUpTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * When true, doInBackground returns true without querying the server.
         */
        private boolean forceSupported = false;

        public IsSupportUpTask(boolean forceSupported) {
            this.forceSupported = forceSupported;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isDetached())
                loadingWidget.showLoading(loadingTypeSupport);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (forceSupported) {
                return true;
            } else {
                VooleHttp.VooleInfo info = VooleHttp.getNoDefaultVooleGetInfo(deviceIp, deviceMac);
                if (info != null) {
                    String uid = info.getUid();
                    String oemid = info.getOemid();
                    // Support needs both uid and oemid to be non-empty; a non-null info missing
                    // either means unsupported.
                    if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(oemid)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // A null info result routes to the low-device layout. Views are touched only
                    // through lowDeviceHandler because this runs off the main thread. The null
                    // return keeps onPostExecute from replacing that layout.
                    lowDeviceHandler.sendEmptyMessage(0);
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isDetached())
                loadingWidget.hideLoading(loadingTypeSupport);
            // Three outcomes: true checks the order, false shows no-support, and null does nothing
            // here because lowDeviceHandler already switched the layout.
            if (result != null && result) {
                // With a usable MAC the order is fetched; otherwise startRenewWait shows the renew
                // loader and re-runs the whole state check after 10 seconds.
                if (!TextUtils.isEmpty(deviceMac) && !deviceMac.equals("null")) {
                    new GetIsBuyTask().execute();
                } else {
                    startRenewWait();
                }
            } else if (result != null) {
                showNoSupport();
            }
        }

    }

    private class GetIsBuyTask extends AsyncTask<Void, Void, UserVooleOrderBean> {

        @Override
        protected void onPreExecute() {
            if (!isDetached())
                loadingWidget.showLoading(loadingTypeBuy);
            super.onPreExecute();
        }

        @Override
        protected UserVooleOrderBean doInBackground(Void... params) {
            return PayHttp.GetUserVooleOrder(deviceMac, deviceIp);
        }

        @Override
        protected void onPostExecute(UserVooleOrderBean result) {
            super.onPostExecute(result);
            if (!isDetached())
                loadingWidget.hideLoading(loadingTypeBuy);
            // Makes the root view visible before any layout is chosen.
            rootView.setVisibility(View.VISIBLE);

            // A null order result falls back to the push layout.
            if (result == null) {
                showPush3Layout();
            } else {
                String stoptime = result.getStoptime();
                // For free content an empty or "0" stoptime means no active period, so the push
                // layout shows, and any other value is shown as the deadline. For paid content a
                // stopped service goes to the not-bought path, and otherwise stoptime is shown as
                // the deadline even when empty.
                if (isAllowedPlay()) {
                    if (TextUtils.isEmpty(stoptime) || stoptime.equals("0")) { // 不在消费期内
                        showPush3Layout();
                    } else {
                        showDeadline(stoptime);
                    }
                } else {
                    if (result.isService_stop()) {
                        checkPrivilege();
                        // Read later by pushMediaPlayback, not by checkPrivilege, so setting it
                        // after that call does not change the privilege check.
                        serviceStopped = true;
                    } else {
                        showDeadline(stoptime);
                    }
                }
            }
        }

    }

    private class AdvImgTask extends AsyncTask<Void, Void, List<AdvHttp.AdvBean>> {

        @Override
        protected List<AdvHttp.AdvBean> doInBackground(Void... params) {
            // Runs the banner ad request off the main thread; onPostExecute reads the first entry
            // only when the list is non-empty.
            return AdvHttp.getAdv("banner");
        }

        @Override
        protected void onPostExecute(List<AdvHttp.AdvBean> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                AdvHttp.AdvBean bean = result.get(0);
            }
        }

    }

    /**
     * Free means a zero price on the media screen or the isFree flag on the live screen; any other
     * host counts as not free.
     */
    public boolean isAllowedPlay() {
        Activity mediaDetailActivity = getActivity();
        if (mediaDetailActivity instanceof VooleMediaDetailActivity) {
            return ((VooleMediaDetailActivity) mediaDetailActivity).getPrice() == 0;
        } else if (mediaDetailActivity instanceof VooleLiveDetailActivity) {
            return ((VooleLiveDetailActivity) mediaDetailActivity).isFree;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The three push views share one handler; the open button and the renew view both lead to
        // startOpenService, each with its own tracking event.
        switch (v.getId()) {
            case R.id.ivLowDevice:
                checkUpgrade();
                break;
            case R.id.btnVooleOpen:
                startOpenService();
                ClickAgent.onOpenServiceClick();
                break;
            case R.id.btnVoolePush1:
            case R.id.btnVoolePush2:
            case R.id.btnVoolePush3:
                pushToDevice(v);
                break;
            case R.id.vVooleRenew: // 续费
                MobclickAgent.onEvent(getActivity(), "click_renew");
                startOpenService();
                break;
        }
    }

    private void checkUpgrade() {
        upgradeManager.checkUpgrade();
        ClickAgent.onUpgradeClick();
    }

    /**
     * Three gates run in order: login, then device connection, then device type. Each of the first
     * two starts a screen for a result and returns, and onActivityResult either repeats this
     * method or refreshes the state.
     */
    private void startOpenService() {
        SkyUserDomain domain = SkyUserDomain.getInstance(getActivity());
        if (TextUtils.isEmpty(domain.openId)) {
            Intent intent = new Intent(getActivity(), UserLogin.class);
            intent.putExtra("ISSHOWTOAST", true);
            startActivityForResult(intent, requestLogin);
            getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
            return;
        }
        if (!deviceController.isDeviceConnected()) {
            Intent intent = new Intent(getActivity(), ConnectActivity.class);
            startActivityForResult(intent, requestConnect);
            getActivity().overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
            return;
        }
        Device device = deviceController.getCurrentDevice();
        if (device != null) {
            // Type 0 shows an unsupported toast, types 1 to 4 open the service screen, and any
            // other type does nothing.
            switch (SKYDeviceType.getDeviceType(device)) {
                case 0:
                    ToastUtil.show(getActivity(), "该连接设备不支持优朋服务！");
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    // The phone number is sent as the contact, falling back to the email when the
                    // phone number is empty.
                    String phoneno = domain.phoneNo;
                    if (TextUtils.isEmpty(phoneno)) {
                        phoneno = domain.email;
                    }
                    OpenServiceActivity.startForResult(this, deviceMac, deviceIp, deviceController.getDeviceName(), phoneno, requestOpenService);
                    break;
            }
        }
    }

    /**
     * Marks a renew wait as pending and starts the 10 second timeout that retries the state check.
     */
    public void startRenewWait() {
        renewPending = true;
        startRenewTimeout();
    }

    public void startRenewTimeout() {
        renewLoadingWidget.show();
        // Posted 10 * 1000 ms ahead; the runnable acts only if renewPending is still true at that
        // time.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (renewPending) {
                    onRenewTimeout();
                }
            }
        }, 10 * 1000);
    }

    /**
     * Hides the renew loader and runs the full connect and support check again.
     */
    public void onRenewTimeout() {
        renewLoadingWidget.hide();
        updateConnectState();
    }

    /** 推送 **/
    private void pushToDevice(View view) {
        // Stored before the connection check so onActivityResult can replay this push with the
        // same view.
        pendingView = view;
        if (!deviceController.isDeviceConnected()) {
            Intent intent = new Intent(getActivity(), ConnectActivity.class);
            startActivityForResult(intent, requestPush);
            getActivity().overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
            return;
        }
        Device device = deviceController.getCurrentDevice();
        if (device != null) {
            // Types 1 to 3 push a built playback URL for media, while type 4 pushes the segment's
            // raw source URL; both push the stream URL for live screens, and other types get a
            // toast.
            switch (SKYDeviceType.getDeviceType(device)) {
                case 1:
                case 2:
                case 3:
                    Activity activity = getActivity();
                    if (activity instanceof VooleMediaDetailActivity) {
                        pushMediaPlayback((VooleMediaDetailActivity) activity);
                    } else if (activity instanceof VooleLiveDetailActivity) {
                        pushLive((VooleLiveDetailActivity) activity);
                    }
                    break;
                case 4:
                    activity = getActivity();
                    if (activity instanceof VooleMediaDetailActivity) {
                        pushMediaUrl((VooleMediaDetailActivity) activity);
                    } else if (activity instanceof VooleLiveDetailActivity) {
                        pushLive((VooleLiveDetailActivity) activity);
                    }
                    break;
                default:
                    ToastUtil.show(getActivity(), "该连接设备不支持推送！");
                    break;
            }
        }
        // The listener still runs when no push was sent, for example when the current device is
        // null or unsupported.
        if (pushListener != null) {
            if (view == push3Container)
                pushListener.onPushClick(view, true);
            else
                pushListener.onPushClick(view, false);
        }
    }

    private void pushMediaUrl(VooleMediaDetailActivity activity) {
        Segment segment = activity.getSelectedSegment();
        String url = null;
        try {
            // Any failure here leaves url null. The check below stops when either segment or
            // url is null.
            url = segment.getSources().get(0).getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (segment == null || url == null) {
            ToastUtil.show(getActivity(), "推送失败");
            return;
        }
        SkyUserDomain user = SkyUserDomain.getInstance(getActivity());
        DebugLog.debug("voole push url:" + url);
        // Logged-in users send their openId and others an empty string; this path passes "1" where
        // the playback path passes "".
        if (user.getIsLogin()) {
            mediaManager.pushVoole(SKYMediaManager.MEDIA_TYPE.MEDIA_TYPE_VIDEO, user.openId, url, "null", activity.getMediaTitle(), activity.getMediaId(),
                    "1", 0, "voole", segment.getCollection());
        } else {
            mediaManager.pushVoole(SKYMediaManager.MEDIA_TYPE.MEDIA_TYPE_VIDEO, "", url, "null", activity.getMediaTitle(), activity.getMediaId(), "1", 0,
                    "voole", segment.getCollection());
        }
        ToastUtil.showPushToast(getActivity());
    }

    public void pushMediaPlayback(VooleMediaDetailActivity activity) {
        Segment segment = activity.getSelectedSegment();
        if (segment == null) {
            ToastUtil.show(getActivity(), "推送失败");
            return;
        } else {
            String preview = "";
            // The preview value is taken from the first source URL of the segment only when the
            // service has stopped.
            if (serviceStopped) {
                preview = VooleDetailUtil.extractPreviewValue(segment.getSources().get(0).getUrl());
            }
            // The cost field is 0 for a zero price and 1 otherwise. For example, mediaId "123",
            // price 5, collection "2", categoryId "cat" and no stop give
            // type=video&skyrsid=123&cost=1&index=2&mtype=cat.
            String pushUrl = buildPushUrl(activity.getMediaId(), "video", activity.getPrice() == 0 ? 0 : 1, segment.getCollection(),
                    activity.categoryId, preview, serviceStopped);
            SkyUserDomain user = SkyUserDomain.getInstance(getActivity());
            DebugLog.debug("voole push url:" + pushUrl);
            if (user.getIsLogin()) {
                mediaManager.pushVoole(SKYMediaManager.MEDIA_TYPE.MEDIA_TYPE_VIDEO, user.openId, pushUrl, "null", activity.getMediaTitle(),
                        activity.getMediaId(), "", 0, "voole", segment.getCollection());
            } else {
                mediaManager.pushVoole(SKYMediaManager.MEDIA_TYPE.MEDIA_TYPE_VIDEO, "", pushUrl, "null", activity.getMediaTitle(), activity.getMediaId(), "",
                        0, "voole", segment.getCollection());
            }
            ToastUtil.showPushToast(getActivity());
            if (serviceStopped) {
                ClickAgent.onPreviewPush(activity.getMediaTitle());
            } else {
                ClickAgent.onMediaPush(activity.getMediaTitle());
            }
            // After the push, submits a push log and saves the push URL into the play history with
            // "0".
            LogSubmitUtil.submitResPush(deviceController.getDeviceType(), activity.getCategoryName(), "点播", "", activity.getMediaTitle(), "");
            VooleDetailUtil.saveHistory(getActivity(), pushUrl, activity.getMediaTitle(), "0");
        }
    }

    /**
     * String.format inserts each value as given; isStop adds a preview parameter between index and
     * mtype, and otherwise preview is ignored.
     */
    private String buildPushUrl(String mediaId, String type, int isfree, String collection, String catagory, String preview, boolean isStop) {
        String pushUrl;
        if (isStop) {
            pushUrl = String.format("http://tv.example/?type=%s&skyrsid=%s&cost=%s&index=%s&preview=%s&mtype=%s", type, mediaId, isfree, collection,
                    preview, catagory);
        } else {
            pushUrl = String.format("http://tv.example/?type=%s&skyrsid=%s&cost=%s&index=%s&mtype=%s", type, mediaId, isfree, collection, catagory);
        }
        return pushUrl;
    }

    public void pushLive(VooleLiveDetailActivity activity) {
        // The live URL fills both URL arguments, the collection is "0" and no user openId is sent.
        mediaManager.pushVoole(SKYMediaManager.MEDIA_TYPE.MEDIA_TYPE_LIVE, "", activity.url, activity.url, activity.programName, activity.programId, "", 0, "voole",
                "0");
        ToastUtil.showPushToast(getActivity());
        ClickAgent.onLivePush(activity.programName);
    }

    /**
     * SKY_INFO_GET_ABOUT is registered, but onReceive acts only on the buy-success and update-data
     * actions; the receiver is unregistered in onDestroyView.
     */
    private void registerBuyReceiver() {
        IntentFilter filter = new IntentFilter("voole_buy_success");
        filter.addAction("SKY_INFO_GET_ABOUT");
        filter.addAction("FLAGMENT_UPDATE_DATA");
        filter.addAction("voole_buy_success");
        getActivity().registerReceiver(buyReceiver, filter);
    }

    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both handled actions re-run the full banner check from the connection state down.
            if ("voole_buy_success".equals(intent.getAction())) {
                updateConnectState();
            } else if ("FLAGMENT_UPDATE_DATA".equals(intent.getAction())) {
                updateConnectState();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "call onActivityResult requestCode=" + requestCode + ";resultCode=" + resultCode);
        // Only RESULT_OK resumes an action; a cancelled login, connect, push or open-service
        // screen leaves the banner as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestConnect) {
                updateConnectState();
            } else if (requestCode == requestPush) {
                pushToDevice(pendingView);
            } else if (requestCode == requestLogin) {
                startOpenService();
            } else if (requestCode == requestOpenService) {
                updateConnectState();
            }
        }
    }

    /**
     * Polls every 100 ms for the host activity's previewValue, for about 10 seconds: elapsedTime
     * passes 10000 on the 101st check, after 100 sleeps, and the loop then stops without posting.
     */
    private class CheckPrivierThread extends Thread {

        private int elapsedTime;

        @Override
        public void run() {
            while (true) {
                // checkPrivilege starts this thread only when the host is not
                // VooleLiveDetailActivity, and the host is read through this cast on each pass.
                VooleMediaDetailActivity activity = (VooleMediaDetailActivity)getActivity();
                if (activity != null && activity.previewValue != null) {
                    // privilegeLevel is written on this background thread, and the views are then
                    // updated on the handler's thread through the posted message.
                    privilegeLevel = activity.previewValue;
                    if (visibilityHandler != null)
                        visibilityHandler.sendEmptyMessage(0);
                    break;
                }
                elapsedTime += 100;
                if (elapsedTime > 10 * 1000) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Runs on the looper of the thread that created the fragment; it applies privilegeLevel to the
     * push and open buttons, shows the not-bought layout, then starts the discount check.
     */
    private Handler visibilityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (privilegeLevel == 0) { // 无权限状态
                push1Button.setVisibility(View.GONE);
                openButton.setImageResource(R.drawable.btn_voole_open_st);
            } else {
                push1Button.setVisibility(View.VISIBLE);
                openButton.setImageResource(R.drawable.voole_btn_open);
            }
            notBoughtLayout.setVisibility(View.VISIBLE);
            new getIsZkTask().execute();
        }

    };

    /**
     * Lets IsSupportUpTask switch to the low-device layout from its background thread.
     */
    private Handler lowDeviceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            showLowDevice();
        }

    };

}
