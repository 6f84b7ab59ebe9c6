/*
 * Shows a two-tab pager, Xbox One first and keyboard second, and lets the toolbar's save button
 * create a new default profile for either device through a TypeDialog. Each creation takes a
 * position from that device's own position table, either the next counter value or a reused freed
 * position, and builds the profile name from it. It then inserts a tProfile row whose id comes
 * from the tLocalProfilePos counter, and stores a config decoded from a bundled default asset
 * under that name in a PreferenceStore. onCreateView builds the views once and caches them, while
 * onPause and onResume keep the selected tab in a static index.
 */
package com.ralmenix.device_manager.androidapp.ui.profile;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.adapter.DeviceFragmentAdapter;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.callbacks.Refreshable;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.ConfigDecoder;
import com.ralmenix.device_manager.androidapp.common.PacketDecoder;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.common.TypeDialog;
import com.ralmenix.device_manager.androidapp.model.ConfigRecord;
import com.ralmenix.device_manager.androidapp.model.KeyboardProfile;
import com.ralmenix.device_manager.androidapp.profile.EventRecord;
import com.ralmenix.device_manager.androidapp.profile.TabInfo;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment for profile
 */
public class ProfileFragment extends ToolbarFragment {

    /**
     * The current page index of profile fragment
     */
    public static int currentPageIndex = 0;

    /**
     * The view first show on this fragment
     */
    private View rootView;

    /**
     * The view pager in profile fragment
     */
    private ViewPager viewPager;

    /**
     * The tab indicator in profile fragment
     */
    private TabPageIndicator tabIndicator;

    /**
     * The items
     */
    private List<TabInfo> items = new ArrayList<>();

    /**
     * Xbox one fragment
     */
    public Refreshable xboxFragment;

    /**
     * Keyboard fragment
     */
    public Refreshable keyboardFragment;

    /**
     * The save button
     */
    private ImageView saveButton9;

