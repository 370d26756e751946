package com.obbetia.skyclientcenter.crop;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Helpers of the crop screen: closing streams, running the save off the main thread behind a
 * progress dialog, finding an image's file, and carrying its EXIF orientation over.
 */
class CropUtil {

	static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Throwable t) {
			// nothing to do
		}
	}

	/** The file behind a file: or media content: address, or null. */
	static File getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String path = cursor.getString(0);
					if (!TextUtils.isEmpty(path)) {
						return new File(path);
					}
				}
			} catch (Exception e) {
				// not a media file
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/** Copies the source image's EXIF orientation to the destination; false when it cannot. */
	static boolean copyExif(File source, File destination) {
		if (source == null || destination == null) {
			return false;
		}
		try {
			ExifInterface exifSource = new ExifInterface(source.getAbsolutePath());
			ExifInterface exifDest = new ExifInterface(destination.getAbsolutePath());
			String orientation = exifSource.getAttribute(ExifInterface.TAG_ORIENTATION);
			if (orientation != null) {
				exifDest.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exifDest.saveAttributes();
			}
			return true;
		} catch (IOException e) {
			Log.e("Error copying Exif data", e);
			return false;
		}
	}

	/** Runs job on a new thread behind a progress dialog, dismissed through handler when it ends. */
	static void startBackgroundJob(MonitoredActivity activity, String title, String message,
			final Runnable job, final Handler handler) {
		final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		final MonitoredActivity.LifeCycleListener listener = new MonitoredActivity.LifeCycleListener() {
			@Override
			public void onActivityDestroyed(MonitoredActivity a) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};
		activity.addLifeCycleListener(listener);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					job.run();
				} finally {
					handler.post(new Runnable() {
						@Override
						public void run() {
							activity.removeLifeCycleListener(listener);
							if (dialog.getWindow() != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			}
		}).start();
	}
}
