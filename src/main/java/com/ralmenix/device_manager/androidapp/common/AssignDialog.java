/*
 * A full-screen dialog lets the user pick a controller input to assign and reports the choice
 * through a KeySelectListener. The constructor stores the title, the listener and two fallback key
 * codes. onCreate inflates the layout, then bindViews finds each control and routes every click to
 * onClick. onClick maps the tapped view to a numeric key code in selectedKey and shows its name
 * via InputUtils.getButtonName. Tapping the outer layout closes the dialog and hands selectedKey
 * to the listener, so the last control tapped before that wins.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.KeySelectListener;
import com.ralmenix.device_manager.androidapp.util.InputUtils;

public class AssignDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private KeySelectListener listener;
    private LinearLayout assignLayout;
    private TextView assignTextView;
    private TextView titleView;
    /**
     * Holds -1 until a control is tapped; that is the value the listener receives if the user
     * dismisses without picking anything.
     */
    private int selectedKey = -1;
    private String title;
    private Button lbButton, rbButton, ltButton, menuButton, rtButton, fnButton, ncButton, quickButton, walkButton, snipeButton, lsbCenter, rsbCenter, buttonA, buttonB, buttonX, buttonY, resetButton, defaultButton;
    private ImageView lsbUp, lsbDown, lsbLeft, lsbRight, lsbUpLeft, lsbUpRight, lsbDownLeft, lsbDownRight,
            rsbUp, rsbDown, rsbLeft, rsbRight, rsbUpLeft, rsbUpRight, rsbDownLeft, rsbDownRight,
            dpadUp, dpadDown, dpadLeft, dpadRight;
    /**
     * Codes chosen by the reset and default buttons; resetKey also supplies the label shown when
     * the dialog opens.
     */
    private int resetKey, defaultKey;

    /**
     * Only stores its arguments; no views exist until onCreate runs on the first show().
     */
    public AssignDialog(Context context, String title, int resetKey, int defaultKey, KeySelectListener listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;
        this.resetKey = resetKey;
        this.defaultKey = defaultKey;
        this.title = title;
    }


    /**
     * Must run after setContentView, because findViewById looks the ids up in the inflated
     * dialog_assign layout and returns null before it, which would make the setText calls below
     * throw.
     */
    private void bindViews() {
        assignLayout = (LinearLayout) findViewById(R.id.dialog_assignLL);
        titleView = (TextView) findViewById(R.id.assign_title_textview);
        assignTextView = (TextView) findViewById(R.id.assign_textview);
        titleView.setText(title);
        // The label starts with resetKey's name even though selectedKey is still -1, so the text
        // and the reported value differ until a tap.
        assignTextView.setText(InputUtils.getButtonName(resetKey));
        lbButton = (Button) findViewById(R.id.assign_lb);
        rbButton = (Button) findViewById(R.id.assign_rb);
        ltButton = (Button) findViewById(R.id.assign_lt);
        menuButton = (Button) findViewById(R.id.assign_menu);
        rtButton = (Button) findViewById(R.id.assign_rt);
        fnButton = (Button) findViewById(R.id.assign_fn);
        ncButton = (Button) findViewById(R.id.assign_nc);
        quickButton = (Button) findViewById(R.id.assign_quick);
        walkButton = (Button) findViewById(R.id.assign_walk);
        snipeButton = (Button) findViewById(R.id.assign_snipe);
        lsbCenter = (Button) findViewById(R.id.LSB_center);
        lsbUp = (ImageView) findViewById(R.id.lsb_up);
        lsbDown = (ImageView) findViewById(R.id.lsb_down);
        lsbLeft = (ImageView) findViewById(R.id.lsb_left);
        lsbRight = (ImageView) findViewById(R.id.lsb_right);
        lsbUpLeft = (ImageView) findViewById(R.id.lsb_ul);
        lsbUpRight = (ImageView) findViewById(R.id.lsb_ur);
        lsbDownLeft = (ImageView) findViewById(R.id.lsb_dl);
        lsbDownRight = (ImageView) findViewById(R.id.lsb_dr);
        rsbCenter = (Button) findViewById(R.id.RSB_center);
        rsbUp = (ImageView) findViewById(R.id.rsb_up);
        rsbDown = (ImageView) findViewById(R.id.rsb_down);
        rsbLeft = (ImageView) findViewById(R.id.rsb_left);
        rsbRight = (ImageView) findViewById(R.id.rsb_right);
        rsbUpLeft = (ImageView) findViewById(R.id.rsb_ul);
        rsbUpRight = (ImageView) findViewById(R.id.rsb_ur);
        rsbDownLeft = (ImageView) findViewById(R.id.rsb_dl);
        rsbDownRight = (ImageView) findViewById(R.id.rsb_dr);
        buttonA = (Button) findViewById(R.id.assign_a);
        buttonB = (Button) findViewById(R.id.assign_b);
        buttonX = (Button) findViewById(R.id.assign_x);
        buttonY = (Button) findViewById(R.id.assign_y);
        dpadUp = (ImageView) findViewById(R.id.up);
        dpadDown = (ImageView) findViewById(R.id.down);
        dpadLeft = (ImageView) findViewById(R.id.left);
        dpadRight = (ImageView) findViewById(R.id.right);
        resetButton = (Button) findViewById(R.id.assign_reset);
        defaultButton = (Button) findViewById(R.id.assign_default);
        // Captions and main_color text for the stick centers and face buttons are set in code.
        lsbCenter.setText("LSB");
        lsbCenter.setTextColor(context.getResources().getColor(R.color.main_color));
        rsbCenter.setText("RSB");
        rsbCenter.setTextColor(context.getResources().getColor(R.color.main_color));
        buttonA.setText("A");
        buttonA.setTextColor(context.getResources().getColor(R.color.main_color));
        buttonB.setText("B");
        buttonB.setTextColor(context.getResources().getColor(R.color.main_color));
        buttonX.setText("X");
        buttonX.setTextColor(context.getResources().getColor(R.color.main_color));
        buttonY.setText("Y");
        buttonY.setTextColor(context.getResources().getColor(R.color.main_color));
        // Every control, Button or ImageView, shares this dialog as its click listener, so onClick
        // needs a case for each id that should change selectedKey.
        lbButton.setOnClickListener(this);
        rbButton.setOnClickListener(this);
        ltButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        rtButton.setOnClickListener(this);
        fnButton.setOnClickListener(this);
        ncButton.setOnClickListener(this);
        quickButton.setOnClickListener(this);
        walkButton.setOnClickListener(this);
        snipeButton.setOnClickListener(this);
        lsbCenter.setOnClickListener(this);
        lsbUp.setOnClickListener(this);
        lsbDown.setOnClickListener(this);
        lsbLeft.setOnClickListener(this);
        lsbRight.setOnClickListener(this);
        lsbCenter.setOnClickListener(this);
        lsbUpLeft.setOnClickListener(this);
        lsbUpRight.setOnClickListener(this);
        lsbDownLeft.setOnClickListener(this);
        lsbDownRight.setOnClickListener(this);
        rsbCenter.setOnClickListener(this);
        rsbUp.setOnClickListener(this);
        rsbDown.setOnClickListener(this);
        rsbLeft.setOnClickListener(this);
        rsbRight.setOnClickListener(this);
        rsbCenter.setOnClickListener(this);
        rsbUpLeft.setOnClickListener(this);
        rsbUpRight.setOnClickListener(this);
        rsbDownLeft.setOnClickListener(this);
        rsbDownRight.setOnClickListener(this);
        buttonA.setOnClickListener(this);
        buttonB.setOnClickListener(this);
        buttonX.setOnClickListener(this);
        buttonY.setOnClickListener(this);
        dpadUp.setOnClickListener(this);
        dpadDown.setOnClickListener(this);
        dpadLeft.setOnClickListener(this);
        dpadRight.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
    }

    /**
     * Only the surrounding layout ends the dialog; taps on the controls inside it are handled by
     * their own click listener and only update the selection.
     */
    private void bindDismiss() {
        assignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with this dialog already
                // closing.
                dismiss();
                listener.onKeySelected(selectedKey);

            }
        });
    }

    /**
     * Translates the tapped view to a key code; for example, tapping the A button stores 4 and the
     * label then shows InputUtils.getButtonName(4).
     */
    @Override
    public void onClick(View v) {
        // There is no default branch, so an id not listed leaves selectedKey as it was, though the
        // label is still refreshed.
        switch (v.getId()) {
            case R.id.assign_lb:
                // The bumpers, triggers, menu and the extra named buttons map to fixed codes;
                // assign_nc selects 0.
                selectedKey = 12;
                break;
            case R.id.assign_rb:
                selectedKey = 13;
                break;
            case R.id.assign_lt:
                selectedKey = 29;
                break;
            case R.id.assign_menu:
                selectedKey = 2;
                break;
            case R.id.assign_rt:
                selectedKey = 30;
                break;
            case R.id.assign_fn:
                selectedKey = 27;
                break;
            case R.id.assign_nc:
                selectedKey = 0;
                break;
            case R.id.assign_quick:
                selectedKey = 25;
                break;
            case R.id.assign_walk:
                selectedKey = 26;
                break;
            case R.id.assign_snipe:
                selectedKey = 24;
                break;
            // Pressing a stick center selects 14 for the left stick and 15 for the right, apart
            // from the direction codes.
            case R.id.LSB_center:
                selectedKey = 14;
                break;
            // Left-stick directions use 16-23 and right-stick directions use 40-47, in the same
            // up, down, left, right, up-left, down-left, up-right, down-right order.
            case R.id.lsb_up:
                selectedKey = 16;
                break;
            case R.id.lsb_down:
                selectedKey = 17;
                break;
            case R.id.lsb_left:
                selectedKey = 18;
                break;
            case R.id.lsb_right:
                selectedKey = 19;
                break;
            case R.id.lsb_ur:
                selectedKey = 22;
                break;
            case R.id.lsb_dr:
                selectedKey = 23;
                break;
            case R.id.lsb_ul:
                selectedKey = 20;
                break;
            case R.id.lsb_dl:
                selectedKey = 21;
                break;
            case R.id.RSB_center:
                selectedKey = 15;
                break;
            case R.id.rsb_up:
                selectedKey = 40;
                break;
            case R.id.rsb_down:
                selectedKey = 41;
                break;
            case R.id.rsb_left:
                selectedKey = 42;
                break;
            case R.id.rsb_right:
                selectedKey = 43;
                break;
            case R.id.rsb_ur:
                selectedKey = 46;
                break;
            case R.id.rsb_dr:
                selectedKey = 47;
                break;
            case R.id.rsb_ul:
                selectedKey = 44;
                break;
            case R.id.rsb_dl:
                selectedKey = 45;
                break;
            // Face buttons A, B, X and Y take 4-7, and the d-pad up, down, left and right take
            // 8-11.
            case R.id.assign_a:
                selectedKey = 4;
                break;
            case R.id.assign_b:
                selectedKey = 5;
                break;
            case R.id.assign_x:
                selectedKey = 6;
                break;
            case R.id.assign_y:
                selectedKey = 7;
                break;
            case R.id.up:
                selectedKey = 8;
                break;
            case R.id.down:
                selectedKey = 9;
                break;
            case R.id.left:
                selectedKey = 10;
                break;
            case R.id.right:
                selectedKey = 11;
                break;
            // Reset and default copy the codes passed to the constructor, so the caller decides
            // what each of them selects.
            case R.id.assign_reset:
                selectedKey = resetKey;
                break;
            case R.id.assign_default:
                selectedKey = defaultKey;
                break;
        }
        // Refreshes the label after every tap, so it always names the currently selected code.
        assignTextView.setText(InputUtils.getButtonName(selectedKey));
    }

    /**
     * requestWindowFeature has to come before setContentView, since Android rejects feature
     * requests once content is set. bindDismiss relies on the assignLayout found by bindViews, so
     * that order matters too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_assign);
        bindViews();
        bindDismiss();
    }

    /**
     * Window attributes are set after super.show(), which on the first call also runs onCreate.
     * BOTTOM gravity, MATCH_PARENT width and height, and zero decor padding make the dialog cover
     * the whole window without the theme's inset.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }
}
