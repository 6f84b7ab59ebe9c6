/*
 * Shows one profile, stored either locally or on the device, and talks to the device through local
 * broadcasts: sendPacket posts a RequestPacket on the send action, and the receiver handles
 * ResponsePackets from the receive action. After setup it sends an enter command for the profile
 * slot when the profile is on the device or its mode is the active one. The device's confirmation
 * for a local profile triggers an upload of the stored content, and a confirmed exit command
 * closes the screen. The name row opens the matching rename screen for a result, which replaces
 * the shown name, and the settings row opens a settings screen chosen by mode and selected device
 * code.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

public class ProfileDetailActivity extends ToolbarActivity implements View.OnClickListener {

    private RelativeLayout nameRow;
    private RelativeLayout settingRow;
    private TextView nameText;
    private LinearLayout rootLayout;
    /**
     * Value of the "num" extra, 0 by default; 1 selects the game background, and the value is
     * passed on to the rename and settings screens.
     */
    private int profileNum;
    /**
     * Empty until a rename returns; once set it replaces name in the extras of later launches.
     */
    private String newName = "";
    /**
     * Slot byte sent in the enter and exit commands. A device profile takes it from the "position"
     * extra; a local one uses the slot base plus the active profile.
     */
    private int position = -1;
    /**
     * Shared 20-byte command buffer; only the first three bytes are written and the rest stay 0.
     */
    private byte[] packet = new byte[20];
    /**
     * Reused for every send, so each broadcast carries the latest bytes, page and request code.
     */
    private RequestPacket bleCommand = new RequestPacket();
    private String name = "";
    /**
     * Taken from the "type" extra; branches test it for "device" or "local".
     */
    private String type = "";
    private int deviceMode = -1;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("com.ralmenix.device_manager.new.receiveFromBle")) {
                    ResponsePacket message = intent.getParcelableExtra("Value");
                    // Code 29 carries the device's answer to this screen's enter and exit
                    // commands, and code 33 reports the content upload.
                    switch (message.getResponseCode()) {
                        case 29:
                            // Only replies tagged with this activity's name, the tag sendPacket
                            // sets, are handled.
                            if (message.getActivity().equals("ProfileDetailActivity")) {
                                byte[] result = message.getBytes();
                                // Byte 2 echoes the command byte sent in packet[2]: 85 for exit
                                // and -86 for enter.
                                switch (result[2]) {
                                    case 85:
                                        if (message.getState() == 1) {
                                            Logger.debug("exitSuccess", "exitSuccess");
                                            // On the exit path the screen closes only here, once
                                            // the device confirms with state 1.
                                            ActivityStackManager.getInstance().removeActivity(ProfileDetailActivity.this);
                                        }
                                        break;
                                    case -86:
                                        if (message.getState() == 1) {
                                            Logger.debug("enterSuccess", "enterSuccess");
                                            if ("local".equals(type)) {
                                                // The upload happens only for a local profile whose
                                                // mode is still the active one.
                                                if (ActiveProfile.currentProfile == deviceMode) {
                                                    ActivityStackManager.getInstance().getDeviceManager().getProfilesDescending(deviceMode);
                                                    // The content is looked up by the name now shown,
                                                    // which reflects any rename, and sent with page
                                                    // value 16 and request code 160.
                                                    sendPacket(16, ActivityStackManager.getInstance().getDeviceManager().getProfileByName(nameText.getText().toString(), deviceMode).getProfileContent(), 160);
                                                    AppUiUtils.showLoadingDialog(ProfileDetailActivity.this, false);
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 33:
                            // Code 33 is not filtered by activity; it closes the loading dialog
                            // whatever the state.
                            AppUiUtils.dismissLoadingDialog();
                            if (message.getState() == 1) {
                                Logger.debug("DataSendSuccess", "DataSendSuccess");
                            } else {
                                Logger.error("DataSendFail", "DataSendFail");
                            }
                            break;
                    }
                }
            }
        }
    };

    /**
     * Fills the shared bleCommand and tags it with this activity's name so replies can be matched,
     * then sends it as the "Value" extra of a local broadcast.
     */
    private void sendPacket(int pageNum, byte[] bytes, int requestCode) {
        bleCommand.setBytes(bytes);
        bleCommand.setPageNum(pageNum);
        bleCommand.setRequestCode(requestCode);
        bleCommand.setActivity("ProfileDetailActivity");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", bleCommand);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Packet layout: header byte, profile slot, command
    private void sendEnterCommand() {
        packet[0] = -100;
        packet[1] = (byte) position;
        packet[2] = -86;
        // Enter and exit both go out with page 1 and request code 156; only the command byte
        // differs.
        sendPacket(1, packet, 156);
    }

    private void sendExitCommand() {
        packet[0] = -100;
        packet[1] = (byte) position;
        packet[2] = 85;
        sendPacket(1, packet, 156);
    }


    @Override
    public void setToolbarConfig(int messageRes, boolean isHomeButtonEnabled, boolean isRightButtonEnabled) {
        // Ignores its arguments: the detail title, home button on, right button off.
        super.setToolbarConfig(R.string.profile_detail_title, true, false);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    public void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.profileDetailLL);
        nameRow = (RelativeLayout) findViewById(R.id.profile_nameRL);
        settingRow = (RelativeLayout) findViewById(R.id.profile_settingRL);
        nameText = (TextView) findViewById(R.id.profile_name);
        if (getIntent() != null) {
            name = getIntent().getStringExtra("name");
            type = getIntent().getStringExtra("type");
            if ("device".equals(type)) {
                position = getIntent().getIntExtra("position", -1);
            } else {
                // For a local profile the slot is the base constant plus
                // ActiveProfile.currentProfile, so it is the base plus 2 when the active profile
                // is 2.
                position = AppConstants.LOCAL_PROFILE_SLOT_BASE + ActiveProfile.currentProfile;
            }
            deviceMode = getIntent().getIntExtra("deviceMode", -1);
            profileNum = getIntent().getIntExtra("num", 0);
        }
        nameText.setText(name);
        nameRow.setOnClickListener(this);
        settingRow.setOnClickListener(this);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This condition is the exact opposite of the one under which afterInit sends
                // enter. A profile that was never entered closes at once; otherwise exit is sent
                // and the screen waits for the reply.
                if (ActiveProfile.currentProfile != deviceMode && !"device".equals(type)) {
                    ActivityStackManager.getInstance().removeActivity(ProfileDetailActivity.this);
                } else {
                    sendExitCommand();
                }
            }
        });
        // Registered here and released in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));

        // profileNum 1 gives the game image, sized for pad or phone; any other value gets the
        // list_click drawable.
        switch (profileNum) {
            case 1:
                if (AppUiUtils.isLargeScreen(this)) {
                    rootLayout.setBackground(getResources().getDrawable(R.mipmap.game_bsw_pad));
                } else {
                    rootLayout.setBackground(getResources().getDrawable(R.mipmap.game_bsw_phone));
                }
                break;
            default:
                rootLayout.setBackgroundResource(R.drawable.list_click);
                break;
        }
    }

    @Override
    public void afterInit() {
        // Enter is sent only for a device profile or for a local one whose mode is the active
        // profile.
        if (ActiveProfile.currentProfile == deviceMode || "device".equals(type)) {
            sendEnterCommand();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the rename launch below. Only result code 0 with data updates the
        // shown name, and the "oldName" extra is not read.
        if (0 == requestCode) {
            if (0 == resultCode && data != null) {
                newName = data.getStringExtra("name");
                nameText.setText(newName);
                nameText.postInvalidate();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (ActiveProfile.currentProfile != deviceMode && !"device".equals(type)) {
            ActivityStackManager.getInstance().removeActivity(this);
        } else {
            sendExitCommand();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_nameRL:
                Intent i;
                if ("device".equals(type)) {
                    i = new Intent(this, DeviceProfileRenameActivity.class);
                } else {
                    i = new Intent(this, LocalProfileRenameActivity.class);
                }
                // Launches with the latest name, so a second rename starts from the result of the
                // first.
                if (StringUtils.isEmpty(newName)) {
                    i.putExtra("name", name);
                } else {
                    i.putExtra("name", newName);
                }
                // A device profile is addressed by slot, a local one by mode.
                if ("device".equals(type)) {
                    i.putExtra("position", position);
                } else {
                    i.putExtra("deviceMode", deviceMode);
                }
                i.putExtra("num", profileNum);
                this.startActivityForResult(i, 0);
                break;
            case R.id.profile_settingRL:
                Intent intent = null;
                // Mode 24 picks a keyboard settings screen by selectedCode 1992, 1993 or 1994.
                // Other modes get the 97 screen for code 1997 and the general screen for any other
                // code.
                if (deviceMode == 24) {
                    switch (CodeMapper.selectedCode) {
                        case 1992:
                            intent = new Intent(this, KeyboardGameSetingsActivity.class);
                            break;
                        case 1993:
                            intent = new Intent(this, Keyboard93GameSetingsActivity.class);
                            break;
                        case 1994:
                            intent = new Intent(this, Keyboard94GameSetingsActivity.class);
                            break;
                    }
                } else {
                    if (CodeMapper.selectedCode == 1997) {
                        intent = new Intent(this, GameSetings97Activity.class);
                    } else {
                        intent = new Intent(this, GameSetingsActivity.class);
                    }
                }
                if (StringUtils.isEmpty(newName)) {
                    intent.putExtra("name", name);
                } else {
                    intent.putExtra("name", newName);
                }
                // The slot is sent as "id", together with mode, type and num.
                intent.putExtra("id", position);
                intent.putExtra("deviceMode", deviceMode);
                intent.putExtra("type", type);
                intent.putExtra("num", profileNum);
                this.startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in initViews, so replies stop reaching a
        // destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

}
