/*
 * Edits one game key-mapping profile and writes each change to a connected device as 20-byte
 * frames sent by broadcast. Every mapping is held in editedKeys as a (key code, modifier) pair per
 * slot: slot n sits at indexes 2n and 2n+1 and has device address 0x54 + 2n. The keyboard list,
 * the mouse buttons and the joystick buttons each edit their own range of slots. Outgoing frames
 * pass through the shared packet buffer to the handler, which broadcasts them on the main thread,
 * while dataReceiver takes the device's replies and sends the next staged frame of a multi-frame
 * write. The transfer flags and chunk counters tie each reply to the write in progress, and Save
 * stores editedKeys to preferences before sending the device its save or exit command.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.KeyMoveAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.KeyCallback;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.common.ConfigDecoder;
import com.ralmenix.device_manager.androidapp.common.ConfigEncoder;
import com.ralmenix.device_manager.androidapp.common.ConfirmDialog;
import com.ralmenix.device_manager.androidapp.common.CustomImageButton;
import com.ralmenix.device_manager.androidapp.common.KeySelectDialog;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.profile.EventRecord;
import com.ralmenix.device_manager.androidapp.profile.MeasurementData;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.util.ClickFilter;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ProfileSender;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every button and header row by switching on the view id, and onItemClick
 * serves the keyboard list rows. Both write into editedKeys and then call the send methods below.
 */
