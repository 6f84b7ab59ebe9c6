/*
 * Scans for nearby Bluetooth LE devices and, after a two-second window, hands the matching ones to
 * DeviceActivity. onCreate applies the language chosen in preferences, builds the views and a
 * main-thread handler, and checks BLE support. onResume asks to turn Bluetooth on, then asks for
 * coarse location and storage permissions, and resets the device list and database. The search
 * button toggles setScanning, whose timer thread posts a message tagged with the current scanId,
 * and the handler acts on it only if that scan is still the live one. The scan callback keeps a
 * device only when its advertised data matches its own address.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.util.DefaultDataSeeder;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BleSearchActivity2 extends BaseActivity {

    private BluetoothAdapter bluetoothAdapter;
    /**
     * True between a start and a stop of the adapter's LE scan. The handler also clears it when it
     * ends a scan itself.
     */
    private boolean scanning;
    private TextView searchButton;
    private Handler handler;
    private TextView searchHint;
    private ImageView progressBar;
    private Animation loadingAnim;
    /**
     * True when no search is running. Both the button click and the timer handler read it to
     * decide what to do.
     */
    private Boolean searchIdle = true;
    /**
     * Generation counter. Each stop increments it, so timer messages carrying an older value are
     * ignored.
     */
    private int scanId;
    private List<BluetoothDevice> devices;
    /**
     * Length of each scan window in milliseconds before the timer message is posted.
     */
    private int scanTimeout = 2000;
    private final int storagePermissionCode = 1;
    /**
     * Shares the value 1 with storagePermissionCode without clashing, because activity results and
     * permission results arrive in different callbacks.
     */
    private final int enableBleRequestCode = 1;
    private final int locationPermissionCode = 10;
    private final int resultOkCode = 0;
    /**
     * Set in onCreate so onResume requests storage access once location is already granted. It is
     * cleared when the location-grant callback makes that request itself.
     */
    private Boolean storagePending = false;

    private void setScanning(boolean enable) {
        if (enable) {
            scanning = true;
            // Captures the generation at start time. The message carries it in arg1 so the handler
            // can compare it with scanId.
            final int id = scanId;
            bluetoothAdapter.startLeScan(scanCallback);
            if (scanning) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sleeps off the main thread so the UI keeps running during the 2000
                            // ms window. If the thread is interrupted, it falls through and posts
                            // the message early.
                            Thread.sleep(scanTimeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = id;
                        // Cancelling does not stop this thread. The handler ignores the message
                        // when searchIdle is already true or its scan has already been stopped.
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        } else {
            scanning = false;
            // Invalidates any pending timer. For example, a scan started with id 0 and then
            // cancelled moves scanId to 1. When that thread later posts arg1 = 0, the handler
            // drops it, even if a new scan with id 1 is running.
            scanId++;
            // The adapter can be null when onDestroy runs after onCreate found no Bluetooth
            // adapter.
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(scanCallback);
            }
        }
    }

    public void initViews() {
        searchButton = (TextView) this.findViewById(R.id.searchBtn);
        searchHint = (TextView) this.findViewById(R.id.searchTextView);
        searchButton.setTextColor(getResources().getColor(R.color.main_color));
        progressBar = (ImageView) this.findViewById(R.id.progressbar);
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first click starts a search: the button turns into a red cancel label, the
                // spinner animates and the hint is hidden. The next click reverses all of this and
                // stops the scan.
                if (searchIdle) {
                    searchButton.setText(R.string.blesearch_cancel);
                    searchButton.setTextColor(getResources().getColor(R.color.red));
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.startAnimation(loadingAnim);
                    searchHint.setVisibility(View.INVISIBLE);
                    searchIdle = false;
                    setScanning(true);
                } else {
                    searchButton.setText(R.string.blesearch_search);
                    searchButton.setTextColor(getResources().getColor(R.color.main_color));
                    progressBar.clearAnimation();
                    progressBar.setVisibility(View.INVISIBLE);
                    searchIdle = true;
                    setScanning(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The adapter's current state decides the outcome. If Bluetooth is still off, a refusal
        // toast is shown and the screen closes. If it is on, the flow moves to the coarse location
        // request that LE scanning needs.
        if (resultCode == resultOkCode && requestCode == enableBleRequestCode) {
            if (!bluetoothAdapter.isEnabled()) {
                ToastUtil.show(this, R.string.use_refuse_open_ble);
                AppActivityManager.getInstance().finishActivity(BleSearchActivity2.this);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                }, locationPermissionCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the scan after the base class has already asked AppActivityManager to finish this
        // screen.
        setScanning(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The saved language is applied before setContentView so the inflated layout already uses
        // its strings. An unrecognised non-empty value leaves the configuration as it is, while an
        // empty one falls back to the device locale.
        String language = PreferenceUtils.getString(this, "app_language");
        Resources resources = this.getResources();               //获得res资源对象
        DisplayMetrics metrics = resources.getDisplayMetrics();      //获得屏幕参数：主要是分辨率，像素等。
        Configuration config = resources.getConfiguration();        //获得设置对象

        if (!StringUtils.isEmpty(language)) {
            switch (language) {
                case "English":
                    //设置语言为英文
                    config.locale = Locale.ENGLISH; //英文语言
                    //更新配置
                    resources.updateConfiguration(config, metrics);
                    break;
                case "Japanese":
                    config.locale = Locale.JAPAN;
                    //更新配置
                    resources.updateConfiguration(config, metrics);
                    break;
                case "Chinese":
                    config.locale = Locale.TRADITIONAL_CHINESE;
                    //更新配置
                    resources.updateConfiguration(config, metrics);
                    break;
                case "Chinese_cn":
                    config.locale = Locale.SIMPLIFIED_CHINESE; //简体中文
                    //更新配置
                    resources.updateConfiguration(config, metrics);
                    break;
                case "Francais":
                    config.locale = Locale.FRANCE;
                    //更新配置
                    resources.updateConfiguration(config, metrics);
                    break;
                case "Deutsch":
                    config.locale = Locale.GERMANY;
                    //更新配置
                    resources.updateConfiguration(config, metrics);
                    break;
                case "Korea":
                    config.locale = Locale.KOREA;
                    //更新配置
                    resources.updateConfiguration(config, metrics);
                    break;
                // Auto behaves the same as an empty preference.
                case "Auto":
                    config.locale = Locale.getDefault();        //获得手机默认语言
                    resources.updateConfiguration(config, metrics);

                    break;

            }
        } else {
            config.locale = Locale.getDefault();        //获得手机默认语言
            resources.updateConfiguration(config, metrics);

        }

        this.setContentView(R.layout.activity_blesearch);
        // Marks storage permissions as still to be requested, which is read by onResume and
        // cleared in onRequestPermissionsResult.
        storagePending = true;
        this.initViews();
        // A launcher start that lands on top of an existing task closes this extra instance and
        // returns before the handler and Bluetooth are set up.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action.equals(Intent.ACTION_MAIN)) {
                AppActivityManager.getInstance().finishActivity(this);
                return;
            }
        }

        // Created on the main thread, so messages from the background timer thread are handled on
        // the UI thread, where views may be changed.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 0:
                        // Acts only while a search is running and the message belongs to the
                        // current scan. Cancelled or superseded scans are ignored.
                        if (!searchIdle && msg.arg1 == scanId) {
                            // Found devices end the search and are published through
                            // AppConstants.connectedDevices for DeviceActivity. The field is given
                            // the same list object that this screen holds.
                            if (devices != null && devices.size() > 0) {
                                scanning = false;
                                bluetoothAdapter.stopLeScan(scanCallback);
                                searchButton.setText(R.string.blesearch_search);
                                searchButton.setTextColor(getResources().getColor(R.color.main_color));
                                progressBar.clearAnimation();
                                progressBar.setVisibility(View.INVISIBLE);
                                searchIdle = true;
                                setScanning(false);
                                AppConstants.connectedDevices = devices;
                                startActivity(new Intent(BleSearchActivity2.this, DeviceActivity.class));
                            } else {
                                ToastUtil.show(BleSearchActivity2.this, R.string.blesearch_tiptext);
                                searchButton.setText(R.string.blesearch_search);
                                searchButton.setTextColor(getResources().getColor(R.color.main_color));
                                searchHint.setVisibility(View.VISIBLE);
                                progressBar.clearAnimation();
                                progressBar.setVisibility(View.INVISIBLE);
                                searchIdle = true;
                                setScanning(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Devices without the BLE system feature get a toast and the screen is finished.
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, 0).show();
            this.finish();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, which also closes the screen.
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        if (this.bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, 0).show();
            this.finish();
        }

    }

    /**
     * Called by the adapter for each advertisement received. The work is moved to the UI thread so
     * the devices list is only touched there, alongside the handler.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Devices already in the list are skipped, so repeated advertisements from one
                    // device add it only once.
                    if ((!devices.contains(device))) {
                        // The advertised value holds the reversed MAC followed by a 4-character product code
                        Map map = InputUtils.parseKeyMap(scanRecord);
                        // Key -1 of the parsed record holds the combined string. Anything shorter
                        // than four characters is ignored.
                        String mac = (String) map.get(-1);
                        if (!StringUtils.isEmpty(mac) && mac.length() >= 4) {
                            String last4 = mac.substring(mac.length() - 4, mac.length());
                            mac = mac.substring(0, mac.length() - 4);
                            // Rebuilds the address without colons and with its octets reversed.
                            // For example, AA:BB:CC:DD:EE:FF becomes FFEEDDCCBBAA, so an
                            // advertised string FFEEDDCCBBAA0059 would be accepted.
                            String adds[] = device.getAddress().split(":");
                            String finalMac = "";
                            for (int j = adds.length - 1; j >= 0; j--) {
                                finalMac += adds[j];
                            }
                            if (mac.equals(finalMac) && "0059".equals(last4)) {
                                devices.add(device);
                            }

                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Stops any running scan before teardown. The scanId increment also makes a pending timer
        // message stale.
        setScanning(false);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so nothing is decided.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case storagePermissionCode:
                // Refusing storage access closes the screen.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(this, R.string.write_read_tip);
                    AppActivityManager.getInstance().finishActivity(BleSearchActivity2.this);
                }
                break;
            case locationPermissionCode:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Cleared here so the onResume that follows the permission dialog does not
                    // issue a second storage request.
                    storagePending = false;
                    String[] write_read = new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    // Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, read and write
                    // access are requested together.
                    if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, write_read, storagePermissionCode);
                    }

                } else {
                    ToastUtil.show(BleSearchActivity2.this, R.string.ble_authority_tip);

                    AppActivityManager.getInstance().finishActivity(BleSearchActivity2.this);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }

    }

    @Override
    protected void onResume() {

        // Each resume first makes sure Bluetooth is on. Permission requests wait until the enable
        // result comes back through onActivityResult.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.
                    ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, enableBleRequestCode);
        } else {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                }, locationPermissionCode);
            } else {
                if (storagePending) {
                    String[] write_read = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, write_read, storagePermissionCode);
                    }
                }
            }

        }
        // A fresh list on every resume, so devices found in an earlier search do not carry over
        // after returning from DeviceActivity.
        devices = new ArrayList<>();
        // On every resume, a new DatabaseAccess becomes the shared device controller and its
        // tables are recreated.
        AppActivityManager.getInstance().setDeviceController(new DatabaseAccess(BleSearchActivity2.this));
        AppActivityManager.getInstance().getDeviceController().recreateTables();
        // This runs before super.onResume(), so on a first launch it reads Version before
        // BaseActivity's first-login block stores it. When the stored value is not -1 and the
        // installed version code is higher, the game library is reseeded and the new code is
        // saved.
        if (-1 == PreferenceUtils.getInt(BleSearchActivity2.this, "Version")) {
        } else {
            if (InputUtils.getVersionCode(BleSearchActivity2.this) > PreferenceUtils.getInt(BleSearchActivity2.this, "Version")) {
                DefaultDataSeeder.seedGameLibrary();
                PreferenceUtils.putInt(BleSearchActivity2.this, "Version", InputUtils.getVersionCode(BleSearchActivity2.this));
            }
        }
        super.onResume();
    }
}
