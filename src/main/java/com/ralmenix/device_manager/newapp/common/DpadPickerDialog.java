package com.ralmenix.device_manager.newapp.common;

import android.content.Context;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.listener.ModeListener;

/**
 * Chooses what drives the stick input: left stick (0), d-pad (1) or right stick (2).
 */
public class DpadPickerDialog extends PickerDialog {

    public DpadPickerDialog(Context context, ModeListener listener) {
        super(context, listener, R.layout.dialog_dpad_picker,
                R.id.button_dpad_lstick, R.id.button_dpad_dpad, R.id.button_dpad_rstick);
    }
}
