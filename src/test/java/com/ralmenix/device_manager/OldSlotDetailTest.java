/*
 * Tests opening and renaming the adapter's slots in the older app. A grid row opens a details
 * screen, and its name row opens a name screen. Saving there sends the new name to the adapter,
 * whose reply returns to the details screen. Back on the details screen sends an exit, and its
 * reply closes the screen so the main grid shows the new title. Names are checked on screen, in
 * the PreferenceStore written for the slot and after a fresh connection, for pad and keyboard
 * slots and with the app left and resumed between steps.
 */
package com.ralmenix.device_manager;

import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.profile.ScheduleEntry;
import com.ralmenix.device_manager.androidapp.ui.KeyboardSysProDetailsActivity;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.ui.SysProfileDetailsActivity;
import com.ralmenix.device_manager.androidapp.ui.SysProfileNameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Older flow: a device slot opened and renamed on the adapter, pad and keyboard. */
@RunWith(RobolectricTestRunner.class)
public class OldSlotDetailTest {

    private OldFlow flow;

    @After
    public void tearDown() {
        if (flow != null) {
            flow.close();
        }
    }

    /**
     * Returns the title of the grid entry at a position. Positions count from 0 while default
     * names count from 1, so position 2 holds "Profile 3".
     */
    private String slotName(int position) {
        return ((ScheduleEntry) flow.grid().getItemAtPosition(position)).getTitle();
    }

    private String shownName() {
        return ((TextView) flow.view("profile_name")).getText().toString();
    }

    @Test
    public void aPadSlotRenamedOnTheAdapterIsReadBackUnderItsNewName() {
        flow = OldFlow.connect();
        flow.tapRow("fragment_main_gridview", 2);
        assertTrue(flow.top() instanceof SysProfileDetailsActivity);
        assertEquals("Profile 3", shownName());

        flow.tap("profile_nameRL");
        flow.type("profile_name", "Rush");
        flow.tap("save");
        // Waits up to 5000 ms for the adapter's reply to bring back the details screen.
        flow.until(5000, () -> flow.top() instanceof SysProfileDetailsActivity);
        assertEquals(OldFlow.text(R.string.name_alter_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Rush", shownName());
        // The stored record's name joins "system_system_", the new name and the slot position 2.
        assertNotNull(new PreferenceStore(RuntimeEnvironment.getApplication(), "system_system_Rush_2").getObject("key", ConfigRecord.class));

        // back sends the exit; its acknowledgement closes the screen
        flow.back();
        flow.until(3000, () -> flow.top() instanceof MainActivity);
        assertEquals("Rush", slotName(2));

        // the adapter kept it: a new connection reads it back
        flow.tab(3);
        flow.tap("setting_disconnectLL");
        flow.tap("disconnect_oneLL");
        // Lets 500 ms of scheduled work run so the disconnect completes before a new search
        // starts.
        flow.run(500);
        flow.searchAndConnect();
        assertEquals("Rush", slotName(2));
    }

    @Test
    public void leavingTheNameScreenAsksAndSendsNothing() {
        flow = OldFlow.connect();
        flow.tapRow("fragment_main_gridview", 0);
        flow.tap("profile_nameRL");
        flow.type("profile_name", "Other");
        // Back with an edited name asks first instead of leaving, so the name screen stays on top
        // until the dialog's yes is tapped.
        flow.back();
        assertTrue(flow.top() instanceof SysProfileNameActivity);
        flow.tap("dialog_main_yesTV");

        assertTrue(flow.top() instanceof SysProfileDetailsActivity);
        // The name is unchanged, because leaving through the dialog sent nothing to the adapter.
        assertEquals("Profile 1", shownName());
    }

    @Test
    public void aKeyboardSlotIsOpenedAndRenamedOnTheAdapter() {
        flow = OldFlow.connect();
        // Switches to keyboard mode through the mode menu and its confirm dialog, so the grid
        // shows keyboard slots.
        flow.tap("fragment_main_mode");
        flow.tapText("KEYBOARD");
        flow.tapText(OldFlow.text(R.string.custom_dialog_ok));

        // Position 4 is the fifth slot, "Profile 5", and it opens the keyboard details screen.
        flow.tapRow("fragment_main_gridview", 4);
        assertTrue(flow.top() instanceof KeyboardSysProDetailsActivity);
        assertEquals("Profile 5", shownName());
        flow.tap("profile_nameRL");
        flow.type("profile_name", "Typing");
        flow.tap("save");
        flow.until(5000, () -> flow.top() instanceof KeyboardSysProDetailsActivity);
        assertEquals("Typing", shownName());

        flow.back();
        flow.until(3000, () -> flow.top() instanceof MainActivity);
        assertEquals("Typing", slotName(4));
    }

    @Test
    public void aSlotsScreensLeftAndResumedStillSaveTheNameAndClose() {
        flow = OldFlow.connect();
        flow.tapRow("fragment_main_gridview", 2);
        // Leaves and resumes the app while the details screen, and later the name screen, is on
        // top; the rename must still reach the adapter and back must still close the screen.
        flow.phone.leaveAndReturn();
        flow.tap("profile_nameRL");
        flow.phone.leaveAndReturn();
        flow.type("profile_name", "Rush");
        flow.tap("save");
        flow.until(5000, () -> flow.top() instanceof SysProfileDetailsActivity);
        assertEquals("Rush", shownName());

        flow.back();
        flow.until(3000, () -> flow.top() instanceof MainActivity);
        assertEquals("Rush", slotName(2));
    }
}
