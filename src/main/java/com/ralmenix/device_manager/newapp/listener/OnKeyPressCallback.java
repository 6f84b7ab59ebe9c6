package com.ralmenix.device_manager.newapp.listener;

/**
 * Told of a key tapped on a side page: the page type, the key name and, for the stick, its index.
 */
public interface OnKeyPressCallback {
    void onKeyPress(int type, String message);

    void onKeyPress(int type, String message, int index);
}
