/*
 * Shows the detail page of one film list and fills it from a single request keyed by the
 * fragment's "modelId" argument. onCreateView sets up the image loader options and the views, then
 * sends the request. onTVPHttpResponse passes the JSON to handleFilmListData, which fills the two
 * list headers and the floating title, loads the cover, and refills the shared data list behind
 * the adapter. While the list scrolls, the floating title bar fades in over the first header. The
 * share button reuses the title and subtitle that the response filled in.
 */
package com.obbetia.skyclientcenter.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.adapter.FilmlistAdapter;
import com.obbetia.skyclientcenter.home.bean.FilmListDetailBean;
import com.obbetia.skyclientcenter.home.bean.MovieModel;
import com.obbetia.skyclientcenter.home.view.ManualScaleImageView;
import com.obbetia.skyclientcenter.util.ShareDialog;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.TitleBarFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 片单详细页面
 */

public class FilmlistDetailFragment extends TitleBarFragment implements View.OnClickListener, TVPHttpResponseHandler {
    /**
     * Created in onCreateView with this fragment as its response handler. onDestroy destroys it.
     */
    private TVPHttp tvpHttp;
    private View vRoot;
    private RelativeLayout shareLayout;
    private ImageView ivBack;
    private ImageView ivShare;
    private ListView filmList;
    /**
     * headView holds the cover image and the name. headView1 holds the subtitle tag. Both are list
     * headers, so list positions 0 and 1 are headers.
     */
    private View headView;
    private View headView1;
    private RelativeLayout titleLayout;
    private TextView tvFilmlistTitle;
    private FilmlistAdapter adapter;
    /**
     * This same instance is handed to the adapter in initView. handleFilmListData clears and
     * refills it in place instead of assigning a new list.
     */
    private List<MovieModel> data = new ArrayList<MovieModel>();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private View vLoading ;
    private RelativeLayout backLayout;
    private Context mContext;
    private ShareDialog mShareDialog = null;
    /**
     * Prefix handed to the share dialog. The modelId is passed to the dialog separately in
     * onClick.
     */
    private final String shareFilmlistUrl =
            "http://share.example/share/movies_share.html?modelId=";
    /**
     * Stays null until a detail response is parsed. Sharing before that passes a null summary.
     */
    private String subTitle;

    /**
     * The order matters. tvpHttp and the image options must exist before initData sends the
     * request, and initView must create the header views that the response handler later fills.
     */
    @Override
    protected void onCreateView(View vRoot) {
        this.vRoot =vRoot;
        setContentView(R.layout.filmlist_detail_fragment);
        mContext = getActivity();
        hideTitleBar();
        tvpHttp = TVPHttp.create(this);
        // 获取imageLoader 实例
        imageLoader = ImageLoader.getInstance();
        // The same white placeholder covers loading, an empty URI and failure. Both caches are on,
        // and RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_pic_white)
                .showImageForEmptyUri(R.drawable.bg_pic_white).showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        initView();
        initData();
    }

