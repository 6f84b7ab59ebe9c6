package com.ralmenix.device_manager.newapp.profile;

/**
 * Holds one row of tDeviceProfile: the profile name, its content and four int columns. Values are
 * stored as given, and the content array is kept by reference, not copied.
 */
public class DevicePacket {
    private String profileName;
    private byte[] profileContent;
    private int id;
    private int deviceType;
    private int modeType;
    private int flag;

    public int getDeviceType() {
        return this.deviceType;
    }

    // The columns of tDeviceProfile (Id, ProfileName, ProfileContent, Flag, DeviceType, ModeType).
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileContent(byte[] profileContent) {
        this.profileContent = profileContent;
    }

    public byte[] getProfileContent() {
        return profileContent;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getModeType() {
        return modeType;
    }
}
