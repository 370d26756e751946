package com.obbetia.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur (a horizontal and a vertical pass, twice).
 */
public class FastBlur {

	/**
	 * @param canReuseInBitmap whether the result may be written into the given (mutable) bitmap
	 * @return the blurred bitmap, or null for a radius below 1
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (radius < 1) {
			return null;
		}
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(sentBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : sentBitmap.getConfig(), true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			blurLine(pix, tmp, w, h, radius, true);
			blurLine(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** One box-blur pass along rows (horizontal) or columns, from src into dst. */
	private static void blurLine(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int l = 0; l < lines; l++) {
			long a = 0, rr = 0, g = 0, b = 0;
			int n = 0;
			for (int i = -r; i <= r; i++) {
				int p = src[index(l, Math.max(0, Math.min(len - 1, i)), w, horizontal)];
				a += p >>> 24; rr += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
				n++;
			}
			for (int i = 0; i < len; i++) {
				dst[index(l, i, w, horizontal)] = (int) (a / n) << 24 | (int) (rr / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
				int out = src[index(l, Math.max(0, Math.min(len - 1, i - r)), w, horizontal)];
				int in = src[index(l, Math.max(0, Math.min(len - 1, i + r + 1)), w, horizontal)];
				a += (in >>> 24) - (out >>> 24);
				rr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}
}
