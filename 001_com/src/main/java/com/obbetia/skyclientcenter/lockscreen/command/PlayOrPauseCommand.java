/*
 * Toggles playback on the current device through SKYRCManager.setPlayOrPause, sent the same way
 * for every device type; with no device selected it only logs an error.
 */
package com.obbetia.skyclientcenter.lockscreen.command;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.skyclientcenter.util.DebugLog;

abstract public class PlayOrPauseCommand implements IMonitorCommand {
	
	public static PlayOrPauseCommand create() {
		return new PlayOrPauseCommand() {

			@Override
			public void excute() {
				SKYDeviceController mSKYDeviceController = SKYDeviceController.sharedDevicesController();
				Device selDev = mSKYDeviceController.getCurrentDevice();
				if(selDev != null) {
					SKYRCManager mController = new SKYRCManager();
					mController.setPlayOrPause();
				}else {
					DebugLog.e("device is not connected!");
				}
			}
		};
	}

}
