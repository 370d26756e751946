/*
 * Shows the comments of one video list in a paged ListView and handles delete, report and reply
 * actions on them. loadComments and loadMore send GET requests through a TVPHttp bound to
 * responseHandler, and parseComments turns each response into CommentBeans. parseComments appends
 * them to the shared comments list (or replaces it on a refresh), advances pageNumber and hands
 * the list to the adapter. The loading flag, pageNumber and commentCount together decide whether
 * another page may be requested, and the footer view's state mirrors them. setPresenter and
 * setVideoList must be called before any click or request, because the handlers read presenter and
 * videoListId with no checks; a successful delete reloads from the first page.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.report.ReportCommentActivity;
import com.obbetia.skyclientcenter.report.ReportData;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.CommentActivity;
import com.obbetia.skyclientcenter.videolist.VideoListPresenter;
import com.obbetia.skyclientcenter.videolist.adapter.VideoListCommentAdapter;
import com.obbetia.skyclientcenter.videolist.bean.CommentBean;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.LoadingFootView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：影单评论类
 */
public class VideoListCommentListView extends FrameLayout {

    Context context;
    ListView commentListView;
    View emptyTipsView;
    VideoListCommentAdapter adapter;
    LoadingFootView loadingFootView;
    TVPHttp http;
    View contentView;
    SkyUserDomain userDomain;
    /**
     * Holds every parsed page in order; it is cleared only when a refresh response is parsed, and
     * the same list object is handed to the adapter after each parse.
     */
    List<CommentBean> comments = new ArrayList<>();
    /**
     * Total taken from the last parsed response, or comments.size() after a parse error; it is
     * compared with adapter.getCount() to decide whether more pages exist.
     */
    int commentCount;

    /**
     * 当前影单ID
     */
    int videoListId = -1;
    /**
     * 当前加载页数
     */
    int pageNumber = 0;

    /**
     * Set by loadComments and cleared only by the GET response or error handler, so overlapping
     * page requests are blocked in loadMore and ignored by the scroll check.
     */
    boolean loading = false;

    /**
     * Dereferenced without null checks in the click handlers and in setCommentCount, so
     * setPresenter must run before either can happen.
     */
    VideoListPresenter presenter;

    /**
     * Only stores the id and loads nothing. Until it is called, -1 is sent as the list id in both
     * GET and delete requests.
     */
    public void setVideoList(int videoListId){
        this.videoListId = videoListId;
    }

    public VideoListCommentListView(Context context) {
        super(context);
        init(context);
    }

    public VideoListCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoListCommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setPresenter(VideoListPresenter presenter){
        this.presenter = presenter;
    }

