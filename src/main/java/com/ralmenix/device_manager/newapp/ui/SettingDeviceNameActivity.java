/*
 * Lets the user edit the stored device name, send it to the device as a local broadcast, and save
 * it only after the device confirms. initViews loads the name from preferences into the edit box,
 * and the text watcher caps it at 29 bytes while showing a byte counter. saveName packs the bytes
 * into a 32-byte payload inside a RequestPacket, broadcasts it and shows a loading dialog. The
 * receiver registered in onResume handles the answer: on success it stores the name and closes the
 * screen. Back and toolbar navigation both go through confirmExit, which asks before discarding an
 * unsaved edit.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.ChoiceDialog;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;

public class SettingDeviceNameActivity extends ToolbarActivity {
    private ImageView saveButton;
    private EditText mEditText;
    private TextView lengthTextView;
    /**
     * Name read from preferences in initViews; confirmExit and saveName compare the edit box
     * against it to decide whether anything changed.
     */
    private String currentDeviceName;

    // Rename
    private byte[] dsendValue = new byte[32];

    // Count the input length
    private int length = -1;

    /**
     * Hides the soft keyboard using the focused view's window token, blocks the calling thread for
     * time milliseconds, then removes this screen from the activity stack; every shown caller
     * passes 200 and runs on the main thread.
     */
    private void hideKeyboardAndExit(long time) {
        //隐藏键盘
        ((InputMethodManager) SettingDeviceNameActivity.this.getSystemService(SettingDeviceNameActivity.this.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(SettingDeviceNameActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ActivityStackManager.getInstance().removeActivity(SettingDeviceNameActivity.this);
    }

    /**
     * Example: stored "Pad", box holds "Pad2", so a dialog asks what to do; if the box is set back
     * to "Pad", the screen closes at once without a dialog.
     */
    private void confirmExit() {
        if (!mEditText.getText().toString().equals(currentDeviceName)) {
            // The first callback saves through saveName; the second drops the edit by removing the
            // screen, without hiding the keyboard or waiting.
            ChoiceDialog deleteDialog = new ChoiceDialog(this, new ClickCallback() {
                @Override
                public void onClick(View view) {
                    saveName();
                }
            }, new ClickCallback() {
                @Override
                public void onClick(View view) {
                    ActivityStackManager.getInstance().removeActivity(SettingDeviceNameActivity.this);
                }
            });
            deleteDialog.show();
        } else {
            hideKeyboardAndExit(200);
        }
    }

    /**
     * Three outcomes: an empty name shows a tip and stays; an unchanged name just exits; a changed
     * name is sent and the screen stays open behind a loading dialog until the receiver handles
     * the answer.
     */
    private void saveName() {
        String newName = mEditText.getText().toString();
        if (StringUtils.isEmpty(newName)) {
            ToastUtil.show(SettingDeviceNameActivity.this, R.string.rename_null_tip);
        } else if (!newName.equals(currentDeviceName)) {
            // Counts encoded bytes in the platform default charset, not characters; e.g. "Pad"
            // gives 3 bytes copied to indexes 0 to 2, with indexes 3 to 31 left zero.
            int nameLength = newName.getBytes().length;
            dsendValue = new byte[32];
            for (int i = 0; i < nameLength; i++) {
                dsendValue[i] = newName.getBytes()[i];
            }
            Intent sendIntent = new Intent("com.ralmenix.device_manager.new.send2Ble");
            // The packet carries the whole 32-byte buffer, not just the name's bytes.
            RequestPacket requestPacket = new RequestPacket(136, 2, dsendValue, null);
            sendIntent.putExtra("Value", requestPacket);
            //发送广播
            LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
            InputUtils.showLoadingDialogSeparateCancel(this, false, false);
        } else {
            hideKeyboardAndExit(200);
        }
    }

    /**
     * Ignores its arguments, so this screen always gets its own title, an up arrow and a visible
     * save button when the base onCreate calls this before setupToolbar.
     */
    @Override
    public void setToolbarConfig(int titleRes, boolean showHomeAsUp, boolean showSaveButton) {
        super.setToolbarConfig(R.string.device_name_title, true, true);
    }


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_device_name);
    }

    @Override
    public void initViews() {
        saveButton = findViewById(R.id.save);

        mEditText = findViewById(R.id.setting_device_name_textview);
        lengthTextView = findViewById(R.id.length_textview);
        // The watcher is attached before setText, so loading the stored name already updates the
        // byte counter.
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.requestFocus();
        currentDeviceName = PreferenceUtils.getString(SettingDeviceNameActivity.this, AppConstants.DEVICE_NAME_KEY);
        if (!StringUtils.isEmpty(currentDeviceName)) {
            mEditText.setText(currentDeviceName);
            mEditText.setSelection(mEditText.getText().length());
        }

        // initViews runs after the base setupToolbar, so this listener replaces the base one that
        // would remove the screen without asking.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });
    }

    /**
     * Does not call the base version, so back never skips the unsaved-changes check.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLBRreceiveFromBle);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered once at a time (any earlier registration is dropped first) and only
        // unregistered in onDestroy, so a reply that arrives while paused is still handled.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLBRreceiveFromBle);
        LocalBroadcastManager.getInstance(this).registerReceiver(mLBRreceiveFromBle, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
    }

    /**
     * Example: the text holds 28 bytes and "ab" is typed at the end, so count is 2 and the total
     * is 30; afterTextChanged deletes the two characters before the cursor, and that deletion
     * fires the watcher again with count 0 and 28 bytes, which updates the counter.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            length = count;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String editText = s.toString();
            if (editText.getBytes().length > 29) {
                ToastUtil.show(SettingDeviceNameActivity.this, R.string.textview_length_error);

                int selectionStart = mEditText.getSelectionStart();
                s.delete(selectionStart - length, selectionStart);
            } else {
                // Only reached at 29 bytes or fewer, so an over-limit pass leaves the counter for
                // the nested pass after the deletion.
                lengthTextView.setText("(" + editText.getBytes().length + "/29)");
            }
        }
    };

    /**
     * Ignores null intents and other actions and reads the ResponsePacket from the "Value" extra.
     */
    private BroadcastReceiver mLBRreceiveFromBle = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
                ResponsePacket dataCallbackPacket = intent.getParcelableExtra("Value");
                // Only response code 0x09 with state 0x01 counts as success. Other states dismiss
                // the loading dialog and log, and the screen stays open.
                if (0x09 == dataCallbackPacket.getResponseCode()) {
                    if (dataCallbackPacket.getState() == 0x01) {
                        InputUtils.dismissLoadingDialog();
                        // Stores whatever the edit box holds when the answer arrives, as a string
                        // rather than the sent byte buffer.
                        PreferenceUtils.put(SettingDeviceNameActivity.this, AppConstants.DEVICE_NAME_KEY, mEditText.getText().toString());

                        hideKeyboardAndExit(200);
                    } else {
                        InputUtils.dismissLoadingDialog();
                        Logger.error("fail", "Fail");
                    }
                }
            }
        }
    };
}
