/*
 * Shows the home grid of resource categories, filled first from the JSON cached in
 * SharedPreferences and then from the HOME_RESOURCE_DATA request, with two Voole entries appended
 * after the server categories. Responses from tvpHttp arrive in onTVPHttpResponse, which caches
 * the raw text and passes it to handleResourceData, the one place that parses the JSON and updates
 * DSPDataCenter and the adapter. A 1000 ms handler loop and a connectivity broadcast receiver
 * request the data again while it is missing, coordinated through the flags loadedResourceData,
 * isDataRunnableRunning and bHasData. A router banner is shown or hidden from device-controller
 * callbacks, and grid taps open a screen chosen by the category's channel.
 */
package com.obbetia.skyclientcenter.home.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTDEServiceClient;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.MainActivity;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.base.app.DSPDataCenter;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.NoScrollGridview;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.home.SkyVODActivity;
import com.obbetia.skyclientcenter.home.ResourceAdapter;
import com.obbetia.skyclientcenter.home.bean.ResourceCategoryBean;
import com.obbetia.skyclientcenter.home.bean.ResourceCategoryList;
import com.obbetia.skyclientcenter.home.util.LocalResourceHelper;
import com.obbetia.skyclientcenter.router.BrowserFilesTabMainActivity;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.voole.VooleLiveActivity;
import com.obbetia.skyclientcenter.voole.VooleVODActivity;
import com.obbetia.skyclientcenter.voole.activity.OpenServiceActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own HTTP callback, since TVPHttp.create(this) routes HOME_RESOURCE_DATA
 * results and errors back into onTVPHttpResponse and onTVPHttpError; IClickTab supplies
 * scrollToTop and refreshIfAtTop.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ResourceFragment extends Fragment implements IClickTab, TVPHttpResponseHandler {

    private View mView;
    private Fragment mFragment = this;// 本身fragment

    /**
     * Both request codes lead back into openService from onActivityResult when the result is
     * RESULT_OK, so login and then device connection are checked again in turn.
     */
    private final int LOGIN_REQUESTCODE = 11; // 登陆界面请求码
    private final int CONNECT_REQUEST_OPENSERVICE = 12; // 连接页请求码

    private Context mContext;

    private PreferencesUtil mPreferencesUtil;

    private String lastUrl = "";

    private NoScrollGridview mGridView;
    private ResourceAdapter mResourceAdapter;

    private HistoryData mHistoryData = null;
    /**
     * Becomes true only when a response with result 1 and a non-empty category list has been
     * parsed; handleResourceData never sets it back to false, and loadSPData restores its previous
     * value after parsing the cache.
     */
    private boolean bHasData = false;
    private PullToRefreshScrollView mPullRefreshScrollView;

    private SKYDeviceController mDeviceController;
    private SKYMediaManager mMediaManager;

    private View vCoocaaRouter;
    private TextView tvRouterName;

    private PtrClassicFrameLayout mPtrFrame;
    private View refreshHeader;

    private TVPHttp tvpHttp;
    private SharedPreferences mSP;

    /**
     * The router tile opens the file browser only while the controller reports a Coocaa router; in
     * every other case, including a null controller, it shows a toast instead.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vSearch: {
                    Intent i = new Intent(mContext, NewSearchActivity.class);
                    startActivity(i);
                } break;
                case R.id.layout_router:
                    if (mDeviceController != null && mDeviceController.isCoocaaRouter()) {
                        Intent i = new Intent(mContext, BrowserFilesTabMainActivity.class);
                        startActivity(i);
                    }
                    else {
                        ToastUtil.showToast(mContext, "请确认连接上了酷开路由器！");
                    }
                    break;
            }
        }
    };

    /**
     * Only CONNECTIVITY_ACTION and dongle_wifi_connected lead to a new request, and only while
     * bHasData is false, so once real data has arrived, network changes no longer refetch.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    || "dongle_wifi_connected".equals(intent.getAction())) {
                if (!bHasData) {
                    requestData();
                }
            }
        }
    };

    public ResourceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            // Currently in a layout without a container, so no
            // reason to create our view.
            return null;
        }

        mView = inflater.inflate(R.layout.fragment_home_resource, container, false);

        mContext = mView.getContext();

        mPreferencesUtil = PreferencesUtil.getInstance(mContext);

        mDeviceController = SKYDeviceController.sharedDevicesController();
        mDeviceController.setCoocaaRouterListener(coocaaRouterListener);

        mMediaManager = mDeviceController.getMediaManager();
        tvpHttp = TVPHttp.create(this);

        // The same "SP" file holds the category cache under DATA_RESOURCE_TYPE_LIST, written in
        // onTVPHttpResponse and read in loadSPData.
        mSP = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);
        lastUrl = mSP.getString("last_url", "");

        // Four actions pass the filter, but onReceive acts on just two of them; the other two are
        // received and ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(StringUtils.webLastRecordAction);
        intentFilter.addAction("DEVICE_CONNECTED");
        intentFilter.addAction("dongle_wifi_connected");
        mContext.registerReceiver(mReceiver, intentFilter);

        // Order matters: initView creates mResourceAdapter, which loadSPData reads, and
        // requestData needs tvpHttp and mSP from above.
        initView();
        initLocalView();

        loadSPData();
        requestData();

        return mView;
    }

    /**
     * Shows the cached list at once so the grid is not blank while the request runs. bHasData is
     * saved and restored around the parse so that stale cached data does not stop the broadcast
     * receiver from fetching live data.
     */
    private void loadSPData() {
        if (mResourceAdapter.getCount() <= 0) {
            String dataStr = mSP.getString("DATA_RESOURCE_TYPE_LIST", "");
            boolean hadData = bHasData;
            handleResourceData(dataStr);
            bHasData = hadData;
            LogUtil.i("resource load history data");
        }
    }

    /**
     * Each time the page becomes visible it refreshes the grid, may start the retry loop, and
     * syncs the router banner with the controller's current state rather than waiting for a router
     * callback.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LogUtil.i("dvlee","Resource Page is visible");
            mResourceAdapter.notifyDataSetChanged();
            startTimerToGetData();

            if (mDeviceController.isCoocaaRouter()) {
                showCoocaaRouter(mDeviceController.getRouterName());
            } else {
                hideCoocaaRouter();
            }
        }
    }


    /**
     * Starts at most one retry chain: the isDataRunnableRunning flag keeps a second call from
     * posting a second runnable, and no new chain starts once any response has set
     * loadedResourceData.
     */
    private void startTimerToGetData() {
        if (mResourceAdapter != null && !loadedResourceData && !isDataRunnableRunning) {
            myHandler.postDelayed(getDataRunnable, 1000);
            isDataRunnableRunning = true;
        }
    }


    /**
     * Called when the Fragment is visible to the user.
     * This is generally
     * tied to {@link android.app.Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     * This is generally
     * tied to {@link Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        mResourceAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the grid with an empty adapter, which handleResourceData fills later, and sets up
     * both scroll containers.
     */
    private void initView() {
        vCoocaaRouter = mView.findViewById(R.id.layout_router);
        vCoocaaRouter.setOnClickListener(onClickListener);
        tvRouterName = (TextView) mView.findViewById(R.id.tvRouterName);

        mGridView = (NoScrollGridview) mView.findViewById(R.id.gvCategorylist);
        mResourceAdapter = new ResourceAdapter(mContext, new ArrayList<ResourceCategoryBean>());
        mGridView.setAdapter(mResourceAdapter);
        mGridView.setOnItemClickListener(onItemClick);

        mPullRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.pullToRefresh);
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("");
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("");
        // The pull-to-refresh scroll view has its own pulling turned off and its labels cleared.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

        mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_frame);
        // The pull header is a plain 10-pixel-high coloured view, so pulling shows only a thin
        // strip.
        refreshHeader = new View(mContext);
        refreshHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        refreshHeader.setBackgroundResource(R.color.common_activity_bg);
        mPtrFrame.setHeaderView(refreshHeader);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                DebugLog.d("getScaleY = " + mPullRefreshScrollView.getScrollY());
                // A pull is allowed only when the inner scrollable view is scrolled to the very
                // top.
                return mPullRefreshScrollView.getRefreshableView().getScrollY() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh ends at once; no request is sent from this pull.
                mPtrFrame.refreshComplete();
            }
        });
    }

    /**
     * Each call sends one request and then tries to start the retry loop; when called from
     * getDataRunnable the loop flag is already set, so no extra runnable is posted.
     */
    private void requestData() {
        LogUtil.i("dvlee","Resource Page Request data...");
        tvpHttp.send(TVPUrls.HOME_RESOURCE_DATA);
        startTimerToGetData();
    }

    private void initLocalView() {
        new LocalResourceHelper(mContext, mView);
    }

    /**
     * Checks preconditions in order: with no openId it opens login, without a connected device it
     * opens the connect page, and only when both hold does it launch the open-service screen. The
     * first two branches return through onActivityResult, which calls this method again.
     */
    private void openService() {
        Intent mIntent;
        if (TextUtils.isEmpty(SkyUserDomain.getInstance(mContext).openId)) {
            mIntent = new Intent(mContext, UserLogin.class);
            mIntent.putExtra("ISSHOWTOAST", true);
            startActivityForResult(mIntent,LOGIN_REQUESTCODE);
            ((Activity)mContext).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
        } else {
            if (!mDeviceController.isDeviceConnected()) {  // 未连接设备则转至连接页
                startActivityForResult(new Intent(mContext, ConnectActivity.class), CONNECT_REQUEST_OPENSERVICE);
                ((Activity)mContext).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
            } else {
                Device mDevice = mDeviceController.getCurrentDevice();
                String phone = SkyUserDomain.getInstance(mContext).phoneNo;
                if (TextUtils.isEmpty(phone)) {
                    phone = SkyUserDomain.getInstance(mContext).email;
                }

                // The contact value falls back to the user's email when the phone number is empty.
                OpenServiceActivity.homeLauchActivity((Activity)mContext, MainActivity.dongleMac, mDevice.getId(),
                        mDeviceController.getDeviceName(), phone);
            }
        }
    }

    /**
     * Returns a new list holding the server categories followed by VOD and then Live, without
     * changing the input; a null input yields only the two Voole items. For example, three server
     * categories give five tiles, with VOD at index 3 and Live at index 4.
     */
    private List<ResourceCategoryBean> addVooleData(List<ResourceCategoryBean> data) {
        ResourceCategoryBean vooleLive = new ResourceCategoryBean();
        vooleLive.setCategoryName(mContext.getResources().getString(R.string.voole_live_title));
        vooleLive.setChannel(ResourceCategoryBean.CHANNEL.VOOLE_LIVE);
        ResourceCategoryBean vooleVod = new ResourceCategoryBean();
        vooleVod.setCategoryName(mContext.getResources().getString(R.string.voole_media_title));
        vooleVod.setChannel(ResourceCategoryBean.CHANNEL.VOOLE_VOD);

        List<ResourceCategoryBean> list =  new ArrayList<ResourceCategoryBean>();
        if (data != null) {
            list.addAll(data);
        }
        list.add(vooleVod);
        list.add(vooleLive);

        return list;
    }

    /**
     * Unregisters the receiver and clears the router listener that onCreateView set; the mContext
     * check covers the case where onCreateView returned early and never registered them.
     */
    @Override
    public void onDestroy() {
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        if (mDeviceController != null) {
            mDeviceController.setCoocaaRouterListener(null);
        }
        tvpHttp.destroy();
        super.onDestroy();
    }

    @Override
    public void scrollToTop() {
        if (mPullRefreshScrollView != null) {
            mPullRefreshScrollView.getRefreshableView().scrollTo(0, 0);
        }
        if (mView != null) {
            // Moves focus to a dedicated empty view after scrolling to the top.
            mView.findViewById(R.id.emptyViewForFocus).requestFocus();
        }
    }

    @Override
    public void refreshIfAtTop() {
        if (mPullRefreshScrollView != null) {
            mPullRefreshScrollView.setRefreshing(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOGIN_REQUESTCODE:
                case CONNECT_REQUEST_OPENSERVICE:
                    openService();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onTVPHttpResponse(TVPUrls key, String value, Object tag) {
        // Any response sets loadedResourceData, whatever its result code, so the timer cannot
        // start again. The raw text is cached before parsing, so the next launch's loadSPData sees
        // exactly this response.
        if (key == TVPUrls.HOME_RESOURCE_DATA) {
            loadedResourceData = true;
            mSP.edit().putString("DATA_RESOURCE_TYPE_LIST", value).commit();
            handleResourceData(value);
        }
    }

    @Override
    public void onTVPHttpError(TVPUrls key, String url, String value) {
        if (key == TVPUrls.HOME_RESOURCE_DATA) {
            // A failed request only ends the refresh state; the grid keeps whatever it was
            // showing.
            mPullRefreshScrollView.onRefreshComplete();
        }
    }

    /**
     * Any parse failure, a null parse result, or a result code other than 1 leaves videoList
     * empty, so the grid still shows the two Voole tiles. A result of 1 with a null data list also
     * works, because addVooleData accepts null.
     */
    private void handleResourceData(final String resultJson) {
        List<ResourceCategoryBean> videoList = new ArrayList<>();
        try {
            ResourceCategoryList dataList = JSON.parseObject(resultJson, ResourceCategoryList.class);

            int resultCode = dataList.getResult();
            if (resultCode == 1) {
                videoList = dataList.getData();
                if (videoList != null && videoList.size() > 0) {
                    bHasData = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoList = addVooleData(videoList); // 添加Voole点播、直播数据

        // The shared data center receives the same list as the adapter, including the appended
        // Voole items.
        DSPDataCenter.sharedDataCenter().setSkyVodCategoryList(videoList);
        mResourceAdapter.setData(videoList);

        mResourceAdapter.notifyDataSetChanged();
        mPullRefreshScrollView.onRefreshComplete();
    }


    /**
     * Router callbacks can arrive off the view's thread. Found and lost are posted through myHandler
     * so the view update runs on the thread that created the fragment.
     */
    SRTDEServiceClient.CoocaaRouterListener coocaaRouterListener = new SRTDEServiceClient.CoocaaRouterListener() {
        @Override
        public void onRouterFound(final String routerName) {
            if (myHandler != null) {
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCoocaaRouter(routerName);
                    }
                });
            }
        }

        @Override
        public void onRouterLost() {
            if (myHandler != null) {
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideCoocaaRouter();
                    }
                });
            }
        }
    };

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; it drives
     * both the router callbacks and the retry loop.
     */
    Handler myHandler = new Handler();
    boolean isDataRunnableRunning = false;
    Runnable getDataRunnable = new Runnable() {
        @Override
        public void run() {
            // While the adapter reports no data, it requests again and schedules itself 1000 ms
            // later; once data is present, it clears the flag so startTimerToGetData can start a
            // new chain.
            if (mResourceAdapter != null && !mResourceAdapter.hasData()) {
                requestData();
                myHandler.postDelayed(getDataRunnable, 1000);
            } else {
                isDataRunnableRunning = false;
            }
        }
    };

    /**
     * The label is chosen by an exact match on the router name; any other name, including null,
     * gets the generic router label.
     */
    private void showCoocaaRouter(String name) {
        if (vCoocaaRouter != null) {
            vCoocaaRouter.setVisibility(View.VISIBLE);
        }

        if (tvRouterName != null) {
            if ("ObbetiaRouter".equals(name))
                tvRouterName.setText("创维路由器");
            else if ("CoocaaRouter".equals(name)) {
                tvRouterName.setText("酷开路由器");
            } else
                tvRouterName.setText("路由器");
        }
    }

    private void hideCoocaaRouter() {
        if (vCoocaaRouter != null) {
            vCoocaaRouter.setVisibility(View.INVISIBLE);
        }
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Voole items open their own activities. Any other item opens SkyVODActivity with its
            // CategoryId and CategoryName extras, and every tap is logged by category name through
            // both ClickAgent and LogSubmitUtil.
            ResourceCategoryBean item = mResourceAdapter.getItem(position);
            if (item != null) {
                ResourceCategoryBean.CHANNEL channel = item.getChannel();
                if (channel == ResourceCategoryBean.CHANNEL.VOOLE_LIVE) {
                    getActivity().startActivity(new Intent(mContext, VooleLiveActivity.class));
                } else if (channel == ResourceCategoryBean.CHANNEL.VOOLE_VOD) {
                    getActivity().startActivity(new Intent(mContext, VooleVODActivity.class));
                } else {
                    Intent intent = new Intent(mContext, SkyVODActivity.class);
                    intent.putExtra("CategoryId", item.getCategoryId());
                    intent.putExtra("CategoryName", item.getCategoryName());
                    startActivity(intent);
                }
                ClickAgent.homeRecourseType(item.getCategoryName());

                LogSubmitUtil.submitResPageHit("分类", item.getCategoryName());
            }
        }
    };

    /**
     * Set on the first HOME_RESOURCE_DATA response and never cleared here; startTimerToGetData
     * reads it to decide whether to start a new retry chain.
     */
    boolean loadedResourceData = false;
}
