/*
 * Shows the app version and the stored firmware version, and drives a firmware update through
 * BleFirmwareUpdater. The updater is built in afterInit with updateCallback. The update row starts
 * it only when the updateFlagKey preference is set and the user confirms, and it shows a progress
 * dialog whose cancel stops the updater. The callback writes progress into that dialog and shows a
 * message on success, failure or firmware error; success and firmware error clear the activity
 * stack and restart at BleSearchActivity. onResume keeps the check-point indicator in step with
 * its preference, and onDestroy releases the updater and the dialogs.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.callbacks.ClickCallback;
import com.ralmenix.device_manager.androidapp.common.FirmwareUpdateDialog;
import com.ralmenix.device_manager.androidapp.common.FirmwareUpdateTipDialog;
import com.ralmenix.device_manager.androidapp.common.TipDialog2;
import com.ralmenix.device_manager.androidapp.util.ClickFilter;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.AppConstants;
import com.ralmenix.device_manager.newapp.common.BleFirmwareUpdater;
import com.ralmenix.device_manager.newapp.common.MessageDialog;
import com.ralmenix.device_manager.newapp.callbacks.ActionCallback;
import com.ralmenix.device_manager.newapp.callbacks.UpdateListener;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

public class SettingAboutActivity extends ToolbarActivity {


    private RelativeLayout updateRow;
    private TextView versionText;
    private TextView firmwareText;
    /**
     * Indicator shown while the checkPointKey preference is true; it is looked up in onResume.
     */
    private ImageView checkPoint;
    /**
     * Created in afterInit; the update dialogs call it only after a tap.
     */
    private BleFirmwareUpdater updater;
    /**
     * Rebuilt for each confirmed update; onProgress and onFailure both use it.
     */
    private FirmwareUpdateDialog progressDialog;
    /**
     * Last message dialog, kept so onDestroy can dismiss it.
     */
    private MessageDialog dialog;


    @Override
    public void setToolbarConfig(int messageRes, boolean isHomeButtonEnabled, boolean isRightButtonEnabled) {
        super.setToolbarConfig(R.string.fragment_setting_about, true, false);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.fragment_setting_about);
    }

    @Override
    protected void initViews() {
        updateRow = (RelativeLayout) findViewById(R.id.setting_about_updateLL);
        versionText = (TextView) findViewById(R.id.setting_about_textview);
        firmwareText = (TextView) findViewById(R.id.setting_about_firmversion);
        versionText.setText("Current software version " + AppUiUtils.getVersionName(this));
        // The firmware text comes from the "Firm_Version" preference rather than from a query at
        // this point.
        firmwareText.setText("Current firmware version  " + PreferenceUtils.getString(this, "Firm_Version"));
        updateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is cleared before the flag check, so the indicator stays hidden
                // on later resumes even if the update is declined or not offered.
                PreferenceUtils.putBoolean(SettingAboutActivity.this, AppConstants.checkPointKey, false);
                checkPoint.setVisibility(View.GONE);

                // An update is offered only when updateFlagKey is set; otherwise a tip dialog
                // is shown.
                if (PreferenceUtils.getBoolean(SettingAboutActivity.this, AppConstants.updateFlagKey)) {
                    // Taps that ClickFilter reports as rapid repeats for this view id are ignored,
                    // here and on the confirm button.
                    if (!ClickFilter.isRapidClick(v.getId())) {
                        new FirmwareUpdateTipDialog(SettingAboutActivity.this, new ClickCallback() {
                            @Override
                            public void onClick(View v) {
                                if (!ClickFilter.isRapidClick(v.getId())) {
                                    progressDialog = new FirmwareUpdateDialog(SettingAboutActivity.this, new ClickCallback() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancel on the progress dialog stops the updater;
                                            // onCancelled does nothing further.
                                            updater.cancel();
                                        }
                                    }, true);
                                    progressDialog.show();
                                    // The progress dialog is shown before restart because
                                    // onProgress writes into it.
                                    updater.restart();
                                }
                            }
                        }, new ClickCallback() {
                            // Declining the tip dialog does nothing.
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                } else {
                    new TipDialog2(SettingAboutActivity.this, new ClickCallback() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }

            }
        });

    }

    @Override
    public void afterInit() {
        updater = new BleFirmwareUpdater(this);
        updater.setCallback(updateCallback);
    }

    /**
     * Set by a field initializer, so it already exists when afterInit hands it to the updater.
     */
    private UpdateListener updateCallback = new UpdateListener() {
        @Override
        public void onUpdateSuccess() {
            dialog = new MessageDialog(SettingAboutActivity.this, getResources().getString(R.string.update_success), new ActionCallback() {
                @Override
                public void onAction() {
                    // After success the activity stack is cleared and the app restarts at device
                    // search.
                    ActivityStackManager.getInstance().clearActivities();
                    startActivity(new Intent(SettingAboutActivity.this, BleSearchActivity.class));
                }
            }, null);
            dialog.show();
        }

        @Override
        public void onProgress(int progress) {
            progressDialog.setProgress(progress);
        }

        @Override
        public void onFailure() {
            dialog = new MessageDialog(SettingAboutActivity.this, getResources().getString(R.string.update_fail), new ActionCallback() {
                @Override
                public void onAction() {
                    // After a failure the screen stays open; acknowledging the message only closes
                    // the progress dialog.
                    progressDialog.dismiss();
                }
            }, null);
            dialog.show();

        }

        @Override
        public void onFirmwareError() {
            dialog = new MessageDialog(SettingAboutActivity.this, getResources().getString(R.string.firm_error), new ActionCallback() {
                @Override
                public void onAction() {
                    ActivityStackManager.getInstance().clearActivities();
                    startActivity(new Intent(SettingAboutActivity.this, BleSearchActivity.class));
                }
            }, null);
            dialog.show();
        }

        @Override
        public void onCancelled() {

        }
    };

    @Override
    protected void onDestroy() {
        // Each release is guarded because the updater or a dialog may never have been created.
        if (null != updater) {
            updater.unregisterReceiver();
        }
        if (null != dialog) {
            dialog.dismiss();
        }
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display on while this screen is in front, including during an update.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        checkPoint = (ImageView) findViewById(R.id.fragment_check_point);
        // The indicator is refreshed from the stored flag on every resume.
        if (PreferenceUtils.getBoolean(this, AppConstants.checkPointKey)) {
            checkPoint.setVisibility(View.VISIBLE);
        } else {
            checkPoint.setVisibility(View.GONE);
        }

    }

}
