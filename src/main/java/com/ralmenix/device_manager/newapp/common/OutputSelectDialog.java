/*
 * Shows a dialog with four output rows and a back area, and reports the picked row to an
 * OutputSelectListener as an int. Unlike the other dialogs here, each row calls the listener
 * before dismissing. The values do not follow the row numbers: row 1 sends 0, row 2 sends 2, row 3
 * sends 1 and row 4 sends 3. The back area only dismisses the dialog.
 */
package com.ralmenix.device_manager.newapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.OutputSelectListener;

public class OutputSelectDialog extends Dialog implements View.OnClickListener {

    private OutputSelectListener listener;
    private LinearLayout backLayout;
    private LinearLayout output1Layout;
    private LinearLayout output2Layout;
    private LinearLayout output3Layout;
    private LinearLayout output4Layout;
    private Context context;

    /**
     * The context must be an Activity, because show casts it to one.
     */
    public OutputSelectDialog(Context context, OutputSelectListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.context = context;
    }

    private void initViews() {
        backLayout = findViewById(R.id.backLL);
        output4Layout = findViewById(R.id.hori_output_4LL);
        output3Layout = findViewById(R.id.hori_output_3LL);
        output2Layout = findViewById(R.id.hori_output_2LL);
        output1Layout = findViewById(R.id.hori_output_1LL);
        backLayout.setOnClickListener(this);
        output1Layout.setOnClickListener(this);
        output2Layout.setOnClickListener(this);
        output3Layout.setOnClickListener(this);
        output4Layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLL:
                dismiss();
                break;
            case R.id.hori_output_4LL:
                // The listener runs while the dialog is still showing; dismiss follows.
                listener.onOutputSelected(3);
                dismiss();
                break;
            case R.id.hori_output_3LL:
                listener.onOutputSelected(1);
                dismiss();
                break;
            case R.id.hori_output_2LL:
                listener.onOutputSelected(2);
                dismiss();
                break;
            case R.id.hori_output_1LL:
                listener.onOutputSelected(0);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hori_dialog_output);
        initViews();
    }

    @Override
    public void show() {
        // Does nothing if the owning activity is finishing.
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }
}
