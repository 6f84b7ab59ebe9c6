/*
 * Collects scanned devices keyed by address, keeping the first entry seen for each address, and
 * hands them out either as the live map or as a list sorted by address.
 */
package com.ralmenix.device_manager.newapp.ble.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceRegistry {

    private ConcurrentHashMap<String, BluetoothLeDevice> devices = new ConcurrentHashMap();

    public boolean addDevice(BluetoothLeDevice device) {
        // A repeated address returns false and leaves the stored device, with its earlier signal
        // reading, unchanged.
        if (device == null || this.devices.containsKey(device.getAddress())) {
            return false;
        }
        this.devices.put(device.getAddress(), device);
        return true;
    }

    public void clear() {
        this.devices.clear();
    }

    /**
     * Returns the backing map itself, so changes made through it alter the registry.
     */
    public Map<String, BluetoothLeDevice> getDevices() {
        return this.devices;
    }

    public List<BluetoothLeDevice> getSortedDevices() {
        List<BluetoothLeDevice> devs = new ArrayList();
        devs.addAll(this.devices.values());
        Collections.sort(devs, new Comparator<BluetoothLeDevice>() {
            @Override
            public int compare(BluetoothLeDevice lhs, BluetoothLeDevice rhs) {
                return lhs.getAddress().compareToIgnoreCase(rhs.getAddress());
            }
        });
        return devs;
    }
}
