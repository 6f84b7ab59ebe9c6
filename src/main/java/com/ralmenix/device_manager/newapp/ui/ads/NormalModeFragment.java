package com.ralmenix.device_manager.newapp.ui.ads;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.KeySelectListener;
import com.ralmenix.device_manager.androidapp.callbacks.OutputSelectListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.ConfirmAlert;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_BallisticCurve;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_DeadZone;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_Trajectory;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.common.KeyDialog;
import com.ralmenix.device_manager.newapp.common.KeyDialogCompact;
import com.ralmenix.device_manager.newapp.common.NumberScaleDpiSeekbar;
import com.ralmenix.device_manager.newapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.newapp.common.OutputSelectDialog;
import com.ralmenix.device_manager.newapp.common.SwitchView;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialBlock;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.profile.model.SerialPair;
import com.ralmenix.device_manager.newapp.profile.model.SerialRecord;
import com.ralmenix.device_manager.newapp.profile.model.SerialSlot;
import com.ralmenix.device_manager.newapp.profile.model.SerialSubblock;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;
import com.ralmenix.device_manager.newapp.e.profile.database.TableNames;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Edits one profile: mouse parameters in item 0's payload, function settings in its meta, and the
 * key mapping in the frame. Each edit updates the local objects and the shared copy in
 * ActivityStackManager and broadcasts a command for the device; saveProfile() writes the profile to the
 * database.
 */
public class NormalModeFragment extends BaseToolbarFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, Saveable, SwitchView.OnStateChangedListener {
    /**
     * Container that receives the inflated hori_mouse_detail layout in initViews. The mouse on/off
     * image shows or hides it, and the mouse sliders and switches that findViews looks up live
     * inside it.
     */
    private LinearLayout mouseLayout;
    private LinearLayout padLayout;
    /**
     * Container that receives the inflated hori_92_assign_keyboard layout in initViews. The key
     * images and the keyboard, joystick and mouse assignment views that findViews looks up live
     * inside it.
     */
    private LinearLayout keyboardLayout;
    /**
     * Decoded form of profileBytes, set in loadProfiles. Item 0 and the frame are taken from it.
     * saveProfile builds its own fresh decode in a local variable and does not write this field
     * back.
     */
    private SerialRecord profile;
    /**
     * Set in loadProfiles only when the intent's "type" extra is "device". saveProfile then reads
     * its id, name, mode type and flag to build the tDeviceProfile update.
     */
    private DevicePacket deviceProfile;
    private LinearLayout assignKeyboardLayout;
    private LinearLayout assignJoystickLayout;
    private LinearLayout assignMouseLayout;
    private ImageView dpiSwitchImage;
    private ImageView deadZoneSwitchImage;
    private ImageView speedSwitchImage;
    private ImageView yxSwitchImage;
    private ImageView ballisticSwitchImage;
    private ImageView gameDeadZoneSwitchImage;
    private ImageView trajectorySwitchImage;
    private ImageView walkSwitchImage;
    private ImageView snipeSwitchImage;
    private ImageView quickSwitchImage;
    private NumberScaleDpiSeekbar dpiSeekBar;

    private Surfaceview_BallisticCurve ballisticCurveView;
    /**
     * Set in loadProfiles for any "type" other than "device". saveProfile reads its id, name,
     * position, game and type for the local-profile table update, and removeLocalProfile is called
     * with its id.
     */
    private ExtendedPacket gameProfile;
    /**
     * Item 0 of the decoded record. Its payload and meta are split into mouseSetting and
     * functionSetting, and saveProfile sets both back onto it before placing it at index 0 of the
     * fresh decode.
     */
    private SerialPair profileItem;
    /**
     * Mouse parameters edited by the sliders, the vertical-look switch and the curve. The
     * mouse_recovery and mouse_default buttons replace this reference with the payload of another
     * decoded record, so the object must be re-attached to profileItem, which saveProfile does
     * before encoding.
     */
    private SerialSlot mouseSetting;
    /**
     * Key-mapping frame. Its alpha, beta and epsilon arrays hold the button, mouse-key and
     * joystick mappings, and the key dialogs and reset buttons write into those arrays in place
     * before sending them.
     */
    private SerialBlock padSetting;
    /**
     * Function settings: backlight, walk, snipe and quick-output values. The funciton_recovery and
     * funciton_default buttons replace this reference, and saveProfile re-attaches it to
     * profileItem as meta.
     */
    private SerialSubblock functionSetting;

    /**
     * A single packet reused for every send. sendIntsCommand and sendBytesCommand overwrite each
     * of its fields before each broadcast, so no value from an earlier command is left behind in
     * the fields they set.
     */
    private RequestPacket bleRequest = new RequestPacket();
    //鼠标预设值
    private RelativeLayout mouseRow;
    private RelativeLayout assignRow;
    private RelativeLayout functionRow;

    private RelativeLayout dpiRow;
    private RelativeLayout deadZoneRow;
    private RelativeLayout speedRow;
    private RelativeLayout yxRow;
    private RelativeLayout ballisticRow;
    private RelativeLayout gameDeadZoneRow;
    private RelativeLayout trajectoryRow;
    private RelativeLayout walkRow;
    private RelativeLayout snipeRow;
    private RelativeLayout quickRow;

    private RelativeLayout assignKeyboardRow;
    private RelativeLayout assignJoystickRow;
    private RelativeLayout assignMouseRow;

    private LinearLayout ballisticDetailLayout;
    private LinearLayout gameDeadZoneDetailLayout;
    private LinearLayout trajectoryDetailLayout;

    private RelativeLayout snipeHoldRow;
    private RelativeLayout walkHoldRow;
    private RelativeLayout quickHoldRow;
    private RelativeLayout quickOutputRow;

    private RelativeLayout dpiScaleRow;
    private RelativeLayout deadZoneScaleRow;
    private RelativeLayout speedXScaleRow;
    private RelativeLayout speedYScaleRow;
    private RelativeLayout yxScaleRow;
    private RelativeLayout walkBtnScaleRow;
    private RelativeLayout snipeXScaleRow;
    private RelativeLayout snipeYScaleRow;


    //鼠标预设值操作
    private ImageButton dpiMinus;
    private ImageButton dpiAdd;
    private ImageButton deadZoneMinus;
    private ImageButton deadZoneAdd;
    private ImageButton speedXMinus;
    private ImageButton speedXAdd;
    private ImageButton speedYMinus;
    private ImageButton speedYAdd;
    private ImageButton yxMinus;
    private ImageButton yxAdd;
    private ImageButton ballisticXMinus;

    private Surfaceview_DeadZone deadZoneView;
    private Surfaceview_Trajectory trajectoryView;

    private NumberScaleSeekbar deadZoneSeekBar;
    private NumberScaleSeekbar speedXSeekBar;
    private NumberScaleSeekbar speedYSeekBar;
    private NumberScaleSeekbar yxSeekBar;
    private NumberScaleSeekbar ballisticXSeekBar;
    private NumberScaleSeekbar ballisticYSeekBar;

    private NumberScaleSeekbar deadZoneXSeekBar;
    private NumberScaleSeekbar deadZoneYSeekBar;
    private NumberScaleSeekbar trajectoryKSeekBar;
    private NumberScaleSeekbar trajectoryBSeekBar;

    private NumberScaleSeekbar walkSeekBar;
    private NumberScaleSeekbar snipeXSeekBar;
    private NumberScaleSeekbar snipeYSeekBar;

    private SwitchView verticalLookSwitch;

    private SwitchView walkSwitch;
    private SwitchView snipeSwitch;
    private SwitchView quickSwitch;
    private SwitchView backlightSwitch;
    private ImageView mouseOnOffImage;
    private ImageView assignOnOffImage;
    private ImageView functionOnOffImage;
    private ImageView keyboardOnOffImage;
    private ImageView joystickOnOffImage;
    private ImageView mouseAssignOnOffImage;

    private ImageButton ballisticXAdd;
    private ImageButton ballisticYMinus;
    private ImageButton ballisticYAdd;
    private ImageButton deadZoneXMinus;
    private ImageButton deadZoneXAdd;
    private ImageButton deadZoneYMinus;
    private ImageButton deadZoneYAdd;
    private ImageButton trajectoryKMinus;
    private ImageButton trajectoryKAdd;
    private ImageButton trajectoryBMinus;
    private ImageButton trajectoryBAdd;

    private ImageButton walkMinus;
    private ImageButton walkAdd;
    private ImageButton snipeXMinus;
    private ImageButton snipeXAdd;
    private ImageButton snipeYMinus;
    private ImageButton snipeYAdd;

    /**
     * Expansion state of the three top-level sections. These flags only drive visibility and the
     * on/off images; none of them is stored in the profile.
     */
    private boolean mouseSwitchOn = false;
    private boolean assignSwitchOn = false;
    private boolean functionSwitchOn = false;

    /**
     * Expansion state of the detail rows inside the mouse and function sections. Like the section
     * flags, they change only what is shown; refreshMouseVisibility also clears dpiSwitchOn when
     * the dpi_type preference is not 400.
     */
    private boolean dpiSwitchOn = false;
    private boolean deadZoneSwitchOn = false;
    private boolean speedSwitchOn = false;
    private boolean yxSwitchOn = false;
    private boolean ballisticSwitchOn = false;
    private boolean gameDeadZoneSwitchOn = false;
    private boolean trajectorySwitchOn = false;
    private boolean walkSwitchOn = false;
    private boolean snipeSwitchOn = false;
    private boolean quickSwitchOn = false;

    private boolean keyboardSwitchOn = false;
    private boolean joystickSwitchOn = false;
    private boolean mouseAssignSwitchOn = false;

    private View functionSettingView;
    private ImageView quickOutputImage;
    /**
     * Game dead-zone X progress scaled from 0..100 to 0..64 as progress * 64 / 100, for example 50
     * gives 32.0. It sizes both preview ovals and also scales the trajectory B value, so B
     * previews depend on the last dead-zone value seen.
     */
    private float deadZoneScale;
    /**
     * Trajectory K progress divided by 100, for example 40 gives 0.4; passed as the A value to
     * both preview views.
     */
    private float trajectoryScale;
    /**
     * Stick selection set by refreshPanels and the three selection buttons: 1 for Dp, 2 for Ls, 3
     * for Rs. The press image handler edits epsilon index padType * 2, so 1, 2, 3 map to indices
     * 2, 4, 6, the same slots refreshPanels draws.
     */
    private int padType;
    private ImageView scrollUpImage;
    private ImageView scrollDownImage;
    private ImageView scrollPressImage;
    private ImageView mouseLeftImage;
    private ImageView mouseRightImage;
    private ImageView mouseForwardImage;
    private ImageView mouseAfterImage;
    private ImageView volumeAddImage;
    private ImageView volumeMinusImage;
    private ImageView mouseRight1Image;
    private ImageView mouseRight2Image;
    private ImageView mouseRight3Image;

    private Button padRecoveryButton;
    private Button padDefaultButton;
    private Button padDeleteButton;
    private Button padJoystickDefaultButton;
    private Button padJoystickRecoveryButton;
    private Button padJoystickDeleteButton;

    private Button padMouseRecoveryButton;
    private Button padMouseDefaultButton;
    private Button padMouseDeleteButton;

    private Button buttonLine;
    private Button mouseRecoveryButton;
    private Button mouseDefaultButton;
    private Button functionRecoveryButton;
    private Button functionDefaultButton;

    /**
     * Set by the +/- buttons and cleared by the first onProgressChanged case that handles it, or
     * at the end of onClick.
     */
    private Boolean userAdjusting = false;

    private ImageButton mouseDpiTip;
    private ImageButton mouseDeadZoneTip;
    private ImageButton mouseSpeedTip;
    private ImageButton mouseYxTip;
    private ImageButton mouseBallisticTip;
    private ImageButton gameDeadZoneTip;
    private ImageButton mouseTrajectoryTip;
    private ImageButton walkBtnTip;
    private ImageButton snipeBtnTip;
    private ImageButton quickBtnTip;
    private ImageButton verticalLookTip;
    private ConfirmAlert tipDialog;

    private ImageView bigCircleImage;
    private ImageView smallCircleImage;
    private ImageView touchPadImage;
    private ImageView button1Image;
    private ImageView button2Image;
    private ImageView button3Image;
    private ImageView button4Image;
    private ImageView button5Image;
    private ImageView button6Image;
    private ImageView button7Image;
    private ImageView button8Image;
    private ImageView button9Image;
    private ImageView button10Image;
    private ImageView button11Image;
    private ImageView button12Image;
    private ImageView button13Image;
    private ImageView button14Image;
    private ImageView button15Image;
    private ImageView button16Image;
    private ImageView button17Image;
    private ImageView button18Image;
    private ImageView button19Image;
    private ImageView button20Image;

    private ImageButton padDpButton;
    private ImageButton padLsButton;
    private ImageButton padRsButton;
    private ImageView padAImage;
    private ImageView padPressImage;

    private ImageView touchPad1Image;
    private ImageView touchPad2Image;
    private ImageView touchPad3Image;
    private ImageView touchPad4Image;

    /**
     * At most one of these three is true. refreshPanels clears all three and sets one from the
     * frame version 0, 1 or 2, and each selection button sets its own flag and clears the other
     * two. A version outside 0..2 leaves all three false.
     */
    private Boolean padDpSelected = false;
    private Boolean padLsSelected = false;
    private Boolean padRsSelected = false;

    /**
     * KeyDialog serves deviceMode 0 and 8, with the mode passed as an argument; KeyDialogCompact
     * serves deviceMode 16. Any other deviceMode opens no dialog at all in the edit methods.
     */
    private KeyDialog keyDialog;
    private KeyDialogCompact keyDialogCompact;
    /**
     * Bundled default profile decoded in loadProfiles. The key dialogs take their first value from
     * its frame. It stays null when the asset read throws an IOException, because the decode line
     * is skipped.
     */
    private SerialRecord defaultProfile;
    private ScrollView scrollView;

    /**
     * Key points of the ballistic curve, x from 0 to 20 mapped to y from 0 to 100. refreshPanels
     * and the straight-line button seed (0,0) and (20,100); the Y slider adds or overwrites the
     * point at curveProgress.
     */
    private HashMap<Integer, Integer> curveMap = new HashMap<>();
    /**
     * X positions of the key points in curveMap. The list is appended to in any order;
     * syncCurveFromBallistic sorts it ascending before its neighbour search, which relies on that
     * order.
     */
    private List<Integer> curveXList = new ArrayList<>();
    /**
     * X position chosen on the BallisticX slider, 0..20. updateBallisticCurve sets it, and the
     * BallisticY handler adds or updates the key point at this position.
     */
    private int curveProgress = 0;
    /**
     * Scratch neighbours for interpolation, with -1 meaning none was found. Both interpolation
     * routines reset them to -1 after each use, so a stale neighbour never carries into the next
     * search.
     */
    private int lowerCurveX = -1;
    private int upperCurveX = -1;
    /**
     * Full 21-point curve built by syncCurveFromBallistic. Key points keep their y value;
     * interpolated points get 128 added, which is what the tags array holds and what refreshPanels
     * tests with bit 7.
     */
    private HashMap<Integer, Integer> curveYMap = new HashMap<>();

    //显示第一个touch_pad
    private void showTouchpadOne(){
        // Used for deviceMode 0: shows the single touch-pad image and hides the four split ones,
        // which still keep their click listeners.
        touchPadImage.setVisibility(View.VISIBLE);
        touchPad1Image.setVisibility(View.GONE);
        touchPad2Image.setVisibility(View.GONE);
        touchPad3Image.setVisibility(View.GONE);
        touchPad4Image.setVisibility(View.GONE);
    }
    //显示四个touchpad
    private void showTouchpadGroup(){
        // Used for deviceMode 8 and 16: hides the single touch-pad image and shows the four split
        // ones, each edited through its own alpha index 48, 50, 52 or 54.
        touchPadImage.setVisibility(View.GONE);
        touchPad1Image.setVisibility(View.VISIBLE);
        touchPad2Image.setVisibility(View.VISIBLE);
        touchPad3Image.setVisibility(View.VISIBLE);
        touchPad4Image.setVisibility(View.VISIBLE);
    }

    /**
     * Raw stored content of the edited profile as it was loaded. The "default" buttons decode it
     * again to return a section to its loaded state, and the mouse and function default buttons
     * send fixed slices of it. loadProfiles replaces the initial 256-byte array.
     */
    private byte[] profileBytes = new byte[256];
    /**
     * Set only by the B +/- buttons and cleared when the B handler sends, or at the end of onClick.
     */
    private boolean trajectoryBChanged = false;
    /**
     * When true, every editing path shows the offical_type_tip toast and puts the view back
     * instead of changing the model or sending anything.
     */
    private boolean officialType = false;
    /**
     * Read from the intent's "deviceMode" extra, default -1. Values 0, 8 and 16 choose the key
     * dialog, the circle images and the touch-pad layout; -1 makes the default-asset path use
     * ActiveProfile.currentProfile, and the send gate compares it with that same value.
     */
    private int deviceMode = -1;

