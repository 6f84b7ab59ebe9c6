/*
 * Runs the device session screen and the firmware update over broadcasts: it sends 20-byte
 * requests as broadcast intents and handles the replies in messageReceiver. On first start it asks
 * for type 1, and each reply in the chain 1, 2, 3, 11–18, 19–26 sends the next request. Replies
 * 11–26 are saved as profile rows and preference stores, and the grid is then rebuilt from them. A
 * Timer sends a heartbeat every 4 s. The update path shares updateCommand, chunkIndex, blockIndex
 * and blockChecksum between the receiver and a sender thread, moving from handshake to 32-block
 * chunks, checksum, erase and CRC checks, and finally an end command, with UI work routed through
 * the Handler's message codes.
 */
package com.ralmenix.device_manager.androidapp.ui.profile;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.MainGridAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.HostListener;
import com.ralmenix.device_manager.androidapp.callbacks.ItemAction;
import com.ralmenix.device_manager.androidapp.callbacks.Refreshable;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.common.ConfigDecoder;
import com.ralmenix.device_manager.androidapp.common.ConfirmAlert;
import com.ralmenix.device_manager.androidapp.common.ConnectDialog;
import com.ralmenix.device_manager.androidapp.common.CustomTipDialog;
import com.ralmenix.device_manager.androidapp.common.FirmwareUpdateDialog;
import com.ralmenix.device_manager.androidapp.common.FirmwareUpdateTipDialog;
import com.ralmenix.device_manager.androidapp.common.KeymapDialog;
import com.ralmenix.device_manager.androidapp.common.KeymapDialog2;
import com.ralmenix.device_manager.androidapp.common.PacketDecoder;
import com.ralmenix.device_manager.androidapp.common.PopupMenu;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.common.ProfileRenameDialog;
import com.ralmenix.device_manager.androidapp.common.TipDialog;
import com.ralmenix.device_manager.androidapp.profile.DataPacket;
import com.ralmenix.device_manager.androidapp.profile.DeviceConfig;
import com.ralmenix.device_manager.androidapp.profile.EventRecord;
import com.ralmenix.device_manager.androidapp.profile.ScheduleEntry;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.ui.BleSearchActivity2;
import com.ralmenix.device_manager.androidapp.ui.BurnerProfileActivity;
import com.ralmenix.device_manager.androidapp.ui.DeviceActivity;
import com.ralmenix.device_manager.androidapp.ui.KeyboardBurnerProfileActivity;
import com.ralmenix.device_manager.androidapp.ui.KeyboardSysProDetailsActivity;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.ui.ProfileReNameActivity;
import com.ralmenix.device_manager.androidapp.ui.SettingAboutActivity;
import com.ralmenix.device_manager.androidapp.ui.SettingDeviceNameActivity;
import com.ralmenix.device_manager.androidapp.ui.SysProfileDetailsActivity;
import com.ralmenix.device_manager.androidapp.util.ClickFilter;
import com.ralmenix.device_manager.androidapp.util.CryptoUtil;
import com.ralmenix.device_manager.androidapp.util.FileUtil;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * OnClickListener serves the mode button, OnItemClickListener serves the mode popup (the grid has
 * its own anonymous listener), and Refreshable lets the host restart the connection sequence
 * through refresh().
 */
public class MainFragment extends ToolbarFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Refreshable {

    /**
     * Inflated only on the first onCreateView and reused afterwards, so views found in initViews
     * stay the same objects across calls.
     */
    private View rootView;


    /**
     * Built in onCreateView before startBleConnection runs; the receiver, the Timer thread and the
     * chunk sender thread all post numbered messages here so dialog and broadcast work runs on the
     * thread that created it.
     */
    private Handler handler;
    private MainGridAdapter profileAdapter;
    /**
     * Backing list passed by reference to MainGridAdapter; it is cleared and refilled in place, so
     * the adapter sees the new entries after notifyDataSetChanged or when a new adapter is built
     * in initViews.
     */
    private List<ScheduleEntry> profiles = new ArrayList<ScheduleEntry>();
    private GridView gridView;
    private FragmentTabHost tabHost;
    private PopupMenu modePopup;
    private Button tacButton;
    private Button modeButton;
    /**
     * Single 20-byte request reused for every step of the profile chain: bytes 0 and 1 are
     * rewritten per step, and the retry path resends it unchanged together with sentType.
     */
    private byte[] requestBuffer = new byte[20];
    /**
     * Filled in startBleConnection as 0xc4 followed by nineteen zeros and sent by QueryTimerTask
     * on every tick.
     */
    private byte[] heartbeatBuffer = new byte[20];
    /**
     * typeInt of the latest profile reply; a reply without that extra yields -1, which takes the
     * retry branch.
     */
    private int receivedType = -1;
    /**
     * typeInt of the last request sent, kept so a -1 reply can repeat exactly that request.
     */
    private int sentType = -1;
    private ConnectDialog connectDialog;
    /**
     * Taken from byte 13 of the type 1 reply when its byte 1 is 1; -1 means no id was read, and
     * the row-flag update after reply 18 is then skipped.
     */
    private byte xoneProfileId = -1;
    /**
     * Taken from byte 14 of the type 1 reply; used after reply 26 as row id keyboardProfileId + 8,
     * matching the ids 8–15 the keyboard frames are saved under.
     */
    private byte keyboardProfileId = -1;
    /**
     * Grid position of the last edit action; openProfileEditor reads the title and number of this
     * entry.
     */
    private int selectedPosition = -1;
    /**
     * Counts consecutive -1 replies; requests are resent while it is below 3, and the fourth
     * failure resets it and ends the session.
     */
    private int retryCount = 0;
    /**
     * Makes startBleConnection run its body once; refresh() sets it back to true to run the
     * sequence again.
     */
    private boolean firstStart = true;
    /**
     * Set when a connection sequence starts and cleared by the first successful 0x1d reply, so the
     * exit request is sent only once per sequence.
     */
    private boolean exitPending;

    /**
     * Public action names that other components send or listen for; three of them go out from this
     * class, and closeQueryTimerAction is handled in the receiver.
     */
    public static String stopTimerAction = "com.ralmenix.device.manager.stop_timer";
    public static String startTimerAction = "com.ralmenix.device.manager.start_timer";
    public static String requestProfileAction = "com.ralmenix.device.manager.requestProfile";
    public static String closeQueryTimerAction = "com.ralmenix.device.manager.close_query_timer";
    private boolean receiverRegistered = false;


    /**
     * Static flags shared with other classes: queryPending is cleared when the keyboard-profile
     * reply succeeds, firstQuery decides whether a heartbeat tick reports a disconnect, and
     * fragmentActive is reset in onDestroy.
     */
    public static boolean queryPending = false;
    private HostListener hostListener;
    public static boolean firstQuery = true;
    public static boolean fragmentActive = false;
    /**
     * A cancelled Timer cannot schedule again, so startBleConnection creates a new one whenever
     * queryTimerTask has been set to null by a cancel path.
     */
    private Timer queryTimer = new Timer();
    private TimerTask queryTimerTask;
    private CustomTipDialog updateDialog;


    /**
     * 升级指令
     */
    private byte[] updateCommand = new byte[20];
    /**
     * 进入升级的握手序号
     */
    private byte updateStep = 1;
    /**
     * 512byte块的第几个
     */
    private int chunkIndex = 0;
    /**
     * 存储大小为512的byte
     */
    private byte[] chunkData = new byte[512];
    /**
     * 第几个16byte块
     */
    private int blockIndex = 0;
    /**
     * 发送一块数据之后的校验的值
     */
    private long blockChecksum = 0;
    /**
     * 重发数据块的次数
     */
    private int blockRetries = 0;
    /**
     * 前一块的校验和
     */
    private long lastChecksum = 0;
    /**
     * CRC校验失败的重试次数
     */
    private int crcRetries = 0;
    /**
     * 是否正在发送升级数据
     */
    private boolean transferring = true;
    /**
     * The sender thread currently allowed to send blocks; starting a new one replaces this
     * reference, and an older loop stops at its next identity check.
     */
    private Thread chunkThread;
    /**
     * Pieces of the decrypted firmware file, up to 512 bytes each; the CRC step reads entry 115 as
     * a table with two bytes per chunk, so entries 0–114 hold the chunks.
     */
    private List<DataPacket> firmwareChunks = new ArrayList<DataPacket>(128);
    /**
     * Created when the user accepts the update tip; message 7 and message 8 update it, and
     * onDestroy dismisses it.
     */
    private FirmwareUpdateDialog progressDialog;
    /**
     * Read only by handler message 8.
     */
    private int progressPercent = 0;

