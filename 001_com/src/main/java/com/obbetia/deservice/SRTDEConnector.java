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
		public String host;
		public String name;
		public int port;

		ConnTarget(String host, String name, int port) {
			this.host = host;
			this.name = name;
			this.port = port;
		}
	}
}
