package com.ralmenix.device_manager.newapp;

import android.widget.EditText;
import android.widget.GridView;

import com.ralmenix.device_manager.NewFlow;
import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.database.ProfileDao;
import com.ralmenix.device_manager.newapp.ui.DeviceProfileRenameActivity;
import com.ralmenix.device_manager.newapp.ui.HoriMainActivity;
import com.ralmenix.device_manager.newapp.ui.ProfileDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Renaming a slot of the adapter: the name is written to the adapter, which keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SlotRenameTest {

    @Test
    public void aSlotRenamedInTheAppIsReadBackRenamedFromTheAdapter() {
        NewFlow flow = NewFlow.connect();
        flow.tapItem((GridView) flow.view(R.id.fragment_main_gridview), 1);
        flow.waitForActivity(ProfileDetailActivity.class);
        flow.tap(R.id.profile_nameRL);
        flow.waitForActivity(DeviceProfileRenameActivity.class);
        ((EditText) flow.view(R.id.profile_name)).setText("Renamed slot");
        flow.tap(R.id.save);
        // The rename screen closes once the adapter has saved the slot; back leaves the slot.
        flow.waitForActivity(ProfileDetailActivity.class);
        flow.top().onBackPressed();
        flow.waitForActivity(HoriMainActivity.class);

        // The slots as the app reads them from the adapter again (after the adapter's reset).
        ProfileDao slots = ActivityStackManager.getInstance().getDeviceManager();
        slots.deleteTable("tDeviceProfile");
        flow.adapter.reset();
        assertTrue(flow.waitFor(() -> slots.getProfilesByMode(0).size() == 8));
        assertEquals("Renamed slot", slots.getProfilesByMode(0).get(1).getProfileName());
        assertEquals("Profile 1", slots.getProfilesByMode(0).get(0).getProfileName());
    }
}
