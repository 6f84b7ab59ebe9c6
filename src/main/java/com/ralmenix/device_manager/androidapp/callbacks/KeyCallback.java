package com.ralmenix.device_manager.androidapp.callbacks;

/**
 * Called with the keyboard key picked in a key dialog: its label, key code and modifier.
 */
public interface KeyCallback {
    void onKeySelected(String name, int keyCode, int modifier);
}
