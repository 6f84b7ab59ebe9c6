/*
 * Presents a full-screen, bottom-aligned chooser with two options, each of which closes the dialog
 * and then runs its own callback, while a tap reaching the outer layout only closes it. When
 * deviceAddress is not empty, the device controller from the AppActivityManager singleton is asked
 * for its game type, which decides which option is switched off. The layout is set and views are
 * wired in onCreate, and window gravity and size are applied in show.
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
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

/**
 * Bottom sheet offering the xone and keyboard options for a new profile. deviceAddress names the
 * game it is made from; the option that does not fit the game's type (tGameLib) is greyed out and
 * disabled.
 */
public class TypeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String deviceAddress;
    private ClickCallback xoneListener;
    private ClickCallback keyboardListener;
    private LinearLayout typeLayout;
    private TextView xoneText;
    private TextView keyboardText;

    public TypeDialog(Context context, ClickCallback xoneListener, ClickCallback keyboardListener, String deviceAddress) {
        super(context, R.style.CustomDialog);
        this.xoneListener = xoneListener;
        this.keyboardListener = keyboardListener;
        this.deviceAddress = deviceAddress;
        this.context = context;
    }

    private void bindViews() {
        typeLayout = (LinearLayout) findViewById(R.id.typeLL);
        xoneText = (TextView) findViewById(R.id.type_dialog_xone);
        keyboardText = (TextView) findViewById(R.id.type_dialog_keyboard);

        typeLayout.setOnClickListener(this);
        xoneText.setOnClickListener(this);
        keyboardText.setOnClickListener(this);

        // With no address both options stay enabled and the type lookup is skipped.
        if (StringUtils.isEmpty(deviceAddress)) {
            return;
        }

        // 按设备的连接方式禁用其中一个选项
        switch (AppActivityManager.getInstance().getDeviceController().getGameType(deviceAddress)) {
            // Type 1 disables the keyboard option, type 2 the xone option; any other value leaves
            // both enabled.
            case 1:
                keyboardText.setTextColor(context.getResources().getColor(R.color.darkgray));
                // This must follow setOnClickListener, which makes the view clickable again; once
                // unclickable, the view no longer delivers clicks to onClick.
                keyboardText.setClickable(false);
                break;
            case 2:
                xoneText.setTextColor(context.getResources().getColor(R.color.darkgray));
                xoneText.setClickable(false);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.type_dialog_xone:
                dismiss();
                xoneListener.onClick(view);
                break;
            case R.id.type_dialog_keyboard:
                dismiss();
                keyboardListener.onClick(view);
                break;
            // A click reaching typeLL closes the dialog without any callback.
            case R.id.typeLL:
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
        setContentView(R.layout.dialog_type);
        bindViews();
    }

    @Override
    public void show() {
        // Attributes are set after super.show(), once the dialog has been created, and zero decor
        // padding lets the MATCH_PARENT size fill the window.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

}
