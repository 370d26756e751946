/*
 * Shows a paged three-column grid of video posters for one category and opens a tapped video's
 * page in a web screen. The list starts empty, and the first request goes out from onResume or
 * loadIfEmpty. Each request runs through clearData, which posts the category, the filters and
 * pageNum to the SKYVOD_DATA endpoint. The reply comes back through onTVPHttpResponse or
 * onTVPHttpError, which update videoList and the grid. Pulling to refresh sets pageNum to 1, and
 * loading more raises it by one. addData, release and refreshData set the filter and paging state
 * that the next clearData sends.
 */
package com.obbetia.skyclientcenter.home.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.home.bean.SkyVodDataBean;
import com.obbetia.skyclientcenter.home.bean.SkyVodListBean;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.SkyPullGridview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SkyVODFragment extends Fragment implements IVODData, TVPHttpResponseHandler {
    private Context context;
    private View rootView;
    private SKYDeviceController deviceController;

    private ImageView noResultView;
    private SkyPullGridview pullGridView;
    private GridView gridView;
    private View loadingView;
    private int pageOffset = 0;
    /**
     * Backs the adapter. A reply for page 1 replaces its contents, and a reply for any later page
     * is appended.
     */
    private List<SkyVodDataBean> videoList = new ArrayList<SkyVodDataBean>();
    private SkyVideoAdapter adapter;
    private TVPHttp http;
    /**
     * The page number sent to the server counts from 1. Load-more raises it, and a failed
     * load-more lowers it again.
     */
    private int pageNum = 1;
    /**
     * These four values are sent as request parameters. An empty string means no filter for that
     * field.
     */
    private String categoryName = "";
    private String subCategory = "";
    private String area = "";
    private String year = "";
    /**
     * This is true from the time clearData sends a request until a reply or an error arrives.
     * While it is true, onResume does not send a second request and the empty-result image stays
     * hidden.
     */
    private boolean isLoading = false;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only a message with what == 1 is handled: it shows a toast and ends the loading
            // state.
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, "资源加载完毕", Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    break;
            }
        }
    };

    /**
     * Set by addData and cleared by release. While it is true, loadIfEmpty does not reload an
     * empty list.
     */
    private boolean filterApplied = false;

    /**
     * Both strings go into the arguments bundle, and readArguments reads them back in
     * onCreateView.
     */
    public static SkyVODFragment newInstance(String name, String subCategory) {
        SkyVODFragment f = new SkyVODFragment();
        Bundle data = new Bundle();
        data.putString("name", name);
        data.putString("subCategory", subCategory);
        f.setArguments(data);
        return f;
    }

    private void readArguments() {
        Bundle data = getArguments();
        if (data != null) {
            categoryName = data.getString("name");
            String subCategory = data.getString("subCategory");
            // The value "全部" (all) becomes an empty string, so the request carries no subcategory
            // filter. The bundle's subCategory must not be null when arguments are present,
            // because equals is called on it.
            if (subCategory.equals("全部")) subCategory = "";

            this.subCategory = subCategory;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // With no parent container nothing is built, so every view field stays null and the null
        // guards elsewhere skip their work.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_voole_vod, container, false);
        context = rootView.getContext();
        deviceController = SKYDeviceController.sharedDevicesController();

        // The adapter must exist before initViews, which hands it to the grid. The HTTP helper is
        // created with this fragment as its response handler.
        adapter = new SkyVideoAdapter();
        http = TVPHttp.create(this);

        readArguments();
        initViews();

        return rootView;
    }

    /**
     * Requests page pageNum only when the list is empty and no filter is in force.
     */
    public void loadIfEmpty() {
        if (videoList.size() <= 0 && !filterApplied) {
            clearData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first load normally starts here, because onCreateView builds the views but sends
        // nothing.
        if (!isLoading && videoList != null && videoList.size() <= 0) {
            clearData();
        }

        updateViewState();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Destroying the HTTP helper here comes before the list is cleared in the shown order.
        if (http != null) {
            http.destroy();
        }
        videoList.clear();
        if(loadingView != null) {
            try {
                loadingView.setVisibility(View.INVISIBLE);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private void updateViewState() {
        // These views are null until initViews runs, and they stay null if onCreateView returned
        // early.
        if (noResultView == null || pullGridView == null) {
            return;
        }

        // The empty-result image shows only when there is nothing to show and no request is
        // pending, and the pull-to-refresh header is stopped. Otherwise the image is hidden and
        // the load-more footer is stopped.
        if (videoList.size() == 0 && !isLoading) {
            noResultView.setVisibility(View.VISIBLE);
            pullGridView.stopRefresh();
        } else {
            noResultView.setVisibility(View.GONE);
            pullGridView.stopLoadMore();
        }
    }

    @Override
    public void refreshData() {
        // Only resets the list and the page. Nothing is fetched until clearData is called.
        videoList.clear();
        pageNum = 1;
    }

    @Override
    public void clearData() {
        // The full-screen loading view is used only for the first page. Later pages rely on the
        // grid's own footer.
        if (pageNum == 1) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        isLoading = true;

        updateViewState();

        TVPHttpParams params = new TVPHttpParams();
        params.addPair(new BasicNameValuePair("categoryName", categoryName));
        params.addPair(new BasicNameValuePair("subCategory", subCategory));
        params.addPair(new BasicNameValuePair("area", area));
        params.addPair(new BasicNameValuePair("year", year));
        params.addPair(new BasicNameValuePair("pageNum", "" + pageNum));
        // Pages are 30 items. For example, pageNum 3 asks for items 61 to 90.
        params.addPair(new BasicNameValuePair("pageSize", "30"));

        if (http != null) {
            // The call returns without waiting. The result arrives later in onTVPHttpResponse or
            // onTVPHttpError for SKYVOD_DATA.
            http.sendWithParams(TVPUrls.SKYVOD_DATA, params);
        }
    }

    @Override
    public void release() {
        // Does nothing unless a filter was set. In that case it clears area and year, returns to
        // page 1 with an empty list, and fetches again. subCategory keeps whatever addData last
        // set.
        if (filterApplied) {
            clearFilter();
            refreshData();
            clearData();
        }
    }

    @Override
    public void addData(String subCategory, String area, String year) {
        // Only records the new filter and resets to page 1, so the next clearData sends it. The
        // value "全部" for any field becomes an empty string, meaning that field is not filtered.
        pageNum = 1;
        filterApplied = true;

        if ("全部".equals(subCategory)) this.subCategory = "";
        else this.subCategory = subCategory;

        if ("全部".equals(area)) this.area = "";
        else this.area = area;

        if ("全部".equals(year)) this.year = "";
        else this.year = year;
    }

    @Override
    public boolean isLoading() {
        return filterApplied;
    }

    private void clearFilter() {
        filterApplied = false;
        area = "";
        year = "";
    }

    private void refreshList() {
        updateViewState();
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        noResultView = (ImageView) rootView.findViewById(R.id.ivNoSearchResult);
        loadingView = rootView.findViewById(R.id.layoutLoading);

        pullGridView = (SkyPullGridview) rootView.findViewById(R.id.gvList);
        pullGridView.setNumColumns(3);
        gridView = pullGridView.getGridView();
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The index comes straight from the grid, so it matches the position in videoList.
                SkyVodDataBean bean = adapter.getVideo(index);
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", bean.getEpisodeEpisodeUrl());
                intent.putExtra("rsName", bean.getVideoName());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.from_bottom_in,R.anim.anim_none_300ms);

                // Records the tap with the current category, subcategory and the video's details.
                LogSubmitUtil.submitCategoryPageHit(categoryName, subCategory, "" + bean.getVideoId(),
                        bean.getVideoName(), bean.getPosterUrl());
            }

        });

        pullGridView.setPullListener(new SkyPullGridview.SkyPullListener() {

            @Override
            public void onRefresh() {
                pageNum = 1;
                clearData();
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page. If the request fails, onTVPHttpError steps pageNum back
                // so the same page is asked for again.
                pageNum++;
                clearData();
            }

        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public class SkyVideoAdapter extends BaseAdapter {

        private ImageLoader imageLoader;
        private DisplayImageOptions options;
        private ImageLoadingListener displayListener = new AnimateFirstDisplayListener();

        /**
         * These hold the largest poster size measured so far, so recycled cells are given the same
         * size even before they have been measured.
         */
        private int cachedWidth = 0;
        private int cachedHeight = 0;

        public SkyVideoAdapter() {
            initImageLoader();
        }

        @Override
        public Object getItem(int position) {
            return getVideo(position);
        }

        private void initImageLoader() {
            imageLoader = ImageLoader.getInstance();
            // Shows the same placeholder while loading, for an empty URI and on failure. Images
            // are cached in memory and on disk, and RGB_565 halves the memory of each bitmap
            // compared with ARGB_8888.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_pic_white)
                    .showImageForEmptyUri(R.drawable.bg_pic_white).showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        public SkyVodDataBean getVideo(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_voole_vod_video, null);
            }

            // The holder is stored in the view's tag, so recycled cells skip the findViewById
            // lookups.
            ItemHold holder = (ItemHold) convertView.getTag();
            if (holder == null) {
                holder = new ItemHold();

                holder.posterView = (ImageView) convertView.findViewById(R.id.ivVideoPic);
                holder.freeTagView = (ImageView) convertView.findViewById(R.id.ivFreeTag);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvVideoName);

                convertView.setTag(holder);
            }

            // Using max means the size only grows. A cell that has not been measured yet reports 0
            // and cannot shrink it.
            cachedWidth = Math.max(cachedWidth, holder.posterView.getMeasuredWidth());
            cachedHeight = Math.max(cachedHeight, holder.posterView.getMeasuredWidth());

            ViewUtil.setViewSize(holder.posterView, cachedWidth, cachedHeight);

            // This guards against a position past the list's end. In that case the cell is
            // returned without new content.
            if (videoList.size() > position) {
                SkyVodDataBean bean = videoList.get(position);
                holder.nameView.setText(bean.getVideoName());

                // 封面图拉伸，保持宽高比
                ViewGroup.LayoutParams params = holder.posterView.getLayoutParams();
                // The poster height is four thirds of one column width, giving a 3:4 portrait
                // shape. For example, a grid 900 wide gives 300 per column and a height of 400.
                // Before layout the grid width is 0, so the height is 0.
                params.height = (gridView.getWidth() / 3) * 4 / 3;
                holder.posterView.setLayoutParams(params);

                // The position is stored on the poster view, and the touch listener reads it back
                // as an Integer.
                holder.posterView.setTag(position);
                imageLoader.displayImage(bean.getPosterUrl(), holder.posterView, options, displayListener);
            }

            return convertView;
        }

        public class ItemHold {
            public ImageView posterView;
            public ImageView freeTagView;
            public TextView nameView;
        }

        private android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                // Reads back the position stored by getView. ACTION_DOWN dims the view and returns
                // true, so the later ACTION_UP is delivered. ACTION_UP restores the view and opens
                // the video, and ACTION_CANCEL only restores the view.
                int position = (Integer) v.getTag();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ret = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        v.setAlpha(0.4f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ret = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        v.setAlpha(1.0f);

                    openVideo(position);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ret = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        v.setAlpha(1.0f);
                }
                return ret;
            }
        };

        /**
         * Builds the same WebActivity intent, transition and hit log as the grid's item-click
         * listener.
         */
        private void openVideo(int position) {
            Intent intent;
            SkyVodDataBean bean = getVideo(position);
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", bean.getEpisodeEpisodeUrl());
            intent.putExtra("rsName", bean.getVideoName());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.from_bottom_in,R.anim.anim_none_300ms);
            LogSubmitUtil.submitCategoryPageHit(categoryName, subCategory, "" + bean.getVideoId(),
                    bean.getVideoName(), bean.getPosterUrl());
        }
    }

    /*
     * 只显示图片的过渡效果
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * This list is static, so it is shared by every adapter in the process. It keeps every URI
         * that has already faded in.
         */
        static final List<String> displayedUris = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // A poster fades in over 500 ms only the first time its URI loads. Later loads of the
            // same URI, such as from scrolling or the cache, show at once.
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUris.add(imageUri);
                }
            }
        }
    }

    @Override
    public void onTVPHttpResponse(TVPUrls url, String response, Object arg) {
        // Only replies to the video-list URL are handled here.
        if (url == TVPUrls.SKYVOD_DATA) {
            parseResponse(response);
        }
    }

    private void parseResponse(String response) {

        try {
            SkyVodListBean bean = JSON.parseObject(response, SkyVodListBean.class);
            // Only a result code of 1 changes the list. Page 1 replaces the list and later pages
            // append to it. If the JSON cannot be parsed, the exception is printed and the list is
            // left as it was.
            if (bean.getResult() == 1) {
                if (pageNum == 1)
                    videoList.clear();
                videoList.addAll(bean.getData());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The grid's footer and pull state and the loading flag are reset even when parsing
        // failed, so the spinners always stop.
        if (pullGridView != null) {
            pullGridView.resetFooter();
            pullGridView.autoRefresh();
        }

        isLoading = false;
        if(loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        // Redraws the grid and decides from the new list size whether the empty-result image
        // shows.
        refreshList();
    }

    @Override
    public void onTVPHttpError(TVPUrls url, String result, String error) {
        // On error the list is kept as it was, a load-more page number is stepped back, and the
        // loading indicators and the pull state are reset.
        if (url == TVPUrls.SKYVOD_DATA) {
            if (pageNum > 1) {
                pageNum--;
            }
            if (pullGridView != null) {
                pullGridView.autoRefresh();
            }
            isLoading = false;
            if(loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
            refreshList();
        }
    }
}
