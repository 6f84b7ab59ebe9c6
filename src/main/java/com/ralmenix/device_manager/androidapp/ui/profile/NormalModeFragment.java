/*
 * Edits one stored controller profile on a single settings screen and pushes every change to the
 * device as 20-byte command frames. loadSettings reads the launching intent, chooses the store key
 * and the asset file, and loads the stored record into currentProfile. bindViews then wires every
 * control and copies currentProfile into them, so it must run after loadSettings. A user edit
 * updates currentProfile and the shared connection-state profile, fills the shared bytesApp
 * buffer, and goes out through sendCommand and the handler as a broadcast. Restores queue several
 * frames in byte arrays, and profileReceiver sends the next one after each accepted reply,
 * stopping after the last frame or on any refusal.
 */
package com.ralmenix.device_manager.androidapp.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.KeyMoveAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.DeviceEventListener;
import com.ralmenix.device_manager.androidapp.callbacks.KeySelectListener;
import com.ralmenix.device_manager.androidapp.callbacks.OutputSelectListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.common.AssignDialog;
import com.ralmenix.device_manager.androidapp.common.ConfirmAlert;
import com.ralmenix.device_manager.androidapp.common.NumberScaleDpiSeekbar;
import com.ralmenix.device_manager.androidapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.androidapp.common.OutputSelectDialog;
import com.ralmenix.device_manager.androidapp.common.PacketDecoder;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.profile.MeasurementData;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_BallisticCurve;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_DeadZone;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_Trajectory;
import com.ralmenix.device_manager.androidapp.ui.DeviceActivity;
import com.ralmenix.device_manager.androidapp.ui.GameSetingsActivity;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ProfileSender;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the one listener for every click, list item, switch and slider in its layout, and
 * implements onMouseInfo, saveProfile, activate and deactivate for the hosting screen. All of
 * these share currentProfile and bytesApp. Clicks, dialog callbacks, the receiver and the handler
 * all run on the main thread, so a frame that one method builds is read by the handler only after
 * that method has returned.
 */
