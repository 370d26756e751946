/*
 * Sends old-format "exec" messages, placing action in the "command" field and command in "params".
 * Each received message is forwarded unchanged to the service listener.
 */
package com.obbetia.deservice.oldservices;

import com.obbetia.deservice.SRTDEConnector;
import com.obbetia.deservice.SRTDEService;
import com.obbetia.deservice.olddata.SRTOldDEData;

/**
 * 调用手机传感器
 */
public class SRTDESensorService extends SRTDEService {

	public SRTDESensorService() {
		super("SkySensor");
		
	}

	public void sendCommand(String action, String command) {
		SRTOldDEData cmd = new SRTOldDEData();
		cmd.putValue("action", "exec");
		cmd.putValue("command", action);
		cmd.putValue("params", command);
		
		sendBytes(cmd.toString().getBytes());
	}

	@Override
	public void handleData(SRTDEConnector.ConnTarget from, byte[] data, int len) {
		if (newServiceListener != null) newServiceListener.onDEServiceReceived(this, from, data, len);
	}
}
