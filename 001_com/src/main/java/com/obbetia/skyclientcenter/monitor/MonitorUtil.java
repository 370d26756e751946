/*
 * Opens the remote-control screen for the current device, picking the activity by device type, or
 * opens the connect screen when no device is set.
 */
package com.obbetia.skyclientcenter.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.connect.ConnectActivity;

/**
 * 远程控制工具类
 * 
 */
public class MonitorUtil {
	
	/**
	 * 打开远程控制，如果设备未连接则跳转到连接界面
	 */
	public static void openMonitor(Context context){
		Device device = SKYDeviceController.sharedDevicesController()
				.getCurrentDevice();
		// 跳转
		if (device != null) {
			Intent intent = new Intent();
			// 如果不在activity中链接，不加此条会报错
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// androidTV and unknown types open TVMonitor; the listed types open SkyTvMonitor,
			// which also receives the type as the deviceType extra.
			switch (device.getType()) {
			case "androidTV":
				intent.setClass(context, TVMonitor.class);
				context.startActivity(intent);
				break;
			case "AndroidTVNew":
			case "linuxTV":
			case "skycast":
			case "skydgtv":
			case "thirdPartTV":
			case "TVPiTV":
				intent.setClass(context, SkyTvMonitor.class);
				intent.putExtra("deviceType", device.getType());
				context.startActivity(intent);
				break;
			default:
				intent.setClass(context, TVMonitor.class);
				context.startActivity(intent);
				break;
			}
			// The slide transition applies only when called from an Activity; a remote-control log
			// entry is then submitted.
			if(context instanceof Activity){
				((Activity)context).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			}
			// 上报日志
			LogSubmitUtil.submitRemote();

		} else {
			// Carries PURPOSE_TO_MONITOR under the PURPOSE_FOR_CONNECTING key, with NEW_TASK set
			// because context may not be an Activity.
			Intent intent = new Intent(context, ConnectActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("PURPOSE_FOR_CONNECTING", "PURPOSE_TO_MONITOR");
			context.startActivity(intent);
		}
	}

}
