/*
 * Sends app-store commands (start, install, uninstall, download control, and status and list
 * queries) over the device channel under one fixed session, and routes the replies back to
 * caller-supplied callbacks. Each request that expects one answer stores its callback in a map
 * keyed by the id of the outgoing message. onNotifyByDeChannel and onResponseByDeChannel rebuild
 * an AppMessage from the incoming data and look the callback up by its id, removing it before
 * calling it so each answer fires once. Broadcast events, such as download progress and install or
 * uninstall steps, go instead to every listener in the two registered queues. The version query
 * keeps a single callback and the last request id, so only the newest version request gets an
 * answer.
 */
package com.obbetia.deservice.api;

import android.content.Context;

import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.data.AppBean;
import com.obbetia.deservice.api.data.AppBean.DownloadAppResult;
import com.obbetia.deservice.api.data.AppBean.GetAppStatus;
import com.obbetia.deservice.api.data.AppBean.GetInstalled;
import com.obbetia.deservice.api.data.AppBean.GetVerson;
import com.obbetia.deservice.api.data.AppBean.MobileApkInfo;
import com.obbetia.deservice.api.data.AppBean.OnInstalled;
import com.obbetia.deservice.api.data.AppBean.OnInstallstart;
import com.obbetia.deservice.api.data.AppBean.OnProcessInfo;
import com.obbetia.deservice.api.data.AppBean.OnUnInstallStart;
import com.obbetia.deservice.api.data.AppBean.OnUnInstalled;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.deservice.api.data.AppMessage.Objects.AppInfo;
import com.obbetia.deservice.api.data.AppMessage.Result.GetAppStatusResult;
import com.obbetia.deservice.api.data.AppMessage.Result.TvInfoResult;
import com.obbetia.deservice.api.data.AppParams;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import static com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceChannelEnum.*;

/**
 * 包名相关
 */
@SuppressWarnings("unused")
public class SKYAppManager extends SKYDEChannelManager implements SKYDEChannelManager.SKYDEChannelListener {

	/**
	 * Session name passed with every request this class sends. The handlers below never read the
	 * session or channel id they receive; they match replies by command name and message id.
	 */
	private static final String APP_SESSION = "tianci_appstore";
	public Context context;
	/**
	 * Stays set after a reply has been delivered. Only a non-null argument to getVersion replaces
	 * it.
	 */
	private GetVersionCallback getVersionCallback;
	/**
	 * Only one version request is tracked. Each getVersion call overwrites this id, so a reply
	 * that carries an earlier request's id is dropped.
	 */
	private String nVerRequestId = "";
	/**
	 * Pending one-shot requests keyed by the outgoing message id, like the maps that follow.
	 * ConcurrentHashMap rejects null values, so passing a null callback to a request method that
	 * stores it throws NullPointerException before anything is sent.
	 */
	private ConcurrentHashMap<String, GetInstalledAppsCallback> getInstalledAppsCallbacks= new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, GetNotInstalledAppsCallback> getNotInstalledAppsCallbacks= new ConcurrentHashMap<>();
	/**
	 * Download listeners stay registered until they are removed. The queue keeps duplicates, so a
	 * listener added twice is called twice per event. Iteration is weakly consistent, so adding or
	 * removing a listener during dispatch does not throw.
	 */
	private ConcurrentLinkedQueue<DownloadSkyAppCallback> downloadSkyAppCallbacks=new ConcurrentLinkedQueue<>();
	private ConcurrentHashMap<String, GetAppStatusCallback> getAppStatusCallbacks= new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, GetApkInfoCallback> getApkInfoCallbacks= new ConcurrentHashMap<>();
	/**
	 * Install, uninstall and START_APP listeners. They get every such event, with no filtering by
	 * which app this instance asked about.
	 */
	private ConcurrentLinkedQueue<SkyAppManagerCallback> skyAppManagerCallbacks=new ConcurrentLinkedQueue<>();
	private ConcurrentHashMap<String,GetTvChannelVersionCallback> getTvChannelVersionCallbacks=new ConcurrentHashMap<>();

	/**
	 * Hands this object to setDechannelListener as its SKYDEChannelListener, the interface whose
	 * two methods are overridden below. The context is stored but not read anywhere in this class.
	 */
	public SKYAppManager(Context context) {
		setDechannelListener(this);
		this.context= context;
	}

	/**
	 * Same listener registration, but context is left null.
	 */
	public SKYAppManager() {
		setDechannelListener(this);
	}

