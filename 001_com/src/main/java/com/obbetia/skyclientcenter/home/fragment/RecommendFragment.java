/*
 * Shows a paged, pull-to-refresh staggered grid of recommended videos, with an advertisement image
 * as a grid header and a banner for the last watched item. onCreateView builds the views, posts a
 * block that fills the grid from JSON cached in SharedPreferences, requests the ad, and starts a
 * handler loop that re-requests page 1 every REQUEST_TIME ms until a data response holds items.
 * Responses arrive through onTVPHttpResponse, which replaces or appends items in the list given to
 * the adapter, advances requestPage and caches page 1. Pulling down from the top reloads page 1,
 * and a scroll that stops on the footer loads the next page. Tapping the history banner pushes
 * that item to the connected device, or opens the connect screen when no device is connected.
 */
package com.obbetia.skyclientcenter.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.etsy.android.grid.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.MainActivity;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.WebActivity;
import com.obbetia.skyclientcenter.adv.AdvWebActivity;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.view.PushAnimalView;
import com.obbetia.skyclientcenter.base.view.ScrollViewDetector;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.history.VooleHisUtil;
import com.obbetia.skyclientcenter.home.RecommendAdapter;
import com.obbetia.skyclientcenter.home.bean.ADBean;
import com.obbetia.skyclientcenter.home.bean.RecommendDataListBean;
import com.obbetia.skyclientcenter.home.bean.RecommendVideoBean;
import com.obbetia.skyclientcenter.home.util.LastHistoryUtil;
import com.obbetia.skyclientcenter.home.view.RefreshFooter;
import com.obbetia.skyclientcenter.home.view.ScaleImageView;
import com.obbetia.skyclientcenter.pulltorefresh.RefreshHeader;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment implements View.OnClickListener, IClickTab, TVPHttpResponseHandler {
    /**
     * Delay in milliseconds between retries of the first-page request made by getDataRunnable, so
     * one retry every 10 seconds until a response with items arrives.
     */
    private final static int REQUEST_TIME = 10000;
    /**
     * Sent as pageSize with every data request: 30 items per page.
     */
    private static final int COUNT_OF_REQUEST = 30;
    private View mView;
    private Context mContext;
    private SKYDeviceController mDeviceController;
    private SKYMediaManager mMediaManager;

    private StaggeredGridView staggeredGridView;
    /**
     * Set in initLastHistory and read by the banner listener, its delayed removal and onClick; a
     * ThreadLocal returns the value only on the thread that set it.
     */
    private final ThreadLocal<RelativeLayout> layoutLastHistory = new ThreadLocal<RelativeLayout>();
    private PushAnimalView mPushAnimalView;

    private RecommendAdapter mGridViewAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    private ScrollViewDetector scroller;
    private TextView tvLastHistory;
    private LastHistoryUtil mLastHistoryUtil;

    private View vLoading;
    private SharedPreferences mSP;
    private final static int REQUSTCODE_JOIN_ACTIVITY = 100;
    //广告图片
    ScaleImageView ivAD;

    /**
     * Becomes true on the first data response that holds items; it stops getDataRunnable from
     * rescheduling and startTimerToGetData from starting it again.
     */
    private boolean bRequestDataSuccess = false;
    private TVPHttp tvpHttp;
    /**
     * The list passed to RecommendAdapter; loadSPData and onTVPHttpResponse change it in place and
     * then notify the adapter.
     */
    private List<RecommendVideoBean> data = new ArrayList<RecommendVideoBean>();
    /**
     * Next page to request; reset to 1 by a pull refresh or any clearing request and incremented
     * after each response with items. For example, page 1 loads 30 items, it becomes 2, and the
     * next footer load sends pageNum=2.
     */
    private int requestPage = 1;
    private RefreshFooter footview;
    private RefreshHeader refreshHeader;
    public RecommendFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null container means there is no place in a layout, so no view is built and no request
        // is sent.
        if (container == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.fragment_home_recommend, container, false);
        mContext = mView.getContext();
        // These preferences hold the raw JSON of the last non-empty first page, read back by
        // getSPData.
        mSP = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);
        initDe();
        initView();
        initData();
        // setUserVisibleHint may already have run while the adapter was still null and done
        // nothing, so the retry loop is started here as well.
        startTimerToGetData();
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible restarts the first-page retry loop, unless a load already succeeded or
        // the loop is running.
        if (isVisibleToUser) {
            LogUtil.i("devlog", "Recommend Page is visible");
            startTimerToGetData();
        }
    }

    private void initDe() {
        mDeviceController = SKYDeviceController.sharedDevicesController();
        mMediaManager = mDeviceController.getMediaManager();
    }

    private void initView() {
        vLoading = mView.findViewById(R.id.layoutLoading);
        staggeredGridView = (StaggeredGridView) mView.findViewById(R.id.grid_view);

        // One-pixel footer placed ahead of the RefreshFooter added in initPullToRefresh.
        View footer = new View(mContext);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        staggeredGridView.addFooterView(footer);

        // A one-pixel first header makes firstVisibleItem 0 only while the top of the grid is in
        // view, which isHeadViewShown and checkCanDoRefresh rely on.
        View header = new View(mContext);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        staggeredGridView.addHeaderView(header);

        // The ad image is a second header below the one-pixel one; handleADData later sets its
        // size, picture and click action.
        ivAD = new ScaleImageView(mContext);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        staggeredGridView.addHeaderView(ivAD);

        mGridViewAdapter = new RecommendAdapter(mContext, data);
        staggeredGridView.setAdapter(mGridViewAdapter);
        staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll that ends with the footer shown loads the next page.
                if (scrollState == SCROLL_STATE_IDLE && isFooterShown) {
                    Log.i("devlog", "onFootViewRefresh");
                    footview.onUIRefreshBegin(mPtrFrame);
                    requestData(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtil.i("first " + firstVisibleItem);
                // firstVisibleItem counts header views, so 0 means the one-pixel top header is on
                // screen.
                if (firstVisibleItem == 0) {
                    isHeadViewShown = true;
                } else {
                    isHeadViewShown = false;
                }
                // True when the last adapter position is visible. For example, first 28 plus
                // visible 5 equals total 33, so the load-more footer is showing.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    isFooterShown = true;
                } else {
                    isFooterShown = false;
                }

            }
        });
        initPullToRefresh();
        mPushAnimalView = new PushAnimalView(mContext);
        ((ViewGroup) mView).addView(mPushAnimalView);
    }

    private void initPullToRefresh() {
        AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.anim.loading_4);
        mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_frame);

        // ultra-ptr refreshes from the head only: the load-more footer is the grid's last footer.
        footview = new RefreshFooter(mContext);
        staggeredGridView.addFooterView(footview);

        refreshHeader = new RefreshHeader(getActivity());
        mPtrFrame.setHeaderView(refreshHeader);
        mPtrFrame.addPtrUIHandler(refreshHeader);

        // A pull-down is allowed only while the top header is visible; the refresh restarts at
        // page 1 and replaces the list.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return isHeadViewShown;
            }


            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.i("devlog", "refresh from head......");
                requestPage = 1;
                requestData(true);
            }
        });
    }

    private List<RecommendVideoBean> getSPData() {
        // Parses the cached first page like a live response, giving an empty list when nothing
        // usable was stored.
        String dataStr = mSP.getString("DATA_RECOMMEMD_STAGGER_LIST", "");
        return getDataByString(dataStr);
    }

    private void loadSPData() {
        // The cache is used only while nothing has loaded yet, so an earlier live response is not
        // overwritten; the loading view is hidden only when the cache produced items.
        if (data.size() <= 0) {
            data.addAll(getSPData());
            if (data.size() > 0) {
                mGridViewAdapter.notifyDataSetChanged();
                LogUtil.i("recommend load history data");
                vLoading.setVisibility(View.GONE);
            }
        }
    }

    private void initData() {
        // This fragment receives the responses and errors of every request sent through tvpHttp.
        tvpHttp = TVPHttp.create(this);
        // The posted block runs later on the main thread, after onCreateView has returned, to show
        // cached items and set up the history banner.
        staggeredGridView.post(new Runnable() {
            @Override
            public void run() {
                loadSPData();
                initLastHistory();
            }
        });
        // The ad is requested at once, apart from the data retry loop.
        tvpHttp.sendWithParams(TVPUrls.HOME_RECOMMEND_AD, null);
    }

    private void initLastHistory() {
        layoutLastHistory.set((RelativeLayout) mView.findViewById(R.id.layoutHistory));
        ViewUtil.addAlphaEffect(layoutLastHistory.get());
        layoutLastHistory.get().setOnClickListener(this);
        tvLastHistory = (TextView) mView.findViewById(R.id.tvHistory);
        mLastHistoryUtil = new LastHistoryUtil(mContext);
        // The banner is shown only when LastHistoryUtil reports an item; that item is stored as
        // the view's tag for onClick.
        mLastHistoryUtil.setListener(new LastHistoryUtil.ResultListener() {
            @Override
            public void onResult(HistoryData historyData) {
                layoutLastHistory.get().setTag(historyData);
                layoutLastHistory.get().setVisibility(View.VISIBLE);
                tvLastHistory.setText(historyData.getTitle());
                Log.i("devlog", historyData.getTitle());

                // The banner slides in from one own height above over 500 ms, holds, then slides
                // back up from 2500 ms to 3000 ms; fillAfter keeps it above, and at 3000 ms the
                // delayed block clears it and removes it from the root view.
                AnimationSet animSet = new AnimationSet(false);
                TranslateAnimation animIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1f,
                        Animation.RELATIVE_TO_SELF, 0f
                );
                animIn.setDuration(500);
                TranslateAnimation animOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1f
                );
                animOut.setDuration(500);
                animOut.setStartOffset(2500);
                animSet.addAnimation(animIn);
                animSet.addAnimation(animOut);
                animSet.setInterpolator(new AccelerateInterpolator());
                animSet.setFillAfter(true);
                layoutLastHistory.get().startAnimation(animSet);
                layoutLastHistory.get().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutLastHistory.get().clearAnimation();
                        ((ViewGroup) mView).removeView(layoutLastHistory.get());
                    }
                }, 3000);

            }
        });

    }

    /**
     * Keeps getDataRunnable from being posted twice; it is set when posted and cleared only in
     * onDestroy.
     */
    boolean isRunnableRunning = false;

    private void startTimerToGetData() {
        // Needs the adapter made in initView, so a call before onCreateView does nothing.
        if (mGridViewAdapter != null && !bRequestDataSuccess) {
            if (!isRunnableRunning) {
                myHandler.post(getDataRunnable);
                isRunnableRunning = true;
            }
        }
    }

    private void requestData(boolean bClearData) {
        LogUtil.i("Recommend Page Request data...");
        // A clearing request starts from page 1 and clears the footer's no-more-data state, which
        // an empty response sets.
        if (bClearData) {
            //请求第一页的时候footview重置……
            requestPage = 1;
            footview.clearNoUpdate();
        }
        // bClearData goes as the request tag and comes back in onTVPHttpResponse, where it chooses
        // between replacing and appending.
        TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair("pageNum", "" + requestPage)
                , new BasicNameValuePair("pageSize", "" + COUNT_OF_REQUEST));
        tvpHttp.send(TVPUrls.HOME_RECOMMEND_DATA, params, bClearData);
        // Every data request also reloads the ad header.
        tvpHttp.sendWithParams(TVPUrls.HOME_RECOMMEND_AD, null);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layoutHistory:
                // The tag is set by the LastHistoryUtil listener and is null until an item has
                // been reported.
                HistoryData historyData = (HistoryData) layoutLastHistory.get().getTag();
                if (mDeviceController.isDeviceConnected()) {
                    if (historyData != null) {
                        // The Voole push is tried first. Only when it returns false is the item
                        // pushed as an online source, from its saved start position, or 0 when
                        // none was saved.
                        if (!VooleHisUtil.pushVooleHistory(mContext, historyData, mMediaManager)) {
                            mMediaManager.pushOnlineSource("", historyData.getTitle(), historyData.getUrl()
                                    , historyData.getMediaId(), historyData.getStartPosition() == null ? 0 : historyData.getStartPosition(), historyData.getProgress()
                                    , "", "");
                        }
                        HistoryUtil.updateHistory(mContext, historyData);
                        LogSubmitUtil.submitHit(4, historyData.getTitle(), 1);
                        LogSubmitUtil.submitResPush(mDeviceController.getDeviceType(), "\u5386\u53f2",
                                "\u70b9\u64ad", historyData.getStartPosition() + "", historyData.getTitle(), historyData.getUrl());
                        // Animates from the banner toward the remote-control view, which is looked
                        // up in the parent of the hosting activity, over 1000 ms.
                        mPushAnimalView.playAnimation(layoutLastHistory.get(),
                                ((Activity) mContext).getParent().findViewById(R.id.home_telecontroller), 1000);
                    }
                } else {
                    // Without a connected device the tap only opens the connect screen, sliding in
                    // from the bottom.
                    intent = new Intent(mContext, ConnectActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                }
                break;
            default:
                break;
        }
    }

    private List<RecommendVideoBean> getDataByString(String resultJson) {
        // Null input gives an empty list; a parse error, which is caught and printed, or a result
        // other than 1 also leaves it empty.
        List<RecommendVideoBean> videoList = new ArrayList<>();
        if (resultJson == null) {
            return videoList;
        }
        try {
            RecommendDataListBean dataList = JSON.parseObject(resultJson, RecommendDataListBean.class);
            if (dataList.getResult() == 1) {
                videoList = dataList.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoList;
    }

    /**
     * Tab键点击事件
     */
    @Override
    public void scrollToTop() {
        // Setting an empty list, notifying, then restoring data makes the grid lay out once with
        // no items before it is reset to the top.
        if (staggeredGridView != null) {
            mGridViewAdapter.setData(new ArrayList<RecommendVideoBean>());
            mGridViewAdapter.notifyDataSetChanged();
            mGridViewAdapter.setData(data);
            mGridViewAdapter.notifyDataSetChanged();
            staggeredGridView.resetToTop();
        }
    }

    @Override
    public void refreshIfAtTop() {
        // An automatic pull refresh starts only when the grid is scrolled fully to the top.
        if (mPtrFrame != null && staggeredGridView.getDistanceToTop() == 0) {
            mPtrFrame.autoRefresh();
        }
    }

    Handler myHandler = new Handler();
    /**
     * Sends a clearing page-1 request and reposts itself every REQUEST_TIME ms, until
     * bRequestDataSuccess is set or onDestroy removes it.
     */
    Runnable getDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGridViewAdapter != null && !bRequestDataSuccess) {
                requestData(true);
                myHandler.postDelayed(getDataRunnable, REQUEST_TIME);
            }
        }
    };

    /**
     * Both flags are updated by onScroll: isFooterShown triggers next-page loads when scrolling
     * stops, and isHeadViewShown gates the pull refresh.
     */
    boolean isFooterShown = false;
    boolean isHeadViewShown = false;

    @Override
    public void onTVPHttpResponse(TVPUrls key, String value, Object tag) {
        // key tells data responses from ad responses; for data, tag is the bClearData flag passed
        // by requestData.
        if (key == TVPUrls.HOME_RECOMMEND_DATA) {
            Boolean bClearData = (Boolean) tag;
            List<RecommendVideoBean> videoList = getDataByString(value);
            int size = videoList.size();
            if (size > 0) {
                // Only page 1's raw JSON is cached; the check comes before requestPage is
                // incremented.
                if (requestPage == 1) {
                    mSP.edit().putString("DATA_RECOMMEMD_STAGGER_LIST", value).commit();
                }
                requestPage++;
                // Any response with items ends the first-page retry loop.
                bRequestDataSuccess = true;
                if (bClearData) {
                    data.clear();
                }
                data.addAll(videoList);
                mGridViewAdapter.notifyDataSetChanged();
                LogUtil.i("recommend load latest data");

            } else {
                // An empty or unparsable response marks the footer as having no more data and
                // leaves the list unchanged.
                LogUtil.i("devlog", "no data can be loaded");
                footview.setNoUpdate();
            }
            // Runs for both outcomes, so the loading view and both refresh indicators are reset
            // either way.
            vLoading.setVisibility(View.GONE);
            mPtrFrame.refreshComplete();
            footview.onUIRefreshComplete(mPtrFrame);
        } else if (key == TVPUrls.HOME_RECOMMEND_AD) {
            handleADData(value);
        }
    }

    /**
     * Only the first element of the data array is used; a missing key or an empty array throws
     * JSONException, which is printed and leaves the ad view as it was.
     */
    private void handleADData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int result = jsonObject.getInt("result");
            if (result == 1) {
                JSONArray dataArray = jsonObject.getJSONArray("data");
                ADBean bean = new ADBean();
                JSONObject beanObject = dataArray.getJSONObject(0);
                bean.advertName = beanObject.getString("advertName");
                bean.linkUrl = beanObject.getString("linkUrl");
                bean.picSize = beanObject.getString("picSize");
                bean.picUrl = beanObject.getString("picUrl");
                bean.browerType = beanObject.getInt("browerType");
                bean.isDisabled = beanObject.getBoolean("disabled");

                ivAD.setTag(bean);
                int[] size = new int[2];
                // picSize is read as width*height, so "720*200" gives {720, 200}; a bad number or
                // a missing separator is printed and leaves that entry at 0.
                String[] sizeStr = bean.picSize.split("\\*");
                try {
                    size[0] = Integer.parseInt(sizeStr[0]);
                    size[1] = Integer.parseInt(sizeStr[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ivAD.setSize(size[0], size[1]);
                ImageLoader.getInstance().displayImage(bean.picUrl, ivAD, ImageOptionUtils.monitorOptions);
                // Reads the bean back from the view's tag. browerType 1 opens WebActivity with
                // rsName, 4 needs a login, and any other value opens AdvWebActivity.
                ivAD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ADBean bean = (ADBean) v.getTag();
                        if (bean.browerType == 1) {
                            Intent mIntent = new Intent(mContext, WebActivity.class);
                            mIntent.putExtra("url", bean.linkUrl);
                            mIntent.putExtra("rsName", bean.advertName);
                            mContext.startActivity(mIntent);
                            ((Activity) mContext).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                        } else if (bean.browerType == 4) {
                            // Without an openId, the login screen opens for a result, carrying url
                            // and title so that onActivityResult can open the page once login
                            // succeeds.
                            if (TextUtils.isEmpty(SkyUserDomain.getInstance(mContext).openId)) {
                                Intent intent = new Intent(mContext, UserLogin.class);
                                intent.putExtra("ISSHOWTOAST", true);
                                intent.putExtra("url", bean.linkUrl);
                                intent.putExtra("title", bean.advertName);
                                startActivityForResult(intent, REQUSTCODE_JOIN_ACTIVITY);
                                // the page is opened from onActivityResult after login
                                return;
                            }
                            Intent mIntent = new Intent(mContext, AdvWebActivity.class);
                            mIntent.putExtra("url", bean.linkUrl);
                            mIntent.putExtra("title", bean.advertName);
                            mContext.startActivity(mIntent);
                            ((Activity) mContext).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                        } else {
                            Intent mIntent = new Intent(mContext, AdvWebActivity.class);
                            mIntent.putExtra("url", bean.linkUrl);
                            mIntent.putExtra("title", bean.advertName);
                            mContext.startActivity(mIntent);
                            ((Activity) mContext).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTVPHttpError(TVPUrls key, String url, String value) {
        // Ends both refresh indicators on any failed request, ad or data; requestPage and the list
        // stay as they were.
        mPtrFrame.refreshComplete();
        footview.onUIRefreshComplete(mPtrFrame);
    }

    @Override
    public void onDestroy() {
        // The pending retry is removed and the loop flag cleared before tvpHttp is destroyed.
        myHandler.removeCallbacks(getDataRunnable);
        isRunnableRunning = false;
        tvpHttp.destroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the login request opens the ad page, using the url and title
        // returned in the result intent.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (REQUSTCODE_JOIN_ACTIVITY == requestCode) {
                    String url = data.getStringExtra("url");
                    String name = data.getStringExtra("title");
                    Intent mIntent = new Intent(mContext, AdvWebActivity.class);
                    mIntent.putExtra("url", url);
                    mIntent.putExtra("title", name);
                    mContext.startActivity(mIntent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                }
                break;
            default:
                break;
        }
    }
}
