/*
 * Builds analytics records as positional string arrays and hands each one to a LogPackImpl buffer
 * made once per business kind. initDeviceInfo fills the static device and app fields. Every record
 * carries deviceImei, so initDeviceInfo has to run before any submit method, or those slots hold
 * null. Each submit method stamps the current epoch time in milliseconds as a decimal string.
 * Several also read the connected device's MAC from MonitorCache and the dongle id from
 * HomeActivity at the moment of the call.
 */
package com.obbetia.skyclientcenter.base.log;

import android.content.Context;
import android.os.Build;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.skyclientcenter.base.utils.OsUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.home.HomeActivity;

public class LogSubmitUtil
{
	/**
	 * Device and app details cached by initDeviceInfo and copied into records; each stays null
	 * until that method runs.
	 */
	private static String androidId;
	private static String osVersion;
	public static String deviceImei;
	private static String screenSize;
	private static String macAddress;
	private static String deviceModel;
	private static String osName;
	private static String packageName;
	private static String appVersionName;
	private static String appChannel;

	/**
	 * One buffer per business kind, built when the class loads and named by the matching
	 * BusinessEnum value's toString.
	 */
	private static LogPackImpl hitLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPHit.toString());
	private static LogPackImpl onlineSearchLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPOnlineSearch.toString());
	private static LogPackImpl searchResultLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPSearchResult.toString());
	private static LogPackImpl buttonOnLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPButtonOn.toString());
	private static LogPackImpl iptvLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPIPTV.toString());
	private static LogPackImpl rsPushLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPRsPush.toString());
	private static LogPackImpl unConnectLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPUnConnect.toString());
	private static LogPackImpl devConnectLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPDevConnect.toString());
	private static LogPackImpl collectionLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPCollection.toString());
	private static LogPackImpl tvBindLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPTVBind.toString());
	private static LogPackImpl appStartLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPAppStart.toString());
	private static LogPackImpl recomPageHitLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPRecomPageHit.toString());
	private static LogPackImpl resPageHitLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPResPageHit.toString());
	private static LogPackImpl categoryPageHitLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPCategoryPageHit.toString());
	private static LogPackImpl videoFilterHitLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPVideoFilterHit.toString());
	private static LogPackImpl videoSearchHitLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPVideoSearchHit.toString());
	private static LogPackImpl appUpdateLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPAppUpdate.toString());
	private static LogPackImpl appPageHitLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPAppPageHit.toString());
	private static LogPackImpl appSearchLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPAppSearch.toString());
	private static LogPackImpl appInstallLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPAppInstall.toString());
	private static LogPackImpl deviceAppStatLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPDeviceAppStat.toString());
	private static LogPackImpl resPushLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPResPush.toString());
	private static LogPackImpl browserPageOpenLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPBrowserPageOpen.toString());
	private static LogPackImpl remoteLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPRemote.toString());
	private static LogPackImpl collectionAltLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPCollection.toString());
	private static LogPackImpl tvBindAltLogPack = new LogPackImpl(LogPackConstants.BusinessEnum.DPTVBind.toString());
	

	/**
	 * Reads each cached field through OsUtil, UtilClass, Build and the context; calling it again
	 * overwrites them all, while osName is always the fixed text "Android".
	 */
	public static void initDeviceInfo(Context context)
	{
		androidId = OsUtil.getAndroidId(context);
		osVersion = OsUtil.getOsVersion(); 
		deviceImei = OsUtil.getImei(context);
		screenSize = OsUtil.getScreenSize(context);
		macAddress = OsUtil.getMacAddress(context);
		deviceModel = Build.MODEL;
		osName = "Android";
		packageName = context.getPackageName();
		appVersionName = UtilClass.getVersionName(context);
		appChannel = UtilClass.getChannel(context);
	}
	
	/**
	 * Record: IMEI, device MAC, hit type, content, play order, time, dongle id; hitType 3 and
	 * playOrder 0 go in as "3" and "0".
	 */
	public static void submitHit(int hitType, String hitContent, int playOrder)
	{
		String hitTime = String.valueOf(System.currentTimeMillis());
		// MAC and dongle id are read per call, so the record reflects the device connected now,
		// not the one at initDeviceInfo.
		String[] logs = new String[] { deviceImei, MonitorCache.getString("KEY_DEVICE_MAC"), String.valueOf(hitType), hitContent, String.valueOf(playOrder), hitTime, HomeActivity.dongleId };
		hitLogPack.addLogs(logs);
	}
	
	/**
	 * Record: IMEI, MAC, search text, search type, followingHit, time; unlike the hit record it
	 * has no dongle id.
	 */
	public static void submitOnlineSearch(String searchContent, int searchType, String followingHit)
	{
		String searchTime = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { deviceImei, MonitorCache.getString("KEY_DEVICE_MAC"), searchContent, String.valueOf(searchType), followingHit, searchTime };
		onlineSearchLogPack.addLogs(logs);
	}
	
	/**
	 * Record: IMEI, MAC, front page name and type, time, dongle id.
	 */
	public static void submitIptv(String frontpageName, int frontpageType)
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { deviceImei, MonitorCache.getString("KEY_DEVICE_MAC"), frontpageName, String.valueOf(frontpageType), time, HomeActivity.dongleId };
		iptvLogPack.addLogs(logs);
	}
	
	/**
	 * runTime goes in as passed, while enter and leave times and the operation count become
	 * decimal strings; the submit time follows them as a separate field.
	 */
	public static void submitUnConnect( String runTime, long enterTime, long leaveTime, int operateCount )
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { deviceImei, MonitorCache.getString("KEY_DEVICE_MAC"), runTime, String.valueOf(enterTime), String.valueOf(leaveTime), String.valueOf(operateCount), time, HomeActivity.dongleId };
		unConnectLogPack.addLogs(logs);
	}
	
	/**
	 * Only four fields: IMEI, connection type, time and dongle id, with no MAC.
	 */
	public static void submitDevConnect( String type )
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { deviceImei, type, time, HomeActivity.dongleId };
		devConnectLogPack.addLogs(logs);
	}
	
	/**
	 * Record: IMEI, source page, model id, resource id, name and type, time; no MAC or dongle id.
	 */
	public static void submitCollection( int fromPage, String modelId, String resId, String resName, int resType )
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { deviceImei, String.valueOf(fromPage), modelId, resId, resName, String.valueOf(resType), time};
		collectionLogPack.addLogs(logs);
	}
	
	/**
	 * The only record holding the screen size and MAC address from initDeviceInfo, alongside
	 * Android id, OS version, IMEI, model and OS name.
	 */
	public static void submitAppStart()
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, deviceModel, screenSize, macAddress, osName, time};
		appStartLogPack.addLogs(logs);
	}
	
	/**
	 * Records from here on start with Android id, OS version and IMEI; this one adds content id
	 * and name.
	 */
	public static void submitResPageHit(String cntId, String cntName)
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, cntId, cntName, time};
		resPageHitLogPack.addLogs(logs);
	}
	
	/**
	 * Record: the device fields, then the recommended item's category, id, name and address.
	 */
	public static void submitRecomPageHit(String categoryName, String resId, String resName, String resURL)
	{
		String time = String.valueOf(System.currentTimeMillis());
		// Arguments are stored as given, so a null argument leaves a null slot at its position.
		String[] logs = new String[] { androidId, osVersion, deviceImei, categoryName, resId, resName, resURL, time};
		recomPageHitLogPack.addLogs(logs);
	}
	
	/**
	 * Record: the three device fields, top and second label id and name, resource id, time.
	 */
	public static void submitCategoryPageHit(String topLabelId, String topLabelName, String secondLabelId, String secondLabelName, String resId)
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, topLabelId, topLabelName, secondLabelId, secondLabelName, resId, time};
		categoryPageHitLogPack.addLogs(logs);
	}
	
	/**
	 * Puts the model after the IMEI, then the filter choices in type, label, area, paytype order.
	 */
	public static void submitVideoFilterHit(String type, String label, String area, String paytype)
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, deviceModel, type, label, area, paytype, time};
		videoFilterHitLogPack.addLogs(logs);
	}
	
	/**
	 * Same leading four fields as the filter record, then search id and label.
	 */
	public static void submitVideoSearchHit(String searchId, String searchLabel)
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, deviceModel, searchId, searchLabel, time};
		videoSearchHitLogPack.addLogs(logs);
	}
	
	/**
	 * Takes no arguments because package name, version name and channel all come from
	 * initDeviceInfo.
	 */
	public static void submitAppUpdate()
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, packageName, appVersionName, appChannel, time};
		appUpdateLogPack.addLogs(logs);
	}
	
	/**
	 * Record: the three device fields, app tag, name, version and type, time.
	 */
	public static void submitAppPageHit(String appTag, String appName, String appVersion, String appType)
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, appTag, appName, appVersion, appType, time};
		appPageHitLogPack.addLogs(logs);
	}
	
	/**
	 * Record: the three device fields, the search type, time.
	 */
	public static void submitAppSearch(String type)
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, type, time};
		appSearchLogPack.addLogs(logs);
	}
	
	/**
	 * Record: device fields, type, package, type2, the current device's class, the cached MAC as
	 * destination, time.
	 */
	public static void submitAppInstall(String type, String packageName, String type2)
	{
		Device device = SKYDeviceController.sharedDevicesController().getCurrentDevice();
		
		// With no current device the type is empty, which toDeviceType turns into "TV".
		String deviceType = device != null ? device.getType() : "";		
		// The cast requires the cached value to be a String or null.
		String destinationId = (String)MonitorCache.getINSTANCE().get("KEY_DEVICE_MAC");
		
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, type, packageName, type2, toDeviceType(deviceType), destinationId, time};
		appInstallLogPack.addLogs(logs);
	}
	
	/**
	 * Exact, case-sensitive match: "skydgtv" gives "A", "skycast" gives "DONGLE", anything else,
	 * the empty string included, gives "TV"; the argument must not be null since equals is called
	 * on it.
	 */
	public static String toDeviceType(String deviceType)
	{
		if(deviceType.equals("skydgtv"))
		{
			return "A";
		}
		else if(deviceType.equals("skycast"))
		{
			return "DONGLE";
		}
		else
		{
			return "TV";
		}
	}
	
	/**
	 * Same device lookup as submitAppInstall; record is device fields, device class, destination
	 * MAC, pkgStr, time.
	 */
	public static void submitDeviceAppStat(String pkgStr)
	{
		Device device = SKYDeviceController.sharedDevicesController().getCurrentDevice();
		
		String deviceType = device != null ? device.getType() : "";		
		String destinationId = (String)MonitorCache.getINSTANCE().get("KEY_DEVICE_MAC");
		
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, toDeviceType(deviceType), destinationId, pkgStr, time};
		deviceAppStatLogPack.addLogs(logs);
	}
	
	/**
	 * Here the device type comes from the caller; the cached MAC is logged as deviceId ahead of
	 * the caller's destinationId.
	 */
	public static void submitResPush(String deviceType, String destinationId, String resId, String resType, String resName, String resURL)
	{
		String deviceId = (String)MonitorCache.getINSTANCE().get("KEY_DEVICE_MAC");
		
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, toDeviceType(deviceType), deviceId, destinationId, resId, resType, resName, resURL, time};
		resPushLogPack.addLogs(logs);
	}
	
	/**
	 * Record: the three device fields, target, return URL and text, time.
	 */
	public static void submitBrowserPageOpen(String target, String returnURL, String returnText)
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, target, returnURL, returnText, time};
		browserPageOpenLogPack.addLogs(logs);
	}
	
	/**
	 * The smallest record: the three device fields and the time.
	 */
	public static void submitRemote()
	{
		String time = String.valueOf(System.currentTimeMillis());
		String[] logs = new String[] { androidId, osVersion, deviceImei, time};
		remoteLogPack.addLogs(logs);
	}
	
	
}
