/*
 * Shows a pull-to-refresh staggered grid of recommended videos, fetched page by page from a remote
 * list endpoint and backed by a cached copy in SharedPreferences. On view creation the grid is
 * filled from the last cached response, then a Handler polls the server every 2000 ms until one
 * response parses to a non-empty list. Each fetch runs in a GetRecommondData AsyncTask whose
 * onPostExecute advances requestPage, overwrites the cache, and replaces or appends to the list
 * the adapter shares. Pulling from the top resets to page 1 and clears the list; pulling from the
 * bottom appends the next page.
 */
package com.obbetia.skyclientcenter.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.etsy.android.grid.StaggeredGridView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.http.BaseHttp;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.home.bean.RecommendDataListBean;
import com.obbetia.skyclientcenter.home.bean.RecommendVideoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RecommendFragment extends Fragment {
    private Context mContext;
    private View mView;

    /**
     * Set once a response yields items and never reset, so after one success neither the timer nor
     * a new view restarts polling.
     */
    private boolean bRequestDataSuccess = false;
    /**
     * The adapter works on this same list instance; it lives with the fragment, so it survives
     * view recreation.
     */
    private List<RecommendVideoBean> data = new ArrayList<>();
    private RecommendAdapter mGridViewAdapter;

    private SharedPreferences mSP;
    private StaggeredGridView staggeredGridView;
    private View vLoading;
    private PullToRefreshScrollView pullToRefresh;

    private static final int COUNT_OF_REQUEST = 30;
    /**
     * Next page to ask for; starts at 1 and goes up by one on each non-empty response.
     */
    private int requestPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no view, so no list, loading or polling setup happens.
        if (container == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.fragment_home_recommend, container, false);
        mContext = mView.getContext();
        mSP = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);

        // initialize UI
        initView();
        initData();

        // get data from server
        startTimerToGetData();
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //当界面可见，首页中的推荐页可见。启动定时请求
            LogUtil.i("homelog","Recommend Page is visible");
            // This can run before onCreateView; startTimerToGetData then does nothing because the
            // adapter is still null.
            startTimerToGetData();
        }
    }


    private void initView() {
        vLoading = mView.findViewById(R.id.layoutLoading);
        staggeredGridView = (StaggeredGridView) mView.findViewById(R.id.gridview);
        pullToRefresh = (PullToRefreshScrollView) mView.findViewById(R.id.svContent);

        //为下拉刷新控件设置属性
        ILoadingLayout headLabel = pullToRefresh.getLoadingLayoutProxy(true, false);
        headLabel.setPullLabel(getString(R.string.pull_to_refresh_pull_label1));
        headLabel.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label1));
        headLabel.setReleaseLabel(getString(R.string.pull_to_refresh_release_label1));
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) this.getResources().getDrawable(R.anim.loading_3);
        // With no mode arguments the proxy covers both header and footer, so both show this
        // animation.
        pullToRefresh.getLoadingLayoutProxy().setLoadingDrawable(mAnimationDrawable);

        //为查看更多设置
        ILoadingLayout endingLabel = pullToRefresh.getLoadingLayoutProxy(false, true);
        // Blank footer labels, because the footer refresh fires on pull rather than on release.
        endingLabel.setReleaseLabel("");
        endingLabel.setPullLabel("");

        //为瀑布流添加历史内容
        String dataStr = mSP.getString("DATA_RECOMMEMD_STAGGER_LIST", "");
        // The cache holds one raw server response, parsed the same way as a live one; unreadable
        // or failed content gives an empty list.
        List<RecommendVideoBean> historyData = getDataByString(dataStr);
        // If the view is rebuilt while the fragment keeps its list, the loaded rows stay and the
        // cache is not added on top.
        if (data.isEmpty()) {
            data.addAll(historyData);
        }
        mGridViewAdapter = new RecommendAdapter(mContext, data);
        staggeredGridView.setAdapter(mGridViewAdapter);

        //为下拉刷新注册监听器
        pullToRefresh.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH && pullToRefresh.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Starts a load-more as soon as a bottom pull reaches the pull state, without
                    // waiting for release.
                    pullToRefresh.setRefreshing();
                }
            }
        });

        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (pullToRefresh.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    Log.i("homelog", "refresh from head......");
                    // Example: after pages 1 and 2 loaded, requestPage is 3; a head pull sets it
                    // to 1, and the response sets it back to 2.
                    requestPage = 1;
                    requestData(true);
                    // Called right after starting the async task, so the indicator closes before
                    // the data arrives.
                    pullToRefresh.onRefreshComplete();
                } else if (pullToRefresh.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    Log.i("homelog", "refresh from bottom......");
                    // Uses the current requestPage and keeps existing rows, so the next page is
                    // appended.
                    requestData(false);
                    pullToRefresh.onRefreshComplete();
                }
            }
        });
    }

    private void initData() {
    }

    Handler myHandler = new Handler();
    boolean isRunnableRunning = false;

    /**
     * isRunnableRunning is set here and cleared only in onDestroyView, so this posts the polling
     * runnable at most once per view. Later calls from setUserVisibleHint do nothing once it has
     * started.
     */
    private void startTimerToGetData() {
        if (mGridViewAdapter != null && !bRequestDataSuccess && !isRunnableRunning) {
            myHandler.postDelayed(getDataRunnable, 2000);
            isRunnableRunning = true;
        }
    }

    @Override
    public void onDestroyView() {
        myHandler.removeCallbacks(getDataRunnable);
        isRunnableRunning = false;
        super.onDestroyView();
    }

    Runnable getDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps reposting itself every 2000 ms until one response parses to a non-empty list
            // or the view is destroyed. After a success, polling stops for good. Each tick starts
            // a new request, so a slow server can have several in flight at once.
            if (mGridViewAdapter != null && !bRequestDataSuccess) {
                requestData(true);
                myHandler.postDelayed(getDataRunnable, 2000);
            }
        }
    };

    private void requestData(boolean bClearData) {
        LogUtil.i("homelog", "Recommend Page Request data...");
        if(UtilClass.getAndroidSDKVersion()>=Build.VERSION_CODES.HONEYCOMB){
            // 版本号大于11 可以并发
            new GetRecommondData().executeOnExecutor(Executors.newCachedThreadPool(), bClearData);
        }else{
            new GetRecommondData().execute(bClearData);
        }
    }

    private List<RecommendVideoBean> getDataByString(String resultJson) {
        List<RecommendVideoBean> videoList = new ArrayList<>();
        try {
            if(resultJson == null)
                return videoList;
            // Items are returned only when the result field equals 1; otherwise, or when parsing
            // throws, the empty list stays.
            RecommendDataListBean dataList = JSON.parseObject(resultJson, RecommendDataListBean.class);
            if (dataList.getResult() == 1) {
                videoList = dataList.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoList;
    }

    public void OnTabClickEvent() {
        if (pullToRefresh != null) {
            // Scrolls the ScrollView inside the pull-to-refresh control back to the top.
            pullToRefresh.getRefreshableView().scrollTo(0, 0);
        }
    }

    private class GetRecommondData extends AsyncTask<Boolean, Void, String> {
        private String url = "http://video.api.example/v/homePageVideoList";
        private boolean bClearData = false;

        @Override
        protected String doInBackground(Boolean... params) {
            // The clear flag is kept on the task because onPostExecute runs later and needs it.
            bClearData = params[0];
            Map<String, String> requestParams = new HashMap<>();
            // requestPage is read when the task runs, not when it was created.
            requestParams.put("pageNum", "" + requestPage);
            requestParams.put("pageSize", "" + COUNT_OF_REQUEST);

            return BaseHttp.get(url, requestParams);
        }

        @Override
        protected void onPostExecute(String resultJson) {
            List<RecommendVideoBean> videoList = getDataByString(resultJson);
            if (videoList.size() > 0) {
                requestPage++;
                // Stops the polling runnable at its next tick.
                bRequestDataSuccess = true;
                // Only this latest page is cached, so after a bottom load the cache holds that
                // page, not the whole list.
                mSP.edit().putString("DATA_RECOMMEMD_STAGGER_LIST", resultJson).commit();
                if(bClearData) data.clear();
                data.addAll(videoList);
                mGridViewAdapter.setData(data);
                // Setting the adapter again makes the grid rebuild its layout from the changed
                // list.
                staggeredGridView.setAdapter(mGridViewAdapter);
            }
            // Runs on failure too, so an empty or failed first response still hides the loading
            // view.
            vLoading.setVisibility(View.GONE);
        }
    }
}
