package com.obbetia.url.resolver.plugin;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.BufferedReader;
import java.io.IOException;

/**
 * The version of the unpacked libvideoparse.so, kept as text in a file beside it (the TV's lib
 * folder, or the phone's plug-in folder). 0 when none was written yet.
 */
public class SoVersionTxt {

	private static SoVersionTxt instance;

	public static synchronized SoVersionTxt getInstance() {
		if (instance == null) {
			instance = new SoVersionTxt();
		}
		return instance;
	}

	private File file() {
		return new File(VideoURLSnifferPluginCtl.IS_TV ? "/skydir/lib/" : VideoURLSnifferPluginCtl.PHONE_PATH, "soVersion.txt");
	}

	public int getVersion() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file()));
			try {
				return Integer.parseInt(reader.readLine().trim());
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public void writeFileData(int version) {
		try {
			FileWriter writer = new FileWriter(file());
			try {
				writer.write(String.valueOf(version));
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
