/*
 * Unpacks a zip archive into a folder. It creates the folder, then walks each entry, stopping with
 * ZipException at any entry whose resolved path leaves the folder. Directory entries become
 * folders, and file entries are copied in 8 KB chunks.
 */
package com.obbetia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks zip files.
 */
public class SkyZip {

	/** Unpacks every entry of the zip file into the folder, keeping the entries' paths. */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File folder = new File(folderPath);
		folder.mkdirs();
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(folder, entry.getName());
				String folderCanonical = folder.getCanonicalPath();
				String outCanonical = out.getCanonicalPath();
				// An entry named ../a.txt resolves beside the folder, so the unpack stops here.
				// Adding the separator keeps a sibling such as /data/outX from passing a prefix
				// test against /data/out.
				if (!outCanonical.equals(folderCanonical)
						&& !outCanonical.startsWith(folderCanonical + File.separator)) {
					throw new ZipException("Entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are made first because a file entry may come with no directory
				// entry before it.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
