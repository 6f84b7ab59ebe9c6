/*
 * Shows a full-window status dialog that redraws button, mouse, joystick, d-pad and touchpad
 * images as status frames arrive. onCreate loads the saved profile for the device mode stored in
 * PreferenceUtils, binds and draws the views, registers statusReceiver and broadcasts an open
 * request on the send2Ble action. Each receiveFromBle frame tagged with this dialog's name is
 * parsed into a bit set, and every tested bit becomes a pressed or released message code.
 * statusHandler turns these codes into images chosen from the profile's key arrays. Profile-change
 * and mouse_info broadcasts call refresh, and closing resends the request with byte 1 cleared and
 * unregisters.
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
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.profile.model.SerialBlock;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

/**
 * Acts as its own click listener, and the only view given this listener is backRL. The dialog
 * keeps no frame history: each frame's images are set from that frame's bits, and the fields below
 * carry only the latest frame's state between onReceive and the handler.
 */
public class CustomStatus93Dialog extends Dialog implements
        View.OnClickListener {
    /**
     * Kept apart from getContext() and used for resources, the mouse_type preference, local
     * broadcasts and toasts; show() casts it to Activity.
     */
    private Context context;
    /**
     * Recreated by every initViews call, and onReceive posts to whichever handler is current. The
     * no-argument Handler constructor binds to the calling thread's Looper, so the handler runs on
     * the thread that called onCreate or refresh.
     */
    private Handler statusHandler;
    /**
     * Holds the latest parsed frame. Bit n is the n-th binary digit counted from the right end of
     * the bit string, so bit 0 is its last character.
     */
    private Long statusBits;
    private ImageView fnBtn;
    private ImageView forkBtn;
    private ImageView cirBtn;
    private ImageView squBtn;
    private ImageView triBtn;
    private ImageView touchpadImg;
    private ImageView touchpadBtn1;
    private ImageView touchpadBtn2;
    private ImageView touchpadBtn3;
    private ImageView touchpadBtn4;
    private RelativeLayout touchpadLayout;
    private ImageView joystickUpImg;
    private ImageView joystickDownImg;
    private ImageView joystickLeftImg;
    private ImageView joystickRightImg;
    private ImageView joystickPressImg;
    private ImageView joystickLeftUpImg;
    private ImageView joystickLeftDownImg;
    private ImageView joystickRightUpImg;
    private ImageView joystickRightDownImg;
    private ImageView dpadUpImg;
    private ImageView dpadDownImg;
    private ImageView dpadLeftImg;
    private ImageView dpadRightImg;
    private ImageView scrollUpImg;
    private ImageView scrollPressImg;
    private ImageView scrollDownImg;
    private ImageView mouseLeftImg;
    private ImageView mouseRightImg;
    private ImageView mouseForwardImg;
    private ImageView mouseAfterImg;
    private ImageView volumeAddImg;
    private ImageView volumeMinusImg;
    private ImageView mouseRight1Img;
    private ImageView mouseRight2Img;
    private ImageView mouseRight3Img;
    private ImageView shareImg;
    private ImageView psImg;
    private ImageView optionImg;
    private ImageView assignImg;
    private RelativeLayout backLayout;
    /**
     * One request object reused by every sendCommand call; each call overwrites all four of the
     * fields it sets before broadcasting it.
     */
    private RequestPacket sendPacket;
    /**
     * Decoded profile frame. Its alpha, beta, gamma and delta arrays hold the key codes passed to
     * AppUiUtils for every image, and its version picks the gamma index used by updateOkeyPressed
     * and updateOkeyNormal.
     */
    private SerialBlock profile;
    /**
     * Request body of 20 bytes. Only bytes 0 and 1 are written, in onCreate and
     * closeAndUnregister, and the rest stay 0.
     */
    private byte[] payload = new byte[20];
    /**
     * Fixed at construction and passed to every icon lookup. It also picks the ps image: 0 and 8
     * select the ps images and 16 the xbox ones.
     */
    private int deviceMode;
    /**
     * Diagonal joystick flags, recomputed from bits 42 to 45 on every frame before the
     * single-arrow block reads them. hasLeft2 is set for bits 42 and 44, hasLeft3 for 43 and 44,
     * hasRight1 for 42 and 45, and hasRight4 for 43 and 45.
     */
    private boolean hasRight1 = false;
    private boolean hasLeft2 = false;
    private boolean hasRight4 = false;
    private boolean hasLeft3 = false;
    /**
     * Mirrors bit 9 of the latest frame. The handler reads it when it processes a message. For the
     * face buttons it chooses between the base alpha key and the key 16 places further on, and for
     * the joystick press image it chooses between the version-based gamma selection and the
     * gamma-8 selection.
     */
    private boolean hasExtendedStatus = false;
    private boolean extraBit2 = false;
    private boolean extraBit3 = false;
    private boolean extraBit4 = false;
    private boolean extraBit5 = false;
    /**
     * Registration helper used by onCreate, onAttachedToWindow, onDetachedFromWindow and
     * closeAndUnregister; all four pass statusReceiver.
     */
    private final StatusReceivers receivers = new StatusReceivers();
    /**
     * Handles three actions: status frames for this dialog, profile changes and mouse info. Every
     * message a frame posts is queued on statusHandler and applied after onReceive returns, in the
     * order posted. The flags set here are therefore already in place when the handler reads them.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() == "com.ralmenix.device_manager.new.receiveFromBle") {
                    // The Value extra carries the response. Only responses whose activity tag
                    // matches the name set by sendCommand are parsed; an empty tag or any other
                    // tag leaves the frame unused.
                    ResponsePacket packet = intent.getParcelableExtra("Value");
                    if (!StringUtils.isEmpty(packet.getActivity())) {
                        if (packet.getActivity().equals("CustomStatus93Dialog")) {
                            byte[] bytes = packet.getBytes();
                            // The bytes become a binary string, and parseLong reads it as a
                            // non-negative number of at most 63 bits. Example: the string
                            // 1000000101 gives 517, so bits 0, 2 and 9 are set. That frame sets
                            // extended status with extraBit2 true, then posts share pressed (0x00)
                            // and forkBtn pressed (0x04). parseLong accepts values up to 2^63 − 1,
                            // so a set 64th digit makes it throw NumberFormatException.
                            String bits = AppUiUtils.bytesToBitString(bytes);
                            statusBits = Long.parseLong(bits, 2);
                            // Shift binds tighter than &, so each test here reads statusBits & (1L
                            // << n). The bit 9 branch also copies bits 2 to 5 into extraBit2 to
                            // extraBit5.
                            if ((statusBits & 1L << 9) != 0) {
                                hasExtendedStatus = true;
                                if ((statusBits & 1L << 2) != 0) {
                                    extraBit2 = true;
                                } else {
                                    extraBit2 = false;
                                }
                                if ((statusBits & 1L << 3) != 0) {
                                    extraBit3 = true;
                                } else {
                                    extraBit3 = false;
                                }
                                if ((statusBits & 1L << 4) != 0) {
                                    extraBit4 = true;
                                } else {
                                    extraBit4 = false;
                                }
                                if ((statusBits & 1L << 5) != 0) {
                                    extraBit5 = true;
                                } else {
                                    extraBit5 = false;
                                }
                                // 0x12 is posted before the per-button messages below, so the
                                // handler first redraws the four face buttons from their alternate
                                // keys and sets the released joystick press image. The 0x04 to
                                // 0x0b messages of the same frame then set those buttons again
                                // with the same key choice.
                                statusHandler.sendEmptyMessage(0x12);
                            } else {
                                hasExtendedStatus = false;
                                extraBit2 = false;
                                extraBit3 = false;
                                extraBit4 = false;
                                extraBit5 = false;
                                // With bit 9 clear, 0x13 restores the base keys for the four face
                                // buttons and the version-based released joystick press image.
                                statusHandler.sendEmptyMessage(0x13);
                            }
                            // Bits 0, 1 and 8 drive the share, option and assign images, and bit
                            // 62 the ps image. Each bit posts an even code when set and the next
                            // odd code when clear, the pattern the pairs below follow.
                            if ((statusBits & 1L << 0) != 0) {
                                statusHandler.sendEmptyMessage(0x00);
                            } else {
                                statusHandler.sendEmptyMessage(0x01);
                            }
                            if ((statusBits & 1L << 1) != 0) {
                                statusHandler.sendEmptyMessage(0x02);
                            } else {
                                statusHandler.sendEmptyMessage(0x03);
                            }
                            if ((statusBits & 1L << 8) != 0) {
                                statusHandler.sendEmptyMessage(0x10);
                            } else {
                                statusHandler.sendEmptyMessage(0x11);
                            }
                            if ((statusBits & 1L << 62) != 0) {
                                statusHandler.sendEmptyMessage(0x7c);
                            } else {
                                statusHandler.sendEmptyMessage(0x7d);
                            }
                            // Bits 2 to 6 drive forkBtn, cirBtn, squBtn, triBtn and fnBtn, with
                            // codes 0x04 to 0x0d. A set bit draws the clicked background with the
                            // icon from getNormalMappingImageRes; a clear bit draws the plain
                            // background with getMappingImageRes.
                            if ((statusBits & 1L << 2) != 0) {
                                statusHandler.sendEmptyMessage(0x04);
                            } else {
                                statusHandler.sendEmptyMessage(0x05);
                            }
                            if ((statusBits & 1L << 3) != 0) {
                                statusHandler.sendEmptyMessage(0x06);
                            } else {
                                statusHandler.sendEmptyMessage(0x07);
                            }
                            if ((statusBits & 1L << 4) != 0) {
                                statusHandler.sendEmptyMessage(0x08);
                            } else {
                                statusHandler.sendEmptyMessage(0x09);
                            }
                            if ((statusBits & 1L << 5) != 0) {
                                statusHandler.sendEmptyMessage(0x0a);
                            } else {
                                statusHandler.sendEmptyMessage(0x0b);
                            }
                            if ((statusBits & 1L << 6) != 0) {
                                statusHandler.sendEmptyMessage(0x0c);
                            } else {
                                statusHandler.sendEmptyMessage(0x0d);
                            }
                            // the touchpad itself only applies in mode 0, its four buttons only in the other modes
                            if ((statusBits & 1L << 23) != 0) {
                                // The device mode is read from PreferenceUtils for every frame, not
                                // taken from the deviceMode field. If the pressed part is not
                                // shown in the stored mode, the press produces 0x12c, which shows
                                // a toast. Its release sends nothing, so a release in the other
                                // mode leaves that image unchanged.
                                if (PreferenceUtils
                                        .getInt(getContext(),
                                                AppConstants.DEVICE_MODE) == 0) {
                                    statusHandler.sendEmptyMessage(0x4c);
                                } else {
                                    statusHandler.sendEmptyMessage(0x12c);
                                }
                            } else {
                                if (PreferenceUtils
                                        .getInt(getContext(),
                                                AppConstants.DEVICE_MODE) == 0) {
                                    statusHandler.sendEmptyMessage(0x4d);
                                }
                            }
                            // Bits 24 to 27 map to touchpadBtn1 to touchpadBtn4 as the code pairs
                            // 0x4e/0x4f, 0x50/0x51, 0x52/0x53 and 0x54/0x55. Example: with stored
                            // mode 8 and bit 25 set, 0x50 draws touchpadBtn2 clicked. With stored
                            // mode 0, the same bit posts 0x12c once for each such frame.
                            if ((statusBits & 1L << 24) != 0) {
                                if (PreferenceUtils
                                        .getInt(getContext(),
                                                AppConstants.DEVICE_MODE) != 0) {
                                    statusHandler.sendEmptyMessage(0x4e);
                                } else {
                                    statusHandler.sendEmptyMessage(0x12c);
                                }
                            } else {
                                if (PreferenceUtils
                                        .getInt(getContext(),
                                                AppConstants.DEVICE_MODE) != 0) {
                                    statusHandler.sendEmptyMessage(0x4f);
                                }
                            }
                            if ((statusBits & 1L << 25) != 0) {
                                if (PreferenceUtils
                                        .getInt(getContext(),
                                                AppConstants.DEVICE_MODE) != 0) {
                                    statusHandler.sendEmptyMessage(0x50);
                                } else {
                                    statusHandler.sendEmptyMessage(0x12c);
                                }
                            } else {
                                if (PreferenceUtils
                                        .getInt(getContext(),
                                                AppConstants.DEVICE_MODE) != 0) {
                                    statusHandler.sendEmptyMessage(0x51);
                                }
                            }
                            if ((statusBits & 1L << 26) != 0) {
                                if (PreferenceUtils
                                        .getInt(getContext(),
                                                AppConstants.DEVICE_MODE) != 0) {
                                    statusHandler.sendEmptyMessage(0x52);
                                } else {
                                    statusHandler.sendEmptyMessage(0x12c);
                                }
                            } else {
                                if (PreferenceUtils
                                        .getInt(getContext(),
                                                AppConstants.DEVICE_MODE) != 0) {
                                    statusHandler.sendEmptyMessage(0x53);
                                }
                            }
                            if ((statusBits & 1L << 27) != 0) {
                                if (PreferenceUtils
                                        .getInt(getContext(),
                                                AppConstants.DEVICE_MODE) != 0) {
                                    statusHandler.sendEmptyMessage(0x54);
                                } else {
                                    statusHandler.sendEmptyMessage(0x12c);
                                }
                            } else {
                                if (PreferenceUtils
                                        .getInt(getContext(),
                                                AppConstants.DEVICE_MODE) != 0) {
                                    statusHandler.sendEmptyMessage(0x55);
                                }
                            }
                            // Any one of bits 59, 60 and 61 posts the joystick press code 0x28.
                            // When none is set, 0x29 is posted only without extended status. With
                            // extended status, the 0x12 posted earlier in this frame has already
                            // drawn the released alternate image.
                            if (((statusBits & 1L << 59) != 0)
                                    || ((statusBits & 1L << 60) != 0)
                                    || ((statusBits & 1L << 61) != 0)) {
                                statusHandler.sendEmptyMessage(0x28);
                            } else {
                                if (!hasExtendedStatus) {
                                    statusHandler.sendEmptyMessage(0x29);
                                }
                            }
                            // Bits 28 to 32 drive mouseLeftImg, mouseRightImg, scrollPressImg,
                            // mouseForwardImg and mouseAfterImg for every mouse type, from beta
                            // keys 0, 2, 4, 6 and 8.
                            if ((statusBits & 1L << 28) != 0) {
                                statusHandler.sendEmptyMessage(0x2a);
                            } else {
                                statusHandler.sendEmptyMessage(0x2b);
                            }
                            if ((statusBits & 1L << 29) != 0) {
                                statusHandler.sendEmptyMessage(0x2c);
                            } else {
                                statusHandler.sendEmptyMessage(0x2d);
                            }
                            if ((statusBits & 1L << 30) != 0) {
                                statusHandler.sendEmptyMessage(0x2e);
                            } else {
                                statusHandler.sendEmptyMessage(0x2f);
                            }
                            if ((statusBits & 1L << 31) != 0) {
                                statusHandler.sendEmptyMessage(0x30);
                            } else {
                                statusHandler.sendEmptyMessage(0x31);
                            }
                            if ((statusBits & 1L << 32) != 0) {
                                statusHandler.sendEmptyMessage(0x32);
                            } else {
                                statusHandler.sendEmptyMessage(0x33);
                            }
                            // Mouse type 2 is the type for which initViews shows volumeAddImg and
                            // volumeMinusImg, so only then do bits 33 and 34 drive them. The
                            // preference is read again for every frame.
                            if (PreferenceUtils.getInt(CustomStatus93Dialog.this.context, "mouse_type") == 2) {
                                if ((statusBits & 1L << 33) != 0) {
                                    statusHandler.sendEmptyMessage(0x34);
                                } else {
                                    statusHandler.sendEmptyMessage(0x35);
                                }
                                if ((statusBits & 1L << 34) != 0) {
                                    statusHandler.sendEmptyMessage(0x36);
                                } else {
                                    statusHandler.sendEmptyMessage(0x37);
                                }
                            }
                            // Bits 35 and 36 drive scrollUpImg and scrollDownImg from beta keys 14
                            // and 16, whatever the mouse type.
                            if ((statusBits & 1L << 35) != 0) {
                                statusHandler.sendEmptyMessage(0x38);
                            } else {
                                statusHandler.sendEmptyMessage(0x39);
                            }
                            if ((statusBits & 1L << 36) != 0) {
                                statusHandler.sendEmptyMessage(0x3a);
                            } else {
                                statusHandler.sendEmptyMessage(0x3b);
                            }
                            // Mouse type 3 shows volumeAddImg and the three mouseRight images, so
                            // bit 33 is tested again here for volumeAddImg, and bits 37 to 39
                            // drive mouseRight1Img to mouseRight3Img. Types 2 and 3 exclude each
                            // other, so bit 33 posts its code at most once per frame. Any other
                            // type posts nothing for bits 33 to 39.
                            if (PreferenceUtils.getInt(CustomStatus93Dialog.this.context, "mouse_type") == 3) {
                                if ((statusBits & 1L << 33) != 0) {
                                    statusHandler.sendEmptyMessage(0x34);
                                } else {
                                    statusHandler.sendEmptyMessage(0x35);
                                }
                                if ((statusBits & 1L << 37) != 0) {
                                    statusHandler.sendEmptyMessage(0x5a);
                                } else {
                                    statusHandler.sendEmptyMessage(0x5b);
                                }
                                if ((statusBits & 1L << 38) != 0) {
                                    statusHandler.sendEmptyMessage(0x5c);
                                } else {
                                    statusHandler.sendEmptyMessage(0x5d);
                                }
                                if ((statusBits & 1L << 39) != 0) {
                                    statusHandler.sendEmptyMessage(0x5e);
                                } else {
                                    statusHandler.sendEmptyMessage(0x5f);
                                }
                            }
                            // A diagonal needs one bit from 42/43 and one from 44/45 at the same
                            // time. Example: bits 42 and 44 set give 0x44 and hasLeft2, while the
                            // other three diagonals post their hide codes 0x47, 0x49 and 0x4b.
                            if (((statusBits & 1L << 42) != 0)
                                    && ((statusBits & 1L << 44) != 0)) {
                                statusHandler.sendEmptyMessage(0x44);
                                hasLeft2 = true;
                            } else {
                                hasLeft2 = false;
                                statusHandler.sendEmptyMessage(0x45);
                            }
                            if (((statusBits & 1L << 43) != 0)
                                    && ((statusBits & 1L << 44) != 0)) {
                                statusHandler.sendEmptyMessage(0x46);
                                hasLeft3 = true;
                            } else {
                                hasLeft3 = false;
                                statusHandler.sendEmptyMessage(0x47);
                            }
                            if (((statusBits & 1L << 42) != 0)
                                    && ((statusBits & 1L << 45) != 0)) {
                                statusHandler.sendEmptyMessage(0x48);
                                hasRight1 = true;
                            } else {
                                hasRight1 = false;
                                statusHandler.sendEmptyMessage(0x49);
                            }
                            if (((statusBits & 1L << 43) != 0)
                                    && ((statusBits & 1L << 45) != 0)) {
                                statusHandler.sendEmptyMessage(0x4a);
                                hasRight4 = true;
                            } else {
                                hasRight4 = false;
                                statusHandler.sendEmptyMessage(0x4b);
                            }
                            // The four single arrows are updated only when no diagonal is active:
                            // bit 42 is up, 43 down, 44 left and 45 right. During a diagonal they
                            // are left to the handler, whose diagonal show codes hide all four
                            // arrows. With bits 42 and 43 set but neither 44 nor 45, the up and
                            // down arrows both show.
                            if (!hasLeft2 && !hasRight1 && !hasLeft3 && !hasRight4) {
                                if ((statusBits & 1L << 42) != 0) {
                                    statusHandler.sendEmptyMessage(0x3c);
                                } else {
                                    statusHandler.sendEmptyMessage(0x3d);
                                }
                                if ((statusBits & 1L << 43) != 0) {
                                    statusHandler.sendEmptyMessage(0x3e);
                                } else {
                                    statusHandler.sendEmptyMessage(0x3f);
                                }
                                if ((statusBits & 1L << 44) != 0) {
                                    statusHandler.sendEmptyMessage(0x40);
                                } else {
                                    statusHandler.sendEmptyMessage(0x41);
                                }
                                if ((statusBits & 1L << 45) != 0) {
                                    statusHandler.sendEmptyMessage(0x42);
                                } else {
                                    statusHandler.sendEmptyMessage(0x43);
                                }
                            }
                            // Bits 50 to 53 drive the d-pad up, down, left and right images from
                            // delta keys 0, 2, 4 and 6.
                            if ((statusBits & 1L << 50) != 0) {
                                statusHandler.sendEmptyMessage(0x64);
                            } else {
                                statusHandler.sendEmptyMessage(0x65);
                            }
                            if ((statusBits & 1L << 51) != 0) {
                                statusHandler.sendEmptyMessage(0x66);
                            } else {
                                statusHandler.sendEmptyMessage(0x67);
                            }
                            if ((statusBits & 1L << 52) != 0) {
                                statusHandler.sendEmptyMessage(0x68);
                            } else {
                                statusHandler.sendEmptyMessage(0x69);
                            }
                            if ((statusBits & 1L << 53) != 0) {
                                statusHandler.sendEmptyMessage(0x6a);
                            } else {
                                statusHandler.sendEmptyMessage(0x6b);
                            }
                        }
                    }
                } else if (intent.getAction().equals("com.ralmenix.device_manager.new.change_profile")) {
                    // A profile change redraws the dialog only when ActiveProfile.currentProfile
                    // equals the stored device mode. A mouse_info broadcast always redraws it,
                    // because the mouse type decides which mouse views exist.
                    if (ActiveProfile.currentProfile == PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)) {
                        refresh();
                    }
                } else if (intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")) {
                    refresh();
                }
            }
        }
    };

    /**
     * The context must be an Activity, because show() casts it. deviceMode is fixed for the life
     * of the dialog and selects icons. The device mode stored in PreferenceUtils is read separately
     * wherever the layout or the touchpad rules depend on it.
     */
    public CustomStatus93Dialog(Context context, int deviceMode) {
        // Applies the dialog theme; the window animation is set separately in refresh.
        super(context, R.style.CustomDialog);
        this.context = context;
        this.deviceMode = deviceMode;
        // Created once here so that every sendCommand call reuses it.
        sendPacket = new RequestPacket();
    }

    /**
     * Fills the shared request and broadcasts it on the send2Ble action under the Value extra.
     * statusReceiver checks for the activity tag set here, so responses to these requests reach
     * this dialog. Both calls in this class pass page 1 and request code 70.
     */
    private void sendCommand(int pageNum, byte[] bytes, int requestCode) {
        sendPacket.setBytes(bytes);
        sendPacket.setPageNum(pageNum);
        sendPacket.setRequestCode(requestCode);
        sendPacket.setActivity("CustomStatus93Dialog");
        Intent intentToSend = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intentToSend.putExtra("Value", sendPacket);
        // LocalBroadcastManager keeps the broadcast inside this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentToSend);
    }

    /**
     * Redraws the dialog after the profile or mouse type changed. Showing again after dismiss
     * reuses the views bound in onCreate. initViews replaces the handler and reapplies every image
     * from the reloaded profile. The receivers go with the window and come back when it is shown.
     */
    private void refresh() {
        // refresh does not call sendCommand, so no open request is sent again; only the profile
        // and the drawn images are redone.
        dismiss();
        loadProfile();
        initViews();
        // Set before show() so that the redisplay uses Dialog_Anim_Style.
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Style);
        show();
    }

    /**
     * 读取保存的配置
     */
    private void loadProfile() {
        // Reads the packet saved for the stored device mode. When no packet exists or its name is
        // empty, profile keeps its previous value. Until one has loaded, initViews leaves the
        // layout's icons and the handler draws nothing.
        DevicePacket currentDevicePacket = ActivityStackManager.getInstance().getDeviceManager()
                .getActiveProfile(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
        if (currentDevicePacket != null) {
            if (!StringUtils.isEmpty(currentDevicePacket.getProfileName())) {
                // The packet content is converted with bytesToUnsignedInts and decoded by
                // SerialCodec, and the resulting frame replaces profile; the handler and initViews
                // read from it from then on.
                profile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(currentDevicePacket
                        .getProfileContent())).getFrame();
            }
        }
    }

    private void initViews() {
        // Most cases draw one view. Pressed codes pair a clicked background with
        // getNormalMappingImageRes, and released codes pair the plain background with
        // getMappingImageRes. Both are given that view's profile key and deviceMode.
        statusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Without a profile there are no mapped icons to draw.
                if (profile == null) {
                    return;
                }
                switch (msg.what) {
                    case 0x00:
                        shareImg
                                .setImageResource(R.mipmap.btn_fillet_pressed);
                        break;
                    case 0x01:
                        shareImg
                                .setImageResource(R.mipmap.btn_fillet_normal);
                        break;
                    case 0x02:
                        optionImg
                                .setImageResource(R.mipmap.btn_fillet_pressed);
                        break;
                    case 0x03:
                        optionImg
                                .setImageResource(R.mipmap.btn_fillet_normal);
                        break;
                    case 0x04:
                        // forkBtn reads alpha key 4, or key 20 when the frame is extended and key
                        // 4 is not 0x22. Example: with hasExtendedStatus true and alpha[4] any
                        // value but 0x22, alpha[20] is drawn; with alpha[4] equal to 0x22,
                        // alpha[4] is kept. cirBtn, squBtn and triBtn follow the same rule with
                        // keys 6/22, 8/24 and 10/26.
                        forkBtn.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_joystick_cro_click));
                        if (!hasExtendedStatus || profile.getAlpha()[4] == 0x22) {
                            forkBtn.setImageResource(AppUiUtils
                                    .getNormalMappingImageRes(profile.getAlpha()[4],
                                            deviceMode));
                        } else {
                            forkBtn.setImageResource(AppUiUtils
                                    .getNormalMappingImageRes(profile.getAlpha()[20],
                                            deviceMode));
                        }
                        break;
                    case 0x05:
                        // The release case makes the same key choice as 0x04. A button drawn from
                        // key 20 while pressed is therefore released with key 20 too, as long as
                        // hasExtendedStatus has not changed in between.
                        forkBtn.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_joystick_cro));
                        if (!hasExtendedStatus || profile.getAlpha()[4] == 0x22) {
                            forkBtn.setImageResource(AppUiUtils
                                    .getMappingImageRes(profile.getAlpha()[4],
                                            deviceMode));
                        } else {
                            forkBtn.setImageResource(AppUiUtils
                                    .getMappingImageRes(profile.getAlpha()[20],
                                            deviceMode));
                        }
                        break;
                    case 0x06:
                        cirBtn.setBackground(context.getResources().getDrawable(
                                R.mipmap.btn_joystick_cir_click));
                        if (!hasExtendedStatus || profile.getAlpha()[6] == 0x22) {
                            cirBtn.setImageResource(AppUiUtils
                                    .getNormalMappingImageRes(profile.getAlpha()[6],
                                            deviceMode));
                        } else {
                            cirBtn.setImageResource(AppUiUtils
                                    .getNormalMappingImageRes(profile.getAlpha()[22],
                                            deviceMode));
                        }
                        break;
                    case 0x07:
                        cirBtn.setBackground(context.getResources().getDrawable(
                                R.mipmap.btn_joystick_cir));
                        if (!hasExtendedStatus || profile.getAlpha()[6] == 0x22) {
                            cirBtn.setImageResource(AppUiUtils
                                    .getMappingImageRes(profile.getAlpha()[6],
                                            deviceMode));
                        } else {
                            cirBtn.setImageResource(AppUiUtils
                                    .getMappingImageRes(profile.getAlpha()[22],
                                            deviceMode));
                        }
                        break;
                    case 0x08:
                        squBtn.setBackground(context.getResources().getDrawable(
                                R.mipmap.btn_joystick_squ_click));
                        if (!hasExtendedStatus || profile.getAlpha()[8] == 0x22) {
                            squBtn.setImageResource(AppUiUtils
                                    .getNormalMappingImageRes(profile.getAlpha()[8],
                                            deviceMode));
                        } else {
                            squBtn.setImageResource(AppUiUtils
                                    .getNormalMappingImageRes(profile.getAlpha()[24],
                                            deviceMode));
                        }
                        break;
                    case 0x09:
                        squBtn.setBackground(context.getResources().getDrawable(
                                R.mipmap.btn_joystick_squ));
                        if (!hasExtendedStatus || profile.getAlpha()[8] == 0x22) {
                            squBtn.setImageResource(AppUiUtils
                                    .getMappingImageRes(profile.getAlpha()[8],
                                            deviceMode));
                        } else {
                            squBtn.setImageResource(AppUiUtils
                                    .getMappingImageRes(profile.getAlpha()[24],
                                            deviceMode));
                        }
                        break;
                    case 0x0a:
                        triBtn.setBackground(context.getResources().getDrawable(
                                R.mipmap.btn_joystick_tri_click));
                        if (!hasExtendedStatus || profile.getAlpha()[10] == 0x22) {
                            triBtn.setImageResource(AppUiUtils
                                    .getNormalMappingImageRes(profile.getAlpha()[10],
                                            deviceMode));
                        } else {
                            triBtn.setImageResource(AppUiUtils
                                    .getNormalMappingImageRes(profile.getAlpha()[26],
                                            deviceMode));
                        }
                        break;
                    case 0x0b:
                        triBtn.setBackground(context.getResources().getDrawable(
                                R.mipmap.btn_joystick_tri));
                        if (!hasExtendedStatus || profile.getAlpha()[10] == 0x22) {
                            triBtn.setImageResource(AppUiUtils
                                    .getMappingImageRes(profile.getAlpha()[10],
                                            deviceMode));
                        } else {
                            triBtn.setImageResource(AppUiUtils
                                    .getMappingImageRes(profile.getAlpha()[26],
                                            deviceMode));
                        }
                        break;
                    case 0x0c:
                        // fnBtn has no alternate key; alpha key 12 is used whatever
                        // hasExtendedStatus is.
                        fnBtn.setBackground(context.getResources().getDrawable(
                                R.mipmap.btn_joystick_fn_click));
                        fnBtn.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[12],
                                        deviceMode));
                        break;
                    case 0x0d:
                        fnBtn.setBackground(context.getResources().getDrawable(
                                R.mipmap.btn_joystick_fn));
                        fnBtn.setImageResource(AppUiUtils.getMappingImageRes(
                                profile.getAlpha()[12], deviceMode));
                        break;
                    case 0x10:
                        assignImg.setImageResource(R.mipmap.btn_fillet_pressed);
                        break;
                    case 0x11:
                        assignImg.setImageResource(R.mipmap.btn_fillet_normal);
                        break;
                    // Entering the extended state redraws the four face buttons from their
                    // alternate keys, except where the base key is 0x22. It also sets the joystick
                    // press image to the released gamma-8 selection.
                    case 0x12:
                        setRightStickMappingImages();
                        updateOkeyNormalAlt();
                        break;
                    // Leaving the extended state restores the base keys for those four buttons and
                    // the version-based released joystick press image.
                    case 0x13:
                        refreshMainButtons();
                        updateOkeyNormal();
                        break;
                    // Draws the pressed joystick image: the alpha selection by gamma key 8 when
                    // extended, otherwise the gamma selection by profile version.
                    case 0x28:
                        if (hasExtendedStatus) {
                            updateOkeyPressedAlt();
                        } else {
                            updateOkeyPressed();
                        }
                        break;
                    // Draws the released joystick image, chosen the same way; onReceive posts this
                    // code only without extended status.
                    case 0x29:
                        if (hasExtendedStatus) {
                            updateOkeyNormalAlt();
                        } else {
                            updateOkeyNormal();
                        }
                        break;
                    case 0x2a:
                        // The mouse images read beta keys at even indexes: 0 left, 2 right, 4
                        // scroll press, 6 forward, 8 after, 10 volumeAdd, 12 volumeMinus, 14
                        // scroll up and 16 scroll down. Keys 18, 20 and 22 belong to
                        // mouseRight1Img to mouseRight3Img.
                        mouseLeftImg.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_leftclick_pressed));
                        mouseLeftImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[0],
                                        deviceMode));
                        break;
                    case 0x2b:
                        mouseLeftImg.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_leftclick_normal));
                        mouseLeftImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[0], deviceMode));
                        break;
                    case 0x2c:
                        mouseRightImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_rightclick_pressed));
                        mouseRightImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[2],
                                        deviceMode));
                        break;
                    case 0x2d:
                        mouseRightImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_rightclick_normal));
                        mouseRightImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[2], deviceMode));
                        break;
                    case 0x2e:
                        scrollPressImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_scroll_click_pressed));
                        scrollPressImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[4],
                                        deviceMode));
                        break;
                    case 0x2f:
                        scrollPressImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_scroll_click_normal));
                        scrollPressImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[4], deviceMode));
                        break;
                    case 0x30:
                        mouseForwardImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_left_1_pressed));
                        mouseForwardImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[6],
                                        deviceMode));
                        break;
                    case 0x31:
                        mouseForwardImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_left_1_normal));
                        mouseForwardImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[6], deviceMode));
                        break;
                    case 0x32:
                        mouseAfterImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_left_2_pressed));
                        mouseAfterImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[8],
                                        deviceMode));
                        break;
                    case 0x33:
                        mouseAfterImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_left_2_normal));
                        mouseAfterImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[8], deviceMode));
                        break;
                    // volumeAddImg is driven by bit 33 under both mouse types 2 and 3.
                    case 0x34:
                        volumeAddImg.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_left_3_pressed));
                        volumeAddImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[10],
                                        deviceMode));
                        break;
                    case 0x35:
                        volumeAddImg.setBackground(context.getResources()
                                .getDrawable(R.mipmap.status_btn_left_3_normal));
                        volumeAddImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[10], deviceMode));
                        break;
                    case 0x36:
                        volumeMinusImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_left_4_pressed));
                        volumeMinusImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[12],
                                        deviceMode));
                        break;
                    case 0x37:
                        volumeMinusImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_left_4_normal));
                        volumeMinusImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[12], deviceMode));
                        break;
                    case 0x38:
                        scrollUpImg
                                .setBackground(context.getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_scroll_up_pressed));
                        scrollUpImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[14],
                                        deviceMode));
                        break;
                    case 0x39:
                        scrollUpImg.setBackground(context.getResources()
                                .getDrawable(
                                        R.mipmap.status_btn_scroll_up_normal));
                        scrollUpImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[14], deviceMode));
                        break;
                    case 0x3a:
                        scrollDownImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_scroll_down_pressed));
                        scrollDownImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[16],
                                        deviceMode));
                        break;
                    case 0x3b:
                        scrollDownImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(
                                                R.mipmap.status_btn_scroll_down_normal));
                        scrollDownImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[16], deviceMode));
                        break;
                    // The arrow cases only switch visibility between VISIBLE and GONE; their
                    // images come from the layout.
                    case 0x3c:
                        joystickUpImg.setVisibility(View.VISIBLE);
                        break;
                    case 0x3d:
                        joystickUpImg.setVisibility(View.GONE);
                        break;
                    case 0x3e:
                        joystickDownImg.setVisibility(View.VISIBLE);
                        break;
                    case 0x3f:
                        joystickDownImg.setVisibility(View.GONE);
                        break;
                    case 0x40:
                        joystickLeftImg.setVisibility(View.VISIBLE);
                        break;
                    case 0x41:
                        joystickLeftImg.setVisibility(View.GONE);
                        break;
                    case 0x42:
                        joystickRightImg.setVisibility(View.VISIBLE);
                        break;
                    case 0x43:
                        joystickRightImg.setVisibility(View.GONE);
                        break;
                    // Showing a diagonal hides all four single arrows. The next frame with no
                    // diagonal sets the arrows again from bits 42 to 45.
                    case 0x44:
                        joystickLeftUpImg.setVisibility(View.VISIBLE);
                        hideJoystickArrows();
                        break;
                    case 0x45:
                        joystickLeftUpImg.setVisibility(View.GONE);
                        break;
                    case 0x46:
                        joystickLeftDownImg.setVisibility(View.VISIBLE);
                        hideJoystickArrows();
                        break;
                    case 0x47:
                        joystickLeftDownImg.setVisibility(View.GONE);
                        break;
                    case 0x48:
                        joystickRightUpImg.setVisibility(View.VISIBLE);
                        hideJoystickArrows();
                        break;
                    case 0x49:
                        joystickRightUpImg.setVisibility(View.GONE);
                        break;
                    case 0x4a:
                        joystickRightDownImg.setVisibility(View.VISIBLE);
                        hideJoystickArrows();
                        break;
                    case 0x4b:
                        joystickRightDownImg.setVisibility(View.GONE);
                        break;
                    // touchpadImg uses alpha key 46, and touchpadBtn1 to touchpadBtn4 use keys 48,
                    // 50, 52 and 54.
                    case 0x4c:
                        touchpadImg
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.btn_touchpad_click));
                        touchpadImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[46],
                                        deviceMode));
                        break;
                    case 0x4d:
                        touchpadImg.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad));
                        touchpadImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[46], deviceMode));
                        break;
                    case 0x4e:
                        touchpadBtn1
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.btn_touchpad_1_click));
                        touchpadBtn1.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[48],
                                        deviceMode));
                        break;
                    case 0x4f:
                        touchpadBtn1.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_1));
                        touchpadBtn1.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[48], deviceMode));
                        break;
                    case 0x50:
                        touchpadBtn2
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.btn_touchpad_2_click));
                        touchpadBtn2.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[50],
                                        deviceMode));
                        break;
                    case 0x51:
                        touchpadBtn2.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_2));
                        touchpadBtn2.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[50], deviceMode));
                        break;
                    case 0x52:
                        touchpadBtn3
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.btn_touchpad_3_click));
                        touchpadBtn3.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[52],
                                        deviceMode));
                        break;
                    case 0x53:
                        touchpadBtn3.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_3));
                        touchpadBtn3.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[52], deviceMode));
                        break;
                    case 0x54:
                        touchpadBtn4
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.btn_touchpad_4_click));
                        touchpadBtn4.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getAlpha()[54],
                                        deviceMode));
                        break;
                    case 0x55:
                        touchpadBtn4.setBackground(context.getResources()
                                .getDrawable(R.mipmap.btn_touchpad_4));
                        touchpadBtn4.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getAlpha()[54], deviceMode));
                        break;
                    case 0x5a:
                        mouseRight1Img
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.status_btn_right_1_pressed));
                        mouseRight1Img.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[18],
                                        deviceMode));
                        break;
                    case 0x5b:
                        mouseRight1Img
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.status_btn_right_1_normal));
                        mouseRight1Img.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[18], deviceMode));
                        break;
                    case 0x5c:
                        mouseRight2Img
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.status_btn_right_2_pressed));
                        mouseRight2Img.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[20],
                                        deviceMode));
                        break;
                    case 0x5d:
                        mouseRight2Img
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.status_btn_right_2_normal));
                        mouseRight2Img.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[20], deviceMode));
                        break;
                    case 0x5e:
                        mouseRight3Img
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.status_btn_right_3_pressed));
                        mouseRight3Img.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getBeta()[22],
                                        deviceMode));
                        break;
                    case 0x5f:
                        mouseRight3Img
                                .setBackground(context
                                        .getResources()
                                        .getDrawable(R.mipmap.status_btn_right_3_normal));
                        mouseRight3Img.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getBeta()[22], deviceMode));
                        break;
                    case 0x64:
                        dpadUpImg
                                .setBackground(context.getResources()
                                        .getDrawable(R.mipmap.dpad_up_click));
                        dpadUpImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getDelta()[0],
                                        deviceMode));
                        break;
                    case 0x65:
                        dpadUpImg.setBackground(context.getResources()
                                .getDrawable(R.mipmap.dpad_up));
                        dpadUpImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getDelta()[0], deviceMode));
                        break;
                    case 0x66:
                        dpadDownImg
                                .setBackground(context.getResources()
                                        .getDrawable(R.mipmap.dpad_down_click));
                        dpadDownImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getDelta()[2],
                                        deviceMode));
                        break;
                    case 0x67:
                        dpadDownImg.setBackground(context.getResources()
                                .getDrawable(R.mipmap.dpad_down));
                        dpadDownImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getDelta()[2], deviceMode));
                        break;
                    case 0x68:
                        dpadLeftImg
                                .setBackground(context.getResources()
                                        .getDrawable(R.mipmap.dpad_left_click));
                        dpadLeftImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getDelta()[4],
                                        deviceMode));
                        break;
                    case 0x69:
                        dpadLeftImg.setBackground(context.getResources()
                                .getDrawable(R.mipmap.dpad_left));
                        dpadLeftImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getDelta()[4], deviceMode));
                        break;
                    case 0x6a:
                        dpadRightImg
                                .setBackground(context.getResources()
                                        .getDrawable(R.mipmap.dpad_right_click));
                        dpadRightImg.setImageResource(AppUiUtils
                                .getNormalMappingImageRes(profile.getDelta()[6],
                                        deviceMode));
                        break;
                    case 0x6b:
                        dpadRightImg.setBackground(context.getResources()
                                .getDrawable(R.mipmap.dpad_right));
                        dpadRightImg.setImageResource(AppUiUtils
                                .getMappingImageRes(profile.getDelta()[6], deviceMode));
                        break;
                    // The ps image changes only in device modes 0, 8 and 16. In any other mode
                    // both ps codes leave it as the layout drew it.
                    case 0x7c:
                        // ps
                        if ((deviceMode == 0)
                                || (deviceMode == 8)) {
                            psImg.setImageResource(R.mipmap.btn_status_ps_pressed);
                        } else if (deviceMode == 16) {
                            psImg.setImageResource(R.mipmap.btn_status_xbox_pressed);
                        }
                        break;
                    case 0x7d:
                        // ps
                        if ((deviceMode == 0)
                                || (deviceMode == 8)) {
                            psImg.setImageResource(R.mipmap.btn_status_ps_normal);
                        } else if (deviceMode == 16) {
                            psImg.setImageResource(R.mipmap.btn_status_xbox_normal);
                        }
                        break;
                    // The toast needs no profile data, but like every other case it is skipped
                    // while profile is null.
                    case 0x12c:
                        ToastUtil.show(context, R.string.keyboard_touchpad_tip);
                        break;
                    default:
                        break;
                }
                // The base Handler.handleMessage does nothing, so this call does not affect
                // drawing.
                super.handleMessage(msg);
            }
        };
        // Keeps the screen on while the dialog's window is shown.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // findViewById needs the content view, so initViews must run after setContentView in
        // onCreate; on refresh it binds the same views again.
        fnBtn = (ImageView) findViewById(R.id.button_fn);
        forkBtn = (ImageView) findViewById(R.id.button_fork);
        cirBtn = (ImageView) findViewById(R.id.button_cir);
        squBtn = (ImageView) findViewById(R.id.button_squ);
        triBtn = (ImageView) findViewById(R.id.button_tri);
        touchpadImg = (ImageView) findViewById(R.id.touchpadImg);
        touchpadBtn1 = (ImageView) findViewById(R.id.button_touchpad_1);
        touchpadBtn2 = (ImageView) findViewById(R.id.button_touchpad_2);
        touchpadBtn3 = (ImageView) findViewById(R.id.button_touchpad_3);
        touchpadBtn4 = (ImageView) findViewById(R.id.button_touchpad_4);
        touchpadLayout = (RelativeLayout) findViewById(R.id.touchpadRL);
        joystickPressImg = (ImageView) findViewById(R.id.joystick_pressImg);
        joystickUpImg = (ImageView) findViewById(R.id.joystick_up);
        joystickDownImg = (ImageView) findViewById(R.id.joystick_down);
        joystickLeftImg = (ImageView) findViewById(R.id.joystick_left);
        joystickRightImg = (ImageView) findViewById(R.id.joystick_right);
        joystickLeftUpImg = (ImageView) findViewById(R.id.joystick_leftup);
        joystickLeftDownImg = (ImageView) findViewById(R.id.joystick_leftdown);
        joystickRightUpImg = (ImageView) findViewById(R.id.joystick_rightup);
        joystickRightDownImg = (ImageView) findViewById(R.id.joystick_rightdown);
        dpadUpImg = (ImageView) findViewById(R.id.dpad_up);
        dpadDownImg = (ImageView) findViewById(R.id.dpad_down);
        dpadLeftImg = (ImageView) findViewById(R.id.dpad_left);
        dpadRightImg = (ImageView) findViewById(R.id.dpad_right);
        scrollUpImg = (ImageView) findViewById(R.id.scroll_up);
        scrollPressImg = (ImageView) findViewById(R.id.scroll_press);
        scrollDownImg = (ImageView) findViewById(R.id.scroll_down);
        mouseLeftImg = (ImageView) findViewById(R.id.mouse_left);
        mouseRightImg = (ImageView) findViewById(R.id.mouse_right);
        mouseForwardImg = (ImageView) findViewById(R.id.mouse_forward);
        mouseAfterImg = (ImageView) findViewById(R.id.mouse_after);
        volumeAddImg = (ImageView) findViewById(R.id.volume_add);
        volumeMinusImg = (ImageView) findViewById(R.id.volume_minus);
        mouseRight1Img = (ImageView) findViewById(R.id.mouse_right_1);
        mouseRight2Img = (ImageView) findViewById(R.id.mouse_right_2);
        mouseRight3Img = (ImageView) findViewById(R.id.mouse_right_3);
        shareImg = (ImageView) findViewById(R.id.shareImg);
        psImg = (ImageView) findViewById(R.id.psImg);
        optionImg = (ImageView) findViewById(R.id.optionImg);
        assignImg = (ImageView) findViewById(R.id.assignImg);
        backLayout = (RelativeLayout) findViewById(R.id.backRL);
        // backRL is the only view wired to a click listener here; onClick sends it to
        // closeAndUnregister.
        backLayout.setOnClickListener(this);

        // The ps image is set before the profile check, so modes 0, 8 and 16 get it even without a
        // profile.
        if ((deviceMode == 0)
                || (deviceMode == 8)) {
            psImg.setImageResource(R.mipmap.btn_status_ps_normal);
        } else if (deviceMode == 16) {
            psImg.setImageResource(R.mipmap.btn_status_xbox_normal);
        }
        // Without a profile the layout's images stay.
        if (profile == null) {
            return;
        }
        // Every mapped image starts in its released form from the base keys only. The alternate
        // keys appear only once a frame with bit 9 arrives.
        fnBtn.setImageResource(AppUiUtils.getMappingImageRes(profile.getAlpha()[12],
                deviceMode));
        refreshMainButtons();
        touchpadImg.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getAlpha()[46], deviceMode));
        touchpadBtn1.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getAlpha()[48], deviceMode));
        touchpadBtn2.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getAlpha()[50], deviceMode));
        touchpadBtn3.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getAlpha()[52], deviceMode));
        touchpadBtn4.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getAlpha()[54], deviceMode));
        dpadUpImg.setImageResource(AppUiUtils.getMappingImageRes(profile.getDelta()[0],
                deviceMode));
        dpadDownImg.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getDelta()[2], deviceMode));
        dpadLeftImg.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getDelta()[4], deviceMode));
        dpadRightImg.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getDelta()[6], deviceMode));
        // The joystick press image starts with the version-based released key.
        updateOkeyNormal();
        scrollUpImg.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getBeta()[14], deviceMode));
        scrollPressImg.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getBeta()[4], deviceMode));
        scrollDownImg.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getBeta()[16], deviceMode));
        mouseLeftImg.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getBeta()[0], deviceMode));
        mouseRightImg.setImageResource(AppUiUtils.getMappingImageRes(profile.getBeta()[2], deviceMode));
        mouseForwardImg.setImageResource(AppUiUtils.getMappingImageRes(profile.getBeta()[6], deviceMode));
        mouseAfterImg.setImageResource(AppUiUtils.getMappingImageRes(
                profile.getBeta()[8], deviceMode));
        // Mouse type selects which extra mouse views are visible. Type 2 shows volumeAddImg and
        // volumeMinusImg, type 3 shows volumeAddImg and the three mouseRight images, and 1 or any
        // other value hides all five. INVISIBLE keeps their space in the layout.
        switch (PreferenceUtils.getInt(context, "mouse_type")) {
            case 1:
                volumeAddImg.setVisibility(View.INVISIBLE);
                volumeMinusImg.setVisibility(View.INVISIBLE);
                mouseRight1Img.setVisibility(View.INVISIBLE);
                mouseRight2Img.setVisibility(View.INVISIBLE);
                mouseRight3Img.setVisibility(View.INVISIBLE);
                break;
            case 2:
                volumeAddImg.setVisibility(View.VISIBLE);
                volumeMinusImg.setVisibility(View.VISIBLE);
                mouseRight1Img.setVisibility(View.INVISIBLE);
                mouseRight2Img.setVisibility(View.INVISIBLE);
                mouseRight3Img.setVisibility(View.INVISIBLE);
                volumeAddImg.setImageResource(AppUiUtils.getMappingImageRes(
                        profile.getBeta()[10], deviceMode));
                volumeMinusImg.setImageResource(AppUiUtils.getMappingImageRes(
                        profile.getBeta()[12], deviceMode));
                break;
            case 3:
                volumeAddImg.setVisibility(View.VISIBLE);
                volumeMinusImg.setVisibility(View.INVISIBLE);
                mouseRight1Img.setVisibility(View.VISIBLE);
                mouseRight2Img.setVisibility(View.VISIBLE);
                mouseRight3Img.setVisibility(View.VISIBLE);
                volumeAddImg.setImageResource(AppUiUtils.getMappingImageRes(
                        profile.getBeta()[10], deviceMode));
                mouseRight1Img.setImageResource(AppUiUtils.getMappingImageRes(
                        profile.getBeta()[18], deviceMode));
                mouseRight2Img.setImageResource(AppUiUtils.getMappingImageRes(
                        profile.getBeta()[20], deviceMode));
                mouseRight3Img.setImageResource(AppUiUtils.getMappingImageRes(
                        profile.getBeta()[22], deviceMode));
                break;
            default:
                volumeAddImg.setVisibility(View.INVISIBLE);
                volumeMinusImg.setVisibility(View.INVISIBLE);
                mouseRight1Img.setVisibility(View.INVISIBLE);
                mouseRight2Img.setVisibility(View.INVISIBLE);
                mouseRight3Img.setVisibility(View.INVISIBLE);
                break;
        }
        // The stored device mode, not the deviceMode field, chooses the touchpad layout. Mode 0
        // shows the single touchpad image, modes 8 and 16 show the four touchpad buttons, and
        // other values keep the layout's visibility.
        switch (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)) {
            case 0:
                showTouchpad();
                break;
            case 8:
                showJoystick();
                break;
            case 16:
                showJoystick();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the four face buttons released, from their base alpha keys 4, 6, 8 and 10; used by
     * initViews and by code 0x13.
     */
    private void refreshMainButtons() {
        cirBtn.setImageResource(AppUiUtils.getMappingImageRes(profile.getAlpha()[6],
                deviceMode));
        squBtn.setImageResource(AppUiUtils.getMappingImageRes(profile.getAlpha()[8],
                deviceMode));
        triBtn.setImageResource(AppUiUtils.getMappingImageRes(profile.getAlpha()[10],
                deviceMode));
        forkBtn.setImageResource(AppUiUtils.getMappingImageRes(profile.getAlpha()[4],
                deviceMode));
    }

    /**
     * Redraws each face button from its alternate key (base index plus 16) unless the base key is
     * 0x22, in which case the button keeps its current image. Example: alpha[8] equal to 0x22
     * leaves squBtn as it was, while any other alpha[8] draws alpha[24].
     */
    private void setRightStickMappingImages() {
        if (profile.getAlpha()[6] != 0x22) {
            cirBtn.setImageResource(AppUiUtils.getMappingImageRes(
                    profile.getAlpha()[22], deviceMode));
        }
        if (profile.getAlpha()[8] != 0x22) {
            squBtn.setImageResource(AppUiUtils.getMappingImageRes(
                    profile.getAlpha()[24], deviceMode));
        }
        if (profile.getAlpha()[10] != 0x22) {
            triBtn.setImageResource(AppUiUtils.getMappingImageRes(
                    profile.getAlpha()[26], deviceMode));
        }
        if (profile.getAlpha()[4] != 0x22) {
            forkBtn.setImageResource(AppUiUtils.getMappingImageRes(
                    profile.getAlpha()[20], deviceMode));
        }
    }

    /**
     * Draws the pressed joystick image for the non-extended state over the pressed round
     * background. Profile version 0 uses gamma key 4, version 1 uses gamma key 2, version 2 uses
     * gamma key 6, and any other version uses gamma key 2.
     */
    private void updateOkeyPressed() {
        int imageRes;
        switch (profile.getVersion()) {
            case 0x00:
                imageRes = AppUiUtils.getNormalMappingImageRes(
                        profile.getGamma()[4], deviceMode);
                break;
            case 0x01:
                imageRes = AppUiUtils.getNormalMappingImageRes(
                        profile.getGamma()[2], deviceMode);
                break;
            case 0x02:
                imageRes = AppUiUtils.getNormalMappingImageRes(
                        profile.getGamma()[6], deviceMode);
                break;
            default:
                imageRes = AppUiUtils.getNormalMappingImageRes(
                        profile.getGamma()[2], deviceMode);
                break;
        }
        joystickPressImg.setImageResource(imageRes);
        joystickPressImg.setBackground(context.getResources().getDrawable(
                R.mipmap.btn_kb_round_pressed));
    }

    /**
     * Pressed counterpart of updateOkeyNormalAlt: it makes the same choice among alpha keys 30, 28
     * and 32 by gamma key 8, drawn with getNormalMappingImageRes over the pressed round
     * background.
     */
    private void updateOkeyPressedAlt() {
        int imageRes;
        switch (profile.getGamma()[8]) {
            case 0x00:
                imageRes = AppUiUtils.getNormalMappingImageRes(
                        profile.getAlpha()[30], deviceMode);
                break;
            case 0x01:
                imageRes = AppUiUtils.getNormalMappingImageRes(
                        profile.getAlpha()[28], deviceMode);
                break;
            case 0x02:
                imageRes = AppUiUtils.getNormalMappingImageRes(
                        profile.getAlpha()[32], deviceMode);
                break;
            default:
                imageRes = AppUiUtils.getNormalMappingImageRes(
                        profile.getAlpha()[28], deviceMode);
                break;
        }
        joystickPressImg.setImageResource(imageRes);
        joystickPressImg.setBackground(context.getResources().getDrawable(R.mipmap.btn_kb_round_pressed));
    }

    /**
     * Released counterpart of updateOkeyPressed, with the same choice of gamma index by version
     * and the normal round background.
     */
    private void updateOkeyNormal() {
        int imageRes;
        switch (profile.getVersion()) {
            case 0x00:
                imageRes = AppUiUtils.getMappingImageRes(profile.getGamma()[4],
                        deviceMode);
                break;
            case 0x01:
                imageRes = AppUiUtils.getMappingImageRes(profile.getGamma()[2],
                        deviceMode);
                break;
            case 0x02:
                imageRes = AppUiUtils.getMappingImageRes(profile.getGamma()[6],
                        deviceMode);
                break;
            default:
                imageRes = AppUiUtils.getMappingImageRes(profile.getGamma()[2],
                        deviceMode);
                break;
        }
        joystickPressImg.setImageResource(imageRes);
        joystickPressImg.setBackground(context.getResources().getDrawable(
                R.mipmap.btn_kb_round_normal));
    }

    /**
     * Draws the released extended image. Stick key 8 selects button key 30, 28 or 32 for 0, 1 or
     * 2, and any other value uses button key 28.
     */
    private void updateOkeyNormalAlt() {
        int imageRes;
        switch (profile.getGamma()[8]) {
            case 0x00:
                imageRes = AppUiUtils.getMappingImageRes(profile.getAlpha()[30],
                        deviceMode);
                break;
            case 0x01:
                imageRes = AppUiUtils.getMappingImageRes(profile.getAlpha()[28],
                        deviceMode);
                break;
            case 0x02:
                imageRes = AppUiUtils.getMappingImageRes(profile.getAlpha()[32],
                        deviceMode);
                break;
            default:
                imageRes = AppUiUtils.getMappingImageRes(profile.getAlpha()[28],
                        deviceMode);
                break;
        }
        joystickPressImg.setImageResource(imageRes);
        joystickPressImg.setBackground(context.getResources().getDrawable(
                R.mipmap.btn_kb_round_normal));
    }

    /**
     * Hides the up, down, left and right arrows; called by every diagonal show case.
     */
    private void hideJoystickArrows() {
        joystickLeftImg.setVisibility(View.GONE);
        joystickDownImg.setVisibility(View.GONE);
        joystickUpImg.setVisibility(View.GONE);
        joystickRightImg.setVisibility(View.GONE);
    }

    /**
     * Shows the single touchpad image and hides the layout holding the four touchpad buttons;
     * INVISIBLE keeps the hidden part's space.
     */
    void showTouchpad() {
        touchpadImg.setVisibility(View.VISIBLE);
        touchpadLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses showTouchpad: it hides the single touchpad image and shows the four-button touchpad
     * layout. initViews calls it for stored modes 8 and 16.
     */
    void showJoystick() {
        touchpadImg.setVisibility(View.INVISIBLE);
        touchpadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 当用户点击关闭界面或按下返回键时，执行
     */
    void closeAndUnregister() {
        // Resends the open request with byte 1 set to 0, before both registrations of the
        // receiver are removed.
        payload[1] = 0x00;
        // Uses the same page and request code as the open request in onCreate, so only byte 1
        // differs.
        sendCommand(1, payload, 70);
        receivers.unregister(getContext(), statusReceiver);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Closes, unregisters and dismisses before the default back handling runs.
        closeAndUnregister();
        super.onBackPressed();
    }

    /**
     * Only backRL is handled; any other view id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRL:
                closeAndUnregister();
                break;
        }
    }

    /**
     * Registers on every attach, so each show() after the dismiss() in refresh resumes frame
     * delivery.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        receivers.register(getContext(), statusReceiver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also reached when the host activity goes away with the dialog open.
        receivers.unregister(getContext(), statusReceiver);
    }

    /**
     * The order matters here. The content view must exist before initViews binds views, and the
     * profile must load before initViews draws from it. The receiver is registered before the open
     * request is sent, so it can receive the first response.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_status_93);
        // Byte 0 is 0x46, the same value as request code 70; byte 1 is 1 here and 0 in
        // closeAndUnregister.
        payload[0] = 0x46;
        payload[1] = 0x01;
        loadProfile();
        initViews();
        receivers.register(getContext(), statusReceiver);
        sendCommand(1, payload, 70);
    }

    /**
     * 显示界面
     */
    @Override
    public void show() {
        // The cast needs an Activity context. When that activity is finishing, the dialog is not
        // shown and the window settings below are skipped.
        if (!((Activity) context).isFinishing()) {
            super.show();

            // Applied after super.show() on every show, including the one in refresh. The window
            // fills its parent in both directions and sits at the bottom, and the decor view's
            // padding is cleared.
            WindowManager.LayoutParams mParams = this.getWindow().getAttributes();
            mParams.gravity = Gravity.BOTTOM;
            mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            this.getWindow().setAttributes(mParams);
        }
    }
}
