package com.ralmenix.device_manager.stubs;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ralmenix.device_manager.newapp.common.CodeMapper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN (test source root stubs/): the game-controller adapter, a Bluetooth LE device that
 * can't be had here, played under Robolectric through its Bluetooth shadows. The app's own code
 * runs unchanged against it:
 * - install() turns the phone's default adapter on (with BLE) and lets the app's services bind;
 * - advertise() hands the adapter's advertisement to every scan callback the app has registered
 *   with BluetoothAdapter.startLeScan (a real adapter advertises all the time; the caller's wait
 *   loop calls it each tick). Newer codes advertise their 128-bit service UUID
 *   1403000x-2713-0F0D-segment-F3893DAED0B5 and a local name; the older code 1956 advertises
 *   manufacturer data 59 00 + its address, the UART-style service and a name;
 * - when the app connects, the adapter offers that service with a write and a notify
 *   characteristic and answers each write through the app's own BluetoothGattCallback
 *   (onCharacteristicChanged on the notify characteristic), posted to the main looper one
 *   reply at a time. AdapterDevice holds the state every reply is computed from;
 * - press, switchSlot, reset, sleep and leaveRange play what a user does at the adapter itself:
 *   the notifications it then sends unasked, or the link dropping.
 * - profile(slot) shows what the adapter holds (a slot, or the profile being edited).
 * Which adapter it is: the system property device.code (default 1993).
 */
public class BleAdapterStandIn {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final AdapterDevice device;
    private final BluetoothDevice remote;
    private final byte[] advertisement;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private final Deque<byte[]> pending = new ArrayDeque<>();
    private boolean delivering;

    private BleAdapterStandIn(int code) {
        device = new AdapterDevice(code);
        String address = String.format("C8:47:8C:00:%02d:%02d", code / 100, code % 100);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        remote = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(remote);
        shadowDevice.setName(device.advertisedName());
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::attach);
        advertisement = advertisement(address);
    }

    /** Turns on the phone's Bluetooth and puts the adapter named by -Ddevice.code in range. */
    public static BleAdapterStandIn install() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        shadowAdapter.setEnabled(true);
        // The app talks to the adapter through its own bound services, so they bind as on a phone.
        System.setProperty("robolectric.bindRealServices", "true");
        return new BleAdapterStandIn(Integer.getInteger("device.code", 1993));
    }

    /** The adapter's Bluetooth address, as the device list shows it. */
    public String address() {
        return remote.getAddress();
    }

    /** What the adapter holds: a slot's stored profile, or (slot -1 pad, -2 keyboard) the profile being edited. */
    public byte[] profile(int slot) {
        return device.profile(slot);
    }

    /** One advertising event: every registered scan callback sees the adapter once. */
    public void advertise() {
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            callback.onLeScan(remote, -50, advertisement.clone());
        }
    }

    /** Flags, then the service (or the older manufacturer data and service), then the name. */
    private byte[] advertisement(String address) {
        byte[] record = new byte[62];
        int at = put(record, 0, 0x01, new byte[]{0x06});
        if (device.code == AdapterDevice.OLDER_CODE) {
            byte[] maker = new byte[8];
            maker[0] = 0x59;
            String[] octets = address.split(":");
            for (int i = 0; i < 6; i++) {
                maker[2 + i] = (byte) Integer.parseInt(octets[i], 16);
            }
            at = put(record, at, 0xff, maker);
        }
        at = put(record, at, 0x07, littleEndian(serviceUuid()));
        put(record, at, 0x09, device.advertisedName().getBytes(StandardCharsets.UTF_8));
        return record;
    }

    private static int put(byte[] record, int at, int type, byte[] data) {
        record[at] = (byte) (data.length + 1);
        record[at + 1] = (byte) type;
        System.arraycopy(data, 0, record, at + 2, data.length);
        return at + 2 + data.length;
    }

    private static byte[] littleEndian(UUID uuid) {
        byte[] bytes = new byte[16];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (uuid.getLeastSignificantBits() >> (8 * i));
            bytes[8 + i] = (byte) (uuid.getMostSignificantBits() >> (8 * i));
        }
        return bytes;
    }

    /** Service (1), write (2) and notify (3) UUIDs. */
    private UUID uuid(int which) {
        if (device.code == AdapterDevice.OLDER_CODE) {
            return UUID.fromString("6E40000" + which + "-B5A3-F393-E0A9-E50E24DCCA9E");
        }
        return UUID.fromString("1403000" + which + "-2713-0F0D-" + CodeMapper.toDeviceCode(device.code) + "-F3893DAED0B5");
    }

    private UUID serviceUuid() {
        return uuid(1);
    }

    /** The app's connectGatt: offer the service and report the connection once it has the gatt. */
    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        app = shadowGatt.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(serviceUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writeCharacteristic = new BluetoothGattCharacteristic(uuid(2),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(uuid(3),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeCharacteristic);
        service.addCharacteristic(notifyCharacteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        shadowGatt.setGattCallback(new Link());
        pending.clear();
        main.post(() -> shadowGatt.notifyConnection(remote.getAddress()));
    }

    /** A write reaches the adapter: it answers on the main looper, one notification per turn. */
    private void received(byte[] request) {
        send(device.answer(request));
    }

    private void send(List<byte[]> notifications) {
        pending.addAll(notifications);
        if (!delivering) {
            deliverNext();
        }
    }

    /** The user holds these buttons on the controller (bit n = button n of the live report). */
    public void press(long buttons) {
        main.post(() -> send(device.press(buttons)));
    }

    /** The user picks slot (0-7) of the running mode on the adapter. */
    public void switchSlot(int slot) {
        main.post(() -> send(Collections.singletonList(device.switchSlot(slot))));
    }

    /** The adapter is reset (08). */
    public void reset() {
        main.post(() -> send(Collections.singletonList(device.event(0x08))));
    }

    /** The adapter asks for the tournament setting (0A 03). */
    public void tournament() {
        main.post(() -> send(Collections.singletonList(device.event(0x0a, 3))));
    }

    /** The adapter goes to sleep (0A 02). */
    public void sleep() {
        main.post(() -> send(Collections.singletonList(device.event(0x0a, 2))));
    }

    /** The adapter leaves the phone's range: the link drops with a timeout status (8). */
    public void leaveRange() {
        main.post(() -> app.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED));
    }

    private void deliverNext() {
        byte[] reply = pending.poll();
        delivering = reply != null;
        if (reply != null) {
            notifyCharacteristic.setValue(reply);
            app.onCharacteristicChanged(gatt, notifyCharacteristic, reply);
            main.post(this::deliverNext);
        }
    }

    /** Stands between the gatt and the app's callback: passes every event on, and takes the writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // As on a phone, the event comes a turn later, and not at all once the app has closed the gatt.
            main.post(() -> {
                if (!((ShadowBluetoothGatt) Shadow.extract(g)).isClosed()) {
                    app.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The bytes are taken now: the app reuses its buffer for the next write.
            byte[] request = characteristic.getValue() == null ? null
                    : Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
            app.onCharacteristicWrite(g, characteristic, status);
            if (characteristic == writeCharacteristic) {
                main.post(() -> received(request));
            }
        }
    }
}
