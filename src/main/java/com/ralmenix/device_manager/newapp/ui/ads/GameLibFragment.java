/*
 * Lists every game the device manager reports and, when one is tapped, lets the user pick a target
 * type in TypeSelectDialog. Each of the four choices calls ProfileDao.advanceProfilePos with the
 * game's config and a value of 0, 8, 16 or 24, then switches the activity's tab host to tab index
 * 2. The list data is loaded in initData, which runs after initViews.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.newapp.adapter.GameLibGridAdapter;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.TypeSelectDialog;
import com.ralmenix.device_manager.newapp.profile.ConfigPacket;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;

import java.util.List;

public class GameLibFragment extends BaseToolbarFragment {
    private FragmentTabHost tabHost;
    private ListView gameListView;
    private List<ConfigPacket> games;
    private GameLibGridAdapter adapter;

    @Override
    protected void initLayout() {
        layoutResId = R.layout.fragment_gamelib;
    }

    @Override
    public void initViews() {
        // The tab host is found through getActivity() because it lies outside this fragment's layout.
        tabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);

        gameListView = (ListView) rootView.findViewById(R.id.fragment_gamelib_gridView);
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // games is filled in initData, which runs from onActivityCreated after this
                // listener is set, so it is in place before the list can be tapped.
                final ConfigPacket config = games.get(position);
                new TypeSelectDialog(getContext(), new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // 8 and 24 are the same values that Ps3Fragment and KeyboardFragment use
                        // as their device mode.
                        ProfileDao.advanceProfilePos(getContext(), config, 0);
                        tabHost.setCurrentTab(2);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        ProfileDao.advanceProfilePos(getContext(), config, 8);
                        tabHost.setCurrentTab(2);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        ProfileDao.advanceProfilePos(getContext(), config, 16);
                        tabHost.setCurrentTab(2);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        ProfileDao.advanceProfilePos(getContext(), config, 24);
                        tabHost.setCurrentTab(2);
                    }
                }, config).show();
            }
        });
    }

    @Override
    public void initData() {
        // Runs again on each onActivityCreated, replacing both the list and the adapter.
        games = ActivityStackManager.getInstance().getDeviceManager().getAllGameInfo();
        adapter = new GameLibGridAdapter(getActivity(), games);
        gameListView.setAdapter(adapter);
    }

    @Override
    public void setToolbarConfig(int titleId, boolean isShow, boolean isShowSave) {
        // The arguments are ignored: the title is always the game library string, with no back
        // arrow and no save icon.
        super.setToolbarConfig(R.string.fragment_gamelib_title, false, false);
    }
}
