/*
 * Drives HoriMainActivity's main tab through NewFlow against a connected adapter, checking both
 * the screen and what gets stored. It covers slots read into the database per mode, the live input
 * dialog chosen by adapter code, slots saved as local profiles and written back into slots, slot
 * details, and leaving the app. Each test starts from its own NewFlow.connect, with or without an
 * adapter code, and reads stored rows through the ProfileDao held by ActivityStackManager.
 */
package com.ralmenix.device_manager.newapp;

import android.app.Dialog;
import android.content.ContentValues;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralmenix.device_manager.NewFlow;
import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.CustomStatus93Dialog;
import com.ralmenix.device_manager.newapp.common.CustomStatus97Dialog;
import com.ralmenix.device_manager.newapp.common.CustomStatusDialog;
import com.ralmenix.device_manager.newapp.common.KeyboardStatus93Dialog;
import com.ralmenix.device_manager.newapp.database.ProfileDao;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.ui.BurnerProfileActivity;
import com.ralmenix.device_manager.newapp.ui.DeviceProSaveRenameActivity;
import com.ralmenix.device_manager.newapp.ui.HoriMainActivity;
import com.ralmenix.device_manager.newapp.ui.ProfileDetailActivity;
import com.ralmenix.device_manager.newapp.ui.ads.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tab of HoriMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    /**
     * Resolves a string resource, so assertions compare against the text of the current locale.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The DAO the app stores slot and local profiles in; tests query it directly to see what the
     * screens saved.
     */
    private static ProfileDao dao() {
        return ActivityStackManager.getInstance().getDeviceManager();
    }

    @Test
    public void anotherModeIsReadFromTheAdapterOnceAndMarkedNotRunning() {
        NewFlow flow = NewFlow.connect();
        flow.tap(R.id.fragment_main_mode);
        // Popup item 1 picks the mode whose rows are stored under mode value 8. Item 3 gives 24,
        // so the value is the item times 8.
        flow.tapPopupItem(1);
        // Eight rows for the mode show its slots were read from the adapter; idle then lets the
        // screen finish handling them.
        assertTrue(flow.waitFor(() -> dao().getProfilesByMode(8).size() == 8));
        flow.idle();
        assertEquals(8, PreferenceUtils.getInt(flow.top(), AppConstants.DEVICE_MODE));
        assertTrue(PreferenceUtils.getBoolean(flow.top(), "ps3_download"));
        Button mode = (Button) flow.view(R.id.fragment_main_mode);
        assertEquals(text(R.string.fragment_main_tac_mode_ps3), mode.getText().toString());
        // The mode tip appears. AdapterDevice never changes its running mode from 0, so the chosen
        // mode is not the running one.
        assertEquals(text(R.string.fragment_main_mode_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(8, ((GridView) flow.view(R.id.fragment_main_gridview)).getCount());
        // The running mode's eight rows stay stored next to the new mode's eight.
        assertEquals(8, dao().getProfilesByMode(0).size());
    }

    @Test
    public void theLiveInputDialogLightsThePressedButton() {
        // Code 1993 opens CustomStatus93Dialog; codes 1997 and 1992 open other dialog types in the
        // tests below.
        NewFlow flow = NewFlow.connect(1993);
        flow.tap(R.id.fragment_main_tac);
        Dialog dialog = flow.dialog();
        assertTrue(dialog instanceof CustomStatus93Dialog);
        // Sets button bit 2 (value 4). While live reports are on, the adapter sends its
        // pressed-button bitmap, and button_fork switches to its pressed image.
        flow.adapter.press(1L << 2);
        assertTrue(flow.waitFor(() -> shadowOf(dialog.findViewById(R.id.button_fork).getBackground())
                .getCreatedFromResId() == R.mipmap.btn_joystick_cro_click));
        // Releasing every button has to bring back the unpressed image.
        flow.adapter.press(0);
        assertTrue(flow.waitFor(() -> shadowOf(dialog.findViewById(R.id.button_fork).getBackground())
                .getCreatedFromResId() == R.mipmap.btn_joystick_cro));
        flow.tap(R.id.backRL);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inKeyboardModeTheLiveDialogShowsKeys() {
        NewFlow flow = NewFlow.connect(1993);
        flow.tap(R.id.fragment_main_mode);
        flow.tapPopupItem(3);
        assertTrue(flow.waitFor(() -> dao().getProfilesByMode(24).size() == 8));
        flow.idle();
        flow.tap(R.id.fragment_main_tac);
        Dialog dialog = flow.dialog();
        // In the keyboard mode (value 24) the same tap opens the keyboard dialog, and bit 2 still
        // lights button_fork.
        assertTrue(dialog instanceof KeyboardStatus93Dialog);
        flow.adapter.press(1L << 2);
        assertTrue(flow.waitFor(() -> shadowOf(dialog.findViewById(R.id.button_fork).getBackground())
                .getCreatedFromResId() == R.mipmap.btn_joystick_cro_click));
    }

    @Test
    public void the1997LiveDialogShowsItsButtons() {
        NewFlow flow = NewFlow.connect(1997);
        flow.tap(R.id.fragment_main_tac);
        Dialog dialog = flow.dialog();
        assertTrue(dialog instanceof CustomStatus97Dialog);
        flow.adapter.press(1L << 2);
        // On the 1997 dialog, bit 2 lights button_cir instead.
        assertTrue(flow.waitFor(() -> shadowOf(dialog.findViewById(R.id.button_cir).getBackground())
                .getCreatedFromResId() == R.mipmap.btn_circle_big_pressed));
        // a straight stick direction stays shown
        flow.adapter.press(1L << 18);
        // Bit 18 (value 262144) replaces bit 2, so only the stick-up direction is held.
        assertTrue(flow.waitFor(() -> dialog.findViewById(R.id.joystick_up).getVisibility() == View.VISIBLE));
    }

    /**
     * Opens the live dialog while no slot of the mode is stored as the active one; a button
     * pressed on the controller leaves it open.
     */
    private static NewFlow liveDialogWithNoActiveProfile(int code) {
        NewFlow flow = NewFlow.connect(code);
        // Setting Flag to 0 on every row that has Flag 1 leaves no slot stored as active before
        // the dialog opens.
        ContentValues noFlag = new ContentValues();
        noFlag.put("Flag", 0);
        dao().update("tDeviceProfile", noFlag, "Flag=?", new String[]{"1"});
        flow.tap(R.id.fragment_main_tac);
        // The press checks that the dialog stays open through a live report with no active row;
        // idle lets that report be handled first.
        flow.adapter.press(1L << 2);
        flow.idle();
        assertTrue(flow.dialog().isShowing());
        return flow;
    }

    @Test
    public void the1997LiveDialogOpensWithNoActiveProfileStored() {
        NewFlow flow = liveDialogWithNoActiveProfile(1997);
        Dialog dialog = flow.dialog();
        assertTrue(dialog instanceof CustomStatus97Dialog);
        // Stick reports still reach this dialog with no active row.
        flow.adapter.press(1L << 18);
        assertTrue(flow.waitFor(() -> dialog.findViewById(R.id.joystick_up).getVisibility() == View.VISIBLE));
    }

    @Test
    public void the1992LiveDialogOpensWithNoActiveProfileStored() {
        assertTrue(liveDialogWithNoActiveProfile(1992).dialog() instanceof CustomStatusDialog);
    }

    @Test
    public void the1993LiveDialogOpensWithNoActiveProfileStored() {
        assertTrue(liveDialogWithNoActiveProfile(1993).dialog() instanceof CustomStatus93Dialog);
    }

    @Test
    public void aSlotIsSavedAsALocalProfileOfItsMode() {
        NewFlow flow = NewFlow.connect();
        GridView grid = (GridView) flow.view(R.id.fragment_main_gridview);
        // Slot 1's copy button has to be visible before it is tapped.
        assertTrue(NewFlow.item(grid, 1).findViewById(R.id.grid_item_copy).isShown());
        flow.tap(NewFlow.item(grid, 1).findViewById(R.id.grid_item_copy));
        // Slot index 1 carries the factory name Profile 2 (index plus one), and the first local
        // profile of mode 0 gets id 1.
        ExtendedPacket saved = dao().getProfileByName("Profile 2", 0);
        assertEquals(1, saved.getId());
        assertEquals("Profile 2", saved.getProfileName());
        // The stored local position is 2 after one save and 3 after two, one past the last id
        // handed out.
        assertEquals(2, PreferenceUtils.getInt(flow.top(), "ps4_localProfilePos"));
        // Saving switches to tab 2 and to page 0 of the profile tab, where the new row is the only
        // one.
        assertEquals(2, ((FragmentTabHost) flow.view(android.R.id.tabhost)).getCurrentTab());
        assertEquals(0, ProfileFragment.selectedTab);
        assertNotNull(flow.waitForView(view -> view instanceof ListView && ((ListView) view).getCount() == 1));
    }

    @Test
    public void aSlotSavedBeforeIsSavedAgainUnderANewName() {
        NewFlow flow = NewFlow.connect();
        GridView grid = (GridView) flow.view(R.id.fragment_main_gridview);
        flow.tap(NewFlow.item(grid, 1).findViewById(R.id.grid_item_copy));
        flow.tab(0);
        grid = (GridView) flow.view(R.id.fragment_main_gridview);
        flow.tap(NewFlow.item(grid, 1).findViewById(R.id.grid_item_copy));
        // Saving a slot that was saved before opens a dialog; its rename option leads to a rename
        // screen prefilled with the current name.
        flow.tap(R.id.dialog_main_renameTV);
        DeviceProSaveRenameActivity rename = flow.waitForActivity(DeviceProSaveRenameActivity.class);
        EditText name = rename.findViewById(R.id.profile_name);
        assertEquals("Profile 2", name.getText().toString());
        name.setText("Race night");
        flow.tap(R.id.save);
        flow.waitForActivity(HoriMainActivity.class);
        ExtendedPacket saved = dao().getProfileByName("Race night", 0);
        // The renamed copy takes the next id, 2, and the first copy named Profile 2 remains.
        assertEquals(2, saved.getId());
        assertEquals("Race night", saved.getProfileName());
        assertEquals(3, PreferenceUtils.getInt(flow.top(), "ps4_localProfilePos"));
        assertEquals("Profile 2", dao().getProfileByName("Profile 2", 0).getProfileName());
    }

    @Test
    public void aLocalProfileIsWrittenIntoASlot() {
        NewFlow flow = NewFlow.connect();
        GridView grid = (GridView) flow.view(R.id.fragment_main_gridview);
        flow.tap(NewFlow.item(grid, 1).findViewById(R.id.grid_item_copy));
        flow.tab(0);
        grid = (GridView) flow.view(R.id.fragment_main_gridview);
        // Slot 5's enter button leads to the screen that writes a local profile into that slot.
        assertTrue(NewFlow.item(grid, 5).findViewById(R.id.grid_item_entering).isShown());
        flow.tap(NewFlow.item(grid, 5).findViewById(R.id.grid_item_entering));
        BurnerProfileActivity burner = flow.waitForActivity(BurnerProfileActivity.class);
        ListView locals = burner.findViewById(R.id.burner_profile_listview);
        // Waits until the list accepts taps before checking that it holds the one local profile.
        assertTrue(flow.waitFor(locals::isClickable));
        assertEquals(1, locals.getCount());
        flow.tapItem(locals, 0);
        flow.waitForActivity(HoriMainActivity.class);
        assertEquals(text(R.string.xone_burner_success), ShadowToast.getTextOfLatestToast());
        // Row id 5 is the slot that was written, now carrying the local profile's name.
        assertEquals("Profile 2", dao().getProfileById(5).getProfileName());
        // The adapter holds it: read again, slot 6 of mode 0 shows the local profile's name.
        dao().deleteTable("tDeviceProfile");
        // The stored rows are dropped first, so the name checked below can only come from the
        // adapter's fresh read of its slots after the reset.
        flow.adapter.reset();
        assertTrue(flow.waitFor(() -> dao().getProfilesByMode(0).size() == 8));
        assertEquals("Profile 2", dao().getProfilesByMode(0).get(5).getProfileName());
    }

    @Test
    public void aTappedSlotOpensItsDetails() {
        NewFlow flow = NewFlow.connect();
        GridView grid = (GridView) flow.view(R.id.fragment_main_gridview);
        // Taps the cell itself, not one of its buttons, at index 2, whose factory name is Profile
        // 3.
        flow.tapItem(grid, 2);
        ProfileDetailActivity detail = flow.waitForActivity(ProfileDetailActivity.class);
        assertEquals("device", detail.getIntent().getStringExtra("type"));
        assertEquals(2, detail.getIntent().getIntExtra("position", -1));
        assertEquals("Profile 3", ((android.widget.TextView) detail.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        NewFlow flow = NewFlow.connect();
        HoriMainActivity main = (HoriMainActivity) flow.top();
        // The first back press only shows the exit toast; the second finishes the activity.
        main.onBackPressed();
        assertEquals(text(R.string.hori_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
