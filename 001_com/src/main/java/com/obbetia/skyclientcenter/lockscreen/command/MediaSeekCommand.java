/*
 * Seek command that stores a target position and a total time for the caller to set before excute.
 * create returns an instance whose excute looks up the current device and, for the listed device
 * types, sends the position through SKYRCManager.seekTo. With no device selected it only logs an
 * error; unlisted types do nothing.
 */
package com.obbetia.skyclientcenter.lockscreen.command;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.util.DebugLog;

abstract public class MediaSeekCommand implements IMonitorCommand {
	
	private long seekTo;
	private long totalTime;

	public long getSeekTo() {
		return this.seekTo;
	}

	public void setSeekTo(long seekTo) {
		this.seekTo = seekTo;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
	
	/**
	 * Each call returns a new anonymous subclass with its own seekTo and totalTime fields.
	 */
	public static MediaSeekCommand create() {
		return new MediaSeekCommand() {
			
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
						SKYRCManager sKYRCManager = new SKYRCManager();
						// Only the position is sent, narrowed to int; totalTime is stored but not
						// passed on.
						sKYRCManager.seekTo((int)getSeekTo(), true);
					}
						break;
					case SKYDeviceType.DONGLE_TYPE:
					case SKYDeviceType.LINUX_TYPE:
					case SKYDeviceType.DONGLE_TV_TYPE:
					{
						SKYRCManager sKYRCManager = new SKYRCManager();
						sKYRCManager.seekTo((int)getSeekTo(), true);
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
