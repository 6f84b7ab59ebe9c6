/*
 * Shows the stored keyboard profiles, those loaded for mode 24, and lets the user open, copy,
 * paste, reset or delete them. onResume calls refresh, which rebuilds the list listener and then
 * the adapter from the device manager. Tapping a row may first show a one-time mode tip, then
 * marks that profile's row with State 1 and opens ProfileDetailActivity. Per-row actions go
 * through ProfileOperationDialog, whose callbacks write through ProfileDao and then call refresh
 * so the list matches storage.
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

public class KeyboardFragment extends Fragment implements View.OnClickListener, Refreshable {
    /**
     * Kept across view recreation; onCreateView inflates only when it is null, so list setup is
     * done in refresh rather than there.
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
            rootView = inflater.inflate(R.layout.fragment_keyboard, null);
        }
        return rootView;
    }

    /**
     * 打开Profile的详情Activity
     *
     * @param position
     */
    private void openProfileDetail(int position) {
        // Before opening the detail screen, the row in tKEYBOARD_LocalProfile with this profile's
        // name and the current CodeMapper.selectedCode as device type gets State set to 1.
        ContentValues cvProfile = new ContentValues();
        cvProfile.put("State", 1);
        ActivityStackManager.getInstance().getDeviceManager().update(
                "tKEYBOARD_LocalProfile",
                cvProfile,
                "ProfileName=? and DeviceType=?",
                new String[]{profiles.get(position).getProfileName(), String.valueOf(CodeMapper.selectedCode)});
        // The detail activity receives the profile name, the type string local and deviceMode 24
        // for the keyboard.
        Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
        intent.putExtra("name", profiles.get(position).getProfileName());
        intent.putExtra("type", "local");
        intent.putExtra("deviceMode", 24);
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
        // Called on each refresh, so the view is looked up again and the item listener replaced;
        // rootView must already be inflated.
        profileList = (ListView) rootView.findViewById(R.id.fragment_keyboard_listview);
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 未显示过模式提示且当前模式不是键盘模式
                if (!PreferenceUtils.getBoolean(getContext(), AppConstants.keyboardModeTipShownKey)
                        && ActiveProfile.currentProfile != 24) {
                    // 记录已经显示过该对话框过至Preference
                    PreferenceUtils.putBoolean(getContext(), AppConstants.keyboardModeTipShownKey, true);
                    // The flag is stored before the dialog appears, so this tip shows at most
                    // once. On this path openProfileDetail runs only from onAction.
                    ConfirmAlert confirmAlert = new ConfirmAlert(getContext(), getString(R.string.fragment_main_mode_tip),
                            new ActionCallback() {
                                @Override
                                public void onAction() {
                                    openProfileDetail(position);
                                }
                            });
                    confirmAlert.showMessage();
                } else {
                    // When the tip was already shown, or mode 24 is already the current profile,
                    // the profile opens at once.
                    openProfileDetail(position);
                }
            }
        });
    }

    /**
     * 初始化Adapter
     */
    public void initAdapter() {
        // The descending list for mode 24 becomes the shared profiles field that both row taps and
        // dialog callbacks index by position.
        profiles = ActivityStackManager.getInstance().getDeviceManager().getProfilesDescending(24);
        // Callbacks read profiles at click time. If refresh ran in between, position indexes
        // the newly loaded list.
        adapter = new ProfileAdapter(getContext(), profiles, new ItemAction() {
            @Override
            public void onAction(View view, final int position) {
                // The dialog gets one callback each for copy, paste, restore default and delete,
                // in that order, followed by the mode 24.
                new ProfileOperationDialog(getContext(), new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // 复制
                        AppConstants.keyboardCopiedProfileName = profiles.get(position).getProfileName();
                        // The name is kept only in a static field, while the encoded data goes to
                        // PreferenceUtils. Paste checks only the name.
                        PreferenceUtils.save(AppConstants.KEYBOARD_PROFILE_KEY,
                                SerialCodec.decode(AppUiUtils.bytesToUnsignedInts(profiles.get(position).getProfileContent())));
                        // Copy writes only a static name and a preference value; no ProfileDao
                        // call is made, so the database is unchanged and no refresh is needed.
                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_copy_success);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // 粘贴
                        if (StringUtils.isEmpty(AppConstants.keyboardCopiedProfileName)) {
                            // An empty name stops the paste here with a toast and leaves storage
                            // untouched.
                            ToastUtil.show(getContext(), R.string.fragment_xbox_one_nocopy);
                        } else {
                            // The target profile is updated first, then its local entry is removed
                            // by id, and refresh reloads the list so positions match storage
                            // again.
                            ProfileDao.updateProfile(profiles.get(position), 24);
                            ProfileDao.removeLocalProfile(getContext(), 24, profiles.get(position).getId());
                            refresh();
                            ToastUtil.show(getContext(), R.string.fragment_xbox_one_paste_success);
                        }
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // 恢复默认
                        ExtendedPacket basePacket = profiles.get(position);
                        // Reset builds a default profile from this entry, then removes the local
                        // entry by its id; both steps use mode 24.
                        ProfileDao.insertDefaultProfile(getContext(), basePacket, 24);
                        ProfileDao.removeLocalProfile(getContext(), 24, basePacket.getId());
                        refresh();
                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_default);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // Delete passes the whole profile object rather than its id, then refresh
                        // rebuilds the list.
                        ProfileDao.deleteProfile(getContext(), profiles.get(position), 24);
                        refresh();
                        ToastUtil.show(getContext(), R.string.fragment_xbox_one_delete_success);
                    }
                }, 24).show();
            }
        });
        // Replaces any adapter set by an earlier refresh.
        profileList.setAdapter(adapter);
        listContainer = (RelativeLayout) rootView.findViewById(R.id.listViewRL);
    }

    @Override
    public void refresh() {
        // initListView must come first: initAdapter calls setAdapter on profileList, which is null
        // before the first initListView.
        initListView();
        initAdapter();
    }

    @Override
    public void onResume() {
        // Reloads after super.onResume(), so each onResume() call shows current stored profiles.
        super.onResume();
        refresh();
    }
}
