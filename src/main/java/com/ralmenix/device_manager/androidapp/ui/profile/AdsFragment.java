/*
 * Keeps an edited Profile, settings, in step with a connected device for the ADS, mouse, function
 * and pad-key controls on this page. A single control change builds one frame in the shared
 * commandBuffer, stores the same value in settings and calls sendSettingsMessage. That method's
 * Handler broadcasts the frame, starts a timer and shows a loading dialog. Restores and mode
 * changes work differently: they stage 2, 8, 10 or 12 frames in a byte array, send frame 0 and
 * raise a flag, and resultReceiver then sends each next frame while replies carry 1 in byte 4.
 * onCreateView runs loadConfig and then initViews after a 100 ms delay, because initViews copies
 * into the views the settings, curve maps and key list that loadConfig fills. saveProfile writes
 * settings back to profile slot 1 of the stored record, and activate and deactivate register and
 * unregister the receiver.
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
import android.widget.TextView;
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
import com.ralmenix.device_manager.androidapp.model.ConfigBitfields;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.profile.MeasurementData;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_BallisticCurve;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_DeadZone;
import com.ralmenix.device_manager.androidapp.surfaceview.Surfaceview_Trajectory;
import com.ralmenix.device_manager.androidapp.ui.DelayActivity;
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
 * Fragment showing the ADS mouse and function settings.
 *
 * Fragment whose controls mirror a Profile held in settings; the device settings are written as
 * 20-byte packets that share one layout: byte 0 is 0x90, bytes 2 and 3 carry a 16-bit address low
 * byte first, and byte 4 carries the value.
 *
 * Fragment that mirrors a device profile into the ADS controls and builds the 20-byte write
 * packets for the device. Only one packet goes out per call; the rest wait in a packet array.
 *
 * Profile settings screen. Each send method builds one 20-byte frame in commandBuffer and records
 * the same value in settings. loadConfig must run before refreshViews because it loads settings
 * and seeds the curve endpoints.
 *
 * Fragment for the ADS page. Each switch change is written into one shared 20-byte command buffer
 * and broadcast as a profile request. saveProfile stores the edited Profile at index 1 of the
 * saved profile list.
 *
 * Settings page for key mapping, ADS mode, mouse tuning and pad keys. A click either shows or
 * hides a panel, or builds a 20-byte packet in commandBuffer and calls sendSettingsMessage. A
 * value sent to the device is also written into settings, so the in-memory profile matches what
 * the device was told.
 *
 * Settings screen that turns seek bar moves and key assignments into device commands, built in one
 * shared 20-byte buffer and mirrored into the settings profile.
 */
public class AdsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, DeviceEventListener, Saveable {
    /**
     * Inflated in onCreateView only while it is still null, so a later onCreateView returns the
     * same tree. Every findViewById in initViews searches this view.
     */
    private View rootView;

    /**
     * Inflated from mouse_detail with attachToRoot false and then added to adsMousePanel by
     * initViews with match-parent params. The ADS mouse panel therefore shows this layout's
     * contents.
     */
    private View mouseDetailView;

    /**
     * Visible while flag bit 4 of settings is 0 and gone while it is 1. initViews, refreshViews
     * and the fragment_ads_ads switch set it.
     */
    private View adsUseView;

    /*
     *Ads映射
     */
    private View adsFunctionLayout;
    /**
     * Header row whose click flips adsMouseOn, swaps the on/off icon and shows or hides
     * adsMousePanel.
     */
    private RelativeLayout adsMouseLayout;
    /**
     * Header row whose click flips adsFunctionOn and shows or hides adsFunctionLayout.
     */
    private RelativeLayout adsFunctionLayout2;
    /**
     * Keyboard assign row; a click flips keyboardOn and shows or hides keyboardPadLayout.
     */
    private RelativeLayout normalKeyboardLayout;
    /**
     * Bound to the joystick assign row; a click flips joystickOn and shows or hides
     * joystickPadLayout.
     */
    private RelativeLayout curveLayout;
    /**
     * Mouse assign row; a click flips mouseOn and shows or hides mousePadLayout.
     */
    private RelativeLayout normalMouseLayout;

    /**
     * Progress is one below the stored dpi value. sendDpi sends progress + 1, and initViews and
     * refreshViews set progress to getDpi() - 1, so a stored 3 shows as progress 2 and is sent
     * back as 3.
     */
    private NumberScaleDpiSeekbar dpiSeekBar;

    /**
     * Curve editor view. It is handed pointIndexes and valueMap through setListX and setmHashMap,
     * and setNowX/setNowY place its marker at the selected position and value.
     */
    private Surfaceview_BallisticCurve ballisticCurveView;
    /**
     * Redrawn from the deadzone X/Y, trajectory K and trajectory B bars; each of those bar changes
     * sets one parameter here and the same one on trajectoryView.
     */
    private Surfaceview_DeadZone deadZoneView;
    /**
     * Receives the same oval and A/B values as deadZoneView, so the two views always draw from the
     * same inputs.
     */
    private Surfaceview_Trajectory trajectoryView;

    /**
     * Last Y oval value, 64 * progress / 100 from the deadzoneY bar, so progress 50 gives 32.0.
     * The trajetoryB case scales its own fraction by it, so it is 0 until the deadzoneY bar moves.
     */
    private float deadZoneValue;
    /**
     * trajetoryK progress as a fraction, progress / 100f; progress 25 gives 0.25, passed to setA
     * on both oval views.
     */
    private float trajectoryValue;

    /**
     * Shows delayMs followed by "ms"; set from settings.getAdsDelay in initViews and refreshViews
     * and from the delay_time extra in onActivityResult.
     */
    private TextView delayText;

    /**
     * A click opens DelayActivity for a result with request code 0, which onActivityResult checks
     * before using the returned delay.
     */
    private RelativeLayout adsDelayLayout;

    //pkt head
    private int backlightState;
    /**
     * Together with backlightState and the fields below, scratch copies of the eight flag bits.
     * Each flag-byte builder reloads all eight just before use, so no value carries meaning
     * between calls.
     */
    private int flagB;
    private int flagBit2;
    private int flagBit3;
    private int adsState;
    private int flagBit5;
    private int flagBit6;
    private int extraState;

    /**
     * Icon swapped between on and off mipmaps to match adsMouseOn.
     */
    private ImageView adsMouseOnOff;

    /**
     * Icon swapped between on and off mipmaps to match adsFunctionOn.
     */
    private ImageView adsFunctionOnOff;

    /**
     * Icons for the three assign rows, swapped between on and off mipmaps to match keyboardOn,
     * joystickOn and mouseOn.
     */
    private ImageView keyboardSwitch;
    private ImageView joystickSwitch;
    private ImageView mouseSwitch;

    /**
     * Its value goes to address 320 through sendDeadZone and into settings.setDeadZone unchanged;
     * initViews gives it a 0 to 100 scale.
     */
    private NumberScaleSeekbar deadZoneSeekBar;

    /**
     * Holds speedX[0]. sendSpeedX writes it to address 316 and stores {progress, 0} in settings.
     */
    private NumberScaleSeekbar  angleSeekBar;
    /**
     * Holds speedY[0]. sendSpeedY writes it to address 318 and stores {progress, 0}.
     */
    private NumberScaleSeekbar elevationSeekBar;
    /**
     * Edits the two-byte yx value, 0 to 300, not adsDelay. sendYx splits it low byte first into an
     * address 324 frame and into settings.getYx.
     */
    private NumberScaleSeekbar delaySeekBar;
    /**
     * Selects one of the 21 curve positions as currentIndex. It never sends a frame itself; it
     * only moves the Y bar and the curve marker.
     */
    private NumberScaleSeekbar ballisticXSeekBar;
    /**
     * Value, 0 to 100, at currentIndex. Drags and button steps record a control point in valueMap,
     * and applyCurvePoint turns the curve into frames.
     */
    private NumberScaleSeekbar ballisticYSeekBar;
    /**
     * Sent to address 350 by sendDeadZoneX and mirrored in settings.setDeadZoneX; every change
     * also sets the X oval value on both views.
     */
    private NumberScaleSeekbar deadZoneXSeekBar;
    /**
     * Sent to address 351 by sendDeadZoneY. Every change may reset pressureSeekBar to 0 and sets
     * the Y oval value.
     */
    private NumberScaleSeekbar deadZoneYSeekBar;
    /**
     * Holds trajectoryK[0], sent to address 352 by sendTrajectoryK; it is the only bar whose
     * SeekBar max initViews sets directly, to 100.
     */
    private NumberScaleSeekbar offsetSeekBar;
    /**
     * Holds trajectoryB, sent to address 356. The deadzoneY and trajetoryK cases force it to 0
     * while both it and the stored value are non-zero.
     */
    private NumberScaleSeekbar pressureSeekBar;
    /**
     * Holds walkValue, sent to address 297 by sendWalkButton.
     */
    private NumberScaleSeekbar gainSeekBar;
    /**
     * Holds snipeX, sent to address 294 by sendSnipeX.
     */
    private NumberScaleSeekbar snipeXSeekBar;
    /**
     * Holds snipeY, sent to address 295 by sendSnipeY. It differs from delaySeekBar, the yx bar,
     * only in the case of one letter.
     */
    private NumberScaleSeekbar delaySeekbar;

    /**
     * Mirrors the snipeHold flag, bit 1 of the flag byte.
     */
    private Switch lockSwitch;

    /**
     * Mirrors the quickHold flag, bit 2 of the flag byte.
     */
    private Switch autoSwitch;

    /**
     * Mirrors the verticalLook flag, bit 6 of the flag byte.
     */
    private Switch enableSwitch;

    /**
     * Mirrors the backlight flag, bit 0. Its row backlightLayout is hidden in initViews, but the
     * switch is still bound and listened to.
     */
    private Switch backlightSwitch;

    /**
     * Mirrors flag bit 4. Switching it on sends only the flag byte; switching it off sends the
     * eight-frame config built from the connection state.
     */
    private Switch adsSwitch;
    /**
     * Mirrors flag bit 5 and sends the flag byte on each user toggle.
     */
    private Switch adsLockSwitch;

    /**
     * Shows quickOutput: 0 uses output_1, 1 output_3, 2 output_2 and 3 output_4. A click opens
     * OutputSelectDialog.
     */
    private ImageView outputImage;

    /**
     * Outer scroller of the page. The key list's touch listener stops it from intercepting touches
     * until ACTION_UP, so the nested list can scroll.
     */
    private ScrollView adsScrollView;
    /**
     * Replaces the ballistic curve with a straight line and sends it as the two frames staged in
     * ballisticBuffer.
     */
    private Button lineButton;
    /**
     * The four stick direction images are visible in pad modes 1 and 2 and invisible in mode 0.
     */
    private ImageView padStickImage1;
    private ImageView padStickImage2;
    private ImageView padStickImage3;
    private ImageView padStickImage4;

    /**
     * Restores the mouse values from stored profile slot 1 through applyDeviceState.
     * mouseDefaultButton does the same from the asset profile.
     */
    private Button mouseRecoveryButton;
    private Button mouseDefaultButton;

    /**
     * Recovery and default for the function values, both routed through applyProfile and its
     * ten-frame transfer.
     */
    private Button functionRecoveryButton;
    private Button functionDefaultButton;
    /**
     * Pad-key restore, pad-key clear and mouse-key restore; each sends two frames through
     * padBuffer.
     */
    private Button padRecoveryButton, padDeleteButton, padMouseRecoveryButton;

    /**
     * Pad mode selectors writing address 280: dpadButton sends mode 0, leftStickButton mode 1 and
     * padLsButton mode 2. The selected one gets the darkgray background.
     */
    private Button dpadButton;
    private Button leftStickButton;
    private Button padLsButton;
    private Button scrollUpButton;
    private Button scrollDownButton;
    private Button scrollPressButton;
    /**
     * The twelve mouse key buttons hold key codes for slots 22 to 30 and 41 to 43 in their tags.
     * Each writes to address 232 plus its slot.
     */
    private Button mouseLeftButton;
    private Button mouseRightButton;
    private Button mouseForwardButton;
    private Button mouseAfterButton;
    private Button volumeAddButton;
    private Button volumeMinusButton;
    private Button mouseRight1Button;
    private Button mouseRight2Button;
    private Button mouseRight3Button;
    /**
     * Shows the key of the current pad mode: slot 21 in mode 0, 46 in mode 1 and 47 in mode 2. Its
     * tag holds that key code for the next AssignDialog.
     */
    private Button centerButton;

    /**
     * Pad panels shown and hidden by the keyboard, joystick and mouse assign rows.
     */
    private LinearLayout keyboardPadLayout;
    private LinearLayout joystickPadLayout;
    private LinearLayout mousePadLayout;

    /**
     * Hidden by initViews at start-up.
     */
    private RelativeLayout backlightLayout;
    /**
     * Mirrors the walkHold flag, bit 3 of the flag byte.
     */
    private Switch bypassSwitch;
    /**
     * Header row toggling speedPanel1 and speedPanel2 together through speedOn.
     */
    private RelativeLayout speedLayout;

    private RelativeLayout yxLayout;

    private RelativeLayout ballisticLayout;

    private RelativeLayout gameDeadZoneLayout;

    private RelativeLayout trajectoryLayout;

    private RelativeLayout walkLayout;
    private RelativeLayout snipeLayout;
    private RelativeLayout quickLayout;
    /**
     * Shown only after a dpiRL click while dpi_type is 400; onMouseInfo closes it when dpi_type is
     * anything else.
     */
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
     * Static, so it is shared by every instance. loadConfig sets it to the stored flag bit 4, and
     * it stays -1 when no stored record exists.
     */
    public static int currentMode = -1;

    /**
     * Created in onCreateView on the main thread. Message 0 broadcasts commandBuffer with a timer
     * and loading dialog; message 1 stops the timer and closes the dialog.
     */
    private Handler messageHandler;

    /**
     * The type extra of the launching intent. loadConfig calls equals on it, so the intent must
     * carry the extra. sendSettingsMessage sends on device type 3 only when it is
     * "device_profile".
     */
    private String configType;
    /**
     * Entry type of a local profile. 0 selects the game file or xone_offical.txt, and other values
     * select xone_default.txt. It is passed on to DelayActivity as profileType.
     */
    private int profileKind;

    /**
     * Container that receives mouseDetailView; its visibility follows adsMouseOn.
     */
    private LinearLayout adsMousePanel;
    /**
     * Detail panels for the ballistic curve, game dead zone and trajectory rows, each toggled by
     * its own header row.
     */
    private LinearLayout ballisticDetailLayout;
    private LinearLayout gameDeadZoneDetailLayout;
    private LinearLayout trajectoryDetailLayout;

    /**
     * Hold and output rows shown together with the walk, snipe and quick panels.
     */
    private RelativeLayout walkHoldLayout;
    private RelativeLayout snipeHoldLayout;
    private RelativeLayout quickHoldLayout;
    private RelativeLayout quickOutputLayout;
    private RelativeLayout dpiLayout;
    private RelativeLayout deadZoneLayout;

    /**
     * Small on/off icons for the detail header rows, swapped between on_small and off_small.
     */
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
     * Tip buttons; each opens a ConfirmAlert with one string resource.
     */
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

    //提示框
    private ConfirmAlert tipDialog;

    /**
     * Lists buttonItems, 21 rows. A row click opens an AssignDialog and writes the chosen key to
     * address 232 plus the row index.
     */
    private ListView keyboardListView;
    /**
     * Adapter over buttonItems. Pad recovery and pad delete refill that same list and call
     * notifyDataSetChanged, so the list object must not be replaced.
     */
    private KeyMoveAdapter buttonAdapter;
    /**
     * Asset file name chosen by loadConfig; loadProfile reads assets/profile/ followed by this
     * name.
     */
    private String curveFileName;

    /**
     * Supplies the reference key for every AssignDialog. It must be set before any key-assign
     * click, because getButtons() is called on it directly.
     */
    private Profile deviceParams;
    /**
     * Open or closed state of each header row, stored as Boolean wrappers and read with
     * booleanValue. Each click flips it and sets the on/off icon.
     */
    private Boolean adsMouseOn = false;
    /**
     * DPI panel state. It is flipped only while dpi_type is 400 and cleared by onMouseInfo.
     */
    private Boolean adsShown = false;
    private Boolean adsFunctionOn = false;
    private Boolean keyboardOn= false;
    private Boolean joystickOn = false;
    private Boolean mouseOn = false;

    /**
     * Curve control points, mapping position 0 to 20 to a value 0 to 100. It is seeded with 0 to 0
     * and 20 to 100, so interpolation always has both ends.
     */
    private HashMap<Integer, Integer> valueMap = new HashMap<>();
    /**
     * Positions present in valueMap, kept without duplicates by contains checks. applyCurvePoint
     * sorts them ascending before it interpolates.
     */
    private List<Integer> pointIndexes = new ArrayList<>();

    /**
     * Curve position picked by ballisticXSeekBar; the Y bar's value is recorded at this position.
     */
    private int currentIndex = 0;
    /**
     * Scratch neighbours for interpolation. -1 means none was found, and the code then uses 0 or
     * 20. They are reset to -1 after each use so the next search starts clean.
     */
    private int lowerKey = -1;
    private int upperKey = -1;
    /**
     * Full 21-value curve for the device. Control points hold their value and interpolated
     * positions hold value + 128. loadConfig fills it from the stored curve and applyCurvePoint
     * rebuilds it.
     */
    private HashMap<Integer, Integer> outputMap = new HashMap<>();

    /**
     * A long 1, so bitOne << 7 is 128, the mask for bit 7 of a curve entry.
     */
    long bitOne = 1L;

    /**
     * Set by applyCurvePoint. The receiver then builds the second curve frame, address 344, from
     * outputMap positions 15 to 20.
     */
    private boolean configSent = false;
    /**
     * Curve frames sent in the current curve transfer. applyCurvePoint makes it 1, the receiver's
     * 344 frame makes it 2, and the ack after that ends the transfer.
     */
    private int modeChunkIndex = 0;
    /**
     * ADS delay in milliseconds, low byte + 256 × high byte from settings.getAdsDelay, for example
     * {200, 0} gives 200. It is handed to DelayActivity as delayTime.
     */
    private int delayMs = 0;
    /**
     * The one frame every send uses. loadConfig sets byte 0 to 0x90 once, and most builders write
     * only bytes 1 to 19, so they rely on that header still being there.
     */
    private byte[] commandBuffer = new byte[20];
    /**
     * The name extra of the launching intent; for local profiles it is also the profile name.
     */
    private String deviceName = "";
    /**
     * quickOutput value recorded by initViews.
     */
    private int storedSelection = 0;

    /**
     * Title passed to the centre-key AssignDialog; it stays an empty string here.
     */
    private String currentProfile = "";

