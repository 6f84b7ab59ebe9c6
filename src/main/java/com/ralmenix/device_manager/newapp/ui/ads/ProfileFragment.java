/*
 * Hosts the profile tabs for PS4, PS3, XInput and, unless CodeMapper.selectedCode is 1997,
 * keyboard, in a ViewPager driven by a TabPageIndicator. The tab fragments are built once in
 * initViews and handed to DeviceFragmentAdapter under the child fragment manager. The activity's
 * save icon is repurposed: it opens TypeSelectDialog for game info id 1, and each choice advances
 * a profile position through ProfileDao, refreshes the adapter and jumps to the matching tab. The
 * open tab is kept in a static field, shared by all instances, across pause and resume.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.DeviceFragmentAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.profile.TabInfo;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.common.TypeSelectDialog;
import com.ralmenix.device_manager.newapp.profile.ConfigPacket;
import com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseToolbarFragment {
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    /**
     * Filled only by initViews, which the base class calls once per instance, so tabs are not
     * added twice.
     */
    private List<TabInfo> pages = new ArrayList<>();
    // 记录当前选择的Tab
    public static int selectedTab = 0;
    /**
     * Held apart from the base class's own save field; both point at the activity's R.id.save
     * view.
     */
    private ImageView saveButton16;

    @Override
    protected void initLayout() {
        layoutResId = R.layout.fragment_profile;
    }

    @Override
    public void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_profile_viewpage);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.fragment_profile_tab_indicator);

        // PS4
        TabInfo ps4Tab = new TabInfo();
        LocalProfileFragment ps4Fragment = new LocalProfileFragment();
        Bundle ps4Bundle = new Bundle();
        // Every tab fragment gets the same page argument of 500.
        ps4Bundle.putInt("page", 500);
        ps4Fragment.setArguments(ps4Bundle);
        ps4Tab.fragment = ps4Fragment;
        ps4Tab.title = getString(R.string.fragment_profile_ps4);
        pages.add(ps4Tab);
        // PS3
        TabInfo ps3Tab = new TabInfo();
        Ps3Fragment ps3Fragment = new Ps3Fragment();
        Bundle ps3Bundle = new Bundle();
        ps3Bundle.putInt("page", 500);
        ps3Fragment.setArguments(ps3Bundle);
        ps3Tab.fragment = ps3Fragment;
        ps3Tab.title = getString(R.string.fragment_profile_ps3);
        pages.add(ps3Tab);
        // XINPUT
        TabInfo xInputTab = new TabInfo();
        XInputProfileFragment xInputFragment = new XInputProfileFragment();
        Bundle xInputBundle = new Bundle();
        xInputBundle.putInt("page", 500);
        xInputFragment.setArguments(xInputBundle);
        xInputTab.fragment = xInputFragment;
        xInputTab.title = getString(R.string.fragment_profile_xinput);
        pages.add(xInputTab);
        // Keyboard
        if (CodeMapper.selectedCode != 1997) {
            // With code 1997 only three tabs exist, so tab index 3 is absent.
            TabInfo keyboardTab = new TabInfo();
            KeyboardFragment keyboardFragment = new KeyboardFragment();
            Bundle keyboardBundle = new Bundle();
            keyboardBundle.putInt("page", 500);
            keyboardFragment.setArguments(keyboardBundle);
            keyboardTab.fragment = keyboardFragment;
            keyboardTab.title = getString(R.string.fragment_profile_keyboard_new);
            pages.add(keyboardTab);
        }


        // The child fragment manager nests the tab fragments under this fragment's own lifecycle.
        final DeviceFragmentAdapter pagerAdapter = new DeviceFragmentAdapter(getChildFragmentManager());
        pagerAdapter.setFragments(pages);
        viewPager.setAdapter(pagerAdapter);

        // 设置页面索引
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        // The same save view that the base setupToolbar makes visible, since setToolbarConfig here
        // turns showSave on. initViews runs before setupToolbar, so this icon and listener are in
        // place when the button appears.
        saveButton16 = (ImageView) getActivity().findViewById(R.id.save);
        saveButton16.setImageResource(R.drawable.check_new_profile);
        saveButton16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config always comes from game id 1, not from a selected game.
                final ConfigPacket config = ActivityStackManager.getInstance().getDeviceManager().getGameInfoById(1);
                new TypeSelectDialog(getContext(), new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        // Each choice pairs a value with a tab: 0 with tab 0 (PS4), 8 with 1
                        // (PS3), 16 with 2 (XInput), 24 with 3 (keyboard); Ps3Fragment and
                        // KeyboardFragment use 8 and 24 as their modes.
                        ProfileDao.advanceProfilePos(getContext(), config, 0);
                        // notifyDataSetChanged runs after the DAO write, so the pager adapter
                        // updates before the tab is switched.
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        ProfileDao.advanceProfilePos(getContext(), config, 8);
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(1);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        ProfileDao.advanceProfilePos(getContext(), config, 16);
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(2);
                    }
                }, new ClickCallback() {
                    @Override
                    public void onClick(View view) {
                        ProfileDao.advanceProfilePos(getContext(), config, 24);
                        pagerAdapter.notifyDataSetChanged();
                        // When the keyboard tab is absent, ViewPager clamps index 3 to the last
                        // tab.
                        viewPager.setCurrentItem(3);
                    }
                }, config).show();
            }
        });
    }

    @Override
    public void setToolbarConfig(int titleId, boolean isShow, boolean isShowSave) {
        // Fixed profile title, no back arrow, save icon shown; the arguments are ignored.
        super.setToolbarConfig(R.string.fragment_profile_title, false, true);
    }

    @Override
    public void onResume() {
        // Restores the tab recorded in onPause().
        viewPager.setCurrentItem(selectedTab);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Records the tab before super.onPause(), so the next onResume() on any instance returns to it.
        selectedTab = viewPager.getCurrentItem();
        super.onPause();
    }
}
