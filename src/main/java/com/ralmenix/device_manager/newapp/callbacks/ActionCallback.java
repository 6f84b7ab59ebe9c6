package com.ralmenix.device_manager.newapp.callbacks;

/**
 * Called when a dialog button is pressed.
 */
public interface ActionCallback {
    void onAction();
}
