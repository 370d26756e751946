/*
 * Parses JSON strings into typed objects or lists with fastjson, and defines plain holders for app
 * version, status, download, install, uninstall and progress data. Both parse helpers return null
 * when parsing throws, so callers must check the result. The install and uninstall event holders
 * turn themselves into AppMessage.Objects.AppInfo through toAppInfo, copying only the fields they
 * carry. DownloadTask maps to a DownloadSkyAppResult in the same way. No state is shared between
 * the types.
 */
package com.obbetia.deservice.api.data;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class AppBean {
	/**
	 * Any exception from fastjson is printed and swallowed, so a malformed string yields null
	 * rather than an exception.
	 */
	public static<T> T getObject(String jsonString,Class<T> cl ){
		try {
			return JSON.parseObject(jsonString, cl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Same contract as getObject, but for a JSON array: a failed parse prints the stack trace and
	 * returns null.
	 */
	public static<T> List<T> getArray(String jsonString,Class<T> cl ){
		try {
			return JSON.parseArray(jsonString, cl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static class PageInfo{
		public String page;
		public String total;
	}
	public static class GetVerson{
		public int versionCode;
	}
	public static class GetAppStatus{
		public String pkgName;
	}
	
	public static class DownloadAppResult{
        public String  appid;//程序下载的id，应用ID
        public String  apkPath;//程序下载保存的路径
        public String  pkgName;//下载应用的报名
        public String  appname;//应用名称
        
	}
	public static class GetInstalled{
		public String appId;
		public String appName;
		public String iconUrl;
		public String mainActivity;
		public int versionCode;
		public String pkgName;
		public String path;
		public String apkPath;
		public boolean hasUpdate;
		public int usedTimes;
		public boolean isSystemApp;
		
		public int status = 0;
		public int progress = 0;
		public int flag = 0;
		public boolean fromPause = false;
	}
	
	/**
	 * Not static, so creating an instance outside AppBean needs an enclosing AppBean object.
	 * ERRCODE and ERRCODE_NO_DISK_SPACE are the codes meant for errcode.
	 */
	public class DownloadError {
        public static final int	ERRCODE = -5000;
        public static final int	ERRCODE_NO_DISK_SPACE = -5001;

        public int errcode = 0;
        public String error = "";
    }

    public static class onError {
        public DownloadTask task;
        public DownloadError error;
    }
	
	public static class OnInstallstart {
        public String apkfile;
        public String pkgname;
        /**
         * Only the package name and apk path are copied. Every other field of the new AppInfo
         * keeps whatever its constructor gave it.
         */
        public AppMessage.Objects.AppInfo toAppInfo(){
        	AppMessage.Objects.AppInfo  ObjectName = new AppMessage.Objects.AppInfo();
        	ObjectName.pkgName = pkgname;
        	ObjectName.apkPath = apkfile;
        	return ObjectName;
        }

    }
    public static class OnInstalled {
        public String pkgname;
        public String appname;
        public String apkfile;
        public boolean success;
        public String extra;

        public OnInstalled() {
        }

        /**
         * Parameters come in a different order from the fields: apk path, package name, success
         * flag, error text, app name. The error text is stored in extra.
         */
        public OnInstalled(String apk, String pn, boolean ir , String err, String an) {
            pkgname = pn;
            appname = an;
            apkfile = apk;
            success = ir;
            extra = err;
        }
        /**
         * Copies package, app name, apk path and extra. The success flag is not carried into the
         * AppInfo.
         */
        public AppMessage.Objects.AppInfo toAppInfo(){
        	AppMessage.Objects.AppInfo  ObjectName = new AppMessage.Objects.AppInfo();
        	ObjectName.pkgName = pkgname;
        	ObjectName.appName = appname;
        	ObjectName.apkPath = apkfile;
        	ObjectName.extra = extra;
        	return ObjectName;
        }
    }
    public static class OnUnInstallStart {
        public String pkgname;

        public OnUnInstallStart() {
        }

        public OnUnInstallStart(String pn) {
            pkgname = pn;
        }
        public AppMessage.Objects.AppInfo toAppInfo(){
        	AppMessage.Objects.AppInfo  ObjectName = new AppMessage.Objects.AppInfo();
        	ObjectName.pkgName = pkgname;
        	return ObjectName;
        }
    }
    public static class OnUnInstalled {
        public String pkgname;
        public boolean success;
        public String extra;

        public OnUnInstalled() {
        }

        public OnUnInstalled(String pn, boolean ir, String err) {
            pkgname = pn;
            success = ir;
            extra = err;
        }
        /**
         * Only the package name reaches the AppInfo; success and extra are dropped.
         */
        public AppMessage.Objects.AppInfo toAppInfo(){
        	AppMessage.Objects.AppInfo  ObjectName = new AppMessage.Objects.AppInfo();
        	ObjectName.pkgName = pkgname;
        	return ObjectName;
        }
    }
    
    /**
     * Like DownloadError, this is an inner class, so an instance needs an enclosing AppBean.
     */
    public class ProcessInfo {
        public long current = 0;
        public long length = 0;
        public float speed = 0;
        public int percent = 0;
    }
	
    public static class OnProcessInfo {
    	public String appid;
        public String pkgName;
        public long current = 0;
        public long length = 0;
        public float speed = 0;
        /**
         * Float division, cast to int, then clamped to 0..100. Example: current 250 and length
         * 1000 give 25. With length 0, a zero current gives NaN, which casts to 0; a positive
         * current gives Infinity, which casts to Integer.MAX_VALUE and clamps to 100.
         */
        public int getPercent() {
            return Math.max(0, Math.min((int) ((float) current / length * 100), 100));
        }
    }
    
    public static class DownloadTask {
        public String ID = null;
        public String createtime = null;
        public String title = "";
        public String url = "";
        public String filename = "";
        public String savepath = "";
        public String extra = "";
        public String info = "";
        /**
         * Only ID is copied, into appid; the other task fields are not used.
         */
        public AppMessage.Result.DownloadSkyAppResult toDownloadSkyAppResult(){
        	AppMessage.Result.DownloadSkyAppResult returnResult = new AppMessage.Result.DownloadSkyAppResult();
        	returnResult.appid = ID;
        	return returnResult;
        }

    }
    public static class MobileApkInfo {
        public String name = "";
        public String path = "";
        public String extra = "";
    }
	public static class AppInfo {	
		/**
		 * Bit mask to test against flag.
		 */
		public static final int FLAG_MASK_CHILD_LOCK = 0x1;
		public String appName = "";
	    public String pkgName = "";
	    public String mainActivity = "";
	    public String versionName = "";
	    public int versionCode = 0;
	    public String apkPath = "";
	    public int minSdkVersion = 0;
	    public int usedTimes = 0;
	    public long firstInstallTime = 0;
	    public long size = 0;
	    public boolean isSystemApp = false;
		public boolean hasUpdate = false;
		public int flag = 0;
	}
}
