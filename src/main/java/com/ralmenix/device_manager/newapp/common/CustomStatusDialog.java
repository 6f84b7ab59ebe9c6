/*
 * Shows a full-screen dialog that mirrors which controls on a connected device are held down,
 * drawing each on-screen control in a pressed or a normal state. On creation it loads a profile
 * for the current DEVICE_MODE, binds the views, and sends a command through a local broadcast with
 * page 1, request code 70 and packet byte 1 set to 1; closeDialog sends the same command with that
 * byte set to 0. A broadcast receiver turns each tagged status response into a 64-bit mask, tests
 * single bits, and posts numbered messages to a Handler, which swaps backgrounds and icons using
 * entries of the profile's alpha, beta and epsilon arrays. Profile-change and mouse-info
 * broadcasts rebuild the dialog through refresh, which reloads the profile, recreates the handler
 * and views, and shows again. The handler must exist before any response is handled, which is why
 * onCreate creates it before registering the receiver and sending the first command.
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
import android.widget.LinearLayout;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.CustomImageButton;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialBlock;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

/**
 * The dialog is its own click listener, but createHandler attaches it to one view only, the back
 * area, so onClick sees just that id. Its state is split between the views bound in createHandler,
 * the decoded profile that chooses every icon, and the four diagonal flags that the receiver
 * recomputes on each status response.
 */
public class CustomStatusDialog extends Dialog implements View.OnClickListener {

    /**
     * Back area of the layout; its click runs closeDialog, which sends the closing packet before
     * the window goes away.
     */
    private LinearLayout backLayout;

    /**
     * Bound by findViewById in createHandler, and bound again on each refresh. button1 to button20
     * draw from alpha entries 2 to 40 in steps of two, the touchpad views from alpha 46 to 54, the
     * mouse and scroll views from beta entries, and the eight arrow views from numbers chosen by
     * profile version.
     */
    private ImageView button1, button2, button3, button4, button5, button6, button7,
            button8, button9, button10, button11, button12, button13, button14,
            button15, button16, button17, button18, button19, button20,
            bigCircleButton, smallCircleButton, touchPad, touchpad1, touchpad2,
            touchpad3, touchpad4, kbA, kbCircle, kbCircleImage,
            scrollUp, scrollDown, scrollPress,
            mouseRight, mouseLeft,
            rightDownArrow, rightUpArrow, downArrow,
            rightArrow, leftArrow, leftUpArrow, leftDownArrow, upArrow,
            mouseForward, mouseAfter, volumeAdd, volumeMinus, mouseRight1, mouseRight2, mouseRight3;

    /**
     * Keyboard direction keys. The handler switches each between its _pressed and _normal image,
     * and resetDirectionKeys sets the four straight keys back to normal whenever a diagonal is
     * drawn pressed.
     */
    private CustomImageButton kbRight, kbLeft, kbUp, kbDown, kbDownLeft, kbUpLeft,
            kbUpRight, kbDownRight;

    /**
     * Created in createHandler with the no-argument constructor, so it posts to the looper of the
     * thread that runs onCreate or refresh. The receiver reaches the views only through this
     * handler's message numbers, and a new handler replaces it on every refresh.
     */
    private Handler handler;
    /**
     * Mask of the latest status response, bit n being (statusBits >> n) & 1. It is replaced on
     * every response and never cleared, and as a boxed Long it is unboxed for each test.
     */
    private Long statusBits;
    /**
     * Decoded profile; null until loadProfile finds a stored packet with a non-empty name. Both
     * createHandler and the handler stop before drawing while it is null, and later loads that
     * find nothing keep the previous value.
     */
    private SerialBlock profile;

    /**
     * Command payload of 20 bytes. onCreate writes byte 0 as 70 and byte 1 as 1, closeDialog
     * writes byte 1 as 0, and the other bytes keep Java's default of zero.
     */
    private byte[] packet = new byte[20];

    /**
     * Context passed to the constructor, used for resources, preferences and the broadcast
     * manager; show casts it to Activity, so it has to be an Activity.
     */
    private Context context;
    /**
     * One request object refilled by every sendBleCommand call rather than a new one per command.
     */
    private RequestPacket bleCommand = new RequestPacket();

    /**
     * One flag per diagonal pair of keyboard bits (42 or 43 with 44 or 45). Each status response
     * sets all four again before reading them, so they only carry a result from the pair tests to
     * the single-key block in the same pass.
     */
    private boolean combo42And45 = false, combo42And44 = false,
            combo43And45 = false, combo43And44 = false;
    /**
     * Passed to every mapping-image lookup. The circle-button code has branches for 0, 8 and 16;
     * any other value leaves those two icons as they are.
     */
    private int deviceType;

