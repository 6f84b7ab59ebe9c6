package com.ralmenix.device_manager.androidapp.callbacks;

/**
 * A page that its host can ask to reload its contents.
 */
public interface Refreshable {
    void refresh();
}
