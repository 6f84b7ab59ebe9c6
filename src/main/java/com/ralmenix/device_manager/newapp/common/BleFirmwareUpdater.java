/*
 * Drives a firmware upgrade of a Bluetooth LE device by exchanging 20-byte frames over local
 * broadcasts. Outgoing frames are wrapped in a RequestPacket and broadcast on the send action, and
 * replies come back as a ResponsePacket through bleReceiver. restart() opens the session with
 * entry commands, and the firmware, loaded at construction and split into 512-byte pages, is then
 * streamed one page at a time as 32 packets of 16 bytes from a background thread. Each page passes
 * a byte-sum check, a flash write, a checksum write and a CRC check before the next one starts,
 * with limited retries and a 500 ms timer guarding the last packet. Results reach the
 * UpdateListener on the UI thread, so the context must be an Activity and setCallback must be
 * called before replies arrive.
 */
package com.ralmenix.device_manager.newapp.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.profile.DataPacket;
import com.ralmenix.device_manager.newapp.callbacks.UpdateListener;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.androidapp.util.CryptoUtil;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.StreamUtil;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BleFirmwareUpdater {

    /**
     * Used both for local broadcasts and, cast to Activity, for posting listener calls to the UI
     * thread.
     */
    private Context context;
    private UpdateListener callback;
    /**
     * Restart sets this to 1 and each matching 'C' echo moves it up, so indexes 1 to 5 at most are
     * sent before page transfer begins.
     */
    private byte enterIndex = 1;//进入升级界面请求指令索引  =>  0xC2 index 'update'
    private int pageIndex = 0;//每页索引

    /**
     * Replaced with the pages entry for pageIndex before every sendCurrentPage call; the sending
     * thread reads 16 bytes from offset packetIndex*16.
     */
    private byte[] pageData = new byte[512];

    private int packetIndex = 0;//每包索引,每包16个字节
    /**
     * Sum of unsigned byte values for the current page only; e.g. a page of all 0xFF bytes gives
     * 512*255 = 130560.
     */
    private long checksum = 0;//每页校验和，32包累加
    /**
     * Shared by checksum mismatches and page timeouts, both of which resend the current page while
     * it is below 3, so their resends for a page count together.
     */
    private int retryCount = 0;

    private long firstChecksum = 0;
    /**
     * Counts CRC mismatches across the whole session; it is cleared only when the last page passes
     * or on a '_' reply with 0.
     */
    private int crcRetryCount = 0;//crc校验重试次数

    /**
     * Data pages come first, followed by a CRC table page at index 115 or 129 depending on
     * CodeMapper.selectedCode.
     */
    private List<DataPacket> pages = new ArrayList<>(130);

    /**
     * Volatile because the sending thread polls it between packets while cancel() sets it from
     * another thread.
     */
    private volatile boolean cancelled = false;

    /**
     * Replaced with a fresh Timer each time the last packet of a page is queued, since a cancelled
     * Timer cannot schedule again.
     */
    private Timer timer = new Timer();

    /**
     * Names the only timeout task allowed to act; clearing or replacing it makes earlier scheduled
     * tasks return without doing anything.
     */
    private volatile PageTimeoutTask pageTimeoutTask;

    /**
     * Firmware is loaded before the receiver is registered, so pages is filled by the time any
     * reply is handled.
     */
    public BleFirmwareUpdater(Context context) {
        this.context = context;
        loadFirmware();
        LocalBroadcastManager.getInstance(context).registerReceiver(bleReceiver, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
    }

    /**
     * Frame layout: opcode byte, the enterIndex field, then the ASCII bytes of "update" in
     * positions 2 to 7, with zeros up to byte 19.
     */
    private void sendUpdateCommand(int enterPos) {
        byte[] bytes = new byte[20];
        bytes[0] = -62;  //0xc2
        bytes[1] = enterIndex;
        for (int i = 0; i < "update".getBytes().length; i++) {
            bytes[i + 2] = "update".getBytes()[i]; //"u"=0x75,"p"=0x70,"d"=0x64,"a"=0x61,"t"=0x74,"e"=0x65
        }
        sendPacket(1, bytes, 255);
    }

    /**
     * Every outgoing frame goes through here; the "UpdateDevice" tag is what bleReceiver checks to
     * accept only replies for this upgrade. Data packets use request code 216 except the last one
     * of a page, while all control frames use 255.
     */
    private void sendPacket(int pageNum, byte[] bytes, int requestCode) {
        RequestPacket packet = new RequestPacket();
        packet.setBytes(bytes);
        packet.setPageNum(pageNum);
        packet.setRequestCode(requestCode);
        packet.setActivity("UpdateDevice");

        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", packet);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sent after a page sum matches; the device's '[' reply decides whether the checksum write
     * follows or the page is restarted.
     */
    private void sendWriteFlash() {
        byte[] bytes = new byte[20];
        bytes[0] = -38;
        bytes[1] = -86;
        bytes[2] = (byte) pageIndex;
        sendPacket(1, bytes, 255);
    }

    /**
     * Sent when the device confirms the flash write; the ']' reply carrying the page CRC is
     * handled next.
     */
    private void sendWriteChecksum() {
        byte[] bytes = new byte[20];
        bytes[0] = -36;
        bytes[1] = -86;  //0XAA=-86
        bytes[2] = (byte) pageIndex;
        sendPacket(1, bytes, 255);
    }

    /**
     * Sent after the last data page passes its CRC check; success is reported when the '_' reply
     * with 0xAA arrives.
     */
    private void sendUpdateFinish() {
        byte[] bytes = new byte[20];
        bytes[0] = -34;
        bytes[1] = -86;
        sendPacket(1, bytes, 255);
    }

    /**
     * Sent on a CRC mismatch, up to three times per session.
     */
    private void sendEnterRequest() {
        byte[] bytes = new byte[20];
        bytes[0] = -34;
        bytes[1] = -6;
        sendPacket(1, bytes, 255);
    }

    /**
     * Used by cancel() and by every path that gives up; a '_' reply with 0 then resets this
     * object's counters.
     */
    private void sendCancel() {
        byte[] bytes = new byte[20];
        bytes[0] = -34;
        bytes[1] = 0;
        Logger.info("cancel_send", "cancel_send");
        sendPacket(1, bytes, 255);
    }

    /**
     * Must be called when the upgrade is no longer needed, since the constructor registered the
     * receiver with LocalBroadcastManager.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(bleReceiver);
    }

    public void setCallback(UpdateListener callback) {
        this.callback = callback;
    }

    /**
     * Runs on the main thread and advances the upgrade state machine according to the first byte
     * of each reply.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
                return;
            }

            ResponsePacket packet = intent.getParcelableExtra("Value");
            byte[] bytes = packet.getBytes();

            // Replies for other screens share the receive action, so only packets tagged
            // "UpdateDevice" are processed.
            if (StringUtils.isEmpty(packet.getActivity()) || !packet.getActivity().equals("UpdateDevice")) {
                return;
            }

            // Any state other than 1 is reported as a firmware error, and the reply bytes are
            // ignored.
            if (packet.getState() != 1) {
                ((Activity) BleFirmwareUpdater.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFirmwareError();
                    }
                });
            } else {
                switch (bytes[0]) {
                    case 'C':
                        //  C  0X43
                        if (!cancelled) {
                            // The device echoes the index just sent. Trace: restart sends 1 and
                            // sets 2; echoes 1 to 4 send indexes 2 to 5; the echo that arrives
                            // with enterIndex at 6, or any non-matching echo, starts the page
                            // transfer.
                            if (bytes[1] == enterIndex - 1 && enterIndex < 6) {
                                Logger.debug("enterPos", enterIndex + "");
                                sendUpdateCommand(enterIndex);
                                // Try next enter entry command
                                enterIndex++;
                            } else {
                                Logger.debug("enterUpdateSuccess", "enterUpdateSuccess!");
                                // packetIndex and checksum must be zeroed first because the
                                // sending loop starts at packetIndex and adds onto checksum.
                                packetIndex = 0;
                                checksum = 0;
                                pageData = pages.get(pageIndex).data;
                                sendCurrentPage();
                                enterIndex = 1;
                            }
                        }
                        break;

                    case 'Y':
                        //  Y  0X59
                        synchronized (BleFirmwareUpdater.this) {
                            // Any acknowledgement stops the pending page timeout; the synchronized
                            // block keeps this from interleaving with PageTimeoutTask's own check
                            // of pageTimeoutTask.
                            timer.cancel();
                            pageTimeoutTask = null;
                        }
                        if (!cancelled) {
                            // Acknowledgements that arrive while the page is still streaming are
                            // only logged; the sums are compared once all 32 packets have been
                            // counted.
                            if (packetIndex < 32) {
                                if (bytes[1] == (byte) pageIndex) {
                                    int data_0 = bytes[2] & 0xFF;
                                    int data_1 = bytes[3] & 0xFF;
                                    int data_2 = bytes[4] & 0xFF;
                                    int data_3 = bytes[5] & 0xFF;
                                    Logger.debug("checkSum", checksum + "=====<<<<32");
                                }
                            } else {
                                Logger.info("---", "-------");
                                Logger.info("发送32个校验erasePos", pageIndex + "");
                                if (bytes[1] == (byte) pageIndex) {
                                    int data_0 = bytes[2] & 0xFF;
                                    int data_1 = bytes[3] & 0xFF;
                                    int data_2 = bytes[4] & 0xFF;
                                    int data_3 = bytes[5] & 0xFF;
                                    Logger.debug("firstCheckSum", "第" + pageIndex + "个的值为" + checksum);
                                    Logger.debug("data_4", data_0 + data_1 * 256 + data_2 * 65536 + data_3 * 16777216 + "");
                                    // The device sum is little-endian in bytes 2 to 5; e.g. 0x10,
                                    // 0x27, 0x00, 0x00 gives 16 + 39*256 = 10000, which must equal
                                    // the local sum.
                                    if (checksum == (data_0 + data_1 * 256 + data_2 * 65536 + data_3 * 16777216)) {
                                        firstChecksum = checksum;
                                        checksum = 0;
                                        retryCount = 0;
                                        Logger.info("写入flash", "写入flash");
                                        sendWriteFlash();
                                    } else if (retryCount < 3) {
                                        //若校验和不对，重发这一页
                                        Logger.info("重新发送32个校验againPos", retryCount + "");
                                        // Counters are reset and pageData reloaded so the resend
                                        // starts again at offset 0 of the same page.
                                        retryCount++;
                                        checksum = 0;
                                        packetIndex = 0;
                                        pageData = pages.get(pageIndex).data;
                                        sendCurrentPage();
                                    } else {
                                        Logger.debug("upate error", "升级失败!");
                                        // After three resends the device is told to cancel and the
                                        // listener gets progress 0 followed by onFailure.
                                        sendCancel();
                                        ((Activity) BleFirmwareUpdater.this.context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onProgress(0);
                                                callback.onFailure();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        break;

                    case '[':
                        if (!cancelled) {
                            int data = bytes[1] & 0xFF;
                            // 0xAA confirms the flash write; any other value restarts the current
                            // page with its retry count cleared.
                            if (data == 0xAA) {
                                Logger.info("写入checksum", "写入checksum");
                                sendWriteChecksum();
                            } else {
                                // restart page
                                packetIndex = 0;
                                checksum = 0;
                                retryCount = 0;
                                firstChecksum = 0;
                                pageData = pages.get(pageIndex).data;// update with new page number's data
                                Logger.info("重发erasePos", pageIndex + "");
                                sendCurrentPage();
                            }
                        }
                        break;

                    case ']':
                        //  ]  0X5D
                        if (!cancelled) {
                            // The device CRC arrives low byte in bytes[3] and high byte in
                            // bytes[4].
                            int crc_flag = bytes[3] & 0xFF;
                            int crc_high = bytes[4] & 0xFF;
                            Logger.info("crc16检验", (crc_flag + crc_high * 256) + "");
                            byte[] bin_data = null;
                            // The table page holds two bytes per data page, low byte first at
                            // pageIndex*2; e.g. page 3 is checked against table bytes 6 and 7.
                            if (1993 == CodeMapper.selectedCode || 1997 == CodeMapper.selectedCode) {
                                bin_data = pages.get(129).data;
                            } else {
                                bin_data = pages.get(115).data;
                            }
                            Logger.info("crc16_local", bin_data[pageIndex * 2] + "--" + bin_data[pageIndex * 2 + 1]);
                            if (crc_flag == (bin_data[pageIndex * 2] & 0xFF) && crc_high == (bin_data[pageIndex * 2 + 1] & 0xFF)) {
                                // Page 114 is the last of 115 data pages and 128 the last of 129,
                                // so passing it ends the transfer instead of advancing.
                                if ((pageIndex == 114 && (CodeMapper.selectedCode == 1992 || CodeMapper.selectedCode == 1994)) ||
                                        (pageIndex == 128 && (CodeMapper.selectedCode == 1993 || CodeMapper.selectedCode == 1997))) {
                                    crcRetryCount = 0;
                                    pageIndex = 0;
                                    sendUpdateFinish();
                                } else {
                                    //(pageIndex + 1)表示当前已发完的数据总页数(第几页数据)
                                    final int progress = ((CodeMapper.selectedCode == 1993 || CodeMapper.selectedCode == 1997) ? (pageIndex + 1) * 100 / 129 : (pageIndex + 1) * 100 / 115);//计算当前升级的百分比
                                    ((Activity) BleFirmwareUpdater.this.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onProgress(progress);
                                        }
                                    });
                                    // checksum was already zeroed when this page's sum matched, so
                                    // only packetIndex needs resetting for the next page.
                                    pageIndex++;
                                    pageData = pages.get(pageIndex).data;// update with new page number's data
                                    Logger.info("erasePos开始", pageIndex + "开始");
                                    packetIndex = 0;
                                    sendCurrentPage();
                                }
                            } else {
                                if (crcRetryCount < 3) {
                                    sendEnterRequest();
                                    crcRetryCount++;
                                } else {
                                    Logger.debug("upate error", "升级失败!");
                                    sendCancel();
                                    ((Activity) BleFirmwareUpdater.this.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onProgress(0);
                                            callback.onFailure();
                                        }
                                    });
                                }
                            }
                        }
                        break;

                    case '_':
                        //  _  0X5F
                        int byte_1 = bytes[1] & 0xFF;
                        switch (byte_1) {
                            case 0:
                                // Reset all transfer state and reload the firmware pages
                                enterIndex = 1;
                                pageIndex = 0;
                                pageData = new byte[512];
                                packetIndex = 0;//每包索引,每包16个字节

                                checksum = 0;//每页校验和，32包累加
                                retryCount = 0;

                                firstChecksum = 0;
                                crcRetryCount = 0;

                                // Reads the firmware resource again for whichever code is selected
                                // at this moment.
                                loadFirmware();
                                ((Activity) BleFirmwareUpdater.this.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onCancelled();
                                    }
                                });
                                break;
                            case 0xAA:
                                ((Activity) BleFirmwareUpdater.this.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(100);
                                        callback.onUpdateSuccess();
                                    }
                                });
                                Logger.debug("upate success", "升级成功!");
                                ToastUtil.show(BleFirmwareUpdater.this.context, R.string.update_success);
                                // After success the stored "tDeviceProfile" table is deleted
                                // through the device manager.
                                ActivityStackManager.getInstance().getDeviceManager().deleteTable("tDeviceProfile");
                                break;

                            case 0xFA:
                                if (!cancelled) {
                                    ((Activity) BleFirmwareUpdater.this.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onProgress(0);
                                        }
                                    });
                                    pageIndex = 0;// update page number
                                    packetIndex = 0;

                                    checksum = 0;
                                    retryCount = 0;
                                    firstChecksum = 0;

                                    pageData = pages.get(pageIndex).data;// update with new page number's data
                                    sendCurrentPage();
                                }
                                break;
                        }

                        break;

                    default:
                        Logger.info("error", "update error!!!");
                        break;
                }
            }
        }
    };

    /**
     * Streams the current page from a new thread, one packet every 45 ms, starting at packetIndex;
     * callers must set pageData, packetIndex and checksum first. If cancelled is set, the loop
     * stops before the next packet and packetIndex keeps its value.
     */
    void sendCurrentPage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (packetIndex < 32 && !cancelled) {
                    // The timeout is armed just before the last packet is queued; if no 'Y' reply
                    // clears it within 500 ms, PageTimeoutTask resends the page.
                    if (packetIndex == 31) {
                        timer.cancel();
                        timer = new Timer();
                        PageTimeoutTask task = new PageTimeoutTask();
                        pageTimeoutTask = task;
                        timer.schedule(task, 500);
                    }

                    byte[] bytes = new byte[20];
                    bytes[0] = -40;
                    //byte page num
                    bytes[1] = (byte) pageIndex;//set page number

                    //byte[2],[3]  packet offset within the page
                    int packetNum = packetIndex * 16;
                    // The byte offset is padded to 16 binary digits and split in halves; e.g.
                    // packetIndex 5 gives offset 80, binary 0000000001010000, so bytes[3] is 0 and
                    // bytes[2] is 0x50. The last packet's offset is 496.
                    String toBStr_16 = Integer.toBinaryString(packetNum);
                    int length = toBStr_16.length();
                    if (length < 16) {
                        for (int i = 0; i < 16 - length; i++) {
                            toBStr_16 = "0" + toBStr_16;
                        }
                    }
                    bytes[3] = (byte) Integer.parseInt(toBStr_16.substring(0, 8), 2);   // transform to high byte
                    bytes[2] = (byte) Integer.parseInt(toBStr_16.substring(8, 16), 2);  // transform to low byte

                    Logger.info("bytes_512_Pos", packetIndex + "");
                    // Each of the 16 firmware bytes is also added unsigned to checksum, so after
                    // 32 packets it covers the whole page as the device counts it.
                    for (int i = 4; i < 20; i++) {
                        bytes[i] = pageData[i - 4 + packetIndex * 16];//because here bytes[0~3] has been used, from 4~20
                        checksum = checksum + (pageData[i - 4 + packetIndex * 16] & 0xFF);
                    }

                    //packetIndex represents the 1+packetIndex-th package
                    if (packetIndex < 31) {
                        sendPacket(1, bytes, 216);
                    } else {
                        sendPacket(1, bytes, 255);
                    }

                    // packetIndex reaches 32 after the last packet, which is what the 'Y' handler
                    // tests before comparing sums.
                    packetIndex++;
                    try {
                        Thread.sleep(45);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Fires 500 ms after the last packet of a page is queued; a task cleared by a 'Y' reply or
     * replaced by a newer page send returns at the identity check.
     */
    class PageTimeoutTask extends TimerTask {

        @Override
        public void run() {
            int A = 3;
            synchronized (BleFirmwareUpdater.this) {
                if (pageTimeoutTask != this) {
                    return;
                }
                pageTimeoutTask = null;
                // Uses the same retryCount and limit of 3 as the checksum-mismatch path.
                if (retryCount < A) {
                    retryCount++;
                    checksum = 0;
                    packetIndex = 0;
                    pageData = pages.get(pageIndex).data;
                    sendCurrentPage();
                } else {
                    sendCancel();
                    ((Activity) BleFirmwareUpdater.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(0);
                            callback.onFailure();
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears cancelled so the reply handlers act again and sends entry command 1; the 'C' replies
     * drive the rest of the session.
     */
    public void restart() {
        enterIndex = 1;// restart enter entry command
        cancelled = false;
        sendUpdateCommand(enterIndex);
        enterIndex++;// Try next enter entry command
    }

    /**
     * Setting cancelled stops the sending loop and makes the 'C', 'Y', '[' and ']' handlers ignore
     * later replies; the counters are reset only by the '_' reply with 0.
     */
    public void cancel() {
        cancelled = true;
        Logger.info("cancel", "cancel");
        sendCancel();
    }

    /**
     * Reads assets/data/result_<selectedCode>.txt through the class loader, decrypts it whole with
     * CryptoUtil and appends it to pages in reads of up to 512 bytes. When the resource is
     * missing, nothing is added.
     */
    void loadFirmware() {
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream("assets/data/result_" + CodeMapper.selectedCode + ".txt");
        if (inputStream != null) {
            InputStream decryptStream = StreamUtil.toStream(CryptoUtil.decrypt(StreamUtil.toBytes(inputStream), "YOUR_16_CHAR_KEY"));

            int count = 0;
            try {
                byte[] buffer = new byte[512];
                // Each read becomes one DataPacket, so the number of pages follows the number of
                // reads of the decrypted stream.
                while ((count = decryptStream.read(buffer)) != -1) {
                    byte[] temp = new byte[count];
                    System.arraycopy(buffer, 0, temp, 0, count);
                    pages.add(new DataPacket(temp));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
