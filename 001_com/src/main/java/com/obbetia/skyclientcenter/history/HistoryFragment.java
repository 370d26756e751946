/*
 * Shows two lists of viewing history on tabs, local video history (tab 0) and server-side pushed
 * video-list history (tab 1), and keeps them in step with the server. Video history is read from
 * the local database through HistoryUtil 60 rows at a time. When the user is logged in, the
 * server's web history is fetched in one request, saved into the database on a background task,
 * and then reloaded from page 0. Push history is requested page by page, and deletes go to the
 * server, whose responses arrive in onTVPHttpResponse. Both lists and their counts are static and
 * shared with the adapter, and after every change the code rebuilds the date tags in place and
 * calls notifyDataSetChanged.
 */
package com.obbetia.skyclientcenter.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.collect.NoLoginView;
import com.obbetia.skyclientcenter.collect.bean.VideoListBean;
import com.obbetia.skyclientcenter.swipelistview.PullToRefreshSwipeMenuListView;
import com.obbetia.skyclientcenter.swipelistview.SwipeMenu;
import com.obbetia.skyclientcenter.swipelistview.SwipeMenuCreator;
import com.obbetia.skyclientcenter.swipelistview.SwipeMenuItem;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.videolist.view.ItemListDialog;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.TitleBarFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens both for the list's refresh and load-more callbacks and for every HTTP response sent
 * through tvpHttp, so all network results are routed back into this one object.
 */
