/*
 * Creates local profiles from the game library and from the profile tab's save icon. It then
 * checks their stored rows, names, ids and pages, and the copy, paste, default and delete
 * operations on a page's rows. Stored contents are compared with the bundled preset files from
 * byte 32 on, since bytes 0-31 hold the name. edited writes byte 32 in the database first, so a
 * pasted or restored profile can be told apart from an untouched one. Names are numbered per game
 * or per preset, as _(n) or (n), and a freed number is handed out again.
 */
package com.ralmenix.device_manager.newapp;

import android.content.ContentValues;
import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenix.device_manager.NewFlow;
import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.database.ProfileDao;
import com.ralmenix.device_manager.newapp.e.profile.database.TableNames;
import com.ralmenix.device_manager.newapp.profile.ConfigPacket;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.ui.ProfileDetailActivity;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local profiles from the game library, the profile tab's pages and their operations. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    /**
     * Resolves a string resource in the current locale, for toast and dialog texts.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The DAO holding the games, slots and local profiles the screens create.
     */
    private static ProfileDao dao() {
        return ActivityStackManager.getInstance().getDeviceManager();
    }

    /** The bundled preset's bytes with the profile's name in 0-31 (the rest as shipped). */
    private static byte[] preset(String game, int code, String suffix) throws IOException {
        // For example, DEFAULT, 1993 and _PS3 open assets/profile/tac/DEFAULT1993/DEFAULT_PS3.txt,
        // and the assertion needs all 256 bytes.
        byte[] bytes = new byte[256];
        try (InputStream in = ProfileTabTest.class.getClassLoader().getResourceAsStream(
                "assets/profile/tac/" + game + code + "/" + game + suffix + ".txt")) {
            assertEquals(256, in.read(bytes));
        }
        return bytes;
    }

    private static byte[] after32(byte[] profile) {
        // Drops the 32 name bytes; a 256-byte profile gives bytes 32-255, 224 of them.
        return Arrays.copyOfRange(profile, 32, profile.length);
    }

    /** Game library: the game at index, then the given mode in the type dialog. */
    private static ConfigPacket addFromGame(NewFlow flow, int index, int typeId) {
        flow.tab(1);
        ListView games = (ListView) flow.view(R.id.fragment_gamelib_gridView);
        // Taken from the DAO's list at the tapped row's index, so that list's order has to match
        // the screen's.
        ConfigPacket game = dao().getAllGameInfo().get(index);
        flow.tapItem(games, index);
        // typeId is the mode button in the type dialog that opens when a game is tapped.
        flow.tap(typeId);
        return game;
    }

    private static ListView list(NewFlow flow, int id) {
        // Waits for any view with this id, since a page's list may not exist until the page is
        // built.
        return (ListView) flow.waitForView(view -> view.getId() == id);
    }

    /** Gives a local profile other settings than its preset: its first button mapped to key 5 (byte 32). */
    private static byte[] edited(String name, int mode) {
        // Works on the stored row directly, not through the screens; the mode picks the
        // local-profile table to update.
        ExtendedPacket local = dao().getProfileByName(name, mode);
        byte[] content = local.getProfileContent().clone();
        content[32] = 5;
        ContentValues values = new ContentValues();
        values.put("ProfileContent", content);
        dao().update(TableNames.getLocalProfileTableForType(mode), values, "ProfileName=?", new String[]{name});
        return content;
    }

    @Test
    public void theStarWarsGamesGetTheirOwnArt() {
        NewFlow flow = NewFlow.connect();
        List<ConfigPacket> games = dao().getAllGameInfo();
        int index = 0;
        // Scans by name with no upper bound, so the game has to be in the list.
        while (!"STARWARS BF".equals(games.get(index).getGameName())) {
            index++;
        }
        flow.tab(1);
        ListView list = (ListView) flow.view(R.id.fragment_gamelib_gridView);
        // The game's row is 141 dp tall, converted to pixels for this screen.
        assertEquals(AppUiUtils.dpToPx(flow.top(), 141), NewFlow.item(list, index).getLayoutParams().height);
        addFromGame(flow, index, R.id.type_dialog_ps4);
        // Byte 31, the last byte of the name area, is 1 in this game's stored profile.
        assertEquals(1, dao().getProfileByName("STARWARS BF_(1)", 0).getProfileContent()[31]);
    }

    @Test
    public void aGameFromTheLibraryBecomesALocalProfileOfTheChosenMode() throws IOException {
        NewFlow flow = NewFlow.connect();
        flow.tab(1);
        flow.tapItem((ListView) flow.view(R.id.fragment_gamelib_gridView), 2);
        // The game has no preset for the older console: that choice is greyed.
        assertFalse(flow.dialog().findViewById(R.id.type_dialog_ps3).isClickable());
        // Dismissed so addFromGame can tap the row again and get a fresh dialog.
        flow.dialog().dismiss();
        ConfigPacket game = addFromGame(flow, 2, R.id.type_dialog_ps4);
        // The first local profile of a game is named after it with _(1).
        String name = game.getGameName() + "_(1)";
        ExtendedPacket local = dao().getProfileByName(name, 0);
        assertEquals(name, local.getProfileName());
        assertEquals(1, local.getId());
        // Past the name, the stored content equals the game's PS4 preset for code 1993, the
        // adapter code a plain connect gives.
        assertArrayEquals(after32(preset(game.getGameName(), 1993, "_PS4")), after32(local.getProfileContent()));
        assertEquals(2, PreferenceUtils.getInt(flow.top(), "ps4_localProfilePos"));
        assertEquals(2, ((FragmentTabHost) flow.view(android.R.id.tabhost)).getCurrentTab());
        ListView page = list(flow, R.id.fragment_ps4_listview);
        assertTrue(flow.waitFor(() -> page.getCount() == 1));
        // The row shows the name as text in one of its views.
        assertTrue(NewFlow.text(NewFlow.item(page, 0), name) != null);
        // A second one of the same game takes the next number.
        addFromGame(flow, 2, R.id.type_dialog_ps4);
        // The second copy gets id 2, matching the number in its name.
        assertEquals(2, dao().getProfileByName(game.getGameName() + "_(2)", 0).getId());
    }

    @Test
    public void theSaveIconAddsTheDefaultPresetOnThePageOfTheChosenMode() throws IOException {
        NewFlow flow = NewFlow.connect();
        flow.tab(2);
        ViewPager pager = (ViewPager) flow.view(R.id.fragment_profile_viewpage);
        // Four pages, one per mode; the 1997 test below expects three.
        assertEquals(4, pager.getAdapter().getCount());
        flow.tap(R.id.save);
        flow.tap(R.id.type_dialog_ps3);
        // The PS3 choice stores the default preset in mode 8 as PS3-PROFILE(1).
        ExtendedPacket local = dao().getProfileByName("PS3-PROFILE(1)", 8);
        assertEquals("PS3-PROFILE(1)", local.getProfileName());
        assertArrayEquals(after32(preset("DEFAULT", 1993, "_PS3")), after32(local.getProfileContent()));
        // The pager moves to page 1, the PS3 page, where the new row appears.
        assertEquals(1, pager.getCurrentItem());
        ListView page = list(flow, R.id.fragment_ps3_listview);
        assertTrue(flow.waitFor(() -> page.getCount() == 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePageTabsShowWholeDarkLabelsAndTheSelectedOneApart() {
        // Native graphics measure the real text, so widths and line counts reflect the actual
        // labels.
        NewFlow flow = NewFlow.connect();
        flow.tab(2);
        ViewGroup indicator = (ViewGroup) flow.view(R.id.fragment_profile_tab_indicator);
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        TextView selected = (TextView) tabs.getChildAt(0);
        assertTrue(selected.isSelected());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // A label is whole when it ends inside the indicator and takes no more lines than its
            // maxLines.
            assertTrue(tab.getText() + " is whole", tab.getRight() <= indicator.getWidth() && tab.getLineCount() <= tab.getMaxLines());
            // A luminance below 0.3 counts as dark enough to read on white.
            assertTrue(tab.getText() + " reads on white", Color.luminance(tab.getCurrentTextColor()) < 0.3f);
            // Tab 0 is the selected one; every other tab has to use a different text color from
            // it.
            assertTrue(i == 0 || selected.getCurrentTextColor() != tab.getCurrentTextColor());
        }
    }

    @Test
    public void the1997HasNoKeyboardPage() {
        NewFlow flow = NewFlow.connect(1997);
        flow.tab(2);
        assertEquals(3, ((ViewPager) flow.view(R.id.fragment_profile_viewpage)).getAdapter().getCount());
    }

    @Test
    public void aLocalProfileOfAModeNotRunningOpensAfterTheModeTip() {
        NewFlow flow = NewFlow.connect();
        flow.tab(2);
        flow.tap(R.id.save);
        flow.tap(R.id.type_dialog_ps3);
        ListView page = list(flow, R.id.fragment_ps3_listview);
        assertTrue(flow.waitFor(() -> page.getCount() == 1));
        flow.tapItem(page, 0);
        // The PS3 mode is not the one running on the adapter, so the tip comes first; its positive
        // button goes on to the details.
        assertEquals(text(R.string.fragment_main_mode_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileDetailActivity detail = flow.waitForActivity(ProfileDetailActivity.class);
        assertEquals("local", detail.getIntent().getStringExtra("type"));
        // deviceMode 8 is the PS3 mode value, and opening the profile leaves state 1 on its row.
        assertEquals(8, detail.getIntent().getIntExtra("deviceMode", -1));
        assertEquals(1, dao().getProfileByName("PS3-PROFILE(1)", 8).getState());
    }

    @Test
    public void copiedSettingsArePastedIntoAnotherLocalProfile() {
        NewFlow flow = NewFlow.connect();
        ConfigPacket game = addFromGame(flow, 2, R.id.type_dialog_ps4);
        // The game's profile is edited, so the pasted bytes can be told apart from
        // PS4-PROFILE(1)'s default preset.
        byte[] source = edited(game.getGameName() + "_(1)", 0);
        flow.tap(R.id.save);
        flow.tap(R.id.type_dialog_ps4);
        ListView page = list(flow, R.id.fragment_ps4_listview);
        assertTrue(flow.waitFor(() -> page.getCount() == 2));
        // Newest first: row 0 is PS4-PROFILE(1), row 1 the game's.
        flow.tap(NewFlow.item(page, 1).findViewById(R.id.profile_item_more));
        // Copies from row 1, the game's profile, then pastes into row 0.
        flow.tap(R.id.profile_operation_copy);
        assertEquals(text(R.string.fragment_xbox_one_copy_success), ShadowToast.getTextOfLatestToast());
        flow.tap(NewFlow.item(page, 0).findViewById(R.id.profile_item_more));
        flow.tap(R.id.profile_operation_paste);
        assertEquals(text(R.string.fragment_xbox_one_paste_success), ShadowToast.getTextOfLatestToast());
        ExtendedPacket pasted = dao().getProfileByName("PS4-PROFILE(1)", 0);
        // The two profiles have different names, so only bytes from 32 on are compared.
        assertArrayEquals(after32(source), after32(pasted.getProfileContent()));
    }

    @Test
    public void aLocalProfileIsSetBackToTheDefaultPreset() throws IOException {
        NewFlow flow = NewFlow.connect();
        flow.tab(2);
        flow.tap(R.id.save);
        flow.tap(R.id.type_dialog_ps3);
        String name = "PS3-PROFILE(1)";
        // Edited in the database before the page lists it, so the default operation has a change
        // to undo.
        edited(name, 8);
        ListView page = list(flow, R.id.fragment_ps3_listview);
        assertTrue(flow.waitFor(() -> page.getCount() == 1));
        flow.tap(NewFlow.item(page, 0).findViewById(R.id.profile_item_more));
        flow.tap(R.id.profile_operation_default);
        assertEquals(text(R.string.fragment_xbox_one_default), ShadowToast.getTextOfLatestToast());
        ExtendedPacket restored = dao().getProfileByName(name, 8);
        // After the default operation, the bytes past the name match the PS3 preset again.
        assertArrayEquals(after32(preset("DEFAULT", 1993, "_PS3")), after32(restored.getProfileContent()));
    }

    @Test
    public void aDeletedLocalProfileFreesItsNumberAndTheOthersMoveUp() {
        NewFlow flow = NewFlow.connect();
        ConfigPacket game = addFromGame(flow, 2, R.id.type_dialog_ps4);
        addFromGame(flow, 2, R.id.type_dialog_ps4);
        ListView page = list(flow, R.id.fragment_ps4_listview);
        assertTrue(flow.waitFor(() -> page.getCount() == 2));
        // Row 1 is the older, "<game>_(1)".
        flow.tap(NewFlow.item(page, 1).findViewById(R.id.profile_item_more));
        flow.tap(R.id.profile_operation_delete);
        assertEquals(text(R.string.fragment_xbox_one_delete_success), ShadowToast.getTextOfLatestToast());
        // For a name that isn't stored, the DAO returns a row object whose name is null.
        assertNull(dao().getProfileByName(game.getGameName() + "_(1)", 0).getProfileName());
        // The remaining _(2) moves up to id 1, and the stored position stays 2, one past the
        // highest id.
        assertEquals(1, dao().getProfileByName(game.getGameName() + "_(2)", 0).getId());
        assertEquals(2, PreferenceUtils.getInt(flow.top(), "ps4_localProfilePos"));
        assertEquals(1, page.getCount());
        // The freed number is handed out again.
        addFromGame(flow, 2, R.id.type_dialog_ps4);
        // With _(1) freed, the new copy takes that name instead of _(3).
        assertFalse(dao().getProfileByName(game.getGameName() + "_(1)", 0).getProfileName() == null);
    }
}
