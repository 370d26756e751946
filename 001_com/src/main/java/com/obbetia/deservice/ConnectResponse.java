package com.obbetia.deservice;

/** The outcome of connecting to a device. */
public enum ConnectResponse {
	CONNECTED,
	FAILED,
	REFUSED
}
