/*
 * Sends attribute queries in the old format and session commands in the new SRTDEData format over
 * the same connection. Incoming data is only forwarded to the service listener, so any matching of
 * replies to requests happens there.
 */
package com.obbetia.deservice.oldservices;

import com.obbetia.deservice.SRTDEConnector;
import com.obbetia.deservice.SRTDEService;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.deservice.olddata.SRTOldDEData;

public class SRTDEInfoService extends SRTDEService {

    public SRTDEInfoService() {
        super("InfoService");
    }

    public void queryAttribute(String attr) {
        SRTOldDEData cmd = new SRTOldDEData();
        cmd.putValue("action", "query");
        cmd.putValue("attr", attr);

        // The text is converted to bytes with the platform default charset, unlike the toBytes
        // call used for the new format.
        sendBytes(cmd.toString().getBytes());
    }
    
    /**
     * 发送对话命令
     * @param session 对话名称
     * @param sessionMode
     * @param cmd 命令
     * @param params
     */
    public void sendSessionCommand(String session, String sessionMode, String cmd, String params) {
        // Each argument is stored under its own key, with the message type fixed to "command".
        SRTDEData jsData = new SRTDEData();
        
        jsData.putString("type", "command");
        jsData.putString("cmd", cmd);
        jsData.putString("param", params);
        jsData.putString("session", session);
        jsData.putString("mode", sessionMode);
        
        sendBytes(jsData.toBytes());
    }

    @Override
    public void handleData(SRTDEConnector.ConnTarget from, byte[] data, int len) {
        if (newServiceListener != null) newServiceListener.onDEServiceReceived(this, from, data, len);
    }
}