    /**
     * onReceive is synchronized on this object and the chunk sender thread locks the same object,
     * so counter resets made here never interleave with a block being built and counted.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // Profile replies are handled only while DeviceActivity.timerEnabled is true;
            // otherwise they are dropped without a retry.
            if (intent.getAction() == MainActivity.responseProfileAction) {
                if (intent != null && DeviceActivity.timerEnabled) {
                    byte[] data = intent.getByteArrayExtra("bytes");

                    // Each case advances the progress dialog, stores the reply where needed,
                    // rewrites bytes 0 and 1 of requestBuffer, broadcasts the next typeInt and
                    // records it in sentType, so the chain goes forward one step per reply.
                    receivedType = intent.getIntExtra("typeInt", -1);
                    switch (receivedType) {
                        case -1:
                            // Example: replies -1, -1, -1 resend the last request with retryCount
                            // going to 1, 2 and 3; a fourth -1 resets it, shows a toast, and
                            // message 2 dismisses the dialog and reopens the search screen.
                            if (retryCount < 3) {
                                Intent requestIntent = new Intent(requestProfileAction);
                                requestIntent.putExtra("typeInt", sentType);
                                requestIntent.putExtra("bytes_20", requestBuffer);
                                getContext().sendBroadcast(requestIntent);
                                retryCount++;
                            } else {
                                retryCount = 0;
                                ToastUtil.show(getContext(), R.string.continuity_three_times);
                                handler.sendEmptyMessage(2);
                            }
                            break;
                        case 1:
                            connectDialog.setProgress(10);
                            Logger.info("deviceInfo", "device information success!");
                            // Before the new frames are stored, every preference store named by a
                            // device-type-3 system profile is removed, and then the whole
                            // tSysprofile table is emptied.
                            List<DeviceConfig> xboxList = AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(3);
                            for (int i = 0; i < xboxList.size(); i++) {
                                String firstProfileName = xboxList.get(i).getPrefrenceName();

                                PreferenceStore profileRemover = new PreferenceStore(getContext(), firstProfileName);
                                if (profileRemover.exists()) {
                                    profileRemover.remove();
                                }
                            }
                            AppActivityManager.getInstance().getDeviceController().clearTable("tSysprofile");
                            // Only when byte 1 is 1 are bytes 13 and 14 taken as the active
                            // profile ids; otherwise both keep their previous values.
                            if (data[1] == 1) {
                                xoneProfileId = data[13];
                                keyboardProfileId = data[14];
                            }
                            requestBuffer[0] = (byte) 0x82;
                            requestBuffer[1] = (byte) 0x02;
                            Intent requestIntent = new Intent(requestProfileAction);
                            requestIntent.putExtra("typeInt", 2);
                            requestIntent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(requestIntent);
                            sentType = 2;
                            break;
                        case 2:
                            connectDialog.setProgress(20);
                            Logger.info("mouseInfo", "mouse information success!");
                            requestBuffer[0] = (byte) 0x82;
                            requestBuffer[1] = (byte) 0x03;
                            Intent deviceNameIntent = new Intent(requestProfileAction);
                            deviceNameIntent.putExtra("typeInt", 3);
                            deviceNameIntent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(deviceNameIntent);
                            sentType = 3;
                            break;
                        case 3:
                            connectDialog.setProgress(30);
                            Logger.info("deviceName", "device name success!");
                            // The 0x98 requests step byte 1 by 0x20 (0x00, 0x20 … 0xe0) across
                            // types 11–18; each reply is saved as a profile with id type − 11 and
                            // also written to a numbered file.
                            requestBuffer[0] = (byte) 0x98;
                            requestBuffer[1] = (byte) 0x00;
                            Intent b1Intent = new Intent(requestProfileAction);
                            b1Intent.putExtra("typeInt", 11);
                            b1Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(b1Intent);
                            sentType = 11;
                            break;
                        case 11:
                            connectDialog.setProgress(40);
                            retryCount = 0;
                            // Reply 11 becomes id 0; ids 0–7 become the grid numbers and the Fn+1
                            // to Fn+8 shortcuts shown in loadProfileList.
                            saveXoneProfile(data, 0);
                            FileUtil.write(data, "xone1.txt");
                            requestBuffer[0] = (byte) 0x98;
                            requestBuffer[1] = (byte) 0x20;
                            Intent b2Intent = new Intent(requestProfileAction);
                            b2Intent.putExtra("typeInt", 12);
                            b2Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(b2Intent);
                            sentType = 12;
                            break;
                        case 12:
                            connectDialog.setProgress(50);
                            retryCount = 0;
                            saveXoneProfile(data, 1);
                            FileUtil.write(data, "xone2.txt");
                            requestBuffer[0] = (byte) 0x98;
                            requestBuffer[1] = (byte) 0x40;
                            Intent b3Intent = new Intent(requestProfileAction);
                            b3Intent.putExtra("typeInt", 13);
                            b3Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(b3Intent);
                            sentType = 13;
                            break;
                        case 13:
                            connectDialog.setProgress(55);
                            retryCount = 0;
                            saveXoneProfile(data, 2);
                            FileUtil.write(data, "xone3.txt");
                            requestBuffer[0] = (byte) 0x98;
                            requestBuffer[1] = (byte) 0x60;
                            Intent b4Intent = new Intent(requestProfileAction);
                            b4Intent.putExtra("typeInt", 14);
                            b4Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(b4Intent);
                            sentType = 14;
                            break;
                        case 14:
                            retryCount = 0;
                            saveXoneProfile(data, 3);
                            FileUtil.write(data, "xone4.txt");
                            requestBuffer[0] = (byte) 0x98;
                            requestBuffer[1] = (byte) 0x80;
                            Intent b5Intent = new Intent(requestProfileAction);
                            b5Intent.putExtra("typeInt", 15);
                            b5Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(b5Intent);
                            sentType = 15;
                            break;
                        case 15:
                            connectDialog.setProgress(60);
                            retryCount = 0;
                            saveXoneProfile(data, 4);
                            FileUtil.write(data, "xone5.txt");
                            requestBuffer[0] = (byte) 0x98;
                            requestBuffer[1] = (byte) 0xa0;
                            Intent b6Intent = new Intent(requestProfileAction);
                            b6Intent.putExtra("typeInt", 16);
                            b6Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(b6Intent);
                            sentType = 16;
                            break;
                        case 16:
                            connectDialog.setProgress(65);
                            retryCount = 0;
                            saveXoneProfile(data, 5);
                            FileUtil.write(data, "xone6.txt");
                            requestBuffer[0] = (byte) 0x98;
                            requestBuffer[1] = (byte) 0xc0;
                            Intent b7Intent = new Intent(requestProfileAction);
                            b7Intent.putExtra("typeInt", 17);
                            b7Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(b7Intent);
                            sentType = 17;
                            break;
                        case 17:
                            connectDialog.setProgress(70);
                            saveXoneProfile(data, 6);
                            FileUtil.write(data, "xone7.txt");
                            requestBuffer[0] = (byte) 0x98;
                            requestBuffer[1] = (byte) 0xe0;
                            Intent b8Intent = new Intent(requestProfileAction);
                            b8Intent.putExtra("typeInt", 18);
                            b8Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(b8Intent);
                            sentType = 18;
                            break;
                        case 18:
                            connectDialog.setProgress(80);
                            retryCount = 0;
                            saveXoneProfile(data, 7);
                            FileUtil.write(data, "xone8.txt");
                            // After the eighth frame is stored, the row whose id equals
                            // xoneProfileId gets flag 1, which loadProfileList shows as the entry
                            // in use.
                            if (xoneProfileId != -1) {
                                ContentValues values = new ContentValues();
                                values.put("flag", 1);
                                AppActivityManager.getInstance().getDeviceController().updateRows("tSysprofile", values, "id=?", new String[]{String.valueOf(xoneProfileId)});
                            }
                            // The 0x9a requests use the same byte-1 stepping for types 19–26, and
                            // their replies are saved as keyboard profiles with ids 8–15.
                            requestBuffer[0] = (byte) 0x9a;
                            requestBuffer[1] = (byte) 0x00;
                            Intent c1Intent = new Intent(requestProfileAction);
                            c1Intent.putExtra("typeInt", 19);
                            c1Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(c1Intent);
                            sentType = 19;
                            break;
                        case 19:
                            connectDialog.setProgress(90);
                            retryCount = 0;
                            saveKeyboardProfile(data, 8);
                            requestBuffer[0] = (byte) 0x9a;
                            requestBuffer[1] = (byte) 0x20;
                            Intent c2Intent = new Intent(requestProfileAction);
                            c2Intent.putExtra("typeInt", 20);
                            c2Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(c2Intent);
                            sentType = 20;
                            break;
                        case 20:
                            retryCount = 0;
                            saveKeyboardProfile(data, 9);
                            requestBuffer[0] = (byte) 0x9a;
                            requestBuffer[1] = (byte) 0x40;
                            Intent c3Intent = new Intent(requestProfileAction);
                            c3Intent.putExtra("typeInt", 21);
                            c3Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(c3Intent);
                            sentType = 21;
                            break;
                        case 21:
                            connectDialog.setProgress(98);
                            retryCount = 0;
                            saveKeyboardProfile(data, 10);
                            requestBuffer[0] = (byte) 0x9a;
                            requestBuffer[1] = (byte) 0x60;
                            Intent c4Intent = new Intent(requestProfileAction);
                            c4Intent.putExtra("typeInt", 22);
                            c4Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(c4Intent);
                            sentType = 22;
                            break;
                        case 22:
                            retryCount = 0;
                            saveKeyboardProfile(data, 11);
                            requestBuffer[0] = (byte) 0x9a;
                            requestBuffer[1] = (byte) 0x80;
                            Intent c5Intent = new Intent(requestProfileAction);
                            c5Intent.putExtra("typeInt", 23);
                            c5Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(c5Intent);
                            sentType = 23;
                            break;
                        case 23:
                            retryCount = 0;
                            saveKeyboardProfile(data, 12);
                            requestBuffer[0] = (byte) 0x9a;
                            requestBuffer[1] = (byte) 0xa0;
                            Intent c6Intent = new Intent(requestProfileAction);
                            c6Intent.putExtra("typeInt", 24);
                            c6Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(c6Intent);
                            sentType = 24;
                            break;
                        case 24:

                            retryCount = 0;
                            saveKeyboardProfile(data, 13);
                            requestBuffer[0] = (byte) 0x9a;
                            requestBuffer[1] = (byte) 0xc0;
                            Intent c7Intent = new Intent(requestProfileAction);
                            c7Intent.putExtra("typeInt", 25);
                            c7Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(c7Intent);
                            sentType = 25;
                            break;
                        case 25:
                            retryCount = 0;
                            saveKeyboardProfile(data, 14);
                            requestBuffer[0] = (byte) 0x9a;
                            requestBuffer[1] = (byte) 0xe0;
                            Intent c8Intent = new Intent(requestProfileAction);
                            c8Intent.putExtra("typeInt", 26);
                            c8Intent.putExtra("bytes_20", requestBuffer);
                            getContext().sendBroadcast(c8Intent);
                            sentType = 26;
                            break;
                        case 26:
                            retryCount = 0;
                            saveKeyboardProfile(data, 15);
                            // Only the first 256 bytes of the last keyboard frame go to
                            // keyboard.txt; arraycopy throws if the reply is shorter than 256
                            // bytes.
                            byte[] bytes = new byte[256];
                            System.arraycopy(data, 0, bytes, 0, bytes.length);
                            FileUtil.write(bytes, "keyboard.txt");
                            // The keyboard request goes out before the flag update; its reply
                            // arrives on enterKeyboardProfileAction and closes the connect dialog.
                            sendKeyboardProfileRequest();
                            if (keyboardProfileId != -1) {
                                ContentValues values = new ContentValues();
                                values.put("flag", 1);
                                // Example: keyboardProfileId 2 flags row id 10, the third keyboard
                                // profile, because keyboard rows are stored from id 8.
                                AppActivityManager.getInstance().getDeviceController().updateRows("tSysprofile", values, "id=?", new String[]{String.valueOf(keyboardProfileId + 8)});
                            }
                            // The grid is filled for the connected device type stored under
                            // deviceTypeKey, not for the type the user picked in the mode popup.
                            loadProfileList(PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey));
                            break;
                    }
                }
            } else if (intent.getAction() == MainActivity.enterXoneProfileAction) {
                byte[] data = intent.getByteArrayExtra("data");
                // Only frames starting with 0x1d are handled; byte 2 equal to 0x55 with byte 3
                // equal to 1 counts as success.
                if (data[0] == (byte) 0x1d) {
                    switch (0xff & data[2]) {
                        case 0x55:
                            if (data[3] == 1) {
                                Logger.debug("Fragment", "Profile Exit Success!");
                                // On the first successful reply of a sequence, exitPending is
                                // cleared and the exit request is sent; later successful replies
                                // change nothing here.
                                if (exitPending) {
                                    exitPending = false;
                                    sendExitProfileRequest();
                                }

                            } else {
                                // Any other byte 3 value ends the session: a toast, the dialog is
                                // dismissed, the reply timer is stopped and every activity is
                                // finished.
                                ToastUtil.show(getContext(), R.string.ble_data_error);
                                handler.sendEmptyMessage(1);
                                sendStopTimer();
                                AppActivityManager.getInstance().finishAll();
                            }
                            break;
                        default:
                            // A byte 2 other than 0x55 only closes the dialog, clears exitPending
                            // and stops the reply timer, leaving the session open.
                            handler.sendEmptyMessage(1);
                            exitPending = false;
                            sendStopTimer();
                            break;
                    }
                }
            } else if (intent.getAction() == MainActivity.enterKeyboardProfileAction) {
                byte[] data = intent.getByteArrayExtra("data");
                // Success here ends the connection sequence: the mode button shows whether the
                // picked type matches the device, the reply timer stops, the dialog closes, and
                // the host gets the settings point state.
                if (data[0] == (byte) 0x1f) {
                    switch (0xff & data[2]) {
                        case 0x55:
                            if (data[3] == 1) {
                                if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey)) {
                                    modeButton.setBackground(getResources().getDrawable(R.drawable.button_status));
                                } else {
                                    modeButton.setBackground(getResources().getDrawable(R.mipmap.button_mode_unclick));
                                }
                                sendStopTimer();
                                Logger.debug("Fragment", "Profile Exit Success!");
                                handler.sendEmptyMessage(1);
                                queryPending = false;
                                if (PreferenceUtils.getBoolean(getContext(), AppConstants.settingsPointKey)) {
                                    hostListener.setSettingsPoint(1);
                                } else {
                                    hostListener.setSettingsPoint(0);
                                }
                                // The update offer appears only when the update file reads "1" and
                                // updateFlagKey is true.
                                if (InputUtils.readUpdateFile(getContext()).equals("1") && PreferenceUtils.getBoolean(getContext(), AppConstants.updateFlagKey)) {
                                    new FirmwareUpdateTipDialog(getContext(), new ClickCallback() {
                                        @Override
                                        public void onClick(View view) {
                                            // Accepting keeps the screen on, loads the chunks and
                                            // builds the handshake with step 1, then cancels the
                                            // heartbeat timer and starts the reply timer. Message
                                            // 4 sends the header on detailsAction, and updateStep
                                            // goes to 2 so the next "update" echo is compared with
                                            // step 1.
                                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                            loadFirmwareChunks();
                                            buildUpdateHeader();
                                            queryTimer.cancel();
                                            queryTimerTask = null;
                                            Logger.debug("CloseQueryTimer", "CloseQueryTimer");
                                            getContext().sendBroadcast(new Intent(startTimerAction));
                                            handler.sendEmptyMessage(4);
                                            updateStep++;
                                            progressDialog = new FirmwareUpdateDialog(getContext(), new ClickCallback() {
                                                @Override
                                                public void onClick(View view) {

                                                    // Cancelling stops the sender loop, sends the 0xDE
                                                    // 0x00 command through message 6, and finishes every
                                                    // activity 200 ms later; message 6 is queued on the
                                                    // main looper first, so it is handled before the
                                                    // delayed close.
                                                    transferring = false;
                                                    buildStartCommand();
                                                    handler.sendEmptyMessage(6);
                                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AppActivityManager.getInstance().finishAll();
                                                        }
                                                    }, 200);

                                                }
                                            }, true);
                                            progressDialog.show();
                                        }
                                    }, new ClickCallback() {
                                        @Override
                                        public void onClick(View view) {
                                            // Declining the update finishes every activity.
                                            AppActivityManager.getInstance().finishAll();
                                        }
                                    }).show();
                                }
                            } else {
                                ToastUtil.show(getContext(), R.string.ble_data_error);
                                handler.sendEmptyMessage(1);
                                sendStopTimer();
                                AppActivityManager.getInstance().finishAll();
                            }
                            break;
                        default:
                            handler.sendEmptyMessage(1);
                            sendStopTimer();
                            break;
                    }
                }
                // For an ordered broadcast this stops delivery to receivers of lower priority than
                // the 666 set in onResume.
                abortBroadcast();
            } else if (intent.getAction() == closeQueryTimerAction) {
                // A cancelled Timer cannot be rescheduled, so setting the task to null makes the
                // next startBleConnection build a new Timer and task.
                queryTimer.cancel();
                queryTimerTask = null;
                Logger.debug("CloseQueryTimer", "CloseQueryTimer");
            } else if (intent.getAction() == DeviceActivity.deviceInfoAction) {
                // Message 3 is posted from a short-lived thread; the handler then rebuilds the
                // grid if the picked type matches the connected device, or shows which type is
                // connected.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3);
                    }
                }).start();

            }else if (intent.getAction() == SettingAboutActivity.UPDATE_ACTION){
                //升级过程数据处理
                byte[] data = intent.getByteArrayExtra("data");
                // Update replies are dispatched on byte 0: 95 reports status, 67 echoes the
                // handshake, 89 returns a chunk checksum, 91 reports the erase result and 93
                // returns a CRC.
                switch (data[0]){
                    case 95:
                        // Status 0 restarts from scratch: the reply timer stops, every counter and
                        // flag returns to its initial value, and the chunks and handshake header
                        // are rebuilt; the header is not sent here.
                        int updateType = (data[1] & 0xff);
                        switch (updateType){
                            case 0:
                                handler.sendEmptyMessage(5);
                                updateStep = 1;
                                chunkIndex = 0;
                                chunkData = new byte[512];
                                blockIndex = 0;
                                blockChecksum = 0;
                                blockRetries = 0;
                                lastChecksum = 0;
                                crcRetries = 0;
                                transferring = true;
                                chunkThread = null;
                                loadFirmwareChunks();
                                buildUpdateHeader();
                                break;
                            case 170:
                                // Status 170 means success: progress is set to 100, the reply
                                // timer stops, tSysprofile is emptied so the profiles are read
                                // again on the next connection, and the dialog returns to the
                                // search screen.
                                Message updateSuccess = new Message();
                                updateSuccess.what = 7;
                                updateSuccess.arg1 = 100;
                                handler.sendMessage(updateSuccess);
                                Logger.debug("upate error","升级成功!");
                                ToastUtil.show(getContext(),R.string.update_success);
                                handler.sendEmptyMessage(5);
                                AppActivityManager.getInstance().getDeviceController().clearTable("tSysprofile");
                                //升级成功
                                updateDialog = new CustomTipDialog(getContext(), getResources().getString(R.string.update_success), new ClickCallback() {
                                    @Override
                                    public void onClick(View view) {
                                        AppActivityManager.getInstance().finishAll();
                                        Intent intent1 = new Intent(getContext(),BleSearchActivity2.class);
                                        startActivity(intent1);
                                    }
                                });
                                updateDialog.show();
                                break;
                            case 250:
                                // Status 250 restarts the data transfer at chunk 0 with block
                                // counters and checksums reset and progress at 0; crcRetries and
                                // updateStep keep their values.
                                Message updateAgain = new Message();
                                updateAgain.what = 7;
                                updateAgain.arg1 = 0;
                                handler.sendMessage(updateAgain);
                                chunkIndex = 0;
                                blockIndex = 0;
                                blockChecksum = 0;
                                blockRetries = 0;
                                lastChecksum = 0;
                                chunkData = firmwareChunks.get(chunkIndex).data;
                                sendChunksThread();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 67:
                        // Bytes 2–7 are copied into a 10-byte array whose last four bytes stay
                        // zero; String.trim removes those zero characters, so an intact echo
                        // compares equal to "update".
                        byte[] commandBytes = new byte[10];
                        for (int i = 0; i < 6; i++) {
                            commandBytes[i] = data[i+2];
                        }
                        String commandString = new String(commandBytes,0,commandBytes.length).trim();
                        if ("update".equals(commandString)) {
                            // Example: after accepting, updateStep is 2. An echo of step 1 sends
                            // the header with step 2 and raises updateStep to 3, and so on until
                            // updateStep reaches 6. The echo after that, or any echo whose step
                            // differs from updateStep − 1, starts sending the current chunk.
                            if (data[1] != (updateStep -1) || updateStep >= 6) {
                                Logger.debug("enterUpdateSuccess","enterUpdateSuccess!");
                                chunkData = firmwareChunks.get(chunkIndex).data;
                                MainFragment.this.sendChunksThread();
                            }else{
                                Logger.debug("enterPos", updateStep + "");
                                updateCommand[1] = updateStep;
                                handler.sendEmptyMessage(6);
                                updateStep += 1;
                            }
                        }else {
                            Logger.info("error","enter update error!");
                            // A wrong handshake echo goes to message 9, which stops the reply
                            // timer and shows the firmware error dialog.
                            handler.sendEmptyMessage(9);
                        }
                        break;
                    case 89:
                        // While blocks of the current chunk are still being sent (blockIndex below
                        // 32), a checksum reply is only logged.
                        if (blockIndex < 32) {
                            if (data[1] == (byte)chunkIndex) {
                                int data_1 =  (data[2] & 0xff);
                                int data_2 =  (data[3] & 0xff);
                                int data_3 =  (data[4] & 0xff);
                                int data_4 =  (data[5] & 0xff);
                                Logger.debug("checkSum", blockChecksum + "=====<<<<32");
                            }
                        }else{
                            Logger.info("---","-------");
                            Logger.info("erasePos", chunkIndex+ "");
                            if (data[1] == (byte)chunkIndex){
                                int data_1 =  (data[2] & 0xff);
                                int data_2 =  (data[3] & 0xff);
                                int data_3 =  (data[4] & 0xff);
                                int data_4 =  (data[5] & 0xff);
                                Logger.info("firstCheckSum","第"+chunkIndex+"个的值为"+(blockChecksum));
                                Logger.info("data_4",""+(data_4+data_3*256*256+data_2*256+data_1));
                                // The device sum is read little-endian from bytes 2–5. Example:
                                // 0x10, 0x02, 0x00, 0x00 gives 16 + 2·256 = 528, which must equal
                                // the byte sum added up by the sender thread for this chunk.
                                if (blockChecksum == (data_1+data_2*256+data_3*256*256+data_4*256*256*256)){
                                    lastChecksum= blockChecksum;
                                    blockChecksum = 0;
                                    blockIndex = 0;
                                    blockRetries = 0;
                                    // Both branches build the same 0xDA 0xAA erase command for the
                                    // current chunk and send it through message 6.
                                    if (chunkIndex == 127){
                                        buildEraseCommand();
                                        handler.sendEmptyMessage(6);
                                    }else{
                                        buildEraseCommand();
                                        handler.sendEmptyMessage(6);
                                    }
                                }else if (blockRetries < 3){
                                    blockRetries++;
                                    blockChecksum = 0;
                                    blockIndex = 0;
                                    chunkData = firmwareChunks.get(chunkIndex).data;
                                    sendChunksThread();
                                } else {
                                    reportUpdateFailure();
                                }
                            }
                        }
                        break;
                    case 91:
                        int step = (data[1] & 0xff);
                        // 0xaa means the erase was accepted and the 0xDC command for this chunk
                        // follows; any other value resends the whole chunk from block 0 with the
                        // checksums cleared.
                        if (step == 0xaa) {
                            buildEraseEndCommand();
                            handler.sendEmptyMessage(6);
                        }else{
                            blockIndex = 0;
                            blockChecksum = 0;
                            blockRetries = 0;
                            lastChecksum = 0;
                            chunkData = firmwareChunks.get(chunkIndex).data;
                            Logger.info("重发erasePos", chunkIndex + "");
                            sendChunksThread();
                        }
                        break;
                    case 93:
                        // The device CRC is bytes 3 and 4, low byte first, compared with bytes
                        // chunkIndex·2 and chunkIndex·2 + 1 of table entry 115.
                        int crc1 = (data[3]&0xff);
                        int crc2 = (data[4]&0xff);
                        Logger.info("crc16检验",""+(crc1+crc2*256));
                        byte[] results2 = firmwareChunks.get(115).data;
                        Logger.info("crc16_local", results2[chunkIndex*2]+"--"+results2[chunkIndex*2+1]);
                        if (crc1 == (results2[chunkIndex*2]&0xff) && crc2 == (results2[chunkIndex*2+1]&0xff)) {
                            // Chunk 114 is the last data chunk, so a match there sends the 0xDE
                            // 0xAA end command and resets chunkIndex and crcRetries.
                            if (chunkIndex == 114) {
                                crcRetries = 0;
                                chunkIndex = 0;
                                buildEndCommand();
                                handler.sendEmptyMessage(6);
                            } else {

                                Message message1 = new Message();
                                message1.what = 7;
                                // Integer percentage of chunks done. Example: after chunk 56 the
                                // value is 57·100/115 = 49, and after chunk 0 it is 0.
                                message1.arg1 = (chunkIndex+1)*100/115;
                                handler.sendMessage(message1);

                                chunkIndex++;
                                chunkData = firmwareChunks.get(chunkIndex).data;
                                Logger.info("erasePos", chunkIndex+ "");
                                sendChunksThread();
                            }
                        } else if (crcRetries < 3){
                            // A CRC mismatch sends 0xDE 0xFA and waits for another CRC reply;
                            // crcRetries is reset only after the last chunk, so the three retries
                            // are shared by all chunks.
                            buildRetryCommand();
                            handler.sendEmptyMessage(6);
                            crcRetries++;
                        } else {
                            reportUpdateFailure();
                        }
                        break;
                    default:
                        Logger.info("error","update error!!!");
                        break;
                }
                abortBroadcast();
            }
        }
    };

    /**
     * Broadcasts stopTimerAction so the reply timer driven by that action stops.
     */
    private void sendStopTimer() {
        getContext().sendBroadcast(new Intent(stopTimerAction));
    }

