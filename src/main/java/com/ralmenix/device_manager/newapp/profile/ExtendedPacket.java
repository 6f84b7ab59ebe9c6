package com.ralmenix.device_manager.newapp.profile;

/**
 * Holds one extended packet. Fields default to null or 0. Nothing ties length, offset or checksum
 * to the payload, which is kept by reference.
 */
public class ExtendedPacket {
    private String tag;
    private int version;
    private String label;
    private int channel;
    private int length;
    private int offset;
    private byte[] payload;
    private int checksum;

    public int getChecksum() {
        return checksum;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getOffset() {
        return offset;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTag() {
        return tag;
    }

    public int getLength() {
        return length;
    }

    // The same fields under the column names of the local profile tables (Id, ProfileName,
    // ProfileContent, Type, Game, ProfilePos, DeviceType, State).
    public void setId(int channel) {
        this.channel = channel;
    }

    public int getId() {
        return channel;
    }

    public void setProfileName(String label) {
        this.label = label;
    }

    public String getProfileName() {
        return label;
    }

    public void setProfileContent(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getProfileContent() {
        return payload;
    }

    public void setType(int offset) {
        this.offset = offset;
    }

    public int getType() {
        return offset;
    }

    public void setGame(String tag) {
        this.tag = tag;
    }

    public String getGame() {
        return tag;
    }

    public void setProfilePos(int length) {
        this.length = length;
    }

    public int getProfilePos() {
        return length;
    }

    public void setDeviceType(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setState(int checksum) {
        this.checksum = checksum;
    }

    public int getState() {
        return checksum;
    }
}
