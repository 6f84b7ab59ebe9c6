package com.ralmenix.device_manager.newapp.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.newapp.ble.callback.BleCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class BluetoothLeService extends Service {

	private final static String TAG = BluetoothLeService.class.getSimpleName();
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
	private BleCallback callback;
	/**
	 * Connect timeout in ms (30 s). Message 0 fires this long after connectGatt, but acts only
	 * while connectRequested is still true.
	 */
	private int connectTimeout = 30 * 1000;
	/**
	 * Set only in onBind and cleared on STATE_CONNECTED. So the timeout can close the connection
	 * only for the first connection after a bind; later connect calls are never timed out.
	 */
	private AtomicBoolean connectRequested = new AtomicBoolean();
	private String deviceAddress;
	/**
	 * Static, so it is shared by every instance of the service. It stays false after a failed
	 * write.
	 */
	public static boolean lastWriteDone = true; // Cleared when a write is issued and set
                                    // again once the write has succeeded.

	/* polling characteristics ---------------------------------- */
	private boolean awaitingResponse = false;
	/**
	 * Only one poll runs at a time; sendCommand cancels any previous task before starting a new
	 * one.
	 */
	private CharacteristicPollTask pollTask;
	private BluetoothGattCharacteristic pendingCharacteristic;
	/**
	 * Ends polling 3001 ms after it starts. With a 1000 ms period starting at 0, the
	 * characteristic is written up to four times: at 0, 1000, 2000 and 3000 ms.
	 */
	private Runnable pollTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (pollTask != null) {
				pollTask.cancel();
				pollTask = null;
			}
		}
	};
	/**
	 * TimerTasks run on the Timer's own thread, so each tick only posts message 1 and the write
	 * itself happens on the main looper.
	 */
	private Timer pollTimer = new Timer();
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 0 is the connect timeout and 1 is a poll tick. Any other code closes the connection
			// and reports a timeout unconditionally.
			switch (msg.what) {
			case 0:
				if (connectRequested.get()) {
					BluetoothLeService.this.close();
					callback.onConnectTimeout();
				}
				break;
			case 1:
				int a = pendingCharacteristic.getValue()[0] & 0xff;
				int b = pendingCharacteristic.getValue()[1] & 0xff;
				int c = pendingCharacteristic.getValue()[2] & 0xff;
				// Writes whichever characteristic was last given to sendCommand.
				writeCharacteristic(pendingCharacteristic);
				break;
			default:
				BluetoothLeService.this.close();
				callback.onConnectTimeout();
				break;
			}
		}
	};
	class CharacteristicPollTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}
	public void readCharacteristic(BluetoothGattCharacteristic characteristic){
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized_readCharacteristic");
			return;
		}
		bluetoothGatt.readCharacteristic(characteristic);
		
	}
	/**
	 * 发送命令
	 * 
	 * @param characteristic
	 *            characteristic to write
	 * @param poll
	 *            if true, the characteristic is written every second until a response
	 *            arrives or about three seconds have passed
	 */
	public void sendCommand(BluetoothGattCharacteristic characteristic, boolean poll) {
		pendingCharacteristic = characteristic;
		// Cancels both the old task and its stop timer, so a stale timeout cannot cut short the
		// new poll.
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
			handler.removeCallbacks(pollTimeoutRunnable);
		}
		// Tells the read and notify callbacks that the first response should stop the poll.
		awaitingResponse = poll;
		if (poll) {
			pollTask = new CharacteristicPollTask();
			pollTimer.schedule(pollTask, 0, 1000);
			handler.postDelayed(pollTimeoutRunnable, 3001);
		} else {
			writeCharacteristic(characteristic);
		}
	}
	/**
	 * 设置回调监听
	 */
	public void setCallback(BleCallback callback) {
		this.callback = callback;
	}

	/**
	 * 运行主线程
	 */
	public void runOnMainThread(Runnable action) {
		// Runs inline on the main thread and is posted otherwise, so callers on the main thread
		// see the callback before this returns.
		if (isMainThread()) {
			action.run();
		} else {
			if (handler != null) {
				handler.post(action);
			}
		}
	}
	/**
	 * 连接BLE设备；若地址与上次相同且已有连接对象，先尝试复用该连接，失败后再新建连接。
	 * 
	 * @param address
	 *            device address
	 */
	public synchronized void connect(final String address, boolean checkConnect) {
		// -连接通用BLE设备------------------start----------->>
		if (callback == null || bluetoothAdapter == null || address == null) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onConnectError("BluetoothAdapter not initialized or unspecified address.");
				}
			});
			return;
		}
		// Previously connected device. Try to reconnect.
		if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
			// Same address with an existing gatt: reuse it. If connect() returns false, the error
			// is reported and a new connectGatt is made below.
			if (bluetoothGatt.connect()) {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onReconnect();
					}
				});
				return;
			} else {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onConnectError("Trying to use an existing mBluetoothGatt for connection.");
					}
				});
				close();
			}
		}
		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onConnectError("Device not found.  Unable to connect.");
				}
			});
		}
		// We want to directly connect to the device, so we are setting the autoConnect
		// parameter to false.
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		// Arms the connect timeout. It is never removed; connectRequested decides whether it still
		// acts.
		if (handler != null) {
			Message msg = handler.obtainMessage(0, callback);
			handler.sendMessageDelayed(msg, connectTimeout);
		}
		Log.d(TAG, "Trying to create a new connection.");
		// Remembered so that the next connect to this address tries the existing gatt first.
		deviceAddress = address;
		return;
		// -连接通用BLE设备------------------end-----------<<
	}

	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * 写入非系统特征
	 * 
	 * @param characteristic
	 *            characteristic to write
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized_writeCharacteristic");
			return;
		}
		// Cleared before the write and set back only by onCharacteristicWrite with GATT_SUCCESS.
		lastWriteDone = false;
		bluetoothGatt.writeCharacteristic(characteristic);
	}


	/**
	 * Sets notification on a given characteristic and writes the enable-notification
	 * value to each of its descriptors.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            Value passed to setCharacteristicNotification.
	 */
	public void enableNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	  // Every descriptor is written with ENABLE_NOTIFICATION_VALUE, whatever enabled is.
	  for(BluetoothGattDescriptor dp : characteristic.getDescriptors()){
			  dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			  bluetoothGatt.writeDescriptor(dp);
	     	}
	}

	/**
	 * Implements callback methods for GATT events that the app cares about. For example,
	 * connection change and services discovered.
	 */

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
			Logger.info("newState=", newState + "status=" + status);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Cleared so that the pending timeout message does nothing.
				connectRequested.set(false);
				// 连接状态连接成功
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onConnected();
						// Attempts to discover services after successful connection.
						if (bluetoothGatt != null) {
							// Service discovery starts only after onConnected has run; its result
							// arrives in onServicesDiscovered.
							Log.i(TAG, "Attempting to start service discovery:" + bluetoothGatt.discoverServices());
						}
					}
				});
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// 连接状态连接断开
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							// Status 0 is a normal disconnect; any other status is reported as a
							// connect error. Both paths close the gatt, so the next connect builds
							// a new one.
							if (status == 0) {
								callback.onDisconnected();
								close();
							} else {
								BluetoothLeService.this.close();
								callback.onConnectError("status=" + status);
							}
						}
					});
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onServicesDiscovered();
					}
				});
			} else {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onServicesDiscoveryFailed(status);
					}
				});
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
				int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (characteristic == null) {
					return;
				}
				// The first response stops the poll and its timeout.
				if (awaitingResponse) {
					awaitingResponse = false;
					if (pollTask != null) {
						pollTask.cancel();
					}
					pollTask = null;
					handler.removeCallbacks(pollTimeoutRunnable);
				}
				// Unlike the other events, data is delivered on the GATT callback thread, not
				// posted to the main thread.
				callback.onDataReceived(characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
				final int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				lastWriteDone = true;
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onWriteSuccess();
					}
				});
			} else {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onWriteFailed(status);
						Logger.info("onWriteFail","onWriteFail");
					}
				});
			}

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (characteristic == null) {
				return;
			}
			if (awaitingResponse) {
				awaitingResponse = false;
				if (pollTask != null) {
					pollTask.cancel();
				}
				pollTask = null;
				handler.removeCallbacks(pollTimeoutRunnable);
			}
			callback.onDataReceived(characteristic.getValue());
		}
	};

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter through
		// BluetoothManager.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		// The adapter is fetched again on every call, even when the manager is already cached.
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * Disconnects an established connection, or cancels a connection attempt in progress.
	 */
	public void disconnect() {
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
	}

	/**
	 * After using a given BLE device, the app must call this method to ensure resources are
	 * released properly.
	 */
	public void close() {
		// Nulling the gatt makes later read, write and notify calls log and return early.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This should be
	 * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
	 * 
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		// Null before connecting or after close.
		if (bluetoothGatt == null)
			return null;
		return bluetoothGatt.getServices();
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		// Arms the connect timeout for the first connection after binding.
		connectRequested.set(true);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called
		// such that resources are cleaned up properly. Here close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug("onDestroy", "onDestroy !");
		close();
		pollTimer.cancel();
		super.onDestroy();
	}
}
