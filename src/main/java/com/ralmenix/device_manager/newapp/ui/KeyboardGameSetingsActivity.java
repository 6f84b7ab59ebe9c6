/*
 * Edits one key-mapping profile for a keyboard-style device by decoding its stored bytes into four
 * int maps (keys, mouse, joystick, aux) and showing each {main, side} pair on a labelled button.
 * initViews runs loadProfile before refreshUi, so the maps and the backlight state exist before
 * any label is drawn. The key picker, reset buttons and backlight switch then write into those
 * shared maps and resend a whole map as a local broadcast for the BLE side, unless a local profile
 * is open while the active profile is not 24. bleReceiver closes the loading dialog on 0x11
 * replies, sends the aux map after a joystick reset, and closes the screen on 0x1d replies to the
 * 0x9c commands. saveProfile encodes the maps back into the profile record and updates the
 * matching database row, then either waits for a 0x9c reply or closes at once.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.KeyCallback;
import com.ralmenix.device_manager.androidapp.common.CustomImageButton;
import com.ralmenix.device_manager.androidapp.common.MarqueeButton;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.ChoiceDialog;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.androidapp.common.KeySelectDialog;
import com.ralmenix.device_manager.newapp.common.MarqueeTextView;
import com.ralmenix.device_manager.newapp.common.SwitchView;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialBlock;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.profile.model.SerialPair;
import com.ralmenix.device_manager.newapp.profile.model.SerialRecord;
import com.ralmenix.device_manager.newapp.profile.model.SerialSubblock;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;
import com.ralmenix.device_manager.newapp.e.profile.database.TableNames;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 游戏设置
 *
 */
public class KeyboardGameSetingsActivity extends ToolbarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SwitchView.OnStateChangedListener {

    /**
     * Section pads that the on/off images in onClick switch between VISIBLE and GONE; showing a
     * pad also redraws that section's labels from its map.
     */
    private LinearLayout joystickPad;
    private LinearLayout keyboardPad;
    private LinearLayout mousePad;

    /**
     * Tapping it runs saveProfile, or only shows the offical_type_tip toast when officialType is
     * set.
     */
    private ImageView saveImage;

 
    /**
     * When true, the picker, every reset button, save and the backlight switch only show the
     * offical_type_tip toast, and showExitDialog closes the screen without offering to save.
     */
    private boolean officialType = false;
    /**
     * onoff
     */
    private ImageView keyboardToggle;
    private ImageView joystickToggle;
    private ImageView mouseToggle;

    private RelativeLayout keyboardPanel;
    private RelativeLayout joystickPanel;
    private RelativeLayout mousePanel;

    /**
     * button
     */
    private Button keyboardRecoveryButton;
    private Button keyboardDefaultButton;
    private Button keyboardDeleteButton;

    private Button joystickDefaultButton;
    private Button joystickRecoveryButton;
    private Button joystickDeleteButton;

    private Button mouseRecoveryButton;
    private Button mouseDefaultButton;
    private Button mouseDeleteButton;


    /**
     * Picker flag 0, keyMap indices 0 and 1. Like every mapped button here, its tag holds the
     * current {main, side} pair that onClick passes to showKeyPicker.
     */
    private MarqueeButton smallCircleButton;

    /**
     * Flags 1 to 20; flag n uses keyMap[2n] and keyMap[2n + 1], so button1 holds indices 2 and 3
     * and button20 holds 40 and 41.
     */
    private MarqueeButton button1Button;
    private MarqueeButton button2Button;
    private MarqueeButton button3Button;
    private MarqueeButton button4Button;
    private MarqueeButton button5Button;
    private MarqueeButton button6Button;
    private MarqueeButton button7Button;
    private MarqueeButton button8Button;
    private MarqueeButton button9Button;
    private MarqueeButton button10Button;
    private MarqueeButton button11Button;
    private MarqueeButton button12Button;
    private MarqueeButton button13Button;
    private MarqueeButton button14Button;
    private MarqueeButton button15Button;
    private MarqueeButton button16Button;
    private MarqueeButton button17Button;
    private MarqueeButton button18Button;
    private MarqueeButton button19Button;
    private MarqueeButton button20Button;

    /**
     * Flag 23, keyMap indices 46 and 47. refreshButtonLabels jumps over indices 42 to 47, so it
     * sets neither this button's label nor its tag.
     */
    private MarqueeButton touchPadButton;

    /**
     * Flags 24 to 27; touchpad1 uses keyMap 48 and 49, touchpad4 uses 54 and 55.
     */
    private MarqueeButton touchpad1Button;
    private MarqueeButton touchpad2Button;
    private MarqueeButton touchpad3Button;
    private MarqueeButton touchpad4Button;

    /**
     * Receives the hori_92_keyboard layout that initViews inflates and adds with MATCH_PARENT
     * size.
     */
    private LinearLayout keyboardContainer;

    /**
     * Flag 21; picks for it go to auxMap indices 0 and 1, not to keyMap.
     */
    private MarqueeButton keyAButton;

    /**
     * Flags 28 to 39; each maps to mouseMap[(flag - 28) * 2] and the next index, the same layout
     * refreshMouseLabels reads.
     */
    private MarqueeButton scrollUpButton;
    private MarqueeButton scrollDownButton;
    private MarqueeButton scrollPressButton;
    private MarqueeButton mouseLeftButton;
    private MarqueeButton mouseRightButton;
    private MarqueeButton mouseForwardButton;
    private MarqueeButton mouseAfterButton;

    /**
     * These five are shown or hidden by the mouse_type preference, in refreshMouseLabels and in
     * mouseInfoReceiver.
     */
    private MarqueeButton volumeAddButton;
    private MarqueeButton volumeMinusButton;
    private MarqueeButton mouseRight1Button;
    private MarqueeButton mouseRight2Button;
    private MarqueeButton mouseRight3Button;

    /**
     * Flag 22, auxMap indices 2 and 3. The tag sits on this image button while its label is drawn
     * in circleTextView.
     */
    private CustomImageButton circleKeyButton;

    /**
     * Flags 42 to 49, the joystick map. Each image button keeps the tag, and the matching
     * MarqueeTextView below shows the label.
     */
    private CustomImageButton upKeyButton;
    private CustomImageButton downKeyButton;
    private CustomImageButton leftKeyButton;
    private CustomImageButton rightKeyButton;
    private CustomImageButton upLeftKeyButton;
    private CustomImageButton downLeftKeyButton;
    private CustomImageButton upRightKeyButton;
    private CustomImageButton downRightKeyButton;

    /**
     * Label for circleKeyButton; set by refreshKeyboardLabels from auxMap[2] and auxMap[3], and by
     * the picker for flag 22.
     */
    private MarqueeTextView circleTextView;

    private MarqueeTextView upTextView;
    private MarqueeTextView downTextView;
    private MarqueeTextView leftTextView;
    private MarqueeTextView rightTextView;
    private MarqueeTextView leftUpTextView;
    private MarqueeTextView leftDownTextView;
    private MarqueeTextView rightUpTextView;
    private MarqueeTextView rightDownTextView;
    /**
     * 后灯
     */
    private SwitchView backlightSwitch;

    private ScrollView scrollView;

    /**
     * Which section pads are shown. Each starts false, so the first tap on an on/off image takes
     * the show branch, which also redraws that section's labels.
     */
    private Boolean keyboardEnabled = false;
    private Boolean joystickEnabled = false;
    private Boolean mouseEnabled = false;

    /**
     * Working buffer for the 20-byte 0x9c commands; each builder allocates a fresh zeroed array
     * before filling bytes 0 to 2.
     */
    private byte[] commandBuffer;


    /**
     * {main, side} pairs, entry n at indices 2n and 2n + 1; 56 ints give 28 entries. loadProfile
     * replaces this and the three arrays below with the decoded frame's arrays, so once initViews
     * has run their lengths come from the profile content.
     */
    int[] keyMap = new int[56];
    /**
     * Eight direction entries in the order right, left, up, down, up-right, down-right, up-left,
     * down-left, matching flags 42 to 49.
     */
    int[] joystickMap = new int[16];
    /**
     * Fourteen mouse entries; refreshMouseLabels shows indices 0 to 23 and leaves 24 to 27
     * unshown.
     */
    int[] mouseMap = new int[28];
    /**
     * Only entries 0 and 1 (indices 0 to 3) are edited through the picker; pad_joystick_delete
     * clears the whole array.
     */
    int[] auxMap = new int[8];

    /**
     * profileBundle is the decoded record, mappingProfile its frame holding the four maps,
     * profileItem its first item, and profileSwitch that item's meta, whose start value drives the
     * backlight switch.
     */
    private SerialRecord profileBundle;
    private SerialSubblock profileSwitch;
    private SerialBlock mappingProfile;
    /**
     * Only one of these two is loaded, chosen by the "type" extra; saveProfile reads the same one
     * for the row values and its where clause.
     */
    private ExtendedPacket gameProfile;
    private DevicePacket deviceProfile;
    private SerialPair profileItem;

    /**
     * Set in loadProfile to the profile's stored content; the three default buttons decode it
     * again on every tap.
     */
    private byte[] defaultProfileBytes = new byte[256];

    /**
     * Set by the three joystick reset actions before they send joystickMap. While it is true,
     * sendIntArray skips the loading dialog, and the next successful 0x11 reply clears it and
     * sends auxMap. The joystick and aux maps therefore go out one after the other, never
     * together. If the reply reports failure the flag is cleared, so auxMap is not sent and the
     * chain ends.
     */
    private boolean pendingJoystickSync = false;

