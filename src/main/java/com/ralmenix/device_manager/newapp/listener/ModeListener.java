package com.ralmenix.device_manager.newapp.listener;

/**
 * Called with the mode picked in a mode dialog.
 */
public interface ModeListener {
    void onModeSelected(int mode);
}
