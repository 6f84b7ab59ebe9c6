package com.ralmenix.device_manager.androidapp.profile;

/**
 * A row of tSysprofile: kind is the id, address the preference file name holding the profile, level
 * the state, size the device type, flags the flag (1 = in use).
 */
public class DeviceConfig {
    private String name;
    private int kind;
    private String address;
    private int level;
    private int size;
    private int flags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
