/*
 * Tests the older flow's local profile lists on MainActivity's game library and profiles tabs,
 * driving everything through OldFlow taps. Profiles are made from a game preset (a game library
 * row, then the pad option of the type dialog) or from the profiles tab's save button. Each is
 * named after its source with the lowest free number in brackets, and lists show the newest first.
 * Each row's more button opens a dialog of copy, paste, default and delete. The tests check the
 * toast each operation gives, the list order afterwards, and whether the profile's PreferenceStore
 * entry, keyed by its name, exists.
 */
package com.ralmenix.device_manager;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.ui.KeyboardProfileDetailsActivity;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.ui.ProfileDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Older flow: local profiles made from a game and from the default, listed, copied and
 * pasted, reset to default, deleted, opened and renamed.
 */
@RunWith(RobolectricTestRunner.class)
public class OldLocalProfilesTest {

    private OldFlow flow;

    @After
    public void tearDown() {
        if (flow != null) {
            flow.close();
        }
    }

    private ListView list(String id) {
        return (ListView) flow.view(id);
    }

    /**
     * Reads the title from the adapter's ReportEntry rather than from a row view, so it works for
     * any position in the list.
     */
    private String title(String listId, int position) {
        return ((ReportEntry) list(listId).getItemAtPosition(position)).getTitle();
    }

