/*
 * Sends old-format messages of type "input" whose action and params are chosen by the caller. Each
 * received message is forwarded unchanged to the registered service listener.
 */
package com.obbetia.deservice.oldservices;

import com.obbetia.deservice.SRTDEConnector;
import com.obbetia.deservice.SRTDEService;
import com.obbetia.deservice.olddata.SRTOldDEData;

/**
 * 发送遥控、模拟触摸相关命令
 */
public class SRTDEInputService extends SRTDEService {

	public SRTDEInputService() {
		super("SkyInput");
	}
	
	public void sendInput(String action, String params) {
		SRTOldDEData cmd = new SRTOldDEData();
		cmd.putValue("type", "input");
		cmd.putValue("action", action);
		cmd.putValue("params", params);
		
		// Bytes use the platform default charset.
		sendBytes(cmd.toString().getBytes());
	}
	
	@Override
	public void handleData(SRTDEConnector.ConnTarget from, byte[] data, int len) {
		if (newServiceListener != null) newServiceListener.onDEServiceReceived(this, from, data, len);
	}
}
