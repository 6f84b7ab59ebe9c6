package com.ralmenix.device_manager.newapp.profile;

/**
 * Holds one row of a local profile table. Fields default to null or 0. Nothing ties the profile
 * position, type or state to the content, which is kept by reference.
 */
public class ExtendedPacket {
    private String game;
    private int deviceType;
    private String profileName;
    private int id;
    private int profilePos;
    private int type;
    private byte[] profileContent;
    private int state;

    // The columns of the local profile tables (Id, ProfileName, ProfileContent, Type, Game,
    // ProfilePos, DeviceType, State).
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

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getGame() {
        return game;
    }

    public void setProfilePos(int profilePos) {
        this.profilePos = profilePos;
    }

    public int getProfilePos() {
        return profilePos;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
