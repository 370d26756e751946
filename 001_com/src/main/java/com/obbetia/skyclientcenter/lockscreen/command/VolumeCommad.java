/*
 * Volume command holding a level that the caller sets before excute. For TV types excute writes it
 * to the TV volume config through SKYSystemManager.setTvConfig; dongle, Linux and dongle-TV types
 * get it through SKYRCManager.setVolume. With no device selected it only logs an error, and
 * unlisted types get no call.
 */
package com.obbetia.skyclientcenter.lockscreen.command;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.util.DebugLog;

abstract public class VolumeCommad implements IMonitorCommand {

	private int volume;

	public int getVolume() {
		return this.volume;
	}

	/**
	 * No range check is done here; the value is passed to the device as given.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}
	
	public static VolumeCommad create() {
		return new VolumeCommad() {

			@Override
			public void excute() {
				SKYDeviceController mSKYDeviceController = SKYDeviceController.sharedDevicesController();
				Device selDev = mSKYDeviceController.getCurrentDevice();
				if(selDev != null) {
					int deviceType = SKYDeviceType.getDeviceType(selDev);
					switch (deviceType) {
					case SKYDeviceType.TV_TYPE:
					case SKYDeviceType.ANDROID_TV_TYPE:
					{
						SKYSystemManager mSystemManager = new SKYSystemManager();
						mSystemManager.setTvConfig("SKY_CFG_TV_VOLUME".toString(), getVolume());
					}
					break;
					case SKYDeviceType.DONGLE_TYPE:
					case SKYDeviceType.LINUX_TYPE:
					case SKYDeviceType.DONGLE_TV_TYPE:{
						SKYRCManager mSKYRCManager = new SKYRCManager();
						mSKYRCManager.setVolume(getVolume());
					}
					break;
					}
				}else {
					DebugLog.e("device is not connected!");
				}
			}
		};
	}
}
