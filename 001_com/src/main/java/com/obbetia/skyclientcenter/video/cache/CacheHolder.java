package com.obbetia.skyclientcenter.video.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.obbetia.skyclientcenter.video.utils.CommonUtils;

/**
 * Process-wide holder for a bitmap cache limited by byte size and a string cache limited by entry
 * count.
 */
public class CacheHolder {

    public LruCache<String, Bitmap> bitmapCache = null;
    public LruCache<String, String> stringCache = null;
    private static CacheHolder instance = null;

    private CacheHolder(int size, int number) {

        bitmapCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int b(String key, Bitmap value) {
                // Each bitmap costs rowBytes * height; for example 400 row bytes and 50 rows count
                // as 20000.
                return bitmapByteSize(key, value);
            }

            protected int bitmapByteSize(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };

        // Here the limit is a number of entries, not bytes.
        stringCache = new LruCache<String, String>(number);
    }

    public void clear() {

        bitmapCache.a();
        stringCache.a();
    }

    public static CacheHolder getInstance(Context context) {

        if (instance == null) {

            // Uses the application context so the holder does not keep an activity.
            int size = CommonUtils.getMemoryClassMb(context.getApplicationContext());
            int number = 300;

            instance = new CacheHolder(size, number);
            Log.i("cache", "max mem cache size " + size / 1024 + " k");
        }
        return instance;
    }
}
