/*
 * Shared parent for the app's screens: each instance registers with AppActivityManager when
 * created and is finished through it on destroy, back press or toolbar navigation. Subclasses call
 * configure and then initToolbar to get a titled toolbar with an optional up arrow and save icon.
 * onResume also does one-time first-launch setup: it seeds default data, stores the installed
 * version code and reapplies the device locale.
 */
package com.ralmenix.device_manager.androidapp.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.common.AppActivityManager;
import com.ralmenix.device_manager.androidapp.util.DefaultDataSeeder;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    private ImageView saveButton;
    /**
     * Holds this instance so the anonymous navigation listener can pass it to AppActivityManager.
     */
    private Activity activity;
    private boolean homeEnabled;
    private boolean saveVisible;
    /**
     * Zero means no toolbar was configured, and initToolbar then leaves the layout untouched.
     */
    private int titleRes = 0;

    @Override
    protected void onResume() {
        super.onResume();
        String myLanguage = Locale.getDefault().getLanguage();
        Resources resources = this.getResources();               //获得res资源对象
        DisplayMetrics metrics = resources.getDisplayMetrics();      //获得屏幕参数：主要是分辨率，像素等。
        Configuration config = resources.getConfiguration();        //获得设置对象
        // Runs once per install, because ISFirstLogin is written at once and later resumes skip
        // the block. The stored Version is what BleSearchActivity2 compares against to detect an
        // upgrade.
        if (!PreferenceUtils.contains(this, "ISFirstLogin")) {
            PreferenceUtils.putBoolean(this, "ISFirstLogin", true);
            DefaultDataSeeder.seedGameLibrary();
            DefaultDataSeeder.seedLocalProfilePos();
            PreferenceUtils.putInt(this, "Version", InputUtils.getVersionCode(this));
            // The ja case and every other language take the same path and reset the configuration
            // to the device default locale.
            switch (myLanguage) {
                case "ja":
                default:
                    config.locale = Locale.getDefault();
                    resources.updateConfiguration(config, metrics);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Hands this screen to AppActivityManager.finishActivity, pairing the pushActivity call
        // made in onCreate.
        AppActivityManager.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AppActivityManager.getInstance().pushActivity(this);
    }


    /**
     * Only stores the settings. They take effect when initToolbar runs, so this must be called
     * first.
     */
    public void configure(int titleRes, boolean homeEnabled, boolean saveVisible) {
        this.titleRes = titleRes;
        this.homeEnabled = homeEnabled;
        this.saveVisible = saveVisible;
    }


    public void initToolbar() {
        // The lookups below assume the layout has toolbar, toolbar_title and save views. A zero
        // title skips all of them.
        if (titleRes != 0) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
            titleTextView.setText(this.getResources().getString(titleRes));
            saveButton = (ImageView) this.findViewById(R.id.save);
            this.setSupportActionBar(toolbar);
            // The home icon is hidden, so the up arrow, when homeEnabled is set, is the only
            // navigation shown.
            this.getSupportActionBar().setDisplayShowHomeEnabled(false);
            if (homeEnabled) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            if (saveVisible) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the save icon's space in the layout.
                saveButton.setVisibility(View.INVISIBLE);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppActivityManager.getInstance().finishActivity(activity);
                }
            });
        }
    }

    /**
     * Looks the view up on each call, so it works even when initToolbar skipped setup and the
     * toolbar field is still null.
     */
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void onBackPressed() {
        AppActivityManager.getInstance().finishActivity(activity);
        super.onBackPressed();
    }
}
