package com.ralmenix.device_manager.androidapp.common;

import android.content.Context;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;

/**
 * The one-button notice that the device's firmware is already the latest: a TipDialog with that
 * fixed message.
 */
public class TipDialog2 extends TipDialog {

    public TipDialog2(Context context, ClickCallback listener) {
        super(context, context.getString(R.string.firmware_latest_tip), listener);
    }
}