    /**
     * 获得规则头
     */
    private void buildUpdateHeader() {
        updateCommand[0] = (byte) 0xC2;
        updateCommand[1] = updateStep;
        // Layout: 0xC2, the handshake step, the six ASCII bytes of "update" in bytes 2–7, then
        // zeros in bytes 8–19.
        for (int i = 0; i < "update".getBytes().length; i++) {
            updateCommand[i+2] = "update".getBytes()[i];
        }
        for (int i = 8; i < 20; i++) {
            updateCommand[i] = 0x00000000;
        }
    }

    /**
     * All builders below overwrite the shared updateCommand. Message 6 without an object reads the
     * array only when it is handled, so building another command before then changes what is sent.
     */
    private void buildEraseCommand() {
        updateCommand[0] = (byte) 0xDA;
        updateCommand[1] = (byte) 0xAA;
        // Byte 2 carries the chunk index; indices 0–127 fit in a signed byte unchanged.
        updateCommand[2] = (byte)(chunkIndex);
        for (int i = 3; i < 20; i++) {
            updateCommand[i] = 0x00000000;
        }
    }

    /**
     * Same layout as the erase command with 0xDC in byte 0; it follows an accepted erase reply.
     */
    private void buildEraseEndCommand(){
        updateCommand[0] = (byte) 0xDC;
        updateCommand[1] = (byte) 0xAA;
        updateCommand[2] = (byte)(chunkIndex);
        for (int i = 3; i < 20; i++) {
            updateCommand[i] = 0x00000000;
        }
    }

