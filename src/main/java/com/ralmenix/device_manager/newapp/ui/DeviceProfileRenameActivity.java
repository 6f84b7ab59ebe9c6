/*
 * Lets the user rename a profile stored on a connected device and, once the device confirms,
 * writes the new name into the local tDeviceProfile row. The text watcher holds the input to 29
 * bytes. Save, or the saving choice of the exit dialog, packs the name into a 32-byte payload and
 * broadcasts it through sendToBle. bleReceiver drives the rest: a 0x11 reply with state 1 triggers
 * sendRenameQuery, and a 0x1D reply with 0xCC at byte 2 and state 1 updates the row and leaves
 * through finishWithResult. Either reply with another state only dismisses the loading dialog,
 * leaving the user on the screen.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.ChoiceDialog;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;

public class DeviceProfileRenameActivity extends ToolbarActivity {

    private LinearLayout rootLayout;
    private EditText profileNameInput; // 输入框
    /**
     * Shows the current byte count as "(n/29)" and is updated only while the text stays within the
     * limit.
     */
    private TextView lengthText;

    /**
     * Name from the "name" extra. Save and Back compare the input with it, so an unchanged name
     * never reaches the device.
     */
    private String oldName;
    /**
     * Set from the input on Save or Back and read again when the device confirms, so the stored
     * row and the returned extra carry the name that was sent.
     */
    private String newName;

    /**
     * Index from the "position" extra, or -1 when it is absent. It is sent as byte 1 of the rename
     * query and used to look up the profile once the device confirms.
     */
    private int position; // 列表的position

    /**
     * Command buffer for sendRenameQuery. Only indices 0 to 2 are written, so the other 17 stay
     * zero.
     */
    private byte[] packetBuffer = new byte[20];

    private RequestPacket commandPacket = new RequestPacket();

    /**
     * Name payload: the encoded name from index 0, zero padding after it, and index 31 used as a
     * flag that is set to 1 when the "num" extra is 1.
     */
    private byte[] nameBytes = new byte[32]; // profile名称字节

    /**
     * Number of characters the last edit inserted, recorded in onTextChanged so that
     * afterTextChanged can remove exactly that span.
     */
    private int lengthInside = -1; // 需要删除的位数
    /**
     * Enforces the 29-byte limit while typing. Length is measured with getBytes(), so on Android's
     * UTF-8 default a multibyte character counts more than once.
     */
    private TextWatcher lengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lengthInside = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            int size = input.getBytes().length;

            // Example: with 28 bytes in the box, pasting "ab" sets lengthInside to 2 and size to
            // 30, so the two characters just before the cursor are deleted. That deletion fires
            // the watcher again, and the second pass, now within the limit, updates the counter.
            if (size > 29) {
                Logger.log("lengthOutSide", "长度超长!");
                ToastUtil.show(DeviceProfileRenameActivity.this,
                        R.string.textview_length_error);
                int selectionIndex = profileNameInput.getSelectionStart();
                s.delete(selectionIndex - lengthInside, selectionIndex);
            } else {
                lengthText.setText("(" + input.getBytes().length + "/29)");
            }
        }
    };

    private ImageView saveButton;

    /**
     * Acts only on replies tagged with this activity's name, so replies meant for other screens
     * sharing the action are ignored.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && intent.getAction().equals(
                    "com.ralmenix.device_manager.new.receiveFromBle")) {
                ResponsePacket responsePacket = intent
                        .getParcelableExtra("Value");
                if (responsePacket.getActivity().equals("DeviceProfileRenameActivity")) {
                    switch (responsePacket.getResponseCode()) {
                        // Reply to the name packet sent on Save. State 1 moves on to
                        // sendRenameQuery; any other state ends the flow by dismissing the loading
                        // dialog.
                        case 0x11:
                            if (responsePacket.getState() == 1) {
                                sendRenameQuery();
                            } else {
                                AppUiUtils.dismissLoadingDialog();
                            }
                            break;
                        // Reply to sendRenameQuery, told apart from other 0x1D replies by byte 2.
                        case 0x1D:
                            switch (responsePacket.getBytes()[2]) {
                                case (byte) 0xCC: // 保存重命名profile
                                    if (responsePacket.getState() == 1) {
                                        // 重新获取内容，更新内容
                                        DevicePacket packet = ActivityStackManager.getInstance().getDeviceManager().getProfileById(position);

                                        // Rebuilds the whole row from the profile the device
                                        // manager holds for position. Only the name and the
                                        // content change, so the other columns keep their current
                                        // values.
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("Id", packet.getId());
                                        contentValues.put("DeviceType", packet.getDeviceType());
                                        contentValues.put("ModeType", packet.getModeType());
                                        contentValues.put("ProfileName", newName);

                                        // The stored content is passed through
                                        // ProfileDao.withProfileName with newName, then through
                                        // withPosition with the "num" extra (0 when absent), and
                                        // the result is saved as ProfileContent.
                                        byte[] settingContent = packet.getProfileContent();

                                        settingContent = ProfileDao
                                                .withProfileName(settingContent,
                                                        newName);

                                        settingContent = ProfileDao
                                                .withPosition(
                                                        settingContent,
                                                        getIntent()
                                                                .getIntExtra(
                                                                        "num",
                                                                        0));

                                        contentValues.put("ProfileContent",
                                                settingContent);
                                        contentValues.put("Flag",
                                                packet.getFlag());
                                        // The row is matched by the same Id and device type values
                                        // written into Id and DeviceType above.
                                        ActivityStackManager.getInstance().getDeviceManager().update("tDeviceProfile",
                                                contentValues, "Id=? and DeviceType=?", new String[]{
                                                        String.valueOf(packet.getId()),
                                                        String.valueOf(packet.getDeviceType())
                                                });

                                        AppUiUtils.dismissLoadingDialog();
                                        finishWithResult();
                                    } else {
                                        AppUiUtils.dismissLoadingDialog();
                                    }
                                    break;

                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Overwrites the fields of the shared commandPacket and broadcasts it locally with the
     * send2Ble action. The activity tag set here is the same one bleReceiver requires on replies.
     * pageNum 2 with request code 144 carries the name; pageNum 1 with 156 carries the 20-byte
     * command.
     */
    private void sendToBle(int pageNum, byte[] bytes, int requestCode) {
        commandPacket.setBytes(bytes);
        commandPacket.setPageNum(pageNum);
        commandPacket.setRequestCode(requestCode);
        commandPacket.setActivity("DeviceProfileRenameActivity");
        commandPacket.setBlockCode(1);
        commandPacket.setAreaCode(0);
        Intent sendIntent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        sendIntent.putExtra("Value", commandPacket);
        LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
    }

    /**
     * Ignores its arguments and always shows the rename title with the home and save buttons.
     */
    @Override
    public void setToolbarConfig(int title, boolean displayHome, boolean displaySavaButton) {
        super.setToolbarConfig(R.string.profile_name_title, true, true);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_filename);
    }

    @Override
    protected void initViews() {
        // Must run first, because setText below needs oldName.
        readIntentExtras();

        rootLayout = (LinearLayout) findViewById(R.id.profileRenameLL);
        lengthText = (TextView) findViewById(R.id.length_textview);

        profileNameInput = (EditText) findViewById(R.id.profile_name);
        // The watcher is attached before setText so that the counter shows the old name's length
        // at once.
        profileNameInput.addTextChangedListener(lengthWatcher);
        profileNameInput.setText(oldName);
        profileNameInput.setSelection(profileNameInput.getText().length());
        profileNameInput.requestFocus();
        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                newName = profileNameInput.getText().toString();
                // Checks run in order: blank, over 29 bytes, unchanged, numbered-style name. Only
                // a name that passes all of them is sent. An unchanged name finishes at once,
                // without contacting the device or showing the dialog.
                if (StringUtils.isBlank(newName)) {
                    ToastUtil.show(DeviceProfileRenameActivity.this,
                            R.string.rename_null_tip);
                    return;
                } else if (newName.getBytes().length > 29) {
                    ToastUtil.show(
                            DeviceProfileRenameActivity.this,
                            R.string.textview_length_error);
                    return;
                } else {
                    if (newName.equals(oldName)) {
                        finishWithResult();
                    } else {
                        if (AppUiUtils.isNumberedDeviceName(newName)) {
                            ToastUtil.show(DeviceProfileRenameActivity.this, R.string.profile_name_style_tip);
                            return;
                        } else {
                            // Example: "Race" fills indices 0 to 3, indices 4 to 30 stay zero, and
                            // index 31 becomes 1 only when "num" is 1. Because names are capped at
                            // 29 bytes, the copy never reaches index 31. A fresh array each time
                            // leaves no tail from an earlier, longer name.
                            int nameLength = newName.getBytes().length;
                            nameBytes = new byte[32];
                            for (int i = 0; i < nameLength; i++) {
                                nameBytes[i] = newName.getBytes()[i];
                            }
                            switch (getIntent().getIntExtra("num", 0)) {
                                case 1:
                                    nameBytes[31] = 1;
                                    break;

                                default:
                                    break;
                            }
                            sendToBle(2, nameBytes, 144);
                        }

                        // Not cancelable. bleReceiver dismisses it once the save succeeds or a
                        // reply is refused.
                        AppUiUtils.showLoadingDialogWithCancelable(
                                DeviceProfileRenameActivity.this, false, false);
                    }
                }

            }
        });

        // The toolbar's up arrow goes through the same unsaved-changes check as Back.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // 注册接收蓝牙数据的广播
        LocalBroadcastManager.getInstance(this).registerReceiver(bleReceiver,
                new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));

        // A "num" of 1 picks the image background sized for large screens or phones. Any other
        // value, including a missing extra, uses the plain main color.
        switch (getIntent().getIntExtra("num", 0)) {
            case 1:
                if (AppUiUtils.isLargeScreen(this)) {
                    rootLayout.setBackground(getResources().getDrawable(
                            R.mipmap.game_bsw_pad));
                } else {
                    rootLayout.setBackground(getResources().getDrawable(
                            R.mipmap.game_bsw_phone));
                }
                break;

            default:
                rootLayout.setBackgroundResource(R.color.main_color);
                break;
        }
    }

    /**
     * 读取intent属性
     */
    public void readIntentExtras() {
        // Without an intent, oldName stays null and position keeps the field default of 0.
        if (getIntent() != null) {
            oldName = getIntent().getStringExtra("name");
            position = getIntent().getIntExtra("position", -1);
        }
    }

    /**
     * Unchanged text leaves at once. Otherwise a ChoiceDialog offers two choices. One repeats
     * Save's blank and numbered-name checks and sends the same packet. The other removes the
     * screen without saving.
     */
    private void confirmExit() {
        newName = profileNameInput.getText().toString();
        if (!newName.equals(oldName)) {
            new ChoiceDialog(DeviceProfileRenameActivity.this,
                    new ClickCallback() {

                        @Override
                        public void onClick(View view) {
                            if (StringUtils.isBlank(newName)) {
                                ToastUtil.show(
                                        DeviceProfileRenameActivity.this,
                                        R.string.rename_null_tip);
                            } else {
                                if (AppUiUtils.isNumberedDeviceName(newName)) {
                                    ToastUtil.show(
                                            DeviceProfileRenameActivity.this,
                                            R.string.profile_name_style_tip);
                                    return;
                                } else {
                                    int nameLength = newName.getBytes().length;
                                    nameBytes = new byte[32];
                                    for (int i = 0; i < nameLength; i++) {
                                        nameBytes[i] = newName.getBytes()[i];
                                    }
                                    if (getIntent().getIntExtra("num", 0) == 1) {
                                        nameBytes[31] = 1;
                                    }
                                    sendToBle(
                                            2,
                                            nameBytes,
                                            144);
                                }
                                AppUiUtils.showLoadingDialogWithCancelable(
                                        DeviceProfileRenameActivity.this,
                                        false, false);
                            }
                        }
                    }, new ClickCallback() {

                @Override
                public void onClick(View view) {
                    ActivityStackManager.getInstance().removeActivity(DeviceProfileRenameActivity.this);
                }
            }).show();
        } else { // profile内容未编辑
            ActivityStackManager.getInstance().removeActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so replies stop arriving once the activity is
        // gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bleReceiver);
    }

    /**
     * 发送更新名字指令
     */
    private void sendRenameQuery() {
        // Byte 1 is position cast to a byte: 3 becomes 0x03 and -1 becomes 0xFF. Byte 2 is the
        // 0xCC that bleReceiver's 0x1D branch looks for.
        packetBuffer[0] = (byte) 0x9C;
        packetBuffer[1] = (byte) position;
        packetBuffer[2] = (byte) 0xCC;
        sendToBle(1, packetBuffer, 156);
    }

    /**
     * Returns newName in the "name" extra, shows the success toast and hands this activity to
     * ActivityStackManager for removal. It is also reached for an unchanged name, where no device
     * traffic took place.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("name", newName);
        setResult(RESULT_CANCELED, intent);
        com.ralmenix.device_manager.androidapp.util.ToastUtil.show(DeviceProfileRenameActivity.this,
                R.string.name_alter_success);
        ActivityStackManager.getInstance().removeActivity(this);
    }
}
