/*
 * Wraps the resolver class inside the plugin file found by PluginUtils. createPlugin loads that
 * class with a DexClassLoader whose parent is the app's class loader, then keeps an instance and
 * its getVideoURLResult(String) method. getVideoURLResult calls that method and parses the JSON
 * string it returns into a VideoURLResult. getInstance builds or rebuilds the shared controller.
 */
package com.obbetia.skyclientcenter.video.plugin;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 
 * 视频播放地址解析插件调用封装类
 *
 */
public class UrlSnifferPluginControl {
	
	private static final String TAG = "ravi << VideoURLSnifferPluginControl";
	
	private static final String PLUGIN_NAME = "VideoUrlSnifferPlugin";
	private static final String PLUGIN_CLASS = "com.obbetia.url.resolver.plugin.VideoURLSnifferPluginCtl";
	private Object mPlugin = null;
	private Method getUrl = null;
	
	private static UrlSnifferPluginControl mController  = null;
	
	/**
	 * Returns true when no plugin file exists, which leaves getUrl null; returns false only when
	 * loading throws.
	 */
	private boolean createPlugin(Context context){
		boolean ret = true;
		
		try {
			boolean isExists = PluginUtils.hasPlugin(context);
			if(isExists){
				String pluginFileName = PluginUtils.getPluginFile(context).getAbsolutePath();
				String cacheDir = PluginUtils.getPluginDir(context).getAbsolutePath();
				ClassLoader parent = context.getClassLoader();
				DexClassLoader dexClassLoader = new DexClassLoader(pluginFileName, cacheDir, null, parent);
				
				File dexFile = new File(PluginUtils.getPluginDir(context), "RealVideoUrlSnifferPlugin.dex");

				Class<?> cls = dexClassLoader.loadClass(PLUGIN_CLASS);
				mPlugin = cls.newInstance();
				getUrl = cls.getMethod("getVideoURLResult", String.class);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	public static UrlSnifferPluginControl getInstance(Context context) {
		// A controller whose method was never found is rebuilt on every call, so a plugin file
		// that appears later is picked up; a load that throws makes this return null.
		if(mController == null || mController.getUrl == null){
			mController = new UrlSnifferPluginControl();
			if(!mController.createPlugin(context)){
				mController = null;
			}
		}
		
		return mController;
	}
	
	public VideoURLResult getVideoURLResult(String url) {
		VideoURLResult ret = null;
		
		try {
			getUrl.setAccessible(true);
			Log.i("milo","url : "+url);
			String parseUrl = (String) getUrl.invoke(mPlugin, url);
			
			ret = JSON.parseObject(parseUrl,VideoURLResult.class);
			Log.i("milo", "jar插件Url解析 : " + parseUrl);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
