/*
 * Hosts the main screen's four tabs, main, gamelib, profile and setting, in a FragmentTabHost. As
 * a HostListener it shows or hides the settings indicator image through setSettingsPoint. It keeps
 * the attached MainFragment so that a new intent refreshes it. Opening the settings tab clears the
 * indicator and its preference flag. Two Back presses within 2 seconds clear the activity stack.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.HostListener;
import com.ralmenix.device_manager.androidapp.callbacks.Refreshable;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.ui.ads.GameLibFragment;
import com.ralmenix.device_manager.newapp.ui.ads.MainFragment;
import com.ralmenix.device_manager.newapp.ui.ads.ProfileFragment;
import com.ralmenix.device_manager.newapp.ui.ads.SettingFragment;

public class HoriMainActivity extends ToolbarActivity implements HostListener {

    /**
     * 重命名profile
     */
    public static String renameAction = "com.ralmenix.device.manager.rename";

    /**
     * 进入Xbox one profile
     */
    public static String xoneProfileAction = "com.ralmenix.device.manager.enter.xone.profile";

    /**
     * 进入键盘profile
     */
    public static String keyboardProfileAction = "com.ralmenix.device.manager.enter.keyboard.profile";

    /**
     * 游戏设置返回值
     */
    public static String gameSettingResponseAction = "com.ralmenix.device.manager.profile.gamesetting.response";

    /**
     * 键位配置
     */
    public static String keymapAction = "com.ralmenix.device.manager.keymap";

    /**
     * profile返回
     */
    public static String responseProfileAction = "com.ralmenix.device.manager.responseProfile";

    /**
     * test ble
     */
    public static String testBleAction = "com.ralmenix.device.manager.testble";

    private FragmentTabHost tabHost;
    /**
     * Only a MainFragment is stored here, so onNewIntent refreshes the main tab's fragment
     * whichever tab is showing. It stays null until that fragment attaches.
     */
    private Refreshable currentFragment;
    /**
     * Time of the last Back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;

    private ImageView settingsPoint;

    @Override
    public void setSettingsPoint(int visibility) {
        // 1 shows the image. Any other value uses GONE, so the image also gives up its layout
        // space.
        if (visibility == 1) {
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

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initViews() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup with the realtabcontent container has to come before addTab, which relies on the
        // fragment manager given here.
        tabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);

        View tabMain = getLayoutInflater().inflate(R.layout.tab_main, null);
        View tabGameLib = getLayoutInflater().inflate(R.layout.tab_gamelib,
                null);
        View tabProfile = getLayoutInflater().inflate(R.layout.tab_profile,
                null);
        View tabSetting = getLayoutInflater().inflate(R.layout.tab_setting,
                null);

        // The tags "main", "gamelib", "profile" and "setting" are the ids that onTabChanged
        // receives.
        tabHost.addTab(tabHost.newTabSpec("main")
                        .setIndicator(tabMain), MainFragment.class,
                null);
        tabHost.addTab(tabHost
                        .newTabSpec("gamelib").setIndicator(tabGameLib),
                GameLibFragment.class, null);
        tabHost.addTab(tabHost
                        .newTabSpec("profile").setIndicator(tabProfile),
                ProfileFragment.class, null);
        tabHost.addTab(tabHost
                        .newTabSpec("setting").setIndicator(tabSetting),
                SettingFragment.class, null);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    // Opening the settings tab stores false under settingsPointKey and hides the
                    // image. The null check covers a tab change before onResume has looked the
                    // image up.
                    case "setting":
                        PreferenceUtils.putBoolean(HoriMainActivity.this, AppConstants.settingsPointKey, false);
                        if (settingsPoint != null) {
                            settingsPoint.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 ms shows the toast and records 10000. A press at 11500 is
        // 1500 ms later, which is not over 2000, so clearActivities runs. A press more than 2000
        // ms after the last toast starts over with a new toast.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(HoriMainActivity.this, R.string.hori_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ActivityStackManager.getInstance().clearActivities();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calls refresh on the stored MainFragment, which must have attached by this point.
        currentFragment.refresh(); // 刷新页面
    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra("data");
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Looked up on every resume. setSettingsPoint uses it without a null check, so it must
        // be set before that is called.
        settingsPoint = (ImageView) findViewById(R.id.fragment_settings_point);
        super.onResume();
    }
}
