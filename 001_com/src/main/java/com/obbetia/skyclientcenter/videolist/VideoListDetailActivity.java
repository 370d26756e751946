/*
 * Shows one video list in detail (cover, title, description, author, videos, liking users and
 * comments) and lets the viewer switch between a video tab and a comment tab. onCreate reads the
 * list id, binds views and listeners, and selects the video tab. onResume and a submit-success
 * broadcast both call reload, which asks VideoListPresenter for the details and the first comment
 * page. The presenter then pushes results back through the IVideoListActivity callbacks
 * implemented here. Scrolling drives the title bar fade, a pinned copy of the tab row and comment
 * paging, while the more button opens a menu that depends on whether the signed-in user authored
 * the list.
 */
package com.obbetia.skyclientcenter.videolist;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.ScrollViewDetector;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.report.ReportData;
import com.obbetia.skyclientcenter.report.ReportMoviesActivity;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.videolist.adapter.VideoListFilmAdapter;
import com.obbetia.skyclientcenter.videolist.bean.CommentBean;
import com.obbetia.skyclientcenter.videolist.bean.UserBean;
import com.obbetia.skyclientcenter.videolist.bean.VideoBean;
import com.obbetia.skyclientcenter.videolist.interfcace.IVideoListActivity;
import com.obbetia.skyclientcenter.videolist.view.ItemListDialog;
import com.obbetia.skyclientcenter.videolist.view.MySpreadTextView;
import com.obbetia.skyclientcenter.videolist.view.RelationshipButton;
import com.obbetia.skyclientcenter.videolist.view.VideoListButtonsView;
import com.obbetia.skyclientcenter.videolist.view.VideoListCommentListView;
import com.obbetia.skyclientcenter.videolist.view.VideoListLikeListView;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.torberel.utils.SkyBroadcast;

import java.util.List;

public class VideoListDetailActivity extends NewMobileActivity implements IVideoListActivity {

    /**
     * Alias for this activity, passed to dialogs, toasts, launchers and broadcast registration.
     */
    private Context context = this;
    private SkyUserDomain userDomain;

    private ScrollViewDetector scrollView;
    private ImageView imgClose;
    private View vClose;
    private ImageView imgMore;
    private View vMoreBtn;
    private View titleBarBg;
    private TextView txtTitle;

    private TextView textVideo, textComment;
    private TextView textVideo1, textComment1;


    private TextView txtListName;
    private ImageView imgListCover;
    private MySpreadTextView txtDetail;
    private TextView txtUserName;
    private ImageView imgUserIcon;
    private RelationshipButton followButton;

    private ListView lvVideo;
    private VideoListFilmAdapter filmAdapter;
    private VideoListButtonsView buttonsView;
    private VideoListLikeListView likeListView;
    private VideoListCommentListView commentListView;

