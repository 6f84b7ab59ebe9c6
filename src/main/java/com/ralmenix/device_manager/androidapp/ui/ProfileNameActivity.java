/*
 * Renames a stored profile. loadProfile finds the ReportEntry from the "name" extra, and initViews
 * fills an edit box whose text is held to 29 bytes. The save button checks the input, then calls
 * renameProfile. When the old title has a default pattern, renameProfile first appends the
 * profile's slot to the saved deletePosition list, and then renames the tProfile row. It also
 * moves the stored ConfigRecord to a preference store named after the new name, and returns the
 * name with result code 0. Back and the toolbar arrow both open a confirm dialog instead of
 * leaving at once.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.ContentValues;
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
import com.ralmenix.device_manager.androidapp.common.ConfirmDialog;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.profile.EventRecord;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileNameActivity extends BaseActivity {
    private EditText nameEdit;
    private ImageView saveButton5;
    /**
     * The name this screen was opened with; saving the same text closes the screen without
     * renaming.
     */
    private String oldName;
    private ReportEntry profile;
    private TextView lengthText;
    /**
     * Number of characters inserted by the latest edit, written by onTextChanged and read by
     * afterTextChanged.
     */
    private int changeStart = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filename);
        // loadProfile has to run first, because initViews reads the profile it sets.
        loadProfile();//设备名称加载
        initViews();//控件加载
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {//左上角的返回
            @Override
            public void onClick(View view) {
                showExitDialog();//点击返回是否保存修改
            }
        });
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is how many characters were just inserted at start; a pure deletion gives 0.
            changeStart = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            // The length is measured in bytes of the default charset, which is UTF-8 on Android,
            // so an ASCII letter counts 1 and a CJK character counts 3.
            int size = value.getBytes().length;
            if (size > 29) {
                ToastUtil.show(ProfileNameActivity.this, R.string.textview_length_error);
                int selectionStart = nameEdit.getSelectionStart();
                // This cuts out just the inserted text and assumes the cursor sits right after it;
                // for example, cursor 30 after pasting 5 characters deletes 25 to 30. The deletion
                // fires the watcher again, and the shorter text then updates the counter.
                s.delete(selectionStart - changeStart, selectionStart);
            } else {
                lengthText.setText("(" + size + "/" + 29 + ")");
            }
        }
    };


    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        // The first callback closes this screen without saving; the second does nothing and leaves
        // the user editing.
        ConfirmDialog dialog = new ConfirmDialog(this, new ClickCallback() {
            @Override
            public void onClick(View view) {
                AppActivityManager.getInstance().finishActivity(ProfileNameActivity.this);
            }
        }, new ClickCallback() {
            @Override
            public void onClick(View view) {

            }
        });
        dialog.show();
    }

    public void renameProfile(int type, final String newName) {
        String pattern;
        // Type 1 titles must be exactly "DEFAULT(XBOX_ONE)(" plus digits plus ")"; the others
        // match any title ending in "_(" plus digits plus ")", such as "Race_(2)". Both patterns
        // ignore case.
        if (profile.getType() == 1) {//点击的是xboxone文件
            pattern = "DEFAULT\\(XBOX_ONE\\)\\([0-9]+\\)";
        } else {
            pattern = ".*(\\_\\([0-9]+\\))";
        }

        Pattern titlePattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = titlePattern.matcher(profile.getTitle());

        // matches() needs the whole title to fit the pattern; for a match, the profile's slot
        // number is saved so it can be given out again.
        if (m.matches()) {//修改的是键盘或者xboxone默认文件
            if (profile.getType() == 1) {
                EventRecord xb1Record = AppActivityManager.getInstance().getDeviceController().getNewXoneProfilePosition("DEFAULT");
                ContentValues contentValues = new ContentValues();
                // The prefix "DEFAULT(XBOX_ONE)(" is 18 characters long, so for
                // "DEFAULT(XBOX_ONE)(3)" this substring is "3".
                String xb1Num = profile.getTitle().substring(18, profile.getTitle().length() - 1);
                if (StringUtils.isEmpty(xb1Record.getDeletePosition())) {
                    contentValues.put("deletePosition", xb1Num);
                } else {
                    // Otherwise the positions build up as "deletePosition:position", e.g.
                    // deletePosition "2" and position 3 give "2:3".
                    contentValues.put("deletePosition", xb1Record.getDeletePosition() + ":" + xb1Num);
                }
                // The row is keyed by the type as a string, which is "1" in this branch.
                AppActivityManager.getInstance().getDeviceController().updateByStringId("tNewXoneProfilePos", contentValues, String.valueOf(profile.getType()));
            } else {
                // The keyboard branch looks up the record by the profile's game, uses
                // getProfilePos as the slot, and updates by that game prefix.
                EventRecord keyboardRecord = AppActivityManager.getInstance().getDeviceController().getNewXoneProfilePosition(profile.getGame());
                ContentValues contentValues = new ContentValues();
                long profilePos = profile.getProfilePos();
                if (StringUtils.isEmpty(keyboardRecord.getDeletePosition())) {
                    contentValues.put("deletePosition", profilePos);
                } else {
                    contentValues.put("deletePosition", keyboardRecord.getDeletePosition() + ":" + profilePos);
                }
                AppActivityManager.getInstance().getDeviceController().updateByPrfix("tNewXoneProfilePos", contentValues, String.valueOf(profile.getGame()));
            }
        }
        // name and prefrenceName both become the new name, so the preference store written below
        // under newName stays paired with this row.
        ContentValues values = new ContentValues();
        values.put("name", newName);
        values.put("prefrenceName", newName);

        // The row is found by the old title, since the profile object still holds the name it was
        // loaded with.
        AppActivityManager.getInstance().getDeviceController().updateByName("tProfile", values, profile.getTitle());
        PreferenceStore preferenceStore = new PreferenceStore(this, profile.getPrefrenceName());
        // The record has to be read before the store is removed below, or its contents would be
        // lost.
        ConfigRecord configRecord = preferenceStore.getObject("key", ConfigRecord.class);
        PreferenceStore remover = new PreferenceStore(this, profile.getPrefrenceName());

        if (remover.exists()) {
            remover.remove();
        }

        // The new name is packed into 64 ints, one signed byte value each, followed by zeros. For
        // example "Pad" gives 80, 97, 100 and then 61 zeros; the watcher's 29-byte limit keeps the
        // name within the array.
        int num = newName.getBytes().length;
        int[] pwd = new int[64];
        for (int i = 0; i < num; i++) {
            pwd[i] = newName.getBytes()[i];
        }
        if (num < 64) {
            for (int i = num; i < 64; i++) {
                pwd[i] = 0;
            }
        }

        configRecord.setName(pwd);
        // The record is stored again under the new name, which replaces the removed store named by
        // profile.getPrefrenceName().
        new PreferenceStore(this, newName).putObject("key", configRecord);
        ToastUtil.show(ProfileNameActivity.this, R.string.name_alter_success);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("name", newName);
        // Result code 0 and the "name" extra are what ProfileDetailsActivity checks for.
        this.setResult(0, resultIntent);
        finish();
    }


    /**
     * profile stays null when there is no intent or the extra is empty.
     */
    public void loadProfile() {
        Intent intent = getIntent();
        if (intent != null) {
            oldName = intent.getStringExtra("name");
            if (!StringUtils.isEmpty(oldName))
                profile = AppActivityManager.getInstance().getDeviceController().findProfileByName(oldName);
        }
    }


    public void initViews() {
        configure(R.string.profile_name_title, true, true);
        initToolbar();
        lengthText = (TextView) findViewById(R.id.length_textview);
        nameEdit = (EditText) findViewById(R.id.profile_name);
        nameEdit.addTextChangedListener(nameWatcher);
        if (this.profile != null && this.profile.getTitle() != null) {
            nameEdit.setText(this.profile.getTitle());
            // Putting the cursor at the end makes typing append to the current title.
            nameEdit.setSelection(this.profile.getTitle().length());
        } else {
            ToastUtil.show(ProfileNameActivity.this, R.string.null_profile);
            AppActivityManager.getInstance().finishActivity(this);
        }
        nameEdit.requestFocus();
        saveButton5 = (ImageView) findViewById(R.id.save);
        saveButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty text does nothing, the unchanged name closes the
                // screen, a name that another profile already has shows a tip, and a name in the
                // default-key format shows a tip. The local profile here hides the field, which is
                // why the rename call goes through ProfileNameActivity.this.
                String name = nameEdit.getText().toString();
                if (!StringUtils.isEmpty(name)) {
                    ReportEntry profile = AppActivityManager.getInstance().getDeviceController().findProfileByName(name);
                    if (name.equals(oldName)) {
                        AppActivityManager.getInstance().finishActivity(ProfileNameActivity.this);
                    } else if (!StringUtils.isEmpty(profile.getTitle())) {
                        ToastUtil.show(ProfileNameActivity.this, R.string.profile_name_tip);
                    } else if (InputUtils.isDefaultKeyFormat(name)) {
                        ToastUtil.show(ProfileNameActivity.this, R.string.profile_name_style_tip);
                    } else {
                        // renameProfile reads profile.getType() again itself.
                        renameProfile(ProfileNameActivity.this.profile.getType(), name);
                    }
                }
            }
        });
    }
}
