/*
 * Shows one category's app list, fetched page by page through AppHttp.getSortList, with pull-up to
 * load more and an item tap that opens the detail screen and logs the hit. onCreateView wires the
 * parts in order: the pull-to-refresh list, the adapter, the listeners, the first request, then
 * the broadcast receiver. pageindex, pagecount and count track paging across requests, and a
 * broadcast resets pageindex to reload from page 1. The adapter is an AppManager listener while
 * the view exists; onDestroyView removes it and unregisters the receiver.
 */
package com.obbetia.skyclientcenter.application.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.AppDetailActivity;
import com.obbetia.skyclientcenter.application.adapter.AppListAdapter;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.base.http.AppHttp;
import com.obbetia.skyclientcenter.base.http.bean.app.AppSortListBean;
import com.obbetia.skyclientcenter.base.http.bean.app.AppSortListData;
import com.obbetia.skyclientcenter.base.http.intenal.SkyHttpCallback;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.StringUtils;

public class AppListFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private AppListAdapter adapter;
    private PullToRefreshListView mPullRefreshScrollView;

    /**
     * Category id sent with every page request; it and title must be set, usually through
     * newInstance, before onCreateView starts the first request.
     */
    private String classid;
    /**
     * pageindex is the 1-based page the next request asks for; count is the total reported with
     * page 1, used to decide whether a later page still has items to add.
     */
    private int pageindex = 1;
    private int pagecount = 20;
    private int count;

    private String title="";

    public void setClassid(String id) {
        this.classid = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void updataStatus() {
        if (adapter != null) {
            adapter.updataStatus();
        }
    }

    public static AppListFragment newInstance(String title, String id) {
        AppListFragment fragment = new AppListFragment();
        fragment.setClassid(id);
        fragment.setTitle(title);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.frag_app_list, null);
        // initPullDown must set listView before initView configures it, and initView must create
        // the adapter before initEvent registers it and getSortList fills it.
        initPullDown();
        initView();
        initEvent();
        initData();
        initBroadCast();
        return rootView;
    }

    private void initBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringUtils.updateAppFragmentAction);
        getActivity().registerReceiver(receiver, filter);
    }

    private void initPullDown() {
        mPullRefreshScrollView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // The arguments are includeStart false and includeEnd true, so these labels apply only to
        // the pull-up indicator at the list's end.
        ILoadingLayout loadingLayoutProxy = mPullRefreshScrollView
                .getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("上拉加载更多");
        loadingLayoutProxy.setRefreshingLabel("正在加载...");
        loadingLayoutProxy.setReleaseLabel("松开加载更多");
        listView = (ListView) mPullRefreshScrollView
                .findViewById(android.R.id.list);

        listView.setCacheColorHint(0x00000000);
        listView.setFastScrollEnabled(false);
        listView.setFadingEdgeLength(0);

        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Asks for the current pageindex, which each network result with data has
                        // already advanced, so pulling up fetches the next page.
                        initData();
                    }

                });

    }

    private void initData() {
        getSortList();
    }

    private void initEvent() {
        AppManager.getInstance().addSkyAppListener(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                AppSortListData data = (AppSortListData) parent
                        .getItemAtPosition(position);

                AppDetailActivity.lauchActivity(getActivity(), data.getId(),
                        data.getPackagename(), data.getMainActivity(),data.getName());
                AppBtn btn = (AppBtn) view.findViewById(R.id.btn);
                LogSubmitUtil.submitAppPageHit(title, data.getPackagename(),
                        data.getName(), btn.getText());
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Resetting to page 1 makes the next network result clear the adapter's list before
            // setting the new data.
            if (StringUtils.updateAppFragmentAction.equals(intent.getAction())) {
                pageindex = 1;
                initData();
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the same Activity that registered in onCreateView, pairing the two
        // calls for each created view.
        getActivity().unregisterReceiver(receiver);
        AppManager.getInstance().removeSkyAppListener(adapter);
        super.onDestroyView();
    }

    private void initView() {
        listView.setSelector(R.drawable.list_item_bg);
        listView.setDivider(new ColorDrawable(0xffeaeaea));
        listView.setDividerHeight(CommonUtil.dpToPx(getActivity(), 0.5f));
        listView.setFooterDividersEnabled(true);

        adapter = new AppListAdapter(getActivity(), listView);
        adapter.showLoading();
        listView.setAdapter(adapter);
    }

    private void getSortList() {
        AppHttp.getSortList(classid, pageindex, pagecount,
                new SkyHttpCallback<AppSortListBean>() {

                    @Override
                    public void onPre() {

                    }

                    @Override
                    public void onResult(AppSortListBean result, boolean isCache) {
                        // Ends the pull indicator whenever a request returns, whether it succeeded
                        // or failed.
                        if (mPullRefreshScrollView.getState() == PullToRefreshBase.State.REFRESHING) {
                            mPullRefreshScrollView.onRefreshComplete();
                        }
                        if (result != null && result.getData() != null) {
                            // Cached data is used only for page 1 and does not advance pageindex,
                            // so the next request still asks for page 1.
                            if (isCache) {
                                if (pageindex == 1) {
                                    count = result.getCount();
                                    adapter.setData(result.getData(), isCache);
                                }
                            } else {
                                if (pageindex == 1) {
                                    count = result.getCount();
                                    adapter.getList().clear();
                                    adapter.setData(result.getData(), isCache);
                                } else if (count > (pageindex - 1) * pagecount) {
                                    adapter.setData(result.getData(), isCache);
                                }
                                pageindex++;
                            }
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        if (mPullRefreshScrollView.getState() == PullToRefreshBase.State.REFRESHING) {
                            mPullRefreshScrollView.onRefreshComplete();
                        }
                    }

                });
    }

}
