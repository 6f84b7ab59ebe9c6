/*
 * Runs the device-picking screen and the single Bluetooth LE link behind it. A BLE scan fills an
 * online list, and stored past connections fill an offline list. Tapping a device connects through
 * a bound BluetoothLeService. The service's callbacks are turned into intents and run through one
 * receiver, which also handles requests that other screens broadcast. Incoming packets are decoded
 * into preferences, database rows and further broadcasts, or are reassembled across several
 * packets. A repeating timer task and a main-thread Handler tear the session down when replies
 * stop arriving.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.widget.ListView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.DeviceListAdapter;
import com.ralmenix.device_manager.androidapp.adapter.OnlineDeviceAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.ItemClickListener;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.profile.ProductInfo;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.ui.profile.NormalModeFragment;
import com.ralmenix.device_manager.androidapp.util.ClickFilter;
import com.ralmenix.device_manager.androidapp.util.DateUtils;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.ble.BluetoothLeService;
import com.ralmenix.device_manager.newapp.ble.callback.BleCallback;
import com.ralmenix.device_manager.newapp.ui.BleSearchActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Owns the GATT session for the app, so it is registered as the service's callback and as the
 * receiver for every request other screens send to the device.
 */
public class DeviceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BleCallback {

	private static final String TAG = DeviceActivity.class.getSimpleName();

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Online entries shown by the recycler; each is built from an entry in
	 * AppConstants.connectedDevices and follows its order.
	 */
	private List<ProductInfo> deviceList = new ArrayList<ProductInfo>();

	/**
	 * Past connections read from the database, minus those currently seen online; the offline
	 * adapter holds this list object, so later changes must mutate it rather than reassign it.
	 */
	private List<ProductInfo> offLineDeviceList = new ArrayList<ProductInfo>();

	private RecyclerView recyclerView;
	private ListView lvOffDevice;
	private OnlineDeviceAdapter onlieDeviceAdapter;
	private DeviceListAdapter offLineDeviceAdapter;

	/**
	 * Address of the device being connected; it is saved under "device_address" once its services
	 * are found, and read back from there on a restart.
	 */
	private String mDeviceAddress;

	/**
	 * Name written to the tBleConnect row on connect; it falls back to a placeholder string when
	 * the device reports no name.
	 */
	String deviceName = "";

	private DatabaseAccess dbHelper;

	private BluetoothLeService mBluetoothLeService;
	/**
	 * Both are found on service discovery; notify receives packets and write carries every
	 * outgoing request.
	 */
	private BluetoothGattCharacteristic notifyCharacteristic, writeCharacteristic;

	private SwipeRefreshLayout swipeRefreshLayout;

	// 获取名称
	private String receiveName = "";
	/**
	 * Holds a 64-byte name sent as four 16-byte packets.
	 */
	private byte[] nameArr = new byte[64];
	/**
	 * Counts name packets received so far, 0 to 3; it wraps back to 0 after the fourth, so chunks
	 * must arrive in order.
	 */
	private int rcNameTime = 0;

	// 获取数据
	private int nowDataIndex = 0;
	/**
	 * Running byte sum of the accepted payload bytes of a chunked transfer, compared with the sum
	 * in the end packet.
	 */
	private int rcDataCheckSum = 0;
	/**
	 * Request type recorded when a profile request is written; later replies are broadcast with it
	 * so the requester can match them. It is -1 until the first request.
	 */
	private int receiveTacFlag = -1;
	/**
	 * Reassembly buffer for chunked data; the 404-byte size is the upper bound checked for each
	 * packet.
	 */
	private byte[] sideTacData = new byte[404];
	/**
	 * Set when a chunk is rejected and cleared when the end packet is handled, so one bad chunk
	 * fails the whole transfer.
	 */
	private boolean dataTransferError = false;

	/**
	 * Replaced by a new Timer on each start request, because a cancelled Timer cannot schedule
	 * again.
	 */
	private Timer timer = new Timer();
	/**
	 * Updated on every write; also set equal to lastReceiveTime on every packet received.
	 */
	private long lastWriteTime = 0;
	/**
	 * Cleared to 0 by each timeout tick, so a non-zero value means a packet arrived since the last
	 * tick.
	 */
	private long lastReceiveTime = 0;

	/**
	 * Static and shared with other screens; it gates device-info handling for type 3/1 packets as
	 * well as the timer.
	 */
	public static boolean timerEnabled = true;

	// 推送广播
	public static String deviceInfoAction = "com.ralmenix.device.manager.device.info";
	public static String mouseInfoAction = "com.ralmenix.device.manager.mouse.info";
	public static String enterOrExitKeymapAction = "com.ralmenix.device.manager.enter_or.exit.keymap";

	private Handler handler;

	/**
	 * Checked by BleTimeoutTask on each tick; false makes the tick do nothing except clear
	 * lastReceiveTime.
	 */
	private boolean timeoutMonitorActive = false;
	// 定时器
	private TimerTask timerTask;