    private void updateKeyEntry(int codesIndex, int main, int side) {

        // Stores the picked pair for entry codesIndex and resends all 56 ints, not just the
        // changed pair. Example: flag 5 writes keyMap[10] and keyMap[11], then the full array goes
        // out as page 4, block 2, area 1, request 0x90.
        keyMap[codesIndex * 2] = main;
        keyMap[codesIndex * 2 + 1] = side;
        sendPacket(4, AppUiUtils.intsToBytes(keyMap), 2, 1, 0x90);

    }

    private void updateAuxEntry(int codesIndex, int main, int side) {
        // codesIndex is flag minus 21, so 0 for keyA and 1 for the circle key; flag 22 writes
        // auxMap[2] and auxMap[3]. The whole aux array is resent as page 1, block 2, area 7.
        auxMap[codesIndex * 2] = main;
        auxMap[codesIndex * 2 + 1] = side;
        sendIntArray(1, auxMap, 2, 7, 0x90);
    }

    private void updateMouseEntry(int codesIndex, int main, int side) {

        // Mouse flags start at 28, so the offset is removed first: flag 33 gives entry 5, indices
        // 10 and 11, the pair refreshMouseLabels shows on volumeAddButton. The whole array goes
        // out as page 2, block 2, area 2.
        mouseMap[(codesIndex - 28) * 2] = main;
        mouseMap[(codesIndex - 28) * 2 + 1] = side;
        sendPacket(2, AppUiUtils.intsToBytes(mouseMap), 2, 2, 0x90);

    }

    private void updateJoystickEntry(int codesIndex, int main, int side) {

        // Joystick flags start at 42: flag 46 gives entry 4, indices 8 and 9, the pair shown on
        // the up-right button. Sent through sendIntArray, so no loading dialog appears while
        // pendingJoystickSync is set.
        joystickMap[(codesIndex - 42) * 2] = main;
        joystickMap[(codesIndex - 42) * 2 + 1] = side;
        sendIntArray(1, joystickMap, 2, 3, 0x90);

    }