	/**
	 * 启动App
	 *
	 * @param pkgname The pkgname to start
	 */
	public void startApp(String pkgname, String mainActivity) {
		// No callback is stored for this request. onResponseByDeChannel instead passes the
		// START_APP command name and the raw result string to every SkyAppManagerCallback through
		// onDataResult.
		AppParams.StartApp startApp= new AppParams.StartApp();
		startApp.pkgname = pkgname;
		startApp.mainActivity = mainActivity;
		AppParams<AppParams.StartApp> params=new AppParams<>();
		params.params=startApp;
		readSyncChannelData(APP_SESSION, SKY_COMMAND_APPSTORE_MOBILE_START_APP.toString(), params.toString());
	}

	/**
	 * 更新App
	 */

	public void updateApp() {

	}

	/**
	 * 获取app版本号
	 *
	 */

	public void getVersion(GetVersionCallback getVersionCallback) {
		// A new AppParams supplies a fresh id, and that id is what the reply is later compared
		// against.
		AppParams<String> messageParams=new AppParams<>();
		nVerRequestId=messageParams.id;
		String message=messageParams.toString();
		String command=SRTDEServicesCmdDef.SkyDEServiceChannelEnum.SKY_COMMAND_APPSTORE_MOBILE_GET_VERSION.toString();
		// A null argument keeps whichever callback an earlier call registered, so the reply still
		// goes to that callback.
		if (getVersionCallback !=null){
			this.getVersionCallback=getVersionCallback;
		}
		readSyncChannelData(APP_SESSION, command, message);
	}



	/**
	 * 获取电视已装apk列表
	 */
	public void getInstalledApps(GetInstalledAppsCallback getInstalledAppsCallback) {
		// Stored under the id of the message that is sent. Unlike the other query callbacks, this
		// one can be called several times, once per page, until the paging rule in the handlers
		// removes it.
		AppMessage message=new AppMessage();
		getInstalledAppsCallbacks.put(message.id,getInstalledAppsCallback);
		String data=message.toString();
		readSyncChannelData(APP_SESSION, SKY_COMMAND_APPSTORE_MOBILE_GET_INSTALLED_APPS.toString(), data);
	}



	/**
	 * 获取云盘上没有安装的应用
	 */
	public void getNotInstalledApps(GetNotInstalledAppsCallback getNotInstalledAppsCallback) {
		// The reply comes back under the GET_DOWNLOADED_SKYAPPS command. The callback is removed
		// when its first matching answer arrives.
		AppMessage message=new AppMessage();
		getNotInstalledAppsCallbacks.put(message.id,getNotInstalledAppsCallback);
		String data=message.toString();
		readSyncChannelData(APP_SESSION, SKY_COMMAND_APPSTORE_MOBILE_GET_DOWNLOADED_SKYAPPS.toString(), data);
	}

	/**
	 * Sends the same command as getNotInstalledApps but stores no callback. Its reply id matches
	 * nothing in getNotInstalledAppsCallbacks, so no caller is notified.
	 */
	public void getDownLoadedApps() {
		AppParams<String> messageParams=new AppParams<>();
		String message=messageParams.toString();
		readSyncChannelData(APP_SESSION, SKY_COMMAND_APPSTORE_MOBILE_GET_DOWNLOADED_SKYAPPS.toString(), message);
	}
	/**
	 *
	 * 添加下载的回调
	 */
	public void addDownloadSkyAppListener(DownloadSkyAppCallback downloadSkyAppCallback) {
		downloadSkyAppCallbacks.add(downloadSkyAppCallback);
	}
	/**
	 *
	 * 删除下载的回调
	 */
	public void removeDownloadSkyAppListener(DownloadSkyAppCallback downloadSkyAppCallback){
		downloadSkyAppCallbacks.remove(downloadSkyAppCallback);
	}
	/**
	 * 启动应用下载
	 * @param appid        应用id
	 * @param extra 应用获取渠道
	 */
	public void downloadSkyApp(String appid, String extra) {
		// Wraps the parameters in AppParams before sending. The pause, start and cancel methods
		// below build their envelope with toAppMessage instead. Neither handler has a case for
		// this command, so progress is seen only through the DOWNLOAD_ON* events sent to download
		// listeners.
		AppMessage.Params.DownloadSkyAppParams params=new AppMessage.Params.DownloadSkyAppParams();
		params.appid = appid;
		params.extra = extra;
		AppParams<AppMessage.Params.DownloadSkyAppParams> appParams=new AppParams<>();
		appParams.params=params;
		readSyncChannelData(APP_SESSION, SKY_COMMAND_APPSTORE_MOBILE_DOWNLOAD_SKYAPP.toString(), appParams.toString());
	}

