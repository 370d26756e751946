/*
 * Forwards inbound notify and query callbacks to the one registered SKYDEChannelListener, and
 * sends reads out through executeCommand marked "sync" or "async". Inbound data with a null or
 * empty session, or arriving while no listener is set, is dropped without notice.
 */
package com.obbetia.deservice.api;

import com.obbetia.deservice.SRTAPIManagerBase;

public class SKYDEChannelManager extends SRTAPIManagerBase {
	
	SKYDEChannelListener dechannelListener;
	
	public SKYDEChannelListener getDechannelListener() {
		return dechannelListener;
	}

	public void setDechannelListener(SKYDEChannelListener dechannelListener) {
		this.dechannelListener = dechannelListener;
	}


	public SKYDEChannelManager() {
		super();
	}
	
	@Override
	public void onReceiveNotifyInfo(String session, String cmd, String param) {
		if(session !=null && session.length() > 0) {
			if(dechannelListener != null) {
				dechannelListener.onNotifyByDeChannel(session, cmd, param);
			}
		}
	}

	@Override
	public void onReceiveQueryInfo(String session, String cmd, String param) {
		// Query results are delivered as responses, through onResponseByDeChannel.
		if(session != null && session.length() > 0) {
			if(dechannelListener != null) {
				dechannelListener.onResponseByDeChannel(session, cmd, param);
			}
		}
	}
	
	public void readSyncChannelData(String session, String cmd, String param) {
		executeCommand(session, "sync", cmd, param);
	}
	
	public void readASyncChannelData(String session, String cmd, String param) {
		executeCommand(session, "async", cmd, param);
	}

	public interface SKYDEChannelListener {
		public void onResponseByDeChannel(String session, String cmd, String param);
		
		public void onNotifyByDeChannel(String session, String cmd, String param);
	}
	
}
