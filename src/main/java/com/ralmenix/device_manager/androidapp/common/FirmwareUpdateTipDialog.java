/*
 * Title-less confirmation dialog with yes and cancel text buttons. Each button closes the dialog
 * and then calls its own ClickCallback, and the back key is ignored, so the user must pick one.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;

public class FirmwareUpdateTipDialog extends Dialog implements android.view.View.OnClickListener{

    private Context context;
    private TextView yesView, cancelView;

    private ClickCallback confirmListener;
    /**
     * Both callbacks are called without a null check, so each must be non-null.
     */
    private ClickCallback cancelListener;

    public FirmwareUpdateTipDialog(Context context, ClickCallback confirm, ClickCallback cancel) {
        super(context, R.style.CustomDialog);
        this.confirmListener = confirm;
        this.cancelListener = cancel;
        this.context = context;
    }

    private void initViews() {
        yesView = (TextView) findViewById(R.id.dialog_main_yesTV);
        cancelView = (TextView) findViewById(R.id.dialog_main_cancelTV);

        yesView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.dialog_main_yesTV:
            dismiss();
            confirmListener.onClick(v);
            break;
        case R.id.dialog_main_cancelTV:
            dismiss();
            cancelListener.onClick(v);
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_firmware_update_tip);
        initViews();

    }

    /**
     * The empty override stops the back key from closing the dialog.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

}
