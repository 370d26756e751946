/*
 * Drives an auto-advancing carousel of selected film lists with a row of dot indicators. setList
 * fills the page data and builds one dot per item into the supplied container. It also installs a
 * touch listener that pauses the timer while the pager is touched and restarts it on release. The
 * timer posts one tick three seconds out, and each tick moves the pager; when the pager settles to
 * idle, onPageScrollStateChanged schedules the next tick, so the cycle keeps itself going once
 * startImageCycle starts it. onPageSelected keeps mImageIndex and the lit dot in step with
 * whatever page the user or the timer lands on, and each page's click routes by item type to a
 * different destination.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inmobi.ads.InMobiNative;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.FilmlistDetailFragment;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.home.bean.SelectFlistBean;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精选片单---圆点
 * 
 */
public class CarefulFilmlistPagerApdater extends PagerAdapter implements
		ViewPager.OnPageChangeListener {

	private Context context;
	private List<SelectFlistBean> list;
	private ViewPager pager;
	private ViewGroup viewGroup;
	/**
	 * Index the timer advances from. It starts at 1 and is overwritten by onPageSelected, so after
	 * a swipe the next tick continues from the page the user chose.
	 */
	private int mImageIndex = 1;
	// 圆点
	private ImageView[] imageViews;
	private ImageLoader loader;
	/**
	 * Native ad bound to "ad" pages when they are instantiated; pages created before
	 * setInMobiNative is called stay unbound.
	 */
	private InMobiNative nativeAd;

	public CarefulFilmlistPagerApdater(Context context, ViewPager pager,
			ViewGroup viewGroup) {
		super();
		this.context = context;
		this.pager = pager;
		// Registers this adapter as the pager's page listener, so dot updates and timer
		// rescheduling only work for the pager passed here.
		this.pager.setOnPageChangeListener(this);
		this.viewGroup = viewGroup;
		loader = ImageLoader.getInstance();
		list = new ArrayList<SelectFlistBean>();

	}

	/**
	 * Created on the constructing thread, so timer ticks run on that thread's looper;
	 * setCurrentItem is a view call and needs the UI thread.
	 */
	private Handler handler = new Handler();

	private void startImageTimerTask() {
		// Removing any pending tick first keeps at most one tick queued, even though both touch
		// release and every idle scroll state call this.
		stopImageTimerTask();
		// 图片每3秒 更换一次
		handler.postDelayed(mImageTimerTask, 3000);
	}

	private void stopImageTimerTask() {
		handler.removeCallbacks(mImageTimerTask);
	}

	/**
	 * Runs once per post and does not repost itself. With four dots and mImageIndex at 1,
	 * successive ticks request items 2, 3 and 4; the next increment gives 5, which equals length +
	 * 1, so it wraps back to 1. It does nothing before setList has built the dots.
	 */
	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			if (imageViews != null) {
				if (++mImageIndex == imageViews.length + 1) {
					mImageIndex = 1;
				}
				pager.setCurrentItem(mImageIndex);
			}
		}
	};

	/**
	 * 圆点
	 */
	private void initGroup() {

		// Rebuilt from the current count on every setList, replacing the previous dots; with an
		// empty list the array is empty and no dot is lit.
		imageViews = new ImageView[getCount()];
		LinearLayout ll = new LinearLayout(context);
		for (int i = 0; i < getCount(); i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A 5dp gap separates the dots; the first has none, so the row starts flush.
			if (i != 0) {
				params.leftMargin = CommonUtil.dpToPx(context, 5.0F);
			}

			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.nospot);
			imageViews[i] = imageView;
			// Only the first dot starts lit; later changes come from onPageSelected.
			if (i == 0) {
				imageView.setImageResource(R.drawable.spot);
			}
			ll.addView(imageViews[i]);
		}
		// The container is emptied first, so repeated setList calls show one row rather than
		// stacked rows. Without a container the dots still exist and are updated, but they are
		// never shown.
		if (viewGroup != null) {
			viewGroup.removeAllViews();
			viewGroup.addView(ll);
		}
	}

	public void setList(List<SelectFlistBean> list) {
		// Copies into the adapter's own list, so later changes to the caller's list do not reach
		// the pager until setList runs again.
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
		// A limit equal to the item count keeps every page alive, so instantiateItem is not
		// repeated when swiping back.
		pager.setOffscreenPageLimit(list.size());
		initGroup();

		// Replaces any listener from an earlier call. Returning false lets the pager still handle
		// the gesture, and any action other than UP, including CANCEL, stops the timer.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					startImageTimerTask();
					break;

				default:
					stopImageTimerTask();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Starts the first tick; call it after setList, since ticks do nothing while the dot array is
	 * null.
	 */
	public void startImageCycle() {
		startImageTimerTask();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	public SelectFlistBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// Inflated with no parent and attached to the container below; the same view is returned
		// as the page key.
		View v = LayoutInflater.from(context).inflate(
				R.layout.item_careful_filmlist, null);
		ImageView bgImg = (ImageView) v.findViewById(R.id.filmlist_img);

		final SelectFlistBean selectBean = getItem(position);

		ImageView iv_filmflag = (ImageView) v.findViewById(R.id.iv_filmflag);
		String imgUrl = selectBean.getCoverImgUrl();
		final String type = selectBean.getType();

		TextView tvName = (TextView) v.findViewById(R.id.username);
		// The type picks the badge: upload shows the uploader's name after an @, ad hides both
		// badge and name, and any other type gets the hot badge.
		if ("upload".equals(type)) {
			iv_filmflag.setImageResource(R.drawable.careful_filmlist);
			tvName.setVisibility(View.VISIBLE);
			tvName.setText(" @" + selectBean.getUserName());
		} else if ("ad".equals(type)) {
			iv_filmflag.setVisibility(View.GONE);
			tvName.setVisibility(View.GONE);

		} else {
			iv_filmflag.setImageResource(R.drawable.hot_filmlist);
			tvName.setVisibility(View.GONE);
		}
		// 片多标题
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_film_name);
		tvTitle.setText(selectBean.getTitle());

		// Runs after the title text is set, because it measures the text's natural width.
		calculateTextViewWidth(tvTitle, tvName);
		
		// The listener callbacks are all empty, so the loading outcome does not change the page.
		loader.displayImage(imgUrl, bgImg,
				ImageOptionUtils.monitorOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}

		});
		// Skipped when no ad has been supplied yet.
		if ("ad".equals(type)) {
			if (nativeAd != null) {
				InMobiNative.bind(v, nativeAd);
			}
		}

		container.addView(v);

		// 给图片添加点击事件
		bgImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("upload".equals(type)) {
					ClickAgent.onEventWithType(
							UMEventId.click_good_videolist,
							selectBean.getTitle());
					VideoListDetailActivity.start(context, selectBean.getYingdan_id());
				} else if ("ad".equals(type)) {
					Map<String, String> clickParam = new HashMap<String, String>();
					clickParam.put("landingURL", selectBean.getPostUrl());
					// The isInMobiClick flag on the bean limits the click report to once per item,
					// while the landing page opens on every tap.
					if (nativeAd != null && !selectBean.isInMobiClick()) {
						nativeAd.reportAdClick(clickParam);
						selectBean.setInMobiClick(true);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(selectBean.getPostUrl()));
					// NEW_TASK lets the start succeed when context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					// This branch casts context to Activity, so plain film-list items only open
					// when the adapter was built with an Activity.
					FilmlistDetailFragment frag = new FilmlistDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("modelId",
							selectBean.getYingdan_id() + "");
					frag.setArguments(bundle);
					frag.enter(((Activity) context).getFragmentManager(),
							R.id.fragmentContent);
					ClickAgent.clickPageItemHome("点击专题");
					ClickAgent.onEventWithType(
							UMEventId.click_good_videolist,
							selectBean.getTitle());
				}
			}
		});

		return v;
	}

	/**
	 * Shrinks the title only when title, name and a 30dp margin would not fit the screen. For
	 * example, screen 1080, space 90, name 200 and title 900 give 1190, which is at least 1080, so
	 * the title width is set to 1080 − 90 − 200 = 790 px; otherwise the title keeps its measured
	 * width.
	 */
	private void calculateTextViewWidth(TextView tvTitle, TextView tvName) {
		int screenWidth = CommonUtil.getScreenWidth(context);

		int space = CommonUtil.dpToPx(context, 30.0F);

		// An UNSPECIFIED spec measures each view at its full unconstrained width.
		int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tvTitle.measure(makeMeasureSpec, makeMeasureSpec);
		tvName.measure(makeMeasureSpec, makeMeasureSpec);
		int nameWidth = tvName.getMeasuredWidth();
		int titleWidth = tvTitle.getMeasuredWidth();
		LogUtil.debug("MEASURE", "SCREEN:" + screenWidth + "SPACE:" + space
				+ "USERNAME:" + nameWidth + "TITLE:" + titleWidth);
		if (screenWidth <= (space + nameWidth + titleWidth)) {
			tvTitle.setWidth(screenWidth - space - nameWidth);
		}

	}

	@Override
	public void onPageSelected(int pos) {
		try {

			// Pages 0 and length + 1 are skipped. For any other page p, mImageIndex becomes p and
			// dot p − 1 is lit, so selecting page 3 lights dot index 2; exceptions from the update
			// are caught and printed, not thrown.
			if (imageViews != null && pos != 0 && pos != imageViews.length + 1) {
				mImageIndex = pos;
				pos = pos - 1;
				// 还原
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i].setImageResource(R.drawable.nospot);
				}
				imageViews[pos].setImageResource(R.drawable.spot);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Each settle, whether from the timer or a swipe, schedules the next tick.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			startImageTimerTask();
		}
	}

	/**
	 * Must be set before pages are instantiated for ad pages to be bound. Click reporting reads
	 * the field at tap time, so it also applies to ad pages already shown.
	 */
	public void setInMobiNative(InMobiNative nativeAd) {
		this.nativeAd = nativeAd;

	}

}
