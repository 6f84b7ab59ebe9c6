package com.ralmenix.device_manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralmenix.device_manager.stubs.BleAdapterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run under Robolectric (the host): `mvn -q test -Pstart` (README).
 * It puts the BLE adapter stand-in (stubs/) in range, grants the permissions the search screen
 * asks for, opens the launcher activity named by -Dstart.activity through the real lifecycle,
 * taps search and lets it scan until the device list shows the adapter (screenshot
 * target/start.png). With -Dstart.connect=true it taps the adapter and waits for the main screen
 * to show the slot grid read from the adapter (screenshot target/main.png). The texts each screen
 * shows are printed. Activities the app starts are brought to the front as a phone would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private BleAdapterStandIn adapter;

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "com.ralmenix.device_manager.newapp.ui.BleSearchActivity");
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("The launcher " + name + " does not compile yet (see the README's list of parts left out)", e);
        }
        adapter = BleAdapterStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stack.add(Robolectric.buildActivity(launcher).setup());
        pump(500, null);

        View search = find(top(), view -> view.getId() == id("searchBtn"));
        if (search == null) {
            throw new AssertionError("The launcher shows no search button");
        }
        tap(search);
        View listed = pump(15000, view -> view instanceof TextView
                && adapter.address().equals(((TextView) view).getText().toString()));
        show(top(), "start");
        if (listed == null) {
            throw new AssertionError("The device list does not show the adapter " + adapter.address());
        }

        if (Boolean.getBoolean("start.connect")) {
            tap(listed);
            View grid = pump(30000, view -> view instanceof GridView && ((GridView) view).getCount() >= 8);
            show(top(), "main");
            if (grid == null) {
                throw new AssertionError("The main screen does not show the adapter's slots");
            }
        }
    }

    /**
     * Runs the app for up to timeoutMillis of real time (its threads and timers run in real time;
     * the main looper's clock is moved along with it) while the adapter advertises, and returns
     * the first view of the front activity that matches, or null.
     */
    private View pump(long timeoutMillis, Predicate<View> until) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            adapter.advertise();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            follow();
            if (until != null) {
                View view = find(top(), until);
                if (view != null) {
                    return view;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Brings an activity the app started to the front, and drops the ones that finished. */
    private void follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.get(stack.size() - 1).pause().stop();
                stack.add(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                throw new AssertionError("The app starts " + next.getComponent().getClassName() + ", which does not compile yet", e);
            }
        }
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean front = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (front) {
                    stack.get(stack.size() - 1).restart().start().resume();
                }
            }
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    private static View find(Activity activity, Predicate<View> match) {
        return find(activity.getWindow().getDecorView(), match);
    }

    private static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A user's tap: the view, or the nearest enclosing view that takes clicks. */
    private static void tap(View view) {
        View target = view;
        while (target != null && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) {
            throw new AssertionError("Nothing to tap at " + view);
        }
        target.performClick();
        ShadowLooper.idleMainLooper();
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
