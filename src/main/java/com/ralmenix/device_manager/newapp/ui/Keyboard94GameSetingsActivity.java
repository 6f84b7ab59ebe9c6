/*
 * Edits the key assignments of one stored game profile and hands every change to the device
 * through a "send2Ble" local broadcast. initViews first loads the profile bytes and decodes them
 * with SerialCodec into five int maps of key pairs (keyboard, mouse, joystick, d-pad and misc). It
 * then binds every button, and refreshViews paints each button's text and tag from those maps. A
 * tap opens KeySelectDialog; the chosen pair is written into the matching map and the whole map is
 * sent again, while bleReceiver dismisses the loading dialog and sends any pending follow-up
 * block. Saving encodes the maps back into the stored profile row, then either sends a save,
 * default or restore command whose acknowledgement closes the screen, or closes it directly.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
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
import com.ralmenix.device_manager.newapp.common.ChoiceDialog;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.androidapp.common.KeySelectDialog;
import com.ralmenix.device_manager.newapp.common.MarqueeTextView;
import com.ralmenix.device_manager.newapp.common.SwitchView;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;
import com.ralmenix.device_manager.newapp.e.profile.database.TableNames;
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
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Taps from every key button, section switch, reset button and the save icon all arrive in the one
 * onClick, which dispatches on view id. The backlight SwitchView reports through onOpened and
 * onClosed instead. The methods share the decoded profile objects, the five maps, the two
 * pending-sync flags and the single reused RequestPacket.
 */
public class Keyboard94GameSetingsActivity extends ToolbarActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,SwitchView.OnStateChangedListener{
	/**
	 * Panels that onClick shows or hides when the matching section switch image is tapped.
	 */
	private LinearLayout keyboardPadLL;
	private LinearLayout joystickPadLL;
	private LinearLayout mousePadLL;

	/**
	 * Reset actions: the recovery buttons copy from the bundled asset read by readDefaultProfile,
	 * the default buttons copy from defaultProfileData, and the delete buttons write zero pairs.
	 */
	private Button recoveryButton;
	private Button defaultButton;
	private Button deleteButton;
	private Button joystickDefaultButton;
	private Button mouseRecoveryButton;
	private Button mouseDefaultButton;
	private Button mouseDeleteButton;

	/**
	 * Each MarqueeButton keeps its current two-int key pair as its tag; onClick reads that tag
	 * back and passes it to KeySelectDialog as the pair the picker starts from.
	 */
	private MarqueeButton keyboardAButton;
	private MarqueeButton scrollUpButton;
	private MarqueeButton scrollDownButton;
	private MarqueeButton scrollPressButton;
	private MarqueeButton mouseLeftButton;
	private MarqueeButton mouseRightButton;
	private MarqueeButton mouseForwardButton;
	private MarqueeButton mouseAfterButton;
	private MarqueeButton volumeAddButton;
	private MarqueeButton volumeMinusButton;

	private MarqueeButton mouseRight1Button;
	private MarqueeButton mouseRight2Button;
	private MarqueeButton mouseRight3Button;

	private MarqueeButton dpadUpButton;
	private MarqueeButton dpadDownButton;
	private MarqueeButton dpadLeftButton;
	private MarqueeButton dpadRightButton;

	/**
	 * Joystick direction image buttons; they hold only the tag pair, while their key names are
	 * drawn in the MarqueeTextViews declared below.
	 */
	private CustomImageButton circleKeyButton;
	private CustomImageButton upKeyButton;
	private CustomImageButton downKeyButton;
	private CustomImageButton leftKeyButton;
	private CustomImageButton rightKeyButton;

	private CustomImageButton upLeftKeyButton;
	private CustomImageButton downLeftKeyButton;
	private CustomImageButton upRightKeyButton;
	private CustomImageButton downRightKeyButton;

	private ImageView saveView;

	/**
	 * Its opened state is taken from settings.getStart() == 1 in refreshViews, and each flip sends
	 * a one-int block to the device.
	 */
	private SwitchView backlightSwitch;

	/**
	 * The whole decoded record, re-encoded by saveProfile. loadProfile fills only one of
	 * deviceProfile and dbProfile, chosen by the "type" intent extra.
	 */
	private SerialRecord profile;
	private DevicePacket deviceProfile;
	private ExtendedPacket dbProfile;
	/**
	 * primaryEntry is the first item of the record and supplies settings as its meta; keyConfig is
	 * the frame whose sections loadProfile maps as alpha to keyboardMap, beta to mouseMap, gamma
	 * to joystickMap, delta to dpadMap and epsilon to miscMap.
	 */
	private SerialPair primaryEntry;
	private SerialBlock keyConfig;
	private SerialSubblock settings;

	/**
	 * Keyboard-section buttons; smallCircleButton uses keyboardMap pair 0-1 and buttonK uses pair
	 * 2K and 2K+1, so button7 reads entries 14 and 15.
	 */
	private MarqueeButton smallCircleButton;
	private MarqueeButton button1;
	private MarqueeButton button2;
	private MarqueeButton button3;
	private MarqueeButton button4;
	private MarqueeButton button5;
	private MarqueeButton button6;
	private MarqueeButton button7;
	private MarqueeButton button8;
	private MarqueeButton button9;
	private MarqueeButton button10;
	private MarqueeButton button11;
	private MarqueeButton button12;
	private MarqueeButton button13;
	private MarqueeButton button14;
	private MarqueeButton button15;
	private MarqueeButton button16;
	private MarqueeButton button17;
	private MarqueeButton button18;
	private MarqueeButton button19;
	private MarqueeButton button20;

	/**
	 * Touch pad buttons; touchPadN uses keyboardMap entries 46+2N and 47+2N, so touchPad1Button
	 * reads 48 and 49.
	 */
	private MarqueeButton touchPadButton;
	private MarqueeButton touchPad1Button;
	private MarqueeButton touchPad2Button;
	private MarqueeButton touchPad3Button;
	private MarqueeButton touchPad4Button;

	/**
	 * Labels that show the key names for the joystick image buttons and the circle key.
	 */
	private MarqueeTextView circleText;
	private MarqueeTextView upText;
	private MarqueeTextView downText;
	private MarqueeTextView leftText;
	private MarqueeTextView rightText;
	private MarqueeTextView leftUpText;
	private MarqueeTextView leftDownText;
	private MarqueeTextView rightUpText;
	private MarqueeTextView rightDownText;

	/**
	 * Container that receives the inflated hori_94_keyboard layout in initViews.
	 */
	private LinearLayout keyboardContainer;
	private LinearLayout dividerLine;

	/**
	 * Twenty-byte payload for the save, restore and default commands, rebuilt by each of those
	 * senders.
	 */
	private byte[] commandBuffer;

	private ScrollView scrollView;
	private RelativeLayout keyboardAssignRL;
	private RelativeLayout joystickAssignRL;
	private RelativeLayout mouseAssignRL;

	private ImageView keyboardOnOffView;
	private ImageView joystickOnOffView;
	private ImageView mouseOnOffView;

	/**
	 * Section switch states; each starts false, so the first tap on a switch treats the section as
	 * closed and opens it.
	 */
	private Boolean keyboardEnabled = false;
	private Boolean joystickEnabled = false;
	private Boolean mouseEnabled = false;

	/**
	 * Pair-encoded maps, two ints per key; 56 entries hold 28 keyboard pairs, 16 hold 8 joystick
	 * pairs, 28 hold 14 mouse pairs and 8 hold 4 misc pairs. loadProfile replaces these initial
	 * arrays with the frame's sections.
	 */
	int[] keyboardMap = new int[56];
	int[] joystickMap = new int[16];
	int[] mouseMap = new int[28];
	int[] miscMap = new int[8];

	/**
	 * D-pad map; the four d-pad buttons use only entries 0-7.
	 */
	int[] dpadMap = new int[16];

	/**
	 * Starts as 256 zero bytes and is replaced in loadProfile by the stored profile content, so
	 * the default buttons restore the profile as it was when the screen opened.
	 */
	private byte[] defaultProfileData = new byte[256];
	/**
	 * Set before a block is sent when a second block must follow it; bleReceiver sends the misc
	 * block (area 7) or the d-pad block (area 4) after the first block is acknowledged, then
	 * clears the flag.
	 */
	private boolean pendingMiscSync = false;
	private boolean pendingDpadSync = false;

	@Override
	public void onOpened(SwitchView switchView) {
		// The switch is animated first and then animated back if officialType refuses the change.
		// Otherwise one int 1 goes out as page 1, block 4, area 1, and the meta start value is set
		// so later refreshViews calls show the switch opened.
		backlightSwitch.animateTo(true);
		if (officialType) {
			ToastUtil.show(Keyboard94GameSetingsActivity.this, R.string.offical_type_tip);
			backlightSwitch.animateTo(false);
		}else{
			sendIntsCommand(1, new int[]{1}, 4, 1, 0x90);
			settings.setStart(1);
		}
	}

	@Override
	public void onClosed(SwitchView switchView) {
		// Mirror of onOpened: with officialType the switch is moved back to open, otherwise a
		// single 0 is sent on page 1, block 4, area 1 and the meta start value becomes 0.
		backlightSwitch.animateTo(false);
		if (officialType) {
			ToastUtil.show(Keyboard94GameSetingsActivity.this, R.string.offical_type_tip);
			backlightSwitch.animateTo(true);
		}else{
			sendIntsCommand(1, new int[]{0}, 4, 1, 0x90);
			settings.setStart(0);
		}
	}

