/*
 * Shows the user's collected items in two tabs that share one swipe-to-delete list: web entries,
 * read in pages of 100 from a local store through WebCollectUtil, and video lists (影单), fetched
 * from the server in pages of 100. onRequestData starts both loads. When the user is logged in it
 * also fetches the web collects from the server, and SaveDataAsyncTask writes that reply into the
 * local store and then reloads local page 0. Every server reply comes back through
 * responseHandler, which dispatches on the TVPUrls id. The lists and totals are static, so they
 * outlive a fragment instance until clearCollectCache empties them, and a tab switch swaps the
 * adapter and recomputes the empty tip, the clear button and the load-more state.
 */
package com.obbetia.skyclientcenter.collect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.collect.bean.CollectVideoListDataBean;
import com.obbetia.skyclientcenter.collect.bean.CollectVideoListResultBean;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's load-more listener. onLoadMore pages whichever tab is current, while
 * onRefresh does nothing because pull refresh is switched off in initViews.
 */
public class CollectFragment extends TitleBarFragment implements PullToRefreshSwipeMenuListView.IXListViewListener {
    private CollectApdater webAdapter;
    private VideoListAdapter videoAdapter;
    private TVPHttp http;
    private View rootView;
    private Context context;
    private PullToRefreshSwipeMenuListView listView;
    private TextView webTab;
    /** 保存视频*/
    private static List<Web> collectedWebs = new ArrayList<Web>();
    private ImageView rightIcon;
    private SkyUserDomain userDomain;
    private NoLoginView noLoginView;
    private View noCollectTip;
    private Bitmap deleteBitmap;
    /**
     * Passed to startActivityForResult for the login screen and matched again in onActivityResult,
     * so only that result triggers a reload.
     */
    private int requestCode = 10000;
    /**
     * Decides which branch the swipe delete, item click, clear dialog, empty tip and right button
     * take, so it must be set through switchTab before any of them run.
     */
    private int currentTab = TAB_WEB;
    private final static int TAB_WEB = 0;
    private final static int TAB_VIDEOLIST = 1;
    private TextView videoTab;
    /**
     * Next local page to read. The GetLocalCollectAsyncTask constructor assigns it, a refresh
     * resets it to 0, and each non-empty page increments it.
     */
    private int webPage = 0;
    private int videoPage = 0;
    /**
     * The adapter is given this same list through setBeans, so removals and appends here appear in
     * the list after notifyDataSetChanged.
     */
    private static List<VideoListBean> collectedVideoLists = new ArrayList<VideoListBean>();
    private static int webTotal;
    private static int videoTotal;

    /**
     * Empties the static lists and totals that every instance shares, so a later instance starts
     * without the earlier user's rows or counts.
     */
    public static void clearCollectCache() {
        collectedVideoLists.clear();
        collectedWebs.clear();
        webTotal = 0;
        videoTotal = 0;
    }

    @Override
    protected void onCreateView(View v) {
        rootView = v;
        setContentView(R.layout.collect_fragment);
        context = getActivity();
        // Every request sent through this object reports to responseHandler. The same object is
        // also handed to VideoListAdapter in initViews.
        http = TVPHttp.create(responseHandler);
        userDomain = SkyUserDomain.getInstance(context);
        // initViews has to run before initSwipeMenu, because it assigns listView, which
        // initSwipeMenu configures.
        initViews();
        initSwipeMenu();

    }

