package com.ralmenix.device_manager.androidapp.callbacks;

/**
 * A settings page that its host asks to save the edited profile.
 */
public interface Saveable {
    void saveProfile();
}
