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
import com.ralmenix.device_manager.newapp.common.NumberScaleDpiSeekbar;
import com.ralmenix.device_manager.newapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.newapp.common.OutputSelectDialog;
import com.ralmenix.device_manager.newapp.common.SwitchView;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;
import com.ralmenix.device_manager.newapp.e.profile.database.TableNames;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.profile.model.SerialPair;
import com.ralmenix.device_manager.newapp.profile.model.SerialRecord;
import com.ralmenix.device_manager.newapp.profile.model.SerialSlot;
import com.ralmenix.device_manager.newapp.profile.model.SerialSubblock;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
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
 * Edits the mouse and function settings of one profile. Each change is written to the decoded
 * model and also sent through sendInts or sendBytes, and saveProfile encodes the model back into
 * the profile store.
 */
public class AdsFragment extends BaseToolbarFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, Saveable, SwitchView.OnStateChangedListener {
    private ScrollView scrollView;
    private LinearLayout mouseLayout;
    private LinearLayout adsUseLayout;
    private SwitchView useSwitch;
    private SwitchView lockSwitch;
    private SerialRecord profileHolder;
    private SerialPair profileSection;
    private SerialSlot mouseSettings;
    private SerialSubblock functionSettings;
    private RelativeLayout mouseRL;
    private RelativeLayout otherSettingRL;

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

    private ImageView dpiIcon;
    private ImageView deadZoneIcon;
    private ImageView speedIcon;
    private ImageView yxIcon;
    private ImageView ballisticIcon;
    private ImageView gameDeadZoneIcon;
    private ImageView trajectoryIcon;
    private ImageView walkBtnIcon;
    private ImageView snipeBtnIcon;
    private ImageView quickBtnIcon;

    private ImageView mouseOnOffIcon;
    private ImageView functionOnOffIcon;

    private NumberScaleDpiSeekbar dpiSeekbar;
    private NumberScaleSeekbar deadZoneSeekbar , speedXSeekbar , speedYSeekbar , yxSeekbar;
    private NumberScaleSeekbar ballisticXSeekbar , ballisticYSeekbar;
    private Surfaceview_BallisticCurve ballisticCurveView;
    private Surfaceview_DeadZone deadZoneView;
    private NumberScaleSeekbar deadZoneXSeekbar , deadZoneYSeekbar;
    private Surfaceview_Trajectory trajectoryView;
    private NumberScaleSeekbar trajectoryKSeekbar , trajectoryBSeekbar;
    private NumberScaleSeekbar walkBtnSeekbar;
    private NumberScaleSeekbar snipeBtnXSeekbar , snipeBtnYSeekbar;

    private ExtendedPacket profileEntry;
    private DevicePacket deviceProfile;

    private ImageButton dpiMinus , deadZoneMinus , speedXMinus , speedYMinus , yxMinus , ballisticXMinus , ballisticYMinus;
    private ImageButton dpiAdd , deadZoneAdd , speedXAdd , speedYAdd , yxAdd , ballisticXAdd , ballisticYAdd;
    private ImageButton deadZoneXMinus , deadZoneYMinus , trajectoryKMinus , trajectoryBMinus , walkMinus , snipeXMinus , snipeYMinus;
    private ImageButton deadZoneXAdd , deadZoneYAdd , trajectoryKAdd , trajectoryBAdd , walkAdd , snipeXAdd , snipeYAdd;

    private SwitchView walkHold , snipeHold , quickHold , verticalLookHold , backlightHold;
    private ImageView quickOutputIcon;
    private RelativeLayout snipeHoldRL , walkHoldRL , quickHoldRL , quickOutputRL;
    private LinearLayout ballisticDetailLayout , gameDeadZoneDetailLayout , trajectoryDetailLayout;
    private RelativeLayout dpiScaleRL , deadZoneScaleRL , speedXScaleRL , speedYScaleRL , yxScaleRL , walkBtnScaleRL , snipeXScaleRL , snipeYScaleRL, backlightRL;
    private Button mouseRecoveryButton, mouseDefaultButton, functionRecoveryButton, functionDefaultButton;
    private Button buttonLine;
    private View functionSettingView;
    private ImageButton dpiTip , deadZoneTip , speedTip , yxTip , ballisticTip , gameDeadZoneTip , trajectoryTip;
    private ImageButton walkBtnTip , snipeBtnTip , quickBtnTip , verticalLookTip , fragmentAdsLockTip;
    private ConfirmAlert tipDialog;

    //爬升参数存放的hashmap
    private HashMap<Integer , Integer> ballisticValues = new HashMap<>();
    //存放Keys的list
    private List<Integer> ballisticKeys = new ArrayList<>();
    /**
     * The X (0 to 20) the ballistic cursor is on. A Y change is stored as the anchor for this X.
     */
    private int ballisticProgress = 0;
    //Hashmap中为赋值的弹道初始位置
    private int lowerKey = -1;
    /**
     * Scratch neighbours for interpolation; -1 means none found yet. Both methods that use them
     * reset them to -1 after each use.
     */
    private int upperKey = -1;

    /**
     * Output of updateBallisticTable: one entry for each X from 0 to 20, with 0x80 added to
     * interpolated points.
     */
    private HashMap<Integer , Integer> ballisticTable = new HashMap<>();
    /**
     * Compared with ActiveProfile.currentProfile to decide whether a local profile is sent.
     */
    private int deviceMode = -1;

    private boolean officialType = false;
    /**
     * The profile bytes as loaded when the screen opened; the "default" buttons restore from
     * these.
     */
    private byte[] defaultProfileBytes;

    private boolean trajectoryBPending = false;

    private Boolean mouseOn = false;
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

    /**
     * One request object is reused for every send; each send overwrites all of its fields before
     * broadcasting.
     */
    private RequestPacket bleCommand = new RequestPacket();
    /**
     * Set by the plus and minus buttons just before their setProgress call. The handler of the
     * moved bar clears it, and so does onClick, since a tap at a slider limit moves no bar.
     */
    private Boolean valueChanged = false;

    /**
     * Kept between calls because the B offset is computed from the last dead-zone value.
     */
    private float deadZoneRadius;
    private float trajectoryScale;

