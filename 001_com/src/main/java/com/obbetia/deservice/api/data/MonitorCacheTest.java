package com.obbetia.deservice.api.data;

/**
 * Test hook built once by SKYDeviceController; it does nothing.
 */
public class MonitorCacheTest {
	public MonitorCacheTest() {
	}
}
