/*
 * Shows a system profile's name with entries that open its rename and settings screens, and
 * brackets the visit with enter and exit commands to the device. Commands are 20-byte arrays
 * broadcast under SEND_ACTION, and replies arrive as broadcasts carrying a "data" byte array that
 * resultReceiver handles while it is registered. The receiver is registered in onResume and
 * dropped before a child screen starts, so it is registered again when this screen resumes. Back
 * and toolbar navigation only send the exit command; the screen closes when the device
 * acknowledges the exit or reports a failure.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

public class KeyboardSysProDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action carrying a 20-byte command in the "bytes_20" extra; the rename screen sends its
     * packets under it too.
     */
    public static String  SEND_ACTION = "com.ralmenix.device.manager.send.details";
    /**
     * Allocated by sendEnterCommand and reused by sendExitCommand.
     */
    private byte[] command;
    /**
     * -1 means the intent gave no number, and then no enter command is sent.
     */
    private int profileNumber = -1;
    /**
     * Name returned by the rename screen; while it is empty, child screens get the intent's
     * original name.
     */
    private String newName ="";
    private String oldName ="";
    private boolean registered = false;
    private RelativeLayout nameLayout;
    private RelativeLayout settingLayout;
    private TextView nameText;
    public void loadIntentData(){
        if(getIntent() != null) {
            nameText.setText(getIntent().getStringExtra("name"));
            oldName = getIntent().getStringExtra("name");
            profileNumber = getIntent().getIntExtra("number", -1);
        }

		if (profileNumber!=-1) {
            // The timer broadcast goes out before the command, and the receiver sends
            // stopTimerAction when the reply arrives.
            this.sendBroadcast(new Intent(MainFragment.startTimerAction));
			sendEnterCommand();
		}
    }

    public void initViews(){
        configure(R.string.profile_detail_title,true,false);
        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardSysProDetailsActivity.this.sendBroadcast(new Intent(MainFragment.startTimerAction));
                sendExitCommand();
            }
        });
        nameLayout = (RelativeLayout) findViewById(R.id.profile_nameRL);
        settingLayout = (RelativeLayout) findViewById(R.id.profile_settingRL);
        nameText = (TextView) findViewById(R.id.profile_name);
        nameLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

	public void sendEnterCommand(){
		command=new byte[20];
		command[0]=(byte)0x9e;
		// bits 2..0 of the profile number become the top three bits of byte 1
		int a=(profileNumber>>2)&0x1;
		int b=(profileNumber>>1)&0x1;
		int c=(profileNumber>>0)&0x1;
		String str=""+a+b+c+"00000";
		// Parsed as base 2, e.g. profileNumber 5 (binary 101) gives "10100000" = 160, stored as
		// byte 0xA0; bits of the number above bit 2 are dropped.
		command[1]=(byte) Integer.parseInt(str, 2);
		// 0xaa in byte 2 is the value resultReceiver logs as enter success; bytes 3 to 19 are
		// zero.
		command[2]=(byte)0xaa;
		for (int i=3;i<20;i++){
			command[i]=0;
		}
        Intent mIntent = new Intent(SEND_ACTION);
        mIntent.putExtra("bytes_20", command);
        this.sendBroadcast(mIntent);
	}
	public void sendExitCommand(){
		// Writes into the buffer sendEnterCommand allocated, so that method must have run first;
		// only byte 2 differs, 0x55, the value the receiver treats as exit.
		command[0]=(byte)0x9e;

		int a=(profileNumber>>2)&0x1;
		int b=(profileNumber>>1)&0x1;
		int c=(profileNumber>>0)&0x1;
		String str=""+a+b+c+"00000";
		command[1]=(byte) Integer.parseInt(str, 2);

		command[2]=(byte)0x55;
		for (int i=3;i<20;i++){
			command[i]=0;
		}
        Intent mIntent = new Intent(SEND_ACTION);
        mIntent.putExtra("bytes_20", command);
        this.sendBroadcast(mIntent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			 Intent data) {
		switch (resultCode){
			case 0:
			    // Only the rename request (code 0) with data is handled; newName then replaces the
			    // intent name for later child launches.
			    if (requestCode == 0 && data != null){
			    	newName = data.getStringExtra("name");
                    nameText.setText(data.getStringExtra("name"));
			    	oldName = data.getStringExtra("oldName");
					nameText.postInvalidate();
                }
                
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
        // super is not called, so back does not close the screen itself; closing waits for the
        // device's exit reply in resultReceiver.
        this.sendBroadcast(new Intent(MainFragment.startTimerAction));
		sendExitCommand();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_nameRL:
            // The receiver is dropped while a child screen runs; the rename screen registers its
            // own for the same actions, and onResume registers this one again on return.
            unregisterReceiver(resultReceiver);
            registered=false;
			Intent intent = new Intent(this, KeyboardSysProNameActivity.class);
			if (StringUtils.isEmpty(newName)){
                intent.putExtra("name", getIntent().getStringExtra("name"));
            }else {
                intent.putExtra("name", newName);
            }
			intent.putExtra("number", profileNumber);
			startActivityForResult(intent, 0);
			break;

		case R.id.profile_settingRL:
            unregisterReceiver(resultReceiver);
            registered=false;
			Intent intent2= new Intent(this, KeyboardGameSetingsActivity.class);
            if (StringUtils.isEmpty(newName)){
                intent2.putExtra("name", getIntent().getStringExtra("name"));
            }else {
                intent2.putExtra("name", newName);
            }
			intent2.putExtra("type", "device_profile");
			intent2.putExtra("number", profileNumber);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// initViews must come first because loadIntentData writes into nameText.
		initViews();
		loadIntentData();
	}
  
    @Override  
    protected void onDestroy()  
    {  
        // The flag prevents a second unregister after the exit reply or a child launch has already
        // dropped the receiver.
        if(registered){
            unregisterReceiver(resultReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (registered) {
            return;
        }
        IntentFilter outFilter=new IntentFilter();
        outFilter.addAction(MainActivity.profileGameSettingResponseAction);
        outFilter.addAction(MainActivity.enterKeyboardProfileAction);
        // Priority only orders ordered broadcasts; the rename screen registers at 700, above this.
        outFilter.setPriority(555);
        registerReceiver(resultReceiver, outFilter);
        registered=true;
    }
  
    private BroadcastReceiver resultReceiver=new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) { 
        	byte[] b=intent.getByteArrayExtra("data");
            // Replies without data or shorter than 4 bytes are ignored, and only enter-action
            // replies starting with 0x1f are handled, with b[3] of 0x01 taken as success.
            if (b == null || b.length < 4) {
                return;
            }
            if (MainActivity.enterKeyboardProfileAction.equals(intent.getAction())) {
                if  (b[0] == (byte) 0x1f ) {
                    if(b[3] == (byte) 0x01) {
                        // Masking with 0xff compares the byte as unsigned, since (byte) 0xaa is
                        // negative and would never equal the int case 0xaa.
                        switch (b[2] & 0xff) {
                            case 0xaa:
                                Logger.debug("SysProfileDetailsActivity", "Profile enter Success!");
                                KeyboardSysProDetailsActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                break;
                            case 0x55:
                                Logger.debug("SysProfileDetailsActivity", "Profile Exit Success!");
                                KeyboardSysProDetailsActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                AppActivityManager.getInstance().finishActivity(KeyboardSysProDetailsActivity.this);
                                // Exit success closes the screen and drops the receiver, clearing
                                // the flag so onDestroy does not unregister again.
                                unregisterReceiver(resultReceiver);
                                registered=false;
                                break;
                            case 0xcc:
                                Logger.debug("SysProfileDetailsActivity", "Profile Save Success!");
                                KeyboardSysProDetailsActivity.this.sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                break;
                            default:
                                break;
                        }
                    }else{
                        // Any other status stops the timer, closes the screen and reports an enter
                        // failure.
                        KeyboardSysProDetailsActivity.this.
                         sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        AppActivityManager.getInstance().finishActivity(KeyboardSysProDetailsActivity.this);
                        ToastUtil.show(KeyboardSysProDetailsActivity.this, R.string.enter_fail);
                    }
                } 
            } 
        }  
    }; 
}