    /** A row's "more" button, then one of the operations of the dialog it opens. */
    private void operate(String listId, int position, String operation) {
        ListView list = list(listId);
        // getChildAt counts only the rows on screen, so the list position is shifted by the first
        // visible one; with the list at its top, position 1 is child 1.
        flow.tap(list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.profile_item_more));
        flow.tap(operation);
    }

    private void newFromGame(int row) {
        flow.tab(1);
        // Tab 1 is the game library. The tapped preset opens the type dialog, where the pad option
        // makes the profile.
        flow.tapRow("fragment_gamelib_gridView", row);
        flow.tap("type_dialog_xone");
    }

    @Test
    public void aGamePresetBecomesANumberedPadProfileAndADeletedNumberIsHandedOutAgain() {
        flow = OldFlow.connect();
        flow.tab(1);
        // Thirteen older game presets are offered; row 3 becomes CALL OF DUTY_GHOSTS profiles.
        assertEquals(13, list("fragment_gamelib_gridView").getCount());
        flow.tapRow("fragment_gamelib_gridView", 3);
        // the older game presets are pad profiles: the keyboard option is off
        assertFalse(flow.view("type_dialog_keyboard").isClickable());
        // This tap makes the first profile. With the newFromGame(3) that follows there are two,
        // and the later one is numbered (2) and shown on top.
        flow.tap("type_dialog_xone");
        newFromGame(3);

        assertEquals(2, list("fragment_xbox_listview").getCount());
        assertEquals("CALL OF DUTY_GHOSTS_(2)", title("fragment_xbox_listview", 0));
        assertEquals("CALL OF DUTY_GHOSTS_(1)", title("fragment_xbox_listview", 1));
        assertNotNull(new PreferenceStore(RuntimeEnvironment.getApplication(), "CALL OF DUTY_GHOSTS_(1)").getObject("key", ConfigRecord.class));

        // Row 1 is the older profile, (1); deleting it also drops its stored record.
        operate("fragment_xbox_listview", 1, "profile_operation_delete");
        assertEquals(OldFlow.text(R.string.fragment_xbox_one_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list("fragment_xbox_listview").getCount());
        assertNull(new PreferenceStore(RuntimeEnvironment.getApplication(), "CALL OF DUTY_GHOSTS_(1)").getObject("key", ConfigRecord.class));

        // The freed (1) is handed out again, and the new profile still goes on top.
        newFromGame(3);
        assertEquals("CALL OF DUTY_GHOSTS_(1)", title("fragment_xbox_listview", 0));
        assertEquals("CALL OF DUTY_GHOSTS_(2)", title("fragment_xbox_listview", 1));
    }

    @Test
    public void aCopiedPadProfileIsPastedOverAnotherAndAResetKeepsTheName() {
        flow = OldFlow.connect();
        newFromGame(3);
        newFromGame(2);
        // newest first: BATTLEFIELD 4_(1), CALL OF DUTY_GHOSTS_(1)

        operate("fragment_xbox_listview", 1, "profile_operation_paste");
        // Paste before any copy only shows the no-copy toast.
        assertEquals(OldFlow.text(R.string.fragment_xbox_one_nocopy), ShadowToast.getTextOfLatestToast());

        operate("fragment_xbox_listview", 0, "profile_operation_copy");
        assertEquals(OldFlow.text(R.string.fragment_xbox_one_copy_success), ShadowToast.getTextOfLatestToast());
        operate("fragment_xbox_listview", 1, "profile_operation_paste");
        assertEquals(OldFlow.text(R.string.fragment_xbox_one_paste_success), ShadowToast.getTextOfLatestToast());
        // the pasted profile keeps its own name and moves to the end of the list (the top)
        assertEquals("CALL OF DUTY_GHOSTS_(1)", title("fragment_xbox_listview", 0));
        ConfigRecord pasted = new PreferenceStore(RuntimeEnvironment.getApplication(), "CALL OF DUTY_GHOSTS_(1)").getObject("key", ConfigRecord.class);
        // The stored record's name starts with 'C', so the paste did not carry BATTLEFIELD's name
        // over.
        assertEquals('C', pasted.getName()[0]);

        // After the paste, row 1 is BATTLEFIELD 4_(1); resetting it to default moves it back on
        // top under the same name.
        operate("fragment_xbox_listview", 1, "profile_operation_default");
        assertEquals(OldFlow.text(R.string.fragment_xbox_one_default), ShadowToast.getTextOfLatestToast());
        assertEquals("BATTLEFIELD 4_(1)", title("fragment_xbox_listview", 0));
    }

    @Test
    public void aDefaultPadProfileIsOpenedAndRenamedAndItsNumberFreed() {
        flow = OldFlow.connect();
        flow.tab(2);
        // On the profiles tab, save opens the same type dialog, and the pad option makes a profile
        // from the default.
        flow.tap("save");
        flow.tap("type_dialog_xone");
        assertEquals("DEFAULT(XBOX_ONE)(1)", title("fragment_xbox_listview", 0));
        // a new profile wears the "new" dot until it is opened
        assertTrue(list("fragment_xbox_listview").getChildAt(0).findViewById(R.id.profile_item_state).isShown());

        flow.tapRow("fragment_xbox_listview", 0);
        assertTrue(flow.top() instanceof ProfileDetailsActivity);
        assertEquals("DEFAULT(XBOX_ONE)(1)", ((TextView) flow.view("profile_name")).getText().toString());
        flow.tap("profile_nameRL");
        flow.type("profile_name", "Sniper");
        // Save renames the profile and stays on ProfileDetailsActivity; the record is then found
        // under the new name.
        flow.tap("save");

        assertEquals(OldFlow.text(R.string.name_alter_success), ShadowToast.getTextOfLatestToast());
        assertTrue(flow.top() instanceof ProfileDetailsActivity);
        assertEquals("Sniper", ((TextView) flow.view("profile_name")).getText().toString());
        assertNotNull(new PreferenceStore(RuntimeEnvironment.getApplication(), "Sniper").getObject("key", ConfigRecord.class));
        flow.back();
        assertTrue(flow.top() instanceof MainActivity);
        assertEquals("Sniper", title("fragment_xbox_listview", 0));
        // Opening the profile cleared its new dot.
        assertFalse(list("fragment_xbox_listview").getChildAt(0).findViewById(R.id.profile_item_state).isShown());

        // its number is free for the next default profile
        flow.tap("save");
        flow.tap("type_dialog_xone");
        assertEquals("DEFAULT(XBOX_ONE)(1)", title("fragment_xbox_listview", 0));
    }

    @Test
    public void keyboardProfilesAreMadeFromTheDefaultCopiedPastedAndRenamed() {
        flow = OldFlow.connect();
        flow.tab(2);
        flow.tap("save");
        flow.tap("type_dialog_keyboard");
        flow.tap("save");
        flow.tap("type_dialog_keyboard");

        // Making a keyboard profile turns the pager to its keyboard page, page 1.
        assertEquals(1, ((ViewPager) flow.view("fragment_profile_viewpage")).getCurrentItem());
        assertEquals("DEFAULT(KEYBOARD)(2)", title("fragment_keyboard_listview", 0));
        assertEquals("DEFAULT(KEYBOARD)(1)", title("fragment_keyboard_listview", 1));

        operate("fragment_keyboard_listview", 0, "profile_operation_copy");
        operate("fragment_keyboard_listview", 1, "profile_operation_paste");
        assertEquals(OldFlow.text(R.string.fragment_xbox_one_paste_success), ShadowToast.getTextOfLatestToast());
        // As with pad profiles, pasting over (1) moves it to the top.
        assertEquals("DEFAULT(KEYBOARD)(1)", title("fragment_keyboard_listview", 0));

        flow.tapRow("fragment_keyboard_listview", 0);
        assertTrue(flow.top() instanceof KeyboardProfileDetailsActivity);
        flow.tap("profile_nameRL");
        flow.type("profile_name", "Keys");
        flow.tap("save");
        assertEquals("Keys", ((TextView) flow.view("profile_name")).getText().toString());
        KeyboardProfile renamed = new PreferenceStore(RuntimeEnvironment.getApplication(), "Keys").getObject("key", KeyboardProfile.class);
        assertEquals('K', renamed.getName()[0]);
        // The device controller finds the renamed profile by its new name, and its preference name
        // follows the rename.
        assertEquals("Keys", AppActivityManager.getInstance().getDeviceController().findProfileByName("Keys").getPrefrenceName());
    }
}
