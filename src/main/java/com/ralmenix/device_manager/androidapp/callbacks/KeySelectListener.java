package com.ralmenix.device_manager.androidapp.callbacks;

/**
 * Called with the key code picked in a key dialog.
 */
public interface KeySelectListener {
    void onKeySelected(int keyCode);
}
