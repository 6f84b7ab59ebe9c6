/*
 * Writes a stored profile to the connected device and records it locally. It exchanges 20-byte
 * commands with the device through local broadcasts: an enter command on start, then the profile
 * content when the user taps a list item, then a read command once the device accepts the write,
 * then an exit command. The receiver moves the flow forward by matching the response code, the
 * command byte at index 2 and the state, but only for responses tagged with this activity's name.
 * A successful read updates the profile's database row, and a confirmed exit closes the dialog and
 * removes the activity.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.adapter.BurnerListAdapter;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialRecord;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BurnerProfileActivity extends ToolbarActivity {
	private ListView profileListView;
	private BurnerListAdapter profileAdapter;
	/**
	 * Loaded in afterInit from the profiles of the stored device mode, sorted by descending id;
	 * list positions index into it.
	 */
	private List<ExtendedPacket> profiles = new ArrayList<ExtendedPacket>();
	/**
	 * Taken from the "position" extra, with -1 when the extra is missing; it goes into byte 1 of
	 * every command and is the id of the row that gets updated.
	 */
	private int profilePosition;
	private byte[] commandBuffer;
	private RequestPacket packetBuilder = new RequestPacket();
	private SerialRecord profileHolder = new SerialRecord();
	private String profileName;
	/**
	 * Holds the chosen profile's content as unsigned ints and is turned back into bytes for the
	 * database row. It is replaced on each item tap, so the 256-element default is never saved.
	 */
	private int[] profileContent = new int[256];
	private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
				ResponsePacket bytesPacket = intent
						.getParcelableExtra("Value");
				switch (bytesPacket.getResponseCode()) {
				// Response to the profile content sent on item tap: on success the read command
				// follows, otherwise the device is told to exit.
				case 33:
					if (bytesPacket.getActivity().equals("BurnerProfileActivity")) {
						if (bytesPacket.getState() == 1) {
							sendReadCommand();
						} else {
							ToastUtil.show(BurnerProfileActivity.this,
									R.string.burner_fail);
							sendExitCommand();
						}
					}
					break;
				case 29:
					if (bytesPacket.getActivity().equals("BurnerProfileActivity")) {
						// Byte 2 echoes the command that was acknowledged: the enter, read or exit
						// value set by the send methods below.
						switch (bytesPacket.getBytes()[2]) {
						case -86:
							switch (bytesPacket.getState()) {
							case 1:
								Logger.debug("enterSuccess", "enterSuccess");
								// The list accepts taps only after the device confirms the enter
								// command; before that, onItemClick returns at once.
								profileListView.setClickable(true);
								break;
							
							}
							break;
						case -52:
							switch (bytesPacket.getState()) {
							case 1:
								// replace content at corresponding profile

								DevicePacket devicePacket = ActivityStackManager
										.getInstance().getDeviceManager()
										.getProfileById(profilePosition);
								ContentValues values = new ContentValues();
								values.put("Id",
										profilePosition);
								values.put("ProfileName", profileName);
								values.put("ProfileContent",
										AppUiUtils.intsToBytes(profileContent));
								values.put("Flag",
										devicePacket.getFlag());
								values.put(
										"DeviceType",
										CodeMapper.selectedCode);
								// selected mode
								values.put("ModeType",
										devicePacket.getModeType());

								// The row is matched on both id and the selected device type, so a
								// profile with the same id under another device type is left
								// unchanged.
								ActivityStackManager
										.getInstance()
										.getDeviceManager()
										.update(
												"tDeviceProfile",
												values,
												"id=? and DeviceType=?",
												new String[] {
														String.valueOf(profilePosition),
														String.valueOf(CodeMapper.selectedCode) });
								ToastUtil.show(BurnerProfileActivity.this,
										R.string.xone_burner_success);

								Logger.debug("saveSuccess", "saveSuccess");
								sendExitCommand();
								break;
							default:
								ToastUtil.show(BurnerProfileActivity.this,
										R.string.burner_fail);
								sendExitCommand();
								break;
							}
							break;
						case 85:
							switch (bytesPacket.getState()) {
							case 1:
								Logger.debug("exitSuccess", "exitSuccess");
								// Only a confirmed exit closes the loading dialog and removes the
								// activity, so pressing back or the toolbar does nothing visible
								// until the device answers.
								AppUiUtils.dismissLoadingDialog();
								ActivityStackManager.getInstance()
										.removeActivity(
												BurnerProfileActivity.this);

							default:
							}
							break;
						default:
							break;
						}
					}
				default:
				}

			}
		}
	};

	/**
	 * Fills the one shared RequestPacket and broadcasts it for the BLE side to send; the activity
	 * tag lets the receiver above pick out the responses meant for this screen.
	 */
	private void sendPacket(int pageNum, byte[] bytes, int requestCode) {
		packetBuilder.setBytes(bytes);
		packetBuilder.setPageNum(pageNum);
		packetBuilder.setRequestCode(requestCode);
		packetBuilder.setActivity("BurnerProfileActivity");
		Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
		intent.putExtra("Value", packetBuilder);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendEnterCommand() {
		commandBuffer = new byte[20];
		// Enter, exit and read commands share this layout: byte 0 is -100, byte 1 is the profile
		// position and byte 2 selects the command. For position 3 the buffer starts -100, 3, -86,
		// and the remaining 17 bytes stay zero.
		commandBuffer[0] = -100;
		// The cast keeps only the low 8 bits, so a missing position of -1 is sent as byte -1.
		commandBuffer[1] = (byte) profilePosition;
		commandBuffer[2] = -86;
		sendPacket(1, commandBuffer, 156);
	}

	private void sendExitCommand() {
		commandBuffer = new byte[20];
		commandBuffer[0] = -100;
		commandBuffer[1] = (byte) profilePosition;
		commandBuffer[2] = 85;
		sendPacket(1, commandBuffer, 156);
	}

	private void sendReadCommand() {
		commandBuffer = new byte[20];
		commandBuffer[0] = -100;
		commandBuffer[1] = (byte) profilePosition;
		commandBuffer[2] = -52;
		sendPacket(1, commandBuffer, 156);
	}

	@Override
	public void setToolbarConfig(int title, boolean showHomeAsUp,
			boolean showSaveButton) {
		// The arguments passed in are ignored; this screen always uses its own title with the home
		// button and no save button.
		super.setToolbarConfig(R.string.burner_profile_title, true, false);
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_burner_profile);

	}

	@Override
	protected void initViews() {
		profileListView = (ListView) findViewById(R.id.burner_profile_listview);
		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The toolbar arrow and back key only ask the device to exit; the screen closes
				// when the exit is confirmed.
				sendExitCommand();
			}
		});
		LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver,
				new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
	}

	@Override
	public void afterInit() {
		if (getIntent() != null) {
			profilePosition = getIntent().getIntExtra("position", -1);
		}

		profiles = ActivityStackManager.getInstance().getDeviceManager()
				.getProfilesDescendingById(PreferenceUtils.getInt(BurnerProfileActivity.this, AppConstants.DEVICE_MODE));
		profileAdapter = new BurnerListAdapter(this, profiles);
		profileListView.setAdapter(profileAdapter);
		// The list starts locked; the enter response unlocks it.
		profileListView.setClickable(false);// enabled again once the device confirms the enter command
		profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!profileListView.isClickable()) {
					return;
				}
				Logger.info("pos", "" + position);
				ExtendedPacket profile = ActivityStackManager.getInstance()
						.getDeviceManager()
						.getProfileByNameFromDefault(profiles.get(position).getProfileName());
				profileContent = AppUiUtils.bytesToUnsignedInts(profile
						.getProfileContent());
				profileName = profiles.get(position).getProfileName();
				// The content goes out with page number 16 and request code 160, and the loading
				// dialog stays up until the exit response arrives.
				sendPacket(16,
						profile.getProfileContent(), 160);
				AppUiUtils.showLoadingDialog(BurnerProfileActivity.this, false);
			}
		});
		// Sent last, after the list and its listener are set up, so the enter response always
		// finds a list to unlock.
		sendEnterCommand();

	}

	@Override
	public void onBackPressed() {
		sendExitCommand();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered in initViews and unregistered here.
		LocalBroadcastManager.getInstance(BurnerProfileActivity.this).unregisterReceiver(
				profileReceiver);
	}

}
