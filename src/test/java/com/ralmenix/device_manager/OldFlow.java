package com.ralmenix.device_manager;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.ui.BleSearchActivity2;
import com.ralmenix.device_manager.androidapp.ui.DeviceActivity;
import com.ralmenix.device_manager.androidapp.ui.GameSetingsActivity;
import com.ralmenix.device_manager.androidapp.ui.MainActivity;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.ui.profile.ProfileFragment;
import com.ralmenix.device_manager.stubs.BleAdapterStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The older flow (device code 1956) as a user runs it, for the tests: puts the adapter stand-in in
 * its 1956 form in range, starts BleSearchActivity2 through the real lifecycle, taps search, taps
 * the adapter in DeviceActivity's list and waits until MainActivity's grid holds the slots read
 * from the adapter. The app's timers and threads run in real time; the main looper's clock is
 * moved along with it. Activities the app starts are brought to the front as a phone would.
 */
public class OldFlow {

    /** Runs the phone: the activity stack, the looper and the adapter's advertising (its inRange). */
    public final NewFlow phone;
    private int lastTapId;
    private long lastTapTime;
    public final BleAdapterStandIn adapter;

    private OldFlow() {
        // A fresh process: the older flow's static state as it is declared (NewFlow resets the rest).
        MainFragment.queryPending = false;
        MainFragment.firstQuery = true;
        MainFragment.fragmentActive = false;
        ProfileFragment.currentPageIndex = 0;
        GameSetingsActivity.generalPageActive = false;
        GameSetingsActivity.adsPageActive = false;
        AppConstants.connectedDevices = new ArrayList<>();
        AppConstants.placeholderText = "";
        AppConstants.placeholderValue = "";
        phone = NewFlow.start(1956, BleSearchActivity2.class);
        adapter = phone.adapter;
    }

    /** BleSearchActivity2 started, nothing tapped. */
    public static OldFlow launch() {
        return new OldFlow();
    }

    /** Launched, scanned and connected: MainActivity shows the slots of the shown mode. */
    public static OldFlow connect() {
        OldFlow flow = launch();
        flow.searchAndConnect();
        return flow;
    }

    /**
     * On BleSearchActivity2: taps search, taps the adapter in DeviceActivity's list and waits
     * until MainActivity's grid holds the slots read from it.
     */
    public void searchAndConnect() {
        tap("searchBtn");
        View listed = waitFor(10000, view -> view instanceof TextView
                && adapter.address().equals(((TextView) view).getText().toString()));
        if (listed == null) {
            throw new AssertionError("DeviceActivity does not list the adapter");
        }
        tap(listed);
        // The slots are in once the keyboard slot's exit is acknowledged: the reply timer stops.
        until(20000, () -> top() instanceof MainActivity && !DeviceActivity.timerEnabled
                && grid() != null && grid().getCount() == 8);
    }

    /** The main tab's slot grid, or null when it is not shown. */
    public GridView grid() {
        return (GridView) find(view -> view.getId() == id("fragment_main_gridview"));
    }

    /** Runs the app for a short while (its replies, timers and posted work). */
    public void idle() {
        run(200);
    }

    /** Runs the app for the given real time. */
    public void run(long millis) {
        poll(millis, () -> false);
    }

    /** Runs the app until the condition holds; fails after timeoutMillis. */
    public void until(long timeoutMillis, BooleanSupplier condition) {
        if (!poll(timeoutMillis, condition)) {
            throw new AssertionError("Timed out; the front screen is " + top().getClass().getSimpleName());
        }
    }

    /** Runs the app until the condition holds or the time is up; says which. */
    public boolean poll(long timeoutMillis, BooleanSupplier condition) {
        return phone.waitFor(timeoutMillis, condition);
    }

    /** Runs the app until a shown view matches, or null after timeoutMillis. */
    public View waitFor(long timeoutMillis, Predicate<View> match) {
        View[] found = new View[1];
        poll(timeoutMillis, () -> (found[0] = find(match)) != null);
        return found[0];
    }

    /** The front activity (the last one stays when every one has finished). */
    public Activity top() {
        return phone.top();
    }

    /** The activity below the front one. */
    public Activity below() {
        return phone.stack.get(phone.stack.size() - 2).get();
    }

    /** A user's Back on the front screen. */
    public void back() {
        top().onBackPressed();
        idle();
    }

    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    public static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** The first shown view that matches, in the front window first (dialogs, popups, then the activity). */
    public View find(Predicate<View> match) {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isAttachedToWindow()) {
                roots.add(0, root);
            }
        }
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View found = NewFlow.find(root, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view with that id name, or null. */
    public View view(String idName) {
        int id = id(idName);
        return find(view -> view.getId() == id);
    }

    /** The shown view that shows exactly that text, or null. */
    public View withText(String text) {
        return find(view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** Taps the shown view with that id name. */
    public void tap(String idName) {
        View view = view(idName);
        if (view == null) {
            throw new AssertionError("No view " + idName + " is shown on " + top().getClass().getSimpleName());
        }
        tap(view);
    }

    /** Taps the shown view that shows that text. */
    public void tapText(String text) {
        View view = withText(text);
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\" on " + top().getClass().getSimpleName());
        }
        tap(view);
    }

    /**
     * A user's tap: the view, or the nearest enclosing view that takes clicks; a row of a list
     * or grid is clicked through its list. A view made unclickable takes no tap. The app's
     * double-tap filter sees taps apart.
     */
    public void tap(View view) {
        if (!view.isShown()) {
            throw new AssertionError("A finger can't tap " + view + ": it isn't shown");
        }
        apart(view.getId());
        View target = view;
        View row = view;
        while (target != null && !target.hasOnClickListeners()) {
            View parent = target.getParent() instanceof View ? (View) target.getParent() : null;
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            row = parent;
            target = parent;
        }
        if (target == null) {
            throw new AssertionError("Nothing to tap at " + view);
        }
        if (target.isClickable() && target.isEnabled()) {
            target.performClick();
        }
        idle();
    }

    /** A second tap on the same view waits out the app's double-tap filter (ClickFilter, 500 ms). */
    private void apart(int viewId) {
        long since = System.currentTimeMillis() - lastTapTime;
        if (viewId == lastTapId && since < 550) {
            run(550 - since);
        }
        lastTapId = viewId;
        lastTapTime = System.currentTimeMillis();
    }

    /** Taps the row of a shown list or grid (by its id name) at that position. */
    public void tapRow(String listIdName, int position) {
        AdapterView<?> list = (AdapterView<?>) view(listIdName);
        if (list == null) {
            throw new AssertionError("No list " + listIdName + " is shown");
        }
        apart(list.getId());
        phone.tapItem(list, position);
    }

    /** Taps MainActivity's tab in its tab bar: 0 main, 1 game library, 2 profiles, 3 settings. */
    public void tab(int index) {
        tap(((TabHost) find(view -> view instanceof TabHost)).getTabWidget().getChildTabViewAt(index));
    }

    /** Types into the shown edit field with that id name. */
    public void type(String idName, String text) {
        EditText edit = (EditText) view(idName);
        if (edit == null) {
            throw new AssertionError("No field " + idName + " is shown");
        }
        edit.setText(text);
        idle();
    }

    /** Ends the run: the app's activities finish and are destroyed, so their timers stop. */
    public void close() {
        AppActivityManager.getInstance().finishAll();
        for (int i = phone.stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = phone.stack.get(i);
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // Already destroyed by the app.
            }
        }
        phone.stack.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
