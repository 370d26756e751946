/*
 * Builds the encoded log strings that LogModuleHandle.handleData parses, with one method per log
 * type. Each method puts a fixed log name first and the caller's values after it in a String
 * array, turning ints and enum values into text. The array goes to LogDataCode.encodeLogData,
 * which yields the name, a newline, then every value followed by a char 5 separator, ending with
 * the current time in milliseconds. A null String value appears as the text null, because
 * StringBuffer.append writes that. Callers obtain the instance from getInstance; the class keeps
 * no other state.
 */
package com.obbetia.webSDK.log;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

/*******生成编码后的日志数据****/
public class LogAPIForSubmitter {
	
	private static Object obj = new Object();
	private static LogAPIForSubmitter instance = null;
	private LogAPIForSubmitter() {
	}
	/**
	 * Every call takes the lock on obj, so the single instance is created only once even when
	 * first calls run concurrently.
	 */
	public static LogAPIForSubmitter getInstance() {
		synchronized (obj) {
			if(instance == null){
				instance = new LogAPIForSubmitter();
			}
		}
		return instance;
	}
	
	/**
	 * The literal SystemVersionPlace goes in as the first field; on TV devices LogModuleHandle
	 * replaces it with LogAPIForPush.systemversion. A null Mediatype becomes -1. For example,
	 * ActivityPathLog("v1", null, "c9") gives ActivityPath, a newline, then SystemVersionPlace,
	 * v1, MEDIA, -1, c9 and the time, each followed by char 5.
	 */
	public String ActivityPathLog(String systemVersion,String Mediatype,String contentId){
		String[] ret = new String[] { 
				"ActivityPath", 
				"SystemVersionPlace", 
				systemVersion, 
				"MEDIA",
				Mediatype==null?"-1":Mediatype, 
				contentId };
		return LogDataCode.encodeLogData(ret);
	}
	/*******安卓日志内容版****/
	public String ActivityPathLogForA(String systemType, String activityName, String panelName, String actionType,String actionId, String stat) {
		String[] ret = new String[] { 
				"ActivityPath", 
				systemType, 
				activityName, 
				panelName, 
				actionType, 
				actionId, 
				stat };
		return LogDataCode.encodeLogData(ret);
	}
	
	/*******安卓日志名字版****/
	public String ActivityPathLogForA(String systemType, String logName, String activityName, String panelName, String actionType,String actionId, String stat) {
		String[] ret = new String[] { 
				"ActivityPath", 
				systemType, 
				logName,
				activityName, 
				panelName, 
				actionType, 
				actionId, 
				stat };
		return LogDataCode.encodeLogData(ret);
	}

	/**
	 * enter is an int written with String.valueOf, so 3 becomes "3"; the log name is AppActionNew
	 * rather than the method name.
	 */
	public String AppActionLog(String appname, String stat, String appver, int enter) {
		String[] ret = new String[] { 
				"AppActionNew",
				appname, 
				stat, 
				appver, 
				String.valueOf(enter) };
		return LogDataCode.encodeLogData(ret);
	}
	
	public String UserCollectLog(String func,String type,String param,int stat){
		String[] ret = new String[] { 
				"UserCollect", 
				func,
				type,
				param,
				String.valueOf(stat) };
	return LogDataCode.encodeLogData(ret);
	}

	public String BrowserSearchLog(String value) {
		String[] ret = new String[] { 
				"BrowserSearch", 
				value };
		return LogDataCode.encodeLogData(ret);
	}

	public String ClientBugSubmitLog(String title, String version, String userEMail, String userTel, String phenom, String sys, String processId, String taskId, String stepId) {
		String[] ret = new String[] { 
				"ClientBugSubmit", 
				title, 
				version, 
				userEMail, 
				userTel, 
				phenom, 
				sys, 
				processId, 
				taskId, 
				stepId };
		return LogDataCode.encodeLogData(ret);
	}

	public String DTVCInfoLog(String version, String mediaId) {
		String[] ret = new String[] { 
				"DTVCInfo", 
				version, 
				mediaId };
		return LogDataCode.encodeLogData(ret);
	}

