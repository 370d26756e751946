package com.obbetia.skyclientcenter.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoLoader implements Handler.Callback {

    private static final int MESSAGE_REQUEST_LOADING = 1;
    private static final int MESSAGE_PHOTOS_LOADED = 2;

    private static final String LOADER_THREAD_NAME = "PhotoLoader";

    /**
     * The limit counts entries, not bytes: at most 100 URLs are tracked, and each holds only a
     * soft reference to its bitmap.
     */
    private final LruCache<String, BitmapHolder> mBitmapCache = new LruCache<String, PhotoLoader.BitmapHolder>(
            100);

    /**
     * Pending requests to load photos, keyed by the view that shows the photo.
     */
    private final ConcurrentHashMap<ImageView, String> mPendingRequests = new ConcurrentHashMap<ImageView, String>();

    /**
     * Binds to the Looper of the thread running the constructor, so a PhotoLoader must be built on
     * the main thread for handleMessage to run there.
     */
    private final Handler mMainThreadHandler = new Handler(this);

    private LoaderThread mLoaderThread;

    private boolean mPaused;

    private final Context mContext;

    /**
     * Touched only on the main thread. It folds many loadPhoto calls into one pending
     * MESSAGE_REQUEST_LOADING.
     */
    private boolean loadingRequested = false;

    private final int mDefaultResourceId;

    public PhotoLoader(Context context, int defaultResourceId) {
        mDefaultResourceId = defaultResourceId;
        mContext = context;
    }

    /**
     * Load photo into the supplied image view. If the photo is already cached, it
     * is displayed immediately. Otherwise a request is sent to load the photo.
     */
    public void loadPhoto(ImageView view, String url) {
        if (url == null) {
            view.setImageResource(mDefaultResourceId);
            mPendingRequests.remove(view);
        } else {
            boolean loaded = loadCachedPhoto(view, url);
            if (loaded) {
                mPendingRequests.remove(view);
            } else {
                // The request is queued even while paused; resume() picks it up.
                mPendingRequests.put(view, url);
                if (!mPaused) {
                    // Send a request to start loading photos
                    requestLoading();
                }
            }
        }
    }

    /**
     * Checks if the photo is present in cache. If so, sets the photo on the view.
     *
     * @return false if the photo needs to be (re)loaded.
     */
    private boolean loadCachedPhoto(ImageView view, String url) {
        // A holder in any state other than LOADED, or one whose soft reference was cleared, is
        // reset to NEEDED. This includes one left LOADING by a discarded or failed download, so it
        // is fetched again.
        BitmapHolder holder = mBitmapCache.get(url);
        if (holder == null) {
            holder = new BitmapHolder();
            mBitmapCache.put(url, holder);
        } else if (holder.state == BitmapHolder.LOADED) {
            Bitmap bitmap = holder.bitmapRef.get();
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                return true;
            }
        }
        // The default image shows until the load finishes, so a reused view never keeps its
        // previous photo.
        view.setImageResource(mDefaultResourceId);
        holder.state = BitmapHolder.NEEDED;
        return false;
    }

    /**
     * Stops loading images, kills the image loader thread and clears all caches.
     */
    public void stop() {
        pause();

        if (mLoaderThread != null) {
            // A later request creates a fresh LoaderThread, so stop() does not end the loader for
            // good.
            mLoaderThread.quit();
            mLoaderThread = null;
        }

        mPendingRequests.clear();
        mBitmapCache.evictAll();
    }

    public void clear() {
        mPendingRequests.clear();
        mBitmapCache.evictAll();
    }

    public void pause() {
        mPaused = true;
    }

    /**
     * Resumes loading photos.
     */
    public void resume() {
        mPaused = false;
        // Results cached before pausing get displayed now, and anything still pending triggers a
        // new loading round.
        processLoadedImages();
    }

    /**
     * Sends a request to the loader to load photos.
     */
    private void requestLoading() {
        if (!loadingRequested) {
            loadingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING:
                // Cleared first so requests made while this one is handled can post again.
                loadingRequested = false;
                if (!mPaused) {
                    if (mLoaderThread == null) {
                        mLoaderThread = new LoaderThread(mContext.getContentResolver());
                        mLoaderThread.start();
                    }
                    mLoaderThread.requestLoading();
                }
                return true;

            case MESSAGE_PHOTOS_LOADED:
                if (!mPaused) {
                    processLoadedImages();
                }
                return true;
        }
        return false;
    }

    /**
     * Goes over pending loading requests and displays loaded photos. If some of the
     * photos still haven't been loaded, sends another request for image loading.
     */
    private void processLoadedImages() {
        Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            String url = mPendingRequests.get(view);
            boolean loaded = loadCachedPhoto(view, url);
            // The iterator comes from a ConcurrentHashMap key set, so removing through it is
            // allowed while the loader thread reads the map.
            if (loaded) {
                iterator.remove();
            }
        }

        // Loads repeat until every pending view shows a cached bitmap. A URL whose download throws
        // is reset to NEEDED by loadCachedPhoto and requested again.
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }

    /**
     * Stores the supplied bitmap in cache, or the default image if it is null.
     */
    private void cacheBitmap(String url, Bitmap bitmap) {
        // While paused, results are dropped and the holder stays LOADING until loadCachedPhoto
        // resets it after resume.
        if (mPaused) {
            return;
        }

        BitmapHolder holder = mBitmapCache.get(url);
        // A null bitmap still marks the entry LOADED, using the default drawable, so the URL is
        // not downloaded again until that soft reference is cleared.
        if (bitmap != null) {
            try {
                holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
            } catch (OutOfMemoryError e) {
            }
        } else {
            try {
                holder.bitmapRef = new SoftReference<Bitmap>(
                        ((BitmapDrawable) mContext.getResources().getDrawable(mDefaultResourceId)).getBitmap());
            } catch (OutOfMemoryError e) {

            }
        }
        holder.state = BitmapHolder.LOADED;
        // Putting the holder back marks the entry most recently used in the LRU order.
        mBitmapCache.put(url, holder);
    }

    /**
     * Populates an array of photo URLs that need to be loaded.
     */
    private void obtainPhotoIdsToLoad(ArrayList<String> photoUrls, ArrayList<String> photoIdsAsStrings) {
        photoUrls.clear();
        photoIdsAsStrings.clear();

        /*
         * Since the call is made from the loader thread, the map could be changing
         * during the iteration. That's not really a problem: ConcurrentHashMap will
         * allow those changes to happen without throwing exceptions. Since we may miss
         * some requests in the situation of concurrent change, we will need to check
         * the map again once loading is complete.
         */
        Iterator<String> iterator = mPendingRequests.values().iterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            BitmapHolder holder = mBitmapCache.get(url);
            // Only NEEDED entries are taken, so views sharing one URL cause a single download: the
            // first match sets LOADING and later matches are skipped.
            if (holder != null && holder.state == BitmapHolder.NEEDED) {
                // The caller will load all collected photos,
                // so they can be marked as LOADING here.
                holder.state = BitmapHolder.LOADING;

                photoUrls.add(url);
                photoIdsAsStrings.add(url.toString());
            }
        }
    }

    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        if (url != null) {
            BitmapHolder holder = mBitmapCache.get(url);
            if (holder != null && holder.bitmapRef != null) {
                bitmap = holder.bitmapRef.get();
            }
        }
        return bitmap;
    }

    /**
     * A holder for a cached photo and its loading state.
     */
    private static class BitmapHolder {
        private static final int NEEDED = 0;
        private static final int LOADING = 1;
        private static final int LOADED = 2;

        volatile int state;

        SoftReference<Bitmap> bitmapRef;
    }

    private class LoaderThread extends HandlerThread implements Handler.Callback {
        private Handler mLoaderThreadHandler;
        private final ArrayList<String> mPhotoUrls = new ArrayList<String>();
        private final ArrayList<String> mPhotoIdsAsStrings = new ArrayList<String>();

        public LoaderThread(ContentResolver resolver) {
            super(LOADER_THREAD_NAME);
        }

        public void requestLoading() {
            if (mLoaderThreadHandler == null) {
                // getLooper() blocks until the thread has started and created its Looper, so this
                // is safe right after start().
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }
            mLoaderThreadHandler.sendEmptyMessage(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Load the pending photos.
            loadPhotosFromDatabase();
            // Done loading, send a reply to the main thread.
            mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
            return true;
        }

        /**
         * Collects the photos that need to be loaded, downloads each of them and
         * stores the result in cache.
         */
        private void loadPhotosFromDatabase() {
            obtainPhotoIdsToLoad(mPhotoUrls, mPhotoIdsAsStrings);

            int count = mPhotoUrls.size();
            if (count == 0) {
                return;
            }

            for (int i = 0; i < count; i++) {

                // Read the bounds first to choose a sample size
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no
                // pixels are allocated. If the bounds cannot be read, neither scaling branch runs.
                try {
                    InputStream boundsIs = (InputStream) new URL(mPhotoUrls.get(i)).getContent();
                    try {
                        BitmapFactory.decodeStream(boundsIs, null, options);
                    } finally {
                        boundsIs.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Scale down if wider than 480
                if (options.outWidth > 480) {
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    // Integer division. For 1920x1080, inSampleSize is 4 and the tracked size
                    // becomes 480x270, so the height branch is skipped.
                    options.inSampleSize = options.outWidth / 480;
                    int h = options.outHeight * 480 / options.outWidth;
                    options.outWidth = 480;
                    options.outHeight = h;
                }
                // Scale down if higher than 800
                if (options.outHeight > 800) {
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    // This overwrites the width-based factor. For 600x2000, the width pass gives
                    // 480x1600, then inSampleSize 2 and 240x800.
                    options.inSampleSize = options.outHeight / 800;
                    int w = options.outWidth * 800 / options.outHeight;
                    options.outHeight = 800;
                    options.outWidth = w;
                }

                options.inJustDecodeBounds = false;
                try {
                    Bitmap mImage = null;
                    URL url = new URL(mPhotoUrls.get(i));
                    InputStream is = (InputStream) url.getContent();
                    try {
                        mImage = BitmapFactory.decodeStream(is, null, options);
                    } finally {
                        is.close();
                    }

                    if (mImage != null) {
                        cacheBitmap(mPhotoUrls.get(i), mImage);
                    } else {
                        cacheBitmap(mPhotoUrls.get(i), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {

                }

            }
        }

    }
}
