/*
 * Builds button drawables that show the normal image by default and a faded copy while pressed.
 * Both public builders pass the source bitmap to createTranslucentBitmap, which redraws it at 40%
 * opacity on a canvas no larger than 480 by 800. They then put the copy under the pressed state
 * and the original under the default state of a StateListDrawable.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 生成背景按钮
 */
public class BitmapGray {
    
	/**
	 * 根据图片id生成按钮点击效果，点击变为半透明
	 */
	public static Drawable createPressedDrawableFromResource(Context context,
			int resourceId) {
		// Any failure, such as a resource that is not a BitmapDrawable or running out of memory,
		// makes the method return null instead of a drawable.
		try {
			BitmapDrawable d = (BitmapDrawable) context.getResources()
					.getDrawable(resourceId);
			Bitmap pressedBitmap = createTranslucentBitmap(d.getBitmap());
			StateListDrawable createSelector;
			createSelector = new StateListDrawable();
			// The pressed state is added before the empty state set because a StateListDrawable
			// uses the first entry that matches, and the empty set matches every state.
			createSelector.addState(new int[] { android.R.attr.state_pressed },
					new BitmapDrawable(context.getResources(), pressedBitmap));
			createSelector.addState(new int[] {}, new BitmapDrawable(
					context.getResources(), d.getBitmap()));
			return createSelector;
		} catch (Throwable t) {
			System.gc();
			return null;
		}

	}

	/**
	 * 根据图片生成按钮点击效果，点击变为半透明
	 */
	public static Drawable createPressedDrawable(Context context,
			Bitmap orignBitmap) {
		Bitmap pressedBitmap = createTranslucentBitmap(orignBitmap);
		StateListDrawable createSelector = new StateListDrawable();
		createSelector.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(context.getResources(), pressedBitmap));
		createSelector.addState(new int[] {}, new BitmapDrawable(
				context.getResources(), orignBitmap));
		return createSelector;
	}

	/**
	 * 生成半透明图片，失败时返回原图
	 */
	public static Bitmap createTranslucentBitmap(Bitmap bitmap) {
		Bitmap result = bitmap;
		try {
			NewBitmapSize size = new NewBitmapSize(bitmap);
			// ARGB_4444 keeps an alpha channel. The canvas is capped by NewBitmapSize, and the
			// source is scaled to fill the whole canvas.
			Bitmap newBitmap = Bitmap.createBitmap(size.width, size.height,
					Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(newBitmap);
			Paint paint = new Paint();
			// 102 of 255 is 40% opacity.
			paint.setAlpha(102);
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, size.width, size.height), paint);
			result = newBitmap;
		} catch (Throwable t) {
			System.gc();
		}
		return result;
	}

	private static class NewBitmapSize {
		public int width;
		public int height;

		public NewBitmapSize(Bitmap bitmap) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			// A 1000 by 4000 image becomes 480 by 1920 here and then 200 by 800 below; each step
			// keeps the aspect ratio, using integer division.
			if (width > 480) {
				int h = height * 480 / width;
				int w = 480;
				width = w;
				height = h;
			}
			if (height > 800) {
				int w = width * 800 / height;
				int h = 800;
				width = w;
				height = h;
			}
		}
	}
}