public class HistoryFragment extends TitleBarFragment implements PullToRefreshSwipeMenuListView.IXListViewListener,
        TVPHttpResponseHandler {

    private PushHandler pushHandler;
    private TVPHttp tvpHttp;
    private Context context;
    private SkyUserDomain userDomain;
    /**
     * Index of the next local history page to request; it is incremented once for each non-empty
     * page appended and set back to 0 on a reset.
     */
    private int videoPage = 0;
    private int videoListPage = 0;
    /**
     * Static counts and lists outlive any single fragment instance, so a new instance starts with
     * whatever an earlier one loaded until clearData resets them.
     */
    private static int videoCount = 0;
    private static int videoListCount = 0;
    /**
     * Both lists mix real entries with date tag entries (isTag true) that the addDateTags methods
     * strip and re-insert, so list indexes count the tags as well.
     */
    private static List<VideoListBean> videoListData = new ArrayList<VideoListBean>();
    private static List<HistoryData> historyData = new ArrayList<HistoryData>();
    private PullToRefreshSwipeMenuListView listView;
    private HistoryAdapter adapter;
    /**
     * Request code for the login screen; onActivityResult compares against it to tell a login
     * result from other results.
     */
    private int loginRequestCode = 10000;
    private View rootView;
    private NoLoginView noLoginView;
    private View noHistoryTip;
    private TextView videoTab;
    private TextView videoListTab;
    private ImageView deleteButton;
    /**
     * Kept so disableDeleteButton can build its translucent image from the same bitmap and
     * enableDeleteButton can restore the original.
     */
    private Bitmap deleteBitmap;
    /**
     * 0 selects local video history and 1 selects push history; the responses, the delete paths
     * and the empty-view checks all branch on it.
     */
    private int currentTab = 0;

    /**
     * Shows the push result toasts.
     */
    private class PushHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // What 101 shows the network toast and also drops any queued 100 message, so the
            // push-failure toast is not shown on top of it.
            switch (msg.what) {

                case 100:
                    showPushFailToast();
                    break;

                case 101:
                    showNetworkToast();
                    break;
            }
        }

    }
    /**
     * One listener serves the two tabs, the login button of the not-logged-in view and the
     * title-bar delete icon, telling them apart by view id.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txtVideo:
                    // Pending refresh and load-more indicators are stopped before the tab changes,
                    // because they belong to the tab being left.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    switchTab(0);
                    adapter.setMode(0);
                    refreshEmptyView();
                    // The count includes date tag rows, so the footer stays visible only when the
                    // adapter holds 60 or more rows for the new mode.
                    if(adapter.getCount() < 60) {
                            listView.hideFooter();
                    } else {
                        listView.showFooter();
                    }
                    break;
                case R.id.txtVideoList:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    switchTab(1);
                    adapter.setMode(1);
                    refreshEmptyView();
                    if(adapter.getCount() < 60) {
                        listView.hideFooter();
                    } else {
                        listView.showFooter();
                    }
                    break;
                case R.id.click_login:
                    // Started for a result so that onActivityResult can hide the login prompt when
                    // the login succeeds.
                    Intent LogintIntent = new Intent(context, UserLogin.class);
                    LogintIntent.putExtra("ISSHOWTOAST", true);
                    HistoryFragment.this.startActivityForResult(LogintIntent, loginRequestCode);
                    HistoryFragment.this.getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    break;
                case R.id.titlebar_right:
                    showClearDialog();
                    break;
            }
        }
    };

    @Override
    public void onTVPHttpResponse(TVPUrls url, String jsonString, Object extraData) {
        // Each response is matched to its request URL; the extraData objects passed to send calls
        // come back here unchanged and are cast by the handlers.
        if (TVPUrls.GET_PUSH_YINGDAN_HISTORY.equals(url)) {
            listView.stopRefresh();
            listView.stopLoadMore();
            handleGetPushResponse(jsonString, extraData);

        } else if (TVPUrls.DELETE_PUSH_YINGDAN_HISTORY.equals(url)) {
            handleDeletePushResponse(jsonString, extraData);
        } else if (TVPUrls.GET_HISTORY_WEB.equals(url)) {
            parseWebHistory(jsonString);
        } else if (TVPUrls.DELETE_HISTORY_WEB.equals(url)) {
            // Deleting web history changes no list here, because the local copy was already
            // removed before the request; only the empty tip and the delete button are refreshed.
            refreshEmptyView();
        }
    }

    /**
     * Parse data after deleting push logs
     */
    private void handleDeletePushResponse(String jsonString, Object extraData) {
        try {
            JSONObject jObj = new JSONObject(jsonString);
            int result = jObj.getInt("result");
            if (result == 1) {
                // The extraData is the list position given by deletePushHistory, or 0 from
                // clearPushHistory, which marks a clear-all request.
                int index = (Integer)extraData;
                JSONObject dataObj = jObj.getJSONObject("data");
                // The server's totalCount replaces the local count, so the tab title follows the
                // server even after a partial delete.
                videoListCount = dataObj.getInt("totalCount");
                updateTabTitle(1, videoListCount);
                if (index == 0) {
                    //to delete all the data
                    videoListData.clear();
                    refreshEmptyView();
                } else {
                    //only delete one item
                    videoListData.remove(index);
                    // Removing an entry can leave a date tag with no entries under it, so the tags
                    // are rebuilt after the removal.
                    addVideoDateTags(videoListData);
                    refreshEmptyView();
                }
                // The adapter is notified only while the push tab is shown; the other tab does not
                // display videoListData.
                if(currentTab == 1) {
                    adapter.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
        }
    }


    /**
     * Parse data after push logs request are finished
     */
    private void handleGetPushResponse(String jsonString, Object extraData) {
        try {
            JSONObject jObj = new JSONObject(jsonString);
            int result = jObj.getInt("result");
            if (result == 1) {
                JSONObject dataObj = jObj.getJSONObject("data");
                JSONArray jsonArray = dataObj.getJSONArray("historyYingdanList");
                videoListCount = dataObj.getInt("totalCount");
                updateTabTitle(1, videoListCount);

                // extraData is the isReset Boolean given by requestPushHistory; true clears the
                // list and restarts paging before this page is added.
                boolean reset = (Boolean) extraData;
                if (reset) {
                    videoListData.clear();
                    videoListPage = 0;
                }
                int length = jsonArray.length();
                // Only a non-empty page advances videoListPage, so a later load-more asks for the
                // same page number again instead of skipping past it.
                if (length > 0) {
                    videoListPage++;
                }
                // A page of fewer than 60 items means the server has nothing more, so load-more is
                // turned off while the push tab is shown.
                if (length < 60 && currentTab == 1) {
                    //hide footer when there is no data to load
                    listView.hideFooter();
                }

                for (int i = 0; i < length; i++) {
                    VideoListBean item = new VideoListBean();
                    // A malformed entry is skipped on its own, so the remaining entries of the
                    // page are still added.
                    try {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        item.setModule_id(jo.getInt("module_id"));
                        item.setTitle(jo.getString("title"));
                        item.setPostMinUrl(jo.getString("postMinUrl"));
                        item.setModuleStatus(jo.getInt("moduleStatus"));
                        item.setCreateTime(jo.getString("last_update_date"));
                        videoListData.add(item);
                    } catch (Exception e) {
                    }
                }

                //add date tag headers to the data
                addVideoDateTags(videoListData);

                if(currentTab == 1) {
                    adapter.notifyDataSetChanged();
                    refreshEmptyView();
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onTVPHttpError(TVPUrls url, String errorType, String message) {
        // Both indicators stop on any failed request, whichever tab made it.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (TVPUrls.GET_HISTORY_WEB.equals(url)) {
            // Only the web history request is preceded by showLoading in onRequestData, so only
            // its failure needs to hide the loading view.
            hideLoading();
        }
    }

    /**
     * Reload the current tab from the first page.
     */
    @Override
    public void onRefresh() {
        // Page 0 with reset true clears the current list before the first page is added again.
        if (currentTab == 0) {
            loadHistory(0, true);
        } else if (currentTab == 1){
            requestPushHistory(0, true);
        }
    }

    @Override
    public void onLoadMore() {
        //load more
        if (currentTab == 0) {
            // The next page number kept by the append path is passed on, so pages 0, 1, 2 are
            // requested in turn.
            loadHistory(videoPage, false);
        } else if (currentTab == 1){
            requestPushHistory(videoListPage, false);
        }
    }

    @Override
    protected void onRequestData(boolean isStart) {
        // Local history loads whether or not the user is logged in; the server requests are made
        // only for a logged-in user.
        if (isStart) {
            loadHistory(0, true);
            if (SkyUserDomain.isLogin()) {
                // The loading view is shown only when nothing is on screen yet, so stored local
                // rows are not hidden behind it while the server answers.
                if (adapter.getCount() == 0) {
                    showLoading();
                }
                requestWebHistory();
                requestPushHistory(0, true);
            }
        }

    }

    @Override
    protected void onCreateView(View fragmentView) {
        rootView = fragmentView;
        setContentView(R.layout.history_fragment);
        context = this.getActivity();
        // Shared user object holding the ids and token that the server requests read.
        userDomain = SkyUserDomain.getInstance(context);
        pushHandler = new PushHandler();
        // Creates the HTTP client with this fragment as the receiver of all responses.
        tvpHttp = TVPHttp.create(this);
        initViews();
        switchTab(0);
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * Initial ui views and views listeners
     */
    private void initViews() {
        noHistoryTip = rootView.findViewById(R.id.noHisTip);
        videoTab = (TextView) findViewById(R.id.txtVideo);
        videoTab.setOnClickListener(tabClickListener);
        videoListTab = (TextView) findViewById(R.id.txtVideoList);
        videoListTab.setOnClickListener(tabClickListener);
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.list);
        // Pull-to-refresh is turned off and only load-more stays enabled; onRefresh is still
        // called from onRequestData paths indirectly through loadHistory and requestPushHistory.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        // The adapter receives the static lists themselves, so changes made here show up after
        // notifyDataSetChanged without being passed in again.
        adapter = new HistoryAdapter(context, this);
        adapter.setHistoryList(historyData);
        adapter.setVideoList(videoListData);
        listView.setAdapter(adapter);
        initTitleBar();
        initNoLoginView();
        initSwipeMenu();
        // Titles are filled from the static counts at once, so counts from an earlier instance
        // appear before any reload.
        updateTabTitle(0, videoCount);
        updateTabTitle(1, videoListCount);
    }

    /**
     * Initial title bar of the history page, since the right view is a icon,
     * we need call setTBRightViewType() first, to tell titlebar to use ImageView.
     */
    private void initTitleBar() {
        setTBRightViewType(TitleBarFragment.RightViewType.IMAGEVIEW);
        // The right item can be cast to ImageView only after the view type was set on the line
        // before.
        deleteButton = (ImageView) getTBRightItem();
        BitmapDrawable delBitmapdawable = (BitmapDrawable) getResources().getDrawable(R.drawable.delete_icon);
        deleteBitmap = delBitmapdawable.getBitmap();
        deleteButton.setImageBitmap(deleteBitmap);
        deleteButton.setOnClickListener(tabClickListener);
        TextView middleText = (TextView) getTBMiddleText();
        middleText.setText(R.string.history);
    }

    /**
     * Add swipe menu config
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(CommonUtil.dpToPx(context, 80.0F));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(15);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // adddItem
                menu.addMenuItem(deleteItem);
            }

            @Override
            public boolean canSwipe(int position) {
                if (position == HistoryAdapter.TYPE_DATE_HEADER) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The swiped row is deleted from the list of whichever tab is active when the menu
                // item is tapped.
                if (currentTab == 0) {
                    deleteWebHistory(position);
                } else if (currentTab == 1) {
                    deletePushHistory(position);
                }
            }
        });

        // set click item listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                // The row position from the list is moved down by one before it is used as an
                // adapter index; a result at or past the adapter count is ignored.
                int position = posi - 1;
                if (position >= adapter.getCount()) {
                    return;
                }

                Object item = adapter.getItem(position);
                // Any non-VideoListBean item is treated as a history row; a HistoryData with a
                // non-empty url opens in WebActivity, and other items do nothing.
                if (!(item instanceof VideoListBean)) {
                    //mean that user click the web history item
                    if (item instanceof HistoryData) {
                        HistoryData historyData = (HistoryData) item;
                        String url = historyData.getUrl();

                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("rsName",historyData.getTitle());
                            context.startActivity(intent);
                        }
                    }
                    return;
                }

                int moduleId = ((VideoListBean) item).getModule_id();
                // A module id of 0 or less is not opened; moduleStatus 1 shows a toast instead of
                // opening the detail screen.
                if (moduleId > 0) {
                    //mean that is a correct video list module_id.
                    if (((VideoListBean) item).getModuleStatus() == 1) {
                        Toast.makeText(context, "影单已删除", Toast.LENGTH_SHORT).show();
                    } else {
                        VideoListDetailActivity.start(context, moduleId);
                    }
                }
            }
        });
    }

    /**
     * initialize no login View and set click listener
     */
    private void initNoLoginView() {
        noLoginView = (NoLoginView) rootView.findViewById(R.id.his_nologinview);
        // Visibility is set once here; after a successful login onActivityResult hides the view.
        if (SkyUserDomain.isLogin()) {
            noLoginView.setVisibility(View.GONE);
        } else {
            noLoginView.setVisibility(View.VISIBLE);
        }
        TextView tipTxt = (TextView) noLoginView.findChildView(R.id.text_tip);
        tipTxt.setText("登陆后便可从上次观看处继续观看");
        View loginBtn = noLoginView.findChildView(R.id.click_login);
        loginBtn.setOnClickListener(tabClickListener);
    }


    /**
     * Load history from local database, page size is 60
     * @param isReset whether clear the history data first
     */
    private void loadHistory(final int pageNum, final boolean isReset) {
        LogUtil.debug("requestData");
        // A reset shows the footer again; appendHistoryPage hides it once a short page arrives.
        if (isReset) {
            listView.showFooter();
        }
        // Page n reads rows starting at n * 60, up to 60 rows; page 2, for example, asks for rows
        // 120 to 179.
        List<HistoryData> historyList = HistoryUtil.queryHistory(context, pageNum
                * 60, 60);
        appendHistoryPage(historyList, isReset);
        LogUtil.debug("request history from:" + pageNum * 60 + " get:"
                + historyList.size() + " whole:" + historyData.size());
        // When logged in the empty tip waits for the server history instead of being set from the
        // local rows alone.
        if (!SkyUserDomain.isLogin()) {
            refreshEmptyView();
        }

        // The database count and the stopping of the indicators are delayed by 400 ms on the
        // list's message queue rather than done at once.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                videoCount = HistoryUtil.getHistoryCount(context);
                updateTabTitle(0, videoCount);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }, 400L);
    }


    private void requestWebHistory() {
        TVPHttpParams httpParams = new TVPHttpParams();
        httpParams.addPair("uid", userDomain.openId);
        httpParams.addPair("start", 0);
        // The web history is requested in a single call from offset 0 with the largest int as
        // size, so it is never paged.
        httpParams.addPair("size", Integer.MAX_VALUE);
        httpParams.addPair("type", "VIDEO");
        httpParams.addPair("_s", "without using");
        tvpHttp.sendWithParams(TVPUrls.GET_HISTORY_WEB, httpParams);
    }

    /**
     * Send the request for getting push logs info
     */
    private void requestPushHistory(int pageNum, boolean isReset) {
        TVPHttpParams httpParams = new TVPHttpParams();
        httpParams.addPair("userId", userDomain.user_id);
        httpParams.addPair("pageNumber", pageNum);
        httpParams.addPair("pageSize", 60);
        // isReset travels as the request's extra data and is read back as a Boolean in
        // handleGetPushResponse.
        tvpHttp.send(TVPUrls.GET_PUSH_YINGDAN_HISTORY, httpParams, isReset);
    }

    private void appendHistoryPage(List<HistoryData> data, boolean isReset) {
        // On reset the list is emptied and paging restarts at 0 before the new rows go in.
        if (isReset) {
            historyData.clear();
            videoPage = 0;
        }

        int size = data.size();
        if (size > 0) {
            videoPage++;
        }
        // Fewer than 60 rows means the end of the local table, so load-more is turned off while
        // the video tab is shown.
        if (size < 60 && currentTab == 0) {
            listView.hideFooter();
        }

        historyData.addAll(data);
        // Old tags are removed and new ones inserted across the whole list, so rows appended from
        // a later page still fall under the right tags.
        addDateTags(historyData);

        adapter.notifyDataSetChanged();
    }

    public void showPushFailToast() {
        ToastUtil.showToast(context, R.string.push_fail);
    }

    private void showNetworkToast() {
        // A pending push-failure message is removed first, so the failure toast does not follow
        // the network toast.
        if (pushHandler.hasMessages(100)) {
            pushHandler.removeMessages(100);
        }
        ToastUtil.showPushToast(context);
    }

    /**
     * switch between video tab and videoList tab
     *
     * @param switchPosition :0=history data ,1=video list data
     */
    private void switchTab(int switchPosition) {
        // Sets only the tab index and the tab colours; callers switch the adapter mode and the
        // empty view themselves.
        currentTab = switchPosition;
        if (switchPosition == 0) {
            videoTab.setTextColor(0xff3eaf5a);
            videoListTab.setTextColor(Color.DKGRAY);
        } else {
            videoTab.setTextColor(Color.DKGRAY);
            videoListTab.setTextColor(0xff3eaf5a);
        }

    }

    /**
     * If there is no history data, a prompt tips will be shown
     */
    private void refreshEmptyView() {
        // The delete button is brought up to date on every call, even when the early return below
        // is taken.
        updateDeleteButton();
        if (currentTab == 0) {
            if (historyData.size() > 0) {
                noHistoryTip.setVisibility(View.GONE);
                return;
            }
        } else if (currentTab == 1) {
            if (videoListData.size() > 0) {
                noHistoryTip.setVisibility(View.GONE);
                return;
            }
        }
        // Reached when the active tab's list is empty, or when currentTab is neither 0 nor 1.
        noHistoryTip.setVisibility(View.VISIBLE);

    }

    /**
     * Add date tags to the history data, including these kinds of date: 今天,昨天,更早
     *
     * @param data date source
     */
    public void addDateTags(List<HistoryData> data) {
        // Each of the three flags starts at 1 and drops to 0 once its tag has been inserted, so
        // each tag appears at most once.
        int todayIndex = 1, yesterdayIndex = 1, earlyIndex = 1;

        for (int i = 0; i < data.size(); i++) {
            HistoryData item = data.get(i);
            // Old tags are removed and i is stepped back, so the entry that moves into slot i is
            // checked next.
            if (item.isTag) {
                data.remove(i);
                i--;
                continue;
            }
            // Offset -1 is today, 0 is yesterday and 1 is earlier or an unreadable date, as
            // produced by dateOffsetFromToday.
            int offset = dateOffsetFromToday(item.getViewDate(), "yyyy-MM-dd HH:mm:ss");
            switch (offset) {
                case -1:
                    if (todayIndex != 0) {
                        // Inserting at i moves the entry to i + 1, where the next pass sees it
                        // again with the flag already 0; for [A today] the list becomes [today
                        // tag, A] and A is not tagged twice.
                        data.add(i, createDateTag(offset));
                        todayIndex = 0;
                    }
                    break;
                case 0:
                    if (yesterdayIndex != 0) {
                        data.add(i, createDateTag(offset));
                        yesterdayIndex = 0;
                    }

                    break;
                case 1:
                    if (earlyIndex != 0) {
                        data.add(i, createDateTag(offset));
                        earlyIndex = 0;
                    } else {
                        // The pass ends at the second entry that falls in the earlier group, so
                        // entries after it are left as they are.
                        return;
                    }

                    break;
            }
        }

    }

    /**
     * Add date tags to the video list data
     */
    public void addVideoDateTags(List<VideoListBean> data) {
        // Same tag pass as addDateTags, but for video-list items dated by their create time
        // instead of their view date.
        int todayIndex = 1, yesterdayIndex = 1, earlyIndex = 1;

        for (int i = 0; i < data.size(); i++) {
            VideoListBean item = data.get(i);
            if (item.isTag) {
                data.remove(i);
                i--;
                continue;
            }
            int offset = dateOffsetFromToday(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            switch (offset) {
                case -1:
                    if (todayIndex != 0) {
                        data.add(i, createVideoDateTag(offset));
                        todayIndex = 0;
                    }
                    break;
                case 0:
                    if (yesterdayIndex != 0) {
                        data.add(i, createVideoDateTag(offset));
                        yesterdayIndex = 0;
                    }

                    break;
                case 1:
                    if (earlyIndex != 0) {
                        data.add(i, createVideoDateTag(offset));
                        earlyIndex = 0;
                    } else {
                        return;
                    }

                    break;
            }
        }

    }

    /**
     * add date label
     */
    private HistoryData createDateTag(int type) {
        HistoryData tagData = new HistoryData();
        // Any type other than -1, 0 or 1 leaves the title unset but still marks the entry as a
        // tag.
        if (type == -1) {
            tagData.setTitle("今天");
        } else if (type == 0) {
            tagData.setTitle("昨天");
        } else if (type == 1) {
            tagData.setTitle("更早");
        }
        tagData.isTag = true;
        return tagData;
    }

    private VideoListBean createVideoDateTag(int type) {
        VideoListBean tagData = new VideoListBean();
        if (type == -1) {
            tagData.setTitle("今天");
        } else if (type == 0) {
            tagData.setTitle("昨天");
        } else if (type == 1) {
            tagData.setTitle("更早");
        }
        tagData.isTag = true;
        return tagData;
    }

    /**
     * Returns 1 when the date cannot be parsed, so such entries fall into the earlier group.
     */
    private int dateOffsetFromToday(String date, String formatter) {
        SimpleDateFormat format = new SimpleDateFormat(formatter, Locale.getDefault());
        int offset = 1;
        try {
            Date d1 = format.parse(date);
            Date today = new Date();
            offset = dayDifference(d1, today);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return offset;
    }

    /**
     * Cuts since down to local midnight by formatting and parsing it as yyyy-MM-dd, then measures
     * until against that midnight in milliseconds.
     */
    private int dayDifference(Date until, Date since) throws ParseException {
        if (since == null)
            since = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date todayDate = format.parse(format.format(since));

        // With midnight today as T, a time of yesterday 15:00 is 9 hours before T, within 24
        // hours, so 0; exactly T minus 24 hours also counts as 0.
        if (todayDate.getTime() - until.getTime() > 0
                && todayDate.getTime() - until.getTime() <= 86400000L) {
            return 0;
        } else if (todayDate.getTime() - until.getTime() <= 0) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == loginRequestCode) {
                noLoginView.setVisibility(View.GONE);
                noHistoryTip.setVisibility(View.GONE);
                onRequestData(false);
            } else if (requestCode == 1001) {
                // Request code 1001 hands control to the adapter's own pushPendingData.
                adapter.pushPendingData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * delete all the history date
     */
    public static void clearData() {
        videoListData.clear();
        historyData.clear();
        videoCount = 0;
        videoListCount = 0;
    }

    /**
     * delete single web page history
     */
    private void deleteWebHistory(int position) {
        // The position must be inside both the adapter and historyData, since the item is read
        // from one and removed from the other.
        if (position < 0 || position >= adapter.getCount() || position >= historyData.size()) {
            return;
        }
        HistoryData historyData = (HistoryData) adapter.getItem(position);
        // The value stored as start position is the server historyId set in parseWebHistory; a
        // non-zero value means the entry also exists on the server.
        long uid = historyData.getStartPosition();
        // The database row is removed by URL before the list changes, so the recount below no
        // longer includes it.
        HistoryUtil.deleteHistoryByUrl(context, historyData.getUrl());
        if(uid != 0) {
            TVPHttpParams httpParams = new TVPHttpParams();
            httpParams.addPair("_s", "without using");
            httpParams.addPair("hid", "" + historyData.getStartPosition());
            httpParams.addPair("uid", SkyUserDomain.getInstance(context).openId);
            tvpHttp.sendWithParams(TVPUrls.DELETE_HISTORY_WEB, httpParams);
        }
        // Removes by position from the static list, which is the same list the adapter reads in
        // video mode.
        HistoryFragment.historyData.remove(position);
        addDateTags(HistoryFragment.historyData);
        adapter.notifyDataSetChanged();

        //over write videoCount from database
        videoCount = HistoryUtil.getHistoryCount(context);
        updateTabTitle(0, videoCount);
    }

    /**
     * Delete the push videoList by moduleId
     */
    private void deletePushHistory(final int position) {
        Object item = adapter.getItem(position);
        if (item instanceof VideoListBean) {
            int module_id = ((VideoListBean) item).getModule_id();
            if (module_id > 0) {

                // The header string joins user id, access token and module id with no separator,
                // for example id 7, token t and module 42 give 7t42.
                String contextString = userDomain.user_id + userDomain.access_token + module_id;

                // send the delete request
                TVPHttpParams httpParams = new TVPHttpParams();
                httpParams.addPair("userId", userDomain.user_id);
                httpParams.addPair("moduleId", module_id);
                // The row position travels as extra data and comes back as the index in
                // handleDeletePushResponse; no local change is made until that response.
                tvpHttp.sendWithHeader(TVPUrls.DELETE_PUSH_YINGDAN_HISTORY, httpParams, contextString, position);
            }
        }

    }

    /**
     * show clear history dialogue
     */
    private void showClearDialog() {
        ItemListDialog dialog = new ItemListDialog(context);
        if (currentTab == 0) {
            dialog.addWarningItem("确认要清除所有播放历史");
        } else {
            dialog.addWarningItem("确认要清除所有影单历史");
        }

        dialog.addHighlightItem("清除");
        dialog.populateItems();
        dialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(Dialog dialogInterface, String tag) {
                // Only the highlighted item clears; tapping the warning text leaves the dialog
                // open.
                if ("清除".equals(tag)) {
                    clearHistory(currentTab);
                    dialogInterface.dismiss();
                    ClickAgent.clearHistory(context);
                }
            }
        });
        dialog.show();
    }

    /**
     * clear different type's history data
     * @param clearMode 0=video history, 1=video list history
     */
    private void clearHistory(int clearMode) {
        // Video history is cleared locally at once; push history is cleared only after the server
        // replies, in handleDeletePushResponse with index 0.
        if (clearMode == 0) {
            clearWebHistory();
            if (adapter != null) {
                adapter.clearHistory();
                noHistoryTip.setVisibility(View.VISIBLE);
                disableDeleteButton();
            }

        }else if (clearMode == 1) {
            clearPushHistory();
        }
    }

    /**
     * clear all history data on special module: video
     */
    private void clearWebHistory() {
        videoCount = 0;
        updateTabTitle(0, videoCount);
        HistoryUtil.clearHistory(context);
        TVPHttpParams httpParams = new TVPHttpParams();
        httpParams.addPair("_s", "without using");
        // hid 0 asks the server to delete all web history for the user, while deleteWebHistory
        // sends a single historyId.
        httpParams.addPair("hid", 0);
        httpParams.addPair("uid", SkyUserDomain.getInstance(context).openId);
        tvpHttp.sendWithParams(TVPUrls.DELETE_HISTORY_WEB, httpParams);
    }

    /**
     * delete all history data on special module: VideoList
     */
    private void clearPushHistory() {

        // Builds the header from user id, access token and the literal 0, matching the moduleId of
        // 0 sent below.
        String contextString = userDomain.user_id + userDomain.access_token + "0";

        // send the delete request
        TVPHttpParams httpParams = new TVPHttpParams();
        httpParams.addPair("userId", userDomain.user_id);
        httpParams.addPair("moduleId", 0);
        // Extra data 0 makes handleDeletePushResponse clear the whole list instead of removing one
        // row.
        tvpHttp.sendWithHeader(TVPUrls.DELETE_PUSH_YINGDAN_HISTORY, httpParams, contextString, 0);
    }

    /**
     * enable delete button when there is history data
     */
    private void enableDeleteButton() {
        deleteButton.setClickable(true);
        deleteButton.setImageBitmap(deleteBitmap);
    }

    /**
     * disable delete button when there is no history data
     */
    private void disableDeleteButton() {
        deleteButton.setClickable(false);
        // The disabled look is a translucent copy of the original delete bitmap made by
        // BitmapGray.
        deleteButton.setImageBitmap(BitmapGray.createTranslucentBitmap(deleteBitmap));
    }

    /**
     * update delete button state according to history data
     */
    private void updateDeleteButton() {
        // Chooses the list by the active tab, so switching tabs must be followed by
        // refreshEmptyView to bring the button in line.
        if (currentTab == 0) {
            if (historyData.size() == 0) {
                disableDeleteButton();
            } else {
                enableDeleteButton();
            }
        } else if (currentTab == 1) {
            if (videoListData.size() == 0) {
                disableDeleteButton();
            } else {
                enableDeleteButton();
            }
        }

    }

    /**
     * update tab title
     */
    private void updateTabTitle(int type, int num) {
        if (type == 0) {
            // A count of zero shows only the label; otherwise a space and the number follow it.
            if (num != 0) {
                videoTab.setText("视频 " + num);
            } else {
                videoTab.setText("视频");
            }
        } else if (type == 1) {
            if (num != 0) {
                videoListTab.setText("影单 " + num);
            } else {
                videoListTab.setText("影单");
            }
        }
    }


    private void parseWebHistory(String jsonString) {
        List<HistoryData> historyList = new ArrayList<HistoryData>();
        try {
            // The response body is expected to be a bare JSON array; a parse error hides the
            // loading view and saves nothing.
            JSONArray arr = new JSONArray(jsonString);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject historyObj = arr.getJSONObject(i);
                HistoryData history = new HistoryData();
                String url = historyObj.getString("url");
                history.setUrl(url);
                history.setTitle(historyObj.getString("title"));
                int progress = 0;
                String progressText = historyObj.getString("point");
                // The point value END becomes progress -1; any other text is parsed as an int, and
                // a failed parse leaves progress at 0.
                if (progressText.equals("END")) {
                    progress = -1;
                } else {
                    try {
                        progress = Integer.valueOf(progressText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                history.setProgress(progress);
                history.setViewDate(historyObj.getString("lastViewDate"));
                history.setSource(CommonUtil.getSourceName(context, url));
                history.setMediaId(historyObj.getString("userId"));
                // The server historyId fills both the timestamp and the start position;
                // deleteWebHistory reads the start position to decide whether to call the server.
                history.setTimestamp(historyObj.getLong("historyId"));
                history.setCanPlay(false);
                history.setStartPosition(Long.valueOf(historyObj.getLong("historyId")));
                // Only the first part of the rs path is kept as the subtitle.
                history.setSubtitle(parseRsPath(historyObj.getString("rsPath")));
                historyList.add(history);
            }
            // An empty response still goes through the save task below, whose completion hides the
            // loading view and reloads page 0.
            if (historyList.size() == 0) {
                refreshEmptyView();
            }
            //通过异步线程去保存历史记录以避免有卡顿
            new SaveDataAsyncTask(historyList).executeOnExecutor(Executors.newCachedThreadPool());
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Returns the first segment of a two-part rs path, or an empty string otherwise.
     */
    private static String parseRsPath(String rsPath) {
        // A path with exactly one slash, such as a/b, gives a; no slash or two or more slashes,
        // such as a/b/c, give an empty string.
        String[] arr = rsPath.split("/");
        if (arr.length == 2) {
            return arr[0];
        }
        return "";
    }

    /**
     * Writes the parsed server history into the local database off the main thread, then reloads
     * the list from the database on the main thread.
     */
    private class SaveDataAsyncTask extends AsyncTask<Void, Void, Void> {


        List<HistoryData> historyList;


        public SaveDataAsyncTask(List<HistoryData> historyList) {
            this.historyList = historyList;

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            LogUtil.debug("start save history data");
            for (HistoryData historyData : historyList) {
                // A row that cannot be inserted is updated instead, so repeated fetches refresh
                // existing rows.
                if (!HistoryUtil.insertHistory(context, historyData)) {
                    HistoryUtil.updateHistory(context, historyData);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            LogUtil.debug("finish save history data");
            // Reloading page 0 after saving rebuilds the list and its date tags from the database,
            // which now holds both local and server entries.
            hideLoading();
            //reload data from database to refresh tag header
            loadHistory(0, true);
        }
    }
}