    /** 滑动删除*/
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public boolean canSwipe(int position) {
                // Every row can be swiped, on either tab.
                return true;
            }

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // The delete button is 80 dp wide, converted to pixels for this screen.
                deleteItem.setWidth(CommonUtil.dpToPx(context, 80.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu index is ignored because create adds only the delete item, so any menu
                // click means delete.
                if (currentTab == TAB_WEB) {
                    deleteWebCollect(position);
                } else if (CollectFragment.this.currentTab == CollectFragment.TAB_VIDEOLIST) {
                    VideoListBean bean = videoAdapter.getBean(position);

                    // Allow delete
                    if (bean instanceof VideoListBean && bean.getModule_id() > 0) {

                        // The header value joins user id, access token and module id. For example,
                        // user "7", token "abc" and module 12 give "7abc12". Clearing all lists
                        // uses 0 as the id instead.
                        String authorization = userDomain.user_id + userDomain.access_token + bean.getModule_id();
                        TVPHttpParams params = new TVPHttpParams();
                        params.addPair("yingdan_id", bean.getModule_id());
                        params.addPair("user_id", userDomain.user_id);
                        http.sendWithHeader(TVPUrls.VIDEOLIST_UNCOLLECT, params, authorization, "");
                        // The row is removed locally without waiting for the reply.
                        // handleUncollectResponse later sets the tab total from the server's data
                        // field.
                        collectedVideoLists.remove(position);

                        videoAdapter.notifyDataSetChanged();
                    }
                }

            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the list position into an adapter index by dropping one leading row before
                // reading the adapter.
                position = position - 1;
                if (currentTab == TAB_WEB) {
                    Web web = webAdapter.getWeb(position);
                    Intent intent = new Intent(context, WebActivity.class);
                    // The web entry's title field holds the page address (filled from "url" in
                    // handleWebCollectResponse) and is sent as the "url" extra. Entries with an
                    // empty address ignore the click.
                    String title = web.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("url", title);
                        intent.putExtra("rsName", web.getLink());
                        context.startActivity(intent);
                        LogSubmitUtil.submitHit(3, web.getName(), 1);
                    }

                } else if (currentTab == TAB_VIDEOLIST) {
                    VideoListBean bean = videoAdapter.getBean(position);
                    int module_id = bean.getModule_id();
                    if (module_id > 0) {

                        // A module status of 1 shows the deleted toast instead of opening the
                        // detail screen.
                        if (bean.getModuleStatus() == 1) {
                            Toast.makeText(context, "影单已删除", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            VideoListDetailActivity.start(context, module_id);
                        }

                    }

                }

            }
        });
    }

    /** 删除网页收藏*/
    private void deleteWebCollect(int position) {
        // get web
        Web web = webAdapter.getWeb(position);

        // delete from database
        WebCollectUtil.removeCollect(context, web.getTitle());

        // The url field carries the server collectionId. An empty id or "0" marks an entry kept
        // only locally, so no server delete is sent for it.
        String id = web.getUrl();
        if (!TextUtils.isEmpty(id) && !id.equals("0")) {
            TVPHttpParams params = new TVPHttpParams();
            params.addPair("_s", "without using");
            params.addPair("ucId", web.getUrl());
            params.addPair("userId", SkyUserDomain.getInstance(context).openId);
            http.sendWithParams(TVPUrls.DELETE_WEB_COLLECT, params);
        }

        ClickAgent.deleteCollect(context, web.getName());
        LogSubmitUtil.submitCollection(0, web.getName(), web.getLink(), web.getTitle(), 1);
        // The local store row is removed first, so the count read back for the tab text already
        // excludes the deleted entry.
        collectedWebs.remove(position);
        updateWebTabText(WebCollectUtil.getCount(context));
        webAdapter.notifyDataSetChanged();
        // Without a server id no delete response comes to update these.
        if (TextUtils.isEmpty(id) || id.equals("0")) {
            updateRightButtonState();
            updateEmptyTip();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onRequestData(boolean isRefresh) {
        // Load more is re-enabled before page 0 reloads, because an earlier short page may have
        // turned it off.
        listView.enableLoadMore();
        // Local page 0 reloads with refresh set, replacing the web list. Each call builds a new
        // cached thread pool for the task.
        new GetLocalCollectAsyncTask(0, true).executeOnExecutor(Executors.newCachedThreadPool());
        // Video lists are requested on every call, whether or not the user is logged in.
        requestVideoCollect(0, true);
        if (isUserLoggedIn()) {
            // The loading view appears only when no web rows are shown yet, so rows already on
            // screen stay visible during the sync.
            if (this.webAdapter.getCount() == 0) {
                showLoading();
            }
            requestWebCollect();

        }
    }

    /** 请求网页收藏*/
    private void requestWebCollect() {

        TVPHttpParams params = new TVPHttpParams();
        params.addPair("userId", userDomain.openId);
        params.addPair("pageNum", 0);
        // pageNum 0 with Integer.MAX_VALUE as the size asks for every web collect in one reply.
        // That reply is parsed in handleWebCollectResponse.
        params.addPair("pageSize", Integer.MAX_VALUE);
        params.addPair("type", "video");
        params.addPair("_s", "without using");
        http.sendWithParams(TVPUrls.GET_WEB_COLLECT, params);
    }

    /** 请求视频收藏*/
    private void requestVideoCollect(int pageNumber, boolean refresh) {
        TVPHttpParams params = new TVPHttpParams();
        params.addPair("user_id", userDomain.user_id);
        params.addPair("pageNumber", pageNumber);
        params.addPair("pageSize", 100);

        // The refresh flag travels with the request and comes back as the result object, which
        // handleCollectVideoList casts to Boolean.
        http.send(TVPUrls.VIDEOLIST_GET_COLLECT, params, refresh);
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    private void initPending() {

    }

    private void initViews() {
        initPending();
        initTitleBar();
        noLoginView = (NoLoginView) rootView.findViewById(R.id.noLoginView);
        TextView tip = (TextView) noLoginView.findChildView(R.id.text_tip);
        tip.setText("登陆后便可将收藏同步至云端");
        noLoginView.findChildView(R.id.click_login).setOnClickListener(clickListener);
        // The login prompt stays visible only while the user is logged out. onActivityResult hides
        // it after a successful login.
        if (userDomain.getIsLogin()) {
            noLoginView.setVisibility(View.GONE);
        }

        noCollectTip = rootView.findViewById(R.id.noCollectTip);

        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.list);

        webAdapter = new CollectApdater(context);
        // The adapter works on the static web list, so the async tasks only need to change that
        // list and call notifyDataSetChanged.
        webAdapter.setWebs(collectedWebs);
        listView.setAdapter(webAdapter);
        // Pull refresh is off and load more is on, which makes onLoadMore the only paging path.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);

        videoAdapter = new VideoListAdapter(context, http);
        videoAdapter.setBeans(collectedVideoLists);

        webTab = (TextView) findViewById(R.id.txtVideo);
        webTab.setOnClickListener(clickListener);
        videoTab = (TextView) findViewById(R.id.txtVideoList);
        videoTab.setOnClickListener(clickListener);

        // The view opens on the web tab. Its count comes from the local store, while the video tab
        // shows the cached server total.
        switchTab(TAB_WEB);
        updateWebTabText(WebCollectUtil.getCount(context));
        updateVideoTabText(videoTotal);
    }

    private void initTitleBar() {
        setTBRightViewType(RightViewType.IMAGEVIEW);

        Resources r = getResources();
        // The full-color bitmap is kept so that disableRightButton can derive a translucent copy
        // from it and enableRightButton can restore it.
        deleteBitmap = ((BitmapDrawable) r.getDrawable(R.drawable.delete_icon)).getBitmap();
        rightIcon = (ImageView) this.getTBRightItem();
        rightIcon.setImageBitmap(deleteBitmap);
        rightIcon.setOnClickListener(clickListener);
        TextView title = (TextView) getTBMiddleText();
        title.setText(R.string.collect);
    }

    /** 无收藏时，显示没有数据提示控件*/
    private void updateEmptyTip() {
        int count = 0;
        if (currentTab == TAB_WEB) {
            count = webAdapter.getCount();
        } else if (currentTab == TAB_VIDEOLIST) {
            count = videoAdapter.getCount();
        }
        // INVISIBLE hides the tip but keeps its layout space, so the list does not shift when the
        // tip toggles.
        if (count <= 0) {
            noCollectTip.setVisibility(View.VISIBLE);
        } else {
            noCollectTip.setVisibility(View.INVISIBLE);
        }
    }

    private void switchTab(int tab) {
        currentTab = tab;
        if (currentTab == TAB_WEB) {
            // Marks the active tab in green and the other in grey. The adapter swap happens in
            // clickListener, not here.
            webTab.setTextColor(0xff3eaf5a);
            videoTab.setTextColor(0xff444444);
        } else {
            webTab.setTextColor(0xff444444);
            videoTab.setTextColor(0xff3eaf5a);
        }
    }

    /** 显示清空收藏记录的弹窗*/
    private void showClearDialog() {
        ItemListDialog dialog = new ItemListDialog(context);
        if (currentTab == TAB_WEB) {
            dialog.addWarningItem(getResources().getString(R.string.clear_allwebprompt));

        } else if (currentTab == TAB_VIDEOLIST) {
            dialog.addWarningItem("确定要清除已收藏的影单吗");
        }
        dialog.addHighlightItem("清除");
        dialog.populateItems();
        dialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {

            @Override
            public void onItemClick(Dialog dialog, String content) {
                // Only the highlighted 清除 item acts; a click on the warning text does nothing.
                if (content.equals("清除")) {
                    if (currentTab == TAB_WEB) {
                        dialog.dismiss();
                        clearWebCollect();
                        ClickAgent.clearCollect(context);
                    } else if (currentTab == TAB_VIDEOLIST) {
                        dialog.dismiss();
                        clearVideoListCollect();
                    }
                }

            };
        });
        dialog.show();
    }

    /** 清空网页收藏记录*/
    protected void clearWebCollect() {
        TVPHttpParams params = new TVPHttpParams();
        params.addPair("_s", "without using");
        // Sends the same request as a single delete, but with ucId 0. The local store, list and
        // tab text are emptied at once, and the reply then recomputes the button and tip in
        // responseHandler.
        params.addPair("ucId", 0);
        params.addPair("userId", SkyUserDomain.getInstance(context).openId);
        http.sendWithParams(TVPUrls.DELETE_WEB_COLLECT, params);
        WebCollectUtil.clearAll(context);
        collectedWebs.clear();
        updateWebTabText(0);
        webAdapter.notifyDataSetChanged();
        showNoDataTips();
    }

    /** 清空影单收藏记录*/
    private void clearVideoListCollect() {
        // Sends id 0 in both the header value and yingdan_id. Nothing changes locally until the
        // reply, which empties the list once the returned total is 0.
        String authorization = userDomain.user_id + userDomain.access_token + 0;

        TVPHttpParams params = new TVPHttpParams();
        params.addPair("yingdan_id", 0);
        params.addPair("user_id", userDomain.user_id);
        http.sendWithHeader(TVPUrls.VIDEOLIST_UNCOLLECT, params, authorization, "");
    }

    @Override
    public void onRefresh() {
        // TODO 下拉刷新的时候是否请求数据和页面更新
    }

    @Override
    public void onLoadMore() {

        if (currentTab == TAB_WEB) {
            // Passes the current webPage, which the task constructor writes back unchanged before
            // reading page webPage times 100.
            new GetLocalCollectAsyncTask(webPage, false).executeOnExecutor(Executors
                    .newCachedThreadPool());
        } else if (currentTab == TAB_VIDEOLIST) {
            requestVideoCollect(videoPage, false);
        }
    }

    /**
     * The constructor sets the outer webPage, so building a task chooses the page that
     * loadInBackground reads later on a background thread.
     */
    private class GetLocalCollectAsyncTask extends AsyncTask<Void, Void, List<Web>> {
        boolean refresh;

        public GetLocalCollectAsyncTask(int page, boolean refresh) {
            webPage = page;
            this.refresh = refresh;
        }

        @Override
        protected List<Web> doInBackground(Void... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(List<Web> result) {
            onLocalLoaded(result);
        }

        protected List<Web> loadInBackground() {

            // Reads up to 100 rows starting at page times 100. For example, page 2 reads rows 200
            // to 299.
            return WebCollectUtil
                    .query(context, webPage * 100, 100);
        }

        /**
         * Runs on the UI thread once the read is done. With refresh set, the list is emptied and
         * webPage reset before the new rows are appended.
         */
        protected void onLocalLoaded(List<Web> result) {
            hideLoading();
            listView.stopLoad();
            if (refresh) {
                collectedWebs.clear();
                listView.enableLoadMore();
                webPage = 0;
            }
            collectedWebs.addAll(result);
            updateWebTabText(WebCollectUtil.getCount(context));
            updateRightButtonState();
            if (currentTab == TAB_WEB) webAdapter.notifyDataSetChanged();
            // A page shorter than 100 rows means the store has no more, so load more turns off.
            // For example, a 37-row page disables it, but only while the web tab is shown.
            if (result.size() < 100 && currentTab == TAB_WEB)
                listView.disableLoadMore();
            if (result.size() > 0) {
                // After a refresh that returns rows, webPage becomes 1, so the next load more asks
                // for rows 100 to 199.
                webPage++;
            }
            // The empty tip is refreshed here only when logged out. When logged in, the server
            // reply and delete replies update it.
            if (!SkyUserDomain.isLogin()) {
                updateEmptyTip();
            }
            super.onPostExecute(result);
        }
    }

    TVPHttpResponseHandler responseHandler = new TVPHttpResponseHandler() {

        @Override
        public void onTVPHttpResponse(TVPUrls id, String response, Object result) {
            // Video-list replies and uncollect replies stop the load-more indicator before
            // handling. Web-collect replies go through the save-and-reload path.
            if (TVPUrls.VIDEOLIST_GET_COLLECT.equals(id)) {
                listView.stopLoad();
                handleCollectVideoList(response, result);
            } else if (TVPUrls.VIDEOLIST_UNCOLLECT.equals(id)) {
                listView.stopLoad();
                handleUncollectResponse(response);
            } else if (TVPUrls.GET_WEB_COLLECT.equals(id)) {
                handleWebCollectResponse(response);
            } else if (TVPUrls.DELETE_WEB_COLLECT.equals(id)) {
                if ("0".equals(response)) {
                } else if ("1".equals(response)) {

                }
                // After each delete-web reply, whatever its body, the clear button and empty tip
                // are recomputed from the current list.
                updateRightButtonState();
                updateEmptyTip();
            }

        }

        @Override
        public void onTVPHttpError(TVPUrls id, String errorCode, String msg) {
            // On any error the loading view and the load-more indicator stop, and the lists keep
            // their current rows.
            hideLoading();
            listView.stopLoad();

        }
    };

    /** 判断是否用户已登录*/
    private boolean isUserLoggedIn() {

        return SkyUserDomain.getInstance(context).getIsLogin();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The clear button is active only when the current tab's list holds at least one row. The
     * video tab checks the static list, not the server total.
     */
    private void updateRightButtonState() {
        if (currentTab == TAB_WEB) {
            if (collectedWebs.size() == 0) {
                disableRightButton();
            } else {
                enableRightButton();
            }
        } else if (currentTab == TAB_VIDEOLIST) {
            if (collectedVideoLists.size() == 0) {
                disableRightButton();
            } else {
                enableRightButton();
            }
        }
    }

    private void enableRightButton() {
        rightIcon.setClickable(true);
        rightIcon.setImageBitmap(deleteBitmap);
    }

    private void disableRightButton() {
        rightIcon.setClickable(false);
        rightIcon.setImageBitmap(BitmapGray.createTranslucentBitmap(deleteBitmap));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.titlebar_right: {
                showClearDialog();
                break;
            }
            case R.id.txtVideo: {
                switchTab(TAB_WEB);
                // A tab switch swaps the adapter and enables load more only when at least 100 rows
                // are held, that is, when a full page has been read and more may follow.
                listView.setAdapter(webAdapter);
                updateEmptyTip();
                updateRightButtonState();
                listView.stopLoad();
                if (webAdapter.getCount() < 100) {
                    listView.disableLoadMore();
                } else {
                    listView.enableLoadMore();
                }
                break;
            }
            case R.id.txtVideoList: {
                switchTab(TAB_VIDEOLIST);
                listView.setAdapter(videoAdapter);
                updateEmptyTip();
                updateRightButtonState();
                listView.stopLoad();
                if (videoAdapter.getCount() < 100) {
                    listView.disableLoadMore();
                } else {
                    listView.enableLoadMore();
                }
                break;
            }
            case R.id.click_login: {
                Intent goLogin = new Intent(context, UserLogin.class);
                goLogin.putExtra("ISSHOWTOAST", true);
                // Opens login with requestCode 10000 and a slide-up animation. Success comes back
                // in onActivityResult.
                startActivityForResult(goLogin, requestCode);
                getActivity().overridePendingTransition(
                        R.anim.from_bottom_in,
                        R.anim.anim_none_300ms
                        );
                break;
            }
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Acts only on RESULT_OK for the login request code. It then hides the login prompt and
        // reloads both tabs.
        if (resultCode == activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                noLoginView.setVisibility(View.GONE);
                updateEmptyTip();
                onRequestData(false);

            }
        }

    }

    private void updateVideoTabText(int count) {
        // A zero count shows the bare label. For example, 5 gives "影单 5".
        if (count != 0) {
            videoTab.setText("影单 " + count);
        } else {
            videoTab.setText("影单");
        }
    }

    private void updateWebTabText(int count) {
        if (count != 0) {
            // The char ' ' joins as a space, so 12 gives "视频 12".
            webTab.setText("视频" + ' ' + count);
        } else {
            webTab.setText("视频");
        }
    }

    private void handleWebCollectResponse(String response) {
        // Maps each reply object onto a Web. name takes "title", title takes the address, url
        // takes collectionId as text (42 becomes "42"), link takes the source name of the address,
        // and icon takes the formatted creation time.
        List<Web> list = new ArrayList<Web>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                Web web = new Web();
                JSONObject object = array.getJSONObject(i);
                web.setName(object.getString("title"));
                web.setTitle(object.getString("url"));
                web.setUrl(String.valueOf(object.getLong("collectionId")));
                web.setLink(CommonUtil.getSourceName(context, object.getString("url")));
                web.setIcon(CommonUtil.formatTimestamp(object.getLong("creatTime"),
                        "yyyy-MM-dd HH:mm:ss"));
                list.add(web);

            }

            // An empty reply shows the tip at once. The save task still runs and triggers the
            // local reload.
            if (list.size() == 0) {
                updateEmptyTip();
            }
            new SaveDataAsyncTask(list).executeOnExecutor(Executors.newCachedThreadPool());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class SaveDataAsyncTask extends AsyncTask<Void, Void, Void> {
        List<Web> webs;

        public SaveDataAsyncTask(List<Web> webs) {
            this.webs = webs;
        }

        @Override
        protected Void doInBackground(Void... params) {

            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveDone(result);
        }

        /**
         * Upserts each entry keyed by its address: it inserts when the address is not yet stored
         * and updates otherwise. Local rows missing from the reply are left in place.
         */
        protected Void saveInBackground(Void... params) {
            for (Web web : this.webs) {
                if (!WebCollectUtil.isCollected(context, web.getTitle())) {

                    WebCollectUtil.insert(context, web, userDomain.openId);
                    LogUtil.log("collect", "Save to db " + web);
                } else {
                    WebCollectUtil.update(context, web, userDomain.openId);
                }
            }

            return null;

        }

        /**
         * Runs on the UI thread after the save. It hides loading and reloads local page 0 with
         * refresh, so the list shows the merged store.
         */
        protected void onSaveDone(Void result) {
            super.onPostExecute(result);
            hideLoading();
            new GetLocalCollectAsyncTask(0, true).executeOnExecutor(Executors
                    .newCachedThreadPool());
        }

    }

    private void handleCollectVideoList(String result, Object obj) {
        // obj is the refresh flag that requestVideoCollect sent with the request.
        boolean refresh = (Boolean) obj;
        // Parsed with fastjson. A null bean or null data leaves the list, page and total
        // unchanged.
        CollectVideoListResultBean bean = JSON.parseObject(result, CollectVideoListResultBean.class);
        if (bean != null) {
            CollectVideoListDataBean data = bean.getData();
            if (data != null) {

                List<VideoListBean> beans = data.getCollectYingdanList();
                // A missing list is treated as empty, so the page and load-more logic below still
                // run.
                if (null == beans) {
                    beans = new ArrayList<VideoListBean>();
                }

                // A refresh returning 100 rows leaves videoPage at 1, and the next load more
                // requests page 1. An empty page leaves it unchanged.
                if (refresh) {
                    videoPage = 0;
                }
                if (beans.size() > 0) {
                    videoPage++;
                }

                // Fewer than 100 rows ends paging, but load more is only disabled while the video
                // tab is shown. Otherwise the tab switch handles it from the row count.
                if (beans.size() < 100) {
                    if (CollectFragment.this.currentTab == CollectFragment.TAB_VIDEOLIST) {
                        listView.disableLoadMore();
                    }
                }
                if (refresh) {
                    collectedVideoLists.clear();
                }
                collectedVideoLists.addAll(beans);
                // The tab text uses the server's total count, not the number of rows loaded.
                videoTotal = data.getTotalCount();
                videoAdapter.setBeans(collectedVideoLists);
                videoAdapter.notifyDataSetChanged();
                updateVideoTabText(videoTotal);
                if (currentTab == TAB_VIDEOLIST) {
                    videoAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void handleUncollectResponse(String result) {

        try {
            JSONObject obj = new JSONObject(result);
            // The response's data field is taken as the new total shown on the tab. A swipe delete
            // has already removed its row; the list empties when nothing is left (clear all).
            videoTotal = obj.getInt("data");
            updateVideoTabText(videoTotal);
            // Clearing the static list here also empties the adapter, because both use the same
            // list.
            if (videoTotal == 0) {
                collectedVideoLists.clear();
            }
            if (CollectFragment.this.currentTab == CollectFragment.TAB_VIDEOLIST) {
                videoAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // On a parse failure the previous total and text stay, but the empty tip is still
            // recomputed below.
            e.printStackTrace();
        }

        updateEmptyTip();
    }

}
