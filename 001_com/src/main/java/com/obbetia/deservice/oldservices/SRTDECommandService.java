/*
 * Sends old-format "exec" messages and passes every received message unchanged to the registered
 * service listener. In sendCommand, the action argument goes into the "command" field and the
 * command argument into "params".
 */
package com.obbetia.deservice.oldservices;

import com.obbetia.deservice.SRTDEConnector;
import com.obbetia.deservice.SRTDEService;
import com.obbetia.deservice.olddata.SRTOldDEData;

public class SRTDECommandService extends SRTDEService {

    public SRTDECommandService() {
        super("CommandService");
    }

    public void sendCommand(String action, String command) {
        SRTOldDEData cmd = new SRTOldDEData();
        cmd.putValue("action", "exec");
        cmd.putValue("command", action);
        cmd.putValue("params", command);

        // The message text is encoded with the platform default charset.
        sendBytes(cmd.toString().getBytes());
    }

    @Override
    public void handleData(SRTDEConnector.ConnTarget from, byte[] data, int len) {
        if (newServiceListener != null) newServiceListener.onDEServiceReceived(this, from, data, len);
    }
}