    /**
     * Only stores its arguments; the layout, profile, views and handler come from onCreate, which
     * Dialog runs the first time the dialog is shown.
     */
    public CustomStatusDialog(Context context, int deviceType) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.deviceType = deviceType;
    }

    /**
     * Helper handed the receiver in onCreate and onAttachedToWindow and told to drop it in
     * onDetachedFromWindow and closeDialog.
     */
    private final StatusReceivers receivers = new StatusReceivers();
    /**
     * Handles three actions: status responses, profile changes and mouse-info updates. Any other
     * action and a null intent are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() == "com.ralmenix.device_manager.new.receiveFromBle") {
                    // The response is read from the Value extra, the same key sendBleCommand uses
                    // for outgoing commands.
                    ResponsePacket response = intent
                            .getParcelableExtra("Value");
                    // Only responses whose activity tag is CustomStatusDialog are decoded, the
                    // same tag sendBleCommand puts on this dialog's commands, so responses to
                    // other screens are skipped.
                    if (!StringUtils.isEmpty(response.getActivity())
                            && response.getActivity().equals(
                            "CustomStatusDialog")) {
                        // The bytes become a string of 0 and 1 characters, and parseLong with
                        // radix 2 makes its last character bit 0, the one before it bit 1, and so
                        // on.
                        String responseBits = AppUiUtils
                                .bytesToBitString(response.getBytes());
                        // For buttons 1 to 20, bit n set posts message 2(n-1) and bit n clear
                        // posts 2(n-1)+1; the handler draws button n from alpha[2n]. Button 7
                        // tests bit 7, posts 12 or 13 and uses alpha[14]. A string ending in 0110
                        // sets bits 1 and 2, posting 0 and 2, while bit 3 clear posts 5.
                        statusBits = Long.parseLong(responseBits, 2);

                        // button 1
                        if ((statusBits & (1L << 1)) != 0)
                            handler.sendEmptyMessage(0);
                        else
                            handler.sendEmptyMessage(1);

                        // button 2
                        if ((statusBits & (1L << 2)) != 0)
                            handler.sendEmptyMessage(2);
                        else
                            handler.sendEmptyMessage(3);

                        // button 3
                        if ((statusBits & (1L << 3)) != 0)
                            handler.sendEmptyMessage(4);
                        else
                            handler.sendEmptyMessage(5);

                        // button 4
                        if ((statusBits & (1L << 4)) != 0)
                            handler.sendEmptyMessage(6);
                        else
                            handler.sendEmptyMessage(7);

                        // button 5
                        if ((statusBits & (1L << 5)) != 0)
                            handler.sendEmptyMessage(8);
                        else
                            handler.sendEmptyMessage(9);

                        // button 6
                        if ((statusBits & (1L << 6)) != 0)
                            handler.sendEmptyMessage(10);
                        else
                            handler.sendEmptyMessage(11);

                        // button 7
                        if ((statusBits & (1L << 7)) != 0)
                            handler.sendEmptyMessage(12);
                        else
                            handler.sendEmptyMessage(13);

                        // button 8
                        if ((statusBits & (1L << 8)) != 0)
                            handler.sendEmptyMessage(14);
                        else
                            handler.sendEmptyMessage(15);

                        // button 9
                        if ((statusBits & (1L << 9)) != 0)
                            handler.sendEmptyMessage(16);
                        else
                            handler.sendEmptyMessage(17);

                        // button 10
                        if ((statusBits & (1L << 10)) != 0)
                            handler.sendEmptyMessage(18);
                        else
                            handler.sendEmptyMessage(19);

                        // button 11
                        if ((statusBits & (1L << 11)) != 0)
                            handler.sendEmptyMessage(20);
                        else
                            handler.sendEmptyMessage(21);

                        // button 12
                        if ((statusBits & (1L << 12)) != 0)
                            handler.sendEmptyMessage(22);
                        else
                            handler.sendEmptyMessage(23);

                        // button 13
                        if ((statusBits & (1L << 13)) != 0)
                            handler.sendEmptyMessage(24);
                        else
                            handler.sendEmptyMessage(25);

                        // button 14
                        if ((statusBits & (1L << 14)) != 0)
                            handler.sendEmptyMessage(26);
                        else
                            handler.sendEmptyMessage(27);

                        // button 15
                        if ((statusBits & (1L << 15)) != 0)
                            handler.sendEmptyMessage(28);
                        else
                            handler.sendEmptyMessage(29);

                        // button 16
                        if ((statusBits & (1L << 16)) != 0)
                            handler.sendEmptyMessage(30);
                        else
                            handler.sendEmptyMessage(31);

                        // button 17
                        if ((statusBits & (1L << 17)) != 0)
                            handler.sendEmptyMessage(32);
                        else
                            handler.sendEmptyMessage(33);

                        // button 18
                        if ((statusBits & (1L << 18)) != 0)
                            handler.sendEmptyMessage(34);
                        else
                            handler.sendEmptyMessage(35);

                        // button 19
                        if ((statusBits & (1L << 19)) != 0)
                            handler.sendEmptyMessage(36);
                        else
                            handler.sendEmptyMessage(37);

                        // button 20
                        if ((statusBits & (1L << 20)) != 0)
                            handler.sendEmptyMessage(38);
                        else
                            handler.sendEmptyMessage(39);

                        // 触控板
                        if ((statusBits & (1L << 23)) != 0) {
                            // Bit 23 belongs to the single touchpad. In DEVICE_MODE 0 it posts 76
                            // or 77. In any other mode a set bit posts 300, the toast, because
                            // that layout shows the four touchpad buttons instead.
                            if (PreferenceUtils.getInt(getContext(),
                                    AppConstants.DEVICE_MODE) == 0)
                                handler.sendEmptyMessage(76);
                            else
                                handler.sendEmptyMessage(300);
                        } else {
                            // Release is posted only in mode 0; in other modes a clear bit 23
                            // posts nothing.
                            if (PreferenceUtils.getInt(getContext(),
                                    AppConstants.DEVICE_MODE) == 0)
                                handler.sendEmptyMessage(77);
                        }

                        // Touchpad 1
                        if ((statusBits & (1L << 24)) != 0) {
                            // Bits 24 to 27 are touchpad buttons 1 to 4, the reverse case of bit
                            // 23. In a non-zero DEVICE_MODE, button k posts 98+2k when set and
                            // 99+2k when clear, so bit 24 gives 100 or 101. In mode 0 a set bit
                            // posts 300 and a clear bit posts nothing.
                            if (PreferenceUtils.getInt(getContext(),
                                    AppConstants.DEVICE_MODE) != 0)
                                handler.sendEmptyMessage(100);
                            else
                                handler.sendEmptyMessage(300);
                        } else {
                            // Non-zero modes only; in mode 0 touchpad 1 gets no release message
                            // because its view is hidden there.
                            if (PreferenceUtils.getInt(getContext(),
                                    AppConstants.DEVICE_MODE) != 0)
                                handler.sendEmptyMessage(101);
                        }

                        // Touchpad 2
                        if ((statusBits & (1L << 25)) != 0) {
                            if (PreferenceUtils.getInt(getContext(),
                                    AppConstants.DEVICE_MODE) != 0)
                                handler.sendEmptyMessage(102);
                            else
                                handler.sendEmptyMessage(300);
                        } else {
                            if (PreferenceUtils.getInt(getContext(),
                                    AppConstants.DEVICE_MODE) != 0)
                                handler.sendEmptyMessage(103);
                        }

                        // Touchpad 3
                        if ((statusBits & (1L << 26)) != 0) {
                            // Touchpad 3: bit 26, messages 104 or 105, drawn from alpha[52].
                            if (PreferenceUtils.getInt(getContext(),
                                    AppConstants.DEVICE_MODE) != 0)
                                handler.sendEmptyMessage(104);
                            else
                                handler.sendEmptyMessage(300);
                        } else {
                            if (PreferenceUtils.getInt(getContext(),
                                    AppConstants.DEVICE_MODE) != 0)
                                handler.sendEmptyMessage(105);
                        }

                        // Touchpad 4
                        if ((statusBits & (1L << 27)) != 0) {
                            // Touchpad 4 ends the run: bit 27, messages 106 or 107, drawn from
                            // alpha[54].
                            if (PreferenceUtils.getInt(getContext(),
                                    AppConstants.DEVICE_MODE) != 0)
                                handler.sendEmptyMessage(106);
                            else
                                handler.sendEmptyMessage(300);
                        } else {
                            if (PreferenceUtils.getInt(getContext(),
                                    AppConstants.DEVICE_MODE) != 0)
                                handler.sendEmptyMessage(107);
                        }

                        // small circle
                        if ((statusBits & (1L << 0)) != 0)
                            handler.sendEmptyMessage(78);
                        else
                            handler.sendEmptyMessage(79);

                        // big circle
                        if ((statusBits & (1L << 62)) != 0)
                            handler.sendEmptyMessage(80);
                        else
                            handler.sendEmptyMessage(81);

                        // keyboard A
                        if ((statusBits & (1L << 58)) != 0)
                            handler.sendEmptyMessage(82);
                        else
                            handler.sendEmptyMessage(83);


                        // keyboard circle
                        if (((statusBits & (1L << 59)) != 0)
                                || ((statusBits & (1L << 60)) != 0)
                                || ((statusBits & (1L << 61)) != 0)) {
                            // Any of bits 59, 60 or 61 counts as the keyboard circle being held,
                            // so one press message covers all three; bit 60 alone is enough to
                            // post 40.
                            handler.sendEmptyMessage(40);
                        } else {
                            // Only when all three bits are clear is the circle drawn normal again.
                            handler.sendEmptyMessage(41);
                        }


                        // Mouse Left-click
                        if ((statusBits & (1L << 28)) != 0)
                            handler.sendEmptyMessage(42);
                        else
                            handler.sendEmptyMessage(43);

                        // Mouse Right-click
                        if ((statusBits & (1L << 29)) != 0)
                            handler.sendEmptyMessage(44);
                        else
                            handler.sendEmptyMessage(45);

                        // Mouse Scroll click
                        if ((statusBits & (1L << 30)) != 0)
                            handler.sendEmptyMessage(46);
                        else
                            handler.sendEmptyMessage(47);

                        // Mouse Forward
                        if ((statusBits & (1L << 31)) != 0)
                            handler.sendEmptyMessage(48);
                        else
                            handler.sendEmptyMessage(49);

                        // Mouse after
                        if ((statusBits & (1L << 32)) != 0)
                            handler.sendEmptyMessage(50);
                        else
                            handler.sendEmptyMessage(51);

                        // mouse_type is read from preferences on every response. For type 2, bits
                        // 33 and 34 post 52 to 55, which draw volumeAdd from beta[10] and
                        // volumeMinus from beta[12]. Under any other type these two views are not
                        // updated here.
                        if (PreferenceUtils.getInt(CustomStatusDialog.this.context, "mouse_type") == 2) {
                            // Mouse volume add
                            if ((statusBits & (1L << 33)) != 0)
                                handler.sendEmptyMessage(52);
                            else
                                handler.sendEmptyMessage(53);

                            // Mouse volume minus
                            if ((statusBits & (1L << 34)) != 0)
                                handler.sendEmptyMessage(54);
                            else
                                handler.sendEmptyMessage(55);
                        }

                        // scroll up
                        if ((statusBits & (1L << 35)) != 0)
                            handler.sendEmptyMessage(56);
                        else
                            handler.sendEmptyMessage(57);

                        // scroll Down
                        if ((statusBits & (1L << 36)) != 0)
                            handler.sendEmptyMessage(58);
                        else
                            handler.sendEmptyMessage(59);

                        // For type 3, bit 33 again drives volumeAdd, and bits 37 to 39 post 90 to
                        // 95 for mouseRight1 to 3 (beta 18, 20, 22). Bit 34 is not tested for this
                        // type.
                        if (PreferenceUtils.getInt(CustomStatusDialog.this.context, "mouse_type") == 3) {
                            // Mouse volume add
                            if ((statusBits & (1L << 33)) != 0)
                                handler.sendEmptyMessage(52);
                            else
                                handler.sendEmptyMessage(53);

                            // Mouse right 1
                            if ((statusBits & (1L << 37)) != 0)
                                handler.sendEmptyMessage(90);
                            else
                                handler.sendEmptyMessage(91);

                            // Mouse right 2
                            if ((statusBits & (1L << 38)) != 0)
                                handler.sendEmptyMessage(92);
                            else
                                handler.sendEmptyMessage(93);

                            // Mouse right 3
                            if ((statusBits & (1L << 39)) != 0)
                                handler.sendEmptyMessage(94);
                            else
                                handler.sendEmptyMessage(95);
                        }

                        // combine: keyboard up-right
                        if ((statusBits & (1L << 42)) != 0
                                && (statusBits & (1L << 44)) != 0) {
                            // Bits 42 and 44 together post 72, drawing kbUpRight and rightUpArrow
                            // pressed; the flag then keeps the single keys of this pair from being
                            // posted.
                            handler.sendEmptyMessage(72);
                            combo42And44 = true;
                        } else {
                            // Cleared before the release message so the single-key test further
                            // down sees this response's state and not the last one's.
                            combo42And44 = false;
                            handler.sendEmptyMessage(73);
                        }

                        // combine: keyboard up-left
                        if ((statusBits & (1L << 43)) != 0
                                && (statusBits & (1L << 44)) != 0) {
                            // Bits 43 and 44 together post 68, the up-left diagonal.
                            handler.sendEmptyMessage(68);
                            combo43And44 = true;
                        } else {
                            combo43And44 = false;
                            handler.sendEmptyMessage(69);
                        }

                        // combine: keyboard down-right
                        if ((statusBits & (1L << 42)) != 0
                                && (statusBits & (1L << 45)) != 0) {
                            // Bits 42 and 45 together post 74, the down-right diagonal.
                            handler.sendEmptyMessage(74);
                            combo42And45 = true;
                        } else {
                            combo42And45 = false;
                            handler.sendEmptyMessage(75);
                        }

                        // combine: keyboard down-left
                        if ((statusBits & (1L << 43)) != 0
                                && (statusBits & (1L << 45)) != 0) {
                            // Bits 43 and 45 together post 70, the down-left diagonal. If bits 42,
                            // 43 and 44 are all set, both 72 and 68 are posted in the same pass.
                            handler.sendEmptyMessage(70);
                            combo43And45 = true;
                        } else {
                            combo43And45 = false;
                            handler.sendEmptyMessage(71);
                        }

                        // Straight keys are posted only when no pair matched. With bits 42 and 44
                        // set the pass posts 72, 69, 75 and 71 and no straight message, and case
                        // 72 resets the straight keys. With bit 42 alone all four diagonals
                        // release, then 66, 65, 61 and 63 follow.
                        if ((!combo42And44) && (!combo42And45)
                                && (!combo43And44) && (!combo43And45)) {
                            // keyboard right
                            if ((statusBits & (1L << 42)) != 0)
                                handler.sendEmptyMessage(66);
                            else
                                handler.sendEmptyMessage(67);

                            // keyboard left
                            if ((statusBits & (1L << 43)) != 0)
                                handler.sendEmptyMessage(64);
                            else
                                handler.sendEmptyMessage(65);

                            // keyboard up
                            if ((statusBits & (1L << 44)) != 0)
                                handler.sendEmptyMessage(60);
                            else
                                handler.sendEmptyMessage(61);

                            // keyboard down
                            if (((1L << 45) & statusBits) != 0)
                                handler.sendEmptyMessage(62);
                            else
                                handler.sendEmptyMessage(63);
                        }
                    }
                } else if (intent.getAction().equals(
                        "com.ralmenix.device_manager.new.change_profile")) {
                    // A profile change rebuilds the dialog only when ActiveProfile.currentProfile
                    // equals the profile stored under DEVICE_MODE. Otherwise the broadcast is
                    // ignored and the current layout stays.
                    if (ActiveProfile.currentProfile == PreferenceUtils.getInt(
                            getContext(), AppConstants.DEVICE_MODE))
                        refresh();
                }else if (intent.getAction().equals(
                        "com.ralmenix.device_manager.new.mouse_info")) {
                    // Unlike a profile change, a mouse-info broadcast rebuilds the dialog every
                    // time, so views controlled by mouse_type are hidden or shown again.
                    refresh();
                }
            }
        }
    };

    /**
     * Fills the shared bleCommand with the payload, page and request code and sends it inside a
     * send2Ble intent under the Value extra. LocalBroadcastManager delivers it only to receivers
     * in this process.
     */
    private void sendBleCommand(int pageNum, byte[] packet, int requestCode) {
        bleCommand.setBytes(packet);
        bleCommand.setPageNum(pageNum);
        bleCommand.setRequestCode(requestCode);
        // The tag the receiver matches on incoming responses; changing one string without the
        // other would make this dialog ignore its own status.
        bleCommand.setActivity("CustomStatusDialog");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", bleCommand);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Rebuilds the dialog in place. dismiss comes first so the window detaches, and loadProfile
     * runs before createHandler so the resting icons use the new profile. onCreate does not run
     * again on this show, so no opening packet is sent.
     */
    private void refresh(){
        this.dismiss();
        loadProfile();
        // A new handler replaces the old one; messages already queued on the old handler are still
        // handled by it and draw into the same fields.
        createHandler();
        // Window animation set before show so the re-shown window uses Dialog_Anim_Style.
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Style);
        // Goes through the show override, which shows nothing if the host activity is finishing.
        show();
    }

    /**
     * The profile comes from the device packet stored for the current DEVICE_MODE. If that packet
     * is null or its name is empty, profile keeps its previous value. Until one has loaded,
     * createHandler leaves the layout's icons and the handler draws nothing.
     */
    private void loadProfile() {
        // DEVICE_MODE, read from preferences, selects which stored device packet becomes the
        // profile.
        DevicePacket packet = ActivityStackManager.getInstance().getDeviceManager().getActiveProfile(
                PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
        if (packet != null && !StringUtils.isEmpty(packet.getProfileName())) {
            // The stored bytes are converted to unsigned ints, decoded by SerialCodec, and only
            // the frame part is kept as the profile.
            profile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(packet.getProfileContent())).getFrame();
        }
    }

    /**
     * Picks the resting icon set for the eight arrow views from the profile version: 0 left-stick,
     * 2 right-stick, and 1 or any other value the default set. It reads profile and is called only
     * after createHandler has checked it is not null.
     */
    private void updateButtonImages() {
        switch (profile.getVersion()) {
            case 0:
                setLeftStickMappingImages();
                break;
            case 1:
                setDefaultMappingImages();
                break;
            case 2:
                setRightStickMappingImages();
                break;
            default:
                setDefaultMappingImages();
                break;
        }
    }

    /**
     * Default arrow icons, used for version 1 and unknown versions. Handler cases 60 to 75 later
     * replace single arrows with lookups by number.
     */
    private void setDefaultMappingImages() {
        upArrow
                .setImageResource(R.mipmap.btn_up_mapping);
        downArrow
                .setImageResource(R.mipmap.btn_down_mapping);
        leftArrow
                .setImageResource(R.mipmap.btn_left_mapping);
        rightArrow
                .setImageResource(R.mipmap.btn_right_mapping);
        leftUpArrow
                .setImageResource(R.mipmap.btn_upleft_mapping);
        leftDownArrow
                .setImageResource(R.mipmap.btn_downleft_mapping);
        rightUpArrow
                .setImageResource(R.mipmap.btn_upright_mapping);
        rightDownArrow
                .setImageResource(R.mipmap.btn_downright_mapping);
    }

    /**
     * Right-stick arrow icons, chosen for profile version 2.
     */
    private void setRightStickMappingImages() {
        upArrow
                .setImageResource(R.mipmap.btn_rightjoystick_up_mapping);
        downArrow
                .setImageResource(R.mipmap.btn_rightjoystick_down_mapping);
        leftArrow
                .setImageResource(R.mipmap.btn_rightjoystick_left_mapping);
        rightArrow
                .setImageResource(R.mipmap.btn_rightjoystick_right_mapping);
        leftUpArrow
                .setImageResource(R.mipmap.btn_rightjoystick_upleft_mapping);
        leftDownArrow
                .setImageResource(R.mipmap.btn_rightjoystick_downleft_mapping);
        rightUpArrow
                .setImageResource(R.mipmap.btn_rightjoystick_upright_mapping);
        rightDownArrow
                .setImageResource(R.mipmap.btn_rightjoystick_downright_mapping);
    }

    /**
     * Left-stick arrow icons, chosen for profile version 0.
     */
    private void setLeftStickMappingImages() {
        upArrow
                .setImageResource(R.mipmap.btn_leftjoystick_up_mapping);
        downArrow
                .setImageResource(R.mipmap.btn_leftjoystick_down_mapping);
        leftArrow
                .setImageResource(R.mipmap.btn_leftjoystick_left_mapping);
        rightArrow
                .setImageResource(R.mipmap.btn_leftjoystick_right_mapping);
        leftUpArrow
                .setImageResource(R.mipmap.btn_leftjoystick_upleft_mapping);
        leftDownArrow
                .setImageResource(R.mipmap.btn_leftjoystick_downleft_mapping);
        rightUpArrow
                .setImageResource(R.mipmap.btn_leftjoystick_upright_mapping);
        rightDownArrow
                .setImageResource(R.mipmap.btn_leftjoystick_downright_mapping);
    }

    /**
     * Builds the message handler, binds every view, sets touchpad and mouse visibility, and paints
     * the resting icons. findViewById only finds views after setContentView, so this must follow
     * it, as in onCreate.
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Without a profile there are no mapped icons to draw.
                if (profile == null) {
                    return;
                }
                // Numbers come in pairs, even for pressed and odd for released: 0 to 39 buttons,
                // 42 to 59 mouse and scroll, 60 to 75 keyboard directions, 76 to 83 touchpad,
                // circles and key A, 90 to 95 and 100 to 107. 40 and 41 are the keyboard circle,
                // 300 is a toast, and other numbers do nothing.
                switch (msg.what) {
                    case 0:
                        // Each button pair uses one alpha entry for both states: the pressed half
                        // uses getMappingImageRes with the pressed background, and the released
                        // half uses getNormalMappingImageRes with the normal shape.
                        button1.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button1.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[2], deviceType));
                        break;
                    case 1:
                        button1.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button1.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[2], deviceType));
                        break;
                    case 2:
                        button2.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button2.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[4], deviceType));
                        break;
                    case 3:
                        button2.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button2.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[4], deviceType));
                        break;
                    case 4:
                        button3.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button3.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[6], deviceType));
                        break;
                    case 5:
                        button3.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button3.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[6], deviceType));
                        break;
                    case 6:
                        button4.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button4.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[8], deviceType));
                        break;
                    case 7:
                        button4.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button4.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[8], deviceType));
                        break;
                    case 8:
                        button5.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button5.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[10], deviceType));
                        break;
                    case 9:
                        button5.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button5.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[10], deviceType));
                        break;
                    case 10:
                        button6.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button6.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[12], deviceType));
                        break;
                    case 11:
                        button6.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button6.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[12], deviceType));
                        break;
                    case 12:
                        button7.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button7.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[14], deviceType));
                        break;
                    case 13:
                        button7.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button7.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[14], deviceType));
                        break;
                    case 14:
                        button8.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button8.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[16], deviceType));
                        break;
                    case 15:
                        button8.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button8.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[16], deviceType));
                        break;
                    case 16:
                        button9.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button9.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[18], deviceType));
                        break;
                    case 17:
                        button9.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button9.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[18], deviceType));
                        break;
                    case 18:
                        button10.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button10.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[20], deviceType));
                        break;
                    case 19:
                        button10.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button10.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[20], deviceType));
                        break;
                    case 20:
                        button11.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button11.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[22], deviceType));
                        break;
                    case 21:
                        button11.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button11.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[22], deviceType));
                        break;
                    case 22:
                        button12.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button12.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[24], deviceType));
                        break;
                    case 23:
                        button12.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button12.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[24], deviceType));
                        break;
                    case 24:
                        button13.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button13.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[26], deviceType));
                        break;
                    case 25:
                        button13.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button13.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[26], deviceType));
                        break;
                    case 26:
                        button14.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button14.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[28], deviceType));
                        break;
                    case 27:
                        button14.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button14.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[28], deviceType));
                        break;
                    case 28:
                        button15.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button15.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[30], deviceType));
                        break;
                    case 29:
                        button15.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button15.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[30], deviceType));
                        break;
                    case 30:
                        button16.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button16.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[32], deviceType));
                        break;
                    case 31:
                        button16.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button16.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[32], deviceType));
                        break;
                    case 32:
                        button17.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button17.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[34], deviceType));
                        break;
                    case 33:
                        button17.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button17.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[34], deviceType));
                        break;
                    case 34:
                        button18.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button18.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[36], deviceType));
                        break;
                    case 35:
                        button18.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button18.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[36], deviceType));
                        break;
                    case 36:
                        button19.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button19.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[38], deviceType));
                        break;
                    case 37:
                        button19.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button19.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[38], deviceType));
                        break;
                    case 38:
                        button20.setBackground(context.getResources()
                                .getDrawable(R.drawable.btn_button_pressed));
                        button20.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[40], deviceType));
                        break;
                    case 39:
                        button20.setBackground(context.getResources()
                                .getDrawable(R.drawable.button_shape_normal));
                        button20.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[40], deviceType));
                        break;

                    // Circle state comes from pressKeyboardCircle and resetKeyboardCircle, which
                    // pick the epsilon entry by profile version.
                    case 40:
                        pressKeyboardCircle();
                        break;
                    case 41:
                        resetKeyboardCircle();
                        break;

                    // Mouse and scroll views read beta entries: left click 0, right click 2,
                    // scroll click 4, forward 6, after 8, volume add 10, volume minus 12, scroll
                    // up 14 and scroll down 16. Each pressed and normal case uses the same entry.
                    case 42:
                        mouseLeft.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_leftclick_pressed));
                        mouseLeft.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[0], deviceType));
                        break;
                    case 43:
                        mouseLeft.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_leftclick_normal));
                        mouseLeft.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[0], deviceType));
                        break;
                    case 44:
                        mouseRight.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_rightclick_pressed));
                        mouseRight.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[2], deviceType));
                        break;
                    case 45:
                        mouseRight.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_rightclick_normal));
                        mouseRight.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[2], deviceType));
                        break;
                    case 46:
                        scrollPress.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_scroll_click_pressed));
                        scrollPress.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[4], deviceType));
                        break;
                    case 47:
                        scrollPress.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_scroll_click_normal));
                        scrollPress.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[4], deviceType));
                        break;
                    case 48:
                        mouseForward.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_left_1_pressed));
                        mouseForward.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[6], deviceType));
                        break;
                    case 49:
                        mouseForward.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_left_1_normal));
                        mouseForward.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[6], deviceType));
                        break;
                    case 50:
                        mouseAfter.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_left_2_pressed));
                        mouseAfter.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[8], deviceType));
                        break;
                    case 51:
                        mouseAfter.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_left_2_normal));
                        mouseAfter.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[8], deviceType));
                        break;
                    case 52:
                        volumeAdd.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_left_3_pressed));
                        volumeAdd.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[10], deviceType));
                        break;
                    case 53:
                        volumeAdd.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_left_3_normal));
                        volumeAdd.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[10], deviceType));
                        break;
                    case 54:
                        volumeMinus.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_left_4_pressed));
                        volumeMinus.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[12], deviceType));
                        break;
                    case 55:
                        volumeMinus.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_left_4_normal));
                        volumeMinus.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[12], deviceType));
                        break;
                    case 56:
                        scrollUp.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_scroll_up_pressed));
                        scrollUp.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[14], deviceType));
                        break;
                    case 57:
                        scrollUp.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_scroll_up_normal));
                        scrollUp.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[14], deviceType));
                        break;
                    case 58:
                        scrollDown.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_scroll_down_pressed));
                        scrollDown.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[16], deviceType));
                        break;
                    case 59:
                        scrollDown.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_scroll_down_normal));
                        scrollDown.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[16], deviceType));
                        break;
                    // kbUp always changes, but upArrow is set only for versions 0, 1 and 2
                    // (numbers 19, 15 and 39, passed straight to the lookup, not read from the
                    // profile). For any other version the arrow keeps its current icon.
                    case 60:
                        kbUp.setImageResource(R.mipmap.btn_kb_up_pressed);
                        switch (profile.getVersion()) {
                            case 0:
                                upArrow
                                        .setImageResource(AppUiUtils
                                                .getMappingImageRes(19, deviceType));
                                break;
                            case 1:
                                upArrow
                                        .setImageResource(AppUiUtils
                                                .getMappingImageRes(15, deviceType));
                                break;
                            case 2:
                                upArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(39, deviceType));
                                break;

                        }

                        break;
                    case 61:
                        kbUp.setImageResource(R.mipmap.btn_kb_up_normal);
                        switch (profile.getVersion()) {
                            case 0:
                                upArrow
                                        .setImageResource(AppUiUtils
                                                .getNormalMappingImageRes(19, deviceType));
                                break;
                            case 1:
                                upArrow
                                        .setImageResource(AppUiUtils
                                                .getNormalMappingImageRes(15, deviceType));
                                break;
                            case 2:
                                upArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(39, deviceType));
                                break;

                        }
                        break;
                    // Down direction uses the same scheme with 20, 16 and 40 for versions 0, 1 and
                    // 2.
                    case 62:
                        kbDown.setImageResource(R.mipmap.btn_kb_down_pressed);
                        switch (profile.getVersion()) {
                            case 0:
                                downArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(20, deviceType));
                                break;
                            case 1:
                                downArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(16, deviceType));
                                break;
                            case 2:
                                downArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(40, deviceType));
                                break;
                        }

                        break;
                    case 63:
                        kbDown.setImageResource(R.mipmap.btn_kb_down_normal);
                        switch (profile.getVersion()) {
                            case 0:
                                downArrow
                                        .setImageResource(AppUiUtils
                                                .getNormalMappingImageRes(20, deviceType));
                                break;
                            case 1:
                                downArrow
                                        .setImageResource(AppUiUtils
                                                .getNormalMappingImageRes(16, deviceType));
                                break;
                            case 2:
                                downArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(40, deviceType));
                                break;
                        }
                        break;
                    // Left direction uses 21, 17 and 41 for versions 0, 1 and 2.
                    case 64:
                        kbLeft.setImageResource(R.mipmap.status_btn_kb_left_pressed);
                        switch (profile.getVersion()) {
                            case 0:
                                leftArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(21, deviceType));
                                break;
                            case 1:
                                leftArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(17, deviceType));
                                break;
                            case 2:
                                leftArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(41, deviceType));
                                break;
                        }

                        break;
                    case 65:
                        kbLeft.setImageResource(R.mipmap.status_btn_kb_left_normal);
                        switch (profile.getVersion()) {
                            case 0:
                                leftArrow
                                        .setImageResource(AppUiUtils
                                                .getNormalMappingImageRes(21, deviceType));
                                break;
                            case 1:
                                leftArrow
                                        .setImageResource(AppUiUtils
                                                .getNormalMappingImageRes(17, deviceType));
                                break;
                            case 2:
                                leftArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(41, deviceType));
                                break;
                        }
                        break;
                    // Right direction uses 22, 18 and 42 for versions 0, 1 and 2.
                    case 66:
                        kbRight.setImageResource(R.mipmap.status_btn_kb_right_pressed);
                        switch (profile.getVersion()) {
                            case 0:
                                rightArrow
                                        .setImageResource(AppUiUtils
                                                .getMappingImageRes(22, deviceType));
                                break;
                            case 1:
                                rightArrow
                                        .setImageResource(AppUiUtils
                                                .getMappingImageRes(18, deviceType));
                                break;
                            case 2:
                                rightArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(42, deviceType));
                                break;
                        }

                        break;
                    case 67:
                        kbRight.setImageResource(R.mipmap.status_btn_kb_right_normal);
                        switch (profile.getVersion()) {
                            case 0:
                                rightArrow
                                        .setImageResource(AppUiUtils
                                                .getNormalMappingImageRes(22, deviceType));
                                break;
                            case 1:
                                rightArrow
                                        .setImageResource(AppUiUtils
                                                .getNormalMappingImageRes(18, deviceType));
                                break;
                            case 2:
                                rightArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(42, deviceType));
                                break;
                        }
                        break;

                    // Up-left uses 23, 35 and 43 for versions 0, 1 and 2, and then clears the
                    // straight keys.
                    case 68:
                        kbUpLeft.setImageResource(R.mipmap.btn_kb_upleft_pressed);
                        switch (profile.getVersion()) {
                            case 0:
                                leftUpArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(23, deviceType));
                                break;
                            case 1:
                                leftUpArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(35, deviceType));
                                break;
                            case 2:
                                leftUpArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(43, deviceType));
                                break;
                        }
                        // While a diagonal is held the receiver posts no straight-key messages, so
                        // a straight key drawn pressed by an earlier response would stay pressed.
                        // This resets the four straight kb images; the straight arrow views keep
                        // whatever icon they had.
                        resetDirectionKeys();
                        break;
                    case 69:
                        kbUpLeft.setImageResource(R.mipmap.btn_kb_upleft_normal);
                        switch (profile.getVersion()) {
                            case 0:
                                leftUpArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(23, deviceType));
                                break;
                            case 1:
                                leftUpArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(35, deviceType));
                                break;
                            case 2:
                                leftUpArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(43, deviceType));
                                break;
                        }
                        break;
                    // Down-left uses 25, 36 and 44 for versions 0, 1 and 2, then resets the
                    // straight keys.
                    case 70:
                        kbDownLeft
                                .setImageResource(R.mipmap.btn_kb_downleft_pressed);
                        switch (profile.getVersion()) {
                            case 0:
                                leftDownArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(25, deviceType));
                                break;
                            case 1:
                                leftDownArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(36, deviceType));
                                break;
                            case 2:
                                leftDownArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(44, deviceType));
                                break;
                        }
                        resetDirectionKeys();
                        break;
                    case 71:
                        kbDownLeft.setImageResource(R.mipmap.btn_kb_downleft_normal);
                        switch (profile.getVersion()) {
                            case 0:
                                leftDownArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(25, deviceType));
                                break;
                            case 1:
                                leftDownArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(36, deviceType));
                                break;
                            case 2:
                                leftDownArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(44, deviceType));
                                break;
                        }
                        break;
                    // Up-right uses 24, 37 and 45 for versions 0, 1 and 2, then resets the
                    // straight keys.
                    case 72:
                        kbUpRight
                                .setImageResource(R.mipmap.btn_kb_upright_pressed);
                        switch (profile.getVersion()) {
                            case 0:
                                rightUpArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(24, deviceType));
                                break;
                            case 1:
                                rightUpArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(37, deviceType));
                                break;
                            case 2:
                                rightUpArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(45, deviceType));
                                break;
                        }
                        resetDirectionKeys();
                        break;
                    case 73:
                        kbUpRight.setImageResource(R.mipmap.btn_kb_upright_normal);
                        switch (profile.getVersion()) {
                            case 0:
                                rightUpArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(24, deviceType));
                                break;
                            case 1:
                                rightUpArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(37, deviceType));
                                break;
                            case 2:
                                rightUpArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(45, deviceType));
                                break;
                        }
                        break;
                    // Down-right uses 26, 38 and 46 for versions 0, 1 and 2, then resets the
                    // straight keys.
                    case 74:
                        kbDownRight
                                .setImageResource(R.mipmap.btn_kb_downright_pressed);
                        switch (profile.getVersion()) {
                            case 0:
                                rightDownArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(26, deviceType));
                                break;
                            case 1:
                                rightDownArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(38, deviceType));
                                break;
                            case 2:
                                rightDownArrow.setImageResource(AppUiUtils
                                        .getMappingImageRes(46, deviceType));
                                break;
                        }
                        resetDirectionKeys();
                        break;
                    case 75:
                        kbDownRight
                                .setImageResource(R.mipmap.btn_kb_downright_normal);
                        switch (profile.getVersion()) {
                            case 0:
                                rightDownArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(26, deviceType));
                                break;
                            case 1:
                                rightDownArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(38, deviceType));
                                break;
                            case 2:
                                rightDownArrow.setImageResource(AppUiUtils
                                        .getNormalMappingImageRes(46, deviceType));
                                break;
                        }
                        break;
                    // Single touchpad, posted only in DEVICE_MODE 0, drawn from alpha[46] with the
                    // _click background when pressed.
                    case 76:
                        touchPad.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_click));
                        touchPad.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[46], deviceType));
                        break;
                    case 77:
                        touchPad.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad));
                        touchPad.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[46], deviceType));
                        break;
                    // Case 78 pairs the pressed background with the _normal icon resource for
                    // deviceType 0, 8 or 16, and case 79 pairs the normal background with the
                    // _pressed resource, which is the pairing createHandler draws at rest.
                    case 78:
                        smallCircleButton
                                .setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_small_pressed));
                        switch (deviceType) {
                            case 0:
                                smallCircleButton.setImageResource(R.mipmap.btn_share_normal);
                                break;
                            case 8:
                                smallCircleButton.setImageResource(R.mipmap.btn_select_normal);
                                break;
                            case 16:
                                smallCircleButton.setImageResource(R.mipmap.btn_back_normal);
                                break;
                        }
                        break;
                    case 79:
                        smallCircleButton
                                .setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_small_normal));
                        switch (deviceType) {
                            case 0:
                                smallCircleButton.setImageResource(R.mipmap.btn_share_pressed);
                                break;
                            case 8:
                                smallCircleButton.setImageResource(R.mipmap.btn_select_pressed);
                                break;
                            case 16:
                                smallCircleButton.setImageResource(R.mipmap.btn_back_pressed);
                                break;
                        }

                        break;
                    // deviceType 0 and 8 share the home icons, and 16 has its own pair; other
                    // types keep the icon and only the background changes. As with the small
                    // circle, the pressed background goes with the _normal resource.
                    case 80:
                        bigCircleButton
                                .setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_pressed));
                        if (deviceType == 0 || deviceType == 8)
                            bigCircleButton.setImageResource(R.mipmap.btn_home_normal);
                        else if (deviceType == 16)
                            bigCircleButton.setImageResource(R.mipmap.btn_xbox_normal);
                        break;
                    case 81:
                        bigCircleButton
                                .setBackground(context.getResources().getDrawable(R.mipmap.btn_circle_big_normal));
                        if (deviceType == 0 || deviceType == 8)
                            bigCircleButton.setImageResource(R.mipmap.btn_home_pressed);
                        else if (deviceType == 16)
                            bigCircleButton.setImageResource(R.mipmap.btn_xbox_pressed);
                        break;
                    // Key A reads epsilon[0] for both states, with its own kb button backgrounds.
                    case 82:
                        kbA.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_kb_button_pressed));
                        kbA.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getEpsilon()[0], deviceType));
                        break;
                    case 83:
                        kbA.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_kb_button_normal));
                        kbA.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getEpsilon()[0], deviceType));
                        break;
                    // mouseRight1 to 3 read beta 18, 20 and 22. Their messages are posted only
                    // when mouse_type is 3, the one type that makes these views visible.
                    case 90:
                        mouseRight1.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_right_1_pressed));
                        mouseRight1.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[18], deviceType));
                        break;
                    case 91:
                        mouseRight1.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_right_1_normal));
                        mouseRight1.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[18], deviceType));
                        break;
                    case 92:
                        mouseRight2.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_right_2_pressed));
                        mouseRight2.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[20], deviceType));
                        break;
                    case 93:
                        mouseRight2.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_right_2_normal));
                        mouseRight2.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[20], deviceType));
                        break;
                    case 94:
                        mouseRight3.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_right_3_pressed));
                        mouseRight3.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[22], deviceType));
                        break;
                    case 95:
                        mouseRight3.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_right_3_normal));
                        mouseRight3.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[22], deviceType));
                        break;
                    // Touchpads 1 to 4 read alpha 48, 50, 52 and 54, switching between the _click
                    // and plain backgrounds. The receiver posts these only in non-zero
                    // DEVICE_MODE.
                    case 100:
                        touchpad1.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_1_click));
                        touchpad1.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[48], deviceType));
                        break;
                    case 101:
                        touchpad1.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_1));
                        touchpad1.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[48], deviceType));
                        break;
                    case 102:
                        touchpad2.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_2_click));
                        touchpad2.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[50], deviceType));
                        break;
                    case 103:
                        touchpad2.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_2));
                        touchpad2.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[50], deviceType));
                        break;
                    case 104:
                        touchpad3.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_3_click));
                        touchpad3.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[52], deviceType));
                        break;
                    case 105:
                        touchpad3.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_3));
                        touchpad3.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[52], deviceType));
                        break;
                    case 106:
                        touchpad4.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_4_click));
                        touchpad4.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[54], deviceType));
                        break;
                    case 107:
                        touchpad4.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_4));
                        touchpad4.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[54], deviceType));
                        break;
                    // Posted when a pressed bit belongs to the touchpad layout the current
                    // DEVICE_MODE does not show; it only shows keyboard_touchpad_tip and changes
                    // no view.
                    case 300:
                        ToastUtil.show(context, R.string.keyboard_touchpad_tip);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Keeps the screen on while this dialog's window is showing, so the status view does not
        // time out during use.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // All views are looked up here, after setContentView; refresh calls this again, so the
        // fields follow the current content.
        button1 = (ImageView) findViewById(R.id.button_1);
        button2 = (ImageView) findViewById(R.id.button_2);
        button3 = (ImageView) findViewById(R.id.button_3);
        button4 = (ImageView) findViewById(R.id.button_4);
        button5 = (ImageView) findViewById(R.id.button_5);
        button6 = (ImageView) findViewById(R.id.button_6);
        button7 = (ImageView) findViewById(R.id.button_7);
        button8 = (ImageView) findViewById(R.id.button_8);
        button9 = (ImageView) findViewById(R.id.button_9);
        button10 = (ImageView) findViewById(R.id.button_10);
        button11 = (ImageView) findViewById(R.id.button_11);
        button12 = (ImageView) findViewById(R.id.button_12);
        button13 = (ImageView) findViewById(R.id.button_13);
        button14 = (ImageView) findViewById(R.id.button_14);
        button15 = (ImageView) findViewById(R.id.button_15);
        button16 = (ImageView) findViewById(R.id.button_16);
        button17 = (ImageView) findViewById(R.id.button_17);
        button18 = (ImageView) findViewById(R.id.button_18);
        button19 = (ImageView) findViewById(R.id.button_19);
        button20 = (ImageView) findViewById(R.id.button_20);
        bigCircleButton = (ImageView) findViewById(R.id.button_big_circle);
        smallCircleButton = (ImageView) findViewById(R.id.button_small_circle);
        touchPad = (ImageView) findViewById(R.id.button_touch_pad);
        touchpad1 = (ImageView) findViewById(R.id.button_touchpad_1);
        touchpad2 = (ImageView) findViewById(R.id.button_touchpad_2);
        touchpad3 = (ImageView) findViewById(R.id.button_touchpad_3);
        touchpad4 = (ImageView) findViewById(R.id.button_touchpad_4);
        kbA = (ImageView) findViewById(R.id.button_kb_a);
        kbCircle = (ImageView) findViewById(R.id.button_kb_circle);
        kbCircleImage = (ImageView) findViewById(R.id.button_kb_circle_img);
        kbRight = (CustomImageButton) findViewById(R.id.button_kb_right);
        kbLeft = (CustomImageButton) findViewById(R.id.button_kb_left);
        kbUp = (CustomImageButton) findViewById(R.id.button_kb_up);
        kbDown = (CustomImageButton) findViewById(R.id.button_kb_down);
        kbDownLeft = (CustomImageButton) findViewById(R.id.button_kb_downleft);
        kbUpLeft = (CustomImageButton) findViewById(R.id.button_kb_upleft);
        kbUpRight = (CustomImageButton) findViewById(R.id.button_kb_upright);
        kbDownRight = (CustomImageButton) findViewById(R.id.button_kb_downright);
        scrollUp = (ImageView) findViewById(R.id.scroll_up);
        scrollPress = (ImageView) findViewById(R.id.scroll_press);
        scrollDown = (ImageView) findViewById(R.id.scroll_down);
        mouseLeft = (ImageView) findViewById(R.id.mouse_left);
        mouseRight = (ImageView) findViewById(R.id.mouse_right);
        mouseForward = (ImageView) findViewById(R.id.mouse_forward);
        mouseAfter = (ImageView) findViewById(R.id.mouse_after);
        volumeAdd = (ImageView) findViewById(R.id.volume_add);
        volumeMinus = (ImageView) findViewById(R.id.volume_minus);
        mouseRight1 = (ImageView) findViewById(R.id.mouse_right_1);
        mouseRight2 = (ImageView) findViewById(R.id.mouse_right_2);
        mouseRight3 = (ImageView) findViewById(R.id.mouse_right_3);

        rightDownArrow = (ImageView) findViewById(R.id.imageView_rightdown);
        rightUpArrow = (ImageView) findViewById(R.id.imageView_rightup);
        upArrow = (ImageView) findViewById(R.id.imageView_up);
        downArrow = (ImageView) findViewById(R.id.imageView_down);
        leftArrow = (ImageView) findViewById(R.id.imageView_left);
        rightArrow = (ImageView) findViewById(R.id.imageView_right);
        leftDownArrow = (ImageView) findViewById(R.id.imageView_leftdown);
        leftUpArrow = (ImageView) findViewById(R.id.imageView_leftup);
        backLayout = (LinearLayout) findViewById(R.id.backRL);
        // Only the back area gets the dialog as click listener, which is why onClick checks a
        // single id.
        backLayout.setOnClickListener(this);
        // DEVICE_MODE 0 shows the single touchpad, 8 and 16 show the four touchpad buttons, and
        // any other value keeps the layout's visibility. The receiver uses the same split between
        // 0 and non-zero to choose its touchpad messages.
        switch (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)) {
            case 0:
                showMouseTouchpad();
                break;
            case 8:
                showTouchpadButtons();
                break;
            case 16:
                showTouchpadButtons();
                break;
            default:
                break;
        }

        // normal images; without a profile the layout's images stay
        if (profile == null) {
            return;
        }
        // Resting icons use the same alpha indices as the handler's release cases, so a button
        // looks the same before its first status and after it is released.
        button1.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[2],
                deviceType));
        button2.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[4],
                deviceType));
        button3.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[6],
                deviceType));
        button4.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[8],
                deviceType));
        button5.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[10],
                deviceType));
        button6.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[12],
                deviceType));
        button7.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[14],
                deviceType));
        button8.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[16],
                deviceType));
        button9.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[18],
                deviceType));
        button10.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[20],
                deviceType));
        button11.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[22],
                deviceType));
        button12.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[24],
                deviceType));
        button13.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[26],
                deviceType));
        button14.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[28],
                deviceType));
        button15.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[30],
                deviceType));
        button16.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[32],
                deviceType));
        button17.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[34],
                deviceType));
        button18.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[36],
                deviceType));
        button19.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[38],
                deviceType));
        button20.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getAlpha()[40],
                deviceType));
        touchPad.setImageResource(AppUiUtils
                .getNormalMappingImageRes(profile.getAlpha()[46], deviceType));
        touchpad1.setImageResource(AppUiUtils
                .getNormalMappingImageRes(profile.getAlpha()[48], deviceType));
        touchpad2.setImageResource(AppUiUtils
                .getNormalMappingImageRes(profile.getAlpha()[50], deviceType));
        touchpad3.setImageResource(AppUiUtils
                .getNormalMappingImageRes(profile.getAlpha()[52], deviceType));
        touchpad4.setImageResource(AppUiUtils
                .getNormalMappingImageRes(profile.getAlpha()[54], deviceType));

        // Resting circle icons use the _pressed resources, the same ones messages 79 and 81 set;
        // deviceType values other than 0, 8 and 16 leave the layout's icons.
        switch (deviceType) {
            case 0:
                bigCircleButton.setImageResource(R.mipmap.btn_home_pressed);
                smallCircleButton.setImageResource(R.mipmap.btn_share_pressed);
                break;
            case 8:
                bigCircleButton.setImageResource(R.mipmap.btn_home_pressed);
                smallCircleButton.setImageResource(R.mipmap.btn_select_pressed);
                break;
            case 16:
                bigCircleButton.setImageResource(R.mipmap.btn_xbox_pressed);
                smallCircleButton.setImageResource(R.mipmap.btn_back_pressed);
                break;
            default:
                break;
        }

        // profile is known to be non-null here, which resetKeyboardCircle needs for its version
        // and epsilon reads.
        resetKeyboardCircle();
        kbA.setImageResource(AppUiUtils
                .getNormalMappingImageRes(profile.getEpsilon()[0], deviceType));
        // Mouse and scroll resting icons use the same beta indices as the release cases 43 to 59.
        scrollUp
                .setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getBeta()[14], deviceType));
        scrollPress
                .setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getBeta()[4], deviceType));
        scrollDown.setImageResource(AppUiUtils.getNormalMappingImageRes(profile.getBeta()[16],
                deviceType));
        mouseLeft.setImageResource(AppUiUtils
                .getNormalMappingImageRes(profile.getBeta()[0], deviceType));
        mouseRight.setImageResource(AppUiUtils
                .getNormalMappingImageRes(profile.getBeta()[2], deviceType));
        mouseForward.setImageResource(AppUiUtils
                .getNormalMappingImageRes(profile.getBeta()[6], deviceType));
        mouseAfter.setImageResource(AppUiUtils
                .getNormalMappingImageRes(profile.getBeta()[8], deviceType));
        // mouse_type decides which side buttons exist. Type 1 and unknown values hide all five
        // extras. Type 2 shows volume add and minus, and type 3 shows volume add plus right 1 to
        // 3. Types 2 and 3 also hide the extras they do not use. The receiver tests the same
        // values 2 and 3 before updating these views.
        switch (PreferenceUtils.getInt(context, "mouse_type")){
            case 1:
                volumeAdd.setVisibility(View.INVISIBLE);
                volumeMinus.setVisibility(View.INVISIBLE);
                mouseRight1.setVisibility(View.INVISIBLE);
                mouseRight2.setVisibility(View.INVISIBLE);
                mouseRight3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                volumeAdd.setVisibility(View.VISIBLE);
                volumeMinus.setVisibility(View.VISIBLE);
                mouseRight1.setVisibility(View.INVISIBLE);
                mouseRight2.setVisibility(View.INVISIBLE);
                mouseRight3.setVisibility(View.INVISIBLE);
                volumeAdd
                        .setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[10], deviceType));
                volumeMinus.setImageResource(AppUiUtils
                        .getNormalMappingImageRes(profile.getBeta()[12],
                                deviceType));

                break;
            case 3:
                volumeAdd.setVisibility(View.VISIBLE);
                volumeMinus.setVisibility(View.INVISIBLE);
                mouseRight1.setVisibility(View.VISIBLE);
                mouseRight2.setVisibility(View.VISIBLE);
                mouseRight3.setVisibility(View.VISIBLE);
                volumeAdd
                        .setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[10], deviceType));
                // Type 3 resting icons for the three right-side buttons use beta 18, 20 and 22,
                // matching handler cases 91, 93 and 95.
                mouseRight1.setImageResource(AppUiUtils
                        .getNormalMappingImageRes(profile.getBeta()[18],
                                deviceType));
                mouseRight2.setImageResource(AppUiUtils
                        .getNormalMappingImageRes(profile.getBeta()[20],
                                deviceType));
                mouseRight3.setImageResource(AppUiUtils
                        .getNormalMappingImageRes(profile.getBeta()[22],
                                deviceType));
                break;
            default:
                volumeAdd.setVisibility(View.INVISIBLE);
                volumeMinus.setVisibility(View.INVISIBLE);
                mouseRight1.setVisibility(View.INVISIBLE);
                mouseRight2.setVisibility(View.INVISIBLE);
                mouseRight3.setVisibility(View.INVISIBLE);
                break;
        }
        // Arrow resting icons are set last, from the profile version.
        updateButtonImages();
    }

    /**
     * Epsilon entry by version: 0 uses index 4, 1 uses 2, 2 uses 6, and any other version falls
     * back to 2. A version-2 profile, for example, draws epsilon[6] as a normal icon over the
     * btn_kb_round_normal ring.
     */
    private void resetKeyboardCircle() {
        int id;
        switch (profile.getVersion()) {
            case 0:
                id = AppUiUtils.getNormalMappingImageRes(profile.getEpsilon()[4], deviceType);
                break;
            case 1:
                id = AppUiUtils.getNormalMappingImageRes(profile.getEpsilon()[2], deviceType);
                break;
            case 2:
                id = AppUiUtils.getNormalMappingImageRes(profile.getEpsilon()[6], deviceType);
                break;
            default:
                id = AppUiUtils.getNormalMappingImageRes(profile.getEpsilon()[2], deviceType);
        }
        kbCircleImage.setImageResource(id);
        kbCircle.setImageResource(R.mipmap.btn_kb_round_normal);
    }

    /**
     * Same version-to-epsilon choice as resetKeyboardCircle, but with the pressed icon lookup and
     * the pressed ring, so the two stay symmetric.
     */
    private void pressKeyboardCircle() {
        int id;
        switch (profile.getVersion()) {
            case 0:
                id = AppUiUtils
                        .getMappingImageRes(profile.getEpsilon()[4], deviceType);
                break;
            case 1:
                id = AppUiUtils
                        .getMappingImageRes(profile.getEpsilon()[2], deviceType);
                break;
            case 2:
                id = AppUiUtils.getMappingImageRes(profile.getEpsilon()[6], deviceType);
                break;
            default:
                id = AppUiUtils.getMappingImageRes(profile.getEpsilon()[2], deviceType);
        }
        kbCircleImage.setImageResource(id);
        kbCircle.setImageResource(R.mipmap.btn_kb_round_pressed);
    }

    /**
     * Only the four straight keyboard keys are reset; the arrow views and the diagonal keys are
     * left alone.
     */
    private void resetDirectionKeys() {
        kbLeft.setImageResource(R.mipmap.status_btn_kb_left_normal);
        kbRight.setImageResource(R.mipmap.status_btn_kb_right_normal);
        kbUp.setImageResource(R.mipmap.btn_kb_up_normal);
        kbDown.setImageResource(R.mipmap.btn_kb_down_normal);
    }

    /**
     * INVISIBLE, not GONE, keeps the hidden touchpad buttons' space, so the layout does not shift
     * between modes.
     */
    void showMouseTouchpad() {
        touchPad.setVisibility(View.VISIBLE);
        touchpad1.setVisibility(View.INVISIBLE);
        touchpad2.setVisibility(View.INVISIBLE);
        touchpad3.setVisibility(View.INVISIBLE);
        touchpad4.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of showMouseTouchpad for DEVICE_MODE 8 and 16: the single touchpad hides and keeps
     * its space.
     */
    void showTouchpadButtons() {
        touchPad.setVisibility(View.INVISIBLE);
        touchpad1.setVisibility(View.VISIBLE);
        touchpad2.setVisibility(View.VISIBLE);
        touchpad3.setVisibility(View.VISIBLE);
        touchpad4.setVisibility(View.VISIBLE);
    }

    /**
     * Byte 1 of the packet goes from 1 (set in onCreate) to 0. It is sent with the same page and
     * request code as the opening command. Both registrations of the receiver are removed.
     */
    void closeDialog() {
        packet[1] = 0;
        sendBleCommand(1, packet, 70);
        receivers.unregister(getContext(), receiver);
        this.dismiss();
    }

    @Override
    public void dismiss() {
        // refresh also calls this. Dismissing alone sends no closing packet; the receivers leave
        // with the window (onDetachedFromWindow) and return when it is shown again.
        super.dismiss();
    }

    /**
     * closeDialog runs first so the closing packet is sent before the default back handling.
     */
    @Override
    public void onBackPressed() {
        closeDialog();
        super.onBackPressed();
    }

    /**
     * Only the back area is handled; other ids fall through with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRL:
                closeDialog();
                break;
        }
    }

    /**
     * Registers each time the window is attached, including the show at the end of refresh, so
     * status updates resume after a rebuild.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        receivers.register(getContext(), receiver);
    }

    /**
     * Counterpart of onAttachedToWindow; detaching the window removes the receiver so a hidden
     * dialog stops handling status.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also reached when the host activity goes away with the dialog open.
        receivers.unregister(getContext(), receiver);
    }

    /**
     * Order matters here: the content view before createHandler so views can be found, loadProfile
     * before createHandler so resting icons can be drawn, and the handler before the receiver and
     * the first command so an early response has a handler to post to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the window no longer accepts
        // the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_status);
        // Byte 0 is 70, the same value as the request code, and byte 1 is 1 for opening;
        // closeDialog later sends the same packet with byte 1 set to 0.
        packet[0] = 70;
        packet[1] = 1;
        loadProfile();


        createHandler();

        // On the first show this registration happens before the window attaches, and
        // onAttachedToWindow then hands the same receiver to the helper again.
        receivers.register(getContext(), receiver);
        // The opening command, page 1 and request code 70; status responses tagged for this dialog
        // are expected after it.
        sendBleCommand(1, packet, 70);
    }

    /**
     * Shows nothing when the host activity is finishing. The cast means the dialog's context must
     * be an Activity.
     */
    @Override
    public void show() {
        if (!((Activity) context).isFinishing()) {
            super.show();
            // Layout is changed after super.show: the window sits at the bottom and fills width
            // and height, and the decor padding is set to zero so the content reaches the screen
            // edges.
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            this.getWindow().setAttributes(layoutParams);
        }
    }

}
