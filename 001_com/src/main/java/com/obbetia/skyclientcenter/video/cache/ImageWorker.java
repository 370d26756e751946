/*
 * Loads images from URLs into ImageViews through a two-level cache. The memory cache is checked on
 * the calling thread; on a miss, a background task tries the disk cache and then the network, and
 * stores the result in both caches. A placeholder AsyncDrawable with a weak link to the task
 * records which request owns each view. A reused view therefore cancels stale work, and a finished
 * task draws only if it still owns its view.
 */
package com.obbetia.skyclientcenter.video.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.video.utils.LocalDataUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public class ImageWorker {
	private static final int FADE_IN_TIME = 100;// 渐现动画时间
	private static final String TAG = "ImageWorker";
	protected Context mAppContext;

	private Bitmap mLoadingBitmap;// 加载图片
	private boolean mFadeInBitmap = true;// 是否显示渐现动画
	/**
	 * Resource id of the placeholder; setLoadingImage(int) compares against it so the same
	 * resource is not decoded twice.
	 */
	private int mLoadingBitmapId = -1;// 默认加载图片

	public ImageWorker(Context context) {
		mAppContext = context.getApplicationContext();
		mLoadingBitmapId = R.drawable.home_pic;
		mLoadingBitmap = BitmapFactory.decodeResource(
				mAppContext.getResources(), R.drawable.home_pic);
	}

	/**
	 * 下载位图
	 */
	public void loadImage(String url, ImageView imageView) {
		Log.i("cody", "image url = " + url);
		// A null or empty URL shows the placeholder resource directly and starts no task.
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(mLoadingBitmapId);
		} else {

			// 先从内存缓存中查询是否已经加载过
			Bitmap bitmap = CacheHolder.getInstance(mAppContext).getMemCache(
					url);
			Log.i("",
					"mem cache size = "
							+ CacheHolder.getInstance(mAppContext).getMemSize()
							/ 1024 + " k");
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				Log.i("cache", "内存                  缓存命中...");
			} else if (cancelPotentialWork(url, imageView)) {// 取消旧的BitmapWorkerTask
				BitmapWorkerTask task = new BitmapWorkerTask(imageView);// 创建BitmapWorkerTask任务
				AsyncDrawable asyncDrawable = new AsyncDrawable(mAppContext
						.getResources(), mLoadingBitmap, task);// 显示加载图片
				// Setting the AsyncDrawable before the task starts is what ties the view to the
				// task, so getAttachedImageView can recognise ownership.
				imageView.setImageDrawable(asyncDrawable);

				// From Honeycomb on, AsyncTask runs serially by default, so an executor is passed
				// to let loads run in parallel; each call creates a new cached thread pool.
				if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(Executors.newCachedThreadPool(),
							url);// 启动BitmapWorTask异步任务，并传递url
				} else {
					task.execute(url);
				}
			}
		}
	}

	/**
	 * 设置图片渐现默认值
	 * 
	 * @param fadeIn
	 *            是否渐现
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * 供子类重写，控制图片处理及加载
	 */
	protected Bitmap processBitmap(Object data) {
		return null;
	}

	/**
	 * 取消与当前imageView bitmap 相关联的 BitmapTask，如果没有关联或者与当前数据不同，则返回true
	 */
	public static boolean cancelPotentialWork(String url, ImageView imageView) {
		// Returns true when the view has no task, or has a task for another URL (which is
		// cancelled). Returns false when the same URL is already loading, so the caller skips a
		// duplicate. A task whose data is still null has not yet begun work and is cancelled too.
		boolean isCancel = true;
		BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			String bitmapData = bitmapWorkerTask.data;
			if (bitmapData == null || !bitmapData.equals(url)) {
				bitmapWorkerTask.cancel(true);
			} else {
				isCancel = false;
			}
		}
		return isCancel;
	}

	/**
	 * 获取BitmapTask
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * 异步图像下载和下载直接提供位图
	 */
	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		// WeakReference 是Java 语言规范中为了区别强引用（Strong Reference）而提出的，
		// 目的是希望能描述这样一类对象：当内存空间还足够时，则能保留在内存中；如果内存空间在进行垃圾收集
		// 后任然非常紧张，那就可以抛弃这些对象。
		private final WeakReference<ImageView> imageViewReference;
		public String data;

		public BitmapWorkerTask(ImageView view) {
			data = null;
			imageViewReference = new WeakReference<ImageView>(view);
		}

		/**
		 * 后台下载图片
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			// The URL is recorded only here, so until this runs cancelPotentialWork sees null and
			// cancels the task.
			data = params[0];
			Bitmap bitmap = null;
			// 检测ImageView是否连接到此任务
			if (isCancelled() || getAttachedImageView() == null) {
				return null;
			}
			bitmap = CacheHolder.getInstance(mAppContext).getDiskCache(data);// 从sdcard搜索缓存
			if (bitmap == null && !isCancelled()
					&& getAttachedImageView() != null) {// 内存和sdcard中没有缓存
				// A null stream means the download failed; nothing is cached and null is returned.
				InputStream inputStream=LocalDataUtils.getStreamFromURL(data);
				if(inputStream==null){
					return null;
				}
				File file = LocalDataUtils.writeToSDCard(data, inputStream);// 从网络加载
				Log.i("cache", "从网络获取图片....");
				// If the file was written, the bitmap is decoded from it and its path goes into
				// the disk cache; otherwise the bitmap is decoded from the same stream.
				if (file != null) {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					CacheHolder.getInstance(mAppContext).putDiskCache(data,
							file.getAbsolutePath());

				}else{
					bitmap = BitmapFactory.decodeStream(inputStream);
				}
			}
			// Every decoded bitmap goes into the memory cache, so the next loadImage for this URL
			// hits on the UI thread.
			if (bitmap != null) {
				CacheHolder.getInstance(mAppContext).putMemCache(data, bitmap);
			}
			return bitmap;
		}

		/**
		 * 线程被中断时，置空bitmap
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task discards its result, so it never overwrites a newer request's
			// image.
			if (isCancelled()) {
				bitmap = null;
			}

			ImageView imageView = getAttachedImageView();

			if (bitmap != null && imageView != null) {
				setImageBitmap(imageView, bitmap);
			}
		}

		/**
		 * 检索被BitmapWorkerTask分配的ImageView
		 * 
		 * @return 相关的ImageView，如果任务取消了，则为空
		 */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			// Identity check: the view counts as attached only while its current drawable points
			// back to this task, so a reused or collected view yields null.
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}
	}

	/**
	 * 是否设置渐现动画
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// Fades from a transparent layer to the bitmap over FADE_IN_TIME, which is 100
			// milliseconds.
			final TransitionDrawable drawable = new TransitionDrawable(
					new Drawable[] {// 初始化TransitionDrawable,第一张图片没有，带到第二张
							new ColorDrawable(
									Color.TRANSPARENT),
							new BitmapDrawable(mAppContext.getResources(),
									bitmap) });
			imageView.setImageDrawable(drawable);
			drawable.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 加载中显示的Drawable，弱引用关联对应的BitmapWorkerTask
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Image 加载中显示图片
	 */
	public void setLoadingImage(int resId) {
		if (mLoadingBitmapId != resId) {
			mLoadingBitmapId = resId;
			mLoadingBitmap = BitmapFactory.decodeResource(
					mAppContext.getResources(), resId);
		}
	}

	/**
	 * Image 加载中显示图片
	 */
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}
}
