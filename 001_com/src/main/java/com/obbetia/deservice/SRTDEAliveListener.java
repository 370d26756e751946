package com.obbetia.deservice;

/** Told when a connected device answers its alive checks, and when it stops answering. */
public interface SRTDEAliveListener {
	public void onAlive(SRTDEService service, SRTDEConnector.ConnTarget target);

	public void onDeAlive(SRTDEService service, SRTDEConnector.ConnTarget target);
}