	public String PopFeedbackLog(String phone, String email, String fault, String models, String fullname, int state, int spents, String who) {
		String[] ret = new String[] { 
				"PopFeedback", 
				phone, 
				email, 
				fault, 
				models, 
				fullname, 
				String.valueOf(state), 
				String.valueOf(spents), 
				who };
		return LogDataCode.encodeLogData(ret);
	}

	public String SearchLog(String type, String alt, String key) {
		String[] ret = new String[] { 
				"Search", 
				type, 
				alt, 
				key };
		return LogDataCode.encodeLogData(ret);
	}

	public String SystemUpgradeLog(String module, String modelsId, String oldVer, String newVer) {
		String[] ret = new String[] { 
				"SystemUpgrade", 
				module, 
				modelsId, 
				oldVer, 
				newVer };
		return LogDataCode.encodeLogData(ret);
	}

	public String TVSetUpLog(String bright, String contrast, String usage, String color) {
		String[] ret = new String[] { 
				"TVSetUp", 
				bright, 
				contrast, 
				usage, 
				color };
		return LogDataCode.encodeLogData(ret);
	}

	public String UserCollectionLog(String reqId, String columnId, String mediaId, String collecType, String status) {
		String[] ret = new String[] { 
				"UserCollection", 
				reqId, 
				columnId, 
				mediaId, 
				collecType, 
				status };
		return LogDataCode.encodeLogData(ret);
	}

	// 播放模块--<
	public String VideoSeekLog(String reqid, String columnid, String mediaid, int seekWot, int seekAt) {
		String[] ret = new String[] { 
				"VideoSeek", 
				reqid, 
				columnid, 
				mediaid, 
				"Seek", 
				String.valueOf(seekWot), 
				String.valueOf(seekAt) };
		return LogDataCode.encodeLogData(ret);
	}

	/**
	 * stat is written with toString, so a null stat throws NullPointerException before anything is
	 * encoded.
	 */
	public String VideoPlayActionLog(String reqid, String columnid, String mediaid, LogConstants.VideoModuleAction stat, int earlyExitTime) {
		String[] ret = new String[] { 
				"VideoPlayAction", 
				reqid, 
				columnid, 
				mediaid, 
				stat.toString(), 
				String.valueOf(earlyExitTime) };
		return LogDataCode.encodeLogData(ret);
	}
	
	/*******安卓日志内容版****/
	public String VideoSeekLogForA(String reqid, String columnid, String mediaid, int seekWot, int seekAt, String mediaType) {
		String[] ret = new String[] { 
				"VideoSeek", 
				reqid, 
				columnid, 
				mediaid + "||" + mediaType, 
				"Seek", 
				String.valueOf(seekWot), 
				String.valueOf(seekAt) };
		return LogDataCode.encodeLogData(ret);
	}
	
	/*******安卓日志内容版****/
	public String VideoPlayActionLogForA(String reqid, String columnid, String mediaid, LogConstants.VideoModuleAction stat, int earlyExitTime, String mediaType) {
		String[] ret = new String[] { 
				"VideoPlayAction", 
				reqid, 
				columnid, 
				mediaid + "@" + mediaType, 
				stat.toString(), 
				String.valueOf(earlyExitTime) };
		return LogDataCode.encodeLogData(ret);
	}
	
	
	public String VideoStartTimeLog(String reqid, String columnid, String mediaid, int startType, String startTime, int lasttime) {
		String[] ret = new String[] { 
				"VideoStartTime", 
				reqid, 
				columnid, 
				mediaid, 
				String.valueOf(startType), 
				startTime, 
				String.valueOf(lasttime) };
		return LogDataCode.encodeLogData(ret);
	}

	/**
	 * Uses the name VideoErrorRecordNew with a constant "0" between ageIn and ageOut. On TV
	 * devices, when this name reaches LogModuleHandle's default branch, the content is prefixed
	 * with the system version.
	 */
	public String VideoErrorRecordLog(String reqid, String columnid, String mediaid, String ageIn, String ageOut, String err) {
		String[] ret = new String[] { 
				"VideoErrorRecordNew", 
				reqid, 
				columnid, 
				mediaid, 
				ageIn,
				"0",
				ageOut, 
				err };
		return LogDataCode.encodeLogData(ret);
	}

