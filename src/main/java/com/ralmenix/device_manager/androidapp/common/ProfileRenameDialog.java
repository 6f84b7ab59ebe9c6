/*
 * Title-less dialog with confirm, rename and cancel text buttons. Confirm and rename close the
 * dialog and then call their callbacks; cancel only closes it.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;

public class ProfileRenameDialog extends Dialog implements android.view.View.OnClickListener{

    private Context context;
    private TextView yesView, renameView, cancelView;

    private ClickCallback confirmListener, renameListener;

    private boolean editable;
    private LinearLayout renameLine;

    public ProfileRenameDialog(Context context, ClickCallback confirm, ClickCallback rename, boolean editable) {
        super(context, R.style.CustomDialog);
        this.confirmListener = confirm;
        this.renameListener = rename;
        this.context = context;
        this.editable = editable;
    }

    private void initViews() {
        yesView = (TextView) findViewById(R.id.dialog_main_yesTV);
        renameView = (TextView) findViewById(R.id.dialog_main_renameTV);
        cancelView = (TextView) findViewById(R.id.dialog_main_cancelTV);
        renameLine = (LinearLayout) findViewById(R.id.renameLine);

        // The rename button and its divider line are made visible here, whatever visibility the
        // layout gives them.
        renameView.setVisibility(View.VISIBLE);
        renameLine.setVisibility(View.VISIBLE);

        yesView.setOnClickListener(this);
        renameView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void dismiss() {
        // Guarded, so calling dismiss on a dialog that is not showing does nothing.
        if (this.isShowing())
        super.dismiss();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // dismiss runs before each callback; the confirm and rename callbacks must be non-null.
        case R.id.dialog_main_yesTV:
            dismiss();
            confirmListener.onClick(v);
            break;
        case R.id.dialog_main_renameTV:
            dismiss();
            renameListener.onClick(v);
            break;
        // Cancel has no callback.
        case R.id.dialog_main_cancelTV:
            dismiss();
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device_profile);
        initViews();

    }

}
