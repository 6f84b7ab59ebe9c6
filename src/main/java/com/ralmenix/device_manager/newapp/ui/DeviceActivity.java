package com.ralmenix.device_manager.newapp.ui;

import android.bluetooth.BluetoothAdapter;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.DeviceListAdapter;
import com.ralmenix.device_manager.androidapp.adapter.OnlineDeviceAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.ItemClickListener;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.profile.ProductInfo;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.ui.SettingAboutActivity;
import com.ralmenix.device_manager.androidapp.ui.SettingDeviceNameActivity;
import com.ralmenix.device_manager.androidapp.ui.SysProfileDetailsActivity;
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
import com.ralmenix.device_manager.newapp.ble.device.BluetoothLeDevice;
import com.ralmenix.device_manager.newapp.ble.device.DeviceRegistry;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.BleConstants;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.protocol.data.FrameParser;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 设备界面
 */
public class DeviceActivity extends ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener,
        BleCallback {
    private static final String TAG = DeviceActivity.class.getSimpleName();
    /**
     * Action of the ordered broadcast the handler sends with each 1956 device-info frame (type
     * 0x04, subtype 0x01). ACTION_MOUSE_INFO carries the mouse type after a mouse is plugged in or
     * removed, and ACTION_ENTER_EXIT_KEYMAP is a request action whose bytes_20 extra is forwarded
     * to the device.
     */
    public static String ACTION_DEVICE_INFO = "com.ralmenix.device.manager.device.info";
    public static String ACTION_MOUSE_INFO = "com.ralmenix.device.manager.mouse.info";
    public static String ACTION_ENTER_EXIT_KEYMAP = "com.ralmenix.device.manager.enter_or.exit.keymap";
    /* 蓝牙4.0相关 */
    // 连接设备
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set when the bound service connects and set to null in onDestroy. The tap handler,
     * forwardBleData and the test write call it directly, so they rely on onServiceConnected
     * having run first.
     */
    private BluetoothLeService bleService;
    /**
     * Notify and write characteristics of the device's service, looked up in onServicesDiscovered.
     * commandCharacteristic receives every outgoing frame, and sendQueuedCommand drops queued
     * packets while it is still null.
     */
    private BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGattCharacteristic commandCharacteristic;
    /**
     * Created in afterInit. Heartbeat timeouts, 1956 0x04 frames and several delayed jumps back to
     * the search screen go through it, so their toasts and activity changes run on the handler's
     * thread.
     */
    private Handler handler;
    /* 定时器相关 */
    private Timer timer = new Timer();
    /**
     * The Timer exists from construction, but no task is scheduled until a startTimerAction
     * broadcast. A cancelled java.util.Timer cannot take new tasks, so the start path builds a new
     * Timer and a new HeartbeatTask each time.
     */
    private TimerTask heartbeatTask;
    /**
     * Millisecond timestamps compared by HeartbeatTask. lastSendTime is set by each forwarded or
     * test write and by each 1956 frame. lastReceiveTime is set by each 1956 frame and reset to 0
     * after every heartbeat tick.
     */
    private long lastSendTime = 0;
    private long lastReceiveTime = 0;
    /**
     * Decides whether a heartbeat tick may raise a timeout. It is cleared on a timeout and by the
     * stop broadcast, and set by the start broadcast.
     */
    private boolean timerActive = false;
    /**
     * Besides following the timer broadcasts, this flag decides whether a 1956 0x03/0x01 status
     * frame is processed at all in onDataReceived.
     */
    public static boolean timerEnabled = true;   // 定时器控制开关

    /* 界面相关控件 */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ListView offlineListView;
    /**
     * deviceAdapter shows scannedDevices and offlineAdapter shows offlineDevices. Both adapters
     * keep the list objects they were built with, so after initViews the lists are refilled in
     * place rather than replaced.
     */
    private OnlineDeviceAdapter deviceAdapter;
    private DeviceListAdapter offlineAdapter;
    /**
     * Device the user tapped. onServicesDiscovered takes its device code to choose the UUIDs and
     * the next screen.
     */
    private ProductInfo selectedDevice;
    /**
     * Rebuilt from scanResults on every scan broadcast. offlineDevices starts as the saved
     * connection list and loses each entry whose MAC address appears in a scan.
     */
    private List<ProductInfo> scannedDevices = new ArrayList<>();
    private List<ProductInfo> offlineDevices = new ArrayList<>();

    /* 数据与存储 */
    private DatabaseAccess deviceRepository;
    /* 连接设备 */
    private String macAddress;
    /**
     * Display name saved with the MAC address in tBleConnect on a fresh connection. It falls back
     * to the device_unknowname string when the scanned name is empty.
     */
    String deviceName = "";

    /* 接收蓝牙设备相关信息 */
    // 接收名字
    private String tacName = "";
    /**
     * Name assembly buffers. The 1956 branch fills the 64-byte one from four 16-byte frames
     * counted by tacNameSegment, and the other branch fills the 32-byte one from two 16-byte
     * frames chosen by byte 2.
     */
    private byte[] tacNameBuffer = new byte[64];
    private byte[] tacNameBuffer32 = new byte[32];
    private int tacNameSegment = 0; // 名字分段接收序号
    // 配置文件接收相关
    private int receivedCount = 0;
    /**
     * Profile reassembly state shared across frames. receivedCount counts the bytes stored, and
     * checkSumSum adds each stored byte as a value from 0 to 255. checkSumError marks a frame that
     * would overflow the buffer or, in the non-1956 branch, a frame for another profile. The end
     * frame compares the sum, then resets all of them.
     */
    private int checkSumSum = 0;
    /**
     * Type number taken from the last requestProfileAction broadcast and echoed back in
     * responseProfileAction broadcasts. A value of -1 in that extra reports a failed checksum.
     */
    private int typeInt = -1;
    /**
     * Receive buffers: 404 bytes for the 1956 branch, 320 bytes for device code 1990 and 256 bytes
     * for other codes. Each buffer is replaced by a new array after its end frame, because the old
     * one has been handed to a broadcast or the database.
     */
    private byte[] profileBuffer404 = new byte[404];
    private byte[] profileBuffer256 = new byte[256];
    private byte[] profileBuffer320 = new byte[320];
    private boolean checkSumError = false;


    // 支持多包数据发送
    private int sequenceIndex = 0;
    /**
     * Paging state for multi-frame sends. sequenceTotal is -1 when no transfer runs and is fixed
     * from the first packet's page count. sequenceIndex is the page now being sent; the device's
     * acknowledgements advance it for 0x88 and 0x90, and the send loop advances it for 0xa0.
     */
    private int sequenceTotal = -1;
    /**
     * One 20-byte BLE write. The 0x88, 0x90 and checksum paths allocate a fresh array, while the
     * 0xa0 page loop refills the current one.
     */
    private byte[] sendBuffer = new byte[20];
    /**
     * Header parts of a 0x90 send, kept for all its pages. commandType and commandSubType come
     * from the packet's block and area codes, and commandFlag from its profile mode.
     * onDataReceived 0x11 checks the echoed byte 1 against commandFlag and deviceId.
     */
    private int commandType = -1;
    private int commandSubType = -1;
    private int commandFlag = -1;
    /**
     * Activity tag of the packet being sent. It is copied into most receiveFromBle responses so
     * the right screen acts on the reply.
     */
    private String commandTag = "";
    /**
     * The packet being sent and its bytes. An acknowledgement that leaves pages unsent cuts the
     * first 16 bytes off, lowers the page count and puts currentCommand back in the queue.
     */
    private RequestPacket currentCommand;
    private byte[] payload;
    /**
     * True while a send loop runs. It is volatile so the receiver thread sees it when deciding
     * whether to start a new CommandThread.
     */
    private volatile boolean sending = false;
    /**
     * Device id taken from byte 1 of the last 0x9c command; it is -1 until then. It fills the low
     * bits of byte 1 in 0x90 frames and byte 1 of 0xa0 frames.
     */
    private int deviceId = -1;

    // 配置号
    private int profileId = 0;

    // 档位号
    private int slot0Id = -1;
    /**
     * slot0Id to slot3Id hold bytes 13 to 16 of a non-1956 status frame, the active profile in
     * each of four modes. A downloaded profile gets Flag 1 when its id minus its mode base equals
     * that mode's slot. profileId, taken from byte 1 of the last 0x98 command, is the id whose
     * 0x19 frames are accepted.
     */
    private int slot1Id = -1;
    private int slot2Id = -1;
    private int slot3Id = -1;

    /* 扫描设备结果集与管理 */
    private DeviceRegistry scanResults = new DeviceRegistry();

    /**
     * On each scan result the online list is rebuilt from the whole registry instead of appending
     * one entry. The registry's sort order and its handling of repeated devices therefore decide
     * what is shown.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.scan_result")) {
                BluetoothLeDevice scanResult = intent.getParcelableExtra("bleDevice");
                scanResults.addDevice(scanResult);
                scannedDevices.clear();
                if (scanResults == null) {
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    // Each registry entry becomes a ProductInfo with its address, name and type.
                    // The type becomes the device code that later picks the UUIDs and the main
                    // screen.
                    for (int i = 0; i < scanResults.getSortedDevices().size(); i++) {
                        ProductInfo device = new ProductInfo();
                        device.setMacAddress(scanResults.getSortedDevices().get(i).getAddress());
                        device.setName(scanResults.getSortedDevices().get(i).getDeviceName());
                        device.setDeviceCode(scanResults.getSortedDevices().get(i).getType());
                        scannedDevices.add(device);
                    }

                    // A saved device that appears in the scan is taken out of the offline list, so
                    // it is listed once, as online.
                    if (!StringUtils.isEmpty(offlineDevices)) {
                        for (ProductInfo scannedDevice : scannedDevices) {
                            for (int j = 0; j < offlineDevices.size(); j++) {
                                if (!StringUtils.isEmpty(offlineDevices.get(j).getMacAddress())) {
                                    if (offlineDevices.get(j).getMacAddress().equals(
                                            scannedDevice.getMacAddress())) {
                                        offlineDevices.remove(offlineDevices.get(j));
                                    }
                                }
                            }
                        }
                    }
                    deviceAdapter.notifyDataSetChanged();
                    offlineAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Ignores the values passed in and asks for the device title, a back button and no save
     * button.
     */
    @Override
    public void setToolbarConfig(int titleRes, boolean showBack, boolean showSave) {
        super.setToolbarConfig(R.string.device_title, true, false);
    }

    /**
     * 初始化视图
     */
    @Override
    public void initViews() {
        // Finds the views and sets up the two lists. When a device repository exists, it also
        // registers receivers, binds BluetoothLeService and starts the first scan. Without a
        // repository it clears the activity stack and opens BleSearchActivity before registering
        // the context receiver or binding. For the same reason, onDestroy checks deviceRepository
        // before unbinding.
        offlineListView = (ListView) findViewById(R.id.offline_listview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        swipeRefresh.setEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // 布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        // 分隔线
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.main_color);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(this);
        deviceRepository = AppActivityManager.getInstance().getDeviceController();
        if (deviceRepository == null) {
            ActivityStackManager.getInstance().clearActivities();
            startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
            return;
        }

        // Must be assigned before offlineAdapter is built below. The adapter keeps this list
        // object, and later updates only change its contents.
        offlineDevices = deviceRepository.listBleConnections();

        // Registered with the context, not LocalBroadcastManager, using the priority-666 filter.
        // The GATT, request and timer actions arrive here.
        registerReceiver(bleDataReceiver, createBroadcastFilter());

        // 设备项点击事件
        deviceAdapter = new OnlineDeviceAdapter(this, scannedDevices, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (!ClickFilter.isRapidClick(R.id.recycler_view)) {
                    selectedDevice = scannedDevices.get(position);
                    if (StringUtils.isEmpty(selectedDevice.getName())) {
                        deviceName = getResources().getString(R.string.device_unknowname);
                    } else {
                        deviceName = selectedDevice.getName();
                    }
                    macAddress = selectedDevice.getMacAddress();
                    bleService.connect(macAddress, true);
                    InputUtils.showLoadingDialogSeparateCancel(DeviceActivity.this, false, false);
                }
            }
        });
        offlineAdapter = new DeviceListAdapter(this, offlineDevices);
        recyclerView.setAdapter(deviceAdapter);
        offlineListView.setAdapter(offlineAdapter);
        offlineListView.setClickable(false);
        // Screens send packets through send2Ble and the scanner reports through scan_result. Both
        // are local broadcasts, so these receivers only see broadcasts sent inside this app.
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction("com.ralmenix.device_manager.new.send2Ble");
        LocalBroadcastManager.getInstance(this).registerReceiver(sendCommandReceiver, sendFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, new IntentFilter("com.ralmenix" +
                ".device_manager.scan_result"));
        // Binding leads to onServiceConnected, which registers this activity as the BleCallback.
        // No connection callbacks reach the activity before that.
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        // Asks the scanner to clear and start 100 ms from now.
        finishRefreshAfterDelay(100);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void setContentLayout() {
        // Sets the activity layout whose views initViews looks up, and keeps the system Bluetooth
        // adapter.
        setContentView(R.layout.activity_device);
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * 初始化事件
     */
    @Override
    public void afterInit() {
        // The no-argument Handler binds to the Looper of the thread that calls afterInit, so that
        // thread must have one, and all the work below runs there. Message codes: 0 asks the user
        // to turn Bluetooth on and closes this screen, 3 carries a 1956 0x04 frame, -1 is a
        // heartbeat timeout and 16 a disconnect.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0://提醒要去打开蓝牙
                        ToastUtil.show(DeviceActivity.this, R.string.close_open_ble);
                        AppActivityManager.getInstance().finishActivity(DeviceActivity.this);
                        break;
                    case 3:
                        final byte[] data = msg.getData().getByteArray("data");
                        // Byte 1 of the 0x04 frame selects the subtype: 0x01 is device info and
                        // 0x02 mouse state. Other subtypes are ignored.
                        switch (data[1] & 0xff) {
                            case 0x01:
                                int[] arr = new int[18];
                                for (int i = 0; i < 18; i++) {
                                    arr[i] = data[2 + i] & 0xff;
                                }
                                Intent chFiInt = new Intent(ACTION_DEVICE_INFO);
                                chFiInt.putExtra("data", data);
                                sendOrderedBroadcast(chFiInt, null);
                                // 存储设备类型

                                PreferenceUtils.putInt(DeviceActivity.this, AppConstants.deviceTypeKey, data[12]);

                                // Byte 12 has been saved as the device type. Next, all tSysprofile
                                // rows 0 to 15 get flag 0, then the row in byte 13 and the row in
                                // byte 14 plus 8 get flag 1. A byte of 0xff reads as -1 and skips
                                // its step. For byte 13 = 2 and byte 14 = 3, rows 2 and 11 are
                                // flagged.
                                ContentValues cv = new ContentValues();
                                cv.put("flag", 0);
                                for (int i = 0; i < 16; i++) {
                                    AppActivityManager.getInstance().getDeviceController().updateByLongId(
                                            "tSysprofile", cv, (long) i);
                                }
                                if (data[13] != -1) {
                                    cv = new ContentValues();
                                    cv.put("flag", 1);
                                    AppActivityManager.getInstance().getDeviceController().updateByLongId(
                                            "tSysprofile", cv, (long) data[13]);
                                }
                                if (data[14] != -1) {
                                    cv = new ContentValues();
                                    cv.put("flag", 1);
                                    AppActivityManager.getInstance().getDeviceController().updateByLongId(
                                            "tSysprofile", cv, (long) (data[14] + 8));
                                }
                                break;
                            case 0x02:
                                // Byte 2 of a mouse frame: 0x01 means a mouse was plugged in, and
                                // any other value is treated as removal.
                                switch (data[2] & 0xff) {

                                    case 0x01:
                                        // The mouse id is read as two hex strings, byte 6 then
                                        // byte 5 and byte 4 then byte 3, so each pair is written
                                        // high byte first. InputUtils maps the pair to the stored
                                        // mouse type and saves the DPI setting from bytes 7 and 8.
                                        String id1 = InputUtils.toHexByte(data[6]) + InputUtils.toHexByte
                                                (data[5]);
                                        String id2 = InputUtils.toHexByte(data[4]) + InputUtils.toHexByte
                                                (data[3]);
                                        PreferenceUtils.putInt(DeviceActivity.this, "mouse_type",
                                                InputUtils.getModeByCode(id2, id1));
                                        InputUtils.saveDpiType(DeviceActivity.this, id2, id1, data[7] & 0xff, data[8] &
                                                0xff);
                                        ToastUtil.show(DeviceActivity.this, R.string.mouse_insert);
                                        Intent intent = new Intent(ACTION_MOUSE_INFO);
                                        intent.putExtra("mouse_type", InputUtils.getModeByCode(id2, id1));
                                        sendBroadcast(intent);
                                        break;

                                    case 0x02:
                                        ToastUtil.show(DeviceActivity.this, R.string.mouse_quit);
                                        // On removal the preferences get dpi_type 100 and
                                        // mouse_type 1, while the broadcast carries mouse_type 100
                                        // to its listeners.
                                        PreferenceUtils.putInt(DeviceActivity.this, "dpi_type", 100);
                                        PreferenceUtils.putInt(DeviceActivity.this, "mouse_type", 1);

                                        Intent intent2 = new Intent(ACTION_MOUSE_INFO);
                                        intent2.putExtra("mouse_type", 100);
                                        sendBroadcast(intent2);
                                        break;

                                    default:
                                        ToastUtil.show(DeviceActivity.this, R.string.mouse_quit);
                                        PreferenceUtils.putInt(DeviceActivity.this, "dpi_type", 100);
                                        PreferenceUtils.putInt(DeviceActivity.this, "mouse_type", 1);

                                        Intent intent3 = new Intent(ACTION_MOUSE_INFO);
                                        intent3.putExtra("mouse_type", 100);
                                        sendBroadcast(intent3);
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case -1:
                        // Heartbeat timeout from HeartbeatTask. The timer is stopped first, so no
                        // further timeouts are posted while all screens finish and the search
                        // screen opens.
                        Logger.info("ble", "bleError!");
                        //停止心跳包检测定时器计时
                        timerActive = false;
                        if (timer != null) {
                            timer.cancel();
                        }
                        heartbeatTask = null;
                        Logger.info("long", "" + msg.getData().getLong("long"));
                        Logger.info("endtime", "" + msg.getData().getLong("endtime"));
                        Logger.info("MainTimerFlag", "" + MainFragment.fragmentActive);
                        InputUtils.dismissLoadingDialog();
                        ToastUtil.show(DeviceActivity.this, R.string.ble_data_error);
                        AppActivityManager.getInstance().finishAll();
                        startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
                        break;
                    case 16:
                        // Disconnect notice: show a toast, clear the stack and go back to
                        // scanning.
                        ToastUtil.show(DeviceActivity.this, R.string.main_disconnect);
                        ActivityStackManager.getInstance().clearActivities();
                        startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * One packet object is reused for every response. sendResponse is synchronized so the four
     * fields of a response are set together before its broadcast is sent.
     */
    private ResponsePacket dataPacket = new ResponsePacket();
    /**
     * Wraps a device reply in the receiveFromBle local broadcast. requestCode names the reply
     * type, res is the raw frame or null, and flag is 1 for success and 0 for failure in the calls
     * below. page is the activity tag the reply is meant for.
     */
    private synchronized void sendResponse(int requestCode, byte[] res, int flag, String page) {
        Intent i = new Intent("com.ralmenix.device_manager.new.receiveFromBle");
        dataPacket.setBytes(res);
        dataPacket.setState(flag);
        dataPacket.setResponseCode(requestCode);
        dataPacket.setActivity(page);
        i.putExtra("Value", dataPacket);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Runs on the main Looper after the delay, so the swipe spinner is changed on the UI thread.
     * The clearAndStart order makes the scanner drop old results and scan again.
     */
    private void finishRefreshAfterDelay(long delayMillis) {
        // 延时后重新开始扫描并结束刷新
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.ralmenix.device_manager.scan_order");
                intent.putExtra("order", "clearAndStart");
                LocalBroadcastManager.getInstance(DeviceActivity.this).sendBroadcast(intent);
                swipeRefresh.setRefreshing(false);
            }
        }, delayMillis);
    }

    /**
     * Writes the request's bytes_20 extra on a new thread. While MainFragment.fragmentActive is
     * true (a test write sets it and each 1956 frame clears it), the thread polls every 200 ms, so
     * a forwarded request waits for the reply to an outstanding test write. The write and the
     * lastSendTime update run under the activity's lock, the same lock used by claimSending and
     * sendResponse.
     */
    private void forwardBleData(final Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (MainFragment.fragmentActive) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                synchronized (DeviceActivity.this) {
                    commandCharacteristic.setValue(intent.getByteArrayExtra("bytes_20"));
                    bleService.writeCharacteristic(commandCharacteristic);
                    lastSendTime = System.currentTimeMillis();
                }
            }
        }).start();
    }

    /**
     * Test-and-set under the activity lock. When no send loop runs, it marks one as running and
     * returns true to exactly one caller.
     */
    private synchronized boolean claimSending() {
        if (sending) {
            return false;
        }
        sending = true;
        return true;
    }

    // 依次发送队列中的命令
    private void sendQueuedCommand() {
        // Sends one queued packet, waits 40 ms, releases the sending flag, then calls itself to
        // send the next. A burst of N packets therefore nests N calls on whichever thread started
        // the loop: a CommandThread, or the thread delivering an acknowledgement that re-queued a
        // page. A caller that loses claimSending returns at once.
        if (claimSending()) {
            RequestPacket item;
            if (commandQueue != null) {
                item = commandQueue.poll();
            } else {
                item = null;
            }
            sending = true;
            // An empty queue ends the loop and frees the flag for the next CommandThread.
            if (item == null) {
                sending = false;
                return;
            }
            // Kept so the 0x09 and 0x11 acknowledgements can re-queue the unsent rest of this
            // packet.
            this.currentCommand = item;
            this.commandTag = currentCommand.getActivity();

            // Nothing can be written before onServicesDiscovered has found the write
            // characteristic. Until then, packets are taken off the queue and dropped.
            if ((bleService != null && commandCharacteristic != null) && item.getBytes() != null) {
                switch (item.getRequestCode()) {

                    // Only 0x82 packets whose second byte is 1 or 2 are written; other 0x82
                    // packets are consumed without a write.
                    case 0x82:
                        switch (item.getBytes()[1]) {
                            case 1:
                            case 2:
                                commandCharacteristic.setValue(item.getBytes());
                                bleService.sendCommand(commandCharacteristic, true);
                                break;
                        }
                        break;

                    case 0x46:
                        commandCharacteristic.setValue(item.getBytes());
                        bleService.sendCommand(commandCharacteristic, false);
                        break;

                    case 0x88:
                        // 0x88 page frame: byte 0 is 0x88, byte 1 is 2, byte 2 is the page index,
                        // then bytes 0 to 15 of the remaining payload, so every page must hold at
                        // least 16 bytes. Each later page is sent only after a 0x09 reply. For a
                        // 48-byte, 3-page packet, page 0 sends bytes 0 to 15. The first reply
                        // re-queues 32 bytes as page 1 and the next re-queues 16 bytes as page 2.
                        // The reply to page 2 matches sequenceTotal - 1 and reports success.
                        if (sequenceTotal == -1) {
                            sequenceTotal = item.getPageNum();
                        }
                        payload = item.getBytes();
                        sendBuffer = new byte[20];
                        sendBuffer[0] = (byte) (0x88);
                        sendBuffer[1] = 2;
                        sendBuffer[2] = (byte) sequenceIndex;
                        System.arraycopy(payload, 0, sendBuffer, 3, 16);
                        commandCharacteristic.setValue(sendBuffer);
                        bleService.sendCommand(commandCharacteristic, true);
                        break;

                    case 0x90:
                        // 0x90 frame layout. Byte 1 holds the profile mode in the top bit and the
                        // device id below it. Byte 2 holds the block code in the high nibble and
                        // the area code in the low nibble. Byte 3 holds the page index in the high
                        // nibble and the page length in the low nibble, with 16 written as 0. For
                        // mode 1, device 3, block 2, area 5 and page 1 of 10 bytes, these bytes
                        // are 0x83, 0x25 and 0x1A.
                        commandType = item.getBlockCode();
                        commandSubType = item.getAreaCode();
                        if (sequenceTotal == -1) {
                            sequenceTotal = item.getPageNum();
                        }
                        payload = item.getBytes();
                        commandFlag = item.getProfileMode();
                        // A page count of 1 marks the last page, which copies only what is left
                        // and must hold at most 16 bytes. Earlier pages carry exactly 16 bytes and
                        // wait for a 0x11 reply before the next page is sent.
                        if (item.getPageNum() == 1) {
                            sendBuffer = new byte[20];
                            sendBuffer[0] = (byte) item.getRequestCode();
                            sendBuffer[1] = (byte) ((commandFlag << 7) + deviceId);
                            sendBuffer[2] = (byte) ((commandType << 4) + commandSubType);
                            if (payload.length == 16) {
                                sendBuffer[3] = (byte) ((sequenceIndex << 4) + 0);
                            } else {
                                sendBuffer[3] = (byte) ((sequenceIndex << 4) + payload.length);
                            }
                            for (int i = 4; i < payload.length + 4; i++) {
                                sendBuffer[i] = payload[i - 4];
                            }
                            commandCharacteristic.setValue(sendBuffer);
                            bleService.sendCommand(commandCharacteristic, true);
                        } else {
                            sendBuffer = new byte[20];
                            sendBuffer[0] = (byte) item.getRequestCode();
                            sendBuffer[1] = (byte) ((commandFlag << 7) + deviceId);
                            sendBuffer[2] = (byte) ((commandType << 4) + commandSubType);
                            sendBuffer[3] = (byte) ((sequenceIndex << 4) + 0);
                            Logger.debug("info", payload.length + "--" + sequenceIndex + "--");
                            System.arraycopy(payload, 0, sendBuffer, 4, 16);
                            commandCharacteristic.setValue(sendBuffer);
                            bleService.sendCommand(commandCharacteristic, true);

                        }
                        break;

                    case 0x98:
                        // Remembers the profile id in byte 1. Only 0x19 frames for this profile
                        // are then stored, and the saved row gets this id.
                        profileId = item.getBytes()[1];
                        Logger.info("num", profileId + "");
                        commandCharacteristic.setValue(item.getBytes());
                        bleService.sendCommand(commandCharacteristic, true);
                        break;

                    case 0x9c:
                        // Remembers the device id in byte 1 for the headers of later 0x90 and 0xa0
                        // frames.
                        deviceId = item.getBytes()[1];
                        commandCharacteristic.setValue(item.getBytes());
                        bleService.sendCommand(commandCharacteristic, true);
                        break;

                    case 0xa0:

                        // 0xa0 sends every page in one go, without waiting for replies between
                        // pages.
                        if (sequenceTotal == -1) {
                            sequenceTotal = item.getPageNum();
                        }
                        payload = item.getBytes();
                        // 逐包发送，最后发送校验和包
                        while (sequenceIndex != sequenceTotal) {
                            // Spins until BluetoothLeService.lastWriteDone is true, then sends
                            // 0x20, the device id, the page index, 0x10 and 16 payload bytes from
                            // offset index * 16, and pauses 30 ms. The payload must hold
                            // sequenceTotal * 16 bytes; with 3 pages the offsets are 0, 16 and 32.
                            if (BluetoothLeService.lastWriteDone) {
                                sendBuffer[0] = 0x20;
                                sendBuffer[1] = (byte) deviceId;
                                sendBuffer[2] = (byte) sequenceIndex;
                                sendBuffer[3] = 0x10;
                                System.arraycopy(payload, sequenceIndex * 0x10, sendBuffer, 4, 16);
                                Logger.debug("pos", "" + sequenceIndex);
                                commandCharacteristic.setValue(sendBuffer);
                                bleService.sendCommand(commandCharacteristic, false);
                                sequenceIndex++;
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // After the pages, a closing frame carries sequenceTotal as its index, 0
                        // as its length, and the sum of all payload bytes (each counted 0 to 255)
                        // in four bytes, low byte first. A sum of 1000 (0x3E8) is written E8 03 00
                        // 00. sequenceTotal stays set until the 0x21 reply clears it.
                        sequenceIndex = 0;
                        long checkSum = 0;
                        int[] arr = new int[payload.length];
                        for (int i = 0; i < payload.length; i++) {
                            arr[i] = (payload[i] & 0xff);
                            checkSum += arr[i];
                        }
                        sendBuffer = new byte[20];
                        sendBuffer[0] = 0x20;
                        sendBuffer[1] = (byte) deviceId;
                        sendBuffer[2] = (byte) sequenceTotal;
                        sendBuffer[3] = 0;
                        sendBuffer[4] = (byte) (checkSum & 0xFF);
                        sendBuffer[5] = (byte) ((checkSum >> 8) & 0xFF);
                        sendBuffer[6] = (byte) ((checkSum >> 16) & 0xFF);
                        sendBuffer[7] = (byte) ((checkSum >> 24) & 0xFF);

                        commandCharacteristic.setValue(sendBuffer);
                        bleService.sendCommand(commandCharacteristic, true);
                        Logger.debug("checksum", "checksum 包!");
                        break;

                    case 0xa4:
                        commandCharacteristic.setValue(item.getBytes());
                        bleService.sendCommand(commandCharacteristic, true);
                        break;

                    case 0xc2:
                        commandCharacteristic.setValue(item.getBytes());
                        bleService.sendCommand(commandCharacteristic, true);
                        break;

                    case 0xd8:
                        commandCharacteristic.setValue(item.getBytes());
                        bleService.sendCommand(commandCharacteristic, false);
                        break;

                    case 0xff:
                        commandCharacteristic.setValue(item.getBytes());
                        bleService.sendCommand(commandCharacteristic, true);
                        Logger.info("cancel_send2", "cancel_send2");
                        break;

                    // Unknown request codes are consumed without a write.
                    default:
                        break;
                }
                Logger.info("sendData", "sendData!");
                // This 40 ms gap spaces out consecutive writes taken from the queue.
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The flag is cleared before the recursive call so that call can claim the loop
                // again and send the next packet.
                sending = false;
                sendQueuedCommand();
            } else {
                sending = false;
            }
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        // After binding, the service must initialize; if it fails, all screens are finished and
        // the search screen opens. Otherwise this activity becomes the service's BleCallback. When
        // the restart preference is set, it reconnects at once to device_address, the address
        // saved after the last successful service discovery.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!bleService.initialize()) {

                Logger.info("Test", "Unable to initialize Bluetooth");
                ToastUtil.show(DeviceActivity.this, R.string.initialize_ble_fail);
                AppActivityManager.getInstance().finishAll();
                startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
                return;
            }
            Logger.debug("Service_Connected", "Service Connected");
            bleService.setCallback(DeviceActivity.this);
            if (PreferenceUtils.getBoolean(DeviceActivity.this, "restart")) {
                macAddress = PreferenceUtils.getString(DeviceActivity.this, "device_address");
                //BleService连接蓝牙
                bleService.connect(macAddress, true);
                InputUtils.showLoadingDialogSeparateCancel(DeviceActivity.this, false, false);
            }
        }

        // If the service goes away, the loading dialog is closed, the callback is cleared and all
        // screens are finished.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info("DeviceActivity", "Service Disconnected");
            InputUtils.dismissLoadingDialog();
            bleService.setCallback(null);
            ToastUtil.show(DeviceActivity.this, R.string.service_discovered);
            AppActivityManager.getInstance().finishAll();
        }
    };

    /**
     * Handles the requests that screens send with a bytes_20 extra, plus the heartbeat start and
     * stop orders.
     */
    private final BroadcastReceiver bleDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A profile request also records typeInt, which the replies carry back in
            // responseProfileAction broadcasts.
            if (MainFragment.requestProfileAction.equals(action)) {
                typeInt = intent.getIntExtra("typeInt", -1);
                forwardBleData(intent);
            } else if (SysProfileDetailsActivity.detailsAction.equals(action)
                    || NormalModeFragment.PROFILE_REQUEST_ACTION.equals(action)
                    || SettingDeviceNameActivity.renameAction.equals(action)
                    || ACTION_ENTER_EXIT_KEYMAP.equals(action)) {
                forwardBleData(intent);
            } else if (MainActivity.testBleAction.equals(action)) {
                // The test write goes out at once on the receiver's thread and sets
                // fragmentActive. That holds back forwarded writes until the device's next 1956
                // frame clears it.
                MainFragment.fragmentActive = true;
                commandCharacteristic.setValue(intent.getByteArrayExtra("bytes_20"));
                bleService.writeCharacteristic(commandCharacteristic);
                lastSendTime = System.currentTimeMillis();

            } else if (MainFragment.stopTimerAction.equals(action)) {
                // Stopping cancels the Timer and drops it. With timerEnabled false, onDataReceived
                // also skips 1956 0x03/0x01 status frames.
                timerActive = false;
                timerEnabled = false;
                Logger.info("timer_status", timerEnabled + "");
                if (timer != null) {
                    timer.cancel();
                    heartbeatTask = null;
                    timer = null;
                }
            } else if (MainFragment.startTimerAction.equals(action)) {
                // Starting replaces any existing Timer with a new one whose HeartbeatTask first
                // runs after 4 s and then every 4 s.
                timerActive = true;
                timerEnabled = true;
                Logger.info("timer_status", timerEnabled + "");
                if (timer != null) {
                    timer.cancel();
                    heartbeatTask = null;
                    timer = null;
                }
                heartbeatTask = new HeartbeatTask();
                timer = new Timer();
                timer.schedule(heartbeatTask, 4000, 4000);
            }
        }
    };


    /**
     * Filter for the context receiver. Priority 666 sets its place among receivers of ordered
     * broadcasts for these actions.
     */
    private static IntentFilter createBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(666);
        intentFilter.addAction("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.ralmenix.device.manager.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.ralmenix.device.manager.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(SysProfileDetailsActivity.detailsAction);
        intentFilter.addAction(SettingDeviceNameActivity.renameAction);
        intentFilter.addAction(MainFragment.requestProfileAction);
        intentFilter.addAction(NormalModeFragment.PROFILE_REQUEST_ACTION);
        intentFilter.addAction(ACTION_ENTER_EXIT_KEYMAP);
        intentFilter.addAction(MainActivity.testBleAction);
        intentFilter.addAction(MainFragment.stopTimerAction);
        intentFilter.addAction(MainFragment.startTimerAction);
        return intentFilter;
    }


    /**
     * Refills the offline list in place from the repository, empties the online list and the scan
     * registry, shows the spinner, and restarts scanning after 200 ms. The lists are refilled
     * rather than replaced because the adapters hold them.
     */
    @Override
    public void onRefresh() {
        scannedDevices.clear();
        offlineDevices.clear();
        for (int i = 0; i < deviceRepository.listBleConnections().size(); i++) {
            offlineDevices.add(deviceRepository.listBleConnections().get(i));
        }
        deviceAdapter.notifyDataSetChanged();
        offlineAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        scanResults.clear();
        finishRefreshAfterDelay(200);
    }

    /**
     * The connection attempt timed out: close the dialog and empty the online list so new scan
     * results rebuild it.
     */
    @Override
    public void onConnectTimeout() {
        Logger.debug("timeout", "timeout");
        InputUtils.dismissLoadingDialog();
        scannedDevices.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * A reconnect empties the online list, which the next scan result refills.
     */
    @Override
    public void onReconnect() {
        scannedDevices.clear();
    }

    /**
     * Runs when GATT services are found. It closes the dialog, forgets copied profile names and
     * stops scanning. It then picks the UUIDs from the device code, records the connection,
     * enables notifications and opens the main screen for that code.
     */
    @Override
    public void onServicesDiscovered() {
        InputUtils.dismissLoadingDialog();
        ToastUtil.show(DeviceActivity.this, R.string.ble_test);
        AppConstants.ps4CopiedProfileName = "";
        AppConstants.ps3CopiedProfileName = "";
        AppConstants.xinputCopiedProfileName = "";
        AppConstants.keyboardCopiedProfileName = "";

        PreferenceUtils.clear(this, AppConstants.PS4_PROFILE_KEY);
        PreferenceUtils.clear(this, AppConstants.PS3_PROFILE_KEY);
        PreferenceUtils.clear(this, AppConstants.XINPUT_PROFILE_KEY);
        PreferenceUtils.clear(this, AppConstants.KEYBOARD_PROFILE_KEY);

        // 发送停止扫描广播
        Intent intent = new Intent("com.ralmenix.device_manager.scan_order");
        intent.putExtra("order", "stop");
        LocalBroadcastManager.getInstance(DeviceActivity.this).sendBroadcast(intent);

        // The tapped device's code is used when there is one. On the restart path with nothing
        // tapped, the code saved under restart_device_type is used instead.
        int deviceType;
        if (selectedDevice != null || !PreferenceUtils.getBoolean(this, "restart")) {
            deviceType = selectedDevice.getDeviceCode();
        } else {
            deviceType = PreferenceUtils.getInt(this, "restart_device_type");
        }

        // Code 1956 uses a fixed set of three UUIDs. Every other code builds its service, notify
        // and write UUIDs from one template whose fourth group comes from
        // CodeMapper.getUuidSegment, so the three differ only in their first group.
        if (deviceType == 1956) {
            BleConstants.serviceUuid = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
            BleConstants.notifyUuid = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
            BleConstants.writeUuid = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
        } else {
            BleConstants.serviceUuid = "14030001-2713-0F0D-" + CodeMapper.getUuidSegment(deviceType) + "-F3893DAED0B5";
            BleConstants.notifyUuid = "14030003-2713-0F0D-" + CodeMapper.getUuidSegment(deviceType) + "-F3893DAED0B5";
            BleConstants.writeUuid = "14030002-2713-0F0D-" + CodeMapper.getUuidSegment(deviceType) + "-F3893DAED0B5";
        }

        // Only a fresh connection, not a restart, is written to tBleConnect. It inserts or updates
        // the row for this MAC address with the name, the time and state 0.
        if (!PreferenceUtils.getBoolean(this, "restart")) {
            //存储连接的BLE地址
            ContentValues cv = new ContentValues();
            cv.put("macaddress", macAddress);
            cv.put("name", deviceName);
            cv.put("lastcontime", DateUtils.getCurrentTime());
            cv.put("state", 0);
            AppActivityManager.getInstance().getDeviceController().upsertByMacAddress("tBleConnect",
                    cv, "macaddress=?", macAddress);
        }

        // Every discovered service is compared with the chosen UUID; if several match, the last
        // one's characteristics are kept.
        int size = bleService.getSupportedGattServices().size();
        List<BluetoothGattService> services = bleService.getSupportedGattServices();
        for (int i = 0; i < size; i++) {
            if (services.get(i).getUuid().equals(UUID.fromString(BleConstants.serviceUuid))) {
                readCharacteristic = services.get(i).getCharacteristic(UUID.fromString(BleConstants.notifyUuid));
                commandCharacteristic = services.get(i).getCharacteristic(UUID.fromString(BleConstants.writeUuid));
            }
        }

        // Both characteristics are needed. Without them the user is asked to check Bluetooth and
        // the service connection is closed. The address saved here is the one a restart reconnects
        // to.
        if (readCharacteristic != null && commandCharacteristic != null) {
            //存本次连接的BLE地址，用于断线重连
            PreferenceUtils.putString(this, "device_address", macAddress);
            //发送读权限;
            bleService.readCharacteristic(readCharacteristic);
            // 使能 Characteristic 使系统可以接收数据
            bleService.enableNotification(readCharacteristic, true);
            Logger.info("readCharacteristic_success", "readCharacteristic_success");

            // The 250 ms pause gives the first notification setup time to finish before the second
            // starts, because Android's GATT client handles one operation at a time.
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            bleService.enableNotification(commandCharacteristic, true);

            // selectedCode chooses the decoding branch in onDataReceived. Code 1956 opens
            // MainActivity, codes 1992, 1993, 1994 and 1997 open HoriMainActivity, and other codes
            // open no screen.
            CodeMapper.selectedCode = deviceType;
            switch (deviceType) {
                case 1956:
                    startActivity(new Intent(DeviceActivity.this, MainActivity.class));
                    break;
                case 1992:
                    startActivity(new Intent(DeviceActivity.this, HoriMainActivity.class));
                    break;
                case 1993:
                    startActivity(new Intent(DeviceActivity.this, HoriMainActivity.class));
                    break;
                case 1994:
                    startActivity(new Intent(DeviceActivity.this, HoriMainActivity.class));
                    break;
                case 1997:
                    startActivity(new Intent(DeviceActivity.this, HoriMainActivity.class));
                    break;
                default:
                    break;
            }
            // On a restart the new screen appears without a transition animation.
            if (PreferenceUtils.getBoolean(this, "restart")) {
                //执行动画跳过
                overridePendingTransition(0, 0);
            }
        } else {
            ToastUtil.show(DeviceActivity.this, R.string.close_open_ble);
            if (bleService != null) bleService.close();
        }
    }

    @Override
    public void onDisconnected() {
        Logger.debug("disconnect", "disconnect");
    }

    @Override
    public void onWriteSuccess() {

    }

    /**
     * Service discovery failed: show the status code and return to the search screen.
     */
    @Override
    public void onServicesDiscoveryFailed(int status) {
        Toast.makeText(this, "Gatt Fail and status=" + status, Toast.LENGTH_SHORT).
                show();
        ActivityStackManager.getInstance().clearActivities();
        startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
    }

    /**
     * A failed write shows its status and returns to the search screen.
     */
    @Override
    public void onWriteFailed(int status) {
        Toast.makeText(this, "Fail and state=" + status, Toast.LENGTH_SHORT).show();
        ActivityStackManager.getInstance().clearActivities();
        startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
    }

    @Override
    public void onConnected() {
        Logger.debug("connect", "connect");
    }

    /**
     * After a connection error the search screen opens 2 s later, leaving time for the toast.
     */
    @Override
    public void onConnectError(String msg) {
        Logger.info("error info=", msg);
        ToastUtil.show(DeviceActivity.this, R.string.main_disconnect);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityStackManager.getInstance().clearActivities();
                startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));

            }
        }, 2000);
    }

    /**
     * Decodes one notification frame. The log lists each byte as an unsigned decimal after a dash,
     * for example -3-1-18 for bytes 0x03, 0x01, 0x12. Code 1956 frames take the first branch and
     * all others the second. Byte 0 is the frame type in both, but the subtypes and byte offsets
     * differ.
     */
    @Override
    public void onDataReceived(final byte[] data) {
        Logger.info("receiveData", "receiveData!");
        String hex = "";
        for (int i = 0; i < data.length; i++) {
            hex += "-" + (data[i] & 0xff);
        }
        Logger.info("receiveString", hex);
        // Any 1956 frame counts as a reply. It releases writes waiting in forwardBleData and sets
        // both timestamps to now, so the next heartbeat tick sees a difference of 0.
        if (CodeMapper.selectedCode == 1956) {
            MainFragment.firstQuery = true;
            MainFragment.fragmentActive = false;
            lastReceiveTime = System.currentTimeMillis();
            lastSendTime = lastReceiveTime;
            switch (data[0] & 0xff) {
                case 0x03:
                    switch (data[1] & 0xff) {

                        case 0x01:
                            // Status frames are skipped entirely while the heartbeat is stopped by
                            // stopTimerAction.
                            if (timerEnabled) {
                                int[] arr = new int[18];
                                for (int i = 0; i < 18; i++) {
                                    arr[i] = data[2 + i] & 0xff;
                                }
                                Intent chFiInt = new Intent(MainActivity.responseProfileAction);
                                chFiInt.putExtra("typeInt", typeInt);
                                chFiInt.putExtra("bytes", data);
                                sendBroadcast(chFiInt);

                                // 存储设备类型
                                if (data[1] == 0x01) {
                                    // Byte 12 is stored under both device type keys.
                                    PreferenceUtils.putInt(DeviceActivity.this, AppConstants.deviceTypeKey, data[12]);
                                    PreferenceUtils.putInt(DeviceActivity.this, AppConstants.myDeviceTypeKey, data[12]);
                                }
                                // 获取设备版本号
                                int firmwareVersionPrimary = Integer.parseInt(InputUtils.toHexByte(data[6]));
                                // Firmware version bytes 6 and 7 are turned into text by
                                // InputUtils.toHexByte and parsed as decimal, so their text must
                                // contain only digits. Firm_Version stores the minor part as that
                                // text, not as the parsed number.
                                String firmwareVersionSecondaryStr = InputUtils.toHexByte(data[7]);
                                int firmwareVersionSecondary = Integer.parseInt(firmwareVersionSecondaryStr);
                                PreferenceUtils.putString(DeviceActivity.this, "Firm_Version",
                                        firmwareVersionPrimary + "." + firmwareVersionSecondaryStr);
                                try {
                                    // Compares with the bundled assets/data/version.txt, read as
                                    // major.minor from at most 256 bytes. A newer bundled major,
                                    // or an equal major with a newer minor, turns the update flags
                                    // on; anything else turns them off. Bundled 3.5 against device
                                    // 3.2 turns them on; against 3.7 or 4.0 it turns them off.
                                    InputStream is = getClass().getClassLoader().getResourceAsStream("assets/data/version.txt");
                                    byte[] buffer = new byte[256];
                                    try {
                                        is.read(buffer);
                                    } finally {
                                        is.close();
                                    }
                                    String[] versionArr = new String(buffer, 0, buffer.length).trim().
                                            split("\\.");
                                    if (Integer.parseInt(versionArr[0]) > firmwareVersionPrimary) {
                                        enableDownloadFlags();
                                    } else if (Integer.parseInt(versionArr[0]) < firmwareVersionPrimary) {
                                        disableDownloadFlags();
                                    } else {
                                        if (Integer.parseInt(versionArr[1]) > firmwareVersionSecondary) {
                                            enableDownloadFlags();
                                        } else {
                                            disableDownloadFlags();
                                        }
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            break;

                        // 鼠标信息
                        case 0x02:

                            // Mouse frame: a byte 2 of 0x01 stores the mouse type and DPI, and any
                            // other value resets them. In every case the frame is then rebroadcast
                            // with typeInt.
                            switch (data[2] & 0xff) {

                                case 0x01:
                                    String tempMouseType1 = InputUtils.toHexByte(data[6]) + InputUtils.toHexByte
                                            (data[5]);
                                    String tempMouseType2 = InputUtils.toHexByte(data[4]) + InputUtils.toHexByte
                                            (data[3]);
                                    PreferenceUtils.putInt(DeviceActivity.this, "mouse_type",
                                            InputUtils.getModeByCode(tempMouseType2, tempMouseType1));
                                    InputUtils.saveDpiType(DeviceActivity.this, tempMouseType2, tempMouseType1, data[7] &
                                            0xff, data[8] & 0xff);
                                    break;

                                case 0x02:
                                    PreferenceUtils.putInt(DeviceActivity.this, "dpi_type", 100);
                                    PreferenceUtils.putInt(DeviceActivity.this, "mouse_type", 1);
                                    Logger.info("mouse", data[0] + ":" + data[1] + ":" + data[2]);
                                    break;

                                default:
                                    PreferenceUtils.putInt(DeviceActivity.this, "dpi_type", 100);
                                    PreferenceUtils.putInt(DeviceActivity.this, "mouse_type", 1);
                                    Logger.info("typeInt", typeInt + "");
                                    Logger.info("mouse", data[0] + ":" + data[1] + ":" + data[2]);
                                    break;
                            }
                            Intent mouseIntent = new Intent(MainActivity
                                    .responseProfileAction);
                            mouseIntent.putExtra("typeInt", typeInt);
                            mouseIntent.putExtra("bytes", data);
                            sendBroadcast(mouseIntent);
                            break;

                        // 名字分四段接收
                        case 0x03:

                            // The four name frames are told apart only by tacNameSegment, so they
                            // must arrive in order; bytes 3 to 18 of each go to offsets 0, 16, 32
                            // and 48. After the fourth, the counter returns to 0, the text is
                            // stored under DEVICE_NAME_KEY and the whole buffer is broadcast.
                            switch (tacNameSegment) {
                                case 0:
                                    for (int i = 3; i < 19; i++) {
                                        tacNameBuffer[i - 3] = data[i];
                                    }
                                    tacNameSegment++;
                                    break;

                                case 1:
                                    for (int i = 3; i < 19; i++) {
                                        tacNameBuffer[i + 13] = data[i];
                                    }
                                    tacNameSegment++;
                                    break;

                                case 2:
                                    for (int i = 3; i < 19; i++) {
                                        tacNameBuffer[i + 29] = data[i];
                                    }
                                    tacNameSegment++;
                                    break;
                                case 3:
                                    for (int i = 3; i < 19; i++) {
                                        tacNameBuffer[i + 45] = data[i];
                                    }
                                    tacNameSegment = 0;
                                    tacName = AppUiUtils.bytesToCString(tacNameBuffer);
                                    //保存电控名字到手机存储中
                                    PreferenceUtils.putString(DeviceActivity.this, AppConstants.DEVICE_NAME_KEY, tacName);
                                    Logger.info("tac_name", tacName);
                                    Intent tacNameOut = new Intent(MainActivity
                                            .responseProfileAction);
                                    tacNameOut.putExtra("typeInt", typeInt);
                                    tacNameOut.putExtra("bytes", tacNameBuffer);
                                    sendBroadcast(tacNameOut);
                                    break;
                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 0x04:
                    // Handed to the handler as message 3, so its toasts and broadcasts run on the
                    // handler's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putByteArray("data", data);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }).start();
                    break;

                case 0x06:
                    Intent profileDataIntent = new Intent(MainActivity.keymapAction);
                    profileDataIntent.putExtra("data", data);
                    sendBroadcast(profileDataIntent);
                    break;

                case 0x08:
                    // While queryPending is set, repeated 0x08 frames do not open the reset screen
                    // again.
                    if (!MainFragment.queryPending) {
                        MainFragment.queryPending = true;
                        Intent resetIntent = new Intent(DeviceActivity.this, MainActivity.class);
                        resetIntent.putExtra("reset", "reset");
                        Logger.info("reset", "reset");
                        startActivity(resetIntent);
                    }
                    break;

                // 设置名字
                case 0x09:
                    Intent renameIntent = new Intent(MainActivity.renameAction);
                    renameIntent.putExtra("data", data);
                    sendBroadcast(renameIntent);
                    break;

                // 切换模式
                case 0x0a:
                    // Mode switch: stop the heartbeat, close the BLE service and return to the
                    // search screen.
                    Logger.debug("tac_status", "切换模式中...");
                    if (timer != null) {
                        timer.cancel();
                        heartbeatTask = null;
                    }
                    if (bleService != null) bleService.close();
                    AppActivityManager.getInstance().finishAll();
                    startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
                    break;

                case 0x0c:
                    ToastUtil.showLong(DeviceActivity.this, R.string.canot_change_mode);
                    break;

                case 0x11:
                    Intent profileSettingIntent = new Intent(MainActivity
                            .profileGameSettingResponseAction);
                    profileSettingIntent.putExtra("data", data);
                    sendOrderedBroadcast(profileSettingIntent, null);
                    break;

                case 0x13:
                    Intent gameSettingActivity = new Intent(MainActivity
                            .profileGameSettingResponseAction);
                    gameSettingActivity.putExtra("data", data);
                    sendOrderedBroadcast(gameSettingActivity, null);
                    break;

                case 0x19:
                    // 0x19 and 0x1b carry a profile of up to 404 bytes. A frame with bytes 2 and 3
                    // both 0xff is the end frame, and bytes 4 to 7 hold the expected sum, low byte
                    // first: 10 27 00 00 is 16 + 39 * 256 = 10000. If it equals checkSumSum and no
                    // frame overflowed, the buffer goes out with typeInt; otherwise typeInt -1
                    // marks a failure.
                    if ((data[2] & 0xff) == 0xff && (data[3] & 0xff) == 0xff) {
                        long checkSum = ((data[4] & 0xff) + (data[5] & 0xff) * 256 + (data[6] & 0xff) * 65536 + (data[7] & 0xff) * 16777216);
                        Logger.info("checkSum", checkSumSum + "----" + (data[4] & 0xff) + "----" + (data[5] & 0xff));
                        if (checkSum == checkSumSum && !checkSumError) {
                            Intent forwardProfileIntent = new Intent(MainActivity.responseProfileAction);
                            forwardProfileIntent.putExtra("typeInt", typeInt);
                            forwardProfileIntent.putExtra("bytes", profileBuffer404);
                            sendBroadcast(forwardProfileIntent);
                        } else {
                            Intent verifyArrayFailTip = new Intent(MainActivity.responseProfileAction);
                            verifyArrayFailTip.putExtra("typeInt", -1);
                            verifyArrayFailTip.putExtra("bytes", profileBuffer404);
                            sendBroadcast(verifyArrayFailTip);
                            checkSumError = false;
                        }
                        // Counters and buffer are reset after either result, so the next transfer
                        // starts empty while the old array stays with the broadcast.
                        receivedCount = 0;
                        checkSumSum = 0;
                        profileBuffer404 = new byte[404];
                    } else {
                        // Data frame: the length is the low five bits of byte 1, assembled as a
                        // binary string, so 0x2C gives 01100, which is 12. Up to 16 bytes from
                        // byte 4 are appended while the total stays within 404. Otherwise the
                        // frame is dropped and checkSumError is set.
                        int b0 = ((data[1] & 0xff) >> 0) & 0x01;
                        int b1 = ((data[1] & 0xff) >> 1) & 0x01;
                        int b2 = ((data[1] & 0xff) >> 2) & 0x01;
                        int b3 = ((data[1] & 0xff) >> 3) & 0x01;
                        int b4 = ((data[1] & 0xff) >> 4) & 0x01;
                        String dataLengthStr = b4 + "" + b3 + b2 + b1 + b0;
                        int dataLength = Integer.parseInt(dataLengthStr, 2);
                        Logger.info("dataLength", dataLength + "====" + dataLength);
                        if (dataLength <= 16 && (receivedCount + dataLength) <= 404) {
                            for (int i = 0; i < dataLength; i++) {
                                profileBuffer404[receivedCount] = data[4 + i];
                                checkSumSum += (data[4 + i] & 0xff);
                                receivedCount++;
                            }
                        } else {
                            checkSumError = true;
                        }
                    }
                    break;

                case 0x1b:
                    // 有校验 ---- 解析当前配置数据
                    if ((data[2] & 0xff) == 0xff && (data[3] & 0xff) == 0xff) {
                        // Handled exactly like 0x19. In both, the error flag is cleared only by a
                        // failed end frame, because success already requires it to be false.
                        long checkSum = ((data[4] & 0xff) + (data[5] & 0xff) * 256 + (data[6] & 0xff) * 65536 + (data[7] & 0xff) * 16777216);
                        Logger.info("checkSum", checkSumSum + "----" + (data[4] & 0xff) + "----" + (data[5] & 0xff));
                        if (checkSum == checkSumSum && !checkSumError) {
                            Intent forwardProfileIntent = new Intent(MainActivity.responseProfileAction);
                            forwardProfileIntent.putExtra("typeInt", typeInt);
                            forwardProfileIntent.putExtra("bytes", profileBuffer404);
                            sendBroadcast(forwardProfileIntent);
                        } else {
                            Intent verifyArrayFailTip = new Intent(MainActivity.responseProfileAction);
                            verifyArrayFailTip.putExtra("typeInt", -1);
                            verifyArrayFailTip.putExtra("bytes", profileBuffer404);
                            sendBroadcast(verifyArrayFailTip);
                            checkSumError = false;
                        }
                        receivedCount = 0;
                        checkSumSum = 0;
                        profileBuffer404 = new byte[404];
                    }
                    // 数据包
                    else {
                        int b0 = ((data[1] & 0xff) >> 0) & 0x01;
                        int b1 = ((data[1] & 0xff) >> 1) & 0x01;
                        int b2 = ((data[1] & 0xff) >> 2) & 0x01;
                        int b3 = ((data[1] & 0xff) >> 3) & 0x01;
                        int b4 = ((data[1] & 0xff) >> 4) & 0x01;
                        String dataLengthStr = b4 + "" + b3 + b2 + b1 + b0;
                        int dataLength = Integer.parseInt(dataLengthStr, 2);
                        Logger.info("dataLength", dataLength + "====" + dataLength);
                        if (dataLength <= 16 && (receivedCount + dataLength) <= 404) {
                            for (int i = 0; i < dataLength; i++) {
                                profileBuffer404[receivedCount] = data[4 + i];
                                checkSumSum += (data[4 + i] & 0xff);
                                receivedCount++;
                            }
                        } else {
                            checkSumError = true;
                        }
                    }
                    break;

                case 0x1d:
                    Intent singleKeyIntent = new Intent(MainActivity.enterXoneProfileAction);
                    singleKeyIntent.putExtra("data", data);
                    sendOrderedBroadcast(singleKeyIntent, null);
                    break;

                case 0x1f:
                    Intent enterBoardProfileActionIntent = new Intent(MainActivity.enterKeyboardProfileAction);
                    enterBoardProfileActionIntent.putExtra("data", data);
                    sendOrderedBroadcast(enterBoardProfileActionIntent, null);
                    break;

                case 0x21:
                    Intent singleKeyIntent2 = new Intent(MainActivity.enterXoneProfileAction);
                    singleKeyIntent2.putExtra("data", data);
                    sendOrderedBroadcast(singleKeyIntent2, null);
                    break;

                case 0x23:
                    Intent enterBoardProfileActionIntent2 = new Intent(MainActivity.enterKeyboardProfileAction);
                    enterBoardProfileActionIntent2.putExtra("data", data);
                    sendOrderedBroadcast(enterBoardProfileActionIntent2, null);
                    break;

                // 固件更新
                case 0x43:
                    // All firmware update frame types go to SettingAboutActivity as the same
                    // ordered broadcast, with the frame type still in byte 0 of the data extra.
                    Intent andFiUipgradeInt = new Intent(SettingAboutActivity.UPDATE_ACTION);
                    andFiUipgradeInt.putExtra("data", data);
                    sendOrderedBroadcast(andFiUipgradeInt, null);
                    break;

                case 0x53:
                    Intent ps3FiUpgradeInt = new Intent(SettingAboutActivity.UPDATE_ACTION);
                    ps3FiUpgradeInt.putExtra("data", data);
                    sendOrderedBroadcast(ps3FiUpgradeInt, null);
                    break;

                case 0x57:
                    Intent v360FiUipgradeInt = new Intent(SettingAboutActivity.UPDATE_ACTION);
                    v360FiUipgradeInt.putExtra("data", data);
                    sendOrderedBroadcast(v360FiUipgradeInt, null);
                    break;

                case 0x59:
                    Intent xinputFiUpgradeInt = new Intent(SettingAboutActivity.UPDATE_ACTION);
                    xinputFiUpgradeInt.putExtra("data", data);
                    sendOrderedBroadcast(xinputFiUpgradeInt, null);
                    break;

                case 0x5B:
                    Intent v360UiFiUpgrade = new Intent(SettingAboutActivity.UPDATE_ACTION);
                    v360UiFiUpgrade.putExtra("data", data);
                    sendOrderedBroadcast(v360UiFiUpgrade, null);
                    break;

                case 0x5D:
                    Intent firmwareUpdateIntent = new Intent(SettingAboutActivity.UPDATE_ACTION);
                    firmwareUpdateIntent.putExtra("data", data);
                    sendOrderedBroadcast(firmwareUpdateIntent, null);
                    break;

                case 0x5F:
                    Intent androidFiUpdsteInt = new Intent(SettingAboutActivity.UPDATE_ACTION);
                    androidFiUpdsteInt.putExtra("data", data);
                    sendOrderedBroadcast(androidFiUpdsteInt, null);
                    break;

                case 0x71:
                    Intent defaultFirUpdateInt = new Intent(SettingAboutActivity.UPDATE_ACTION);
                    defaultFirUpdateInt.putExtra("data", data);
                    sendOrderedBroadcast(defaultFirUpdateInt, null);
                    break;

                // 0x0e and 0x45 are accepted silently, while any other unknown type shows a toast.
                case 0x0e:
                case 0x45:
                    break;

                default:
                    ToastUtil.show(DeviceActivity.this, R.string.data_not_define);
                    break;
            }
        }
        else {
            // Branch for every device code except 1956. Here replies mostly go back through
            // sendResponse as receiveFromBle broadcasts, and the heartbeat timestamps are not
            // touched.
            switch (data[0] & 0xff) {
                case 0x03:
                    switch (data[1] & 0xff) {
                        case 1:
                            // Status frame: bytes 13 to 16 are the active profile in each of four
                            // modes, and byte 12 is the current mode, whose base is mode * 8. For
                            // byte 12 = 2 and byte 15 = 5, currentProfile becomes 16 and
                            // currentSlotProfile becomes 5. An unknown mode leaves both unchanged.
                            slot0Id = data[13] & 0xff;
                            slot1Id = data[14] & 0xff;
                            slot2Id = data[15] & 0xff;
                            slot3Id = data[16] & 0xff;
                            switch (data[12] & 0xff) {
                                case 0x00:
                                    ActiveProfile.currentProfile = 0;
                                    BleConstants.currentSlotProfile = data[13] & 0xff;
                                    break;
                                case 0x01:
                                    ActiveProfile.currentProfile = 8;
                                    BleConstants.currentSlotProfile = data[14] & 0xff;
                                    break;
                                case 0x02:
                                    ActiveProfile.currentProfile = 16;
                                    BleConstants.currentSlotProfile = data[15] & 0xff;
                                    break;
                                case 0x03:
                                    ActiveProfile.currentProfile = 24;
                                    BleConstants.currentSlotProfile = data[16] & 0xff;
                                    break;
                                default:
                                    break;
                            }
                            // The mode base is stored as DEVICE_MODE, which 0x19 profile downloads
                            // use for ModeType and Flag. All eight download flags are then reset.
                            PreferenceUtils.putInt(DeviceActivity.this,
                                    AppConstants.DEVICE_MODE,
                                    ActiveProfile.currentProfile);

                            PreferenceUtils.putBoolean(this, "ps4_download", false);
                            PreferenceUtils.putBoolean(this, "ps3_download", false);
                            PreferenceUtils.putBoolean(this, "xinput_download", false);
                            PreferenceUtils.putBoolean(this, "keyboard_download", false);

                            PreferenceUtils.putBoolean(this, BleConstants.downloadStateKey0, false);
                            PreferenceUtils.putBoolean(this, BleConstants.downloadStateKey1, false);
                            PreferenceUtils.putBoolean(this, BleConstants.downloadStateKey2, false);
                            PreferenceUtils.putBoolean(this, BleConstants.downloadStateKey3, false);

                            int firmwareVersionPrimary = Integer.parseInt(InputUtils.toHexByte(data[6]));
                            String firmwareVersionSecondaryStr = InputUtils.toHexByte(data[7]);
                            int firmwareVersionSecondary = Integer.parseInt(firmwareVersionSecondaryStr);
                            PreferenceUtils.putString(DeviceActivity.this, "Firm_Version",
                                    firmwareVersionPrimary + "." + firmwareVersionSecondaryStr);

                            // Same version check as the 1956 branch, but against
                            // assets/data/<code>_version.txt, read from at most 24 bytes.
                            try {
                                InputStream is = getClass().getClassLoader().getResourceAsStream("assets/data/" +
                                        CodeMapper.selectedCode + "_version.txt");
                                byte[] buffer = new byte[24];
                                try {
                                    is.read(buffer);
                                } finally {
                                    is.close();
                                }
                                String[] versionArr = new String(buffer, 0, buffer.length).trim().
                                        split("\\.");
                                if (Integer.parseInt(versionArr[0]) > firmwareVersionPrimary) {
                                    enableDownloadFlags();
                                } else if (Integer.parseInt(versionArr[0]) < firmwareVersionPrimary) {
                                    disableDownloadFlags();
                                } else {
                                    if (Integer.parseInt(versionArr[1]) > firmwareVersionSecondary) {
                                        enableDownloadFlags();
                                    } else {
                                        disableDownloadFlags();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            sendResponse(0x03, data, 1, null);
                            break;
                        case 2:
                            // Name in two frames chosen by byte 2: 0 fills offsets 0 to 15, and 1
                            // fills offsets 16 to 31 and completes the name, which is stored and
                            // reported. Other values are ignored.
                            switch (data[2] & 0xff) {
                                case 0x00:
                                    for (int i = 3; i < 19; i++) {
                                        tacNameBuffer32[i - 3] = data[i];
                                    }
                                    break;
                                case 0x01:
                                    for (int i = 3; i < 19; i++) {
                                        tacNameBuffer32[i + 13] = data[i];
                                    }
                                    tacName = AppUiUtils.bytesToCString(tacNameBuffer32);
                                    //保存电控名字到手机存储中
                                    PreferenceUtils.putString(DeviceActivity.this, AppConstants.DEVICE_NAME_KEY, tacName);
                                    Logger.debug("tac_name", tacName);
                                    sendResponse(0x03, data, 1, null);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch (data[2] & 0xff) {
                                // The mouse id bytes here are 7, 6 and 5, 4, one position later
                                // than in the 1956 frames.
                                case 0x01:
                                    String id1 = InputUtils.toHexByte(data[7]) + InputUtils.toHexByte
                                            (data[6]);
                                    String id2 = InputUtils.toHexByte(data[5]) + InputUtils.toHexByte
                                            (data[4]);
                                    PreferenceUtils.putInt(DeviceActivity.this, "mouse_type",
                                            InputUtils.getModeByCode(id2, id1));
                                    InputUtils.saveDpiType(DeviceActivity.this, id2, id1, data[7] & 0xff, data[8] &
                                            0xff);
                                    break;

                                case 0x02:
                                    PreferenceUtils.putInt(DeviceActivity.this, "dpi_type", 100);
                                    PreferenceUtils.putInt(DeviceActivity.this, "mouse_type", 1);
                                    break;

                                default:
                                    PreferenceUtils.putInt(DeviceActivity.this, "dpi_type", 100);
                                    PreferenceUtils.putInt(DeviceActivity.this, "mouse_type", 1);
                                    break;
                            }
                            sendResponse(0x03, data, 1, null);
                            break;
                        default:
                            break;
                    }
                    break;
                case 0x04:
                    switch (data[1]) {
                        case 0x01:
                            // Active profile per mode, read as signed bytes, and the current
                            // mode's byte becomes currentSlotProfile. Then every tDeviceProfile
                            // row of this device code gets Flag 0, and the four active rows get
                            // Flag 1 at Id byte13, byte14 + 8, byte15 + 16 and byte16 + 24. Bytes
                            // 1, 0, 2, 3 flag Ids 1, 8, 18 and 27.
                            int receiveProfile = data[13];
                            int receiveProfile2 = data[14];
                            int receiveProfile3 = data[15];
                            int receiveProfile4 = data[16];
                            switch (ActiveProfile.currentProfile) {
                                case 0x00:
                                    BleConstants.currentSlotProfile = data[13];
                                    break;
                                case 0x08:
                                    BleConstants.currentSlotProfile = data[14];
                                    break;
                                case 0x10:
                                    BleConstants.currentSlotProfile = data[15];
                                    break;
                                case 0x18:
                                    BleConstants.currentSlotProfile = data[16];
                                    break;
                                default:
                                    break;
                            }
                            ContentValues cv = new ContentValues();
                            cv.put("Flag", 0);
                            ActivityStackManager.getInstance().getDeviceManager().update(
                                    "tDeviceProfile", cv, "DeviceType=?",
                                    new String[]{String.valueOf(CodeMapper.selectedCode)});
                            ContentValues cv1 = new ContentValues();
                            cv1.put("Flag", 1);
                            ActivityStackManager.getInstance().getDeviceManager().update(
                                    "tDeviceProfile", cv1, "Id=? and DeviceType=?",
                                    new String[]{String.valueOf(receiveProfile),
                                            String.valueOf(CodeMapper.selectedCode)});
                            ActivityStackManager.getInstance().getDeviceManager().update(
                                    "tDeviceProfile", cv1, "Id=? and DeviceType=?",
                                    new String[]{String.valueOf(receiveProfile2 + 8),
                                            String.valueOf(CodeMapper.selectedCode)});
                            ActivityStackManager.getInstance().getDeviceManager().update(
                                    "tDeviceProfile", cv1, "Id=? and DeviceType=?",
                                    new String[]{String.valueOf(receiveProfile3 + 16),
                                            String.valueOf(CodeMapper.selectedCode)});
                            ActivityStackManager.getInstance().getDeviceManager().update(
                                    "tDeviceProfile", cv1, "Id=? and DeviceType=?",
                                    new String[]{String.valueOf(receiveProfile4 + 24),
                                            String.valueOf(CodeMapper.selectedCode)});
                            ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(24);
                            Intent switchModelIntent = new Intent("com.ralmenix.device_manager.new.change_profile");
                            switchModelIntent.putExtra("bytes", data);
                            sendOrderedBroadcast(switchModelIntent, null);
                            break;
                        case 0x03:
                            // Mouse plugged in or removed, shown with a toast. The raw frame then
                            // goes out as an ordered mouse_info broadcast.
                            switch (data[2] & 0xff) {
                                case 0x01:
                                    ToastUtil.show(DeviceActivity.this, R.string.mouse_insert);
                                    String id1 = InputUtils.toHexByte(data[7]) + InputUtils.toHexByte
                                            (data[6]);
                                    String id2 = InputUtils.toHexByte(data[5]) + InputUtils.toHexByte
                                            (data[4]);
                                    PreferenceUtils.putInt(DeviceActivity.this, "mouse_type",
                                            InputUtils.getModeByCode(id2, id1));
                                    InputUtils.saveDpiType(DeviceActivity.this, id2, id1, data[7] & 0xff, data[8] &
                                            0xff);
                                    break;

                                case 0x02:
                                    ToastUtil.show(DeviceActivity.this, R.string.mouse_quit);
                                    PreferenceUtils.putInt(DeviceActivity.this, "dpi_type", 100);
                                    PreferenceUtils.putInt(DeviceActivity.this, "mouse_type", 1);
                                    break;

                                default:
                                    ToastUtil.show(DeviceActivity.this, R.string.mouse_quit);
                                    PreferenceUtils.putInt(DeviceActivity.this, "dpi_type", 100);
                                    PreferenceUtils.putInt(DeviceActivity.this, "mouse_type", 1);
                                    break;
                            }
                            Intent mouseInfoIntent = new Intent("com.ralmenix.device_manager.new.mouse_info");
                            mouseInfoIntent.putExtra("bytes", data);
                            sendOrderedBroadcast(mouseInfoIntent, null);
                            break;
                        default:
                            break;
                    }
                    break;
                case 0x06:
                    // Reply routed to the screen that sent the current command.
                    sendResponse(0x06, data, 1, commandTag);
                    break;
                case 0x08:
                    // While sFirmwareUpdating is set, repeated 0x08 frames do not open the reset
                    // screen again.
                    if (!com.ralmenix.device_manager.newapp.ui.ads.MainFragment.sFirmwareUpdating) {
                        com.ralmenix.device_manager.newapp.ui.ads.MainFragment.sFirmwareUpdating = true;
                        Intent i = new Intent(DeviceActivity.this, HoriMainActivity.class);
                        i.putExtra("reset", "reset");
                        Logger.info("reset", "reset");
                        startActivity(i);
                    }
                    break;
                case 0x09:
                    // Acknowledgement of a 0x88 page; byte 1 = 2 and byte 3 = 1 mean the page was
                    // accepted. At the last page (sequenceIndex == sequenceTotal - 1), paging
                    // state is reset and success reported. Otherwise the rest of the packet is
                    // queued as the next page. Any other byte 3 resets paging and reports failure.
                    if ((data[1] & 0xff) == 2) {
                        if (data[3] == 1) {
                            if (sequenceIndex == sequenceTotal - 1) {
                                sequenceIndex = 0;
                                sequenceTotal = -1;
                                sendResponse(0x09, null, 1, null);
                            } else {
                                // If fewer than 16 bytes remain, success is reported without
                                // sending more.
                                if (payload.length - 16 < 0) {
                                    sendResponse(0x09, null, 1, null);
                                } else {
                                    // 发送剩余数据
                                    sequenceIndex++;
                                    // The first 16 bytes are cut off and the page count lowered.
                                    // The rest becomes the current command again, so the 0x88 case
                                    // sends it as the next page with the advanced index.
                                    byte[] leftBytes = new byte[payload.length - 16];
                                    System.arraycopy(payload, 16, leftBytes, 0, leftBytes.length);
                                    currentCommand.setBytes(leftBytes);
                                    currentCommand.setPageNum(currentCommand.getPageNum() - 1);
                                    commandQueue.add(currentCommand);
                                    sendQueuedCommand();
                                }
                            }
                            break;
                        } else {
                            sequenceIndex = 0;
                            sequenceTotal = -1;
                            sendResponse(0x09, null, 0, null);
                        }
                    }
                    break;

                case 0x0A:
                    // Byte 1: 1 means a mode change and 2 means sleep, and both return to the
                    // search screen after 1.2 s. 3 is forwarded as response 0x10 for the
                    // GameSetings97Activity tag.
                    switch (data[1]) {

                        case 0x01:
                            ToastUtil.show(getBaseContext(), R.string.change_mode_tip);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityStackManager.getInstance().clearActivities();
                                    startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
                                }
                            }, 1200);
                            break;


                        case 0x02:
                            ToastUtil.show(getBaseContext(), R.string.sleep_tip);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityStackManager.getInstance().clearActivities();
                                    startActivity(new Intent(DeviceActivity.this, BleSearchActivity.class));
                                }
                            }, 1200);
                            break;

                        case 0x03:
                            sendResponse(0x10, data, 1, "GameSetings97Activity");
                            break;

                        default:
                            break;
                    }

                    break;

                case 0x0C:
                    // Posted to the handler so the toast runs on its thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showLong(DeviceActivity.this, R.string.canot_change_mode);
                        }
                    });
                    break;

                case 0x11:
                    // Acknowledgement of a 0x90 page, accepted only when byte 1 repeats the header
                    // byte that was sent; for mode 1 and device 3 that is 0x83 = 131. Byte 4 = 1
                    // means accepted, and paging continues as for 0x09. Any other value resets
                    // paging and reports failure.
                    if ((data[1] & 0xff) == ((commandFlag << 7) + deviceId)) {
                        if (data[4] == 1) {
                            if (sequenceIndex == sequenceTotal - 1) {
                                sequenceIndex = 0;
                                sequenceTotal = -1;
                                sendResponse(0x11, null, 1, commandTag);
                            } else {
                                Logger.info("sendBytesPos", sequenceIndex + "?");
                                if (payload.length - 16 < 0) {
                                    sendResponse(0x11, data, 1, commandTag);
                                } else {
                                    sequenceIndex++;
                                    byte[] leftBytes = new byte[payload.length - 16];
                                    System.arraycopy(payload, 16, leftBytes, 0, leftBytes.length);
                                    currentCommand.setBytes(leftBytes);
                                    currentCommand.setPageNum(currentCommand.getPageNum() - 1);
                                    commandQueue.add(currentCommand);
                                    sendQueuedCommand();
                                }
                            }
                        } else {
                            sequenceIndex = 0;
                            sequenceTotal = -1;
                            sendResponse(0x11, data, 0, commandTag);
                        }
                    } else {
                        break;
                    }
                    break;

                // 获取当前配置数据
                case 0x19:
                    // A byte 3 of 0 marks the end frame of a profile download; other frames carry
                    // data.
                    if ((data[3] & 0xff) == 0x00) {
                        // Bytes 4 to 7 are the expected sum, low byte first. On a match, when the
                        // download is for profile 0, 8, 16 or 24 and the stored mode equals the
                        // current mode, every stored profile of this device code is deleted before
                        // the new row is inserted.
                        long checkSum = ((data[4] & 0xff) + (data[5] & 0xff) * 256 + (data[6] & 0xff) * 65536 + (data[7] & 0xff) * 16777216);
                        Logger.debug("checkSum", checkSumSum + " is= " + (data[4] & 0xff) + "----" + (data[5] & 0xff) + "mycheck=" + checkSum);
                        if (checkSum == checkSumSum && !checkSumError) {
                            if (profileId == 0 || profileId - 8 == 0 || profileId - 16 == 0 || profileId - 24 == 0) {
                                if (PreferenceUtils.getInt(DeviceActivity.this, AppConstants.DEVICE_MODE) ==
                                        ActiveProfile.currentProfile) {
                                    ActivityStackManager.getInstance().getDeviceManager().deleteWhere
                                            ("tDeviceProfile", "deviceType=?",
                                                    new String[]{String.valueOf(CodeMapper.selectedCode)});
                                }
                            }
                            ContentValues cv = new ContentValues();
                            cv.put("Id", profileId);
                            // The name is the first 32 bytes of the 320-byte buffer for code 1990,
                            // or the first 29 bytes of the 256-byte buffer otherwise. An empty
                            // name is reported as a failure and nothing is stored. For code 1990
                            // the whole buffer also goes to FrameParser.
                            byte[] content = new byte[32];
                            switch (CodeMapper.selectedCode) {
                                case 1990:
                                    System.arraycopy(profileBuffer320, 0, content, 0, 32);
                                    cv.put("ProfileContent", profileBuffer320);
                                    FrameParser.parse(AppUiUtils.bytesToUnsignedInts(profileBuffer320));
                                    break;
                                default:
                                    System.arraycopy(profileBuffer256, 0, content, 0, 29);
                                    cv.put("ProfileContent", profileBuffer256);
                                    break;
                            }
                            if (StringUtils.isEmpty(AppUiUtils.bytesToCString(content))) {
                                sendResponse(0x19, null, 0, null);
                            } else {
                                cv.put("DeviceType", CodeMapper.selectedCode);
                                cv.put("ModeType", PreferenceUtils.getInt(DeviceActivity.this,
                                        AppConstants.DEVICE_MODE));
                                cv.put("ProfileName", AppUiUtils.bytesToCString(content));
                                // The profile is also written to a file named <code>_<name>.txt,
                                // with the name passed through toFileNamePart.
                                FileUtil.write(CodeMapper.selectedCode == 1990 ? profileBuffer320 : profileBuffer256, CodeMapper.selectedCode + "_" + toFileNamePart(AppUiUtils
                                        .bytesToCString(content)) + ".txt");
                                // Flag 1 marks the active profile of the stored mode: the id minus
                                // the mode base must equal that mode's slot. In mode 8 with
                                // profileId 11 and slot1Id 3, 11 - 8 = 3 gives Flag 1.
                                switch (PreferenceUtils.getInt(DeviceActivity.this, AppConstants.DEVICE_MODE)) {
                                    case 0:
                                        if (slot0Id == profileId) {
                                            cv.put("Flag", 1);
                                        } else {
                                            cv.put("Flag", 0);
                                        }
                                        break;
                                    case 8:
                                        if (slot1Id == profileId - 8) {
                                            cv.put("Flag", 1);
                                        } else {
                                            cv.put("Flag", 0);
                                        }
                                        break;
                                    case 16:
                                        if (slot2Id == profileId - 16) {
                                            cv.put("Flag", 1);
                                        } else {
                                            cv.put("Flag", 0);
                                        }
                                        break;
                                    case 24:
                                        if (slot3Id == profileId - 24) {
                                            cv.put("Flag", 1);
                                        } else {
                                            cv.put("Flag", 0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                ActivityStackManager.getInstance().getDeviceManager()
                                        .insert("tDeviceProfile", cv);
                                sendResponse(0x19, null, 1, null);
                            }
                        } else {
                            sendResponse(0x19, null, 0, null);
                        }
                        // Whatever the result, the error flag, the counters and both buffers are
                        // reset for the next download.
                        checkSumError = false;
                        receivedCount = 0;
                        checkSumSum = 0;
                        profileBuffer256 = new byte[256];
                        profileBuffer320 = new byte[320];
                    } else {
                        // Data frame: byte 2 is the frame number and byte 3 the length, and the
                        // data is stored at frameNum * 16, so frames may arrive in any order;
                        // frame 3 of 16 bytes lands at offset 48. A frame is accepted only if the
                        // low seven bits of byte 1 equal profileId and the byte count stays within
                        // 320 for code 1990 or 256 otherwise.
                        int frameNum = data[2] & 0xff;
                        int frameLen = data[3] & 0xff;
                        Logger.debug("length", frameLen + "====" + frameLen);
                        int frameSizeMax = CodeMapper.selectedCode == 1990 ? 320 : 256;
                        if (profileId == (data[1] & 0xff & 0x7f) && (receivedCount + frameLen) <= frameSizeMax) {
                            if (CodeMapper.selectedCode == 1990) {
                                System.arraycopy(data, 4, profileBuffer320,
                                        frameNum * 16,
                                        frameLen);
                            } else {
                                System.arraycopy(data, 4, profileBuffer256, frameNum * 16, frameLen);
                            }
                            for (int i = 0; i < frameLen; i++) {
                                checkSumSum += (data[4 + i] & 0xff);
                                receivedCount++;
                            }
                        } else {
                            checkSumError = true;
                        }
                    }
                    break;


                case 0x1d:
                    // A byte 3 of 1 means success, reported only for byte 2 values 0x55, 0xaa,
                    // 0xcc, 0xdd and 0xde; any other byte 2 gets no response. A byte 3 other than
                    // 1 reports failure.
                    if ((data[3] & 0xff) == 0x01) {
                        switch (data[2] & 0xff) {
                            case 0x55:
                                sendResponse(0x1d, data, 1, commandTag);
                                break;
                            case 0xaa:
                                sendResponse(0x1d, data, 1, commandTag);
                                break;
                            case 0xcc:
                                sendResponse(0x1d, data, 1, commandTag);
                                break;
                            case 0xdd:
                                sendResponse(0x1d, data, 1, commandTag);
                                break;
                            case 0xde:
                                sendResponse(0x1d, data, 1, commandTag);
                                break;
                            default:
                                break;
                        }
                    } else {
                        sendResponse(0x1d, data, 0, commandTag);
                    }
                    break;

                case 0x21:
                    // Reply to a 0xa0 upload. It clears sequenceTotal so the next paged send takes
                    // its own page count, and byte 4 = 1 means success.
                    sequenceTotal = -1;
                    if (data[4] == 0x01) {
                        sendResponse(0x21, null, 1, commandTag);
                    } else {
                        sendResponse(0x21, null, 0, commandTag);
                    }
                    break;

                case 0x25:
                    // A byte 2 of 0xaa means success.
                    if ((data[2] & 0xff) == 0xaa) {
                        sendResponse(0x25, null, 1, null);
                    } else {
                        sendResponse(0x25, null, 0, null);
                    }
                    break;
                case 0x43:
                    // Bytes 2 to 7 are read as text from a 10-byte buffer. String.trim strips
                    // characters up to U+0020, which removes the zero padding, so the reply
                    // succeeds only when those six bytes spell update.
                    byte[] cmdBuffer = new byte[10];
                    for (int i = 0; i < 6; i++) {
                        cmdBuffer[i] = data[2 + i];
                    }
                    if (!"update".equals(new String(cmdBuffer, 0, cmdBuffer.length).trim())) {
                        Logger.info("error", "enter update error!");
                        sendResponse(0x43, data, 0, commandTag);
                    } else {
                        sendResponse(0x43, data, 1, commandTag);
                    }
                    break;

                case 0x59:
                    // These update frame types are all reported as response 0x43 with success.
                    sendResponse(0x43, data, 1, commandTag);
                    break;
                case 0x5B:
                    sendResponse(0x43, data, 1, commandTag);
                    break;
                case 0x5D:
                    sendResponse(0x43, data, 1, commandTag);
                    break;
                case 0x5F:
                    sendResponse(0x43, data, 1, commandTag);
                    break;

                default:
                    // Unknown frame types show a toast through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(DeviceActivity.this, R.string.data_not_define);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Closes the dialog and the BLE service. It unbinds and unregisters the context receiver only
     * when deviceRepository is set, which is exactly when initViews registered and bound them. The
     * local receivers and the timer are cleaned up in every case.
     */
    @Override
    protected void onDestroy() {
        InputUtils.dismissLoadingDialog();
        if (bleService != null) bleService.close();
        if (deviceRepository != null) {
            unbindService(serviceConnection);
            unregisterReceiver(bleDataReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendCommandReceiver);
        bleService = null;
        if (timer != null) {
            timer.cancel();
            heartbeatTask = null;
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
    }

    /**
     * Turns the update notice flags on; called when the bundled firmware is newer than the
     * device's.
     */
    private void enableDownloadFlags() {
        PreferenceUtils.putBoolean(DeviceActivity.this, AppConstants.updateFlagKey, true);
        PreferenceUtils.putBoolean(DeviceActivity.this, AppConstants.settingsPointKey, true);
        PreferenceUtils.putBoolean(DeviceActivity.this, AppConstants.aboutPointKey, true);
        PreferenceUtils.putBoolean(DeviceActivity.this, AppConstants.checkPointKey, true);
    }

    /**
     * Replaces slash, backslash and NUL with underscores so a profile name fits in a single file
     * name part; A/B becomes A_B.
     */
    private static String toFileNamePart(String name) {
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Turns the same four flags off when the device firmware is as new as the bundled one or
     * newer.
     */
    private void disableDownloadFlags() {
        PreferenceUtils.putBoolean(DeviceActivity.this, AppConstants.updateFlagKey, false);
        PreferenceUtils.putBoolean(DeviceActivity.this, AppConstants.settingsPointKey, false);
        PreferenceUtils.putBoolean(DeviceActivity.this, AppConstants.aboutPointKey, false);
        PreferenceUtils.putBoolean(DeviceActivity.this, AppConstants.checkPointKey, false);
    }

    /**
     * Runs on the Timer thread every 4 s. While timerActive is set, it posts message -1 when no
     * 1956 frame has arrived since the last tick (lastReceiveTime is still 0), or when the last
     * frame came more than 4000 ms after the last send. Resetting lastReceiveTime at the end makes
     * each tick check only the period since the previous tick.
     */
    class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            Logger.info("TimerTask", "log TimerTask!" + timerActive + "---" + lastReceiveTime + "---" + lastSendTime +
                    "--------" + (lastReceiveTime - lastSendTime));
            if (timerActive) {
                if (lastReceiveTime == 0 || ((lastReceiveTime - lastSendTime) > 4 * 1000)) {
                    Message m = new Message();
                    m.what = -1;
                    Bundle bundle = new Bundle();
                    bundle.putLong("long", lastReceiveTime - lastSendTime);
                    bundle.putLong("endtime", lastReceiveTime);
                    m.setData(bundle);
                    handler.sendMessage(m);
                }
            }
            lastReceiveTime = 0;
        }
    }

    /**
     * Unbounded FIFO queue of outgoing packets. sendCommandReceiver fills it, and so do
     * acknowledgements that re-queue the rest of a paged packet.
     */
    private LinkedBlockingQueue<RequestPacket> commandQueue = new LinkedBlockingQueue<RequestPacket>();
    /**
     * Queues each send2Ble packet and starts a CommandThread when no send loop is running. The
     * packet's bytes must be present, because the log reads byte 0. While a loop runs, that loop
     * takes the packet on a later pass.
     */
    private BroadcastReceiver sendCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.ralmenix.device_manager.new.send2Ble")) {
                RequestPacket item = intent.getParcelableExtra("Value");
                commandQueue.offer(item);
                Logger.info("add2List", "add2List--" + (item.getBytes()[0] & 0xff));
                if (!sending) {
                    new CommandThread().start();
                }
            }
        }
    };

    /**
     * Runs the send loop off the receiver's thread, since the loop sleeps between writes and may
     * spin in the 0xa0 case.
     */
    class CommandThread extends Thread {
        @Override
        public void run() {
            sendQueuedCommand();
        }
    }
}
