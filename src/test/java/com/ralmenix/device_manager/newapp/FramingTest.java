/*
 * Sends slot writes as local broadcasts the way the screens do and records the answers to requests
 * tagged with TAG. It then reads slots 1 and 2 back from the adapter and checks that both writes
 * were saved. Each write sits between two slot commands. 0xAA copies the slot into the adapter's
 * edit buffer, the 0x90 or 0xA0 data goes into that buffer, and 0xCC stores the buffer into the
 * slot, so the order enter, write, save has to hold.
 */
package com.ralmenix.device_manager.newapp;

import com.ralmenix.device_manager.NewFlow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The connection's framing of slot writes, against the adapter stand-in: a name sent as 0x90
 * pages (block 1, area 0) and a whole profile sent as 0xA0 frames reach the slot, as a read-back
 * of the slot shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

    /**
     * Set as the activity of each tagged request; the receiver keeps only replies that carry it,
     * so the untagged read-backs add nothing to replies.
     */
    private static final String TAG = "FramingTest";
    /**
     * Each entry is [response code, state] in arrival order. Index 1 is the reply to the page
     * write, and index 4 is the reply to the whole profile.
     */
    private final List<int[]> replies = new ArrayList<>();
    private NewFlow flow;

    @Test
    public void pagedNameAndWholeProfileReachTheSlot() {
        flow = NewFlow.connect();
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ResponsePacket packet = intent.getParcelableExtra("Value");
                if (TAG.equals(packet.getActivity())) {
                    replies.add(new int[]{packet.getResponseCode(), packet.getState()});
                }
            }
        }, new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));

        // A zero-padded 32-byte name. Block 1, area 0 places it at offset 0 of the edit buffer,
        // over the slot's name bytes.
        byte[] name = new byte[32];
        byte[] text = "Renamed".getBytes();
        System.arraycopy(text, 0, name, 0, text.length);
        slotCommand(1, 0xAA);
        // The second argument, 2 here and 16 for the whole profile, equals the data length divided
        // by 16.
        RequestPacket page = new RequestPacket(0x90, 2, name, TAG);
        page.setBlockCode(1);
        page.setAreaCode(0);
        send(page);
        slotCommand(1, 0xCC);
        assertArrayEquals(new int[]{0x11, 1}, replies.get(1));

        // Starts from slot 2's stored bytes, so only the name and byte 40 differ. Byte 40 lies
        // past the name, so the final comparison checks more than the name.
        byte[] whole = ActivityStackManager.getInstance().getDeviceManager().getProfileById(2).getProfileContent().clone();
        System.arraycopy("Whole".getBytes(), 0, whole, 0, 5);
        whole[40] = 7;
        slotCommand(2, 0xAA);
        send(new RequestPacket(0xA0, 16, whole, TAG));
        slotCommand(2, 0xCC);
        assertArrayEquals(new int[]{0x21, 1}, replies.get(4));

        // Read the mode's first slots back as the main screen does: slot 0 clears the stored rows.
        for (int slot = 0; slot < 3; slot++) {
            // Untagged (null activity), so these answers don't reach replies; slots 1 and 2 are
            // the ones written above.
            send(new RequestPacket(0x98, 1, frame(0x98, slot, 0), null));
        }
        assertEquals("Renamed", ActivityStackManager.getInstance().getDeviceManager().getProfileById(1).getProfileName());
        assertArrayEquals(whole, ActivityStackManager.getInstance().getDeviceManager().getProfileById(2).getProfileContent());
    }

    private void slotCommand(int slot, int command) {
        send(new RequestPacket(0x9C, 1, frame(0x9C, slot, command), TAG));
    }

    /** A 20-byte request, as the screens send them. */
    private static byte[] frame(int code, int slot, int command) {
        // Bytes from 3 on stay zero. The adapter takes the slot from byte 1 (masked to 7 bits for
        // 0x98 and 0x9C) and the command from byte 2.
        byte[] bytes = new byte[20];
        bytes[0] = (byte) code;
        bytes[1] = (byte) slot;
        bytes[2] = (byte) command;
        return bytes;
    }

    private void send(RequestPacket request) {
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", request);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        // Runs the flow with 1500 before returning, so this request is answered before the next
        // one is broadcast and the reply indexes keep their order.
        flow.run(1500);
    }
}
