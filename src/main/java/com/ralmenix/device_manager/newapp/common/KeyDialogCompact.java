package com.ralmenix.device_manager.newapp.common;

import android.content.Context;

import com.ralmenix.device_manager.androidapp.callbacks.KeySelectListener;

/**
 * KeyDialog with the mode-16 button set: that pad's images, and no touchpad.
 */
public class KeyDialogCompact extends KeyDialog {

    /**
     * The touchpad code, which the mode-16 pad does not have.
     */
    private static final int CODE_TOUCHPAD = 13;

    public KeyDialogCompact(Context context, int defaultValue, int currentValue, KeySelectListener listener) {
        super(context, defaultValue, currentValue, listener, 16);
        codes.remove(Integer.valueOf(CODE_TOUCHPAD));
    }

    public KeyDialogCompact(Context context, int defaultValue, int currentValue, KeySelectListener listener, boolean analog) {
        this(context, defaultValue, currentValue, listener);
        leaveOutStickDirections(analog);
    }
}
