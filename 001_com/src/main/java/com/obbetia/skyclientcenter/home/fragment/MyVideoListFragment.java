/*
 * Shows the signed-in user's video lists in a pull-to-refresh grid, with local drafts placed ahead
 * of server pages. Server pages are requested by loadPage and handled by httpResponseHandler,
 * which calls parseVideoList; drafts come back through draftListListener, and that work is posted
 * to the grid's UI thread. Both source lists are static, so their rows outlive any one fragment
 * instance until clearCache runs, and refreshGrid always rebuilds the displayed list from the two
 * of them. Submit broadcasts reload both sources and switch an upload banner on or off; the
 * listeners and the receiver set up during creation are released in onDestroy.
 */
package com.obbetia.skyclientcenter.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.home.adapter.FoundVideoListAdapter;
import com.obbetia.skyclientcenter.home.bean.UserVideoAlbumBean;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.CreateListActivity;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.videolist.bean.VideoListDraft;
import com.obbetia.torberel.tools.http.DraftTool;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.SkyBroadcast;
import com.obbetia.torberel.view.SkyPullGridview;
import com.obbetia.torberel.view.TitleBarFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVideoListFragment extends TitleBarFragment implements View.OnClickListener {
    private Context context;
    private SharedPreferences sharedPreferences;
    private TVPHttp tvpHttp;
    private SkyPullGridview skyPullGridview;
    private GridView gridView;
    private FoundVideoListAdapter adapter;
    private TextView uploadTipView;

    private DraftTool draftTool;
    private SkyUserDomain userDomain;

    /**
     * 来自服务器的影单列表
     */
    private static List<UserVideoAlbumBean> serverVideoList = new ArrayList<UserVideoAlbumBean>();

    /**
     * 本地草稿影单列表
     */
    private static List<UserVideoAlbumBean> draftVideoList = new ArrayList<UserVideoAlbumBean>();

    /**
     * Rebuilt by refreshGrid on every change, with drafts first and then server rows; the adapter
     * receives this same list instance each time.
     */
    private List<UserVideoAlbumBean> displayList = new ArrayList<UserVideoAlbumBean>();

    /**
     * Overwritten by each successful response's totalCount; parseVideoList uses it to stop paging
     * once enough server rows have been collected.
     */
    private int totalCount = 100;
    /**
     * Counts the server pages received since the last refresh, so it is also the index of the next
     * page. A refresh response resets it to 0 and then raises it to 1, so the next onLoadMore asks
     * for page 1.
     */
    private int pageNumber = 0;

    @Override
    protected void onCreateView(View viewRoot) {
        setContentView(R.layout.fragment_my_viedolist);

        // The order matters: initViews needs the context set in initData to build the adapter, and
        // initListeners needs the grid views created in initViews.
        initData();
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner appears only when nothing is shown. Because the static lists survive, a
        // re-created fragment may already show the earlier rows.
        if (displayList.size() == 0) {
            showLoading();
        }
    }

    @Override
    protected void onRequestData(boolean isFirst) {
        // 刷新：先更新草稿影单列表，再更新服务器影单列表
        draftTool.loadDraftsAsync(userDomain.user_id);
        // Always asks for page 0 as a refresh, which clears the server rows when the response
        // arrives.
        loadPage(0, true);
        skyPullGridview.stopLoadMore();
    }

    private void initData() {
        context = getActivity();
        sharedPreferences = DSPAplication.getPreferences();
        userDomain = SkyUserDomain.getInstance(context);

        // Every response and error from this client goes to httpResponseHandler.
        tvpHttp = TVPHttp.create(httpResponseHandler);

        draftTool = DraftTool.getInstance(context);
        // The listener reads gridView and the static lists; onDestroy sets it back to null.
        draftTool.setListener(draftListListener);
    }

    /**
     * Builds a request for one page of 30 rows. The isFirstPage flag passed to send is expected
     * back as the extra value that parseVideoList casts to Boolean to choose between replacing and
     * appending.
     */
    private void loadPage(int pageNum, boolean isFirstPage) {
        TVPHttpParams params = new TVPHttpParams();
        params.addPair("loginUserId", userDomain.user_id);
        params.addPair("otherUserId", 0);
        params.addPair("pageNumber", pageNum);
        // Must match the literal 30 in parseVideoList, which treats a shorter page as the last
        // one.
        params.addPair("pageSize", 30);
        params.addPair("type", 4);
        params.addPair("orderType", "date");

        tvpHttp.send(TVPUrls.VIDEOLIST_GET_SELF, params, isFirstPage);
    }


    private void initViews() {
        initTitleBar();

        initNoDataTipsImage(R.drawable.tips_nodata_videolist);

        uploadTipView = (TextView) mView.findViewById(R.id.txtTipsForUpload);


        skyPullGridview = (SkyPullGridview) mView.findViewById(R.id.skyPullGridView);
        gridView = skyPullGridview.getGridView();
        adapter = new FoundVideoListAdapter(context);
        gridView.setAdapter(adapter);

        // Fills the grid right away from whatever the static lists still hold, before any request
        // has been made.
        refreshGrid();

    }

    private void initListeners() {
        skyPullGridview.setPullListener(new SkyPullGridview.SkyPullListener() {
            @Override
            public void onRefresh() {
                loadPage(0, true);
            }

            @Override
            public void onLoadMore() {
                // Passes pageNumber, the number of pages already received, as the index of the
                // next page to fetch.
                loadPage(pageNumber, false);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against positions past the adapter's item count, such as footer rows.
                if (position < adapter.getCount()) {
                    UserVideoAlbumBean album = adapter.getAlbum(position);
                    // The status picks the action. The values -1 and -2 come from drafts mapped in
                    // draftListListener, 4 marks a row that is uploading, and any other value
                    // opens the detail screen.
                    if (album.getYingdanStatus() == -1) {
                        //草稿影单
                        CreateListActivity.startForDraft(context, album.getId());
                        ClickAgent.onEventWithType(UMEventId.page_itemclick_myvideolist, "编辑影单");
                    } else if (album.getYingdanStatus() == 4) {
                        //上传中
                        ToastUtil.showToast(context, "上传中");
                    } else if (album.getYingdanStatus() == -2) {
                        //上传失败的草稿
                        CreateListActivity.startForDraft(context, album.getId());
                        ClickAgent.onEventWithType(UMEventId.page_itemclick_myvideolist, "编辑影单");
                    } else {
                        //影单列表
                        VideoListDetailActivity.startChecking(context,
                                adapter.getAlbum(position).getId(),
                                album.getYingdanStatus() == 2);
                        // This branch passes whether the status equals 2 as the third argument to
                        // startChecking.
                        ClickAgent.onEventWithType(UMEventId.page_itemclick_myvideolist, "查看影单详情");
                    }
                }
            }

        });

        // The submit, success and failure actions are registered. The receiver is removed in
        // onDestroy.
        SkyBroadcast.register(context, submitReceiver,
                SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST,
                SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_SUCCESS,
                SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_FAILED);
    }

    private void initTitleBar() {
        setRightTextView("创建影单");
        // Clicks on this item reach onClick, which acts only when the view id is
        // titlebar_right_textview.
        getTBRightItem().setOnClickListener(this);

        ((TextView) getTBMiddleText()).setText("我的影单");
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tvpHttp != null)
            tvpHttp.destroy();
        SkyBroadcast.unregister(context, submitReceiver);
        draftTool.setListener(null);
    }

    TVPHttpResponseHandler httpResponseHandler = new TVPHttpResponseHandler() {

        @Override
        public void onTVPHttpResponse(TVPUrls tvpUrls, String response, Object extra) {
            skyPullGridview.autoRefresh();
            hideLoading();

            if (TVPUrls.VIDEOLIST_GET_SELF.equals(tvpUrls)) {
                // Stores the raw response under this key on every successful page load.
                sharedPreferences.edit().putString("SP_DATA_MYVIDEOLIST", response).commit();

                parseVideoList(response, extra);
            }
        }

        @Override
        public void onTVPHttpError(TVPUrls tvpUrls, String response, String errorMessage) {
            hideLoading();
            // On error the lists stay as they are; only the footer is reset and the empty-state
            // tip is updated.
            skyPullGridview.resetFooter();
            updateNoDataTips();
        }
    };

    private void parseVideoList(String response, Object isRefresh) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONObject dataObj = jsonObj.getJSONObject("data");

            JSONArray yingdanArray = dataObj.getJSONArray("yingdanList");
            totalCount = dataObj.getInt("totalCount");

            // On a refresh, old server rows are removed before the new page is added, and
            // pageNumber is reset so that the increment below leaves it at 1.
            if ((Boolean) isRefresh) {
                serverVideoList.clear();
                pageNumber = 0;
            }
            for (int i = 0; i < yingdanArray.length(); i++) {
                JSONObject album = yingdanArray.getJSONObject(i);
                UserVideoAlbumBean bean = new UserVideoAlbumBean();
                bean.setTitle(album.getString("title"));
                bean.setPicUrl(album.getString("postMinUrl"));
                bean.setId(album.getInt("yingdan_id"));
                bean.setCountLike(album.getInt("likeCount"));
                bean.setCountComment(album.getInt("commentCount"));
                bean.setHighqualityFlag(album.getInt("highqualityFlag"));
                bean.setYingdanStatus(album.getInt("yingdanStatus"));
                serverVideoList.add(bean);
            }
            // Paging ends on a short page or once the total is reached. With totalCount 45, page 0
            // brings 30 rows (30 < 45, so paging continues) and page 1 brings 15 (fewer than 30),
            // so stopRefresh is called.
            if (yingdanArray.length() < 30) {
                skyPullGridview.stopRefresh();
            } else {
                if (serverVideoList.size() >= totalCount) {
                    skyPullGridview.stopRefresh();
                }
            }
            skyPullGridview.resetFooter();
            pageNumber++;
            refreshGrid();
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
            skyPullGridview.resetFooter();
        }
        // Runs after both success and failure, so the empty-state tip always matches the adapter.
        updateNoDataTips();
    }

    private void refreshGrid() {
        // Drafts always come first, so their positions shift every server row down by the number
        // of drafts.
        displayList.clear();
        displayList.addAll(draftVideoList);
        displayList.addAll(serverVideoList);
        adapter.setAlbums(displayList);
        adapter.notifyDataSetChanged();
    }

    private void updateNoDataTips() {
        // The count includes drafts, so a user with only local drafts never sees the empty-state
        // tip.
        if (adapter.getCount() > 0) {
            hideNoDataTips();
        } else {
            showNoDataTips();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_right_textview) {
            CreateListActivity.startCreate(context);
            ClickAgent.onEventWithType(UMEventId.page_itemclick_myvideolist, "创建影单");
            ClickAgent.onEvent(UMEventId.click_create_videolist);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK triggers a reload of the first page.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            //刷新第一页
            loadPage(0, true);
        }
    }

    /**
     * 显示正在上传提示。
     */
    public void showUploadingTip() {
        uploadTipView.setText("正在上传中...");
        uploadTipView.setBackgroundColor(0xFF3EAF5A);
        uploadTipView.setVisibility(View.VISIBLE);
    }

    public void hideUploadTip() {
        uploadTipView.setVisibility(View.GONE);
    }

    /**
     * 显示上传失败提示
     */
    public void showUploadFailedTip() {
        uploadTipView.setText("上传失败了，已保存至我的影单～");
        uploadTipView.setBackgroundColor(0xFFF45C50);
        uploadTipView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns each draft into a grid row and maps its status into the range the click handler
     * checks.
     */
    DraftTool.DraftListListener draftListListener = new DraftTool.DraftListListener() {
        @Override
        public void onDraftsLoaded(List<VideoListDraft> drafts) {
            final List<UserVideoAlbumBean> loaded = new ArrayList<UserVideoAlbumBean>();
            for (VideoListDraft draft : drafts) {
                UserVideoAlbumBean album = new UserVideoAlbumBean();
                album.setId(draft.id);
                album.setTitle(draft.name);
                if (!TextUtils.isEmpty(draft.coverUrl)) {
                    album.setPicUrl(draft.coverUrl);
                } else if (!TextUtils.isEmpty(draft.localCoverPath)) {
                    album.setPicUrl("file:///" + draft.localCoverPath);
                } else {
                    album.setPicUrl("");
                }
                // 草稿状态映射为影单状态
                switch (draft.status){
                    // Draft status -1 becomes -2, 0 becomes -1, and 1 becomes 4; 2 and any other
                    // value become 0. For example, a draft with status 1 shows the "上传中" toast
                    // when clicked, while a draft with status 0 opens the editor.
                    case -1:
                        album.setYingdanStatus(-2);
                        break;
                    case 0:
                        album.setYingdanStatus(-1);
                        break;
                    case 1:
                        album.setYingdanStatus(4);
                        break;
                    case 2:
                        album.setYingdanStatus(0);
                        break;
                    default:
                        album.setYingdanStatus(0);
                        break;
                }

                loaded.add(album);
            }

            // The new list is built here, but the swap and the refresh are posted to the grid
            // view's queue. This lets draftVideoList and the adapter change together on the UI
            // thread, whichever thread delivered the drafts.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    draftVideoList.clear();
                    draftVideoList.addAll(loaded);
                    refreshGrid();
                }
            });
        }
    };

    BroadcastReceiver submitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            // 刷新影单列表
            loadPage(0, true);
            // 重新加载草稿
            draftTool.loadDraftsAsync(userDomain.user_id);

            String action = data.getAction();
            if (SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST.toString().equals(action)){
                //正在上传
                showUploadingTip();
            }else if (SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_FAILED.toString().equals(action)){
                //上传失败
                showUploadFailedTip();
                // The failure banner hides itself 2000 ms after it appears.
                uploadTipView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideUploadTip();
                    }
                }, 2000L);
            } else if (SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_SUCCESS.toString().equals(action)){
                //上传成功
                hideUploadTip();
            }
        }
    };


    /**
     * 清除缓存
     */
    public static void clearCache(){
        // Only the static sources are emptied; the visible grid keeps its rows until the next
        // refreshGrid call.
        serverVideoList.clear();
        draftVideoList.clear();
    }
}
