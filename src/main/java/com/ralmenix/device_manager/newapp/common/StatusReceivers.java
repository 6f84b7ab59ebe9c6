package com.ralmenix.device_manager.newapp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The two registrations of a live-status dialog's receiver: the adapter's replies arrive through
 * LocalBroadcastManager, while change_profile and mouse_info arrive as context broadcasts, so the
 * same receiver is registered twice, under two filters. The dialogs register it when they are
 * created and again when their window is attached after a reload, and release it when they close
 * or their window is detached, also when the host activity goes away with the dialog open.
 */
class StatusReceivers {

    private boolean registered;

    /** Registers the receiver in both places, unless it already is. */
    void register(Context context, BroadcastReceiver receiver) {
        if (registered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralmenix.device_manager.new.receiveFromBle");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralmenix.device_manager.new.change_profile");
        intentFilter.addAction("com.ralmenix.device_manager.new.mouse_info");
        context.registerReceiver(receiver, intentFilter);
        registered = true;
    }

    /**
     * Removes both registrations, if there are any. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, hence the flag.
     */
    void unregister(Context context, BroadcastReceiver receiver) {
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
