/*
 * Shows the stored profiles for mode 0 and acts on the selected one. Each onResume calls refresh,
 * which sets the item click handler and reloads the list into a new ProfileAdapter. Every change
 * made from a row's dialog also ends in refresh, so the list is redrawn. Opening a row marks it
 * active in the database and starts ProfileDetailActivity. Copy and paste share state through a
 * static name in AppConstants and a payload saved with PreferenceUtils.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.ItemAction;
import com.ralmenix.device_manager.androidapp.callbacks.Refreshable;
import com.ralmenix.device_manager.androidapp.common.ConfirmAlert;
import com.ralmenix.device_manager.androidapp.common.ProfileOperationDialog;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.adapter.ProfileAdapter;
import com.ralmenix.device_manager.newapp.callbacks.ActionCallback;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.ui.ProfileDetailActivity;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;

import java.util.List;

/**
 * Lists the profiles returned by getProfilesDescendingById(0). Each row opens a ProfileOperationDialog with
 * copy, paste, restore-default and delete actions.
 */
public class LocalProfileFragment extends android.support.v4.app.Fragment implements View.OnClickListener, Refreshable {
    private View rootView;
    private RelativeLayout emptyLayout;
    private ListView listView;
    private List<ExtendedPacket> profiles;
    private ProfileAdapter profileAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for reuse. The list is filled later, in onResume, not here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ps4, null);
        }
        return rootView;
    }

    @Override
    public void refresh() {
        // setupListView assigns the listView field that loadProfiles then calls setAdapter on, so
        // this order is required.
        setupListView();
        loadProfiles();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up database changes made while the fragment was not
        // visible.
        refresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;

        }
    }

    /**
     * Sets State to 1 on the row that matches both the profile name and the selected device code.
     * It then opens the detail screen with the name, type "local", deviceMode 0, and the content
     * byte at index 31 as num.
     */
    private void openProfile(int position) {
        ContentValues values = new ContentValues();
        values.put("State", 1);
        ActivityStackManager.getInstance().getDeviceManager().update("tPS4_LocalProfile",
                values,
                "ProfileName=? and DeviceType=?",
                new String[]{profiles.get(position).getProfileName(), CodeMapper.selectedCode + ""});

        Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
        intent.putExtra("name", profiles.get(position).getProfileName());
        intent.putExtra("type", "local");
        intent.putExtra("deviceMode", 0);
        // & 0xff reads the signed byte as 0 to 255, so byte -1 is sent as 255 rather than -1.
        intent.putExtra("num", profiles.get(position).getProfileContent()[31] & 0xff);
        startActivity(intent);
    }

    public void setupListView() {
        listView = (ListView) rootView.findViewById(R.id.fragment_ps4_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The tip appears at most once, because the flag is written before the alert is
                // shown, and only while ActiveProfile.currentProfile is non-zero. The alert's
                // callback then opens the profile. In every other case the click opens it
                // directly.
                if (!PreferenceUtils.getBoolean(getContext(), AppConstants.ps4ModeTipShownKey)
                        && ActiveProfile.currentProfile != 0) {
                    PreferenceUtils.putBoolean(getContext(), AppConstants.ps4ModeTipShownKey, true);
                    new ConfirmAlert(getContext(), getString(R.string.fragment_main_mode_tip),
                            new ActionCallback() {
                                @Override
                                public void onAction() {
                                    openProfile(position);
                                }
                            }).showMessage();
                } else {
                    openProfile(position);
                }
            }
        });
    }

    public void loadProfiles() {
        // The list and adapter are replaced on every refresh. The dialog callbacks read the
        // profiles field when they are clicked, so pos indexes the most recently loaded list.
        profiles = ActivityStackManager.getInstance().getDeviceManager().getProfilesDescendingById(0);
        profileAdapter = new ProfileAdapter(getContext(), profiles, new ItemAction() {
            @Override
            public void onAction(View view, final int pos) {
                // The four callbacks are passed in the order copy, paste, restore default, delete,
                // followed by 0, the same mode value the DAO calls use.
                ProfileOperationDialog dialog = new ProfileOperationDialog(getContext(), new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // Copy keeps the name in a static field and the serialized payload in
                        // PreferenceUtils. Paste checks only the name.
                        AppConstants.ps4CopiedProfileName = profiles.get(pos).getProfileName();
                        // The content bytes are widened to unsigned ints before
                        // SerialCodec.decode, and the result is saved under PS4_PROFILE_KEY.
                        PreferenceUtils.save(AppConstants.PS4_PROFILE_KEY, SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profiles.get(pos).getProfileContent())));
                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_copy_success);
                    }
                    // 复制
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // Paste is refused until a copy has set ps4CopiedProfileName; nothing is
                        // written in that case.
                        if (StringUtils.isEmpty(AppConstants.ps4CopiedProfileName)) {
                            ToastUtil.show(getContext(), R.string.fragment_xbox_one_nocopy);
                        } else {
                            ProfileDao.updateProfile(profiles.get(pos), 0);
                            // Applies the pasted data to the item's row, then reloads so the
                            // row shows it.
                            ProfileDao.removeLocalProfile(getContext(), 0, profiles.get(pos).getId());
                            refresh();
                            ToastUtil.show(getContext(), R.string.fragment_xbox_one_paste_success);
                        }
                    }
                    // 粘贴
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        ExtendedPacket item = profiles.get(pos);
                        // Restore default inserts a default profile built from this item for mode
                        // 0, removes the item's local row by id, then reloads.
                        ProfileDao.insertDefaultProfile(getContext(), item, 0);
                        ProfileDao.removeLocalProfile(getContext(), 0, item.getId());
                        refresh();
                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_default);
                    }
                    // 设为默认配置
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // After a delete the list is reloaded, so the adapter positions match the
                        // shortened list.
                        ProfileDao.deleteProfile(getContext(), profiles.get(pos), 0);
                        refresh();
                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_delete_success);
                    }
                    // 删除
                }, 0);
                dialog.show();
            }
        });
        listView.setAdapter(profileAdapter);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.listViewRL);
    }

}