    private VideoListPresenter presenter;
    private LoadingWidget loadingWidget;
    private RelativeLayout rlVideoComment;
    private LinearLayout llVideoComment;
    /**
     * Read from the "id" extra in readIntent; stays 0 when the extra is absent, and is the id
     * every load and edit call uses.
     */
    private int videoListId = 0;
    private ImageView shareButton;
    /**
     * From the "isChecking" extra; only forwarded to the presenter as its reviewing flag.
     */
    private boolean isChecking = false;
    /**
     * Request code for the login screen; onActivityResult matches it to replay the action that
     * needed a signed-in user.
     */
    private int loginRequestCode = 1999;
    /**
     * Registered for three submit actions in initListeners, but only the success action triggers a
     * reload; the other two are ignored.
     */
    BroadcastReceiver submitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_SUCCESS.toString().equals(action)) {
                reload();
            }
        }
    };
    /**
     * Vertical position of the inline tab row, refreshed on every scroll and after videos arrive
     * because the video list above it changes its position.
     */
    public float commentTabY;
    // Fades in the title bar while the cover scrolls away and pins the tab bar once the tabs leave the screen
    private ScrollViewDetector.OnScrollChangedListener scrollListener = new ScrollViewDetector.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            float alpha;
            // The fade range is the cover height minus the title bar height, so the bar is fully
            // opaque once the cover has scrolled up behind it.
            int max = VideoListDetailActivity.this.imgListCover.getMeasuredHeight() - VideoListDetailActivity.this.titleBarBg.getMeasuredHeight();
            commentTabY = VideoListDetailActivity.this.llVideoComment.getY();
            // Clamp the offset to [0, max] so overscroll or scrolling past the cover cannot push
            // the ratio outside 0..1.
            if (t < 0) {
                t = 0;
            } else if (t > max) {
                t = max;
            }
            // Squaring keeps the ratio small early on; with max 500, t 400 gives 0.8² = 0.64.
            float ratio = (float) Math.pow(t / (float) max, 2);
            // Below 0.6 the bar stays invisible; above it alpha = 2·ratio − 1, so 0.64 gives 0.28
            // and ratio 1 gives full opacity, with a small jump from 0 to 0.2 at the threshold.
            if (ratio < 0.6) {
                alpha = 0;
            } else {
                alpha = ratio * 2 - 1;
            }
            VideoListDetailActivity.this.titleBarBg.setAlpha(alpha);
            VideoListDetailActivity.this.txtTitle.setAlpha(alpha);
            // Icons switch to the variants without the _1 suffix once alpha reaches 0.3; at alpha
            // 0.28 the _1 variants are still shown.
            if (alpha >= 0.3) {
                VideoListDetailActivity.this.imgClose.setImageResource(R.drawable.titlebar_icon_back);
                VideoListDetailActivity.this.imgMore.setImageResource(R.drawable.videolist_more);
            } else {
                VideoListDetailActivity.this.imgClose.setImageResource(R.drawable.titlebar_icon_back_1);
                VideoListDetailActivity.this.imgMore.setImageResource(R.drawable.videolist_more_1);
            }
            LogUtil.debug("MMGG", "Height:" + VideoListDetailActivity.this.commentTabY + " Y:" + t + "VidewHigtht:" + llVideoComment.getMeasuredHeight());
            // The pinned tab row appears once the offset passes the inline row's Y minus its
            // height less 6dp. For example, Y 800, height 50px and 6dp = 18px give a threshold of
            // 768. The Y > 0 check keeps it hidden while the row has no position yet.
            if (VideoListDetailActivity.this.commentTabY > 0 && t > VideoListDetailActivity.this.commentTabY - (llVideoComment.getMeasuredHeight() - CommonUtil.dpToPx(VideoListDetailActivity.this, 6))) {
                VideoListDetailActivity.this.rlVideoComment.setVisibility(View.VISIBLE);
            } else {
                VideoListDetailActivity.this.rlVideoComment.setVisibility(View.GONE);
            }

            // Reaching the bottom of the scroll view pages more comments into the comment list,
            // whichever tab is showing.
            if (VideoListDetailActivity.this.scrollView.isScrolledToBottom()) {
                commentListView.loadMore();
            }
        }
    };
    /**
     * The context must be an Activity, since it is cast to start for a result; a plain Context
     * throws ClassCastException.
     */
    public static void start(Context context, int videoListId) {
        Intent intent = new Intent(context, VideoListDetailActivity.class);
        intent.putExtra("id", videoListId);
        ((Activity) context).startActivityForResult(intent, 2000);
    }
    /**
     * Same as start, but the result is delivered to the given fragment instead of an activity.
     */
    public static void startFromFragment(Context context, Fragment fragment, int videoListId) {
        Intent intent = new Intent(context, VideoListDetailActivity.class);
        intent.putExtra("id", videoListId);
        fragment.startActivityForResult(intent, 2000);
    }
    /**
     * Also passes the reviewing flag; as with start, the context is cast to Activity.
     */
    public static void startChecking(Context context, int videoListId, boolean isChecking) {
        Intent intent = new Intent(context, VideoListDetailActivity.class);
        intent.putExtra("id", videoListId);
        intent.putExtra("isChecking", isChecking);
        ((Activity) context).startActivityForResult(intent, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_videolist_detail);
        presenter = new VideoListPresenter(this);
        userDomain = SkyUserDomain.getInstance(context);
        ClickAgent.onEventWithType(UMEventId.ranking_person_dynamic, "用户ID_" + userDomain.user_id);

        // readIntent must run before initViews because initViews hands videoListId to the comment
        // list.
        readIntent();
        initViews();
        initListeners();
        updateTabs(0);
    }

    /**
     * Set by the first showAvatar call so that later reloads replace the cover without replaying
     * the fade.
     */
    boolean coverFaded = false;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();

            // Clicks from close, more, author avatar, share and both tab rows are routed here by
            // view id.
            if (i == R.id.vClose) {
                finish();
                ClickAgent.onEventWithType(UMEventId.page_itemclick_videolist_detail, "关闭按钮");
            } else if (i == R.id.vMoreBtn) {
                // Without a signed-in user, a toast is shown and login starts with
                // loginRequestCode; the menu is not opened.
                if (!userDomain.getIsLogin()) {
                    ToastUtil.showToast(context, "请先登录");
                    Intent intent = new Intent(context, UserLogin.class);
                    startActivityForResult(intent, loginRequestCode);
                } else {
                    // The owner's menu adds edit and delete; everyone else gets report and share.
                    if (presenter.getAuthorId() == userDomain.user_id) {
                        showOwnMenu();
                    } else {
                        showOtherMenu();
                    }
                    ClickAgent.onEventWithType(UMEventId.page_itemclick_videolist_detail, "更多");
                }
            } else if (i == R.id.imgUserIcon) {
                PersonalMainPageActivity.start(context, "" + presenter.getAuthorId(), "" + presenter.getUserId());
                ClickAgent.onEventWithType(UMEventId.page_itemclick_videolist_detail, "作者头像");
            } else if (i == R.id.videolist_share) {
                buttonsView.share();
            } else if (i == R.id.textVideo || i == R.id.textVideo_1) {
                updateTabs(0);
                lvVideo.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.GONE);
            } else if (i == R.id.textComment || i == R.id.textComment_1) {
                updateTabs(1);
                lvVideo.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Index 0 highlights the video tab and any other value highlights the comment tab, recolouring
     * both tab rows so they stay in step.
     */
    private void updateTabs(int index) {
        if (index == 0) {
            textVideo.setTextColor(0xff3eaf5a);
            textComment.setTextColor(0xff444444);
            textVideo1.setTextColor(0xff3eaf5a);
            textComment1.setTextColor(0xff444444);
        } else {
            textVideo.setTextColor(0xff444444);
            textComment.setTextColor(0xff3eaf5a);
            textVideo1.setTextColor(0xff444444);
            textComment1.setTextColor(0xff3eaf5a);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    private void readIntent() {
        videoListId = getIntent().getIntExtra("id", 0);
        isChecking = getIntent().getBooleanExtra("isChecking", false);
        presenter.setReviewing(isChecking);
    }

    /**
     * LoadingWidget is created here, so reload must not run before initViews.
     */
    private void initViews() {
        loadingWidget = new LoadingWidget(context);
        setTitleBarVisible(false);
        textVideo = (TextView) findViewById(R.id.textVideo);
        textComment = (TextView) findViewById(R.id.textComment);
        textVideo1 = (TextView) findViewById(R.id.textVideo_1);
        textComment1 = (TextView) findViewById(R.id.textComment_1);
        textVideo.setOnClickListener(clickListener);
        textComment.setOnClickListener(clickListener);
        textVideo1.setOnClickListener(clickListener);
        textComment1.setOnClickListener(clickListener);

        rlVideoComment = (RelativeLayout) findViewById(R.id.rl_video_comment);
        llVideoComment = (LinearLayout) findViewById(R.id.ll_video_coment);
        scrollView = (ScrollViewDetector) findViewById(R.id.scrollContent);
        // The share button and the follow button are looked up with findViewByChildId rather than
        // findViewById.
        shareButton = (ImageView) findViewByChildId(R.id.videolist_share);
        shareButton.setOnClickListener(clickListener);

        titleBarBg = findViewById(R.id.vTitleBarBg);
        titleBarBg.setAlpha(0);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgMore = (ImageView) findViewById(R.id.imgMore);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        vMoreBtn = findViewById(R.id.vMoreBtn);
        findViewById(R.id.vMoreBtn).setOnClickListener(clickListener);
        vClose = findViewById(R.id.vClose);
        txtListName = (TextView) findViewById(R.id.txtListName);
        imgListCover = (ImageView) findViewById(R.id.imgListCover);
        txtDetail = (MySpreadTextView) findViewById(R.id.txtDetail);
        imgUserIcon = (ImageView) findViewById(R.id.imgUserIcon);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        followButton = (RelationshipButton) findViewByChildId(R.id.chkFollow);
        likeListView = (VideoListLikeListView) findViewById(R.id.vLikeList);
        likeListView.setPresenter(presenter);
        lvVideo = (ListView) findViewById(R.id.lvVideo);
        filmAdapter = new VideoListFilmAdapter(context);
        lvVideo.setAdapter(filmAdapter);
        buttonsView = (VideoListButtonsView) findViewById(R.id.btnItemsView);
        buttonsView.setPresenter(presenter);
        commentListView = (VideoListCommentListView) findViewById(R.id.vCommentList);
        commentListView.setPresenter(presenter);
        // Comments are scoped to this list id, which readIntent has already set.
        commentListView.setVideoList(videoListId);
        commentListView.setVisibility(View.GONE);
        // An early read used only for logging here; the scroll listener and showVideos read it
        // again later.
        commentTabY = llVideoComment.getY();
        LogUtil.debug("MMGG", "onCreate:" + commentTabY);
    }

    private void initListeners() {
        scrollView.setOnScrollChangedListener(scrollListener);
        vClose.setOnClickListener(clickListener);
        imgUserIcon.setOnClickListener(clickListener);
        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoBean v = filmAdapter.getVideo(position);
                // Opens the tapped video in WebActivity with its title, cover and the list id from
                // the presenter, then records three analytics events.
                WebActivity.launch(context, v.getTitle(), v.getCover(), presenter.getYingdanId());
                ClickAgent.onEventWithType(UMEventId.page_itemclick_videolist_detail, "点击影片");
                ClickAgent.onEventWithType(UMEventId.event_videolist_hot, presenter.getListName());
                ClickAgent.onEventWithType(UMEventId.ranking_person_dynamic, "用户ID_" + userDomain.user_id);
            }
        });
        // Registered on create and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        SkyBroadcast.register(context, submitReceiver, SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST,
                SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_SUCCESS, SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_FAILED);
    }

    /**
     * Shows the loading widget, then loads the details and the first comment page; the second
     * argument to loadComments is passed as true. showVideos hides the loading widget again.
     */
    public void reload() {
        loadingWidget.show();
        presenter.loadDetail(videoListId);
        commentListView.loadComments(0, true);
    }

    @Override
    public void showVideos(List<VideoBean> videoList) {
        loadingWidget.hide();
        if (videoList.size() == 0) {
            findViewById(R.id.vVideoListGap).setVisibility(View.GONE);
        } else {
            findViewById(R.id.vVideoListGap).setVisibility(View.VISIBLE);
        }
        // Video counts go into both tab rows, so the pinned copy matches the inline one.
        textVideo.setText("视频 " + videoList.size());
        textVideo1.setText("视频 " + videoList.size());
        commentTabY = llVideoComment.getY();
        LogUtil.debug("MMGG", "updateVideoList:" + commentTabY);
        // The adapter gets the new list and is then told to redraw.
        filmAdapter.setVideos(videoList);
        filmAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyView() {
    }


    @Override
    public void showTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
            txtListName.setText(title);
            txtTitle.setText(title);
        }
    }


    @Override
    public void showMessage(String message) {
        // Same empty check as showTitle; the trimmed text goes into the expandable description
        // view.
        if (!TextUtils.isEmpty(message)) {
            txtDetail.setText(message.trim());
        }
    }

    @Override
    public void showError(String errorName) {
        txtUserName.setText(errorName);
    }

    @Override
    public void showCover(Bitmap image) {
        imgUserIcon.setImageBitmap(image);
    }

    @Override
    public void showPagination(int isSubscribe, int currentPage, int totalPage) {
        followButton.bind(isSubscribe, currentPage, totalPage);
    }

    @Override
    public void showAvatar(Bitmap image) {
        // Fade in only the first cover image
        if (!coverFaded) {
            coverFaded = true;
            FadeInBitmapDisplayer.animate(imgListCover, 500);
        }
        imgListCover.setImageBitmap(image);
    }

    @Override
    public void setLoading(boolean isLiked) {
        buttonsView.setLikeState(isLiked);
    }

    @Override
    public void setRefreshing(boolean isCollected) {
        buttonsView.setCollectState(isCollected);
    }

    @Override
    public void showComments(int commentCount, List<CommentBean> newContext) {
        textComment.setText("评论 " + commentCount);
        textComment1.setText("评论 " + commentCount);
    }

    @Override
    public void showUsers(int totalCount, List<UserBean> userList) {
        likeListView.setUsers(userList);
        likeListView.setTotalCount(totalCount);
    }

    /**
     * Menu for viewers who did not author the list: the first item reports it and the second
     * shares it.
     */
    private void showOtherMenu() {
        ItemListDialog dialog = new ItemListDialog(context);
        dialog.addDefaultItem("举报影单");
        dialog.addDefaultItem("分享");
        dialog.populateItems();
        dialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {

            @Override
            public void onItemClick(Dialog dialog, String item) {
                // Builds report data from the presenter's current list details and opens the
                // report screen with inform type "1".
                if ("举报影单".equals(item)) {
                    ReportData data = new ReportData();
                    data.setYingdanId("" + presenter.getYingdanId());
                    data.setAuthorId("" + presenter.getAuthorId());
                    data.setName(presenter.getListName());
                    data.setPostUrl(presenter.getPostUrl());
                    data.setUserName(presenter.getAuthorName());
                    data.setInformType("1");
                    ReportMoviesActivity.start(context, data);
                    dialog.dismiss();
                } else if ("分享".equals(item)) {
                    buttonsView.share();
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    /**
     * Menu for the author: edit, delete and share.
     */
    private void showOwnMenu() {
        ItemListDialog dialog = new ItemListDialog(context);
        dialog.addDefaultItem("编辑");
        dialog.addDefaultItem("删除");
        dialog.addDefaultItem("分享");
        dialog.populateItems();
        dialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(Dialog dialog, String item) {
                if ("删除".equals(item)) {
                    dialog.dismiss();
                    // Both delete and edit first dismiss the menu and continue only if
                    // presenter.checkCanPlay() returns true.
                    if (presenter.checkCanPlay()) {
                        // Ask for confirmation before deleting the list
                        ItemListDialog dialog2 = new ItemListDialog(context);
                        dialog2.addWarningItem("确定要删除影单吗？");
                        dialog2.addHighlightItem("删除");
                        dialog2.populateItems();
                        dialog2.setOnItemClickListener(new ItemListDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(Dialog dialog, String item) {
                                // Only the highlighted item deletes. The activity then finishes
                                // without waiting for the delete, so reload is not called
                                // afterwards.
                                if ("删除".equals(item)) {
                                    presenter.deleteList();
                                    dialog.dismiss();
                                    finish();
                                }
                            }
                        });
                        dialog2.show();
                    }
                } else if ("编辑".equals(item)) {
                    dialog.dismiss();
                    if (presenter.checkCanPlay()) {
                        ClickAgent.onEvent(UMEventId.click_edit_videolist);
                        // The editor is pre-filled with the id, name, description, cover URL and
                        // movies JSON currently held by the presenter.
                        CreateListActivity.startWithDetails(context, videoListId, presenter.getListName(), presenter.getDescription(), presenter.getPostUrl(), presenter.getMoviesJson());
                    }
                } else if ("分享".equals(item)) {
                    buttonsView.share();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                commentListView.loadComments(0, true);
            }
        } else if (requestCode == 100) {
            reload();
        } else if (requestCode == loginRequestCode) {
            // A result carrying action "like", "collect" or "follow" repeats that click now that
            // the user is signed in; null data or any other value does nothing.
            if (data != null) {
                // Resume the action that required login
                String type = data.getStringExtra("action");
                if ("like".equals(type)) {
                    buttonsView.clickLike();
                } else if ("collect".equals(type)) {
                    buttonsView.clickCollect();
                } else if ("follow".equals(type)) {
                    followButton.performClick();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        SkyBroadcast.unregister(context, submitReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }


}
