/*
 * Loads bitmaps for PictrueLayout views by file path off the main thread and keeps them in a
 * soft-reference cache keyed by path. load shows a cached bitmap at once, or shows the default
 * bitmap and records the layout in pendingLayouts. The main-thread handler then starts a
 * LoaderThread, which decodes every path whose holder is in state 0, stores the results and posts
 * MESSAGE_PICS_OK back. deliverPending then applies the finished bitmaps and schedules another
 * pass while layouts are still waiting. Only release quits the worker thread.
 */
package com.obbetia.skyclientcenter.pictrue;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class HorizontalPhotoLoader implements Handler.Callback {
  private final String tag = "HorizontalPhotoLoader";
  // Static bitmap holder
  private static class BitmapHolder {
    // 0 = needs loading, 1 = loading, 2 = loaded
    volatile int state;
    /**
     * Soft, so a cached bitmap may be reclaimed under memory pressure, and applyCached then treats
     * the entry as a miss.
     */
    SoftReference<Bitmap> bitmapRef;
  }

  /**
   * Decode bounds: decodeAll picks an inSampleSize so the decoded image roughly fits inside them.
   */
  private int maxWidth = 720;
  private int maxHeight = 1280;
  
  private final Context context;
  /** Cache of bitmap holders */
  private final ConcurrentHashMap<String, BitmapHolder> cache = new ConcurrentHashMap<String, BitmapHolder>(5);
  private final Bitmap defaultBitmap;
  /** Pending view bindings */
  private final ConcurrentHashMap<PictrueLayout, String> pendingLayouts = new ConcurrentHashMap<PictrueLayout, String>();
  /** Handler messages */
  private static final int MESSAGE_DO_LOAD = 1;
  private static final int MESSAGE_PICS_OK = 2;
  private final Handler handler = new Handler(this);
  
  /**
   * Coalesces scheduleLoad calls so only one MESSAGE_DO_LOAD is queued at a time.
   */
  private boolean scheduled = false;
  private boolean released;
  
  private LoaderThread loaderThread;
  
  public HorizontalPhotoLoader(Context context, Bitmap defaultBitmap) {
    this.defaultBitmap = defaultBitmap;
    this.context = context;
  }
  
  /**
   * A null path shows the default bitmap and cancels any pending request for the layout; on a miss
   * the default bitmap stays until the decode arrives.
   */
  public void load(PictrueLayout layout, String path) {
    if(path == null) {
      layout.setBitmap(defaultBitmap);
      pendingLayouts.remove(layout);
    } else {
      if(applyCached(layout, path)) {
        pendingLayouts.remove(layout);
      } else {
        pendingLayouts.put(layout, path);
        if(!released) {
          scheduleLoad();
        }
      }
    }
  }
  
  /**
   * Creates a holder the first time a path is seen. On any miss, including a cached bitmap that
   * was reclaimed, it shows the default bitmap and resets the state to 0 so that the next
   * collectPending picks the path up again.
   */
  private boolean applyCached(PictrueLayout layout, String path) {
    BitmapHolder holder = cache.get(path);
    if(holder == null) {
      holder = new BitmapHolder();
      cache.put(path, holder);
    } else if(holder.state == 2){
      Bitmap bitmap = holder.bitmapRef.get();
      if(bitmap != null) {
        layout.setBitmap(bitmap);
        return true;
      }
    }
    
    layout.setBitmap(defaultBitmap);
    holder.state = 0;
    return false;
  }
  /** Stops loading and ends the loader thread; the owning screen calls it when it is destroyed. */
  public void release() {
    released = true;
    if(loaderThread != null) {
      loaderThread.quit();
      loaderThread = null;
    }
  }
  
  private void scheduleLoad() {
    if(!scheduled) {
      scheduled = true;
      handler.sendEmptyMessage(MESSAGE_DO_LOAD);
    }
  }
  
  @Override
  public boolean handleMessage(Message msg) {
    boolean handled = true;
    switch (msg.what) {
    case MESSAGE_DO_LOAD:
      scheduled = false;
      if(!released) {
        // The worker is created lazily on the first load pass.
        if(loaderThread == null) {
          loaderThread = new LoaderThread(context.getContentResolver());
          loaderThread.start();
        }
        loaderThread.requestDecode();
      }
      break;
    case MESSAGE_PICS_OK:
    {
      if (!released) {
        deliverPending();
      }
    }
      break;
    default:
      handled = false;
    }
    return handled;
  }
  
  /**
   * Runs on the main thread after each decode pass. Layouts still missing, such as paths added
   * during the pass, cause another pass, so the cycle repeats while any layout is pending.
   */
  private void deliverPending() {
    Iterator<PictrueLayout> iter = pendingLayouts.keySet().iterator();
    while(iter.hasNext()) {
      PictrueLayout layout = iter.next();
      String path = pendingLayouts.get(layout);
      if(applyCached(layout, path)) {
        iter.remove();
      }
    }
    if(!pendingLayouts.isEmpty()) {
      scheduleLoad();
    }
  }
  
  /**
   * Runs on the loader thread; a failed decode caches the default bitmap, so the path counts as
   * loaded and is not tried again.
   */
  private void storeBitmap(String path, Bitmap bitmap) {
    if(!released) {
      BitmapHolder holder = cache.get(path);
      if(bitmap != null) {
        try {
          holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
        } catch(OutOfMemoryError e) {
        }
      } else {
        try {
          holder.bitmapRef = new SoftReference<Bitmap>(defaultBitmap);
        } catch(OutOfMemoryError e) {
        }
      }
      holder.state = 2;
      cache.put(path, holder);
    }
  }
  private class LoaderThread extends HandlerThread implements Handler.Callback {
    
    private Handler handler;
    private final ArrayList<String> paths = new ArrayList<String>();
    private final ArrayList<String> keys = new ArrayList<String>();
    
    public LoaderThread(ContentResolver resolver) {
      super("HorizontalPhotoLoader");
    }
    
    public void requestDecode() {
      if(handler == null) {
        // getLooper waits until the thread's looper exists, so the thread must be started first,
        // as handleMessage does.
        handler = new Handler(getLooper(), this);
      }
      handler.sendEmptyMessage(0);
    }
    
    @Override
    public boolean handleMessage(Message msg) {
      decodeAll();
      HorizontalPhotoLoader.this.handler.sendEmptyMessage(MESSAGE_PICS_OK);
      return true;
    }

    private void decodeAll() {
      collectPending(paths, keys);
      int count = paths.size();
      if(count != 0) {
        for(int i = 0; i < count; i++) {
          BitmapFactory.Options opt = new BitmapFactory.Options();
          opt.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(paths.get(i), opt);
          Log.i("FLFL", "outHeight:" + opt.outHeight + " outWidth:" + opt.outWidth);
          Log.i("FLFL", "max:" + maxWidth + "  " + maxHeight);
          // Example: a 3000x4000 image gives scaleX 3000/720+1 = 5 and scaleY 4000/1280+1 = 4, so
          // inSampleSize is 5.
          int scaleX = opt.outWidth > maxWidth ? opt.outWidth / maxWidth + 1 : 1;
          int scaleY = opt.outHeight > maxHeight ? opt.outHeight / maxHeight + 1 : 1;
          opt.inSampleSize = scaleX > scaleY ? scaleX : scaleY;
          
          opt.inJustDecodeBounds = false;
          Bitmap bitmap = null;
          // Up to three attempts, doubling the sample size each time (5, 10, 20 in the example);
          // decodeBitmap turns an OutOfMemoryError into null, which triggers the smaller retry.
          for(int j = 0; j < 3; j++) {
            bitmap = decodeBitmap(paths.get(i), opt);
            if(bitmap != null) {
              break;
            }
            opt.inSampleSize *= 2;
          }
          if(bitmap != null) {
            storeBitmap(paths.get(i), bitmap);
          } else {
            storeBitmap(paths.get(i), null);
          }
        }
      }
    }
    
  }
  
  /**
   * Claims only holders in state 0 by moving them to 1, so a path shared by several layouts is
   * decoded once per pass.
   */
  private void collectPending(ArrayList<String> paths, ArrayList<String> keys) {
    paths.clear();
    keys.clear();
    for(String path:pendingLayouts.values()) {
      BitmapHolder holder = cache.get(path);
      if(holder != null && holder.state == 0) {
        holder.state = 1;
        paths.add(path);
        keys.add(path.toString());
      }
    }
  }
  
  private Bitmap decodeBitmap(String path,BitmapFactory.Options options) {
    Bitmap bitmap = null;
    try {
      bitmap = BitmapFactory.decodeFile(path, options);
    } catch(OutOfMemoryError e) {
      
    }
    return bitmap;
  }
  
}
