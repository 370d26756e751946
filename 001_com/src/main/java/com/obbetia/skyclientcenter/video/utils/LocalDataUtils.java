/*
 * Helpers for storing downloaded files on external storage. writeToSDCard calls newBitmapFile,
 * which calls getCachePicDir, which calls isExtraStorageExists; getCacheDBDir follows the same
 * path under its own folder. Failures come back to the caller as null, not as exceptions.
 */
package com.obbetia.skyclientcenter.video.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocalDataUtils {

	
	/**
	 * 
	 * @return whether the extra storage exists or not
	 */
	public static boolean isExtraStorageExists(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else
			return false;
		
	}
	
	/**
	 * Returns null when storage is not mounted; the mkdirs result is not checked, so the returned
	 * directory may still be missing.
	 */
	public static File getCacheDBDir(){
		File dir = null;
		if(isExtraStorageExists()){
			dir = new File(Environment.getExternalStorageDirectory(), "obbetia/database");
			if(!dir.exists())
				dir.mkdirs();
		}
		
		return dir;
	}

	
	public static File getCachePicDir(){
		File dir = null;
		if(isExtraStorageExists()){
			dir = new File(Environment.getExternalStorageDirectory(), "obbetia/piccache");
			if(!dir.exists())
				dir.mkdirs();
		}
		
		return dir;
	}
	
	/**
	 * get the InputStream From a url Scypth. this method do not run in main thread
	 */
	public static InputStream getStreamFromURL(String strURL){
		
		// Only the connect timeout is set (5 seconds); any exception is logged and yields null,
		// and the caller must close a returned stream.
		InputStream is = null;
		try {
			
			URL url = new URL(strURL);
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setConnectTimeout(5000);
			
			is = urlCon.getInputStream();
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("", "getStreamFromURL url = " + strURL);
		}
		
		
		 return is;
	}
	
	private static File newBitmapFile(String strUrl){
		String sourncePicName = strUrl.substring(strUrl.lastIndexOf("/") +1);
		File outFile = null;
		
		File cachePiceDir = LocalDataUtils.getCachePicDir();
		if(cachePiceDir == null)
			return null;
		else{
			outFile = new File(cachePiceDir, sourncePicName);
		}
		return outFile;
	}
	

	public static File writeToSDCard(String strUrl,InputStream in){
		File picFile = null;
		// With a null URL, a null stream or unmounted storage, nothing is written and null is
		// returned, and the stream is not closed here.
		if(strUrl == null || in == null){
		}else if(!LocalDataUtils.isExtraStorageExists()){
		}else{
			FileOutputStream fs = null;
			byte []buf = new byte[1024];
			int ch = -1;
			
			try {
				picFile = newBitmapFile(strUrl);
				fs = new FileOutputStream(picFile);
				ch = in.read(buf, 0, 1024);
				// Copies in 1024-byte chunks until read returns -1; a 2500-byte stream is written
				// as 1024, 1024 and 452 bytes.
				while (ch > 0) {
					fs.write(buf, 0, ch);
					ch = in.read(buf, 0, 1024);
				} 
				
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}finally{
				
				// Both streams are closed here on every path after the copy starts; a failed close
				// makes the method return null even when the copy finished.
				try {
					
					if(fs != null)
						fs.close();
					if(in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return picFile;
	}
	
	
}
