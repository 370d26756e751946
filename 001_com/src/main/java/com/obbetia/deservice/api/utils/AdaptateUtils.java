/*
 * Maps a device's type string to one of three integer codes, treating the old and current Linux
 * strings alike and any other value, including null, as TV.
 */
package com.obbetia.deservice.api.utils;

import com.obbetia.deservice.Device;

public class AdaptateUtils {

	private static final String LINUX_TYPE_OLD_STRING = "skytv";
	private static final String LINUX_TYPE_STRING = "linuxTV";
	private static final String DONGLE_TYPE_STRING = "skycast";

	public static final int TV_TYPE = 0x0;
	public static final int DONGLE_TYPE = 0x1;
	public static final int LINUX_TYPE = 0x2;

	/**
	 * 获取设备类型
	 * 
	 * @param device
	 * @return 设备类型
	 */

	public static int getDeviceType(Device device) {
		int type = TV_TYPE;
		// Calling equals on the constant keeps a null type from throwing, but device itself must
		// not be null.
		if (DONGLE_TYPE_STRING.equals(device.getType())) {
			type = DONGLE_TYPE;

		} else if (LINUX_TYPE_STRING.equals(device.getType())) {
			type = LINUX_TYPE;

		}else if (LINUX_TYPE_OLD_STRING.equals(device.getType())) {
			type = LINUX_TYPE;
		}
		return type;

	}
}
