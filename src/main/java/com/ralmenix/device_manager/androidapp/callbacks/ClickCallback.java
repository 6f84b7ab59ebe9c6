package com.ralmenix.device_manager.androidapp.callbacks;

import android.view.View;

/**
 * Called when a dialog button is clicked.
 */
public interface ClickCallback {
    void onClick(View v);
}
