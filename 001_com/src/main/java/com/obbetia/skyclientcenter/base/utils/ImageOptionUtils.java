/*
 * Builds the image loader's shared display options and keeps them in static fields that callers
 * pass with each load. initOptions must run before any field is read, because each field stays
 * null until then, and calling it again replaces all six. Every set decodes to RGB_565. The sets
 * differ in memory and disk caching, in placeholder drawables and, for two of them, in a custom
 * displayer that rescales the bitmap before setting it on the view. Both displayers keep the given
 * context for as long as the options live, because they measure against it at display time.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.obbetia.skyclientcenter.R;

public class ImageOptionUtils {
    public static DisplayImageOptions noCacheOptions;
    public static DisplayImageOptions monitorOptions;
    public static DisplayImageOptions defaultImageOptions;
    public static DisplayImageOptions scaledOptions;
    public static DisplayImageOptions filmOptions;
    public static DisplayImageOptions argbOptions;


    public static void initOptions(final Context context) {


        // Nothing is cached in memory or on disk, so each display with these options fetches and
        // decodes the image again.
        noCacheOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();


        monitorOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();



        // The default drawable stands in both when the URI is empty and when loading fails.
        // Nothing is shown while the image loads.
        defaultImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.app_default)
                .showImageOnFail(R.drawable.app_default)
                .cacheOnDisk(true)
                .build();


        scaledOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new BitmapDisplayer() {

                    // Scales the bitmap to a height of 150 dp.
                    @Override
                    public void display(Bitmap bitmap, ImageAware aware,
                                  LoadedFrom arg2) {
                        Matrix matrix = new Matrix();
                        // Despite the names, h holds the bitmap's width and w its height. The
                        // factor maps the height onto 150 dp: if dpToPx gives 300 px, a 600 px
                        // tall bitmap gets a scale of 0.5, halving both sides.
                        int h = bitmap.getWidth();


                        float w = bitmap.getHeight();
                        float scale = CommonUtil.dpToPx(context, 150.0F) / w;
                        matrix.postScale(scale, scale);
                        // A bitmap with a zero-sized side is passed through unchanged instead of
                        // going to createBitmap. The scale is computed before this check, so a
                        // zero height only yields a factor that is never used.
                        Bitmap b = h > 0 && w > 0 ? Bitmap.createBitmap(
                                bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(),
                                matrix, true) : bitmap;
                        aware.setImageBitmap(b);
                    }

                })
                .build();


        // The film placeholder covers loading, an empty URI and failure, so the view is never left
        // blank.
        filmOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.search_film_pic1)
                .showImageOnLoading(R.drawable.search_film_pic1)
                .showImageOnFail(R.drawable.search_film_pic1)
                .cacheOnDisk(true)
                .build();

        argbOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new BitmapDisplayer() {

                    // Scales the bitmap to the screen width and converts it to ARGB_4444.
                    @Override
                    public void display(Bitmap bitmap, ImageAware aware,
                                  LoadedFrom arg2) {
                        try {
                            Matrix matrix = new Matrix();
                            int h = bitmap.getWidth();
                            float w = bitmap.getHeight();
                            // The scale maps the bitmap's width (h) onto the screen width. For
                            // example, a 540 px wide bitmap on a 1080 px screen gives 2.0, which
                            // doubles both sides.
                            float scale = (float) CommonUtil.getScreenWidth(context) / h;
                            matrix.postScale(scale, scale);
                            Bitmap b = h > 0 && w > 0 ? Bitmap.createBitmap(
                                    bitmap, 0, 0, bitmap.getWidth(),
                                    bitmap.getHeight(),
                                    matrix, true) : bitmap;
                            // The ARGB_4444 copy is a new bitmap. Only the intermediate made here
                            // is recycled, and the incoming bitmap is never recycled; the two are
                            // the same object when the size check skipped scaling.
                            Bitmap b1 = b.copy(Bitmap.Config.ARGB_4444,false );
                            if (b != bitmap) {
                                b.recycle();
                            }
                            aware.setImageBitmap(b1);
                        } catch (Exception e) {
                            // Any failure, such as running out of memory during the copy, is
                            // printed, and the view keeps whatever it showed before.
                            e.printStackTrace();
                        }
                    }

                })
                .build();

    }


}