public class KeyboardGameSetingsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout keyboardPadLayout;
    private LinearLayout joystickPadLayout;
    private LinearLayout mousePadLayout;

    private Button keyboardRecoveryButton;
    private Button keyboardDefaultButton;
    private Button keyboardDeleteButton;

    private Button mouseRecoveryButton;
    private Button joystickRecoveryButton;

    private Button mouseDefaultButton;
    private Button joystickDefaultButton;

    private Button scrollUpButton;
    private Button scrollPressButton;
    private Button scrollDownButton;

    private Button mouseLeftButton;
    private Button mouseRightButton;
    private Button mouseForwardButton;
    private Button mouseAfterButton;
    private Button volumeAddButton;
    private Button volumeMinusButton;
    private Button mouseRight1Button;
    private Button mouseRight2Button;
    private Button mouseRight3Button;

    private Button sbCenterButton;
    private CustomImageButton sbDownRightButton;
    private CustomImageButton sbUpRightButton;
    private CustomImageButton sbUpLeftButton;
    private CustomImageButton sbDownLeftButton;
    private CustomImageButton sbRightButton;
    private CustomImageButton sbLeftButton;
    private CustomImageButton sbUpButton;
    private CustomImageButton sbDownButton;

    private RelativeLayout keyboardAssignRL;
    private RelativeLayout joystickAssignRL;
    private RelativeLayout mouseAssignRL;

    private ImageView keyboardOnOffView;
    private ImageView joystickOnOffView;
    private ImageView mouseOnOffView;

    /**
     * Each flag tracks whether its section is open. A click on the header row flips the flag,
     * swaps the on/off icon and shows or hides the section together.
     */
    private Boolean keyboardExpanded = false;
    private Boolean joystickExpanded = false;
    private Boolean mouseExpanded = false;

    private ImageView saveView;
    private Switch backlightSwitch;

    private ListView keyMoveListView;
    private KeyMoveAdapter keyMoveAdapter;

    private ScrollView scrollView;

    /**
     * These flags tell dataReceiver which multi-frame write a reply on the game-setting response
     * action belongs to. It checks keyboardTransfer first, then xoneTransfer, parameterPending and
     * joystickTransfer. Each flag is cleared when its write ends or fails.
     */
    private boolean keyboardTransfer = false;
    /**
     * Set by sendParameter for a single-frame write. The next response clears it and shows the
     * parameter success or failure toast.
     */
    private boolean parameterPending = false;
    private boolean xoneTransfer = false;
    private boolean joystickTransfer = false;

    /**
     * Rows for the keyboard list adapter. Row 0 is "View", whose pair is at indexes 78 and 79, and
     * rows 1 to 21 are Button1 to Button21 at indexes 0 to 41. The adapter holds this same list
     * object, so the code clears and refills it in place and never reassigns it.
     */
    private List<MeasurementData> keyMoves = new ArrayList<MeasurementData>();

    private String profileType;
    private String profileName;
    private String profileFileName;
    /**
     * Preference key the profile is stored under. loadProfile sets it to the profile name for a
     * local profile, or to a key built from the name and number for a device profile.
     */
    private String profileKey = "";
    /**
     * Profile number from the intent, or -1 when the extra is missing. Its low three bits go into
     * byte 1 of the save and exit commands.
     */
    private int profileNumber;

    /**
     * loadProfile replaces this with the stored profile, which is null when nothing is stored.
     * Save and the backlight switch write into it.
     */
    private KeyboardProfile keyboardProfile = new KeyboardProfile();
    /**
     * Key values as loaded from preferences, 96 ints. Mouse and joystick recovery copy from this
     * array; keyboard recovery first reloads it from preferences.
     */
    private int[] keyValues = new int[96];
    /**
     * The stored profile encoded as 256 ints. The config transfer that initViews starts for local
     * profiles on device type 3 sends it 16 ints per frame.
     */
    private int[] encodedConfig;
    /**
     * Shared 20-byte outgoing frame. The handler reads it only when it handles a message, so it
     * must not be overwritten between queuing a send and that message running.
     */
    private byte[] packet = new byte[20];
    /**
     * Number of 16-byte config blocks sent so far. Sixteen blocks cover encodedConfig, the value
     * 16 triggers the checksum frame, and 17 means the transfer is done.
     */
    private int configBlock = 0;
    /**
     * Running sum of every config payload byte, each taken as unsigned. The final config frame
     * carries this sum.
     */
    private int checksum = 0;
    /**
     * Working copy of the mapping. Slots 0 to 20 are the keyboard buttons, 21 the joystick center,
     * 22 to 30 the mouse, volume and scroll buttons, 31 to 38 the joystick directions, 39 View,
     * and 41 to 43 the extra mouse buttons. Save stores this array, and every write frame reads
     * from it.
     */
    int[] editedKeys = new int[96];
    /**
     * Staging area for up to four 20-byte frames of a keyboard or mouse write. Frame k sits at
     * offset 20k, and the receiver copies the next frame into packet on each acknowledgement.
     */
    private byte[] transferChunks = new byte[80];
    /**
     * Number of frames already sent in the current keyboard, mouse or joystick write. The receiver
     * resets each counter to 0 when its write ends or fails.
     */
    private int keyboardChunkIndex = 0;
    private int xoneChunkIndex = 0;
    private int joystickChunkIndex = 0;

    private Handler handler;

    private boolean receiverRegistered = false;
    /**
     * Mapping decoded from the profile asset that loadProfile picks; the "default" buttons copy
     * from it. It is null if reading the asset failed.
     */
    private int[] defaultKeys = new int[96];
    /**
     * Records which action started the current write: 0 for recovery, 1 for default, 2 for delete.
     * It is passed to ProfileSender.showResult when the write finishes and is -1 until a button
     * sets it. It is set even when the click is then filtered as rapid.
     */
    private int pendingMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_game_setting);

        // Created on the main thread, so messages run there in queue order. Message 0 starts a
        // send with the dialog and timer, message 1 ends a send, and message 2 sends a follow-up
        // frame without a new dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Starts the timer, broadcasts the current packet as the bytes_20 extra, then
                    // shows the loading dialog.
                    case 0:
                        sendBroadcast(new Intent(MainFragment.startTimerAction));
                        Intent intent = new Intent(SysProfileDetailsActivity.detailsAction);
                        intent.putExtra("bytes_20", packet);
                        sendBroadcast(intent);
                        InputUtils.showLoadingDialog(KeyboardGameSetingsActivity.this, false);
                        break;
                    // Ends a send by hiding the loading dialog and stopping the timer.
                    case 1:
                        InputUtils.dismissLoadingDialog();
                        sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        break;
                    // Sends a follow-up frame of a running transfer; the dialog and timer started
                    // by message 0 stay up.
                    case 2:
                        Intent sendPacketBroadcast = new Intent(SysProfileDetailsActivity.detailsAction);
                        sendPacketBroadcast.putExtra("bytes_20", packet);
                        sendBroadcast(sendPacketBroadcast);
                        break;
                    default:
                        break;
                }
            }
        };

        // loadProfile must run first, because initViews reads profileType, profileKey, keyValues
        // and keyboardProfile, which loadProfile fills.
        loadProfile();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer even if a send is still waiting for its reply.
        sendBroadcast(new Intent(MainFragment.stopTimerAction));
        // The save and exit replies unregister the receiver themselves and clear this flag. The
        // check stops a second unregister, which Android rejects with an exception.
        if (receiverRegistered) {
            unregisterReceiver(dataReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation first. The confirm callback finishes the screen through
        // AppActivityManager; the cancel callback does nothing, so unsaved edits stay on screen.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, new ClickCallback() {
            @Override
            public void onClick(View view) {
                AppActivityManager.getInstance().finishActivity(KeyboardGameSetingsActivity.this);
            }
        }, new ClickCallback() {
            @Override
            public void onClick(View view) {
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Header rows open or close their section and swap the on/off icon to match.
            case R.id.keyboard_assign_keyboardRL -> {
                if (keyboardExpanded) {
                    keyboardExpanded = false;
                    keyboardOnOffView.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    keyboardPadLayout.setVisibility(View.GONE);
                } else {
                    keyboardExpanded = true;
                    keyboardOnOffView.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    keyboardPadLayout.setVisibility(View.VISIBLE);
                }
            }
            case R.id.pad_recovery -> {
                // pendingMode 0 marks this write as a recovery for the result shown when it ends.
                pendingMode = 0;
                if (!ClickFilter.isRapidClick(R.id.pad_recovery)) {
                    keyMoves.clear();
                    // Reloads the stored profile, so recovery returns to the last saved mapping.
                    // keyValues is replaced too, and mouse and joystick recovery later copy from
                    // it.
                    keyValues = new PreferenceStore(this, profileKey)
                            .getObject("key", KeyboardProfile.class)
                            .getKeyValues();

                    fillKeyMoves(keyValues);
                    keyMoveAdapter.notifyDataSetChanged();
                    // Copies the list back into editedKeys. Row i (Button i) goes to slot i-1, so
                    // Button1 fills indexes 0 and 1 and Button21 fills 40 and 41.
                    for (int i = 1; i < keyMoves.size(); i++) {
                        editedKeys[(i - 1) * 2] = keyMoves.get(i).getValues()[0];
                        editedKeys[(i - 1) * 2 + 1] = keyMoves.get(i).getValues()[1];
                    }
                    // Row 0 is View, whose pair is held at indexes 78 and 79.
                    editedKeys[78] = keyMoves.get(0).getValues()[0];
                    editedKeys[79] = keyMoves.get(0).getValues()[1];
                    // Device type 3 always gets the write, and type 2 gets it only when the screen
                    // edits a device profile. For any other case only editedKeys changes, and it
                    // still reaches preferences on Save.
                    if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 3) {
                        sendKeyboardProfile();
                    } else if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 2) {
                        if (profileType.equals("device_profile")) {
                            sendKeyboardProfile();
                        }
                    }
                }
            }
            case R.id.pad_default -> {
                // pendingMode 1 marks a default reset; the rows are then rebuilt from defaultKeys
                // in the same way as recovery.
                pendingMode = 1;
                if (!ClickFilter.isRapidClick(R.id.pad_default)) {
                    keyMoves.clear();
                    fillKeyMoves(defaultKeys);
                    keyMoveAdapter.notifyDataSetChanged();
                    for (int i = 1; i < keyMoves.size(); i++) {
                        editedKeys[(i - 1) * 2] = keyMoves.get(i).getValues()[0];
                        editedKeys[(i - 1) * 2 + 1] = keyMoves.get(i).getValues()[1];
                    }
                    editedKeys[78] = keyMoves.get(0).getValues()[0];
                    editedKeys[79] = keyMoves.get(0).getValues()[1];
                    if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 3) {
                        sendKeyboardProfile();
                    } else if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 2) {
                        if (profileType.equals("device_profile")) {
                            sendKeyboardProfile();
                        }
                    }
                }
            }
            case R.id.pad_delete -> {
                // pendingMode 2 marks a clear, which builds 22 zero rows (View plus Button1 to
                // Button21), each labelled by getKeyComboName of {0, 0}.
                pendingMode = 2;
                if (!ClickFilter.isRapidClick(R.id.pad_delete)) {
                    keyMoves.clear();
                    MeasurementData keyMove = new MeasurementData();
                    int[] values = new int[]{0, 0};
                    keyMove.setValues(values);
                    keyMove.setUnit(InputUtils.getKeyComboName(values));
                    keyMove.setName("View");
                    keyMoves.add(keyMove);

                    for (int i = 0; i < 21; i++) {
                        MeasurementData measurementData = new MeasurementData();
                        int[] btnValues = new int[]{0, 0};
                        measurementData.setValues(btnValues);
                        measurementData.setUnit(InputUtils.getKeyComboName(btnValues));
                        measurementData.setName("Button" + (i + 1));
                        keyMoves.add(measurementData);
                    }
                    keyMoveAdapter.notifyDataSetChanged();
                    // Every row holds zeros, so this loop zeroes indexes 0 to 41. Indexes 78 and
                    // 79 for View are zeroed next.
                    for (int i = 0; i < keyMoves.size() - 1; i++) {
                        editedKeys[(i) * 2] = keyMoves.get(i).getValues()[0];
                        editedKeys[(i) * 2 + 1] = keyMoves.get(i).getValues()[1];
                    }
                    editedKeys[78] = 0;
                    editedKeys[79] = 0;
                    if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 3) {
                        sendKeyboardProfile();
                    } else if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 2) {
                        if (profileType.equals("device_profile")) {
                            sendKeyboardProfile();
                        }
                    }
                }
            }
            // Joystick header: opens or closes the section in the same way as the keyboard header.
            case R.id.keyboard_assign_joystickRL -> {
                if (joystickExpanded) {
                    joystickExpanded = false;
                    joystickOnOffView.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    joystickPadLayout.setVisibility(View.GONE);
                } else {
                    joystickExpanded = true;
                    joystickOnOffView.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    joystickPadLayout.setVisibility(View.VISIBLE);
                }
            }
            // Joystick recovery copies from keyValues, the mapping last loaded or reloaded, and
            // does not read preferences again.
            case R.id.pad_joystick_recovery -> {
                pendingMode = 0;
                if (!ClickFilter.isRapidClick(R.id.pad_joystick_recovery)) {
                    applyJoystick(keyValues);
                }
            }
            // Joystick default copies the center and direction slots from defaultKeys through
            // applyJoystick.
            case R.id.pad_joystick_default -> {
                pendingMode = 1;
                if (!ClickFilter.isRapidClick(R.id.pad_joystick_default)) {
                    applyJoystick(defaultKeys);
                }
            }
            // Mouse header: opens or closes the section in the same way as the keyboard header.
            case R.id.keyboard_assign_mouseRL -> {
                if (mouseExpanded) {
                    mouseExpanded = false;
                    mouseOnOffView.setImageDrawable(getResources().getDrawable(R.mipmap.off_small));
                    mousePadLayout.setVisibility(View.GONE);
                } else {
                    mouseExpanded = true;
                    mouseOnOffView.setImageDrawable(getResources().getDrawable(R.mipmap.on_small));
                    mousePadLayout.setVisibility(View.VISIBLE);
                }
            }
            // Mouse recovery copies the mouse slots from keyValues through applyMouse, which also
            // writes them to the device.
            case R.id.pad_mouse_recovery -> {
                pendingMode = 0;
                if (!ClickFilter.isRapidClick(R.id.mouse_recovery)) {
                    applyMouse(keyValues);
                }
            }
            case R.id.pad_mouse_default -> {
                pendingMode = 1;
                if (!ClickFilter.isRapidClick(R.id.pad_mouse_default)) {
                    applyMouse(defaultKeys);
                }
            }
            // Each direct button passes its current pair from its tag and its slot number. The
            // slot picks both the editedKeys indexes and the device address in editButton; up is
            // slot 31, at indexes 62 and 63.
            case R.id.sb_up -> {
                if (!ClickFilter.isRapidClick(R.id.sb_up)) {
                    editButton("up", (int[]) sbUpButton.getTag(), 31);
                }
            }
            case R.id.SB_center -> {
                if (!ClickFilter.isRapidClick(R.id.SB_center)) {
                    // Center is slot 21, at indexes 42 and 43, the same pair that applyJoystick
                    // sends first.
                    editButton("center", (int[]) sbCenterButton.getTag(), 21);
                }
            }
            case R.id.sb_dr -> {
                if (!ClickFilter.isRapidClick(R.id.sb_dr)) {
                    editButton("down_right", (int[]) sbDownRightButton.getTag(), 38);
                }
            }
            case R.id.sb_ur -> {
                if (!ClickFilter.isRapidClick(R.id.sb_ur)) {
                    editButton("up_right", (int[]) sbUpRightButton.getTag(), 37);
                }
            }
            case R.id.sb_right -> {
                if (!ClickFilter.isRapidClick(R.id.sb_right)) {
                    editButton("right", (int[]) sbRightButton.getTag(), 34);
                }
            }
            case R.id.sb_dl -> {
                if (!ClickFilter.isRapidClick(R.id.sb_dl)) {
                    editButton("down_left", (int[]) sbDownLeftButton.getTag(), 36);
                }
            }
            case R.id.sb_down -> {
                if (!ClickFilter.isRapidClick(R.id.sb_down)) {
                    editButton("down", (int[]) sbDownButton.getTag(), 32);
                }
            }
            case R.id.sb_ul -> {
                if (!ClickFilter.isRapidClick(R.id.sb_ul)) {
                    editButton("up_left", (int[]) sbUpLeftButton.getTag(), 35);
                }
            }
            case R.id.sb_left -> {
                if (!ClickFilter.isRapidClick(R.id.sb_left)) {
                    editButton("left", (int[]) sbLeftButton.getTag(), 33);
                }
            }
            // Mouse and scroll buttons are slots 22 to 30, so mouse_left writes indexes 44 and 45.
            case R.id.mouse_left -> {
                if (!ClickFilter.isRapidClick(R.id.mouse_left)) {
                    editButton("mouse_left", (int[]) mouseLeftButton.getTag(), 22);
                }
            }
            case R.id.mouse_right -> {
                if (!ClickFilter.isRapidClick(R.id.mouse_right)) {
                    editButton("mouse_right", (int[]) mouseRightButton.getTag(), 23);
                }
            }
            case R.id.scroll_up -> {
                if (!ClickFilter.isRapidClick(R.id.scroll_up)) {
                    editButton("scroll_up", (int[]) scrollUpButton.getTag(), 29);
                }
            }

            case R.id.scroll_press -> {
                if (!ClickFilter.isRapidClick(R.id.scroll_press)) {
                    editButton("scroll_press", (int[]) scrollPressButton.getTag(), 24);
                }
            }
            case R.id.scroll_down -> {
                if (!ClickFilter.isRapidClick(R.id.scroll_down)) {
                    editButton("scroll_down", (int[]) scrollDownButton.getTag(), 30);
                }
            }
            case R.id.mouse_forward -> {
                if (!ClickFilter.isRapidClick(R.id.mouse_forward)) {
                    editButton("mouse_forward", (int[]) mouseForwardButton.getTag(), 25);
                }
            }

            case R.id.mouse_after -> {
                if (!ClickFilter.isRapidClick(R.id.mouse_after)) {
                    editButton("mouse_after", (int[]) mouseAfterButton.getTag(), 26);
                }
            }
            case R.id.volume_add -> {
                if (!ClickFilter.isRapidClick(R.id.volume_add)) {
                    editButton("volume_add", (int[]) volumeAddButton.getTag(), 27);
                }
            }
            case R.id.volume_minus -> {
                if (!ClickFilter.isRapidClick(R.id.volume_minus)) {
                    editButton("volume_minus", (int[]) volumeMinusButton.getTag(), 28);
                }
            }
            // The three extra mouse buttons are slots 41 to 43, at indexes 82 to 87. They are
            // shown only for mouse type 3.
            case R.id.mouse_right_1 -> {
                if (!ClickFilter.isRapidClick(R.id.mouse_right_1)) {
                    editButton("mouse_right_1", (int[]) mouseRight1Button.getTag(), 41);
                }
            }
            case R.id.mouse_right_2 -> {
                if (!ClickFilter.isRapidClick(R.id.mouse_right_2)) {
                    editButton("mouse_right_2", (int[]) mouseRight2Button.getTag(), 42);
                }
            }
            case R.id.mouse_right_3 -> {
                if (!ClickFilter.isRapidClick(R.id.mouse_right_3)) {
                    editButton("mouse_right_3", (int[]) mouseRight3Button.getTag(), 43);
                }
            }
            // Save stores editedKeys into the profile under profileKey before any command goes
            // out, so the mapping is kept even if the device never answers.
            case R.id.save -> {
                keyboardProfile.setKeyValues(editedKeys);
                new PreferenceStore(this, profileKey).putObject("key", keyboardProfile);
                // On device type 3 the timer starts here. A local profile is taken out of the
                // tProfile id order and the device gets the exit command; a device profile gets
                // the save command. The matching reply finishes the screen in dataReceiver.
                if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 3) {
                    sendBroadcast(new Intent(MainFragment.startTimerAction));
                    if (profileType.equals("local_profile")) {
                        removeProfileRows();
                        sendExitCommand();
                    } else {
                        sendSaveCommand();
                    }
                } else {
                    // On device type 2 a local profile sends no command: its rows are reordered
                    // and the screen finishes at once. A device profile still sends the save
                    // command.
                    if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 2) {
                        if (profileType.equals("local_profile")) {
                            removeProfileRows();
                            AppActivityManager.getInstance().finishActivity(KeyboardGameSetingsActivity.this);
                        } else {
                            sendSaveCommand();
                        }
                    }
                }
                // The toast shows as soon as the command is queued, before any reply comes back.
                ToastUtil.show(this, R.string.name_alter_success);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Opens the key picker for the tapped row. On a pick it updates that row, refreshes the
        // list and copies every keyboard pair into editedKeys, then writes the whole keyboard
        // range again rather than only the changed row.
        if (!ClickFilter.isRapidClick(R.id.keyboard_keymove_listView)) {
            KeySelectDialog keySelectDialog = new KeySelectDialog(this, keyMoves.get(position).getName(), keyMoves.get(position).getValues(), new KeyCallback() {
                @Override
                public void onKeySelected(String id, int keyCode, int modifier) {
                    // The row holds {key code, modifier}, and the callback's id string becomes the
                    // row's label.
                    int[] values = {keyCode, modifier};
                    keyMoves.get(position).setValues(values);
                    keyMoves.get(position).setUnit(id);
                    keyMoveAdapter.notifyDataSetChanged();
                    for (int i = 1; i < keyMoves.size(); i++) {
                        editedKeys[(i - 1) * 2] = keyMoves.get(i).getValues()[0];
                        editedKeys[(i - 1) * 2 + 1] = keyMoves.get(i).getValues()[1];
                    }
                    editedKeys[78] = keyMoves.get(0).getValues()[0];
                    editedKeys[79] = keyMoves.get(0).getValues()[1];
                    if (PreferenceUtils.getInt(KeyboardGameSetingsActivity.this, AppConstants.deviceTypeKey) == 3) {
                        sendKeyboardProfile();
                    } else if (PreferenceUtils.getInt(KeyboardGameSetingsActivity.this, AppConstants.deviceTypeKey) == 2) {
                        if (profileType.equals("device_profile")) {
                            sendKeyboardProfile();
                        }
                    }
                }
            });
            keySelectDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registers on resume unless already registered, and receiverRegistered lets onDestroy
     * unregister only while a registration is outstanding. From API 33 the not-exported flag keeps
     * other apps from delivering to this receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (receiverRegistered) {
            return;
        }
        IntentFilter intent = new IntentFilter();
        intent.addAction(MainActivity.profileGameSettingResponseAction);
        intent.addAction(MainActivity.enterKeyboardProfileAction);
        intent.addAction(DeviceActivity.mouseInfoAction);
        // Priority 777 places this receiver ahead of lower-priority receivers of ordered
        // broadcasts. dataReceiver aborts the game-setting responses, so they stop here.
        intent.setPriority(777);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataReceiver, intent);
        }
        receiverRegistered = true;
    }

    /**
     * Always queues message 0, so each call starts the timer, broadcasts packet and shows the
     * loading dialog.
     */
    public void sendPacket() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Single-frame writes go through here, and parameterPending makes the next response end the
     * send with a parameter toast. Device type 2 with a local profile sends nothing, and neither
     * does any other device type.
     */
    public void sendParameter() {
        if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 3) {
            parameterPending = true;
            sendPacket();
        } else if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 2) {
            if (profileType.equals("device_profile")) {
                parameterPending = true;
                sendPacket();
            }
        }
    }

    /**
     * Builds the four frames of the keyboard write from editedKeys: Buttons 1 to 8 at 0x54, 9 to
     * 16 at 0x64, 17 to 21 at 0x74, and View at 0xa2. Only frame 0 goes out now.
     * keyboardChunkIndex counts it, and each acknowledgement sends the next frame until all four
     * are sent.
     */
    public void sendKeyboardProfile() {
        keyboardTransfer = true;

        // Each chunk: command, length, 16-bit address (low byte first), payload
        byte[] chunk = new byte[20];
        chunk[0] = (byte) 0x92;
        chunk[1] = 0x10;
        // Pads the address to 16 binary digits. 0x54 becomes 0000000001010100, so byte 3 takes the
        // high eight digits (0) and byte 2 the low eight (0x54). Every write frame puts the low
        // byte first in this way.
        String addrBits = Integer.toBinaryString(0x54);
        int bitLen = addrBits.length();
        if (bitLen <= 16) {
            for (int k = 0; k < 16 - bitLen; k++) {
                addrBits = "0" + addrBits;
            }
        }
        chunk[3] = (byte) Integer.parseInt(addrBits.substring(0, 8), 2);
        chunk[2] = (byte) Integer.parseInt(addrBits.substring(8, 16), 2);
        // Sixteen payload bytes from indexes 0 to 15. The cast keeps only the low byte of each
        // int.
        for (int k = 4; k < 20; k++) {
            chunk[k] = (byte) editedKeys[k - 4];
        }
        for (int k = 0; k < 20; k++) {
            transferChunks[k] = chunk[k];
        }
        byte[] chunk1 = new byte[20];
        chunk1[0] = (byte) 0x92;
        chunk1[1] = 0x10;
        String addrBits2 = Integer.toBinaryString(0x64);
        int bitLen2 = addrBits2.length();
        if (bitLen2 <= 16) {
            for (int k = 0; k < 16 - bitLen2; k++) {
                addrBits2 = "0" + addrBits2;
            }
        }
        chunk1[3] = (byte) Integer.parseInt(addrBits2.substring(0, 8), 2);
        chunk1[2] = (byte) Integer.parseInt(addrBits2.substring(8, 16), 2);
        for (int k = 4; k < 20; k++) {
            // The second frame carries indexes 16 to 31 at 0x64, which is 0x54 + 16, so each
            // address equals 0x54 plus the first index carried.
            chunk1[k] = (byte) editedKeys[k - 4 + 16];
        }
        for (int k = 0; k < 20; k++) {
            transferChunks[k + 20] = chunk1[k];
        }
        // The third frame carries 10 bytes (length 0x0a), indexes 32 to 41, and zero-pads the
        // rest, because Button21 ends at index 41.
        byte[] chunk2 = new byte[20];
        chunk2[0] = (byte) 0x92;
        chunk2[1] = 0x0a;
        String addrBits3 = Integer.toBinaryString(0x74);
        int bitLen3 = addrBits3.length();
        if (bitLen3 <= 16) {
            for (int k = 0; k < 16 - bitLen3; k++) {
                addrBits3 = "0" + addrBits3;
            }
        }
        chunk2[3] = (byte) Integer.parseInt(addrBits3.substring(0, 8), 2);
        chunk2[2] = (byte) Integer.parseInt(addrBits3.substring(8, 16), 2);
        for (int k = 4; k < 14; k++) {
            chunk2[k] = (byte) editedKeys[k - 4 + 32];
        }
        for (int k = 14; k < 20; k++) {
            chunk2[k] = 0;
        }
        for (int k = 0; k < 20; k++) {
            transferChunks[k + 40] = chunk2[k];
        }
        // The fourth frame writes two bytes at 0xa2 (0x54 + 78), which is View's pair.
        byte[] chunk3 = new byte[20];
        chunk3[0] = (byte) 0x92;
        chunk3[1] = 0x02;
        String addrBits4 = Integer.toBinaryString(0xa2);
        int bitLen4 = addrBits4.length();
        if (bitLen4 <= 16) {
            for (int k = 0; k < 16 - bitLen4; k++) {
                addrBits4 = "0" + addrBits4;
            }
        }
        chunk3[3] = (byte) Integer.parseInt(addrBits4.substring(0, 8), 2);
        chunk3[2] = (byte) Integer.parseInt(addrBits4.substring(8, 16), 2);
        chunk3[4] = (byte) editedKeys[78];
        chunk3[5] = (byte) editedKeys[79];
        for (int k = 6; k < 20; k++) {
            chunk3[k] = 0;
        }
        for (int k = 0; k < 20; k++) {
            transferChunks[k + 60] = chunk3[k];
        }
        // Frame 0 goes into packet, and the other frames wait in transferChunks.
        for (int k = 0; k < 20; k++) {
            packet[k] = transferChunks[k];
        }
        // Raises the count from its current value. The count is 0 after any finished or failed
        // write, because the receiver resets it there.
        keyboardChunkIndex++;
        sendPacket();
    }

    /**
     * Builds the mouse write as three frames: indexes 44 to 59 at 0x80, indexes 60 and 61 at 0x90,
     * and indexes 82 to 89 at 0xa6. Each address is 0x54 plus the first index, for example 0x54 +
     * 44 = 0x80. Only frame 0 is sent here; the receiver sends the other two on acknowledgements.
     */
    private void sendXoneProfile() {
        xoneTransfer = true;
        byte[] chunk = new byte[20];
        chunk[0] = (byte) 0x92;
        chunk[1] = 0x10;
        String addrBits = Integer.toBinaryString(0x80);
        int bitLen = addrBits.length();
        if (bitLen <= 16) {
            for (int k = 0; k < 16 - bitLen; k++) {
                addrBits = "0" + addrBits;
            }
        }
        chunk[3] = (byte) Integer.parseInt(addrBits.substring(0, 8), 2);
        chunk[2] = (byte) Integer.parseInt(addrBits.substring(8, 16), 2);
        for (int k = 4; k < 20; k++) {
            chunk[k] = (byte) editedKeys[k - 4 + 44];
        }
        for (int k = 0; k < 20; k++) {
            transferChunks[k] = chunk[k];
        }
        byte[] chunk1 = new byte[20];
        chunk1[0] = (byte) 0x92;
        // Two bytes only: scroll down's pair at indexes 60 and 61.
        chunk1[1] = 0x02;
        String addrBits2 = Integer.toBinaryString(0x90);
        int bitLen2 = addrBits2.length();
        if (bitLen2 <= 16) {
            for (int k = 0; k < 16 - bitLen2; k++) {
                addrBits2 = "0" + addrBits2;
            }
        }
        chunk1[3] = (byte) Integer.parseInt(addrBits2.substring(0, 8), 2);
        chunk1[2] = (byte) Integer.parseInt(addrBits2.substring(8, 16), 2);
        for (int k = 4; k < 6; k++) {
            chunk1[k] = (byte) editedKeys[k - 4 + 60];
        }
        for (int k = 6; k < 20; k++) {
            chunk1[k] = 0;
        }
        for (int k = 0; k < 20; k++) {
            transferChunks[k + 20] = chunk1[k];
        }
        byte[] chunk2 = new byte[20];
        chunk2[0] = (byte) 0x92;
        // Eight bytes from indexes 82 to 89, which include the three extra mouse buttons at 82 to
        // 87.
        chunk2[1] = 0x08;
        String addrBits3 = Integer.toBinaryString(0xa6);
        int bitLen3 = addrBits3.length();
        if (bitLen3 <= 16) {
            for (int k = 0; k < 16 - bitLen3; k++) {
                addrBits3 = "0" + addrBits3;
            }
        }
        chunk2[3] = (byte) Integer.parseInt(addrBits3.substring(0, 8), 2);
        chunk2[2] = (byte) Integer.parseInt(addrBits3.substring(8, 16), 2);
        for (int k = 4; k < 12; k++) {
            chunk2[k] = (byte) editedKeys[k - 4 + 82];
        }
        for (int k = 12; k < 20; k++) {
            chunk2[k] = 0;
        }
        for (int k = 0; k < 20; k++) {
            transferChunks[k + 40] = chunk2[k];
        }
        for (int k = 0; k < 20; k++) {
            packet[k] = transferChunks[k];
        }
        xoneChunkIndex++;
        sendPacket();
    }

    /**
     * Command frame 0x9e with 0xcc in byte 2. A reply with 0xcc and status 1 makes dataReceiver
     * unregister and finish the screen.
     */
    public void sendSaveCommand() {
        packet[0] = (byte) 0x9e;
        // Profile number goes into the top three bits of byte 1
        int bit0 = (profileNumber >> 0) & 0x1;
        int bit1 = (profileNumber >> 1) & 0x1;
        int bit2 = (profileNumber >> 2) & 0x1;
        // Bits are written from bit 2 down. Profile number 5 (binary 101) gives 10100000, which is
        // byte 0xa0; profile numbers above 7 lose their upper bits.
        String s = "" + bit2 + bit1 + bit0 + "00000";
        packet[1] = (byte) Integer.parseInt(s, 2);
        // 0xcc marks a save; the reply is matched on the same value in its byte 2.
        packet[2] = (byte) 0xcc;
        for (int k = 3; k < 20; k++) {
            packet[k] = 0;
        }
        // Queues message 0 directly, which is exactly what sendPacket does.
        handler.sendEmptyMessage(0);
    }

    /**
     * Same frame as the save command except for 0x55 in byte 2. Save uses it for a local profile
     * on device type 3.
     */
    public void sendExitCommand() {
        packet[0] = (byte) 0x9e;
        int bit0 = (profileNumber >> 0) & 0x1;
        int bit1 = (profileNumber >> 1) & 0x1;
        int bit2 = (profileNumber >> 2) & 0x1;
        String s = "" + bit2 + bit1 + bit0 + "00000";
        packet[1] = (byte) Integer.parseInt(s, 2);
        packet[2] = (byte) 0x55;
        for (int k = 3; k < 20; k++) {
            packet[k] = 0;
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Reads the name, type and number extras, then chooses the preference key and the asset file
     * the profile uses.
     */
    private void loadProfile() {
        if (getIntent() != null) {
            profileName = getIntent().getStringExtra("name");
            profileType = getIntent().getStringExtra("type");
            profileNumber = getIntent().getIntExtra("number", -1);
        }
        // A local profile is keyed by its name and looked up in the database to choose its asset.
        if (profileType.equals("local_profile")) {
            profileKey = profileName;
            DatabaseAccess access = new DatabaseAccess(this);
            ReportEntry profileRecord = access.findProfileByName(profileKey);
            // Type 0 with a title uses an asset named after the record's game. Type 0
            // without a title uses the offical asset, and any other type uses the default asset.
            if (profileRecord.getType() == 0) {
                if (profileRecord.getTitle() != null) {
                    profileFileName = profileRecord.getGame() + ".txt";
                } else {
                    profileFileName = "keyboard_offical.txt";
                }
            } else {
                profileFileName = "keyboard_default.txt";
            }
        } else {
            // A device profile is keyed by its name and its number plus 8, so name "A" with number
            // 2 gives "system_system_A_10". It always uses keyboard_default.txt.
            profileKey = "system_system_" + profileName + "_" + (profileNumber + 8);
            profileFileName = "keyboard_default.txt";
        }
        defaultKeys = readDefaultKeys();
        // Null means nothing is stored under profileKey. The screen then shows a toast and asks to
        // finish.
        keyboardProfile = new PreferenceStore(this, profileKey).getObject("key", KeyboardProfile.class);
        if (keyboardProfile != null) {
            keyValues = keyboardProfile.getKeyValues();
            // editedKeys starts as an element-by-element copy of the stored values, so later edits
            // leave keyValues unchanged.
            for (int i = 0; i < 96; i++) {
                editedKeys[i] = keyValues[i];
            }
            // Fills the keyboard list before initViews attaches it to the adapter.
            fillKeyMoves(keyValues);
        } else {
            ToastUtil.show(this, R.string.null_profile);
            AppActivityManager.getInstance().finishActivity(this);
        }
    }

    /**
     * Loads the chosen asset from the class path under assets/profile and decodes it with
     * ConfigDecoder. It returns null when reading throws an IOException.
     */
    private int[] readDefaultKeys() {
        int[] values = null;
        try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream("assets/profile/" + profileFileName)) {
            byte[] bytes = new byte[512];
            // One read into a 512-byte buffer, of which only the first 256 bytes are used, as
            // unsigned values 0 to 255. The mask turns byte -1 into 255.
            inputStream.read(bytes);
            int[] keyBytes = new int[256];
            for (int i = 0; i < 256; i++) {
                keyBytes[i] = (0x000000FF & ((int) bytes[i]));
            }
            // The default buttons index the decoded key values in the same way as editedKeys.
            values = ConfigDecoder.decodeConfig(keyBytes).getKeyValues();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Appends rows and never clears, so callers must clear keyMoves first or the list doubles. Row
     * 0 is View, from indexes 78 and 79; then come Button1 to Button21, from pairs 0 and 1 up to
     * 40 and 41.
     */
    private void fillKeyMoves(int[] values) {
        MeasurementData keyMove = new MeasurementData();
        int[] keyValues = new int[2];
        keyMove.setName("View");
        keyValues[0] = values[78];
        keyValues[1] = values[79];
        keyMove.setUnit(InputUtils.getKeyComboName(keyValues));
        keyMove.setValues(keyValues);
        keyMoves.add(keyMove);

        for (int i = 0; i < 21; i++) {
            MeasurementData measurementData = new MeasurementData();
            int[] btnValues = new int[2];
            measurementData.setName("Button" + (i + 1));
            btnValues[0] = values[i * 2];
            btnValues[1] = values[i * 2 + 1];
            measurementData.setUnit(InputUtils.getKeyComboName(btnValues));
            measurementData.setValues(btnValues);
            keyMoves.add(measurementData);
        }
    }

    /**
     * Copies the mouse slots from the source into editedKeys, redraws their buttons and sends the
     * three-frame mouse write. The labels are built from editedKeys, so they show what will be
     * sent.
     */
    private void applyMouse(int[] values) {
        for (int j = 44; j < 62; j++) {
            editedKeys[j] = values[j];
        }
        // Indexes 82 to 89 cover the three extra mouse buttons and one more pair, matching the
        // third mouse frame.
        for (int i = 82; i < 90; i++) editedKeys[i] = values[i];
        updateMouseLabels(editedKeys);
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
        // Same device check as the keyboard write: type 3 always sends, and type 2 sends only for
        // device profiles.
        if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 3) {
            sendXoneProfile();
        } else if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 2) {
            if (profileType.equals("device_profile")) {
                sendXoneProfile();
            }
        }
    }

    /**
     * Copies the joystick center (indexes 42 and 43) and the eight directions (62 to 77) from the
     * source and relabels from the source. It then sends the center as a two-byte write at 0x7e
     * (0x54 + 42).
     */
    private void applyJoystick(int[] values) {
        editedKeys[42] = values[42];
        editedKeys[43] = values[43];

        for (int i = 0; i < 16; i++) editedKeys[i + 62] = values[i + 62];
        updateSandboxLabels(values);
        sbCenterButton.postInvalidate();
        sbDownButton.postInvalidate();
        sbDownRightButton.postInvalidate();
        sbDownLeftButton.postInvalidate();
        sbUpRightButton.postInvalidate();
        sbUpLeftButton.postInvalidate();
        sbRightButton.postInvalidate();
        sbLeftButton.postInvalidate();
        sbUpButton.postInvalidate();
        // Built straight into packet, with the low address byte 0x7e in byte 2 and the high byte 0
        // in byte 3.
        packet[0] = (byte) 0x92;
        packet[1] = 0x02;
        packet[2] = 0x7e;
        packet[3] = 0;
        packet[4] = (byte) editedKeys[42];
        packet[5] = (byte) editedKeys[43];
        for (int i = 6; i < 20; i++) packet[i] = 0;
        // Counting the first frame as sent and setting joystickTransfer makes the next
        // acknowledgement send the 16 direction bytes. Device type 2 with a local profile sends
        // nothing and leaves the flag clear.
        if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 3) {
            sendPacket();
            joystickChunkIndex++;
            joystickTransfer = true;
        } else if (PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 2) {
            if (profileType.equals("device_profile")) {
                sendPacket();
                joystickChunkIndex++;
                joystickTransfer = true;
            }
        }
    }

    /**
     * Labels and tags each mouse button from values. A button's tag is its current pair, which
     * editButton passes to the key picker as the starting choice.
     */
    private void updateMouseLabels(int[] values) {
        int[] scrollUpValues = new int[]{values[58], values[59]};
        scrollUpButton.setText(InputUtils.getKeyComboName(scrollUpValues));
        scrollUpButton.setTag(scrollUpValues);

        int[] scrollPressValues = new int[]{values[48], values[49]};
        scrollPressButton.setText(InputUtils.getKeyComboName(scrollPressValues));
        scrollPressButton.setTag(scrollPressValues);

        int[] scrollDowValues = new int[]{values[60], values[61]};
        scrollDownButton.setText(InputUtils.getKeyComboName(scrollDowValues));
        scrollDownButton.setTag(scrollDowValues);

        int[] mouseLeftValues = new int[]{values[44], values[45]};
        mouseLeftButton.setText(InputUtils.getKeyComboName(mouseLeftValues));
        mouseLeftButton.setTag(mouseLeftValues);

        int[] mouseRightValues = new int[]{values[46], values[47]};
        mouseRightButton.setText(InputUtils.getKeyComboName(mouseRightValues));
        mouseRightButton.setTag(mouseRightValues);

        int[] mouseForwardValues = new int[]{values[50], values[51]};
        mouseForwardButton.setText(InputUtils.getKeyComboName(mouseForwardValues));
        mouseForwardButton.setTag(mouseForwardValues);

        int[] mouseAfterValues = new int[]{values[52], values[53]};
        mouseAfterButton.setText(InputUtils.getKeyComboName(mouseAfterValues));
        mouseAfterButton.setTag(mouseAfterValues);

        // mouse_type decides which extra buttons show: 1 shows none, 2 shows volume up and down,
        // and 3 shows volume up and the three extra buttons. Any other value hides them all.
        // INVISIBLE keeps their space in the layout, and hidden buttons keep their old label and
        // tag.
        int mouseType = PreferenceUtils.getInt(this, "mouse_type");
        switch (mouseType) {
            case 1 -> {
                volumeAddButton.setVisibility(View.INVISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.INVISIBLE);
                mouseRight2Button.setVisibility(View.INVISIBLE);
                mouseRight3Button.setVisibility(View.INVISIBLE);
            }
            case 2 -> {
                volumeAddButton.setVisibility(View.VISIBLE);
                volumeMinusButton.setVisibility(View.VISIBLE);
                mouseRight1Button.setVisibility(View.INVISIBLE);
                mouseRight2Button.setVisibility(View.INVISIBLE);
                mouseRight3Button.setVisibility(View.INVISIBLE);
                int[] volumeAddValues = new int[]{values[54], values[55]};
                volumeAddButton.setText(InputUtils.getKeyComboName(volumeAddValues));
                volumeAddButton.setTag(volumeAddValues);

                int[] volumeMinusValues = new int[]{values[56], values[57]};
                volumeMinusButton.setText(InputUtils.getKeyComboName(volumeMinusValues));
                volumeMinusButton.setTag(volumeMinusValues);
            }
            case 3 -> {
                volumeAddButton.setVisibility(View.VISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.VISIBLE);
                mouseRight2Button.setVisibility(View.VISIBLE);
                mouseRight3Button.setVisibility(View.VISIBLE);
                int[] volumeAddValues = new int[]{values[54], values[55]};
                volumeAddButton.setText(InputUtils.getKeyComboName(volumeAddValues));
                volumeAddButton.setTag(volumeAddValues);

                int[] mouseRight1Values = new int[]{values[82], values[83]};
                mouseRight1Button.setText(InputUtils.getKeyComboName(mouseRight1Values));
                mouseRight1Button.setTag(mouseRight1Values);

                int[] mouseRight2Values = new int[]{values[84], values[85]};
                mouseRight2Button.setText(InputUtils.getKeyComboName(mouseRight2Values));
                mouseRight2Button.setTag(mouseRight2Values);

                int[] mouseRight3Values = new int[]{values[86], values[87]};
                mouseRight3Button.setText(InputUtils.getKeyComboName(mouseRight3Values));
                mouseRight3Button.setTag(mouseRight3Values);
            }
            default -> {
                volumeAddButton.setVisibility(View.INVISIBLE);
                volumeMinusButton.setVisibility(View.INVISIBLE);
                mouseRight1Button.setVisibility(View.INVISIBLE);
                mouseRight2Button.setVisibility(View.INVISIBLE);
                mouseRight3Button.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Labels and tags the joystick center and the eight direction buttons from values. The
     * diagonal buttons get their text from InputUtils.getComboKeyName; the rest use
     * getKeyComboName.
     */
    private void updateSandboxLabels(int[] values) {
        int[] sbCenterValues = new int[]{values[42], values[43]};
        sbCenterButton.setText(InputUtils.getKeyComboName(sbCenterValues));
        sbCenterButton.setTag(sbCenterValues);

        int[] sbUpValues = new int[]{values[62], values[63]};
        sbUpButton.setText(InputUtils.getKeyComboName(sbUpValues));
        sbUpButton.setTag(sbUpValues);


        int[] sbDowValues = new int[]{values[64], values[65]};
        sbDownButton.setText(InputUtils.getKeyComboName(sbDowValues));
        sbDownButton.setTag(sbDowValues);

        int[] sbLeftValues = new int[]{values[66], values[67]};
        sbLeftButton.setText(InputUtils.getKeyComboName(sbLeftValues));
        sbLeftButton.setTag(sbLeftValues);

        int[] sbRightValues = new int[]{values[68], values[69]};
        sbRightButton.setText(InputUtils.getKeyComboName(sbRightValues));
        sbRightButton.setTag(sbRightValues);

        int[] sbUpLeftValues = new int[]{values[70], values[71]};
        sbUpLeftButton.setText(InputUtils.getComboKeyName(sbUpLeftValues));
        sbUpLeftButton.setTag(sbUpLeftValues);

        int[] sbDownLeftValues = new int[]{values[72], values[73]};
        sbDownLeftButton.setText(InputUtils.getComboKeyName(sbDownLeftValues));
        sbDownLeftButton.setTag(sbDownLeftValues);

        int[] sbUpRightValues = new int[]{values[74], values[75]};
        sbUpRightButton.setText(InputUtils.getComboKeyName(sbUpRightValues));
        sbUpRightButton.setTag(sbUpRightValues);

        int[] sbDownRightValues = new int[]{values[76], values[77]};
        sbDownRightButton.setText(InputUtils.getComboKeyName(sbDownRightValues));
        sbDownRightButton.setTag(sbDownRightValues);
    }

    /**
     * Finds and wires every view and sets up the backlight switch and the back-arrow confirmation.
     * For a local profile on device type 3 it starts the config transfer. Last, it labels the
     * mouse and joystick buttons from keyValues.
     */
    private void initViews() {
        configure(R.string.game_setting_title, true, true);
        initToolbar();

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        keyboardAssignRL = (RelativeLayout) findViewById(R.id.keyboard_assign_keyboardRL);
        joystickAssignRL = (RelativeLayout) findViewById(R.id.keyboard_assign_joystickRL);
        mouseAssignRL = (RelativeLayout) findViewById(R.id.keyboard_assign_mouseRL);
        keyboardAssignRL.setOnClickListener(this);
        joystickAssignRL.setOnClickListener(this);
        mouseAssignRL.setOnClickListener(this);

        keyboardOnOffView = (ImageView) findViewById(R.id.keyboard_keyboard_onoff);
        joystickOnOffView = (ImageView) findViewById(R.id.keyboard_assign_joystick_onoff);
        mouseOnOffView = (ImageView) findViewById(R.id.keyboard_assign_mouse_onoff);
        joystickPadLayout = (LinearLayout) findViewById(R.id.assign_pad_joystickLL);
        keyboardPadLayout = (LinearLayout) findViewById(R.id.assign_pad_keyboardLL);
        mousePadLayout = (LinearLayout) findViewById(R.id.assign_pad_mouseLL);

        keyboardRecoveryButton = (Button) findViewById(R.id.pad_recovery);
        keyboardDefaultButton = (Button) findViewById(R.id.pad_default);
        keyboardDeleteButton = (Button) findViewById(R.id.pad_delete);

        mouseRecoveryButton = (Button) findViewById(R.id.pad_mouse_recovery);
        mouseDefaultButton = (Button) findViewById(R.id.pad_mouse_default);

        joystickDefaultButton = (Button) findViewById(R.id.pad_joystick_default);
        joystickRecoveryButton = (Button) findViewById(R.id.pad_joystick_recovery);

        sbCenterButton = (Button) findViewById(R.id.SB_center);
        sbUpButton = (CustomImageButton) findViewById(R.id.sb_up);
        sbDownRightButton = (CustomImageButton) findViewById(R.id.sb_dr);
        sbDownLeftButton = (CustomImageButton) findViewById(R.id.sb_dl);
        sbUpRightButton = (CustomImageButton) findViewById(R.id.sb_ur);
        sbUpLeftButton = (CustomImageButton) findViewById(R.id.sb_ul);
        sbRightButton = (CustomImageButton) findViewById(R.id.sb_right);
        sbLeftButton = (CustomImageButton) findViewById(R.id.sb_left);
        sbDownButton = (CustomImageButton) findViewById(R.id.sb_down);

        sbCenterButton.setOnClickListener(this);
        sbUpButton.setOnClickListener(this);
        sbDownRightButton.setOnClickListener(this);
        sbDownLeftButton.setOnClickListener(this);
        sbUpRightButton.setOnClickListener(this);
        sbUpLeftButton.setOnClickListener(this);
        sbRightButton.setOnClickListener(this);
        sbLeftButton.setOnClickListener(this);
        sbDownButton.setOnClickListener(this);

        scrollUpButton = (Button) findViewById(R.id.scroll_up);
        scrollDownButton = (Button) findViewById(R.id.scroll_down);
        scrollPressButton = (Button) findViewById(R.id.scroll_press);
        mouseLeftButton = (Button) findViewById(R.id.mouse_left);
        mouseRightButton = (Button) findViewById(R.id.mouse_right);
        mouseForwardButton = (Button) findViewById(R.id.mouse_forward);
        mouseAfterButton = (Button) findViewById(R.id.mouse_after);
        volumeAddButton = (Button) findViewById(R.id.volume_add);
        volumeMinusButton = (Button) findViewById(R.id.volume_minus);
        mouseRight1Button = (Button) findViewById(R.id.mouse_right_1);
        mouseRight2Button = (Button) findViewById(R.id.mouse_right_2);
        mouseRight3Button = (Button) findViewById(R.id.mouse_right_3);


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

        keyboardRecoveryButton.setOnClickListener(this);
        keyboardDefaultButton.setOnClickListener(this);
        keyboardDeleteButton.setOnClickListener(this);

        mouseRecoveryButton.setOnClickListener(this);
        mouseDefaultButton.setOnClickListener(this);
        joystickDefaultButton.setOnClickListener(this);
        joystickRecoveryButton.setOnClickListener(this);

        keyMoveListView = (ListView) findViewById(R.id.keyboard_keymove_listView);
        // The adapter shares keyMoves, so notifyDataSetChanged after an in-place change is enough
        // to refresh the list.
        keyMoveAdapter = new KeyMoveAdapter(this, keyMoves);
        keyMoveListView.setAdapter(keyMoveAdapter);

        saveView = (ImageView) findViewById(R.id.save);
        saveView.setOnClickListener(this);

        backlightSwitch = (Switch) findViewById(R.id.backlight_hold);
        // The switch shows the stored backlight value and is checked only for 1. When the profile
        // is null it stays as laid out.
        if (keyboardProfile != null) {
            if (keyboardProfile.getBacklight() == 1) {
                backlightSwitch.setChecked(true);
            } else {
                backlightSwitch.setChecked(false);
            }
        }
        backlightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only while the switch is pressed, so a change made in code without a touch
                // sends nothing.
                if (buttonView.isPressed()) {
                    packet[0] = (byte) 0x92;
                    packet[1] = 0x01;
                    // Writes one byte at address 0xb5: 1 for on and 0 for off. 0xb5 lands in byte
                    // 2 and 0 in byte 3.
                    String addrBits = Integer.toBinaryString(0xb5);
                    int bitLen = addrBits.length();
                    if (bitLen <= 16) {
                        for (int k = 0; k < 16 - bitLen; k++) {
                            addrBits = "0" + addrBits;
                        }
                    }
                    packet[3] = (byte) Integer.parseInt(addrBits.substring(0, 8), 2);
                    packet[2] = (byte) Integer.parseInt(addrBits.substring(8, 16), 2);
                    // The value is also set on keyboardProfile, so Save stores it with the
                    // mapping.
                    if (isChecked) {
                        packet[4] = 0x01;
                        keyboardProfile.setBacklight(1);
                    } else {
                        packet[4] = 0;
                        keyboardProfile.setBacklight(0);
                    }
                    for (int i = 5; i < 20; i++) {
                        packet[i] = 0;
                    }
                    // Uses the same device check as the other writes. With no transfer or
                    // parameter flag set, the reply lands in the generic branch of dataReceiver.
                    if (PreferenceUtils.getInt(KeyboardGameSetingsActivity.this, AppConstants.deviceTypeKey) == 3) {
                        sendPacket();
                    } else {
                        if (PreferenceUtils.getInt(KeyboardGameSetingsActivity.this, AppConstants.deviceTypeKey) == 2) {
                            if (profileType.equals("device_profile")) {
                                sendPacket();
                            }
                        }
                    }
                }
            }
        });
        // The toolbar back arrow asks for the same confirmation as the back key.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog confirmDialog = new ConfirmDialog(KeyboardGameSetingsActivity.this, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        AppActivityManager.getInstance().finishActivity(KeyboardGameSetingsActivity.this);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                confirmDialog.show();
            }
        });

        // For a local profile on device type 3, the whole stored configuration is written first.
        // It is encoded to 256 ints and sent as 16 frames of 16 bytes with command 0xa2, followed
        // by a checksum frame. This code sends block 0, and dataReceiver sends each later block on
        // a 0x23 acknowledgement.
        if (profileType.equals("local_profile") && PreferenceUtils.getInt(KeyboardGameSetingsActivity.this, AppConstants.deviceTypeKey) == 3) {
            KeyboardProfile sysKey = new PreferenceStore(KeyboardGameSetingsActivity.this, profileKey)
                    .getObject("key", KeyboardProfile.class);

            encodedConfig = ConfigEncoder.encodeConfig(sysKey);
            if (sysKey != null) {
                // First 16-byte block of the encoded config; the rest follow on each acknowledgement
                if (encodedConfig != null && encodedConfig.length == 256) {
                    packet[0] = (byte) 0xa2;
                    packet[1] = 0x10;
                    // configBlock is 0 here, so the address is 0 and bytes 2 and 3 are both zero.
                    String addrBits = Integer.toBinaryString(configBlock * 16);
                    int bitLen = addrBits.length();
                    if (bitLen <= 16) {
                        for (int k = 0; k < 16 - bitLen; k++) {
                            addrBits = "0" + addrBits;
                        }
                    }
                    packet[2] = (byte) Integer.parseInt(addrBits.substring(0, 8), 2);
                    packet[3] = (byte) Integer.parseInt(addrBits.substring(8, 16), 2);
                    Logger.error("Pos", "" + configBlock);
                    for (int i = 4; i < 20; i++) {
                        packet[i] = (byte) encodedConfig[i - 4 + configBlock * 16];
                    }
                    // Adds the sent payload bytes as unsigned values, so a byte 0xff adds 255, not
                    // -1.
                    for (int i = 4; i < 20; i++) {
                        checksum = checksum + (packet[i] & 0xff);
                    }
                    // Counting block 0 as sent makes the first acknowledgement send block 1.
                    configBlock++;
                    handler.sendEmptyMessage(0);
                    // This stop broadcast goes out now, while message 0's start broadcast runs
                    // later from the handler queue.
                    sendBroadcast(new Intent(MainFragment.stopTimerAction));

                } else {
                    ToastUtil.show(KeyboardGameSetingsActivity.this, R.string.data_error);
                }
            } else {
                // On this path a missing stored profile ends setup here. The list then gets no
                // touch or item listener, and the buttons keep their layout text.
                ToastUtil.show(KeyboardGameSetingsActivity.this, R.string.data_error);
                return;
            }
        }

        keyMoveListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the list, the outer ScrollView is told not to take the
                // gesture, so the list can scroll inside it. Lifting the finger hands scrolling
                // back. Returning false lets the list handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        keyMoveListView.setOnItemClickListener(this);

        // Labels come from keyValues, which match editedKeys at this point because loadProfile
        // copied one into the other.
        updateMouseLabels(keyValues);
        updateSandboxLabels(keyValues);
    }

    /**
     * Opens the key picker for one mouse or joystick button, seeded with its current pair. On a
     * pick it stores the pair in slot index, relabels that button and writes the pair to the
     * device as a two-byte frame.
     */
    private void editButton(final String name, int[] values, final int index) {
        KeySelectDialog keySelectDialog = new KeySelectDialog(this, name, values, new KeyCallback() {
            @Override
            public void onKeySelected(String id, int keyCode, int modifier) {
                int[] values = {keyCode, modifier};
                // Slot index maps to indexes 2·index and 2·index+1, so slot 31 writes indexes 62
                // and 63.
                editedKeys[index * 2] = keyCode;
                editedKeys[index * 2 + 1] = modifier;
                // Only slots that have a button here are relabelled. Any other index still updates
                // editedKeys and is sent.
                switch (index) {


                    case 21:
                        sbCenterButton.setText(id);
                        sbCenterButton.setTag(values);
                        sbCenterButton.postInvalidate();
                        break;
                    case 22:
                        mouseLeftButton.setText(id);
                        mouseLeftButton.setTag(values);
                        mouseLeftButton.postInvalidate();
                        break;
                    case 23:
                        mouseRightButton.setText(id);
                        mouseRightButton.setTag(values);
                        mouseRightButton.postInvalidate();
                        break;
                    case 24:
                        scrollPressButton.setText(id);
                        scrollPressButton.setTag(values);
                        scrollPressButton.postInvalidate();
                        break;
                    case 25:
                        mouseForwardButton.setText(id);
                        mouseForwardButton.setTag(values);
                        mouseForwardButton.postInvalidate();
                        break;
                    case 26:
                        mouseAfterButton.setText(id);
                        mouseAfterButton.setTag(values);
                        mouseAfterButton.postInvalidate();
                        break;
                    case 27:
                        volumeAddButton.setText(id);
                        volumeAddButton.setTag(values);
                        volumeAddButton.postInvalidate();
                        break;
                    case 28:
                        volumeMinusButton.setText(id);
                        volumeMinusButton.setTag(values);
                        volumeMinusButton.postInvalidate();
                        break;
                    case 29:
                        scrollUpButton.setText(id);
                        scrollUpButton.setTag(values);
                        scrollUpButton.postInvalidate();
                        break;
                    case 30:
                        scrollDownButton.setText(id);
                        scrollDownButton.setTag(values);
                        scrollDownButton.postInvalidate();
                        break;
                    case 31:
                        sbUpButton.setText(id);
                        sbUpButton.setTag(values);
                        sbUpButton.postInvalidate();
                        break;
                    case 32:
                        sbDownButton.setText(id);
                        sbDownButton.setTag(values);
                        sbDownButton.postInvalidate();
                        break;
                    case 33:
                        sbLeftButton.setText(id);
                        sbLeftButton.setTag(values);
                        sbLeftButton.postInvalidate();
                        break;
                    case 34:
                        sbRightButton.setText(id);
                        sbRightButton.setTag(values);
                        sbRightButton.postInvalidate();
                        break;
                    case 35:
                        sbUpLeftButton.setText(id);
                        sbUpLeftButton.setTag(values);
                        sbUpLeftButton.postInvalidate();
                        break;
                    case 36:
                        sbDownLeftButton.setText(id);
                        sbDownLeftButton.setTag(values);
                        sbDownLeftButton.postInvalidate();
                        break;
                    case 37:
                        sbUpRightButton.setText(id);
                        sbUpRightButton.setTag(values);
                        sbUpRightButton.postInvalidate();
                        break;
                    case 38:
                        sbDownRightButton.setText(id);
                        sbDownRightButton.setTag(values);
                        sbDownRightButton.postInvalidate();
                        break;
                    case 41:
                        mouseRight1Button.setText(id);
                        mouseRight1Button.setTag(values);
                        mouseRight1Button.postInvalidate();
                        break;
                    case 42:
                        mouseRight2Button.setText(id);
                        mouseRight2Button.setTag(values);
                        mouseRight2Button.postInvalidate();
                        break;
                    case 43:
                        mouseRight3Button.setText(id);
                        mouseRight3Button.setTag(values);
                        mouseRight3Button.postInvalidate();
                        break;


                    default:
                        break;
                }

                byte[] sendBytes = new byte[20];
                sendBytes[0] = (byte) 0x92;
                sendBytes[1] = 0x02;
                // The address is 0x54 plus the pair's first index. Slot 31 gives 0x54 + 62 = 0x92,
                // which lands in byte 2 with 0 in byte 3. The keyboard frames in
                // sendKeyboardProfile use the same formula.
                String addrBits = Integer.toBinaryString(0x54 + index * 2);
                int bitLen = addrBits.length();
                if (bitLen <= 16) {
                    for (int k = 0; k < 16 - bitLen; k++) {
                        addrBits = "0" + addrBits;
                    }
                }
                sendBytes[3] = (byte) Integer.parseInt(addrBits.substring(0, 8), 2);
                sendBytes[2] = (byte) Integer.parseInt(addrBits.substring(8, 16), 2);
                sendBytes[4] = (byte) editedKeys[index * 2];
                sendBytes[5] = (byte) editedKeys[index * 2 + 1];
                for (int j = 6; j < 20; j++) {
                    sendBytes[j] = 0;
                }
                // packet is filled only when the pick arrives, and sendParameter then queues it as
                // a single-frame write.
                for (int i = 0; i < sendBytes.length; i++) {
                    packet[i] = sendBytes[i];
                }
                sendParameter();
            }
        });
        keySelectDialog.show();
    }

    /**
     * Takes the profile's row out of the tProfile id sequence. Its id is first set to 0, then
     * every row from listProfilesAfterId moves down by one to close the gap. Last, the row at id 0
     * gets the local profile position's getNowPosition() minus one. Parking it at 0 first keeps it
     * from clashing with the row that moves into its old id. With rows 1 to 5 and id 3 removed,
     * rows 4 and 5 become 3 and 4.
     */
    private void removeProfileRows() {
        EventRecord profileIndex = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();
        // Looked up by profileName, which for a local profile equals profileKey.
        ReportEntry profileRecord = new DatabaseAccess(this).findProfileByName(profileName);

        ContentValues values0 = new ContentValues();
        values0.put("id", 0);
        AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", values0, profileRecord.getRecordId());
        List<ReportEntry> profileRecords = AppActivityManager.getInstance().getDeviceController().listProfilesAfterId(profileRecord.getRecordId());
        // With no later rows the loop is skipped, and only the parked row is renumbered.
        if (profileRecords != null && profileRecords.size() > 0) {
            for (int i = 0; i < profileRecords.size(); i++) {
                ContentValues values1 = new ContentValues();
                values1.put("id", profileRecords.get(i).getRecordId() - 1);
                AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", values1, profileRecords.get(i).getRecordId());
            }
        }
        ContentValues finalValues = new ContentValues();
        finalValues.put("id", profileIndex.getNowPosition() - 1);
        AppActivityManager.getInstance().getDeviceController().updateLongIdRow("tProfile", finalValues, 0);
    }

    /**
     * Handles three actions. enterKeyboardProfileAction carries frames for the config transfer and
     * the 0x9e commands; profileGameSettingResponseAction carries acknowledgements for single- and
     * multi-frame writes; mouseInfoAction redoes the extra mouse buttons.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra("data");
            if (intent.getAction() == MainActivity.enterKeyboardProfileAction) {
                // Frames that are missing or shorter than 5 bytes are dropped, because byte 4
                // holds the status read below.
                if (data == null || data.length < 5) {
                    return;
                }
                // 0x23 acknowledges a config block. Status 1 in byte 4 moves the transfer on, and
                // any other status ends it with the failure toast.
                if (data[0] == 0x23) {
                    if (data[4] == 0x01) {
                        // Blocks 0 to 15 cover the 256 ints, and with configBlock at most 15 at
                        // least 16 ints remain, so each frame carries a full 16 bytes. This branch
                        // needs the encodedConfig that initViews set.
                        if (configBlock < 256 / 16) {
                            packet[0] = (byte) 0xa2;
                            if (256 - configBlock * 16 >= 16) {
                                packet[1] = 16;
                            } else {
                                packet[1] = (byte) (256 - configBlock * 16);
                            }
                            String addrBits = Integer.toBinaryString(configBlock * 16);
                            int bitLen = addrBits.length();
                            if (bitLen <= 16) {
                                for (int k = 0; k < 16 - bitLen; k++) {
                                    addrBits = "0" + addrBits;
                                }
                            }
                            // The address is configBlock × 16, with the low byte in byte 2 and the
                            // high byte in byte 3. Block 10 gives 160, so bytes 2 and 3 are 0xa0
                            // and 0.
                            packet[2] = (byte) Integer.parseInt(addrBits.substring(8, 16), 2);
                            packet[3] = (byte) Integer.parseInt(addrBits.substring(0, 8), 2);
                            if (256 - configBlock * 16 >= 16) {
                                for (int i = 4; i < 20; i++) {
                                    packet[i] = (byte) encodedConfig[i - 4 + configBlock * 16];
                                }
                                for (int i = 4; i < 20; i++) {
                                    checksum = checksum + (packet[i] & 0xff);
                                }
                            } else {
                                for (int i = 4; i < 256 - configBlock * 16; i++) {
                                    packet[i] = (byte) encodedConfig[i - 4 + configBlock * 16];
                                }
                                for (int i = 4; i < 4 + 256 - configBlock * 16; i++) {
                                    checksum = checksum + (packet[i] & 0xff);
                                }
                            }
                            // Message 2 sends without a new dialog. configBlock rises after the
                            // message is queued, but the handler reads only packet, so the order
                            // does not change the frame.
                            handler.sendEmptyMessage(2);
                            configBlock++;
                        } else if (configBlock == 16) {
                            // Final packet carries the 32-bit checksum, least significant byte first
                            packet[0] = (byte) 0xa2;
                            packet[1] = 0x00;
                            // Packs the checksum as 32 bits with the low byte in byte 4. A sum of
                            // 0x1f2e gives bytes 4 to 7 of 0x2e, 0x1f, 0, 0. After a full run, 256
                            // bytes of at most 255 each add up to at most 65280, so bytes 6 and 7
                            // are zero.
                            String addrBits = Integer.toBinaryString(checksum);
                            int bitLen = addrBits.length();
                            if (bitLen <= 32) {
                                for (int k = 0; k < 32 - bitLen; k++) {
                                    addrBits = "0" + addrBits;
                                }
                            }
                            // Address 0xffff and length 0 set this frame apart from the data
                            // blocks.
                            packet[2] = (byte) 0xff;
                            packet[3] = (byte) 0xff;
                            packet[7] = (byte) Integer.parseInt(addrBits.substring(0, 8), 2);
                            packet[6] = (byte) Integer.parseInt(addrBits.substring(8, 16), 2);
                            packet[5] = (byte) Integer.parseInt(addrBits.substring(16, 24), 2);
                            packet[4] = (byte) Integer.parseInt(addrBits.substring(24, 32), 2);
                            for (int i = 8; i < 20; i++) {
                                packet[i] = 0;
                            }
                            handler.sendEmptyMessage(2);
                            configBlock++;
                        } else {
                            // Once the checksum frame is acknowledged, configBlock is 17 and the
                            // transfer ends with the success toast.
                            keyboardTransfer = false;
                            ToastUtil.show(KeyboardGameSetingsActivity.this, R.string.keyboard_send_success);
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // A non-1 status at any stage ends the config transfer with the failure
                        // toast and closes the send.
                        keyboardTransfer = false;
                        ToastUtil.show(KeyboardGameSetingsActivity.this, R.string.keyboard_send_fail);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // 0x1f answers a 0x9e command. Byte 2 names the command (0xaa enter, 0xcc
                    // save, 0x55 exit), and status 1 in byte 3 means it succeeded.
                    if (data[0] == 0x1f) {
                        switch (data[2] & 0xff) {
                            case 0xaa:
                                if (data[3] == 0x01) {
                                    sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                    Logger.debug("KeyboardGameSetingsActivity", "Profile Enter Success!");
                                    handler.sendEmptyMessage(1);
                                }
                                break;
                            case 0xcc:
                                if (data[3] == 0x01) {
                                    sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                    Logger.debug("KeyboardGameSetingsActivity", "Profile Save Success!");
                                    // Save and exit unregister here and clear the flag, so
                                    // onDestroy does not unregister again; the screen then
                                    // finishes.
                                    unregisterReceiver(dataReceiver);
                                    receiverRegistered = false;
                                    handler.sendEmptyMessage(1);
                                    AppActivityManager.getInstance().finishActivity(KeyboardGameSetingsActivity.this);
                                }
                                break;
                            case 0x55:
                                if (data[3] == 0x01) {
                                    sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                    Logger.debug("KeyboardGameSetingsActivity", "Profile Exit Success!");
                                    unregisterReceiver(dataReceiver);
                                    receiverRegistered = false;
                                    handler.sendEmptyMessage(1);
                                    AppActivityManager.getInstance().finishActivity(KeyboardGameSetingsActivity.this);
                                }
                                break;
                            default:
                                // Any other command mark stops the timer and closes the dialog
                                // with an error log.
                                sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                Logger.error("KeyboardGameSetingsActivity", "error");
                                handler.sendEmptyMessage(1);
                                break;
                        }
                    }
                }
            } else if (intent.getAction() == MainActivity.profileGameSettingResponseAction) {
                if (intent != null) {
                    byte[] d = intent.getByteArrayExtra("data");
                    // Missing or short replies are dropped but still aborted, so lower-priority
                    // receivers do not get them.
                    if (d == null || d.length < 5) {
                        abortBroadcast();
                        return;
                    }
                    // For a keyboard write, each acknowledgement with status 1 sends the next
                    // staged frame. After frame 3 the count is 4, and the write ends with a
                    // success result. Any other status ends it with a failure result; both endings
                    // reset the count, the staging buffer and the flag.
                    if (keyboardTransfer) {
                        if (d[4] == 0x01) {
                            if (keyboardChunkIndex < 4) {
                                for (int j = 0; j < 20; j++) packet[j] = transferChunks[keyboardChunkIndex * 20 + j];
                                keyboardChunkIndex++;
                                Intent sendPacketBroadcast = new Intent(SysProfileDetailsActivity.detailsAction);
                                sendPacketBroadcast.putExtra("bytes_20", packet);
                                sendBroadcast(sendPacketBroadcast);
                            } else {
                                sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                keyboardChunkIndex = 0;
                                transferChunks = new byte[80];
                                keyboardTransfer = false;
                                ProfileSender.showResult(KeyboardGameSetingsActivity.this, true, pendingMode);
                            }
                        } else {
                            sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            InputUtils.dismissLoadingDialog();
                            keyboardChunkIndex = 0;
                            transferChunks = new byte[80];
                            keyboardTransfer = false;
                            ProfileSender.showResult(KeyboardGameSetingsActivity.this, false, pendingMode);
                        }
                    } else {
                        // A mouse write works the same way over three frames and ends when the
                        // count reaches 3.
                        if (xoneTransfer) {
                            if (d[4] == 0x01) {
                                if (xoneChunkIndex < 3) {
                                    for (int i = 0; i < 20; i++) packet[i] = transferChunks[xoneChunkIndex * 20 + i];
                                    xoneChunkIndex++;
                                    Intent sendPacketBroadcast = new Intent(SysProfileDetailsActivity.detailsAction);
                                    sendPacketBroadcast.putExtra("bytes_20", packet);
                                    sendBroadcast(sendPacketBroadcast);
                                } else {
                                    sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                    InputUtils.dismissLoadingDialog();
                                    xoneChunkIndex = 0;
                                    transferChunks = new byte[80];
                                    xoneTransfer = false;
                                    ProfileSender.showResult(KeyboardGameSetingsActivity.this, true, pendingMode);
                                }
                            } else {
                                sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                xoneChunkIndex = 0;
                                transferChunks = new byte[80];
                                xoneTransfer = false;
                                ProfileSender.showResult(KeyboardGameSetingsActivity.this, false, pendingMode);
                            }
                        } else {
                            // A single-frame write from sendParameter ends on its first reply,
                            // with the status taken from byte 4 of the same data extra.
                            if (parameterPending) {
                                parameterPending = false;
                                sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                InputUtils.dismissLoadingDialog();
                                if (data[4] == 0x01) {
                                    ToastUtil.show(KeyboardGameSetingsActivity.this, R.string.parameter_success);
                                } else {
                                    ToastUtil.show(KeyboardGameSetingsActivity.this, R.string.parameter_fail);
                                }
                            } else {
                                // For a joystick write, the first good acknowledgement after the
                                // center frame sends the 16 direction bytes, indexes 62 to 77, at
                                // 0x92. The next acknowledgement ends the write.
                                if (joystickTransfer) {
                                    if (d[4] == 0x01) {
                                        if (joystickChunkIndex < 2) {
                                            packet[0] = (byte) 0x92;
                                            packet[1] = 16;
                                            packet[2] = (byte) 0x92;
                                            packet[3] = 0;
                                            for (int i = 4; i < 20; i++) {
                                                // i + 62 - 4 maps payload byte 4 to index 62 and
                                                // byte 19 to index 77.
                                                packet[i] = (byte) editedKeys[i + 62 - 4];
                                            }
                                            joystickChunkIndex++;
                                            Intent sendPacketBroadcast = new Intent(SysProfileDetailsActivity.detailsAction);
                                            sendPacketBroadcast.putExtra("bytes_20", packet);
                                            sendBroadcast(sendPacketBroadcast);
                                        } else {
                                            sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                            InputUtils.dismissLoadingDialog();
                                            joystickChunkIndex = 0;
                                            joystickTransfer = false;
                                            ProfileSender.showResult(KeyboardGameSetingsActivity.this, true, pendingMode);
                                        }
                                    } else {
                                        sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                        InputUtils.dismissLoadingDialog();
                                        joystickChunkIndex = 0;
                                        joystickTransfer = false;
                                        ProfileSender.showResult(KeyboardGameSetingsActivity.this, false, pendingMode);
                                    }
                                } else {
                                    // With no write in progress, as after a backlight change, this
                                    // closes the send and shows the parameter result.
                                    sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                    InputUtils.dismissLoadingDialog();
                                    if (d[4] == 0x01) {
                                        ToastUtil.show(KeyboardGameSetingsActivity.this, R.string.parameter_success);
                                    } else {
                                        ToastUtil.show(KeyboardGameSetingsActivity.this, R.string.parameter_fail);
                                    }
                                }
                            }
                        }
                    }
                }
                // Every response on this action stops here, so lower-priority receivers never see
                // it.
                abortBroadcast();
            } else {
                // Mouse info redoes the mouse_type visibility from updateMouseLabels using
                // keyValues, not editedKeys, and leaves the other mouse buttons as they are.
                if (intent.getAction() == DeviceActivity.mouseInfoAction) {
                    int mouseType = PreferenceUtils.getInt(KeyboardGameSetingsActivity.this, "mouse_type");
                    switch (mouseType) {
                        case 1 -> {
                            volumeAddButton.setVisibility(View.INVISIBLE);
                            volumeMinusButton.setVisibility(View.INVISIBLE);
                            mouseRight1Button.setVisibility(View.INVISIBLE);
                            mouseRight2Button.setVisibility(View.INVISIBLE);
                            mouseRight3Button.setVisibility(View.INVISIBLE);
                        }
                        case 2 -> {
                            volumeAddButton.setVisibility(View.VISIBLE);
                            volumeMinusButton.setVisibility(View.VISIBLE);
                            mouseRight1Button.setVisibility(View.INVISIBLE);
                            mouseRight2Button.setVisibility(View.INVISIBLE);
                            mouseRight3Button.setVisibility(View.INVISIBLE);
                            // For mouse type 2, volume up reads indexes 54 and 55 and volume down
                            // reads 56 and 57, the same pairs as slots 27 and 28.
                            int[] values3 = new int[]{keyValues[54], keyValues[55]};
                            volumeAddButton.setText(InputUtils.getKeyComboName(values3));
                            volumeAddButton.setTag(values3);

                            int[] values4 = new int[]{keyValues[56], keyValues[57]};
                            volumeMinusButton.setText(InputUtils.getKeyComboName(values4));
                            volumeMinusButton.setTag(values4);
                        }
                        case 3 -> {
                            volumeAddButton.setVisibility(View.VISIBLE);
                            volumeMinusButton.setVisibility(View.INVISIBLE);
                            mouseRight1Button.setVisibility(View.VISIBLE);
                            mouseRight2Button.setVisibility(View.VISIBLE);
                            mouseRight3Button.setVisibility(View.VISIBLE);
                            int[] values3 = new int[]{keyValues[54], keyValues[55]};
                            volumeAddButton.setText(InputUtils.getKeyComboName(values3));
                            volumeAddButton.setTag(values3);

                            int[] values4 = new int[]{keyValues[82], keyValues[83]};
                            mouseRight1Button.setText(InputUtils.getKeyComboName(values4));
                            mouseRight1Button.setTag(values4);

                            int[] values5 = new int[]{keyValues[84], keyValues[85]};
                            mouseRight2Button.setText(InputUtils.getKeyComboName(values5));
                            mouseRight2Button.setTag(values5);

                            int[] values6 = new int[]{keyValues[86], keyValues[87]};
                            mouseRight3Button.setText(InputUtils.getKeyComboName(values6));
                            mouseRight3Button.setTag(values6);
                        }
                        default -> {
                            volumeAddButton.setVisibility(View.INVISIBLE);
                            volumeMinusButton.setVisibility(View.INVISIBLE);
                            mouseRight1Button.setVisibility(View.INVISIBLE);
                            mouseRight2Button.setVisibility(View.INVISIBLE);
                            mouseRight3Button.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    };
}
