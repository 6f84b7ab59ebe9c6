package com.ralmenix.device_manager.androidapp.profile;

/**
 * One chunk of the firmware file, kept by reference.
 */
public class DataPacket {
    public byte[] data;

    public DataPacket(byte[] data) {
        this.data = data;
    }
}
