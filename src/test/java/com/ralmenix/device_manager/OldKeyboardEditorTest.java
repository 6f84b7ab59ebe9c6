/*
 * Tests the older flow's keyboard-slot editor by driving OldFlow. Each test switches the main
 * screen to KEYBOARD, opens the second slot's details and then its editor, picks a list row,
 * chooses a key in the key dialog and reads back what the adapter holds for the slot being edited.
 * One test then saves and checks that the adapter's profile(9) and the phone's stored
 * KeyboardProfile both hold the chosen code. The other checks the modifier byte, a stick
 * direction, and that the joystick default clears that direction.
 */
package com.ralmenix.device_manager;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.profile.MeasurementData;
import com.ralmenix.device_manager.androidapp.ui.KeyboardGameSetingsActivity;
import com.ralmenix.device_manager.androidapp.ui.KeyboardSysProDetailsActivity;
import com.ralmenix.device_manager.androidapp.util.InputUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Older flow: the keyboard profile of the second keyboard slot edited in
 * KeyboardGameSetingsActivity, each key chosen in KeySelectDialog written to the adapter at once
 * (0x92), then saved.
 */
@RunWith(RobolectricTestRunner.class)
public class OldKeyboardEditorTest {

    /** The 96 key values start at 0x54 of the 256 bytes; button n owns values 2n and 2n + 1. */
    private static final int KEYS = 0x54;
    /**
     * 0x54 + 78 = 0xA2: by the rule above, 78 is the first value of button 39's pair, and the
     * second value gets the modifier.
     */
    private static final int VIEW_ROW = KEYS + 78;
    private static final int STICK_UP = KEYS + 62;

    private OldFlow flow;

    @After
    public void tearDown() {
        if (flow != null) {
            flow.close();
        }
    }

    private void openSecondKeyboardSlotEditor() {
        flow = OldFlow.connect();
        flow.tap("fragment_main_mode");
        flow.tapText("KEYBOARD");
        flow.tapText(OldFlow.text(R.string.custom_dialog_ok));
        flow.tapRow("fragment_main_gridview", 1);
        assertTrue(flow.top() instanceof KeyboardSysProDetailsActivity);
        flow.tap("profile_settingRL");
        assertTrue(flow.top() instanceof KeyboardGameSetingsActivity);
    }

    /** What the adapter holds for the keyboard slot being edited. */
    private int editing(int address) {
        // Masks the signed byte to 0..255, so codes such as 0xF0 compare as unsigned values.
        return flow.adapter.profile(-2)[address] & 0xff;
    }

    /** Picks the key at that place of KeySelectDialog's key grid and confirms; returns its name. */
    private String chooseKey(int position) {
        GridView keys = (GridView) flow.view("key_select_keys");
        // The name is read before the tap. getChildAt counts only shown children, so the index
        // equals the position only while the grid is at its top.
        String name = ((TextView) keys.getChildAt(position)).getText().toString();
        flow.tapRow("key_select_keys", position);
        flow.tap("key_select_ok");
        // Gives the write to the adapter and its success toast time to arrive.
        flow.run(1500);
        return name;
    }

    @Test
    public void aKeyChosenForAButtonIsWrittenToTheAdapterAndSaveStoresIt() {
        openSecondKeyboardSlotEditor();
        flow.tap("keyboard_assign_keyboardRL");

        flow.tapRow("keyboard_keymove_listView", 2);
        String key = chooseKey(6);

        // List row 2 lands at key value 2, the same index that the stored KeyboardProfile's
        // getKeyValues() uses after save.
        int code = editing(KEYS + 2);
        assertEquals(key, InputUtils.getKeyName(code));
        assertEquals(key, ((MeasurementData) ((ListView) flow.view("keyboard_keymove_listView")).getItemAtPosition(2)).getUnit());
        assertEquals(OldFlow.text(R.string.parameter_success), ShadowToast.getTextOfLatestToast());

        flow.tap("save");
        flow.until(5000, () -> flow.top() instanceof KeyboardSysProDetailsActivity);
        // After save the code is also in the adapter's profile(9) and in the preference named for
        // that slot.
        assertEquals(code, flow.adapter.profile(9)[KEYS + 2] & 0xff);
        assertEquals(code, new PreferenceStore(RuntimeEnvironment.getApplication(), "system_system_Profile 2_9")
                .getObject("key", KeyboardProfile.class).getKeyValues()[2]);
    }

    @Test
    public void theViewRowTakesAModifierAndTheStickDirectionsTheirOwnPairs() {
        openSecondKeyboardSlotEditor();
        flow.tap("keyboard_assign_keyboardRL");

        flow.tapRow("keyboard_keymove_listView", 0);
        flow.tapRow("key_select_modifiers", 1);
        String key = chooseKey(5);
        assertEquals(key, InputUtils.getKeyName(editing(VIEW_ROW)));
        assertEquals(0xF0, editing(VIEW_ROW + 1));

        flow.tap("keyboard_assign_joystickRL");
        flow.tap("sb_up");
        key = chooseKey(7);
        assertEquals(key, InputUtils.getKeyName(editing(STICK_UP)));

        flow.tap("pad_joystick_default");
        flow.run(1500);
        // The joystick default writes 0 back to the up direction's value.
        assertEquals(0, editing(STICK_UP));
    }
}
