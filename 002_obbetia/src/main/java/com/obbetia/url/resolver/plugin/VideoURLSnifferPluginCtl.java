/*
 * Resolves a page URL into three video URLs through the native parser, and before each parse
 * checks a stored library version to decide whether to install the native library from a plugin
 * jar. getVideoURLResult runs updatePlugin first, then creates videoparse, so on a first call the
 * library file is installed before the parser class loads it. IS_TV, shared with videoparse,
 * selects both the install route and the load path.
 */
package com.obbetia.url.resolver.plugin;

import android.util.Log;

import com.obbetia.config.SkyGeneralConfig;
import com.obbetia.plugin.parser.jni.videoinfo;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.utils.SkySystemUtil;
import com.obbetia.utils.SkyZip;
import com.obbetia.webservice.sniffer.plugin.VideoURLResult;
import com.obbetia.webservice.sniffer.plugin.VideoURLSnifferPluginControl;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class VideoURLSnifferPluginCtl implements VideoURLSnifferPluginControl.IVideoURLSnifferPlugin {

	private final static String snifferName = "UrlSnifferPlugin";
	/**
	 * Returned by getVersion and written to the version record once an install succeeds.
	 */
	private final static int soVersion = 1;
	/**
	 * Read from config once when the class initialises; this is the jar unpacked on the TV route.
	 */
	private static final String pluginPath = SkyGeneralConfig.getConfig("PLUGIN_DIR")+"/VideoUrlSnifferPlugin.jar";
	public static final String PHONE_PATH = "/data/data/com.obbetia.skyclientcenter/app_plugin/";
	private static final String soPath = "/skydir/lib/libvideoparse.so";
	private static final String soName = "libvideoparse.so";
	/**
	 * Not final. It picks the library path and the update route, and videoparse reads it until the
	 * library loads, so set it before the first parse.
	 */
	public static boolean IS_TV = true;  
	
	
	@Override
	public String getName() {
		return snifferName;
	}

	@Override
	public String getProducer() {
		return null;
	}

	@Override
	public String getCompatible() {
		return null;
	}

	@Override
	public boolean isCompatible(String TVmodel) {
		return false;
	}

	@Override
	public int getVersion() {
		return soVersion;
	}

	@Override
	public String getCategorie() {
		return null;
	}

	@Override
	public VideoURLResult getVideoURLResult(String URLPage) {
		
		updatePlugin();  //按版本号更新解析so
		
		VideoURLResult result=new VideoURLResult();
		videoparse videopar=new videoparse();
		videoinfo vinfo=videopar.getParse(URLPage);
		result.setURLLD(vinfo.NomalUrl);
		result.setURLSD(vinfo.HighUrl);
		result.setURLHD(vinfo.SupreUrl);
		return result;
	}
	
	
	/**
	 * For example, a record of 0 triggers an install, and once 1 is written later calls skip it; a
	 * failed install leaves the record unchanged, so the next parse tries again.
	 */
	private void updatePlugin()
	{
		//txt中记录的so版本低于当前插件版本时更新
		if(1>SoVersionTxt.getInstance().getVersion())
		{
			if(IS_TV) { updateTVPlugin();} else {updatePhonePlugin();}
		}
	}
	
	private void updateTVPlugin(){
		Log.d("ZC",">ZC<  TV updatePlugin  so");
		Log.d("ZC",">ZC<  create soCache start");
		// The name is appended to DB_DIR without a separator, the same way soFile is built below,
		// so both paths must keep matching.
		File soCache=new File(SkyGeneralConfig.getConfig("DB_DIR")+"soCache");
		if(soCache.exists() == false){
			soCache.mkdirs();
		}
		SkySystemUtil.execCmd(SkySystemUtil.LINUX_CMD.LINUX_CMD_CHMOD, "-R 755 "+soCache.getAbsolutePath());
		Log.d("ZC",">ZC<  create soCache end");
		try {
			Log.d("ZC",">ZC<  upZip  plugin  start");
			SkyZip.upZipFile( 
					new File(pluginPath),
					soCache.getAbsolutePath()
					);
			Log.d("ZC",">ZC<   upZip  plugin  end");
			File soFile=new File(SkyGeneralConfig.getConfig("DB_DIR")+"soCache/"+soName);
			Log.d("ZC",">ZC<   get  soFile ");
			// The version is written only when the library reached /skydir/lib, so a jar without it
			// or a failed move makes the next call try again.
			if (soFile.exists()) {
				Log.d("ZC",">ZC<   del  old  soFile  start");
				File oldFile=new File(soPath);
				if(oldFile.exists()){
					oldFile.delete();
				}
				Log.d("ZC",">ZC<   MV  new  soFile  to  lib  start ");
				SkySystemUtil.execCmd(SkySystemUtil.LINUX_CMD.LINUX_CMD_MV, soFile.getAbsolutePath()+" "+"/skydir"+"/lib/");
				Log.d("ZC",">ZC<   MV  new  soFile  to  lib  end ");
				if (new File(soPath).exists()) {
					SoVersionTxt.getInstance().writeFileData(soVersion);
					Log.d("ZC",">ZC<   write  new  soVersion  in  txt");
				}
					//删除临时文件夹
				SkySystemUtil.execCmd(SkySystemUtil.LINUX_CMD.LINUX_CMD_RM, "-R "+soCache.getAbsolutePath());
				Log.d("ZC",">ZC<   delete  soCache  file  dirs ");
			}
		} catch (ZipException e) {
			Log.d("ZC",">ZC<   un zip file exception: "+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("ZC",">ZC<   un zip file exception: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	private void updatePhonePlugin(){
		try {
				Log.d("ZC",">ZC<  Phone updatePlugin  so");
				Log.d("ZC",">ZC<  upZip  plugin  start");
				// The phone route unpacks a different jar straight into PHONE_PATH, the directory
				// videoparse loads from, so no move is needed.
				String newPluginPath = PHONE_PATH + "RealVideoUrlSnifferPlugin.jar";
				SkyZip.upZipFile( 
						new File(newPluginPath),
						PHONE_PATH
						);
				Log.d("ZC",">ZC<   upZip  plugin  end");
				File soFile=new File(PHONE_PATH + soName);
				if (soFile.exists()) {
					SoVersionTxt.getInstance().writeFileData(soVersion);
				}
				Log.d("ZC",">ZC<   get  soFile =" + soFile.exists());
			} catch (ZipException e) {
				Log.d("ZC",">ZC<   un zip file exception: "+e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("ZC",">ZC<   un zip file exception: "+e.getMessage());
				e.printStackTrace();
			}
	}
}
