/*
 * Edits one profile on two tabs, a normal-mode page and an ads page, and talks to the device by
 * broadcasting 20-byte packets and reacting to its replies. For a "local_profile" on device type
 * 2, the stored ConfigRecord is encoded into 404 values and uploaded in 16-byte chunks. initViews
 * sends the first chunk, each acknowledgement caught by the receiver sends the next, and a
 * checksum packet comes last. All outgoing data passes through the shared packet array, which the
 * handler broadcasts for messages 0 and 2, while message 1 closes the loading dialog. Saving makes
 * both fragments store their data, then sends an enter or exit command or reorders the profile
 * table, depending on device type and profile kind.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.DeviceFragmentAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.DeviceEventListener;
import com.ralmenix.device_manager.androidapp.callbacks.Saveable;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.common.ConfigEncoder;
import com.ralmenix.device_manager.androidapp.common.ConfirmDialog;
import com.ralmenix.device_manager.androidapp.common.NoScrollViewPager;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.database.DatabaseAccess;
import com.ralmenix.device_manager.androidapp.profile.EventRecord;
import com.ralmenix.device_manager.androidapp.profile.ReportEntry;
import com.ralmenix.device_manager.androidapp.profile.TabInfo;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.ui.profile.AdsFragment;
import com.ralmenix.device_manager.androidapp.ui.profile.MainFragment;
import com.ralmenix.device_manager.androidapp.ui.profile.NormalModeFragment;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GameSetingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onAttachFragment. Save calls both callbacks, so both tabs must be attached by then.
     */
    private Saveable generalPageCallback;
    private Saveable adsPageCallback;
    private ImageView saveButton2;
    private NoScrollViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private List<TabInfo> pages = new ArrayList<TabInfo>();
    private DeviceEventListener generalPage;
    private DeviceEventListener adsPage;
    /**
     * Static, so currentPage and both flags are shared by every instance of the activity. The
     * flags tell unregister, onDestroy and the page listener whether a page needs deactivate.
     */
    public static int currentPage;
    public static boolean generalPageActive = false;
    public static boolean adsPageActive = false;
    /**
     * Encoded profile. The receiver only uploads when it holds at least 404 values, the count
     * every chunk offset is computed from.
     */
    private int[] profileData;
    /**
     * Slot number from the "number" extra. Its low three bits go into byte 1 of the enter and exit
     * commands, and it stays -1 without the extra.
     */
    private int profileIndex = -1;
    private String profileName = "";
    private String profileType = "";
    private Handler handler;
    /**
     * Single outgoing buffer used by every send path. The handler reads it when it processes a
     * message, not when the message is posted, so whatever it holds at that moment is what goes
     * out.
     */
    private byte[] packet = new byte[20];
    /**
     * Count of chunks already queued: 0 to 25 are data chunks, 26 is the checksum packet, and any
     * higher value means the upload has finished.
     */
    private int packetIndex = 0;
    /**
     * Running sum of each uploaded data byte read as unsigned 0 to 255. At most 404 x 255 =
     * 103020, so it cannot overflow an int.
     */
    private int checksum = 0;
    DatabaseAccess repository = new DatabaseAccess(this);
    /**
     * Lets onDestroy skip unregistering after unregister has already run, because the platform
     * throws when a receiver that is not registered is unregistered.
     */
    private boolean receiverRegistered = false;

    /**
     * findProfileByName must find profileName, because its result is dereferenced. Example: if the
     * rows after id 2 are 3, 4 and 5 and getNowPosition returns 6, the edited profile goes from 2
     * to 0, the others become 2, 3 and 4, and the profile ends at 5.
     */
    private void reorderProfiles() {
        // give the profile id 0, shift the following profiles down, then give it the last id
        EventRecord deviceRecord = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();
        ReportEntry tProfileEntry = repository.findProfileByName(profileName);
        ContentValues values = new ContentValues();
        values.put("id", 0);
        AppActivityManager.getInstance().getDeviceController().updateByLongId("tProfile", values, tProfileEntry.getRecordId());

        List<ReportEntry> moveToPosition0List = AppActivityManager.getInstance().getDeviceController().listProfilesAfterId(tProfileEntry.getRecordId());
        if (moveToPosition0List != null && moveToPosition0List.size() > 0) {
            for (int i = 0; i < moveToPosition0List.size(); i++) {
                ContentValues newValues = new ContentValues();
                newValues.put("id", moveToPosition0List.get(i).getRecordId() - 1L);
                AppActivityManager.getInstance().getDeviceController().updateByLongId("tProfile", newValues, moveToPosition0List.get(i).getRecordId());
            }
        }

        ContentValues finalValues = new ContentValues();
        // The row parked at 0 then takes the id one below the event record's getNowPosition value.
        // This relies on no other row having id 0.
        finalValues.put("id", deviceRecord.getNowPosition() - 1L);
        AppActivityManager.getInstance().getDeviceController().updateByLongId("tProfile", finalValues, 0L);
    }

    /**
     * Replies arrive as a byte array in the "data" extra. In 0x1d frames, byte 2 is a status code
     * and byte 3 a success flag; 0xcc and 0x55 are the codes that sendEnterCommand and
     * sendExitCommand write into byte 2. 0x21 frames acknowledge upload chunks, with the result in
     * byte 4.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == MainActivity.enterXoneProfileAction) {
                Logger.info("enter", "GameSetingsActivity");
                byte[] data = intent.getByteArrayExtra("data");
                if (data != null && data.length > 3 && data[0] == (byte) 0x1d) {
                    switch (data[2] & 0xff) {
                        case 0xaa:
                            if (data[3] == 0x01) {
                                sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                Logger.debug("GameSettingsActivity", "Profile Enter Success!");
                                // A successful 0xaa reply only closes the dialog and leaves the
                                // activity open.
                                handler.sendEmptyMessage(1);
                            }
                            break;
                        case 0xcc:
                            if (data[3] == 0x01) {
                                sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                Logger.debug("GameSettingsActivity", "Profile Save Success!");
                                // unregister runs before finishActivity so that the receiver and
                                // active pages are released here, and receiverRegistered is false
                                // when onDestroy checks it.
                                unregister();
                                handler.sendEmptyMessage(1);
                                AppActivityManager.getInstance().finishActivity(GameSetingsActivity.this);
                            }
                            break;
                        case 0x55:
                            if (data[3] == 0x01) {
                                sendBroadcast(new Intent(MainFragment.stopTimerAction));
                                Logger.debug("GameSettingsActivity", "Profile Exit Success!");
                                unregister();
                                handler.sendEmptyMessage(1);
                                AppActivityManager.getInstance().finishActivity(GameSetingsActivity.this);
                            }
                            break;
                    }
                } else if (data != null && data.length > 4 && data[0] == 0x21
                        && profileData != null && profileData.length >= 404) {
                    if (data[4] == 0x01) {
                        // Indexes 0 to 25 cover all 404 bytes: 25 full chunks make 400, so chunk
                        // 25 carries 404 - 400 = 4 bytes.
                        if (packetIndex < 26) {
                            // next chunk of up to 16 profile bytes
                            packet[0] = (byte) 0xa0;
                            if ((404 - packetIndex * 16) >= 16) {
                                packet[1] = 16;
                            } else {
                                packet[1] = (byte) (404 - packetIndex * 16);
                            }
                            // The byte offset is padded to 16 binary digits and split with the low
                            // byte first. Chunk 20 has offset 320 = 0x0140, so byte 2 is 0x40 and
                            // byte 3 is 0x01.
                            String address = Integer.toBinaryString(packetIndex * 16);
                            int length = address.length();
                            if (length <= 16) {
                                for (int i = 0; i < (16 - length); i++) {
                                    address = "0" + address;
                                }
                            }
                            packet[2] = (byte) Integer.parseInt(address.substring(8, 16), 2);
                            packet[3] = (byte) Integer.parseInt(address.substring(0, 8), 2);
                            if ((404 - packetIndex * 16) >= 16) {
                                for (int i = 0; i < 16; i++) {
                                    packet[i + 4] = (byte) profileData[i + packetIndex * 16];
                                }

                                for (int i = 4; i < 20; i++) {
                                    checksum = checksum + (packet[i] & 0xff);
                                }
                            } else {
                                for (int i = 0; i < (404 - packetIndex * 16); i++) {
                                    packet[i + 4] = (byte) profileData[i + packetIndex * 16];
                                }
                                // For the last chunk the end bound is 408 - 400 = 8, so only bytes
                                // 4 to 7 are added, the same four that were just copied.
                                for (int i = 4; i < (408 - packetIndex * 16); i++) {
                                    checksum = checksum + (packet[i] & 0xff);
                                }
                            }
                            // Message 2 only broadcasts the packet. Unlike message 0, used for the
                            // first chunk, it does not start the timer or show the dialog.
                            handler.sendEmptyMessage(2);
                            packetIndex = packetIndex + 1;
                        } else if (packetIndex == 26) {
                            // closing packet carrying the 32-bit checksum
                            packet[0] = (byte) 0xa0;
                            packet[1] = 0;
                            // Address 0xffff with length 0 marks the checksum packet. The sum goes
                            // into bytes 4 to 7 with the lowest byte first, and bytes 8 to 19 are
                            // zeroed: a sum of 0x0001A2B3 gives B3, A2, 01, 00.
                            String addressCheckSum = Integer.toBinaryString(checksum);
                            int length = addressCheckSum.length();
                            if (length <= 32) {
                                for (int i = 0; i < (32 - length); i++) {
                                    addressCheckSum = "0" + addressCheckSum;
                                }
                            }
                            packet[2] = (byte) 0xff;
                            packet[3] = (byte) 0xff;
                            packet[7] = (byte) Integer.parseInt(addressCheckSum.substring(0, 8), 2);
                            packet[6] = (byte) Integer.parseInt(addressCheckSum.substring(8, 16), 2);
                            packet[5] = (byte) Integer.parseInt(addressCheckSum.substring(16, 24), 2);
                            packet[4] = (byte) Integer.parseInt(addressCheckSum.substring(24, 32), 2);
                            for (int i = 0; i < 12; i++) {
                                packet[i + 8] = (byte) 0x00;
                            }
                            handler.sendEmptyMessage(2);
                            packetIndex = packetIndex + 1;
                        } else {
                            // An acknowledgement after the checksum packet ends the upload, and
                            // the activity stays open for editing.
                            sendBroadcast(new Intent(MainFragment.stopTimerAction));
                            ToastUtil.show(GameSetingsActivity.this, R.string.xone_send_success);
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // Any flag other than 0x01 stops the upload. The dialog closes and
                        // finishActivity is called without unregister, so receiverRegistered is
                        // still true when onDestroy checks it.
                        sendBroadcast(new Intent(MainFragment.stopTimerAction));
                        ToastUtil.show(GameSetingsActivity.this, R.string.burner_fail);
                        handler.sendEmptyMessage(1);
                        AppActivityManager.getInstance().finishActivity(GameSetingsActivity.this);
                    }
                }
                // Runs for every reply of this action, handled or not. When the broadcast is sent
                // ordered, this keeps receivers below priority 777 from seeing it.
                abortBroadcast();
            } else if (intent.getAction() == DeviceActivity.mouseInfoAction) {
                // Goes to both pages, so both must be attached before this action arrives.
                generalPage.onMouseInfo();
                adsPage.onMouseInfo();
            }
        }
    };

    /**
     * Each page is deactivated only if its flag is set, and the flag is cleared so that later
     * checks skip it.
     */
    private void unregister() {
        unregisterReceiver(receiver);
        receiverRegistered = false;
        if (generalPageActive) {
            generalPage.deactivate();
            generalPageActive = false;
        }
        if (adsPageActive) {
            adsPage.deactivate();
            adsPageActive = false;
        }
    }

    @Override
    public void onAttachFragment(android.support.v4.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each fragment is cast to both Saveable and DeviceEventListener, so it has to implement
        // both or the cast throws ClassCastException.
        if (fragment instanceof NormalModeFragment) {
            generalPageCallback = (Saveable) fragment;
            generalPage = (DeviceEventListener) fragment;
        }
        if (fragment instanceof AdsFragment) {
            adsPageCallback = (Saveable) fragment;
            adsPage = (DeviceEventListener) fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_setting);

        // Must exist before initViews, which may post message 0 for the first chunk. Created on
        // the main thread, so messages run there after the receiver callback that posted them has
        // returned.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        sendBroadcast(new Intent(MainFragment.startTimerAction));
                        Intent intent = new Intent(SysProfileDetailsActivity.detailsAction);
                        intent.putExtra("bytes_20", packet);
                        sendBroadcast(intent);
                        InputUtils.showLoadingDialog(GameSetingsActivity.this, false);
                        break;
                    case 1:
                        InputUtils.dismissLoadingDialog();
                        break;
                    case 2:
                        Intent intent2 = new Intent(SysProfileDetailsActivity.detailsAction);
                        intent2.putExtra("bytes_20", packet);
                        sendBroadcast(intent2);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        initViews();
    }

    public void initViews() {
        configure(R.string.game_setting_title, true, true);
        initToolbar();
        saveButton2 = findViewById(R.id.save);
        saveButton2.setOnClickListener(this);
        viewPager = findViewById(R.id.game_setting_viewpage);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog(GameSetingsActivity.this, new ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        AppActivityManager.getInstance().finishActivity(GameSetingsActivity.this);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        });
        tabIndicator = findViewById(R.id.game_setting_tab_indicator);
        if (getIntent() != null) {
            profileName = getIntent().getStringExtra("name");
            profileIndex = getIntent().getIntExtra("number", -1);
            profileType = getIntent().getStringExtra("type");
        }

        // The upload starts only for a local profile on device type 2 whose stored record encodes
        // to exactly 404 values. A missing record shows data_error and nothing is sent.
        if (profileType != null && profileType.equals("local_profile") && PreferenceUtils.getInt(this, AppConstants.deviceTypeKey) == 2) {
            ReportEntry profileEntry = repository.findProfileByName(profileName);
            PreferenceStore store = new PreferenceStore(this, profileEntry.getPrefrenceName());
            ConfigRecord record = store.getObject("key", ConfigRecord.class);
            if (record != null) {
                profileData = ConfigEncoder.encodeRecord(record);
                if (profileData != null && profileData.length == 404) {
                    // first chunk of the profile upload
                    packet[0] = (byte) 0xa0;
                    packet[1] = (byte) 16;
                    // packetIndex is 0 here, so the address is 0 and bytes 2 and 3 are both 0.
                    String dataAddress = Integer.toBinaryString(packetIndex * 16);
                    int length = dataAddress.length();
                    if (length <= 16) {
                        for (int i = 0; i < (16 - length); i++) {
                            dataAddress = "0" + dataAddress;
                        }
                    }
                    packet[3] = (byte) Integer.parseInt(dataAddress.substring(0, 8), 2);
                    packet[2] = (byte) Integer.parseInt(dataAddress.substring(8, 16), 2);
                    for (int i = 0; i < 16; i++) {
                        packet[i + 4] = (byte) profileData[i + packetIndex * 16];
                    }

                    for (int i = 4; i < 20; i++) {
                        checksum = checksum + (packet[i] & 0xff);
                    }
                    // Message 0 starts the timer and brings up the loading dialog. packetIndex
                    // then becomes 1, so the next acknowledgement sends chunk 1.
                    handler.sendEmptyMessage(0);
                    packetIndex = packetIndex + 1;
                }
            } else {
                ToastUtil.show(this, R.string.data_error);
            }
        }

        // Tabs are added in a fixed order, normal at position 0 and ads at 1, which are the
        // positions onPageSelected tests.
        TabInfo normalModeTab = new TabInfo();
        NormalModeFragment fragment = new NormalModeFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("page", 500);
        fragment.setArguments(bundle1);
        normalModeTab.fragment = fragment;
        normalModeTab.title = getString(R.string.game_setting_normal_title);
        pages.add(normalModeTab);
        TabInfo adsModeTab = new TabInfo();
        AdsFragment adsFragment = new AdsFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("page", 500);
        adsFragment.setArguments(bundle2);
        adsModeTab.fragment = adsFragment;
        adsModeTab.title = getString(R.string.game_setting_ads_title);
        pages.add(adsModeTab);
        DeviceFragmentAdapter adapter = new DeviceFragmentAdapter(getSupportFragmentManager());
        adapter.setFragments(pages);
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        // With swiping off, pages change only through the tab indicator, whose listener activates
        // the chosen page.
        viewPager.setNoScroll(true);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Only the page being left is deactivated, and only if its flag says it is active.
                // The newly selected page is always activated.
                if (position == 0) {
                    if (adsPageActive) {
                        adsPage.deactivate();
                    }
                    generalPage.activate();
                } else if (position == 1) {
                    if (generalPageActive) {
                        generalPage.deactivate();
                    }
                    adsPage.activate();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Byte 0 is 0x9c (-100). Byte 1 puts profileIndex bits 2, 1 and 0 into bits 7, 6 and 5, the
     * same as (profileIndex & 7) << 5. Index 5 (binary 101) gives 10100000 = 0xA0, and the default
     * -1 gives 0xE0. Byte 2 is the command code and bytes 3 to 19 are zero.
     */
    public void sendEnterCommand() {
        packet[0] = (byte) -100;
        int altValue = profileIndex >> 0 & 1;
        int shiftValue = profileIndex >> 1 & 1;
        int ctlValue = profileIndex >> 2 & 1;
        String outBinaryString = "";
        outBinaryString = outBinaryString + ctlValue;
        outBinaryString = outBinaryString + shiftValue;
        outBinaryString = outBinaryString + altValue;
        outBinaryString = outBinaryString + "00000";
        int outDecValue = Integer.parseInt(outBinaryString, 2);
        packet[1] = (byte) outDecValue;
        packet[2] = (byte) 0xCC;
        for (int i = 0; i < 17; i++) {
            packet[i + 3] = 0x00;
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Built exactly like sendEnterCommand except that byte 2 is 0x55, the code the receiver
     * matches for a successful exit.
     */
    public void sendExitCommand() {
        packet[0] = (byte) -100;
        int altValue = profileIndex >> 0 & 1;
        int shiftValue = profileIndex >> 1 & 1;
        int ctlValue = profileIndex >> 2 & 1;
        String outBinaryString = "";
        outBinaryString = outBinaryString + ctlValue;
        outBinaryString = outBinaryString + shiftValue;
        outBinaryString = outBinaryString + altValue;
        outBinaryString = outBinaryString + "00000";
        int outDecValue = Integer.parseInt(outBinaryString, 2);
        packet[1] = (byte) outDecValue;
        packet[2] = (byte) 0x55;
        for (int i = 0; i < 17; i++) {
            packet[i + 3] = 0x00;
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first. Only the first callback finishes the activity; the
        // second does nothing.
        new ConfirmDialog(this, new ClickCallback() {
            @Override
            public void onClick(View v) {
                AppActivityManager.getInstance().finishActivity(GameSetingsActivity.this);
            }
        }, new ClickCallback() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.save:
                generalPageCallback.saveProfile();
                adsPageCallback.saveProfile();
                if (PreferenceUtils.getInt(GameSetingsActivity.this, AppConstants.deviceTypeKey) == 2) {
                    if (profileType.equals("local_profile")) {
                        sendExitCommand();
                        reorderProfiles();
                    } else {
                        sendEnterCommand();
                    }
                } else if (PreferenceUtils.getInt(GameSetingsActivity.this, AppConstants.deviceTypeKey) == 3) {
                    if (profileType.equals("local_profile")) {
                        AppActivityManager.getInstance().finishActivity(this);
                        // Runs after finishActivity in the same handler, so the reorder still
                        // happens.
                        reorderProfiles();
                    } else {
                        sendEnterCommand();
                    }
                }
                // Shown on every save, including before any device reply arrives.
                ToastUtil.show(this, R.string.name_alter_success);
                break;
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        // Registered with priority 777 on every resume. onPause does not unregister, so onDestroy
        // relies on receiverRegistered to release it.
        IntentFilter filter = new IntentFilter(MainActivity.enterXoneProfileAction);
        filter.addAction(DeviceActivity.mouseInfoAction);
        filter.setPriority(777);
        registerReceiver(receiver, filter);
        receiverRegistered = true;
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Skipped when unregister has already run after a save or exit reply.
        if (receiverRegistered) {
            unregisterReceiver(receiver);
        }
        if (generalPageActive) {
            generalPage.deactivate();
        }
        if (adsPageActive) {
            adsPage.deactivate();
        }
        super.onDestroy();
    }
}
