package com.ralmenix.device_manager.androidapp.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.l;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.KeyMoveAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.DeviceEventListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.ConfirmAlert;
import com.ralmenix.device_manager.androidapp.common.NumberScaleDpiSeekbar;
import com.ralmenix.device_manager.androidapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.androidapp.profile.MeasurementData;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_BallisticCurve;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_DeadZone;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_Trajectory;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.ProfileSender;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsFragment extends l implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, DeviceEventListener, Saveable {
    private View rootView;

    private View mouseDetailView;

    private View adsUseView;

    private View adsFunctionLayout;
    private RelativeLayout adsMouseLayout;
    private RelativeLayout adsFunctionLayout2;
    private RelativeLayout normalKeyboardLayout;
    private RelativeLayout curveLayout;
    private RelativeLayout normalMouseLayout;

    private NumberScaleDpiSeekbar dpiSeekBar;

    private Surfaceview_BallisticCurve ballisticCurveView;
    private Surfaceview_DeadZone deadZoneView;
    private Surfaceview_Trajectory trajectoryView;

    private float deadZoneValue;
    private float trajectoryValue;

    private TextView delayText;

    private RelativeLayout adsDelayLayout;

    private int backlightState;
    private int flagB;
    private int flagBit2;
    private int flagBit3;
    private int adsState;
    private int flagBit5;
    private int flagBit6;
    private int extraState;

    private ImageView adsMouseOnOff;

    private ImageView adsFunctionOnOff;

    private ImageView keyboardSwitch;
    private ImageView joystickSwitch;
    private ImageView mouseSwitch;

    private NumberScaleSeekbar deadZoneSeekBar;

    private NumberScaleSeekbar  angleSeekBar;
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

    private Switch lockSwitch;

    private Switch autoSwitch;

    private Switch enableSwitch;

    private Switch backlightSwitch;

    private Switch adsSwitch;
    private Switch adsLockSwitch;

    private ImageView outputImage;

    private ScrollView adsScrollView;
    private Button lineButton;
    private ImageView padStickImage1;
    private ImageView padStickImage2;
    private ImageView padStickImage3;
    private ImageView padStickImage4;

    private Button mouseRecoveryButton;
    private Button mouseDefaultButton;

    private Button functionRecoveryButton;
    private Button functionDefaultButton;

    private Button dpadButton;
    private Button leftStickButton;
    private Button padLsButton;
    private Button scrollUpButton;
    private Button scrollDownButton;
    private Button scrollPressButton;
    private Button mouseLeftButton;
    private Button mouseRightButton;
    private Button mouseForwardButton;
    private Button mouseAfterButton;
    private Button volumeAddButton;
    private Button volumeMinusButton;
    private Button mouseRight1Button;
    private Button mouseRight2Button;
    private Button mouseRight3Button;
    private Button centerButton;

    private LinearLayout keyboardPadLayout;
    private LinearLayout joystickPadLayout;
    private LinearLayout mousePadLayout;

    private RelativeLayout backlightLayout;
    private Switch bypassSwitch;
    private RelativeLayout speedLayout;

    private RelativeLayout yxLayout;

    private RelativeLayout ballisticLayout;

    private RelativeLayout gameDeadZoneLayout;

    private RelativeLayout trajectoryLayout;

    private RelativeLayout walkLayout;
    private RelativeLayout snipeLayout;
    private RelativeLayout quickLayout;
    private RelativeLayout dpiPanel;
    private RelativeLayout deadZonePanel;

    private RelativeLayout speedPanel1;
    private RelativeLayout speedPanel2;
    private RelativeLayout yxPanel;
    private RelativeLayout walkPanel1;
    private RelativeLayout snipePanel1;
    private RelativeLayout snipePanel2;


    private ImageButton dpiMinusButton;
    private ImageButton dpiAddButton;
    private ImageButton deadZoneMinusButton;
    private ImageButton deadZoneAddButton;
    private ImageButton speedXMinusButton;
    private ImageButton speedXAddButton;
    private ImageButton speedYMinusButton;
    private ImageButton speedYAddButton;
    private ImageButton yxMinusButton;
    private ImageButton yxAddButton;

    /**
     * Static, so one value is shared by every instance of this fragment and survives any single
     * instance. It holds -1 until something assigns a mode.
     */
    public static int currentMode = -1;

    private Handler messageHandler;

    private String configType;
    private int profileKind;

    private LinearLayout adsMousePanel;
    private LinearLayout ballisticDetailLayout;
    private LinearLayout gameDeadZoneDetailLayout;
    private LinearLayout trajectoryDetailLayout;

    private RelativeLayout walkHoldLayout;
    private RelativeLayout snipeHoldLayout;
    private RelativeLayout quickHoldLayout;
    private RelativeLayout quickOutputLayout;
    private RelativeLayout dpiLayout;
    private RelativeLayout deadZoneLayout;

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

    private ImageButton dpiTipButton;
    private ImageButton deadZoneTipButton;
    private ImageButton speedTipButton;
    private ImageButton yxTipButton;
    private ImageButton ballisticTipButton;
    private ImageButton gameDeadZoneTipButton;
    private ImageButton trajectoryTipButton;
    private ImageButton walkTipButton;
    private ImageButton snipeTipButton;
    private ImageButton quickTipButton;
    private ImageButton lockTipButton;
    private ImageButton ballisticXMinusButton;
    private ImageButton ballisticXAddButton;
    private ImageButton ballisticYMinusButton;
    private ImageButton ballisticYAddButton;
    private ImageButton deadZoneXMinusButton;
    private ImageButton deadZoneXAddButton;
    private ImageButton deadZoneYMinusButton;
    private ImageButton deadZoneYAddButton;
    private ImageButton trajectoryKMinusButton;
    private ImageButton trajectoryKAddButton;
    private ImageButton trajectoryBMinusButton;
    private ImageButton trajectoryBAddButton;
    private ImageButton walkMinusButton;
    private ImageButton walkAddButton;
    private ImageButton snipeXMinusButton;
    private ImageButton snipeXAddButton;
    private ImageButton snipeYMinusButton;
    private ImageButton snipeYAddButton;
    private ImageButton verticalLookTipButton;

    private ConfirmAlert tipDialog;

    private ListView keyboardListView;
    private KeyMoveAdapter buttonAdapter;
    private String curveFileName;

    private Profile deviceParams;
    private Boolean adsMouseOn = false;
    private Boolean adsMouseState = false;
    private Boolean adsFunctionOn = false;
    private Boolean keyboardOn= false;
    private Boolean joystickOn = false;
    private Boolean mouseOn = false;

    private HashMap<Integer, Integer> valueMap = new HashMap<>();
    private List<Integer> pointIndexes = new ArrayList<>();

    private int currentIndex = 0;
    private int lowerKey = -1;
    private int upperKey = -1;
    private HashMap<Integer, Integer> outputMap = new HashMap<>();

    long requestId = 1L;

    private boolean configSent = false;
    private int modeChunkIndex = 0;
    private int delayMs = 0;
    /**
     * One 20-byte packet is reused for every outgoing request. Each path overwrites only the bytes
     * it needs, and byte 0 is written only when a whole chunk is copied in.
     */
    private byte[] commandBuffer = new byte[20];
    private String deviceName = "";
    private int storedSelection = 0;

    private String currentProfile = "";


    private ConfigRecord paramInfo = new ConfigRecord();

    private Profile settings = new Profile();

    /**
     * Two 20-byte chunks. The receiver sends one per acknowledgement while ballisticIndex is below
     * 2.
     */
    private byte[] ballisticBuffer = new byte[40];
    private boolean ballisticSent = false;
    private int ballisticIndex = 0;
    private int curveChunkIndex = 0;
    private int deadZoneChunkIndex = 0;
    private int packetIndex = 0;
    private int configPacketIndex = 0;
    /**
     * Twelve 20-byte slots. The receiver copies the slot at curveChunkIndex * 20 while that index
     * is below 11.
     */
    private byte[] commandPackets = new byte[240];
    /**
     * Two 20-byte chunks, sent one per acknowledgement while deadZoneChunkIndex is below 2.
     */
    private byte[] padBuffer = new byte[40];
    /**
     * Ten 20-byte slots. The receiver copies the slot at packetIndex * 20 while that index is
     * below 9.
     */
    private byte[] payload = new byte[200];
    /**
     * Eight 20-byte chunks, all of which go out before the transfer finishes.
     */
    private byte[] configPackets = new byte[160];
    /**
     * The receiver checks these flags in a fixed order: ballisticSent, isSendingCurve,
     * isSendingDeadZone, dataReady, isSendingSimple, configUpdated, configSent, isSendingReset. If
     * more than one is set, only the first is advanced.
     */
    private boolean isSendingCurve = false;
    private boolean isSendingDeadZone = false;
    private boolean dataReady = false;
    private boolean isSendingSimple = false;
    private boolean configUpdated = false;
    private int currentDeviceId = -1;
    private boolean isSendingReset = false;

    // Handles device responses: each acknowledged chunk triggers the next 20-byte chunk of the pending transfer
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled, and only for it is the broadcast aborted below.
            if (intent.getAction() == MainActivity.profileGameSettingResponseAction) {
                if (intent != null) {
                    // The response must carry at least five bytes, because byte 4 is read as the
                    // status. A value of 1 counts as an acknowledgement, and any other value ends
                    // the current transfer as a failure.
                    byte[] result = intent.getByteArrayExtra("data");
                    if (ballisticSent) {
                        if (result[4] == 1) {
                            // Worked example: the ack with index 0 sends bytes 0-19, the ack with
                            // index 1 sends bytes 20-39, and the third ack takes the finishing
                            // branch.
                            if (ballisticIndex < 2) {
                                for (int i = 0; i < 20; i++) {
                                    commandBuffer[i] = ballisticBuffer[ballisticIndex * 20 + i];
                                }
                                ballisticIndex++;
                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                c().sendBroadcast(intent1);
                            } else {
                                // Teardown stops the timer, closes the dialog, resets the index
                                // and swaps in a fresh zeroed buffer. This way the next transfer
                                // starts from chunk 0 with no old bytes left over.
                                b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                ballisticSent = false;
                                ballisticIndex = 0;
                                ballisticBuffer = new byte[40];
                                ToastUtil.showToast(b(), R.string.parameter_success);
                            }
                        } else {
                            // A rejected chunk abandons the rest of the transfer with the same
                            // teardown. There is no retry.
                            b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            ballisticSent = false;
                            ballisticIndex = 0;
                            ballisticBuffer = new byte[40];
                            ToastUtil.showToast(b(), R.string.parameter_fail);
                        }
                    } else if (isSendingCurve) {
                        if (result[4] == 1) {
                            // The last chunk sent here is index 10, which covers bytes 200-219.
                            // The ack that follows finishes the transfer.
                            if (curveChunkIndex < 11) {
                                for (int i = 0; i < 20; i++) {
                                    commandBuffer[i] = commandPackets[curveChunkIndex * 20 + i];
                                }
                                curveChunkIndex++;
                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                c().sendBroadcast(intent1);
                            } else {
                                b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                isSendingCurve = false;
                                curveChunkIndex = 0;
                                commandPackets = new byte[240];
                                ProfileSender.showResult(b(), true, currentDeviceId);
                            }
                        } else {
                            b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            isSendingCurve = false;
                            curveChunkIndex = 0;
                            commandPackets = new byte[240];
                            ProfileSender.showResult(b(), false, currentDeviceId);
                        }
                    } else if (isSendingDeadZone) {
                        if (result[4] == 1) {
                            if (deadZoneChunkIndex < 2) {
                                for (int i = 0; i < 20; i++) {
                                    commandBuffer[i] = padBuffer[deadZoneChunkIndex * 20 + i];
                                }
                                deadZoneChunkIndex++;
                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                c().sendBroadcast(intent1);
                            } else {
                                b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                isSendingDeadZone = false;
                                deadZoneChunkIndex = 0;
                                padBuffer = new byte[40];
                                ProfileSender.showResult(b(), true, currentDeviceId);
                            }
                        } else {
                            b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            isSendingDeadZone = false;
                            deadZoneChunkIndex = 0;
                            padBuffer = new byte[40];
                            ProfileSender.showResult(b(), false, currentDeviceId);
                        }
                    } else if (dataReady) {
                        if (result[4] == 1) {
                            // The last chunk sent here is index 8, which covers bytes 160-179. The
                            // ack that follows finishes the transfer.
                            if (packetIndex < 9) {
                                for (int i = 0; i < 20; i++) {
                                    commandBuffer[i] = payload[packetIndex * 20 + i];
                                }
                                packetIndex++;
                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                c().sendBroadcast(intent1);
                            } else {
                                b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                dataReady = false;
                                packetIndex = 0;
                                payload = new byte[200];
                                ProfileSender.showResult(b(), true, currentDeviceId);
                            }
                        } else {
                            b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            dataReady = false;
                            packetIndex = 0;
                            payload = new byte[200];
                            ProfileSender.showResult(b(), false, currentDeviceId);
                        }
                    } else if (isSendingSimple) {
                        // A single-packet transfer, so the first response ends it either way.
                        if (result[4] == 1) {
                            b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            isSendingSimple = false;
                            ProfileSender.showResult(b(), true, currentDeviceId);
                        } else {
                            b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            isSendingSimple = false;
                            ProfileSender.showResult(b(), false, currentDeviceId);
                        }
                    } else if (configUpdated) {
                        if (result[4] == 1) {
                            // Indexes 0-7 cover all 160 bytes of configPackets.
                            if (configPacketIndex < 8) {
                                for (int i = 0; i < 20; i++) {
                                    commandBuffer[i] = configPackets[configPacketIndex * 20 + i];
                                }
                                configPacketIndex++;
                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                c().sendBroadcast(intent1);
                            } else {
                                b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                configUpdated = false;
                                configPacketIndex = 0;
                                configPackets = new byte[160];
                                ToastUtil.showToast(b(), R.string.parameter_success);
                            }
                        } else {
                            b().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            configUpdated = false;
                            configPacketIndex = 0;
                            configPackets = new byte[160];
                            ToastUtil.showToast(b(), R.string.parameter_fail);
                        }
                    } else if (configSent) {
                        if (result[4] == 1) {
                            // Each ack below two rebuilds and sends the same command 344 packet.
                            // The third ack ends the transfer.
                            if (modeChunkIndex < 2) {
                                commandBuffer[1] = 6;
                                // The command code is split into two bytes, low byte first at
                                // index 2. Worked example: 344 pads to "0000000101011000", so
                                // index 3 gets 1 and index 2 gets 88. Padding applies only to
                                // codes of up to 16 bits.
                                String string = Integer.toBinaryString(344);
                                int keyCount = string.length();
                                if (keyCount <= 16) {
                                    for (int i = 0; i < 16 - keyCount; i++) {
                                        string = "0" + string;
                                    }
                                }

                                commandBuffer[3] = (byte) Integer.parseInt(string.substring(0, 8), 2);
                                commandBuffer[2] = (byte) Integer.parseInt(string.substring(8, 16), 2);

                                // Bytes 4-9 come from outputMap keys 15-20. Each of those keys
                                // must be present, or intValue() throws NullPointerException.
                                // Values above 127 wrap when cast to byte.
                                for (int i = 4; i < 10; i++) {
                                    commandBuffer[i] = (byte) outputMap.get(i + 11).intValue();
                                }

                                // Bytes 10-19 are cleared so that nothing from an earlier chunk
                                // copy leaks into this packet.
                                for (int i = 10; i < 20; i++) {
                                    commandBuffer[i] = 0;
                                }

                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                c().sendBroadcast(intent1);
                                // The counter advances only after the broadcast. Two acks
                                // therefore produce two sends, and the third reaches the else
                                // branch.
                                modeChunkIndex++;
                            } else {
                                modeChunkIndex = 0;
                                configSent = false;
                                c().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                ToastUtil.showToast(b(), R.string.parameter_success);
                            }
                        } else {
                            modeChunkIndex = 0;
                            configSent = false;
                            c().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            ToastUtil.showToast(b(), R.string.parameter_fail);
                        }
                    } else if (isSendingReset) {
                        // This branch ignores result[4]. Any response triggers command 272 (index
                        // 2 = 16, index 3 = 1) with bytes 4-19 zeroed.
                        commandBuffer[1] = 1;
                        String string = Integer.toBinaryString(272);
                        int keyCount = string.length();
                        if (keyCount <= 16) {
                            for (int i = 0; i < 16 - keyCount; i++) {
                                string = "0" + string;
                            }
                        }

                        commandBuffer[3] = (byte) Integer.parseInt(string.substring(0, 8), 2);
                        commandBuffer[2] = (byte) Integer.parseInt(string.substring(8, 16), 2);
                        commandBuffer[4] = (byte) 0;
                        for(int i = 5; i < 20; i++) {
                            commandBuffer[i] = (byte) 0;
                        }
                        // The flag is cleared before sending, so the response to command 272 falls
                        // through to the final branch below.
                        isSendingReset = false;
                        Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                        intent1.putExtra("bytes_20", commandBuffer);
                        c().sendBroadcast(intent1);
                    } else {
                        // This is a response that no transfer is tracking. messageHandler must
                        // already be set, or this throws NullPointerException. Message 1 is posted
                        // before the toast.
                        messageHandler.sendEmptyMessage(1);
                        if (result[4] == 1) {
                            ToastUtil.showToast(b(), R.string.parameter_success);
                        } else {
                            ToastUtil.showToast(b(), R.string.parameter_fail);
                        }
                    }
                }
                // Ends an ordered broadcast here so lower-priority receivers of the same action
                // never see this response.
                this.abortBroadcast();
            }
        }
    };

    private String profileName = "";

    private Boolean curveChanged = false;

    private String selectedFileName = null;

    private Boolean sectionExpanded1 = false;
    private Boolean sectionExpanded2 = false;
    private Boolean sectionExpanded3 = false;
    private Boolean sectionExpanded4 = false;
    private Boolean sectionExpanded5 = false;
    private Boolean sectionExpanded6 = false;
    private Boolean sectionExpanded7 = false;
    private Boolean sectionExpanded8 = false;
    private Boolean sectionExpanded9 = false;
    private Boolean sectionExpanded10 = false;
    private Boolean sectionExpanded11 = false;
    private Boolean sectionExpanded12 = false;
    private Boolean sectionExpanded13 = false;

    private List<MeasurementData> measurementList = new ArrayList<>();

    private boolean isInitialized = false;

    // Builds command 321 in the command buffer with the seek bar level (1-based)
    private void sendProgress(SeekBar seekBar) {
        // This only fills commandBuffer and does not send it. The caller has to broadcast the
        // packet. Byte 1 is set to 1, and byte 0 is left as it was.
        commandBuffer[1] = 1;
        // Worked example: 321 pads to "0000000101000001", so index 3 gets 1 and index 2 gets 65.
        String string = Integer.toBinaryString(321);
        int keyCount = string.length();
        if (keyCount <= 16) {
            for (int i = 0; i < 16 - keyCount; i++) {
                string = "0" + string;
            }
        }

        commandBuffer[3] = (byte) Integer.parseInt(string.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(string.substring(8, 16), 2);
        // The level is 1-based, so progress 0 becomes level 1. Progress of 127 or more wraps to a
        // negative byte, but the bit pattern is kept.
        commandBuffer[4] = (byte) (seekBar.getProgress()+1);
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = (byte) 0;
        }
        // The profile stores the same 1-based level as the packet, so the saved setting matches
        // what was built for the device.
        settings.setLevel(seekBar.getProgress() + 1);
    }
}
