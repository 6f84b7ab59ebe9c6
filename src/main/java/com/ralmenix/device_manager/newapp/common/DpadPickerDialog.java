package com.ralmenix.device_manager.newapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.listener.ModeListener;

/**
 * Full-screen bottom dialog choosing what drives the stick input: left stick (0), d-pad (1) or
 * right stick (2). Each choice dismisses the dialog and then reports its code; tapping the
 * backdrop only dismisses.
 */
public class DpadPickerDialog extends Dialog implements View.OnClickListener {

    private ModeListener listener;
    private LinearLayout backLayout;
    private TextView leftStickButton;
    private TextView dpadButton;
    private TextView rightStickButton;
    private Context context;

    /**
     * The context must be an Activity, because show() casts it to check isFinishing().
     */
    public DpadPickerDialog(Context context, ModeListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.context = context;
    }

    private void initViews() {
        backLayout = findViewById(R.id.backLL);
        leftStickButton = findViewById(R.id.button_dpad_lstick);
        dpadButton = findViewById(R.id.button_dpad_dpad);
        rightStickButton = findViewById(R.id.button_dpad_rstick);
        backLayout.setOnClickListener(this);
        leftStickButton.setOnClickListener(this);
        dpadButton.setOnClickListener(this);
        rightStickButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLL:
                dismiss();
                break;
            case R.id.button_dpad_lstick:
                dismiss();
                listener.onModeSelected(0);
                break;
            case R.id.button_dpad_dpad:
                dismiss();
                listener.onModeSelected(1);
                break;
            case R.id.button_dpad_rstick:
                dismiss();
                listener.onModeSelected(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dpad_picker);
        initViews();
    }

    @Override
    public void show() {
        if (!((Activity) context).isFinishing()) {
            super.show();
            // Fills the screen, anchored at the bottom with no decor padding.
            final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(windowParams);
        }
    }
}
