package com.ralmenix.device_manager.androidapp.callbacks;

/**
 * Host screen of the tabs; shows or hides the badge on the settings tab.
 */
public interface HostListener {
    void setSettingsPoint(int visibility);
}
