/*
 * Loads images from URLs into bitmaps. loadAvatar runs on a shared thread pool and retries the
 * avatar with the other of http and https if the first try fails. It shows the result through a
 * Handler on the calling thread and stores its bytes in the user table. loadScaledBitmap reads the
 * image size first, then fetches again with a sample size to cap the result near 480x800.
 * loadBitmap decodes at full size.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownLoader {
    public static void loadAvatar(final Context context, final ImageView imageView, final SkyUserDomain domain) {
        // The Handler binds to the calling thread's Looper, so loadAvatar must be called from a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = (Bitmap) msg.obj;
                imageView.setImageBitmap(bitmap);
            }
        };
        CommonRes.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadScaledBitmap(domain.avator);
                if (bitmap == null) {
                    if (domain.avator.startsWith("https")) {
                        bitmap = loadScaledBitmap("http" + domain.avator.substring(5));
                    } else {
                        bitmap = loadScaledBitmap("https" + domain.avator.substring(4));
                    }
                }
                if (bitmap != null) {
                    Message msg = handler.obtainMessage(0, bitmap);
                    handler.sendMessage(msg);
                    // Caches the downloaded avatar as bytes in the user row whose account equals
                    // the domain's openId.
                    ContentValues values = new ContentValues();
                    values.put("icon", BitmapByte.toBytes(bitmap));
                    context.getContentResolver().update(DataBaseHelper.User.contentUri, values, "account=?", new String[]{domain.openId});
                }
            }
        });
    }

    /**
     * Fetches the URL twice: first with inJustDecodeBounds to read only the size, then again to
     * decode with the sample size and, for large images, ARGB_4444, which uses 2 bytes per pixel
     * instead of 4.
     */
    public static Bitmap loadScaledBitmap(String urls) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream bis = null;
        try {
            bis = (InputStream) new URL(urls).getContent();
            BitmapFactory.decodeStream(bis, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bis);
        }

        // For 1200x1600, inSampleSize = 1200/480 = 2 and height = 1600*480/1200 = 640, so the
        // height check below does not fire.
        if (options.outWidth > 480) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inSampleSize = options.outWidth/480;
            int newHeight = options.outHeight*480/options.outWidth;
            options.outWidth = 480;
            options.outHeight = newHeight;
        }

        // Works on the width-adjusted values; 600x2000 becomes 480x1600 above, then inSampleSize =
        // 1600/800 = 2 and width = 480*800/1600 = 240.
        if (options.outHeight > 800) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inSampleSize = options.outHeight/800;
            int newWidth = options.outWidth*800/options.outHeight;
            options.outHeight = 800;
            options.outWidth = newWidth;
        }
        options.inJustDecodeBounds = false;
        InputStream is = null;
        try {
            URL url = new URL(urls);
            is = (InputStream) url.getContent();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            closeQuietly(is);
        }
    }

    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Decodes at full size; any Throwable, including OutOfMemoryError, is swallowed and null is
     * returned.
     */
    public static Bitmap loadBitmap(String urls) {
        InputStream is = null;
        try {
            URL url = new URL(urls);
            is = (InputStream) url.getContent();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeStream(is);
        } catch (Throwable e) {
        } finally {
            closeQuietly(is);
        }
        return bm;
    }
}
