package com.ralmenix.device_manager;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.profile.ScheduleEntry;
import com.ralmenix.device_manager.androidapp.ui.BurnerProfileActivity;
import com.ralmenix.device_manager.androidapp.ui.KeyboardBurnerProfileActivity;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Older flow: a local profile burnt into a device slot, pad and keyboard. */
@RunWith(RobolectricTestRunner.class)
public class OldBurnTest {

    /**
     * Stays null when connecting throws before assignment, which is why tearDown checks it.
     */
    private OldFlow flow;

    @After
    public void tearDown() {
        if (flow != null) {
            flow.close();
        }
    }

    /**
     * Grid items are ScheduleEntry objects, and the title is the name the slot shows, such as
     * "DEFAULT(XBOX_ONE)(1)" after the pad burn.
     */
    private String slotName(int position) {
        return ((ScheduleEntry) flow.grid().getItemAtPosition(position)).getTitle();
    }

    @Test
    public void aLocalPadProfileIsBurntIntoTheSecondSlot() {
        flow = OldFlow.connect();
        flow.tab(2);
        flow.tap("save");
        flow.tap("type_dialog_xone");
        // Back on the device tab a few times: its receiver takes each reply once.
        for (int tab = 1; tab <= 3; tab++) {
            flow.tab(tab);
            flow.tab(0);
        }

        // Child 1 is the second slot; its entering view opens the burn screen, as the next
        // assertion checks.
        flow.tap(flow.grid().getChildAt(1).findViewById(R.id.grid_item_entering));
        assertTrue(flow.top() instanceof BurnerProfileActivity);
        flow.tapRow("burner_profile_listview", 0);
        // The burn is done once the app has left the burn screen and MainActivity is in front
        // again, within 10 seconds.
        flow.until(10000, () -> flow.top() instanceof MainActivity);

        assertEquals(OldFlow.text(R.string.xone_burner_success), ShadowToast.getTextOfLatestToast());
        assertEquals("DEFAULT(XBOX_ONE)(1)", slotName(1));
        // Slot 0 keeps the name read from the adapter, so only the chosen slot was written.
        assertEquals("Profile 1", slotName(0));
        // The record's name ends in the slot: _1 here for pad slot 1, against _15 for keyboard
        // slot 7 below.
        assertNotNull(new PreferenceStore(RuntimeEnvironment.getApplication(), "system_system_DEFAULT(XBOX_ONE)(1)_1")
                .getObject("key", ConfigRecord.class));
    }

    @Test
    public void aLocalKeyboardProfileIsBurntIntoTheLastKeyboardSlot() {
        flow = OldFlow.connect();
        flow.tab(2);
        flow.tap("save");
        flow.tap("type_dialog_keyboard");
        // The grid shows keyboard slots only after the shown mode is switched to KEYBOARD and
        // confirmed.
        flow.tab(0);
        flow.tap("fragment_main_mode");
        flow.tapText("KEYBOARD");
        flow.tapText(OldFlow.text(R.string.custom_dialog_ok));

        // The last slot is scrolled into sight first.
        flow.grid().setSelection(7);
        flow.idle();
        // NewFlow.item uses the grid's laid-out child, or builds the row from the adapter if it is
        // still off screen.
        flow.tap(NewFlow.item(flow.grid(), 7).findViewById(R.id.grid_item_entering));
        assertTrue(flow.top() instanceof KeyboardBurnerProfileActivity);
        flow.tapRow("burner_profile_listview", 0);
        flow.until(10000, () -> flow.top() instanceof MainActivity);

        assertEquals(OldFlow.text(R.string.keyboard_burner_success), ShadowToast.getTextOfLatestToast());
        assertEquals("DEFAULT(KEYBOARD)(1)", slotName(7));
        // The burnt name is also stored for device type 1 at index 7, matching grid slot 7.
        assertEquals("DEFAULT(KEYBOARD)(1)", AppActivityManager.getInstance().getDeviceController()
                .listSysProfilesByDeviceType(1).get(7).getName());
        assertNotNull(new PreferenceStore(RuntimeEnvironment.getApplication(), "system_system_DEFAULT(KEYBOARD)(1)_15")
                .getObject("key", KeyboardProfile.class));
    }
}
