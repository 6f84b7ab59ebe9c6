/*
 * Inflates each XML file found in src/main/res/layout by looking its id up on R.layout through
 * reflection. It records every failure with its innermost cause instead of stopping at the first,
 * so one run lists all broken layouts.
 */
package com.ralmenix.device_manager;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralmenix.device_manager.androidapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates, with the classes its views name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Wrapping in AppTheme lets views resolve the theme attributes their layouts reference.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory, so the test runs from the module root;
        // list() gives null if the directory is absent.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                // A file with no matching R.layout field throws from getField and is recorded like
                // an inflate failure; a parent with attachToRoot false gives the root its layout
                // params without attaching it.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (Throwable t) {
                // Inflate errors arrive wrapped, often an InflateException around the view
                // constructor's own exception; only the innermost one is kept.
                Throwable cause = t;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(files.length + " layouts, failed:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
