/*
 * Settings screen that shows the chosen language and device name and opens the screens that edit
 * them, plus About and disconnect. initLayout places the layout id in the base-class field
 * layoutResId. initViews finds the rows in rootView and makes this fragment their click listener.
 * initData fills both labels from PreferenceUtils, and onResume calls it again so that edits made
 * in the child activities appear on return. Both disconnect choices clear the tDeviceProfile table
 * and the activity stack: one then returns to BleSearchActivity, and the other ends the process.
 */
package com.ralmenix.device_manager.newapp.ui.ads;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.common.QuitDialog;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.androidapp.util.StringUtils;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.ui.BleSearchActivity;
import com.ralmenix.device_manager.newapp.ui.SettingAboutActivity;
import com.ralmenix.device_manager.newapp.ui.SettingDeviceNameActivity;
import com.ralmenix.device_manager.newapp.ui.SettingLanguageActivity;

/**
 * @功能描述: 设置
 */

public class SettingFragment extends BaseToolbarFragment implements View.OnClickListener {
    private LinearLayout deviceNameLayout, languageLayout, disconnectLayout;
    private RelativeLayout aboutLayout;

    private TextView languageText, deviceNameText;
    private QuitDialog disconnectDialog;
    private ImageView aboutPointImage;

    @Override
    protected void initLayout() {
        // This fragment only sets the id; it never inflates anything itself.
        this.layoutResId = R.layout.fragment_setting;
    }

    @Override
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

    }

    @Override
    public void initData() {
        // Starts as the auto label, so a stored value that matches no case falls through the
        // default branch and still shows auto.
        int language = R.string.language_auto;
        String languageType = PreferenceUtils.getString(getContext(),
                "app_language");
        // A switch on a null String throws NullPointerException, so the emptiness check has to
        // come first. Keys match exactly and case-sensitively: "Chinese_cn" gives language_cn,
        // while "Chinese" gives language_zh.
        if (!StringUtils.isEmpty(languageType)) {
            switch (languageType) {
                case "Auto":
                    language = R.string.language_auto;
                    break;
                case "English":
                    language = R.string.language_en;
                    break;
                case "Chinese_cn":
                    language = R.string.language_cn;
                    break;
                case "Chinese":
                    language = R.string.language_zh;
                    break;
                case "Korea":
                    language = R.string.language_ko;
                    break;
                case "Japanese":
                    language = R.string.language_jp;
                    break;
                case "Francais":
                    language = R.string.language_fa;
                    break;
                case "Deutsch":
                    language = R.string.language_de;
                    break;
                default:
                    break;
            }
            languageText.setText(getResources().getString(language));
        } else {
            languageText.setText(getResources().getString(R.string.language_auto));
        }

        // When no name has been saved, the default device name string is shown instead.
        String deviceName = PreferenceUtils.getString(getActivity(), AppConstants.DEVICE_NAME_KEY);
        if (!StringUtils.isEmpty(deviceName)) {
            deviceNameText.setText(deviceName);
        } else {
            deviceNameText.setText(getResources().getString(R.string.fragment_setting_device_default_name));
        }
    }

    @Override
    public void setToolbarConfig(int resId, boolean backEnable, boolean saveEnable) {
        // All three arguments are ignored; the settings title is always applied, with back and
        // save both off.
        super.setToolbarConfig(R.string.fragment_setting_title, false, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dot's visibility follows aboutPointKey on every resume. Opening About clears that
        // flag in onClick.
        aboutPointImage = (ImageView) rootView.findViewById(R.id.fragment_about_point);
        initData();
        boolean isVisible = PreferenceUtils.getBoolean(getContext(), AppConstants.aboutPointKey);
        if (isVisible) {
            aboutPointImage.setVisibility(View.VISIBLE);
        } else {
            aboutPointImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_device_nameLL:
                startActivity(new Intent(getActivity(), SettingDeviceNameActivity.class));
                break;
            case R.id.setting_languageLL:
                startActivity(new Intent(getActivity(), SettingLanguageActivity.class));
                break;
            case R.id.setting_aboutLL:
                // The flag is cleared before leaving, so the dot stays hidden when onResume runs
                // on return.
                PreferenceUtils.putBoolean(getContext(), AppConstants.aboutPointKey, false);
                aboutPointImage.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), SettingAboutActivity.class));
                break;
            case R.id.setting_disconnectLL:
                // A new dialog is built on each click. The first callback goes back to device
                // search, and the second ends the app.
                disconnectDialog = new QuitDialog(getContext(), new ClickCallback() {

                    @Override
                    public void onClick(View view) {
                        // The table delete and the stack clear happen before the search screen
                        // starts, so it opens without the screens that ActivityStackManager was
                        // tracking.
                        ActivityStackManager.getInstance().getDeviceManager().deleteTable("tDeviceProfile");
                        ActivityStackManager.getInstance().clearActivities();
                        Intent intent = new Intent(getActivity(), BleSearchActivity.class);
                        startActivity(intent);
                    }
                }, new ClickCallback() {

                    @Override
                    public void onClick(View view) {
                        ActivityStackManager.getInstance().getDeviceManager().deleteTable("tDeviceProfile");
                        ActivityStackManager.getInstance().clearActivities();
                        // System.exit(0) ends the whole process right after the cleanup, so none
                        // of this fragment's later lifecycle methods run.
                        System.exit(0);
                    }
                });
                disconnectDialog.show();
                break;
            default:
                break;

        }
    }

}
