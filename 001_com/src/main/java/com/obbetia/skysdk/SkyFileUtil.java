package com.obbetia.skysdk;

import java.io.File;

/**
 * File helpers.
 */
public class SkyFileUtil {

	/** The total size in bytes of the files under the directory (0 when it does not exist). */
	public static long getDirectorySize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getDirectorySize(file);
			}
		}
		return size;
	}
}
