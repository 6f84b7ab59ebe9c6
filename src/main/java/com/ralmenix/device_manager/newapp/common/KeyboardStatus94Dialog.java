/*
 * Shows a full-screen dialog that mirrors, live, which keys and mouse controls of a linked device
 * are pressed, and labels each control with its mapped key name. onCreate loads the active profile
 * for mode 24 into keyMap. It then builds the views and a UI-thread Handler in setupButtons,
 * registers bleReceiver and sends a 20-byte request as a local broadcast. Each status reply tagged
 * for this dialog is parsed into a 64-bit word, and each bit becomes a Handler message that
 * switches one view between its pressed and normal looks. Profile and mouse notices relabel the
 * views through reload, and closing resends the request with byte 1 cleared before unregistering.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class KeyboardStatus94Dialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Request payload sent by sendToBle. onCreate sets byte 0 to 70 and byte 1 to 1 before the
     * first send. closeDialog clears byte 1 to 0 and sends it again, so the two requests differ
     * only in byte 1. Bytes 2 to 19 are never written and stay 0.
     */
    private byte[] packet = new byte[20];
    /**
     * Status word rebuilt from each reply in onReceive, with bit n tested as 1L << n. It is read
     * only right after parsing, so nothing depends on its value from an earlier reply.
     */
    private Long keyStatusBits;
    /**
     * Decoded key map. It stays null until loadKeyMap finds a packet with a non-empty name.
     */
    private SerialBlock keyMap;
    private RelativeLayout backLayout;
    /**
     * Context given to the constructor. show() casts it to Activity, so the dialog must be built
     * with an Activity or show throws ClassCastException. setupButtons, the handler and onReceive
     * also use it for resources and the mouse_type preference.
     */
    private Context context;
    /**
     * Created in setupButtons, so it stays null until onCreate has run setupButtons. onReceive
     * only sends message codes here and never touches views. All view changes therefore run later
     * on the handler's thread, in the order the codes were sent.
     */
    private Handler handler;
	/**
	 * Status and label views, looked up again on every setupButtons call. Handler cases read these
	 * fields when a message runs, not when it is sent, so a message queued before reload still
	 * updates the freshly found views.
	 */
	private MarqueeButton button1, button2, button3, button4, button5, button6,
	        button7, button8, button9, button10, button11, button12, button13,
	        button14, button15, button16, button17, button18, button19,
	        touchPadButton, touchpad1Button, touchpad2Button, touchpad3Button,
	        touchpad4Button, viewButton, dpadLeftButton, dpadRightButton,
	        dpadUpButton, dpadDownButton, scrollUpButton, scrollDownButton,
	        scrollPressButton, mouseLeftButton, mouseRightButton,
	        mouseForwardButton, mouseAfterButton, volumeAddButton,
	        volumeMinusButton, mouseRight1Button, mouseRight2Button,
	        mouseRight3Button;
    /**
     * Home is looked up as a plain TextView rather than a MarqueeButton, but it gets the same
     * pressed and normal drawables through messages 80 and 81.
     */
    private TextView homeButton;
    /**
     * One RequestPacket is reused for every send. sendToBle overwrites its bytes, page number,
     * request code and activity tag each time before putting it into a new Intent.
     */
    private RequestPacket bleMessage = new RequestPacket();
    /**
     * Every register and unregister of bleReceiver goes through this helper: in onCreate,
     * onAttachedToWindow, onDetachedFromWindow and closeDialog.
     */
    private final StatusReceivers receivers = new StatusReceivers();
    /**
     * Handles three local broadcast actions. Status replies become handler messages, and
     * profile-change and mouse-info notices call reload. A status reply is acted on only when its
     * activity tag matches the one sendToBle writes, so replies meant for other screens on the
     * same action leave this dialog unchanged.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents are ignored; every branch below reads the action string.
            if (intent != null) {
                // Status reply path. The reply arrives as a ResponsePacket parcelable under the
                // Value extra, the same key sendToBle uses for requests.
                if (intent.getAction() == "com.ralmenix.device_manager.new.receiveFromBle") {
                    ResponsePacket responsePacket = intent.getParcelableExtra("Value");
                    // A reply with an empty activity tag is dropped, and one tagged for another
                    // screen is skipped, so no message is sent and the views keep their looks.
                    if (!StringUtils.isEmpty(responsePacket.getActivity())) {
                        if (responsePacket.getActivity().equals("KeyboardStatus94Dialog")) {
                            // each bit of the status word tells whether one key is pressed
                            String mostSigByte = AppUiUtils.bytesToBitString(responsePacket.getBytes());
                            // The bit string is read in base 2, so its rightmost character is bit
                            // 0. For example, the string 101 gives 5: bits 0 and 2 are set and bit
                            // 1 is clear, so the code below sends 1 for button1, 2 for button2 and
                            // later 78 for viewButton. Long.parseLong accepts at most 63
                            // significant bits here, and a string whose value needs bit 63 throws
                            // NumberFormatException.
                            keyStatusBits = Long.parseLong(mostSigByte, 2);
                            // Every tested bit sends one of two codes, the even one when set and
                            // the odd one when clear. Each reply therefore restates the look of
                            // every view, and a missed release is corrected by the next reply.
                            // Bits 1 to 19 follow one pattern: bit n sends 2n - 2 when set and 2n
                            // - 1 when clear, and the handler applies it to buttonN. For example,
                            // bit 5 gives 8 or 9 for button5.
                            if ((keyStatusBits & (1L << 1)) != 0) {
				                handler.sendEmptyMessage(0);
                            } else {
                            	handler.sendEmptyMessage(1);
                            }

                            if ((keyStatusBits & (1L << 2)) != 0) {
				                handler.sendEmptyMessage(2);
                            } else {
                            	handler.sendEmptyMessage(3);
                            }

                            if ((keyStatusBits & (1L << 3)) != 0) {
				                handler.sendEmptyMessage(4);
                            } else {
                            	handler.sendEmptyMessage(5);
                            }

                            if ((keyStatusBits & (1L << 4)) != 0) {
				                handler.sendEmptyMessage(6);
                            } else {
				                handler.sendEmptyMessage(7);
                            }

                            if ((keyStatusBits & (1L << 5)) != 0) {
				                handler.sendEmptyMessage(8);
                            } else {
				                handler.sendEmptyMessage(9);
                            }

                            if ((keyStatusBits & (1L << 6)) != 0) {
				                handler.sendEmptyMessage(10);
                            } else {
				                handler.sendEmptyMessage(11);
                            }

                            if ((keyStatusBits & (1L << 7)) != 0) {
				                handler.sendEmptyMessage(12);
                            } else {
				                handler.sendEmptyMessage(13);
                            }

                            if ((keyStatusBits & (1L << 8)) != 0) {
				                handler.sendEmptyMessage(14);
                            } else {
				                handler.sendEmptyMessage(15);
                            }

                            if ((keyStatusBits & (1L << 9)) != 0) {
				                handler.sendEmptyMessage(16);
                            } else {
				                handler.sendEmptyMessage(17);
                            }

                            if ((keyStatusBits & (1L << 10)) != 0) {
				                handler.sendEmptyMessage(18);
                            } else {
				                handler.sendEmptyMessage(19);
                            }

                            if ((keyStatusBits & (1L << 11)) != 0) {
				                handler.sendEmptyMessage(20);
                            } else {
				                handler.sendEmptyMessage(21);
                            }

                            if ((keyStatusBits & (1L << 12)) != 0) {
				                handler.sendEmptyMessage(22);
                            } else {
				                handler.sendEmptyMessage(23);
                            }

                            if ((keyStatusBits & (1L << 13)) != 0) {
				                handler.sendEmptyMessage(24);
                            } else {
				                handler.sendEmptyMessage(25);
                            }

                            if ((keyStatusBits & (1L << 14)) != 0) {
				                handler.sendEmptyMessage(26);
                            } else {
				                handler.sendEmptyMessage(27);
                            }

                            if ((keyStatusBits & (1L << 15)) != 0) {
				                handler.sendEmptyMessage(28);
                            } else {
				                handler.sendEmptyMessage(29);
                            }

                            if ((keyStatusBits & (1L << 16)) != 0) {
				                handler.sendEmptyMessage(30);
                            } else {
				                handler.sendEmptyMessage(31);
                            }

                            if ((keyStatusBits & (1L << 17)) != 0) {
				                handler.sendEmptyMessage(32);
                            } else {
				                handler.sendEmptyMessage(33);
                            }

                            if ((keyStatusBits & (1L << 18)) != 0) {
				                handler.sendEmptyMessage(34);
                            } else {
				                handler.sendEmptyMessage(35);
                            }

                            if ((keyStatusBits & (1L << 19)) != 0) {
				                handler.sendEmptyMessage(36);
                            } else {
				                handler.sendEmptyMessage(37);
                            }

                            if ((keyStatusBits & (1L << 20)) != 0) {
				                handler.sendEmptyMessage(38);
                            } else {
				                handler.sendEmptyMessage(39);
                            }

                            // Bit 23 set sends 76, which shows the touchpad tip toast. This check
                            // runs on every reply, so the toast appears again for each reply that
                            // still has the bit set.
                            if ((keyStatusBits & (1L << 23)) != 0) {
				                handler.sendEmptyMessage(76);
                            } else {
				                handler.sendEmptyMessage(77);
                            }

                            // Bits 24 to 27 drive the four touchpad views. Bit n sends 200 + 2(n -
                            // 24) when set and one more when clear, so bit 26 gives 204 or 205 for
                            // touchpad3Button.
                            if ((keyStatusBits & (1L << 24)) != 0) {
				                handler.sendEmptyMessage(200);
                            } else {
				                handler.sendEmptyMessage(201);
                            }

                            if ((keyStatusBits & (1L << 25)) != 0) {
				                handler.sendEmptyMessage(202);
                            } else {
				                handler.sendEmptyMessage(203);
                            }

                            if ((keyStatusBits & (1L << 26)) != 0) {
				                handler.sendEmptyMessage(204);
                            } else {
				                handler.sendEmptyMessage(205);
                            }

                            if ((keyStatusBits & (1L << 27)) != 0) {
				                handler.sendEmptyMessage(206);
                            } else {
				                handler.sendEmptyMessage(207);
                            }

                            // Bit 0 drives viewButton through 78 and 79, and it is checked after
                            // bits 1 to 27.
                            if ((keyStatusBits & 1L << 0) != 0) {
				                handler.sendEmptyMessage(78);
                            } else {
				                handler.sendEmptyMessage(79);
                            }

                            // Bit 62 drives homeButton through 80 and 81. It is the highest bit
                            // tested, and bit 63 is never read.
                            if ((keyStatusBits & 1L << 62) != 0) {
				                handler.sendEmptyMessage(80);
                            } else {
				                handler.sendEmptyMessage(81);
                            }

                            if ((keyStatusBits & 1L << 58) != 0) {
				                handler.sendEmptyMessage(82);
                            } else {
				                handler.sendEmptyMessage(83);
                            }

                            // Bits 59, 60 and 61 are folded together: any one of them set sends
                            // 40, and only all three clear sends 41.
                            if ((keyStatusBits & 1L << 59) != 0 || (keyStatusBits & 1L << 60) != 0 || (keyStatusBits & 1L << 61) != 0) {
				                handler.sendEmptyMessage(40);
                            } else {
				                handler.sendEmptyMessage(41);
                            }

                            // Bits 28 to 32 drive the fixed mouse views in this order:
                            // mouseLeftButton, mouseRightButton, scrollPressButton,
                            // mouseForwardButton and mouseAfterButton. They use codes 42 to 51,
                            // paired as set and clear.
                            if ((keyStatusBits & 1L << 28) != 0) {
				                handler.sendEmptyMessage(42);
                            } else {
				                handler.sendEmptyMessage(43);
                            }

                            if ((keyStatusBits & 1L << 29) != 0) {
				                handler.sendEmptyMessage(44);
                            } else {
				                handler.sendEmptyMessage(45);
                            }

                            if ((keyStatusBits & 1L << 30) != 0) {
				                handler.sendEmptyMessage(46);
                            } else {
				                handler.sendEmptyMessage(47);
                            }

                            if ((keyStatusBits & 1L << 31) != 0) {
				                handler.sendEmptyMessage(48);
                            } else {
				                handler.sendEmptyMessage(49);
                            }

                            if ((keyStatusBits & 1L << 32) != 0) {
				                handler.sendEmptyMessage(50);
                            } else {
				                handler.sendEmptyMessage(51);
                            }

                            // The mouse_type preference is read again on each reply. Type 2 maps
                            // bit 33 to volumeAddButton and bit 34 to volumeMinusButton, the same
                            // views setupButtons makes visible for that type.
                            if (PreferenceUtils.getInt(KeyboardStatus94Dialog.this.context, "mouse_type") == 2) {
                                if ((keyStatusBits & 1L << 33) != 0) {
				                    handler.sendEmptyMessage(52);
                                } else {
				                    handler.sendEmptyMessage(53);
                                }

                                if ((keyStatusBits & 1L << 34) != 0) {
				                    handler.sendEmptyMessage(54);
                                } else {
				                    handler.sendEmptyMessage(55);
                                }
                            }

                            // Bits 35 and 36 drive scrollUpButton and scrollDownButton for every
                            // mouse type.
                            if ((keyStatusBits & 1L << 35) != 0) {
				                handler.sendEmptyMessage(56);
                            } else {
				                handler.sendEmptyMessage(57);
                            }

                            if ((keyStatusBits & 1L << 36) != 0) {
				                handler.sendEmptyMessage(58);
                            } else {
				                handler.sendEmptyMessage(59);
                            }

                            // Type 3 reuses bit 33 for volumeAddButton and maps bits 37, 38 and 39
                            // to mouseRight1Button, mouseRight2Button and mouseRight3Button
                            // through codes 90 to 95. A single preference value cannot match both
                            // 2 and 3, so bit 33 is reported at most once per reply. Other types
                            // skip bits 33, 34 and 37 to 39, whose views setupButtons hides.
                            if (PreferenceUtils.getInt(KeyboardStatus94Dialog.this.context, "mouse_type") == 3) {
                                if ((keyStatusBits & 1L << 33) != 0) {
				                    handler.sendEmptyMessage(52);
                                } else {
				                    handler.sendEmptyMessage(53);
                                }

                                if ((keyStatusBits & 1L << 37) != 0) {
				                    handler.sendEmptyMessage(90);
                                } else {
				                    handler.sendEmptyMessage(91);
                                }

                                if ((keyStatusBits & 1L << 38) != 0) {
				                    handler.sendEmptyMessage(92);
                                } else {
				                    handler.sendEmptyMessage(93);
                                }

                                if ((keyStatusBits & 1L << 39) != 0) {
				                    handler.sendEmptyMessage(94);
                                } else {
				                    handler.sendEmptyMessage(95);
                                }
                            }

                            if ((keyStatusBits & 1L << 42) != 0) {
				                handler.sendEmptyMessage(60);
                            } else {
				                handler.sendEmptyMessage(61);
                            }

                            if ((keyStatusBits & 1L << 43) != 0) {
				                handler.sendEmptyMessage(62);
                            } else {
				                handler.sendEmptyMessage(63);
                            }

                            if ((keyStatusBits & 1L << 44) != 0) {
				                handler.sendEmptyMessage(64);
                            } else {
				                handler.sendEmptyMessage(65);
                            }

                            if ((keyStatusBits & 1L << 45) != 0) {
				                handler.sendEmptyMessage(66);
                            } else {
				                handler.sendEmptyMessage(67);
                            }

                            if ((keyStatusBits & 1L << 46) != 0) {
				                handler.sendEmptyMessage(68);
                            } else {
				                handler.sendEmptyMessage(69);
                            }

                            if ((keyStatusBits & 1L << 48) != 0) {
				                handler.sendEmptyMessage(70);
                            } else {
				                handler.sendEmptyMessage(71);
                            }

                            if ((keyStatusBits & 1L << 47) != 0) {
				                handler.sendEmptyMessage(72);
                            } else {
				                handler.sendEmptyMessage(73);
                            }

                            if ((keyStatusBits & 1L << 49) != 0) {
				                handler.sendEmptyMessage(74);
                            } else {
				                handler.sendEmptyMessage(75);
                            }

                            // Bits 50 to 53 drive the d-pad views in the order up, down, left,
                            // right, through codes 100 to 107. For example, bit 52 set sends 104
                            // and shows dpadLeftButton pressed.
                            if ((keyStatusBits & 1L << 50) != 0) {
				                handler.sendEmptyMessage(100);
                            } else {
				                handler.sendEmptyMessage(101);
                            }

                            if ((keyStatusBits & 1L << 51) != 0) {
				                handler.sendEmptyMessage(102);
                            } else {
				                handler.sendEmptyMessage(103);
                            }

                            if ((keyStatusBits & 1L << 52) != 0) {
				                handler.sendEmptyMessage(104);
                            } else {
				                handler.sendEmptyMessage(105);
                            }

                            if (((1L << 53) & keyStatusBits) != 0) {
				                handler.sendEmptyMessage(106);
                            } else {
				                handler.sendEmptyMessage(107);
                            }
                        }
                    }
                } else if (intent.getAction().equals("com.ralmenix.device_manager.new.change_profile")) {
                    // A profile change rebuilds the dialog only when the current profile equals
                    // the one saved under DEVICE_MODE. Changes to other profiles leave the
                    // labels as they are.
                    if (ActiveProfile.currentProfile == PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)) {
                        reload();
                    }
                } else if (intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")) {
                    reload();
                }
            }
        }
    };

    /**
     * Uses the CustomDialog style. The context must be an Activity because show casts it.
     */
    public KeyboardStatus94Dialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    /**
     * Fills the shared bleMessage and hands it to the in-process LocalBroadcastManager on the
     * send2Ble action, so only receivers registered with that manager in this process get it. The
     * activity tag set here is the one onReceive checks, which routes replies to these requests
     * back to this dialog.
     */
    private void sendToBle(int numberOfPacket, byte[] packet, int requestCode) {
        bleMessage.setBytes(packet);
        bleMessage.setPageNum(numberOfPacket);
        bleMessage.setRequestCode(requestCode);
        bleMessage.setActivity("KeyboardStatus94Dialog");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", bleMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Rebuilds the dialog in place. dismiss hides the window, and loadKeyMap refreshes keyMap from
     * the current profile. setupButtons then finds the views again, relabels them and makes a new
     * handler, and show puts the window back.
     */
    private void reload() {
        // dismiss detaches the window, so onDetachedFromWindow unregisters bleReceiver. The show
        // at the end reattaches the window, and onAttachedToWindow registers the receiver again.
        dismiss();
        loadKeyMap();
        setupButtons();
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Style);
        // onCreate has already run once, so Dialog.show does not call it again and no new request
        // packet is sent by a reload.
        show();
    }
    /**
     * Refreshes and reads the profile data for mode 24, leaving the decoded frame in keyMap for
     * setupButtons to read.
     */
    private void loadKeyMap() {
        // The same index is refreshed and then read, so getActiveProfile returns the data from the
        // refresh call.
        ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(24);
        DevicePacket packet = ActivityStackManager.getInstance().getDeviceManager().getActiveProfile(24);

        // keyMap is set only when a packet with a non-empty name is present. Otherwise it is null,
        // and setupButtons then leaves every label empty.
        if (packet != null && !StringUtils.isEmpty(packet.getProfileName())) {
            // The profile bytes are widened to unsigned ints and decoded by SerialCodec, and the
            // resulting frame becomes keyMap. setupButtons reads its alpha, beta and delta arrays
            // two entries at a time.
            SerialBlock block = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(packet.getProfileContent())).getFrame();
            keyMap = block;
        } else {
            keyMap = null;
        }
    }

    /**
     * Builds the message handler, finds every view, computes labels from keyMap and applies the
     * mouse_type visibility rules. It runs from onCreate after setContentView and again from
     * reload, and each call replaces the handler and every view field.
     */
    private void setupButtons() {
        // The no-argument Handler binds to the looper of the thread running setupButtons. From
        // onCreate that is the UI thread, so each case below updates views there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes come in pairs: the even code shows the pressed look and the odd code right
                // after it shows the normal look. For example, 0 and 1 are for button1, and 106
                // and 107 are for dpadRightButton.
                switch (msg.what) {
                    case 0:
                        // Pressed look shared by the numbered buttons, viewButton and homeButton:
                        // the btn_button_pressed background with white text.
                        button1.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button1.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 1:
                        // Normal look: the button_shape_normal background with text in main_color.
                        // button2 to button19 repeat the same two looks with their own codes.
                        button1.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button1.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 2:
                        button2.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button2.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 3:
                        button2.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button2.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 4:
                        button3.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button3.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 5:
                        button3.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button3.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 6:
                        button4.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button4.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 7:
                        button4.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button4.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 8:
                        button5.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button5.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 9:
                        button5.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button5.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 10:
                        button6.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button6.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 11:
                        button6.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button6.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 12:
                        button7.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button7.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 13:
                        button7.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button7.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 14:
                        button8.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button8.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 15:
                        button8.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button8.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 16:
                        button9.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button9.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 17:
                        button9.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button9.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 18:
                        button10.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button10.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 19:
                        button10.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button10.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 20:
                        button11.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button11.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 21:
                        button11.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button11.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 22:
                        button12.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button12.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 23:
                        button12.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button12.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 24:
                        button13.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button13.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 25:
                        button13.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button13.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 26:
                        button14.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button14.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 27:
                        button14.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button14.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 28:
                        button15.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button15.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 29:
                        button15.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button15.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 30:
                        button16.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button16.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 31:
                        button16.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button16.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 32:
                        button17.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button17.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 33:
                        button17.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button17.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 34:
                        button18.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button18.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 35:
                        button18.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button18.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 36:
                        button19.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        button19.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 37:
                        button19.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        button19.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 42:
                        // Mouse views use a pressed and a normal mipmap image for each control
                        // instead of the shared button drawables, with the same white and
                        // main_color text. Bits 28 and 29 reach mouseLeftButton and
                        // mouseRightButton here.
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
                        // scrollPressButton follows bit 30.
                        scrollPressButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_click_pressed));
                        scrollPressButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 47:
                        scrollPressButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_scroll_click_normal));
                        scrollPressButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 48:
                        // mouseForwardButton and mouseAfterButton follow bits 31 and 32.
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
                        // volumeAddButton is visible for mouse_type 2 and 3, and both types send
                        // 52 and 53 from bit 33.
                        volumeAddButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_3_pressed));
                        volumeAddButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 53:
                        volumeAddButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_3_normal));
                        volumeAddButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 54:
                        // volumeMinusButton is visible only for mouse_type 2, the only type whose
                        // replies send 54 and 55.
                        volumeMinusButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_4_pressed));
                        volumeMinusButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 55:
                        volumeMinusButton.setBackground(context.getResources().getDrawable(R.mipmap.status_btn_left_4_normal));
                        volumeMinusButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 56:
                        // The scroll views get 56 to 59 from bits 35 and 36 for any mouse type.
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
                    case 76:
                        // Tip toast for bit 23; it changes no view.
                        ToastUtil.show(context, R.string.keyboard_touchpad_tip);
                        break;
                    case 78:
                        // viewButton follows bit 0.
                        viewButton.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        viewButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 79:
                        viewButton.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        viewButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 80:
                        // homeButton follows bit 62.
                        homeButton.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                        homeButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 81:
                        homeButton.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                        homeButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 90:
                        // The three right-side mouse views, which only mouse_type 3 shows and
                        // updates.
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
                        // D-pad views switch between the _click image and the plain image.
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
                    /**
                     * touchpad status in 94
                     */
                    case 200:
                        // Touchpad views driven by bits 24 to 27.
                        touchpad1Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_1_click));
                        touchpad1Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 201:
                        touchpad1Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_1));
                        touchpad1Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 202:
                        touchpad2Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_2_click));
                        touchpad2Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 203:
                        touchpad2Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_2));
                        touchpad2Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 204:
                        touchpad3Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_3_click));
                        touchpad3Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 205:
                        touchpad3Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_3));
                        touchpad3Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 206:
                        touchpad4Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_4_click));
                        touchpad4Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 207:
                        touchpad4Button.setBackground(context.getResources().getDrawable(R.mipmap.btn_94touchpad_4));
                        touchpad4Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 300:
                        ToastUtil.show(context, R.string.keyboard_touchpad_tip);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Adds the keep-screen-on flag to the dialog window, so the display stays on while the
        // dialog is visible. Adding it again on reload changes nothing more.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// findViewById needs the content view set in onCreate, which is why setupButtons runs
		// after setContentView. A missing ID yields null, and a view of a different class makes
		// the cast throw ClassCastException.
		button1 = ( MarqueeButton ) findViewById( R.id.button_1 );
		button2 = ( MarqueeButton ) findViewById( R.id.button_2 );
		button3 = ( MarqueeButton ) findViewById( R.id.button_3 );
		button4 = ( MarqueeButton ) findViewById( R.id.button_4 );
		button5 = ( MarqueeButton ) findViewById( R.id.button_5 );
		button6 = ( MarqueeButton ) findViewById( R.id.button_6 );
		button7 = ( MarqueeButton ) findViewById( R.id.button_7 );
		button8 = ( MarqueeButton ) findViewById( R.id.button_8 );
		button9 = ( MarqueeButton ) findViewById( R.id.button_9 );
		button10 = ( MarqueeButton ) findViewById( R.id.button_10 );
		button11 = ( MarqueeButton ) findViewById( R.id.button_11 );
		button12 = ( MarqueeButton ) findViewById( R.id.button_12 );
		button13 = ( MarqueeButton ) findViewById( R.id.button_13 );
		button14 = ( MarqueeButton ) findViewById( R.id.button_14 );
		button15 = ( MarqueeButton ) findViewById( R.id.button_15 );
		button16 = ( MarqueeButton ) findViewById( R.id.button_16 );
		button17 = ( MarqueeButton ) findViewById( R.id.button_17 );
		button18 = ( MarqueeButton ) findViewById( R.id.button_18 );
		button19 = ( MarqueeButton ) findViewById( R.id.button_19 );
		// Cast to TextView only, so home uses just the TextView methods that follow.
		homeButton = ( TextView ) findViewById( R.id.button_home );
		viewButton = ( MarqueeButton ) findViewById( R.id.button_view );

		// touchPadButton is found and labelled, but setupButtons always sets it INVISIBLE further
		// down.
		touchPadButton = ( MarqueeButton ) findViewById( R.id.button_touch_pad );

		touchpad1Button = ( MarqueeButton ) findViewById( R.id.button_touchpad_1 );
		touchpad2Button = ( MarqueeButton ) findViewById( R.id.button_touchpad_2 );
		touchpad3Button = ( MarqueeButton ) findViewById( R.id.button_touchpad_3 );
		touchpad4Button = ( MarqueeButton ) findViewById( R.id.button_touchpad_4 );

		dpadUpButton = ( MarqueeButton ) findViewById( R.id.dpad_up );
		dpadDownButton = ( MarqueeButton ) findViewById( R.id.dpad_down );
		dpadLeftButton = ( MarqueeButton ) findViewById( R.id.dpad_left );
		dpadRightButton = ( MarqueeButton ) findViewById( R.id.dpad_right );

		scrollUpButton = ( MarqueeButton ) findViewById( R.id.scroll_up );
		scrollPressButton = ( MarqueeButton ) findViewById( R.id.scroll_press );
		scrollDownButton = ( MarqueeButton ) findViewById( R.id.scroll_down );
		mouseLeftButton = ( MarqueeButton ) findViewById( R.id.mouse_left );
		mouseRightButton = ( MarqueeButton ) findViewById( R.id.mouse_right );
		mouseForwardButton = ( MarqueeButton ) findViewById( R.id.mouse_forward );
		mouseAfterButton = ( MarqueeButton ) findViewById( R.id.mouse_after );
		volumeAddButton = ( MarqueeButton ) findViewById( R.id.volume_add );
		volumeMinusButton = ( MarqueeButton ) findViewById( R.id.volume_minus );

		mouseRight1Button = ( MarqueeButton ) findViewById( R.id.mouse_right_1 );
		mouseRight2Button = ( MarqueeButton ) findViewById( R.id.mouse_right_2 );
		mouseRight3Button = ( MarqueeButton ) findViewById( R.id.mouse_right_3 );

        backLayout = (RelativeLayout) findViewById(R.id.backRL);
        // Tapping the backRL layout reaches onClick, which closes the dialog.
        backLayout.setOnClickListener(this);

        // Labels start null. When keyMap is null they stay null, and the setText calls below then
        // show empty text.
        String buttonA = null;
        String buttonB = null;
        String buttonC = null;
        String buttonD = null;
        String buttonE = null;
        String buttonF = null;
        String buttonG = null;
        String buttonH = null;
        String buttonI = null;
        String buttonJ = null;
        String buttonK = null;
        String buttonL = null;
        String buttonM = null;
        String buttonN = null;
        String buttonO = null;
        String buttonP = null;
        String buttonQ = null;
        String buttonR = null;
        String buttonS = null;
        String buttonT = null;
        String buttonV = null;
        String buttonW = null;
        String buttonX = null;
        String buttonY = null;
        String buttonZ = null;
        String mouseRoller = null;
        String mouseLeft = null;
        String mouseRight = null;
        String mouseMiddle = null;
        String shiftscrollUp = null;
        String shiftscrollDown = null;
        String shiftscrollLeft = null;
        String shiftscrollRight = null;
        String button21 = null;
        String button31 = null;
        String button32 = null;
        String button33 = null;
        String dpadUp = null;
        String dpadDown = null;
        String dpadLeft = null;
        String dpadRight = null;

        // Each label is built by passing two consecutive entries of one keyMap array to
        // getKeyName. alpha[2k] and alpha[2k + 1] label buttonK for k from 1 to 19, so alpha[2]
        // and alpha[3] label button1 and alpha[38] and alpha[39] label button19.
        if (keyMap != null) {
            // alpha[0] and alpha[1] label viewButton.
            buttonA = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[0], keyMap.getAlpha()[1]});
            buttonB = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[2], keyMap.getAlpha()[3]});
            buttonC = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[4], keyMap.getAlpha()[5]});
            buttonD = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[6], keyMap.getAlpha()[7]});
            buttonE = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[8], keyMap.getAlpha()[9]});
            buttonF = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[10], keyMap.getAlpha()[11]});
            buttonG = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[12], keyMap.getAlpha()[13]});
            buttonH = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[14], keyMap.getAlpha()[15]});

            buttonI = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[16], keyMap.getAlpha()[17]});
            buttonJ = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[18], keyMap.getAlpha()[19]});
            buttonK = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[20], keyMap.getAlpha()[21]});
            buttonL = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[22], keyMap.getAlpha()[23]});
            buttonM = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[24], keyMap.getAlpha()[25]});
            buttonN = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[26], keyMap.getAlpha()[27]});
            buttonO = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[28], keyMap.getAlpha()[29]});
            buttonP = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[30], keyMap.getAlpha()[31]});

            buttonQ = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[32], keyMap.getAlpha()[33]});
            buttonR = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[34], keyMap.getAlpha()[35]});
            buttonS = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[36], keyMap.getAlpha()[37]});
            buttonT = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[38], keyMap.getAlpha()[39]});
            AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[40], keyMap.getAlpha()[41]});
            // alpha[46] and alpha[47] label the hidden touchPadButton. alpha[48] to alpha[55]
            // label touchpad1Button to touchpad4Button, two entries each.
            buttonV = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[46], keyMap.getAlpha()[47]});
            buttonW = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[48], keyMap.getAlpha()[49]});

            buttonX = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[50], keyMap.getAlpha()[51]});
            buttonY = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[52], keyMap.getAlpha()[53]});
            buttonZ = AppUiUtils.getKeyName(new int[]{keyMap.getAlpha()[54], keyMap.getAlpha()[55]});

            AppUiUtils.getKeyName(new int[]{keyMap.getEpsilon()[0], keyMap.getEpsilon()[1]});
            AppUiUtils.getKeyName(new int[]{keyMap.getEpsilon()[2], keyMap.getEpsilon()[3]});
            AppUiUtils.getKeyName(new int[]{keyMap.getGamma()[0], keyMap.getGamma()[1]});
            AppUiUtils.getKeyName(new int[]{keyMap.getGamma()[2], keyMap.getGamma()[3]});
            AppUiUtils.getKeyName(new int[]{keyMap.getGamma()[4], keyMap.getGamma()[5]});
            AppUiUtils.getKeyName(new int[]{keyMap.getGamma()[6], keyMap.getGamma()[7]});
            AppUiUtils.getKeyComboName(new int[]{keyMap.getGamma()[8], keyMap.getGamma()[9]});
            AppUiUtils.getKeyComboName(new int[]{keyMap.getGamma()[12], keyMap.getGamma()[13]});
            AppUiUtils.getKeyComboName(new int[]{keyMap.getGamma()[10], keyMap.getGamma()[11]});
            AppUiUtils.getKeyComboName(new int[]{keyMap.getGamma()[14], keyMap.getGamma()[15]});

            // The beta array labels the mouse views in this pairing: beta[14..15] scrollUpButton,
            // beta[4..5] scrollPressButton, beta[16..17] scrollDownButton, beta[0..1]
            // mouseLeftButton, beta[2..3] mouseRightButton, beta[6..7] mouseForwardButton and
            // beta[8..9] mouseAfterButton. beta[10..13] go to the volume views and beta[18..23] to
            // the three right buttons, but only the mouse_type switch applies them.
            mouseRoller = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[14], keyMap.getBeta()[15]});
            mouseMiddle = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[4], keyMap.getBeta()[5]});
            mouseLeft = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[16], keyMap.getBeta()[17]});
            mouseRight = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[0], keyMap.getBeta()[1]});
            shiftscrollUp = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[2], keyMap.getBeta()[3]});
            shiftscrollDown = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[6], keyMap.getBeta()[7]});
            shiftscrollLeft = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[8], keyMap.getBeta()[9]});
            shiftscrollRight = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[10], keyMap.getBeta()[11]});
            button21 = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[12], keyMap.getBeta()[13]});
            button31 = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[18], keyMap.getBeta()[19]});
            button32 = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[20], keyMap.getBeta()[21]});
            button33 = AppUiUtils.getKeyName(new int[]{keyMap.getBeta()[22], keyMap.getBeta()[23]});

            // delta[0] to delta[7] label the d-pad views in the order up, down, left, right.
            dpadUp = AppUiUtils.getKeyName(new int[]{keyMap.getDelta()[0], keyMap.getDelta()[1]});
            dpadDown = AppUiUtils.getKeyName(new int[]{keyMap.getDelta()[2], keyMap.getDelta()[3]});
            dpadLeft = AppUiUtils.getKeyName(new int[]{keyMap.getDelta()[4], keyMap.getDelta()[5]});
            dpadRight = AppUiUtils.getKeyName(new int[]{keyMap.getDelta()[6], keyMap.getDelta()[7]});
        }

        // This section only sets texts. Backgrounds change only through handler messages, which
        // the next status reply sends.
        viewButton.setText(buttonA);
        button1.setText(buttonB);
        button2.setText(buttonC);
        button3.setText(buttonD);
        button4.setText(buttonE);
        button5.setText(buttonF);
        button6.setText(buttonG);
        button7.setText(buttonH);
        button8.setText(buttonI);
        button9.setText(buttonJ);
        button10.setText(buttonK);
        button11.setText(buttonL);
        button12.setText(buttonM);
        button13.setText(buttonN);
        button14.setText(buttonO);
        button15.setText(buttonP);
        button16.setText(buttonQ);
        button17.setText(buttonR);
        button18.setText(buttonS);
        button19.setText(buttonT);
        touchPadButton.setText(buttonV);
        // INVISIBLE rather than GONE, so touchPadButton never shows but still keeps its space in
        // the layout.
        touchPadButton.setVisibility(View.INVISIBLE);
        touchpad1Button.setText(buttonW);
        touchpad2Button.setText(buttonX);
        touchpad3Button.setText(buttonY);
        touchpad4Button.setText(buttonZ);

        dpadUpButton.setText(dpadUp);
        dpadDownButton.setText(dpadDown);
        dpadLeftButton.setText(dpadLeft);
        dpadRightButton.setText(dpadRight);

        scrollUpButton.setText(mouseRoller);
        scrollPressButton.setText(mouseMiddle);
        scrollDownButton.setText(mouseLeft);
        mouseLeftButton.setText(mouseRight);
        mouseRightButton.setText(shiftscrollUp);
        mouseForwardButton.setText(shiftscrollDown);
        mouseAfterButton.setText(shiftscrollLeft);

		// The stored mouse_type decides which extra mouse views show. Type 2 shows the volume
		// pair, type 3 shows volumeAddButton and the three right buttons, and any other value
		// hides all five. Types 2 and 3 also hide the views that belong only to the other type.
		switch ( PreferenceUtils.getInt( context, "mouse_type" ) ) {

		case 2:
			volumeAddButton.setVisibility ( View.VISIBLE );
			volumeMinusButton.setVisibility ( View.VISIBLE );
			mouseRight1Button.setVisibility ( View.INVISIBLE );
			mouseRight2Button.setVisibility ( View.INVISIBLE );
			mouseRight3Button.setVisibility ( View.INVISIBLE );

            // Type 2 labels: beta[10..11] on volumeAddButton and beta[12..13] on
            // volumeMinusButton.
            volumeAddButton.setText(shiftscrollRight);
            volumeMinusButton.setText(button21);
            break;

        case 3:

			volumeAddButton.setVisibility ( View.VISIBLE );
			volumeMinusButton.setVisibility ( View.INVISIBLE );
			mouseRight1Button.setVisibility ( View.VISIBLE );
			mouseRight2Button.setVisibility ( View.VISIBLE );
			mouseRight3Button.setVisibility ( View.VISIBLE );

			// Type 3 labels: beta[10..11] on volumeAddButton and beta[18..23] on the three right
			// buttons.
			volumeAddButton.setText( shiftscrollRight );
			mouseRight1Button.setText( button31 );
			mouseRight2Button.setText( button32 );
			mouseRight3Button.setText( button33 );

			break;
		default:
			// No labels are set here, so the hidden views keep whatever text an earlier call gave
			// them.
			volumeAddButton.setVisibility ( View.INVISIBLE );
			volumeMinusButton.setVisibility ( View.INVISIBLE );
			mouseRight1Button.setVisibility ( View.INVISIBLE );
			mouseRight2Button.setVisibility ( View.INVISIBLE );
			mouseRight3Button.setVisibility ( View.INVISIBLE );
			break;
		}

    }

    /**
     * closeDialog and send packet to ble.
     */
    void closeDialog() {
        // Same payload that onCreate sent, with byte 1 cleared. Byte 0 still holds 70 from
        // onCreate.
        packet[1] = 0x00;
        // Sent while bleReceiver is still registered, before the unregister below. A reply that
        // arrives after the unregister does not reach this dialog.
        sendToBle(1, packet, 70);
        // Unregistered before dismiss, so a later reply is no longer turned into handler messages
        // for the closing dialog. dismiss then also reaches onDetachedFromWindow, which calls
        // unregister again.
        receivers.unregister(getContext(), bleReceiver);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Closes through closeDialog so the cleared request is sent, then lets Dialog's own back
        // handling run on the already dismissed dialog.
        closeDialog();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the backRL layout uses this listener; any other id is ignored.
        switch (v.getId()) {
            case R.id.backRL:
                closeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers each time the window attaches, including the show inside reload after its
        // dismiss. This pairs with the unregister in onDetachedFromWindow.
        receivers.register(getContext(), bleReceiver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also reached when the host activity goes away with the dialog open.
        receivers.unregister(getContext(), bleReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_keyboard_status_94);
        // First request payload: byte 0 is 70, the same value as the request code sendToBle
        // passes, and byte 1 is 1.
        packet[0] = 70;
        packet[1] = 1;
        // The layout must exist before setupButtons looks up views. The handler must also exist
        // before the receiver is registered, because onReceive calls handler.sendEmptyMessage with
        // no null check.
        loadKeyMap();
        setupButtons();
        // Status replies are routed to this dialog by the activity tag checked in onReceive.
        receivers.register(getContext(), bleReceiver);
        // Sent last, once the receiver and handler are both in place, so a reply to this request
        // has somewhere to go.
        sendToBle(1, packet, 70);
    }

    @Override
    public void show() {
        // No dialog is shown for a finishing Activity, and the window settings below are skipped
        // as well. The cast throws ClassCastException if the constructor was given a context that
        // is not an Activity.
        if (!((Activity) context).isFinishing()) {
            super.show();
        } else {
            return;
        }

        // After the window is shown, it is anchored to the bottom and sized -1, the value of
        // MATCH_PARENT, in both directions, so the dialog fills the screen.
        android.view.WindowManager.LayoutParams p = getWindow()
                .getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = -1;
        p.height = -1;
        // Removing the decor view's padding lets the content reach the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(p);
    }
}