    /**
     * Registered on the context, not through LocalBroadcastManager, so it must be unregistered the
     * same way, as onDestroy() does.
     */
    private BroadcastReceiver mouseInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")) {
                refreshDpiIcon();
            }
        }
    };

    @Override
    protected void initLayout() {
       layoutResId = R.layout.hori_fragment_ads;
        // bleReceiver uses LocalBroadcastManager and mouseInfoReceiver uses the context. onDestroy()
        // unregisters each through the matching API, so the two registrations and unregistrations
        // must change together.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bleReceiver, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
        getContext().registerReceiver(mouseInfoReceiver, new IntentFilter("com.ralmenix.device_manager.new.mouse_info"));
    }

    @Override
    protected void initViews() {
        mouseLayout = (LinearLayout) rootView.findViewById(R.id.mouseLL);
        adsUseLayout = (LinearLayout) rootView.findViewById(R.id.ads_useLL);
        useSwitch = (SwitchView) rootView.findViewById(R.id.fragment_ads_use);
        lockSwitch = (SwitchView) rootView.findViewById(R.id.fragment_ads_lock);
        functionSettingView = rootView.findViewById(R.id.function_setting);


        // The detail layout is inflated after a 20 ms delay, and everything that needs its views
        // runs inside this Runnable. Steps run in order: views are looked up, listeners bound,
        // ranges set, then the model is loaded and shown. refreshUi needs both the views and the
        // model. Because listeners are already bound, refreshUi's setProgress calls also redraw
        // the previews.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = getActivity().getLayoutInflater().inflate(R.layout.hori_mouse_detail, mouseLayout, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                mouseLayout.addView(view, params);

                findViews();
                bindListeners();
                initSeekBars();
                loadProfile();
                refreshUi();

            }
        }, 20);
    }

    private void findViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_ads);
        mouseRL = (RelativeLayout)rootView.findViewById(R.id.fragment_ads_mouseRL);
        otherSettingRL = (RelativeLayout)rootView.findViewById(R.id.fragment_ads_otherSettingRL);

        //Mouse模块的上下拉Layout

        mouseOnOffIcon = (ImageView)rootView.findViewById(R.id.fragment_ads_mouse_onoff);
        functionOnOffIcon = (ImageView)rootView.findViewById(R.id.fragment_ads_function_onoff);

        dpiRL = (RelativeLayout)rootView.findViewById(R.id.dpiRL);
        deadZoneRL = (RelativeLayout)rootView.findViewById(R.id.deadZoneRL);
        speedRL = (RelativeLayout)rootView.findViewById(R.id.speedRL);
        yxRL = (RelativeLayout)rootView.findViewById(R.id.yxRL);
        ballisticRL = (RelativeLayout)rootView.findViewById(R.id.ballisticRL);
        gameDeadZoneRL = (RelativeLayout)rootView.findViewById(R.id.game_deadZoneRL);
        trajectoryRL = (RelativeLayout)rootView.findViewById(R.id.trajectoryRL);
        walkRL = (RelativeLayout)rootView.findViewById(R.id.walkRL);
        snipeRL = (RelativeLayout)rootView.findViewById(R.id.snipeRL);
        quickRL = (RelativeLayout)rootView.findViewById(R.id.quickRL);

        mouseRecoveryButton = (Button)rootView.findViewById(R.id.mouse_recovery);
        mouseDefaultButton = (Button)rootView.findViewById(R.id.mouse_default);
        functionRecoveryButton = (Button)rootView.findViewById(R.id.funciton_recovery);
        functionDefaultButton = (Button)rootView.findViewById(R.id.funciton_default);

        backlightRL = (RelativeLayout)rootView.findViewById(R.id.backlightRL);

        //Mouse模块图标
        dpiIcon = (ImageView)rootView.findViewById(R.id.dpi);
        deadZoneIcon = (ImageView)rootView.findViewById(R.id.dead_zone);
        speedIcon = (ImageView)rootView.findViewById(R.id.speed);
        yxIcon = (ImageView)rootView.findViewById(R.id.yx);
        ballisticIcon = (ImageView)rootView.findViewById(R.id.ballistic);
        gameDeadZoneIcon = (ImageView)rootView.findViewById(R.id.game_dead_zone);
        trajectoryIcon = (ImageView)rootView.findViewById(R.id.trajectory);

        //Function模块图标
        walkBtnIcon = (ImageView)rootView.findViewById(R.id.walkBtn);
        snipeBtnIcon = (ImageView)rootView.findViewById(R.id.snipeBtn);
        quickBtnIcon = (ImageView)rootView.findViewById(R.id.quickBtn);

        ballisticDetailLayout = (LinearLayout)rootView.findViewById(R.id.ballistic_detailLL);
        gameDeadZoneDetailLayout = (LinearLayout)rootView.findViewById(R.id.gameDeadZone_detailLL);
        trajectoryDetailLayout = (LinearLayout)rootView.findViewById(R.id.trajectory_detailLL);

        dpiScaleRL = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_dpiRL);
        deadZoneScaleRL = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_deadzoneRL);
        speedXScaleRL = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_speedxRL);
        speedYScaleRL = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_speedyRL);
        yxScaleRL = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_yxRL);
        walkBtnScaleRL = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_walkBtnRL);
        snipeXScaleRL = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_snipeBtnXRL);
        snipeYScaleRL = (RelativeLayout)rootView.findViewById(R.id.scaleseekbar_snipeBtnYRL);

        //ScaleSeekbar
        dpiSeekbar = (NumberScaleDpiSeekbar)rootView.findViewById(R.id.scaleseekbar_dpi);
        deadZoneSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_deadzone);
        speedXSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_speedx);
        speedYSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_speedy);
        yxSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_yx);
        ballisticXSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_BallisticX);
        ballisticYSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_BallisticY);
        ballisticCurveView = (Surfaceview_BallisticCurve)rootView.findViewById(R.id.surfaceview_ballistic);
        deadZoneView = (Surfaceview_DeadZone)rootView.findViewById(R.id.surfaceview_dead_zone);
        trajectoryView = (Surfaceview_Trajectory)rootView.findViewById(R.id.surfaceview_trajetory);
        deadZoneXSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_deadzoneX);
        deadZoneYSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_deadzoneY);
        trajectoryKSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_trajetoryK);
        trajectoryBSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_trajetoryB);
        walkBtnSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_walkBtn);
        snipeBtnXSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_snipeBtnX);
        snipeBtnYSeekbar = (NumberScaleSeekbar)rootView.findViewById(R.id.scaleseekbar_snipeBtnY);

        //Seekbar增减键
        dpiMinus = (ImageButton)rootView.findViewById(R.id.dpi_minus);
        dpiAdd = (ImageButton)rootView.findViewById(R.id.dpi_add);
        deadZoneMinus = (ImageButton)rootView.findViewById(R.id.mousedeadzone_minus);
        deadZoneAdd = (ImageButton)rootView.findViewById(R.id.mousedeadzone_add);
        speedXMinus = (ImageButton)rootView.findViewById(R.id.speedx_minus);
        speedXAdd = (ImageButton)rootView.findViewById(R.id.speedx_add);
        speedYMinus = (ImageButton)rootView.findViewById(R.id.speedy_minus);
        speedYAdd = (ImageButton)rootView.findViewById(R.id.speedy_add);
        yxMinus = (ImageButton)rootView.findViewById(R.id.yx_minus);
        yxAdd = (ImageButton)rootView.findViewById(R.id.yx_add);
        ballisticXMinus = (ImageButton)rootView.findViewById(R.id.ballisticX_minus);
        ballisticXAdd = (ImageButton)rootView.findViewById(R.id.ballisticX_add);
        ballisticYMinus = (ImageButton)rootView.findViewById(R.id.ballisticY_minus);
        ballisticYAdd = (ImageButton)rootView.findViewById(R.id.ballisticY_add);
        deadZoneXMinus = (ImageButton)rootView.findViewById(R.id.deadzoneX_minus);
        deadZoneXAdd = (ImageButton)rootView.findViewById(R.id.deadzoneX_add);
        deadZoneYMinus = (ImageButton)rootView.findViewById(R.id.deadzoneY_minus);
        deadZoneYAdd = (ImageButton)rootView.findViewById(R.id.deadzoneY_add);
        trajectoryKMinus = (ImageButton)rootView.findViewById(R.id.trajetoryK_minus);
        trajectoryKAdd = (ImageButton)rootView.findViewById(R.id.trajetoryK_add);
        trajectoryBMinus = (ImageButton)rootView.findViewById(R.id.trajetoryB_minus);
        trajectoryBAdd = (ImageButton)rootView.findViewById(R.id.trajetoryB_add);
        walkMinus = (ImageButton)rootView.findViewById(R.id.walk_minus);
        walkAdd = (ImageButton)rootView.findViewById(R.id.walk_add);
        snipeXMinus = (ImageButton)rootView.findViewById(R.id.snipeX_minus);
        snipeXAdd = (ImageButton)rootView.findViewById(R.id.snipeX_add);
        snipeYMinus = (ImageButton)rootView.findViewById(R.id.snipeY_minus);
        snipeYAdd = (ImageButton)rootView.findViewById(R.id.snipeY_add);

        //Hold Switch
        walkHold = (SwitchView)rootView.findViewById(R.id.walk_hold);
        snipeHold = (SwitchView)rootView.findViewById(R.id.snipe_hold);
        quickHold = (SwitchView)rootView.findViewById(R.id.quick_hold);
        verticalLookHold = (SwitchView)rootView.findViewById(R.id.vertical_look_hold);
        backlightHold = (SwitchView) rootView.findViewById(R.id.backlight_hold);

        functionSettingView = rootView.findViewById(R.id.function_setting);

        //QuickBtn Output Icon
        quickOutputIcon = (ImageView)rootView.findViewById(R.id.quick_output);

        snipeHoldRL = (RelativeLayout)rootView.findViewById(R.id.snipe_holdRL);
        walkHoldRL = (RelativeLayout)rootView.findViewById(R.id.walk_holdRL);
        quickHoldRL = (RelativeLayout)rootView.findViewById(R.id.quick_holdRL);
        quickOutputRL = (RelativeLayout)rootView.findViewById(R.id.quick_outputRL);

        buttonLine = (Button) rootView.findViewById(R.id.button_line);

        dpiTip = (ImageButton) rootView.findViewById(R.id.mouse_dpi_tip);
        deadZoneTip = (ImageButton) rootView.findViewById(R.id.mouse_dead_zone_tip);
        speedTip = (ImageButton) rootView.findViewById(R.id.mouse_speed_tip);
        yxTip = (ImageButton) rootView.findViewById(R.id.mouse_yx_tip);
        ballisticTip = (ImageButton) rootView.findViewById(R.id.mouse_ballistic_tip);
        gameDeadZoneTip = (ImageButton) rootView.findViewById(R.id.game_dead_zone_tip);
        trajectoryTip = (ImageButton) rootView.findViewById(R.id.mouse_trajectory_tip);
        walkBtnTip = (ImageButton) rootView.findViewById(R.id.funciton_walkBtn_tip);
        snipeBtnTip = (ImageButton) rootView.findViewById(R.id.funciton_snipeBtn_tip);
        quickBtnTip = (ImageButton) rootView.findViewById(R.id.funciton_quickBtn_tip);
        verticalLookTip = (ImageButton) rootView.findViewById(R.id.vertical_look_tip);
        fragmentAdsLockTip = (ImageButton) rootView.findViewById(R.id.fragment_ads_lock_tip);
    }



    private void bindListeners() {
        useSwitch.setOnStateChangedListener(this);
        lockSwitch.setOnStateChangedListener(this);

        mouseOnOffIcon.setOnClickListener(this);
        otherSettingRL.setOnClickListener(this);
        dpiIcon.setOnClickListener(this);
        deadZoneIcon.setOnClickListener(this);
        speedIcon.setOnClickListener(this);
        yxIcon.setOnClickListener(this);
        ballisticIcon.setOnClickListener(this);
        gameDeadZoneIcon.setOnClickListener(this);
        trajectoryIcon.setOnClickListener(this);
        walkBtnIcon.setOnClickListener(this);
        snipeBtnIcon.setOnClickListener(this);
        quickBtnIcon.setOnClickListener(this);

        mouseRecoveryButton.setOnClickListener(this);
        mouseDefaultButton.setOnClickListener(this);
        functionRecoveryButton.setOnClickListener(this);
        functionDefaultButton.setOnClickListener(this);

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
        walkBtnSeekbar.setOnSeekBarChangeListener(this);
        snipeBtnXSeekbar.setOnSeekBarChangeListener(this);
        snipeBtnYSeekbar.setOnSeekBarChangeListener(this);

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
        trajectoryKAdd.setOnClickListener(this);
        trajectoryKMinus.setOnClickListener(this);
        trajectoryBMinus.setOnClickListener(this);
        trajectoryBAdd.setOnClickListener(this);
        walkMinus.setOnClickListener(this);
        walkAdd.setOnClickListener(this);
        snipeXMinus.setOnClickListener(this);
        snipeXAdd.setOnClickListener(this);
        snipeYMinus.setOnClickListener(this);
        snipeYAdd.setOnClickListener(this);

        walkHold.setOnStateChangedListener(this);
        snipeHold.setOnStateChangedListener(this);
        verticalLookHold.setOnStateChangedListener(this);
        backlightHold.setOnStateChangedListener(this);
        quickHold.setOnStateChangedListener(this);

        quickOutputIcon.setOnClickListener(this);

        buttonLine.setOnClickListener(this);

        dpiTip.setOnClickListener(this);
        deadZoneTip.setOnClickListener(this);
        speedTip.setOnClickListener(this);
        yxTip.setOnClickListener(this);
        ballisticTip.setOnClickListener(this);
        gameDeadZoneTip.setOnClickListener(this);
        trajectoryTip.setOnClickListener(this);
        walkBtnTip.setOnClickListener(this);
        snipeBtnTip.setOnClickListener(this);
        quickBtnTip.setOnClickListener(this);
        verticalLookTip.setOnClickListener(this);
        fragmentAdsLockTip.setOnClickListener(this);
    }

    private void initSeekBars() {
        backlightRL.setVisibility(View.GONE);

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

        // The center is taken from the first layout pass that gives a visible rect with a nonzero
        // center. The listener then removes itself so this runs once. The DPI seekbar is then
        // given focus.
        ballisticCurveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                ballisticCurveView.getLocalVisibleRect(rect);
                int centerX = rect.centerX();
                int centerY = rect.centerY();
                if (centerX != 0 && centerY != 0) {
                    ballisticCurveView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ballisticCurveView.setmCenterX(centerX);
                    ballisticCurveView.setmCenterY(centerY);

                    dpiSeekbar.setFocusable(true);
                    dpiSeekbar.setFocusableInTouchMode(true);
                    dpiSeekbar.requestFocus();
                }
            }
        });

        deadZoneView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                deadZoneView.getLocalVisibleRect(rect);
                int centerX = rect.centerX();
                int centerY = rect.centerY();
                if (centerX != 0 && centerY != 0) {
                    deadZoneView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    deadZoneView.setCenter(centerX, centerY);
                    // Only a "num" extra of 1 turns the special flag on; a missing extra reads as
                    // 0.
                    switch (getActivity().getIntent().getIntExtra("num", 0)) {
                        case 1: {
                            deadZoneView.setmSpecialFlag(true);
                            break;
                        }
                        default: {
                            deadZoneView.setmSpecialFlag(false);
                            break;
                        }
                    }

                    dpiSeekbar.setFocusable(true);
                    dpiSeekbar.setFocusableInTouchMode(true);
                    dpiSeekbar.requestFocus();
                }
            }
        });

        trajectoryView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                trajectoryView.getLocalVisibleRect(rect);
                int centerX = rect.centerX();
                int centerY = rect.centerY();

                // Like the two listeners above, both coordinates must be nonzero.
                if (centerX != 0 && centerY != 0) {
                    trajectoryView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    trajectoryView.setCenter(centerX, centerY);
                    switch (getActivity().getIntent().getIntExtra("num", 0)) {
                        case 1: {
                            trajectoryView.setmSpecialFlag(true);
                            break;
                        }
                        default: {
                            trajectoryView.setmSpecialFlag(false);
                            break;
                        }
                    }

                    dpiSeekbar.setFocusable(true);
                    dpiSeekbar.setFocusableInTouchMode(true);
                    dpiSeekbar.requestFocus();
                }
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
        trajectoryBSeekbar.setMax(100);

        walkBtnSeekbar.setRealityMin(0);
        walkBtnSeekbar.setRealityMax(100);
        walkBtnSeekbar.setRang(1);
        walkBtnSeekbar.setLast(100);

        snipeBtnXSeekbar.setRealityMin(0);
        snipeBtnXSeekbar.setRealityMax(100);
        snipeBtnXSeekbar.setRang(1);
        snipeBtnXSeekbar.setLast(100);

        snipeBtnYSeekbar.setRealityMin(0);
        snipeBtnYSeekbar.setRealityMax(100);
        snipeBtnYSeekbar.setRang(1);
        snipeBtnYSeekbar.setLast(100);
    }

    /**
     * Picks the data source from the "type" extra: "device" reads a device entry by "id"; anything
     * else reads a stored profile by "name" and "deviceMode". The bytes loaded here are kept in
     * defaultProfileBytes and are what the "default" buttons go back to.
     */
    private void loadProfile(){
        deviceMode = getActivity().getIntent().getIntExtra("deviceMode", -1);

        String profileName;
        if ("device".equals(getActivity().getIntent().getStringExtra("type"))) {
            deviceProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileById(getActivity().getIntent().getIntExtra("id", -1));
            defaultProfileBytes = deviceProfile.getProfileContent();
            profileName = deviceProfile.getProfileName();
        } else {
            profileEntry = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getActivity().getIntent().getStringExtra("name"), getActivity().getIntent().getIntExtra("deviceMode", -1));
            defaultProfileBytes = profileEntry.getProfileContent();
            profileName = profileEntry.getProfileName();
        }

        if (profileName == null) {
            ToastUtil.show(getContext(), R.string.data_error);
            Logger.error("data_error", getString(R.string.data_error));
            ActivityStackManager.getInstance().removeActivity(getActivity());
        }

        // Decoded byte array
        profileHolder = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes));

        //真实数据部分
        profileSection = profileHolder.getItems().get(1);
        // Item 1 of the decoded record is the SerialPair holding the editable settings. Its
        // payload is the mouse slot and its meta is the function block. saveProfile writes both
        // back into item 1.
        mouseSettings = profileSection.getPayload();
        functionSettings = profileSection.getMeta();
    }

    /**
     * Loads every control from mouseSettings and functionSettings. The setProgress calls go
     * through the seekbar listeners, and valueChanged is false at these points, so they redraw
     * without sending.
     */
    private void refreshUi(){
        // Enable、Lock、DPI、Mouse Settings、Function Settings
        useSwitch.setOpened(functionSettings.getPhase() == 1);
        // Phase drives the use switch and gain drives the lock switch. Only the value 1 counts as
        // on.
        lockSwitch.setOpened(functionSettings.getGain() == 1);

        //Ballistic Curve
        ballisticValues.clear();
        ballisticKeys.clear();
        ballisticValues.put(0, 0);
        ballisticValues.put(20, 100);
        ballisticKeys.add(0);
        ballisticKeys.add(20);

        dpiSeekbar.setProgress(mouseSettings.getFirst() - 1);
        deadZoneSeekbar.setProgress(mouseSettings.getSecond());
        speedXSeekbar.setProgress(mouseSettings.getThird());
        speedYSeekbar.setProgress(mouseSettings.getFourth());
        // The two key bytes form one value, low byte first; see the yx send in
        // onStopTrackingTouch.
        yxSeekbar.setProgress(mouseSettings.getKeys()[0] + mouseSettings.getKeys()[1] * 256);
        verticalLookHold.setOpened(mouseSettings.getOffset() == 1);

        int[] mousePacket = mouseSettings.getTags();

        // Only the first 21 tags are read, one per X from 0 to 20. An anchor stored at X 0 or 20
        // overwrites the 0→0 and 20→100 defaults set above. Other anchors are appended in tag
        // order, so the key list is not sorted until updateBallisticTable sorts it.
        for (int listIterator = 0; listIterator < 21; listIterator ++) {
            if ((mousePacket[listIterator] & (1L << 7)) == 0) {  //第8位为1的是插值点，不放入曲线
                ballisticValues.put(listIterator, mousePacket[listIterator]);
                if (!ballisticKeys.contains(listIterator)) {
                    ballisticKeys.add(listIterator);
                }
            }
        }
        ballisticCurveView.setListX(ballisticKeys);
        ballisticCurveView.setmHashMap(ballisticValues);
        // Keys start with 0 and 0 always has a value, so setting X to 0 shows the Y stored at X 0
        // through updateBallisticCurve. Setting Y directly from ballisticKeys.get(0) gives the
        // same value.
        ballisticCurveView.invalidate();

        //初始曲线X默认为0
        ballisticXSeekbar.setProgress(0);
        //搜索第一次出现的横坐标赋值给Y
        ballisticYSeekbar.setProgress(ballisticValues.get(ballisticKeys.get(0)));

        // Order matters here. Dead-zone X runs first so deadZoneRadius is set when the B handler
        // turns B into an offset. K runs before B because the K handler resets B to 0 when a
        // weight is stored, and setting B last puts the stored weight back on screen. All of these
        // arrive with valueChanged false, so they only redraw and send nothing.
        deadZoneXSeekbar.setProgress(mouseSettings.getMode());
        deadZoneYSeekbar.setProgress(mouseSettings.getLevel());
        trajectoryKSeekbar.setProgress(mouseSettings.getRank());
        trajectoryBSeekbar.setProgress(mouseSettings.getWeight());

        backlightHold.setOpened(functionSettings.getStart() == 1);

        //WalkBtn
        walkBtnSeekbar.setProgress(functionSettings.getMiddle());
        walkHold.setOpened(functionSettings.getEnd() == 1);

        //SnipeBtn
        snipeBtnXSeekbar.setProgress(functionSettings.getWidth());
        snipeBtnYSeekbar.setProgress(functionSettings.getHeight());
        snipeHold.setOpened(functionSettings.getDepth() == 1);

        // Scale 1 maps to output_3 and scale 2 to output_2. The same mapping is repeated in the
        // quick_output dialog callback, and the two must match.
        switch (functionSettings.getScale()) {
            case 0x00: {
                quickOutputIcon.setImageResource(R.mipmap.hori_output_1);
                break;
            }
            case 0x01: {
                quickOutputIcon.setImageResource(R.mipmap.hori_output_3);
                break;
            }
            case 0x02: {
                quickOutputIcon.setImageResource(R.mipmap.hori_output_2);
                break;
            }
            case 0x03: {
                quickOutputIcon.setImageResource(R.mipmap.hori_output_4);
                break;
            }
            default: break;
        }
        quickHold.setOpened(functionSettings.getShift() == 1);

        refreshDpiIcon();
    }

    //DPI状态变化后更新图标
    public void refreshDpiIcon() {
        // If the stored dpi_type is anything but 400, the DPI panel is forced closed. The dpi
        // click handler opens it only when dpi_type is 400.
        if (PreferenceUtils.getInt(getContext(), "dpi_type") == 400) {
            return;
        }
        if (dpiOn) {
            dpiOn = false;
            dpiIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hori_off_small)); //切换到Off图标
            dpiScaleRL.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one write request through a local broadcast and shows a loading dialog until a
     * matching response arrives in bleReceiver. A local profile that is not the active one is
     * never sent. Callers still update the model after this returns, so the edit is only saved by
     * saveProfile.
     */
    private void sendInts(int pageNum, int[] values, int blockCode, int areaCode, int requestCode) {
        if (ActiveProfile.currentProfile != deviceMode) {
            if ("local".equals(getActivity().getIntent().getStringExtra("type"))) {
                return;
            }
        }

        // The dialog cannot be cancelled by the user. It is dismissed only by a 0x11 response
        // tagged "Fragment_ads" in bleReceiver.
        AppUiUtils.showLoadingDialogWithCancelable(getContext(), false, false);
        bleCommand.setBlockCode(blockCode);
        bleCommand.setAreaCode(areaCode);
        bleCommand.setBytes(AppUiUtils.intsToBytes(values));
        bleCommand.setPageNum(pageNum);
        bleCommand.setProfileMode(1);
        bleCommand.setRequestCode(requestCode);
        // bleReceiver matches responses on this tag, so it must equal the string checked there.
        bleCommand.setActivity("Fragment_ads");

        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", bleCommand);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Same as sendInts but takes raw bytes, for packets whose values must keep their flag bits,
     * like the ballistic table. The same skip rule for inactive local profiles applies.
     */
    private void sendBytes(int pageNum, byte[] bytes, int blockCode, int areaCode, int requestCode) {
        if (ActiveProfile.currentProfile != deviceMode) {
            if ("local".equals(getActivity().getIntent().getStringExtra("type"))) {
                return;
            }
        }

        AppUiUtils.showLoadingDialogWithCancelable(getContext(), false, false);
        bleCommand.setBytes(bytes);
        bleCommand.setPageNum(pageNum);
        bleCommand.setAreaCode(areaCode);
        bleCommand.setBlockCode(blockCode);
        bleCommand.setProfileMode(1);
        bleCommand.setRequestCode(requestCode);
        bleCommand.setActivity("Fragment_ads");

        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", bleCommand);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Handles write responses. Only code 0x11 with this fragment's tag is handled: it always
     * closes the loading dialog, and any state other than 1 shows a failure toast.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
                ResponsePacket responsePacket = intent.getParcelableExtra("Value");
                switch (responsePacket.getResponseCode()) {
                    case 0x11: {
                        if (responsePacket.getActivity().equals("Fragment_ads")) {
                            AppUiUtils.dismissLoadingDialog();
                            int permitType = responsePacket.getState();
                            switch (permitType) {
                                case 1: {
                                    break;
                                }
                                default: {
                                    ToastUtil.show(getContext(), R.string.parameter_fail);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    default: break;
                }
            }
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A drag is sent once, on release, instead of on every progress step. The plus and minus
     * buttons send through onProgressChanged instead, using valueChanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.isPressed() || seekBar.isInTouchMode()) {
            // The model was not changed, so reloading every control from it undoes the drag.
            if (officialType) {
                refreshUi();
                ToastUtil.show(getContext(), R.string.offical_type_tip);
            } else {
                switch (seekBar.getId()) {
                    case R.id.scaleseekbar_dpi: {
                        // The stored value is the progress plus one, and refreshUi subtracts one
                        // when loading, so progress 0 is stored and sent as 1.
                        sendInts(1, new int[]{seekBar.getProgress() + 1}, 3, 1, 144);
                        mouseSettings.setFirst(seekBar.getProgress() + 1);
                        break;
                    }
                    case R.id.scaleseekbar_deadzone: {
                        sendInts(1, new int[]{seekBar.getProgress()}, 3, 2, 144);
                        mouseSettings.setSecond(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_speedx: {
                        // Speed X and Y share one area, so each change sends both values, taking
                        // the other one from its seekbar.
                        sendInts(1, new int[]{seekBar.getProgress(), speedYSeekbar.getProgress()}, 3, 3, 144);
                        mouseSettings.setThird(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_speedy: {
                        sendInts(1, new int[]{speedXSeekbar.getProgress(), seekBar.getProgress()}, 3, 3, 144);
                        mouseSettings.setFourth(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_yx: {
                        // The value can exceed one byte (the seekbar goes to 300), so it is sent
                        // low byte first: 300 becomes {44, 1}. refreshUi rebuilds it as keys[0] +
                        // keys[1] * 256.
                        sendInts(1, new int[]{seekBar.getProgress() & 0x00ff, seekBar.getProgress() >> 0x0008}, 3, 4, 144);
                        mouseSettings.setKeys(new int[]{seekBar.getProgress() & 0x00ff, seekBar.getProgress() >> 0x0008});
                        break;
                    }
                    case R.id.scaleseekbar_BallisticX: {
                        updateBallisticCurve(seekBar);
                        break;
                    }
                    case R.id.scaleseekbar_BallisticY: {
                        updateBallisticTable(seekBar);
                        // The packet is 24 bytes, but only the 21 table entries are filled; the
                        // last three stay 0. byteValue keeps the low 8 bits, so a flagged 178 goes
                        // out as the byte 0xB2. The model takes the same bytes back through
                        // bytesToUnsignedInts.
                        byte[] ballisticPacket = new byte[24];
                        for (int listIndex = 0; listIndex < 21; listIndex ++) {
                            ballisticPacket[listIndex] = ballisticTable.get(listIndex).byteValue();
                        }
                        sendBytes(2, ballisticPacket, 3, 6, 144);
                        mouseSettings.setTags(AppUiUtils.bytesToUnsignedInts(ballisticPacket));
                        break;
                    }
                    case R.id.scaleseekbar_deadzoneX: {
                        // Moving the dead zone resets B to 0 in both the seekbar and the model
                        // before sending, matching the B of 0 in the packet.
                        trajectoryBSeekbar.setProgress(0);
                        mouseSettings.setWeight(0);
                        sendInts(1, new int[]{deadZoneXSeekbar.getProgress(), deadZoneXSeekbar.getProgress(), trajectoryKSeekbar.getProgress(), 0}, 3, 7, 144);
                        mouseSettings.setMode(seekBar.getProgress());
                        mouseSettings.setLevel(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_trajetoryK: {
                        sendInts(1, new int[]{seekBar.getProgress(), trajectoryBSeekbar.getProgress()}, 3, 8, 144);
                        mouseSettings.setRank(seekBar.getProgress());
                        mouseSettings.setWeight(trajectoryBSeekbar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_trajetoryB: {
                        sendInts(1, new int[]{trajectoryKSeekbar.getProgress(), seekBar.getProgress()}, 3, 8, 144);
                        mouseSettings.setWeight(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_walkBtn: {
                        // The walk, snipe and quick areas carry their hold flag in the same
                        // packet, so a value change resends the current hold state and a hold
                        // toggle resends the current values.
                        sendInts(1, new int[]{seekBar.getProgress(), walkHold.isOpened() ? 1 : 0}, 4, 2, 144);
                        functionSettings.setMiddle(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_snipeBtnX: {
                        sendInts(1, new int[]{seekBar.getProgress(), snipeBtnYSeekbar.getProgress(), snipeHold.isOpened() ? 1 : 0}, 4, 3, 144);
                        functionSettings.setWidth(seekBar.getProgress());
                        break;
                    }
                    case R.id.scaleseekbar_snipeBtnY: {
                        sendInts(1, new int[]{snipeBtnXSeekbar.getProgress(), seekBar.getProgress(), snipeHold.isOpened() ? 1 : 0}, 4, 3, 144);
                        functionSettings.setHeight(seekBar.getProgress());
                        break;
                    }
                    default: break;
                }
            }
        }
    }

    /**
     * Moves the ballistic cursor to the X of the given seekbar. If that X is an anchor, the Y
     * seekbar jumps to its stored value. Between anchors, Y is set to the interpolated value. Both
     * are setProgress calls from code, so the BallisticY handler decides from fromUser and
     * valueChanged whether this becomes an anchor.
     */
    private void updateBallisticCurve(SeekBar seekBar) {
        ballisticProgress = seekBar.getProgress();
        if (ballisticValues.get(ballisticProgress) != null) {
            ballisticYSeekbar.setProgress(ballisticValues.get(ballisticProgress));
        } else {
            // The outer loop walks X from 1 to 19. Below the cursor, each anchor found overwrites
            // lowerKey, so the nearest one below is the one kept. Above the cursor, the first
            // anchor found becomes upperKey, and setting the loop index to 20 ends the outer loop.
            for (int listIterator = 1; listIterator < 20; listIterator ++) {
                //根据滑动条的位置判断所在最近的Hashmap值，用于计算中间值，若滑动条的增减的key值恰好存在于HashMap中则无需计算
                if (ballisticProgress > listIterator) {
                    //List多重循环查找Hashmap存在的key值
                    for (int listIndex = 0; listIndex < ballisticKeys.size(); listIndex ++) {
                        if (ballisticKeys.get(listIndex) == listIterator) {
                            lowerKey = listIterator;
                            break;
                        }
                    }
                } else if (ballisticProgress < listIterator) {
                    for (int listIndex = 0; listIndex < ballisticKeys.size(); listIndex ++) {
                        if (ballisticKeys.get(listIndex) == listIterator) {
                            upperKey = listIterator;
                            listIterator = 20;   //同时结束外层循环
                            break;
                        }
                    }
                }
            }

            /*
            lowerKey与upperKey为0到20中均不存在于List中的key值时的存放
            若滑动条移动到0或者20位置时，ballisticValues.get(lowerKey)会报空指针
             */
            if (lowerKey == -1) {
                lowerKey = 0;
            }
            if (upperKey == -1){
                upperKey = 20;
            }

            // With anchors 0→0, 8→40 and 20→100 and the cursor at 14, lower is 8 and upper is 20,
            // so Y = (100-40)*(14-8)/(20-8)+40 = 70.
            int ballisticLower = ballisticValues.get(lowerKey);
            int ballisticUpper = ballisticValues.get(upperKey);
            int lowerX = lowerKey;
            int upperX = upperKey;
            int currentX = ballisticProgress;

            // Reset so the next call starts with no neighbour found; the -1 fallbacks above depend
            // on it.
            lowerKey = -1;
            upperKey = -1;

            //线性插值
            //Y = (Max_Y - Min_Y) * (currentX - Min_X) / (Max_X - Min_X) + Min_Y
            ballisticYSeekbar.setProgress((ballisticUpper - ballisticLower) * (currentX - lowerX) / (upperX - lowerX) + ballisticLower);
        }
        ballisticCurveView.setNowX(seekBar.getProgress());
        ballisticCurveView.invalidate();
    }

    /**
     * Rebuilds ballisticTable, which has one entry for each X from 0 to 20, from the anchors in
     * ballisticValues. Anchors keep their Y; the other points are interpolated between the
     * neighbouring anchors and then flagged. Callers pack the table into a packet right after this
     * returns.
     */
    private void updateBallisticTable(SeekBar seekBar) {
        boolean inList = false;

        Comparator<Integer> comparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer key1, Integer key2) {
                int value = 0;
                if (key1 < key2) {
                    value = -1;
                } else if (key1 == key2) {
                    value = 0;
                } else if (key1 > key2) {
                    value = 1;
                }
                return value;
            }
        };
        // The neighbour searches below need keys in ascending order. refreshUi and the BallisticY
        // handler append anchors in the order they arrive.
        Collections.sort(ballisticKeys, comparator);

        for (int listIterator = 0; listIterator < 21; listIterator ++) {
            for (int listIndex = 0; listIndex < ballisticKeys.size(); listIndex ++) {
                if (listIterator == ballisticKeys.get(listIndex)) {
                    ballisticTable.put(listIterator, ballisticValues.get(ballisticKeys.get(listIndex)));
                    inList = true;
                    break;
                }
            }
            if (!inList) {
                // With keys sorted, scanning backward finds the largest anchor below X and
                // scanning forward finds the smallest anchor above it. refreshUi and the
                // straight-line button both put keys 0 and 20 into ballisticValues and nothing
                // here removes them, so the 0 and 20 fallbacks always resolve to a value.
                for (int listIndex = ballisticKeys.size() - 1; listIndex >= 0; listIndex --) {
                    if (ballisticKeys.get(listIndex) < listIterator) {
                        lowerKey = ballisticKeys.get(listIndex);
                        break;
                    }
                }
                for (int listIndex = 0; listIndex < ballisticKeys.size(); listIndex ++) {
                    if (ballisticKeys.get(listIndex) > listIterator) {
                        upperKey = ballisticKeys.get(listIndex);
                        break;
                    }
                }

                if (lowerKey == -1) {
                    lowerKey = 0;
                }
                if (upperKey == -1) {
                    upperKey = 20;
                }

                int ballisticLower = ballisticValues.get(lowerKey);
                int ballisticUpper = ballisticValues.get(upperKey);
                int lowerX = lowerKey;
                int upperX = upperKey;
                int currentX = listIterator;

                // lowerKey and upperKey are shared fields where -1 means "not found". They are
                // reset after each point, otherwise the next X would start from a stale neighbour.
                lowerKey = -1;
                upperKey = -1;

                // Integer linear interpolation, truncating toward zero. Anchors 5→20 and 15→70
                // give X 8 the value (70-20)*(8-5)/(15-5)+20 = 35.
                ballisticTable.put(listIterator, (ballisticUpper - ballisticLower) * (currentX - lowerX) / (upperX - lowerX) + ballisticLower);
            } else {
                inList = false;
            }
        }

        int yValue = seekBar.getProgress();
        mouseSettings.getTags()[ballisticXSeekbar.getProgress()] = yValue;
        for (int listIndex = 0; listIndex < 21; listIndex ++) {
            if (!ballisticKeys.contains(listIndex)) {
                int ballisticValue = ballisticTable.get(listIndex);
                // Every X that is not an anchor gets 0x80 added after interpolation, marking it as
                // an interpolated point. refreshUi skips entries with this bit when it rebuilds
                // the anchors. With anchors 0→0 and 20→100, X 10 interpolates to 50 and is stored
                // as 178. The flag stays separate from the value only while Y stays below 128.
                ballisticTable.put(listIndex, ballisticValue + 0x80);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Under officialType, a button-driven change (valueChanged) is undone by reloading every
        // control from the model.
        if (officialType && valueChanged) {
            refreshUi();
            ToastUtil.show(getContext(), R.string.offical_type_tip);
        } else {
            switch (seekBar.getId()) {
                case R.id.scaleseekbar_walkBtn: {
                    // Each case clears valueChanged before sending, so one button press sends one
                    // packet. Drags and refreshUi's setProgress calls arrive with valueChanged
                    // false and send nothing here.
                    if (valueChanged) {
                        valueChanged = false;
                        sendInts(1, new int[]{seekBar.getProgress(), walkHold.isOpened() ? 1 : 0}, 4, 2, 144);
                        functionSettings.setMiddle(progress);
                    }
                    break;
                }
                case R.id.scaleseekbar_snipeBtnX: {
                    if (valueChanged) {
                        valueChanged = false;
                        sendInts(1, new int[]{seekBar.getProgress(), snipeBtnYSeekbar.getProgress(), snipeHold.isOpened() ? 1 : 0}, 4, 3, 144);
                        functionSettings.setWidth(progress);
                    }
                    break;
                }
                case R.id.scaleseekbar_snipeBtnY: {
                    if (valueChanged) {
                        valueChanged = false;
                        sendInts(1, new int[]{snipeBtnXSeekbar.getProgress(), seekBar.getProgress(), snipeHold.isOpened() ? 1 : 0}, 4, 3, 144);
                        functionSettings.setHeight(progress);
                    }
                    break;
                }
                case R.id.scaleseekbar_dpi: {
                    if (valueChanged) {
                        valueChanged = false;
                        sendInts(1, new int[]{progress + 1}, 3, 1, 144);
                        mouseSettings.setFirst(progress + 1);
                    }
                    break;
                }
                case R.id.scaleseekbar_deadzone: {
                    if (valueChanged) {
                        valueChanged = false;
                        sendInts(1, new int[]{progress}, 3, 2, 144);
                        mouseSettings.setSecond(progress);
                    }
                }
                case R.id.scaleseekbar_speedx: {
                    if (valueChanged) {
                        valueChanged = false;
                        sendInts(1, new int[]{progress, speedYSeekbar.getProgress()}, 3, 3, 144);
                        mouseSettings.setThird(progress);
                    }
                    break;
                }
                case R.id.scaleseekbar_speedy: {
                    if (valueChanged) {
                        valueChanged = false;
                        sendInts(1, new int[]{speedXSeekbar.getProgress(), progress}, 3, 3, 144);
                        mouseSettings.setFourth(progress);
                    }
                    break;
                }
                case R.id.scaleseekbar_yx: {
                    if (valueChanged) {
                        valueChanged = false;
                        sendInts(1, new int[]{progress & 0x00ff, progress >> 0x0008}, 3, 4, 144);
                        mouseSettings.setKeys(new int[]{progress & 0x00ff, progress >> 0x0008});
                    }
                    break;
                }
                case R.id.scaleseekbar_BallisticX: {
                    valueChanged = false;
                    updateBallisticCurve(seekBar);
                    break;
                }
                case R.id.scaleseekbar_BallisticY: {
                    // fromUser covers dragging and valueChanged covers the plus and minus buttons.
                    // Either one makes the current X (ballisticProgress) an anchor holding this Y.
                    // Code-driven updates with valueChanged false only move the cursor in the
                    // curve view.
                    if (fromUser || valueChanged) { //记录当前按下并移动时所在的X轴坐标，并放在HashMap中
                        //当按下滑块并移动改动时，将移动过形成的曲线编入Table，但本次XY值仅存于HashMap，不存于Table
                        if (!ballisticKeys.contains(ballisticProgress)) {
                            ballisticKeys.add(ballisticProgress);
                        }
                        ballisticValues.put(ballisticProgress, progress);
                        ballisticCurveView.setListX(ballisticKeys);
                        ballisticCurveView.setmHashMap(ballisticValues);
                    }
                    ballisticCurveView.setNowY(progress);
                    ballisticCurveView.postInvalidate();

                    // This is the same 24-byte packing as the BallisticY branch of
                    // onStopTrackingTouch; the two must stay in step. The table is rebuilt only
                    // after the anchor for this Y was added above, so it already includes that
                    // anchor.
                    if (valueChanged) {
                        valueChanged = false;
                        //Table
                        updateBallisticTable(seekBar);

                        //Byte Array
                        byte[] ballisticPacket = new byte[24];
                        for (int listIndex = 0; listIndex < 21; listIndex ++) {
                            ballisticPacket[listIndex] = ballisticTable.get(listIndex).byteValue();
                        }
                        sendBytes(2, ballisticPacket, 3, 6, 144);
                        mouseSettings.setTags(AppUiUtils.bytesToUnsignedInts(ballisticPacket));
                    }
                    break;
                }
                case R.id.scaleseekbar_deadzoneX: {
                    // Dead-zone radius for the preview views, with progress scaled to 0–64: 50
                    // becomes 32.0. The B offset is a fraction of this radius.
                    deadZoneRadius = progress * 64 / (float)100;
                    deadZoneView.setOvalX(deadZoneRadius);
                    deadZoneView.setOvalY(deadZoneRadius);
                    deadZoneView.postInvalidate();

                    trajectoryView.setOvalX(deadZoneRadius);
                    trajectoryView.setOvalY(deadZoneRadius);
                    trajectoryView.postInvalidate();

                    if (valueChanged) {
                        // valueChanged is cleared before B is reset to 0 below, so the nested
                        // onProgressChanged for B cannot send a second packet. The packet carries
                        // the dead-zone value twice, then K, then a B of 0, which is why mode,
                        // level and weight are all written to the model here.
                        valueChanged = false;
                        sendInts(1, new int[]{progress, progress, trajectoryKSeekbar.getProgress(), 0}, 3, 7, 144);
                        mouseSettings.setMode(progress);
                        mouseSettings.setLevel(progress);
                        trajectoryBSeekbar.setProgress(0);
                        mouseSettings.setWeight(0);
                    }
                    break;
                }
                case R.id.scaleseekbar_trajetoryK: {
                    // K as a 0–1 factor for both previews: 75 becomes 0.75.
                    trajectoryScale = progress / (float)100;
                    // Changing K resets B to 0 whenever a nonzero weight is stored. The B handler
                    // stays quiet because trajectoryBPending is false, and the weight sent below
                    // is read back from the B seekbar after that reset, so it goes out as 0.
                    if (mouseSettings.getWeight() != 0) {
                        trajectoryBSeekbar.setProgress(0);
                    }

                    trajectoryView.setA(trajectoryScale);
                    trajectoryView.postInvalidate();

                    deadZoneView.setA(trajectoryScale);
                    deadZoneView.postInvalidate();

                    if (valueChanged) {
                        valueChanged = false;
                        sendInts(1, new int[]{progress, trajectoryBSeekbar.getProgress()}, 3, 8, 144);
                        mouseSettings.setRank(progress);
                        mouseSettings.setWeight(trajectoryBSeekbar.getProgress());
                    }
                    break;
                }
                case R.id.scaleseekbar_trajetoryB: {
                    // B as a fraction of the last dead-zone radius: B 50 with a radius of 32 gives
                    // 16.0.
                    float trajectoryOffset = progress / (float)100 * deadZoneRadius;
                    trajectoryView.setB(trajectoryOffset);
                    trajectoryView.postInvalidate();

                    deadZoneView.setB(trajectoryOffset);
                    deadZoneView.postInvalidate();

                    // trajectoryBPending is set only by the B plus and minus buttons. The K and
                    // dead-zone handlers also reset B to 0 while valueChanged may still be true,
                    // and this guard keeps those code-driven B changes to a redraw: they neither
                    // send a packet nor use up valueChanged.
                    if (valueChanged && trajectoryBPending) {
                        valueChanged = false;
                        trajectoryBPending = false;
                        sendInts(1, new int[]{trajectoryKSeekbar.getProgress(), progress}, 3, 8, 144);
                        mouseSettings.setWeight(progress);
                    }
                    break;
                }
                default: break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * The switch is animated to the new state first. Under officialType it is animated back, and
     * the model and device are left unchanged.
     */
    @Override
    public void onOpened(SwitchView v) {
        v.animateTo(true);

        if (officialType) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            v.animateTo(false);
        } else {
            switch (v.getId()) {
                case R.id.fragment_ads_use: {
                    functionSettings.setPhase(1);
                    sendInts(1, functionSettings.toArray(), 4, 0, 144);
                    break;
                }
                case R.id.fragment_ads_lock: {
                    sendInts(1, new int[]{1}, 4, 6, 144);
                    functionSettings.setGain(1);
                    break;
                }
                case R.id.walk_hold: {
                    sendInts(1, new int[]{walkBtnSeekbar.getProgress(), 1}, 4, 2, 144);
                    functionSettings.setEnd(1);
                    break;
                }
                case R.id.snipe_hold: {
                    sendInts(1, new int[]{snipeBtnXSeekbar.getProgress(), snipeBtnYSeekbar.getProgress(), 1}, 4, 3, 144);
                    functionSettings.setDepth(1);
                    break;
                }
                case R.id.quick_hold: {
                    // The quick area packet is [output mode, hold]. The current scale is resent
                    // with the new hold flag.
                    sendInts(1, new int[]{functionSettings.getScale(), 1}, 4, 4, 144);
                    functionSettings.setShift(1);
                    break;
                }
                case R.id.vertical_look_hold: {
                    sendInts(1, new int[]{1}, 3, 5, 144);
                    mouseSettings.setOffset(1);
                    break;
                }
                default: break;
            }
        }
    }

    @Override
    public void onClosed(SwitchView v) {
        v.animateTo(false);

        if (officialType) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
            v.animateTo(true);
        } else {
            switch (v.getId()) {
                case R.id.fragment_ads_lock: {
                    sendInts(1, new int[]{0}, 4, 6, 144);
                    functionSettings.setGain(0);
                    break;
                }
                case R.id.walk_hold: {
                    sendInts(1, new int[]{walkBtnSeekbar.getProgress(), 0}, 4, 2, 144);
                    functionSettings.setEnd(0);
                    break;
                }
                case R.id.snipe_hold: {
                    sendInts(1, new int[]{snipeBtnXSeekbar.getProgress(), snipeBtnYSeekbar.getProgress(), 0}, 4, 3, 144);
                    functionSettings.setDepth(0);
                    break;
                }
                case R.id.quick_hold: {
                    sendInts(1, new int[]{functionSettings.getScale(), 0}, 4, 4, 144);
                    functionSettings.setShift(0);
                    break;
                }
                case R.id.fragment_ads_use: {
                    // Sends the whole function block from toArray to area 0, the same area the
                    // function reset buttons write.
                    functionSettings.setPhase(0);
                    sendInts(1, functionSettings.toArray(), 4, 0, 144);
                    break;
                }
                case R.id.vertical_look_hold: {
                    sendInts(1, new int[]{0}, 3, 5, 144);
                    mouseSettings.setOffset(0);
                    break;
                }
                default: break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_ads_lock_tip: {
                int resId = 0;
                // Only device modes 0, 8 and 16 have a message here. For other modes resId stays 0
                // and no tip is shown.
                switch (deviceMode) {
                    case 0: {
                        resId = R.string.fragment_ads_lock_tip_ps4;
                        break;
                    }
                    case 8: {
                        resId = R.string.fragment_ads_lock_tip_ps3;
                        break;
                    }
                    case 16: {
                        resId = R.string.fragment_ads_lock_tip;
                        break;
                    }
                    default: break;
                }
                if (resId != 0) {
                    tipDialog = new ConfirmAlert(getContext(), getString(resId));
                    tipDialog.showMessage();
                }
                break;
            }
            case R.id.fragment_ads_mouse_onoff: {
                if (mouseOn) {
                    mouseOn = false;
                    mouseOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
                    mouseLayout.setVisibility(View.GONE);
                } else {
                    mouseOn = true;
                    mouseOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
                    mouseLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.fragment_ads_otherSettingRL: {
                if (functionOn) {
                    functionOn = false;
                    functionOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
                    functionSettingView.setVisibility(View.GONE);
                } else {
                    functionOn = true;
                    functionOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
                    functionSettingView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.mouse_recovery: {
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    byte[] defaultTemp = new byte[256];
                    int mode = getActivity().getIntent().getIntExtra("deviceMode", -1);
                    // The factory default comes from a classpath asset chosen by
                    // CodeMapper.selectedCode and the device suffix. The intent's "deviceMode" is
                    // used, or ActiveProfile.currentProfile when the extra is missing.
                    InputStream in = getContext().getClass().getClassLoader().getResourceAsStream("assets/profile/tac/DEFAULT" + CodeMapper.selectedCode + "/DEFAULT" + ProfileDao.getDeviceSuffix(mode == -1 ? ActiveProfile.currentProfile : mode) + ".txt");
                    try {
                        // One read fills at most 256 bytes; any part of the buffer it does not
                        // fill stays 0 before decoding.
                        in.read(defaultTemp);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        StreamUtil.closeQuietly(in);
                    }
                    // This replaces the mouseSettings object itself, not its fields. saveProfile
                    // therefore has to put it back into profileSection with setPayload.
                    mouseSettings = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultTemp)).getItems().get(1).getPayload();
                    refreshUi();
                    //修改第三槽数据
                    byte[] temp0 = new byte[36];
                    // The mouse slot is sent as the 36 bytes starting at offset 209 of the profile
                    // image.
                    System.arraycopy(defaultTemp, 209, temp0, 0, 36);
                    sendBytes(0x03, temp0, 3, 0, 144);
                    ToastUtil.show(getContext(), R.string.reset_success_new);
                }
                break;
            }
            case R.id.mouse_default: {
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    mouseSettings = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getItems().get(1).getPayload();
                    refreshUi();
                    //修改第三槽数据
                    byte[] temp0 = new byte[36];
                    // Same 36-byte slice as the factory reset, but taken from the bytes loaded
                    // when the screen opened.
                    System.arraycopy(defaultProfileBytes, 209, temp0, 0, 36);
                    sendBytes(0x03, temp0, 3, 0, 144);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            }
            case R.id.funciton_recovery: {
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    byte[] defaultTemp = new byte[256];
                    int mode = getActivity().getIntent().getIntExtra("deviceMode", -1);
                    InputStream in = getContext().getClass().getClassLoader().getResourceAsStream("assets/profile/tac/DEFAULT" + CodeMapper.selectedCode + "/DEFAULT" + ProfileDao.getDeviceSuffix(mode == -1 ? ActiveProfile.currentProfile : mode) + ".txt");
                    try {
                        in.read(defaultTemp);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        StreamUtil.closeQuietly(in);
                    }

                    // Enable (phase) and lock (gain) are carried over, so a reset of the function
                    // block keeps those two settings in the model.
                    int backupEnable = functionSettings.getPhase();
                    int backupLock = functionSettings.getGain();
                    functionSettings = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultTemp)).getItems().get(1).getMeta();
                    functionSettings.setPhase(backupEnable);
                    functionSettings.setGain(backupLock);
                    refreshUi();
                    //修改第四槽数据
                    int[] temp0 = new int[12];
                    // The function block is the 12 values starting at offset 244, sent with
                    // sendInts because the bytes are first widened to ints.
                    System.arraycopy(AppUiUtils.bytesToUnsignedInts(defaultTemp), 244, temp0, 0, 12);
                    sendInts(1, temp0, 4, 0, 144);
                    ToastUtil.show(getContext(), R.string.reset_success_new);
                }
                break;
            }
            case R.id.funciton_default: {
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    int backupEnable = functionSettings.getPhase();
                    int backupLock = functionSettings.getGain();
                    functionSettings = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getItems().get(1).getMeta();
                    functionSettings.setPhase(backupEnable);
                    functionSettings.setGain(backupLock);
                    refreshUi();
                    //修改第四槽数据
                    int[] temp0 = new int[12];
                    // Same 12-value slice, taken from the bytes loaded when the screen opened.
                    System.arraycopy(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes), 244, temp0, 0, 12);
                    sendInts(1, temp0, 4, 0, 144);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            }
            case R.id.dpi: {
                // For values other than 400, each of the three known codes gets its own message;
                // any other value does nothing.
                if (PreferenceUtils.getInt(getContext(), "dpi_type") != 400) {
                    switch (PreferenceUtils.getInt(getContext(), "dpi_type")) {
                        case 0x64: {
                            com.ralmenix.device_manager.androidapp.util.ToastUtil.show(getContext(), R.string.dpi_tip_no_mouse);
                            break;
                        }
                        case 0xc8: {
                            com.ralmenix.device_manager.androidapp.util.ToastUtil.show(getContext(), R.string.dpi_tip_not_hori_mouse);
                            break;
                        }
                        case 0x12c: {
                            com.ralmenix.device_manager.androidapp.util.ToastUtil.show(getContext(), R.string.dpi_tip_hori_mouse_error_ver);
                            break;
                        }
                        default: break;
                    }
                } else {
                    if (dpiOn) {
                        dpiOn = false;
                        dpiIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hori_off_small)); //切换到Off图标
                        dpiScaleRL.setVisibility(View.GONE);
                    } else {
                        dpiOn = true;
                        dpiIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hori_on_small)); //切换到On图标
                        dpiScaleRL.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case R.id.mouse_dpi_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_dpi));
                tipDialog.showMessage();
                break;
            }
            case R.id.dpi_minus: {
                // Setting valueChanged before setProgress is what lets onProgressChanged send this
                // step. At the ends of the range the progress does not change, so no handler runs
                // and onClick clears valueChanged at its end.
                valueChanged = true;
                dpiSeekbar.setProgress(dpiSeekbar.getProgress() - 1);
                break;
            }
            case R.id.dpi_add: {
                valueChanged = true;
                dpiSeekbar.setProgress(dpiSeekbar.getProgress() + 1);
                break;
            }
            case R.id.mouse_dead_zone_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_zone));
                tipDialog.showMessage();
                break;
            }
            case R.id.dead_zone: {
                if (deadZoneOn) {
                    deadZoneOn = false;
                    deadZoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    deadZoneScaleRL.setVisibility(View.GONE);
                } else {
                    deadZoneOn = true;
                    deadZoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    deadZoneScaleRL.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.mousedeadzone_minus: {
                valueChanged = true;
                deadZoneSeekbar.setProgress(deadZoneSeekbar.getProgress() - 1);
                break;
            }
            case R.id.mousedeadzone_add: {
                valueChanged = true;
                deadZoneSeekbar.setProgress(deadZoneSeekbar.getProgress() + 1);
                break;
            }
            case R.id.mouse_speed_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_speed));
                tipDialog.showMessage();
                break;
            }
            case R.id.speed: {
                if (speedOn) {
                    speedOn = false;
                    speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    speedXScaleRL.setVisibility(View.GONE);
                    speedYScaleRL.setVisibility(View.GONE);
                } else {
                    speedOn = true;
                    speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    speedXScaleRL.setVisibility(View.VISIBLE);
                    speedYScaleRL.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.speedx_minus: {
                valueChanged = true;
                speedXSeekbar.setProgress(speedXSeekbar.getProgress() - 1);
                break;
            }
            case R.id.speedx_add: {
                valueChanged = true;
                speedXSeekbar.setProgress(speedXSeekbar.getProgress() + 1);
                break;
            }
            case R.id.speedy_minus: {
                valueChanged = true;
                speedYSeekbar.setProgress(speedYSeekbar.getProgress() - 1);
                break;
            }
            case R.id.speedy_add: {
                valueChanged = true;
                speedYSeekbar.setProgress(speedYSeekbar.getProgress() + 1);
                break;
            }

            case R.id.mouse_yx_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_yx));
                tipDialog.showMessage();
                break;
            }
            case R.id.yx: {
                if (yxOn) {
                    yxOn = false;
                    yxIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    yxScaleRL.setVisibility(View.GONE);
                } else {
                    yxOn = true;
                    yxIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    yxScaleRL.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.yx_minus: {
                valueChanged = true;
                yxSeekbar.setProgress(yxSeekbar.getProgress() - 1);
                break;
            }
            case R.id.yx_add: {
                valueChanged = true;
                yxSeekbar.setProgress(yxSeekbar.getProgress() + 1);
                break;
            }
            case R.id.vertical_look_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.invert_vertical_lock));
                tipDialog.showMessage();
                break;
            }
            case R.id.mouse_ballistic_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_ballistic));
                tipDialog.showMessage();
                break;
            }
            case R.id.ballistic: {
                if (ballisticOn) {
                    ballisticOn = false;
                    ballisticIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    ballisticDetailLayout.setVisibility(View.GONE);
                } else {
                    ballisticOn = true;
                    ballisticIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    ballisticDetailLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.button_line: {
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    ballisticValues.clear();
                    ballisticKeys.clear();   //ballisticKeys里面对于0，20设置特殊值进行对比

                    ballisticValues.put(0, 0);
                    ballisticValues.put(20, 100);
                    ballisticKeys.add(0);
                    ballisticKeys.add(20);

                    // The model is reset to anchors 0→0 and 20→100 above, so this array must
                    // describe the same line. Otherwise the curve view and the tags stored in
                    // mouseSettings would disagree.
                    int[] ballisticTemp = new int[24];
                    ballisticTemp[0] = 0;
                    ballisticTemp[20] = 100;
                    for (int i = 1; i < 20; i++) {
                        // Draws a straight line from 0 to 100. X i gets 5*i, and the 19 inner
                        // points get 0x80 so that only 0 and 20 count as anchors after a reload.
                        // For X 10 that is 50 + 128 = 178, the same value updateBallisticTable
                        // would compute. Entries 21 to 23 stay 0, as in the other 24-entry packet.
                        ballisticTemp[i] = 5 * i + 128;
                    }

                    Comparator<Integer> comparator = new Comparator<Integer>() {
                        @Override
                        public int compare(Integer lhs, Integer rhs) {
                            int value = 0;
                            if (lhs < rhs) {
                                value = -1;
                            } else if (lhs == rhs) {
                                value = 0;
                            } else if (lhs > rhs) {
                                value = 1;
                            }
                            return value;
                        }
                    };
                    Collections.sort(ballisticKeys, comparator);

                    ballisticXSeekbar.setProgress(0);
                    ballisticYSeekbar.setProgress(0);

                    ballisticCurveView.setNowX(0);
                    ballisticCurveView.setNowY(0);
                    ballisticCurveView.setListX(ballisticKeys);
                    ballisticCurveView.setmHashMap(ballisticValues);
                    ballisticCurveView.postInvalidate();

                    sendBytes(2, AppUiUtils.intsToBytes(ballisticTemp), 3, 6, 144);
                    mouseSettings.setTags(ballisticTemp);
                }
                break;
            }
            case R.id.ballisticX_minus: {
                valueChanged = true;
                ballisticXSeekbar.setProgress(ballisticXSeekbar.getProgress() - 1);
                break;
            }
            case R.id.ballisticX_add: {
                valueChanged = true;
                ballisticXSeekbar.setProgress(ballisticXSeekbar.getProgress() + 1);
                break;
            }
            case R.id.ballisticY_minus: {
                valueChanged = true;
                ballisticYSeekbar.setProgress(ballisticYSeekbar.getProgress() - 1);
                break;
            }
            case R.id.ballisticY_add: {
                valueChanged = true;
                ballisticYSeekbar.setProgress(ballisticYSeekbar.getProgress() + 1);
                break;
            }
            case R.id.game_dead_zone_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_dead_zone));
                tipDialog.showMessage();
                break;
            }
            case R.id.game_dead_zone: {
                if (gameDeadZoneOn) {
                    gameDeadZoneOn = false;
                    gameDeadZoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    gameDeadZoneDetailLayout.setVisibility(View.GONE);
                } else {
                    gameDeadZoneOn = true;
                    gameDeadZoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    gameDeadZoneDetailLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.deadzoneX_minus: {
                valueChanged = true;
                deadZoneXSeekbar.setProgress(deadZoneXSeekbar.getProgress() - 1);
                break;
            }
            case R.id.deadzoneX_add: {
                valueChanged = true;
                deadZoneXSeekbar.setProgress(deadZoneXSeekbar.getProgress() + 1);
                break;
            }
            case R.id.deadzoneY_minus: {
                valueChanged = true;
                deadZoneYSeekbar.setProgress(deadZoneYSeekbar.getProgress() - 1);
                break;
            }
            case R.id.deadzoneY_add: {
                valueChanged = true;
                deadZoneYSeekbar.setProgress(deadZoneYSeekbar.getProgress() + 1);
                break;
            }
            case R.id.mouse_trajectory_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_trajectory));
                tipDialog.showMessage();
                break;
            }
            case R.id.trajectory: {
                if (trajectoryOn) {
                    trajectoryOn = false;
                    trajectoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    trajectoryDetailLayout.setVisibility(View.GONE);
                } else {
                    trajectoryOn = true;
                    trajectoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    trajectoryDetailLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.trajetoryK_minus: {
                valueChanged = true;
                trajectoryKSeekbar.setProgress(trajectoryKSeekbar.getProgress() - 1);
                break;
            }
            case R.id.trajetoryK_add: {
                valueChanged = true;
                trajectoryKSeekbar.setProgress(trajectoryKSeekbar.getProgress() + 1);
                break;
            }
            case R.id.trajetoryB_minus: {
                valueChanged = true;
                // Only the B buttons set this. That separates a user step on B from the code
                // resets made by the K and dead-zone handlers.
                trajectoryBPending = true;
                trajectoryBSeekbar.setProgress(trajectoryBSeekbar.getProgress() - 1);
                break;
            }
            case R.id.trajetoryB_add: {
                valueChanged = true;
                trajectoryBPending = true;
                trajectoryBSeekbar.setProgress(trajectoryBSeekbar.getProgress() + 1);
                break;
            }
            //Function Layout
            case R.id.funciton_walkBtn_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_walkbtn));
                tipDialog.showMessage();
                break;
            }
            case R.id.walkBtn: {
                if (walkOn) {
                    walkOn = false;
                    walkBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    walkBtnScaleRL.setVisibility(View.GONE);
                    walkHoldRL.setVisibility(View.GONE);
                } else {
                    walkOn = true;
                    walkBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    walkBtnScaleRL.setVisibility(View.VISIBLE);
                    walkHoldRL.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.walk_minus: {
                valueChanged = true;
                walkBtnSeekbar.setProgress(walkBtnSeekbar.getProgress() - 1);
                break;
            }
            case R.id.walk_add: {
                valueChanged = true;
                walkBtnSeekbar.setProgress(walkBtnSeekbar.getProgress() + 1);
                break;
            }
            case R.id.funciton_snipeBtn_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_snipebtn));
                tipDialog.showMessage();
                break;
            }
            case R.id.snipeBtn: {
                if (snipeOn) {
                    snipeOn = false;
                    snipeBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    snipeYScaleRL.setVisibility(View.GONE);
                    snipeXScaleRL.setVisibility(View.GONE);
                    snipeHoldRL.setVisibility(View.GONE);
                } else {
                    snipeOn = true;
                    snipeBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    snipeYScaleRL.setVisibility(View.VISIBLE);
                    snipeXScaleRL.setVisibility(View.VISIBLE);
                    snipeHoldRL.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.snipeX_minus: {
                valueChanged = true;
                snipeBtnXSeekbar.setProgress(snipeBtnXSeekbar.getProgress() - 1);
                break;
            }
            case R.id.snipeX_add: {
                valueChanged = true;
                snipeBtnXSeekbar.setProgress(snipeBtnXSeekbar.getProgress() + 1);
                break;
            }
            case R.id.snipeY_minus: {
                valueChanged = true;
                snipeBtnYSeekbar.setProgress(snipeBtnYSeekbar.getProgress() - 1);
                break;
            }
            case R.id.snipeY_add: {
                valueChanged = true;
                snipeBtnYSeekbar.setProgress(snipeBtnYSeekbar.getProgress() + 1);
                break;
            }
            case R.id.funciton_quickBtn_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_quickbtn));
                tipDialog.showMessage();
                break;
            }
            case R.id.quickBtn: {
                if (quickOn) {
                    quickOn = false;
                    quickBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
                    quickOutputRL.setVisibility(View.GONE);
                    quickHoldRL.setVisibility(View.GONE);
                } else {
                    quickOn = true;
                    quickBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
                    quickOutputRL.setVisibility(View.VISIBLE);
                    quickHoldRL.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.quick_output: {
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    new OutputSelectDialog(getContext(), new OutputSelectListener() {
                        @Override
                        public void onOutputSelected(int outputMode) {
                            // Same scale-to-icon mapping as in refreshUi.
                            switch (outputMode) {
                                case 0x00: {
                                    quickOutputIcon.setImageResource(R.mipmap.hori_output_1);
                                    break;
                                }
                                case 0x01: {
                                    quickOutputIcon.setImageResource(R.mipmap.hori_output_3);
                                    break;
                                }
                                case 0x02: {
                                    quickOutputIcon.setImageResource(R.mipmap.hori_output_2);
                                    break;
                                }
                                case 0x03: {
                                    quickOutputIcon.setImageResource(R.mipmap.hori_output_4);
                                    break;
                                }
                                default: break;
                            }
                            // The packet keeps the current hold state next to the new output mode.
                            sendInts(1, new int[]{outputMode, quickHold.isOpened() ? 1 : 0}, 4, 4, 144);
                            functionSettings.setScale(outputMode);
                        }
                    }).show();
                }
                break;
            }

            default: break;
        }
        // A +/- press at a slider limit fires no progress callback, so the flags are cleared here.
        valueChanged = false;
        trajectoryBPending = false;
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers registered in initLayout before calling super.onDestroy().
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bleReceiver);
        getContext().unregisterReceiver(mouseInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void saveProfile() {
        // The reset buttons replace mouseSettings and functionSettings with new objects, so both
        // are put back into profileSection before encoding.
        profileSection.setPayload(mouseSettings);
        profileSection.setMeta(functionSettings);

        // The stored payload is read and decoded again, and only item 1 is replaced. The other
        // items are saved as they are currently stored, not as they were when this screen opened.
        SerialRecord profileDecoded = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts("device".equals(getActivity().getIntent().getStringExtra("type")) ? ActivityStackManager.getInstance().getDeviceManager().getProfileById(getActivity().getIntent().getIntExtra("id", -1)).getProfileContent() : ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getActivity().getIntent().getStringExtra("name"), getActivity().getIntent().getIntExtra("deviceMode", -1)).getProfileContent()));
        profileDecoded.getItems().set(1, profileSection);
        byte[] profileEncode = AppUiUtils.intsToBytes(SerialCodec.encode(profileDecoded));

        if ("device".equals(getActivity().getIntent().getStringExtra("type"))) {
            ContentValues profileValues = new ContentValues();
            profileValues.put("Id", deviceProfile.getId());
            profileValues.put("ProfileName", deviceProfile.getProfileName());
            profileValues.put("ProfileContent", profileEncode);
            profileValues.put("DeviceType", CodeMapper.selectedCode);
            profileValues.put("ModeType", deviceProfile.getModeType());
            profileValues.put("Flag", deviceProfile.getFlag());

            // Device rows are matched on Id and device type; the other columns are rewritten from
            // the entry loaded at start.
            ActivityStackManager.getInstance().getDeviceManager().update("tDeviceProfile", profileValues, "Id=? and deviceType=?", new String[]{String.valueOf(deviceProfile.getId()), String.valueOf(CodeMapper.selectedCode)});
        } else {
            ContentValues profileValues = new ContentValues();
            profileValues.put("Id", profileEntry.getId());
            profileValues.put("ProfileName", profileEntry.getProfileName());
            profileValues.put("ProfilePos", profileEntry.getProfilePos());
            profileValues.put("Game", profileEntry.getGame());
            profileValues.put("ProfileContent", profileEncode);
            // Saving always writes State as 1.
            profileValues.put("State", 1);
            profileValues.put("DeviceType", CodeMapper.selectedCode);
            profileValues.put("Type", profileEntry.getType());

            // Local rows are matched on profile name and device type, in the table chosen by the
            // intent's "deviceMode".
            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(getActivity().getIntent().getIntExtra("deviceMode", -1)), profileValues, "ProfileName=? and deviceType=?", new String[]{profileEntry.getProfileName(), String.valueOf(CodeMapper.selectedCode)});
        }
    }
}
