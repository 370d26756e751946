/*
 * Shows one film list: a cover header, a subtitle header and the movies for the modelId passed in
 * the intent. initData requests the detail through TVPHttp. handleFilmListData parses the
 * response, fills the headers and the title bar, loads the darkened cover image and swaps the
 * movies into the adapter. A scroll listener fades the title bar in as the cover header scrolls
 * away and switches the back icon at 70% of the header's height. The TVPHttp instance lives from
 * onCreate to onDestroy.
 */
package com.obbetia.skyclientcenter.application;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.application.adapter.FilmlistAdapter;
import com.obbetia.skyclientcenter.home.bean.FilmListDetailBean;
import com.obbetia.skyclientcenter.home.bean.MovieModel;
import com.obbetia.skyclientcenter.home.view.ManualScaleImageView;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FilmlistDetailActivity extends NewMobileActivity implements View.OnClickListener, TVPHttpResponseHandler{
	
	private ListView filmList;
	private ImageView ivBack;
	private TextView tvFilmlistTitle;
	private RelativeLayout titleLayout;
	
	private View headView;
	private View headView1;
	
	private View vLoading;
	
	private List<MovieModel> data = new ArrayList<MovieModel>();
	private FilmlistAdapter adapter;
	
	private TVPHttp tvpHttp;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private RelativeLayout backLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.filmlist_detail_activity);
		// The base title bar is hidden; this layout's own titleLayout serves as the title bar and
		// is faded by the scroll listener.
		setTitleBarVisible(false);
        
		tvpHttp = TVPHttp.create(this);
		imageLoader = ImageLoader.getInstance();
		// The same white drawable stands in while loading, for an empty URI and on failure.
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.bg_pic_white)
		.showImageForEmptyUri(R.drawable.bg_pic_white)
		.showImageOnFail(R.drawable.bg_pic_white)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		initView();
		initEvent();
		initBroadCast();
		initData();
	}
	
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		filmList = (ListView) findViewById(R.id.film_list);
		titleLayout = (RelativeLayout) findViewById(R.id.filmlist_title);
		tvFilmlistTitle = (TextView) findViewById(R.id.tv_filmlist_title);
		vLoading = findViewById(R.id.layoutLoading);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilmlistDetailActivity.this.onBackPressed();
				FilmlistDetailActivity.this.overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
			}
		});
		
		LayoutInflater l = LayoutInflater.from(this);
		headView = l.inflate(R.layout.filmlist_headview, null);
		headView1 = l.inflate(R.layout.filmlist_headview_1, null);
		// Headers are added before setAdapter; the movie rows then follow the two header rows in
		// list positions.
		filmList.addHeaderView(headView);
		filmList.addHeaderView(headView1);
		adapter = new FilmlistAdapter(FilmlistDetailActivity.this, data);
		filmList.setAdapter(adapter);
		filmList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, 
                    int visibleItemCount, int totalItemCount) {  
            	// Once the first header has left the screen, the bar is fully opaque and shows the
            	// regular back icon.
            	if(firstVisibleItem >= 1){
            		titleLayout.setVisibility(View.VISIBLE);
            		titleLayout.setAlpha(1.0f);
            		ivBack.setImageResource(R.drawable.titlebar_icon_back);
            	}else{
            		View firstItem=view.getChildAt(0);
            		if(firstItem != null){
	                    // Scroll distance into the first header is how far its top has moved above
	                    // the list's top padding, plus the height of any rows counted before it.
	                    int scrolly=-firstItem.getTop()+view.getPaddingTop();//distance scrolled
	                    int  firstViewNum = view.getFirstVisiblePosition();
	                    scrolly=scrolly+firstViewNum*firstItem.getHeight();
	                    Log.i("dvlee", "scrolly:" + scrolly);
	                    
	                    // The offset is clamped to the range from 0 to total, the cover header's
	                    // measured height.
	                    int total = headView.getMeasuredHeight();
	                    if(scrolly < 0){
	                    	scrolly = 0;
	                    }
	                    else if(scrolly < total){
	                    	scrolly = scrolly;
	                    }else{
	                    	scrolly = total;
	                    }
	                    // Example: with a 400 px header, a 300 px scroll gives alpha 0.75, so the
	                    // regular icon shows and the bar alpha is 0.5625. A 200 px scroll gives
	                    // 0.5, the _1 icon and a bar alpha of 0.25. Squaring keeps the bar faint
	                    // early in the scroll.
	                    float alpha = ((float)scrolly) / total;
	                    titleLayout.setVisibility(View.VISIBLE);
	                    if(alpha >= 0.7){
	                    	ivBack.setImageResource(R.drawable.titlebar_icon_back);
	                    }else{
	                    	ivBack.setImageResource(R.drawable.titlebar_icon_back_1);
	                    }
	                    titleLayout.setAlpha((float)Math.pow(alpha, 2));
            		}
            	}
            }
		});
	}

	private void initBroadCast() {

	}

	private void initEvent() {

	}
	
	@Override
	public void onDestroy() {
		tvpHttp.destroy();
		super.onDestroy();
	}
	
	private void initData(){
		// The modelId comes from the intent as a string and is the only request parameter.
		TVPHttpParams params = new TVPHttpParams(new BasicNameValuePair("modelId", getIntent().getStringExtra("modelId")));
		tvpHttp.sendWithParams(TVPUrls.FILM_LIST_DETAIL, params);
	}
	
	@Override
	public void onClick(View v) {
	}


	@Override
	public void onTVPHttpResponse(TVPUrls type, String data, Object ext) {
		// Only FILM_LIST_DETAIL responses are handled; the loading view is hidden inside
		// handleFilmListData.
		if(type == TVPUrls.FILM_LIST_DETAIL){
			handleFilmListData(data);
		}
	}
	
	private void handleFilmListData(String data){
		List<MovieModel> list = new ArrayList<MovieModel>();
		// Both branches hide the loading view; only a non-empty body touches the list.
		if(null != data && !TextUtils.isEmpty(data)){
			try{
				FilmListDetailBean bean= JSON.parseObject(data, FilmListDetailBean.class);
				// getMediaList may return null, which is checked before addAll. If anything in the
				// try throws, the later steps are skipped and list keeps what was assigned by
				// then, which is empty if the parse itself failed.
				list = bean.getData().getMediaList();
				((TextView)headView.findViewById(R.id.tvName)).setText(bean.getData().getTitle());
				tvFilmlistTitle.setText(bean.getData().getTitle());
				((TextView)headView1.findViewById(R.id.tvTag)).setText(bean.getData().getSubTitle());
				final ManualScaleImageView ivFilm = (ManualScaleImageView) headView.findViewById(R.id.imageView1);
				imageLoader.displayImage(bean.getData().getCoverImgUrl(), ivFilm, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Once the cover has loaded, a translucent black DARKEN filter (alpha 33
						// out of 255) is applied to the image view's drawable.
						ivFilm.getDrawable().setColorFilter(Color.argb(33, 0, 0, 0), PorterDuff.Mode.DARKEN);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}catch (Exception e){
				e.printStackTrace();
			}
			vLoading.setVisibility(View.GONE);
			// The list is replaced rather than extended, because the whole detail arrives in one
			// response.
			this.data.clear();
			if (list != null) {
				this.data.addAll(list);
			}
			adapter.notifyDataSetChanged();
		} else {
			vLoading.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onTVPHttpError(TVPUrls type, String errCode, String msg) {
		// On failure only the loading view is hidden, and the list keeps its current contents.
		vLoading.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}


}
