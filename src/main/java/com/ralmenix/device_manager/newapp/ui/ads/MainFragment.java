/*
 * Drives the main device screen: it pulls the eight profile slots of the current input mode from a
 * BLE device, shows them in a grid, and lets the user save, open or burn a slot, switch the mode,
 * open a device status dialog and start a firmware update. Requests leave through sendToBle as
 * local broadcasts, and bleReceiver answers each reply by sending the next request, so the load is
 * a chain advanced by profileStep and reported on progressDialog. When the closing reply succeeds,
 * the mode's download flag is set and loadProfiles fills the grid from the device manager's store,
 * so a later switch to that mode reads only the store. The current mode lives in the DEVICE_MODE
 * preference (0, 8, 16 or 24), which saveProfile, onItemClick, loadProfiles and the receiver all
 * read, while CodeMapper.selectedCode picks the per-device branches. The receiver registered in
 * initViews has to be in place before initData sends the first request, or the reply that carries
 * the chain on is lost.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.HostListener;
import com.ralmenix.device_manager.androidapp.callbacks.ItemAction;
import com.ralmenix.device_manager.androidapp.callbacks.Refreshable;
import com.ralmenix.device_manager.androidapp.common.ConfirmAlert;
import com.ralmenix.device_manager.androidapp.common.ConnectDialog;
import com.ralmenix.device_manager.androidapp.common.FirmwareUpdateDialog;
import com.ralmenix.device_manager.androidapp.common.FirmwareUpdateTipDialog;
import com.ralmenix.device_manager.androidapp.common.PopupMenu;
import com.ralmenix.device_manager.androidapp.common.ProfileRenameDialog;
import com.ralmenix.device_manager.androidapp.util.ClickFilter;
import com.ralmenix.device_manager.androidapp.util.Logger;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.newapp.adapter.MainGridAdapter;
import com.ralmenix.device_manager.newapp.callbacks.ActionCallback;
import com.ralmenix.device_manager.newapp.callbacks.UpdateListener;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.BleFirmwareUpdater;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.common.CustomStatus93Dialog;
import com.ralmenix.device_manager.newapp.common.CustomStatus94Dialog;
import com.ralmenix.device_manager.newapp.common.CustomStatus97Dialog;
import com.ralmenix.device_manager.newapp.common.CustomStatusDialog;
import com.ralmenix.device_manager.newapp.common.KeyboardStatus93Dialog;
import com.ralmenix.device_manager.newapp.common.KeyboardStatus94Dialog;
import com.ralmenix.device_manager.newapp.common.KeyboardStatusDialog;
import com.ralmenix.device_manager.newapp.common.MessageDialog;
import com.ralmenix.device_manager.newapp.profile.ConfigPacket;
import com.ralmenix.device_manager.newapp.profile.DevicePacket;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.profile.RequestPacket;
import com.ralmenix.device_manager.newapp.profile.ResponsePacket;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;
import com.ralmenix.device_manager.newapp.e.profile.database.TableNames;
import com.ralmenix.device_manager.newapp.ui.BleSearchActivity;
import com.ralmenix.device_manager.newapp.ui.BurnerProfileActivity;
import com.ralmenix.device_manager.newapp.ui.DeviceProSaveRenameActivity;
import com.ralmenix.device_manager.newapp.ui.ProfileDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for its two buttons, as item listener for the mode popup (the grid has
 * its own anonymous listener), and as Refreshable so the host can rerun the device load.
 */
public class MainFragment extends BaseToolbarFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        Refreshable {

    /**
     * tacButton opens a device status dialog and modeButton opens the mode popup; both route to
     * onClick, which tells them apart by view id.
     */
    private Button tacButton, modeButton;
    private GridView profileGrid;
    private MainGridAdapter profileAdapter;
    /**
     * Built in modeButton's first global layout pass, so it stays null until that pass has run.
     */
    private PopupMenu modePopup;

    /**
     * Each field keeps the last dialog of its type that onClick opened, so dismissDialogs can
     * close it later; which field is filled depends on selectedCode and on whether the mode is 24,
     * not on the field's name.
     */
    private KeyboardStatusDialog ps4Dialog;
    private CustomStatusDialog ps3Dialog;
    private CustomStatus94Dialog xinputDialog;
    private KeyboardStatus94Dialog keyboardDialog;
    private KeyboardStatus93Dialog g2KeyboardDialog;
    private CustomStatus93Dialog g2Dialog;
    private CustomStatus97Dialog stickDialog;
    /**
     * Created in initData on each handshake run and reused by every later step, including the mode
     * switches in onItemClick, which show it again and set its progress.
     */
    private ConnectDialog progressDialog;

    /**
     * Taken from the host activity in onActivityCreated; the code 29 success branch sets its
     * settings point to 1 or 0 from the settingsPointKey preference.
     */
    private HostListener hostListener;

    /**
     * Running firmware updater or null. Created when the user accepts the firmware tip, released
     * by message 16 after a failed update, and its receiver is unregistered in onDestroy if it is
     * still set.
     */
    private BleFirmwareUpdater updateTask;

    /**
     * The 20-byte payload of the latest request. Each step of the chain allocates a fresh array,
     * except onItemClick, which writes only bytes 0 and 1 of the array already held here.
     */
    private byte[] sendBuffer;

    /**
     * One RequestPacket reused for every send; sendToBle overwrites its bytes, page, request code
     * and tag before each broadcast.
     */
    private RequestPacket bleMessage = new RequestPacket();

    /**
     * Index of the next slot to request within the current mode, 0 to 8. The slot byte sent is
     * DEVICE_MODE plus this value, and reaching 8 switches from slot requests to the closing
     * request. It is reset to 0 when a load completes and on each mode switch that has to
     * download.
     */
    private int profileStep = 0;

    /**
     * Backing list for the grid. loadProfiles replaces its contents, not the list object, because
     * this object is the one passed to MainGridAdapter; the grid callbacks index into it by
     * position.
     */
    private List<DevicePacket> profiles = new ArrayList<>();

    /**
     * Grid index of the entry whose save action was tapped last. saveProfile reads that entry's
     * content through this index, also when it runs later from onActivityResult, so it has to be
     * set before either path reaches saveProfile.
     */
    private int selectedPosition = -1;

    /**
     * Static, so every instance shares it. DeviceActivity sets it when the device reports a reset;
     * this class clears it when the reload finishes.
     */
    public static boolean sFirmwareUpdating = false;

    /**
     * Progress dialog of a running firmware update; onProgress writes to it and message 16
     * dismisses it. It is created together with updateTask.
     */
    private FirmwareUpdateDialog updateDialog;

