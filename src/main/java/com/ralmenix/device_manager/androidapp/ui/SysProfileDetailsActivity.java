/*
 * Opens a preset profile on the device and offers entries to its name page and its settings page.
 * On create, when a profile number was passed, it starts the timer and broadcasts an enter
 * command. Back or toolbar navigation broadcasts an exit command, and the page closes only when
 * resultReceiver gets the device's exit-success reply or a failure reply. Enter and exit packets
 * share one layout that differs only in byte 2. The registered flag keeps the receiver's register
 * and unregister calls paired across onResume, the child-page clicks, the exit reply and
 * onDestroy.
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

/**
 * 预设配置文件详情页面,提供修改名称和修改设置的入口 从进入预设配置文件到返回主页,需要向设备发送"进入预设配置文件命令"
 * 
 */
public class SysProfileDetailsActivity extends BaseActivity implements View.OnClickListener {

	public static String detailsAction = "com.ralmenix.device.manager.send.details";

	private RelativeLayout nameLayout, settingLayout;// 修改名称和设置的Layout
	private TextView nameText;
	private String newName = "";// 保存名称
	private String oldName = "";// 保存名称
	private int profileNumber = -1;// 配置文件编号
	private byte[] packetBytes = new byte[20];

	/**
	 * True while resultReceiver is registered. onDestroy unregisters only when it is set, because
	 * the exit reply and the child-page clicks may already have unregistered.
	 */
	private boolean registered = false;// 广播是否注册

	public void loadIntentData() {// 加载前一页面的数据
		if (getIntent() != null) {
			nameText.setText(getIntent().getStringExtra("name"));
			oldName = getIntent().getStringExtra("name");
			profileNumber = getIntent().getIntExtra("number", -1);
		}
		// Without a number extra, profileNumber stays -1 and neither the enter command nor the
		// timer start is sent.
		if(profileNumber != -1) {
			sendBroadcast(new Intent(MainFragment.startTimerAction));
			sendEnterCommand();
		}
	}