    private void initView() {
        ivBack = (ImageView) vRoot.findViewById(R.id.iv_back);
        shareLayout = (RelativeLayout) vRoot.findViewById(R.id.share);
        shareLayout.setOnClickListener(this);
        ivShare = (ImageView) vRoot.findViewById(R.id.iv_share);
        filmList = (ListView) vRoot.findViewById(R.id.film_list);
        titleLayout = (RelativeLayout) vRoot.findViewById(R.id.filmlist_title);
        tvFilmlistTitle = (TextView) vRoot.findViewById(R.id.tv_filmlist_title);
        vLoading = vRoot.findViewById(R.id.layoutLoading) ;
        backLayout = (RelativeLayout) vRoot.findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                NavigateCenter.getInstance().goBack(getActivity().getFragmentManager());
            }
        });

        // 把headview添加到listview中作为头部
        LayoutInflater inflater = LayoutInflater.from(mContext);
        headView = inflater.inflate(R.layout.filmlist_headview, null);
        headView1 = inflater.inflate(R.layout.filmlist_headview_1, null);
        // headView is added first, so it sits at position 0. The scroll listener treats
        // firstVisibleItem >= 1 as "cover header scrolled away".
        filmList.addHeaderView(headView);
        filmList.addHeaderView(headView1);
        adapter = new FilmlistAdapter(mContext, data);
        filmList.setAdapter(adapter);

        filmList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Once the cover header is fully off screen, the title is fully opaque and the
                // dark icons are used.
                if (firstVisibleItem >= 1) {
                    titleLayout.setVisibility(View.VISIBLE);
                    titleLayout.setAlpha(1f);
                     ivBack.setImageResource(R.drawable.titlebar_icon_back);
                     ivShare.setImageResource(R.drawable.filmlist_share_black);
                } else {
                    View topChild = view.getChildAt(0);
                    if (topChild != null) {
                        // 获取ListView的每一个Item 的高度
                        int itemHeight = topChild.getHeight() * view.getFirstVisiblePosition()
                                + (-topChild.getTop() + view.getPaddingTop());
                        int headHeight = headView.getMeasuredHeight();
                        // The scrolled distance is clamped to [0, headHeight] and then divided.
                        // With a 400px header and 200px scrolled, the factor is 0.5, which keeps
                        // the light icons and sets alpha 0.25. At 280px the factor is 0.7, which
                        // switches to the dark icons with alpha 0.49.
                        float alphaFactor = (itemHeight < 0 ? 0
                                : (itemHeight < headHeight ? itemHeight
                                : headHeight))
                                * 1f / headHeight;
                        titleLayout.setVisibility(View.VISIBLE);
                        if (alphaFactor >= 0.7) {
                            ivBack.setImageResource(R.drawable.titlebar_icon_back);
                             ivShare.setImageResource(R.drawable.filmlist_share_black);
                        } else {
                            ivBack.setImageResource(R.drawable.titlebar_icon_back_1);
                            ivShare.setImageResource(R.drawable.filmlist_share);
                        }
                        // Squaring the factor keeps the bar faint for most of the early scroll and
                        // makes it solid near the end.
                        titleLayout.setAlpha((float) Math.pow(alphaFactor, 2));
                    }
                }
            }
        });

        // One dialog per view creation, reused for every share tap.
        mShareDialog = new ShareDialog(getActivity(), R.style.share_dialog_style);
    }

    @Override
    public void onDestroy() {
        // tvpHttp is only assigned in onCreateView, hence the null check.
        if (tvpHttp != null) {
            tvpHttp.destroy();
        }
        super.onDestroy();
    }

    /**
     * 请求详情数据
     */
    private void initData() {
        // The same "modelId" argument is read again when sharing.
        TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair("modelId",
               getArguments().getString("modelId")));
        tvpHttp.sendWithParams(TVPUrls.FILM_LIST_DETAIL, params);
    }


    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the share layout uses this listener. The back layout has its own anonymous
        // listener.
        switch (v.getId()) {
            case R.id.share:
                mShareDialog.setShareUrlPrefix(this.shareFilmlistUrl);
                mShareDialog.setHideCollect(true);
                mShareDialog.setCustomSummary(subTitle);
                // The title comes from the floating title TextView, which is empty until the
                // response sets it.
                mShareDialog.showSimpleShare(tvFilmlistTitle.getText().toString(),
                        getArguments().getString("modelId"),
                        "");
                break;

            default:
                break;
        }
    }

    @Override
    public void onTVPHttpResponse(TVPUrls urls, String response, Object tag) {
        // FILM_LIST_DETAIL is the only URL handled here.
        if (urls == TVPUrls.FILM_LIST_DETAIL) {
            handleFilmListData(response);
        }
    }

    /**
     * 处理返回的片单数据内容
     */
    private void handleFilmListData(String returnStr) {
        List<MovieModel> dataList = new ArrayList<MovieModel>();
        // A null or empty body only hides the loading view and returns, so the list keeps its
        // previous content.
        if (returnStr == null || TextUtils.isEmpty(returnStr)) {
            vLoading.setVisibility(View.GONE);
            return;
        }else{
            try {
                FilmListDetailBean filmListDetailBean = JSON.parseObject(returnStr,FilmListDetailBean.class) ;
                dataList  = filmListDetailBean.getData().getMediaList();
                TextView desc = (TextView) headView.findViewById(R.id.tvName);
                desc.setText(filmListDetailBean.getData().getTitle());
                tvFilmlistTitle.setText(filmListDetailBean.getData().getTitle());
                TextView tag = (TextView) headView1.findViewById(R.id.tvTag);
                subTitle = filmListDetailBean.getData().getSubTitle() ;
                tag.setText(subTitle);

                final ManualScaleImageView ivFilm = (ManualScaleImageView) headView
                        .findViewById(R.id.imageView1);
                imageLoader.displayImage(filmListDetailBean.getData().getCoverImgUrl(),
                        ivFilm, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                // Darkens the loaded cover with a translucent black filter (alpha
                                // 33 of 255) on the view's current drawable.
                                ivFilm.getDrawable().setColorFilter(Color.argb(33,0,0,0), PorterDuff.Mode.DARKEN);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached both after a successful parse and after a caught exception.
        vLoading.setVisibility(View.GONE);
        data.clear();
        // A null media list leaves the list empty instead of failing in addAll.
        if (dataList != null) {
            data.addAll(dataList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTVPHttpError(TVPUrls urls, String errorCode, String errorDesc) {
        // Errors only hide the loading view, so the page stays empty.
        vLoading.setVisibility(View.GONE);
    }

}