    /**
     * Bound to the main looper, so messages are handled on the UI thread whatever thread posts
     * them.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only message 16 is handled, which the update failure dialog posts when confirmed;
            // any other what value is ignored.
            switch (msg.what) {
                // 固件升级失败后释放升级任务
                case 16: {
                    // The null check means a second message 16 does nothing, because the first one
                    // clears updateTask.
                    if (updateTask != null) {
                        updateTask.unregisterReceiver();
                        updateTask = null;
                        updateDialog.dismiss();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Receives the outcome of a firmware update started from the tip dialog. Each result callback
     * checks isAdded() first, since getResources() and getContext() need the fragment attached; a
     * result that arrives after detach shows nothing.
     */
    UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdateSuccess() {
            if (isAdded()) {
                String tip = getResources().getString(R.string.update_success);
                // After a successful update, confirming clears the whole activity stack and starts
                // BleSearchActivity, so the user goes back to the device search screen.
                resultDialog = new MessageDialog(getContext(), tip, new ActionCallback() {
                    @Override
                    public void onAction() {
                        ActivityStackManager.getInstance().clearActivities();
                        Intent intent = new Intent(getContext(), BleSearchActivity.class);
                        startActivity(intent);
                    }
                }, null);
                resultDialog.show();
            }
        }

        @Override
        public void onFailure() {
            if (isAdded()) {
                String tip = getResources().getString(R.string.update_fail);
                // On failure the user stays on this screen; confirming posts message 16 to
                // uiHandler, which unregisters and drops updateTask and dismisses updateDialog.
                resultDialog = new MessageDialog(getContext(), tip,
                        new ActionCallback() {
                            @Override
                            public void onAction() {
                                uiHandler.sendEmptyMessage(16);
                            }
                        }, null, false);
                resultDialog.show();
            }
        }

        @Override
        public void onFirmwareError() {
            if (isAdded()) {
                String tip = getResources().getString(R.string.firm_error);
                // A firmware error ends the same way as a success: the stack is cleared and the
                // search screen is opened.
                resultDialog = new MessageDialog(getContext(), tip, new ActionCallback() {
                    @Override
                    public void onAction() {
                        ActivityStackManager.getInstance().clearActivities();
                        Intent intent = new Intent(getContext(), BleSearchActivity.class);
                        startActivity(intent);
                    }
                }, null);
                resultDialog.show();
            }
        }


        @Override
        public void onProgress(int progress) {
            // Forwarded straight to updateDialog, without the isAdded() check the result callbacks
            // make.
            updateDialog.setProgress(progress);
        }

