/*
 * Application subclass that runs once per process start: it stores itself in the static
 * appContext, puts a DatabaseAccess into the AppActivityManager singleton and a ProfileDao into
 * the ActivityStackManager singleton, then calls recreateTables and resetTables on them. The other
 * two overrides only forward to the base class.
 */
package com.ralmenix.device_manager.androidapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.database.ProfileDao;

public class HoriDevice_ManagerApplication extends Application {
  public static Context appContext;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = this;
    // Each helper is set before the getter on the next line reads it back.
    AppActivityManager.getInstance().setDeviceController(new DatabaseAccess(this));
    AppActivityManager.getInstance().getDeviceController().recreateTables();
    ActivityStackManager.getInstance().setDeviceManager(new ProfileDao(this));
    ActivityStackManager.getInstance().getDeviceManager().resetTables();

  }
  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
  }
}
