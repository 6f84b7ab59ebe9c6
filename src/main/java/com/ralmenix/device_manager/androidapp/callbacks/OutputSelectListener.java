package com.ralmenix.device_manager.androidapp.callbacks;

/**
 * Called with the output index picked in the output dialog.
 */
public interface OutputSelectListener {
    void onOutputSelected(int index);
}
