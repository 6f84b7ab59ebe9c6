/*
 * Tests the older app's copy action on the main grid. Tapping a slot's copy icon stores the slot
 * as a local profile, which shows on the pad page of the profiles tab and is saved in a
 * PreferenceStore under the profile's name. Copying the same slot again raises a dialog: its
 * rename path opens ProfileReNameActivity and its confirm path overwrites the first copy. The
 * local profile counter is the shared state checked, and it advances for each newly stored profile
 * but not for an overwrite.
 */
package com.ralmenix.device_manager;

import android.widget.ListView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.ui.ProfileReNameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Older flow: a device slot copied into the local profiles, renamed when its name is taken. */
@RunWith(RobolectricTestRunner.class)
public class OldSlotCopyTest {

    private OldFlow flow;

    @After
    public void tearDown() {
        if (flow != null) {
            flow.close();
        }
    }

    /**
     * The pad page list of the profiles tab; its entries are ReportEntry items whose titles are
     * the local profile names.
     */
    private ListView padProfiles() {
        return (ListView) flow.view("fragment_xbox_listview");
    }

    @Test
    public void aCopiedSlotBecomesALocalProfileAndASecondCopyIsRenamed() {
        flow = OldFlow.connect();

        flow.tap(flow.grid().getChildAt(0).findViewById(R.id.grid_item_copy));

        // the profiles tab opens on the pad page with the copy
        assertEquals(1, padProfiles().getCount());
        assertEquals("Profile 1", ((ReportEntry) padProfiles().getItemAtPosition(0)).getTitle());
        // The copy is stored in a PreferenceStore named after the profile, under the key "key".
        ConfigRecord copy = new PreferenceStore(RuntimeEnvironment.getApplication(), "Profile 1").getObject("key", ConfigRecord.class);
        assertNotNull(copy);

        // Returns to the main tab, because the copy switched to the profiles tab; copying slot 0
        // again now clashes with "Profile 1".
        flow.tab(0);
        flow.tap(flow.grid().getChildAt(0).findViewById(R.id.grid_item_copy));
        flow.tap("dialog_main_renameTV");
        assertTrue(flow.top() instanceof ProfileReNameActivity);
        flow.type("profile_name", "My slot");
        flow.tap("save");

        assertTrue(flow.top() instanceof MainActivity);
        // Two profiles now, with the newest one at position 0 of the list.
        assertEquals(2, padProfiles().getCount());
        assertEquals("My slot", ((ReportEntry) padProfiles().getItemAtPosition(0)).getTitle());
        assertNotNull(new PreferenceStore(RuntimeEnvironment.getApplication(), "My slot").getObject("key", ConfigRecord.class));
        // The counter moves one step per stored local profile: it reads 2 after the first copy and
        // 3 after this renamed second one.
        assertEquals(3, AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition().getNowPosition());
    }

    @Test
    public void confirmingACopyOverTheOldOneKeepsOneLocalProfile() {
        flow = OldFlow.connect();
        flow.tap(flow.grid().getChildAt(0).findViewById(R.id.grid_item_copy));
        flow.tab(0);
        flow.tap(flow.grid().getChildAt(0).findViewById(R.id.grid_item_copy));
        // Confirming replaces the earlier copy instead of adding a second one, so the list stays
        // at one entry and the counter stays at 2.
        flow.tap("dialog_main_yesTV");

        assertEquals(1, padProfiles().getCount());
        assertEquals(2, AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition().getNowPosition());
    }

    @Test
    public void theNewNameMustDifferAndMustNotLookLikeANumberedDefault() {
        flow = OldFlow.connect();
        flow.tap(flow.grid().getChildAt(1).findViewById(R.id.grid_item_copy));
        flow.tab(0);
        flow.tap(flow.grid().getChildAt(1).findViewById(R.id.grid_item_copy));
        flow.tap("dialog_main_renameTV");

        // Saving with the name unchanged is refused with rename_tip, and the screen stays open, so
        // the next name can be typed into the same field.
        flow.tap("save");
        assertEquals(OldFlow.text(R.string.rename_tip), ShadowToast.getTextOfLatestToast());

        flow.type("profile_name", "Profile 3");
        flow.tap("save");
        assertEquals(OldFlow.text(R.string.profile_name_tip), ShadowToast.getTextOfLatestToast());

        // A name in the numbered default style, text followed by a parenthesised number, is
        // refused for its form and leaves the rename screen on top.
        flow.type("profile_name", "DEFAULT(XBOX_ONE)(4)");
        flow.tap("save");
        assertEquals(OldFlow.text(R.string.profile_name_style_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(flow.top() instanceof ProfileReNameActivity);
    }
}