    /**
     * 0xDE 0xAA follows a matching CRC for chunk 114.
     */
    private void buildEndCommand() {
        updateCommand[0] = (byte) 0xDE;
        updateCommand[1] = (byte) 0xAA;
        for (int i = 2; i < 20; i++) {
            updateCommand[i] = 0x00000000;
        }
    }

    /**
     * 0xDE 0xFA follows a CRC mismatch while retries remain.
     */
    private void buildRetryCommand() {
        updateCommand[0] = (byte) 0xDE;
        updateCommand[1] = (byte) 0xFA;
        for (int i = 2; i < 20; i++) {
            updateCommand[i] = 0x00000000;
        }
    }

    /**
     * 0xDE 0x00 is sent when the user cancels the progress dialog.
     */
    private void buildStartCommand() {
        updateCommand[0] = (byte) 0xDE;
        updateCommand[1] = (byte) 0x00;
        for (int i = 2; i < 20; i++) {
            updateCommand[i] = 0x00000000;
        }
    }

    /**
     * Copies the selected system profile record into a preference store named name and switches to
     * tab 2 with the page set for the type. Keyboard stores are named with number + 8: grid number
     * 3 reads "system_system_<title>_11". Picked types other than 2 and 3 do nothing.
     */
    private void openProfileEditor(String name) {
        if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == 2) {
            PreferenceStore systemSetting = new PreferenceStore(getContext(), "system_system_" + profiles.get(selectedPosition).getTitle() + "_" + profiles.get(selectedPosition).getNumber());
            ConfigRecord xoneRecord = systemSetting.getObject("key", ConfigRecord.class);
            PreferenceStore xoneSetting = new PreferenceStore(getContext(), name);
            xoneSetting.putObject("key", xoneRecord);
            tabHost.setCurrentTab(2);
            ProfileFragment.currentPageIndex = 0;
        } else if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == 3) {
            PreferenceStore systemSetting = new PreferenceStore(getContext(), "system_system_" + profiles.get(selectedPosition).getTitle() + "_" + (profiles.get(selectedPosition).getNumber() + 8));
            KeyboardProfile keyboardRecord = systemSetting.getObject("key", KeyboardProfile.class);
            PreferenceStore keyboardSetting = new PreferenceStore(getContext(), name);
            keyboardSetting.putObject("key", keyboardRecord);
            tabHost.setCurrentTab(2);
            ProfileFragment.currentPageIndex = 1;
        }
    }

    /**
     * Type 2 lists device-type-0 rows and type 3 lists device-type-1 rows. Unlike reloadProfiles,
     * the list is cleared even when the query returns no rows, and the adapter is notified at the
     * end.
     */
    private void loadProfileList(int deviceType) {
        List<DeviceConfig> aList = null;
        if (deviceType == 2) {
            aList = AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(0);
            modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_xone));
            modeButton.postInvalidate();
        } else if (deviceType == 3) {
            aList = AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(1);
            modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_keyboard));
            modeButton.postInvalidate();
        }
        profiles.clear();
        for (int i = 0; i < aList.size(); i++) {
            ScheduleEntry schedule = new ScheduleEntry();

            schedule.setInUse(aList.get(i).getFlag());
            if (deviceType == 2) {
                // Example: row id 0 becomes shortcut Fn+1 and number 0; for keyboards row id 8
                // becomes Fn+1 and number 0.
                schedule.setShortcut("Fn+" + (aList.get(i).getId() + 1));
                schedule.setNumber(aList.get(i).getId());
            } else if (deviceType == 3) {
                schedule.setShortcut("Fn+" + (aList.get(i).getId() - 8 + 1));
                schedule.setNumber(aList.get(i).getId() - 8);
            }
            schedule.setTitle(aList.get(i).getName());
            profiles.add(schedule);
        }
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * Byte 1 is the binary string "000" + "00000" parsed in base 2, which is 0; the three leading
     * strings stand for the top three bits. Byte 0 is 0x9c, byte 2 is 0x55 and the rest are zero,
     * sent on detailsAction.
     */
    public void sendKeyboardProfileRequest() {
        byte[] data = new byte[20];
        data[0] = (byte) 0x9c;
        String throwPacket1 = 0 + "";
        String throwPacket2 = 0 + "";
        String throwPacket3 = 0 + "";
        String non = "00000";
        data[1] = (byte) Integer.parseInt(throwPacket1 + throwPacket2 + throwPacket3 + non, 2);
        data[2] = 0x55;
        for (int index = 3; index < data.length; index++) {
            data[index] = (byte) 0x00;
        }
        Intent intent = new Intent(SysProfileDetailsActivity.detailsAction);
        intent.putExtra("bytes_20", data);
        getContext().sendBroadcast(intent);
    }

    /**
     * Same layout as the keyboard request with 0x9e in byte 0; sent after the first successful
     * 0x1d reply.
     */
    public void sendExitProfileRequest() {
        byte[] data = new byte[20];
        data[0] = (byte) 0x9e;
        String throwPacket1 = 0 + "";
        String throwPacket2 = 0 + "";
        String throwPacket3 = 0 + "";
        String non = "00000";
        data[1] = (byte) Integer.parseInt(throwPacket1 + throwPacket2 + throwPacket3 + non, 2);
        data[2] = 0x55;
        for (int index = 3; index < data.length; index++) {
            data[index] = (byte) 0x00;
        }
        Intent intent = new Intent(SysProfileDetailsActivity.detailsAction);
        intent.putExtra("bytes_20", data);
        getContext().sendBroadcast(intent);
    }

    /**
     * Needs handler to exist, because message 0 shows the dialog created just before it. With
     * "restart" false the full chain starts at type 1 and the reply timer starts; with it true
     * only the keyboard request goes out. Either way the heartbeat is scheduled if none is
     * running, and "restart" is cleared.
     */
    void startBleConnection() {
        if (firstStart) {
            firstStart = false;
            exitPending = true;
            connectDialog = new ConnectDialog(getContext());
            int[] key = new int[]{0x82, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            for (int index = 0; index < requestBuffer.length; index++) {
                requestBuffer[index] = (byte) key[index];
            }
            heartbeatBuffer[0] = (byte) 0xc4;
            for (int index = 1; index < heartbeatBuffer.length; index++) {
                heartbeatBuffer[index] = (byte) 0x00;
            }
            if (!PreferenceUtils.getBoolean(getContext(), "restart")) {
                Intent intent = new Intent(requestProfileAction);
                intent.putExtra("typeInt", 1);
                intent.putExtra("bytes_20", requestBuffer);
                getContext().sendBroadcast(intent);
                getContext().sendBroadcast(new Intent(startTimerAction));
                handler.sendEmptyMessage(0);
            } else {
                sendKeyboardProfileRequest();
            }
            if (queryTimerTask == null || queryTimer == null) {
                queryTimerTask = new QueryTimerTask();
                queryTimer = new Timer();
                // First heartbeat after 5 s, then every 4 s, on the Timer's own thread.
                queryTimer.schedule(queryTimerTask, 5000, 4000);
            }
            PreferenceUtils.putBoolean(getContext(), "restart", false);
        }
    }

    /**
     * Does nothing while the reply timer is enabled. On a tick where firstQuery is already false,
     * message -1 is posted, which ends the session and opens the search screen; the tick then
     * sends the heartbeat and sets firstQuery to false.
     */
    class QueryTimerTask extends TimerTask {
        @Override
        public void run() {
            if (!DeviceActivity.timerEnabled) {
                if (!firstQuery) {
                    handler.sendEmptyMessage(-1);
                }
                Intent intent = new Intent(MainActivity.testBleAction);
                intent.putExtra("bytes_20", heartbeatBuffer);
                getContext().sendBroadcast(intent);
                firstQuery = false;
            }
        }
    }

    /**
     * Runs from onResume and handler message 3 and builds a new adapter and new listeners each
     * time; it must run after rootView is inflated.
     */
    public void initViews() {
        tabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
        gridView = (GridView) rootView.findViewById(R.id.fragment_main_gridview);
        tacButton = (Button) rootView.findViewById(R.id.fragment_main_tac);
        tacButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickFilter drops rapid repeats, and the keymap dialog shown depends on the
                // picked type.
                if (!ClickFilter.isRapidClick(R.id.fragment_main_tac)) {
                    if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == 2) {
                        new KeymapDialog2(getContext()).show();
                    } else {
                        new KeymapDialog(getContext()).show();
                    }
                }
            }
        });
        // The first action edits a profile. If a local profile with this title exists, a dialog
        // offers editing it or renaming it, the rename returning to onActivityResult with request
        // 0. Otherwise a tProfile row is inserted and the editor opens.
        profileAdapter = new MainGridAdapter(getContext(), profiles, new ItemAction() {
            @Override
            public void onAction(View view, final int position) {
                selectedPosition = position;
                String flag = AppActivityManager.getInstance().getDeviceController().findProfileByName(profiles.get(position).getTitle()).getTitle();
                if (!StringUtils.isEmpty(flag)) {
                    new ProfileRenameDialog(getContext(), new ClickCallback() {
                        @Override
                        public void onClick(View view) {
                            openProfileEditor(profiles.get(selectedPosition).getTitle());
                        }
                    }, new ClickCallback() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), ProfileReNameActivity.class);
                            intent.putExtra("name", profiles.get(position).getTitle());
                            startActivityForResult(intent, 0);
                        }
                    }, false).show();
                } else {
                    EventRecord eventRecord = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();
                    ContentValues values = new ContentValues();
                    // The new row takes its id from the nowPosition counter in tLocalProfilePos,
                    // and the counter is then raised by one so the next insert gets the following
                    // id.
                    values.put("id", Long.valueOf(eventRecord.getNowPosition()));
                    values.put("name", profiles.get(position).getTitle());
                    values.put("path", "data/data/" + getActivity().getPackageName() + "/shared_prefs");
                    values.put("type", 2);
                    // deviceType is the picked type minus 2, so 2 becomes 0 and 3 becomes 1,
                    // matching the values listSysProfilesByDeviceType is queried with.
                    values.put("deviceType", PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) - 2);
                    values.put("prefrenceName", profiles.get(position).getTitle());
                    AppActivityManager.getInstance().getDeviceController().insertRow("tProfile", values);
                    ContentValues localProfilePos = new ContentValues();
                    localProfilePos.put("nowPosition", eventRecord.getNowPosition() + 1L);
                    AppActivityManager.getInstance().getDeviceController().updateByIntId("tLocalProfilePos", localProfilePos, eventRecord.getId());
                    openProfileEditor(profiles.get(position).getTitle());

                }
            }
        }, new ItemAction() {
            @Override
            public void onAction(View view, int position) {
                Intent intent = null;
                if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == 2) {
                    intent = new Intent(getContext(), BurnerProfileActivity.class);
                } else if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == 3) {
                    intent = new Intent(getContext(), KeyboardBurnerProfileActivity.class);
                }
                intent.putExtra("number", profiles.get(position).getNumber());
                intent.putExtra("system_profile_name", profiles.get(position).getTitle());
                startActivity(intent);
            }
        });
        gridView.setAdapter(profileAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ClickFilter.isRapidClick(R.id.fragment_main_gridview)) {
                    // The receiver is unregistered before the details screen opens, and
                    // receiverRegistered is cleared so onResume registers it again on return.
                    getContext().unregisterReceiver(messageReceiver);
                    receiverRegistered = false;
                    if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == 2) {
                        Intent intent = new Intent(getContext(), SysProfileDetailsActivity.class);
                        intent.putExtra("name", profiles.get(position).getTitle());
                        intent.putExtra("number", profiles.get(position).getNumber());
                        startActivity(intent);
                    } else if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == 3) {
                        Intent intent = new Intent(getContext(), KeyboardSysProDetailsActivity.class);
                        intent.putExtra("name", profiles.get(position).getTitle());
                        intent.putExtra("number", profiles.get(position).getNumber());
                        startActivity(intent);
                    }
                }

            }
        });

        //profile fragment 的名字
        configure(R.string.fragment_main_title, false, false);
        setupToolbar();

        modeButton = (Button) rootView.findViewById(R.id.fragment_main_mode);
        if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == 2) {
            modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_xone));
        } else {
            modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_keyboard));
        }
        if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey)) {
            modeButton.setBackground(getResources().getDrawable(R.drawable.button_status));
        } else {
            modeButton.setBackground(getResources().getDrawable(R.mipmap.button_mode_unclick));
        }
        modeButton.setOnClickListener(this);

        // The popup is built after the first layout pass, and the listener removes itself so only
        // one popup is created per initViews call.
        modeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                modeButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                modePopup = new PopupMenu(getActivity(), modeButton);
                // Popup position 0 selects type 2 and position 1 selects type 3 in onItemClick.
                String[] items = {"XBOX ONE", "KEYBOARD"};
                modePopup.addItems(items);
                modePopup.setOnItemClickListener(MainFragment.this);
            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, null);
        }
        // Message codes: -1 disconnect, 0 and 1 show and hide the connect dialog, 2 give up and
        // search again, 3 device info, 4 and 6 send a command, 5 stop the reply timer, 7 and 8
        // update progress, 9 firmware error.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        Logger.info("ble", "bleError!");
                        // The heartbeat timer is cancelled first so no further ticks post -1 while
                        // the activities are closing.
                        queryTimer.cancel();
                        queryTimerTask = null;
                        //蓝牙断开连接
                        ToastUtil.show(getContext(), R.string.ble_disconnected);
                        AppActivityManager.getInstance().finishAll();
                        startActivity(new Intent(getContext(), BleSearchActivity2.class));
                        break;
                    case 0:
                        connectDialog.show();
                        break;
                    case 1:
                        connectDialog.dismiss();
                        break;
                    case 2:
                        connectDialog.dismiss();
                        AppActivityManager.getInstance().finishAll();
                        getContext().startActivity(new Intent(getContext(), BleSearchActivity2.class));
                        break;
                    case 3:
                        // The grid is rebuilt only when the picked type matches the connected
                        // device; otherwise a toast names the connected type.
                        if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey)) {
                            reloadProfiles();
                            initViews();
                        } else {
                            if (PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey) == 2) {
                                ToastUtil.show(getContext(), R.string.type_xone_tip);
                            } else {
                                ToastUtil.show(getContext(), R.string.type_keyboard_tip);
                            }
                        }
                        break;
                    case 4:
                        Intent intent = new Intent(SysProfileDetailsActivity.detailsAction);
                        // Message 4 sends the handshake header on detailsAction, while message 6
                        // uses renameAction.
                        intent.putExtra("bytes_20", updateCommand);
                        getContext().sendBroadcast(intent);
                        break;
                    case 5:
                        getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        break;
                    case 6:
                        //发送升级命令
                        Intent updateIntent = new Intent(SettingDeviceNameActivity.renameAction);
                        // The sender thread attaches its own 20-byte block as obj; the other
                        // senders attach none and the current updateCommand goes out.
                        updateIntent.putExtra("bytes_20", msg.obj != null ? (byte[]) msg.obj : updateCommand);
                        getContext().sendBroadcast(updateIntent);
                        break;
                    case 7:
                        //升级进度
                        progressDialog.setProgress(msg.arg1);
                        break;
                    case 8:
                        progressDialog.setProgress(progressPercent);
                        break;
                    case  9:
                        //停止timer
                        getContext().sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        TipDialog fileIsErrorDialog = new TipDialog(getContext(), getResources().getString(R.string.firm_error), new ClickCallback() {
                            @Override
                            public void onClick(View view) {
                                AppActivityManager.getInstance().finishAll();
                                startActivity(new Intent(getContext(),BleSearchActivity2.class));
                            }
                        });
                        fileIsErrorDialog.show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Runs after the handler exists and on every onCreateView, though firstStart limits it to
        // one sequence until refresh().
        startBleConnection();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 0 and data present is handled; the new name gets a
        // tProfile row and counter update as in the grid's edit action, then the editor opens.
        if (requestCode == 0 && resultCode == 0) {
            if (data != null) {
                String name = data.getStringExtra("name");
                EventRecord eventRecord = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("id", Long.valueOf(eventRecord.getNowPosition()));
                values.put("path", "data/data/" + getActivity().getPackageName() + "/shared_prefs");
                values.put("type", 2);
                values.put("deviceType", PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) - 2);
                values.put("prefrenceName", name);
                AppActivityManager.getInstance().getDeviceController().insertRow("tProfile", values);
                ContentValues localProfilePos = new ContentValues();
                localProfilePos.put("nowPosition", eventRecord.getNowPosition() + 1L);
                AppActivityManager.getInstance().getDeviceController().updateByIntId("tLocalProfilePos", localProfilePos, eventRecord.getId());
                openProfileEditor(name);
            }
        }
    }

    /**
     * Only 404-byte frames are stored; any other length is ignored. The name is the first 64
     * characters of the decoded record, trimmed. The row and a preference store are keyed
     * "system_system_<name>_<id>", with device type 0.
     */
    public void saveXoneProfile(byte[] data, int id) {
        if (data.length == 404) {
            int[] config = new int[404];
            for (int i = 0; i < 404; i++) {
                // Bytes become unsigned values 0–255 before decoding, so 0xff is passed as 255
                // rather than −1.
                config[i] = data[i] & 0xff;
            }
            ConfigRecord record = PacketDecoder.parseFrame(config);
            byte[] nameBytes = new byte[64];
            for (int i = 0; i < 64; i++) {
                nameBytes[i] = (byte) record.getName()[i];
            }
            String name = new String(nameBytes, 0, nameBytes.length).trim();
            Logger.info("name", name);
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("prefrenceName", "system_system_" + name + "_" + id);
            values.put("flag", 0);
            values.put("state", 0);
            values.put("id", id);
            values.put("path", "data/data/" + getContext().getPackageName() + "/shared_prefs");
            values.put("deviceType", 0);
            values.put("imageName", "default");
            AppActivityManager.getInstance().getDeviceController().insertRow("tSysprofile", values);
            PreferenceStore profileSetting = new PreferenceStore(getContext(), "system_system_" + name + "_" + id);
            profileSetting.putObject("key", record);
            //更新状态
            ContentValues updateValues = new ContentValues();
            updateValues.put("state", 1);
            // The state update matches by name, so every row sharing this name, including ones
            // saved earlier in the chain, gets state 1.
            AppActivityManager.getInstance().getDeviceController().updateRows("tSysProfile", updateValues, "name=?", new String[]{name});
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement HostListener or this cast throws ClassCastException.
        hostListener = (HostListener) getActivity();
    }

    @Override
    public void refresh() {
        // Resets the guard so startBleConnection runs its full sequence again.
        firstStart = true;
        startBleConnection();
    }

    /**
     * Reads the picked type from myDeviceTypeKey. If the query returns null or no rows, the old
     * entries stay and the list is not cleared; the adapter is not notified here because initViews
     * builds a new one.
     */
    public void reloadProfiles() {
        if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == 2) {
            List<DeviceConfig> list = AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(0);
            if (list != null && list.size() > 0) {
                profiles.clear();
                for (int index = 0; index < list.size(); index++) {
                    ScheduleEntry schedule = new ScheduleEntry();
                    schedule.setNumber((list.get(index).getId()));
                    schedule.setInUse(list.get(index).getFlag());
                    schedule.setShortcut("Fn+" + (list.get(index).getId() + 1));
                    schedule.setTitle(list.get(index).getName());
                    profiles.add(schedule);
                }
            }
        } else if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) == 3) {
            List<DeviceConfig> list = AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(1);
            if (list != null && list.size() > 0) {
                profiles.clear();
                for (int index = 0; index < list.size(); index++) {
                    ScheduleEntry schedule = new ScheduleEntry();
                    schedule.setInUse(list.get(index).getFlag());
                    // Keyboard rows are stored with ids 8–15, so subtracting 8 gives numbers 0–7
                    // and shortcuts Fn+1 to Fn+8.
                    schedule.setNumber((list.get(index).getId() - 8));
                    schedule.setShortcut("Fn+" + (list.get(index).getId() - 8 + 1));
                    schedule.setTitle(list.get(index).getName());
                    profiles.add(schedule);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refilled before initViews, so the new adapter starts with current rows.
        reloadProfiles();
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.enterXoneProfileAction);
        intentFilter.addAction(MainActivity.enterKeyboardProfileAction);
        intentFilter.addAction(MainActivity.responseProfileAction);
        intentFilter.addAction(DeviceActivity.deviceInfoAction);
        intentFilter.addAction(closeQueryTimerAction);

        intentFilter.addAction(SettingAboutActivity.UPDATE_ACTION);
        // Priority 666 orders this receiver ahead of lower-priority receivers of ordered
        // broadcasts, which the abortBroadcast calls then stop.
        intentFilter.setPriority(666);
        if (!receiverRegistered) {
            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // within the app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(messageReceiver, intentFilter);
            }
            receiverRegistered = true;
        }
        if (StringUtils.isEmpty(PreferenceUtils.getString(getContext(), "name"))) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The mode button opens the type popup below itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_main_mode:
                modePopup.showBelow(v);
                break;
        }
    }

    /**
     * Each call starts a new thread that sends 16-byte blocks of chunkData until 32 blocks, 512
     * bytes, are sent or transferring is false. Each block's bytes are added to blockChecksum, and
     * sending pauses 40 ms between blocks.
     */
    void sendChunksThread() {
        chunkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (blockIndex < 32 && transferring) {
                    synchronized (messageReceiver) {
                        // The identity check stops a thread once a newer call has replaced
                        // chunkThread, so two loops never advance the same blockIndex.
                        if (chunkThread != Thread.currentThread() || blockIndex >= 32) {
                            break;
                        }
                        byte[] command = new byte[20];
                        command[0] = (byte) 0xD8;
                        command[1] = (byte) (chunkIndex);
                        // The block offset is padded to 16 binary digits and split: the low 8 bits
                        // go to byte 2 and the high 8 to byte 3. Example: blockIndex 20 gives
                        // offset 320 = 0x0140, so byte 2 is 0x40 and byte 3 is 0x01.
                        String chunk = Integer.toBinaryString(blockIndex * 16);
                        int length = chunk.length();
                        if (length < 16) {
                            for (int index = 0; index < 16 - length; index++) {
                                chunk = "0" + chunk;
                            }
                        }
                        command[3] = (byte) Integer.parseInt(chunk.substring(0, 8), 2);
                        command[2] = (byte) Integer.parseInt(chunk.substring(8, 16), 2);
                        Logger.info("bytes_512_Pos", blockIndex + "");
                        for (int index = 4; index < 20; index++) {
                            // Bytes 4–19 carry chunkData from offset blockIndex·16, and their
                            // unsigned sum builds the total the 89 reply is compared against.
                            command[index] = chunkData[index - 4 + blockIndex * 16];
                            blockChecksum += (chunkData[index - 4 + blockIndex * 16] & 0xff);
                        }
                        // The block goes out as the message object, so later changes to
                        // updateCommand do not alter it.
                        handler.obtainMessage(6, command).sendToTarget();
                        blockIndex++;
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        chunkThread.start();
    }


    /**
     * Reads the bundled firmware file, decrypts it with CryptoUtil and appends pieces of up to 512
     * bytes to firmwareChunks; a read may return fewer bytes, and each piece keeps its actual
     * length.
     */
    void loadFirmwareChunks() {
        InputStream stream = getClass().getClassLoader().getResourceAsStream("assets/data/result.txt");
        byte[] encrypted = StreamUtil.toBytes(stream);
        byte[] decrypted = CryptoUtil.decrypt(encrypted, "REPLACE_WITH_KEY");
        stream = StreamUtil.toStream(decrypted);
        try {
            byte[] bytes = new byte[512];
            int count = 0;
            while ((count = stream.read(bytes)) != -1) {
                byte[] portion = new byte[count];
                System.arraycopy(bytes, 0, portion, 0, count);
                firmwareChunks.add(new DataPacket(portion));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same storing rules as saveXoneProfile, but only the first 256 of the 404 bytes are decoded,
     * into a KeyboardProfile, and the row gets device type 1.
     */
    public void saveKeyboardProfile(byte[] data, int id) {
        if (data.length == 404) {
            int[] config = new int[256];
            for (int i = 0; i < 256; i++) {
                config[i] = data[i] & 0xff;
            }
            KeyboardProfile keyboardProfile = ConfigDecoder.decodeConfig(config);
            byte[] nameBytes = new byte[64];
            for (int i = 0; i < 64; i++) {
                nameBytes[i] = (byte) keyboardProfile.getName()[i];
            }
            String name = new String(nameBytes, 0, nameBytes.length).trim();
            Logger.info("name", name);
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("prefrenceName", "system_system_" + name + "_" + id);
            values.put("flag", 0);
            values.put("state", 0);
            values.put("id", id);
            values.put("path", "data/data/" + getContext().getPackageName() + "/shared_prefs");
            values.put("deviceType", 1);
            values.put("imageName", "default");
            AppActivityManager.getInstance().getDeviceController().insertRow("tSysprofile", values);
            PreferenceStore profileSetting = new PreferenceStore(getContext(), "system_system_" + name + "_" + id);
            profileSetting.putObject("key", keyboardProfile);
            //更新状态
            ContentValues updateValues = new ContentValues();
            updateValues.put("state", 1);
            AppActivityManager.getInstance().getDeviceController().updateRows("tSysProfile", updateValues, "name=?", new String[]{name});
        }
    }

    /**
     * Saves the picked type, rebuilds the grid for it, and when it differs from the connected
     * device type greys the mode button and shows a warning.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                PreferenceUtils.putInt(getContext(), AppConstants.myDeviceTypeKey, 2);

                loadProfileList(2);

                if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) != PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey)) {
                    modeButton.setBackground(getResources().getDrawable(R.mipmap.button_mode_unclick));
                    new ConfirmAlert(getContext(), getString(R.string.fragment_main_mode_xone_tip)).showMessage();
                } else {
                    modeButton.setBackground(getResources().getDrawable(R.drawable.button_status));
                }
                break;
            case 1:
                PreferenceUtils.putInt(getContext(), AppConstants.myDeviceTypeKey, 3);

                loadProfileList(3);

                if (PreferenceUtils.getInt(getContext(), AppConstants.myDeviceTypeKey) != PreferenceUtils.getInt(getContext(), AppConstants.deviceTypeKey)) {
                    modeButton.setBackground(getResources().getDrawable(R.mipmap.button_mode_unclick));
                    new ConfirmAlert(getContext(), getString(R.string.fragment_main_mode_keyboard_tip)).showMessage();
                } else {
                    modeButton.setBackground(getResources().getDrawable(R.drawable.button_status));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The heartbeat is cancelled first so no tick posts to the handler after the fragment is
        // gone.
        if (queryTimer != null) {
            queryTimer.cancel();
            queryTimerTask = null;
        }
        fragmentActive = false;
        if (receiverRegistered) {
            // Unregisters only if registered, since the grid click may already have unregistered
            // the receiver.
            getContext().unregisterReceiver(messageReceiver);
        }
        if (connectDialog != null) {
            connectDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The update failed: the progress goes back to 0, a toast and a tip say so, and the reply
     * timer stops.
     */
    private void reportUpdateFailure() {
        //升级失败
        Logger.debug("upate error","升级失败!");
        // Progress goes back to 0 through message 7, and message 5 stops the reply timer.
        Message message1 = new Message();
        message1.what = 7;
        message1.arg1 = 0;
        handler.sendMessage(message1);
        ToastUtil.show(getContext(),R.string.update_fail);
        handler.sendEmptyMessage(5);

        // The dialog's callback does nothing, so the user stays on the current screen after
        // dismissing it.
        updateDialog = new CustomTipDialog(getContext(), getResources().getString(R.string.update_fail), new ClickCallback() {
            @Override
            public void onClick(View view) {
            }
        });
        updateDialog.show();
    }
}
