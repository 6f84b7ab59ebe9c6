/*
 * Shows a game settings screen with one mode tab, chosen by CodeMapper.selectedCode, followed by
 * an ads tab, and saves both through their Saveable fragments. onAttachFragment captures the two
 * fragments. saveSettings asks each to save, then either sends a save command for device profiles,
 * sends a close command when this profile is the active one, or simply leaves. bleReceiver closes
 * the screen on a save reply with state 1, or on any reset or close reply, and clears saved when a
 * save is refused. The saved flag decides whether Back and the save button leave directly or save
 * first.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.DeviceFragmentAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.NoScrollViewPager;
import com.ralmenix.device_manager.androidapp.profile.TabInfo;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.ChoiceDialog;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.newapp.ui.ads.AdsFragment;
import com.ralmenix.device_manager.newapp.ui.ads.DeviceSettingsFragment;
import com.ralmenix.device_manager.newapp.ui.ads.NormalFragment;
import com.ralmenix.device_manager.newapp.ui.ads.NormalModeFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GameSetingsActivity extends ToolbarActivity implements
        View.OnClickListener {

    private LinearLayout rootLayout;
    private NoScrollViewPager viewPager; // viewpager
    private TabPageIndicator tabIndicator; // tab导航条

    /**
     * Both fields are set in onAttachFragment. saveSettings calls saveProfile on both, so both
     * fragments must be attached before any save.
     */
    private Saveable adsFragment;
    private Saveable normalFragment;

    /**
     * Tabs in display order: at most one mode tab, then the ads tab.
     */
    private List<TabInfo> pages = new ArrayList<>(); // 页面

    /**
     * Being static, the last selected tab index outlives this instance and can be read from other
     * classes. Only the page change listener writes it.
     */
    public static int currentPage = 0; // 当前页

    /**
     * Replaced by the "type" extra, which may be null. saveSettings compares it with
     * "device".equals, so null simply counts as a non-device profile.
     */
    private String type = "";

    /**
     * Shared 20-byte command buffer. Only indices 0 to 2 are ever written. The reset and close
     * commands allocate a fresh array first.
     */
    private byte[] packetBuffer = new byte[20];

    private RequestPacket commandPacket = new RequestPacket();

    /**
     * Becomes true as soon as saveSettings runs, before any reply arrives. A refused save resets
     * it.
     */
    private Boolean saved = false; // 保存标识

    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && intent.getAction().equals(
                    "com.ralmenix.device_manager.new.receiveFromBle")) {
                ResponsePacket responsePacket = intent.getParcelableExtra("Value");
                // Replies are filtered on code 0x1D and this activity's tag, then on byte 2. 0xCC
                // with state 1 closes the screen; 0xDD and 0xDE close it whatever the state.
                switch (responsePacket.getResponseCode()) {
                    case 0x1D:
                        if (responsePacket.getActivity().equals("GameSetingsActivity")) {
                            switch (responsePacket.getBytes()[2]) {
                                case (byte) 0xCC: // 保存
                                    if (responsePacket.getState() == 1) {
                                        Logger.log("saveSuccess", "saveSuccess");
                                        ActivityStackManager.getInstance().removeActivity(GameSetingsActivity.this);
                                    } else {
                                        // A refused save can be retried, and Back asks again.
                                        saved = false;
                                    }
                                    break;
                                case (byte) 0xDD: // 重置
                                    ActivityStackManager.getInstance().removeActivity(GameSetingsActivity.this);
                                    break;
                                case (byte) 0xDE: // 关闭
                                    ActivityStackManager.getInstance().removeActivity(GameSetingsActivity.this);
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Unlike the rename screen, block and area codes are not set here, so this activity's packet
     * carries whatever values it already holds.
     */
    private void sendToBle(int pageNum, byte[] bytes, int requestCode) {
        commandPacket.setBytes(bytes);
        commandPacket.setPageNum(pageNum);
        commandPacket.setRequestCode(requestCode);
        commandPacket.setActivity("GameSetingsActivity");
        Intent sendIntent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        sendIntent.putExtra("Value", commandPacket);
        LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
    }

    /*
     * 保存设置
     */
    private void saveSettings() {
        // Both fragments save before any command is sent. A "device" type then sends the save
        // command and waits for bleReceiver. Otherwise, if ActiveProfile.currentProfile equals the
        // "deviceMode" extra (-1 when absent), the close command is sent. In any other case the
        // screen is removed at once.
        adsFragment.saveProfile();
        normalFragment.saveProfile();
        saved = true;
        if ("device".equals(type)) {
            sendSaveCommand();
        } else {
            if (ActiveProfile.currentProfile == getIntent().getIntExtra("deviceMode", -1)) {
                sendCloseCommand();
            } else {
                ActivityStackManager.getInstance().removeActivity(this);
            }
        }

        // The success toast is shown in every branch, before any device reply has arrived.
        ToastUtil.show(this, R.string.name_alter_success);
    }

    @Override
    public void setToolbarConfig(int titleId,
                                 boolean displayHome, boolean displaySaveButton) {
        // Ignores its arguments and always shows the game settings title with home and save.
        super.setToolbarConfig(R.string.game_setting_title, true, true);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Any of the three mode fragments fills the same slot, since initViews adds at most one of
        // them.
        if (fragment instanceof NormalModeFragment || fragment instanceof DeviceSettingsFragment
                || fragment instanceof NormalFragment) {
            normalFragment = (Saveable) fragment;
        }

        if (fragment instanceof AdsFragment) {
            adsFragment = (Saveable) fragment;
        }

    }

    private void confirmExit() {
        // Once a save has started, leaving needs no confirmation. Otherwise the dialog offers two
        // choices. One saves. The other discards, which for the active profile sends the reset
        // command and leaves only when bleReceiver sees the 0xDD reply; for any other profile it
        // leaves at once.
        if (saved) {
            ActivityStackManager.getInstance().removeActivity(this);
        } else {
            new ChoiceDialog(GameSetingsActivity.this, new ClickCallback() {
                @Override
                public void onClick(View view) {
                    saveSettings();
                }
            }, new ClickCallback() {
                @Override
                public void onClick(View view) {
                    if (ActiveProfile.currentProfile == getIntent().getIntExtra("deviceMode", -1)) {
                        sendResetCommand();
                    } else {
                        ActivityStackManager.getInstance().removeActivity(GameSetingsActivity.this);
                    }
                }
            }).show();
        }
    }

    private ImageView saveButton;

    /*
     * 发送保存profile指令
     */
    private void sendSaveCommand() {
        // Byte 1 is profileId cast to a byte, so the -1 default for a missing "id" extra goes out
        // as 0xFF. Byte 2 selects the action: 0xCC here, 0xDD for reset and 0xDE for close,
        // matching the cases in bleReceiver.
        packetBuffer[0] = (byte) 0x9C;
        packetBuffer[1] = (byte) profileId;
        packetBuffer[2] = (byte) 0xCC;
        sendToBle(1, packetBuffer, 156);
    }

    /*
     * 发送重置profile指令
     */
    private void sendResetCommand() {
        packetBuffer = new byte[20];
        packetBuffer[0] = (byte) 0x9C;
        packetBuffer[1] = (byte) profileId;
        packetBuffer[2] = (byte) 0xDD;
        sendToBle(1, packetBuffer, 156);
    }

    /*
     * 发送关闭profile的指令
     */
    private void sendCloseCommand() {
        packetBuffer = new byte[20];
        packetBuffer[0] = (byte) 0x9C;
        packetBuffer[1] = (byte) profileId;
        packetBuffer[2] = (byte) 0xDE;
        sendToBle(1, packetBuffer, 156);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_game_setting);
    }

    private String profileName;

    private int profileId;

    @Override
    public void initViews() {
        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        viewPager = (NoScrollViewPager) findViewById(R.id.game_setting_viewpage);
        rootLayout = (LinearLayout) findViewById(R.id.game_settingLL);

        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        tabIndicator = (TabPageIndicator) findViewById(R.id.game_setting_tab_indicator);

        // Extras are read before the tabs are built. Without an intent, type stays "" and
        // profileId stays 0.
        if (getIntent() != null) {
            profileName = getIntent().getStringExtra("name");
            type = getIntent().getStringExtra("type");
            profileId = getIntent().getIntExtra("id", -1);
        }

        TabInfo page = new TabInfo();
        // Codes 1992, 1993 and 1994 each add one mode tab, built with a "page" argument of 500.
        // Any other code leaves the ads tab as the only page.
        switch (CodeMapper.selectedCode) {
            case 1992:
                NormalModeFragment normalModeFragment = new NormalModeFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("page", 500);
                normalModeFragment.setArguments(bundle1);
                page.fragment = normalModeFragment;

                page.title = getString(R.string.game_setting_normal_title);
                pages.add(page);
                break;
            case 1993:
                NormalFragment nf1 = new NormalFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("page", 500);
                nf1.setArguments(bundle);
                page.fragment = nf1;

                page.title = getString(R.string.game_setting_normal_title);
                pages.add(page);
                break;
            case 1994:
                DeviceSettingsFragment nf2 = new DeviceSettingsFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("page", 500);
                nf2.setArguments(bundle2);
                page.fragment = nf2;

                page.title = getString(R.string.game_setting_normal_title);
                pages.add(page);
                break;
            default:
                break;
        }

        // The ads tab is always added, and always last.
        TabInfo page1 = new TabInfo();
        AdsFragment adsFragment = new AdsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", 500);
        adsFragment.setArguments(bundle);
        page1.fragment = adsFragment;

        page1.title = getString(R.string.game_setting_ads_title);
        pages.add(page1);

        DeviceFragmentAdapter fpa = new DeviceFragmentAdapter(getSupportFragmentManager());
        fpa.setFragments(pages);
        viewPager.setAdapter(fpa);

        tabIndicator.setViewPager(viewPager);
        viewPager.setNoScroll(true);
        // Keeps currentPage in step with the tab the user selects.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A "num" of 1 uses the large-screen or phone image background; anything else, including a
        // missing extra, uses main_color. setTheme makes its choice from the same extra.
        switch (getIntent().getIntExtra("num", 0)) {
            case 1:
                if (AppUiUtils.isLargeScreen(this)) {
                    rootLayout.setBackground(getResources().getDrawable(
                            R.mipmap.game_bsw_pad));
                } else {
                    rootLayout.setBackground(getResources().getDrawable(
                            R.mipmap.game_bsw_phone));
                }
                break;

            default:
                rootLayout.setBackgroundResource(R.color.main_color);
                break;
        }

        // 注册接收蓝牙数据的广播
        LocalBroadcastManager.getInstance(this).registerReceiver(bleReceiver,
                new IntentFilter("com.ralmenix.device_manager.new.receiveFromBle"));
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // A second tap after saving, while the reply is still pending, leaves without
                // waiting for it.
                if (saved) { // 已保存则退出
                    ActivityStackManager.getInstance().removeActivity(this);
                } else {
                    saveSettings();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of initViews.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bleReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setTheme(int resid) {
        // Ignores the requested theme and picks AppTheme2 when "num" is 1, otherwise AppTheme1, so
        // the theme follows the same extra as the background.
        switch (getIntent().getIntExtra("num", 0)) {
            case 1:
                super.setTheme(R.style.AppTheme2);
                break;

            default:
                super.setTheme(R.style.AppTheme1);
                break;
        }
    }
}
