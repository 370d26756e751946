/*
 * Keeps one plugin jar in the app's private "plugin" directory. getPluginFile names the target
 * file, hasPlugin checks that it exists, and copyPluginFromAssets fills it from a jar bundled in
 * the assets, so hasPlugin turns true only after a successful copy.
 */
package com.obbetia.skyclientcenter.video.plugin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PluginUtils {
	public static boolean hasPlugin(Context c) {
		return getPluginFile(c).exists();
	}

	public static File getPluginDir(Context c) {
		return c.getDir("plugin", Context.MODE_PRIVATE);
	}

	public static File getPluginFile(Context c) {
		File dir = getPluginDir(c);
		return new File(dir, "RealVideoUrlSnifferPlugin.jar");
	}

	/**
	 * Writes the asset under the target file name and overwrites any earlier copy. Any exception
	 * returns false, and a failure partway can leave a partial file behind.
	 */
	public static boolean copyPluginFromAssets(Context c) {
		boolean res = true;
		try {
			InputStream is = c.getAssets().open("plugin/VideoUrlSnifferPlugin.jar");
			try {
				File f = getPluginFile(c);
				FileOutputStream fos = new FileOutputStream(f);
				try {
					byte[] buffer = new byte[1024];
					int len = 0;
					// read returns -1 at end of stream, so the loop stops on any non-positive
					// count.
					while ((len = is.read(buffer, 0, 1024)) > 0) {
						fos.write(buffer, 0, len);
					}
				} finally {
					fos.close();
				}
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}
}
