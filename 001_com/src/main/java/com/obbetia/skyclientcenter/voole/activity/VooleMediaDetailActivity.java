/*
 * Shows the detail page of one video item fetched through the connected device: the play info
 * fills the text views, the title and the poster, and the episode list arrives in pages of 50.
 * onCreate reads the id, title and price from the intent, builds the views and starts
 * GetMediaDetal. When that succeeds it chains GetSegmentDetal with the same loading widget, and a
 * successful page-0 load also sets up the collect button, because its URL needs the category id
 * from the detail. Fetched pages are cached in segmentGroups under range labels such as "51-100",
 * which double as the page-bar label tags. pageIndex and shownPage track the next and the visible
 * page across pull-to-refresh and label taps, and episode selection is a flag on Segment objects
 * read back by getSelectedSegment.
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileFragmentActivity;
import com.obbetia.skyclientcenter.base.http.MediaPalyHttp;
import com.obbetia.skyclientcenter.base.http.bean.ListSegmentBean;
import com.obbetia.skyclientcenter.base.http.bean.MediaPalyInfoBean;
import com.obbetia.skyclientcenter.base.http.bean.Segment;
import com.obbetia.skyclientcenter.base.http.bean.VooleImage;
import com.obbetia.skyclientcenter.base.http.bean.VooleSource;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.PushAnimalView;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.collect.CollectManger;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;
import com.obbetia.skyclientcenter.voole.adapter.VooleMediaDetailAdapter;
import com.obbetia.skyclientcenter.voole.view.VooleDetailFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VooleMediaDetailActivity extends NewMobileFragmentActivity {
    private ImageLoader imageLoader;
    public String mediaId;// 节目id
    /**
     * Preview number parsed from the first source's downUrl; null until a detail load succeeds,
     * and 0 when parsing fails.
     */
    public Integer previewValue;
    /**
     * Total episode count from the latest segment response, used to size the page bar.
     */
    private int segmentTotal;
    private BottomButtonBar bottomBar;
    private SKYDeviceController deviceController;
    private VooleMediaDetailAdapter detailAdapter;
    private GridView segmentGrid;
    private TextView introduceText;
    private TextView directorText;
    private LinearLayout episodeLayout;
    private ImageView advImage;
    private TextView areaText;
    private TextView typeText;
    private TextView actorText;
    private TextView ageText;
    private String mediaTitle;// 节目标题
    /**
     * Fetched pages keyed by range label, e.g. "1-50"; insertion order is fetch order, which
     * decides which flagged segment getSelectedSegment finds first.
     */
    private Map<String, List<Segment>> segmentGroups = new LinkedHashMap<String, List<Segment>>();
    private int price;// 价格
    private Context context = this;
    /**
     * One label per 50-episode page, kept in page order, so a label's position in this list is its
     * page index.
     */
    private List<TextView> pageLabels = new ArrayList<TextView>();
    /**
     * Page the next GetSegmentDetal requests; each successful fetch increments it, so after page 1
     * loads it holds 2.
     */
    private int pageIndex;
    /**
     * Page whose list the grid currently shows.
     */
    private int shownPage;
    private PullToRefreshScrollView refreshScrollView;
    public String categoryId;// 分类id
    public String categoryName;// 分类名称
    private View contentContainer;
    private PushAnimalView pushAnimalView;
    /**
     * When true, tapping the collect icon toggles without showing the toast.
     */
    boolean suppressCollectToast = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: extras must be read before the title bar shows mediaTitle, initViews must
        // assign segmentGrid before its click listener is set, and the load starts last because
        // its callbacks write into those views.
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_voole_media_detial);
        deviceController = SKYDeviceController.sharedDevicesController();
        readIntentExtras();
        initTitleBar();
        initViews();
        initSegmentClick();
        loadMediaDetail();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is applied after super has finished the activity.
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    public String getMediaTitle() {
        // Holds the intent title until a successful detail load replaces it with the server title.
        return mediaTitle;
    }

    public int getPrice() {
        return price;
    }

    private void loadMediaDetail() {
        // A new task per call, since an AsyncTask instance executes only once; refresh calls this
        // again.
        GetMediaDetal mediaDetal = new GetMediaDetal();
        mediaDetal.execute((Void) null);
    }

    public static void launch(Activity activity, String mediaID, String mediaTitle, int cost) {
        Intent it = new Intent(activity, VooleMediaDetailActivity.class);
        it.putExtra("sid", mediaID);
        it.putExtra("title", mediaTitle);
        // Any positive cost is stored as 1, so a cost of 30 is passed as 1 while 0 or a negative
        // cost passes unchanged; getPrice and the collect URL see this value.
        it.putExtra("price", cost > 0 ? 1 : cost);
        CommonUtils.startActivityWithAnim(activity, it);
        ClickAgent.logVooleDetailOpen(mediaTitle);
    }

    private void readIntentExtras() {
        mediaId = getIntent().getStringExtra("sid");
        mediaTitle = getIntent().getStringExtra("title");
        price = getIntent().getIntExtra("price", 0);
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    private void initViews() {
        contentContainer = findViewById(R.id.container);

        // Hidden until the first detail response succeeds.
        contentContainer.setVisibility(View.GONE);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        refreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        refreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("松开刷新");
        refreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开刷新");
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.anim.loading_4);
        refreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(animationDrawable);
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView.setScrollingWhileRefreshingEnabled(true);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {


                // A refresh tells listeners to reload, then reruns the detail request, which
                // chains into a segment fetch for the page being shown.
                Intent intent = new Intent("FLAGMENT_UPDATE_DATA");
                sendBroadcast(intent);

                // pageIndex already points one past the loaded page, so resetting it to shownPage
                // makes the chained fetch reload what is on screen: page 1 shown, pageIndex 2,
                // reset to 1.
                pageIndex = shownPage;
                loadMediaDetail();
                ClickAgent.logDetailRefresh();
            }
        });

        segmentGrid = (GridView) findViewById(R.id.grid);
        detailAdapter = new VooleMediaDetailAdapter(this);

        segmentGrid.setAdapter(detailAdapter);

        actorText = (TextView) findViewById(R.id.actor);
        directorText = (TextView) findViewById(R.id.director);
        areaText = (TextView) findViewById(R.id.area);
        typeText = (TextView) findViewById(R.id.type);
        ageText = (TextView) findViewById(R.id.age);
        introduceText = (TextView) findViewById(R.id.introduce);
        advImage = (ImageView) findViewById(R.id.advImg);

        imageLoader = ImageLoader.getInstance();
        episodeLayout = (LinearLayout) findViewById(R.id.episodeLayout);

        bottomBar = (BottomButtonBar) findViewById(R.id.vBottom);
        // Overlay added to the content container so the push animation can fly over the content.
        pushAnimalView = new PushAnimalView(this);
        ((ViewGroup) findViewById(R.id.container)).addView(pushAnimalView);

        VooleDetailFragment fgMedia = ((VooleDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fg_media));
        fgMedia.setPushMediaListener(new VooleDetailFragment.PushMediaListener() {
            @Override
            public void onPushClick(View view, boolean isPush) {
                // A null view plays nothing; in either push state the tapped view flies toward the
                // bottom bar's monitor icon over 1000 ms.
                if (view != null) {
                    if (isPush) {
                        pushAnimalView.playAnimation(view, bottomBar.getMonitorIconView(), 1000);
                    } else {
                        pushAnimalView.playAnimation(view, bottomBar.getMonitorIconView(), 1000);
                    }
                }
            }
        });

    }

    private void initSegmentClick() {
        segmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped segment gets the flag and every segment not equal to it is cleared in
                // every cached page, so the selection spans pages.
                Segment segemnt = (Segment) parent.getItemAtPosition(position);
                Collection<List<Segment>> collection = segmentGroups.values();
                for (List<Segment> list : collection) {
                    for (Segment s : list) {
                        if (s.equals(segemnt)) {
                            segemnt.setSelect(true);
                            continue;
                        }
                        s.setSelect(false);
                    }
                }

                // Redraws the grid so the highlight follows the new flags.
                detailAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 返回被选中的选集
     */
    public Segment getSelectedSegment() {

        // Scans pages in fetch order and returns the first flagged segment; null when nothing is
        // flagged, e.g. before page 0 arrives.
        for (List<Segment> list : segmentGroups.values()) {
            for (Segment s : list) {
                if (s.isSelect())
                    return s;
            }
        }

        return null;
    }

    private void initTitleBar() {
        ImageView leftImageView = (ImageView) getTBLeftItem();
        leftImageView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        leftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textView = (TextView) getTBMiddleText();
        textView.setText(mediaTitle);
    }

    private void setupCollectButton() {
        // The URL uses categoryId from the detail response, so this runs only from the segment
        // task, after the detail load succeeded.
        final String mediaURL = buildCollectUrl();
        final ImageView collectImageView = (ImageView) getTBRightItem();
        final CollectManger manger = new CollectManger(this, mediaURL, mediaTitle);

        // The result callback sets the icon and broadcasts an add or delete action carrying the
        // URL for any receivers of those actions.
        manger.checkCollect(new CollectManger.IsCollectCallBack() {

            @Override
            public void onResult(boolean isCollect) {

                if (isCollect) {
                    collectImageView.setImageResource(R.drawable.umeng_collected);

                    Intent intent = new Intent("voole_collect_change_add");
                    intent.putExtra("url", mediaURL);
                    intent.putExtra("title", mediaTitle);
                    sendBroadcast(intent);
                } else {
                    collectImageView.setImageResource(R.drawable.upeng_collect);

                    Intent intent = new Intent("voole_collect_change_delete");
                    intent.putExtra("url", mediaURL);
                    sendBroadcast(intent);
                }
            }
        });
        // The toast shows before the toggle whenever suppressCollectToast is false; each page-0
        // load calls this method again, replacing the manager and the listener.
        collectImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!suppressCollectToast)
                    ToastUtil.show(context, "收藏成功");
                manger.toggleCollect();
            }
        });
    }

    private class GetMediaDetal extends AsyncTask<Void, Void, MediaPalyInfoBean> {

        LoadingWidget loadingWidget;

        public GetMediaDetal() {
            // Created on the UI thread and handed to the segment task on success, so one widget
            // covers both requests.
            this.loadingWidget = new LoadingWidget(VooleMediaDetailActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingWidget.show();
        }

        @Override
        protected MediaPalyInfoBean doInBackground(Void... params) {

            // Runs off the UI thread, sending the controller's device IP and the cached MAC along
            // with mediaId.
            return MediaPalyHttp.getMediaPalyInfo(SKYDeviceController.sharedDevicesController().getDeviceIp(),
                MonitorCache.getString("KEY_DEVICE_MAC"), mediaId);
        }

        @Override
        protected void onPostExecute(MediaPalyInfoBean palyInfoBean) {
            super.onPostExecute(palyInfoBean);

            // On failure the widget and the refresh spinner stop, and the content keeps its
            // previous visibility, staying hidden on a first load.
            if (palyInfoBean == null) {
                loadingWidget.dismiss();
                refreshScrollView.onRefreshComplete();

            } else {
                refreshScrollView.onRefreshComplete();
                contentContainer.setVisibility(View.VISIBLE);

                actorText.setText(palyInfoBean.getActor());
                directorText.setText(palyInfoBean.getDirector());
                areaText.setText(palyInfoBean.getArea());
                typeText.setText(palyInfoBean.getClassfication());
                ageText.setText(palyInfoBean.getYear());
                introduceText.setText(palyInfoBean.getDescription());
                TextView textView = (TextView) getTBMiddleText();
                textView.setText(palyInfoBean.getTitle());
                // The server title replaces the intent title and is what the collect manager later
                // receives.
                mediaTitle = palyInfoBean.getTitle();
                categoryId = palyInfoBean.getCategory_id();
                categoryName = palyInfoBean.getCategory_name();
                // A null or empty source list throws here and falls back to 0.
                try {
                    VooleSource source = palyInfoBean.getSources().get(0);
                    String url = source.getUrl();
                    previewValue = parsePreviewValue(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    previewValue = 0;
                }
                // Only the first image is displayed, as the poster.
                List<VooleImage> images = palyInfoBean.getImages();
                if (images != null && !images.isEmpty()) {
                    VooleImage image = images.get(0);
                    if (image != null) {
                        imageLoader.displayImage(image.getUrl(), advImage, ImageOptionUtils.defaultImageOptions);

                    }
                }
                // The widget stays up through the segment fetch, which dismisses it.
                GetSegmentDetal getSegmentDetal = new GetSegmentDetal(loadingWidget);
                getSegmentDetal.execute((Void) null);

            }
        }
    }

    private class GetSegmentDetal extends AsyncTask<Void, Void, ListSegmentBean> {

        /**
         * Own widget, shown only when no widget is passed in.
         */
        LoadingWidget loadingWidget = new LoadingWidget(VooleMediaDetailActivity.this);
        private LoadingWidget externalWidget;

        public GetSegmentDetal() {
        }

        public GetSegmentDetal(LoadingWidget loadingWidget) {
            // Used after a detail load, whose widget is already showing.
            this.externalWidget = loadingWidget;
        }

        @Override
        protected void onPreExecute() {
            if (externalWidget == null)
                loadingWidget.show();
            super.onPreExecute();
        }

        @Override
        protected ListSegmentBean doInBackground(Void... params) {
            // Reads pageIndex when the background work runs and asks for 50 items of that page.
            return MediaPalyHttp.getSegmentList(SKYDeviceController.sharedDevicesController().getDeviceIp(),
                MonitorCache.getString("KEY_DEVICE_MAC"), mediaId, pageIndex, 50);

        }

        @Override
        protected void onPostExecute(ListSegmentBean segmentBean) {
            super.onPostExecute(segmentBean);

            // Dismisses whichever widget this task was using.
            if (externalWidget == null) {
                loadingWidget.dismiss();
            } else
                externalWidget.dismiss();

            // A failed fetch leaves pageIndex unchanged, so a retry asks for the same page.
            if (segmentBean != null) {
                // Checked before the increment below, so only a page-0 load sets up the collect
                // button.
                if (pageIndex == 0) {
                    setupCollectButton();
                }

                onSegmentsLoaded(segmentBean);
                // Now points one past the page just loaded.
                pageIndex++;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Skipped when the bar was never assigned.
        if (bottomBar != null) {
            bottomBar.release();
        }
    }

    /**
     * The source URL is a JSON string whose downUrl is Base64-decoded and split on "&"; the value
     * after the first "=" of the first param containing "Preview=" is returned, so
     * "a=1&Preview=30&b=2" gives 30. A parse or decode error, or no such param, yields 0.
     */
    private int parsePreviewValue(String sourceUrl) {
        int value = 0;
        try {
            JSONObject jsObj = new JSONObject(sourceUrl);
            String sourceStr = jsObj.optString("downUrl");
            String decodeStr = new String(AppMessage.Base64.decode(sourceStr));

            String[] params = decodeStr.split("&");
            for (int i = 0; i < params.length; i++) {
                String param = params[i];

                if (param.contains("Preview=")) {
                    value = Integer.parseInt(param.substring(param.indexOf("=") + 1));
                    return value;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    private void onSegmentsLoaded(ListSegmentBean segmentBean) {
        // Kept from every page response, though the page bar reads it only when first built.
        segmentTotal = segmentBean.getTotal();

        List<Segment> segments = segmentBean.getResult();
        if (segments != null) {
            // The key for page p covers p*50+1 to (p+1)*50, so page 2 gives "101-150"; it must
            // match the tag text from buildPageLabels, since label taps look lists up by that tag.
            // Refetching a page replaces its cached list.
            String label = String.valueOf(pageIndex * 50 + 1) + "-" + (pageIndex + 1) * 50;
            segmentGroups.put(label, segments);
            shownPage = pageIndex;

            if (pageIndex == 0) {
                // Labels are built once, so a refresh of page 0 keeps the existing bar.
                if (pageLabels.isEmpty())
                    buildPageLabels(segmentTotal);
                // Only the first page preselects an entry, so getSelectedSegment returns its first
                // segment until the user picks another. A refresh keeps a pick on another page.
                if (!segments.isEmpty() && getSelectedSegment() == null)
                    segments.get(0).setSelect(true);
            }
            detailAdapter.setSegments(segments);
            advImage.requestFocus();
        }
    }

    private void buildPageLabels(int segmentTotal) {
        // Ten or fewer episodes hide the page bar.
        if (segmentTotal <= 10) {
            episodeLayout.setVisibility(View.GONE);
        } else {
            episodeLayout.setVisibility(View.VISIBLE);
            // Ceiling of total over 50: 120 episodes give 3 pages labelled "1-50", "51-100" and
            // "101-150"; the last label runs to the page end, not to the total.
            int pageCount = segmentTotal % 50 == 0 ? segmentTotal / 50 : segmentTotal / 50 + 1;
            for (int i = 0; i < pageCount; i++) {
                TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.segemnt_label_text, null);
                String label = String.valueOf(i * 50 + 1) + "-" + (i + 1) * 50;
                if (i != 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = CommonUtil.dpToPx(this, 17);
                    textView.setLayoutParams(params);
                } else {
                    // The first label starts highlighted, matching page 0, which loads first.
                    textView.setTextColor(Color.parseColor("#3eaf5a"));
                }

                textView.setText(label);
                // The tag holds the label text, which a tap uses as the segmentGroups key.
                textView.setTag(label);
                textView.setOnClickListener(pageLabelClickListener);
                pageLabels.add(textView);
                episodeLayout.addView(textView);

            }
        }
    }

    // 完全拼凑出来的URL
    private String buildCollectUrl() {
        String temp = "http://vod.example/?type=%s&skyrsid=%s&cost=%s&index=%s&mtype=%s";
        // With mediaId 123, price 1 and categoryId 5 the query becomes
        // type=video&skyrsid=123&cost=1&index=0&mtype=5; index is always 0.
        return String.format(temp, "video", mediaId, price, 0, categoryId);
    }

    private View.OnClickListener pageLabelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String index = (String) v.getTag();

            // Highlights the tapped label and greys every other one before any data arrives.
            for (TextView text : pageLabels) {

                if (text == v) {
                    text.setTextColor(Color.parseColor("#3eaf5a"));

                } else {
                    text.setTextColor(Color.parseColor("#444444"));
                }
            }

            List<Segment> list = segmentGroups.get(index);
            // A label with no cached list starts a fetch of the tapped page. A cached list is
            // shown without a request.
            if (list == null) {
                // The label's list position is its page index; shownPage changes only if the fetch
                // succeeds, and the no-argument constructor makes the task show its own widget.
                pageIndex = pageLabels.indexOf(v);
                GetSegmentDetal getSegmentDetal = new GetSegmentDetal();
                getSegmentDetal.execute((Void) null);
            } else {
                // A cached page is shown without touching pageIndex, which still points past the
                // last fetched page.
                shownPage = pageLabels.indexOf(v);
                detailAdapter.setSegments(list);
            }

        }
    };
}