    /**
     * Record read from PreferenceStore under "key". When it is null, loadConfig keeps the default
     * settings and leaves buttonItems empty.
     */
    private ConfigRecord paramInfo = new ConfigRecord();

    /**
     * The edited profile. loadConfig replaces it with stored profile 1, every send mirrors into
     * it, and saveProfile writes it back.
     */
    private Profile settings = new Profile();

    /**
     * Two staged straight-line frames: address 328 with positions 0 to 14, then address 344 with
     * positions 15 to 20.
     */
    private byte[] ballisticBuffer = new byte[40];
    /**
     * True while the straight-line transfer is running; it is checked first in the receiver.
     */
    private boolean ballisticSent = false;
    /**
     * Next frame in ballisticBuffer; it is 1 after the first send and reset to 0 when the transfer
     * ends.
     */
    private int ballisticIndex = 0;
    /**
     * Next frame in commandPackets for the twelve-frame transfer that applyDeviceState starts.
     */
    private int curveChunkIndex = 0;
    /**
     * Number of pad-key packets already copied out of padBuffer. Pad recovery, pad delete and
     * mouse-pad recovery raise it by one after sending the first packet.
     */
    private int deadZoneChunkIndex = 0;
    /**
     * Next frame in payload for the ten-frame transfer that applyProfile starts.
     */
    private int packetIndex = 0;
    /**
     * Next frame in configPackets for the eight-frame transfer that buildConfigPackets starts.
     */
    private int configPacketIndex = 0;
    /**
     * Twelve staged frames of 20 bytes, 240 in all, filled by applyDeviceState.
     */
    private byte[] commandPackets = new byte[240];
    /**
     * Two staged pad frames of 20 bytes.
     */
    private byte[] padBuffer = new byte[40];
    /**
     * Ten staged frames of 20 bytes, 200 in all, filled by applyProfile.
     */
    private byte[] payload = new byte[200];
    /**
     * Eight staged frames of 20 bytes, 160 in all, filled by buildConfigPackets.
     */
    private byte[] configPackets = new byte[160];
    /**
     * The receiver checks these flags in a fixed order: ballisticSent, isSendingCurve,
     * isSendingDeadZone, dataReady, configUpdated, configSent, isSendingReset. If
     * more than one is set, only the first is advanced.
     */
    private boolean isSendingCurve = false;
    /**
     * Set by pad recovery, pad delete and mouse-pad recovery once the first of their two packets
     * has gone out.
     */
    private boolean isSendingDeadZone = false;
    /**
     * True while applyProfile's ten-frame transfer is running.
     */
    private boolean dataReady = false;
    /**
     * True while buildConfigPackets' eight-frame transfer is running.
     */
    private boolean configUpdated = false;
    /**
     * Passed to ProfileSender.showResult: 0 after a restore from stored slot 1, 1 after a default
     * from the asset file and 2 after pad delete. It is -1 until one of them runs.
     */
    private int currentDeviceId = -1;
    /**
     * Set by the deadzoneY and trajetoryK button steps. After the next reply, and only if no
     * transfer flag is set, the receiver sends one more frame to address 272 with value 0.
     */
    private boolean isSendingReset = false;

