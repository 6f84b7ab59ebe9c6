/*
 * Runs a timed BLE scan driven by local broadcasts with action
 * "com.ralmenix.device_manager.scan_order", whose "order" extra starts, stops or clears the scan.
 * Each advertisement is parsed on its own thread, filtered by the segments of its first service
 * UUID, and a matching device is broadcast as "com.ralmenix.device_manager.scan_result" only the
 * first time its address is seen. registerReceiver must run before any command, since it sets the
 * context and adapter that the scan methods use.
 */
package com.ralmenix.device_manager.newapp.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ralmenix.device_manager.newapp.ble.device.BluetoothLeDevice;
import com.ralmenix.device_manager.newapp.ble.device.DeviceRegistry;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.util.ScanRecordParser;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

// 扫描BLE——service
public class PackBLEScanService extends Service {

	private static final String TAG =  PackBLEScanService.class.getSimpleName();

	private Context context;
	private BluetoothAdapter bluetoothAdapter;

	private final IBinder binder = new LocalBinder();

	/**
	 * Devices already reported, keyed by address; a device stays unreported again until
	 * clearScanResults empties this.
	 */
	private DeviceRegistry scanCache = new DeviceRegistry();
	private boolean scanning = false;
	private Handler handler = new Handler() {
	};
	private Runnable stopScanRunnable = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};
	/**
	 * Seconds before an automatic stopScan; startScan multiplies by 1000, so 300 gives a 300000 ms
	 * delay.
	 */
	private int scanDurationSeconds = 300;
	public class LocalBinder extends Binder {
		public PackBLEScanService getService() {
			return PackBLEScanService.this;
		}
	}

	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || !intent.getAction().equals("com.ralmenix.device_manager.scan_order")) {
				return;
			}

			String order = intent.getStringExtra("order");
			switch (order) {
				case "start":
					startScan();

					break;

				case "stop":
					stopScan();

					break;

				case "clearData":
					clearScanResults();
					break;
				// Starting first, then clearing, empties the cache even when startScan returns
				// early because a scan is already running.
				case "clearAndStart":
					startScan();

					clearScanResults();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Parses a scan record and broadcasts devices whose first service UUID matches the
	 * supported pattern and that have not been reported yet.
	 */
	private void processScanResult(byte[] scanRecord, BluetoothDevice device, int rssi) {
		ScanRecordParser parser = ScanRecordParser.parse(scanRecord);
		if (parser.getServiceUuids() == null || parser.getServiceUuids().size() == 0) {
			return;
		}

		// Only the first advertised service UUID is examined; any further UUIDs are ignored.
		String uuid = parser.getServiceUuids().get(0).toString();
		if (StringUtils.isBlank(uuid)) {
			return;
		}
		// Accepted UUIDs look like 1403xxxx-2713-0F0D-<model>-...
		String uuidHead = uuid.split("-")[0].substring(0, 4);
		// Example: "1403abcd-2713-0f0d-2361-…" passes, because its first four characters are
		// "1403", segment 1 is "2713", segment 2 matches "0F0D" ignoring case, and segment 3 is in
		// the model list below.
		if (!uuidHead.equals("1403")) {
			return;
		}
		String uuidUrl1 = uuid.split("-")[1];
		if(!uuidUrl1.equals("2713")){
			return;
		}
		String uuidUrl2 = uuid.split("-")[2];
		if (!uuidUrl2.equalsIgnoreCase("0F0D")) {
			return;
		}
		String uuidUrl3 = uuid.split("-")[3];
		String psdParse = parser.getDeviceName();

		// Segment 3 must be one of these five codes; any other value drops the advertisement
		// before a device object is built.
		if (!uuidUrl3.equals("2361") && !uuidUrl3.equals("2362") && !uuidUrl3.equals("2363") &&
				!uuidUrl3.equals("2359") && !uuidUrl3.equals("2381")) {
			return;
		}
		int macModel = CodeMapper.parseDeviceCode(uuidUrl3);

		BluetoothLeDevice bleDevice = new BluetoothLeDevice(device, rssi, scanRecord, macModel, psdParse);

		// 扫描结果保存
		if (!scanCache.getDevices().containsKey(bleDevice.getAddress())) {
			// Caching before broadcasting means a later advertisement from the same address is
			// skipped.
			scanCache.addDevice(bleDevice);

			Intent intent = new Intent("com.ralmenix.device_manager.scan_result");
			intent.putExtra("bleDevice", bleDevice);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	/**
	 * 清空扫描结果
	 */
	public void clearScanResults() {
		scanCache.clear();
	}

	/**
	 * 注册广播接收者
	 */
	public void registerReceiver(Context context) {
		// On repeat calls only the receiver is registered again; the BLE feature and adapter
		// checks are skipped.
		if (this.context != null) {
			LocalBroadcastManager.getInstance(this.context).registerReceiver(commandReceiver,
					new IntentFilter("com.ralmenix.device_manager.scan_order"));
			return;
		}

		this.context = context.getApplicationContext();
		// Use this check to determine whether BLE is supported on the device. Then you can
		// selectively disable BLE-related features.
		if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Without the BLE feature the receiver is never registered, so scan commands are never
			// received.
			return;
		}

		this.context = context.getApplicationContext();
		// Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
		// BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) this.context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			// With no adapter, the activity stack is cleared and no receiver is registered.
			ActivityStackManager.getInstance().clearActivities();
			return;
		}

		// 注册广播接收者
		LocalBroadcastManager.getInstance(this.context).registerReceiver(commandReceiver,
				new IntentFilter("com.ralmenix.device_manager.scan_order"));
	}

	/**
	 * 配置BluetoothAdapter的扫描回调--开始扫描
	 */
	// Device scan callback.
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

			// Parsing runs on a new thread for each advertisement rather than in the scan
			// callback.
			new Thread(new Runnable() {
				@Override
				public void run() {
					processScanResult(scanRecord, device, rssi);
				}
			}).start();
		}
	};


	public void startScan() {
		if (scanning) {
			return;
		}
		scanning = true;

		// A null UUID filter delivers every advertisement; filtering happens in processScanResult.
		bluetoothAdapter.startLeScan(null, leScanCallback);

		// Dropping any pending stop restarts the full duration from this start.
		handler.removeCallbacks(stopScanRunnable);
		handler.postDelayed(stopScanRunnable, scanDurationSeconds * 1000);
	}


	public void stopScan() {
		if (Boolean.valueOf(scanning) == null) {
			return;
		}
		scanning = false;

		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}


	@Override
	public void onDestroy() {
		// Uses the context saved by registerReceiver.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(commandReceiver);
		stopScan();

		super.onDestroy();
	}
}
