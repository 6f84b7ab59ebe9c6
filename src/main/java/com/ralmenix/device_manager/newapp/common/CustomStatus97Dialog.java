/*
 * Shows a full-screen dialog that mirrors the live state of each button and stick direction, using
 * packets that arrive as local broadcasts. onCreate loads the active profile's key mapping, looks
 * up the views, builds a Handler, registers the receiver and sends an opening request. release
 * sends the same buffer with byte 1 cleared, unregisters the receiver and dismisses the dialog.
 * The receiver turns each matching packet into a bit mask. Every bit then posts one of two Handler
 * messages, so view changes run on the Handler's thread. Profile-change and mouse-info broadcasts
 * call reload, which hides the dialog, reloads the mapping, rebinds the views and shows it again.
 */
package com.ralmenix.device_manager.newapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.keys.KeyCodec;
import com.ralmenix.device_manager.newapp.keys.KeyParts;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

public class CustomStatus97Dialog extends Dialog implements View.OnClickListener {
    /**
     * Used for resources and the broadcast manager. show casts it to Activity, so a non-Activity
     * context makes show throw ClassCastException.
     */
    private Context context;
    /**
     * Passed to every AppUiUtils icon lookup so pressed and normal icons match the caller's
     * variant.
     */
    private int theme;
    /**
     * Outgoing 20-byte payload that both sends reuse. onCreate puts 0x46 in byte 0 and 1 in byte 1
     * before the opening request; release sets byte 1 to 0 and sends the same array again.
     */
    private byte[] buffer = new byte[20];
    /**
     * One packet object shared by all sends. sendCommand overwrites its bytes, page, request code
     * and activity tag each time, so no field carries over from a previous send.
     */
    private RequestPacket command = new RequestPacket();
    /**
     * Decoded key mapping of the active profile. It stays null until loadProfile finds a named
     * profile, and both the handler and bindButtons check it before they index getFront() or
     * getBack().
     */
    private KeyParts buttonLayout;
    private ImageView shareButton, optionButton, circleButton, triangleButton,
            squareButton, r3Button, r1Button, r2Button, l3Button,
            l1Button, l2Button, fnButton, psButton, touchpadButton, forkButton, joystickPressImg;
    private ImageView upImg, downImg, leftImg, rightImg, leftUpImg, leftDownImg, rightUpImg, rightDownImg;
    private RelativeLayout backLayout;
    /**
     * Recreated on every bindButtons call, so after reload the receiver posts to the new instance.
     */
    private Handler handler;
    /**
     * Mask from the most recent matching packet; each packet overwrites it completely.
     */
    private Long buttonMask;
    /**
     * The receiver is registered through this helper in onCreate and onAttachedToWindow, and
     * unregistered in onDetachedFromWindow and release.
     */
    private final StatusReceivers receivers = new StatusReceivers();
    /**
     * Handles three actions: device packets, profile changes and mouse info.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() == "com.ralmenix.device_manager.new.receiveFromBle") {
                    ResponsePacket data = intent.getParcelableExtra("Value");
                    // Only packets tagged CustomStatus97Dialog are used, the same tag sendCommand
                    // stamps on outgoing requests. A packet with another tag or an empty tag is
                    // ignored.
                    if (!StringUtils.isEmpty(data.getActivity()) && data.getActivity().equals("CustomStatus97Dialog")) {
                        // The bits are parsed in base 2, so the rightmost character becomes bit 0.
                        // For example, "101" gives mask 5: share (bit 0) and circle (bit 2) are
                        // pressed, and every other button is released.
                        String buttonMaskBinaryString = AppUiUtils.bytesToBitString(data.getBytes());
                        buttonMask = Long.parseLong(buttonMaskBinaryString, 2);
                        /*share*/
                        if ((buttonMask & (1L << 0)) != 0) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                        /*option*/
                        if ((buttonMask & (1L << 1)) != 0) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                        /*circle*/
                        if ((buttonMask & (1L << 2)) != 0) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                        /*fork*/
                        if ((buttonMask & (1L << 3)) != 0) {
                            handler.sendEmptyMessage(6);
                        } else {
                            handler.sendEmptyMessage(7);
                        }
                        /*square*/
                        if ((buttonMask & (1L << 4)) != 0) {
                            handler.sendEmptyMessage(8);
                        } else {
                            handler.sendEmptyMessage(9);
                        }
                        /*triangle*/
                        if ((buttonMask & (1L << 5)) != 0) {
                            handler.sendEmptyMessage(10);
                        } else {
                            handler.sendEmptyMessage(11);
                        }
                        /*L1*/
                        if ((buttonMask & (1L << 6)) != 0) {
                            handler.sendEmptyMessage(12);
                        } else {
                            handler.sendEmptyMessage(13);
                        }
                        /*R1*/
                        if ((buttonMask & (1L << 7)) != 0) {
                            handler.sendEmptyMessage(14);
                        } else {
                            handler.sendEmptyMessage(15);
                        }
                        /*L2*/
                        if ((buttonMask & (1L << 8)) != 0) {
                            handler.sendEmptyMessage(16);
                        } else {
                            handler.sendEmptyMessage(17);
                        }
                        /*R2*/
                        if ((buttonMask & (1L << 9)) != 0) {
                            handler.sendEmptyMessage(18);
                        } else {
                            handler.sendEmptyMessage(19);
                        }
                        /*L3*/
                        if ((buttonMask & (1L << 10)) != 0) {
                            handler.sendEmptyMessage(20);
                        } else {
                            handler.sendEmptyMessage(21);
                        }
                        /*R3*/
                        if ((buttonMask & (1L << 11)) != 0) {
                            handler.sendEmptyMessage(22);
                        } else {
                            handler.sendEmptyMessage(23);
                        }
                        /*fn*/
                        if ((buttonMask & (1L << 12)) != 0) {
                            handler.sendEmptyMessage(24);
                        } else {
                            handler.sendEmptyMessage(25);
                        }
                        /*touch*/
                        if ((buttonMask & (1L << 13)) != 0) {
                            handler.sendEmptyMessage(26);
                        } else {
                            handler.sendEmptyMessage(27);
                        }
                        /*up*/
                        if ((buttonMask & (1L << 18)) != 0) {
                            handler.sendEmptyMessage(34);
                        } else {
                            handler.sendEmptyMessage(35);
                        }
                        /*down*/
                        if ((buttonMask & (1L << 19)) != 0) {
                            handler.sendEmptyMessage(36);
                        } else {
                            handler.sendEmptyMessage(37);
                        }
                        /*left*/
                        if ((buttonMask & (1L << 20)) != 0) {
                            handler.sendEmptyMessage(38);
                        } else {
                            handler.sendEmptyMessage(39);
                        }
                        /*right*/
                        if ((buttonMask & (1L << 21)) != 0) {
                            handler.sendEmptyMessage(40);
                        } else {
                            handler.sendEmptyMessage(41);
                        }
                        /*left up*/
                        if ((buttonMask & (1L << 22)) != 0) {
                            handler.sendEmptyMessage(42);
                        } else {
                            handler.sendEmptyMessage(43);
                        }
                        /*right up*/
                        if ((buttonMask & (1L << 23)) != 0) {
                            handler.sendEmptyMessage(44);
                        } else {
                            handler.sendEmptyMessage(45);
                        }
                        /*left down*/
                        if ((buttonMask & (1L << 24)) != 0) {
                            handler.sendEmptyMessage(46);
                        } else {
                            handler.sendEmptyMessage(47);
                        }
                        /*right down*/
                        if ((buttonMask & (1L << 25)) != 0) {
                            handler.sendEmptyMessage(48);
                        } else {
                            handler.sendEmptyMessage(49);
                        }
                        /*ps*/
                        if ((buttonMask & (1L << 26)) != 0) {
                            // The ps bit is handled through messages 122 and 123 instead of
                            // continuing the numbering after 49.
                            handler.sendEmptyMessage(122);
                        } else {
                            handler.sendEmptyMessage(123);
                        }
                    }
                } else if (intent.getAction().equals("com.ralmenix.device_manager.new.change_profile")) {
                    if (ActiveProfile.currentProfile == PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)) {
                        reload();
                    }
                } else if (intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")) {
                    // Mouse info reloads unconditionally, even when the profile has not changed.
                    reload();
                }
            }
        }
    };

    public CustomStatus97Dialog(Context context, int theme) {
        // The dialog always uses R.style.CustomDialog. The theme argument only selects icon
        // variants in AppUiUtils.
        super(context, R.style.CustomDialog);
        // Kept separately from getContext() because show needs the original Activity to check
        // isFinishing.
        this.context = context;
        this.theme = theme;
    }

    /**
     * Broadcasts the shared packet on send2Ble under the extra "Value". Both callers pass page 1
     * and request code 0x46, the same value that onCreate puts in buffer[0]. The receiver accepts
     * only responses that carry this same activity tag.
     */
    private void sendCommand(int pageNum, byte[] buffer, int requestCode) {
        command.setBytes(buffer);
        command.setPageNum(pageNum);
        command.setRequestCode(requestCode);
        command.setActivity("CustomStatus97Dialog");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Hiding and reshowing the dialog triggers onDetachedFromWindow and onAttachedToWindow, which
     * unregister and then register the receiver. Views are looked up again and icons reset to
     * normal before the slide animation is applied for the new show.
     */
    private void reload() {
        dismiss();
        loadProfile();
        bindButtons();
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Style);
        show();
    }

    /**
     * Leaves buttonLayout unchanged when there is no profile or its name is empty. Until a profile
     * has loaded, bindButtons leaves the button icons as the layout has them.
     */
    private void loadProfile() {
        DevicePacket profile;
        // The profile is looked up through the device manager held by ActivityStackManager, keyed
        // by the stored DEVICE_MODE preference.
        profile = ActivityStackManager.getInstance().getDeviceManager().getActiveProfile(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
        if (profile != null && !StringUtils.isEmpty(profile.getProfileName())) {
            // Profile bytes are widened to unsigned ints before KeyCodec.decode. The handler and
            // bindButtons index the resulting parts as front 0 to 13 for the buttons and back 0
            // for ps.
            buttonLayout = KeyCodec.decode(AppUiUtils.bytesToUnsignedInts(profile.getProfileContent())).getParts();
        }
    }

    private void bindButtons() {
        // The no-argument Handler binds to the Looper of the thread that calls bindButtons, so
        // every message updates views on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Without a profile only the stick directions (34 to 49) are shown.
                if (buttonLayout == null && (msg.what < 34 || msg.what > 49)) {
                    return;
                }
                // An even code sets the pressed background and the mapped pressed icon; the next
                // odd code restores the normal pair. For example, bit 6 set posts 12, so l1Button
                // gets btn_circle_big_pressed and getMappingImageRes(front[6]).
                switch (msg.what) {
                    case 0:
                        shareButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        shareButton.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[0], theme));
                        break;
                    case 1:
                        shareButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        shareButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[0], theme));
                        break;
                    case 2:
                        optionButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        optionButton.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[1], theme));
                        break;
                    case 3:
                        optionButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        optionButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[1], theme));
                        break;
                    case 4:
                        circleButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        circleButton.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[2], theme));
                        break;
                    case 5:
                        circleButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        circleButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[2], theme));
                        break;
                    case 6:
                        forkButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        forkButton.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[3], theme));
                        break;
                    case 7:
                        forkButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        forkButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[3], theme));
                        break;
                    case 8:
                        squareButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        squareButton.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[4], theme));
                        break;
                    case 9:
                        squareButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        squareButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[4], theme));
                        break;
                    case 10:
                        triangleButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        triangleButton.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[5], theme));
                        break;
                    case 11:
                        triangleButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        triangleButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[5], theme));
                        break;
                    case 12:
                        l1Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        l1Button.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[6], theme));
                        break;
                    case 13:
                        l1Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        l1Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[6], theme));
                        break;
                    case 14:
                        r1Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        r1Button.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[7], theme));
                        break;
                    case 15:
                        r1Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        r1Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[7], theme));
                        break;
                    case 16:
                        l2Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        l2Button.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[8], theme));
                        break;
                    case 17:
                        l2Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        l2Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[8], theme));
                        break;
                    case 18:
                        r2Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        r2Button.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[9], theme));
                        break;
                    case 19:
                        r2Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        r2Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[9], theme));
                        break;
                    case 20:
                        l3Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        l3Button.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[10], theme));
                        break;
                    case 21:
                        l3Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        l3Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[10], theme));
                        break;
                    case 22:
                        r3Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        r3Button.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[11], theme));
                        break;
                    case 23:
                        r3Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        r3Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[11], theme));
                        break;
                    case 24:
                        fnButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        fnButton.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[12], theme));
                        break;
                    case 25:
                        fnButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        fnButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[12], theme));
                        break;
                    case 26:
                        // The touchpad swaps between its own click and idle backgrounds instead of
                        // the circle ones.
                        touchpadButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad_click));
                        touchpadButton.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getFront()[13], theme));
                        break;
                    case 27:
                        touchpadButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad));
                        touchpadButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[13], theme));
                        break;
                    // Codes 34 to 41 toggle the four straight arrows independently, so up and left
                    // can be visible together.
                    case 34:
                        upImg.setVisibility(View.VISIBLE);
                        break;
                    case 35:
                        upImg.setVisibility(View.GONE);
                        break;
                    case 36:
                        downImg.setVisibility(View.VISIBLE);
                        break;
                    case 37:
                        downImg.setVisibility(View.GONE);
                        break;
                    case 38:
                        leftImg.setVisibility(View.VISIBLE);
                        break;
                    case 39:
                        leftImg.setVisibility(View.GONE);
                        break;
                    case 40:
                        rightImg.setVisibility(View.VISIBLE);
                        break;
                    case 41:
                        rightImg.setVisibility(View.GONE);
                        break;
                    case 42:
                        leftUpImg.setVisibility(View.VISIBLE);
                        // A diagonal hides all four straight arrows. Bit 18 is checked before bit
                        // 22, so a packet with both set posts 34 and then 42: up is shown, then
                        // hidden again, leaving only the left-up image.
                        hideJoystickArrows();
                        break;
                    case 43:
                        leftUpImg.setVisibility(View.GONE);
                        break;
                    case 44:
                        rightUpImg.setVisibility(View.VISIBLE);
                        hideJoystickArrows();
                        break;
                    case 45:
                        rightUpImg.setVisibility(View.GONE);
                        break;
                    case 46:
                        leftDownImg.setVisibility(View.VISIBLE);
                        hideJoystickArrows();
                        break;
                    case 47:
                        leftDownImg.setVisibility(View.GONE);
                        break;
                    case 48:
                        rightDownImg.setVisibility(View.VISIBLE);
                        hideJoystickArrows();
                        break;
                    case 49:
                        rightDownImg.setVisibility(View.GONE);
                        break;
                    case 122:
                        psButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        // ps is the only button whose icon comes from the back array.
                        psButton.setImageResource(AppUiUtils.getMappingImageRes(buttonLayout.getBack()[0], theme));
                        break;
                    case 123:
                        psButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        psButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getBack()[0], theme));
                        break;
                    default:
                        break;
                }
            }
        };
        // The handler reads these fields when a message runs, not when it is built, so assigning
        // them afterwards still takes effect. Repeating the lookups in reload keeps the fields
        // pointing at the current content views.
        shareButton = (ImageView) findViewById(R.id.button_share);
        psButton = (ImageView) findViewById(R.id.button_ps);
        optionButton = (ImageView) findViewById(R.id.button_option);
        touchpadButton = (ImageView) findViewById(R.id.button_touchpad);
        fnButton = (ImageView) findViewById(R.id.button_fn);
        forkButton = (ImageView) findViewById(R.id.button_fork);
        circleButton = (ImageView) findViewById(R.id.button_cir);
        squareButton = (ImageView) findViewById(R.id.button_squ);
        triangleButton = (ImageView) findViewById(R.id.button_tri);
        l1Button = (ImageView) findViewById(R.id.button_l1);
        l2Button = (ImageView) findViewById(R.id.button_l2);
        l3Button = (ImageView) findViewById(R.id.button_l3);
        r1Button = (ImageView) findViewById(R.id.button_r1);
        r2Button = (ImageView) findViewById(R.id.button_r2);
        r3Button = (ImageView) findViewById(R.id.button_r3);
        /*joystick*/
        joystickPressImg = (ImageView) findViewById(R.id.joystick_pressImg);
        upImg = (ImageView) findViewById(R.id.joystick_up);
        downImg = (ImageView) findViewById(R.id.joystick_down);
        leftImg = (ImageView) findViewById(R.id.joystick_left);
        rightImg = (ImageView) findViewById(R.id.joystick_right);
        leftUpImg = (ImageView) findViewById(R.id.joystick_leftup);
        leftDownImg = (ImageView) findViewById(R.id.joystick_leftdown);
        rightUpImg = (ImageView) findViewById(R.id.joystick_rightup);
        rightDownImg = (ImageView) findViewById(R.id.joystick_rightdown);

        backLayout = (RelativeLayout) findViewById(R.id.backRL);
        // A tap on the background area reaches onClick, which calls release.
        backLayout.setOnClickListener(this);
        // Every button starts in its normal icon until the first packet arrives. Backgrounds are
        // left as the layout defines them. Without a profile the layout's images stay.
        if (buttonLayout == null) {
            return;
        }
        // These indices must stay in step with the handler cases: fork uses front[3], fn uses
        // front[12] and ps uses back[0]. A mapping change made in only one place would show
        // different icons before and after the first packet.
        psButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getBack()[0], theme));
        shareButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[0], theme));
        fnButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[12], theme));
        optionButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[1], theme));
        circleButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[2], theme));
        squareButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[4], theme));
        triangleButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[5], theme));
        forkButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[3], theme));
        l1Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[6], theme));
        r1Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[7], theme));
        l2Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[8], theme));
        r2Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[9], theme));
        l3Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[10], theme));
        r3Button.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[11], theme));
        touchpadButton.setImageResource(AppUiUtils.getNormalMappingImageRes(buttonLayout.getFront()[13], theme));
    }

    /**
     * Only the straight arrows are cleared. Diagonal images stay until their own clear message
     * arrives.
     */
    private void hideJoystickArrows() {
        leftImg.setVisibility(View.GONE);
        downImg.setVisibility(View.GONE);
        upImg.setVisibility(View.GONE);
        rightImg.setVisibility(View.GONE);
    }

    /**
     * Sends the closing request with byte 1 set to 0, using the same page and code as the opening
     * one. It then stops listening before dismissing, so no packet arrives while the dialog
     * closes. It runs on back press and on a tap on backRL.
     */
    void release() {
        buffer[1] = 0;
        sendCommand(1, buffer, 0x46);
        /*unregister the broadcast receiver*/
        receivers.unregister(getContext(), receiver);
        dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, including the show at the end of reload, so packets resume after
        // the receiver was dropped at detach.
        receivers.register(getContext(), receiver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow so a hidden or dismissed dialog no longer gets packets.
        receivers.unregister(getContext(), receiver);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The closing request goes out before the default back handling closes the dialog.
        release();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRL:
                release();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_status_97);
        // Byte 1 is 1 for the opening request; release later sends the same buffer with byte 1 set
        // to 0.
        buffer[0] = 0x46;
        buffer[1] = 1;
        // The profile loads before bindButtons so the first icons use the mapping. The receiver is
        // registered before the request is sent, so a fast reply is not lost.
        loadProfile();
        bindButtons();
        receivers.register(getContext(), receiver);
        sendCommand(1, buffer, 0x46);
    }

    @Override
    public void show() {
        // The dialog is not shown while the host Activity is finishing, because there is no live
        // window to attach to.
        if (!((Activity) context).isFinishing()) {
            super.show();
            // Attributes are applied after super.show so they act on the created window: full
            // width and height, bottom gravity, and no decor padding.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(params);
        }
    }
}
