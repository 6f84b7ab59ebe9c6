/*
 * Renames a system profile on the device first and then in local storage. Save copies the name's
 * bytes into a zero-padded 64-byte buffer and sends the first 16 in one 20-byte packet. Each
 * acknowledgment on the game-setting response action sends the next 16, and after the fourth
 * acknowledgment sendNameHeader asks the device to save. When the device confirms the save,
 * saveNameToPrefs moves the stored profile to its new key, and the new and old names go back to
 * the caller with result code 0. packetIndex, nameBytes and command are shared by the click
 * handler and resultReceiver for the whole transfer.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.ConfirmDialog;
import com.ralmenix.device_manager.androidapp.profile.DeviceConfig;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

public class KeyboardSysProNameActivity extends BaseActivity {
    private boolean registered = false;
    /**
     * Reused across data packets: bytes 0, 1 and 3 set on save stay in place while the receiver
     * rewrites byte 2 and the payload.
     */
    private byte[] command = new byte[20];//这里是发送蓝牙数据包
    private int profileNumber = -1;
    private EditText nameEdit;
    /**
     * Zero-padded bytes of the new name, sent as four 16-byte slices.
     */
    private byte[] nameBytes = new byte[64];
    /**
     * Index of the next 16-byte slice to send: 1 after the first packet, 4 once all are out, and
     * back to 0 when the transfer ends or fails.
     */
    private int packetIndex = 0;
    private ImageView saveButton4;
    private int lastInsertedLength = -1;
    private String originalName,newName;
    private TextView lengthText;
    private DeviceConfig profile;

    private TextWatcher lengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            lastInsertedLength = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();

            if (str.getBytes().length > 29) {
                ToastUtil.show(KeyboardSysProNameActivity.this, R.string.textview_length_error);
                int index = nameEdit.getSelectionStart();
                s.delete(index - lastInsertedLength, index);
            } else {
                lengthText.setText("(" + str.getBytes().length + "/29)");
            }
        }
    };

    private void saveNameToPrefs() {
        ContentValues versionValues = new ContentValues();
        versionValues.put("name", newName);
        // Store keys follow "system_system_<name>_<profileNumber + 8>", e.g. name "Work" with
        // number 2 gives "system_system_Work_10"; the row holding the old key gets the new name
        // and key.
        versionValues.put("prefrenceName", "system_system_" + newName + "_" + (profileNumber + 8));
        AppActivityManager.getInstance().getDeviceController().updateRows("tSysprofile", versionValues, "prefrenceName=?", new String[]{"system_system_" + originalName + "_" + (profileNumber + 8)});
        PreferenceStore remover = new PreferenceStore(this, "system_system_" + originalName + "_" + (profileNumber + 8));
        // Read from the old store before that store is removed below, then rewritten under the new
        // key.
        KeyboardProfile systemProfileNew = remover.getObject("key", KeyboardProfile.class);
        int length = newName.getBytes().length;
        // One slot per byte of the new name with the rest zero, e.g. "ab" gives 97, 98 and 62
        // zeros.
        int[] name = new int[64];
        for (int i = 0; i < length; i++) {
            name[i] = newName.getBytes()[i];
        }
        if (length < 64) {
            for (int i = length; i < 64; i++) {
                name[i] = 0;
            }

        }
        systemProfileNew.setName(name);
        if (remover.exists()) {
            remover.remove();
        }
        PreferenceStore remover2 = new PreferenceStore(
                KeyboardSysProNameActivity.this, "system_system_" + newName + "_" + (profileNumber + 8));
        remover2.putObject("key", systemProfileNew);
    }
    private void showCancelDialog() {
        ConfirmDialog exitDialog = new ConfirmDialog(KeyboardSysProNameActivity.this, new ClickCallback() {
            @Override
            public void onClick(View v) {
                // Clears the flag before unregistering so onDestroy does not unregister a second
                // time.
                registered = false;
                unregisterReceiver(resultReceiver);
                AppActivityManager.getInstance().finishActivity(KeyboardSysProNameActivity.this);
            }
        },new ClickCallback(){
            @Override
            public void onClick(View v) {
            }
        });
        exitDialog.show();
    }
    public void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            originalName = intent.getStringExtra("name");
            profileNumber = this.getIntent().getIntExtra("number", -1);
            if(!StringUtils.isEmpty(originalName)){
                // Looks the profile up with type 1; if the name is missing or empty, profile stays
                // null and initViews closes the screen.
                profile = AppActivityManager.getInstance().getDeviceController().findSysProfileByNameAndType(originalName,1);
            }
        }
    }
    public void initViews() {
        configure(R.string.profile_name_title, true, true);
        initToolbar();
        lengthText = (TextView) findViewById(R.id.length_textview);
        nameEdit = (EditText) findViewById(R.id.profile_name);
        nameEdit.addTextChangedListener(lengthWatcher);
        if (profile != null && profile.getName() != null) {
            nameEdit.setText(profile.getName());
            nameEdit.setSelection(profile.getName().length());
            nameEdit.requestFocus();
        } else {
            ToastUtil.show(KeyboardSysProNameActivity.this, R.string.null_profile);
            AppActivityManager.getInstance().finishActivity(this);
        }
        saveButton4 = (ImageView) findViewById(R.id.save);
        saveButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed before any check, so a name of only
                // spaces does nothing.
                newName = nameEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(newName)) {
                    DeviceConfig usedProfile = AppActivityManager.getInstance().getDeviceController().findSysProfileByNameAndType(newName,1);
                    // Checks run in this order: an unchanged name closes the screen, a lookup with
                    // a non-empty name means the name is taken, and the default-key format is
                    // refused.
                    if (newName.equals(originalName)) {
                        AppActivityManager.getInstance().finishActivity(KeyboardSysProNameActivity.this);
                    } else if (!StringUtils.isEmpty(usedProfile.getName())) {
                        ToastUtil.show(KeyboardSysProNameActivity.this, R.string.profile_name_tip);
                    } else if (InputUtils.isDefaultKeyFormat(newName)) {
                        ToastUtil.show(KeyboardSysProNameActivity.this, R.string.profile_name_style_tip);
                    } else {
                        newName = newName.trim();
                        int length = newName.getBytes().length;
                        // Clears the buffer so bytes from a longer earlier name do not remain in
                        // the padding.
                        Arrays.fill(nameBytes, (byte) 0);
                        for (int i = 0; i < length; i++) {
                            nameBytes[i] = newName.getBytes()[i];
                        }
                        // First data packet: byte 2 is 0x04 for slice 0, and bytes 4 to 19 carry
                        // nameBytes[0..15]. packetIndex is 0 here, its start value and the value
                        // both end paths restore.
                        command[0] = (byte) 0x92;
                        command[1] = (byte) 0x10;
                        command[2] = 0x04;
                        command[3] = (byte) 0x00;

                        for (int i = 4; i < 20; i++) {
                            command[i] = nameBytes[i - 4 + packetIndex * 16];
                        }
                        // The next acknowledgment sends slice 1.
                        packetIndex = 1;
                        // Starts the timer and shows a loading dialog, which the reply handling
                        // dismisses.
                        KeyboardSysProNameActivity.this.sendBroadcast(new Intent(MainFragment.startTimerAction));
                        Intent mIntent = new Intent(KeyboardSysProDetailsActivity.SEND_ACTION);
                        mIntent.putExtra("bytes_20", command);
                        KeyboardSysProNameActivity.this.sendBroadcast(mIntent);
                        InputUtils.showLoadingDialogSeparateCancel(KeyboardSysProNameActivity.this, false, false);
                    }

                }
            }
        });
    }

    /**
     * Uses the same layout as the details screen's enter and exit commands, e.g. profileNumber 5
     * puts 0xA0 in byte 1, but byte 2 is 0xcc, the value the receiver treats as save success. The
     * new array drops the data-packet header bytes, so the next save writes them again.
     */
    public void sendNameHeader() {
        command = new byte[20];
        command[0] = (byte) 0x9e;
        // bits 2..0 of the profile number become the top three bits of byte 1
        int a = (profileNumber >> 2) & 0x1;
        int c2 = (profileNumber >> 1) & 0x1;
        int c1 = (profileNumber >> 0) & 0x1;
        String str = "" + a + c2 + c1 + "00000";
        command[1] = (byte) Integer.parseInt(str, 2);
        command[2] = (byte) 0xcc;
        for (int i = 3; i < 20; i++) {
            command[i] = 0;
        }
        Intent mIntent = new Intent(KeyboardSysProDetailsActivity.SEND_ACTION);
        mIntent.putExtra("bytes_20", command);
        KeyboardSysProNameActivity.this.sendBroadcast(mIntent);
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filename);
        loadIntentData();
        initViews();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardSysProNameActivity.this.showCancelDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters only while the flag is set, since the save and cancel paths may already have
        // dropped the receiver.
        if (registered) {
            unregisterReceiver(resultReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (registered) {
            return;
        }
        IntentFilter outFilter = new IntentFilter();
        outFilter.addAction(MainActivity.profileGameSettingResponseAction);
        outFilter.addAction(MainActivity.enterKeyboardProfileAction);
        // 700 puts this receiver ahead of lower ones such as the details screen's 555 for ordered
        // broadcasts, so its abortBroadcast can withhold the acknowledgment from them.
        outFilter.setPriority(700);
        registerReceiver(resultReceiver, outFilter);
        registered = true;
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {//这里跟KeyboardSysProDetailsActivity不一样

        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] b = intent.getByteArrayExtra("data");
            if (b == null) {
                return;
            }
            if (MainActivity.profileGameSettingResponseAction.equals(intent.getAction())) {
                // An acknowledgment needs at least 5 bytes with its status in b[4]; 1 means the
                // packet was accepted.
                if (b.length < 5) {
                    return;
                }
                if (b[4] == 1) {
                    if (packetIndex < 4) {
                        // Byte 2 steps through 0x14, 0x24 and 0x34 for slices 1 to 3, and each
                        // slice starts at packetIndex*16, e.g. slice 3 sends bytes 48 to 63.
                        command[2] = (byte) (0x04 + packetIndex * 0x10);
                        for (int i = 4; i < 20; i++) {
                            command[i] = nameBytes[i - 4 + packetIndex * 16];
                        }
                        packetIndex++;
                        Intent mIntent = new Intent(KeyboardSysProDetailsActivity.SEND_ACTION);
                        mIntent.putExtra("bytes_20", command);
                        KeyboardSysProNameActivity.this.sendBroadcast(mIntent);
                    } else {
                        // After the fourth acknowledgment all 64 bytes have been sent, so the
                        // counter resets and the save command follows.
                        packetIndex = 0;
                        KeyboardSysProNameActivity.this.sendNameHeader();
                        InputUtils.dismissLoadingDialog();
                    }
                } else {
                    // A rejected packet abandons the transfer and resets the counter, so the next
                    // save starts again at slice 0.
                    packetIndex = 0;
                    ToastUtil.show(KeyboardSysProNameActivity.this, R.string.name_alter_fail);
                    KeyboardSysProNameActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                    InputUtils.dismissLoadingDialog();
                }
                // Stops lower-priority receivers from seeing this ordered broadcast.
                abortBroadcast();
            } else {
                // Other replies must be at least 4 bytes and start with 0x1f; b[3] of 0x01 is
                // success, and b[2] is compared unsigned through & 0xff.
                if (b.length >= 4 && b[0] == (byte) 0x1f) {
                    if(b[3] == (byte) 0x01){
                        switch (b[2] & 0xff) {
                            case 0xcc:
                                ToastUtil.show(KeyboardSysProNameActivity.this, R.string.name_alter_success);
                                Logger.debug("KeyboardSysProNameActivity", "Profile Save Success!");
                                // Local storage is updated only after the device confirms the
                                // save, and the receiver is dropped before the screen finishes.
                                saveNameToPrefs();
                                registered = false;
                                unregisterReceiver(resultReceiver);
                                KeyboardSysProNameActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                Intent data = new Intent();
                                // "name" and "oldName" are the extras
                                // KeyboardSysProDetailsActivity reads in onActivityResult for
                                // request code 0.
                                data.putExtra("name", newName);
                                data.putExtra("oldName", originalName);
                                ToastUtil.show(KeyboardSysProNameActivity.this, R.string.name_alter_success);
                                KeyboardSysProNameActivity.this.setResult(0, data);
                                AppActivityManager.getInstance().finishActivity(KeyboardSysProNameActivity.this);
                                break;
                            default:
                                // A success status with any other command byte is reported as a
                                // data error, and the screen stays open.
                                KeyboardSysProNameActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                ToastUtil.show(KeyboardSysProNameActivity.this, R.string.ble_data_error);
                                break;
                        }
                    } else{
                        // A failed status closes the screen and reports an enter failure.
                        KeyboardSysProNameActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        AppActivityManager.getInstance().finishActivity(KeyboardSysProNameActivity.this);
                        ToastUtil.show(KeyboardSysProNameActivity.this, R.string.enter_fail);
                    }
                }
            }
        }
    };
}
