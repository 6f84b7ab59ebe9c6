package com.ralmenix.device_manager.androidapp.callbacks;

/**
 * A settings page told of device events by its host: new mouse info, and becoming the shown
 * page (activate, it listens for replies) or leaving it (deactivate).
 */
public interface DeviceEventListener {
    void onMouseInfo();

    void activate();

    void deactivate();
}
