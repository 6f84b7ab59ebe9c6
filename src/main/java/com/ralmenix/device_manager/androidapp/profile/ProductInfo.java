package com.ralmenix.device_manager.androidapp.profile;

/**
 * A Bluetooth device in the device lists: the MAC address, the advertised name, the last connection
 * time and the state (tBleConnect.macaddress, name, lastcontime, state), and the device code (in
 * memory only).
 */
public class ProductInfo {
    private String macAddress;
    private String name;
    private String lastConnectTime;
    private int state;
    private int deviceCode;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastConnectTime(String lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }
}
