package com.ralmenix.device_manager.newapp.profile;

/**
 * Holds device text, a payload and four int fields. Values are stored as given, and the payload
 * array is kept by reference, not copied.
 */
public class DevicePacket {
    private String text;
    private byte[] payload;
    private int flags;
    private int mode;
    private int status;
    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public String getText() {
        return this.text;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMode() {
        return this.mode;
    }

    public int getStatus() {
        return this.status;
    }

    // The same fields under the column names of tDeviceProfile (Id, ProfileName, ProfileContent,
    // Flag, DeviceType, ModeType).
    public void setId(int flags) {
        this.flags = flags;
    }

    public int getId() {
        return flags;
    }

    public void setProfileName(String text) {
        this.text = text;
    }

    public String getProfileName() {
        return text;
    }

    public void setProfileContent(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getProfileContent() {
        return payload;
    }

    public void setFlag(int level) {
        this.level = level;
    }

    public int getFlag() {
        return level;
    }

    public void setDeviceType(int mode) {
        this.mode = mode;
    }

    public void setModeType(int status) {
        this.status = status;
    }

    public int getModeType() {
        return status;
    }
}
