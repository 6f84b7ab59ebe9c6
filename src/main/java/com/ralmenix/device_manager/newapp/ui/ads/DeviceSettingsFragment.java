/*
 * Edits one stored controller profile and pushes each change to the connected device as it is
 * made. loadProfileData decodes the profile's bytes into a SerialRecord and splits out three live
 * parts: mouseConfig (the mouse payload), functionConfig (the function meta) and keyConfig (the
 * key-mapping frame). After a 20 ms delay the detail layouts are inflated, then views are found,
 * listeners bound, slider ranges set and refreshViews paints everything from those parts. Each
 * edit handler writes the new value into the live part and into the deep copy held by
 * ActivityStackManager, and sends a RequestPacket over the "send2Ble" local broadcast. Replies
 * come back through bleReceiver, and saveProfile encodes the edited parts into the stored profile
 * row.
 */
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
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.ralmenix.device_manager.newapp.common.DpadPickerDialog;
import com.ralmenix.device_manager.newapp.common.KeyDialog;
import com.ralmenix.device_manager.newapp.common.KeyDialogCompact;
import com.ralmenix.device_manager.newapp.common.NumberScaleDpiSeekbar;
import com.ralmenix.device_manager.newapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.newapp.common.OutputSelectDialog;
import com.ralmenix.device_manager.newapp.common.SwitchView;
import com.ralmenix.device_manager.newapp.listener.ModeListener;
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
 * The fragment is the one listener for clicks, seek bars and SwitchView toggles, so each callback
 * dispatches on the view id. As a Saveable, its saveProfile writes the live parts back to the
 * database.
 */
public class DeviceSettingsFragment extends BaseToolbarFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, Saveable, SwitchView.OnStateChangedListener {

	/**
	 * mouseLayout and keyboardLayout are hosts that get their detail layouts added in initViews'
	 * delayed runnable. padLayout is shown and hidden by the assign toggle.
	 */
	private LinearLayout mouseLayout,padLayout,keyboardLayout;
	/**
	 * Top-level and sub-level fold toggles. Each one flips a matching Boolean flag below and swaps
	 * its image between switch-on and switch-off drawables.
	 */
	private ImageView mouseOnOffImage,assignOnOffImage,functionOnOffImage,keyboardOnOffImage,joystickOnOffImage,mouseAssignOnOffImage;
	/**
	 * Sub-panels of the assign section, shown or hidden by the keyboard, joystick and mouse
	 * toggles.
	 */
	private LinearLayout keyboardPadLayout,joystickPadLayout,mousePadLayout;
	/**
	 * Row containers located in findAllViews. assignKeyboardRow and assignMouseRow are shown and
	 * hidden together when the assign toggle flips.
	 */
	private RelativeLayout mouseRow,assignRow,functionRow, assignKeyboardRow,assignJoystickRow,assignMouseRow;

	/**
	 * Per-setting fold icons. Tapping one flips its Boolean flag and shows or hides the matching
	 * scale rows or detail layout. The dpi icon uses mipmap images and is gated by the "dpi_type"
	 * preference.
	 */
	private ImageView dpiSwitchIcon,deadZoneSwitchIcon,speedSwitchIcon,yxSwitchIcon,ballisticSwitchIcon,gameDeadZoneSwitchIcon
			,trajectorySwitchIcon,walkButtonSwitchIcon,snipeButtonSwitchIcon,quickButtonSwitchIcon;
	/**
	 * Rows of the mouse and function subsections. dpadRow opens the D-pad mode picker when tapped.
	 */
	private RelativeLayout dpiRow,deadZoneRow,speedRow,yxRow,ballisticRow,gameDeadZoneRow,trajectoryRow,walkRow,
			snipeRow,quickRow,dpadRow;

	/**
	 * Slider rows that the fold icons hide and show. They carry no values of their own.
	 */
	private RelativeLayout dpiScaleRow,deadZoneScaleRow,speedXScaleRow,speedYScaleRow,yxScaleRow,snipeXScaleRow,snipeYScaleRow,walkScaleRow,
			walkHoldRow,snipeHoldRow,quickHoldRow,quickOutputRow;

	/**
	 * dpiSeekBar's progress is the stored dpi value minus one. refreshViews subtracts 1 when
	 * reading it, and every send adds 1 back.
	 */
	private NumberScaleDpiSeekbar dpiSeekBar;
	/**
	 * Plain setting sliders. setupSeekBarRanges sets their ranges, and onProgressChanged and
	 * onStopTrackingTouch read them by view id.
	 */
	private NumberScaleSeekbar deadZoneSeekBar,speedXSeekBar,speedYSeekBar,yxSeekBar,ballisticXSeekBar,ballisticYSeekBar,
			deadZoneXSeekBar,deadZoneYSeekBar,trajectoryKSeekBar,trajectoryBSeekBar,walkSeekBar,snipeXSeekBar,snipeYSeekBar;
	private LinearLayout ballisticDetailLayout,gameDeadZoneDetailLayout,trajectoryDetailLayout;
	/**
	 * Step buttons: each click moves its slider by one. Most of them set userChanging first, so
	 * the progress callback treats the step as a user edit and sends it.
	 */
	private ImageButton ballisticXAddButton,ballisticYAddButton,dpiAddButton,deadZoneAddButton,speedXAddButton,speedYAddButton
			,yxAddButton,deadZoneXAddButton,deadZoneYAddButton,trajectoryKAddButton,trajectoryBAddButton,walkAddButton
			,snipeXAddButton,snipeYAddButton;
	/**
	 * Matching minus buttons. They go through the same userChanging path as the add buttons.
	 */
	private ImageButton ballisticXMinusButton,ballisticYMinusButton,dpiMinusButton,deadZoneMinusButton,speedXMinusButton,speedYMinusButton
			,yxMinusButton,deadZoneXMinusButton,deadZoneYMinusButton,trajectoryKMinusButton,trajectoryBMinusButton,walkMinusButton
			,snipeXMinusButton,snipeYMinusButton;
	/**
	 * Reused for every help tip. Each tip click builds a new ConfirmAlert with that tip's string
	 * and shows it.
	 */
	private ConfirmAlert tipDialog;
	/**
	 * Draws the ballistic curve from curveXs and curveMap, with a cursor at the current X/Y slider
	 * position.
	 */
	private Surfaceview_BallisticCurve ballisticCurveView;
	/**
	 * Dead-zone and trajectory drawings. Both get the same oval size, A (K/100) and B values
	 * whenever those sliders move.
	 */
	private Surfaceview_DeadZone deadZoneView;
	private Surfaceview_Trajectory trajectoryView;

	/**
	 * Container of the function section, shown and hidden by the function toggle.
	 */
	private View functionSettingView;
	private Button mouseRecoveryButton,mouseDefaultButton,functionRecoveryButton,functionDefaultButton,lineButton;
	private ImageView volumeAddImage, volumeMinusImage, mouseRight1Image, mouseRight2Image, mouseRight3Image;
	private ImageView scrollUpImage, scrollDownImage, scrollPressImage, mouseLeftImage, mouseRightImage, mouseForwardImage, mouseBackImage;
	private Button padRecoveryButton, padDefaultButton, padDeleteButton, padJoystickDefaultButton,
			padMouseRecoveryButton, padMouseDefaultButton, padMouseDeleteButton;
	private TextView dpadModelText;

	/**
	 * verticalLookSwitch maps to mouseConfig offset, and backlightSwitch maps to functionConfig
	 * start.
	 */
	private SwitchView verticalLookSwitch, backlightSwitch;
	/**
	 * Hold switches. Each one's state travels in the same command as its slider values, so slider
	 * sends read isOpened and toggle sends read the slider progress.
	 */
	private SwitchView walkHoldSwitch, snipeHoldSwitch, quickHoldSwitch;

	/**
	 * Fold state of the three main sections. These flags only track what is expanded on screen and
	 * never reach the profile.
	 */
	private Boolean mouseOn = false, assignOn = false, functionOn = false;
	/**
	 * Fold state of each mouse and function subsection. They start false, and the layout decides
	 * the first visibility.
	 */
	private Boolean dpiOn = false, deadZoneOn = false, speedOn = false, yxOn = false, ballisticOn = false,
			gameDeadZoneOn = false, trajectoryOn = false, walkOn = false, snipeOn = false, quickOn = false;
	private Boolean keyboardOn = false, joystickOn = false, mouseAssignOn = false;

