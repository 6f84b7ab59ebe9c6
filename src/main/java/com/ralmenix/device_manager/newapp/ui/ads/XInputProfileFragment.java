/*
 * Lists the stored profiles for device mode 16 and offers operations on each. refresh, run on
 * every onResume, reloads the list with getProfilesDescending(16) and rebuilds the click listener
 * and adapter from scratch. Tapping a row marks that profile with State 1 in tXINPUT_LocalProfile
 * and opens ProfileDetailActivity. On the first tap while ActiveProfile.currentProfile is not 16,
 * a confirm dialog is shown before the detail screen opens. The adapter's item action opens a
 * ProfileOperationDialog whose copy, paste, default and delete callbacks call PreferenceUtils,
 * ProfileDao, refresh and a toast.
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

/**
 * 显示对应手柄模式的profile列表
 */
public class XInputProfileFragment extends Fragment implements View.OnClickListener, Refreshable
{
    private View rootView;
    private ListView listView;
    private ProfileAdapter adapter;
    /**
     * Replaced by a new list on every refresh. The click handlers read this field at click time,
     * so each position is looked up in whichever list is current.
     */
    private List<ExtendedPacket> profiles;
    private RelativeLayout listViewContainer;

    /**
     *  进入ProfileDetailActivity，传入当前选中的profile
     */
    private void startProfileDetail(int position)
    {
        // mark the selected local profile in the database
        ContentValues cv = new ContentValues();
        // State 1 is written only to rows whose ProfileName matches the tapped profile and whose
        // DeviceType equals CodeMapper.selectedCode.
        cv.put("State", Integer.valueOf(1));
        ActivityStackManager.getInstance().getDeviceManager().update(
                "tXINPUT_LocalProfile",
                cv,
                "ProfileName=? and DeviceType=?",
                new String[]{profiles.get(position).getProfileName(), String.valueOf(CodeMapper.selectedCode)}
        );

        // The detail screen gets the profile name, the source "local" and the device mode 16 as
        // extras.
        Intent intent = new Intent(getContext(), ProfileDetailActivity.class);
        intent.putExtra("name", profiles.get(position).getProfileName());
        intent.putExtra("type", "local");
        intent.putExtra("deviceMode", 16);
        startActivity(intent);
    }

    /**
     * init listView and add itemClickListener
     */
    public void initListView()
    {
        listView = (ListView)rootView.findViewById(R.id.fragment_xinput_listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                /** 若未展示过警告且当前模式不是16则弹出警告框 */
                if (!PreferenceUtils.getBoolean(getContext(), AppConstants.xinputModeTipShownKey)
                        && ActiveProfile.currentProfile != 16)
                {
                    // The flag is stored before the dialog is shown, so every later tap takes the
                    // else branch whatever happens in the dialog. The detail screen opens only
                    // through onAction.
                    PreferenceUtils.putBoolean(getContext(), AppConstants.xinputModeTipShownKey, true);

                    new ConfirmAlert(
                            getContext(),
                            getString(R.string.fragment_main_mode_tip),
                            new ActionCallback()
                            {
                                @Override
                                public void onAction()
                                {
                                    startProfileDetail(position);
                                }
                            }
                    ).showMessage();
                }
                else
                {
                    startProfileDetail(position);
                }
            }
        });
    }

    /**
     * init profile list adapter
     */
    public void initAdapter()
    {
        // A fresh list is fetched on each call, so changes made through the dialog callbacks
        // appear after refresh.
        profiles = ActivityStackManager.getInstance().getDeviceManager().getProfilesDescending(16);

        adapter = new ProfileAdapter(getContext(), profiles, new ItemAction()
        {
            @Override
            public void onAction(View v, final int position)
            {
                // The four callbacks are passed in the order copy, paste, set default, delete,
                // followed by the device mode 16.
                ProfileOperationDialog dialog = new ProfileOperationDialog(getContext(),
                        new ClickCallback() // copy callback
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // caution: this writes to a global variable
                                AppConstants.xinputCopiedProfileName = profiles.get(position).getProfileName();
                                // The stored profile bytes are converted to unsigned ints and
                                // decoded with SerialCodec, and the result is saved under
                                // XINPUT_PROFILE_KEY. Paste checks only that the name above is
                                // non-empty.
                                PreferenceUtils.save(AppConstants.XINPUT_PROFILE_KEY,
                                        SerialCodec.decode(
                                                AppUiUtils.bytesToUnsignedInts(profiles.get(position).getProfileContent())
                                        )
                                );

                                ToastUtil.show(getContext(), R.string.fragment_xbox_one_copy_success);
                            }
                        },
                        new ClickCallback() // paste callback
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // 若未复制则无法执行操作
                                if (StringUtils.isEmpty(AppConstants.xinputCopiedProfileName))
                                {
                                    // With no copied name, paste shows a toast and changes
                                    // nothing.
                                    ToastUtil.show(getContext(), R.string.fragment_xbox_one_nocopy);
                                }
                                else
                                {
                                    // The profile is pasted and applied to its row, and then
                                    // the list is reloaded so it shows the new data.
                                    ProfileDao.updateProfile(profiles.get(position), 16);
                                    ProfileDao.removeLocalProfile(
                                            getContext(),
                                            16,
                                            profiles.get(position).getId()
                                    );
                                    refresh();

                                    ToastUtil.show(getContext(), R.string.fragment_xbox_one_paste_success);
                                }
                            }
                        },
                        new ClickCallback() // set default callback
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The row is inserted as the default profile for mode 16, then
                                // removed from the local list by its id, and refresh reloads the
                                // shown list.
                                ExtendedPacket ep = profiles.get(position);

                                ProfileDao.insertDefaultProfile(getContext(), ep, 16);
                                ProfileDao.removeLocalProfile(getContext(), 16, ep.getId());
                                refresh();

                                ToastUtil.show(getContext(), R.string.fragment_xbox_one_default);
                            }
                        },
                        new ClickCallback() // delete callback
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // After the delete, refresh refetches the list, so the removed row
                                // disappears and later positions shift down by one.
                                ProfileDao.deleteProfile(getContext(), profiles.get(position), 16);
                                refresh();

                                ToastUtil.show(getContext(), R.string.fragment_xbox_one_delete_success);
                            }
                        },
                        16
                );

                dialog.show();
            }
        });

        listView.setAdapter(adapter);
        listViewContainer = (RelativeLayout)rootView.findViewById(R.id.listViewRL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_xinput, null);
        }

        // The list is not built here; refresh, which onResume() calls, fills it.
        return rootView;
    }

    @Override
    public void refresh()
    {
        // initListView must run first: initAdapter calls listView.setAdapter, and listView is
        // still null on the first refresh until initListView assigns it.
        initListView();
        initAdapter();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshing on each resume reloads the list when this screen returns from
        // ProfileDetailActivity, so the rows reflect the current database.
        refresh();
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }
}
