/*
 * Shows a title-less dialog with the given message and one confirm text; tapping that text runs
 * the supplied callback and then closes the dialog. The views are looked up and wired only once
 * the layout is set in onCreate.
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

public class CustomTipDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String message;
    private ClickCallback confirmListener;
    private TextView messageText;
    private TextView yesText;

    public CustomTipDialog(Context context, String message, ClickCallback confirmListener) {
        super(context, R.style.CustomDialog);
        this.message = message;
        this.context = context;
        this.confirmListener = confirmListener;
    }

    /**
     * Must run after setContentView, since findViewById only finds views in the inflated layout;
     * the confirm text is the only view given this listener.
     */
    private void bindViews() {
        yesText = (TextView) findViewById(R.id.dialog_custom_yesTV);
        messageText = (TextView) findViewById(R.id.dialog_custom_textview);

        yesText.setOnClickListener(this);
        messageText.setText(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_custom_yesTV:
                // The callback runs before dismiss, so it still sees the dialog showing.
                confirmListener.onClick(view);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_tip);
        bindViews();
    }
}
