/*
 * An edit screen for renaming a system DeviceConfig, found by name and by the stored device type
 * minus 2. It uses the same 29-byte input limit as the profile rename screen. Nothing is saved
 * here: a valid new name is returned together with the old one under result code 0, and the caller
 * applies it. Unlike the profile rename screen, an unchanged name shows a tip and keeps the screen
 * open.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.androidapp.profile.DeviceConfig;

public class ProfileReNameActivity extends BaseActivity {
    private EditText nameEdit;
    private ImageView saveButton6;
    private String oldName;
    /**
     * The configuration being renamed; it stays null if the extra is missing or nothing matches.
     */
    private DeviceConfig profile;
    private TextView lengthText;
    private int changeStart = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filename);
        loadProfile();
        initViews();
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The number of characters just inserted, so afterTextChanged can remove exactly
            // those.
            changeStart = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            int size = value.getBytes().length;
            // Example: typing a 3-byte character after 28 bytes of text gives 31, so that
            // character is taken out again.
            if (size > 29) {
                ToastUtil.show(ProfileReNameActivity.this, R.string.textview_length_error);
                int selectionStart = nameEdit.getSelectionStart();
                s.delete(selectionStart - changeStart, selectionStart);
            } else {
                lengthText.setText("(" + size + "/" + 29 + ")");
            }
        }
    };

    public void loadProfile() {
        Intent intent = getIntent();
        if (intent != null) {
            oldName = intent.getStringExtra("name");
            // The type passed is the stored device type minus 2; for example, a stored 3 searches
            // type 1.
            if (!StringUtils.isEmpty(oldName))
            profile = AppActivityManager.getInstance().getDeviceController().findSysProfileByNameAndType(oldName, PreferenceUtils.getInt(this, AppConstants.myDeviceTypeKey)-2);
        }
    }


    public void initViews() {
        configure(R.string.profile_name_title, true, true);
        initToolbar();
        lengthText = (TextView) findViewById(R.id.length_textview);
        nameEdit = (EditText) findViewById(R.id.profile_name);
        nameEdit.addTextChangedListener(nameWatcher);
        // The field is only filled and focused when a named profile was found; otherwise a toast
        // is shown and the screen is closed.
        if (this.profile != null && this.profile.getName() != null) {
            nameEdit.setText(this.profile.getName());
            nameEdit.setSelection(nameEdit.getText().length());
            nameEdit.requestFocus();
        } else {
            ToastUtil.show(ProfileReNameActivity.this, R.string.null_profile);
            AppActivityManager.getInstance().finishActivity(this);
        }
        saveButton6 = (ImageView) findViewById(R.id.save);

        saveButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = nameEdit.getText().toString();
                if (!StringUtils.isEmpty(newName)) {
                    // The duplicate check looks up with the same type as loadProfile.
                    DeviceConfig profile = AppActivityManager.getInstance().getDeviceController().findSysProfileByNameAndType(newName, PreferenceUtils.getInt(ProfileReNameActivity.this, AppConstants.myDeviceTypeKey)-2);
                    // An unchanged name shows a tip rather than closing, so the user has to edit
                    // the name or go back.
                    if (newName.equals(oldName)) {//名字相同
                        ToastUtil.show(ProfileReNameActivity.this, R.string.rename_tip);
                    } else if (!StringUtils.isEmpty(profile.getName())) {
                        ToastUtil.show(ProfileReNameActivity.this, R.string.profile_name_tip);
                    } else if (InputUtils.isDefaultKeyFormat(newName)) {
                        ToastUtil.show(ProfileReNameActivity.this, R.string.profile_name_style_tip);
                    } else {
                        // Both names go back to the caller under result code 0, so the caller can
                        // find the entry by oldName and rename it.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("name", newName);
                        resultIntent.putExtra("oldName", oldName);
                        ProfileReNameActivity.this.setResult(0, resultIntent);
                        ProfileReNameActivity.this.finish();
                    }
                }
            }
        });
    }
}
