/*
 * Runs a firmware update as a command-and-reply exchange carried by broadcasts, and shows the app
 * and firmware versions. On create it decrypts a bundled asset into 512-byte blocks: blocks 0 to
 * 114 hold firmware data and block 115 holds a table of two-byte CRC16 values, one per data block.
 * Outgoing 20-byte packets go out as broadcasts through a Handler on the main thread. Device
 * replies reach a high-priority receiver, and the first byte of each reply picks the next step:
 * enter update mode, stream a block as 32 chunks of 16 bytes on a worker thread, check the
 * device's sum and CRC, then move to the next block or finish. The receiver and the worker thread
 * lock the same receiver object, and both read and write the shared block, chunk, checksum and
 * retry fields.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.profile.DataPacket;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.common.FirmwareUpdateDialog;
import com.ralmenix.device_manager.androidapp.common.FirmwareUpdateTipDialog;
import com.ralmenix.device_manager.androidapp.common.TipDialog2;
import com.ralmenix.device_manager.androidapp.common.CustomTipDialog;
import com.ralmenix.device_manager.androidapp.common.TipDialog;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;
import com.ralmenix.device_manager.androidapp.util.CryptoUtil;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * An activity display current software version and firmware version.
 * </p>
 */
public class SettingAboutActivity extends BaseActivity {
    private TextView softwareVersionText;
    private TextView firmwareVersionText;
    private RelativeLayout updateLayout;
    /**
     * Looked up in onResume, not in initViews, so the tap handler relies on onResume having run
     * before any tap.
     */
    private ImageView checkPoint;
    private CustomTipDialog resultDialog;
    /**
     * Created only when the user confirms the update; handler messages 3 and 4 write to it, so it
     * must exist before either is handled.
     */
    private FirmwareUpdateDialog updateProgressDialog;
    /**
     * Action of the device-reply broadcasts; the receiver reads their bytes from the "data" extra.
     */
    public static String UPDATE_ACTION = "com.ralmenix.device.manager.enter.update";

