/*
 * Wraps a scanned Bluetooth device with its signal strength, raw scan record, a type value and a
 * display name, and lets it cross Android component boundaries as a Parcelable. writeToParcel
 * places the five fields in one Bundle under fixed keys, and the Parcel constructor, reached
 * through CREATOR, reads the same keys back, so the two must change together.
 */
package com.ralmenix.device_manager.newapp.ble.device;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothLeDevice implements Parcelable {
    public static final Creator<BluetoothLeDevice> CREATOR = new Creator<BluetoothLeDevice>() {
        @Override
        public BluetoothLeDevice createFromParcel(Parcel parcel) {
            return new BluetoothLeDevice(parcel);
        }

        @Override
        public BluetoothLeDevice[] newArray(int size) {
            return new BluetoothLeDevice[size];
        }
    };
    private BluetoothDevice device;
    private byte[] scanRecord;
    /**
     * rssi and scanRecord have no getters here; they are only stored, parceled and printed by
     * toString.
     */
    private int rssi;
    private int type;
    private String deviceName;

    /**
     * Stores the arguments as given; the scan record array is kept by reference, not copied.
     */
    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, int type, String deviceName) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.type = type;
        this.deviceName = deviceName;
    }

    // Reads the bundle written by writeToParcel
    protected BluetoothLeDevice(Parcel parcel) {
        Bundle bundle = parcel.readBundle(getClass().getClassLoader());
        this.device = bundle.getParcelable("bluetooth_device");
        this.scanRecord = bundle.getByteArray("device_scanrecord");
        this.rssi = bundle.getInt("device_rssi");
        this.type = bundle.getInt("device_type");
        this.deviceName = bundle.getString("device_name");
    }

    /**
     * Requires a non-null device; DeviceRegistry uses this address both as its map key and as its
     * sort key.
     */
    public String getAddress() {
        return this.device.getAddress();
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "BluetoothLeDevice [mDevice=" + this.device + ", mRssi=" + this.rssi + ", mScanRecord=" + this.scanRecord + ",mType=" + this.type + ",mDeviceName=" + this.deviceName + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.putParcelable("bluetooth_device", this.device);
        bundle.putByteArray("device_scanrecord", this.scanRecord);
        bundle.putInt("device_rssi", this.rssi);
        bundle.putInt("device_type", this.type);
        bundle.putString("device_name", this.deviceName);
        parcel.writeBundle(bundle);
    }
}