    /**
     * Registered on the context in initLayout. Each mouse_info broadcast re-runs
     * refreshMouseVisibility, which reads the dpi_type and mouse_type preferences again.
     */
    private BroadcastReceiver mouseInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")) {
                    refreshMouseVisibility();
                }
            }
        }
    };

    /**
     * Registered with LocalBroadcastManager in initLayout; it handles replies to the commands this
     * fragment sends.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
                    ResponsePacket packet = intent.getParcelableExtra("Value");
                    // Only response code 0x11 is handled. The activity string must be
                    // "Fragment_normal", the tag both send methods put in the request, so replies
                    // meant for other screens are ignored.
                    switch (packet.getResponseCode()) {
                        case 0X11:
                            if (packet.getActivity().equals("Fragment_normal")){
                                AppUiUtils.dismissLoadingDialog();
                                // The loading dialog is dismissed whatever the state; any state
                                // other than 1 also shows the parameter_fail toast.
                                if (packet.getState()!=1){
                                    ToastUtil.show(getContext(),R.string.parameter_fail);
                                }
                            }
                            break;
                    }
                }
            }
        }
    };

    // Sends only when the edited profile is the active one or is not a local profile
    private void sendIntsCommand(int pageNum, int[] ints, int blockCode, int areaCode, int requestCode){
            if (ActiveProfile.currentProfile==deviceMode||!"local".equals(getActivity().getIntent().getStringExtra("type"))) {
                // When the gate fails, nothing is sent and no loading dialog appears. Callers
                // still change the in-memory model, which reaches storage only through saveProfile().
                AppUiUtils.showLoadingDialogWithCancelable(getContext(), false, false);
                // The int payload is turned into bytes with AppUiUtils.intsToBytes; every other
                // field is set anew, profile mode is fixed at 0 and the activity tag
                // "Fragment_normal" lets bleReceiver match the reply.
                bleRequest.setBlockCode(blockCode);
                bleRequest.setAreaCode(areaCode);
                bleRequest.setBytes(AppUiUtils.intsToBytes(ints));
                bleRequest.setPageNum(pageNum);
                bleRequest.setRequestCode(requestCode);
                bleRequest.setProfileMode(0);
                bleRequest.setActivity("Fragment_normal");
                // The packet travels as the "Value" extra of a local send2Ble broadcast, and
                // bleReceiver listens for replies on receiveFromBle.
                Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
                intent.putExtra("Value", bleRequest);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
    }

    /**
     * Same gate and packet layout as sendIntsCommand, but the bytes are sent as given with no
     * conversion. Callers use it for the alpha and beta arrays, the 24-byte curve and the 36-byte
     * mouse slice.
     */
    private void sendBytesCommand(int pageNum, byte[] bytes, int blockCode, int areaCode, int requestCode){
            if (ActiveProfile.currentProfile==deviceMode||!"local".equals(getActivity().getIntent().getStringExtra("type"))) {
                AppUiUtils.showLoadingDialogWithCancelable(getContext(), false, false);
                bleRequest.setBytes(bytes);
                bleRequest.setPageNum(pageNum);
                bleRequest.setAreaCode(areaCode);
                bleRequest.setBlockCode(blockCode);
                bleRequest.setProfileMode(0);
                bleRequest.setRequestCode(requestCode);
                bleRequest.setActivity("Fragment_normal");
                Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
                intent.putExtra("Value", bleRequest);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
    }

    /**
     * Moves the curve marker to the BallisticX position and sets the Y slider to the curve value
     * there: the stored value for a key point, or else a value interpolated between the nearest
     * key points on either side. Setting Y this way reaches onProgressChanged with fromUser false,
     * so with userAdjusting clear it only moves the marker.
     */
    private void updateBallisticCurve(SeekBar seekBar){
        curveProgress = seekBar.getProgress();//横坐标
        // A key point at this x supplies its stored y at once; the search below runs only for
        // positions between key points.
        if (curveMap.get(curveProgress)!=null) {
            ballisticYSeekBar.setProgress(curveMap.get(curveProgress));
        }else {
            // Scans x from 1 to 19. Each key point below curveProgress overwrites lowerCurveX, so
            // the largest one wins; the first key point above sets upperCurveX and sets i to 20 to
            // end the scan. The seeded endpoints 0 and 20 are never scanned, hence the fallbacks
            // below.
            for (int i = 1; i < 20; i++) {
                if (curveProgress > i) {
                    for (int j = 0; j < curveXList.size(); j++) {
                        if (curveXList.get(j) == i) {
                            lowerCurveX = i;
                            break;
                        }
                    }
                } else if (curveProgress < i) {
                    for (int j = 0; j < curveXList.size(); j++) {
                        if (curveXList.get(j) == i) {
                            upperCurveX = i;
                            i = 20;
                            break;
                        }
                    }
                }
            }
            // With no key point found inside the range, the neighbours fall back to the seeded
            // endpoints x = 0 and x = 20, which refreshPanels and the straight-line button always
            // put into curveMap.
            if (lowerCurveX == -1)
                lowerCurveX = 0;
            if (upperCurveX == -1)
                upperCurveX = 20;
            // Example with key points (0,0), (10,80), (20,100) and x = 15: lower is 10 and upper
            // is 20, so Y = (100 - 80) * (15 - 10) / (20 - 10) + 80 = 90. Integer division
            // truncates, so 2 * 1 / 3 gives 0.
            int curveYValue1 = curveMap.get(lowerCurveX);
            int curveYValue2 = curveMap.get(upperCurveX);
            int curveXValue1 = lowerCurveX;
            int curveXValue2 = upperCurveX;
            int curveXValue = curveProgress;
            // Resets the neighbours before the slider call, so the next search starts from -1
            // again.
            lowerCurveX = -1;
            upperCurveX = -1;
            // linear interpolation between the neighbouring key points
            ballisticYSeekBar.setProgress((((curveYValue2 - curveYValue1) * (curveXValue - curveXValue1)) / (curveXValue2 - curveXValue1)) + curveYValue1);
        }
        // The marker follows the X slider in both branches, whether or not a key point exists
        // there.
        ballisticCurveView.setNowX(seekBar.getProgress());
        ballisticCurveView.invalidate();
    }

    @Override
    protected void initLayout() {
        // Names the layout used for this screen; the detail layouts are added into it later by
        // initViews.
        layoutResId = R.layout.hori_fragment_normal;
        // bleReceiver is registered through LocalBroadcastManager and mouseInfoReceiver through
        // the context. onDestroy must unregister each through the same one.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bleReceiver, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
        getContext().registerReceiver(mouseInfoReceiver,new IntentFilter("com.ralmenix.device_manager.new.mouse_info"));
    }

    /**
     * Loads the edited profile and the bundled default. It must run before the delayed runnable in
     * initViews, because refreshPanels reads mouseSetting, functionSetting, padSetting and
     * deviceMode, and the key dialogs read defaultProfile.
     */
    private void loadProfiles(){
        // Read first, because the local-profile lookup and the default-asset path below both
        // depend on it.
        deviceMode = getActivity().getIntent().getIntExtra("deviceMode", -1);
        String profileName;
        // A "type" of "device" loads a device profile by "id"; any other type loads a local
        // profile by "name" and deviceMode. saveProfile() chooses its table with the same test.
        if ("device".equals(getActivity().getIntent().getStringExtra("type"))) {
            deviceProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileById(getActivity().getIntent().getIntExtra("id", -1));
            profileBytes = deviceProfile.getProfileContent();
            profileName = deviceProfile.getProfileName();
        } else {
            gameProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getActivity().getIntent().getStringExtra("name"), deviceMode);
            profileBytes = gameProfile.getProfileContent();
            profileName = gameProfile.getProfileName();
        }
        // A null name shows the data_error toast, logs it and asks ActivityStackManager to remove
        // the hosting activity.
        if (profileName == null) {
            ToastUtil.show(getContext(), R.string.data_error);
            Logger.log("data_error", getString(R.string.data_error));
            ActivityStackManager.getInstance().removeActivity(getActivity());
        }

        //获取到文件流之后转化为字节数组,然后读取到SerialRecord中
        profile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes));
        // Only item 0 is edited here: its payload holds the mouse settings and its meta the
        // function settings. The frame holds the key mapping. saveProfile() writes these same objects
        // back.
        profileItem = profile.getItems().get(0);
        mouseSetting = profileItem.getPayload();//鼠标参数设置，profile第一个
        padSetting = profile.getFrame();//全键盘设置
        functionSetting = profileItem.getMeta();
        // The shared profile data starts from deepCopy of item 0. The mouse and function handlers
        // below set each change both on the local objects and on this shared copy; the key-mapping
        // handlers change only padSetting.
        ActivityStackManager.getInstance().setProfileData((SerialPair) profileItem.deepCopy());
        //获取defaultProfile
        byte[] defaultProfile = new byte[256];
        // Picks the default asset from CodeMapper.selectedCode and the device suffix for
        // deviceMode, or for ActiveProfile.currentProfile when deviceMode is -1.
        // readDefaultProfileBytes builds the same path, so both read the same file.
        InputStream is = getContext().getClass().getClassLoader().getResourceAsStream("assets/profile/tac" + "/" + "DEFAULT" + CodeMapper.selectedCode + "/" + "DEFAULT" + ProfileDao.getDeviceSuffix(deviceMode==-1?ActiveProfile.currentProfile:deviceMode) + ".txt");
        try {
            // One read into a 256-byte buffer; the stream is closed quietly in the finally block
            // whether the read succeeds or throws.
            is.read(defaultProfile);
            this.defaultProfile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(is);
        }
    }

    /**
     * Pushes the current model into every control and key image. It runs after each model change;
     * its setProgress calls reach onProgressChanged, but with userAdjusting clear those calls only
     * redraw the previews and send nothing.
     */
    private void refreshPanels(){
        // The curve is rebuilt from scratch each time: the two endpoints are seeded first, then
        // the key points from the tags array are laid over them.
        curveMap.clear();
        curveXList.clear();
        curveMap.put(0, 0);
        curveMap.put(20, 100);
        curveXList.add(0);
        curveXList.add(20);

        // The dpi value is stored one-based and the slider is zero-based, so a stored 3 shows as
        // progress 2; both dpi handlers add the one back before storing and sending.
        dpiSeekBar.setProgress(mouseSetting.getFirst() - 1);
        deadZoneSeekBar.setProgress(mouseSetting.getSecond());
        speedXSeekBar.setProgress(mouseSetting.getThird());
        speedYSeekBar.setProgress(mouseSetting.getFourth());
        // The yx value spans two keys, the low byte first and then the high byte times 256. For
        // example keys {44, 1} give 44 + 256 = 300, the slider maximum, and the yx handlers split
        // it back with & 0xFF and >> 8.
        yxSeekBar.setProgress(mouseSetting.getKeys()[0] + mouseSetting.getKeys()[1] * (16 * 16));
        verticalLookSwitch.setOpened(mouseSetting.getOffset() == 1);//开关
        // The 21 tags are the curve points for x 0..20. A tag with bit 7 clear becomes a key
        // point, so tag 85 at x = 4 adds (4, 85), while tag 138 is an interpolated point and is
        // skipped; tags at 0 or 20 with bit 7 clear replace the seeded endpoints.
        int[] tags = mouseSetting.getTags();
        // bit 7 set marks an interpolated point, clear marks a key point of the curve
        for (int i = 0; i < 21; i++) {
            if ((tags[i] & 1L << 7) == 0) {
                curveMap.put(i, tags[i]);
                if (!curveXList.contains(i)) {
                    curveXList.add(i);
                }
            }
        }
        // Hands the rebuilt list and map to the curve view and redraws it.
        ballisticCurveView.setListX(curveXList);
        ballisticCurveView.setmHashMap(curveMap);
        ballisticCurveView.invalidate();

        // X starts at 0, and Y shows the value of the first key point in the list, which is the
        // seeded x = 0 point.
        ballisticXSeekBar.setProgress(0);
        ballisticYSeekBar.setProgress(curveMap.get(curveXList.get(0)));

        // Game dead-zone X and Y come from mode and level, and trajectory K and B from rank and
        // weight. The dead-zone X handlers write one progress value into both mode and level.
        deadZoneXSeekBar.setProgress(mouseSetting.getMode());
        deadZoneYSeekBar.setProgress(mouseSetting.getLevel());
        trajectoryKSeekBar.setProgress(mouseSetting.getRank());
        trajectoryBSeekBar.setProgress(mouseSetting.getWeight());

        // Meta fields as used here: start is the backlight switch, middle and end the walk value
        // and switch, width, height and depth the snipe values and switch, scale the quick output
        // and shift the quick switch.
        backlightSwitch.setOpened(functionSetting.getStart()==1);
        walkSeekBar.setProgress(functionSetting.getMiddle());
        walkSwitch.setOpened(functionSetting.getEnd()==1);
        snipeXSeekBar.setProgress(functionSetting.getWidth());
        snipeYSeekBar.setProgress(functionSetting.getHeight());
        snipeSwitch.setOpened(functionSetting.getDepth() == 1);//狙击按键
        // Scale 0..3 picks the quick-output image with the same mapping as the OutputSelectDialog
        // callback in onClick; any other value leaves the image as it was.
        switch (functionSetting.getScale()) {
            case 0x00:
                quickOutputImage.setImageResource(R.mipmap.hori_output_1);
                break;
            case 0x01:
                quickOutputImage.setImageResource(R.mipmap.hori_output_3);
                break;
            case 0x02:
                quickOutputImage.setImageResource(R.mipmap.hori_output_2);
                break;
            case 0x03:
                quickOutputImage.setImageResource(R.mipmap.hori_output_4);
                break;
        }
        quickSwitch.setOpened(functionSetting.getShift()==1);

        refreshMouseVisibility();

        // Key images come from even alpha indices: 46, 48, 50, 52 and 54 for the touch pads and 2n
        // for button n, so button 7 reads index 14. The click handlers edit these same indices.
        touchPadImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[46],deviceMode));
        touchPad1Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[48],deviceMode));
        touchPad2Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[50],deviceMode));
        touchPad3Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[52],deviceMode));
        touchPad4Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[54],deviceMode));
        button1Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[2],deviceMode));
        button2Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[4],deviceMode));
        button3Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[6],deviceMode));
        button4Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[8],deviceMode));
        button5Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[10],deviceMode));
        button6Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[12],deviceMode));
        button7Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[14],deviceMode));
        button8Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[16],deviceMode));
        button9Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[18],deviceMode));
        button10Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[20],deviceMode));
        button11Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[22],deviceMode));
        button12Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[24],deviceMode));
        button13Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[26],deviceMode));
        button14Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[28],deviceMode));
        button15Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[30],deviceMode));
        button16Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[32],deviceMode));
        button17Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[34],deviceMode));
        button18Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[36],deviceMode));
        button19Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[38],deviceMode));
        button20Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getAlpha()[40],deviceMode));
        // Epsilon index 0 feeds the A image; the press image reads index 2, 4 or 6 below,
        // depending on the stick selection.
        padAImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getEpsilon()[0],deviceMode));
        padLsSelected = false;
        padRsSelected = false;
        padDpSelected = false;
        // Frame version 0 selects Ls with padType 2, version 1 selects Dp with padType 1 and
        // version 2 selects Rs with padType 3. Another version selects none and leaves padType
        // unchanged.
        switch (padSetting.getVersion()){
            case 0:
                padLsSelected = true;
                padLsButton.setImageResource(R.mipmap.hori_ls_click);
                padDpButton.setImageResource(R.mipmap.hori_dp_unclick);
                padRsButton.setImageResource(R.mipmap.hori_rs_unclick);
                padPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getEpsilon()[4],deviceMode));
                padType = 2;
                break;
            case 1:
                padDpSelected = true;
                padDpButton.setImageResource(R.mipmap.hori_dp_click);
                padLsButton.setImageResource(R.mipmap.hori_ls_unclick);
                padRsButton.setImageResource(R.mipmap.hori_rs_unclick);
                padPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getEpsilon()[2],deviceMode));
                padType = 1;
                break;
            case 2:
                padRsSelected = true;
                padRsButton.setImageResource(R.mipmap.hori_rs_click);
                padDpButton.setImageResource(R.mipmap.hori_dp_unclick);
                padLsButton.setImageResource(R.mipmap.hori_ls_unclick);
                padPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getEpsilon()[6],deviceMode));
                padType = 3;
                break;
        }
        // Mouse-key images come from even beta indices 0 to 22. refreshMouseVisibility draws
        // indices 10 to 22 again for the mouse types that show them.
        scrollUpImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[14],deviceMode));
        scrollDownImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[16],deviceMode));
        scrollPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[4],deviceMode));
        mouseLeftImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[0],deviceMode));
        mouseRightImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[2],deviceMode));
        mouseForwardImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[6],deviceMode));
        mouseAfterImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[8],deviceMode));
        volumeAddImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[10],deviceMode));
        volumeMinusImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[12],deviceMode));
        mouseRight1Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[18],deviceMode));
        mouseRight2Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[20],deviceMode));
        mouseRight3Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[22],deviceMode));

        // Modes 0, 8 and 16 each choose a small-circle image; any other deviceMode keeps the image
        // already in place.
        switch (deviceMode){
            case 0:
                smallCircleImage.setImageResource(R.mipmap.btn_share_normal);
                break;
            case 8:
                smallCircleImage.setImageResource(R.mipmap.btn_select_normal);
                break;
            case 16:
                smallCircleImage.setImageResource(R.mipmap.btn_back_normal);
                break;
        }
        if (deviceMode==16){
            bigCircleImage.setImageResource(R.mipmap.btn_xbox_normal);
        }else {
            bigCircleImage.setImageResource(R.mipmap.btn_home_normal);
        }

        // Mode 0 shows the single touch pad, modes 8 and 16 show the group of four, and any other
        // mode leaves the visibility as it was.
        switch (deviceMode){
            case 0:
                showTouchpadOne();
                break;
            case 8:
                showTouchpadGroup();
                break;
            case 16:
                showTouchpadGroup();
                break;
        }
    }

    private void setupSeekBars(){
        // Each slider here satisfies RealityMin + Last × Rang = RealityMax: 400 + 7 × 400 = 3200
        // for dpi, 0 + 300 × 1 = 300 for yx, and 0 + 20 × 5 = 100 for BallisticX, whose 21
        // positions match the 21 curve points.
        dpiSeekBar.setRealityMin(400);
        dpiSeekBar.setRealityMax(3200);
        dpiSeekBar.setRang(400);
        dpiSeekBar.setLast(7);//3200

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

        // BallisticX progress runs from 0 to 20 and is used directly as the curve index x;
        // BallisticY progress is the y value from 0 to 100.
        ballisticXSeekBar.setRealityMin(0);
        ballisticXSeekBar.setRealityMax(100);
        ballisticXSeekBar.setRang(5);
        ballisticXSeekBar.setLast(20);
        ballisticYSeekBar.setRealityMin(0);
        ballisticYSeekBar.setRealityMax(100);
        ballisticYSeekBar.setRang(1);
        ballisticYSeekBar.setLast(100);

        // Waits for a layout pass in which the curve view has a non-zero visible center, removes
        // itself so it runs once, passes that center to the view and gives focus to the dpi
        // slider. Passes with a zero center keep the listener registered.
        ViewTreeObserver vto1 = ballisticCurveView.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rectgle= new Rect();
                ballisticCurveView.getLocalVisibleRect(rectgle);
                if (rectgle.centerX() != 0 && rectgle.centerY() != 0) {
                    ballisticCurveView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int centerX = rectgle.centerX();
                    int centerY = rectgle.centerY();
                    ballisticCurveView.setmCenterX(centerX);
                    ballisticCurveView.setmCenterY(centerY);
                    dpiSeekBar.setFocusable(true);
                    dpiSeekBar.setFocusableInTouchMode(true);
                    dpiSeekBar.requestFocus();
                }
            }
        });

        ViewTreeObserver vto2 = deadZoneView.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rectgle= new Rect();
                deadZoneView.getLocalVisibleRect(rectgle);
                if (rectgle.centerX() != 0 && rectgle.centerY() != 0) {
                    deadZoneView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int centerX = rectgle.centerX();
                    int centerY = rectgle.centerY();
                    deadZoneView.setCenter(centerX, centerY);
                    // An intent "num" extra of 1 turns on the view's special flag; any other
                    // value, including a missing extra, turns it off. The trajectory listener
                    // below applies the same rule.
                    switch (getActivity().getIntent().getIntExtra("num", 0)) {
                        case 1:
                            deadZoneView.setmSpecialFlag(true);
                            break;
                        default:
                            deadZoneView.setmSpecialFlag(false);
                            break;
                    }
                    dpiSeekBar.setFocusable(true);
                    dpiSeekBar.setFocusableInTouchMode(true);
                    dpiSeekBar.requestFocus();
                }
            }
        });

        ViewTreeObserver vto3 = trajectoryView.getViewTreeObserver();
        vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rectgle= new Rect();
                trajectoryView.getLocalVisibleRect(rectgle);
                if (rectgle.centerX() != 0 && rectgle.centerY() != 0) {
                    trajectoryView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int centerX = rectgle.centerX();
                    int centerY = rectgle.centerY();
                    trajectoryView.setCenter(centerX, centerY);
                    switch (getActivity().getIntent().getIntExtra("num", 0)) {
                        case 1:
                            trajectoryView.setmSpecialFlag(true);
                            break;
                        default:
                            trajectoryView.setmSpecialFlag(false);
                            break;
                    }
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
        // Trajectory B is the only slider whose maximum is also set directly, to 100.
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
    }

    /**
     * Every listener is this fragment, so all clicks go through onClick, slider moves through
     * onProgressChanged and onStopTrackingTouch, and switch changes through onOpened and onClosed.
     * It must run after findViews, because it dereferences each view field.
     */
    private void bindClickListeners(){
        mouseOnOffImage.setOnClickListener(this);
        assignOnOffImage.setOnClickListener(this);
        functionOnOffImage.setOnClickListener(this);

        dpiSwitchImage.setOnClickListener(this);
        deadZoneSwitchImage.setOnClickListener(this);
        speedSwitchImage.setOnClickListener(this);
        yxSwitchImage.setOnClickListener(this);
        ballisticSwitchImage.setOnClickListener(this);
        gameDeadZoneSwitchImage.setOnClickListener(this);
        trajectorySwitchImage.setOnClickListener(this);
        walkSwitchImage.setOnClickListener(this);
        snipeSwitchImage.setOnClickListener(this);
        quickSwitchImage.setOnClickListener(this);
        mouseRecoveryButton.setOnClickListener(this);
        mouseDefaultButton.setOnClickListener(this);
        functionRecoveryButton.setOnClickListener(this);
        functionDefaultButton.setOnClickListener(this);

        keyboardOnOffImage.setOnClickListener(this);
        joystickOnOffImage.setOnClickListener(this);
        mouseAssignOnOffImage.setOnClickListener(this);

        // These sliders are bound before setupSeekBars and refreshPanels run, so the progress set
        // by refreshPanels already reaches onProgressChanged.
        dpiSeekBar.setOnSeekBarChangeListener(this);
        deadZoneSeekBar.setOnSeekBarChangeListener(this);
        speedXSeekBar.setOnSeekBarChangeListener(this);
        speedYSeekBar.setOnSeekBarChangeListener(this);
        yxSeekBar.setOnSeekBarChangeListener(this);

        deadZoneXSeekBar.setOnSeekBarChangeListener(this);
        deadZoneYSeekBar.setOnSeekBarChangeListener(this);

        ballisticXSeekBar.setOnSeekBarChangeListener(this);
        ballisticYSeekBar.setOnSeekBarChangeListener(this);

        trajectoryKSeekBar.setOnSeekBarChangeListener(this);
        trajectoryBSeekBar.setOnSeekBarChangeListener(this);

        walkSeekBar.setOnSeekBarChangeListener(this);
        snipeXSeekBar.setOnSeekBarChangeListener(this);
        snipeYSeekBar.setOnSeekBarChangeListener(this);

        //按钮点击事件

        dpiMinus.setOnClickListener(this);
        dpiAdd.setOnClickListener(this);
        deadZoneMinus.setOnClickListener(this);
        deadZoneAdd.setOnClickListener(this);
        speedXMinus.setOnClickListener(this);
        speedXAdd.setOnClickListener(this);
        speedYMinus.setOnClickListener(this);
        speedYAdd.setOnClickListener(this);
        yxMinus.setOnClickListener(this);
        yxAdd.setOnClickListener(this);
        ballisticXMinus.setOnClickListener(this);
        ballisticXAdd.setOnClickListener(this);
        ballisticYMinus.setOnClickListener(this);
        ballisticYAdd.setOnClickListener(this);

        deadZoneXMinus.setOnClickListener(this);
        deadZoneXAdd.setOnClickListener(this);
        deadZoneYMinus.setOnClickListener(this);
        deadZoneYAdd.setOnClickListener(this);

        trajectoryKMinus.setOnClickListener(this);
        trajectoryKAdd.setOnClickListener(this);
        trajectoryBMinus.setOnClickListener(this);
        trajectoryBAdd.setOnClickListener(this);

        walkMinus.setOnClickListener(this);
        walkAdd.setOnClickListener(this);
        snipeXMinus.setOnClickListener(this);
        snipeXAdd.setOnClickListener(this);
        snipeYMinus.setOnClickListener(this);
        snipeYAdd.setOnClickListener(this);

        // SwitchView changes arrive as onOpened and onClosed; the backlight and vertical-look
        // switches have no other handling.
        walkSwitch.setOnStateChangedListener(this);
        snipeSwitch.setOnStateChangedListener(this);
        verticalLookSwitch.setOnStateChangedListener(this);
        backlightSwitch.setOnStateChangedListener(this);
        quickSwitch.setOnStateChangedListener(this);
        quickOutputImage.setOnClickListener(this);

        buttonLine.setOnClickListener(this);
        mouseDpiTip.setOnClickListener(this);
        mouseDeadZoneTip.setOnClickListener(this);
        mouseSpeedTip.setOnClickListener(this);
        mouseYxTip.setOnClickListener(this);
        mouseBallisticTip.setOnClickListener(this);
        gameDeadZoneTip.setOnClickListener(this);
        mouseTrajectoryTip.setOnClickListener(this);
        walkBtnTip.setOnClickListener(this);
        snipeBtnTip.setOnClickListener(this);
        quickBtnTip.setOnClickListener(this);
        verticalLookTip.setOnClickListener(this);

        assignJoystickLayout.setOnClickListener(this);

        touchPadImage.setOnClickListener(this);
        touchPad1Image.setOnClickListener(this);
        touchPad2Image.setOnClickListener(this);
        touchPad3Image.setOnClickListener(this);
        touchPad4Image.setOnClickListener(this);

        button1Image.setOnClickListener(this);
        button2Image.setOnClickListener(this);
        button3Image.setOnClickListener(this);
        button4Image.setOnClickListener(this);
        button5Image.setOnClickListener(this);
        button6Image.setOnClickListener(this);
        button7Image.setOnClickListener(this);
        button8Image.setOnClickListener(this);
        button9Image.setOnClickListener(this);
        button10Image.setOnClickListener(this);
        button11Image.setOnClickListener(this);
        button12Image.setOnClickListener(this);
        button13Image.setOnClickListener(this);
        button14Image.setOnClickListener(this);
        button15Image.setOnClickListener(this);
        button16Image.setOnClickListener(this);
        button17Image.setOnClickListener(this);
        button18Image.setOnClickListener(this);
        button19Image.setOnClickListener(this);
        button20Image.setOnClickListener(this);
        padDpButton.setOnClickListener(this);
        padLsButton.setOnClickListener(this);
        padRsButton.setOnClickListener(this);
        padAImage.setOnClickListener(this);
        padPressImage.setOnClickListener(this);

        scrollUpImage.setOnClickListener(this);
        scrollDownImage.setOnClickListener(this);
        scrollPressImage.setOnClickListener(this);
        mouseLeftImage.setOnClickListener(this);
        mouseRightImage.setOnClickListener(this);
        mouseForwardImage.setOnClickListener(this);
        mouseAfterImage.setOnClickListener(this);
        volumeAddImage.setOnClickListener(this);
        volumeMinusImage.setOnClickListener(this);
        mouseRight1Image.setOnClickListener(this);
        mouseRight2Image.setOnClickListener(this);
        mouseRight3Image.setOnClickListener(this);
        padRecoveryButton.setOnClickListener(this);
        padDefaultButton.setOnClickListener(this);
        padDeleteButton.setOnClickListener(this);

        padJoystickDefaultButton.setOnClickListener(this);
        padJoystickRecoveryButton.setOnClickListener(this);
        padJoystickDeleteButton.setOnClickListener(this);

        padMouseRecoveryButton.setOnClickListener(this);
        padMouseDefaultButton.setOnClickListener(this);
        padMouseDeleteButton.setOnClickListener(this);

    }

    /**
     * Looks up views inside the two detail layouts, so it runs in the delayed runnable of
     * initViews after those layouts are added to mouseLayout and keyboardLayout.
     */
    private void findViews(){
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_normal);
        mouseRow = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_mouseRL);
        assignRow = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_assignRL);
        functionRow = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_functionRL);
        dpiRow = (RelativeLayout) rootView.findViewById(R.id.dpiRL);
        deadZoneRow = (RelativeLayout) rootView.findViewById(R.id.deadZoneRL);
        speedRow = (RelativeLayout) rootView.findViewById(R.id.speedRL);
        yxRow = (RelativeLayout) rootView.findViewById(R.id.yxRL);
        ballisticRow = (RelativeLayout) rootView.findViewById(R.id.ballisticRL);
        gameDeadZoneRow = (RelativeLayout) rootView.findViewById(R.id.game_deadZoneRL);
        trajectoryRow = (RelativeLayout) rootView.findViewById(R.id.trajectoryRL);
        walkRow = (RelativeLayout) rootView.findViewById(R.id.walkRL);
        snipeRow = (RelativeLayout) rootView.findViewById(R.id.snipeRL);
        quickRow = (RelativeLayout) rootView.findViewById(R.id.quickRL);

        mouseRecoveryButton = (Button) rootView.findViewById(R.id.mouse_recovery);
        mouseDefaultButton = (Button) rootView.findViewById(R.id.mouse_default);
        functionRecoveryButton = (Button) rootView.findViewById(R.id.funciton_recovery);
        functionDefaultButton = (Button) rootView.findViewById(R.id.funciton_default);

        assignKeyboardRow = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_assign_keyboardRL);
        assignJoystickRow = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_assign_joystickRL);
        assignMouseRow = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_assign_mouseRL);

        assignJoystickLayout = (LinearLayout) rootView.findViewById(R.id.assign_pad_joystickLL);
        assignKeyboardLayout = (LinearLayout) rootView.findViewById(R.id.assign_pad_keyboardLL);
        assignMouseLayout = (LinearLayout) rootView.findViewById(R.id.assign_pad_mouseLL);

        dpiSwitchImage = (ImageView) rootView.findViewById(R.id.dpi);
        deadZoneSwitchImage = (ImageView) rootView.findViewById(R.id.dead_zone);
        speedSwitchImage = (ImageView) rootView.findViewById(R.id.speed);
        yxSwitchImage = (ImageView) rootView.findViewById(R.id.yx);
        ballisticSwitchImage = (ImageView) rootView.findViewById(R.id.ballistic);
        gameDeadZoneSwitchImage = (ImageView) rootView.findViewById(R.id.game_dead_zone);
        trajectorySwitchImage = (ImageView) rootView.findViewById(R.id.trajectory);
        walkSwitchImage = (ImageView) rootView.findViewById(R.id.walkBtn);
        snipeSwitchImage = (ImageView) rootView.findViewById(R.id.snipeBtn);
        quickSwitchImage = (ImageView) rootView.findViewById(R.id.quickBtn);

        ballisticDetailLayout = (LinearLayout) rootView.findViewById(R.id.ballistic_detailLL);
        gameDeadZoneDetailLayout = (LinearLayout) rootView.findViewById(R.id.gameDeadZone_detailLL);
        trajectoryDetailLayout = (LinearLayout) rootView.findViewById(R.id.trajectory_detailLL);


        dpiScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_dpiRL);
        deadZoneScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_deadzoneRL);
        speedXScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_speedxRL);
        speedYScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_speedyRL);
        yxScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_yxRL);
        walkBtnScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_walkBtnRL);
        snipeXScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_snipeBtnXRL);
        snipeYScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_snipeBtnYRL);


        dpiSeekBar = (NumberScaleDpiSeekbar) rootView.findViewById(R.id.scaleseekbar_dpi);
        deadZoneSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_deadzone);
        speedXSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_speedx);
        speedYSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_speedy);
        yxSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_yx);

        ballisticXSeekBar= (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_BallisticX);
        ballisticYSeekBar= (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_BallisticY);
        ballisticCurveView = (Surfaceview_BallisticCurve) rootView.findViewById(R.id.surfaceview_ballistic);

        deadZoneView = (Surfaceview_DeadZone) rootView.findViewById(R.id.surfaceview_dead_zone);
        trajectoryView = (Surfaceview_Trajectory) rootView.findViewById(R.id.surfaceview_trajetory);

        deadZoneXSeekBar= (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_deadzoneX);
        deadZoneYSeekBar= (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_deadzoneY);
        trajectoryKSeekBar= (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_trajetoryK);
        trajectoryBSeekBar= (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_trajetoryB);

        walkSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_walkBtn);
        snipeXSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_snipeBtnX);
        snipeYSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_snipeBtnY);

        dpiMinus = (ImageButton) rootView.findViewById(R.id.dpi_minus);
        dpiAdd = (ImageButton) rootView.findViewById(R.id.dpi_add);
        deadZoneMinus= (ImageButton) rootView.findViewById(R.id.mousedeadzone_minus);
        deadZoneAdd= (ImageButton) rootView.findViewById(R.id.mousedeadzone_add);
        speedXMinus = (ImageButton) rootView.findViewById(R.id.speedx_minus);
        speedXAdd = (ImageButton) rootView.findViewById(R.id.speedx_add);
        speedYMinus = (ImageButton) rootView.findViewById(R.id.speedy_minus);
        speedYAdd = (ImageButton) rootView.findViewById(R.id.speedy_add);
        yxMinus = (ImageButton) rootView.findViewById(R.id.yx_minus);
        yxAdd = (ImageButton) rootView.findViewById(R.id.yx_add);
        ballisticXMinus = (ImageButton) rootView.findViewById(R.id.ballisticX_minus);
        ballisticXAdd = (ImageButton) rootView.findViewById(R.id.ballisticX_add);
        ballisticYMinus = (ImageButton) rootView.findViewById(R.id.ballisticY_minus);
        ballisticYAdd = (ImageButton) rootView.findViewById(R.id.ballisticY_add);

        deadZoneXMinus= (ImageButton) rootView.findViewById(R.id.deadzoneX_minus);
        deadZoneXAdd= (ImageButton) rootView.findViewById(R.id.deadzoneX_add);
        deadZoneYMinus= (ImageButton) rootView.findViewById(R.id.deadzoneY_minus);
        deadZoneYAdd= (ImageButton) rootView.findViewById(R.id.deadzoneY_add);
        trajectoryKMinus = (ImageButton) rootView.findViewById(R.id.trajetoryK_minus);
        trajectoryKAdd = (ImageButton) rootView.findViewById(R.id.trajetoryK_add);
        trajectoryBMinus = (ImageButton) rootView.findViewById(R.id.trajetoryB_minus);
        trajectoryBAdd = (ImageButton) rootView.findViewById(R.id.trajetoryB_add);

        walkMinus = (ImageButton) rootView.findViewById(R.id.walk_minus);
        walkAdd = (ImageButton) rootView.findViewById(R.id.walk_add);
        snipeXMinus = (ImageButton) rootView.findViewById(R.id.snipeX_minus);
        snipeXAdd = (ImageButton) rootView.findViewById(R.id.snipeX_add);
        snipeYMinus = (ImageButton) rootView.findViewById(R.id.snipeY_minus);
        snipeYAdd = (ImageButton) rootView.findViewById(R.id.snipeY_add);

        walkSwitch = (SwitchView)rootView.findViewById(R.id.walk_hold);
        snipeSwitch = (SwitchView)rootView.findViewById(R.id.snipe_hold);
        quickSwitch = (SwitchView)rootView.findViewById(R.id.quick_hold);
        verticalLookSwitch = (SwitchView)rootView.findViewById(R.id.vertical_look_hold);
        backlightSwitch = (SwitchView)rootView.findViewById(R.id.backlight_hold);

        functionSettingView = rootView.findViewById(R.id.function_setting);

        snipeHoldRow = (RelativeLayout) rootView.findViewById(R.id.snipe_holdRL);
        walkHoldRow = (RelativeLayout) rootView.findViewById(R.id.walk_holdRL);
        quickHoldRow = (RelativeLayout) rootView.findViewById(R.id.quick_holdRL);
        quickOutputRow = (RelativeLayout) rootView.findViewById(R.id.quick_outputRL);
        quickOutputImage = (ImageView) rootView.findViewById(R.id.quick_output);
        buttonLine = (Button) rootView.findViewById(R.id.button_line);

        mouseDpiTip = (ImageButton) rootView.findViewById(R.id.mouse_dpi_tip);
        mouseDeadZoneTip = (ImageButton) rootView.findViewById(R.id.mouse_dead_zone_tip);
        mouseSpeedTip = (ImageButton) rootView.findViewById(R.id.mouse_speed_tip);
        mouseYxTip = (ImageButton) rootView.findViewById(R.id.mouse_yx_tip);
        mouseBallisticTip = (ImageButton) rootView.findViewById(R.id.mouse_ballistic_tip);
        gameDeadZoneTip = (ImageButton) rootView.findViewById(R.id.game_dead_zone_tip);
        mouseTrajectoryTip = (ImageButton) rootView.findViewById(R.id.mouse_trajectory_tip);
        walkBtnTip = (ImageButton) rootView.findViewById(R.id.funciton_walkBtn_tip);
        snipeBtnTip = (ImageButton) rootView.findViewById(R.id.funciton_snipeBtn_tip);
        quickBtnTip = (ImageButton) rootView.findViewById(R.id.funciton_quickBtn_tip);
        verticalLookTip = (ImageButton) rootView.findViewById(R.id.vertical_look_tip);

        bigCircleImage = (ImageView) rootView.findViewById(R.id.button_big_circle);
        smallCircleImage = (ImageView) rootView.findViewById(R.id.button_small_circle);
        touchPadImage = (ImageView) rootView.findViewById(R.id.button_touch_pad);
        touchPad1Image = (ImageView) rootView.findViewById(R.id.button_touchpad_1);
        touchPad2Image = (ImageView) rootView.findViewById(R.id.button_touchpad_2);
        touchPad3Image = (ImageView) rootView.findViewById(R.id.button_touchpad_3);
        touchPad4Image = (ImageView) rootView.findViewById(R.id.button_touchpad_4);
        button1Image = (ImageView) rootView.findViewById(R.id.button_1);
        button2Image = (ImageView) rootView.findViewById(R.id.button_2);
        button3Image = (ImageView) rootView.findViewById(R.id.button_3);
        button4Image = (ImageView) rootView.findViewById(R.id.button_4);
        button5Image = (ImageView) rootView.findViewById(R.id.button_5);
        button6Image = (ImageView) rootView.findViewById(R.id.button_6);
        button7Image = (ImageView) rootView.findViewById(R.id.button_7);
        button8Image = (ImageView) rootView.findViewById(R.id.button_8);
        button9Image = (ImageView) rootView.findViewById(R.id.button_9);
        button10Image = (ImageView) rootView.findViewById(R.id.button_10);
        button11Image = (ImageView) rootView.findViewById(R.id.button_11);
        button12Image = (ImageView) rootView.findViewById(R.id.button_12);
        button13Image = (ImageView) rootView.findViewById(R.id.button_13);
        button14Image = (ImageView) rootView.findViewById(R.id.button_14);
        button15Image = (ImageView) rootView.findViewById(R.id.button_15);
        button16Image = (ImageView) rootView.findViewById(R.id.button_16);
        button17Image = (ImageView) rootView.findViewById(R.id.button_17);
        button18Image = (ImageView) rootView.findViewById(R.id.button_18);
        button19Image = (ImageView) rootView.findViewById(R.id.button_19);
        button20Image = (ImageView) rootView.findViewById(R.id.button_20);

        padDpButton= (ImageButton) rootView.findViewById(R.id.fragment_normal_assign_pad_dp);
        padLsButton= (ImageButton) rootView.findViewById(R.id.fragment_normal_assign_pad_ls);
        padRsButton= (ImageButton) rootView.findViewById(R.id.fragment_normal_assign_pad_rs);
        padAImage = (ImageView) rootView.findViewById(R.id.imageView_pad_a);
        padPressImage = (ImageView) rootView.findViewById(R.id.imageView_pad_press);

        scrollUpImage = (ImageView) rootView.findViewById(R.id.scroll_up);
        scrollDownImage = (ImageView) rootView.findViewById(R.id.scroll_down);
        scrollPressImage = (ImageView) rootView.findViewById(R.id.scroll_press);
        mouseLeftImage = (ImageView) rootView.findViewById(R.id.mouse_left);
        mouseRightImage = (ImageView) rootView.findViewById(R.id.mouse_right);
        mouseForwardImage = (ImageView) rootView.findViewById(R.id.mouse_forward);
        mouseAfterImage = (ImageView) rootView.findViewById(R.id.mouse_after);
        volumeAddImage = (ImageView) rootView.findViewById(R.id.volume_add);
        volumeMinusImage = (ImageView) rootView.findViewById(R.id.volume_minus);
        mouseRight1Image = (ImageView) rootView.findViewById(R.id.mouse_right_1);
        mouseRight2Image = (ImageView) rootView.findViewById(R.id.mouse_right_2);
        mouseRight3Image = (ImageView) rootView.findViewById(R.id.mouse_right_3);
        padRecoveryButton = (Button) rootView.findViewById(R.id.pad_recovery);
        padDefaultButton = (Button) rootView.findViewById(R.id.pad_default);
        padDeleteButton = (Button) rootView.findViewById(R.id.pad_delete);
        //鼠标设置
        padMouseRecoveryButton = (Button) rootView.findViewById(R.id.pad_mouse_recovery);
        padMouseDefaultButton= (Button) rootView.findViewById(R.id.pad_mouse_default);
        padMouseDeleteButton = (Button) rootView.findViewById(R.id.pad_mouse_delete);
        //摇杆设置
        padJoystickDefaultButton= (Button) rootView.findViewById(R.id.pad_joystick_default);
        padJoystickRecoveryButton = (Button) rootView.findViewById(R.id.pad_joystick_recovery);
        padJoystickDeleteButton = (Button) rootView.findViewById(R.id.pad_joystick_delete);
    }

    /**
     * Reads the same bundled default asset as loadProfiles into a fresh 256-byte buffer on each
     * call. If the read throws, the trace is printed and the buffer is returned as it stands, so
     * callers decode whatever it holds.
     */
    private byte[] readDefaultProfileBytes() {
        byte[] defaultProfile = new byte[256];
        InputStream is = getContext().getClass().getClassLoader().getResourceAsStream("assets/profile/tac" + "/" + "DEFAULT" + CodeMapper.selectedCode + "/" + "DEFAULT" + ProfileDao.getDeviceSuffix(deviceMode==-1?ActiveProfile.currentProfile:deviceMode) + ".txt");
        try {
            // One read call into the buffer; the stream is closed in finally in every case.
            is.read(defaultProfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(is);
        }
        return defaultProfile;
    }

    /**
     * Expands the key points into the full 21-point curve in curveYMap. It sorts curveXList,
     * copies each key point, interpolates every other x between its nearest key neighbours, then
     * adds 128 to the interpolated entries. The BallisticY handlers call it and then send
     * curveYMap as bytes.
     */
    private void syncCurveFromBallistic(SeekBar seekBar){
        // Ascending order is required: the searches below take the first key x above i from the
        // front and the last key x below i from the back.
        Collections.sort(curveXList, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                if (lhs < rhs) {
                    return -1;
                } else if (lhs == rhs) {
                    return 0;
                } else if (lhs > rhs) {
                    return 1;
                }
                return 0;
            }
        });
        // Marks that x = i is a key point so interpolation is skipped; the else branch clears it
        // again for the next i.
        boolean out = false;
        // Example with key points 0→0, 10→80, 20→100: x = 5 gives (80 - 0) * (5 - 0) / (10 - 0) +
        // 0 = 40, and x = 15 gives 20 * 5 / 10 + 80 = 90. Both are later stored as 168 and 218.
        for (int i = 0; i < 21; i++) {
            for (int j = 0; j < curveXList.size(); j++) {
                if (i == curveXList.get(j)) {
                    curveYMap.put(i, curveMap.get(curveXList.get(j)));
                    out = true;
                    break;
                }
            }
            if (!out) {
                // Walks back from the end of the sorted list, so the first key x found below i is
                // the nearest one below it.
                for (int j = curveXList.size() - 1; j >= 0; j--) {
                    if (curveXList.get(j) < i) {
                        lowerCurveX = curveXList.get(j);
                        break;
                    }
                }
                // Walks forward from the start, so the first key x found above i is the nearest
                // one above it.
                for (int j = 0; j < curveXList.size(); j++) {
                    if (curveXList.get(j) > i) {
                        upperCurveX = curveXList.get(j);
                        break;
                    }
                }
                // Fallbacks to the endpoints are used if no neighbour was found; x = 0 and x = 20
                // are seeded key points.
                if (lowerCurveX == -1)
                    lowerCurveX = 0;
                if (upperCurveX == -1)
                    upperCurveX = 20;
                int curveYValue1 = curveMap.get(lowerCurveX);
                int curveYValue2 = curveMap.get(upperCurveX);
                int curveXValue1 = lowerCurveX;
                int curveXValue2 = upperCurveX;
                int curveXValue = i;
                lowerCurveX = -1;
                upperCurveX = -1;
                // Integer arithmetic truncates toward zero, so y values between key points are
                // rounded down for rising curves.
                curveYMap.put(i, (((curveYValue2 - curveYValue1) * (curveXValue - curveXValue1)) / (curveXValue2 - curveXValue1)) + curveYValue1);
            } else {
                out = false;
            }
        }
        // Writes the new Y into the current tags array at the selected x. The callers then replace
        // the whole tags array with the bytes built from curveYMap.
        int curveX = ballisticXSeekBar.getProgress();
        int yValue = seekBar.getProgress();
        // This write happens after curveYMap is built, so it does not feed the interpolation
        // above.
        mouseSetting.getTags()[curveX] = yValue;
        // interpolated points are flagged with bit 7
        for (int i = 0; i < 21; i++) {
            // Every x that is not a key point gets 128 added, setting bit 7 on values 0..100;
            // refreshPanels tests that bit to tell interpolated points from key points when it
            // reloads.
            if (!curveXList.contains(i)) {
                int y = curveYMap.get(i);
                curveYMap.put(i, y + 128);
            }
        }
    }

    /**
     * Opens the key picker for alpha index index, with the bundled default's value first and the
     * current value second. On selection it writes the value, redraws and sends the whole alpha
     * array as page 4, block 2, area 1. The three branches differ only in the dialog class and the
     * mode argument.
     */
    private void editButtonKey(final int index){
        if (officialType) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
        } else {
            // Reads the bundled default decoded in loadProfiles, so the dialog compares against
            // the file and not against the loaded profile.
            final int oldValue = defaultProfile.getFrame().getAlpha()[index];
            final int currentValue = padSetting.getAlpha()[index];
            // deviceMode 0 and 8 use KeyDialog with the mode passed in; 16 uses KeyDialogCompact;
            // any other mode shows no dialog.
            switch (deviceMode){
                case 0:
                    keyDialog = new KeyDialog(getContext(), oldValue, currentValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int value) {
                            padSetting.getAlpha()[index] = value;
                            refreshPanels();
                            // The whole alpha array is sent, not just the changed slot, so every
                            // mapping the user has not confirmed elsewhere goes out too.
                            sendBytesCommand(4, AppUiUtils.intsToBytes(padSetting.getAlpha()), 2, 1, 0x90);
                        }
                    },0);
                    keyDialog.show();
                    break;
                case 8:
                    keyDialog = new KeyDialog(getContext(), oldValue, currentValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int value) {
                            padSetting.getAlpha()[index] = value;
                            refreshPanels();
                            sendBytesCommand(4, AppUiUtils.intsToBytes(padSetting.getAlpha()), 2, 1, 0x90);
                        }
                    },8);
                    keyDialog.show();
                    break;
                case 16:
                    keyDialogCompact = new KeyDialogCompact(getContext(), oldValue, currentValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int value) {
                            padSetting.getAlpha()[index] = value;
                            refreshPanels();
                            sendBytesCommand(4, AppUiUtils.intsToBytes(padSetting.getAlpha()), 2, 1, 0x90);
                        }
                    });
                    keyDialogCompact.show();
                    break;
            }
        }
    }

    /**
     * Opens the key picker for epsilon index index. On selection it writes the value, redraws and
     * sends the epsilon array followed by the frame version as page 1, block 2, area 7, the same
     * payload the stick selection buttons build.
     */
    private void editJoystickKey(final int index){
        if (officialType) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
        } else {
            final int oldValue = defaultProfile.getFrame().getEpsilon()[index];
            final int currentValue = padSetting.getEpsilon()[index];
            switch (deviceMode) {
                case 0:
                    boolean isAnalog;
                    // Indices 2, 4 and 6 are the press slots drawn for Dp, Ls and Rs, and they are
                    // passed to the dialog as the analog case; index 0, the A image, is not.
                    if (index == 2 || index == 4 || index == 6) {
                        isAnalog = true;
                    } else {
                        isAnalog = false;
                    }
                    keyDialog = new KeyDialog(getContext(), oldValue, currentValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int value) {
                            padSetting.getEpsilon()[index] = value;
                            refreshPanels();
                            // One extra slot holds the frame version after the epsilon values;
                            // with 10 epsilon entries this is the same 11-int payload the Dp, Ls
                            // and Rs buttons build with a fixed size.
                            int[] joystickBytes = new int[padSetting.getEpsilon().length + 1];
                            for (int i = 0; i < padSetting.getEpsilon().length; i++) {
                                joystickBytes[i] = padSetting.getEpsilon()[i];
                            }
                            joystickBytes[padSetting.getEpsilon().length] = padSetting.getVersion();
                            sendIntsCommand(1, joystickBytes, 2, 7, 0x90);
                        }
                    }, 0, isAnalog);
                    keyDialog.show();
                    break;
                case 8:
                    boolean isAnalogXinput;
                    if (index == 2 || index == 4 || index == 6) {
                        isAnalogXinput = true;
                    } else {
                        isAnalogXinput = false;
                    }
                    keyDialog = new KeyDialog(getContext(), oldValue, currentValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int value) {
                            padSetting.getEpsilon()[index] = value;
                            refreshPanels();
                            int[] joystickBytes = new int[padSetting.getEpsilon().length + 1];
                            for (int i = 0; i < padSetting.getEpsilon().length; i++) {
                                joystickBytes[i] = padSetting.getEpsilon()[i];
                            }
                            joystickBytes[padSetting.getEpsilon().length] = padSetting.getVersion();
                            sendIntsCommand(1, joystickBytes, 2, 7, 0x90);
                        }
                    }, 8, isAnalogXinput);
                    keyDialog.show();
                    break;
                case 16:
                    boolean isAnalogCompact;
                    if (index == 2 || index == 4 || index == 6) {
                        isAnalogCompact = true;
                    } else {
                        isAnalogCompact = false;
                    }
                    keyDialogCompact = new KeyDialogCompact(getContext(), oldValue, currentValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int value) {
                            padSetting.getEpsilon()[index] = value;
                            refreshPanels();
                            int[] joystickBytes = new int[padSetting.getEpsilon().length + 1];
                            for (int i = 0; i < padSetting.getEpsilon().length; i++) {
                                joystickBytes[i] = padSetting.getEpsilon()[i];
                            }
                            joystickBytes[padSetting.getEpsilon().length] = padSetting.getVersion();
                            sendIntsCommand(1, joystickBytes, 2, 7, 0x90);
                        }
                    }, isAnalogCompact);
                    keyDialogCompact.show();
                    break;
            }
        }
    }

    /**
     * Opens the key picker for beta index index. On selection it writes the value, redraws and
     * sends the whole beta array as page 2, block 2, area 2, the same command used by the
     * mouse-key reset buttons.
     */
    private void editMouseKey(final int index){
        if (officialType) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
        } else {
            final int oldValue = defaultProfile.getFrame().getBeta()[index];
            final int currentValue = padSetting.getBeta()[index];
            switch (deviceMode) {
                case 0:
                    keyDialog = new KeyDialog(getContext(), oldValue, currentValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int value) {
                            padSetting.getBeta()[index] = value;
                            refreshPanels();
                            // Every beta slot is sent, including the ones refreshMouseVisibility
                            // hides for the current mouse type.
                            sendBytesCommand(2, AppUiUtils.intsToBytes(padSetting.getBeta()), 2, 2, 0x90);
                        }
                    }, 0);
                    keyDialog.show();
                    break;
                case 8:
                    keyDialog = new KeyDialog(getContext(), oldValue, currentValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int value) {
                            padSetting.getBeta()[index] = value;
                            refreshPanels();
                            sendBytesCommand(2, AppUiUtils.intsToBytes(padSetting.getBeta()), 2, 2, 0x90);
                        }
                    }, 8);
                    keyDialog.show();
                    break;
                case 16:
                    keyDialogCompact = new KeyDialogCompact(getContext(), oldValue, currentValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int value) {
                            padSetting.getBeta()[index] = value;
                            refreshPanels();
                            sendBytesCommand(2, AppUiUtils.intsToBytes(padSetting.getBeta()), 2, 2, 0x90);
                        }
                    });
                    keyDialogCompact.show();
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        // Only the containers and the section and assignment on/off images are looked up here; the
        // rest exist only after the delayed runnable adds the detail layouts.
        mouseLayout = (LinearLayout) rootView.findViewById(R.id.mouseLL);
        keyboardLayout = (LinearLayout) rootView.findViewById(R.id.assign_keyboardLL);
        padLayout = (LinearLayout) rootView.findViewById(R.id.padLL);
        mouseOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_mouse_onoff);
        assignOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_assign_onoff);
        functionOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_function_onoff);
        keyboardOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_keyboard_onoff);
        joystickOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_assign_joystick_onoff);
        mouseAssignOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_assign_mouse_onoff);

        // Runs at once, so the model is ready before the runnable below reads it in refreshPanels.
        loadProfiles();
        // The Handler uses the calling thread's looper. The 20 ms delay defers inflating the
        // detail layouts; until the runnable runs, the fields findViews sets are still null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final View mouseView = getActivity().getLayoutInflater().inflate(R.layout.hori_mouse_detail,mouseLayout,false);
                final View keyboardView = getActivity().getLayoutInflater().inflate(R.layout.hori_92_assign_keyboard,keyboardLayout,false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mouseLayout.addView(mouseView,params);
                keyboardLayout.addView(keyboardView,params);
                // The order matters: views must exist before listeners are bound, the ranges must
                // be set before progress is assigned, and refreshPanels fills the controls last.
                findViews();
                bindClickListeners();
                setupSeekBars();
                refreshPanels();
            }
        },20);
    }

    /**
     * Public so the mouse_info receiver can call it. It collapses the dpi row when the dpi_type
     * preference is not 400, and shows or hides the extra mouse-key images by the mouse_type
     * preference.
     */
    public void refreshMouseVisibility(){
        // Only 400 lets the dpi row stay open; the dpi click handler shows a toast for 100, 200
        // and 300 and returns for any other value.
        int dpi_type = PreferenceUtils.getInt(getContext(), "dpi_type");
        if (dpi_type != 400){
            if (dpiSwitchOn){
                dpiSwitchOn=false;
                dpiSwitchImage.setImageDrawable(getResources().getDrawable(R.mipmap.hori_off_small));
                dpiScaleRow.setVisibility(View.GONE);
            }
        }
        // Type 1 and unknown types hide all five extra images, type 2 shows only the two volume
        // images and type 3 shows volume-add and the three right-side images. Each image that is
        // shown gets its picture drawn again from beta.
        switch (PreferenceUtils.getInt(getContext(),"mouse_type")){
            case 0x01:
                volumeAddImage.setVisibility(View.INVISIBLE);
                volumeMinusImage.setVisibility(View.INVISIBLE);
                mouseRight1Image.setVisibility(View.INVISIBLE);
                mouseRight2Image.setVisibility(View.INVISIBLE);
                mouseRight3Image.setVisibility(View.INVISIBLE);
                break;
            case 0x02:
                volumeAddImage.setVisibility(View.VISIBLE);
                volumeMinusImage.setVisibility(View.VISIBLE);
                mouseRight1Image.setVisibility(View.INVISIBLE);
                mouseRight2Image.setVisibility(View.INVISIBLE);
                mouseRight3Image.setVisibility(View.INVISIBLE);
                volumeAddImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[10],deviceMode));
                volumeMinusImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[12],deviceMode));
                break;
            case 0x03:
                volumeAddImage.setVisibility(View.VISIBLE);
                volumeMinusImage.setVisibility(View.INVISIBLE);
                mouseRight1Image.setVisibility(View.VISIBLE);
                mouseRight2Image.setVisibility(View.VISIBLE);
                mouseRight3Image.setVisibility(View.VISIBLE);
                volumeAddImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[10],deviceMode));
                mouseRight1Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[18],deviceMode));
                mouseRight2Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[20],deviceMode));
                mouseRight3Image.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getBeta()[22],deviceMode));
                break;
            default:
                volumeAddImage.setVisibility(View.INVISIBLE);
                volumeMinusImage.setVisibility(View.INVISIBLE);
                mouseRight1Image.setVisibility(View.INVISIBLE);
                mouseRight2Image.setVisibility(View.INVISIBLE);
                mouseRight3Image.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void setToolbarConfig(int titleResId, boolean showBackBtn, boolean showSaveBtn) {
        // Ignores the caller's flags and always asks the base class for both the back and the save
        // button.
        super.setToolbarConfig(titleResId, true, true);
    }

    @Override
    public void onOpened(SwitchView view) {
        // The switch animates open before the check, so in the official case it is animated back
        // to closed.
        view.animateTo(true);
        if (officialType) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            view.animateTo(false);
        } else {
            // Each case sends the switch state along with the current values of its group and then
            // sets the field locally and in the shared copy. Meta fields go out with block 4 and
            // the vertical-look payload field with block 3.
            switch (view.getId()) {
                case R.id.backlight_hold:
                    sendIntsCommand(1, new int[]{1}, 4, 1, 0x90);
                    functionSetting.setStart(1);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setStart(1);
                    break;
                case R.id.walk_hold:
                    // Walk sends {walk progress, 1} as area 2, the same two-value layout the walk
                    // slider sends with the current switch state.
                    sendIntsCommand(1, new int[]{walkSeekBar.getProgress(), 1}, 4, 2, 0x90);
                    functionSetting.setEnd(1);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setEnd(1);
                    break;
                case R.id.snipe_hold:
                    // Snipe sends {X, Y, 1} as area 3, matching the snipe sliders, which append
                    // the current switch state.
                    sendIntsCommand(1, new int[]{snipeXSeekBar.getProgress(), snipeYSeekBar.getProgress(), 1}, 4, 3, 0x90);
                    functionSetting.setDepth(1);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setDepth(1);

                    break;
                case R.id.quick_hold:
                    // Quick sends {scale, 1} as area 4, the same layout the quick-output picker
                    // sends with the current switch state.
                    sendIntsCommand(1, new int[]{functionSetting.getScale(), 1}, 4, 4, 0x90);
                    functionSetting.setShift(1);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setShift(1);

                    break;
                case R.id.vertical_look_hold:
                    // Vertical look is the only switch in the mouse block; it sends a single value
                    // as block 3, area 5 and stores it in the payload's offset.
                    sendIntsCommand(1, new int[]{1}, 3, 5, 0x90);
                    mouseSetting.setOffset(1);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setOffset(1);
                    break;
            }
        }
    }

    @Override
    public void onClosed(SwitchView view) {
        // Mirror of onOpened: it animates closed first, animates back open in the official case
        // and otherwise sends the same payloads with 0 as the state.
        view.animateTo(false);
        if (officialType) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            view.animateTo(true);
        } else {
            // The cases match onOpened one for one, with 0 in place of 1 in both the command and
            // the model.
            switch (view.getId()) {
                case R.id.backlight_hold:
                    sendIntsCommand(1, new int[]{0}, 4, 1, 0x90);
                    functionSetting.setStart(0);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setStart(0);
                    break;
                case R.id.walk_hold:
                    sendIntsCommand(1, new int[]{walkSeekBar.getProgress(), 0}, 4, 2, 0x90);
                    functionSetting.setEnd(0);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setEnd(0);
                    break;
                case R.id.snipe_hold:
                    sendIntsCommand(1, new int[]{snipeXSeekBar.getProgress(), snipeYSeekBar.getProgress(), 0}, 4, 3, 0x90);
                    functionSetting.setDepth(0);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setDepth(0);
                    break;
                case R.id.quick_hold:
                    sendIntsCommand(1, new int[]{functionSetting.getScale(), 0}, 4, 4, 0x90);
                    functionSetting.setShift(0);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setShift(0);
                    break;
                case R.id.vertical_look_hold:
                    sendIntsCommand(1, new int[]{0}, 3, 5, 0x90);
                    mouseSetting.setOffset(0);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setOffset(0);
                    break;
            }
        }
    }

    @Override
    public void saveProfile() {
        // Re-attaches the current objects, which matters after a recovery or default button has
        // replaced mouseSetting or functionSetting with objects from another decode.
        profileItem.setPayload(mouseSetting);
        profileItem.setMeta(functionSetting);
        // Decodes the stored content again from the database instead of reusing profile, so every
        // part other than item 0 and the frame is written back as currently stored. The "type"
        // test is the same one loadProfiles uses.
        SerialRecord profile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts("device".equals(getActivity().getIntent().getStringExtra("type"))
                ? ActivityStackManager.getInstance().getDeviceManager().getProfileById(getActivity().getIntent().getIntExtra("id", -1)).getProfileContent()
                : ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getActivity().getIntent().getStringExtra("name"), deviceMode).getProfileContent()));
        // Only item 0 and the frame are replaced; the other items come from the fresh decode.
        profile.getItems().set(0, profileItem);
        profile.setFrame(padSetting);
        // The encoded ints are converted back to bytes and become the ProfileContent column for
        // either table.
        byte[] content = AppUiUtils.intsToBytes(SerialCodec.encode(profile));
        // A device profile updates tDeviceProfile by Id and device type; any other type updates
        // the local table for deviceMode by name and device type.
        if ("device".equals(getActivity().getIntent().getStringExtra("type"))) {
            ContentValues deviceValues = new ContentValues();
            deviceValues.put("Id", deviceProfile.getId());
            deviceValues.put("ProfileName", deviceProfile.getProfileName());
            deviceValues.put("ProfileContent", content);
            deviceValues.put("DeviceType", CodeMapper.selectedCode);
            deviceValues.put("ModeType", deviceProfile.getModeType());
            deviceValues.put("Flag", deviceProfile.getFlag());
            ActivityStackManager.getInstance().getDeviceManager().update("tDeviceProfile",deviceValues,"Id=? and deviceType=?",new String[]{String.valueOf(deviceProfile.getId()),String.valueOf(CodeMapper.selectedCode)});
        } else {
            ContentValues localValues = new ContentValues();
            localValues.put("Id", gameProfile.getId());
            localValues.put("ProfileName", gameProfile.getProfileName());
            localValues.put("ProfilePos", gameProfile.getProfilePos());
            localValues.put("Game", gameProfile.getGame());
            localValues.put("ProfileContent", content);
            // The local row is written with State 1 on each save, whatever state it had before.
            localValues.put("State", 1);
            localValues.put("DeviceType", CodeMapper.selectedCode);
            localValues.put("Type", gameProfile.getType());
            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(deviceMode),localValues,"ProfileName=? and deviceType=?",new String[]{gameProfile.getProfileName(),String.valueOf(CodeMapper.selectedCode)});
            // Called after the update with deviceMode and the profile's id.
            ProfileDao.removeLocalProfile(getContext(), deviceMode, gameProfile.getId());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        // Three kinds of click land here: section and row toggles, which change only visibility;
        // tip icons, which open a ConfirmAlert; and edit actions, which change the model and send.
        // Every edit action first checks officialType.
        switch (v.getId()) {
            // The three assignment toggles only show or hide their layouts; they touch neither the
            // profile nor the device.
            case R.id.fragment_normal_keyboard_onoff://92键开关
                if (keyboardSwitchOn) {
                    keyboardSwitchOn = false;
                    keyboardOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    assignKeyboardLayout.setVisibility(View.GONE);
                } else {
                    keyboardSwitchOn = true;
                    keyboardOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    assignKeyboardLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fragment_normal_assign_joystick_onoff://JoystickSetting开关
                if (joystickSwitchOn) {
                    joystickSwitchOn = false;
                    joystickOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    assignJoystickLayout.setVisibility(View.GONE);
                } else {
                    joystickSwitchOn = true;
                    joystickOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    assignJoystickLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Restores the button and touch-pad slots from the bundled default and sends the whole
            // alpha array. Odd alpha indices, index 0 and the slots between 40 and 46 keep their
            // current values.
            case R.id.pad_recovery://初始化keyboardSettings
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    byte[] defaultByte = readDefaultProfileBytes();
                    SerialRecord defaultProfile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultByte));
                    int[] recovery = defaultProfile.getFrame().getAlpha();
                    // The even indices 2..40 are the 20 button slots; together with 46..54 these
                    // are exactly the slots refreshPanels draws.
                    for (int i = 2; i < 42; i++) {
                        if (i % 2 == 0) {
                            padSetting.getAlpha()[i] = recovery[i];
                        }
                    }
                    padSetting.getAlpha()[46] = recovery[46];
                    padSetting.getAlpha()[48] = recovery[48];
                    padSetting.getAlpha()[50] = recovery[50];
                    padSetting.getAlpha()[52] = recovery[52];
                    padSetting.getAlpha()[54] = recovery[54];
                    refreshPanels();
                    // The device receives padSetting's alpha array, with only the slots copied
                    // above taken from the bundled file.
                    sendBytesCommand(4, AppUiUtils.intsToBytes(padSetting.getAlpha()), 2, 1, 0x90);
                    ToastUtil.show(getContext(), R.string.reset_success_new);
                }
                break;
            // Same slots as pad_recovery, but taken from profileBytes, so the keyboard mapping
            // returns to what was loaded rather than to the bundled file.
            case R.id.pad_default://初始化keyboardSettings
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    SerialRecord defaultProfile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes));
                    int[] recovery = defaultProfile.getFrame().getAlpha();
                    for (int i = 2; i < 42; i++) {
                        if (i % 2 == 0) {
                            padSetting.getAlpha()[i] = recovery[i];
                        }
                    }
                    padSetting.getAlpha()[46] = recovery[46];
                    padSetting.getAlpha()[48] = recovery[48];
                    padSetting.getAlpha()[50] = recovery[50];
                    padSetting.getAlpha()[52] = recovery[52];
                    padSetting.getAlpha()[54] = recovery[54];
                    refreshPanels();
                    sendBytesCommand(4, AppUiUtils.intsToBytes(padSetting.getAlpha()), 2, 1, 0x90);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // Writes 0x0E into the same 25 slots that recovery and default restore, then redraws
            // and sends the whole alpha array.
            case R.id.pad_delete://删除keyboardSettings
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    for (int i = 2; i < 42; i++) {
                        if (i % 2 == 0) {
                            padSetting.getAlpha()[i] = 0x0E;
                        }
                    }
                    padSetting.getAlpha()[46] = 0x0E;
                    padSetting.getAlpha()[48] = 0x0E;
                    padSetting.getAlpha()[50] = 0x0E;
                    padSetting.getAlpha()[52] = 0x0E;
                    padSetting.getAlpha()[54] = 0x0E;
                    refreshPanels();
                    sendBytesCommand(4, AppUiUtils.intsToBytes(padSetting.getAlpha()), 2, 1, 0x90);
                    ToastUtil.show(getContext(), R.string.empty_success_new);
                }
                break;
            // Replaces the whole epsilon array and the frame version with the bundled default's,
            // so refreshPanels also re-selects Dp, Ls or Rs from the restored version before the
            // payload is built.
            case R.id.pad_joystick_recovery:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    byte[] defaultByte = readDefaultProfileBytes();
                    SerialRecord defaultProfile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultByte));
                    padSetting.setEpsilon(defaultProfile.getFrame().getEpsilon());
                    padSetting.setVersion(defaultProfile.getFrame().getVersion());
                    refreshPanels();
                    // The payload is the epsilon array plus the version, in the same page 1, block
                    // 2, area 7 layout as editJoystickKey.
                    int[] joystickBytes = new int[padSetting.getEpsilon().length + 1];
                    for (int i = 0; i < padSetting.getEpsilon().length; i++) {
                        joystickBytes[i] = padSetting.getEpsilon()[i];
                    }
                    joystickBytes[padSetting.getEpsilon().length] = padSetting.getVersion();
                    sendIntsCommand(1, joystickBytes, 2, 7, 0x90);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // Same as joystick recovery, but from profileBytes, so both the mappings and the stick
            // selection return to the loaded values.
            case R.id.pad_joystick_default:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    SerialRecord defaultProfile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes));
                    padSetting.setEpsilon(defaultProfile.getFrame().getEpsilon());
                    padSetting.setVersion(defaultProfile.getFrame().getVersion());
                    refreshPanels();
                    int[] joystickBytes = new int[padSetting.getEpsilon().length + 1];
                    for (int i = 0; i < padSetting.getEpsilon().length; i++) {
                        joystickBytes[i] = padSetting.getEpsilon()[i];
                    }
                    joystickBytes[padSetting.getEpsilon().length] = padSetting.getVersion();
                    sendIntsCommand(1, joystickBytes, 2, 7, 0x90);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // Writes 0x0E into even epsilon slots and 0 into odd ones, while the frame version,
            // and so the stick selection, is kept.
            case R.id.pad_joystick_delete:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    for (int i = 0; i < padSetting.getEpsilon().length; i++) {
                        if (i % 2 == 0) {
                            padSetting.getEpsilon()[i] = 0x0E;
                        } else {
                            padSetting.getEpsilon()[i] = 0x00;
                        }
                    }
                    refreshPanels();
                    int[] joystickBytes = new int[padSetting.getEpsilon().length + 1];
                    for (int i = 0; i < padSetting.getEpsilon().length; i++) {
                        joystickBytes[i] = padSetting.getEpsilon()[i];
                    }
                    joystickBytes[padSetting.getEpsilon().length] = padSetting.getVersion();
                    sendIntsCommand(1, joystickBytes, 2, 7, 0x90);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // Replaces the whole beta array with the bundled default's and sends it as page 2,
            // block 2, area 2, like editMouseKey.
            case R.id.pad_mouse_recovery://初始化mouseSetting
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    byte[] defaultByte = readDefaultProfileBytes();
                    SerialRecord defaultProfile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultByte));
                    // The beta array of the default frame is assigned as a whole rather than
                    // copied slot by slot as the keyboard reset does.
                    padSetting.setBeta(defaultProfile.getFrame().getBeta());
                    refreshPanels();
                    sendBytesCommand(2, AppUiUtils.intsToBytes(padSetting.getBeta()), 2, 2, 0x90);
                    ToastUtil.show(getContext(), R.string.reset_success_new);
                }
                break;
            // Same as mouse-key recovery, but from profileBytes, restoring the mouse keys as
            // loaded.
            case R.id.pad_mouse_default://初始化mouseSetting
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    SerialRecord defaultProfile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes));
                    padSetting.setBeta(defaultProfile.getFrame().getBeta());
                    refreshPanels();
                    sendBytesCommand(2, AppUiUtils.intsToBytes(padSetting.getBeta()), 2, 2, 0x90);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // Writes 0x0E into even beta slots and 0 into odd ones, then sends the whole array.
            case R.id.pad_mouse_delete://删除mouseSetting
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    for (int i = 0; i < padSetting.getBeta().length; i++) {
                        if (i % 2 == 0) {
                            padSetting.getBeta()[i] = 0x0E;
                        } else {
                            padSetting.getBeta()[i] = 0;
                        }
                    }
                    refreshPanels();
                    sendBytesCommand(2, AppUiUtils.intsToBytes(padSetting.getBeta()), 2, 2, 0x90);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // Acts only when Dp is not already selected, so a repeated press sends nothing. It
            // stores version 1, updates padType and the press image to epsilon index 2 and sends
            // the 11-int joystick payload.
            case R.id.fragment_normal_assign_pad_dp://切换到Dpad模式
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    if (!padDpSelected) {
                        padDpSelected = true;
                        padLsSelected = false;
                        padRsSelected = false;
                        padDpButton.setImageResource(R.mipmap.hori_dp_click);
                        padLsButton.setImageResource(R.mipmap.hori_ls_unclick);
                        padRsButton.setImageResource(R.mipmap.hori_rs_unclick);
                        padPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getEpsilon()[2],deviceMode));
                        padType = 1;
                        padSetting.setVersion(1);
                        // Ten epsilon values plus the version in the last slot, the same layout
                        // editJoystickKey builds from the array length.
                        int[] joystickBytes = new int[11];
                        for (int i = 0; i < 11 - 1; i++) {
                            joystickBytes[i] = padSetting.getEpsilon()[i];
                        }
                        joystickBytes[11 - 1] = padSetting.getVersion();
                        sendIntsCommand(1, joystickBytes, 2, 7, 0x90);
                    }
                }
                break;
            // Ls selection: version 0, padType 2, press image from epsilon index 4, sent only when
            // Ls was not already selected.
            case R.id.fragment_normal_assign_pad_ls://切换到LS模式
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    if (!padLsSelected) {
                        padLsSelected = true;
                        padDpSelected = false;
                        padRsSelected = false;
                        padLsButton.setImageResource(R.mipmap.hori_ls_click);
                        padDpButton.setImageResource(R.mipmap.hori_dp_unclick);
                        padRsButton.setImageResource(R.mipmap.hori_rs_unclick);
                        padPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getEpsilon()[4],deviceMode));
                        padType = 2;
                        padSetting.setVersion(0);
                        int[] joystickBytes = new int[11];
                        for (int i = 0; i < 11 - 1; i++) {
                            joystickBytes[i] = padSetting.getEpsilon()[i];
                        }
                        joystickBytes[11 - 1] = padSetting.getVersion();
                        sendIntsCommand(1, joystickBytes, 2, 7, 0x90);
                    }
                }
                break;
            // Rs selection: version 2, padType 3, press image from epsilon index 6, sent only when
            // Rs was not already selected.
            case R.id.fragment_normal_assign_pad_rs://切换到RS模式
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    if (!padRsSelected) {
                        padRsSelected = true;
                        padDpSelected = false;
                        padLsSelected = false;
                        padRsButton.setImageResource(R.mipmap.hori_rs_click);
                        padDpButton.setImageResource(R.mipmap.hori_dp_unclick);
                        padLsButton.setImageResource(R.mipmap.hori_ls_unclick);
                        padPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(padSetting.getEpsilon()[6],deviceMode));
                        padType = 3;
                        padSetting.setVersion(2);
                        int[] joystickBytes = new int[11];
                        for (int i = 0; i < 11 - 1; i++) {
                            joystickBytes[i] = padSetting.getEpsilon()[i];
                        }
                        joystickBytes[11 - 1] = padSetting.getVersion();
                        sendIntsCommand(1, joystickBytes, 2, 7, 0x90);
                    }
                }
                break;
            // Visibility only, like the keyboard and joystick toggles above.
            case R.id.fragment_normal_assign_mouse_onoff://mouseSetting开关
                if (mouseAssignSwitchOn) {
                    mouseAssignSwitchOn = false;
                    mouseAssignOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    assignMouseLayout.setVisibility(View.GONE);
                } else {
                    mouseAssignSwitchOn = true;
                    mouseAssignOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    assignMouseLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Each key image maps to a fixed alpha index through editButtonKey: the small circle
            // to 0, the touch pads to 46..54 and button n to 2n.
            case R.id.button_small_circle:{
                editButtonKey(0);
                break;
            }case R.id.button_touch_pad:{
                editButtonKey(46);
                break;
            }case R.id.button_touchpad_2:{
                editButtonKey(50);
                break;
            }case R.id.button_touchpad_1:{
                editButtonKey(48);
                break;
            }case R.id.button_touchpad_4:{
                editButtonKey(54);
                break;
            }case R.id.button_touchpad_3:{
                editButtonKey(52);
                break;
            }case R.id.button_1:{
                editButtonKey(2);
                break;
            }case R.id.button_2:{
                editButtonKey(4);
                break;
            }case R.id.button_3:{
                editButtonKey(6);
                break;
            }case R.id.button_4:{
                editButtonKey(8);
                break;
            }case R.id.button_5:{
                editButtonKey(10);
                break;
            }case R.id.button_6:{
                editButtonKey(12);
                break;
            }case R.id.button_7:{
                editButtonKey(14);
                break;
            }case R.id.button_8:{
                editButtonKey(16);
                break;
            }case R.id.button_9:{
                editButtonKey(18);
                break;
            }case R.id.button_10:{
                editButtonKey(20);
                break;
            }case R.id.button_11:{
                editButtonKey(22);
                break;
            }case R.id.button_12:{
                editButtonKey(24);
                break;
            }case R.id.button_13:{
                editButtonKey(26);
                break;
            }case R.id.button_14:{
                editButtonKey(28);
                break;
            }case R.id.button_15:{
                editButtonKey(30);
                break;
            }case R.id.button_16:{
                editButtonKey(32);
                break;
            }case R.id.button_17:{
                editButtonKey(34);
                break;
            }case R.id.button_18:{
                editButtonKey(36);
                break;
            }case R.id.button_19:{
                editButtonKey(38);
                break;
            }case R.id.button_20:{
                editButtonKey(40);
                break;
            }
            // Mouse-key images map to beta indices through editMouseKey, the same indices
            // refreshPanels and refreshMouseVisibility draw them from.
            case R.id.mouse_left:{
                editMouseKey(0);
                break;
            }case R.id.mouse_right:{
                editMouseKey(2);
                break;
            }case R.id.scroll_up:{
                editMouseKey(14);
                break;
            }case R.id.scroll_press:{
                editMouseKey(4);
                break;
            }case R.id.scroll_down:{
                editMouseKey(16);
                break;
            }case R.id.mouse_forward:{
                editMouseKey(6);
                break;
            }case R.id.mouse_after:{
                editMouseKey(8);
                break;
            }case R.id.volume_add:{
                editMouseKey(10);
                break;
            }case R.id.volume_minus:{
                editMouseKey(12);
                break;
            }case R.id.mouse_right_1:{
                editMouseKey(18);
                break;
            }case R.id.mouse_right_2:{
                editMouseKey(20);
                break;
            }case R.id.mouse_right_3:{
                editMouseKey(22);
                break;
            }case R.id.fragment_normal_mouse_onoff://鼠标开关
                if (mouseSwitchOn) {
                    // Only shows or hides the mouse detail layout; the mouse settings themselves
                    // are unchanged.
                    mouseSwitchOn = false;
                    mouseOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
                    mouseLayout.setVisibility(View.GONE);
                } else {
                    mouseSwitchOn = true;
                    mouseOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
                    mouseLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Closing the assignment section also closes the keyboard, joystick and mouse
            // sub-sections and clears their flags, so they reopen collapsed the next time the
            // section is shown.
            case R.id.fragment_normal_assign_onoff://MoveKeySettings开关
                if (assignSwitchOn) {
                    assignSwitchOn = false;
                    assignOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
                    padLayout.setVisibility(View.GONE);
                    assignKeyboardRow.setVisibility(View.GONE);
                    assignJoystickRow.setVisibility(View.GONE);
                    assignMouseRow.setVisibility(View.GONE);
                    //隐藏
                    keyboardSwitchOn = false;
                    keyboardOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    assignKeyboardLayout.setVisibility(View.GONE);

                    joystickSwitchOn = false;
                    joystickOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    assignJoystickLayout.setVisibility(View.GONE);

                    mouseAssignSwitchOn = false;
                    mouseAssignOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    assignMouseLayout.setVisibility(View.GONE);
                } else {
                    assignSwitchOn = true;
                    assignOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
                    padLayout.setVisibility(View.VISIBLE);
                    assignKeyboardRow.setVisibility(View.VISIBLE);
                    assignJoystickRow.setVisibility(View.VISIBLE);
                    assignMouseRow.setVisibility(View.VISIBLE);
                }
                break;
            // Visibility only, for the function detail view.
            case R.id.fragment_normal_function_onoff://function开关
                if (functionSwitchOn) {
                    functionSwitchOn = false;
                    functionOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
                    functionSettingView.setVisibility(View.GONE);
                } else {
                    functionSwitchOn = true;
                    functionOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
                    functionSettingView.setVisibility(View.VISIBLE);
                }
                break;
            // Replaces functionSetting with item 0's meta from the bundled default, redraws and
            // sends 12 raw values from the same file.
            case R.id.funciton_recovery://初始化functionSettings
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    // The file is read twice, once here for the decode and once below for the raw
                    // slice sent to the device.
                    byte[] defaultByte = readDefaultProfileBytes();
                    SerialRecord defaultProfileItems = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultByte));
                    // Replaces functionSetting with the file's object; saveProfile() re-attaches it to
                    // profileItem.
                    functionSetting = defaultProfileItems.getItems().get(0).getMeta();
                    refreshPanels();
                    int[] recovery = new int[12];
                    // Sends the 12 values starting at index 196 of the bundled file as one write
                    // with block 4, area 0; the model is changed through the decoded meta, not
                    // through this slice.
                    System.arraycopy(AppUiUtils.bytesToUnsignedInts(readDefaultProfileBytes()), 196, recovery, 0, 12);
                    sendIntsCommand(1, recovery, 4, 0, 0x90);
                    // The shared copy gets the same meta object that functionSetting now refers
                    // to.
                    ActivityStackManager.getInstance().getProfileData().setMeta(functionSetting);
                    ToastUtil.show(getContext(), R.string.reset_success_new);
                }
                break;
            // Same as function recovery, but both the decoded meta and the 12-value slice come
            // from profileBytes, so the function settings return to their loaded state.
            case R.id.funciton_default://恢复functionSettings
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    SerialRecord defaultProfileItems = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes));
                    functionSetting = defaultProfileItems.getItems().get(0).getMeta();
                    refreshPanels();
                    int[] defaultInt = new int[12];
                    System.arraycopy(AppUiUtils.bytesToUnsignedInts(profileBytes), 196, defaultInt, 0, 12);
                    sendIntsCommand(1, defaultInt, 4, 0, 0x90);
                    ActivityStackManager.getInstance().getProfileData().setMeta(functionSetting);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            case R.id.funciton_walkBtn_tip://漫步按键tip
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_walkbtn));
                tipDialog.showMessage();
                break;
            // Toggles the walk slider and hold rows; the walk values are edited by walk_minus,
            // walk_add, the slider and the walk switch.
            case R.id.walkBtn:
                if (walkSwitchOn) {
                    walkSwitchOn = false;
                    walkSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    walkBtnScaleRow.setVisibility(View.GONE);
                    walkHoldRow.setVisibility(View.GONE);
                } else {
                    walkSwitchOn = true;
                    walkSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    walkBtnScaleRow.setVisibility(View.VISIBLE);
                    walkHoldRow.setVisibility(View.VISIBLE);
                }
                break;
            // Sets userAdjusting before moving the slider so onProgressChanged sends the new
            // value. SeekBar clamps progress, so at 0 or the maximum no callback fires and the
            // flag reset after the switch clears it.
            case R.id.walk_minus:
                userAdjusting = true;
                walkSeekBar.setProgress(walkSeekBar.getProgress() - 1);
                break;
            case R.id.walk_add:
                userAdjusting = true;
                walkSeekBar.setProgress(walkSeekBar.getProgress() + 1);
                break;
            case R.id.funciton_snipeBtn_tip://狙击按键tip
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_snipebtn));
                tipDialog.showMessage();
                break;
            // Toggles the two snipe sliders and the snipe hold row; visibility only.
            case R.id.snipeBtn:
                if (snipeSwitchOn) {
                    snipeSwitchOn = false;
                    snipeSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    snipeYScaleRow.setVisibility(View.GONE);
                    snipeXScaleRow.setVisibility(View.GONE);
                    snipeHoldRow.setVisibility(View.GONE);
                } else {
                    snipeSwitchOn = true;
                    snipeSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    snipeYScaleRow.setVisibility(View.VISIBLE);
                    snipeXScaleRow.setVisibility(View.VISIBLE);
                    snipeHoldRow.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.snipeX_minus:
                userAdjusting = true;
                snipeXSeekBar.setProgress(snipeXSeekBar.getProgress() - 1);
                break;
            case R.id.snipeX_add:
                userAdjusting = true;
                snipeXSeekBar.setProgress(snipeXSeekBar.getProgress() + 1);
                break;
            case R.id.snipeY_minus:
                userAdjusting = true;
                snipeYSeekBar.setProgress(snipeYSeekBar.getProgress() - 1);
                break;
            case R.id.snipeY_add:
                userAdjusting = true;
                snipeYSeekBar.setProgress(snipeYSeekBar.getProgress() + 1);
                break;
            case R.id.funciton_quickBtn_tip://快捷按键tip
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_quickbtn));
                tipDialog.showMessage();
                break;
            // Toggles the quick-output picker row and the quick hold row; visibility only.
            case R.id.quickBtn:
                if (quickSwitchOn) {
                    quickSwitchOn = false;
                    quickSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    quickOutputRow.setVisibility(View.GONE);
                    quickHoldRow.setVisibility(View.GONE);
                } else {
                    quickSwitchOn = true;
                    quickSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    quickOutputRow.setVisibility(View.VISIBLE);
                    quickHoldRow.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the output picker; its callback sets the image, sends {id, switch state} as
            // block 4, area 4 and stores id as the meta scale.
            case R.id.quick_output:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    new OutputSelectDialog(getContext(), new OutputSelectListener() {
                        @Override
                        public void onOutputSelected(int id) {
                            switch (id) {
                                case 0x00:
                                    quickOutputImage.setImageResource(R.mipmap.hori_output_1);
                                    break;
                                case 0x01:
                                    quickOutputImage.setImageResource(R.mipmap.hori_output_3);
                                    break;
                                case 0x02:
                                    quickOutputImage.setImageResource(R.mipmap.hori_output_2);
                                    break;
                                case 0x03:
                                    quickOutputImage.setImageResource(R.mipmap.hori_output_4);
                                    break;
                            }
                            // The current quick switch state goes with the id so the device gets
                            // the whole quick group, the same layout onOpened and onClosed send.
                            sendIntsCommand(1, new int[]{id, quickSwitch.isOpened() ? 1 : 0}, 4, 4, 0x90);
                            functionSetting.setScale(id);
                            ActivityStackManager.getInstance().getProfileData().getMeta().setScale(id);
                        }
                    }).show();
                }
                break;

            // The A image always edits epsilon index 0.
            case R.id.imageView_pad_a://修改摇杆A输出
                editJoystickKey(0);
                break;
            case R.id.imageView_pad_press://修改摇杆Press输出
                // The press image edits the slot of the current selection: padType 1, 2 or 3 gives
                // index 2, 4 or 6, so with Ls selected it edits index 4.
                editJoystickKey(padType*2);
                break;
            // Replaces mouseSetting with item 0's payload from the bundled default, redraws and
            // sends 36 raw bytes from the same file.
            case R.id.mouse_recovery:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    byte[] defaultByte = readDefaultProfileBytes();
                    SerialRecord defaultProfileItems = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultByte));
                    mouseSetting = defaultProfileItems.getItems().get(0).getPayload();
                    refreshPanels();
                    byte[] recovery = new byte[36];
                    // The 36 bytes starting at index 160 of the bundled file go out unconverted as
                    // page 3, block 3, area 0.
                    System.arraycopy(readDefaultProfileBytes(), 160, recovery, 0, 36);
                    sendBytesCommand(3, recovery, 3, 0, 0x90);
                    ActivityStackManager.getInstance().getProfileData().setPayload(mouseSetting);
                    ToastUtil.show(getContext(), R.string.reset_success_new);
                }
                break;
            // Same as mouse recovery, but both the decoded payload and the 36-byte slice come from
            // profileBytes, so the mouse parameters return to their loaded state.
            case R.id.mouse_default:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    SerialRecord defaultProfileItems = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profileBytes));
                    mouseSetting = defaultProfileItems.getItems().get(0).getPayload();
                    refreshPanels();
                    byte[] defaultByte = new byte[36];
                    System.arraycopy(profileBytes, 160, defaultByte, 0, 36);
                    sendBytesCommand(3, defaultByte, 3, 0, 0x90);
                    ActivityStackManager.getInstance().getProfileData().setPayload(mouseSetting);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // The dpi row can be toggled only when the dpi_type preference is 400. Values 100, 200
            // and 300 show their toasts, and any other value returns silently.
            case R.id.dpi://dpi开关
                int dpi_type = PreferenceUtils.getInt(getContext(), "dpi_type");
                if (dpi_type != 400) {
                    switch (dpi_type) {
                        case 100:
                            com.ralmenix.device_manager.androidapp.util.ToastUtil.show(getContext(), R.string.dpi_tip_no_mouse);
                            break;
                        case 200:
                            com.ralmenix.device_manager.androidapp.util.ToastUtil.show(getContext(), R.string.dpi_tip_not_hori_mouse);
                            break;
                        case 300:
                            com.ralmenix.device_manager.androidapp.util.ToastUtil.show(getContext(), R.string.dpi_tip_hori_mouse_error_ver);
                            break;
                    }
                    // The early return skips the flag reset at the end of onClick; this case sets
                    // neither flag, so they keep whatever values they had.
                    return;
                }else {
                    if (dpiSwitchOn){
                        dpiSwitchOn=false;
                        dpiSwitchImage.setImageDrawable(getResources().getDrawable(R.mipmap.hori_off_small));
                        dpiScaleRow.setVisibility(View.GONE);
                    }else {
                        dpiSwitchOn = true;
                        dpiSwitchImage.setImageDrawable(getResources().getDrawable(R.mipmap.hori_on_small));
                        dpiScaleRow.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.mouse_dpi_tip://dpi图标
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_dpi));
                tipDialog.showMessage();
                break;
            // The dpi +/- buttons move the zero-based slider, and the dpi handler sends progress +
            // 1.
            case R.id.dpi_minus://dpi减
                userAdjusting = true;
                dpiSeekBar.setProgress(dpiSeekBar.getProgress()-1);
                break;
            case R.id.dpi_add://dpi加
                userAdjusting = true;
                dpiSeekBar.setProgress(dpiSeekBar.getProgress()+1);
                break;
            case R.id.mouse_dead_zone_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_zone));
                tipDialog.showMessage();
                break;
            // Toggles the mouse dead-zone slider row; visibility only.
            case R.id.dead_zone:
                if (deadZoneSwitchOn){
                    deadZoneSwitchOn=false;
                    deadZoneSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    deadZoneScaleRow.setVisibility(View.GONE);
                }else {
                    deadZoneSwitchOn = true;
                    deadZoneSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    deadZoneScaleRow.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mousedeadzone_minus:
                userAdjusting = true;
                deadZoneSeekBar.setProgress(deadZoneSeekBar.getProgress()-1);
                break;
            case R.id.mousedeadzone_add:
                userAdjusting = true;
                deadZoneSeekBar.setProgress(deadZoneSeekBar.getProgress()+1);
                break;
            case R.id.mouse_speed_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_speed));
                tipDialog.showMessage();
                break;
            case R.id.speed:
                if (speedSwitchOn){
                    speedSwitchOn=false;
                    speedSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    speedXScaleRow.setVisibility(View.GONE);
                    speedYScaleRow.setVisibility(View.GONE);
                }else {
                    speedSwitchOn = true;
                    speedSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    speedXScaleRow.setVisibility(View.VISIBLE);
                    speedYScaleRow.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.speedx_minus://x轴灵敏度减
                userAdjusting = true;
                speedXSeekBar.setProgress(speedXSeekBar.getProgress()-1);
                break;
            case R.id.speedx_add://x轴灵敏度加
                userAdjusting = true;
                speedXSeekBar.setProgress(speedXSeekBar.getProgress()+1);
                break;
            case R.id.speedy_minus://y轴灵敏度减
                userAdjusting = true;
                speedYSeekBar.setProgress(speedYSeekBar.getProgress()-1);
                break;
            case R.id.speedy_add://y轴灵敏度加
                userAdjusting = true;
                speedYSeekBar.setProgress(speedYSeekBar.getProgress()+1);
                break;
            case R.id.mouse_yx_tip://YX摇杆
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_yx));
                tipDialog.showMessage();
                break;
            // Toggles the yx slider row; visibility only.
            case R.id.yx://YX摇杆
                if (yxSwitchOn){
                    yxSwitchOn=false;
                    yxSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    yxScaleRow.setVisibility(View.GONE);
                }else {
                    yxSwitchOn = true;
                    yxSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    yxScaleRow.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.yx_minus://YX灵敏度减
                userAdjusting = true;
                yxSeekBar.setProgress(yxSeekBar.getProgress()-1);
                break;
            case R.id.yx_add://YX灵敏度加
                userAdjusting = true;
                yxSeekBar.setProgress(yxSeekBar.getProgress()+1);
                break;
            case R.id.vertical_look_tip://反转垂直轴
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.invert_vertical_lock));
                tipDialog.showMessage();
                break;
            case R.id.mouse_ballistic_tip://弹道曲线
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_ballistic));
                tipDialog.showMessage();
                break;
            case R.id.ballistic://弹道曲线
                if (ballisticSwitchOn){
                    ballisticSwitchOn=false;
                    ballisticSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    ballisticDetailLayout.setVisibility(View.GONE);
                }else {
                    ballisticSwitchOn = true;
                    ballisticSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    ballisticDetailLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Resets the ballistic curve to a straight line from (0,0) to (20,100), with every
            // point between the ends marked as interpolated, then sends it and stores it as the
            // tags.
            case R.id.button_line:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    // Only the two endpoints remain as key points, so later Y edits add points to
                    // this straight line.
                    curveMap.clear();
                    curveXList.clear();
                    curveMap.put(0, 0);
                    curveMap.put(20, 100);
                    curveXList.add(0);
                    curveXList.add(20);
                    // 24 values go out, as in the BallisticY send; indices 21 to 23 stay 0.
                    int[] recovery = new int[24];
                    recovery[0] = 0;
                    recovery[20] = 100;
                    // Points 1..19 are i × 5 with bit 7 set through + 128; for example i = 7 gives
                    // 35 + 128 = 163, which refreshPanels reads back as an interpolated point.
                    for (int i = 1; i < 20; i++) {
                        recovery[i] = i * 5 + 128;
                    }
                    Collections.sort(curveXList, new Comparator<Integer>() {
                        @Override
                        public int compare(Integer lhs, Integer rhs) {
                            if (lhs < rhs) {
                                return -1;
                            } else if (lhs == rhs) {
                                return 0;
                            } else if (lhs > rhs) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    // Both sliders and the marker go back to the origin before the view gets the
                    // new two-point curve.
                    ballisticXSeekBar.setProgress(0);
                    ballisticYSeekBar.setProgress(0);
                    ballisticCurveView.setNowX(0);
                    ballisticCurveView.setNowY(0);
                    ballisticCurveView.setListX(curveXList);
                    ballisticCurveView.setmHashMap(curveMap);
                    ballisticCurveView.postInvalidate();
                    // Uses the same page 2, block 3, area 6 command as the BallisticY handlers.
                    sendBytesCommand(2, AppUiUtils.intsToBytes(recovery), 3, 6, 0x90);
                    mouseSetting.setTags(recovery);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setTags(recovery);
                }
                break;
            // The X buttons do not set userAdjusting. The BallisticX case in onProgressChanged
            // runs on any change and only moves the marker and the Y slider to the curve value at
            // the new x.
            case R.id.ballisticX_minus://曲线X轴减
                ballisticXSeekBar.setProgress(ballisticXSeekBar.getProgress()-1);
                break;
            case R.id.ballisticX_add://曲线X轴加
                ballisticXSeekBar.setProgress(ballisticXSeekBar.getProgress()+1);
                break;
            // The Y buttons set userAdjusting, so the BallisticY handler records a key point at
            // curveProgress, rebuilds the curve and sends it.
            case R.id.ballisticY_minus://曲线Y轴减
                userAdjusting = true;
                ballisticYSeekBar.setProgress(ballisticYSeekBar.getProgress()-1);
                break;
            case R.id.ballisticY_add://曲线Y轴加
                userAdjusting = true;
                ballisticYSeekBar.setProgress(ballisticYSeekBar.getProgress()+1);
                break;
            case R.id.game_dead_zone_tip://游戏死区
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_dead_zone));
                tipDialog.showMessage();
                break;
            // Toggles the game dead-zone detail layout; visibility only.
            case R.id.game_dead_zone://游戏死区
                if (gameDeadZoneSwitchOn){
                    gameDeadZoneSwitchOn=false;
                    gameDeadZoneSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    gameDeadZoneDetailLayout.setVisibility(View.GONE);
                }else {
                    gameDeadZoneSwitchOn = true;
                    gameDeadZoneSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    gameDeadZoneDetailLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.deadzoneX_minus:
                userAdjusting = true;
                deadZoneXSeekBar.setProgress(deadZoneXSeekBar.getProgress()-1);
                break;
            case R.id.deadzoneX_add:
                userAdjusting = true;
                deadZoneXSeekBar.setProgress(deadZoneXSeekBar.getProgress()+1);
                break;
            case R.id.deadzoneY_minus:
                userAdjusting = true;
                deadZoneYSeekBar.setProgress(deadZoneYSeekBar.getProgress()-1);
                break;
            case R.id.deadzoneY_add:
                userAdjusting = true;
                deadZoneYSeekBar.setProgress(deadZoneYSeekBar.getProgress()+1);
                break;
            case R.id.mouse_trajectory_tip://弹道轨迹
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_trajectory));
                tipDialog.showMessage();
                break;
            // Toggles the trajectory detail layout; visibility only.
            case R.id.trajectory://弹道轨迹
                if (trajectorySwitchOn){
                    trajectorySwitchOn=false;
                    trajectorySwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    trajectoryDetailLayout.setVisibility(View.GONE);
                }else {
                    trajectorySwitchOn = true;
                    trajectorySwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    trajectoryDetailLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.trajetoryK_minus:
                userAdjusting = true;
                trajectoryKSeekBar.setProgress(trajectoryKSeekBar.getProgress()-1);
                break;
            case R.id.trajetoryK_add:
                userAdjusting = true;
                trajectoryKSeekBar.setProgress(trajectoryKSeekBar.getProgress()+1);
                break;
            // The B buttons set both flags, and the B handler sends only when both are set. A
            // setProgress(0) on B made by the dead-zone or K handlers therefore redraws without
            // sending a B command.
            case R.id.trajetoryB_minus:
                userAdjusting = true;
                trajectoryBChanged = true;
                trajectoryBSeekBar.setProgress(trajectoryBSeekBar.getProgress()-1);
                break;
            case R.id.trajetoryB_add:
                userAdjusting = true;
                trajectoryBChanged = true;
                trajectoryBSeekBar.setProgress(trajectoryBSeekBar.getProgress()+1);
                break;
        }
        // A +/- press at a slider limit fires no progress callback, so the flags are cleared here.
        userAdjusting = false;
        // Cleared together with userAdjusting, so a B press at a slider limit leaves no pending B
        // send behind.
        trajectoryBChanged = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // In the official case a +/- press is undone by redrawing the model; drags in that case
        // are handled in onStopTrackingTouch.
        if (officialType && userAdjusting) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            refreshPanels();
        } else {
            // Most cases send only when userAdjusting is set, which means a +/- press; drags are
            // sent from onStopTrackingTouch. Each sending case clears the flag before it does
            // anything else, so nested setProgress calls in the same handler cannot send again.
            switch (seekBar.getId()) {
                case R.id.scaleseekbar_dpi: {
                    if (userAdjusting) {
                        userAdjusting = false;
                        // Progress 0..7 is stored and sent as 1..8, matching the minus one applied
                        // in refreshPanels.
                        sendIntsCommand(1, new int[]{progress+1}, 3, 1, 0x90);
                        mouseSetting.setFirst(progress+1);
                        ActivityStackManager.getInstance().getProfileData().getPayload().setFirst(progress+1);
                    }
                    break;
                }
                // The mouse dead zone is sent alone as block 3, area 2 and stored in the payload's
                // second field.
                case R.id.scaleseekbar_deadzone: {
                    if (userAdjusting) {
                        userAdjusting = false;
                        sendIntsCommand(1, new int[]{progress}, 3, 2, 0x90);
                        mouseSetting.setSecond(progress);
                        ActivityStackManager.getInstance().getProfileData().getPayload().setSecond(progress);
                    }
                }
                // Both speed sliders send the pair {X, Y} as area 3, so one change carries the
                // other axis's current value.
                case R.id.scaleseekbar_speedx: {
                    if (userAdjusting) {
                        userAdjusting = false;
                        sendIntsCommand(1, new int[]{progress, speedYSeekBar.getProgress()}, 3, 3, 0x90);
                        mouseSetting.setThird(progress);
                        ActivityStackManager.getInstance().getProfileData().getPayload().setThird(progress);
                    }
                    break;
                }
                case R.id.scaleseekbar_speedy: {
                    if (userAdjusting) {
                        userAdjusting = false;
                        sendIntsCommand(1, new int[]{speedXSeekBar.getProgress(),progress}, 3, 3, 0x90);
                        mouseSetting.setFourth(progress);
                        ActivityStackManager.getInstance().getProfileData().getPayload().setFourth(progress);
                    }
                    break;
                }
                case R.id.scaleseekbar_yx: {
                    if (userAdjusting) {
                        userAdjusting = false;
                        // Splits the 0..300 value into low and high bytes; for example 300 gives
                        // {300 & 0xFF, 300 >> 8} = {44, 1}.
                        sendIntsCommand(1, new int[]{progress & 0xFF, progress >> 8}, 3, 4, 0x90);
                        mouseSetting.setKeys(new int[]{progress & 0xFF, progress >> 8});
                        ActivityStackManager.getInstance().getProfileData().getPayload().setKeys(new int[]{progress & 0xFF, progress >> 8});
                    }
                    break;
                }
                // Runs on every X change, from a drag, a button or refreshPanels, and sends
                // nothing itself.
                case R.id.scaleseekbar_BallisticX: {
                    updateBallisticCurve(seekBar);
                    break;
                }
                case R.id.scaleseekbar_BallisticY: {
                    // A drag or a Y button press adds or updates the key point at curveProgress.
                    // The Y set made by updateBallisticCurve has fromUser false and the flag
                    // clear, so it only moves the marker.
                    if (fromUser || userAdjusting) {
                        if (!curveXList.contains(curveProgress)) {
                            curveXList.add(curveProgress);
                        }
                        curveMap.put(curveProgress, progress);
                        ballisticCurveView.setListX(curveXList);
                        ballisticCurveView.setmHashMap(curveMap);
                    }
                    // The marker's y always follows the slider, even when the curve itself is not
                    // edited.
                    ballisticCurveView.setNowY(progress);
                    ballisticCurveView.postInvalidate();
                    if (userAdjusting) {
                        userAdjusting = false;
                        // Builds the full curve from the key points, including the point just
                        // added above.
                        syncCurveFromBallistic(seekBar);
                        // 21 curve values in a 24-byte buffer whose last three bytes are 0.
                        // byteValue keeps the low 8 bits, so an interpolated 168 is stored as the
                        // signed byte -88.
                        byte[] joystickBytes = new byte[24];
                        for (int i = 0; i < 21; i++) {
                            joystickBytes[i] = curveYMap.get(i).byteValue();
                        }
                        sendBytesCommand(2, joystickBytes, 3, 6, 0x90);
                        // The tags are replaced with the sent bytes converted back to ints, so the
                        // model holds exactly what was sent.
                        mouseSetting.setTags(AppUiUtils.bytesToUnsignedInts(joystickBytes));
                        ActivityStackManager.getInstance().getProfileData().getPayload().setTags(AppUiUtils.bytesToUnsignedInts(joystickBytes));
                    }
                    break;
                }
                case R.id.scaleseekbar_deadzoneX:{
                    // Preview first: the X progress scaled to 0..64 sizes both ovals equally.
                    // Example: 50 gives 32.0 for both the X and Y radius.
                    deadZoneScale = progress*(float)64/100;
                    deadZoneView.setOvalX(deadZoneScale);
                    deadZoneView.setOvalY(deadZoneScale);
                    deadZoneView.postInvalidate();
                    trajectoryView.setOvalX(deadZoneScale);
                    trajectoryView.setOvalY(deadZoneScale);
                    trajectoryView.postInvalidate();
                    if (userAdjusting){
                        userAdjusting = false;
                        // After the flag is cleared, B is set to 0, so the B handler only redraws.
                        // The send below carries {X, X, K, 0}, which resets weight on the device
                        // together with the new dead zone.
                        trajectoryBSeekBar.setProgress(0);
                        mouseSetting.setWeight(0);
                        sendIntsCommand(1, new int[]{progress, progress, trajectoryKSeekBar.getProgress(),0}, 3, 7, 0x90);
                        mouseSetting.setMode(progress);
                        mouseSetting.setLevel(progress);
                        ActivityStackManager.getInstance().getProfileData().getPayload().setMode(progress);
                        ActivityStackManager.getInstance().getProfileData().getPayload().setLevel(progress);
                    }
                    break;
                }
                case R.id.scaleseekbar_trajetoryK:{
                    // The K preview feeds both views; example progress 40 gives A = 0.4.
                    trajectoryScale = (float)progress/100;
                    // A stored non-zero weight moves B to 0. With a +/- press the B handler sees
                    // trajectoryBChanged clear and does not send, so the send below carries {K, 0}
                    // and stores weight 0.
                    if (mouseSetting.getWeight() != 0){
                        trajectoryBSeekBar.setProgress(0);
                    }
                    trajectoryView.setA(trajectoryScale);
                    trajectoryView.postInvalidate();
                    deadZoneView.setA(trajectoryScale);
                    deadZoneView.postInvalidate();
                    if (userAdjusting){
                        userAdjusting = false;
                        sendIntsCommand(1, new int[]{progress,trajectoryBSeekBar.getProgress()}, 3, 8, 0x90);
                        mouseSetting.setRank(progress);
                        mouseSetting.setWeight(trajectoryBSeekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getPayload().setRank(progress);
                        ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(trajectoryBSeekBar.getProgress());
                    }
                    break;
                }
                case R.id.scaleseekbar_trajetoryB:{
                    // B is scaled by the current dead-zone size; example B 50 with deadZoneScale
                    // 32.0 gives 0.5 × 32 = 16.0.
                    float progressB = ((float)progress / 100) * deadZoneScale;
                    trajectoryView.setB(progressB);
                    trajectoryView.postInvalidate();
                    deadZoneView.setB(progressB);
                    deadZoneView.postInvalidate();
                    // Both flags must be set, which only the B buttons do, so B changes made by
                    // other handlers stay preview-only here.
                    if (userAdjusting && trajectoryBChanged){
                        userAdjusting = false;
                        trajectoryBChanged = false;
                        sendIntsCommand(1, new int[]{trajectoryKSeekBar.getProgress(),progress}, 3, 8, 0x90);
                        mouseSetting.setWeight(progress);
                        ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(progress);
                    }
                    break;
                }
                // Walk sends {value, switch state} as block 4, area 2, the same layout onOpened
                // and onClosed use.
                case R.id.scaleseekbar_walkBtn: {
                    if (userAdjusting) {
                        userAdjusting = false;
                        sendIntsCommand(1, new int[]{progress,walkSwitch.isOpened()?1:0}, 4, 2, 0x90);
                        functionSetting.setMiddle(progress);
                        ActivityStackManager.getInstance().getProfileData().getMeta().setMiddle(progress);
                    }
                    break;
                }
                case R.id.scaleseekbar_snipeBtnX: {
                    if (userAdjusting) {
                        userAdjusting = false;
                        // Snipe sends {X, Y, switch state} as block 4, area 3, with the other axis
                        // read from its slider.
                        sendIntsCommand(1, new int[]{progress, snipeYSeekBar.getProgress(),snipeSwitch.isOpened()?1:0}, 4, 3, 0x90);
                        functionSetting.setWidth(progress);
                        ActivityStackManager.getInstance().getProfileData().getMeta().setWidth(progress);
                    }
                    break;
                }
                case R.id.scaleseekbar_snipeBtnY: {
                    if (userAdjusting) {
                        userAdjusting = false;
                        sendIntsCommand(1, new int[]{snipeXSeekBar.getProgress(), progress,snipeSwitch.isOpened()?1:0}, 4, 3, 0x90);
                        functionSetting.setHeight(progress);
                        ActivityStackManager.getInstance().getProfileData().getMeta().setHeight(progress);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // isInTouchMode is true whenever the view is in touch mode, so a drag finishing on a touch
        // screen passes this check. Each case sends the final progress once, with the same payload
        // as the matching +/- path in onProgressChanged.
        if (seekBar.isPressed()||seekBar.isInTouchMode()) {
            // In the official case a drag is undone by redrawing from the model, which sets the
            // sliders back to the stored values.
            if (officialType) {
                refreshPanels();
                ToastUtil.show(getContext(), R.string.offical_type_tip);
            } else {
                switch (seekBar.getId()) {
                    case R.id.scaleseekbar_dpi: {
                        sendIntsCommand(1, new int[]{seekBar.getProgress()+1}, 3, 1, 0x90);
                        mouseSetting.setFirst(seekBar.getProgress()+1);
                        ActivityStackManager.getInstance().getProfileData().getPayload().setFirst(seekBar.getProgress()+1);
                        break;
                    }
                    case R.id.scaleseekbar_deadzone: {
                        sendIntsCommand(1, new int[]{seekBar.getProgress()}, 3, 2, 0x90);
                        mouseSetting.setSecond(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getPayload().setSecond(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_speedx: {
                        sendIntsCommand(1, new int[]{seekBar.getProgress(), speedYSeekBar.getProgress()}, 3, 3, 0x90);
                        mouseSetting.setThird(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getPayload().setThird(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_speedy: {
                        sendIntsCommand(1, new int[]{speedXSeekBar.getProgress(), seekBar.getProgress()}, 3, 3, 0x90);
                        mouseSetting.setFourth(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getPayload().setFourth(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_yx: {
                        sendIntsCommand(1, new int[]{seekBar.getProgress() & 0xFF, seekBar.getProgress() >> 8}, 3, 4, 0x90);
                        mouseSetting.setKeys(new int[]{seekBar.getProgress() & 0xFF, seekBar.getProgress() >> 8});
                        ActivityStackManager.getInstance().getProfileData().getPayload().setKeys(new int[]{seekBar.getProgress() & 0xFF, seekBar.getProgress() >> 8});
                        break;
                    }
                    // Drag release on X repeats the marker and Y update; nothing is sent for X.
                    case R.id.scaleseekbar_BallisticX: {
                        updateBallisticCurve(seekBar);
                        break;
                    }
                    // Unlike onProgressChanged, this case needs no flag: the key point was already
                    // recorded during the drag, so it rebuilds the curve and sends it.
                    case R.id.scaleseekbar_BallisticY: {
                        // curveProgress still holds the X position, so the tags write inside this
                        // call lands at the slider's x.
                        syncCurveFromBallistic(seekBar);
                        byte[] joystickBytes = new byte[24];
                        for (int i = 0; i < 21; i++) {
                            joystickBytes[i] = curveYMap.get(i).byteValue();
                        }
                        sendBytesCommand(2, joystickBytes, 3, 6, 0x90);
                        mouseSetting.setTags(AppUiUtils.bytesToUnsignedInts(joystickBytes));
                        ActivityStackManager.getInstance().getProfileData().getPayload().setTags(AppUiUtils.bytesToUnsignedInts(joystickBytes));
                        break;
                    }
                    case R.id.scaleseekbar_deadzoneX:{
                        // B is reset visually and in the weight field, and the shared copy's
                        // weight is also set to 0 here, matching the 0 sent as the fourth value.
                        trajectoryBSeekBar.setProgress(0);
                        mouseSetting.setWeight(0);
                        sendIntsCommand(1, new int[]{deadZoneXSeekBar.getProgress(), deadZoneXSeekBar.getProgress(), trajectoryKSeekBar.getProgress(),0}, 3, 7, 0x90);
                        mouseSetting.setMode(seekBar.getProgress());
                        mouseSetting.setLevel(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getPayload().setMode(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getPayload().setLevel(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(0);
                        break;
                    }
                    // K sends {K, B} as area 8 and stores both values; B holds whatever the K
                    // preview in onProgressChanged last left on the slider.
                    case R.id.scaleseekbar_trajetoryK:{
                        sendIntsCommand(1, new int[]{seekBar.getProgress(), trajectoryBSeekBar.getProgress()}, 3, 8, 0x90);
                        mouseSetting.setRank(seekBar.getProgress());
                        mouseSetting.setWeight(trajectoryBSeekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getPayload().setRank(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(trajectoryBSeekBar.getProgress());
                        break;
                    }
                    // B sends {K, B} as area 8, the same pair the B buttons send.
                    case R.id.scaleseekbar_trajetoryB:{
                        sendIntsCommand(1, new int[]{trajectoryKSeekBar.getProgress(), seekBar.getProgress()}, 3, 8, 0x90);
                        mouseSetting.setWeight(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_walkBtn: {
                        sendIntsCommand(1, new int[]{seekBar.getProgress(),walkSwitch.isOpened()?1:0}, 4, 2, 0x90);
                        functionSetting.setMiddle(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getMeta().setMiddle(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_snipeBtnX: {
                        sendIntsCommand(1, new int[]{seekBar.getProgress(), snipeYSeekBar.getProgress(),snipeSwitch.isOpened()?1:0}, 4, 3, 0x90);
                        functionSetting.setWidth(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getMeta().setWidth(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_snipeBtnY: {
                        sendIntsCommand(1, new int[]{snipeXSeekBar.getProgress(), seekBar.getProgress(), snipeSwitch.isOpened()?1:0}, 4, 3, 0x90);
                        functionSetting.setHeight(seekBar.getProgress());
                        ActivityStackManager.getInstance().getProfileData().getMeta().setHeight(seekBar.getProgress());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered through the same manager it was registered with in
        // initLayout: bleReceiver locally and mouseInfoReceiver on the context.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bleReceiver);
        getContext().unregisterReceiver(mouseInfoReceiver);
        // The receivers are removed before the base class tears down, so no broadcast reaches
        // handlers whose views are being destroyed.
        super.onDestroy();
    }
}
