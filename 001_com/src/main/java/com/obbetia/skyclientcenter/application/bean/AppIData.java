/*
 * Holds one app's download and install state: a status, progress, APK path and update and cancel
 * flags, with setStatus translating a numeric status result into AppStatus.
 */
package com.obbetia.skyclientcenter.application.bean;

import com.obbetia.deservice.api.data.AppMessage;

public class AppIData {
	public AppStatus status;
	public int progrss;
	public String apkPath;// apk的路径
	public boolean needUpdate;// 是否需要更新
	public boolean isCancel;// 是否取消下载

	public enum AppStatus{
		INSTALL_START_MASK,
		HAS_INSTALLED_MASK,
		CAN_UPDATE_MASK,
		DOWNLOAD_READY_MASK,
		DOWNLOAD_PROCESS_MASK,
		DOWNLOAD_STOP_MASK,
		DOWNLOAD_FINISH_MASK,
		DOWNLOAD_MASK,
		DOWNLOAD_DELETE_MASK
	};

	/**
	 * A new instance starts in DOWNLOAD_MASK with zero progress, an empty path and both flags
	 * false.
	 */
	public AppIData() {
		this.status = AppStatus.DOWNLOAD_MASK;
		this.progrss = 0;
		this.apkPath = "";
		this.needUpdate = false;
		this.isCancel = false;
	}

	public void setStatus(AppMessage.Result.GetAppStatusResult result) {
		// Codes 1, 2, 4, 8, 16, 32 and 64 each select one state; any other code, for example 3,
		// stays DOWNLOAD_MASK. If isInstalled() returns true, the result becomes
		// HAS_INSTALLED_MASK whatever the code.
		AppStatus newStatus = AppStatus.DOWNLOAD_MASK;
		switch(result.status) {
			case 1:
				newStatus = AppStatus.HAS_INSTALLED_MASK;
				break;
			case 2:
				newStatus = AppStatus.CAN_UPDATE_MASK;
				break;
			case 4:
				newStatus = AppStatus.DOWNLOAD_READY_MASK;
				break;
			case 8:
				newStatus = AppStatus.DOWNLOAD_PROCESS_MASK;
				break;
			case 16:
				newStatus = AppStatus.DOWNLOAD_STOP_MASK;
				break;
			case 32:
				newStatus = AppStatus.DOWNLOAD_FINISH_MASK;
				break;
			case 64:
				newStatus = AppStatus.DOWNLOAD_DELETE_MASK;
				break;
			default:
				break;
		}
		if(result.isInstalled()) newStatus = AppStatus.HAS_INSTALLED_MASK;
		this.status = newStatus;
	}
}