		@Override
		protected void setContentLayout() {
			// Both receivers are registered here and unregistered in onDestroy. bleReceiver goes
			// through LocalBroadcastManager, so it hears only in-process broadcasts, while
			// mouseInfoReceiver is registered on the context.
			setContentView(R.layout.activity_hori_keyboard);
			LocalBroadcastManager.getInstance(this).registerReceiver(bleReceiver,
					new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
			registerReceiver(mouseInfoReceiver, new IntentFilter("com.ralmenix.device_manager.new.mouse_info"));
		}

		@Override
		protected void initViews() {
			// loadProfile must run before anything else here, because refreshViews at the end of
			// this method reads settings and the maps, and settings is only assigned by
			// loadProfile.
			loadProfile();
			getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmExit();
				}
			});
			scrollView = (ScrollView) findViewById(R.id.scrollView);
			keyboardContainer = (LinearLayout) findViewById(R.id.keyboardLL);
			dividerLine = (LinearLayout) findViewById(R.id.line);

			keyboardAssignRL = (RelativeLayout) findViewById(R.id.keyboard_assign_keyboardRL);
			joystickAssignRL = (RelativeLayout) findViewById(R.id.keyboard_assign_joystickRL);
			mouseAssignRL = (RelativeLayout) findViewById(R.id.keyboard_assign_mouseRL);

			// The joystick assign area and the divider are hidden from the start, and nothing in
			// this class shows them again.
			joystickAssignRL.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);

		keyboardOnOffView = (ImageView) findViewById(R.id.keyboard_keyboard_onoff);
		joystickOnOffView = (ImageView) findViewById(R.id.keyboard_assign_joystick_onoff);
		mouseOnOffView = (ImageView) findViewById(R.id.keyboard_assign_mouse_onoff);

		keyboardOnOffView.setOnClickListener(this);
		joystickOnOffView.setOnClickListener(this);
		mouseOnOffView.setOnClickListener(this);

		joystickPadLL = (LinearLayout) findViewById(R.id.assign_pad_joystickLL);
		keyboardPadLL = (LinearLayout) findViewById(R.id.assign_pad_keyboardLL);
		mousePadLL = (LinearLayout) findViewById(R.id.assign_pad_mouseLL);

			recoveryButton = (Button) findViewById(R.id.pad_recovery);
			defaultButton = (Button) findViewById(R.id.pad_default);
			deleteButton = (Button) findViewById(R.id.pad_delete);
			mouseRecoveryButton = (Button) findViewById(R.id.pad_mouse_recovery);
			mouseDefaultButton = (Button) findViewById(R.id.pad_mouse_default);
			mouseDeleteButton = (Button) findViewById(R.id.pad_mouse_delete);
			joystickDefaultButton = (Button) findViewById(R.id.pad_joystick_default);

		// The layout is inflated without attaching and then added with MATCH_PARENT parameters.
		// The findViewById calls that follow run after addView, so views from this layout are
		// reachable through the activity's lookups.
		View keyboardView = getLayoutInflater().inflate(R.layout.hori_94_keyboard, keyboardContainer, false);

		LinearLayout.LayoutParams layoutParamsRelativeLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		keyboardContainer.addView(keyboardView, layoutParamsRelativeLayout);

		smallCircleButton = (MarqueeButton) findViewById(R.id.button_small_circle);
		button1 = (MarqueeButton) findViewById(R.id.button_1);
		button2 = (MarqueeButton) findViewById(R.id.button_2);
		button3 = (MarqueeButton) findViewById(R.id.button_3);
		button4 = (MarqueeButton) findViewById(R.id.button_4);
		button5 = (MarqueeButton) findViewById(R.id.button_5);
		button6 = (MarqueeButton) findViewById(R.id.button_6);
		button7 = (MarqueeButton) findViewById(R.id.button_7);
		button8 = (MarqueeButton) findViewById(R.id.button_8);
		button9 = (MarqueeButton) findViewById(R.id.button_9);
		button10 = (MarqueeButton) findViewById(R.id.button_10);
		button11 = (MarqueeButton) findViewById(R.id.button_11);
		button12 = (MarqueeButton) findViewById(R.id.button_12);
		button13 = (MarqueeButton) findViewById(R.id.button_13);
		button14 = (MarqueeButton) findViewById(R.id.button_14);
		button15 = (MarqueeButton) findViewById(R.id.button_15);
		button16 = (MarqueeButton) findViewById(R.id.button_16);
		button17 = (MarqueeButton) findViewById(R.id.button_17);
		button18 = (MarqueeButton) findViewById(R.id.button_18);
		button19 = (MarqueeButton) findViewById(R.id.button_19);
		button20 = (MarqueeButton) findViewById(R.id.button_20);

		touchPadButton = (MarqueeButton) findViewById(R.id.button_touch_pad);
		touchPad1Button = (MarqueeButton) findViewById(R.id.button_touchpad_1);
		touchPad2Button = (MarqueeButton) findViewById(R.id.button_touchpad_2);
		touchPad3Button = (MarqueeButton) findViewById(R.id.button_touchpad_3);
		touchPad4Button = (MarqueeButton) findViewById(R.id.button_touchpad_4);

		smallCircleButton.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);
		button8.setOnClickListener(this);
		button9.setOnClickListener(this);
		button10.setOnClickListener(this);
		button11.setOnClickListener(this);
		button12.setOnClickListener(this);
		button13.setOnClickListener(this);
		button14.setOnClickListener(this);
		button15.setOnClickListener(this);
		button16.setOnClickListener(this);
		button17.setOnClickListener(this);
		button18.setOnClickListener(this);
		button19.setOnClickListener(this);

		touchPad1Button.setOnClickListener(this);
		touchPad2Button.setOnClickListener(this);
		touchPad3Button.setOnClickListener(this);
		touchPad4Button.setOnClickListener(this);

		keyboardAButton = (MarqueeButton) findViewById(R.id.button_kb_a);
		circleKeyButton = (CustomImageButton) findViewById(R.id.button_kb_circle);
		upKeyButton = (CustomImageButton) findViewById(R.id.button_kb_up);
		downKeyButton = (CustomImageButton) findViewById(R.id.button_kb_down);
		leftKeyButton = (CustomImageButton) findViewById(R.id.button_kb_left);
		rightKeyButton = (CustomImageButton) findViewById(R.id.button_kb_right);

		upLeftKeyButton = (CustomImageButton) findViewById(R.id.button_kb_upleft);
		downLeftKeyButton = (CustomImageButton) findViewById(R.id.button_kb_downleft);
		upRightKeyButton = (CustomImageButton) findViewById(R.id.button_kb_upright);
		downRightKeyButton = (CustomImageButton) findViewById(R.id.button_kb_downright);

		circleText = (MarqueeTextView) findViewById(R.id.textView_circle);
		upText = (MarqueeTextView) findViewById(R.id.textView_up);
		downText = (MarqueeTextView) findViewById(R.id.textView_down);
		leftText = (MarqueeTextView) findViewById(R.id.textView_left);
		rightText = (MarqueeTextView) findViewById(R.id.textView_right);

		leftUpText = (MarqueeTextView) findViewById(R.id.textView_leftup);
		leftDownText = (MarqueeTextView) findViewById(R.id.textView_leftdown);
		rightUpText = (MarqueeTextView) findViewById(R.id.textView_rightup);
		rightDownText = (MarqueeTextView) findViewById(R.id.textView_rightdown);


		keyboardAButton.setOnClickListener(this);
		circleKeyButton.setOnClickListener(this);
		upKeyButton.setOnClickListener(this);
		downKeyButton.setOnClickListener(this);
		leftKeyButton.setOnClickListener(this);
		rightKeyButton.setOnClickListener(this);

		upLeftKeyButton.setOnClickListener(this);
		downLeftKeyButton.setOnClickListener(this);
		upRightKeyButton.setOnClickListener(this);
		downRightKeyButton.setOnClickListener(this);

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

		dpadUpButton = (MarqueeButton) findViewById(R.id.dpad_up);
		dpadDownButton = (MarqueeButton) findViewById(R.id.dpad_down);
		dpadLeftButton = (MarqueeButton) findViewById(R.id.dpad_left);
		dpadRightButton = (MarqueeButton) findViewById(R.id.dpad_right);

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

		dpadUpButton.setOnClickListener(this);
		dpadDownButton.setOnClickListener(this);
		dpadLeftButton.setOnClickListener(this);
		dpadRightButton.setOnClickListener(this);

		recoveryButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		mouseRecoveryButton.setOnClickListener(this);
		mouseDefaultButton.setOnClickListener(this);
		mouseDeleteButton.setOnClickListener(this);
		joystickDefaultButton.setOnClickListener(this);

		// The save icon runs saveProfile from onClick unless officialType is set.
		saveView = (ImageView) findViewById(R.id.save);
		saveView.setOnClickListener(Keyboard94GameSetingsActivity.this);
		backlightSwitch = (SwitchView) findViewById(R.id.backlight_hold);
		backlightSwitch.setOnStateChangedListener(this);

		// Paints every section once from the loaded maps; the section panels themselves stay as
		// the layout defines them until a switch is tapped.
		refreshViews();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the same confirmation as the toolbar arrow, so leaving always
		// offers to save unless officialType is set.
		confirmExit();
	}

	@Override
	protected void onDestroy() {
		// Unregisters through the same two channels used in setContentLayout; the local receiver
		// must be removed from LocalBroadcastManager and the other from the context.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bleReceiver);
		unregisterReceiver(mouseInfoReceiver);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		int[] mappedKey;
		switch (v.getId()) {
		// Opening a section redraws its buttons from the current maps; closing only hides the
		// panel and swaps the switch image, and leaves the maps untouched.
		case R.id.keyboard_keyboard_onoff:
			if (keyboardEnabled) {
				keyboardEnabled = false;
				keyboardOnOffView.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
				keyboardPadLL.setVisibility(View.GONE);
			}else {
				keyboardEnabled = true;
				keyboardOnOffView.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
				keyboardPadLL.setVisibility(View.VISIBLE);
				updateButtonTexts(keyboardMap);
				updateDpadButtons(dpadMap);
			}
			break;
		case R.id.keyboard_assign_joystick_onoff:
			if (joystickEnabled) {
				joystickEnabled = false;
				joystickOnOffView.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
				joystickPadLL.setVisibility(View.GONE);
			}else {
				joystickEnabled = true;
				joystickOnOffView.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
				joystickPadLL.setVisibility(View.VISIBLE);
				// The joystick section is redrawn from both joystickMap and miscMap, because
				// keyboard A and the circle key read their pairs from the misc map.
				updateKeyboardButtons(joystickMap,miscMap);
			}
			break;
		case R.id.keyboard_assign_mouse_onoff:
			if (mouseEnabled) {
				mouseEnabled = false;
				mouseOnOffView.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
				mousePadLL.setVisibility(View.GONE);
			}else {
				mouseEnabled = true;
				mouseOnOffView.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
				mousePadLL.setVisibility(View.VISIBLE);
				updateMouseButtons(mouseMap);
			}
			
			break;
		case R.id.pad_recovery:
			if (officialType) {
				ToastUtil.show(this, R.string.offical_type_tip);
				break;
			}

				// Recovery takes the alpha section of the bundled asset profile, not the stored
				// row. Entries 0-41 and 46-55 are copied, so a stored pair at 42-45 survives a
				// recovery.
				int[] defaultKeyboardMap = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile()))
						.getFrame().getAlpha();

				// Slots 42-45 are left unchanged
				for (int i = 0; i < 42; i++) {
					keyboardMap[i] = defaultKeyboardMap[i];
				}
				for (int i = 46; i < 56; i++) {
					keyboardMap[i] = defaultKeyboardMap[i];
				}
				// Only d-pad entries 0-7 are copied, the four pairs used by the d-pad buttons;
				// each pass decodes the asset again and takes its delta section.
				for (int i = 0; i < 8; i++) {
						dpadMap[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame()
								.getDelta()[i];
					}
					updateButtonTexts(keyboardMap);
					updateDpadButtons(dpadMap);
					// The flag is set before the keyboard block goes out. sendBytesCommand shows
					// the loading dialog regardless, and the flag keeps bleReceiver from
					// dismissing it on the first acknowledgement, when the d-pad block is sent
					// instead.
					pendingDpadSync = true;
					sendBytesCommand(4, AppUiUtils.intsToBytes(keyboardMap), 2, 1, 0x90);
					ToastUtil.show(this, R.string.reset_success_new);
				break;
		case R.id.pad_default:
			if (officialType) {
				ToastUtil.show(this, R.string.offical_type_tip);
				break;
			}
			// Default reloads from defaultProfileData, the bytes loaded at open. keyConfig's alpha
			// is replaced here, but saveProfile later writes keyboardMap into alpha, so the copy
			// into keyboardMap below is what persists.
			keyConfig.setAlpha(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileData)).getFrame()
					.getAlpha());
			for (int i = 0; i < 42; i++) {
				keyboardMap[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileData)).getFrame()
						.getAlpha()[i];
			}
			for (int i = 46; i < 56; i++) {
				keyboardMap[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileData)).getFrame()
						.getAlpha()[i];
			}
			for (int i = 0; i < 8; i++) {
					dpadMap[i] = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileData)).getFrame()
							.getDelta()[i];
				}
				updateButtonTexts(keyboardMap);
				updateDpadButtons(dpadMap);
				pendingDpadSync = true;
				sendBytesCommand(4, AppUiUtils.intsToBytes(keyboardMap), 2, 1, 0x90);
				ToastUtil.show(this, R.string.default_success_new);
			break;

		case R.id.pad_delete:
			if (officialType) {
				ToastUtil.show(this, R.string.offical_type_tip);
				break;
			}
				// Delete writes zero pairs over the same ranges recovery and default touch, so
				// entries 42-45 keep their values here too.
				for (int i = 0; i < 42; i++) {
					keyboardMap[i] = 0;
				}
				for (int i = 46; i < 56; i++) {
					keyboardMap[i] = 0;
				}
				for (int i = 0; i < 8; i++) {
						dpadMap[i] = 0;
					}
					updateButtonTexts(keyboardMap);
					updateDpadButtons(dpadMap);
				pendingDpadSync = true;
				sendBytesCommand(4, AppUiUtils.intsToBytes(keyboardMap), 2, 1, 0x90);
				ToastUtil.show(this, R.string.empty_success_new);
			break;
		case R.id.pad_joystick_default:
			if (officialType) {
				ToastUtil.show(this, R.string.offical_type_tip);
				break;
			}
			// Both arrays are replaced wholesale by fresh decodes of defaultProfileData rather
			// than copied entry by entry.
			miscMap = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileData)).getFrame()
					.getEpsilon();
			joystickMap = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileData)).getFrame()
					.getGamma();
			updateKeyboardButtons(joystickMap, miscMap);
			// The flag is set before the send, so sendIntsCommand opens no loading dialog for this
			// joystick block. The misc block goes out from bleReceiver once this one is
			// acknowledged with getState() == 1.
			pendingMiscSync = true;
			sendIntsCommand(1, joystickMap, 2, 3, 0x90);
			ToastUtil.show(this, R.string.default_success_new);
			break;
		case R.id.pad_mouse_recovery:
			if (officialType) {
				ToastUtil.show(this, R.string.offical_type_tip);
				break;
			}
			// Mouse recovery copies all 28 entries of the asset's beta section and then sends the
			// full mouse map as page 2, block 2, area 2.
			int[] defaultMouseMap = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfile())).getFrame()
					.getBeta();
			for (int i = 0; i < 28; i++) {
				mouseMap[i] = defaultMouseMap[i];
			}
			updateMouseButtons(mouseMap);
			sendBytesCommand(2, AppUiUtils.intsToBytes(mouseMap), 2, 2, 0x90);
			ToastUtil.show(this, R.string.reset_success_new);
			break;
		case R.id.pad_mouse_default:
			if (officialType) {
				ToastUtil.show(this, R.string.offical_type_tip);
				break;
			}
			// keyConfig's beta is replaced first and mouseMap is then pointed at keyConfig's beta,
			// so both the field and the frame refer to what getBeta returns.
			keyConfig.setBeta(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileData)).getFrame()
					.getBeta());
			mouseMap = keyConfig.getBeta();
			updateMouseButtons(mouseMap);
			sendBytesCommand(2, AppUiUtils.intsToBytes(mouseMap), 2, 2, 0x90);
			ToastUtil.show(this, R.string.default_success_new);
			break;
		case R.id.pad_mouse_delete:
			if (officialType) {
				ToastUtil.show(this, R.string.offical_type_tip);
				break;
			}
			// The zeroing is done on keyConfig's beta in place, refreshViews redraws all sections
			// from the map fields, and keyConfig's beta is what gets sent.
			for (int i = 0; i < keyConfig.getBeta().length; i++) {
				keyConfig.getBeta()[i] = 0;
			}
			refreshViews();
			sendBytesCommand(2, AppUiUtils.intsToBytes(keyConfig.getBeta()), 2, 2, 0x90);
			ToastUtil.show(this, R.string.empty_success_new);
			break;
		case R.id.button_kb_a:
			// Each key case reads the button's tag pair and opens the picker with an index that
			// openKeyPicker uses to pick both the widget to relabel and the map slot to write.
			mappedKey = (int[]) keyboardAButton.getTag();
			openKeyPicker("a", mappedKey, 21);
			break;
		case R.id.button_kb_right:

			mappedKey = (int[]) rightKeyButton.getTag();
			openKeyPicker("right", mappedKey, 45);
			break;
		case R.id.button_kb_up:
			mappedKey = (int[]) upKeyButton.getTag();
			openKeyPicker("up", mappedKey, 42);
			break;
		case R.id.button_kb_left:
			mappedKey = (int[]) leftKeyButton.getTag();
			openKeyPicker("left", mappedKey, 44);
			break;
		case R.id.button_kb_down:
			mappedKey = (int[]) downKeyButton.getTag();
			openKeyPicker("down", mappedKey, 43);
			break;
		case R.id.button_kb_downleft:
			mappedKey = (int[]) downLeftKeyButton.getTag();
			openKeyPicker("down_left", mappedKey, 48);
			break;
		case R.id.button_kb_upleft:
			mappedKey = (int[]) upLeftKeyButton.getTag();
			openKeyPicker("up_left", mappedKey, 46);
			break;
		case R.id.button_kb_upright:
			mappedKey = (int[]) upRightKeyButton.getTag();
			openKeyPicker("up_right", mappedKey, 47);
			break;
		case R.id.button_kb_downright:
			mappedKey = (int[]) downRightKeyButton.getTag();
			openKeyPicker("down_right", mappedKey, 49);
			break;
		case R.id.button_kb_circle:
			mappedKey = (int[]) circleKeyButton.getTag();
			openKeyPicker("center", mappedKey, 22);
			break;
		case R.id.button_small_circle:
			mappedKey = (int[]) smallCircleButton.getTag();
			openKeyPicker("share", mappedKey, 0);
			break;
		case R.id.button_touch_pad:
			mappedKey = (int[]) touchPadButton.getTag();
			openKeyPicker("touch pad", mappedKey, 23);
			break;
		case R.id.button_touchpad_2:
			mappedKey = (int[]) touchPad2Button.getTag();
			openKeyPicker("button_touchpad_2", mappedKey, 25);
			break;
		case R.id.button_touchpad_1:
			mappedKey = (int[]) touchPad1Button.getTag();
			openKeyPicker("button_touchpad_1", mappedKey, 24);
			break;
		case R.id.button_touchpad_4:
			mappedKey = (int[]) touchPad4Button.getTag();
			openKeyPicker("button_touchpad_4", mappedKey, 27);
			break;
		case R.id.button_touchpad_3:
			mappedKey = (int[]) touchPad3Button.getTag();
			openKeyPicker("button_touchpad_3", mappedKey, 26);
			break;
		case R.id.button_1:
			mappedKey = (int[]) button1.getTag();
			openKeyPicker("button_1", mappedKey, 1);
			break;
		case R.id.button_2:
			mappedKey = (int[]) button2.getTag();
			openKeyPicker("button_2", mappedKey, 2);
			break;
		case R.id.button_3:
			mappedKey = (int[]) button3.getTag();
			openKeyPicker("button_3", mappedKey, 3);
			break;
		case R.id.button_4:
			mappedKey = (int[]) button4.getTag();
			openKeyPicker("button_4", mappedKey, 4);
			break;
		case R.id.button_5:
			mappedKey = (int[]) button5.getTag();
			openKeyPicker("button_5", mappedKey, 5);
			break;
		case R.id.button_6:
			mappedKey = (int[]) button6.getTag();
			openKeyPicker("button_6", mappedKey, 6);
			break;
		case R.id.button_7:
			mappedKey = (int[]) button7.getTag();
			openKeyPicker("button_7", mappedKey, 7);
			break;
		case R.id.button_8:
			mappedKey = (int[]) button8.getTag();
			openKeyPicker("button_8", mappedKey, 8);
			break;
		case R.id.button_9:
			mappedKey = (int[]) button9.getTag();
			openKeyPicker("button_9", mappedKey, 9);
			break;
		case R.id.button_10:
			mappedKey = (int[]) button10.getTag();
			openKeyPicker("button_10", mappedKey, 10);
			break;
		case R.id.button_11:
			mappedKey = (int[]) button11.getTag();
			openKeyPicker("button_11", mappedKey, 11);
			break;
		case R.id.button_12:
			mappedKey = (int[]) button12.getTag();
			openKeyPicker("button_12", mappedKey, 12);
			break;
		case R.id.button_13:
			mappedKey = (int[]) button13.getTag();
			openKeyPicker("button_13", mappedKey, 13);
			break;
		case R.id.button_14:
			mappedKey = (int[]) button14.getTag();
			openKeyPicker("button_14", mappedKey, 14);
			break;
		case R.id.button_15:
			mappedKey = (int[]) button15.getTag();
			openKeyPicker("button_15", mappedKey, 15);
			break;
		case R.id.button_16:
			mappedKey = (int[]) button16.getTag();
			openKeyPicker("button_16", mappedKey, 16);
			break;
		case R.id.button_17:
			mappedKey = (int[]) button17.getTag();
			openKeyPicker("button_17", mappedKey, 17);
			break;
		case R.id.button_18:
			mappedKey = (int[]) button18.getTag();
			openKeyPicker("button_18", mappedKey, 18);
			break;
		case R.id.button_19:
			mappedKey = (int[]) button19.getTag();
			openKeyPicker("button_19", mappedKey, 19);
			break;
		case R.id.mouse_left:
			mappedKey = (int[]) mouseLeftButton.getTag();
			openKeyPicker("mouse_left", mappedKey, 28);
			break;
		case R.id.mouse_right:
			mappedKey = (int[]) mouseRightButton.getTag();
			openKeyPicker("mouse_right", mappedKey, 29);
			break;
		case R.id.scroll_up:
			mappedKey = (int[]) scrollUpButton.getTag();
			openKeyPicker("scroll_up", mappedKey, 35);
			break;
		case R.id.scroll_press:
			mappedKey = (int[]) scrollPressButton.getTag();
			openKeyPicker("scroll_press", mappedKey, 30);
			break;
		case R.id.scroll_down:
			mappedKey = (int[]) scrollDownButton.getTag();
			openKeyPicker("scroll_down", mappedKey, 36);
			break;
		case R.id.mouse_forward:
			mappedKey = (int[]) mouseForwardButton.getTag();
			openKeyPicker("mouse_forward", mappedKey, 31);
			break;
		case R.id.mouse_after:
			mappedKey = (int[]) mouseAfterButton.getTag();
			openKeyPicker("mouse_after", mappedKey, 32);
			break;
		case R.id.volume_add:
			mappedKey = (int[]) volumeAddButton.getTag();
			openKeyPicker("volume_add", mappedKey, 33);
			break;
		case R.id.volume_minus:
			mappedKey = (int[]) volumeMinusButton.getTag();
			openKeyPicker("volume_minus", mappedKey, 34);
			break;
		case R.id.mouse_right_1:
			mappedKey = (int[]) mouseRight1Button.getTag();
			openKeyPicker("mouse_right_1", mappedKey, 37);
			break;
		case R.id.mouse_right_2:
			mappedKey = (int[]) mouseRight2Button.getTag();
			openKeyPicker("mouse_right_2", mappedKey, 38);
			break;
		case R.id.mouse_right_3:
			mappedKey = (int[]) mouseRight3Button.getTag();
			openKeyPicker("mouse_right_3", mappedKey, 39);
			break;
		case R.id.dpad_left:
			mappedKey = (int[]) dpadLeftButton.getTag();
			openKeyPicker("dpad_left", mappedKey, 52);
			break;
		case R.id.dpad_right:
			mappedKey = (int[]) dpadRightButton.getTag();
			openKeyPicker("dpad_right", mappedKey, 53);
			break;
		case R.id.dpad_up:
			mappedKey = (int[]) dpadUpButton.getTag();
			openKeyPicker("dpad_up", mappedKey, 50);
			break;
		case R.id.dpad_down:
			mappedKey = (int[]) dpadDownButton.getTag();
			openKeyPicker("dpad_down", mappedKey, 51);
			break;
		case R.id.save:
			if (officialType) {
				ToastUtil.show(this, R.string.offical_type_tip);
				// Returns instead of breaking, which ends onClick the same way since this is the
				// last active case.
				return;
			}
			saveProfile();
			break;
		default:
			break;
		}
	}

	/**
	 * Index ranges: 0-19 and 23-27 write keyboardMap at index*2, 21-22 write miscMap at
	 * (index-21)*2, 28-39 write mouseMap at (index-28)*2, 42-49 write joystickMap at (index-42)*2,
	 * and 50-53 write dpadMap at (index-50)*2. With officialType set, no dialog opens.
	 */
	private void openKeyPicker(String keyName, int[] mappedKey, final int index) {
		if (officialType) {
			ToastUtil.show(Keyboard94GameSetingsActivity.this, R.string.offical_type_tip);
		}else{
		KeySelectDialog aDialog = new KeySelectDialog(this, keyName, mappedKey, new KeyCallback() {
			@Override
			public void onKeySelected(String name, int a, int b) {
				// The chosen pair becomes the widget's new tag, so the next time this key is
				// tapped the picker starts from the new choice rather than from the loaded one.
				int[] choice = { a, b };

				switch (index) {
				// Joystick cases put the name on the separate label view and the tag on the image
				// button; each choice re-sends the whole joystick map.
				case 42:
					upText.setText(name);
					upKeyButton.setTag(choice);
					upKeyButton.postInvalidate();
					updateJoystickEntry(index, a, b);
					break;
				case 43:
					downText.setText(name);
					downKeyButton.setTag(choice);
					downKeyButton.postInvalidate();
					updateJoystickEntry(index, a, b);
					break;
				case 44:
					leftText.setText(name);
					leftKeyButton.setTag(choice);
					leftKeyButton.postInvalidate();
					updateJoystickEntry(index, a, b);
					break;
				case 45:
					rightText.setText(name);
					rightKeyButton.setTag(choice);
					rightKeyButton.postInvalidate();
					updateJoystickEntry(index, a, b);
					break;
				case 46:
					leftUpText.setText(name);
					upLeftKeyButton.setTag(choice);
					upLeftKeyButton.postInvalidate();
					updateJoystickEntry(index, a, b);
					break;
				case 47:
					rightUpText.setText(name);
					upRightKeyButton.setTag(choice);
					upRightKeyButton.postInvalidate();
					updateJoystickEntry(index, a, b);
					break;
				case 48:
					leftDownText.setText(name);
					downLeftKeyButton.setTag(choice);
					downLeftKeyButton.postInvalidate();
					updateJoystickEntry(index, a, b);
					break;
				case 49:
					rightDownText.setText(name);
					downRightKeyButton.setTag(choice);
					downRightKeyButton.postInvalidate();
					updateJoystickEntry(index, a, b);
					break;
				// Keyboard A and the circle key are misc pairs 0 and 1: index 21 writes miscMap[0]
				// and [1], and index 22 writes miscMap[2] and [3].
				case 21:
					keyboardAButton.setText(name);
					keyboardAButton.setTag(choice);
					keyboardAButton.postInvalidate();
					updateMiscEntry(index - 21, a, b);
					break;
				case 22:
					circleText.setText(name);
					circleKeyButton.setTag(choice);
					circleKeyButton.postInvalidate();
					updateMiscEntry(index - 21, a, b);
					break;
				// Keyboard-map cases: for example, index 25 (touch pad 2) writes keyboardMap[50]
				// and [51] and re-sends the 56-entry map.
				case 0:
					smallCircleButton.setText(name);
					smallCircleButton.setTag(choice);
					smallCircleButton.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 23:
					touchPadButton.setText(name);
					touchPadButton.setTag(choice);
					touchPadButton.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 24:
					touchPad1Button.setText(name);
					touchPad1Button.setTag(choice);
					touchPad1Button.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 25:
					touchPad2Button.setText(name);
					touchPad2Button.setTag(choice);
					touchPad2Button.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 26:
					touchPad3Button.setText(name);
					touchPad3Button.setTag(choice);
					touchPad3Button.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 27:
					touchPad4Button.setText(name);
					touchPad4Button.setTag(choice);
					touchPad4Button.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 1:
					button1.setText(name);
					button1.setTag(choice);
					button1.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 2:
					button2.setText(name);
					button2.setTag(choice);
					button2.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 3:
					button3.setText(name);
					button3.setTag(choice);
					button3.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 4:
					button4.setText(name);
					button4.setTag(choice);
					button4.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 5:
					button5.setText(name);
					button5.setTag(choice);
					button5.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 6:
					button6.setText(name);
					button6.setTag(choice);
					button6.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 7:
					button7.setText(name);
					button7.setTag(choice);
					button7.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 8:
					button8.setText(name);
					button8.setTag(choice);
					button8.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 9:
					button9.setText(name);
					button9.setTag(choice);
					button9.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 10:
					button10.setText(name);
					button10.setTag(choice);
					button10.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 11:
					button11.setText(name);
					button11.setTag(choice);
					button11.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 12:
					button12.setText(name);
					button12.setTag(choice);
					button12.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 13:
					button13.setText(name);
					button13.setTag(choice);
					button13.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 14:
					button14.setText(name);
					button14.setTag(choice);
					button14.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 15:
					button15.setText(name);
					button15.setTag(choice);
					button15.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 16:
					button16.setText(name);
					button16.setTag(choice);
					button16.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 17:
					button17.setText(name);
					button17.setTag(choice);
					button17.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 18:
					button18.setText(name);
					button18.setTag(choice);
					button18.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				case 19:
					button19.setText(name);
					button19.setTag(choice);
					button19.postInvalidate();
					updateKeyboardEntry(index, a, b);
					break;
				// Mouse cases: for example, index 35 (scroll up) writes mouseMap[14] and [15], the
				// pair updateMouseButtons reads for that button.
				case 28:
					mouseLeftButton.setText(name);
					mouseLeftButton.setTag(choice);
					mouseLeftButton.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 29:
					mouseRightButton.setText(name);
					mouseRightButton.setTag(choice);
					mouseRightButton.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 30:
					scrollPressButton.setText(name);
					scrollPressButton.setTag(choice);
					scrollPressButton.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 31:
					mouseForwardButton.setText(name);
					mouseForwardButton.setTag(choice);
					mouseForwardButton.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 32:
					mouseAfterButton.setText(name);
					mouseAfterButton.setTag(choice);
					mouseAfterButton.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 33:
					volumeAddButton.setText(name);
					volumeAddButton.setTag(choice);
					volumeAddButton.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 34:
					volumeMinusButton.setText(name);
					volumeMinusButton.setTag(choice);
					volumeMinusButton.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 35:
					scrollUpButton.setText(name);
					scrollUpButton.setTag(choice);
					scrollUpButton.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 36:
					scrollDownButton.setText(name);
					scrollDownButton.setTag(choice);
					scrollDownButton.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 37:
					mouseRight1Button.setText(name);
					mouseRight1Button.setTag(choice);
					mouseRight1Button.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 38:
					mouseRight2Button.setText(name);
					mouseRight2Button.setTag(choice);
					mouseRight2Button.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				case 39:
					mouseRight3Button.setText(name);
					mouseRight3Button.setTag(choice);
					mouseRight3Button.postInvalidate();
					updateMouseEntry(index, a, b);
					break;
				// D-pad cases: for example, index 52 (left) writes dpadMap[4] and [5], the pair
				// updateDpadButtons uses for dpadLeftButton.
				case 50:
					dpadUpButton.setText(name);
					dpadUpButton.setTag(choice);
					dpadUpButton.postInvalidate();
					updateDpadEntry(index, a, b);
					break;
				case 51:
					dpadDownButton.setText(name);
					dpadDownButton.setTag(choice);
					dpadDownButton.postInvalidate();
					updateDpadEntry(index, a, b);
					break;
				case 52:
					dpadLeftButton.setText(name);
					dpadLeftButton.setTag(choice);
					dpadLeftButton.postInvalidate();
					updateDpadEntry(index, a, b);
					break;
				case 53:
					dpadRightButton.setText(name);
					dpadRightButton.setTag(choice);
					dpadRightButton.postInvalidate();
					updateDpadEntry(index, a, b);
					break;
				default:
					break;
				}
			}

		});
		aDialog.show();
		}
	}

	private void updateDpadButtons(int[] combinedDpadMap) {
		// Pairs in order up, down, left, right at entries 0-1, 2-3, 4-5 and 6-7; each tag gets its
		// own new array, so later changes to the map do not change a tag.
		dpadUpButton.setText(AppUiUtils.getKeyName(new int[] { combinedDpadMap[0], combinedDpadMap[1] }));
		dpadDownButton.setText(AppUiUtils.getKeyName(new int[] { combinedDpadMap[2], combinedDpadMap[3] }));
		dpadLeftButton.setText(AppUiUtils.getKeyName(new int[] { combinedDpadMap[4], combinedDpadMap[5] }));
		dpadRightButton.setText(AppUiUtils.getKeyName(new int[] { combinedDpadMap[6], combinedDpadMap[7] }));

		dpadUpButton.setTag(new int[] { combinedDpadMap[0], combinedDpadMap[1] });
		dpadDownButton.setTag(new int[] { combinedDpadMap[2], combinedDpadMap[3] });
		dpadLeftButton.setTag(new int[] { combinedDpadMap[4], combinedDpadMap[5] });
		dpadRightButton.setTag(new int[] { combinedDpadMap[6], combinedDpadMap[7] });
	}

	private void refreshViews() {
		// Redraws every section from the current map fields and the meta start value; the mouse
		// part also re-applies the mouse_type visibility rules.
		backlightSwitch.setOpened(settings.getStart() == 1);
		updateButtonTexts(keyboardMap);
		updateDpadButtons(dpadMap);
		updateMouseButtons(mouseMap);
		updateKeyboardButtons(joystickMap,miscMap);
	}

	private void saveProfile() {
		// The five map fields are written back into the frame, so whatever each field currently
		// refers to is what gets encoded.
		keyConfig.setAlpha(keyboardMap);
		keyConfig.setGamma(joystickMap);
		keyConfig.setBeta(mouseMap);
		keyConfig.setDelta(dpadMap);
		keyConfig.setEpsilon(miscMap);
		profile.setFrame(keyConfig);
		// The record is encoded to ints and narrowed to bytes for the ProfileContent column, the
		// same form loadProfile decodes with bytesToUnsignedInts.
		int[] encoded = SerialCodec.encode(profile);
		byte[] encodedBytes = AppUiUtils.intsToBytes(encoded);
		// For a device profile, the tDeviceProfile row matching the id and the selected device
		// code is updated. Then the save command is sent, and the screen closes only when
		// bleReceiver sees its acknowledgement.
		if ("device".equals(getIntent().getStringExtra("type"))) {
			final ContentValues values = new ContentValues();
			values.put("Id", deviceProfile.getId());
			values.put("ProfileName", deviceProfile.getProfileName());
			values.put("ProfileContent", encodedBytes);
			values.put("DeviceType", CodeMapper.selectedCode);
			values.put("ModeType", deviceProfile.getModeType());
			values.put("Flag", deviceProfile.getFlag());
			ActivityStackManager.getInstance().getDeviceManager().update(
					"tDeviceProfile", values,
					"Id=? and deviceType=?",
					new String[] { String.valueOf(deviceProfile.getId()), String.valueOf(CodeMapper.selectedCode) });
			sendSaveCommand();
		} else {
			// For a local profile, the row in the table chosen from the deviceMode extra is
			// updated by profile name and device code, and ProfileDao.removeLocalProfile is then
			// called with the same mode and the profile id.
			final ContentValues values = new ContentValues();
			values.put("Id", dbProfile.getId());
			values.put("ProfileName", dbProfile.getProfileName());
			values.put("ProfilePos", dbProfile.getProfilePos());
			values.put("Game", dbProfile.getGame());
			values.put("ProfileContent", encodedBytes);
			values.put("State", 1);
			values.put("DeviceType", CodeMapper.selectedCode);
			values.put("Type", dbProfile.getType());
			ActivityStackManager.getInstance().getDeviceManager().update(
					TableNames.getLocalProfileTableForType(getIntent().getIntExtra("deviceMode", -1)), values,
					"ProfileName=? and deviceType=?",
					new String[] { dbProfile.getProfileName(), String.valueOf(CodeMapper.selectedCode) });
			ProfileDao.removeLocalProfile(Keyboard94GameSetingsActivity.this,
					getIntent().getIntExtra("deviceMode", -1), dbProfile.getId());
			// With active profile 24 the default command is sent and its acknowledgement closes
			// the screen; otherwise the screen is removed at once, because local edits were never
			// sent to the device.
			if (ActiveProfile.currentProfile == 24) {
				sendDefaultCommand();
			}else{
				ActivityStackManager.getInstance().removeActivity(Keyboard94GameSetingsActivity.this);
			}
		}
		ToastUtil.show(this, R.string.name_alter_success);
	}

	/**
	 * Used only by the three command senders. It overwrites just the bytes, page, request code and
	 * activity tag, so the block, area and profile mode fields keep whatever the last parameter
	 * send put on the shared packet.
	 */
	private void sendBlePacket(int pageNum, byte[] bytes, int requestCode) {
		blePacket.setBytes(bytes);
		blePacket.setPageNum(pageNum);
		blePacket.setRequestCode(requestCode);
		blePacket.setActivity("Keyboard94GameSetingsActivity");
		Intent blePacketIntent = new Intent("com.ralmenix.device_manager.new.send2Ble");
		blePacketIntent.putExtra("Value", blePacket);
		LocalBroadcastManager.getInstance(Keyboard94GameSetingsActivity.this).sendBroadcast(blePacketIntent);
	}

	/**
	 * Always opens the non-cancelable loading dialog, even while a chained block is pending; the
	 * values must already be bytes, and callers convert them with intsToBytes.
	 */
	private void sendBytesCommand(int pageNum, byte[] values, int blockCode, int areaCode,
			int requestCode) {
		// Local profiles are only sent to the device when the active profile is 24
		if (ActiveProfile.currentProfile != 24 && "local".equals(getIntent().getStringExtra("type"))){
		}else {
			// The dialog opens before the broadcast goes out, so a quick acknowledgement cannot
			// arrive before the dialog exists.
			AppUiUtils.showLoadingDialogWithCancelable(this, false, false);
			commandBuffer = new byte[20];
			blePacket.setBytes(values);
			blePacket.setPageNum(pageNum);
			blePacket.setAreaCode(areaCode);
			blePacket.setBlockCode(blockCode);
			blePacket.setProfileMode(0);
			blePacket.setRequestCode(requestCode);
			blePacket.setActivity("Keyboard94GameSetingsActivity");
			Intent blePacketIntent = new Intent("com.ralmenix.device_manager.new.send2Ble");
			blePacketIntent.putExtra("Value", blePacket);
			LocalBroadcastManager.getInstance(Keyboard94GameSetingsActivity.this).sendBroadcast(blePacketIntent);
		}
	}

	private void sendIntsCommand(int pageNum, int[] payload, int blockCode, int areaCode,
			int requestCode) {
		// Same skip rule as sendBytesCommand: a local profile is sent only when the active profile
		// is 24, and otherwise nothing is sent and no dialog appears.
		if (ActiveProfile.currentProfile != 24 && "local".equals(getIntent().getStringExtra("type"))){
		}else {
			// When a chained block is pending, the dialog from the first send is still showing, so
			// no second dialog is opened.
			if (!pendingMiscSync && !pendingDpadSync){
			AppUiUtils.showLoadingDialogWithCancelable(this, false, false);
			}
			blePacket.setBlockCode(blockCode);
			blePacket.setAreaCode(areaCode);
			blePacket.setBytes(AppUiUtils.intsToBytes(payload));
			blePacket.setPageNum(pageNum);
			blePacket.setRequestCode(requestCode);
			blePacket.setProfileMode(0);
			blePacket.setActivity("Keyboard94GameSetingsActivity");
			Intent blePacketIntent = new Intent("com.ralmenix.device_manager.new.send2Ble");
			blePacketIntent.putExtra("Value", blePacket);
			LocalBroadcastManager.getInstance(Keyboard94GameSetingsActivity.this).sendBroadcast(blePacketIntent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Handles two response codes: 29 for the save, restore and default commands, and 17 for
	 * parameter blocks; any other code is ignored.
	 */
	private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
				ResponsePacket blePacket = intent.getParcelableExtra("Value");
				switch (blePacket.getResponseCode()) {
				case 29:
					// Acknowledgements of the save/restore/default commands close the screen
					if (blePacket.getState() == 1) {
						// The cases match the third byte written by sendSaveCommand (-52),
						// sendRestoreCommand (-35) and sendDefaultCommand (-34), so each of the
						// three commands closes the screen once acknowledged with state 1.
						switch (blePacket.getBytes()[2]) {
							case -52:
								ActivityStackManager.getInstance().removeActivity(Keyboard94GameSetingsActivity.this);
								break;
							case -35:
								ActivityStackManager.getInstance().removeActivity(Keyboard94GameSetingsActivity.this);
								break;
							case -34:
								ActivityStackManager.getInstance().removeActivity(Keyboard94GameSetingsActivity.this);
								break;
							default:
								break;
						}
					}
					break;
				case 17:
					// Every send tags its request with this class name through setActivity.
					// Packets whose getActivity() carries another string are dropped before any dialog or
					// flag is touched.
					if (!blePacket.getActivity().equals("Keyboard94GameSetingsActivity")) {
						return;
					}

						// The loading dialog stays up while a follow-up block is pending. The
						// flags are checked here before they are cleared below, so only the
						// acknowledgement of the last block in the chain, or a rejection,
						// dismisses it.
						if (!pendingDpadSync && !pendingMiscSync) {
							AppUiUtils.dismissLoadingDialog();
						}
					// Once the first block is accepted, send the follow-up block still pending
					if (blePacket.getState() == 1) {
						// The follow-up block is sent while its flag is still true, so
						// sendIntsCommand opens no new dialog; the flag is cleared afterwards,
						// which lets the next acknowledgement dismiss the dialog.
						if (pendingMiscSync){
							sendIntsCommand(1, miscMap, 2, 7, 0x90);
							pendingMiscSync = false;
						}
						if (pendingDpadSync) {
							sendIntsCommand(1, dpadMap, 2, 4, 0x90);
							pendingDpadSync = false;
						}
					}else{
						// A rejection drops any pending follow-up block, so after a failed
						// keyboard or joystick send the d-pad or misc block is never sent.
						if (pendingMiscSync || pendingDpadSync) {
							pendingMiscSync = false;
							pendingDpadSync = false;
							AppUiUtils.dismissLoadingDialog();
						}
						ToastUtil.show(Keyboard94GameSetingsActivity.this, R.string.parameter_fail);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Re-applies the mouse_type preference when the mouse info broadcast arrives. Type 2 shows the
	 * volume pair from mouseMap 10-13, type 3 shows volume add plus the three extra right buttons
	 * from 18-23, and type 1 or any other value hides all five. Unlike updateMouseButtons, it does
	 * not redraw the seven base mouse buttons.
	 */
	private BroadcastReceiver mouseInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")) {
				switch (PreferenceUtils.getInt(Keyboard94GameSetingsActivity.this, "mouse_type")) {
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
					int[] padBase1 = { mouseMap[10], mouseMap[11] };
					volumeAddButton.setText(AppUiUtils.getKeyName(padBase1));
					volumeAddButton.setTag(padBase1);
					int[] padBase2 = { mouseMap[12], mouseMap[13] };
					volumeMinusButton.setText(AppUiUtils.getKeyName(padBase2));
					volumeMinusButton.setTag(padBase2);
					break;
				case 3:
					volumeAddButton.setVisibility(View.VISIBLE);
					volumeMinusButton.setVisibility(View.INVISIBLE);
					mouseRight1Button.setVisibility(View.VISIBLE);
					mouseRight2Button.setVisibility(View.VISIBLE);
					mouseRight3Button.setVisibility(View.VISIBLE);
					int[] padBase3 = { mouseMap[10], mouseMap[11] };
					volumeAddButton.setText(AppUiUtils.getKeyName(padBase3));
					volumeAddButton.setTag(padBase3);
					int[] padBase4 = { mouseMap[18], mouseMap[19] };
					mouseRight1Button.setText(AppUiUtils.getKeyName(padBase4));
					mouseRight1Button.setTag(padBase4);
					int[] padBase5 = { mouseMap[20], mouseMap[21] };
					mouseRight2Button.setText(AppUiUtils.getKeyName(padBase5));
					mouseRight2Button.setTag(padBase5);
					int[] padBase6 = { mouseMap[22], mouseMap[23] };
					mouseRight3Button.setText(AppUiUtils.getKeyName(padBase6));
					mouseRight3Button.setTag(padBase6);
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
	/**
	 * When true, every picker, reset, backlight change and save is refused with a toast, and
	 * confirmExit closes the screen without asking.
	 */
	private boolean officialType = false;

	/**
	 * Example: pos 7 (button7) writes keyboardMap[14] and [15], and pos 27 (touch pad 4) writes
	 * [54] and [55]; the full map then goes out as page 4, block 2, area 1.
	 */
	private void updateKeyboardEntry(int pos, int a, int b) {
		keyboardMap[pos * 2] = a;
		keyboardMap[pos * 2 + 1] = b;
		sendBytesCommand(4, AppUiUtils.intsToBytes(keyboardMap), 2, 1, 0x90);
	}

	/**
	 * Layout of the keyboard map: smallCircleButton at 0-1, buttonK at 2K and 2K+1 for K from 1 to
	 * 19, and touchPadN at 46+2N and 47+2N for N from 1 to 4, matching updateKeyboardEntry's
	 * index*2.
	 */
	private void updateButtonTexts(int[] combinedKeyMap) {
		smallCircleButton.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[0], combinedKeyMap[1] }));
		button1.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[2], combinedKeyMap[3] }));
		button2.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[4], combinedKeyMap[5] }));
		button3.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[6], combinedKeyMap[7] }));
		button4.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[8], combinedKeyMap[9] }));
		button5.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[10], combinedKeyMap[11] }));
		button6.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[12], combinedKeyMap[13] }));
		button7.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[14], combinedKeyMap[15] }));
		button8.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[16], combinedKeyMap[17] }));
		button9.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[18], combinedKeyMap[19] }));
		button10.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[20], combinedKeyMap[21] }));
		button11.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[22], combinedKeyMap[23] }));
		button12.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[24], combinedKeyMap[25] }));
		button13.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[26], combinedKeyMap[27] }));
		button14.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[28], combinedKeyMap[29] }));
		button15.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[30], combinedKeyMap[31] }));
		button16.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[32], combinedKeyMap[33] }));
		button17.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[34], combinedKeyMap[35] }));
		button18.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[36], combinedKeyMap[37] }));
		button19.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[38], combinedKeyMap[39] }));

		touchPad1Button.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[48], combinedKeyMap[49] }));
		touchPad2Button.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[50], combinedKeyMap[51] }));
		touchPad3Button.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[52], combinedKeyMap[53] }));
		touchPad4Button.setText(AppUiUtils.getKeyName(new int[] { combinedKeyMap[54], combinedKeyMap[55] }));

		smallCircleButton.setTag(new int[] { combinedKeyMap[0], combinedKeyMap[1] });
		button1.setTag(new int[] { combinedKeyMap[2], combinedKeyMap[3] });
		button2.setTag(new int[] { combinedKeyMap[4], combinedKeyMap[5] });
		button3.setTag(new int[] { combinedKeyMap[6], combinedKeyMap[7] });
		button4.setTag(new int[] { combinedKeyMap[8], combinedKeyMap[9] });
		button5.setTag(new int[] { combinedKeyMap[10], combinedKeyMap[11] });
		button6.setTag(new int[] { combinedKeyMap[12], combinedKeyMap[13] });
		button7.setTag(new int[] { combinedKeyMap[14], combinedKeyMap[15] });
		button8.setTag(new int[] { combinedKeyMap[16], combinedKeyMap[17] });
		button9.setTag(new int[] { combinedKeyMap[18], combinedKeyMap[19] });
		button10.setTag(new int[] { combinedKeyMap[20], combinedKeyMap[21] });
		button11.setTag(new int[] { combinedKeyMap[22], combinedKeyMap[23] });
		button12.setTag(new int[] { combinedKeyMap[24], combinedKeyMap[25] });
		button13.setTag(new int[] { combinedKeyMap[26], combinedKeyMap[27] });
		button14.setTag(new int[] { combinedKeyMap[28], combinedKeyMap[29] });
		button15.setTag(new int[] { combinedKeyMap[30], combinedKeyMap[31] });
		button16.setTag(new int[] { combinedKeyMap[32], combinedKeyMap[33] });
		button17.setTag(new int[] { combinedKeyMap[34], combinedKeyMap[35] });
		button18.setTag(new int[] { combinedKeyMap[36], combinedKeyMap[37] });
		button19.setTag(new int[] { combinedKeyMap[38], combinedKeyMap[39] });

		touchPad1Button.setTag(new int[] { combinedKeyMap[48], combinedKeyMap[49] });
		touchPad2Button.setTag(new int[] { combinedKeyMap[50], combinedKeyMap[51] });
		touchPad3Button.setTag(new int[] { combinedKeyMap[52], combinedKeyMap[53] });
		touchPad4Button.setTag(new int[] { combinedKeyMap[54], combinedKeyMap[55] });

		smallCircleButton.postInvalidate();
		button1.postInvalidate();
		button2.postInvalidate();
		button3.postInvalidate();
		button4.postInvalidate();
		button5.postInvalidate();
		button6.postInvalidate();
		button7.postInvalidate();
		button8.postInvalidate();
		button9.postInvalidate();
		button10.postInvalidate();
		button11.postInvalidate();
		button12.postInvalidate();
		button13.postInvalidate();
		button14.postInvalidate();
		button15.postInvalidate();
		button16.postInvalidate();
		button17.postInvalidate();
		button18.postInvalidate();
		button19.postInvalidate();
		touchPadButton.postInvalidate();
	}

	/**
	 * The first array is the joystick map, the second the misc map. Misc pair 0-1 is keyboard A
	 * and 2-3 is the circle key. The four diagonals are named through getKeyComboName, while the
	 * other keys use getKeyName.
	 */
	private void updateKeyboardButtons(int[] combinedKeyMap,int[] combinedKeyMap1) {
		// Diagonal pairs come in the order up-left, up-right, down-left, down-right, which matches
		// picker indices 46-49 through (index-42)*2: 47 (up-right) gives entries 10 and 11.
		int[] keboardA = { combinedKeyMap1[0] , combinedKeyMap1[1] };
		keyboardAButton.setText(AppUiUtils.getKeyName(keboardA));
		keyboardAButton.setTag(keboardA);

		int[] keboardCircle = { combinedKeyMap1[2] , combinedKeyMap1[3] };
		circleText.setText(AppUiUtils.getKeyName(keboardCircle));
		circleKeyButton.setTag(keboardCircle);

		int[] joystickUp = { combinedKeyMap[0], combinedKeyMap[1] };
		upText.setText(AppUiUtils.getKeyName(joystickUp));
		upKeyButton.setTag(joystickUp);

		int[] joystickDown = { combinedKeyMap[2], combinedKeyMap[3] };
		downText.setText(AppUiUtils.getKeyName(joystickDown));
		downKeyButton.setTag(joystickDown);

		int[] joystickLeft = { combinedKeyMap[4], combinedKeyMap[5] };
		leftText.setText(AppUiUtils.getKeyName(joystickLeft));
		leftKeyButton.setTag(joystickLeft);

		int[] joystickRight = { combinedKeyMap[6], combinedKeyMap[7] };
		rightText.setText(AppUiUtils.getKeyName(joystickRight));
		rightKeyButton.setTag(joystickRight);

		int[] joystickLU = { combinedKeyMap[8], combinedKeyMap[9] };
		leftUpText.setText(AppUiUtils.getKeyComboName(joystickLU));
		upLeftKeyButton.setTag(joystickLU);

		int[] joystickRU = { combinedKeyMap[10], combinedKeyMap[11] };
		rightUpText.setText(AppUiUtils.getKeyComboName(joystickRU));
		upRightKeyButton.setTag(joystickRU);

		int[] joystickLD = { combinedKeyMap[12], combinedKeyMap[13] };
		leftDownText.setText(AppUiUtils.getKeyComboName(joystickLD));
		downLeftKeyButton.setTag(joystickLD);

		int[] joystickRD = { combinedKeyMap[14], combinedKeyMap[15] };
		rightDownText.setText(AppUiUtils.getKeyComboName(joystickRD));
		downRightKeyButton.setTag(joystickRD);
		keyboardAButton.postInvalidate();
	}

	/**
	 * Example: pos 51 (down) gives (51-50)*2 = 2, so dpadMap[2] and [3] change; the whole map is
	 * sent as page 1, block 2, area 4, the same page and area bleReceiver uses for the chained
	 * d-pad block.
	 */
	private void updateDpadEntry(int pos, int a, int b) {
		dpadMap[(pos - 50) * 2] = a;
		dpadMap[(pos - 50) * 2 + 1] = b;
		sendBytesCommand(1, AppUiUtils.intsToBytes(dpadMap), 2, 4, 0x90);
	}

	/**
	 * Mouse pairs: left 0-1, right 2-3, scroll press 4-5, forward 6-7, after 8-9, volume add
	 * 10-11, volume minus 12-13, scroll up 14-15, scroll down 16-17, extra right buttons 18-23.
	 */
	private void updateMouseButtons(int[] combinedMouseMap) {
		int[] mouseScrollUp = { combinedMouseMap[14], combinedMouseMap[15] };
		scrollUpButton.setText(AppUiUtils.getKeyName(mouseScrollUp));
		scrollUpButton.setTag(mouseScrollUp);

		int[] mouseScrollPress = { combinedMouseMap[4], combinedMouseMap[5] };
		scrollPressButton.setText(AppUiUtils.getKeyName(mouseScrollPress));
		scrollPressButton.setTag(mouseScrollPress);

		int[] mouseScrollDown = { combinedMouseMap[16], combinedMouseMap[17] };
		scrollDownButton.setText(AppUiUtils.getKeyName(mouseScrollDown));
		scrollDownButton.setTag(mouseScrollDown);

		int[] mouseLeft = { combinedMouseMap[0], combinedMouseMap[1] };
		mouseLeftButton.setText(AppUiUtils.getKeyName(mouseLeft));
		mouseLeftButton.setTag(mouseLeft);

		int[] mouseRight = { combinedMouseMap[2], combinedMouseMap[3] };
		mouseRightButton.setText(AppUiUtils.getKeyName(mouseRight));
		mouseRightButton.setTag(mouseRight);

		int[] mouseForward = { combinedMouseMap[6], combinedMouseMap[7] };
		mouseForwardButton.setText(AppUiUtils.getKeyName(mouseForward));
		mouseForwardButton.setTag(mouseForward);

		int[] mouseAfter = { combinedMouseMap[8], combinedMouseMap[9] };
		mouseAfterButton.setText(AppUiUtils.getKeyName(mouseAfter));
		mouseAfterButton.setTag(mouseAfter);

		// The optional buttons get texts and tags only for the mouse types that show them; a
		// hidden button keeps whatever tag it had before.
		switch (PreferenceUtils.getInt(this, "mouse_type")) {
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
			int[] volumeAdd= { combinedMouseMap[10], combinedMouseMap[11] };
			volumeAddButton.setText(AppUiUtils.getKeyName(volumeAdd));
			volumeAddButton.setTag(volumeAdd);

			int[] volumeMinus = { combinedMouseMap[12], combinedMouseMap[13] };
			volumeMinusButton.setText(AppUiUtils.getKeyName(volumeMinus));
			volumeMinusButton.setTag(volumeMinus);
			break;
		case 3:
			volumeAddButton.setVisibility(View.VISIBLE);
			volumeMinusButton.setVisibility(View.INVISIBLE);
			mouseRight1Button.setVisibility(View.VISIBLE);
			mouseRight2Button.setVisibility(View.VISIBLE);
			mouseRight3Button.setVisibility(View.VISIBLE);
			int[] volumeAdd1= { combinedMouseMap[10], combinedMouseMap[11] };
			volumeAddButton.setText(AppUiUtils.getKeyName(volumeAdd1));
			volumeAddButton.setTag(volumeAdd1);
			int[] mouseRight1= { combinedMouseMap[18], combinedMouseMap[19] };
			mouseRight1Button.setText(AppUiUtils.getKeyName(mouseRight1));
			mouseRight1Button.setTag(mouseRight1);

			int[] mouseRight2 = { combinedMouseMap[20], combinedMouseMap[21] };
			mouseRight2Button.setText(AppUiUtils.getKeyName(mouseRight2));
			mouseRight2Button.setTag(mouseRight2);

			int[] mouseRight3 = { combinedMouseMap[22], combinedMouseMap[23] };
			mouseRight3Button.setText(AppUiUtils.getKeyName(mouseRight3));
			mouseRight3Button.setTag(mouseRight3);
			break;
		default:
			volumeAddButton.setVisibility(View.INVISIBLE);
			volumeMinusButton.setVisibility(View.INVISIBLE);
			mouseRight1Button.setVisibility(View.INVISIBLE);
			mouseRight2Button.setVisibility(View.INVISIBLE);
			mouseRight3Button.setVisibility(View.INVISIBLE);
			break;
		}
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

	/**
	 * Example: pos 30 (scroll press) gives (30-28)*2 = 4, so mouseMap[4] and [5] change; the full
	 * map goes out as page 2, block 2, area 2.
	 */
	private void updateMouseEntry(int pos, int a, int b) {
		mouseMap[(pos - 28) * 2] = a;
		mouseMap[(pos - 28) * 2 + 1] = b;
		sendBytesCommand(2, AppUiUtils.intsToBytes(mouseMap), 2, 2, 0x90);
	}

	/**
	 * Example: pos 44 (left) gives (44-42)*2 = 4, so joystickMap[4] and [5] change; the map goes
	 * through sendIntsCommand as page 1, block 2, area 3.
	 */
	private void updateJoystickEntry(int pos, int a, int b) {
		joystickMap[(pos - 42) * 2] = a;
		joystickMap[(pos - 42) * 2 + 1] = b;
		sendIntsCommand(1, joystickMap, 2, 3, 0x90);
	}

	/**
	 * pos is already the misc pair number (index-21), so 1 writes miscMap[2] and [3]; the map is
	 * sent as page 1, block 2, area 7.
	 */
	private void updateMiscEntry(int pos, int a, int b) {
		miscMap[pos * 2] = a;
		miscMap[pos * 2 + 1] = b;
		sendIntsCommand(1, miscMap, 2, 7, 0x90);
	}

	/**
	 * The one request object shared by every send in this class; each send overwrites its fields
	 * before broadcasting it.
	 */
	private RequestPacket blePacket = new RequestPacket();

	private void loadProfile() {
		// A "device" profile is looked up by the "id" extra; any other type is looked up by the
		// "name" extra together with the "deviceMode" extra, and -1 is used for either number when
		// the extra is absent.
		if ("device".equals(getIntent().getStringExtra("type"))) {
			deviceProfile = ActivityStackManager.getInstance().getDeviceManager()
					.getProfileById(getIntent().getIntExtra("id", -1));
			deviceProfile.getProfileName();
			defaultProfileData = deviceProfile.getProfileContent();
		} else {
			dbProfile = ActivityStackManager.getInstance().getDeviceManager()
					.getProfileByName(getIntent().getStringExtra("name"), getIntent().getIntExtra("deviceMode", -1));
			dbProfile.getProfileName();
			defaultProfileData = dbProfile.getProfileContent();
		}
		// The stored bytes are widened to unsigned ints before decoding, the reverse of the
		// intsToBytes step in saveProfile.
		profile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileData));
		
		primaryEntry = profile.getItems().get(0);
		keyConfig = profile.getFrame();
		settings = primaryEntry.getMeta();

		mouseMap = keyConfig.getBeta();
		keyboardMap = keyConfig.getAlpha();
		joystickMap = keyConfig.getGamma();
		miscMap = keyConfig.getEpsilon();
		dpadMap = keyConfig.getDelta();
	}

	/**
	 * Reads the bundled default profile for the selected device code and device mode from the
	 * class loader's resources, under assets/profile/tac.
	 */
	private byte[] readDefaultProfile() {
		byte[] profileBytes = new byte[256];
		int deviceMode = getIntent().getIntExtra("deviceMode", -1);
		// A missing deviceMode extra arrives as -1 and falls back to the active profile number, so
		// the file suffix then follows ActiveProfile.currentProfile.
		deviceMode = deviceMode == -1 ? ActiveProfile.currentProfile : deviceMode;
		InputStream fileStream = getClass().getClassLoader().getResourceAsStream(
				"assets/profile/tac/DEFAULT" + CodeMapper.selectedCode + "/DEFAULT"
						+ ProfileDao.getDeviceSuffix(deviceMode) + ".txt");
		try {
			// A single read into the 256-byte buffer; bytes it does not fill stay zero, and on an
			// IOException the stack trace is printed and the buffer is returned as it is.
			fileStream.read(profileBytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(fileStream);
		}
		return profileBytes;
	}

		/**
		 * With officialType the screen simply closes. Otherwise ChoiceDialog gets two callbacks:
		 * the first saves through saveProfile, and the second discards the edits.
		 */
		private void confirmExit() {
			if (officialType) {
				ActivityStackManager.getInstance().removeActivity(Keyboard94GameSetingsActivity.this);
			}else{
			ChoiceDialog dialog = new ChoiceDialog(Keyboard94GameSetingsActivity.this, new ClickCallback() {
				@Override
				public void onClick(View v) {
					saveProfile();
				}
			}, new ClickCallback() {
				@Override
				public void onClick(View v) {
					// Discarding with active profile 24 sends the restore command and leaves
					// closing to its -35 acknowledgement in bleReceiver; otherwise nothing was
					// sent to the device, so the screen closes at once.
					if (ActiveProfile.currentProfile == 24){
						sendRestoreCommand();
					}else{
						ActivityStackManager.getInstance().removeActivity(Keyboard94GameSetingsActivity.this);
					}
				}
			});
			dialog.show();
			}
		}

	/**
	 * The command is 20 bytes with byte 0 = -100, byte 1 = the profile id narrowed to a byte and
	 * byte 2 = -52, sent on page 1 with request code 156. The cast keeps the low eight bits, so id
	 * 5 stays 5, a missing id is -1, and id 300 becomes 44.
	 */
	private void sendSaveCommand() {
		commandBuffer = new byte[20];
		commandBuffer[0] = -100;
		commandBuffer[1] = (byte) getIntent().getIntExtra("id", -1);
		commandBuffer[2] = -52;
		sendBlePacket(1, commandBuffer, 156);
	}

	/**
	 * Same layout as sendSaveCommand except byte 2 is -35, the value bleReceiver matches before
	 * closing after a discard.
	 */
	private void sendRestoreCommand() {
		commandBuffer = new byte[20];
		commandBuffer[0] = -100;
		commandBuffer[1] = (byte) getIntent().getIntExtra("id", -1);
		commandBuffer[2] = -35;
		sendBlePacket(1, commandBuffer, 156);
	}

	/**
	 * Same layout as sendSaveCommand except byte 2 is -34; saveProfile sends it for a local
	 * profile when the active profile is 24.
	 */
	private void sendDefaultCommand() {
		commandBuffer = new byte[20];
		commandBuffer[0] = -100;
		commandBuffer[1] = (byte) getIntent().getIntExtra("id", -1);
		commandBuffer[2] = -34;
		sendBlePacket(1, commandBuffer, 156);
	}

	@Override
	public void setToolbarConfig(int titleResId, boolean showBackButton, boolean showSaveButton) {
		// The arguments are ignored: the toolbar always gets the game settings title with both the
		// back and save buttons enabled.
		super.setToolbarConfig(R.string.game_setting_title, true, true);
	}
}