    private void initViews() {
        configure(R.string.setting_about_title, true, false);
        initToolbar();
        updateLayout = (RelativeLayout) findViewById(R.id.setting_about_updateLL);
        softwareVersionText = (TextView) findViewById(R.id.setting_about_textview);
        firmwareVersionText = (TextView) findViewById(R.id.setting_about_firmversion);

        softwareVersionText.setText("Current software version " + InputUtils.getVersionName(this));
        firmwareVersionText.setText("Current firmware version " + PreferenceUtils.getString(this, "Firm_Version"));

        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap clears the stored badge flag and hides the badge, whether or not an
                // update is offered.
                PreferenceUtils.putBoolean(SettingAboutActivity.this, AppConstants.checkPointKey, false);
                checkPoint.setVisibility(View.GONE);
                // Only the stored updateFlagKey preference decides between the update dialog and
                // the up-to-date tip; no device query happens here.
                if (PreferenceUtils.getBoolean(SettingAboutActivity.this, AppConstants.updateFlagKey)) {
                    FirmwareUpdateTipDialog dialog = new FirmwareUpdateTipDialog(SettingAboutActivity.this, new ClickCallback() {     //can update
                        @Override
                        public void onClick(View view) {
                            // The order matters: the enter packet is built with sequence 1 before
                            // message 0 is posted, and sequence becomes 2 only afterwards, so the
                            // first 0x43 reply echoing 1 equals sequence - 1.
                            sendStartBroadcast();
                            sequence = 0x01;
                            buildEnterPacket();
                            sendBroadcast(new Intent(MainFragment.startTimerAction));
                            // Message 0 sends packet under
                            // SysProfileDetailsActivity.detailsAction; every later packet goes
                            // through message 2 and SettingDeviceNameActivity.renameAction.
                            handler.sendEmptyMessage(0); // send update enter packet
                            sequence++;

                            updateProgressDialog = new FirmwareUpdateDialog(SettingAboutActivity.this, new ClickCallback() {
                                @Override
                                public void onClick(View view) {
                                    // Clearing sending ends the worker loop at its next check, and
                                    // then the reset packet (0xde, 0x00) goes out.
                                    sending = false;
                                    buildResetPacket();
                                    handler.sendEmptyMessage(2);//send update reset packet
                                }
                            }, true);
                            updateProgressDialog.show();
                        }
                    }, new ClickCallback() {
                        @Override
                        public void onClick(View v) { //not update
                        }
                    });
                    dialog.show();
                } else {
                    TipDialog2 dialog2 = new TipDialog2(SettingAboutActivity.this, new ClickCallback() { //latest version
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dialog2.show();
                }
            }
        });
    }

    private void sendStartBroadcast() {
        // Sends MainFragment.closeQueryTimerAction with no extras.
        Intent startIntent = new Intent(MainFragment.closeQueryTimerAction);
        sendBroadcast(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_about);
        //修改广播接收者的优先级远远高于控制层的接收数据方法
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(UPDATE_ACTION);
        // Priority 999 together with abortBroadcast at the end of onReceive means an ordered reply
        // broadcast stops here and does not reach lower-priority receivers.
        localIntentFilter.setPriority(999);
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, localIntentFilter);
        }
        // Built with no looper argument, so it runs on the main thread. Codes 0 and 2 broadcast
        // packets, 1 stops the reply timer, 3 and 4 set the progress, and 5 reports a firmware
        // mismatch.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        Intent updateIntent = new Intent(SysProfileDetailsActivity.detailsAction);
                        updateIntent.putExtra("bytes_20", packet);
                        sendBroadcast(updateIntent);
                        break;
                    case 1:
                        sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        break;
                    case 2:
                        Intent intent = new Intent(SettingDeviceNameActivity.renameAction);
                        // The worker thread posts each data chunk as msg.obj. A message without
                        // obj sends the shared packet as it stands when the message is handled,
                        // not when it was posted.
                        intent.putExtra("bytes_20", msg.obj != null ? (byte[]) msg.obj : packet);
                        sendBroadcast(intent);
                        break;
                    case 3:
                        updateProgressDialog.setProgress(msg.arg1);
                        break;
                    case 4:
                        updateProgressDialog.setProgress(progress);
                        break;
                    case 5:
                        sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        TipDialog differentFirmDialog = new TipDialog(SettingAboutActivity.this, getResources().getString(R.string.firm_error), new ClickCallback() {
                            @Override
                            public void onClick(View view) {
                                // Closes every tracked activity and returns to the device search
                                // screen.
                                AppActivityManager.getInstance().finishAll();
                                startActivity(new Intent(SettingAboutActivity.this, BleSearchActivity2.class));
                            }
                        });
                        differentFirmDialog.show();
                        break;
                }
            }
        };
        // Blocks must be loaded before any reply arrives, because the receiver indexes blocks
        // directly.
        loadBlocks();
        buildEnterPacket();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed here, if one was created, before the activity is
        // destroyed.
        unregisterReceiver(updateReceiver);
        if (updateProgressDialog != null) {
            updateProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context paramContext, Intent intent) {
            byte[] param = intent.getByteArrayExtra("data");
            // Intents with another action or with missing or empty data skip the switch, but
            // abortBroadcast still runs for them.
            if (UPDATE_ACTION.equals(intent.getAction()) && param != null && param.length > 0) {
                switch (param[0]) {
                    case (byte) 0x43: //进入更新模式响应
                        if (param.length < 8) {
                            break;
                        }
                        // The six bytes after the sequence byte are copied into a 10-byte buffer;
                        // trim drops the trailing zero bytes, so a reply carrying "update"
                        // compares equal.
                        byte[] updateByte = new byte[10];
                        for (int i = 0; i < 6; i++) {
                            updateByte[i] = param[i + 2];
                        }
                        String updateResult = new String(updateByte, 0, updateByte.length).trim(); // update
                        if (!"update".equals(updateResult)) { // firmware version error
                            Logger.info("error", "enter update error!");
                            handler.sendEmptyMessage(5);
                        } else if (param[1] == sequence - 1 && sequence < 6) { // resend enter update
                            Logger.debug("Pos", sequence + "");
                            // Only byte 1 is patched, so packet must still hold the enter packet
                            // built on the tap.
                            packet[1] = sequence;
                            handler.sendEmptyMessage(2);
                            sequence++;
                        } else { // enter update success
                            Logger.debug("enterUpdateSuccess", "enterUpdateSuccess!");
                            // Sending starts at the current blockIndex, which a 0x57 reply sets to
                            // 0.
                            blockData = blocks.get(blockIndex).data;
                            sendBlockData(); // send data
                        }
                        break;

                    case (byte) 0x53:
                        // Sends the current block index back, encoded as a 32-bit little-endian
                        // number.
                        buildSureEnterPacket();
                        Logger.debug("sureEnterUpdateSuccess", "sureEnterUpdateSuccess!");
                        handler.sendEmptyMessage(2);
                        break;
                    case (byte) 0x5b://bulk ack签名错误重发bulk
                        if (param.length < 2) {
                            break;
                        }
                        int bulkResult = param[1] & 0xFF;
                        // 0xAA is answered with the erase ack packet for the current block. Any
                        // other value resends the whole current block from chunk 0 with a fresh
                        // sum.
                        if (bulkResult == 0xAA) {
                            buildEraseAckPacket(); // bulk ack
                            handler.sendEmptyMessage(2);
                        } else {
                            chunkIndex = 0;
                            checksum = 0;
                            checksumRetryCount = 0;
                            verifiedChecksum = 0;
                            blockData = blocks.get(blockIndex).data;
                            Logger.info("重发erasePos", blockIndex + "");
                            sendBlockData();
                        }
                        break;

                    case (byte) 0x57: // bulk
                        Logger.debug("eraseSuccess", "eraseSuccess!");
                        // Only resets the block index; nothing is sent in reply.
                        blockIndex = 0;
                        break;


                    case (byte) 0x59: // bulk ack
                        if (param.length < 6) {
                            break;
                        }
                        // While fewer than 32 chunks of the block have gone out, the reply is only
                        // logged.
                        if (chunkIndex < 32) {
                            if (param[1] == (byte) blockIndex) {
                                int firstCheckSum = param[2] & 0xFF;
                                int secondCheckSum = param[3] & 0xFF;
                                int thirdCheckSum = param[4] & 0xFF;
                                int fourthCheckSum = param[5] & 0xFF;
                                Logger.debug("checkSum", checksum + "=====<<<<32");
                            }
                        } else {
                            Logger.info("---", "-------");
                            Logger.info("erasePos", blockIndex + "");
                            if (param[1] == (byte) blockIndex) {
                                int firstCheckSum = param[2] & 0xFF;
                                int secondCheckSum = param[3] & 0xFF;
                                int thirdCheckSum = param[4] & 0xFF;
                                int fourthCheckSum = param[5] & 0xFF;
                                Logger.info("firstCheckSum", "第" + blockIndex + "个的值为" + checksum);
                                Logger.info("data_4", (secondCheckSum * 0x100 + firstCheckSum + 0x10000 * thirdCheckSum + 0x1000000 * fourthCheckSum) + "");
                                // The device's sum is little-endian in bytes 2 to 5. For example,
                                // 0x00, 0xFE, 0x01, 0x00 gives 0xFE*0x100 + 0x10000 = 130560,
                                // which is the largest sum a full 512-byte block can reach
                                // (512*255).
                                if (checksum == firstCheckSum + secondCheckSum * 0x100 + 0x10000 * thirdCheckSum + fourthCheckSum * 0x1000000) {
                                    verifiedChecksum = checksum;
                                    checksum = 0;
                                    chunkIndex = 0;
                                    checksumRetryCount = 0;

                                    // On a match the counters reset and the erase block packet
                                    // (0xda, 0xaa, block) is sent.
                                    buildEraseBlockPacket();
                                    handler.sendEmptyMessage(2);
                                } else {
                                    // The counter resets on the next match, so the first three
                                    // mismatches in a row each resend the block and the fourth
                                    // fails the update.
                                    if (checksumRetryCount < 3) {
                                        checksumRetryCount++;
                                        checksum = 0;
                                        chunkIndex = 0;
                                        blockData = blocks.get(blockIndex).data;
                                        sendBlockData();
                                    } else {
                                        reportUpdateFailure();
                                    }
                                }
                            }
                        }
                        break;

                    case (byte) 0x5d:
                        if (param.length < 5) {
                            break;
                        }
                        // Bytes 3 and 4 hold the device's CRC16 for the block, low byte first.
                        // They are matched byte for byte against the table in block 115 at offsets
                        // blockIndex*2 and blockIndex*2+1.
                        int data1 = param[3] & 0xFF;
                        int data2 = param[4] & 0xFF;
                        Logger.info("crc16检验", (data2 * 0x100 + data1) + "");
                        byte[] crc16 = blocks.get(115).data;
                        Logger.info("crc16_local", crc16[blockIndex * 2] + "--" + crc16[blockIndex * 2 + 1]);
                        if (data1 == (crc16[blockIndex * 2] & 0xFF) && data2 == (crc16[blockIndex * 2 + 1] & 0xFF)) {
                            // 114 is the last data block index, since block 115 holds the CRC
                            // table.
                            if (blockIndex == 114) {
                                updateRetryCount = 0;
                                blockIndex = 0;

                                buildFinishPacket();
                                handler.sendEmptyMessage(2);
                            } else {
                                Message msg = new Message();
                                msg.what = 3;
                                // Progress after finishing a block uses integer division: for
                                // blockIndex 56, 100*57/115 = 49. It reaches 99 at block 113, and
                                // 100 comes only from the 0x5f success reply.
                                msg.arg1 = 100 * (blockIndex + 1) / 115;
                                handler.sendMessage(msg);

                                blockIndex++;
                                blockData = blocks.get(blockIndex).data;
                                Logger.info("erasePos", blockIndex + "");
                                sendBlockData();
                            }
                        } else {
                            // updateRetryCount is reset only when the last block passes or on a
                            // 0x5f restart, so these three retries are counted across all blocks.
                            if (updateRetryCount < 3) {
                                buildRetryPacket();
                                handler.sendEmptyMessage(2);
                                updateRetryCount++;
                            } else {
                                reportUpdateFailure();
                            }
                        }
                        break;

                    case (byte) 0x5f: //更新结果
                        if (param.length < 2) {
                            break;
                        }
                        switch (param[1] & 0xFF) {
                            case 0x00:
                                // restart the update from the beginning
                                handler.sendEmptyMessage(1);
                                sequence = 0x01;
                                blockIndex = 0;
                                blockData = new byte[512];
                                chunkIndex = 0;
                                checksum = 0;
                                checksumRetryCount = 0;
                                verifiedChecksum = 0;
                                updateRetryCount = 0;
                                sending = true;
                                // With senderThread null, any running worker no longer matches it
                                // and quits at its next check.
                                senderThread = null;
                                loadBlocks();
                                buildEnterPacket();
                                break;
                            case 0xaa:
                                Message msg = new Message();
                                msg.what = 3;
                                msg.arg1 = 100;
                                handler.sendMessage(msg);

                                Logger.debug("upate error", "升级成功!");
                                ToastUtil.show(SettingAboutActivity.this, R.string.update_success);
                                handler.sendEmptyMessage(1);
                                // Clears the stored tSysprofile table through the device
                                // controller, then offers a dialog that returns to the device
                                // search screen.
                                AppActivityManager.getInstance().getDeviceController().clearTable("tSysprofile");
                                resultDialog = new CustomTipDialog(SettingAboutActivity.this, getResources().getString(R.string.update_success), new ClickCallback() {
                                    @Override
                                    public void onClick(View view) {
                                        AppActivityManager.getInstance().finishAll();
                                        Intent intent3 = new Intent(SettingAboutActivity.this, BleSearchActivity2.class);
                                        startActivity(intent3);
                                    }
                                });
                                resultDialog.show();
                                break;
                            case 0xfa:
                                //再次从第一个开始发送数据
                                Message msg0 = new Message();
                                // The progress shows 0 and the transfer restarts at block 0
                                // without entering update mode again.
                                msg0.what = 3;
                                msg0.arg1 = 0;
                                handler.sendMessage(msg0);

                                blockIndex = 0;
                                chunkIndex = 0;
                                checksum = 0;
                                checksumRetryCount = 0;
                                verifiedChecksum = 0;
                                blockData = blocks.get(blockIndex).data;
                                sendBlockData();
                                break;
                        }
                        break;
                    default:
                        Logger.info("error", "update error!!!");
                        break;
                }
                abortBroadcast();
            }
        }
    };

    void loadBlocks() {
        // Reads the bundled asset through the class loader and decrypts all of it in memory with
        // CryptoUtil. It then reads the result in pieces of up to 512 bytes, and each piece
        // becomes one DataPacket in order, so the list index equals the block index. An
        // IOException only prints its trace and keeps the blocks read so far.
        InputStream dataSource = StreamUtil.toStream(CryptoUtil.decrypt(StreamUtil.toBytes(getClass().getClassLoader().getResourceAsStream("assets/data/result.txt")), "YOUR_16_BYTE_KEY"));
        try {
            byte[] block = new byte[512];
            int bytes;
            while ((bytes = dataSource.read(block)) != -1) {
                byte[] newData = new byte[bytes];
                System.arraycopy(block, 0, newData, 0, bytes);
                this.blocks.add(new DataPacket(newData));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new worker thread that sends blockData from the current chunkIndex onward, as
     * 16-byte chunks up to chunk 31. Each data byte is added, unsigned, to checksum for the later
     * 0x59 check.
     */
    void sendBlockData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while (chunkIndex < 32 && sending) {
                    synchronized (updateReceiver) {
                        // Replacing senderThread, either by a newer call or by setting it to null
                        // on restart, makes an older worker quit. The field is set before start(),
                        // so the new thread sees itself.
                        if (senderThread != Thread.currentThread() || chunkIndex >= 32) {
                            break;
                        }
                        byte[] chunk = new byte[20];
                        // Chunk layout: 0xd8, the block index, a two-byte offset, then 16 data
                        // bytes.
                        chunk[0] = (byte) 0xd8;
                        chunk[1] = (byte) blockIndex;
                        // The offset is chunkIndex*16 as 16 bits, little-endian: chunk 20 gives
                        // 320 = 0000000101000000, so chunk[2] = 0x40 and chunk[3] = 0x01.
                        String offsetPos = Integer.toBinaryString(chunkIndex * 16);
                        int offsetLength = offsetPos.length();
                        if (offsetLength < 16) {
                            for (int i = 0; i < 16 - offsetLength; i++) {
                                offsetPos = "0" + offsetPos;
                            }
                        }

                        chunk[3] = (byte) (Integer.parseInt(offsetPos.substring(0, 8), 2));
                        chunk[2] = (byte) (Integer.parseInt(offsetPos.substring(8, 16), 2));
                        Logger.info("bytes_512_Pos", chunkIndex + "");
                        for (int i = 0; i < 16; i++) {
                            chunk[4 + i] = (byte) blockData[chunkIndex * 16 + i];
                            checksum += blockData[chunkIndex * 16 + i] & 0xFF;
                        }
                        // Posted with the chunk as obj, so message 2 sends this array and not
                        // packet.
                        handler.obtainMessage(2, chunk).sendToTarget();
                        chunkIndex++;
                        if (chunkIndex >= 32) {
                            break;
                        }
                    }
                    try {
                        // A 40 ms pause between chunks, taken outside the lock so the receiver can
                        // run in between.
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        senderThread = new Thread(runnable);
        senderThread.start();
    }

    /**
     * Layout: 0xc2, the sequence number, the six ASCII bytes of "update" in bytes 2 to 7, and
     * zeros up to byte 19.
     */
    private void buildEnterPacket() { // enter update
        packet[0] = (byte) 0xc2;
        packet[1] = sequence;
        for (int i = 0; i < "update".getBytes().length; i++) {
            packet[2 + i] = "update".getBytes()[i];
        }
        for (int i = 8; i < 20; i++) {
            packet[i] = 0x00;
        }
    }

    private void buildSureEnterPacket() {
        packet[0] = (byte) 0xd6;
        packet[1] = (byte) 0xaa;
        // The block index as 32 bits, little-endian in bytes 2 to 5: block 3 gives 3, 0, 0, 0.
        String erasePos = Integer.toBinaryString(blockIndex);
        int posLength = erasePos.length();
        if (posLength < 32) {
            for (int i = 0; i < 32 - posLength; i++) {
                erasePos = "0" + erasePos;
            }
        }

        packet[5] = (byte) (Integer.parseInt(erasePos.substring(0, 8), 2));
        packet[4] = (byte) (Integer.parseInt(erasePos.substring(8, 16), 2));
        packet[3] = (byte) (Integer.parseInt(erasePos.substring(16, 24), 2));
        packet[2] = (byte) (Integer.parseInt(erasePos.substring(24, 32), 2));

        for (int i = 6; i < 20; i++) {
            packet[i] = 0x00;
        }
    }

    private void buildEraseBlockPacket() { // bulk
        // Layout: 0xda, 0xaa, the block index in one byte, then zeros.
        packet[0] = (byte) 0xda;
        packet[1] = (byte) 0xaa;
        packet[2] = (byte) blockIndex;
        for (int i = 3; i < 20; i++) {
            packet[i] = 0x00;
        }
    }

    private void buildEraseAckPacket() { // bulk ack
        // Same layout as the erase block packet, but led by 0xdc.
        packet[0] = (byte) 0xdc;
        packet[1] = (byte) 0xaa;
        packet[2] = (byte) blockIndex;
        for (int i = 3; i < 20; i++) {
            packet[i] = 0x00;
        }
    }

    private void buildFinishPacket() { // update success
        // The finish, retry and reset packets all start with 0xde and differ in byte 1 (0xaa,
        // 0xfa, 0x00), the same values the 0x5f reply carries.
        packet[0] = (byte) 0xde;
        packet[1] = (byte) 0xaa;
        for (int i = 2; i < 20; i++) {
            packet[i] = 0x00;
        }
    }

    private void buildRetryPacket() {
        packet[0] = (byte) 0xde;
        packet[1] = (byte) 0xfa;
        for (int i = 2; i < 20; i++) {
            packet[i] = 0x00;
        }
    }

    private void buildResetPacket() {
        packet[0] = (byte) 0xde;
        packet[1] = 0x00;
        for (int i = 2; i < 20; i++) {
            packet[i] = 0x00;
        }
    }

    /**
     * A single shared outgoing buffer; every build method overwrites it in place, and messages 0
     * and 2 read it when they are handled.
     */
    private byte packet[] = new byte[20]; // send to device
    /**
     * Set back to 1 on each tap and raised by each enter resend, up to 6.
     */
    private byte sequence = 0x01; // packet num
    private int progress = 0;
    private int blockIndex = 0; // block num
    private byte blockData[] = new byte[512]; // data
    /**
     * Index of the next 16-byte chunk of the block, from 0 to 32; 32 means the whole block has
     * been sent.
     */
    private int chunkIndex = 0; // 512/16=32
    /**
     * Running unsigned byte sum of the chunks sent for the current block, compared with the
     * device's sum in the 0x59 reply.
     */
    private long checksum = 0L;
    /**
     * Consecutive block-sum mismatches; it resets on a match.
     */
    private int checksumRetryCount = 0;
    private long verifiedChecksum = 0L;
    private int updateRetryCount = 0;
    /**
     * Cleared by the progress dialog's callback to stop the worker, and set again only on the 0x5f
     * restart.
     */
    private boolean sending = true;
    private Thread senderThread;

    private Handler handler;
    /**
     * Decrypted blocks in file order: indexes 0 to 114 hold data and 115 holds the CRC table.
     */
    private List<DataPacket> blocks = new ArrayList<DataPacket>(128);

    @Override
    protected void onResume() {
        super.onResume();
        //keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // checkPoint is looked up here, so the tap handler set in onCreate can use it.
        checkPoint = (ImageView) findViewById(R.id.fragment_check_point);
        // init Badge
        if (PreferenceUtils.getBoolean(this, AppConstants.checkPointKey)) {
            checkPoint.setVisibility(View.VISIBLE);
        } else {
            checkPoint.setVisibility(View.GONE);
        }
    }

    /**
     * The update failed: the progress goes back to 0, a toast and a tip say so, and the reply
     * timer stops.
     */
    private void reportUpdateFailure() {
        Logger.debug("upate error", "升级失败!");
        //update failed
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = 0;
        handler.sendMessage(msg);

        ToastUtil.show(SettingAboutActivity.this, R.string.update_fail);
        handler.sendEmptyMessage(1);

        // The dialog's button does nothing, so the user stays on this screen after a failure.
        resultDialog = new CustomTipDialog(SettingAboutActivity.this, getResources().getString(R.string.update_fail), new ClickCallback() {
            @Override
            public void onClick(View view) {
            }
        });
        resultDialog.show();
    }
}
