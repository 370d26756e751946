/*
 * Plain event holders for connection results: one pairs a device with its ConnectResponse, one
 * pairs a device with a disconnected flag, and one carries the device list from a finished search.
 */
package com.obbetia.skyclientcenter.connect;

import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;

import java.util.List;

public class DeviceEvent {
	public static class ConnectResult{
		public Device device;
		public ConnectResponse response;
		public ConnectResult(Device device, ConnectResponse response) {
			this.device = device;
			this.response = response;
		}		
	}
	
	public static class DisconnectResult{
		public Device device; 
		/**
		 * Flag passed in by whoever creates the event for the disconnect.
		 */
		public boolean disconnected;
		public DisconnectResult(Device device, boolean disconnected) {
			this.device = device;
			this.disconnected = disconnected;
		}		
	}
	
	public static class SearchFinishResult {
		public List<Device> devices;

		public SearchFinishResult(List<Device> devices) {
			this.devices = devices;
		}
	}
}
