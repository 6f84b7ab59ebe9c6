/*
 * Lets the user rename a keyboard profile that is looked up by the name passed in the launching
 * intent. onCreate loads the profile before building the views, which need it. The save button
 * validates the typed name and then calls updateName, which rewrites the database rows and the
 * preference store keyed by that name. A text watcher keeps the name within 29 bytes, and back or
 * toolbar navigation asks for confirmation before leaving. On success the new name goes back to
 * the caller in the "name" extra with result code 0.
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
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.ConfirmDialog;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.profile.EventRecord;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

import java.util.regex.Pattern;

public class KeyboardProfileNameActivity extends BaseActivity {
    private TextView lengthText;
    private ReportEntry profile;
    private EditText nameInput;
    private ImageView saveButton3;
    /**
     * Number of characters the latest edit inserted, recorded in onTextChanged so that
     * afterTextChanged can undo exactly that edit.
     */
    private int lastInsertedLength = -1;
    /**
     * Name from the launching intent; saving the name unchanged just closes the screen.
     */
    private String originalName;

    private void showExitDialog() {
        // The first callback runs on confirm and closes this screen; the second is empty, so
        // cancelling leaves the user editing.
        ConfirmDialog exitDialog = new ConfirmDialog(KeyboardProfileNameActivity.this, new ClickCallback() {
            @Override
            public void onClick(View v) {
                AppActivityManager.getInstance().finishActivity(KeyboardProfileNameActivity.this);
            }
        },new ClickCallback(){
            @Override
            public void onClick(View v) {
            }
        });
        exitDialog.show();
    }
    private TextWatcher lengthWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is how many characters replaced the old span, e.g. 1 for a typed key or the
            // whole length of a paste.
            lastInsertedLength=count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str=s.toString();
            // The limit counts bytes in the platform default charset, not characters, so a
            // multi-byte character uses more than one of the 29.
            if (str.getBytes().length>29){
                ToastUtil.show(KeyboardProfileNameActivity.this,R.string.textview_length_error);
                // Removes the span just inserted, which ends at the cursor: with the cursor at 30
                // after typing one character, delete(29, 30) drops it. The deletion re-runs this
                // watcher, and when the text then fits, that pass refreshes the counter.
                int index=nameInput.getSelectionStart();
                s.delete(index-lastInsertedLength,index);
            }else{
                lengthText.setText("("+str.getBytes().length+"/29)");
            }
        }
    };
    /**
     *
     * use 'Pattern', it is a format for regularize match words
     *  the regular expression :".*(\\_\\<[0-9]+\\>)" for profiles whose type is not 1,
     *  "DEFAULT\\(KEYBOARD\\)\\([0-9]+\\)" for type 1, the default profile name: DEFAULT(KEYBOARD)(K) (K:[0-9]+] is a position number.
     *  A matching name stores its position as a deletePosition before the profile is renamed.
     */
    public void updateName(int profileType, String newName) {
        // Type 1 titles must be exactly DEFAULT(KEYBOARD)(n), and other titles must end in _<n>.
        // Case is ignored and the whole title has to match.
        if (Pattern.compile(profile.getType()==1 ? "DEFAULT\\(KEYBOARD\\)\\([0-9]+\\)" : ".*(\\_\\<[0-9]+\\>)",Pattern.CASE_INSENSITIVE).matcher(profile.getTitle()).matches()) {
            String deletePostion=null;
            EventRecord deletePos=null;
            if (profile.getType()==1){
                // Default profiles share one position record keyed "DEFAULT", while the other
                // branch reads the record for the profile's game.
                deletePos = AppActivityManager.getInstance().getDeviceController().getNewKeyboardProfilePosition("DEFAULT");
                ContentValues orientationStatus = new ContentValues();
                // Takes the digits between the last parentheses: the prefix "DEFAULT(KEYBOARD)("
                // is 18 characters, so "DEFAULT(KEYBOARD)(3)" yields "3".
                deletePostion=profile.getTitle().substring(18,profile.getTitle().length()-1);
                // An empty deletePosition stores the number alone. Otherwise the number is appended
                // after it with a colon, e.g. deletePosition "2" and number "3" give "2:3".
                if (StringUtils.isEmpty(deletePos.getDeletePosition())){
                    orientationStatus.put("deletePosition",deletePostion);
                }else {
                    orientationStatus.put("deletePosition",deletePos.getDeletePosition()+":"+deletePostion);
                }
                // The default record is updated by string id using the profile type, while game
                // records below are updated by prefix using the game name.
                AppActivityManager.getInstance().getDeviceController().updateByStringId("tNewKeyboardProfilePos", orientationStatus, String.valueOf(profile.getType()));
            }else {
                deletePos = AppActivityManager.getInstance().getDeviceController().getNewKeyboardProfilePosition(profile.getGame());
                ContentValues orientationStatus = new ContentValues();
                // Non-default profiles record their profilePos rather than the number in the title.
                long profilePos=profile.getProfilePos();
                if (StringUtils.isEmpty(deletePos.getDeletePosition())){
                    orientationStatus.put("deletePosition",profilePos);
                }else {
                    orientationStatus.put("deletePosition", deletePos.getDeletePosition()+":"+profilePos);
                }
                AppActivityManager.getInstance().getDeviceController().updateByPrfix("tNewKeyboardProfilePos", orientationStatus, String.valueOf(profile.getGame()));
            }
        }
        // Renames the tProfile row found by the old title, setting both name and prefrenceName to
        // the new name.
        ContentValues profileName=new ContentValues();
        profileName.put("name",newName);
        profileName.put("prefrenceName",newName);
        AppActivityManager.getInstance().getDeviceController().updateByName("tProfile", profileName,profile.getTitle());
        PreferenceStore profilePreferenceStore = new PreferenceStore(this, profile.getPrefrenceName());
        // The stored object is read before the old store is removed below; in the other order it
        // would be gone before it could be rewritten under the new name.
        KeyboardProfile profileNameProfile = profilePreferenceStore.getObject("key", KeyboardProfile.class);
        PreferenceStore remover = new PreferenceStore(this,profile.getPrefrenceName());
        if (remover.exists()) {
            remover.remove();
        }
        int length=newName.getBytes().length;
        // Fixed 64-slot name holding one byte of the new name per slot, with the remaining slots
        // zero; e.g. "ab" gives 97, 98 and then 62 zeros.
        int name[]=new int[64];
        for (int i=0;i<length;i++){
            name[i]=newName.getBytes()[i];
        }
        if (length<64){
            for (int i=length;i<64;i++){
                name[i]=0;
            }

        }
        profileNameProfile.setName(name);
        // The object moves to a store named after the new name, matching the prefrenceName just
        // written to tProfile.
        PreferenceStore profileNamePrefs = new PreferenceStore(this,newName);
        profileNamePrefs.putObject("key",profileNameProfile);
        ToastUtil.show(KeyboardProfileNameActivity.this,R.string.name_alter_success);
        Intent data = new Intent();
        data.putExtra("name", newName);
        // Result code 0 with the new name in "name" hands the rename back to the launching screen.
        KeyboardProfileNameActivity.this.setResult(0, data);
        KeyboardProfileNameActivity.this.finish();
    }

    /**
     * Leaves profile null when the intent or its "name" extra is missing or empty; initViews then
     * reports the missing profile and asks to finish.
     */
    public void loadProfile() {
        Intent intent = getIntent();
        if (intent != null) {
            originalName = intent.getStringExtra("name");
            if(!StringUtils.isEmpty(originalName)){
                profile = AppActivityManager.getInstance().getDeviceController().findProfileByName(originalName);
            }
        }
    }

    public void initViews() {
        configure(R.string.profile_name_title,true,true);
        initToolbar();
        lengthText= (TextView) findViewById(R.id.length_textview);
        nameInput = (EditText) findViewById(R.id.profile_name);
        nameInput.addTextChangedListener(lengthWatcher);
        // Pre-fills the current title and puts the cursor at its end.
        if(profile != null && profile.getTitle() != null){
            nameInput.setText(profile.getTitle());
            nameInput.setSelection(profile.getTitle().length());
            nameInput.requestFocus();
        }else{
            ToastUtil.show(this,R.string.null_profile);
            AppActivityManager.getInstance().finishActivity(this);
        }
        saveButton3 = (ImageView) findViewById(R.id.save);
        saveButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = nameInput.getText().toString();
                // Checks run in this order: an empty field does nothing, an unchanged name just
                // closes, a name whose lookup returns a non-empty title counts as taken, and a
                // name in the default-key format is refused. Only after all of these does
                // updateName run.
                if(!StringUtils.isEmpty(newName)){
                    ReportEntry usedProfile = AppActivityManager.getInstance().getDeviceController().findProfileByName(newName);
                    if(newName.equals(originalName)){
                        AppActivityManager.getInstance().finishActivity(KeyboardProfileNameActivity.this);
                    }else if(!StringUtils.isEmpty(usedProfile.getTitle())){
                        ToastUtil.show(KeyboardProfileNameActivity.this,R.string.profile_name_tip);
                    } else if (InputUtils.isDefaultKeyFormat(newName)) {
                        ToastUtil.show(KeyboardProfileNameActivity.this,R.string.profile_name_style_tip);
                    }else{
                        updateName(profile.getType(), newName);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filename);
        // loadProfile must run before initViews, which reads profile to fill the field.
        loadProfile();
        initViews();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardProfileNameActivity.this.showExitDialog();
            }
        });
    }
}
