/*
 * Decodes encoded log strings and routes each one by its log name. Names with a ComplexLogName
 * case go to handler singletons built with the same EntryPoint and logCollector; the rest are
 * written straight to logCollector in a shape that depends on the device type. getInstance builds
 * the instance on the first call only, so later calls' type and mac are ignored. devType defaults
 * to TV and mac to an empty string.
 */
package com.obbetia.webSDK.log;

public class LogModuleHandle extends ALogHandler {
	
	private static Object obj = new Object();
	private static LogModuleHandle instance = null;
	private DeviceType devType = DeviceType.TV;
	private String mac = "";
	private LogModuleHandle(String EntryPoint, ILogSdk logCollector){
		super(EntryPoint, logCollector);
	}
	
	public static LogModuleHandle getInstance(String EntryPoint, ILogSdk logCollector, DeviceType type){
		synchronized (obj) {
			if(instance == null){
				instance = new LogModuleHandle(EntryPoint, logCollector);
				instance.devType = type;
			}
		}
		return instance;
	}

	public static LogModuleHandle getInstance(String EntryPoint, ILogSdk logCollector, DeviceType type, String mac){
		synchronized (obj) {
			if(instance == null){
				instance = new LogModuleHandle(EntryPoint, logCollector);
				instance.devType = type;
				instance.mac = mac;
			}
		}
		return instance;
	}
	
	/**
	 * 此处为主要处理函数，其参数格式为"日志名\n字段\5字段\5...\5"
	 */
	@Override
	public void handleData(String strData) {
		// The returned content carries EntryPoint and a trailing newline appended by
		// decodeLogData. For example, with <5> meaning char 5, f1<5>f2<5>ts<5> under entry point
		// EP becomes f1<5>f2<5>ts<5>EP plus a newline.
		String[] decodeLog = LogDataCode.decodeLogData(strData, EntryPoint, logCollector);
		if(decodeLog != null){
			String LogcatName = decodeLog[0];
			String logContent = decodeLog[1];
			
			LogConstants.ComplexLogName comName = LogConstants.ComplexLogName.Other;
			try{
				// A name outside the enum makes valueOf throw; the catch leaves Other, so the
				// record reaches the default branch.
				comName = LogConstants.ComplexLogName.valueOf(LogcatName);
			}catch (Exception e) {}
			
			switch (comName) {
			case VideoSeek:
				VideoLogHandler videoSeek = VideoLogHandler.getInstance(EntryPoint, logCollector, devType);
				videoSeek.handleData(logContent);
				break;
			case VideoPlayAction:
				VideoLogHandler videoAction = VideoLogHandler.getInstance(EntryPoint, logCollector, devType);
				videoAction.handleData(logContent);
				// On A devices, a play action whose content contains Start is also passed to the
				// activity-path handler.
				if(devType.equals(DeviceType.A)){
					if(logContent.contains("Start")) {
						ActivityPathLogHandler activityPath = ActivityPathLogHandler.getInstance(EntryPoint, logCollector, devType);
						activityPath.VideoActionLog(logContent);
					}
				}
				break;
			case VideoStuck:
				VideoErrorLogHandler videoError = VideoErrorLogHandler.getInstance(EntryPoint, logCollector, devType);
				videoError.handleData(logContent);
				break;
			case ModuleAction:
				ModuleLogHandler moduleLog = ModuleLogHandler.getInstance(EntryPoint,logCollector, devType);
				moduleLog.handleData(logContent);
				break;
			case ExternAccess:
				ExternAccessLogHandler externAccessLogHandler = ExternAccessLogHandler.getInstance(EntryPoint,logCollector);
				externAccessLogHandler.handleData(logContent);
				break;
			case SignalSourceChoose:
				ModuleLogHandler signalSourcelog = ModuleLogHandler.getInstance(EntryPoint,logCollector, devType);
				signalSourcelog.handleSignalSourceData(logContent);
				TVChannelLogHandler tvChannelLogHandler = TVChannelLogHandler.getInstance(EntryPoint, logCollector);
				tvChannelLogHandler.handleSignalSourceData(logContent);
				break;
			case NetworkConnect:
				CacheLogHandler chacahandler = CacheLogHandler.getInstance(EntryPoint, logCollector);
				// Only this handler also receives the log name, joined to the content by
				// CacheLogHandler.separator.
				chacahandler.handleData(LogcatName + CacheLogHandler.separator + logContent);
				break;
			case TVTimelong:
				TVChannelLogHandler tvLog = TVChannelLogHandler.getInstance(EntryPoint, logCollector);
				tvLog.handleData(logContent);
				break;
			case ServiceReload:
				ServiceReloadLogHandler logHandler = ServiceReloadLogHandler.getInstance(EntryPoint, logCollector);
				logHandler.handleData(logContent);
				break;
			case CrashStack:
				CrashLogHandler crashHandler = CrashLogHandler.getInstance(EntryPoint, logCollector,mac);
				crashHandler.handleData(logContent);
				break;
			case ActivityPath:
				if(devType.equals(DeviceType.A)){
					ActivityPathLogHandler activityPath = ActivityPathLogHandler.getInstance(EntryPoint, logCollector, devType);
					activityPath.handleData(logContent);
				}else if(devType.equals(DeviceType.TV)){
					// On TV, SystemVersionPlace from ActivityPathLog is replaced by
					// LogAPIForPush.systemversion; device types other than A and TV log nothing in
					// this case.
					logContent = logContent.replace("SystemVersionPlace", LogAPIForPush.systemversion);
					logCollector.log(LogcatName, logContent);
					System.out.println("shenshu " + LogcatName + " submit : " + logContent);
				}
				break;
			default:
				if ((devType==null)||devType.equals(DeviceType.TV)) {
					if(LogcatName.equals("VideoErrorRecordNew")){
						// VideoErrorRecordNew content gets the system version and char 5 added as
						// an extra first field.
						logContent = LogAPIForPush.systemversion+(char)5+logContent;
					}
					logCollector.log(LogcatName, logContent);
					System.out.println("shenshu " + LogcatName + " submit : " + logContent);
				}else if(devType.equals(DeviceType.A)){
					// A devices drop the last two parts, end the content with a newline, and
					// prefix the name with A. Tracing f1<5>f2<5>ts<5>EP plus a newline: the split
					// gives four parts, the loop copies f1 and a separator, then f2 and a newline
					// follow, giving f1<5>f2 plus a newline, logged under a name such as ASearch.
					String[] ret = logContent.split(String.valueOf((char)5));
					StringBuffer logCode = new StringBuffer();
					for (int i = 0; i < ret.length - 3; i++) {
						logCode.append(ret[i]);
						logCode.append((char)5);
					}
					logCode.append(ret[ret.length - 3]);
					logCode.append('\n');
					logContent = logCode.toString();
					logCollector.log("A" + LogcatName, logContent);
					System.out.println("shenshu "+"A" + LogcatName + " submit : " + logContent);
				}
				break;
			}
		}
	}

	public static void main(String[] args){
		
	}
}
