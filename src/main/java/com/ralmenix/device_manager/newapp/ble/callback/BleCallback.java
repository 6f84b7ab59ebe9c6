package com.ralmenix.device_manager.newapp.ble.callback;

/**
 * Listener for BLE events; each method reports one kind of event.
 */
public interface BleCallback {
    void onName(String name);

    void onData(byte[] data);

    void onError();

    void onScanStarted();

    void onState(int state);

    void onConnected();

    void onWriteComplete();

    void onDisconnected();

    void onServicesDiscovered();

    void onMtuChanged(int mtu);
}
