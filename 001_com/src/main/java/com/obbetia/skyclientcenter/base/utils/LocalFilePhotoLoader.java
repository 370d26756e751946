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

/**
 * Manages retrieval of images from local file system without blocking the UI thread.
 */
public class LocalFilePhotoLoader implements Handler.Callback {

    private static final int MESSAGE_QUEUE_LOAD_REQUEST = 1;
    private static final int MESSAGE_QUEUE_REFRESH_REQUEST = 2;

    private final ImageFileCache fileCache;

    /**
     * At most 100 paths keep a holder. An evicted path loses its state and is treated as a new
     * request.
     */
    private final LruCache<String, BitmapHolder> memoryCache = new LruCache<String, BitmapHolder>(100);
    /**
     * Maps each view to its latest requested path. A reused view overwrites its entry, so only its
     * most recent request is served.
     */
    private final ConcurrentHashMap<ImageView, String> pendingViews = new ConcurrentHashMap<ImageView, String>();
    private final ConcurrentHashMap<ImageView, ImageLoadingListener> pendingListeners = new ConcurrentHashMap<ImageView, ImageLoadingListener>();

    /**
     * Bound to the looper of the constructing thread. Load and refresh messages are handled there
     * and touch views, so construct the loader on the UI thread.
     */
    private final Handler handler = new Handler(this);

    private final int defaultImageResId;
    private final Context context;
    private LoaderThread loaderThread;
    private boolean stopped;
    private boolean messageQueued = false;
    private boolean grayscale;

    public LocalFilePhotoLoader(Context context,
                                int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
        this.context = context;
        fileCache = new ImageFileCache();
    }

    /**
     * Load the image into the given view based on the filePath. If the requested image
     * is in memory cache, the image is loaded directly from memory.
     */
    public void displayImage(ImageView view, String filePath, boolean grayscale) {
        displayImage(view, filePath, grayscale, null);
    }

    public void displayImage(ImageView view, String filePath, boolean grayscale,
                             ImageLoadingListener imageLoadingListener) {
        // Stored on the loader, not per request, so later refreshes of every pending view use the
        // value from the most recent call.
        this.grayscale = grayscale;
        if (filePath == null) {
            view.setImageResource(defaultImageResId);
            pendingViews.remove(view);
            pendingListeners.remove(view);
        } else if (tryShowCached(view, filePath, imageLoadingListener)) {
            pendingViews.remove(view);
            pendingListeners.remove(view);
        } else {
            pendingViews.put(view, filePath);
            if (imageLoadingListener != null) {
                pendingListeners.put(view, imageLoadingListener);
            } else {
                pendingListeners.remove(view);
            }
            if (!stopped) scheduleLoad();
        }
    }

    /**
     * Checks the memory cache and display the image if found.
     *
     * @return true if the image is displayed from memory cache.
     */
    private boolean tryShowCached(ImageView view, String filePath) {
        return tryShowCached(view, filePath, null);
    }

    private boolean tryShowCached(ImageView view, String filePath,
                                  ImageLoadingListener imageLoadingListener) {
        BitmapHolder holder = memoryCache.get(filePath);
        if (holder == null) {
            // Creating an idle holder on a miss is what lets collectPending pick the path up.
            holder = new BitmapHolder();
            memoryCache.put(filePath, holder);
        } else if (holder.state == 2) {
            Bitmap bitmap = holder.bitmapRef.get();
            if (bitmap != null) {
                if (grayscale) {
                    view.setImageDrawable(BitmapGray.createPressedDrawable(context, bitmap));
                } else {
                    view.setImageBitmap(bitmap);
                }
                if (imageLoadingListener != null) {
                    imageLoadingListener.onImageLoaded(view, filePath);
                }
                return true;
            }
        }
        // Reached on a miss, on a holder still loading, or when the soft reference was cleared.
        // The state returns to idle so the path is loaded again.
        view.setImageResource(defaultImageResId);
        holder.state = 0;
        return false;
    }

    private void scheduleLoad() {
        // Coalesces repeated requests into one queued message until handleMessage clears the flag.
        if (!messageQueued) {
            messageQueued = true;
            handler.sendEmptyMessage(MESSAGE_QUEUE_LOAD_REQUEST);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_QUEUE_LOAD_REQUEST:
                messageQueued = false;
                if (!stopped) {
                    // The thread is started lazily by a load that finds none running. getLooper in
                    // requestLoad waits until the thread's looper exists.
                    if (loaderThread == null) {
                        loaderThread = new LoaderThread(context.getContentResolver());
                        loaderThread.start();
                    }
                    loaderThread.requestLoad();
                }
                return true;
            case MESSAGE_QUEUE_REFRESH_REQUEST:
                if (!stopped) {
                    refreshPending();
                }
                return true;
        }
        return false;
    }

