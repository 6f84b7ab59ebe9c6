package com.ralmenix.device_manager.androidapp.profile;

/**
 * A row of tSysprofile; the fields take the column names. prefrenceName is the preference file
 * name holding the profile, and flag is 1 when the profile is in use.
 */
public class DeviceConfig {
    private String name;
    private int id;
    private String prefrenceName;
    private int state;
    private int deviceType;
    private int flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPrefrenceName() {
        return prefrenceName;
    }

    public void setPrefrenceName(String prefrenceName) {
        this.prefrenceName = prefrenceName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
