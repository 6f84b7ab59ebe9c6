package com.ralmenix.device_manager.androidapp.ui.profile;
import android.graphics.Rect;
import android.support.v4.app.l;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.KeyMoveAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.DeviceEventListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.NumberScaleDpiSeekbar;
import com.ralmenix.device_manager.androidapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.androidapp.profile.MeasurementData;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_BallisticCurve;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_DeadZone;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_Trajectory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * AdsFragment
 * Fragment showing the ADS mouse and function settings.
 */
public class AdsFragment extends l implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, DeviceEventListener, Saveable {

	private RelativeLayout adsMouseLayout;
	private RelativeLayout adsFunctionLayout2;
	private RelativeLayout normalMouseLayout;
	private RelativeLayout normalKeyboardLayout;
	private RelativeLayout curveLayout;
	private LinearLayout keyboardPadLayout;
	private LinearLayout mousePadLayout;
	private LinearLayout joystickPadLayout;
	private ImageView adsMouseOnOff;
	private ImageView adsFunctionOnOff;
	private ImageView keyboardSwitch;
	private ImageView mouseSwitch;
	private ImageView joystickSwitch;
	private RelativeLayout adsDelayLayout;
	private RelativeLayout backlightLayout;
	private Switch adsSwitch;
	private Switch adsLockSwitch;
	private NumberScaleDpiSeekbar dpiSeekBar;
	private NumberScaleSeekbar deadZoneSeekBar;
	/**
	 * angleSeekBar and elevationSeekBar show speed X and speed Y. gainSeekBar shows the walk
	 * value.
	 */
	private NumberScaleSeekbar angleSeekBar;
	private NumberScaleSeekbar elevationSeekBar;
	/**
	 * Bound to scaleseekbar_yx and loaded from the Y/X ratio, not from the ADS delay.
	 */
	private NumberScaleSeekbar delaySeekBar;
	private NumberScaleSeekbar ballisticXSeekBar;
	private NumberScaleSeekbar ballisticYSeekBar;
	private NumberScaleSeekbar deadZoneXSeekBar;
	private NumberScaleSeekbar deadZoneYSeekBar;
	private NumberScaleSeekbar offsetSeekBar;
	private NumberScaleSeekbar pressureSeekBar;
	private NumberScaleSeekbar gainSeekBar;
	private NumberScaleSeekbar snipeXSeekBar;
	/**
	 * Bound to scaleseekbar_snipeBtnY. It differs from delaySeekBar only by the case of one
	 * letter.
	 */
	private NumberScaleSeekbar delaySeekbar;
	private Switch lockSwitch;
	private Switch autoSwitch;
	private ImageView outputImage;
	private Switch enableSwitch;
	private Switch backlightSwitch;
	private Switch bypassSwitch;
	private ScrollView adsScrollView;
	private Surfaceview_BallisticCurve ballisticCurveView;
	private Surfaceview_DeadZone deadZoneView;
	private Surfaceview_Trajectory trajectoryView;
	private TextView delayText;
	private Button centerButton;
	private Button lineButton;
	private Button dpadButton, leftStickButton, padLsButton;
	private ImageView padStickImage1, padStickImage2, padStickImage3,
			padStickImage4;
	private Button mouseRecoveryButton, mouseDefaultButton,
			functionDefaultButton, functionRecoveryButton;
	private RelativeLayout snipeHoldLayout, walkHoldLayout, quickHoldLayout,
			quickOutputLayout, snipeLayout, walkLayout, quickLayout,
			dpiLayout, deadZoneLayout, speedLayout, yxLayout, ballisticLayout,
			gameDeadZoneLayout, trajectoryLayout, walkPanel1, snipePanel1,
			snipePanel2, dpiPanel, deadZonePanel, speedPanel1, speedPanel2,
			yxPanel;
	private ImageView dpiIcon, deadZoneIcon, speedIcon, yxIcon, ballisticIcon,
			gameDeadZoneIcon, trajectoryIcon, walkIcon, snipeIcon, quickIcon;
	private ImageButton dpiTipButton, deadZoneTipButton, speedTipButton,
			yxTipButton, ballisticTipButton, gameDeadZoneTipButton,
			trajectoryTipButton, walkTipButton, snipeTipButton,
			quickTipButton, lockTipButton, dpiMinusButton, dpiAddButton,
			deadZoneMinusButton, deadZoneAddButton, speedXMinusButton,
			speedXAddButton, speedYMinusButton, speedYAddButton, yxAddButton,
			yxMinusButton, ballisticXAddButton, ballisticXMinusButton,
			ballisticYAddButton, ballisticYMinusButton, deadZoneXMinusButton,
			deadZoneXAddButton, deadZoneYMinusButton, deadZoneYAddButton,
			trajectoryKMinusButton, trajectoryKAddButton,
			trajectoryBMinusButton, trajectoryBAddButton, walkMinusButton,
			walkAddButton, snipeXMinusButton, snipeXAddButton,
			snipeYMinusButton, snipeYAddButton, verticalLookTipButton;
	private LinearLayout ballisticDetailLayout, gameDeadZoneDetailLayout,
			trajectoryDetailLayout, adsMousePanel;
	private View adsFunctionLayout, adsUseView, rootView, mouseDetailView;
	private ListView keyboardListView;
	private KeyMoveAdapter buttonAdapter;
	/**
	 * Curve value per curve index, kept only for points whose bit 7 is clear.
	 */
	private HashMap<Integer, Integer> valueMap = new HashMap<Integer, Integer>();
	/**
	 * Curve indexes that have a value, in the order they were found. The first entry seeds
	 * ballisticYSeekBar.
	 */
	private List<Integer> pointIndexes = new ArrayList<Integer>();
	private Button scrollUpButton, scrollDownButton, scrollPressButton,
			mouseLeftButton, mouseRightButton, mouseForwardButton,
			mouseAfterButton, volumeAddButton, volumeMinusButton,
			mouseRight1Button, mouseRight2Button, mouseRight3Button;
	/**
	 * Shifted left by 7 to test bit 7 of each ballistic curve byte.
	 */
	long flagBit = 0x1;
	/**
	 * Milliseconds decoded from the two ADS delay bytes and shown in delayText.
	 */
	private int delayMs = 0;
	private int storedSelection = 0;

