/*
 * Lists the stored PS3 profiles, loaded for mode 8, and offers open, copy, paste, restore default
 * and delete for each one. Every onResume calls refresh, which first re-wires the list's item
 * listener and then reloads profiles and builds a new adapter. A row tap may show a one-time PS3
 * mode tip, then sets State to 1 on the matching row of tPS3_LocalProfile and starts
 * ProfileDetailActivity. The operation dialog's callbacks write through ProfileDao with mode 8
 * and, except for copy, call refresh afterwards.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.ConfirmAlert;
import com.ralmenix.device_manager.androidapp.common.ProfileOperationDialog;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.ItemAction;
import com.ralmenix.device_manager.androidapp.callbacks.Refreshable;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.androidapp.util.ToastUtil;
import com.ralmenix.device_manager.newapp.adapter.ProfileAdapter;
import com.ralmenix.device_manager.newapp.common.ActiveProfile;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.callbacks.ActionCallback;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;
import com.ralmenix.device_manager.newapp.profile.model.SerialCodec;
import com.ralmenix.device_manager.newapp.ui.ProfileDetailActivity;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;

import java.util.List;

public class Ps3Fragment extends Fragment implements View.OnClickListener, Refreshable {
    /**
     * Reused when the view is recreated; onCreateView inflates fragment_ps3 only when this is null
     * and wires nothing, leaving setup to refresh.
     */
    private View rootView;
    /**
     * 列表控件
     */
    private ProfileAdapter adapter;
    private ListView profileList;
    /**
     * 列表项容器
     */
    private RelativeLayout listContainer;
    /**
     * Profile列表
     */
    private List<ExtendedPacket> profiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflating with a null parent means the root's layout params from XML are not
            // applied.
            rootView = inflater.inflate(R.layout.fragment_ps3, null);
        }
        return rootView;
    }

    /**
     * 打开Profile的详情Activity
     *
     * @param position
     */
    private void openProfileDetail(int position) {
        // The State update matches on both profile name and the current CodeMapper.selectedCode as
        // device type, so a same-named profile of another device type is left alone.
        ContentValues cvProfile = new ContentValues();
        cvProfile.put("State", 1);
        ActivityStackManager.getInstance().getDeviceManager().update(
                "tPS3_LocalProfile",
                cvProfile,
                "ProfileName=? and DeviceType=?",
                new String[]{profiles.get(position).getProfileName(), String.valueOf(CodeMapper.selectedCode)});
        // The name, the type local and deviceMode 8 are passed to the detail activity.
        Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
        intent.putExtra("name", profiles.get(position).getProfileName());
        intent.putExtra("type", "local");
        intent.putExtra("deviceMode", 8);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 初始化列表控件
     */
    public void initListView() {
        // Looked up again on each refresh; setting the item listener replaces the previous one
        // rather than adding another.
        profileList = (ListView) rootView.findViewById(R.id.fragment_ps3_listview);
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 未显示过模式提示且当前模式不是PS3模式
                if (!PreferenceUtils.getBoolean(getContext(), AppConstants.ps3ModeTipShownKey)
                        && ActiveProfile.currentProfile != 8) {
                    // 记录已经显示过该对话框过至Preference
                    PreferenceUtils.putBoolean(getContext(), AppConstants.ps3ModeTipShownKey, true);
                    // ps3ModeTipShownKey is separate from the keyboard key, so each tab's tip is
                    // tracked on its own. The flag is saved before showing, so it appears once,
                    // and the profile then opens only through onAction.
                    ConfirmAlert confirmAlert = new ConfirmAlert(getContext(), getString(R.string.fragment_main_mode_tip),
                            new ActionCallback() {
                                @Override
                                public void onAction() {
                                    openProfileDetail(position);
                                }
                            });
                    confirmAlert.showMessage();
                } else {
                    // Opens at once when the PS3 tip was already shown or mode 8 is already the
                    // current profile.
                    openProfileDetail(position);
                }
            }
        });
    }

    /**
     * 初始化Adapter
     */
    public void initAdapter() {
        // Reloaded for mode 8 on each refresh and stored in profiles, which all row and dialog
        // callbacks index by position.
        profiles = ActivityStackManager.getInstance().getDeviceManager().getProfilesDescending(8);
        // The callbacks look up profiles when clicked, not when created. After a refresh,
        // position points into the reloaded list.
        adapter = new ProfileAdapter(getContext(), profiles, new ItemAction() {
            @Override
            public void onAction(View view, final int position) {
                // The four callbacks are copy, paste, restore default and delete, followed by the
                // mode 8.
                new ProfileOperationDialog(getContext(), new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // 复制
                        AppConstants.ps3CopiedProfileName = profiles.get(position).getProfileName();
                        // Copy keeps the name in a static field and the encoded data in PreferenceUtils.
                        // Paste tests only that name.
                        PreferenceUtils.save(AppConstants.PS3_PROFILE_KEY,
                                SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profiles.get(position).getProfileContent())));
                        // Copy calls no ProfileDao method and does not refresh, since storage is
                        // unchanged.
                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_copy_success);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // 粘贴
                        if (StringUtils.isEmpty(AppConstants.ps3CopiedProfileName)) {
                            // Without a copied name the paste stops here with a toast.
                            ToastUtil.show(getContext(), R.string.fragment_xbox_one_nocopy);
                        } else {
                            // updateProfile runs before the local entry is removed. refresh
                            // then rebuilds the list from storage.
                            ProfileDao.updateProfile(profiles.get(position), 8);
                            // Both calls use the clicked profile; the id passed to
                            // removeLocalProfile is read from the list before refresh reloads it.
                            ProfileDao.removeLocalProfile(getContext(), 8, profiles.get(position).getId());
                            refresh();
                            ToastUtil.show(getContext(), R.string.fragment_xbox_one_paste_success);
                        }
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // 恢复默认
                        ExtendedPacket basePacket = profiles.get(position);
                        // basePacket is read once, so the insert and the remove refer to the same
                        // entry.
                        ProfileDao.insertDefaultProfile(getContext(), basePacket, 8);
                        ProfileDao.removeLocalProfile(getContext(), 8, basePacket.getId());
                        refresh();
                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_default);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // deleteProfile takes the profile object and mode 8; refresh then rebuilds
                        // the list.
                        ProfileDao.deleteProfile(getContext(), profiles.get(position), 8);
                        refresh();
                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_delete_success);
                    }
                }, 8).show();
            }
        });
        // Installs the new adapter, replacing one from any earlier refresh.
        profileList.setAdapter(adapter);
        listContainer = (RelativeLayout) rootView.findViewById(R.id.listViewRL);
    }

    @Override
    public void refresh() {
        // Order matters: initAdapter calls profileList.setAdapter, and profileList is first
        // assigned in initListView.
        initListView();
        initAdapter();
    }

    @Override
    public void onResume() {
        // Runs after super.onResume(), so the list is reloaded every time onResume() is called.
        super.onResume();
        refresh();
    }
}
