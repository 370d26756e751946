/*
 * Shows a dimmed guide dialog that pages through the drawable ids in list with a ViewPager and
 * draws one indicator dot per page. The constructor builds and shows the dialog immediately.
 * initView creates the dots, sizes the pager, and wires the page listener and the close button,
 * while MyPagerAdapter creates each page's ImageView on demand. witchPage and bottomImages are
 * shared by the page listener and the close button.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;

import java.util.ArrayList;
import java.util.List;

public class OldMonitorGuide {
	private Context mContext;
	private Dialog dialog;
	/**
	 * Index of the highlighted dot; onPageSelected moves image_switch_2 from it to the new page.
	 */
	private int witchPage = 0;
	private List<Integer> list ;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * One dot per entry of list, in the same order, so page positions index it directly.
	 */
	private List<ImageView> bottomImages = new ArrayList<ImageView>();

	public OldMonitorGuide(Context context, List<Integer> list) {
		this.mContext = context;
		this.list = list;
		initGuideDialog();
	}

	/**
	 * 创建弹出框对象
	 */
	private void initGuideDialog() {
		dialog = new Dialog(mContext, R.style.loading_dialog_has_background);
		dialog.setContentView(initView());
		dialog.setCanceledOnTouchOutside(false);
		// 设置背景暗度
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A dim amount of 0.85 darkens most of the screen behind the dialog.
		lp.dimAmount = 0.85f;
		window.setAttributes(lp);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 创建弹出框对象中对应的布局
	 */
	private View initView() {
		View viewInfo = LayoutInflater.from(mContext).inflate(
				R.layout.info_page, null);

		// 底部切换条
		LinearLayout viewBottom = (LinearLayout) viewInfo
				.findViewById(R.id.bottom);
		// Each dot gets its own LinearLayout so that length_5 side padding and length_15 bottom
		// padding space the dots; all start as image_switch_1.
		for(int i = 0; i < list.size(); i++) {
			ImageView bottomImage = new ImageView(mContext);
			bottomImage.setImageResource(R.drawable.image_switch_1);
			bottomImages.add(bottomImage);


			LinearLayout viewLayout = new LinearLayout(mContext);
			viewLayout.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.length_5), 0,
					mContext.getResources().getDimensionPixelSize(R.dimen.length_5), mContext.getResources().getDimensionPixelSize(R.dimen.length_15));

			viewLayout.addView(bottomImage);
			viewBottom.addView(viewLayout);
		}
		// Highlights the first dot to match page 0; skipped when list is empty.
		if(bottomImages.size() > 0) {
			bottomImages.get(0).setImageResource(R.drawable.image_switch_2);
		}
		ViewPager page = (ViewPager) viewInfo.findViewById(R.id.pages);
		// The cast requires the pager's parent in info_page to be a LinearLayout. On a
		// 1920-pixel-tall screen the pager gets 1440 pixels of height and the full width.
		layoutParams = (LinearLayout.LayoutParams) page.getLayoutParams();
		layoutParams.height = CommonUtil.getScreenHeight(mContext) * 3 / 4;
		layoutParams.width = CommonUtil.getScreenWidth(mContext);
		page.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageScrollStateChanged(int param) {
			}

			public void onPageScrolled(int param, float paramFloat, int paramInt) {
			}

			public void onPageSelected(int param) {
				// Clears the old dot before witchPage changes, so exactly one dot stays
				// highlighted.
				bottomImages.get(witchPage).setImageResource(R.drawable.image_switch_1);
				witchPage = param;
				bottomImages.get(witchPage).setImageResource(R.drawable.image_switch_2);
			}
		});
		page.setAdapter(new MyPagerAdapter());// 设置适配器

		ImageView back = (ImageView) viewInfo.findViewById(R.id.close);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					// Only this close button drops bottomImages; hide() dismisses without clearing
					// it.
					bottomImages = null;
					System.gc();
				}
			}
		});
		return viewInfo;
	}

	public boolean isShowing() {
		if(dialog != null && dialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * The dialog is shown only from initGuideDialog, so once dismissed it is not reopened by this
	 * class.
	 */
	public void hide() {
		if(dialog != null) {
			dialog.dismiss();
		}
	}


	/**
	 * Pages are plain ImageViews that serve as their own keys, so isViewFromObject is an identity
	 * check.
	 */
	public  class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			ImageView imageView = new ImageView(mContext);
			// Catching Throwable also covers OutOfMemoryError from a large drawable; in that case
			// the returned view was never added to the container.
			try {
				imageView.setImageResource(list.get(position));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				((ViewPager) container).addView(imageView);
			} catch (Throwable e) {
				System.gc();
			}
			return imageView;
		}
	}
}
