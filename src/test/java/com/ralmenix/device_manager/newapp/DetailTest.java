/*
 * Tests the newer app's profile detail screen. Slots open from the main grid, local profiles open
 * from the pad page after a copy, and the name row of either leads to a rename screen. Renaming a
 * slot goes to the adapter and to the profile database reached through dao(); renaming a local
 * profile is checked only in that database. NewFlow's waits poll until the expected activity or
 * state appears, and the database is read directly to confirm what the screens show.
 */
package com.ralmenix.device_manager.newapp;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenix.device_manager.NewFlow;
import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.database.ProfileDao;
import com.ralmenix.device_manager.newapp.ui.DeviceProfileRenameActivity;
import com.ralmenix.device_manager.newapp.ui.HoriMainActivity;
import com.ralmenix.device_manager.newapp.ui.LocalProfileRenameActivity;
import com.ralmenix.device_manager.newapp.ui.ProfileDetailActivity;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The profile detail screen, trying a profile on the adapter, renaming slots and local profiles. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns the device manager, used as the ProfileDao that holds both the downloaded slots and
     * the local profiles.
     */
    private static ProfileDao dao() {
        return ActivityStackManager.getInstance().getDeviceManager();
    }

    private static ProfileDetailActivity openSlot(NewFlow flow, int slot) {
        // Slots are addressed by grid position, counted from 0.
        flow.tapItem((GridView) flow.view(R.id.fragment_main_gridview), slot);
        return flow.waitForActivity(ProfileDetailActivity.class);
    }

    /** Saves slot 1 ("Profile 2") as a local profile of mode 0 and opens it from the profile tab. */
    private static ProfileDetailActivity openLocal(NewFlow flow) {
        GridView grid = (GridView) flow.view(R.id.fragment_main_gridview);
        flow.tap(NewFlow.item(grid, 1).findViewById(R.id.grid_item_copy));
        // The copy switches to the profile tab, so this waits for its pad page list to exist.
        ListView page = (ListView) flow.waitForView(view -> view.getId() == R.id.fragment_ps4_listview);
        // The page fills only after the copy is stored, so this waits for the one entry instead of
        // reading the list at once.
        assertTrue(flow.waitFor(() -> page.getCount() == 1));
        flow.tapItem(page, 0);
        return flow.waitForActivity(ProfileDetailActivity.class);
    }

    private static String shownName(NewFlow flow) {
        return ((TextView) flow.view(R.id.profile_name)).getText().toString();
    }

    @Test
    public void aLocalProfileOfTheRunningModeIsTriedOnTheAdapter() {
        NewFlow flow = NewFlow.connect();
        ProfileDetailActivity detail = openLocal(flow);
        assertEquals("Profile 2", shownName(flow));
        // Sent to the adapter: the loading dialog stays until the adapter took all of it.
        assertTrue(flow.waitFor(() -> AppUiUtils.loadingDialog != null && !AppUiUtils.loadingDialog.isShowing()));
        // Back from a profile that was tried on the adapter returns to the main screen.
        detail.onBackPressed();
        flow.waitForActivity(HoriMainActivity.class);
    }

    @Test
    public void aSlotIsRenamedOnTheAdapter() {
        NewFlow flow = NewFlow.connect();
        openSlot(flow, 2);
        flow.tap(R.id.profile_nameRL);
        DeviceProfileRenameActivity rename = flow.waitForActivity(DeviceProfileRenameActivity.class);
        EditText name = rename.findViewById(R.id.profile_name);
        assertEquals("Profile 3", name.getText().toString());
        name.setText("Night raid");
        flow.tap(R.id.save);
        flow.waitForActivity(ProfileDetailActivity.class);
        assertEquals(text(R.string.name_alter_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Night raid", shownName(flow));
        // The database row with id 2 is the slot at position 2, renamed in place.
        assertEquals("Night raid", dao().getProfileById(2).getProfileName());
        // The adapter keeps it: read again after a reset, slot 3 has the new name.
        ((ProfileDetailActivity) flow.top()).onBackPressed();
        flow.waitForActivity(HoriMainActivity.class);
        // Emptying the slot table first means that the eight rows awaited next come only from the
        // new download.
        dao().deleteTable("tDeviceProfile");
        flow.adapter.reset();
        assertTrue(flow.waitFor(() -> dao().getProfilesByMode(0).size() == 8));
        assertEquals("Night raid", dao().getProfilesByMode(0).get(2).getProfileName());
    }

    @Test
    public void aSlotNameInTheNumberedStyleIsRefused() {
        NewFlow flow = NewFlow.connect();
        openSlot(flow, 2);
        flow.tap(R.id.profile_nameRL);
        DeviceProfileRenameActivity rename = flow.waitForActivity(DeviceProfileRenameActivity.class);
        ((EditText) rename.findViewById(R.id.profile_name)).setText("Night raid_(2)");
        flow.tap(R.id.save);
        assertEquals(text(R.string.profile_name_style_tip), ShadowToast.getTextOfLatestToast());
        // The refusal keeps the rename screen open and leaves the stored name untouched.
        assertFalse(rename.isFinishing());
        assertEquals("Profile 3", dao().getProfileById(2).getProfileName());
    }

    @Test
    public void aLocalProfileIsRenamed() {
        NewFlow flow = NewFlow.connect();
        openLocal(flow);
        // Remembers the profile's position so the test can check that the rename keeps it.
        int position = dao().getProfileByName("Profile 2", 0).getProfilePos();
        flow.tap(R.id.profile_nameRL);
        LocalProfileRenameActivity rename = flow.waitForActivity(LocalProfileRenameActivity.class);
        ((EditText) rename.findViewById(R.id.profile_name)).setText("Race night");
        flow.tap(R.id.save);
        flow.waitForActivity(ProfileDetailActivity.class);
        assertEquals("Race night", shownName(flow));
        // The rename changes the name in place: the record keeps id 1 and its position.
        assertEquals(1, dao().getProfileByName("Race night", 0).getId());
        assertEquals(position, dao().getProfileByName("Race night", 0).getProfilePos());
        // Looking up the old name returns a record with no name rather than null, so its absence
        // is checked through getProfileName.
        assertNull(dao().getProfileByName("Profile 2", 0).getProfileName());
    }
}
