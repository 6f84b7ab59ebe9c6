/*
 * Shows a full-screen dialog that mirrors, live, which controls of a connected device are pressed,
 * with each button labelled by the key that its profile-24 mapping assigns. onCreate loads that
 * mapping, builds the views, registers statusReceiver and broadcasts a start request tagged with
 * this dialog's name. Each tagged response carries a bit field that onReceive tests bit by bit.
 * For each control it posts a pressed or released message code to a Handler, whose cases restyle
 * the views. Profile-change and mouse-info broadcasts rebuild the labels through refresh, and
 * closeDialog, reached from the back layout or the back key, broadcasts the stop request and
 * dismisses.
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
import com.ralmenix.device_manager.androidapp.common.MarqueeButton;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialBlock;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

/**
 * Message codes come in pairs: an even code for pressed and the next odd code for released, as in
 * 0/1 for Share and 200/201 for touchpad 1. Data moves one way. A status broadcast sets
 * buttonState and alternateMode and posts codes to handler. The handler then reads the view fields
 * and keyMapping to restyle and relabel, and initViews fills those fields again on every refresh.
 */
public class KeyboardStatus93Dialog extends Dialog implements View.OnClickListener {

    /**
     * Kept apart from Dialog.getContext(). show casts it to Activity, and the handler cases,
     * initViews and the receiver read resources and the mouse_type preference through it.
     */
    private Context context;
    /**
     * A new instance replaces this one each time initViews runs, including during refresh. The
     * receiver posts to whichever instance the field holds when a packet arrives.
     */
    private Handler handler;
    private MarqueeButton fnButton, forkButton, squareButton, circleButton, triangleButton;
    private MarqueeButton lsUpButton, lsDownButton, lsLeftButton, lsRightButton, lsCircleButton;
    private MarqueeButton lsUpLeftButton, lsDownLeftButton, lsUpRightButton, lsDownRightButton;
    /**
     * These four controls are ImageViews with no label; their pressed state is shown only by
     * swapping the image resource in cases 0 to 3, 16, 17, 124 and 125.
     */
    private ImageView shareImage, winImage, optionImage, assignImage;
    private RelativeLayout backLayout;
    /**
     * The four touchpad zones are labelled from alpha[48..55] and follow bits 24 to 27 of the
     * status value.
     */
    private MarqueeButton touchpad1Button, touchpad2Button, touchpad3Button, touchpad4Button;

    private MarqueeButton dpadUpButton, dpadDownButton, dpadLeftButton, dpadRightButton;

    /**
     * The mouse-side buttons take their labels from the beta array of the mapping; which of the
     * volume and right-side buttons are visible depends on mouse_type.
     */
    private MarqueeButton mouseLeftButton, mouseRightButton, mouseForwardButton, mouseAfterButton;
    private MarqueeButton scrollPressButton, scrollUpButton, scrollDownButton;
    private MarqueeButton volumeAddButton, volumeMinusButton;
    private MarqueeButton mouseRight1Button, mouseRight2Button, mouseRight3Button;

    /**
     * The 20-byte request payload shared by the start and stop requests. onCreate writes byte 0 =
     * 70 and byte 1 = 1, and closeDialog overwrites byte 1 with 0 before sending, so the two
     * requests differ only in that byte.
     */
    private byte[] packetBuffer = new byte[20];
    /**
     * One RequestPacket reused for every send; sendPacket overwrites its bytes, page number,
     * request code and activity tag before each broadcast.
     */
    private RequestPacket packet = new RequestPacket();
    /**
     * Stays null until a profile-24 packet with a non-empty name has been decoded. While it is
     * null, setJoystickLabels empties its labels, and setAlternateLabels and handler cases 4 to 11
     * skip theirs.
     */
    private SerialBlock keyMapping;
    /**
     * Set from bit 9 of each status value by the receiver. Handler cases 4 to 11 read it when they
     * run, to choose between the primary and the alternate label of a face button.
     */
    private boolean alternateMode = false;

