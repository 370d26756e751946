/*
 * Holds objects shared across the whole process: a thread pool for background work and a bitmap
 * cache keyed by string.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CommonRes {
	public static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 10, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	/**
	 * With the default sizeOf, the limit of 100 counts entries, not bytes.
	 */
	public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
			100);
}
