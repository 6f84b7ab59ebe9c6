/*
 * Edits one stored controller profile on screen and pushes each change to the connected device as
 * soon as it is made. loadProfile decodes the stored bytes into three models: mouseData holds the
 * mouse settings, functionData the function-button settings, and profileData the key maps. It also
 * decodes a bundled default record, and refreshUi copies all of these into sliders, switches and
 * key icons. Each user edit updates the local model and the shared copy held by
 * ActivityStackManager, then sends a RequestPacket by local broadcast through sendInts or
 * sendBytes. bleReceiver handles the device's reply and can chain further writes. saveProfile
 * encodes the models back into the database, and two child pages in a ViewPager mirror profileData
 * through OnControllerStateCallback.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.DeviceFragmentAdapter;
import com.ralmenix.device_manager.androidapp.common.ConfirmAlert;
import com.ralmenix.device_manager.androidapp.callbacks.KeySelectListener;
import com.ralmenix.device_manager.androidapp.callbacks.OutputSelectListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.profile.TabInfo;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_BallisticCurve;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_DeadZone;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_Trajectory;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.common.DpadPickerDialog;
import com.ralmenix.device_manager.newapp.common.KeyDialog;
import com.ralmenix.device_manager.newapp.common.KeyDialogCompact;
import com.ralmenix.device_manager.newapp.common.NumberScaleDpiSeekbar;
import com.ralmenix.device_manager.newapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.newapp.common.OutputSelectDialog;
import com.ralmenix.device_manager.newapp.common.SwitchView;
import com.ralmenix.device_manager.newapp.listener.ModeListener;
import com.ralmenix.device_manager.newapp.listener.OnControllerStateCallback;
import com.ralmenix.device_manager.newapp.listener.OnKeyPressCallback;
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
 * Acts as its own click, slider and switch listener, so each of onClick, onProgressChanged,
 * onStopTrackingTouch and onOpened/onClosed dispatches on the view id. An id with no case in a
 * switch is ignored. OnKeyPressCallback receives key presses reported from the two side pages.
 */
