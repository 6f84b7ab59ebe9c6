/*
 * Base screen that fixes the setup order in onCreate: apply the app language, set the layout, let
 * the subclass choose the toolbar config, build the toolbar, init views, run the afterInit hook,
 * then register with ActivityStackManager. onDestroy unregisters it. On each resume, the first run
 * seeds default data and sets the four profile positions to 1, and later runs reset any position
 * stored as -1 to 1. Subclasses provide the layout and views and override setToolbarConfig to feed
 * setupToolbar.
 */
package com.ralmenix.device_manager.newapp.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.device_manager.androidapp.R;
import com.ralmenix.device_manager.androidapp.util.DefaultDataSeeder;
import com.ralmenix.device_manager.androidapp.util.InputUtils;
import com.ralmenix.device_manager.androidapp.util.PreferenceUtils;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.util.AppUiUtils;

import java.util.Locale;

public abstract class ToolbarActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    /**
     * Set to this in onCreate; the navigation listener and onBackPressed pass it to
     * ActivityStackManager.
     */
    private Activity activity;
    /**
     * 0 means no toolbar config, and setupToolbar then does nothing.
     */
    private int titleRes = 0;
    private boolean showHomeAsUp;
    private boolean showSaveButton;
    private ImageView saveButton;

    /**
     * onCreate passes the fields' own values (0, false, false), so by default nothing changes;
     * subclasses override this to give their own title and flags.
     */
    public void setToolbarConfig(int titleRes, boolean showHomeAsUp, boolean showSaveButton) {
        this.titleRes = titleRes;
        this.showHomeAsUp = showHomeAsUp;
        this.showSaveButton = showSaveButton;
    }

    protected abstract void setContentLayout();

    protected abstract void initViews();

    /**
     * Empty hook that runs after initViews and before the screen is added to the stack.
     */
    public void afterInit() {

    }

    /**
     * Needs a layout with toolbar, toolbar_title and save views, so it must run after
     * setContentLayout; the navigation listener it sets only removes the screen from the stack.
     */
    public void setupToolbar() {
        if (titleRes != 0) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView title = (TextView) findViewById(R.id.toolbar_title);
            title.setText(getResources().getString(titleRes));

            saveButton = (ImageView) findViewById(R.id.save);

            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayShowHomeEnabled(false);
            if (showHomeAsUp) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            if (showSaveButton) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space in the toolbar.
                saveButton.setVisibility(View.INVISIBLE);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityStackManager.getInstance().removeActivity(activity);
                }
            });
        }
    }

    /**
     * Looks the toolbar up on every call, so it works even when setupToolbar skipped its setup
     * because titleRes is 0.
     */
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void onBackPressed() {
        ActivityStackManager.getInstance().removeActivity(activity);
        super.onBackPressed();
    }

    //===============================   生命周期  ===========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // Runs before the layout is set, so any configuration change it makes is already in place
        // when the views are inflated.
        AppUiUtils.applyAppLanguage(this);

        setContentLayout();

        // Subclass overrides replace these default values before setupToolbar reads them.
        setToolbarConfig(titleRes, showHomeAsUp, showSaveButton);
        setupToolbar();

        initViews();

        afterInit();

        ActivityStackManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the framework teardown in super.onDestroy.
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Locale currentLocale = Locale.getDefault();
        Resources resources = getResources();
        // The "ISFirstLogin" marker is written first, so seeding and the default profile positions
        // happen only once across all screens that extend this class.
        if (!PreferenceUtils.contains(this, "ISFirstLogin")) {
            PreferenceUtils.put(this, "ISFirstLogin", true);
            //初始化游戏库
            DefaultDataSeeder.seedGameLibrary();

            //初始化本地profile
            DefaultDataSeeder.seedLocalProfilePos();

            PreferenceUtils.put(this, "Version", InputUtils.getVersionCode(this));

            //profile下标
            PreferenceUtils.put(this, "ps4_localProfilePos", 1);
            PreferenceUtils.put(this, "ps3_localProfilePos", 1);
            PreferenceUtils.put(this, "xinput_localProfilePos", 1);
            PreferenceUtils.put(this, "keyboard_localProfilePos", 1);
        } else {
            // A stored -1 is reset to 1 for each of the four device types independently.
            if (PreferenceUtils.getInt(this, "ps4_localProfilePos") == -1) {
                PreferenceUtils.put(this, "ps4_localProfilePos", 1);
            }

            if (PreferenceUtils.getInt(this, "ps3_localProfilePos") == -1) {
                PreferenceUtils.put(this, "ps3_localProfilePos", 1);
            }

            if (PreferenceUtils.getInt(this, "xinput_localProfilePos") == -1) {
                PreferenceUtils.put(this, "xinput_localProfilePos", 1);
            }

            if (PreferenceUtils.getInt(this, "keyboard_localProfilePos") == -1) {
                PreferenceUtils.put(this, "keyboard_localProfilePos", 1);
            }
        }
    }
}