	/**
	 * 暂停下载
	 *
	 */
	public void pauseDownloadSkyApp(String appid,String extra) {
		AppMessage.Params.DownloadSkyAppParams appParams=new AppMessage.Params.DownloadSkyAppParams();
		appParams.appid=appid;
		appParams.extra=extra;
		// toAppMessage supplies the envelope. No callback is stored, and neither handler has a
		// case for PAUSEDOWNLOAD, so no reply to this command is routed back.
		String message=appParams.toAppMessage().toString();
		readSyncChannelData(APP_SESSION,SKY_COMMAND_APPSTORE_MOBILE_PAUSEDOWNLOAD_SKYAPP.toString(), message);
	}
	/**
	 * 开始下载
	 *
	 */
	public void startDownloadSkyApp(String appid,String extra) {
		AppMessage.Params.DownloadSkyAppParams appParams=new AppMessage.Params.DownloadSkyAppParams();
		appParams.appid=appid;
		appParams.extra=extra;
		// Same pattern as pause: no callback is stored, and STARTDOWNLOAD replies fall to the
		// default case in both handlers.
		String message=appParams.toAppMessage().toString();
		readSyncChannelData(APP_SESSION,SKY_COMMAND_APPSTORE_MOBILE_STARTDOWNLOAD_SKYAPP.toString(), message);
	}
	/**
	 * 取消下载
	 *
	 */
	public void cancelDownloadSkyApp(String appid,String extra) {
		AppMessage.Params.DownloadSkyAppParams appParams=new AppMessage.Params.DownloadSkyAppParams();
		appParams.appid=appid;
		appParams.extra=extra;
		// Same pattern again: CANCELDOWNLOAD replies are not routed to any caller.
		String message=appParams.toAppMessage().toString();
		readSyncChannelData(APP_SESSION,SKY_COMMAND_APPSTORE_MOBILE_CANCELDOWNLOAD_SKYAPP.toString(), message);
	}

	/**
	 * 获取下载应用状态
	 * @param pkgName        应用包名
	 * @param getAppStatusCallback 回调
	 */
	public void getAppStatus(String pkgName, GetAppStatusCallback getAppStatusCallback) {
		// Wraps one package in a one-element list and reuses the list query. The callback is still
		// called once for each entry in the reply.
		List<String> package_names=new ArrayList<>();
		package_names.add(pkgName);
		getAppListStatus(package_names,getAppStatusCallback);
	}
	/**
	 * 获取下载应用状态
	 * @param getAppStatusCallback 回调
	 */
	public void getAppListStatus(List<String> package_names, GetAppStatusCallback getAppStatusCallback) {
		// Builds one GetAppStatus per name, in input order. An empty list still sends a request
		// and stores the callback.
		List<GetAppStatus> getAppStatusArrayList=new ArrayList<>();
		for (String pkgName : package_names) {
			GetAppStatus getAppStatus=new GetAppStatus();
			getAppStatus.pkgName=pkgName;
			getAppStatusArrayList.add(getAppStatus);
		}
		AppParams<List<GetAppStatus>> params=new AppParams<>();
		params.params=getAppStatusArrayList;
		// Keyed by the AppParams id. When the reply parses into three statuses, the callback gets
		// three onAppStatusGot calls, one per entry.
		getAppStatusCallbacks.put(params.id,getAppStatusCallback);
		String data=params.toString();
		readSyncChannelData(APP_SESSION, SKY_COMMAND_APPSTORE_MOBILE_GET_APPSTATUS.toString(), data);
	}

	/**
	 * 获取手机端apk信息
	 * @param appid        应用id
	 * @param extra 应用获取渠道
	 */
	public void getApkInfo(String appid, String extra, GetApkInfoCallback getApkInfoCallback) {
		AppMessage.Params.GetApkInfoParams getApkInfoParams=new AppMessage.Params.GetApkInfoParams();
		getApkInfoParams.appid = appid;
		getApkInfoParams.extra = extra;
		AppParams<AppMessage.Params.GetApkInfoParams> appParams=new AppParams<>();
		appParams.params=getApkInfoParams;
		// One-shot: the handler removes the entry and then passes the parsed MobileApkInfo,
		// without a null check.
		getApkInfoCallbacks.put(appParams.id,getApkInfoCallback);
		readSyncChannelData(APP_SESSION, SKY_COMMAND_APPSTORE_MOBILE_GET_APKINFO.toString(), appParams.toString());
	}