public class NormalFragment extends BaseToolbarFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, Saveable,
        SwitchView.OnStateChangedListener, OnKeyPressCallback {

    /**
     * One packet instance is reused for every send. sendBytes and sendInts overwrite its payload,
     * page, block, area, request code, profile mode and activity tag before each broadcast, so no
     * field carries over from an earlier write.
     */
    private RequestPacket request = new RequestPacket();
    // layout
    private LinearLayout mouseLL;
    /**
     * mouseLL and assignKeyboardLL start empty. initViews inflates the mouse-detail and
     * keyboard-assignment layouts into them after a short delay, so any view inside those layouts
     * can only be found by findViews after that point.
     */
    private LinearLayout assignKeyboardLL;
    private LinearLayout padLL;
    /**
     * The switch images here live in the fragment's own layout rather than in the inflated
     * details, which is why initViews finds them before the delayed inflation runs.
     */
    private ImageView mouseOnOff;
    private ImageView assignOnOff;
    private ImageView functionOnOff;

    private ImageView keyboardOnOff;
    private ImageView joystickOnOff;
    private ImageView mouseAssignOnOff;
    private LinearLayout keyboardPadLL;
    private LinearLayout joystickPadLL;
    private LinearLayout mousePadLL;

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

    /**
     * 打包传输的信息
     */
    private DevicePacket deviceProfile;
    /**
     * deviceProfile is set when the launching intent's "type" extra is "device"; otherwise
     * profileInfo is set instead. loadProfile assigns only one of the two, and saveProfile checks
     * the same extra to decide which one it reads.
     */
    private ExtendedPacket profileInfo;
    /**
     * First item of serialRecord. Its payload becomes mouseData and its meta becomes functionData.
     * The recovery and default actions replace those fields with newly decoded objects, so
     * saveProfile writes both back into this pair before encoding.
     */
    private SerialPair profilePair;
    private SerialRecord serialRecord;
    private SerialSlot mouseData;
    /**
     * Frame of the decoded record. It carries the alpha, beta, delta and epsilon key arrays plus a
     * version value. The key dialogs, the pad actions and the stick picker edit it in place, and
     * saveProfile stores it back as the frame.
     */
    private SerialBlock profileData;
    private SerialSubblock functionData;

    private RelativeLayout mouseRL;
    private RelativeLayout assignRL;
    private RelativeLayout functionRL;

    private RelativeLayout assignKeyboardRL;
    private RelativeLayout assignJoystickRL;
    private RelativeLayout assignMouseRL;
    private RelativeLayout dpiRL;
    private RelativeLayout deadZoneRL;
    private RelativeLayout speedRL;
    private RelativeLayout yxRL;
    private RelativeLayout ballisticRL;
    private RelativeLayout gameDeadZoneRL;
    private RelativeLayout trajectoryRL;
    private RelativeLayout walkRL;
    private RelativeLayout snipeRL;
    private RelativeLayout quickRL;

    private LinearLayout ballisticDetailLL;
    private LinearLayout gameDeadZoneDetailLL;
    private LinearLayout trajectoryDetailLL;

    private RelativeLayout walkHoldRL;
    private RelativeLayout snipeHoldRL;
    private RelativeLayout quickHoldRL;
    private RelativeLayout quickOutputRL;

    // 拉杆显示
    private RelativeLayout scaleDpiRL;
    private RelativeLayout scaleDeadZoneRL;
    private RelativeLayout scaleSpeedXRL;
    private RelativeLayout scaleSpeedYRL;
    private RelativeLayout scaleYxRL;
    private RelativeLayout scaleWalkRL;
    private RelativeLayout scaleSnipeXRL;
    private RelativeLayout scaleSnipeYRL;

    //+-按钮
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
     * 轨迹曲线界面
     */
    private Surfaceview_BallisticCurve ballisticCurveView;
    private Surfaceview_DeadZone deadZoneView;
    private Surfaceview_Trajectory trajectoryView;

    //滑块
    private NumberScaleDpiSeekbar dpiSeekbar;
    private NumberScaleSeekbar deadZoneSeekbar;
    private NumberScaleSeekbar speedXSeekbar;
    private NumberScaleSeekbar speedYSeekbar;
    private NumberScaleSeekbar yxSeekbar;
    private NumberScaleSeekbar ballisticXSeekbar;
    private NumberScaleSeekbar ballisticYSeekbar;
    private NumberScaleSeekbar deadZoneXSeekbar;
    private NumberScaleSeekbar deadZoneYSeekbar;
    private NumberScaleSeekbar trajectoryKSeekbar;
    private NumberScaleSeekbar trajectoryBSeekbar;
    private NumberScaleSeekbar walkSeekbar;
    private NumberScaleSeekbar snipeXSeekbar;
    private NumberScaleSeekbar snipeYSeekbar;

    private SwitchView verticalLookSwitch;
    private SwitchView walkHoldSwitch;
    private SwitchView snipeHoldSwitch;
    private SwitchView quickHoldSwitch;
    private SwitchView backlightSwitch;

    private Button lineButton;

    //按钮
    private Button mouseRecovery;
    private Button mouseDefault;
    private Button functionRecovery;
    private Button functionDefault;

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

    /**
     * tip dialog
     */
    private ConfirmAlert tipDialog;
    /**
     * booleans
     */
    private Boolean mouseOn = false;
    /**
     * These flags track whether each section or panel is currently expanded. onClick flips one
     * flag and shows or hides the matching views. They are view state only: no code path sends
     * them to the device or saves them.
     */
    private Boolean assignOn = false;
    private Boolean functionOn = false;
    private Boolean dpiOn = false;
    private Boolean deadZoneOn = false;
    private Boolean speedOn = false;
    private Boolean yxOn = false;
    private Boolean ballisticOn = false;
    private Boolean gameDeadZoneOn = false;
    private Boolean trajectoryOn = false;
    private Boolean walkOn = false;
    private Boolean snipeOn = false;
    private Boolean quickOn = false;
    private Boolean keyboardOn = false;
    private Boolean joystickOn = false;
    private Boolean mouseAssignOn = false;

    // 用户改变滑块
    private Boolean userChanged = false;

    /**
     * joystickPressImage shows the key assigned to the chosen stick. Its icon is taken from
     * epsilon at index 2, 4 or 6, matching the picker choice made in onClick.
     */
    private ImageView joystickPressImage;
    private ImageView dpadUp;
    private ImageView dpadDown;
    private ImageView dpadLeft;
    private ImageView dpadRight;

    private ImageView touchpadImage;
    private ImageView touchpadButton1;
    private ImageView touchpadButton2;
    private ImageView touchpadButton3;
    private ImageView touchpadButton4;

    private ImageView scrollUp;
    private ImageView scrollDown;
    private ImageView scrollPress;
    private ImageView mouseLeft;
    private ImageView mouseRight;
    private ImageView mouseForward;
    private ImageView mouseAfter;
    private ImageView volumeAdd;
    private ImageView volumeMinus;
    private ImageView mouseRight1;
    private ImageView mouseRight2;
    private ImageView mouseRight3;

    /**
     * Holds the most recently opened key dialog. The opener uses KeyDialog when deviceMode is 0 or
     * 8 and KeyDialogCompact (dialogW) when it is 16. For any other mode, no dialog is created.
     */
    private KeyDialog dialog;
    private KeyDialogCompact dialogW;

    /**
     * Maps a ballistic curve X index (0 to 20) to the Y value the user set there. It is reseeded
     * with 0→0 and 20→100 on every refresh, so both end points always exist when interpolation
     * looks them up.
     */
    private HashMap<Integer, Integer> ballisticMap = new HashMap<>();
    /**
     * Holds the X indices that have a user-set point, as keys of ballisticMap. New points are
     * appended unsorted; computeBallisticTable sorts the list before it searches for neighbours.
     */
    private List<Integer> ballisticXs = new ArrayList<>();
    /**
     * Holds the X index currently chosen on the ballistic X slider. onBallisticSeek sets it, and
     * the Y slider writes its value into ballisticMap under this key.
     */
    private int nowX = 0;
    /**
     * lowerX and upperX use -1 to mean "no neighbour found yet". Both interpolation routines turn
     * a missing neighbour into 0 or 20, then reset the pair to -1 after use, so the next search
     * does not inherit an old neighbour.
     */
    private int lowerX = -1;
    private int upperX = -1;

    /**
     * ballistic_table
     */
    private HashMap<Integer, Integer> ballisticTable = new HashMap<>();
    /**
     * Holds the function section's settings block, shown or hidden by the function toggle in
     * onClick.
     */
    private View functionSettingView;
    private ImageView quickOutputIcon;
    /**
     * Decoded from the bundled default asset in loadProfile. The key dialogs pass values from its
     * frame as their "chosen" default. If the asset read throws before decode, this stays null.
     */
    private SerialRecord defaultCommand;

    /**
     * Checked by the editing paths: switches, reset and clear buttons, dialogs and slider writes.
     * When it is true they show offical_type_tip and skip both the model change and the send, and
     * slider paths call refreshUi to put the controls back.
     */
    private boolean officialType = false;
    /**
     * Set from the dead-zone X slider as 64 * progress / 100, so progress 50 gives 32. The B
     * slider scales its radius by this value, so it must be set before B is applied.
     */
    private float deadZoneOvalSize;
    /**
     * Set from the K slider as progress / 100, so progress 40 gives 0.4. Both the trajectory view
     * and the dead-zone view receive it through setA.
     */
    private float trajectoryK;

    /**
     * 手柄 button
     */
    private int joystickIndex;
    /**
     * joystickIndex stays 0 until the stick picker in onClick sets it to 2, 1 or 3. A
     * joystick_pressImg click then opens the stick dialog at twice that index. joystickModelTV
     * shows the label of the picked mode.
     */
    private TextView joystickModelTV;
    private Button padRecovery;
    private Button padDefault;
    private Button padDelete;
    private Button padMouseRecovery;
    private Button padMouseDefault;
    private Button padMouseDelete;

    /**
     * pageList order fixes the pager positions: 0 is SideNormalFragment and 1 is
     * SideFunctionFragment. onPageSelected and the two tab buttons rely on this order.
     */
    private ViewPager sideViewPager;
    private List<TabInfo> pageList = new ArrayList<>();

    /**
     * 同步是否需要发送
     */
    private boolean needResetSend = false;
    /**
     * Flags for the chained write started by pad_recovery, pad_default and pad_delete.
     * needDefaultSend makes the next successful reply send delta. needResetSend then makes the
     * following one send epsilon plus version, and while it is set sendInts does not reopen the
     * loading dialog.
     */
    private boolean needDefaultSend = false;

    /**
     * Both backlight rows are hidden in findViews, so the backlight switch is never visible on
     * this screen even though its handlers exist.
     */
    private LinearLayout backlightLine;
    private RelativeLayout backlightRL;

    /**
     * Assigned in onAttachFragment when the side pages attach. Key edits, pad actions and
     * onKeyPress call updateState on these fields, so they depend on the pager having created both
     * pages first.
     */
    private OnControllerStateCallback mouseFragment;
    private OnControllerStateCallback functionFragment;

    /**
     * The two tab buttons above the pager. Tab styling is applied both when a tab is clicked and
     * when the page is swiped, through onPageSelected.
     */
    private Button normalTab;
    private Button functionTab;

    @Override
    protected void initLayout() {
        // Registers both receivers before any view exists. They are removed in onDestroy().
        layoutResId = R.layout.hori_fragment_normal;
        // 注册接收BLE应答的广播
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bleReceiver, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
        // Two receivers on two channels: BLE replies through LocalBroadcastManager and mouse info
        // through the context. onDestroy() unregisters each on its own channel.
        getContext().registerReceiver(mouseInfoReceiver, new IntentFilter("com.ralmenix.device_manager.new.mouse_info"));
    }

    /**
     * Finds the top-level switches, loads the profile, then defers the rest. The delayed part
     * inflates the detail layouts, finds views, binds listeners, sets slider ranges and fills the
     * controls, in that order.
     */
    @Override
    protected void initViews() {
        mouseLL = (LinearLayout) rootView.findViewById(R.id.mouseLL);
        assignKeyboardLL = (LinearLayout) rootView.findViewById(R.id.assign_keyboardLL);
        padLL = (LinearLayout) rootView.findViewById(R.id.padLL);
        mouseOnOff = (ImageView) rootView.findViewById(R.id.fragment_normal_mouse_onoff);

        assignOnOff = (ImageView) rootView.findViewById(R.id.fragment_normal_assign_onoff);
        functionOnOff = (ImageView) rootView.findViewById(R.id.fragment_normal_function_onoff);

        keyboardOnOff = (ImageView) rootView.findViewById(R.id.fragment_normal_keyboard_onoff);
        joystickOnOff = (ImageView) rootView.findViewById(R.id.fragment_normal_assign_joystick_onoff);
        mouseAssignOnOff = (ImageView) rootView.findViewById(R.id.fragment_normal_assign_mouse_onoff);
        // Runs before the delayed block so that mouseData, functionData, profileData and
        // defaultCommand already exist when refreshUi reads them.
        loadProfile();
        // The Handler posts to the looper of the calling thread, so the block runs 20 ms later as
        // a separate message on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // inflate 布局
                View mouseV = getActivity().getLayoutInflater().inflate(R.layout.hori_mouse_detail, mouseLL, false);
                View assignKeyboardV = getActivity().getLayoutInflater().inflate(R.layout.hori_93_assign_keyboard, assignKeyboardLL, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Both detail layouts fill their containers. Adding them here is what makes their
                // child views reachable through rootView.findViewById in findViews.
                mouseLL.addView(mouseV, params);
                assignKeyboardLL.addView(assignKeyboardV, params);

                // Order matters. findViews fills the fields the other calls use. Listeners are
                // bound before refreshUi, so its setProgress calls reach onProgressChanged with
                // userChanged false, which only redraws. initSeekbars sets the ranges before any
                // progress is applied.
                findViews();
                bindClickListeners();
                initSeekbars();
                refreshUi();
            }
        }, 20);
    }

    /**
     * Looks up every control through rootView, including those inside the layouts added in
     * initViews, so it must not run before those addView calls. It also builds the two side pages
     * and wires the pager.
     */
    private void findViews() {
        mouseRL = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_mouseRL);
        assignRL = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_assignRL);
        functionRL = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_functionRL);
        dpiRL = (RelativeLayout) rootView.findViewById(R.id.dpiRL);
        deadZoneRL = (RelativeLayout) rootView.findViewById(R.id.deadZoneRL);
        speedRL = (RelativeLayout) rootView.findViewById(R.id.speedRL);
        yxRL = (RelativeLayout) rootView.findViewById(R.id.yxRL);
        ballisticRL = (RelativeLayout) rootView.findViewById(R.id.ballisticRL);
        gameDeadZoneRL = (RelativeLayout) rootView.findViewById(R.id.game_deadZoneRL);
        trajectoryRL = (RelativeLayout) rootView.findViewById(R.id.trajectoryRL);
        walkRL = (RelativeLayout) rootView.findViewById(R.id.walkRL);
        snipeRL = (RelativeLayout) rootView.findViewById(R.id.snipeRL);
        quickRL = (RelativeLayout) rootView.findViewById(R.id.quickRL);

        mouseRecovery = (Button) rootView.findViewById(R.id.mouse_recovery);
        mouseDefault = (Button) rootView.findViewById(R.id.mouse_default);
        functionRecovery = (Button) rootView.findViewById(R.id.funciton_recovery);
        functionDefault = (Button) rootView.findViewById(R.id.funciton_default);
        assignKeyboardRL = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_assign_keyboardRL);
        assignJoystickRL = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_assign_joystickRL);
        assignMouseRL = (RelativeLayout) rootView.findViewById(R.id.fragment_normal_assign_mouseRL);
        joystickPadLL = (LinearLayout) rootView.findViewById(R.id.assign_pad_joystickLL);
        keyboardPadLL = (LinearLayout) rootView.findViewById(R.id.assign_pad_keyboardLL);
        mousePadLL = (LinearLayout) rootView.findViewById(R.id.assign_pad_mouseLL);
        joystickModelTV = (TextView) rootView.findViewById(R.id.joystick_modelTV);
        dpiIcon = (ImageView) rootView.findViewById(R.id.dpi);
        deadZoneIcon = (ImageView) rootView.findViewById(R.id.dead_zone);
        speedIcon = (ImageView) rootView.findViewById(R.id.speed);
        yxIcon = (ImageView) rootView.findViewById(R.id.yx);
        ballisticIcon = (ImageView) rootView.findViewById(R.id.ballistic);
        gameDeadZoneIcon = (ImageView) rootView.findViewById(R.id.game_dead_zone);
        trajectoryIcon = (ImageView) rootView.findViewById(R.id.trajectory);
        walkIcon = (ImageView) rootView.findViewById(R.id.walkBtn);
        snipeIcon = (ImageView) rootView.findViewById(R.id.snipeBtn);
        quickIcon = (ImageView) rootView.findViewById(R.id.quickBtn);

        ballisticDetailLL = (LinearLayout) rootView.findViewById(R.id.ballistic_detailLL);
        gameDeadZoneDetailLL = (LinearLayout) rootView.findViewById(R.id.gameDeadZone_detailLL);
        trajectoryDetailLL = (LinearLayout) rootView.findViewById(R.id.trajectory_detailLL);

        scaleDpiRL = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_dpiRL);
        scaleDeadZoneRL = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_deadzoneRL);
        scaleSpeedXRL = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_speedxRL);
        scaleSpeedYRL = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_speedyRL);
        scaleYxRL = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_yxRL);
        scaleWalkRL = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_walkBtnRL);
        scaleSnipeXRL = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_snipeBtnXRL);
        scaleSnipeYRL = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_snipeBtnYRL);

        dpiSeekbar = (NumberScaleDpiSeekbar) rootView.findViewById(R.id.scaleseekbar_dpi);
        deadZoneSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_deadzone);
        speedXSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_speedx);
        speedYSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_speedy);
        yxSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_yx);
        ballisticXSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_BallisticX);
        ballisticYSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_BallisticY);
        ballisticCurveView = (Surfaceview_BallisticCurve) rootView.findViewById(R.id.surfaceview_ballistic);

        deadZoneView = (Surfaceview_DeadZone) rootView.findViewById(R.id.surfaceview_dead_zone);
        trajectoryView = (Surfaceview_Trajectory) rootView.findViewById(R.id.surfaceview_trajetory);
        deadZoneXSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_deadzoneX);
        deadZoneYSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_deadzoneY);
        trajectoryKSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_trajetoryK);
        trajectoryBSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_trajetoryB);

        walkSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_walkBtn);
        snipeXSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_snipeBtnX);
        snipeYSeekbar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_snipeBtnY);
        dpiMinus = (ImageButton) rootView.findViewById(R.id.dpi_minus);
        dpiAdd = (ImageButton) rootView.findViewById(R.id.dpi_add);
        deadZoneMinus = (ImageButton) rootView.findViewById(R.id.mousedeadzone_minus);
        deadZoneAdd = (ImageButton) rootView.findViewById(R.id.mousedeadzone_add);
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
        deadZoneXMinus = (ImageButton) rootView.findViewById(R.id.deadzoneX_minus);
        deadZoneXAdd = (ImageButton) rootView.findViewById(R.id.deadzoneX_add);
        deadZoneYMinus = (ImageButton) rootView.findViewById(R.id.deadzoneY_minus);
        deadZoneYAdd = (ImageButton) rootView.findViewById(R.id.deadzoneY_add);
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

        walkHoldSwitch = (SwitchView) rootView.findViewById(R.id.walk_hold);
        snipeHoldSwitch = (SwitchView) rootView.findViewById(R.id.snipe_hold);
        quickHoldSwitch = (SwitchView) rootView.findViewById(R.id.quick_hold);
        verticalLookSwitch = (SwitchView) rootView.findViewById(R.id.vertical_look_hold);

        backlightSwitch = (SwitchView) rootView.findViewById(R.id.backlight_hold);

        functionSettingView = rootView.findViewById(R.id.function_setting);
        snipeHoldRL = (RelativeLayout) rootView.findViewById(R.id.snipe_holdRL);
        walkHoldRL = (RelativeLayout) rootView.findViewById(R.id.walk_holdRL);
        quickHoldRL = (RelativeLayout) rootView.findViewById(R.id.quick_holdRL);
        quickOutputRL = (RelativeLayout) rootView.findViewById(R.id.quick_outputRL);

        quickOutputIcon = (ImageView) rootView.findViewById(R.id.quick_output);

        lineButton = (Button) rootView.findViewById(R.id.button_line);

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

        scrollUp = (ImageView) rootView.findViewById(R.id.scroll_up);
        scrollDown = (ImageView) rootView.findViewById(R.id.scroll_down);
        scrollPress = (ImageView) rootView.findViewById(R.id.scroll_press);
        mouseLeft = (ImageView) rootView.findViewById(R.id.mouse_left);
        mouseRight = (ImageView) rootView.findViewById(R.id.mouse_right);
        mouseForward = (ImageView) rootView.findViewById(R.id.mouse_forward);
        mouseAfter = (ImageView) rootView.findViewById(R.id.mouse_after);
        volumeAdd = (ImageView) rootView.findViewById(R.id.volume_add);
        volumeMinus = (ImageView) rootView.findViewById(R.id.volume_minus);
        mouseRight1 = (ImageView) rootView.findViewById(R.id.mouse_right_1);
        mouseRight2 = (ImageView) rootView.findViewById(R.id.mouse_right_2);
        mouseRight3 = (ImageView) rootView.findViewById(R.id.mouse_right_3);

        /**
         * 手柄按钮联动
         */
        joystickPressImage = (ImageView) rootView.findViewById(R.id.joystick_pressImg);
        dpadUp = (ImageView) rootView.findViewById(R.id.dpad_up);
        dpadDown = (ImageView) rootView.findViewById(R.id.dpad_down);
        dpadLeft = (ImageView) rootView.findViewById(R.id.dpad_left);
        dpadRight = (ImageView) rootView.findViewById(R.id.dpad_right);

        touchpadImage = (ImageView) rootView.findViewById(R.id.touchpadImg);
        touchpadButton1 = (ImageView) rootView.findViewById(R.id.button_touchpad_1);
        touchpadButton2 = (ImageView) rootView.findViewById(R.id.button_touchpad_2);
        touchpadButton3 = (ImageView) rootView.findViewById(R.id.button_touchpad_3);
        touchpadButton4 = (ImageView) rootView.findViewById(R.id.button_touchpad_4);

        padRecovery = (Button) rootView.findViewById(R.id.pad_recovery);
        padDefault = (Button) rootView.findViewById(R.id.pad_default);
        padDelete = (Button) rootView.findViewById(R.id.pad_delete);

        padMouseRecovery = (Button) rootView.findViewById(R.id.pad_mouse_recovery);
        padMouseDefault = (Button) rootView.findViewById(R.id.pad_mouse_default);
        padMouseDelete = (Button) rootView.findViewById(R.id.pad_mouse_delete);
        backlightLine = (LinearLayout) rootView.findViewById(R.id.backlightLine);
        backlightRL = (RelativeLayout) rootView.findViewById(R.id.backlightRL);
        // Hides the backlight row and its divider as soon as they are found, before any other code
        // touches them.
        backlightLine.setVisibility(View.GONE);
        backlightRL.setVisibility(View.GONE);

        sideViewPager = (ViewPager) rootView.findViewById(R.id.side_viewpage);
        normalTab = (Button) rootView.findViewById(R.id.normalBtn);
        functionTab = (Button) rootView.findViewById(R.id.funcitonBtn);

        //加载页面
        TabInfo tabInfo = new TabInfo();
        // Both side pages get the same "page" argument of 500 in their bundle; the second page
        // below repeats this setup with its own fragment and title.
        SideNormalFragment fragment = new SideNormalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", 500);
        fragment.setArguments(bundle);
        tabInfo.fragment = fragment;
        tabInfo.title = getString(R.string.slide_normal);
        pageList.add(tabInfo);

        TabInfo tabInfoF = new TabInfo();
        SideFunctionFragment fragmentF = new SideFunctionFragment();
        Bundle bundleF = new Bundle();
        bundleF.putInt("page", 500);
        fragmentF.setArguments(bundleF);
        tabInfoF.fragment = fragmentF;
        tabInfoF.title = getString(R.string.slide_function);
        pageList.add(tabInfoF);

        // The adapter uses this fragment's child manager, so as the pager creates each page this
        // fragment's onAttachFragment runs, and that is where mouseFragment and functionFragment
        // get assigned.
        DeviceFragmentAdapter adapter = new DeviceFragmentAdapter(getChildFragmentManager());
        adapter.setFragments(pageList);
        sideViewPager.setAdapter(adapter);
        // Restyles the tabs after a swipe. Position 0 highlights the normal tab and 1 highlights
        // the function tab. The two scroll callbacks below do nothing.
        sideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
                    case 0:
                        normalTab.setTextColor(getResources().getColor(R.color.white));
                        normalTab.setBackground(getResources().getDrawable(R.drawable.tab_shape_select));
                        functionTab.setTextColor(getResources().getColor(R.color.main_color));
                        functionTab.setBackground(getResources().getDrawable(R.drawable.tab_shape_normal));
                        break;
                    case 1:
                        functionTab.setTextColor(getResources().getColor(R.color.white));
                        functionTab.setBackground(getResources().getDrawable(R.drawable.tab_shape_select));
                        normalTab.setTextColor(getResources().getColor(R.color.main_color));
                        normalTab.setBackground(getResources().getDrawable(R.drawable.tab_shape_normal));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 绑定点击监听器
     */
    private void bindClickListeners() {
        // Routes each control found in findViews back to this fragment. It must run after
        // findViews, since every field it touches is null until then.
        mouseOnOff.setOnClickListener(this);
        assignOnOff.setOnClickListener(this);
        functionOnOff.setOnClickListener(this);
        dpiIcon.setOnClickListener(this);
        deadZoneIcon.setOnClickListener(this);
        speedIcon.setOnClickListener(this);
        yxIcon.setOnClickListener(this);
        ballisticIcon.setOnClickListener(this);
        gameDeadZoneIcon.setOnClickListener(this);
        trajectoryIcon.setOnClickListener(this);
        walkIcon.setOnClickListener(this);
        snipeIcon.setOnClickListener(this);
        quickIcon.setOnClickListener(this);
        mouseRecovery.setOnClickListener(this);
        mouseDefault.setOnClickListener(this);
        functionRecovery.setOnClickListener(this);
        functionDefault.setOnClickListener(this);

        keyboardOnOff.setOnClickListener(this);
        joystickOnOff.setOnClickListener(this);
        mouseAssignOnOff.setOnClickListener(this);

        // Once these listeners are set, any setProgress call, including those in refreshUi,
        // reaches onProgressChanged. Whether that call sends anything depends on userChanged and,
        // for ballistic Y, on fromUser.
        dpiSeekbar.setOnSeekBarChangeListener(this);
        deadZoneSeekbar.setOnSeekBarChangeListener(this);
        speedXSeekbar.setOnSeekBarChangeListener(this);
        speedYSeekbar.setOnSeekBarChangeListener(this);
        yxSeekbar.setOnSeekBarChangeListener(this);
        deadZoneXSeekbar.setOnSeekBarChangeListener(this);
        deadZoneYSeekbar.setOnSeekBarChangeListener(this);
        ballisticXSeekbar.setOnSeekBarChangeListener(this);
        ballisticYSeekbar.setOnSeekBarChangeListener(this);
        trajectoryKSeekbar.setOnSeekBarChangeListener(this);
        trajectoryBSeekbar.setOnSeekBarChangeListener(this);
        walkSeekbar.setOnSeekBarChangeListener(this);
        snipeXSeekbar.setOnSeekBarChangeListener(this);
        snipeYSeekbar.setOnSeekBarChangeListener(this);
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

        // Switch changes arrive in onOpened and onClosed. Those handlers animate the switch
        // themselves and send the matching setting group.
        verticalLookSwitch.setOnStateChangedListener(this);
        snipeHoldSwitch.setOnStateChangedListener(this);
        walkHoldSwitch.setOnStateChangedListener(this);
        quickHoldSwitch.setOnStateChangedListener(this);
        backlightSwitch.setOnStateChangedListener(this);

        quickOutputIcon.setOnClickListener(this);

        lineButton.setOnClickListener(this);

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

        joystickPadLL.setOnClickListener(this);

        scrollUp.setOnClickListener(this);
        scrollDown.setOnClickListener(this);
        scrollPress.setOnClickListener(this);
        mouseLeft.setOnClickListener(this);
        mouseRight.setOnClickListener(this);
        mouseForward.setOnClickListener(this);
        mouseAfter.setOnClickListener(this);
        volumeAdd.setOnClickListener(this);
        volumeMinus.setOnClickListener(this);
        mouseRight1.setOnClickListener(this);
        mouseRight2.setOnClickListener(this);
        mouseRight3.setOnClickListener(this);

        padRecovery.setOnClickListener(this);
        padDefault.setOnClickListener(this);
        padDelete.setOnClickListener(this);
        padMouseRecovery.setOnClickListener(this);
        padMouseDefault.setOnClickListener(this);
        padMouseDelete.setOnClickListener(this);

        //tab
        normalTab.setOnClickListener(this);
        functionTab.setOnClickListener(this);
    }

    /**
     * Re-applies mouse-related visibility from two stored preferences. refreshUi calls it, and
     * mouseInfoReceiver calls it when new mouse information is broadcast.
     */
    public void refreshMouseState() {
        // The DPI panel may stay open only while "dpi_type" is 400. For any other value an open
        // panel is collapsed and its icon reset, which matches the gate in onClick's dpi case.
        if(PreferenceUtils.getInt(getContext(), "dpi_type") != 400){
            if(dpiOn){
                dpiOn = false;
                dpiIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hori_off_small));
                scaleDpiRL.setVisibility(View.GONE);
            }
        }
        // "mouse_type" chooses which extra buttons appear. Type 2 shows the two volume buttons.
        // Type 3 shows volumeAdd and the three extra right buttons. Type 1 and any other value
        // hide all five. Visible buttons get icons from beta at indices 10, 12, 18, 20 and 22.
        switch (PreferenceUtils.getInt(getContext(), "mouse_type")){
            case 1:
                volumeAdd.setVisibility(View.INVISIBLE);
                volumeMinus.setVisibility(View.INVISIBLE);
                mouseRight1.setVisibility(View.INVISIBLE);
                mouseRight2.setVisibility(View.INVISIBLE);
                mouseRight3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                volumeAdd.setVisibility(View.VISIBLE);
                volumeMinus.setVisibility(View.VISIBLE);
                mouseRight1.setVisibility(View.INVISIBLE);
                mouseRight2.setVisibility(View.INVISIBLE);
                mouseRight3.setVisibility(View.INVISIBLE);
                volumeAdd.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[10],deviceMode));
                volumeMinus.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[12],deviceMode));
                break;
            case 3:
                volumeAdd.setVisibility(View.VISIBLE);
                volumeMinus.setVisibility(View.INVISIBLE);
                mouseRight1.setVisibility(View.VISIBLE);
                mouseRight2.setVisibility(View.VISIBLE);
                mouseRight3.setVisibility(View.VISIBLE);
                volumeAdd.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[10],deviceMode));
                mouseRight1.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[18],deviceMode));
                mouseRight2.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[20],deviceMode));
                mouseRight3.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[22],deviceMode));
                break;
            default:
                volumeAdd.setVisibility(View.INVISIBLE);
                volumeMinus.setVisibility(View.INVISIBLE);
                mouseRight1.setVisibility(View.INVISIBLE);
                mouseRight2.setVisibility(View.INVISIBLE);
                mouseRight3.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 手柄按钮设置
     * @param type
     * @param message
     */
    @Override
    public void onKeyPress(int type, String message) {
        // Turns a key name reported by a side page into a slot index and opens the matching
        // dialog. Type 0 addresses alpha, delta and version, type 1 addresses alpha and epsilon,
        // and types 2 and 3 only re-sync one side page. A name missing from a switch leaves choose
        // at -1, so nothing happens.
        switch (type){
            case 0:
                int choose = -1;
                switch (message){
                    case "fork":
                        choose = 1;
                        break;
                    case "cir":
                        choose = 2;
                        break;
                    case "squ":
                        choose = 3;
                        break;
                    case "tri":
                        choose = 4;
                        break;
                    case "dpad_up":
                        choose = 5;
                        break;
                    case "dpad_down":
                        choose = 6;
                        break;
                    case "dpad_left":
                        choose = 7;
                        break;
                    case "dpad_right":
                        choose = 8;
                        break;
                    case "touchpadImg":
                        choose = 9;
                        break;
                    case "button_touchpad_1":
                        choose = 10;
                        break;
                    case "button_touchpad_2":
                        choose = 11;
                        break;
                    case "button_touchpad_3":
                        choose = 12;
                        break;
                    case "button_touchpad_4":
                        choose = 13;
                        break;
                    case "button_joystick":
                        choose = 14;
                        break;
                    case "fn":
                        choose = 0;
                        break;
                }
                // Slot mapping for type 0: fn opens alpha 12; fork, cir, squ and tri open alpha 4,
                // 6, 8 and 10; the d-pad directions open delta 0, 2, 4 and 6; the touchpad and its
                // four buttons open alpha 46 to 54.
                switch (choose){
                    case 0:
                        openButtonDialog(12);
                        break;
                    case 1:
                        openButtonDialog(4);
                        break;
                    case 2:
                        openButtonDialog(6);
                        break;
                    case 3:
                        openButtonDialog(8);
                        break;
                    case 4:
                        openButtonDialog(10);
                        break;
                    case 5:
                        openDpadDialog(0);
                        break;
                    case 6:
                        openDpadDialog(2);
                        break;
                    case 7:
                        openDpadDialog(4);
                        break;
                    case 8:
                        openDpadDialog(6);
                        break;
                    case 9:
                        openButtonDialog(46);
                        break;
                    case 10:
                        openButtonDialog(48);
                        break;
                    case 11:
                        openButtonDialog(50);
                        break;
                    case 12:
                        openButtonDialog(52);
                        break;
                    case 13:
                        openButtonDialog(54);
                        break;
                    case 14:
                        // The stick picker stores the chosen mode as profileData's version,
                        // refreshes the normal page, and sends that single value with block 2,
                        // area 5, the same write the stick picker in onClick makes.
                        if(officialType){
                            ToastUtil.show(getContext(), R.string.offical_type_tip);
                            return;
                        }
                        new DpadPickerDialog(getContext(), new ModeListener() {
                            @Override
                            public void onModeSelected(int mode) {
                                profileData.setVersion(mode);
                                mouseFragment.updateState(profileData, deviceMode);
                                int[] temp = new int[1];
                                temp[0] = profileData.getVersion();
                                sendInts(1, temp, 2, 5, 144);
                            }
                        }).show();
                        break;
                }
                break;
            case 1:
                // Type 1 maps fork, cir, squ and tri to alpha 20, 22, 24 and 26. button_joystick
                // instead picks a mode for epsilon slot 9.
                int choose2 = -1;
                switch (message){
                    case "fork":
                        choose2 = 0;
                        break;
                    case "cir":
                        choose2 = 1;
                        break;
                    case "squ":
                        choose2 = 2;
                        break;
                    case "tri":
                        choose2 = 3;
                        break;
                    case "button_joystick":
                        choose2 = 4;
                        break;
                }
                switch (choose2){
                    case 0:
                        openButtonDialog(20);
                        break;
                    case 1:
                        openButtonDialog(22);
                        break;
                    case 2:
                        openButtonDialog(24);
                        break;
                    case 3:
                        openButtonDialog(26);
                        break;
                    case 4:
                        if(officialType){
                            ToastUtil.show(getContext(), R.string.offical_type_tip);
                            return;
                        }
                        new DpadPickerDialog(getContext(), new ModeListener() {
                            @Override
                            public void onModeSelected(int mode) {
                                // The picked mode goes into epsilon slot 9 and is sent alone with
                                // block 2, area 8. The function page is refreshed so it shows the
                                // new mode.
                                profileData.getEpsilon()[9] = mode;
                                functionFragment.updateState(profileData, deviceMode);
                                int[] temp = new int[1];
                                temp[0] = profileData.getEpsilon()[9];
                                sendInts(1, temp, 2, 8, 144);
                            }
                        }).show();
                        break;
                }
                break;
            // Types 2 and 3 change nothing. They only push the current profileData to one side
            // page so it can redraw.
            case 2:
                mouseFragment.updateState(profileData, deviceMode);
                break;
            case 3:
                functionFragment.updateState(profileData, deviceMode);
                break;
        }
    }

    @Override
    public void onKeyPress(int type, String message, int index) {
        // Three-argument form, where the side page supplies the slot index itself. For
        // joystick_pressImg, type 0 opens the stick dialog (epsilon) and type 1 opens the button
        // dialog (alpha) at that index.
        switch (type){
            case 0:
                int choose = -1;
                switch (message){
                    case "joystick_pressImg":
                        choose = 0;
                        break;
                }
                switch (choose){
                    case 0:
                        openStickDialog(index);
                        break;
                }
                break;
            case 1:
                switch (message){
                    case "joystick_pressImg":
                        openButtonDialog(index);
                        break;
                }
        }
    }

    /**
     * Finds the profile named by the launching intent and decodes it into the models this screen
     * edits. It also keeps a deep copy as the shared profile data and decodes the bundled default
     * file into defaultCommand.
     */
    private void loadProfile() {
        // deviceMode is -1 when the intent has no "deviceMode" extra. The default-file path below
        // then falls back to ActiveProfile.currentProfile.
        deviceMode = getActivity().getIntent().getIntExtra("deviceMode", -1);
        String profileName;
        if ("device".equals(getActivity().getIntent().getStringExtra("type"))) {
            deviceProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileById(getActivity().getIntent().getIntExtra("id", -1));
            defaultProfile = deviceProfile.getProfileContent();
            profileName = deviceProfile.getProfileName();
        } else {
            profileInfo = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getActivity().getIntent().getStringExtra("name"), deviceMode);
            defaultProfile = profileInfo.getProfileContent();
            profileName = profileInfo.getProfileName();
        }

        // A missing name shows data_error, logs it and asks ActivityStackManager to remove the
        // activity. The method does not return here, so decoding below still runs on the loaded
        // bytes.
        if (profileName == null) {
            ToastUtil.showLong(getContext(), R.string.data_error);
            Logger.log("data_error", getString(R.string.data_error));
            ActivityStackManager.getInstance().removeActivity(getActivity());
        }

        // The stored bytes become unsigned ints before decoding. Item 0 supplies the pair this
        // screen edits, and the frame supplies the key maps.
        serialRecord = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfile));
        profilePair = serialRecord.getItems().get(0);
        mouseData = profilePair.getPayload();
        profileData = serialRecord.getFrame();
        functionData = profilePair.getMeta();

        // The shared copy is a deep copy, so it changes only when an edit writes to it explicitly.
        // That is why each edit path updates both the local model and ActivityStackManager's
        // profile data.
        ActivityStackManager.getInstance().setProfileData((SerialPair) profilePair.deepCopy());

        // 判断使用哪个文件，默认文件
        byte[] b = new byte[256];

        // Loads "assets/profile/tac/DEFAULT" + code + "/DEFAULT" + suffix + ".txt" through the
        // class loader. The code comes from CodeMapper.selectedCode and the suffix from
        // ProfileDao.getDeviceSuffix for the device mode. readDefaultProfile builds the same path.
        InputStream inputStream = getContext().getClass().getClassLoader().getResourceAsStream("assets/profile/tac/" + "DEFAULT" + CodeMapper.selectedCode + "/DEFAULT" + ProfileDao.getDeviceSuffix(deviceMode == -1 ? ActiveProfile.currentProfile : deviceMode) + ".txt");
        try {
            // A single read call fills up to 256 bytes of the buffer. Any position it does not
            // reach stays 0 before the decode.
            inputStream.read(b);
            defaultCommand = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(b));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
    }

    /**
     * Holds the raw stored profile bytes as loaded. Only loadProfile assigns it, so the mouse,
     * function and pad "default" buttons revert to the profile as it was when the screen opened,
     * while the "recovery" buttons read the bundled file.
     */
    private byte[] defaultProfile = new byte[256];

    /**
     * Holds the device mode from the intent. It selects the key dialog variant (0, 8 or 16), the
     * default file suffix and the local profile table, and sendBytes/sendInts compare it against
     * ActiveProfile.currentProfile.
     */
    private int deviceMode = -1;

    /**
     * Copies mouseData, functionData and profileData into every control and rebuilds the ballistic
     * curve. The setProgress calls fire onProgressChanged, but userChanged is false then, so only
     * the drawing updates run, except on the officialType path that calls this method.
     */
    private void refreshUi() {

        // Starts the curve again from the two fixed end points before the stored tags add user
        // points. Without this, points from an earlier profile state would remain.
        ballisticMap.clear();
        ballisticXs.clear();
        ballisticMap.put(0, 0);
        ballisticMap.put(20, 100);
        ballisticXs.add(0);
        ballisticXs.add(20);

        // The device value is one higher than the slider position, so a stored first value of 3
        // shows as progress 2, and every DPI send adds the 1 back.
        dpiSeekbar.setProgress(mouseData.getFirst() - 1);
        deadZoneSeekbar.setProgress(mouseData.getSecond());
        speedXSeekbar.setProgress(mouseData.getThird());
        speedYSeekbar.setProgress(mouseData.getFourth());
        // The yx value spans two key bytes, low first. For keys 44 and 1 this gives 44 + 1 * 256 =
        // 300, the top of the yx range set in initSeekbars.
        yxSeekbar.setProgress(mouseData.getKeys()[0] + mouseData.getKeys()[1] * 256);
        verticalLookSwitch.setOpened(mouseData.getOffset() == 1);

        // Each of the 21 tags is one curve point. A tag with bit 7 clear is a user point and
        // enters the map as is; a tag such as 148 has bit 7 set, marks an interpolated point and
        // is skipped. Tags at 0 or 20 replace the seeded end values.
        int[] tags = mouseData.getTags();
        // 未设置高位(0x80)的点是用户设定的点
        for (int i = 0; i < 21; i++) {
            if ((tags[i] & 1L << 7) == 0L) {
                ballisticMap.put(i, tags[i]);
                if (!ballisticXs.contains(i)) {
                    ballisticXs.add(i);
                }
            }
        }
        ballisticCurveView.setListX(ballisticXs);
        ballisticCurveView.setmHashMap(ballisticMap);
        ballisticCurveView.invalidate();
        // Parks the X slider at 0 and shows the Y of the point at X 0. ballisticXs.get(0) is 0
        // here, because 0 is always added first.
        ballisticXSeekbar.setProgress(0);
        ballisticYSeekbar.setProgress(ballisticMap.get(ballisticXs.get(0)));


        // Dead-zone X is applied before trajectory B so that deadZoneOvalSize is already current
        // when the B callback scales its radius.
        deadZoneXSeekbar.setProgress(mouseData.getMode());
        deadZoneYSeekbar.setProgress(mouseData.getLevel());
        trajectoryKSeekbar.setProgress(mouseData.getRank());
        trajectoryBSeekbar.setProgress(mouseData.getWeight());

        // Each function switch is on exactly when its stored flag equals 1. Any other stored value
        // shows it as off.
        backlightSwitch.setOpened(functionData.getStart() == 1);
        walkSeekbar.setProgress(functionData.getMiddle());
        snipeXSeekbar.setProgress(functionData.getWidth());
        snipeYSeekbar.setProgress(functionData.getHeight());

        // Maps the stored quick output scale to an icon. Scale 1 shows hori_output_3 and scale 2
        // shows hori_output_2, the same mapping the output dialog in onClick uses. A value outside
        // 0 to 3 leaves the icon unchanged.
        switch (functionData.getScale()){
            case 0:
                quickOutputIcon.setImageResource(R.mipmap.hori_output_1);
                break;
            case 1:
                quickOutputIcon.setImageResource(R.mipmap.hori_output_3);
                break;
            case 2:
                quickOutputIcon.setImageResource(R.mipmap.hori_output_2);
                break;
            case 3:
                quickOutputIcon.setImageResource(R.mipmap.hori_output_4);
                break;
        }

        walkHoldSwitch.setOpened(functionData.getEnd() == 1);
        snipeHoldSwitch.setOpened(functionData.getDepth() == 1);
        quickHoldSwitch.setOpened(functionData.getShift() == 1);
        // Runs before the beta icons below, which set all twelve mouse-button images whatever
        // mouse_type hid.
        refreshMouseState();

        // Each mouse button shows the key stored at an even beta index for the current device
        // mode. The same index is passed to openMouseButtonDialog when that button is clicked.
        scrollUp.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[14], deviceMode));
        scrollDown.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[16], deviceMode));
        scrollPress.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[4], deviceMode));
        mouseLeft.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[0], deviceMode));
        mouseRight.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[2], deviceMode));
        mouseForward.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[6], deviceMode));
        mouseAfter.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[8], deviceMode));
        volumeAdd.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[10], deviceMode));
        volumeMinus.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[12], deviceMode));
        mouseRight1.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[18], deviceMode));
        mouseRight2.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[20], deviceMode));
        mouseRight3.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getBeta()[22], deviceMode));
    }


    /**
     * Sets each slider's range through realityMin, realityMax, rang and last. In every call here,
     * last equals (realityMax - realityMin) / rang: (3200 - 400) / 400 = 7 for DPI and (100 - 0) /
     * 5 = 20 for ballistic X, which matches the 21 curve points 0 to 20.
     */
    private void initSeekbars() {
        dpiSeekbar.setRealityMin(400);
        dpiSeekbar.setRealityMax(3200);
        dpiSeekbar.setRang(400);
        dpiSeekbar.setLast(7);
        deadZoneSeekbar.setRealityMin(0);
        deadZoneSeekbar.setRealityMax(100);
        deadZoneSeekbar.setRang(1);
        deadZoneSeekbar.setLast(100);
        speedXSeekbar.setRealityMin(0);
        speedXSeekbar.setRealityMax(100);
        speedXSeekbar.setRang(1);
        speedXSeekbar.setLast(100);
        speedYSeekbar.setRealityMin(0);
        speedYSeekbar.setRealityMax(100);
        speedYSeekbar.setRang(1);
        speedYSeekbar.setLast(100);
        yxSeekbar.setRealityMin(0);
        yxSeekbar.setRealityMax(300);
        yxSeekbar.setRang(1);
        yxSeekbar.setLast(300);

        ballisticXSeekbar.setRealityMin(0);
        ballisticXSeekbar.setRealityMax(100);
        ballisticXSeekbar.setRang(5);
        ballisticXSeekbar.setLast(20);
        ballisticYSeekbar.setRealityMin(0);
        ballisticYSeekbar.setRealityMax(100);
        ballisticYSeekbar.setRang(1);
        ballisticYSeekbar.setLast(100);
        // Waits for a layout pass where the visible rect of the curve view has a non-zero center
        // on both axes, then removes itself and gives the view that center. Until then it stays
        // registered and tries again on the next pass.
        ViewTreeObserver vto = ballisticCurveView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                ballisticCurveView.getLocalVisibleRect(rect);
                if(rect.centerX() == 0 || rect.centerY() == 0)
                    return;
                ViewTreeObserver obs = ballisticCurveView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                ballisticCurveView.setmCenterX(rect.centerX());
                ballisticCurveView.setmCenterY(rect.centerY());

                // Each of the three layout listeners ends by moving focus to the DPI slider once
                // its own view has been measured.
                dpiSeekbar.setFocusable(true);
                dpiSeekbar.setFocusableInTouchMode(true);
                dpiSeekbar.requestFocus();
            }
        });

        // Same wait-then-remove pattern as the curve view, for the dead-zone view's center.
        ViewTreeObserver vto2 = deadZoneView.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                deadZoneView.getLocalVisibleRect(rect);
                if(rect.centerX() == 0 || rect.centerY() == 0)
                    return;
                ViewTreeObserver obs = deadZoneView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                int x = rect.centerX();
                int y = rect.centerY();
                deadZoneView.setCenter(x, y);

                dpiSeekbar.setFocusable(true);
                dpiSeekbar.setFocusableInTouchMode(true);
                dpiSeekbar.requestFocus();
            }
        });

        ViewTreeObserver vto3 = trajectoryView.getViewTreeObserver();
        vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                trajectoryView.getLocalVisibleRect(rect);
                // Like the two listeners above, returns when either coordinate is zero.
                if(rect.centerX() == 0 || rect.centerY() == 0)
                    return;
                ViewTreeObserver obs = trajectoryView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                int x = rect.centerX();
                int y = rect.centerY();
                trajectoryView.setCenter(x, y);

                dpiSeekbar.setFocusable(true);
                dpiSeekbar.setFocusableInTouchMode(true);
                dpiSeekbar.requestFocus();
            }
        });

        deadZoneXSeekbar.setRealityMin(0);
        deadZoneXSeekbar.setRealityMax(100);
        deadZoneXSeekbar.setRang(1);
        deadZoneXSeekbar.setLast(100);
        deadZoneYSeekbar.setRealityMin(0);
        deadZoneYSeekbar.setRealityMax(100);
        deadZoneYSeekbar.setRang(1);
        deadZoneYSeekbar.setLast(100);

        trajectoryKSeekbar.setRealityMin(0);
        trajectoryKSeekbar.setRealityMax(100);
        trajectoryKSeekbar.setRang(1);
        trajectoryKSeekbar.setLast(100);
        trajectoryBSeekbar.setRealityMin(0);
        trajectoryBSeekbar.setRealityMax(100);
        trajectoryBSeekbar.setRang(1);
        trajectoryBSeekbar.setLast(100);
        // Only the B slider also gets setMax(100), which bounds the progress its +/- buttons can
        // reach through setProgress.
        trajectoryBSeekbar.setMax(100);

        walkSeekbar.setRealityMin(0);
        walkSeekbar.setRealityMax(100);
        walkSeekbar.setRang(1);
        walkSeekbar.setLast(100);
        snipeXSeekbar.setRealityMin(0);
        snipeXSeekbar.setRealityMax(100);
        snipeXSeekbar.setRang(1);
        snipeXSeekbar.setLast(100);
        snipeYSeekbar.setRealityMin(0);
        snipeYSeekbar.setRealityMax(100);
        snipeYSeekbar.setRang(1);
        snipeYSeekbar.setLast(100);
    }

    /**
     * Reopens and reads the bundled default file on every call. Each recovery action that calls it
     * several times therefore reads the asset several times. If the read throws, it returns the
     * buffer with whatever bytes it already holds, zeros where nothing was read.
     */
    private byte[] readDefaultProfile() {
        byte[] bytes = new byte[256];
        InputStream inputStream = getContext().getClass().getClassLoader().getResourceAsStream("assets/profile/tac/" + "DEFAULT" + CodeMapper.selectedCode + "/DEFAULT" + ProfileDao.getDeviceSuffix(deviceMode == -1 ? ActiveProfile.currentProfile : deviceMode) + ".txt");
        try {
            inputStream.read(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
        return bytes;
    }

    // Both options are always enabled, whatever the caller asks for.
    @Override
    public void setToolbarConfig(int titleResId, boolean showBackBtn, boolean showSaveBtn) {
        super.setToolbarConfig(titleResId, true, true);
    }

    /**
     * Captures the two side pages as state callbacks when the pager attaches them, matching by
     * concrete class. Any other child fragment is passed to the superclass untouched.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if(fragment instanceof SideNormalFragment){
            mouseFragment = (OnControllerStateCallback) fragment;
        }
        if(fragment instanceof SideFunctionFragment){
            functionFragment = (OnControllerStateCallback) fragment;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onOpened(SwitchView view) {
        // The switch is animated to its new position first. When officialType is set, it is
        // animated back and nothing is sent or stored.
        view.animateTo(true);
        if(officialType) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            view.animateTo(false);
            return;
        }
        switch (view.getId()){
            case R.id.backlight_hold:
                // Each case sends its whole setting group with the new flag, then stores the flag
                // locally and in the shared copy. Backlight sends {1} with block 4, area 1.
                sendInts(1, new int[]{1}, 4, 1, 144);
                functionData.setStart(1);
                ActivityStackManager.getInstance().getProfileData().getMeta().setStart(1);
                break;
            case R.id.walk_hold:
                // The walk area carries both the walk slider value and the hold flag, so the
                // current slider position is sent alongside the new flag. The walk slider handlers
                // send the same pair.
                sendInts(1, new int[]{walkSeekbar.getProgress(), 1}, 4, 2, 144);
                functionData.setEnd(1);
                ActivityStackManager.getInstance().getProfileData().getMeta().setEnd(1);
                break;
            case R.id.snipe_hold:
                // The snipe area carries X, Y and the hold flag, in the same order the snipe
                // sliders use.
                sendInts(1, new int[]{snipeXSeekbar.getProgress(), snipeYSeekbar.getProgress(), 1}, 4, 3, 144);
                functionData.setDepth(1);
                ActivityStackManager.getInstance().getProfileData().getMeta().setDepth(1);
                break;
            case R.id.quick_hold:
                // The quick area carries the stored output scale and the hold flag, the same pair
                // the output dialog sends.
                sendInts(1, new int[]{functionData.getScale(), 1}, 4, 4, 144);
                functionData.setShift(1);
                ActivityStackManager.getInstance().getProfileData().getMeta().setShift(1);
                break;
            case R.id.vertical_look_hold:
                // Vertical look is the one switch in the mouse block (block 3, area 5), and its
                // flag is kept as mouseData's offset.
                sendInts(1, new int[]{1}, 3, 5, 144);
                mouseData.setOffset(1);
                ActivityStackManager.getInstance().getProfileData().getPayload().setOffset(1);
                break;
        }
    }

    @Override
    public void onClosed(SwitchView view) {
        // Mirror of onOpened: each case sends the same group with the flag set to 0 and clears the
        // matching stored field.
        view.animateTo(false);
        if(officialType) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            view.animateTo(true);
            return;
        }
        switch (view.getId()){
            case R.id.backlight_hold:
                sendInts(1, new int[]{0}, 4, 1, 144);
                functionData.setStart(0);
                ActivityStackManager.getInstance().getProfileData().getMeta().setStart(0);
                break;
            case R.id.walk_hold:
                sendInts(1, new int[]{walkSeekbar.getProgress(), 0}, 4, 2, 144);
                functionData.setEnd(0);
                ActivityStackManager.getInstance().getProfileData().getMeta().setEnd(0);
                break;
            case R.id.snipe_hold:
                sendInts(1, new int[]{snipeXSeekbar.getProgress(), snipeYSeekbar.getProgress(), 0}, 4, 3, 144);
                functionData.setDepth(0);
                ActivityStackManager.getInstance().getProfileData().getMeta().setDepth(0);
                break;
            case R.id.quick_hold:
                sendInts(1, new int[]{functionData.getScale(), 0}, 4, 4, 144);
                functionData.setShift(0);
                ActivityStackManager.getInstance().getProfileData().getMeta().setShift(0);
                break;
            case R.id.vertical_look_hold:
                sendInts(1, new int[]{0}, 3, 5, 144);
                mouseData.setOffset(0);
                ActivityStackManager.getInstance().getProfileData().getPayload().setOffset(0);
                break;
        }

    }

    /**
     * 父menu保存是的处理
     */
    @Override
    public void saveProfile() {
        // Puts the current payload and meta objects back into the pair, because recovery and
        // default actions may have replaced mouseData or functionData with new objects.
        profilePair.setPayload(mouseData);
        profilePair.setMeta(functionData);
        // Reloads and decodes the profile content as currently stored rather than reusing
        // serialRecord. Only item 0 and the frame are replaced, so any other items keep their
        // stored values.
        SerialRecord serialRecord = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts("device".equals(getActivity().getIntent().getStringExtra("type")) ? ActivityStackManager.getInstance().getDeviceManager().getProfileById(getActivity().getIntent().getIntExtra("id", -1)).getProfileContent() : ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getActivity().getIntent().getStringExtra("name"), deviceMode).getProfileContent()));
        serialRecord.getItems().set(0, profilePair);
        serialRecord.setFrame(profileData);

        // Encodes the merged record and turns the ints back into the byte array that goes into
        // ProfileContent.
        byte[] profile = AppUiUtils.intsToBytes(SerialCodec.encode(serialRecord));

        // For a device profile the row in tDeviceProfile is matched on Id and the selected device
        // code, and the other columns are copied from deviceProfile unchanged.
        if ("device".equals(getActivity().getIntent().getStringExtra("type"))) {
            final ContentValues values = new ContentValues();
            values.put("Id", deviceProfile.getId());
            values.put("ProfileName", deviceProfile.getProfileName());
            values.put("ProfileContent", profile);
            values.put("DeviceType", CodeMapper.selectedCode);
            values.put("ModeType", deviceProfile.getModeType());
            values.put("Flag", deviceProfile.getFlag());
            ActivityStackManager.getInstance().getDeviceManager().update(
                    "tDeviceProfile",
                    values,
                    "Id=? and deviceType=?",
                    new String[]{String.valueOf(deviceProfile.getId()),
                            String.valueOf(CodeMapper.selectedCode)}
            );
        } else {
            // For a local profile the row in the table for deviceMode is matched on ProfileName
            // and device code, with State written as 1. ProfileDao.removeLocalProfile is then
            // called with that profile's id.
            final ContentValues values = new ContentValues();
            values.put("Id", profileInfo.getId());
            values.put("ProfileName", profileInfo.getProfileName());
            values.put("ProfilePos", profileInfo.getProfilePos());
            values.put("Game", profileInfo.getGame());
            values.put("ProfileContent", profile);
            values.put("State", 1);
            values.put("DeviceType", CodeMapper.selectedCode);
            values.put("Type", profileInfo.getType());
            ActivityStackManager.getInstance().getDeviceManager().update(
                    TableNames.getLocalProfileTableForType(deviceMode),
                    values,
                    "ProfileName=? and deviceType=?",
                    new String[]{profileInfo.getProfileName(), String.valueOf(CodeMapper.selectedCode)}
            );
            ProfileDao.removeLocalProfile(getContext(), deviceMode, profileInfo.getId());
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    /**
     * Dispatches every click by view id. Toggle ids expand or collapse panels. The +/- ids set
     * userChanged and step a slider, so the write happens in onProgressChanged. Key ids open a
     * dialog. Reset and clear ids rewrite part of a model and send it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the stick dialog for epsilon slot 0.
            case R.id.imageView_pad_a:
                openStickDialog(0);
                break;
            // Restores mouse settings from the bundled file. mouseData is replaced with that
            // file's payload and the controls are redrawn. Bytes 160 to 195 of the file are then
            // sent as one 36-byte block (page 3, block 3, area 0), and the shared copy takes the
            // new payload object.
            case R.id.mouse_recovery:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                mouseData = ((com.ralmenix.device_manager.newapp.profile.model.SerialPair) com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getItems().get(0)).getPayload();
                refreshUi();
                byte[] data = new byte[36];
                System.arraycopy(readDefaultProfile(), 160, data, 0, 36);
                sendBytes(3, data, 3, 0, 144);
                ActivityStackManager.getInstance().getProfileData().setPayload(mouseData);
                ToastUtil.show(getContext(), R.string.reset_success_new);
                break;
            // Same as mouse_recovery, but the source is defaultProfile, the stored profile as it
            // was at load time, so mouse changes made on this screen are undone.
            case R.id.mouse_default:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                mouseData = ((com.ralmenix.device_manager.newapp.profile.model.SerialPair) com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(defaultProfile)).getItems().get(0)).getPayload();
                refreshUi();
                byte[] data2 = new byte[36];
                System.arraycopy(defaultProfile, 160, data2, 0, 36);
                sendBytes(3, data2, 3, 0, 144);
                ActivityStackManager.getInstance().getProfileData().setPayload(mouseData);
                ToastUtil.show(getContext(), R.string.default_success_new);
                break;
            // Reverts function settings to the load-time profile. The 12 unsigned values at
            // offsets 196 to 207 are sent with block 4, area 0.
            case R.id.funciton_default:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                functionData = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfile)).getItems().get(0).getMeta();

                refreshUi();
                int[] data3 = new int[12];
                System.arraycopy(AppUiUtils.bytesToUnsignedInts(defaultProfile), 196, data3, 0, 12);

                sendInts(1, data3, 4, 0, 144);
                ActivityStackManager.getInstance().getProfileData().setMeta(functionData);
                ToastUtil.show(getContext(), R.string.default_success_new);
                break;

            // Same as funciton_default, but the meta and the 12 values at offsets 196 to 207 both
            // come from the bundled file.
            case R.id.funciton_recovery:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                functionData = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getItems().get(0).getMeta();

                refreshUi();
                int[] data5 = new int[12];
                System.arraycopy(AppUiUtils.bytesToUnsignedInts(readDefaultProfile()), 196, data5, 0, 12);

                sendInts(1, data5, 4, 0, 144);
                ActivityStackManager.getInstance().getProfileData().setMeta(functionData);
                ToastUtil.show(getContext(), R.string.reset_success_new);
                break;
            case R.id.fragment_normal_mouse_onoff:
                if (mouseOn) {
                    mouseOn = false;
                    mouseOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
                    mouseLL.setVisibility(View.GONE);
                } else {
                    mouseOn = true;
                    mouseOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
                    mouseLL.setVisibility(View.VISIBLE);
                }
                break;
            // Closing the assignment section also closes its keyboard, joystick and mouse
            // sub-panels and resets their flags. Opening it shows the keyboard and mouse rows but
            // leaves each sub-panel closed.
            case R.id.fragment_normal_assign_onoff:
                if (assignOn) {
                    assignOn = false;
                    assignOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
                    padLL.setVisibility(View.GONE);
                    assignKeyboardRL.setVisibility(View.GONE);
                    assignMouseRL.setVisibility(View.GONE);

                    keyboardOn = false;
                    keyboardOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    keyboardPadLL.setVisibility(View.GONE);
                    joystickOn = false;
                    joystickOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    joystickPadLL.setVisibility(View.GONE);
                    mouseAssignOn = false;
                    mouseAssignOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    mousePadLL.setVisibility(View.GONE);
                } else {
                    assignOn = true;
                    assignOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
                    padLL.setVisibility(View.VISIBLE);
                    assignKeyboardRL.setVisibility(View.VISIBLE);
                    assignMouseRL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fragment_normal_function_onoff:
                if (functionOn) {
                    functionOn = false;
                    functionOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
                    functionSettingView.setVisibility(View.GONE);
                } else {
                    functionOn = true;
                    functionOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
                    functionSettingView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fragment_normal_keyboard_onoff:
                if (keyboardOn) {
                    keyboardOn = false;
                    keyboardOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    keyboardPadLL.setVisibility(View.GONE);
                } else {
                    keyboardOn = true;
                    keyboardOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    keyboardPadLL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fragment_normal_assign_joystick_onoff:
                if (joystickOn) {
                    joystickOn = false;
                    joystickOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    joystickPadLL.setVisibility(View.GONE);
                } else {
                    joystickOn = true;
                    joystickOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    joystickPadLL.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.fragment_normal_assign_mouse_onoff:
                if (mouseAssignOn) {
                    mouseAssignOn = false;
                    mouseAssignOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    mousePadLL.setVisibility(View.GONE);
                } else {
                    mouseAssignOn = true;
                    mouseAssignOnOff.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    mousePadLL.setVisibility(View.VISIBLE);
                }
                break;

            // The picker sets the label, the version, joystickIndex and the press-image icon for
            // the chosen stick. Then it sends the version with block 2, area 5. For a mode other
            // than 0 to 2, only the current version is resent.
            case R.id.button_joystick:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                new DpadPickerDialog(getContext(), new ModeListener() {
                    @Override
                    public void onModeSelected(int mode) {
                        switch (mode){
                            case 0:
                                joystickModelTV.setText("L-STICK");
                                profileData.setVersion(0);
                                // joystickIndex is 2, 1 or 3 for modes 0, 1 and 2. The icon comes
                                // from epsilon at twice that value (4, 2, 6), the same slot a
                                // later joystick_pressImg click edits.
                                joystickIndex = 2;
                                joystickPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getEpsilon()[4],deviceMode));
                                break;
                            case 1:
                                joystickModelTV.setText("D-PAD");
                                profileData.setVersion(1);
                                joystickIndex = 1;
                                joystickPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getEpsilon()[2],deviceMode));
                                break;
                            case 2:
                                joystickModelTV.setText("R-STICK");
                                joystickIndex = 3;
                                profileData.setVersion(2);
                                joystickPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(profileData.getEpsilon()[6],deviceMode));
                                break;
                        }
                        sendInts(1, new int[]{profileData.getVersion()}, 2, 5, 144);
                    }
                }).show();
                break;
            // The d-pad directions edit delta slots 0, 2, 4 and 6; openDpadDialog sends the whole
            // delta array after a change.
            case R.id.dpad_up:
                openDpadDialog(0);
                break;
            case R.id.dpad_down:
                openDpadDialog(2);
                break;
            case R.id.dpad_left:
                openDpadDialog(4);
                break;
            case R.id.dpad_right:
                openDpadDialog(6);
                break;
            // Doubles joystickIndex to reach the epsilon slot. After the picker chose mode 0, for
            // example, index 2 gives slot 4, which openStickDialog treats as a stick because it is
            // 2, 4 or 6.
            case R.id.joystick_pressImg:
                openStickDialog(joystickIndex * 2);
                break;
            case R.id.touchpadImg:
                openButtonDialog(46);
                break;
            case R.id.button_touchpad_1:
                openButtonDialog(48);
                break;
            case R.id.button_touchpad_2:
                openButtonDialog(50);
                break;
            case R.id.button_touchpad_3:
                openButtonDialog(52);
                break;
            case R.id.button_touchpad_4:
                openButtonDialog(54);
                break;
            // Mouse buttons edit beta at even indices, the same indices refreshUi reads for their
            // icons.
            case R.id.mouse_left:
                openMouseButtonDialog(0);
                break;
            case R.id.mouse_right:
                openMouseButtonDialog(2);
                break;
            case R.id.scroll_up:
                openMouseButtonDialog(14);
                break;
            case R.id.scroll_down:
                openMouseButtonDialog(16);
                break;
            case R.id.scroll_press:
                openMouseButtonDialog(4);
                break;
            case R.id.mouse_forward:
                openMouseButtonDialog(6);
                break;
            case R.id.mouse_after:
                openMouseButtonDialog(8);
                break;
            case R.id.volume_add:
                openMouseButtonDialog(10);
                break;
            case R.id.volume_minus:
                openMouseButtonDialog(12);
                break;
            case R.id.mouse_right_1:
                openMouseButtonDialog(18);
                break;
            case R.id.mouse_right_2:
                openMouseButtonDialog(20);
                break;
            case R.id.mouse_right_3:
                openMouseButtonDialog(22);
                break;
            // Restores alpha, delta, epsilon and version from the bundled file, with a separate
            // decode for each field. Then it refreshes both side pages and this screen, and starts
            // the three-step chained write.
            case R.id.pad_recovery:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                profileData.setAlpha(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getAlpha());
                profileData.setDelta(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getDelta());
                profileData.setEpsilon(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getEpsilon());
                profileData.setVersion(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getVersion());
                mouseFragment.updateState(profileData, deviceMode);
                functionFragment.updateState(profileData, deviceMode);
                refreshUi();
                // Both flags are set before alpha is sent. The replies then drive delta (area 4)
                // and epsilon plus version (area 7) through bleReceiver, and the loading dialog
                // opened here stays up until the last reply.
                needResetSend = true;
                needDefaultSend = true;
                sendBytes(4, AppUiUtils.intsToBytes(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getAlpha()), 2, 1, 144);
                ToastUtil.show(getContext(), R.string.reset_success_new);
                break;

            // Same chained restore as pad_recovery, but the source is the load-time profile bytes.
            case R.id.pad_default:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                profileData.setAlpha(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(defaultProfile)).getFrame().getAlpha());
                profileData.setDelta(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(defaultProfile)).getFrame().getDelta());
                profileData.setEpsilon(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(defaultProfile)).getFrame().getEpsilon());
                profileData.setVersion(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(defaultProfile)).getFrame().getVersion());
                mouseFragment.updateState(profileData, deviceMode);
                functionFragment.updateState(profileData, deviceMode);
                refreshUi();
                needResetSend = true;
                needDefaultSend = true;
                sendBytes(4, AppUiUtils.intsToBytes(profileData.getAlpha()), 2, 1, 144);
                ToastUtil.show(getContext(), R.string.default_success_new);
                break;

            // Writes 14 into selected even slots of three key arrays, then starts the same chained
            // write as the reset buttons: alpha now, then delta and epsilon on later replies.
            case R.id.pad_delete:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                // Clears alpha's even slots 4 to 32. The touchpad slots 46 to 54 are cleared
                // separately just below.
                for (int i = 4; i<34; i++){
                    if(i % 2 == 0){
                        profileData.getAlpha()[i] = 14;
                    }
                }
                profileData.getAlpha()[46] = 14;
                profileData.getAlpha()[48] = 14;
                profileData.getAlpha()[50] = 14;
                profileData.getAlpha()[52] = 14;
                profileData.getAlpha()[54] = 14;
                // Clears even delta slots 0 to 14 and, in the next loop, even epsilon slots 0 to
                // 6. Odd slots keep their values.
                for(int i = 0; i<16;i++){
                    if(i%2 == 0){
                        profileData.getDelta()[i] = 14;
                    }
                }
                for(int i = 0; i<8;i++){
                    if(i%2 == 0){
                        profileData.getEpsilon()[i] = 14;
                    }
                }
                mouseFragment.updateState(profileData, deviceMode);
                functionFragment.updateState(profileData, deviceMode);
                refreshUi();
                // Here the flags are set after the send. The reply is handled by bleReceiver in a
                // later message on the main thread, after this click handler returns, so it still
                // sees them.
                sendBytes(4, AppUiUtils.intsToBytes(profileData.getAlpha()), 2, 1, 144);
                needResetSend = true;
                needDefaultSend = true;
                ToastUtil.show(getContext(), R.string.empty_success_new);
                break;

            // Restores only epsilon and version from the load-time profile and sends them in one
            // write. It does not refresh the side pages.
            case R.id.pad_joystick_default:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                profileData.setEpsilon(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(defaultProfile)).getFrame().getEpsilon());
                profileData.setVersion(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(defaultProfile)).getFrame().getVersion());
                refreshUi();
                // Area 7 always takes epsilon with version appended. An epsilon of n values gives
                // an (n + 1)-value write whose last value is version, as in openStickDialog and
                // bleReceiver.
                int[] temp = new int[profileData.getEpsilon().length + 1];
                for(int i = 0; i < profileData.getEpsilon().length;i++) {
                    temp[i] = profileData.getEpsilon()[i];
                }
                temp[profileData.getEpsilon().length] = profileData.getVersion();
                sendInts(1, temp, 2, 7, 144);
                ToastUtil.show(getContext(), R.string.default_success_new);
                break;

            // Restores the beta mouse-key array from the bundled file and sends all of it with
            // page 2, block 2, area 2.
            case R.id.pad_mouse_recovery:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                profileData.setBeta(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame().getBeta());
                refreshUi();
                sendBytes(2, AppUiUtils.intsToBytes(profileData.getBeta()), 2, 2, 144);
                ToastUtil.show(getContext(), R.string.reset_success_new);
                break;
            case R.id.pad_mouse_default:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                profileData.setBeta(com.ralmenix.device_manager.newapp.profile.model.SerialCodec.decode(com.ralmenix.device_manager.newapp.util.AppUiUtils.bytesToUnsignedInts(defaultProfile)).getFrame().getBeta());
                refreshUi();
                sendBytes(2, AppUiUtils.intsToBytes(profileData.getBeta()), 2, 2, 144);
                ToastUtil.show(getContext(), R.string.default_success_new);
                break;
            // Writes 14 into every even beta slot and 0 into every odd one, then sends the whole
            // array. The side pages are not refreshed, because they are not given beta here.
            case R.id.pad_mouse_delete:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                for(int i = 0; i<profileData.getBeta().length;i++){
                    if(i%2 == 0){
                        profileData.getBeta()[i] = 14;
                    }else{
                        profileData.getBeta()[i] = 0;
                    }
                }
                refreshUi();
                sendBytes(2, AppUiUtils.intsToBytes(profileData.getBeta()), 2, 2, 144);
                ToastUtil.show(getContext(), R.string.default_success_new);
                break;
            // Each tip icon opens a ConfirmAlert with its own help string and keeps it in
            // tipDialog.
            case R.id.mouse_dpi_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_dpi));
                tipDialog.showMessage();
                break;
            // The DPI panel opens only when "dpi_type" is 400. Values 100, 200 and 300 show their
            // own toasts, and any other value returns silently.
            case R.id.dpi:
                if(PreferenceUtils.getInt(getContext(), "dpi_type") != 400) {
                    switch (PreferenceUtils.getInt(getContext(), "dpi_type")){
                        case 100:
                            ToastUtil.show(getContext(), R.string.dpi_tip_no_mouse);
                            return;
                        case 200:
                            ToastUtil.show(getContext(), R.string.dpi_tip_not_hori_mouse);
                            return;
                        case 300:
                            ToastUtil.show(getContext(), R.string.dpi_tip_hori_mouse_error_ver);
                            return;
                    }
                    return;
                }
                if (dpiOn) {
                    dpiOn = false;
                    dpiIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hori_off_small));
                    scaleDpiRL.setVisibility(View.GONE);
                } else {
                    dpiOn = true;
                    dpiIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hori_on_small));
                    scaleDpiRL.setVisibility(View.VISIBLE);
                }
                break;
            // Each +/- pair follows one pattern: set userChanged, then move the slider one step.
            // setProgress calls onProgressChanged right away when the value changes, and that call
            // performs the write and clears the flag.
            case R.id.dpi_minus:
                userChanged = true;
                dpiSeekbar.setProgress(dpiSeekbar.getProgress() - 1);
                break;
            case R.id.dpi_add:
                userChanged = true;
                dpiSeekbar.setProgress(dpiSeekbar.getProgress() + 1);
                break;
            case R.id.mouse_dead_zone_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_zone));
                tipDialog.showMessage();
                break;
            case R.id.dead_zone:
                if (deadZoneOn) {
                    deadZoneOn = false;
                    deadZoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    scaleDeadZoneRL.setVisibility(View.GONE);
                } else {
                    deadZoneOn = true;
                    deadZoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    scaleDeadZoneRL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mousedeadzone_minus:
                userChanged = true;
                deadZoneSeekbar.setProgress(deadZoneSeekbar.getProgress() - 1);
                break;
            case R.id.mousedeadzone_add:
                userChanged = true;
                deadZoneSeekbar.setProgress(deadZoneSeekbar.getProgress() + 1);
                break;
            case R.id.mouse_speed_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_speed));
                tipDialog.showMessage();
                break;
            case R.id.speed:
                if (speedOn) {
                    speedOn = false;
                    speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    scaleSpeedXRL.setVisibility(View.GONE);
                    scaleSpeedYRL.setVisibility(View.GONE);
                } else {
                    speedOn = true;
                    speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    scaleSpeedXRL.setVisibility(View.VISIBLE);
                    scaleSpeedYRL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.speedx_minus:
                userChanged = true;
                speedXSeekbar.setProgress(speedXSeekbar.getProgress() - 1);
                break;
            case R.id.speedx_add:
                userChanged = true;
                speedXSeekbar.setProgress(speedXSeekbar.getProgress() + 1);
                break;
            case R.id.speedy_minus:
                userChanged = true;
                speedYSeekbar.setProgress(speedYSeekbar.getProgress() - 1);
                break;
            case R.id.speedy_add:
                userChanged = true;
                speedYSeekbar.setProgress(speedYSeekbar.getProgress() + 1);
                break;
            case R.id.mouse_yx_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_yx));
                tipDialog.showMessage();
                break;
            case R.id.yx:
                if (yxOn) {
                    yxOn = false;
                    yxIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    scaleYxRL.setVisibility(View.GONE);
                } else {
                    yxOn = true;
                    yxIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    scaleYxRL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.yx_minus:
                userChanged = true;
                yxSeekbar.setProgress(yxSeekbar.getProgress() - 1);
                break;
            case R.id.yx_add:
                userChanged = true;
                yxSeekbar.setProgress(yxSeekbar.getProgress() + 1);
                break;
            case R.id.vertical_look_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.invert_vertical_lock));
                tipDialog.showMessage();
                break;
            case R.id.mouse_ballistic_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_ballistic));
                tipDialog.showMessage();
                break;
            case R.id.ballistic:
                if (ballisticOn) {
                    ballisticOn = false;
                    ballisticIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    ballisticDetailLL.setVisibility(View.GONE);
                } else {
                    ballisticOn = true;
                    ballisticIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    ballisticDetailLL.setVisibility(View.VISIBLE);
                }
                break;
            // Resets the ballistic curve to a straight line. The map and list are reseeded with
            // only the end points, the 21 tags are rebuilt, the view is redrawn, and the tags are
            // sent and stored.
            case R.id.button_line:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                ballisticMap.clear();
                ballisticXs.clear();
                ballisticMap.put(0, 0);
                ballisticMap.put(20, 100);
                ballisticXs.add(0);
                ballisticXs.add(20);
                // Slots 0 and 20 hold plain 0 and 100. Every slot between gets 128 + i * 5, so
                // slot 4 holds 148: bit 7 marks it interpolated, and the low bits give 20, its Y
                // on the line from (0, 0) to (20, 100). Slots 21 to 23 stay 0.
                int[] tempTab = new int[24];
                tempTab[0] = 0;
                tempTab[20] = 100;
                for (int i = 1; i < 20; i++) {
                    tempTab[i] = 128 + (i * 5);
                }

                // Sorts ascending by value, the same order as natural Integer ordering.
                Comparator<Integer> comparatorSort = new Comparator<Integer>() {
                    // 升序
                    public int compare(Integer o1, Integer o2) {
                        if (o1 < o2) {
                            return -1;
                        } else if (o1.intValue() == o2.intValue()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }

                };
                Collections.sort(ballisticXs, comparatorSort);

                ballisticXSeekbar.setProgress(0);
                ballisticYSeekbar.setProgress(0);
                ballisticCurveView.setNowX(0);
                ballisticCurveView.setNowY(0);
                ballisticCurveView.setListX(ballisticXs);
                ballisticCurveView.setmHashMap(ballisticMap);
                ballisticCurveView.postInvalidate();
                // All 24 entries are sent with page 2, block 3, area 6, the same write the Y
                // slider makes after computeBallisticTable.
                sendBytes(2, AppUiUtils.intsToBytes(tempTab), 3, 6, 144);
                mouseData.setTags(tempTab);
                ActivityStackManager.getInstance().getProfileData().getPayload().setTags(tempTab);
                break;
            // No userChanged here. onBallisticSeek runs on any X change and never sends, so it
            // needs no flag.
            case R.id.ballisticX_minus:
                ballisticXSeekbar.setProgress(ballisticXSeekbar.getProgress() - 1);
                break;
            case R.id.ballisticX_add:
                ballisticXSeekbar.setProgress(ballisticXSeekbar.getProgress() + 1);
                break;
            case R.id.ballisticY_minus:
                userChanged = true;
                ballisticYSeekbar.setProgress(ballisticYSeekbar.getProgress() - 1);
                break;
            case R.id.ballisticY_add:
                userChanged = true;
                ballisticYSeekbar.setProgress(ballisticYSeekbar.getProgress() + 1);
                break;
            case R.id.game_dead_zone_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_dead_zone));
                tipDialog.showMessage();
                break;
            case R.id.game_dead_zone:
                if (gameDeadZoneOn) {
                    gameDeadZoneOn = false;
                    gameDeadZoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    gameDeadZoneDetailLL.setVisibility(View.GONE);
                } else {
                    gameDeadZoneOn = true;
                    gameDeadZoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    gameDeadZoneDetailLL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.deadzoneX_minus:
                userChanged = true;
                deadZoneXSeekbar.setProgress(deadZoneXSeekbar.getProgress() - 1);
                break;
            case R.id.deadzoneX_add:
                userChanged = true;
                deadZoneXSeekbar.setProgress(deadZoneXSeekbar.getProgress() + 1);
                break;
            case R.id.deadzoneY_minus:
                userChanged = true;
                deadZoneYSeekbar.setProgress(deadZoneYSeekbar.getProgress() - 1);
                break;
            case R.id.deadzoneY_add:
                userChanged = true;
                deadZoneYSeekbar.setProgress(deadZoneYSeekbar.getProgress() + 1);
                break;
            case R.id.mouse_trajectory_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_trajectory));
                tipDialog.showMessage();
                break;
            case R.id.trajectory:
                if (trajectoryOn) {
                    trajectoryOn = false;
                    trajectoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    trajectoryDetailLL.setVisibility(View.GONE);
                } else {
                    trajectoryOn = true;
                    trajectoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    trajectoryDetailLL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.trajetoryK_minus:
                userChanged = true;
                trajectoryKSeekbar.setProgress(trajectoryKSeekbar.getProgress() - 1);
                break;
            case R.id.trajetoryK_add:
                userChanged = true;
                trajectoryKSeekbar.setProgress(trajectoryKSeekbar.getProgress() + 1);
                break;
            case R.id.trajetoryB_minus:
                userChanged = true;
                // B's +/- buttons also set trajectoryBChanged, because the B case in
                // onProgressChanged writes only when both flags are set.
                trajectoryBChanged = true;
                trajectoryBSeekbar.setProgress(trajectoryBSeekbar.getProgress() - 1);
                break;
            case R.id.trajetoryB_add:
                userChanged = true;
                trajectoryBChanged = true;
                trajectoryBSeekbar.setProgress(trajectoryBSeekbar.getProgress() + 1);
                break;
            case R.id.funciton_walkBtn_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_walkbtn));
                tipDialog.showMessage();
                break;
            case R.id.walkBtn:
                if (walkOn) {
                    walkOn = false;
                    walkIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    scaleWalkRL.setVisibility(View.GONE);
                    walkHoldRL.setVisibility(View.GONE);
                } else {
                    walkOn = true;
                    walkIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    scaleWalkRL.setVisibility(View.VISIBLE);
                    walkHoldRL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.walk_minus:
                userChanged = true;
                walkSeekbar.setProgress(walkSeekbar.getProgress() - 1);
                break;
            case R.id.walk_add:
                userChanged = true;
                walkSeekbar.setProgress(walkSeekbar.getProgress() + 1);
                break;
            case R.id.funciton_snipeBtn_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_snipebtn));
                tipDialog.showMessage();
                break;
            case R.id.snipeBtn:
                if (snipeOn) {
                    snipeOn = false;
                    snipeIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    scaleSnipeYRL.setVisibility(View.GONE);
                    scaleSnipeXRL.setVisibility(View.GONE);
                    snipeHoldRL.setVisibility(View.GONE);
                } else {
                    snipeOn = true;
                    snipeIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    scaleSnipeYRL.setVisibility(View.VISIBLE);
                    scaleSnipeXRL.setVisibility(View.VISIBLE);
                    snipeHoldRL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.snipeX_minus:
                userChanged = true;
                snipeXSeekbar.setProgress(snipeXSeekbar.getProgress() - 1);
                break;
            case R.id.snipeX_add:
                userChanged = true;
                snipeXSeekbar.setProgress(snipeXSeekbar.getProgress() + 1);
                break;
            case R.id.snipeY_minus:
                userChanged = true;
                snipeYSeekbar.setProgress(snipeYSeekbar.getProgress() - 1);
                break;
            case R.id.snipeY_add:
                userChanged = true;
                snipeYSeekbar.setProgress(snipeYSeekbar.getProgress() + 1);
                break;
            case R.id.funciton_quickBtn_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_quickbtn));
                tipDialog.showMessage();
                break;
            case R.id.quickBtn:
                if (quickOn) {
                    quickOn = false;
                    quickIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    quickOutputRL.setVisibility(View.GONE);
                    quickHoldRL.setVisibility(View.GONE);
                } else {
                    quickOn = true;
                    quickIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    quickOutputRL.setVisibility(View.VISIBLE);
                    quickHoldRL.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the output picker. The chosen mode updates the icon with the same mapping as
            // refreshUi, then {mode, hold flag} is sent with block 4, area 4 and stored as the
            // scale.
            case R.id.quick_output:
                if(officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                    return;
                }
                OutputSelectDialog dialog44 = new OutputSelectDialog(getContext(),new OutputSelectListener() {
                    @Override
                    public void onOutputSelected(int mode) {
                        switch (mode){
                            case 0:
                                quickOutputIcon.setImageResource(R.mipmap.hori_output_1);
                                break;
                            case 1:
                                quickOutputIcon.setImageResource(R.mipmap.hori_output_3);
                                break;
                            case 2:
                                quickOutputIcon.setImageResource(R.mipmap.hori_output_2);
                                break;
                            case 3:
                                quickOutputIcon.setImageResource(R.mipmap.hori_output_4);
                                break;
                        }
                        sendInts(1, new int[]{mode, quickHoldSwitch.isOpened() ? 1 : 0}, 4, 4, 144);
                        functionData.setScale(mode);
                        ActivityStackManager.getInstance().getProfileData().getMeta().setScale(mode);
                    }
                });
                dialog44.show();
                break;

            // The tab buttons restyle both tabs and switch the pager page. When the page actually
            // changes, onPageSelected applies the same styling again.
            case R.id.normalBtn:
                normalTab.setTextColor(getResources().getColor(R.color.white));
                normalTab.setBackground(getResources().getDrawable(R.drawable.tab_shape_select));
                functionTab.setTextColor(getResources().getColor(R.color.main_color));
                functionTab.setBackground(getResources().getDrawable(R.drawable.tab_shape_normal));
                sideViewPager.setCurrentItem(0);
                break;

            case R.id.funcitonBtn:
                functionTab.setTextColor(getResources().getColor(R.color.white));
                functionTab.setBackground(getResources().getDrawable(R.drawable.tab_shape_select));
                normalTab.setTextColor(getResources().getColor(R.color.main_color));
                normalTab.setBackground(getResources().getDrawable(R.drawable.tab_shape_normal));
                sideViewPager.setCurrentItem(1);
                break;
        }
        // A +/- press at a slider limit fires no progress callback, so the flags are cleared here.
        userChanged = false;
        trajectoryBChanged = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Handles two kinds of change. A drag arrives with fromUser true and userChanged false, so
        // only drawing and the ballistic map update here, and onStopTrackingTouch makes the write.
        // A +/- click arrives with userChanged true, so the case sends, stores and clears the
        // flag.
        if (officialType) {
            // The officialType block only reacts to button-driven changes. It shows the tip and
            // redraws from the models, which moves the slider back.
            if (userChanged) {
                ToastUtil.show(getContext(), R.string.offical_type_tip);
                refreshUi();
                return;
            }
        }
        switch (seekBar.getId()) {
            // Sends progress + 1 with block 3, area 1, the inverse of the - 1 applied in
            // refreshUi.
            case R.id.scaleseekbar_dpi:
                if (userChanged) {
                    userChanged = false;
                    sendInts(1, new int[]{progress + 1}, 3, 1, 144);
                    mouseData.setFirst(progress + 1);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setFirst(progress + 1);
                }
                return;
            // The dead-zone write clears userChanged, then falls into the speed X case. That case
            // and the block after the switch both test the flag, now false, so the dead-zone
            // change sends nothing more.
            case R.id.scaleseekbar_deadzone:
                if (userChanged) {
                    userChanged = false;
                    sendInts(1, new int[]{progress}, 3, 2, 144);
                    mouseData.setSecond(progress);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setSecond(progress);
                }
                // falls through
            case R.id.scaleseekbar_speedx:
                // Area 3 always carries the X and Y speeds together, so changing X sends the Y
                // slider's current value too.
                if (userChanged) {
                    userChanged = false;
                    sendInts(1, new int[]{progress, speedYSeekbar.getProgress()}, 3, 3, 144);
                    mouseData.setThird(progress);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setThird(progress);
                }
                break;
            // Speed Y breaks out of the switch rather than returning, so its write is the block
            // after the switch.
            case R.id.scaleseekbar_speedy:
                break;
            // Splits the two-byte value back into low and high bytes. Progress 300 becomes 300 &
            // 0xff = 44 and 300 >> 8 = 1, the pair refreshUi recombines.
            case R.id.scaleseekbar_yx:
                if (userChanged) {
                    userChanged = false;
                    sendInts(1, new int[]{progress & 0xff, progress >> 8}, 3, 4, 144);
                    mouseData.setKeys(new int[]{progress & 0xff, progress >> 8});
                    ActivityStackManager.getInstance().getProfileData().getPayload().setKeys(new int[]{progress & 0xff, progress >> 8});
                }
                return;
            // X changes never send. They move the Y slider to the Y at that X: stored, or
            // interpolated by onBallisticSeek.
            case R.id.scaleseekbar_BallisticX:
                onBallisticSeek(seekBar);
                return;
            case R.id.scaleseekbar_BallisticY:
                // The point is added or moved only for a drag or a button step. When
                // onBallisticSeek or refreshUi moves this slider, neither condition holds, so the
                // map keeps its values.
                if (fromUser || userChanged) {
                    if (!ballisticXs.contains(nowX)) {
                        ballisticXs.add(nowX);
                    }
                    ballisticMap.put(nowX, progress);
                    ballisticCurveView.setListX(ballisticXs);
                    ballisticCurveView.setmHashMap(ballisticMap);
                }
                // The curve marker follows every Y change, whatever its source.
                ballisticCurveView.setNowY(progress);
                ballisticCurveView.postInvalidate();
                // Only the button path writes here. It rebuilds the 21-entry table and sends it.
                // Drags write once, in onStopTrackingTouch.
                if (userChanged) {
                    userChanged = false;
                    computeBallisticTable(seekBar);
                    // The buffer has 24 bytes, but only the first 21 are filled. The (byte) cast
                    // turns flagged values of 128 and above into negative Java bytes with the same
                    // bit pattern; the stored tags are taken back from this buffer through
                    // bytesToUnsignedInts.
                    byte[] temp = new byte[24];
                    for (int i = 0; i < 21; i++) {
                        temp[i] = (byte) ballisticTable.get(i).intValue();
                    }
                    sendBytes(2, temp, 3, 6, 144);
                    mouseData.setTags(AppUiUtils.bytesToUnsignedInts(temp));
                    ActivityStackManager.getInstance().getProfileData().getPayload().setTags(AppUiUtils.bytesToUnsignedInts(temp));
                }
                return;
            // Updates both views for every change, with X and Y ovals set to the same size.
            // Progress 25 gives 64 * 25 / 100 = 16.
            case R.id.scaleseekbar_deadzoneX:
                deadZoneOvalSize = 64 * progress / 100f;
                deadZoneView.setOvalX(deadZoneOvalSize);
                deadZoneView.setOvalY(deadZoneOvalSize);
                deadZoneView.postInvalidate();
                trajectoryView.setOvalX(deadZoneOvalSize);
                trajectoryView.setOvalY(deadZoneOvalSize);
                trajectoryView.postInvalidate();
                // A button step resets B to 0 before sending {progress, progress, K, 0} with block
                // 3, area 7. The value is then stored as both mode and level. userChanged is
                // cleared first, so the nested B callback sends nothing.
                if (userChanged) {
                    userChanged = false;
                    trajectoryBSeekbar.setProgress(0);
                    mouseData.setWeight(0);
                    sendInts(1, new int[]{progress, progress, trajectoryKSeekbar.getProgress(), 0}, 3, 7, 144);
                    mouseData.setMode(progress);
                    mouseData.setLevel(progress);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setMode(progress);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setLevel(progress);
                }
                return;
            // K is applied to both views. When the stored weight is not 0, B is reset to 0 first.
            // Inside that nested B callback trajectoryBChanged is false, so it only redraws.
            case R.id.scaleseekbar_trajetoryK:
                trajectoryK = progress / 100f;
                if(mouseData.getWeight() != 0) {
                    trajectoryBSeekbar.setProgress(0);
                }
                trajectoryView.setA(trajectoryK);
                trajectoryView.postInvalidate();
                deadZoneView.setA(trajectoryK);
                deadZoneView.postInvalidate();
                // Sends K together with the B slider's current value in area 8, and stores that B
                // value as the weight. After the reset above, that is 0.
                if (userChanged) {
                    userChanged = false;
                    sendInts(1, new int[]{progress, trajectoryBSeekbar.getProgress()}, 3, 8, 144);
                    mouseData.setRank(progress);
                    mouseData.setWeight(trajectoryBSeekbar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getPayload().setRank(progress);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(trajectoryBSeekbar.getProgress());
                }
                return;
            // B's radius is its fraction of the current oval size. With dead-zone X at 50 (oval
            // 32) and B at 25, the radius is 0.25 * 32 = 8.
            case R.id.scaleseekbar_trajetoryB: {
                float radius = progress / 100f * deadZoneOvalSize;
                trajectoryView.setB(radius);
                trajectoryView.postInvalidate();
                deadZoneView.setB(radius);
                deadZoneView.postInvalidate();
                // Writing only when trajectoryBChanged is also set keeps B resets made inside the
                // K or dead-zone handlers from sending a second area 8 write.
                if (userChanged && trajectoryBChanged) {
                    userChanged = false;
                    trajectoryBChanged = false;
                    sendInts(1, new int[]{trajectoryKSeekbar.getProgress(), progress}, 3, 8, 144);
                    mouseData.setWeight(progress);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(progress);
                }
                return;
            }
            // Sends the walk value with the walk hold flag, the same pair onOpened and onClosed
            // send for the walk switch.
            case R.id.scaleseekbar_walkBtn:
                if (userChanged) {
                    userChanged = false;
                    sendInts(1, new int[]{progress, walkHoldSwitch.isOpened() ? 1 : 0}, 4, 2, 144);
                    functionData.setMiddle(progress);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setMiddle(progress);
                }
                return;
            // The snipe X and Y cases each send the full {X, Y, hold} group, with the slider that
            // changed in its own position.
            case R.id.scaleseekbar_snipeBtnX:
                if (userChanged) {
                    userChanged = false;
                    sendInts(1, new int[]{progress, snipeYSeekbar.getProgress(), snipeHoldSwitch.isOpened() ? 1 : 0}, 4, 3, 144);
                    functionData.setWidth(progress);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setWidth(progress);
                }
                return;
            case R.id.scaleseekbar_snipeBtnY:
                if (userChanged) {
                    userChanged = false;
                    sendInts(1, new int[]{snipeXSeekbar.getProgress(), progress, snipeHoldSwitch.isOpened() ? 1 : 0}, 4, 3, 144);
                    functionData.setHeight(progress);
                    ActivityStackManager.getInstance().getProfileData().getMeta().setHeight(progress);
                }
                return;
            // Sliders without a case, dead-zone Y among them, return here without sending.
            default:
                return;
        }
        // speed Y (and anything falling through above that is still pending)
        if (userChanged) {
            userChanged = false;
            sendInts(1, new int[]{speedXSeekbar.getProgress(), progress}, 3, 3, 144);
            mouseData.setFourth(progress);
            ActivityStackManager.getInstance().getProfileData().getPayload().setFourth(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Makes the single write for a drag once the finger lifts. Each case sends the same group with
     * the same codes as its button path in onProgressChanged, and stores the value locally and in
     * the shared copy.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.isPressed() || seekBar.isInTouchMode()) {
            // Redraws from the models first, so the dragged slider jumps back, then shows the tip.
            if(officialType) {
                refreshUi();
                ToastUtil.show(getContext(), R.string.offical_type_tip);
                return;
            }
            switch (seekBar.getId()) {
                case R.id.scaleseekbar_dpi:
                    sendInts(1, new int[]{seekBar.getProgress() + 1}, 3, 1, 144);
                    mouseData.setFirst(seekBar.getProgress() + 1);
                    ActivityStackManager.getInstance().getProfileData().getPayload().setFirst(seekBar.getProgress() + 1);
                    break;
                case R.id.scaleseekbar_deadzone:
                    sendInts(1, new int[]{seekBar.getProgress()}, 3, 2, 144);
                    mouseData.setSecond(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getPayload().setSecond(seekBar.getProgress());
                    break;
                case R.id.scaleseekbar_speedx:
                    sendInts(1, new int[]{seekBar.getProgress(), speedYSeekbar.getProgress()}, 3, 3, 144);
                    mouseData.setThird(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getPayload().setThird(seekBar.getProgress());
                    break;
                case R.id.scaleseekbar_speedy:
                    sendInts(1, new int[]{speedXSeekbar.getProgress(), seekBar.getProgress()}, 3, 3, 144);
                    mouseData.setFourth(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getPayload().setFourth(seekBar.getProgress());
                    break;
                case R.id.scaleseekbar_yx:
                    sendInts(1, new int[]{seekBar.getProgress() & 0xff, seekBar.getProgress() >> 8}, 3, 4, 144);
                    mouseData.setKeys(new int[]{seekBar.getProgress() & 0xff, seekBar.getProgress() >> 8});
                    ActivityStackManager.getInstance().getProfileData().getPayload().setKeys(new int[]{seekBar.getProgress() & 0xff, seekBar.getProgress() >> 8});
                    break;
                // Lifting off the X slider reapplies onBallisticSeek, which moves Y to the stored
                // or interpolated value for the final X.
                case R.id.scaleseekbar_BallisticX:
                    onBallisticSeek(seekBar);
                    break;
                // Builds the table from the points the drag placed, then sends and stores all 21
                // tags, as the button path does.
                case R.id.scaleseekbar_BallisticY:
                    computeBallisticTable(seekBar);
                    byte[] temp = new byte[24];
                    for (int i = 0; i < 21; i++) {
                        temp[i] = (byte) ballisticTable.get(i).intValue();
                    }
                    sendBytes(2, temp, 3, 6, 144);
                    mouseData.setTags(AppUiUtils.bytesToUnsignedInts(temp));
                    ActivityStackManager.getInstance().getProfileData().getPayload().setTags(AppUiUtils.bytesToUnsignedInts(temp));
                    break;
                // Resets B to 0, then sends {X, X, K, 0} with block 3, area 7. It stores mode,
                // level and a zero weight, including the zero weight in the shared copy.
                case R.id.scaleseekbar_deadzoneX:
                    trajectoryBSeekbar.setProgress(0);
                    mouseData.setWeight(0);
                    sendInts(1, new int[]{deadZoneXSeekbar.getProgress(), deadZoneXSeekbar.getProgress(), trajectoryKSeekbar.getProgress(), 0}, 3, 7, 144);
                    mouseData.setMode(seekBar.getProgress());
                    mouseData.setLevel(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getPayload().setMode(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getPayload().setLevel(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(0);
                    break;
                case R.id.scaleseekbar_trajetoryK:
                    sendInts(1, new int[]{seekBar.getProgress(), trajectoryBSeekbar.getProgress()}, 3, 8, 144);
                    mouseData.setRank(seekBar.getProgress());
                    mouseData.setWeight(trajectoryBSeekbar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getPayload().setRank(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(trajectoryBSeekbar.getProgress());
                    break;
                case R.id.scaleseekbar_trajetoryB:
                    sendInts(1, new int[]{trajectoryKSeekbar.getProgress(), seekBar.getProgress()}, 3, 8, 144);
                    mouseData.setWeight(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(seekBar.getProgress());
                    break;
                case R.id.scaleseekbar_walkBtn:
                    sendInts(1, new int[]{seekBar.getProgress(), walkHoldSwitch.isOpened() ? 1 : 0}, 4, 2, 144);
                    functionData.setMiddle(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getMeta().setMiddle(seekBar.getProgress());
                    break;
                case R.id.scaleseekbar_snipeBtnX:
                    sendInts(1, new int[]{seekBar.getProgress(), snipeYSeekbar.getProgress(), snipeHoldSwitch.isOpened() ? 1 : 0}, 4, 3, 144);
                    functionData.setWidth(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getMeta().setWidth(seekBar.getProgress());
                    break;
                case R.id.scaleseekbar_snipeBtnY:
                    sendInts(1, new int[]{snipeXSeekbar.getProgress(), seekBar.getProgress(), snipeHoldSwitch.isOpened() ? 1 : 0}, 4, 3, 144);
                    functionData.setHeight(seekBar.getProgress());
                    ActivityStackManager.getInstance().getProfileData().getMeta().setHeight(seekBar.getProgress());
                    break;
            }
        }
    }

    /**
     * Removes each receiver from the same channel it was registered on, before the superclass
     * destroy runs.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bleReceiver);
        getContext().unregisterReceiver(mouseInfoReceiver);
        super.onDestroy();
    }

    /**
     * Moves the Y slider to the curve's value at the selected X. A stored point gives its value
     * directly; otherwise Y is interpolated between the nearest stored points. Finally the marker
     * moves to the new X.
     */
    private void onBallisticSeek(SeekBar seekBar) {
        nowX = seekBar.getProgress();
        // An X with a stored point uses that Y, including the end points 0 and 20, which are
        // always present.
        if (ballisticMap.get(nowX) != null) {
            ballisticYSeekbar.setProgress(ballisticMap.get(nowX));
        } else {
            // 找到左右两侧最近的已设定点，线性插值
            for (int i = 1; i < 20; i++) {
                if (nowX > i) {
                    for (int j = 0; j < ballisticXs.size(); j++) {
                        if (ballisticXs.get(j) == i) {
                            lowerX = i;
                            break;
                        }
                    }
                } else if (nowX < i) {
                    for (int j = 0; j < ballisticXs.size(); j++) {
                        if (ballisticXs.get(j) == i) {
                            upperX = i;
                            i = 20;
                            break;
                        }
                    }
                }
            }
            if (lowerX == -1) {
                lowerX = 0;
            }
            if (upperX == -1) {
                upperX = 20;
            }
            int yFirst = ballisticMap.get(lowerX);
            int yLast = ballisticMap.get(upperX);
            int xFirst = lowerX;
            int xLast = upperX;
            int nowX2 = nowX;
            // The sentinels are reset before the math, so the next call starts without neighbours.
            lowerX = -1;
            upperX = -1;
            // Integer linear interpolation. With points 8→60 and 20→100 and nowX 12, nowY = 60 +
            // 40 * (12 - 8) / (20 - 8) = 60 + 160 / 12 = 73, the division truncating 13.33 to 13.
            int nowY = yFirst + (yLast - yFirst) * (nowX2 - xFirst) / (xLast - xFirst);

            ballisticYSeekbar.setProgress(nowY);
        }

        // The marker follows the X slider even when Y did not change.
        ballisticCurveView.setNowX(seekBar.getProgress());
        ballisticCurveView.invalidate();
    }

    /**
     * Set only by the B +/- buttons and cleared after the B write in onProgressChanged, or at the
     * end of onClick.
     */
    private boolean trajectoryBChanged = false;

    /**
     * Fills ballisticTable for every X from 0 to 20. A user point is copied, a gap is linearly
     * interpolated between its nearest user points, and each interpolated value is then flagged
     * with 128. The caller sends the result and stores it as the tags.
     */
    private void computeBallisticTable(SeekBar seekBar) {
        Comparator<Integer> comparatorSort = new Comparator<Integer>() {
            // 升序
            public int compare(Integer o1, Integer o2) {
                if (o1 < o2) {
                    return -1;
                } else if (o1.intValue() == o2.intValue()) {
                    return 0;
                } else {
                    return 1;
                }
            }

        };
        //补齐 0 ~ 20

        //排序
        Collections.sort(ballisticXs, comparatorSort);
        // Sorting first means the backward scan below finds the nearest lower point and the
        // forward scan the nearest upper one. The flag is reset after each found X, so it never
        // leaks into the next index.
        boolean avaliable = false;
        for (int i = 0; i < 21; i++) {
            //找到了x
            for (int j = 0; j < ballisticXs.size(); j++) {
                if (i == ballisticXs.get(j)) {
                    ballisticTable.put(i, ballisticMap.get(ballisticXs.get(j)));
                    avaliable = true;
                    break;
                }
            }
            if (avaliable) {
                avaliable = false;
                continue;
            }

            //没找到

            //找到了左
            for (int j = ballisticXs.size() - 1; j >= 0; j--) {
                if (ballisticXs.get(j) < i) {
                    lowerX = ballisticXs.get(j);
                    break;
                }
            }
            //找到了右
            for (int j = 0; j < ballisticXs.size(); j++) {
                if (ballisticXs.get(j) > i) {
                    upperX = ballisticXs.get(j);
                    break;
                }
            }
            // 0 and 20 are the fallbacks, but both are always in ballisticXs, so a gap always has
            // both neighbours.
            if (lowerX == -1) {
                lowerX = 0;
            }
            if (upperX == -1) {
                upperX = 20;
            }

            // With points 0→0, 8→60 and 20→100, index 4 lies between 0 and 8: 0 + 60 * 4 / 8 = 30.
            // It is marked as 158 below, while index 8 stays 60.
            int yFirst = ballisticMap.get(lowerX);
            int yLast = ballisticMap.get(upperX);
            int xFirst = lowerX;
            int xLast = upperX;
            int nowX2 = i;
            lowerX = -1;
            upperX = -1;
            int nowY = yFirst + (yLast - yFirst) * (nowX2 - xFirst) / (xLast - xFirst);
            ballisticTable.put(i, nowY);
        }
        // Writes the Y just set into the existing tags array at the slider's X. The caller then
        // replaces the whole tags array with the sent bytes.
        int x_now = ballisticXSeekbar.getProgress();
        int y_now = seekBar.getProgress();
        mouseData.getTags()[x_now] = y_now;
        // 插值得到的点加上高位(0x80)标记
        for (int i = 0; i < 21; i++) {
            // Only X indices without a user point are marked. Because refreshUi reads bit 7 as
            // "interpolated", user Y values must stay below 128 for this to round-trip.
            if (!ballisticXs.contains(i)) {
                int temp = ballisticTable.get(i);
                ballisticTable.put(i, 128 + temp);
            }
        }
    }

    /**
     * Sends a raw byte payload to the device by local broadcast, tagged so that bleReceiver picks
     * out the reply. Unlike sendInts, it always opens the non-cancelable loading dialog.
     */
    private void sendBytes(int pageNum, byte[] bytes, int blockCode, int areaCode, int requestCode) {
        // 设备的模式和测试的模式要一致
        if (ActiveProfile.currentProfile != deviceMode) {
            // When the device's active profile differs from this screen's mode and the screen
            // edits a local profile, the write is skipped. The model and shared copy have already
            // changed by then.
            if ("local".equals(getActivity().getIntent().getStringExtra("type"))) {
                return;
            }
        }
        AppUiUtils.showLoadingDialogWithCancelable(getContext(), false, false);
        request.setBytes(bytes);
        request.setPageNum(pageNum);
        request.setAreaCode(areaCode);
        request.setBlockCode(blockCode);
        request.setProfileMode(0);
        request.setRequestCode(requestCode);
        // bleReceiver compares the reply's activity tag with this string, so it must match the one
        // in sendInts.
        request.setActivity("Fragment_normal_93");
        // The packet goes out as the Parcelable "Value" extra of a local broadcast on the send2Ble
        // action. LocalBroadcastManager delivers it in a later main-thread message.
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", request);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Converts the ints to bytes with AppUiUtils.intsToBytes and sends them the same way as
     * sendBytes, with the same local-profile guard.
     */
    private void sendInts(int pageNum, int[] ints, int blockCode, int areaCode, int requestCode) {
        if (ActiveProfile.currentProfile != deviceMode) {
            if ("local".equals(getActivity().getIntent().getStringExtra("type"))) {
                return;
            }
        }
        // During a chained reset the dialog is already showing, so the follow-up delta and epsilon
        // writes do not open another.
        if(!needResetSend) {
            AppUiUtils.showLoadingDialogWithCancelable(getContext(), false, false);
        }
        request.setBlockCode(blockCode);
        request.setAreaCode(areaCode);
        request.setBytes(AppUiUtils.intsToBytes(ints));
        request.setPageNum(pageNum);
        request.setRequestCode(requestCode);
        request.setProfileMode(0);
        request.setActivity("Fragment_normal_93");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", request);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Registered on the context in initLayout and unregistered in onDestroy(). It refreshes the DPI and
     * extra mouse-button visibility.
     */
    private BroadcastReceiver mouseInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the mouse_info action triggers refreshMouseState, and a null intent is skipped.
            if(intent != null){
                if(intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")){
                    refreshMouseState();
                }
            }
        }
    };

    /* 接收BLE应答数据的广播接收器 */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        // Handles device replies. Only response code 17 addressed to "Fragment_normal_93" is acted
        // on, and other codes or activity tags are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
                    ResponsePacket responsePacket = intent.getParcelableExtra("Value");
                    switch (responsePacket.getResponseCode()) {
                        case 17:
                            if (responsePacket.getActivity().equals("Fragment_normal_93")) {
                                // While needResetSend is set, the loading dialog stays up across
                                // the chained writes. The reply to alpha and the reply to delta
                                // leave it showing. Only the reply to the final epsilon write,
                                // which arrives after the flag is cleared, or a failed reply
                                // dismisses it.
                                if(!needResetSend) {
                                    AppUiUtils.dismissLoadingDialog();
                                }
                                // State 1 is success. On any other state a failure toast is shown
                                // and any pending chained writes are dropped.
                                if (responsePacket.getState() == 1) {
                                    // Drives the chained reset one step per successful reply. The
                                    // first success sends delta (area 4) and clears
                                    // needDefaultSend; the second sends epsilon plus version (area
                                    // 7) and clears needResetSend. After that, the third reply
                                    // just closes the dialog.
                                    if(needDefaultSend){
                                        sendInts(1, profileData.getDelta(), 2, 4, 144);
                                        needDefaultSend = false;
                                    }else if(needResetSend){
                                        int[] temp = new int[profileData.getEpsilon().length + 1];
                                        System.arraycopy(profileData.getEpsilon(), 0, temp, 0, profileData.getEpsilon().length);
                                        temp[profileData.getEpsilon().length] = profileData.getVersion();
                                        sendInts(1, temp, 2, 7, 144);
                                        needResetSend = false;
                                    }
                                } else {
                                    // A failed reply during a chain cancels the remaining steps
                                    // and closes the dialog that the chain kept open. Outside a
                                    // chain, the dialog was already closed above.
                                    if(needResetSend) {
                                        needResetSend = false;
                                        needDefaultSend = false;
                                        AppUiUtils.dismissLoadingDialog();
                                    }
                                    ToastUtil.show(getContext(), R.string.parameter_fail);
                                }
                            }
                            break;
                    }
                }
            }
        }
    };

    /**
     * Opens the key picker for one delta slot. The bundled default's value is passed as the
     * default choice and the current value as the selection. A pick updates both side pages and
     * this screen, then sends the whole delta array.
     */
    private void openDpadDialog(final int index) {
        if(officialType){
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            return;
        }
        int chosen = defaultCommand.getFrame().getDelta()[index];
        int lastChosen = profileData.getDelta()[index];
        // Modes 0 and 8 build a KeyDialog and pass the mode along; mode 16 builds
        // KeyDialogCompact. Any other mode opens nothing.
        switch (deviceMode){
            case 0:
                dialog = new KeyDialog(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getDelta()[index] = keyIndex;
                        mouseFragment.updateState(profileData, deviceMode);
                        functionFragment.updateState(profileData, deviceMode);
                        refreshUi();
                        byte[] data2 = AppUiUtils.intsToBytes(profileData.getDelta());
                        // Sends the whole delta array after one slot changed (page 1, block 2,
                        // area 4), the same area as the chained reset's delta step.
                        sendBytes(1, data2, 2, 4, 144);
                    }
                },0);
                dialog.show();
                break;
            case 8:
                dialog = new KeyDialog(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getDelta()[index] = keyIndex;
                        mouseFragment.updateState(profileData, deviceMode);
                        functionFragment.updateState(profileData, deviceMode);
                        refreshUi();
                        byte[] data2 = AppUiUtils.intsToBytes(profileData.getDelta());
                        sendBytes(1, data2, 2, 4, 144);
                    }
                }, 8);
                dialog.show();
                break;
            case 16:
                dialogW = new KeyDialogCompact(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getDelta()[index] = keyIndex;
                        mouseFragment.updateState(profileData, deviceMode);
                        functionFragment.updateState(profileData, deviceMode);
                        refreshUi();
                        byte[] data2 = AppUiUtils.intsToBytes(profileData.getDelta());
                        sendBytes(1, data2, 2, 4, 144);
                    }
                });
                dialogW.show();
                break;
        }
    }

    /**
     * Opens the key picker for one epsilon slot and, after a pick, sends the whole epsilon array
     * with version appended in area 7.
     */
    private void openStickDialog(final int index) {
        if(officialType){
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            return;
        }

        int chosen = defaultCommand.getFrame().getEpsilon()[index];
        int lastChosen = profileData.getEpsilon()[index];
        boolean trueStick = false;
        // trueStick is set only for slots 2, 4 and 6, the three slots the stick picker in onClick
        // reads for its icon.
        if(index == 2 || index == 4 || index == 6){
            trueStick = true;
        }
        switch (deviceMode){
            case 0:
                dialog = new KeyDialog(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getEpsilon()[index] = keyIndex;
                        mouseFragment.updateState(profileData, deviceMode);
                        functionFragment.updateState(profileData, deviceMode);
                        refreshUi();
                        // Copies epsilon and appends version as the last value, the same layout
                        // pad_joystick_default and bleReceiver send for area 7.
                        int[] temp = new int[profileData.getEpsilon().length + 1];
                        for(int i = 0; i < profileData.getEpsilon().length;i++) {
                            temp[i] = profileData.getEpsilon()[i];
                        }
                        temp[profileData.getEpsilon().length] = profileData.getVersion();
                        sendInts(1, temp, 2, 7, 144);
                    }
                },0, trueStick);
                dialog.show();
                break;
            case 8:
                dialog = new KeyDialog(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getEpsilon()[index] = keyIndex;
                        mouseFragment.updateState(profileData, deviceMode);
                        functionFragment.updateState(profileData, deviceMode);
                        refreshUi();
                        int[] temp = new int[profileData.getEpsilon().length + 1];
                        for(int i = 0; i < profileData.getEpsilon().length;i++) {
                            temp[i] = profileData.getEpsilon()[i];
                        }
                        temp[profileData.getEpsilon().length] = profileData.getVersion();
                        sendInts(1, temp, 2, 7, 144);
                    }
                }, 8, trueStick);
                dialog.show();
                break;
            case 16:
                dialogW = new KeyDialogCompact(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getEpsilon()[index] = keyIndex;
                        mouseFragment.updateState(profileData, deviceMode);
                        functionFragment.updateState(profileData, deviceMode);
                        refreshUi();
                        int[] temp = new int[profileData.getEpsilon().length + 1];
                        for(int i = 0; i < profileData.getEpsilon().length;i++) {
                            temp[i] = profileData.getEpsilon()[i];
                        }
                        temp[profileData.getEpsilon().length] = profileData.getVersion();
                        sendInts(1, temp, 2, 7, 144);
                    }
                },trueStick);
                dialogW.show();
                break;
        }
    }

    /**
     * Opens the key picker for one alpha slot. After a pick it updates both side pages and this
     * screen, then sends the whole alpha array on page 4, block 2, area 1.
     */
    private void openButtonDialog(final int index) {
        if(officialType){
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            return;
        }

        int chosen = defaultCommand.getFrame().getAlpha()[index];
        int lastChosen = profileData.getAlpha()[index];

        boolean isHigh = false;
        // isHigh is set only for slots 28, 30 and 32 and is passed to the dialog unchanged.
        if(index == 28 || index == 30 || index == 32){
            isHigh = true;
        }

        switch (deviceMode){
            case 0:
                dialog = new KeyDialog(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getAlpha()[index] = keyIndex;
                        mouseFragment.updateState(profileData, deviceMode);
                        functionFragment.updateState(profileData, deviceMode);
                        refreshUi();
                        byte[] data2 = AppUiUtils.intsToBytes(profileData.getAlpha());
                        // The whole alpha array is sent even for a single-slot change, matching
                        // the first write of the chained reset.
                        sendBytes(4, data2, 2, 1, 144);
                    }
                },0, isHigh);
                dialog.show();
                break;
            case 8:
                dialog = new KeyDialog(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getAlpha()[index] = keyIndex;
                        mouseFragment.updateState(profileData, deviceMode);
                        functionFragment.updateState(profileData, deviceMode);
                        refreshUi();
                        byte[] data2 = AppUiUtils.intsToBytes(profileData.getAlpha());
                        sendBytes(4, data2, 2, 1, 144);
                    }
                }, 8, isHigh);
                dialog.show();
                break;
            case 16:
                dialogW = new KeyDialogCompact(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getAlpha()[index] = keyIndex;
                        mouseFragment.updateState(profileData, deviceMode);
                        functionFragment.updateState(profileData, deviceMode);
                        refreshUi();
                        byte[] data2 = AppUiUtils.intsToBytes(profileData.getAlpha());
                        sendBytes(4, data2, 2, 1, 144);
                    }
                }, isHigh);
                dialogW.show();
                break;
        }
    }

    /**
     * Opens the key picker for one beta slot. After a pick it redraws this screen only, because
     * the side pages are not given beta, and sends the whole beta array on page 2, block 2, area
     * 2.
     */
    private void openMouseButtonDialog(final int index) {
        if(officialType){
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            return;
        }
        int chosen = defaultCommand.getFrame().getBeta()[index];
        int lastChosen = profileData.getBeta()[index];

        switch (deviceMode){
            case 0:
                dialog = new KeyDialog(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getBeta()[index] = keyIndex;
                        refreshUi();
                        byte[] data2 = AppUiUtils.intsToBytes(profileData.getBeta());
                        sendBytes(2, data2, 2, 2, 144);
                    }
                },0);
                dialog.show();
                break;
            case 8:
                dialog = new KeyDialog(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getBeta()[index] = keyIndex;
                        refreshUi();
                        byte[] data2 = AppUiUtils.intsToBytes(profileData.getBeta());
                        sendBytes(2, data2, 2, 2, 144);
                    }
                }, 8);
                dialog.show();
                break;
            case 16:
                dialogW = new KeyDialogCompact(getContext(), chosen, lastChosen, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int keyIndex) {
                        profileData.getBeta()[index] = keyIndex;
                        refreshUi();
                        byte[] data2 = AppUiUtils.intsToBytes(profileData.getBeta());
                        sendBytes(2, data2, 2, 2, 144);
                    }
                });
                dialogW.show();
                break;
        }
    }

}
