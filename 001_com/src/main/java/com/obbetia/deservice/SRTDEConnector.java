/*
 * Abstract transport whose subclasses implement disconnect() and send() and report connection
 * events and received bytes to the one listener set through setListener(). Each event is tagged
 * with a ConnTarget holding name, host and port.
 */
package com.obbetia.deservice;

public abstract class SRTDEConnector {
	protected SRTDEConnectorListener listener;

	public void setListener(SRTDEConnectorListener l) {
		listener = l;
	}

	public abstract void disconnect();

	public abstract void send(final byte[] sendbuf, int offset, int len);

	public interface SRTDEConnectorListener {
		public void onDisconnected(ConnTarget target);

		public void onConnected(ConnTarget target);

		public void onError(ConnTarget target);

		public void onDataReceived(ConnTarget target, final byte[] buf, int len);
	}

	public class ConnTarget {
		public String name;
		public String host;
		public int port;

		/**
		 * Package-private, and ConnTarget is an inner class, so targets are created from within a
		 * connector instance in this package.
		 */
		ConnTarget(String name, String host, int port) {
			this.name = name;
			this.host = host;
			this.port = port;
		}
	}
}
