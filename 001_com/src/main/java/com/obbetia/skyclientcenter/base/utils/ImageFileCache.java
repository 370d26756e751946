package com.obbetia.skyclientcenter.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obbetia.skyclientcenter.base.app.DSPAplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoded thumbnails kept as files in the app's cache, keyed by the picture's path.
 */
public class ImageFileCache {

	private final File dir;

	public ImageFileCache() {
		dir = new File(DSPAplication.getInstance().getCacheDir(), "thumbnails");
		dir.mkdirs();
	}

	private File fileFor(String key) {
		return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length() + ".jpg");
	}

	/** The cached picture for the key, or null when none is cached. */
	public Bitmap getImage(String key) {
		File file = fileFor(key);
		return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public void saveBitmap(Bitmap bitmap, String key) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileFor(key));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
