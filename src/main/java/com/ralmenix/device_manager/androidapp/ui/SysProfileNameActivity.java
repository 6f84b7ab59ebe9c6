/*
 * Renames a system profile on the connected device, then locally. The old name and profile number
 * come from the launch intent. On save, the new name is validated and sent in four 16-byte chunks,
 * each inside a 20-byte packet broadcast to the details action, and each chunk after the first is
 * sent only once the device acknowledges the previous one. After the last acknowledgement, a
 * packet carrying the profile number is sent. A success reply renames the database row and stored
 * preferences and returns both names as the result. A receiver registered in onResume drives this
 * exchange, and the receiverRegistered flag keeps onResume and onDestroy from registering or
 * unregistering it twice.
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

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.ConfirmDialog;
import com.ralmenix.device_manager.androidapp.profile.DeviceConfig;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

public class SysProfileNameActivity extends BaseActivity {
    private DeviceConfig profile;
    private String newName;
    private String oldName;
    private ImageView saveButton8;
    private EditText nameEdit;
    private TextView lengthText;
    private boolean receiverRegistered = false;

    /**
     * Reused for every outgoing 20-byte packet: bytes 0 to 3 are a header and bytes 4 to 19 carry
     * one chunk of the name.
     */
    private byte[] packetBuffer = new byte[20];
    /**
     * Stays -1 when the intent has no number extra.
     */
    private int profileNumber = -1;
    /**
     * Name bytes zero-padded to 64, which is four 16-byte chunks.
     */
    private byte[] nameBytes = new byte[64];
    /**
     * Index of the next chunk to send. It is 0 before the first packet and is reset to 0 after the
     * last acknowledgement or a failure.
     */
    private int chunkIndex = 0;

    public void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        oldName = intent.getStringExtra("name");
        // The profile is looked up by the old name with type 0. A null result makes setupViews
        // close the screen.
        profileNumber = getIntent().getIntExtra("number", -1);
        if (!StringUtils.isEmpty(oldName)) {
            profile = AppActivityManager.getInstance().getDeviceController().findSysProfileByNameAndType(oldName, 0);
        }
    }


    public void setupViews() {


        configure(R.string.profile_name_title, true, true);
        initToolbar();
        lengthText = (TextView) findViewById(R.id.length_textview);
        nameEdit = (EditText) findViewById(R.id.profile_name);
        nameEdit.addTextChangedListener(nameWatcher);
        // Without a stored profile there is nothing to rename, so the screen shows a toast and
        // closes.
        if (profile == null || profile.getName() == null) {
            ToastUtil.show(SysProfileNameActivity.this, R.string.null_profile);
            AppActivityManager.getInstance().finishActivity(this);
        } else {
            nameEdit.setText(profile.getName());
            nameEdit.setSelection(nameEdit.getText().length());
            nameEdit.requestFocus();
        }

        saveButton8 = (ImageView) findViewById(R.id.save);
        saveButton8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newName = nameEdit.getText().toString().trim();
                if (StringUtils.isEmpty(newName)) {
                    return;
                }
                // A non-empty name on the returned record means another system profile already
                // uses the new name.
                DeviceConfig dp_name = AppActivityManager.getInstance().getDeviceController().findSysProfileByNameAndType(newName, 0);
                // Saving the unchanged name closes the screen without contacting the device.
                if (newName.equals(oldName)) {
                    AppActivityManager.getInstance().finishActivity(SysProfileNameActivity.this);
                    return;
                }
                if (!StringUtils.isEmpty(dp_name.getName())) {
                    ToastUtil.show(SysProfileNameActivity.this, R.string.profile_name_tip);
                    return;
                } else {
                    if (InputUtils.isDefaultKeyFormat(newName)) {
                        ToastUtil.show(SysProfileNameActivity.this, R.string.profile_name_style_tip);

                        return;
                    } else {
                        // The name was already trimmed before the duplicate and format checks.
                        newName = newName.trim();
                        // The name fits the 64-byte buffer because the text watcher caps the field
                        // at 29 bytes, and the remaining bytes stay zero.
                        nameBytes = new byte[64];
                        for (int i = 0, length = newName.getBytes().length; i < length; i++) {
                            nameBytes[i] = newName.getBytes()[i];
                        }
                        // First packet: header plus the first 16 bytes of the name
                        packetBuffer[0] = (byte) 0x90;
                        packetBuffer[1] = (byte) 0x10;
                        packetBuffer[2] = (byte) 0x04;
                        packetBuffer[3] = (byte) 0x00;
                        for (int i = 4; i < 20; i++) {
                            // chunkIndex is 0 here, so name bytes 0 to 15 fill packet positions 4
                            // to 19.
                            packetBuffer[i] = nameBytes[i - 4 + chunkIndex * 16];
                        }
                        // The receiver sends chunk 1 when the first acknowledgement arrives.
                        chunkIndex = 1;
                        // Starts MainFragment's timer before the packet goes out. The receiver
                        // stops it when the exchange ends in success or failure.
                        sendBroadcast(new Intent(MainFragment.startTimerAction));
                        Intent intent = new Intent(SysProfileDetailsActivity.detailsAction);
                        intent.putExtra("bytes_20", packetBuffer);
                        sendBroadcast(intent);
                        InputUtils.showLoadingDialogSeparateCancel(SysProfileNameActivity.this, false, false);
                        return;

                    }
                }
            }
        });
    }

    /**
     * Final step, sent after the fourth name chunk is acknowledged.
     */
    public void sendNumberPacket() {
        packetBuffer = new byte[20];
        packetBuffer[0] = (byte) 0x9c;
        // The lowest three bits of the profile number go into the top bits of byte 1
        int b1 = (profileNumber >> 0) & 1;
        int b2 = (profileNumber >> 1) & 1;
        int b3 = (profileNumber >> 2) & 1;
        // The bits are joined as a binary string and parsed, which equals (profileNumber & 7) <<
        // 5. For example, number 5 (101) gives 10100000, which is 0xA0, and 3 gives 01100000,
        // which is 0x60.
        packetBuffer[1] = (byte) Integer.parseInt(b3 + "" + b2 + "" + b1 + "00000", 2);
        // 0xcc in byte 2 is the value the receiver later looks for in byte 2 of the device's
        // success reply.
        packetBuffer[2] = (byte) 0xcc;
        for (int i = 3; i < 20; i++) {
            packetBuffer[i] = 0;
        }
        Intent intent = new Intent(SysProfileDetailsActivity.detailsAction);
        intent.putExtra("bytes_20", packetBuffer);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once. The toolbar arrow set in onCreate
        // does the same.
        confirmExit();
    }

    private void confirmExit() {
        new ConfirmDialog(this, new ClickCallback() {
            @Override
            public void onClick(View button) {
                // Clearing the flag first keeps onDestroy from unregistering the receiver a second
                // time, which would throw.
                receiverRegistered = false;
                unregisterReceiver(resultReceiver);
                AppActivityManager.getInstance().finishActivity(SysProfileNameActivity.this);
            }
        }, new ClickCallback() {
            @Override
            public void onClick(View button) {
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filename);
        readIntent();
        setupViews();
        // Replaces the listener that initToolbar installed, so the arrow asks for confirmation
        // instead of finishing immediately.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration survives a pause, so later resumes skip it. The priority of 700 orders this
        // receiver among others for ordered broadcasts of the same actions.
        if (receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.profileGameSettingResponseAction);
        intentFilter.addAction(MainActivity.enterXoneProfileAction);
        intentFilter.setPriority(700);
        registerReceiver(resultReceiver, intentFilter);
        receiverRegistered = true;
    }

    private TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Remembers how many characters the latest edit inserted, so afterTextChanged can
            // remove exactly that run.
            lastChangeCount = count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newName = s.toString();
            // The limit is 29 bytes in the default charset, not 29 characters. For example,
            // pasting 2 characters onto a 28-byte name gives 30 bytes, so the 2 characters before
            // the cursor are deleted. That deletion re-enters this method with a count of 0, and
            // the counter is then updated.
            if (newName.getBytes().length > 29) {
                ToastUtil.show(SysProfileNameActivity.this, R.string.textview_length_error);
                int index = nameEdit.getSelectionStart();
                s.delete(index - lastChangeCount, index);
            } else {
                lengthText.setText("(" + newName.getBytes().length + "/29)");
            }
        }
    };

    /**
     * Called only after the device confirms the rename. It moves local data keyed by
     * system_system_<name>_<number>; for example, old name Race and number 2 give
     * system_system_Race_2.
     */
    private void updateProfileName() {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        values.put("prefrenceName", "system_system_" + newName + "_" + profileNumber);
        String where = "prefrenceName=?";
        String[] whereValue = {"system_system_" + oldName + "_" + profileNumber};

        // Renames the tSysprofile row by rewriting both the name and its preference key.
        AppActivityManager.getInstance().getDeviceController().updateRows("tSysprofile", values, where, whereValue);


        PreferenceStore preference = new PreferenceStore(SysProfileNameActivity.this, "system_system_" + oldName + "_" + profileNumber);
        // The stored config is read under the old key and given the new name. It is then written
        // under the new key after the old entry is removed.
        ConfigRecord config = preference.getObject("key", ConfigRecord.class);
        // The name is stored as 64 ints, one per byte and zero after its length.
        int[] chars = new int[64];
        int len = newName.getBytes().length;
        for (int i = 0; i < len; i++) {
            chars[i] = newName.getBytes()[i];
        }
        if (len < 64) {
            for (int t = len; t < 64; t++) {
                chars[t] = 0;
            }
        }
        config.setName(chars);
        if (preference.exists()) {
            preference.remove();
        }
        PreferenceStore preference2 = new PreferenceStore(SysProfileNameActivity.this, "system_system_" + newName + "_" + profileNumber);
        preference2.putObject("key", config);

    }

    private int lastChangeCount = -1;


    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply without a data byte array is ignored.
            byte[] recBuffer = intent.getByteArrayExtra("data");
            if (recBuffer == null) {
                return;
            }
            // Chunk acknowledgement: byte 4 equal to 1 means the last chunk was accepted.
            if (intent.getAction() == MainActivity.profileGameSettingResponseAction) {
                if (recBuffer.length < 5) {
                    return;
                }
                // Each acknowledged chunk is followed by the next 16 bytes of the name
                if (recBuffer[4] == (byte) 0x01) {
                    // Chunks 1 to 3 go out with byte 2 set to 4 + 16 × index, which gives 20, 36
                    // and 52; the first chunk used 4. After the fourth acknowledgement chunkIndex
                    // is 4, so the profile number packet follows.
                    if (chunkIndex < 4) {
                        packetBuffer[2] = (byte) (4 + chunkIndex * 16);
                        for (int i = 4; i < 20; i++) {
                            packetBuffer[i] = nameBytes[i - 4 + chunkIndex * 16];
                        }
                        chunkIndex = chunkIndex + 1;
                        Intent intent2 = new Intent(SysProfileDetailsActivity.detailsAction);
                        intent2.putExtra("bytes_20", packetBuffer);
                        sendBroadcast(intent2);
                    } else {
                        chunkIndex = 0;
                        sendNumberPacket();
                        InputUtils.dismissLoadingDialog();
                    }

                } else {
                    // Any other status ends the transfer, resets the chunk position and reports
                    // failure.
                    chunkIndex = 0;
                    ToastUtil.show(SysProfileNameActivity.this, R.string.name_alter_fail);
                    sendBroadcast(new Intent(MainFragment.stopTimerAction));
                    InputUtils.dismissLoadingDialog();

                }
                // For an ordered broadcast, this keeps lower-priority receivers from also handling
                // the acknowledgement.
                abortBroadcast();
            } else if (recBuffer.length > 3 && recBuffer[0] == 0x1d) {
                if (recBuffer[3] == 1) {
                    switch (recBuffer[2] & 0xff) {
                        case 0xcc:
                            ToastUtil.show(SysProfileNameActivity.this, R.string.name_alter_success);
                            Logger.debug("SysProfileDetailsActivity", "Profile Save Success!");
                            // Local data changes only here, after the device has confirmed. The
                            // receiver is unregistered before the screen finishes, and setResult
                            // hands name and oldName back to the caller with result code 0.
                            updateProfileName();
                            receiverRegistered = false;
                            unregisterReceiver(resultReceiver);
                            sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            Intent intent2 = new Intent();
                            intent2.putExtra("name", newName);
                            intent2.putExtra("oldName", oldName);
                            ToastUtil.show(SysProfileNameActivity.this, R.string.name_alter_success);
                            SysProfileNameActivity.this.setResult(0, intent2);
                            AppActivityManager.getInstance().finishActivity(SysProfileNameActivity.this);
                            break;
                        default:
                            sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            ToastUtil.show(SysProfileNameActivity.this, R.string.ble_data_error);
                            break;
                    }
                } else {
                    // When byte 3 is not 1, the timer stops and the screen closes with a failure
                    // toast.
                    sendBroadcast(new Intent(MainFragment.stopTimerAction));
                    AppActivityManager.getInstance().finishActivity(SysProfileNameActivity.this);
                    ToastUtil.show(SysProfileNameActivity.this, R.string.enter_fail);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Skipped when confirmExit or the success path has already unregistered the receiver.
        if (receiverRegistered) {
            unregisterReceiver(resultReceiver);
        }
        super.onDestroy();
    }
}
