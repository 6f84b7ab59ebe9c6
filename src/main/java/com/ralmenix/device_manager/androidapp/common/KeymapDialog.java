/*
 * Shows a dialog that labels each button of its layout with the key combination stored in the
 * current keyboard profile, and highlights each button while the device reports it held. onCreate
 * sets the layout and registers stateReceiver. It then loads stored settings with loadSettings,
 * labels the views with initViews, and broadcasts a 20-byte payload whose second byte is 1.
 * closeAndNotify sends that payload again with the byte set to 0 and unregisters the receiver.
 * Each state broadcast is parsed into the stateBits bit set, and each bit becomes a message code
 * for uiHandler, which restyles one button per code; device and mouse info broadcasts call refresh
 * to reload and redraw.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.profile.DeviceConfig;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.ui.DeviceActivity;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;

import java.util.List;

/**
 * The dialog is its own click listener, so initViews registers this instance on the two closing
 * layouts. The receiver, the handler and the loaded profile live in fields shared by the broadcast
 * callback, the handler and the view setup.
 */
public class KeymapDialog extends Dialog implements View.OnClickListener{
    /**
     * These layouts close the dialog through closeAndNotify; initViews gives no other view a click
     * listener.
     */
    private LinearLayout backLayout,scrollLayout;
    /**
     * initViews labels these buttons from profileValues and uiHandler restyles them. Every
     * initViews call looks them up again, so after a refresh the fields point at the current
     * views.
     */
    private MarqueeButton key1Button,key2Button,key3Button,key4Button,key5Button,key6Button,key7Button,key8Button,
            key9Button,key10Button,key11Button,key12Button,key13Button,key14Button,key15Button,key16Button,key17Button,key18Button,key19Button,key20Button,
            sbCenterButton,viewButton,key21Button,
            sbUpButton,sbLeftButton,sbRightButton,sbDownButton,sbUrButton,sbUlButton,sbDlButton,sbDrButton,
            mouseLeftButton,mouseRightButton,
            scrollUpButton,scrollPressButton,scrollDownButton,mouseForwardButton,mouseAfterButton, volumeAddButton,volumeMinusButton,
            mouseRight1Button,mouseRight2Button,mouseRight3Button;
    /**
     * A plain Button, not a MarqueeButton; initViews never sets its text, and only the handler
     * restyles it, for state bit 40.
     */
    private Button homeButton;
    private TextView profileNameView;
    /**
     * Assigned in onCreate; stateReceiver posts every message code through it, so it must exist
     * before the first state broadcast is handled.
     */
    private Handler uiHandler;
    private String profileName;
    private Context context;
    /**
     * Flat key table with two ints per button; initViews reads index pairs such as 0 and 1 for
     * key1Button or 82 and 83 for mouseRight1Button. Until loadSettings finds a profile it holds
     * 96 zeros, and then the field is replaced by the array the profile returns.
     */
    private int[] profileValues = new int[96];
    /**
     * Keyboard profile read in loadSettings; when the store returns null, the fields derived from
     * it keep their earlier values.
     */
    private KeyboardProfile profile;
    /**
     * Listens for the state, device info and mouse info actions; onCreate registers it and only
     * closeAndNotify unregisters it.
     */
    private BroadcastReceiver stateReceiver;
    /**
     * Changed only on device type 2, where each flag records that one pair of direction bits is
     * held together. If any flag is true after a broadcast, that broadcast sends none of the
     * single-direction codes 60 to 67.
     */
    private boolean comboFlag3 = false,comboFlag1 = false,comboFlag4 = false,comboFlag2 = false;
    /**
     * Twenty-byte message sent when the session opens and closes. loadSettings puts 70 in byte 0,
     * 1 in byte 1 and zero in the rest, and closeAndNotify sets byte 1 to 0 before the final send.
     */
    private byte[] broadcastPayload = new byte[20];
    /**
     * Pad mode of the first profile in the stored ConfigRecord, and -1 until one is loaded. On
     * device type 2, zero selects direction bits 31 to 34 and any other value selects bits 48 to
     * 51.
     */
    private int profileIndex = -1;
    /**
     * Last parsed state bit set; each state broadcast overwrites it, and only onReceive reads it.
     */
    private Long stateBits;
    /**
     * Only the context is stored here; views, handler and settings are built later in onCreate,
     * and R.style.CustomDialog gives the window its theme.
     */
    public KeymapDialog(Context context) {
        super(context, R.style.CustomDialog);
        // The receiver is built here so that onCreate registers, and closeAndNotify unregisters,
        // the same instance.
        stateReceiver = new BroadcastReceiver() {
            // Dispatches on the intent action. State broadcasts restyle buttons; device info
            // refreshes only when the stored device type matches this device's type; mouse info
            // always refreshes. Messages reach uiHandler in the order sent, so a later message for
            // the same button overrides an earlier one.
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null){
                    if(intent.getAction() == MainActivity.keymapAction){
                        // The data extra becomes a string of binary digits that Long.parseLong
                        // reads in radix 2, so the rightmost digit is bit 0. For "101", stateBits
                        // is 5, with bits 0 and 2 set. A string whose value exceeds Long.MAX_VALUE
                        // makes parseLong throw NumberFormatException.
                        String temp = InputUtils.toBitString(intent.getByteArrayExtra("data"));
                        stateBits = Long.parseLong( temp ,2);
                        // every state bit lights or clears the button it is mapped to
                        if((stateBits & 1L << 0) != 0){
                            uiHandler.sendEmptyMessage(0);
                        }else{
                            uiHandler.sendEmptyMessage(1);
                        }
                        if((stateBits & 1L << 1) != 0){
                            uiHandler.sendEmptyMessage(2);
                        }else{
                            uiHandler.sendEmptyMessage(3);
                        }
                        if((stateBits & 1L << 2) != 0){
                            uiHandler.sendEmptyMessage(4);
                        }else{
                            uiHandler.sendEmptyMessage(5);
                        }
                        if((stateBits & 1L << 3) != 0){
                            uiHandler.sendEmptyMessage(6);
                        }else{
                            uiHandler.sendEmptyMessage(7);
                        }
                        if((stateBits & 1L << 4) != 0){
                            uiHandler.sendEmptyMessage(8);
                        }else{
                            uiHandler.sendEmptyMessage(9);
                        }
                        if((stateBits & 1L << 5) != 0 ){
                            uiHandler.sendEmptyMessage(10);
                        }else{
                            uiHandler.sendEmptyMessage(11);
                        }
                        if((stateBits & 1L << 6) != 0){
                            uiHandler.sendEmptyMessage(12);
                        }
                        else {
                            uiHandler.sendEmptyMessage(13);
                        }
                        if((stateBits & 1L << 7) != 0){
                            uiHandler.sendEmptyMessage(14);
                        }
                        else {
                            uiHandler.sendEmptyMessage(15);
                        }
                        if((stateBits & 1L << 8) != 0){
                            uiHandler.sendEmptyMessage(16);
                        }
                        else {
                            uiHandler.sendEmptyMessage(17);
                        }
                        if((stateBits & 1L << 9) != 0){
                            uiHandler.sendEmptyMessage(18);
                        }
                        else {
                            uiHandler.sendEmptyMessage(19);
                        }
                        if((stateBits & 1L << 10) != 0){
                            uiHandler.sendEmptyMessage(20);
                        }
                        else {
                            uiHandler.sendEmptyMessage(21);
                        }
                        if((stateBits & 1L << 11) != 0){
                            uiHandler.sendEmptyMessage(22);
                        }
                        else {
                            uiHandler.sendEmptyMessage(23);
                        }
                        if((stateBits & 1L << 12) != 0){
                            uiHandler.sendEmptyMessage(24);
                        }
                        else {
                            uiHandler.sendEmptyMessage(25);
                        }
                        if((stateBits & 1L << 13) != 0){
                            uiHandler.sendEmptyMessage(26);
                        }
                        else {
                            uiHandler.sendEmptyMessage(27);
                        }
                        if((stateBits & 1L << 14) != 0){
                            uiHandler.sendEmptyMessage(28);
                        }
                        else {
                            uiHandler.sendEmptyMessage(29);
                        }
                        if((stateBits & 1L << 15) != 0){
                            uiHandler.sendEmptyMessage(30);
                        }
                        else {
                            uiHandler.sendEmptyMessage(31);
                        }
                        if((stateBits & 1L << 16) != 0){
                            uiHandler.sendEmptyMessage(32);
                        }
                        else {
                            uiHandler.sendEmptyMessage(33);
                        }
                        if((stateBits & 1L << 17) != 0){
                            uiHandler.sendEmptyMessage(34);
                        }
                        else {
                            uiHandler.sendEmptyMessage(35);
                        }
                        if((stateBits & 1L << 18) != 0){
                            uiHandler.sendEmptyMessage(36);
                        }
                        else {
                            uiHandler.sendEmptyMessage(37);
                        }
                        if((stateBits & 1L << 19) != 0){
                            uiHandler.sendEmptyMessage(38);
                        }
                        else {
                            uiHandler.sendEmptyMessage(39);
                        }
                        // Bit 20 breaks the 2k pattern and sends 76 or 77 for key21Button.
                        if((stateBits & 1L << 20) != 0 ){
                            uiHandler.sendEmptyMessage(76);
                        }
                        else {
                            uiHandler.sendEmptyMessage(77);
                        }
                        // sbCenterButton lights when any of bits 21, 46 or 47 is set and clears
                        // only when all three are clear; a stateBits of 2^46 alone still sends 40.
                        if((stateBits & 1L << 21) != 0 || (stateBits & 1L << 46) != 0 || (stateBits & 1L << 47) != 0){
                            uiHandler.sendEmptyMessage(40);
                        }
                        else {
                            uiHandler.sendEmptyMessage(41);
                        }
                        // Bits 22 to 26 drive mouseLeftButton, mouseRightButton,
                        // scrollPressButton, mouseForwardButton and mouseAfterButton with codes 42
                        // to 51; a set bit sends the even code.
                        if((stateBits & 1L << 22) != 0){
                            uiHandler.sendEmptyMessage(42);
                        }
                        else {
                            uiHandler.sendEmptyMessage(43);
                        }
                        if((stateBits & 1L << 23) != 0){
                            uiHandler.sendEmptyMessage(44);
                        }
                        else {
                            uiHandler.sendEmptyMessage(45);
                        }
                        if((stateBits & 1L << 24) != 0){
                            uiHandler.sendEmptyMessage(46);
                        }
                        else {
                            uiHandler.sendEmptyMessage(47);
                        }
                        if((stateBits & 1L << 25) != 0){
                            uiHandler.sendEmptyMessage(48);
                        }
                        else {
                            uiHandler.sendEmptyMessage(49);
                        }
                        if((stateBits & 1L << 26) != 0 ){
                            uiHandler.sendEmptyMessage(50);
                        }
                        else {
                            uiHandler.sendEmptyMessage(51);
                        }
                        // With mouse_type 2, bits 27 and 28 drive volumeAddButton and
                        // volumeMinusButton through codes 52 to 55. Bit 28 is read only for this
                        // type, and bit 27 only here and for type 3 below.
                        if(PreferenceUtils.getInt(KeymapDialog.this.context,"mouse_type") == 2){
                            if((stateBits & 1L << 27) != 0){
                                uiHandler.sendEmptyMessage(52);
                            }
                            else {
                                uiHandler.sendEmptyMessage(53);
                            }
                            if((stateBits & 1L << 28) != 0){
                                uiHandler.sendEmptyMessage(54);
                            }
                            else {
                                uiHandler.sendEmptyMessage(55);
                            }
                        }
                        // Bits 29 and 30 drive scrollUpButton and scrollDownButton with codes 56
                        // to 59 whatever the mouse type.
                        if((stateBits & 1L << 29) != 0){
                            uiHandler.sendEmptyMessage(56);
                        }
                        else {
                            uiHandler.sendEmptyMessage(57);
                        }
                        if((stateBits & 1L << 30) != 0){
                            uiHandler.sendEmptyMessage(58);
                        }
                        else {
                            uiHandler.sendEmptyMessage(59);
                        }
                        // Bit 39 drives viewButton with 80 and 81, and bit 40 drives homeButton
                        // with 82 and 83; bits 31 to 38 are handled with the directions further
                        // down.
                        if((stateBits & 1L << 39) != 0){
                            uiHandler.sendEmptyMessage(80);
                        }
                        else{
                            uiHandler.sendEmptyMessage(81);
                        }
                        if((stateBits & 1L << 40) != 0){
                            uiHandler.sendEmptyMessage(82);
                        }
                        else{
                            uiHandler.sendEmptyMessage(83);
                        }

                        // With mouse_type 3, bit 27 again drives volumeAddButton, and bits 41 to
                        // 43 drive mouseRight1Button to mouseRight3Button with codes 90 to 95.
                        // These are the buttons initViews makes visible for this type;
                        // volumeMinusButton, hidden then, is not touched.
                        if(PreferenceUtils.getInt(KeymapDialog.this.context,"mouse_type") == 3){
                            if((stateBits & 1L << 27) != 0){
                                uiHandler.sendEmptyMessage(52);
                            }
                            else {
                                uiHandler.sendEmptyMessage(53);
                            }
                            if((stateBits & 1L << 41) != 0){
                                uiHandler.sendEmptyMessage(90);
                            }
                            else {
                                uiHandler.sendEmptyMessage(91);
                            }
                            if((stateBits & 1L << 42) != 0){
                                uiHandler.sendEmptyMessage(92);
                            }
                            else {
                                uiHandler.sendEmptyMessage(93);
                            }
                            if((stateBits & 1L << 43) != 0){
                                uiHandler.sendEmptyMessage(94);
                            }
                            else {
                                uiHandler.sendEmptyMessage(95);
                            }
                        }

                        // The direction handling depends on the stored device type. For type 2 the
                        // direction bits are paired to detect diagonals, and any held pair
                        // suppresses the single-direction updates. For every other type, bits 31
                        // to 34 drive the four directions and bits 35 to 38 the four diagonals,
                        // each on its own.
                        if(PreferenceUtils.getInt(KeymapDialog.this.context,AppConstants.deviceTypeKey) == 2){
                            // profileIndex 0 reads the directions from bits 31 to 34, in the order
                            // the up, down, left and right comments mark. Any other value,
                            // including -1 before a ConfigRecord is found, reads bits 48 to 51 in
                            // the same order.
                            if(profileIndex == 0){
                                // A pair of set bits lights a diagonal: 31 with 33 sends 68 for
                                // sbUlButton, 33 with 32 sends 70 for sbDlButton, 31 with 34 sends
                                // 72 for sbUrButton, and 32 with 34 sends 74 for sbDrButton. In
                                // the handler, each of these codes also restores the four
                                // single-direction buttons.
                                if(((stateBits & 1L << 31) != 0) && ((stateBits & 1L << 33) != 0)){
                                    uiHandler.sendEmptyMessage(68);
                                    comboFlag1 = true;
                                }else{
                                    comboFlag1 = false;
                                    uiHandler.sendEmptyMessage(69);
                                }
                                if(((stateBits & 1L << 33) != 0) && ((stateBits & 1L << 32) != 0)){
                                    uiHandler.sendEmptyMessage(70);
                                    comboFlag2 = true;
                                }else{
                                    comboFlag2 = false;
                                    uiHandler.sendEmptyMessage(71);
                                }
                                if(((stateBits & 1L << 31) != 0) && ((stateBits & 1L << 34) != 0)){
                                    uiHandler.sendEmptyMessage(72);
                                    comboFlag3 = true;
                                }else{
                                    comboFlag3 = false;
                                    uiHandler.sendEmptyMessage(73);
                                }
                                if(((stateBits & 1L << 32) != 0) && ((stateBits & 1L << 34) != 0)){
                                    uiHandler.sendEmptyMessage(74);
                                    comboFlag4 = true;
                                }else{
                                    comboFlag4 = false;
                                    uiHandler.sendEmptyMessage(75);
                                }
                                // The single directions update only when no pair is held;
                                // otherwise the restores done by codes 68 to 74 stand. Worked
                                // case: with bits 31 and 33 set, code 68 is sent and comboFlag1 is
                                // true, so sbUpButton and sbLeftButton stay unlit although their
                                // bits are set.
                                if(!comboFlag1 && !comboFlag3&& !comboFlag2 && !comboFlag4){
                                    // up
                                    if((stateBits & 1L << 31) != 0){
                                        uiHandler.sendEmptyMessage(60);
                                    }
                                    else {
                                        uiHandler.sendEmptyMessage(61);
                                    }
                                    // down
                                    if((stateBits & 1L << 32) != 0){
                                        uiHandler.sendEmptyMessage(62);
                                    }
                                    else {
                                        uiHandler.sendEmptyMessage(63);
                                    }
                                    // left
                                    if((stateBits & 1L << 33) != 0){
                                        uiHandler.sendEmptyMessage(64);
                                    }
                                    else {
                                        uiHandler.sendEmptyMessage(65);
                                    }
                                    // right
                                    if((stateBits & 1L << 34) != 0){
                                        uiHandler.sendEmptyMessage(66);
                                    }
                                    else {
                                        uiHandler.sendEmptyMessage(67);
                                    }
                                }
                            }else{
                                // Same pairing on bits 48 to 51: 48 with 50 for sbUlButton, 49
                                // with 50 for sbDlButton, 48 with 51 for sbUrButton, and 49 with
                                // 51 for sbDrButton. The flags are reassigned on every broadcast,
                                // so a pair released since the previous one clears both its flag
                                // and its button.
                                if(((stateBits & 1L << 48) != 0) && ((stateBits & 1L << 50) != 0)){
                                    uiHandler.sendEmptyMessage(68);
                                    comboFlag1 = true;
                                }else{
                                    comboFlag1 = false;
                                    uiHandler.sendEmptyMessage(69);
                                }
                                if(((stateBits & 1L << 49) != 0) && ((stateBits & 1L << 50) != 0)){
                                    uiHandler.sendEmptyMessage(70);
                                    comboFlag2 = true;
                                }else{
                                    comboFlag2 = false;
                                    uiHandler.sendEmptyMessage(71);
                                }
                                if(((stateBits & 1L << 48) != 0) && ((stateBits & 1L << 51) != 0)){
                                    uiHandler.sendEmptyMessage(72);
                                    comboFlag3 = true;
                                }else{
                                    comboFlag3 = false;
                                    uiHandler.sendEmptyMessage(73);
                                }
                                if(((stateBits & 1L << 49) != 0) && ((stateBits & 1L << 51) != 0)){
                                    uiHandler.sendEmptyMessage(74);
                                    comboFlag4 = true;
                                }else{
                                    comboFlag4 = false;
                                    uiHandler.sendEmptyMessage(75);
                                }
                                // As in the profileIndex 0 branch, the single directions change
                                // only when all four pair flags are false.
                                if(!comboFlag1 && !comboFlag3&& !comboFlag2 && !comboFlag4){
                                    // up
                                    if((stateBits & 1L << 48) != 0){
                                        uiHandler.sendEmptyMessage(60);
                                    }
                                    else {
                                        uiHandler.sendEmptyMessage(61);
                                    }
                                    // down
                                    if((stateBits & 1L << 49) != 0){
                                        uiHandler.sendEmptyMessage(62);
                                    }
                                    else {
                                        uiHandler.sendEmptyMessage(63);
                                    }
                                    // left
                                    if((stateBits & 1L << 50) != 0){
                                        uiHandler.sendEmptyMessage(64);
                                    }
                                    else {
                                        uiHandler.sendEmptyMessage(65);
                                    }
                                    // right
                                    if((stateBits & 1L << 51) != 0){
                                        uiHandler.sendEmptyMessage(66);
                                    }
                                    else {
                                        uiHandler.sendEmptyMessage(67);
                                    }
                                }
                            }
                        }else{
                            // up
                            if((stateBits & 1L << 31) != 0){
                                // In this branch, for any device type other than 2, the combo
                                // flags are never touched, and bits 31 to 34 go straight to the
                                // four direction buttons.
                                uiHandler.sendEmptyMessage(60);
                            }
                            else {
                                uiHandler.sendEmptyMessage(61);
                            }
                            // down
                            if((stateBits & 1L << 32) != 0){
                                uiHandler.sendEmptyMessage(62);
                            }
                            else {
                                uiHandler.sendEmptyMessage(63);
                            }
                            // left
                            if((stateBits & 1L << 33) != 0){
                                uiHandler.sendEmptyMessage(64);
                            }
                            else {
                                uiHandler.sendEmptyMessage(65);
                            }
                            // right
                            if((stateBits & 1L << 34) != 0){
                                uiHandler.sendEmptyMessage(66);
                            }
                            else {
                                uiHandler.sendEmptyMessage(67);
                            }
                            // Diagonal bits 35 to 38 are sent after the directions. So when bit 35
                            // is set, code 68 arrives last and its handler restores the four
                            // direction buttons even if their own bits are set. Clearing a
                            // diagonal bit restores only that diagonal button.
                            if((stateBits & 1L << 35) != 0){
                                uiHandler.sendEmptyMessage(68);
                            }
                            else {
                                uiHandler.sendEmptyMessage(69);
                            }
                            if((stateBits & 1L << 36) != 0){
                                uiHandler.sendEmptyMessage(70);
                            }
                            else {
                                uiHandler.sendEmptyMessage(71);
                            }
                            if((stateBits & 1L << 37) != 0){
                                uiHandler.sendEmptyMessage(72);
                            }
                            else {
                                uiHandler.sendEmptyMessage(73);
                            }
                            if((stateBits & 1L << 38) != 0){
                                uiHandler.sendEmptyMessage(74);
                            }
                            else {
                                uiHandler.sendEmptyMessage(75);
                            }
                        }
                    }else if(intent.getAction() == DeviceActivity.deviceInfoAction){
                        // Refreshes only when the stored device type equals the stored own device
                        // type; on a mismatch the dialog stays as it is.
                        if(PreferenceUtils.getInt(getContext(),AppConstants.deviceTypeKey)
                                == PreferenceUtils.getInt(getContext(),AppConstants.myDeviceTypeKey)){
                           refresh();
                        }
                    }else if(intent.getAction() == DeviceActivity.mouseInfoAction){
                       // Mouse info always refreshes, so a changed mouse_type runs the visibility
                       // switch in initViews again.
                       refresh();
                    }
                }
            }
        };
        // Used later for preferences, database access, resources, broadcasts and receiver
        // registration.
        this.context = context;
    }
    /**
     * Rebuilds the dialog in place: hides the window, reloads stored settings, relabels the views
     * and shows it again with the dialog animation style. The receiver stays registered, so state
     * updates keep arriving across the refresh.
     */
    private void refresh(){
        dismiss();
        // loadSettings must run before initViews, which reads profileValues and profileName. It
        // also resets byte 1 of broadcastPayload to 1 without sending it.
        loadSettings();
        initViews();
        // The animations are set before show so that reopening uses them; show then applies bottom
        // gravity and the full-size layout again.
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Style);
        show();
    }

    /**
     * Looks up every view in the content that onCreate set, so it must run after setContentView.
     * It wires the two closing layouts, labels the buttons from pairs in profileValues, uses
     * mouse_type to choose which extra mouse buttons show, and displays profileName.
     */
    private void initViews(){
        key1Button = ((MarqueeButton)findViewById(R.id.keymap_1));
        key2Button = ((MarqueeButton)findViewById(R.id.keymap_2));
        key3Button = ((MarqueeButton)findViewById(R.id.keymap_3));
        key4Button = ((MarqueeButton)findViewById(R.id.keymap_4));
        key5Button = ((MarqueeButton)findViewById(R.id.keymap_5));
        key6Button = ((MarqueeButton)findViewById(R.id.keymap_6));
        key7Button = ((MarqueeButton)findViewById(R.id.keymap_7));
        key8Button = ((MarqueeButton)findViewById(R.id.keymap_8));
        key9Button = ((MarqueeButton)findViewById(R.id.keymap_9));
        key10Button = ((MarqueeButton)findViewById(R.id.keymap_10));
        key11Button = ((MarqueeButton)findViewById(R.id.keymap_11));
        key12Button = ((MarqueeButton)findViewById(R.id.keymap_12));
        key13Button = ((MarqueeButton)findViewById(R.id.keymap_13));
        key14Button = ((MarqueeButton)findViewById(R.id.keymap_14));
        key15Button = ((MarqueeButton)findViewById(R.id.keymap_15));
        key16Button = ((MarqueeButton)findViewById(R.id.keymap_16));
        key17Button = ((MarqueeButton)findViewById(R.id.keymap_17));
        key18Button = ((MarqueeButton)findViewById(R.id.keymap_18));
        key19Button = ((MarqueeButton)findViewById(R.id.keymap_19));
        key20Button = ((MarqueeButton)findViewById(R.id.keymap_20));
        key21Button = ((MarqueeButton)findViewById(R.id.keymap_21));
        // homeButton is looked up here but gets no label from the profile.
        homeButton = ((Button)findViewById(R.id.keymap_home));
        viewButton = ((MarqueeButton)findViewById(R.id.keymap_view));
        sbCenterButton = (MarqueeButton)findViewById(R.id.SB_center);
        sbUpButton = (MarqueeButton)findViewById(R.id.sb_up);
        sbLeftButton = (MarqueeButton)findViewById(R.id.sb_left);
        sbRightButton = (MarqueeButton)findViewById(R.id.sb_right);
        sbDownButton = (MarqueeButton)findViewById(R.id.sb_down);
        sbUrButton = (MarqueeButton)findViewById(R.id.sb_ur);
        sbUlButton = (MarqueeButton)findViewById(R.id.sb_ul);
        sbDlButton = (MarqueeButton)findViewById(R.id.sb_dl);
        sbDrButton = (MarqueeButton)findViewById(R.id.sb_dr);
        scrollUpButton = (MarqueeButton)findViewById(R.id.scroll_up);
        scrollPressButton = (MarqueeButton)findViewById(R.id.scroll_press);
        scrollDownButton = (MarqueeButton)findViewById(R.id.scroll_down);
        mouseLeftButton = (MarqueeButton) findViewById(R.id.mouse_left);
        mouseRightButton = (MarqueeButton) findViewById(R.id.mouse_right);
        mouseForwardButton = (MarqueeButton) findViewById(R.id.mouse_forward);
        mouseAfterButton = (MarqueeButton) findViewById(R.id.mouse_after);
        volumeAddButton = (MarqueeButton) findViewById(R.id.volume_add);
        volumeMinusButton = (MarqueeButton) findViewById(R.id.volume_minus);
        mouseRight1Button = (MarqueeButton) findViewById(R.id.mouse_right_1);
        mouseRight2Button = (MarqueeButton) findViewById(R.id.mouse_right_2);
        mouseRight3Button = (MarqueeButton) findViewById(R.id.mouse_right_3);
        backLayout = (LinearLayout)findViewById(R.id.backLL);
        scrollLayout = (LinearLayout)findViewById(R.id.scrollLL);
        profileNameView = (TextView)findViewById(R.id.profile_name_textview);
        // Only these two layouts react to clicks; the buttons only display labels and state.
        backLayout.setOnClickListener(this);
        scrollLayout.setOnClickListener(this);
        // Every label starts as null, so if profileValues is null each button's text is set to
        // null below.
        String keyText1 = null,keyText2= null,keyText3= null,keyText4= null,keyText5= null,keyText6= null,keyText7= null,keyText8= null,keyText9= null,
                keyText10= null,keyText11= null,keyText12= null,keyText13= null,keyText14= null,keyText15= null,keyText16= null,keyText17= null,keyText18= null,
                keyText19= null,keyText20= null,keyText21= null,keyText22= null,keyText23= null,keyText24= null,keyText25= null,keyText26= null,
                keyText27= null,keyText28= null,keyText29= null,keyText30= null,keyText31= null,keyText32= null,keyText33= null,keyText34= null,keyText35= null,
                keyText36= null,keyText37= null,keyText38= null,keyText39= null,keyText40= null,keyText41= null,keyText42= null,keyText43= null;
        // Most labels take consecutive pairs in button order, but some come out of order:
        // scrollUpButton uses 58 and 59, scrollDownButton 60 and 61, viewButton 78 and 79, and the
        // three mouseRight buttons 82 to 87. Entries 0 to 87 are read, so the array must hold at
        // least 88 values.
        if(profileValues != null){
            // Button keyN reads indices 2(N-1) and 2N-1; key5Button, for example, is labelled from
            // profileValues[8] and profileValues[9].
            keyText1 = InputUtils.getKeyComboName(new int[]{profileValues[0],profileValues[1]}) ;
            keyText2 = InputUtils.getKeyComboName(new int[]{profileValues[2],profileValues[3]}) ;
            keyText3= InputUtils.getKeyComboName(new int[]{profileValues[4],profileValues[5]}) ;
            keyText4= InputUtils.getKeyComboName(new int[]{profileValues[6],profileValues[7]}) ;
            keyText5= InputUtils.getKeyComboName(new int[]{profileValues[8],profileValues[9]}) ;
            keyText6= InputUtils.getKeyComboName(new int[]{profileValues[10],profileValues[11]}) ;
            keyText7= InputUtils.getKeyComboName(new int[]{profileValues[12],profileValues[13]}) ;
            keyText8= InputUtils.getKeyComboName(new int[]{profileValues[14],profileValues[15]}) ;
            keyText9= InputUtils.getKeyComboName(new int[]{profileValues[16],profileValues[17]}) ;
            keyText10= InputUtils.getKeyComboName(new int[]{profileValues[18],profileValues[19]}) ;
            keyText11= InputUtils.getKeyComboName(new int[]{profileValues[20],profileValues[21]}) ;
            keyText12= InputUtils.getKeyComboName(new int[]{profileValues[22],profileValues[23]}) ;
            keyText13= InputUtils.getKeyComboName(new int[]{profileValues[24],profileValues[25]}) ;
            keyText14= InputUtils.getKeyComboName(new int[]{profileValues[26],profileValues[27]}) ;
            keyText15= InputUtils.getKeyComboName(new int[]{profileValues[28],profileValues[29]}) ;
            keyText16= InputUtils.getKeyComboName(new int[]{profileValues[30],profileValues[31]}) ;
            keyText17= InputUtils.getKeyComboName(new int[]{profileValues[32],profileValues[33]}) ;
            keyText18= InputUtils.getKeyComboName(new int[]{profileValues[34],profileValues[35]}) ;
            keyText19= InputUtils.getKeyComboName(new int[]{profileValues[36],profileValues[37]}) ;
            keyText20= InputUtils.getKeyComboName(new int[]{profileValues[38],profileValues[39]}) ;
            keyText21= InputUtils.getKeyComboName(new int[]{profileValues[40],profileValues[41]}) ;
            keyText22= InputUtils.getKeyComboName(new int[]{profileValues[42],profileValues[43]}) ;
            // keyText23 and keyText25 jump ahead to entries 58 and 60, while keyText24 takes 48;
            // the number in a keyText name does not follow its index.
            keyText23= InputUtils.getKeyComboName(new int[]{profileValues[58],profileValues[59]}) ;
            keyText24= InputUtils.getKeyComboName(new int[]{profileValues[48],profileValues[49]}) ;
            keyText25= InputUtils.getKeyComboName(new int[]{profileValues[60],profileValues[61]}) ;
            keyText26= InputUtils.getKeyComboName(new int[]{profileValues[44],profileValues[45]}) ;
            keyText27= InputUtils.getKeyComboName(new int[]{profileValues[46],profileValues[47]}) ;
            keyText28= InputUtils.getKeyComboName(new int[]{profileValues[50],profileValues[51]}) ;
            keyText29= InputUtils.getKeyComboName(new int[]{profileValues[52],profileValues[53]}) ;
            // keyText31 and keyText32 are shown only when mouse_type makes the volume buttons
            // visible.
            keyText31= InputUtils.getKeyComboName(new int[]{profileValues[54],profileValues[55]}) ;
            keyText32= InputUtils.getKeyComboName(new int[]{profileValues[56],profileValues[57]}) ;
            keyText33= InputUtils.getKeyComboName(new int[]{profileValues[82],profileValues[83]}) ;
            keyText34= InputUtils.getKeyComboName(new int[]{profileValues[84],profileValues[85]}) ;
            keyText35= InputUtils.getKeyComboName(new int[]{profileValues[86],profileValues[87]}) ;
            // keyText30 is computed after keyText35, yet it labels viewButton from entries 78 and
            // 79.
            keyText30= InputUtils.getKeyComboName(new int[]{profileValues[78],profileValues[79]}) ;
            keyText36= InputUtils.getKeyComboName(new int[]{profileValues[62],profileValues[63]}) ;
            keyText37= InputUtils.getKeyComboName(new int[]{profileValues[64],profileValues[65]}) ;
            keyText38= InputUtils.getKeyComboName(new int[]{profileValues[66],profileValues[67]}) ;
            keyText39= InputUtils.getKeyComboName(new int[]{profileValues[68],profileValues[69]}) ;
            // The four diagonal labels use getComboKeyName instead of getKeyComboName. keyText42,
            // from entries 72 and 73, goes to sbDlButton, and keyText41, from entries 74 and 75,
            // goes to sbUrButton.
            keyText40= InputUtils.getComboKeyName(new int[]{profileValues[70],profileValues[71]}) ;
            keyText42= InputUtils.getComboKeyName(new int[]{profileValues[72],profileValues[73]}) ;
            keyText41= InputUtils.getComboKeyName(new int[]{profileValues[74],profileValues[75]}) ;
            keyText43= InputUtils.getComboKeyName(new int[]{profileValues[76],profileValues[77]}) ;
        }
        // The receiver changes only backgrounds and text colours, so the texts set here stay until
        // the next initViews.
        key1Button.setText(keyText1);
        key2Button.setText(keyText2);
        key3Button.setText(keyText3);
        key4Button.setText(keyText4);
        key5Button.setText(keyText5);
        key6Button.setText(keyText6);
        key7Button.setText(keyText7);
        key8Button.setText(keyText8);
        key9Button.setText(keyText9);
        key10Button.setText(keyText10);
        key11Button.setText(keyText11);
        key12Button.setText(keyText12);
        key13Button.setText(keyText13);
        key14Button.setText(keyText14);
        key15Button.setText(keyText15);
        key16Button.setText(keyText16);
        key17Button.setText(keyText17);
        key18Button.setText(keyText18);
        key19Button.setText(keyText19);
        key20Button.setText(keyText20);
        key21Button.setText(keyText21);
        viewButton.setText(keyText30);
        sbCenterButton.setText(keyText22);
        scrollUpButton.setText(keyText23);
        scrollPressButton.setText(keyText24);
        scrollDownButton.setText(keyText25);
        mouseLeftButton.setText(keyText26);
        mouseRightButton.setText(keyText27);
        mouseForwardButton.setText(keyText28);
        mouseAfterButton.setText(keyText29);
        sbUpButton.setText(keyText36);
        sbDownButton.setText(keyText37);
        sbLeftButton.setText(keyText38);
        sbRightButton.setText(keyText39);
        sbUlButton.setText(keyText40);
        sbDlButton.setText(keyText42);
        sbUrButton.setText(keyText41);
        sbDrButton.setText(keyText43);
        // mouse_type decides which extra buttons show, and INVISIBLE keeps their space in the
        // layout. Type 1 and any unlisted value hide all five, type 2 shows both volume buttons,
        // and type 3 shows volumeAddButton and the three mouseRight buttons.
        switch (PreferenceUtils.getInt(context,"mouse_type")){
            case 1:
                volumeAddButton.setVisibility(View.INVISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.INVISIBLE);
                mouseRight2Button.setVisibility(View.INVISIBLE);
                mouseRight3Button.setVisibility(View.INVISIBLE);
                break;
            // Type 2 labels volumeAddButton and volumeMinusButton from entries 54 to 57.
            case 2:
                volumeAddButton.setVisibility(View.VISIBLE);
                volumeMinusButton.setVisibility(View.VISIBLE);
                mouseRight1Button.setVisibility(View.INVISIBLE);
                mouseRight2Button.setVisibility(View.INVISIBLE);
                mouseRight3Button.setVisibility(View.INVISIBLE);
                volumeAddButton.setText(keyText31);
                volumeMinusButton.setText(keyText32);
                break;
            // Type 3 reuses volumeAddButton with keyText31 and labels the three mouseRight buttons
            // from entries 82 to 87; volumeMinusButton stays hidden.
            case 3:
                volumeAddButton.setVisibility(View.VISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.VISIBLE);
                mouseRight2Button.setVisibility(View.VISIBLE);
                mouseRight3Button.setVisibility(View.VISIBLE);
                volumeAddButton.setText(keyText31);
                mouseRight1Button.setText(keyText33);
                mouseRight2Button.setText(keyText34);
                mouseRight3Button.setText(keyText35);
                break;
            default:
                volumeAddButton.setVisibility(View.INVISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.INVISIBLE);
                mouseRight2Button.setVisibility(View.INVISIBLE);
                mouseRight3Button.setVisibility(View.INVISIBLE);
                break;
        }
        // profileName stays null until loadSettings finds a keyboard profile.
        profileNameView.setText(profileName);
    }
    /**
     * Reads two stored records that the database names. Flag 0 gives the ConfigRecord whose first
     * profile sets profileIndex, and flag 1 gives the KeyboardProfile that sets profileName and
     * profileValues. Last, it resets broadcastPayload to the opening message.
     */
    private void loadSettings(){
        // findFlaggedSysProfile must return an entry here, because its preference name is read
        // with no null check.
        DeviceConfig profileEntry = new DatabaseAccess(context).findFlaggedSysProfile(0);
        PreferenceStore profileStore = new PreferenceStore(context,profileEntry.getPrefrenceName());
        profileStore.getObject("key",ConfigRecord.class);
        ConfigRecord configRecord = profileStore.getObject("key",ConfigRecord.class);
        // A missing ConfigRecord leaves profileIndex unchanged, -1 on the first load; a present
        // one must hold at least one profile.
        if(configRecord != null){
            List<Profile> profiles1 = configRecord.getProfiles();
            Profile pf = profiles1.get(0);
            // The pad mode decides which direction bits the receiver reads on device type 2.
            profileIndex = pf.getPadMode();
        }

        // A new DatabaseAccess is created for this lookup; flag 1 selects the keyboard profile
        // entry.
        DeviceConfig keyEntry = new DatabaseAccess(context).findFlaggedSysProfile(1);
        PreferenceStore keyStore = new PreferenceStore(context,keyEntry.getPrefrenceName());
        // Null when the store holds nothing under "key"; profileName and profileValues then keep
        // their earlier values.
        profile = keyStore.getObject("key",KeyboardProfile.class);
        if(profile != null){
            // The name is stored as character codes, of which the first 64 are read, so the array
            // needs at least 64 entries. Each code is narrowed to a byte, so values above 255 lose
            // their high bits.
            int[] nameAscii = profile.getName();
            byte[] nameBytes = new byte[64];
            for(int i = 0;i< nameBytes.length;i++){
                nameBytes[i] = (byte)nameAscii[i];
            }
            // Decoded with the platform default charset and trimmed. trim removes leading and
            // trailing characters up to U+0020, including zero padding, so codes 65 and 66
            // followed by 62 zeros give "AB".
            profileName = new String(nameBytes,0,nameBytes.length).trim();
        }
        if(profile != null){
            profileValues = profile.getKeyValues();
        }
        // Bytes 2 to 19 are zeroed below; onCreate broadcasts this state as the opening message,
        // while refresh resets it without sending.
        broadcastPayload[0] = 70;
        broadcastPayload[1] = 1;
        for(int i = 2;i< 20;i++){
            broadcastPayload[i] = 0;
        }
    }
    /**
     * Ends the session: broadcastPayload goes out once more with byte 1 cleared, then the dialog
     * is dismissed and stateReceiver is unregistered. It must run once per registration, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    void closeAndNotify(){
        // Only byte 1 changes; bytes 0 and 2 to 19 keep what loadSettings wrote.
        broadcastPayload[1] = 0;
        Intent sendMsgIntent = new Intent(DeviceActivity.enterOrExitKeymapAction);
        sendMsgIntent.putExtra("bytes_20",broadcastPayload);
        // Uses the same action as the opening broadcast; the two messages differ only in byte 1.
        context.sendBroadcast(sendMsgIntent);
        dismiss();
        // Once the receiver is unregistered, no later broadcast can call refresh, which would
        // otherwise show the dialog again.
        getContext().unregisterReceiver(stateReceiver);
    }
    /**
     * super.onBackPressed cancels the dialog first; closeAndNotify then still sends the closing
     * payload and unregisters the receiver.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeAndNotify();
    }
    /**
     * Both closing layouts end the session in the same way; no other view has this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLL:
                closeAndNotify();
                break;
            case R.id.scrollLL:
                closeAndNotify();
                break;
        }
    }
    /**
     * Sets up the session in this order: window feature before setContentView, then the receiver,
     * loadSettings, initViews, the opening broadcast and the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android rejects feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_keymap);
        // One filter carries all three actions; priority 777 only orders this receiver against
        // others during ordered broadcasts.
        IntentFilter mIntentFilter = new IntentFilter(MainActivity.keymapAction);
        mIntentFilter.setPriority(777);
        mIntentFilter.addAction(DeviceActivity.deviceInfoAction);
        mIntentFilter.addAction(DeviceActivity.mouseInfoAction);
        // With no scheduler argument, onReceive is delivered on the main thread; it sends to
        // uiHandler, which is assigned a few steps below.
        context.registerReceiver(stateReceiver, mIntentFilter);
        // Loading before initViews gives the views their labels and sets byte 1 of the payload to
        // 1 for the broadcast below.
        loadSettings();
        initViews();
        // Opening message: as loadSettings set it, byte 0 is 70, byte 1 is 1 and the rest are
        // zero.
        Intent sendMsgIntent = new Intent(DeviceActivity.enterOrExitKeymapAction);
        sendMsgIntent.putExtra("bytes_20",broadcastPayload);
        context.sendBroadcast(sendMsgIntent);
        // The no-argument Handler binds to the looper of the calling thread, so every restyle runs
        // there. Each even code lights one button with its click drawable and white text; the next
        // odd code restores the normal drawable and main_color. Codes without a case change
        // nothing.
        uiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Codes 0 to 39 cover key1Button to key20Button: code 2k lights and 2k+1
                    // restores button number k+1.
                    case  0:
                        key1Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key1Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  1:
                        key1Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key1Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  2:
                        key2Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key2Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  3:
                        key2Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key2Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  4:
                        key3Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key3Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  5:
                        key3Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key3Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  6:
                        key4Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key4Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  7:
                        key4Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key4Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  8:
                        key5Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key5Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  9:
                        key5Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key5Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  10:
                        key6Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key6Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  11:
                        key6Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key6Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  12:
                        key7Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key7Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  13:
                        key7Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key7Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  14:
                        key8Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key8Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  15:
                        key8Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key8Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  16:
                        key9Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key9Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  17:
                        key9Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key9Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  18:
                        key10Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key10Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  19:
                        key10Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key10Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  20:
                        key11Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key11Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  21:
                        key11Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key11Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  22:
                        key12Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key12Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  23:
                        key12Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key12Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  24:
                        key13Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key13Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  25:
                        key13Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key13Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  26:
                        key14Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key14Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  27:
                        key14Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key14Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  28:
                        key15Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key15Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  29:
                        key15Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key15Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  30:
                        key16Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key16Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  31:
                        key16Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key16Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  32:
                        key17Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key17Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  33:
                        key17Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key17Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  34:
                        key18Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key18Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  35:
                        key18Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key18Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  36:
                        key19Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key19Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  37:
                        key19Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key19Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  38:
                        key20Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg_click));
                        key20Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  39:
                        key20Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_bg));
                        key20Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    // Codes 40 and 41 style sbCenterButton with its own center drawables instead
                    // of the key background.
                    case  40:
                        sbCenterButton.setBackground(context.getResources().getDrawable(R.mipmap.assign_center_click));
                        sbCenterButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  41:
                        sbCenterButton.setBackground(context.getResources().getDrawable(R.mipmap.assign_center_unclick));
                        sbCenterButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  42:
                        mouseLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_left_click));
                        mouseLeftButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  43:
                        mouseLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_left_unclick));
                        mouseLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  44:
                        mouseRightButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_click));
                        mouseRightButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  45:
                        mouseRightButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_unclick));
                        mouseRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  46:
                        scrollPressButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_press_click));
                        scrollPressButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  47:
                        scrollPressButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_press_unclick));
                        scrollPressButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  48:
                        mouseForwardButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_forward_click));
                        mouseForwardButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  49:
                        mouseForwardButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_forward_unclick));
                        mouseForwardButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  50:
                        mouseAfterButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_after_click));
                        mouseAfterButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  51:
                        mouseAfterButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_after_unclick));
                        mouseAfterButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    // Codes 52 to 55 restyle the volume buttons even while initViews has them
                    // hidden; the receiver sends them only for mouse types 2 and 3.
                    case  52:
                        volumeAddButton.setBackground(context.getResources().getDrawable(R.mipmap.volume_add_click));
                        volumeAddButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  53:
                        volumeAddButton.setBackground(context.getResources().getDrawable(R.mipmap.volume_add_unclick));
                        volumeAddButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  54:
                        volumeMinusButton.setBackground(context.getResources().getDrawable(R.mipmap.volume_minus_click));
                        volumeMinusButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  55:
                        volumeMinusButton.setBackground(context.getResources().getDrawable(R.mipmap.volume_minus_unclick));
                        volumeMinusButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  56:
                        scrollUpButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_up_click));
                        scrollUpButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  57:
                        scrollUpButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_up_unclick));
                        scrollUpButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  58:
                        scrollDownButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_down_click));
                        scrollDownButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  59:
                        scrollDownButton.setBackground(context.getResources().getDrawable(R.mipmap.mouse_down_unclick));
                        scrollDownButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    // Codes 60 to 67 style the four direction buttons one at a time; the diagonal
                    // codes below can override them.
                    case  60:
                        sbUpButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        sbUpButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  61:
                        sbUpButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbUpButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  62:
                        sbDownButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        sbDownButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  63:
                        sbDownButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbDownButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  64:
                        sbLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        sbLeftButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  65:
                        sbLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case  66:
                        sbRightButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        sbRightButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case  67:
                        sbRightButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    // A lit diagonal restores all four direction buttons, so while a diagonal
                    // shows lit its directions show unlit. The odd code 69 restores only
                    // sbUlButton, and 71, 73 and 75 work the same for their diagonals.
                    case 68:
                        sbUlButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        sbUlButton.setTextColor(context.getResources().getColor(R.color.white));
                        sbLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbRightButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbUpButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbUpButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbDownButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbDownButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 69:
                        sbUlButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbUlButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 70:
                        sbDlButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        sbDlButton.setTextColor(context.getResources().getColor(R.color.white));
                        sbLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbRightButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbUpButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbUpButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbDownButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbDownButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 71:
                        sbDlButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbDlButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 72:
                        sbUrButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        sbUrButton.setTextColor(context.getResources().getColor(R.color.white));
                        sbLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbRightButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbUpButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbUpButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbDownButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbDownButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 73:
                        sbUrButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbUrButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 74:
                        sbDrButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        sbDrButton.setTextColor(context.getResources().getColor(R.color.white));
                        sbLeftButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbLeftButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbRightButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbRightButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbUpButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbUpButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        sbDownButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbDownButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 75:
                        sbDrButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        sbDrButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 76:
                        key21Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        key21Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 77:
                        key21Button.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        key21Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    // Codes 80 and 81 style viewButton; codes 76 and 77 above handle key21Button
                    // with the same view backgrounds.
                    case 80:
                        viewButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg_click));
                        viewButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 81:
                        viewButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_view_bg));
                        viewButton.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    // homeButton uses its own home drawables; its text colours are read through
                    // getContext.
                    case 82:
                        homeButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_home_bg_click));
                        homeButton.setTextColor(getContext().getResources().getColor(R.color.white));
                        break;
                    case 83:
                        homeButton.setBackground(context.getResources().getDrawable(R.mipmap.xone_home_bg));
                        homeButton.setTextColor(getContext().getResources().getColor(R.color.main_color));
                        break;
                    // Codes 90 to 95 style the three mouseRight buttons; the receiver sends them
                    // only when mouse_type is 3.
                    case 90:
                        mouseRight1Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_1_click));
                        mouseRight1Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 91:
                        mouseRight1Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_1_unclick));
                        mouseRight1Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 92:
                        mouseRight2Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_2_click));
                        mouseRight2Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 93:
                        mouseRight2Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_2_unclick));
                        mouseRight2Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                    case 94:
                        mouseRight3Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_3_click));
                        mouseRight3Button.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case 95:
                        mouseRight3Button.setBackground(context.getResources().getDrawable(R.mipmap.mouse_right_3_unclick));
                        mouseRight3Button.setTextColor(context.getResources().getColor(R.color.main_color));
                        break;
                }
                // The default Handler.handleMessage is empty, so this call adds no behaviour.
                super.handleMessage(msg);
            }
        };
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible.
        KeymapDialog.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Applies the layout after super.show, once the window is showing, so these attributes replace
     * the theme's: bottom gravity, full width and height, and no decor padding.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        // Zero padding on the decor view lets the content reach the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // setAttributes hands the edited parameters back to the window so the gravity and size
        // take effect.
        getWindow().setAttributes(params);
    }
}
