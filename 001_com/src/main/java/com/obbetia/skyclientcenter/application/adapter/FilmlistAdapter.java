/*
 * Binds a list of MovieModel entries to ranked rows, each with a poster, title, description,
 * category and a collect toggle. getView reuses row views, looks up their children through
 * ViewHolder, loads the poster through the shared ImageLoader with the options built once in
 * initConfig, and wires the clicks. A tap on the row opens WebActivity with the entry's URL and
 * title. A tap on either collect control starts a CollectThread that saves or removes the
 * favourite off the UI thread, and further taps are ignored while that thread is alive. The image
 * listener notifies adapterListener after each load and fades in each URI only the first time it
 * is shown.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.collect.WebCollectUtil;
import com.obbetia.skyclientcenter.home.bean.MovieModel;
import com.obbetia.skyclientcenter.home.view.ManualScaleImageView;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.web.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FilmlistAdapter extends BaseAdapter {

	/**
	 * Callbacks the hosting screen registers through setAdapterListener.
	 */
	public interface OnAdapterListener {
		public void onImageLoadingComplete ();
		public void onImageChangeSize ();
	}

	private Context 			mContext;
	/**
	 * getCount and hasData treat a null list as empty.
	 */
	private List<MovieModel>	data				= new ArrayList<MovieModel>();

	private ImageLoader 		imageLoader;
	private DisplayImageOptions options;
	public OnAdapterListener 	adapterListener;
	/**
	 * The most recent collect worker; the click handlers check isAlive on it so that only one save
	 * or remove runs at a time.
	 */
	private CollectThread 		collectThread;

	public FilmlistAdapter (Context context, List<MovieModel> list) {
		mContext = context;
		data = list;
		initConfig();
	}

	private void initConfig () {
		imageLoader = ImageLoader.getInstance();

		// The same placeholder drawable is shown while loading, for an empty URI and on failure;
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
		// the cost of alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_pic_white)
				.showImageForEmptyUri(R.drawable.bg_pic_white)
				.showImageOnFail(R.drawable.bg_pic_white)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setAdapterListener (OnAdapterListener adapterListener) {
		this.adapterListener = adapterListener;
	}

	/**
	 * Only the reference is swapped; the list redraws after notifyDataSetChanged is called.
	 */
	public void setData (List<MovieModel> list) {
		data = list;
	}

	/**
	 * True only for a non-null list with at least one entry.
	 */
	public boolean hasData () {
		return data != null && data.size() > 0;
	}

	@Override
	public MovieModel getItem (int position) {
		return data.get(position);
	}

	@Override
	public long getItemId (int position) {
		return 0;
	}

	@Override
	public int getCount () {
		return data == null ? 0 : data.size();
	}

	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the state from its previous entry, so each child state below is set
		// again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filml_list, null);
		}
		final MovieModel bean = data.get(position);
		RelativeLayout 			rl 			= ViewHolder.get(convertView, R.id.rl_item);
		ManualScaleImageView 	imageView 	= ViewHolder.get(convertView, R.id.imageView1);
		ImageView 				ivIndex 	= ViewHolder.get(convertView, R.id.iv_index);
		TextView 				tvTitle 	= ViewHolder.get(convertView, R.id.tv_title);
		TextView				tvIntroduce = ViewHolder.get(convertView, R.id.tv_introduce);
		TextView				tvCategory 	= ViewHolder.get(convertView, R.id.tv_category);
		TextView				tvCollect 	= ViewHolder.get(convertView, R.id.tv_collect);
		final ImageView			ivCollect 	= ViewHolder.get(convertView, R.id.btn_collect);

		// The collect icon is re-read from storage on each bind, because a reused row may still
		// show another entry's icon.
		if (isCollected(bean.getMediaUrl())) {
			ivCollect.setImageResource(R.drawable.film_list_collect);
		} else {
			ivCollect.setImageResource(R.drawable.film_list_uncollect);
		}

		// Entries with an empty URL cannot be toggled. The icon flips at once, before the worker
		// thread has finished saving or removing.
		tvCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				String tarUrl = bean.getMediaUrl();
				String urlTitle = bean.getMediaTitle();
				if (!TextUtils.isEmpty(tarUrl) && (collectThread == null || !collectThread.isAlive())) {
					if (isCollected(tarUrl)) {
						unCollect(tarUrl, urlTitle);
						ivCollect.setImageResource(R.drawable.film_list_uncollect);
					} else {
						collect(tarUrl, urlTitle);
						ivCollect.setImageResource(R.drawable.film_list_collect);
					}
				}
			}
		});

		// Same toggle as the label above, so a tap on either control behaves identically.
		ivCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				String tarUrl = bean.getMediaUrl();
				String urlTitle = bean.getMediaTitle();
				if (!TextUtils.isEmpty(tarUrl) && (collectThread == null || !collectThread.isAlive())) {
					if (isCollected(tarUrl)) {
						unCollect(tarUrl, urlTitle);
						ivCollect.setImageResource(R.drawable.film_list_uncollect);
					} else {
						collect(tarUrl, urlTitle);
						ivCollect.setImageResource(R.drawable.film_list_collect);
					}
				}
			}
		});

		// Position 0 gives i = 1 and the first badge. Past the last handled rank, for example
		// position 11 giving i = 12, the badge is cleared so a recycled row does not keep its old
		// one.
		int i = position + 1;
		if (i == 1) {
			ivIndex.setImageResource(R.drawable.film_list_1);
		} else if (i == 2) {
			ivIndex.setImageResource(R.drawable.film_list_2);
		} else if (i == 3) {
			ivIndex.setImageResource(R.drawable.film_list_3);
		} else if (i == 4) {
			ivIndex.setImageResource(R.drawable.film_list_4);
		} else if (i == 5) {
			ivIndex.setImageResource(R.drawable.film_list_5);
		} else if (i == 6) {
			ivIndex.setImageResource(R.drawable.film_list_6);
		} else if (i == 7) {
			ivIndex.setImageResource(R.drawable.film_list_7);
		} else if (i == 8) {
			ivIndex.setImageResource(R.drawable.film_list_8);
		} else if (i == 9) {
			ivIndex.setImageResource(R.drawable.film_list_9);
		}else if (i == 10) {
            ivIndex.setImageResource(R.drawable.film_list_9);
        } else {
			ivIndex.setImageDrawable(null);
		}

		tvTitle.setText(bean.getMediaTitle());
		tvIntroduce.setText(bean.getMediaDescription());
		tvCategory.setText(bean.getMediaCollectionName());


		imageView.setScale(0.71f);
		// The shared imageLoadingListener runs the fade-in and notifies adapterListener when this
		// load completes.
		imageLoader.displayImage(bean.getMediaImgUrl(), imageView, options, imageLoadingListener);

		// Opens the web page with the extras "url" and "rsName", which WebActivity reads.
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url", bean.getMediaUrl());
				intent.putExtra("rsName", bean.getMediaTitle());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private int[] getSize (String size) {
		int[] is = new int[] {562, 562};
		if (size != null) {
			String[] sizeStr = size.split("\\*");
			if (is.length == 2) {
				try {
					is[0] = Integer.parseInt(sizeStr[0]);
					is[1] = Integer.parseInt(sizeStr[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			is[0] = is[0] == 0 ? 562 : is[0];
			is[1] = is[1] == 0 ? 562 : is[1];
		}
		return is;
	}

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch (View v, MotionEvent event) {
			int index = (int) v.getTag();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
				MovieModel bean = getItem(index);
				if(bean == null) return false;
				if (bean != null) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", bean.getMediaUrl());
					intent.putExtra("rsName", bean.getMediaTitle());
					mContext.startActivity(intent);
				}
			}  else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
				return false;
			}
			return false;
		}
	};

	/**
	 * displayedImages records every URI already faded in and grows for the adapter's lifetime. A
	 * URI shown again, for example after scrolling back, appears without the animation.
	 */
	private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
			// The host is notified on every completed load, before the check and whether or not a
			// bitmap was returned.
			if(adapterListener != null) adapterListener.onImageLoadingComplete();
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade-in, played only on the first display of this URI.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	};

	/**
	 * 收藏
	 * @param url
	 * @param title
	 */
	private void collect (final String url, final String title) {
		// A new thread is created on each call because a Thread can be started only once. The
		// setters run before start so that run sees the values. The toast is shown right after
		// start, not after the save finishes.
		collectThread = new CollectThread();
		collectThread.setCollect(true);
		collectThread.setUrl(url);
		collectThread.setTitle(title);
		collectThread.start();
		ToastUtil.showToast(mContext, "收藏成功");
	}

	private void unCollect (final String url, final String title) {
		// Same sequence as collect, with the flag false so that run takes the removal branch.
		collectThread = new CollectThread();
		collectThread.setCollect(false);
		collectThread.setUrl(url);
		collectThread.setTitle(title);
		collectThread.start();
		ToastUtil.showToast(mContext, "取消收藏");
	}

	/**
	 *是否已经收藏
	 * @param url
	 * @return boolean
	 */
	private boolean isCollected (String url) {
		// Called on the UI thread from getView and from the click handlers.
		return WebCollectUtil.isCollected(mContext, url);
	}

	/**
	 * One-shot worker whose fields are set through the setters before start(); it uses mContext
	 * from the enclosing adapter.
	 */
	class CollectThread extends Thread {

		private boolean collect;
		private String 	url;
		private String 	title;

		@Override
		public void run () {
			// An empty URL makes the thread end without storing, logging or broadcasting anything.
			if (TextUtils.isEmpty(url)) return;
			// The source name derived from the URL is stored in the record and also passed to the
			// logging calls.
			String webName = CommonUtil.getSourceName(mContext, url);
			// Add path: the record is saved with saveCollect and then passed to addCollect under
			// the current user's openId. The last argument of submitCollection is 0, and the add
			// broadcast carries both the url and the title.
			if (collect) {
				Web web = new Web();
				web.setName(title);
				web.setLink(webName);
				web.setTitle(url);
				WebCollectUtil.saveCollect(mContext, web);
				SkyUserDomain userDomain = SkyUserDomain.getInstance(mContext);
				WebCollectUtil.addCollect(mContext, userDomain.openId, web);
				LogSubmitUtil.submitCollection(0, title, webName, url, 0);
				Intent intent = new Intent("voole_collect_change_add");
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				mContext.sendBroadcast(intent);
			} else {
				// Delete path: the entry is removed through both removeCollect and deleteCollect.
				// The last argument of submitCollection is 1, and the delete broadcast carries
				// only the url.
				WebCollectUtil.removeCollect(mContext, url);
				WebCollectUtil.deleteCollect(mContext, url);
				ClickAgent.deleteCollect(mContext, webName);
				LogSubmitUtil.submitCollection(0, title, webName, url, 1);
				Intent intent = new Intent("voole_collect_change_delete");
				intent.putExtra("url", url);
				mContext.sendBroadcast(intent);
			}
		}

		public void setCollect (boolean collect) {
			this.collect = collect;
		}

		public void setUrl (String url) {
			this.url = url;
		}

		public void setTitle (String title) {
			this.title = title;
		}
	}

}