public class NormalModeFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener,
        DeviceEventListener,Saveable{

    /**
     * Action of every request-frame broadcast here, both from the handler and from the chained
     * frames in profileReceiver; the 20 bytes travel in the "bytes_20" extra. Timer start and stop
     * use separate actions.
     */
    public static String PROFILE_REQUEST_ACTION = "com.ralmenix.device.managet.profile.request";

    /**
     * Inflated only on the first onCreateView call and reused on later calls.
     */
    private View rootView;
    //layout
    private RelativeLayout mouseRL,assignRL,functionRL;
    private RelativeLayout keyboardRow,joystickRow,mouseAssignRow;
    private NumberScaleSeekbar snipeXSeekBar,snipeYSeekBar;
    private NumberScaleDpiSeekbar dpiSeekBar;
    private Surfaceview_BallisticCurve ballisticCurveView;
    private Surfaceview_DeadZone deadZoneView;
    private Surfaceview_Trajectory trajectoryView;
    /**
     * Drawing values cached between slider changes. lastlookOvalY is 64 * deadZoneY / 100 from the
     * last dead zone Y change and scales trajectory B when it is drawn: Y 50 gives 32.0, and B 25
     * then draws 8.0. walklookK is trajectory K / 100. Both start at 0, so a B change made before
     * any Y change draws B as 0.
     */
    private float lastlookOvalY,walklookK;
    /**
     * Hold switches whose checked state mirrors single bits of the profile flag byte;
     * sendHoldFlags turns them into one command.
     */
    private Switch walkHoldSwitch,snipeHoldSwitch,quickHoldSwitch,verticalLookSwitch,backlightSwitch;
    private ImageView quickOutputImage;

    private LinearLayout keyboardLayout,joystickLayout,mouseAssignLayout;
    private ImageView mouseOnOffImage,assignOnOffImage,functionOnOffImage,keyboardOnOffImage,joystickOnOffImage,mouseAssignOnOffImage;

    private View mouseDetailView,assignPadView,functionSettingView;

    private NumberScaleSeekbar deadZoneSeekBar,speedXSeekBar,speedYSeekBar,yxSeekBar,ballisticXSeekBar,ballisticYSeekBar,
            deadZoneXSeekBar,deadZoneYSeekBar,trajectoryKSeekBar,trajectoryBSeekBar,walkSeekBar;

    /**
     * Scratch digits for the hold-flag byte, bit 0 to bit 7. Each must be 0 or 1. The digits are
     * joined as text and parsed in base 2, and Integer.parseInt throws NumberFormatException on
     * any other digit.
     */
    private int flagBit0,flagBit1,flagBit2,flagBit3,flagBit4,flagBit5,flagBit6,flagBit7;

    private Button assignPadDpButton,assignPadLsButton,assignPadRsButton,scrollUpButton,
            scrollDownButton,scrollPressButton,mouseLeftButton,mouseRightButton,mouseForwardButton,
            mouseAfterButton,volumeAddButton,volumeMinusButton,
            mouseRight1Button,mouseRight2Button,mouseRight3Button;
    //pad view
    private Button centerButton;
    /**
     * Created in onCreateView on the main thread. sendCommand only posts message 0 to it, so
     * bytesApp is read when the message is handled. That happens after the calling method has
     * finished filling the buffer and setting any transfer flag.
     */
    private Handler handler;

    private Button buttonLineButton,mouseRecoveryButton,mouseDefaultButton,padRecoveryButton,padDefaultButton,
            padDeleteButton,functionRecoveryButton,functionDefaultButton;
    private Button padMouseRecoveryButton,padMouseDefaultButton,padJoystickDefaultButton;
    private ImageView sbDownRight, sbUpRight, sbDownLeft, sbUpLeft;

    private ImageButton dpiMinusButton,dpiAddButton,deadZoneMinusButton,deadZoneAddButton,speedXMinusButton,speedXAddButton,
            speedYMinusButton,speedYAddButton,yxMinusButton,yxAddButton,ballisticXMinusButton,ballisticXAddButton,
            ballisticYMinusButton,ballisticYAddButton,deadZoneXMinusButton,deadZoneXAddButton,
            deadZoneYMinusButton,deadZoneYAddButton,trajectoryKMinusButton,trajectoryKAddButton,
            trajectoryBMinusButton,trajectoryBAddButton,walkMinusButton,walkAddButton,snipeXMinusButton,snipeXAddButton,
            snipeYMinusButton,snipeYAddButton;

    private ImageButton dpiTipButton, deadZoneTipButton,speedTipButton,yxTipButton,ballisticTipButton,gameDeadZoneTipButton,
            trajectoryTipButton,walkTipButton,snipeTipButton,quickTipButton,verticalLookTipButton;

    private RelativeLayout walkHoldLayout,snipeHoldLayout,quickHoldLayout,quickOutputLayout;
    private RelativeLayout dpiRow,deadZoneRow,speedRow,yxRow,ballisticRow,gameDeadZoneRow,trajectoryRow,
            walkRow,snipeRow,quickRow;
    private RelativeLayout dpiSeekBarLayout,deadZoneSeekBarLayout,speedXLayout,speedYLayout,yxLayout,walkLayoutSeek,snipeXSeekLayout,snipeYSeekLayout;
    private ImageView dpiToggleImage,deadZoneToggleImage,speedToggleImage,yxToggleImage,ballisticToggleImage,gameDeadZoneToggleImage,
            trajectoryToggleImage,walkToggleImage,snipeToggleImage,quickToggleImage;

    private ScrollView scrollView;
    /**
     * Taken from the launch intent's "type" extra. "local_profile" selects the database lookup in
     * loadSettings. "device_profile" is the only type sendCommand sends for when the stored device
     * type is 3.
     */
    private String profileType;

    private LinearLayout mouseContainer,padContainer;
    private LinearLayout ballisticDetail,deadZoneDetail,trajectoryDetail;
    private ListView keyListView;
    private KeyMoveAdapter keyAdapter;

    //profile
    private String profileFileName;
    /**
     * Parsed from the asset once, in loadSettings. The assign dialogs read its button slots as
     * each slot's default key, while the "default" buttons parse the asset again on each tap.
     */
    private Profile defaultProfile;

    /**
     * Holds the last help dialog shown; every tip button replaces it with a new ConfirmAlert.
     */
    private ConfirmAlert tipDialog;
    /**
     * Open or closed state of the three top sections. Each tap flips one flag and swaps its large
     * on/off image. Closing the assign section also closes its three sub-rows and resets their
     * flags.
     */
    private Boolean mouseExpanded = false,assignExpanded = false,functionExpanded = false;
    /**
     * Open state of the keyboard, joystick and mouse sub-rows inside the assign section. They use
     * the small on/off images.
     */
    private Boolean keyboardExpanded = false, joystickExpanded = false,mouseAssignExpanded = false;

    /**
     * Set points of the ballistic curve, mapping a curve index 0..20 to a y value. It starts with
     * 0→0 and 20→100 as end points. ballisticXList holds the same keys as a list, which
     * sendBallisticY sorts before interpolating.
     */
    private HashMap<Integer,Integer> ballisticMap = new HashMap<Integer,Integer>();
    /**
     * Keys of ballisticMap kept as a list for the curve view and for the ordered neighbour
     * searches; a key is added only if it is not already present.
     */
    private List<Integer> ballisticXList = new ArrayList<Integer>();
    /**
     * Curve index last chosen on the X bar, set only in updateBallisticX. A Y change stores its
     * value under this index, so before any X change, Y edits go to index 0.
     */
    private int ballisticXProgress = 0;
    /**
     * Scratch neighbours used while interpolating; -1 means not found and is turned into 0 or 20.
     * Both methods that use them reset them to -1 after each point, so the next search starts
     * clean.
     */
    private int lowterXIndex = -1,upperXIndex = -1;
    /**
     * All 21 curve points in the form they are sent: set points as they are and interpolated
     * points with 0x80 added. sendBallisticY rebuilds it for the first curve frame, and
     * profileReceiver reads keys 15..20 from it for the second.
     */
    private HashMap<Integer,Integer> ballisticFullMap = new HashMap<Integer,Integer>();
    /**
     * Shifted left by 7 to give 0x80, the bit that marks a curve point as interpolated rather than
     * set by the user.
     */
    long flagMask = 0x01;
    /**
     * Two-frame curve write. sendBallisticY fills frame 1 and sets the count to 1. The receiver
     * sends frame 2 on the first reply and ends the transfer on the second.
     */
    private boolean curveTransferInProgress = false;
    private int curveTransferChunk = 0;
    /**
     * Stored record for profileKey. loadSettings replaces it with the PreferenceStore lookup,
     * which is null when nothing is stored there.
     */
    private ConfigRecord record = new ConfigRecord();
    /**
     * Working copy that every control edits and saveProfile writes back. When a record exists,
     * this is the record's first profile object itself, while the connection state gets a copy.
     * That is why each edit below updates both.
     */
    private Profile currentProfile = new Profile();

    /**
     * Queue for the straight-line curve reset. The receiver copies frame buttonLineChunk into
     * bytesApp and replaces the array with a zeroed one when the transfer ends.
     */
    private byte[] buttonLineFrames = new byte[40];    // 2 frames of 20 bytes
    private boolean buttonLineTransferInProgress = false;
    /**
     * Index of the next frame to send in each transfer. The starter sends frame 0 and sets the
     * index to 1. The receiver sends while the index is below the frame count, and it ends the
     * transfer on the reply after the last frame.
     */
    private int buttonLineChunk = 0;
    /**
     * Example for the 12 mouse frames: frame 0 leaves with the index at 1, replies 1 to 11 send
     * frames 1 to 11, and reply 12 finishes. That makes 12 accepted replies in all.
     */
    private int mouseTransferChunk = 0;
    private int buttonMapTransferChunk = 0;
    private int functionTransferChunk = 0;
    private int mouseButtonTransferChunk = 0;
    /**
     * The pad and mouse-button transfers have no frame array. Their second frame is built from
     * currentProfile inside the receiver when the first reply arrives.
     */
    private int padTransferChunk = 0;
    /**
     * Twelve mouse frames filled by applyDeviceConfig; frame k occupies bytes k * 20 to k * 20 +
     * 19.
     */
    private byte[] mouseFrames = new byte[240];        // 12 frames of 20 bytes
    private byte[] buttonMapFrames = new byte[40];     // 2 frames of 20 bytes
    private byte[] functionFrames = new byte[200];     // 10 frames of 20 bytes
    private boolean mouseTransferInProgress = false;
    private boolean buttonMapTransferInProgress = false;
    private boolean functionTransferInProgress = false;
    private boolean mouseButtonTransferInProgress = false;
    private boolean padTransferInProgress = false;
    /**
     * Passed to ProfileSender.showResult when a queued transfer ends. Only the recovery, default
     * and delete buttons set it; otherwise it keeps the last value set.
     */
    private int pendingActionType = -1;  // 0=recovery, 1=default, 2=delete
    /** Set after a dead zone Y or trajectory K change; the next reply triggers one more command. */
    private boolean followUpCommandPending = false;

    /** Handles device replies and sends the next queued frame of a running transfer. */
    private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches each reply to the first transfer flag that is set, in the order below.
            // data[4] == 1 counts as acceptance in every branch except the follow-up, which does
            // not check it. A refusal ends that transfer at once: the timer stops, the dialog
            // closes, the counter and queue are reset, and a failure message shows.
            if(intent.getAction() == MainActivity.profileGameSettingResponseAction) {
                if (intent != null) {
                    // Reply frame; byte 4 carries the result that every branch below tests.
                    byte[] data = intent.getByteArrayExtra("data");
                    // Straight-line curve: two frames. After the first reply buttonLineChunk is 1,
                    // so frame 1 goes out; the second reply finishes the transfer.
                    if(buttonLineTransferInProgress) {
                        if (data[4] == 1) {
                            if (buttonLineChunk < 2) {
                                for (int i = 0; i < 20; i++) {
                                    // Copies frame k from bytes k * 20 to k * 20 + 19 of the
                                    // queue; for example, chunk 1 copies bytes 20..39.
                                    bytesApp[i] = buttonLineFrames[buttonLineChunk * 20 + i];
                                }
                                buttonLineChunk++;
                                Intent buttonLineReq = new Intent(PROFILE_REQUEST_ACTION);
                                buttonLineReq.putExtra("bytes_20", bytesApp);
                                // The next frame is broadcast here directly rather than through
                                // sendCommand. The timer and loading dialog started for frame 0
                                // therefore stay up for the whole transfer and are closed only in
                                // the final branches.
                                getActivity().sendBroadcast(buttonLineReq);
                            } else {
                                // Final accepted reply: stop the timer started with frame 0, close
                                // the dialog, reset the counter and queue, and show the result.
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                buttonLineTransferInProgress = false;
                                buttonLineChunk = 0;
                                buttonLineFrames = new byte[40];
                                ToastUtil.show(getContext(), R.string.parameter_success);
                            }
                        } else {
                            // Refused reply: the same cleanup as success, so a later tap can start
                            // a new transfer from frame 0.
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            buttonLineTransferInProgress = false;
                            buttonLineChunk = 0;
                            buttonLineFrames = new byte[40];
                            ToastUtil.show(getContext(), R.string.parameter_fail);
                        }
                    } else if(mouseTransferInProgress) {
                        if (data[4] == 1) {
                            if (mouseTransferChunk < 12) {
                                for (int i = 0; i < 20; i++) {
                                    bytesApp[i] = mouseFrames[mouseTransferChunk * 20 + i];
                                }
                                mouseTransferChunk++;
                                Intent mouseReq = new Intent(PROFILE_REQUEST_ACTION);
                                mouseReq.putExtra("bytes_20", bytesApp);
                                getActivity().sendBroadcast(mouseReq);
                            } else {
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                mouseTransferInProgress = false;
                                mouseTransferChunk = 0;
                                mouseFrames = new byte[240];
                                // The success wording depends on pendingActionType, which the
                                // button that started the restore set.
                                ProfileSender.showResult(getContext(), true, pendingActionType);
                            }
                        } else {
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            mouseTransferInProgress = false;
                            mouseTransferChunk = 0;
                            mouseFrames = new byte[240];
                            ProfileSender.showResult(getContext(), false, pendingActionType);
                        }
                    } else if (padTransferInProgress) {
                        if (data[4] == 1) {
                            if (padTransferChunk < 2) {
                                // Bytes 0 and 3 keep the values from frame 0 (0x90 and 0), so only
                                // byte 1, byte 2 and bytes 4 to 19 are rewritten here.
                                bytesApp[1] = 0x03;
                                bytesApp[2] = (byte) 0x82;
                                bytesApp[4] = (byte) currentProfile.getButtons()[46];
                                bytesApp[5] = (byte) currentProfile.getButtons()[47];
                                bytesApp[6] = (byte) currentProfile.getPadMode();
                                for (int i = 7; i < 20; i++) {
                                    bytesApp[i] = 0x00;
                                }
                                padTransferChunk++;
                                Intent padReq = new Intent(PROFILE_REQUEST_ACTION);
                                padReq.putExtra("bytes_20", bytesApp);
                                getActivity().sendBroadcast(padReq);
                            } else {
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                padTransferInProgress = false;
                                padTransferChunk = 0;
                                ProfileSender.showResult(getContext(), true, pendingActionType);
                            }
                        } else {
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            padTransferInProgress = false;
                            padTransferChunk = 0;
                            ProfileSender.showResult(getContext(), false, pendingActionType);
                        }
                    } else if (buttonMapTransferInProgress) {
                        if (data[4] == 1) {
                            if (buttonMapTransferChunk < 2) {
                                for (int i = 0; i < 20; i++) {
                                    bytesApp[i] = buttonMapFrames[buttonMapTransferChunk * 20 + i];
                                }
                                buttonMapTransferChunk++;
                                Intent buttonMapReq = new Intent(PROFILE_REQUEST_ACTION);
                                buttonMapReq.putExtra("bytes_20", bytesApp);
                                getActivity().sendBroadcast(buttonMapReq);
                            } else {
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                buttonMapTransferInProgress = false;
                                buttonMapTransferChunk = 0;
                                buttonMapFrames = new byte[40];
                                ProfileSender.showResult(getContext(), true, pendingActionType);
                            }
                        } else {
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            buttonMapTransferInProgress = false;
                            buttonMapTransferChunk = 0;
                            buttonMapFrames = new byte[40];
                            ProfileSender.showResult(getContext(), false, pendingActionType);
                        }
                    } else if (functionTransferInProgress) {
                        if (data[4] == 1) {
                            if (functionTransferChunk < 10) {
                                for (int i = 0; i < 20; i++) {
                                    bytesApp[i] = functionFrames[functionTransferChunk * 20 + i];
                                }
                                functionTransferChunk++;
                                Intent functionReq = new Intent(PROFILE_REQUEST_ACTION);
                                functionReq.putExtra("bytes_20", bytesApp);
                                getActivity().sendBroadcast(functionReq);
                            } else {
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                functionTransferInProgress = false;
                                functionTransferChunk = 0;
                                functionFrames = new byte[200];
                                ProfileSender.showResult(getContext(), true, pendingActionType);
                            }
                        } else {
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            functionTransferInProgress = false;
                            functionTransferChunk = 0;
                            functionFrames = new byte[200];
                            ProfileSender.showResult(getContext(), false, pendingActionType);
                        }
                    } else if (mouseButtonTransferInProgress) {
                        if (data[4] == 1) {
                            if (mouseButtonTransferChunk < 2) {
                                bytesApp[1] = 3;
                                bytesApp[2] = (byte) 0x7D;
                                bytesApp[3] = 0x00;
                                bytesApp[4] = (byte) currentProfile.getButtons()[41];
                                bytesApp[5] = (byte) currentProfile.getButtons()[42];
                                bytesApp[6] = (byte) currentProfile.getButtons()[43];
                                for (int i = 7; i < 20; i++) {
                                    bytesApp[i] = 0x00;
                                }
                                mouseButtonTransferChunk++;
                                Intent mouseBtnReq = new Intent(PROFILE_REQUEST_ACTION);
                                mouseBtnReq.putExtra("bytes_20", bytesApp);
                                getActivity().sendBroadcast(mouseBtnReq);
                            } else {
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                mouseButtonTransferInProgress = false;
                                mouseButtonTransferChunk = 0;
                                ProfileSender.showResult(getContext(), true, pendingActionType);
                            }
                        } else {
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            mouseButtonTransferInProgress = false;
                            mouseButtonTransferChunk = 0;
                            ProfileSender.showResult(getContext(), false, pendingActionType);
                        }
                    } else if(curveTransferInProgress) {
                        if (data[4] == 1) {
                            if (curveTransferChunk < 2) {
                                bytesApp[1] = 6;
                                bytesApp[2] = (byte) 0xC4;
                                bytesApp[3] = 0;
                                for (int i = 4; i < 10; i++) {
                                    // i runs 4..9, so i + 11 reads keys 15..20 in order. Each
                                    // value is unboxed and cut to a byte; for example, 193 (65
                                    // plus the 0x80 mark) becomes 0xC1.
                                    bytesApp[i] = (byte) (int) ballisticFullMap.get(i + 11);
                                }
                                for (int i = 10; i < 20; i++) {
                                    bytesApp[i] = 0x00;
                                }
                                Intent ballisticReq = new Intent(PROFILE_REQUEST_ACTION);
                                ballisticReq.putExtra("bytes_20", bytesApp);
                                getActivity().sendBroadcast(ballisticReq);
                                curveTransferChunk++;
                            } else {
                                curveTransferChunk = 0;
                                curveTransferInProgress = false;
                                getActivity().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                ToastUtil.show(getContext(), R.string.parameter_success);
                            }
                        } else {
                            curveTransferChunk = 0;
                            curveTransferInProgress = false;
                            getActivity().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            ToastUtil.show(getContext(), R.string.parameter_fail);
                        }
                    } else if (followUpCommandPending) {
                        bytesApp[1] = 1;
                        bytesApp[2] = (byte) 0x7C;
                        bytesApp[3] = 0;
                        bytesApp[4] = 0;
                        for (int i = 5; i < 20; i++) {
                            bytesApp[i] = 0x00;
                        }
                        // The flag is cleared before sending, so the reply to this extra frame
                        // falls to the last branch, which closes the dialog and shows the result.
                        followUpCommandPending = false;
                        Intent followUpReq = new Intent(PROFILE_REQUEST_ACTION);
                        followUpReq.putExtra("bytes_20", bytesApp);
                        getActivity().sendBroadcast(followUpReq);
                    } else {
                        getActivity().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        InputUtils.dismissLoadingDialog();
                        if (data[4] == 1) ToastUtil.show(getContext(), R.string.parameter_success);
                        else ToastUtil.show(getContext(), R.string.parameter_fail);
                    }
                }
                // Runs for every response intent after its branch, so the reply is not passed on
                // to receivers later in an ordered broadcast.
                abortBroadcast();
            }
        }
    };

    /**
     * The one outgoing buffer. Byte 0 is set to 0x90 in loadSettings and by the queued frames, and
     * the single-value senders write only bytes 1 to 19. Byte 1 holds the count of payload bytes
     * starting at byte 4 (1 for dpi, 4 for y/x), byte 2 holds the write code, and byte 3 is 0.
     */
    private byte[] bytesApp = new byte[20];
    /**
     * The intent's "name" extra. It is also the store key for local profiles and part of the key
     * for system profiles.
     */
    private String profileName = "";
    /**
     * 0, 1 or 2, matching the DP, LS and RS buttons. Any other value leaves all three pad buttons
     * in the main colour.
     */
    private int padMode = 0;
    /**
     * "DP", "LS" or "RS" for the current pad mode; it is passed to the centre-button assign dialog
     * as its title.
     */
    private String padType = "";
    /**
     * Name of the PreferenceStore that holds this profile; loadSettings, saveProfile and every
     * recovery button read the "key" entry from it.
     */
    private String profileKey = "";
    /**
     * Set when the ballistic Y bar is dragged, or tapped. onStopTrackingTouch sends the curve only
     * while it is set and then clears it, so releasing the Y bar without a change sends nothing.
     */
    private Boolean sliderChanged = false;
    /**
     * Set by a +/- tap just before setProgress. It makes the onProgressChanged that setProgress
     * fires send one command, and that handler clears it first. onClick clears it too, since a
     * tap at a slider limit fires no callback.
     */
    private Boolean adjustedByButton = false;
    /**
     * Open state of each detail row. Each row tap flips its flag, swaps the small on/off image and
     * shows or hides the row's bars and layouts.
     */
    private Boolean dpiExpanded=false,deadZoneExpanded=false,speedExpanded=false,yxExpanded=false,ballisticExpanded=false;
    private Boolean gameDeadZoneExpanded=false,trajectoryExpanded=false,walkExpanded=false,snipeExpanded=false,quickExpanded=false;
    private Boolean spareFlagE = false,spareFlagF = false;
    /**
     * Backs keyListView, with one entry per button slot 0..20 once filled. It is cleared and
     * refilled in place, so the adapter built over it in bindViews keeps seeing the same list.
     */
    private List<MeasurementData> keyItems = new ArrayList<>();

    /**
     * Makes the next trajectory B progress callback do nothing. It is set just before the dead
     * zone Y and trajectory K handlers zero the B bar. Without it, during a +/- tap the B handler
     * would find adjustedByButton still set, send a B command and clear the flag, and the Y or K
     * value would then not be sent.
     */
    private boolean ignoreTrajectoryB = false;

    /**
     * Reads the asset named by profileFileName from assets/profile on the class loader, takes its
     * first 404 bytes as unsigned values, and has PacketDecoder build a record whose first profile
     * is returned. An IOException prints its trace and returns null.
     */
    private Profile loadProfileFromAsset(){
        InputStream stream = getClass().getClassLoader().getResourceAsStream("assets/profile/" + profileFileName);
        Profile profile;
        try {
            // One read into a 512-byte buffer; only the first 404 bytes are used below.
            byte[] raw = new byte[512];
            stream.read(raw);
            int[] values = new int[404];
            for(int i = 0;i<404;i++){
                // Masking with 0xff turns each signed byte into 0..255; for example, byte -1
                // becomes 255.
                values[i] = raw[i] & 0xff;
            }
            profile = PacketDecoder.parseFrame(values).getProfiles().get(0);
        } catch (IOException e) {
            e.printStackTrace();
            profile = null;
        } finally {
            // Runs whether the read succeeded or threw, so the stream is closed in both cases.
            StreamUtil.closeQuietly(stream);
        }
        return profile;
    }

    /**
     * Fills a one-byte write at 0xAD with progress + 1; for example, progress 3 sends and stores
     * 4. applyDeviceConfig and bindViews subtract 1 to put the bar back. The caller must still
     * call sendCommand.
     */
    private void sendDpi(SeekBar seekBar){
        bytesApp[1] = 1;
        bytesApp[2] = (byte)0xAD;
        bytesApp[3] = 0;
        bytesApp[4] = (byte)(seekBar.getProgress()+1);
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        // The same 1-based value goes into currentProfile and the connection state, keeping the
        // two in step.
        currentProfile.setDpi(seekBar.getProgress()+1);
        AppActivityManager.getInstance().getConnectionState().setDpi(seekBar.getProgress()+1);
    }

    /**
     * Copies the pad mode and its three centre-button slots (21, 46 and 47) from profile into the
     * UI and currentProfile, then starts a two-frame transfer. Frame 0 writes slot 21 at 0x69, and
     * the receiver's pad branch sends slots 46, 47 and the mode. It sets bytesApp[0] itself.
     */
    private void applyPadConfig(Profile profile){
        padMode = profile.getPadMode();
        // All three mode buttons are reset to the main colour first, so only the chosen one is
        // left dark grey.
        assignPadDpButton.setBackgroundColor(getResources().getColor(R.color.main_color));
        assignPadLsButton.setBackgroundColor(getResources().getColor(R.color.main_color));
        assignPadRsButton.setBackgroundColor(getResources().getColor(R.color.main_color));
        // Only the selected mode's slot shows on the centre button. The four diagonal images are
        // hidden for DP and shown for LS and RS.
        if(padMode == 0){
            assignPadDpButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
            padType = "DP";
            centerButton.setClickable(true);
            centerButton.setText(InputUtils.getButtonName(profile.getButtons()[21]));
            centerButton.setTag(profile.getButtons()[21]);
            sbDownRight.setVisibility(View.INVISIBLE);
            sbUpRight.setVisibility(View.INVISIBLE);
            sbDownLeft.setVisibility(View.INVISIBLE);
            sbUpLeft.setVisibility(View.INVISIBLE);
        }else if(padMode == 1){
            assignPadLsButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
            padType = "LS";
            centerButton.setClickable(true);
            centerButton.setText(InputUtils.getButtonName(profile.getButtons()[46]));
            centerButton.setTag(profile.getButtons()[46]);
            sbDownRight.setVisibility(View.VISIBLE);
            sbUpRight.setVisibility(View.VISIBLE);
            sbDownLeft.setVisibility(View.VISIBLE);
            sbUpLeft.setVisibility(View.VISIBLE);
            centerButton.setVisibility(View.VISIBLE);
        }else if(padMode == 2){
            assignPadRsButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
            padType = "RS";
            centerButton.setClickable(true);
            centerButton.setText(InputUtils.getButtonName(profile.getButtons()[47]));
            centerButton.setTag(profile.getButtons()[47]);
            sbDownRight.setVisibility(View.VISIBLE);
            sbUpRight.setVisibility(View.VISIBLE);
            sbDownLeft.setVisibility(View.VISIBLE);
            sbUpLeft.setVisibility(View.VISIBLE);
            centerButton.setVisibility(View.VISIBLE);
        }
        currentProfile.getButtons()[21] = profile.getButtons()[21];
        currentProfile.getButtons()[46] = profile.getButtons()[46];
        currentProfile.getButtons()[47] = profile.getButtons()[47];

        centerButton.invalidate();
        currentProfile.setPadMode(padMode);

        // Frame 0: a one-byte write of slot 21 at 0x69, which is 0x54 + 21, the same code the
        // centre button uses in DP mode.
        bytesApp[0] = (byte)0x90;
        bytesApp[1] = 1;
        bytesApp[2] = (byte)0x69;
        bytesApp[3] = 0;
        bytesApp[4] = (byte)profile.getButtons()[21];
        for(int i=5;i<20;i++){
            bytesApp[i] = 0;
        }
        sendCommand();
        // The flag and counter are set after sendCommand. They are still in place before any
        // reply, because the frame leaves only when the handler runs after this method returns.
        padTransferInProgress = true;
        padTransferChunk++;
    }

    /**
     * Sets button slots 0..20 to 0 in the list and in currentProfile, then queues a two-frame zero
     * write: 16 bytes at 0x54 and 5 at 0x64 (0x54 + 16). The payload bytes stay 0 because the
     * frame arrays are new.
     */
    private void clearButtonMap(){
        keyItems.clear();
        for(int i =0;i<21;i++){
            MeasurementData bean = new MeasurementData();
            bean.setKeyName(InputUtils.getButtonName(0));
            bean.setKeyCode(0);
            bean.setButtonName("Button"+(i+1));
            keyItems.add(bean);
        }
        keyAdapter.notifyDataSetChanged();

        for(int i=0;i<21;i++){
            currentProfile.getButtons()[i] = 0;
        }

        // Header only: bytes 4..19 of each new array stay 0, which is the cleared value being
        // written.
        byte[] frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 16; frame[2] = (byte)0x54; frame[3] = 0;
        System.arraycopy(frame, 0, buttonMapFrames, 0, 20);

        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 5; frame[2] = (byte)0x64; frame[3] = 0;
        System.arraycopy(frame, 0, buttonMapFrames, 20, 20);

        for (int i = 0; i < 20; i++) {
            bytesApp[i] = buttonMapFrames[i];
        }
        // Frame 0 is already in bytesApp, so the counter becomes 1 before the send and the
        // receiver continues with frame 1.
        buttonMapTransferInProgress = true;
        buttonMapTransferChunk++;
        sendCommand();
    }

    /**
     * Fills a one-byte write at 0xAC with the raw progress and stores the same value in both
     * profiles; the caller sends it.
     */
    private void sendDeadZone(SeekBar seekBar){
        bytesApp[1] = 1;
        bytesApp[2] = (byte)0xAC;
        bytesApp[3] = 0;
        bytesApp[4] = (byte)(seekBar.getProgress());
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        currentProfile.setDeadZone(seekBar.getProgress());
        AppActivityManager.getInstance().getConnectionState().setDeadZone(seekBar.getProgress());
    }

    /**
     * Copies mouse slots 22..30 and 41..43 from profile into the buttons and currentProfile, then
     * starts a two-frame transfer. Frame 0 writes slots 22..30 as 9 bytes from 0x6A (0x54 + 22),
     * and the receiver's mouse-button branch sends slots 41..43 from 0x7D.
     */
    private void applyMouseConfig(Profile profile){
        mouseLeftButton.setText(InputUtils.getButtonName(profile.getButtons()[22]));
        mouseLeftButton.setTag(profile.getButtons()[22]);
        mouseRightButton.setText(InputUtils.getButtonName(profile.getButtons()[23]));
        mouseRightButton.setTag(profile.getButtons()[23]);
        scrollPressButton.setText(InputUtils.getButtonName(profile.getButtons()[24]));
        scrollPressButton.setTag(profile.getButtons()[24]);
        mouseForwardButton.setText(InputUtils.getButtonName(profile.getButtons()[25]));
        mouseForwardButton.setTag(profile.getButtons()[25]);
        mouseAfterButton.setText(InputUtils.getButtonName(profile.getButtons()[26]));
        mouseAfterButton.setTag(profile.getButtons()[26]);
        scrollUpButton.setText(InputUtils.getButtonName(profile.getButtons()[29]));
        scrollUpButton.setTag(profile.getButtons()[29]);
        scrollDownButton.setText(InputUtils.getButtonName(profile.getButtons()[30]));
        scrollDownButton.setTag(profile.getButtons()[30]);
        volumeAddButton.setText(InputUtils.getButtonName(profile.getButtons()[27]));
        volumeAddButton.setTag(profile.getButtons()[27]);
        volumeMinusButton.setText(InputUtils.getButtonName(profile.getButtons()[28]));
        volumeMinusButton.setTag(profile.getButtons()[28]);
        mouseRight1Button.setText(InputUtils.getButtonName(profile.getButtons()[41]));
        mouseRight1Button.setTag(profile.getButtons()[41]);
        mouseRight2Button.setText(InputUtils.getButtonName(profile.getButtons()[42]));
        mouseRight2Button.setTag(profile.getButtons()[42]);
        mouseRight3Button.setText(InputUtils.getButtonName(profile.getButtons()[43]));
        mouseRight3Button.setTag(profile.getButtons()[43]);
        mouseLeftButton.postInvalidate();
        mouseRightButton.postInvalidate();
        scrollPressButton.postInvalidate();
        mouseForwardButton.postInvalidate();
        mouseAfterButton.postInvalidate();
        scrollUpButton.postInvalidate();
        scrollDownButton.postInvalidate();
        volumeAddButton.postInvalidate();
        volumeMinusButton.postInvalidate();
        mouseRight1Button.postInvalidate();
        mouseRight2Button.postInvalidate();
        mouseRight3Button.postInvalidate();
        // Both profiles now hold the restored slots, but only currentProfile here; the
        // connection-state profile is not written in this method.
        currentProfile.getButtons()[22] = profile.getButtons()[22];
        currentProfile.getButtons()[23] = profile.getButtons()[23];
        currentProfile.getButtons()[24] = profile.getButtons()[24];
        currentProfile.getButtons()[25] = profile.getButtons()[25];
        currentProfile.getButtons()[26] = profile.getButtons()[26];
        currentProfile.getButtons()[27] = profile.getButtons()[27];
        currentProfile.getButtons()[28] = profile.getButtons()[28];
        currentProfile.getButtons()[29] = profile.getButtons()[29];
        currentProfile.getButtons()[30] = profile.getButtons()[30];
        currentProfile.getButtons()[41] = profile.getButtons()[41];
        currentProfile.getButtons()[42] = profile.getButtons()[42];
        currentProfile.getButtons()[43] = profile.getButtons()[43];
        // Frame 0 payload: slots 22 to 30 in bytes 4 to 12, matching the count of 9 in byte 1.
        bytesApp[0] = (byte)0x90;
        bytesApp[1] = 9;
        bytesApp[2] = (byte)0x6A;
        bytesApp[3] = 0;
        bytesApp[4] = (byte)profile.getButtons()[22];
        bytesApp[5] = (byte)profile.getButtons()[23];
        bytesApp[6] = (byte)profile.getButtons()[24];
        bytesApp[7] = (byte)profile.getButtons()[25];
        bytesApp[8] = (byte)profile.getButtons()[26];
        bytesApp[9] = (byte)profile.getButtons()[27];
        bytesApp[10] = (byte)profile.getButtons()[28];
        bytesApp[11] = (byte)profile.getButtons()[29];
        bytesApp[12] = (byte)profile.getButtons()[30];
        for(int i = 13;i<20;i++){
            bytesApp[i] = 0;
        }
        // As in applyPadConfig, the flag is set after sendCommand and is still in place before the
        // reply.
        sendCommand();
        mouseButtonTransferInProgress = true;
        mouseButtonTransferChunk++;
    }

    /**
     * Fills a two-byte write at 0xA8 with the progress in byte 4 and 0 in byte 5. The stored speed
     * array mirrors that as {progress, 0}, and applyDeviceConfig reads element 0 back onto the
     * bar.
     */
    private void sendSpeedX(SeekBar seekBar){
        bytesApp[1] = 2;
        bytesApp[2] = (byte)0xA8;
        bytesApp[3] = 0x00;
        bytesApp[4] = (byte)(seekBar.getProgress());
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        // A new array each time, so currentProfile and the connection state each get a reference
        // to this same new array.
        int[] speed = new int[2];
        speed[0]=seekBar.getProgress();speed[1]=0;
        currentProfile.setSpeedX(speed);
        AppActivityManager.getInstance().getConnectionState().setSpeedX(speed);
    }

    /**
     * Used by the pad default button with a freshly parsed asset profile. It shows and stores the
     * asset's slots 0..20, then queues them through sendButtonMap.
     */
    private void applyDefaultButtonMap(Profile profile){
        int[] tmpArray = profile.getButtons();
        keyItems.clear();
        for(int i =0;i<21;i++){
            MeasurementData bean = new MeasurementData();
            bean.setKeyName(InputUtils.getButtonName(tmpArray[i]));
            bean.setKeyCode(tmpArray[i]);
            bean.setButtonName("Button"+(i+1));
            keyItems.add(bean);
        }
        keyAdapter.notifyDataSetChanged();

        for(int i=0;i<21;i++){
            currentProfile.getButtons()[i] = tmpArray[i];
        }
        sendButtonMap(tmpArray);
    }

    /**
     * Same as sendSpeedX but for the Y speed, written at 0xAA, the code right after the two X
     * bytes at 0xA8.
     */
    private void sendSpeedY(SeekBar seekBar){
        bytesApp[1] = 2;
        bytesApp[2] = (byte)0xAA;
        bytesApp[3] = 0x00;
        bytesApp[4] = (byte)(seekBar.getProgress());
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        int[] speed = new int[2];
        speed[0]=seekBar.getProgress();speed[1]=0;
        currentProfile.setSpeedY(speed);
        AppActivityManager.getInstance().getConnectionState().setSpeedY(speed);
    }

    /**
     * Used by pad recovery with the stored record's profile, so the list returns to the slots
     * 0..20 that saveProfile last wrote; they are then sent as the two-frame button map.
     */
    private void restoreButtonMap(Profile profile){
        int[] tmpArray = profile.getButtons();
        keyItems.clear();
        for(int i =0;i<21;i++){
            MeasurementData bean = new MeasurementData();
            bean.setKeyName(InputUtils.getButtonName(tmpArray[i]));
            bean.setKeyCode(tmpArray[i]);
            bean.setButtonName("Button"+(i+1));
            keyItems.add(bean);
        }
        keyAdapter.notifyDataSetChanged();

        for(int i=0;i<21;i++){
            currentProfile.getButtons()[i] = tmpArray[i];
        }
        sendButtonMap(tmpArray);
    }

    /**
     * Fills a four-byte write at 0xB0 with the bar value as two bytes plus two zeros. For example,
     * 300 pads to 0000000100101100, so byte 5 is 1 and byte 4 is 44; applyDeviceConfig restores
     * the bar as 44 + 1 * 256 = 300.
     */
    private void sendYx(SeekBar bar){
        bytesApp[1] = 4;
        bytesApp[2] = (byte)0xB0;
        bytesApp[3] = (byte)0x00;

        float temp = bar.getProgress();

        // 16-bit binary string: high byte goes to [5], low byte to [4]
        String s = Integer.toBinaryString(bar.getProgress());
        int a = s.length();
        if(a<=16) {
            for(int j=0;j<16 - a;j++){
                s="0" + s;
            }
        }

        // substring(0,8) holds the high eight digits and substring(8,16) the low eight, each
        // parsed in base 2.
        bytesApp[5] = (byte) Integer.parseInt(s.substring(0,8),2);
        bytesApp[4] = (byte) Integer.parseInt(s.substring(8,16),2);
        bytesApp[6] = (byte)0;
        bytesApp[7] = (byte)0;
        for(int i=8;i<20;i++){
            bytesApp[i] = 0;
        }

        // Stored as {low, high, 0, 0}, the same order as frame bytes 4 to 7, so applyDeviceConfig
        // can send yx[0] and yx[1] unchanged.
        int[] temp1 = {Integer.parseInt(s.substring(8,16),2),Integer.parseInt(s.substring(0,8),2),0,0};
        currentProfile.setYx(temp1);
        AppActivityManager.getInstance().getConnectionState().setYx(temp1);
    }

    /**
     * Copies the backlight, walk, snipe and quick settings from profile into the switches, bars,
     * image and currentProfile, then queues ten frames in functionFrames and sends frame 0.
     * Setting the controls sends nothing by itself: onCheckedChanged needs a pressed switch and
     * onProgressChanged needs adjustedByButton, which neither click leading here sets.
     */
    private void applyFunctionConfig(Profile profile){
        if(profile.getFlags().getBacklight()==1){
            backlightSwitch.setChecked(true);
        }else{
            backlightSwitch.setChecked(false);
        }
        currentProfile.getFlags().setBacklight(profile.getFlags().getBacklight());
        walkSeekBar.setProgress(profile.getWalkValue());
        currentProfile.setWalkValue(profile.getWalkValue());
        if(profile.getFlags().getWalkHold()==1){
            walkHoldSwitch.setChecked(true);
        }else{
            walkHoldSwitch.setChecked(false);
        }
        currentProfile.getFlags().setWalkHold(profile.getFlags().getWalkHold());
        snipeXSeekBar.setProgress(profile.getSnipeX());
        currentProfile.setSnipeX(profile.getSnipeX());
        snipeYSeekBar.setProgress(profile.getSnipeY());
        currentProfile.setSnipeY(profile.getSnipeY());
        if(profile.getFlags().getSnipeHold()==1){
            snipeHoldSwitch.setChecked(true);
        }else{
            snipeHoldSwitch.setChecked(false);
        }
        currentProfile.getFlags().setSnipeHold(profile.getFlags().getSnipeHold());
        // Maps index to image as 0→output_1, 1→output_3, 2→output_2 and 3→output_4. Any other
        // value keeps the current image but is still stored and sent.
        switch(profile.getQuickOutput()){
            case 0:
                quickOutputImage.setImageResource(R.mipmap.output_1);
                break;
            case 1:
                quickOutputImage.setImageResource(R.mipmap.output_3);
                break;
            case 2:
                quickOutputImage.setImageResource(R.mipmap.output_2);
                break;
            case 3:
                quickOutputImage.setImageResource(R.mipmap.output_4);
                break;
        }
        currentProfile.setQuickOutput(profile.getQuickOutput());
        if(profile.getFlags().getQuickHold()==1){
            quickHoldSwitch.setChecked(true);
        }else{
            quickHoldSwitch.setChecked(false);
        }
        currentProfile.getFlags().setQuickHold(profile.getFlags().getQuickHold());
        currentProfile.setQuickParam(profile.getQuickParam());
        currentProfile.setQuickSubParam(profile.getQuickSubParam());

        // Each frame is a new 20-byte array, so payload bytes not written stay 0. Frame k is
        // copied into functionFrames at offset k * 20.
        byte[] frame;

        // Frame 0: hold flags (backlight from profile)
        frame = new byte[20];
        // Frames 0, 2, 5 and 7 are two-byte hold-flag writes at 0x90. Each takes one bit from
        // profile and the other seven from currentProfile.
        frame[0] = (byte)0x90; frame[1] = 2; frame[2] = (byte)0x90; frame[3] = 0;
        flagBit0 = profile.getFlags().getBacklight();
        flagBit1 = currentProfile.getFlags().getSnipeHold();
        flagBit2 = currentProfile.getFlags().getQuickHold();
        flagBit3 = currentProfile.getFlags().getWalkHold();
        flagBit4 = currentProfile.getFlags().getFlagBit4();
        flagBit5 = currentProfile.getFlags().getFlagBit5();
        flagBit6 = currentProfile.getFlags().getVerticalLook();
        flagBit7 = currentProfile.getFlags().getFlagBit7();
        // The eight digits are read in base 2 with bit 7 first; for example, backlight 1 and snipe
        // hold 1 with the rest 0 give "00000011", the byte 3.
        frame[4] = (byte)Integer.parseInt(""+flagBit7+flagBit6+flagBit5+flagBit4+flagBit3+flagBit2+flagBit1+flagBit0,2);
        System.arraycopy(frame, 0, functionFrames, 0, 20);

        // Frame 1: walk value
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0x95; frame[3] = 0;
        frame[4] = (byte)profile.getWalkValue();
        System.arraycopy(frame, 0, functionFrames, 20, 20);

        // Frame 2: hold flags (walk hold from profile)
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 2; frame[2] = (byte)0x90; frame[3] = 0;
        flagBit0 = currentProfile.getFlags().getBacklight();
        flagBit1 = currentProfile.getFlags().getSnipeHold();
        flagBit2 = currentProfile.getFlags().getQuickHold();
        flagBit3 = profile.getFlags().getWalkHold();
        flagBit4 = currentProfile.getFlags().getFlagBit4();
        flagBit5 = currentProfile.getFlags().getFlagBit5();
        flagBit6 = currentProfile.getFlags().getVerticalLook();
        flagBit7 = currentProfile.getFlags().getFlagBit7();
        frame[4] = (byte)Integer.parseInt(""+flagBit7+flagBit6+flagBit5+flagBit4+flagBit3+flagBit2+flagBit1+flagBit0,2);
        System.arraycopy(frame, 0, functionFrames, 40, 20);

        // Frame 3: snipe X
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0x92; frame[3] = 0;
        frame[4] = (byte)profile.getSnipeX();
        System.arraycopy(frame, 0, functionFrames, 60, 20);

        // Frame 4: snipe Y
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0x93; frame[3] = 0;
        frame[4] = (byte)profile.getSnipeY();
        System.arraycopy(frame, 0, functionFrames, 80, 20);

        // Frame 5: hold flags (snipe hold from profile)
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 2; frame[2] = (byte)0x90; frame[3] = 0;
        flagBit0 = currentProfile.getFlags().getBacklight();
        flagBit1 = profile.getFlags().getSnipeHold();
        flagBit2 = currentProfile.getFlags().getQuickHold();
        flagBit3 = currentProfile.getFlags().getWalkHold();
        flagBit4 = currentProfile.getFlags().getFlagBit4();
        flagBit5 = currentProfile.getFlags().getFlagBit5();
        flagBit6 = currentProfile.getFlags().getVerticalLook();
        flagBit7 = currentProfile.getFlags().getFlagBit7();
        frame[4] = (byte)Integer.parseInt(""+flagBit7+flagBit6+flagBit5+flagBit4+flagBit3+flagBit2+flagBit1+flagBit0,2);
        System.arraycopy(frame, 0, functionFrames, 100, 20);

        // Frame 6: quick output
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0x94; frame[3] = 0;
        frame[4] = (byte)profile.getQuickOutput();
        System.arraycopy(frame, 0, functionFrames, 120, 20);

        // Frame 7: hold flags (quick hold from profile)
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 2; frame[2] = (byte)0x90; frame[3] = 0;
        flagBit0 = currentProfile.getFlags().getBacklight();
        flagBit1 = currentProfile.getFlags().getSnipeHold();
        flagBit2 = profile.getFlags().getQuickHold();
        flagBit3 = currentProfile.getFlags().getWalkHold();
        flagBit4 = currentProfile.getFlags().getFlagBit4();
        flagBit5 = currentProfile.getFlags().getFlagBit5();
        flagBit6 = currentProfile.getFlags().getVerticalLook();
        flagBit7 = currentProfile.getFlags().getFlagBit7();
        frame[4] = (byte)Integer.parseInt(""+flagBit7+flagBit6+flagBit5+flagBit4+flagBit3+flagBit2+flagBit1+flagBit0,2);
        System.arraycopy(frame, 0, functionFrames, 140, 20);

        // Frame 8
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0x96; frame[3] = 0;
        // Frames 8 and 9 carry the quick parameter and sub-parameter at 0x96 and 0x97. No control
        // here sets them, so they change only through restores like this one.
        frame[4] = (byte)profile.getQuickParam();
        System.arraycopy(frame, 0, functionFrames, 160, 20);

        // Frame 9
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0x97; frame[3] = 0;
        frame[4] = (byte)profile.getQuickSubParam();
        System.arraycopy(frame, 0, functionFrames, 180, 20);

        // The receiver resets functionTransferChunk to 0 at the end of every transfer, so this
        // copies frame 0.
        for (int i = 0; i < 20; i++) {
            bytesApp[i] = functionFrames[functionTransferChunk * 20 + i];
        }
        functionTransferInProgress = true;
        functionTransferChunk++;
        sendCommand();
    }

    /**
     * Moves the Y bar to the curve value at the chosen index and marks that index in the curve
     * view. A set point gives its stored y; any other index is interpolated from the nearest set
     * points on each side. For example, set points 0→0, 10→30 and 20→100 give y = 30 + 70 * 5 / 10
     * = 65 at index 15.
     */
    private void updateBallisticX(SeekBar seekBar){
        ballisticXProgress = seekBar.getProgress();
        if(ballisticMap.get(ballisticXProgress)!=null){
            ballisticYSeekBar.setProgress(ballisticMap.get(ballisticXProgress));
        }else{
            // interpolate between the nearest set points on either side
            for(int i = 1;i<20;i++){
                // Indices below x overwrite lowterXIndex with each set point found, so the largest
                // one wins. The first set point above x sets upperXIndex, and i = 20 ends the
                // outer loop after the inner break.
                if(ballisticXProgress>i){
                    for(int j =0;j<ballisticXList.size();j++){
                        if(ballisticXList.get(j)==i){
                            lowterXIndex = i;
                            break;
                        }
                    }
                }else if(ballisticXProgress<i){
                    for(int j =0;j<ballisticXList.size();j++){
                        if(ballisticXList.get(j)==i){
                            upperXIndex = i;
                            i=20;
                            break;
                        }
                    }
                }
            }

            // The scan covers only 1..19, so when the nearest set point on a side is an end point,
            // the index is still -1 and becomes 0 or 20 here.
            if(lowterXIndex ==-1){
                lowterXIndex = 0;
            }
            if(upperXIndex == -1){
                upperXIndex = 20;
            }
            int y0 = ballisticMap.get(lowterXIndex);
            int y1 = ballisticMap.get(upperXIndex);
            int x0,x1,x;
            x0 = lowterXIndex;
            x1 = upperXIndex;
            x = ballisticXProgress;
            // Reset right after use so the next call's scan does not start from this point's
            // neighbours.
            lowterXIndex =-1;
            upperXIndex = -1;

            // This programmatic setProgress only moves the y marker. In onProgressChanged,
            // adjustedByButton was cleared before this method ran, so no point is created.
            ballisticYSeekBar.setProgress(y0+(y1-y0)*(x-x0)/(x1-x0));
        }
        // Runs for both set and interpolated indices, so the marker always follows the X bar.
        ballisticCurveView.setNowX(seekBar.getProgress());
        ballisticCurveView.invalidate();
    }

    /**
     * Applies every mouse setting of profile to the bars, curve view, switch and currentProfile,
     * then queues twelve frames in mouseFrames and sends frame 0; the receiver sends the other
     * eleven. Mouse recovery calls it with the stored record and mouse default with the asset.
     */
    private void applyDeviceConfig(Profile profile){
        dpiSeekBar.setProgress(profile.getDpi()-1);
        currentProfile.setDpi(profile.getDpi());
        // y/x is restored as low + high * 256, the inverse of sendYx.
        yxSeekBar.setProgress(profile.getYx()[0]+profile.getYx()[1]*256);
        currentProfile.getYx()[0] = profile.getYx()[0];
        currentProfile.getYx()[1] = profile.getYx()[1];
        deadZoneSeekBar.setProgress(profile.getDeadZone());
        currentProfile.setDeadZone(profile.getDeadZone());
        int speedX = profile.getSpeedX()[0];
        int speedY = profile.getSpeedY()[0];
        speedXSeekBar.setProgress(speedX);
        currentProfile.setSpeedX(profile.getSpeedX());
        speedYSeekBar.setProgress(speedY);
        currentProfile.setSpeedY(profile.getSpeedY());

        // The curve maps are rebuilt from scratch with 0→0 and 20→100 first. A curve point at
        // index 0 or 20 without bit 7 then replaces that end value.
        ballisticMap.clear();
        ballisticXList.clear();
        ballisticMap.put(0,0);
        ballisticMap.put(20,100);
        ballisticXList.add(0);
        ballisticXList.add(20);
        int[] curve = profile.getCurve();
        for(int i =0;i<21;i++){
            // For example, curve[7] = 40 has bit 7 clear and becomes set point (7, 40), while
            // curve[8] = 173 (0x80 + 45) is skipped as interpolated.
            if((curve[i] & (flagMask <<7)) == 0){
                ballisticMap.put(i,curve[i]);
                if (!ballisticXList.contains(i)) {
                    ballisticXList.add(i);
                }
            }
        }
        ballisticXSeekBar.setProgress(0);
        // The list still begins with key 0 here, so the Y bar shows the value at index 0 to match
        // the X bar reset above.
        ballisticYSeekBar.setProgress(ballisticMap.get(ballisticXList.get(0)));
        ballisticCurveView.setNowX(0);
        ballisticCurveView.setNowY(0);
        ballisticCurveView.setListX(ballisticXList);
        ballisticCurveView.setmHashMap(ballisticMap);
        ballisticCurveView.invalidate();
        currentProfile.setCurve(curve);
        currentProfile.setCurveMode(profile.getCurveMode());

        int deadZoneX = profile.getDeadZoneX();
        int deadZoneY = profile.getDeadZoneY();
        deadZoneXSeekBar.setProgress(deadZoneX);
        currentProfile.setDeadZoneX(deadZoneX);
        deadZoneYSeekBar.setProgress(deadZoneY);
        currentProfile.setDeadZoneY(deadZoneY);

        // Dead zone Y and trajectory K are set before trajectory B because their progress handlers
        // may zero the B bar. Setting B afterwards leaves the profile's B on the bar, drawn
        // without sending.
        int trajectoryB = profile.getTrajectoryB();
        trajectoryKSeekBar.setProgress(profile.getTrajectoryK()[0]);
        currentProfile.setTrajectoryK(profile.getTrajectoryK());
        trajectoryBSeekBar.setProgress(trajectoryB);
        currentProfile.setTrajectoryB(profile.getTrajectoryB());

        // The bar and switch changes in this method send nothing: adjustedByButton is false, and
        // setChecked does not press the switch.
        if(profile.getFlags().getVerticalLook()==1){
            verticalLookSwitch.setChecked(true);
        }else{
            verticalLookSwitch.setChecked(false);
        }
        currentProfile.getFlags().setVerticalLook(profile.getFlags().getVerticalLook());

        byte[] frame;

        // Frame 0: dpi
        frame = new byte[20];
        // Frames copy the profile's values rather than the bars', in the order dpi, dead zone,
        // speeds, y/x, flags, curve, game dead zone and trajectory.
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0xAD; frame[3] = 0;
        frame[4] = (byte)profile.getDpi();
        System.arraycopy(frame, 0, mouseFrames, 0, 20);

        // Frame 1: dead zone
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0xAC; frame[3] = 0;
        frame[4] = (byte)profile.getDeadZone();
        System.arraycopy(frame, 0, mouseFrames, 20, 20);

        // Frame 2: speed X
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 2; frame[2] = (byte)0xA8; frame[3] = 0;
        frame[4] = (byte)profile.getSpeedX()[0];
        System.arraycopy(frame, 0, mouseFrames, 40, 20);

        // Frame 3: speed Y
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 2; frame[2] = (byte)0xAA; frame[3] = 0;
        frame[4] = (byte)profile.getSpeedY()[0];
        System.arraycopy(frame, 0, mouseFrames, 60, 20);

        // Frame 4: y/x ratio
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 4; frame[2] = (byte)0xB0; frame[3] = 0;
        frame[4] = (byte)profile.getYx()[0];
        frame[5] = (byte)profile.getYx()[1];
        frame[6] = 0;
        frame[7] = 0;
        System.arraycopy(frame, 0, mouseFrames, 80, 20);

        // Frame 5: hold flags (vertical look from profile)
        frame = new byte[20];
        // Frame 5 is the hold-flag byte with the vertical-look bit from profile; currentProfile's
        // copy of that bit was already set above.
        frame[0] = (byte)0x90; frame[1] = 2; frame[2] = (byte)0x90; frame[3] = 0;
        flagBit0 = currentProfile.getFlags().getBacklight();
        flagBit1 = currentProfile.getFlags().getSnipeHold();
        flagBit2 = currentProfile.getFlags().getQuickHold();
        flagBit3 = currentProfile.getFlags().getWalkHold();
        flagBit4 = currentProfile.getFlags().getFlagBit4();
        flagBit5 = currentProfile.getFlags().getFlagBit5();
        flagBit6 = profile.getFlags().getVerticalLook();
        flagBit7 = currentProfile.getFlags().getFlagBit7();
        frame[4] = (byte)Integer.parseInt(""+flagBit7+flagBit6+flagBit5+flagBit4+flagBit3+flagBit2+flagBit1+flagBit0,2);
        System.arraycopy(frame, 0, mouseFrames, 100, 20);

        // Frame 6: ballistic curve points 0..15
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 16; frame[2] = (byte)0xB5; frame[3] = 0;
        // Bytes 4..19 take curve[0..15] with their bit-7 marks; frame 7 continues at 0xC5 (0xB5 +
        // 16).
        for (int i = 4; i < 20; i++) frame[i] = (byte)curve[i - 4];
        System.arraycopy(frame, 0, mouseFrames, 120, 20);

        // Frame 7: ballistic curve points 16..20
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 5; frame[2] = (byte)0xC5; frame[3] = 0;
        // i + 12 for i = 4..8 reads curve[16..20], matching the count of 5.
        for (int i = 4; i < 9; i++) frame[i] = (byte)curve[i + 12];
        System.arraycopy(frame, 0, mouseFrames, 140, 20);

        // Frame 8: game dead zone X
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0xCA; frame[3] = 0;
        frame[4] = (byte)profile.getDeadZoneX();
        System.arraycopy(frame, 0, mouseFrames, 160, 20);

        // Frame 9: game dead zone Y
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0xCB; frame[3] = 0;
        frame[4] = (byte)profile.getDeadZoneY();
        System.arraycopy(frame, 0, mouseFrames, 180, 20);

        // Frame 10: trajectory K
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 4; frame[2] = (byte)0xCC; frame[3] = 0;
        frame[4] = (byte)profile.getTrajectoryK()[0];
        frame[5] = (byte)profile.getTrajectoryK()[1];
        frame[6] = (byte)profile.getTrajectoryK()[2];
        frame[7] = (byte)profile.getTrajectoryK()[3];
        System.arraycopy(frame, 0, mouseFrames, 200, 20);

        // Frame 11: trajectory B
        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 1; frame[2] = (byte)0xD0; frame[3] = 0;
        frame[4] = (byte)profile.getTrajectoryB();
        System.arraycopy(frame, 0, mouseFrames, 220, 20);

        // mouseTransferChunk is back to 0 after every finished or refused transfer, so this copies
        // frame 0.
        for (int i = 0; i < 20; i++) {
            bytesApp[i] = mouseFrames[mouseTransferChunk * 20 + i];
        }
        mouseTransferInProgress = true;
        mouseTransferChunk++;
        sendCommand();
    }

    /**
     * Builds the full 21-point curve from the set points and fills bytesApp with the first of two
     * curve frames; the caller sends it, and the receiver's curve branch sends points 15..20. It
     * also writes the Y bar value into currentProfile's curve at the X bar's index and sets curve
     * mode 1.
     */
    private void sendBallisticY(SeekBar seekBar){

        Comparator<Integer> comparator =new Comparator<Integer>(){
            @Override
            public int compare(Integer lhs, Integer rhs) {
                if(lhs<rhs) return -1;
                if(lhs == rhs)  return 0;
                if(lhs>rhs) return 1;
                return 0;
            }

        };
        // Sorted ascending so the neighbour searches below find the nearest set points from each
        // end.
        Collections.sort(ballisticXList, comparator);
        boolean findFlag = false;
        // Every key 0..20 gets a fresh value in ballisticFullMap, either copied from a set point
        // or interpolated.
        for(int i =0;i<21;i++){
            for(int j = 0;j<ballisticXList.size();j++){
                if(i == ballisticXList.get(j)){
                    ballisticFullMap.put(i, ballisticMap.get(ballisticXList.get(j)));
                    findFlag = true;
                    break;
                }
            }
            if(findFlag == false){
                // Scanning down from the end finds the largest set point below i; the next loop,
                // scanning up, finds the smallest above it.
                for(int j = ballisticXList.size()-1;j>=0;j--){
                    if(ballisticXList.get(j)<i){
                        lowterXIndex = ballisticXList.get(j);
                        break;
                    }
                }
                for(int j = 0;j<ballisticXList.size();j++){
                    if(ballisticXList.get(j)>i){
                        upperXIndex = ballisticXList.get(j);
                        break;
                    }
                }
                if(lowterXIndex == -1){
                    lowterXIndex = 0;
                }
                if(upperXIndex == -1){
                    upperXIndex = 20;
                }
                int y0 = ballisticMap.get(lowterXIndex);
                int y1 = ballisticMap.get(upperXIndex);
                int x0,x1;
                x0 = lowterXIndex;
                x1 = upperXIndex;
                lowterXIndex =-1;
                upperXIndex = -1;
                // Integer interpolation; for example, i = 3 between (0, 0) and (5, 40) gives 0 +
                // 40 * 3 / 5 = 24.
                ballisticFullMap.put(i,y0+(y1-y0)*(i-x0)/(x1-x0));

            }
            findFlag = false;
        }

        // The X bar's progress is the curve index being edited, 0..20.
        int listIndex = ballisticXSeekBar.getProgress();
        int key = seekBar.getProgress();
        int[] curveValues = currentProfile.getCurve();
        // Only the edited index changes in the stored curve; the other entries keep their earlier
        // values and marks.
        curveValues[listIndex] = key;
        currentProfile.setCurve(curveValues);
        currentProfile.setCurveMode(1);

        // The connection state receives the same array object that currentProfile holds.
        AppActivityManager.getInstance().getConnectionState().setCurve(curveValues);
        // interpolated points are marked with bit 7
        for(int i = 0;i<21;i++){

            // Every key was rewritten above, so each interpolated point gets exactly one mark per
            // call; for example, an interpolated 24 becomes 152.
            if(ballisticXList.contains(i)==false) {
                int temp = ballisticFullMap.get(i)+0x80;
                ballisticFullMap.put(i, temp);
            }
        }

        // Count 16 matches bytes 4..19.
        bytesApp[1] = 0x10;
        bytesApp[2] = (byte)0xB4;
        bytesApp[3] = 0x00;
        // Byte 4 is 0x01 and points 0..14 follow in bytes 5..19. Point 0 therefore sits at 0xB5,
        // as it does in the frames built by button_line and applyDeviceConfig.
        bytesApp[4] = 0x01;
        for(int i = 5;i<20;i++){
            bytesApp[i] = (byte)(int)ballisticFullMap.get(i-5);
        }

        // A count of 1 means frame 1 of the two is out once sendCommand has posted this buffer.
        curveTransferInProgress = true;
        curveTransferChunk++;

    }

    /**
     * Fills a one-byte write at 0xCA with the raw progress and stores it in both profiles; the
     * caller sends it.
     */
    private void sendDeadZoneX(SeekBar seekBar){
        bytesApp[1] = 1;
        bytesApp[2] = (byte)0xCA;
        bytesApp[3] = 0;
        bytesApp[4] = (byte)(seekBar.getProgress());
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        currentProfile.setDeadZoneX(seekBar.getProgress());
        AppActivityManager.getInstance().getConnectionState().setDeadZoneX(seekBar.getProgress());
    }

    /**
     * Fills a one-byte write at 0xCB with the raw progress. The tap path in onProgressChanged also
     * queues the extra frame at 0x7C after this one.
     */
    private void sendDeadZoneY(SeekBar seekBar){
        bytesApp[1] = 1;
        bytesApp[2] = (byte)0xCB;
        bytesApp[3] = 0;
        bytesApp[4] = (byte)(seekBar.getProgress());
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        currentProfile.setDeadZoneY(seekBar.getProgress());
        AppActivityManager.getInstance().getConnectionState().setDeadZoneY(seekBar.getProgress());
    }

    /**
     * Fills a four-byte write at 0xCC with the progress in byte 4 and zeros after it. The stored K
     * array is {progress, 0, 0, 0}, matching applyDeviceConfig, which sends all four stored bytes.
     */
    private void sendTrajectoryK(SeekBar seekBar){
        bytesApp[1] = 4;
        bytesApp[2] = (byte)0xCC;
        bytesApp[3] = (byte)0;
        bytesApp[4] = (byte)seekBar.getProgress();
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        int[] gTem= new int[4];
        gTem[0] = (byte)seekBar.getProgress();
        gTem[1]=0;
        gTem[2]=0;
        gTem[3]=0;
        currentProfile.setTrajectoryK(gTem);
        AppActivityManager.getInstance().getConnectionState().setTrajectoryK(gTem);
    }

    /**
     * Fills a one-byte write at 0xD0 with the raw progress; onProgressChanged skips this sender
     * while ignoreTrajectoryB is set.
     */
    private void sendTrajectoryB(SeekBar seekBar){
        bytesApp[1] = 1;
        bytesApp[2] = (byte)0xD0;
        bytesApp[3] = 0;
        bytesApp[4] = (byte)(seekBar.getProgress());
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        currentProfile.setTrajectoryB(seekBar.getProgress());
        AppActivityManager.getInstance().getConnectionState().setTrajectoryB(seekBar.getProgress());
    }

    /**
     * Fills a one-byte write at 0x95, the same code as function frame 1, with the walk bar value.
     */
    private void sendWalkButton(SeekBar seekBar){
        bytesApp[1] = 1;
        bytesApp[2] = (byte)0x95;
        bytesApp[3] = 0;
        bytesApp[4] = (byte)(seekBar.getProgress());
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        currentProfile.setWalkValue(seekBar.getProgress());
        AppActivityManager.getInstance().getConnectionState().setWalkValue(seekBar.getProgress());
    }

    /**
     * Fills a one-byte write at 0x92 with the snipe X bar value, as in function frame 3.
     */
    private void sendSnipeX(SeekBar seekBar){
        bytesApp[1] = 1;
        bytesApp[2] = (byte)0x92;
        bytesApp[3] = 0;
        bytesApp[4] = (byte)(seekBar.getProgress());
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        currentProfile.setSnipeX(seekBar.getProgress());
        AppActivityManager.getInstance().getConnectionState().setSnipeX(seekBar.getProgress());
    }

    /**
     * Fills a one-byte write at 0x93 with the snipe Y bar value, as in function frame 4.
     */
    private void sendSnipeY(SeekBar seekBar){
        bytesApp[1] = 1;
        bytesApp[2] = (byte)0x93;
        bytesApp[3] = 0;
        bytesApp[4] = (byte)(seekBar.getProgress());
        for(int i = 5;i<20;i++){
            bytesApp[i] = 0;
        }
        currentProfile.setSnipeY(seekBar.getProgress());
        AppActivityManager.getInstance().getConnectionState().setSnipeY(seekBar.getProgress());
    }

    /**
     * Reads the launch intent's "name", "type" and "number" extras, works out profileKey and the
     * asset name, parses the asset into defaultProfile and loads the stored record. With a record,
     * currentProfile becomes its first profile and ballisticFullMap and keyItems are filled from
     * it. Without one, the fields keep their initial values.
     */
    public void loadSettings(){
        // The curve end points go in before bindViews adds the stored set points after them.
        ballisticMap.put(0,0);
        ballisticMap.put(20,100);
        ballisticXList.add(0);
        ballisticXList.add(20);
        // Header byte 0 is set here; the single-value senders rely on it and do not write it.
        bytesApp[0] = (byte)0x90;
        profileName = getActivity().getIntent().getStringExtra("name");
        profileType = getActivity().getIntent().getStringExtra("type");

        // For "local_profile" the key is the name itself. The asset is chosen from the database
        // entry: type 0 with a title uses "<game>.txt", type 0 without one uses
        // "xone_offical.txt", and any other type uses "xone_default.txt".
        if(profileType.equals("local_profile")){
            profileKey = profileName;
            // Looks up the database entry by name; its type and title choose the asset, as the
            // comment above describes.
            ReportEntry bean1 = new DatabaseAccess(getContext()).findProfileByName(profileKey);
            if(bean1.getType()==0){
                if(bean1.getTitle()!=null) {
                    profileFileName = bean1.getGame() + ".txt";
                }else{
                    profileFileName = "xone_offical.txt";
                }
            }else{
                profileFileName = "xone_default.txt";
            }

        }else{
            // For example, name "A" with number 2 gives "system_system_A_2"; a missing number
            // gives "system_system_A_-1".
            profileKey = "system"+"_system_"+profileName+"_"+getActivity().getIntent().getIntExtra("number",-1);
            profileFileName = "xone_default.txt";
        }

        // defaultProfile must be parsed here because the assign dialogs opened later read their
        // defaults from it.
        defaultProfile = loadProfileFromAsset();
        // Same store and "key" entry that saveProfile writes and that the recovery buttons read.
        record = new PreferenceStore(getContext(), profileKey).getObject("key", ConfigRecord.class);
        if(record != null)
        {
            // The stored profile object is used directly, and the connection state gets a copy of
            // it.
            currentProfile = record.getProfiles().get(0);
            AppActivityManager.getInstance().setConnectionState((Profile)record.getProfiles().get(0).copy());
            for(int i =0;i<21;i++){
                ballisticFullMap.put(i, currentProfile.getCurve()[i]);
            }

            // keyItems is filled before bindViews creates keyAdapter over it, so the list shows
            // the stored slots as soon as it is bound.
            int[] buttons = currentProfile.getButtons();
            for(int i =0;i<21;i++) {
                MeasurementData bean = new MeasurementData();
                bean.setKeyName(InputUtils.getButtonName(buttons[i]));
                bean.setKeyCode(buttons[i]);
                bean.setButtonName("Button" + (i + 1));
                keyItems.add(bean);
            }

        }

    }

    /**
     * Inflates the mouse and pad detail layouts into their containers, binds every view, registers
     * this fragment as listener, and configures the bars and curve view. It then copies
     * currentProfile into the controls. Listeners are registered before the bars are filled, so
     * the fill fires onProgressChanged, which only redraws because adjustedByButton is false, and
     * nothing is sent.
     */
    public void bindViews(){
        //view binding
        mouseContainer = (LinearLayout)rootView.findViewById(R.id.mouseLL);
        padContainer = (LinearLayout)rootView.findViewById(R.id.padLL);
        // Inflated without attaching and then added with MATCH_PARENT parameters, so the
        // containers own these views.
        mouseDetailView = LayoutInflater.from(getContext()).inflate(R.layout.mouse_detail, mouseContainer, false);
        assignPadView = LayoutInflater.from(getContext()).inflate(R.layout.assign_pad, padContainer, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mouseContainer.addView(mouseDetailView,params);
        padContainer.addView(assignPadView,params1);
        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        mouseRL = (RelativeLayout)rootView.findViewById(R.id.fragment_normal_mouseRL);
        assignRL = (RelativeLayout)rootView.findViewById(R.id.fragment_normal_assignRL);
        functionRL = (RelativeLayout)rootView.findViewById(R.id.fragment_normal_functionRL);
        keyboardRow = (RelativeLayout)rootView.findViewById(R.id.fragment_normal_assign_keyboardRL);
        joystickRow = (RelativeLayout)rootView.findViewById(R.id.fragment_normal_assign_joystickRL);
        mouseAssignRow = (RelativeLayout)rootView.findViewById(R.id.fragment_normal_assign_mouseRL);
        joystickLayout = (LinearLayout)rootView.findViewById(R.id.assign_pad_joystickLL);
        keyboardLayout = (LinearLayout)rootView.findViewById(R.id.assign_pad_keyboardLL);
        mouseAssignLayout = (LinearLayout)rootView.findViewById(R.id.assign_pad_mouseLL);

        mouseOnOffImage = (ImageView)rootView.findViewById(R.id.fragment_normal_mouse_onoff);
        assignOnOffImage = (ImageView)rootView.findViewById(R.id.fragment_normal_assign_onoff);
        functionOnOffImage = (ImageView)rootView.findViewById(R.id.fragment_normal_function_onoff);
        keyboardOnOffImage = (ImageView)rootView.findViewById(R.id.fragment_normal_keyboard_onoff);
        joystickOnOffImage = (ImageView)rootView.findViewById(R.id.fragment_normal_assign_joystick_onoff);
        mouseAssignOnOffImage = (ImageView)rootView.findViewById(R.id.fragment_normal_assign_mouse_onoff);

        functionSettingView = rootView.findViewById(R.id.function_setting);

        dpiSeekBar = (NumberScaleDpiSeekbar)rootView.findViewById(R.id.scaleseekbar_dpi);
        deadZoneSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_deadzone);
        speedXSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_speedx);
        speedYSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_speedy);
        yxSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_yx);
        ballisticXSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_BallisticX);
        ballisticYSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_BallisticY);
        ballisticCurveView = (Surfaceview_BallisticCurve)rootView.findViewById(R.id.surfaceview_ballistic);
        deadZoneView = (Surfaceview_DeadZone)rootView.findViewById(R.id.surfaceview_dead_zone);
        trajectoryView = (Surfaceview_Trajectory)rootView.findViewById(R.id.surfaceview_trajetory);
        deadZoneXSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_deadzoneX);
        deadZoneYSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_deadzoneY);
        trajectoryKSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_trajetoryK);
        trajectoryBSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_trajetoryB);
        walkSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_walkBtn);
        snipeXSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_snipeBtnX);
        snipeYSeekBar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_snipeBtnY);

        //pad
        centerButton = (Button)rootView.findViewById(R.id.SB_center);
        assignPadDpButton = (Button)rootView.findViewById(R.id.fragment_normal_assign_pad_dp);
        assignPadLsButton = (Button)rootView.findViewById(R.id.fragment_normal_assign_pad_ls);
        assignPadRsButton = (Button)rootView.findViewById(R.id.fragment_normal_assign_pad_rs);
        scrollUpButton = (Button)rootView.findViewById(R.id.scroll_up);
        scrollDownButton = (Button)rootView.findViewById(R.id.scroll_down);
        scrollPressButton = (Button)rootView.findViewById(R.id.scroll_press);

        mouseLeftButton = (Button)rootView.findViewById(R.id.mouse_left);
        mouseRightButton = (Button)rootView.findViewById(R.id.mouse_right);
        mouseForwardButton = (Button)rootView.findViewById(R.id.mouse_forward);
        mouseAfterButton = (Button)rootView.findViewById(R.id.mouse_after);
        volumeAddButton = (Button)rootView.findViewById(R.id.volume_add);
        volumeMinusButton = (Button)rootView.findViewById(R.id.volume_minus);

        mouseRight1Button = (Button)rootView.findViewById(R.id.mouse_right_1);
        mouseRight2Button = (Button)rootView.findViewById(R.id.mouse_right_2);
        mouseRight3Button = (Button)rootView.findViewById(R.id.mouse_right_3);

        buttonLineButton = (Button)rootView.findViewById(R.id.button_line);
        sbDownRight = (ImageView)rootView.findViewById(R.id.sb_dr);
        sbUpRight = (ImageView)rootView.findViewById(R.id.sb_ur);
        sbDownLeft = (ImageView)rootView.findViewById(R.id.sb_dl);
        sbUpLeft = (ImageView)rootView.findViewById(R.id.sb_ul);
        mouseRecoveryButton = (Button)rootView.findViewById(R.id.mouse_recovery);
        mouseDefaultButton = (Button)rootView.findViewById(R.id.mouse_default);
        padRecoveryButton = (Button)rootView.findViewById(R.id.pad_recovery);
        padDefaultButton = (Button)rootView.findViewById(R.id.pad_default);
        padDeleteButton = (Button)rootView.findViewById(R.id.pad_delete);
        functionRecoveryButton = (Button)rootView.findViewById(R.id.funciton_recovery);
        functionDefaultButton = (Button)rootView.findViewById(R.id.funciton_default);
        padMouseRecoveryButton = (Button)rootView.findViewById(R.id.pad_mouse_recovery);
        padMouseDefaultButton = (Button)rootView.findViewById(R.id.pad_mouse_default);
        padJoystickDefaultButton = (Button)rootView.findViewById(R.id.pad_joystick_default);
        ballisticDetail = (LinearLayout)rootView.findViewById(R.id.ballistic_detailLL);
        deadZoneDetail = (LinearLayout)rootView.findViewById(R.id.gameDeadZone_detailLL);
        trajectoryDetail = (LinearLayout)rootView.findViewById(R.id.trajectory_detailLL);

        snipeHoldLayout = (RelativeLayout)rootView.findViewById(R.id.snipe_holdRL);
        walkHoldLayout = (RelativeLayout)rootView.findViewById(R.id.walk_holdRL);
        quickHoldLayout = (RelativeLayout)rootView.findViewById(R.id.quick_holdRL);
        quickOutputLayout = (RelativeLayout)rootView.findViewById(R.id.quick_outputRL);
        dpiRow = (RelativeLayout)rootView.findViewById(R.id.dpiRL);
        deadZoneRow = (RelativeLayout)rootView.findViewById(R.id.deadZoneRL);
        speedRow = (RelativeLayout)rootView.findViewById(R.id.speedRL);
        yxRow = (RelativeLayout)rootView.findViewById(R.id.yxRL);
        ballisticRow = (RelativeLayout)rootView.findViewById(R.id.ballisticRL);
        gameDeadZoneRow = (RelativeLayout)rootView.findViewById(R.id.game_deadZoneRL);
        trajectoryRow = (RelativeLayout)rootView.findViewById(R.id.trajectoryRL);
        walkRow = (RelativeLayout)rootView.findViewById(R.id.walkRL);
        snipeRow = (RelativeLayout)rootView.findViewById(R.id.snipeRL);
        quickRow = (RelativeLayout)rootView.findViewById(R.id.quickRL);
        dpiToggleImage = (ImageView)rootView.findViewById(R.id.dpi);
        deadZoneToggleImage = (ImageView)rootView.findViewById(R.id.dead_zone);
        speedToggleImage = (ImageView)rootView.findViewById(R.id.speed);
        yxToggleImage = (ImageView)rootView.findViewById(R.id.yx);
        ballisticToggleImage = (ImageView)rootView.findViewById(R.id.ballistic);
        gameDeadZoneToggleImage = (ImageView)rootView.findViewById(R.id.game_dead_zone);
        trajectoryToggleImage = (ImageView)rootView.findViewById(R.id.trajectory);
        walkToggleImage = (ImageView)rootView.findViewById(R.id.walkBtn);
        snipeToggleImage = (ImageView)rootView.findViewById(R.id.snipeBtn);
        quickToggleImage = (ImageView)rootView.findViewById(R.id.quickBtn);

        dpiTipButton = (ImageButton)rootView.findViewById(R.id.mouse_dpi_tip);
        deadZoneTipButton = (ImageButton)rootView.findViewById(R.id.mouse_dead_zone_tip);
        speedTipButton = (ImageButton)rootView.findViewById(R.id.mouse_speed_tip);
        yxTipButton = (ImageButton)rootView.findViewById(R.id.mouse_yx_tip);
        ballisticTipButton = (ImageButton)rootView.findViewById(R.id.mouse_ballistic_tip);
        gameDeadZoneTipButton = (ImageButton)rootView.findViewById(R.id.game_dead_zone_tip);
        trajectoryTipButton = (ImageButton)rootView.findViewById(R.id.mouse_trajectory_tip);
        walkTipButton = (ImageButton)rootView.findViewById(R.id.funciton_walkBtn_tip);
        snipeTipButton = (ImageButton)rootView.findViewById(R.id.funciton_snipeBtn_tip);
        quickTipButton = (ImageButton)rootView.findViewById(R.id.funciton_quickBtn_tip);
        verticalLookTipButton = (ImageButton)rootView.findViewById(R.id.vertical_look_tip);

        dpiSeekBarLayout = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_dpiRL);
        deadZoneSeekBarLayout = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_deadzoneRL);
        speedXLayout = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_speedxRL);
        speedYLayout = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_speedyRL);
        yxLayout = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_yxRL);

        walkLayoutSeek = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_walkBtnRL);
        snipeXSeekLayout = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_snipeBtnXRL);
        snipeYSeekLayout = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_snipeBtnYRL);

        dpiMinusButton = (ImageButton)rootView.findViewById(R.id.dpi_minus);
        dpiAddButton = (ImageButton)rootView.findViewById(R.id.dpi_add);
        deadZoneMinusButton = (ImageButton)rootView.findViewById(R.id.mousedeadzone_minus);
        deadZoneAddButton = (ImageButton)rootView.findViewById(R.id.mousedeadzone_add);
        speedXMinusButton = (ImageButton)rootView.findViewById(R.id.speedx_minus);
        speedXAddButton = (ImageButton)rootView.findViewById(R.id.speedx_add);
        speedYMinusButton = (ImageButton)rootView.findViewById(R.id.speedy_minus);
        speedYAddButton = (ImageButton)rootView.findViewById(R.id.speedy_add);
        yxMinusButton = (ImageButton)rootView.findViewById(R.id.yx_minus);
        yxAddButton = (ImageButton)rootView.findViewById(R.id.yx_add);
        ballisticXMinusButton = (ImageButton)rootView.findViewById(R.id.ballisticX_minus);
        ballisticXAddButton = (ImageButton)rootView.findViewById(R.id.ballisticX_add);
        ballisticYMinusButton = (ImageButton)rootView.findViewById(R.id.ballisticY_minus);
        ballisticYAddButton = (ImageButton)rootView.findViewById(R.id.ballisticY_add);
        deadZoneXMinusButton = (ImageButton)rootView.findViewById(R.id.deadzoneX_minus);
        deadZoneXAddButton = (ImageButton)rootView.findViewById(R.id.deadzoneX_add);
        deadZoneYMinusButton = (ImageButton)rootView.findViewById(R.id.deadzoneY_minus);
        deadZoneYAddButton = (ImageButton)rootView.findViewById(R.id.deadzoneY_add);
        trajectoryKMinusButton = (ImageButton)rootView.findViewById(R.id.trajetoryK_minus);
        trajectoryKAddButton = (ImageButton)rootView.findViewById(R.id.trajetoryK_add);
        trajectoryBMinusButton = (ImageButton)rootView.findViewById(R.id.trajetoryB_minus);
        trajectoryBAddButton = (ImageButton)rootView.findViewById(R.id.trajetoryB_add);
        walkMinusButton = (ImageButton)rootView.findViewById(R.id.walk_minus);
        walkAddButton = (ImageButton)rootView.findViewById(R.id.walk_add);
        snipeXMinusButton = (ImageButton)rootView.findViewById(R.id.snipeX_minus);
        snipeXAddButton = (ImageButton)rootView.findViewById(R.id.snipeX_add);
        snipeYMinusButton = (ImageButton)rootView.findViewById(R.id.snipeY_minus);
        snipeYAddButton = (ImageButton)rootView.findViewById(R.id.snipeY_add);

        //Listener
        dpiMinusButton.setOnClickListener(this);
        dpiAddButton.setOnClickListener(this);
        deadZoneMinusButton.setOnClickListener(this);
        deadZoneAddButton.setOnClickListener(this);
        speedXMinusButton.setOnClickListener(this);
        speedXAddButton.setOnClickListener(this);
        speedYMinusButton.setOnClickListener(this);
        speedYAddButton.setOnClickListener(this);
        yxMinusButton.setOnClickListener(this);
        yxAddButton.setOnClickListener(this);
        ballisticXMinusButton.setOnClickListener(this);
        ballisticXAddButton.setOnClickListener(this);
        ballisticYMinusButton.setOnClickListener(this);
        ballisticYAddButton.setOnClickListener(this);

        deadZoneXMinusButton.setOnClickListener(this);
        deadZoneXAddButton.setOnClickListener(this);
        deadZoneYMinusButton.setOnClickListener(this);
        deadZoneYAddButton.setOnClickListener(this);

        trajectoryKAddButton.setOnClickListener(this);
        trajectoryKMinusButton.setOnClickListener(this);
        trajectoryBMinusButton.setOnClickListener(this);
        trajectoryBAddButton.setOnClickListener(this);

        walkMinusButton.setOnClickListener(this);
        walkAddButton.setOnClickListener(this);
        snipeXMinusButton.setOnClickListener(this);
        snipeXAddButton.setOnClickListener(this);
        snipeYMinusButton.setOnClickListener(this);
        snipeYAddButton.setOnClickListener(this);

        dpiTipButton.setOnClickListener(this);
        deadZoneTipButton.setOnClickListener(this);
        speedTipButton.setOnClickListener(this);
        yxTipButton.setOnClickListener(this);
        ballisticTipButton.setOnClickListener(this);
        gameDeadZoneTipButton.setOnClickListener(this);
        trajectoryTipButton.setOnClickListener(this);
        walkTipButton.setOnClickListener(this);
        snipeTipButton.setOnClickListener(this);
        quickTipButton.setOnClickListener(this);
        verticalLookTipButton.setOnClickListener(this);

        dpiRow.setOnClickListener(this);
        deadZoneRow.setOnClickListener(this);
        speedRow.setOnClickListener(this);
        yxRow.setOnClickListener(this);
        ballisticRow.setOnClickListener(this);
        gameDeadZoneRow.setOnClickListener(this);
        trajectoryRow.setOnClickListener(this);
        walkRow.setOnClickListener(this);
        snipeRow.setOnClickListener(this);
        quickRow.setOnClickListener(this);

        mouseRecoveryButton.setOnClickListener(this);
        mouseDefaultButton.setOnClickListener(this);
        padRecoveryButton.setOnClickListener(this);
        padDefaultButton.setOnClickListener(this);
        padDeleteButton.setOnClickListener(this);
        functionRecoveryButton.setOnClickListener(this);
        functionDefaultButton.setOnClickListener(this);
        padMouseRecoveryButton.setOnClickListener(this);
        padMouseDefaultButton.setOnClickListener(this);
        padJoystickDefaultButton.setOnClickListener(this);
        buttonLineButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);
        assignPadDpButton.setOnClickListener(this);
        assignPadLsButton.setOnClickListener(this);
        assignPadRsButton.setOnClickListener(this);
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

        dpiSeekBar.setOnSeekBarChangeListener(this);
        deadZoneSeekBar.setOnSeekBarChangeListener(this);
        speedXSeekBar.setOnSeekBarChangeListener(this);
        speedYSeekBar.setOnSeekBarChangeListener(this);
        yxSeekBar.setOnSeekBarChangeListener(this);
        ballisticXSeekBar.setOnSeekBarChangeListener(this);
        ballisticYSeekBar.setOnSeekBarChangeListener(this);

        mouseRL.setOnClickListener(this);
        assignRL.setOnClickListener(this);
        functionRL.setOnClickListener(this);

        keyboardRow.setOnClickListener(this);
        joystickRow.setOnClickListener(this);
        mouseAssignRow.setOnClickListener(this);
        joystickLayout.setOnClickListener(this);

        deadZoneXSeekBar.setOnSeekBarChangeListener(this);
        deadZoneYSeekBar.setOnSeekBarChangeListener(this);
        trajectoryKSeekBar.setOnSeekBarChangeListener(this);
        trajectoryBSeekBar.setOnSeekBarChangeListener(this);
        walkSeekBar.setOnSeekBarChangeListener(this);
        snipeXSeekBar.setOnSeekBarChangeListener(this);
        snipeYSeekBar.setOnSeekBarChangeListener(this);

        walkHoldSwitch = (Switch)rootView.findViewById(R.id.walk_hold);
        snipeHoldSwitch = (Switch)rootView.findViewById(R.id.snipe_hold);
        quickOutputImage = (ImageView)rootView.findViewById(R.id.quick_output);
        quickHoldSwitch = (Switch)rootView.findViewById(R.id.quick_hold);
        verticalLookSwitch = (Switch)rootView.findViewById(R.id.vertical_look_hold);
        backlightSwitch = (Switch)rootView.findViewById(R.id.backlight_hold);

        walkHoldSwitch.setOnCheckedChangeListener(this);
        snipeHoldSwitch.setOnCheckedChangeListener(this);

        verticalLookSwitch.setOnCheckedChangeListener(this);
        backlightSwitch.setOnCheckedChangeListener(this);
        quickHoldSwitch.setOnCheckedChangeListener(this);
        quickOutputImage.setOnClickListener(this);

        keyListView = (ListView)rootView.findViewById(R.id.xone_keyboard_listview);
        // The adapter wraps the keyItems list itself, so later rebuilds show after
        // notifyDataSetChanged.
        keyAdapter = new KeyMoveAdapter(getContext(),keyItems);
        keyListView.setAdapter(keyAdapter);

        // keep the outer scroll view from stealing the list's touch events
        keyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event except ACTION_UP asks the scroll view not to intercept, and UP hands
                // interception back.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }else{
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }

                // Returning false lets the list still process the touch and its item clicks.
                return false;
            }
        });
        keyListView.setOnItemClickListener(this);

        dpiSeekBar.setRealityMin(400);
        dpiSeekBar.setRealityMax(3200);
        dpiSeekBar.setRang(400);
        dpiSeekBar.setLast(7);

        deadZoneSeekBar.setRealityMin(0);
        deadZoneSeekBar.setRealityMax(100);
        deadZoneSeekBar.setRang(1);
        deadZoneSeekBar.setLast(100);

        speedXSeekBar.setRealityMin(0);
        speedXSeekBar.setRealityMax(100);
        speedXSeekBar.setRang(1);
        speedXSeekBar.setLast(100);

        speedYSeekBar.setRealityMin(0);
        speedYSeekBar.setRealityMax(100);
        speedYSeekBar.setRang(1);
        speedYSeekBar.setLast(100);

        yxSeekBar.setRealityMin(0);
        yxSeekBar.setRealityMax(300);
        yxSeekBar.setRang(1);
        yxSeekBar.setLast(300);

        // The ballistic X bar's progress is used as a curve index 0..20 in updateBallisticX and
        // sendBallisticY, so its settings must keep progress in that range.
        ballisticXSeekBar.setRealityMin(0);
        ballisticXSeekBar.setRealityMax(100);
        ballisticXSeekBar.setRang(5);
        ballisticXSeekBar.setLast(20);

        ballisticYSeekBar.setRealityMin(0);
        ballisticYSeekBar.setRealityMax(100);
        ballisticYSeekBar.setRang(1);
        ballisticYSeekBar.setLast(100);

        // Waits for a layout pass in which the curve view has a nonzero visible centre, hands that
        // centre to the view, and removes itself so it runs once; the dpi bar then takes focus.
        // The two listeners below do the same for the dead zone and trajectory views.
        ballisticCurveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect outRect = new Rect();
                ballisticCurveView.getLocalVisibleRect(outRect);
                // A zero centre means the view is not laid out or not visible yet, so the listener
                // stays registered for the next pass.
                if(outRect.centerX()!=0&&outRect.centerY()!=0) {
                    ballisticCurveView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int x = outRect.centerX();
                    int y = outRect.centerY();

                    ballisticCurveView.setmCenterX(x);
                    ballisticCurveView.setmCenterY(y);
                    dpiSeekBar.setFocusable(true);
                    dpiSeekBar.setFocusableInTouchMode(true);
                    dpiSeekBar.requestFocus();
                }
            }
        });

        // Same one-shot centre setup for the dead zone view, using setCenter.
        deadZoneView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect outRect = new Rect();
                deadZoneView.getLocalVisibleRect(outRect);
                if(outRect.centerX()!=0&&outRect.centerY()!=0) {
                    deadZoneView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int x = outRect.centerX();
                    int y = outRect.centerY();

                    deadZoneView.setCenter(x, y);
                    dpiSeekBar.setFocusable(true);
                    dpiSeekBar.setFocusableInTouchMode(true);
                    dpiSeekBar.requestFocus();
                }
            }
        });

        // Same one-shot centre setup for the trajectory view.
        trajectoryView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect outRect = new Rect();
                trajectoryView.getLocalVisibleRect(outRect);
                if(outRect.centerX()!=0&&outRect.centerY()!=0) {
                    trajectoryView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int x = outRect.centerX();
                    int y = outRect.centerY();

                    trajectoryView.setCenter(x, y);
                    dpiSeekBar.setFocusable(true);
                    dpiSeekBar.setFocusableInTouchMode(true);
                    dpiSeekBar.requestFocus();
                }
            }
        });

        deadZoneXSeekBar.setRealityMin(0);
        deadZoneXSeekBar.setRealityMax(100);
        deadZoneXSeekBar.setRang(1);
        deadZoneXSeekBar.setLast(100);

        deadZoneYSeekBar.setRealityMin(0);
        deadZoneYSeekBar.setRealityMax(100);
        deadZoneYSeekBar.setRang(1);
        deadZoneYSeekBar.setLast(100);

        trajectoryKSeekBar.setRealityMin(0);
        trajectoryKSeekBar.setRealityMax(100);
        trajectoryKSeekBar.setRang(1);
        trajectoryKSeekBar.setLast(100);

        trajectoryBSeekBar.setRealityMin(0);
        trajectoryBSeekBar.setRealityMax(100);
        trajectoryBSeekBar.setRang(1);
        trajectoryBSeekBar.setLast(100);
        trajectoryBSeekBar.setMax(100);

        walkSeekBar.setRealityMin(0);
        walkSeekBar.setRealityMax(100);
        walkSeekBar.setRang(1);
        walkSeekBar.setLast(100);

        snipeXSeekBar.setRealityMin(0);
        snipeXSeekBar.setRealityMax(100);
        snipeXSeekBar.setRang(1);
        snipeXSeekBar.setLast(100);

        snipeYSeekBar.setRealityMin(0);
        snipeYSeekBar.setRealityMax(100);
        snipeYSeekBar.setRang(1);
        snipeYSeekBar.setLast(100);

        ballisticCurveView.setListX(ballisticXList);

        ballisticCurveView.setmHashMap(ballisticMap);
        ballisticCurveView.postInvalidate();

        // Runs only when currentProfile has y/x and button arrays. The values mirror
        // applyDeviceConfig, applyFunctionConfig and applyPadConfig, but nothing is sent.
        if(currentProfile.getYx()!=null&&currentProfile.getButtons()!=null){

            dpiSeekBar.setProgress(currentProfile.getDpi()-1);
            yxSeekBar.setProgress(currentProfile.getYx()[0]+currentProfile.getYx()[1]*256);
            deadZoneSeekBar.setProgress(currentProfile.getDeadZone());
            int speedX = currentProfile.getSpeedX()[0];
            int speedY = currentProfile.getSpeedY()[0];

            speedXSeekBar.setProgress(speedX);
            speedYSeekBar.setProgress(speedY);

            int[] flags = currentProfile.getCurve();

            // points without bit 7 are user-set curve points
            for(int i =0;i<21;i++){
                if((flags[i] & (flagMask <<7)) == 0){
                    ballisticMap.put(i,flags[i]);
                    if (ballisticXList.contains(i) == false) {
                        ballisticXList.add(i);
                    }
                }
            }
            ballisticCurveView.invalidate();
            ballisticXSeekBar.setProgress(0);
            // The list begins with key 0 at this point, so the Y bar shows index 0's value to
            // match the X bar.
            ballisticYSeekBar.setProgress(ballisticMap.get(ballisticXList.get(0)));

            int deadZoneX = currentProfile.getDeadZoneX();
            int deadZoneY = currentProfile.getDeadZoneY();

            deadZoneXSeekBar.setProgress(deadZoneX);
            deadZoneYSeekBar.setProgress(deadZoneY);

            int trajectoryB = currentProfile.getTrajectoryB();
            trajectoryKSeekBar.setProgress(currentProfile.getTrajectoryK()[0]);
            trajectoryBSeekBar.setProgress(trajectoryB);

            if(currentProfile.getFlags().getVerticalLook()==1){
                verticalLookSwitch.setChecked(true);
            }else{
                verticalLookSwitch.setChecked(false);
            }
            if(currentProfile.getFlags().getBacklight()==1){
                backlightSwitch.setChecked(true);
            }else{
                backlightSwitch.setChecked(false);
            }

            walkSeekBar.setProgress(currentProfile.getWalkValue());
            if(currentProfile.getFlags().getWalkHold()==1){
                walkHoldSwitch.setChecked(true);
            }else{
                walkHoldSwitch.setChecked(false);
            }

            snipeXSeekBar.setProgress(currentProfile.getSnipeX());
            snipeYSeekBar.setProgress(currentProfile.getSnipeY());
            if(currentProfile.getFlags().getSnipeHold()==1){
                snipeHoldSwitch.setChecked(true);
            }else{
                snipeHoldSwitch.setChecked(false);
            }
            if(currentProfile.getFlags().getQuickHold()==1){
                quickHoldSwitch.setChecked(true);
            }else{
                quickHoldSwitch.setChecked(false);
            }

            switch(currentProfile.getQuickOutput()){
                case 0:
                    quickOutputImage.setImageResource(R.mipmap.output_1);
                    break;
                case 1:
                    quickOutputImage.setImageResource(R.mipmap.output_3);
                    break;
                case 2:
                    quickOutputImage.setImageResource(R.mipmap.output_2);
                    break;
                case 3:
                    quickOutputImage.setImageResource(R.mipmap.output_4);
                    break;

            }
            // Same mode selection as applyPadConfig, but read from currentProfile and without any
            // frame.
            padMode = currentProfile.getPadMode();
            assignPadDpButton.setBackgroundColor(getResources().getColor(R.color.main_color));
            assignPadLsButton.setBackgroundColor(getResources().getColor(R.color.main_color));
            assignPadRsButton.setBackgroundColor(getResources().getColor(R.color.main_color));
            if(padMode == 0){
                assignPadDpButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
                padType = "DP";
                centerButton.setClickable(true);
                centerButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[21]));
                centerButton.setTag(currentProfile.getButtons()[21]);
                sbDownRight.setVisibility(View.INVISIBLE);
                sbUpRight.setVisibility(View.INVISIBLE);
                sbDownLeft.setVisibility(View.INVISIBLE);
                sbUpLeft.setVisibility(View.INVISIBLE);
            }else if(padMode == 1){
                assignPadLsButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
                padType = "LS";
                centerButton.setClickable(true);
                centerButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[46]));
                centerButton.setTag(currentProfile.getButtons()[46]);

                sbDownRight.setVisibility(View.VISIBLE);
                sbUpRight.setVisibility(View.VISIBLE);
                sbDownLeft.setVisibility(View.VISIBLE);
                sbUpLeft.setVisibility(View.VISIBLE);
                centerButton.setVisibility(View.VISIBLE);
            }else if(padMode == 2){
                assignPadRsButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
                padType = "RS";
                centerButton.setClickable(true);
                centerButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[47]));
                centerButton.setTag(currentProfile.getButtons()[47]);
                sbDownRight.setVisibility(View.VISIBLE);
                sbUpRight.setVisibility(View.VISIBLE);
                sbDownLeft.setVisibility(View.VISIBLE);
                sbUpLeft.setVisibility(View.VISIBLE);
                centerButton.setVisibility(View.VISIBLE);
            }
            scrollUpButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[29]));
            scrollUpButton.setTag(currentProfile.getButtons()[29]);
            scrollPressButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[24]));
            scrollPressButton.setTag(currentProfile.getButtons()[24]);
            scrollDownButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[30]));
            scrollDownButton.setTag(currentProfile.getButtons()[30]);

            mouseLeftButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[22]));
            mouseLeftButton.setTag(currentProfile.getButtons()[22]);

            mouseRightButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[23]));
            mouseRightButton.setTag(currentProfile.getButtons()[23]);

            mouseForwardButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[25]));
            mouseForwardButton.setTag(currentProfile.getButtons()[25]);

            mouseAfterButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[26]));
            mouseAfterButton.setTag(currentProfile.getButtons()[26]);

            // mouse_type 1 and unknown values hide the extra buttons. Type 2 shows the volume
            // pair, and type 3 shows volume add and right 1 to 3. Each case sets all five views
            // and hides the ones it does not show.
            int type = PreferenceUtils.getInt(getContext(),"mouse_type");
            switch(type){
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
                    volumeAddButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[27]));
                    volumeAddButton.setTag(currentProfile.getButtons()[27]);
                    volumeMinusButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[28]));
                    volumeMinusButton.setTag(currentProfile.getButtons()[28]);

                    break;
                case 3:
                    volumeAddButton.setVisibility(View.VISIBLE);
                    volumeMinusButton.setVisibility(View.INVISIBLE);
                    mouseRight1Button.setVisibility(View.VISIBLE);
                    mouseRight2Button.setVisibility(View.VISIBLE);
                    mouseRight3Button.setVisibility(View.VISIBLE);
                    volumeAddButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[27]));
                    volumeAddButton.setTag(currentProfile.getButtons()[27]);
                    mouseRight1Button.setText(InputUtils.getButtonName(currentProfile.getButtons()[41]));
                    mouseRight1Button.setTag(currentProfile.getButtons()[41]);
                    mouseRight2Button.setText(InputUtils.getButtonName(currentProfile.getButtons()[42]));
                    mouseRight2Button.setTag(currentProfile.getButtons()[42]);
                    mouseRight3Button.setText(InputUtils.getButtonName(currentProfile.getButtons()[43]));
                    mouseRight3Button.setTag(currentProfile.getButtons()[43]);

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

    /** Sends bytesApp to the device when the connection mode allows it. */
    public void sendCommand(){
        // Device type 2 sends every frame, and type 3 sends only when profileType is
        // "device_profile". Any other type posts nothing, so no request, timer or loading dialog
        // follows.
        if(PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey) == 2){
            handler.sendEmptyMessage(0);
        }else if(PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey) == 3 && profileType.equals("device_profile")){
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Packs the eight flags of currentProfile into one byte for a two-byte write at 0x90 (byte 5
     * is 0) and sends it, then writes the same values to currentProfile and the connection state.
     * onCheckedChanged changes one flag in currentProfile first, so only that switch's bit differs
     * from the previous flag frame.
     */
    public void sendHoldFlags(){
        bytesApp[1] = 2;
        bytesApp[2] = (byte)0x90;
        bytesApp[3] = (byte)0x00;

        flagBit0 = currentProfile.getFlags().getBacklight();
        flagBit1 = currentProfile.getFlags().getSnipeHold();
        flagBit2 = currentProfile.getFlags().getQuickHold();
        flagBit3 = currentProfile.getFlags().getWalkHold();
        flagBit4 = currentProfile.getFlags().getFlagBit4();
        flagBit5 = currentProfile.getFlags().getFlagBit5();
        flagBit6 = currentProfile.getFlags().getVerticalLook();
        flagBit7 = currentProfile.getFlags().getFlagBit7();
        // the digits are read as a binary number, bit 7 first
        bytesApp[4] = (byte)Integer.parseInt(""+ flagBit7+""+
                flagBit6+""+flagBit5+ flagBit4+""+flagBit3+""+
                flagBit2+""+flagBit1+ flagBit0,2);
        bytesApp[5] = 0;
        for (int i = 6; i < 20; i++) {
            bytesApp[i] = 0;
        }
        // Sent before the connection state is updated; the handler reads bytesApp later, after
        // this method returns.
        sendCommand();

        currentProfile.getFlags().setBacklight(flagBit0);
        currentProfile.getFlags().setSnipeHold(flagBit1);
        currentProfile.getFlags().setQuickHold(flagBit2);
        currentProfile.getFlags().setWalkHold(flagBit3);
        currentProfile.getFlags().setFlagBit4(flagBit4);
        currentProfile.getFlags().setFlagBit5(flagBit5);
        currentProfile.getFlags().setVerticalLook(flagBit6);
        currentProfile.getFlags().setFlagBit7(flagBit7);

        // Copies all eight flags to the connection-state profile, keeping it in step with
        // currentProfile.
        AppActivityManager.getInstance().getConnectionState().getFlags().setBacklight(flagBit0);
        AppActivityManager.getInstance().getConnectionState().getFlags().setSnipeHold(flagBit1);
        AppActivityManager.getInstance().getConnectionState().getFlags().setQuickHold(flagBit2);
        AppActivityManager.getInstance().getConnectionState().getFlags().setWalkHold(flagBit3);
        AppActivityManager.getInstance().getConnectionState().getFlags().setFlagBit4(flagBit4);
        AppActivityManager.getInstance().getConnectionState().getFlags().setFlagBit5(flagBit5);
        AppActivityManager.getInstance().getConnectionState().getFlags().setVerticalLook(flagBit6);
        AppActivityManager.getInstance().getConnectionState().getFlags().setFlagBit7(flagBit7);

    }

    /**
     * Inflates the layout once, creates the handler that turns message 0 into a request and
     * message 1 into its cleanup, and defers loadSettings and bindViews by 20 ms on the main
     * thread. Until that runs, the view fields are null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls return the same tree.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_normal, container, false);
        }
        // A new handler is created on each call and replaces the previous one in the field.
        handler =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 0:
                        // Message 0: start the timer, broadcast bytesApp as it is at this moment,
                        // and show the loading dialog, which the receiver closes on the final
                        // reply.
                        getActivity().sendBroadcast(new Intent(MainFragment.startTimerAction));
                        Intent intentLarge = new Intent(PROFILE_REQUEST_ACTION);
                        intentLarge.putExtra("bytes_20", bytesApp);
                        getActivity().sendBroadcast(intentLarge);
                        InputUtils.showLoadingDialog(getContext(), false);
                        break;
                    // Message 1 stops the timer and closes the dialog without any reply.
                    case 1:
                        getActivity().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        InputUtils.dismissLoadingDialog();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Load the settings and bind the views after a short delay.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                // loadSettings must run first, because bindViews reads the currentProfile,
                // keyItems and curve map that it fills.
                loadSettings();
                bindViews();
            }
        }, 20);

        return rootView;

    }

    /**
     * Queues slots 0..15 as 16 bytes at 0x54 and slots 16 onward at 0x64 (0x54 + 16) with a count
     * of 5, then sends the first frame. The second loop reads buttons[16..31], so the array must
     * have at least 32 entries.
     */
    void sendButtonMap(int[] buttons) {
        byte[] frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 16; frame[2] = (byte)0x54; frame[3] = 0;
        for (int i = 4; i < 20; i++) frame[i] = (byte)buttons[i - 4];
        System.arraycopy(frame, 0, buttonMapFrames, 0, 20);

        frame = new byte[20];
        frame[0] = (byte)0x90; frame[1] = 5; frame[2] = (byte)0x64; frame[3] = 0;
        // Reads indices 16..31 into bytes 4..19 of the second frame.
        for (int i = 4; i < 20; i++) frame[i] = (byte)buttons[i - 4 + 16];
        System.arraycopy(frame, 0, buttonMapFrames, 20, 20);

        for (int i = 0; i < 20; i++) {
            bytesApp[i] = buttonMapFrames[i];
        }
        buttonMapTransferInProgress = true;
        buttonMapTransferChunk++;
        sendCommand();
    }

    /**
     * Re-reads "dpi_type" and "mouse_type". Any dpi type other than 400 closes an open dpi row.
     * The mouse type picks which extra mouse buttons show and refreshes their labels from
     * currentProfile, exactly as bindViews does.
     */
    @Override
    public void onMouseInfo(){
        // Only closes the row; a later tap on it shows the matching message, as in onClick.
        if(PreferenceUtils.getInt(getContext(),"dpi_type")!=400){

            if(dpiExpanded){
                dpiExpanded = false;
                dpiToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                dpiSeekBarLayout.setVisibility(View.GONE);
            }

        }
        // Type 2 shows the volume pair, type 3 shows volume add and right 1 to 3, and type 1 or
        // any other value hides all five.
        int type = PreferenceUtils.getInt(getContext(),"mouse_type");
        switch(type){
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
                volumeAddButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[27]));
                volumeAddButton.setTag(currentProfile.getButtons()[27]);
                volumeMinusButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[28]));
                volumeMinusButton.setTag(currentProfile.getButtons()[28]);

                break;
            case 3:
                volumeAddButton.setVisibility(View.VISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.VISIBLE);
                mouseRight2Button.setVisibility(View.VISIBLE);
                mouseRight3Button.setVisibility(View.VISIBLE);
                volumeAddButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[27]));
                volumeAddButton.setTag(currentProfile.getButtons()[27]);
                mouseRight1Button.setText(InputUtils.getButtonName(currentProfile.getButtons()[41]));
                mouseRight1Button.setTag(currentProfile.getButtons()[41]);
                mouseRight2Button.setText(InputUtils.getButtonName(currentProfile.getButtons()[42]));
                mouseRight2Button.setTag(currentProfile.getButtons()[42]);
                mouseRight3Button.setText(InputUtils.getButtonName(currentProfile.getButtons()[43]));
                mouseRight3Button.setTag(currentProfile.getButtons()[43]);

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
     * Loads the stored record for profileKey, puts currentProfile in place of its first profile
     * and stores it again. Other profiles in the record are kept. It expects a record to exist
     * under that key, because it reads the list before replacing.
     */
    @Override
    public void saveProfile(){
        PreferenceStore preference  = new PreferenceStore(getContext(), profileKey);
        ConfigRecord profile = preference.getObject("key", ConfigRecord.class);
        List<Profile> tmp = profile.getProfiles();
        tmp.set(0, currentProfile);
        profile.setProfiles(tmp);
        preference.putObject("key", profile);
    }

    /**
     * Registers profileReceiver for the response and mouse-info actions unless the static
     * GameSetingsActivity.generalPageActive shows that a page already did, then sets that flag.
     * onResume runs the same check, so whichever comes first registers and the other does nothing.
     */
    @Override
    public void activate(){

        // The flag is shared through GameSetingsActivity, so it guards registration across every
        // page that uses it.
        if(GameSetingsActivity.generalPageActive==false) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction(MainActivity.profileGameSettingResponseAction);
            myIntentFilter.addAction(DeviceActivity.mouseInfoAction);

            getActivity().registerReceiver(profileReceiver, myIntentFilter);
            GameSetingsActivity.generalPageActive = true;
        }

    }

    /**
     * Unregisters the receiver and clears the shared flag. An IllegalArgumentException whose
     * message says the receiver was not registered is swallowed, and the flag then keeps its
     * value; any other IllegalArgumentException is rethrown.
     */
    @Override
    public void deactivate(){
        if(getActivity() != null) {
            try {
                getActivity().unregisterReceiver(profileReceiver);
                GameSetingsActivity.generalPageActive = false;
            }catch(IllegalArgumentException e) {
                // The flag is cleared only after a successful unregister, since the exception
                // skips that step.
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                } else {
                    // unexpected, re-throw
                    throw e;
                }
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    /**
     * Re-registers the receiver when the screen returns, guarded by the same static flag as
     * activate.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(GameSetingsActivity.generalPageActive==false) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction(MainActivity.profileGameSettingResponseAction);
            myIntentFilter.addAction(DeviceActivity.mouseInfoAction);

            getActivity().registerReceiver(profileReceiver, myIntentFilter);
            GameSetingsActivity.generalPageActive = true;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Each case sets one flag to 1 or 0 and sends the whole flag byte through sendHoldFlags.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts only when the switch is pressed, that is, toggled by the user. setChecked calls
        // from applyFunctionConfig, applyDeviceConfig and bindViews change no flag and send
        // nothing.
        if(buttonView.isPressed()){

            switch(buttonView.getId()){

                case R.id.backlight_hold:

                    if(isChecked){
                         currentProfile.getFlags().setBacklight(1);
                    }else{
                         currentProfile.getFlags().setBacklight(0);
                    }
                    sendHoldFlags();

                    break;

                case R.id.walk_hold:
                    if(isChecked){
                        currentProfile.getFlags().setWalkHold(1);
                    }else{
                        currentProfile.getFlags().setWalkHold(0);
                    }
                    sendHoldFlags();

                    break;

                case R.id.snipe_hold:
                    if(isChecked){
                        currentProfile.getFlags().setSnipeHold(1);
                    }else{
                        currentProfile.getFlags().setSnipeHold(0);
                    }
                    sendHoldFlags();

                    break;
                case R.id.quick_hold:
                    if(isChecked){
                        currentProfile.getFlags().setQuickHold(1);
                    }else{
                        currentProfile.getFlags().setQuickHold(0);
                    }
                    sendHoldFlags();

                    break;
                case R.id.vertical_look_hold:
                    if(isChecked){
                        currentProfile.getFlags().setVerticalLook(1);
                    }else{
                        currentProfile.getFlags().setVerticalLook(0);
                    }
                    sendHoldFlags();

                    break;

            }
        }
    }

    /**
     * Dispatches every click. Restore and default buttons start multi-frame transfers, and
     * assignment buttons open dialogs whose choice is stored and sent as a one-byte write. Row
     * taps toggle sections, tip buttons show help text, and +/- buttons move a bar by one.
     */
    @Override
    public void onClick(View v) {

        switch(v.getId()){
            // Reads the stored record on each tap, so recovery returns to the state that
            // saveProfile last wrote.
            case R.id.pad_recovery:
                pendingActionType = 0;
                restoreButtonMap((new PreferenceStore(getContext(), profileKey).getObject("key", ConfigRecord.class)).getProfiles().get(0));
                break;
            case R.id.pad_default:
                pendingActionType = 1;
                applyDefaultButtonMap(loadProfileFromAsset());
                break;
            case R.id.pad_delete:
                pendingActionType = 2;
                clearButtonMap();
                break;
            case R.id.pad_joystick_default:
                pendingActionType = 1;
                applyPadConfig(loadProfileFromAsset());
                break;
            case R.id.pad_mouse_recovery:
                pendingActionType = 0;
                applyMouseConfig((new PreferenceStore(getContext(), profileKey).getObject("key", ConfigRecord.class)).getProfiles().get(0));
                break;
            case R.id.pad_mouse_default:
                pendingActionType = 1;
                applyMouseConfig(loadProfileFromAsset());
                break;
            case R.id.SB_center:
                // The dialog's default key follows the pad mode: slot 46 for LS, 47 for RS and 21
                // otherwise. Each write code is 0x54 plus the slot; for example, 0x54 + 46 = 0x82.
                AssignDialog dialog = new AssignDialog(getContext(), padType, (Integer) centerButton.getTag(), defaultProfile.getButtons()[currentProfile.getPadMode() == 1 ? 46 : (currentProfile.getPadMode() == 2 ? 47 : 21)], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        // -1 from the dialog means no key was chosen, so nothing changes and
                        // nothing is sent; every assign dialog below uses the same test.
                        if(index != -1){
                            centerButton.setText(InputUtils.getButtonName(index));
                            centerButton.setTag(index);
                            if(currentProfile.getPadMode() ==0){
                                currentProfile.getButtons()[21] = index;
                                AppActivityManager.getInstance().getConnectionState().getButtons()[21] = index;
                                bytesApp[1] = 1;
                                bytesApp[2] = (byte)0x69;
                                bytesApp[3] = 0;
                                bytesApp[4] = (byte)index;
                                for(int i=5;i<20;i++){
                                    bytesApp[i] =0;
                                }
                                sendCommand();
                            }else if(currentProfile.getPadMode() ==1){
                                currentProfile.getButtons()[46] = index;
                                AppActivityManager.getInstance().getConnectionState().getButtons()[46] = index;
                                bytesApp[1] = 1;
                                bytesApp[2] = (byte)0x82;
                                bytesApp[3] = 0;
                                bytesApp[4] = (byte)index;
                                for(int i=5;i<20;i++){
                                    bytesApp[i] =0;
                                }
                                sendCommand();
                            }else if(currentProfile.getPadMode() ==2){
                                currentProfile.getButtons()[47] = index;
                                AppActivityManager.getInstance().getConnectionState().getButtons()[47] = index;
                                bytesApp[1] = 1;
                                bytesApp[2] = (byte)0x83;
                                bytesApp[3] = 0;
                                bytesApp[4] = (byte)index;
                                for(int i=5;i<20;i++){
                                    bytesApp[i] =0;
                                }
                                sendCommand();
                            }
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.fragment_normal_assign_keyboardRL:
                if(keyboardExpanded){
                    keyboardExpanded = false;
                    keyboardOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    keyboardLayout.setVisibility(View.GONE);
                }else{
                    keyboardExpanded = true;
                    keyboardOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    keyboardLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fragment_normal_assign_joystickRL:
                if(joystickExpanded){
                    joystickExpanded = false;
                    joystickOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    joystickLayout.setVisibility(View.GONE);
                }else{
                    joystickExpanded = true;
                    joystickOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    joystickLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Writes pad mode 0 at 0x84, which is 0x54 + 48, the slot after 46 and 47. It then
            // updates both profiles and shows slot 21 on the centre button.
            case R.id.fragment_normal_assign_pad_dp:
                bytesApp[1] = 1;
                bytesApp[2] = (byte)0x84;
                bytesApp[3] = 0;
                bytesApp[4] = (byte)0;
                for(int i=5;i<20;i++){
                    bytesApp[i] =0;
                }
                sendCommand();
                currentProfile.setPadMode(0);
                AppActivityManager.getInstance().getConnectionState().setPadMode(0);
                centerButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[21]));
                centerButton.setTag(currentProfile.getButtons()[21]);

                assignPadDpButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
                assignPadRsButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                assignPadLsButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                sbDownRight.setVisibility(View.INVISIBLE);
                sbUpRight.setVisibility(View.INVISIBLE);
                sbDownLeft.setVisibility(View.INVISIBLE);
                sbUpLeft.setVisibility(View.INVISIBLE);
                break;
            // Writes pad mode 1 at 0x84 and shows slot 46 on the centre button with the diagonal
            // images visible.
            case R.id.fragment_normal_assign_pad_ls:
                bytesApp[1] = 1;
                bytesApp[2] = (byte)0x84;
                bytesApp[3] = 0;
                bytesApp[4] = (byte)1;
                for(int i=5;i<20;i++){
                    bytesApp[i] =0;
                }
                sendCommand();
                currentProfile.setPadMode(1);
                AppActivityManager.getInstance().getConnectionState().setPadMode(1);
                centerButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[46]));
                centerButton.setTag(currentProfile.getButtons()[46]);
                centerButton.setClickable(true);
                assignPadDpButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                assignPadRsButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                assignPadLsButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
                centerButton.setVisibility(View.VISIBLE);
                sbDownRight.setVisibility(View.VISIBLE);
                sbUpRight.setVisibility(View.VISIBLE);
                sbDownLeft.setVisibility(View.VISIBLE);
                sbUpLeft.setVisibility(View.VISIBLE);
                break;
            // Writes pad mode 2 at 0x84 and shows slot 47 on the centre button with the diagonal
            // images visible.
            case R.id.fragment_normal_assign_pad_rs:
                bytesApp[1] = 1;
                bytesApp[2] = (byte)0x84;
                bytesApp[3] = 0;
                bytesApp[4] = (byte)2;
                for(int i=5;i<20;i++){
                    bytesApp[i] =0;
                }
                sendCommand();
                currentProfile.setPadMode(2);
                AppActivityManager.getInstance().getConnectionState().setPadMode(2);
                centerButton.setClickable(true);
                centerButton.setText(InputUtils.getButtonName(currentProfile.getButtons()[47]));
                centerButton.setTag(currentProfile.getButtons()[47]);
                assignPadDpButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                assignPadRsButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
                assignPadLsButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                centerButton.setVisibility(View.VISIBLE);
                sbDownRight.setVisibility(View.VISIBLE);
                sbUpRight.setVisibility(View.VISIBLE);
                sbDownLeft.setVisibility(View.VISIBLE);
                sbUpLeft.setVisibility(View.VISIBLE);

                break;
            case R.id.fragment_normal_assign_mouseRL:
                if(mouseAssignExpanded){
                    mouseAssignExpanded = false;
                    mouseAssignOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    mouseAssignLayout.setVisibility(View.GONE);
                }else{
                    mouseAssignExpanded = true;
                    mouseAssignOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    mouseAssignLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Slot 22 is written at 0x6A. The other mouse cases follow the same code = 0x54 + slot
            // rule; for example, scroll up is slot 29 at 0x71. Each dialog opens with the asset
            // profile's key for its slot as the default.
            case R.id.mouse_left:

                AssignDialog dialog1 = new AssignDialog(getContext(), "Mouse_left", (Integer) mouseLeftButton.getTag(), defaultProfile.getButtons()[22], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            mouseLeftButton.setText(InputUtils.getButtonName(index));
                            mouseLeftButton.setTag(index);
                            mouseLeftButton.postInvalidate();
                            currentProfile.getButtons()[22] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[22] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x6A;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog1.show();
                break;
            // Slot 23, written at 0x6B.
            case R.id.mouse_right:

                AssignDialog dialog2 = new AssignDialog(getContext(), "Mouse_right", (Integer) mouseRightButton.getTag(), defaultProfile.getButtons()[23], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            mouseRightButton.setText(InputUtils.getButtonName(index));
                            mouseRightButton.setTag(index);
                            mouseRightButton.postInvalidate();
                            currentProfile.getButtons()[23] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[23] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x6B;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog2.show();
                break;
            // Slot 29, written at 0x71.
            case R.id.scroll_up:

                AssignDialog dialog3 = new AssignDialog(getContext(), "Scroll Up", (Integer) scrollUpButton.getTag(), defaultProfile.getButtons()[29], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){

                            scrollUpButton.setText(InputUtils.getButtonName(index));
                            scrollUpButton.setTag(index);
                            scrollUpButton.postInvalidate();
                            currentProfile.getButtons()[29] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[29] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x71;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog3.show();
                break;
            // Slot 24, written at 0x6C.
            case R.id.scroll_press:

                AssignDialog dialog4 = new AssignDialog(getContext(), "Scroll Press", (Integer) scrollPressButton.getTag(), defaultProfile.getButtons()[24], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            scrollPressButton.setText(InputUtils.getButtonName(index));
                            scrollPressButton.setTag(index);
                            scrollPressButton.postInvalidate();
                            currentProfile.getButtons()[24] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[24] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x6C;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog4.show();
                break;
            // Slot 30, written at 0x72.
            case R.id.scroll_down:

                AssignDialog dialog5 = new AssignDialog(getContext(), "Scroll down", (Integer) scrollDownButton.getTag(), defaultProfile.getButtons()[30], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            scrollDownButton.setText(InputUtils.getButtonName(index));
                            scrollDownButton.setTag(index);
                            scrollDownButton.postInvalidate();
                            currentProfile.getButtons()[30] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[30] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x72;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog5.show();
                break;
            // Slot 25, written at 0x6D.
            case R.id.mouse_forward:

                AssignDialog dialog6 = new AssignDialog(getContext(), "Mouse Forward", (Integer) mouseForwardButton.getTag(), defaultProfile.getButtons()[25], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            mouseForwardButton.setText(InputUtils.getButtonName(index));
                            mouseForwardButton.setTag(index);
                            mouseForwardButton.postInvalidate();
                            currentProfile.getButtons()[25] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[25] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x6D;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog6.show();
                break;
            // Slot 26, written at 0x6E.
            case R.id.mouse_after:

                AssignDialog dialog7 = new AssignDialog(getContext(), "Mouse After", (Integer) mouseAfterButton.getTag(), defaultProfile.getButtons()[26], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            mouseAfterButton.setText(InputUtils.getButtonName(index));
                            mouseAfterButton.setTag(index);
                            mouseAfterButton.postInvalidate();
                            currentProfile.getButtons()[26] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[26] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x6E;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog7.show();
                break;

            // Slot 27, written at 0x6F; this button is visible only for mouse types 2 and 3.
            case R.id.volume_add:

                AssignDialog dialog8 = new AssignDialog(getContext(), "Volume Add", (Integer) volumeAddButton.getTag(), defaultProfile.getButtons()[27], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            volumeAddButton.setText(InputUtils.getButtonName(index));
                            volumeAddButton.setTag(index);
                            volumeAddButton.postInvalidate();
                            currentProfile.getButtons()[27] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[27] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x6F;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog8.show();
                break;
            // Slot 28, written at 0x70; this button is visible only for mouse type 2.
            case R.id.volume_minus:

                AssignDialog dialog9 = new AssignDialog(getContext(), "Volume Minus", (Integer) volumeMinusButton.getTag(), defaultProfile.getButtons()[28], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            volumeMinusButton.setText(InputUtils.getButtonName(index));
                            volumeMinusButton.setTag(index);
                            volumeMinusButton.postInvalidate();
                            currentProfile.getButtons()[28] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[28] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x70;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog9.show();
                break;
            // Slot 41, written at 0x7D; slots 41 to 43 are visible only for mouse type 3.
            case R.id.mouse_right_1:

                AssignDialog dialog10 = new AssignDialog(getContext(), "Mouse Right 1", (Integer) mouseRight1Button.getTag(), defaultProfile.getButtons()[41], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            mouseRight1Button.setText(InputUtils.getButtonName(index));
                            mouseRight1Button.setTag(index);
                            mouseRight1Button.postInvalidate();
                            currentProfile.getButtons()[41] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[41] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x7D;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog10.show();
                break;
            // Slot 42, written at 0x7E.
            case R.id.mouse_right_2:

                AssignDialog dialog11 = new AssignDialog(getContext(), "Mouse Right 2", (Integer) mouseRight2Button.getTag(), defaultProfile.getButtons()[42], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            mouseRight2Button.setText(InputUtils.getButtonName(index));
                            mouseRight2Button.setTag(index);
                            mouseRight2Button.postInvalidate();
                            currentProfile.getButtons()[42] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[42] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x7E;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog11.show();
                break;
            // Slot 43, written at 0x7F.
            case R.id.mouse_right_3:

                AssignDialog dialog12 = new AssignDialog(getContext(), "Mouse Right 3", (Integer) mouseRight3Button.getTag(), defaultProfile.getButtons()[43], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int index) {
                        if(index != -1){
                            mouseRight3Button.setText(InputUtils.getButtonName(index));
                            mouseRight3Button.setTag(index);
                            mouseRight3Button.postInvalidate();
                            currentProfile.getButtons()[43] = index;
                            AppActivityManager.getInstance().getConnectionState().getButtons()[43] = index;
                            bytesApp[1] = 1;
                            bytesApp[2] = (byte)0x7F;
                            bytesApp[3] = 0;
                            bytesApp[4] = (byte)index;
                            for(int i=5;i<20;i++){
                                bytesApp[i] =0;
                            }
                            sendCommand();
                        }
                    }
                });
                dialog12.show();
                break;

            case R.id.fragment_normal_mouseRL:
                if(mouseExpanded){
                    mouseExpanded = false;
                    mouseOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.off));
                    mouseContainer.setVisibility(View.GONE);
                }else{
                    mouseExpanded = true;
                    mouseOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                    mouseContainer.setVisibility(View.VISIBLE);
                }

                break;
            // Closing also hides the three sub-rows and resets their flags and images, so
            // reopening shows them collapsed.
            case R.id.fragment_normal_assignRL:
                if(assignExpanded){
                    assignExpanded = false;
                    assignOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.off));
                    padContainer.setVisibility(View.GONE);

                    keyboardRow.setVisibility(View.GONE);
                    joystickRow.setVisibility(View.GONE);
                    mouseAssignRow.setVisibility(View.GONE);

                    keyboardExpanded = false;
                    keyboardOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    keyboardLayout.setVisibility(View.GONE);

                    joystickExpanded = false;
                    joystickOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    joystickLayout.setVisibility(View.GONE);

                    mouseAssignExpanded = false;
                    mouseAssignOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    mouseAssignLayout.setVisibility(View.GONE);
                }else{
                    assignExpanded = true;
                    assignOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                    padContainer.setVisibility(View.VISIBLE);

                    keyboardRow.setVisibility(View.VISIBLE);
                    joystickRow.setVisibility(View.VISIBLE);
                    mouseAssignRow.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.fragment_normal_functionRL:
                if(functionExpanded){
                    functionExpanded = false;
                    functionOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.off));
                    functionSettingView.setVisibility(View.GONE);
                }else{
                    functionExpanded = true;
                    functionOnOffImage.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                    functionSettingView.setVisibility(View.VISIBLE);

                }

                break;
            // Restores the function settings from the stored record through the ten-frame
            // transfer.
            case R.id.funciton_recovery:
                pendingActionType = 0;
                applyFunctionConfig((new PreferenceStore(getContext(), profileKey).getObject("key", ConfigRecord.class)).getProfiles().get(0));
                break;

            // Applies the asset's function settings through the same ten-frame transfer.
            case R.id.funciton_default:
                pendingActionType = 1;
                applyFunctionConfig(loadProfileFromAsset());
                break;

            case R.id.walkRL:
                if(walkExpanded){
                    walkExpanded = false;
                    walkToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    walkLayoutSeek.setVisibility(View.GONE);
                    walkHoldLayout.setVisibility(View.GONE);
                }else{
                    walkExpanded = true;
                    walkToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    walkLayoutSeek.setVisibility(View.VISIBLE);
                    walkHoldLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.funciton_walkBtn_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_walkbtn));
                tipDialog.showMessage();
                break;
            // Each +/- tap sets adjustedByButton before moving the bar, so the resulting
            // onProgressChanged sends the new value once.
            case R.id.walk_minus:
                // A tap at the bar's limit leaves the progress unchanged and fires no callback, so
                // nothing is sent.
                adjustedByButton = true;
                walkSeekBar.setProgress(walkSeekBar.getProgress() - 1);
                break;
            case R.id.walk_add:
                adjustedByButton = true;
                walkSeekBar.setProgress(walkSeekBar.getProgress() + 1);
                break;

            case R.id.snipeRL:
                if(snipeExpanded){
                    snipeExpanded = false;
                    snipeToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    snipeYSeekLayout.setVisibility(View.GONE);
                    snipeXSeekLayout.setVisibility(View.GONE);
                    snipeHoldLayout.setVisibility(View.GONE);

                }else{
                    snipeExpanded = true;
                    snipeToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    snipeYSeekLayout.setVisibility(View.VISIBLE);
                    snipeXSeekLayout.setVisibility(View.VISIBLE);
                    snipeHoldLayout.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.funciton_snipeBtn_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_snipebtn));
                tipDialog.showMessage();
                break;
            case R.id.snipeX_minus:
                adjustedByButton = true;
                snipeXSeekBar.setProgress(snipeXSeekBar.getProgress() - 1);
                break;
            case R.id.snipeX_add:
                adjustedByButton = true;
                snipeXSeekBar.setProgress(snipeXSeekBar.getProgress() + 1);
                break;
            case R.id.snipeY_minus:
                adjustedByButton = true;
                snipeYSeekBar.setProgress(snipeYSeekBar.getProgress() - 1);
                break;
            case R.id.snipeY_add:
                adjustedByButton = true;
                snipeYSeekBar.setProgress(snipeYSeekBar.getProgress() + 1);
                break;

            case R.id.quickRL:
                if(quickExpanded){
                    quickExpanded = false;
                    quickToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    quickOutputLayout.setVisibility(View.GONE);
                    quickHoldLayout.setVisibility(View.GONE);
                }else{
                    quickExpanded = true;
                    quickToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    quickOutputLayout.setVisibility(View.VISIBLE);
                    quickHoldLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.funciton_quickBtn_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_quickbtn));
                tipDialog.showMessage();
                break;
            // The chosen index is stored and sent at once as a one-byte write at 0x94. The image
            // follows the same mapping as applyFunctionConfig.
            case R.id.quick_output:
                OutputSelectDialog dialog13 = new OutputSelectDialog(getContext(), new OutputSelectListener() {
                    @Override
                    public void onOutputSelected(int index) {
                        currentProfile.setQuickOutput(index);
                        switch(index){
                            case 0:
                                quickOutputImage.setImageResource(R.mipmap.output_1);
                                break;
                            case 1:
                                quickOutputImage.setImageResource(R.mipmap.output_3);
                                break;
                            case 2:
                                quickOutputImage.setImageResource(R.mipmap.output_2);
                                break;
                            case 3:
                                quickOutputImage.setImageResource(R.mipmap.output_4);
                                break;

                        }
                        bytesApp[1] = 1;
                        bytesApp[2] = (byte)0x94;
                        bytesApp[3] = 0;
                        bytesApp[4] = (byte)index;
                        for(int i = 5;i<20;i++){
                            bytesApp[i] = 0;
                        }
                        sendCommand();
                    }
                });
                dialog13.show();
                break;
            // Restores every mouse setting from the stored record through the twelve-frame
            // transfer.
            case R.id.mouse_recovery:
                pendingActionType = 0;
                applyDeviceConfig((new PreferenceStore(getContext(), profileKey).getObject("key", ConfigRecord.class)).getProfiles().get(0));
                break;

            // Applies the asset's mouse settings through the same twelve-frame transfer.
            case R.id.mouse_default:
                pendingActionType = 1;
                applyDeviceConfig(loadProfileFromAsset());
                break;

            // The row opens only when "dpi_type" is 400. The values 100, 200 and 300 each show
            // their own message, and any other value shows none.
            case R.id.dpiRL:
                if(PreferenceUtils.getInt(getContext(),"dpi_type")!=400){
                    switch(PreferenceUtils.getInt(getContext(),"dpi_type")){
                        case 100:
                            ToastUtil.show(getContext(), R.string.dpi_tip_no_mouse);
                            break;
                        case 200:
                            ToastUtil.show(getContext(), R.string.dpi_tip_not_hori_mouse);
                            break;
                        case 300:
                            ToastUtil.show(getContext(), R.string.dpi_tip_hori_mouse_error_ver);
                            break;
                    }
                    // The early return skips the final reset of adjustedByButton, which this path
                    // does not set.
                    return;
                }
                if(dpiExpanded){
                    dpiExpanded = false;
                    dpiToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    dpiSeekBarLayout.setVisibility(View.GONE);

                }else{
                    dpiExpanded = true;
                    dpiToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    dpiSeekBarLayout.setVisibility(View.VISIBLE);

                }

                break;

            case R.id.mouse_dpi_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_dpi));
                tipDialog.showMessage();
                break;
            case R.id.dpi_minus:
                adjustedByButton = true;
                dpiSeekBar.setProgress(dpiSeekBar.getProgress() - 1);
                break;
            case R.id.dpi_add:
                adjustedByButton = true;
                dpiSeekBar.setProgress(dpiSeekBar.getProgress() + 1);
                break;

            case R.id.deadZoneRL:
                if(deadZoneExpanded){
                    deadZoneExpanded = false;
                    deadZoneToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    deadZoneSeekBarLayout.setVisibility(View.GONE);
                }else{
                    deadZoneExpanded = true;
                    deadZoneToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    deadZoneSeekBarLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mouse_dead_zone_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_zone));
                tipDialog.showMessage();
                break;
            case R.id.mousedeadzone_minus:
                adjustedByButton = true;
                deadZoneSeekBar.setProgress(deadZoneSeekBar.getProgress() - 1);
                break;
            case R.id.mousedeadzone_add:
                adjustedByButton = true;
                deadZoneSeekBar.setProgress(deadZoneSeekBar.getProgress() + 1);
                break;

            case R.id.speedRL:
                if(speedExpanded){
                    speedExpanded = false;
                    speedToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    speedXLayout.setVisibility(View.GONE);
                    speedYLayout.setVisibility(View.GONE);
                }else{
                    speedExpanded = true;
                    speedToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    speedXLayout.setVisibility(View.VISIBLE);
                    speedYLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mouse_speed_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_speed));
                tipDialog.showMessage();
                break;
            case R.id.speedx_minus:
                adjustedByButton = true;
                speedXSeekBar.setProgress(speedXSeekBar.getProgress() - 1);
                break;
            case R.id.speedx_add:
                adjustedByButton = true;
                speedXSeekBar.setProgress(speedXSeekBar.getProgress() + 1);
                break;
            case R.id.speedy_minus:
                adjustedByButton = true;
                speedYSeekBar.setProgress(speedYSeekBar.getProgress() - 1);
                break;
            case R.id.speedy_add:
                adjustedByButton = true;
                speedYSeekBar.setProgress(speedYSeekBar.getProgress() + 1);
                break;

            case R.id.yxRL:
                if(yxExpanded){
                    yxExpanded = false;
                    yxToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    yxLayout.setVisibility(View.GONE);
                }else{
                    yxExpanded = true;
                    yxToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    yxLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mouse_yx_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_yx));
                tipDialog.showMessage();
                break;
            case R.id.yx_minus:
                adjustedByButton = true;
                yxSeekBar.setProgress(yxSeekBar.getProgress() - 1);
                break;
            case R.id.yx_add:
                adjustedByButton = true;
                yxSeekBar.setProgress(yxSeekBar.getProgress() + 1);
                break;
            case R.id.vertical_look_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.invert_vertical_lock));
                tipDialog.showMessage();
                break;
            case R.id.ballisticRL:
                if(ballisticExpanded){
                    ballisticExpanded = false;
                    ballisticToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    ballisticDetail.setVisibility(View.GONE);
                }else{
                    ballisticExpanded = true;
                    ballisticToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    ballisticDetail.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mouse_ballistic_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_ballistic));
                tipDialog.showMessage();
                break;
            // Rebuilds the set points as just the two end points and sends a two-frame
            // straight-line curve from buttonLineFrames.
            case R.id.button_line: {
                // reset the ballistic curve to a straight line
                ballisticMap.clear();
                ballisticXList.clear();
                ballisticMap.put(0,0);
                ballisticMap.put(20,100);
                ballisticXList.add(0);
                ballisticXList.add(20);
                // Points 1..19 are 5 * i with bit 7 set, the same values sendBallisticY would
                // interpolate between 0→0 and 20→100; for example, i = 4 gives 128 + 20 = 148. The
                // ends 0 and 100 stay unmarked as set points.
                int[] temp = new int[21];
                temp[0] = 0;
                temp[20] = 100;
                for(int i = 1;i<20;i++){
                    temp[i] =  128 + (5*i);
                }

                Comparator<Integer> comparator1 =new Comparator<Integer>(){
                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        if(lhs<rhs) return -1;
                        if(lhs == rhs)  return 0;
                        if(lhs>rhs) return 1;
                        return 0;
                    }

                };
                Collections.sort(ballisticXList, comparator1);
                // currentProfile keeps the marked array, so a later reload treats only indices 0
                // and 20 as set points.
                currentProfile.setCurve(temp);
                currentProfile.setCurveMode(1);
                // Both bars go to 0 without sending: adjustedByButton is false here, and the Y
                // change does not come from the user.
                ballisticXSeekBar.setProgress(0);
                ballisticYSeekBar.setProgress(0);
                ballisticCurveView.setNowX(0);
                ballisticCurveView.setNowY(0);
                ballisticCurveView.setListX(ballisticXList);
                ballisticCurveView.setmHashMap(ballisticMap);
                ballisticCurveView.postInvalidate();

                // Frame 0: curve points 0..15
                byte[] cmd;
                cmd = new byte[20];
                cmd[0] = (byte)0x90; cmd[1] = 16; cmd[2] = (byte)0xB5; cmd[3] = 0;
                for(int i=4;i<20;i++) cmd[i] = (byte)temp[i-4];
                System.arraycopy(cmd, 0, buttonLineFrames, 0, 20);

                // Frame 1: curve points 16..20
                cmd = new byte[20];
                cmd[0] = (byte)0x90; cmd[1] = 5; cmd[2] = (byte)0xC5; cmd[3] = 0;
                for(int i=4;i<9;i++) cmd[i] = (byte)temp[i+12];
                System.arraycopy(cmd, 0, buttonLineFrames, 20, 20);

                // buttonLineChunk is 0 outside a transfer, so this copies frame 0.
                for (int i = 0; i < 20; i++) {
                    bytesApp[i] = buttonLineFrames[buttonLineChunk * 20 + i];
                }
                buttonLineTransferInProgress = true;
                buttonLineChunk++;
                sendCommand();
                break;
            }

            // A tap moves the X index, and the flagged callback runs updateBallisticX, which moves
            // the Y bar without sending.
            case R.id.ballisticX_minus:
                adjustedByButton = true;
                ballisticXSeekBar.setProgress(ballisticXSeekBar.getProgress() - 1);
                break;
            case R.id.ballisticX_add:
                adjustedByButton = true;
                ballisticXSeekBar.setProgress(ballisticXSeekBar.getProgress() + 1);
                break;
            // A tap makes the current X index a set point with the new Y, and the callback sends
            // the whole curve through sendBallisticY.
            case R.id.ballisticY_minus:
                adjustedByButton = true;
                ballisticYSeekBar.setProgress(ballisticYSeekBar.getProgress() - 1);
                break;
            case R.id.ballisticY_add:
                adjustedByButton = true;
                ballisticYSeekBar.setProgress(ballisticYSeekBar.getProgress() + 1);
                break;

            case R.id.game_deadZoneRL:
                if(gameDeadZoneExpanded){
                    gameDeadZoneExpanded = false;
                    gameDeadZoneToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    deadZoneDetail.setVisibility(View.GONE);
                }else{
                    gameDeadZoneExpanded = true;
                    gameDeadZoneToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    deadZoneDetail.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.game_dead_zone_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_dead_zone));
                tipDialog.showMessage();
                break;
            case R.id.deadzoneX_minus:
                adjustedByButton = true;
                deadZoneXSeekBar.setProgress(deadZoneXSeekBar.getProgress() - 1);
                break;
            case R.id.deadzoneX_add:
                adjustedByButton = true;
                deadZoneXSeekBar.setProgress(deadZoneXSeekBar.getProgress() + 1);
                break;
            case R.id.deadzoneY_minus:
                adjustedByButton = true;
                deadZoneYSeekBar.setProgress(deadZoneYSeekBar.getProgress() - 1);
                break;
            case R.id.deadzoneY_add:
                adjustedByButton = true;
                deadZoneYSeekBar.setProgress(deadZoneYSeekBar.getProgress() + 1);
                break;
            case R.id.trajectoryRL:
                if(trajectoryExpanded){
                    trajectoryExpanded = false;
                    trajectoryToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    trajectoryDetail.setVisibility(View.GONE);
                }else{
                    trajectoryExpanded = true;
                    trajectoryToggleImage.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    trajectoryDetail.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mouse_trajectory_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_trajectory));
                tipDialog.showMessage();
                break;
            case R.id.trajetoryK_minus:
                adjustedByButton = true;
                trajectoryKSeekBar.setProgress(trajectoryKSeekBar.getProgress() - 1);
                break;
            case R.id.trajetoryK_add:
                adjustedByButton = true;
                trajectoryKSeekBar.setProgress(trajectoryKSeekBar.getProgress() + 1);
                break;
            case R.id.trajetoryB_minus:
                adjustedByButton = true;
                trajectoryBSeekBar.setProgress(trajectoryBSeekBar.getProgress() - 1);
                break;
            case R.id.trajetoryB_add:
                adjustedByButton = true;
                trajectoryBSeekBar.setProgress(trajectoryBSeekBar.getProgress() + 1);
                break;
        }
        // A +/- press at a slider limit fires no progress callback, so the flag is cleared here.
        adjustedByButton = false;
    }

    /**
     * Opens the assign dialog for list row pos, which is button slot 0..20, with the asset
     * profile's key for that slot as the default.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {

        AssignDialog dialog = new AssignDialog(getContext(), keyItems.get(pos).getButtonName(), keyItems.get(pos).getKeyCode(), defaultProfile.getButtons()[pos], new KeySelectListener() {
            @Override
            public void onKeySelected(int index) {
                if(index != -1){
                    keyItems.get(pos).setKeyName(InputUtils.getButtonName(index));
                    keyItems.get(pos).setKeyCode(index);
                    currentProfile.getButtons()[pos] = index;
                    AppActivityManager.getInstance().getConnectionState().getButtons()[pos] = index;
                    keyAdapter.notifyDataSetChanged();
                    bytesApp[1] = 1;
                    // Write code 0x54 + pos; for example, row 3 writes at 0x57.
                    bytesApp[2] = (byte)(0x54+pos);
                    bytesApp[3] = 0;
                    bytesApp[4] = (byte)index;
                    for(int i=5;i<20;i++){
                        bytesApp[i] = 0;
                    }
                    sendCommand();
                }
            }
        });
        dialog.show();
    }

    /**
     * Called for drags, +/- taps and setProgress from code alike. Bars that send do so here only
     * when adjustedByButton is set, clearing it first so that one tap sends once; drags are sent
     * from onStopTrackingTouch. The dead zone and trajectory bars also redraw their views on every
     * change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch(seekBar.getId()){
            case R.id.scaleseekbar_walkBtn:
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendWalkButton(seekBar);

                    sendCommand();
                }
                break;
            case R.id.scaleseekbar_snipeBtnX:
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendSnipeX(seekBar);

                    sendCommand();
                }
                break;
            case R.id.scaleseekbar_snipeBtnY:
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendSnipeY(seekBar);

                    sendCommand();
                }
                break;
            case R.id.scaleseekbar_dpi:
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendDpi(seekBar);

                    sendCommand();
                }
                break;
            case R.id.scaleseekbar_deadzone:
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendDeadZone(seekBar);

                    sendCommand();
                }
                break;

            case R.id.scaleseekbar_speedx:
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendSpeedX(seekBar);
                    sendCommand();
                }
                break;
            case R.id.scaleseekbar_speedy:
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendSpeedY(seekBar);
                    sendCommand();
                }
                break;
            case R.id.scaleseekbar_yx:
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendYx(seekBar);
                    sendCommand();
                }
                break;

            // Only a tap moves the Y bar here; a drag does it once on release.
            case R.id.scaleseekbar_BallisticX:
                if(adjustedByButton){
                    adjustedByButton=false;
                    updateBallisticX(seekBar);
                }
                break;
            case R.id.scaleseekbar_BallisticY:
                // fromUser is true during a drag, and adjustedByButton after a tap. Either way
                // the current x becomes a set point with this y. A drag only marks sliderChanged,
                // while a tap sends at once below.
                if(fromUser||adjustedByButton){
                    // Also set by a tap, though the tap path sends at once below.
                    sliderChanged = true;
                    if(ballisticXList.contains(ballisticXProgress)==false)
                        ballisticXList.add(ballisticXProgress);
                    // The Y value is stored under the current X index; before any X change that
                    // index is 0.
                    ballisticMap.put(ballisticXProgress,seekBar.getProgress());
                    ballisticCurveView.setListX(ballisticXList);

                    ballisticCurveView.setmHashMap(ballisticMap);
                }
                // Runs for every Y change, including the setProgress from updateBallisticX, so the
                // marker always follows the bar.
                ballisticCurveView.setNowY(seekBar.getProgress());

                ballisticCurveView.invalidate();
                // After a tap adjustedByButton is still set here, because the set-point block
                // above only reads it.
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendBallisticY(seekBar);
                    sendCommand();
                }
                break;
            case R.id.scaleseekbar_deadzoneX:

                // For example, progress 50 gives an oval X of 64 * 50 / 100.0 = 32.0 on both
                // views.
                float ovalX = 64*progress/100.0f;
                deadZoneView.setOvalX(ovalX);
                deadZoneView.postInvalidate();

                trajectoryView.setOvalX(ovalX);
                trajectoryView.postInvalidate();
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendDeadZoneX(seekBar);
                    sendCommand();
                }
                break;
            case R.id.scaleseekbar_deadzoneY:

                // When both the profile's trajectory B and the B bar are nonzero, the B bar is
                // reset to 0 with ignoreTrajectoryB set, so that reset neither redraws nor sends;
                // currentProfile keeps its B value.
                if(currentProfile.getTrajectoryB()!=0 && trajectoryBSeekBar.getProgress()!=0){
                    ignoreTrajectoryB = true;
                    trajectoryBSeekBar.setProgress(0);
                }
                // Cached for the trajectory B drawing; for example, progress 25 gives 16.0.
                lastlookOvalY = 64*progress/100.0f;

                deadZoneView.setOvalY(lastlookOvalY);
                deadZoneView.postInvalidate();
                trajectoryView.setOvalY(lastlookOvalY);
                trajectoryView.postInvalidate();

                if(adjustedByButton){
                    adjustedByButton=false;
                    sendDeadZoneY(seekBar);
                    // Queues the extra frame that the receiver sends after this command's reply.
                    followUpCommandPending = true;
                    sendCommand();
                }
                break;
            case R.id.scaleseekbar_trajetoryK:

                // For example, progress 75 gives K = 0.75 for both views.
                walklookK = (float)progress/100;
                if(currentProfile.getTrajectoryB()!=0 && trajectoryBSeekBar.getProgress()!=0){
                    ignoreTrajectoryB = true;
                    trajectoryBSeekBar.setProgress(0);
                }
                trajectoryView.setA(walklookK);
                trajectoryView.postInvalidate();
                deadZoneView.setA(walklookK);
                deadZoneView.postInvalidate();
                if(adjustedByButton){
                    adjustedByButton=false;
                    sendTrajectoryK(seekBar);
                    followUpCommandPending = true;
                    sendCommand();
                }
                break;
            case R.id.scaleseekbar_trajetoryB:
                // Consumes the flag set by the dead zone Y or trajectory K handler and skips this
                // one callback.
                if(ignoreTrajectoryB){
                    ignoreTrajectoryB = false;
                    break;
                }
                // B is drawn relative to the current dead zone Y oval; for example, B 50 with oval
                // Y 32.0 draws 16.0.
                float trajectoryB = ((float)progress)/100f * lastlookOvalY;
                trajectoryView.setB(trajectoryB);
                trajectoryView.postInvalidate();
                deadZoneView.setB(trajectoryB);
                deadZoneView.postInvalidate();

                if(adjustedByButton){
                    adjustedByButton=false;
                    sendTrajectoryB(seekBar);
                    sendCommand();
                }
                break;
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends the final value of a dragged bar when it is released. Each case fills bytesApp with
     * that bar's sender and calls sendCommand, except ballistic X, which only moves the Y bar, and
     * ballistic Y, which sends only when a change was recorded.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The cases run when the bar is pressed or the view is in touch mode.
        if(seekBar.isPressed()||seekBar.isInTouchMode()){
            switch(seekBar.getId()){
                case R.id.scaleseekbar_walkBtn:
                    sendWalkButton(seekBar);

                    sendCommand();
                    break;
                case R.id.scaleseekbar_snipeBtnX:
                    sendSnipeX(seekBar);

                    sendCommand();
                    break;
                case R.id.scaleseekbar_snipeBtnY:
                    sendSnipeY(seekBar);

                    sendCommand();
                    break;
                case R.id.scaleseekbar_dpi:
                    sendDpi(seekBar);

                    sendCommand();
                    break;
                case R.id.scaleseekbar_deadzone:
                    sendDeadZone(seekBar);

                    sendCommand();
                    break;

                case R.id.scaleseekbar_speedx:
                    sendSpeedX(seekBar);
                    sendCommand();
                    break;
                case R.id.scaleseekbar_speedy:
                    sendSpeedY(seekBar);
                    sendCommand();
                    break;
                case R.id.scaleseekbar_yx:
                    sendYx(seekBar);
                    sendCommand();
                    break;

                // Releasing the X bar moves the Y bar to the chosen index but sends nothing.
                case R.id.scaleseekbar_BallisticX:
                    updateBallisticX(seekBar);

                    break;
                // Sends the whole curve only if the drag stored a set point, and clears the marker
                // afterwards.
                case R.id.scaleseekbar_BallisticY:
                    if(sliderChanged) {
                        sendBallisticY(seekBar);
                        sendCommand();
                        sliderChanged = false;
                    }
                    break;

                case R.id.scaleseekbar_deadzoneX:
                    sendDeadZoneX(seekBar);
                    sendCommand();
                    break;
                // A released dead zone Y or trajectory K drag sends no extra frame at 0x7C;
                // followUpCommandPending is set only in the tap path.
                case R.id.scaleseekbar_deadzoneY:
                    sendDeadZoneY(seekBar);
                    sendCommand();
                    break;
                case R.id.scaleseekbar_trajetoryK:

                    sendTrajectoryK(seekBar);
                    sendCommand();

                    break;

                case R.id.scaleseekbar_trajetoryB:
                    sendTrajectoryB(seekBar);
                    sendCommand();
                    break;
            }
        }
    }

}
