/*
 * Stops playback on the current device through SKYRCManager.setStop for TV, Android TV, dongle,
 * Linux and dongle-TV types; other types get no call. With no device selected it only logs an
 * error, and a new SKYRCManager is made on each run.
 */
package com.obbetia.skyclientcenter.lockscreen.command;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.util.DebugLog;

abstract public class StopCommad implements IMonitorCommand {
	
	public static StopCommad create() {
		return new StopCommad() {

			@Override
			public void excute() {
				SKYDeviceController mSKYDeviceController = SKYDeviceController.sharedDevicesController();
				Device selDev = mSKYDeviceController.getCurrentDevice();
				if(selDev != null) {
					int deviceType = SKYDeviceType.getDeviceType(selDev);
					switch (deviceType) {
					case SKYDeviceType.TV_TYPE:
					case SKYDeviceType.ANDROID_TV_TYPE:{
						SKYRCManager sKYRCManager = new SKYRCManager();
						sKYRCManager.setStop();
					}
					break;
					case SKYDeviceType.DONGLE_TYPE:
					case SKYDeviceType.LINUX_TYPE:{
						SKYRCManager sKYRCManager = new SKYRCManager();
						sKYRCManager.setStop();
					}
					break;
					case SKYDeviceType.DONGLE_TV_TYPE:{
						SKYRCManager sKYRCManager = new SKYRCManager();
						sKYRCManager.setStop();
						// This break sits inside the case block but still ends the switch, like
						// the others.
						break;
					}
					}
				}else {
					DebugLog.e("device is not connected!");
				}
			}
		};
	}

}
