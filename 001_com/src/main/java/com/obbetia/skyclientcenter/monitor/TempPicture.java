package com.obbetia.skyclientcenter.monitor;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Holds the picture kept for the remote's background, and turns a bitmap by a number of degrees.
 */
public class TempPicture {

	private static Bitmap picture;

	/**
	 * The kept picture, or null when none was kept.
	 */
	public static Bitmap get() {
		return picture;
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
