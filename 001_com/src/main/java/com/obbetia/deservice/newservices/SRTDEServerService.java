package com.obbetia.deservice.newservices;

import com.obbetia.deservice.SRTDEAliveListener;
import com.obbetia.deservice.SRTDEConnector;
import com.obbetia.deservice.SRTDEService;
import com.obbetia.deservice.newdata.SRTDEData;

import java.nio.charset.Charset;

/**
 * The one session service of a new-protocol device: every command, query and reply goes through
 * it. Once linked it checks the device every 4 s with {"type":"alive","cmd":"aliveCheck"}; the
 * device answers {"type":"response","cmd":"aliveCheck"}. After four checks without an answer
 * (about 20 s) the device counts as lost (onDeAlive). Every other datagram is handed to the new
 * service listener.
 */
public class SRTDEServerService extends SRTDEService implements SRTDEService.SRTDEServiceListener {

	private SRTDEAliveListener aliveListener = null;
	private AliveCheckThread checkThread = null;

	public SRTDEServerService() {
		super("ServerService");
		setServiceListener(this);
	}

	public void setAliveListener(SRTDEAliveListener listener) {
		this.aliveListener = listener;
	}

	@Override
	public void handleData(SRTDEConnector.ConnTarget target, byte[] data, int length) {
		SRTDEData in = new SRTDEData(new String(data, 0, length, Charset.forName("utf-8")));
		if ("response".equals(in.getString("type")) && "aliveCheck".equals(in.getString("cmd"))) {
			AliveCheckThread t = checkThread;
			if (t != null) {
				t.markAlive(target);
			}
			return;
		}
		if (newServiceListener != null) {
			newServiceListener.onDEServiceReceived(this, target, data, length);
		}
	}

	@Override
	public void onServiceActived(SRTDEService service, SRTDEConnector.ConnTarget target) {
		if (newServiceListener != null) {
			newServiceListener.onServiceActived(service, target);
		}
		if (aliveListener != null) {
			aliveListener.onAlive(service, target);
		}
		startAliveCheck();
	}

	@Override
	public void onServiceDeactived(SRTDEService service, SRTDEConnector.ConnTarget target) {
		stopAliveCheck();
		if (newServiceListener != null) {
			newServiceListener.onServiceDeactived(service, target);
		}
		if (aliveListener != null) {
			aliveListener.onDeAlive(service, target);
		}
	}

	/**
	 * The device said goodbye (@bye or DISCONNECTSP): the connector has already dropped it, so the
	 * loss is reported here.
	 */
	@Override
	public void onError(SRTDEConnector.ConnTarget target) {
		super.onError(target);
		if (aliveListener != null && target != null) {
			aliveListener.onDeAlive(this, target);
		}
	}

	@Override
	public void disconnect() {
		stopAliveCheck();
		super.disconnect();
	}

	private void startAliveCheck() {
		stopAliveCheck();
		checkThread = new AliveCheckThread();
		checkThread.start();
	}

	private void stopAliveCheck() {
		if (checkThread != null) {
			checkThread.running = false;
			checkThread = null;
		}
	}

	private void sendAliveCheck() {
		SRTDEData cmd = new SRTDEData();
		cmd.putString("type", "alive");
		cmd.putString("cmd", "aliveCheck");
		cmd.putString("param", "");
		sendBytes(cmd.toBytes());
	}

	private class AliveCheckThread extends Thread {
		private static final int MISS_MAX = 3;
		private volatile boolean running = true;
		private volatile int miss = 0;

		AliveCheckThread() {
			super("ServerService alive check");
			setDaemon(true);
		}

		@Override
		public void run() {
			while (running) {
				sendAliveCheck();
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					return;
				}
				if (!running) {
					return;
				}
				if (miss > MISS_MAX) {
					running = false;
					if (aliveListener != null) {
						aliveListener.onDeAlive(SRTDEServerService.this, connTarget);
					}
					return;
				}
				miss++;
			}
		}

		void markAlive(SRTDEConnector.ConnTarget from) {
			miss = 0;
			if (aliveListener != null) {
				aliveListener.onAlive(SRTDEServerService.this, from);
			}
		}
	}
}
