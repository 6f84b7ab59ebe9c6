package com.ralmenix.device_manager.androidapp.callbacks;

/**
 * Called when a list row is clicked, with its position.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
