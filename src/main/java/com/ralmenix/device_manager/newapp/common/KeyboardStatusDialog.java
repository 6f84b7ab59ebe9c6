package com.ralmenix.device_manager.newapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.MarqueeButton;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialBlock;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

/**
 * Full-screen dialog for device 1992 in keyboard mode (24): each key shows the keyboard key it is
 * mapped to in the active mode-24 slot and lights while the device reports it pressed. As in
 * KeyboardStatus93Dialog and KeyboardStatus94Dialog, request 70 with byte 1 set to 1 starts the
 * status reports and byte 1 set to 0 stops them; each report is a bit mask read with the bit
 * numbers of the 1992 pad (CustomStatusDialog).
 */
public class KeyboardStatusDialog extends Dialog implements View.OnClickListener {

    /**
     * Key views, grouped so that their labels and status bits follow from the index: 0 the small
     * circle and 1..20 buttons 1..20 (alpha pairs 0..20, bits 0..20); 21..24 touchpads 1..4 (alpha
     * pairs 24..27, bits 24..27); 25..36 the mouse in beta order (beta pairs 0..11, bits 28..39);
     * 37..44 the keyboard stick in gamma order; 45 keyboard A and 46 the keyboard circle (epsilon
     * pairs 0 and 1); 47 the big circle, which has no label.
     */
    private static final int[] KEY_IDS = {
            R.id.button_small_circle, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9,
            R.id.button_10, R.id.button_11, R.id.button_12, R.id.button_13, R.id.button_14,
            R.id.button_15, R.id.button_16, R.id.button_17, R.id.button_18, R.id.button_19,
            R.id.button_20,
            R.id.button_touchpad_1, R.id.button_touchpad_2, R.id.button_touchpad_3, R.id.button_touchpad_4,
            R.id.mouse_left, R.id.mouse_right, R.id.scroll_press, R.id.mouse_forward, R.id.mouse_after,
            R.id.volume_add, R.id.volume_minus, R.id.scroll_up, R.id.scroll_down,
            R.id.mouse_right_1, R.id.mouse_right_2, R.id.mouse_right_3,
            R.id.button_kb_right, R.id.button_kb_left, R.id.button_kb_up, R.id.button_kb_down,
            R.id.button_kb_upright, R.id.button_kb_downright, R.id.button_kb_upleft, R.id.button_kb_downleft,
            R.id.button_kb_a, R.id.button_kb_circle, R.id.button_big_circle};
    private static final int FIRST_TOUCHPAD = 21;
    private static final int FIRST_MOUSE = 25;
    private static final int FIRST_STICK = 37;
    private static final int KEY_A = 45;
    private static final int KEY_CIRCLE = 46;
    private static final int BIG_CIRCLE = 47;

