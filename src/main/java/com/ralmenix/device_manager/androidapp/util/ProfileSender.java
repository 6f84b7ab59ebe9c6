package com.ralmenix.device_manager.androidapp.util;

import android.content.Context;
import android.widget.Toast;

import com.ralmenix.device_manager.androidapp.R;

/**
 * Tells the user how sending a profile to the device ended.
 */
public class ProfileSender {

    /**
     * actionType is the button that started the sending: 0 recovery, 1 default, 2 delete.
     */
    public static void showResult(Context context, boolean success, int actionType) {
        int text = R.string.parameter_fail;
        if (success) {
            switch (actionType) {
                case 0:
                    text = R.string.reset_success_new;
                    break;
                case 1:
                    text = R.string.default_success_new;
                    break;
                case 2:
                    text = R.string.empty_success_new;
                    break;
                default:
                    text = R.string.parameter_success;
                    break;
            }
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
