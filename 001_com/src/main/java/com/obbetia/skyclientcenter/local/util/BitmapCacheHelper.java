/*
 * Shows composite thumbnails in ImageViews, taking them from a byte-limited LRU cache or building
 * them in an AsyncTask. On a cache miss, displayImage tags the view with the key, marks the key as
 * loading and starts a BitmapWorkerTask. The task composes and caches the bitmap in the
 * background. Back on the UI thread, it sets the bitmap only if the view still carries that tag,
 * so a reused view never gets another key's image.
 */
package com.obbetia.skyclientcenter.local.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obbetia.skyclientcenter.R;

import java.util.HashSet;
import java.util.Set;

public class BitmapCacheHelper {
	
	private LruCache<String, Bitmap> bitmapCache;// Bitmap cache
	/**
	 * Holds the keys that have a task in flight. displayImage ignores repeat requests for these
	 * keys from a view already tagged with the key until the task's result arrives.
	 */
	private Set<String> loadingKeys = new HashSet<String>();

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private Context context;

	public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private ImageView imageView;
		private int size;
		private String key;

		private String firstUrl;
		private String secondUrl;
		private String thirdUrl;
		
		private int started = 0;
		private int reserved = 0;

		public BitmapWorkerTask(ImageView imageView, int size, String key, String firstUrl, String secondUrl, String thirdUrl) {
			this.imageView = imageView;
			this.size = size;
			this.imageView.setTag(key);
			this.key = key;
			this.firstUrl = firstUrl;
			this.secondUrl = secondUrl;
			this.thirdUrl = thirdUrl;	
			
			started = 1;
			
		}
		
		@Override
		protected Bitmap doInBackground(Integer... params) {
			return loadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}
		
		/**
		 * Runs in the background and caches the result before onPostExecute, so a later
		 * displayImage for this key hits the cache even if this view has moved on.
		 */
		protected Bitmap loadBitmap(Integer... params) {
			Bitmap bitmap = LocalImageBitmapUtil.composeThumbnail(context, imageLoader, size, displayOptions,  firstUrl, secondUrl, thirdUrl);
			putBitmap(key, bitmap);
			return bitmap;
		}
		
		/**
		 * The key leaves loadingKeys only on a non-null result, so after a null result a view
		 * still tagged with it keeps skipping that key.
		 */
		protected void showBitmap(Bitmap bitmap){
			if (bitmap != null) {
				loadingKeys.remove(key);
				String tag = (String) imageView.getTag();
				if (key.equals(tag)) {
					imageView.setImageBitmap(bitmap);
				}
			}	
		}
	}
	

	public BitmapCacheHelper(Context context, int maxMemoryMB) {
		this.context = context;
		// The limit is in bytes and sizeOf charges each entry its byte count, so 8 gives 8388608
		// bytes; this is int arithmetic, exact only below 2048.
		bitmapCache = new LruCache<String, Bitmap>(maxMemoryMB * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		initLoader();
	}

	private void initLoader() {
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_pic_white).showImageOnFail(R.drawable.local_picture_default).cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void displayImage(ImageView imageView,int size, final String key, final String firstUrl, final String secondUrl, final String thirdUrl) {
		// A request is dropped only when the key is loading and this view is the one tagged with
		// it; any other view goes on to the cache or a new task.
		if(!loadingKeys.contains(key) || !key.equals(imageView.getTag())){
			Bitmap bitmap = getBitmap(key);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				// Clears the old picture so a recycled view shows nothing stale while its bitmap
				// is built.
				imageView.setImageBitmap(null);
				loadingKeys.add(key);
				BitmapWorkerTask task = new BitmapWorkerTask(imageView, size, key, firstUrl, secondUrl, thirdUrl);
				task.execute();
			}
		}
		
	}

	public void putBitmap(String key, Bitmap bitmap) {
		// 如果当前位图不在缓存中则将其加入缓存
		if(key != null && bitmap != null && getBitmap(key) == null){
			bitmapCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmap(String key) {
		return bitmapCache.get(key);
	}

}
