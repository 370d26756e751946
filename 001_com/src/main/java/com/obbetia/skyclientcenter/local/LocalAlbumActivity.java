/*
 * Shows local photo albums as a list of covers and, for a chosen album, as a grid of its images,
 * switching between the two with fade and spread/collect animations. onCreate reloads
 * MediaStoreHelper before building the loader options and the views, because the views read album
 * data from it and the cover adapter needs the loader and its options. The mode field, together
 * with coverIdle and imagesIdle kept by the shared scroll listener, decides what a tap on the
 * title bar's right text does: go back to covers, replay the last cover tap, or nudge a list that
 * is still scrolling. A cover tap saves the album name in preferences and hands that album's
 * images to the application object.
 */
package com.obbetia.skyclientcenter.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.local.adapter.LocalAlbumCoverAdapter;
import com.obbetia.skyclientcenter.local.adapter.LocalAlbumImagesAdapter;
import com.obbetia.skyclientcenter.local.util.MediaStoreHelper;
import com.obbetia.skyclientcenter.local.view.AlbumGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalAlbumActivity extends NewMobileActivity {

	private ListView coverList;
	private AlbumGridView imageGrid;

	private SharedPreferences preferences;

	private Context context = this;
	private DSPAplication app;

	private SKYDeviceController deviceController;
	private SKYMediaManager mediaManager;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	/**
	 * Set true on the first touch scroll of the grid so the adapter animation is stopped only
	 * once; showCoverMode resets it so the next album's first touch stops the animation again.
	 */
	private boolean imagesScrolling = false;

	/**
	 * Both come from MediaStoreHelper after the reload in onCreate and are passed to the cover
	 * adapter, which groups the images by album key.
	 */
	List<String> albumNames;
	HashMap<String, ArrayList<ImageData>> albumImages;

	private LocalAlbumCoverAdapter coverAdapter;
	private LocalAlbumImagesAdapter imagesAdapter;
	private TextView rightText;
	private BottomButtonBar bottomBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_local_album);

		// The "SP" file receives ALBUM_NAME_LASH_OPEN each time a cover is tapped.
		preferences = getSharedPreferences("SP", MODE_PRIVATE);
		app = (DSPAplication) context.getApplicationContext();
		bottomBar = (BottomButtonBar) findViewById(R.id.vBottomBar);
		// Must run before initAlbumViews, which reads album names and images from
		// MediaStoreHelper.
		initMediaStore();
		initImageLoader();
		initAlbumViews();
		initDeviceController();
	}

	private void initDeviceController() {
		deviceController = SKYDeviceController.sharedDevicesController();
		mediaManager = deviceController.getMediaManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bottomBar != null) {
			bottomBar.release();
		}
	}

	private void initMediaStore() {
		MediaStoreHelper.reload(this);
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Shows a placeholder while loading and a default picture on failure, caches in memory,
		// honours EXIF orientation, scales exactly, and decodes as RGB_565, which takes 2 bytes
		// per pixel instead of the 4 of ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_pic_white)
				.showImageOnFail(R.drawable.local_picture_default).cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initAlbumViews() {
		albumNames = MediaStoreHelper.getAlbumNames();
		albumImages = MediaStoreHelper.getAlbumImages();

		coverAdapter = new LocalAlbumCoverAdapter(context, imageLoader,
				displayOptions, albumNames, albumImages);

		imageGrid = (AlbumGridView) findViewById(R.id.gvImage);
		imageGrid.setAdapter(imagesAdapter);
		imageGrid.setOnScrollListener(scrollListener);

		// Before any cover is tapped, the application's image list is group 0, the first album in
		// the cover adapter.
		app.setImageDataList(coverAdapter.getGroup(0));

		coverList = (ListView) findViewById(R.id.lvImageGroup);
		coverList.setAdapter(coverAdapter);
		coverList.setOnItemClickListener(coverClickListener);
		// The cover list starts hidden because mode starts as IMAGES; only showCoverMode makes it
		// visible again.
		coverList.setVisibility(View.INVISIBLE);
		coverList.setOnScrollListener(scrollListener);

		initTitleBar();
		// Starts in IMAGES mode, with the right-hand text visible and the title taken from the
		// images adapter.
		setAlbumMode(true, imagesAdapter.getAlbumTitle());
	}

	private void initTitleBar() {
		setTBRightViewType(RightViewType.TEXTVIEW);
		ImageView backView = (ImageView) getTBLeftItem();
		backView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				context, R.drawable.titlebar_icon_back));
		backView.setOnClickListener(clickListener);

		rightText = (TextView) getTBRightItem();
		rightText.setText(R.string.local_picture_title);
		rightText.setOnClickListener(clickListener);

		TextView titleView = (TextView) getTBMiddleText();
		titleView.setText(R.string.local_picture_title);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}

	/**
	 * Switches to covers and returns true only in IMAGES mode; in COVER mode it returns false so
	 * the caller can handle back itself.
	 */
	public boolean tryBackToCovers() {

		if (mode == AlbumMode.IMAGES) {
			setAlbumMode(false, "");
			showCoverMode();
			return true;
		}
		return false;
	}

	enum AlbumMode {
		COVER, IMAGES
	};

	/**
	 * Starts as IMAGES to match the opening layout, where the grid is shown and the covers are
	 * hidden.
	 */
	AlbumMode mode = AlbumMode.IMAGES;

	/**
	 * Remember the last tapped cover so the title bar's right text can replay that tap from cover
	 * mode; the position defaults to 0.
	 */
	int selectedPosition = 0;
	View selectedView = null;

	private void setAlbumMode(boolean isImages, String title) {
		if (isImages) {
			mode = AlbumMode.IMAGES;
			rightText.setVisibility(View.VISIBLE);
			TextView titleView = (TextView) getTBMiddleText();
			titleView.setText(title);
		} else {
			mode = AlbumMode.COVER;
			rightText.setVisibility(View.INVISIBLE);
			TextView titleView = (TextView) getTBMiddleText();
			titleView.setText(R.string.local_picture_title);
		}
	}

	OnItemClickListener coverClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				final int position, long id) {

			// Only cover list taps count, and taps while the covers are still scrolling are
			// ignored, since the cover's position on screen would not be settled.
			if (parent != coverList)
				return;

			if (!coverIdle)
				return;

			selectedPosition = position;
			selectedView = view;

			imageGrid.setTouchable(true);
			imageGrid.setVisibility(View.VISIBLE);

			app.setImageDataList(coverAdapter.getGroup(position));
			ImageView cover = (ImageView) ViewHolder.get(view, R.id.ivCover);
			// Width and window Y are read before the covers fade. gridOffset is the cover's Y
			// minus the title height, so a cover at window Y 400 under a 120-pixel title gives
			// 280; the grid disperses from there, and showCoverMode later collects the images back
			// to that spot.
			coverWidth = cover.getWidth();
			int y = getViewWindowY(cover);

			gridOffset = y - getTittleHeight();
			imagesAdapter.setImages(coverAdapter.getGroup(position));
			imagesAdapter.startDisperse(0, gridOffset);

			fadeOutCovers();
			final String albumName = coverAdapter.getGroupKey(position);
			// commit writes the preference synchronously, so the name is saved before the title
			// switch below runs.
			preferences.edit().putString("ALBUM_NAME_LASH_OPEN", albumName)
					.commit();

			// Switch the title once the images have spread out
			imageGrid.postDelayed(new Runnable() {
				@Override
				public void run() {
					setAlbumMode(true, albumName);
				}
			}, imagesAdapter.getAnimDuration());
		}
	};

	/**
	 * Written only by a cover tap and read by showCoverMode, so collecting always aims at the most
	 * recently tapped cover.
	 */
	int gridOffset = 0;
	int coverWidth = 0;

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_left:
				finish();
				break;

			case R.id.titlebar_right_textview:
				// In IMAGES mode the tap goes back to covers only while the grid is idle;
				// otherwise it just scrolls the grid by one pixel.
				if (mode == AlbumMode.IMAGES) {
					if (imagesIdle)
						tryBackToCovers();
					else
						imageGrid.smoothScrollBy(0, 1);
				} else if (mode == AlbumMode.COVER) {
					if (!coverIdle) {
						coverList.smoothScrollBy(0, 1);
					} else {
						// In COVER mode, with idle covers and a hidden grid, the tap replays the
						// last cover click. If that row is still on screen, its old view is passed
						// to getView; otherwise null is passed, so the adapter builds a new row
						// rather than reusing a recycled view that may now show another album.
						if (imageGrid.getVisibility() != View.VISIBLE) {
							int first = coverList.getFirstVisiblePosition();
							int last = coverList.getLastVisiblePosition();
							if (selectedPosition >= first
									&& selectedPosition <= last) {
								coverList.performItemClick(coverAdapter
										.getView(selectedPosition,
												selectedView, coverList),
										selectedPosition,
										coverAdapter.getItemId(selectedPosition));
							} else {
								coverList.performItemClick(coverAdapter
										.getView(selectedPosition, null,
												coverList), selectedPosition,
										coverAdapter.getItemId(selectedPosition));
							}
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Follow each list's scroll state and gate both the title bar tap and cover taps; both start
	 * true.
	 */
	boolean imagesIdle = true;
	boolean coverIdle = true;
	OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view == coverList) {
				LogUtil.debug("album", "status " + scrollState);
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
					coverIdle = true;
				else
					coverIdle = false;
			}
			else if (view == imageGrid) {
				// The grid's first touch scroll stops the images adapter's animation and marks the
				// grid busy; later states only track idle versus not idle.
				if (!imagesScrolling && scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					imagesScrolling = true;
					imagesAdapter.stopAnimation();
					imagesIdle = false;
				}
				else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
					imagesIdle = true;
				else
					imagesIdle = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Reverses a cover tap. The grid stops taking touches, the covers fade in, and the images
	 * collect toward gridOffset at coverWidth. After a delay of getListHeight() used as
	 * milliseconds, the adapter prepares the next disperse and the grid is hidden.
	 */
	private void showCoverMode() {

		imageGrid.setTouchable(false);
		fadeInCovers();

		imagesAdapter.startCollect(0, gridOffset, coverWidth);
		imageGrid.setAdapter(imagesAdapter);
		imagesScrolling = false;
		imageGrid.postDelayed(new Runnable() {
			@Override
			public void run() {
				imagesAdapter.prepareDisperse();
				imageGrid.setVisibility(View.INVISIBLE);
			}
		}, imagesAdapter.getListHeight());
	}

	/**
	 * Fades out over 200 ms; fillAfter keeps alpha at 0 afterwards, because the list's visibility
	 * is not changed here.
	 */
	private void fadeOutCovers() {
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(200);
		aa.setFillAfter(true);
		coverList.startAnimation(aa);
	}

	private void fadeInCovers() {
		// Visibility is set first because the list starts INVISIBLE; the fade then waits 100 ms
		// and runs for 400 ms.
		coverList.setVisibility(View.VISIBLE);
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(400);
		aa.setStartOffset(100);
		aa.setFillAfter(true);
		coverList.startAnimation(aa);
	}

	// Y position of the view in window coordinates
	private int getViewWindowY(View v) {
		// getLocationInWindow fills x at index 0 and y at index 1.
		int[] location = new int[2];
		v.getLocationInWindow(location);
		return location[1];
	}
}
