package com.ralmenix.device_manager.newapp.common;

import android.content.Context;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.listener.ModeListener;

/**
 * Chooses the mode of one LED: always on (0), fast flash (1), breathe (2) or off (3).
 */
public class LedModeDialog extends PickerDialog {

    public LedModeDialog(Context context, ModeListener listener) {
        super(context, listener, R.layout.dialog_led_mode,
                R.id.button_led_always, R.id.button_led_fast_flash, R.id.button_led_breathe, R.id.button_led_off);
    }
}
