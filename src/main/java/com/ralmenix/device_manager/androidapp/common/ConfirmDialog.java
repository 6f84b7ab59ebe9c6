/*
 * Shows a two-choice dialog from the dialog_back layout: the yes view closes it and then runs the
 * confirm callback, while the cancel view only closes it.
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

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView yesView, cancelView;
    private ClickCallback confirmListener, cancelListener;

    public ConfirmDialog(Context context, ClickCallback confirmListener, ClickCallback cancelListener) {
        super(context, R.style.CustomDialog);
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.context = context;
    }

    private void bindViews() {
        yesView = (TextView) findViewById(R.id.dialog_main_yesTV);
        cancelView = (TextView) findViewById(R.id.dialog_main_cancelTV);
        yesView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Dismisses before calling confirmListener, so the callback runs with the dialog already
     * closing; confirmListener must be non-null, since it is called without a check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_main_yesTV:
                dismiss();
                confirmListener.onClick(v);
                break;
            case R.id.dialog_main_cancelTV:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The no-title feature is requested before setContentView, which Android requires, and
     * bindViews then finds the two views in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_back);
        bindViews();
    }
}
