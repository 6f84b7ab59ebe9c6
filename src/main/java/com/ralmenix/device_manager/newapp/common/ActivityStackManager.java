/*
 * Keeps one shared stack of open activities and serves the objects that need a live context: the
 * profile store, the shared SerialPair profile and the top activity itself. addActivity creates
 * the stack on first use, while getTopActivity reads it without creating it, so an activity must
 * be added before any method that uses the top activity runs. When the stack is empty,
 * getTopActivity starts BleSearchActivity and returns null, so setProfileData, a reload in
 * getProfileData and the first getDeviceManager call all need at least one activity on the stack.
 * clearActivities first resets the static page flags, then finishes and removes every activity,
 * top first.
 */
package com.ralmenix.device_manager.newapp.common;

import android.app.Activity;
import android.content.Intent;

import com.ralmenix.device_manager.androidapp.HoriDevice_ManagerApplication;
import com.ralmenix.device_manager.androidapp.ui.GameSetingsActivity;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.newapp.database.ProfileDao;
import com.ralmenix.device_manager.newapp.profile.model.SerialPair;
import com.ralmenix.device_manager.newapp.ui.BleSearchActivity;

import java.util.Stack;

// This class is used to manage Android activity and its context.
public class ActivityStackManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static ActivityStackManager instance = new ActivityStackManager();
    private Stack<Activity> activityStack;
    private ProfileDao deviceManager;
    /**
     * Starts as an empty SerialPair, so the preference reload in getProfileData runs only after
     * setProfileData(null).
     */
    private SerialPair profileData = new SerialPair();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return instance;
    }

    public SerialPair getProfileData() {
        if (profileData == null) {
            // Reads the object stored under "profileDat" in the "Default" store; setProfileData
            // writes it there.
            PreferenceStore profileRemover = new PreferenceStore(getTopActivity().getApplicationContext(), "Default");
            profileData = profileRemover.getObject("profileDat", SerialPair.class);
        }
        return profileData;
    }

    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
        Logger.log("MyActivityManager ", "size = " + activityStack.size());
    }

    public void setDeviceManager(ProfileDao deviceManager) {
        this.deviceManager = deviceManager;
    }

    public void setProfileData(SerialPair profileData) {
        this.profileData = profileData;
        // The top activity's application context is used, so this fails when the stack is empty.
        PreferenceStore profileRemover = new PreferenceStore(getTopActivity().getApplicationContext(), "Default");
        // The store is cleared before the new object is written under "profileDat".
        profileRemover.remove();
        profileRemover.putObject("profileDat", profileData);
    }

    public void removeActivity(Activity activity) {
        // Null activities and an empty or uncreated stack are ignored; otherwise the activity is
        // finished first, unless it is already destroyed, then removed.
        if (activityStack != null && activityStack.size() > 0) {
            if (activity != null) {
                // From onDestroy (e.g. a rotation), finish() would close the instance that
                // replaces it.
                if (!activity.isDestroyed()) {
                    activity.finish();
                }
                activityStack.remove(activity);
            }
        }
    }

    /**
     * Synchronized so two callers racing on the first use get the same ProfileDao.
     */
    synchronized public ProfileDao getDeviceManager() {
        if (deviceManager == null) {
            setDeviceManager(new ProfileDao(getTopActivity().getApplicationContext()));
        }
        return deviceManager;
    }

    public Activity getTopActivity() {
        Activity topActivity = null;
        // An empty stack opens the device search screen with CLEAR_TOP and yields null, which
        // callers must handle.
        if (activityStack.empty()) {
            Intent intent = new Intent(HoriDevice_ManagerApplication.appContext, BleSearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            HoriDevice_ManagerApplication.appContext.startActivity(intent);
        } else {
            topActivity = activityStack.lastElement();
        }
        return topActivity;
    }

    public void clearActivities() {
        resetViewFlags();
        if (activityStack != null) {
            while (activityStack.size() > 0) {
                Activity activity = getTopActivity();
                // A null entry on top would be skipped by removeActivity and leave the size
                // unchanged, so the loop stops here instead of spinning.
                if (null == activity) {
                    break;
                }
                removeActivity(activity);
            }
        }
    }

    // Reset flags of every pages.
    void resetViewFlags() {
        MainFragment.queryPending = false;
        MainFragment.firstQuery = true;
        MainFragment.fragmentActive = false;
        GameSetingsActivity.generalPageActive = false;
        GameSetingsActivity.adsPageActive = false;
    }
}
