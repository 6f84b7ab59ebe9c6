/*
 * Declares the events a BLE connection reports to its listener: connection and its errors, timeout
 * and reconnect, service discovery, writes, incoming data and disconnection.
 */
package com.ralmenix.device_manager.newapp.ble.callback;

public interface BleCallback {
    void onConnectError(String error);

    void onDataReceived(byte[] data);

    void onConnectTimeout();

    void onReconnect();

    void onServicesDiscoveryFailed(int status);

    void onConnected();

    void onWriteSuccess();

    void onDisconnected();

    void onServicesDiscovered();

    void onWriteFailed(int status);
}