	/**
	 * 注册SkyAppManagerCalllback回调
	 * @param skyAppManagerCallback skyAppManagerCallback
	 */
	public void addSkyAppManagerListener(SkyAppManagerCallback skyAppManagerCallback) {
		skyAppManagerCallbacks.add(skyAppManagerCallback);
	}

	/**
	 * 注销SkyAppManagerCalllback回调
	 * @param skyAppManagerCallback skyAppManagerCallback
	 */
	public void removeSkyAppManagerListener(SkyAppManagerCallback skyAppManagerCallback) {
		skyAppManagerCallbacks.remove(skyAppManagerCallback);
	}
	/**
	 * 安装应用
	 * @param path apk存放路径
	 */
	public void installApp(String path) {
		// Only the path is filled in. No handler case exists for INSTALL_APP. Install progress
		// reaches listeners through the ONINSTALLSTART and ONINSTALLED events instead.
		AppMessage.Objects.ApkInfo apkInfo=new AppMessage.Objects.ApkInfo();
		apkInfo.path=path;
		AppParams<AppMessage.Objects.ApkInfo> appParams=new AppParams<>();
		appParams.params=apkInfo;
		readSyncChannelData(APP_SESSION,SKY_COMMAND_APPSTORE_MOBILE_INSTALL_APP.toString(), appParams.toString());
	}

	/**
	 * 卸载应用
	 * @param pkgName 包名
	 */
	public void uninstallApp(String pkgName) {
		// Uses the toAppMessage envelope. Uninstall progress arrives only as ONUNINSTALLSTART and
		// ONUNINSTALLED events to SkyAppManagerCallback listeners.
		AppMessage.Params.CommonAppParams params=new AppMessage.Params.CommonAppParams();
		params.pkgname=pkgName;
		String message=params.toAppMessage().toString();
		readSyncChannelData(APP_SESSION,SKY_COMMAND_APPSTORE_MOBILE_UNINSTALL_APP.toString(), message);
	}


	/**
	 * 判断支持app支持情况
	 */
	public boolean isSupportApp(){
		// Returns false for the four listed device types, whatever the version. Any other type is
		// supported only when SRTDEVersion reports a new version or tvosWithChannel is set. For
		// example, "skytv" gives false, while an unlisted type with isNewVersion() true gives
		// true. equals is called on getDeviceType()'s result up to four times, so that result must
		// not be null.
		return !(mDeviceController.getDeviceType().equals("skycast")||mDeviceController.getDeviceType().equals("linuxTV")
				||mDeviceController.getDeviceType().equals("thirdPartTV")||mDeviceController.getDeviceType().equals("skytv"))
				&&(SRTDEVersion.isNewVersion()||SRTDEVersion.tvosWithChannel);
	}

	/**
	 * 得到渠道apk的版本信息
	 */
	public void getTvChannelVersion(GetTvChannelVersionCallback getTvChannelVersionCallback){
		// The CommonAppParams is left empty. It only serves to build an envelope whose id keys the
		// callback below.
		AppMessage message=new AppMessage.Params.CommonAppParams().toAppMessage();
		String data=message.toString();
		String command=SKY_COMMAND_APPSTORE_MOBILE_GET_TV_CHANNELVERSION.toString();
		getTvChannelVersionCallbacks.put(message.id,getTvChannelVersionCallback);
		readSyncChannelData(APP_SESSION, command, data);
	}


