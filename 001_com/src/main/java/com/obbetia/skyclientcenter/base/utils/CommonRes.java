package com.obbetia.skyclientcenter.base.utils;

import android.graphics.Bitmap;

import com.obbetia.skysdk.LruCache;
import com.obbetia.skysdk.ThreadPool;

public class CommonRes {
	/**
	 * These are static, so one pool and one bitmap cache are shared by the whole process.
	 */
	public static final ThreadPool threadPool = new ThreadPool(3, 10);
	public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
			100);
}