	@Deprecated
	public String VideoPlayerRecordLog(String mediaid, String ageIn, String ageOut, String err) {
		String[] ret = new String[] { 
				"VideoErrorRecord", 
				mediaid, 
				"0", 
				ageIn, 
				ageOut, 
				err };
		return LogDataCode.encodeLogData(ret);
	}

	/**
	 * Unlike the other video records, this one carries no reqid or columnid; stat is written with
	 * toString.
	 */
	public String VideoStuckLog(String mediaid, String ageIn, String ageOut, LogConstants.VideoModuleAction stat, int earlyExitTime) {
		String[] ret = new String[] { 
				"VideoStuck", 
				mediaid, 
				ageIn, 
				ageOut, 
				stat.toString(), 
				String.valueOf(earlyExitTime) };
		return LogDataCode.encodeLogData(ret);
	}

	public String MusicPlayerRecordLog(String mediaid, String ageIn, String ageOut, String err) {
		String[] ret = new String[] { 
				"VideoErrorRecord", 
				mediaid, 
				"1", 
				ageIn, 
				ageOut, 
				err };
		return LogDataCode.encodeLogData(ret);
	}

	public String ModuleActionLog(String module, LogConstants.VideoModuleAction stat) {
		String[] ret = new String[] { 
				"ModuleAction", 
				module, 
				stat.toString() };
		return LogDataCode.encodeLogData(ret);
	}
	
	public String OperateLog(String pkgName,String actName,String operateType) {
		String[] ret = new String[] { 
				"OperateLog", 
				pkgName, 
				actName,
				operateType};
		return LogDataCode.encodeLogData(ret);
	}
	
	public String BrowserNavigationActionLog(String navigation,String module,String preNavigation,String preModule){
		String[] ret = new String[] { 
				"BrowserNavigationAction", 
				navigation,
				module,
				preNavigation,
				preModule};
		return LogDataCode.encodeLogData(ret);
    }

	public String BrowserPVLog(int num){
		String[] ret = new String[] { 
				"BrowserPV", 
				String.valueOf(num)};
		return LogDataCode.encodeLogData(ret);
	}
	
	public String BrowserBookMarkLog(String url,String name){
		String[] ret = new String[] { 
				"BrowserBookMark", 
				url,
				name};
		return LogDataCode.encodeLogData(ret);
	}
	
	/**
	 * Delegates to SearchLog with type Voice and uses the key for both alt and key, so "abc" gives
	 * the Search fields Voice, abc, abc.
	 */
	public String VoiceSearchLog(String key) {
		return SearchLog("Voice", key, key);
	}
	
	public String ExternAccessLog(String channel,int duration,String nowVersion,String updateVersion){
		String[] ret = new String[] { 
				"ExternAccess", 
				channel,
				String.valueOf(duration),nowVersion,updateVersion};
		return LogDataCode.encodeLogData(ret);
    }
	
	/**
	 * LogModuleHandle passes this record to both ModuleLogHandler and TVChannelLogHandler.
	 */
	public String SignalSourceChooseLog(String signalsource){
		String[] ret = new String[] { 
				"SignalSourceChoose", 
				signalsource};
		return LogDataCode.encodeLogData(ret);
	}
	
	/**
	 * LogModuleHandle sends this name to CacheLogHandler with the name kept in front of the
	 * content.
	 */
	public String NetworkConnectLog(String type,String info){
		String[] ret = new String[] { 
				"NetworkConnect", 
				type,info};
		return LogDataCode.encodeLogData(ret);
	}
	
	/**
	 * 搜索推荐内容条
	 * 
	 * @param keyWord
	 *            关键字
	 * @param alt
	 *            替换字
	 * @param contentNum
	 *            当前的推荐条数
	 * @param countEntry
	 *            累计条数
	 */
	public String SearchPreviewBarLog(String keyWord, String alt,
			int contentNum, int countEntry) {
		// The trailing comma in the array initializer adds no element, so four fields follow the
		// name.
		String[] ret = new String[] { "SearchPreviewBar", keyWord, alt,
				String.valueOf(contentNum), String.valueOf(countEntry), };
		return LogDataCode.encodeLogData(ret);
	}