    private void init(Context context){
        this.context = context;
        // The handler field's initializer runs before the constructor body calls init, so
        // responseHandler is already non-null here.
        http = TVPHttp.create(responseHandler);
        userDomain = SkyUserDomain.getInstance(this.context);
        contentView = LayoutInflater.from(this.context).inflate(R.layout.view_videolist_commentlist,this);
        commentListView = (ListView)contentView.findViewById(R.id.lvComment);
        loadingFootView = new LoadingFootView(this.context);
        View line = loadingFootView.findViewById(R.id.vHeadLine);
        line.setVisibility(View.VISIBLE);
        // Footers are added as non-selectable rows placed after the adapter's items. This is why
        // item clicks at positions at or beyond adapter.getCount() are ignored below.
        commentListView.addFooterView(loadingFootView,null,false);
        // An empty second footer below the loading footer; both footers count toward
        // totalItemCount in onScroll.
        commentListView.addFooterView(new View(this.context),null,false);
        commentListView.setFooterDividersEnabled(false);
        adapter = new VideoListCommentAdapter(this.context);
        commentListView.setAdapter(adapter);

        adapter.setOnClickCommentItemListener(new VideoListCommentView.OnClickCommentItemListener() {
            @Override
            public void onMoreClick(CommentBean comment, boolean isMyComment) {
                // The menu opens only when the presenter's checkCanPlay check passes.
                if(presenter.checkCanPlay()) {
                    showCommentMenu(comment, isMyComment);
                }
            }

            @Override
            public void onHeadClick(CommentBean comment) {
                // Opens the tapped author's page, passing the presenter's user id as the second
                // argument; both ids become strings by concatenation with an empty string.
                PersonalMainPageActivity.start(VideoListCommentListView.this.context,""+comment.userId,""+ presenter.getUserId());
            }
        });
        emptyTipsView = contentView.findViewById(R.id.txtTips);
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row, footers included, is on screen. This only changes the
                // footer state; the page request itself is made by loadMore.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (adapter != null && !loading && adapter.getCount() > 0
                            && adapter.getCount() < commentCount) {
                        //正在加载，这里设置状态
                        loadingFootView.setState(2);
                        emptyTipsView.setVisibility(View.GONE);
                    }else if (adapter.getCount() >= commentCount){
                        loadingFootView.setState(3);
                    }
                }
            }
        });

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These positions belong to the two footer views.
                if (position >= adapter.getCount()){
                    return;
                }
                //是否登陆
                if (!SkyUserDomain.isLogin()){
                    ToastUtil.showToast(VideoListCommentListView.this.context,"请先登录");
                    return;
                }
                if(!presenter.checkCanPlay()) {
                    return;
                }
                final CommentBean comment = adapter.getComment(position);
                // Tapping one's own comment offers only deletion. Tapping anyone else's comment
                // opens CommentActivity to reply, passing that comment's id and author name.
                if (comment.userId == userDomain.user_id) {
                    //删除自己的评论
                    final ItemListDialog dialog = new ItemListDialog(VideoListCommentListView.this.context);
                    dialog.addDefaultItem("删除");
                    dialog.populateItems();
                    dialog.show();
                    dialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(Dialog dialog, String content) {
                            dialog.dismiss();
                            if (content.equals("删除")) {
                                deleteComment(comment);
                            }
                        }
                    });
                } else {
                    CommentActivity.start(context, presenter.getYingdanId(), comment.commentId,comment.userName);
                }
            }
        });
    }

    /**
     * Besides storing the total, it tells the presenter and swaps the list with the empty-tips
     * view: 0 hides the list, any other value shows it. Because it runs after every parse, a
     * refresh that drops to zero comments hides the list.
     */
    public void setCommentCount(int commentCount){
        this.commentCount = commentCount;
        presenter.showEmptyComments(commentCount);
        if (commentCount == 0){
            emptyTipsView.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.GONE);
        }else{
            emptyTipsView.setVisibility(View.GONE);
            commentListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 弹出评论操作菜单
     * @param comment
     * @param isMyComment  是否是自己评论
     */
    private void showCommentMenu(final CommentBean comment,boolean isMyComment){
        final int commentId = comment.commentId;
        // 当前用户是否为影单作者
        boolean ismine = presenter.getAuthorId() == userDomain.user_id;
        final ItemListDialog dialog = new ItemListDialog(context);
        if (ismine){
            dialog.addDefaultItem("删除");
            if(!isMyComment){
                dialog.addDefaultItem("举报");
            }
        }else{
            if (isMyComment){
                dialog.addDefaultItem("删除");
            }else {
                dialog.addDefaultItem("举报");
            }
        }
        dialog.populateItems();
        dialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(Dialog dialog, String content) {
                // Items are matched by their label text, so these strings must equal the labels
                // added above.
                if (content.equals("删除")) {
                    deleteComment(comment);
                }else if (content.equals("举报")){
                    //进入举报页面
                    ReportData reportData = new ReportData();
                    // Ids are turned into strings by concatenation with an empty string before
                    // being stored in ReportData.
                    reportData.setYingdanId(""+presenter.getYingdanId());
                    reportData.setAuthorId(""+presenter.getAuthorId());
                    reportData.setName(presenter.getListName());
                    reportData.setUserName(comment.userName);
                    reportData.setCommentInfo(comment.content);
                    reportData.setPostUrl(presenter.getPostUrl());
                    reportData.setInformType("2");
                    reportData.setCommentId(""+comment.commentId);
                    ReportCommentActivity.start(context,reportData);
                    dialog.dismiss();
                }else if (content.equals("回复")){
                    if (!SkyUserDomain.isLogin()){
                        ToastUtil.showToast(context,"请先登录");
                        return;
                    }
                    CommentActivity.start(context, presenter.getYingdanId(),comment.commentId,comment.userName);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 加载更多
     */
    public void loadMore(){
        // Requests a page only when at least one comment is shown, fewer than commentCount are
        // shown, no request is in flight and the footer reports it can load more. It passes
        // pageNumber, which parseComments has already advanced past the last page received.
        int count = adapter.getCount();
        if (count > 0 && count < commentCount
                && !loading && loadingFootView.canLoadMore()){
            loadComments(pageNumber,false);
        }
    }

    /**
     * 加载评论列表数据
     * @param page  加载页数
     * @param clear 是否为刷新
     */
    public void loadComments(int page,boolean clear){
        // Cleared in the GET response and error handlers.
        loading = true;
        //请求评论数据
        TVPHttpParams params = new TVPHttpParams();
        params.addPair("yingdanId",videoListId);
        params.addPair("pageNumber",page);
        // The page size is fixed at 15, and parseComments treats a shorter page as the last.
        // Example: with totalCount 32, pages 0, 1 and 2 return 15, 15 and 2 comments, and the
        // third sets the footer to its finished state.
        params.addPair("pageSize",15);
        // The third argument is the clear flag; parseComments casts the object it gets from the
        // GET response handler to Boolean and resets paging when it is true.
        http.send(TVPUrls.VIDEOLIST_COMMENT_GET,params,clear);
    }

    /**
     * 删除评论
     * @param comment
     */
    public void deleteComment(final CommentBean comment){
        String signFormat = "%s%s%s%s";
        // The sign is the plain concatenation of user id, access token, list id and comment id.
        // For user 7, list 12 and comment 300 it reads 7, then the token, then 12300.
        final String sign = String.format(signFormat,userDomain.user_id,userDomain.access_token,videoListId,comment.commentId);
        TVPHttpParams params = new TVPHttpParams();
        params.addPair("yingdan_id", videoListId);
        params.addPair("comment_id", comment.commentId);
        params.addPair("comment_author_id",comment.userId);
        params.addPair("yingdan_author_id",presenter.getAuthorId());
        params.addPair("login_user_id",userDomain.user_id);
        // Deletion leaves the loading flag alone; a successful response reloads from page 0 in the
        // response handler.
        http.sendWithHeader(TVPUrls.VIDEOLIST_COMMENT_DELETE, params, sign, "");
    }

    TVPHttpResponseHandler responseHandler = new TVPHttpResponseHandler() {
        @Override
        public void onTVPHttpResponse(TVPUrls tvpUrls, String s, Object o) {
            // One handler serves both requests and tells them apart by URL.
            if (TVPUrls.VIDEOLIST_COMMENT_GET.equals(tvpUrls)){
                // Cleared before parsing, so a response that fails to parse still leaves loading
                // off.
                loading = false;
                parseComments(s, o);
            }else if (TVPUrls.VIDEOLIST_COMMENT_DELETE.equals(tvpUrls)){
                //重新获取评论
                loadComments(0,true);
            }
        }

        @Override
        public void onTVPHttpError(TVPUrls tvpUrls, String s, String s2) {
            if (TVPUrls.VIDEOLIST_COMMENT_GET.equals(tvpUrls)){
                loading = false;
                // A failed page fetch puts the footer back in its normal state, the same state a
                // full page leaves it in.
                loadingFootView.setState(1);
            }else if (TVPUrls.VIDEOLIST_COMMENT_DELETE.equals(tvpUrls)){
                ToastUtil.showToast(context,"删除失败");
            }
        }
    };

    /**
     * 解析评论列表
     * @param content
     * @param refreshFlag
     */
    private void parseComments(String content,Object refreshFlag){
        try {
            JSONObject data = new JSONObject(content);
            int result = data.getInt("result");
            // A response with any other result leaves the list, the page counter and the footer
            // unchanged.
            if (result == 1) {
                JSONObject dataObject = data.getJSONObject("data");
                int totalCount = dataObject.getInt("totalCount");
                // On a refresh the counter is reset before the increment below. After a refresh
                // pageNumber is therefore 1, and the next loadMore asks for page 1.
                if ((Boolean) refreshFlag) {
                    pageNumber = 0;
                    comments.clear();
                }
                pageNumber ++;
                JSONArray array = dataObject.getJSONArray("commons");
                // Every key is read with a throwing getter. One missing key sends the whole
                // response to the catch branch, and comments already added from this page stay in
                // the list.
                for (int i = 0; i < array.length(); i++) {
                    CommentBean bean = new CommentBean();
                    JSONObject object = array.getJSONObject(i);
                    bean.commentId = object.getInt("comment_id");
                    bean.userId = object.getInt("userId");
                    bean.userName = object.getString("userName");
                    bean.userIcon = object.getString("userIcon");
                    bean.toCommentId = object.getInt("toCommentId");
                    bean.toUserId = object.getInt("toUserId");
                    bean.toUserName = object.getString("toUserName");
                    bean.toUserIcon = object.getString("toUserIcon");
                    bean.content = object.getString("content");
                    bean.createTime = object.getString("createTime");
                    comments.add(bean);
                }
                if (array.length() < 15){
                    //全部加载完成
                    loadingFootView.setState(3);
                }else{
                    //重置加载为，普通未加载状态
                    loadingFootView.setState(1);
                }
                // Updates commentCount and the empty-view visibility before the adapter gets the
                // shared list.
                setCommentCount(totalCount);
                adapter.setComments(comments);
                adapter.notifyDataSetChanged();
            }
        }catch (JSONException e){
            //解析失败也不分页了
            setCommentCount(comments.size());
            loadingFootView.setState(3);
        }
    }

}
