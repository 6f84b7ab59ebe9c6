package com.ralmenix.device_manager.newapp.listener;

import com.ralmenix.device_manager.newapp.profile.model.SerialBlock;

/**
 * A side page that shows the given profile data for the given mode.
 */
public interface OnControllerStateCallback {
    void updateState(SerialBlock block, int state);
}
