/*
 * Drives the settings tab through NewFlow: changing the language, renaming the adapter and
 * disconnecting. It checks stored preferences, the name the adapter itself keeps, and the stored
 * slots.
 */
package com.ralmenix.device_manager.newapp;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenix.device_manager.NewFlow;
import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.ui.BleSearchActivity;
import com.ralmenix.device_manager.newapp.ui.HoriMainActivity;
import com.ralmenix.device_manager.newapp.ui.SettingDeviceNameActivity;
import com.ralmenix.device_manager.newapp.ui.SettingLanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Resolves a string resource in the current locale.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void anotherLanguageRestartsTheAppAndReconnectsToTheAdapter() {
        NewFlow flow = NewFlow.connect();
        HoriMainActivity before = (HoriMainActivity) flow.top();
        flow.tab(3);
        flow.tap(R.id.setting_languageLL);
        SettingLanguageActivity language = flow.waitForActivity(SettingLanguageActivity.class);
        // Row 3 of the language list is the one the test expects to be stored as Deutsch.
        flow.tapItem((ListView) language.findViewById(R.id.language_listview), 3);
        flow.tap(R.id.save);
        assertEquals("Deutsch", PreferenceUtils.getString(flow.top(), "app_language"));
        // The restart flag is set on save; the wait below expects it to be cleared once the new
        // main screen is up.
        assertTrue(PreferenceUtils.getBoolean(flow.top(), "restart"));
        // the app comes back through the device list straight to the adapter's slots.
        assertTrue(flow.waitFor(() -> flow.top() instanceof HoriMainActivity
                && !PreferenceUtils.getBoolean(flow.top(), "restart")));
        // A new HoriMainActivity instance, reconnected, with the adapter's eight slots read again.
        assertNotSame(before, flow.top());
        assertEquals(8, ((GridView) flow.view(R.id.fragment_main_gridview)).getCount());
        flow.tab(3);
        assertEquals(text(R.string.language_de), ((TextView) flow.view(R.id.setting_language)).getText().toString());
    }

    @Test
    public void theAdapterIsRenamed() {
        NewFlow flow = NewFlow.connect();
        flow.tab(3);
        // The adapter's factory name is "Adapter" plus its code, 1993 for a plain connect.
        assertEquals("Adapter 1993", ((TextView) flow.view(R.id.setting_device_name)).getText().toString());
        flow.tap(R.id.setting_device_nameLL);
        SettingDeviceNameActivity rename = flow.waitForActivity(SettingDeviceNameActivity.class);
        ((EditText) rename.findViewById(R.id.setting_device_name_textview)).setText("Living room");
        flow.tap(R.id.save);
        flow.waitForActivity(HoriMainActivity.class);
        assertEquals("Living room", ((TextView) flow.view(R.id.setting_device_name)).getText().toString());
        // The adapter keeps it: its name page tells the new name after a reset.
        PreferenceUtils.put(flow.top(), AppConstants.DEVICE_NAME_KEY, "");
        flow.adapter.reset();
        assertTrue(flow.waitFor(() -> "Living room".equals(PreferenceUtils.getString(flow.top(), AppConstants.DEVICE_NAME_KEY))));
    }

    @Test
    public void disconnectGoesBackToSearchAndForgetsTheSlots() {
        NewFlow flow = NewFlow.connect();
        flow.tab(3);
        flow.tap(R.id.setting_disconnectLL);
        // The option is found by its English text in the dialog's window.
        flow.tap(NewFlow.text(flow.dialog().getWindow().getDecorView(), "Disconnect and search again"));
        flow.waitForActivity(BleSearchActivity.class);
        // After disconnecting, no rows for mode 0 remain.
        assertEquals(0, ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(0).size());
    }
}



