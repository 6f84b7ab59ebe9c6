package com.ralmenix.device_manager.newapp.callbacks;

/**
 * Told where the progress bar has drawn its progress: the offset along the track and the progress.
 */
public interface ProgressCallback {
    void onProgressTextUpdate(float position, int progress);
}
