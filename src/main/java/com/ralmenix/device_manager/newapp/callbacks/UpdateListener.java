package com.ralmenix.device_manager.newapp.callbacks;

/**
 * Outcome and progress of a firmware update.
 */
public interface UpdateListener {
    void onUpdateSuccess();

    void onFailure();

    void onFirmwareError();

    void onCancelled();

    void onProgress(int progress);
}
