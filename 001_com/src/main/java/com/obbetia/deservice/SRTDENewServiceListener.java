package com.obbetia.deservice;

/**
 * Everything a service reports to its owner: link up and down, alive and lost, and each datagram
 * received from the device.
 */
public interface SRTDENewServiceListener extends SRTDEService.SRTDEServiceListener, SRTDEAliveListener {
	public void onDEServiceReceived(SRTDEService service, SRTDEConnector.ConnTarget target, byte[] data, int len);
}
