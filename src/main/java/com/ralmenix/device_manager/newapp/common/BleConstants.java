package com.ralmenix.device_manager.newapp.common;

public class BleConstants {
    /** Service, notify and write characteristic UUIDs of the connected device, set at connect time. */
    public static String serviceUuid, notifyUuid, writeUuid;
    /** The active slot of the current mode, from the device info. */
    public static int currentSlotProfile;
    /** Per-mode download state of mode 0, 8, 16 and 24, cleared by the device info. */
    public static String downloadStateKey0 = "mode0_download_state", downloadStateKey1 = "mode8_download_state",
            downloadStateKey2 = "mode16_download_state", downloadStateKey3 = "mode24_download_state";
}
