/*
 * Keeps one app-wide instance that tracks open activities on a stack and holds the shared
 * DatabaseAccess and current Profile for other classes to read and replace. Activities are pushed
 * as they open. finishActivity closes and removes one activity. finishAll first resets static page
 * flags in MainFragment and GameSetingsActivity, then closes every activity from the top of the
 * stack down.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.app.Activity;

import com.ralmenix.device_manager.androidapp.model.Profile;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.ui.GameSetingsActivity;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.util.Logger;

import java.util.Stack;

/**
 * provide help for app activities manager
 */
public class AppActivityManager {
    private static final AppActivityManager instance = new AppActivityManager();
    /**
     * Created lazily by the first pushActivity, so it stays null until then; finishActivity and
     * finishAll check for that, but getTopActivity does not.
     */
    private Stack<Activity> activityStack;
    private DatabaseAccess deviceController;
    /**
     * Starts as a blank Profile, so getConnectionState returns a non-null object until
     * setConnectionState replaces it.
     */
    private Profile connectionState = new Profile();


    private AppActivityManager() {
    }

    public static AppActivityManager getInstance() {
        return instance;
    }

    public Profile getConnectionState() {
        return connectionState;
    }

    /**
     * 将当前Activity推入栈中
     *
     * @param activity add a activity to stack
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
        Logger.debug("MyActivityManager ", "size = " + activityStack.size());
    }

    public void setDeviceController(DatabaseAccess deviceController) {
        this.deviceController = deviceController;
    }

    public void setConnectionState(Profile connectState) {
        connectionState = connectState;
    }

    /**
     * 结束指定的Activity
     *
     * @param activity the specified Activity
     */
    public void finishActivity(Activity activity) {
        if (activityStack != null && activityStack.size() > 0) {
            if (activity != null) {
                // From onDestroy (e.g. a rotation), finish() would close the instance that
                // replaces it.
                if (!activity.isDestroyed()) {
                    activity.finish();
                }
                // Stack.remove drops only the first matching entry, so an activity pushed twice
                // keeps one entry in the stack.
                activityStack.remove(activity);
            }
        }
    }

    public DatabaseAccess getDeviceController() {
        return deviceController;
    }

    /**
     * 获取当前Activity（栈中最后一个压入的）
     *
     * @return get current activity
     */
    public Activity getTopActivity() {
        // Requires a prior push and a non-empty stack; on an empty Stack, lastElement throws
        // NoSuchElementException.
        return activityStack.lastElement();
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        resetGameFlags();
        if (activityStack != null)
            while (activityStack.size() > 0) {
                Activity activity = getTopActivity();
                if (activity == null) {
                    break;
                }
                finishActivity(activity);
            }
    }

    void resetGameFlags() {
        MainFragment.queryPending = false;
        MainFragment.firstQuery = true;
        MainFragment.fragmentActive = false;
        GameSetingsActivity.generalPageActive = false;
        GameSetingsActivity.adsPageActive = false;
    }
}
