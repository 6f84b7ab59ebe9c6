package com.ralmenix.device_manager;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run under Robolectric (the host): `mvn -q test -Pstart` (README).
 * It puts the BLE adapter stand-in (stubs/) in range, grants the permissions the search screen
 * asks for, opens the launcher activity named by -Dstart.activity through the real lifecycle,
 * taps search and lets it scan until the device list shows the adapter (screenshot
 * target/start.png). With -Dstart.connect=true it taps the adapter and waits for the main screen
 * to show the slot grid read from the adapter (screenshot target/main.png). The texts each screen
 * shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        app.launch(System.getProperty("start.activity", "com.ralmenix.device_manager.newapp.ui.BleSearchActivity"));
        View listed = app.search();
        app.show("start");
        if (listed == null) {
            throw new AssertionError("The device list does not show the adapter " + app.adapter.address());
        }
        if (Boolean.getBoolean("start.connect")) {
            View grid = app.connect(listed);
            app.show("main");
            if (grid == null) {
                throw new AssertionError("The main screen does not show the adapter's slots");
            }
        }
    }
}