	private Profile settings = new Profile();
	private List<MeasurementData> buttonItems = new ArrayList<MeasurementData>();

	/**
	 * Looks up and wires every widget, then fills them from settings. rootView must already hold
	 * the inflated layout. Calling this twice adds a second copy of the mouse detail view to
	 * adsMousePanel.
	 */
	public void initViews() {
		adsMousePanel = (LinearLayout) rootView.findViewById(R.id.mouseLL);
		// Inflated against adsMousePanel without attaching, so the layout's own params are
		// resolved. The view is then added explicitly with MATCH_PARENT in both directions.
		mouseDetailView = LayoutInflater.from(b()).inflate(
				R.layout.mouse_detail, adsMousePanel, false);
		LayoutInflater inFlater = LayoutInflater.from(b());
		LinearLayout.LayoutParams layoutParm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		adsMousePanel.addView(mouseDetailView, layoutParm);

		adsFunctionLayout = (View) rootView
				.findViewById(R.id.function_setting);
		adsUseView = (View) rootView.findViewById(R.id.ads_use);

		adsMouseLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_ads_mouseRL);
		adsFunctionLayout2 = (RelativeLayout) rootView
				.findViewById(R.id.fragment_ads_functionRL);
		normalKeyboardLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_normal_assign_keyboardRL);
		curveLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_normal_assign_joystickRL);
		normalMouseLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_normal_assign_mouseRL);
		keyboardPadLayout = (LinearLayout) rootView
				.findViewById(R.id.assign_pad_keyboardLL);
		mousePadLayout = (LinearLayout) rootView
				.findViewById(R.id.assign_pad_mouseLL);
		joystickPadLayout = (LinearLayout) rootView
				.findViewById(R.id.assign_pad_joystickLL);
		adsMouseOnOff = (ImageView) rootView
				.findViewById(R.id.fragment_ads_mouse_onoff);
		adsFunctionOnOff = (ImageView) rootView
				.findViewById(R.id.fragment_ads_function_onoff);
		keyboardSwitch = (ImageView) rootView
				.findViewById(R.id.fragment_normal_keyboard_onoff);
		joystickSwitch = (ImageView) rootView
				.findViewById(R.id.fragment_normal_assign_joystick_onoff);
		mouseSwitch = (ImageView) rootView
				.findViewById(R.id.fragment_normal_assign_mouse_onoff);
		adsDelayLayout = (RelativeLayout) rootView
				.findViewById(R.id.fragment_ads_delayRL);
		adsSwitch = (Switch) rootView.findViewById(R.id.fragment_ads_ads);
		adsLockSwitch = (Switch) rootView.findViewById(R.id.fragment_ads_lock);
		adsScrollView = (ScrollView) rootView.findViewById(R.id.scroll_ads);
		adsDelayLayout.setOnClickListener(this);
		// These listeners are attached before the profile is loaded, so setChecked during loading
		// fires onCheckedChanged whenever it changes the state.
		adsSwitch.setOnCheckedChangeListener(this);
		adsLockSwitch.setOnCheckedChangeListener(this);
		adsMouseLayout.setOnClickListener(this);
		adsFunctionLayout2.setOnClickListener(this);
		dpiSeekBar = (NumberScaleDpiSeekbar) rootView
				.findViewById(R.id.scaleseekbar_dpi);
		deadZoneSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_deadzone);
		angleSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_speedx);
		elevationSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_speedy);
		delaySeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_yx);
		ballisticXSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_BallisticX);
		ballisticYSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_BallisticY);
		ballisticCurveView = (Surfaceview_BallisticCurve) rootView
				.findViewById(R.id.surfaceview_ballistic);
		deadZoneView = (Surfaceview_DeadZone) rootView
				.findViewById(R.id.surfaceview_dead_zone);
		trajectoryView = (Surfaceview_Trajectory) rootView
				.findViewById(R.id.surfaceview_trajetory);
		deadZoneXSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_deadzoneX);
		deadZoneYSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_deadzoneY);
		offsetSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_trajetoryK);
		pressureSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_trajetoryB);
		gainSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_walkBtn);
		snipeXSeekBar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_snipeBtnX);
		delaySeekbar = (NumberScaleSeekbar) rootView
				.findViewById(R.id.scaleseekbar_snipeBtnY);
		centerButton = (Button) rootView.findViewById(R.id.SB_center);
		dpadButton = (Button) rootView
				.findViewById(R.id.fragment_normal_assign_pad_dp);
		leftStickButton = (Button) rootView
				.findViewById(R.id.fragment_normal_assign_pad_ls);
		padLsButton = (Button) rootView
				.findViewById(R.id.fragment_normal_assign_pad_rs);

		scrollUpButton = (Button) rootView.findViewById(R.id.scroll_up);
		scrollDownButton = (Button) rootView
				.findViewById(R.id.scroll_down);
		scrollPressButton = (Button) rootView
				.findViewById(R.id.scroll_press);
		mouseLeftButton = (Button) rootView.findViewById(R.id.mouse_left);
		mouseRightButton = (Button) rootView
				.findViewById(R.id.mouse_right);
		mouseForwardButton = (Button) rootView
				.findViewById(R.id.mouse_forward);
		mouseAfterButton = (Button) rootView
				.findViewById(R.id.mouse_after);
		volumeAddButton = (Button) rootView
				.findViewById(R.id.volume_add);
		volumeMinusButton = (Button) rootView
				.findViewById(R.id.volume_minus);
		mouseRight1Button = (Button) rootView
				.findViewById(R.id.mouse_right_1);
		mouseRight2Button = (Button) rootView
				.findViewById(R.id.mouse_right_2);
		mouseRight3Button = (Button) rootView
				.findViewById(R.id.mouse_right_3);

		lineButton = (Button) rootView.findViewById(R.id.button_line);
		padStickImage1 = (ImageView) rootView.findViewById(R.id.sb_dr);
		padStickImage2 = (ImageView) rootView.findViewById(R.id.sb_ur);
		padStickImage3 = (ImageView) rootView.findViewById(R.id.sb_dl);
		padStickImage4 = (ImageView) rootView.findViewById(R.id.sb_ul);

		mouseRecoveryButton = (Button) rootView
				.findViewById(R.id.mouse_recovery);
		mouseDefaultButton = (Button) rootView
				.findViewById(R.id.mouse_default);
		functionDefaultButton = (Button) rootView
				.findViewById(R.id.funciton_default);
		functionRecoveryButton = (Button) rootView
				.findViewById(R.id.funciton_recovery);

		ballisticDetailLayout = (LinearLayout) rootView
				.findViewById(R.id.ballistic_detailLL);
		gameDeadZoneDetailLayout = (LinearLayout) rootView
				.findViewById(R.id.gameDeadZone_detailLL);
		trajectoryDetailLayout = (LinearLayout) rootView
				.findViewById(R.id.trajectory_detailLL);
		snipeHoldLayout = (RelativeLayout) rootView
				.findViewById(R.id.snipe_holdRL);
		walkHoldLayout = (RelativeLayout) rootView
				.findViewById(R.id.walk_holdRL);
		quickHoldLayout = (RelativeLayout) rootView
				.findViewById(R.id.quick_holdRL);
		quickOutputLayout = (RelativeLayout) rootView
				.findViewById(R.id.quick_outputRL);

		dpiLayout = (RelativeLayout) rootView.findViewById(R.id.dpiRL);
		deadZoneLayout = (RelativeLayout) rootView
				.findViewById(R.id.deadZoneRL);
		speedLayout = (RelativeLayout) rootView
				.findViewById(R.id.speedRL);
		yxLayout = (RelativeLayout) rootView.findViewById(R.id.yxRL);
		ballisticLayout = (RelativeLayout) rootView
				.findViewById(R.id.ballisticRL);
		gameDeadZoneLayout = (RelativeLayout) rootView
				.findViewById(R.id.game_deadZoneRL);
		trajectoryLayout = (RelativeLayout) rootView
				.findViewById(R.id.trajectoryRL);
		walkLayout = (RelativeLayout) rootView
				.findViewById(R.id.walkRL);
		snipeLayout = (RelativeLayout) rootView
				.findViewById(R.id.snipeRL);
		quickLayout = (RelativeLayout) rootView
				.findViewById(R.id.quickRL);
		dpiIcon = (ImageView) rootView.findViewById(R.id.dpi);
		deadZoneIcon = (ImageView) rootView.findViewById(R.id.dead_zone);
		speedIcon = (ImageView) rootView.findViewById(R.id.speed);
		yxIcon = (ImageView) rootView.findViewById(R.id.yx);
		ballisticIcon = (ImageView) rootView.findViewById(R.id.ballistic);
		gameDeadZoneIcon = (ImageView) rootView
				.findViewById(R.id.game_dead_zone);
		trajectoryIcon = (ImageView) rootView
				.findViewById(R.id.trajectory);
		walkIcon = (ImageView) rootView.findViewById(R.id.walkBtn);
		snipeIcon = (ImageView) rootView.findViewById(R.id.snipeBtn);
		quickIcon = (ImageView) rootView.findViewById(R.id.quickBtn);
		dpiTipButton = (ImageButton) rootView.findViewById(R.id.mouse_dpi_tip);
		deadZoneTipButton = (ImageButton) rootView
				.findViewById(R.id.mouse_dead_zone_tip);
		speedTipButton = (ImageButton) rootView.findViewById(R.id.mouse_speed_tip);
		yxTipButton = (ImageButton) rootView.findViewById(R.id.mouse_yx_tip);
		ballisticTipButton = (ImageButton) rootView
				.findViewById(R.id.mouse_ballistic_tip);
		gameDeadZoneTipButton = (ImageButton) rootView
				.findViewById(R.id.game_dead_zone_tip);
		trajectoryTipButton = (ImageButton) rootView
				.findViewById(R.id.mouse_trajectory_tip);
		walkTipButton = (ImageButton) rootView
				.findViewById(R.id.funciton_walkBtn_tip);
		snipeTipButton = (ImageButton) rootView
				.findViewById(R.id.funciton_snipeBtn_tip);
		quickTipButton = (ImageButton) rootView
				.findViewById(R.id.funciton_quickBtn_tip);
		lockTipButton = (ImageButton) rootView
				.findViewById(R.id.fragment_ads_lock_tip);
		verticalLookTipButton = (ImageButton) rootView
				.findViewById(R.id.vertical_look_tip);
		dpiPanel = (RelativeLayout) rootView
				.findViewById(R.id.scaleseekbar_dpiRL);
		deadZonePanel = (RelativeLayout) rootView
				.findViewById(R.id.scaleseekbar_deadzoneRL);
		speedPanel1 = (RelativeLayout) rootView
				.findViewById(R.id.scaleseekbar_speedxRL);
		speedPanel2 = (RelativeLayout) rootView
				.findViewById(R.id.scaleseekbar_speedyRL);
		yxPanel = (RelativeLayout) rootView
				.findViewById(R.id.scaleseekbar_yxRL);
		walkPanel1 = (RelativeLayout) rootView
				.findViewById(R.id.scaleseekbar_walkBtnRL);
		snipePanel1 = (RelativeLayout) rootView
				.findViewById(R.id.scaleseekbar_snipeBtnXRL);
		snipePanel2 = (RelativeLayout) rootView
				.findViewById(R.id.scaleseekbar_snipeBtnYRL);
		dpiMinusButton = (ImageButton) rootView.findViewById(R.id.dpi_minus);
		dpiAddButton = (ImageButton) rootView.findViewById(R.id.dpi_add);
		deadZoneMinusButton = (ImageButton) rootView
				.findViewById(R.id.mousedeadzone_minus);
		deadZoneAddButton = (ImageButton) rootView
				.findViewById(R.id.mousedeadzone_add);
		speedXMinusButton = (ImageButton) rootView
				.findViewById(R.id.speedx_minus);
		speedXAddButton = (ImageButton) rootView.findViewById(R.id.speedx_add);
		speedYMinusButton = (ImageButton) rootView
				.findViewById(R.id.speedy_minus);
		speedYAddButton = (ImageButton) rootView.findViewById(R.id.speedy_add);
		yxMinusButton = (ImageButton) rootView.findViewById(R.id.yx_minus);
		yxAddButton = (ImageButton) rootView.findViewById(R.id.yx_add);
		ballisticXMinusButton = (ImageButton) rootView
				.findViewById(R.id.ballisticX_minus);
		ballisticXAddButton = (ImageButton) rootView
				.findViewById(R.id.ballisticX_add);
		ballisticYMinusButton = (ImageButton) rootView
				.findViewById(R.id.ballisticY_minus);
		ballisticYAddButton = (ImageButton) rootView
				.findViewById(R.id.ballisticY_add);
		deadZoneXMinusButton = (ImageButton) rootView
				.findViewById(R.id.deadzoneX_minus);
		deadZoneXAddButton = (ImageButton) rootView
				.findViewById(R.id.deadzoneX_add);
		deadZoneYMinusButton = (ImageButton) rootView
				.findViewById(R.id.deadzoneY_minus);
		deadZoneYAddButton = (ImageButton) rootView
				.findViewById(R.id.deadzoneY_add);
		trajectoryKMinusButton = (ImageButton) rootView
				.findViewById(R.id.trajetoryK_minus);
		trajectoryKAddButton = (ImageButton) rootView
				.findViewById(R.id.trajetoryK_add);
		trajectoryBMinusButton = (ImageButton) rootView
				.findViewById(R.id.trajetoryB_minus);
		trajectoryBAddButton = (ImageButton) rootView
				.findViewById(R.id.trajetoryB_add);
		walkMinusButton = (ImageButton) rootView
				.findViewById(R.id.walk_minus);
		walkAddButton = (ImageButton) rootView
				.findViewById(R.id.walk_add);
		snipeXMinusButton = (ImageButton) rootView
				.findViewById(R.id.snipeX_minus);
		snipeXAddButton = (ImageButton) rootView
				.findViewById(R.id.snipeX_add);
		snipeYMinusButton = (ImageButton) rootView
				.findViewById(R.id.snipeY_minus);
		snipeYAddButton = (ImageButton) rootView
				.findViewById(R.id.snipeY_add);

		// Hidden, though its buttons and seekbar stay wired and the DPI level is still loaded into
		// dpiSeekBar.
		dpiLayout.setVisibility(View.GONE);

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
		lockTipButton.setOnClickListener(this);
		verticalLookTipButton.setOnClickListener(this);

		dpiLayout.setOnClickListener(this);
		deadZoneLayout.setOnClickListener(this);
		speedLayout.setOnClickListener(this);
		yxLayout.setOnClickListener(this);
		ballisticLayout.setOnClickListener(this);
		gameDeadZoneLayout.setOnClickListener(this);
		trajectoryLayout.setOnClickListener(this);
		walkLayout.setOnClickListener(this);
		snipeLayout.setOnClickListener(this);
		quickLayout.setOnClickListener(this);

		mouseRecoveryButton.setOnClickListener(this);
		mouseDefaultButton.setOnClickListener(this);
		functionRecoveryButton.setOnClickListener(this);
		functionDefaultButton.setOnClickListener(this);
		lineButton.setOnClickListener(this);

		// Listeners are attached before the stored values are loaded, so every setProgress during
		// loading reaches onProgressChanged with fromUser false. The handler sees loading as well
		// as user input, told apart only by that flag.
		dpiSeekBar.setOnSeekBarChangeListener(this);
		deadZoneSeekBar.setOnSeekBarChangeListener(this);
		angleSeekBar.setOnSeekBarChangeListener(this);
		elevationSeekBar.setOnSeekBarChangeListener(this);
		delaySeekBar.setOnSeekBarChangeListener(this);
		ballisticXSeekBar.setOnSeekBarChangeListener(this);
		ballisticYSeekBar.setOnSeekBarChangeListener(this);
		deadZoneXSeekBar.setOnSeekBarChangeListener(this);
		deadZoneYSeekBar.setOnSeekBarChangeListener(this);
		offsetSeekBar.setOnSeekBarChangeListener(this);
		pressureSeekBar.setOnSeekBarChangeListener(this);
		gainSeekBar.setOnSeekBarChangeListener(this);
		snipeXSeekBar.setOnSeekBarChangeListener(this);
		delaySeekbar.setOnSeekBarChangeListener(this);

		// 400 to 3200 in steps of 400 gives 8 values, so the last position is (3200 - 400) / 400 =
		// 7. Every bar set up in this method follows the same rule: setLast equals (max - min) /
		// rang.
		dpiSeekBar.setRealityMin(400);
		dpiSeekBar.setRealityMax(3200);
		dpiSeekBar.setRang(400);
		dpiSeekBar.setLast(7);
		deadZoneSeekBar.setRealityMin(0);
		deadZoneSeekBar.setRealityMax(100);
		deadZoneSeekBar.setRang(1);
		deadZoneSeekBar.setLast(100);

		delayText = (TextView) rootView.findViewById(R.id.fragment_ads_delay);
		backlightLayout = (RelativeLayout) rootView
				.findViewById(R.id.backlightRL);
		// Hidden, though backlightSwitch is still wired and loaded from the profile.
		backlightLayout.setVisibility(View.GONE);
		bypassSwitch = (Switch) rootView.findViewById(R.id.walk_hold);
		lockSwitch = (Switch) rootView.findViewById(R.id.snipe_hold);
		outputImage = (ImageView) rootView.findViewById(R.id.quick_output);
		autoSwitch = (Switch) rootView.findViewById(R.id.quick_hold);
		enableSwitch = (Switch) rootView.findViewById(R.id.vertical_look_hold);
		backlightSwitch = (Switch) rootView.findViewById(R.id.backlight_hold);

		// Same ordering as for the ADS switches: loading the profile fires these listeners for
		// every state it changes.
		bypassSwitch.setOnCheckedChangeListener(this);
		lockSwitch.setOnCheckedChangeListener(this);
		enableSwitch.setOnCheckedChangeListener(this);
		backlightSwitch.setOnCheckedChangeListener(this);
		autoSwitch.setOnCheckedChangeListener(this);
		outputImage.setOnClickListener(this);

		keyboardListView = (ListView) rootView
				.findViewById(R.id.xone_keyboard_listview);
		buttonAdapter = new KeyMoveAdapter(b(), buttonItems);
		angleSeekBar.setRealityMin(0);
		angleSeekBar.setRealityMax(100);
		angleSeekBar.setRang(1);
		angleSeekBar.setLast(100);
		elevationSeekBar.setRealityMin(0);
		elevationSeekBar.setRealityMax(100);
		elevationSeekBar.setRang(1);
		elevationSeekBar.setLast(100);
		delaySeekBar.setRealityMin(0);
		delaySeekBar.setRealityMax(300);
		delaySeekBar.setRang(1);
		delaySeekBar.setLast(300);
		ballisticXSeekBar.setRealityMin(0);
		ballisticXSeekBar.setRealityMax(100);
		// Steps of 5 give (100 - 0) / 5 = 20 as the last position. That makes 21 positions in all,
		// one per ballistic curve entry read during loading.
		ballisticXSeekBar.setRang(5);
		ballisticXSeekBar.setLast(20);
		ballisticYSeekBar.setRealityMin(0);
		ballisticYSeekBar.setRealityMax(100);
		ballisticYSeekBar.setRang(1);
		ballisticYSeekBar.setLast(100);

		// The visible rect has a zero center until the view has been laid out on screen, so the
		// listener keeps waiting. It removes itself on the first pass that has a usable center.
		ballisticCurveView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						final Rect rect = new Rect();
						ballisticCurveView.getLocalVisibleRect(rect);
						if (rect.centerX() != 0 && rect.centerY() != 0) {
							ballisticCurveView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							ballisticCurveView.setmCenterX(rect.centerX());
							ballisticCurveView.setmCenterY(rect.centerY());
							ballisticCurveView.postInvalidate();
						}

						// Runs on every layout pass until the listener is removed, including the
						// pass that removes it.
						dpiSeekBar.setFocusable(true);
						dpiSeekBar.setFocusableInTouchMode(true);
						dpiSeekBar.requestFocus();
					}
				});
		deadZoneView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						final Rect rect = new Rect();
						deadZoneView.getLocalVisibleRect(rect);
						if (rect.centerX() != 0 && rect.centerY() != 0) {
							deadZoneView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							int centerX = rect.centerX();
							int centerY = rect.centerY();
							deadZoneView.setCenter(centerX, centerY);
							deadZoneView.postInvalidate();
						}

						dpiSeekBar.setFocusable(true);
						dpiSeekBar.setFocusableInTouchMode(true);
						dpiSeekBar.requestFocus();
					}
				});
		trajectoryView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						final Rect rect = new Rect();
						trajectoryView.getLocalVisibleRect(rect);
						// Unlike the two listeners above, a center is accepted here when only one
						// of its coordinates is non-zero.
						if (rect.centerX() != 0 || rect.centerY() != 0) {
							trajectoryView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							int centerX = rect.centerX();
							int centerY = rect.centerY();
							trajectoryView.setCenter(centerX, centerY);
							trajectoryView.postInvalidate();

						}

						dpiSeekBar.setFocusable(true);
						dpiSeekBar.setFocusableInTouchMode(true);
						dpiSeekBar.requestFocus();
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
		offsetSeekBar.setRealityMin(0);
		offsetSeekBar.setRealityMax(100);
		offsetSeekBar.setRang(1);
		offsetSeekBar.setLast(100);
		// Only this bar also gets setMax, on top of the real range and step.
		offsetSeekBar.setMax(100);
		pressureSeekBar.setRealityMin(0);
		pressureSeekBar.setRealityMax(100);
		pressureSeekBar.setRang(1);
		pressureSeekBar.setLast(100);
		gainSeekBar.setRealityMin(0);
		gainSeekBar.setRealityMax(100);
		gainSeekBar.setRang(1);
		gainSeekBar.setLast(100);
		snipeXSeekBar.setRealityMin(0);
		snipeXSeekBar.setRealityMax(100);
		snipeXSeekBar.setRang(1);
		snipeXSeekBar.setLast(100);
		delaySeekbar.setRealityMin(0);
		delaySeekbar.setRealityMax(100);
		delaySeekbar.setRang(1);
		delaySeekbar.setLast(100);

		// The curve view gets the map and list while they are still empty. They are filled during
		// loading, and the view is invalidated afterwards.
		ballisticCurveView.setListX(pointIndexes);
		ballisticCurveView.setmHashMap(valueMap);
		ballisticCurveView.postInvalidate();
		// Only the ADS delay and the button data are checked. The other profile getters used below
		// are assumed non-null once these two are. If either is null, every widget keeps its
		// layout default.
		if (this.settings.getAdsDelay() != null && this.settings.getButtonData() != null) {

			// Any value other than 1 counts as off, here and for every switch below. adsUseView is
			// shown only while ADS is off.
			if (this.settings.getSwitches().getAds() == 1) {
				adsSwitch.setChecked(true);
				adsUseView.setVisibility(View.GONE);
			} else {
				adsSwitch.setChecked(false);
				adsUseView.setVisibility(View.VISIBLE);
			}
			// delay is stored as two bytes, low byte first
			int[] delayBytes = this.settings.getAdsDelay();
			// Example: bytes {44, 1} give 44 + 256 * 1 = 300 ms. Each byte is expected in 0..255;
			// a larger low byte would spill into the high part.
			int delay = delayBytes[0] + 256 * delayBytes[1];
			delayMs = delay;
			delayText.setText(delayMs + "ms");
			if (this.settings.getSwitches().getAdsLock() == 1) {
				adsLockSwitch.setChecked(true);
			} else {
				adsLockSwitch.setChecked(false);
			}

			// The stored DPI level counts from 1 while progress counts from 0. Level 1 maps to
			// progress 0 and level 8 to progress 7, the last position.
			dpiSeekBar.setProgress(this.settings.getDpiLevel() - 1);
			// yxRatio uses the same low-byte-first layout. For example, {44, 1} gives 300, which
			// is the top value of delaySeekBar.
			delaySeekBar.setProgress(this.settings.getYxRatio()[0]
					+ this.settings.getYxRatio()[1] * 256);
			deadZoneSeekBar.setProgress(this.settings.getMouseDeadZone());
			// Only the first entry of each speed array is shown; any further entries are ignored
			// here.
			int speedX = this.settings.getSpeedX()[0];
			int speedY = this.settings.getSpeedY()[0];
			angleSeekBar.setProgress(speedX);
			elevationSeekBar.setProgress(speedY);

			// points with bit 7 set are not part of the curve
			int[] bytes = this.settings.getBallisticCurve();
			// Reads exactly 21 entries, so getBallisticCurve() must return at least 21 values or
			// this throws. The count matches the 21 positions of ballisticXSeekBar, 0 to 100 in
			// steps of 5.
			for (int j = 0; j < 21; j++) {
				// The shift binds tighter than the AND, so the mask is 1 << 7 = 0x80, widened to
				// long because flagBit is long. A byte of 0x85 is skipped, while 0x05 is kept with
				// the value 5.
				if ((bytes[j] & flagBit << 7) == 0) {
					valueMap.put(j, bytes[j]);

					// valueMap.put just overwrites. The list would collect duplicates if initViews
					// ran again on the same fragment, because both are fields that outlive a
					// single call.
					if (!pointIndexes.contains(Integer.valueOf(j))) {
						pointIndexes.add(Integer.valueOf(j));
					}
				}
			}
			ballisticCurveView.invalidate();
			// X is put at its first position, while Y shows the value of the first kept curve
			// point.
			ballisticXSeekBar.setProgress(0);
			// Needs at least one curve byte with bit 7 clear. If all 21 are flagged, pointIndexes
			// is empty and get(0) throws. The index used is the first one added, not necessarily
			// 0.
			ballisticYSeekBar.setProgress(valueMap.get(pointIndexes.get(0))
					.intValue());

			int deadX = this.settings.getGameDeadZoneX();
			int deadY = this.settings.getGameDeadZoneY();
			deadZoneXSeekBar.setProgress(deadX);
			deadZoneYSeekBar.setProgress(deadY);

			// trajectoryB feeds pressureSeekBar and the first trajectoryK entry feeds
			// offsetSeekBar. This matches the trajetoryB and trajetoryK ids these bars were bound
			// to.
			int range = this.settings.getTrajectoryB();
			int offset = this.settings.getTrajectoryK()[0];
			offsetSeekBar.setProgress(offset);
			pressureSeekBar.setProgress(range);

			if (this.settings.getSwitches().getVerticalLook() == 1) {
				enableSwitch.setChecked(true);
			} else {
				enableSwitch.setChecked(false);
			}
			if (this.settings.getSwitches().getBacklight() == 1) {
				backlightSwitch.setChecked(true);
			} else {
				backlightSwitch.setChecked(false);
			}
			gainSeekBar.setProgress(this.settings.getWalkValue());
			if (this.settings.getSwitches().getWalkHold() == 1) {
				bypassSwitch.setChecked(true);
			} else {
				bypassSwitch.setChecked(false);
			}
			// snipeY goes into delaySeekbar, the snipeBtnY bar, not into delaySeekBar, which holds
			// the Y/X ratio.
			snipeXSeekBar.setProgress(this.settings.getSnipeX());
			delaySeekbar.setProgress(this.settings.getSnipeY());
			if (this.settings.getSwitches().getSnipeHold() == 1) {
				lockSwitch.setChecked(true);
			} else {
				lockSwitch.setChecked(false);
			}
			if (this.settings.getSwitches().getQuickHold() == 1) {
				autoSwitch.setChecked(true);
			} else {
				autoSwitch.setChecked(false);
			}
			// The mapping is not in order: 1 shows output_3 and 2 shows output_2. Values outside
			// 0..3 leave the image unchanged.
			switch (this.settings.getQuickOutput()) {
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
			default:
				break;
			}

			storedSelection = this.settings.getSelection();

		}
	}

}
