/*
 * Settings screen with rows for about, disconnect, language and device name; clicks on all four
 * rows go to onClick, which opens the matching activity or, for disconnect, a QuitDialog.
 * onCreateView keeps the inflated layout but looks up views and sets listeners again on each call.
 * onResume reloads the language and device name labels and the about dot from stored preferences,
 * so changes made in the opened activities show on return.
 */
package com.ralmenix.device_manager.androidapp.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.common.AppConstants;
import com.ralmenix.device_manager.androidapp.common.QuitDialog;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.profile.DeviceConfig;
import com.ralmenix.device_manager.androidapp.ui.BleSearchActivity2;
import com.ralmenix.device_manager.androidapp.ui.SettingAboutActivity;
import com.ralmenix.device_manager.androidapp.ui.SettingDeviceNameActivity;
import com.ralmenix.device_manager.androidapp.ui.SettingLanguageActivity;
import com.ralmenix.device_manager.androidapp.common.PreferenceStore;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;

import java.util.List;

/**
 * Setting fragment for disconnect and about application configuration
 */
public class SettingFragment extends ToolbarFragment implements View.OnClickListener {
    private View rootView;
    private RelativeLayout aboutLayout;
    private LinearLayout disconnectLayout;
    private LinearLayout languageLayout;
    private LinearLayout deviceNameLayout;
    private TextView languageText;
    private TextView deviceNameText;
    private QuitDialog disconnectDialog;
    private ImageView aboutPoint;

    /**
     * Called on every onCreateView, so it must be safe to repeat: it only looks the views up
     * again, resets the listeners and reconfigures the toolbar.
     */
    public void initViews() {
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.setting_aboutLL);
        disconnectLayout = (LinearLayout) rootView.findViewById(R.id.setting_disconnectLL);
        languageLayout = (LinearLayout) rootView.findViewById(R.id.setting_languageLL);
        deviceNameLayout = (LinearLayout) rootView.findViewById(R.id.setting_device_nameLL);
        languageText = (TextView) rootView.findViewById(R.id.setting_language);
        deviceNameText = (TextView) rootView.findViewById(R.id.setting_device_name);

        aboutLayout.setOnClickListener(this);
        disconnectLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        deviceNameLayout.setOnClickListener(this);

        configure(R.string.fragment_setting_title, false, false);
        setupToolbar();
    }

    /**
     * An empty language preference shows the auto label. A stored value missing from the switch
     * also keeps the initial auto label, so "Spanish" shows language_auto.
     */
    public void refreshLabels() {
        int labelText = R.string.language_auto;
        String language = PreferenceUtils.getString(getContext(), "app_language");
        if (!StringUtils.isEmpty(language)) {
            switch (language) {
                case "Auto":
                    labelText = R.string.language_auto;
                    break;
                case "Japanese":
                    labelText = R.string.language_jp;
                    break;
                case "Chinese":
                    labelText = R.string.language_zh;
                    break;
                case "English":
                    labelText = R.string.language_en;
                    break;
                case "Korea":
                    labelText = R.string.language_ko;
                    break;
                case "Francais":
                    labelText = R.string.language_fa;
                    break;
                case "Chinese_cn":
                    labelText = R.string.language_cn;
                    break;
                case "Deutsch":
                    labelText = R.string.language_de;
                    break;
                default:
                    break;
            }
            languageText.setText(getResources().getString(labelText));
        } else {
            languageText.setText(getResources().getString(R.string.language_auto));
        }

        // The device name falls back to a default string when the "name" preference is empty.
        String deviceName = PreferenceUtils.getString(getActivity(), "name");
        if (!StringUtils.isEmpty(deviceName)) {
            deviceNameText.setText(deviceName);
        } else {
            deviceNameText.setText(getResources().getString(R.string.fragment_setting_device_default_name));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, null);
        }
        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // aboutPoint is found here, not in initViews, and the about click handler uses it, so it
        // relies on onResume having run first.
        aboutPoint = (ImageView)rootView.findViewById(R.id.fragment_about_point);

        refreshLabels();

        // The dot is shown while aboutPointKey is true; opening About sets it to false, so the dot
        // stays hidden on later resumes.
        if (PreferenceUtils.getBoolean(getContext(), AppConstants.aboutPointKey)) {
            aboutPoint.setVisibility(View.VISIBLE);
        } else {
            aboutPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.setting_disconnectLL:
                // Both dialog callbacks remove stored profile data for every device from
                // listSysProfilesByDeviceType(3), clear tSysprofile and finish all activities. The
                // first then opens the BLE search screen, while the second ends the process.
                disconnectDialog = new QuitDialog(getContext(), new ClickCallback() {

                    @Override
                    public void onClick(View view) {
                        List<DeviceConfig> list = AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(3);
                        for (int i = 0; i < list.size(); i++) {
                            String prefrenceName = list.get(i).getPrefrenceName();
                            PreferenceStore deviceProfileRemover = new PreferenceStore(SettingFragment.this.getContext(), prefrenceName);
                            // Stored data is removed only for stores that exist; listed devices
                            // without one are skipped.
                            if (deviceProfileRemover.exists()) {
                                deviceProfileRemover.remove();
                            }
                        }
                        // The table is cleared only after the loop has used the listed preference
                        // names.
                        AppActivityManager.getInstance().getDeviceController().clearTable("tSysprofile");
                        // The existing activities are finished before the BLE search screen is
                        // started.
                        AppActivityManager.getInstance().finishAll();
                        Intent intent = new Intent(SettingFragment.this.getActivity(), BleSearchActivity2.class);
                        SettingFragment.this.startActivity(intent);
                    }
                }, new ClickCallback() {

                    @Override
                    public void onClick(View view) {
                        List<DeviceConfig> list = AppActivityManager.getInstance().getDeviceController().listSysProfilesByDeviceType(3);
                        for (int i = 0; i < list.size(); i++) {
                            String prefrenceName = list.get(i).getPrefrenceName();
                            PreferenceStore deviceProfileRemover = new PreferenceStore(SettingFragment.this.getContext(), prefrenceName);
                            if (deviceProfileRemover.exists()) {
                                deviceProfileRemover.remove();
                            }
                        }
                        AppActivityManager.getInstance().getDeviceController().clearTable("tSysprofile");
                        AppActivityManager.getInstance().finishAll();
                        // System.exit(0) ends the process once the activities have been finished.
                        System.exit(0);
                    }
                });
                disconnectDialog.show();
                break;
            case R.id.setting_aboutLL:
                // The flag is cleared and the dot hidden before the About screen opens, so the dot
                // does not come back when this fragment resumes.
                PreferenceUtils.putBoolean(getContext(), AppConstants.aboutPointKey, false);
                aboutPoint.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), SettingAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_languageLL:
                Intent intent2 = new Intent(getActivity(), SettingLanguageActivity.class);
                startActivity(intent2);
                break;
            case R.id.setting_device_nameLL:
                Intent intent3 = new Intent(getActivity(), SettingDeviceNameActivity.class);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }
}
