/*
 * Runs the Bluetooth device search screen: it binds PackBLEScanService, collects the devices the
 * service broadcasts into a DeviceRegistry, and when the user starts a search it waits 3 seconds
 * and then either shows a tip or opens DeviceActivity. onResume asks for Bluetooth to be turned
 * on, then asks for the location permission and then the storage permissions. It records refusals
 * in flags so that the same request is not repeated. A broadcast that Bluetooth has turned off
 * sends a stop order to the scanner, clears the activity stack and opens a fresh copy of this
 * screen. onResume also seeds default data once when the installed version code rises above the
 * stored one.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.DefaultDataSeeder;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.ble.PackBLEScanService;
import com.ralmenix.device_manager.newapp.ble.device.BluetoothLeDevice;
import com.ralmenix.device_manager.newapp.ble.device.DeviceRegistry;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;

public class BleSearchActivity extends ToolbarActivity implements
		View.OnClickListener {
	/**
	 * Assigned only in onResume; startSearch and onActivityResult call isEnabled on it, so they
	 * rely on onResume having run first.
	 */
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Paired with startActivityForResult, while storageRequestCode goes to requestPermissions, so
	 * the two codes with the same value arrive in different callbacks.
	 */
	private final int enableRequestCode = 1;
	private final int storageRequestCode = 1;
	private TextView searchButton;
	private TextView searchTipView;
	private ImageView progressView;
	private Animation rotateAnimation;
	private final int locationRequestCode = 10;
	/**
	 * Set in initViews, cleared once the location permission is granted, and set again when
	 * storage is denied; onResume asks for storage only while it is true.
	 */
	private Boolean needPermission = false;
	/**
	 * Chooses what the search button does: true starts a search, false cancels the running one.
	 */
	private Boolean searchIdle = true;
	private DeviceRegistry deviceList = new DeviceRegistry();
	/**
	 * Set when either permission is denied. While set, startSearch shows an error tip instead of
	 * scanning and onResume skips the permission requests; onResume clears it only when both
	 * permissions are granted.
	 */
	private boolean permissionDenied = false;
	/**
	 * Once the user refuses to turn Bluetooth on, onResume stops showing the enable request for
	 * the rest of this instance's life.
	 */
	private boolean bleRefused = false;
	/**
	 * Stays null until onServiceConnected runs; startSearch calls it directly, so a search started
	 * before the bind completes has no service to use.
	 */
	private PackBLEScanService scanService;
	/**
	 * Used only to post and remove searchTimeout on the main thread.
	 */
	private Handler handler = new Handler() {
	};

	// stops the scan and restarts the search screen when bluetooth is turned off
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra falls back to STATE_OFF, so it is handled the same way as Bluetooth
			// being turned off.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					BluetoothAdapter.STATE_OFF);
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				Logger.debug("disconnect", "disconnect");
				Intent tIntent1 = new Intent("com.ralmenix.device_manager.scan_order");
				tIntent1.putExtra("order", "stop");
				LocalBroadcastManager.getInstance(BleSearchActivity.this).sendBroadcast(
						tIntent1);
				// The stack is cleared first so that the new search screen started next is the
				// only activity left.
				ActivityStackManager.getInstance().clearActivities();
				startActivity(new Intent(BleSearchActivity.this,
						BleSearchActivity.class));
				break;
			default:
				break;
			}
		}
	};
	private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {// 广播接收器，监听的广播条件是来自服务中发给activity的设备broadcast
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals("com.ralmenix.device_manager.scan_result")) {
				// Each result broadcast adds one device; the registry is emptied at the start of
				// every search, so the timeout check sees only this search's results.
				deviceList
						.addDevice((BluetoothLeDevice) intent
								.getParcelableExtra("bleDevice"));
			}
		}
	};
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		// keeps the bound scan service and hands this activity to it
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's LocalBinder, which works only because the
			// service runs in this process.
			scanService = ((PackBLEScanService.LocalBinder) service)
					.getService();
			scanService.registerReceiver(BleSearchActivity.this);
		}
	};

	/**
	 * runnable for handler to delay to turn off the function of searching
	 */
	private Runnable searchTimeout = new Runnable() {
		@Override
		public void run() {
			// Runs 3 seconds after startSearch. With no devices it shows the tip and returns to
			// idle; with at least one it stops the search and opens DeviceActivity.
			if ((deviceList==null
					|| deviceList.getSortedDevices()==null
					|| deviceList.getSortedDevices().size()==0)){//scan null
				ToastUtil.show(BleSearchActivity.this,
						R.string.blesearch_tiptext);
				searchTipView.setText(R.string.blesearch_tiptext);
				searchTipView.setVisibility(TextView.VISIBLE);
				stopSearch();
			} else {//scan some
				stopSearch();
				startActivity(new Intent(BleSearchActivity.this,
						DeviceActivity.class));
			}
		}
	};

	private void startSearch() {
		// The enable request returns at once. The search below is not started in this call while
		// Bluetooth is off.
		if (!bluetoothAdapter.isEnabled()) {// 检测蓝牙可用性
			startActivityForResult(new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE), enableRequestCode);
			return;
		}
		// Reached only when Bluetooth is on; a permission denied earlier blocks the scan and shows
		// the error tip instead.
		if (permissionDenied) {// 检查权限是否通过
			searchTipView.setText(R.string.ble_error_tip);
			searchTipView.setVisibility(TextView.VISIBLE);
		} else {
			searchButton.setText(R.string.blesearch_cancel);
			searchButton.setBackgroundResource(R.drawable.button_cancel);
			progressView.setVisibility(ImageView.VISIBLE);
			// 开启搜索动画
			progressView.startAnimation(rotateAnimation);
			searchTipView.setVisibility(TextView.INVISIBLE);
			// 搜索状态变为搜索中
			searchIdle = false;
			// 清空已搜索到的设备
			deviceList.clear();
			// Both the activity's registry and the service's stored results are cleared, so
			// devices from a previous search cannot end the new search as a success.
			scanService.clearScanResults();
			// 用Service搜索设备
			scanService.startScan();// 始在后台扫设备
			// Starts the 3000 ms window after which searchTimeout decides the outcome.
			handler.postDelayed(searchTimeout, 3000L);// 结束搜索设置
		}
	}

	/**
	 * Resets the button and animation and returns to idle. Removing the pending timeout means a
	 * search cancelled by hand never opens DeviceActivity later.
	 */
	private void stopSearch() {
		searchButton.setText(R.string.blesearch_search);
		searchButton.setBackgroundResource(R.drawable.button_search);
		progressView.clearAnimation();// 结束搜索动画
		progressView.setVisibility(ImageView.INVISIBLE);
		searchIdle = true;
		handler.removeCallbacks(searchTimeout);
	}

	@Override
	protected void setContentLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_blesearch);
		// The service binding and both receivers registered here are released in onDestroy.
		bindService(new Intent(this, PackBLEScanService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);// 关联搜索服务
		// 广播建立
		LocalBroadcastManager.getInstance(BleSearchActivity.this).registerReceiver(
				scanResultReceiver, new IntentFilter("com.ralmenix.device_manager.scan_result"));// 搜索结果广播注册
		registerReceiver(stateReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));// 蓝牙状态广播注册


	}

	@Override
	protected void initViews() {
		// Starts as true so that onResume also asks for storage once the location permission is in
		// place.
		needPermission = true;
		searchButton = (TextView) findViewById(R.id.searchBtn);
		searchButton.setOnClickListener(this);
		searchTipView = (TextView) findViewById(R.id.searchTextView);
		progressView = (ImageView) findViewById(R.id.progressbar);
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
	}

	@Override
	public void afterInit() {
	}

	/**
	 * Handles the result of the bluetooth enable request: remembers a refusal,
	 * otherwise asks for the location permission.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled result for the enable request is handled; any other result goes
		// straight to super.
		if (resultCode == RESULT_CANCELED && requestCode == enableRequestCode) {
			// If Bluetooth is still off after the cancel, the refusal is remembered so that
			// onResume stops asking; if it came on anyway, the location permission is requested
			// next.
			if (!bluetoothAdapter.isEnabled()) {
				bleRefused = true;
				ToastUtil.show(this, R.string.use_refuse_open_ble);
			} else {
				// android 6.0 check and request permission before using bluetooth
				ActivityCompat.requestPermissions(BleSearchActivity.this,
						new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
						locationRequestCode);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View event) {
		// Only the search button uses this listener; each press toggles between starting and
		// cancelling according to searchIdle.
		switch (event.getId()) {
		case R.id.searchBtn:
			if (searchIdle) {
				startSearch();
			} else {
				stopSearch();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the pending timeout keeps it from opening DeviceActivity after this screen is
		// gone.
		handler.removeCallbacks(searchTimeout);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(scanResultReceiver);
		unregisterReceiver(stateReceiver);
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case locationRequestCode:
			// Location granted: storage is then requested only if write access is still missing,
			// so both permissions are asked for one after the other.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				needPermission = false;
				String[] permissionList = new String[] {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE };
				// android 6.0 check and request permission before using storage
				if (ContextCompat.checkSelfPermission(BleSearchActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(BleSearchActivity.this,
							permissionList, storageRequestCode);
				}
			} else {
				// A location denial blocks searching through permissionDenied but leaves
				// needPermission unchanged.
				permissionDenied = true;
				ToastUtil.show(BleSearchActivity.this,
						R.string.ble_authority_tip);
			}
			break;
		case storageRequestCode:
			// A granted storage result changes nothing; a denial blocks searching and marks
			// storage as still needed.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				permissionDenied = true;
				needPermission = true;
				ToastUtil.show(BleSearchActivity.this, R.string.write_read_tip);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onResume() {
		// Checking for permissions
		if (ContextCompat.checkSelfPermission(BleSearchActivity.this,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(BleSearchActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			permissionDenied = false;
			searchTipView.setText(R.string.blesearch_tiptext);
		}
		// check and turn on Ble
		bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter();
		// Bluetooth comes first: permissions are requested only when the adapter is on and no
		// permission has been denied before.
		if (!bluetoothAdapter.isEnabled()) {
			if (bleRefused == false)
				startActivityForResult(new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE), enableRequestCode);
		} else if (!permissionDenied) {
			// check permission
			if (ContextCompat.checkSelfPermission(BleSearchActivity.this,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(
						BleSearchActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
				}
				// The location request is sent whatever the rationale check returns.
				ActivityCompat.requestPermissions(BleSearchActivity.this,
						new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
						locationRequestCode);
			} else {
				// Location is already granted here, so storage is requested only while
				// needPermission is set and write access is missing.
				if (needPermission) {
					String[] permissionList = {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE };
					if (ContextCompat.checkSelfPermission(BleSearchActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(BleSearchActivity.this,
								permissionList, storageRequestCode);
					}
				}
			}
		}
		
		
		// runs once after the stored version code is lower than the installed one
		if(PreferenceUtils.getInt(BleSearchActivity.this, "Version") != -1 
				&& InputUtils.getVersionCode(BleSearchActivity.this) > PreferenceUtils.getInt(BleSearchActivity.this, "Version")){
			// After seeding, the current version code is stored, so the condition fails on later
			// resumes until the version code rises again.
			DefaultDataSeeder.seedGameLibrary();
			PreferenceUtils.putInt(BleSearchActivity.this, "Version", InputUtils.getVersionCode(BleSearchActivity.this));
		}

		// super.onResume runs after all the checks above.
		super.onResume();
	}
}
