/*
 * Holds one profile row as plain fields written through setters. Nothing is validated, so any
 * field left unset reads as 0 or null.
 */
package com.ralmenix.device_manager.androidapp.profile;

/**
 * A row of tProfile: recordId=id, title=name; the other fields take their column names.
 */
public class ReportEntry {
    /**
     * Kept as a long, like profilePos, so a row id beyond the int range is held whole.
     */
    private long recordId;
    private String title;
    /**
     * path, deviceType, imageName and imagePath have setters only, so they can be written into the
     * entry but not read back from it.
     */
    private String path;
    private int type;
    private int deviceType;
    private String prefrenceName;
    private String imageName;
    private String imagePath;
    private String game;
    private long profilePos;
    private int state;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getPrefrenceName() {
        return prefrenceName;
    }

    public void setPrefrenceName(String prefrenceName) {
        this.prefrenceName = prefrenceName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public long getProfilePos() {
        return profilePos;
    }

    public void setProfilePos(long profilePos) {
        this.profilePos = profilePos;
    }

    /**
     * Returned as stored; the setter enforces no range.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
