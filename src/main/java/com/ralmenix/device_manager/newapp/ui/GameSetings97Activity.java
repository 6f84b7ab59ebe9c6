/*
 * Edits one stored controller profile on screen and keeps a connected device in step while the
 * user works. The profile's bytes are decoded once into a KeyBlock. Dialogs, seek bars and buttons
 * then change its parts, button modes, turbo header and four LED views in place. Most edits are
 * also pushed at once as a RequestPacket over a local broadcast, and bleReceiver handles the
 * answers that come back the same way. Saving writes the re-encoded block to the database; for a
 * device profile it then asks the device to save and closes only when the answer arrives.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.ConfirmAlert;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.KeySelectListener;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.ChoiceDialog;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.common.ColorSeekbar;
import com.ralmenix.device_manager.newapp.common.CountdownDialog;
import com.ralmenix.device_manager.newapp.common.DpadPickerDialog;
import com.ralmenix.device_manager.newapp.common.KeyDialog;
import com.ralmenix.device_manager.newapp.common.KeyDialogCompact;
import com.ralmenix.device_manager.newapp.common.LedModeDialog;
import com.ralmenix.device_manager.newapp.common.ModeSelectDialog;
import com.ralmenix.device_manager.newapp.common.NumberScaleSeekbar;
import com.ralmenix.device_manager.newapp.callbacks.ActionCallback;
import com.ralmenix.device_manager.newapp.listener.ModeListener;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.keys.Header;
import com.ralmenix.device_manager.newapp.keys.KeyBlock;
import com.ralmenix.device_manager.newapp.keys.KeyCodec;
import com.ralmenix.device_manager.newapp.keys.KeyParts;
import com.ralmenix.device_manager.newapp.keys.OctetBlock;
import com.ralmenix.device_manager.newapp.keys.RoundData;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;
import com.ralmenix.device_manager.newapp.e.profile.database.TableNames;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Acts as the single listener for clicks, swatch touches, seek bar changes and colour picks, and
 * tells them apart by view id. initViews must run loadProfile before any listener can fire,
 * because every handler reads the decoded state it sets up. The edits sent to the device use a
 * block and area numbering: keys go to block 2 area 1, button modes to block 3 areas 1 to 3, turbo
 * to block 4 areas 1 and 2, and each LED to its own block from 5 to 8.
 */
