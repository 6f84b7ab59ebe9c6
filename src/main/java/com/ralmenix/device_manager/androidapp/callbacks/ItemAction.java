package com.ralmenix.device_manager.androidapp.callbacks;

import android.view.View;

/**
 * Called when a button inside a list row is clicked, with the row position.
 */
public interface ItemAction {
    void onAction(View v, int position);
}
