/*
 * Bottom-anchored dialog that turns a tap on one of several choice buttons into a numeric code for
 * a ModeListener. Subclasses pass a layout and the choice view ids. onCreate wires each choice and
 * the backdrop to one click handler, and onClick maps the tapped id to its index in that array.
 * show() does nothing while the host activity is finishing; otherwise it shows the dialog and
 * stretches its window.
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

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.listener.ModeListener;

/**
 * Full-screen bottom dialog with one button per choice, as ModeSelectDialog. Each choice dismisses
 * the dialog and then reports its code, the choice's place in the list (0, 1, 2, ...); tapping the
 * backdrop (backLL) only dismisses.
 */
public class PickerDialog extends Dialog implements View.OnClickListener {

    private ModeListener listener;
    private Context context;
    private int layoutRes;
    private int[] choiceIds;

    /**
     * The context must be an Activity, because show() casts it. The order of choiceIds fixes the
     * codes: the third id reports 2.
     */
    protected PickerDialog(Context context, ModeListener listener, int layoutRes, int... choiceIds) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.context = context;
        this.layoutRes = layoutRes;
        this.choiceIds = choiceIds;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // The backdrop id matches no entry, so it reports nothing. A duplicated id would report
        // once for each place it appears.
        for (int code = 0; code < choiceIds.length; code++) {
            if (view.getId() == choiceIds[code]) {
                listener.onModeSelected(code);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        // Each layout passed in needs a backLL view and every choice id, or findViewById returns
        // null and this call throws.
        findViewById(R.id.backLL).setOnClickListener(this);
        for (int id : choiceIds) {
            findViewById(id).setOnClickListener(this);
        }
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
