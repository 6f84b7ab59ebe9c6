package com.ralmenix.device_manager.androidapp.ui.profile;

import android.content.Intent;
import android.support.v4.app.l;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.KeyMoveAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.DeviceEventListener;
import com.ralmenix.device_manager.androidapp.callbacks.KeySelectListener;
import com.ralmenix.device_manager.androidapp.callbacks.OutputSelectListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.AssignDialog;
import com.ralmenix.device_manager.androidapp.common.ConfirmAlert;
import com.ralmenix.device_manager.androidapp.common.NumberScaleDpiSeekbar;
import com.ralmenix.device_manager.androidapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.androidapp.common.OutputSelectDialog;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.profile.MeasurementData;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_BallisticCurve;
import com.ralmenix.device_manager.androidapp.ui.DelayActivity;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Settings page for key mapping, ADS mode, mouse tuning and pad keys. A click either shows or
 * hides a panel, or builds a 20-byte packet in commandBuffer and calls sendSettingsMessage. A
 * value sent to the device is also written into settings, so the in-memory profile matches what
 * the device was told.
 */
public class AdsFragment extends l implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, DeviceEventListener, Saveable {


    //提示框
    private ConfirmAlert tipDialog;
    /**
     * Backs the 21 pad-key rows in buttonItems. Call notifyDataSetChanged after that list is
     * rebuilt.
     */
    private KeyMoveAdapter buttonAdapter;
    /**
     * Working profile that mirrors what has been sent. Slots 0 to 20 are the pad keys and slot 21
     * is the center key for pad mode 0. Slots 22 to 30 and 41 to 43 are the mouse keys, and slots
     * 46 and 47 are center keys for the other pad modes.
     */
    private Profile settings = new Profile();
    /**
     * Holds two 20-byte packets for a ballistic curve. Bytes 0 to 19 go out at once and bytes 20
     * to 39 wait here as the second packet. The curve reset writes indices 0 to 39, so the size
     * must stay 40.
     */
    private byte[] ballisticBuffer = new byte[40];
    /**
     * Becomes true once the first curve packet has been sent.
     */
    private boolean ballisticSent = false;
    /**
     * Number of curve packets already copied out of ballisticBuffer. The copy starts at
     * ballisticIndex * 20, so the index must be 0 when a new two-packet send begins.
     */
    private int ballisticIndex = 0;
    /**
     * Number of pad-key packets already copied out of padBuffer. Pad recovery and pad delete raise
     * it by one after sending the first packet.
     */
    private int deadZoneChunkIndex = 0;
    /**
     * Same two-packet layout as ballisticBuffer, here for the 21 pad-key codes. Bytes 20 to 39
     * hold the packet that is not sent at once.
     */
    private byte[] padBuffer = new byte[40];
    /**
     * Set by pad recovery and pad delete once the first of their two packets has gone out.
     */
    private boolean isSendingDeadZone = false;
    /**
     * Set right after the single mouse-key packet of the mouse-pad recovery is sent.
     */
    private boolean isSendingSimple = false;


    /**
     * Stays -1 until a reset button is used. It is 0 after any recovery, 1 after any default load
     * and 2 after pad delete.
     */
    private int currentDeviceId = -1;

    /**
     * Supplies the reference key for every AssignDialog. It must be set before any key-assign
     * click, because getKeyMap() is called on it directly.
     */
    private Profile deviceParams;

    // 发送给设备的20字节指令
    private byte[] commandBuffer = new byte[20];
    /**
     * Set to true right before each plus or minus button moves a seek bar, so the change is
     * already marked as button-driven when the bar reports it.
     */
    private Boolean sendBlocked = false;
    private String currentProfile = "";
    private String preferenceName = "";
    private String configType;
    private int profileKind;
    private String gameName = null;
    private int delayMs = 0;
    long sequence = 1L;
    /**
     * The 21 rows shown by buttonAdapter, one per pad slot, named Button1 to Button21.
     */
    private List<MeasurementData> buttonItems = new ArrayList<>();
    /**
     * Maps curve X to Y for the curve view. curvePointXs holds the same X values in ascending
     * order.
     */
    private HashMap<Integer, Integer> curvePointMap = new HashMap<>();
    private List<Integer> curvePointXs = new ArrayList<>();


    /*
     * 按键映射
     */

    private RelativeLayout adsFunctionLayout2;
    private Button dpadButton;
    private Button leftStickButton;
    private ImageView padStickImage1;
    private ImageView padStickImage2;
    private ImageView padStickImage3;
    private ImageView padStickImage4;
    private Button padLsButton;
    private Button centerButton, mouseLeftButton, mouseRightButton, scrollPressButton, mouseForwardButton, mouseAfterButton, scrollUpButton, scrollDownButton, volumeAddButton, volumeMinusButton, mouseRight1Button, mouseRight2Button, mouseRight3Button;
    private ImageView joystickSwitch;
    private ImageView mouseSwitch;
    private ImageView keyboardSwitch;
    private LinearLayout joystickPadLayout;
    private LinearLayout mousePadLayout;
    private LinearLayout keyboardPadLayout;
    private Boolean keyboardOn = false;
    private Boolean joystickOn = false;
    private Boolean mouseOn = false;


    /*
     *Ads映射
     */
    private View adsFunctionLayout;
    private ImageView adsMouseOnOff;
    private ImageView adsFunctionOnOff;
    private LinearLayout adsMousePanel;
    private RelativeLayout walkHoldLayout;
    private RelativeLayout snipeHoldLayout;
    private RelativeLayout quickHoldLayout;
    private RelativeLayout quickOutputLayout;
    private RelativeLayout dpiPanel;
    private RelativeLayout deadZonePanel;
    private RelativeLayout speedPanel1;
    private RelativeLayout speedPanel2;
    private RelativeLayout yxPanel;
    private RelativeLayout walkPanel1;
    private RelativeLayout snipePanel1;
    private RelativeLayout snipePanel2;
    private LinearLayout ballisticDetailLayout;
    private LinearLayout gameDeadZoneDetailLayout;
    private LinearLayout trajectoryDetailLayout;
    private ImageView dpiIcon;
    private ImageView deadZoneIcon;
    private ImageView speedIcon;
    private ImageView yxIcon;
    private ImageView ballisticIcon;
    private ImageView gameDeadZoneIcon;
    private ImageView trajectoryIcon;
    private ImageView walkIcon;
    private ImageView snipeIcon;
    private ImageView quickIcon;
    private Boolean adsMouseOn = false;
    private Boolean adsFunctionOn = false;
    private Boolean adsShown = false;
    private Boolean deadZoneOn = false;
    private Boolean speedOn = false;
    private Boolean yxOn = false;
    private Boolean ballisticOn = false;
    private Boolean gameDeadZoneOn = false;
    private Boolean trajectoryOn = false;
    private Boolean walkOn = false;
    private Boolean snipeOn = false;
    private Boolean quickOn = false;
    private NumberScaleSeekbar deadZoneSeekBar;
    private NumberScaleSeekbar angleSeekBar;
    private NumberScaleSeekbar elevationSeekBar;
    private NumberScaleSeekbar delaySeekBar;
    private NumberScaleSeekbar ballisticXSeekBar;
    private NumberScaleSeekbar ballisticYSeekBar;
    private NumberScaleSeekbar deadZoneXSeekBar;
    private NumberScaleSeekbar deadZoneYSeekBar;
    private NumberScaleSeekbar offsetSeekBar;
    private NumberScaleSeekbar pressureSeekBar;
    private NumberScaleSeekbar gainSeekBar;
    private NumberScaleSeekbar snipeXSeekBar;
    private NumberScaleSeekbar delaySeekbar;
    private NumberScaleDpiSeekbar dpiSeekBar;
    private Surfaceview_BallisticCurve ballisticCurveView;
    private RelativeLayout curveLayout;
    private ImageView outputImage;


