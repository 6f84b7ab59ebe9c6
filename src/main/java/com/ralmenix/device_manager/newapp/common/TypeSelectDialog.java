/*
 * Shows a full-screen dialog offering four controller types (ps4, ps3, xinput, keyboard), each
 * backed by its own ClickCallback. The ConfigPacket passed in decides which items can be picked:
 * an item whose value is 0 is greyed out and cannot be clicked. A null packet leaves all four
 * enabled and also skips the CodeMapper.selectedCode check that can hide the keyboard row. A tap
 * on an enabled item dismisses the dialog and then passes the clicked view to that item's
 * callback. A tap on the outer typeLL area only dismisses it.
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
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.newapp.profile.ConfigPacket;

public class TypeSelectDialog extends Dialog implements View.OnClickListener {

    private ClickCallback ps4Listener;
    private ClickCallback ps3Listener;
    private ClickCallback xinputListener;
    private ClickCallback keyboardListener;
    /**
     * May be null, in which case initViews changes no item.
     */
    private ConfigPacket deviceInfo;
    private Context context;
    private LinearLayout typeLayout;
    private TextView ps4Text;
    private TextView ps3Text;
    private TextView xinputText;
    private TextView keyboardText;
    private LinearLayout lineLayout;

    /**
     * Callbacks are matched by position: ps4, ps3, xinput, keyboard, then the packet that enables
     * them.
     */
    public TypeSelectDialog(Context context,
                            ClickCallback ps4, ClickCallback ps3, ClickCallback xinput,
                            ClickCallback keyboard, ConfigPacket configPacket) {
        super(context, R.style.CustomDialog);
        this.ps4Listener = ps4;
        this.ps3Listener = ps3;
        this.xinputListener = xinput;
        this.keyboardListener = keyboard;
        this.deviceInfo = configPacket;
        // Kept for the Activity cast in show and for color lookups in initViews.
        this.context = context;

    }

    private void initViews() {
        typeLayout = findViewById(R.id.typeLL);
        ps4Text = findViewById(R.id.type_dialog_ps4);
        ps3Text = findViewById(R.id.type_dialog_ps3);
        xinputText = findViewById(R.id.type_dialog_xinput);
        keyboardText = findViewById(R.id.type_dialog_keyboard);
        lineLayout = findViewById(R.id.lineLL);
        typeLayout.setOnClickListener(this);
        ps4Text.setOnClickListener(this);
        ps3Text.setOnClickListener(this);
        xinputText.setOnClickListener(this);
        keyboardText.setOnClickListener(this);
        if (deviceInfo != null) {
            // An item whose paired value is 0 is greyed and made unclickable: ps4 with getPs4,
            // ps3 with getPs3, xinput with getXinput, keyboard with getKeyboard. This must come
            // after setOnClickListener, which makes a view clickable again.
            if (deviceInfo.getPs4() == 0) {
                ps4Text.setTextColor(context.getResources().getColor(R.color.darkgray));
                ps4Text.setClickable(false);
            }
            if (deviceInfo.getPs3() == 0) {
                ps3Text.setTextColor(context.getResources().getColor(R.color.darkgray));
                ps3Text.setClickable(false);
            }
            if (deviceInfo.getXinput() == 0) {
                xinputText.setTextColor(context.getResources().getColor(R.color.darkgray));
                xinputText.setClickable(false);
            }
            if (deviceInfo.getKeyboard() == 0) {
                keyboardText.setTextColor(context.getResources().getColor(R.color.darkgray));
                keyboardText.setClickable(false);
            }
            // This check sits inside the deviceInfo null check, so with no packet the keyboard row
            // always stays visible.
            if (CodeMapper.selectedCode == 1990) {    // hide the keyboard item and its divider
                keyboardText.setVisibility(View.GONE);
                lineLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes only; no callback is called.
            case R.id.typeLL:
                dismiss();
                break;
            case R.id.type_dialog_ps4:
                dismiss();
                // The callback receives the clicked TextView, and it runs after dismiss has been
                // called.
                ps4Listener.onClick(view);
                break;
            case R.id.type_dialog_ps3:
                dismiss();
                ps3Listener.onClick(view);
                break;
            case R.id.type_dialog_xinput:
                dismiss();
                xinputListener.onClick(view);
                break;
            case R.id.type_dialog_keyboard:
                dismiss();
                keyboardListener.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tac_dialog_type);
        initViews();
    }

    @Override
    public void show() {
        // Nothing happens once the owning activity is finishing.
        if (!((Activity) context).isFinishing()) {
            super.show();
            // The window is set to fill the screen, aligned to the bottom, with the decor padding
            // removed; this is reapplied on every show.
            final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(windowParams);
        }
    }
}
