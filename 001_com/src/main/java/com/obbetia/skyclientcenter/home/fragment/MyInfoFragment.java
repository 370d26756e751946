/*
 * Builds the "my info" home tab, which shows the user's avatar, social and content counts, the
 * latest history entry, the connected device and router, and sends taps to login, list,
 * collection, history, device and settings screens. onCreateView binds the views, attaches a
 * router listener to the shared device controller, registers two broadcast receivers and runs a
 * first refresh; onResume, onHiddenChanged and setUserVisibleHint repeat most of those refreshes
 * when the tab is shown again. The main-page request is sent through a TVPHttp instance that calls
 * back into this fragment, and parseMyMainPage stores the server counts in int fields. Local draft
 * and collection counts are added to those fields to form the totals on screen. onDestroy releases
 * the HTTP client, the router listener and both receivers.
 */
package com.obbetia.skyclientcenter.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.deservice.SRTDEServiceClient;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.MessActivity;
import com.obbetia.skyclientcenter.adv.AdvLoader;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.collect.CollectFragment;
import com.obbetia.skyclientcenter.collect.WebCollectUtil;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.history.HistoryFragment;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.local.fragment.LocalResourceFragment;
import com.obbetia.skyclientcenter.local.fragment.MyDeviceFragment;
import com.obbetia.skyclientcenter.router.BrowserFilesTabMainActivity;
import com.obbetia.skyclientcenter.settings.mobile.Setting;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.videolist.CreateListActivity;
import com.obbetia.torberel.tools.http.DraftTool;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.SkyBroadcast;
import com.obbetia.webSDK.webservice.RestClient;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a tab through IClickTab, whose two scroll hooks are empty here, and as the response
 * handler for its own TVPHttp requests.
 */
public class MyInfoFragment extends Fragment implements IClickTab, TVPHttpResponseHandler {

    /**
     * Taken from the inflated root view in onCreateView; the helpers, receivers and tasks all read
     * it, so they depend on onCreateView having run first.
     */
    private Context context;

    /**
     * Created in onCreateView with this fragment as the handler, so responses arrive in
     * onTVPHttpResponse or onTVPHttpError; onDestroy destroys it.
     */
    private TVPHttp http;
    private SkyUserDomain userDomain;

    private TextView noLoginText;
    private ImageView userIconView;
    private LinearLayout loggedInLayout;
    private TextView userNameText;
    private RelativeLayout attentionLayout;
    private RelativeLayout fansLayout;
    private TextView attentionCountText;
    private TextView fansCountText;
    private View createVideoListView;
    private TextView moviesCountText;
    private TextView newsCountText;
    private TextView collectionCountText;
    private TextView historyCountText;
    private TextView historyContentText;
    private TextView deviceNameText;
    private View routerLayout;
    private TextView routerNameText;
    private RelativeLayout appLayout;
    private RelativeLayout adLayout;

    private SKYDeviceController deviceController;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * The server values (attention, fans, movieList, favorite, msg) come from the last main-page
     * response, while draftCount and collectCount are read locally; the screen shows sums, e.g. 2
     * drafts plus 3 server lists shows 5 in the movies count.
     */
    private int attentionCount;
    private int fansCount;
    private int movieListCount;
    private int draftCount;
    private int collectCount;
    private int favoriteCount;
    private int msgCount;
    private String avatarUrl;
    private ImageView leftIndexIcon;
    private ImageView leftAdvImage;

    View rootView;

    /**
     * The state values are compile-time constants, which lets handleUserClick use them as switch
     * case labels; loginState starts as loading until updateLoginState assigns a final value.
     */
    private final int stateLoggedIn = 0;
    private final int stateLoggedOut = 1;
    private final int stateLoading = 2;
    /**
     * onActivityResult checks this code together with an "action" extra of "create" before
     * replaying the create-list click after login.
     */
    private final int requestCodeLogin = 101;
    private int loginState = stateLoading;

    /**
     * Router listener callbacks post through this handler, so the view changes in updateRouterName
     * and hideRouter run on the thread whose looper it was created on.
     */
    Handler handler = new Handler();