    //*****************************************************************
    //页面的点击事件

    @Override
    public void onClick(View v) {
        // Most key commands share one layout. Byte 1 is 0x01. Bytes 2 and 3 hold a 16-bit address,
        // low byte first. Byte 4 holds the value and bytes 5 to 19 are zero. Byte 0 is not written
        // by those paths. For a single key slot the address is 232 plus the keyMap index, e.g.
        // slot 22 gives 254.
        switch (v.getId()) {

            /*
             *事件：  按键映射1
             */
            case R.id.fragment_normal_assign_keyboardRL: {
                // Every switch row follows this pattern. The Boolean flag, the on/off image and
                // the panel visibility change together, so they must stay in step or the next
                // click inverts the wrong way.
                if (keyboardOn.booleanValue()) {
                    keyboardOn = false;
                    keyboardSwitch.setImageDrawable(d().getDrawable(R.mipmap.off));
                    keyboardPadLayout.setVisibility(View.GONE);
                } else {
                    keyboardOn = true;
                    keyboardSwitch.setImageDrawable(d().getDrawable(R.mipmap.on));
                    keyboardPadLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.fragment_normal_assign_joystickRL: {
                if (joystickOn.booleanValue()) {
                    joystickOn = false;
                    joystickSwitch.setImageDrawable(d().getDrawable(R.mipmap.off));
                    joystickPadLayout.setVisibility(View.GONE);
                } else {
                    joystickOn = true;
                    joystickSwitch.setImageDrawable(d().getDrawable(R.mipmap.on));
                    joystickPadLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.fragment_normal_assign_pad_dp: {
                //十字键
                commandBuffer[1] = (byte) 0x01;
                // Splits the address into two bytes. toBinaryString(280) is "100011000", 9
                // characters long, so 7 zeros are prepended to reach 16. The first 8 characters
                // give the high byte 0x01 and the last 8 give the low byte 0x18. This only works
                // for addresses up to 0xFFFF; a longer string would make the substrings take the
                // wrong bits.
                String binary_length_id = Integer
                        .toBinaryString(280);
                int zero_12 = 16 - binary_length_id.length();
                if (zero_12 > 0) {
                    for (int j = 0; j < zero_12; j++) {
                        binary_length_id = "0" + binary_length_id;
                    }
                }
                commandBuffer[3] = (byte) Integer.parseInt(
                        binary_length_id.substring(0, 8), 2);
                commandBuffer[2] = (byte) Integer.parseInt(
                        binary_length_id.substring(8, 16), 2);
                commandBuffer[3] = 0x00;
                commandBuffer[4] = 0x00;
                for (int i = 5; i < 20; i++) {
                    commandBuffer[i] = 0x00;
                }
                sendSettingsMessage();

                // The pad mode decides which slot the center button edits in the SB_center case: 0
                // uses 21, 1 uses 46 and 2 uses 47.
                settings.setPadMode(0);
                centerButton
                        .setText(InputUtils.getKeyName(settings.getKeyMap()[21]));
                centerButton.setTag(settings.getKeyMap()[21]);
                centerButton.setClickable(true);
                dpadButton.setBackgroundColor(d().getColor(R.color.darkgray));
                padLsButton.setBackgroundColor(d().getColor(R.color.main_color));
                leftStickButton.setBackgroundColor(d().getColor(R.color.main_color));
                centerButton.setVisibility(View.VISIBLE);
                padStickImage1.setVisibility(View.INVISIBLE);
                padStickImage2.setVisibility(View.INVISIBLE);
                padStickImage3.setVisibility(View.INVISIBLE);
                padStickImage4.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.fragment_normal_assign_pad_ls: {
                commandBuffer[1] = (byte) 0x01;
                String binary_length_id = Integer
                        .toBinaryString(280);
                int zero_12 = 16 - binary_length_id.length();
                if (zero_12 > 0) {
                    for (int j = 0; j < zero_12; j++) {
                        binary_length_id = "0" + binary_length_id;
                    }
                }
                commandBuffer[3] = (byte) Integer.parseInt(
                        binary_length_id.substring(0, 8), 2);
                commandBuffer[2] = (byte) Integer.parseInt(
                        binary_length_id.substring(8, 16), 2);
                // Byte 4 is the pad mode, the same value passed to setPadMode below.
                commandBuffer[4] = 0x01;
                for (int i = 5; i < 20; i++) {
                    commandBuffer[i] = 0x00;
                }
                sendSettingsMessage();

                settings.setPadMode(1);
                centerButton
                        .setText(InputUtils.getKeyName(settings.getKeyMap()[47]));
                centerButton.setTag(settings.getKeyMap()[47]);
                centerButton.setClickable(true);
                dpadButton.setBackgroundColor(d().getColor(R.color.main_color));
                padLsButton.setBackgroundColor(d().getColor(R.color.main_color));
                leftStickButton.setBackgroundColor(d().getColor(R.color.darkgray));
                centerButton.setVisibility(View.VISIBLE);
                padStickImage1.setVisibility(View.VISIBLE);
                padStickImage2.setVisibility(View.VISIBLE);
                padStickImage3.setVisibility(View.VISIBLE);
                padStickImage4.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.fragment_normal_assign_pad_rs: {
                commandBuffer[1] = (byte) 0x01;
                String binary_length_id = Integer
                        .toBinaryString(280);
                int zero_12 = 16 - binary_length_id.length();
                if (zero_12 > 0) {
                    for (int j = 0; j < zero_12; j++) {
                        binary_length_id = "0" + binary_length_id;
                    }
                }
                commandBuffer[3] = (byte) Integer.parseInt(
                        binary_length_id.substring(0, 8), 2);
                commandBuffer[2] = (byte) Integer.parseInt(
                        binary_length_id.substring(8, 16), 2);
                commandBuffer[3] = 0x00;
                commandBuffer[4] = 0x02;
                for (int i = 5; i < 20; i++) {
                    commandBuffer[i] = 0x00;
                }
                sendSettingsMessage();

                settings.setPadMode(2);
                centerButton
                        .setText(InputUtils.getKeyName(settings.getKeyMap()[46]));
                centerButton.setTag(settings.getKeyMap()[46]);
                centerButton.setClickable(true);
                dpadButton.setBackgroundColor(d().getColor(R.color.main_color));
                padLsButton.setBackgroundColor(d().getColor(R.color.darkgray));
                leftStickButton.setBackgroundColor(d().getColor(R.color.main_color));
                centerButton.setVisibility(View.VISIBLE);
                padStickImage1.setVisibility(View.VISIBLE);
                padStickImage2.setVisibility(View.VISIBLE);
                padStickImage3.setVisibility(View.VISIBLE);
                padStickImage4.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.fragment_normal_assign_mouseRL: {
                if (mouseOn.booleanValue()) {
                    mouseOn = false;
                    mouseSwitch.setImageDrawable(d().getDrawable(R.mipmap.off));
                    mousePadLayout.setVisibility(View.GONE);
                } else {
                    mouseOn = true;
                    mouseSwitch.setImageDrawable(d().getDrawable(R.mipmap.on));
                    mousePadLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.mouse_left:
                // The arguments are the dialog title, the key currently shown (taken from the
                // button tag) and the reference key from deviceParams slot 22.
                AssignDialog
                        assignDialog = new AssignDialog(b(), "Mouse_left",(Integer) mouseLeftButton.getTag(), deviceParams.getKeyMap()[22], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        // A result of -1 means nothing was chosen. The button, settings and device
                        // then all stay unchanged.
                        if (paramInt != -1) {
                            mouseLeftButton.setText(InputUtils.getKeyName(paramInt));
                            mouseLeftButton.setTag(paramInt);
                            mouseLeftButton.postInvalidate();
                            settings.getKeyMap()[22] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(254);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            // The cast keeps only the low 8 bits, so a key code of 300 would go
                            // out as 44.
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialog.show();
                break;
            case R.id.mouse_right:
                AssignDialog assignDialogShow3 = new AssignDialog(b(), "Mouse_right",
                        (Integer) mouseRightButton.getTag(), deviceParams.getKeyMap()[23], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseRightButton.setText(InputUtils.getKeyName(paramInt));
                            mouseRightButton.setTag(paramInt);
                            mouseRightButton.postInvalidate();
                            settings.getKeyMap()[23] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(255);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow3.show();


                break;
            case R.id.scroll_up:
                AssignDialog assignDialogShow2 = new AssignDialog(b(), "Scroll Up",
                        (Integer) scrollUpButton.getTag(), deviceParams.getKeyMap()[29], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            scrollUpButton.setText(InputUtils.getKeyName(paramInt));
                            scrollUpButton.setTag(paramInt);
                            scrollUpButton.postInvalidate();
                            settings.getKeyMap()[29] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(261);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow2.show();


                break;
            case R.id.scroll_press:
                AssignDialog assignDialogShow5 = new AssignDialog(b(), "Scroll Press",
                        (Integer) scrollPressButton.getTag(), deviceParams.getKeyMap()[24], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            scrollPressButton.setText(InputUtils
                                    .getKeyName(paramInt));
                            scrollPressButton.setTag(paramInt);
                            scrollPressButton.postInvalidate();
                            settings.getKeyMap()[24] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(256);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow5.show();


                break;
            case R.id.scroll_down:
                AssignDialog assignDialogShow4 = new AssignDialog(b(), "Scroll down",
                        (Integer) scrollDownButton.getTag(), deviceParams.getKeyMap()[30], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            scrollDownButton.setText(InputUtils.getKeyName(paramInt));
                            scrollDownButton.setTag(paramInt);
                            scrollDownButton.postInvalidate();
                            settings.getKeyMap()[30] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(262);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow4.show();


                break;
            case R.id.mouse_forward:
                AssignDialog assignDialogShow8 = new AssignDialog(b(), "Mouse Forward",(Integer) mouseForwardButton.getTag(),
                        deviceParams.getKeyMap()[25], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseForwardButton
                                    .setText(InputUtils
                                            .getKeyName(paramInt));
                            mouseForwardButton.setTag(paramInt);
                            mouseForwardButton.postInvalidate();
                            settings.getKeyMap()[25] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(257);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow8.show();


                break;


            case R.id.mouse_after:
                AssignDialog assignDialogShow7 = new AssignDialog(b(), "Mouse After",
                        (Integer) mouseAfterButton.getTag(), deviceParams.getKeyMap()[26], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseAfterButton.setText(InputUtils
                                    .getKeyName(paramInt));
                            mouseAfterButton.setTag(paramInt);
                            mouseAfterButton.postInvalidate();
                            settings.getKeyMap()[26] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(258);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow7.show();


                break;


            case R.id.volume_add:
                AssignDialog assignDialogShow6 = new AssignDialog(b(), "Volume Add",
                        (Integer) volumeAddButton.getTag(), deviceParams.getKeyMap()[27], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            volumeAddButton.setText(InputUtils
                                    .getKeyName(paramInt));
                            volumeAddButton.setTag(paramInt);
                            volumeAddButton.postInvalidate();
                            settings.getKeyMap()[27] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(259);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow6.show();


                break;
            case R.id.volume_minus:
                AssignDialog assignDialogShow = new AssignDialog(b(), "Volume Minus",
                        (Integer) volumeMinusButton.getTag(), deviceParams.getKeyMap()[28], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            volumeMinusButton.setText(InputUtils
                                    .getKeyName(paramInt));
                            volumeMinusButton.setTag(paramInt);
                            volumeMinusButton.postInvalidate();
                            settings.getKeyMap()[28] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(260);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow.show();

                break;
            case R.id.mouse_right_1:
                AssignDialog assignDialogShow12 = new AssignDialog(b(), "Mouse Right 1",
                        (Integer) mouseRight1Button.getTag(), deviceParams.getKeyMap()[41], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseRight1Button
                                    .setText(InputUtils
                                            .getKeyName(paramInt));
                            mouseRight1Button.setTag(paramInt);
                            mouseRight1Button.postInvalidate();
                            settings.getKeyMap()[41] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(273);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow12.show();

                break;
            case R.id.mouse_right_2:
                AssignDialog assignDialogShow11 = new AssignDialog(b(), "Mouse Right 2",
                        (Integer) mouseRight2Button.getTag(), deviceParams.getKeyMap()[42], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseRight2Button
                                    .setText(InputUtils
                                            .getKeyName(paramInt));
                            mouseRight2Button.setTag(paramInt);
                            mouseRight2Button.postInvalidate();
                            settings.getKeyMap()[42] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(274);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow11.show();

                break;
            case R.id.mouse_right_3:
                AssignDialog assignDialogShow10 = new AssignDialog(b(), "Mouse Right 3",
                        (Integer) mouseRight3Button.getTag(), deviceParams.getKeyMap()[43], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseRight3Button
                                    .setText(InputUtils
                                            .getKeyName(paramInt));
                            mouseRight3Button.setTag(paramInt);
                            mouseRight3Button.postInvalidate();
                            settings.getKeyMap()[43] = paramInt;
                            commandBuffer[1] = (byte) 0x01;
                            String binary_length_id = Integer
                                    .toBinaryString(275);
                            int zero_12 = 16 - binary_length_id.length();
                            if (zero_12 > 0) {
                                for (int j = 0; j < zero_12; j++) {
                                    binary_length_id = "0" + binary_length_id;
                                }
                            }
                            commandBuffer[3] = (byte) Integer.parseInt(
                                    binary_length_id.substring(0, 8), 2);
                            commandBuffer[2] = (byte) Integer.parseInt(
                                    binary_length_id.substring(8, 16), 2);
                            commandBuffer[4] = (byte) paramInt;
                            for (int j = 5; j < 20; j++) {
                                commandBuffer[j] = (byte) 0x00;
                            }
                            sendSettingsMessage();
                        }
                    }
                });
                assignDialogShow10.show();

                break;
            case R.id.SB_center:
                AssignDialog assignDialog9 = new AssignDialog(b(), currentProfile,
                        (Integer) centerButton.getTag(), deviceParams.getKeyMap()[21], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int dialogid) {
                        if (dialogid != -1) {
                            centerButton.setText(InputUtils.getKeyName(dialogid));
                            centerButton.setTag(dialogid);
                            // Only pad modes 0, 1 and 2 send anything. For any other mode the
                            // button text and tag change but no slot or packet does.
                            if (settings.getPadMode() == 0) {
                                settings.getKeyMap()[21] = dialogid;
                                commandBuffer[1] = (byte) 0x01;
                                String binary_length_id = Integer
                                        .toBinaryString(253);
                                int zero_12 = 16 - binary_length_id.length();
                                if (zero_12 > 0) {
                                    for (int j = 0; j < zero_12; j++) {
                                        binary_length_id = "0" + binary_length_id;
                                    }
                                }
                                commandBuffer[3] = (byte) Integer.parseInt(
                                        binary_length_id.substring(0, 8), 2);
                                commandBuffer[2] = (byte) Integer
                                        .parseInt(binary_length_id.substring(8, 16), 2);
                                commandBuffer[4] = (byte) dialogid;
                                for (int j = 5; j < 20; j++) {
                                    commandBuffer[j] = (byte) 0x00;
                                }
                                sendSettingsMessage();
                            } else if (settings.getPadMode() == 1) {
                                settings.getKeyMap()[46] = dialogid;
                                commandBuffer[1] = (byte) 0x01;
                                String binary_length_id = Integer
                                        .toBinaryString(278);
                                int zero_12 = 16 - binary_length_id.length();
                                if (zero_12 > 0) {
                                    for (int j = 0; j < zero_12; j++) {
                                        binary_length_id = "0" + binary_length_id;
                                    }
                                }
                                commandBuffer[3] = (byte) Integer.parseInt(
                                        binary_length_id.substring(0, 8), 2);
                                commandBuffer[2] = (byte) Integer
                                        .parseInt(binary_length_id.substring(8, 16), 2);
                                commandBuffer[4] = (byte) dialogid;
                                for (int j = 5; j < 20; j++) {
                                    commandBuffer[j] = (byte) 0x00;
                                }
                                sendSettingsMessage();
                            } else if (settings.getPadMode() == 2) {
                                settings.getKeyMap()[47] = dialogid;
                                commandBuffer[1] = (byte) 0x01;
                                String binary_length_id = Integer
                                        .toBinaryString(279);
                                int zero_12 = 16 - binary_length_id.length();
                                if (zero_12 > 0) {
                                    for (int j = 0; j < zero_12; j++) {
                                        binary_length_id = "0" + binary_length_id;
                                    }
                                }
                                commandBuffer[3] = (byte) Integer.parseInt(
                                        binary_length_id.substring(0, 8), 2);
                                commandBuffer[2] = (byte) Integer
                                        .parseInt(binary_length_id.substring(8, 16), 2);
                                commandBuffer[4] = (byte) dialogid;
                                for (int j = 5; j < 20; j++) {
                                    commandBuffer[j] = (byte) 0x00;
                                }
                                sendSettingsMessage();

                            }
                        }
                    }
                });
                assignDialog9.show();

                break;

            /*-------------------------------- ADS映射  --------------------------------------------------------------------------------------------------------------------------*/

            case R.id.fragment_ads_lock_tip: {
                // Each tip row shows a fixed string and changes no setting.
                tipDialog = new ConfirmAlert(b(), a(R.string.fragment_ads_lock_tip));
                tipDialog.showMessage();

            }

            break;
            case R.id.fragment_ads_delayRL:
                // DelayActivity gets the current delay along with the type, game name and profile
                // kind that identify the profile.
                Intent intent = new Intent(b(), DelayActivity.class);
                intent.putExtra("delayTime", delayMs);
                intent.putExtra("type", configType);
                intent.putExtra("gameName", gameName);
                intent.putExtra("profileType", profileKind);
                a(intent, 0);
                break;
            case R.id.fragment_ads_mouseRL:
                if (adsMouseOn.booleanValue()) {
                    adsMouseOn = false;
                    adsMouseOnOff.setImageDrawable(d().getDrawable(R.mipmap.off));
                    adsMousePanel.setVisibility(View.GONE);
                } else {
                    adsMouseOn = true;
                    adsMouseOnOff.setImageDrawable(d().getDrawable(R.mipmap.on));
                    adsMousePanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fragment_ads_functionRL: {
                //ADS模式 开关
                if (adsFunctionOn.booleanValue()) {
                    adsFunctionOn = false;
                    adsFunctionOnOff.setImageDrawable(d().getDrawable(R.mipmap.off));
                    adsFunctionLayout.setVisibility(View.GONE);
                } else {
                    adsFunctionOn = true;
                    adsFunctionOnOff.setImageDrawable(d().getDrawable(R.mipmap.on));
                    adsFunctionLayout.setVisibility(View.VISIBLE);
                }


            }
            break;
            case R.id.funciton_recovery:
                // Reads the profile at index 1 of the stored ConfigRecord. get(1) throws
                // IndexOutOfBoundsException when fewer than two profiles are stored.
                currentDeviceId = 0;
                Profile tempRecoveryProfile = (Profile) new PreferenceStore(b(), preferenceName).getObject("key",
                        ConfigRecord.class).getProfiles().get(1);
                applyProfile(tempRecoveryProfile);

                break;
            case R.id.funciton_default:
                currentDeviceId = 1;
                // The default path loads its profile through loadProfile instead of the stored
                // record.
                Profile tempDefaultProfile = loadProfile();
                applyProfile(tempDefaultProfile);
                break;

            case R.id.walkRL:
                if (walkOn.booleanValue()) {
                    walkOn = false;
                    walkIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                    walkPanel1.setVisibility(View.GONE);
                    walkHoldLayout.setVisibility(View.GONE);
                } else {
                    walkOn = true;
                    walkIcon.setImageDrawable(d().getDrawable(R.mipmap.on_small));
                    walkPanel1.setVisibility(View.VISIBLE);
                    walkHoldLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.funciton_walkBtn_tip: {
                tipDialog = new ConfirmAlert(b(), a(R.string.function_walkbtn));
                tipDialog.showMessage();

            }

            break;
            case R.id.walk_minus:
                // The flag is set before setProgress so the resulting progress change is seen as
                // coming from this button.
                sendBlocked = true;
                gainSeekBar.setProgress(gainSeekBar.getProgress() - 1);
                break;
            case R.id.walk_add:
                sendBlocked = true;
                gainSeekBar.setProgress(gainSeekBar.getProgress() + 1);
                break;
            case R.id.snipeRL:
                if (snipeOn.booleanValue()) {
                    snipeOn = false;
                    snipeIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                    snipePanel2.setVisibility(View.GONE);
                    snipePanel1.setVisibility(View.GONE);
                    snipeHoldLayout.setVisibility(View.GONE);
                } else {
                    snipeOn = true;
                    snipeIcon.setImageDrawable(d().getDrawable(R.mipmap.on_small));
                    snipePanel2.setVisibility(View.VISIBLE);
                    snipePanel1.setVisibility(View.VISIBLE);
                    snipeHoldLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.funciton_snipeBtn_tip: {
                tipDialog = new ConfirmAlert(b(), a(R.string.function_snipebtn));
                tipDialog.showMessage();

            }
            break;
            case R.id.snipeX_minus:
                sendBlocked = true;
                snipeXSeekBar.setProgress(snipeXSeekBar.getProgress() - 1);
                break;
            case R.id.snipeX_add:
                sendBlocked = true;
                snipeXSeekBar.setProgress(snipeXSeekBar.getProgress() + 1);
                break;
            case R.id.snipeY_minus:
                sendBlocked = true;
                delaySeekbar.setProgress(delaySeekbar.getProgress() - 1);
                break;
            case R.id.snipeY_add:
                sendBlocked = true;
                delaySeekbar.setProgress(delaySeekbar.getProgress() + 1);
                break;
            case R.id.quickRL:
                if (quickOn.booleanValue()) {
                    quickOn = false;
                    quickIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                    quickOutputLayout.setVisibility(View.GONE);
                    quickHoldLayout.setVisibility(View.GONE);
                } else {
                    quickOn = true;
                    quickIcon.setImageDrawable(d().getDrawable(R.mipmap.on_small));
                    quickOutputLayout.setVisibility(View.VISIBLE);
                    quickHoldLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.funciton_quickBtn_tip: {
                tipDialog = new ConfirmAlert(b(), a(R.string.function_quickbtn));
                tipDialog.showMessage();

            }
            break;
            case R.id.quick_output:
                OutputSelectDialog outputDialog = new OutputSelectDialog(b(), new OutputSelectListener() {
                    @Override
                    public void onOutputSelected(int id_output) {
                        // The mode is stored before the image and packet are handled, so settings
                        // holds it even for ids outside 0 to 3.
                        settings.setOutputMode(id_output);
                        // Ids 1 and 2 map to output_3 and output_2, not in numeric order. Any
                        // other id leaves the image as it was.
                        switch (id_output) {
                            case 0:
                                outputImage.setImageResource(R.mipmap.output_1);
                                break;
                            case 1:
                                outputImage.setImageResource(R.mipmap.output_3);
                                break;
                            case 2:
                                outputImage.setImageResource(R.mipmap.output_2);
                                break;
                            case 3:
                                outputImage.setImageResource(R.mipmap.output_4);
                                break;
                        }

                        commandBuffer[1] = (byte) 0x01;
                        // Address 296 is 0x0128, so byte 3 gets 0x01 and byte 2 gets 0x28.
                        String binary_length_id = Integer
                                .toBinaryString(296);
                        int zero_12 = 16 - binary_length_id.length();
                        if (zero_12 > 0) {
                            for (int j = 0; j < zero_12; j++) {
                                binary_length_id = "0" + binary_length_id;
                            }
                        }
                        commandBuffer[3] = (byte) Integer.parseInt(
                                binary_length_id.substring(0, 8), 2);
                        commandBuffer[2] = (byte) Integer.parseInt(
                                binary_length_id.substring(8, 16), 2);
                        // The id is sent even when no image case matched.
                        commandBuffer[4] = (byte) id_output;
                        for (int i = 5; i < 20; i++) {
                            commandBuffer[i] = 0x00;
                        }
                        sendSettingsMessage();

                    }
                });

                outputDialog.show();


                break;


            /*---------------------------------- Mouse映射  -----------------------------------------------------------------------------------------------------------------------*/


            case R.id.mouse_recovery://鼠标配置复位
                // Same stored profile index as the ADS recovery, but applied through
                // applyDeviceState.
                currentDeviceId = 0;
                Profile tempRecoveryProfile2 = (Profile) new PreferenceStore(b(), preferenceName).getObject("key",
                        ConfigRecord.class).getProfiles().get(1);
                applyDeviceState(tempRecoveryProfile2);
                break;

            case R.id.mouse_default://鼠标配置默认
                currentDeviceId = 1;
                Profile tempFactoryProfile = loadProfile();
                applyDeviceState(tempFactoryProfile);
                break;

            //dpi
            case R.id.dpiRL://打开和关闭dpi选项

                // Only dpi_type 400 opens the DPI panel. Types 100, 200 and 300 each show their
                // own toast, and any other value does nothing.
                if (PreferenceUtils.getInt(b(), "dpi_type") == 400) {

                    if (adsShown.booleanValue()) {
                        adsShown = false;
                        dpiIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                        dpiPanel.setVisibility(View.GONE);

                    } else {
                        adsShown = true;
                        dpiIcon.setImageDrawable(d().getDrawable(R.mipmap.on_small));
                        dpiPanel.setVisibility(View.VISIBLE);
                    }

                } else {
                    switch (PreferenceUtils.getInt(b(), "dpi_type")) {
                        case 100:
                            ToastUtil.show(b(), R.string.dpi_tip_no_mouse);
                            break;
                        case 200:
                            ToastUtil.show(b(), R.string.dpi_tip_not_hori_mouse);
                            break;
                        case 300:
                            ToastUtil.show(b(), R.string.dpi_tip_hori_mouse_error_ver);
                            break;
                    }
                }


                break;
            case R.id.mouse_dpi_tip: //点击dpi的图标
                tipDialog = new ConfirmAlert(b(), a(R.string.mouse_dpi));
                tipDialog.showMessage();
                break;

            case R.id.dpi_minus:
                sendBlocked = true;
                dpiSeekBar.setProgress(dpiSeekBar.getProgress() - 1);
                break;

            case R.id.dpi_add:
                sendBlocked = true;
                dpiSeekBar.setProgress(dpiSeekBar.getProgress() + 1);
                break;

            //鼠标死区
            case R.id.deadZoneRL:
                if (deadZoneOn.booleanValue()) {
                    deadZoneOn = false;
                    deadZoneIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                    deadZonePanel.setVisibility(View.GONE);
                } else {
                    deadZoneOn = true;
                    deadZoneIcon.setImageDrawable(d().getDrawable(R.mipmap.on_small));
                    deadZonePanel.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.mouse_dead_zone_tip:  //点击死区的提示
                tipDialog = new ConfirmAlert(b(), a(R.string.mouse_game_zone));
                tipDialog.showMessage();
                break;

            case R.id.mousedeadzone_minus: //映射panel的死区减减和加加/
                sendBlocked = true;
                deadZoneSeekBar.setProgress(deadZoneSeekBar.getProgress() - 1);
                break;

            case R.id.mousedeadzone_add: //映射panel的死区减减和加加/
                sendBlocked = true;
                deadZoneSeekBar.setProgress(deadZoneSeekBar.getProgress() + 1);
                break;

            //鼠标速度
            case R.id.speedRL:
                if (speedOn.booleanValue()) {
                    speedOn = false;
                    speedIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                    speedPanel1.setVisibility(View.GONE);
                    speedPanel2.setVisibility(View.GONE);
                } else {
                    speedOn = true;
                    speedIcon.setImageDrawable(d().getDrawable(R.mipmap.on_small));
                    speedPanel1.setVisibility(View.VISIBLE);
                    speedPanel2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mouse_speed_tip: //鼠标速度的提示点击
                tipDialog = new ConfirmAlert(b(), a(R.string.mouse_speed));
                tipDialog.showMessage();

                break;

            case R.id.speedx_minus: //speedX减减和加加
                sendBlocked = true;
                angleSeekBar.setProgress(angleSeekBar.getProgress() - 1);
                break;

            case R.id.speedx_add: //speedX加减和加加
                sendBlocked = true;
                angleSeekBar.setProgress(angleSeekBar.getProgress() + 1);
                break;


            case R.id.speedy_minus: //speedY减减和加加
                sendBlocked = true;
                elevationSeekBar.setProgress(elevationSeekBar.getProgress() - 1);
                break;


            case R.id.speedy_add: //speedY加加和加加
                sendBlocked = true;
                elevationSeekBar.setProgress(elevationSeekBar.getProgress() + 1);
                break;

            case R.id.yxRL:
                if (yxOn.booleanValue()) {
                    yxOn = false;
                    yxIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                    yxPanel.setVisibility(View.GONE);

                } else {
                    yxOn = true;
                    yxIcon.setImageDrawable(d().getDrawable(R.mipmap.on_small));
                    yxPanel.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.mouse_yx_tip:
                tipDialog = new ConfirmAlert(b(), a(R.string.mouse_yx));
                tipDialog.showMessage();
                break;

            case R.id.yx_minus:
                sendBlocked = true;
                delaySeekBar.setProgress(delaySeekBar.getProgress() - 1);
                break;

            case R.id.yx_add:
                sendBlocked = true;
                delaySeekBar.setProgress(delaySeekBar.getProgress() + 1);
                break;

            case R.id.vertical_look_tip: //点击倒转锁的提示框
                tipDialog = new ConfirmAlert(b(), a(R.string.invert_vertical_lock));
                tipDialog.showMessage();
                break;


            case R.id.ballisticRL://弹道模式
                if (ballisticOn.booleanValue()) {
                    ballisticOn = false;
                    ballisticIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                    ballisticDetailLayout.setVisibility(View.GONE);
                } else {
                    ballisticOn = true;
                    ballisticIcon.setImageDrawable(d().getDrawable(R.mipmap.on_small));
                    ballisticDetailLayout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.mouse_ballistic_tip: //弹道模式提示
                tipDialog = new ConfirmAlert(b(), a(R.string.mouse_ballistic));
                tipDialog.showMessage();
                break;

            case R.id.button_line: {
                // 弹道曲线重置为直线，并分两包发送
                curvePointMap.clear();
                curvePointXs.clear();
                curvePointMap.put(0, 0);
                curvePointMap.put(20, 100);
                curvePointXs.add(0);
                curvePointXs.add(20);
                // The 21 points rise in steps of 5 from 0 to 100. Interior points get 128 added: i
                // = 1 gives 133, i = 10 gives 178 and i = 19 gives 223. The end points 0 and 100
                // do not get the 128.
                int[] linePoints = new int[21];
                linePoints[0] = 0;
                linePoints[20] = 100;
                for (int i = 1; i < 20; i++) {
                    linePoints[i] = i * 5 + 128;
                }
                // Keeps curvePointXs ascending for the view. With only 0 and 20 the list is
                // already in order; the sort matters if more points are added before this line.
                Collections.sort(curvePointXs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer first, Integer second) {
                        int result = 0;
                        int firstValue = first;
                        int secondValue = second;
                        if (firstValue < secondValue) {
                            result = -1;
                        } else if (firstValue != secondValue && firstValue > secondValue) {
                            result = 1;
                        }
                        return result;
                    }
                });
                settings.setCurvePoints(linePoints);
                settings.setCurveMode(1);
                // The seek bars and the highlighted point go back to 0 along with the curve.
                ballisticXSeekBar.setProgress(0);
                ballisticYSeekBar.setProgress(0);
                ballisticCurveView.setNowX(0);
                ballisticCurveView.setNowY(0);
                ballisticCurveView.setListX(curvePointXs);
                ballisticCurveView.setmHashMap(curvePointMap);
                ballisticCurveView.postInvalidate();

                byte[] curveLst = new byte[20];
                // First packet header. 0x10 in byte 1 is the 16 payload bytes 4 to 19. Address 328
                // is 0x0148, so byte 3 gets 0x01 and byte 2 gets 0x48.
                curveLst[0] = (byte) 0x90;
                curveLst[1] = (byte) 0x10;
                String binary_length_id = Integer.toBinaryString(328);
                int zero_12 = 16 - binary_length_id.length();
                if (zero_12 > 0) {
                    for (int j = 0; j < zero_12; j++) {
                        binary_length_id = "0" + binary_length_id;
                    }
                }
                curveLst[3] = (byte) Integer.parseInt(
                        binary_length_id.substring(0, 8), 2);
                curveLst[2] = (byte) Integer.parseInt(
                        binary_length_id.substring(8, 16), 2);
                // The 0x01 in byte 4 sits at address 328, which puts curve points 0 to 14 at
                // addresses 329 to 343.
                curveLst[4] = 0x01;
                for (int i = 5; i < 20; i++) {
                    // Values above 127 become negative Java bytes but keep their bit pattern, e.g.
                    // 133 is sent as 0x85.
                    curveLst[i] = (byte) linePoints[i - 5];
                }
                for (int j = 0; j < 20; j++) {
                    ballisticBuffer[j] = curveLst[j];
                }
                curveLst = new byte[20];
                curveLst[0] = (byte) 0x90;
                // The second packet carries 6 payload bytes at address 344 (0x0158). That is 328 +
                // 16, right after the first packet, and bytes 10 to 19 stay zero.
                curveLst[1] = 0x06;
                binary_length_id = Integer.toBinaryString(344);
                zero_12 = 16 - binary_length_id.length();
                if (zero_12 > 0) {
                    for (int j = 0; j < zero_12; j++) {
                        binary_length_id = "0" + binary_length_id;
                    }
                }
                curveLst[3] = (byte) Integer.parseInt(
                        binary_length_id.substring(0, 8), 2);
                curveLst[2] = (byte) Integer.parseInt(
                        binary_length_id.substring(8, 16), 2);
                for (int i = 4; i < 10; i++) {
                    // i + 11 maps bytes 4 to 9 onto points 15 to 20, so 15 + 6 covers all 21
                    // points.
                    curveLst[i] = (byte) linePoints[i + 11];
                }
                for (int j = 0; j < 20; j++) {
                    ballisticBuffer[j + 20] = curveLst[j];
                }
                // Sends chunk ballisticIndex, which is expected to be 0 here. The increment then
                // points at bytes 20 to 39 for the second packet.
                for (int i = 0; i < 20; i++) {
                    commandBuffer[i] = ballisticBuffer[ballisticIndex * 20 + i];
                }
                // The flag and index are set before the send, so anything reacting to this send
                // already sees that the second packet is still pending.
                ballisticSent = true;
                ballisticIndex++;
                sendSettingsMessage();
                break;
            }

            case R.id.ballisticX_minus:
                sendBlocked = true;
                ballisticXSeekBar.setProgress(ballisticXSeekBar.getProgress() - 1);
                break;

            case R.id.ballisticX_add:
                sendBlocked = true;
                ballisticXSeekBar.setProgress(ballisticXSeekBar.getProgress() + 1);
                break;


            case R.id.ballisticY_minus:
                sendBlocked = true;
                ballisticYSeekBar.setProgress(ballisticYSeekBar.getProgress() - 1);
                break;

            case R.id.ballisticY_add:
                sendBlocked = true;
                ballisticYSeekBar.setProgress(ballisticYSeekBar.getProgress() + 1);
                break;


            case R.id.game_deadZoneRL://游戏区域模式
                if (gameDeadZoneOn.booleanValue()) {
                    gameDeadZoneOn = false;
                    gameDeadZoneIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                    gameDeadZoneDetailLayout.setVisibility(View.GONE);
                } else {
                    gameDeadZoneOn = true;
                    gameDeadZoneIcon.setImageDrawable(d().getDrawable(R.mipmap.on_small));
                    gameDeadZoneDetailLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.game_dead_zone_tip: //游戏死区
                tipDialog = new ConfirmAlert(b(), a(R.string.mouse_game_dead_zone));
                tipDialog.showMessage();
                break;

            case R.id.deadzoneX_minus:
                sendBlocked = true;
                deadZoneXSeekBar.setProgress(deadZoneXSeekBar.getProgress() - 1);
                break;

            case R.id.deadzoneX_add:
                sendBlocked = true;
                deadZoneXSeekBar.setProgress(deadZoneXSeekBar.getProgress() + 1);
                break;


            case R.id.deadzoneY_minus:
                sendBlocked = true;
                deadZoneYSeekBar.setProgress(deadZoneYSeekBar.getProgress() - 1);
                break;

            case R.id.deadzoneY_add:
                sendBlocked = true;
                deadZoneYSeekBar.setProgress(deadZoneYSeekBar.getProgress() + 1);
                break;


            case R.id.trajectoryRL:
                if (trajectoryOn.booleanValue()) {
                    trajectoryOn = false;
                    trajectoryIcon.setImageDrawable(d().getDrawable(R.mipmap.off_small));
                    trajectoryDetailLayout.setVisibility(View.GONE);
                } else {
                    trajectoryOn = true;
                    trajectoryIcon.setImageDrawable(d().getDrawable(R.mipmap.on_small));
                    trajectoryDetailLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.mouse_trajectory_tip: //轨迹补正的提示信息
                tipDialog = new ConfirmAlert(b(), a(R.string.mouse_trajectory));
                tipDialog.showMessage();
                break;

            case R.id.trajetoryK_minus:
                sendBlocked = true;
                offsetSeekBar.setProgress(offsetSeekBar.getProgress() - 1);
                break;

            case R.id.trajetoryK_add:
                sendBlocked = true;
                offsetSeekBar.setProgress(offsetSeekBar.getProgress() + 1);
                break;


            case R.id.trajetoryB_minus:
                sendBlocked = true;
                pressureSeekBar.setProgress(pressureSeekBar.getProgress() - 1);
                break;

            case R.id.trajetoryB_add:
                sendBlocked = true;
                pressureSeekBar.setProgress(pressureSeekBar.getProgress() + 1);
                break;

            case R.id.pad_recovery://pad配置恢复
                currentDeviceId = 0;
                Profile tempRecoveryProfile3 = (Profile) new PreferenceStore(b(), preferenceName).getObject("key",
                        ConfigRecord.class).getProfiles().get(1);
                // The second packet reads slots 16 to 31, so the stored key map needs at least 32
                // entries.
                int[] tempRecoveryValues = tempRecoveryProfile3.getKeyMap();
                buttonItems.clear();

                MeasurementData data;
                // Only slots 0 to 20 are copied into the list and into settings. The mouse slots
                // stay as they were.
                for (int i = 0; i < 21; i++) {
                    data = new MeasurementData();
                    data.setKeyName(InputUtils.getKeyName(tempRecoveryValues[i]));
                    data.setKeyCode(tempRecoveryValues[i]);
                    data.setButtonName("Button" + (i + 1));
                    buttonItems.add(data);
                }
                buttonAdapter.notifyDataSetChanged();
                settings.setCurveMode(tempRecoveryProfile3.getCurveMode());
                for (int i = 0; i < 21; i++) {
                    settings.getKeyMap()[i] = tempRecoveryValues[i];
                }

                // 缓存1: padLeft
                byte[] deadZoneLst = new byte[20];
                // First pad packet. 0x10 is the 16 codes for slots 0 to 15. Address 232 is 0x00E8,
                // so byte 3 gets 0x00 and byte 2 gets 0xE8.
                deadZoneLst[0] = (byte) 0x90;
                deadZoneLst[1] = (byte) 0x10;
                String binary_length_id = Integer.toBinaryString(232);
                int zero_12 = 16 - binary_length_id.length();
                if (zero_12 > 0) {
                    for (int j = 0; j < zero_12; j++) {
                        binary_length_id = "0" + binary_length_id;
                    }
                }
                deadZoneLst[3] = (byte) Integer.parseInt(
                        binary_length_id.substring(0, 8), 2);
                deadZoneLst[2] = (byte) Integer.parseInt(
                        binary_length_id.substring(8, 16), 2);
                for (int i = 4; i < 20; i++) {
                    deadZoneLst[i] = (byte) tempRecoveryValues[i - 4];
                }
                for (int j = 0; j < 20; j++) {
                    padBuffer[j] = deadZoneLst[j];
                }
                deadZoneLst = new byte[20];
                deadZoneLst[0] = (byte) 0x90;
                // 0x05 counts the remaining slots, since 16 + 5 = 21. Address 247 is 0x00F7.
                deadZoneLst[1] = 0x05;
                binary_length_id = Integer.toBinaryString(247);
                zero_12 = 16 - binary_length_id.length();
                if (zero_12 > 0) {
                    for (int j = 0; j < zero_12; j++) {
                        binary_length_id = "0" + binary_length_id;
                    }
                }
                deadZoneLst[3] = (byte) Integer.parseInt(
                        binary_length_id.substring(0, 8), 2);
                deadZoneLst[2] = (byte) Integer.parseInt(
                        binary_length_id.substring(8, 16), 2);
                for (int i = 4; i < 20; i++) {
                    // i - 4 + 16 maps bytes 4 to 19 onto slots 16 to 31, though byte 1 counts only
                    // 5 of them.
                    deadZoneLst[i] = (byte) tempRecoveryValues[i - 4 + 16];
                }
                for (int j = 0; j < 20; j++) {
                    padBuffer[j + 20] = deadZoneLst[j];
                }
                // Only the first packet goes out now. The second stays in padBuffer bytes 20 to
                // 39.
                for (int i = 0; i < 20; i++) {
                    commandBuffer[i] = padBuffer[i];
                }
                // After this the counter reads 1 and the flag marks the second packet as pending.
                isSendingDeadZone = true;
                deadZoneChunkIndex++;
                sendSettingsMessage();

                break;
            case R.id.pad_delete:
                // Pad delete sets all 21 slots to key code 0 and sends the same two-packet layout
                // with an all-zero payload.
                currentDeviceId = 2;
                buttonItems.clear();
                // data, deadZoneLst, binary_length_id and zero_12 are declared in the pad_recovery
                // case. The switch body is one scope and each is assigned here before use, so
                // wrapping that case in braces would break this one.
                for (int i = 0; i < 21; i++) {
                    data = new MeasurementData();
                    data.setKeyName(InputUtils.getKeyName(0));
                    data.setKeyCode(0);
                    data.setButtonName("Button" + (i + 1));
                    buttonItems.add(data);
                }
                buttonAdapter.notifyDataSetChanged();
                for (int i = 0; i < 21; i++) {
                    settings.getKeyMap()[i] = 0;
                }
                // 缓存1: padLeft
                deadZoneLst = new byte[20];
                deadZoneLst[0] = (byte) 0x90;
                deadZoneLst[1] = (byte) 0x10;
                binary_length_id = Integer.toBinaryString(232);
                zero_12 = 16 - binary_length_id.length();
                if (zero_12 > 0) {
                    for (int j = 0; j < zero_12; j++) {
                        binary_length_id = "0" + binary_length_id;
                    }
                }
                deadZoneLst[3] = (byte) Integer.parseInt(
                        binary_length_id.substring(0, 8), 2);
                deadZoneLst[2] = (byte) Integer.parseInt(
                        binary_length_id.substring(8, 16), 2);
                for (int i = 4; i < 20; i++) {
                    deadZoneLst[i] = (byte) 0;
                }
                for (int j = 0; j < 20; j++) {
                    padBuffer[j] = deadZoneLst[j];
                }
                deadZoneLst = new byte[20];
                deadZoneLst[0] = (byte) 0x90;
                deadZoneLst[1] = 0x05;
                binary_length_id = Integer.toBinaryString(247);
                zero_12 = 16 - binary_length_id.length();
                if (zero_12 > 0) {
                    for (int j = 0; j < zero_12; j++) {
                        binary_length_id = "0" + binary_length_id;
                    }
                }
                deadZoneLst[3] = (byte) Integer.parseInt(
                        binary_length_id.substring(0, 8), 2);
                deadZoneLst[2] = (byte) Integer.parseInt(
                        binary_length_id.substring(8, 16), 2);
                for (int i = 4; i < 20; i++) {
                    deadZoneLst[i] = (byte) 0;
                }
                for (int j = 0; j < 20; j++) {
                    padBuffer[j + 20] = deadZoneLst[j];
                }
                for (int i = 0; i < 20; i++) {
                    commandBuffer[i] = padBuffer[i];
                }
                isSendingDeadZone = true;
                deadZoneChunkIndex++;
                sendSettingsMessage();

                break;
            case R.id.pad_mouse_recovery// Mouse-pad 配置恢复
            :
                currentDeviceId = 0;
                // This reads profile index 0, while the other recovery paths read index 1. get(0)
                // throws when the list is empty.
                Profile tempRecoveryProfile4 = (Profile) new PreferenceStore(b(), preferenceName).getObject("key",
                        ConfigRecord.class).getProfiles().get(0);
                mouseLeftButton.setText(InputUtils.getKeyName(tempRecoveryProfile4.getKeyMap()[22]));
                mouseLeftButton.setTag(tempRecoveryProfile4.getKeyMap()[22]);
                mouseRightButton.setText(InputUtils.getKeyName(tempRecoveryProfile4.getKeyMap()[23]));
                mouseRightButton.setTag(tempRecoveryProfile4.getKeyMap()[23]);
                scrollPressButton.setText(InputUtils.getKeyName(tempRecoveryProfile4.getKeyMap()[24]));
                scrollPressButton.setTag(tempRecoveryProfile4.getKeyMap()[24]);
                mouseForwardButton.setText(InputUtils.getKeyName(tempRecoveryProfile4.getKeyMap()[25]));
                mouseForwardButton.setTag(tempRecoveryProfile4.getKeyMap()[25]);
                mouseAfterButton.setText(InputUtils.getKeyName(tempRecoveryProfile4.getKeyMap()[26]));
                mouseAfterButton.setTag(tempRecoveryProfile4.getKeyMap()[26]);
                scrollUpButton.setText(InputUtils.getKeyName(tempRecoveryProfile4.getKeyMap()[29]));
                scrollUpButton.setTag(tempRecoveryProfile4.getKeyMap()[29]);
                scrollDownButton.setText(InputUtils.getKeyName(tempRecoveryProfile4.getKeyMap()[30]));
                scrollDownButton.setTag(tempRecoveryProfile4.getKeyMap()[30]);
                volumeAddButton.setText(InputUtils
                        .getKeyName(tempRecoveryProfile4.getKeyMap()[27]));
                volumeAddButton.setTag(settings.getKeyMap()[27]);
                volumeMinusButton.setText(InputUtils
                        .getKeyName(tempRecoveryProfile4.getKeyMap()[28]));
                volumeMinusButton.setTag(settings.getKeyMap()[28]);
                mouseRight1Button.setText(InputUtils
                        .getKeyName(tempRecoveryProfile4.getKeyMap()[41]));
                mouseRight1Button.setTag(settings.getKeyMap()[41]);
                mouseRight2Button.setText(InputUtils
                        .getKeyName(tempRecoveryProfile4.getKeyMap()[42]));
                mouseRight2Button.setTag(settings.getKeyMap()[42]);
                mouseRight3Button.setText(InputUtils
                        .getKeyName(tempRecoveryProfile4.getKeyMap()[43]));
                mouseRight3Button.setTag(settings.getKeyMap()[43]);

                mouseLeftButton.postInvalidate();
                mouseRightButton.postInvalidate();
                scrollPressButton.postInvalidate();
                mouseForwardButton.postInvalidate();
                mouseAfterButton.postInvalidate();
                scrollUpButton.postInvalidate();
                scrollDownButton.postInvalidate();

                // Only slots 22 to 30 are copied into settings. Slots 41 to 43 keep their current
                // values.
                settings.getKeyMap()[22] = tempRecoveryProfile4.getKeyMap()[22];
                settings.getKeyMap()[23] = tempRecoveryProfile4.getKeyMap()[23];
                settings.getKeyMap()[24] = tempRecoveryProfile4.getKeyMap()[24];
                settings.getKeyMap()[25] = tempRecoveryProfile4.getKeyMap()[25];
                settings.getKeyMap()[26] = tempRecoveryProfile4.getKeyMap()[26];
                settings.getKeyMap()[27] = tempRecoveryProfile4.getKeyMap()[27];
                settings.getKeyMap()[28] = tempRecoveryProfile4.getKeyMap()[28];
                settings.getKeyMap()[29] = tempRecoveryProfile4.getKeyMap()[29];
                settings.getKeyMap()[30] = tempRecoveryProfile4.getKeyMap()[30];

                // One packet covers slots 22 to 30. 0x09 in byte 1 is the nine codes in bytes 4 to
                // 12. Address bytes 0x6A and 0x00 give 106, and bytes 13 to 19 are zero.
                commandBuffer[0] = (byte) 0x90;
                commandBuffer[1] = (byte) 0x09;
                commandBuffer[2] = (byte) 0x6A;
                commandBuffer[3] = (byte) 0x00;
                commandBuffer[4] = (byte) tempRecoveryProfile4.getKeyMap()[22];
                commandBuffer[5] = (byte) tempRecoveryProfile4.getKeyMap()[23];
                commandBuffer[6] = (byte) tempRecoveryProfile4.getKeyMap()[24];
                commandBuffer[7] = (byte) tempRecoveryProfile4.getKeyMap()[25];
                commandBuffer[8] = (byte) tempRecoveryProfile4.getKeyMap()[26];
                commandBuffer[9] = (byte) tempRecoveryProfile4.getKeyMap()[27];
                commandBuffer[10] = (byte) tempRecoveryProfile4.getKeyMap()[28];
                commandBuffer[11] = (byte) tempRecoveryProfile4.getKeyMap()[29];
                commandBuffer[12] = (byte) tempRecoveryProfile4.getKeyMap()[30];
                for (int i = 13; i < 20; i++) {
                    commandBuffer[i] = 0x00;
                }
                sendSettingsMessage();
                // The flag is set only after sendSettingsMessage returns.
                isSendingSimple = true;

                break;

        }
    }
}
