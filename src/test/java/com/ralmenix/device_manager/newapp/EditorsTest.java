package com.ralmenix.device_manager.newapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenix.device_manager.NewFlow;
import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.CountdownDialog;
import com.ralmenix.device_manager.newapp.common.KeyDialogCompact;
import com.ralmenix.device_manager.newapp.database.ProfileDao;
import com.ralmenix.device_manager.newapp.keys.KeyBlock;
import com.ralmenix.device_manager.newapp.keys.KeyCodec;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.profile.model.SerialRecord;
import com.ralmenix.device_manager.newapp.ui.GameSetings97Activity;
import com.ralmenix.device_manager.newapp.ui.GameSetingsActivity;
import com.ralmenix.device_manager.newapp.ui.Keyboard93GameSetingsActivity;
import com.ralmenix.device_manager.newapp.ui.Keyboard94GameSetingsActivity;
import com.ralmenix.device_manager.newapp.ui.HoriMainActivity;
import com.ralmenix.device_manager.newapp.ui.KeyboardGameSetingsActivity;
import com.ralmenix.device_manager.newapp.ui.ProfileDetailActivity;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The editors of a slot's settings, opened from its detail screen. Each change goes to
 * the adapter's edit buffer at once; save stores the profile and has the adapter keep it, which
 * shows when the adapter is reset and the slots are read from it again.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    private static ProfileDao dao() {
        return ActivityStackManager.getInstance().getDeviceManager();
    }

    /** Taps the slot on the main grid, then the settings row of its details: the editor. */
    private static <T extends Activity> T openEditor(NewFlow flow, int cell, Class<T> editor) {
        flow.tapItem((GridView) flow.view(R.id.fragment_main_gridview), cell);
        flow.waitForActivity(ProfileDetailActivity.class);
        flow.tap(R.id.profile_settingRL);
        return flow.waitForActivity(editor);
    }

    /** Opens the normal tab's key assignment and its keys. */
    private static void openKeys(NewFlow flow) {
        flow.tap(R.id.fragment_normal_assign_onoff);
        flow.tap(R.id.fragment_normal_keyboard_onoff);
    }

    /** Taps the item at position of the showing key dialog's grid. */
    private static void pickKey(NewFlow flow, int position) {
        flow.tapItem((GridView) flow.dialog().findViewById(R.id.key_gridview), position);
    }

    /** A finger's tap on a switch, which reacts to touches, not clicks. */
    private static void touch(NewFlow flow, int id) {
        touch(flow, flow.view(id));
    }

    private static void touch(NewFlow flow, View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        flow.idle();
    }

    /**
     * A finger's drag on the LED colour bar: from its thumb at the first tick (where the bar draws
     * it: 5 px and the thumb's 10 dp in, the ticks spread evenly) along the given number of ticks.
     */
    private static void dragColour(NewFlow flow, int ticks) {
        View bar = flow.view(R.id.colorseekbar_color);
        int radius = (int) (10 * bar.getResources().getDisplayMetrics().density + 0.5f);
        int step = (bar.getWidth() - 10 - 2 * radius) / 50;
        int x = 5 + (bar.getWidth() - 10 - 2 * radius - 50 * step) / 2 + radius;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= ticks; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * ticks + 20, MotionEvent.ACTION_UP, x + ticks * step, y, 0));
        ShadowLooper.idleMainLooper();
        flow.idle();
    }

    /** In the keyboard key picker: the key and the modifier shown with these names, then OK. */
    private static void pickKeyboardKey(NewFlow flow, String key, String modifier) {
        GridView keys = flow.dialog().findViewById(R.id.key_select_keys);
        GridView modifiers = flow.dialog().findViewById(R.id.key_select_modifiers);
        flow.tapItem(keys, position(keys, key));
        flow.tapItem(modifiers, position(modifiers, modifier));
        flow.tap(R.id.key_select_ok);
    }

    private static int position(GridView grid, String label) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (label.equals(((TextView) NewFlow.item(grid, i)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no " + label + " to pick");
    }

    /** The page of the side pager that has (or, for the other page, lacks) a view with this id. */
    private static View sidePage(NewFlow flow, int id, boolean has) {
        return page(flow, R.id.side_viewpage, id, has);
    }

    /** The page of a pager that has (or lacks) a view with this id: pages repeat ids. */
    private static View page(NewFlow flow, int pagerId, int id, boolean has) {
        ViewGroup pager = (ViewGroup) flow.view(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ((pager.getChildAt(i).findViewById(id) != null) == has) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no such page");
    }

    /** The requests the app sends to the adapter from now on. */
    private static List<RequestPacket> requests(NewFlow flow) {
        List<RequestPacket> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(flow.top()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getParcelableExtra("Value"));
            }
        }, new IntentFilter("com.ralmenix.device_manager.new.send2Ble"));
        return sent;
    }

    /** Adds a local profile of the mode on the profile tab (its page's list) and opens its editor. */
    private static String openLocalEditor(NewFlow flow, int type, int listId) {
        flow.tab(2);
        flow.tap(R.id.save);
        flow.tap(type);
        ListView page = (ListView) flow.waitForView(view -> view.getId() == listId);
        assertTrue(flow.waitFor(() -> page.getCount() == 1));
        flow.tapItem(page, 0);
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            // The tip that the mode is not the one running.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ProfileDetailActivity detail = flow.waitForActivity(ProfileDetailActivity.class);
        flow.idle();
        flow.tap(R.id.profile_settingRL);
        flow.waitForActivity(GameSetingsActivity.class);
        return detail.getIntent().getStringExtra("name");
    }

    private static SerialRecord local(String name, int mode) {
        return SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(dao().getProfileByName(name, mode).getProfileContent()));
    }

    /** Taps the editor's tab with this title. */
    private static void tabTitled(NewFlow flow, int title) {
        flow.tap(NewFlow.text(flow.top().getWindow().getDecorView(), flow.top().getString(title)));
    }

    private static SerialRecord stored(int slot) {
        return SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(dao().getProfileById(slot).getProfileContent()));
    }

    /** Picks the mode on the main tab and waits for its slots. */
    private static void showMode(NewFlow flow, int mode) {
        flow.tap(R.id.fragment_main_mode);
        flow.tapPopupItem(mode / 8);
        GridView grid = (GridView) flow.view(R.id.fragment_main_gridview);
        assertTrue(flow.waitFor(() -> ((DevicePacket) grid.getAdapter().getItem(0)).getId() == mode));
    }

    /**
     * Saves, leaves the details, then resets the adapter so that the main tab reads the slots of
     * the mode from it again: the slot as the adapter holds it.
     */
    private static byte[] saveAndReadBack(NewFlow flow, int slot, int mode) {
        flow.tap(R.id.save);
        ((ProfileDetailActivity) flow.waitForActivity(ProfileDetailActivity.class)).onBackPressed();
        flow.waitForActivity(HoriMainActivity.class);
        byte[] saved = dao().getProfileById(slot).getProfileContent();
        dao().deleteTable("tDeviceProfile");
        flow.adapter.reset();
        // The main tab reads the running mode; another mode is read when picked.
        assertTrue(flow.waitFor(() -> dao().getProfilesByMode(0).size() == 8));
        if (mode != 0) {
            showMode(flow, mode);
        }
        return saved;
    }

    /** Asserts that the stored and the adapter's slot agree on each value read by check. */
    private static void assertKept(byte[] saved, int slot, Function<SerialRecord, int[]> check, int... expected) {
        assertArrayEquals(expected, check.apply(SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(saved))));
        assertArrayEquals(expected, check.apply(stored(slot)));
    }

    /** The same for a 1997 profile, which KeyCodec reads. */
    private static void assertKept97(byte[] saved, int slot, Function<KeyBlock, int[]> check, int... expected) {
        assertArrayEquals(expected, check.apply(KeyCodec.decode(AppUiUtils.bytesToUnsignedInts(saved))));
        assertArrayEquals(expected, check.apply(KeyCodec.decode(AppUiUtils.bytesToUnsignedInts(dao().getProfileById(slot).getProfileContent()))));
    }

    @Test
    public void a1992PadProfileIsEditedOnTheAdapterAndSaved() {
        NewFlow flow = NewFlow.connect(1992);
        openEditor(flow, 0, GameSetingsActivity.class);
        int walk = stored(0).getItems().get(0).getMeta().getMiddle() + 1;
        int hold = 1 - stored(0).getItems().get(0).getMeta().getEnd();
        openKeys(flow);
        // A pad button mapped to another (triangle, code 3).
        flow.tap(R.id.button_1);
        GridView keys = flow.dialog().findViewById(R.id.key_gridview);
        int buttonChoices = keys.getCount();
        pickKey(flow, 3);
        // The right stick as the stick's source; its press offers no stick directions.
        flow.tap(R.id.fragment_normal_assign_pad_rs);
        flow.tap(R.id.imageView_pad_press);
        assertEquals(buttonChoices - 16, ((GridView) flow.dialog().findViewById(R.id.key_gridview)).getCount());
        pickKey(flow, 5);
        // A mouse button, the walk value, its hold switch and the quick output.
        flow.tap(R.id.fragment_normal_assign_mouse_onoff);
        flow.tap(R.id.mouse_left);
        pickKey(flow, 1);
        flow.tap(R.id.fragment_normal_function_onoff);
        flow.tap(R.id.walkBtn);
        flow.tap(R.id.walk_add);
        touch(flow, R.id.walk_hold);
        flow.tap(R.id.quickBtn);
        flow.tap(R.id.quick_output);
        flow.tap(R.id.hori_output_2LL);

        byte[] saved = saveAndReadBack(flow, 0, 0);
        assertKept(saved, 0, record -> new int[]{record.getFrame().getAlpha()[2], record.getFrame().getVersion(),
                        record.getFrame().getEpsilon()[6], record.getFrame().getBeta()[0],
                        record.getItems().get(0).getMeta().getMiddle(), record.getItems().get(0).getMeta().getEnd(),
                        record.getItems().get(0).getMeta().getScale()},
                3, 2, 5, 1, walk, hold, 2);
    }

    @Test
    public void inMode16TheKeyPickerLeavesOutTheTouchpad() {
        NewFlow flow = NewFlow.connect(1992);
        showMode(flow, 16);
        openEditor(flow, 0, GameSetingsActivity.class);
        openKeys(flow);
        flow.tap(R.id.button_1);
        assertTrue(flow.dialog() instanceof KeyDialogCompact);
        // Codes in order without the touchpad (13): the 15th choice is code 15, up.
        pickKey(flow, 14);

        byte[] saved = saveAndReadBack(flow, 16, 16);
        assertKept(saved, 16, record -> new int[]{record.getFrame().getAlpha()[2]}, 15);
    }

    @Test
    public void a1993PadProfilesSideButtonsAndSticksAreEditedAndSaved() {
        NewFlow flow = NewFlow.connect(1993);
        openEditor(flow, 0, GameSetingsActivity.class);
        // Normal side page (the key section opened): a side button, the stick as the right stick,
        // its press, a d-pad key.
        openKeys(flow);
        View normalPage = sidePage(flow, R.id.dpad_up, true);
        flow.tap(normalPage.findViewById(R.id.button_fork));
        pickKey(flow, 3);
        flow.tap(normalPage.findViewById(R.id.button_joystick));
        flow.tap(R.id.button_dpad_rstick);
        flow.tap(normalPage.findViewById(R.id.joystick_pressImg));
        pickKey(flow, 5);
        flow.tap(normalPage.findViewById(R.id.dpad_up));
        pickKey(flow, 2);
        // Function side page: a side button and the stick's mode there (D-pad).
        flow.tap(R.id.funcitonBtn);
        View functionPage = sidePage(flow, R.id.dpad_up, false);
        flow.tap(functionPage.findViewById(R.id.button_fork));
        pickKey(flow, 1);
        flow.tap(functionPage.findViewById(R.id.button_joystick));
        flow.tap(R.id.button_dpad_dpad);

        byte[] saved = saveAndReadBack(flow, 0, 0);
        assertKept(saved, 0, record -> new int[]{record.getFrame().getAlpha()[4], record.getFrame().getVersion(),
                        record.getFrame().getEpsilon()[6], record.getFrame().getDelta()[0],
                        record.getFrame().getAlpha()[20], record.getFrame().getEpsilon()[9]},
                3, 2, 5, 2, 1, 1);
    }

    @Test
    public void a1994PadProfileIsEditedAndSaved() {
        NewFlow flow = NewFlow.connect(1994);
        openEditor(flow, 0, GameSetingsActivity.class);
        int snipeX = stored(0).getItems().get(0).getMeta().getWidth() + 1;
        int snipeHold = 1 - stored(0).getItems().get(0).getMeta().getDepth();
        openKeys(flow);
        flow.tap(R.id.button_1);
        pickKey(flow, 3);
        flow.tap(R.id.dpadLL);
        flow.tap(R.id.button_dpad_rstick);
        flow.tap(R.id.fragment_normal_assign_mouse_onoff);
        flow.tap(R.id.scroll_up);
        pickKey(flow, 4);
        flow.tap(R.id.fragment_normal_function_onoff);
        flow.tap(R.id.snipeBtn);
        flow.tap(R.id.snipeX_add);
        touch(flow, R.id.snipe_hold);
        flow.tap(R.id.fragment_normal_mouse_onoff);
        flow.tap(R.id.dpi);
        assertEquals(flow.top().getString(R.string.dpi_tip_no_mouse), ShadowToast.getTextOfLatestToast());

        byte[] saved = saveAndReadBack(flow, 0, 0);
        assertKept(saved, 0, record -> new int[]{record.getFrame().getAlpha()[2], record.getFrame().getVersion(),
                        record.getFrame().getBeta()[14], record.getItems().get(0).getMeta().getWidth(),
                        record.getItems().get(0).getMeta().getDepth()},
                3, 2, 4, snipeX, snipeHold);
    }

    @Test
    public void theAimTabIsEditedAndSaved() {
        NewFlow flow = NewFlow.connect(1993);
        openEditor(flow, 0, GameSetingsActivity.class);
        SerialRecord before = stored(0);
        int use = 1 - before.getItems().get(1).getMeta().getPhase();
        int lock = 1 - before.getItems().get(1).getMeta().getGain();
        int speedX = before.getItems().get(1).getPayload().getThird() + 1;
        tabTitled(flow, R.string.game_setting_ads_title);
        View aim = page(flow, R.id.game_setting_viewpage, R.id.fragment_ads_use, true);
        touch(flow, aim.findViewById(R.id.fragment_ads_use));
        touch(flow, aim.findViewById(R.id.fragment_ads_lock));
        flow.tap(aim.findViewById(R.id.fragment_ads_mouse_onoff));
        flow.tap(aim.findViewById(R.id.speed));
        flow.tap(aim.findViewById(R.id.speedx_add));

        byte[] saved = saveAndReadBack(flow, 0, 0);
        assertKept(saved, 0, record -> new int[]{record.getItems().get(1).getMeta().getPhase(),
                        record.getItems().get(1).getMeta().getGain(), record.getItems().get(1).getPayload().getThird()},
                use, lock, speedX);
    }

    @Test
    public void theDpiSwitchesAndTheAimTabsFunctionKeysAnswerATap() {
        NewFlow flow = NewFlow.connect(1992);
        openEditor(flow, 0, GameSetingsActivity.class);
        View normal = page(flow, R.id.game_setting_viewpage, R.id.button_1, true);
        flow.tap(normal.findViewById(R.id.fragment_normal_mouse_onoff));
        flow.tap(normal.findViewById(R.id.dpi));
        // The adapter has no mouse: the switch tells so.
        assertEquals(flow.top().getString(R.string.dpi_tip_no_mouse), ShadowToast.getTextOfLatestToast());
        tabTitled(flow, R.string.game_setting_ads_title);
        View aim = page(flow, R.id.game_setting_viewpage, R.id.fragment_ads_use, true);
        flow.tap(aim.findViewById(R.id.fragment_ads_function_onoff));
        assertTrue(aim.findViewById(R.id.function_setting).isShown());
        flow.tap(aim.findViewById(R.id.fragment_ads_mouse_onoff));
        ShadowToast.reset();
        flow.tap(aim.findViewById(R.id.dpi));
        assertEquals(flow.top().getString(R.string.dpi_tip_no_mouse), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a1997ProfilesKeysModesTurboAndLedsAreEditedAndSaved() {
        NewFlow flow = NewFlow.connect(1997);
        openEditor(flow, 0, GameSetings97Activity.class);
        flow.tap(R.id.nstick_config_onoff);
        flow.tap(R.id.button_l1);
        pickKey(flow, 3);
        flow.tap(R.id.joystick_selete);
        flow.tap(R.id.button_dpad_rstick);
        flow.tap(R.id.nstick_settings_onoff);
        flow.tap(R.id.psBtnModeRL);
        flow.tap(R.id.button_mode_invalid1);
        flow.tap(R.id.turboImg);
        flow.tap(R.id.turbo_add);
        // LED 2: its swatch pressed, the breathing mode, one step more intensity, the colour five
        // ticks along the bar (from blue towards purple).
        flow.tap(R.id.ledImg);
        touch(flow, R.id.drawColor2);
        flow.tap(R.id.ledModeRL);
        flow.tap(R.id.button_led_breathe);
        flow.tap(R.id.intensityTV_add);
        dragColour(flow, 5);

        byte[] saved = saveAndReadBack(flow, 0, 0);
        // LED 2 is the tail's second 32 values: its mode, then the breathing entry (intensity,
        // count, red, green, blue, tick) from 24.
        assertKept97(saved, 0, block -> new int[]{block.getParts().getFront()[6], block.getStickSource(),
                        block.getButtonModes().getPsMode(), block.getTurbo().getSpeed(), block.getTail()[32], block.getTail()[56],
                        block.getTail()[58], block.getTail()[59], block.getTail()[60], block.getTail()[61]},
                3, 2, 2, 1, 2, 1, 105, 60, 225, 5);
    }

    @Test
    public void theAdaptersTournamentRequestSavesThe1997ProfileWhenConfirmed() {
        NewFlow flow = NewFlow.connect(1997);
        openEditor(flow, 0, GameSetings97Activity.class);
        flow.tap(R.id.nstick_config_onoff);
        flow.tap(R.id.button_l1);
        pickKey(flow, 3);
        flow.adapter.tournament();
        assertTrue(flow.waitFor(() -> flow.dialog() instanceof CountdownDialog));
        flow.tap(R.id.dialog_tournament_yesLL);
        ((ProfileDetailActivity) flow.waitForActivity(ProfileDetailActivity.class)).onBackPressed();
        flow.waitForActivity(HoriMainActivity.class);
        assertEquals(3, KeyCodec.decode(AppUiUtils.bytesToUnsignedInts(dao().getProfileById(0).getProfileContent())).getParts().getFront()[6]);
    }

    @Test
    public void a1992KeyboardProfileIsEditedAndSaved() {
        NewFlow flow = NewFlow.connect(1992);
        showMode(flow, 24);
        openEditor(flow, 0, KeyboardGameSetingsActivity.class);
        flow.tap(R.id.keyboard_keyboard_onoff);
        flow.tap(R.id.button_1);
        pickKeyboardKey(flow, "A", "L-CTRL");
        flow.tap(R.id.keyboard_assign_mouse_onoff);
        flow.tap(R.id.mouse_left);
        pickKeyboardKey(flow, "B", "NC");
        touch(flow, R.id.backlight_hold);

        byte[] saved = saveAndReadBack(flow, 24, 24);
        assertKept(saved, 24, record -> new int[]{record.getFrame().getAlpha()[2], record.getFrame().getAlpha()[3],
                        record.getFrame().getBeta()[0], record.getFrame().getBeta()[1], record.getItems().get(0).getMeta().getStart()},
                4, 240, 5, 0, 1);
    }

    @Test
    public void a1993KeyboardProfilesSticksDpadAndSideButtonsAreEditedAndSaved() {
        NewFlow flow = NewFlow.connect(1993);
        showMode(flow, 24);
        openEditor(flow, 0, Keyboard93GameSetingsActivity.class);
        flow.tap(R.id.keyboard_keyboard_onoff);
        flow.tap(R.id.button_ls_up);
        pickKeyboardKey(flow, "W", "NC");
        flow.tap(R.id.dpad_up);
        pickKeyboardKey(flow, "A", "L-CTRL");
        ViewGroup side = (ViewGroup) flow.view(R.id.side_viewpage);
        flow.tap(side.getChildAt(0).findViewById(R.id.button_fork));
        pickKeyboardKey(flow, "B", "NC");
        flow.tap(R.id.funcitonBtn);
        flow.tap(side.getChildAt(1).findViewById(R.id.button_fork));
        pickKeyboardKey(flow, "C", "NC");

        byte[] saved = saveAndReadBack(flow, 24, 24);
        assertKept(saved, 24, record -> new int[]{record.getFrame().getGamma()[0], record.getFrame().getDelta()[0],
                        record.getFrame().getDelta()[1], record.getFrame().getAlpha()[4], record.getFrame().getAlpha()[20]},
                26, 4, 240, 5, 6);
    }

    @Test
    public void a1994KeyboardProfileIsEditedAndSaved() {
        NewFlow flow = NewFlow.connect(1994);
        showMode(flow, 24);
        openEditor(flow, 0, Keyboard94GameSetingsActivity.class);
        flow.tap(R.id.keyboard_keyboard_onoff);
        flow.tap(R.id.button_1);
        pickKeyboardKey(flow, "A", "L-CTRL");
        flow.tap(R.id.dpad_up);
        pickKeyboardKey(flow, "W", "NC");
        touch(flow, R.id.backlight_hold);

        byte[] saved = saveAndReadBack(flow, 24, 24);
        assertKept(saved, 24, record -> new int[]{record.getFrame().getAlpha()[2], record.getFrame().getAlpha()[3],
                        record.getFrame().getDelta()[0], record.getItems().get(0).getMeta().getStart()},
                4, 240, 26, 1);
    }

    // ------------------------------------------------------------------ the rules editors share

    @Test
    public void editsOfALocalProfileOfAModeNotRunningStayOnThePhoneUntilSaved() {
        NewFlow flow = NewFlow.connect(1993);
        String name = openLocalEditor(flow, R.id.type_dialog_ps3, R.id.fragment_ps3_listview);
        List<RequestPacket> sent = requests(flow);
        openKeys(flow);
        flow.tap(sidePage(flow, R.id.dpad_up, true).findViewById(R.id.button_fork));
        pickKey(flow, 3);
        assertTrue(sent.isEmpty());
        // Saved in the mode's local table; the editor closes without asking the adapter.
        flow.tap(R.id.save);
        flow.waitForActivity(ProfileDetailActivity.class);
        assertTrue(sent.isEmpty());
        assertEquals(3, local(name, 8).getFrame().getAlpha()[4]);
    }

    @Test
    public void editsOfALocalProfileOfTheRunningModeAreTriedOnTheAdapterAndClosedOnSave() {
        NewFlow flow = NewFlow.connect(1993);
        String name = openLocalEditor(flow, R.id.type_dialog_ps4, R.id.fragment_ps4_listview);
        List<RequestPacket> sent = requests(flow);
        openKeys(flow);
        flow.tap(sidePage(flow, R.id.dpad_up, true).findViewById(R.id.button_fork));
        pickKey(flow, 3);
        assertEquals(1, sent.size());
        assertEquals(0x90, sent.get(0).getRequestCode());
        flow.tap(R.id.save);
        flow.waitForActivity(ProfileDetailActivity.class);
        // The adapter closes the profile it tried (9C DE) instead of keeping it in a slot.
        assertEquals(0xDE, sent.get(1).getBytes()[2] & 0xff);
        assertEquals(3, local(name, 0).getFrame().getAlpha()[4]);
    }

    @Test
    public void discardedEditsLeaveTheSlotAsItWas() {
        NewFlow flow = NewFlow.connect(1993);
        GameSetingsActivity editor = openEditor(flow, 0, GameSetingsActivity.class);
        byte[] before = dao().getProfileById(0).getProfileContent();
        openKeys(flow);
        flow.tap(sidePage(flow, R.id.dpad_up, true).findViewById(R.id.button_fork));
        pickKey(flow, 3);
        List<RequestPacket> sent = requests(flow);
        editor.onBackPressed();
        flow.idle();
        flow.tap(R.id.dialog_main_cancelTV);
        // The adapter drops its edit (9C DD) and the editor closes on its answer.
        ((ProfileDetailActivity) flow.waitForActivity(ProfileDetailActivity.class)).onBackPressed();
        assertEquals(0xDD, sent.get(0).getBytes()[2] & 0xff);
        flow.waitForActivity(HoriMainActivity.class);
        assertArrayEquals(before, dao().getProfileById(0).getProfileContent());
        dao().deleteTable("tDeviceProfile");
        flow.adapter.reset();
        assertTrue(flow.waitFor(() -> dao().getProfilesByMode(0).size() == 8));
        assertArrayEquals(before, dao().getProfileById(0).getProfileContent());
    }
}
