/*
 * Singleton registry of devices for SKYDeviceController searches: refresh empties the list and
 * starts a new search, and addDevice keeps each device once, deduplicated by name and id, in
 * arrival order for index-based reads through getCount and getDevice.
 */
package com.obbetia.torberel.app.de;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DECenter {

    private static DECenter instance = new DECenter();
    private Set<String> deviceKeys = new HashSet<>();
    private List<Device> devices = new ArrayList<>();

    SKYDeviceController controller = SKYDeviceController.sharedDevicesController();

    private DECenter() {

    }

    public static DECenter getInstance() {
        if (null == instance) {
            instance = new DECenter();
        }
        return instance;
    }

    public void refresh() {
        clear();
        controller.searchDevices();
    }

    public void addDevice(Device device) {
        // The dedup key joins name and id, so name "TV" with id 3 gives "TV_3"; a later device
        // with the same pair is ignored.
        String key = device.getName() + "_" + device.getId();
        if (!deviceKeys.contains(key)) {
            deviceKeys.add(key);
            devices.add(device);
        }
    }

    public void clear() {
        devices.clear();
        deviceKeys.clear();
    }

    public int getCount () {
        return deviceKeys.size();
    }

    /**
     * Valid indexes are 0 to getCount() - 1, because the key set and the list always grow and
     * clear together.
     */
    public Device getDevice(int i) {
        return devices.get(i);
    }
}