    /**
     * 单击事件监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by the clicked view's id, and most branches also log a page-item click
            // for analytics. The attention and fans branches read userDomain.user_id without
            // checking login first.
            switch (v.getId()) {

                case R.id.user_login:
                    handleUserClick();
                    ClickAgent.clickUserIcon(MyInfoFragment.this.context);
                    ClickAgent.clickPageItemMyinfo("\u767b\u5f55");
                    ClickAgent.onEvent(UMEventId.event_user_center_click);
                    break;

                case R.id.my_rela_attention:
                    // Passes the current user's id as both ids, with mode argument 1; the fans
                    // branch below passes 2.
                    PersonalMainPageActivity.start(context, userDomain.user_id + "",
                            userDomain.user_id + "", 1);
                    ClickAgent.clickPageItemMyinfo("\u5173\u6ce8");
                    break;

                case R.id.my_rela_fans:
                    PersonalMainPageActivity.start(context, userDomain.user_id + "",
                            userDomain.user_id + "", 2);
                    ClickAgent.clickPageItemMyinfo("\u7c89\u4e1d");
                    break;

                case R.id.user_movies: {
                    // The login screen is started from the host activity here, with no "action"
                    // extra, so the create-list replay in this fragment's onActivityResult does
                    // not apply to this path.
                    if (!userDomain.getIsLogin()) {
                        Intent mIntent = new Intent(context, UserLogin.class);
                        ((Activity) context).startActivityForResult(mIntent, requestCodeLogin);
                        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                    } else {
                        MyVideoListFragment fragment = new MyVideoListFragment();
                        // The fragment is placed into R.id.fragmentContent through the activity's
                        // framework fragment manager, the same way every other sub-page in this
                        // listener is opened.
                        fragment.enter(getActivity().getFragmentManager(), R.id.fragmentContent);
                        ClickAgent.clickPageItemMyinfo("\u6211\u7684\u5f71\u5355");
                    }
                    break;
                }

                case R.id.user_collection: {
                    CollectFragment fragment = new CollectFragment();
                    fragment.enter(getActivity().getFragmentManager(), R.id.fragmentContent);
                    ClickAgent.clickPageItemMyinfo("\u6536\u85cf");
                    break;
                }

                case R.id.user_news:
                    Intent intent = new Intent(context, MessActivity.class);
                    startActivity(intent);
                    ClickAgent.clickPageItemMyinfo("\u6d88\u606f");
                    ClickAgent.onEvent(UMEventId.click_my_message);
                    break;
                case R.id.vCreateVideoList:
                    if (!userDomain.getIsLogin()) {
                        // The "create" extra marks this login so that onActivityResult can click
                        // this view again when the result data carries the same extra, which then
                        // re-runs this branch.
                        Intent mIntent = new Intent(context, UserLogin.class);
                        mIntent.putExtra("action", "create");
                        startActivityForResult(mIntent, requestCodeLogin);
                        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                    } else {
                        CreateListActivity.startCreate(context);
                        ClickAgent.clickPageItemMyinfo("\u521b\u5efa\u5f71\u5355");
                        ClickAgent.onEvent(UMEventId.click_create_videolist);
                    }
                    break;

                case R.id.user_local_resource:
                    LocalResourceFragment lrf = new LocalResourceFragment();
                    lrf.enter(getActivity().getFragmentManager(), R.id.fragmentContent);
                    ClickAgent.clickPageItemMyinfo("\u672c\u5730\u8d44\u6e90");
                    break;

                case R.id.user_history:
                    HistoryFragment hf = new HistoryFragment();
                    hf.enter(getActivity().getFragmentManager(), R.id.fragmentContent);
                    ClickAgent.clickPageItemMyinfo("\u5386\u53f2");
                    ClickAgent.onEvent(UMEventId.event_history_click);
                    break;
                case R.id.tv_app:
                    AppFragment af = new AppFragment();
                    af.enter(getActivity().getFragmentManager(), R.id.fragmentContent);
                    ClickAgent.clickPageItemMyinfo("\u7535\u89c6\u5e94\u7528");
                    break;

                case R.id.my_device: {
                    // updateDeviceName writes the controller's device name only while a device is
                    // connected and writes a fixed label otherwise, so a matching label opens
                    // MyDeviceFragment and any other label opens ConnectActivity.
                    if (deviceNameText.getText().equals(deviceController.getDeviceName())) {
                        MyDeviceFragment md = new MyDeviceFragment();
                        md.enter(getActivity().getFragmentManager(), R.id.fragmentContent);
                    } else {
                        Intent i = new Intent(context, ConnectActivity.class);
                        startActivity(i);
                    }

                    ClickAgent.clickPageItemMyinfo("\u6211\u7684\u8bbe\u5907");
                    break;
                }

                case R.id.device_setting:
                    Intent si = new Intent(context, Setting.class);
                    startActivity(si);
                    ClickAgent.clickPageItemMyinfo("\u8bbe\u7f6e");
                    break;
                case R.id.layout_router:
                    // The file browser opens only when the controller exists and reports the
                    // router check as true; otherwise a toast asks the user to connect the router.
                    if (deviceController != null && deviceController.isCoocaaRouter()) {
                        startActivity(new Intent(context, BrowserFilesTabMainActivity.class));
                    } else {
                        ToastUtil.showToast(context, "请确认连接上了酷开路由器！");
                    }
                    ClickAgent.clickPageItemMyinfo("我的路由");
                    break;
            }
        }

    };

    /**
     * Handles the actions added to updateFilter in registerReceivers; login, nickname and photo
     * changes all redraw the header through updateLoginState.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CLICK_UPDATE_ITEM")) {
                updateLeftIndex();
            } else if (intent.getAction().equals("com.obbetia.login_success") ||
                    intent.getAction().equals("com.obbetia.modify_nickname") ||
                    intent.getAction().equals("com.obbetia.modify_photo")) {
                updateLoginState();
            } else if (intent.getAction().equals("com.obbetia.logout_success")) {
                updateLoginState();
                // After logout the local collection task also runs again, so the collection total
                // is redrawn from the current local list plus the stored favoriteCount.
                loadCollectCount();
            } else if (intent.getAction().equals("GOT_APP_VERSION")) {
                updateAppLayout();
            }
        }
    };

    /**
     * Connect, disconnect and app-version events refresh both the app entry and the device label,
     * while the two bottom-ad actions only show or hide adLayout.
     */
    private BroadcastReceiver skyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SkyBroadcast.SkyAction.DEVICE_CONNECTED.toString()) || intent
                    .getAction().equals
                            (SkyBroadcast.SkyAction.DEVICE_DISCONNECTED.toString()) || intent.getAction()
                    .equals(SkyBroadcast.SkyAction
                            .GOT_APP_VERSION.toString())) {
                updateAppLayout();
                updateDeviceName();
            } else if (intent.getAction().equals(SkyBroadcast.SkyAction.BOTTOM_AD_GONE.toString())) {
                adLayout.setVisibility(View.GONE);
            } else if (intent.getAction().equals(SkyBroadcast.SkyAction.BOTTOM_AD_VISIABLE.toString())) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Each router callback is posted through the handler, not handled directly, and nothing is
     * posted if the handler is null.
     */
    private SRTDEServiceClient.CoocaaRouterListener routerListener = new SRTDEServiceClient
            .CoocaaRouterListener() {
        @Override
        public void onRouterFound(final String routerName) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateRouterName(routerName);
                    }
                });
            }
        }

        @Override
        public void onRouterLost() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideRouter();
                    }
                });
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated, and none of the setup below runs.
        if (null == container) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_home_myinfo, container, false);
        context = rootView.getContext();
        http = TVPHttp.create(this);
        userDomain = SkyUserDomain.getInstance(context);

        // The order matters: views must be bound before the update calls write to them, and the
        // device controller must exist before updateDeviceName reads it.
        findViews();
        initDeviceController();
        registerReceivers();

        updateLoginState();
        updateLeftIndex();
        updateDeviceName();
        loadCollectCount();
        loadLastHistory();

        initImageLoader();
        return rootView;
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, EXIF orientation is applied, and RGB_565
        // bitmaps use 2 bytes per pixel instead of the 4 used by ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config
                .RGB_565).build();

    }

    private void updateLeftIndex() {
        // The KEY_LEFT_SET preference flag alone decides whether the left index marker is shown.
        if (PreferencesUtil.getInstance(context).getBoolean("KEY_LEFT_SET")) {
            leftIndexIcon.setVisibility(View.VISIBLE);
        } else {
            leftIndexIcon.setVisibility(View.GONE);
        }
    }

    private void requestMyMainPage() {
        // otherUserId is fixed at "0" and loginUserId is the current user id turned into a string;
        // the answer is handled by onTVPHttpResponse.
        TVPHttpParams params = new TVPHttpParams(
                new BasicNameValuePair("otherUserId", "0"),
                new BasicNameValuePair("loginUserId", userDomain.user_id + ""));
        http.sendWithParams(TVPUrls.MY_MAIN_PAGE, params);
    }

    @Override
    public void onResume() {
        //已经成为Active状态
        super.onResume();
        // Each resume re-sends the main-page request and re-reads drafts, device, history,
        // collections and app support, so the counts on screen follow changes made on other
        // screens.
        requestMyMainPage();
        updateMoviesCount();
        updateDeviceName();
        loadLastHistory();
        loadCollectCount();
        updateAppLayout();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to shown triggers a refresh; unlike onResume, the device label is
        // not refreshed here.
        if (!hidden) {
            updateAppLayout();
            requestMyMainPage();
            updateMoviesCount();
            loadLastHistory();
            loadCollectCount();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            requestMyMainPage();
            loadLastHistory();
            loadCollectCount();
            updateAppLayout();
            // Shows the router row with its mapped name when the router check passes, and hides it
            // otherwise.
            if (deviceController.isCoocaaRouter()) {
                updateRouterName(deviceController.getRouterName());
            } else {
                hideRouter();
            }
        }
    }

    private void updateMoviesCount() {
        // Drafts are counted only for a logged-in user; logged out, the movies total is just
        // movieListCount from the last response.
        if (userDomain.getIsLogin()) {
            draftCount = DraftTool.getInstance(context).queryDrafts(context, userDomain.user_id).size();
        } else {
            draftCount = 0;
        }
        moviesCountText.setText((draftCount + movieListCount ) +
                "");
    }

    /**
     * 注册广播接收，包括退出登录、修改用户名、设备连接等
     */
    private void registerReceivers() {
        // Registers skyReceiver for the five device and ad actions; the matching
        // SkyBroadcast.unregister call is in onDestroy.
        SkyBroadcast.register(context, skyReceiver, SkyBroadcast.SkyAction.DEVICE_CONNECTED, SkyBroadcast.SkyAction
                .DEVICE_DISCONNECTED, SkyBroadcast.SkyAction.BOTTOM_AD_GONE, SkyBroadcast.SkyAction.BOTTOM_AD_VISIABLE,
                SkyBroadcast.SkyAction.GOT_APP_VERSION);

        // Collects the plain action strings that updateReceiver handles; registering the receiver
        // needs the context set in onCreateView.
        IntentFilter updateFilter = new IntentFilter("CLICK_UPDATE_ITEM");
        updateFilter.addAction("com.obbetia.login_success");
        updateFilter.addAction("com.obbetia.logout_success");
        updateFilter.addAction("com.obbetia.modify_nickname");
        updateFilter.addAction("com.obbetia.modify_photo");
        updateFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); //网络变化
        updateFilter.addAction("dongle_wifi_connected"); //wifi 连接上
        updateFilter.addAction("GOT_APP_VERSION");
        context.registerReceiver(updateReceiver, updateFilter);
    }

    private void initDeviceController() {
        // The controller is a shared instance, so this fragment installs its own router listener
        // here and clears it in onDestroy.
        deviceController = SKYDeviceController.sharedDevicesController();
        deviceController.setCoocaaRouterListener(routerListener);
    }

    private void updateRouterName(String routerName) {
        if (routerLayout != null) {
            routerLayout.setVisibility(View.VISIBLE);
        }
        if (routerNameText != null) {
            // Calling equals on the literals keeps a null routerName from throwing; a null or
            // unknown name gets the generic label.
            if ("ObbetiaRouter".equals(routerName)) {
                routerNameText.setText("创维路由器");
            } else if ("CoocaaRouter".equals(routerName)) {
                routerNameText.setText("酷开路由器");
            } else {
                routerNameText.setText("路由器");
            }
        }
    }

    private void hideRouter() {
        if (routerLayout != null) {
            routerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定视图控件与监听
     */
    private void findViews() {
        // Each clickable row uses the shared clickListener, so a new row needs both a listener
        // here and a case for its id in that switch.
        noLoginText = (TextView) rootView.findViewById(R.id.no_login);

        userIconView = (ImageView) rootView.findViewById(R.id.user_icon);
        rootView.findViewById(R.id.user_login).setOnClickListener(clickListener);

        loggedInLayout = (LinearLayout) rootView.findViewById(R.id.after_login);
        userNameText = (TextView) rootView.findViewById(R.id.user_name);

        attentionLayout = (RelativeLayout) rootView.findViewById(R.id.my_rela_attention);
        attentionLayout.setOnClickListener(clickListener);
        fansLayout = (RelativeLayout) rootView.findViewById(R.id.my_rela_fans);
        fansLayout.setOnClickListener(clickListener);

        attentionCountText = (TextView) rootView.findViewById(R.id.my_attention_count);
        fansCountText = (TextView) rootView.findViewById(R.id.my_fans_count);

        createVideoListView = rootView.findViewById(R.id.vCreateVideoList);
        createVideoListView.setOnClickListener(clickListener);

        moviesCountText = (TextView) rootView.findViewById(R.id.my_movies_count);
        newsCountText = (TextView) rootView.findViewById(R.id.my_news_count);

        rootView.findViewById(R.id.user_movies).setOnClickListener(clickListener);
        rootView.findViewById(R.id.user_collection).setOnClickListener(clickListener);
        rootView.findViewById(R.id.user_news).setOnClickListener(clickListener);
        rootView.findViewById(R.id.user_history).setOnClickListener(clickListener);
        rootView.findViewById(R.id.user_local_resource).setOnClickListener(clickListener);
        rootView.findViewById(R.id.device_setting).setOnClickListener(clickListener);

        collectionCountText = (TextView) rootView.findViewById(R.id.my_collection_count);
        historyCountText = (TextView) rootView.findViewById(R.id.tv_history_count);
        historyContentText = (TextView) rootView.findViewById(R.id.tv_history_content);

        rootView.findViewById(R.id.my_device).setOnClickListener(clickListener);
        deviceNameText = (TextView) rootView.findViewById(R.id.tx_my_device);
        routerLayout = rootView.findViewById(R.id.layout_router);
        routerLayout.setOnClickListener(clickListener);
        routerNameText = (TextView) rootView.findViewById(R.id.tvRouterName);
        appLayout = (RelativeLayout) rootView.findViewById(R.id.tv_app);
        appLayout.setOnClickListener(clickListener);

        leftIndexIcon = (ImageView) rootView.findViewById(R.id.left_index);
        adLayout = (RelativeLayout) rootView.findViewById(R.id.layoutAd);
        leftAdvImage = (ImageView) rootView.findViewById(R.id.left_adv);
        // Sizes the side advertisement view through ViewUtil before AdvLoader loads the "side"
        // slot into it.
        ViewUtil.applyRatio(leftAdvImage, 0.4f);
        AdvLoader.getInstance().loadAdv(context, leftAdvImage, "side");

    }

    @Override
    public void onDestroy() {
        // The HTTP client is destroyed before super.onDestroy; the listener is cleared and both
        // receivers are unregistered after it.
        if (null != http) {
            http.destroy();
        }
        super.onDestroy();
        if (deviceController != null) {
            // Clearing the listener stops the shared controller from calling back into this
            // fragment after it is destroyed.
            deviceController.setCoocaaRouterListener(null);
        }
        SkyBroadcast.unregister(context, skyReceiver);
        context.unregisterReceiver(updateReceiver);
    }

    @Override
    public void scrollToTop() {
    }

    @Override
    public void refreshIfAtTop() {
    }

    @Override
    public void onTVPHttpResponse(TVPUrls url, String result, Object tag) {
        // Only MY_MAIN_PAGE responses are parsed; any other URL is ignored.
        if (url.equals(TVPUrls.MY_MAIN_PAGE)) {
            parseMyMainPage(result);
        }
    }

    @Override
    public void onTVPHttpError(TVPUrls url, String result, final String error) {
        // The three server counts reset here are not written to the views at this point; they take
        // effect the next time updateMoviesCount or the collection task redraws the totals.
        Toast.makeText(context, "请求失败！", Toast.LENGTH_SHORT).show();
        userIconView.setImageResource(R.drawable.head_default);
        favoriteCount = 0;

        msgCount = 0;

        movieListCount = 0;

    }

    /**
     * Expects a "data" object with the keys attentionCount, fansCount, yingdanCount,
     * favoriteCount, msgCount and picUrl; a missing key or a data value that is not an object
     * throws JSONException, which the catch below handles.
     */
    private void parseMyMainPage(String result) {
        try {
            JSONObject j = new JSONObject(result);
            j = j.getJSONObject("data");
            if (!j.equals("") || !j.equals(null)) {
                attentionCount = j.getInt("attentionCount");
                fansCount = j.getInt("fansCount");

                movieListCount = j.getInt("yingdanCount");

                favoriteCount = j.getInt("favoriteCount");

                msgCount = j.getInt("msgCount");
                avatarUrl = j.getString("picUrl");
            }

            // Totals mix server and local values, e.g. 4 local collections plus a favoriteCount of
            // 6 shows 10.
            attentionCountText.setText("" + attentionCount);
            fansCountText.setText("" + fansCount);
            moviesCountText.setText("" + (draftCount + movieListCount));
            collectionCountText.setText("" + (collectCount + favoriteCount));
            newsCountText.setText("" + msgCount);

            // An empty picUrl shows the default avatar and returns before the image loader is
            // called.
            if (avatarUrl.equals("") || avatarUrl.equals(null)) {
                userIconView.setImageResource(R.drawable.head_default);
                return;
            }
            imageLoader.displayImage(avatarUrl, userIconView, imageOptions);

        } catch (JSONException e) {
            // On a parse failure the server counts fall back to zero, and the collection total
            // shows only the local count.
            moviesCountText.setText("0");
            collectionCountText.setText(collectCount + "");
            newsCountText.setText("0");
            favoriteCount = 0;
            msgCount = 0;
            movieListCount = 0;
        }

    }

    private void openPersonalPage() {
        // Uses the two-argument start with the current user's id as both ids, unlike the attention
        // and fans branches, which pass a mode argument.
        PersonalMainPageActivity.start(context, userDomain.user_id + "", userDomain.user_id +
                "");
    }

    private void updateDeviceName() {
        // The label text doubles as the connection test used by the my_device click.
        if (deviceController.isDeviceConnected()) {
            deviceNameText.setText(deviceController.getDeviceName());
        } else {
            deviceNameText.setText("我的设备");
        }
    }

    private void updateAppLayout() {
        // The app entry is shown only while a device is connected and AppManager reports app-store
        // version support; otherwise it is hidden.
        if (deviceController.isDeviceConnected()) {
            if (AppManager.getInstance().isAppStoreVersionSupport()) {
                appLayout.setVisibility(View.VISIBLE);
            } else {
                appLayout.setVisibility(View.GONE);
            }
        } else {
            appLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 处理用户图标点击，登录/获取信息
     */
    private void handleUserClick() {
        // Logged-in users open their personal page, logged-out users start the login screen from
        // this fragment with requestCodeLogin, and the loading state only shows a wait toast.
        switch (loginState) {
            case stateLoggedIn:
                // 进入个人信息页面
                openPersonalPage();
                ClickAgent.clickPageItemMyinfo("个人主页");
                break;
            case stateLoggedOut:
                startActivityForResult(new Intent(context, UserLogin.class), requestCodeLogin);
                break;
            case stateLoading:
                Toast.makeText(getActivity(), R.string.account_getting_tip, Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    /**
     * 更新登录状态的统一接口
     */
    private void updateLoginState() {
        // The state passes through loading but is set again to logged in or logged out before the
        // method returns.
        loginState = stateLoading;
        if (!userDomain.getIsLogin()) {
            loginState = stateLoggedOut;
            userNameText.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.GONE);
            noLoginText.setVisibility(View.VISIBLE);
            noLoginText.setText(R.string.no_account);
            userIconView.setImageResource(R.drawable.head_default);
        } else {
            loginState = stateLoggedIn;
            // The session is handed to RestClient only when it is non-empty.
            if (!TextUtils.isEmpty(userDomain.session)) {
                RestClient.setSession(userDomain.session);
            }

            noLoginText.setVisibility(View.GONE);

            userNameText.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.VISIBLE);
            userNameText.setText(userDomain.nickname);
            // Only the logged-in branch fetches counts and avatar; the logged-out branch shows the
            // default avatar and leaves the counts as they are.
            requestMyMainPage(); // 在此处更新 fans数等信息
        }
    }

    private void loadLastHistory() {
        // Each call creates a new task and a new cached thread pool to run it on.
        new UpdateLastHistoryTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void loadCollectCount() {
        new UpdateCollectCountTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Reads the newest history entry in the background, then writes its title, or an empty string,
     * on the UI thread.
     */
    private class UpdateLastHistoryTask extends
            AsyncTask<Void, Void, HistoryData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HistoryData doInBackground(Void... params) {
            return queryLastHistory(params);
        }

        @Override
        protected void onPostExecute(HistoryData result) {
            showLastHistory(result);
        }

        protected HistoryData queryLastHistory(Void... params) {
            // The newest entry of the history kept on the phone.
            List<HistoryData> last = HistoryUtil.queryHistory(context, 0, 1);
            // An empty query gives null, which showLastHistory turns into an empty history label.
            return last.isEmpty() ? null : last.get(0);
        }

        protected void showLastHistory(HistoryData history) {
            if (history != null) {
                String content = history.getTitle();
                historyContentText.setText(content);
            } else {
                historyContentText.setText("");
            }
            super.onPostExecute(history);
        }

    }

    /**
     * Counts local web collections in the background and adds favoriteCount from the last
     * main-page response, e.g. 3 local plus 5 favorites shows 8.
     */
    private class UpdateCollectCountTask extends
            AsyncTask<Void, Void, List<Web>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Web> doInBackground(Void... params) {
            return queryCollections(params);
        }

        @Override
        protected void onPostExecute(List<Web> result) {
            showCollectCount(result);
        }

        protected List<Web> queryCollections(Void... params) {
            return WebCollectUtil.getLocalCollects(context);
        }

        protected void showCollectCount(List<Web> webs) {
            // collectCount is stored in the field so that parseMyMainPage and its catch branch can
            // reuse it.
            collectCount = webs.size();
            collectionCountText.setText(collectCount + favoriteCount + "");
            super.onPostExecute(webs);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replays the create-list click only for this request code and only when the result data
        // carries action "create"; that branch checks the login state again before opening
        // CreateListActivity.
        if (requestCode == requestCodeLogin && data != null
                && "create".equals(data.getStringExtra("action"))) {
            createVideoListView.performClick();
        }
    }

}
