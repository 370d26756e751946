package com.obbetia.skyclientcenter.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages retrieval of thumbnail images of photos on the local device without blocking
 * the UI thread.
 *
 */
public class LocalPhotoLoader implements Handler.Callback {

    private static final int MESSAGE_QUEUE_LOAD_REQUEST = 1;
    private static final int MESSAGE_QUEUE_REFRESH_REQUEST = 2;

    /**
     * At most 50 ids keep holders. cacheBitmap checks for null because an id can be evicted while
     * its load is running.
     */
    private final LruCache<Long, BitmapHolder> memoryCache = new LruCache<Long, BitmapHolder>(50);
    private final ConcurrentHashMap<ImageView, Long> pendingViews = new ConcurrentHashMap<ImageView, Long>();

    /**
     * Bound to the looper of the constructing thread, which must be the UI thread because the
     * handled messages update views.
     */
    private final Handler handler = new Handler(this);

    private final int defaultImageResId;
    private final Context context;
    private LoaderThread loaderThread;
    private boolean paused;
    private boolean messageQueued = false;

    public LocalPhotoLoader(Context context,
                            int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
        this.context = context;
    }

    /**
     * Load the image into the given view based on the image id. If the requested image
     * is in memory cache, the image is loaded directly from memory.
     */
    public void displayImage(ImageView view, Long id) {
        if (id == null) {
            view.setImageResource(defaultImageResId);
            pendingViews.remove(view);
        } else if (tryShowCached(view, id)) {
            pendingViews.remove(view);
        } else {
            pendingViews.put(view, id);
            // While paused, the view still records its pending id, but no load is scheduled.
            if (!paused) scheduleLoad();
        }
    }

    /**
     * Checks the memory cache and display the image if found.
     *
     * @return true if the image is displayed from memory cache.
     */
    private boolean tryShowCached(ImageView view, Long id) {
        BitmapHolder holder = memoryCache.get(id);
        if (holder == null) {
            holder = new BitmapHolder();
            memoryCache.put(id, holder);
        } else if (holder.state == 2) {
            SoftReference<Bitmap> ref = holder.bitmapRef;
            Bitmap bitmap = ref != null ? ref.get() : null;
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                return true;
            }
        }
        // Reached on a miss, on a holder still loading, or when the soft reference was cleared.
        // The id returns to idle so it is loaded again.
        view.setImageResource(defaultImageResId);
        holder.state = 0;
        return false;
    }

    /**
     * Terminates the loader thread and clears the cache.
     */
    public void destroy() {
        // Pausing first turns any refresh or cache write already in flight into a no-op before the
        // thread is quit and the maps are cleared.
        pause();
        if (loaderThread != null) {
            loaderThread.quit();
            loaderThread = null;
        }
        pendingViews.clear();
        memoryCache.evictAll();
    }

    /**
     * Stops loading and prevents any further requests from being processed.
     */
    public void pause() {
        // Nothing here clears the flag, so a paused loader stays paused.
        paused = true;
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
                if (!paused) {
                    if (loaderThread == null) {
                        loaderThread = new LoaderThread(context.getContentResolver());
                        loaderThread.start();
                    }
                    loaderThread.requestLoad();
                }
                return true;
            case MESSAGE_QUEUE_REFRESH_REQUEST:
                if (!paused) {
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
        Iterator<ImageView> iterator = pendingViews.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            if (tryShowCached(view, pendingViews.get(view))) {
                iterator.remove();
            }
        }
        // Unresolved views trigger another load round until each shows its thumbnail or the
        // default.
        if (!pendingViews.isEmpty()) {
            scheduleLoad();
        }
    }

    /**
     * Stores the loaded bitmap in the memory cache. . If the bitmap is null, the default image
     * is cached. If the loader is paused, the bitmaps are not cached.
     */
    private void cacheBitmap(Long id, Bitmap bitmap) {
        if (!paused) {
            BitmapHolder holder = memoryCache.get(id);
            // The holder may be null if the LRU evicted the id during loading, and then the result
            // is dropped.
            if (holder != null) {
                holder.state = 2;
            }
            if (bitmap != null) {
                if (holder != null) {
                    try {
                        holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
                    } catch (OutOfMemoryError e) {
                        // On failure the previous reference stays and a collection is requested.
                        System.gc();
                    }
                }
            } else {
                // A missing thumbnail caches the default image as loaded, so the id is not retried
                // on every refresh.
                if (holder != null) {
                    try {
                        holder.bitmapRef = new SoftReference<Bitmap>(((BitmapDrawable) context.getResources().getDrawable(defaultImageResId)).getBitmap());
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }
                }
            }
            if (memoryCache != null && holder != null) {
                memoryCache.put(id, holder);
            }
        }
    }

    /**
     * Collects the pending ids whose holders are idle and marks them as loading.
     */
    private void collectPending(ArrayList<Long> ids, ArrayList<Long> idsCopy) {
        ids.clear();
        idsCopy.clear();
        for (Long id : pendingViews.values()) {
            BitmapHolder holder = memoryCache.get(id);
            // Only idle holders are taken. Marking them 1 keeps an id shown in two views from
            // being loaded twice in one round.
            if (holder != null && holder.state == 0) {
                holder.state = 1;
                ids.add(id);
                idsCopy.add(id);
            }
        }
    }

    /**
     * The thread that performs loading of photos from the database.
     */
    private class LoaderThread extends HandlerThread implements Handler.Callback {
        private Handler workerHandler;
        private final ArrayList<Long> idsToLoad = new ArrayList<Long>();
        private final ArrayList<Long> idsCopy = new ArrayList<Long>();

        public LoaderThread(ContentResolver resolver) {
            super("LocalPhotoLoader");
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
            collectPending(idsToLoad, idsCopy);
            int count = idsToLoad.size();
            if (count == 0) {
                return;
            }
            Bitmap bitmap;
            for (int i = 0; i < count; i++) {
                // Fresh options are created per id, requesting ARGB_8888 without dithering for the
                // micro thumbnail.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, idsToLoad.get(i).longValue(),
                            MediaStore.Images.Thumbnails.MICRO_KIND, options);
                } catch (Throwable e) {
                    // Any Throwable, including OutOfMemoryError, is treated as no thumbnail, so
                    // the default image gets cached.
                    bitmap = null;
                    System.gc();
                }

                if (bitmap != null) {
                    cacheBitmap(idsToLoad.get(i), bitmap);
                } else {
                    cacheBitmap(idsToLoad.get(i), null);
                }
            }
        }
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
