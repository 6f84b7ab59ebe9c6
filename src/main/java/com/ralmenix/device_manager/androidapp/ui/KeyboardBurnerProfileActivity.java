/*
 * Burns a stored keyboard profile into a device slot through a broadcast exchange, one 20-byte
 * packet at a time. onResume registers resultReceiver and sends an enter packet. Once the device
 * acknowledges entry, tapping a list entry encodes that profile into 256 values and sends the
 * first 16-byte block. Each acknowledgement in resultReceiver sends the next block, then a
 * checksum packet, then stores the profile locally and sends a save packet; the save
 * acknowledgement sends an exit packet, and the exit acknowledgement closes the screen. The fields
 * packet, blockIndex, checksum and entered carry this state between the click listener, the
 * handler and the receiver.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.ConfigEncoder;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.androidapp.adapter.BurnerListAdapter;

import java.util.ArrayList;
import java.util.List;

public class KeyboardBurnerProfileActivity extends BaseActivity {
    private ListView profileListView;
    /**
     * Profiles of device type 1 read from the database. profileNames holds their titles at the
     * same indexes and feeds the list adapter.
     */
    private List<ReportEntry> profiles;
    private String profileName;
    private List profileNames;
    private BurnerListAdapter profileAdapter;
    /**
     * The 256 encoded values of the selected profile, read in 16-value blocks chosen by
     * blockIndex.
     */
    private int[] profileData;
    /**
     * The one 20-byte buffer that every outgoing message uses. The builders overwrite it and the
     * handler broadcasts it, so it must be filled before message 0 or 2 is posted.
     */
    private byte[] packet;
    /**
     * Target slot, taken from the "number" extra. Only its three low bits reach the packets, so
     * the default -1 sends all three bits set.
     */
    private int profileNumber = -1;
    private Handler handler;
    /**
     * Set only when the device acknowledges the enter packet; until then, list taps do nothing.
     */
    private boolean entered = false;
    /**
     * Index of the next step: 0 to 15 are data blocks, 16 is the checksum packet and 17 ends the
     * burn.
     */
    private int blockIndex = 0;
    /**
     * Used only to find the database row that the burned profile replaces.
     */
    private String systemProfileName;
    /**
     * Running sum of the unsigned values of every data byte sent in this burn. A rejected packet
     * resets it with blockIndex.
     */
    private int checksum = 0;

    public KeyboardBurnerProfileActivity() {
        profiles = new ArrayList<>();
    }

    /**
     * Reads the slot number and the system profile name from the launching intent, then loads the
     * titles. With no stored profiles, profileNames stays empty and the list shows nothing.
     */
    public void loadProfiles() {
        if (getIntent() != null) {
            profileNumber = getIntent().getIntExtra("number", -1);
            systemProfileName = getIntent().getStringExtra("system_profile_name");
        }
        profiles = new DatabaseAccess(this).listProfilesByDeviceType(1);
        profileNames = new ArrayList();
        if (profiles != null && profiles.size() > 0) {
            for (int i = 0; i < profiles.size(); i++)
                profileNames.add(i, profiles.get(i).getTitle());
        }
    }

    public void initViews() {
        configure(R.string.burner_profile_title, true, false);
        initToolbar();
        profileListView = (ListView) findViewById(R.id.burner_profile_listview);
        profileAdapter = new BurnerListAdapter(this, profileNames);
        profileListView.setAdapter(profileAdapter);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending the exit packet does not close the screen; the activity finishes only
                // when resultReceiver gets the device's exit acknowledgement.
                buildExitPacket();
                handler.sendEmptyMessage(0);
            }
        });
        profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // profileName is set on every tap, even before entry. It later names both the
                // preference store read here and the copy saved after the burn.
                profileName = (String) profileNames.get(position);

                if (entered) {
                    KeyboardProfile keyboardProfile = new PreferenceStore(KeyboardBurnerProfileActivity.this, profileName)
                            .getObject("key", KeyboardProfile.class);
                    if (keyboardProfile != null) {
                        profileData = ConfigEncoder.encodeConfig(keyboardProfile);
                        // Only an encoding of exactly 256 values goes ahead, since 16 blocks of 16
                        // are read. Any other result is ignored without a message.
                        if (profileData != null && profileData.length == 256) {
                            // First data block: 16 bytes at the offset of the current block
                            packet[0] = (byte) Integer.parseInt("10100010", 2);
                            packet[1] = (byte) 16;
                            // The byte offset is padded to a 16-digit binary string and split into
                            // two bytes. For blockIndex 0 both bytes are 0; for blockIndex 3 the
                            // offset 48 gives a high byte of 0 and a low byte of 48.
                            String temp = Integer.toBinaryString(blockIndex * 16);
                            int l = temp.length();
                            if (l <= 16) {
                                for (int i = 0; i < 16 - l; i++) {
                                    temp = '0' + temp;
                                }
                            }
                            // In this first block the high byte goes in packet[2] and the low byte
                            // in packet[3].
                            packet[2] = (byte) Integer.parseInt(temp.substring(0, 8), 2);
                            packet[3] = (byte) Integer.parseInt(temp.substring(8, 16), 2);
                            Logger.debug("Pos", "" + blockIndex);
                            for (int i = 4; i < 20; i++)
                                packet[i] = (byte) profileData[i - 4 + blockIndex * 16];
                            for (int i = 4; i < 20; i++) {
                                checksum += (packet[i] & 0xff);
                            }
                            KeyboardBurnerProfileActivity.this.sendBroadcast(new Intent(MainFragment.startTimerAction));
                            // Message 0 broadcasts the block and shows the loading dialog.
                            // blockIndex advances afterwards, so the receiver's next
                            // acknowledgement sends block 1.
                            handler.sendEmptyMessage(0);
                            blockIndex++;
                        }
                    } else {
                        ToastUtil.show(KeyboardBurnerProfileActivity.this, R.string.null_profile);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // As with toolbar navigation, the back key never closes the screen directly; it sends the
        // exit packet and waits for the device's acknowledgement.
        buildExitPacket();
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burner_profile);
        // Message 0 broadcasts packet to SysProfileDetailsActivity.detailsAction under "bytes_20"
        // and shows the loading dialog. Message 1 only dismisses the dialog, and message 2
        // broadcasts without touching the dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent i;
                switch (msg.what) {
                    case 0:
                        i = new Intent(SysProfileDetailsActivity.detailsAction);
                        i.putExtra("bytes_20", packet);
                        KeyboardBurnerProfileActivity.this.sendBroadcast(i);
                        InputUtils.showLoadingDialog(KeyboardBurnerProfileActivity.this, false);
                        break;
                    case 1:
                        InputUtils.dismissLoadingDialog();
                        break;
                    case 2:
                        i = new Intent(SysProfileDetailsActivity.detailsAction);
                        i.putExtra("bytes_20", packet);
                        KeyboardBurnerProfileActivity.this.sendBroadcast(i);
                        break;
                }
            }
        };
        // loadProfiles must run before initViews, which hands profileNames to the adapter.
        loadProfiles();
        initViews();
    }

    @Override
    protected void onDestroy() {
        Intent i = new Intent(MainFragment.stopTimerAction);
        this.sendBroadcast(i);
        // Unregisters the receiver that onResume registered.
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addAction(MainActivity.profileGameSettingResponseAction);
        mainFilter.addAction(MainActivity.enterKeyboardProfileAction);
        // Priority 777 places this receiver among the receivers of ordered broadcasts, so
        // abortBroadcast in resultReceiver can keep lower-priority receivers from the replies.
        mainFilter.setPriority(777);
        this.registerReceiver(this.resultReceiver, mainFilter);
        Intent i = new Intent(MainFragment.startTimerAction);
        this.sendBroadcast(i);
        // Runs after the receiver is registered, so the device's reply to the enter packet is
        // caught.
        buildEnterPacket();
    }

    // The three low bits of the profile number go into the top bits of byte 1.
    public void buildSavePacket() {
        packet = new byte[20];
        packet[0] = (byte) Integer.parseInt("10011110", 2);
        // Example: profileNumber 5 is binary 101, so c=1, b=0 and a=1, and byte 1 becomes
        // 10100000. Byte 2 here is 204 unsigned, the value that the receiver's save case matches.
        int d = profileNumber;
        int a = (d >> 0) & 1;
        int b = (d >> 1) & 1;
        int c = (d >> 2) & 1;
        packet[1] = (byte) Integer.parseInt("" + c + b + a + "00000", 2);
        packet[2] = (byte) Integer.parseInt("11001100", 2);
        for (int i = 3; i < 20; i++)
            packet[i] = 0x00;
    }

    /**
     * Builds the enter command, with byte 2 equal to 170 unsigned, and sends it at once with the
     * loading dialog. The receiver's case 170 handles the reply.
     */
    public void buildEnterPacket() {
        packet = new byte[20];
        packet[0] = (byte) Integer.parseInt("10011110", 2);
        int d = profileNumber;
        int a = (d >> 0) & 1;
        int b = (d >> 1) & 1;
        int c = (d >> 2) & 1;
        packet[1] = (byte) Integer.parseInt("" + c + b + a + "00000", 2);
        packet[2] = (byte) Integer.parseInt("10101010", 2);
        for (int i = 3; i < 20; i++)
            packet[i] = 0x00;
        handler.sendEmptyMessage(0);
    }

    /**
     * Builds the exit command, with byte 2 equal to 85, in place. Unlike the other builders it
     * does not allocate packet, so it relies on an earlier build, which onResume's
     * buildEnterPacket supplies. The caller must post the message that sends it.
     */
    public void buildExitPacket() {
        packet[0] = (byte) Integer.parseInt("10011110", 2);
        int d = profileNumber;
        int a = (d >> 0) & 1;
        int b = (d >> 1) & 1;
        int c = (d >> 2) & 1;
        packet[1] = (byte) Integer.parseInt("" + c + b + a + "00000", 2);
        packet[2] = (byte) Integer.parseInt("01010101", 2);
        for (int i = 3; i < 20; i++)
            packet[i] = 0x00;
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies are told apart by their first byte: 00011111 answers enter, exit and save
            // commands, and 00100011 answers data and checksum packets.
            byte[] resultBytes = intent.getByteArrayExtra("data");
            if (MainActivity.enterKeyboardProfileAction.equals(intent.getAction())) {
                if (resultBytes != null && resultBytes.length > 3
                        && resultBytes[0] == (byte) Integer.parseInt("00011111", 2)) {
                    // Byte 3 equal to 1 marks success, and byte 2 repeats the command being
                    // answered.
                    if (resultBytes[3] == 1) {
                        switch (resultBytes[2] & 0xff) {
                            case 170:
                                KeyboardBurnerProfileActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                // Unlocks list taps, which start the burn.
                                entered = true;
                                Logger.debug("SysProfileDetailsActivity", "Profile enter Success!");
                                handler.sendEmptyMessage(1);
                                break;
                            case 85:
                                KeyboardBurnerProfileActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                Logger.debug("SysProfileDetailsActivity", "Profile Exit Success!");
                                handler.sendEmptyMessage(1);
                                // After a successful exchange, this exit acknowledgement is the
                                // path that finishes the activity.
                                AppActivityManager.getInstance().finishActivity(KeyboardBurnerProfileActivity.this);
                                break;
                            case 204:
                                KeyboardBurnerProfileActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                Logger.debug("SysProfileDetailsActivity", "Profile Save Success!");
                                // After a successful save, the exit packet goes out with message
                                // 2. The loading dialog shown at the first block therefore stays
                                // up until the exit acknowledgement dismisses it.
                                buildExitPacket();
                                handler.sendEmptyMessage(2);
                                break;
                        }
                    } else {
                        // A failed enter, exit or save reply closes the screen and shows the
                        // enter-failure message.
                        KeyboardBurnerProfileActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        AppActivityManager.getInstance().finishActivity(KeyboardBurnerProfileActivity.this);
                        handler.sendEmptyMessage(1);
                        ToastUtil.show(KeyboardBurnerProfileActivity.this, R.string.enter_fail);
                    }
                } else if (resultBytes != null && resultBytes.length > 4
                        && resultBytes[0] == (byte) Integer.parseInt("00100011", 2)) {
                    // Byte 4 equal to 1 means the previous block or checksum packet was accepted.
                    if (resultBytes[4] == 1) {
                        if (blockIndex < 16) {
                            // Next data block of the 256-byte profile
                            packet[0] = (byte) Integer.parseInt("10100010", 2);
                            if (256 - blockIndex * 16 >= 16)
                                packet[1] = (byte) 16;
                            else
                                packet[1] = (byte) (256 - blockIndex * 16);
                            String temp = Integer.toBinaryString(blockIndex * 16);
                            int l = temp.length();
                            if (l <= 16) {
                                for (int i = 0; i < 16 - l; i++) {
                                    temp = '0' + temp;
                                }
                            }
                            // Later blocks put the low byte of the offset in packet[2] and the
                            // high byte in packet[3]. For blockIndex 15, the offset 240 gives
                            // packet[2] = 240 (stored as the signed byte -16) and packet[3] = 0.
                            packet[2] = (byte) Integer.parseInt(temp.substring(8, 16), 2);
                            packet[3] = (byte) Integer.parseInt(temp.substring(0, 8), 2);
                            if (256 - blockIndex * 16 >= 16) {
                                // The checksum adds unsigned byte values, so its largest total of
                                // 256 × 255 = 65280 fits in an int.
                                for (int i = 4; i < 20; i++)
                                    packet[i] = (byte) profileData[i - 4 + blockIndex * 16];
                                for (int i = 4; i < 20; i++) {
                                    checksum += (packet[i] & 0xff);
                                }
                            } else {
                                for (int i = 4; i < 256 - blockIndex * 16; i++)
                                    packet[i] = (byte) profileData[i - 4 + blockIndex * 16];
                                for (int i = 4; i < 260 - blockIndex * 16; i++) {
                                    checksum += (packet[i] & 0xff);
                                }
                            }
                            handler.sendEmptyMessage(2);
                            blockIndex++;
                        } else if (blockIndex == 16) {
                            // Closing packet: 32-bit checksum, little-endian, at bytes 4..7
                            packet[0] = (byte) Integer.parseInt("10100010", 2);
                            packet[1] = (byte) 0;

                            // Example: a checksum of 1000 is 0x000003E8, so packet[4] = 0xE8,
                            // packet[5] = 0x03, and packet[6] and packet[7] are 0.
                            String temp = Integer.toBinaryString(checksum);
                            int l = temp.length();
                            if (l <= 32) {
                                for (int i = 0; i < 32 - l; i++) {
                                    temp = '0' + temp;
                                }
                            }
                            // In place of the offset, bytes 2 and 3 carry 0xff, and byte 1 carries
                            // length 0.
                            packet[2] = (byte) 0xff;
                            packet[3] = (byte) 0xff;
                            packet[7] = (byte) Integer.parseInt(temp.substring(0, 8), 2);
                            packet[6] = (byte) Integer.parseInt(temp.substring(8, 16), 2);
                            packet[5] = (byte) Integer.parseInt(temp.substring(16, 24), 2);
                            packet[4] = (byte) Integer.parseInt(temp.substring(24, 32), 2);
                            for (int i = 8; i < 20; i++)
                                packet[i] = 0x00;
                            // blockIndex becomes 17, so the acknowledgement of the checksum packet
                            // falls to the final branch.
                            handler.sendEmptyMessage(2);
                            blockIndex++;
                        } else {
                            // Reached when the checksum packet is accepted. blockIndex goes back
                            // to 0 for any later burn.
                            ToastUtil.show(KeyboardBurnerProfileActivity.this, R.string.keyboard_burner_success);
                            blockIndex = 0;
                            KeyboardProfile keyboardProfile = new PreferenceStore(KeyboardBurnerProfileActivity.this, profileName)
                                    .getObject("key", KeyboardProfile.class);
                            // The profile is copied into a preference store named
                            // system_system_<name>_<slot+8>, and any existing store of that name
                            // is removed first. For example, profile "A" in slot 2 gives
                            // system_system_A_10.
                            PreferenceStore remover = new PreferenceStore(KeyboardBurnerProfileActivity.this, "system_system_" + profileName + "_" + (profileNumber + 8));
                            if (remover.exists()) {
                                remover.remove();
                            }
                            new PreferenceStore(KeyboardBurnerProfileActivity.this, "system_system_" + profileName + "_" + (profileNumber + 8))
                                    .putObject("key", keyboardProfile);
                            ContentValues values = new ContentValues();
                            values.put("id", profileNumber + 8);
                            values.put("name", profileName);
                            values.put("prefrenceName", "system_system_" + profileName + "_" + (profileNumber + 8));
                            values.put("state", 1);
                            values.put("imageName", "default");
                            values.put("path", "data/data/com.ralmenix.device_manager.androidapp/shared_prefs");
                            // The row is found by the name built from systemProfileName, the
                            // profile the slot held before, and is rewritten to point at the new
                            // store.
                            new DatabaseAccess(KeyboardBurnerProfileActivity.this).updateRows("tSysprofile", values, "prefrenceName=?", new String[]{"system_system_" + systemProfileName + "_" + (profileNumber + 8)});
                            // The save command goes out last; its acknowledgement (204) leads to
                            // the exit packet and then to the activity finishing.
                            buildSavePacket();
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        ToastUtil.show(KeyboardBurnerProfileActivity.this, R.string.burner_fail);
                        // A rejected packet resets blockIndex and checksum, so the next tap starts
                        // again from block 0.
                        blockIndex = 0;
                        checksum = 0;
                        // Dismissing the dialog lets the user tap a profile again.
                        handler.sendEmptyMessage(1);
                    }
                }
                // Runs for every reply of the enter action, so lower-priority receivers never see
                // these ordered broadcasts.
                this.abortBroadcast();
            }
        }

    };

}
