/*
 * Shows a full-screen, bottom-aligned dialog with three choices: one that only closes it and two
 * that close it and then run the first or second callback given to the constructor. Views are
 * found and wired in onCreate after the layout is set, and the window size and gravity are applied
 * in show.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;

/**
 * 退出应用的对话框
 */
public class QuitDialog extends Dialog {
    private Context context;
    private ClickCallback firstListener;
    private ClickCallback secondListener;
    private LinearLayout quitLayout;
    private LinearLayout disconnectOneLayout;
    private LinearLayout disconnectTwoLayout;

    public QuitDialog(Context context, ClickCallback firstListener, ClickCallback secondListener) {
        super(context, R.style.CustomDialog);
        this.firstListener = firstListener;
        this.secondListener = secondListener;
        this.context = context;
    }

    private void bindViews() {
        disconnectOneLayout = (LinearLayout) findViewById(R.id.disconnect_oneLL);
        disconnectTwoLayout = (LinearLayout) findViewById(R.id.disconnect_twoLL);
        quitLayout = (LinearLayout) findViewById(R.id.quitLL);

        quitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        disconnectOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss comes first, so the dialog is already closing when the callback runs.
                dismiss();
                firstListener.onClick(view);
            }
        });


        disconnectTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                secondListener.onClick(view);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_quit);

        bindViews();
    }


    @Override
    public void show() {
        // Attributes are changed after super.show(), which creates the dialog on its first show,
        // so the window and its decor view exist when they are set.
        super.show();
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Zero decor padding together with MATCH_PARENT lets the layout fill the whole window
        // width and height.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);

    }
}
