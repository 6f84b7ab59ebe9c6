/*
 * Drives the older flow's live key test through OldFlow. After connecting, opening the key test
 * shows one key view per button. A button state sent by the adapter swaps that key's background
 * from xone_bg to xone_bg_click until the button is released. The pad test runs in the mode shown
 * after connecting; the keyboard test first switches the shown mode to KEYBOARD in the mode
 * dialog.
 */
package com.ralmenix.device_manager;

import android.view.View;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Older flow: the live key test of the active slot, KeymapDialog2 for the pad mode and
 * KeymapDialog for the keyboard mode. A button held on the adapter lights its key on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class OldKeyTestTest {

    private OldFlow flow;

    @After
    public void tearDown() {
        if (flow != null) {
            flow.close();
        }
    }

    /**
     * Reads which resource the view's background drawable was created from, so the lit and unlit
     * key images can be told apart by id.
     */
    private int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void thePadKeyTestLightsTheHeldButtonAndClosesOnBack() {
        flow = OldFlow.connect();
        flow.tap("fragment_main_tac");
        View first = flow.view("keymap_1");
        assertEquals(R.mipmap.xone_bg, background(first));

        // Holding bit 0 lights keymap_1 only; pressing 0 later releases every button.
        flow.adapter.press(1L);
        flow.run(500);
        assertEquals(R.mipmap.xone_bg_click, background(first));
        assertEquals(R.mipmap.xone_bg, background(flow.view("keymap_2")));

        flow.adapter.press(0L);
        flow.run(500);
        assertEquals(R.mipmap.xone_bg, background(first));

        flow.tap("backLL");
        assertNull(flow.view("keymap_1"));
    }

    @Test
    public void theKeyboardKeyTestLightsTheHeldButton() {
        flow = OldFlow.connect();
        flow.tap("fragment_main_mode");
        flow.tapText("KEYBOARD");
        flow.tapText(OldFlow.text(R.string.custom_dialog_ok));
        flow.tap("fragment_main_tac");
        TextView second = (TextView) flow.view("keymap_2");

        // 1 << 1 = 2 holds bit 1, which lights keymap_2 and turns its text white.
        flow.adapter.press(1L << 1);
        flow.run(500);

        assertEquals(R.mipmap.xone_bg_click, background(second));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.white), second.getCurrentTextColor());
        assertEquals(R.mipmap.xone_bg, background(flow.view("keymap_1")));
    }
}
