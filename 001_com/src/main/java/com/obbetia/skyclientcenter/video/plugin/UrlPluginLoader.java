/*
 * Loads a dex or jar from the given path, creates an instance of a fixed loader class, and calls
 * its getUrl(String) by reflection. The JSON string it returns is turned into a VideoURLResult
 * with fastjson.
 */
package com.obbetia.skyclientcenter.video.plugin;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

public class UrlPluginLoader {

	public Object instance = null;
	public Method getUrl = null;

	public final static String TAG = "milo";
	
	private static UrlPluginLoader mUrlPluginLoader = null;
	public static UrlPluginLoader getInstance(){
		if(mUrlPluginLoader == null){
			mUrlPluginLoader = new UrlPluginLoader();
		}
		return mUrlPluginLoader;
	}
	
	public VideoURLResult parseUrl(Context ctx,String dexpath, String dexoutputpath , String url) {

		// Load the plugin class only once
		if (getUrl == null || instance == null) {
			try {
				ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();

				DexClassLoader dexClassLoader= new DexClassLoader(dexpath,dexoutputpath, null, localClassLoader);
				Class<?>  localClass= dexClassLoader.loadClass("com.obbetia.movie.url.sniffer.loader.UrlLoader");
				instance = localClass.newInstance();
				getUrl = localClass.getMethod("getUrl", String.class);

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		VideoURLResult ret = null;
		
		try {
			getUrl.setAccessible(true);
			Log.i(TAG,"url : "+url);
			String resultJson = (String) getUrl.invoke(instance, url);
			
			ret = JSON.parseObject(resultJson,VideoURLResult.class);
			Log.i(TAG, "jar插件Url解析 : "+resultJson);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return ret;
	}
	

	
}
