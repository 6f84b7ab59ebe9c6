/*
 * Hosts the app's four-tab main screen of main, game library, profile and settings fragments, and
 * handles the settings-tab indicator and leaving the app. onCreate sets the layout and then builds
 * the tabs; onResume looks up the indicator image, which setSettingsPoint shows or hides and which
 * opening the settings tab clears in preferences. The attached MainFragment is kept as a
 * Refreshable so that a new intent can ask it to refresh. Back needs two presses within 2000 ms
 * before every tracked activity is finished.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.callbacks.HostListener;
import com.ralmenix.device_manager.androidapp.callbacks.Refreshable;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.androidapp.ui.profile.GameLibFragment;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.ui.profile.ProfileFragment;
import com.ralmenix.device_manager.androidapp.ui.profile.SettingFragment;

public class MainActivity extends BaseActivity implements HostListener {
    /**
     * These action strings are public static fields so other classes can read them without an
     * instance of this activity.
     */
    public static String testBleAction = "com.ralmenix.device.manager.testble";
    public static String responseProfileAction = "com.ralmenix.device.manager.responseProfile";
    public static String profileGameSettingResponseAction = "com.ralmenix.device.manager.profile.gamesetting.response";
    public static String keymapAction = "com.ralmenix.device.manager.keymap";
    public static String enterKeyboardProfileAction = "com.ralmenix.device.manager.enter.keyboard.profile";
    public static String enterXoneProfileAction = "com.ralmenix.device.manager.enter.xone.profile";
    public static String renameAction = "com.ralmenix.device.manager.rename";
    private FragmentTabHost tabHost;
    /**
     * Found in onResume rather than onCreate, so it is null until the first resume, and
     * setSettingsPoint assumes a resume has already happened.
     */
    private ImageView settingsPoint;
    /**
     * Time in milliseconds of the back press that last showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Set only by onAttachFragment, so it stays null until a MainFragment has attached.
     */
    private Refreshable currentFragment;

    /**
     * The mask keeps only the screen-size class from screenLayout, so large and xlarge screens
     * give true while small, normal and undefined give false.
     */
    private boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra("data");
        }
    };

    @Override
    public void setSettingsPoint(int result) {
        if (result == 1) {
            settingsPoint.setVisibility(View.VISIBLE);
        } else {
            settingsPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof MainFragment) {
            currentFragment = (Refreshable) fragment;
        }
    }

    /**
     * setup has to come before addTab, and it places tab fragments in realtabcontent; the tab ids
     * given here are the strings onTabChanged switches on.
     */
    public void initTabs() {
        // 获得当前显示Activity的FragmentManager实例
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        // Each custom indicator view is inflated with no parent because addTab attaches it to the
        // tab widget.
        View mainView = getLayoutInflater().inflate(R.layout.tab_main, null);
        View gameLibView = getLayoutInflater().inflate(R.layout.tab_gamelib, null);
        View profileView = getLayoutInflater().inflate(R.layout.tab_profile, null);
        View settingView = getLayoutInflater().inflate(R.layout.tab_setting, null);
        tabHost.addTab(tabHost.newTabSpec("main").setIndicator(mainView),
                MainFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("gamelib").setIndicator(gameLibView),
                GameLibFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("profile").setIndicator(profileView),
                ProfileFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("setting").setIndicator(settingView),
                SettingFragment.class, null);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    // Opening settings stores false under the settings-point key and hides the
                    // image; the null check covers a change that fires before onResume has found
                    // the view.
                    case "setting":
                        PreferenceUtils.putBoolean(MainActivity.this, AppConstants.settingsPointKey, false);
                        if (settingsPoint != null) {
                            settingsPoint.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: with lastBackPressTime 10000, a press at 11500 is 1500 ms later and finishes
        // everything, while a press at 12500 is 2500 ms later and shows the toast again and resets
        // the time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(this, R.string.hori_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AppActivityManager.getInstance().finishAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initTabs, because initTabs looks up the tab host in it.
        setContentView(R.layout.activity_main);
        initTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent itself is not read; the main tab's fragment is simply asked to reload.
        currentFragment.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        isLargeScreen(this);
        // Looked up again on every resume, before the super call.
        settingsPoint = (ImageView) findViewById(R.id.fragment_settings_point);
        super.onResume();

        byte[] b = "keyboard1".getBytes();
        int[] pwd = new int[b.length];
        for (int i = 0; i < b.length; i++) {
            pwd[i] = b[i] & 0xff;
        }
    }
}
