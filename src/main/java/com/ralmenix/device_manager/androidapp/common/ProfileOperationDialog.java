/*
 * Title-less menu of four profile actions: copy, paste, set default and delete. Each row closes
 * the dialog and then calls its own ClickCallback. The type given to the second constructor
 * chooses which copied-profile name in AppConstants decides whether paste is enabled. Types 0, 8,
 * 16 and 24 each map to one name; any other type, including the default -1 from the first
 * constructor, leaves paste as its click listener set it up.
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
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.newapp.common.AppConstants;

public class ProfileOperationDialog extends Dialog implements android.view.View.OnClickListener{

    private Context context;
    private LinearLayout copyView, pasteView, defaultView, deleteView;
    private TextView pasteText;

    private ClickCallback copyCallback;
    private ClickCallback pasteCallback;
    private ClickCallback defaultCallback;
    private ClickCallback deleteCallback;
    /**
     * -1 matches no case below, so paste stays clickable.
     */
    private int type = -1;

    public ProfileOperationDialog(Context context, ClickCallback copy, ClickCallback paste, ClickCallback setDefault, ClickCallback delete) {
        super(context, R.style.CustomDialog);
        this.copyCallback = copy;
        this.pasteCallback = paste;
        this.defaultCallback = setDefault;
        this.deleteCallback = delete;
        this.context = context;
    }

    public ProfileOperationDialog(Context context, ClickCallback copy, ClickCallback paste, ClickCallback setDefault, ClickCallback delete, int type) {
        super(context, R.style.CustomDialog);
        this.copyCallback = copy;
        this.pasteCallback = paste;
        this.defaultCallback = setDefault;
        this.deleteCallback = delete;
        this.type = type;
        this.context = context;
    }

    private void initViews() {
        copyView = (LinearLayout) findViewById(R.id.profile_operation_copy);
        pasteView = (LinearLayout) findViewById(R.id.profile_operation_paste);
        defaultView = (LinearLayout) findViewById(R.id.profile_operation_default);
        deleteView = (LinearLayout) findViewById(R.id.profile_operation_delete);
        pasteText  = (TextView) findViewById(R.id.pasteTV);

        // setOnClickListener also makes each view clickable, so the setClickable(false) calls
        // below must run after it to take effect.
        copyView.setOnClickListener(this);
        pasteView.setOnClickListener(this);
        defaultView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // Paste is only enabled when something was copied for this profile type
        switch(type){
        // For type 0, an empty ps4CopiedProfileName disables paste and grays its text; otherwise
        // paste is re-enabled with black text.
        case 0:
            if (StringUtils.isEmpty(AppConstants.ps4CopiedProfileName)) {
                pasteView.setClickable(false);
                pasteText.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                pasteView.setClickable(true);
                pasteText.setTextColor(context.getResources().getColor(R.color.black));
            }
            break;
        // The same rule for type 8, using ps3CopiedProfileName.
        case 8:
            if (StringUtils.isEmpty(AppConstants.ps3CopiedProfileName)) {
                pasteView.setClickable(false);
                pasteText.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                pasteView.setClickable(true);
                pasteText.setTextColor(context.getResources().getColor(R.color.black));
            }
            break;
        // The same rule for type 16, using xinputCopiedProfileName.
        case 16:
            if (StringUtils.isEmpty(AppConstants.xinputCopiedProfileName)) {
                pasteView.setClickable(false);
                pasteText.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                pasteView.setClickable(true);
                pasteText.setTextColor(context.getResources().getColor(R.color.black));
            }
            break;
        // The same rule for type 24, using keyboardCopiedProfileName.
        case 24:
            if (StringUtils.isEmpty(AppConstants.keyboardCopiedProfileName)) {
                pasteText.setTextColor(context.getResources().getColor(R.color.gray));
                pasteView.setClickable(false);
            } else {
                pasteView.setClickable(true);
                pasteText.setTextColor(context.getResources().getColor(R.color.black));
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {

        // Each callback is called after dismiss and without a null check, so all four must be
        // non-null.
        switch (v.getId()) {
        case R.id.profile_operation_copy:
            this.dismiss();
            copyCallback.onClick(v);
            break;
        case R.id.profile_operation_paste:
            this.dismiss();
            pasteCallback.onClick(v);
            break;
        case R.id.profile_operation_default:
            this.dismiss();
            defaultCallback.onClick(v);
            break;
        case R.id.profile_operation_delete:
            this.dismiss();
            deleteCallback.onClick(v);
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_profile_operation);
        initViews();

    }

}