    // Handles device responses: each acknowledged chunk triggers the next 20-byte chunk of the pending transfer
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        // Routes each reply to the one pending transfer. An ack sends the next staged frame or,
        // after the last one, stops the timer, closes the dialog, resets the index and buffer and
        // reports success; any other byte 4 does the same cleanup and reports failure.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only replies with the game-setting response action are handled. abortBroadcast at
            // the end is called for each of them, which stops later receivers when the broadcast
            // is ordered.
            if (intent.getAction() == MainActivity.profileGameSettingResponseAction) {
                if (intent != null) {
                    // Reply frame; only byte 4 is read, and the code treats 1 as success and any
                    // other value as failure.
                    byte[] result = intent.getByteArrayExtra("data");
                    // Straight-line transfer: ballisticIndex is 1 after the click sent frame 0, so
                    // this branch sends frame 1 and the following ack ends the transfer.
                    if (ballisticSent) {
                        if (result[4] == 1) {
                            if (ballisticIndex < 2) {
                                for (int i = 0; i < 20; i++) {
                                    commandBuffer[i] = ballisticBuffer[ballisticIndex * 20 + i];
                                }
                                ballisticIndex++;
                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                getActivity().sendBroadcast(intent1);
                            } else {
                                // Cleanup replaces ballisticBuffer with a new zeroed array so no
                                // bytes from this curve remain for the next one.
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                ballisticSent = false;
                                ballisticIndex = 0;
                                ballisticBuffer = new byte[40];
                                ToastUtil.show(getContext(), R.string.parameter_success);
                            }
                        } else {
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            ballisticSent = false;
                            ballisticIndex = 0;
                            ballisticBuffer = new byte[40];
                            ToastUtil.show(getContext(), R.string.parameter_fail);
                        }
                    } else if (isSendingCurve) {
                        if (result[4] == 1) {
                            // The last chunk sent here is index 11, which covers bytes 220-239.
                            // The ack that follows finishes the transfer.
                            if (curveChunkIndex < 12) {
                                for (int i = 0; i < 20; i++) {
                                    commandBuffer[i] = commandPackets[curveChunkIndex * 20 + i];
                                }
                                curveChunkIndex++;
                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                getActivity().sendBroadcast(intent1);
                            } else {
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                isSendingCurve = false;
                                curveChunkIndex = 0;
                                commandPackets = new byte[240];
                                ProfileSender.showResult(getContext(), true, currentDeviceId);
                            }
                        } else {
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            isSendingCurve = false;
                            curveChunkIndex = 0;
                            commandPackets = new byte[240];
                            ProfileSender.showResult(getContext(), false, currentDeviceId);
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
                                getActivity().sendBroadcast(intent1);
                            } else {
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                isSendingDeadZone = false;
                                deadZoneChunkIndex = 0;
                                padBuffer = new byte[40];
                                ProfileSender.showResult(getContext(), true, currentDeviceId);
                            }
                        } else {
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            isSendingDeadZone = false;
                            deadZoneChunkIndex = 0;
                            padBuffer = new byte[40];
                            ProfileSender.showResult(getContext(), false, currentDeviceId);
                        }
                    } else if (dataReady) {
                        if (result[4] == 1) {
                            // The last chunk sent here is index 9, which covers bytes 180-199. The
                            // ack that follows finishes the transfer.
                            if (packetIndex < 10) {
                                for (int i = 0; i < 20; i++) {
                                    commandBuffer[i] = payload[packetIndex * 20 + i];
                                }
                                packetIndex++;
                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                getActivity().sendBroadcast(intent1);
                            } else {
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                dataReady = false;
                                packetIndex = 0;
                                payload = new byte[200];
                                ProfileSender.showResult(getContext(), true, currentDeviceId);
                            }
                        } else {
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            dataReady = false;
                            packetIndex = 0;
                            payload = new byte[200];
                            ProfileSender.showResult(getContext(), false, currentDeviceId);
                        }
                    } else if (configUpdated) {
                        if (result[4] == 1) {
                            if (configPacketIndex < 8) {
                                for (int i = 0; i < 20; i++) {
                                    commandBuffer[i] = configPackets[configPacketIndex * 20 + i];
                                }
                                configPacketIndex++;
                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                getActivity().sendBroadcast(intent1);
                            } else {
                                getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                configUpdated = false;
                                configPacketIndex = 0;
                                configPackets = new byte[160];
                                ToastUtil.show(getContext(), R.string.parameter_success);
                            }
                        } else {
                            getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            configUpdated = false;
                            configPacketIndex = 0;
                            configPackets = new byte[160];
                            ToastUtil.show(getContext(), R.string.parameter_fail);
                        }
                    } else if (configSent) {
                        if (result[4] == 1) {
                            if (modeChunkIndex < 2) {
                                // Length 6 counts the six curve bytes in bytes 4 to 9.
                                commandBuffer[1] = 6;
                                String string = Integer.toBinaryString(344);
                                int keyCount = string.length();
                                if (keyCount <= 16) {
                                    for (int i = 0; i < 16 - keyCount; i++) {
                                        string = "0" + string;
                                    }
                                }

                                commandBuffer[3] = (byte) Integer.parseInt(string.substring(0, 8), 2);
                                commandBuffer[2] = (byte) Integer.parseInt(string.substring(8, 16), 2);

                                for (int i = 4; i < 10; i++) {
                                    // Offsets i + 11 for i from 4 to 9 give positions 15 to 20.
                                    // The byte cast keeps marked values: 60 + 128 = 188 goes out
                                    // as 0xBC.
                                    commandBuffer[i] = (byte) outputMap.get(i + 11).intValue();
                                }

                                // Clears bytes 10 to 19, which still hold curve positions from the
                                // first frame.
                                for (int i = 10; i < 20; i++) {
                                    commandBuffer[i] = 0;
                                }

                                Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                                intent1.putExtra("bytes_20", commandBuffer);
                                getActivity().sendBroadcast(intent1);
                                modeChunkIndex++;
                            } else {
                                modeChunkIndex = 0;
                                configSent = false;
                                getActivity().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                ToastUtil.show(getContext(), R.string.parameter_success);
                            }
                        } else {
                            modeChunkIndex = 0;
                            configSent = false;
                            getActivity().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            ToastUtil.show(getContext(), R.string.parameter_fail);
                        }
                    } else if (isSendingReset) {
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
                        isSendingReset = false;
                        Intent intent1 = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                        intent1.putExtra("bytes_20", commandBuffer);
                        getActivity().sendBroadcast(intent1);
                    } else {
                        messageHandler.sendEmptyMessage(1);
                        if (result[4] == 1) {
                            ToastUtil.show(getContext(), R.string.parameter_success);
                        } else {
                            ToastUtil.show(getContext(), R.string.parameter_fail);
                        }
                    }
                }
                this.abortBroadcast();
            }
        }
    };

    /**
     * PreferenceStore file name. For local profiles it is the profile name; otherwise it is
     * system_system_ followed by the name, an underscore and the number extra.
     */
    private String profileName = "";

    /**
     * Set while a Y drag records a point. onStopTrackingTouch sends the curve only when it is true
     * and then clears it.
     */
    private Boolean curveChanged = false;

    private String selectedFileName = null;

    /**
     * Open or closed state of the mouse and function detail rows, flipped on each header click.
     */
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
     * Rows of the key list, one per settings slot 0 to 20, named Button1 to Button21.
     */
    private List<MeasurementData> buttonItems = new ArrayList<>();

    private boolean isInitialized = false;

    private String statusText = "";
    private RelativeLayout mainLayout;
    private String gameName = null;
    private View extraView;
    private RelativeLayout settingsLayout;
    private RelativeLayout modeLayout;
    private RelativeLayout toggleLayout;
    /**
     * Set by a +/- click just before setProgress, so the bar's onProgressChanged knows to send.
     * Each case clears it before sending, so only one send happens per step.
     */
    private Boolean adjustedByButton = false;
    /**
     * Set just before pressureSeekBar is forced to 0. The trajetoryB case then returns once
     * without redrawing or sending.
     */
    private boolean ignoreNextProgress = false;

    // Builds command 321 in the command buffer with the seek bar level (1-based)
    private void sendDpi(SeekBar seekBar) {
        // Length byte 1. 321 pads to 0000000101000001, so byte 3 gets 0x01 and byte 2 gets 0x41;
        // the address is stored low byte first in byte 2.
        commandBuffer[1] = 1;
        String string = Integer.toBinaryString(321);
        int keyCount = string.length();
        if (keyCount <= 16) {
            for (int i = 0; i < 16 - keyCount; i++) {
                string = "0" + string;
            }
        }

        commandBuffer[3] = (byte) Integer.parseInt(string.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(string.substring(8, 16), 2);
        // Progress 0 is sent as 1, and settings stores the same 1-based value.
        commandBuffer[4] = (byte) (seekBar.getProgress()+1);
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = (byte) 0;
        }
        settings.setDpi(seekBar.getProgress() + 1);
    }


    /**
     * Comments:
     *     applies a profile to the controls and queues its setting packets.
     **/
    private void applyProfile(Profile profile){
        //pkt1
        Profile s = profile;
        // Copies the profile's function values into the switches, bars and settings before any
        // frame is built, so the flag frames below already see the new bits in settings.
        if ( s.getFlags().getBacklight()==1){
            backlightSwitch.setChecked(true);
        }else{
            backlightSwitch.setChecked(false);
        }
        settings.getFlags().setBacklight(s.getFlags().getBacklight());
        gainSeekBar.setProgress(s.getWalkValue());
        settings.setWalkValue(s.getWalkValue());
        if ( s.getFlags().getWalkHold()==1){
            bypassSwitch.setChecked(true);
        }
        else {
            bypassSwitch.setChecked(false);
        }
        settings.getFlags().setWalkHold(s.getFlags().getWalkHold());
        snipeXSeekBar.setProgress(s.getSnipeX());
        settings.setSnipeX(s.getSnipeX());
        delaySeekbar.setProgress(s.getSnipeY());
        settings.setSnipeY(s.getSnipeY());
        if (s.getFlags().getSnipeHold()==1){
            lockSwitch.setChecked(true);
        }else {
            lockSwitch.setChecked(false);
        }
        settings.getFlags().setSnipeHold(s.getFlags().getSnipeHold());
        settings.setQuickOutput(s.getQuickOutput());

        if (s.getFlags().getQuickHold()==1){
            autoSwitch.setChecked(true);
        }else{
            autoSwitch.setChecked(false);
        }
        settings.getFlags().setQuickHold(s.getFlags().getQuickHold());
        settings.setQuickParam(s.getQuickParam());
        settings.setQuickSubParam(s.getQuickSubParam());



        // Ten frames follow, staged in payload at offsets 0, 20, … 180. The frames at offsets 0,
        // 40, 100 and 140 are flag bytes for address 292; the others carry one value each.
        byte []pkt  = new byte[20];
        // Header 0x90 is written into each staged frame, because these frames are copied whole
        // into commandBuffer.
        pkt[0] = (byte)0x90;
        pkt[1] = 2;
        // 0x124 is 292, so byte 2 gets 0x24 and byte 3 gets 0x01.
        String tmp = Integer.toBinaryString(0x124);
        int len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        backlightState = s.getFlags().getBacklight();
        flagB = settings.getFlags().getSnipeHold();
        flagBit2 = settings.getFlags().getQuickHold();
        flagBit3 = settings.getFlags().getWalkHold();
        adsState = settings.getFlags().getFlagBit4();
        flagBit5 = settings.getFlags().getFlagBit5();
        flagBit6 = settings.getFlags().getVerticalLook();
        extraState = settings.getFlags().getFlagBit7();
        // Bits are joined highest first, so snipeHold 1 and walkHold 1 with all others 0 give
        // "00001010", which is 10. Each bit must be 0 or 1, or parseInt in base 2 throws
        // NumberFormatException.
        pkt[4] = (byte)Integer.parseInt(extraState+""+flagBit6+""+flagBit5+""+adsState+""+flagBit3+""+flagBit2+""+flagB+""+backlightState,2);
        pkt[5] = 0;
        for(int i = 6;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i] = pkt[i];
        }

        //pkt2
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x129);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        // Address 0x129 (297) carries walkValue. Values above 127 wrap to a negative byte but keep
        // their bit pattern on the wire.
        pkt[4]=(byte)s.getWalkValue();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+20] = pkt[i];
        }

        //pkt3
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 2;
        tmp = Integer.toBinaryString(0x124);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        // settings already holds the profile's backlight, snipe, quick and walk bits, so this flag
        // frame carries the same byte as the first one.
        backlightState = settings.getFlags().getBacklight();
        flagB = settings.getFlags().getSnipeHold();
        flagBit2 = settings.getFlags().getQuickHold();
        flagBit3 = s.getFlags().getWalkHold();
        adsState = settings.getFlags().getFlagBit4();
        flagBit5 = settings.getFlags().getFlagBit5();
        flagBit6 = settings.getFlags().getVerticalLook();
        extraState = settings.getFlags().getFlagBit7();
        pkt[4] = (byte)Integer.parseInt(extraState+""+flagBit6+""+flagBit5+""+adsState+""+flagBit3+""+flagBit2+""+flagB+""+backlightState,2);
        pkt[5] = 0;
        for(int i = 6;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+40] = pkt[i];
        }


        //pkt4
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x126);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        // Address 0x126 (294) carries snipeX.
        pkt[4]=(byte)s.getSnipeX();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+60] = pkt[i];
        }

        //pkt5
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x127);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        // Address 0x127 (295) carries snipeY.
        pkt[4]=(byte)s.getSnipeY();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+80] = pkt[i];
        }

        //pkt6
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 2;
        tmp = Integer.toBinaryString(0x124);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        backlightState = settings.getFlags().getBacklight();
        flagB = s.getFlags().getSnipeHold();
        flagBit2 = settings.getFlags().getQuickHold();
        flagBit3 = settings.getFlags().getWalkHold();
        adsState = settings.getFlags().getFlagBit4();
        flagBit5 = settings.getFlags().getFlagBit5();
        flagBit6 = settings.getFlags().getVerticalLook();
        extraState = settings.getFlags().getFlagBit7();
        pkt[4] = (byte)Integer.parseInt(extraState+""+flagBit6+""+flagBit5+""+adsState+""+flagBit3+""+flagBit2+""+flagB+""+backlightState,2);
        pkt[5] = 0;
        for(int i = 6;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+100] = pkt[i];
        }

        //pkt7
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x128);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        // Address 0x128 (296) carries quickOutput.
        pkt[4]=(byte)s.getQuickOutput();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+120] = pkt[i];
        }

        //pkt8
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 2;
        tmp = Integer.toBinaryString(0x124);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        backlightState = settings.getFlags().getBacklight();
        flagB = settings.getFlags().getSnipeHold();
        flagBit2 = s.getFlags().getQuickHold();
        flagBit3 = settings.getFlags().getWalkHold();
        adsState = settings.getFlags().getFlagBit4();
        flagBit5 = settings.getFlags().getFlagBit5();
        flagBit6 = settings.getFlags().getVerticalLook();
        extraState = settings.getFlags().getFlagBit7();
        pkt[4] = (byte)Integer.parseInt(extraState+""+flagBit6+""+flagBit5+""+adsState+""+flagBit3+""+flagBit2+""+flagB+""+backlightState,2);
        pkt[5] = 0;
        for(int i = 6;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+140] = pkt[i];
        }

        //pkt9
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x12a);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        // Address 0x12a (298) carries quickParam.
        pkt[4]=(byte)s.getQuickParam();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+160] = pkt[i];
        }


        //pkt10
        pkt = new byte[20];
        pkt[0] = (byte)0x90;
        pkt[1] = 1;
        tmp = Integer.toBinaryString(0x12b);
        len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        pkt[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        pkt[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        // Address 0x12b (299) carries quickSubParam.
        pkt[4]=(byte)s.getQuickSubParam();
        for(int i = 5;i<20;i++){
            pkt[i] = 0;
        }
        for(int i =0;i<20;i++){
            payload[i+180] = pkt[i];
        }



        // packetIndex is 0 after any finished or failed transfer, so this normally copies frame 0;
        // the receiver sends frames 1 to 9.
        for(int i =0;i<20;i++){
            commandBuffer[i] = payload[packetIndex*20+i];
        }
        // Set before sending, so the reply is routed to the dataReady branch.
        dataReady = true;
        packetIndex = packetIndex+1;

        // On device types that sendSettingsMessage skips, nothing is sent and dataReady stays true
        // until some reply arrives.
        sendSettingsMessage();
    }

    /**
     *  Comments:
     *      copies a profile into the current settings.
     *  mode:
     *      0: ADS bit cleared
     *      1: ADS bit set
     *      other: ADS bit kept from the current settings
     **/
    private void applyProfileMode(Profile profile,int mode){
        // Only these function and block values are copied. dpi, speedX, speedY, yx, the curve,
        // deadZoneX/Y, trajectory values, buttons and adsDelay keep their current values.
        settings.setQuickSubParam(profile.getQuickSubParam());
        settings.setPadMode(profile.getPadMode());
        settings.setQuickParam(profile.getQuickParam());
        settings.setWalkValue(profile.getWalkValue());
        settings.setSnipeX(profile.getSnipeX());
        settings.setSnipeY(profile.getSnipeY());
        settings.setQuickOutput(profile.getQuickOutput());
        // A fresh bitfield object replaces settings' flags, so each of the eight bits is set
        // explicitly below.
        ConfigBitfields profileForm = new ConfigBitfields();

        if(mode == 0){
            profileForm.setFlagBit4(0);
        }else if(mode == 1){
            profileForm.setFlagBit4(1);
        }else {
            // The ADS bit is read from the current config before setFlags replaces that config
            // below.
            profileForm.setFlagBit4(settings.getFlags().getFlagBit4());
        }
        // The four hold and backlight bits come from the profile.
        profileForm.setBacklight(profile.getFlags().getBacklight());
        profileForm.setSnipeHold(profile.getFlags().getSnipeHold());
        profileForm.setQuickHold(profile.getFlags().getQuickHold());
        profileForm.setWalkHold(profile.getFlags().getWalkHold());
        // verticalLook, bit 5 and bit 7 stay as they were in settings.
        profileForm.setVerticalLook(settings.getFlags().getVerticalLook());
        profileForm.setFlagBit5(settings.getFlags().getFlagBit5());
        profileForm.setFlagBit7(settings.getFlags().getFlagBit7());
        // From here on settings.getFlags() returns this new object; the old one is no longer
        // referenced by settings.
        settings.setFlags(profileForm);
        settings.setHeaderData(profile.getHeaderData());
        settings.setCurveData(profile.getCurveData());
        settings.setKeyData(profile.getKeyData());
        settings.setSlotData(profile.getSlotData());

        settings.setDeadZone(profile.getDeadZone());

        settings.setExtraData(profile.getExtraData());

    }





    /**
     * Comments:
     *     loads the profile file from assets.
     *
     **/
    private Profile loadProfile(){
        // getResourceAsStream returns null when the file is absent, so the file named by
        // curveFileName must exist under assets/profile for the read to work.
        InputStream is = getClass().getClassLoader().getResourceAsStream("assets/profile/"+curveFileName);
        try {
            // One read into a 512-byte buffer. read may return fewer bytes than requested, and any
            // byte not filled stays 0 in the decoded copy.
            byte[] buf = new byte[512];
            is.read(buf);
            int[] decodeBuf = new int[404];
            for(int i = 0;i<404;i++){
                // & 0xff turns signed bytes into 0 to 255, so 0x90 becomes 144 instead of -112.
                decodeBuf[i] = (buf[i]&0xff);
            }

            // Takes profile index 1 of the parsed frame, the same slot that saveProfile and the
            // recovery cases use.
            return PacketDecoder.parseFrame(decodeBuf).getProfiles().get(1);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(is);
        }
        // Reached only after an IOException was caught and printed.
        return null;
    }


    /**
     * Frame for address 0x140 (320): byte 2 gets 0x40, byte 3 gets 0x01, and byte 4 gets progress
     * as it is.
     */
    private void sendDeadZone(SeekBar seekBar){
        commandBuffer[1] = (byte)0x01;
        String tmp = Integer.toBinaryString(0x140);
        int len = tmp.length();
        if(len<=16){
            int i;
            for( i =0;i<16-len;i++){
                tmp="0"+tmp;
            }
        }
        commandBuffer[3] = (byte)Integer.parseInt(tmp.substring(0,8),2);
        commandBuffer[2] = (byte)Integer.parseInt(tmp.substring(8,16),2);
        // Unlike sendDpi, no offset is added: progress 25 sends and stores 25.
        commandBuffer[4] = (byte)seekBar.getProgress();
        for(int i = 5;i<20;i++){
            commandBuffer[i] = 0;
        }
        settings.setDeadZone(seekBar.getProgress());
    }





    private void applyDeviceState(Profile deviceProfile) {
        // Shows the mouse values of deviceProfile on the bars and copies them into settings, then
        // stages twelve frames in commandPackets and sends the first.
        dpiSeekBar.setProgress((deviceProfile.getDpi() - 1));
        settings.setDpi(deviceProfile.getDpi());
        // yx is two bytes low first: {44, 1} gives 44 + 256 = 300.
        delaySeekBar.setProgress((deviceProfile.getYx()[0] + deviceProfile.getYx()[1]*256));
        // Writes into settings' existing yx array element by element, so that array must hold at
        // least two entries.
        settings.getYx()[0] = deviceProfile.getYx()[0];
        settings.getYx()[1] = deviceProfile.getYx()[1];
        deadZoneSeekBar.setProgress(deviceProfile.getDeadZone());
        settings.setDeadZone(deviceProfile.getDeadZone());
        // Only element 0 of speedX and speedY drives the bars, while setSpeedX and setSpeedY store
        // the whole arrays.
        int offset = deviceProfile.getSpeedX()[0];
        int sensitivity = deviceProfile.getSpeedY()[0];
        angleSeekBar.setProgress(offset);
        settings.setSpeedX(deviceProfile.getSpeedX());
        elevationSeekBar.setProgress(sensitivity);
        settings.setSpeedY(deviceProfile.getSpeedY());
        // The curve maps are rebuilt from scratch. The endpoints are seeded first, and a stored
        // entry at 0 or 20 with bit 7 clear overwrites them.
        valueMap.clear();
        pointIndexes.clear();
        valueMap.put(0, 0);
        valueMap.put(20, 100);
        pointIndexes.add(0);
        pointIndexes.add(20);
        long curveFlag;
        int[] deviceProfileCurveBuffer = deviceProfile.getCurve();
        // Points with bit 7 cleared are set on the curve
        for (int i = 0; i < 21; i++) {
            // For example, entry 0x8F has bit 7 set and is skipped, while 0x32 adds a point with
            // value 50 at that position.
            curveFlag = (deviceProfileCurveBuffer[i] & (bitOne << 7));
            if (curveFlag == 0) {
                valueMap.put(i, deviceProfileCurveBuffer[i]);
                if (!pointIndexes.contains(i)) {
                    pointIndexes.add(i);
                }
            }
        }
        // The editor returns to position 0. pointIndexes.get(0) is position 0 because it was added
        // first, so the Y bar shows that point's value.
        ballisticXSeekBar.setProgress(0);
        ballisticYSeekBar.setProgress(valueMap.get(pointIndexes.get(0)));
        ballisticCurveView.setNowX(0);
        ballisticCurveView.setNowY(0);
        ballisticCurveView.setListX(pointIndexes);
        ballisticCurveView.setmHashMap(valueMap);
        ballisticCurveView.invalidate();
        // The device curve, marked entries included, becomes settings' curve.
        settings.setCurve(deviceProfileCurveBuffer);
        settings.setCurveMode(deviceProfile.getCurveMode());

        // Dead zone X and Y feed both the bars and settings.
        int ladDeadZone = deviceProfile.getDeadZoneX();
        int stickDeadZone = deviceProfile.getDeadZoneY();
        deadZoneXSeekBar.setProgress(ladDeadZone);
        settings.setDeadZoneX(ladDeadZone);
        deadZoneYSeekBar.setProgress(stickDeadZone);
        settings.setDeadZoneY(stickDeadZone);

        // trajectoryK[0] drives the offset bar; the whole array is stored.
        int stickAdsZone = deviceProfile.getTrajectoryK()[0];
        offsetSeekBar.setProgress(stickAdsZone);
        settings.setTrajectoryK(deviceProfile.getTrajectoryK());
        pressureSeekBar.setProgress(deviceProfile.getTrajectoryB());
        settings.setTrajectoryB(deviceProfile.getTrajectoryB());

        // The switch is set with setChecked while not pressed, so onCheckedChanged ignores it.
        if (deviceProfile.getFlags().getVerticalLook() == 1) {
            enableSwitch.setChecked(true);
        }
        else {
            enableSwitch.setChecked(false);
        }
        settings.getFlags().setVerticalLook(deviceProfile.getFlags().getVerticalLook());

        // Each 20-byte packet: header, payload length, address (low, high), payload
        byte[] commandBuffer1 = new byte[20];

        // "10010000" in base 2 is 144, the 0x90 header.
        commandBuffer1[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer1[1] = 0x01;
        // Frame 0: address 321 (bytes 0x41, 0x01) with the stored dpi, which already equals
        // progress + 1.
        String searchTemp = Integer.toBinaryString(321);
        int hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer1[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer1[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer1[4] = (byte)(deviceProfile.getDpi());
        int forPacket = 5;
        while (forPacket < 20) {
            commandBuffer1[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j] = commandBuffer1[j];
        }

        byte[] commandBuffer2 = new byte[20];

        commandBuffer2[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer2[1] = 0x01;
        // Frame 1: address 320 (0x140) with deadZone.
        searchTemp = Integer.toBinaryString(320);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer2[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer2[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer2[4] = (byte)(deviceProfile.getDeadZone());
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer2[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 20] = commandBuffer2[j];
        }

        byte[] commandBuffer3 = new byte[20];

        commandBuffer3[0] = (byte)Integer.parseInt("10010000",2);
        // Frame 2: length 2 at 316 (0x13C), with speedX[0] in byte 4 and byte 5 left 0.
        commandBuffer3[1] = 0x02;
        searchTemp = Integer.toBinaryString(316);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer3[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer3[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer3[4] = (byte)(deviceProfile.getSpeedX()[0]);
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer3[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 40] = commandBuffer3[j];
        }
        byte[] commandBuffer4 = new byte[20];

        commandBuffer4[0] = (byte)Integer.parseInt("10010000",2);
        // Frame 3: length 2 at 318 (0x13E), with speedY[0] in byte 4.
        commandBuffer4[1] = 0x02;
        searchTemp = Integer.toBinaryString(318);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer4[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer4[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer4[4] = (byte)(deviceProfile.getSpeedY()[0]);
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer4[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 60] = commandBuffer4[j];
        }
        byte[] commandBuffer5 = new byte[20];

        commandBuffer5[0] = (byte)Integer.parseInt("10010000",2);
        // Frame 4: length 4 at 324 (0x144), with the two yx bytes low first and two zero bytes.
        commandBuffer5[1] = 0x04;
        searchTemp = Integer.toBinaryString(324);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer5[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer5[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer5[4] = (byte)(deviceProfile.getYx()[0]);
        commandBuffer5[5] = (byte)(deviceProfile.getYx()[1]);
        commandBuffer5[6] = 0x00;
        commandBuffer5[7] = 0x00;
        forPacket = 8;
        while (forPacket < 20) {
            commandBuffer5[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 80] = commandBuffer5[j];
        }
        byte[] commandBuffer6 = new byte[20];

        commandBuffer6[0] = (byte)Integer.parseInt("10010000",2);
        // Frame 5: the flag byte at 292 (0x124).
        commandBuffer6[1] = 0x02;
        searchTemp = Integer.toBinaryString(292);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer6[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer6[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        backlightState = settings.getFlags().getBacklight();
        flagB = settings.getFlags().getSnipeHold();
        flagBit2 = settings.getFlags().getQuickHold();
        flagBit3 = settings.getFlags().getWalkHold();
        adsState = settings.getFlags().getFlagBit4();
        // The field names are swapped relative to sendPacket, but the concatenation below swaps
        // them too, so bit 6 is still verticalLook and bit 5 is still flag bit 5.
        flagBit6 = settings.getFlags().getFlagBit5();
        // verticalLook comes from deviceProfile, and settings received the same value just above.
        flagBit5 = deviceProfile.getFlags().getVerticalLook();
        extraState = settings.getFlags().getFlagBit7();
        // Flag bits packed into one byte, highest bit first
        commandBuffer6[4] = (byte)Integer.parseInt(extraState + "" + flagBit5 + flagBit6 + adsState + flagBit3 + flagBit2 + flagB + backlightState, 2);

        commandBuffer6[5] = 0x00;
        forPacket = 6;
        while (forPacket < 20) {
            commandBuffer6[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 100] = commandBuffer6[j];
        }
        byte[] commandBuffer7 = new byte[20];

        commandBuffer7[0] = (byte)Integer.parseInt("10010000",2);
        // Frame 6: length 16 (0x10) at 328. Byte 4 is 1 and bytes 5 to 19 carry curve positions 0
        // to 14, so 1 + 15 = 16 bytes.
        commandBuffer7[1] = 0x10;
        searchTemp = Integer.toBinaryString(328);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer7[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer7[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer7[4] = 0x01;
        forPacket = 5;
        while (forPacket < 20) {
            // forPacket - 5 runs from 0 to 14. Marked entries such as 163 keep their bit pattern
            // after the byte cast.
            commandBuffer7[forPacket] = (byte)(deviceProfileCurveBuffer[forPacket - 5]);
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 120] = commandBuffer7[j];
        }
        byte[] commandBuffer8 = new byte[20];

        commandBuffer8[0] = (byte)Integer.parseInt("10010000",2);
        // Frame 7: length 6 at 344, carrying curve positions 15 to 20; bytes 10 to 19 stay zero
        // from the new array.
        commandBuffer8[1] = 0x06;
        searchTemp = Integer.toBinaryString(344);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer8[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer8[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        // forPacket + 12 - 1 maps byte 4 to position 15 and byte 9 to position 20.
        forPacket = 4;
        while (forPacket < 10) {
            commandBuffer8[forPacket] = (byte)(deviceProfileCurveBuffer[forPacket + 12 - 1]);
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 140] = commandBuffer8[j];
        }
        byte[] commandBuffer9 = new byte[20];

        commandBuffer9[0] = (byte)Integer.parseInt("10010000",2);
        // Frame 8: address 350 with deadZoneX.
        commandBuffer9[1] = 0x01;
        searchTemp = Integer.toBinaryString(350);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer9[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer9[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer9[4] = (byte)(deviceProfile.getDeadZoneX());
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer9[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 160] = commandBuffer9[j];
        }
        byte[] commandBuffer10 = new byte[20];

        commandBuffer10[0] = (byte)Integer.parseInt("10010000",2);
        // Frame 9: address 351 with deadZoneY.
        commandBuffer10[1] = 0x01;
        searchTemp = Integer.toBinaryString(351);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer10[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer10[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer10[4] = (byte)(deviceProfile.getDeadZoneY());
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer10[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 180] = commandBuffer10[j];
        }
        byte[] commandBuffer11 = new byte[20];

        commandBuffer11[0] = (byte)Integer.parseInt("10010000",2);
        // Offset fills 352 to 355 and pressure follows at 356. getTrajectoryK must return at least 4
        // entries.
        commandBuffer11[1] = 0x04;
        // Frame 10: address 352 with four trajectoryK bytes.
        searchTemp = Integer.toBinaryString(352);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer11[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer11[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer11[4] = (byte)(deviceProfile.getTrajectoryK()[0]);
        commandBuffer11[5] = (byte)(deviceProfile.getTrajectoryK()[1]);
        commandBuffer11[6] = (byte)(deviceProfile.getTrajectoryK()[2]);
        commandBuffer11[7] = (byte)(deviceProfile.getTrajectoryK()[3]);
        forPacket = 8;
        while (forPacket < 20) {
            commandBuffer11[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 200] = commandBuffer11[j];
        }
        byte[] commandBuffer12 = new byte[20];

        commandBuffer12[0] = (byte)Integer.parseInt("10010000",2);
        // Frame 11: address 356 with trajectoryB.
        commandBuffer12[1] = 0x01;
        searchTemp = Integer.toBinaryString(356);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer12[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer12[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer12[4] = (byte)(deviceProfile.getTrajectoryB());
        forPacket = 5;
        while (forPacket < 20) {
            commandBuffer12[forPacket] = 0x00;
            forPacket++;
        }

        for (int j = 0; j < 20; j++) {
            commandPackets[j + 220] = commandBuffer12[j];
        }

        // curveChunkIndex is 0 after any finished transfer, so this copies frame 0; the receiver
        // sends frames 1 to 11.
        for (int j = 0; j < 20; j++) {
            commandBuffer[j] = commandPackets[curveChunkIndex * 20 + j];
        }

        // Set before sending, so the reply goes to the isSendingCurve branch.
        isSendingCurve = true;
        curveChunkIndex = curveChunkIndex + 1;

        sendSettingsMessage();
    }

    /**
     * Frame for address 316 (0x13C): length 2, with progress in byte 4 and zero in byte 5.
     */
    private void sendSpeedX(SeekBar progressSeekBar) {
        commandBuffer[1] = 0x02;
        String searchTemp = Integer.toBinaryString(316);
        int hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }
        commandBuffer[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);
        commandBuffer[4] = (byte)(progressSeekBar.getProgress());
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        // The second element is stored as 0, the same value as byte 5 of the frame.
        int[] angleValues = {progressSeekBar.getProgress(), 0};
        settings.setSpeedX(angleValues);
    }

    /**
     * Stages eight frames in configPackets and sends the first: flag byte (292), walk (297), snipe
     * X and Y together (294), quickParam (298), quickSubParam (299), and the 48-entry key table in
     * three 16-byte frames at 232, 248 and 264.
     */
    private void buildConfigPackets(Profile deviceProfile) {
        // Each 20-byte packet: header, payload length, address (low, high), payload
        byte[] commandBuffer1 = new byte[20];
        commandBuffer1[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer1[1] = 0x02;
        String searchTemp = Integer.toBinaryString(292);
        int hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer1[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer1[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        // The four hold and backlight bits come from deviceProfile, the other four from settings.
        backlightState = deviceProfile.getFlags().getBacklight();
        flagB = deviceProfile.getFlags().getSnipeHold();
        flagBit2 = deviceProfile.getFlags().getQuickHold();
        flagBit3 = deviceProfile.getFlags().getWalkHold();
        // On the ADS switch-off path, applyProfileMode has just set bit 4 of settings to 0, so
        // this frame carries bit 4 cleared.
        adsState = settings.getFlags().getFlagBit4();
        flagBit6 = settings.getFlags().getFlagBit5();
        flagBit5 = settings.getFlags().getVerticalLook();
        extraState = settings.getFlags().getFlagBit7();

        // For example, bit 6 set and quickHold set give "01000100", which is 68.
        commandBuffer1[4] = (byte)Integer.parseInt(extraState + "" + flagBit5 + flagBit6 + adsState + flagBit3 + flagBit2 + flagB + backlightState, 2);

        commandBuffer1[5] = 0x00;
        for (int i = 6; i < 20; i++) {
            commandBuffer1[i] = 0x00;
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i] = commandBuffer1[i];
        }
        byte[] commandBuffer2 = new byte[20];
        commandBuffer2[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer2[1] = 0x01;
        searchTemp = Integer.toBinaryString(297);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer2[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer2[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        // walkValue at 297 (0x129).
        commandBuffer2[4] = (byte)(deviceProfile.getWalkValue());
        for (int i = 5; i < 20; i++) {
            commandBuffer2[i] = 0x00;
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 20] = commandBuffer2[i];
        }
        byte[] commandBuffer3 = new byte[20];
        commandBuffer3[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer3[1] = 0x02;
        searchTemp = Integer.toBinaryString(294);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer3[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer3[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        // Length 2 at 294 writes snipeX to 294 and snipeY to the next address in one frame.
        commandBuffer3[4] = (byte)(deviceProfile.getSnipeX());
        commandBuffer3[5] = (byte)(deviceProfile.getSnipeY());
        for (int i = 6; i < 20; i++) {
            commandBuffer3[i] = 0x00;
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 40] = commandBuffer3[i];
        }
        byte[] commandBuffer4 = new byte[20];
        commandBuffer4[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer4[1] = 0x01;
        searchTemp = Integer.toBinaryString(298);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer4[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer4[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        // quickParam at 298 (0x12A).
        commandBuffer4[4] = (byte)(deviceProfile.getQuickParam());
        for (int i = 5; i < 20; i++) {
            commandBuffer4[i] = 0x00;
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 60] = commandBuffer4[i];
        }
        byte[] commandBuffer5 = new byte[20];
        commandBuffer5[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer5[1] = 0x01;
        searchTemp = Integer.toBinaryString(299);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer5[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer5[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        // quickSubParam at 299 (0x12B).
        commandBuffer5[4] = (byte)(deviceProfile.getQuickSubParam());
        for (int i = 5; i < 20; i++) {
            commandBuffer5[i] = 0x00;
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 80] = commandBuffer5[i];
        }
        byte[] commandBuffer6 = new byte[20];
        commandBuffer6[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer6[1] = 0x10;
        // The setting table goes out in three 16-byte packets at 232, 248 and 264. 232 + 16 = 248
        // and 248 + 16 = 264, so getButtons must hold at least 48 entries.
        searchTemp = Integer.toBinaryString(232);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer6[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer6[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        // Entries 0 to 15 fill bytes 4 to 19.
        for (int i = 4; i < 20; i++) {
            commandBuffer6[i] = (byte)(deviceProfile.getButtons()[i - 4]);
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 100] = commandBuffer6[i];
        }
        byte[] commandBuffer7 = new byte[20];
        commandBuffer7[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer7[1] = 0x10;
        // 248 is 0x00F8, so byte 2 gets 0xF8 and byte 3 gets 0x00.
        searchTemp = Integer.toBinaryString(248);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer7[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer7[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        for (int i = 4; i < 20; i++) {
            // Entries 16 to 31.
            commandBuffer7[i] = (byte)(deviceProfile.getButtons()[i - 4 + 16]);
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 120] = commandBuffer7[i];
        }
        byte[] commandBuffer8 = new byte[20];
        commandBuffer8[0] = (byte)Integer.parseInt("10010000",2);
        commandBuffer8[1] = 0x10;
        // 264 is 0x0108, so byte 2 gets 0x08 and byte 3 gets 0x01.
        searchTemp = Integer.toBinaryString(264);
        hex_length = searchTemp.length();
        if (hex_length <= 16) {
            int hex_offset = 0;
            while (hex_offset < (16 - hex_length)) {
                searchTemp = "0" + searchTemp;
                hex_offset++;
            }
        }

        commandBuffer8[3] = (byte)Integer.parseInt(searchTemp.substring(0, 8), 2);
        commandBuffer8[2] = (byte)Integer.parseInt(searchTemp.substring(8, 16), 2);

        for (int i = 4; i < 20; i++) {
            // Entries 32 to 47, which include the pad-mode centre keys at 46 and 47.
            commandBuffer8[i] = (byte)(deviceProfile.getButtons()[i - 4 + 32]);
        }
        for (int i = 0; i < 20; i++) {
            configPackets[i + 140] = commandBuffer8[i];
        }

        // configPacketIndex is 0 after any finished transfer, so this copies frame 0; the receiver
        // sends frames 1 to 7.
        for (int i = 0; i < 20; i++) {
            commandBuffer[i] = configPackets[configPacketIndex * 20 + i];
        }

        // Set before sending, so the reply goes to the configUpdated branch.
        configUpdated = true;
        configPacketIndex = configPacketIndex + 1;

        sendSettingsMessage();
    }

    /**
     * Frame for address 318 (0x13E): length 2, with progress in byte 4 and zero in byte 5.
     */
    private void sendSpeedY(SeekBar seekBar) {
        commandBuffer[1] = 0x02; //数据长度
        String binary = Integer.toBinaryString(318);
        int bitCount = binary.length(); //计算位数
        if (bitCount <= 16) {
            int needFill = 16 - bitCount;
            for (int i = 0; i < needFill; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        // Stored as {progress, 0}, the same shape sendSpeedX uses.
        int[] value_1 = new int[2];
        value_1[0] = seekBar.getProgress();
        value_1[1] = 0;
        settings.setSpeedY(value_1);
    }

    /**
     * Frame for address 324 (0x144): length 4, with the 16-bit progress low byte first in bytes 4
     * and 5 and zeros in bytes 6 and 7.
     */
    private void sendYx(SeekBar seekBar) {
        commandBuffer[1] = 0x04; //数据长度
        String binary = Integer.toBinaryString(324);
        int bitNumber = binary.length(); //返回Int值转为二进制后的有效位数
        //将二进制数据转换为16位二进制
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从数据的高字节开始设置
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        //发送数据操作
        String binary1 = Integer.toBinaryString(seekBar.getProgress());
        int bitNumber1 = binary1.length(); //返回Int值转为二进制后的有效位数
        //将二进制数据转换为16位二进制
        if (bitNumber1 <= 16) {
            int temp1 = 16 - bitNumber1;
            for (int i = 0; i < temp1; i++)
                binary1 = "0" + binary1;
        }
        commandBuffer[5] = (byte) Integer.parseInt(binary1.substring(0, 8), 2);
        commandBuffer[4] = (byte) Integer.parseInt(binary1.substring(8, 16), 2);
        commandBuffer[6] = 0;
        commandBuffer[7] = 0;
        for (int i = 8; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }

        // Stored low byte first, so 300 becomes {44, 1, 0, 0}; initViews reads it back as 44 + 256
        // × 1.
        int value_1[] = new int[4];
        value_1[0] = Integer.parseInt(binary1.substring(8, 16), 2);
        value_1[1]=  Integer.parseInt(binary1.substring(0, 8), 2);
        value_1[2] = 0;
        value_1[3] = 0;
        settings.setYx(value_1);
    }

    /**
     * Moves the curve selection to the X bar's position and sets the Y bar to that position's
     * value. The value is either the control point's own value or a linear interpolation between
     * its nearest neighbours.
     */
    private void updateCurveFromSeek(SeekBar seekBar) {
        currentIndex = seekBar.getProgress();
        // A control point shows its own value.
        if (valueMap.get(currentIndex) != null) {
            ballisticYSeekBar.setProgress(valueMap.get(currentIndex));
        } else {
            // find the nearest control points around the current index
            for (int i = 1; i < 20; i++) {
                // For i from 1 to 19, each control point below currentIndex overwrites lowerKey,
                // so the nearest one wins. The first point above sets upperKey, and i = 20 ends
                // the outer loop.
                if (currentIndex > i) {
                    for (int j = 0; j < pointIndexes.size(); j++) {
                        if (pointIndexes.get(j) == i) {
                            lowerKey = i;
                            break;
                        }
                    }
                } else if (currentIndex < i) {
                    for (int j = 0; j < pointIndexes.size(); j++) {
                        if (pointIndexes.get(j) == i) {
                            upperKey = i;
                            i = 20;
                            break;
                        }
                    }
                }
            }
            // With no point found on a side, the endpoints 0 and 20 are used; valueMap always
            // holds them.
            if (lowerKey == -1) {
                lowerKey = 0;
            }
            if (upperKey == -1) {
                upperKey = 20;
            }
            int lowerValue = valueMap.get(lowerKey);
            int upperValue = valueMap.get(upperKey);
            int lower = lowerKey, upper = upperKey, mid = currentIndex;
            lowerKey = -1;
            upperKey = -1;
            // Integer arithmetic truncates. Lower point 4 with value 20 and upper point 10 with
            // value 80 at position 7 give 60 × 3 / 6 + 20 = 50, and 0 to 6 with values 0 to 10 at
            // position 1 give 10 / 6 = 1.
            int value = ((upperValue - lowerValue) * (mid - lower) / (upper - lower) +
                    lowerValue);
            // This setProgress call has fromUser false, and adjustedByButton is already false, so
            // the Y case only moves the marker and records no point.
            ballisticYSeekBar.setProgress(value);
        }

        ballisticCurveView.setNowX(seekBar.getProgress());
        ballisticCurveView.invalidate();
    }

    /**
     * Rebuilds outputMap for all 21 positions from the control points, writes the raw Y value into
     * settings' curve, and stages the first curve frame in commandBuffer. It does not send; the
     * caller calls sendSettingsMessage next.
     */
    private void applyCurvePoint(SeekBar seekBar) {
        // Orders Integer positions ascending; the raw Comparator needs the casts.
        Comparator ascending = new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                int result = 0;
                int firstValue = (Integer) first;
                int secondValue = (Integer) second;
                if (firstValue < secondValue) {
                    result = -1;
                } else if (firstValue != secondValue && firstValue > secondValue) {
                    result = 1;
                }
                return result;
            }
        };
        // Sorting lets the backward and forward scans below find the nearest lower and upper
        // points.
        Collections.sort(pointIndexes, ascending);
        // matched is 1 when position i is a control point and is reset for the next position.
        int matched = 0;
        for (int i = 0; i < 21; i++) {
            for (int j = 0; j < pointIndexes.size(); j++) {
                if (i == pointIndexes.get(j)) {
                    outputMap.put(i, valueMap.get(pointIndexes.get(j)));
                    matched = 1;
                    break;
                }
            }
            if (matched == 0) {
                // interpolate between the nearest control points
                for (int j = pointIndexes.size() - 1; j >= 0; j--) {
                    // Scanning from the end, the first point below i is the nearest lower one; the
                    // forward scan that follows finds the nearest upper one.
                    if (pointIndexes.get(j) < i) {
                        lowerKey = pointIndexes.get(j);
                        break;
                    }
                }
                for (int j = 0; j < pointIndexes.size(); j++) {
                    if (pointIndexes.get(j) > i) {
                        upperKey = pointIndexes.get(j);
                        break;
                    }
                }
                if (lowerKey == -1) {
                    lowerKey = 0;
                }
                if (upperKey == -1) {
                    upperKey = 20;
                }
                int lowerValue = valueMap.get(lowerKey);
                int upperValue = valueMap.get(upperKey);
                int lower = lowerKey, upper = upperKey;
                lowerKey = -1;
                upperKey = -1;
                // For example, points 0 (0) and 20 (100) give position 7 the value 100 × 7 / 20 =
                // 35.
                outputMap.put(i, (upperValue - lowerValue) * (i - lower) / (upper - lower) + lowerValue);
            } else {
                matched = 0;
            }
        }
        // settings' curve is edited in place at the X bar's position with the unmarked Y value,
        // for example curve[4] = 60, and curve mode becomes 1.
        int linearIndex = ballisticXSeekBar.getProgress();
        int linearValue = seekBar.getProgress();
        int[] linearValues = settings.getCurve();
        linearValues[linearIndex] = linearValue;
        settings.setCurve(linearValues);
        settings.setCurveMode(1);
        // interpolated points are flagged with the high bit
        for (int i = 0; i < 21; i++) {
            // Each call rebuilds all 21 entries before this step, so the mark is added once and
            // not stacked; an interpolated 35 becomes 163.
            if (!pointIndexes.contains(i)) {
                int value = outputMap.get(i);
                outputMap.put(i, value + 128);
            }
        }
        // First curve frame: length 16 at 328 (0x148). Byte 4 is 1 and bytes 5 to 19 carry
        // positions 0 to 14.
        commandBuffer[1] = 0x10; //数据长度
        String command = Integer.toBinaryString(328);
        int bitCount = command.length(); //计算位数
        if (bitCount <= 16) {
            int needFill = 16 - bitCount;
            for (int i = 0; i < needFill; i++)
                command = "0" + command;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(command.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(command.substring(8, 16), 2);
        commandBuffer[4] = 1;
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = (byte) outputMap.get(i - 5).intValue();
        }
        // modeChunkIndex goes from 0 to 1, so the receiver sends one more frame (344) and the ack
        // after it ends the transfer.
        configSent = true;
        modeChunkIndex++;
    }

    /**
     * Frame for address 350 (0x15E): byte 2 gets 0x5E and byte 3 gets 0x01.
     */
    private void sendDeadZoneX(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(350);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setDeadZoneX(seekBar.getProgress());
    }

    /**
     * Frame for address 351 (0x15F).
     */
    private void sendDeadZoneY(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(351);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setDeadZoneY(seekBar.getProgress());
    }

    /**
     * Frame for address 352 (0x160): length 4, but only byte 4 carries progress.
     */
    private void sendTrajectoryK(SeekBar seekBar) {
        commandBuffer[1] = 0x04; //数据长度
        String binary = Integer.toBinaryString(352);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        // Stored as {progress, 0, 0, 0}, which replaces the other three trajectoryK entries with
        // 0.
        int[] values = new int[4];
        values[0] = seekBar.getProgress();
        values[1] = 0;
        values[2] = 0;
        values[3] = 0;
        settings.setTrajectoryK(values);
    }

    /**
     * Frame for address 356 (0x164) with progress in byte 4.
     */
    private void sendTrajectoryB(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(356);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setTrajectoryB(seekBar.getProgress());
    }

    /**
     * Frame for address 297 (0x129), the same address as applyProfile's walk frame.
     */
    private void sendWalkButton(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(297);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setWalkValue(seekBar.getProgress());
    }

    /**
     * Frame for address 294 (0x126) with length 1, so only snipeX is written.
     */
    private void sendSnipeX(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(294);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setSnipeX(seekBar.getProgress());
    }

    /**
     * Frame for address 295 (0x127), the address just after snipeX.
     */
    private void sendSnipeY(SeekBar seekBar) {
        commandBuffer[1] = 0x01; //数据长度
        String binary = Integer.toBinaryString(295);
        int bitNumber = binary.length();
        if (bitNumber <= 16) {
            int temp = 16 - bitNumber;
            for (int i = 0; i < temp; i++)
                binary = "0" + binary;
        }
        //从高字节开始设置数据
        commandBuffer[3] = (byte) Integer.parseInt(binary.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(binary.substring(8, 16), 2);
        commandBuffer[4] = (byte) seekBar.getProgress();
        for (int i = 5; i < 20; i++) {
            commandBuffer[i] = 0x00;
        }
        settings.setSnipeY(seekBar.getProgress());
    }

    /**
     * Must run once per instance, before initViews. pointIndexes.add has no duplicate check here,
     * and buttonItems is only appended to.
     */
    public void loadConfig() {
        valueMap.put(0, 0);
        valueMap.put(20, 100);
        pointIndexes.add(0);
        pointIndexes.add(20);

        // The only general write of the header byte; later single-frame builders leave byte 0
        // alone.
        commandBuffer[0] = (byte)0x90;
        // Both extras come from the hosting activity's intent. configType must be present because
        // equals is called on it next.
        deviceName = getActivity().getIntent().getStringExtra("name");
        configType = getActivity().getIntent().getStringExtra("type");
        if (configType.equals("local_profile")) {
            profileName = deviceName;
            DatabaseAccess databaseAccess = new DatabaseAccess(getContext());
            // The database must hold an entry for this name, since its type is read without a null
            // check.
            ReportEntry entry = databaseAccess.findProfileByName(profileName);
            profileKind = entry.getType();
            // Type 0 with a title uses the entry's game for the file name, for example a game
            // "abc" gives "abc.txt"; other types use xone_default.txt.
            if (profileKind == 0) {
                if (entry.getTitle() != null) {
                    gameName = entry.getGame();
                    curveFileName = gameName + ".txt";
                } else {
                    curveFileName = "xone_offical.txt";
                }
            } else {
                curveFileName = "xone_default.txt";
            }
        } else {
            // For example, name "pad" with number 2 gives "system_system_pad_2"; a missing number
            // gives -1.
            profileName = "system_system_" + deviceName + "_" + getActivity().getIntent().getIntExtra("number", -1);
            curveFileName = "xone_default.txt";
        }
        // Asset profile used as the reference key in every AssignDialog.
        deviceParams = loadProfile();
        PreferenceStore store = new PreferenceStore(getContext(), profileName);
        paramInfo = store.getObject("key", ConfigRecord.class);
        if (paramInfo != null) {

            // Stored profile 1 becomes the edited profile; the record must hold at least two
            // profiles.
            settings = paramInfo.getProfiles().get(1);
            currentMode = settings.getFlags().getFlagBit4();
            // outputMap starts equal to the stored curve, marks included.
            for (int i = 0; i < 21; i++)
                outputMap.put(i, settings.getCurve()[i]);

            // The key array must hold at least 21 entries for the list rows.
            int[] result = settings.getButtons();
            for (int i = 0; i < 21; i++) {
                MeasurementData data = new MeasurementData();
                data.setUnit(InputUtils.getButtonName(result[i]));
                data.setCount(result[i]);
                data.setName("Button" + (i + 1));
                buttonItems.add(data);
            }
        }
    }

    /**
     * Copies settings back into the ADS, mouse and function controls after applyProfileMode
     * changed them. It skips the key buttons and storedSelection that initViews also sets.
     */
    public void refreshViews() {

        // Nothing changes on screen unless both adsDelay and buttons exist.
        if (settings.getAdsDelay() != null && settings.getButtons() != null) {
            // Bit 4 drives both the switch and adsUseView.
            if (settings.getFlags().getFlagBit4() == 1) {
                adsSwitch.setChecked(true);
                adsUseView.setVisibility(View.GONE);
            } else {
                adsSwitch.setChecked(false);
                adsUseView.setVisibility(View.VISIBLE);
            }
            int[] temp = settings.getAdsDelay();
            // Low byte + 256 × high byte, for example {10, 1} gives 266.
            delayMs = temp[0] + temp[1] * 256;
            delayText.setText(this.delayMs + "ms");

            if (settings.getFlags().getFlagBit5() == 1)
                adsLockSwitch.setChecked(true);
            else
                adsLockSwitch.setChecked(false);
            // Stored dpi is 1-based and progress 0-based.
            dpiSeekBar.setProgress(settings.getDpi() - 1);
            delaySeekBar.setProgress(settings.getYx()[0] + settings.getYx()[1] * 256);
            deadZoneSeekBar.setProgress(settings.getDeadZone());
            angleSeekBar.setProgress(settings.getSpeedX()[0]);
            elevationSeekBar.setProgress(settings.getSpeedY()[0]);

            int[] values = settings.getCurve(); // gets the previously set value
            for (int i = 0; i < 21; i++) {
                // bitOne << 7 is 128. A clear bit 7 marks a control point, and a set bit marks
                // an interpolated value written by applyCurvePoint.
                if ((values[i] & (bitOne << 7)) == 0x00) {
                    // populate the map
                    valueMap.put(i, values[i]);
                    // record it as a control point
                    if (!pointIndexes.contains(i))
                        pointIndexes.add(i);
                }
            }
            // valueMap and pointIndexes are not cleared first. Points from earlier edits stay, and
            // unmarked stored entries overwrite values at their positions.
            ballisticCurveView.invalidate();
            ballisticXSeekBar.setProgress(0);
            // Shows the value of the first entry in pointIndexes.
            ballisticYSeekBar.setProgress(valueMap.get(pointIndexes.get(0)));
            deadZoneXSeekBar.setProgress(settings.getDeadZoneX());
            deadZoneYSeekBar.setProgress(settings.getDeadZoneY());
            int pressure = settings.getTrajectoryB();
            offsetSeekBar.setProgress(settings.getTrajectoryK()[0]);
            pressureSeekBar.setProgress(pressure);
            if (settings.getFlags().getVerticalLook() == 1)
                enableSwitch.setChecked(true);
            else
                enableSwitch.setChecked(false);
            if (settings.getFlags().getBacklight() == 1)
                backlightSwitch.setChecked(true);
            else
                backlightSwitch.setChecked(false);
            gainSeekBar.setProgress(settings.getWalkValue());
            if (settings.getFlags().getWalkHold() == 1)
                bypassSwitch.setChecked(true);
            else
                bypassSwitch.setChecked(false);
            snipeXSeekBar.setProgress(settings.getSnipeX());
            delaySeekbar.setProgress(settings.getSnipeY());
            if (settings.getFlags().getSnipeHold() == 1)
                lockSwitch.setChecked(true);
            else
                lockSwitch.setChecked(false);
            if (settings.getFlags().getQuickHold() == 1)
                autoSwitch.setChecked(true);
            else
                autoSwitch.setChecked(false);

            // Values outside 0 to 3 leave the current image unchanged.
            switch (settings.getQuickOutput()) {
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
        }

    }

	public void initViews() {
		// Binds the views, wires listeners, sets bar scales and then copies settings into the
		// controls, so it needs loadConfig to have filled settings, the curve maps and
		// buttonItems.
		adsMousePanel = (LinearLayout) rootView.findViewById(R.id.mouseLL);
		// Inflated without attaching and then added with match-parent params.
		mouseDetailView = LayoutInflater.from(getContext()).inflate(
				R.layout.mouse_detail, adsMousePanel, false);
		LayoutInflater inFlater = LayoutInflater.from(getContext());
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
		// This fragment implements every listener interface, so all clicks, switch changes and bar
		// moves come back to its own methods.
		adsDelayLayout.setOnClickListener(this);
		adsSwitch.setOnCheckedChangeListener(this);
		adsLockSwitch.setOnCheckedChangeListener(this);
		adsMouseLayout.setOnClickListener(this);
		adsFunctionLayout2.setOnClickListener(this);
		normalKeyboardLayout.setOnClickListener(this);
		curveLayout.setOnClickListener(this);
		normalMouseLayout.setOnClickListener(this);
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
		padRecoveryButton = (Button) rootView.findViewById(R.id.pad_recovery);
		padDeleteButton = (Button) rootView.findViewById(R.id.pad_delete);
		padMouseRecoveryButton = (Button) rootView.findViewById(R.id.pad_mouse_recovery);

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

		// The DPI header row starts hidden.
		dpiLayout.setVisibility(View.GONE);

		// Every +/- button goes to onClick, which sets adjustedByButton and steps its bar by one.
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
		padRecoveryButton.setOnClickListener(this);
		padDeleteButton.setOnClickListener(this);
		padMouseRecoveryButton.setOnClickListener(this);
		centerButton.setOnClickListener(this);
		dpadButton.setOnClickListener(this);
		leftStickButton.setOnClickListener(this);
		padLsButton.setOnClickListener(this);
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
		lineButton.setOnClickListener(this);

		// All bars report here. onProgressChanged sends only for button steps, and
		// onStopTrackingTouch sends after drags.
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

		// The DPI bar has a 400 to 3200 scale; its progress still holds the 0-based level that
		// sendDpi adds one to.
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
		// The backlight row is hidden at start-up.
		backlightLayout.setVisibility(View.GONE);
		bypassSwitch = (Switch) rootView.findViewById(R.id.walk_hold);
		lockSwitch = (Switch) rootView.findViewById(R.id.snipe_hold);
		outputImage = (ImageView) rootView.findViewById(R.id.quick_output);
		autoSwitch = (Switch) rootView.findViewById(R.id.quick_hold);
		enableSwitch = (Switch) rootView.findViewById(R.id.vertical_look_hold);
		backlightSwitch = (Switch) rootView.findViewById(R.id.backlight_hold);

		bypassSwitch.setOnCheckedChangeListener(this);
		lockSwitch.setOnCheckedChangeListener(this);
		enableSwitch.setOnCheckedChangeListener(this);
		backlightSwitch.setOnCheckedChangeListener(this);
		autoSwitch.setOnCheckedChangeListener(this);
		outputImage.setOnClickListener(this);

		keyboardListView = (ListView) rootView
				.findViewById(R.id.xone_keyboard_listview);
		// The adapter holds buttonItems, so later in-place changes show after
		// notifyDataSetChanged.
		buttonAdapter = new KeyMoveAdapter(getContext(), buttonItems);
		keyboardListView.setAdapter(buttonAdapter);
		// keep the outer scroll view from stealing the list's touch events
		keyboardListView.setOnTouchListener(new View.OnTouchListener() {
			// On ACTION_UP the outer scroll view may intercept again; every other action asks it
			// and its parents to stay out. Returning false lets the list handle the touch itself.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					adsScrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					adsScrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		// Row clicks go to onItemClick.
		keyboardListView.setOnItemClickListener(this);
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
		// X bar progress 0 to 20 is used as currentIndex, the curve position.
		ballisticXSeekBar.setRealityMin(0);
		ballisticXSeekBar.setRealityMax(100);
		ballisticXSeekBar.setRang(5);
		ballisticXSeekBar.setLast(20);
		ballisticYSeekBar.setRealityMin(0);
		ballisticYSeekBar.setRealityMax(100);
		ballisticYSeekBar.setRang(1);
		ballisticYSeekBar.setLast(100);

		// Waits until the curve view has a visible rect with a non-zero centre, then passes the
		// centre once and removes itself. The focus request on dpiSeekBar runs on each layout pass
		// this listener sees.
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

						dpiSeekBar.setFocusable(true);
						dpiSeekBar.setFocusableInTouchMode(true);
						dpiSeekBar.requestFocus();
					}
				});
		// Same pattern for the dead-zone view, which receives its centre through setCenter.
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
						// Like the two listeners above, both coordinates must be non-zero.
						if (rect.centerX() != 0 && rect.centerY() != 0) {
							// Removed on the first pass with both coordinates non-zero.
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

		// Dead zone, trajectory, walk and snipe bars all use a 0 to 100 scale in steps of 1.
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
		// The only bar whose SeekBar max is set directly, to 100.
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

		// The curve view is handed both maps here; applyDeviceState and the straight-line reset
		// hand them again after rebuilding them.
		ballisticCurveView.setListX(pointIndexes);
		ballisticCurveView.setmHashMap(valueMap);
		ballisticCurveView.postInvalidate();
		// Same guard as refreshViews: both adsDelay and buttons must exist.
		if (this.settings.getAdsDelay() != null && this.settings.getButtons() != null) {

			if (this.settings.getFlags().getFlagBit4() == 1) {
				adsSwitch.setChecked(true);
				adsUseView.setVisibility(View.GONE);
			} else {
				adsSwitch.setChecked(false);
				adsUseView.setVisibility(View.VISIBLE);
			}
			// delay is stored as two bytes, low byte first
			int[] delayBytes = this.settings.getAdsDelay();
			// For example, {200, 0} gives 200.
			int delay = delayBytes[0] + 256 * delayBytes[1];
			delayMs = delay;
			delayText.setText(delayMs + "ms");
			if (this.settings.getFlags().getFlagBit5() == 1) {
				adsLockSwitch.setChecked(true);
			} else {
				adsLockSwitch.setChecked(false);
			}

			dpiSeekBar.setProgress(this.settings.getDpi() - 1);
			// yx uses the same low-byte-first layout. For example, {44, 1} gives 300, which
			// is the top value of delaySeekBar.
			delaySeekBar.setProgress(this.settings.getYx()[0]
					+ this.settings.getYx()[1] * 256);
			// Dead zone is shown as stored, with no offset.
			deadZoneSeekBar.setProgress(this.settings.getDeadZone());
			// Only element 0 of each speed array feeds the bars.
			int speedX = this.settings.getSpeedX()[0];
			int speedY = this.settings.getSpeedY()[0];
			angleSeekBar.setProgress(speedX);
			elevationSeekBar.setProgress(speedY);

			// points with bit 7 set are not part of the curve
			int[] bytes = this.settings.getCurve();
			// Reads exactly 21 entries, so getCurve() must return at least 21 values or
			// this throws. The count matches the 21 positions of ballisticXSeekBar, 0 to 100 in
			// steps of 5.
			for (int j = 0; j < 21; j++) {
				// The shift binds tighter than the AND, so the mask is 1 << 7 = 0x80, widened to
				// long because bitOne is long. A byte of 0x85 is skipped, while 0x05 is kept with
				// the value 5.
				if ((bytes[j] & bitOne << 7) == 0) {
					// Marked entries hold value + 128 and are left out, so only control points
					// reach the editor.
					valueMap.put(j, bytes[j]);

					if (!pointIndexes.contains(Integer.valueOf(j))) {
						pointIndexes.add(Integer.valueOf(j));
					}
				}
			}
			// Redraws the curve from the just-filled maps.
			ballisticCurveView.invalidate();
			// The Y bar shows the value at the first entry of pointIndexes, which is 0 after a
			// fresh loadConfig.
			ballisticXSeekBar.setProgress(0);
			ballisticYSeekBar.setProgress(valueMap.get(pointIndexes.get(0))
					.intValue());

			// Dead zone X and Y go to the bars unchanged.
			int deadX = this.settings.getDeadZoneX();
			int deadY = this.settings.getDeadZoneY();
			deadZoneXSeekBar.setProgress(deadX);
			deadZoneYSeekBar.setProgress(deadY);

			// Pressure is set after offset.
			int range = this.settings.getTrajectoryB();
			int offset = this.settings.getTrajectoryK()[0];
			offsetSeekBar.setProgress(offset);
			pressureSeekBar.setProgress(range);

			if (this.settings.getFlags().getVerticalLook() == 1) {
				enableSwitch.setChecked(true);
			} else {
				enableSwitch.setChecked(false);
			}
			if (this.settings.getFlags().getBacklight() == 1) {
				backlightSwitch.setChecked(true);
			} else {
				backlightSwitch.setChecked(false);
			}
			gainSeekBar.setProgress(this.settings.getWalkValue());
			if (this.settings.getFlags().getWalkHold() == 1) {
				bypassSwitch.setChecked(true);
			} else {
				bypassSwitch.setChecked(false);
			}
			snipeXSeekBar.setProgress(this.settings.getSnipeX());
			delaySeekbar.setProgress(this.settings.getSnipeY());
			if (this.settings.getFlags().getSnipeHold() == 1) {
				lockSwitch.setChecked(true);
			} else {
				lockSwitch.setChecked(false);
			}
			if (this.settings.getFlags().getQuickHold() == 1) {
				autoSwitch.setChecked(true);
			} else {
				autoSwitch.setChecked(false);
			}
			// Same image order as refreshViews; other values leave the image as it is.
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

			// Records the stored quickOutput.
			storedSelection = this.settings.getQuickOutput();

			// The stick centre (by pad mode) and the mouse keys show this page's keys; their tags
			// are the keys the assign dialogs open on.
			int[] keys = this.settings.getButtons();
			// Pad mode 1 picks slot 46, mode 2 picks 47 and any other value slot 21; mode 2 shows
			// keys[47].
			int centerKey = keys[this.settings.getPadMode() == 1 ? 46 : this.settings.getPadMode() == 2 ? 47 : 21];
			centerButton.setText(InputUtils.getButtonName(centerKey));
			centerButton.setTag(centerKey);
			// The two arrays are parallel: mouseKeys[i] shows slot mouseSlots[i], so
			// mouseLeftButton is slot 22 and mouseRight3Button slot 43. A new key must be added at
			// the same index in both.
			Button[] mouseKeys = {mouseLeftButton, mouseRightButton, scrollPressButton, mouseForwardButton, mouseAfterButton,
					volumeAddButton, volumeMinusButton, scrollUpButton, scrollDownButton, mouseRight1Button, mouseRight2Button, mouseRight3Button};
			int[] mouseSlots = {22, 23, 24, 25, 26, 27, 28, 29, 30, 41, 42, 43};
			for (int i = 0; i < mouseKeys.length; i++) {
				mouseKeys[i].setText(InputUtils.getButtonName(keys[mouseSlots[i]]));
				mouseKeys[i].setTag(keys[mouseSlots[i]]);
			}
		}
	}


    /**
     * Sends commandBuffer only when the stored device type is 2, or 3 on a page opened with type
     * device_profile. For other types nothing is sent, no timer starts, and any transfer flag a
     * caller set stays true.
     */
    public void sendSettingsMessage() {
        if (PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey)  == 2) {
            messageHandler.sendEmptyMessage(0);
        } else if (PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey) == 3 && this.configType.equals("device_profile")){
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Inflates the layout once, builds the send handler, and defers loadConfig and initViews by
     * 100 ms. The view is returned before any control holds data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ads, container, false);
        }

        // Created on each onCreateView call and shared by every send path through
        // sendSettingsMessage.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        // The timer starts before the frame is broadcast; case 1 or the receiver
                        // stop it.
                        getActivity().sendBroadcast(new Intent(MainFragment.startTimerAction));
                        // The frame goes out as the bytes_20 extra of a profile request broadcast.
                        Intent intent = new Intent(NormalModeFragment.PROFILE_REQUEST_ACTION);
                        intent.putExtra("bytes_20", commandBuffer);
                        getActivity().sendBroadcast(intent);
                        InputUtils.showLoadingDialog(getContext(), false);
                        break;
                    }
                    case 1: {
                        getActivity().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        InputUtils.dismissLoadingDialog();
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        // A new Handler on the main thread runs both steps in order, loadConfig first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadConfig();
                initViews();
            }
        }, 100);

        return rootView;
    }

    /**
     * Sends the flag byte at 292 built from settings' current bits. It reads the eight bits into
     * the scratch fields and writes the same values back, so settings ends as it began; callers
     * change a bit in settings before calling.
     */
    public void sendPacket() {
        // Length 2: the flag byte in byte 4 and zero in byte 5.
        commandBuffer[1] = (byte) 2;
        // Command id 292 as a 16-bit binary string, split into low and high byte
        StringBuilder stringBuilder = new StringBuilder(Integer.toBinaryString(292));
        int binaryLength = stringBuilder.length();

        if (binaryLength <= 16) {
            for (int i = 0; i < 16 - binaryLength; i++) {
                // 292 has 9 binary digits, so 7 zeros are inserted at the front.
                stringBuilder.insert(0, "0");
            }
        }

        String data = stringBuilder.toString();
        // Byte 3 gets 0x01 and byte 2 gets 0x24.
        commandBuffer[3] = (byte) Integer.parseInt(data.substring(0, 8), 2);
        commandBuffer[2] = (byte) Integer.parseInt(data.substring(8, 16), 2);
        this.backlightState = settings.getFlags().getBacklight();
        this.flagB = settings.getFlags().getSnipeHold();
        this.flagBit2 = settings.getFlags().getQuickHold();
        this.flagBit3 = settings.getFlags().getWalkHold();
        this.adsState = settings.getFlags().getFlagBit4();
        this.flagBit5 = settings.getFlags().getFlagBit5();
        this.flagBit6 = settings.getFlags().getVerticalLook();
        this.extraState = settings.getFlags().getFlagBit7();
        // Packs the eight switches into one byte, highest bit first
        commandBuffer[4] = (byte) Integer.parseInt(
                this.extraState + "" + this.flagBit6 + this.flagBit5 + this.adsState + this.flagBit3 + this.flagBit2 + this.flagB + this.backlightState, 2);
        commandBuffer[5] = 0;

        for (int i = 6; i < 20; i++) {
            commandBuffer[i] = 0;
        }

        // Sent before the write-back below, which stores the values just read.
        sendSettingsMessage();
        settings.getFlags().setBacklight(this.backlightState);
        settings.getFlags().setSnipeHold(this.flagB);
        settings.getFlags().setQuickHold(this.flagBit2);
        settings.getFlags().setWalkHold(this.flagBit3);
        settings.getFlags().setFlagBit4(this.adsState);
        settings.getFlags().setFlagBit5(this.flagBit5);
        settings.getFlags().setVerticalLook(this.flagBit6);
        settings.getFlags().setFlagBit7(this.extraState);
    }

    /**
     * Handles the DelayActivity result: it stores the delay in settings and sends it to address
     * 300 as two bytes low first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 with result code 0 and data present; delay_time is a decimal string, and
        // parseInt throws on anything else.
        if (requestCode == 0 && resultCode == 0 && intent != null) {
            String str = intent.getStringExtra("delay_time");
            delayText.setText(str + "ms");
            delayMs = Integer.parseInt(str);
            // "350" is 0x015E, so byteA is 1 and byteB is 0x5E (94); settings stores {94, 1}.
            StringBuilder builder = new StringBuilder(Integer.toBinaryString(Integer.parseInt(str)));
            int itemLength = builder.length();

            if (itemLength <= 16) {
                for (int i = 0; i < 16 - itemLength; i++) {
                    builder.insert(0, "0");
                }
            }

            String value = builder.toString();
            byte byteA = (byte) Integer.parseInt(value.substring(0, 8), 2);
            byte byteB = (byte) Integer.parseInt(value.substring(8, 16), 2);
            // The delay is stored low byte first, as unsigned values. 150 is stored as {150, 0}.
            settings.setAdsDelay(new int[]{byteB & 0xff, byteA & 0xff});
            // Length 2: byteB goes in byte 4 and byteA in byte 5.
            commandBuffer[1] = (byte) 2;
            // 300 is 0x012C, so byte 2 gets 0x2C and byte 3 gets 0x01.
            StringBuilder stringBuilder = new StringBuilder(Integer.toBinaryString(300));
            int binaryLength = stringBuilder.length();

            if (binaryLength <= 16) {
                for (int i = 0; i < 16 - binaryLength; i++) {
                    stringBuilder.insert(0, "0");
                }
            }

            String data = stringBuilder.toString();
            commandBuffer[3] = (byte) Integer.parseInt(data.substring(0, 8), 2);
            commandBuffer[2] = (byte) Integer.parseInt(data.substring(8, 16), 2);
            commandBuffer[4] = (byte) byteB;
            commandBuffer[5] = (byte) byteA;

            for (int i = 6; i < 20; i++) {
                commandBuffer[i] = 0;
            }

            sendSettingsMessage();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * When dpi_type is anything other than 400, an open DPI panel is closed; with 400 nothing
     * changes.
     */
    @Override
    public void onMouseInfo() {
        if (PreferenceUtils.getInt(getContext(), "dpi_type") == 400) {
            return;
        } else {
            if (this.adsShown) {
                this.adsShown = false;
                dpiIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                dpiPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the edited profile into slot 1 of the stored record. When bit 4 is 1, it first copies
     * the function values from the app-wide connection state with mode 2, which keeps bit 4.
     */
    @Override
    public void saveProfile() {
        if (settings.getFlags().getFlagBit4() == 1) {
            applyProfileMode(AppActivityManager.getInstance().getConnectionState(), 2);
        }

        PreferenceStore store = new PreferenceStore(getContext(), profileName);
        // The record must already exist and hold at least two profiles, or the get or set below
        // fails.
        ConfigRecord record = store.getObject("key", ConfigRecord.class);
        List<Profile> profiles = record.getProfiles();
        // Only slot 1 is replaced; the record's other profiles are written back as read.
        profiles.set(1, settings);
        record.setProfiles(profiles);
        store.putObject("key", record);
    }

    /**
     * Registers resultReceiver for the game-setting response action once. The static adsPageActive
     * flag blocks a second registration, even from another instance.
     */
    @Override
    public void activate() {
        if (!GameSetingsActivity.adsPageActive) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(MainActivity.profileGameSettingResponseAction);
            this.getActivity().registerReceiver(resultReceiver, filter);
            GameSetingsActivity.adsPageActive = true;
        }
    }

    @Override
    public void deactivate() {
        // Must follow activate. Unregistering a receiver that isn't registered
        // throws IllegalArgumentException.
        if (this.getActivity() != null) {
            // Clears the static flag so the next activate registers again.
            this.getActivity().unregisterReceiver(resultReceiver);
            GameSetingsActivity.adsPageActive = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Maps each user toggle to one flag bit of settings and sends it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed is false for setChecked calls made while the switch is not touched, as in
        // initViews, refreshViews and applyProfile, so those calls only move the thumb.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.fragment_ads_ads: {
                    // On: bit 4 is forced to 1 over a copy of the connection state, the controls
                    // are redrawn, and only the flag byte is sent.
                    if (isChecked) {
                        adsUseView.setVisibility(View.GONE);
                        // A copy is used, so the connection state itself is not changed by
                        // applyProfileMode.
                        Profile settingsA = (Profile) AppActivityManager.getInstance().getConnectionState().copy();
                        applyProfileMode(settingsA, 1);
                        refreshViews();
                        sendPacket();
                    } else {
                        adsUseView.setVisibility(View.VISIBLE);
                        settings.getFlags().setFlagBit4(0);
                        Profile settingsB = (Profile) AppActivityManager.getInstance().getConnectionState().copy();
                        applyProfileMode(settingsB, 0);
                        refreshViews();
                        buildConfigPackets(settingsB);
                    }
                    break;
                }
                // Flag bit 5.
                case R.id.fragment_ads_lock: {
                    if (isChecked) {
                        settings.getFlags().setFlagBit5(1);
                    } else {
                        settings.getFlags().setFlagBit5(0);
                    }

                    sendPacket();
                    break;
                }
                // Flag bit 6, verticalLook.
                case R.id.vertical_look_hold: {
                    if (isChecked) {
                        settings.getFlags().setVerticalLook(1);
                    } else {
                        settings.getFlags().setVerticalLook(0);
                    }

                    sendPacket();
                    break;
                }
                // Flag bit 2, quickHold.
                case R.id.quick_hold: {
                    if (isChecked) {
                        settings.getFlags().setQuickHold(1);
                    } else {
                        settings.getFlags().setQuickHold(0);
                    }

                    sendPacket();
                    break;
                }
                // Flag bit 1, snipeHold.
                case R.id.snipe_hold: {
                    if (isChecked) {
                        settings.getFlags().setSnipeHold(1);
                    } else {
                        settings.getFlags().setSnipeHold(0);
                    }

                    sendPacket();
                    break;
                }
                // Flag bit 3, walkHold.
                case R.id.walk_hold: {
                    if (isChecked) {
                        settings.getFlags().setWalkHold(1);
                    } else {
                        settings.getFlags().setWalkHold(0);
                    }

                    sendPacket();
                    break;
                }
                // Flag bit 0, backlight.
                case R.id.backlight_hold: {
                    if (isChecked) {
                        settings.getFlags().setBacklight(1);
                    } else {
                        settings.getFlags().setBacklight(0);
                    }

                    sendPacket();
                    break;
                }
            }
        }
    }

    //*****************************************************************
    //页面的点击事件

    @Override
    public void onClick(View v) {
        // Three kinds of cases: toggles that only change visibility, +/- steps that set
        // adjustedByButton and move a bar whose callback sends, and actions that build frames
        // directly or inside an AssignDialog callback.
        switch (v.getId()) {

            /*
             *事件：  按键映射1
             */
            case R.id.fragment_normal_assign_keyboardRL: {
                // Panel toggle only; nothing is sent.
                if (keyboardOn.booleanValue()) {
                    keyboardOn = false;
                    keyboardSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.off));
                    keyboardPadLayout.setVisibility(View.GONE);
                } else {
                    keyboardOn = true;
                    keyboardSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                    keyboardPadLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.fragment_normal_assign_joystickRL: {
                if (joystickOn.booleanValue()) {
                    joystickOn = false;
                    joystickSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.off));
                    joystickPadLayout.setVisibility(View.GONE);
                } else {
                    joystickOn = true;
                    joystickSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                    joystickPadLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.fragment_normal_assign_pad_dp: {
                //十字键
                commandBuffer[1] = (byte) 0x01;
                // Pad mode frame: address 280 (0x0118, bytes 0x18 and 0x01) with mode 0 in byte 4.
                String binary_length_id = Integer
                        .toBinaryString(280);
                // zero_12 counts the padding zeros; 280 has 9 binary digits, so it is 7.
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
                commandBuffer[4] = 0x00;
                for (int i = 5; i < 20; i++) {
                    commandBuffer[i] = 0x00;
                }
                // The frame is sent before settings and the view change; a send failure does not
                // roll them back.
                sendSettingsMessage();

                // Mode 0 centres on slot 21.
                settings.setPadMode(0);
                centerButton
                        .setText(InputUtils.getButtonName(settings.getButtons()[21]));
                centerButton.setTag(settings.getButtons()[21]);
                centerButton.setClickable(true);
                // The selected mode's button gets the dark background and the other two the main
                // colour.
                dpadButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
                padLsButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                leftStickButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                centerButton.setVisibility(View.VISIBLE);
                // The stick images are hidden in mode 0 and shown in modes 1 and 2.
                padStickImage1.setVisibility(View.INVISIBLE);
                padStickImage2.setVisibility(View.INVISIBLE);
                padStickImage3.setVisibility(View.INVISIBLE);
                padStickImage4.setVisibility(View.INVISIBLE);
                break;
            }
            // Mode 1 frame to 280; the centre shows slot 46.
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
                commandBuffer[4] = 0x01;
                for (int i = 5; i < 20; i++) {
                    commandBuffer[i] = 0x00;
                }
                sendSettingsMessage();

                settings.setPadMode(1);
                centerButton
                        .setText(InputUtils.getButtonName(settings.getButtons()[46]));
                centerButton.setTag(settings.getButtons()[46]);
                centerButton.setClickable(true);
                dpadButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                padLsButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                leftStickButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
                centerButton.setVisibility(View.VISIBLE);
                padStickImage1.setVisibility(View.VISIBLE);
                padStickImage2.setVisibility(View.VISIBLE);
                padStickImage3.setVisibility(View.VISIBLE);
                padStickImage4.setVisibility(View.VISIBLE);
                break;
            }
            // Mode 2 frame to 280; the centre shows slot 47.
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
                commandBuffer[4] = 0x02;
                for (int i = 5; i < 20; i++) {
                    commandBuffer[i] = 0x00;
                }
                sendSettingsMessage();

                settings.setPadMode(2);
                centerButton
                        .setText(InputUtils.getButtonName(settings.getButtons()[47]));
                centerButton.setTag(settings.getButtons()[47]);
                centerButton.setClickable(true);
                dpadButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                padLsButton.setBackgroundColor(getResources().getColor(R.color.darkgray));
                leftStickButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                centerButton.setVisibility(View.VISIBLE);
                padStickImage1.setVisibility(View.VISIBLE);
                padStickImage2.setVisibility(View.VISIBLE);
                padStickImage3.setVisibility(View.VISIBLE);
                padStickImage4.setVisibility(View.VISIBLE);
                break;
            }
            // Panel toggle only; nothing is sent.
            case R.id.fragment_normal_assign_mouseRL: {
                if (mouseOn.booleanValue()) {
                    mouseOn = false;
                    mouseSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.off));
                    mousePadLayout.setVisibility(View.GONE);
                } else {
                    mouseOn = true;
                    mouseSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                    mousePadLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            // The dialog opens on the button's current tag, with slot 22 of the asset profile as
            // reference.
            case R.id.mouse_left:
                AssignDialog
                        assignDialog = new AssignDialog(getContext(), "Mouse_left",(Integer) mouseLeftButton.getTag(), deviceParams.getButtons()[22], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        // -1 means no key was chosen, and nothing changes.
                        if (paramInt != -1) {
                            mouseLeftButton.setText(InputUtils.getButtonName(paramInt));
                            mouseLeftButton.setTag(paramInt);
                            mouseLeftButton.postInvalidate();
                            // Slot 22 goes to address 254, which is 232 + 22 (0xFE); every mouse
                            // key uses 232 plus its slot.
                            settings.getButtons()[22] = paramInt;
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
            // Slot 23 at 255.
            case R.id.mouse_right:
                AssignDialog assignDialogShow3 = new AssignDialog(getContext(), "Mouse_right",
                        (Integer) mouseRightButton.getTag(), deviceParams.getButtons()[23], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseRightButton.setText(InputUtils.getButtonName(paramInt));
                            mouseRightButton.setTag(paramInt);
                            mouseRightButton.postInvalidate();
                            settings.getButtons()[23] = paramInt;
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
            // Slot 29 at 261.
            case R.id.scroll_up:
                AssignDialog assignDialogShow2 = new AssignDialog(getContext(), "Scroll Up",
                        (Integer) scrollUpButton.getTag(), deviceParams.getButtons()[29], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            scrollUpButton.setText(InputUtils.getButtonName(paramInt));
                            scrollUpButton.setTag(paramInt);
                            scrollUpButton.postInvalidate();
                            settings.getButtons()[29] = paramInt;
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
            // Slot 24 at 256.
            case R.id.scroll_press:
                AssignDialog assignDialogShow5 = new AssignDialog(getContext(), "Scroll Press",
                        (Integer) scrollPressButton.getTag(), deviceParams.getButtons()[24], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            scrollPressButton.setText(InputUtils
                                    .getButtonName(paramInt));
                            scrollPressButton.setTag(paramInt);
                            scrollPressButton.postInvalidate();
                            settings.getButtons()[24] = paramInt;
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
            // Slot 30 at 262.
            case R.id.scroll_down:
                AssignDialog assignDialogShow4 = new AssignDialog(getContext(), "Scroll down",
                        (Integer) scrollDownButton.getTag(), deviceParams.getButtons()[30], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            scrollDownButton.setText(InputUtils.getButtonName(paramInt));
                            scrollDownButton.setTag(paramInt);
                            scrollDownButton.postInvalidate();
                            settings.getButtons()[30] = paramInt;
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
            // Slot 25 at 257.
            case R.id.mouse_forward:
                AssignDialog assignDialogShow8 = new AssignDialog(getContext(), "Mouse Forward",(Integer) mouseForwardButton.getTag(),
                        deviceParams.getButtons()[25], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseForwardButton
                                    .setText(InputUtils
                                            .getButtonName(paramInt));
                            mouseForwardButton.setTag(paramInt);
                            mouseForwardButton.postInvalidate();
                            settings.getButtons()[25] = paramInt;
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


            // Slot 26 at 258.
            case R.id.mouse_after:
                AssignDialog assignDialogShow7 = new AssignDialog(getContext(), "Mouse After",
                        (Integer) mouseAfterButton.getTag(), deviceParams.getButtons()[26], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseAfterButton.setText(InputUtils
                                    .getButtonName(paramInt));
                            mouseAfterButton.setTag(paramInt);
                            mouseAfterButton.postInvalidate();
                            settings.getButtons()[26] = paramInt;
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


            // Slot 27 at 259.
            case R.id.volume_add:
                AssignDialog assignDialogShow6 = new AssignDialog(getContext(), "Volume Add",
                        (Integer) volumeAddButton.getTag(), deviceParams.getButtons()[27], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            volumeAddButton.setText(InputUtils
                                    .getButtonName(paramInt));
                            volumeAddButton.setTag(paramInt);
                            volumeAddButton.postInvalidate();
                            settings.getButtons()[27] = paramInt;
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
            // Slot 28 at 260.
            case R.id.volume_minus:
                AssignDialog assignDialogShow = new AssignDialog(getContext(), "Volume Minus",
                        (Integer) volumeMinusButton.getTag(), deviceParams.getButtons()[28], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            volumeMinusButton.setText(InputUtils
                                    .getButtonName(paramInt));
                            volumeMinusButton.setTag(paramInt);
                            volumeMinusButton.postInvalidate();
                            settings.getButtons()[28] = paramInt;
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
            // Slot 41 at 273 (0x0111).
            case R.id.mouse_right_1:
                AssignDialog assignDialogShow12 = new AssignDialog(getContext(), "Mouse Right 1",
                        (Integer) mouseRight1Button.getTag(), deviceParams.getButtons()[41], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseRight1Button
                                    .setText(InputUtils
                                            .getButtonName(paramInt));
                            mouseRight1Button.setTag(paramInt);
                            mouseRight1Button.postInvalidate();
                            settings.getButtons()[41] = paramInt;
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
            // Slot 42 at 274.
            case R.id.mouse_right_2:
                AssignDialog assignDialogShow11 = new AssignDialog(getContext(), "Mouse Right 2",
                        (Integer) mouseRight2Button.getTag(), deviceParams.getButtons()[42], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseRight2Button
                                    .setText(InputUtils
                                            .getButtonName(paramInt));
                            mouseRight2Button.setTag(paramInt);
                            mouseRight2Button.postInvalidate();
                            settings.getButtons()[42] = paramInt;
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
            // Slot 43 at 275.
            case R.id.mouse_right_3:
                AssignDialog assignDialogShow10 = new AssignDialog(getContext(), "Mouse Right 3",
                        (Integer) mouseRight3Button.getTag(), deviceParams.getButtons()[43], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int paramInt) {
                        if (paramInt != -1) {
                            mouseRight3Button
                                    .setText(InputUtils
                                            .getButtonName(paramInt));
                            mouseRight3Button.setTag(paramInt);
                            mouseRight3Button.postInvalidate();
                            settings.getButtons()[43] = paramInt;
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
            // The dialog always gets slot 21 of the asset profile as reference. The pick goes to
            // slot 21, 46 or 47 by pad mode, at 253, 278 or 279. For any other mode the label
            // changes but nothing is stored or sent.
            case R.id.SB_center:
                AssignDialog assignDialog9 = new AssignDialog(getContext(), currentProfile,
                        (Integer) centerButton.getTag(), deviceParams.getButtons()[21], new KeySelectListener() {
                    @Override
                    public void onKeySelected(int dialogid) {
                        if (dialogid != -1) {
                            centerButton.setText(InputUtils.getButtonName(dialogid));
                            centerButton.setTag(dialogid);
                            if (settings.getPadMode() == 0) {
                                settings.getButtons()[21] = dialogid;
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
                                settings.getButtons()[46] = dialogid;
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
                                settings.getButtons()[47] = dialogid;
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
                // Shows one tip string; the alert is kept in tipDialog until the next tip click.
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.fragment_ads_lock_tip));
                tipDialog.showMessage();

            }

            break;
            // Passes the current delay, page type, game name and profile kind to DelayActivity.
            case R.id.fragment_ads_delayRL:
                Intent intent = new Intent(getContext(), DelayActivity.class);
                intent.putExtra("delayTime", delayMs);
                intent.putExtra("type", configType);
                intent.putExtra("gameName", gameName);
                intent.putExtra("profileType", profileKind);
                // Request code 0 is the value onActivityResult checks.
                startActivityForResult(intent, 0);
                break;
            // Panel toggle only; nothing is sent.
            case R.id.fragment_ads_mouseRL:
                if (adsMouseOn.booleanValue()) {
                    adsMouseOn = false;
                    adsMouseOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.off));
                    adsMousePanel.setVisibility(View.GONE);
                } else {
                    adsMouseOn = true;
                    adsMouseOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                    adsMousePanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fragment_ads_functionRL: {
                //ADS模式 开关
                if (adsFunctionOn.booleanValue()) {
                    adsFunctionOn = false;
                    adsFunctionOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.off));
                    adsFunctionLayout.setVisibility(View.GONE);
                } else {
                    adsFunctionOn = true;
                    adsFunctionOnOff.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                    adsFunctionLayout.setVisibility(View.VISIBLE);
                }


            }
            break;
            // Pushes the function values of stored slot 1 as the ten-frame transfer;
            // currentDeviceId 0 tags the result for showResult. The stored record must exist.
            case R.id.funciton_recovery:
                currentDeviceId = 0;
                Profile tempRecoveryProfile = (Profile) new PreferenceStore(getContext(), profileName).getObject("key",
                        ConfigRecord.class).getProfiles().get(1);
                applyProfile(tempRecoveryProfile);

                break;
            // Same transfer from the asset profile, tagged 1.
            case R.id.funciton_default:
                currentDeviceId = 1;
                Profile tempDefaultProfile = loadProfile();
                applyProfile(tempDefaultProfile);
                break;

            // Shows or hides the walk bar and its hold row together.
            case R.id.walkRL:
                if (walkOn.booleanValue()) {
                    walkOn = false;
                    walkIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    walkPanel1.setVisibility(View.GONE);
                    walkHoldLayout.setVisibility(View.GONE);
                } else {
                    walkOn = true;
                    walkIcon.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    walkPanel1.setVisibility(View.VISIBLE);
                    walkHoldLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.funciton_walkBtn_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_walkbtn));
                tipDialog.showMessage();

            }

            break;
            // gainSeekBar's callback sees adjustedByButton and sends walkValue.
            case R.id.walk_minus:
                adjustedByButton = true;
                gainSeekBar.setProgress(gainSeekBar.getProgress() - 1);
                break;
            case R.id.walk_add:
                adjustedByButton = true;
                gainSeekBar.setProgress(gainSeekBar.getProgress() + 1);
                break;
            // Shows or hides both snipe bars and the hold row together.
            case R.id.snipeRL:
                if (snipeOn.booleanValue()) {
                    snipeOn = false;
                    snipeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    snipePanel2.setVisibility(View.GONE);
                    snipePanel1.setVisibility(View.GONE);
                    snipeHoldLayout.setVisibility(View.GONE);
                } else {
                    snipeOn = true;
                    snipeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    snipePanel2.setVisibility(View.VISIBLE);
                    snipePanel1.setVisibility(View.VISIBLE);
                    snipeHoldLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.funciton_snipeBtn_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_snipebtn));
                tipDialog.showMessage();

            }
            break;
            case R.id.snipeX_minus:
                adjustedByButton = true;
                snipeXSeekBar.setProgress(snipeXSeekBar.getProgress() - 1);
                break;
            case R.id.snipeX_add:
                adjustedByButton = true;
                snipeXSeekBar.setProgress(snipeXSeekBar.getProgress() + 1);
                break;
            // delaySeekbar is the snipe Y bar.
            case R.id.snipeY_minus:
                adjustedByButton = true;
                delaySeekbar.setProgress(delaySeekbar.getProgress() - 1);
                break;
            case R.id.snipeY_add:
                adjustedByButton = true;
                delaySeekbar.setProgress(delaySeekbar.getProgress() + 1);
                break;
            // Shows or hides the quick output and hold rows together.
            case R.id.quickRL:
                if (quickOn.booleanValue()) {
                    quickOn = false;
                    quickIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    quickOutputLayout.setVisibility(View.GONE);
                    quickHoldLayout.setVisibility(View.GONE);
                } else {
                    quickOn = true;
                    quickIcon.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    quickOutputLayout.setVisibility(View.VISIBLE);
                    quickHoldLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.funciton_quickBtn_tip: {
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.function_quickbtn));
                tipDialog.showMessage();

            }
            break;
            // The choice is stored, shown and sent to address 296 (0x128) as one byte.
            case R.id.quick_output:
                OutputSelectDialog outputDialog = new OutputSelectDialog(getContext(), new OutputSelectListener() {
                    @Override
                    public void onOutputSelected(int id_output) {
                        settings.setQuickOutput(id_output);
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
                // Pushes the mouse values of stored slot 1 as the twelve-frame transfer, tagged 0.
                currentDeviceId = 0;
                Profile tempRecoveryProfile2 = (Profile) new PreferenceStore(getContext(), profileName).getObject("key",
                        ConfigRecord.class).getProfiles().get(1);
                applyDeviceState(tempRecoveryProfile2);
                break;

            // Same transfer from the asset profile, tagged 1.
            case R.id.mouse_default://鼠标配置默认
                currentDeviceId = 1;
                Profile tempFactoryProfile = loadProfile();
                applyDeviceState(tempFactoryProfile);
                break;

            //dpi
            case R.id.dpiRL://打开和关闭dpi选项

                // With dpi_type 400 the panel toggles. 100, 200 and 300 show the dpi_tip_no_mouse,
                // dpi_tip_not_hori_mouse and dpi_tip_hori_mouse_error_ver toasts, and any other
                // value does nothing.
                if (PreferenceUtils.getInt(getContext(), "dpi_type") == 400) {

                    if (adsShown.booleanValue()) {
                        adsShown = false;
                        dpiIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                        dpiPanel.setVisibility(View.GONE);

                    } else {
                        adsShown = true;
                        dpiIcon.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                        dpiPanel.setVisibility(View.VISIBLE);
                    }

                } else {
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
                }


                break;
            case R.id.mouse_dpi_tip: //点击dpi的图标
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_dpi));
                tipDialog.showMessage();
                break;

            // dpiSeekBar's callback sends progress + 1 through sendDpi.
            case R.id.dpi_minus:
                adjustedByButton = true;
                dpiSeekBar.setProgress(dpiSeekBar.getProgress() - 1);
                break;

            case R.id.dpi_add:
                adjustedByButton = true;
                dpiSeekBar.setProgress(dpiSeekBar.getProgress() + 1);
                break;

            //鼠标死区
            case R.id.deadZoneRL:
                // Panel toggle only; nothing is sent.
                if (deadZoneOn.booleanValue()) {
                    deadZoneOn = false;
                    deadZoneIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    deadZonePanel.setVisibility(View.GONE);
                } else {
                    deadZoneOn = true;
                    deadZoneIcon.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    deadZonePanel.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.mouse_dead_zone_tip:  //点击死区的提示
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_zone));
                tipDialog.showMessage();
                break;

            // The dead-zone bar's callback sends to address 320.
            case R.id.mousedeadzone_minus: //映射panel的死区减减和加加/
                adjustedByButton = true;
                deadZoneSeekBar.setProgress(deadZoneSeekBar.getProgress() - 1);
                break;

            case R.id.mousedeadzone_add: //映射panel的死区减减和加加/
                adjustedByButton = true;
                deadZoneSeekBar.setProgress(deadZoneSeekBar.getProgress() + 1);
                break;

            //鼠标速度
            case R.id.speedRL:
                // Shows or hides both speed bars together.
                if (speedOn.booleanValue()) {
                    speedOn = false;
                    speedIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    speedPanel1.setVisibility(View.GONE);
                    speedPanel2.setVisibility(View.GONE);
                } else {
                    speedOn = true;
                    speedIcon.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    speedPanel1.setVisibility(View.VISIBLE);
                    speedPanel2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mouse_speed_tip: //鼠标速度的提示点击
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_speed));
                tipDialog.showMessage();

                break;

            // The speed X bar's callback sends to address 316.
            case R.id.speedx_minus: //speedX减减和加加
                adjustedByButton = true;
                angleSeekBar.setProgress(angleSeekBar.getProgress() - 1);
                break;

            case R.id.speedx_add: //speedX加减和加加
                adjustedByButton = true;
                angleSeekBar.setProgress(angleSeekBar.getProgress() + 1);
                break;


            // The speed Y bar's callback sends to address 318.
            case R.id.speedy_minus: //speedY减减和加加
                adjustedByButton = true;
                elevationSeekBar.setProgress(elevationSeekBar.getProgress() - 1);
                break;


            case R.id.speedy_add: //speedY加加和加加
                adjustedByButton = true;
                elevationSeekBar.setProgress(elevationSeekBar.getProgress() + 1);
                break;

            // Panel toggle for the yx bar.
            case R.id.yxRL:
                if (yxOn.booleanValue()) {
                    yxOn = false;
                    yxIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    yxPanel.setVisibility(View.GONE);

                } else {
                    yxOn = true;
                    yxIcon.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    yxPanel.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.mouse_yx_tip:
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_yx));
                tipDialog.showMessage();
                break;

            // delaySeekBar is the yx bar; its callback sends to address 324.
            case R.id.yx_minus:
                adjustedByButton = true;
                delaySeekBar.setProgress(delaySeekBar.getProgress() - 1);
                break;

            case R.id.yx_add:
                adjustedByButton = true;
                delaySeekBar.setProgress(delaySeekBar.getProgress() + 1);
                break;

            case R.id.vertical_look_tip: //点击倒转锁的提示框
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.invert_vertical_lock));
                tipDialog.showMessage();
                break;


            // Panel toggle only; nothing is sent.
            case R.id.ballisticRL://弹道模式
                if (ballisticOn.booleanValue()) {
                    ballisticOn = false;
                    ballisticIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    ballisticDetailLayout.setVisibility(View.GONE);
                } else {
                    ballisticOn = true;
                    ballisticIcon.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    ballisticDetailLayout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.mouse_ballistic_tip: //弹道模式提示
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_ballistic));
                tipDialog.showMessage();
                break;

            case R.id.button_line: {
                // 弹道曲线重置为直线，并分两包发送
                valueMap.clear();
                // Both maps go back to the two endpoints, so the editor shows only 0 to 0 and 20
                // to 100.
                pointIndexes.clear();
                valueMap.put(0, 0);
                valueMap.put(20, 100);
                pointIndexes.add(0);
                pointIndexes.add(20);
                // Endpoints 0 and 100 stay unmarked. Positions 1 to 19 get i × 5 + 128, so
                // position 7 is 35 + 128 = 163, marked as interpolated.
                int[] linePoints = new int[21];
                linePoints[0] = 0;
                linePoints[20] = 100;
                for (int i = 1; i < 20; i++) {
                    linePoints[i] = i * 5 + 128;
                }
                // Keeps pointIndexes ascending for the view. With only 0 and 20 the list is
                // already in order; the sort matters if more points are added before this line.
                Collections.sort(pointIndexes, new Comparator<Integer>() {
                    // With only 0 and 20 in the list the order is already ascending; the sort
                    // keeps that true if points are ever added before it.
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
                // settings takes the marked line. outputMap is not rebuilt here and changes on the
                // next applyCurvePoint.
                settings.setCurve(linePoints);
                settings.setCurveMode(1);
                // Both bars and the marker return to position 0 and value 0.
                ballisticXSeekBar.setProgress(0);
                ballisticYSeekBar.setProgress(0);
                ballisticCurveView.setNowX(0);
                ballisticCurveView.setNowY(0);
                ballisticCurveView.setListX(pointIndexes);
                ballisticCurveView.setmHashMap(valueMap);
                ballisticCurveView.postInvalidate();

                // Frame 0: length 16 at 328, with byte 4 set to 1 and positions 0 to 14 in bytes 5
                // to 19.
                byte[] curveLst = new byte[20];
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
                curveLst[4] = 0x01;
                for (int i = 5; i < 20; i++) {
                    curveLst[i] = (byte) linePoints[i - 5];
                }
                for (int j = 0; j < 20; j++) {
                    ballisticBuffer[j] = curveLst[j];
                }
                curveLst = new byte[20];
                curveLst[0] = (byte) 0x90;
                // Frame 1: length 6 at 344; i + 11 maps bytes 4 to 9 to positions 15 to 20.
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
                    curveLst[i] = (byte) linePoints[i + 11];
                }
                for (int j = 0; j < 20; j++) {
                    ballisticBuffer[j + 20] = curveLst[j];
                }
                // ballisticIndex is 0 after any finished transfer, so frame 0 goes out now and the
                // receiver sends frame 1.
                for (int i = 0; i < 20; i++) {
                    commandBuffer[i] = ballisticBuffer[ballisticIndex * 20 + i];
                }
                ballisticSent = true;
                ballisticIndex++;
                sendSettingsMessage();
                break;
            }

            // The X bar's callback moves the selection and Y value only; nothing is sent.
            case R.id.ballisticX_minus:
                adjustedByButton = true;
                ballisticXSeekBar.setProgress(ballisticXSeekBar.getProgress() - 1);
                break;

            case R.id.ballisticX_add:
                adjustedByButton = true;
                ballisticXSeekBar.setProgress(ballisticXSeekBar.getProgress() + 1);
                break;


            // With adjustedByButton set, the Y case records the point, then applyCurvePoint stages
            // and sends the curve.
            case R.id.ballisticY_minus:
                adjustedByButton = true;
                ballisticYSeekBar.setProgress(ballisticYSeekBar.getProgress() - 1);
                break;

            case R.id.ballisticY_add:
                adjustedByButton = true;
                ballisticYSeekBar.setProgress(ballisticYSeekBar.getProgress() + 1);
                break;


            // Panel toggle only; nothing is sent.
            case R.id.game_deadZoneRL://游戏区域模式
                if (gameDeadZoneOn.booleanValue()) {
                    gameDeadZoneOn = false;
                    gameDeadZoneIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    gameDeadZoneDetailLayout.setVisibility(View.GONE);
                } else {
                    gameDeadZoneOn = true;
                    gameDeadZoneIcon.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    gameDeadZoneDetailLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.game_dead_zone_tip: //游戏死区
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_game_dead_zone));
                tipDialog.showMessage();
                break;

            // The X dead-zone bar's callback redraws both views and sends to address 350.
            case R.id.deadzoneX_minus:
                adjustedByButton = true;
                deadZoneXSeekBar.setProgress(deadZoneXSeekBar.getProgress() - 1);
                break;

            case R.id.deadzoneX_add:
                adjustedByButton = true;
                deadZoneXSeekBar.setProgress(deadZoneXSeekBar.getProgress() + 1);
                break;


            // The Y dead-zone bar's callback also sets isSendingReset for the 272 follow-up frame.
            case R.id.deadzoneY_minus:
                adjustedByButton = true;
                deadZoneYSeekBar.setProgress(deadZoneYSeekBar.getProgress() - 1);
                break;

            case R.id.deadzoneY_add:
                adjustedByButton = true;
                deadZoneYSeekBar.setProgress(deadZoneYSeekBar.getProgress() + 1);
                break;


            // Panel toggle only; nothing is sent.
            case R.id.trajectoryRL:
                if (trajectoryOn.booleanValue()) {
                    trajectoryOn = false;
                    trajectoryIcon.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    trajectoryDetailLayout.setVisibility(View.GONE);
                } else {
                    trajectoryOn = true;
                    trajectoryIcon.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    trajectoryDetailLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.mouse_trajectory_tip: //轨迹补正的提示信息
                tipDialog = new ConfirmAlert(getContext(), getString(R.string.mouse_trajectory));
                tipDialog.showMessage();
                break;

            // The offset bar's callback sends to address 352 and sets isSendingReset.
            case R.id.trajetoryK_minus:
                adjustedByButton = true;
                offsetSeekBar.setProgress(offsetSeekBar.getProgress() - 1);
                break;

            case R.id.trajetoryK_add:
                adjustedByButton = true;
                offsetSeekBar.setProgress(offsetSeekBar.getProgress() + 1);
                break;


            // The pressure bar's callback sends to address 356.
            case R.id.trajetoryB_minus:
                adjustedByButton = true;
                pressureSeekBar.setProgress(pressureSeekBar.getProgress() - 1);
                break;

            case R.id.trajetoryB_add:
                adjustedByButton = true;
                pressureSeekBar.setProgress(pressureSeekBar.getProgress() + 1);
                break;

            // Restores slots 0 to 20 from stored slot 1 in the list, in settings and in two
            // frames: 232 with slots 0 to 15, then 248 with length 5 for slots 16 to 20.
            case R.id.pad_recovery://pad配置恢复
                currentDeviceId = 0;
                Profile tempRecoveryProfile3 = (Profile) new PreferenceStore(getContext(), profileName).getObject("key",
                        ConfigRecord.class).getProfiles().get(1);
                int[] tempRecoveryValues = tempRecoveryProfile3.getButtons();
                // The list is cleared and refilled in place, so the adapter keeps the same object.
                buttonItems.clear();

                MeasurementData data;
                for (int i = 0; i < 21; i++) {
                    data = new MeasurementData();
                    data.setUnit(InputUtils.getButtonName(tempRecoveryValues[i]));
                    data.setCount(tempRecoveryValues[i]);
                    data.setName("Button" + (i + 1));
                    buttonItems.add(data);
                }
                buttonAdapter.notifyDataSetChanged();
                // Curve mode is also taken from the stored profile.
                settings.setCurveMode(tempRecoveryProfile3.getCurveMode());
                for (int i = 0; i < 21; i++) {
                    settings.getButtons()[i] = tempRecoveryValues[i];
                }

                // 缓存1: padLeft
                byte[] deadZoneLst = new byte[20];
                // Frame 0 at 232 (0xE8) with length 16.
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
                // 0x05 counts the remaining slots, since 16 + 5 = 21. Address 248 is 0x00F8.
                deadZoneLst[1] = 0x05;
                // 248 is 0x00F8.
                binary_length_id = Integer.toBinaryString(248);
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
                    // Bytes 4 to 19 take slots 16 to 31; with length 5, slots 16 to 20 are the
                    // counted ones.
                    deadZoneLst[i] = (byte) tempRecoveryValues[i - 4 + 16];
                }
                for (int j = 0; j < 20; j++) {
                    padBuffer[j + 20] = deadZoneLst[j];
                }
                // Frame 0 goes out now, and the receiver sends frame 1 on the first ack.
                for (int i = 0; i < 20; i++) {
                    commandBuffer[i] = padBuffer[i];
                }
                isSendingDeadZone = true;
                deadZoneChunkIndex++;
                sendSettingsMessage();

                break;
            case R.id.pad_delete:
                // Tagged 2, so showResult reports this as the delete result.
                currentDeviceId = 2;
                buttonItems.clear();
                for (int i = 0; i < 21; i++) {
                    data = new MeasurementData();
                    // Key code 0 in every row, settings slot and frame byte.
                    data.setUnit(InputUtils.getButtonName(0));
                    data.setCount(0);
                    data.setName("Button" + (i + 1));
                    buttonItems.add(data);
                }
                buttonAdapter.notifyDataSetChanged();
                for (int i = 0; i < 21; i++) {
                    settings.getButtons()[i] = 0;
                }
                // 缓存1: padLeft
                deadZoneLst = new byte[20];
                // Frame 0 at 232, with all sixteen codes zero.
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
                // Frame 1 at 248 with length 5, again all zero.
                deadZoneLst[0] = (byte) 0x90;
                deadZoneLst[1] = 0x05;
                binary_length_id = Integer.toBinaryString(248);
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
                // Same two-frame transfer as pad recovery.
                isSendingDeadZone = true;
                deadZoneChunkIndex++;
                sendSettingsMessage();

                break;
            case R.id.pad_mouse_recovery// Mouse-pad 配置恢复
            :
                currentDeviceId = 0;
                // Like the other recovery paths, this reads this page's stored profile, index 1.
                Profile tempRecoveryProfile4 = (Profile) new PreferenceStore(getContext(), profileName).getObject("key",
                        ConfigRecord.class).getProfiles().get(1);
                // Text and tag come from stored slot 1, so the next AssignDialog opens on the
                // restored key.
                mouseLeftButton.setText(InputUtils.getButtonName(tempRecoveryProfile4.getButtons()[22]));
                mouseLeftButton.setTag(tempRecoveryProfile4.getButtons()[22]);
                mouseRightButton.setText(InputUtils.getButtonName(tempRecoveryProfile4.getButtons()[23]));
                mouseRightButton.setTag(tempRecoveryProfile4.getButtons()[23]);
                scrollPressButton.setText(InputUtils.getButtonName(tempRecoveryProfile4.getButtons()[24]));
                scrollPressButton.setTag(tempRecoveryProfile4.getButtons()[24]);
                mouseForwardButton.setText(InputUtils.getButtonName(tempRecoveryProfile4.getButtons()[25]));
                mouseForwardButton.setTag(tempRecoveryProfile4.getButtons()[25]);
                mouseAfterButton.setText(InputUtils.getButtonName(tempRecoveryProfile4.getButtons()[26]));
                mouseAfterButton.setTag(tempRecoveryProfile4.getButtons()[26]);
                scrollUpButton.setText(InputUtils.getButtonName(tempRecoveryProfile4.getButtons()[29]));
                scrollUpButton.setTag(tempRecoveryProfile4.getButtons()[29]);
                scrollDownButton.setText(InputUtils.getButtonName(tempRecoveryProfile4.getButtons()[30]));
                scrollDownButton.setTag(tempRecoveryProfile4.getButtons()[30]);
                volumeAddButton.setText(InputUtils
                        .getButtonName(tempRecoveryProfile4.getButtons()[27]));
                volumeAddButton.setTag(tempRecoveryProfile4.getButtons()[27]);
                volumeMinusButton.setText(InputUtils
                        .getButtonName(tempRecoveryProfile4.getButtons()[28]));
                volumeMinusButton.setTag(tempRecoveryProfile4.getButtons()[28]);
                mouseRight1Button.setText(InputUtils
                        .getButtonName(tempRecoveryProfile4.getButtons()[41]));
                mouseRight1Button.setTag(tempRecoveryProfile4.getButtons()[41]);
                mouseRight2Button.setText(InputUtils
                        .getButtonName(tempRecoveryProfile4.getButtons()[42]));
                mouseRight2Button.setTag(tempRecoveryProfile4.getButtons()[42]);
                mouseRight3Button.setText(InputUtils
                        .getButtonName(tempRecoveryProfile4.getButtons()[43]));
                mouseRight3Button.setTag(tempRecoveryProfile4.getButtons()[43]);

                mouseLeftButton.postInvalidate();
                mouseRightButton.postInvalidate();
                scrollPressButton.postInvalidate();
                mouseForwardButton.postInvalidate();
                mouseAfterButton.postInvalidate();
                scrollUpButton.postInvalidate();
                scrollDownButton.postInvalidate();

                // Slots 22 to 30 and 41 to 43 are copied into settings.
                settings.getButtons()[22] = tempRecoveryProfile4.getButtons()[22];
                // Slots 22 to 30 and 41 to 43 are copied one by one; the rest of settings' key
                // array is untouched.
                settings.getButtons()[23] = tempRecoveryProfile4.getButtons()[23];
                settings.getButtons()[24] = tempRecoveryProfile4.getButtons()[24];
                settings.getButtons()[25] = tempRecoveryProfile4.getButtons()[25];
                settings.getButtons()[26] = tempRecoveryProfile4.getButtons()[26];
                settings.getButtons()[27] = tempRecoveryProfile4.getButtons()[27];
                settings.getButtons()[28] = tempRecoveryProfile4.getButtons()[28];
                settings.getButtons()[29] = tempRecoveryProfile4.getButtons()[29];
                settings.getButtons()[30] = tempRecoveryProfile4.getButtons()[30];
                settings.getButtons()[41] = tempRecoveryProfile4.getButtons()[41];
                settings.getButtons()[42] = tempRecoveryProfile4.getButtons()[42];
                settings.getButtons()[43] = tempRecoveryProfile4.getButtons()[43];

                // One packet covers slots 22 to 30. 0x09 in byte 1 is the nine codes in bytes 4 to
                // 12. Address bytes 0xFE and 0x00 give 254 (slot 22 of this page's block at 232),
                // and bytes 13 to 19 are zero.
                commandBuffer[0] = (byte) 0x90;
                // The header byte is written here too, because this frame is copied whole into
                // padBuffer.
                commandBuffer[1] = (byte) 0x09;
                commandBuffer[2] = (byte) 0xFE;
                commandBuffer[3] = (byte) 0x00;
                commandBuffer[4] = (byte) tempRecoveryProfile4.getButtons()[22];
                commandBuffer[5] = (byte) tempRecoveryProfile4.getButtons()[23];
                commandBuffer[6] = (byte) tempRecoveryProfile4.getButtons()[24];
                commandBuffer[7] = (byte) tempRecoveryProfile4.getButtons()[25];
                commandBuffer[8] = (byte) tempRecoveryProfile4.getButtons()[26];
                commandBuffer[9] = (byte) tempRecoveryProfile4.getButtons()[27];
                commandBuffer[10] = (byte) tempRecoveryProfile4.getButtons()[28];
                commandBuffer[11] = (byte) tempRecoveryProfile4.getButtons()[29];
                commandBuffer[12] = (byte) tempRecoveryProfile4.getButtons()[30];
                for (int i = 13; i < 20; i++) {
                    commandBuffer[i] = 0x00;
                }
                // Slots 41 to 43 follow in a second packet at 273 (0x0111), held in padBuffer
                // bytes 20 to 39.
                for (int i = 0; i < 20; i++) {
                    // Frame 0 is copied out and the second 20 bytes are cleared before frame 1 is
                    // written.
                    padBuffer[i] = commandBuffer[i];
                    padBuffer[i + 20] = 0x00;
                }
                // Length 3 counts the three codes in bytes 24 to 26; address bytes 0x11 and 0x01
                // follow.
                padBuffer[20] = (byte) 0x90;
                padBuffer[21] = (byte) 0x03;
                padBuffer[22] = (byte) 0x11;
                padBuffer[23] = (byte) 0x01;
                padBuffer[24] = (byte) tempRecoveryProfile4.getButtons()[41];
                padBuffer[25] = (byte) tempRecoveryProfile4.getButtons()[42];
                padBuffer[26] = (byte) tempRecoveryProfile4.getButtons()[43];
                // deadZoneChunkIndex becomes 1, so one ack sends padBuffer bytes 20 to 39 and the
                // next ack ends the transfer.
                isSendingDeadZone = true;
                deadZoneChunkIndex++;
                sendSettingsMessage();

                break;

        }
        // A +/- press at a slider limit fires no progress callback, so the flag is cleared here.
        adjustedByButton = false;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view,final int position,
			long id) {
		// position is the list row, 0 to 20, which is also the settings slot. The reference key is
		// the asset profile's value at the same slot.
		new AssignDialog(getContext(), buttonItems.get(position).getName(),
				buttonItems.get(position).getCount(),
				deviceParams.getButtons()[position], new KeySelectListener() {
					
					@Override
					public void onKeySelected(int keyCode) {
						if (keyCode != -1) {
							buttonItems.get(position).setUnit(InputUtils.getButtonName(keyCode));
							buttonItems.get(position).setCount(keyCode);
							// Settings and the row change only when a key was chosen, never on -1.
							settings.getButtons()[position] = keyCode;
							buttonAdapter.notifyDataSetChanged();
							commandBuffer[1] = 1;
							// Row 5 gives 232 + 5 = 237 (0x00ED), so byte 2 gets 0xED and byte 3
							// gets 0x00.
							String binstr = Integer.toBinaryString(position + 0xe8);
							int slen = binstr.length();
							if (slen <= 16) {
								for (int i = 0; i < (16 - slen); i++) {
									binstr = "0" + binstr;
								}
							}
							commandBuffer[3] = (byte) Integer.parseInt(binstr.substring(0, 8), 2);
							commandBuffer[2] = (byte) Integer.parseInt(binstr.substring(8, 16), 2);
							commandBuffer[4] = (byte) keyCode;
							for (int i = 5; i < 20; i++) {
								commandBuffer[i] = 0;
							}
							sendSettingsMessage();
						}

					}
				}).show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
        // Most cases send only when adjustedByButton is set by a +/- click; drags are sent from
        // onStopTrackingTouch. The dead-zone and trajectory cases also redraw the oval views on
        // every change.
        switch (seekBar.getId()) {
        // 宏鼠设置-walk
        case R.id.scaleseekbar_walkBtn:
            // Clearing the flag before sending keeps a second callback from sending the same step
            // again.
            if (adjustedByButton) {
                adjustedByButton = false;
                sendWalkButton(seekBar);
                sendSettingsMessage();
            }
            break;
        case R.id.scaleseekbar_snipeBtnX:
            if (adjustedByButton) {
                adjustedByButton = false;
                sendSnipeX(seekBar);
                sendSettingsMessage();
            }
            break;
        case R.id.scaleseekbar_snipeBtnY:
            if (adjustedByButton) {
                adjustedByButton = false;
                sendSnipeY(seekBar);
                sendSettingsMessage();
            }
            break;
        // DPI灵敏度设置
        case R.id.scaleseekbar_dpi:
            // sendDpi adds one to progress before sending.
            if (adjustedByButton) {
                adjustedByButton = false;
                sendDpi(seekBar);
                sendSettingsMessage();
            }

            break;
        case R.id.scaleseekbar_deadzone:
            
            if (adjustedByButton) {
                adjustedByButton = false;
                sendDeadZone(seekBar);
                sendSettingsMessage();
            }
            
            break;
        // 运动加速度设置x
        case R.id.scaleseekbar_speedx:
            
            if (adjustedByButton) {
                adjustedByButton = false;
                sendSpeedX(seekBar);
                sendSettingsMessage();
            }
            
            break;
        // 运动加速度设置y
        case R.id.scaleseekbar_speedy:
            
            if (adjustedByButton) {
                adjustedByButton = false;
                sendSpeedY(seekBar);
                sendSettingsMessage();
            }
            
            break;
        // Y/X轴灵敏度设置
        case R.id.scaleseekbar_yx:
            if (adjustedByButton) {
                adjustedByButton = false;
                sendYx(seekBar);
                sendSettingsMessage();
            }
            break;
        // 空间弹道设置
        case R.id.scaleseekbar_BallisticX:
            // Button steps only move the selection; nothing is sent.
            if (adjustedByButton) {
                adjustedByButton = false;
                updateCurveFromSeek(seekBar);
            }
            break;
        // 空间弹道设置
        case R.id.scaleseekbar_BallisticY:
            // fromUser is true on drags, so each move records the value at currentIndex and
            // curveChanged marks the drag for sending on release.
            if (fromUser || adjustedByButton == true) { 
                
                curveChanged = true;
                // A repeated position is not added again; valueMap.put overwrites its value.
                if (!pointIndexes.contains(currentIndex)) {
                    pointIndexes.add(currentIndex);
                }
                valueMap.put(currentIndex, seekBar.getProgress());
                ballisticCurveView.setListX(pointIndexes);
                ballisticCurveView.setmHashMap(valueMap);
            }

            // The marker follows every change, including the programmatic ones from
            // updateCurveFromSeek.
            ballisticCurveView.setNowY(seekBar.getProgress());
            ballisticCurveView.invalidate();
            // A button step sends at once through applyCurvePoint; drags wait for
            // onStopTrackingTouch.
            if (adjustedByButton) {
                adjustedByButton = false;
                applyCurvePoint(seekBar);
                sendSettingsMessage();
            }
 
            break;
        case R.id.scaleseekbar_deadzoneX:
            // 64 × progress / 100: progress 50 gives 32.0 and 100 gives 64.0. The same value goes
            // to both views.
            float dxZone = (64 * progress) / 100f;
            // 设置椭圆参数
            deadZoneView.setOvalX(dxZone);
            deadZoneView.postInvalidate();
            // 设置椭圆参数
            trajectoryView.setOvalX(dxZone);
            trajectoryView.postInvalidate();
            if (adjustedByButton) {

                adjustedByButton = false;
                sendDeadZoneX(seekBar);
                sendSettingsMessage();
            }
            break;
        case R.id.scaleseekbar_deadzoneY:
            // 非零时将锁定进度条归零，并跳过下一次 trajetoryB 的进度回调
            if (settings.getTrajectoryB() != 0 && pressureSeekBar.getProgress() != 0) {
                // The flag is set before setProgress(0), so the trajetoryB callback this triggers
                // returns early; settings' trajectoryB is left as it was.
                ignoreNextProgress = true;
                pressureSeekBar.setProgress(0);
            }
            // Kept in deadZoneValue because the trajetoryB case multiplies its fraction by it.
            deadZoneValue = (64 * progress) / 100f;
            // 设置椭圆参数
            deadZoneView.setOvalY(deadZoneValue);
            deadZoneView.postInvalidate();
            // 设置椭圆参数
            trajectoryView.setOvalY(deadZoneValue);
            trajectoryView.postInvalidate();

            if (adjustedByButton) {

                adjustedByButton = false;
                sendDeadZoneY(seekBar);
                // Set after the frame is built, so after the reply the receiver sends the 272
                // follow-up frame.
                isSendingReset = true;
                sendSettingsMessage();
            }
            break;
            // 缩放比例
        case R.id.scaleseekbar_trajetoryK:
            // Progress 80 gives 0.8, passed to setA on both views.
            trajectoryValue = (progress / 100f);
            // Same forced reset of the pressure bar as in the dead-zone Y case.
            if (settings.getTrajectoryB() != 0 && pressureSeekBar.getProgress() != 0) {
                ignoreNextProgress = true;
                pressureSeekBar.setProgress(0);
            }
            // 设置椭圆参数
            trajectoryView.setA(trajectoryValue);
            trajectoryView.postInvalidate();

            // 设置椭圆参数
            deadZoneView.setA(trajectoryValue);
            deadZoneView.postInvalidate();

            if (adjustedByButton) {

                adjustedByButton = false;
                sendTrajectoryK(seekBar);
                // A button step here also triggers the 272 follow-up frame.
                isSendingReset = true;
                sendSettingsMessage();
            }
            break;
        case R.id.scaleseekbar_trajetoryB:

            // Skips the one callback caused by the forced reset to 0.
            if (ignoreNextProgress) {
                ignoreNextProgress = false;
              
                break;
            } 
            // B is a share of the Y oval value: progress 50 with deadZoneValue 32 gives 16.0.
            float bConstant = (progress / 100f) * deadZoneValue;

            // 设置椭圆参数
            trajectoryView.setB(bConstant);
            trajectoryView.postInvalidate();

            // 设置椭圆参数
            deadZoneView.setB(bConstant);
            deadZoneView.postInvalidate();

            if (adjustedByButton) {

                adjustedByButton = false;
                sendTrajectoryB(seekBar);
                sendSettingsMessage();
            }
            break;

        default:
            break;
        }

	}

	/**
	 * No bar does anything when a drag starts.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	    switch (seekBar.getId()) {
            
            default:
                break;
        }
	}

	/**
	 * Sends the released bar's value after a drag. Button steps already sent in onProgressChanged.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	    // Returns early only when the bar is neither pressed nor in touch mode.
	    if (!seekBar.isPressed  ()&&!seekBar.isInTouchMode()) {
            return;
        }
        switch (seekBar.getId()) {
        //宏鼠设置-walk
        case R.id.scaleseekbar_walkBtn:
        	// Walk value to address 297.
        	sendWalkButton(seekBar);
            sendSettingsMessage();
            break;
        case R.id.scaleseekbar_snipeBtnX:
        	sendSnipeX(seekBar);
            sendSettingsMessage();
            break;
        case R.id.scaleseekbar_snipeBtnY:
        	sendSnipeY(seekBar);
            sendSettingsMessage();
            break;
          //DPI灵敏度设置
        case R.id.scaleseekbar_dpi:
            // Sends progress + 1 to address 321.
            sendDpi(seekBar);
            sendSettingsMessage();
            break;
        case R.id.scaleseekbar_deadzone:
            sendDeadZone(seekBar);
            sendSettingsMessage();
            break;
       //运动加速度设置x
        case R.id.scaleseekbar_speedx:
            sendSpeedX(seekBar);
            sendSettingsMessage();
            break;
      //运动加速度设置y
        case R.id.scaleseekbar_speedy:
            sendSpeedY(seekBar);
            sendSettingsMessage();
            break;
        // Y/X轴灵敏度设置
        case R.id.scaleseekbar_yx:
            sendYx(seekBar);
            sendSettingsMessage();
            break;
        // 空间弹道设置
        case R.id.scaleseekbar_BallisticX:
        	// Release on the X bar only moves the selection and the marker.
        	updateCurveFromSeek(seekBar);
            break;
        // 空间弹道设置
        case R.id.scaleseekbar_BallisticY:
            
            // The point is applied and the message goes out only if a point was recorded during
            // this drag. The flag is cleared so the next drag starts clean.
            if (curveChanged) {
                // applyCurvePoint stages the 328 frame and sendSettingsMessage sends it; the
                // receiver adds the 344 frame.
                applyCurvePoint(seekBar);
                sendSettingsMessage();
                curveChanged = false;
            }
            
            break;
        case R.id.scaleseekbar_deadzoneX:
        	sendDeadZoneX(seekBar);
            sendSettingsMessage();
            break;
    
        case R.id.scaleseekbar_deadzoneY:
        	// sendDeadZoneY has already stored the value, so the second store changes nothing.
        	// Unlike the button step, this path does not set isSendingReset, so no 272 frame
        	// follows.
        	sendDeadZoneY(seekBar);
        	settings.setDeadZoneY(seekBar.getProgress());
            sendSettingsMessage();
            break;
        //缩放比例
        case R.id.scaleseekbar_trajetoryK:
        	// Unlike the button step, a drag does not set isSendingReset.
        	sendTrajectoryK(seekBar);
        	sendSettingsMessage();
            break;
        case R.id.scaleseekbar_trajetoryB:
        	// Pressure to address 356.
        	sendTrajectoryB(seekBar);
        	sendSettingsMessage();
            break;
        default:
            break;
        }

	}
}
