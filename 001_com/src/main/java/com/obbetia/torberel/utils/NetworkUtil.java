package com.obbetia.torberel.utils;

import java.net.InetAddress;

import com.obbetia.config.HostConfig;

/**
 * 网络工具
 */
public class NetworkUtil {

	/**
	 * @return whether the host answers within the timeout (ms)
	 */
	public static boolean isReachable(String host, int timeout) throws Exception {
		return InetAddress.getByName(HostConfig.host(host)).isReachable(timeout);
	}
}