    /**
     * Must run only once per fragment instance: it appends to items each time, so a second call
     * would duplicate both tabs. onCreateView ensures this by calling it only while rootView is
     * still null.
     */
    public void initViews() {
        // Get the instance of ViewPager and TabPageIndicator
        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_profile_viewpage);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.fragment_profile_tab_indicator);

        // Add Xbox One tab
        TabInfo tabInfo1 = new TabInfo();
        XboxOneFragment tabFragment1 = new XboxOneFragment();

        // Pass the page argument to the tab fragment
        Bundle args1 = new Bundle();
        args1.putInt("page", 500);
        tabFragment1.setArguments(args1);

        tabInfo1.fragment = tabFragment1;
        tabInfo1.title = getString(R.string.fragment_profile_xboxone);
        // The order items are added in fixes the tab indices: 0 is Xbox One and 1 is keyboard,
        // which the two save callbacks rely on when they call setCurrentItem.
        items.add(tabInfo1);

        // Add keyboard tab
        final TabInfo tabInfo2 = new TabInfo();
        KeyboardFragment tabFragment2 = new KeyboardFragment();

        // Pass the page argument to the tab fragment
        Bundle args2 = new Bundle();
        args2.putInt("page", 500);
        tabFragment2.setArguments(args2);

        tabInfo2.fragment = tabFragment2;
        tabInfo2.title = getString(R.string.fragment_profile_keyboard);
        items.add(tabInfo2);

        // Initialize the tab indicator view
        final DeviceFragmentAdapter adapter = new DeviceFragmentAdapter(getChildFragmentManager());
        adapter.setFragments(items);
        viewPager.setAdapter(adapter);
        // The indicator is bound only after the adapter is set on the pager, because setViewPager
        // needs that adapter to build its tabs.
        tabIndicator.setViewPager(viewPager);
        // The listener is registered on the indicator, not on the pager, because the indicator
        // takes over the pager's own listener; all three callbacks here are empty.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Do nothing
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Do nothing
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Do nothing
            }
        });

        // Configure and setup the toolbar
        configure(R.string.fragment_profile_title, false, true);
        setupToolbar();

        // Configure the save button on toolbar
        saveButton9 = (ImageView) getActivity().findViewById(R.id.save);
        saveButton9.setImageResource(R.drawable.check_new_profile);
        saveButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // TypeDialog receives the Xbox One callback first, the keyboard callback second,
                // and an empty string.
                new TypeDialog(ProfileFragment.this.getContext(), new ClickCallback() {

                    @Override
                    public void onClick(View view) {
                        // An empty deletePosition means no freed slot exists, so the next position
                        // comes from nowPosition. Otherwise deletePosition is a colon-separated list
                        // of freed positions, and each piece must parse as a long.
                        EventRecord eventRecord1 = AppActivityManager.getInstance().getDeviceController().getNewXoneProfilePositionByPrfix("DEFAULT");
                        String name = "DEFAULT(XBOX_ONE)(";
                        int flag = 0;
                        long newPosition = 0;
                        String newDelPosition = "";
                        if (StringUtils.isEmpty(eventRecord1.getDeletePosition())) {
                            newPosition = eventRecord1.getNowPosition();
                            flag = 0;
                        } else {
                            String[] strings = eventRecord1.getDeletePosition().split(":");
                            long [] ma = new long[strings.length];
                            for (int i = 0; i < strings.length; i++) {
                                if (strings[i] != null) {
                                    ma[i] = Long.parseLong(strings[i]);
                                }
                            }
                            // With deletePosition "3:1:5" and getMinValue returning 1, the name
                            // ends in "(1)" and the reverse loop keeps 5 and then 3, so "5:3" is
                            // written back. Every entry equal to the picked value is dropped, so
                            // "2:2" leaves nothing and an empty string is stored.
                            newPosition = InputUtils.getMinValue(ma);
                            for (int j = ma.length - 1; j > -1; j--) {
                                if (ma[j] != newPosition) {
                                    newDelPosition += ma[j] + ":";
                                }
                            }
                            // Flag 1 means a freed position was reused, so the counter nowPosition
                            // is left as it is; flag 0 means the counter itself was used, so it is
                            // advanced by one.
                            flag = 1;
                        }

                        name += newPosition + ")";

                        ContentValues contentValues = new ContentValues();
                        if (flag == 1) {
                            if (!StringUtils.isEmpty(newDelPosition)) {
                                // The substring drops the trailing colon that the loop leaves
                                // after the last kept position.
                                contentValues.put("deletePosition", newDelPosition.substring(0, newDelPosition.length() -1));
                            } else {
                                contentValues.put("deletePosition", "");
                            }
                        } else {
                            // For example, nowPosition 7 gives the name DEFAULT(XBOX_ONE)(7) and
                            // stores 8 as the next position.
                            contentValues.put("nowPosition", newPosition + 1);
                        }
                        // Updates row "1" of tNewXoneProfilePos with whichever column was set
                        // above, either deletePosition or nowPosition.
                        AppActivityManager.getInstance().getDeviceController().updateByStringId("tNewXoneProfilePos", contentValues, String.valueOf(1));

                        // The tProfile row id comes from a separate counter that both callbacks
                        // share. It is read before the insert and advanced by one right after it,
                        // so the next profile of either device type gets the following id.
                        EventRecord eventRecord = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();

                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("id", eventRecord.getNowPosition());
                        contentValues2.put("name", name);
                        // The name doubles as the preference name, so the row points at the
                        // PreferenceStore written below under the same name.
                        contentValues2.put("prefrenceName", name);
                        contentValues2.put("type", 1);
                        contentValues2.put("path", "data/data/" + ProfileFragment.this.getContext().getPackageName() + "/shared_prefs");
                        // deviceType is 0 on this path; the keyboard path writes 1.
                        contentValues2.put("deviceType", 0);
                        contentValues2.put("imageName", "default");
                        AppActivityManager.getInstance().getDeviceController().insertRow("tProfile", contentValues2);

                        ContentValues contentValues1 = new ContentValues();
                        contentValues1.put("nowPosition", eventRecord.getNowPosition() + 1);
                        AppActivityManager.getInstance().getDeviceController().updateByIntId("tLocalProfilePos", contentValues1, eventRecord.getId());

                        // The default Xbox One config is read as a classpath resource from the
                        // packaged assets folder, not through AssetManager.
                        InputStream in = this.getClass().getClassLoader().getResourceAsStream("assets/profile/xone_default.txt");
                        try {
                            byte[] buffer = new byte[512];
                            // Only the first 404 bytes of the 512-byte buffer are decoded; & 0xff
                            // turns each signed byte into 0..255, so -1 becomes 255.
                            in.read(buffer);
                            int[] data = new int[404];
                            for (int i = 0; i < data.length; i++) {
                                data[i] = buffer[i] & 0xff;
                            }
                            ConfigRecord configXbox = PacketDecoder.parseFrame(data);

                            // The name is encoded with the platform default charset and copied
                            // into a fixed 64-slot array, and every slot after it stays zero;
                            // "DEFAULT(XBOX_ONE)(7)" fills 20 slots.
                            int profileNameLength = name.getBytes().length;
                            int[] intProfileName = new int[64];
                            for (int i = 0; i < profileNameLength; i++) {
                                intProfileName[i] = name.getBytes()[i];
                            }
                            if (profileNameLength < 64) {
                                for (int i = profileNameLength; i < 64; i++) {
                                    intProfileName[i] = 0;
                                }
                            }

                            configXbox.setName(intProfileName);

                            String prefName = name;
                            PreferenceStore preferenceStore = new PreferenceStore(ProfileFragment.this.getContext(), prefName);
                            // The decoded and renamed config is saved as a single object under
                            // "key" in the store named after the profile.
                            preferenceStore.putObject("key", configXbox);

                            in.close();
                            // The adapter is notified and the pager jumps to tab 0, so the Xbox
                            // One tab is shown once the new profile is saved.
                            adapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(0);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }, new ClickCallback() {

                    @Override
                    public void onClick(View view) {
                        // Same steps as the Xbox One callback, but against tNewKeyboardProfilePos,
                        // with names of the form DEFAULT(KEYBOARD)(n), deviceType 1, and the
                        // keyboard_default asset decoded by ConfigDecoder.
                        EventRecord eventRecord1 = AppActivityManager.getInstance().getDeviceController().getNewKeyboardProfilePositionByPrfix("DEFAULT");
                        String name = "DEFAULT(KEYBOARD)(";
                        int flag = 0;
                        long newPosition = 0;
                        String newDelPosition = "";
                        if (StringUtils.isEmpty(eventRecord1.getDeletePosition())) {
                            newPosition = eventRecord1.getNowPosition();
                            flag = 0;
                        } else {
                            String[] strings = eventRecord1.getDeletePosition().split(":");
                            long [] ma = new long[strings.length];
                            for (int i = 0; i < strings.length; i++) {
                                if (strings[i] != null) {
                                    ma[i] = Long.parseLong(strings[i]);
                                }
                            }
                            newPosition = InputUtils.getMinValue(ma);
                            for (int j = ma.length - 1; j > -1; j--) {
                                if (ma[j] != newPosition) {
                                    newDelPosition += ma[j] + ":";
                                }
                            }
                            flag = 1;
                        }

                        name += newPosition + ")";

                        ContentValues contentValues = new ContentValues();
                        if (flag == 1) {
                            if (!StringUtils.isEmpty(newDelPosition)) {
                                contentValues.put("deletePosition", newDelPosition.substring(0, newDelPosition.length() -1));
                            } else {
                                contentValues.put("deletePosition", "");
                            }
                        } else {
                            contentValues.put("nowPosition", newPosition + 1);
                        }
                        AppActivityManager.getInstance().getDeviceController().updateByStringId("tNewKeyboardProfilePos", contentValues, String.valueOf(1));

                        EventRecord eventRecord = AppActivityManager.getInstance().getDeviceController().getLocalProfilePosition();

                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("id", eventRecord.getNowPosition());
                        contentValues2.put("name", name);
                        contentValues2.put("prefrenceName", name);
                        contentValues2.put("type", 1);
                        contentValues2.put("path", "data/data/" + ProfileFragment.this.getContext().getPackageName() + "/shared_prefs");
                        contentValues2.put("deviceType", 1);
                        contentValues2.put("imageName", "default");
                        AppActivityManager.getInstance().getDeviceController().insertRow("tProfile", contentValues2);

                        ContentValues contentValues1 = new ContentValues();
                        contentValues1.put("nowPosition", eventRecord.getNowPosition() + 1);
                        AppActivityManager.getInstance().getDeviceController().updateByIntId("tLocalProfilePos", contentValues1, eventRecord.getId());

                        InputStream in = this.getClass().getClassLoader().getResourceAsStream("assets/profile/keyboard_default.txt");
                        try {
                            byte[] buffer = new byte[512];
                            in.read(buffer);
                            // Only the first 256 bytes of the buffer are decoded for a keyboard
                            // config.
                            int[] data = new int[256];
                            for (int i = 0; i < data.length; i++) {
                                data[i] = buffer[i] & 0xff;
                            }
                            KeyboardProfile configKeyBoard = ConfigDecoder.decodeConfig(data);

                            int profileNameLength = name.getBytes().length;
                            int[] intProfileName = new int[64];
                            for (int i = 0; i < profileNameLength; i++) {
                                intProfileName[i] = name.getBytes()[i];
                            }
                            if (profileNameLength < 64) {
                                for (int i = profileNameLength; i < 64; i++) {
                                    intProfileName[i] = 0;
                                }
                            }

                            configKeyBoard.setName(intProfileName);

                            String prefName = name;
                            PreferenceStore preferenceStore = new PreferenceStore(ProfileFragment.this.getContext(), prefName);
                            preferenceStore.putObject("key", configKeyBoard);

                            in.close();
                            adapter.notifyDataSetChanged();
                            // Tab 1 is the keyboard tab, matching the order items were added in
                            // initViews.
                            viewPager.setCurrentItem(1);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, "").show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached across view recreation, so the layout and tabs are built only once.
        // The toolbar is still configured on every call, because the toolbar belongs to the
        // activity.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, null);

            // Initialize views if it's the first initialization
            initViews();
        }

        // Make sure it's configured to the current state
        configure(R.string.fragment_profile_title, false, true);
        setupToolbar();

        return rootView;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs as each child fragment is attached through the child FragmentManager and keeps a
        // Refreshable handle to each tab; each handle stays null until the pager attaches that
        // tab.
        if (fragment instanceof XboxOneFragment) {
            xboxFragment = (Refreshable)fragment;
        }
        if (fragment instanceof KeyboardFragment) {
            keyboardFragment = (Refreshable)fragment;
        }
    }

    @Override
    public void onResume() {
        // Restores the tab saved by onPause(). It relies on viewPager already being created by
        // initViews.
        viewPager.setCurrentItem(currentPageIndex);
        super.onResume();
    }

    @Override
    public void onPause() {
        // currentPageIndex is static, so the saved tab outlives this fragment instance and is
        // shared by every ProfileFragment.
        currentPageIndex = viewPager.getCurrentItem();
        super.onPause();
    }
}
