/*
 * Feeds a list of recommended videos into an Android list view: each row shows a category tag, a
 * name and a cover picture, sized from the bean's cover size text and loaded through Universal
 * Image Loader. One touch listener, shared by all rows, reads the row position stored in the
 * picture's tag and dims the picture while it is pressed. On release it logs the hit and opens
 * either a web page or a video detail screen, chosen by the bean's open type. One loading listener
 * reports each finished load to an optional OnAdapterListener and fades in a URL only on its first
 * load.
 */
package com.obbetia.skyclientcenter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.WebActivity;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.home.bean.RecommendVideoBean;
import com.obbetia.skyclientcenter.home.view.ScaleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and start screens; the touch handler casts it to Activity, so it must
	 * be one.
	 */
	private Context mContext;
	private List<RecommendVideoBean> data = new ArrayList<RecommendVideoBean>();

	private ImageLoader imageLoader;
	/**
	 * Built once in InitConfig and reused for every row, so all covers share the same placeholder
	 * and caching settings.
	 */
	private DisplayImageOptions options;

	/**
	 * May stay null; the loading listener checks before calling it.
	 */
	public OnAdapterListener adapterListener;

	public RecommendAdapter(Context context, List<RecommendVideoBean> data) {
		this.mContext = context;
		this.data = data;

		InitConfig();
	}

	private void InitConfig() {
		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_pic)
				.showImageForEmptyUri(R.drawable.home_pic)
				.showImageOnFail(R.drawable.home_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public interface OnAdapterListener {
		public void onImageLoadingComplete();

		public void onImageChangeSize();
	}

	public void setAdapterListener(OnAdapterListener listener) {
		this.adapterListener = listener;
	}

	/**
	 * Only swaps the list reference; the list view shows the new rows only after
	 * notifyDataSetChanged is called.
	 */
	public void setData(List<RecommendVideoBean> data) {
		this.data = data;
	}

	/**
	 * Returns false for a null or empty list, matching getCount, which treats null as zero rows.
	 */
	public boolean hasData() {
		if (data == null || data.size() <= 0) {
			return false;
		}
		return true;
	}

	@Override
	public RecommendVideoBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every field below is set again for the new
		// position.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_home_recommend, null);
		}

		RecommendVideoBean bean = data.get(position);

		TextView tvTag = (TextView) ViewHolder.get(convertView, R.id.tvTag);
		TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tvName);
		ScaleImageView ivPic = (ScaleImageView) ViewHolder.get(convertView,
				R.id.imageView1);
		tvTag.setText(bean.getCategoryName());
		tvName.setText(bean.getVideoName());
		String sizeStr = bean.getCoverImgSize();
		int[] size = getSize(sizeStr);
		// The size is applied before the image loads, so the row keeps its final height while the
		// placeholder shows.
		ivPic.setSize(size[0], size[1]);

		imageLoader.displayImage(bean.getCoverImgUrl(), ivPic, options,
				imageLoadingListener);
		// The position is stored on the picture because the shared touch listener has no other way
		// to know which bean was pressed; resetting it here keeps recycled rows pointing at their
		// current item.
		ivPic.setTag(position);
		ivPic.setOnTouchListener(mOnTouchListener);

		return convertView;
	}

	// Dims the picture while pressed and opens the item on release
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;

			Integer pos = (Integer) v.getTag();
			// Returning true on down makes the view receive the matching up or cancel event;
			// setAlpha exists only from Honeycomb, so older devices get no dimming.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					v.setAlpha(0.4f);
				}
				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					v.setAlpha(1f);
				}

				RecommendVideoBean bean = getItem(pos);
				if (bean == null) {
					return false;
				}

				if (bean != null) {
					String openType = bean.getOpenType();
					LogSubmitUtil.submitRecomPageHit(bean.getCategoryName(),
							bean.getVideoId() + "", bean.getVideoName(),
							bean.getSourceUrl());
					// Any open type other than Website or Media also opens the source URL in
					// WebActivity, the same as Website.
					if ("Website".equals(openType)) {
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("url", bean.getSourceUrl());
						intent.putExtra("rsName", bean.getVideoName());
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.from_bottom_in, R.anim.anim_none_300ms);

						LogSubmitUtil.submitBrowserPageOpen("Recommend",
								bean.getVideoName(), bean.getSourceUrl());
					} else if ("Media".equals(openType)) {
						SkyVODDetailActivity.lauchActivity(
								(Activity) mContext, bean.getVideoId(),
								bean.getVideoName());
					} else {
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("url", bean.getSourceUrl());
						intent.putExtra("rsName", bean.getVideoName());
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.from_bottom_in, R.anim.anim_none_300ms);

						LogSubmitUtil.submitBrowserPageOpen("Recommend",
								bean.getVideoName(), bean.getSourceUrl());
					}
				}

				// Cancel restores full opacity without opening anything, so a drag away from the
				// picture does not launch a screen.
				result = false;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					v.setAlpha(1f);
				}
				result = false;
			}
			return result;
		}
	};

	/**
	 * Splits text such as "300*400" on the asterisk into {300, 400}. If parsing fails, the values
	 * already set stay: "300" alone gives {300, 0}, and "abc" gives {0, 0}.
	 */
	private int[] getSize(String sizeText) {
		String[] sizeStr = sizeText.split("\\*");
		int[] size = new int[] { 0, 0 };
		if (size.length != 2) {
			return size;
		}

		try {
			size[0] = Integer.parseInt(sizeStr[0]);
			size[1] = Integer.parseInt(sizeStr[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}

	/**
	 * Maps each known category name to its colour resource; any other name gets the category_other
	 * colour.
	 */
	private void setTagBackgroundColor(View view, String type) {

		if (type.equals("电影")) {
			view.setBackgroundResource(R.color.category_movie);
		} else if (type.equals("电视剧")) {
			view.setBackgroundResource(R.color.category_serial);
		} else if (type.equals("动漫")) {
			view.setBackgroundResource(R.color.category_animation);
		} else if (type.equals("综艺")) {
			view.setBackgroundResource(R.color.category_show);
		} else if (type.equals("少儿")) {
			view.setBackgroundResource(R.color.category_child);
		} else if (type.equals("纪录片")) {
			view.setBackgroundResource(R.color.category_documentary);
		} else if (type.equals("体育")) {
			view.setBackgroundResource(R.color.category_sport);
		} else if (type.equals("音乐")) {
			view.setBackgroundResource(R.color.category_music);
		} else if (type.equals("新闻")) {
			view.setBackgroundResource(R.color.category_news);
		} else if (type.equals("优朋")) {
			view.setBackgroundResource(R.color.category_voolevod);
		} else if (type.equals("频道")) {
			view.setBackgroundResource(R.color.category_voolelive);
		} else {
			view.setBackgroundResource(R.color.category_other);
		}

	}

	/**
	 * Shared by every row, so the set of displayed URLs lasts as long as the adapter.
	 */
	private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Called on every completed load, even when the bitmap is null.
			if (adapterListener != null) {
				adapterListener.onImageLoadingComplete();
			}
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only the first time a URL loads; later loads of the same
				// URL, such as from the memory cache when a row scrolls back, show the image at
				// once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	};
}