	public void initViews() {
		configure(R.string.profile_detail_title, true, false);
		initToolbar();
		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出当前编辑配置文件,发送ExitCommand,退回主页面
				sendBroadcast(new Intent(MainFragment.startTimerAction));
				sendExitCommand();
			}
		});
		nameLayout = (RelativeLayout) findViewById(R.id.profile_nameRL);
		settingLayout = (RelativeLayout) findViewById(R.id.profile_settingRL);
		nameText = (TextView) findViewById(R.id.profile_name);
		nameLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);

	}

	/**
	 * 发送进入命令,参数不用发
	 */
	public void sendEnterCommand() {
		packetBytes[0] = (byte) 0x9C;
		// Bits 0 to 2 of profileNumber move to bits 5 to 7 of byte 1, the same as (profileNumber &
		// 7) << 5. For example, profile 5 gives "10100000", which is 160, stored as the byte 0xA0.
		int id0 = (profileNumber >> 0) & (0x01);
		int id1 = (profileNumber >> 1) & (0x01);
		int id2 = (profileNumber >> 2) & (0x01);
		String binaryString = id2 + "" + id1 + id0 + "00000";
		packetBytes[1] = (byte) Integer.parseInt(binaryString, 2);
		// 0xAA marks enter; the receiver matches the same value in byte 2 of the device's reply.
		packetBytes[2] = (byte) 0xAA;
		for (int i = 3; i < packetBytes.length; i++) {
			packetBytes[i] = (byte) 0x00;
		}
		Intent intent = new Intent(detailsAction);
		intent.putExtra("bytes_20", packetBytes);
		sendBroadcast(intent);
	}

	/**
	 * 发送退出命令,参数不用发
	 */
	public void sendExitCommand() {
		packetBytes[0] = (byte) 0x9C;
		int id0 = (profileNumber >> 0) & (0x01);
		int id1 = (profileNumber >> 1) & (0x01);
		int id2 = (profileNumber >> 2) & (0x01);
		String binaryString = id2 + "" + id1 + id0 + "00000";
		packetBytes[1] = (byte) Integer.parseInt(binaryString, 2);
		// 0x55 marks exit; only the reply carrying it in byte 2 closes the page.
		packetBytes[2] = (byte) 0x55;
		for (int i = 3; i < packetBytes.length; i++) {
			packetBytes[i] = (byte) 0x00;
		}
		Intent intent = new Intent(detailsAction);
		intent.putExtra("bytes_20", packetBytes);
		sendBroadcast(intent);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		initViews();
		// Must follow initViews, which finds the nameText that loadIntentData writes to.
		loadIntentData();
	}

	@Override
	protected void onDestroy() {
		if (registered) {
			unregisterReceiver(resultReceiver);// 销毁时注销广播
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
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MainActivity.enterXoneProfileAction);
		// The priority only orders delivery among receivers of an ordered broadcast.
		intentFilter.setPriority(700);// 设置优先级
		// Registered on resume unless it already is, so the return from the name or settings page,
		// which unregisters it, registers it again.
		registerReceiver(resultReceiver, intentFilter);
		registered = true;
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result from the name page, launched with request code 0, that comes back with
		// result code 0 updates the shown name. The returned oldName replaces the one from the
		// launching intent.
		if (requestCode == 0 && resultCode == 0) {
			if (data != null) {
				newName = data.getStringExtra("name");
				nameText.setText(newName);// 收集名称
				oldName = data.getStringExtra("oldName");
				nameText.postInvalidate();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// 返回时退出当前编辑配置文件,发送ExitCommand,退回主页面
		sendBroadcast(new Intent(MainFragment.startTimerAction));
		// super.onBackPressed() is not called, so the page stays open until the device answers the
		// exit command.
		sendExitCommand();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_nameRL:// 名称
			// As for the settings page: replies are handled again once onResume registers anew.
			this.unregisterReceiver(resultReceiver);
			registered = false;
			Intent intent1 = new Intent(this, SysProfileNameActivity.class);// 进入名称页面
			// After a rename the new name is passed on; until then, the name from the launching
			// intent is passed.
			if (StringUtils.isEmpty(newName)) {
				intent1.putExtra("name", getIntent().getStringExtra("name"));
			} else {
				intent1.putExtra("name", newName);
			}
			intent1.putExtra("number", profileNumber);
			startActivityForResult(intent1, 0);
			break;
		case R.id.profile_settingRL:// 设置
			this.unregisterReceiver(resultReceiver);

			registered = false;
			Intent intent2 = new Intent(this, GameSetingsActivity.class);
			// Resets GameSetingsActivity's static page index before that page is opened.
			GameSetingsActivity.currentPage = 0;
			if (StringUtils.isEmpty(newName)) {
				intent2.putExtra("name", getIntent().getStringExtra("name"));

			} else {
				intent2.putExtra("name", newName);

			}
			intent2.putExtra("type", "device_profile");// 预设配置文件
			intent2.putExtra("number", profileNumber);
			startActivity(intent2);
			break;

		}
	}

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] array = intent.getByteArrayExtra("data");
			if (intent.getAction() == MainActivity.enterXoneProfileAction) {
				// 进入配置文件的返回信息
				Logger.info("enter", "SysprofileDetailsActivity");
				if (array[0] == (byte) 0x1D) {// Profile
					if (array[3] == (byte) 0x01) {// Success
						// Byte 2 echoes the command code; a success reply with any other code
						// matches no case and does nothing.
						switch (array[2] & 0xFF) {
						case 0xAA:// Profile enter Success
							Logger.info("SysProfileDetailsActivity", "Profile enter Success!");

							sendBroadcast(new Intent(MainFragment.stopTimerAction));
							break;
						case 0xCC:// Profile Save Success
							Logger.info("SysProfileDetailsActivity", "Profile Save Success!");

							sendBroadcast(new Intent(MainFragment.stopTimerAction));
							break;
						case 0x55:// Profile Exit Success
							Logger.info("SysProfileDetailsActivity", "Profile Exit Success!");

							sendBroadcast(new Intent(MainFragment.stopTimerAction));
							// Unregisters inside its own callback and clears the flag, so
							// onDestroy does not unregister again.
							unregisterReceiver(resultReceiver);
							registered = false;
							AppActivityManager.getInstance().finishActivity(SysProfileDetailsActivity.this);
							break;
						}
					} else {// 失败
						// A failure reply, on enter or exit, stops the timer and closes the page
						// with an error toast.
						sendBroadcast(new Intent(MainFragment.stopTimerAction));
						AppActivityManager.getInstance().finishActivity(SysProfileDetailsActivity.this);
						ToastUtil.show(SysProfileDetailsActivity.this, R.string.enter_fail);
					}
				}
			}
		}
	};
}
