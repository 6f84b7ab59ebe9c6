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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone around the app under Robolectric: puts the adapter stand-in in range, grants the
 * permissions the search screen asks for, runs the app in real time while the adapter advertises,
 * brings the activities the app starts to the front and drops the ones it finishes, and taps what
 * a user would tap.
 */
class AppDriver {

    final BleAdapterStandIn adapter;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    AppDriver() {
        adapter = BleAdapterStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app at the named launcher activity, as tapping its icon does. */
    void launch(String name) throws InterruptedException {
        stack.add(Robolectric.buildActivity(activityClass(name)).setup());
        pump(500, null);
    }

    /**
     * Taps search and scans until the device list shows the adapter: its entry, or null. (The
     * history list below shows adapters connected before; its entries can't be tapped.)
     */
    View search() throws InterruptedException {
        View search = find(view -> view.getId() == id("searchBtn"));
        if (search == null) {
            throw new AssertionError("The launcher shows no search button");
        }
        tap(search);
        return pump(15000, view -> view instanceof TextView
                && adapter.address().equals(((TextView) view).getText().toString()) && tapTarget(view) != null);
    }

    /**
     * Taps the adapter's entry and waits for the main screen's slot grid, read from the adapter
     * (the download's progress dialog closed): the grid, or null.
     */
    GridView connect(View entry) throws InterruptedException {
        tap(entry);
        return (GridView) pump(30000, view -> view instanceof GridView && ((GridView) view).getCount() >= 8
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    /**
     * Runs the app for up to timeoutMillis of real time (its threads and timers run in real time;
     * the main looper's clock is moved along with it) while the adapter advertises, and returns
     * the first view of the front activity that matches, or null.
     */
    View pump(long timeoutMillis, Predicate<View> until) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            adapter.advertise();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            follow();
            if (until != null && !stack.isEmpty()) {
                View view = find(until);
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
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean front = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (front && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().start().resume();
                }
            }
        }
    }

    private static Class<? extends Activity> activityClass(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " does not compile yet (see the README's list of parts left out)", e);
        }
    }

    Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    boolean running() {
        return !stack.isEmpty();
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    View find(Predicate<View> match) {
        return find(top().getWindow().getDecorView(), match);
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

    /** The view a tap on this one reaches: itself or the nearest enclosing view that takes clicks. */
    private static View tapTarget(View view) {
        View target = view;
        while (target != null && !target.hasOnClickListeners() && !(target.getParent() instanceof GridView)) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        return target;
    }

    /** A user's tap on the view. */
    void tap(View view) {
        View target = tapTarget(view);
        if (target == null) {
            throw new AssertionError("Nothing to tap at " + view);
        }
        if (target.getParent() instanceof GridView && !target.hasOnClickListeners()) {
            GridView grid = (GridView) target.getParent();
            int position = grid.getPositionForView(target);
            grid.performItemClick(target, position, grid.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Saves a screenshot of the front activity's window and prints the texts that it shows. */
    void show(String file) throws Exception {
        Activity activity = top();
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
