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
 * Full-screen bottom dialog choosing the mode of one LED: always on (0), fast flash (1), breathe
 * (2) or off (3). Each choice dismisses the dialog and then reports its code; tapping the backdrop
 * only dismisses.
 */
public class LedModeDialog extends Dialog implements View.OnClickListener {

    private ModeListener listener;
    private LinearLayout backLayout;
    private TextView alwaysButton;
    private TextView fastFlashButton;
    private TextView breatheButton;
    private TextView offButton;
    private Context context;

    /**
     * The context must be an Activity, because show() casts it to check isFinishing().
     */
    public LedModeDialog(Context context, ModeListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.context = context;
    }

    private void initViews() {
        backLayout = findViewById(R.id.backLL);
        alwaysButton = findViewById(R.id.button_led_always);
        fastFlashButton = findViewById(R.id.button_led_fast_flash);
        breatheButton = findViewById(R.id.button_led_breathe);
        offButton = findViewById(R.id.button_led_off);
        backLayout.setOnClickListener(this);
        alwaysButton.setOnClickListener(this);
        fastFlashButton.setOnClickListener(this);
        breatheButton.setOnClickListener(this);
        offButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLL:
                dismiss();
                break;
            case R.id.button_led_always:
                dismiss();
                listener.onModeSelected(0);
                break;
            case R.id.button_led_fast_flash:
                dismiss();
                listener.onModeSelected(1);
                break;
            case R.id.button_led_breathe:
                dismiss();
                listener.onModeSelected(2);
                break;
            case R.id.button_led_off:
                dismiss();
                listener.onModeSelected(3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_led_mode);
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
