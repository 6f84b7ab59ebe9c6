/*
 * Drives the older app's settings tab through OldFlow on Robolectric. Each test connects to a
 * simulated adapter, switches to tab 3 and taps rows by their view id names, then checks both the
 * screen and the stored state. The flow field holds the one session of each test, and tearDown
 * closes it so that a failed test does not leave a connection open. The tests check that a renamed
 * device survives a disconnect and reconnect, that a language change lands back on eight slots,
 * and that quit exits the process, with the exit intercepted to read its status.
 */
package com.ralmenix.device_manager;

import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.ui.BleSearchActivity2;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.ui.SettingAboutActivity;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Older flow, settings tab: device name, language, about, disconnect and quit. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest {

    private OldFlow flow;

    @After
    public void tearDown() {
        if (flow != null) {
            flow.close();
        }
    }

    /**
     * Reads the visible text of the view whose id name is given; the cast throws
     * ClassCastException if that view is not a TextView.
     */
    private String shown(String id) {
        return ((TextView) flow.view(id)).getText().toString();
    }

    @Test
    public void theNewDeviceNameReachesTheAdapterAndIsReadBackAfterADisconnect() {
        flow = OldFlow.connect();
        flow.tab(3);
        assertEquals("Adapter 1956", shown("setting_device_name"));

        flow.tap("setting_device_nameLL");
        flow.type("setting_device_name_textview", "Living room");
        flow.tap("save");
        // The save waits on the adapter, so the test polls for up to 3000 ms for the name screen
        // to close back to MainActivity before it checks the toast.
        flow.until(3000, () -> flow.top() instanceof MainActivity);
        assertEquals(OldFlow.text(R.string.name_alter_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Living room", shown("setting_device_name"));

        flow.tap("setting_disconnectLL");
        flow.tap("disconnect_oneLL");
        flow.until(3000, () -> flow.top() instanceof BleSearchActivity2);
        // After the disconnect, the controller's slot list for device type 0 is empty, so the next
        // screen's data has to come from the new connection.
        assertTrue(AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(0).isEmpty());
        // Blanks the local "name" preference before reconnecting, so the final assertion checks
        // the name read back over the new connection rather than a kept copy.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "name", "");

        flow.searchAndConnect();
        flow.tab(3);
        assertEquals("Living room", shown("setting_device_name"));
    }

    @Test
    public void aNewLanguageRestartsTheAppIntoTheSameAdapter() {
        flow = OldFlow.connect();
        flow.tab(3);
        flow.tap("setting_languageLL");
        // Row 3 of the language list is German here, as the locale and the stored "Deutsch" below
        // confirm.
        flow.tapRow("language_listview", 3);
        flow.tap("save");

        // The language change restarts into the same adapter, so the wait covers a fresh
        // MainActivity whose slot grid has reloaded all eight entries, with up to 10000 ms
        // allowed.
        flow.until(10000, () -> flow.top() instanceof MainActivity && flow.grid() != null && flow.grid().getCount() == 8);
        assertEquals(Locale.GERMANY, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        assertEquals("Deutsch", PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "app_language"));
        flow.tab(3);
        assertEquals(OldFlow.text(R.string.language_de), shown("setting_language"));
    }

    @Test
    public void aboutShowsTheAdaptersFirmwareAndThatItIsCurrent() {
        flow = OldFlow.connect();
        flow.tab(3);
        flow.tap("setting_aboutLL");
        assertTrue(flow.top() instanceof SettingAboutActivity);
        // Checks only that the firmware text contains "1.", so the rest of the version string is
        // unconstrained.
        assertTrue(shown("setting_about_firmversion").contains("1."));
        assertEquals("Current software version 1.0", shown("setting_about_textview"));

        flow.tap("setting_about_updateLL");
        assertNotNull(flow.withText(OldFlow.text(R.string.firmware_latest_tip)));
    }

    @Test
    public void quitClearsTheSlotsAndEndsTheProcess() {
        flow = OldFlow.connect();
        flow.tab(3);
        flow.tap("setting_disconnectLL");
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // Installs a SecurityManager that permits every check except exit: checkExit records the
        // status and throws, so System.exit unwinds back into this test instead of stopping the
        // JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            flow.tapText("Disconnect and quit");
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            // Restores the previous manager even if the tap threw something else, so later tests
            // run without the intercept.
            System.setSecurityManager(before);
        }

        // status starts at -1, so a 0 here proves that exit was reached and was given status 0.
        assertEquals(0, status[0]);
        assertTrue(AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(0).isEmpty());
        assertTrue(flow.top().isFinishing());
    }
}