    /**
     * Traverses the map of pending requests and attempts to load the images from the cache.
     * If an image is missing, that request gets posted back to the queue and will be processed
     * by the loader thread.
     */
    private void refreshPending() {
        // ConcurrentHashMap iterators allow removal during traversal. Entries added meanwhile may
        // or may not be seen.
        Iterator<ImageView> iterator = pendingViews.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            if (tryShowCached(view, pendingViews.get(view), pendingListeners.get(view))) {
                iterator.remove();
                pendingListeners.remove(view);
            }
        }
        // Views still unresolved trigger another load round, so the cycle repeats until every
        // pending view shows its bitmap or the default. Then the loader thread is ended, so it
        // does not outlive the screen; the next load starts a new one.
        if (!pendingViews.isEmpty()) {
            scheduleLoad();
        } else if (loaderThread != null) {
            loaderThread.quit();
            loaderThread = null;
        }
    }

    /**
     * Stores the loaded bitmap in the memory cache. . If the bitmap is null, the default image
     * is cached. If the loader is stopped, the bitmaps are not cached.
     */
    private void cacheBitmap(String filePath, Bitmap bitmap) {
        // Runs on the loader thread.
        if (!stopped) {
            BitmapHolder holder = memoryCache.get(filePath);
            if (holder == null) {
                holder = new BitmapHolder();
            }
            holder.state = 2;
            if (bitmap != null) {
                try {
                    holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
                } catch (OutOfMemoryError e) {

                }
            } else {
                // A failed decode caches the default image as loaded, so the path is not retried
                // on every refresh.
                try {
                    holder.bitmapRef = new SoftReference<Bitmap>(((BitmapDrawable) context
                            .getResources().getDrawable(defaultImageResId)).getBitmap());
                } catch (OutOfMemoryError e) {

                }
            }
            memoryCache.put(filePath, holder);
        }
    }

    /**
     * Collects the pending paths whose holders are idle and marks them as loading.
     */
    private void collectPending(ArrayList<String> paths, ArrayList<String> keys) {
        paths.clear();
        keys.clear();
        for (String filePath : pendingViews.values()) {
            BitmapHolder holder = memoryCache.get(filePath);
            // Only idle holders are taken. Moving them to 1 keeps a path requested by two views
            // from being loaded twice in one round.
            if (holder != null && holder.state == 0) {
                holder.state = 1;
                paths.add(filePath);
                keys.add(filePath.toString());
            }
        }
    }

    public interface ImageLoadingListener {
        void onImageLoaded(ImageView imageView, String filePath);
    }

    /**
     * The thread that performs loading of images from local. One loader thread at a time serves all
     * image requests, while any are pending.
     */
    private class LoaderThread extends HandlerThread implements Handler.Callback {
        private Handler workerHandler;
        private final ArrayList<String> pathsToLoad = new ArrayList<String>();
        private final ArrayList<String> pendingKeys = new ArrayList<String>();

        public LoaderThread(ContentResolver resolver) {
            super("LocalFilePhotoLoader");
        }

        /**
         * Sends a message to this thread to load requested images.
         */
        public void requestLoad() {

            if (workerHandler == null) {
                workerHandler = new Handler(getLooper(), this);
            }
            workerHandler.sendEmptyMessage(0);

        }

        /**
         * Receives the above message, loads images and then queues a refresh
         * message to the UI so that it can update the views.
         */
        @Override
        public boolean handleMessage(Message msg) {
            loadPending();
            handler.sendEmptyMessage(MESSAGE_QUEUE_REFRESH_REQUEST);
            return true;
        }

        private void loadPending() {
            // Copy the pending queue into a local array to avoid synchronized access to the queue.
            collectPending(pathsToLoad, pendingKeys);
            int count = pathsToLoad.size();
            if (count == 0) {
                return;
            }
            // Tries the file cache first. A freshly decoded bitmap is saved there so it can be
            // found later.
            for (int i = 0; i < count; i++) {
                Bitmap bm = fileCache.getImage(pathsToLoad.get(i));
                if (bm == null) {
                    bm = decodeBitmap(pathsToLoad.get(i));
                    if (bm != null) {
                        fileCache.saveBitmap(bm, pathsToLoad.get(i));
                        cacheBitmap(pathsToLoad.get(i), bm);
                    } else {
                        cacheBitmap(pathsToLoad.get(i), null);
                    }
                } else {
                    cacheBitmap(pathsToLoad.get(i), bm);
                }
            }
        }
    }

    private Bitmap decodeBitmap(String imagePath) {
        Bitmap target = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions.
        options.inJustDecodeBounds = true;
        try {
            InputStream boundsStream = (InputStream) new URL(imagePath).getContent();
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                boundsStream.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A width above 480 sets an integer sample size and 4444. For example, 1200 px wide gives
        // inSampleSize 2 and a tracked width of 480, with the height scaled in proportion.
        if (options.outWidth > 480) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inSampleSize = options.outWidth / 480;
            int bitHeight = (options.outHeight * 480) / options.outWidth;
            options.outWidth = 480;
            options.outHeight = bitHeight;
        }
        // The height rule uses the size adjusted above and replaces its sample size. For example,
        // 600x3000 becomes 480x2400 after the width step, then gets inSampleSize 3 (2400/800) and
        // a tracked size of 160x800.
        if (options.outHeight > 800) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inSampleSize = options.outHeight / 800;
            int bitWidth = (options.outWidth * 800) / options.outHeight;
            options.outHeight = 800;
            options.outWidth = bitWidth;
        }
        options.inJustDecodeBounds = false;
        try {
            // The path is opened as a URL, so it must carry a scheme such as file:. Anything else
            // throws here and null is returned.
            URL url = new URL(imagePath);
            InputStream in = (InputStream) url.getContent();
            try {
                target = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            System.gc();
        }
        return target;
    }

    private static class BitmapHolder {
        /**
         * Soft reference to the loaded bitmap.
         */
        SoftReference<Bitmap> bitmapRef;

        /**
         * 0: idle, 1: queued for loading, 2: loaded.
         */
        int state;
    }
}