	/**
	 * Set by a step button just before its programmatic setProgress, so onProgressChanged can tell
	 * a button step from a refresh. The case that sends clears it first, and onClick clears it
	 * again after its switch.
	 */
	private Boolean userChanging = false;
	private ImageView quickOutputImage;
	private ImageButton mouseDpiTipButton,mouseDeadZoneTipButton,mouseSpeedTipButton,mouseYxTipButton,mouseBallisticTipButton
			,gameDeadZoneTipButton,mouseTrajectoryTipButton,walkTipButton,snipeTipButton,quickTipButton,verticalLookTipButton;
	/**
	 * Curve points the user set, keyed by X index 0..20 with Y values 0..100. refreshViews and the
	 * line reset always seed (0, 0) and (20, 100), which the interpolation depends on.
	 */
	private HashMap<Integer, Integer> curveMap = new HashMap<>();
	/**
	 * X indices present in curveMap, in insertion order until rebuildCurveFromBar or the line
	 * reset sorts them.
	 */
	private List<Integer> curveXs = new ArrayList<>();
	/**
	 * seekValue is the last ballistic X progress and marks where a Y edit lands. lowerPoint and
	 * upperPoint are scratch neighbours shared by both curve methods: -1 means not found, and each
	 * use resets them to -1.
	 */
	private int seekValue=0,lowerPoint=-1,upperPoint=-1;
	/**
	 * Full 21-point curve built by rebuildCurveFromBar. Interpolated entries carry +128, and the
	 * senders truncate each entry to a byte.
	 */
	private HashMap<Integer, Integer> curveResult = new HashMap<>();
	/**
	 * Images of the mapped pad buttons. Each shows the drawable for one even index of keyConfig's
	 * alpha array.
	 */
	private ImageView homeButtonImage,smallCircleButtonImage,touchPadImage,padButton1Image,padButton2Image,padButton3Image,
			padButton4Image,padButton5Image,padButton6Image;
	private ImageView touchPadButton1Image,touchPadButton2Image,touchPadButton3Image,touchPadButton4Image;
	private ImageView padButton7Image,padButton8Image,padButton9Image,padButton10Image,padButton11Image,padButton12Image,
			padButton13Image,padButton14Image,padButton15Image,padButton16Image,padButton17Image,padButton18Image,padButton19Image;
	/**
	 * Key pickers: KeyDialog is used for deviceMode 0 and 8, and KeyDialogCompact for 16. A new
	 * instance is built per click.
	 */
	private KeyDialog keyMapDialog;
	private KeyDialogCompact xboxKeyMapDialog;
	/**
	 * Decoded from the bundled asset file. The key dialogs take their "current" value from its
	 * frame.
	 */
	private SerialRecord defaultProfile;
	/**
	 * 2 for L-STICK (version 0), 1 for D-PAD (version 1), 3 for R-STICK (version 2). The pad press
	 * binding edits epsilon index 2·dpadMode.
	 */
	private int dpadMode;
	/**
	 * One packet object that every send refills in place before putting it in the broadcast
	 * intent.
	 */
	private RequestPacket requestPacket = new RequestPacket();
	/**
	 * Only one of deviceProfile and gameProfile is loaded, chosen by the intent's "type" extra.
	 * saveProfile reads the same one back.
	 */
	private DevicePacket deviceProfile;
	private ExtendedPacket gameProfile;
	/**
	 * Key-mapping frame. Alpha holds pad and touch-pad mappings at even indexes, beta holds mouse
	 * buttons, epsilon the joystick pad, and version the D-pad mode.
	 */
	private SerialBlock keyConfig;
	/**
	 * When true, every edit path shows offical_type_tip and reverts the control instead of
	 * changing the profile.
	 */
	private boolean officialType=false;
	/**
	 * Set by pad_recovery and pad_default. The alpha send is then followed, once the device
	 * acknowledges it, by a second send of keyConfig's version. The loading dialog stays up across
	 * both sends.
	 */
	private boolean resetPending =false;
	/**
	 * Registered on the Context, not LocalBroadcastManager, in initLayout. Each matching broadcast
	 * re-reads the mouse type and dpi preferences through refreshMouseTypeVisibility.
	 */
	private BroadcastReceiver mouseInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Filters on the action string even though the IntentFilter already matches only this
			// action.
			if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.mouse_info")) {
				refreshMouseTypeVisibility();
			}
		}
	};
	/**
	 * Receives device replies on the local broadcast bus. It only reacts to response code 17 for
	 * requests this screen tagged.
	 */
	private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
				// Each reply arrives as a ResponsePacket parcelable under the "Value" extra.
				ResponsePacket responsePacket = intent.getParcelableExtra("Value");
				switch (responsePacket.getResponseCode()) {
					case 17:
						// Both send methods tag their packets "Fragment_normal_94", so replies to
						// requests from other screens are ignored here.
						if (responsePacket.getActivity().equals("Fragment_normal_94")) {
							// While a reset chain is pending, the loading dialog is left open for
							// the follow-up send.
							if (!resetPending) {
								AppUiUtils.dismissLoadingDialog();
							}
							// State 1 is success. With a reset pending, the follow-up sends
							// keyConfig's version alone as area 5, the same command the D-pad
							// picker sends.
							if (responsePacket.getState()==1) {
                                if (resetPending) {
                                    sendValuesCommand(1, new int[]{keyConfig.getVersion()}, 2, 5, 144);
                                    // Cleared after the follow-up call, so the follow-up's own
                                    // reply takes the normal dismiss path.
                                    resetPending =false;
                                }
							} else {
								// A failed reply ends a pending reset chain. The dialog is closed
								// here because the dismiss above was skipped while the flag was
								// set.
								if (resetPending) {
									AppUiUtils.dismissLoadingDialog();
									resetPending =false;
								}
								ToastUtil.show(getContext(), R.string.parameter_fail);
							}
						}
						break;
				}
			}

		}
	};

	/**
	 * Whole decoded stored profile. Only its first item and its frame are edited.
	 */
	private SerialRecord profileDocument;
	/**
	 * Starts as 256 zeros and is replaced by the stored profile content in loadProfileData. The
	 * *_default buttons restore from these bytes, which are the state when the screen opened,
	 * while *_recovery restores from the asset file.
	 */
	private byte[] defaultProfileBytes = new byte[256];
	/**
	 * Read from the intent, -1 when absent. The values 0, 8 and 16 select dialogs, images and
	 * touch-pad layout, and -1 falls back to ActiveProfile.currentProfile for the asset path.
	 */
	private int deviceMode=-1;
	/**
	 * These three are replaced outright by the recovery and default buttons, and saveProfile puts
	 * them back into modeProfile.
	 */
	private SerialSlot mouseConfig;
	private SerialSubblock functionConfig;
	/**
	 * First item of profileDocument. It owns mouseConfig as payload and functionConfig as meta.
	 */
	private SerialPair modeProfile;
	/**
	 * Set only by the trajectory B buttons, and cleared once B is sent or at the end of onClick.
	 */
	private boolean trajectoryBChanged=false;

	/**
	 * Sends a prebuilt byte payload. For a local profile whose deviceMode is not
	 * ActiveProfile.currentProfile, nothing is sent, and the change lives only in the model until
	 * saveProfile. requestPacket is one shared object that every call refills. Profile mode is
	 * always 0.
	 */
	private void sendRawCommand(int pageNum, byte[] payload, int blockCode, int areaCode, int requestCode) {
		// Sends when the edited profile is the active one, or when the intent type is anything
		// other than "local".
		if (ActiveProfile.currentProfile == deviceMode
				|| !"local".equals(getActivity().getIntent().getStringExtra("type"))) {
			// The dialog is not cancelable. bleReceiver dismisses it on the code 17 reply.
			AppUiUtils.showLoadingDialogWithCancelable(getContext(), false, false);
			// The byte array goes out as given. sendValuesCommand instead turns an int array into
			// bytes first.
			requestPacket.setBytes(payload);
			requestPacket.setPageNum(pageNum);
			requestPacket.setBlockCode(blockCode);
			requestPacket.setAreaCode(areaCode);
			requestPacket.setProfileMode(0);
			requestPacket.setRequestCode(requestCode);
			requestPacket.setActivity("Fragment_normal_94");
			Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
			intent.putExtra("Value", requestPacket);
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		}
	}

	/**
	 * Same gating and packet tagging as sendRawCommand, but takes int values and converts them
	 * with intsToBytes. During a reset chain it skips showing the loading dialog, because the
	 * first step's dialog is still up.
	 */
	private void sendValuesCommand(int pageNum, int[] values, int blockCode, int areaCode, int requestCode) {
		if (ActiveProfile.currentProfile == deviceMode
				|| !"local".equals(getActivity().getIntent().getStringExtra("type"))) {
			if (!resetPending) {
				AppUiUtils.showLoadingDialogWithCancelable(getContext(), false, false);
			}
			requestPacket.setBlockCode(blockCode);
			requestPacket.setAreaCode(areaCode);
			requestPacket.setBytes(AppUiUtils.intsToBytes(values));
			requestPacket.setPageNum(pageNum);
			requestPacket.setRequestCode(requestCode);
			requestPacket.setProfileMode(0);
			requestPacket.setActivity("Fragment_normal_94");
			Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
			intent.putExtra("Value", requestPacket);
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		}
	}

	/**
	 * Runs when the ballistic X slider moves. It sets the Y slider to the curve value at that X:
	 * the stored point if one exists, otherwise a straight-line blend of the nearest stored points
	 * below and above. Example: points {0:0, 10:60, 20:100} and X 15 give lower 10, upper 20
	 * (fallback), and 60 + 40·5/10 = 80.
	 */
	private void updateBallisticCurve(SeekBar seekBar) {
		// Remembered so that a later Y edit in onProgressChanged stores its point at this X.
		seekValue = seekBar.getProgress();
		if (curveMap.get(seekValue) != null) {
			int value = curveMap.get(seekValue);
			ballisticYSeekBar.setProgress(value);
		} else {
			// Only inner X values 1..19 are scanned. The ends 0 and 20 come from the -1 fallbacks
			// below.
			for (int i=1; i<20; i++) {
				if (seekValue > i) {
					//所有曲线上的点中保留X轴坐标下限 //指拖动区间下限
					for (int j=0; j<curveXs.size(); j++) {
						if (curveXs.get(j)==i) {
							lowerPoint = i;
							break;
						}
					}
				}else if (seekValue<i) {
					//所有曲线上的点中保留X轴坐标上限
					for (int j=0; j<curveXs.size(); j++) {
						if (curveXs.get(j)==i) {
							upperPoint = i;
							// Forcing i to 20 stops the outer loop at the first stored point above
							// seekValue, so upperPoint is the nearest one.
							i=20;
							break;
						}
					}
				}
			}
			// Falling back to 0 and 20 is safe because refreshViews and the line reset always put
			// those keys in curveMap. Unboxing a missing key would throw.
			if (lowerPoint==-1) {
				lowerPoint=0;
			}
			if (upperPoint==-1) {
				upperPoint=20;
			}
			int m = curveMap.get(lowerPoint);
			int n = curveMap.get(upperPoint);
			int p = lowerPoint;
			int q = upperPoint;
			// Reset before the next call or rebuildCurveFromBar reads them, since both start from
			// -1.
			lowerPoint=-1;
			upperPoint=-1;
			// Integer division truncates. For example, 0 + 100·3/20 gives 15.
			ballisticYSeekBar.setProgress(m+(n-m)*(seekValue-p)/(q-p));
		}
		// Moves the drawn cursor to the new X.
		ballisticCurveView.setNowX(seekBar.getProgress());
		ballisticCurveView.invalidate();
	}

	/**
	 * Reads which profile to edit from the intent, decodes it and splits it into the live parts.
	 * It also loads the bundled default for the same device from assets. Must run before
	 * refreshViews, which reads every part it sets.
	 */
	private void loadProfileData() {
		deviceMode = getActivity().getIntent().getIntExtra("deviceMode", -1);
		String profileContent;
		// "device" loads a device profile by "id". Every other type loads a local profile by
		// "name" and deviceMode.
		if ("device".equals(getActivity().getIntent().getStringExtra("type"))) {
			deviceProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileById(getActivity().getIntent().getIntExtra("id", -1));
			defaultProfileBytes = deviceProfile.getProfileContent();
			profileContent = deviceProfile.getProfileName();
		} else {
			gameProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getActivity().getIntent().getStringExtra("name"), deviceMode);
			defaultProfileBytes = gameProfile.getProfileContent();
			profileContent = gameProfile.getProfileName();
		}
		// profileContent holds the profile's name here. A null name shows data_error, logs it and
		// removes the hosting activity from the stack.
		if (profileContent == null) {
			ToastUtil.show(getContext(), R.string.data_error);
			Logger.log("data_error", getString(R.string.data_error));
			ActivityStackManager.getInstance().removeActivity(getActivity());
		}
		// The stored bytes are turned into unsigned ints before SerialCodec decodes them.
		profileDocument = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes));
		modeProfile = profileDocument.getItems().get(0);
		mouseConfig = modeProfile.getPayload();
		keyConfig = profileDocument.getFrame();
		functionConfig = modeProfile.getMeta();
		// The deep copy is the shared mirror. Every edit handler writes its change into both the
		// live part and this copy.
		ActivityStackManager.getInstance().setProfileData((SerialPair) modeProfile.deepCopy());
		byte[] defaultDataBytes = new byte[256];
		// The asset path is built from CodeMapper.selectedCode and the device suffix for
		// deviceMode, with ActiveProfile.currentProfile used when deviceMode is -1.
		InputStream resourceStream = this.getContext().getClass().getClassLoader().getResourceAsStream("assets/" + "profile/tac/DEFAULT" + CodeMapper.selectedCode + "/" + "DEFAULT" + ProfileDao.getDeviceSuffix(deviceMode == -1 ? ActiveProfile.currentProfile : deviceMode) + ".txt");
		try {
			// A single read into a 256-byte buffer. Bytes not filled stay zero.
			resourceStream.read(defaultDataBytes);
			defaultProfile = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultDataBytes));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, whichever path the read takes.
			StreamUtil.closeQuietly(resourceStream);
		}
	}

	/**
	 * Layout for deviceMode 0: the single touch-pad image, with the four touch-pad buttons hidden
	 * but still occupying space.
	 */
	private void showTouchPadOnly() {
		touchPadImage.setVisibility(View.VISIBLE);
		touchPadButton1Image.setVisibility(View.INVISIBLE);
		touchPadButton2Image.setVisibility(View.INVISIBLE);
		touchPadButton3Image.setVisibility(View.INVISIBLE);
		touchPadButton4Image.setVisibility(View.INVISIBLE);
	}

	/**
	 * Layout for deviceMode 8 and 16: four touch-pad buttons instead of the single pad image.
	 */
	private void showTouchPadButtons() {
		touchPadImage.setVisibility(View.INVISIBLE);
		touchPadButton1Image.setVisibility(View.VISIBLE);
		touchPadButton2Image.setVisibility(View.VISIBLE);
		touchPadButton3Image.setVisibility(View.VISIBLE);
		touchPadButton4Image.setVisibility(View.VISIBLE);
	}

	/**
	 * Repaints every control from mouseConfig, functionConfig and keyConfig. The setProgress calls
	 * re-enter onProgressChanged, but userChanging is false then, so only redraws happen. It is
	 * also how an officialType refusal snaps a control back.
	 */
	private void refreshViews() {
		// The curve is rebuilt from scratch from the tags, seeded with the fixed ends (0, 0) and
		// (20, 100).
		curveMap.clear();
		curveXs.clear();
		curveMap.put(0, 0x00);
		curveMap.put(20, 0x64);
		curveXs.add(0);
		curveXs.add(20);
		dpiSeekBar.setProgress(mouseConfig.getFirst() - 1);
		deadZoneSeekBar.setProgress(mouseConfig.getSecond());
		speedXSeekBar.setProgress(mouseConfig.getThird());
		speedYSeekBar.setProgress(mouseConfig.getFourth());
		// The stored value is two bytes, low byte first. For example, keys [44, 1] give 44 + 256 =
		// 300, the slider maximum.
		yxSeekBar.setProgress(mouseConfig.getKeys()[0]+mouseConfig.getKeys()[1]*256);
		verticalLookSwitch.setOpened(mouseConfig.getOffset()==1);
		int tags[] = mouseConfig.getTags();
		// points with bit 7 clear are user-set curve points, the others are interpolated
		for (int k=0; k<21; k++) {
			if ((tags[k]&(0x01<<7))==0) {
				curveMap.put(k, tags[k]);
				if (!curveXs.contains(k)) {
					curveXs.add(k);
				}
			}
		}
		ballisticCurveView.setListX(curveXs);
		ballisticCurveView.setmHashMap(curveMap);
		ballisticCurveView.invalidate();
		// X resets to 0, and Y shows the value at curveXs.get(0), which is the seeded 0 because it
		// was added first.
		ballisticXSeekBar.setProgress(0);
		ballisticYSeekBar.setProgress(curveMap.get(curveXs.get(0)));

		// Mode and level are written together by the dead-zone X slider, and this screen shows
		// only mode's value on the X slider.
		deadZoneXSeekBar.setProgress(mouseConfig.getMode());
		deadZoneYSeekBar.setProgress(mouseConfig.getLevel());
		trajectoryKSeekBar.setProgress(mouseConfig.getRank());
		trajectoryBSeekBar.setProgress(mouseConfig.getWeight());
		backlightSwitch.setOpened(functionConfig.getStart()==1);
		walkSeekBar.setProgress(functionConfig.getMiddle());
		walkHoldSwitch.setOpened(functionConfig.getEnd()==1);
		snipeXSeekBar.setProgress(functionConfig.getWidth());
		snipeYSeekBar.setProgress(functionConfig.getHeight());
		snipeHoldSwitch.setOpened(functionConfig.getDepth()==1);
		// Scale 0..3 picks the output image. 1 maps to output_3 and 2 to output_2, the same order
		// the output dialog callback uses.
		switch (functionConfig.getScale()) {
			case 0:
				quickOutputImage.setImageResource(R.mipmap.hori_output_1);
				break;
			case 1:
				quickOutputImage.setImageResource(R.mipmap.hori_output_3);
				break;
			case 2:
				quickOutputImage.setImageResource(R.mipmap.hori_output_2);
				break;
			case 3:
				quickOutputImage.setImageResource(R.mipmap.hori_output_4);
				break;
			default:
				break;
		}
		// Every displayed image is re-derived from keyConfig, so any array change shows after this
		// call.
		quickHoldSwitch.setOpened(functionConfig.getShift()==1);
        refreshMouseTypeVisibility();
		// Touch-pad mappings sit at alpha 46, 48, 50, 52 and 54.
		touchPadImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[46], deviceMode));
		touchPadButton1Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[48], deviceMode));
		touchPadButton2Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[50], deviceMode));
		touchPadButton3Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[52], deviceMode));
		touchPadButton4Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[54], deviceMode));

		// Pad button n shows alpha index 2·n. For example, padButton7 shows index 14, the same
		// index onClick passes for button_7.
		padButton1Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[2], deviceMode));
		padButton2Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[4], deviceMode));
		padButton3Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[6], deviceMode));
		padButton4Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[8], deviceMode));
		padButton5Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[10], deviceMode));
		padButton6Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[12], deviceMode));

		padButton7Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[14], deviceMode));
		padButton8Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[16], deviceMode));
		padButton9Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[18], deviceMode));
		padButton10Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[20], deviceMode));
		padButton11Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[22], deviceMode));
		padButton12Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[24], deviceMode));
		padButton13Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[26], deviceMode));
		padButton14Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[28], deviceMode));
		padButton15Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[30], deviceMode));
		padButton16Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[32], deviceMode));
		padButton17Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[34], deviceMode));
		padButton18Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[36], deviceMode));
		padButton19Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getAlpha()[38], deviceMode));
		// Version 0..2 sets the label and dpadMode. Other values leave both as they were.
		switch (keyConfig.getVersion()) {
			case 0:
				dpadModelText.setText("L-STICK");
				dpadMode =2;
				break;
			case 1:
				dpadModelText.setText("D-PAD");
				dpadMode =1;
				break;
			case 2:
				dpadModelText.setText("R-STICK");
				dpadMode =3;
				break;
			default:
				break;
		}

		// Mouse buttons read even beta indexes 0..22. Volume and right-side images are re-set in
		// refreshMouseTypeVisibility for the mouse types that show them.
		scrollUpImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[14], deviceMode));
		scrollDownImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[16], deviceMode));
		scrollPressImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[4], deviceMode));
		mouseLeftImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[0], deviceMode));
		mouseRightImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[2], deviceMode));
		mouseForwardImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[6], deviceMode));
		mouseBackImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[8], deviceMode));
		volumeAddImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[10], deviceMode));
		volumeMinusImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[12], deviceMode));
		mouseRight1Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[18], deviceMode));
		mouseRight2Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[20], deviceMode));
		mouseRight3Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[22], deviceMode));
		// The small circle button image depends on deviceMode: share for 0, select for 8 and back
		// for 16. Other modes keep the layout's image.
		switch (deviceMode) {
			case 0:
				smallCircleButtonImage.setImageResource(R.mipmap.btn_share_normal);
				break;
			case 8:
				smallCircleButtonImage.setImageResource(R.mipmap.btn_select_normal);
				break;
			case 16:
				smallCircleButtonImage.setImageResource(R.mipmap.btn_back_normal);
				break;
			default:
				break;
		}
		if (deviceMode == 16) {
			homeButtonImage.setImageResource(R.mipmap.btn_xbox_normal);
		} else {
			homeButtonImage.setImageResource(R.mipmap.btn_home_normal);
		}
		switch (deviceMode) {
			case 0:
				showTouchPadOnly();
				break;
			case 8:
				showTouchPadButtons();
				break;
			case 16:
				showTouchPadButtons();
				break;
			default:
				break;

		}

	}

	/**
	 * Sets each slider's displayed range and step count. For dpi, 7 steps of 400 from 400 reach
	 * 3200. Ballistic X has 20 steps of 5 over 0..100, one per curve point 0..20.
	 */
	private void setupSeekBarRanges() {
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

		ballisticXSeekBar.setRealityMin(0);
		ballisticXSeekBar.setRealityMax(100);
		ballisticXSeekBar.setRang(5);
		ballisticXSeekBar.setLast(20);

		ballisticYSeekBar.setRealityMin(0);
		ballisticYSeekBar.setRealityMax(100);
		ballisticYSeekBar.setRang(1);
		ballisticYSeekBar.setLast(100);

		// Waits until the curve view has a non-empty visible rect, then hands it its centre and
		// removes itself, so this runs once. It also moves focus to the dpi slider.
		ballisticCurveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				ballisticCurveView.getLocalVisibleRect(rect);
				// The 0l long literals are widened comparisons, and a rect centred at 0 means the
				// view is not laid out yet.
				if (rect.centerX() != 0l && rect.centerY()!=0l) {
					ballisticCurveView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					ballisticCurveView.setmCenterX(rect.centerX());
					ballisticCurveView.setmCenterY(rect.centerY());
					dpiSeekBar.setFocusable(true);
					dpiSeekBar.setFocusableInTouchMode(true);
					dpiSeekBar.requestFocus();
				}
			}
		});
		// Same one-shot centring for the dead-zone view.
		deadZoneView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				deadZoneView.getLocalVisibleRect(rect);
				if (rect.centerX() != 0l && rect.centerY()!=0l) {
					deadZoneView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int centerX = rect.centerX();
					int centerY = rect.centerY();
					deadZoneView.setCenter(centerX, centerY);
					dpiSeekBar.setFocusable(true);
					dpiSeekBar.setFocusableInTouchMode(true);
					dpiSeekBar.requestFocus();
				}
			}
		});
		// Same one-shot centring for the trajectory view.
		trajectoryView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				trajectoryView.getLocalVisibleRect(rect);
				if (rect.centerX() != 0l && rect.centerY()!=0l) {
					trajectoryView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int centerX = rect.centerX();
					int centerY = rect.centerY();
					trajectoryView.setCenter(centerX, centerY);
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
		// Only the B slider also gets an explicit SeekBar max of 100.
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
	 * Points every interactive view at this fragment. Must run after findAllViews, which fills
	 * these fields.
	 */
	private void bindClickListeners() {
		mouseOnOffImage.setOnClickListener(this);
		assignOnOffImage.setOnClickListener(this);
		functionOnOffImage.setOnClickListener(this);
		dpiSwitchIcon.setOnClickListener(this);
		deadZoneSwitchIcon.setOnClickListener(this);
		speedSwitchIcon.setOnClickListener(this);
		yxSwitchIcon.setOnClickListener(this);
		ballisticSwitchIcon.setOnClickListener(this);
		gameDeadZoneSwitchIcon.setOnClickListener(this);
		trajectorySwitchIcon.setOnClickListener(this);
		walkButtonSwitchIcon.setOnClickListener(this);
		snipeButtonSwitchIcon.setOnClickListener(this);
		quickButtonSwitchIcon.setOnClickListener(this);
		functionRecoveryButton.setOnClickListener(this);
		functionDefaultButton.setOnClickListener(this);
		mouseRecoveryButton.setOnClickListener(this);
		mouseDefaultButton.setOnClickListener(this);
		keyboardOnOffImage.setOnClickListener(this);
		joystickOnOffImage.setOnClickListener(this);
		mouseAssignOnOffImage.setOnClickListener(this);

		// Fourteen sliders share onProgressChanged and onStopTrackingTouch, which tell them apart
		// by view id.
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
		trajectoryKMinusButton.setOnClickListener(this);
		trajectoryKAddButton.setOnClickListener(this);
		trajectoryBMinusButton.setOnClickListener(this);
		trajectoryBAddButton.setOnClickListener(this);
		walkMinusButton.setOnClickListener(this);
		walkAddButton.setOnClickListener(this);
		snipeXMinusButton.setOnClickListener(this);
		snipeXAddButton.setOnClickListener(this);
		snipeYMinusButton.setOnClickListener(this);
		snipeYAddButton.setOnClickListener(this);

		// Hold, vertical-look and backlight switches report through onOpened and onClosed.
		walkHoldSwitch.setOnStateChangedListener(this);
		snipeHoldSwitch.setOnStateChangedListener(this);
		verticalLookSwitch.setOnStateChangedListener(this);

		backlightSwitch.setOnStateChangedListener(this);
		quickHoldSwitch.setOnStateChangedListener(this);

		quickOutputImage.setOnClickListener(this);
		lineButton.setOnClickListener(this);
		dpadRow.setOnClickListener(this);

		mouseDpiTipButton.setOnClickListener(this);
		mouseDeadZoneTipButton.setOnClickListener(this);
		mouseSpeedTipButton.setOnClickListener(this);
		mouseYxTipButton.setOnClickListener(this);
		mouseBallisticTipButton.setOnClickListener(this);
		gameDeadZoneTipButton.setOnClickListener(this);
		mouseTrajectoryTipButton.setOnClickListener(this);
		walkTipButton.setOnClickListener(this);
		snipeTipButton.setOnClickListener(this);
		quickTipButton.setOnClickListener(this);
		verticalLookTipButton.setOnClickListener(this);
		joystickPadLayout.setOnClickListener(this);

		touchPadImage.setOnClickListener(this);
		touchPadButton1Image.setOnClickListener(this);
		touchPadButton2Image.setOnClickListener(this);
		touchPadButton3Image.setOnClickListener(this);
		touchPadButton4Image.setOnClickListener(this);

		padButton1Image.setOnClickListener(this);
		padButton2Image.setOnClickListener(this);
		padButton3Image.setOnClickListener(this);
		padButton4Image.setOnClickListener(this);
		padButton5Image.setOnClickListener(this);
		padButton6Image.setOnClickListener(this);

		padButton7Image.setOnClickListener(this);
		padButton8Image.setOnClickListener(this);
		padButton9Image.setOnClickListener(this);
		padButton10Image.setOnClickListener(this);
		padButton11Image.setOnClickListener(this);
		padButton12Image.setOnClickListener(this);
		padButton13Image.setOnClickListener(this);
		padButton14Image.setOnClickListener(this);
		padButton15Image.setOnClickListener(this);
		padButton16Image.setOnClickListener(this);
		padButton17Image.setOnClickListener(this);
		padButton18Image.setOnClickListener(this);
		padButton19Image.setOnClickListener(this);

		scrollUpImage.setOnClickListener(this);
		scrollDownImage.setOnClickListener(this);
		scrollPressImage.setOnClickListener(this);
		mouseLeftImage.setOnClickListener(this);
		mouseRightImage.setOnClickListener(this);
		mouseForwardImage.setOnClickListener(this);
		mouseBackImage.setOnClickListener(this);
		volumeAddImage.setOnClickListener(this);
		volumeMinusImage.setOnClickListener(this);
		mouseRight1Image.setOnClickListener(this);
		mouseRight2Image.setOnClickListener(this);
		mouseRight3Image.setOnClickListener(this);

		padRecoveryButton.setOnClickListener(this);
		padDefaultButton.setOnClickListener(this);
		padDeleteButton.setOnClickListener(this);
		padJoystickDefaultButton.setOnClickListener(this);
		padMouseRecoveryButton.setOnClickListener(this);
		padMouseDefaultButton.setOnClickListener(this);
		padMouseDeleteButton.setOnClickListener(this);
	}

	/**
	 * Resolves every field inside the inflated detail layouts. It runs in initViews' delayed
	 * runnable because these views exist only after that runnable adds the layouts to mouseLayout
	 * and keyboardLayout.
	 */
	private void findAllViews() {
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
		joystickPadLayout = (LinearLayout) rootView.findViewById(R.id.assign_pad_joystickLL);
		keyboardPadLayout = (LinearLayout) rootView.findViewById(R.id.assign_pad_keyboardLL);
		mousePadLayout = (LinearLayout) rootView.findViewById(R.id.assign_pad_mouseLL);
		dpadModelText = (TextView) rootView.findViewById(R.id.dpad_modelTV);
		dpadRow = (RelativeLayout) rootView.findViewById(R.id.dpadLL);

		dpiSwitchIcon = (ImageView) rootView.findViewById(R.id.dpi);
		deadZoneSwitchIcon = (ImageView) rootView.findViewById(R.id.dead_zone);
		speedSwitchIcon = (ImageView) rootView.findViewById(R.id.speed);
		yxSwitchIcon = (ImageView) rootView.findViewById(R.id.yx);
		ballisticSwitchIcon = (ImageView) rootView.findViewById(R.id.ballistic);
		gameDeadZoneSwitchIcon = (ImageView) rootView.findViewById(R.id.game_dead_zone);
		trajectorySwitchIcon = (ImageView) rootView.findViewById(R.id.trajectory);
		walkButtonSwitchIcon = (ImageView) rootView.findViewById(R.id.walkBtn);
		snipeButtonSwitchIcon = (ImageView) rootView.findViewById(R.id.snipeBtn);
		quickButtonSwitchIcon = (ImageView) rootView.findViewById(R.id.quickBtn);
		ballisticDetailLayout = (LinearLayout) rootView.findViewById(R.id.ballistic_detailLL);
		gameDeadZoneDetailLayout = (LinearLayout) rootView.findViewById(R.id.gameDeadZone_detailLL);
		trajectoryDetailLayout = (LinearLayout) rootView.findViewById(R.id.trajectory_detailLL);

		dpiScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_dpiRL);
		deadZoneScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_deadzoneRL);
		speedXScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_speedxRL);
		speedYScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_speedyRL);
		yxScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_yxRL);
		walkScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_walkBtnRL);
		snipeXScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_snipeBtnXRL);
		snipeYScaleRow = (RelativeLayout) rootView.findViewById(R.id.scaleseekbar_snipeBtnYRL);

		dpiSeekBar = (NumberScaleDpiSeekbar) rootView.findViewById(R.id.scaleseekbar_dpi);
		deadZoneSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_deadzone);
		speedXSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_speedx);
		speedYSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_speedy);
		yxSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_yx);
		ballisticXSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_BallisticX);
		ballisticYSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_BallisticY);
		ballisticCurveView = (Surfaceview_BallisticCurve) rootView.findViewById(R.id.surfaceview_ballistic);
		deadZoneView = (Surfaceview_DeadZone) rootView.findViewById(R.id.surfaceview_dead_zone);
		trajectoryView = (Surfaceview_Trajectory) rootView.findViewById(R.id.surfaceview_trajetory);

		deadZoneXSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_deadzoneX);
		deadZoneYSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_deadzoneY);
		trajectoryKSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_trajetoryK);
		trajectoryBSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_trajetoryB);
		walkSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_walkBtn);
		snipeXSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_snipeBtnX);
		snipeYSeekBar = (NumberScaleSeekbar) rootView.findViewById(R.id.scaleseekbar_snipeBtnY);
		dpiMinusButton = (ImageButton) rootView.findViewById(R.id.dpi_minus);
		dpiAddButton = (ImageButton) rootView.findViewById(R.id.dpi_add);
		deadZoneMinusButton = (ImageButton) rootView.findViewById(R.id.mousedeadzone_minus);
		deadZoneAddButton = (ImageButton) rootView.findViewById(R.id.mousedeadzone_add);
		speedXMinusButton = (ImageButton) rootView.findViewById(R.id.speedx_minus);
		speedXAddButton = (ImageButton) rootView.findViewById(R.id.speedx_add);
		speedYMinusButton = (ImageButton) rootView.findViewById(R.id.speedy_minus);
		speedYAddButton = (ImageButton) rootView.findViewById(R.id.speedy_add);
		yxMinusButton = (ImageButton) rootView.findViewById(R.id.yx_minus);
		yxAddButton = (ImageButton) rootView.findViewById(R.id.yx_add);
		ballisticXMinusButton = (ImageButton) rootView.findViewById(R.id.ballisticX_minus);
		ballisticXAddButton = (ImageButton) rootView.findViewById(R.id.ballisticX_add);
		ballisticYMinusButton = (ImageButton) rootView.findViewById(R.id.ballisticY_minus);
		ballisticYAddButton = (ImageButton) rootView.findViewById(R.id.ballisticY_add);
		deadZoneXMinusButton = (ImageButton) rootView.findViewById(R.id.deadzoneX_minus);
		deadZoneXAddButton = (ImageButton) rootView.findViewById(R.id.deadzoneX_add);
		deadZoneYMinusButton = (ImageButton) rootView.findViewById(R.id.deadzoneY_minus);
		deadZoneYAddButton = (ImageButton) rootView.findViewById(R.id.deadzoneY_add);
		trajectoryKMinusButton = (ImageButton) rootView.findViewById(R.id.trajetoryK_minus);
		trajectoryKAddButton = (ImageButton) rootView.findViewById(R.id.trajetoryK_add);
		trajectoryBMinusButton = (ImageButton) rootView.findViewById(R.id.trajetoryB_minus);
		trajectoryBAddButton = (ImageButton) rootView.findViewById(R.id.trajetoryB_add);
		walkMinusButton = (ImageButton) rootView.findViewById(R.id.walk_minus);
		walkAddButton = (ImageButton) rootView.findViewById(R.id.walk_add);
		snipeXMinusButton = (ImageButton) rootView.findViewById(R.id.snipeX_minus);
		snipeXAddButton = (ImageButton) rootView.findViewById(R.id.snipeX_add);
		snipeYMinusButton = (ImageButton) rootView.findViewById(R.id.snipeY_minus);
		snipeYAddButton = (ImageButton) rootView.findViewById(R.id.snipeY_add);
		walkHoldSwitch = (SwitchView) rootView.findViewById(R.id.walk_hold);
		snipeHoldSwitch = (SwitchView) rootView.findViewById(R.id.snipe_hold);
		quickHoldSwitch = (SwitchView) rootView.findViewById(R.id.quick_hold);

		verticalLookSwitch = (SwitchView) rootView.findViewById(R.id.vertical_look_hold);
		backlightSwitch = (SwitchView) rootView.findViewById(R.id.backlight_hold);
		functionSettingView = rootView.findViewById(R.id.function_setting);
		snipeHoldRow = (RelativeLayout) rootView.findViewById(R.id.snipe_holdRL);
		walkHoldRow = (RelativeLayout) rootView.findViewById(R.id.walk_holdRL);
		quickHoldRow = (RelativeLayout) rootView.findViewById(R.id.quick_holdRL);
		quickOutputRow = (RelativeLayout) rootView.findViewById(R.id.quick_outputRL);
		quickOutputImage = (ImageView) rootView.findViewById(R.id.quick_output);
		lineButton = (Button) rootView.findViewById(R.id.button_line);

		mouseDpiTipButton = (ImageButton) rootView.findViewById(R.id.mouse_dpi_tip);
		mouseDeadZoneTipButton = (ImageButton) rootView.findViewById(R.id.mouse_dead_zone_tip);
		mouseSpeedTipButton = (ImageButton) rootView.findViewById(R.id.mouse_speed_tip);
		mouseYxTipButton = (ImageButton) rootView.findViewById(R.id.mouse_yx_tip);
		mouseBallisticTipButton = (ImageButton) rootView.findViewById(R.id.mouse_ballistic_tip);
		gameDeadZoneTipButton = (ImageButton) rootView.findViewById(R.id.game_dead_zone_tip);
		mouseTrajectoryTipButton = (ImageButton) rootView.findViewById(R.id.mouse_trajectory_tip);
		walkTipButton = (ImageButton) rootView.findViewById(R.id.funciton_walkBtn_tip);
		snipeTipButton = (ImageButton) rootView.findViewById(R.id.funciton_snipeBtn_tip);
		quickTipButton = (ImageButton) rootView.findViewById(R.id.funciton_quickBtn_tip);
		verticalLookTipButton = (ImageButton) rootView.findViewById(R.id.vertical_look_tip);

		homeButtonImage = (ImageView) rootView.findViewById(R.id.button_home);
		smallCircleButtonImage = (ImageView) rootView.findViewById(R.id.button_small_circle);
		touchPadImage = (ImageView) rootView.findViewById(R.id.button_touch_pad);
		touchPadButton1Image = (ImageView) rootView.findViewById(R.id.button_touchpad_1);
		touchPadButton2Image = (ImageView) rootView.findViewById(R.id.button_touchpad_2);
		touchPadButton3Image = (ImageView) rootView.findViewById(R.id.button_touchpad_3);
		touchPadButton4Image = (ImageView) rootView.findViewById(R.id.button_touchpad_4);
		padButton1Image = (ImageView) rootView.findViewById(R.id.button_1);
		padButton2Image = (ImageView) rootView.findViewById(R.id.button_2);
		padButton3Image = (ImageView) rootView.findViewById(R.id.button_3);
		padButton4Image = (ImageView) rootView.findViewById(R.id.button_4);
		padButton5Image = (ImageView) rootView.findViewById(R.id.button_5);
		padButton6Image = (ImageView) rootView.findViewById(R.id.button_6);

		padButton7Image = (ImageView) rootView.findViewById(R.id.button_7);
		padButton8Image = (ImageView) rootView.findViewById(R.id.button_8);
		padButton9Image = (ImageView) rootView.findViewById(R.id.button_9);
		padButton10Image = (ImageView) rootView.findViewById(R.id.button_10);
		padButton11Image = (ImageView) rootView.findViewById(R.id.button_11);
		padButton12Image = (ImageView) rootView.findViewById(R.id.button_12);
		padButton13Image = (ImageView) rootView.findViewById(R.id.button_13);
		padButton14Image = (ImageView) rootView.findViewById(R.id.button_14);
		padButton15Image = (ImageView) rootView.findViewById(R.id.button_15);
		padButton16Image = (ImageView) rootView.findViewById(R.id.button_16);
		padButton17Image = (ImageView) rootView.findViewById(R.id.button_17);
		padButton18Image = (ImageView) rootView.findViewById(R.id.button_18);
		padButton19Image = (ImageView) rootView.findViewById(R.id.button_19);

		scrollUpImage = (ImageView) rootView.findViewById(R.id.scroll_up);
		scrollDownImage = (ImageView) rootView.findViewById(R.id.scroll_down);
		scrollPressImage = (ImageView) rootView.findViewById(R.id.scroll_press);
		mouseLeftImage = (ImageView) rootView.findViewById(R.id.mouse_left);
		mouseRightImage = (ImageView) rootView.findViewById(R.id.mouse_right);
		mouseForwardImage = (ImageView) rootView.findViewById(R.id.mouse_forward);
		mouseBackImage = (ImageView) rootView.findViewById(R.id.mouse_after);
		volumeAddImage = (ImageView) rootView.findViewById(R.id.volume_add);
		volumeMinusImage = (ImageView) rootView.findViewById(R.id.volume_minus);
		mouseRight1Image = (ImageView) rootView.findViewById(R.id.mouse_right_1);
		mouseRight2Image = (ImageView) rootView.findViewById(R.id.mouse_right_2);
		mouseRight3Image = (ImageView) rootView.findViewById(R.id.mouse_right_3);

		padRecoveryButton = (Button) rootView.findViewById(R.id.pad_recovery);
		padDefaultButton = (Button) rootView.findViewById(R.id.pad_default);
		padDeleteButton = (Button) rootView.findViewById(R.id.pad_delete);
		padMouseRecoveryButton = (Button) rootView.findViewById(R.id.pad_mouse_recovery);
		padMouseDefaultButton = (Button) rootView.findViewById(R.id.pad_mouse_default);
		padMouseDeleteButton = (Button) rootView.findViewById(R.id.pad_mouse_delete);
		padJoystickDefaultButton = (Button) rootView.findViewById(R.id.pad_joystick_default);

	}

	/**
	 * Reads the bundled default for this device fresh from assets on each call. The recovery
	 * buttons decode its result, and pad_recovery calls it twice. Bytes the read does not fill
	 * stay zero.
	 */
	private byte[] readDefaultProfileBytes() {
		byte[] defaultDataBytes = new byte[256];
		InputStream resourceStream = this.getContext().getClass().getClassLoader().getResourceAsStream("assets/" + "profile/tac/DEFAULT" + CodeMapper.selectedCode + "/" + "DEFAULT" + ProfileDao.getDeviceSuffix(deviceMode == -1 ? ActiveProfile.currentProfile : deviceMode) + ".txt");
		try {
			resourceStream.read(defaultDataBytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(resourceStream);
		}
		return defaultDataBytes;
	}

	/**
	 * Builds curveResult, the full 21-point curve, from the sparse user points. Stored X values
	 * are copied, and the rest are interpolated between the nearest stored neighbours. Example:
	 * points {0:0, 8:40, 20:100} give i = 4 → 0 + 40·4/8 = 20, later flagged to 148, and i = 8 →
	 * 40.
	 */
	private void rebuildCurveFromBar(SeekBar seekBar) {
		Comparator<Integer> comparator = new Comparator<Integer>() {

			public int compare(Integer s1, Integer s2) {
				if (s1 < s2)
					return -1;
				else if (s1 == s2)
					return 0;
				else
					return 1;
			}

		};
		// Sorting ascending lets the backward scan find the largest stored X below i and the
		// forward scan the smallest above.
		Collections.sort(curveXs, comparator);
		boolean mark = false;
		// mark records whether i matched a stored X. It is cleared in the else branch for the next
		// i.
		for (int i = 0; i < 21; i++) {
			for (int j = 0; j < curveXs.size(); j++) {
				if (i == curveXs.get(j)) {
					curveResult.put(i, curveMap.get(curveXs.get(j)));
					mark = true;
					break;
				}
			}
			if (mark == false) {
				for (int j = curveXs.size() - 1; j >= 0; j--) {
					if (curveXs.get(j) < i) {
						lowerPoint = curveXs.get(j);
						break;
					}
				}
				for (int j = 0; j < curveXs.size(); j++) {
					if (curveXs.get(j) > i) {
						upperPoint = curveXs.get(j);
						break;
					}
				}
				// The fallbacks rely on keys 0 and 20 being present in curveMap.
				if (lowerPoint == -1)
					lowerPoint = 0;
				if (upperPoint == -1)
					upperPoint = 20;
				int m = curveMap.get(lowerPoint);
				int n = curveMap.get(upperPoint);
				int p = lowerPoint;
				int q = upperPoint;
				// Reset so that later calls, here or in updateBallisticCurve, start from -1.
				lowerPoint = -1;
				upperPoint = -1;
				curveResult.put(i, m + (n - m) * (i - p) / (q - p));
			} else {
				mark = false;
			}
		}
		// Writes the slider's raw Y at the current X index into the live tags. The callers then
		// replace all tags with the flagged curveResult.
		int horiIndex = ballisticXSeekBar.getProgress();
		int progress = seekBar.getProgress();
		mouseConfig.getTags()[horiIndex] = progress;
		// interpolated points are flagged with bit 7
		for (int m = 0; m < 21; m++) {
			if (!curveXs.contains(m)) {
				int test = curveResult.get(m);
				curveResult.put(m, test + 128);
			}
		}
	}

	/**
	 * Opens the key picker for one alpha index. It passes the asset default's value and the
	 * current value. On selection it writes the index, repaints, and sends the whole alpha array
	 * as raw page 4, block 2, area 1.
	 */
	private void editKeyBinding(final int index) {
		if (officialType) {
			ToastUtil.show(getContext(), R.string.offical_type_tip);
		} else {
			final int mCurrentKeyValue = defaultProfile.getFrame().getAlpha()[index];
			final int mSelectedKeyValue = keyConfig.getAlpha()[index];
			// deviceMode 0 and 8 get KeyDialog with the mode passed in, 16 gets KeyDialogCompact,
			// and any other mode does nothing.
			switch (deviceMode) {
				case 0:
					keyMapDialog = new KeyDialog(getContext(), mCurrentKeyValue, mSelectedKeyValue, new KeySelectListener() {
						@Override
						public void onKeySelected(int mappedCodeValue) {
							keyConfig.getAlpha()[index] = mappedCodeValue;
							refreshViews();
							sendRawCommand(4, AppUiUtils.intsToBytes(keyConfig.getAlpha()), 2, 1, 144);
						}
					}, 0);
					keyMapDialog.show();
					break;
				case 8:
					keyMapDialog = new KeyDialog(getContext(), mCurrentKeyValue, mSelectedKeyValue, new KeySelectListener() {
						@Override
						public void onKeySelected(int mappedCodeValue) {
							keyConfig.getAlpha()[index] = mappedCodeValue;
							refreshViews();
							sendRawCommand(4, AppUiUtils.intsToBytes(keyConfig.getAlpha()), 2, 1, 144);
						}
					}, 8);
					keyMapDialog.show();
					break;
				case 16:
					xboxKeyMapDialog = new KeyDialogCompact(getContext(), mCurrentKeyValue, mSelectedKeyValue, new KeySelectListener() {
						@Override
						public void onKeySelected(int mappedCodeValue) {
							keyConfig.getAlpha()[index] = mappedCodeValue;
							refreshViews();
							sendRawCommand(4, AppUiUtils.intsToBytes(keyConfig.getAlpha()), 2, 1, 144);
						}
					});
					xboxKeyMapDialog.show();
					break;
				default:
					break;
			}
		}
	}

    /**
     * Same picker flow for the joystick pad's epsilon array. The send appends the D-pad version
     * after the epsilon values and goes out as a value command, area 7.
     */
    private void editPadBinding(final int index) {
        if (officialType) {
            ToastUtil.show(getContext(), R.string.offical_type_tip);
        } else {
            final int mCurrentKeyValue = defaultProfile.getFrame().getEpsilon()[index];
            final int mSelectedKeyValue = keyConfig.getEpsilon()[index];
            switch (deviceMode) {
                case 0:
                    keyMapDialog = new KeyDialog(getContext(), mCurrentKeyValue, mSelectedKeyValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int mappedCodeValue) {
                            keyConfig.getEpsilon()[index] = mappedCodeValue;
                            refreshViews();
                            // For an epsilon of length L, the payload is L + 1 values, with the
                            // version last.
                            int[] data = new int[keyConfig.getEpsilon().length + 1];
                            for (int i = 0; i < keyConfig.getEpsilon().length; i++) {
                                data[i] = keyConfig.getEpsilon()[i];
                            }
                            data[keyConfig.getEpsilon().length] = keyConfig.getVersion();
                            sendValuesCommand(1, data, 2, 7, 144);
                        }
                    }, 0);
                    keyMapDialog.show();
                    break;
                case 8:
                    keyMapDialog = new KeyDialog(getContext(), mCurrentKeyValue, mSelectedKeyValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int mappedCodeValue) {
                            keyConfig.getEpsilon()[index] = mappedCodeValue;
                            refreshViews();
                            int[] data = new int[keyConfig.getEpsilon().length + 1];
                            for (int i = 0; i < keyConfig.getEpsilon().length; i++) {
                                data[i] = keyConfig.getEpsilon()[i];
                            }
                            data[keyConfig.getEpsilon().length] = keyConfig.getVersion();
                            sendValuesCommand(1, data, 2, 7, 144);
                        }
                    }, 8);
                    keyMapDialog.show();
                    break;
                case 16:
                    xboxKeyMapDialog = new KeyDialogCompact(getContext(), mCurrentKeyValue, mSelectedKeyValue, new KeySelectListener() {
                        @Override
                        public void onKeySelected(int mappedCodeValue) {
                            keyConfig.getEpsilon()[index] = mappedCodeValue;
                            refreshViews();
                            int[] data = new int[keyConfig.getEpsilon().length + 1];
                            for (int i = 0; i < keyConfig.getEpsilon().length; i++) {
                                data[i] = keyConfig.getEpsilon()[i];
                            }
                            data[keyConfig.getEpsilon().length] = keyConfig.getVersion();
                            sendValuesCommand(1, data, 2, 7, 144);
                        }
                    });
                    xboxKeyMapDialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same picker flow for mouse buttons in beta. It sends the whole beta array as raw page 2,
     * block 2, area 2.
     */
    private void editMouseBinding(final int index) {
		if (officialType) {
			ToastUtil.show(getContext(), R.string.offical_type_tip);
		} else {
			final int mCurrentKeyValue = defaultProfile.getFrame().getBeta()[index];
			final int mSelectedKeyValue = keyConfig.getBeta()[index];
			switch (deviceMode) {
				case 0:
					keyMapDialog = new KeyDialog(getContext(), mCurrentKeyValue, mSelectedKeyValue, new KeySelectListener() {
						@Override
						public void onKeySelected(int mappedCodeValue) {
							keyConfig.getBeta()[index] = mappedCodeValue;
							refreshViews();
							sendRawCommand(2, AppUiUtils.intsToBytes(keyConfig.getBeta()), 2, 2, 144);
						}
					}, 0);
					keyMapDialog.show();
					break;
				case 8:
					keyMapDialog = new KeyDialog(getContext(), mCurrentKeyValue, mSelectedKeyValue, new KeySelectListener() {
						@Override
						public void onKeySelected(int mappedCodeValue) {
							keyConfig.getBeta()[index] = mappedCodeValue;
							refreshViews();
							sendRawCommand(2, AppUiUtils.intsToBytes(keyConfig.getBeta()), 2, 2, 144);
						}
					}, 8);
					keyMapDialog.show();
					break;
				case 16:
					xboxKeyMapDialog = new KeyDialogCompact(getContext(), mCurrentKeyValue, mSelectedKeyValue, new KeySelectListener() {
						@Override
						public void onKeySelected(int mappedCodeValue) {
							keyConfig.getBeta()[index] = mappedCodeValue;
							refreshViews();
							sendRawCommand(2, AppUiUtils.intsToBytes(keyConfig.getBeta()), 2, 2, 144);
						}
					});
					xboxKeyMapDialog.show();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sets the layout and registers both receivers: bleReceiver on the local bus and
	 * mouseInfoReceiver on the Context. onDestroy unregisters both.
	 */
	@Override
	protected void initLayout() {
		layoutResId = R.layout.hori_fragment_normal;
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(bleReceiver, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
		getContext().registerReceiver(mouseInfoReceiver, new IntentFilter("com.ralmenix.device_manager.new.mouse_info"));
	}

	/**
	 * Finds the top-level containers and toggles and loads the profile synchronously. The rest of
	 * the view setup is deferred.
	 */
	@Override
	protected void initViews() {
		mouseLayout = (LinearLayout) rootView.findViewById(R.id.mouseLL);
		keyboardLayout = (LinearLayout) rootView.findViewById(R.id.assign_keyboardLL);
		padLayout = (LinearLayout) rootView.findViewById(R.id.padLL);

		mouseOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_mouse_onoff);
		assignOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_assign_onoff);
		functionOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_function_onoff);
		keyboardOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_keyboard_onoff);
		joystickOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_assign_joystick_onoff);
		mouseAssignOnOffImage = (ImageView) rootView.findViewById(R.id.fragment_normal_assign_mouse_onoff);

        loadProfileData();
		Handler handler = new Handler();

		// After 20 ms the detail layouts are inflated into their hosts. Until then every view that
		// findAllViews resolves is still null.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				View mouseDetailView, keyboardDetailView;
				mouseDetailView = getActivity().getLayoutInflater().inflate(R.layout.hori_mouse_detail, mouseLayout, false);
				keyboardDetailView = getActivity().getLayoutInflater().inflate(R.layout.hori_94_assign_keyboard, keyboardLayout, false);
				// Both detail layouts fill their host container.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mouseLayout.addView(mouseDetailView, layoutParams);
				keyboardLayout.addView(keyboardDetailView, layoutParams);
				// The order matters: views must be found before binding, and ranges set before
				// refreshViews applies stored values.
				findAllViews();
				bindClickListeners();
				setupSeekBarRanges();
				refreshViews();
			}
		}, 20);
	}

    /**
     * A dpi_type other than 400 closes an open dpi section; tapping dpi explains why. mouse_type
     * 1 and unknown values hide the extra buttons, and 2 shows the volume pair and hides the right
     * buttons. 3 shows volume up and the three right buttons and hides volume down.
     */
    public void refreshMouseTypeVisibility() {
        // Any dpi_type other than 400 closes an open dpi section, and it re-applies whenever the
        // mouse info broadcast arrives.
        if(PreferenceUtils.getInt(getContext(), "dpi_type") != 400&&dpiOn){
            dpiOn=false;
            dpiSwitchIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hori_off_small));
            dpiScaleRow.setVisibility(View.GONE);
        }
        switch (PreferenceUtils.getInt(getContext(), "mouse_type")) {
            case 1:
                volumeAddImage.setVisibility(View.INVISIBLE);
                volumeMinusImage.setVisibility(View.INVISIBLE);
                mouseRight1Image.setVisibility(View.INVISIBLE);
                mouseRight2Image.setVisibility(View.INVISIBLE);
                mouseRight3Image.setVisibility(View.INVISIBLE);
                break;
            case 2:
                volumeAddImage.setVisibility(View.VISIBLE);
                volumeMinusImage.setVisibility(View.VISIBLE);
                mouseRight1Image.setVisibility(View.INVISIBLE);
                mouseRight2Image.setVisibility(View.INVISIBLE);
                mouseRight3Image.setVisibility(View.INVISIBLE);
                // Images are re-applied for the buttons this mouse type shows, from beta indexes
                // 10, 12, 18, 20 and 22.
                volumeAddImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[10], deviceMode));
                volumeMinusImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[12], deviceMode));
                break;
            case 3:
                volumeAddImage.setVisibility(View.VISIBLE);
                volumeMinusImage.setVisibility(View.INVISIBLE);
                mouseRight1Image.setVisibility(View.VISIBLE);
                mouseRight2Image.setVisibility(View.VISIBLE);
                mouseRight3Image.setVisibility(View.VISIBLE);
                volumeAddImage.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[10], deviceMode));
                mouseRight1Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[18], deviceMode));
                mouseRight2Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[20], deviceMode));
                mouseRight3Image.setImageResource(AppUiUtils.getMappingDrawableRes(keyConfig.getBeta()[22], deviceMode));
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

	/**
	 * The caller's showBackBtn and showSave are ignored, and both are always shown.
	 */
	@Override
	public void setToolbarConfig(int toolbarTitleRes, boolean showBackBtn, boolean showSave) {
		super.setToolbarConfig(toolbarTitleRes, true, true);
	}

	/**
	 * Animates to on first, then animates back off if officialType refuses. Otherwise each switch
	 * sends its command and then writes the live part and the shared copy. Walk, snipe and quick
	 * send their slider or scale values together with the hold flag, because one area carries all
	 * of them.
	 */
	@Override
	public void onOpened(SwitchView w) {
		w.animateTo(true);
		if (officialType) {
			ToastUtil.show(getContext(), R.string.offical_type_tip);
			w.animateTo(false);
		} else {
			switch (w.getId()) {
				case R.id.backlight_hold:
					// Backlight is block 4, area 1 and holds the single flag.
					sendValuesCommand(1, new int[]{1}, 4, 1, 144);
					functionConfig.setStart(1);
					ActivityStackManager.getInstance().getProfileData().getMeta().setStart(1);
					break;
				case R.id.walk_hold:
					sendValuesCommand(1, new int[]{walkSeekBar.getProgress(), 1}, 4, 2, 144);
					functionConfig.setEnd(1);
					ActivityStackManager.getInstance().getProfileData().getMeta().setEnd(1);
					break;
				case R.id.snipe_hold:
					sendValuesCommand(1, new int[]{snipeXSeekBar.getProgress(), snipeYSeekBar.getProgress(), 1}, 4, 3, 144);
					functionConfig.setDepth(1);
					ActivityStackManager.getInstance().getProfileData().getMeta().setDepth(1);
					break;
				case R.id.quick_hold:
					sendValuesCommand(1, new int[]{functionConfig.getScale(), 1}, 4, 4, 144);
					functionConfig.setShift(1);
					ActivityStackManager.getInstance().getProfileData().getMeta().setShift(1);
					break;
				case R.id.vertical_look_hold:
					// Vertical look is block 3, area 5 in the mouse block and maps to
					// mouseConfig's offset.
					sendValuesCommand(1, new int[]{1}, 3, 5, 144);
					mouseConfig.setOffset(1);
					ActivityStackManager.getInstance().getProfileData().getPayload().setOffset(1);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Mirror of onOpened, sending 0 for the flag. An officialType refusal animates the switch back
	 * on.
	 */
	@Override
	public void onClosed(SwitchView w) {
		w.animateTo(false);
		if (officialType) {
			ToastUtil.show(getContext(), R.string.offical_type_tip);
			w.animateTo(true);
		} else {
			switch (w.getId()) {
				case R.id.backlight_hold:
					sendValuesCommand(1, new int[]{0}, 4, 1, 144);
					functionConfig.setStart(0);
					ActivityStackManager.getInstance().getProfileData().getMeta().setStart(0);
					break;
				case R.id.walk_hold:
					sendValuesCommand(1, new int[]{walkSeekBar.getProgress(), 0}, 4, 2, 144);
					functionConfig.setEnd(0);
					ActivityStackManager.getInstance().getProfileData().getMeta().setEnd(0);
					break;
				case R.id.snipe_hold:
					sendValuesCommand(1, new int[]{snipeXSeekBar.getProgress(), snipeYSeekBar.getProgress(), 0}, 4, 3, 144);
					functionConfig.setDepth(0);
					ActivityStackManager.getInstance().getProfileData().getMeta().setDepth(0);
					break;
				case R.id.quick_hold:
					sendValuesCommand(1, new int[]{functionConfig.getScale(), 0}, 4, 4, 144);
					functionConfig.setShift(0);
					ActivityStackManager.getInstance().getProfileData().getMeta().setShift(0);
					break;
				case R.id.vertical_look_hold:
					sendValuesCommand(1, new int[]{0}, 3, 5, 144);
					mouseConfig.setOffset(0);
					ActivityStackManager.getInstance().getProfileData().getPayload().setOffset(0);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Writes the edits into the stored profile. The stored content is read fresh from the
	 * DeviceManager, item 0 and the frame are replaced with the edited parts, and the result is
	 * encoded and updated in place. Every other item of the stored profile is kept unchanged.
	 */
	@Override
	public void saveProfile() {
		modeProfile.setPayload(mouseConfig);
		modeProfile.setMeta(functionConfig);
		// Uses the same type, id and name extras as loadProfileData, so it updates the row that
		// was loaded.
		SerialRecord document = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts("device".equals(getActivity().getIntent().getStringExtra("type")) ?
				ActivityStackManager.getInstance().getDeviceManager().getProfileById(getActivity().getIntent().getIntExtra("id", -1)).getProfileContent()
				: ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getActivity().getIntent().getStringExtra("name"), deviceMode).getProfileContent()));
		document.getItems().set(0, modeProfile);
		document.setFrame(keyConfig);
		byte[] profileBytes = AppUiUtils.intsToBytes(SerialCodec.encode(document));
		// Device profiles update tDeviceProfile, matched on Id and the current deviceType code.
		if ("device".equals(getActivity().getIntent().getStringExtra("type"))) {
			ContentValues values = new ContentValues();
			values.put("Id", deviceProfile.getId());
			values.put("ProfileName", deviceProfile.getProfileName());
			values.put("ProfileContent", profileBytes);
			values.put("DeviceType", CodeMapper.selectedCode);
			values.put("ModeType", deviceProfile.getModeType());
			values.put("Flag", deviceProfile.getFlag());
			ActivityStackManager.getInstance().getDeviceManager().update("tDeviceProfile", values, "Id=? and deviceType=?", new String[]{String.valueOf(deviceProfile.getId()), String.valueOf(CodeMapper.selectedCode)});
		} else {
			// Local profiles update the table for deviceMode, matched on name and device type,
			// with State set to 1.
			ContentValues values = new ContentValues();
			values.put("Id", gameProfile.getId());
			values.put("ProfileName", gameProfile.getProfileName());
			values.put("ProfilePos", gameProfile.getProfilePos());
			values.put("Game", gameProfile.getGame());
			values.put("ProfileContent", profileBytes);
			values.put("State", 1);
			values.put("DeviceType", CodeMapper.selectedCode);
			values.put("Type", gameProfile.getType());
			ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(deviceMode), values, "ProfileName=? and deviceType=?", new String[]{gameProfile.getProfileName(), String.valueOf(CodeMapper.selectedCode)});
			// Runs after the update, keyed by the profile's Id.
			ProfileDao.removeLocalProfile(getContext(), deviceMode, gameProfile.getId());
		}
	}

	/**
	 * Empty: required by CompoundButton.OnCheckedChangeListener, with no work to do.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * One dispatcher for every bound click. Reset buttons rewrite model parts and resend them.
	 * Fold toggles only change visibility. Mapping buttons open pickers. Step buttons move a
	 * slider so the progress callback can send.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            // Restores pad mappings from the asset default: even alpha indexes 2..40 and the
            // touch-pad indexes 46..54, plus the D-pad version. Odd indexes and index 0 keep their
            // values.
            case R.id.pad_recovery:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    int[] pads=SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfileBytes())).getFrame().getAlpha();
                    for (int i = 2; i < 42; i++) {
                        if (i%2==0){
                            keyConfig.getAlpha()[i]= pads[i];
                        }
                    }
                    keyConfig.getAlpha()[46]= pads[46];
                    keyConfig.getAlpha()[48]= pads[48];
                    keyConfig.getAlpha()[50]= pads[50];
                    keyConfig.getAlpha()[52]= pads[52];
                    keyConfig.getAlpha()[54]= pads[54];
                    // Decodes the asset a second time, only to read the frame's version.
                    keyConfig.setVersion(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfileBytes())).getFrame().getVersion());
                    refreshViews();
                    // Set before the alpha send. When the device acknowledges it, bleReceiver
                    // sends the version as a second command and keeps the loading dialog up until
                    // then.
                    resetPending =true;
                    sendRawCommand(4, AppUiUtils.intsToBytes(keyConfig.getAlpha()), 2, 1, 144);
                    // The toast appears at once, before any device reply.
                    ToastUtil.show(getContext(), R.string.reset_success_new);
                }
                break;
            // Same as pad_recovery, but the source is the profile bytes loaded when the screen
            // opened.
            case R.id.pad_default:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    int[] pads=SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getAlpha();
                    for (int i = 2; i < 42; i++) {
                        if (i%2==0){
                            keyConfig.getAlpha()[i]= pads[i];
                        }
                    }
                    keyConfig.getAlpha()[46]= pads[46];
                    keyConfig.getAlpha()[48]= pads[48];
                    keyConfig.getAlpha()[50]= pads[50];
                    keyConfig.getAlpha()[52]= pads[52];
                    keyConfig.getAlpha()[54]= pads[54];
                    keyConfig.setVersion(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getVersion());
                    refreshViews();
                    resetPending =true;
                    sendRawCommand(4, AppUiUtils.intsToBytes(keyConfig.getAlpha()), 2, 1, 144);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // Writes 14 into the same alpha slots that the reset copies. The version is untouched
            // and resetPending stays false, so one command is sent.
            case R.id.pad_delete:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    for (int i = 2; i < 42; i++) {
                        if (i%2==0){
                            keyConfig.getAlpha()[i]= 14;
                        }
                    }
                    keyConfig.getAlpha()[46]= 14;
                    keyConfig.getAlpha()[48]= 14;
                    keyConfig.getAlpha()[50]= 14;
                    keyConfig.getAlpha()[52]= 14;
                    keyConfig.getAlpha()[54]= 14;
                    refreshViews();
                    sendRawCommand(4, AppUiUtils.intsToBytes(keyConfig.getAlpha()), 2, 1, 144);
                    ToastUtil.show(getContext(), R.string.empty_success_new);
                }
                break;
            // Restores the whole epsilon array and the version from the opening bytes, then sends
            // them in one value command, area 7.
            case R.id.pad_joystick_default:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    keyConfig.setEpsilon(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getEpsilon());
                    keyConfig.setVersion(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getVersion());
                    refreshViews();
                    int[] data = new int[keyConfig.getEpsilon().length + 1];
                    for (int i = 0; i < keyConfig.getEpsilon().length; i++) {
                        data[i] = keyConfig.getEpsilon()[i];
                    }
                    data[keyConfig.getEpsilon().length] = keyConfig.getVersion();
                    sendValuesCommand(1, data, 2, 7, 144);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // Replaces the whole beta array with the asset default's and sends it raw as page 2,
            // area 2.
            case R.id.pad_mouse_recovery:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    keyConfig.setBeta(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfileBytes())).getFrame().getBeta());
                    refreshViews();
                    sendRawCommand(2, AppUiUtils.intsToBytes(keyConfig.getBeta()), 2, 2, 144);
                    ToastUtil.show(getContext(), R.string.reset_success_new);
                }
                break;
            case R.id.pad_mouse_default:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    keyConfig.setBeta(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getFrame().getBeta());
                    refreshViews();
                    sendRawCommand(2, AppUiUtils.intsToBytes(keyConfig.getBeta()), 2, 2, 144);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // Writes 14 into every even beta index and 0 into every odd one, then sends the whole
            // array.
            case R.id.pad_mouse_delete:
                if (officialType) {
                    ToastUtil.show(getContext(), R.string.offical_type_tip);
                } else {
                    for (int i = 0; i < keyConfig.getBeta().length; i++) {
                        if (i%2==0){
                            keyConfig.getBeta()[i]=14;
                        }else {
                            keyConfig.getBeta()[i]=0;
                        }
                    }
                    refreshViews();
                    sendRawCommand(2, AppUiUtils.intsToBytes(keyConfig.getBeta()), 2, 2, 144);
                    ToastUtil.show(getContext(), R.string.default_success_new);
                }
                break;
            // The assign sub-toggles only show or hide their pads.
            case R.id.fragment_normal_keyboard_onoff:
				if (keyboardOn) {
					keyboardOn = false;
					keyboardOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					keyboardPadLayout.setVisibility(View.GONE);
				} else {
					keyboardOn = true;
					keyboardOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					keyboardPadLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.fragment_normal_assign_joystick_onoff:
				if (joystickOn) {
					joystickOn = false;
					joystickOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					joystickPadLayout.setVisibility(View.GONE);
				} else {
					joystickOn = true;
					joystickOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					joystickPadLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.fragment_normal_assign_mouse_onoff:
				if (mouseAssignOn) {
					mouseAssignOn = false;
					mouseAssignOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					mousePadLayout.setVisibility(View.GONE);
				} else {
					mouseAssignOn = true;
					mouseAssignOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					mousePadLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Mapping buttons pass their alpha index: small circle 0, touch pad 46, touch-pad
			// buttons 48..54, and button_n 2·n.
			case R.id.button_small_circle:
					editKeyBinding(0);
				break;
			case R.id.button_touch_pad:
					editKeyBinding(46);
				break;
			case R.id.button_touchpad_2:
					editKeyBinding(50);
				break;
			case R.id.button_touchpad_1:
					editKeyBinding(48);
				break;
			case R.id.button_touchpad_4:
					editKeyBinding(54);
				break;
			case R.id.button_touchpad_3:
					editKeyBinding(52);
				break;
			case R.id.button_1:
				editKeyBinding(2);
				break;
			case R.id.button_2:
				editKeyBinding(4);
				break;
			case R.id.button_3:
				editKeyBinding(6);
				break;
			case R.id.button_4:
				editKeyBinding(8);
				break;
			case R.id.button_5:
				editKeyBinding(10);
				break;
			case R.id.button_6:
				editKeyBinding(12);
				break;
			case R.id.button_7:
				editKeyBinding(14);
				break;
			case R.id.button_8:
				editKeyBinding(16);
				break;
			case R.id.button_9:
				editKeyBinding(18);
				break;
			case R.id.button_10:
				editKeyBinding(20);
				break;
			case R.id.button_11:
				editKeyBinding(22);
				break;
			case R.id.button_12:
				editKeyBinding(24);
				break;
			case R.id.button_13:
				editKeyBinding(26);
				break;
			case R.id.button_14:
				editKeyBinding(28);
				break;
			case R.id.button_15:
				editKeyBinding(30);
				break;
			case R.id.button_16:
				editKeyBinding(32);
				break;
			case R.id.button_17:
				editKeyBinding(34);
				break;
			case R.id.button_18:
				editKeyBinding(36);
				break;
			case R.id.button_19:
				editKeyBinding(38);
				break;
			case R.id.button_20:
				editKeyBinding(40);
				break;
			// Mouse buttons pass beta indexes, the same indexes refreshViews reads to paint each
			// image.
			case R.id.mouse_left:
				editMouseBinding(0);
				break;
			case R.id.mouse_right:
				editMouseBinding(2);
				break;
			case R.id.scroll_up:
				editMouseBinding(14);
				break;
			case R.id.scroll_press:
				editMouseBinding(4);
				break;
			case R.id.scroll_down:
				editMouseBinding(16);
				break;
			case R.id.mouse_forward:
				editMouseBinding(6);
				break;
			case R.id.mouse_after:
				editMouseBinding(8);
				break;
			case R.id.volume_add:
				editMouseBinding(10);
				break;
			case R.id.volume_minus:
				editMouseBinding(12);
				break;
			case R.id.mouse_right_1:
				editMouseBinding(18);
				break;
			case R.id.mouse_right_2:
				editMouseBinding(20);
				break;
			case R.id.mouse_right_3:
				editMouseBinding(22);
				break;
			// The picker maps mode 0, 1 and 2 to version and dpadMode. Any other mode leaves the
			// version unchanged but still sends the current one as area 5.
			case R.id.dpadLL:
				if (officialType) {
					ToastUtil.show(getContext(), R.string.offical_type_tip);
				} else {
					new DpadPickerDialog(getContext(), new ModeListener() {
						@Override
						public void onModeSelected(int mode) {
							switch (mode){
								case 0:
									dpadModelText.setText("L-STICK");
									dpadMode =2;
									keyConfig.setVersion(0);
									break;
								case 1:
									dpadModelText.setText("D-PAD");
									dpadMode =1;
									keyConfig.setVersion(1);
									break;
								case 2:
									dpadModelText.setText("R-STICK");
									dpadMode =3;
									keyConfig.setVersion(2);
									break;
								default:
									break;
							}
							sendValuesCommand(1, new int[]{keyConfig.getVersion()}, 2, 5, 144);
						}
					}).show();
				}
				break;
			case R.id.fragment_normal_mouse_onoff:
				if (mouseOn) {
					mouseOn = false;
					mouseOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
					mouseLayout.setVisibility(View.GONE);
				} else {
					mouseOn = true;
					mouseOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
					mouseLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Closing assign also collapses its three sub-toggles and their pads, so reopening
			// starts folded.
			case R.id.fragment_normal_assign_onoff:
				if (assignOn) {
					assignOn = false;
					assignOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
					padLayout.setVisibility(View.GONE);
					assignKeyboardRow.setVisibility(View.GONE);
					assignMouseRow.setVisibility(View.GONE);

					keyboardOn=false;
					keyboardOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					keyboardPadLayout.setVisibility(View.GONE);
					joystickOn=false;
					joystickOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					joystickPadLayout.setVisibility(View.GONE);
					mouseAssignOn=false;
					mouseAssignOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					mousePadLayout.setVisibility(View.GONE);
				} else {
					assignOn = true;
					assignOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
					padLayout.setVisibility(View.VISIBLE);
					assignKeyboardRow.setVisibility(View.VISIBLE);
					assignMouseRow.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.fragment_normal_function_onoff:
				if (functionOn) {
					functionOn = false;
					functionOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_off));
					functionSettingView.setVisibility(View.GONE);
				} else {
					functionOn = true;
					functionOnOffImage.setImageDrawable(getResources().getDrawable(R.drawable.button_switch_on));
					functionSettingView.setVisibility(View.VISIBLE);
				}
				break;
			// Restores the function meta from the asset default. It sends the 12 values at offsets
			// 196..207 of the asset image as one value command, block 4, area 0, then mirrors the
			// meta into the shared copy.
			case R.id.funciton_recovery:
				if (officialType) {
					ToastUtil.show(getContext(), R.string.offical_type_tip);
				} else {
					functionConfig = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfileBytes())).getItems().get(0).getMeta();
					refreshViews();
					int[] buffer = new int[12];
					System.arraycopy(AppUiUtils.bytesToUnsignedInts(readDefaultProfileBytes()), 196, buffer, 0, 12);
					sendValuesCommand(1, buffer, 4, 0, 144);
					ActivityStackManager.getInstance().getProfileData().setMeta(functionConfig);
					ToastUtil.show(getContext(), R.string.reset_success_new);
				}
				break;
			// Same as funciton_recovery, with the opening profile bytes as the source.
			case R.id.funciton_default:
				if (officialType) {
					ToastUtil.show(getContext(), R.string.offical_type_tip);
				} else {
					functionConfig = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getItems().get(0).getMeta();
					refreshViews();
					int[] buffer = new int[12];
					System.arraycopy(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes), 196, buffer, 0, 12);
					sendValuesCommand(1, buffer, 4, 0, 144);
					ActivityStackManager.getInstance().getProfileData().setMeta(functionConfig);
					ToastUtil.show(getContext(), R.string.default_success_new);
				}
				break;
			case R.id.funciton_walkBtn_tip:
				tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_walkbtn));
				tipDialog.showMessage();
				break;
			case R.id.walkBtn:
				if (walkOn) {
					walkOn = false;
					walkButtonSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					walkScaleRow.setVisibility(View.GONE);
					walkHoldRow.setVisibility(View.GONE);
				} else {
					walkOn = true;
					walkButtonSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					walkScaleRow.setVisibility(View.VISIBLE);
					walkHoldRow.setVisibility(View.VISIBLE);

				}
				break;
			// The step sets userChanging and moves the slider. onProgressChanged sends if progress
			// actually changed, and a step at the limit sends nothing.
			case R.id.walk_minus:
				userChanging = true;
				walkSeekBar.setProgress(walkSeekBar.getProgress() - 1);
				break;
			case R.id.walk_add:
				userChanging = true;
				walkSeekBar.setProgress(walkSeekBar.getProgress() + 1);
				break;
			case R.id.funciton_snipeBtn_tip:
				tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_snipebtn));
				tipDialog.showMessage();
				break;
			case R.id.snipeBtn:
				if (snipeOn) {
					snipeOn = false;
					snipeButtonSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					snipeYScaleRow.setVisibility(View.GONE);
					snipeXScaleRow.setVisibility(View.GONE);
					snipeHoldRow.setVisibility(View.GONE);
				} else {
					snipeOn = true;
					snipeButtonSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					snipeYScaleRow.setVisibility(View.VISIBLE);
					snipeXScaleRow.setVisibility(View.VISIBLE);
					snipeHoldRow.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.snipeX_minus:
				userChanging = true;
				snipeXSeekBar.setProgress(snipeXSeekBar.getProgress() - 1);
				break;
			case R.id.snipeX_add:
				userChanging = true;
				snipeXSeekBar.setProgress(snipeXSeekBar.getProgress() + 1);
				break;
			case R.id.snipeY_minus:
				userChanging = true;
				snipeYSeekBar.setProgress(snipeYSeekBar.getProgress() - 1);
				break;
			case R.id.snipeY_add:
				userChanging = true;
				snipeYSeekBar.setProgress(snipeYSeekBar.getProgress() + 1);
				break;
			case R.id.funciton_quickBtn_tip:
				tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_quickbtn));
				tipDialog.showMessage();
				break;
			case R.id.quickBtn:
				if (quickOn) {
					quickOn = false;
					quickButtonSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					quickOutputRow.setVisibility(View.GONE);
					quickHoldRow.setVisibility(View.GONE);
				} else {
					quickOn = true;
					quickButtonSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					quickOutputRow.setVisibility(View.VISIBLE);
					quickHoldRow.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.quick_output:
				if (officialType) {
					ToastUtil.show(getContext(), R.string.offical_type_tip);
				} else {
					new OutputSelectDialog(getContext(), new OutputSelectListener() {
						@Override
						public void onOutputSelected(int which) {
							switch (which) {
								case 0:
									quickOutputImage.setImageResource(R.mipmap.hori_output_1);
									break;
								case 1:
									quickOutputImage.setImageResource(R.mipmap.hori_output_3);
									break;
								case 2:
									quickOutputImage.setImageResource(R.mipmap.hori_output_2);
									break;
								case 3:
									quickOutputImage.setImageResource(R.mipmap.hori_output_4);
									break;
								default:
									break;
							}
							sendValuesCommand(1, new int[]{which, quickHoldSwitch.isOpened()?1:0}, 4, 4, 144);
							functionConfig.setScale(which);
							ActivityStackManager.getInstance().getProfileData().getMeta().setScale(which);
						}
					}).show();
				}
				break;
			// Joystick pad buttons edit epsilon. The press maps to index 2·dpadMode, so D-PAD
			// edits 2, L-STICK 4 and R-STICK 6.
			case R.id.imageView_pad_a:
				editPadBinding(0);
				break;
			case R.id.imageView_pad_press:
				editPadBinding(2*dpadMode);
				break;
			// Restores the mouse payload from the asset default. It sends bytes 160..195 (36
			// bytes) of the asset image raw as page 3, block 3, area 0.
			case R.id.mouse_recovery:
				if (officialType) {
					ToastUtil.show(getContext(), R.string.offical_type_tip);
				} else {
					mouseConfig = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(readDefaultProfileBytes())).getItems().get(0).getPayload();
					refreshViews();
					byte[] buffer = new byte[36];
					System.arraycopy(readDefaultProfileBytes(), 160, buffer, 0, 36);
					sendRawCommand(3, buffer, 3, 0, 144);
					ActivityStackManager.getInstance().getProfileData().setPayload(mouseConfig);
					ToastUtil.show(getContext(), R.string.reset_success_new);
				}
				break;
			// Same as mouse_recovery, with the opening profile bytes as the source.
			case R.id.mouse_default:
				if (officialType) {
					ToastUtil.show(getContext(), R.string.offical_type_tip);
				} else {
					mouseConfig = SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultProfileBytes)).getItems().get(0).getPayload();
					refreshViews();
					byte[] buffer = new byte[36];
					System.arraycopy(defaultProfileBytes, 160, buffer, 0, 36);
					sendRawCommand(3, buffer, 3, 0, 144);
					ActivityStackManager.getInstance().getProfileData().setPayload(mouseConfig);
					ToastUtil.show(getContext(), R.string.default_success_new);
				}
				break;
			// The dpi section opens only when dpi_type is 400. Types 100, 200 and 300 each show
			// their own toast, and any other type does nothing.
			case R.id.dpi:
                if(PreferenceUtils.getInt(getContext(), "dpi_type") != 400){
                    switch (PreferenceUtils.getInt(getContext(), "dpi_type")) {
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
				}else if (dpiOn) {
					dpiOn = false;
					dpiSwitchIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hori_off_small));
					dpiScaleRow.setVisibility(View.GONE);
				} else {
					dpiOn = true;
					dpiSwitchIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hori_on_small));
					dpiScaleRow.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.mouse_dpi_tip:
				tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_dpi));
				tipDialog.showMessage();
				break;
			case R.id.dpi_minus:
				userChanging = true;
				dpiSeekBar.setProgress(dpiSeekBar.getProgress() - 1);
				break;
			case R.id.dpi_add:
				userChanging = true;
				dpiSeekBar.setProgress(dpiSeekBar.getProgress() + 1);
				break;
			case R.id.mouse_dead_zone_tip:
				tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_zone));
				tipDialog.showMessage();
				break;
			case R.id.dead_zone:
				if (deadZoneOn) {
					deadZoneOn = false;
					deadZoneSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					deadZoneScaleRow.setVisibility(View.GONE);
				} else {
					deadZoneOn = true;
					deadZoneSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					deadZoneScaleRow.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.mousedeadzone_minus:
				userChanging = true;
				deadZoneSeekBar.setProgress(deadZoneSeekBar.getProgress() - 1);
				break;
			case R.id.mousedeadzone_add:
				userChanging = true;
				deadZoneSeekBar.setProgress(deadZoneSeekBar.getProgress() + 1);
				break;
			case R.id.mouse_speed_tip:
				tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_speed));
				tipDialog.showMessage();
				break;
			case R.id.speed:
				if (speedOn) {
					speedOn = false;
					speedSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					speedXScaleRow.setVisibility(View.GONE);
					speedYScaleRow.setVisibility(View.GONE);
				} else {
					speedOn = true;
					speedSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					speedXScaleRow.setVisibility(View.VISIBLE);
					speedYScaleRow.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.speedx_minus:
				userChanging = true;
				speedXSeekBar.setProgress(speedXSeekBar.getProgress() - 1);
				break;
			case R.id.speedx_add:
				userChanging = true;
				speedXSeekBar.setProgress(speedXSeekBar.getProgress() + 1);
				break;
			case R.id.speedy_minus:
				userChanging = true;
				speedYSeekBar.setProgress(speedYSeekBar.getProgress() - 1);
				break;

			case R.id.speedy_add:
				userChanging = true;
				speedYSeekBar.setProgress(speedYSeekBar.getProgress() + 1);
				break;

			case R.id.mouse_yx_tip:
				tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_yx));
				tipDialog.showMessage();
				break;
			case R.id.yx:
				if (yxOn) {
					yxOn = false;
					yxSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					yxScaleRow.setVisibility(View.GONE);
				} else {
					yxOn = true;
					yxSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					yxScaleRow.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.yx_minus:
				userChanging = true;
				yxSeekBar.setProgress(yxSeekBar.getProgress() - 1);
				break;
			case R.id.yx_add:
				userChanging = true;
				yxSeekBar.setProgress(yxSeekBar.getProgress() + 1);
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
					ballisticSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					ballisticDetailLayout.setVisibility(View.GONE);
				} else {
					ballisticOn = true;
					ballisticSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					ballisticDetailLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Resets the ballistic curve to the straight line y = 5x. The ends are stored as
			// points, and inner tags are i·5 + 128, flagged as interpolated. For example, i = 4
			// gives 148. Indexes 21..23 of the 24-value array stay 0, and the array goes out raw
			// as page 2, block 3, area 6.
			case R.id.button_line:
				if (officialType) {
					ToastUtil.show(getContext(), R.string.offical_type_tip);
				} else {
					curveMap.clear();
					curveXs.clear();
					curveMap.put(0, 0x00);
					curveMap.put(20, 0x64);
					curveXs.add(0);
					curveXs.add(20);
					int[] tags_value = new int[24];
					tags_value[0] = 0x00;
					tags_value[20]=0x64;
					for (int i=1; i<20; i++) {
						tags_value[i] = i*5+128;
					}
					Comparator<Integer> comparator = new Comparator<Integer>() {

						public int compare(Integer s1, Integer s2) {
							if (s1 < s2)
								return -1;
							else if (s1 == s2)
								return 0;
							else
								return 1;
						}

					};
					Collections.sort(curveXs, comparator);
					ballisticXSeekBar.setProgress(0);
					ballisticYSeekBar.setProgress(0);
					ballisticCurveView.setNowX(0);
					ballisticCurveView.setNowY(0);
					ballisticCurveView.setListX(curveXs);
					ballisticCurveView.setmHashMap(curveMap);
					ballisticCurveView.postInvalidate();
					sendRawCommand(2,AppUiUtils.intsToBytes(tags_value),3,6, 144);
					mouseConfig.setTags(tags_value);
					ActivityStackManager.getInstance().getProfileData().getPayload().setTags(tags_value);
				}
				break;

			// X steps do not set userChanging. Moving X only moves the cursor and Y display, and
			// nothing is sent.
			case R.id.ballisticX_minus:
				ballisticXSeekBar.setProgress(ballisticXSeekBar.getProgress() - 1);
				break;
			case R.id.ballisticX_add:
				ballisticXSeekBar.setProgress(ballisticXSeekBar.getProgress() + 1);
				break;
			// Y steps set userChanging, so onProgressChanged records the point at seekValue and
			// sends the rebuilt curve.
			case R.id.ballisticY_minus:
				userChanging = true;
				ballisticYSeekBar.setProgress(ballisticYSeekBar.getProgress() - 1);
				break;
			case R.id.ballisticY_add:
				userChanging = true;
				ballisticYSeekBar.setProgress(ballisticYSeekBar.getProgress() + 1);
				break;
			case R.id.game_dead_zone_tip:
				tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_dead_zone));
				tipDialog.showMessage();
				break;
			case R.id.game_dead_zone:
				if (gameDeadZoneOn) {
					gameDeadZoneOn = false;
					gameDeadZoneSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					gameDeadZoneDetailLayout.setVisibility(View.GONE);
				} else {
					gameDeadZoneOn = true;
					gameDeadZoneSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					gameDeadZoneDetailLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.deadzoneX_minus:
				userChanging = true;
				deadZoneXSeekBar.setProgress(deadZoneXSeekBar.getProgress() - 1);
				break;
			case R.id.deadzoneX_add:
				userChanging = true;
				deadZoneXSeekBar.setProgress(deadZoneXSeekBar.getProgress() + 1);
				break;
			case R.id.deadzoneY_minus:
				userChanging = true;
				deadZoneYSeekBar.setProgress(deadZoneYSeekBar.getProgress() - 1);
				break;
			case R.id.deadzoneY_add:
				userChanging = true;
				deadZoneYSeekBar.setProgress(deadZoneYSeekBar.getProgress() + 1);
				break;
			case R.id.mouse_trajectory_tip:
				tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_trajectory));
				tipDialog.showMessage();
				break;
			case R.id.trajectory:
				if (trajectoryOn) {
					trajectoryOn = false;
					trajectorySwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_off));
					trajectoryDetailLayout.setVisibility(View.GONE);
				} else {
					trajectoryOn = true;
					trajectorySwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_small_switch_on));
					trajectoryDetailLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.trajetoryK_minus:
				userChanging = true;
				trajectoryKSeekBar.setProgress(trajectoryKSeekBar.getProgress() - 1);
				break;
			case R.id.trajetoryK_add:
				userChanging = true;
				trajectoryKSeekBar.setProgress(trajectoryKSeekBar.getProgress() + 1);
				break;
			// B steps also set trajectoryBChanged. The B case sends only when both flags are set,
			// so a B reset caused by a K or dead-zone change is not sent on its own.
			case R.id.trajetoryB_minus:
				userChanging = true;
				trajectoryBChanged = true;
				trajectoryBSeekBar.setProgress(trajectoryBSeekBar.getProgress() - 1);
				break;
			case R.id.trajetoryB_add:
				userChanging = true;
				trajectoryBChanged = true;
				trajectoryBSeekBar.setProgress(trajectoryBSeekBar.getProgress() + 1);
				break;
		}
		// A +/- press at a slider limit fires no progress callback, so the flags are cleared here.
		userChanging = false;
		trajectoryBChanged = false;
	}

	/**
	 * K progress / 100, passed to both drawings as A.
	 */
	private float trajectoryScale;
	/**
	 * Dead-zone progress scaled to the drawing: progress·64/100. For example, 50 gives 32.0. The B
	 * case multiplies by it.
	 */
	private float ovalSize;

	/**
	 * Fires for drags and for every programmatic setProgress. Visual cases redraw on every call.
	 * Values are sent here only when a step button set userChanging, while drags send from
	 * onStopTrackingTouch on release.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// A button step on an official profile repaints from the model, undoing the step.
		if ((officialType) && (userChanging)) {
			ToastUtil.show(getContext(), R.string.offical_type_tip);
			refreshViews();
		} else {
			switch (seekBar.getId()) {
				case R.id.scaleseekbar_dpi:
					if(userChanging){
						// Cleared before sending, so setProgress calls that run afterwards, here
						// or in refreshViews, do not send again.
						userChanging = false;
						// Sent 1-based: progress 0 goes out as 1.
						sendValuesCommand(1, new int[]{progress + 1}, 3, 1, 144);
						mouseConfig.setFirst(progress + 1);
						ActivityStackManager.getInstance().getProfileData().getPayload().setFirst(progress + 1);
					}
					break;
				case R.id.scaleseekbar_deadzone:
					if(userChanging){
						userChanging = false;
						sendValuesCommand(1, new int[]{progress}, 3, 2, 144);
						mouseConfig.setSecond(progress);
						ActivityStackManager.getInstance().getProfileData().getPayload().setSecond(progress);
					}
				case R.id.scaleseekbar_speedx:
					if(userChanging){
						userChanging = false;
						// Area 3 carries X and Y speed together, so the other slider's current
						// value goes along.
						sendValuesCommand(1, new int[]{progress, speedYSeekBar.getProgress()}, 3, 3, 144);
						mouseConfig.setThird(progress);
						ActivityStackManager.getInstance().getProfileData().getPayload().setThird(progress);
					}
					break;
				case R.id.scaleseekbar_speedy:
					if(userChanging){
						userChanging = false;
						sendValuesCommand(1, new int[]{speedXSeekBar.getProgress(), progress}, 3, 3, 144);
						mouseConfig.setFourth(progress);
						ActivityStackManager.getInstance().getProfileData().getPayload().setFourth(progress);
					}
					break;
				case R.id.scaleseekbar_yx:
					if(userChanging){
						userChanging = false;
						// Split into low byte and high byte. For example, 300 gives [44, 1], the
						// inverse of refreshViews.
						sendValuesCommand(1, new int[]{progress & 0xff, progress >> 8}, 3, 4, 144);
						mouseConfig.setKeys(new int[]{progress & 0xff, progress >> 8});
						ActivityStackManager.getInstance().getProfileData().getPayload().setKeys(new int[]{progress & 0xff, progress >> 8});
					}
					break;
				case R.id.scaleseekbar_BallisticX:
					updateBallisticCurve(seekBar);
					break;
				case R.id.scaleseekbar_BallisticY:
					// A drag or Y step stores a point at the current X and updates the drawing's
					// point set. Programmatic changes from X moves only move the cursor.
					if (fromUser || userChanging) {
						if (!curveXs.contains(seekValue)) {
							curveXs.add(seekValue);
						}
						curveMap.put(seekValue, progress);
						ballisticCurveView.setListX(curveXs);
						ballisticCurveView.setmHashMap(curveMap);
					}
					ballisticCurveView.setNowY(progress);
					ballisticCurveView.postInvalidate();

					if (userChanging) {
						userChanging = false;
						// The first 21 entries of curveResult, truncated to bytes, fill a 24-byte
						// buffer, and the last three bytes stay 0.
						rebuildCurveFromBar(seekBar);
						byte[] buffer = new byte[24];
						for (int m = 0; m < 21; m++) {
							buffer[m] = (byte) (curveResult.get(m) & 0XFF);
						}
						sendRawCommand(2, buffer, 3, 6, 144);
						mouseConfig.setTags(AppUiUtils.bytesToUnsignedInts(buffer));
						ActivityStackManager.getInstance().getProfileData().getPayload().setTags(AppUiUtils.bytesToUnsignedInts(buffer));
					}
					break;
				case R.id.scaleseekbar_deadzoneX:
					// Redraws both views on every change, including those caused by refreshViews.
					ovalSize = progress * 64 / 100f;
					deadZoneView.setOvalX(ovalSize);
					deadZoneView.setOvalY(ovalSize);
					deadZoneView.postInvalidate();
					trajectoryView.setOvalX(ovalSize);
					trajectoryView.setOvalY(ovalSize);
					trajectoryView.postInvalidate();
					if (userChanging) {
						userChanging = false;
						// Moving the dead zone zeroes B in the slider and the model. userChanging
						// is already clear, so the nested B callback only redraws. The command
						// sends the zone twice, K, and a B of 0.
						trajectoryBSeekBar.setProgress(0);
						mouseConfig.setWeight(0);
						sendValuesCommand(1, new int[]{progress, progress, trajectoryKSeekBar.getProgress(), 0}, 3, 7, 144);
						mouseConfig.setMode(progress);
						mouseConfig.setLevel(progress);
						ActivityStackManager.getInstance().getProfileData().getPayload().setMode(progress);
						ActivityStackManager.getInstance().getProfileData().getPayload().setLevel(progress);
					}
					break;
				case R.id.scaleseekbar_trajetoryK:
					trajectoryScale = progress / 100f;
					// A K change zeroes the B slider when the stored weight is nonzero. The nested
					// B callback sends nothing because trajectoryBChanged is false, and the K
					// command then carries the new B.
					if (mouseConfig.getWeight()!=0) {
						trajectoryBSeekBar.setProgress(0);
					}
					trajectoryView.setA(trajectoryScale);
					trajectoryView.postInvalidate();
					deadZoneView.setA(trajectoryScale);
					deadZoneView.postInvalidate();
					if (userChanging) {
						userChanging = false;
						sendValuesCommand(1, new int[]{progress, trajectoryBSeekBar.getProgress()}, 3, 8, 144);
						mouseConfig.setRank(progress);
						mouseConfig.setWeight(trajectoryBSeekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getPayload().setRank(progress);
						ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(trajectoryBSeekBar.getProgress());
					}
					break;
				case R.id.scaleseekbar_trajetoryB:
					// B is a fraction of the oval size. For example, B 50 with ovalSize 32 draws
					// at 16.
					float mPtr = progress / 100f * ovalSize;
					trajectoryView.setB(mPtr);
					trajectoryView.postInvalidate();
					deadZoneView.setB(mPtr);
					deadZoneView.postInvalidate();

					// Needs both flags, so only a B step button sends from here.
					if (userChanging && trajectoryBChanged) {
						userChanging = false;
						trajectoryBChanged = false;
						sendValuesCommand(1, new int[]{trajectoryKSeekBar.getProgress(), progress}, 3, 8, 144);
						mouseConfig.setWeight(progress);
						ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(progress);
					}
					break;
				// Area 2 of block 4 carries the walk value and its hold flag together.
				case R.id.scaleseekbar_walkBtn:
					if(userChanging) {
						userChanging = false;
						sendValuesCommand(1, new int[]{progress, walkHoldSwitch.isOpened() ? 1 : 0}, 4, 2, 144);
						functionConfig.setMiddle(progress);
						ActivityStackManager.getInstance().getProfileData().getMeta().setMiddle(progress);
					}
					break;
				// Area 3 of block 4 carries snipe X, snipe Y and the hold flag together.
				case R.id.scaleseekbar_snipeBtnX:
					if(userChanging) {
						userChanging = false;
						sendValuesCommand(1, new int[]{progress, snipeYSeekBar.getProgress(), snipeHoldSwitch.isOpened() ? 1 : 0}, 4, 3, 144);
						functionConfig.setWidth(progress);
						ActivityStackManager.getInstance().getProfileData().getMeta().setWidth(progress);
					}
					break;
				case R.id.scaleseekbar_snipeBtnY:
					if(userChanging) {
						userChanging = false;
						sendValuesCommand(1, new int[]{snipeXSeekBar.getProgress(), progress, snipeHoldSwitch.isOpened() ? 1 : 0}, 4, 3, 144);
						functionConfig.setHeight(progress);
						ActivityStackManager.getInstance().getProfileData().getMeta().setHeight(progress);
					}
					break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * End of a drag: sends the released value once, with the same payloads as the button path. An
	 * official profile is repainted from the model instead.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if ((seekBar.isPressed()) || (seekBar.isInTouchMode())) {
			if (officialType) {
				refreshViews();
				ToastUtil.show(getContext(), R.string.offical_type_tip);
			} else {
				switch (seekBar.getId()) {
					case R.id.scaleseekbar_dpi:
						sendValuesCommand(1, new int[]{seekBar.getProgress() + 1}, 3, 1, 144);
						mouseConfig.setFirst(seekBar.getProgress() + 1);
						ActivityStackManager.getInstance().getProfileData().getPayload().setFirst(seekBar.getProgress() + 1);
						break;
					case R.id.scaleseekbar_deadzone:
						sendValuesCommand(1, new int[]{seekBar.getProgress()}, 3, 2, 144);
						mouseConfig.setSecond(seekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getPayload().setSecond(seekBar.getProgress());
						break;
					case R.id.scaleseekbar_speedx:
						sendValuesCommand(1, new int[]{seekBar.getProgress(), speedYSeekBar.getProgress()}, 3, 3, 144);
						mouseConfig.setThird(seekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getPayload().setThird(seekBar.getProgress());
						break;
					case R.id.scaleseekbar_speedy:
						sendValuesCommand(1, new int[]{speedXSeekBar.getProgress(), seekBar.getProgress()}, 3, 3, 144);
						mouseConfig.setFourth(seekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getPayload().setFourth(seekBar.getProgress());
						break;
					case R.id.scaleseekbar_yx:
						sendValuesCommand(1, new int[]{seekBar.getProgress() & 0xff, seekBar.getProgress() >> 8}, 3, 4, 144);
						mouseConfig.setKeys(new int[]{seekBar.getProgress() & 0xff, seekBar.getProgress() >> 8});
						ActivityStackManager.getInstance().getProfileData().getPayload().setKeys(new int[]{seekBar.getProgress() & 0xff, seekBar.getProgress() >> 8});
						break;
					case R.id.scaleseekbar_BallisticX:
						// Releasing X repeats the cursor and Y update. Nothing is sent.
						updateBallisticCurve(seekBar);
						break;
					case R.id.scaleseekbar_BallisticY:
						// The drag already stored the point through the fromUser path, so this
						// only rebuilds and sends the curve.
						rebuildCurveFromBar(seekBar);
						byte[] buffer = new byte[24];
						for (int m = 0; m < 21; m++) {
							buffer[m] = (byte) (curveResult.get(m) & 0XFF);
						}
						sendRawCommand(2, buffer, 3, 6, 144);
						mouseConfig.setTags(AppUiUtils.bytesToUnsignedInts(buffer));
						ActivityStackManager.getInstance().getProfileData().getPayload().setTags(AppUiUtils.bytesToUnsignedInts(buffer));
						break;
					case R.id.scaleseekbar_deadzoneX:
						// Same as the dead-zone step path: B is zeroed in the slider and the model
						// before the send.
						trajectoryBSeekBar.setProgress(0);
						mouseConfig.setWeight(0);
						sendValuesCommand(1, new int[]{deadZoneXSeekBar.getProgress(), deadZoneXSeekBar.getProgress(), trajectoryKSeekBar.getProgress(), 0}, 3, 7, 144);
						mouseConfig.setMode(seekBar.getProgress());
						mouseConfig.setLevel(seekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getPayload().setMode(seekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getPayload().setLevel(seekBar.getProgress());
						break;
					case R.id.scaleseekbar_trajetoryK:
						sendValuesCommand(1, new int[]{seekBar.getProgress(), trajectoryBSeekBar.getProgress()}, 3, 8, 144);
						mouseConfig.setRank(seekBar.getProgress());
						mouseConfig.setWeight(trajectoryBSeekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getPayload().setRank(seekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(trajectoryBSeekBar.getProgress());
						break;
					case R.id.scaleseekbar_trajetoryB:
						sendValuesCommand(1, new int[]{trajectoryKSeekBar.getProgress(), seekBar.getProgress()}, 3, 8, 144);
						mouseConfig.setWeight(seekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getPayload().setWeight(seekBar.getProgress());
						break;
					case R.id.scaleseekbar_walkBtn:
						sendValuesCommand(1, new int[]{seekBar.getProgress(), walkHoldSwitch.isOpened() ? 1 : 0}, 4, 2, 144);
						functionConfig.setMiddle(seekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getMeta().setMiddle(seekBar.getProgress());
						break;
					case R.id.scaleseekbar_snipeBtnX:
						sendValuesCommand(1, new int[]{seekBar.getProgress(), snipeYSeekBar.getProgress(), snipeHoldSwitch.isOpened() ? 1 : 0}, 4, 3, 144);
						functionConfig.setWidth(seekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getMeta().setWidth(seekBar.getProgress());
						break;
					case R.id.scaleseekbar_snipeBtnY:
						sendValuesCommand(1, new int[]{snipeXSeekBar.getProgress(), seekBar.getProgress(), snipeHoldSwitch.isOpened() ? 1 : 0}, 4, 3, 144);
						functionConfig.setHeight(seekBar.getProgress());
						ActivityStackManager.getInstance().getProfileData().getMeta().setHeight(seekBar.getProgress());
				}
			}
		}
	}

	/**
	 * Unregisters both receivers on their own buses before the fragment is torn down.
	 */
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bleReceiver);
		getContext().unregisterReceiver(mouseInfoReceiver);
		super.onDestroy();
	}

}
