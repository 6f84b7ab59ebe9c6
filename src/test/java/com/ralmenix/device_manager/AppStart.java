package com.ralmenix.device_manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.ui.BleSearchActivity2;
import com.ralmenix.device_manager.androidapp.ui.DeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, run under Robolectric (the host): `mvn -q test -Pstart` (README).
 * Through the flows' test helpers (NewFlow, OldFlow) it puts the BLE adapter stand-in (stubs/) in
 * range, grants the permissions the search screen asks for, opens the launcher named by
 * -Dstart.activity, taps search and lets it scan until the device list shows the adapter
 * (screenshot target/start.png). With -Dstart.connect=true it taps the adapter and waits for the
 * main screen to show the slot grid read from the adapter (screenshot target/main.png). The texts
 * each screen shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        boolean connect = Boolean.getBoolean("start.connect");
        if (BleSearchActivity2.class.getName().equals(System.getProperty("start.activity"))) {
            OldFlow flow = OldFlow.launch();
            flow.tap("searchBtn");
            View listed = flow.waitFor(10000, view -> view instanceof TextView
                    && flow.adapter.address().equals(((TextView) view).getText().toString()));
            show(flow.top(), "start");
            if (listed == null) {
                throw new AssertionError("The device list does not show the adapter " + flow.adapter.address());
            }
            if (connect) {
                flow.tap(listed);
                flow.until(20000, () -> !DeviceActivity.timerEnabled && flow.grid() != null && flow.grid().getCount() == 8);
                show(flow.top(), "main");
            }
        } else {
            NewFlow flow = NewFlow.start(Integer.getInteger("device.code", 1993));
            View listed = flow.search();
            show(flow.top(), "start");
            if (connect) {
                flow.connectAdapter(listed);
                show(flow.top(), "main");
            }
        }
    }

    /** Saves a screenshot of the activity's window and prints the texts that it shows. */
    static void show(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", file + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " (screenshot " + png + ")");
        printTexts(decor);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