	/**
	 * Handles messages pushed over the channel. valueOf throws for a command name that is not in
	 * the enum; the outer catch prints the exception, so such messages are ignored. Every case
	 * except GET_INSTALLED_APPS returns, ending the handling. Any exception from parsing or from a
	 * callback also ends the dispatch for that message, so later listeners are not called.
	 */
	@Override
	public void onNotifyByDeChannel(String session, String command, String data) {
		try {
			SRTDEServicesCmdDef.SkyDEServiceChannelEnum skyAppEnum=SRTDEServicesCmdDef.SkyDEServiceChannelEnum.valueOf(command);
			AppMessage appMessage=new AppMessage(data);
			switch (skyAppEnum){
				// break, not return: the installed-apps reply is handled after the switch because
				// it can arrive as several pages.
				case SKY_COMMAND_APPSTORE_MOBILE_GET_INSTALLED_APPS: break;
				case SKY_COMMAND_APPSTORE_MOBILE_GET_DOWNLOADED_SKYAPPS:
					GetNotInstalledAppsCallback getNotInstalledAppsCallback=getNotInstalledAppsCallbacks.get(appMessage.id);
					if (getNotInstalledAppsCallback!=null) {
						// Removed before the callback is called, so a second reply with the same
						// id finds nothing and is ignored.
						getNotInstalledAppsCallbacks.remove(appMessage.id);
						List<GetInstalled> data1 = AppBean.getArray(appMessage.result, GetInstalled.class);
						getNotInstalledAppsCallback.onNotInstalledAppsGot(data1);
					}
					return;
				case SKY_COMMAND_APPSTORE_MOBILE_GET_APPSTATUS:
					GetAppStatusCallback getAppStatusCallback=getAppStatusCallbacks.get(appMessage.id);
					if (getAppStatusCallback!=null) {
						// Removed before parsing. A reply whose result does not parse into a list
						// uses up the callback without calling it.
						getAppStatusCallbacks.remove(appMessage.id);
						List<GetAppStatusResult> appStatuses = AppBean.getArray(appMessage.result,GetAppStatusResult.class);
						if (appStatuses != null) {
							for (GetAppStatusResult getAppStatusResult : appStatuses) {
								getAppStatusCallback.onAppStatusGot(getAppStatusResult);
							}
						}else return;
					}
					return;
				case SKY_COMMAND_APPSTORE_MOBILE_GET_APKINFO:
					GetApkInfoCallback getApkInfoCallback=getApkInfoCallbacks.get(appMessage.id);
					if (getApkInfoCallback!=null){
						getApkInfoCallbacks.remove(appMessage.id);
						MobileApkInfo mobileApkInfo=AppBean.getObject(appMessage.result,MobileApkInfo.class);
						getApkInfoCallback.onApkInfoGot(mobileApkInfo);
					}
					return;
				// ONREADY has a case only in this notify path. onResponseByDeChannel sends it to
				// default.
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONREADY:
					DownloadAppResult downloadAppResult1=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					// Each download event is parsed once and then given to every registered
					// listener. A null parse result skips all of them.
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult1!=null) {
							downloadSkyAppCallback.onReady(downloadAppResult1);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONPREPARE:
					DownloadAppResult downloadAppResult=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult!=null) {
							downloadSkyAppCallback.onPrepare(downloadAppResult);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONSTART:
					DownloadAppResult downloadAppResult2=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult2!=null) {
							downloadSkyAppCallback.onStart(downloadAppResult2);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONSTOP:
					DownloadAppResult downloadAppResult3=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult3!=null) {
							downloadSkyAppCallback.onStop(downloadAppResult3);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONFINISH:
					DownloadAppResult downloadAppResult4=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult4!=null) {
							downloadSkyAppCallback.onFinish(downloadAppResult4);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONDELETE:
					DownloadAppResult downloadAppResult5=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult5!=null) {
							downloadSkyAppCallback.onDelete(downloadAppResult5);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONPROCESS:
					OnProcessInfo onProcessInfo=AppBean.getObject(appMessage.result, OnProcessInfo.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (onProcessInfo!=null) {
							downloadSkyAppCallback.onProcess(onProcessInfo);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONERROR:
					// Errors are not parsed: each listener gets the raw result string.
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						downloadSkyAppCallback.onError(appMessage.result);
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONINSTALLSTART:
					// toAppInfo is called on the parsed object with no null check. If parsing
					// yields null, the outer catch ends this message's dispatch before any
					// listener runs.
					OnInstallstart onInstallstart=AppBean.getObject(appMessage.result,OnInstallstart.class);
					for ( SkyAppManagerCallback skyAppManagerCallback:skyAppManagerCallbacks) {
						skyAppManagerCallback.onAppInstallStart(onInstallstart.toAppInfo());
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONINSTALLED:
					OnInstalled onInstalled=AppBean.getObject(appMessage.result,OnInstalled.class);
					for ( SkyAppManagerCallback skyAppManagerCallback:skyAppManagerCallbacks) {
						skyAppManagerCallback.onAppInstalled(onInstalled.toAppInfo(),onInstalled.success);
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONUNINSTALLSTART:
					OnUnInstallStart onUnInstallStart=AppBean.getObject(appMessage.result,OnUnInstallStart.class);
					for ( SkyAppManagerCallback skyAppManagerCallback:skyAppManagerCallbacks) {
						skyAppManagerCallback.onAppUninstallStart(onUnInstallStart.toAppInfo());
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONUNINSTALLED:
					OnUnInstalled onUnInstalled=AppBean.getObject(appMessage.result,OnUnInstalled.class);
					for ( SkyAppManagerCallback skyAppManagerCallback:skyAppManagerCallbacks) {
						skyAppManagerCallback.onAppUninstalled(onUnInstalled.toAppInfo(),onUnInstalled.success);
					}
					return;
				case SKY_COMMAND_APPSTORE_MOBILE_GET_VERSION:
					GetVerson getVerson=AppBean.getObject(appMessage.result, GetVerson.class);
					if (getVersionCallback!=null){
						// Delivered only when the reply id equals the id of the latest getVersion
						// request. versionCode is read from the parsed GetVerson.
						if (nVerRequestId.equals(appMessage.id)) {
							getVersionCallback.onVersionCode(getVerson.versionCode);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_MOBILE_GET_TV_CHANNELVERSION:
					// One-shot lookup and removal, as for the other queries. The parsed
					// TvInfoResult is passed on even if it is null.
					GetTvChannelVersionCallback getTvChannelVersionCallback=getTvChannelVersionCallbacks.get(appMessage.id);
					if (getTvChannelVersionCallback!=null){
						getTvChannelVersionCallbacks.remove(appMessage.id);
						TvInfoResult tvInfoResult=AppBean.getObject(appMessage.result,TvInfoResult.class);
						getTvChannelVersionCallback.onTvChannelVersion(tvInfoResult);
					}
					return;
				default:
					return;
			}
			// The paging fields are read from the raw data string, while the app list itself comes
			// from result.
			AppBean.PageInfo installedV2GetPageInfo = AppBean.getObject(data, AppBean.PageInfo.class);
			GetInstalledAppsCallback getInstalledAppsCallback=getInstalledAppsCallbacks.get(appMessage.id);
			if (getInstalledAppsCallback!=null){
				int page=0;
				int total=0;
				try {
					// If page or total is missing or not a number, the exception is printed and
					// total stays 0, which the next check treats as complete.
					page=Integer.parseInt(installedV2GetPageInfo.page);
					total=Integer.parseInt(installedV2GetPageInfo.total);
				}catch (Exception e){
					e.printStackTrace();
				}
				// The request counts as finished when total is 0 or page equals total/50+1. With
				// total 120, the last page is 3 (120/50+1), so the entry is removed when page 3
				// arrives and earlier pages keep it. The callback is still called for that page
				// because the local reference was taken first.
				if(total==0||(total/50+1)==page){
					getInstalledAppsCallbacks.remove(appMessage.id);
				}
				List<GetInstalled> data1 = AppBean.getArray(appMessage.result, GetInstalled.class);
				// page and total are passed on as parsed, so callers can tell the final page from
				// them.
				getInstalledAppsCallback.onInstalledAppsGot(data1,page,total);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles replies to requests, mirroring onNotifyByDeChannel with two differences in the
	 * switch. ONREADY has no case and falls to default, and START_APP is broadcast to every
	 * SkyAppManagerCallback through onDataResult. Unknown commands and any exception are printed
	 * by the outer catch.
	 */
	@Override
	public void onResponseByDeChannel(String channelId, String command, String data) {

		try {
			SRTDEServicesCmdDef.SkyDEServiceChannelEnum skyAppEnum=SRTDEServicesCmdDef.SkyDEServiceChannelEnum.valueOf(command);
			AppMessage appMessage=new AppMessage(data);
			switch (skyAppEnum){
				// As in the notify path, this leaves the switch for the paging code below.
				case SKY_COMMAND_APPSTORE_MOBILE_GET_INSTALLED_APPS: break;
				case SKY_COMMAND_APPSTORE_MOBILE_GET_DOWNLOADED_SKYAPPS:
					GetNotInstalledAppsCallback getNotInstalledAppsCallback=getNotInstalledAppsCallbacks.get(appMessage.id);
					if (getNotInstalledAppsCallback!=null) {
						getNotInstalledAppsCallbacks.remove(appMessage.id);
						List<GetInstalled> data1 = AppBean.getArray(appMessage.result, GetInstalled.class);
						getNotInstalledAppsCallback.onNotInstalledAppsGot(data1);
					}
					return;
				case SKY_COMMAND_APPSTORE_MOBILE_GET_APPSTATUS:
					GetAppStatusCallback getAppStatusCallback=getAppStatusCallbacks.get(appMessage.id);
					if (getAppStatusCallback!=null) {
						getAppStatusCallbacks.remove(appMessage.id);
						List< GetAppStatusResult> appStatuses = AppBean.getArray(appMessage.result,GetAppStatusResult.class);
						if (appStatuses != null) {
							for (GetAppStatusResult getAppStatusResult : appStatuses) {
								getAppStatusCallback.onAppStatusGot(getAppStatusResult);
							}
						}else return;
					}
					return;
				case SKY_COMMAND_APPSTORE_MOBILE_GET_APKINFO:
					GetApkInfoCallback getApkInfoCallback=getApkInfoCallbacks.get(appMessage.id);
					if (getApkInfoCallback!=null){
						getApkInfoCallbacks.remove(appMessage.id);
						MobileApkInfo mobileApkInfo=AppBean.getObject(appMessage.result,MobileApkInfo.class);
						getApkInfoCallback.onApkInfoGot(mobileApkInfo);
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONPREPARE:
					DownloadAppResult downloadAppResult=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult!=null) {
							downloadSkyAppCallback.onPrepare(downloadAppResult);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONSTART:
					DownloadAppResult downloadAppResult2=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult2!=null) {
							downloadSkyAppCallback.onStart(downloadAppResult2);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONSTOP:
					DownloadAppResult downloadAppResult3=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult3!=null) {
							downloadSkyAppCallback.onStop(downloadAppResult3);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONFINISH:
					DownloadAppResult downloadAppResult4=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult4!=null) {
							downloadSkyAppCallback.onFinish(downloadAppResult4);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONDELETE:
					DownloadAppResult downloadAppResult5=AppBean.getObject(appMessage.result,DownloadAppResult.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (downloadAppResult5!=null) {
							downloadSkyAppCallback.onDelete(downloadAppResult5);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONPROCESS:
					OnProcessInfo onProcessInfo=AppBean.getObject(appMessage.result, OnProcessInfo.class);
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						if (onProcessInfo!=null) {
							downloadSkyAppCallback.onProcess(onProcessInfo);
						}
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONERROR:
					for ( DownloadSkyAppCallback downloadSkyAppCallback:downloadSkyAppCallbacks) {
						downloadSkyAppCallback.onError(appMessage.result);
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONINSTALLSTART:
					OnInstallstart onInstallstart=AppBean.getObject(appMessage.result,OnInstallstart.class);
					for ( SkyAppManagerCallback skyAppManagerCallback:skyAppManagerCallbacks) {
						skyAppManagerCallback.onAppInstallStart(onInstallstart.toAppInfo());
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONINSTALLED:
					OnInstalled onInstalled=AppBean.getObject(appMessage.result,OnInstalled.class);
					for ( SkyAppManagerCallback skyAppManagerCallback:skyAppManagerCallbacks) {
						skyAppManagerCallback.onAppInstalled(onInstalled.toAppInfo(),onInstalled.success);
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONUNINSTALLSTART:
					OnUnInstallStart onUnInstallStart=AppBean.getObject(appMessage.result,OnUnInstallStart.class);
					for ( SkyAppManagerCallback skyAppManagerCallback:skyAppManagerCallbacks) {
						skyAppManagerCallback.onAppUninstallStart(onUnInstallStart.toAppInfo());
					}
					return;
				case SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONUNINSTALLED:
					OnUnInstalled onUnInstalled=AppBean.getObject(appMessage.result,OnUnInstalled.class);
					for ( SkyAppManagerCallback skyAppManagerCallback:skyAppManagerCallbacks) {
						skyAppManagerCallback.onAppUninstalled(onUnInstalled.toAppInfo(),onUnInstalled.success);
					}
					return;
				case SKY_COMMAND_APPSTORE_MOBILE_GET_VERSION:
					GetVerson getVerson=AppBean.getObject(appMessage.result, GetVerson.class);
					if (getVersionCallback!=null){
						if (nVerRequestId.equals(appMessage.id)) {
							getVersionCallback.onVersionCode(getVerson.versionCode);
						}
					}
					return;
				// START_APP has no per-request callback: each listener gets the command name and
				// the raw result string. This case ends with break, so control then continues into
				// the paging code after the switch.
				case SKY_COMMAND_APPSTORE_MOBILE_START_APP:
					for ( SkyAppManagerCallback skyAppManagerCallback:skyAppManagerCallbacks) {
						skyAppManagerCallback.onDataResult(SKY_COMMAND_APPSTORE_MOBILE_START_APP.toString(),appMessage.result);
					}
					break;
				case SKY_COMMAND_APPSTORE_MOBILE_GET_TV_CHANNELVERSION:
					GetTvChannelVersionCallback getTvChannelVersionCallback=getTvChannelVersionCallbacks.get(appMessage.id);
					if (getTvChannelVersionCallback!=null){
						getTvChannelVersionCallbacks.remove(appMessage.id);
						TvInfoResult tvInfoResult=AppBean.getObject(appMessage.result,TvInfoResult.class);
						getTvChannelVersionCallback.onTvChannelVersion(tvInfoResult);
					}
					return;
				default:
					return;
			}
			// Same paging rule as in the notify handler. With total 49, the last page is 49/50+1 =
			// 1, so the first page both removes the entry and is delivered.
			AppBean.PageInfo installedV2GetPageInfo = AppBean.getObject(data, AppBean.PageInfo.class);
			GetInstalledAppsCallback getInstalledAppsCallback=getInstalledAppsCallbacks.get(appMessage.id);
			if (getInstalledAppsCallback!=null){
				int page=0;
				int total=0;
				try {
					page=Integer.parseInt(installedV2GetPageInfo.page);
					total=Integer.parseInt(installedV2GetPageInfo.total);
				}catch (Exception e){
					e.printStackTrace();
				}
				if(total==0||(total/50+1)==page){
					getInstalledAppsCallbacks.remove(appMessage.id);
				}
				List<GetInstalled> data1 = AppBean.getArray(appMessage.result, GetInstalled.class);
				getInstalledAppsCallback.onInstalledAppsGot(data1,page,total);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * May be called more than once for one request, once per page. page and total come from the
	 * message's paging fields, and both are 0 when parsing fails.
	 */
	public interface GetInstalledAppsCallback {
		void onInstalledAppsGot(List<GetInstalled> getInstalledList, int page, int total);
	}
	/**
	 * Called at most once per request, with the list parsed from the reply's result.
	 */
	public interface GetNotInstalledAppsCallback {
		void onNotInstalledAppsGot(List<GetInstalled> getNotInstalledList);
	}
	/**
	 * Listeners added with addSkyAppManagerListener. They receive every install and uninstall
	 * event and every START_APP response.
	 */
	public interface SkyAppManagerCallback {
		//通过startApp跳转至AppStore的回调
		void onDataResult(String command, String data);
		void onAppInstallStart(AppInfo onInstalledInfo);
		void onAppInstalled(AppInfo onInstalledInfo, boolean success);
		void onAppUninstallStart(AppInfo onUnInstallStart);
		void onAppUninstalled(AppInfo onUnInstalledInfo, boolean success);
	}

	/**
	 * Broadcast to all listeners added with addDownloadSkyAppListener. onReady comes only from
	 * notifications, and onError receives the raw result string.
	 */
	public interface DownloadSkyAppCallback {
		void onReady(DownloadAppResult appResult);
		void onPrepare(DownloadAppResult appResult);
		void onStart(DownloadAppResult appResult);
		void onStop(DownloadAppResult appResult);
		void onFinish(DownloadAppResult appResult);
		void onDelete(DownloadAppResult appResult);
		void onProcess(OnProcessInfo onProcessInfo);
		void onError(String errorInfo);
	}
	/**
	 * Called once for each status entry in the reply, and not at all if the result does not parse
	 * into a list.
	 */
	public interface GetAppStatusCallback {
		void onAppStatusGot(GetAppStatusResult appStatusResult);
	}
	public interface GetApkInfoCallback {
		void onApkInfoGot(MobileApkInfo mobileApkInfo);
	}
	public interface GetTvChannelVersionCallback {
		void onTvChannelVersion(TvInfoResult tvInfoResult);
	}
	/**
	 * Receives versionCode only for the most recent getVersion request.
	 */
	public interface GetVersionCallback {
		void onVersionCode(int versionCode);
	}

}
