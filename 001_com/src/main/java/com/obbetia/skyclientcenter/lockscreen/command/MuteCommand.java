/*
 * Mute command holding an on/off flag set before excute. excute reads the current device and, for
 * TV types, sets the TV audio-mute config to the on-mode or off-mode string through
 * SKYSystemManager; dongle, Linux and dongle-TV types go through SKYRCManager.setVoiceMute
 * instead. With no device it logs and returns; unlisted types do nothing.
 */
package com.obbetia.skyclientcenter.lockscreen.command;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skysdk.SkyConfigDefs;

abstract public class MuteCommand implements IMonitorCommand {

	private boolean mMute;

	public boolean getMute() {
		return mMute;
	}

	public void setMute(boolean mute) {
		mMute = mute;
	}
	
	public static MuteCommand create() {
		return new MuteCommand() {

			@Override
			public void excute() {
				SKYDeviceController mSKYDeviceController = SKYDeviceController.sharedDevicesController();
				Device selDev = mSKYDeviceController.getCurrentDevice();
				// Early return keeps the device-type lookup from running without a selected
				// device.
				if(selDev == null) {
					DebugLog.e("device is not connected!");
					return ;
				}
				int deviceType = SKYDeviceType.getDeviceType(selDev);
				switch (deviceType) {
				case SKYDeviceType.TV_TYPE:
				case SKYDeviceType.ANDROID_TV_TYPE:{
					SKYSystemManager mSystemManager = new SKYSystemManager();
					// A true flag maps to the on-mode value, turning muting on; false maps to
					// off-mode.
					if(getMute()) {
						mSystemManager.setTvConfig("SKY_CFG_TV_AUDIO_MUTE".toString(), SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE.SKY_CFG_TV_ON_MODE.toString());
					}else {
						mSystemManager.setTvConfig("SKY_CFG_TV_AUDIO_MUTE".toString(), SkyConfigDefs.SKY_CFG_TV_ON_OFF_MODE_ENUM_TYPE.SKY_CFG_TV_OFF_MODE.toString());
					}
				}
				break;

				case SKYDeviceType.DONGLE_TYPE:
				case SKYDeviceType.LINUX_TYPE:{
					SKYRCManager mController = new SKYRCManager();
					mController.setVoiceMute(getMute());
				}
				break;
				case SKYDeviceType.DONGLE_TV_TYPE:{
					SKYRCManager mSKYRCManager = new SKYRCManager();
					mSKYRCManager.setVoiceMute(getMute());
				}
				break;
				}
			}
		};
	}
	
}