    private Context context;
    private MarqueeButton[] keyButtons = new MarqueeButton[KEY_IDS.length];
    private RelativeLayout backLayout;
    /**
     * Request buffer: byte 0 is 70, byte 1 is 1 while the dialog is open and 0 to stop.
     */
    private byte[] packet = new byte[20];
    private RequestPacket bleMessage = new RequestPacket();
    /**
     * Decoded active mode-24 slot; null until one with a name is stored.
     */
    private SerialBlock keyMap;
    /**
     * what is the index of a key view, arg1 is 1 for pressed and 0 for released.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MarqueeButton button = keyButtons[msg.what];
            if (msg.arg1 == 1) {
                button.setBackground(context.getResources().getDrawable(R.drawable.btn_button_pressed));
                button.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                button.setBackground(context.getResources().getDrawable(R.drawable.button_shape_normal));
                button.setTextColor(context.getResources().getColor(R.color.main_color));
            }
        }
    };

    private final StatusReceivers receivers = new StatusReceivers();
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ralmenix.device_manager.new.receiveFromBle".equals(intent.getAction())) {
                ResponsePacket responsePacket = intent.getParcelableExtra("Value");
                // Only replies tagged with this dialog's name are status reports for it.
                if (!StringUtils.isEmpty(responsePacket.getActivity())
                        && responsePacket.getActivity().equals("KeyboardStatusDialog")) {
                    long bits = Long.parseLong(AppUiUtils.bytesToBitString(responsePacket.getBytes()), 2);
                    showStatus(bits);
                }
            } else if ("com.ralmenix.device_manager.new.change_profile".equals(intent.getAction())
                    || "com.ralmenix.device_manager.new.mouse_info".equals(intent.getAction())) {
                // Another active slot or another mouse type: labels and mouse keys change.
                loadKeyMap();
                setupButtons();
            }
        }
    };

    public KeyboardStatusDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    private void sendToBle(int numberOfPacket, byte[] packet, int requestCode) {
        bleMessage.setBytes(packet);
        bleMessage.setPageNum(numberOfPacket);
        bleMessage.setRequestCode(requestCode);
        bleMessage.setActivity("KeyboardStatusDialog");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", bleMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void loadKeyMap() {
        DevicePacket packet = ActivityStackManager.getInstance().getDeviceManager().getActiveProfile(24);
        if (packet != null && !StringUtils.isEmpty(packet.getProfileName())) {
            keyMap = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(packet.getProfileContent())).getFrame();
        } else if (keyMap != null) {
            keyMap = null;
            for (int i = 0; i < BIG_CIRCLE; i++) {
                keyButtons[i].setText("");
            }
        }
    }

    /**
     * Posts one pressed or released message per key. A stick diagonal needs both of its bits; while
     * any diagonal is held, the four straight directions show released.
     */
    private void showStatus(long bits) {
        for (int i = 0; i < FIRST_STICK; i++) {
            int bit = i < FIRST_TOUCHPAD ? i : i + 3;
            post(i, (bits & (1L << bit)) != 0);
        }
        boolean right = (bits & (1L << 42)) != 0;
        boolean left = (bits & (1L << 43)) != 0;
        boolean up = (bits & (1L << 44)) != 0;
        boolean down = (bits & (1L << 45)) != 0;
        boolean upRight = right && up;
        boolean downRight = right && down;
        boolean upLeft = left && up;
        boolean downLeft = left && down;
        boolean diagonal = upRight || downRight || upLeft || downLeft;
        post(FIRST_STICK, right && !diagonal);
        post(FIRST_STICK + 1, left && !diagonal);
        post(FIRST_STICK + 2, up && !diagonal);
        post(FIRST_STICK + 3, down && !diagonal);
        post(FIRST_STICK + 4, upRight);
        post(FIRST_STICK + 5, downRight);
        post(FIRST_STICK + 6, upLeft);
        post(FIRST_STICK + 7, downLeft);
        post(KEY_A, (bits & (1L << 58)) != 0);
        post(KEY_CIRCLE, (bits & ((1L << 59) | (1L << 60) | (1L << 61))) != 0);
        post(BIG_CIRCLE, (bits & (1L << 62)) != 0);
        // The large touchpad has no key in keyboard mode; touching it only shows the tip.
        if ((bits & (1L << 23)) != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(context, R.string.keyboard_touchpad_tip);
                }
            });
        }
    }

    private void post(int index, boolean pressed) {
        handler.obtainMessage(index, pressed ? 1 : 0, 0).sendToTarget();
    }

    /**
     * Labels each key with the name of the pair mapped to it (the stick diagonals as combos), and
     * shows the extra mouse keys of the stored mouse type: 2 the volume pair, 3 volume + and the
     * three right keys.
     */
    private void setupButtons() {
        if (keyMap != null) {
            for (int i = 0; i < BIG_CIRCLE; i++) {
                int[] pair;
                if (i < FIRST_TOUCHPAD) {
                    pair = pairAt(keyMap.getAlpha(), i);
                } else if (i < FIRST_MOUSE) {
                    pair = pairAt(keyMap.getAlpha(), i + 3);
                } else if (i < FIRST_STICK) {
                    pair = pairAt(keyMap.getBeta(), i - FIRST_MOUSE);
                } else if (i < KEY_A) {
                    pair = pairAt(keyMap.getGamma(), i - FIRST_STICK);
                } else {
                    pair = pairAt(keyMap.getEpsilon(), i - KEY_A);
                }
                keyButtons[i].setText(i >= FIRST_STICK + 4 && i < KEY_A
                        ? AppUiUtils.getKeyComboName(pair) : AppUiUtils.getKeyName(pair));
            }
        }
        int mouseType = PreferenceUtils.getInt(context, "mouse_type");
        keyButtons[FIRST_MOUSE + 5].setVisibility(mouseType == 2 || mouseType == 3 ? View.VISIBLE : View.INVISIBLE);
        keyButtons[FIRST_MOUSE + 6].setVisibility(mouseType == 2 ? View.VISIBLE : View.INVISIBLE);
        for (int i = FIRST_MOUSE + 9; i < FIRST_STICK; i++) {
            keyButtons[i].setVisibility(mouseType == 3 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private static int[] pairAt(int[] values, int pairIndex) {
        return new int[]{values[pairIndex * 2], values[pairIndex * 2 + 1]};
    }

    void closeDialog() {
        packet[1] = 0x00;
        sendToBle(1, packet, 70);
        receivers.unregister(getContext(), bleReceiver);
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Stops the reports and removes the receivers before the dialog closes.
        closeDialog();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_keyboard_status);
        for (int i = 0; i < KEY_IDS.length; i++) {
            keyButtons[i] = (MarqueeButton) findViewById(KEY_IDS[i]);
        }
        backLayout = (RelativeLayout) findViewById(R.id.backRL);
        backLayout.setOnClickListener(this);
        packet[0] = 70;
        packet[1] = 1;
        loadKeyMap();
        setupButtons();
        receivers.register(getContext(), bleReceiver);
        // Sent after both registrations, so that an early reply reaches the receiver.
        sendToBle(1, packet, 70);
    }

    @Override
    public void show() {
        // The context has to be an Activity; nothing is shown on one that is finishing.
        if (((Activity) context).isFinishing()) {
            return;
        }
        super.show();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = -1;
        p.height = -1;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(p);
    }
}
