/*
 * Maps a service name to a new instance of the matching service class, or returns null when no
 * name matches.
 */
package com.obbetia.deservice;

import com.obbetia.deservice.newservices.SRTDEServerService;
import com.obbetia.deservice.oldservices.SRTDEAliveService;
import com.obbetia.deservice.oldservices.SRTDECommandService;
import com.obbetia.deservice.oldservices.SRTDEInfoService;
import com.obbetia.deservice.oldservices.SRTDEInputService;
import com.obbetia.deservice.oldservices.SRTDESensorService;

public class SRTDEServiceFactory {
    public static SRTDEService create(String serviceName) {
        SRTDEService service = null;
        if (serviceName!=null) {
            // Names are checked in this order; all but the last need an exact match, while the
            // last branch accepts any name ending in "SkySensor".
            if (serviceName.equals("ServerService"))
                service = new SRTDEServerService();
            else if (serviceName.equals("AliveService"))
                service = new SRTDEAliveService();
            else if (serviceName.equals("CommandService"))
                service = new SRTDECommandService();
            else if (serviceName.equals("InfoService"))
                service = new SRTDEInfoService();
            else if (serviceName.equals("SkyInput"))
                service = new SRTDEInputService();
            else if (serviceName.endsWith("SkySensor"))
                service = new SRTDESensorService();
        }
        // A null name or an unknown name returns null.
        return service;
    }
}
