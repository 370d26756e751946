/*
 * Process-wide singleton with two LRU caches. The first holds bitmaps in memory, bounded by their
 * total byte size. The second maps a url to the file path it was saved in, bounded to 300 entries,
 * and decodes that file on lookup. getInstance creates the instance on its first call.
 */
package com.obbetia.skyclientcenter.video.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.obbetia.skyclientcenter.video.utils.CommonUtils;

import java.io.File;

public class CacheHolder {

    public LruCache<String, Bitmap> bitmapCache = null;
    public LruCache<String, String> stringCache = null;
    private static CacheHolder instance = null;

    private CacheHolder(int size, int number) {

        // sizeOf returns bytes, so the limit is a byte count. For example, a 100x50 ARGB_8888
        // bitmap has 400 row bytes and counts as 20000.
        bitmapCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapByteSize(key, value);
            }

            protected int bitmapByteSize(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };

        // With the default sizeOf of 1, this limit counts entries, not bytes.
        stringCache = new LruCache<String, String>(number);
    }

    public void clear() {

        bitmapCache.evictAll();
        stringCache.evictAll();
    }

    public Bitmap getMemCache(String key) {
        // A null key returns null here because LruCache itself rejects null keys.
        return key == null ? null : bitmapCache.get(key);
    }

    public void putMemCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
    }

    /**
     * Bytes held by the bitmap cache.
     */
    public int getMemSize() {
        return bitmapCache.size();
    }

    /**
     * The string cache maps a url to the file it was saved in; the file is decoded when it still
     * exists.
     */
    public Bitmap getDiskCache(String key) {
        String path = key == null ? null : stringCache.get(key);
        if (path == null) {
            return null;
        }
        if (!new File(path).exists()) {
            // A path whose file is gone is dropped, so later lookups for that key return null at
            // once.
            stringCache.remove(key);
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public void putDiskCache(String key, String path) {
        if (key != null && path != null) {
            stringCache.put(key, path);
        }
    }

    public static CacheHolder getInstance(Context context) {

        if (instance == null) {

            // This value becomes the bitmap cache's byte limit; the log divides it by 1024 to
            // print kilobytes.
            int size = CommonUtils.getMemoryClassMb(context.getApplicationContext());
            int number = 300;

            instance = new CacheHolder(size, number);
            Log.i("cache", "max mem cache size " + size / 1024 + " k");
        }
        return instance;
    }
}
