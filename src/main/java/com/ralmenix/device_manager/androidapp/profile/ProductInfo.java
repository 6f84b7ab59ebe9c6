package com.ralmenix.device_manager.androidapp.profile;

/**
 * A Bluetooth device in the device lists: name is the MAC address, description the advertised name
 * (tBleConnect.macaddress, name), code the last connection time, width the state, height the device
 * code (in memory only).
 */
public class ProductInfo {
    private String name;
    private String description;
    private String code;
    private int width;
    private int height;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
