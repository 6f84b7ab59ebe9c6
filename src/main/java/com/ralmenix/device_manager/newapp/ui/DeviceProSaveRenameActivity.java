/*
 * Lets the user rename a profile. The screen loads the current name from the "name" extra, shows
 * it in an input limited to 29 bytes, and on save checks the new name against the old one, the
 * existing profiles and a numbered-name pattern before returning both names to the caller. Leaving
 * with an edited name opens a dialog that either saves or discards it; leaving unchanged hides the
 * keyboard and removes the screen. loadIntentData must run before the views are filled, since the
 * input is filled from the profile it loads.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.ChoiceDialog;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

public class DeviceProSaveRenameActivity extends ToolbarActivity {
	/**
	 * The number of characters inserted by the latest edit, taken from onTextChanged so that
	 * afterTextChanged knows how much to remove.
	 */
	private int lastInputCount = -1;
	private EditText nameInput;
	private ImageView saveButton10;
	private String oldName;
	private TextView lengthText;
	private LinearLayout rootLayout;
	private ExtendedPacket profile;
	
	// listen when input event is happened
	private TextWatcher nameWatcher = new TextWatcher() {

		/* (non-Javadoc)
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		/* (non-Javadoc)
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			lastInputCount = count;
		}

		/* (non-Javadoc)
		 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String userInputs = s.toString();
			// Length is measured in bytes in the platform default charset, not in characters. If
			// the text is 28 bytes and "ab" is pasted, it reaches 30, count is 2, and the two
			// characters before the cursor are deleted.
			if(userInputs.getBytes().length > 29){
				ToastUtil.show(DeviceProSaveRenameActivity.this, R.string.textview_length_error);
				int nameNowInputCursor = nameInput.getSelectionStart();
				s.delete(nameNowInputCursor-lastInputCount, nameNowInputCursor);
			}else{
				// The counter shows bytes against the 29 limit, for example "(12/29)".
				lengthText.setText("("+userInputs.getBytes().length+"/29)");
			}
		}
		
	};
	
	/**
	 * hide the keyboard and remove activity from stack
	 * @param delay time in milliseconds to wait before removing the activity
	 */
	private void hideKeyboardAndFinish(long delay){
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null if no view holds focus, which this call does not check.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		try {
			// The sleep runs on the calling thread, so with the 200 ms used by confirmDiscard that
			// thread waits before the activity is removed.
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ActivityStackManager.getInstance().removeActivity(DeviceProSaveRenameActivity.this);
	}
	
	private void saveRename(){
		String newProfileName = nameInput.getText().toString();
		if (!StringUtils.isEmpty(newProfileName)) {
			// A non-empty profile name on the lookup result means the new name is already taken
			// among the default profiles.
			ExtendedPacket temp = ActivityStackManager.getInstance().getDeviceManager().getProfileByNameFromDefault(newProfileName);
			if(newProfileName.equals(oldName)){
				ToastUtil.show(this, R.string.rename_tip);
			}
			else if(!StringUtils.isEmpty(temp.getProfileName())){
				ToastUtil.show(this, R.string.profile_name_tip);
			}
			else if(AppUiUtils.isNumberedDeviceName(newProfileName)){
				ToastUtil.show(this, R.string.profile_name_style_tip);
			}
			else{
				Intent intent = new Intent();
				intent.putExtra("name", newProfileName);
				intent.putExtra("oldName", oldName);
				// The caller receives the new and old names under result code RESULT_CANCELED.
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		}else{
			ToastUtil.show(this, R.string.rename_null_tip);
		}
	}
	
	private void confirmDiscard(){
		String nowInputContent = nameInput.getText().toString();
			// Only an edited name opens the choice dialog; confirming still goes through every
			// check in saveRename and may be rejected there.
			if(!nowInputContent.equals(oldName)){
				ClickCallback confirmCallback = new ClickCallback() {
					@Override
					public void onClick(View view) {//保存重命名名到列表
						saveRename();
					}
				};
				ClickCallback cancelCallback = new ClickCallback() {
					@Override
					public void onClick(View view) {
						ActivityStackManager.getInstance().removeActivity(DeviceProSaveRenameActivity.this);
					}
				};

				ChoiceDialog choiceDialog = new ChoiceDialog(this, confirmCallback, cancelCallback);
				choiceDialog.show();
			}else {
				hideKeyboardAndFinish(200);
			}
	}

	@Override
	public void setToolbarConfig(int title, boolean showHomeAsUp,
								 boolean showSaveButton) {
		super.setToolbarConfig(R.string.profile_name_title, true, true);
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_filename);
	}

	@Override
	public void initViews() {
		// Loads oldName and profile first, because the check just below depends on them.
		loadIntentData();
		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				confirmDiscard();
			}
		});
		rootLayout = (LinearLayout) findViewById(R.id.profileRenameLL);
		rootLayout.setBackgroundResource(R.color.main_color);
		lengthText = (TextView)findViewById(R.id.length_textview);
		nameInput = (EditText) findViewById(R.id.profile_name);
		nameInput.addTextChangedListener(nameWatcher);
		// With no profile the screen is removed, but the rest of this method still runs and wires
		// up the save button.
		if (profile == null
				|| profile.getProfileName() == null) {
			ToastUtil.show(this, R.string.null_profile);
			ActivityStackManager.getInstance().removeActivity(this);
		} else {

			// load the profile name into the input
			nameInput.setText(profile.getProfileName());
			// Puts the cursor at the end so that new input is appended to the loaded name.
			nameInput.setSelection(nameInput.getText().length());
			nameInput.requestFocus();

		}
		saveButton10 = (ImageView) findViewById(R.id.save);
		saveButton10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRename();
			}
		});
	}

	public void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			oldName = intent.getStringExtra("name");
			// An empty or missing name extra leaves profile null, which initViews handles by
			// closing the screen.
			if (!StringUtils.isEmpty(oldName)) {
				profile = ActivityStackManager.getInstance().getDeviceManager()
						.getProfileByNameFromDefault(oldName);
			}
		}
	}

	@Override
	public void onBackPressed() {
		confirmDiscard();
	}

	
}
