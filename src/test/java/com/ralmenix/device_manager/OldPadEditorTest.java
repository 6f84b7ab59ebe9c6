/*
 * Tests the older flow's pad profile editor through OldFlow. Most tests open the second pad slot's
 * GameSetingsActivity editor and wait until both tabs take taps. Each then changes one setting and
 * reads the byte back from what the adapter holds for the slot being edited, at a fixed address in
 * the normal or ADS block. Saving is checked against profile(1) and against the ConfigRecord kept
 * on the phone under the slot's preference name; leaving without saving must keep the old record.
 * The delay screen's pickers and its default and restore buttons are tested, as is a local profile
 * sent whole to the adapter.
 */
package com.ralmenix.device_manager;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.ui.DelayActivity;
import com.ralmenix.device_manager.androidapp.ui.GameSetingsActivity;
import com.ralmenix.device_manager.androidapp.ui.ProfileDetailsActivity;
import com.ralmenix.device_manager.androidapp.ui.SysProfileDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Older flow: a pad profile edited in GameSetingsActivity, its normal tab
 * (NormalModeFragment) and its ADS tab (AdsFragment) with the delay screen, each change written
 * to the adapter at once; save; and the rules the two tabs rest on. The second pad slot
 * ("Profile 2") is edited: the adapter's edit buffer holds its profile once the slot is entered.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPadEditorTest {

    /** Profile block 0 (normal) starts at 84 of the 404 bytes, block 1 (ADS) 148 bytes later. */
    private static final int SPEED_X = 0xA8;
    private static final int TRAJECTORY_B = 0xD0;
    /**
     * Bit 4 (0x10) of this byte is the bit the ADS switch sets; getFlagBit4 on the stored record
     * reads it back.
     */
    private static final int ADS_FLAGS = 292;
    /**
     * The delay takes two bytes, low byte first: 250 ms reads 0xFA here and 0 at 301.
     */
    private static final int ADS_DELAY = 300;
    /**
     * 254 = 106 + 148: the ADS block's copy of NORMAL_MOUSE_LEFT (0x6A = 106).
     */
    private static final int ADS_MOUSE_LEFT = 254;
    private static final int NORMAL_MOUSE_LEFT = 0x6A;
    private static final int ADS_PAD_MODE = 280;
    /**
     * 88 = 84 + 4: Button5's value sits four bytes into block 0.
     */
    private static final int NORMAL_BUTTON_5 = 88;

    private OldFlow flow;

    @After
    public void tearDown() {
        if (flow != null) {
            flow.close();
        }
    }

    private void openSecondSlotEditor() {
        flow = OldFlow.connect();
        flow.tapRow("fragment_main_gridview", 1);
        flow.tap("profile_settingRL");
        assertTrue(flow.top() instanceof GameSetingsActivity);
        loaded();
    }

    /** Both tabs fill their views a moment after they are made. */
    private void loaded() {
        // The 5 s limit covers the tabs filling their views after creation; a tap before then
        // would reach no listener.
        flow.until(5000, () -> takesTaps("fragment_normal_mouseRL") && takesTaps("fragment_ads_delayRL"));
    }

    private boolean takesTaps(String idName) {
        return flow.view(idName) != null && flow.view(idName).hasOnClickListeners();
    }

    /** What the adapter holds for the slot being edited. */
    private int editing(int address) {
        // & 0xff gives the unsigned byte; profile(-1) reads null once a save has ended editing.
        return flow.adapter.profile(-1)[address] & 0xff;
    }

    private ConfigRecord stored() {
        return new PreferenceStore(RuntimeEnvironment.getApplication(), "system_system_Profile 2_1").getObject("key", ConfigRecord.class);
    }

    private void adsTab() {
        flow.tapText(OldFlow.text(R.string.game_setting_ads_title));
    }

    /** A user's tap on a switch presses it, which is what the editors listen for. */
    private void press(String idName) {
        CompoundButton button = (CompoundButton) flow.view(idName);
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        flow.idle();
    }

    private void raiseSpeedX() {
        flow.tap("fragment_normal_mouseRL");
        flow.tap("speedRL");
        flow.tap("speedx_add");
        // A second lets the write reach the adapter and its toast show.
        flow.run(1000);
    }

    @Test
    public void aNormalTabChangeIsWrittenToTheAdapterAtOnce() {
        openSecondSlotEditor();
        assertEquals(10, editing(SPEED_X));

        raiseSpeedX();

        assertEquals(11, editing(SPEED_X));
        // profile(1) still reads 10, the value before the change, while the edited copy reads 11.
        // No mask is needed because both fit a signed byte.
        assertEquals(10, flow.adapter.profile(1)[SPEED_X]);
        assertEquals(OldFlow.text(R.string.parameter_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Under real graphics the ADS tab, laid out off screen, asks for focus on every layout pass:
     * with the key list open before the mouse section, the normal tab must not take focus back
     * (they would lay out forever). Every section opens and the editor still saves.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveStoresBothTabsInTheSlotOnTheAdapterAndOnThePhone() {
        openSecondSlotEditor();
        for (String section : new String[] {"fragment_normal_assignRL", "fragment_normal_assign_keyboardRL",
                "fragment_normal_assign_joystickRL", "fragment_normal_assign_mouseRL", "fragment_normal_functionRL"}) {
            flow.tap(section);
        }
        raiseSpeedX();
        adsTab();
        press("fragment_ads_ads");
        flow.run(1000);

        flow.tap("save");
        // Save returns to the slot's details screen; the checks below wait for that.
        flow.until(5000, () -> flow.top() instanceof SysProfileDetailsActivity);

        assertEquals(11, flow.adapter.profile(1)[SPEED_X]);
        assertEquals(0x10, flow.adapter.profile(1)[ADS_FLAGS] & 0x10);
        // Profiles 0 and 1 of the stored ConfigRecord are the normal and ADS blocks; getFlagBit4
        // is the 0x10 bit of ADS_FLAGS.
        assertEquals(11, stored().getProfiles().get(0).getSpeedX()[0]);
        assertEquals(1, stored().getProfiles().get(1).getFlags().getFlagBit4());
    }

    @Test
    public void leavingWithoutSavingKeepsTheStoredProfile() {
        openSecondSlotEditor();
        raiseSpeedX();

        flow.back();
        // The yes button of the leave dialog discards the edit.
        flow.tap("dialog_main_yesTV");

        assertTrue(flow.top() instanceof SysProfileDetailsActivity);
        assertEquals(10, stored().getProfiles().get(0).getSpeedX()[0]);
    }

    @Test
    public void theAdsTabTurnsAdsOnAndWritesTheDelayChosenOnTheDelayScreen() {
        openSecondSlotEditor();
        adsTab();

        press("fragment_ads_ads");
        flow.run(1000);
        assertEquals(0x10, editing(ADS_FLAGS) & 0x10);

        flow.tap("fragment_ads_delayRL");
        assertTrue(flow.top() instanceof DelayActivity);
        ((NumberPicker) flow.view("hundred_picker")).setValue(2);
        ((NumberPicker) flow.view("ten_picker")).setValue(5);
        // The pickers, hundreds 2 and tens 5 with ones left at 0, make 250 ms, which is sent on
        // save.
        flow.tap("save");
        flow.run(1000);

        assertTrue(flow.top() instanceof GameSetingsActivity);
        assertEquals("250ms", ((TextView) flow.view("fragment_ads_delay")).getText().toString());
        // Shifts bind tighter than |, so this is low | (high << 8): 0xFA | 0 = 250.
        assertEquals(250, editing(ADS_DELAY) | editing(ADS_DELAY + 1) << 8);
    }

    @Test
    public void theDelayScreenOpensOnTheDelayDefaultLoadsTheProfilesAndRestoreGoesBack() {
        openSecondSlotEditor();
        adsTab();
        press("fragment_ads_ads");
        flow.tap("fragment_ads_delayRL");
        ((NumberPicker) flow.view("hundred_picker")).setValue(3);
        flow.tap("save");
        flow.run(1000);

        flow.tap("fragment_ads_delayRL");
        NumberPicker hundreds = (NumberPicker) flow.view("hundred_picker");
        // The delay screen reopens on the saved 300 ms, hundreds 3.
        assertEquals(3, hundreds.getValue());
        // the bundled profile's ADS delay is 0 ms (its Y/X ratio, 100, is another field)
        flow.tap("defaultImgBtn");
        assertEquals(0, hundreds.getValue());
        flow.tap("recoveryImgBtn");
        // Restore returns the pickers to the delay the screen opened with.
        assertEquals(3, hundreds.getValue());
    }

    @Test
    public void aTwoDigitDelayIsRestoredWithNoHundreds() {
        openSecondSlotEditor();
        adsTab();
        press("fragment_ads_ads");
        flow.tap("fragment_ads_delayRL");
        ((NumberPicker) flow.view("ten_picker")).setValue(4);
        ((NumberPicker) flow.view("one_picker")).setValue(5);
        flow.tap("save");
        flow.run(1000);
        assertEquals("45ms", ((TextView) flow.view("fragment_ads_delay")).getText().toString());

        flow.tap("fragment_ads_delayRL");
        NumberPicker hundreds = (NumberPicker) flow.view("hundred_picker");
        hundreds.setValue(3);
        flow.tap("recoveryImgBtn");
        // 45 ms splits into hundreds 0, tens 4 and ones 5; restore undoes the hundreds set to 3
        // and keeps the two lower digits.
        assertEquals(0, hundreds.getValue());
        assertEquals(4, ((NumberPicker) flow.view("ten_picker")).getValue());
        assertEquals(5, ((NumberPicker) flow.view("one_picker")).getValue());
    }

    @Test
    public void aSectionDefaultRewritesEveryValueOfTheSectionUpToItsLast() {
        openSecondSlotEditor();
        flow.tap("fragment_normal_mouseRL");
        flow.tap("trajectoryRL");
        flow.tap("trajetoryB_add");
        flow.run(1000);
        // One add step takes trajectory B from 0 to 1.
        assertEquals(1, editing(TRAJECTORY_B));

        // trajectory B travels in the last of the mouse section's twelve frames
        flow.tap("mouse_default");
        // The default rewrites the whole section, so it is given longer than a single write.
        flow.run(3000);

        assertEquals(0, editing(TRAJECTORY_B));
        assertEquals(OldFlow.text(R.string.default_success_new), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAdsTabAssignsKeysAndStickModesInItsOwnBlock() {
        openSecondSlotEditor();
        adsTab();
        press("fragment_ads_ads");
        flow.tap("fragment_normal_assign_mouseRL");

        flow.tap("mouse_left");
        flow.tap("assign_x");
        flow.tap("dialog_assignLL");
        flow.run(1000);
        // Assigning X in the ADS tab writes 6 to the ADS copy only; the normal copy stays 0.
        assertEquals(6, editing(ADS_MOUSE_LEFT));
        assertEquals(0, editing(NORMAL_MOUSE_LEFT));
        assertEquals("X", ((TextView) flow.view("mouse_left")).getText().toString());

        flow.tap("pad_mouse_recovery");
        flow.run(1000);
        // The mouse recovery button puts the ADS value back to 0.
        assertEquals(0, editing(ADS_MOUSE_LEFT));

        flow.tap("fragment_normal_assign_joystickRL");
        flow.tap("fragment_normal_assign_pad_rs");
        flow.run(1000);
        // The right-stick option writes 2 and the d-pad option writes 0, both in the ADS block.
        assertEquals(2, editing(ADS_PAD_MODE));
        flow.tap("fragment_normal_assign_pad_dp");
        flow.run(1000);
        assertEquals(0, editing(ADS_PAD_MODE));
    }

    @Test
    public void aKeyChosenForAButtonIsWrittenAndShownInItsRowOfTheKeysList() {
        openSecondSlotEditor();
        flow.tap("fragment_normal_assignRL");
        flow.tap("fragment_normal_assign_keyboardRL");

        // Row 4 of the key list is Button5.
        flow.tapRow("xone_keyboard_listview", 4);
        assertEquals("Button5", ((TextView) flow.view("assign_title_textview")).getText().toString());
        flow.tap("assign_b");
        flow.tap("dialog_assignLL");
        flow.run(1000);

        assertEquals(5, editing(NORMAL_BUTTON_5));
        ListView keys = (ListView) flow.view("xone_keyboard_listview");
        // The row view at position 4 shows the button's name beside the chosen key.
        View row = NewFlow.item(keys, 4);
        assertEquals("Button5", ((TextView) row.findViewById(R.id.button)).getText().toString());
        assertEquals("B", ((TextView) row.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void aLocalProfileIsSentWholeOnOpenAndSaveLeavesTheAdapterAsItWas() {
        flow = OldFlow.connect();
        flow.tab(2);
        // From the profiles tab, save and the pad option make DEFAULT(XBOX_ONE)(1), which is then
        // opened at row 0.
        flow.tap("save");
        flow.tap("type_dialog_xone");
        flow.tapRow("fragment_xbox_listview", 0);
        assertTrue(flow.top() instanceof ProfileDetailsActivity);

        flow.tap("profile_settingRL");
        loaded();
        // Opening the editor sends the whole local profile. After the success toast, bytes 4 to 23
        // of the edit buffer hold its name, which is exactly 20 characters long.
        flow.until(10000, () -> OldFlow.text(R.string.xone_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // the 404 bytes and their checksum were taken into the running slot's edit buffer
        assertEquals("DEFAULT(XBOX_ONE)(1)", new String(flow.adapter.profile(-1), 4, 20, StandardCharsets.UTF_8));

        flow.tap("save");
        flow.until(5000, () -> flow.top() instanceof ProfileDetailsActivity);
        // Save ends editing, so the edit buffer reads null, and slot 0 still carries its own
        // 9-character name, Profile 1.
        assertNull(flow.adapter.profile(-1));
        assertEquals("Profile 1", new String(flow.adapter.profile(0), 4, 9, StandardCharsets.UTF_8));
    }
}
