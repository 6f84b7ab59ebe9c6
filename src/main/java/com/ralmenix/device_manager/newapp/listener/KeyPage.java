package com.ralmenix.device_manager.newapp.listener;

/**
 * A keyboard page that shows the given key data.
 */
public interface KeyPage {
    void updateKeys(int[] data, int state);
}