	/**
	 * This three-argument form sends an empty page, matching the four-argument form called with an
	 * empty page string.
	 */
	public String UIClickCountLog(String app, String module, int odenum) {
		String[] ret = new String[] {
				"UIClickCount",
				app,
				"",
				module,
				String.valueOf(odenum)
		};
		return LogDataCode.encodeLogData(ret);
	}

	public String UIClickCountLog(String app,String page, String module, int odenum) {
		String[] ret = new String[] {
				"UIClickCount",
				app,
				page,
				module,
				String.valueOf(odenum)
		};
		return LogDataCode.encodeLogData(ret);
	}

	/*******安卓日志内容版****/
	public String UIClickCountLogForA(String app, String page, String module, String odenum) {
		String[] ret = new String[] {
				"UIClickCount",
				app,
				page,
				module,
				odenum
		};
		return LogDataCode.encodeLogData(ret);
	}
	
	/*******安卓日志****/
	public String VideoMenuClickForA(String app, String odenum) {
		String[] ret = new String[] {
				"VideoMenuClick",
				app,
				odenum
		};
		return LogDataCode.encodeLogData(ret);
	}


	/**
	 * Reuses the UIClickCount name, with app SystemUpgrade, version in the page slot, upType in
	 * the module slot and a fixed count of "1".
	 */
	public String UIClickForSystemUpgrade(String version,String upType){
		String[] ret = new String[] {
				"UIClickCount",
				"SystemUpgrade",
				version,
				upType,
				"1"
		};
		return LogDataCode.encodeLogData(ret);
	}

	public String MartSymbolLog(String companyID, String userID) {
		String[] ret = new String[] {
				"MartSymbol",
				companyID,
				userID
		};
		return LogDataCode.encodeLogData(ret);
	}

	/**
	 * The log name TVTimelong differs from the method name; LogModuleHandle routes that name to
	 * TVChannelLogHandler.
	 */
	public String TVActionLog(String appName, String type, LogConstants.VideoModuleAction stat){
		String[] ret = new String[] {
				"TVTimelong",
				appName,
				type,
				stat.toString()
		};
		return LogDataCode.encodeLogData(ret);
	}
	
	/**带宽日志 上报带宽和wifi强度*/
	public String BandwidthTest(int reportTag, int bandWidth, int wifi){
		String[] ret = new String[] {
				"BandwidthTest",
				String.valueOf(reportTag),
				String.valueOf(bandWidth),
				String.valueOf(wifi)
		};
		return LogDataCode.encodeLogData(ret);
	}
	
	/**
	 * 服务重启日志
	 * @param data
	 */
	public String ServiceReload(HashMap<String, Integer> data){
		// The whole map is serialized by fastjson into one JSON field, for example {"a":1}.
		String[] ret = new String[] {
				"ServiceReload",
				JSON.toJSONString(data)
		};
		return LogDataCode.encodeLogData(ret);
	}
	
	/**
	 * 服务重启单个日志
	 * @param serviceName
	 * @param time
	 */
	public String ServiceReloadInfo(String serviceName, String time){
		String[] ret = new String[] {
				"ServiceReloadInfo",
				serviceName,
				time
		};
		return LogDataCode.encodeLogData(ret);
	}
	
	public String CrashStack(String trace, String service){
		// Newlines become spaces because decodeLogData splits the encoded text on newlines and
		// only the first two parts are used, so a multi-line trace would lose everything after its
		// first line. replaceAll takes a regex, and a newline character matches itself. A null
		// trace throws NullPointerException.
		trace = trace.replaceAll("\n", " ");
		System.out.println("crashStack=================" + trace);
		String[] ret = new String[] {
				"CrashStack",
				trace,
				service
		};
		return LogDataCode.encodeLogData(ret);
	}
	
	/** VooleADPlayTime
	 *
	 * @param mId 视频ID
	 * @param chId 频道ID
	 * @param pId	广告Id
	 * @param pName 广告类型：前贴/中插/后帖/减量贴
	 * @param users	视频连播时长
	 */
	public String VooleADPlayTime(String mId,String chId,String pId,String pName,int users){
		// All five values follow VooleADPlayTime in one record, with users converted by
		// String.valueOf.
		String[] ret = new String[]{"VooleADPlayTime",mId,chId,pId,pName,String.valueOf(users)};
		return LogDataCode.encodeLogData(ret);
	}
}