        // Cancelling changes nothing here; the cancel button of updateDialog is what calls
        // updateTask.cancel().
        @Override
        public void onCancelled() {

        }

    };

    /**
     * True until the handshake has been sent. initData checks it and refresh sets it back, so the
     * device load runs once per refresh rather than on each initData call.
     */
    private boolean firstLoad = true;

    /**
     * Made visible only when a completed load reports selectedCode 1993; otherwise it keeps the
     * visibility the layout gives it.
     */
    private RelativeLayout profile93Layout;

    @Override
    protected void initLayout() {
        // Sets the inherited layoutResId; initViews later looks its views up in rootView, which
        // holds this layout.
        layoutResId = R.layout.fragment_main;
    }

    @Override
    public void initViews() {
        // The tab host belongs to the activity, not to this fragment's layout, so it is found
        // through getActivity(); saveProfile uses it to switch to tab 2 after each save.
        tabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
        profileGrid = (GridView) rootView.findViewById(R.id.fragment_main_gridview);
        tacButton = (Button) rootView.findViewById(R.id.fragment_main_tac);
        tacButton.setOnClickListener(this);
        profile93Layout = (RelativeLayout) rootView.findViewById(R.id.profile93RL);
        // The adapter gets two item actions: the first saves the tapped entry as a local profile,
        // the second opens BurnerProfileActivity for it. Both receive the grid index as
        // backgroundId.
        profileAdapter = new MainGridAdapter(getContext(), profiles, new ItemAction() {
            @Override
            public void onAction(View view, int backgroundId) {
                // 已保存过的配置先让用户选择覆盖保存或重命名，否则直接保存为新的本地配置
                selectedPosition = backgroundId;
                // An entry counts as saved before when the lookup by its name returns an object
                // with a non-empty profile name; the lookup result is used directly, without a
                // null check.
                if (!StringUtils.isEmpty(ActivityStackManager.getInstance().getDeviceManager()
                        .getProfileByNameFromDefault(profiles.get(backgroundId).getProfileName()).getProfileName())) {
                    // The first button overwrites the saved copy (type 0). The second opens the
                    // rename screen with request code 0, and its result comes back through
                    // onActivityResult as a new save. The last argument tells the dialog whether
                    // the name has the underscore-numbered form.
                    profileMenuDialog = new ProfileRenameDialog(getContext(), new ClickCallback() {
                        @Override
                        public void onClick(View v) {
                            saveProfile(0, profiles.get(backgroundId).getProfileName());
                        }
                    }, new ClickCallback() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), DeviceProSaveRenameActivity.class);
                            intent.putExtra("name", profiles.get(backgroundId).getProfileName());
                            startActivityForResult(intent, 0);
                        }
                    }, AppUiUtils.isUnderscoreNumberedName(profiles.get(backgroundId).getProfileName()));
                    profileMenuDialog.show();
                } else {
                    // An entry never saved before is stored at once as a new row (type 1) under
                    // its current name.
                    saveProfile(1, profiles.get(backgroundId).getProfileName());
                }


            }
        }, new ItemAction() {
            @Override
            public void onAction(View view, int backgroundId) {
                // The extra named "position" carries the entry's id, not its grid index.
                Intent intent = new Intent(getContext(), BurnerProfileActivity.class);
                intent.putExtra("position", profiles.get(backgroundId).getId());
                startActivity(intent);
            }
        });
        profileGrid.setAdapter(profileAdapter);
        profileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps for which ClickFilter.isRapidClick, keyed on the grid id, returns true are
                // dropped, so a quick double tap does not open two detail screens.
                if (!ClickFilter.isRapidClick(R.id.fragment_main_gridview)) {
                    Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
                    intent.putExtra("position", profiles.get(position).getId());
                    intent.putExtra("name", profiles.get(position).getProfileName());
                    intent.putExtra("deviceMode", PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
                    intent.putExtra("type", "device");
                    // Byte 31 of the profile content goes out as num after & 0xff, which turns the
                    // signed byte into 0 to 255; a stored byte of -1 arrives as 255. saveProfile
                    // reads the same byte.
                    intent.putExtra("num", profiles.get(position).getProfileContent()[31] & 0xff);
                    getContext().startActivity(intent);
                }
            }
        });
        modeButton = (Button) rootView.findViewById(R.id.fragment_main_mode);
        // The button reflects the stored mode before any load: updateModeButton compares it with
        // ActiveProfile.currentProfile to pick the background, and setModeText sets the label.
        updateModeButton();
        setModeText(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
        modeButton.setOnClickListener(this);
        // The popup is anchored to modeButton, so it is built once the button has been laid out;
        // the listener removes itself at once so later layout passes do not rebuild it.
        modeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                modeButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                modePopup = new PopupMenu(getContext(), modeButton);
                String[] items;
                // selectedCode 1997 gets three entries without the keyboard item, so onItemClick
                // sees only positions 0 to 2 for it; other devices get four, and a position maps
                // to a mode as 0 to 0, 1 to 8, 2 to 16 and 3 to 24.
                if (CodeMapper.selectedCode == 1997) {
                    items = new String[]{
                            getResources().getString(R.string.fragment_profile_ps4),
                            getResources().getString(R.string.fragment_profile_ps3),
                            getResources().getString(R.string.fragment_profile_xinput),
                    };
                } else {
                    items = new String[]{
                            getResources().getString(R.string.fragment_profile_ps4),
                            getResources().getString(R.string.fragment_profile_ps3),
                            getResources().getString(R.string.fragment_profile_xinput),
                            getResources().getString(R.string.fragment_profile_keyboard_new),
                    };
                }
                modePopup.addItems(items);
                // MainFragment.this is the listener here, so popup taps arrive in onItemClick,
                // apart from the grid's anonymous listener.
                modePopup.setOnItemClickListener(MainFragment.this);
            }
        });
        // One receiver, two registrations. BLE replies come through LocalBroadcastManager, and
        // profile-change notices come through the global registration. onReceive tells them apart
        // by action, and onDestroy() unregisters both.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralmenix.device_manager.new.receiveFromBle");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bleReceiver, intentFilter);
        getContext().registerReceiver(bleReceiver, new IntentFilter("com.ralmenix.device_manager.new.change_profile"));
        // Set only after both registration calls have returned; onDestroy unregisters only when it
        // is true.
        receiverRegistered = true;
    }

    @Override
    public void initData() {
        // Runs the handshake once, and refresh sets firstLoad again to repeat it.
        // bleReceiver continues the chain: code 3 replies for pages 1 and 2 ask for the next page,
        // then eight slot requests follow, then a closing request whose code 29 reply finishes the
        // load.
        if (firstLoad) {
            // A new ConnectDialog is made on each handshake run, so a refresh replaces the
            // previous instance instead of reusing it.
            progressDialog = new ConnectDialog(getContext());
            sendBuffer = new byte[20];
            // First request of the chain: bytes 0x82, 0x01 with code 130 on page 1. bleReceiver's
            // code 3 branch picks the next step from byte 1 of the reply.
            sendBuffer[0] = (byte) 0x82;
            sendBuffer[1] = (byte) 0x01;
            sendToBle(1, sendBuffer, 130);
            // Cleared right after sending, so a repeated initData does not start a second chain
            // while the first is still running.
            firstLoad = false;
            progressDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 0 and a non-null Intent is handled; the returned
        // "name" extra is saved as a new row (type 1) for the entry at selectedPosition.
        if (requestCode == 0 && resultCode == 0) {
            if (data != null) {
                saveProfile(1, data.getStringExtra("name"));
            }
        }
    }

    /**
     * Writes the entry at selectedPosition to the local profile table of the current mode, as a
     * new row (type 1) or over the saved row with the same name (type 0), then switches tabHost to
     * tab 2. Before that, the switch on DEVICE_MODE updates the slot bookkeeping of the matching
     * game entry: a NowPos counter and a colon-separated DeletePos list of freed slots. The four
     * mode cases differ only in preference key, selected tab and column prefix, plus the DeletePos
     * join in the mode 8 case.
     */
    private void saveProfile(int type, String profileName) {
        ContentValues profileValues;
        int currentPos;
        //配置类型 0:游戏配置 1:默认配置 2:无对应配置
        int isFlag;
        // Modes 0, 8, 16 and 24 each have their own counter preference and columns; any other mode
        // skips the bookkeeping, leaving currentPos -1 and isFlag 2.
        switch (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)) {
            case 0: {
                // Records a tab index in ProfileFragment's static field: 0, 1, 2 and 3 for modes
                // 0, 8, 16 and 24.
                ProfileFragment.selectedTab = 0;
                //得到PS4的存储位置
                currentPos = PreferenceUtils.getInt(getContext(), "ps4_localProfilePos");
                // currentPos keeps the value read before the increment and becomes the new row's
                // Id: a counter of 4 gives Id 4 and stores 5. An overwrite (type 0) reads the
                // counter without changing it.
                if (type == 1)
                    PreferenceUtils.putInt(getContext(), "ps4_localProfilePos", currentPos + 1);
                ConfigPacket ps4Configuration = null;
                isFlag = 2;
                // The regex strips every '_(digits)' part, so 'Racer_(3)' looks up the game
                // 'Racer'. Paren-numbered names look up the DEFAULT game. Any other name leaves
                // the configuration null and ends the case with isFlag 2.
                if (AppUiUtils.isUnderscoreNumberedName(profileName)) {
                    ps4Configuration = ActivityStackManager.getInstance().getDeviceManager().getGameInfoByName(profileName.replaceAll("(\\_\\([0-9]+\\))", ""));
                    isFlag = 0;
                } else if (AppUiUtils.isParenNumberedName(profileName)) {
                    ps4Configuration = ActivityStackManager.getInstance().getDeviceManager().getGameInfoByName("DEFAULT");
                    isFlag = 1;
                }
                // No game entry, or one whose Id is 0, ends the case without a database update;
                // the local profile row after the switch is still written.
                if (ps4Configuration == null) {
                    break;
                }
                int ps4ConfigId = ps4Configuration.getId();
                if (ps4ConfigId == 0)
                    break;
                ContentValues psValues = new ContentValues();
                psValues.put("Id", ps4ConfigId);
                int position;
                // isFlag 0 parses the underscore form and isFlag 1 the paren form; isFlag cannot
                // be 2 here, because that case has already broken out above.
                if (isFlag == 0) {
                    position = AppUiUtils.parseUnderscoreIndex(profileName);
                } else {
                    position = AppUiUtils.parseParenIndex(profileName);
                }
                //删除位置列表不为空
                if (!StringUtils.isEmpty(ps4Configuration.getPs4DeletePos())) {
                    // Each entry has to parse as an int, or Integer.valueOf throws
                    // NumberFormatException. split drops trailing empty strings, so a stored
                    // '2:7:' reads back as the two entries 2 and 7.
                    String[] deletePositions = ps4Configuration.getPs4DeletePos().split(":");
                    boolean isDeleted = false;
                    for (int i = 0; i < deletePositions.length; i++) {
                        if (position == Integer.valueOf(deletePositions[i])) {
                            isDeleted = true;
                            break;
                        }
                    }
                    //如果保存在删除位置。删除删除位置的一个值
                    if (isDeleted) {
                        // The freed slot is being taken, so it is dropped from the list and every
                        // kept entry is followed by ':'; '2:5:7' with position 5 becomes '2:7:'.
                        StringBuilder deletePos = new StringBuilder();
                        for (int i = 0; i < deletePositions.length; i++) {
                            if (Integer.valueOf(deletePositions[i]) != position) {
                                deletePos.append(deletePositions[i]).append(":");
                            }
                        }
                        String deletePosString = deletePos.toString();
                        psValues.put("PS4_DeletePos", deletePosString);
                    } else {
                        //如果不是，判断是否需要+1
                        if (ps4Configuration.getPs4NowPos() == position) {
                            position++;
                            psValues.put("PS4_NowPos", position);
                        }
                    }
                } else if (type == 1) {
                    //如果删除表中没有值，判断是否需要+1
                    if (ps4Configuration.getPs4NowPos() == position) {
                        position++;
                        psValues.put("PS4_NowPos", position);
                    } else {
                        // With no freed slots listed and a position that is not the counter, the
                        // position itself is stored as the DeletePos value, put as an int rather
                        // than a string.
                        psValues.put("PS4_DeletePos", position);
                    }
                }
                // Runs whenever the case gets this far, even when only Id was put, as for an
                // overwrite (type 0) with an empty DeletePos list; the row matched by Id then just
                // gets its own Id written again.
                ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), psValues, "Id=?", new String[]{String.valueOf(ps4ConfigId)});
                break;
            }
            // Same steps as mode 0 with the ps3 preference key, PS3 columns and tab 1; only the
            // DeletePos rebuild differs.
            case 8: {
                ProfileFragment.selectedTab = 1;
                currentPos = PreferenceUtils.getInt(getContext(), "ps3_localProfilePos");
                if (type == 1)
                    PreferenceUtils.putInt(getContext(), "ps3_localProfilePos", currentPos + 1);
                ConfigPacket ps3Configuration = null;
                isFlag = 2;
                if (AppUiUtils.isUnderscoreNumberedName(profileName)) {
                    ps3Configuration = ActivityStackManager.getInstance().getDeviceManager().getGameInfoByName(profileName.replaceAll("(\\_\\([0-9]+\\))", ""));
                    isFlag = 0;
                } else if (AppUiUtils.isParenNumberedName(profileName)) {
                    ps3Configuration = ActivityStackManager.getInstance().getDeviceManager().getGameInfoByName("DEFAULT");
                    isFlag = 1;
                }
                if (ps3Configuration == null) {
                    break;
                }
                int ps3ConfigId = ps3Configuration.getId();
                if (ps3ConfigId == 0)
                    break;
                ContentValues ps3Values = new ContentValues();
                ps3Values.put("Id", ps3ConfigId);
                int position;
                if (isFlag == 0) {
                    position = AppUiUtils.parseUnderscoreIndex(profileName);
                } else {
                    position = AppUiUtils.parseParenIndex(profileName);
                }
                //删除位置列表不为空
                if (!StringUtils.isEmpty(ps3Configuration.getPs3DeletePos())) {
                    String[] deletePositions = ps3Configuration.getPs3DeletePos().split(":");
                    boolean isDeleted = false;
                    for (int i = 0; i < deletePositions.length; i++) {
                        if (position == Integer.valueOf(deletePositions[i])) {
                            isDeleted = true;
                            break;
                        }
                    }
                    //如果保存在删除位置。删除删除位置的一个值
                    if (isDeleted) {
                        StringBuilder deletePos = new StringBuilder();
                        for (int i = 0; i < deletePositions.length; i++) {
                            if (Integer.valueOf(deletePositions[i]) != position) {
                                // Here ':' follows every kept entry except the one at the last
                                // index of the old list: '2:5:7' without 5 gives '2:7', while
                                // '2:5:7' without 7 gives '2:5:', because the last index is the
                                // one removed.
                                if (i == deletePositions.length - 1) {
                                    deletePos.append(deletePositions[i]);
                                } else {
                                    deletePos.append(deletePositions[i]).append(":");
                                }
                            }
                        }
                        String deletePosString = deletePos.toString();
                        ps3Values.put("PS3_DeletePos", deletePosString);
                    } else {
                        if (ps3Configuration.getPs3NowPos() == position) {
                            position++;
                            ps3Values.put("PS3_NowPos", position);
                        }
                    }
                } else if (type == 1) {
                    //如果删除表中没有值，判断是否需要+1
                    if (ps3Configuration.getPs3NowPos() == position) {
                        position++;
                        ps3Values.put("PS3_NowPos", position);
                    } else {
                        ps3Values.put("PS3_DeletePos", position);
                    }
                }
                ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), ps3Values, "Id=?", new String[]{String.valueOf(ps3ConfigId)});
                break;
            }
            // Same steps as mode 0 with the xinput preference key, XINPUT columns and tab 2.
            case 16: {
                ProfileFragment.selectedTab = 2;
                currentPos = PreferenceUtils.getInt(getContext(), "xinput_localProfilePos");
                if (type == 1)
                    PreferenceUtils.putInt(getContext(), "xinput_localProfilePos", currentPos + 1);
                ConfigPacket xinputConfiguration = null;
                isFlag = 2;
                if (AppUiUtils.isUnderscoreNumberedName(profileName)) {
                    xinputConfiguration = ActivityStackManager.getInstance().getDeviceManager().getGameInfoByName(profileName.replaceAll("(\\_\\([0-9]+\\))", ""));
                    isFlag = 0;
                } else if (AppUiUtils.isParenNumberedName(profileName)) {
                    xinputConfiguration = ActivityStackManager.getInstance().getDeviceManager().getGameInfoByName("DEFAULT");
                    isFlag = 1;
                }
                if (xinputConfiguration == null) {
                    break;
                }
                int xinputConfigId = xinputConfiguration.getId();
                if (xinputConfigId == 0)
                    break;
                ContentValues xinputValues = new ContentValues();
                xinputValues.put("Id", xinputConfigId);
                int position;
                if (isFlag == 0) {
                    position = AppUiUtils.parseUnderscoreIndex(profileName);
                } else {
                    position = AppUiUtils.parseParenIndex(profileName);
                }
                //删除位置列表不为空
                if (!StringUtils.isEmpty(xinputConfiguration.getXinputDeletePos())) {
                    String[] deletePositions = xinputConfiguration.getXinputDeletePos().split(":");
                    boolean isDeleted = false;
                    for (int i = 0; i < deletePositions.length; i++) {
                        if (position == Integer.valueOf(deletePositions[i])) {
                            isDeleted = true;
                            break;
                        }
                    }
                    //如果保存在删除位置。删除删除位置的一个值
                    if (isDeleted) {
                        StringBuilder deletePos = new StringBuilder();
                        for (int i = 0; i < deletePositions.length; i++) {
                            if (Integer.valueOf(deletePositions[i]) != position) {
                                deletePos.append(deletePositions[i]).append(":");
                            }
                        }
                        String deletePosString = deletePos.toString();
                        xinputValues.put("XINPUT_DeletePos", deletePosString);
                    } else {
                        if (xinputConfiguration.getXinputNowPos() == position) {
                            position++;
                            xinputValues.put("XINPUT_NowPos", position);
                        }
                    }
                } else if (type == 1) {
                    //如果删除表中没有值，判断是否需要+1
                    if (xinputConfiguration.getXinputNowPos() == position) {
                        position++;
                        xinputValues.put("XINPUT_NowPos", position);
                    } else {
                        xinputValues.put("XINPUT_DeletePos", position);
                    }
                }
                ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), xinputValues, "Id=?", new String[]{String.valueOf(xinputConfigId)});
                break;
            }
            // Same steps as mode 0 with the keyboard preference key, KEYBOARD columns and tab 3.
            case 24: {
                ProfileFragment.selectedTab = 3;
                currentPos = PreferenceUtils.getInt(getContext(), "keyboard_localProfilePos");
                if (type == 1)
                    PreferenceUtils.putInt(getContext(), "keyboard_localProfilePos", currentPos + 1);
                ConfigPacket keyboardConfiguration = null;
                isFlag = 2;
                if (AppUiUtils.isUnderscoreNumberedName(profileName)) {
                    keyboardConfiguration = ActivityStackManager.getInstance().getDeviceManager().getGameInfoByName(profileName.replaceAll("(\\_\\([0-9]+\\))", ""));
                    isFlag = 0;
                } else if (AppUiUtils.isParenNumberedName(profileName)) {
                    keyboardConfiguration = ActivityStackManager.getInstance().getDeviceManager().getGameInfoByName("DEFAULT");
                    isFlag = 1;
                }
                if (keyboardConfiguration == null) {
                    break;
                }
                int keyboardConfigId = keyboardConfiguration.getId();
                if (keyboardConfigId == 0)
                    break;
                ContentValues keyboardValues = new ContentValues();
                keyboardValues.put("Id", keyboardConfigId);
                int position;
                if (isFlag == 0) {
                    position = AppUiUtils.parseUnderscoreIndex(profileName);
                } else {
                    position = AppUiUtils.parseParenIndex(profileName);
                }
                //删除位置列表不为空
                if (!StringUtils.isEmpty(keyboardConfiguration.getKeyboardDeletePos())) {
                    String[] deletePositions = keyboardConfiguration.getKeyboardDeletePos().split(":");
                    boolean isDeleted = false;
                    for (int i = 0; i < deletePositions.length; i++) {
                        if (position == Integer.valueOf(deletePositions[i])) {
                            isDeleted = true;
                            break;
                        }
                    }
                    //如果保存在删除位置。删除删除位置的一个值
                    if (isDeleted) {
                        StringBuilder deletePos = new StringBuilder();
                        for (int i = 0; i < deletePositions.length; i++) {
                            if (Integer.valueOf(deletePositions[i]) != position) {
                                deletePos.append(deletePositions[i]).append(":");
                            }
                        }
                        String deletePosString = deletePos.toString();
                        keyboardValues.put("KEYBOARD_DeletePos", deletePosString);
                    } else {
                        if (keyboardConfiguration.getKeyboardNowPos() == position) {
                            position++;
                            keyboardValues.put("KEYBOARD_NowPos", position);
                        }
                    }
                } else if (type == 1) {
                    //如果删除表中没有值，判断是否需要+1
                    if (keyboardConfiguration.getKeyboardNowPos() == position) {
                        position++;
                        keyboardValues.put("KEYBOARD_NowPos", position);
                    } else {
                        keyboardValues.put("KEYBOARD_DeletePos", position);
                    }
                }
                ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getGameLibTable(), keyboardValues, "Id=?", new String[]{String.valueOf(keyboardConfigId)});
                break;
            }
            default:
                currentPos = -1;
                isFlag = 2;
                break;
        }
        // A new row takes currentPos as its Id, which is -1 when the mode matched no case.
        if (type == 1) {
            profileValues = new ContentValues();
            profileValues.put("ProfileName", profileName);
            profileValues.put("Id", currentPos);
            // The position byte is read from the entry's content before withProfileName builds the
            // renamed content, and is passed to withPosition afterwards.
            byte num = profiles.get(selectedPosition).getProfileContent()[31];
            byte[] content = profiles.get(selectedPosition).getProfileContent();
            content = ProfileDao.withProfileName(content, profileName);
            content = ProfileDao.withPosition(content, num);
            profileValues.put("ProfileContent", content);
            profileValues.put("type", isFlag);
            profileValues.put("State", 0);
            // Game and ProfilePos are set only for the two numbered name forms; any other name
            // leaves both columns out of the row.
            if (AppUiUtils.isUnderscoreNumberedName(profileName)) {
                profileValues.put("Game", profileName.replaceAll("(\\_\\([0-9]+\\))", ""));
                profileValues.put("ProfilePos", AppUiUtils.parseUnderscoreIndex(profileName));
            } else if (AppUiUtils.isParenNumberedName(profileName)) {
                profileValues.put("Game", "DEFAULT");
                profileValues.put("ProfilePos", AppUiUtils.parseParenIndex(profileName));
            }
            // deviceType tags the row with the current device code; the overwrite branch below
            // matches rows by name and this code together.
            profileValues.put("deviceType", CodeMapper.selectedCode);
            ActivityStackManager.getInstance().getDeviceManager().insert(TableNames.getLocalProfileTableForType(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)), profileValues);
        } else {
            // temPacket is used without a null check. This path is reached only after
            // getProfileByNameFromDefault reported a saved name for the entry.
            ExtendedPacket temPacket = ActivityStackManager.getInstance().getDeviceManager().getProfileByName(profileName, PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
            profileValues = new ContentValues();
            profileValues.put("ProfileName", profileName);
            profileValues.put("Id", temPacket.getId());
            byte num = profiles.get(selectedPosition).getProfileContent()[31];
            byte[] content = profiles.get(selectedPosition).getProfileContent();
            content = ProfileDao.withProfileName(content, profileName);
            content = ProfileDao.withPosition(content, num);
            profileValues.put("ProfileContent", content);
            profileValues.put("type", isFlag);
            profileValues.put("State", 0);
            if (AppUiUtils.isUnderscoreNumberedName(profileName)) {
                profileValues.put("Game", profileName.replaceAll("(\\_\\([0-9]+\\))", ""));
                // With an underscore-numbered name isFlag is 0 or 2, never 1, so the index here
                // always comes from parseUnderscoreIndex.
                profileValues.put("ProfilePos", isFlag == 1 ? AppUiUtils.parseParenIndex(profileName) : AppUiUtils.parseUnderscoreIndex(profileName));
            } else if (AppUiUtils.isParenNumberedName(profileName)) {
                profileValues.put("Game", "DEFAULT");
                profileValues.put("ProfilePos", AppUiUtils.parseParenIndex(profileName));
            }
            profileValues.put("deviceType", CodeMapper.selectedCode);
            // The row is found by name and device code, not by Id; removeLocalProfile then gets
            // the Id of the row that was looked up before the update.
            ActivityStackManager.getInstance().getDeviceManager().update(TableNames.getLocalProfileTableForType(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)), profileValues, "ProfileName=? and deviceType=?", new String[]{profileName, String.valueOf(CodeMapper.selectedCode)});
            ProfileDao.removeLocalProfile(getContext(), PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE), temPacket.getId());
        }
        // Both branches end by switching the host tabs to tab 2.
        tabHost.setCurrentTab(2);
    }

    /**
     * Last result dialog from updateListener; onDestroyView dismisses it.
     */
    private MessageDialog resultDialog;

    /**
     * Packs payload, page, request code and the 'Fragment_main' tag into bleMessage and sends it
     * as a local broadcast under the send2Ble action. Replies carry a tag as well, and the code 29
     * branch of bleReceiver acts only on replies whose tag is 'Fragment_main'.
     */
    private void sendToBle(int page, byte[] bytes, int code) {
        bleMessage.setBytes(bytes);
        bleMessage.setPageNum(page);
        bleMessage.setRequestCode(code);
        bleMessage.setActivity("Fragment_main");
        Intent intent = new Intent("com.ralmenix.device_manager.new.send2Ble");
        intent.putExtra("Value", bleMessage);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Handles both the BLE replies and the profile-change notice. The response extra is read
     * before the action check, so the change_profile intent goes through the same
     * getParcelableExtra call. Reply codes 3, 25 and 29 drive the handshake pages, the slot loop
     * and the closing step; other codes are ignored.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                ResponsePacket responsePacketValue = intent.getParcelableExtra("Value");
                if (intent.getAction().equals("com.ralmenix.device_manager.new.receiveFromBle")) {
                    switch (responsePacketValue.getResponseCode()) {
                        case 3: {
                            // Byte 1 of a code 3 reply picks the next step: 1 asks for page 2, 2
                            // either starts the slot requests (device 1997) or asks for page 3,
                            // and 3 starts the slot requests. Any other value sends nothing, so
                            // the chain stops there.
                            byte statePage = responsePacketValue.getBytes()[1];
                            switch (statePage) {
                                case 1: {
                                    sendBuffer = new byte[20];
                                    sendBuffer[0] = (byte) 0x82;
                                    sendBuffer[1] = (byte) 0x02;
                                    progressDialog.setProgress(10);
                                    sendToBle(1, sendBuffer, 130);
                                    break;
                                }
                                case 2: {
                                    // Device 1997 skips the third page and goes straight to the
                                    // first slot request, moving the progress from 10 to 22.
                                    if (CodeMapper.selectedCode == 1997) {
                                        sendBuffer = new byte[20];
                                        sendBuffer[0] = (byte) 0x98;
                                        sendBuffer[1] = (byte) (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) + profileStep);
                                        progressDialog.setProgress(22);
                                        sendToBle(1, sendBuffer, 152);
                                    } else {
                                        // The page 3 request goes out with code 152, the same code
                                        // the slot requests use.
                                        sendBuffer = new byte[20];
                                        sendBuffer[0] = (byte) 0x82;
                                        sendBuffer[1] = (byte) 0x03;
                                        progressDialog.setProgress(15);
                                        sendToBle(1, sendBuffer, 152);
                                    }
                                    break;
                                }
                                case 3: {
                                    sendBuffer = new byte[20];
                                    sendBuffer[0] = (byte) 0x98;
                                    // First slot request; the slot byte is the mode plus
                                    // profileStep, so with profileStep 0 and mode 8 it is 8.
                                    sendBuffer[1] = (byte) (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) + profileStep);
                                    progressDialog.setProgress(22);
                                    sendToBle(1, sendBuffer, 152);
                                    break;
                                }

                            }
                            break;
                        }
                        case 25: {
                            // State 1 moves on to the next slot; profileStep counts confirmed
                            // slots, so it is 8 after the eighth success.
                            if (responsePacketValue.getState() == 1) {//success
                                profileStep++;
                                Logger.info("Success_Pos", profileStep + "");
                            } else {
                                //失败则重新请求当前位置
                                if (profileStep == 8 || profileStep > 8) {
                                    // A failed reply once all eight slots are confirmed is
                                    // ignored. Otherwise the same slot is requested again, without
                                    // a retry limit and without changing the progress.
                                    return;
                                }
                                Logger.error("Fail_Pos", profileStep + "");
                                sendBuffer = new byte[20];
                                sendBuffer[0] = (byte) 0x98;
                                sendBuffer[1] = (byte) (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) + profileStep);
                                sendToBle(1, sendBuffer, 152);
                                return;
                            }
                            // Eight confirmed slots send the closing request (bytes 0x9c, 0x0d,
                            // 0x55, code 156) at 99 percent; the code 29 branch then finishes the
                            // load.
                            if (profileStep == 8) {
                                sendBuffer = new byte[20];
                                sendBuffer[0] = (byte) 0x9c;
                                sendBuffer[1] = (byte) 0x0d;
                                sendBuffer[2] = (byte) 0x55;
                                progressDialog.setProgress(99);
                                sendToBle(1, sendBuffer, 156);
                            } else {
                                sendBuffer = new byte[20];
                                sendBuffer[0] = (byte) 0x98;
                                sendBuffer[1] = (byte) (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) + profileStep);
                                // Progress rises by 8 per slot: after the first success
                                // profileStep is 1 and the progress 38, after the seventh it is
                                // 86, and the closing request then sets 99.
                                progressDialog.setProgress(profileStep * 8 + 30);
                                sendToBle(1, sendBuffer, 152);
                            }
                            break;
                        }
                        case 29: {
                            // Only replies tagged 'Fragment_main' count, so a code 29 reply meant
                            // for another screen leaves this load alone; a reply with another
                            // state does nothing, and progressDialog stays open.
                            if (responsePacketValue.getActivity().equals("Fragment_main")) {
                                if (responsePacketValue.getState() == 1) {//success
                                    if (PreferenceUtils.getBoolean(getContext(), AppConstants.settingsPointKey)) {
                                        hostListener.setSettingsPoint(1);
                                    } else {
                                        hostListener.setSettingsPoint(0);
                                    }
                                    progressDialog.setProgress(100);
                                    progressDialog.dismiss();
                                    // Clearing sFirmwareUpdating and profileStep here lets the
                                    // next load start again at slot 0.
                                    sFirmwareUpdating = false;
                                    profileStep = 0;

                                    // The deviceTypeName view sits in the activity's layout.
                                    // Device codes other than the five listed leave its text as it
                                    // was.
                                    TextView textView = (TextView) getActivity().findViewById(R.id.deviceTypeName);
                                    switch (CodeMapper.selectedCode) {
                                        case 1990: {
                                            textView.setText(getResources().getString(R.string.device_type_name_PRO4));
                                            break;
                                        }
                                        case 1992: {
                                            textView.setText(getResources().getString(R.string.device_type_name_M2));
                                            break;
                                        }
                                        case 1993: {
                                            textView.setText(getResources().getString(R.string.device_type_name_G2));
                                            profile93Layout.setVisibility(View.VISIBLE);
                                            break;
                                        }
                                        case 1994: {
                                            textView.setText(getResources().getString(R.string.device_type_name_K2));
                                            break;
                                        }
                                        case 1997: {
                                            textView.setText(getResources().getString(R.string.device_type_name_STICK));
                                            break;
                                        }
                                    }
                                    // Marks this mode as downloaded, so onItemClick later loads it
                                    // from the store instead of asking the device; a mode outside
                                    // the four cases sets no flag.
                                    switch (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)) {
                                        case 0: {
                                            PreferenceUtils.putBoolean(getContext(), "ps4_download", true);
                                            break;
                                        }
                                        case 8: {
                                            PreferenceUtils.putBoolean(getContext(), "ps3_download", true);
                                            break;
                                        }
                                        case 16: {
                                            PreferenceUtils.putBoolean(getContext(), "xinput_download", true);
                                            break;
                                        }
                                        case 24: {
                                            PreferenceUtils.putBoolean(getContext(), "keyboard_download", true);
                                            break;
                                        }
                                    }
                                    loadProfiles(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
                                    // The grid is filled from the store right after the download,
                                    // and the restart preference is set to false.
                                    PreferenceUtils.putBoolean(getContext(), "restart", false);
                                    String updateVersion = AppUiUtils.readUpdateVersion(getContext());
                                    // The firmware tip is offered only when readUpdateVersion
                                    // returns "1" and updateFlagKey is set. The second callback
                                    // does nothing.
                                    if (updateVersion.equals("1")) {
                                        if (PreferenceUtils.getBoolean(getContext(), AppConstants.updateFlagKey)) {
                                            // Accepting the tip, unless it counts as a rapid
                                            // click, makes a new BleFirmwareUpdater with
                                            // updateListener, shows updateDialog, whose button
                                            // calls updateTask.cancel(), and then calls restart().
                                            // The dialog is shown first so that onProgress has a
                                            // dialog to write to.
                                            new FirmwareUpdateTipDialog(getContext(), new ClickCallback() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (!ClickFilter.isRapidClick(v.getId())) {
                                                        updateTask = new BleFirmwareUpdater(getContext());
                                                        updateTask.setCallback(updateListener);
                                                        updateDialog = new FirmwareUpdateDialog(getContext(), new ClickCallback() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                updateTask.cancel();
                                                            }
                                                        }, true);
                                                        updateDialog.show();
                                                        updateTask.restart();
                                                    }
                                                }
                                            }, new ClickCallback() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).show();
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                } else if (intent.getAction().equals("com.ralmenix.device_manager.new.change_profile")) {
                    // A change_profile notice reloads the grid only when the device's active
                    // profile equals the mode shown; otherwise a toast names the active mode and
                    // the grid stays as it is.
                    if (ActiveProfile.currentProfile == PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE)) {
                        loadProfiles(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
                    } else {
                        switch (ActiveProfile.currentProfile) {
                            case 0: {
                                ToastUtil.show(getContext(), R.string.type_ps4_tip);
                                break;
                            }
                            case 8: {
                                ToastUtil.show(getContext(), R.string.type_ps3_tip);
                                break;
                            }
                            case 16: {
                                ToastUtil.show(getContext(), R.string.type_xinput_tip);
                                break;
                            }
                            case 24: {
                                ToastUtil.show(getContext(), R.string.type_keyboard_tip_new);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void setToolbarConfig(int titleResId, boolean hasArrow, boolean hasSetting) {
        // Ignores the values passed in and always sets the main title, with hasArrow and
        // hasSetting false.
        super.setToolbarConfig(R.string.fragment_main_title, false, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The cast throws ClassCastException unless getActivity() returns a HostListener.
        hostListener = (HostListener) getActivity();
    }

    /**
     * Closes each dialog and the mode popup that has been created; fields that are still null are
     * skipped, and the fields keep their references afterwards.
     */
    private void dismissDialogs() {
        if (ps4Dialog != null) {
            ps4Dialog.dismiss();
        }
        if (ps3Dialog != null) {
            ps3Dialog.dismiss();
        }
        if (xinputDialog != null) {
            xinputDialog.dismiss();
        }
        if (keyboardDialog != null) {
            keyboardDialog.dismiss();
        }
        if (g2KeyboardDialog != null) {
            g2KeyboardDialog.dismiss();
        }
        if (g2Dialog != null) {
            g2Dialog.dismiss();
        }
        if (stickDialog != null) {
            stickDialog.dismiss();
        }
        if (profileMenuDialog != null) {
            profileMenuDialog.dismiss();
        }
        if (modePopup != null) {
            modePopup.dismissIfShowing();
        }
    }

    @Override
    public void refresh() {
        // Dialogs opened for the old data are closed before the load chain starts again.
        dismissDialogs();
        firstLoad = true;
        initData();
    }

    private FragmentTabHost tabHost;

    @Override
    public void onResume() {
        super.onResume();
        // A currentProfile of -1 skips the reload; otherwise the grid is rebuilt from the store on
        // every resume, for example when returning from the detail or burner screen.
        if (-1 != ActiveProfile.currentProfile) {
            loadProfiles(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The result dialog is closed here, when the view goes away, rather than in onDestroy.
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The tac button picks a status dialog from selectedCode: devices 1992, 1993 and 1994 get
        // a keyboard-style dialog in mode 24 and a mode-aware one otherwise, and 1997 always gets
        // its own mode-aware dialog. Any other device code, such as 1990, opens nothing.
        int i = v.getId();
        if (i == R.id.fragment_main_tac) {//查看模式
            //这里根据不同设备显示不同的界面
            switch (CodeMapper.selectedCode) {
                case 1992: {
                    if (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) == 24) {
                        ps4Dialog = new KeyboardStatusDialog(getContext());
                        ps4Dialog.show();
                    } else {
                        ps3Dialog = new CustomStatusDialog(getContext(), PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
                        ps3Dialog.show();
                    }
                    break;
                }
                case 1993: {
                    if (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) == 24) {
                        g2KeyboardDialog = new KeyboardStatus93Dialog(getContext());
                        g2KeyboardDialog.show();
                    } else {
                        g2Dialog = new CustomStatus93Dialog(getContext(), PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
                        g2Dialog.show();
                    }
                    break;
                }
                case 1994: {
                    if (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) == 24) {
                        keyboardDialog = new KeyboardStatus94Dialog(getContext());
                        keyboardDialog.show();
                    } else {
                        xinputDialog = new CustomStatus94Dialog(getContext(), PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
                        xinputDialog.show();
                    }
                    break;
                }
                case 1997: {
                    stickDialog = new CustomStatus97Dialog(getContext(), PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
                    stickDialog.show();
                    break;
                }
            }
        } else if (i == R.id.fragment_main_mode) {
            // modePopup is null until modeButton's first layout pass has run.
            modePopup.showBelow(v);
        }
    }

    /**
     * The popup position is turned into mode 0, 8, 16 or 24 and stored in DEVICE_MODE first, so
     * the load and the labels below all read the new mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0: {
                PreferenceUtils.putInt(getContext(), AppConstants.DEVICE_MODE, 0);
                if (PreferenceUtils.getBoolean(getContext(), "ps4_download")) {
                    loadProfiles(0);
                } else {//请求8个profile数据包   request device profiles
                    profileStep = 0;
                    // Reuses sendBuffer and progressDialog from the handshake, writing only bytes
                    // 0 and 1; the slot byte is the mode plus step 0, and the code 25 branch of
                    // bleReceiver carries on from here just as after the handshake.
                    sendBuffer[0] = (byte) 0x98;
                    sendBuffer[1] = (byte) (profileStep + 0);
                    progressDialog.show();
                    progressDialog.setProgress(22);
                    sendToBle(1, sendBuffer, 152);
                }
                break;
            }
            case 1: {
                PreferenceUtils.putInt(getContext(), AppConstants.DEVICE_MODE, 8);
                if (PreferenceUtils.getBoolean(getContext(), "ps3_download")) {
                    loadProfiles(8);
                } else {//请求8个profile数据包   request device profiles
                    profileStep = 0;
                    sendBuffer[0] = (byte) 0x98;
                    // Slot byte for mode 8 at step 0 is 8; the code 25 branch then asks for slots
                    // 9 to 15 in turn.
                    sendBuffer[1] = (byte) (profileStep + 8);
                    progressDialog.show();
                    progressDialog.setProgress(22);
                    sendToBle(1, sendBuffer, 152);
                }
                break;
            }
            case 2: {
                PreferenceUtils.putInt(getContext(), AppConstants.DEVICE_MODE, 16);
                if (PreferenceUtils.getBoolean(getContext(), "xinput_download")) {
                    loadProfiles(16);
                } else {//请求8个profile数据包   request device profiles
                    profileStep = 0;
                    sendBuffer[0] = (byte) 0x98;
                    sendBuffer[1] = (byte) (profileStep + 16);
                    progressDialog.show();
                    progressDialog.setProgress(22);
                    sendToBle(1, sendBuffer, 152);
                }
                break;
            }
            case 3: {
                PreferenceUtils.putInt(getContext(), AppConstants.DEVICE_MODE, 24);
                if (PreferenceUtils.getBoolean(getContext(), "keyboard_download")) {
                    loadProfiles(24);
                } else {//请求8个profile数据包   request device profiles
                    profileStep = 0;
                    sendBuffer[0] = (byte) 0x98;
                    sendBuffer[1] = (byte) (profileStep + 24);
                    progressDialog.show();
                    progressDialog.setProgress(22);
                    sendToBle(1, sendBuffer, 152);
                }
                break;
            }
        }
        updateModeButton();
        setModeText(PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE));
        //切换不同的配置
        if (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) != ActiveProfile.currentProfile) {
            // When the chosen mode differs from the device's active profile, the button gets the
            // unclick background and a ConfirmAlert shows the mode tip; this repeats the
            // background choice updateModeButton has just made.
            modeButton.setBackground(getResources().getDrawable(R.mipmap.button_mode_unclick));
            ConfirmAlert confirmAlert = new ConfirmAlert(getContext(), getString(R.string.fragment_main_mode_tip));
            confirmAlert.showMessage();
        } else {
            modeButton.setBackground(getResources().getDrawable(R.drawable.button_status));
        }
    }

    /**
     * The normal background means the mode shown is the device's active profile; any other mode
     * gets the unclick background.
     */
    private void updateModeButton() {
        if (PreferenceUtils.getInt(getContext(), AppConstants.DEVICE_MODE) == ActiveProfile.currentProfile) {
            modeButton.setBackground(getResources().getDrawable(R.drawable.button_status));
        } else {
            modeButton.setBackground(getResources().getDrawable(R.mipmap.button_mode_unclick));
        }
    }

    /**
     * Sets only the label, for modes 0, 8, 16 and 24; any other value leaves the text unchanged.
     * postInvalidate asks for a redraw of the button.
     */
    private void setModeText(int mode) {
        switch (mode) {
            case 0:
                modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_ps4));
                modeButton.postInvalidate();
                break;
            case 8:
                modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_ps3));
                modeButton.postInvalidate();
                break;
            case 16:
                modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_xinput));
                modeButton.postInvalidate();
                break;
            case 24:
                modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_keyboard));
                modeButton.postInvalidate();
                break;
        }
    }

    /**
     * Fills the grid for the given mode from the device manager's store and sets the mode label as
     * setModeText does. When there is no device manager, the activity stack is cleared and the
     * error toast shown instead, and the grid stays untouched.
     */
    private void loadProfiles(int mode) {//载入配置文件显示到grid中
        if (ActivityStackManager.getInstance().getDeviceManager() == null) {
            ActivityStackManager.getInstance().clearActivities();
            ToastUtil.show(getContext(), R.string.error_code_500);
            return;
        }
        List<DevicePacket> items = null;
        switch (mode) {
            case 0:
                items = ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(0);
                modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_ps4));
                modeButton.postInvalidate();
                break;
            case 8:
                items = ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(8);
                modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_ps3));
                modeButton.postInvalidate();
                break;
            case 16:
                items = ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(16);
                modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_xinput));
                modeButton.postInvalidate();
                break;
            case 24:
                items = ActivityStackManager.getInstance().getDeviceManager().getProfilesByMode(24);
                modeButton.setText(getResources().getString(R.string.fragment_main_tac_mode_keyboard));
                modeButton.postInvalidate();
                break;
        }
        updateModeButton();
        // The shared list is emptied and refilled in place, then notifyDataSetChanged makes the
        // grid redraw from the new contents.
        profiles.clear();
        profiles.addAll(items);
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * Save choice dialog from the grid's save action; dismissDialogs closes it.
     */
    private ProfileRenameDialog profileMenuDialog;

    /**
     * Teardown runs after super.onDestroy(): the update receiver is released, all dialogs are
     * closed and both receiver registrations are removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateTask != null) {
            updateTask.unregisterReceiver();
        }
        dismissDialogs();
        // Both registrations from initViews are undone together, the local one and the context
        // one, because the same receiver object holds both.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bleReceiver);
            getContext().unregisterReceiver(bleReceiver);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * Guards onDestroy, so unregistering is attempted only after initViews has registered the
     * receiver.
     */
    private boolean receiverRegistered = false;

}
