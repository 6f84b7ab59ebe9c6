/*
 * Holds app-wide string keys, blank placeholder strings and a shared mutable list of Bluetooth
 * devices as public static fields that any class can read or reassign.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {
    public static String deviceTypeKey = "device_type", myDeviceTypeKey = "my_device_type";
    public static List<BluetoothDevice> connectedDevices = new ArrayList<>();
    public static String placeholderText = "", placeholderValue = "";
    public static String updateFlagKey = "if_need_update";
    public static String settingsPointKey = "fragment_settings_point",
            aboutPointKey = "fragment_about_point", checkPointKey = "fragment_check_point";
}