	/**
	 * Starts and stops with the same callback object, which the platform needs in order to match
	 * the stop to the scan.
	 */
	private void scanLeDevice(boolean enable) {
		if (enable) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Once bound, it initialises the service and registers this activity for its callbacks. If the
	 * service fails to start, every activity is closed and the search screen is shown instead.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

			if (!mBluetoothLeService.initialize()) {
				Logger.info("Test", "Unable to initialize Bluetooth");
				ToastUtil.show(DeviceActivity.this, R.string.initialize_ble_fail);
				AppActivityManager.getInstance().finishAll();
				DeviceActivity.this.startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
				return;
			}
			Logger.debug("Service_Connected", "Service Connected");
			mBluetoothLeService.setCallback(DeviceActivity.this);

			// After a restart the saved address is reconnected at once, without waiting for a tap;
			// scanning stops first.
			if (PreferenceUtils.getBoolean(DeviceActivity.this, "restart")) {
				scanLeDevice(false);
				mDeviceAddress = PreferenceUtils.getString(DeviceActivity.this, "device_address");
				mBluetoothLeService.connect(mDeviceAddress, true);
				InputUtils.showLoadingDialogSeparateCancel(DeviceActivity.this, false, false);
			}
		}

		// Losing the service ends the session. The loading dialog is closed and all activities are
		// finished, and scanning restarts.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Logger.info("DeviceActivity", "Service Disconnected");
			InputUtils.dismissLoadingDialog();
			scanLeDevice(true);
			ToastUtil.show(DeviceActivity.this, R.string.service_discovered);
			AppActivityManager.getInstance().finishAll();

		}
	};

	/**
	 * Each advertisement is handled on the UI thread, because it edits the lists the adapters
	 * display.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Devices already accepted are skipped, so repeated advertisements do not add
					// duplicates.
					if (!AppConstants.connectedDevices.contains(device)) {

						// The -1 entry of the parsed record is expected to end in a four-character
						// product id, with the device's MAC text before it.
						String record = InputUtils.parseKeyMap(scanRecord).get(-1);

						if (!StringUtils.isEmpty(record) && record.length() >= 4) {
							String productId = record.substring(record.length() - 4, record.length());
							String mac = record.substring(0, record.length() - 4);

							String mcst = "";
							// The address is split at the colons and its parts joined in reverse
							// order. For example, "AA:BB:CC:DD:EE:FF" becomes "FFEEDDCCBBAA", the
							// order the record carries.
							String[] macarr = device.getAddress().split(":");

							// 广播中的地址是倒序的
							for (int i1 = macarr.length - 1; i1 >= 0; i1--) {
								mcst = mcst + macarr[i1];
							}

							// A device is accepted only if its advertised MAC matches its own
							// address and the product id equals "0059".
							if (mac.equals(mcst)) {
								if ("0059".equals(productId)) {
									AppConstants.connectedDevices.add(device);
									// 去除重复
									if (!StringUtils.isEmpty(offLineDeviceList)) {
										// A device now online is removed from the offline list, so
										// it is not shown in both lists.
										for (BluetoothDevice bd : AppConstants.connectedDevices) {
											for (int j = 0; j < offLineDeviceList.size(); j++) {
												if (!StringUtils.isEmpty(offLineDeviceList.get(j).getMacAddress())
														&& offLineDeviceList.get(j).getMacAddress().equals(bd.getAddress())) {
													offLineDeviceList.remove(offLineDeviceList.get(j));
												}
											}
										}
									}

									// Adds a ProductInfo for each accepted device that deviceList
									// does not already hold, keeping both lists in the same order.
									for (int i = 0; i < AppConstants.connectedDevices.size(); i++) {

										Boolean flag = false;

										for (int j = 0; j < deviceList.size(); j++) {
											if (deviceList.get(j).getMacAddress() == AppConstants.connectedDevices.get(i).getAddress()) {
												flag = true;
												break;
											}
										}

										if (!flag) {
											ProductInfo product = new ProductInfo();
											product.setName(AppConstants.connectedDevices.get(i).getName());
											product.setMacAddress(AppConstants.connectedDevices.get(i).getAddress());
											deviceList.add(product);
										}
									}
									onlieDeviceAdapter.notifyDataSetChanged();
									offLineDeviceAdapter.notifyDataSetChanged();
								}
							}
						}
					}

				}
			});
		}
	};

	/**
	 * All four preference flags are written together here, each true.
	 */
	private void setUpdateRequired() {

		PreferenceUtils.put(this, AppConstants.updateFlagKey, true);
		PreferenceUtils.put(this, AppConstants.settingsPointKey, true);
		PreferenceUtils.put(this, AppConstants.aboutPointKey, true);
		PreferenceUtils.put(this, AppConstants.checkPointKey, true);
	}

	/**
	 * The same four flags as above are written together, each false.
	 */
	private void clearUpdateRequired() {

		PreferenceUtils.put(this, AppConstants.updateFlagKey, false);
		PreferenceUtils.put(this, AppConstants.settingsPointKey, false);
		PreferenceUtils.put(this, AppConstants.aboutPointKey, false);
		PreferenceUtils.put(this, AppConstants.checkPointKey, false);
	}

	/**
	 * Single dispatcher for both the service events passed in by onGattEvent and the request
	 * broadcasts named in createIntentFilter.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();

			// A new connection is upserted into tBleConnect by MAC with state 0. This is skipped
			// on a restart, since the row was written on the first connection.
			if ("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

				if (!PreferenceUtils.getBoolean(DeviceActivity.this, "restart")) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("macaddress", mDeviceAddress);
					contentValues.put("name", deviceName);
					contentValues.put("lastcontime", DateUtils.getCurrentTime());
					contentValues.put("state", 0);

					AppActivityManager.getInstance().getDeviceController().upsertByMacAddress("tBleConnect", contentValues, "macaddress=?", mDeviceAddress);

				}

				Logger.info("db", AppActivityManager.getInstance().getDeviceController().toString());

				Logger.info("mDeviceAddress", mDeviceAddress);
			} else if ("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Clearing "restart" stops the next launch from reconnecting by itself; the whole
				// stack then returns to the search screen.
				PreferenceUtils.put(DeviceActivity.this, "restart", false);
				ToastUtil.show(DeviceActivity.this, R.string.main_disconnect);
				InputUtils.dismissLoadingDialog();
				AppActivityManager.getInstance().finishAll();
				DeviceActivity.this.startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
			} else if ("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

				// Looks for the service and its two characteristics by fixed UUIDs: the one ending
				// 0003 is the notify channel and the one ending 0002 is the write channel.
				InputUtils.dismissLoadingDialog();
				ToastUtil.show(DeviceActivity.this, R.string.ble_test);

				final int sSize = mBluetoothLeService.getSupportedGattServices().size();

				List<BluetoothGattService> bGattServices = mBluetoothLeService.getSupportedGattServices();

				for (int i = 0; i < sSize; i++) {

					if (bGattServices.get(i).getUuid().equals(UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E"))) {
						notifyCharacteristic = bGattServices.get(i)
								.getCharacteristic(UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E"));
						writeCharacteristic = bGattServices.get(i)
								.getCharacteristic(UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E"));
					}
				}

				// If either characteristic is missing, the connection is closed, since no request
				// could be sent or received.
				if (notifyCharacteristic == null || writeCharacteristic == null) {
					ToastUtil.show(DeviceActivity.this, R.string.close_open_ble);
					if (mBluetoothLeService != null) {
						mBluetoothLeService.close();
					}
				} else {

					// The address is saved only once both characteristics are found, so a restart
					// reconnects only to a usable device.
					PreferenceUtils.put(DeviceActivity.this, "device_address", mDeviceAddress);

					mBluetoothLeService.readCharacteristic(notifyCharacteristic);
					mBluetoothLeService.enableNotification(notifyCharacteristic, true);

					Logger.info("readCharacteristic_success", "readCharacteristic_success");

					// Waits 250 ms on the main thread so the second notification request is not
					// sent while the first is still pending.
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBluetoothLeService.enableNotification(writeCharacteristic, true);
					Intent gotoMainIntent = new Intent(DeviceActivity.this, MainActivity.class);
					DeviceActivity.this.startActivity(gotoMainIntent);

					if (PreferenceUtils.getBoolean(DeviceActivity.this, "restart")) {
					}
				}

			} else if ("com.ralmenix.device.manager.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

				if (intent != null) {

					// Any packet counts as a reply. Clearing fragmentActive releases writer
					// threads waiting in the request branches, and lastWriteTime is set equal to
					// lastReceiveTime.
					MainFragment.firstQuery = true;
					MainFragment.fragmentActive = false;
					lastReceiveTime = System.currentTimeMillis();
					lastWriteTime = lastReceiveTime;

					final byte[] data = intent.getByteArrayExtra("com.ralmenix.device.manager.bluetooth.le.EXTRA_DATA");

					// The first byte selects the packet type and, for type 3, data[1] and data[2]
					// select a subtype. The bytes are masked to 0 to 255, so 0xFF compares as 255.
					switch (data[0] & 0xFF) {
					case 3:
						switch (data[1] & 0xff) {
						case 1:
							// Device info and firmware version are processed only while
							// timerEnabled is true.
							if (timerEnabled) {
								int[] keycode = new int[18];
								for (int i = 0; i < 18; i++) {
									keycode[i] = data[i + 2] & 0xff;
								}
								Intent intent6 = new Intent(MainActivity.responseProfileAction);
								intent6.putExtra("typeInt", receiveTacFlag);
								intent6.putExtra("bytes", data);
								DeviceActivity.this.sendBroadcast(intent6);

								// data[12] is stored as both the device type and this app's own
								// device type.
								if (data[1] == 1) {
									PreferenceUtils.put(DeviceActivity.this, AppConstants.deviceTypeKey, data[12]);
									PreferenceUtils.put(DeviceActivity.this, AppConstants.myDeviceTypeKey, data[12]);
								}

								// The hex text of each version byte is parsed as a decimal number,
								// so a byte shown as "12" reads as 12.
								String vhb = InputUtils.toHexByte(data[6]);
								int major = Integer.parseInt(vhb);

								String vlb = InputUtils.toHexByte(data[7]);
								int minor = Integer.parseInt(vlb);

								PreferenceUtils.put(DeviceActivity.this, "Firm_Version", major + "." + vlb);

								// 与内置的固件版本比较，判断是否需要升级
								InputStream inStream;
								// The bundled assets/data/version.txt holds "major.minor" and is
								// compared with the device's version. For example, bundled "2.5"
								// against device 2.3 has equal majors, 5 is greater than 3, so an
								// update is flagged; device 3.0 clears the flag.
								try {
									inStream = this.getClass().getClassLoader().getResourceAsStream("assets/data/version.txt");
									byte [] buffer = new byte[256];
									try {
										inStream.read(buffer);
									} finally {
										inStream.close();
									}
									String[] lsver = (new String(buffer, 0, buffer.length)).trim().split("\\.");
									if(Integer.parseInt(lsver[0]) > major){
										setUpdateRequired();
									}else if(Integer.parseInt(lsver[0]) < major){
										clearUpdateRequired();
									}else{
										if(Integer.parseInt(lsver[1]) > minor){
											setUpdateRequired();
										}else{
											clearUpdateRequired();
										}
									}
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							}
							break;

						case 2: {
							// data[2] is 1 when a mouse is present. Its two 16-bit codes are taken
							// low byte first from data[3..4] and data[5..6], and DPI settings from
							// data[7..8]; any other value resets to dpi 100 and mouse type 1.
							switch (data[2] & 0xff) {
							case 1: {
								String hexByte = InputUtils.toHexByte(data[6]) +  InputUtils.toHexByte(data[5]);
								String hexByte6 = InputUtils.toHexByte(data[4]) +  InputUtils.toHexByte(data[3]);
								PreferenceUtils.put(DeviceActivity.this, "mouse_type",
										InputUtils.getModeByCode(hexByte6, hexByte));

								InputUtils.saveDpiType(DeviceActivity.this, hexByte6, hexByte, data[7] & 0xff,
										data[8] & 0xff);
								break;
							}
							case 2:
								PreferenceUtils.put(DeviceActivity.this, "dpi_type", 100);
								PreferenceUtils.put(DeviceActivity.this, "mouse_type", 1);

								Logger.info("mouse", data[0] + ":" + data[1] + ":" + data[2]);
								break;
							default:
								PreferenceUtils.put(DeviceActivity.this, "dpi_type", 100);
								PreferenceUtils.put(DeviceActivity.this, "mouse_type", 1);

								Logger.info("typeInt", "" + receiveTacFlag);
								Logger.info("mouse", data[0] + ":" + data[1] + ":" + data[2]);
								break;
							}

							// Each mouse subtype ends with the raw packet forwarded to the profile
							// screen, tagged with the last request type.
							Intent intent6 = new Intent(MainActivity.responseProfileAction);
							intent6.putExtra("typeInt", receiveTacFlag);
							intent6.putExtra("bytes", data);
							DeviceActivity.this.sendBroadcast(intent6);

							break;
						}

						case 3:
							// 名称分四包接收
							switch (rcNameTime) {
							// Each packet carries 16 name bytes in data[3..18]. Packets 0 to 3
							// fill nameArr at offsets 0, 16, 32 and 48.
							case 0:
								for (int i = 3; i < 19; i++) {
									nameArr[i - 3] = data[i];
								}
								rcNameTime++;
								break;
							case 1:
								for (int i = 3; i < 19; i++) {
									nameArr[i + 13] = data[i];
								}
								rcNameTime++;
								break;
							case 2:
								for (int i = 3; i < 19; i++) {
									nameArr[i + 29] = data[i];
								}
								rcNameTime++;
								break;
							case 3: {
								for (int i = 3; i < 19; i++) {
									nameArr[i + 45] = data[i];
								}
								// After the fourth chunk, the 64 bytes are decoded and trimmed,
								// saved as "name" and broadcast.
								rcNameTime = 0;
								receiveName = new String(nameArr, 0, nameArr.length);
								receiveName = receiveName.trim();
								PreferenceUtils.put(DeviceActivity.this, "name", receiveName);

								Logger.info("tac_name", receiveName);

								Intent intent7 = new Intent(MainActivity.responseProfileAction);
								intent7.putExtra("typeInt", receiveTacFlag);
								intent7.putExtra("bytes", nameArr);
								DeviceActivity.this.sendBroadcast(intent7);

								break;
							}
							default:
								break;
							}
							break;
						default:
							break;
						}
						break;

					case 4:
						// Type 4 is passed to the handler as message 3. The handler was created on
						// the main thread in onCreate, so its code runs there.
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 3;
								Bundle bundle = new Bundle();
								bundle.putByteArray("data", data);
								msg.setData(bundle);
								handler.sendMessage(msg);

							}
						}).start();
						break;

					// Key-map packets are forwarded unchanged to the screen listening for
					// keymapAction.
					case 6: {
						Intent intent3 = new Intent(MainActivity.keymapAction);
						intent3.putExtra("data", data);
						DeviceActivity.this.sendBroadcast(intent3);
						break;
					}

					case 8:
						// queryPending ensures only the first reset packet reopens MainActivity
						// with the "reset" extra.
						if (!MainFragment.queryPending) {
							MainFragment.queryPending = true;
							Intent intent8 = new Intent(DeviceActivity.this, MainActivity.class);
							intent8.putExtra("reset", "reset");
							Logger.info("reset", "reset");
							DeviceActivity.this.startActivity(intent8);
						}

						break;

					case 9: {
						Intent intent9 = new Intent(MainActivity.renameAction);
						intent9.putExtra("data", data);
						DeviceActivity.this.sendBroadcast(intent9);
						break;
					}

					// A mode switch ends the session: the timer and connection are closed and the
					// app goes back to searching.
					case 10:
						Logger.debug("tac_status", "切换模式中...");
						if (timer != null) {
							timer.cancel();
							timerTask = null;
						}
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						AppActivityManager.getInstance().finishAll();
						DeviceActivity.this.startActivity(new Intent(DeviceActivity.this,BleSearchActivity.class));

						break;

					case 12:
						ToastUtil.showLong(DeviceActivity.this, R.string.canot_change_mode);
						break;

					// These two types are accepted and ignored, so they do not reach the "not
					// defined" toast.
					case 14:
					case 69:
						break;

					case 17:
					case 19: {
						// Ordered broadcasts let receivers registered with a higher priority
						// handle the packet first.
						Intent intent2 = new Intent(MainActivity.profileGameSettingResponseAction);
						intent2.putExtra("data", data);
						DeviceActivity.this.sendOrderedBroadcast(intent2, null);
						break;
					}

					// Chunked transfer. Data packets have their length in the low 5 bits of
					// data[1] and payload from data[4]. An end packet has 0xFF in data[2] and
					// data[3], followed by a checksum.
					case 25:
					case 27:
						// 数据
						if ((data[2] & 0xFF) == 0xFF && (data[3] & 0xFF) == 0xFF) {
							// 结束包，携带校验和
							int[] 	sideTacDataAr = new int[4];
							// The end packet's checksum is read from data[4..7], low byte first.
							// For example, bytes 0x34, 0x12, 0, 0 give 0x1234, which is 4660.
							for (int i = 0; i < sideTacDataAr.length; i++) {
								sideTacDataAr[i] = ((data[i + 4] & 0xFF) << (i * 8));
							}
							long checkSum = sideTacDataAr[0] + sideTacDataAr[1] + sideTacDataAr[2] + sideTacDataAr[3];
							Logger.info("checkSum",
									rcDataCheckSum + "----" + (data[4] & 0xFF) + "----" + (data[5] & 0xFF));

							// Failure is reported as typeInt -1 with the partial buffer, so the
							// receiver can tell it apart from a good reply tagged with
							// receiveTacFlag.
							if (dataTransferError || !(checkSum == rcDataCheckSum)) {
								Intent intent15 = new Intent(MainActivity.responseProfileAction);
								intent15.putExtra("typeInt", -1);
								intent15.putExtra("bytes", sideTacData);
								DeviceActivity.this.sendBroadcast(intent15);
								dataTransferError = false;
							} else {
								Intent intent9 = new Intent(MainActivity.responseProfileAction);
								intent9.putExtra("typeInt", receiveTacFlag);
								intent9.putExtra("bytes", sideTacData);
								DeviceActivity.this.sendBroadcast(intent9);
							}
							// The index, sum and buffer are reset after every end packet, whatever
							// the result, so the next transfer starts from an empty buffer.
							nowDataIndex = 0;
							rcDataCheckSum = 0;
							sideTacData = new byte[404];

						} else {

							// 低5位为本包数据长度
							int[] headArr = new int[5];
							// Builds the low five bits of data[1] one by one and reads them as a
							// binary string, the same as data[1] & 0x1F. For example, 0x2C
							// (101100) gives 01100, which is 12.
							for (int i = 0; i < headArr.length; i++) {
								headArr[i] = (((data[1] & 0xFF) >> i) & 0x01);
							}
							int dataLen = Integer.parseInt(headArr[4] + "" + headArr[3] + headArr[2] + headArr[1] + headArr[0],
									2);

							Logger.info("dataLength", dataLen + "====" + dataLen);
							// Rejects a chunk longer than 16 bytes or one that would overflow the
							// 404-byte buffer. The chunk is dropped and the error is reported at
							// the end packet.
							if (dataLen <= 16 && nowDataIndex + dataLen <= 404) {
								for (int i = 4; i < dataLen + 4; i++) {
									sideTacData[nowDataIndex] = data[i];
									rcDataCheckSum += (data[i] & 0xFF);
									nowDataIndex++;
								}
							} else {
								dataTransferError = true;
							}
						}

						break;

					case 29:
					case 33: {
						// Both profile-entry families are forwarded as ordered broadcasts with the
						// raw packet.
						Intent intent3 = new Intent(MainActivity.enterXoneProfileAction);
						intent3.putExtra("data", data);
						DeviceActivity.this.sendOrderedBroadcast(intent3, null);
						break;
					}

					case 31:
					case 35: {
						Intent intent4 = new Intent(MainActivity.enterKeyboardProfileAction);
						intent4.putExtra("data", data);
						DeviceActivity.this.sendOrderedBroadcast(intent4, null);
						break;
					}

					case 67:
					case 83:
					case 87:
					case 89:
					case 91:
					case 93:
					case 95:
					case 113: {
						// These packet types all go to the update screen's receiver.
						Intent intent102 = new Intent(SettingAboutActivity.UPDATE_ACTION);
						intent102.putExtra("data", data);
						DeviceActivity.this.sendOrderedBroadcast(intent102, null);
						break;
					}

					// Any other first byte only shows a toast; nothing is stored.
					default:
						ToastUtil.show(DeviceActivity.this, R.string.data_not_define);

						break;

					}
				}
			} else if (action == MainFragment.requestProfileAction) {

				if (intent != null) {
					// The write runs on a worker thread, which polls every 200 ms until
					// fragmentActive is false, meaning the last test write was answered.
					new Thread(new Runnable() {

						@Override
						public void run() {
							while (true) {
								if (MainFragment.fragmentActive) {
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {

										e.printStackTrace();
									}
								} else {
									break;
								}
							}
							// Locking on the activity keeps writer threads from interleaving
							// setValue and write on the shared characteristic. The request type is
							// recorded before the bytes go out.
							synchronized (DeviceActivity.this) {
								receiveTacFlag = intent.getIntExtra("typeInt", -1);
								writeCharacteristic.setValue(intent.getByteArrayExtra("bytes_20"));
								mBluetoothLeService.writeCharacteristic(writeCharacteristic);
								lastWriteTime = System.currentTimeMillis();
							}
						}
					}).start();

				}

			} else if (action == SysProfileDetailsActivity.detailsAction || (action == NormalModeFragment.PROFILE_REQUEST_ACTION)
					|| action == SettingDeviceNameActivity.renameAction || action == enterOrExitKeymapAction) {

				// Same wait-then-write as above, but receiveTacFlag is left unchanged, so replies
				// keep the previous tag.
				if (intent != null) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							while (true) {
								if (MainFragment.fragmentActive) {
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {

										e.printStackTrace();
									}
								} else {
									break;
								}
							}
							synchronized (DeviceActivity.this) {
								writeCharacteristic.setValue(intent.getByteArrayExtra("bytes_20"));
								mBluetoothLeService.writeCharacteristic(writeCharacteristic);

								lastWriteTime = System.currentTimeMillis();
							}
						}
					}).start();

				}

			} else if (action == MainActivity.testBleAction) {

				// Written at once on the main thread; it sets fragmentActive so queued writers
				// wait until a packet arrives.
				MainFragment.fragmentActive = true;
				writeCharacteristic.setValue(intent.getByteArrayExtra("bytes_20"));
				mBluetoothLeService.writeCharacteristic(writeCharacteristic);

				lastWriteTime = System.currentTimeMillis();

			} else if (action == MainFragment.stopTimerAction) {
				// Stops reply monitoring and device-info handling. The timer is dropped, so a
				// later start builds a new one.
				timeoutMonitorActive = false;
				timerEnabled = false;
				Logger.info("timer_status", timerEnabled + "");
				if (timer != null) {
					timer.cancel();
					timerTask = null;
					timer = null;
				}
			} else if (action == MainFragment.startTimerAction) {
				// Restarts monitoring with a new Timer ticking every 4000 ms, the first tick after
				// 4000 ms.
				timeoutMonitorActive = true;
				timerEnabled = true;
				Logger.info("timer_status", timerEnabled + "");
				if (timer != null) {
					timer.cancel();
					timerTask = null;
					timer = null;
				}
				timerTask = new BleTimeoutTask();
				timer = new Timer();
				timer.schedule(timerTask, 4000, 4000);

			}
		}
	};

	/**
	 * Pull-to-refresh empties both lists and the shared connected set, then reloads the offline
	 * list from the database. Devices reappear online only when the running scan sees them again.
	 */
	@Override
	public void onRefresh() {
		AppConstants.connectedDevices.clear();
		deviceList.clear();
		offLineDeviceList.clear();
		if (dbHelper == null) {
			dbHelper = AppActivityManager.getInstance().getDeviceController();
		}
		// Copies into the existing list object instead of assigning, because the offline adapter
		// keeps a reference to it.
		for (int i = 0; i < dbHelper.listBleConnections().size(); i++) {
			offLineDeviceList.add(dbHelper.listBleConnections().get(i));
		}
		onlieDeviceAdapter.notifyDataSetChanged();
		offLineDeviceAdapter.notifyDataSetChanged();
		// The spinner is shown for only 200 ms, since the reload above has already finished.
		swipeRefreshLayout.setRefreshing(true);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 200);
	}

	/**
	 * Builds both lists from devices already connected and stored connections, then attaches the
	 * adapters. It must run before scanning starts, because the scan callback notifies these
	 * adapters.
	 */
	public void initViews() {
		configure(R.string.device_title, true, false);
		initToolbar();
		lvOffDevice = (ListView) findViewById(R.id.offline_listview);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		swipeRefreshLayout.setEnabled(true);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(DeviceActivity.this, DividerItemDecoration.VERTICAL));
		recyclerView.setHasFixedSize(true);

		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.main_color);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));// 设置刷新箭头颜色
		swipeRefreshLayout.setOnRefreshListener(this);

		// Stored connections are read only when some device is already connected; otherwise the
		// offline list starts empty.
		if (!StringUtils.isEmpty(AppConstants.connectedDevices)) {

			dbHelper = AppActivityManager.getInstance().getDeviceController();

			offLineDeviceList = dbHelper.listBleConnections();

			if (!StringUtils.isEmpty(offLineDeviceList)) {
				for (BluetoothDevice bd : AppConstants.connectedDevices) {

					// Walks backwards so removing an entry does not shift entries not yet checked.
					// Entries with a null MAC are dropped as well.
					for (int j = offLineDeviceList.size() - 1; j >= 0; j--) {
						if (offLineDeviceList.get(j).getMacAddress() != null && bd.getAddress() != null) {

							if (offLineDeviceList.get(j).getMacAddress().equals(bd.getAddress())) {
								offLineDeviceList.remove(offLineDeviceList.get(j));
							}

						} else {
							offLineDeviceList.remove(offLineDeviceList.get(j));
						}

					}
				}
			}

			// Builds deviceList in the same order as connectedDevices, which the click handler
			// relies on.
			for (int i = 0; i < AppConstants.connectedDevices.size(); i++) {
				ProductInfo product = new ProductInfo();
				product.setName(AppConstants.connectedDevices.get(i).getName());
				product.setMacAddress(AppConstants.connectedDevices.get(i).getAddress());
				deviceList.add(product);
			}

		}
		onlieDeviceAdapter = new OnlineDeviceAdapter(this, deviceList, new ItemClickListener() {

			@Override
			public void onItemClick(int position) {

				if (!ClickFilter.isRapidClick(R.id.recycler_view)) {
					// The clicked position is used as an index into connectedDevices, which is
					// valid only while deviceList mirrors it.
					BluetoothDevice device = AppConstants.connectedDevices.get(position);

					if (StringUtils.isEmpty(device.getName())) {
						deviceName = DeviceActivity.this.getResources().getString(R.string.device_unknowname);
					} else {
						deviceName = device.getName();
					}

					scanLeDevice(false);

					mDeviceAddress = device.getAddress();
					mBluetoothLeService.connect(mDeviceAddress, true);
					InputUtils.showLoadingDialogSeparateCancel(DeviceActivity.this, false, false);
				}
			}
		});

		// The adapter receives offLineDeviceList as it stands after any reassignment above, and
		// onRefresh later fills that same object.
		offLineDeviceAdapter = new DeviceListAdapter(this, offLineDeviceList);
		recyclerView.setAdapter(onlieDeviceAdapter);

		lvOffDevice.setAdapter(offLineDeviceAdapter);
		lvOffDevice.setClickable(false);

	}

	/**
	 * Order matters: the handler exists before any timer or packet can post to it, the views exist
	 * before the scan notifies adapters, and the receiver is registered before the service can
	 * report events.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);

		// Runs on the main thread. Message -1 means replies timed out, 0 closes this screen, and 3
		// carries a type 4 packet under "data".
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Timeout teardown: monitoring stops, the timer is cancelled, and the app returns
				// to searching from a fresh stack.
				case -1:
					Logger.info("ble", "bleError!");
					timeoutMonitorActive = false;
					if (timer != null) {
						timer.cancel();
					}
					timerTask = null;
					Logger.info("long", msg.getData().getLong("long") + "");
					Logger.info("endtime", msg.getData().getLong("endtime") + "");

					Logger.info("MainTimerFlag", MainFragment.fragmentActive + "");
					InputUtils.dismissLoadingDialog();
					ToastUtil.show(DeviceActivity.this, R.string.ble_data_error);

					AppActivityManager.getInstance().finishAll();

					DeviceActivity.this
							.startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
					break;

				case 0:

					ToastUtil.show(DeviceActivity.this, R.string.close_open_ble);

					AppActivityManager.getInstance().finishActivity(DeviceActivity.this);
					break;

				case 3: {

					// Type 4 packets again use data[1] as the subtype: 1 is device info and 2 is a
					// mouse event.
					final byte[] data = msg.getData().getByteArray("data");
					switch (data[1] & 0xFF) {
					case 1: {
						int[] ka = new int[18];
						for (int i = 0; i < 18; i++) {
							ka[i] = data[i + 2] & 0xff;
						}

						Intent intent6 = new Intent(deviceInfoAction);
						intent6.putExtra("data", data);
						DeviceActivity.this.sendOrderedBroadcast(intent6, null);

						// Every tSysprofile row with id 0 to 15 is cleared to flag 0 before the
						// selected rows are set.
						PreferenceUtils.put(DeviceActivity.this, AppConstants.deviceTypeKey, data[12]);
						ContentValues values4 = new ContentValues();
						values4.put("flag", 0);
						for(int i = 0;i<16;i++) {
							AppActivityManager.getInstance().getDeviceController().updateByLongId("tSysprofile", values4, (long)i);
						}

						// data[13] selects a row among ids 0 to 7 and data[14] is shifted by 8. A
						// byte of 0xFF (-1) means none. For example, 2 and 1 flag rows 2 and 9.
						if(data[13] != -1) {
							ContentValues values5 = new ContentValues();
							values5.put("flag", 1);
							AppActivityManager.getInstance().getDeviceController().updateByLongId("tSysprofile", values5, (long)data[13]);
						}

						if(data[14] != -1) {
							ContentValues values6 = new ContentValues();
							values6.put("flag", 1);
							AppActivityManager.getInstance().getDeviceController().updateByLongId("tSysprofile", values6, (long)(data[14] + 8));
						}

						break;
					}

					case 2:
						switch (data[2] & 0xff) {
						case 1: {
							// Same mouse decoding as the type 3/2 packet, but also shows a toast
							// and broadcasts the mouse type.
							String hexByte = InputUtils.toHexByte(data[6]) + InputUtils.toHexByte(data[5]);
							String hexByte6 = InputUtils.toHexByte(data[4]) +  InputUtils.toHexByte(data[3]);
							PreferenceUtils.put(DeviceActivity.this, "mouse_type",
									InputUtils.getModeByCode(hexByte6, hexByte));

							InputUtils.saveDpiType(DeviceActivity.this, hexByte6,hexByte, data[7] & 0xff,
									data[8] & 0xff);

							ToastUtil.show(DeviceActivity.this, R.string.mouse_insert);

							Intent intent7 = new Intent(mouseInfoAction);
							intent7.putExtra("mouse_type", InputUtils.getModeByCode(hexByte6, hexByte));

							DeviceActivity.this.sendBroadcast(intent7);

							break;
						}
						// On removal, listeners receive mouse_type 100, while the stored
						// "mouse_type" preference is set to 1.
						case 2: {
							ToastUtil.show(DeviceActivity.this, R.string.mouse_quit);

							PreferenceUtils.put(DeviceActivity.this, "dpi_type", 100);
							PreferenceUtils.put(DeviceActivity.this, "mouse_type", 1);

							Intent intent8 = new Intent(mouseInfoAction);
							intent8.putExtra("mouse_type", 100);
							DeviceActivity.this.sendBroadcast(intent8);

							break;
						}
						default: {
							ToastUtil.show(DeviceActivity.this, R.string.mouse_quit);

							PreferenceUtils.put(DeviceActivity.this, "dpi_type", 100);
							PreferenceUtils.put(DeviceActivity.this, "mouse_type", 1);

							Intent intent9 = new Intent(mouseInfoAction);
							intent9.putExtra("mouse_type", 100);
							DeviceActivity.this.sendBroadcast(intent9);
							break;
						}
						}
						break;
					default:
						break;
					}

					break;
				}

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		initViews();

		/* 使用这种方式获得BluetoothAdapter */
		final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager.getAdapter();

		// Scanning starts before the service is bound; the service callback stops it on a restart.
		scanLeDevice(true);

		registerReceiver(mGattUpdateReceiver, createIntentFilter());

		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected continues the setup.
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);

	}

	/**
	 * Releases everything onCreate acquired: the scan, the timer, the GATT connection, the binding
	 * and the receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		scanLeDevice(false);

		if (timer != null) {
			timer.cancel();
			timerTask = null;
		}

		// Disconnects before closing, so the link is released before the service's resources.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
			mBluetoothLeService.close();
		}

		unbindService(mServiceConnection);
		unregisterReceiver(mGattUpdateReceiver);
		mBluetoothLeService = null;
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
	 * Lists every action the receiver handles, both the service events and the requests from other
	 * screens.
	 */
	private static IntentFilter createIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// The priority decides this receiver's place among ordered broadcasts for the same
		// actions.
		intentFilter.setPriority(666);
		intentFilter.addAction("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.ralmenix.device.manager.bluetooth.le.ACTION_DATA_AVAILABLE");

		intentFilter.addAction(SysProfileDetailsActivity.detailsAction);
		intentFilter.addAction(SettingDeviceNameActivity.renameAction);
		intentFilter.addAction(MainFragment.requestProfileAction);
		intentFilter.addAction(NormalModeFragment.PROFILE_REQUEST_ACTION);
		intentFilter.addAction(enterOrExitKeymapAction);
		intentFilter.addAction(MainActivity.testBleAction);

		intentFilter.addAction(MainFragment.stopTimerAction);
		intentFilter.addAction(MainFragment.startTimerAction);

		return intentFilter;
	}

	// The service reports by callback: each event runs the receiver branch of its broadcast action,
	// on the main thread as a broadcast would.
	private void onGattEvent(final String action, final byte[] data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(action);
				intent.putExtra("com.ralmenix.device.manager.bluetooth.le.EXTRA_DATA", data);
				mGattUpdateReceiver.onReceive(DeviceActivity.this, intent);
			}
		});
	}

	@Override
	public void onConnected() {
		onGattEvent("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_CONNECTED", null);
	}

	@Override
	public void onDisconnected() {
		onGattEvent("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_DISCONNECTED", null);
	}

	/**
	 * Connection errors and timeouts are handled the same way as a disconnect, returning to the
	 * search screen.
	 */
	@Override
	public void onConnectError(String error) {
		onGattEvent("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_DISCONNECTED", null);
	}

	@Override
	public void onConnectTimeout() {
		onGattEvent("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_DISCONNECTED", null);
	}

	@Override
	public void onServicesDiscovered() {
		onGattEvent("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED", null);
	}

	@Override
	public void onDataReceived(byte[] data) {
		onGattEvent("com.ralmenix.device.manager.bluetooth.le.ACTION_DATA_AVAILABLE", data);
	}

	/**
	 * These service events need no action on this screen.
	 */
	@Override
	public void onReconnect() {
	}

	@Override
	public void onServicesDiscoveryFailed(int status) {
	}

	@Override
	public void onWriteSuccess() {
	}

	@Override
	public void onWriteFailed(int status) {
	}

	// 检测蓝牙响应是否超时
	class BleTimeoutTask extends TimerTask {

		/**
		 * Fires every 4000 ms once started. It posts a timeout to the handler when no packet
		 * arrived since the previous tick or when the receive-minus-write gap exceeds 4000 ms.
		 */
		@Override
		public void run() {

			Logger.info("TimerTask", "log TimerTask!" + timeoutMonitorActive + "---" + lastReceiveTime + "---" + lastWriteTime
					+ "--------" + (lastReceiveTime - lastWriteTime));

			if (timeoutMonitorActive) {
				// For example, with ticks at 4 s and 8 s, if no packet arrives between them the 8
				// s tick sees 0 and posts -1.
				if (lastReceiveTime == 0 || (lastReceiveTime - lastWriteTime) > 4000) {
					Message msg = new Message();
					msg.what = -1;
					Bundle bundle = new Bundle();
					bundle.putLong("long", lastReceiveTime - lastWriteTime);
					bundle.putLong("endtime", lastReceiveTime);

					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			// Cleared on every tick, even while monitoring is off, so each period needs a new
			// packet.
			lastReceiveTime = 0;
		}

	}

}