public class GameSetings97Activity extends ToolbarActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, ColorSeekbar.OnColorChangeListener {
    private ImageView buttonL3;
    private ImageView buttonR3;
    private ImageView buttonOption;
    private ImageView buttonTriangle;
    private ImageView buttonFork;
    private ImageView buttonCircle;
    private ImageView buttonSquare;
    private ImageView buttonR1;
    private ImageView buttonR2;
    private ImageView buttonL1;
    private ImageView buttonL2;
    /**
     * Set only when the type extra is "device". saveProfile reads its id, name, mode type and flag
     * to rebuild the database row, so it must be non-null on that path.
     */
    private DevicePacket deviceProfile;
    /**
     * Working copy decoded from profileBytes. Edits land here or in the objects taken from it, and
     * saveProfile encodes it back into the stored bytes.
     */
    private KeyBlock profileData;
    /**
     * Decoded from the bundled default asset for the current mode. It supplies the highlighted key
     * in the remap dialogs and the values restored by config_recovery; settings_recovery replaces
     * it with a fresh decode of the same asset.
     */
    private KeyBlock defaultProfileData;
    /**
     * Set whenever the type extra is anything other than "device". It supplies the identity
     * columns and the table key for the local save.
     */
    private ExtendedPacket localProfile;
    private KeyParts keyParts;
    private OctetBlock buttonModes;
    private Header turboSettings;
    private RoundData led1;
    private RoundData led2;
    private RoundData led3;
    private RoundData led4;
    private KeyDialog keyDialog;
    private KeyDialogCompact keyDialogCompact;
    private View drawColor1;
    private View drawColor2;
    private View drawColor3;
    private View drawColor4;
    private LinearLayout ledDetailLayout;
    private ImageView ledSwitch;
    private ImageButton ledTipButton;
    private ConfirmAlert tipAlert;
    private RelativeLayout ledModeLayout;
    private TextView ledModeText;
    private ColorSeekbar colorSeekbar;
    private ImageButton intensityAddButton;
    private ImageButton intensityMinusButton;
    private RelativeLayout intensityLayout;
    private RelativeLayout colorSeekbarLayout;
    private ScrollView scrollView;
    private RelativeLayout drawColor1Layout;
    private RelativeLayout drawColor2Layout;
    private RelativeLayout drawColor3Layout;
    private RelativeLayout drawColor4Layout;
    private CountdownDialog countdownDialog;
    private RoundData currentLed;
    private TextView joystickText;
    private ImageView joystickSelect;
    private Button configRecoveryButton;
    private Button configDefaultButton;
    private Button configDeleteButton;
    private Button settingsRecoveryButton;
    private Button settingsDefaultButton;
    private TextView psBtnModeText;
    private TextView shareBtnModeText;
    private TextView optionsBtnModeText;
    private RelativeLayout psBtnModeLayout;
    private RelativeLayout shareBtnModeLayout;
    private RelativeLayout optionsBtnModeLayout;
    private ModeSelectDialog modeSelectDialog;
    private LinearLayout turboDetailLayout;
    private ImageButton turboTipButton;
    private ImageView turboSwitch;
    private NumberScaleSeekbar turboSeekbar;
    private NumberScaleSeekbar turboHoldSeekbar;
    private NumberScaleSeekbar intensitySeekbar;
    private ImageButton turboMinusButton;
    private ImageButton turboAddButton;
    private ImageButton turboHoldMinusButton;
    private ImageButton turboHoldAddButton;
    private View currentColorView;
    private RelativeLayout currentColorLayout;
    /**
     * Index into the selected LED's entries that colour and intensity edits write to.
     * refreshLedPreview sets it from the LED's mode for modes 0 to 2 and leaves it alone for any
     * other mode.
     */
    private int ledModeIndex;
    private ImageView saveButton;
    /**
     * Taken from the "id" extra, -1 when absent. It is cast to a byte in both device commands, so
     * only its low eight bits reach the device.
     */
    private int profileId;
    private String profileName;
    private String profileType;
    private ImageView configSwitch;
    private ImageView settingsSwitch;
    private LinearLayout configLayout;
    private LinearLayout settingsLayout;
    /**
     * Twenty-byte command frame shared by sendSaveRequest and sendDiscardRequest. Only bytes 0 to
     * 2 are ever written, so the rest stay zero.
     */
    private byte[] command = new byte[20];
    /**
     * One RequestPacket reused for every send. Each send method overwrites only the fields it
     * sets, so any field it skips keeps the value left by the previous send.
     */
    private RequestPacket request = new RequestPacket();
    private boolean configExpanded = false;
    private boolean settingsExpanded = false;
    /**
     * Device mode from the "deviceMode" extra, read in loadProfile; -1 means the extra was absent.
     * It picks the remap dialog and the key icons, and the send gates compare it with
     * ActiveProfile.currentProfile.
     */
    private int deviceMode = -1;
    /**
     * The bytes as loaded, never changed afterwards. config_default and settings_default decode
     * them again to undo the edits made on this screen.
     */
    private byte[] profileBytes = new byte[256];
    private int joystickMode = -1;
    private boolean turboExpanded = false;
    // Progress changes are only forwarded to the device once a +/- button has been used
    private Boolean adjustedByButton = false;
    /**
     * The selected LED as 5 to 8, standing for LED 1 to 4, with LED 1 chosen at start. The same
     * number is sent as the block code of every LED edit, so it must stay within 5..8.
     */
    private int selectedLed = 5;
    private boolean ledExpanded = false;
    /**
     * Handles answers from the BLE side. Codes 17 and 29 act only when the answer names this
     * activity, while code 16 is acted on whatever activity it names.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
                ResponsePacket responsePacket = intent.getParcelableExtra("Value");
                switch (responsePacket.getResponseCode()) {
                    // A code 16 answer offers a save through a countdown dialog. The dialog is
                    // kept in a field so that onDestroy can dismiss it if the screen closes while
                    // it is still showing.
                    case 16:
                        countdownDialog = new CountdownDialog(GameSetings97Activity.this, new ActionCallback() {
                            @Override
                            public void onAction() {
                                saveProfile();
                            }
                        }, new ActionCallback() {
                            @Override
                            public void onAction() {
                            }
                        });
                        countdownDialog.show();
                        break;
                    // Code 17 dismisses the loading dialog that sendBytesWithMode and
                    // sendIntsCommand open, and shows a failure toast for any state other than 1.
                    case 17:
                        if (responsePacket.getActivity().equals("GameSetings97Activity")) {
                            AppUiUtils.dismissLoadingDialog();
                            int state = responsePacket.getState();
                            if (state != 1) {
                                ToastUtil.show(GameSetings97Activity.this, R.string.parameter_fail);
                            }
                        }
                        break;
                    // Code 29 is dispatched on the third response byte. -52 and -35 are the values
                    // that sendSaveRequest and sendDiscardRequest put in command[2]. A save answer
                    // closes the screen only with state 1, while a discard answer and -34 close it
                    // without checking the state.
                    case 29:
                        if (responsePacket.getActivity().equals("GameSetings97Activity")) {
                            switch (responsePacket.getBytes()[2]) {
                                case -52:
                                    int state1 = responsePacket.getState();
                                    if (state1 == 1) {
                                        Logger.debug("saveSuccess", "saveSuccess");
                                        ActivityStackManager.getInstance().removeActivity(GameSetings97Activity.this);
                                    }
                                    break;
                                case -35:
                                    ActivityStackManager.getInstance().removeActivity(GameSetings97Activity.this);
                                    break;
                                case -34:
                                    ActivityStackManager.getInstance().removeActivity(GameSetings97Activity.this);
                                    break;
                            }

                        }
                        break;
                }
            }
        }
    };

    /**
     * Sends a raw command with no mode gate and no loading dialog. Block code, area code and
     * profile mode are not set here, so they keep whatever the last gated send left on the shared
     * request.
     */
    private void sendBytesCommand(int pageNum, byte[] array, int requestCode) {
        this.request.setBytes(array);
        this.request.setPageNum(pageNum);
        this.request.setRequestCode(requestCode);
        this.request.setActivity("GameSetings97Activity");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", this.request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends raw payload bytes for one block and area, and is used for the whole key map. Profile
     * mode is always sent as 0.
     */
    private void sendBytesWithMode(int pageNum, byte[] payload, int blockCode, int areaCode, int requestCode) {
        // When the device is on a different mode and this profile is local, nothing is sent and no
        // loading dialog appears; the edit then lives only in memory until saveProfile writes it.
        // For example, deviceMode 8 with currentProfile 0 and type "local" returns here, while a
        // device profile is sent whatever the mode.
        if (ActiveProfile.currentProfile != this.deviceMode) {
            String transfer = getIntent().getStringExtra("type");
            if ("local".equals(transfer)) {
                return;
            }
        }
        // Opened before each send; a code 17 answer addressed to this activity dismisses it in
        // bleReceiver.
        AppUiUtils.showLoadingDialogWithCancelable(this, false, false);
        this.request.setBytes(payload);
        this.request.setPageNum(pageNum);
        this.request.setAreaCode(areaCode);
        this.request.setBlockCode(blockCode);
        this.request.setProfileMode(0);
        this.request.setRequestCode(requestCode);
        this.request.setActivity("GameSetings97Activity");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", this.request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Gated the same way as sendBytesWithMode. blockCode is the block and areaCode the field inside
     * it. Every edit on this screen uses request code 144.
     */
    private void sendIntsCommand(int pageNum, int[] values, int blockCode, int areaCode, int requestCode) {
        if (ActiveProfile.currentProfile != this.deviceMode) {
            String transfer = getIntent().getStringExtra("type");
            if ("local".equals(transfer)) {
                return;
            }
        }
        AppUiUtils.showLoadingDialogWithCancelable(this, false, false);
        this.request.setBlockCode(blockCode);
        this.request.setAreaCode(areaCode);
        this.request.setBytes(AppUiUtils.intsToBytes(values));
        this.request.setPageNum(pageNum);
        this.request.setRequestCode(requestCode);
        this.request.setProfileMode(0);
        this.request.setActivity("GameSetings97Activity");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", this.request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Opens the remap dialog for one front slot. The highlighted default comes from
     * defaultProfileData and the current value from keyParts, both indexed by the same slot
     * numbers 1 to 11.
     */
    private void showButtonDialog(final int keyIndex) {
        int mappedKey = this.defaultProfileData.getParts().getFront()[keyIndex];
        int currentValue = this.keyParts.getFront()[keyIndex];
        // Modes 0 and 8 use KeyDialog and pass the mode on, and mode 16 uses the compact dialog.
        // Any other mode, including -1, opens no dialog.
        switch (this.deviceMode) {
            case 0:
                this.keyDialog = new KeyDialog(this, mappedKey, currentValue, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int btnIndex) {
                        // Each pick stores the chosen value, repaints every key icon, and then
                        // sends the whole front array rather than the one slot, on page 2 to block
                        // 2 area 1.
                        GameSetings97Activity.this.keyParts.getFront()[keyIndex] = btnIndex;
                        GameSetings97Activity.this.refreshButtonViews();
                        GameSetings97Activity.this.sendBytesWithMode(2, AppUiUtils.intsToBytes(GameSetings97Activity.this.keyParts.getFront()), 2, 1, 144);
                    }
                }, 0);
                this.keyDialog.show();
                break;
            case 8:
                this.keyDialog = new KeyDialog(this, mappedKey, currentValue, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int btnIndex) {
                        GameSetings97Activity.this.keyParts.getFront()[keyIndex] = btnIndex;
                        GameSetings97Activity.this.refreshButtonViews();
                        GameSetings97Activity.this.sendBytesWithMode(2, AppUiUtils.intsToBytes(GameSetings97Activity.this.keyParts.getFront()), 2, 1, 144);
                    }
                }, 8);
                this.keyDialog.show();
                break;
            case 16:
                this.keyDialogCompact = new KeyDialogCompact(this, mappedKey, currentValue, new KeySelectListener() {
                    @Override
                    public void onKeySelected(int btnIndex) {
                        GameSetings97Activity.this.keyParts.getFront()[keyIndex] = btnIndex;
                        GameSetings97Activity.this.refreshButtonViews();
                        GameSetings97Activity.this.sendBytesWithMode(2, AppUiUtils.intsToBytes(GameSetings97Activity.this.keyParts.getFront()), 2, 1, 144);
                    }
                });
                this.keyDialogCompact.show();
                break;
        }
    }

    /**
     * Reads the intent extras into deviceMode and the working profile, then decodes both the
     * profile and the bundled default. It must run before any view code, because
     * refreshButtonViews and every handler read the fields it sets.
     */
    private void loadProfile() {
        this.deviceMode = getIntent().getIntExtra("deviceMode", -1);
        String loadedName = null;
        String transfer = getIntent().getStringExtra("type");
        // A "device" profile is looked up by its id. Any other type is looked up by name within
        // deviceMode.
        if ("device".equals(transfer)) {
            this.deviceProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileById(getIntent().getIntExtra("id", -1));
            this.profileBytes = this.deviceProfile.getProfileContent();
            loadedName = this.deviceProfile.getProfileName();
        } else {
            this.localProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(getIntent().getStringExtra("name"), this.deviceMode);
            this.profileBytes = this.localProfile.getProfileContent();
            loadedName = this.localProfile.getProfileName();
        }
        if (loadedName == null) {
            ToastUtil.showLong(this, R.string.data_error);
            Logger.error("data_error", getString(R.string.data_error));
            ActivityStackManager.getInstance().removeActivity(this);
        }
        // saveProfile sets keyParts, buttonModes, turboSettings and the LEDs back onto profileData before
        // encoding, so edits made through these fields reach the saved bytes.
        this.profileData = KeyCodec.decode(AppUiUtils.bytesToUnsignedInts(this.profileBytes));
        // keyParts, buttonModes and turboSettings are the objects that profileData hands out, kept
        // in fields so the handlers can reach them directly.
        this.keyParts = this.profileData.getParts();
        this.buttonModes = this.profileData.getButtonModes();
        this.turboSettings = this.profileData.getTurbo();
        // The four LEDs, 32 values each, open the tail (values 113-240).
        this.led1 = new RoundData(this.profileData.getTail(), 0);
        this.led2 = new RoundData(this.profileData.getTail(), 32);
        this.led3 = new RoundData(this.profileData.getTail(), 64);
        this.led4 = new RoundData(this.profileData.getTail(), 96);
        // A 256-byte buffer for the default asset. A single read call fills at most this many
        // bytes, and any byte it does not fill stays zero.
        byte[] defaultBytes = new byte[256];
        // With no deviceMode extra, the active device mode picks the default asset. For example,
        // deviceMode -1 with currentProfile 8 loads the suffix for mode 8.
        int mode = this.deviceMode == -1 ? ActiveProfile.currentProfile : this.deviceMode;
        // Default profile bundled with the app for the current device mode
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream("assets/profile/" + "tac" + "/DEFAULT" + CodeMapper.selectedCode + "/DEFAULT" + ProfileDao.getDeviceSuffix(mode) + ".txt");
        try {
            inputStream.read(defaultBytes);
            this.defaultProfileData = KeyCodec.decode(AppUiUtils.bytesToUnsignedInts(defaultBytes));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
    }

    /**
     * Repaints every view that mirrors profileData: the eleven key icons, the stick label, the
     * three button mode labels and both turbo bars. Call it after any change to those values so
     * that the screen and the data agree.
     */
    private void refreshButtonViews() {
        // Front slot per icon: Option 1, Circle 2, Fork 3, Square 4, Triangle 5, L1 6, R1 7, L2 8,
        // R2 9, L3 10, R3 11. Slot 0 is never shown, and the restore and clear loops skip it as
        // well.
        this.buttonL3.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[10], this.deviceMode));
        this.buttonR3.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[11], this.deviceMode));
        this.buttonOption.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[1], this.deviceMode));
        this.buttonTriangle.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[5], this.deviceMode));
        this.buttonFork.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[3], this.deviceMode));
        this.buttonCircle.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[2], this.deviceMode));
        this.buttonSquare.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[4], this.deviceMode));
        this.buttonR1.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[7], this.deviceMode));
        this.buttonR2.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[9], this.deviceMode));
        this.buttonL1.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[6], this.deviceMode));
        this.buttonL2.setImageResource(AppUiUtils.getMappingDrawableRes(this.profileData.getParts().getFront()[8], this.deviceMode));
        // The stick source picks the stick label, and joystickMode is not the same number: source 0
        // gives 2, 1 gives 1, and 2 gives 3. Any other source leaves the previous label and mode
        // in place.
        switch (this.profileData.getStickSource()) {
            case 0:
                this.joystickText.setText("L-STICK");
                this.joystickMode = 2;
                break;
            case 1:
                this.joystickText.setText("D-PAD");
                this.joystickMode = 1;
                break;
            case 2:
                this.joystickText.setText("R-STICK");
                this.joystickMode = 3;
                break;
        }
        this.psBtnModeText.setText(getModeLabel(this.buttonModes.getPsMode()));
        this.shareBtnModeText.setText(getModeLabel(this.buttonModes.getShareMode()));
        this.optionsBtnModeText.setText(getModeLabel(this.buttonModes.getOptionsMode()));
        // Setting progress here can raise onProgressChanged, which forwards the value to the
        // device only when adjustedByButton is set.
        this.turboSeekbar.setProgress(this.turboSettings.getSpeed());
        this.turboHoldSeekbar.setProgress(this.turboSettings.getHold());
    }

    /**
     * Asks the device to drop the unsaved edits, using a fresh zeroed frame. Byte 1 carries the
     * profile id cast to a byte, so id 200 becomes -56. The -35 answer in bleReceiver then closes
     * the screen.
     */
    private void sendDiscardRequest() {
        this.command = new byte[20];
        this.command[0] = -100;
        this.command[1] = (byte) this.profileId;
        this.command[2] = -35;
        sendBytesCommand(1, this.command, 156);
    }

    /**
     * Asks the device to keep the profile and reuses the current frame, whose bytes 3 to 19 are
     * zero. bleReceiver closes the screen once the -52 answer arrives with state 1.
     */
    private void sendSaveRequest() {
        this.command[0] = -100;
        this.command[1] = (byte) this.profileId;
        this.command[2] = -52;
        sendBytesCommand(1, this.command, 156);
    }

    /**
     * Stores a picked colour on the selected LED's entry for the mode being shown. The area code
     * is the mode plus 2, so modes 0, 1 and 2 go to areas 2, 3 and 4. For example, LED 2
     * (selectedLed 6) in fast flash sends to block 6 area 3.
     */
    @Override
    public void onColorSelected(int areaIndex, boolean fromDrag, ColorSeekbar.TickPoint tickPoint, int red, int green, int blue) {
        int areaCode = 0;
        switch (this.selectedLed) {
            case 5:
                areaCode = this.led1.getMode() + 2;
                this.led1.getEntries().get(this.ledModeIndex).getColor().setColorPosition(tickPoint.getValue());
                this.led1.getEntries().get(this.ledModeIndex).getColor().setRed(red);
                this.led1.getEntries().get(this.ledModeIndex).getColor().setGreen(green);
                this.led1.getEntries().get(this.ledModeIndex).getColor().setBlue(blue);
                break;
            case 6:
                areaCode = this.led2.getMode() + 2;
                this.led2.getEntries().get(this.ledModeIndex).getColor().setColorPosition(tickPoint.getValue());
                this.led2.getEntries().get(this.ledModeIndex).getColor().setRed(red);
                this.led2.getEntries().get(this.ledModeIndex).getColor().setGreen(green);
                this.led2.getEntries().get(this.ledModeIndex).getColor().setBlue(blue);
                break;
            case 7:
                areaCode = this.led3.getMode() + 2;
                this.led3.getEntries().get(this.ledModeIndex).getColor().setColorPosition(tickPoint.getValue());
                this.led3.getEntries().get(this.ledModeIndex).getColor().setRed(red);
                this.led3.getEntries().get(this.ledModeIndex).getColor().setGreen(green);
                this.led3.getEntries().get(this.ledModeIndex).getColor().setBlue(blue);
                break;
            case 8:
                areaCode = this.led4.getMode() + 2;
                this.led4.getEntries().get(this.ledModeIndex).getColor().setColorPosition(tickPoint.getValue());
                this.led4.getEntries().get(this.ledModeIndex).getColor().setRed(red);
                this.led4.getEntries().get(this.ledModeIndex).getColor().setGreen(green);
                this.led4.getEntries().get(this.ledModeIndex).getColor().setBlue(blue);
                break;
            default:
                break;
        }
        // refreshLedPreview runs before the send because it points currentLed at the selected LED;
        // currentLed is null until the first preview.
        refreshLedPreview();
        // Only picks made by dragging are sent, and they send the entry's full toArray values
        // rather than the changed colour alone.
        if (fromDrag) {
            sendIntsCommand(1, this.currentLed.getEntries().get(this.ledModeIndex).toArray(), this.selectedLed, areaCode, 144);
        }
    }

    /**
     * The title and flags passed in are ignored; this screen always shows its own title, with
     * navigation and action both visible.
     */
    @Override
    public void setToolbarConfig(int titleRes, boolean navigationVisible, boolean actionVisible) {
        super.setToolbarConfig(R.string.game_setting_title, true, true);
    }

    /**
     * Maps a button mode value to its label. Values 0 to 4 each have their own string, and any
     * other value falls back to the same label as 1.
     */
    String getModeLabel(int modeValue) {
        String label;
        switch (modeValue) {
            case 0:
                label = getResources().getString(R.string.button_mode_invalid);
                break;
            case 1:
                label = getResources().getString(R.string.button_mode_normal);
                break;
            case 2:
                label = getResources().getString(R.string.button_mode_invalid1);
                break;
            case 3:
                label = getResources().getString(R.string.button_mode_invalid2);
                break;
            case 4:
                label = getResources().getString(R.string.button_mode_invalid3);
                break;
            default:
                label = getResources().getString(R.string.button_mode_normal);
                break;
        }
        return label;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_game_setting_97);
    }

    /**
     * The steps run in this order: extras, then loadProfile, then view lookup, then
     * refreshButtonViews, and the receiver last.
     */
    @Override
    protected void initViews() {
        if (getIntent() != null) {
            this.profileName = getIntent().getStringExtra("name");
            this.profileType = getIntent().getStringExtra("type");
            this.profileId = getIntent().getIntExtra("id", -1);
        }
        loadProfile();
        this.saveButton = (ImageView) findViewById(R.id.save);
        this.saveButton.setOnClickListener(this);
        // The toolbar back arrow goes through confirmExit, just like the system back key.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        this.configSwitch = (ImageView) findViewById(R.id.nstick_config_onoff);
        this.settingsSwitch = (ImageView) findViewById(R.id.nstick_settings_onoff);
        this.configLayout = (LinearLayout) findViewById(R.id.nstick_configLL);
        this.settingsLayout = (LinearLayout) findViewById(R.id.nstick_settingsLL);
        this.configSwitch.setOnClickListener(this);
        this.settingsSwitch.setOnClickListener(this);
        this.buttonL3 = (ImageView) findViewById(R.id.button_l3);
        this.buttonR3 = (ImageView) findViewById(R.id.button_r3);
        this.buttonOption = (ImageView) findViewById(R.id.button_option);
        this.buttonTriangle = (ImageView) findViewById(R.id.button_tri);
        this.buttonFork = (ImageView) findViewById(R.id.button_fork);
        this.buttonCircle = (ImageView) findViewById(R.id.button_cir);
        this.buttonSquare = (ImageView) findViewById(R.id.button_squ);
        this.buttonR1 = (ImageView) findViewById(R.id.button_r1);
        this.buttonR2 = (ImageView) findViewById(R.id.button_r2);
        this.buttonL1 = (ImageView) findViewById(R.id.button_l1);
        this.buttonL2 = (ImageView) findViewById(R.id.button_l2);
        this.buttonL3.setOnClickListener(this);
        this.buttonR3.setOnClickListener(this);
        this.buttonOption.setOnClickListener(this);
        this.buttonTriangle.setOnClickListener(this);
        this.buttonFork.setOnClickListener(this);
        this.buttonCircle.setOnClickListener(this);
        this.buttonSquare.setOnClickListener(this);
        this.buttonR1.setOnClickListener(this);
        this.buttonR2.setOnClickListener(this);
        this.buttonL1.setOnClickListener(this);
        this.buttonL2.setOnClickListener(this);
        this.joystickText = (TextView) findViewById(R.id.joystick_seleteTV);
        this.joystickSelect = (ImageView) findViewById(R.id.joystick_selete);
        this.joystickSelect.setOnClickListener(this);
        this.configRecoveryButton = (Button) findViewById(R.id.config_recovery);
        this.configDefaultButton = (Button) findViewById(R.id.config_default);
        this.configDeleteButton = (Button) findViewById(R.id.config_delete);
        this.settingsRecoveryButton = (Button) findViewById(R.id.settings_recovery);
        this.settingsDefaultButton = (Button) findViewById(R.id.settings_default);
        this.configRecoveryButton.setOnClickListener(this);
        this.configDefaultButton.setOnClickListener(this);
        this.configDeleteButton.setOnClickListener(this);
        this.settingsRecoveryButton.setOnClickListener(this);
        this.settingsDefaultButton.setOnClickListener(this);
        this.psBtnModeText = (TextView) findViewById(R.id.psBtnMode);
        this.shareBtnModeText = (TextView) findViewById(R.id.shareBtnMode);
        this.optionsBtnModeText = (TextView) findViewById(R.id.optionsBtnMode);
        this.psBtnModeLayout = (RelativeLayout) findViewById(R.id.psBtnModeRL);
        this.shareBtnModeLayout = (RelativeLayout) findViewById(R.id.shareBtnModeRL);
        this.optionsBtnModeLayout = (RelativeLayout) findViewById(R.id.optionsBtnModeRL);
        this.psBtnModeLayout.setOnClickListener(this);
        this.shareBtnModeLayout.setOnClickListener(this);
        this.optionsBtnModeLayout.setOnClickListener(this);
        this.turboDetailLayout = (LinearLayout) findViewById(R.id.nstick_holdLL);
        this.turboTipButton = (ImageButton) findViewById(R.id.funciton_turbo_tip);
        this.turboSwitch = (ImageView) findViewById(R.id.turboImg);
        this.turboTipButton.setOnClickListener(this);
        this.turboSwitch.setOnClickListener(this);
        this.turboSeekbar = (NumberScaleSeekbar) findViewById(R.id.scaleseekbar_turbo);
        this.turboHoldSeekbar = (NumberScaleSeekbar) findViewById(R.id.scaleseekbar_turboHold);
        this.turboSeekbar.setOnSeekBarChangeListener(this);
        this.turboHoldSeekbar.setOnSeekBarChangeListener(this);
        // Both turbo bars get the same four range settings as the intensity bar below.
        this.turboSeekbar.setRealityMin(0);
        this.turboSeekbar.setRealityMax(100);
        this.turboSeekbar.setRang(1);
        this.turboSeekbar.setLast(100);
        this.turboHoldSeekbar.setRealityMin(0);
        this.turboHoldSeekbar.setRealityMax(100);
        this.turboHoldSeekbar.setRang(1);
        this.turboHoldSeekbar.setLast(100);
        this.turboMinusButton = (ImageButton) findViewById(R.id.turbo_minus);
        this.turboAddButton = (ImageButton) findViewById(R.id.turbo_add);
        this.turboHoldMinusButton = (ImageButton) findViewById(R.id.turboHold_minus);
        this.turboHoldAddButton = (ImageButton) findViewById(R.id.turboHold_add);
        this.turboMinusButton.setOnClickListener(this);
        this.turboAddButton.setOnClickListener(this);
        this.turboHoldMinusButton.setOnClickListener(this);
        this.turboHoldAddButton.setOnClickListener(this);

        // The four swatches react to touches rather than clicks; onTouch picks the LED on
        // ACTION_DOWN.
        this.drawColor1 = findViewById(R.id.drawColor1);
        this.drawColor2 = findViewById(R.id.drawColor2);
        this.drawColor3 = findViewById(R.id.drawColor3);
        this.drawColor4 = findViewById(R.id.drawColor4);
        this.drawColor1.setOnTouchListener(this);
        this.drawColor2.setOnTouchListener(this);
        this.drawColor3.setOnTouchListener(this);
        this.drawColor4.setOnTouchListener(this);
        this.ledDetailLayout = (LinearLayout) findViewById(R.id.ledDetailLL);
        this.ledTipButton = (ImageButton) findViewById(R.id.funciton_led_tip);
        this.ledSwitch = (ImageView) findViewById(R.id.ledImg);
        this.ledTipButton.setOnClickListener(this);
        this.ledSwitch.setOnClickListener(this);
        this.ledModeLayout = (RelativeLayout) findViewById(R.id.ledModeRL);
        this.ledModeLayout.setOnClickListener(this);
        this.ledModeText = (TextView) findViewById(R.id.ledMode);
        this.intensitySeekbar = (NumberScaleSeekbar) findViewById(R.id.scaleseekbar_intensity);
        this.intensitySeekbar.setRealityMin(0);
        this.intensitySeekbar.setRealityMax(100);
        this.intensitySeekbar.setRang(1);
        this.intensitySeekbar.setLast(100);
        this.intensitySeekbar.setOnSeekBarChangeListener(this);
        this.colorSeekbar = (ColorSeekbar) findViewById(R.id.colorseekbar_color);
        this.colorSeekbar.setOnColorChangeListener(R.id.colorseekbar_color, this);
        this.intensityAddButton = (ImageButton) findViewById(R.id.intensityTV_add);
        this.intensityMinusButton = (ImageButton) findViewById(R.id.intensityTV_minus);
        this.intensityAddButton.setOnClickListener(this);
        this.intensityMinusButton.setOnClickListener(this);
        this.intensityLayout = (RelativeLayout) findViewById(R.id.intensityRL);
        this.colorSeekbarLayout = (RelativeLayout) findViewById(R.id.colorseekbarRL);
        this.scrollView = (ScrollView) findViewById(R.id.scrollView);
        this.drawColor1Layout = (RelativeLayout) findViewById(R.id.drawColor1RL);
        this.drawColor2Layout = (RelativeLayout) findViewById(R.id.drawColor2RL);
        this.drawColor3Layout = (RelativeLayout) findViewById(R.id.drawColor3RL);
        this.drawColor4Layout = (RelativeLayout) findViewById(R.id.drawColor4RL);
        // Paints the key icons and settings from the decoded profile. The LED preview is not
        // painted here; it first appears when a swatch is touched or an LED value changes.
        refreshButtonViews();
        // Paired with the unregister in onDestroy, so answers are handled for as long as the
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.bleReceiver, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
    }

    /**
     * Points currentLed, currentColorView and currentColorLayout at the selected LED. It then
     * fills the mode label, intensity bar, colour bar and swatch from that LED's entry for its
     * mode. A selected value outside 5..8 shows LED 1 but leaves selectedLed unchanged.
     */
    void refreshLedPreview() {
        // All four highlights are cleared first, so that only the selected swatch gets
        // led_bg_shape further down.
        this.drawColor1Layout.setBackground(null);
        this.drawColor2Layout.setBackground(null);
        this.drawColor3Layout.setBackground(null);
        this.drawColor4Layout.setBackground(null);
        String modeLabel = null;
        switch (this.selectedLed) {
            case 5:
                this.currentLed = this.led1;
                this.currentColorView = this.drawColor1;
                this.currentColorLayout = this.drawColor1Layout;
                break;
            case 6:
                this.currentLed = this.led2;
                this.currentColorView = this.drawColor2;
                this.currentColorLayout = this.drawColor2Layout;
                break;
            case 7:
                this.currentLed = this.led3;
                this.currentColorView = this.drawColor3;
                this.currentColorLayout = this.drawColor3Layout;
                break;
            case 8:
                this.currentLed = this.led4;
                this.currentColorView = this.drawColor4;
                this.currentColorLayout = this.drawColor4Layout;
                break;
            default:
                this.currentLed = this.led1;
                this.currentColorView = this.drawColor1;
                this.currentColorLayout = this.drawColor1Layout;
                break;
        }

        // These stay at 0 unless one of modes 0 to 2 reads a colour, which is what makes the off
        // swatch black.
        int red = 0, green = 0, blue = 0;
        // Modes 0 to 2 each keep their own entry in getEntries(), indexed by mode. The entry holds
        // that mode's intensity, and its color holds the tick value and the RGB values.
        switch (this.currentLed.getMode()) {
            case 0:
                this.ledModeIndex = 0;
                modeLabel = getResources().getString(R.string.led_mode_always);
                this.intensitySeekbar.setProgress(this.currentLed.getEntries().get(0).getIntensity());
                this.colorSeekbar.setSelectedColor(this.currentLed.getEntries().get(0).getColor().getColorPosition(), this.currentLed.getEntries().get(0).getColor().getRed(),
                        this.currentLed.getEntries().get(0).getColor().getGreen(), this.currentLed.getEntries().get(0).getColor().getBlue());
                red = this.currentLed.getEntries().get(0).getColor().getRed();
                green = this.currentLed.getEntries().get(0).getColor().getGreen();
                blue = this.currentLed.getEntries().get(0).getColor().getBlue();
                this.intensityLayout.setVisibility(View.VISIBLE);
                this.colorSeekbarLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                this.ledModeIndex = 1;
                modeLabel = getResources().getString(R.string.led_mode_fast_flash);
                this.intensitySeekbar.setProgress(this.currentLed.getEntries().get(1).getIntensity());
                this.colorSeekbar.setSelectedColor(this.currentLed.getEntries().get(1).getColor().getColorPosition(), this.currentLed.getEntries().get(1).getColor().getRed(),
                        this.currentLed.getEntries().get(1).getColor().getGreen(), this.currentLed.getEntries().get(1).getColor().getBlue());
                red = this.currentLed.getEntries().get(1).getColor().getRed();
                green = this.currentLed.getEntries().get(1).getColor().getGreen();
                blue = this.currentLed.getEntries().get(1).getColor().getBlue();
                this.intensityLayout.setVisibility(View.VISIBLE);
                this.colorSeekbarLayout.setVisibility(View.VISIBLE);
                break;
            // For example, LED 3 (selectedLed 7) set to breathe reads entry 2, and later colour or
            // intensity edits for it go to block 7 area 4.
            case 2:
                this.ledModeIndex = 2;
                modeLabel = getResources().getString(R.string.led_mode_breathe);
                this.intensitySeekbar.setProgress(this.currentLed.getEntries().get(2).getIntensity());
                this.colorSeekbar.setSelectedColor(this.currentLed.getEntries().get(2).getColor().getColorPosition(), this.currentLed.getEntries().get(2).getColor().getRed(),
                        this.currentLed.getEntries().get(2).getColor().getGreen(), this.currentLed.getEntries().get(2).getColor().getBlue());
                red = this.currentLed.getEntries().get(2).getColor().getRed();
                green = this.currentLed.getEntries().get(2).getColor().getGreen();
                blue = this.currentLed.getEntries().get(2).getColor().getBlue();
                this.intensityLayout.setVisibility(View.VISIBLE);
                this.colorSeekbarLayout.setVisibility(View.VISIBLE);
                break;
            // Off leaves ledModeIndex at the previously shown mode and red..blue at 0. The swatch is
            // therefore painted opaque black, and the intensity and colour rows are hidden.
            case 3:
                modeLabel = getResources().getString(R.string.led_mode_off);
                this.intensityLayout.setVisibility(View.GONE);
                this.colorSeekbarLayout.setVisibility(View.GONE);
                break;
        }

        // A mode outside 0..3 reaches this point with a null label, leaves ledModeIndex and the
        // row visibility as they were, and paints the swatch black.
        this.currentColorLayout.setBackground(getResources().getDrawable(R.drawable.led_bg_shape));
        this.ledModeText.setText(modeLabel);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(10.0f);
        // Alpha is always 255. For example, stored values 255, 128 and 0 paint an opaque orange
        // swatch.
        gradientDrawable.setColor(Color.argb(255, red, green, blue));
        this.currentColorView.setBackground(gradientDrawable);
        this.currentColorView.invalidate();
    }

    /**
     * Back always asks through confirmExit instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Every branch returns, so exactly one action runs per click, and unknown ids do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The config and settings switches only toggle their sections; each flag, its on/off
            // icon and the section's visibility change together.
            case R.id.nstick_config_onoff:
                if (this.configExpanded) {
                    this.configExpanded = false;
                    this.configSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.off));
                    this.configLayout.setVisibility(View.GONE);
                    return;
                }
                this.configExpanded = true;
                this.configSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                this.configLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.nstick_settings_onoff:
                if (this.settingsExpanded) {
                    this.settingsExpanded = false;
                    this.settingsSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.off));
                    this.settingsLayout.setVisibility(View.GONE);
                    return;
                }
                this.settingsExpanded = true;
                this.settingsSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                this.settingsLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.button_l2:
                showButtonDialog(8);
                return;
            case R.id.button_l1:
                showButtonDialog(6);
                return;
            case R.id.button_r2:
                showButtonDialog(9);
                return;
            case R.id.button_r1:
                showButtonDialog(7);
                return;
            case R.id.button_squ:
                showButtonDialog(4);
                return;
            case R.id.button_tri:
                showButtonDialog(5);
                return;
            case R.id.button_fork:
                showButtonDialog(3);
                return;
            case R.id.button_cir:
                showButtonDialog(2);
                return;
            case R.id.button_l3:
                showButtonDialog(10);
                return;
            case R.id.button_r3:
                showButtonDialog(11);
                return;
            case R.id.button_option:
                showButtonDialog(1);
                return;
            case R.id.config_recovery:
                // Restores slots 1..11 and the stick source from the bundled defaults, then sends
                // the whole front array.
                int[] keyMap = this.defaultProfileData.getParts().getFront();
                for (int i = 1; i < 12; i++) {
                    this.keyParts.getFront()[i] = keyMap[i];
                }
                this.profileData.setStickSource(this.defaultProfileData.getStickSource());
                refreshButtonViews();
                sendBytesWithMode(2, AppUiUtils.intsToBytes(this.keyParts.getFront()), 2, 1, 144);
                return;
            case R.id.config_default:
                // Restores slots 1..11 and the stick source from the bytes loaded when the screen
                // opened, dropping the edits made since.
                int[] keyMapper = KeyCodec.decode(AppUiUtils.bytesToUnsignedInts(this.profileBytes)).getParts().getFront();
                for (int i = 1; i < 12; i++) {
                    this.keyParts.getFront()[i] = keyMapper[i];
                }
                this.profileData.setStickSource(KeyCodec.decode(AppUiUtils.bytesToUnsignedInts(this.profileBytes)).getStickSource());
                refreshButtonViews();
                sendBytesWithMode(2, AppUiUtils.intsToBytes(this.keyParts.getFront()), 2, 1, 144);
                return;
            case R.id.config_delete:
                // Every editable slot is set to 14, and the stick source is left as it is.
                for (int i = 1; i < 12; i++) {
                    this.keyParts.getFront()[i] = 14;
                }

                refreshButtonViews();
                sendBytesWithMode(2, AppUiUtils.intsToBytes(this.keyParts.getFront()), 2, 1, 144);
                return;
            case R.id.joystick_selete:
                // The picker's index is stored directly as the stick source. The label and
                // joystickMode then follow the same mapping that refreshButtonViews uses when
                // loading.
                new DpadPickerDialog(this, new ModeListener() {
                    @Override
                    public void onModeSelected(int modeIndex) {
                        switch (modeIndex) {
                            case 0:
                                GameSetings97Activity.this.joystickText.setText("L-STICK");
                                GameSetings97Activity.this.joystickMode = 2;
                                GameSetings97Activity.this.profileData.setStickSource(0);
                                break;
                            case 1:
                                GameSetings97Activity.this.joystickText.setText("D-PAD");
                                GameSetings97Activity.this.joystickMode = 1;
                                GameSetings97Activity.this.profileData.setStickSource(1);
                                break;
                            case 2:
                                GameSetings97Activity.this.joystickText.setText("R-STICK");
                                GameSetings97Activity.this.joystickMode = 3;
                                GameSetings97Activity.this.profileData.setStickSource(2);
                                break;
                        }

                        // Sent even when modeIndex was outside 0..2, in which case the unchanged
                        // stick source goes out. The stick source uses block 5, area 0.
                        GameSetings97Activity.this.sendIntsCommand(1, new int[]{GameSetings97Activity.this.profileData.getStickSource()}, 5, 0, 144);
                    }
                }).show();

                return;
            case R.id.ledModeRL:
                // Sets the mode of the selected LED, then redraws the preview so that ledModeIndex
                // follows the new mode, and sends the bare mode value.
                new LedModeDialog(this, new ModeListener() {
                    @Override
                    public void onModeSelected(int ledMode) {
                        switch (GameSetings97Activity.this.selectedLed) {
                            case 5:
                                GameSetings97Activity.this.led1.setMode(ledMode);
                                break;
                            case 6:
                                GameSetings97Activity.this.led2.setMode(ledMode);
                                break;
                            case 7:
                                GameSetings97Activity.this.led3.setMode(ledMode);
                                break;
                            case 8:
                                GameSetings97Activity.this.led4.setMode(ledMode);
                                break;
                        }

                        GameSetings97Activity.this.refreshLedPreview();
                        // Area 1 of the LED's block carries the mode itself, while entry edits use
                        // areas 2 and up.
                        GameSetings97Activity.this.sendIntsCommand(1, new int[]{ledMode}, GameSetings97Activity.this.selectedLed, 1, 144);
                    }
                }).show();
                return;
            // The plus and minus buttons only move the bar by one step. The send happens in
            // onProgressChanged, which these buttons unlock by setting adjustedByButton.
            case R.id.intensityTV_minus:
                this.adjustedByButton = true;
                this.intensitySeekbar.setProgress(this.intensitySeekbar.getProgress() - 1);
                return;
            case R.id.intensityTV_add:
                this.adjustedByButton = true;
                this.intensitySeekbar.setProgress(this.intensitySeekbar.getProgress() + 1);
                return;
            // Restores the three button modes and the turbo pair from a fresh read of the default
            // asset, whose path is built as in loadProfile. The LEDs keep their current values and
            // are only sent again.
            case R.id.settings_recovery:
                byte[] baseConfig = new byte[256];
                int mode = this.deviceMode;
                if (this.deviceMode == -1) {
                    mode = ActiveProfile.currentProfile;
                }
                InputStream open = getClass().getClassLoader().getResourceAsStream("assets/profile/" + "tac" + "/DEFAULT" + CodeMapper.selectedCode + "/DEFAULT" + ProfileDao.getDeviceSuffix(mode) + ".txt");
                try {
                    open.read(baseConfig);
                    this.defaultProfileData = KeyCodec.decode(AppUiUtils.bytesToUnsignedInts(baseConfig));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } finally {
                    StreamUtil.closeQuietly(open);
                }

                this.buttonModes.setPsMode(this.defaultProfileData.getButtonModes().getPsMode());
                this.buttonModes.setShareMode(this.defaultProfileData.getButtonModes().getShareMode());
                this.buttonModes.setOptionsMode(this.defaultProfileData.getButtonModes().getOptionsMode());
                this.turboSettings.setSpeed(this.defaultProfileData.getTurbo().getSpeed());
                this.turboSettings.setHold(this.defaultProfileData.getTurbo().getHold());
                refreshButtonViews();

                // Builds one array of button modes, then turbo, then LEDs 1 to 4 flattened, with
                // each part appended after the previous one. If the mode and turbo arrays have
                // lengths m and t, LED 1 starts at index m + t.
                int[] configPlusSettings = Arrays.copyOf(this.buttonModes.toArray(), this.buttonModes.toArray().length + this.turboSettings.toArray().length);
                System.arraycopy(this.turboSettings.toArray(), 0, configPlusSettings, this.buttonModes.toArray().length, this.turboSettings.toArray().length);
                int[] configAndLed = Arrays.copyOf(configPlusSettings, configPlusSettings.length + this.led1.flatten().length);
                System.arraycopy(this.led1.flatten(), 0, configAndLed, configPlusSettings.length, this.led1.flatten().length);
                int[] ledData1 = Arrays.copyOf(configAndLed, configAndLed.length + this.led2.flatten().length);
                System.arraycopy(this.led2.flatten(), 0, ledData1, configAndLed.length, this.led2.flatten().length);
                int[] ledData2 = Arrays.copyOf(ledData1, ledData1.length + this.led3.flatten().length);
                System.arraycopy(this.led3.flatten(), 0, ledData2, ledData1.length, this.led3.flatten().length);
                int[] ledData3 = Arrays.copyOf(ledData2, ledData2.length + this.led4.flatten().length);
                System.arraycopy(this.led4.flatten(), 0, ledData3, ledData2.length, this.led4.flatten().length);

                // The whole combined array goes out in one request, on page 9 to block 3 area 0.
                sendIntsCommand(9, ledData3, 3, 0, 144);
                return;
            // Works like settings_recovery, but the values come from the bytes loaded when the
            // screen opened, so the edits made since then are dropped. The LEDs again keep their
            // current values and are only sent again.
            case R.id.settings_default:
                KeyBlock profileBundle = KeyCodec.decode(AppUiUtils.bytesToUnsignedInts(this.profileBytes));
                this.buttonModes.setPsMode(profileBundle.getButtonModes().getPsMode());
                this.buttonModes.setShareMode(profileBundle.getButtonModes().getShareMode());
                this.buttonModes.setOptionsMode(profileBundle.getButtonModes().getOptionsMode());
                this.turboSettings.setSpeed(profileBundle.getTurbo().getSpeed());
                this.turboSettings.setHold(profileBundle.getTurbo().getHold());
                refreshButtonViews();

                int[] defaultArray = Arrays.copyOf(this.buttonModes.toArray(), this.buttonModes.toArray().length + this.turboSettings.toArray().length);
                System.arraycopy(this.turboSettings.toArray(), 0, defaultArray, this.buttonModes.toArray().length, this.turboSettings.toArray().length);
                int[] ledArray1 = Arrays.copyOf(defaultArray, defaultArray.length + this.led1.flatten().length);
                System.arraycopy(this.led1.flatten(), 0, ledArray1, defaultArray.length, this.led1.flatten().length);
                int[] ledArray2 = Arrays.copyOf(ledArray1, ledArray1.length + this.led2.flatten().length);
                System.arraycopy(this.led2.flatten(), 0, ledArray2, ledArray1.length, this.led2.flatten().length);
                int[] ledArray3 = Arrays.copyOf(ledArray2, ledArray2.length + this.led3.flatten().length);
                System.arraycopy(this.led3.flatten(), 0, ledArray3, ledArray2.length, this.led3.flatten().length);
                int[] ledArray4 = Arrays.copyOf(ledArray3, ledArray3.length + this.led4.flatten().length);
                System.arraycopy(this.led4.flatten(), 0, ledArray4, ledArray3.length, this.led4.flatten().length);

                sendIntsCommand(9, ledArray4, 3, 0, 144);
                return;
            // Each button mode picker stores the value, repaints its label and sends it to block
            // 3: PS uses area 1, Share area 2 and Options area 3.
            case R.id.psBtnModeRL:
                this.modeSelectDialog = new ModeSelectDialog(this, new ModeListener() {
                    @Override
                    public void onModeSelected(int modeValue) {
                        GameSetings97Activity.this.buttonModes.setPsMode(modeValue);
                        GameSetings97Activity.this.refreshButtonViews();
                        GameSetings97Activity.this.sendIntsCommand(1, new int[]{modeValue}, 3, 1, 144);
                    }
                });
                this.modeSelectDialog.show();
                return;
            case R.id.shareBtnModeRL:
                this.modeSelectDialog = new ModeSelectDialog(this, new ModeListener() {
                    @Override
                    public void onModeSelected(int modeValue) {
                        GameSetings97Activity.this.buttonModes.setShareMode(modeValue);
                        GameSetings97Activity.this.refreshButtonViews();
                        GameSetings97Activity.this.sendIntsCommand(1, new int[]{modeValue}, 3, 2, 144);
                    }
                });
                this.modeSelectDialog.show();
                return;
            case R.id.optionsBtnModeRL:
                this.modeSelectDialog = new ModeSelectDialog(this, new ModeListener() {
                    @Override
                    public void onModeSelected(int modeValue) {
                        GameSetings97Activity.this.buttonModes.setOptionsMode(modeValue);
                        GameSetings97Activity.this.refreshButtonViews();
                        GameSetings97Activity.this.sendIntsCommand(1, new int[]{modeValue}, 3, 3, 144);
                    }
                });
                this.modeSelectDialog.show();
                return;
            // Both tip buttons show the same string resource in a ConfirmAlert.
            case R.id.funciton_turbo_tip:
                this.tipAlert = new ConfirmAlert(this, getString(R.string.mouse_dpi));
                this.tipAlert.showMessage();
                return;
            // The turbo and LED switches only show or hide their detail rows and change no profile
            // data.
            case R.id.turboImg:
                if (this.turboExpanded) {
                    this.turboExpanded = false;
                    this.turboSwitch.setImageResource(R.drawable.button_small_switch_off);
                    this.turboDetailLayout.setVisibility(View.GONE);
                    return;
                }
                this.turboExpanded = true;
                this.turboSwitch.setImageResource(R.drawable.button_small_switch_on);
                this.turboDetailLayout.setVisibility(View.VISIBLE);
                return;
            // The turbo buttons follow the same pattern as the intensity buttons: they move the
            // bar by one, and onProgressChanged sends the new value to block 4.
            case R.id.turbo_minus:
                this.adjustedByButton = true;
                this.turboSeekbar.setProgress(this.turboSeekbar.getProgress() - 1);
                return;
            case R.id.turbo_add:
                this.adjustedByButton = true;
                this.turboSeekbar.setProgress(this.turboSeekbar.getProgress() + 1);
                return;
            case R.id.turboHold_minus:
                this.adjustedByButton = true;
                this.turboHoldSeekbar.setProgress(this.turboHoldSeekbar.getProgress() - 1);
                return;
            case R.id.turboHold_add:
                this.adjustedByButton = true;
                this.turboHoldSeekbar.setProgress(this.turboHoldSeekbar.getProgress() + 1);
                return;
            case R.id.funciton_led_tip:
                this.tipAlert = new ConfirmAlert(this, getString(R.string.mouse_dpi));
                this.tipAlert.showMessage();
                return;
            case R.id.ledImg:
                if (this.ledExpanded) {
                    this.ledExpanded = false;
                    this.ledSwitch.setImageResource(R.drawable.button_small_switch_off);
                    this.ledDetailLayout.setVisibility(View.GONE);
                    return;
                }
                this.ledExpanded = true;
                this.ledSwitch.setImageResource(R.drawable.button_small_switch_on);
                this.ledDetailLayout.setVisibility(View.VISIBLE);
                return;
            // The toolbar save icon saves at once, with no confirmation step.
            case R.id.save:
                saveProfile();
                return;
        }
    }

    /**
     * Dismisses a countdown dialog that may still be open, then stops listening, so that no later
     * answer reaches this finished screen.
     */
    @Override
    protected void onDestroy() {
        if (this.countdownDialog != null) {
            this.countdownDialog.dismiss();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.bleReceiver);
        super.onDestroy();
    }

    /**
     * Forwards bar changes to the device once adjustedByButton is set. Nothing in this class sets
     * it back to false, so after the first plus or minus press every later change passes this
     * check, including setProgress calls from refreshButtonViews and refreshLedPreview.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.adjustedByButton) {
            int areaCode = 0;
            switch (seekBar.getId()) {
                // Intensity goes to the entry of the mode being shown on the selected LED, then to
                // block selectedLed with area mode plus 2. For example, LED 4 in always-on mode
                // sends to block 8 area 2.
                case R.id.scaleseekbar_intensity:
                    switch (this.selectedLed) {
                        case 5:
                            areaCode = this.led1.getMode() + 2;
                            this.led1.getEntries().get(this.ledModeIndex).setIntensity(seekBar.getProgress());
                            break;
                        case 6:
                            areaCode = this.led2.getMode() + 2;
                            this.led2.getEntries().get(this.ledModeIndex).setIntensity(seekBar.getProgress());
                            break;
                        case 7:
                            areaCode = this.led3.getMode() + 2;
                            this.led3.getEntries().get(this.ledModeIndex).setIntensity(seekBar.getProgress());
                            break;
                        case 8:
                            areaCode = this.led4.getMode() + 2;
                            this.led4.getEntries().get(this.ledModeIndex).setIntensity(seekBar.getProgress());
                            break;
                    }

                    // refreshLedPreview sets the bar to the value just stored, so the bar's value
                    // does not change again.
                    refreshLedPreview();
                    sendIntsCommand(1, new int[]{seekBar.getProgress()}, this.selectedLed, areaCode, 144);
                    return;
                // Turbo speed goes to block 4 area 1 and hold to area 2. The value is sent before
                // it is stored in turboSettings, which saveProfile later writes back.
                case R.id.scaleseekbar_turbo:
                    sendIntsCommand(1, new int[]{seekBar.getProgress()}, 4, 1, 144);
                    this.turboSettings.setSpeed(seekBar.getProgress());
                    return;
                case R.id.scaleseekbar_turboHold:
                    sendIntsCommand(1, new int[]{seekBar.getProgress()}, 4, 2, 144);
                    this.turboSettings.setHold(seekBar.getProgress());
                    return;
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Mirrors onProgressChanged without the adjustedByButton check, so a drag sends its final
     * value once when the finger lifts. Its condition holds whenever the bar is pressed or the
     * view is in touch mode.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.isPressed() || seekBar.isInTouchMode()) {
            int areaCode = 0;
            switch (seekBar.getId()) {
                case R.id.scaleseekbar_intensity:
                    switch (this.selectedLed) {
                        case 5:
                            areaCode = this.led1.getMode() + 2;
                            this.led1.getEntries().get(this.ledModeIndex).setIntensity(seekBar.getProgress());
                            break;
                        case 6:
                            areaCode = this.led2.getMode() + 2;
                            this.led2.getEntries().get(this.ledModeIndex).setIntensity(seekBar.getProgress());
                            break;
                        case 7:
                            areaCode = this.led3.getMode() + 2;
                            this.led3.getEntries().get(this.ledModeIndex).setIntensity(seekBar.getProgress());
                            break;
                        case 8:
                            areaCode = this.led4.getMode() + 2;
                            this.led4.getEntries().get(this.ledModeIndex).setIntensity(seekBar.getProgress());
                            break;
                    }

                    refreshLedPreview();
                    sendIntsCommand(1, new int[]{seekBar.getProgress()}, this.selectedLed, areaCode, 144);
                    return;
                case R.id.scaleseekbar_turbo:
                    sendIntsCommand(1, new int[]{seekBar.getProgress()}, 4, 1, 144);
                    this.turboSettings.setSpeed(seekBar.getProgress());
                    return;
                case R.id.scaleseekbar_turboHold:
                    sendIntsCommand(1, new int[]{seekBar.getProgress()}, 4, 2, 144);
                    this.turboSettings.setHold(seekBar.getProgress());
                    return;
            }

        }
    }

    /**
     * Picks the LED from the touched swatch on ACTION_DOWN (action 0) and redraws the preview. It
     * returns false, so the event is not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            switch (view.getId()) {
                case R.id.drawColor1:
                    this.selectedLed = 5;
                    break;
                case R.id.drawColor2:
                    this.selectedLed = 6;
                    break;
                case R.id.drawColor3:
                    this.selectedLed = 7;
                    break;
                case R.id.drawColor4:
                    this.selectedLed = 8;
                    break;
            }
            refreshLedPreview();
        }
        return false;
    }

    /**
     * Asks whether to keep the edits, and keeping runs saveProfile. When the user drops them and
     * the device is on this screen's mode, the device is told to discard and the screen closes on
     * its -35 answer; otherwise the screen closes at once.
     */
    void confirmExit() {
        new ChoiceDialog(this, new ClickCallback() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        }, new ClickCallback() {
            @Override
            public void onClick(View view) {
                // Compares with the raw extra, -1 when missing, which holds the same value as
                // deviceMode once loadProfile has run.
                if (ActiveProfile.currentProfile == GameSetings97Activity.this.getIntent().getIntExtra("deviceMode", -1)) {
                    sendDiscardRequest();
                } else {
                    ActivityStackManager.getInstance().removeActivity(GameSetings97Activity.this);
                }
            }
        }).show();
    }

    /**
     * Writes every edited piece back into profileData, encodes it and stores it. A device profile
     * closes later, on the device's save answer, while a local profile closes immediately.
     */
    void saveProfile() {
        // Parts, button modes and turbo are set back before encoding. The LEDs are then copied
        // into the tail at the same 32-value offsets that loadProfile read them from.
        this.profileData.setParts(this.keyParts);
        this.profileData.setButtonModes(this.buttonModes);
        this.profileData.setTurbo(this.turboSettings);
        System.arraycopy(this.led1.flatten(), 0, this.profileData.getTail(), 0, 32);
        System.arraycopy(this.led2.flatten(), 0, this.profileData.getTail(), 32, 32);
        System.arraycopy(this.led3.flatten(), 0, this.profileData.getTail(), 64, 32);
        System.arraycopy(this.led4.flatten(), 0, this.profileData.getTail(), 96, 32);
        String type = getIntent().getStringExtra("type");
        if ("device".equals(type)) {
            ContentValues values = new ContentValues();
            values.put("Id", this.deviceProfile.getId());
            values.put("ProfileName", this.deviceProfile.getProfileName());
            // On the device path, the encoded block becomes the new ProfileContent in the row
            // matched on Id and the selected device type, and the other columns are rewritten with
            // their loaded values.
            values.put("ProfileContent", AppUiUtils.intsToBytes(KeyCodec.encode(this.profileData)));
            values.put("DeviceType", CodeMapper.selectedCode);
            values.put("ModeType", this.deviceProfile.getModeType());
            values.put("Flag", this.deviceProfile.getFlag());
            ActivityStackManager.getInstance().getDeviceManager().update("tDeviceProfile", values, "Id=? and deviceType=?", new String[]{String.valueOf(this.deviceProfile.getId()), String.valueOf(CodeMapper.selectedCode)});
            // The screen stays open here; bleReceiver closes it when the -52 answer arrives with
            // state 1.
            sendSaveRequest();
            return;
        }

        // On the local path, the row is matched on ProfileName and device type in the table for
        // deviceMode, and State is forced to 1.
        ContentValues values = new ContentValues();
        values.put("Id", this.localProfile.getId());
        values.put("ProfileName", this.localProfile.getProfileName());
        values.put("ProfilePos", this.localProfile.getProfilePos());
        values.put("Game", this.localProfile.getGame());
        values.put("ProfileContent", AppUiUtils.intsToBytes(KeyCodec.encode(this.profileData)));
        values.put("State", 1);
        values.put("DeviceType", CodeMapper.selectedCode);
        values.put("Type", this.localProfile.getType());
        ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(this.deviceMode), values, "ProfileName=? and deviceType=?", new String[]{this.localProfile.getProfileName(), String.valueOf(CodeMapper.selectedCode)});
        ProfileDao.removeLocalProfile(this, this.deviceMode, this.localProfile.getId());
        // A local save closes the screen without any exchange with the device.
        ActivityStackManager.getInstance().removeActivity(this);
    }
}
