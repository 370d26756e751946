/*
 * One tappable tile in a collection, made of a PortionImageView cover, a title and a collection
 * name. A tap opens WebActivity on the movie's URL and logs a click event. bind stores the movie
 * and context, fills the texts and asks ImageLoader to load the image URL. Because loadImage is
 * not tied to a view, the listener places the bitmap itself. Its check against the currently bound
 * movie's URL drops late results from an earlier bind, so a reused item shows only its latest
 * image.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.bean.MovieModel;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.web.WebActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CollectionMovieItem extends LinearLayout{

	private View layout;
	private TextView titleView;
	private TextView categoryView;
	private PortionImageView movieImage;
	private MovieModel movie;
	private Context context;

	//图片加载
	private ImageLoader imageLoader;
	//图片加载可选
	private DisplayImageOptions displayOptions;
	//加载监听
	private ImageLoadingListener loadingListener = new SimpleImageLoadingListener() {

		//加载完成渐现
		final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// The placeholder is set by hand on start and on failure, because with loadImage the
			// display options' placeholders have no view to go to.
			movieImage.setImageResource(R.drawable.bg_pic_white);
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			// Sets the bitmap itself, only for the currently bound movie, and fades it in only the
			// first time this item loads that URI.
			if (loadedBitmap != null && movie != null && imageUri.equals(movie.getMediaImgUrl())) {
				movieImage.setImageBitmap(loadedBitmap);
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(movieImage, 500);
					loadedUris.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			movieImage.setImageResource(R.drawable.bg_pic_white);
			super.onLoadingFailed(imageUri, view, failReason);
		}
	};

	public CollectionMovieItem(Context context) {
		this(context, null, 0);
	}

	public CollectionMovieItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All three constructors end here, so each item gets its own layout, click listener and
	 * ImageLoader options whether it is built in code or from XML.
	 */
	public CollectionMovieItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layout = LayoutInflater.from(getContext()).inflate(R.layout.movieitem_collection, null);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleView = (TextView) findViewById(R.id.movie_title);
		categoryView = (TextView) findViewById(R.id.movie_category);
		movieImage = (PortionImageView) findViewById(R.id.movie_image);
		movieImage.setScale(0.68f);
		View itemLayout = findViewById(R.id.movieitem_layout);
		itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the first bind do nothing, because bind is the only place movie and
				// this.context are set.
				if (movie == null || CollectionMovieItem.this.context == null) {
					return;
				}
				Log.v("SYW", movie.getMediaTitle() + movie.getMediaUrl());
				// The title and URL travel as the "rsName" and "url" extras. No NEW_TASK flag is
				// added, so the context given to bind is expected to be an Activity.
				Intent intent = new Intent(CollectionMovieItem.this.context, WebActivity.class);
				intent.putExtra("rsName", movie.getMediaTitle());
				intent.putExtra("url", movie.getMediaUrl());
				CollectionMovieItem.this.context.startActivity(intent);
				ClickAgent.clickPageItemHome("点击合集");
			}
		});
		initImageLoader();
	}
	//初始化图片加载
	private void initImageLoader() {

		imageLoader = ImageLoader.getInstance();

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_pic_white)
				.showImageForEmptyUri(R.drawable.bg_pic_white)
				.showImageOnFail(R.drawable.bg_pic_white)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)      // 设置图片解码类型
				.build();                          // 创建配置DisplayImageOptions对象
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * movie is assigned before loadImage so the listener's URL check compares against this model,
	 * even if the load completes at once from the memory cache.
	 */
	public void bind(Context context, MovieModel model){
		setTitle(model.getMediaTitle());
		setCategory(model.getMediaCollectionName());
		this.movie = model;
		this.context = context;
		imageLoader.loadImage(model.getMediaImgUrl(), displayOptions, loadingListener);
	}

	public void setTitle(String titleStr){
		titleView.setText(titleStr);
	}
	public void setCategory(String categoryStr){
		categoryView.setText(categoryStr);
	}
}
