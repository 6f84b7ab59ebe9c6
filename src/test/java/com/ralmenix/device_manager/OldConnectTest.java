package com.ralmenix.device_manager;

import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.common.ConnectDialog;
import com.ralmenix.device_manager.androidapp.ui.DeviceActivity;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.ui.BleSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Older flow: search, connect, the slots of both modes read into the grid, mode switch. */
@RunWith(RobolectricTestRunner.class)
public class OldConnectTest {

    private OldFlow flow;

    @After
    public void tearDown() {
        if (flow != null) {
            flow.close();
        }
    }

    @Test
    public void connectingReadsEverySlotIntoTheGridAndMarksTheActiveOne() {
        flow = OldFlow.connect();

        assertTrue(flow.top() instanceof MainActivity);
        GridView grid = flow.grid();
        assertEquals(8, grid.getCount());
        // Slot 7 may lie below the laid-out rows, so NewFlow.item builds it from the adapter when
        // needed.
        assertNotNull(NewFlow.text(NewFlow.item(grid, 7), "Profile 8"));
        // the adapter's active pad slot is the first: only it wears the "in use" badge
        assertTrue(grid.getChildAt(0).findViewById(R.id.using).isShown());
        assertTrue(!grid.getChildAt(1).findViewById(R.id.using).isShown());
        // both modes' slots are stored, the device's mode and name are taken
        assertEquals(16, AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(0).size()
                + AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(1).size());
        // Connecting stores 2 under deviceTypeKey, a different key from myDeviceTypeKey, which the
        // mode switch sets to 3.
        assertEquals(2, PreferenceUtils.getInt(RuntimeEnvironment.getApplication(), AppConstants.deviceTypeKey));
        assertEquals("Adapter 1956", PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "name"));
        // and the adapter joins the connection history
        assertEquals(flow.adapter.address(), AppActivityManager.getInstance().getDeviceController().listBleConnections().get(0).getMacAddress());
    }

    @Test
    public void aResetAdapterIsReadAgainIntoTheSameMainScreen() {
        flow = OldFlow.connect();
        MainActivity main = (MainActivity) flow.top();
        // Emptying tSysprofile before the reset means the 8 stored pad slots found afterwards can
        // only come from reading the adapter again.
        AppActivityManager.getInstance().getDeviceController().clearTable("tSysprofile");

        flow.adapter.reset();
        // The reset shows a ConnectDialog, so the next wait can call isShowing on the latest
        // dialog without it being null.
        flow.until(10000, () -> ShadowDialog.getLatestDialog() instanceof ConnectDialog);
        // Reading is over when that dialog is gone and DeviceActivity has turned its timer off.
        flow.until(10000, () -> !ShadowDialog.getLatestDialog().isShowing() && !DeviceActivity.timerEnabled);

        // The same MainActivity instance stays in front with DeviceActivity still under it: the
        // re-read refreshes the screen instead of starting a new one.
        assertSame(main, flow.top());
        assertTrue(flow.below() instanceof DeviceActivity);
        assertEquals(8, AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(0).size());
        assertEquals(8, flow.grid().getCount());
    }

    @Test
    public void anAdapterLeavingRangeEndsTheSessionAtTheSearch() {
        flow = OldFlow.connect();

        flow.adapter.leaveRange();
        // The app has 3 seconds to notice the adapter has gone, toast the disconnect and return to
        // the search screen.
        flow.until(3000, () -> flow.top() instanceof BleSearchActivity);

        assertEquals(OldFlow.text(R.string.main_disconnect), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "restart"));
    }

    @Test
    public void backTwiceLeavesTheApp() {
        flow = OldFlow.connect();

        // The first back press only shows the exit toast; the activity finishes on the second.
        flow.top().onBackPressed();
        assertEquals(OldFlow.text(R.string.hori_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(!flow.top().isFinishing());
        flow.top().onBackPressed();
        assertTrue(flow.top().isFinishing());
    }

    @Test
    public void switchingTheShownModeShowsTheKeyboardSlotsAndSaysTheDeviceRunsTheOther() {
        flow = OldFlow.connect();

        // After the mode menu opens, KEYBOARD is tapped by its text and the button label switches
        // to the keyboard mode name.
        flow.tap("fragment_main_mode");
        flow.tapText("KEYBOARD");

        Button mode = (Button) flow.view("fragment_main_mode");
        assertEquals(OldFlow.text(R.string.fragment_main_tac_mode_keyboard), mode.getText().toString());
        assertEquals(8, flow.grid().getCount());
        // The tip says the device itself runs the other mode while keyboard slots are shown.
        assertNotNull(flow.withText(OldFlow.text(R.string.fragment_main_mode_keyboard_tip)));
        assertEquals(3, PreferenceUtils.getInt(RuntimeEnvironment.getApplication(), AppConstants.myDeviceTypeKey));
    }

    @Test
    public void aSearchThatFindsNothingSaysSoAndStays() {
        flow = OldFlow.launch();
        // Taking the adapter out of range before searching ensures the scan can find nothing.
        flow.phone.inRange = false;

        flow.tap("searchBtn");
        // After 2500 ms the search is over: the not-found toast has shown and the button reads
        // search again.
        flow.run(2500);

        assertEquals(OldFlow.text(R.string.blesearch_tiptext), ShadowToast.getTextOfLatestToast());
        assertEquals(OldFlow.text(R.string.blesearch_search), ((TextView) flow.view("searchBtn")).getText().toString());
    }

    @Test
    public void aSearchCancelledAndStartedAgainRunsItsWholeTime() {
        flow = OldFlow.launch();
        flow.phone.inRange = false;

        // The first tap starts a search and the second cancels it after 1000 ms; the third starts
        // again. By the end, 2500 ms have passed since the first start but only 1500 ms since the
        // restart. Since a search ends by 2500 ms in the test above, the button still reading
        // cancel shows the restart got its own full time.
        flow.tap("searchBtn");
        flow.run(1000);
        flow.tap("searchBtn");
        flow.tap("searchBtn");
        flow.run(1500);

        // the first search's time is up, the second one's is not
        assertEquals(OldFlow.text(R.string.blesearch_cancel), ((TextView) flow.view("searchBtn")).getText().toString());
    }
}
