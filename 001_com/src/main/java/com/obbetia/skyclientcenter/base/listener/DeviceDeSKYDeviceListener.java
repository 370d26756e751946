/*
 * Abstract adapter that gives empty bodies for the found, finished-searching, connect-result and
 * active callbacks of SKYDeviceController.SKYDeviceListener, so a subclass overrides only the ones
 * it needs and supplies any interface methods left out here.
 */
package com.obbetia.skyclientcenter.base.listener;

import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;

import java.util.List;

public abstract class DeviceDeSKYDeviceListener implements SKYDeviceController.SKYDeviceListener {

	@Override
	public void onDeviceFound(Device device) {
	}

	@Override
	public void onDeviceFinishedSearching(List<Device> devices) {
	}

	@Override
	public void onDeviceConnectResult(Device device, ConnectResponse cRes) {
	}

	@Override
	public void onDeviceActive(Device device) {
	}

}