    private void sendBytes(int pageNum, byte[] sendData, int requestCode) {
        // Called only by the three 0x9c builders. It has no local-profile check and sets neither
        // block, area nor profile mode, so those fields keep the values left by the last send on
        // the shared bleCommand.
        RequestPacket request = bleCommand;
        request.setBytes(sendData);
        request.setPageNum(pageNum);
        request.setRequestCode(requestCode);
        request.setActivity("KeyboardGameSetingsActivity");
        // The activity name set above is what bleReceiver matches on 0x11 replies, and
        // LocalBroadcastManager delivers this intent only within the app process.
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Callers pass block 2, area 1 for keyMap and block 2, area 2 for mouseMap. The page number
     * passed with each array is 4 for keyMap (56 ints) and 2 for mouseMap (28 ints).
     */
    private void sendPacket(int pageNum, byte[] sendData, int blockCode, int areaCode, int requestCode) {

        // Nothing is sent and no loading dialog appears when the screen edits a local profile
        // while the active profile is not 24; the edit then stays in the maps until saveProfile
        // writes it to the database.
        if (ActiveProfile.currentProfile != 24 && "local".equals(getIntent().getStringExtra("type"))) {
            return;
        }
        // The dialog is dismissed by bleReceiver when a 0x11 reply tagged with this activity's
        // name arrives.
        AppUiUtils.showLoadingDialogWithCancelable(this, false, false);
        commandBuffer = new byte[20];

        // The caller has already converted its int array to bytes; sendIntArray does that
        // conversion itself.
        RequestPacket request = bleCommand;
        request.setBytes(sendData);

        request.setPageNum(pageNum);
        request.setAreaCode(areaCode);
        request.setBlockCode(blockCode);
        // Both map senders use profile mode 0; sendBytes leaves the mode as the last send set it.
        request.setProfileMode(0);
        request.setRequestCode(requestCode);
        request.setActivity("KeyboardGameSetingsActivity");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    private void sendIntArray(int pageNum, int[] sendData, int blockCode, int areaCode, int requestCode) {

        // Same local-profile check as sendPacket, so a map edit on such a profile is not sent here
        // either.
        if (ActiveProfile.currentProfile != 24 && "local".equals(getIntent().getStringExtra("type"))) {
            return;
        }
        // During a joystick reset the dialog is left out for the joystick send; bleReceiver clears
        // the flag on the reply, so the aux send that follows shows it.
        if (!pendingJoystickSync) {
            AppUiUtils.showLoadingDialogWithCancelable(this, false, false);
        }

        // Fields are set in a different order than in sendPacket, but all of them are set before
        // the broadcast, so the order does not matter.
        RequestPacket request = bleCommand;
        request.setBlockCode(blockCode);
        request.setAreaCode(areaCode);
        request.setBytes(AppUiUtils.intsToBytes(sendData));
        request.setPageNum(pageNum);
        request.setRequestCode(requestCode);
        request.setProfileMode(0);
        request.setActivity("KeyboardGameSetingsActivity");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * 显示键选择界面
     *
     * @param flag 标记哪个按键调用
     */
    private void showKeyPicker(String title, int[] codes, final int flag) {
        // flag selects which view and which map the picked pair updates: 0 to 20 and 23 to 27 go
        // to keyMap, 21 and 22 to auxMap, 28 to 39 to mouseMap, 42 to 49 to joystickMap. codes is
        // the button's current tag pair read in onClick.
        if (officialType) {
            ToastUtil.show(this, R.string.offical_type_tip);
        } else {
            // The dialog gets the title and current codes, and the callback below receives the
            // chosen key name with its two codes.
            KeySelectDialog dialog = new KeySelectDialog(
                    this,
                    title,
                    codes,
                    new KeyCallback() {
                        @Override
                        public void onKeySelected(String key, int alpha, int beta) {

                            // A fresh array for each pick, so the tag stored below is not shared
                            // with any map; the map update copies alpha and beta as plain ints.
                            int[] codes = new int[2];
                            codes[0] = alpha;
                            codes[1] = beta;
                            // Each case sets the label, stores the pair as the tag so the next tap
                            // opens with it, redraws the view, then writes the map and sends it.
                            switch (flag) {
                                case 0:
                                    smallCircleButton.setText(key);
                                    smallCircleButton.setTag(codes);
                                    smallCircleButton.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 1:
                                    button1Button.setText(key);
                                    button1Button.setTag(codes);
                                    button1Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 2:
                                    button2Button.setText(key);
                                    button2Button.setTag(codes);
                                    button2Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 3:
                                    button3Button.setText(key);
                                    button3Button.setTag(codes);
                                    button3Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 4:
                                    button4Button.setText(key);
                                    button4Button.setTag(codes);
                                    button4Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 5:
                                    button5Button.setText(key);
                                    button5Button.setTag(codes);
                                    button5Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 6:
                                    button6Button.setText(key);
                                    button6Button.setTag(codes);
                                    button6Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 7:
                                    button7Button.setText(key);
                                    button7Button.setTag(codes);
                                    button7Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 8:
                                    button8Button.setText(key);
                                    button8Button.setTag(codes);
                                    button8Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 9:
                                    button9Button.setText(key);
                                    button9Button.setTag(codes);
                                    button9Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 10:
                                    button10Button.setText(key);
                                    button10Button.setTag(codes);
                                    button10Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;

                                case 11:
                                    button11Button.setText(key);
                                    button11Button.setTag(codes);
                                    button11Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 12:
                                    button12Button.setText(key);
                                    button12Button.setTag(codes);
                                    button12Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 13:
                                    button13Button.setText(key);
                                    button13Button.setTag(codes);
                                    button13Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 14:
                                    button14Button.setText(key);
                                    button14Button.setTag(codes);
                                    button14Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 15:
                                    button15Button.setText(key);
                                    button15Button.setTag(codes);
                                    button15Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 16:
                                    button16Button.setText(key);
                                    button16Button.setTag(codes);
                                    button16Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;

                                case 17:
                                    button17Button.setText(key);
                                    button17Button.setTag(codes);
                                    button17Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 18:
                                    button18Button.setText(key);
                                    button18Button.setTag(codes);
                                    button18Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 19:
                                    button19Button.setText(key);
                                    button19Button.setTag(codes);
                                    button19Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 20:
                                    button20Button.setText(key);
                                    button20Button.setTag(codes);
                                    button20Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 21:
                                    keyAButton.setText(key);
                                    keyAButton.setTag(codes);
                                    keyAButton.postInvalidate();
                                    // flag - 21 turns 21 into aux entry 0, auxMap indices 0 and 1.
                                    updateAuxEntry(flag - 21, alpha, beta);
                                    break;
                                case 22:
                                    circleTextView.setText(key);
                                    circleKeyButton.setTag(codes);
                                    circleKeyButton.postInvalidate();
                                    // 22 - 21 gives aux entry 1, indices 2 and 3. The text goes to
                                    // circleTextView while the tag goes on the image button that
                                    // onClick reads.
                                    updateAuxEntry(flag - 21, alpha, beta);
                                    break;
                                case 23:
                                    touchPadButton.setText(key);
                                    touchPadButton.setTag(codes);
                                    touchPadButton.postInvalidate();
                                    // Entry 23 is keyMap indices 46 and 47; the key resets copy
                                    // and clear this pair with the others.
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 24:
                                    touchpad1Button.setText(key);
                                    touchpad1Button.setTag(codes);
                                    touchpad1Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 25:
                                    touchpad2Button.setText(key);
                                    touchpad2Button.setTag(codes);
                                    touchpad2Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 26:
                                    touchpad3Button.setText(key);
                                    touchpad3Button.setTag(codes);
                                    touchpad3Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 27:
                                    touchpad4Button.setText(key);
                                    touchpad4Button.setTag(codes);
                                    touchpad4Button.postInvalidate();
                                    updateKeyEntry(flag, alpha, beta);
                                    break;
                                case 28:
                                    mouseLeftButton.setText(key);
                                    mouseLeftButton.setTag(codes);
                                    mouseLeftButton.postInvalidate();
                                    // updateMouseEntry subtracts 28, so mouse left is mouseMap 0
                                    // and 1 and mouse right (flag 29) is 2 and 3.
                                    updateMouseEntry(flag, alpha, beta);
                                    break;

                                case 29:
                                    mouseRightButton.setText(key);
                                    mouseRightButton.setTag(codes);
                                    mouseRightButton.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;
                                case 30:
                                    scrollPressButton.setText(key);
                                    scrollPressButton.setTag(codes);
                                    scrollPressButton.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;
                                case 31:
                                    mouseForwardButton.setText(key);
                                    mouseForwardButton.setTag(codes);
                                    mouseForwardButton.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;
                                case 32:
                                    mouseAfterButton.setText(key);
                                    mouseAfterButton.setTag(codes);
                                    mouseAfterButton.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;
                                case 33:
                                    volumeAddButton.setText(key);
                                    volumeAddButton.setTag(codes);
                                    volumeAddButton.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;
                                case 34:
                                    volumeMinusButton.setText(key);
                                    volumeMinusButton.setTag(codes);
                                    volumeMinusButton.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;
                                case 35:
                                    scrollUpButton.setText(key);
                                    scrollUpButton.setTag(codes);
                                    scrollUpButton.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;

                                case 36:
                                    scrollDownButton.setText(key);
                                    scrollDownButton.setTag(codes);
                                    scrollDownButton.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;
                                case 37:
                                    mouseRight1Button.setText(key);
                                    mouseRight1Button.setTag(codes);
                                    mouseRight1Button.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;
                                case 38:
                                    mouseRight2Button.setText(key);
                                    mouseRight2Button.setTag(codes);
                                    mouseRight2Button.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;
                                case 39:
                                    mouseRight3Button.setText(key);
                                    mouseRight3Button.setTag(codes);
                                    mouseRight3Button.postInvalidate();
                                    updateMouseEntry(flag, alpha, beta);
                                    break;


                                // Flags 40 and 41 have no case and fall through to default, so a
                                // pick with them changes nothing. Direction cases start at 42
                                // because updateJoystickEntry subtracts 42 to get the entry.
                                case 42:
                                    rightTextView.setText(key);
                                    rightKeyButton.setTag(codes);
                                    rightKeyButton.postInvalidate();
                                    updateJoystickEntry(flag, alpha, beta);
                                    break;
                                case 43:
                                    leftTextView.setText(key);
                                    leftKeyButton.setTag(codes);
                                    leftKeyButton.postInvalidate();
                                    updateJoystickEntry(flag, alpha, beta);
                                    break;
                                case 44:
                                    upTextView.setText(key);
                                    upKeyButton.setTag(codes);
                                    upKeyButton.postInvalidate();
                                    updateJoystickEntry(flag, alpha, beta);
                                    break;
                                case 45:
                                    downTextView.setText(key);
                                    downKeyButton.setTag(codes);
                                    downKeyButton.postInvalidate();
                                    updateJoystickEntry(flag, alpha, beta);
                                    break;
                                case 46:
                                    rightUpTextView.setText(key);
                                    upRightKeyButton.setTag(codes);
                                    upRightKeyButton.postInvalidate();
                                    updateJoystickEntry(flag, alpha, beta);
                                    break;
                                case 47:
                                    rightDownTextView.setText(key);
                                    downRightKeyButton.setTag(codes);
                                    downRightKeyButton.postInvalidate();
                                    updateJoystickEntry(flag, alpha, beta);
                                    break;
                                case 48:
                                    leftUpTextView.setText(key);
                                    upLeftKeyButton.setTag(codes);
                                    upLeftKeyButton.postInvalidate();
                                    updateJoystickEntry(flag, alpha, beta);
                                    break;
                                case 49:
                                    leftDownTextView.setText(key);
                                    downLeftKeyButton.setTag(codes);
                                    downLeftKeyButton.postInvalidate();
                                    updateJoystickEntry(flag, alpha, beta);
                                    break;
                                // Unknown flags leave every view and map unchanged and send
                                // nothing.
                                default:
                                    break;
                            }
                        }
                    }
            );
            // Shown only when officialType is false; the callback runs once a key is chosen in the
            // dialog.
            dialog.show();
        }
    }

    /**
     * Request reused for every packet sent over BLE.
     */
    private RequestPacket bleCommand = new RequestPacket();

    /**
     * Registered with LocalBroadcastManager in setContentLayout and removed in onDestroy. It reads
     * a ResponsePacket from the Value extra and acts on two response codes only.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared again although the filter already limits it to this action.
            if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
                ResponsePacket data = intent.getParcelableExtra("Value");
                // 0x11 acknowledges a map or backlight send; 0x1d answers the 0x9c commands. Other
                // codes are ignored.
                switch (data.getResponseCode()) {

                    case 0x11:
                        // The name filter keeps this screen from acting on 0x11 replies tagged for
                        // another activity.
                        if (data.getActivity().equals("KeyboardGameSetingsActivity")) {
                            AppUiUtils.dismissLoadingDialog();
                            // State 1 is success; any other state counts as failure and shows
                            // parameter_fail.
                            if (data.getState() == 1) {
                                if (pendingJoystickSync) {
                                    pendingJoystickSync = false;
                                    // The flag is cleared before this send, so sendIntArray shows
                                    // the loading dialog for the aux map and its own 0x11 reply
                                    // takes the plain branch, ending the exchange after two sends.
                                    sendIntArray(1, auxMap, 2, 7, 0x90);
                                }
                            } else {
                                // A failed reply clears the flag, so an interrupted joystick reset
                                // never sends auxMap.
                                pendingJoystickSync = false;
                                ToastUtil.show(KeyboardGameSetingsActivity.this, R.string.parameter_fail);
                            }
                        }
                        break;
                    case 0x1d:
                        // No activity-name check here. Only a reply with state 1 is acted on.
                        if (data.getState() == 1) {
                            // Byte 2 is compared with the sub-codes the 0x9c builders write at
                            // index 2: 0xcc after a device save, 0xdd after the recover choice in
                            // the exit dialog, 0xde after a local save with active profile 24. All
                            // three close the screen; any other value leaves it open.
                            switch (data.getBytes()[2]) {
                                case (byte) 0xcc:
                                    ActivityStackManager.getInstance().removeActivity(KeyboardGameSetingsActivity.this);
                                    break;
                                case (byte) 0xdd:
                                    ActivityStackManager.getInstance().removeActivity(KeyboardGameSetingsActivity.this);
                                    break;
                                case (byte) 0xde:
                                    ActivityStackManager.getInstance().removeActivity(KeyboardGameSetingsActivity.this);
                                    break;
                            }

                        }
                        break;
                }
            }
        }

    };


    /**
     * Registered with the activity's registerReceiver rather than the local manager. On each
     * mouse_info broadcast it rereads mouse_type from preferences, sets which optional mouse
     * buttons show, and refills their labels and tags from mouseMap.
     */
    private BroadcastReceiver mouseInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")) {
                // Type 1 and unknown types hide all five optional buttons; type 2 shows the volume
                // pair (mouseMap 10 to 13); type 3 shows volumeAdd and the three extra right
                // buttons (10, 11 and 18 to 23).
                switch (PreferenceUtils.getInt(KeyboardGameSetingsActivity.this, "mouse_type")) {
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
                        // The tags are rebuilt too, so a tap right after a type change opens the
                        // picker with the current pair.
                        int[] keys0 = new int[]{mouseMap[10], mouseMap[11]};
                        volumeAddButton.setText(AppUiUtils.getKeyName(keys0));
                        volumeAddButton.setTag(keys0);
                        int[] keys1 = new int[]{mouseMap[12], mouseMap[13]};
                        volumeMinusButton.setText(AppUiUtils.getKeyName(keys1));
                        volumeMinusButton.setTag(keys1);
                        break;
                    case 3:
                        volumeAddButton.setVisibility(View.VISIBLE);
                        volumeMinusButton.setVisibility(View.INVISIBLE);
                        mouseRight1Button.setVisibility(View.VISIBLE);
                        mouseRight2Button.setVisibility(View.VISIBLE);
                        mouseRight3Button.setVisibility(View.VISIBLE);
                        int[] ctrlKeys = new int[]{mouseMap[10], mouseMap[11]};
                        volumeAddButton.setText(AppUiUtils.getKeyName(ctrlKeys));
                        volumeAddButton.setTag(ctrlKeys);
                        // Extra right buttons use indices 18 to 23, matching flags 37 to 39 after
                        // subtracting 28 and doubling.
                        int[] right0Keys = new int[]{mouseMap[18], mouseMap[19]};
                        mouseRight1Button.setText(AppUiUtils.getKeyName(right0Keys));
                        mouseRight1Button.setTag(right0Keys);
                        int[] right01Keys = new int[]{mouseMap[20], mouseMap[21]};
                        mouseRight2Button.setText(AppUiUtils.getKeyName(right01Keys));
                        mouseRight2Button.setTag(right01Keys);
                        int[] right02Keys = new int[]{mouseMap[22], mouseMap[23]};
                        mouseRight3Button.setText(AppUiUtils.getKeyName(right02Keys));
                        mouseRight3Button.setTag(right02Keys);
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
        }
    };

    private void loadProfile() {
        // "device" looks the profile up by id; any other value, including a missing extra, looks
        // it up by name and deviceMode. A missing id or deviceMode arrives as -1.
        if ("device".equals(getIntent().getStringExtra("type"))) {
            deviceProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileById(getIntent().getIntExtra("id", -1));
            deviceProfile.getProfileName();
            defaultProfileBytes = deviceProfile.getProfileContent();
        } else {
            // The same deviceMode extra later chooses the table in saveProfile and the default
            // file in readDefaultProfile.
            gameProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getIntent().getStringExtra("name"), getIntent().getIntExtra("deviceMode", -1));
            gameProfile.getProfileName();
            defaultProfileBytes = gameProfile.getProfileContent();
        }
        // Bytes are widened to unsigned ints before decoding, so a stored byte 0xFF reaches the
        // codec as 255 rather than -1.
        profileBundle = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes));
        profileItem = profileBundle.getItems().get(0);
        mappingProfile = profileBundle.getFrame();
        profileSwitch = profileItem.getMeta();
        // Map letters pair as beta mouse, alpha keys, gamma joystick, epsilon aux; saveProfile
        // writes them back with the matching setters.
        mouseMap = mappingProfile.getBeta();
        keyMap = mappingProfile.getAlpha();
        joystickMap = mappingProfile.getGamma();
        auxMap = mappingProfile.getEpsilon();
    }

    private void refreshUi() {
        // Start value 1 opens the switch; any other value closes it.
        backlightSwitch.setOpened(profileSwitch.getStart() == 1);
        // All three panels are redrawn whether or not their pads are visible.
        refreshButtonLabels(keyMap);
        refreshMouseLabels(mouseMap);
        refreshKeyboardLabels(joystickMap, auxMap);
    }

    /**
     * Copies the key, joystick, mouse and aux maps back into the frame, encodes the whole bundle once,
     * and writes the bytes to the table matching the "type" extra. defaultProfileBytes is not
     * updated here, so the "default" actions still return to the content as it was when the screen
     * opened.
     */
    private void saveProfile() {
        // Setters run before encoding so the encoded bundle holds the current maps, including
        // arrays that the reset actions replaced.
        mappingProfile.setAlpha(keyMap);
        mappingProfile.setGamma(joystickMap);
        mappingProfile.setBeta(mouseMap);
        mappingProfile.setEpsilon(auxMap);
        profileBundle.setFrame(mappingProfile);
        // Encoding gives ints, which intsToBytes turns into the stored byte content.
        byte[] bytes = AppUiUtils.intsToBytes(SerialCodec.encode(profileBundle));
        // The "type" extra picks the same branch that loadProfile used, so deviceProfile or
        // gameProfile is the loaded one.
        if ("device".equals(getIntent().getStringExtra("type"))) {
            ContentValues values = new ContentValues();
            values.put("Id", deviceProfile.getId());
            values.put("ProfileName", deviceProfile.getProfileName());
            values.put("ProfileContent", bytes);
            // selectedCode is written here and also used in the where clause below, so the row is
            // matched and stored under the same device code.
            values.put("DeviceType", CodeMapper.selectedCode);
            values.put("ModeType", deviceProfile.getModeType());
            // 标识位
            values.put("Flag", deviceProfile.getFlag());
            // Rows match on Id and device type. The 0x9c delete command goes out afterwards, and
            // the screen closes only when its 0x1d reply with 0xcc and state 1 arrives.
            ActivityStackManager.getInstance().getDeviceManager().update("tDeviceProfile", values, "Id=? and deviceType=?", new String[]{String.valueOf(deviceProfile.getId()), String.valueOf(CodeMapper.selectedCode)});
            sendDeleteCommand();
        } else {
            // Local profiles are matched by name and device type instead of by id.
            ContentValues values = new ContentValues();
            values.put("Id", gameProfile.getId());
            values.put("ProfileName", gameProfile.getProfileName());
            values.put("ProfilePos", gameProfile.getProfilePos());
            values.put("Game", gameProfile.getGame());
            values.put("ProfileContent", bytes);
            // State is always written as 1 on save.
            values.put("State", 1);
            values.put("DeviceType", CodeMapper.selectedCode);
            values.put("Type", gameProfile.getType());
            // The table comes from the deviceMode extra, so a missing extra passes -1 to
            // getLocalProfileTableForType.
            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(getIntent().getIntExtra("deviceMode", -1)), values, "ProfileName=? and deviceType=?", new String[]{gameProfile.getProfileName(), String.valueOf(CodeMapper.selectedCode)});
            ProfileDao.removeLocalProfile(this, getIntent().getIntExtra("deviceMode", -1), gameProfile.getId());
            // With active profile 24 the screen waits for the 0x1d reply to the 0xde command;
            // otherwise it closes at once without any send.
            if (ActiveProfile.currentProfile == 24) {
                sendDefaultCommand();
            } else {
                ActivityStackManager.getInstance().removeActivity(KeyboardGameSetingsActivity.this);
            }
        }
        // Shown right after the database update in both branches, before any BLE reply.
        ToastUtil.show(this, R.string.name_alter_success);
    }

    private byte[] readDefaultProfile() {
        // Bundled default for the selected device code and mode, used by the recovery buttons; it
        // differs from defaultProfileBytes, which is the content loaded at open.
        byte[] bytes = new byte[256];
        int deviceMode = getIntent().getIntExtra("deviceMode", -1);
        // Read from the class path under assets/profile/tac. A deviceMode of -1 falls back to
        // ActiveProfile.currentProfile for the file suffix.
        InputStream input = getClass().getClassLoader().getResourceAsStream("assets/profile/tac/DEFAULT" + CodeMapper.selectedCode + "/DEFAULT" + ProfileDao.getDeviceSuffix(deviceMode == -1 ? ActiveProfile.currentProfile : deviceMode) + ".txt");
        try {
            // A single read call may fill fewer than 256 bytes; the unread tail stays zero. After
            // an IOException the buffer is still returned as far as it was filled.
            input.read(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing runs in finally, so the stream is released on both the success and the
            // exception paths.
            StreamUtil.closeQuietly(input);
        }
        return bytes;
    }

    private void showExitDialog() {
        // Reached from the toolbar navigation icon and from the back key. With officialType set
        // nothing can have changed, so the screen closes with no prompt.
        if (officialType) {
            ActivityStackManager.getInstance().removeActivity(this);
        } else {
            ChoiceDialog dialog = new ChoiceDialog(this,
                    new ClickCallback() {
                        @Override
                        public void onClick(View view) {
                            // The first callback saves; saveProfile itself decides whether the
                            // screen closes at once or on a reply.
                            saveProfile();
                        }
                    },
                    new ClickCallback() {
                        @Override
                        public void onClick(View view) {
                            // The second callback leaves without saving. With active profile 24 it
                            // sends the 0xdd recover command and keeps the screen open until the
                            // 0x1d reply; otherwise it closes at once.
                            if (ActiveProfile.currentProfile == 24) {
                                KeyboardGameSetingsActivity.this.sendRecoverCommand();
                                return;
                            }
                            ActivityStackManager.getInstance().removeActivity(KeyboardGameSetingsActivity.this);
                        }
                    }
            );
            dialog.show();
        }
    }

    private void sendDeleteCommand() {
        // Byte layout shared by all three 0x9c commands: [0] 0x9c, [1] the id extra cast to a
        // byte, [2] the sub-code, bytes 3 to 19 zero. Example: id 7 gives 9c 07 cc followed by
        // seventeen zero bytes.
        commandBuffer = new byte[20];
        commandBuffer[0] = (byte) 0x9c;
        // The cast keeps only the low eight bits, so a missing id (-1) becomes 0xFF and an id of
        // 256 becomes 0.
        commandBuffer[1] = (byte) getIntent().getIntExtra("id", -1);
        commandBuffer[2] = (byte) 0xcc;
        sendBytes(1, commandBuffer, 0x9c);
    }

    private void sendRecoverCommand() {
        commandBuffer = new byte[20];
        commandBuffer[0] = (byte) 0x9c;
        commandBuffer[1] = (byte) getIntent().getIntExtra("id", -1);
        // Same layout with sub-code 0xdd; bleReceiver closes the screen when a successful 0x1d
        // reply carries it back at byte 2.
        commandBuffer[2] = (byte) 0xdd;
        sendBytes(1, commandBuffer, 0x9c);
    }

    private void sendDefaultCommand() {
        commandBuffer = new byte[20];
        commandBuffer[0] = (byte) 0x9c;
        commandBuffer[1] = (byte) getIntent().getIntExtra("id", -1);
        // Same layout with sub-code 0xde, sent after a local save when the active profile is 24.
        commandBuffer[2] = (byte) 0xde;
        sendBytes(1, commandBuffer, 0x9c);
    }

    @Override
    public void setToolbarConfig(int resTitle, boolean showLeftIcon, boolean showRightIcon) {
        // The arguments are ignored; the title is always game_setting_title with both icons shown.
        super.setToolbarConfig(R.string.game_setting_title, true, true);
    }

    @Override
    public void onOpened(SwitchView view) {
        // The switch is animated open first and, when officialType is set, animated back closed
        // after the tip.
        backlightSwitch.animateTo(true);
        if (officialType) {
            ToastUtil.show(this, R.string.offical_type_tip);
            backlightSwitch.animateTo(false);
        } else {
            // The one-value array {1} goes out as page 1, block 4, area 1. profileSwitch start is
            // set to 1, the value refreshUi reads to draw the switch.
            sendIntArray(1, new int[]{0x01}, 0x04, 0x01, 0x90);
            profileSwitch.setStart(1);
        }
    }

    @Override
    public void onClosed(SwitchView view) {
        // Mirror of onOpened: with officialType the switch is animated back open.
        backlightSwitch.animateTo(false);
        if (officialType) {
            ToastUtil.show(this, R.string.offical_type_tip);
            backlightSwitch.animateTo(true);
        } else {
            // Sends {0} on the same page, block and area, and sets profileSwitch start to 0.
            sendIntArray(1, new int[]{0x00}, 0x04, 0x01, 0x90);
            profileSwitch.setStart(0);
        }
    }

    @Override
    protected void setContentLayout() {
        // Both receivers are registered here, before initViews sends anything, and onDestroy
        // removes them in the same pairing.
        setContentView(R.layout.activity_hori_keyboard);

        // The BLE receiver uses LocalBroadcastManager, matching the local broadcasts the senders
        // use.
        LocalBroadcastManager.getInstance(this).registerReceiver(bleReceiver, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
        // The mouse receiver uses the activity's own registration, so a mouse_info broadcast has
        // to reach it through the system.
        registerReceiver(mouseInfoReceiver, new IntentFilter("com.ralmenix.device_manager.new.mouse_info"));
    }

    @Override
    protected void initViews() {

        // Must run before refreshUi at the end of this method, which reads the maps and
        // profileSwitch that it sets.
        loadProfile();

        keyboardContainer = (LinearLayout) findViewById(R.id.keyboardLL);

        // The navigation icon goes through the exit dialog instead of closing directly.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        keyboardPanel = (RelativeLayout) findViewById(R.id.keyboard_assign_keyboardRL);
        joystickPanel = (RelativeLayout) findViewById(R.id.keyboard_assign_joystickRL);
        mousePanel = (RelativeLayout) findViewById(R.id.keyboard_assign_mouseRL);
        /** onoff */
        keyboardToggle = (ImageView) findViewById(R.id.keyboard_keyboard_onoff);
        joystickToggle = (ImageView) findViewById(R.id.keyboard_assign_joystick_onoff);
        mouseToggle = (ImageView) findViewById(R.id.keyboard_assign_mouse_onoff);

        // All three on/off images share onClick, which branches on the view id.
        keyboardToggle.setOnClickListener(this);
        joystickToggle.setOnClickListener(this);
        mouseToggle.setOnClickListener(this);

        //键盘功能模拟
        joystickPad = (LinearLayout) findViewById(R.id.assign_pad_joystickLL);
        keyboardPad = (LinearLayout) findViewById(R.id.assign_pad_keyboardLL);
        mousePad = (LinearLayout) findViewById(R.id.assign_pad_mouseLL);
        // 恢复默认恢复出厂设置

        keyboardRecoveryButton = (Button) findViewById(R.id.pad_recovery);
        keyboardDefaultButton = (Button) findViewById(R.id.pad_default);
        keyboardDeleteButton = (Button) findViewById(R.id.pad_delete);

        mouseRecoveryButton = (Button) findViewById(R.id.pad_mouse_recovery);
        mouseDefaultButton = (Button) findViewById(R.id.pad_mouse_default);
        mouseDeleteButton = (Button) findViewById(R.id.pad_mouse_delete);

        joystickDefaultButton = (Button) findViewById(R.id.pad_joystick_default);
        joystickRecoveryButton = (Button) findViewById(R.id.pad_joystick_recovery);
        joystickDeleteButton = (Button) findViewById(R.id.pad_joystick_delete);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with attachToRoot false, then added with explicit MATCH_PARENT parameters on
        // the next lines.
        View keyboardView = inflater.inflate(R.layout.hori_92_keyboard, keyboardContainer, false);
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The view is added before the lookups below, so findViewById can reach ids inside the
        // inflated layout.
        keyboardContainer.addView(keyboardView, linearLayout);


        // findViewById searches the whole window tree, including the layout just added.
        smallCircleButton = (MarqueeButton) findViewById(R.id.button_small_circle);

        button1Button = (MarqueeButton) findViewById(R.id.button_1);
        button2Button = (MarqueeButton) findViewById(R.id.button_2);
        button3Button = (MarqueeButton) findViewById(R.id.button_3);
        button4Button = (MarqueeButton) findViewById(R.id.button_4);
        button5Button = (MarqueeButton) findViewById(R.id.button_5);
        button6Button = (MarqueeButton) findViewById(R.id.button_6);
        button7Button = (MarqueeButton) findViewById(R.id.button_7);
        button8Button = (MarqueeButton) findViewById(R.id.button_8);
        button9Button = (MarqueeButton) findViewById(R.id.button_9);
        button10Button = (MarqueeButton) findViewById(R.id.button_10);
        button11Button = (MarqueeButton) findViewById(R.id.button_11);
        button12Button = (MarqueeButton) findViewById(R.id.button_12);
        button13Button = (MarqueeButton) findViewById(R.id.button_13);
        button14Button = (MarqueeButton) findViewById(R.id.button_14);
        button15Button = (MarqueeButton) findViewById(R.id.button_15);
        button16Button = (MarqueeButton) findViewById(R.id.button_16);
        button17Button = (MarqueeButton) findViewById(R.id.button_17);
        button18Button = (MarqueeButton) findViewById(R.id.button_18);

        button19Button = (MarqueeButton) findViewById(R.id.button_19);
        button20Button = (MarqueeButton) findViewById(R.id.button_20);

        touchPadButton = (MarqueeButton) findViewById(R.id.button_touch_pad);

        touchpad1Button = (MarqueeButton) findViewById(R.id.button_touchpad_1);
        touchpad2Button = (MarqueeButton) findViewById(R.id.button_touchpad_2);
        touchpad3Button = (MarqueeButton) findViewById(R.id.button_touchpad_3);
        touchpad4Button = (MarqueeButton) findViewById(R.id.button_touchpad_4);


        // Each mapped button shares onClick, which maps its id to a picker flag.
        smallCircleButton.setOnClickListener(this);

        button1Button.setOnClickListener(this);
        button2Button.setOnClickListener(this);
        button3Button.setOnClickListener(this);
        button4Button.setOnClickListener(this);
        button5Button.setOnClickListener(this);
        button6Button.setOnClickListener(this);
        button7Button.setOnClickListener(this);
        button8Button.setOnClickListener(this);
        button9Button.setOnClickListener(this);
        button10Button.setOnClickListener(this);
        button11Button.setOnClickListener(this);
        button12Button.setOnClickListener(this);
        button13Button.setOnClickListener(this);
        button14Button.setOnClickListener(this);
        button15Button.setOnClickListener(this);
        button16Button.setOnClickListener(this);
        button17Button.setOnClickListener(this);
        button18Button.setOnClickListener(this);
        button19Button.setOnClickListener(this);
        button20Button.setOnClickListener(this);

        touchpad1Button.setOnClickListener(this);
        touchpad2Button.setOnClickListener(this);
        touchpad3Button.setOnClickListener(this);
        touchpad4Button.setOnClickListener(this);

        // Joystick-panel views: keyA and circle map to auxMap, the eight direction buttons to
        // joystickMap.
        keyAButton = (MarqueeButton) findViewById(R.id.button_kb_a);

        circleKeyButton = (CustomImageButton) findViewById(R.id.button_kb_circle);
        upKeyButton = (CustomImageButton) findViewById(R.id.button_kb_up);
        downKeyButton = (CustomImageButton) findViewById(R.id.button_kb_down);
        leftKeyButton = (CustomImageButton) findViewById(R.id.button_kb_left);
        rightKeyButton = (CustomImageButton) findViewById(R.id.button_kb_right);
        upLeftKeyButton = (CustomImageButton) findViewById(R.id.button_kb_upleft);
        downLeftKeyButton = (CustomImageButton) findViewById(R.id.button_kb_downleft);
        upRightKeyButton = (CustomImageButton) findViewById(R.id.button_kb_upright);
        downRightKeyButton = (CustomImageButton) findViewById(R.id.button_kb_downright);

        circleTextView = (MarqueeTextView) findViewById(R.id.textView_circle);

        upTextView = (MarqueeTextView) findViewById(R.id.textView_up);
        downTextView = (MarqueeTextView) findViewById(R.id.textView_down);
        leftTextView = (MarqueeTextView) findViewById(R.id.textView_left);
        rightTextView = (MarqueeTextView) findViewById(R.id.textView_right);
        leftUpTextView = (MarqueeTextView) findViewById(R.id.textView_leftup);
        leftDownTextView = (MarqueeTextView) findViewById(R.id.textView_leftdown);
        rightUpTextView = (MarqueeTextView) findViewById(R.id.textView_rightup);
        rightDownTextView = (MarqueeTextView) findViewById(R.id.textView_rightdown);

        // Tags for these are set by refreshKeyboardLabels before any tap can reach onClick.
        keyAButton.setOnClickListener(this);
        circleKeyButton.setOnClickListener(this);
        upKeyButton.setOnClickListener(this);
        downKeyButton.setOnClickListener(this);
        leftKeyButton.setOnClickListener(this);
        rightKeyButton.setOnClickListener(this);
        upLeftKeyButton.setOnClickListener(this);
        downLeftKeyButton.setOnClickListener(this);
        upRightKeyButton.setOnClickListener(this);
        downRightKeyButton.setOnClickListener(this);

        // Mouse-panel buttons; the five optional ones are shown or hidden by mouse_type.
        scrollUpButton = (MarqueeButton) findViewById(R.id.scroll_up);
        scrollDownButton = (MarqueeButton) findViewById(R.id.scroll_down);
        scrollPressButton = (MarqueeButton) findViewById(R.id.scroll_press);
        mouseLeftButton = (MarqueeButton) findViewById(R.id.mouse_left);
        mouseRightButton = (MarqueeButton) findViewById(R.id.mouse_right);
        mouseForwardButton = (MarqueeButton) findViewById(R.id.mouse_forward);
        mouseAfterButton = (MarqueeButton) findViewById(R.id.mouse_after);
        volumeAddButton = (MarqueeButton) findViewById(R.id.volume_add);
        volumeMinusButton = (MarqueeButton) findViewById(R.id.volume_minus);
        mouseRight1Button = (MarqueeButton) findViewById(R.id.mouse_right_1);
        mouseRight2Button = (MarqueeButton) findViewById(R.id.mouse_right_2);
        mouseRight3Button = (MarqueeButton) findViewById(R.id.mouse_right_3);

        scrollUpButton.setOnClickListener(this);
        scrollDownButton.setOnClickListener(this);
        scrollPressButton.setOnClickListener(this);

        mouseLeftButton.setOnClickListener(this);
        mouseRightButton.setOnClickListener(this);
        mouseForwardButton.setOnClickListener(this);

        mouseAfterButton.setOnClickListener(this);
        volumeAddButton.setOnClickListener(this);
        volumeMinusButton.setOnClickListener(this);

        mouseRight1Button.setOnClickListener(this);
        mouseRight2Button.setOnClickListener(this);
        mouseRight3Button.setOnClickListener(this);

        keyboardRecoveryButton.setOnClickListener(this);
        keyboardDefaultButton.setOnClickListener(this);
        keyboardDeleteButton.setOnClickListener(this);

        mouseRecoveryButton.setOnClickListener(this);
        mouseDefaultButton.setOnClickListener(this);
        mouseDeleteButton.setOnClickListener(this);

        joystickDefaultButton.setOnClickListener(this);
        joystickRecoveryButton.setOnClickListener(this);
        joystickDeleteButton.setOnClickListener(this);

        /**
         * save
         */
        saveImage=(ImageView)findViewById(R.id.save);
        // Same handler as the other buttons; onClick branches on R.id.save.
        saveImage.setOnClickListener(this);

        backlightSwitch = (SwitchView) findViewById(R.id.backlight_hold);
        // Open and close gestures arrive in onOpened and onClosed.
        backlightSwitch.setOnStateChangedListener(this);


        // Runs last, after every view field is assigned; the refresh methods dereference those
        // fields.
        refreshUi();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog and the screen closes only through
        // removeActivity.
        showExitDialog();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed filters out changes made by code; the switch below handles no id, so every
        // change ends in default.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Picker cases pass the button's current tag and a fixed flag; reset cases work on whole
        // maps and send them at once.
        switch (view.getId()) {
            // Showing the keyboard pad redraws its labels from keyMap; hiding it changes no data.
            case R.id.keyboard_keyboard_onoff:
                // 功能键盘开关切换
                if (keyboardEnabled) {
                    keyboardEnabled = false;
                    keyboardToggle.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    keyboardPad.setVisibility(View.GONE);
                } else {
                    keyboardEnabled = true;
                    keyboardToggle.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    keyboardPad.setVisibility(View.VISIBLE);
                    refreshButtonLabels(keyMap);
                }
                break;
            case R.id.pad_recovery:
                if (officialType) {
                    ToastUtil.show(this, R.string.offical_type_tip);
                } else {
                    // The recovery buttons use the bundled asset from readDefaultProfile, unlike
                    // the default buttons, which use the content loaded at open.
                    int[] defaultAlpha = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getAlpha();
                    // Only indices 0 to 41 and 46 to 55 are copied; 42 to 45 (entries 21 and 22)
                    // keep their values. Those two entries are the ones whose picks go to auxMap
                    // instead.
                    for (int i = 0; i < 42; i++) {
                        keyMap[i] = defaultAlpha[i];
                    }
                    for (int i = 46; i < 56; i++) {
                        keyMap[i] = defaultAlpha[i];
                    }
                    refreshButtonLabels(keyMap);
                    // The whole keyMap is sent, as in updateKeyEntry.
                    sendPacket(4, AppUiUtils.intsToBytes(keyMap), 2, 1, 0x90);
                    // The toast appears at once, before any reply, and also when sendPacket skips
                    // the send.
                    ToastUtil.show(this, R.string.reset_success_new);
                }
                break;
            case R.id.pad_default:
                if (officialType) {
                    ToastUtil.show(this, R.string.offical_type_tip);
                } else {
                    // The frame's alpha is replaced by a fresh decode, but keyMap keeps its own
                    // array, filled by the loops below; saveProfile later copies keyMap back into
                    // the frame, so keyMap's values are the ones saved.
                    mappingProfile.setAlpha(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getAlpha());
                    for (int i = 0; i < 42; i++) {
                        // Each iteration decodes the whole profile again to read one value; the
                        // index ranges match pad_recovery.
                        keyMap[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getAlpha()[i];
                    }

                    for (int i = 46; i < 56; i++) {
                        keyMap[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getAlpha()[i];
                    }

                    refreshButtonLabels(keyMap);
                    sendPacket(4, AppUiUtils.intsToBytes(keyMap), 2, 1, 0x90);
                    ToastUtil.show(this, R.string.default_success_new);
                }
                break;
            case R.id.pad_delete:
                if (officialType) {
                    ToastUtil.show(this, R.string.offical_type_tip);
                } else {
                    // Clears the same ranges as the other key resets, so entries 21 and 22 survive
                    // a delete.
                    for (int i = 0; i < 42; i++) {
                        keyMap[i] = 0x00;
                    }
                    for (int i = 46; i < 56; i++) {
                        keyMap[i] = 0x00;
                    }
                    refreshButtonLabels(keyMap);
                    sendPacket(4, AppUiUtils.intsToBytes(keyMap), 2, 1, 0x90);
                    ToastUtil.show(this, R.string.empty_success_new);
                }
                break;
            /** Joystick */
            case R.id.keyboard_assign_joystick_onoff:
                // Showing the joystick pad redraws both the joystick and aux labels.
                if (joystickEnabled) {
                    joystickEnabled = false;
                    joystickToggle.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    joystickPad.setVisibility(View.GONE);
                } else {
                    joystickEnabled = true;
                    joystickToggle.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    joystickPad.setVisibility(View.VISIBLE);
                    refreshKeyboardLabels(joystickMap, auxMap);
                }
                break;
            case R.id.pad_joystick_recovery:
                if (officialType) {
                    ToastUtil.show(this, R.string.offical_type_tip);
                } else {
                    // Both arrays are replaced outright from the asset, each with its own decode,
                    // instead of being copied into.
                    auxMap = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getEpsilon();
                    joystickMap = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getGamma();
                    refreshKeyboardLabels(joystickMap, auxMap);
                    // Set before the send so the joystick map goes first and bleReceiver sends
                    // auxMap after the success reply.
                    pendingJoystickSync = true;
                    sendIntArray(1, joystickMap, 2, 3, 0x90);
                    ToastUtil.show(this, R.string.default_success_new);
                }
                break;
            case R.id.pad_joystick_default:
                if (officialType) {
                    ToastUtil.show(this, R.string.offical_type_tip);
                } else {
                    // Same exchange as pad_joystick_recovery, but decoding the content loaded at
                    // open.
                    auxMap = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getEpsilon();
                    joystickMap = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getGamma();
                    refreshKeyboardLabels(joystickMap, auxMap);
                    pendingJoystickSync = true;
                    sendIntArray(1, joystickMap, 2, 3, 0x90);
                    ToastUtil.show(this, R.string.default_success_new);
                }
                break;
            case R.id.pad_joystick_delete:
                if (officialType) {
                    ToastUtil.show(this, R.string.offical_type_tip);
                } else {
                    // Zeroes every aux entry, including indices 4 to 7, which the picker does not
                    // edit, and every joystick entry.
                    for (int i = 0; i < auxMap.length; i++) {
                        auxMap[i] = 0x00;
                    }
                    for (int i = 0; i < joystickMap.length; i++) {
                        joystickMap[i] = 0x00;
                    }
                    refreshKeyboardLabels(joystickMap, auxMap);
                    pendingJoystickSync = true;
                    sendIntArray(1, joystickMap, 2, 3, 0x90);
                    ToastUtil.show(this, R.string.default_success_new);
                }
                break;
            /**
             * 按键A
             */
            case R.id.button_kb_a:
                // The cast expects an int[] tag, which refreshKeyboardLabels sets during
                // initViews.
                showKeyPicker("a", (int[]) keyAButton.getTag(), 21);
                break;
            /**
             * 右中键方向和组合按键
             */
            case R.id.button_kb_right:
                // Direction flags follow the joystickMap order: right 42, left 43, up 44, down 45,
                // up-right 46, down-right 47, up-left 48, down-left 49.
                showKeyPicker("right", (int[]) rightKeyButton.getTag(), 42);
                break;
            case R.id.button_kb_up:
                // The title string goes to KeySelectDialog as given; the flag, not the title,
                // decides which view and map change.
                showKeyPicker("left", (int[]) upKeyButton.getTag(), 44);
                break;


            case R.id.button_kb_left:
                showKeyPicker("down", (int[]) leftKeyButton.getTag(), 43);
                break;

            case R.id.button_kb_down:
                showKeyPicker("right", (int[]) downKeyButton.getTag(), 45);
                break;

            case R.id.button_kb_downleft:
                showKeyPicker("down_right", (int[]) downLeftKeyButton.getTag(), 49);
                break;

            case R.id.button_kb_upleft:
                showKeyPicker("down_left", (int[]) upLeftKeyButton.getTag(), 48);
                break;
            case R.id.button_kb_upright:
                showKeyPicker("up_left", (int[]) upRightKeyButton.getTag(), 46);
                break;

            case R.id.button_kb_downright:
                showKeyPicker("up_right", (int[]) downRightKeyButton.getTag(), 47);
                break;
            // Flag 22 sends the pick to auxMap indices 2 and 3.
            case R.id.button_kb_circle:
                // circle picker
                showKeyPicker("center", (int[]) circleKeyButton.getTag(), 22);
                break;
            /** Mouse */
            case R.id.keyboard_assign_mouse_onoff:
                // Showing the mouse pad redraws the mouse labels and reapplies mouse_type
                // visibility.
                if (mouseEnabled) {
                    mouseEnabled = false;
                    mouseToggle.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    mousePad.setVisibility(View.GONE);
                } else {
                    mouseEnabled = true;
                    mouseToggle.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    mousePad.setVisibility(View.VISIBLE);
                    refreshMouseLabels(mouseMap);
                }
                break;

            case R.id.pad_mouse_recovery:
                if (officialType) {
                    ToastUtil.show(this, R.string.offical_type_tip);
                } else {
                    // Copies the first 28 values of the asset's beta into mouseMap, so the
                    // existing array keeps its identity.
                    int[] defaultBeta = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getBeta();
                    for (int i = 0; i < 28; i++) {
                        mouseMap[i] = defaultBeta[i];
                    }
                    refreshMouseLabels(mouseMap);
                    sendPacket(2, AppUiUtils.intsToBytes(mouseMap), 2, 2, 0x90);
                    ToastUtil.show(this, R.string.reset_success_new);
                }
                break;

            case R.id.pad_mouse_default:
                if (officialType) {
                    ToastUtil.show(this, R.string.offical_type_tip);
                } else {
                    // mouseMap is reassigned from the frame after setBeta rather than filled in
                    // place, unlike pad_mouse_recovery.
                    mappingProfile.setBeta(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getBeta());
                    mouseMap = mappingProfile.getBeta();
                    refreshMouseLabels(mouseMap);
                    sendPacket(2, AppUiUtils.intsToBytes(mouseMap), 2, 2, 0x90);
                    ToastUtil.show(this, R.string.default_success_new);
                }
                break;
            case R.id.pad_mouse_delete:
                if (officialType) {
                    ToastUtil.show(this, R.string.offical_type_tip);
                } else {
                    // Zeroes the frame's beta array in place rather than mouseMap, then sends that
                    // same array.
                    for (int i = 0; i < mappingProfile.getBeta().length; i++) {
                        mappingProfile.getBeta()[i] = 0;
                    }
                    // refreshUi redraws every panel and the backlight switch from the fields, not
                    // only the mouse labels.
                    refreshUi();
                    sendPacket(2, AppUiUtils.intsToBytes(mappingProfile.getBeta()), 2, 2, 0x90);
                    ToastUtil.show(this, R.string.empty_success_new);
                }
                break;
            // Flag 0 is keyMap indices 0 and 1.
            case R.id.button_small_circle:
                // small circle picker
                showKeyPicker("share", (int[]) smallCircleButton.getTag(), 0);
                break;
            case R.id.button_touch_pad:
                // touch pad picker
                showKeyPicker("touch pad", (int[]) touchPadButton.getTag(), 23);
                break;
            case R.id.button_touchpad_2:
                // touch pad 2 picker
                showKeyPicker("button_touchpad_2", (int[]) touchpad2Button.getTag(), 25);
                break;
            case R.id.button_touchpad_1:
                // touch pad 1 picker
                showKeyPicker("button_touchpad_1", (int[]) touchpad1Button.getTag(), 24);
                break;

            case R.id.button_touchpad_4:
                // touch pad 4 picker
                showKeyPicker("button_touchpad_4", (int[]) touchpad4Button.getTag(), 27);
                break;
            case R.id.button_touchpad_3:
                // touch pad 3 picker
                showKeyPicker("button_touchpad_3", (int[]) touchpad3Button.getTag(), 26);
                break;
            case R.id.button_1:
                // For button_1 to button_20 the flag equals the button number.
                showKeyPicker("button_1", (int[]) button1Button.getTag(), 1);
                break;
            case R.id.button_2:
                showKeyPicker("button_2", (int[]) button2Button.getTag(), 2);
                break;
            case R.id.button_3:
                showKeyPicker("button_3", (int[]) button3Button.getTag(), 3);
                break;
            case R.id.button_4:
                showKeyPicker("button_4", (int[]) button4Button.getTag(), 4);
                break;
            case R.id.button_5:
                showKeyPicker("button_5", (int[]) button5Button.getTag(), 5);
                break;
            case R.id.button_6:
                showKeyPicker("button_6", (int[]) button6Button.getTag(), 6);
                break;
            case R.id.button_7:
                showKeyPicker("button_7", (int[]) button7Button.getTag(), 7);
                break;

            case R.id.button_8:
                showKeyPicker("button_8", (int[]) button8Button.getTag(), 8);
                break;

            case R.id.button_9:
                showKeyPicker("button_9", (int[]) button9Button.getTag(), 9);
                break;

            case R.id.button_10:
                showKeyPicker("button_10", (int[]) button10Button.getTag(), 10);
                break;

            case R.id.button_11:
                showKeyPicker("button_11", (int[]) button11Button.getTag(), 11);
                break;

            case R.id.button_12:
                showKeyPicker("button_12", (int[]) button12Button.getTag(), 12);
                break;
            case R.id.button_13:
                showKeyPicker("button_13", (int[]) button13Button.getTag(), 13);
                break;
            case R.id.button_14:
                showKeyPicker("button_14", (int[]) button14Button.getTag(), 14);
                break;
            case R.id.button_15:
                showKeyPicker("button_15", (int[]) button15Button.getTag(), 15);
                break;
            case R.id.button_16:
                showKeyPicker("button_16", (int[]) button16Button.getTag(), 16);
                break;
            case R.id.button_17:
                showKeyPicker("button_17", (int[]) button17Button.getTag(), 17);
                break;
            case R.id.button_18:
                showKeyPicker("button_18", (int[]) button18Button.getTag(), 18);
                break;
            case R.id.button_19:
                showKeyPicker("button_19", (int[]) button19Button.getTag(), 19);
                break;
            case R.id.button_20:
                showKeyPicker("button_20", (int[]) button20Button.getTag(), 20);
                break;

            case R.id.mouse_left:
                // Mouse flags are out of order relative to the layout: scroll up is 35 and scroll
                // press 30, matching their mouseMap indices 14 and 4.
                showKeyPicker("mouse_left", (int[]) mouseLeftButton.getTag(), 28);
                break;
            case R.id.mouse_right:
                showKeyPicker("mouse_right", (int[]) mouseRightButton.getTag(), 29);
                break;
            case R.id.scroll_up:
                showKeyPicker("scroll_up", (int[]) scrollUpButton.getTag(), 35);
                break;
            case R.id.scroll_press:
                showKeyPicker("scroll_press", (int[]) scrollPressButton.getTag(), 30);
                break;

            case R.id.scroll_down:
                showKeyPicker("scroll_down", (int[]) scrollDownButton.getTag(), 36);
                break;
            case R.id.mouse_forward:
                showKeyPicker("mouse_forward", (int[]) mouseForwardButton.getTag(), 31);
                break;
            case R.id.mouse_after:
                showKeyPicker("mouse_after", (int[]) mouseAfterButton.getTag(), 32);
                break;
            case R.id.volume_add:
                showKeyPicker("volume_add", (int[]) volumeAddButton.getTag(), 33);
                break;
            case R.id.volume_minus:
                showKeyPicker("volume_minus", (int[]) volumeMinusButton.getTag(), 34);
                break;
            case R.id.mouse_right_1:
                showKeyPicker("mouse_right_1", (int[]) mouseRight1Button.getTag(), 37);
                break;
            case R.id.mouse_right_2:
                showKeyPicker("mouse_right_2", (int[]) mouseRight2Button.getTag(), 38);
                break;
            case R.id.mouse_right_3:
                showKeyPicker("mouse_right_3", (int[]) mouseRight3Button.getTag(), 39);
                break;

            case R.id.save:
                // Saving is refused with a toast when officialType is set; otherwise saveProfile
                // writes the row and may close the screen.
                if (officialType) {
                    ToastUtil.show(this, R.string.offical_type_tip);
                } else {
                    saveProfile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化按键按钮
     */
    private void refreshButtonLabels(int[] values) {
        // Walks values as consecutive pairs. In each array initializer the two valueIndex++ run
        // left to right, so smallCircle gets values[0] and values[1] and button20 gets 40 and 41.
        int valueIndex = 0;
        smallCircleButton.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        button1Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        button2Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        button3Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button4Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        button5Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        button6Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        button7Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));


        button8Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button9Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button10Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button11Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button12Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button13Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button14Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button15Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));


        button16Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button17Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button18Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button19Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        button20Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));


        // entries 42..47 are not shown here
        valueIndex += 6;
        // After the jump valueIndex is 48, so touchpad1 shows 48 and 49 and touchpad4 ends at 55;
        // values needs at least 56 entries.
        touchpad1Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));

        touchpad2Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));


        touchpad3Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));


        touchpad4Button.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));



        // The second pass restarts at 0 and stores the same pairs as tags, each in a new array, so
        // tags do not alias keyMap.
        valueIndex = 0;
        smallCircleButton.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button1Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button2Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button3Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button4Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button5Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button6Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button7Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});


        button8Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button9Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button10Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button11Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button12Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button13Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button14Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button15Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});


        button16Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button17Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button18Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button19Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        button20Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        // entries 42..47 are not shown here
        valueIndex += 6;
        touchpad1Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        touchpad2Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        touchpad3Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});

        touchpad4Button.setTag(new int[]{values[valueIndex++], values[valueIndex++]});


        // Queues redraws so the new text is shown even when this runs off the UI thread.
        smallCircleButton.postInvalidate();
        button1Button.postInvalidate();
        button2Button.postInvalidate();
        button3Button.postInvalidate();

        button4Button.postInvalidate();
        button5Button.postInvalidate();
        button6Button.postInvalidate();
        button7Button.postInvalidate();


        button8Button.postInvalidate();
        button9Button.postInvalidate();
        button10Button.postInvalidate();
        button11Button.postInvalidate();

        button12Button.postInvalidate();
        button13Button.postInvalidate();
        button14Button.postInvalidate();
        button15Button.postInvalidate();

        button16Button.postInvalidate();
        button17Button.postInvalidate();
        button18Button.postInvalidate();
        button19Button.postInvalidate();

        button20Button.postInvalidate();

    }

    /**
     * 初始化按键按钮
     */
    private void refreshKeyboardLabels(int[] values, int[] aux) {

        // keyA and circle read aux indices 0 to 3, the same slots updateAuxEntry writes for flags
        // 21 and 22.
        keyAButton.setText(AppUiUtils.getKeyName(new int[]{
                aux[0], aux[1]}));
        keyAButton.setTag(new int[]{aux[0], aux[1]});

        circleTextView.setText(AppUiUtils.getKeyName(new int[]{
                aux[2], aux[3]}));
        circleKeyButton.setTag(new int[]{aux[2], aux[3]});

        // Joystick pairs run right, left, up, down, then the four diagonals, matching flag - 42 in
        // updateJoystickEntry.
        int valueIndex = 0;
        rightTextView.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        // After the two increments valueIndex is 2, so valueIndex - 2 and valueIndex - 1 reread
        // the pair just labelled.
        rightKeyButton.setTag((new int[]{values[valueIndex- 2], values[valueIndex- 1]}));


        leftTextView.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        leftKeyButton.setTag((new int[]{values[valueIndex- 2], values[valueIndex- 1]}));

        upTextView.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        upKeyButton.setTag((new int[]{values[valueIndex- 2], values[valueIndex- 1]}));

        downTextView.setText(AppUiUtils.getKeyName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        downKeyButton.setTag((new int[]{values[valueIndex- 2], values[valueIndex- 1]}));

        // Diagonal labels use getKeyComboName; the four straight directions use getKeyName.
        rightUpTextView.setText(AppUiUtils.getKeyComboName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        upRightKeyButton.setTag((new int[]{values[valueIndex - 2], values[valueIndex - 1]}));

        rightDownTextView.setText(AppUiUtils.getKeyComboName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        downRightKeyButton.setTag((new int[]{values[valueIndex - 2], values[valueIndex - 1]}));

        leftUpTextView.setText(AppUiUtils.getKeyComboName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        upLeftKeyButton.setTag((new int[]{values[valueIndex - 2], values[valueIndex - 1]}));

        leftDownTextView.setText(AppUiUtils.getKeyComboName(new int[]{
                values[valueIndex++], values[valueIndex++]}));
        downLeftKeyButton.setTag((new int[]{values[valueIndex - 2], values[valueIndex - 1]}));

        keyAButton.postInvalidate();

    }

    /**
     * 初始化Mouse组合按键
     */
    private void refreshMouseLabels(int[] values) {

        // Fixed indices laid out as (flag - 28) * 2: left 0-1, right 2-3, scroll press 4-5,
        // forward 6-7, after 8-9, volume add 10-11, volume minus 12-13, scroll up 14-15, scroll
        // down 16-17, right1 to right3 18-23.
        scrollUpButton.setText(AppUiUtils.getKeyName(new int[]{
                values[14], values[15]}));
        scrollUpButton.setTag(new int[]{values[14], values[15]});

        scrollPressButton.setText(AppUiUtils.getKeyName(new int[]{
                values[4], values[5]}));
        scrollPressButton.setTag(new int[]{values[4], values[5]});

        scrollDownButton.setText(AppUiUtils.getKeyName(new int[]{
                values[16], values[17]}));
        scrollDownButton.setTag(new int[]{values[16], values[17]});

        mouseLeftButton.setText(AppUiUtils.getKeyName(new int[]{
                values[0], values[1]}));
        mouseLeftButton.setTag(new int[]{values[0], values[1]});

        mouseRightButton.setText(AppUiUtils.getKeyName(new int[]{
                values[2], values[3]}));
        mouseRightButton.setTag(new int[]{values[2], values[3]});

        mouseForwardButton.setText(AppUiUtils.getKeyName(new int[]{
                values[6], values[7]}));
        mouseForwardButton.setTag(new int[]{values[6], values[7]});

        mouseAfterButton.setText(AppUiUtils.getKeyName(new int[]{
                values[8], values[9]}));
        mouseAfterButton.setTag(new int[]{values[8], values[9]});

        // This must stay the same as the switch in mouseInfoReceiver. Type 2 hides right1..3, and
        // type 3 hides volumeMinus, so no view keeps the visibility of an earlier type.
        switch (PreferenceUtils.getInt(this, "mouse_type")) {
            // Labels for hidden buttons are not refreshed; they are filled when a later type shows
            // them, here or in mouseInfoReceiver.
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
                volumeAddButton.setText(AppUiUtils.getKeyName(new int[]{values[10], values[11]}));
                volumeAddButton.setTag(new int[]{values[10], values[11]});
                volumeMinusButton.setText(AppUiUtils.getKeyName(new int[]{values[12], values[13]}));
                volumeMinusButton.setTag(new int[]{values[12], values[13]});
                break;
            case 3:
                volumeAddButton.setVisibility(View.VISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.VISIBLE);
                mouseRight2Button.setVisibility(View.VISIBLE);
                mouseRight3Button.setVisibility(View.VISIBLE);

                volumeAddButton.setText(AppUiUtils.getKeyName(new int[]{values[10], values[11]}));
                volumeAddButton.setTag(new int[]{values[10], values[11]});
                mouseRight1Button.setText(AppUiUtils.getKeyName(new int[]{values[18], values[19]}));
                mouseRight1Button.setTag(new int[]{values[18], values[19]});
                mouseRight2Button.setText(AppUiUtils.getKeyName(new int[]{values[20], values[21]}));
                mouseRight2Button.setTag(new int[]{values[20], values[21]});
                mouseRight3Button.setText(AppUiUtils.getKeyName(new int[]{values[22], values[23]}));
                mouseRight3Button.setTag(new int[]{values[22], values[23]});
                break;
            default:
                volumeAddButton.setVisibility(View.INVISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.INVISIBLE);
                mouseRight2Button.setVisibility(View.INVISIBLE);
                mouseRight3Button.setVisibility(View.INVISIBLE);
                break;
        }

        // Hidden buttons are invalidated as well; this is harmless and keeps the list the same for
        // every type.
        scrollUpButton.postInvalidate();
        scrollPressButton.postInvalidate();
        scrollDownButton.postInvalidate();
        mouseForwardButton.postInvalidate();
        mouseAfterButton.postInvalidate();
        mouseLeftButton.postInvalidate();
        mouseRightButton.postInvalidate();
        volumeAddButton.postInvalidate();
        volumeMinusButton.postInvalidate();
        mouseRight1Button.postInvalidate();
        mouseRight2Button.postInvalidate();
        mouseRight3Button.postInvalidate();
    }

    @Override
    protected void onDestroy() {
        // Removal mirrors setContentLayout: the local manager for bleReceiver and the activity for
        // mouseInfoReceiver. Context.unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered, so the two must stay paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bleReceiver);
        unregisterReceiver(mouseInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
