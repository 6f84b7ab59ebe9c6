/*
 * Tests the newer app's first connection through NewFlow, which starts the app with the number
 * passed in and lets a test set whether the adapter is in range. A search leads to the device
 * list, and connecting runs a handshake whose results land in preferences and in
 * CodeMapper.selectedCode. The slots are then downloaded into the profile database and shown on
 * the main grid. The other tests cover a search that finds nothing, a pull-to-refresh of the
 * device list, and an adapter that is read without the mouse page.
 */
package com.ralmenix.device_manager.newapp;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmenix.device_manager.NewFlow;
import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.profile.ProductInfo;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.ui.BleSearchActivity;
import com.ralmenix.device_manager.newapp.ui.DeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, the device list, connecting, the handshake and the slot download. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Resolves a string resource so that assertions compare against the same localized text the
     * screens use.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void searchConnectsAndTheMainScreenShowsTheAdaptersSlots() {
        NewFlow flow = NewFlow.start(1993);
        // the first start seeds the game library and the local profile counters.
        assertTrue(PreferenceUtils.getBoolean(flow.top(), "ISFirstLogin"));
        assertEquals(1, PreferenceUtils.getInt(flow.top(), "ps4_localProfilePos"));
        assertEquals(1, PreferenceUtils.getInt(flow.top(), "keyboard_localProfilePos"));

        // search() leads to the device list, and connectAdapter connects to what it found and
        // returns the main screen's slot grid.
        GridView grid = flow.connectAdapter(flow.search());

        // the adapter is remembered, with the address used to reconnect.
        List<ProductInfo> known = AppActivityManager.getInstance().getDeviceController().listBleConnections();
        assertEquals(1, known.size());
        assertEquals(flow.adapter.address(), known.get(0).getMacAddress());
        assertEquals(flow.adapter.address(), PreferenceUtils.getString(flow.top(), "device_address"));
        // The number passed to start becomes the selected code once connected.
        assertEquals(1993, CodeMapper.selectedCode);
        // the handshake pages: firmware version, device name, the mode the adapter runs.
        assertEquals("1.00", PreferenceUtils.getString(flow.top(), "Firm_Version"));
        assertFalse(PreferenceUtils.getBoolean(flow.top(), AppConstants.updateFlagKey));
        assertEquals("Adapter 1993", PreferenceUtils.getString(flow.top(), AppConstants.DEVICE_NAME_KEY));
        // Mode 0 is also the mode whose slots are read back below through getProfilesByMode(0).
        assertEquals(0, PreferenceUtils.getInt(flow.top(), AppConstants.DEVICE_MODE));
        // Set to 1 from the mouse page; the 1997 test shows -1 when that page is not read.
        assertEquals(1, PreferenceUtils.getInt(flow.top(), "mouse_type"));
        // eight slots stored and shown, the active one marked, the device's name in the toolbar.
        List<DevicePacket> slots = ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(0);
        assertEquals(8, slots.size());
        for (int i = 0; i < 8; i++) {
            // Default names count from 1, so slot i is "Profile " + (i + 1): slot 0 is "Profile 1"
            // and slot 7 is "Profile 8".
            assertEquals("Profile " + (i + 1), slots.get(i).getProfileName());
            assertNotNull(NewFlow.text(NewFlow.item(grid, i), "Profile " + (i + 1)));
        }
        // Slot 0 shows the using mark and slot 1 has it hidden; only these two slots are checked.
        assertEquals(View.VISIBLE, NewFlow.item(grid, 0).findViewById(R.id.using).getVisibility());
        assertEquals(View.GONE, NewFlow.item(grid, 1).findViewById(R.id.using).getVisibility());
        assertEquals(text(R.string.device_type_name_G2), ((TextView) flow.view(R.id.deviceTypeName)).getText().toString());
        assertTrue(PreferenceUtils.getBoolean(flow.top(), "ps4_download"));
    }

    @Test
    public void searchWithNothingInRangeStaysOnTheSearchScreenWithATip() {
        NewFlow flow = NewFlow.start(1993);
        // With nothing answering the scan, running 3500 ms lets the search end while the app is
        // still on the search screen.
        flow.inRange = false;
        flow.tap(R.id.searchBtn);
        flow.run(3500);
        assertTrue(flow.top() instanceof BleSearchActivity);
        assertEquals(text(R.string.blesearch_tiptext), ShadowToast.getTextOfLatestToast());
        TextView tip = (TextView) flow.view(R.id.searchTextView);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The button label returns to the search text, ready for another try.
        assertEquals(text(R.string.blesearch_search), ((TextView) flow.view(R.id.searchBtn)).getText().toString());
    }

    @Test
    public void pullingTheDeviceListScansAgain() {
        NewFlow flow = NewFlow.start(1993);
        flow.search();
        DeviceActivity devices = flow.waitForActivity(DeviceActivity.class);
        RecyclerView list = (RecyclerView) flow.view(R.id.recycler_view);
        flow.inRange = false;
        // Calls the swipe-refresh handler directly, as a pull would, while no adapter is in range.
        devices.onRefresh();
        flow.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // The swipe layout stays enabled after an empty rescan, so it can be pulled again.
        assertTrue(((SwipeRefreshLayout) flow.view(R.id.swipe_ly)).isEnabled());
        flow.inRange = true;
        // Once the adapter is back in range, the list fills with its one entry without another
        // pull.
        assertTrue(flow.waitFor(() -> list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void the1997AdapterIsReadWithoutTheMousePage() {
        NewFlow flow = NewFlow.connect(1997);
        assertEquals(1997, CodeMapper.selectedCode);
        // -1 shows that the mouse page was not read for this adapter.
        assertEquals(-1, PreferenceUtils.getInt(flow.top(), "mouse_type"));
        assertEquals(text(R.string.device_type_name_STICK), ((TextView) flow.view(R.id.deviceTypeName)).getText().toString());
        assertEquals(8, ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(0).size());
        // Its mode menu has no keyboard mode.
        flow.tap(R.id.fragment_main_mode);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Finds the list inside the mode popup, which has three entries.
        assertEquals(3, ((AdapterView<?>) NewFlow.find(popup.getContentView(), view -> view instanceof AdapterView)).getCount());
    }
}
