/*
 * Builds a stacked-photo thumbnail. The first image is center-cropped into a size-by-size square.
 * Strips cut from the right edges of the second and third images are drawn beside it, each fainter
 * and shorter, so the result looks like a pile of pictures.
 */
package com.obbetia.skyclientcenter.local.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;

public class LocalImageBitmapUtil {
	
	public static Bitmap composeThumbnail(Context context, ImageLoader imageLoader, int size, DisplayImageOptions displayOptions,
			String firstUrl, String secondUrl, String thirdUrl) {
		Bitmap bitmap = null;

		// Null paths become empty strings, so the TextUtils.isEmpty checks below skip those
		// layers.
		firstUrl = (firstUrl != null) ? "file://" + firstUrl : "";
		secondUrl = (secondUrl != null) ? "file://" + secondUrl : "";
		thirdUrl = (thirdUrl != null) ? "file://" + thirdUrl : "";

		int margin1 = CommonUtil.dpToPx(context, 1.0F);
		int margin5 = CommonUtil.dpToPx(context, 5.0F);

		ImageSize targetSize = new ImageSize(size, size);

		// The width adds two 1dp gaps and two 5dp strips to the square, so margins of 2 and 10
		// with size 200 give a 224 by 200 bitmap. Non-positive sizes are raised to 1 because
		// createBitmap rejects them.
		bitmap = Bitmap.createBitmap(((margin1 * 2) + size + (margin5 * 2)) > 0 ? ((margin1 * 2) + size + (margin5 * 2)) : 1, 
				size > 0 ? size : 1, Bitmap.Config.ARGB_8888);

		Paint paint = new Paint();

		Canvas canvas = new Canvas(bitmap);
		Bitmap bitmap1 = imageLoader.loadImageSync(firstUrl, targetSize, displayOptions);
		if (bitmap1 != null) {
			canvas.drawBitmap(bitmap1, getCenterSquareRect(bitmap1), new Rect(0, 0, size, size), null);
			if (!TextUtils.isEmpty(secondUrl)) {
				Bitmap bitmap2 = imageLoader.loadImageSync(secondUrl, targetSize, displayOptions);
				if (bitmap2 != null) {

					// The second strip is drawn at 40% opacity; in the example it covers x 202 to
					// 212 and y 10 to 190.
					paint.setAlpha(102);
					canvas.drawBitmap(bitmap2, getOverlayRect(bitmap2, margin5),
							new Rect(size + margin1, margin5, (size + margin1) + margin5, size - margin5), paint);
					if (!TextUtils.isEmpty(thirdUrl)) {
						Bitmap bitmap3 = imageLoader.loadImageSync(thirdUrl, targetSize, displayOptions);
						if (bitmap3 != null) {
							// The third strip is drawn at 20% opacity, covering x 214 to 224 and y
							// 20 to 180 in the example, which ends exactly at the right edge.
							paint.setAlpha(51);
							canvas.drawBitmap(bitmap3, getOverlayRect(bitmap3, margin5), new Rect(size + margin1 * 2 + margin5, margin5 * 2,
									size + margin1 * 2 + margin5 * 2, size - margin5 * 2), paint);
						} else {
							return bitmap;
						}
					}
				} else {
					// A failed second image swaps in the default picture, a failed third returns
					// the two-layer result, and a failed first returns the blank canvas.
					return BitmapFactory.decodeResource(context.getResources(), R.drawable.local_picture_default);
				}
			}
			canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.restore();
		}
		return bitmap;
	}

	private static Rect getOverlayRect(Bitmap bitmap, int width) {
		return (bitmap == null) ? new Rect() : new Rect(bitmap.getWidth() - width, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	private static Rect getCenterSquareRect(Bitmap bitmap) {
		if (bitmap == null) {
			return new Rect();
		}
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		// The longer side is cropped around the center: 400 wide by 300 high gives left 50, right
		// 350.
		return (h > w) ? new Rect(0, (h - w) / 2, w, ((h - w) / 2) + w) : new Rect((w - h) / 2, 0, ((w - h) / 2) + h, h);
	}

}
