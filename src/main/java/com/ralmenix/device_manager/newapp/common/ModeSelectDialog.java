/*
 * Shows a full-screen dialog with five mode buttons and a back area, and passes the chosen mode to
 * a ModeListener as an int. Each button dismisses the dialog before calling onModeSelected, so the
 * listener runs with the dialog already closed. The numbers are not in layout order: normal sends
 * 1, invalid sends 0, invalid1 sends 2, invalid2 sends 3 and invalid3 sends 4. Pressing the back
 * area closes the dialog without calling the listener. The window layout is changed in show, after
 * the dialog is displayed and only if the owning activity is not finishing.
 */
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

public class ModeSelectDialog extends Dialog implements View.OnClickListener {

    private ModeListener listener;
    private LinearLayout backLayout;
    private TextView normalModeButton;
    private TextView invalidModeButton;
    private TextView invalidModeButton1;
    private TextView invalidModeButton2;
    private TextView invalidModeButton3;
    private Context context;

    /**
     * The context is later cast to Activity in show, so it must be one.
     */
    public ModeSelectDialog(Context context, ModeListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.context = context;
    }

    private void initViews() {
        backLayout = findViewById(R.id.backLL);
        normalModeButton = findViewById(R.id.button_mode_normal);
        invalidModeButton = findViewById(R.id.button_mode_invalid);
        invalidModeButton1 = findViewById(R.id.button_mode_invalid1);
        invalidModeButton2 = findViewById(R.id.button_mode_invalid2);
        invalidModeButton3 = findViewById(R.id.button_mode_invalid3);
        backLayout.setOnClickListener(this);
        normalModeButton.setOnClickListener(this);
        invalidModeButton.setOnClickListener(this);
        invalidModeButton1.setOnClickListener(this);
        invalidModeButton2.setOnClickListener(this);
        invalidModeButton3.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes only; the listener is not told that nothing was chosen.
            case R.id.backLL:
                dismiss();
                break;
            case R.id.button_mode_normal:
                dismiss();
                listener.onModeSelected(1);
                break;
            case R.id.button_mode_invalid:
                dismiss();
                listener.onModeSelected(0);
                break;
            case R.id.button_mode_invalid1:
                dismiss();
                listener.onModeSelected(2);
                break;
            case R.id.button_mode_invalid2:
                dismiss();
                listener.onModeSelected(3);
                break;
            case R.id.button_mode_invalid3:
                dismiss();
                listener.onModeSelected(4);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nstick_dialog_button_type);
        initViews();
    }

    @Override
    public void show() {
        // When the activity is finishing, nothing is shown and the window is left unchanged.
        if (!((Activity) context).isFinishing()) {
            super.show();
            // The window is set to fill the screen, aligned to the bottom, with the decor padding
            // removed, so the layout controls all spacing.
            final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(windowParams);
        }
    }
}
