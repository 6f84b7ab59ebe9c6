/*
 * Shows a platform AlertDialog with a message and a single OK button, and runs an optional
 * ActionCallback when OK is pressed.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.callbacks.ActionCallback;

public class ConfirmAlert {

    private Context context;
    private String message;
    private ActionCallback callback;
    private AlertDialog.Builder builder;

    public ConfirmAlert(Context con, String msg, ActionCallback callback) {
        this.message = msg;
        this.context = con;
        this.callback = callback;
    }

    /**
     * Leaves callback null, so OK only closes the dialog.
     */
    public ConfirmAlert(Context con, String msg) {
        this.message = msg;
        this.context = con;
    }

    public void showMessage() {
        // Each call makes a new builder and dialog, so two calls show two dialogs.
        builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // The back key can close the dialog, and closing it that way does not run the callback.
        builder.setCancelable(true);
        builder.setPositiveButton(context.getString(R.string.custom_dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (callback != null) callback.onAction();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
