package com.ralmenix.device_manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.LanguageAdapter;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.util.ClickFilter;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.newapp.ble.BluetoothLeService;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.BleConstants;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.ui.ads.MainFragment;
import com.ralmenix.device_manager.newapp.ui.ads.ProfileFragment;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.newapp.ui.BleSearchActivity;
import com.ralmenix.device_manager.newapp.ui.HoriMainActivity;
import com.ralmenix.device_manager.stubs.BleAdapterStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the newer flow (package newapp): puts the adapter stand-in (stubs/) in range,
 * opens BleSearchActivity through the real lifecycle, searches, connects and reaches
 * HoriMainActivity with the slot grid read from the adapter. It then runs the app as a phone
 * would: each tick the adapter advertises, the main looper runs (its clock moved along with real
 * time, for the app's own threads) and activities the app starts come to the front, finished ones
 * go and hand back their result. Small helpers tap views by id, in the front activity, the latest
 * dialog or the latest popup.
 * The adapter is -Ddevice.code (default 1993), or the code given to start/connect.
 */
public class NewFlow {

    /** Longest wait for anything the app does (real time). */
    private static final long TIMEOUT = 20000;

    public final BleAdapterStandIn adapter;
    /** Whether the adapter is in range (advertises each tick). */
    public boolean inRange = true;
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity on the stack above the first: the intent that started it and whether for a result. */
    private final List<Intent> starts = new ArrayList<>();
    private final List<Boolean> forResult = new ArrayList<>();

    private NewFlow(int code) {
        freshProcess();
        String previous = System.getProperty("device.code");
        System.setProperty("device.code", String.valueOf(code));
        try {
            adapter = BleAdapterStandIn.install();
        } finally {
            if (previous == null) {
                System.clearProperty("device.code");
            } else {
                System.setProperty("device.code", previous);
            }
        }
    }

    /**
     * Robolectric gives each test a new Application but keeps the classes loaded, so the app's
     * static state would run on from the test before: it is set back to what a new process has.
     */
    private static void freshProcess() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ActivityStackManager.getInstance().clearActivities();
        AppActivityManager.getInstance().finishAll();
        ActiveProfile.currentProfile = -1;
        CodeMapper.selectedCode = 0;
        BleConstants.currentSlotProfile = 0;
        MainFragment.sFirmwareUpdating = false;
        ProfileFragment.selectedTab = 0;
        BluetoothLeService.lastWriteDone = true;
        AppConstants.ps4CopiedProfileName = "";
        AppConstants.ps3CopiedProfileName = "";
        AppConstants.xinputCopiedProfileName = "";
        AppConstants.keyboardCopiedProfileName = "";
        AppUiUtils.loadingDialog = null;
        InputUtils.loadingDialog = null;
        LanguageAdapter.checkedStates.clear();
        com.ralmenix.device_manager.androidapp.ui.DeviceActivity.timerEnabled = true;
        ReflectionHelpers.setStaticField(ClickFilter.class, "lastViewId", 0);
        ReflectionHelpers.setStaticField(AppUiUtils.class, "count", 0);
        ReflectionHelpers.setStaticField(InputUtils.class, "pendingCount", 0);
    }

    /** The adapter of -Ddevice.code in range, permissions granted, BleSearchActivity open. */
    public static NewFlow start(int code) {
        return start(code, BleSearchActivity.class);
    }

    /** The adapter of code in range, permissions granted, the launcher activity open. */
    static NewFlow start(int code, Class<? extends Activity> launcher) {
        NewFlow flow = new NewFlow(code);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        flow.stack.add(Robolectric.buildActivity(launcher).setup().windowFocusChanged(true));
        flow.starts.add(null);
        flow.forResult.add(false);
        flow.idle();
        return flow;
    }

    /** start, then search and connect: HoriMainActivity shows the adapter's 8 slots. */
    public static NewFlow connect() {
        return connect(Integer.getInteger("device.code", 1993));
    }

    public static NewFlow connect(int code) {
        NewFlow flow = start(code);
        flow.connectAdapter(flow.search());
        return flow;
    }

    /** Taps search and waits until the device list shows the adapter; returns its row. */
    public View search() {
        tap(R.id.searchBtn);
        View row = waitForView(view -> view instanceof TextView
                && adapter.address().equals(((TextView) view).getText().toString()));
        assertNotNull("the device list shows the adapter", row);
        return row;
    }

    /** Taps the adapter's row and waits for the main screen's slot grid. */
    public GridView connectAdapter(View row) {
        tap(row);
        GridView grid = (GridView) waitForView(view -> view instanceof GridView && ((GridView) view).getCount() >= 8);
        assertNotNull("the main screen shows the adapter's slots", grid);
        assertTrue(top() instanceof HoriMainActivity);
        idle();
        return grid;
    }

    // ------------------------------------------------------------------ running the app

    /** Runs the app for a short while (lets replies, threads and started screens settle). */
    public void idle() {
        run(300);
    }

    /** Runs the app for millis of real time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            tick();
        }
    }

    /** The user leaves the app and comes back to it: the front activity stops and resumes. */
    public void leaveAndReturn() {
        stack.get(stack.size() - 1).windowFocusChanged(false).pause().stop().restart().start().resume()
                .windowFocusChanged(true);
        idle();
    }

    /** Runs the app until the condition holds (or the timeout); returns whether it held. */
    public boolean waitFor(BooleanSupplier condition) {
        return waitFor(TIMEOUT, condition);
    }

    /** Runs the app until the condition holds or millis of real time pass; returns whether it held. */
    boolean waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            tick();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the app until the front activity shows a matching view; returns it, or null. */
    public View waitForView(Predicate<View> match) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(top().getWindow().getDecorView(), match)) != null);
        return found[0];
    }

    /** Runs the app until the front activity is of the given class; returns it. */
    public <T extends Activity> T waitForActivity(Class<T> type) {
        assertTrue("the app shows " + type.getSimpleName(), waitFor(() -> type.isInstance(top())));
        return type.cast(top());
    }

    private void tick() {
        if (inRange) {
            adapter.advertise();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        follow();
        // Robolectric's Activity.getCurrentFocus answers only what it was told: the focused view.
        shadowOf(top()).setCurrentFocus(top().getWindow().getDecorView().findFocus());
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Brings an activity the app started to the front (an existing singleTask/singleTop one gets
     * the intent), and drops the ones that finished, handing their result to the one below.
     */
    private void follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            ShadowActivity.IntentForResult result = shadowOf(top()).getNextStartedActivityForResult();
            boolean wantsResult = result != null && result.intent == next && result.requestCode >= 0;
            // As on a phone, finished activities behind the front one are destroyed before it starts.
            dropFinished(stack.size() - 1);
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                int existing = indexOf(type);
                if (existing >= 0 && launchMode(type) != ActivityInfo.LAUNCH_MULTIPLE) {
                    for (int i = stack.size() - 1; i > existing; i--) {
                        stack.get(i).get().finish();
                    }
                    dropFinished(stack.size());
                    stack.get(existing).newIntent(next);
                } else {
                    stack.get(stack.size() - 1).windowFocusChanged(false).pause().stop();
                    stack.add(Robolectric.buildActivity(type, next).setup().windowFocusChanged(true));
                    starts.add(next);
                    forResult.add(wantsResult);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError("the app starts " + next.getComponent().getClassName()
                        + ", which is not in the build", e);
            }
        }
        dropFinished(stack.size());
    }

    /** Destroys the finished activities below stack index end; a new front one is resumed. */
    private void dropFinished(int end) {
        for (int i = end - 1; i >= 0 && stack.size() > 1; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                boolean front = i == stack.size() - 1;
                Intent start = starts.remove(i);
                boolean result = forResult.remove(i);
                stack.remove(i).pause().stop().destroy();
                // As on a phone, the one below gets the result after it started, before it resumes.
                if (front) {
                    stack.get(stack.size() - 1).restart().start();
                }
                if (result && i > 0) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(start, shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
                if (front) {
                    stack.get(stack.size() - 1).resume().windowFocusChanged(true);
                }
            }
        }
    }

    private int indexOf(Class<? extends Activity> type) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (type.isInstance(stack.get(i).get()) && !stack.get(i).get().isFinishing()) {
                return i;
            }
        }
        return -1;
    }

    static int launchMode(Class<? extends Activity> type) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                    new android.content.ComponentName(RuntimeEnvironment.getApplication(), type), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    // ------------------------------------------------------------------ looking and tapping

    /** The front activity. */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The front activity's view with this id (visible or not), or null. */
    public View view(int id) {
        return top().findViewById(id);
    }

    /** The latest dialog, if it is showing. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the view with this id: in the showing dialog if it has one, else in the front activity. */
    public void tap(int id) {
        View view = dialog() != null ? dialog().findViewById(id) : null;
        if (view == null) {
            view = view(id);
        }
        assertNotNull("a view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                + " to tap", view);
        tap(view);
    }

    /** A user's tap: the view, or the nearest enclosing view that takes clicks; then the app runs. */
    public void tap(View view) {
        assertTrue("a finger can't tap " + view + ": it isn't shown", view.isShown());
        View target = view;
        while (target != null && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        assertNotNull("something to tap at " + view, target);
        assertTrue(target + " takes taps", target.isClickable() && target.isEnabled());
        target.performClick();
        idle();
    }

    /** Taps a tab of HoriMainActivity in its tab bar: 0 main, 1 game library, 2 profiles, 3 settings. */
    public void tab(int index) {
        tap(((TabHost) view(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index));
    }

    /** Taps the item at position of a list or grid (its own view, as a user's finger does). */
    public void tapItem(AdapterView<?> list, int position) {
        if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
            // A finger scrolls the row into sight first.
            list.setSelection(position);
            idle();
        }
        View row = item(list, position);
        assertTrue("a finger can't tap row " + position + " of " + list + ": it isn't shown", row.isShown());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The view of the item at position: the list's own child when laid out, else a new one from its adapter. */
    public static View item(AdapterView<?> list, int position) {
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : ((ListAdapter) list.getAdapter()).getView(position, null, list);
    }

    /** Taps the item at position of the latest popup's list. */
    public void tapPopupItem(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a popup", popup);
        AdapterView<?> list = (AdapterView<?>) find(popup.getContentView(), view -> view instanceof AdapterView);
        tapItem(list, position);
    }

    /** The first view under root, itself included, that is shown and matches; or null. */
    public static View find(View root, Predicate<View> match) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown TextView under root whose text is text; or null. */
    public static TextView text(View root, String text) {
        return (TextView) find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }
}
