/*
 * Abstract adapter with empty found, deactive, finished-searching and active callbacks; unlike
 * DeviceDeSKYDeviceListener, it does not cover the connect-result callback.
 */
package com.obbetia.skyclientcenter.base.listener;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;

import java.util.List;

/**
 * SKYDeviceListener 的空实现，子类只需覆盖需要的回调
 */
public abstract class SimpleSKYDeviceListener implements SKYDeviceController.SKYDeviceListener {

	@Override
	public void onDeviceFound(Device device) {
	}

	@Override
	public void onDeviceDeActive(Device device, boolean isActive) {
	}

	@Override
	public void onDeviceFinishedSearching(List<Device> devices) {
	}

	@Override
	public void onDeviceActive(Device device) {
	}

}
