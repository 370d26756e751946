/*
 * Describes a discovered device built from a service point: the point's name is split into name,
 * type and id, and services are appended from comma-separated strings. toString() and fromJson()
 * round-trip a device through a JSON object with "point" and "services" keys. The services are
 * stored as the list's own text form and split back apart when read.
 */
package com.obbetia.deservice;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Device {

    private String type;
    private String name;
    private String id;
    private SRTDEServiceClient.ServicePoint servicePoint;
    /**
     * Kept in insertion order; addServices appends without removing duplicates.
     */
    private List<String> services = new ArrayList<String>();

    public Device(SRTDEServiceClient.ServicePoint servicePoint) {
        this.servicePoint = servicePoint;
        // The service point must be non-null, as its name is read here.
        parseInfo(servicePoint.name);
    }

    public void addServices(String serviceStr) {
        if (serviceStr != null) {
            String[] servicsStrs = serviceStr.split(",");
            for (int i = 0; i < servicsStrs.length; i++) {
                services.add(servicsStrs[i]);
            }
        }
    }

    public List<String> getServices() {
        return services;
    }

    // info is either "id" or "name|type|id"
    private void parseInfo(String info) {
        System.out.println("tv name: " + info);
        // Trailing empty fields are dropped by split, so "tv|box|" yields two parts, matches
        // neither branch and leaves every field null; the getters then report "unknown".
        String[] parts = info.split("\\|");
        if (parts.length == 1) {
            id = parts[0];
        }
        if (parts.length == 3) {
            if (!parts[0].equals("")) {
                name = parts[0];
            } else {
                name = "unknown";
            }
            if (!parts[1].equals("")) {
                type = parts[1];
            }
            if (!parts[2].equals("")) {
                id = parts[2];
            }
        }
    }

    public SRTDEServiceClient.ServicePoint getServicePoint() {
        return servicePoint;
    }

    public String getType() {
        return (type == null) ? "unknown" : type;
    }

    public String getName() {
        return (name == null) ? "unknown" : name;
    }

    public String getId() {
        return (id == null) ? "unknown" : id;
    }


    public static Device fromJson(String deviceJson) {
        Device device = null;
        JSONObject deviceObj = null;
        try {
            // Malformed JSON is logged and the method returns null.
            deviceObj = JSONObject.parseObject(deviceJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (deviceObj != null) {
            String servicePointStr = null;
            String servicesStr;
            try {
                servicePointStr = deviceObj.getString("point");
                servicesStr = deviceObj.getString("services");
            } catch (JSONException e) {
                e.printStackTrace();
                servicesStr = "";
            }
            if (servicePointStr != null) {
                device = new Device(SRTDEServiceClient.ServicePoint.parse(servicePointStr));
            }
            // toString() writes the list as "[a, b]", or "[]" for a device without services.
            if (servicesStr != null && device != null && !"[]".equals(servicesStr)) {
                // "[a, b]" becomes "a,b" and then the entries a and b; a service name containing a
                // comma or bracket would not survive this round trip.
                device.addServices(servicesStr.replace("[", "").replace("]", "").replace(", ", ","));
            }
        }
        return device;
    }

    @Override
    public String toString() {
        JSONObject deviceObj = new JSONObject();
        try {
            deviceObj.put("point", servicePoint.toString());
            deviceObj.put("services", services.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObj.toString();
    }

}
