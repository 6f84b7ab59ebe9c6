/*
 * Tests that connect through NewFlow, have the adapter report an event on its own (a slot switch,
 * a reset, sleep or leaving range) and check how the app answers. The app may mark a slot in use
 * on the main grid and in the stored profiles, read the slots again on the same main screen, or go
 * back to the search screen with a toast. Each test makes its own connection and waits for the
 * result before it asserts.
 */
package com.ralmenix.device_manager.newapp;

import android.view.View;
import android.widget.GridView;

import com.ralmenix.device_manager.NewFlow;
import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.ui.BleSearchActivity;
import com.ralmenix.device_manager.newapp.ui.HoriMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** What the adapter reports unasked while connected. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {

    @Test
    public void aSlotPickedOnTheAdapterIsMarkedInUse() {
        NewFlow flow = NewFlow.connect();
        GridView grid = (GridView) flow.view(R.id.fragment_main_gridview);
        flow.adapter.switchSlot(3);
        // The switch reaches the screen later, so the test waits for cell 3's in-use mark before
        // checking cell 0's.
        assertTrue(flow.waitFor(() -> NewFlow.item(grid, 3).findViewById(R.id.using).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, NewFlow.item(grid, 0).findViewById(R.id.using).getVisibility());
        List<DevicePacket> slots = ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(0);
        // The stored slots of mode 0 match the grid: flag 1 for the slot picked, 0 for the others.
        assertEquals(1, slots.get(3).getFlag());
        assertEquals(0, slots.get(0).getFlag());
    }

    @Test
    public void aResetAdapterIsReadAgainOnTheSameMainScreen() {
        NewFlow flow = NewFlow.connect();
        HoriMainActivity main = (HoriMainActivity) flow.top();
        // With the table emptied first, a count of 8 shows the slots were read from the adapter
        // again and not left from before.
        ActivityStackManager.getInstance().getDeviceManager().deleteTable("tDeviceProfile");
        flow.adapter.reset();
        assertTrue(flow.waitFor(() -> ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(0).size() == 8));
        flow.idle();
        // The top activity is the same instance, so the reset refreshed the main screen without
        // opening a new one.
        assertSame(main, flow.top());
        assertEquals(8, ((GridView) flow.view(R.id.fragment_main_gridview)).getCount());
    }

    @Test
    public void aSleepingAdapterSendsTheAppBackToSearch() {
        NewFlow flow = NewFlow.connect();
        flow.adapter.sleep();
        flow.waitForActivity(BleSearchActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sleep_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdapterOutOfRangeSendsTheAppBackToSearch() {
        NewFlow flow = NewFlow.connect();
        // The range flag is cleared before the event; the sleep test keeps it set and expects
        // sleep_tip, not main_disconnect.
        flow.inRange = false;
        flow.adapter.leaveRange();
        flow.waitForActivity(BleSearchActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_disconnect), ShadowToast.getTextOfLatestToast());
    }
}
