/*
 * Lets the user rename a stored local profile and returns the new and old names to the screen that
 * opened it. loadIntentData looks the profile up by the "name" and "deviceMode" extras. initViews
 * then fills the field, sets the background and wires the save and back actions, while a
 * TextWatcher caps the name at 29 bytes and shows the running count. Saving an unchanged name just
 * returns it. A changed name goes through renameProfile, which checks it, rewrites the stored row
 * with new content and finishes. Hardware back and the toolbar arrow both go through confirmExit,
 * which offers to save an edited name.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.ChoiceDialog;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;
import com.ralmenix.device_manager.newapp.e.profile.database.TableNames;

public class LocalProfileRenameActivity extends ToolbarActivity {

    private EditText nameInput;
    private LinearLayout rootLayout;
    private ImageView saveButton14;
    private ExtendedPacket profile;
    /**
     * Name from the "name" extra; it is the lookup key for the profile, the value the stored row
     * is matched by when saving, and what confirmExit compares the field with.
     */
    private String originalName;
    private TextView lengthText;
    /**
     * Profile table selector from the "deviceMode" extra, -1 when absent; it is passed to every
     * lookup and to TableNames when saving.
     */
    private int deviceMode = -1;

    /**
     * Number of characters the latest edit inserted, recorded by onTextChanged so afterTextChanged
     * knows how many to remove; -1 until the first edit.
     */
    private int lastInputCount = -1;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For a pure deletion count is 0, so this holds 0 after anything is removed.
            lastInputCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // The name may take at most 29 bytes; drop the characters just typed when it grows past that
            if (str.getBytes().length > 29) {
                ToastUtil.show(LocalProfileRenameActivity.this, R.string.textview_length_error);
                int index = nameInput.getSelectionStart();
                // Removes the run of characters that ends at the cursor: pasting 5 characters at
                // the end removes those 5. Deleting inside afterTextChanged fires the watcher
                // again with a count of 0, and that second pass refreshes the counter for the
                // shortened text.
                s.delete(index - lastInputCount, index);
            } else {
                lengthText.setText("(" + str.getBytes().length + "/29)");
            }
        }
    };


    @Override
    public void setToolbarConfig(int messageRes, boolean isHomeButtonEnabled, boolean isRightButtonEnabled) {
        // Ignores its arguments and always sets the rename title with the home and right buttons
        // enabled.
        super.setToolbarConfig(R.string.profile_name_title, true, true);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_filename);
    }

    @Override
    protected void initViews() {

        // Must run first, because the check below depends on profile having been loaded from the
        // intent.
        loadIntentData();
        rootLayout = (LinearLayout) findViewById(R.id.profileRenameLL);
        lengthText = (TextView) findViewById(R.id.length_textview);
        nameInput = (EditText) findViewById(R.id.profile_name);
        // The watcher is attached before setText, so the initial name also fills the byte
        // counter.
        nameInput.addTextChangedListener(textWatcher);
        if (profile != null && profile.getProfileName() != null) {
            nameInput.setText(profile.getProfileName());
            // Puts the cursor after the last character so that typing appends.
            nameInput.setSelection(nameInput.getText().length());
            nameInput.requestFocus();
        } else {
            ToastUtil.show(this, R.string.null_profile);
            // With no profile the screen closes, and the return skips the background and button
            // setup, which would read the profile content.
            ActivityStackManager.getInstance().removeActivity(this);
            return;
        }

        // Byte 31 of the profile content selects the background
        switch (profile.getProfileContent()[31]) {
            // The value 1 picks the game image, the pad variant on large screens and the phone
            // variant otherwise; any other value gets the plain main color.
            case 1:
                if (AppUiUtils.isLargeScreen(this)) {
                    rootLayout.setBackground(getResources().getDrawable(R.mipmap.game_bsw_pad));
                } else {
                    rootLayout.setBackground(getResources().getDrawable(R.mipmap.game_bsw_phone));
                }
                break;

            default:
                rootLayout.setBackgroundResource(R.color.main_color);
                break;
        }

        saveButton14 = (ImageView) findViewById(R.id.save);
        saveButton14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                if (!StringUtils.isEmpty(name)) {
                    ActivityStackManager.getInstance().getDeviceManager().getProfileByName(name, deviceMode);
                    ActivityStackManager.getInstance().getDeviceManager().getProfileByName(originalName, deviceMode);
                    // An unchanged name skips validation and storage and returns the same result
                    // shape as renameProfile, so the caller sees name equal to oldName.
                    if (name.equals(originalName)) {
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        intent.putExtra("oldName", originalName);
                        // Result code 0 with the "name" extra is what
                        // ProfileDetailActivity.onActivityResult reads to update the name it
                        // shows.
                        setResult(0, intent);
                        finish();

                    } else {
                        renameProfile(name);
                    }

                } else {
                    ToastUtil.show(LocalProfileRenameActivity.this, R.string.rename_null_tip);
                }
            }
        });
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

    }


    /**
     * Reads the intent extras; profile stays null when "name" is missing or empty, and initViews
     * turns that into an error toast and closes the screen.
     */
    public void loadIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            originalName = intent.getStringExtra("name");
            deviceMode = intent.getIntExtra("deviceMode", -1);
            if (!StringUtils.isEmpty(originalName)) {
                profile = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(originalName, deviceMode);
            }
        }
    }

    /**
     * Rejects an empty name, a name already used in this mode (a lookup that returns a non-empty
     * name), and a name that matches isNumberedDeviceName. Otherwise it rewrites the stored row
     * and returns the result.
     */
    private void renameProfile(String name) {
        if (StringUtils.isEmpty(name)) {
            ToastUtil.show(this, R.string.rename_null_tip);
            return;
        }
        ExtendedPacket newProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(name, deviceMode);
        ExtendedPacket oldProfile = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(originalName, deviceMode);
        if (!StringUtils.isEmpty(newProfile.getProfileName())) {
            ToastUtil.show(this, R.string.profile_name_tip);
        } else {
            if (AppUiUtils.isNumberedDeviceName(name)) {
                ToastUtil.show(this, R.string.profile_name_style_tip);
            } else {
                // Every column of the old row is carried over except three: the name, State, which
                // is set to 1, and DeviceType, which takes the current CodeMapper.selectedCode.
                ContentValues values = new ContentValues();
                values.put("Id", oldProfile.getId());
                values.put("ProfileName", name);
                values.put("ProfilePos", oldProfile.getProfilePos());
                values.put("Game", oldProfile.getGame());
                // Byte 31 is read from the old content before the content is rebuilt. It is then
                // handed to withPosition after withProfileName has placed the new name in the
                // content.
                byte type = oldProfile.getProfileContent()[31];
                byte[] content = ProfileDao.withProfileName(oldProfile.getProfileContent(), name);
                content = ProfileDao.withPosition(content, type);
                values.put("ProfileContent", content);
                values.put("State", 1);
                values.put("DeviceType", CodeMapper.selectedCode);
                values.put("Type", oldProfile.getType());
                // The row is matched by the old name together with the currently selected device
                // code.
                ActivityStackManager.getInstance().getDeviceManager().update(
                        TableNames.getLocalProfileTableForType(deviceMode), values, "ProfileName=? and DeviceType=?",
                        new String[]{oldProfile.getProfileName(), String.valueOf(CodeMapper.selectedCode)});
                // After the update, the old id is passed to removeLocalProfile for this mode. When
                // the old name passes isNumberedDeviceName, updateDeletePos is also given the old
                // profile.
                ProfileDao.removeLocalProfile(this, deviceMode, oldProfile.getId());
                if (AppUiUtils.isNumberedDeviceName(originalName)) {
                    ProfileDao.updateDeletePos(deviceMode, oldProfile);
                }
                // Same result as the unchanged-name path, so the caller learns both names.
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("oldName", originalName);
                setResult(0, intent);
                this.finish();
            }
        }
    }


    /**
     * When the field differs from originalName, the ChoiceDialog's first button tries to save
     * through renameProfile, which can still reject the name and keep the screen open, and its
     * second button closes without saving. text is captured at the moment the dialog is built.
     */
    private void confirmExit() {
        final String text = nameInput.getText().toString();
        if (!text.equals(originalName)) {
            new ChoiceDialog(this, new ClickCallback() {
                @Override
                public void onClick(View view) {
                    renameProfile(text);
                }
            }, new ClickCallback() {
                @Override
                public void onClick(View view) {
                    ActivityStackManager.getInstance().removeActivity(LocalProfileRenameActivity.this);
                }
            }).show();

        } else {
            ActivityStackManager.getInstance().removeActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back shares the toolbar arrow's path, so both ask before dropping an edited
        // name.
        confirmExit();
    }

}
