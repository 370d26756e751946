/*
 * Shows a list of recommendation entries as full-size images in a ViewPager, with a row of
 * indicator dots and timed auto-advance. setList copies the entries, refreshes the pager and
 * rebuilds the dots. onPageSelected is registered on the pager in the constructor and moves the
 * selected dot. A Timer fires every 3 seconds on its own thread and only posts message 0 to the
 * handler, which advances the pager; attaching and detaching the pager start and stop that Timer.
 * Tapping an image records the click and opens a screen chosen by the entry's openType.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.adv.AdvWebActivity;
import com.obbetia.skyclientcenter.application.AppDetailActivity;
import com.obbetia.skyclientcenter.base.http.bean.app.AppRecommend;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppPagerApdater extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private List<AppRecommend.AppRecommendData> list;
	private Context context;
	private ViewPager pager;
	private ImageLoader loader;
	private ImageView[] imageViews;
	private ViewGroup viewGroup;
	private Timer timer;
	
	// moves the pager on to the next page, wrapping around at the end
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// An empty list returns early, which also keeps the modulo below from dividing by
			// zero.
			if (getCount() == 0) {
				return;
			}
			// Wraps to the first page after the last: with 4 pages and page 3 showing, (3 + 1) % 4
			// = 0.
			int index = (pager.getCurrentItem() + 1)% getCount();
			pager.setCurrentItem(index, true);
		}
	};

	public AppPagerApdater(Context context, ViewPager pager, ViewGroup viewGroup) {
		super();
		this.context = context;
		this.pager = pager;
		// Registering itself as the page listener lets onPageSelected keep the indicator dots in
		// step with the pager.
		this.pager.setOnPageChangeListener(this);
		this.viewGroup = viewGroup;
		loader = ImageLoader.getInstance();
		list = new ArrayList<AppRecommend.AppRecommendData>();
		
		// auto-scroll every 3 seconds while the pager is attached to a window
		startTimer();
		this.pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// The null check keeps a second Timer from starting when the pager is attached
				// after the constructor has already started one.
				if (timer == null) {
					startTimer();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				// Drops a tick that is already queued, so the pager does not move after it has
				// left the window.
				handler.removeMessages(0);
			}
		});
	}

	private void startTimer() {
		timer  = new Timer();
		// The first tick comes after 3000 ms, then one every 3000 ms; the task runs on the Timer's
		// thread, so it hands the page change to the handler instead of touching the pager itself.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 3000, 3000);
	}
	
	/**
	 * Builds one 5dp square dot per entry, each after the first spaced 4dp to the right, with the
	 * first marked selected, and puts them in a new LinearLayout that replaces whatever viewGroup
	 * held.
	 */
	private void initGroup() {
		imageViews = new ImageView[getCount()];
		LinearLayout view = new LinearLayout(context);
		for(int i = 0;i<getCount();i++){
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtil.dpToPx(context, 5), CommonUtil.dpToPx(context, 5));
			if(i != 0)
				lp.leftMargin = CommonUtil.dpToPx(context, 4);
			imageView.setLayoutParams(lp);
			imageView.setImageResource(R.drawable.indicator_st);
			imageViews[i] = imageView;
			if(i == 0){
				imageView.setSelected(true);
			}
			view.addView(imageViews[i]);
		}
		if(viewGroup != null)
			viewGroup.removeAllViews();
		viewGroup.addView(view);
	}

	public void setList(List<AppRecommend.AppRecommendData> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
		// Keeps every page alive off screen, so pages are not rebuilt as the carousel cycles.
		pager.setOffscreenPageLimit(list.size());
		initGroup();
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
		// instantiateItem returns the ImageView itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	public AppRecommend.AppRecommendData getItem(int index){
		return list.get(index);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		String url = getItem(position).themeImgUrl;

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		loader.displayImage(url, imageView, ImageOptionUtils.monitorOptions);

		container.addView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is fixed when the page is built, but the entry is looked up at click
				// time, so after setList a tap reads the new list's entry at that index.
				String openType = getItem(position).openType;
				String openUrl = getItem(position).themeData;
				ClickAgent.clickPoster(getItem(position).themeName);
				// With the constant on the left a null openType just falls through; "3" and
				// unknown values only record the click.
				if ("1".equals(openType)) {
					AdvWebActivity.start(context, openUrl, "");
				} else if ("2".equals(openType)) {
					AppDetailActivity.lauchActivity(context, openUrl, "",
							"", getItem(position).themeName);

				} else if ("3".equals(openType)) {
					
				}
			}
		});

		return imageView;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Clears every dot and then selects the one for the new page; the catch absorbs an index
		// beyond the dot array.
		try {
			if(imageViews != null){
				for(int i = 0;i < imageViews.length;i++){
					imageViews[i].setSelected(false);
				}
				imageViews[position].setSelected(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