    /**
     * Uses the CustomDialog style. The context must be an Activity, because show casts it to one,
     * and the layout is set later in onCreate, not here.
     */
    public KeyboardStatus93Dialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    /**
     * Loads the shared packet and broadcasts it locally under the send2Ble action with the Value
     * extra. The activity tag set here is the one the receiver matches against getActivity() on
     * responses, so changing one without the other would make the dialog ignore its own replies.
     */
    private void sendPacket(int pageNum, byte[] buffer, int requestCode) {
        packet.setBytes(buffer);
        packet.setPageNum(pageNum);
        packet.setRequestCode(requestCode);
        packet.setActivity("KeyboardStatus93Dialog");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", packet);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void refresh() {
        // This is the plain dismiss, not closeDialog, so no stop packet is sent. The receivers
        // leave with the window and onAttachedToWindow registers them again after show.
        dismiss();
        // The mapping must be reloaded before initViews, because initViews builds every label from
        // keyMapping.
        loadKeyMapping();
        // initViews also makes a new handler and applies visibility for the current mouse_type,
        // which is how a mouse_info broadcast changes the visible buttons. No new start request is
        // sent here.
        initViews();
        // Set before show so the re-shown dialog uses this animation style.
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Style);
        show();
    }

    /**
     * Asks the device manager for profile 24 and then reads it back at once. When the packet is
     * null or its name is empty, keyMapping is null and the labels are left empty.
     */
    private void loadKeyMapping() {
        ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(24);
        DevicePacket packet = ActivityStackManager.getInstance().getDeviceManager().getActiveProfile(24);
        if (packet != null && !StringUtils.isEmpty(packet.getProfileName())) {
            // The profile content goes through AppUiUtils.bytesToUnsignedInts and
            // SerialCodec.decode, and only the frame of the decoded result is kept as keyMapping.
            keyMapping = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(packet.getProfileContent())).getFrame();
        } else {
            keyMapping = null;
        }
    }

    /**
     * Wraps registration of statusReceiver. onCreate and onAttachedToWindow call register;
     * onDetachedFromWindow and closeDialog call unregister.
     */
    private final StatusReceivers receivers = new StatusReceivers();
    /**
     * Handles three actions: status responses from the device, a profile change and mouse info.
     * Status responses are decoded only when their activity tag is this dialog's tag, so replies
     * meant for other screens are dropped.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            if (i != null) {
                if (i.getAction() == "com.ralmenix.device_manager.new.receiveFromBle") {
                    // The response comes as a ResponsePacket parcelable under the Value extra, the
                    // same key that sendPacket uses for requests.
                    ResponsePacket packet = i.getParcelableExtra("Value");
                    if (!StringUtils.isEmpty(packet.getActivity())) {
                        if (packet.getActivity().equals("KeyboardStatus93Dialog")) {
                            // The response bytes become a string of 0s and 1s, and base-2 parsing
                            // makes its last character bit 0. Example: a string ending in 0101
                            // with all earlier characters 0 parses to 5, so bits 0 and 2 are set
                            // and Share and Fork are reported pressed.
                            String returnStr = AppUiUtils.bytesToBitString(packet.getBytes());
                            // The highest bit tested below is 62 (Win), so the top bit of the long
                            // is never read.
                            buttonState = Long.parseLong(returnStr, 2);

                            //Share
                            if ((buttonState & (1L << 0)) != 0) {
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                            //Option
                            if ((buttonState & (1L << 1)) != 0) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                            //Assign
                            if ((buttonState & (1L << 8)) != 0) {
                                // Assign uses bit 8, just after Fn at bit 6; bit 7 is not tested.
                                handler.sendEmptyMessage(16);
                            } else {
                                handler.sendEmptyMessage(17);
                            }
                            //Win
                            if ((buttonState & (1L << 62)) != 0) {
                                // Win is at bit 62, apart from the other face buttons; codes 124
                                // and 125 swap winImage between its pressed and normal images.
                                handler.sendEmptyMessage(124);
                            } else {
                                handler.sendEmptyMessage(125);
                            }
                            //Fork
                            if ((buttonState & (1L << 2)) != 0) {
                                // Codes 4 to 11 are posted before alternateMode is updated from
                                // bit 9 below. Their handler cases read the field when they run,
                                // not when they are posted.
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                            //Circle
                            if ((buttonState & (1L << 3)) != 0) {
                                handler.sendEmptyMessage(6);
                            } else {
                                handler.sendEmptyMessage(7);
                            }
                            //Square
                            if ((buttonState & (1L << 4)) != 0) {
                                handler.sendEmptyMessage(8);
                            } else {
                                handler.sendEmptyMessage(9);
                            }
                            //Triangle
                            if ((buttonState & (1L << 5)) != 0) {
                                handler.sendEmptyMessage(10);
                            } else {
                                handler.sendEmptyMessage(11);
                            }
                            //Fn
                            if ((buttonState & (1L << 6)) != 0) {
                                // Fn only changes its colors here; its label is set once by
                                // initViews and alternate mode does not change it.
                                handler.sendEmptyMessage(12);
                            } else {
                                handler.sendEmptyMessage(13);
                            }

                            //Alt Mode
                            if ((buttonState & (1L << 9)) != 0) {
                                alternateMode = true;
                                handler.sendEmptyMessage(18);
                            } else {
                                alternateMode = false;
                                handler.sendEmptyMessage(19);
                            }

                            //LS Circle, pressed when any of the three bits is set
                            if (((buttonState & (1L << 59)) != 0) || ((buttonState & (1L << 60)) != 0) || ((buttonState & (1L << 61)) != 0)) {
                                handler.sendEmptyMessage(40);
                            } else {
                                handler.sendEmptyMessage(41);
                            }

                            //Touch pad tip
                            if ((buttonState & (1L << 23)) != 0) {
                                handler.sendEmptyMessage(76);
                            } else {
                                handler.sendEmptyMessage(77);
                            }

                            //Touch Pad 1, 2, 3, 4
                            if ((buttonState & (1L << 24)) != 0) {
                                handler.sendEmptyMessage(200);
                            } else {
                                handler.sendEmptyMessage(201);
                            }
                            if ((buttonState & (1L << 25)) != 0) {
                                handler.sendEmptyMessage(202);
                            } else {
                                handler.sendEmptyMessage(203);
                            }
                            if ((buttonState & (1L << 26)) != 0) {
                                handler.sendEmptyMessage(204);
                            } else {
                                handler.sendEmptyMessage(205);
                            }
                            if ((buttonState & (1L << 27)) != 0) {
                                handler.sendEmptyMessage(206);
                            } else {
                                handler.sendEmptyMessage(207);
                            }

                            //Mouse Left
                            if ((buttonState & (1L << 28)) != 0) {
                                handler.sendEmptyMessage(42);
                            } else {
                                handler.sendEmptyMessage(43);
                            }
                            //Mouse Right
                            if ((buttonState & (1L << 29)) != 0) {
                                handler.sendEmptyMessage(44);
                            } else {
                                handler.sendEmptyMessage(45);
                            }
                            //Scroll Press
                            if ((buttonState & (1L << 30)) != 0) {
                                handler.sendEmptyMessage(46);
                            } else {
                                handler.sendEmptyMessage(47);
                            }
                            //Mouse Forward
                            if ((buttonState & (1L << 31)) != 0) {
                                handler.sendEmptyMessage(48);
                            } else {
                                handler.sendEmptyMessage(49);
                            }
                            //Mouse After
                            if ((buttonState & (1L << 32)) != 0) {
                                handler.sendEmptyMessage(50);
                            } else {
                                handler.sendEmptyMessage(51);
                            }
                            //Volume Add / Minus (mouse type 2)
                            if (PreferenceUtils.getInt(KeyboardStatus93Dialog.this.context, "mouse_type") == 2) {
                                if ((buttonState & (1L << 33)) != 0) {
                                    handler.sendEmptyMessage(52);
                                } else {
                                    handler.sendEmptyMessage(53);
                                }
                                if ((buttonState & (1L << 34)) != 0) {
                                    handler.sendEmptyMessage(54);
                                } else {
                                    handler.sendEmptyMessage(55);
                                }
                            }
                            //Scroll Up
                            if ((buttonState & (1L << 35)) != 0) {
                                handler.sendEmptyMessage(56);
                            } else {
                                handler.sendEmptyMessage(57);
                            }
                            //Scroll Down
                            if ((buttonState & (1L << 36)) != 0) {
                                handler.sendEmptyMessage(58);
                            } else {
                                handler.sendEmptyMessage(59);
                            }
                            //Volume Add, Mouse Right 1, 2, 3 (mouse type 3)
                            if (PreferenceUtils.getInt(KeyboardStatus93Dialog.this.context, "mouse_type") == 3) {
                                if ((buttonState & (1L << 33)) != 0) {
                                    handler.sendEmptyMessage(52);
                                } else {
                                    handler.sendEmptyMessage(53);
                                }
                                if ((buttonState & (1L << 37)) != 0) {
                                    handler.sendEmptyMessage(90);
                                } else {
                                    handler.sendEmptyMessage(91);
                                }
                                if ((buttonState & (1L << 38)) != 0) {
                                    handler.sendEmptyMessage(92);
                                } else {
                                    handler.sendEmptyMessage(93);
                                }
                                if ((buttonState & (1L << 39)) != 0) {
                                    handler.sendEmptyMessage(94);
                                } else {
                                    handler.sendEmptyMessage(95);
                                }
                            }

                            //LS Up
                            if ((buttonState & (1L << 42)) != 0) {
                                handler.sendEmptyMessage(60);
                            } else {
                                handler.sendEmptyMessage(61);
                            }
                            //LS Down
                            if ((buttonState & (1L << 43)) != 0) {
                                handler.sendEmptyMessage(62);
                            } else {
                                handler.sendEmptyMessage(63);
                            }
                            //LS Left
                            if ((buttonState & (1L << 44)) != 0) {
                                handler.sendEmptyMessage(64);
                            } else {
                                handler.sendEmptyMessage(65);
                            }
                            //LS Right
                            if ((buttonState & (1L << 45)) != 0) {
                                handler.sendEmptyMessage(66);
                            } else {
                                handler.sendEmptyMessage(67);
                            }
                            //LS Up Left
                            if ((buttonState & (1L << 46)) != 0) {
                                handler.sendEmptyMessage(68);
                            } else {
                                handler.sendEmptyMessage(69);
                            }
                            //LS Down Left
                            if ((buttonState & (1L << 48)) != 0) {
                                handler.sendEmptyMessage(70);
                            } else {
                                handler.sendEmptyMessage(71);
                            }
                            //LS Up Right
                            if ((buttonState & (1L << 47)) != 0) {
                                handler.sendEmptyMessage(72);
                            } else {
                                handler.sendEmptyMessage(73);
                            }
                            //LS Down Right
                            if ((buttonState & (1L << 49)) != 0) {
                                handler.sendEmptyMessage(74);
                            } else {
                                handler.sendEmptyMessage(75);
                            }
                            //D-Pad Up
                            if ((buttonState & (1L << 50)) != 0) {
                                handler.sendEmptyMessage(100);
                            } else {
                                handler.sendEmptyMessage(101);
                            }
                            //D-Pad Down
                            if ((buttonState & (1L << 51)) != 0) {
                                handler.sendEmptyMessage(102);
                            } else {
                                handler.sendEmptyMessage(103);
                            }
                            //D-Pad Left
                            if ((buttonState & (1L << 52)) != 0) {
                                handler.sendEmptyMessage(104);
                            } else {
                                handler.sendEmptyMessage(105);
                            }
                            //D-Pad Right
                            if ((1L << 53 & buttonState) != 0) {
                                handler.sendEmptyMessage(106);
                            } else {
                                handler.sendEmptyMessage(107);
                            }
                        }
                    }
                } else if (i.getAction().equals("com.ralmenix.device_manager.new.change_profile")) {
                    // Rebuilds only when ActiveProfile.currentProfile equals the profile number
                    // saved under AppConstants.DEVICE_MODE. A change to any other profile is
                    // ignored.
                    if (ActiveProfile.currentProfile == PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)) {
                        refresh();
                    }
                } else if (i.getAction().equals("com.ralmenix.device_manager.new.mouse_info")) {
                    refresh();
                }
            }
        }
    };

    /**
     * Holds the last status value parsed by the receiver; only the receiver reads it, right after
     * writing it.
     */
    private Long buttonState;

    /**
     * Builds the handler, looks up every view, computes all labels from keyMapping and applies
     * visibility for the current mouse_type. It needs setContentView to have run and keyMapping to
     * be loaded first; onCreate and refresh both call loadKeyMapping right before it.
     */
    private void initViews() {
        // A Handler built without a Looper binds to the looper of the thread running initViews, so
        // its cases update the views on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each case restyles one view. Pressed cases use the click or pressed drawable
                // with white text, and released cases use the normal drawable with main_color
                // text. Codes without a case, such as 77, fall to the default and change nothing.
                switch (msg.what) {
                    case 0:
                        // The four image controls (Share, Option, Assign, Win) only swap between a
                        // pressed and a normal image.
                        shareImage.setImageResource(R.mipmap.btn_fillet_pressed);
                        break;
                    case 1:
                        shareImage.setImageResource(R.mipmap.btn_fillet_normal);
                        break;
                    case 2:
                        optionImage.setImageResource(R.mipmap.btn_fillet_pressed);
                        break;
                    case 3:
                        optionImage.setImageResource(R.mipmap.btn_fillet_normal);
                        break;
                    // Fork resets its label on every press and release as well as its colors. In
                    // alternate mode with alpha[4] not equal to 0x22 it shows the pair alpha[20],
                    // alpha[21]; otherwise it shows alpha[4], alpha[5]. Circle, Square and
                    // Triangle below follow the same pattern, each alternate pair 16 slots after
                    // its primary pair.
                    case 4:
                        forkButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_joystick_cro_click));
                        forkButton.setTextColor(context.getResources().getColor(R.color.white));
                        // Without a mapping the colors still change, but the label is left as it
                        // was.
                        if (keyMapping == null) break;
                        if (alternateMode == true && keyMapping.getAlpha()[4] != 0x22) {
                            int[] forkKeys = {keyMapping.getAlpha()[20], keyMapping.getAlpha()[21]};
                            forkButton.setText(AppUiUtils.getKeyName(forkKeys));
                        } else {
                            int[] forkKeys = {keyMapping.getAlpha()[4], keyMapping.getAlpha()[5]};
                            forkButton.setText(AppUiUtils.getKeyName(forkKeys));
                        }
                        break;
                    case 5:
                        forkButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_joystick_cro));
                        forkButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        if (keyMapping == null) break;
                        if (alternateMode == true && keyMapping.getAlpha()[4] != 0x22) {
                            int[] forkKeys = {keyMapping.getAlpha()[20], keyMapping.getAlpha()[21]};
                            forkButton.setText(AppUiUtils.getKeyName(forkKeys));
                        } else {
                            int[] forkKeys = {keyMapping.getAlpha()[4], keyMapping.getAlpha()[5]};
                            forkButton.setText(AppUiUtils.getKeyName(forkKeys));
                        }
                        break;
                    case 6:
                        circleButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_joystick_cir_click));
                        circleButton.setTextColor(context.getResources().getColor(R.color.white));
                        if (keyMapping == null) break;
                        // Circle example: primary pair alpha[6], alpha[7]; alternate pair
                        // alpha[22], alpha[23], used only in alternate mode when alpha[6] is not
                        // 0x22.
                        if (alternateMode == true && keyMapping.getAlpha()[6] != 0x22) {
                            int[] forkKeys = {keyMapping.getAlpha()[22], keyMapping.getAlpha()[23]};
                            circleButton.setText(AppUiUtils.getKeyName(forkKeys));
                        } else {
                            int[] forkKeys = {keyMapping.getAlpha()[6], keyMapping.getAlpha()[7]};
                            circleButton.setText(AppUiUtils.getKeyName(forkKeys));
                        }
                        break;
                    case 7:
                        circleButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_joystick_cir));
                        circleButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        if (keyMapping == null) break;
                        if (alternateMode == true && keyMapping.getAlpha()[6] != 0x22) {
                            int[] forkKeys = {keyMapping.getAlpha()[22], keyMapping.getAlpha()[23]};
                            circleButton.setText(AppUiUtils.getKeyName(forkKeys));
                        } else {
                            int[] forkKeys = {keyMapping.getAlpha()[6], keyMapping.getAlpha()[7]};
                            circleButton.setText(AppUiUtils.getKeyName(forkKeys));
                        }
                        break;
                    case 8:
                        squareButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_joystick_squ_click));
                        squareButton.setTextColor(context.getResources().getColor(R.color.white));
                        if (keyMapping == null) break;
                        if (alternateMode == true && keyMapping.getAlpha()[8] != 0x22) {
                            int[] forkKeys = {keyMapping.getAlpha()[24], keyMapping.getAlpha()[25]};
                            squareButton.setText(AppUiUtils.getKeyName(forkKeys));
                        } else {
                            int[] forkKeys = {keyMapping.getAlpha()[8], keyMapping.getAlpha()[9]};
                            squareButton.setText(AppUiUtils.getKeyName(forkKeys));
                        }
                        break;
                    case 9:
                        squareButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_joystick_squ));
                        squareButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        if (keyMapping == null) break;
                        if (alternateMode == true && keyMapping.getAlpha()[8] != 0x22) {
                            int[] forkKeys = {keyMapping.getAlpha()[24], keyMapping.getAlpha()[25]};
                            squareButton.setText(AppUiUtils.getKeyName(forkKeys));
                        } else {
                            int[] forkKeys = {keyMapping.getAlpha()[8], keyMapping.getAlpha()[9]};
                            squareButton.setText(AppUiUtils.getKeyName(forkKeys));
                        }
                        break;
                    case 10:
                        triangleButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_joystick_tri_click));
                        triangleButton.setTextColor(context.getResources().getColor(R.color.white));
                        if (keyMapping == null) break;
                        // Triangle example: primary pair alpha[10], alpha[11]; alternate pair
                        // alpha[26], alpha[27], used only in alternate mode when alpha[10] is not
                        // 0x22.
                        if (alternateMode == true && keyMapping.getAlpha()[10] != 0x22) {
                            int[] forkKeys = {keyMapping.getAlpha()[26], keyMapping.getAlpha()[27]};
                            triangleButton.setText(AppUiUtils.getKeyName(forkKeys));
                        } else {
                            int[] forkKeys = {keyMapping.getAlpha()[10], keyMapping.getAlpha()[11]};
                            triangleButton.setText(AppUiUtils.getKeyName(forkKeys));
                        }
                        break;
                    case 11:
                        triangleButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_joystick_tri));
                        triangleButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        if (keyMapping == null) break;
                        if (alternateMode == true && keyMapping.getAlpha()[10] != 0x22) {
                            int[] forkKeys = {keyMapping.getAlpha()[26], keyMapping.getAlpha()[27]};
                            triangleButton.setText(AppUiUtils.getKeyName(forkKeys));
                        } else {
                            int[] forkKeys = {keyMapping.getAlpha()[10], keyMapping.getAlpha()[11]};
                            triangleButton.setText(AppUiUtils.getKeyName(forkKeys));
                        }
                        break;
                    case 12:
                        // Fn changes colors only; its text stays the label that initViews set.
                        fnButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_joystick_fn_click));
                        fnButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 13:
                        fnButton.setBackground(context.getResources().getDrawable(R.mipmap.btn_joystick_fn));
                        fnButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 16:
                        assignImage.setImageResource(R.mipmap.btn_fillet_pressed);
                        break;
                    case 17:
                        assignImage.setImageResource(R.mipmap.btn_fillet_normal);
                        break;
                    // Codes 18 and 19 relabel all four face buttons at once, after the per-button
                    // cases 4 to 11 have already run for the same packet.
                    case 18:
                        setAlternateLabels();
                        break;
                    case 19:
                        setJoystickLabels();
                        break;
                    case 40:
                        // LS Circle uses round keyboard drawables, unlike the shape drawables of
                        // the eight LS directions.
                        lsCircleButton.setBackground(getContext().getResources().getDrawable(R.mipmap.btn_kb_round_pressed));
                        lsCircleButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 41:
                        lsCircleButton.setBackground(getContext().getResources().getDrawable(R.mipmap.btn_kb_round_normal));
                        lsCircleButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 42:
                        mouseLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_leftclick_pressed));
                        mouseLeftButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 43:
                        mouseLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_leftclick_normal));
                        mouseLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 44:
                        mouseRightButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_rightclick_pressed));
                        mouseRightButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 45:
                        mouseRightButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_rightclick_normal));
                        mouseRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 46:
                        scrollPressButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_click_pressed));
                        scrollPressButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 47:
                        scrollPressButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_click_normal));
                        scrollPressButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 48:
                        mouseForwardButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_1_pressed));
                        mouseForwardButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 49:
                        mouseForwardButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_1_normal));
                        mouseForwardButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 50:
                        mouseAfterButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_2_pressed));
                        mouseAfterButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 51:
                        mouseAfterButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_2_normal));
                        mouseAfterButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 52:
                        volumeAddButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_3_pressed));
                        volumeAddButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 53:
                        volumeAddButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_3_normal));
                        volumeAddButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 54:
                        volumeMinusButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_4_pressed));
                        volumeMinusButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 55:
                        volumeMinusButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_4_normal));
                        volumeMinusButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;

                    case 56:
                        scrollUpButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_up_pressed));
                        scrollUpButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 57:
                        scrollUpButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_up_normal));
                        scrollUpButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 58:
                        scrollDownButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_down_pressed));
                        scrollDownButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 59:
                        scrollDownButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_down_normal));
                        scrollDownButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;

                    case 60:
                        // The LS directions use shape drawables from R.drawable rather than mipmap
                        // images, and all eight share the same pressed and normal pair.
                        lsUpButton.setBackground(getContext().getResources().getDrawable(R.drawable.btn_button_pressed));
                        lsUpButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 61:
                        lsUpButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_shape_normal));
                        lsUpButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 62:
                        lsDownButton.setBackground(getContext().getResources().getDrawable(R.drawable.btn_button_pressed));
                        lsDownButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 63:
                        lsDownButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_shape_normal));
                        lsDownButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 64:
                        lsLeftButton.setBackground(getContext().getResources().getDrawable(R.drawable.btn_button_pressed));
                        lsLeftButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 65:
                        lsLeftButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_shape_normal));
                        lsLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 66:
                        lsRightButton.setBackground(getContext().getResources().getDrawable(R.drawable.btn_button_pressed));
                        lsRightButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 67:
                        lsRightButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_shape_normal));
                        lsRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;

                    case 68:
                        // A diagonal press first returns the four straight LS buttons to normal,
                        // which clears any straight button set pressed earlier in the same packet.
                        // Example: with bits 42 and 46 both set, code 60 marks Up pressed, then
                        // code 68 resets Up and marks Up Left pressed.
                        resetDpadBackgrounds();
                        lsUpLeftButton.setBackground(getContext().getResources().getDrawable(R.drawable.btn_button_pressed));
                        lsUpLeftButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 69:
                        // Releasing a diagonal resets only that diagonal; the straight buttons
                        // keep the state their own codes gave them.
                        lsUpLeftButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_shape_normal));
                        lsUpLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 70:
                        resetDpadBackgrounds();
                        lsDownLeftButton.setBackground(getContext().getResources().getDrawable(R.drawable.btn_button_pressed));
                        lsDownLeftButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 71:
                        lsDownLeftButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_shape_normal));
                        lsDownLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 72:
                        resetDpadBackgrounds();
                        lsUpRightButton.setBackground(getContext().getResources().getDrawable(R.drawable.btn_button_pressed));
                        lsUpRightButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 73:
                        lsUpRightButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_shape_normal));
                        lsUpRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 74:
                        resetDpadBackgrounds();
                        lsDownRightButton.setBackground(getContext().getResources().getDrawable(R.drawable.btn_button_pressed));
                        lsDownRightButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 75:
                        lsDownRightButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_shape_normal));
                        lsDownRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 76:
                        // Shows the touchpad tip string as a toast. It is posted for each status
                        // packet with bit 23 set and has no matching release action.
                        ToastUtil.show(context, R.string.keyboard_touchpad_tip);
                        break;

                    case 90:
                        // The three right-side buttons are only made visible for mouse_type 3, and
                        // codes 90 to 95 are only posted under that type.
                        mouseRight1Button.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_1_pressed));
                        mouseRight1Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 91:
                        mouseRight1Button.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_1_normal));
                        mouseRight1Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 92:
                        mouseRight2Button.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_2_pressed));
                        mouseRight2Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 93:
                        mouseRight2Button.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_2_normal));
                        mouseRight2Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 94:
                        mouseRight3Button.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_3_pressed));
                        mouseRight3Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 95:
                        mouseRight3Button.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_right_3_normal));
                        mouseRight3Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;

                    case 100:
                        // The D-Pad views use their own mipmap images, in click and plain forms,
                        // for each direction.
                        dpadUpButton.setBackground(context.getResources().getDrawable(R.mipmap.dpad_up_click));
                        dpadUpButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 101:
                        dpadUpButton.setBackground(context.getResources().getDrawable(R.mipmap.dpad_up));
                        dpadUpButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 102:
                        dpadDownButton.setBackground(context.getResources().getDrawable(R.mipmap.dpad_down_click));
                        dpadDownButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 103:
                        dpadDownButton.setBackground(context.getResources().getDrawable(R.mipmap.dpad_down));
                        dpadDownButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 104:
                        dpadLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.dpad_left_click));
                        dpadLeftButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 105:
                        dpadLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.dpad_left));
                        dpadLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 106:
                        dpadRightButton.setBackground(context.getResources().getDrawable(R.mipmap.dpad_right_click));
                        dpadRightButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 107:
                        dpadRightButton.setBackground(context.getResources().getDrawable(R.mipmap.dpad_right));
                        dpadRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;

                    case 124:
                        // Win has its own status images rather than the fillet images shared by
                        // Share, Option and Assign.
                        winImage.setImageResource(R.mipmap.btn_status_win_pressed);
                        break;
                    case 125:
                        winImage.setImageResource(R.mipmap.btn_status_win_normal);
                        break;
                    case 200:
                        touchpad1Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad_1_click));
                        touchpad1Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 201:
                        touchpad1Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad_1));
                        touchpad1Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 202:
                        touchpad2Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad_2_click));
                        touchpad2Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 203:
                        touchpad2Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad_2));
                        touchpad2Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 204:
                        touchpad3Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad_3_click));
                        touchpad3Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 205:
                        touchpad3Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad_3));
                        touchpad3Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 206:
                        touchpad4Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad_4_click));
                        touchpad4Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 207:
                        touchpad4Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_touchpad_4));
                        touchpad4Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Keeps the screen on while this dialog's window is visible; adding the flag again on a
        // refresh leaves it unchanged.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // These lookups search the dialog_keyboard_status_93 layout, so initViews must run after
        // setContentView in onCreate.
        fnButton = (MarqueeButton) findViewById(R.id.button_fn);
        forkButton = (MarqueeButton) findViewById(R.id.button_fork);
        circleButton = (MarqueeButton) findViewById(R.id.button_cir);
        squareButton = (MarqueeButton) findViewById(R.id.button_squ);
        triangleButton = (MarqueeButton) findViewById(R.id.button_tri);
        lsCircleButton = (MarqueeButton) findViewById(R.id.button_ls_circle);
        lsUpButton = (MarqueeButton) findViewById(R.id.button_ls_up);
        lsDownButton = (MarqueeButton) findViewById(R.id.button_ls_down);
        lsLeftButton = (MarqueeButton) findViewById(R.id.button_ls_left);
        lsRightButton = (MarqueeButton) findViewById(R.id.button_ls_right);
        lsUpLeftButton = (MarqueeButton) findViewById(R.id.button_ls_upleft);
        lsDownLeftButton = (MarqueeButton) findViewById(R.id.button_ls_downleft);
        lsUpRightButton = (MarqueeButton) findViewById(R.id.button_ls_upright);
        lsDownRightButton = (MarqueeButton) findViewById(R.id.button_ls_downright);
        touchpad1Button = (MarqueeButton) findViewById(R.id.button_touchpad_1);
        touchpad2Button = (MarqueeButton) findViewById(R.id.button_touchpad_2);
        touchpad3Button = (MarqueeButton) findViewById(R.id.button_touchpad_3);
        touchpad4Button = (MarqueeButton) findViewById(R.id.button_touchpad_4);
        shareImage = (ImageView) findViewById(R.id.shareImg);
        winImage = (ImageView) findViewById(R.id.winImg);
        optionImage = (ImageView) findViewById(R.id.optionImg);
        assignImage = (ImageView) findViewById(R.id.assignImg);

        //D-pad
        dpadUpButton = (MarqueeButton) findViewById(R.id.dpad_up);
        dpadDownButton = (MarqueeButton) findViewById(R.id.dpad_down);
        dpadLeftButton = (MarqueeButton) findViewById(R.id.dpad_left);
        dpadRightButton = (MarqueeButton) findViewById(R.id.dpad_right);

        //Scroll
        scrollUpButton = (MarqueeButton) findViewById(R.id.scroll_up);
        scrollPressButton = (MarqueeButton) findViewById(R.id.scroll_press);
        scrollDownButton = (MarqueeButton) findViewById(R.id.scroll_down);

        mouseLeftButton = (MarqueeButton) findViewById(R.id.mouse_left);
        mouseRightButton = (MarqueeButton) findViewById(R.id.mouse_right);
        mouseForwardButton = (MarqueeButton) findViewById(R.id.mouse_forward);
        mouseAfterButton = (MarqueeButton) findViewById(R.id.mouse_after);

        volumeAddButton = (MarqueeButton) findViewById(R.id.volume_add);
        volumeMinusButton = (MarqueeButton) findViewById(R.id.volume_minus);

        mouseRight1Button = (MarqueeButton) findViewById(R.id.mouse_right_1);
        mouseRight2Button = (MarqueeButton) findViewById(R.id.mouse_right_2);
        mouseRight3Button = (MarqueeButton) findViewById(R.id.mouse_right_3);

        backLayout = (RelativeLayout) findViewById(R.id.backRL);
        // The back layout is the only view given this click listener; onClick routes it to
        // closeDialog.
        backLayout.setOnClickListener(this);

        // All label strings start null and stay null when keyMapping is null, so in that case each
        // setText below gets null for its label.
        String fnStr = null;
        String lsUpStr = null, lsDownStr = null, lsLeftStr = null, lsRightStr = null, lsCircleStr = null;
        String lsUpLeftStr = null, lsUpRightStr = null, lsDownLeftStr = null, lsDownRightStr = null;

        String dpadUpStr = null, dpadDownStr = null, dpadLeftStr = null, dpadRightStr = null;
        String mouseLeftStr = null, mouseRightStr = null, mouseForwardStr = null, mouseAfterStr = null;
        String scrollPressStr = null, scrollUpStr = null, scrollDownStr = null, volumeAddStr = null, volumeMinusStr = null;
        String touchpad1Str = null, touchpad2Str = null, touchpad3Str = null, touchpad4Str = null, mouseRight1Str = null, mouseRight2Str = null, mouseRight3Str = null;

        if (keyMapping != null) {
            // Each label comes from two consecutive ints of one mapping array passed to
            // getKeyName; Fn, for example, uses alpha[12] and alpha[13].
            int[] fnKeys = {keyMapping.getAlpha()[12], keyMapping.getAlpha()[13]};
            fnStr = AppUiUtils.getKeyName(fnKeys);
            // Touchpad zones 1 to 4 read alpha[48..49], alpha[50..51], alpha[52..53] and
            // alpha[54..55].
            int[] touchpad1Keys = {keyMapping.getAlpha()[48], keyMapping.getAlpha()[49]};
            touchpad1Str = AppUiUtils.getKeyName(touchpad1Keys);
            int[] touchpad2Keys = {keyMapping.getAlpha()[50], keyMapping.getAlpha()[51]};
            touchpad2Str = AppUiUtils.getKeyName(touchpad2Keys);
            int[] touchpad3Keys = {keyMapping.getAlpha()[52], keyMapping.getAlpha()[53]};
            touchpad3Str = AppUiUtils.getKeyName(touchpad3Keys);
            int[] touchpad4Keys = {keyMapping.getAlpha()[54], keyMapping.getAlpha()[55]};
            touchpad4Str = AppUiUtils.getKeyName(touchpad4Keys);
            // LS Circle is the only label read from the epsilon array, at indices 2 and 3.
            int[] lsCircleKeys = {keyMapping.getEpsilon()[2], keyMapping.getEpsilon()[3]};
            lsCircleStr = AppUiUtils.getKeyName(lsCircleKeys);

            //D-Pad
            int[] dpadUpKeys = {keyMapping.getDelta()[0], keyMapping.getDelta()[1]};
            dpadUpStr = AppUiUtils.getKeyName(dpadUpKeys);
            int[] dpadDownKeys = {keyMapping.getDelta()[2], keyMapping.getDelta()[3]};
            dpadDownStr = AppUiUtils.getKeyName(dpadDownKeys);
            int[] dpadLeftKeys = {keyMapping.getDelta()[4], keyMapping.getDelta()[5]};
            dpadLeftStr = AppUiUtils.getKeyName(dpadLeftKeys);
            int[] dpadRightKeys = {keyMapping.getDelta()[6], keyMapping.getDelta()[7]};
            dpadRightStr = AppUiUtils.getKeyName(dpadRightKeys);

            //LS
            int[] lsUpKeys = {keyMapping.getGamma()[0], keyMapping.getGamma()[1]};
            lsUpStr = AppUiUtils.getKeyName(lsUpKeys);
            int[] lsDownKeys = {keyMapping.getGamma()[2], keyMapping.getGamma()[3]};
            lsDownStr = AppUiUtils.getKeyName(lsDownKeys);
            int[] lsLeftKeys = {keyMapping.getGamma()[4], keyMapping.getGamma()[5]};
            lsLeftStr = AppUiUtils.getKeyName(lsLeftKeys);
            int[] lsRightKeys = {keyMapping.getGamma()[6], keyMapping.getGamma()[7]};
            lsRightStr = AppUiUtils.getKeyName(lsRightKeys);

            // Diagonals are rendered with getKeyComboName, while every other label uses getKeyName.
            int[] lsUpLeftKeys = {keyMapping.getGamma()[8], keyMapping.getGamma()[9]};
            lsUpLeftStr = AppUiUtils.getKeyComboName(lsUpLeftKeys);
            // Down Left reads gamma[12..13] while Up Right reads gamma[10..11]. The diagonal index
            // order is up-left, up-right, down-left, down-right, which is not the order these
            // locals are filled in.
            int[] lsDownLeftKeys = {keyMapping.getGamma()[12], keyMapping.getGamma()[13]};
            lsDownLeftStr = AppUiUtils.getKeyComboName(lsDownLeftKeys);
            int[] lsUpRightKeys = {keyMapping.getGamma()[10], keyMapping.getGamma()[11]};
            lsUpRightStr  = AppUiUtils.getKeyComboName(lsUpRightKeys);
            int[] lsDownRightKeys = {keyMapping.getGamma()[14], keyMapping.getGamma()[15]};
            lsDownRightStr = AppUiUtils.getKeyComboName(lsDownRightKeys);

            //Scroll up
            int[] scrollUpKeys = {keyMapping.getBeta()[14], keyMapping.getBeta()[15]};
            scrollUpStr = AppUiUtils.getKeyName(scrollUpKeys);

            //Scroll press
            int[] scrollKeys = {keyMapping.getBeta()[4], keyMapping.getBeta()[5]};
            scrollPressStr = AppUiUtils.getKeyName(scrollKeys);

            //Scroll down
            int[] scrollDownKeys = {keyMapping.getBeta()[16], keyMapping.getBeta()[17]};
            scrollDownStr = AppUiUtils.getKeyName(scrollDownKeys);

            //Mouse Click left, right
            int[] mouseLeftKeys = {keyMapping.getBeta()[0], keyMapping.getBeta()[1]};
            mouseLeftStr = AppUiUtils.getKeyName(mouseLeftKeys);
            int[] mouseRightKeys = {keyMapping.getBeta()[2], keyMapping.getBeta()[3]};
            mouseRightStr = AppUiUtils.getKeyName(mouseRightKeys);

            //Mouse forward, after
            int[] mouseForwardKeys = {keyMapping.getBeta()[6], keyMapping.getBeta()[7]};
            mouseForwardStr = AppUiUtils.getKeyName(mouseForwardKeys);
            int[] mouseAfterKeys = {keyMapping.getBeta()[8], keyMapping.getBeta()[9]};
            mouseAfterStr = AppUiUtils.getKeyName(mouseAfterKeys);

            //Volume add, minus
            int[] volumeAddKeys = {keyMapping.getBeta()[10], keyMapping.getBeta()[11]};
            // The volume and right-side strings are computed for every mouse_type, but they reach
            // their buttons only in the matching case of the switch below.
            volumeAddStr = AppUiUtils.getKeyName(volumeAddKeys);
            int[] volumeMinusKeys = {keyMapping.getBeta()[12], keyMapping.getBeta()[13]};
            volumeMinusStr = AppUiUtils.getKeyName(volumeMinusKeys);

            //Mouse right 1,2,3
            int[] mouseRight1Keys = {keyMapping.getBeta()[18], keyMapping.getBeta()[19]};
            mouseRight1Str = AppUiUtils.getKeyName(mouseRight1Keys);
            int[] mouseRight2Keys = {keyMapping.getBeta()[20], keyMapping.getBeta()[21]};
            mouseRight2Str = AppUiUtils.getKeyName(mouseRight2Keys);
            int[] mouseRight3Keys = {keyMapping.getBeta()[22], keyMapping.getBeta()[23]};
            mouseRight3Str = AppUiUtils.getKeyName(mouseRight3Keys);
        }

        // Fn gets its label only here, so its text changes only when the views are rebuilt by
        // onCreate or refresh.
        fnButton.setText(fnStr);

        // Starts the four face buttons on their primary labels; the first status packet with bit 9
        // set switches them to the alternate ones.
        setJoystickLabels();

        dpadUpButton.setText(dpadUpStr);
        dpadDownButton.setText(dpadDownStr);
        dpadLeftButton.setText(dpadLeftStr);
        dpadRightButton.setText(dpadRightStr);

        lsCircleButton.setText(lsCircleStr);
        lsUpButton.setText(lsUpStr);
        lsDownButton.setText(lsDownStr);
        lsLeftButton.setText(lsLeftStr);
        lsRightButton.setText(lsRightStr);
        lsUpLeftButton.setText(lsUpLeftStr);
        lsDownLeftButton.setText(lsDownLeftStr);
        lsUpRightButton.setText(lsUpRightStr);
        lsDownRightButton.setText(lsDownRightStr);
        touchpad1Button.setText(touchpad1Str);
        touchpad2Button.setText(touchpad2Str);
        touchpad3Button.setText(touchpad3Str);
        touchpad4Button.setText(touchpad4Str);

        scrollUpButton.setText(scrollUpStr);
        scrollPressButton.setText(scrollPressStr);
        scrollDownButton.setText(scrollDownStr);
        mouseLeftButton.setText(mouseLeftStr);
        mouseRightButton.setText(mouseRightStr);
        mouseForwardButton.setText(mouseForwardStr);
        mouseAfterButton.setText(mouseAfterStr);

        // Types 1 and any unknown value hide all five extra buttons. Types 2 and 3 make their own
        // buttons visible and hide the other type's, because refresh reuses the same views.
        switch (PreferenceUtils.getInt(context, "mouse_type")) {
            case 1:
                volumeAddButton.setVisibility(View.INVISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.INVISIBLE);
                mouseRight2Button.setVisibility(View.INVISIBLE);
                mouseRight3Button.setVisibility(View.INVISIBLE);
                break;
            case 2:
                volumeAddButton.setVisibility(View.VISIBLE);
                volumeMinusButton.setVisibility(View.VISIBLE);
                mouseRight1Button.setVisibility(View.INVISIBLE);
                mouseRight2Button.setVisibility(View.INVISIBLE);
                mouseRight3Button.setVisibility(View.INVISIBLE);
                volumeAddButton.setText(volumeAddStr);
                volumeMinusButton.setText(volumeMinusStr);
                break;
            case 3:
                volumeAddButton.setVisibility(View.VISIBLE);
                // Type 3 shows volume add but not volume minus. The receiver matches this: it
                // posts codes 52/53 under type 3 but never 54/55.
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.VISIBLE);
                mouseRight2Button.setVisibility(View.VISIBLE);
                mouseRight3Button.setVisibility(View.VISIBLE);
                volumeAddButton.setText(volumeAddStr);
                mouseRight1Button.setText(mouseRight1Str);
                mouseRight2Button.setText(mouseRight2Str);
                mouseRight3Button.setText(mouseRight3Str);
                break;
            default:
                volumeAddButton.setVisibility(View.INVISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.INVISIBLE);
                mouseRight2Button.setVisibility(View.INVISIBLE);
                mouseRight3Button.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Puts the four face buttons on their primary pairs alpha[4..11], two ints each. It is used
     * while the views are built and by handler code 19, and unlike setAlternateLabels it clears
     * the labels when there is no mapping.
     */
    private void setJoystickLabels() {
        if (keyMapping == null) {
            forkButton.setText(null);
            circleButton.setText(null);
            squareButton.setText(null);
            triangleButton.setText(null);
            return;
        }
        int[] forkKeys = {keyMapping.getAlpha()[4], keyMapping.getAlpha()[5]};
        String forkStr = AppUiUtils.getKeyName(forkKeys);
        int[] circleKeys = {keyMapping.getAlpha()[6], keyMapping.getAlpha()[7]};
        String circleStr = AppUiUtils.getKeyName(circleKeys);
        int[] squareKeys = {keyMapping.getAlpha()[8], keyMapping.getAlpha()[9]};
        String squareStr = AppUiUtils.getKeyName(squareKeys);
        int[] triangleKeys = {keyMapping.getAlpha()[10], keyMapping.getAlpha()[11]};
        String triangleStr = AppUiUtils.getKeyName(triangleKeys);
        forkButton.setText(forkStr);
        circleButton.setText(circleStr);
        squareButton.setText(squareStr);
        triangleButton.setText(triangleStr);
    }

    /**
     * Applies the alternate pairs alpha[20..27]. Each button changes only when the first int of
     * its primary pair is not 0x22; otherwise it keeps the label it already has. Example: when
     * alpha[8] is 0x22, Square keeps the text it had before code 18 ran.
     */
    private void setAlternateLabels() {
        if (keyMapping == null) {
            return;
        }
        int[] forkKeys = {keyMapping.getAlpha()[20], keyMapping.getAlpha()[21]};
        String forkStr = AppUiUtils.getKeyName(forkKeys);
        int[] circleKeys = {keyMapping.getAlpha()[22], keyMapping.getAlpha()[23]};
        String circleStr = AppUiUtils.getKeyName(circleKeys);
        int[] squareKeys = {keyMapping.getAlpha()[24], keyMapping.getAlpha()[25]};
        String squareStr = AppUiUtils.getKeyName(squareKeys);
        int[] triangleKeys = {keyMapping.getAlpha()[26], keyMapping.getAlpha()[27]};
        String triangleStr = AppUiUtils.getKeyName(triangleKeys);
        if (keyMapping.getAlpha()[4] != 0x22) {
            forkButton.setText(forkStr);
        }
        if (keyMapping.getAlpha()[6] != 0x22) {
            circleButton.setText(circleStr);
        }
        if (keyMapping.getAlpha()[8] != 0x22) {
            squareButton.setText(squareStr);
        }
        if (keyMapping.getAlpha()[10] != 0x22) {
            triangleButton.setText(triangleStr);
        }
    }

    /**
     * Returns only the four straight LS buttons, not the D-Pad views, to their normal look. It is
     * called by the diagonal pressed cases 68, 70, 72 and 74.
     */
    private void resetDpadBackgrounds() {
        lsLeftButton.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
        lsLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
        lsRightButton.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
        lsRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
        lsUpButton.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
        lsUpButton.setTextColor(context.getResources().getColor(R.color.main_color));
        lsDownButton.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
        lsDownButton.setTextColor(context.getResources().getColor(R.color.main_color));
    }

    @Override
    public void onClick(View v) {
        // Only backRL is registered with this listener, so any other id falls to the default and
        // does nothing.
        switch (v.getId()) {
            case R.id.backRL:
                closeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the stop request (byte 1 = 0, request code 70), then removes the receiver from both
     * places it is registered: the local manager and the context.
     */
    void closeDialog() {
        // Only byte 1 changes; byte 0 still holds the 70 written in onCreate, and the page number
        // and request code match the start request.
        packetBuffer[1] = (byte)0;
        sendPacket(1, packetBuffer, 70);
        receivers.unregister(getContext(), statusReceiver);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // closeDialog sends the stop request and dismisses before the default back handling runs.
        closeDialog();
        super.onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach means status updates resume whenever the window is shown again,
        // including the re-show at the end of refresh.
        receivers.register(getContext(), statusReceiver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also reached when the host activity goes away with the dialog open.
        receivers.unregister(getContext(), statusReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which installs the content of
        // the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_keyboard_status_93);
        // Byte 0 = 70 matches the request code 70 passed to sendPacket. Byte 1 = 1 is the start
        // value, which closeDialog changes to 0.
        packetBuffer[0] = (byte)70;
        packetBuffer[1] = (byte)1;
        // loadKeyMapping runs before initViews because initViews builds every label from
        // keyMapping.
        loadKeyMapping();
        initViews();
        receivers.register(getContext(), statusReceiver);

        // The start request is sent last, after statusReceiver is registered, so a response that
        // arrives afterwards reaches the receiver.
        sendPacket(1, packetBuffer, 70);
    }

    @Override
    public void show() {
        // show does nothing while the host activity is finishing. The cast requires the dialog's
        // context to be an Activity.
        if (!((Activity) context).isFinishing()) {
            super.show();
            // After super.show, the window is stretched to fill the screen with MATCH_PARENT in
            // both directions, anchored at the bottom, and the padding of the decor view is
            // removed.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(lp);
        }
    }

}
