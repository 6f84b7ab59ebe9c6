/*
 * Lets the user edit the device name, limits it to 29 encoded bytes while typing, and on save
 * stores it under the "name" preference and sends it to the device as four 20-byte packets. The
 * save click zero-fills a 64-byte buffer, broadcasts packet 0 and shows a loading dialog. Each
 * success reply to resultReceiver then sends the next packet, and the fourth success closes the
 * page. The click handler and the receiver share packetIndex, nameBytes and packetBytes, and the
 * timer started on save is stopped on success, on failure and in onDestroy.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

import java.util.Arrays;

/**
 * 设置设备的名称页面
 */

public class SettingDeviceNameActivity extends BaseActivity {

	public static String renameAction = "com.ralmenix.device.manager.send.rename";
	private EditText nameEditText;// 修改名称的输入框
	private TextView lengthTextView;// 显示名称长度的文本框
	private ImageView saveButton;// 保存按钮

	/**
	 * Four 16-byte slices of this buffer fill the four packets, and bytes past the name stay zero;
	 * with the 29-byte cap, packets 2 and 3 carry only zeros.
	 */
	private byte[] nameBytes = new byte[64];
	private byte[] packetBytes = new byte[20];
	/**
	 * Index of the next slice to send: set to 1 once packet 0 goes out, and reset to 0 when the
	 * exchange ends.
	 */
	private int packetIndex = 0;// 控制发送名字次数

	/**
	 * 初始化组件
	 */
	public void initViews() {
		configure(R.string.device_name_title, true, true);
		initToolbar();
		saveButton = (ImageView) findViewById(R.id.save);
		nameEditText = (EditText) findViewById(R.id.setting_device_name_textview);
		lengthTextView = (TextView) findViewById(R.id.length_textview);
		nameEditText.addTextChangedListener(nameWatcher);
		nameEditText.requestFocus();
		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard, then pauses the UI thread for 100 ms before the page is
				// finished.
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				AppActivityManager.getInstance().finishActivity(SettingDeviceNameActivity.this);
			}
		});
		String oldName = PreferenceUtils.getString(this, "name");
		if (!StringUtils.isEmpty(oldName)) {
			nameEditText.setText(oldName);
			nameEditText.setSelection(nameEditText.getText().length());// 将光标移到末尾
		}
		// 保存按钮点击时,发送名字的新值到设备端
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!StringUtils.isEmpty(nameEditText.getText().toString())) {
					String name = nameEditText.getText().toString();
					PreferenceUtils.putString(SettingDeviceNameActivity.this, "name", name);
					int len = name.getBytes().length;
					// Clearing first keeps bytes from a longer earlier name out of the new
					// packets.
					Arrays.fill(nameBytes, (byte) 0);
					for (int i = 0; i < len; i++) {
						nameBytes[i] = name.getBytes()[i];
					}
					// Bytes 0 and 1 are fixed, byte 2 is the slice number (0 here) and byte 19
					// stays zero; bytes 3 to 18 carry nameBytes[0..15].
					packetBytes[0] = (byte) 0x88;
					packetBytes[1] = (byte) 0x03;
					packetBytes[2] = (byte) 0x00;
					packetBytes[19] = (byte) 0x00;
					for (int i = 3; i < 19; i++) {
						packetBytes[i] = nameBytes[i - 3];
					}
					packetIndex = 1;
					// The timer starts before the first packet is sent, and the success, failure
					// and destroy paths each send the stop action.
					sendBroadcast(new Intent(MainFragment.startTimerAction));
					Intent intent = new Intent(renameAction);
					intent.putExtra("bytes_20", packetBytes);
					sendBroadcast(intent);
					InputUtils.showLoadingDialogSeparateCancel(SettingDeviceNameActivity.this, false, false);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_name);
		initViews();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MainActivity.renameAction);
		registerReceiver(resultReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		sendBroadcast(new Intent(MainFragment.stopTimerAction));
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Number of characters inserted by the latest edit; onTextChanged records it and
	 * afterTextChanged uses it to remove them.
	 */
	private int lastChangeCount = -1;// 当前改变的字符数量
	/**
	 * EditText监听器
	 */
	private TextWatcher nameWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			String name = s.toString();
			if (name.getBytes().length > 29) {// 汉字占3个字节,实际长度是29
				ToastUtil.show(SettingDeviceNameActivity.this, R.string.textview_length_error);
				// 删除新输入的字符
				int start = nameEditText.getSelectionStart();
				// Removes only the characters of this edit, ending at the cursor. For example, at
				// 27 bytes, typing one 3-byte character gives 30, so one character is deleted. The
				// delete calls the watcher again with a count of 0 and a length within the cap,
				// which refreshes the counter.
				s.delete(start - lastChangeCount, start);
			} else {
				lengthTextView.setText("(" + name.getBytes().length + "/29)");
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			lastChangeCount = count;
		}
	};

	/**
	 * 接收设备端返回结果,根据返回结果 决定操作
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Filtered on MainActivity.renameAction, the reply channel, not on this class's
			// renameAction, which is used for sending.
			if (intent.getAction() == MainActivity.renameAction) {
				byte[] array = intent.getByteArrayExtra("data");
				if (array[3] == 0x01) {// 修改名称之后判断
					// Trace: after packet 0, replies seen with packetIndex 1, 2 and 3 send slices
					// nameBytes[16..31], [32..47] and [48..63]. The fourth success finds
					// packetIndex at 4 and finishes.
					if (packetIndex < 4) {
						packetBytes[2] = (byte) packetIndex;// 名称序号
						for (int i = 3; i < 19; i++) {
							packetBytes[i] = nameBytes[i - 3 + packetIndex * 16];
						}
						packetIndex++;
						// 接收到确认信息后发送下一包名称信息
						Intent intent1 = new Intent(renameAction);
						intent1.putExtra("bytes_20", packetBytes);
						sendBroadcast(intent1);
					} else {// 4次发送完毕之后，把正确的结果提示出来
						packetIndex = 0;
						ToastUtil.show(SettingDeviceNameActivity.this, R.string.name_alter_success);
						sendBroadcast(new Intent(MainFragment.stopTimerAction));
						InputUtils.dismissLoadingDialog();
						finish();
					}
				} else {
					// A failed reply ends the exchange but keeps the page open, so saving again
					// restarts from packet 0.
					packetIndex = 0;
					ToastUtil.show(SettingDeviceNameActivity.this, R.string.name_alter_fail);
					sendBroadcast(new Intent(MainFragment.stopTimerAction));
					InputUtils.dismissLoadingDialog();
				}
			}
		}
	};
}
